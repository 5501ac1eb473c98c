/*
 * Checks the settings screens without a server: SettingsActivity's list, the profile and wedding
 * pages, the input, password and select sub-screens, the date, time and confirmation dialogs, and
 * WeddingDatabase.restoreData. Each test starts from a reset store with Anna as current user and a
 * current wedding she owns named "Our day". Sub-screens are driven by answer(), which runs the
 * screen a page started and delivers its result back the way the system would. Tests then check
 * both the stored user or wedding and the summary text on the page. Pickers and confirmations are
 * reached through the latest dialog Robolectric recorded.
 */
package app.milarix.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import app.milarix.android.R;
import app.milarix.android.TestSupport;
import app.milarix.android.helpers.utils.FileUtils;
import app.milarix.android.start.StartActivity;
import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings screens offline: the list, the profile and wedding pages with their input and
 * select screens, and restoring a wedding's default data.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private Context context;
    private User user;
    /**
     * Kept so restoreData can be tested against rows of this wedding and of a different wedding
     * id.
     */
    private int idWedding;

    @Before
    public void setUp() {
        context = TestSupport.reset();
        user = TestSupport.currentUser(context, "Anna");
        // insertWedding returns the new row's id, and makeCurrent points Settings.getWedding at
        // that wedding.
        idWedding = TestSupport.insertWedding(context, user.getId(), "Our day", true);
        TestSupport.makeCurrent(context, idWedding);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() creates, starts and resumes the screen, so its views and click handlers are
        // ready.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Hands the intent a screen started for a result to that screen, runs it through the given
     * step and returns what it answered to the screen that started it.
     */
    private static <T extends Activity> void answer(ActivityController<? extends Activity> controller, Class<T> type, Consumer<T> step) {
        // Pausing the host plays out another screen covering it. The resume at the end plays out
        // the return.
        Activity host = controller.pause().get();
        Intent started = shadowOf(host).getNextStartedActivity();
        // Fails if the page started a different screen than the step expects.
        assertEquals(type.getName(), started.getComponent().getClassName());
        T screen = start(type, started);
        step.accept(screen);
        // A screen that stayed open, for example after refusing its input, fails here before any
        // result is delivered.
        assertTrue(screen.isFinishing());
        // receiveResult calls the host's onActivityResult with the code and intent the sub-screen
        // set, just as the system would.
        shadowOf(host).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        controller.resume();
        // Lets work posted while the result was handled finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the confirmation's posted work runs before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listOpensTheProfileOrTheWeddingPage() {
        Intent intent = new Intent(context, SettingsActivity.class).putExtra("activity_name", "MenuActivity");
        SettingsActivity list = start(SettingsActivity.class, intent);
        ListView rows = list.findViewById(R.id.settings_list);
        // Two rows: the profile page at position 0 and the wedding page at position 1.
        assertEquals(2, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        Intent profile = shadowOf(list).getNextStartedActivity();
        assertEquals(SettingsProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The caller's activity_name extra is passed on to the page that opens.
        assertEquals("MenuActivity", profile.getStringExtra("activity_name"));

        // A position opens its page straight away.
        SettingsActivity direct = start(SettingsActivity.class, new Intent(intent).putExtra("position", 1));
        // A position extra makes the list open that page at once and finish itself, without
        // waiting for a tap.
        assertEquals(SettingsWeddingActivity.class.getName(), shadowOf(direct).getNextStartedActivity().getComponent().getClassName());
        assertTrue(direct.isFinishing());
    }

    @Test
    public void profileEditsGoThroughTheInputAndSelectScreens() {
        ActivityController<SettingsProfileActivity> screen = Robolectric.buildActivity(SettingsProfileActivity.class).setup();
        SettingsProfileActivity profile = screen.get();
        assertEquals("Anna", text(profile, R.id.settings_user_name_summary));

        profile.clickUserName(null);
        answer(screen, SettingsInputActivity.class, input -> {
            assertEquals("Anna", text(input, R.id.settings_input_value));
            // The surrounding spaces are trimmed on save, so the name is stored and shown as "Anna
            // Maria".
            type(input, R.id.settings_input_value, " Anna Maria ");
            input.findViewById(R.id.toolbar_save).performClick();
        });
        assertEquals("Anna Maria", Settings.getUser(context).getName());
        assertEquals("Anna Maria", text(profile, R.id.settings_user_name_summary));

        profile.clickPartnerGender(null);
        answer(screen, SettingsSelectActivity.class, select -> {
            ListView values = select.findViewById(R.id.settings_select_list);
            // The list opens with the stored gender checked at position 0. Tapping position 1
            // saves "male" and shows "Male" on the profile.
            assertEquals(0, values.getCheckedItemPosition());
            values.performItemClick(null, 1, 1);
        });
        assertEquals("male", Settings.getUser(context).getPartnerGender());
        assertEquals("Male", text(profile, R.id.settings_partner_gender_summary));

        profile.clickModeGuests(null);
        answer(screen, SettingsSelectActivity.class, select ->
                ((ListView) select.findViewById(R.id.settings_select_list)).performItemClick(null, 2, 2));
        assertEquals("table", Settings.getUser(context).getModeGuests());

        // Back from a sub-screen without saving changes nothing.
        profile.clickUserName(null);
        answer(screen, SettingsInputActivity.class, Activity::finish);
        assertEquals("Anna Maria", Settings.getUser(context).getName());

        SwitchCompat cellular = profile.findViewById(R.id.settings_cellular_switch);
        boolean before = Settings.getUser(context).getCellular();
        // The switch writes to the user row on the click itself, with no save step.
        cellular.performClick();
        assertEquals(!before, Settings.getUser(context).getCellular());
    }

    @Test
    public void logInOpensTheAccountFormAndLogOutAsksFirst() {
        SettingsProfileActivity profile = start(SettingsProfileActivity.class, new Intent(context, SettingsProfileActivity.class));
        // With no token the user counts as signed out: the log in row shows and log out is hidden.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.settings_login).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.settings_logout).getVisibility());
        profile.clickAuthorization(null);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment form = profile.getSupportFragmentManager().findFragmentByTag("AuthorizationDialogFragment");
        // The account form opens with the login type already checked.
        assertEquals(R.id.authorization_edit_type_login, ((RadioGroup) form.getView().findViewById(R.id.authorization_edit_type)).getCheckedRadioButtonId());

        User current = Settings.getUser(context);
        // Any non-null token counts as signed in. The page is built again because it reads the
        // token when it starts.
        current.setToken("token");
        new UserDatabase(context).update(current);
        profile = start(SettingsProfileActivity.class, new Intent(context, SettingsProfileActivity.class));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.settings_logout).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.settings_accounts).getVisibility());
        profile.clickAuthorization(null);
        // While signed in, the same click asks for confirmation before logging out.
        assertEquals(context.getString(R.string.settings_logout_message), text(ShadowDialog.getLatestDialog(), android.R.id.message));
    }

    @Test
    public void inputScreensRejectAWrongEmailOrAShortPassword() {
        // Title and hint are passed as string resource ids. The type "email" makes the screen
        // check the address on save.
        Intent email = new Intent(context, SettingsInputActivity.class).putExtra("title", R.string.settings_partner)
                .putExtra("hint", R.string.settings_partner_email_title).putExtra("type", "email");
        SettingsInputActivity input = start(SettingsInputActivity.class, email);
        type(input, R.id.settings_input_value, "not an address");
        input.findViewById(R.id.toolbar_save).performClick();
        // An invalid address keeps the screen open and sets no result.
        assertFalse(input.isFinishing());

        SettingsPasswordActivity password = start(SettingsPasswordActivity.class, new Intent(context, SettingsPasswordActivity.class));
        type(password, R.id.settings_password_current, "secret");
        type(password, R.id.settings_password_value, "abc");
        password.findViewById(R.id.toolbar_save).performClick();
        // "abc" is refused as too short, while "longer secret" is accepted on the next save.
        assertFalse(password.isFinishing());
        type(password, R.id.settings_password_value, "longer secret");
        password.findViewById(R.id.toolbar_save).performClick();
        // The result carries the new password under extra_value and the current one under
        // extra_password, the pair the profile takes as a password change.
        assertEquals("longer secret", shadowOf(password).getResultIntent().getStringExtra("extra_value"));
        assertEquals("secret", shadowOf(password).getResultIntent().getStringExtra("extra_password"));
    }

    @Test
    public void profilePhotoFromTheGalleryIsStoredAsTheUsersPhoto() throws Exception {
        File picked = new File(context.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // Writes a real 40 by 30 PNG to the cache so the file URI points to an image that can
            // be read.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SettingsProfileActivity profile = start(SettingsProfileActivity.class, new Intent(context, SettingsProfileActivity.class));
        // Request code 10 with a data URI is handled by the profile as a picked gallery image.
        profile.onActivityResult(10, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        File photo = FileUtils.getFile(context, Settings.getUser(context));
        // A non-empty file at the user's photo path shows the picked image was written there.
        assertTrue(photo.length() > 0);
    }

    @Test
    public void weddingNameBudgetCurrencyAndFormat() {
        ActivityController<SettingsWeddingActivity> screen = Robolectric.buildActivity(SettingsWeddingActivity.class).setup();
        SettingsWeddingActivity page = screen.get();
        assertEquals("Our day", text(page, R.id.settings_wedding_name_summary));
        assertEquals(View.VISIBLE, page.findViewById(R.id.settings_premium).getVisibility());

        page.clickBudgetTotal(null);
        answer(screen, SettingsInputActivity.class, input -> {
            // A third decimal is refused as it is typed.
            type(input, R.id.settings_input_value, "10.123");
            // Typing "10.123" is refused as a whole, so the field stays empty rather than cut to
            // two decimals.
            assertEquals("", text(input, R.id.settings_input_value));
            // A comma works as the decimal separator: "1500,5" is stored as 1500.5.
            type(input, R.id.settings_input_value, "1500,5");
            input.findViewById(R.id.toolbar_save).performClick();
        });
        assertEquals(1500.5, Settings.getWedding(context).getBudget(), 0.001);

        page.clickBudgetCurrency(null);
        answer(screen, SettingsSelectActivity.class, select -> {
            // The currency list comes from the intent's values extra, so CHF is found by its index
            // instead of a fixed position.
            String[] values = select.getIntent().getStringArrayExtra("values");
            int chf = Arrays.asList(values).indexOf("CHF");
            ((ListView) select.findViewById(R.id.settings_select_list)).performItemClick(null, chf, chf);
        });
        assertEquals("CHF", Settings.getWedding(context).getCurrency());

        page.clickGuestsFormat(null);
        answer(screen, SettingsSelectActivity.class, select ->
                ((ListView) select.findViewById(R.id.settings_select_list)).performItemClick(null, 1, 1));
        // Position 1 of the format list is stored as "surname" and summarised as "Last name First
        // name".
        assertEquals("surname", Settings.getWedding(context).getFormat());
        assertEquals("Last name First name", text(page, R.id.settings_guests_format_summary));
    }

    @Test
    public void ceremonyTimeNeedsADateAndIsMarkedBySeconds() {
        SettingsWeddingActivity page = start(SettingsWeddingActivity.class, new Intent(context, SettingsWeddingActivity.class));
        String unset = context.getString(R.string.settings_ceremony_time_summary);

        // No date yet: the time is not stored.
        page.clickCeremonyTime(null);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(15, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A time confirmed while the wedding has no date is dropped, and the date stays null.
        assertNull(Settings.getWedding(context).getDate());

        page.clickCeremonyDate(null);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.getDatePicker().updateDate(2030, Calendar.JUNE, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2030-06-15", Settings.getWedding(context).getDateAsString());
        // Setting only the date leaves the time unset, so the summary still shows its default
        // text.
        assertEquals(unset, text(page, R.id.settings_ceremony_time_summary));

        page.clickCeremonyTime(null);
        time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(15, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Wedding wedding = Settings.getWedding(context);
        // With a date present the 15:30 time is kept, the date is unchanged and the summary shows
        // the time.
        assertEquals("15:30", wedding.getTimeAsString());
        assertEquals("2030-06-15", wedding.getDateAsString());
        assertFalse(unset.equals(text(page, R.id.settings_ceremony_time_summary)));
    }

    @Test
    public void movingTheDateOffersToShiftTheTasks() {
        Wedding wedding = Settings.getWedding(context);
        // The date is stored with no time, so only the day moves below.
        wedding.setDate("2030-06-15", null);
        new WeddingDatabase(context).update(wedding);
        SettingsWeddingActivity page = start(SettingsWeddingActivity.class, new Intent(context, SettingsWeddingActivity.class));

        page.clickCeremonyDate(null);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.getDatePicker().updateDate(2030, Calendar.JUNE, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("2030-06-20", Settings.getWedding(context).getDateAsString());
        // Moving from the 15th to the 20th saves the new date, keeps the old one under
        // ceremony_date_previous, and shows the question about shifting tasks.
        assertEquals("2030-06-15", PreferenceManager.getDefaultSharedPreferences(context).getString("ceremony_date_previous", null));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ownerDeletesTheWeddingAndGoesToTheStart() {
        SettingsWeddingActivity page = start(SettingsWeddingActivity.class, new Intent(context, SettingsWeddingActivity.class));
        // For the owner the delete row shows and the collaborator row is hidden.
        assertEquals(View.VISIBLE, page.findViewById(R.id.settings_delete).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.settings_collaborator).getVisibility());

        page.clickDeleteWedding(null);
        yes();
        // Confirming clears the current wedding id, and the page then starts StartActivity.
        assertNull(Wedding.getCurrentId(context));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void collaboratorWithoutSettingsAccessSeesNoSectionsAndLeaves() {
        // currentUser makes Ben the current user, so Anna is made current again right after his
        // wedding is added.
        User owner = TestSupport.currentUser(context, "Ben");
        int shared = TestSupport.insertWedding(context, owner.getId(), "Ben's day", true);
        User.setCurrentId(context, user.getId());
        TestSupport.makeCurrent(context, shared);
        // A collaborators row giving Anna read access to the checklist and settings of Ben's
        // wedding.
        ContentValues row = new ContentValues();
        row.put("id_unique", "collaborator-1");
        row.put("id_user", owner.getId());
        row.put("id_wedding", shared);
        row.put("id_collaborator", user.getId());
        row.put("access_checklist", "read");
        row.put("access_settings", "read");
        new WeddingDatabase(context).getDatabase().insert("collaborators", null, row);

        SettingsWeddingActivity page = start(SettingsWeddingActivity.class, new Intent(context, SettingsWeddingActivity.class));
        // With read access to settings the sections are hidden, export still shows, and a leave
        // row replaces delete.
        assertEquals(View.GONE, page.findViewById(R.id.settings_sections).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.settings_export).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.settings_delete).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.settings_collaborator).getVisibility());

        page.clickDeleteWedding(null);
        // For a collaborator the delete click asks to leave the wedding instead.
        assertEquals(context.getString(R.string.settings_wedding_leave_message), text(ShadowDialog.getLatestDialog(), android.R.id.message));
        yes();
        // After leaving, the user has no collaborator entry any more.
        assertNull(Settings.getUser(context).getCollaborator());
        // Only the collaborator row goes: the wedding stays its owner's.
        assertTrue(new WeddingDatabase(context).getOne(shared, null, null, true).getActive());
    }

    @Test
    public void restoreDataClearsThePlanningRowsAndOffersTheDefaults() {
        ContentValues task = new ContentValues();
        task.put("id_unique", "task-1");
        task.put("id_user", user.getId());
        task.put("id_wedding", idWedding);
        task.put("name", "Book the hall");
        // Built with an activity context, since restoreData shows a dialog and Android dialogs
        // need one.
        WeddingDatabase db = new WeddingDatabase(Robolectric.buildActivity(SettingsActivity.class).setup().get());
        db.getDatabase().insert("tasks", null, task);
        task.put("id_unique", "task-2");
        // The same ContentValues is reused with a new id_unique and another wedding's id, giving a
        // second row outside the current wedding.
        task.put("id_wedding", idWedding + 1);
        db.getDatabase().insert("tasks", null, task);

        db.restoreData();

        // Ordering by id_unique puts task-1 first and task-2 second.
        try (Cursor cursor = db.getDatabase().rawQuery("SELECT id_unique, active FROM tasks ORDER BY id_unique", null)) {
            cursor.moveToFirst();
            // The current wedding's task is soft-deleted by setting active to 0, not removed.
            assertEquals(0, cursor.getInt(1));
            cursor.moveToNext();
            assertEquals("another wedding's rows stay", 1, cursor.getInt(1));
        }
        // restoreData sets restore_fill and shows a dialog offering the default data.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("restore_fill", false));
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aVendorsModeChoiceOrACancelledPickerLeavesTheProfilePhoto() throws Exception {
        File photo = FileUtils.getFile(context, user);
        // Writes a known image to Anna's photo path so its bytes can be compared afterwards.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        byte[] before = Files.readAllBytes(photo.toPath());
        SettingsProfileActivity profile = start(SettingsProfileActivity.class, new Intent(context, SettingsProfileActivity.class));
        profile.clickModeVendors(null);
        // The request code is read from the intent clickModeVendors started, so the result reaches
        // the mode branch rather than the photo one.
        int code = shadowOf(profile).getNextStartedActivityForResult().requestCode;
        profile.onActivityResult(code, Activity.RESULT_OK, new Intent().putExtra("extra_value", "category"));
        // A cancelled pick with request code 10 and null data must leave the photo alone too.
        profile.onActivityResult(10, Activity.RESULT_CANCELED, null);
        assertTrue(Arrays.equals(before, Files.readAllBytes(photo.toPath())));
    }

    @Test
    public void anUnknownGuestFormatShowsTheDefaultSummary() {
        Wedding wedding = Settings.getWedding(context);
        wedding.setFormat("unknown");
        new WeddingDatabase(context).update(wedding);
        SettingsWeddingActivity page = start(SettingsWeddingActivity.class, new Intent(context, SettingsWeddingActivity.class));
        // A stored format outside the known values falls back to the default summary text.
        assertEquals(context.getString(R.string.settings_guests_format_default), text(page, R.id.settings_guests_format_summary));
    }

    @Test
    public void anUnknownStoredModeShowsTheDefaultSummary() {
        user.setModeGuests("unknown");
        // setUp's user object is still the current row, so updating it changes what the profile
        // loads.
        new UserDatabase(context).update(user);
        SettingsProfileActivity profile = start(SettingsProfileActivity.class, new Intent(context, SettingsProfileActivity.class));
        assertEquals(context.getString(R.string.settings_mode_guests_default), text(profile, R.id.settings_mode_guests_summary));
    }
}
