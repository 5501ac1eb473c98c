/*
 * Drives the Synchronize engine end to end against the server from SyncServerRule, with
 * Robolectric activities as the screens it reports to. Results arrive asynchronously through the
 * main looper, so await idles that looper in 10 ms steps until a condition holds; synchronize, ask
 * and Screen's refresh counter all build on it. A second device is simulated by wiping local
 * storage and saving back only the user's unique id and token. Some tests post rows straight to
 * the server through SynchronizeJson and SynchronizeRequest to play another device's edit before
 * the next local run.
 */
package app.milarix.android.helpers.synchronize;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.milarix.android.R;
import app.milarix.android.TestSupport;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.category.Category;
import app.milarix.android.category.CategoryDatabase;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.utils.FileUtils;
import app.milarix.android.helpers.utils.ProgressUtils;
import app.milarix.android.home.HomeActivity;
import app.milarix.android.image.Image;
import app.milarix.android.image.ImageDatabase;
import app.milarix.android.messages.conversation.Conversation;
import app.milarix.android.messages.conversation.ConversationDatabase;
import app.milarix.android.messages.message.Message;
import app.milarix.android.messages.message.MessageDatabase;
import app.milarix.android.settings.Settings;
import app.milarix.android.start.StartActivity;
import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import example.sync.SyncServerRule;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The sync engine against the sync server stand-in (stubs/server): full sync, "sync now", a wiped
 * device, conversations and their images, purchase verification, and a wedding gone by a sync.
 */
@RunWith(RobolectricTestRunner.class)
public class SynchronizeTest {

    /**
     * As a JUnit rule, the server is set up and torn down around each test.
     */
    @Rule
    public SyncServerRule server = new SyncServerRule();

    /**
     * setUp resets all app state through TestSupport.reset before each test and keeps the context
     * it returns.
     */
    private Context context;

    /**
     * A screen that counts its refreshes.
     */
    public static class Screen extends BaseActivity {
        /**
         * Counts calls to refresh; tests wait on it to know that a run has reached the screen.
         */
        int refreshed;

        @Override
        public void refresh() {
            refreshed++;
        }
    }

    @Before
    public void setUp() {
        context = TestSupport.reset();
    }

    private Screen screen() {
        return Robolectric.buildActivity(Screen.class).setup().get();
    }

    /**
     * Signs up on the server and saves that user as the current one.
     */
    private User signUp() {
        return TestSupport.signIn(context, SynchronizeJson.TYPE_SIGNUP, "Anna", "anna@example.com", "secret");
    }

    private Wedding wedding(String name) {
        Wedding wedding = new Wedding(context);
        wedding.setName(name);
        new WeddingDatabase(context).add(wedding);
        return wedding;
    }

    /**
     * Tries up to 3000 times with a 10 ms sleep, idling the main looper each time so posted
     * callbacks run. The closing assertion fails the test if the condition never came true within
     * about 30 seconds.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Starts a full run and returns the first code its callback receives.
     */
    private int synchronize(BaseActivity activity) throws InterruptedException {
        List<Integer> status = new ArrayList<>();
        Synchronize.synchronize(activity, (code, data) -> status.add(code), true);
        await(() -> !status.isEmpty());
        return status.get(0);
    }

    private SQLiteDatabase database() {
        return new UserDatabase(context).getDatabase();
    }

    /**
     * Turns a query's rows into space-separated values, one line per row, so whole tables compare
     * as strings; a null value appears as the word null.
     */
    private String text(String sql) {
        try (Cursor cursor = database().rawQuery(sql, null)) {
            StringBuilder rows = new StringBuilder();
            while (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) rows.append(cursor.getString(i)).append(' ');
                rows.append('\n');
            }
            return rows.toString();
        }
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Another device: no database, preferences or files, only the same user.
     */
    private void anotherDeviceOf(User user) throws java.io.IOException {
        // Everything local goes first; then a user row carrying only the unique id and token is
        // saved, so any data must come from the server.
        TestSupport.wipeDevice();
        User same = new User(context);
        same.setIdUnique(user.getIdUnique());
        same.setToken(user.getToken());
        new UserDatabase(context).update(same);
    }

    /**
     * What the instance API's query hands its callback.
     */
    private Object ask(java.util.function.Consumer<Synchronize.Callback> query) throws InterruptedException {
        List<Object> answer = new ArrayList<>();
        query.accept(answer::add);
        await(() -> !answer.isEmpty());
        return answer.get(0);
    }

    private static String lastDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void fullSyncAppliesTheNewerRowsAndStoresItsStart() throws InterruptedException {
        signUp();
        wedding("Anna & Ben");
        new WeddingDatabase(context).fillDefaultData();
        Screen screen = screen();
        // Taken before the run so that the stored start time can be bounded from below.
        String before = Helper.getStringFromDate(new Date());

        List<Integer> status = new ArrayList<>();
        Synchronize.synchronize(screen, (code, data) -> status.add(code), true);
        // a second sync while one runs does not start
        Synchronize.synchronize(screen, (code, data) -> status.add(code), true);
        // The first call reports 0 at once, and the second call adds nothing, which shows it did
        // not start a run.
        assertEquals(1, status.size());
        assertEquals(0, (int) status.get(0));
        await(() -> status.size() == 2);
        // The run's second code, once it ends, is 2.
        assertEquals(2, (int) status.get(1));
        String start = preferences().getString("time_synchronize", null);
        // The stored start lies between the times read before and after the run; the string
        // compare works because the yyyy-MM-dd HH:mm:ss form sorts like the date.
        assertTrue(before.compareTo(start) <= 0 && start.compareTo(Helper.getStringFromDate(new Date())) <= 0);

        // an older local edit loses to the server's row, a newer one stays; the run asks for all rows
        database().execSQL("UPDATE weddings SET name = 'Old', `update` = '2000-01-01 00:00:00'");
        database().execSQL("UPDATE categories SET name = 'Mine', `update` = '2100-01-01 00:00:00' WHERE _id = (SELECT MIN(_id) FROM categories)");
        // Refreshes the cached wedding so the local edit is visible before the sync.
        Settings.refreshWedding(context);
        assertEquals("Old", Settings.getWedding(context).getName());
        preferences().edit().remove("time_synchronize").commit();

        assertEquals(2, synchronize(screen));
        // The older local name lost to the server's copy, while the category stamped far in the
        // future kept its local name.
        assertEquals("Anna & Ben", Settings.getWedding(context).getName());
        assertEquals("Mine \n", text("SELECT name FROM categories WHERE _id = (SELECT MIN(_id) FROM categories)"));
    }

    @Test
    public void aRowSavedInTheSecondASyncStartedGoesUpWithTheNextOne() throws Exception {
        User user = signUp();
        wedding("Anna & Ben");
        assertEquals(2, synchronize(screen()));
        // saved after the run read its rows, in the second it started
        Category category = new Category(context);
        category.setName("Music");
        int id = new CategoryDatabase(context).add(category);
        // Stamping the row with exactly the run's start puts it on the boundary; since stored
        // times have whole seconds, a save in that same second has the same value.
        database().execSQL("UPDATE categories SET `update` = ? WHERE _id = ?", new Object[]{preferences().getString("time_synchronize", null), id});
        assertEquals(2, synchronize(screen()));

        anotherDeviceOf(user);
        assertEquals(2, synchronize(screen()));
        // The row reaches the fresh device only if the second run sent it, so the boundary row was
        // not skipped.
        assertEquals("Music \n", text("SELECT name FROM categories"));
    }

    @Test
    public void syncNowShowsTheOutcome() throws InterruptedException {
        User user = signUp();
        wedding("Anna & Ben");
        Screen screen = screen();

        // Waits for one refresh and the success dialog.
        Synchronize.synchronizeInForeground(screen);
        await(() -> screen.refreshed == 1);
        assertEquals(context.getString(R.string.synchronize_success), lastDialogMessage());

        // a token the server does not know: the run fails
        user.setToken("unknown");
        new UserDatabase(context).update(user);
        Settings.refreshUser(context);
        Synchronize.synchronizeInForeground(screen);
        // Waits on the error text itself, because refreshed does not change on failure, as the
        // next line confirms.
        await(() -> lastDialogMessage().equals(context.getString(R.string.synchronize_error_connection)));
        assertEquals(1, screen.refreshed);
    }

    @Test
    public void aWipedDeviceGetsEveryRowAndPhotoBack() throws Exception {
        User user = signUp();
        Wedding wedding = wedding("Anna & Ben");
        // a dated wedding: the default plan then holds schedule records too
        wedding.setDate("2030-06-15", null);
        new WeddingDatabase(context).update(wedding);
        new WeddingDatabase(context).fillDefaultData();
        byte[] photo = "a wedding photo".getBytes(StandardCharsets.UTF_8);
        // Writes the photo bytes at the wedding's file path; the restore must reproduce them byte
        // for byte.
        Files.write(FileUtils.getFile(context, wedding).toPath(), photo);
        // Each row holds a kind letter, its unique id, its name and its parent's unique id. Equal
        // text after a restore therefore shows that parent links survive by unique id, not by
        // local _id.
        String rows = "SELECT 'w', w.id_unique, w.name, u.id_unique FROM weddings w JOIN users u ON u._id = w.id_user "
                + "UNION ALL SELECT 't', t.id_unique, t.name, c.id_unique FROM tasks t JOIN categories c ON c._id = t.id_category "
                + "UNION ALL SELECT 'g', g.id_unique, g.name, w.id_unique FROM guests g JOIN weddings w ON w._id = g.id_wedding "
                // the records, tables and menus of the events keep their event
                + "UNION ALL SELECT 'r', r.id_unique, r.name, e.id_unique FROM records r JOIN events e ON e._id = r.id_event "
                + "UNION ALL SELECT 's', s.id_unique, s.name, e.id_unique FROM tables s JOIN events e ON e._id = s.id_event "
                + "UNION ALL SELECT 'm', m.id_unique, m.name, e.id_unique FROM menus m JOIN events e ON e._id = m.id_event ORDER BY 1, 2";
        String sent = text(rows);
        // Makes sure the compared text holds menu, record and table rows, so their restore is part
        // of the comparison.
        for (String kind : new String[]{"m", "r", "s"}) assertTrue(sent.contains("\n" + kind + " "));
        assertEquals(2, synchronize(screen()));

        anotherDeviceOf(user);
        // The wipe left no rows.
        assertEquals("", text(rows));

        assertEquals(2, synchronize(screen()));
        // The same text after the restore: every row came back under the same parent.
        assertEquals(sent, text(rows));
        assertArrayEquals(photo, Files.readAllBytes(FileUtils.getFile(context, wedding).toPath()));
    }

    @Test
    public void conversationsGoUpAndComeDownWithTheirImages() throws Exception {
        signUp();
        wedding("Anna & Ben");
        assertEquals(2, synchronize(screen()));
        Conversation conversation = new Conversation(context);
        new ConversationDatabase(context).add(conversation);
        Message message = new Message(context);
        message.setIdConversation(conversation.getId());
        message.setMessage("Hello");
        message.setDate(new Date());
        new MessageDatabase(context).add(message);
        Image image = new Image(context);
        // An image row of type message, tied to the message's local id, with a file written at its
        // path below.
        image.setType("message");
        image.setIdItem(message.getId());
        new ImageDatabase(context).add(image);
        byte[] bytes = "a photo".getBytes(StandardCharsets.UTF_8);
        Files.write(image.getFile().toPath(), bytes);
        Screen screen = screen();

        // Syncs only conversations; it is done once the screen has refreshed and
        // time_conversations is stored.
        Synchronize.conversations(screen);
        await(() -> screen.refreshed == 1);
        assertNotNull(preferences().getString("time_conversations", null));

        // this device loses the chat; the next run brings it back
        database().execSQL("DELETE FROM images");
        database().execSQL("DELETE FROM messages");
        database().execSQL("DELETE FROM conversations");
        assertTrue(image.getFile().delete());
        // Cleared along with the local data, as on a device that never ran this sync.
        preferences().edit().remove("time_conversations").commit();
        Synchronize.conversations(screen);
        await(() -> screen.refreshed == 2);
        assertEquals("Hello \n", text("SELECT m.message FROM messages m JOIN conversations c ON c._id = m.id_conversation"));

        // the image row came back without its file: it is stale and downloaded before the callback
        int idMessage = Integer.parseInt(text("SELECT _id FROM messages").trim());
        Image stale = new ImageDatabase(context).getAll(idMessage, "message").get(0);
        assertFalse(stale.getFile().exists());
        List<byte[]> seen = new ArrayList<>();
        // download must return true for this stale image. Its callback reads the file, which
        // proves the file was written before the callback ran.
        assertTrue(Synchronize.download(screen, stale, (code, data) -> {
            try {
                seen.add(Files.readAllBytes(stale.getFile().toPath()));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
        await(() -> !seen.isEmpty());
        assertArrayEquals(bytes, seen.get(0));
    }

    @Test
    public void refusedPurchaseVerificationChangesNothing() throws InterruptedException {
        signUp();
        Wedding wedding = wedding("Anna & Ben");
        // a purchase bought today, never verified: due for verification
        ContentValues values = new ContentValues();
        values.put("id_unique", "purchase-1");
        values.put("id_user", wedding.getIdUser());
        values.put("id_wedding", wedding.getId());
        values.put("id_product", "premium_forever");
        values.put("vendor", "google-play");
        values.put("type", "inapp");
        values.put("token", "play-token");
        values.put("date_purchase", Helper.getStringFromDate(new Date()));
        values.put("`update`", Helper.getStringFromDate(new Date()));
        database().insert("purchases", null, values);
        // Keeps the whole row as text, so a change to any column by the verification would show.
        String row = text("SELECT * FROM purchases");
        Settings.refreshWedding(context);
        // The unverified purchase already counts as premium locally.
        assertTrue(Settings.getWedding(context).isPremium());
        Screen screen = screen();

        Synchronize.purchases(screen);
        await(() -> screen.refreshed == 1);
        assertEquals(row, text("SELECT * FROM purchases"));
        assertTrue(Settings.getWedding(context).isPremium());
    }

    @Test
    public void aCurrentWeddingGoneAfterASyncLeadsToTheNearestOne() throws Exception {
        User user = signUp();
        Wedding wedding = wedding("Anna & Ben");
        // The second wedding, added through TestSupport, is where the app must go once the current
        // one is gone.
        int other = TestSupport.insertWedding(context, user.getId(), "Second", true);
        Screen screen = screen();
        assertEquals(2, synchronize(screen));

        // another device of the user deletes the current wedding
        SynchronizeJson json = new SynchronizeJson(context);
        JSONObject request = json.getQuery("synchronize", null);
        JSONObject row = new JSONObject().put("id_unique", wedding.getIdUnique()).put("id_user", user.getIdUnique())
                .put("name", "Anna & Ben").put("active", 0).put("update", Helper.getStringFromDate(new Date(System.currentTimeMillis() + 60000)));
        request.put("weddings", new JSONArray().put(row));
        json.setQuery(SynchronizeRequest.send(request));
        // The server's answer to this direct request carries result 2.
        assertEquals(2, json.getResult());

        List<Integer> status = new ArrayList<>();
        Synchronize.synchronize(screen, (code, data) -> status.add(code), true);
        // The run stops at an alert, and no activity has started yet.
        await(() -> screen.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment") != null);
        Fragment alert = screen.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment");
        assertEquals(R.string.synchronize_error_wedding_owner, alert.requireArguments().getInt("message"));
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Ten seconds of looper time let the delayed step run: HomeActivity starts and the
        // remaining wedding becomes current.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(other, (int) Wedding.getCurrentId(context));
        // On this path the callback receives no code at all.
        assertTrue(status.isEmpty());
    }

    @Test
    public void queriesAnswerWithTheUserOrTheServerCode() throws Exception {
        User owner = signUp();
        Wedding wedding = new Wedding(context);
        wedding.setName("Anna & Ben");
        wedding.setCode("ABC123");
        new WeddingDatabase(context).add(wedding);
        Screen screen = screen();
        assertEquals(2, synchronize(screen));
        Synchronize synchronize = new Synchronize(screen);

        // The server knows the owner and, for this wedding, answers WEDDING_OWNER.
        assertEquals(Synchronize.USER_WAS_FOUND, ask(callback -> synchronize.checkUser(owner, callback)));
        assertEquals(Synchronize.WEDDING_OWNER, ask(callback -> synchronize.checkWedding(wedding, callback)));

        // another user on another device
        TestSupport.wipeDevice();
        screen = screen();
        Synchronize other = new Synchronize(screen);
        User ben = new User(context);
        ben.setEmail("ben@example.com");
        ben.setPassword("secret");
        // Before signing up, the new user is unknown to the server.
        assertEquals(Synchronize.USER_NOT_FOUND, ask(callback -> other.checkUser(ben, callback)));
        // The sign-up answer is the server's user, and its token and unique id are saved locally
        // so that later queries go out as that user.
        User signedUp = (User) ask(callback -> other.signUp(ben, callback));
        ben.setToken(signedUp.getToken());
        ben.setIdUnique(signedUp.getIdUnique());
        new UserDatabase(context).update(ben);
        Wedding code = new Wedding(context);
        code.setCode("ABC123");
        // A wedding holding only the code is enough for the server to find it.
        assertEquals(Synchronize.WEDDING_WAS_FOUND, ask(callback -> other.checkWedding(code, callback)));
        // the wedding and its owner came with the answer
        assertEquals("Anna & Ben", new WeddingDatabase(context).getOneByCode("ABC123").getName());
        // Locally, the wedding's user row carries the owner's unique id, not the one of the user
        // who asked.
        assertEquals(owner.getIdUnique() + " \n", text("SELECT u.id_unique FROM weddings w JOIN users u ON u._id = w.id_user"));
    }

    @Test
    public void aCollaboratorRemovedByTheOwnerIsSentOnAtTheNextSync() throws Exception {
        User owner = signUp();
        Wedding wedding = new Wedding(context);
        wedding.setName("Anna & Ben");
        wedding.setCode("ABC123");
        new WeddingDatabase(context).add(wedding);
        assertEquals(2, synchronize(screen()));

        // Ben joins on his device and syncs the wedding in
        TestSupport.wipeDevice();
        User ben = TestSupport.signIn(context, SynchronizeJson.TYPE_SIGNUP, null, "ben@example.com", "secret");
        Screen screen = screen();
        List<Integer> joined = new ArrayList<>();
        Synchronize.join(screen, wedding, (code, data) -> joined.add(code));
        await(() -> !joined.isEmpty());
        // join reports 4 to its callback here; a full sync then brings the wedding's rows down.
        assertEquals(4, (int) joined.get(0));
        assertEquals(2, synchronize(screen));
        // Makes the joined wedding current by its local id so that the user's collaborator link
        // can be read.
        Wedding.setCurrentId(context, new WeddingDatabase(context).getOneByCode("ABC123").getId());
        assertNotNull(Settings.getUser(context).getCollaborator());

        // the owner's device removes him
        SynchronizeJson json = new SynchronizeJson(context);
        // Sent as the owner this time, with the collaborator row marked inactive and dated a
        // minute ahead.
        JSONObject request = json.getQuery("synchronize", owner);
        JSONObject row = new JSONObject()
                .put("id_unique", text("SELECT id_unique FROM collaborators").trim()).put("id_user", owner.getIdUnique())
                .put("id_wedding", wedding.getIdUnique()).put("id_collaborator", ben.getIdUnique()).put("active", 0)
                .put("update", Helper.getStringFromDate(new Date(System.currentTimeMillis() + 60000)));
        request.put("collaborators", new JSONArray().put(row));
        json.setQuery(SynchronizeRequest.send(request));
        assertEquals(2, json.getResult());

        Synchronize.synchronize(screen, (code, data) -> joined.add(code), true);
        await(() -> screen.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment") != null);
        Fragment alert = screen.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment");
        assertEquals(R.string.synchronize_error_wedding_collaborator, alert.requireArguments().getInt("message"));
        // Ten seconds of looper time let the step after the alert run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ben owns no wedding: the start screen
        assertEquals(StartActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // No wedding is left current.
        assertNull(Wedding.getCurrentId(context));
    }

    /**
     * The progress fragment is looked up under its class's simple name.
     */
    private static final String PROGRESS = ProgressUtils.ProgressDialogFragment.class.getSimpleName();

    @Test
    public void progressShownAgainWithinTheHideDelayIsGoneAfterTheLastHide() {
        Screen screen = screen();
        ProgressUtils progress = ProgressUtils.newInstance(screen);
        progress.show();
        progress.hide();
        // A show that comes straight after a hide is still within the hide delay, so the first
        // hide's removal must not take the second show with it.
        progress.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        progress.hide();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second after the final hide, the fragment is gone.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag(PROGRESS));
    }

    @Test
    public void progressIsHiddenOnItsScreenAfterAnotherOneOpened() {
        Screen first = screen();
        ProgressUtils progress = ProgressUtils.newInstance(first);
        progress.show();
        shadowOf(Looper.getMainLooper()).idle();
        // Another screen opens before hide is called, yet the fragment must still leave the first
        // screen's manager.
        screen();
        progress.hide();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(first.getSupportFragmentManager().findFragmentByTag(PROGRESS));
    }
}
