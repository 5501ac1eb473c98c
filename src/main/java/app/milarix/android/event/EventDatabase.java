/*
 * Maps Event objects to rows of the events table and back, and limits each query to the id_wedding
 * held by the base class. getValues sets the columns for writes, and getItemByCursor reads a row
 * by position, so its order must match the table. getOne and getAllWithCount run raw SQL in
 * non-exclusive transactions and close the cursor and end the transaction in finally blocks.
 * getAllWithCount also counts each event's attendees by status through joins on the attendees and
 * guests tables. getSynchronize selects the rows for a set of wedding ids and passes the query to
 * the base class.
 */
package app.milarix.android.event;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.milarix.android.base.BaseClass;
import app.milarix.android.base.group.BaseGroupDatabase;
import app.milarix.android.helpers.Helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * EventDatabase class
 */
public class EventDatabase extends BaseGroupDatabase<Event> {
    public static final String TABLE = "events";

    private static final String COLUMN_ID_ICON = "id_icon";
    public static final String COLUMN_DATE_START = "date_start";
    public static final String COLUMN_DATE_END = "date_end";
    private static final String COLUMN_ADDRESS = "address";

    public EventDatabase(Context context) {
        super(context);
    }

    @Override
    public String getTable() {
        return TABLE;
    }

    @Override
    public Event newInstance() {
        return new Event(context);
    }

    @Override
    protected ContentValues getValues(BaseClass item) {
        // An item that is not an Event throws ClassCastException here.
        Event event = (Event) item;

        ContentValues values = new ContentValues();

        values.put(COLUMN_ID_ICON, event.getIdIcon());
        values.put(COLUMN_NAME, event.getName());
        values.put(COLUMN_NOTE, event.getNote());
        // Dates are stored as strings built by the base class getDateAsString, and getItemByCursor
        // parses them back with Helper.getDateFromString.
        values.put(COLUMN_DATE_START, event.getDateStartAsString());
        values.put(COLUMN_DATE_END, event.getDateEndAsString());
        values.put(COLUMN_ADDRESS, event.getAddress());
        values.put(COLUMN_POSITION, event.getPosition());

        // addDefaultContentValues from the base class adds the shared columns for this event.
        return addDefaultContentValues(values, event);
    }

    @Override
    protected Event getItemByCursor(Cursor data) {
        Event event = new Event(context);

        // Columns are read by index, so the table must hold _id, id_unique, id_user, id_wedding,
        // id_icon, name, note, date_start, date_end, address, position, the update time and active
        // as columns 0 to 12, in that order.
        int counter = 0;
        event.setId(data.getInt(counter++));
        event.setIdUnique(data.getString(counter++));
        event.setIdUser(data.getInt(counter++));
        event.setIdWedding(data.getInt(counter++));

        // id_icon and position are read as strings and parsed with null as the fallback value.
        event.setIdIcon(Helper.parseInteger(data.getString(counter++), null));
        event.setName(data.getString(counter++));
        event.setNote(data.getString(counter++));
        event.setDateStart(Helper.getDateFromString(data.getString(counter++)));
        event.setDateEnd(Helper.getDateFromString(data.getString(counter++)));
        event.setAddress(data.getString(counter++));
        event.setPosition(Helper.parseInteger(data.getString(counter++), null));

        event.setUpdate(Helper.getDateFromString(data.getString(counter++)));
        // The counter is not advanced after this read, so the active flag at index 12 is the last
        // column the method uses.
        event.setActive(data.getInt(counter) > 0);

        return event;
    }

    public Event getOne(int _id) {
        Event event = null;

        SQLiteDatabase database = getDatabase();
        // setTransactionSuccessful is called only if the query succeeds; the finally block closes
        // the cursor first and then ends the transaction.
        database.beginTransactionNonExclusive();
        Cursor data = null;

        try {
            // The US locale keeps %d in ASCII digits. Only an active row of the current wedding
            // matches.
            String query = String.format(new Locale("en", "US"),
                    "SELECT * FROM %s WHERE _id = %d AND active = 1 AND id_wedding = %d",
                    getTable(),
                    _id,
                    id_wedding);

            data = database.rawQuery(query, null);

            // Only the first row is read; the method returns null when no row matches.
            if (data.moveToFirst()) {
                event = getItemByCursor(data);
            }

            database.setTransactionSuccessful();
        } finally {
            if (data != null) {
                data.close();
            }
            database.endTransaction();
        }

        return event;
    }

    @Override
    public List<Event> getAll() {
        return super.getAll();
    }

    public List<Event> getAllWithCount() {
        SQLiteDatabase database = getDatabase();

        List<Event> list = new ArrayList<>();

        database.beginTransactionNonExclusive();
        Cursor data = null;

        try {
            // The LEFT JOINs keep events that have no attendees, and their three sums come out 0.
            // Each SUM counts an attendee only when its guest row is active. A guest row that
            // names a parent in id_guest joins the parent guest p. The WHERE clause removes joined
            // rows whose guest has a parent that is not found active, before grouping. Events with
            // a position come first in ascending order, then those without, with _id breaking
            // ties; positions 2, null and 1 give 1, 2, null.
            String query = String.format(new Locale("en", "US"),
                    "SELECT e.*, p._id parent, SUM(CASE WHEN a.status = 'accepted' AND g.active = 1 THEN 1 ELSE 0 END) attendees_accepted, SUM(CASE WHEN a.status = 'pending' AND g.active = 1 THEN 1 ELSE 0 END) attendees_pending, SUM(CASE WHEN a.status = 'denied' AND g.active = 1 THEN 1 ELSE 0 END) attendees_denied " +
                            "FROM %s e " +
                            "LEFT JOIN %s a ON " +
                                "(a.active = 1 AND " +
                                "a.id_wedding = %d AND " +
                                "e._id = a.id_event) " +
                            "LEFT JOIN %s g ON " +
                                "(g.active = 1 AND " +
                                "g.id_wedding = %d AND " +
                                "a.id_guest = g._id) " +
                            "LEFT JOIN %s p ON " +
                                "(p.active = 1 AND " +
                                "p.id_wedding = %d AND " +
                                "g.id_guest IS NOT NULL AND " +
                                "g.id_guest = p._id) " +
                            "WHERE " +
                                "e.active = 1 AND " +
                                "e.id_wedding = %d AND " +
                                "(g.id_guest IS NULL OR parent IS NOT NULL) " +
                            "GROUP BY e._id " +
                            "ORDER BY " +
                            "CASE WHEN e.position IS NOT NULL THEN 0 ELSE 1 END ASC, " +
                            "e.position ASC, " +
                            "e._id ASC",
                    getTable(),
                    "attendees",
                    id_wedding,
                    "guests",
                    id_wedding,
                    "guests",
                    id_wedding,
                    id_wedding);

            data = database.rawQuery(query, null);

            if (data.moveToFirst()) {
                do {
                    Event event = getItemByCursor(data);
                    // e.* fills indexes 0 to 12 and parent is 13, so the three sums are at 14, 15
                    // and 16; adding a column to events shifts these indexes.
                    event.setAttendeesAccepted(data.getInt(14));
                    event.setAttendeesPending(data.getInt(15));
                    event.setAttendeesDenied(data.getInt(16));
                    list.add(event);
                } while (data.moveToNext());
            }

            // As in getOne, setTransactionSuccessful is reached only when the loop finishes; an
            // exception skips it, and endTransaction in finally then rolls back.
            database.setTransactionSuccessful();
        } finally {
            if (data != null) {
                data.close();
            }
            database.endTransaction();
        }

        return list;
    }

    @Override
    public final JSONArray getSynchronize(Set<Integer> weddingIDs) throws JSONException {
        // weddingIDs are joined with ", ", so {3, 7} becomes IN (3, 7). The user and wedding
        // unique ids come after q's own columns and use the same names, id_user and id_wedding.
        String query = String.format(new Locale("en", "US"),
            "SELECT q.*, u.id_unique id_user, w.id_unique id_wedding FROM %s q " +
                "JOIN %s u ON (u._id = q.id_user) " +
                "JOIN %s w ON (w._id = q.id_wedding) " +
                "WHERE w._id IN (%s) ",
            getTable(),
            "users",
            "weddings",
            TextUtils.join(", ", weddingIDs)
        );

        return super.getSynchronize(query, "time_synchronize");
    }
}
