/*
 * Stores categories through the group table logic of BaseGroupDatabase and adds only the id_icon
 * column, on write and on read.
 */
package app.milarix.android.category;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.milarix.android.base.BaseClass;
import app.milarix.android.base.group.BaseGroupDatabase;

public class CategoryDatabase extends BaseGroupDatabase<Category> {

    public static final String TABLE = "categories";
    private static final String COLUMN_ID_ICON = "id_icon";

    public CategoryDatabase(Context context) {
        super(context);
    }

    @Override
    public Category newInstance() {
        return new Category(context);
    }

    @Override
    public String getTable() {
        return TABLE;
    }

    @Override
    protected ContentValues getValues(BaseClass object) {
        // The group columns come from the base class; a null id_icon is stored as NULL.
        ContentValues values = super.getValues(object);
        values.put(COLUMN_ID_ICON, ((Category) object).getIdIcon());
        return values;
    }

    // id_icon follows the nine group columns
    @Override
    protected Category getItemByCursor(Cursor cursor) {
        Category item = super.getItemByCursor(cursor);
        // A NULL id_icon stays null, which makes Category fall back to the base icon.
        item.setIdIcon(!cursor.isNull(9) ? cursor.getInt(9) : null);
        return item;
    }
}
