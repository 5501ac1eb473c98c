/*
 * Storage for menus. It adds id_event to the inherited values, reads it back from column 9, and
 * getAll(int) limits the inherited query to one event.
 */
package app.milarix.android.guests.event.groups.menu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.milarix.android.base.BaseClass;
import app.milarix.android.guests.event.groups.EventGroupDatabase;
import app.milarix.android.helpers.Helper;

/**
 * The menus of the events: the group columns, then id_event (index 9).
 */
public class MenuDatabase extends EventGroupDatabase<Menu> {

    public static final String TABLE = "menus";
    public static final String COLUMN_ID_EVENT = "id_event";

    public MenuDatabase(Context context) {
        super(context);
    }

    @Override
    public String getTable() {
        return TABLE;
    }

    @Override
    public Menu newInstance() {
        return new Menu(context);
    }

    @Override
    protected ContentValues getValues(BaseClass object) {
        ContentValues values = super.getValues(object);
        // A null id_event is stored as a null column value.
        values.put(COLUMN_ID_EVENT, ((Menu) object).getIdEvent());
        return values;
    }

    @Override
    protected Menu getItemByCursor(Cursor cursor) {
        Menu item = super.getItemByCursor(cursor);
        // Column 9 is read as a string so that an empty value can fall back to null instead of 0.
        item.setIdEvent(Helper.parseInteger(cursor.getString(9), null));
        return item;
    }

    public java.util.List<Menu> getAll(int idEvent) {
        // The event id is bound through the ? placeholder rather than pasted into the SQL text.
        return getAll("AND " + COLUMN_ID_EVENT + " = ?", String.valueOf(idEvent));
    }
}
