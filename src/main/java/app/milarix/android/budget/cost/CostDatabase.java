/*
 * Stores costs in the costs table for the current wedding. getValues and getItemByCursor map a
 * Cost to and from a row. The reads join in the counts of active and completed payments.
 * getAnalytics sums payment amounts into paid and pending totals, and getSynchronize exports rows
 * with foreign keys as unique ids. Every read runs inside a non-exclusive transaction and closes
 * its cursor in a finally block.
 */
package app.milarix.android.budget.cost;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.milarix.android.base.BaseClass;
import app.milarix.android.base.wedding.BaseWeddingDatabase;
import app.milarix.android.budget.analytics.BudgetAnalytics;
import app.milarix.android.helpers.Helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class CostDatabase extends BaseWeddingDatabase {

    public static final String TABLE = "costs";
    public static final String COLUMN_ID_CATEGORY = "id_category";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_NOTE = "note";
    private static final String COLUMN_AMOUNT = "amount";

    // Each cost row carries the counts of its active payments, all and complete
    private static final String SELECT_WITH_PAYMENTS = "SELECT c.*, " +
            "(SELECT COUNT(p._id) FROM payments p WHERE p.id_cost = c._id AND p.active = 1), " +
            "(SELECT COUNT(p._id) FROM payments p WHERE p.id_cost = c._id AND p.active = 1 AND p.complete > 0) " +
            "FROM " + TABLE + " c ";

    public CostDatabase(Context context) {
        super(context);
    }

    @Override
    public String getTable() {
        return TABLE;
    }

    @Override
    protected ContentValues getValues(BaseClass item) {
        Cost classItem = (Cost) item;
        ContentValues values = new ContentValues();
        // A null category is stored as NULL, the unassigned state that getAnalytics selects with
        // IS NULL.
        values.put(COLUMN_ID_CATEGORY, classItem.getIdCategory());
        values.put(COLUMN_NAME, classItem.getName());
        values.put(COLUMN_NOTE, classItem.getNote());
        values.put(COLUMN_AMOUNT, classItem.getAmount());
        // The owner ids and shared columns are added by the base classes.
        return addDefaultContentValues(values, classItem);
    }

    @Override
    protected Cost getItemByCursor(Cursor cursor) {
        Cost item = new Cost(context);
        // The indexes assume this column order: _id, id_unique, id_user, id_wedding, id_category,
        // name, note, amount, the update stamp, active. A column inserted before any of these
        // shifts every later read.
        item.setId(cursor.getInt(0));
        item.setIdUnique(cursor.getString(1));
        item.setIdUser(cursor.getInt(2));
        item.setIdWedding(cursor.getInt(3));
        item.setIdCategory(!cursor.isNull(4) ? cursor.getInt(4) : null);
        item.setName(cursor.getString(5));
        item.setNote(cursor.getString(6));
        item.setAmount(!cursor.isNull(7) ? cursor.getDouble(7) : null);
        item.setUpdate(Helper.getDateFromString(cursor.getString(8)));
        item.setActive(cursor.getInt(9) > 0);
        // The two counts exist only when the query appends them after the table's columns, as
        // SELECT_WITH_PAYMENTS does; otherwise the counts stay 0.
        if (cursor.getColumnCount() > 11) item.setPayments(cursor.getInt(10), cursor.getInt(11));
        return item;
    }

    public Cost getOne(Integer id) {
        // By default a deleted (inactive) cost is returned too.
        return getOne(id, false);
    }

    /**
     * The cost with its payment counts; with onlyActive a deleted cost is not returned.
     */
    public Cost getOne(Integer id, boolean onlyActive) {
        if (id == null) return null;
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(id));
        return (Cost) getFirst(SELECT_WITH_PAYMENTS + "WHERE c._id = ? " + (onlyActive ? "AND c.active = 1" : ""), args);
    }

    /**
     * Active costs of the current wedding, in the order they were added.
     */
    public List<Cost> getAll() {
        SQLiteDatabase db = getDatabase();
        List<Cost> items = new ArrayList<>();
        db.beginTransactionNonExclusive();
        Cursor cursor = null;
        try {
            // ORDER BY _id gives insertion order, which the pages and tab counts follow.
            cursor = db.rawQuery(SELECT_WITH_PAYMENTS + "WHERE c.active = 1 AND c.id_wedding = ? ORDER BY c._id", new String[]{String.valueOf(id_wedding)});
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
     * Sums of the active payments of the current wedding's active costs: all categories for a null
     * idCategory, the unassigned costs for 0. Paid payments are complete, the rest are pending.
     */
    public BudgetAnalytics getAnalytics(Integer idCategory) {
        String sql = "SELECT SUM(CASE WHEN p.complete > 0 THEN p.amount ELSE 0 END), SUM(CASE WHEN p.complete > 0 THEN 0 ELSE p.amount END) " +
                "FROM payments p JOIN " + TABLE + " c ON (c._id = p.id_cost) WHERE p.active = 1 AND c.active = 1 AND c.id_wedding = ? ";
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(id_wedding));
        // The comparison unboxes idCategory, so any Integer holding 0 selects the costs without a
        // category.
        if (idCategory != null && idCategory == 0) {
            sql += "AND c.id_category IS NULL";
        } else if (idCategory != null) {
            sql += "AND c.id_category = ?";
            // The args follow the placeholder order: the wedding id first, then the category.
            args.add(String.valueOf(idCategory));
        }
        BudgetAnalytics analytics = new BudgetAnalytics();
        SQLiteDatabase db = getDatabase();
        db.beginTransactionNonExclusive();
        Cursor cursor = null;
        try {
            // Sums over no rows are NULL, which getDouble reads as 0
            cursor = db.rawQuery(sql, args.toArray(new String[0]));
            if (cursor.moveToFirst()) {
                // For example, a complete payment of 100 and pending payments of 40 and 60 give
                // paid 100 and pending 100.
                analytics.setPaid(cursor.getDouble(0));
                analytics.setPending(cursor.getDouble(1));
            }
            db.setTransactionSuccessful();
        } finally {
            if (cursor != null) cursor.close();
            db.endTransaction();
        }
        return analytics;
    }

    public final JSONArray getSynchronize(Set<Integer> weddingsIds) throws JSONException {
        // Foreign keys go out as the id_unique of their rows; a cost without category keeps NULL.
        List<String> args = new ArrayList<>();
        // Uses the same column layout as getSynchronizeOfEvents, with the category in place of the
        // event. args is handed to getPlaceholders and then travels with the query.
        String query = String.format(new Locale("en", "US"),
                "SELECT q.*, u.id_unique id_user, w.id_unique id_wedding, c.id_unique id_category FROM %s q " +
                        "JOIN users u ON (u._id = q.id_user) " +
                        "JOIN weddings w ON (w._id = q.id_wedding) " +
                        "LEFT JOIN categories c ON (c._id = q.id_category) " +
                        "WHERE w._id IN (%s) ",
                getTable(), getPlaceholders(weddingsIds, args));
        return super.getSynchronize(query, args, "time_synchronize");
    }
}
