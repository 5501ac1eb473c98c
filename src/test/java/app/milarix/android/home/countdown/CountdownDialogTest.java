/*
 * Checks the countdown editor that opens from the home screen's countdown card. The test taps the
 * card, edits fields, saves through the toolbar, and then reads back the wedding, the countdown
 * row and the home views. setUp stores a wedding with a name, date and time, and default data that
 * includes the tasks later shifted. premium adds a purchase row to unlock the locked options.
 * radio and veil reach an item row inside a block by its index, and dialogWith finds an open alert
 * by its message text. The tests cover free and premium editing, own images and music from
 * pickers, and cancelled pickers.
 */
package app.milarix.android.home.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.milarix.android.R;
import app.milarix.android.TestSupport;
import app.milarix.android.checklist.task.Task;
import app.milarix.android.checklist.task.TaskDatabase;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.utils.FileUtils;
import app.milarix.android.home.HomeActivity;
import app.milarix.android.settings.Settings;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * The countdown editor opened from Home: wedding name and date for all, the rest for premium.
 */
@RunWith(RobolectricTestRunner.class)
public class CountdownDialogTest {

    private Context context;
    private Wedding wedding;
    /**
     * Set by open and used afterwards to read the home views and the started picker intents.
     */
    private HomeActivity activity;
    /**
     * Set by open; the tests feed picker results straight into its onActivityResult.
     */
    private CountdownDialogFragment dialog;

    @Before
    public void setUp() {
        context = TestSupport.reset();
        ShadowChoreographer.setPaused(true);
        TestSupport.currentUser(context, "Anna");
        wedding = new Wedding(context);
        wedding.setName("Our day");
        // The time is stored with the date, and the test later checks that changing only the date
        // keeps it.
        wedding.setDate("2027-06-19", "15:30");
        WeddingDatabase db = new WeddingDatabase(context);
        db.add(wedding);
        // Creates the default data, including the tasks whose dates the first test expects to
        // shift.
        db.fillDefaultData();
    }

    /**
     * Runs what is due once a frame's time has passed (frames wait for the clock here).
     */
    private static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private void premium() {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("id_unique", Helper.generateUUID());
        values.put("id_wedding", wedding.getId());
        new UserDatabase(context).getDatabase().insert("purchases", null, values);
        // Reloads the cached current wedding so the editor opened next sees the purchase.
        Settings.refreshWedding(context);
    }

    private View open() {
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        // The editor is a dialog fragment; the idle lets its transaction commit before the tag
        // lookup.
        activity.findViewById(R.id.home_countdown).performClick();
        idle();
        dialog = (CountdownDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CountdownDialogFragment");
        return dialog.getView();
    }

    private static RadioButton radio(View view, int block, int index) {
        // Each child of a block is one item row, so the index is the row's position in that block,
        // not its stored id.
        return ((ViewGroup) view.findViewById(block)).getChildAt(index).findViewById(R.id.countdown_dialog_item_radio);
    }

    private static View veil(View view, int block, int index) {
        // The veil is the overlay drawn over an item that is locked for a free wedding.
        return ((ViewGroup) view.findViewById(block)).getChildAt(index).findViewById(R.id.countdown_dialog_item_disable);
    }

    private void save(View view) {
        // The idle lets the save's follow-up work run, such as refreshing the home card and
        // showing the advice and date dialogs.
        view.findViewById(R.id.toolbar_save).performClick();
        idle();
    }

    private static AlertDialog dialogWith(Context context, int message) {
        // Several dialogs can be open at once after a save, so the latest one is not enough; each
        // open dialog's message is compared with the resolved string, and null is returned when
        // none matches.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            TextView text = shown.findViewById(android.R.id.message);
            if (shown.isShowing() && text != null && context.getString(message).equals(text.getText().toString())) return (AlertDialog) shown;
        }
        return null;
    }

    @Test
    public void savingChangesTheWeddingAndTheCountdownAndOffersToShiftTheTasks() {
        View view = open();
        // Free wedding: the phrase and every shape, image and music but the first are locked
        assertFalse(view.findViewById(R.id.countdown_edit_phrase).isEnabled());
        assertEquals(View.VISIBLE, view.findViewById(R.id.countdown_phrase_disable).getVisibility());
        // The free editor lists 9 shapes, 10 images and 3 music items; the premium test later sees
        // the image and music blocks grow by one.
        assertEquals(9, ((ViewGroup) view.findViewById(R.id.countdown_shape_block)).getChildCount());
        assertEquals(10, ((ViewGroup) view.findViewById(R.id.countdown_image_block)).getChildCount());
        assertEquals(3, ((ViewGroup) view.findViewById(R.id.countdown_music_block)).getChildCount());
        // The first shape is selected and the only one without a veil.
        assertTrue(radio(view, R.id.countdown_shape_block, 0).isChecked());
        assertEquals(View.GONE, veil(view, R.id.countdown_shape_block, 0).getVisibility());
        assertFalse(radio(view, R.id.countdown_shape_block, 2).isEnabled());
        assertEquals(View.VISIBLE, veil(view, R.id.countdown_image_block, 4).getVisibility());
        assertEquals(View.VISIBLE, veil(view, R.id.countdown_music_block, 1).getVisibility());
        assertEquals("Our day", ((EditText) view.findViewById(R.id.countdown_edit_name)).getText().toString());
        // The date and time fields show the wedding date in the locale's formats.
        assertEquals(Helper.getDateAsLocale(context, wedding.getDate()), ((EditText) view.findViewById(R.id.countdown_edit_date)).getText().toString());
        assertEquals(Helper.getTimeAsLocale(context, wedding.getDate()), ((EditText) view.findViewById(R.id.countdown_edit_time)).getText().toString());

        TaskDatabase tasks = new TaskDatabase(context);
        Task task = tasks.getAll().get(0);
        // The first task's date is kept as text so it can be compared after the tasks shift.
        String taskDate = Helper.getStringFromDate(task.getDate(), Helper.FORMAT_DATE_MAIN);

        ((EditText) view.findViewById(R.id.countdown_edit_name)).setText("Sunny day");
        view.findViewById(R.id.countdown_edit_date_listener).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's month is zero-based, so month 6 is the seventh month; day 3 there lies 14
        // days after the date from setUp.
        picker.updateDate(2027, 6, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        save(view);

        Wedding saved = Settings.getWedding(context);
        assertEquals("Sunny day", saved.getName());
        assertEquals("2027-07-03", saved.getDateAsString());
        // Only the date was picked, so the stored time stays the same.
        assertEquals("15:30", saved.getTimeAsString());
        Countdown countdown = new CountdownDatabase(context).getOne();
        assertTrue(countdown.isSaved());
        // The free user left the default shape untouched, so no shape id is stored.
        assertNull(countdown.getIdShape());
        assertTrue(countdown.getAnimation());
        assertEquals("Sunny day", ((TextView) activity.findViewById(R.id.countdown_name)).getText().toString());
        // The first save shows the advice; the date moved by 14 days, so the tasks may follow it
        assertTrue(dialogWith(context, R.string.countdown_dialog_advice) != null);
        // The date before the change is kept so the size of the move, here 14 days, can be applied
        // to the tasks.
        assertEquals("2027-06-19", PreferenceManager.getDefaultSharedPreferences(context).getString("ceremony_date_previous", null));
        // Accepting the date question moves the task dates; declining would leave them as they
        // were.
        dialogWith(context, R.string.settings_ceremony_date_message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The expected date is the recorded task date plus 14 days of milliseconds, computed in
        // long arithmetic.
        String shifted = Helper.getStringFromDate(new java.util.Date(Helper.getDateFromString(taskDate, Helper.FORMAT_DATE_MAIN).getTime() + 14 * 24 * 3600 * 1000L), Helper.FORMAT_DATE_MAIN);
        assertEquals(shifted, Helper.getStringFromDate(tasks.getAll().get(0).getDate(), Helper.FORMAT_DATE_MAIN));
    }

    @Test
    public void premiumKeepsThePhraseShapeMusicAndTheOwnImageFromThePicker() throws IOException {
        premium();
        // With both media permissions granted, the add buttons start their pickers directly.
        shadowOf((android.app.Application) context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO);
        View view = open();
        assertTrue(view.findViewById(R.id.countdown_edit_phrase).isEnabled());
        assertEquals(View.GONE, view.findViewById(R.id.countdown_phrase_disable).getVisibility());
        assertEquals(View.GONE, veil(view, R.id.countdown_shape_block, 2).getVisibility());

        // Own image: the gallery option; the picture becomes the wedding's photo, image 0
        view.findViewById(R.id.countdown_edit_image_add).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals("image/*", shadowOf(activity).getNextStartedActivityForResult().intent.getType());
        File picked = new File(context.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 40 by 30 bitmap, so the home image's width of 40 later proves that this picture is
            // shown.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The image result code used with the gallery picker; the block grows from 10 to 11 items
        // and the own picture is inserted at index 0 and selected.
        dialog.onActivityResult(10, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(11, ((ViewGroup) view.findViewById(R.id.countdown_image_block)).getChildCount());
        assertTrue(radio(view, R.id.countdown_image_block, 0).isChecked());

        // Own music: any audio; the countdown is stored first so its file has a name
        view.findViewById(R.id.countdown_edit_music_add).performClick();
        Intent audio = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("audio/*", audio.getType());
        File song = new File(context.getCacheDir(), "song.wav");
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        // The music result code; the four bytes written above are copied to the file named after
        // the stored countdown, so the row must exist by then.
        dialog.onActivityResult(11, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        assertEquals(4, FileUtils.getFile(context, new CountdownDatabase(context).getOne()).length());
        // The music block grows from 3 to 4 items with the own track at index 0, selected.
        assertEquals(4, ((ViewGroup) view.findViewById(R.id.countdown_music_block)).getChildCount());
        assertTrue(radio(view, R.id.countdown_music_block, 0).isChecked());

        ((EditText) view.findViewById(R.id.countdown_edit_phrase)).setText("till forever starts");
        // Row index 2 in the shape block is stored as shape id 3, matching the drawable checked
        // below.
        radio(view, R.id.countdown_shape_block, 2).performClick();
        // In the music block, where the own track now sits at index 0, row index 2 is stored as
        // music id 2.
        radio(view, R.id.countdown_music_block, 2).performClick();
        // Picking a shape clears the earlier choice, so only one radio in a block is checked.
        assertFalse(radio(view, R.id.countdown_shape_block, 0).isChecked());
        save(view);

        Countdown countdown = new CountdownDatabase(context).getOne();
        assertEquals(Integer.valueOf(3), countdown.getIdShape());
        // Image id 0 is the own picture from the gallery.
        assertEquals(Integer.valueOf(0), countdown.getIdImage());
        assertEquals(Integer.valueOf(2), countdown.getIdMusic());
        assertEquals("till forever starts", countdown.getPhrase());
        ImageView shape = activity.findViewById(R.id.countdown_shape);
        assertEquals(R.drawable.countdown_shape_image_3, shadowOf(shape.getDrawable()).getCreatedFromResId());
        // The home card now shows the picked 40-pixel-wide bitmap.
        assertEquals(40, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.countdown_image)).getDrawable()).getBitmap().getWidth());
        assertEquals("till forever starts", ((TextView) activity.findViewById(R.id.countdown_phrase)).getText().toString());
    }

    @Test
    public void aCancelledPickerKeepsTheImageAndTheMusic() {
        premium();
        View view = open();
        // Cancelled results with no data, for both result codes.
        dialog.onActivityResult(10, Activity.RESULT_CANCELED, null);
        dialog.onActivityResult(11, Activity.RESULT_CANCELED, null);
        save(view);
        Countdown countdown = new CountdownDatabase(context).getOne();
        // Neither id switched to 0, the own image or music, so a cancel leaves the earlier choice
        // in place.
        assertNotEquals(Integer.valueOf(0), countdown.getIdImage());
        assertNotEquals(Integer.valueOf(0), countdown.getIdMusic());
    }
}
