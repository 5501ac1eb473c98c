/*
 * Maps Image rows of the images table to objects and back. It also adds lookups by item and by id.
 * The private getSynchronize builds one join query for export and passes it to the base class. The
 * public overload exports all types under "time_synchronize", and getConversations exports only
 * message images of the current wedding under "time_conversations".
 */
package app.milarix.android.image;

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

public class ImageDatabase extends BaseWeddingDatabase {

    public static final String TABLE = "images";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_ID_ITEM = "id_item";

    /**
     * The kind of item whose images travel with the conversations sync.
     */
    private static final String TYPE_MESSAGE = "message";

    public ImageDatabase(Context context) {
        super(context);
    }

    @Override
    public String getTable() {
        return TABLE;
    }

    @Override
    protected ContentValues getValues(BaseClass item) {
        Image classItem = (Image) item;
        ContentValues values = new ContentValues();
        values.put(COLUMN_TYPE, classItem.getType());
        // id_item is stored as the item's local _id.
        values.put(COLUMN_ID_ITEM, classItem.getIdItem());
        return addDefaultContentValues(values, classItem);
    }

    @Override
    protected Image getItemByCursor(Cursor cursor) {
        Image item = new Image(context);
        // Columns are read by position, so the table must keep this order: _id, id_unique,
        // id_user, id_wedding, type, id_item, update, active.
        item.setId(cursor.getInt(0));
        item.setIdUnique(cursor.getString(1));
        item.setIdUser(cursor.getInt(2));
        item.setIdWedding(cursor.getInt(3));
        item.setType(cursor.getString(4));
        item.setIdItem(cursor.getInt(5));
        item.setUpdate(Helper.getDateFromString(cursor.getString(6)));
        item.setActive(cursor.getInt(7) > 0);
        return item;
    }

    /**
     * The active images of one item (type is its kind, e.g. "message"), oldest first.
     */
    public List<Image> getAll(int idItem, String type) {
        SQLiteDatabase db = getDatabase();
        List<Image> items = new ArrayList<>();
        db.beginTransactionNonExclusive();
        Cursor cursor = null;
        try {
            String query = String.format(new Locale("en", "US"),
                    "SELECT * FROM %s " +
                            "WHERE " + COLUMN_ID_ITEM + " = ? " +
                            "AND " + COLUMN_TYPE + " = ? " +
                            "AND active = 1 " +
                            "ORDER BY _id",
                    getTable());
            // Both values are bound as strings, in the order of the two placeholders.
            cursor = db.rawQuery(query, new String[]{String.valueOf(idItem), type});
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
     * The image with this _id, or null.
     */
    public Image getOne(int id) {
        return (Image) getFirst("SELECT * FROM " + getTable() + " WHERE " + COLUMN_ID + " = ?", Collections.singletonList(String.valueOf(id)));
    }

    public final JSONArray getSynchronize(Set<Integer> weddingsIds) throws JSONException {
        // A null type adds no type filter, so images of every kind are exported.
        return getSynchronize(weddingsIds, null, "time_synchronize");
    }

    /**
     * The message images of the current wedding changed since the last conversations sync.
     */
    public JSONArray getConversations() throws JSONException {
        if (id_wedding == null) return new JSONArray();
        // Only the current wedding, only message images, tracked under their own key.
        return getSynchronize(Collections.singleton(id_wedding), TYPE_MESSAGE, "time_conversations");
    }

    private JSONArray getSynchronize(Set<Integer> weddingsIds, String type, String prefKey) {
        // The inner joins swap the local user and wedding ids for their id_unique values; id_item
        // becomes the id_unique of the item in the table its type names.
        List<String> args = new ArrayList<>();
        String query = String.format(new Locale("en", "US"),
                "SELECT q.*, " +
                        "u.id_unique id_user, " +
                        "w.id_unique id_wedding, " +
                        "%s " + COLUMN_ID_ITEM + " " +
                        "FROM %s q " +
                        "JOIN %s u ON (u._id = q.id_user) " +
                        "JOIN %s w ON (w._id = q.id_wedding) " +
                        "WHERE w._id IN (%s) ",
                getItemIdUnique(),
                getTable(),
                "users",
                "weddings",
                getPlaceholders(weddingsIds, args)
        );
        // The filter is appended after the WHERE clause; the format's trailing space keeps the SQL
        // valid. The type goes into args after the wedding ids, matching the placeholder order.
        if (type != null) {
            query += "AND q." + COLUMN_TYPE + " = ? ";
            args.add(type);
        }
        return super.getSynchronize(query, args, prefKey);
    }
}
