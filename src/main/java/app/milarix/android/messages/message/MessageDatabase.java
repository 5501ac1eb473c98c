/*
 * Maps Message objects to rows of "messages" and back, and provides the chat's queries: all active
 * messages of the current wedding in date order, a lookup by id_unique, and a count of unread
 * messages measured against the current user's conversation read date. Like ConversationDatabase,
 * it builds the changed-row JSON for the general and the conversations syncs. The chat's resends
 * and deletions go through the plain update and delete, so those rows are restamped and picked up.
 */
package app.milarix.android.messages.message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.milarix.android.base.BaseClass;
import app.milarix.android.base.wedding.BaseWeddingDatabase;
import app.milarix.android.helpers.Helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class MessageDatabase extends BaseWeddingDatabase {

    public static final String TABLE = "messages";
    public static final String COLUMN_ID_CONVERSATION = "id_conversation";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_DATE = "date";

    public MessageDatabase(Context context) {
        super(context);
    }

    @Override
    public String getTable() {
        return TABLE;
    }

    @Override
    protected ContentValues getValues(BaseClass item) {
        Message classItem = (Message) item;
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID_CONVERSATION, classItem.getIdConversation());
        values.put(COLUMN_MESSAGE, classItem.getMessage());
        // getAll and getCountNewMessages pass this column through SQLite's DATETIME, so the stored
        // text has to be a form DATETIME accepts; otherwise it yields NULL in sorting and
        // counting.
        values.put(COLUMN_DATE, classItem.getDateAsString());
        return addDefaultContentValues(values, classItem);
    }

    @Override
    protected Message getItemByCursor(Cursor cursor) {
        // The cursor indexes assume the column order _id, id_unique, id_user, id_wedding,
        // id_conversation, message, date, update, active.
        Message item = new Message(context);
        item.setId(cursor.getInt(0));
        item.setIdUnique(cursor.getString(1));
        item.setIdUser(cursor.getInt(2));
        item.setIdWedding(cursor.getInt(3));
        item.setIdConversation(cursor.getInt(4));
        item.setMessage(cursor.getString(5));
        item.setDate(Helper.getDateFromString(cursor.getString(6)));
        item.setUpdate(Helper.getDateFromString(cursor.getString(7)));
        item.setActive(cursor.getInt(8) > 0);
        return item;
    }

    /**
     * A message resent or deleted from the chat is restamped: the conversations sync that follows
     * sends only rows changed since its last run.
     */
    @Override
    public void updateWithoutSync(BaseClass item) {
        update(item);
    }

    @Override
    public void deleteWithoutSync(BaseClass item) {
        delete(item);
    }

    /**
     * Active messages of the current wedding from other users, newer than the read date of the
     * current user's conversation (all of them while it has none).
     */
    public int getCountNewMessages() {
        // With no current wedding the count is 0 and no query runs.
        if (id_wedding == null) return 0;

        int result = 0;
        SQLiteDatabase db = getDatabase();
        // The read runs in a non-exclusive transaction. The finally block closes the cursor and
        // then ends the transaction, so both happen even if the query throws.
        db.beginTransactionNonExclusive();
        Cursor cursor = null;
        try {
            // The LEFT JOIN keeps every message when the user has no active conversation;
            // date_read is then NULL and all messages from others count. For example, with a read
            // date of 12:00 and messages from others at 11:00 and 12:30, plus the user's own
            // message at 13:00, the count is 1.
            String query = String.format(new Locale("en", "US"),
                    "SELECT COUNT(q._id) " +
                            "FROM %s q " +
                            "LEFT JOIN %s c ON (c." + COLUMN_ID_WEDDING + " = q." + COLUMN_ID_WEDDING + " AND c." + COLUMN_ID_USER + " = ? AND c.active = 1) " +
                            "WHERE q.active = 1 " +
                            "AND q." + COLUMN_ID_WEDDING + " = ? " +
                            "AND q." + COLUMN_ID_USER + " <> ? " +
                            "AND (c.date_read IS NULL OR DATETIME(q." + COLUMN_DATE + ") > DATETIME(c.date_read))",
                    getTable(), "conversations");
            // A null user id becomes "0". The same value is bound twice: once for the conversation
            // owner in the join and once for the excluded author.
            String idUser = String.valueOf(id_user != null ? id_user : 0);
            // The argument order follows the placeholders: join user, then wedding, then excluded
            // author.
            cursor = db.rawQuery(query, new String[]{idUser, String.valueOf(id_wedding), idUser});
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
            db.setTransactionSuccessful();
        } finally {
            if (cursor != null) cursor.close();
            db.endTransaction();
        }
        return result;
    }

    /**
     * The active messages of the current wedding, oldest first.
     */
    public List<Message> getAll() {
        List<Message> items = new ArrayList<>();
        // With no current wedding an empty list is returned and no query runs.
        if (id_wedding == null) return items;

        SQLiteDatabase db = getDatabase();
        db.beginTransactionNonExclusive();
        Cursor cursor = null;
        try {
            String query = "SELECT * FROM " + getTable() + " " +
                    "WHERE " + COLUMN_ID_WEDDING + " = ? " +
                    "AND active = 1 " +
                    "ORDER BY DATETIME(" + COLUMN_DATE + "), _id";
            cursor = db.rawQuery(query, new String[]{String.valueOf(id_wedding)});
            // moveToFirst is false for an empty result, so the loop is skipped and the list stays
            // empty.
            if (cursor.moveToFirst()) {
                do {
                    items.add(getItemByCursor(cursor));
                } while (cursor.moveToNext());
            }
            db.setTransactionSuccessful();
        } finally {
            if (cursor != null) cursor.close();
            db.endTransaction();
        }
        return items;
    }

    /**
     * The message with this id_unique, or null.
     */
    public Message getOne(String idUnique) {
        // The lookup does not filter by wedding or active state, so notifyNewMessages checks both
        // itself.
        return (Message) getFirst("SELECT * FROM " + getTable() + " WHERE " + COLUMN_ID_UNIQUE + " = ? LIMIT 1", Collections.singletonList(idUnique));
    }

    public final JSONArray getSynchronize(Set<Integer> weddingsIds) throws JSONException {
        return getSynchronize(weddingsIds, "time_synchronize");
    }

    /**
     * The rows of the current wedding changed since the last conversations sync.
     */
    public JSONArray getConversations() throws JSONException {
        // With no current wedding an empty array is returned and no query runs.
        if (id_wedding == null) return new JSONArray();
        return getSynchronize(Collections.singleton(id_wedding), "time_conversations");
    }

    private JSONArray getSynchronize(Set<Integer> weddingsIds, String prefKey) {
        // The inner joins swap the local user, wedding and conversation ids for their id_unique
        // values.
        List<String> args = new ArrayList<>();
        // Because all three joins are inner, a message is sent only when its user, wedding and
        // conversation rows all exist locally.
        String query = String.format(new Locale("en", "US"),
                "SELECT q.*, " +
                        "u.id_unique id_user, " +
                        "w.id_unique id_wedding, " +
                        "c.id_unique id_conversation " +
                        "FROM %s q " +
                        "JOIN %s u ON (u._id = q.id_user) " +
                        "JOIN %s w ON (w._id = q.id_wedding) " +
                        "JOIN %s c ON (c._id = q." + COLUMN_ID_CONVERSATION + ") " +
                        "WHERE w._id IN (%s) ",
                getTable(),
                "users",
                "weddings",
                "conversations",
                getPlaceholders(weddingsIds, args)
        );
        // args was filled by getPlaceholders above and must travel with the query.
        return super.getSynchronize(query, args, prefKey);
    }
}
