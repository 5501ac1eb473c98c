/*
 * Menu variant of the shared group type whose update hook rewrites the EXPANDED_MENU preference
 * from getExpanded(). It reaches the preferences by casting the context to BaseActivity.
 */
package app.milarix.android.guests.groups.menu;

import android.content.Context;
import android.content.SharedPreferences;

import app.milarix.android.base.BaseActivity;
import app.milarix.android.guests.groups.Group;

public final class Menu extends Group
{

    // Constructor
    public Menu(Context context)
    {
        super(context);
    }

    // Update executed
    protected void updateExecuted()
    {
        SharedPreferences.Editor editor = ((BaseActivity)context).getPreferences().edit();
        editor.remove(EXPANDED_MENU).apply();
        editor.putStringSet(EXPANDED_MENU, getExpanded()).apply();
    }

}
