/*
 * Shared SQLite access for group tables, where each subclass names its table and creates its
 * concrete group type. Writing maps a group to its name, note and position columns plus the base
 * default values. Reading rebuilds groups from cursor columns in a fixed order. getAll returns the
 * active groups of the current wedding, and getSynchronize selects the rows visible to the current
 * user together with the server ids of their user and wedding.
 */
package app.milarix.android.guests.groups;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.milarix.android.base.wedding.BaseWeddingDatabase;
import app.milarix.android.base.BaseClass;
import app.milarix.android.helpers.Helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public abstract class GroupDatabase<T extends Group> extends BaseWeddingDatabase {

    public static final String COLUMN_NAME = "name";
    protected static final String COLUMN_NOTE = "note";
    protected static final String COLUMN_POSITION = "position";

    public GroupDatabase(Context context) {
        super(context);
    }

    @Override
    protected ContentValues getValues(BaseClass baseClass) {
        Group object = (Group) baseClass;
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, object.getName());
        values.put(COLUMN_NOTE, object.getNote());
        values.put(COLUMN_POSITION, object.getPosition());
        return addDefaultContentValues(values, object);
    }

    @Override
    protected T getItemByCursor(Cursor cursor) {
        // Columns are read by index, so the table must keep the order id, unique id, user,
        // wedding, name, note, position, update time, active flag.
        T object = newInstance();
        object.setId(cursor.getInt(0));
        // Position is parsed from text with null passed as the fallback, so an unset value stays
        // null.
        object.setIdUnique(cursor.getString(1));
        object.setIdUser(cursor.getInt(2));
        object.setIdWedding(cursor.getInt(3));
        object.setName(cursor.getString(4));
        object.setNote(cursor.getString(5));
        object.setPosition(Helper.parseInteger(cursor.getString(6), null));
        object.setUpdate(Helper.getDateFromString(cursor.getString(7)));
        // Any stored value above zero counts as active.
        object.setActive(cursor.getInt(8) > 0);
        return object;
    }

    /**
     * Get all records.
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public List<T> getAll() {
        final SQLiteDatabase db = getDatabase();
        List<T> list = new ArrayList<>();
        Cursor cursor = null;
        db.beginTransactionNonExclusive();
        try {
            // The US locale keeps %d as ASCII digits. Rows with a position come first in ascending
            // order, then unpositioned rows by _id; positions 2, null, 1 on _id 1, 2, 3 give the
            // order _id 3, 1, 2.
            cursor = db.rawQuery(String.format(new Locale("en", "US"),
                    "SELECT * FROM %s WHERE active = 1 AND id_wedding = %d ORDER BY CASE WHEN position IS NOT NULL THEN 0 ELSE 1 END ASC, position ASC, _id ASC",
                    getTable(), id_wedding), null);
            if (cursor.moveToFirst()) {
                do {
                    T object = getItemByCursor(cursor);
                    list.add(object);
                } while (cursor.moveToNext());
            }
            db.setTransactionSuccessful();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        }
        return list;
    }

    /**
     * Get records for synchronize.
     */
    public final JSONArray getSynchronize() {
        // A row qualifies if the user created it, collaborates actively on its wedding, or owns
        // its wedding while that wedding is active. The same user id fills all three placeholders.
        return super.getSynchronize(new StringBuilder().append(String.format(new Locale("en", "US"),
                "SELECT q.*, u.id_server id_user_server, w.id_server id_wedding_server FROM %s q "
                + "JOIN %s u ON (u._id = q.id_user) "
                + "JOIN %s w ON (w._id = q.id_wedding) "
                + "WHERE (q.id_user = %d OR q.id_wedding IN (SELECT id_wedding FROM collaborators WHERE id_collaborator = %d AND active = 1) OR q.id_wedding IN (SELECT _id FROM weddings WHERE id_user = %d AND active = 1)) ",
                getTable(), "users", "weddings", id_user, id_user, id_user)));
    }

    /**
     * Supplies the empty object that each cursor row is loaded into.
     */
    public abstract T newInstance();
}
