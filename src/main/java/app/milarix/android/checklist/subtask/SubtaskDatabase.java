/*
 * Maps Subtask objects to rows of the subtasks table and back, lists the active subtasks of one
 * task, and builds the synchronization query for a set of weddings. The write in getValues and the
 * positional read in getItemByCursor must follow the same table layout.
 */
package app.milarix.android.checklist.subtask;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.milarix.android.base.BaseClass;
import app.milarix.android.base.wedding.BaseWeddingDatabase;
import app.milarix.android.helpers.Helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class SubtaskDatabase extends BaseWeddingDatabase {

    public static final String TABLE = "subtasks";
    private static final String COLUMN_ID_TASK = "id_task";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_COMPLETE = "complete";

    public SubtaskDatabase(Context context) {
        super(context);
    }

    @Override
    public String getTable() {
        return TABLE;
    }

    /**
     * Completion is stored as 1 or 0; addDefaultContentValues appends the shared columns.
     */
    @Override
    protected ContentValues getValues(BaseClass item) {
        Subtask classItem = (Subtask) item;
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID_TASK, classItem.getIdTask());
        values.put(COLUMN_NAME, classItem.getName());
        values.put(COLUMN_COMPLETE, classItem.isComplete() ? 1 : 0);
        return addDefaultContentValues(values, classItem);
    }

    /**
     * Reads by position: 0 _id, 1 id_unique, 2 id_user, 3 id_wedding, 4 id_task, 5 name, 6
     * complete, 7 update, 8 active, so SELECT * must return the columns in this order.
     */
    @Override
    protected Subtask getItemByCursor(Cursor cursor) {
        Subtask item = new Subtask(context);
        item.setId(cursor.getInt(0));
        item.setIdUnique(cursor.getString(1));
        item.setIdUser(cursor.getInt(2));
        item.setIdWedding(cursor.getInt(3));
        item.setIdTask(cursor.getInt(4));
        item.setName(cursor.getString(5));
        item.setComplete(cursor.getInt(6) > 0);
        item.setUpdate(Helper.getDateFromString(cursor.getString(7)));
        item.setActive(cursor.getInt(8) > 0);
        return item;
    }

    /**
     * Active subtasks of one task, in the order they were added.
     */
    public List<Subtask> getAll(int idTask) {
        SQLiteDatabase db = getDatabase();
        List<Subtask> items = new ArrayList<>();
        // A non-exclusive transaction wraps the read, and the finally block closes the cursor and
        // ends the transaction even if the query throws.
        db.beginTransactionNonExclusive();
        Cursor cursor = null;
        try {
            // The task id is bound rather than concatenated, and ordering by _id keeps insertion
            // order; a task without subtasks yields an empty list.
            cursor = db.rawQuery("SELECT * FROM " + TABLE + " WHERE active = 1 AND " + COLUMN_ID_TASK + " = ? ORDER BY _id", new String[]{String.valueOf(idTask)});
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

    public final JSONArray getSynchronize(Set<Integer> weddingsIds) throws JSONException {
        // The task key goes out as the task's id_unique, like the user and wedding keys.
        List<String> args = new ArrayList<>();
        // getPlaceholders adds the wedding ids to args and returns the placeholders for IN; the
        // inner joins drop subtasks whose user, wedding or task row is missing.
        String query = String.format(new Locale("en", "US"),
                "SELECT q.*, u.id_unique id_user, w.id_unique id_wedding, t.id_unique id_task FROM %s q " +
                        "JOIN users u ON (u._id = q.id_user) " +
                        "JOIN weddings w ON (w._id = q.id_wedding) " +
                        "JOIN tasks t ON (t._id = q.id_task) " +
                        "WHERE w._id IN (%s) ",
                getTable(), getPlaceholders(weddingsIds, args));
        return super.getSynchronize(query, args, "time_synchronize");
    }
}
