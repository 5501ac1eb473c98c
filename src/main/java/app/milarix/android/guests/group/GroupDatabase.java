/*
 * Storage for guest groups in the "groups" table. It uses the inherited column mapping and
 * synchronisation unchanged and only names the table and builds Group objects.
 */
package app.milarix.android.guests.group;

import android.content.Context;

import app.milarix.android.base.group.BaseGroupDatabase;

/**
 * Groups of guests, per wedding.
 */
public class GroupDatabase extends BaseGroupDatabase<Group> {

    public static final String TABLE = "groups";

    public GroupDatabase(Context context) {
        super(context);
    }

    @Override
    public String getTable() {
        return TABLE;
    }

    @Override
    public Group newInstance() {
        return new Group(context);
    }
}
