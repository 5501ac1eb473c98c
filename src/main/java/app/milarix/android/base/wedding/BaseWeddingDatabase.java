/*
 * Adds per-user and per-wedding ownership to BaseDatabase. add stamps new rows with this
 * database's id_user and id_wedding, and the content values carry those ids once they are set.
 * getCount counts the current wedding's active rows. getSynchronizeOfEvents builds the sync export
 * for tables that also reference an event. Subclasses supply the table and the values, and pass
 * the values through addDefaultContentValues.
 */
package app.milarix.android.base.wedding;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.milarix.android.WeddingClass;
import app.milarix.android.base.BaseClass;
import app.milarix.android.base.database.BaseDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base for tables whose rows belong to one user and one wedding.
 */
public abstract class BaseWeddingDatabase extends BaseDatabase {

    public static final String COLUMN_ID_USER_SERVER = "id_user_server";
    public static final String COLUMN_ID_USER = "id_user";
    public static final String COLUMN_ID_WEDDING_SERVER = "id_wedding_server";
    public static final String COLUMN_ID_WEDDING = "id_wedding";

    public BaseWeddingDatabase(Context mContext) {
        super(mContext);
    }

    @Override
    public int add(BaseClass entity) {

        // The cast requires every entity saved here to be a WeddingClass; any other BaseClass
        // throws ClassCastException.
        WeddingClass weddingEntity = (WeddingClass) entity;

        // On first save only, ids still 0 are filled with this database's id_user and id_wedding.
        // Later saves keep the stored values.
        if (!weddingEntity.isSaved()) { //Если сохранение в БД впервые
            if (weddingEntity.getIdUser() == 0) weddingEntity.setIdUser(id_user);
            if (weddingEntity.getIdWedding() == 0) weddingEntity.setIdWedding(id_wedding);
        }

        return super.add(weddingEntity);
    }

    /**
     * Adds the owner ids on top of the subclass's values, then hands the values to the base
     * class's version for the shared columns.
     */
    protected ContentValues addDefaultContentValues(ContentValues values, BaseClass item) {
        // Zero ids are left out, so the column is not overwritten with 0.
        if (item instanceof WeddingClass) {
            WeddingClass entity = (WeddingClass) item;
            if (entity.getIdUser() > 0)
                values.put(COLUMN_ID_USER, entity.getIdUser());

            if (entity.getIdWedding() > 0)
                values.put(COLUMN_ID_WEDDING, entity.getIdWedding());
        }

        return super.addDefaultContentValues(values, item);
    }

    public int getCount()
    {
        SQLiteDatabase db = getDatabase();
        // Counts active rows of this database's wedding. The read runs inside a non-exclusive
        // transaction that is committed on success.
        db.beginTransactionNonExclusive();

        Cursor cursor = null;
        int result = 0;

        try {
            // A fixed en-US locale keeps %d in ASCII digits; a locale with other numerals would
            // produce invalid SQL.
            cursor = db.rawQuery(String.format(new Locale("en", "US"), "SELECT COUNT(_id) FROM %s WHERE active = 1 AND id_wedding = %d",
                    getTable(), id_wedding), null);
            // COUNT returns one row even when nothing matches, so the result is 0 rather than
            // missing.
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
            db.setTransactionSuccessful();

        } finally {
            if (cursor != null)
                cursor.close();
            // Runs even if the query throws. Without setTransactionSuccessful, the transaction is
            // rolled back.
            db.endTransaction();
        }

        return result;
    }

    /**
     * Rows of a table with id_event for the sync: the row ids of user, wedding and event are
     * replaced by their unique ids in the output; the LEFT JOIN keeps the rows without event.
     */
    protected JSONArray getSynchronizeOfEvents(Set<Integer> weddingIDs) throws JSONException {
        List<String> args = new ArrayList<>();
        // Only the queried table comes from getTable; the user, wedding and event tables are fixed
        // names. args starts empty and is handed to getPlaceholders, then goes with the query to
        // getSynchronize, so the IN list's values travel as query arguments.
        String query = String.format(new Locale("en", "US"),
                "SELECT q.*, u.id_unique id_user, w.id_unique id_wedding, e.id_unique id_event FROM %s q " +
                        "JOIN %s u ON (u._id = q.id_user) " +
                        "JOIN %s w ON (w._id = q.id_wedding) " +
                        "LEFT JOIN %s e ON (e._id = q.id_event) " +
                        "WHERE w._id IN (%s) ",
                getTable(),
                "users",
                "weddings",
                "events",
                getPlaceholders(weddingIDs, args));
        return getSynchronize(query, args, "time_synchronize");
    }
}
