/*
 * Runs the account and join flows against a local sync server provided by SyncServerRule, whose
 * sent mails are read through outbox(). Server calls finish off the main thread. await therefore
 * polls a condition, moving the Robolectric clock 10 ms and sleeping 10 ms real time per round,
 * for at most 1000 rounds. Several tests play two devices against one server:
 * TestSupport.wipeDevice empties local data between them. Device snapshots the database file and
 * default preferences so one device can be resumed after another has acted. started keeps every
 * activity the application started, so navigation can be checked after the fact.
 */
package app.milarix.android.start.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.milarix.android.R;
import app.milarix.android.TestSupport;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.collaborators.CollaboratorsActivity;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.synchronize.Synchronize;
import app.milarix.android.helpers.synchronize.SynchronizeJson;
import app.milarix.android.helpers.synchronize.SynchronizeRequest;
import app.milarix.android.home.HomeActivity;
import app.milarix.android.settings.Settings;
import app.milarix.android.start.StartActivity;
import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.weddings.WeddingsActivity;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.CaptureActivity;

import example.sync.SyncServerRule;

import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Accounts and joining against the sync server stand-in: sign-up, log-in, a forgotten password,
 * joining on the start screen (typed or scanned code) and from the weddings list, log-out, export,
 * and "sync now" while logged out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * A JUnit rule, so each test gets the server fresh and its outbox starts empty.
     */
    @Rule
    public SyncServerRule server = new SyncServerRule();

    private Context context;
    /**
     * Class names of started activities, kept because each read of Robolectric's queue removes the
     * intent. Only logIn clears it.
     */
    private final List<String> started = new ArrayList<>();

    /**
     * A screen that counts its refreshes and keeps the premium offer it was asked for.
     */
    public static class Screen extends BaseActivity {
        /**
         * Counted so a test can assert that a flow never refreshed the calling screen.
         */
        int refreshed;
        /**
         * Null until premiumGeneral is called. A test sets it back to null to prove that a later
         * call made no premium request.
         */
        String premium;

        @Override
        public void refresh() {
            refreshed++;
        }

        @Override
        public void premiumGeneral(String track) {
            premium = track;
        }
    }

    @Before
    public void setUp() {
        context = TestSupport.reset();
    }

    /**
     * At most 1000 rounds of 10 ms clock plus 10 ms real sleep, about ten seconds. The real sleep
     * lets background server calls progress, while idleFor runs what they post back. The final
     * assert fails the test if the condition never held.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            // the app's delayed messages (500 ms) run as the clock moves on
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Without a real pause the loop could end before a network thread finishes, since the
            // virtual clock alone does not wait for it.
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private Screen screen() {
        return Robolectric.buildActivity(Screen.class).setup().get();
    }

    private StartActivity start() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Runs posted fragment transactions so the authorization pages exist when a test looks
        // them up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Signs up on the server (as another device would) and saves that user here as the current one.
     */
    private User account(String email) {
        // The user name is the part of the address before '@', which the later collaborator-card
        // assertion expects. An address without '@' makes indexOf return -1 and substring throw.
        return TestSupport.signIn(context, SynchronizeJson.TYPE_SIGNUP, email.substring(0, email.indexOf('@')), email, "secret1");
    }

    private int synchronize(BaseActivity activity) throws InterruptedException {
        List<Integer> status = new ArrayList<>();
        // The callback collects every status reported. await returns once at least one has
        // arrived, and only the first is returned.
        Synchronize.synchronize(activity, (code, data) -> status.add(code), true);
        await(() -> !status.isEmpty());
        return status.get(0);
    }

    /**
     * Anna's wedding on her device, synced: the server gave it its join code.
     */
    private Wedding annasWedding() throws InterruptedException {
        // The owner account must exist first, so the new wedding belongs to a logged-in user and
        // goes up with the sync.
        account("anna@example.com");
        Wedding wedding = new Wedding(context);
        wedding.setName("Anna & Ben");
        new WeddingDatabase(context).add(wedding);
        assertEquals(2, synchronize(screen()));
        // Rereads the row so the code check sees what the sync stored, not the object built above.
        wedding = new WeddingDatabase(context).getOneById(wedding.getId());
        assertEquals(6, wedding.getCode().length());
        return wedding;
    }

    /**
     * Logs in on the start screen of this device and waits for the home of the nearest wedding.
     */
    private void logIn(String email) throws InterruptedException {
        StartActivity activity = start();
        activity.findViewById(R.id.authorization_main_button_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Draining the intent queue into started before clearing it means the later await can only
        // succeed on a Home started by this log-in.
        started(HomeActivity.class);
        started.clear();
        // The login button opens the authorization dialog fragment; its view holds the e-mail and
        // password fields.
        submit(authorizationDialog(activity).getView(), email, "secret1");
        await(() -> started(HomeActivity.class));
        // the "logged in" message, shown 500 ms after the sync, before the next step's dialogs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static void submit(View form, String email, String password) {
        // The same field and save ids serve the sign-up page, the log-in dialog and the join page,
        // so this helper fits all of them.
        type(form, R.id.authorization_edit_email, email);
        type(form, R.id.authorization_edit_password, password);
        form.findViewById(R.id.authorization_button_save).performClick();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog is showing, so await conditions that compare with an
        // expected message stay false until that message is on screen.
        if (dialog == null || !dialog.isShowing()) return null;
        // android.R.id.message is the platform id of an alert dialog's message text.
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static int alertMessage(BaseActivity activity) {
        Fragment alert = activity.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment");
        // Gives the string resource id passed as the "message" argument, or 0 when no alert
        // fragment is present. 0 never matches a real resource id, so await keeps waiting.
        return alert == null ? 0 : alert.requireArguments().getInt("message");
    }

    private static AuthorizationDialogFragment authorizationDialog(BaseActivity activity) {
        // Null once the dialog has been dismissed, which several tests assert.
        return (AuthorizationDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AuthorizationDialogFragment");
    }

    private static ViewPager pager(StartActivity activity) {
        return ((AuthorizationInterface) activity.getSupportFragmentManager().findFragmentById(R.id.authorization_container)).getViewPager();
    }

    private static Fragment fragment(ViewPager pager, int position) {
        return (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, position);
    }

    private static View page(ViewPager pager, int position) {
        return fragment(pager, position).getView();
    }

    /**
     * Whether a screen of this type was started since the test began.
     */
    private boolean started(Class<?> type) {
        // Each getNextStartedActivity call removes one intent, so the loop moves the whole queue
        // into started before checking it.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent().getClassName());
        }
        return started.contains(type.getName());
    }

    /**
     * Whether the navigation bar of a screen opened from Home shows the checklist.
     */
    private boolean checklistShown() {
        // Builds the weddings list as if opened from Home. The visibility of its checklist button
        // is what the tests read as the current collaborator's access.
        Intent intent = new Intent(context, WeddingsActivity.class).putExtra("activity_name", "HomeActivity");
        WeddingsActivity weddings = Robolectric.buildActivity(WeddingsActivity.class, intent).setup().get();
        return weddings.findViewById(R.id.navigation_button_checklist).getVisibility() == View.VISIBLE;
    }

    /**
     * Opens the weddings list's join dialog, types the code and saves.
     */
    private static void joinFromTheList(WeddingsActivity activity, String code) {
        activity.showWeddingJoinDialogFragment();
        // Idling lets the dialog fragment attach, so findFragmentByTag finds its view.
        shadowOf(Looper.getMainLooper()).idle();
        View join = activity.getSupportFragmentManager().findFragmentByTag("WeddingJoinDialogFragment").getView();
        type(join, R.id.wedding_edit_wedding_code, code);
        join.findViewById(R.id.toolbar_save).performClick();
    }

    /**
     * Removes the first collaborator on the collaborators screen, confirmed, and syncs.
     */
    private int removeTheCollaborator(CollaboratorsActivity collaborators) throws InterruptedException {
        // in a later second than the join that the server stamped: only a newer update wins there
        Thread.sleep(1000);
        // Remove first shows a confirmation AlertDialog, and only its positive button deletes. The
        // sync that follows carries the removal and returns its first status.
        firstCollaborator(collaborators).findViewById(R.id.collaborator_card_remove).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return synchronize(collaborators);
    }

    private static View firstCollaborator(CollaboratorsActivity collaborators) {
        RecyclerView list = collaborators.findViewById(R.id.collaborators_list);
        // Laid out by hand so the list binds its first row; otherwise no view holder exists at
        // position 0.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    /**
     * A device put aside while another one is used: its database and preferences.
     */
    private final class Device {
        private final byte[] database;
        private final Map<String, ?> preferences;

        Device() throws IOException {
            TestSupport.reset();
            // The database file named "wedding" is copied as raw bytes, and the preferences into a
            // new map, so later changes on the live device leave the snapshot as it was.
            database = Files.readAllBytes(context.getDatabasePath("wedding").toPath());
            preferences = new HashMap<>(PreferenceManager.getDefaultSharedPreferences(context).getAll());
        }

        void use() throws IOException {
            // The device is emptied before writing back, so nothing from the other device survives
            // next to the restored state.
            TestSupport.wipeDevice();
            Files.write(context.getDatabasePath("wedding").toPath(), database);
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            // Only String, Integer, Long and Boolean values are written back; preferences of any
            // other type are not restored.
            preferences.forEach((key, value) -> {
                if (value instanceof String) editor.putString(key, (String) value);
                else if (value instanceof Integer) editor.putInt(key, (Integer) value);
                else if (value instanceof Long) editor.putLong(key, (Long) value);
                else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
            });
            // commit writes synchronously, so the next activity built reads the restored values at
            // once.
            editor.commit();
        }
    }

    private int count(String sql) {
        // The cursor is closed by try-with-resources. The query must return at least one row with
        // a number in its first column, or getInt fails.
        try (Cursor cursor = new UserDatabase(context).getDatabase().rawQuery(sql, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void signUpOnTheStartScreenAndATakenEmailInTheDialog() throws Exception {
        StartActivity activity = start();
        // The add flow opens on page 0, the account form; a successful sign-up moves the pager to
        // page 1.
        activity.findViewById(R.id.authorization_main_button_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = pager(activity);
        submit(page(pager, 0), "anna@example.com", "secret1");
        await(() -> pager.getCurrentItem() == 1);
        await(() -> context.getString(R.string.authorization_dialog_success_signup).equals(dialogMessage()));

        // the local user took the server's id and token, and its row went up with the sync
        User user = Settings.getUser(context);
        User server = new User(context);
        server.setEmail("anna@example.com");
        server.setPassword("secret1");
        SynchronizeJson json = new SynchronizeJson(context);
        // Sends a log-in request straight to the server with the same credentials, so the server's
        // own record of the user can be compared with the local one.
        json.setQuery(SynchronizeRequest.send(json.getQuery(SynchronizeJson.TYPE_LOGIN, server)));
        assertEquals(json.getUser().getIdUnique(), user.getIdUnique());
        assertTrue(user.isLogIn());
        // A stored "time_synchronize" value shows a sync ran as part of the sign-up.
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(context).getString("time_synchronize", null));

        // another device signs up with the same e-mail: the form turns to log-in, and the
        // password does not match
        TestSupport.wipeDevice();
        Screen screen = screen();
        // Shown in "signup" mode on a bare screen, so the sign-up attempt with a taken address has
        // no start screen behind it.
        new AuthorizationDialogFragment("signup").show(screen.getSupportFragmentManager(), "AuthorizationDialogFragment");
        shadowOf(Looper.getMainLooper()).idle();
        View form = authorizationDialog(screen).getView();
        submit(form, "anna@example.com", "another");
        await(() -> context.getString(R.string.synchronize_error_connection).equals(dialogMessage()));
        // A taken address switches the form's type radio to log-in, and the different password
        // then fails with the connection error.
        assertEquals(R.id.authorization_edit_type_login, ((RadioGroup) form.findViewById(R.id.authorization_edit_type)).getCheckedRadioButtonId());
        assertFalse(Settings.getUser(context).isLogIn());
    }

    @Test
    public void logInOnTheStartScreenOpensTheNearestWedding() throws Exception {
        Wedding wedding = annasWedding();
        TestSupport.wipeDevice();

        StartActivity activity = start();
        activity.findViewById(R.id.authorization_main_button_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View form = authorizationDialog(activity).getView();
        assertEquals(R.id.authorization_edit_type_login, ((RadioGroup) form.findViewById(R.id.authorization_edit_type)).getCheckedRadioButtonId());
        // The password button is visible in log-in mode; the forgotten-password test relies on it.
        assertEquals(View.VISIBLE, form.findViewById(R.id.authorization_button_password).getVisibility());

        submit(form, "anna@example.com", "secret1");
        await(() -> started(HomeActivity.class));
        Wedding current = Settings.getWedding(context);
        assertEquals(wedding.getIdUnique(), current.getIdUnique());
        assertEquals("Anna & Ben", current.getName());
        // a new local user with the server's id owns it
        assertEquals(1, count("SELECT COUNT(*) FROM users"));
        assertEquals(Settings.getUser(context).getId(), current.getIdUser());
        assertNull(authorizationDialog(activity));
        // The "login_process" key is gone once the log-in has completed.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains("login_process"));
    }

    @Test
    public void forgottenPasswordIsSentOnlyToAKnownAddress() throws Exception {
        account("anna@example.com");
        TestSupport.wipeDevice();
        StartActivity activity = start();
        activity.authorization();
        shadowOf(Looper.getMainLooper()).idle();
        View form = authorizationDialog(activity).getView();

        type(form, R.id.authorization_edit_email, "nobody@example.com");
        form.findViewById(R.id.authorization_button_password).performClick();
        // An address the server does not know gets the user error, and the button stays available
        // for another try.
        await(() -> context.getString(R.string.authorization_dialog_error_user).equals(dialogMessage()));

        type(form, R.id.authorization_edit_email, "anna@example.com");
        form.findViewById(R.id.authorization_button_password).performClick();
        await(() -> context.getString(R.string.authorization_dialog_success_password).equals(dialogMessage()));
        // After a successful request the button is hidden, so the same mail cannot be asked for
        // twice from this form.
        assertEquals(View.GONE, form.findViewById(R.id.authorization_button_password).getVisibility());

        // the mailed password logs in, the old one no longer does
        assertEquals(1, server.outbox().size());
        assertEquals("anna@example.com", server.outbox().get(0).to);
        submit(form, "anna@example.com", "secret1");
        await(() -> context.getString(R.string.synchronize_error_connection).equals(dialogMessage()));
        assertFalse(Settings.getUser(context).isLogIn());
        submit(form, "anna@example.com", server.outbox().get(0).text);
        await(() -> Settings.getUser(context).isLogIn());
    }

    @Test
    public void aGuestJoinsOnTheStartScreenByTheWeddingCode() throws Exception {
        Wedding wedding = annasWedding();
        // her own code: refused before anything is written
        StartActivity own = start();
        own.findViewById(R.id.authorization_main_button_join).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager ownPager = pager(own);
        // The join button opens the pager directly on page 1, the code page, because this user
        // already has an account.
        assertEquals(1, ownPager.getCurrentItem());
        type(page(ownPager, 1), R.id.wedding_edit_wedding_code, wedding.getCode());
        page(ownPager, 1).findViewById(R.id.authorization_button_save).performClick();
        await(() -> context.getString(R.string.authorization_dialog_error_join_owner).equals(dialogMessage()));
        // The refusal comes before anything is written: no collaborator row exists.
        assertEquals(0, count("SELECT COUNT(*) FROM collaborators"));

        // Ben, a new user on his own device: account first, then the code
        TestSupport.wipeDevice();
        StartActivity activity = start();
        activity.findViewById(R.id.authorization_main_button_join).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = pager(activity);
        submit(page(pager, 0), "ben@example.com", "secret1");
        await(() -> pager.getCurrentItem() == 1);
        View join = page(pager, 1);
        type(join, R.id.invitation_edit_user_name, "Ben");
        // A code the server does not know gives the "none" error and leaves the user on the page.
        type(join, R.id.wedding_edit_wedding_code, "NOCODE");
        join.findViewById(R.id.authorization_button_save).performClick();
        await(() -> context.getString(R.string.authorization_dialog_error_join_none).equals(dialogMessage()));

        // the code read from the wedding's QR code joins at once
        join.findViewById(R.id.qr_scan).performClick();
        assertTrue(started(CaptureActivity.class));
        // Delivers the scan result the way the scanner would: IntentIntegrator's request code,
        // RESULT_OK and the code under Intents.Scan.RESULT. The join then runs without pressing
        // save.
        fragment(pager, 1).onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, wedding.getCode()));
        await(() -> started(HomeActivity.class));
        Wedding current = Settings.getWedding(context);
        assertEquals(wedding.getIdUnique(), current.getIdUnique());
        assertEquals("Anna & Ben", current.getName());
        assertNotNull(Settings.getUser(context).getCollaborator());
        // Joining also stores the name typed on the join page as the local user's name.
        assertEquals("Ben", Settings.getUser(context).getName());
        // the server gave the new row a new collaborator's access
        assertTrue(checklistShown());

        // the same code again: already joined, found locally
        StartActivity again = start();
        again.findViewById(R.id.authorization_main_button_join).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View second = page(pager(again), 1);
        type(second, R.id.wedding_edit_wedding_code, wedding.getCode());
        second.findViewById(R.id.authorization_button_save).performClick();
        await(() -> context.getString(R.string.authorization_dialog_error_join_connected).equals(dialogMessage()));
        // The second attempt leaves one collaborator row, so the duplicate was refused rather than
        // added again.
        assertEquals(1, count("SELECT COUNT(*) FROM collaborators"));
    }

    @Test
    public void joinFromTheWeddingsListAsksForAnAccountFirst() throws Exception {
        Wedding wedding = annasWedding();
        TestSupport.wipeDevice();
        // Ben plans his own wedding offline
        User ben = TestSupport.currentUser(context, "Ben");
        // An offline user with a current wedding of his own, so the join dialog must first ask for
        // an account.
        TestSupport.makeCurrent(context, TestSupport.insertWedding(context, ben.getId(), "Ben's", true));
        WeddingsActivity activity = Robolectric.buildActivity(WeddingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.showWeddingJoinDialogFragment();
        shadowOf(Looper.getMainLooper()).idle();
        AuthorizationDialogFragment authorization = authorizationDialog(activity);
        // The dialog's description shows the access text, which marks it as opened by the join
        // rather than plain log-in.
        assertEquals(context.getString(R.string.authorization_dialog_description_access),
                ((TextView) authorization.getView().findViewById(R.id.authorization_dialog_description)).getText().toString());
        submit(authorization.getView(), "ben@example.com", "secret1");
        // Once the account exists the join dialog opens by itself, the only way this condition can
        // become true.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("WeddingJoinDialogFragment") != null);
        // the caller speaks for the dialog: no sign-up message of its own
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(dialogMessage());
        assertTrue(Settings.getUser(context).isLogIn());

        View join = activity.getSupportFragmentManager().findFragmentByTag("WeddingJoinDialogFragment").getView();
        type(join, R.id.wedding_edit_wedding_code, "NOCODE");
        join.findViewById(R.id.toolbar_save).performClick();
        // Errors from the list's join arrive as an AlertDialogFragment, not as a plain dialog, so
        // alertMessage reads them.
        await(() -> alertMessage(activity) == R.string.authorization_dialog_error_join_none);

        type(join, R.id.wedding_edit_wedding_code, wedding.getCode());
        join.findViewById(R.id.toolbar_save).performClick();
        // The current wedding switches before the success alert shows, so each is awaited in turn.
        await(() -> wedding.getIdUnique().equals(Settings.getWedding(context).getIdUnique()));
        await(() -> alertMessage(activity) == R.string.authorization_dialog_success_join);
        assertEquals("Anna & Ben", Settings.getWedding(context).getName());

        // joined already: the server says so
        joinFromTheList(activity, wedding.getCode());
        // Local data does not answer this time: the server's reply produces the "connected" error.
        await(() -> alertMessage(activity) == R.string.authorization_dialog_error_join_connected);
        // the row the server made has a new collaborator's access
        assertTrue(checklistShown());
    }

    @Test
    public void aCollaboratorTheOwnerRemovedCannotRejoinOnAFreshDevice() throws Exception {
        Wedding wedding = annasWedding();
        // Tomas joins hers on his device; his user row goes up with his own wedding
        TestSupport.wipeDevice();
        User tomas = account("tomas@example.com");
        TestSupport.insertWedding(context, tomas.getId(), "Tomas's", true);
        List<Integer> joined = new ArrayList<>();
        // Joins directly through Synchronize.join, then syncs so the joining user's row and his
        // own wedding go up.
        Synchronize.join(screen(), wedding, (status, data) -> joined.add(status));
        await(() -> !joined.isEmpty());
        assertEquals(4, (int) joined.get(0));
        assertEquals(2, synchronize(screen()));

        // Anna removes him on hers
        TestSupport.wipeDevice();
        // Logging in as the owner on a wiped device pulls her wedding and its collaborator from
        // the server.
        logIn("anna@example.com");
        assertEquals(2, removeTheCollaborator(Robolectric.buildActivity(CollaboratorsActivity.class).setup().get()));

        // Tomas on a fresh device types her code again on the start screen
        TestSupport.wipeDevice();
        logIn("tomas@example.com");
        StartActivity activity = start();
        activity.findViewById(R.id.authorization_main_button_join).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View join = page(pager(activity), 1);
        type(join, R.id.wedding_edit_wedding_code, wedding.getCode());
        join.findViewById(R.id.authorization_button_save).performClick();
        // The removal on the server outlives a device wipe: a fresh device gets the "removed"
        // error.
        await(() -> context.getString(R.string.authorization_dialog_error_join_removed).equals(dialogMessage()));
        // No active collaborator row is written on refusal.
        assertEquals(0, count("SELECT COUNT(*) FROM collaborators WHERE active = 1"));
    }

    @Test
    public void theOwnerSeesAndRemovesACollaboratorWhoJoinedFromTheWeddingsList() throws Exception {
        // Tomas's own wedding, synced before Anna's
        User tomas = account("tomas@example.com");
        TestSupport.makeCurrent(context, TestSupport.insertWedding(context, tomas.getId(), "Tomas's", true));
        assertEquals(2, synchronize(screen()));
        // Snapshot of the joining user's device after its own wedding was synced, resumed later
        // with use().
        Device tomasDevice = new Device();
        TestSupport.wipeDevice();
        Wedding wedding = annasWedding();
        Device annasDevice = new Device();

        // Tomas joins hers from his weddings list, in a later second than her last sync: the server
        // counts "stored since" in whole seconds and may put her clock a second ahead
        Thread.sleep(1000);
        tomasDevice.use();
        WeddingsActivity weddings = Robolectric.buildActivity(WeddingsActivity.class).setup().get();
        joinFromTheList(weddings, wedding.getCode());
        await(() -> alertMessage(weddings) == R.string.authorization_dialog_success_join);
        // Retaken after the join so the later use() restores the device with the joined wedding on
        // it.
        tomasDevice = new Device();

        // Anna's next sync brings his name with the new collaborator; she removes him
        annasDevice.use();
        assertEquals(2, synchronize(screen()));
        CollaboratorsActivity collaborators = Robolectric.buildActivity(CollaboratorsActivity.class).setup().get();
        // The name shown is the local part of the joining account's address, as account() set it.
        assertEquals("tomas", ((TextView) firstCollaborator(collaborators).findViewById(R.id.collaborator_card_name)).getText().toString());
        assertEquals(2, removeTheCollaborator(collaborators));

        // Tomas's next sync takes her wedding from him
        tomasDevice.use();
        Screen screen = screen();
        // With no callback the outcome reaches the screen as an alert fragment, which the await
        // reads.
        Synchronize.synchronize(screen, null, true);
        await(() -> alertMessage(screen) == R.string.synchronize_error_wedding_collaborator);
    }

    @Test
    public void logOutSyncsRemovesTheTokenAndOpensTheStartScreen() throws Exception {
        annasWedding();
        Screen screen = screen();
        // On a logged-in screen this call asks to log out, showing the confirmation read next.
        screen.authorization("login");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.settings_logout_message), dialogMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> started(StartActivity.class));

        // Log-out clears both current ids and every token but keeps the user row itself.
        assertNull(User.getCurrentId(context));
        assertNull(Wedding.getCurrentId(context));
        assertEquals(0, count("SELECT COUNT(*) FROM users WHERE token IS NOT NULL"));
        assertEquals(1, count("SELECT COUNT(*) FROM users"));
    }

    @Test
    public void exportNeedsPremiumAndAnAccount() throws Exception {
        User anna = TestSupport.currentUser(context, "Anna");
        int wedding = TestSupport.insertWedding(context, anna.getId(), "Anna & Ben", true);
        TestSupport.makeCurrent(context, wedding);
        new WeddingDatabase(context).fillDefaultData();
        Screen screen = screen();
        screen.export();
        // Without a purchase, export only asks for the premium offer with the track "access".
        assertEquals("access", screen.premium);

        ContentValues purchase = new ContentValues();
        purchase.put("id_unique", Helper.generateUUID());
        purchase.put("id_wedding", wedding);
        purchase.put("active", 1);
        purchase.put("date_purchase", Helper.getStringFromDate(new Date()));
        // The purchase row is written straight to the database, and Settings.refreshWedding makes
        // the cached wedding see it.
        new UserDatabase(context).getDatabase().insert("purchases", null, purchase);
        Settings.refreshWedding(context);
        screen.premium = null;

        // logged out: the dialog, then the export runs again once signed up
        screen.export();
        shadowOf(Looper.getMainLooper()).idle();
        submit(authorizationDialog(screen).getView(), "anna@example.com", "secret1");
        await(() -> alertMessage(screen) == R.string.settings_export_message_success);
        // Still null: the retried export asked for no premium offer.
        assertNull(screen.premium);
        assertTrue(Settings.getUser(context).isLogIn());
        assertNull(authorizationDialog(screen));
        // the mail holds the wedding's rows
        assertEquals("anna@example.com", server.outbox().get(0).to);
        // The mail text is JSON holding the wedding's rows; its task count must equal the local
        // tasks table.
        JSONObject rows = new JSONObject(server.outbox().get(0).text);
        assertEquals("Anna & Ben", rows.getJSONArray("weddings").getJSONObject(0).getString("name"));
        assertEquals(count("SELECT COUNT(*) FROM tasks"), rows.getJSONArray("tasks").length());
    }

    @Test
    public void syncNowWhileLoggedOutAsksForAnAccount() throws Exception {
        // an account with no wedding yet
        account("anna@example.com");
        TestSupport.wipeDevice();
        Screen screen = screen();
        Synchronize.synchronizeInForeground(screen);
        shadowOf(Looper.getMainLooper()).idle();
        AuthorizationDialogFragment dialog = authorizationDialog(screen);
        View form = dialog.getView();
        // The description shows the access message, telling the user why sync needs an account.
        assertEquals(context.getString(R.string.authorization_authorization_message_access),
                ((TextView) form.findViewById(R.id.authorization_dialog_description)).getText().toString());

        // logging in to it finds no wedding: the start screen
        ((RadioGroup) form.findViewById(R.id.authorization_edit_type)).check(R.id.authorization_edit_type_login);
        submit(form, "anna@example.com", "secret1");
        // With no wedding on the account, log-in leads to AuthorizationActivity rather than Home.
        await(() -> started(AuthorizationActivity.class));
        assertTrue(Settings.getUser(context).isLogIn());
        // The calling screen was never refreshed, since the flow left it instead.
        assertEquals(0, screen.refreshed);
    }

    @Test
    public void theFacebookButtonEndsInItsCancelMessage() {
        StartActivity activity = start();
        activity.authorization("signup");
        shadowOf(Looper.getMainLooper()).idle();
        // No await is needed: the cancel toast is already showing when the click returns.
        authorizationDialog(activity).getView().findViewById(R.id.authorization_button_facebook).performClick();
        assertEquals(context.getString(R.string.authorization_facebook_cancel), ShadowToast.getTextOfLatestToast());
    }
}
