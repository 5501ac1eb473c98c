/*
 * Declares what a host supplies to group screens: accessors for table, group, menu and place
 * databases, plus a refresh callback.
 */
package app.milarix.android.guests.groups;

import app.milarix.android.guests.groups.menu.MenuDatabase;
import app.milarix.android.guests.groups.place.PlaceDatabase;
import app.milarix.android.guests.groups.table.TableDatabase;

public interface GroupInterface {
    TableDatabase getDbTable();
    app.milarix.android.guests.groups.group.GroupDatabase getDbGroup();
    MenuDatabase getDbMenu();
    PlaceDatabase getDbPlace();
    void refresh();
}
