/*
 * Group tied to an event: besides BaseGroup it holds only a nullable id_event, which MenuDatabase
 * stores and reads, and its own expanded-state key.
 */
package app.milarix.android.guests.event.groups.menu;

import android.content.Context;
import android.preference.PreferenceManager;

import app.milarix.android.base.group.BaseGroup;

/**
 * A menu of one event; its attendees are its items.
 */
public class Menu extends BaseGroup {

    private Integer id_event;

    public Menu(Context context) {
        super(context);
    }

    public Integer getIdEvent() {
        return id_event;
    }

    public void setIdEvent(Integer id_event) {
        this.id_event = id_event;
    }

    // The collapsed menus are kept in the preferences
    @Override
    protected void updateExecuted() {
        // Clears the EXPANDED_MENU entry and then writes getExpanded() under the same key. Both
        // edits are committed with apply(), so storage is written in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(EXPANDED_MENU).apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet(EXPANDED_MENU, getExpanded()).apply();
    }
}
