package app.milarix.android.base.group;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.milarix.android.base.BaseClass;
import app.milarix.android.base.wedding.BaseWeddingDatabase;
import app.milarix.android.helpers.Helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class BaseGroupDatabase<T extends BaseGroup> extends BaseWeddingDatabase {

    protected static final String COLUMN_NOTE = "note";
    protected static final String COLUMN_POSITION = "position";

    public static final String COLUMN_NAME = "name";

    public BaseGroupDatabase(Context context) {
        super(context);
    }

    public abstract T newInstance();

    @Override
    protected ContentValues getValues(BaseClass object) {

        BaseGroup item = (BaseGroup) object;

        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, item.getName());
        values.put(COLUMN_NOTE, item.getNote());
        values.put(COLUMN_POSITION, item.getPosition());

        return this.addDefaultContentValues(values, item);
    }

    /**
     * Columns are read by index, so this relies on the table order: _id, id_unique, id_user,
     * id_wedding, name, note, position, update, active. Position is parsed from text with null
     * passed as the fallback.
     */
    @Override
    protected T getItemByCursor(Cursor cursor) {

        T item = this.newInstance();
        item.setId(cursor.getInt(0));
        item.setIdUnique(cursor.getString(1));
        item.setIdUser(cursor.getInt(2));
        item.setIdWedding(cursor.getInt(3));
        item.setName(cursor.getString(4));
        item.setNote(cursor.getString(5));
        item.setPosition(Helper.parseInteger(cursor.getString(6), null));
        item.setUpdate(Helper.getDateFromString(cursor.getString(7)));
        item.setActive(cursor.getInt(8) > 0);

        return item;
    }

    public List<T> getAll(String where, String... selectionArgs) {
        SQLiteDatabase database = this.getDatabase();

        List<T> items = new ArrayList<>();

        // The cursor is closed and the transaction ended in finally, even if reading fails.
        database.beginTransactionNonExclusive();

        Cursor cursor = null;

        try {

            // `where` is appended as raw SQL after the wedding filter (its ? take selectionArgs), so it must be empty or
            // begin with AND. Rows with a position come first, in position order, then the rest;
            // ties fall back to _id. For example, positions 2, null, 1 read back as 1, 2, null.
            // The US locale keeps %d as ASCII digits.
            String sqlQuery = String.format(
                new Locale("en", "US"),
                "SELECT * FROM %s WHERE active = 1 AND id_wedding = %d %s ORDER BY CASE WHEN position IS NOT NULL THEN 0 ELSE 1 END ASC, position ASC, _id ASC",
                this.getTable(),
                this.id_wedding,
                where
            );

            cursor = database.rawQuery(sqlQuery, selectionArgs);
            if(cursor.moveToFirst()) {

                do {
                    items.add(this.getItemByCursor(cursor));

                } while(cursor.moveToNext());
            }

            database.setTransactionSuccessful();

        } finally {

            if(cursor != null){
                cursor.close();
            }

            database.endTransaction();
        }

        return items;
    }

    public List<T> getAll() {
        return this.getAll("");
    }

	public JSONArray getSynchronize(Set<Integer> weddingsIds) throws JSONException {

	    // The row ids of user and wedding are replaced by their unique ids in the output. Only
	    // rows of the weddings in `weddingsIds` are included.
	    String sql = String.format(
            new Locale("en", "US"),
            "SELECT q.*, u.id_unique id_user, w.id_unique id_wedding FROM %s q JOIN %s u ON (u._id = q.id_user) JOIN %s w ON (w._id = q.id_wedding) WHERE w._id IN (%s) ",
            this.getTable(),
            "users",
            "weddings",
            TextUtils.join(", ", weddingsIds)
        );

	    return super.getSynchronize(sql, "time_synchronize");
    }
}
