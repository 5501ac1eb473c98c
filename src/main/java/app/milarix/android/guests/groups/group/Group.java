/*
 * Group variant whose update hook rewrites the EXPANDED_GROUP preference from getExpanded(). It
 * reaches the preferences by casting the stored context to BaseActivity, so that context must be
 * one.
 */
package app.milarix.android.guests.groups.group;

import android.content.Context;
import android.content.SharedPreferences;

import app.milarix.android.base.BaseActivity;

public final class Group extends app.milarix.android.guests.groups.Group
{

    // Constructor
    public Group(Context context)
    {
        super(context);
    }

    // Update executed
    protected void updateExecuted()
    {
        SharedPreferences.Editor editor = ((BaseActivity)context).getPreferences().edit();
        editor.remove(EXPANDED_GROUP).apply();
        editor.putStringSet(EXPANDED_GROUP, getExpanded()).apply();
    }

}
