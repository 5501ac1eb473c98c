/*
 * Storage for tables. It adds type, seats and id_event to the inherited values. Unlike lists and
 * menus, it builds each Table from the cursor itself, so its column indexes must match the stored
 * column order.
 */
package app.milarix.android.guests.event.groups.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.milarix.android.base.BaseClass;
import app.milarix.android.guests.event.groups.EventGroupDatabase;
import app.milarix.android.helpers.Helper;

import java.util.List;

/**
 * The tables of the events. Columns: _id, id_unique, id_user, id_wedding, name, note, type, seats,
 * position, update, active, id_event.
 */
public class TableDatabase extends EventGroupDatabase<Table> {

    public static final String TABLE = "tables";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_SEATS = "seats";
    public static final String COLUMN_ID_EVENT = "id_event";

    public TableDatabase(Context context) {
        super(context);
    }

    @Override
    public String getTable() {
        return TABLE;
    }

    @Override
    public Table newInstance() {
        return new Table(context);
    }

    @Override
    protected ContentValues getValues(BaseClass object) {
        Table table = (Table) object;
        // super.getValues supplies the shared group columns; the three table columns are added on
        // top.
        ContentValues values = super.getValues(table);
        values.put(COLUMN_TYPE, table.getType());
        values.put(COLUMN_SEATS, table.getSeats());
        values.put(COLUMN_ID_EVENT, table.getIdEvent());
        return values;
    }

    @Override
    protected Table getItemByCursor(Cursor cursor) {
        // Every column is read by its index, in the order listed above. Inserting a column means
        // shifting every later index here.
        Table item = newInstance();
        item.setId(cursor.getInt(0));
        item.setIdUnique(cursor.getString(1));
        item.setIdUser(cursor.getInt(2));
        item.setIdWedding(cursor.getInt(3));
        item.setName(cursor.getString(4));
        item.setNote(cursor.getString(5));
        // setType ignores an empty value, which leaves "round", and setSeats clamps the count to
        // 0..999.
        item.setType(cursor.getString(6));
        item.setSeats(cursor.getInt(7));
        // position and id_event are read as strings so that an empty value can fall back to null
        // instead of 0.
        item.setPosition(Helper.parseInteger(cursor.getString(8), null));
        item.setUpdate(Helper.getDateFromString(cursor.getString(9)));
        // Any positive value counts as active.
        item.setActive(cursor.getInt(10) > 0);
        item.setIdEvent(Helper.parseInteger(cursor.getString(11), null));
        return item;
    }

    public List<Table> getAll(int idEvent) {
        // The event id is bound through the ? placeholder rather than pasted into the SQL text.
        return getAll("AND " + COLUMN_ID_EVENT + " = ?", String.valueOf(idEvent));
    }
}
