/*
 * Implemented by a host screen so dialogs can reach its table database and current event.
 */
package app.milarix.android.guests.event.groups.table;

import app.milarix.android.event.Event;

/**
 * A screen that works on the tables of one event.
 */
public interface TableInterface {

    TableDatabase getDbTable();

    Event getEvent();
}
