/*
 * Covers the wedding chat screen, message notifications raised by incoming sync data, and the
 * zoomable image viewer, under Robolectric with a sync server rule. setUp creates two users and a
 * current wedding owned by the one created last. Local tests insert messages directly, open the
 * chat, force the list to lay out and read rows. Long presses open the item action mode, whose
 * menu the tests drive. Server tests move between devices with wipeDevice, sign in and sync. They
 * wait on the conversations sync time in the default preferences to learn that a chat action went
 * up. reply builds a sync reply by hand and feeds it to SynchronizeJson, so notifications can be
 * tested without a server.
 */
package app.milarix.android.messages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;


import app.milarix.android.R;
import app.milarix.android.TestSupport;
import app.milarix.android.base.BaseActionMode;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.TouchImageView;
import app.milarix.android.helpers.synchronize.Synchronize;
import app.milarix.android.helpers.synchronize.SynchronizeJson;
import app.milarix.android.helpers.synchronize.SynchronizeTest;
import app.milarix.android.image.Image;
import app.milarix.android.image.ImageActivity;
import app.milarix.android.image.ImageDatabase;
import app.milarix.android.messages.message.Message;
import app.milarix.android.messages.message.MessageDatabase;
import app.milarix.android.settings.Settings;
import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import example.sync.SyncServerRule;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The wedding chat, its notifications and the image viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Rule
    public SyncServerRule server = new SyncServerRule();

    private Context context;
    private User anna;
    private User ben;

    @Before
    public void setUp() {
        // Both users exist locally; the wedding belongs to the one created last, and the other one
        // writes the incoming messages.
        context = TestSupport.reset();
        ben = TestSupport.currentUser(context, "Ben");
        anna = TestSupport.currentUser(context, "Anna");
        TestSupport.makeCurrent(context, TestSupport.insertWedding(context, anna.getId(), "Ours", true));
    }

    /**
     * Saves a message by author with its creation date and update time; update may be null, as for
     * the image test's message. The saved object is returned so tests can read its row id and
     * unique id.
     */
    private Message message(User author, String text, Date date, Date update) {
        Message message = new Message(context);
        message.setIdUser(author.getId());
        message.setMessage(text);
        message.setDate(date);
        message.setUpdate(update);
        new MessageDatabase(context).add(message);
        return message;
    }

    private MessagesActivity open() {
        MessagesActivity activity = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * A RecyclerView creates no view holders until it is measured and laid out, so the list first
     * gets a fixed 1000 by 2000 layout. findViewHolderForAdapterPosition returns null for a
     * position that is not laid out.
     */
    private static View row(MessagesActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.messages_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns the drawable resource of the status icon, taken from Robolectric's record of the
     * drawable's source, or 0 when the icon is hidden.
     */
    private static int status(View row) {
        ImageView status = row.findViewById(R.id.message_card_status);
        return status.getVisibility() == View.VISIBLE ? shadowOf(status.getDrawable()).getCreatedFromResId() : 0;
    }

    /**
     * The card item's background is read as a ColorDrawable; the cast fails for any other
     * background.
     */
    private static int background(View row) {
        return ((ColorDrawable) row.findViewById(R.id.message_card_item).getBackground()).getColor();
    }

    @Test
    public void chatShowsTheWeddingsMessagesAndMarksThemRead() {
        // Dates derive from Helper's current time, and the last conversations sync is set one
        // minute before it.
        long now = Helper.getCurrentDate().getTime();
        // DateUtils.isToday reads Robolectric's clock
        SystemClock.setCurrentTimeMillis(now);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("time_conversations", Helper.getStringFromDate(new Date(now - 60000))).commit();
        Date yesterday = new Date(now - 86400000L);
        // The other user's day-old message is the only new one; the current user's own message is
        // not counted.
        message(ben, "See you tomorrow", yesterday, yesterday);
        // sent after the last sync and not synced since: pending
        message(anna, "Good night", new Date(now), new Date(now));
        assertEquals(1, new MessageDatabase(context).getCountNewMessages());

        MessagesActivity activity = open();
        View first = row(activity, 0);
        View second = row(activity, 1);

        assertEquals("Ben", text(first, R.id.message_card_name));
        assertEquals("See you tomorrow", text(first, R.id.message_card_message));
        assertEquals(activity.getString(R.string.format_date_time, Helper.getDateAsLocale(context, yesterday),
                Helper.getTimeAsLocale(context, yesterday)), text(first, R.id.message_card_date));
        // Incoming message: no status icon and a white card. Own message: today's date shows as
        // time only, on the grouped background, with the pending icon.
        assertEquals(0, status(first));
        assertEquals(context.getColor(R.color.backgroundWhite), background(first));
        assertEquals("Anna", text(second, R.id.message_card_name));
        assertEquals(Helper.getTimeAsLocale(context, new Date(now)), text(second, R.id.message_card_date));
        assertEquals(context.getColor(R.color.windowBackgroundColorGroup), background(second));
        assertEquals(R.drawable.ic_list_pending, status(second));
        // After 15 seconds of looper time still unsynced, the pending icon turns to overdue.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertEquals(R.drawable.ic_list_overdue, status(second));

        // Opening the chat marked the incoming message read.
        assertEquals(0, new MessageDatabase(context).getCountNewMessages());
    }

    /**
     * A long press on a row starts the item action mode, whose menu is read from the static
     * BaseActionMode.itemMode field holding the current mode.
     */
    private static MenuBuilder select(MessagesActivity activity, int position) {
        row(activity, position).performLongClick();
        return (MenuBuilder) BaseActionMode.itemMode.getMenu();
    }

    /**
     * Flags in order: copy, edit, resend, delete.
     */
    private static boolean[] shown(MenuBuilder menu) {
        return new boolean[]{menu.findItem(R.id.action_message_copy).isVisible(), menu.findItem(R.id.action_edit).isVisible(),
                menu.findItem(R.id.action_messages_send).isVisible(), menu.findItem(R.id.action_delete).isVisible()};
    }

    @Test
    public void ownMessagesAreEditedResentAndDeletedAndAnyIsCopied() {
        long now = Helper.getCurrentDate().getTime();
        // The last sync was two hours ago. The two-day-old messages predate it and count as
        // synced, while the one from an hour ago is newer and so pending.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("time_conversations", Helper.getStringFromDate(new Date(now - 7200000L))).commit();
        Date old = new Date(now - 2 * 86400000L);
        Date hour = new Date(now - 3600000L);
        message(ben, "Hi both", old, old);
        Message synced = message(anna, "Synced long ago", old, old);
        Message pending = message(anna, "Helo", hour, hour);
        MessagesActivity activity = open();

        // someone else's message: copy only
        assertArrayEquals(new boolean[]{true, false, false, false}, shown(select(activity, 0)));
        MenuBuilder menu = select(activity, 1);
        // own, older than a day: no edit; synced: no resend
        assertArrayEquals(new boolean[]{true, false, false, true}, shown(menu));
        // Copying puts the text on the clipboard and ends the action mode, leaving itemMode null.
        menu.performItemAction(menu.findItem(R.id.action_message_copy), 0);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Synced long ago", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertNull(BaseActionMode.itemMode);

        // own, pending and recent: resend instead of copy, edit
        menu = select(activity, 2);
        assertArrayEquals(new boolean[]{false, true, true, true}, shown(menu));
        // Resending moves the update time past its original hour-old value.
        menu.performItemAction(menu.findItem(R.id.action_messages_send), 0);
        Message resent = new MessageDatabase(context).getOne(pending.getIdUnique());
        assertTrue(resent.getUpdate().after(hour));

        // Edit loads the text into the input, and send then updates the same row, so the total
        // stays at three messages.
        menu = select(activity, 2);
        menu.performItemAction(menu.findItem(R.id.action_edit), 0);
        EditText edit = activity.findViewById(R.id.messages_edit);
        assertEquals("Helo", edit.getText().toString());
        edit.setText("Hello");
        activity.findViewById(R.id.messages_send).performClick();
        assertEquals("Hello", new MessageDatabase(context).getOne(pending.getIdUnique()).getMessage());
        assertEquals(3, new MessageDatabase(context).getAll().size());

        // Delete marks the row inactive instead of removing it, and the list drops it, so position
        // 1 now shows the edited message.
        menu = select(activity, 1);
        menu.performItemAction(menu.findItem(R.id.action_delete), 0);
        assertFalse(new MessageDatabase(context).getOne(synced.getIdUnique()).getActive());
        assertEquals("Hello", text(row(activity, 1), R.id.message_card_message));

        // a new message joins the current user's conversation
        edit.setText("See you");
        activity.findViewById(R.id.messages_send).performClick();
        Message sent = new MessageDatabase(context).getAll().get(2);
        assertEquals("See you", sent.getMessage());
        assertEquals(activity.getConversation().getId(), sent.getIdConversation());
        assertEquals("See you", text(row(activity, 2), R.id.message_card_message));
    }

    /**
     * Same polling as in the menu tests: up to about 30 seconds, idling the main looper between 10
     * ms sleeps.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Signs up or logs in on the server and saves that user as the current one.
     */
    private User signIn(String type, String name) {
        return TestSupport.signIn(context, type, name, name.toLowerCase() + "@example.com", "secret");
    }

    /**
     * Runs a full sync from a plain test screen and waits for its callback, which must first
     * report the code 2.
     */
    private void synchronize() throws InterruptedException {
        List<Integer> status = new ArrayList<>();
        Synchronize.synchronize(Robolectric.buildActivity(SynchronizeTest.Screen.class).setup().get(), (code, data) -> status.add(code), false);
        await(() -> !status.isEmpty());
        assertEquals(2, (int) status.get(0));
    }

    /**
     * Opens the chat and waits for the conversations sync it starts.
     */
    private MessagesActivity chat() throws InterruptedException {
        MessagesActivity activity = open();
        await(() -> activity.getSynchronize() != null);
        return activity;
    }

    /**
     * Runs a chat action, then waits for the conversations sync that takes it up.
     */
    private void synced(Runnable action) throws InterruptedException {
        // A conversations sync must already have stored a time, since last is compared without a
        // null check. The sleep is there because a new run within the same second could store an
        // equal time, and then the wait would never end.
        String last = preferences().getString("time_conversations", null);
        // a run in a later second
        Thread.sleep(1000);
        action.run();
        await(() -> !last.equals(preferences().getString("time_conversations", null)));
    }

    /**
     * Typing and sending run inside synced, so each message is uploaded before the next step.
     */
    private void say(MessagesActivity activity, String text) throws InterruptedException {
        synced(() -> {
            ((EditText) activity.findViewById(R.id.messages_edit)).setText(text);
            activity.findViewById(R.id.messages_send).performClick();
        });
    }

    private static void act(MessagesActivity activity, int position, int action) {
        MenuBuilder menu = select(activity, position);
        menu.performItemAction(menu.findItem(action), 0);
    }

    /**
     * Finds the wedding with the test code that a sync brought to this device and makes it
     * current.
     */
    private void currentWedding() {
        Wedding.setCurrentId(context, new WeddingDatabase(context).getOneByCode("ABC123").getId());
    }

    @Test
    public void twoCollaboratorsExchangeMessagesThroughTheServer() throws Exception {
        // Each wipeDevice call begins the next device in the scenario, so later checks rely on
        // data that went through the server.
        TestSupport.wipeDevice();
        signIn(SynchronizeJson.TYPE_SIGNUP, "Anna");
        Wedding wedding = new Wedding(context);
        wedding.setName("Anna & Ben");
        // The fixed code lets the second user join and lets currentWedding find the wedding on
        // every device.
        wedding.setCode("ABC123");
        new WeddingDatabase(context).add(wedding);
        synchronize();

        // Ben joins on his device; his profile, saved after the join, goes up with the next sync
        TestSupport.wipeDevice();
        User ben = signIn(SynchronizeJson.TYPE_SIGNUP, "Ben");
        List<Integer> joined = new ArrayList<>();
        // join reports through its callback, and the wait ends at the first code, whatever its
        // value.
        Synchronize.join(Robolectric.buildActivity(SynchronizeTest.Screen.class).setup().get(), wedding, (code, data) -> joined.add(code));
        await(() -> !joined.isEmpty());
        synchronize();
        currentWedding();
        new UserDatabase(context).update(ben);
        synchronize();
        say(chat(), "Hi Anna, Ben here");

        TestSupport.wipeDevice();
        signIn(SynchronizeJson.TYPE_LOGIN, "Anna");
        synchronize();
        currentWedding();
        // On the first user's new device the other user's message arrives unread, and opening the
        // chat reads it.
        assertEquals(1, new MessageDatabase(context).getCountNewMessages());
        MessagesActivity chat = chat();
        assertEquals("Ben", text(row(chat, 0), R.id.message_card_name));
        assertEquals("Hi Anna, Ben here", text(row(chat, 0), R.id.message_card_message));
        assertEquals(0, new MessageDatabase(context).getCountNewMessages());
        say(chat, "Hello Ben");
        // an edit and a delete go up too
        act(chat, 1, R.id.action_edit);
        say(chat, "Hello Ben!");
        say(chat, "Oops");
        // Effectively final copy for the lambda, which cannot capture the reassigned chat
        // variable.
        MessagesActivity screen = chat;
        synced(() -> act(screen, 2, R.id.action_delete));

        TestSupport.wipeDevice();
        signIn(SynchronizeJson.TYPE_LOGIN, "Ben");
        synchronize();
        currentWedding();
        // his own message was read on his device before: only Anna's answer is new
        assertEquals(1, new MessageDatabase(context).getCountNewMessages());
        chat = chat();
        assertEquals("Anna", text(row(chat, 1), R.id.message_card_name));
        assertEquals("Hello Ben!", text(row(chat, 1), R.id.message_card_message));
        // The deleted message is gone, leaving only the other user's message and the edited reply.
        assertEquals(2, ((RecyclerView) chat.findViewById(R.id.messages_list)).getAdapter().getItemCount());
    }

    @Test
    public void staleAttachedImageIsDownloadedAndOpensInTheViewer() throws Exception {
        TestSupport.wipeDevice();
        signIn(SynchronizeJson.TYPE_SIGNUP, "Anna");
        new WeddingDatabase(context).add(new Wedding(context));
        synchronize();
        // The message has no update time, and the image is tied to it by the message's row id.
        Message message = message(Settings.getUser(context), "Our venue", new Date(), null);
        Image image = image();
        image.setIdItem(message.getId());
        new ImageDatabase(context).update(image);
        // The file's bytes are kept to compare with the downloaded copy.
        byte[] bytes = Files.readAllBytes(image.getFile().toPath());
        // the chat's sync takes the image up; this device then loses the file
        chat().finish();
        assertTrue(image.getFile().delete());

        MessagesActivity chat = open();
        // Opening the chat again fetches the missing file; the wait ends once the file has its
        // original length.
        await(() -> image.getFile().length() == bytes.length);
        ShadowLooper.idleMainLooper();
        FlexboxLayout images = row(chat, 0).findViewById(R.id.message_card_images);
        assertEquals(1, images.getChildCount());
        View card = images.getChildAt(0);
        // the download's callback, posted to the screen after the file is written, hides the progress
        await(() -> card.findViewById(R.id.image_card_progress).getVisibility() == View.GONE);
        assertArrayEquals(bytes, Files.readAllBytes(image.getFile().toPath()));
        assertNotNull(((ImageView) card.findViewById(R.id.image_card_image)).getDrawable());

        // Tapping the thumbnail opens the viewer with the image's id as extra_id.
        card.findViewById(R.id.image_card_image).performClick();
        Intent viewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(image.getId(), viewer.getIntExtra("extra_id", 0));
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * A sync reply as the server sends it: Ben's user row and one message of his per text, in the
     * current wedding and his own conversation.
     */
    private JSONObject reply(String author, String... texts) throws Exception {
        String now = Helper.getStringFromDate(Helper.getCurrentDate());
        // The response block reports result 2 and a device time difference of 0.
        JSONObject reply = new JSONObject().put("response", new JSONObject().put("result", 2)
                .put("device", new JSONObject().put("time", new JSONObject().put("difference", 0))));
        reply.put("users", new JSONArray().put(new JSONObject().put("id_unique", "ben").put("name", "Ben")
                .put("update", now).put("active", 1)));
        reply.put("conversations", new JSONArray().put(new JSONObject().put("id_unique", "ben-chat")
                .put("id_user", "ben").put("id_wedding", "Ours-unique").put("update", now).put("active", 1)));
        JSONArray messages = new JSONArray();
        // Each text also serves as the message's id_unique, which is how tests look messages up by
        // their text.
        for (String text : texts) {
            messages.put(new JSONObject().put("id_unique", text).put("id_user", author).put("id_wedding", "Ours-unique")
                    .put("id_conversation", "ben-chat").put("message", text).put("date", now).put("update", now).put("active", 1));
        }
        return reply.put("messages", messages);
    }

    @Test
    public void messageFromAnotherUserInASyncRaisesTheUnreadCountAndANotification() throws Exception {
        // The reply is applied directly, with no server round trip.
        new SynchronizeJson(context).setSynchronize(reply("ben", "Hello Anna"));

        assertEquals(1, new MessageDatabase(context).getCountNewMessages());
        int id = new MessageDatabase(context).getOne("Hello Anna").getId();
        // The notification is posted under the message's row id.
        Notification notification = shadowOf(notifications()).getNotification(id);
        assertNotNull(notification);
        assertEquals("Ben", shadowOf(notification).getContentTitle().toString());
        assertEquals("Hello Anna", shadowOf(notification).getContentText().toString());
        assertEquals("10", notification.getChannelId());

        // Her own message from another device and, with notifications off, Ben's next one
        // raise none
        String own = anna.getIdUnique();
        new SynchronizeJson(context).setSynchronize(reply(own, "From my tablet"));
        anna.setNotificationMessages(false);
        new UserDatabase(context).update(anna);
        new SynchronizeJson(context).setSynchronize(reply("ben", "Are you there?"));
        // Only the first notification exists, yet both of the other user's messages count as new;
        // the message from the own account is not counted.
        assertEquals(1, shadowOf(notifications()).size());
        assertEquals(2, new MessageDatabase(context).getCountNewMessages());
    }

    /**
     * Saves an image row of type message and writes a short file at its path. The parent folders
     * are created first so the write does not fail on a missing directory.
     */
    private Image image() throws IOException {
        Image image = new Image(context);
        image.setType("message");
        new ImageDatabase(context).add(image);
        image.getFile().getParentFile().mkdirs();
        Files.write(image.getFile().toPath(), "a photo".getBytes(StandardCharsets.UTF_8));
        return image;
    }

    @Test
    public void imageViewerShowsTheImageOfItsIdAndClosesForAnUnknownOne() throws Exception {
        Image image = image();
        Intent intent = new Intent(context, ImageActivity.class).putExtra("extra_id", image.getId());
        ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        TouchImageView view = activity.findViewById(R.id.image_image);
        assertFalse(activity.isFinishing());
        assertNotNull(view.getDrawable());

        // Only one image exists, so the next id matches none and the viewer finishes during
        // create.
        intent.putExtra("extra_id", image.getId() + 1);
        assertTrue(Robolectric.buildActivity(ImageActivity.class, intent).create().get().isFinishing());
    }

    @Test
    public void eachMessageNotificationOpensItsOwnMessage() throws Exception {
        new SynchronizeJson(context).setSynchronize(reply("ben", "Hello Anna", "Are you there?"));

        for (String text : new String[] {"Hello Anna", "Are you there?"}) {
            int id = new MessageDatabase(context).getOne(text).getId();
            // Each notification's content intent carries its own message id, so tapping either
            // opens that message.
            Intent tapped = shadowOf(shadowOf(notifications()).getNotification(id).contentIntent).getSavedIntent();
            assertEquals(id, tapped.getIntExtra("extra_id", 0));
        }
    }

    /**
     * Dispatches one MotionEvent with one pointer per x value, all at the same y, with pointer ids
     * counting up from 0, a down time of 0 and the current uptime.
     */
    private static void touch(View view, int action, float y, float... xs) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            points[i] = new MotionEvent.PointerCoords();
            points[i].x = xs[i];
            points[i].y = y;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, xs.length, ids, points, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void imageViewerZoomsByPinchAndBackToTheFittedImage() throws Exception {
        Intent intent = new Intent(context, ImageActivity.class).putExtra("extra_id", image().getId());
        TouchImageView view = Robolectric.buildActivity(ImageActivity.class, intent).setup().get().findViewById(R.id.image_image);
        float[] fitted = new float[9], zoomed = new float[9];
        view.getImageMatrix().getValues(fitted);
        // Two fingers spread apart above the centre, then close in lower down
        View screen = (View) view.getParent();
        touch(screen, MotionEvent.ACTION_DOWN, 100, 60);
        // The second finger goes down at x 240 while the first stays at 60; its pointer index 1 is
        // shifted into the action bits.
        touch(screen, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 60, 240);
        // The fingers spread from 180 to 260 and then 320 px apart, so the matrix's x scale must
        // rise above the fitted one.
        touch(screen, MotionEvent.ACTION_MOVE, 100, 20, 280);
        touch(screen, MotionEvent.ACTION_MOVE, 100, 0, 320);
        view.getImageMatrix().getValues(zoomed);
        assertTrue(zoomed[0] > fitted[0]);
        // Pinching back to 180 and then 100 px apart, lower down, must return the matrix to the
        // fitted one within 0.5. The fingers end closer than they started, so zooming out stops at
        // the fitted image.
        touch(screen, MotionEvent.ACTION_MOVE, 300, 60, 240);
        touch(screen, MotionEvent.ACTION_MOVE, 300, 100, 200);
        view.getImageMatrix().getValues(zoomed);
        assertArrayEquals(fitted, zoomed, 0.5f);
    }
}
