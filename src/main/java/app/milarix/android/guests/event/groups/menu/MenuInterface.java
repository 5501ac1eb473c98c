/*
 * Implemented by a host screen so dialogs can reach its menu database and current event.
 */
package app.milarix.android.guests.event.groups.menu;

import app.milarix.android.event.Event;

/**
 * A screen that works on the menus of one event.
 */
public interface MenuInterface {

    MenuDatabase getDbMenu();

    Event getEvent();
}
