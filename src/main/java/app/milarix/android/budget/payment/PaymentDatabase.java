/*
 * Maps Payment objects to rows of the payments table and back, and reads them for the screens and
 * for synchronization. getValues and getItemByCursor must follow the same table layout, because
 * the cursor is read by position. getAll lists the active payments of one cost, and getSynchronize
 * builds a join that sends the user, wedding and cost keys as id_unique values.
 */
package app.milarix.android.budget.payment;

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

public class PaymentDatabase extends BaseWeddingDatabase {

    public static final String TABLE = "payments";
    private static final String COLUMN_ID_COST = "id_cost";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_AMOUNT = "amount";
    private static final String COLUMN_DATE = "date";
    private static final String COLUMN_COMPLETE = "complete";

    public PaymentDatabase(Context context) {
        super(context);
    }

    @Override
    public String getTable() {
        return TABLE;
    }

    /**
     * Completion is stored as 1 or 0 and the date in its string form; addDefaultContentValues
     * appends the shared columns.
     */
    @Override
    protected ContentValues getValues(BaseClass item) {
        Payment classItem = (Payment) item;
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID_COST, classItem.getIdCost());
        values.put(COLUMN_NAME, classItem.getName());
        values.put(COLUMN_AMOUNT, classItem.getAmount());
        values.put(COLUMN_DATE, classItem.getDateAsString());
        values.put(COLUMN_COMPLETE, classItem.isComplete() ? 1 : 0);
        return addDefaultContentValues(values, classItem);
    }

    /**
     * Reads by position: 0 _id, 1 id_unique, 2 id_user, 3 id_wedding, 4 id_cost, 5 name, 6 amount,
     * 7 date, 8 complete, 9 update, 10 active, so SELECT * must return the columns in this order.
     */
    @Override
    protected Payment getItemByCursor(Cursor cursor) {
        Payment item = new Payment(context);
        item.setId(cursor.getInt(0));
        item.setIdUnique(cursor.getString(1));
        item.setIdUser(cursor.getInt(2));
        item.setIdWedding(cursor.getInt(3));
        item.setIdCost(cursor.getInt(4));
        item.setName(cursor.getString(5));
        // The isNull check keeps a missing amount null instead of reading a number from it.
        item.setAmount(!cursor.isNull(6) ? cursor.getDouble(6) : null);
        item.setDate(Helper.getDateFromString(cursor.getString(7)));
        item.setComplete(cursor.getInt(8) > 0);
        item.setUpdate(Helper.getDateFromString(cursor.getString(9)));
        item.setActive(cursor.getInt(10) > 0);
        return item;
    }

    /**
     * Active payments of one cost, in the order they were added.
     */
    public List<Payment> getAll(int idCost) {
        SQLiteDatabase db = getDatabase();
        List<Payment> items = new ArrayList<>();
        // The read runs inside a non-exclusive transaction, and the finally block closes the
        // cursor and ends the transaction even when the query throws.
        db.beginTransactionNonExclusive();
        Cursor cursor = null;
        try {
            // The cost id is bound as a parameter, and ordering by _id gives insertion order; a
            // cost with no payments yields an empty list.
            cursor = db.rawQuery("SELECT * FROM " + TABLE + " WHERE active = 1 AND " + COLUMN_ID_COST + " = ? ORDER BY _id", new String[]{String.valueOf(idCost)});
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
        // The cost key goes out as the cost's id_unique, like the user and wedding keys.
        List<String> args = new ArrayList<>();
        // getPlaceholders puts the wedding ids into args and returns the matching placeholders for
        // IN; the inner joins drop payments whose user, wedding or cost row is missing.
        String query = String.format(new Locale("en", "US"),
                "SELECT q.*, u.id_unique id_user, w.id_unique id_wedding, c.id_unique id_cost FROM %s q " +
                        "JOIN users u ON (u._id = q.id_user) " +
                        "JOIN weddings w ON (w._id = q.id_wedding) " +
                        "JOIN costs c ON (c._id = q.id_cost) " +
                        "WHERE w._id IN (%s) ",
                getTable(), getPlaceholders(weddingsIds, args));
        return super.getSynchronize(query, args, "time_synchronize");
    }
}
