/*
 * Implemented by a host screen to share its attendee database, menus and lists with the dialogs it
 * opens.
 */
package app.milarix.android.guests.event.attendee;

import app.milarix.android.guests.event.groups.menu.Menu;

import java.util.List;

/**
 * A screen that works on the attendees of the events, with the menus and lists they pick from.
 */
public interface AttendeeInterface {

    AttendeeDatabase getDbAttendee();

    List<Menu> getMenus();

    List<app.milarix.android.guests.event.groups.list.List> getLists();
}
