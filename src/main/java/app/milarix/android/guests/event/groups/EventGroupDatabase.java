package app.milarix.android.guests.event.groups;

import android.content.Context;

import app.milarix.android.base.group.BaseGroup;
import app.milarix.android.base.group.BaseGroupDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The groups of one event (tables, menus, lists): the wedding's group columns and id_event.
 */
public abstract class EventGroupDatabase<T extends BaseGroup> extends BaseGroupDatabase<T> {

    public EventGroupDatabase(Context context) {
        super(context);
    }

    @Override
    public JSONArray getSynchronize(Set<Integer> weddingIDs) throws JSONException {
        // The row ids of user, wedding and event are replaced by their unique ids in the output;
        // the LEFT JOIN keeps the rows without event.
        List<String> args = new ArrayList<>();
        String query = String.format(new Locale("en", "US"),
                "SELECT q.*, u.id_unique id_user, w.id_unique id_wedding, e.id_unique id_event FROM %s q " +
                        "JOIN %s u ON (u._id = q.id_user) " +
                        "JOIN %s w ON (w._id = q.id_wedding) " +
                        "LEFT JOIN %s e ON (e._id = q.id_event) " +
                        "WHERE w._id IN (%s) ",
                getTable(),
                "users",
                "weddings",
                "events",
                getPlaceholders(weddingIDs, args));
        return super.getSynchronize(query, args, "time_synchronize");
    }
}
