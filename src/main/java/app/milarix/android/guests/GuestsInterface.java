package app.milarix.android.guests;

import androidx.viewpager.widget.ViewPager;

import app.milarix.android.guests.groups.group.Group;
import app.milarix.android.guests.groups.group.GroupDatabase;
import app.milarix.android.guests.groups.menu.Menu;
import app.milarix.android.guests.groups.menu.MenuDatabase;
import app.milarix.android.guests.groups.place.Place;
import app.milarix.android.guests.groups.place.PlaceDatabase;
import app.milarix.android.guests.groups.table.Table;
import app.milarix.android.guests.groups.table.TableDatabase;
import app.milarix.android.guests.guest.Guest;
import app.milarix.android.guests.guest.GuestDatabase;

import java.util.List;

/**
 * Implemented by the hosting activity. The adapter casts its context to this type to reach the
 * shared guest lists, their database helpers and the view pager.
 */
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
