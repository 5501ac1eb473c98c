/*
 * Maps Attendee objects to rows of the attendees table for the current wedding and back. getValues
 * builds the column values for the base class to write. getItemByCursor reads the first 13 columns
 * by position, so it depends on the table's column order. getAll and getAllWithGuests build SQL
 * with ? arguments and hand it to query, which reads all rows inside a transaction. getSynchronize
 * builds a join that replaces local ids with unique ids and passes it to the base class.
 */
package app.milarix.android.guests.event.attendee;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.milarix.android.base.BaseClass;
import app.milarix.android.base.wedding.BaseWeddingDatabase;
import app.milarix.android.guests.guest.GuestDatabase;
import app.milarix.android.helpers.Helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The guests at each event. Columns: _id, id_unique, id_user, id_wedding, id_event, id_guest,
 * id_table, id_menu, id_list, status, invitation, update, active.
 */
public class AttendeeDatabase extends BaseWeddingDatabase {

    public static final String TABLE = "attendees";
    public static final String COLUMN_ID_EVENT = "id_event";
    public static final String COLUMN_ID_GUEST = "id_guest";
    public static final String COLUMN_ID_TABLE = "id_table";
    public static final String COLUMN_ID_MENU = "id_menu";
    public static final String COLUMN_ID_LIST = "id_list";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_INVITATION = "invitation";

    /**
     * The attendee's column count; in getAllWithGuests the joined guest columns start at this
     * index.
     */
    private static final int COLUMNS = 13;

    public AttendeeDatabase(Context context) {
        super(context);
    }

    @Override
    public String getTable() {
        return TABLE;
    }

    @Override
    protected ContentValues getValues(BaseClass item) {
        Attendee attendee = (Attendee) item;
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID_EVENT, attendee.getIdEvent());
        values.put(COLUMN_ID_GUEST, attendee.getIdGuest());
        values.put(COLUMN_ID_TABLE, attendee.getIdTable());
        values.put(COLUMN_ID_MENU, attendee.getIdMenu());
        values.put(COLUMN_ID_LIST, attendee.getIdList());
        values.put(COLUMN_STATUS, attendee.getStatus());
        // The boolean is stored as 1 or 0, matching the "> 0" read in getItemByCursor.
        values.put(COLUMN_INVITATION, attendee.getInvitation() ? 1 : 0);
        return addDefaultContentValues(values, attendee);
    }

    @Override
    protected Attendee getItemByCursor(Cursor cursor) {
        Attendee item = new Attendee(context);
        // Positions 0 to 12 follow the column order in the class comment; a reordered table would
        // shift every value.
        item.setId(cursor.getInt(0));
        item.setIdUnique(cursor.getString(1));
        item.setIdUser(cursor.getInt(2));
        item.setIdWedding(cursor.getInt(3));
        // Read as strings so a NULL column gives null instead of 0
        item.setIdEvent(Helper.parseInteger(cursor.getString(4), null));
        item.setIdGuest(Helper.parseInteger(cursor.getString(5), null));
        item.setIdTable(Helper.parseInteger(cursor.getString(6), null));
        item.setIdMenu(Helper.parseInteger(cursor.getString(7), null));
        item.setIdList(Helper.parseInteger(cursor.getString(8), null));
        // A NULL status column turns into "pending" through setStatus.
        item.setStatus(cursor.getString(9));
        item.setInvitation(cursor.getInt(10) > 0);
        item.setUpdate(Helper.getDateFromString(cursor.getString(11)));
        item.setActive(cursor.getInt(12) > 0);
        return item;
    }

    /**
     * The attendees of one event and/or one guest (null = any). activeGuests true keeps only those
     * whose guest is active, and for a companion whose parent guest is active too, as the event
     * counts do.
     */
    public List<Attendee> getAll(Integer idEvent, Integer idGuest, Boolean activeGuests) {
        List<String> args = new ArrayList<>();
        // The wedding id is always the first argument because its ? comes first in the SQL; the
        // optional arguments are appended in the same order as their ? marks.
        args.add(String.valueOf(id_wedding));
        String where = "";
        // Each filter appends its SQL text and its argument together, keeping the two in step; for
        // example idEvent 3 and idGuest null give the arguments [wedding id, "3"].
        if (idEvent != null) {
            where += "AND a." + COLUMN_ID_EVENT + " = ? ";
            args.add(String.valueOf(idEvent));
        }
        if (idGuest != null) {
            where += "AND a." + COLUMN_ID_GUEST + " = ? ";
            args.add(String.valueOf(idGuest));
        }
        if (Boolean.TRUE.equals(activeGuests)) {
            where += "AND EXISTS (SELECT g._id FROM guests g LEFT JOIN guests p ON (p._id = g.id_guest AND p.active = 1) " +
                    "WHERE g._id = a.id_guest AND g.active = 1 AND (g.id_guest IS NULL OR p._id IS NOT NULL)) ";
        }
        // Each optional piece begins with AND and follows the fixed conditions, so an empty filter
        // string still gives valid SQL.
        String sql = "SELECT a.* FROM " + TABLE + " a WHERE a.active = 1 AND a.id_wedding = ? " + where + "ORDER BY a._id ASC";
        return query(sql, args, false);
    }

    /**
     * The attendees of one event, each with its active guest (null when the guest is gone).
     */
    public List<Attendee> getAllWithGuests(int idEvent) {
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(id_wedding));
        args.add(String.valueOf(idEvent));
        // The active check sits in the JOIN condition rather than in WHERE, so attendees of
        // inactive or deleted guests stay in the result with null guest columns.
        String sql = "SELECT a.*, g.* FROM " + TABLE + " a LEFT JOIN " + GuestDatabase.TABLE + " g ON (g._id = a.id_guest AND g.active = 1) " +
                "WHERE a.active = 1 AND a.id_wedding = ? AND a.id_event = ? ORDER BY a._id ASC";
        return query(sql, args, true);
    }

    private List<Attendee> query(String sql, List<String> args, boolean withGuests) {
        SQLiteDatabase database = getDatabase();
        List<Attendee> list = new ArrayList<>();
        // If reading throws, the finally block closes the cursor and ends the transaction; without
        // setTransactionSuccessful the transaction is rolled back.
        database.beginTransactionNonExclusive();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, args.toArray(new String[0]));
            if (cursor.moveToFirst()) {
                do {
                    Attendee attendee = getItemByCursor(cursor);
                    // The guest's columns follow the attendee's 13
                    if (withGuests && !cursor.isNull(COLUMNS)) {
                        attendee.setGuest(GuestDatabase.getItemByCursor(context, cursor, COLUMNS));
                    }
                    list.add(attendee);
                } while (cursor.moveToNext());
            }
            database.setTransactionSuccessful();
        } finally {
            if (cursor != null) cursor.close();
            database.endTransaction();
        }
        return list;
    }

    public JSONArray getSynchronize(Set<Integer> weddingIDs) throws JSONException {
        // The local foreign keys are replaced by each parent's id_unique; LEFT JOINs keep the
        // rows whose table, menu or list is NULL.
        List<String> args = new ArrayList<>();
        // The fixed locale keeps the formatted SQL independent of the device's locale settings;
        // the aliases reuse the names of q's own id columns.
        String query = String.format(new Locale("en", "US"),
                "SELECT q.*, u.id_unique id_user, w.id_unique id_wedding, e.id_unique id_event, g.id_unique id_guest, " +
                        "t.id_unique id_table, m.id_unique id_menu, l.id_unique id_list FROM %s q " +
                        "JOIN %s u ON (u._id = q.id_user) JOIN %s w ON (w._id = q.id_wedding) " +
                        "LEFT JOIN %s e ON (e._id = q.id_event) LEFT JOIN %s g ON (g._id = q.id_guest) " +
                        "LEFT JOIN %s t ON (t._id = q.id_table) LEFT JOIN %s m ON (m._id = q.id_menu) LEFT JOIN %s l ON (l._id = q.id_list) " +
                        "WHERE w._id IN (%s) ",
                getTable(), "users", "weddings", "events", GuestDatabase.TABLE, "tables", "menus", "lists",
                getPlaceholders(weddingIDs, args));
        return super.getSynchronize(query, args, "time_synchronize");
    }
}
