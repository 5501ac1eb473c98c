/*
 * Lets GuestDialogFragment reuse the hosting screen's guest database and group list instead of
 * loading its own.
 */
package app.milarix.android.guests.guest;

import app.milarix.android.guests.group.Group;

import java.util.List;

/**
 * A screen that holds the guests: GuestDatabase reaches the companions through it.
 */
public interface GuestInterface {

    GuestDatabase getDbGuest();

    List<Guest> getGuests();

    List<Group> getGroups();
}
