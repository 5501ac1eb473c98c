/*
 * Shows a pager whose first page lists every guest and whose later pages each belong to one event,
 * in the order of events. The static event field marks the chosen event. refreshData reloads
 * guests, events and groups, plus that event's tables, menus, lists and attendees, from the
 * databases. Page fragments read these lists through the getters of the implemented interfaces.
 * Every refresh goes through the pager adapter's notifyDataSetChanged, which reloads the data and
 * then rebuilds all pages; choosing another event page sets event and refreshes the same way.
 */
package app.milarix.android.guests;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.milarix.android.R;
import app.milarix.android.base.BaseActionMode;
import app.milarix.android.base.BaseClass;
import app.milarix.android.base.BaseNavigationActivity;
import app.milarix.android.collaborators.collaborator.Collaborator;
import app.milarix.android.event.Event;
import app.milarix.android.event.EventActivity;
import app.milarix.android.event.EventDatabase;
import app.milarix.android.guests.analytics.GuestsAnalyticsActivity;
import app.milarix.android.guests.base.BaseGroupFragment;
import app.milarix.android.guests.event.attendee.Attendee;
import app.milarix.android.guests.event.attendee.AttendeeDatabase;
import app.milarix.android.guests.event.attendee.AttendeeInterface;
import app.milarix.android.guests.event.groups.GroupsActivity;
import app.milarix.android.guests.event.groups.list.ListDatabase;
import app.milarix.android.guests.event.groups.list.ListInterface;
import app.milarix.android.guests.event.groups.menu.Menu;
import app.milarix.android.guests.event.groups.menu.MenuDatabase;
import app.milarix.android.guests.event.groups.menu.MenuInterface;
import app.milarix.android.guests.event.groups.table.Table;
import app.milarix.android.guests.event.groups.table.TableDatabase;
import app.milarix.android.guests.event.groups.table.TableInterface;
import app.milarix.android.guests.event.mode.alphabet.EventAlphabetFragment;
import app.milarix.android.guests.group.Group;
import app.milarix.android.guests.group.GroupDatabase;
import app.milarix.android.guests.group.GroupInterface;
import app.milarix.android.guests.groups.place.Place;
import app.milarix.android.guests.groups.place.PlaceDatabase;
import app.milarix.android.guests.guest.Guest;
import app.milarix.android.guests.guest.GuestDatabase;
import app.milarix.android.guests.guest.GuestDialogListener;
import app.milarix.android.guests.guest.GuestInterface;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.TabLayout;
import app.milarix.android.helpers.pickers.guests.GuestsPickerActivity;
import app.milarix.android.settings.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The guests: a first page with every guest (A–Z or by group) and one page per event with its
 * attendees (A–Z, or by group, table, menu or list), as the user's guests mode says.
 */
public class GuestsActivity extends BaseNavigationActivity implements GuestsInterface, GuestInterface, GroupInterface,
        TableInterface, MenuInterface, ListInterface, AttendeeInterface {

    // The old guests pages' state
    public static ActionMode actionMode;
    /**
     * The kind of thing the old pages show. setFabListener treats any unknown value as "table",
     * while getDbGroupBase returns null for it.
     */
    public static String type = "table";
    public static String status = "all";
    public static final List<String> VALUES_STATUS = Arrays.asList("all", "confirmed", "pending", "cancelled", "invitation_yes", "invitation_no");
    public static final List<String> VALUES_GROUP = Arrays.asList("table", "group", "menu", "place");

    /**
     * The add button of the old pages adds a thing of the current type.
     */
    public static void setFabListener(FloatingActionButton fab) {
        switch (type) {
            case "group":
                fab.setOnClickListener(new app.milarix.android.guests.groups.group.GroupDialogListener());
                break;
            case "menu":
                fab.setOnClickListener(new app.milarix.android.guests.groups.menu.MenuDialogListener());
                break;
            case "place":
                fab.setOnClickListener(new app.milarix.android.guests.groups.place.PlaceDialogListener());
                break;
            default:
                fab.setOnClickListener(new app.milarix.android.guests.groups.table.TableDialogListener());
                break;
        }
    }

    /**
     * The event of the page chosen last; the event pages show its attendees.
     */
    public static Event event;

    /**
     * Replaced wholesale by refreshData. The getters hand out these same lists, so a page still
     * holding an older list keeps the old data.
     */
    private List<Guest> guests = new ArrayList<>();
    private List<Event> events = new ArrayList<>();
    private List<Group> groups = new ArrayList<>();
    private List<Table> tables = new ArrayList<>();
    private List<Menu> menus = new ArrayList<>();
    private List<app.milarix.android.guests.event.groups.list.List> lists = new ArrayList<>();
    private List<Attendee> attendees = new ArrayList<>();

    private GuestDatabase db_guest;
    private EventDatabase db_event;
    private GroupDatabase db_group;
    private TableDatabase db_table;
    private MenuDatabase db_menu;
    private ListDatabase db_list;
    private AttendeeDatabase db_attendee;
    private PlaceDatabase db_place;

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guests);
        loadAds();

        db_guest = new GuestDatabase(this);
        db_event = new EventDatabase(this);
        db_group = new GroupDatabase(this);
        db_table = new TableDatabase(this);
        db_menu = new MenuDatabase(this);
        db_list = new ListDatabase(this);
        // db_place is left to getDbPlace, which creates it on first use.
        db_attendee = new AttendeeDatabase(this);

        setTitle(R.string.activity_guests_title);

        // A Home event row opens the page of its event
        int idEvent = getIntent().getIntExtra(Helper.EXTRA_ID, 0);
        // Zero or a missing extra leaves the chosen event as it was. A positive id sets it, and
        // refreshData below checks it against the fresh events list.
        if (idEvent > 0) event = db_event.getOne(idEvent);
        // The data must be loaded before the adapter is set, because getCount and getItem read
        // events.
        refreshData();

        viewPager = findViewById(R.id.guests_pager);
        TabLayout tabLayout = findViewById(R.id.guests_tabs);
        viewPager.setAdapter(new GuestsPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        // Page n shows event n-1; for example, an event at index 2 opens page 3. With no events,
        // event is null, indexOf gives -1 and the pager stays on the guests page.
        if (idEvent > 0) viewPager.setCurrentItem(events.indexOf(event) + 1, false);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The event pages are built for the chosen event only
                if (position > 0 && events.get(position - 1) != event) {
                    event = events.get(position - 1);
                    refresh();
                }
            }
        });

        findViewById(R.id.button_add).setOnClickListener(view -> new GuestDialogListener().onClick(view));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        configureNavigationBar("GuestsActivity");
        configureMoreMenu();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (BaseActionMode.itemMode != null) BaseActionMode.itemMode.finish();
        if (BaseActionMode.groupMode != null) BaseActionMode.groupMode.finish();
    }

    @Override
    public void refresh() {
        super.refresh();
        // A finishing screen skips the reload and the pager update.
        if (isFinishing()) return;

        // This goes through GuestsPagerAdapter.notifyDataSetChanged, which reloads all lists
        // before the pages are rebuilt.
        if (viewPager.getAdapter() != null) viewPager.getAdapter().notifyDataSetChanged();
        configureNavigationBar("GuestsActivity");
    }

    @Override
    protected PopupMenu configureMoreMenu(PopupMenu popupMenu) {
        popupMenu.getMenuInflater().inflate(R.menu.guests_more_menu, popupMenu.getMenu());
        android.view.Menu menu = popupMenu.getMenu();
        menu.findItem(R.id.menu_action_events).setOnMenuItemClickListener(item -> {
            startActivity(new Intent(this, EventActivity.class));
            return true;
        });
        menu.findItem(R.id.menu_action_groups).setOnMenuItemClickListener(item -> {
            Intent intent = new Intent(this, GroupsActivity.class);
            // -1 is passed when no event is chosen.
            intent.putExtra(Helper.EXTRA_ID, event != null ? event.getId() : -1);
            // Table, menu and list modes open on their own kind; alphabet, group and any other
            // mode open on groups.
            intent.putExtra(Helper.EXTRA_TYPE, Arrays.asList("table", "menu", "list").contains(getMode()) ? getMode() : "group");
            startActivity(intent);
            return true;
        });
        menu.findItem(R.id.menu_action_analytics).setOnMenuItemClickListener(item -> {
            startActivity(new Intent(this, GuestsAnalyticsActivity.class));
            return true;
        });
        menu.findItem(R.id.menu_action_add_attendees).setOnMenuItemClickListener(item -> {
            // Without an event there is nothing to add attendees to, but the click is still
            // consumed.
            if (event == null) return true;
            Intent intent = new Intent(this, GuestsPickerActivity.class);
            intent.putExtra(Helper.EXTRA_ID, event.getId());
            startActivityForResult(intent, Helper.RESULT_GUEST);
            return true;
        });

        // Without guests write access nobody can be added
        Collaborator collaborator = Settings.getUser(this).getCollaborator();
        // A null collaborator leaves both controls visible. They are hidden only for a
        // collaborator whose guests access lacks write.
        if (collaborator != null && !collaborator.hasAccessGuests(Collaborator.ACCESS_WRITE)) {
            findViewById(R.id.button_add).setVisibility(View.GONE);
            menu.findItem(R.id.menu_action_add_attendees).setVisible(false);
        }
        return popupMenu;
    }

    /**
     * The guests picked for the current event become its pending attendees.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Attendees are added only after a successful guest pick that returned data, and only
        // while an event is chosen.
        if (requestCode != Helper.RESULT_GUEST || resultCode != RESULT_OK || data == null || event == null) return;

        int[] ids = data.getIntArrayExtra(Helper.EXTRA_VALUE);
        if (ids == null) return;
        // Adds one attendee row per picked guest id, all bound to the event chosen now. An empty
        // array adds nothing but still refreshes.
        for (int id : ids) {
            Attendee attendee = new Attendee(this);
            attendee.setIdEvent(event.getId());
            attendee.setIdGuest(id);
            db_attendee.add(attendee);
        }
        refresh();
    }

    private void refreshData() {
        guests = db_guest.getAll();
        events = db_event.getAll();
        groups = db_group.getAll();

        // The chosen event may be gone; the first one stands in for it
        event = event != null ? BaseClass.findObjectInListById(events, event.getId()) : null;
        if (event == null && !events.isEmpty()) event = events.get(0);

        // With no events, the dependent lists are read for id 0.
        int idEvent = event != null ? event.getId() : 0;
        tables = db_table.getAll(idEvent);
        menus = db_menu.getAll(idEvent);
        lists = db_list.getAll(idEvent);
        attendees = db_attendee.getAll(idEvent, null, true);
        // Links the fresh attendees to the fresh guests before sorting, because sortName reads
        // each attendee's guest.
        groupAttendees(guests, attendees);
        // In name order, as the A–Z list and its letter index need
        Collections.sort(attendees, (a1, a2) -> sortName(a1).compareToIgnoreCase(sortName(a2)));
    }

    private static String sortName(Attendee attendee) {
        // An attendee with no matching guest sorts as an empty name, ahead of all named ones.
        return attendee.getGuest() != null ? attendee.getGuest().getLocaleFullName() : "";
    }

    /**
     * The guests mode of the user: alphabet, group, table, menu or list.
     */
    public String getMode() {
        String mode = Settings.getUser(this).getModeGuests();
        // Falls back to alphabet when the user has no mode set.
        return mode != null ? mode : "alphabet";
    }

    /**
     * Hands each attendee to its guest (guest.getAttendees()) and the guest to the attendee.
     */
    public static void groupAttendees(List<Guest> guests, List<Attendee> attendees) {
        // Clearing first keeps repeated calls from doubling entries. Afterwards each guest holds
        // only attendees from the given list, which here is the chosen event's.
        for (Guest guest : guests) guest.getAttendees().clear();
        for (Attendee attendee : attendees) {
            // An attendee whose guest is not in the list keeps a null guest and is attached to no
            // guest.
            Guest guest = BaseClass.findObjectInListById(guests, attendee.getIdGuest());
            attendee.setGuest(guest);
            if (guest != null) guest.getAttendees().add(attendee);
        }
    }

    /**
     * Builds a new list of the guests that are not companions; the given list is left unchanged.
     */
    public static List<Guest> getGuestsWithoutCompanions(List<Guest> guests) {
        List<Guest> list = new ArrayList<>();
        for (Guest guest : guests) {
            if (!guest.isCompanion()) list.add(guest);
        }
        return list;
    }

    @Override
    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public List<Guest> getGuests() {
        return guests;
    }

    public List<Event> getEvents() {
        return events;
    }

    @Override
    public Event getEvent() {
        return event;
    }

    /**
     * The attendees of the current event, each with its guest.
     */
    public List<Attendee> getAttendees() {
        return attendees;
    }

    @Override
    public List<Group> getGroups() {
        return groups;
    }

    @Override
    public List<Table> getTables() {
        return tables;
    }

    @Override
    public List<Menu> getMenus() {
        return menus;
    }

    @Override
    public List<app.milarix.android.guests.event.groups.list.List> getLists() {
        return lists;
    }

    // The old place pages only
    @Override
    public List<Place> getPlaces() {
        // Reads the places again on every call; nothing is cached here.
        return getDbPlace().getAll();
    }

    @Override
    public GuestDatabase getDbGuest() {
        return db_guest;
    }

    @Override
    public GroupDatabase getDbGroup() {
        return db_group;
    }

    @Override
    public TableDatabase getDbTable() {
        return db_table;
    }

    @Override
    public MenuDatabase getDbMenu() {
        return db_menu;
    }

    @Override
    public ListDatabase getDbList() {
        return db_list;
    }

    @Override
    public AttendeeDatabase getDbAttendee() {
        return db_attendee;
    }

    @Override
    public PlaceDatabase getDbPlace() {
        if (db_place == null) db_place = new PlaceDatabase(this);
        return db_place;
    }

    /**
     * The old pages' database of the current type, as SortActivity.getDbGroupBase.
     */
    public app.milarix.android.guests.groups.GroupDatabase getDbGroupBase() {
        // Every call makes a new database object, except "place", which reuses getDbPlace; an
        // unknown type gives null.
        switch (type) {
            case "table":
                return new app.milarix.android.guests.groups.table.TableDatabase(this);
            case "group":
                return new app.milarix.android.guests.groups.group.GroupDatabase(this);
            case "menu":
                return new app.milarix.android.guests.groups.menu.MenuDatabase(this);
            case "place":
                return getDbPlace();
            default:
                return null;
        }
    }

    private class GuestsPagerAdapter extends FragmentStatePagerAdapter {

        GuestsPagerAdapter(FragmentManager manager) {
            // Only the visible page is moved to the resumed state; the other pages stop at
            // started.
            super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            if (position == 0) return new GuestsFragment();
            // The pages of other events stay blank until chosen: the attendees are the chosen event's
            if (events.get(position - 1) != event) return new Fragment();
            // The user's mode picks the attendee view: alphabet gets its own fragment, and every
            // other mode is passed to BaseGroupFragment.newInstance.
            return "alphabet".equals(getMode()) ? new EventAlphabetFragment() : BaseGroupFragment.newInstance(getMode());
        }

        @Override
        public int getCount() {
            // One page per event plus the guests page, so three events give four pages.
            return events.size() + 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles are the events' names in list order.
            return position == 0 ? getString(R.string.guests_tab_guests) : events.get(position - 1).getLocaleName();
        }

        // The lists' actions change the data and then notify: it is read again first
        @Override
        public void notifyDataSetChanged() {
            // refreshData runs before super because the rebuild calls getCount and getItem, which
            // read the reloaded lists.
            refreshData();
            super.notifyDataSetChanged();
        }

        // Pages are rebuilt on every refresh, so edits and the chosen event show at once
        @Override
        public int getItemPosition(@NonNull Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }
}
