/*
 * Stores a wedding's schedule records in the "records" table and reads them back for the schedule
 * screens. getValues and getItemByCursor are the two halves of the row mapping that the base
 * database uses for writes and reads. getAll lists records filtered by event, by day or both, and
 * getDays lists the distinct dates for the day pages. Both queries are limited to the id_wedding
 * held by the base class and to active rows. Each runs in a non-exclusive transaction that is
 * always ended, with its cursor closed first.
 */
package app.milarix.android.schedule.record;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.milarix.android.base.BaseClass;
import app.milarix.android.base.wedding.BaseWeddingDatabase;
import app.milarix.android.helpers.Helper;
import app.milarix.android.schedule.record.day.Day;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Records of the current wedding's schedule.
 */
public class RecordDatabase extends BaseWeddingDatabase {

    public static final String TABLE = "records";
    private static final String COLUMN_ID_EVENT = "id_event";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_DATE = "date";

    public RecordDatabase(Context context) {
        super(context);
    }

    @Override
    public String getTable() {
        return TABLE;
    }

    @Override
    protected ContentValues getValues(BaseClass item) {
        Record record = (Record) item;
        ContentValues values = new ContentValues();
        // The event id may be null for a record with no event and is stored as it is; the date
        // goes in as the text from getDateAsString.
        values.put(COLUMN_ID_EVENT, record.getIdEvent());
        values.put(COLUMN_NAME, record.getName());
        values.put(COLUMN_DATE, record.getDateAsString());
        return addDefaultContentValues(values, record);
    }

    @Override
    protected Record getItemByCursor(Cursor cursor) {
        Record item = new Record(context);
        // The indexes assume the column order of SELECT *: _id, id_unique, id_user, id_wedding,
        // id_event, name, date, update, active, so any change to the table's columns must be
        // mirrored here.
        item.setId(cursor.getInt(0));
        item.setIdUnique(cursor.getString(1));
        item.setIdUser(cursor.getInt(2));
        item.setIdWedding(cursor.getInt(3));
        // id_event is read as text and parsed with null as the fallback, so a record without an
        // event comes back with a null id.
        item.setIdEvent(Helper.parseInteger(cursor.getString(4), null));
        item.setName(cursor.getString(5));
        item.setDate(Helper.getDateFromString(cursor.getString(6)));
        item.setUpdate(Helper.getDateFromString(cursor.getString(7)));
        // Any positive value in active counts as active.
        item.setActive(cursor.getInt(8) > 0);
        return item;
    }

    /**
     * The records of one event (idEvent) or of one day (day), or both, in time order.
     */
    public List<Record> getAll(Integer idEvent, Date day) {
        SQLiteDatabase db = getDatabase();
        List<Record> items = new ArrayList<>();
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(id_wedding));
        // Each optional filter adds its own "AND ... = ? " clause and pushes its argument in the
        // same order as its placeholder; for example idEvent 5 and a day give args [id_wedding,
        // "5", the day's text]. Every clause ends in a space so the next clause or ORDER BY joins
        // cleanly.
        String where = "";
        if (idEvent != null) {
            where += "AND " + COLUMN_ID_EVENT + " = ? ";
            args.add(String.valueOf(idEvent));
        }
        if (day != null) {
            where += "AND DATE(" + COLUMN_DATE + ") = ? ";
            // The day is formatted with FORMAT_DATE_MAIN and compared with SQLite's DATE(), so the
            // two must give the same text for a row to match.
            args.add(Helper.getStringFromDate(day, Helper.FORMAT_DATE_MAIN));
        }
        db.beginTransactionNonExclusive();
        Cursor cursor = null;
        try {
            // Ties on date and time fall back to _id, giving a fixed order for records at the same
            // moment.
            String query = String.format(new Locale("en", "US"),
                    "SELECT * FROM %s WHERE active = 1 AND id_wedding = ? %s" +
                            "ORDER BY DATETIME(" + COLUMN_DATE + ") ASC, _id ASC",
                    getTable(), where);
            cursor = db.rawQuery(query, args.toArray(new String[0]));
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
     * Each date that has records, in order: the pages of the day mode.
     */
    public List<Day> getDays() {
        SQLiteDatabase db = getDatabase();
        List<Day> items = new ArrayList<>();
        db.beginTransactionNonExclusive();
        Cursor cursor = null;
        try {
            String query = String.format(new Locale("en", "US"),
                    "SELECT DATE(" + COLUMN_DATE + ") day FROM %s " +
                            "WHERE active = 1 AND id_wedding = ? AND DATE(" + COLUMN_DATE + ") IS NOT NULL " +
                            "GROUP BY day ORDER BY day ASC",
                    getTable());
            cursor = db.rawQuery(query, new String[]{String.valueOf(id_wedding)});
            if (cursor.moveToFirst()) {
                do {
                    // The day text is parsed back with the same FORMAT_DATE_MAIN pattern used by
                    // getAll's day filter.
                    items.add(new Day(Helper.getDateFromString(cursor.getString(0), Helper.FORMAT_DATE_MAIN)));
                } while (cursor.moveToNext());
            }
            db.setTransactionSuccessful();
        } finally {
            if (cursor != null) cursor.close();
            db.endTransaction();
        }
        return items;
    }

    public JSONArray getSynchronize(Set<Integer> weddingIDs) throws JSONException {
        return getSynchronizeOfEvents(weddingIDs);
    }
}
