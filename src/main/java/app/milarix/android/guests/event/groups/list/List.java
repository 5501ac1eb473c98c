/*
 * Group tied to an event: besides BaseGroup it holds only a nullable id_event, which ListDatabase
 * stores and reads, and its own expanded-state key.
 */
package app.milarix.android.guests.event.groups.list;

import android.content.Context;
import android.preference.PreferenceManager;

import app.milarix.android.base.group.BaseGroup;

/**
 * A list of one event; its attendees are its items.
 */
public class List extends BaseGroup {

    private Integer id_event;

    public List(Context context) {
        super(context);
    }

    public Integer getIdEvent() {
        return id_event;
    }

    public void setIdEvent(Integer id_event) {
        this.id_event = id_event;
    }

    // The collapsed lists are kept in the preferences
    @Override
    protected void updateExecuted() {
        // Clears the EXPANDED_LIST entry and then writes getExpanded() under the same key. Each
        // edit is committed with apply(), so the write to storage happens in the background, in
        // this order.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(EXPANDED_LIST).apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet(EXPANDED_LIST, getExpanded()).apply();
    }
}
