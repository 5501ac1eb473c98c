/*
 * Saves rows in the chat, image, countdown, token, notification, user and collaborator tables,
 * either through their database classes or through setSynchronize as server rows are written. It
 * then reads them back, plain and through getSynchronize. getSynchronize swaps local ids for the
 * parents' id_unique and keeps only rows of the weddings or users passed in. setUp gives every
 * test a current user and a current wedding whose id_unique is predictable. Later tests cover
 * which users sync with a wedding, the conversations-only sync that compares rows with the
 * time_conversations preference, and the unread message count.
 */
package app.milarix.android.base.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.preference.PreferenceManager;

import app.milarix.android.TestSupport;
import app.milarix.android.base.BaseClass;
import app.milarix.android.collaborators.collaborator.Collaborator;
import app.milarix.android.collaborators.collaborator.CollaboratorDatabase;
import app.milarix.android.helpers.Helper;
import app.milarix.android.home.countdown.Countdown;
import app.milarix.android.home.countdown.CountdownDatabase;
import app.milarix.android.image.Image;
import app.milarix.android.image.ImageDatabase;
import app.milarix.android.messages.conversation.Conversation;
import app.milarix.android.messages.conversation.ConversationDatabase;
import app.milarix.android.messages.message.Message;
import app.milarix.android.messages.message.MessageDatabase;
import app.milarix.android.users.notification.NotificationDatabase;
import app.milarix.android.users.token.TokenDatabase;
import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The chat, image, countdown, token, notification, user and collaborator tables: rows written by their classes come
 * back, and the sync reads them with the parents' id_unique in place of local ids.
 */
@RunWith(RobolectricTestRunner.class)
public class TableRowsTest {

    /**
     * One minute in milliseconds; times below are offsets from the current time.
     */
    private static final long MINUTE = 60000L;

    private Context context;
    private User user;
    private int idWedding;

    @Before
    public void setUp() {
        context = TestSupport.reset();
        user = TestSupport.currentUser(context, "Anna");
        idWedding = TestSupport.insertWedding(context, user.getId(), "Ours", true);
        TestSupport.makeCurrent(context, idWedding);
    }

    private Conversation conversation(Date dateRead) {
        Conversation conversation = new Conversation(context);
        conversation.setDateRead(dateRead);
        new ConversationDatabase(context).add(conversation);
        return conversation;
    }

    /**
     * A null update leaves the message without an update time of its own.
     */
    private Message message(Conversation conversation, User author, Date date, Date update, boolean active) {
        Message message = new Message(context);
        message.setIdUser(author.getId());
        message.setIdConversation(conversation.getId());
        message.setMessage("Hello");
        message.setDate(date);
        message.setUpdate(update);
        message.setActive(active);
        new MessageDatabase(context).add(message);
        return message;
    }

    /**
     * Fails unless exactly one row came back, then returns that row.
     */
    private static JSONObject only(JSONArray rows) throws Exception {
        assertEquals(1, rows.length());
        return rows.getJSONObject(0);
    }

    private ContentValues row(String idUnique, int idUser) {
        ContentValues values = new ContentValues();
        values.put("id_unique", idUnique);
        values.put("id_user", idUser);
        // The key is backquoted because update is an SQL keyword and ContentValues keys become
        // column names in the statement. A fixed value makes the synced string predictable.
        values.put("`update`", "2026-01-01 10:00:00");
        values.put("active", 1);
        return values;
    }

    @Test
    public void rowsComeBackAndSyncWithTheirParentsIdUnique() throws Exception {
        Date now = Helper.getCurrentDate();
        Conversation conversation = conversation(null);
        Message message = message(conversation, user, now, null, true);
        Image image = new Image(context);
        // type and id_item together point the image at its owner, here the message by its local
        // id.
        image.setType("message");
        image.setIdItem(message.getId());
        ImageDatabase dbImage = new ImageDatabase(context);
        dbImage.add(image);
        Countdown countdown = new Countdown(context);
        countdown.setPhrase("Soon");
        CountdownDatabase dbCountdown = new CountdownDatabase(context);
        dbCountdown.update(countdown);
        TokenDatabase dbToken = new TokenDatabase(context);
        ContentValues token = row("token-1", user.getId());
        token.put("token", "abc");
        // The token row is saved the way a server row is, through setSynchronize with the table
        // name.
        dbToken.setSynchronize("tokens", token);
        NotificationDatabase dbNotification = new NotificationDatabase(context);
        ContentValues notification = row("notification-1", user.getId());
        notification.put("type", "message");
        // The local message id is stored here; the sync below must send the message's id_unique
        // instead.
        notification.put("id_item", message.getId());
        dbNotification.setSynchronize("notifications", notification);
        // A row of another wedding stays out of this wedding's sync.
        int other = TestSupport.insertWedding(context, user.getId(), "Theirs", true);
        ContentValues foreign = row("conversation-2", user.getId());
        foreign.put("id_wedding", other);
        // setSynchronize takes the table name, so the token database class writes this
        // conversations row.
        dbToken.setSynchronize("conversations", foreign);

        List<Image> images = dbImage.getAll(message.getId(), "message");
        assertEquals(1, images.size());
        // The image's file is derived from its id_unique: the files directory, then
        // image/<id_unique>.jpg.
        assertEquals(new File(context.getFilesDir(), "image/" + image.getIdUnique() + ".jpg"), images.get(0).getFile());
        assertEquals("Soon", dbCountdown.getOne().getPhrase());

        Set<Integer> weddings = Collections.singleton(idWedding);
        // Only the conversation of idWedding comes back; the one in the other wedding is left out
        // by the weddings set.
        JSONObject row = only(new ConversationDatabase(context).getSynchronize(weddings));
        assertEquals(user.getIdUnique(), row.getString("id_user"));
        // The wedding's local id is sent as its id_unique, Ours-unique, made by insertWedding from
        // the name.
        assertEquals("Ours-unique", row.getString("id_wedding"));
        row = only(new MessageDatabase(context).getSynchronize(weddings));
        assertEquals(conversation.getIdUnique(), row.getString("id_conversation"));
        assertEquals("Hello", row.getString("message"));
        // Dates are sent in Helper's string format, and active as the string 1.
        assertEquals(Helper.getStringFromDate(now), row.getString("date"));
        assertEquals("1", row.getString("active"));
        row = only(dbImage.getSynchronize(weddings));
        assertEquals(message.getIdUnique(), row.getString("id_item"));
        assertEquals("message", row.getString("type"));
        assertEquals("Ours-unique", only(dbCountdown.getSynchronize(weddings)).getString("id_wedding"));
        // Tokens and notifications sync without a weddings set.
        row = only(dbToken.getSynchronize());
        assertEquals(user.getIdUnique(), row.getString("id_user"));
        assertEquals("abc", row.getString("token"));
        row = only(dbNotification.getSynchronize());
        assertEquals(message.getIdUnique(), row.getString("id_item"));
        // The update value set in row is sent unchanged.
        assertEquals("2026-01-01 10:00:00", row.getString("update"));
    }

    @Test
    public void theOwnerAndCollaboratorsOfTheWeddingsSync() throws Exception {
        User owner = user;
        User joined = TestSupport.currentUser(context, "Ben");
        // A third user is saved but joins no wedding, so it must stay out of the set below.
        TestSupport.currentUser(context, "Carl");
        Collaborator collaborator = new Collaborator(context);
        collaborator.setIdUser(owner.getId());
        collaborator.setIdWedding(idWedding);
        collaborator.setIdCollaborator(joined.getId());
        new CollaboratorDatabase(context).add(collaborator);

        Set<Integer> weddings = Collections.singleton(idWedding);
        UserDatabase db = new UserDatabase(context);
        // getAll of the weddings gives the owner and the collaborators, and getIds reduces them to
        // local ids: two users.
        Set<Integer> users = BaseClass.getIds(db.getAll(weddings));
        assertEquals(new HashSet<>(Arrays.asList(owner.getId(), joined.getId())), users);
        assertEquals(2, db.getSynchronize(users).length());
        JSONObject row = only(new CollaboratorDatabase(context).getSynchronize(weddings));
        assertEquals(owner.getIdUnique(), row.getString("id_user"));
        assertEquals(joined.getIdUnique(), row.getString("id_collaborator"));
    }

    @Test
    public void conversationsSendOnlyRowsChangedSinceTheLastConversationsSync() throws Exception {
        long now = Helper.getCurrentDate().getTime();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("time_conversations", Helper.getStringFromDate(new Date(now - 60 * MINUTE))).commit();
        Conversation conversation = conversation(null);
        // Dated and updated two hours ago, before the last sync, so this message is not sent.
        message(conversation, user, new Date(now - 120 * MINUTE), new Date(now - 120 * MINUTE), true);
        // A message dated now with no update time is the one pending row, and its image and the
        // new conversation go with it.
        Message pending = message(conversation, user, new Date(now), null, true);
        Image image = new Image(context);
        image.setType("message");
        image.setIdItem(pending.getId());
        new ImageDatabase(context).add(image);

        assertEquals(pending.getIdUnique(), only(new MessageDatabase(context).getConversations()).getString("id_unique"));
        assertEquals(conversation.getIdUnique(), only(new ConversationDatabase(context).getConversations()).getString("id_unique"));
        assertEquals(image.getIdUnique(), only(new ImageDatabase(context).getConversations()).getString("id_unique"));

        // A delete from the chat is restamped, so the next conversations sync sends it.
        Message old = message(conversation, user, new Date(now - 120 * MINUTE), new Date(now - 120 * MINUTE), true);
        new MessageDatabase(context).deleteWithoutSync(old);
        // The count goes from 1 to 2: the pending message plus the restamped old one.
        assertEquals(2, new MessageDatabase(context).getConversations().length());
    }

    @Test
    public void unreadCountsOthersActiveMessagesNewerThanTheReadDate() {
        User other = user;
        // The first user becomes the author of incoming messages, and a newly saved user becomes
        // current as the reader.
        user = TestSupport.currentUser(context, "Ben");
        long read = Helper.getCurrentDate().getTime() - 30 * MINUTE;
        Conversation conversation = conversation(new Date(read));
        // Of these four messages only the first counts. It is after the read date, active and by
        // the other user. The second is older, the third is inactive and the fourth is the
        // reader's own.
        message(conversation, other, new Date(read + MINUTE), null, true);
        message(conversation, other, new Date(read - MINUTE), null, true);
        message(conversation, other, new Date(read + 2 * MINUTE), null, false);
        message(conversation, user, new Date(read + 3 * MINUTE), null, true);

        MessageDatabase dbMessage = new MessageDatabase(context);
        assertEquals(1, dbMessage.getCountNewMessages());
        // Moving the read date to the first message's own time drops it, so a message must be
        // strictly newer than the read date; the count becomes 0.
        conversation.setDateRead(new Date(read + MINUTE));
        new ConversationDatabase(context).setDateRead(conversation);
        assertEquals(0, dbMessage.getCountNewMessages());
    }
}
