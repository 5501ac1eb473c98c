/*
 * Maps rows of the "tokens" table to plain BaseClass items and builds their sync export. Reading
 * keeps only the id, id_unique, update time and active flag. Writing stores only what
 * addDefaultContentValues adds, so no other column of the table is touched here. getSynchronize
 * joins each token row to its user, so the exported row carries the user's id_unique.
 */
package app.milarix.android.users.token;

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
 * The users' sign-in tokens (rows of "tokens"), which only travel with the sync.
 */
public class TokenDatabase extends BaseDatabase {

    public static final String TABLE = "tokens";

    public TokenDatabase(Context context) {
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
        // Columns are read by position: 0 is _id, 1 is id_unique, 4 is the update time and 5 is
        // the active flag. Columns 2 and 3 are skipped, so a change to the table's column order
        // breaks this mapping.
        BaseClass item = new BaseClass(context);
        item.setId(cursor.getInt(0));
        item.setIdUnique(cursor.getString(1));
        item.setUpdate(Helper.getDateFromString(cursor.getString(4)));
        item.setActive(cursor.getInt(5) > 0);
        return item;
    }

    public final JSONArray getSynchronize() throws JSONException {
        // All users' rows, with the user's id_unique in place of the local id.
        String query = String.format(new Locale("en", "US"),
                "SELECT q.*, " +
                        "u.id_unique id_user " +
                        "FROM %s q " +
                        "JOIN %s u ON (u._id = q.id_user) " +
                        "WHERE 1 = 1 ",
                getTable(),
                "users"
        );
        return super.getSynchronize(query, "time_synchronize");
    }
}
