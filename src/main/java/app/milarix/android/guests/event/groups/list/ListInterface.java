package app.milarix.android.guests.event.groups.list;

import app.milarix.android.event.Event;

/**
 * A screen that works on the lists of one event.
 */
public interface ListInterface {

    ListDatabase getDbList();

    Event getEvent();
}
