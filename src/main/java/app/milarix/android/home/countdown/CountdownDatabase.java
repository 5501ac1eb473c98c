/*
 * Maps Countdown rows of the countdowns table to objects and back. getValues writes the
 * countdown's own columns, and getItemByCursor reads a row by column position. update inserts a
 * countdown that was never saved, so the in-memory default can be passed straight in. getOne finds
 * the current wedding's countdown, and getSynchronize builds the query the base class uses to
 * export rows for the given weddings.
 */
package app.milarix.android.home.countdown;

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

public class CountdownDatabase extends BaseWeddingDatabase {

    public static final String TABLE = "countdowns";
    public static final String COLUMN_ID_SHAPE = "id_shape";
    public static final String COLUMN_ID_IMAGE = "id_image";
    public static final String COLUMN_ID_MUSIC = "id_music";
    public static final String COLUMN_PHRASE = "phrase";
    public static final String COLUMN_ANIMATION = "animation";

    public CountdownDatabase(Context context) {
        super(context);
    }

    @Override
    public String getTable() {
        return TABLE;
    }

    @Override
    protected ContentValues getValues(BaseClass item) {
        Countdown classItem = (Countdown) item;
        ContentValues values = new ContentValues();
        // Null ids are stored as SQL NULL, so "not chosen" survives the round trip.
        values.put(COLUMN_ID_SHAPE, classItem.getIdShape());
        values.put(COLUMN_ID_IMAGE, classItem.getIdImage());
        values.put(COLUMN_ID_MUSIC, classItem.getIdMusic());
        values.put(COLUMN_PHRASE, classItem.getPhrase());
        // The boolean is stored as an integer and read back as > 0.
        values.put(COLUMN_ANIMATION, classItem.getAnimation());
        return addDefaultContentValues(values, classItem);
    }

    @Override
    protected Countdown getItemByCursor(Cursor cursor) {
        Countdown item = new Countdown(context);
        // Columns are read by position, so the table must keep this order: _id, id_unique,
        // id_user, id_wedding, id_shape, id_image, id_music, phrase, animation, update, active.
        item.setId(cursor.getInt(0));
        item.setIdUnique(cursor.getString(1));
        item.setIdUser(cursor.getInt(2));
        item.setIdWedding(cursor.getInt(3));
        // Cursor.getInt returns 0 for NULL. The isNull check keeps "not chosen" apart from the id
        // 0.
        item.setIdShape(cursor.isNull(4) ? null : cursor.getInt(4));
        item.setIdImage(cursor.isNull(5) ? null : cursor.getInt(5));
        item.setIdMusic(cursor.isNull(6) ? null : cursor.getInt(6));
        item.setPhrase(cursor.getString(7));
        item.setAnimation(cursor.getInt(8) > 0);
        item.setUpdate(Helper.getDateFromString(cursor.getString(9)));
        item.setActive(cursor.getInt(10) > 0);
        return item;
    }

    /**
     * A countdown that is not saved yet (the in-memory default) is inserted.
     */
    @Override
    public <T extends BaseClass> void update(T item) {
        // The item is added when it has not been saved, and updated otherwise.
        if (item.isSaved()) {
            super.update(item);
        } else {
            add(item);
        }
    }

    /**
     * The active countdown of the current wedding, or null.
     */
    public Countdown getOne() {
        // id_wedding comes from the base class; without a current wedding there is no countdown.
        if (id_wedding == null) return null;

        Countdown item = null;
        SQLiteDatabase db = getDatabase();
        db.beginTransactionNonExclusive();
        Cursor cursor = null;
        try {
            // A fixed locale keeps String.format from changing the SQL text.
            String query = String.format(new Locale("en", "US"),
                    "SELECT * FROM %s " +
                            "WHERE " + COLUMN_ID_WEDDING + " = ? " +
                            "AND active = 1 " +
                            "ORDER BY _id DESC " +
                            "LIMIT 1",
                    getTable());
            cursor = db.rawQuery(query, new String[]{String.valueOf(id_wedding)});
            if (cursor.moveToFirst()) {
                item = getItemByCursor(cursor);
            }
            db.setTransactionSuccessful();
        } finally {
            // The cursor is closed before the transaction ends, also when the query throws.
            if (cursor != null) cursor.close();
            db.endTransaction();
        }
        return item;
    }

    public final JSONArray getSynchronize(Set<Integer> weddingsIds) throws JSONException {
        // The inner joins swap the local user and wedding ids for their id_unique values.
        List<String> args = new ArrayList<>();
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
        // The query and its bound ids go to the base class with the "time_synchronize" key.
        return super.getSynchronize(query, args, "time_synchronize");
    }
}
