/*
 * Saves a place group's expanded state to the host activity's preferences under EXPANDED_PLACE
 * whenever an update runs.
 */
package app.milarix.android.guests.groups.place;

import android.content.Context;
import android.content.SharedPreferences;

import app.milarix.android.base.BaseActivity;
import app.milarix.android.guests.groups.Group;

public final class Place extends Group {

    public Place(Context context) {
        super(context);
    }

    @Override
    protected void updateExecuted() {
        // The context must be a BaseActivity, or this cast throws.
        SharedPreferences.Editor editor = ((BaseActivity) context).getPreferences().edit();
        editor.remove(EXPANDED_PLACE).apply();
        editor.putStringSet(EXPANDED_PLACE, getExpanded()).apply();
    }

}
