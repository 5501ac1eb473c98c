/*
 * Gives the group dialogs the group database of the hosting screen.
 */
package app.milarix.android.guests.group;

/**
 * A screen that works on the groups of guests.
 */
public interface GroupInterface {

    GroupDatabase getDbGroup();
}
