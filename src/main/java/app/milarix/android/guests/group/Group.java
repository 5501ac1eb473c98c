/*
 * Wedding-wide guest group with no link to an event; apart from BaseGroup it only stores its
 * expanded state under EXPANDED_GROUP.
 */
package app.milarix.android.guests.group;

import android.content.Context;
import android.preference.PreferenceManager;

import app.milarix.android.base.group.BaseGroup;

/**
 * A group of guests of the wedding (family, friends, ...).
 */
public class Group extends BaseGroup {

    public Group(Context context) {
        super(context);
    }

    // The collapsed groups are kept in the preferences
    @Override
    protected void updateExecuted() {
        // Replaces the EXPANDED_GROUP set in the default preferences with getExpanded(); each step
        // is committed with apply() in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(EXPANDED_GROUP).apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet(EXPANDED_GROUP, getExpanded()).apply();
    }
}
