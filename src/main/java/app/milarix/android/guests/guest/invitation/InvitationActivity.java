/*
 * Shows one guest, chosen by Helper.EXTRA_ID in the starting intent, as a summary card above a
 * list of all events with that guest's attendee records attached. onCreate opens the seven
 * databases, refreshData loads every lookup list and links attendees to events, and
 * InvitationRecyclerAdapter displays the event list. refresh reloads the guest and data and pushes
 * the new event list into the existing adapter. The database and list getters implement the guest,
 * attendee, group, table, menu and list interfaces so dialogs can reach them. Tapping the card
 * opens GuestActivity for the guest, or for its parent when the guest is a companion.
 */
package app.milarix.android.guests.guest.invitation;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.base.BaseActionMode;
import app.milarix.android.base.BaseClass;
import app.milarix.android.base.BaseNavigationActivity;
import app.milarix.android.event.Event;
import app.milarix.android.event.EventDatabase;
import app.milarix.android.guests.event.attendee.Attendee;
import app.milarix.android.guests.event.attendee.AttendeeDatabase;
import app.milarix.android.guests.event.attendee.AttendeeDialogFragment;
import app.milarix.android.guests.event.attendee.AttendeeInterface;
import app.milarix.android.guests.event.groups.list.ListDatabase;
import app.milarix.android.guests.event.groups.list.ListInterface;
import app.milarix.android.guests.event.groups.menu.Menu;
import app.milarix.android.guests.event.groups.menu.MenuDatabase;
import app.milarix.android.guests.event.groups.menu.MenuInterface;
import app.milarix.android.guests.event.groups.table.Table;
import app.milarix.android.guests.event.groups.table.TableDatabase;
import app.milarix.android.guests.event.groups.table.TableInterface;
import app.milarix.android.guests.group.Group;
import app.milarix.android.guests.group.GroupDatabase;
import app.milarix.android.guests.group.GroupInterface;
import app.milarix.android.guests.guest.Guest;
import app.milarix.android.guests.guest.GuestActivity;
import app.milarix.android.guests.guest.GuestDatabase;
import app.milarix.android.guests.guest.GuestInterface;
import app.milarix.android.guests.guest.companion.CompanionFragment;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.UserIcon;
import app.milarix.android.helpers.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class InvitationActivity extends BaseNavigationActivity implements GuestInterface, AttendeeInterface,
        GroupInterface, TableInterface, MenuInterface, ListInterface {

    private EventDatabase db_event;
    private GuestDatabase db_guest;
    private AttendeeDatabase db_attendee;
    protected GroupDatabase db_group;
    protected TableDatabase db_table;
    protected MenuDatabase db_menu;
    protected ListDatabase db_list;
    /**
     * Guest this one belongs to, loaded in refreshData from the guest's idGuest.
     */
    private Guest parent = null;
    private Guest guest = null;
    /**
     * Lists start empty so the getters return non-null values before refreshData has run.
     */
    private List<Event> events = new ArrayList<>();
    private List<Group> groups = new ArrayList<>();
    private List<Table> tables = new ArrayList<>();
    private List<Menu> menus = new ArrayList<>();
    private List<app.milarix.android.guests.event.groups.list.List> lists = new ArrayList<>();

    private LinearLayout cardBlock;
    private UserIcon imageView;
    private TextView nameField;
    private TextView noteField;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation);

        loadAds();

        this.db_event = new EventDatabase(this);
        this.db_guest = new GuestDatabase(this);
        this.db_attendee = new AttendeeDatabase(this);
        this.db_group = new GroupDatabase(this);
        this.db_table = new TableDatabase(this);
        this.db_menu = new MenuDatabase(this);
        this.db_list = new ListDatabase(this);

        this.cardBlock = findViewById(R.id.guest_card);
        this.imageView = findViewById(R.id.guest_card_image);
        this.nameField = findViewById(R.id.guest_card_name);
        this.noteField = findViewById(R.id.guest_card_note);
        this.recyclerView = findViewById(R.id.invitation_list);

        Bundle extras = getIntent().getExtras();
        // Without extras, or when the id is missing or unknown, the screen leaves at once and
        // returns before any card or list setup.
        if (extras == null) {
            onBackPressed();
            return;
        }
        // -1 is the default when no id was passed, and then the lookup is skipped so guest stays
        // null.
        int id = extras.getInt(Helper.EXTRA_ID, -1);

        if (id != -1) this.guest = this.db_guest.getOne(id);
        if (this.guest == null) {
            onBackPressed();
            return;
        }

        // Height in physical pixels from the system display metrics; a 1280 px tall screen hides
        // the card, while 1920 px keeps it.
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;
        if (height < 1500) {
            this.cardBlock.setVisibility(View.GONE);
        }

        // refreshData replaces the events field, so it must run before the adapter is built or the
        // adapter would get the old empty list.
        refreshData();
        setTitle(R.string.activity_guests_invitation_title);

        configureCard();
        InvitationRecyclerAdapter adapter = new InvitationRecyclerAdapter(this, events);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable divider = ImageUtils.getDrawable(this, R.drawable.divider_horizontal);
        itemDecoration.setDrawable(divider);
        recyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        configureNavigationBar("GuestsActivity");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Ends any open selection mode before state is saved, because the mode and its selection
        // are held in static BaseActionMode fields rather than in the bundle.
        if (BaseActionMode.itemMode != null) BaseActionMode.itemMode.finish();
    }

    // Card
    private void configureCard() {
        this.cardBlock.setOnClickListener(this::clickInvitation);

        this.imageView.setBackgroundColor(this.guest.getColor());

        // Same two-initial rule as the companion rows: the first characters of up to two non-empty
        // words.
        StringBuilder stringBuilder = new StringBuilder();
        String[] name = this.guest.getLocaleFullName().split(" ");
        for (String s : name) {
            if (!s.isEmpty()) {
                stringBuilder.append(s.charAt(0));
                if (stringBuilder.length() > 1) {
                    break;
                }
            }
        }
        this.imageView.setTitleText(stringBuilder.toString().toUpperCase());

        this.nameField.setText(this.guest.getLocaleFullName());

        // The note falls back to the given string resource when the guest has none.
        this.noteField.setText(this.guest.getLocaleNote(R.string.invitation_guest_note_null));
    }

    public void clickInvitation(View view) {
        int guestId = this.guest.getId();
        // A companion opens its parent's screen with the companion flag set, but only if the
        // parent was found; otherwise the guest's own screen opens.
        boolean companion = false;
        if (this.guest.isCompanion() && this.parent != null) {
            guestId = this.parent.getId();
            companion = true;
        }

        Intent intent = new Intent(this, GuestActivity.class);
        // CLEAR_TOP brings an existing GuestActivity to the front and removes the activities above
        // it instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(Helper.EXTRA_ID, guestId);
        intent.putExtra(CompanionFragment.SHOW_COMPANION_FRAGMENT, companion);
        startActivity(intent);
    }

    @Override
    public void refresh() {
        super.refresh();
        // Nothing is reloaded once the activity is finishing.
        if (isFinishing()) return;

        if (BaseActionMode.itemMode != null) BaseActionMode.itemMode.finish();

        // The guest is read again by id; if it was deleted meanwhile, the screen closes.
        this.guest = this.db_guest.getOne(this.guest.getId());
        if (this.guest == null) {
            onBackPressed();
            return;
        }
        refreshData();

        configureCard();

        // The adapter can be null if refresh is called before onCreate has attached it.
        InvitationRecyclerAdapter adapter = (InvitationRecyclerAdapter) this.recyclerView.getAdapter();
        if (adapter != null) {
            // refreshData replaced the events field, so the adapter must be given the new list
            // before it is notified.
            adapter.setEvents(this.events);
            adapter.notifyDataSetChanged();
        }
        configureNavigationBar("GuestsActivity");
    }

    private void refreshData() {
        this.events = this.db_event.getAll();
        this.groups = this.db_group.getAll();
        this.tables = this.db_table.getAll();
        this.menus = this.db_menu.getAll();
        this.lists = this.db_list.getAll();

        Integer idGuest = this.guest.getIdGuest();
        if (idGuest != null) {
            this.parent = this.db_guest.getOne(idGuest);
        }

        // Attendee records are fetched with this guest's id, each linked back to the guest and
        // added to its event; attendees whose event is not loaded are skipped.
        List<Attendee> attendees = this.db_attendee.getAll(null, this.guest.getId(), null);
        for (Attendee attendee : attendees) {
            attendee.setGuest(this.guest);
            Event event = BaseClass.findObjectInListById(this.events, attendee.getIdEvent());
            if (event != null) {
                event.addAttendee(attendee);
            }
        }
    }

    // GuestInterface
    @Override
    public GuestDatabase getDbGuest() {
        return this.db_guest;
    }

    // AttendeeInterface
    @Override
    public AttendeeDatabase getDbAttendee() {
        return this.db_attendee;
    }

    @Override
    public GroupDatabase getDbGroup() {
        return this.db_group;
    }

    @Override
    public TableDatabase getDbTable() {
        return this.db_table;
    }

    @Override
    public MenuDatabase getDbMenu() {
        return this.db_menu;
    }

    @Override
    public ListDatabase getDbList() {
        return this.db_list;
    }

    @Override
    public Event getEvent() {
        // The current event is taken from the attendee shown in the open attendee dialog; with no
        // dialog or no attendee, null is passed as the event id to the lookup.
        Fragment attendeeDialogFragment = getSupportFragmentManager().findFragmentByTag("AttendeeDialogFragment");
        Integer idEvent = null;
        if (attendeeDialogFragment != null) {
            Attendee attendee = ((AttendeeDialogFragment) attendeeDialogFragment).getItem();
            if (attendee != null) idEvent = attendee.getIdEvent();
        }
        return BaseClass.findObjectInListById(this.events, idEvent);
    }

    Guest getGuest() {
        return this.guest;
    }

    @Override
    public List<Guest> getGuests() {
        // A new empty list is returned on every call, so GuestInterface callers see no guests on
        // this screen.
        return new ArrayList<>();
    }

    // GroupInterface
    @Override
    public List<Group> getGroups() {
        return this.groups;
    }

    public List<Table> getTables() {
        return this.tables;
    }

    // MenuInterface
    @Override
    public List<Menu> getMenus() {
        return this.menus;
    }

    // ListInterface
    @Override
    public List<app.milarix.android.guests.event.groups.list.List> getLists() {
        return this.lists;
    }
}
