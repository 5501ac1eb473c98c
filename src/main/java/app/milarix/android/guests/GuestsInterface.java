/*
 * Declares what a host screen must expose to the guest-list code: its view pager, the current
 * lists of guests, groups, menus, places and tables, and one database object for each of those
 * kinds. The adapter in this package casts its Context to this type to reach the guest database
 * and the pager.
 */
package app.milarix.android.guests;

import androidx.viewpager.widget.ViewPager;

import app.milarix.android.guests.group.Group;
import app.milarix.android.guests.group.GroupDatabase;
import app.milarix.android.guests.event.groups.menu.Menu;
import app.milarix.android.guests.event.groups.menu.MenuDatabase;
import app.milarix.android.guests.groups.place.Place;
import app.milarix.android.guests.groups.place.PlaceDatabase;
import app.milarix.android.guests.event.groups.table.Table;
import app.milarix.android.guests.event.groups.table.TableDatabase;
import app.milarix.android.guests.guest.Guest;
import app.milarix.android.guests.guest.GuestDatabase;

import java.util.List;

public interface GuestsInterface {

    ViewPager getViewPager();

    List<Guest> getGuests();
    List<Group> getGroups();
    List<Menu> getMenus();
    List<Place> getPlaces();
    List<Table> getTables();

    GuestDatabase getDbGuest();
    GroupDatabase getDbGroup();
    MenuDatabase getDbMenu();
    PlaceDatabase getDbPlace();
    TableDatabase getDbTable();
}
