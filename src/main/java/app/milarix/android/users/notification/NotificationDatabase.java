/*
 * Maps notification rows for the sync only. getValues writes just the shared default columns, and
 * getItemByCursor reads back the id, id_unique, update time and active flag into a plain
 * BaseClass. getSynchronize builds the query that exports every user's rows with unique ids and
 * passes it to the base sync.
 */
package app.milarix.android.users.notification;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.milarix.android.base.BaseClass;
import app.milarix.android.base.database.BaseDatabase;
import app.milarix.android.helpers.Helper;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The users' notifications (rows of "notifications": type and id_item name the item), which only
 * travel with the sync.
 */
public class NotificationDatabase extends BaseDatabase {

    public static final String TABLE = "notifications";

    public NotificationDatabase(Context context) {
        super(context);
    }

    @Override
    public String getTable() {
        return TABLE;
    }

    @Override
    protected ContentValues getValues(BaseClass item) {
        return addDefaultContentValues(new ContentValues(), item);
    }

    @Override
    protected BaseClass getItemByCursor(Cursor cursor) {
        BaseClass item = new BaseClass(context);
        // Indexes 0, 1, 5 and 6 assume _id and id_unique lead the table and update and active sit
        // at indexes 5 and 6; the columns at indexes 2 to 4 are not read.
        item.setId(cursor.getInt(0));
        item.setIdUnique(cursor.getString(1));
        item.setUpdate(Helper.getDateFromString(cursor.getString(5)));
        item.setActive(cursor.getInt(6) > 0);
        return item;
    }

    public final JSONArray getSynchronize() throws JSONException {
        // All users' rows, with the id_unique of the user and of the item in place of local ids.
        String query = String.format(new Locale("en", "US"),
                "SELECT q.*, " +
                        "u.id_unique id_user, " +
                        "%s id_item " +
                        "FROM %s q " +
                        "JOIN %s u ON (u._id = q.id_user) " +
                        "WHERE 1 = 1 ",
                getItemIdUnique(),
                getTable(),
                "users"
        );
        return super.getSynchronize(query, "time_synchronize");
    }
}
