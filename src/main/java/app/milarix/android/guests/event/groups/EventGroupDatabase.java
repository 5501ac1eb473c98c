/*
 * Base storage for groups tied to one event. It overrides synchronisation so that tables, menus
 * and lists all export through getSynchronizeOfEvents for the given wedding ids, rather than
 * through the inherited getSynchronize.
 */
package app.milarix.android.guests.event.groups;

import android.content.Context;

import app.milarix.android.base.group.BaseGroup;
import app.milarix.android.base.group.BaseGroupDatabase;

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
        return getSynchronizeOfEvents(weddingIDs);
    }
}
