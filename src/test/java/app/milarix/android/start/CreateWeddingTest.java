/*
 * Drives StartActivity under Robolectric along the create path. It taps the add button, skips the
 * account page (pager position 0) and fills the wedding form on position 1. After saving, it
 * answers the default-data dialog and checks the results through Settings and raw SQL counts.
 * After every click that opens a dialog or changes pages, the main looper is idled so that posted
 * work has run before the next assertion.
 */
package app.milarix.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.milarix.android.R;
import app.milarix.android.TestSupport;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.utils.FileUtils;
import app.milarix.android.home.HomeActivity;
import app.milarix.android.settings.Settings;
import app.milarix.android.start.authorization.AuthorizationInterface;
import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.weddings.wedding.Wedding;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Start screen → create: the account page is skipped, the wedding form is filled and saved.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateWeddingTest {

    private Context context;
    private StartActivity activity;
    private ViewPager pager;

    @Before
    public void setUp() {
        context = TestSupport.reset();
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Idling lets the fragment transactions run before the container fragment is looked up.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.authorization_main_button_add).performClick();
        ShadowLooper.idleMainLooper();
        // The authorization container fragment exposes the pager that holds the account page and
        // the wedding form.
        pager = ((AuthorizationInterface) activity.getSupportFragmentManager().findFragmentById(R.id.authorization_container)).getViewPager();
        assertEquals(0, pager.getCurrentItem());
        // Every test in this class starts on the form, position 1, after the account page is
        // skipped.
        page(0).findViewById(R.id.authorization_title_skip).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
    }

    private Fragment fragment(int position) {
        // For a position whose fragment already exists, FragmentStatePagerAdapter.instantiateItem
        // returns that same fragment, so this reads the live page rather than creating one.
        return (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, position);
    }

    private View page(int position) {
        return fragment(position).getView();
    }

    private void type(int id, String text) {
        ((EditText) page(1).findViewById(id)).setText(text);
    }

    private static int count(Context context, String sql) {
        // A new UserDatabase is opened for each query, and try-with-resources closes the cursor.
        try (Cursor cursor = new UserDatabase(context).getDatabase().rawQuery(sql, null)) {
            cursor.moveToFirst();
            // Reads column 0 of the first row, which suits COUNT(*) queries since they always
            // return exactly one row.
            return cursor.getInt(0);
        }
    }

    private void fillAndSave() {
        type(R.id.invitation_edit_user_name, "Anna");
        ((RadioButton) page(1).findViewById(R.id.wedding_edit_user_gender_female)).setChecked(true);
        type(R.id.invitation_edit_partner_name, "Ben");
        ((RadioButton) page(1).findViewById(R.id.wedding_edit_partner_gender_male)).setChecked(true);
        type(R.id.wedding_edit_partner_email, "ben@example.com");
        // Typing both names fills the wedding name field as "Anna & Ben".
        assertEquals("Anna & Ben", ((EditText) page(1).findViewById(R.id.wedding_edit_wedding_name)).getText().toString());

        page(1).findViewById(R.id.invitation_edit_wedding_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so (2027, 5, 19) is stored as 2027-06-19.
        date.updateDate(2027, 5, 19);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        page(1).findViewById(R.id.invitation_edit_wedding_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets 15:30, which is later read back as "15:30".
        time.updateTime(15, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        type(R.id.wedding_edit_wedding_budget, "12000.5");

        page(1).findViewById(R.id.authorization_button_save).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Both answers to the default-data dialog must start HomeActivity and finish the start screen.
     */
    private void answerDefaultData(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        ((AlertDialog) dialog).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedWeddingIsFilledWithDefaultDataOnYes() {
        fillAndSave();

        User user = Settings.getUser(context);
        assertEquals("Anna", user.getName());
        assertEquals("female", user.getGender());
        assertEquals("Ben", user.getPartnerName());
        assertEquals("male", user.getPartnerGender());
        assertEquals("ben@example.com", user.getPartnerEmail());
        assertEquals(1, count(context, "SELECT COUNT(*) FROM users"));

        Wedding wedding = Settings.getWedding(context);
        assertTrue(wedding.isSaved());
        assertEquals(user.getId(), wedding.getIdUser());
        // The name filled in automatically is not stored as the wedding's name. It stays null, and
        // getDefaultName supplies "Anna & Ben".
        assertNull(wedding.getName());
        assertEquals("Anna & Ben", wedding.getDefaultName());
        assertEquals("2027-06-19", wedding.getDateAsString());
        assertEquals("15:30", wedding.getTimeAsString());
        // A tolerance of 0.001 absorbs floating-point error in the parsed budget string "12000.5".
        assertEquals(12000.5, wedding.getBudget(), 0.001);

        answerDefaultData(DialogInterface.BUTTON_POSITIVE);
        int id = wedding.getId();
        // Only "more than zero" is asserted for tasks and categories, so the checks don't depend
        // on how much default data exists.
        assertTrue(count(context, "SELECT COUNT(*) FROM tasks WHERE id_wedding = " + id) > 0);
        assertTrue(count(context, "SELECT COUNT(*) FROM categories WHERE id_wedding = " + id) > 0);
        // Exactly two guests are expected for the couple, one named Anna and one named Ben.
        assertEquals(2, count(context, "SELECT COUNT(*) FROM guests WHERE id_wedding = " + id + " AND name IN ('Anna', 'Ben')"));
        // After the flow ends, the activity's preferences must not hold a "restore_fill" key.
        assertFalse(activity.getPreferences().contains("restore_fill"));
    }

    @Test
    public void noLeavesTheWeddingEmpty() {
        fillAndSave();
        answerDefaultData(DialogInterface.BUTTON_NEGATIVE);
        // Answering no still keeps the saved wedding but adds no tasks.
        assertEquals(1, count(context, "SELECT COUNT(*) FROM weddings"));
        assertEquals(0, count(context, "SELECT COUNT(*) FROM tasks"));
    }

    @Test
    public void formRefusesATimeWithoutDateAndABadPartnerEmail() {
        type(R.id.invitation_edit_user_name, "Anna");
        page(1).findViewById(R.id.invitation_edit_wedding_time).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        page(1).findViewById(R.id.authorization_button_save).performClick();
        // Save is refused with the date error toast, because a time is set without a date.
        assertEquals(context.getString(R.string.authorization_dialog_error_date), ShadowToast.getTextOfLatestToast());

        page(1).findViewById(R.id.invitation_edit_wedding_date).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        type(R.id.wedding_edit_partner_email, "not an address");
        page(1).findViewById(R.id.authorization_button_save).performClick();
        // With a date now set, the invalid partner email is the next refusal, shown as the email
        // validator toast.
        assertEquals(context.getString(R.string.validator_email), ShadowToast.getTextOfLatestToast());

        // Neither refused save wrote a user or a wedding, and the pager stayed on the form.
        assertEquals(0, count(context, "SELECT COUNT(*) FROM users"));
        assertEquals(0, count(context, "SELECT COUNT(*) FROM weddings"));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void backFromTheFormReturnsToTheAccountPage() {
        // A back click on the form moves the pager to the account page instead of leaving the
        // activity.
        activity.clickBack(null);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void galleryPhotoBecomesTheUserPhoto() throws Exception {
        File picked = new File(context.getCacheDir(), "picked.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers a picked JPEG as an OK result with request code 6 directly to the form
        // fragment.
        fragment(1).onActivityResult(6, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        User user = Settings.getUser(context);
        // Picking a photo alone saves the current user, before the form itself is saved.
        assertTrue(user.isSaved());
        File photo = FileUtils.getFile(context, user);
        assertTrue(photo.exists());
        // The photo is stored under the user image directory as the user's unique id plus ".jpg".
        assertEquals(new File(FileUtils.getDirectory(context, FileUtils.PATH_USER_IMAGE), user.getIdUnique() + ".jpg"), photo);
    }

    @Test
    public void backWithTheStartChoicesShownStaysThere() {
        // After a system back and idling, a further clickBack must leave the activity running.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        activity.clickBack(null);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aTapOnThePasswordIconShowsThePassword() {
        EditText password = page(0).findViewById(R.id.authorization_edit_password);
        // Targets the centre of the right compound drawable, which is index 2 in left, top, right,
        // bottom order. For example, width 300, right padding 10 and an icon 40 wide give x = 300
        // − 10 − 20 = 270.
        int x = password.getWidth() - password.getPaddingRight() - password.getCompoundDrawables()[2].getBounds().width() / 2;
        password.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, password.getHeight() / 2f, 0));
        // A null transformation method means the password is shown as plain text instead of
        // masked.
        assertNull(password.getTransformationMethod());
    }
}
