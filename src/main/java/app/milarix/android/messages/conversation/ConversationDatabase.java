/*
 * Maps Conversation objects to rows of the "conversations" table and back, finds the current
 * user's conversation, and builds the JSON of changed rows for two sync flows. The general flow is
 * keyed by "time_synchronize" and the conversations flow by "time_conversations". date_read is the
 * only column beyond the shared ones that addDefaultContentValues adds.
 */
package app.milarix.android.messages.conversation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.milarix.android.base.BaseClass;
import app.milarix.android.base.wedding.BaseWeddingDatabase;
import app.milarix.android.helpers.Helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class ConversationDatabase extends BaseWeddingDatabase {

    public static final String TABLE = "conversations";
    public static final String COLUMN_DATE_READ = "date_read";

    public ConversationDatabase(Context context) {
        super(context);
    }

    @Override
    public String getTable() {
        return TABLE;
    }

    @Override
    protected ContentValues getValues(BaseClass item) {
        Conversation classItem = (Conversation) item;
        ContentValues values = new ContentValues();
        // The read date is stored in the Helper string form, so getItemByCursor can parse it back
        // with the matching Helper call.
        values.put(COLUMN_DATE_READ, classItem.getDateReadAsString());
        return addDefaultContentValues(values, classItem);
    }

    @Override
    protected Conversation getItemByCursor(Cursor cursor) {
        // The cursor indexes assume the column order _id, id_unique, id_user, id_wedding,
        // date_read, update, active; a change to the table's column order breaks this mapping.
        Conversation item = new Conversation(context);
        item.setId(cursor.getInt(0));
        item.setIdUnique(cursor.getString(1));
        item.setIdUser(cursor.getInt(2));
        item.setIdWedding(cursor.getInt(3));
        item.setDateRead(Helper.getDateFromString(cursor.getString(4)));
        item.setUpdate(Helper.getDateFromString(cursor.getString(5)));
        item.setActive(cursor.getInt(6) > 0);
        return item;
    }

    /**
     * Stores the conversation's read date; the row is restamped, so the next conversations sync
     * sends it.
     */
    public void setDateRead(Conversation item) {
        update(item);
    }

    /**
     * The current user's conversation of the current wedding (it holds that user's read date), or
     * null before the chat was first opened.
     */
    public Conversation getOne() {
        // Both ids come from the base class for the current user and wedding; if either is unset
        // the method returns null, the same result as when no row exists.
        if (id_wedding == null || id_user == null) return null;
        String query = "SELECT * FROM " + getTable() + " " +
                "WHERE " + COLUMN_ID_WEDDING + " = ? " +
                "AND " + COLUMN_ID_USER + " = ? " +
                "AND active = 1 " +
                "ORDER BY _id LIMIT 1";
        return (Conversation) getFirst(query, Arrays.asList(String.valueOf(id_wedding), String.valueOf(id_user)));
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
        // The inner joins swap the local user and wedding ids for their id_unique values.
        List<String> args = new ArrayList<>();
        // The fixed locale keeps the formatted SQL independent of the device language. Because the
        // joins are inner, rows whose user or wedding is missing locally are left out of the sync.
        String query = String.format(new Locale("en", "US"),
                "SELECT q.*, " +
                        "u.id_unique id_user, " +
                        "w.id_unique id_wedding " +
                        "FROM %s q " +
                        "JOIN %s u ON (u._id = q.id_user) " +
                        "JOIN %s w ON (w._id = q.id_wedding) " +
                        "WHERE w._id IN (%s) ",
                getTable(),
                "users",
                "weddings",
                getPlaceholders(weddingsIds, args)
        );
        // getPlaceholders fills args while it builds the IN list, so this same args list has to be
        // passed along with the query.
        return super.getSynchronize(query, args, prefKey);
    }
}
