/*
 * Stores the current wedding's vendors in the "vendors" table and reads them back, scoping every
 * query to the inherited id_wedding. getValues turns a Vendor into a row, and getItemByCursor
 * turns a row back into a Vendor by column position. Each read runs inside a non-exclusive
 * transaction that is ended in a finally block together with closing the cursor. getAnalytics adds
 * up amounts and payments reached through each vendor's linked cost, and getSynchronize builds a
 * query that swaps local keys for unique ids and passes it to the base class.
 */
package app.milarix.android.vendors.vendor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.milarix.android.base.BaseClass;
import app.milarix.android.base.wedding.BaseWeddingDatabase;
import app.milarix.android.budget.cost.Cost;
import app.milarix.android.budget.cost.CostDatabase;
import app.milarix.android.budget.payment.PaymentDatabase;
import app.milarix.android.category.CategoryDatabase;
import app.milarix.android.helpers.Helper;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.vendors.analytics.VendorsAnalytics;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class VendorDatabase extends BaseWeddingDatabase {
    public final static String TABLE = "vendors";

    /**
     * Both keys are nullable; getItemByCursor reads them as strings and parses them with a null
     * default, so a missing link stays null instead of becoming 0.
     */
    private final static String COLUMN_ID_CATEGORY = "id_category";
    private final static String COLUMN_ID_COST = "id_cost";

    public final static String COLUMN_NAME = "name";
    private final static String COLUMN_NOTE = "note";
    private final static String COLUMN_PHONE = "phone";
    private final static String COLUMN_EMAIL = "email";
    private final static String COLUMN_SITE = "site";
    public final static String COLUMN_ADDRESS = "address";
    private final static String COLUMN_AMOUNT = "amount";
    private final static String COLUMN_STATUS = "status";

    public VendorDatabase(Context context) {
        super(context);
    }

    @Override
    public String getTable() {
        return TABLE;
    }

    // Also removes the cost linked to the vendor
    public void delete(Vendor vendor) {
        super.delete(vendor);

        // Vendors without a cost skip the lookup; if the linked cost row is not found, only the
        // vendor is deleted.
        if (vendor.getIdCost() != null) {
            final CostDatabase db = new CostDatabase(context);
            final Cost cost = db.getOne(vendor.getIdCost(), true);
            if (cost != null) {
                db.delete(cost);
            }
        }
    }

    @Override
    protected ContentValues getValues(BaseClass object) {
        final Vendor vendor = (Vendor) object;

        final ContentValues values = new ContentValues();
        values.put(COLUMN_ID_CATEGORY, vendor.getIdCategory());
        values.put(COLUMN_ID_COST, vendor.getIdCost());
        values.put(COLUMN_NAME, vendor.getName());
        values.put(COLUMN_NOTE, vendor.getNote());
        values.put(COLUMN_PHONE, vendor.getPhone());
        values.put(COLUMN_EMAIL, vendor.getEmail());
        values.put(COLUMN_SITE, vendor.getSite());
        values.put(COLUMN_ADDRESS, vendor.getAddress());
        values.put(COLUMN_AMOUNT, vendor.getAmount());
        values.put(COLUMN_STATUS, vendor.getStatus());
        return addDefaultContentValues(values, object);
    }

    @Override
    protected Vendor getItemByCursor(final Cursor cursor) {
        // Columns are read by position, so SELECT * must return them in table order: 0 _id, 1
        // id_unique, 2 id_user, 3 id_wedding, vendor fields 4 to 13, update time 14, active flag
        // 15.
        final Vendor vendor = new Vendor(context);

        vendor.setId(cursor.getInt(0));
        vendor.setIdUnique(cursor.getString(1));
        vendor.setIdUser(cursor.getInt(2));
        vendor.setIdWedding(cursor.getInt(3));

        vendor.setIdCategory(Helper.parseInteger(cursor.getString(4), null));
        vendor.setIdCost(Helper.parseInteger(cursor.getString(5), null));
        vendor.setName(cursor.getString(6));
        vendor.setNote(cursor.getString(7));
        vendor.setPhone(cursor.getString(8));
        vendor.setEmail(cursor.getString(9));
        vendor.setSite(cursor.getString(10));
        vendor.setAddress(cursor.getString(11));
        // Checking for NULL first keeps "no amount" as null, because getDouble on a NULL column
        // would give 0.0 and look like a real zero amount.
        vendor.setAmount(!cursor.isNull(12) ? cursor.getDouble(12) : null);
        vendor.setStatus(cursor.getString(13));

        vendor.setUpdate(Helper.getDateFromString(cursor.getString(14)));
        // Any positive stored value counts as active.
        vendor.setActive(cursor.getInt(15) > 0);

        return vendor;
    }

    /**
     * id takes priority over idCost, and only one of them is used. For example, getOne(null, 7) in
     * wedding 3 runs "SELECT * FROM vendors WHERE id_cost = 7 AND active = 1 AND id_wedding = 3
     * LIMIT 1".
     */
    public Vendor getOne(final Integer id, final Integer idCost) {
        final StringBuilder sql = new StringBuilder();
        final SQLiteDatabase db = this.getDatabase();
        db.beginTransactionNonExclusive();
        Cursor cursor = null;

        Vendor result = null;
        try {
            // A fixed en-US locale keeps the %d numbers in ASCII digits whatever the device locale
            // is, so the SQL stays valid.
            sql.append(String.format(new Locale("en", "US"), "SELECT * FROM %s WHERE ", getTable()));
            if (id != null) {
                sql.append(String.format(new Locale("en", "US"), "_id = %d ", id));
            } else {
                if (idCost != null) {
                    sql.append(String.format(new Locale("en", "US"), "id_cost = %d ", idCost));
                } else {
                    // When both ids are null, no query runs, but the return still passes through
                    // the finally block, which ends the transaction already begun.
                    return null;
                }
            }
            // Inactive rows and rows of other weddings are never returned, even when the id
            // matches.
            sql.append(String.format(new Locale("en", "US"), "AND active = 1 AND id_wedding = %d LIMIT 1", id_wedding));

            cursor = db.rawQuery(sql.toString(), null);
            if (cursor.moveToFirst()) {
                result = getItemByCursor(cursor);
            }

            db.setTransactionSuccessful();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        }
        return result;
    }

    public List<Vendor> getAll() {
        final SQLiteDatabase db = this.getDatabase();
        db.beginTransactionNonExclusive();
        Cursor cursor = null;

        List<Vendor> result = new ArrayList<>();
        try {
            final String query = String.format(new Locale("en", "US"),
                    "SELECT * FROM %s " +
                            "WHERE active = 1 " +
                            "AND id_wedding = %d " +                             "GROUP BY _id " +
                            "ORDER BY _id ASC", getTable(),
                    id_wedding
            );

            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                // Rows are collected only when the first row's _id column is non-null; otherwise
                // the list stays empty.
                if (cursor.getString(0) != null) {
                    do {
                        result.add(getItemByCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }
            db.setTransactionSuccessful();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        }

        // The in-memory sort replaces the SQL _id order with a case-insensitive order by locale
        // name; List.sort is stable, so vendors with equal names keep their ascending _id order.
        result.sort((first, second) -> first.getLocaleName().compareToIgnoreCase(second.getLocaleName()));
        return result;
    }

    /**
     * The inner query makes one row per vendor by joining the vendor to its cost and that cost's
     * active payments; the outer query sums these rows into a single result row. paid adds up
     * completed payment amounts and pending adds up incomplete ones, while v.amount is taken once
     * per vendor because of GROUP BY v._id.
     */
    public VendorsAnalytics getAnalytics(final Integer idCategory) {
        final StringBuilder sql = new StringBuilder();
        final SQLiteDatabase db = this.getDatabase();
        VendorsAnalytics result = new VendorsAnalytics();
        db.beginTransactionNonExclusive();
        Cursor cursor = null;

        try {
            // SUM(DISTINCT CASE ...) gives 0 or 1 per vendor whatever the join row count: a
            // reserved vendor with three payments produces CASE values 1, 1, 1, whose distinct sum
            // is 1, so it is counted once.
            sql.append(String.format(new Locale("en", "US"),
                    "SELECT SUM(g.amount) amount, SUM(g.paid) paid, SUM(g.pending) pending, SUM(g.vendors) vendors,"+
                            " SUM(g.costs) costs, SUM(g.payments) payments," +
                            " SUM(g.vendors_reserved) vendors_reserved, SUM(g.vendors_pending) vendors_pending," +
                            " SUM(g.vendors_rejected) vendors_rejected, SUM(g.payments_complete) payments_complete" +
                            " FROM (" +
                            "SELECT v.amount, SUM(CASE WHEN u.complete > 0 THEN u.amount ELSE 0 END) paid, SUM(CASE WHEN u.complete == 0 THEN u.amount ELSE 0 END) pending," +
                            " COUNT(DISTINCT v._id) vendors, COUNT(DISTINCT u.cost_id) costs, COUNT(DISTINCT u._id) payments," +
                            " SUM(DISTINCT CASE WHEN v.status = 'reserved' THEN 1 ELSE 0 END) vendors_reserved," +
                            " SUM(DISTINCT CASE WHEN v.status = 'pending' THEN 1 ELSE 0 END) vendors_pending," +
                            " SUM(DISTINCT CASE WHEN v.status = 'rejected' THEN 1 ELSE 0 END) vendors_rejected," +
                            " SUM(CASE WHEN u.complete > 0 THEN 1 ELSE 0 END) payments_complete" +
                            " FROM %s v LEFT JOIN" +
                            " (SELECT c._id cost_id, p.* FROM %s c LEFT JOIN %s p ON (p.active = 1 AND p.id_wedding = %d AND c._id = p.id_cost) WHERE c.active = 1 AND c.id_wedding = %d) u ON (v.id_cost = u.cost_id)" +
                            " WHERE v.active = 1 AND v.id_wedding = %d ",
                    getTable(), CostDatabase.TABLE, PaymentDatabase.TABLE,
                    id_wedding, id_wedding, id_wedding
            ));
            // A category of 0 selects vendors without an existing category
            if (idCategory != null && idCategory > 0) {
                sql.append(String.format(new Locale("en", "US"),
                        "AND v.id_category = %d ",
                        idCategory)
                );
            } else if (idCategory != null && idCategory > -1) {
                // This branch covers only 0. It matches vendors whose category is null or points
                // to a category that is not active in this wedding. A null or negative idCategory
                // adds no filter, so every vendor of the wedding is counted.
                sql.append(String.format(new Locale("en", "US"),
                        "AND (v.id_category IS NULL OR v.id_category NOT IN (SELECT _id FROM %s WHERE active = 1 AND id_wedding = %d)) ",
                        CategoryDatabase.TABLE, id_wedding)
                );
            }
            // Closes the per-vendor subquery, aliased g, which the outer SUMs read.
            sql.append("GROUP BY v._id) g");

            cursor = db.rawQuery(sql.toString(), null);
            if (cursor.moveToFirst()) {
                // Column order here follows the outer SELECT list, from amount at 0 to
                // payments_complete at 9.
                result.setAmount(cursor.getDouble(0));
                result.setPaid(cursor.getDouble(1));
                result.setPending(cursor.getDouble(2));
                result.setVendorsTotal(cursor.getInt(3));
                result.setCostsTotal(cursor.getInt(4));
                result.setPaymentsTotal(cursor.getInt(5));
                result.setVendorsReserved(cursor.getInt(6));
                result.setVendorsPending(cursor.getInt(7));
                result.setVendorsRejected(cursor.getInt(8));
                result.setPaymentsPaid(cursor.getInt(9));
            }
            db.setTransactionSuccessful();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        }

        return result;
    }

    public final JSONArray getSynchronize(final Set<Integer> ids) throws JSONException {
        // There is no active filter, so inactive vendors of the given weddings are included. The
        // trailing aliases reuse the names id_user, id_wedding, id_category and id_cost to carry
        // unique ids in place of local integer keys. LEFT JOINs keep vendors whose category or
        // cost is null or missing, giving null for those ids.
        final String sql = String.format(new Locale("en", "US"),
                "SELECT q.*, u.id_unique id_user, w.id_unique id_wedding, c.id_unique id_category, ct.id_unique id_cost FROM %s q" +
                        " JOIN %s u ON (u._id = q.id_user)" +
                        " JOIN %s w ON (w._id = q.id_wedding)" +
                        " LEFT JOIN %s c ON (c._id = q.id_category)" +
                        " LEFT JOIN %s ct ON (ct._id = q.id_cost)" +
                        " WHERE w._id IN (%s) ",
                getTable(), UserDatabase.TABLE, WeddingDatabase.TABLE, CategoryDatabase.TABLE, CostDatabase.TABLE,
                TextUtils.join(", ", ids)
        );
        // The selected weddings come from ids joined with ", " inside the IN list. The row
        // handling is left to the base method together with the "time_synchronize" name.
        return super.getSynchronize(sql, "time_synchronize");
    }
}
