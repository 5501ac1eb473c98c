/*
 * Storage for lists. getValues and getItemByCursor extend the inherited column mapping with
 * id_event, and getAll(int) narrows the inherited query to one event.
 */
package app.milarix.android.guests.event.groups.list;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.milarix.android.base.BaseClass;
import app.milarix.android.guests.event.groups.EventGroupDatabase;
import app.milarix.android.helpers.Helper;

/**
 * The lists of the events: the group columns, then id_event (index 9).
 */
public class ListDatabase extends EventGroupDatabase<List> {

    public static final String TABLE = "lists";
    public static final String COLUMN_ID_EVENT = "id_event";

    public ListDatabase(Context context) {
        super(context);
    }

    @Override
    public String getTable() {
        return TABLE;
    }

    @Override
    public List newInstance() {
        return new List(context);
    }

    @Override
    protected ContentValues getValues(BaseClass object) {
        ContentValues values = super.getValues(object);
        // A null id_event is stored as a null column value.
        values.put(COLUMN_ID_EVENT, ((List) object).getIdEvent());
        return values;
    }

    @Override
    protected List getItemByCursor(Cursor cursor) {
        List item = super.getItemByCursor(cursor);
        // Column 9 is read as a string so that an empty value can fall back to null instead of 0.
        item.setIdEvent(Helper.parseInteger(cursor.getString(9), null));
        return item;
    }

    public java.util.List<List> getAll(int idEvent) {
        // The event id is bound through the ? placeholder rather than pasted into the SQL text.
        return getAll("AND " + COLUMN_ID_EVENT + " = ?", String.valueOf(idEvent));
    }
}
