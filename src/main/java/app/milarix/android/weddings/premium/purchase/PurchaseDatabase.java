/*
 * Stores purchase records in the purchases table and reads them back. getValues maps a Purchase to
 * columns for the base class's writes, and getItemByCursor maps a row back by column position. The
 * token lookup and the full listing each read inside a non-exclusive transaction and close the
 * cursor in finally. getAllForVerification picks the purchases of one vendor that are due for a
 * fresh check and returns them as JSON. getSynchronize builds a join query that the base class
 * runs for syncing.
 */
package app.milarix.android.weddings.premium.purchase;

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
import org.json.JSONObject;

public class PurchaseDatabase extends BaseWeddingDatabase {

    /**
     * WeddingDatabase reads TABLE and the expiration column in its joins to mark a wedding
     * premium, so renaming either changes those queries too.
     */
    public static final String TABLE = "purchases";
    private static final String COLUMN_ID_PRODUCT = "id_product";
    private static final String COLUMN_ID_PURCHASE = "id_purchase";
    private static final String COLUMN_VENDOR = "vendor";
    private static final String COLUMN_TYPE = "type";
    public static final String COLUMN_TOKEN = "token";
    public static final String COLUMN_DATE_PURCHASE = "date_purchase";
    public static final String COLUMN_DATE_EXPIRATION = "date_expiration";
    public static final String COLUMN_VERIFICATION = "verification";

    public PurchaseDatabase(Context context) {
        super(context);
    }

    @Override
    public String getTable() {
        return TABLE;
    }

    @Override
    protected ContentValues getValues(BaseClass item) {
        Purchase classItem = (Purchase) item;
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID_PRODUCT, classItem.getIdProduct());
        values.put(COLUMN_ID_PURCHASE, classItem.getIdPurchase());
        values.put(COLUMN_VENDOR, classItem.getVendor());
        values.put(COLUMN_TYPE, classItem.getType());
        values.put(COLUMN_TOKEN, classItem.getToken());
        // Dates are stored as the text that the Purchase getters produce, and getItemByCursor
        // parses them back with Helper.getDateFromString.
        values.put(COLUMN_DATE_PURCHASE, classItem.getDatePurchaseAsString());
        values.put(COLUMN_DATE_EXPIRATION, classItem.getDateExpirationAsString());
        values.put(COLUMN_VERIFICATION, classItem.getVerificationAsString());
        return addDefaultContentValues(values, classItem);
    }

    @Override
    protected Purchase getItemByCursor(Cursor cursor) {
        // The indices follow the table's column order: id, unique id, user and wedding first, then
        // the eight purchase columns, then update at 12 and the active flag at 13. Adding or
        // moving a column shifts every index after it.
        Purchase item = new Purchase(context);
        item.setId(cursor.getInt(0));
        item.setIdUnique(cursor.getString(1));
        item.setIdUser(cursor.getInt(2));
        item.setIdWedding(cursor.getInt(3));
        item.setIdProduct(cursor.getString(4));
        item.setIdPurchase(cursor.getString(5));
        item.setVendor(cursor.getString(6));
        item.setType(cursor.getString(7));
        item.setToken(cursor.getString(8));
        item.setDatePurchase(Helper.getDateFromString(cursor.getString(9)));
        item.setDateExpiration(Helper.getDateFromString(cursor.getString(10)));
        item.setVerification(Helper.getDateFromString(cursor.getString(11)));
        item.setUpdate(Helper.getDateFromString(cursor.getString(12)));
        item.setActive(cursor.getInt(13) > 0);
        return item;
    }

    public Purchase getOne(String token) {
        // A null or empty token returns null without opening a transaction.
        if (TextUtils.isEmpty(token)) return null;

        Purchase item = null;
        SQLiteDatabase db = getDatabase();
        db.beginTransactionNonExclusive();
        Cursor cursor = null;
        try {
            // The US locale keeps String.format's output independent of the device locale, and the
            // token is bound as a parameter rather than formatted in.
            String query = String.format(new Locale("en", "US"),
                    "SELECT * FROM %s " +
                            "WHERE " + COLUMN_TOKEN + " = ? " +
                            "LIMIT 1",
                    getTable());
            cursor = db.rawQuery(query, new String[]{token});
            if (cursor.moveToFirst()) {
                // A row whose first column is NULL counts as no match, so item stays null.
                if (cursor.getString(0) != null) {
                    item = getItemByCursor(cursor);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            // Both cleanups sit in finally so they also run when the query throws; if
            // setTransactionSuccessful was not reached, endTransaction rolls the transaction back.
            if (cursor != null) cursor.close();
            db.endTransaction();
        }
        return item;
    }

    public List<Purchase> getAll() {
        SQLiteDatabase db = getDatabase();
        List<Purchase> items = new ArrayList<>();
        db.beginTransactionNonExclusive();
        Cursor cursor = null;
        try {
            String query = String.format(new Locale("en", "US"),
                    "SELECT * FROM %s",
                    getTable());
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    Purchase item = getItemByCursor(cursor);
                    items.add(item);
                } while (cursor.moveToNext());
            }
            db.setTransactionSuccessful();
        } finally {
            if (cursor != null) cursor.close();
            db.endTransaction();
        }
        return items;
    }

    public JSONArray getAllForVerification() throws JSONException {
        SQLiteDatabase db = getDatabase();
        JSONArray jsonItemsArray = new JSONArray();
        db.beginTransactionNonExclusive();
        Cursor cursor = null;
        try {
            // A row qualifies when the vendor matches, a token exists, the row is active, and the
            // last check is missing or at least a day old (checked on the 9th, due again from the
            // 10th). One more condition must hold: the last check came before expiration, the
            // purchase is at most five days old, or today is within a day of expiration (expiring
            // on the 20th: due from the 19th through the 21st).
            String query = String.format(new Locale("en", "US"),
                    "SELECT id_unique, id_product, vendor, type, token " +
                            "FROM %s " +
                            "WHERE " + COLUMN_VENDOR + " = '%s' " +
                            "AND token IS NOT NULL " +
                            "AND active = 1 " +
                            "AND (" +
                            "verification IS NULL " +
                            "OR DATE(" + COLUMN_VERIFICATION + ", '1 days') <= DATE(DATETIME('now', 'localtime'))" +
                            ") " +
                            "AND (" +
                            "DATE(" + COLUMN_VERIFICATION + ") < DATE(" + COLUMN_DATE_EXPIRATION + ") " +
                            "OR DATE(" + COLUMN_DATE_PURCHASE + ", '5 days') >= DATE(DATETIME('now', 'localtime')) " +
                            "OR (" +
                            "DATE(" + COLUMN_DATE_EXPIRATION + ", '1 days') >= DATE(DATETIME('now', 'localtime')) " +
                            "AND DATE(" + COLUMN_DATE_EXPIRATION + ", '-1 days') <= DATE(DATETIME('now', 'localtime'))" +
                            ")" +
                            ")",
                    getTable(), "google-play");
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    // The base class's cursorToJSON builds one object from the five selected
                    // columns, so each element holds only these fields and not a whole Purchase.
                    JSONObject jsonItem = cursorToJSON(cursor);
                    jsonItemsArray.put(jsonItem);
                } while (cursor.moveToNext());
            }
            db.setTransactionSuccessful();
        } finally {
            if (cursor != null) cursor.close();
            db.endTransaction();
        }
        return jsonItemsArray;
    }

    public final JSONArray getSynchronize(Set<Integer> weddingsIds) throws JSONException {
        // The joins add the id_unique values of the referenced user and wedding after q.*, under
        // the names id_user and id_wedding. The ids are joined into the IN list in the set's
        // iteration order, so a set holding 2 and 5 gives IN (2, 5).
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
                TextUtils.join(", ", weddingsIds)
        );
        return super.getSynchronize(query, "time_synchronize");
    }
}
