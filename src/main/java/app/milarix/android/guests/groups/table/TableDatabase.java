/*
 * Converts Table objects to rows of the "tables" table and back. It also loads all active tables
 * of the current wedding, each with the number of guests seated at it. getValues and
 * getItemByCursor define the column mapping. getAll appends the guest count as an extra column
 * after the table's own columns and stores it on each Table.
 */
package app.milarix.android.guests.groups.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.milarix.android.base.BaseClass;
import app.milarix.android.guests.groups.GroupDatabase;
import app.milarix.android.helpers.Helper;
import app.milarix.android.settings.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TableDatabase extends GroupDatabase {

    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_SEATS = "seats";
    public static final String TABLE = "tables";

    public TableDatabase(final Context context) {
        super(context);
    }

    @Override
    public Table newInstance() {
        return new Table(context);
    }

    @Override
    protected ContentValues getValues(final BaseClass bc) {
        Table table = (Table) bc;
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, table.getName());
        values.put(COLUMN_NOTE, table.getNote());
        values.put(TableDatabase.COLUMN_TYPE, table.getType());
        values.put(TableDatabase.COLUMN_SEATS, table.getSeats());
        values.put(COLUMN_POSITION, table.getPosition());
        return addDefaultContentValues(values, table);
    }

    @Override
    protected Table getItemByCursor(final Cursor cursor) {
        Table table = newInstance();
        table.setId(cursor.getInt(0));
        table.setIdUnique(cursor.getString(1));
        table.setIdUser(cursor.getInt(2));
        table.setIdWedding(cursor.getInt(3));
        table.setName(cursor.getString(4));
        table.setNote(cursor.getString(5));
        table.setType(cursor.getString(6));
        table.setSeats(cursor.getInt(7));
        // A missing position is passed to Helper.parseInteger with a null fallback; getAll orders
        // tables without a position last.
        table.setPosition(Helper.parseInteger(cursor.getString(8), null));
        table.setUpdate(Helper.getDateFromString(cursor.getString(9)));
        table.setActive(cursor.getInt(10) > 0);
        return table;
    }

    @Override
    public List<Table> getAll() {
        final SQLiteDatabase database = getDatabase();
        List<Table> list = new ArrayList<>();
        // Reads inside a non-exclusive transaction; the finally block always closes the cursor and
        // ends the transaction, even when the query fails.
        database.beginTransactionNonExclusive();
        Cursor cursor = null;

        try {
            // When the wedding's getCount() is false, only guests with a status are counted; when
            // it is true, every active guest at the table counts.
            String where = !Settings.getWedding(context).getCount() ?
                    "AND g.status IS NOT NULL" : "";

            // Left-joins this wedding's active guests onto each active table and counts them per
            // table. A row for a guest with id_guest is kept only when that guest is active in the
            // same wedding. Positioned tables come first by position, then the rest by id. Tables
            // with ids 5, 3 and 9 at positions 2, none and 1 come back as 9, 5, 3.
            cursor = database.rawQuery(String.format(new Locale("en", "US"),
                    "SELECT t.*, COUNT(g._id) count, p._id parent FROM %s t " +
                            "LEFT JOIN %s g ON (g.active = 1 AND g.id_wedding = %d AND t._id = g.id_table %s) " +
                            "LEFT JOIN %s p ON (p.active = 1 AND p.id_wedding = %d AND g.id_guest IS NOT NULL AND g.id_guest = p._id) " +
                            "WHERE t.active = 1 AND t.id_wedding = %d AND (g.id_guest IS NULL OR parent IS NOT NULL) GROUP BY t._id ORDER BY CASE WHEN t.position IS NOT NULL THEN 0 ELSE 1 END ASC, t.position ASC, _id ASC",
                    getTable(), "guests", id_wedding, where, "guests", id_wedding, id_wedding), null);

            if (cursor.moveToFirst()) {
                // Rows are only read when the first column of the first row is non-null.
                if (cursor.getString(0) != null) {
                    do {
                        Table table = getItemByCursor(cursor);
                        // The count alias follows the eleven columns that getItemByCursor reads,
                        // so it sits at index 11.
                        table.setCount(cursor.getInt(11));
                        list.add(table);
                    } while (cursor.moveToNext());
                }
            }
            database.setTransactionSuccessful();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            database.endTransaction();
        }
        return list;
    }

    @Override
    public String getTable() {
        return TABLE;
    }
}
