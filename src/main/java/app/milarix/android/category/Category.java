/*
 * A category for tasks, costs and vendors, built on BaseGroup, that adds an optional icon number
 * resolved to a drawable at display time. After an update it also saves the group's expanded set
 * to the default shared preferences.
 */
package app.milarix.android.category;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.milarix.android.base.group.BaseGroup;

/**
 * A category of tasks, costs and vendors; id_icon names its drawable ic_category_<id_icon>.
 */
public class Category extends BaseGroup {

    private Integer id_icon;

    public Category(Context context) {
        super(context);
    }

    // Reads no resources, so it may run in a field initializer before the activity has a base
    public Category(Context context, int id) {
        super(context);
        setId(id);
    }

    public Integer getIdIcon() {
        return id_icon;
    }

    public void setIdIcon(Integer id_icon) {
        this.id_icon = id_icon;
    }

    @Override
    public int getIconResource() {
        // getIdentifier returns 0 when no drawable has the name, for example id_icon 7 with no
        // ic_category_7, so a null id_icon and an unknown one both fall back to the base icon.
        int id = id_icon != null ? context.getResources().getIdentifier("ic_category_" + id_icon, "drawable", context.getPackageName()) : 0;
        return id != 0 ? id : super.getIconResource();
    }

    @Override
    protected void updateExecuted() {
        // The set from getExpanded is written under EXPANDED_CATEGORY after the old entry is
        // removed.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove(EXPANDED_CATEGORY).apply();
        editor.putStringSet(EXPANDED_CATEGORY, getExpanded()).apply();
    }
}
