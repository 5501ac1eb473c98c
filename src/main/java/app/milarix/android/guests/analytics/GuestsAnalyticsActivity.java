/*
 * Shows guest statistics on one screen whose content depends on a spinner selection: a fixed first
 * entry with id -1 for all guests, followed by one entry per event. onCreate binds views and
 * databases, then calls refresh, which reloads events, guests and groups, rebuilds the spinner
 * entries and calls refreshAnalytics. Choosing a different spinner entry calls refreshAnalytics
 * again. refreshAnalytics fills the shared analytics map through getGuestsAnalytics or
 * getEventAnalytics, then reads it back through getDiagram to feed the line diagrams, count labels
 * and group lists. showAnalyticsDialog reads the same map later, so it reflects whichever
 * selection was computed last.
 */
package app.milarix.android.guests.analytics;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.base.BaseClass;
import app.milarix.android.base.BaseNavigationActivity;
import app.milarix.android.base.group.BaseGroup;
import app.milarix.android.category.Category;
import app.milarix.android.category.CategoryAdapter;
import app.milarix.android.event.Event;
import app.milarix.android.event.EventDatabase;
import app.milarix.android.guests.GuestsDialogFragment;
import app.milarix.android.guests.event.attendee.Attendee;
import app.milarix.android.guests.event.attendee.AttendeeDatabase;
import app.milarix.android.guests.event.groups.list.ListDatabase;
import app.milarix.android.guests.event.groups.menu.Menu;
import app.milarix.android.guests.event.groups.menu.MenuDatabase;
import app.milarix.android.guests.event.groups.table.Table;
import app.milarix.android.guests.event.groups.table.TableDatabase;
import app.milarix.android.guests.group.Group;
import app.milarix.android.guests.group.GroupDatabase;
import app.milarix.android.guests.guest.Guest;
import app.milarix.android.guests.guest.GuestDatabase;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.Spinner;
import app.milarix.android.helpers.diagram.Diagram;
import app.milarix.android.helpers.diagram.LineDiagram;
import app.milarix.android.helpers.utils.ImageUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Guests Analytics Activity
 **/
public class GuestsAnalyticsActivity extends BaseNavigationActivity {

    /* Data */
    @Nullable
    private EventDatabase   db_event;
    /**
     * Source of the guests list, which refreshData replaces on every refresh.
     */
    @Nullable
    private GuestDatabase   db_guest;
    /**
     * Queried only by getEventAnalytics, with the selected event id, to load that event's
     * attendees together with their guests.
     */
    @Nullable
    private AttendeeDatabase   db_attendee;
    /**
     * Read by refreshData; its groups are used by both the all-guests and the event analytics.
     */
    @Nullable
    protected GroupDatabase    db_group;
    /**
     * Tables, menus and lists belong to an event, so these three databases are read only in
     * getEventAnalytics, with the selected event id.
     */
    @Nullable
    protected TableDatabase    db_table;
    @Nullable
    protected MenuDatabase     db_menu;
    @Nullable
    protected ListDatabase     db_list;

    /* Properties */
    private Category category = new Category(this, -1);
    /**
     * category holds the current selection and starts with id -1, the all-guests entry, so the
     * spinner's first automatic selection of that entry counts as unchanged. categories is rebuilt
     * by refreshData: index 0 is always the all-guests entry, followed by one entry per event in
     * the order the event database returns them.
     */
    private List<Category> categories = new ArrayList<>();
    /**
     * All guests, reloaded by refreshData; getGuestsAnalytics distributes them, and the all-guests
     * title shows their count.
     */
    private List<Guest>    guests     = new ArrayList<>();
    /**
     * Attendees of the selected event, loaded by getEventAnalytics; getGuestsAnalytics empties it,
     * so in all-guests mode the total tag in showAnalyticsDialog finds no guests.
     */
    private List<Attendee> attendees  = new ArrayList<>();
    /**
     * Saved groups plus the unassigned item added in refreshData, which the lookups treat as the
     * last entry; each analytics pass clears and refills the items of every group.
     */
    private List<Group>    groups     = new ArrayList<>();
    /**
     * Tables, menus and lists of the selected event, each with its unassigned item at the end;
     * only getEventAnalytics loads them.
     */
    private List<Table>    tables     = new ArrayList<>();
    private List<Menu>     menus      = new ArrayList<>();
    /**
     * Written with its full package name because java.util.List is imported under the same simple
     * name.
     */
    private List<app.milarix.android.guests.event.groups.list.List> lists  = new ArrayList<>();

    /* Form */
    @Nullable
    private TextView    titleField;
    /**
     * Holds the category entries; its adapter is attached in configureSpinner, which runs after
     * the first refresh.
     */
    @Nullable
    private Spinner typeField;
    /**
     * Wraps the spinner and is hidden when there are no events, since the all-guests entry would
     * then be the only choice.
     */
    @Nullable
    private RelativeLayout typeBlock;
    /**
     * guestsBlock and eventsBlock are toggled by refreshAnalytics so that exactly one of them is
     * visible, matching the selected mode.
     */
    @Nullable
    private LinearLayout guestsBlock;
    @Nullable
    private LinearLayout eventsBlock;

    /* Diagram */
    @Nullable
    private Drawable drawable;
    /**
     * Constant state of the circle icon; refreshAnalytics creates one copy per legend label from
     * it, and drawable only keeps the last copy made.
     */
    @Nullable
    private Drawable.ConstantState state;
    /**
     * Diagrams keyed by fixed names such as adult or accepted, or by the item's class simple name,
     * an underscore and its id for groups, tables, menus and lists; replaced on every
     * refreshAnalytics.
     */
    LinkedHashMap<String, Diagram<Guest>> analytics;
    /**
     * View tag that makes showAnalyticsDialog list every attendee's guest instead of one diagram's
     * guests.
     */
    private static final String TAG_TOTAL = "total";

    /* ********************************************** */
    /* CREATE */
    /* ********************************************** */

    /**
     * On Create
     *
     * @param savedInstanceState indicates previous activity state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views and databases are bound before refresh because refresh reads the databases and
        // writes the title, spinner and blocks; the spinner adapter does not exist yet at this
        // first refresh, which refresh allows for.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guests_analytics);
        loadAds();

        /* Data */
        db_event      = new EventDatabase(this);
        db_guest      = new GuestDatabase(this);
        db_attendee   = new AttendeeDatabase(this);
        db_group      = new GroupDatabase(this);
        db_table      = new TableDatabase(this);
        db_menu       = new MenuDatabase(this);
        db_list       = new ListDatabase(this);

        /* Form */
        ImageButton settingsButton = findViewById(R.id.toolbar_settings);
        titleField                    = findViewById(R.id.guests_analytics_main_title);
        typeField                     = findViewById(R.id.guests_analytics_main_type);
        typeBlock                     = findViewById(R.id.guests_analytics_main_type_block);
        guestsBlock                   = findViewById(R.id.guests_analytics_guests_block);
        eventsBlock                   = findViewById(R.id.guests_analytics_events_block);

        /* Diagram */
        drawable = ImageUtils.getDrawable(this, R.drawable.ic_circle);
        // Keeping the constant state lets refreshAnalytics make a separate circle for each label
        // instead of tinting one shared drawable.
        state = drawable.getConstantState();

        /* Refresh */
        refresh();

        /* Toolbar */
        setTitle(R.string.activity_guests_analytics_title);

        /* Spinner */
        configureSpinner();

        /* Dialog */
        settingsButton.setOnClickListener(v -> new GuestsDialogFragment().show(getSupportFragmentManager(), "GuestsDialogFragment"));
    }

    /**
     * On Post Create
     *
     * @param savedInstanceState indicates previous activity state
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        /* Navigation Bar */
        configureNavigationBar("GuestsActivity");
    }

    /* ********************************************** */
    /* FORM */
    /* ********************************************** */

    /**
     * Configure Spinner
     */
    private void configureSpinner() {

        /* Adapter */
        CategoryAdapter adapter = new CategoryAdapter(this, R.layout.spinner_item_group, categories);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_other);
        typeField.setAdapter(adapter);

        /* Select Item */
        typeField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Android also calls this for the first selection and after setSelection in refresh;
            // comparing ids skips recomputing the analytics when the entry did not change, for
            // example on the first callback for the all-guests entry, whose id -1 equals the
            // starting category.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                /* Get Selection */
                Category categorySelected = (Category) typeField.getSelectedItem();

                /* Same Item */
                if (category.getId() == categorySelected.getId()) return;

                /* Save Selection */
                category = categorySelected;

                /* Refresh Analytics */
                refreshAnalytics();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /* ********************************************** */
    /* REFRESH */
    /* ********************************************** */

    /**
     * Refresh
     */
    @Override
    public void refresh() {
        // The base refresh runs first; data, spinner and analytics are then rebuilt in that order
        // because the analytics read the guests and groups that refreshData just loaded.
        super.refresh();

        /* Refresh Data */
        refreshData();

        /* Adapter */
        CategoryAdapter adapter = (CategoryAdapter) typeField.getAdapter();
        // The adapter is null during the refresh called from onCreate, since configureSpinner only
        // builds it afterwards, from the categories loaded here.
        if (adapter != null) adapter.setCategories(categories);

        /* Select Item */
        Integer categoryIndex = BaseClass.findIndexInListById(categories, category.getId());
        // The previous selection is restored by id; if its event no longer exists,
        // findIndexInListById gives null and index 0, the all-guests entry, is selected instead.
        typeField.setSelection(categoryIndex != null ? categoryIndex : 0);

        /* Refresh Analytics */
        refreshAnalytics();

        /* Already Started */
        if (isStarted()) {

            /* Navigation Bar */
            configureNavigationBar("GuestsActivity");
        }
    }

    /**
     * Refresh Data
     */
    private void refreshData() {

        /* Get Events */
        List<Event> events = db_event.getAll();

        /* Get Guests */
        guests = db_guest.getAll();

        /* Get Groups */
        groups = db_group.getAll();
        // The unassigned group is inserted at position groups.size(), the end of the list; both
        // analytics passes fall back to index size - 1 when a guest's group id matches no group,
        // so it has to stay last.
        groups = BaseGroup.addUnassignedItem(this, groups, "group", groups.size());

        /* Get Categories */
        Category categoryMainEvent = new Category(this);
        // Id -1 marks the all-guests entry and refreshAnalytics branches on it, so the events' ids
        // must differ from -1.
        categoryMainEvent.setId(-1);
        categoryMainEvent.setIdIcon(106);
        categoryMainEvent.setName(R.string.guests_analytics_group_guests_entry);

        // A fresh list is built, not cleared in place; refresh then passes it to the existing
        // adapter through setCategories.
        categories = new ArrayList<>();
        categories.add(categoryMainEvent);

        for (Event event: events) {
            Category category = new Category(this);
            category.setId(event.getId());
            Integer eventIdIcon = event.getIdIcon();
            // Event icon ids are offset by 200 before being used as category icon ids; a missing
            // event icon stays null.
            category.setIdIcon(eventIdIcon != null ? eventIdIcon + 200 : null);
            category.setName(event.getLocaleName());
            categories.add(category);
        }

        /* Type */
        typeBlock.setVisibility(events.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Refresh Analytics
     */
    private void refreshAnalytics() {

        /* Main Event get Details */
        if (this.category.getId() == -1) {

            /* Generate Guests Analytics */
            analytics = getGuestsAnalytics();

            /* Age Diagram */
            LineDiagram ageLineDiagram = findViewById(R.id.guests_analytics_guest_age);

            TextView ageAdult = findViewById(R.id.guests_analytics_guest_age_adult);
            TextView ageChild = findViewById(R.id.guests_analytics_guest_age_child);
            TextView ageBaby = findViewById(R.id.guests_analytics_guest_age_baby);

            /* Gender Diagram */
            LineDiagram genderLineDiagram = findViewById(R.id.guests_analytics_guest_gender);

            TextView genderNull = findViewById(R.id.guests_analytics_guests_gender_null);
            TextView genderMale = findViewById(R.id.guests_analytics_guest_gender_male);
            TextView genderFemale = findViewById(R.id.guests_analytics_guest_gender_female);
            TextView genderOther = findViewById(R.id.guests_analytics_guest_gender_other);

            /* Type Diagram */
            LineDiagram typeLineDiagram = findViewById(R.id.guests_analytics_guest_type);

            TextView typeGuest = findViewById(R.id.guests_analytics_guest_type_guest);
            TextView typeCompanion = findViewById(R.id.guests_analytics_guest_type_companion);

            /* Groups */
            LineDiagram groupLineDiagram = findViewById(R.id.guests_analytics_groups_1);
            RecyclerView groupRecyclerView = findViewById(R.id.guests_analytics_groups_1_list);

            /* Guest Total Count */
            guestsBlock.setVisibility(View.VISIBLE);
            eventsBlock.setVisibility(View.GONE);
            // The title counts every guest, whatever their age, gender or group.
            titleField.setText(getString(R.string.guests_analytics_type_guests_title, String.valueOf(guests.size())));

            /* Age Diagram */
            LinkedHashMap<String, Diagram<Guest>> ageDiagram = new LinkedHashMap<>();
            // Age segments are inserted from baby to adult, the reverse of the order in which the
            // labels below are filled; LinkedHashMap keeps this insertion order for the
            // LineDiagram.
            ageDiagram.put("baby", analytics.get("baby"));
            ageDiagram.put("child", analytics.get("child"));
            ageDiagram.put("adult", analytics.get("adult"));
            ageLineDiagram.setDiagram(ageDiagram);

            // Counts are read through getDiagram, which returns an empty black diagram for an
            // absent key, so a label never reads from a null diagram.
            ageAdult.setText(getDiagram("adult").getCountAsString());
            ageChild.setText(getDiagram("child").getCountAsString());
            ageBaby.setText(getDiagram("baby").getCountAsString());

            // A zero count clears the label's background, since resource id 0 means no background.
            if (getDiagram("adult").getCount() == 0) ageAdult.setBackgroundResource(0);
            if (getDiagram("child").getCount() == 0) ageChild.setBackgroundResource(0);
            if (getDiagram("baby").getCount() == 0) ageBaby.setBackgroundResource(0);

            if (state != null) {
                // Each label needs its own circle: newDrawable makes a copy from the shared state
                // and mutate detaches it, so tinting it with this diagram's color leaves the other
                // circles unchanged.
                drawable = state.newDrawable().mutate();
                DrawableCompat.setTint(drawable, getDiagram("adult").getColor());
                ageAdult.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                drawable = state.newDrawable().mutate();
                DrawableCompat.setTint(drawable, getDiagram("child").getColor());
                ageChild.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                drawable = state.newDrawable().mutate();
                DrawableCompat.setTint(drawable, getDiagram("baby").getColor());
                ageBaby.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }

            /* Gender Diagram */
            LinkedHashMap<String, Diagram<Guest>> genderDiagram = new LinkedHashMap<>();
            // Gender segments go other, female, male, then guests with no gender set, again
            // reversed against the label order.
            genderDiagram.put("other", analytics.get("other"));
            genderDiagram.put("female", analytics.get("female"));
            genderDiagram.put("male", analytics.get("male"));
            genderDiagram.put("null", analytics.get("null"));
            genderLineDiagram.setDiagram(genderDiagram);

            genderNull.setText(getDiagram("null").getCountAsString());
            genderMale.setText(getDiagram("male").getCountAsString());
            genderFemale.setText(getDiagram("female").getCountAsString());
            genderOther.setText(getDiagram("other").getCountAsString());

            if (getDiagram("null").getCount() == 0) genderNull.setBackgroundResource(0);
            if (getDiagram("male").getCount() == 0) genderMale.setBackgroundResource(0);
            if (getDiagram("female").getCount() == 0) genderFemale.setBackgroundResource(0);
            if (getDiagram("other").getCount() == 0) genderOther.setBackgroundResource(0);

            if (state != null) {
                drawable = state.newDrawable().mutate();
                DrawableCompat.setTint(drawable, getDiagram("null").getColor());
                genderNull.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                drawable = state.newDrawable().mutate();
                DrawableCompat.setTint(drawable, getDiagram("male").getColor());
                genderMale.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                drawable = state.newDrawable().mutate();
                DrawableCompat.setTint(drawable, getDiagram("female").getColor());
                genderFemale.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                drawable = state.newDrawable().mutate();
                DrawableCompat.setTint(drawable, getDiagram("other").getColor());
                genderOther.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }

            /* Type Diagram */
            LinkedHashMap<String, Diagram<Guest>> typeDiagram = new LinkedHashMap<>();
            // Companions are inserted before plain guests, so they come first in the diagram.
            typeDiagram.put("companion", analytics.get("companion"));
            typeDiagram.put("guest", analytics.get("guest"));
            typeLineDiagram.setDiagram(typeDiagram);

            typeGuest.setText(getDiagram("guest").getCountAsString());
            typeCompanion.setText(getDiagram("companion").getCountAsString());

            if (getDiagram("guest").getCount() == 0) typeGuest.setBackgroundResource(0);
            if (getDiagram("companion").getCount() == 0) typeCompanion.setBackgroundResource(0);

            if (state != null) {
                drawable = state.newDrawable().mutate();
                DrawableCompat.setTint(drawable, getDiagram("guest").getColor());
                typeGuest.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                drawable = state.newDrawable().mutate();
                DrawableCompat.setTint(drawable, getDiagram("companion").getColor());
                typeCompanion.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }

            /* Groups Decoration */
            DividerItemDecoration groupDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
            groupDecoration.setDrawable(ImageUtils.getDrawable(this, R.drawable.divider_empty_10));
            // refreshAnalytics runs on every refresh and every selection change, so the divider is
            // added only to a list that has none; adding it each time would stack more spacing
            // between the rows.
            if (groupRecyclerView.getItemDecorationCount() == 0) {
                groupRecyclerView.addItemDecoration(groupDecoration);
            }

            /* Groups Diagram */
            LinkedHashMap<String, Diagram<Guest>> groupDiagram = new LinkedHashMap<>();
            // Groups are walked from last to first, so the unassigned group is inserted first and
            // the saved groups follow in reverse list order.
            for (int i = groups.size() - 1; i >= 0; i--) {
                Group group       = groups.get(i);
                // The key must be built the same way as in getGuestsAnalytics; for a Group
                // instance with id 4 it is Group_4.
                String diagramKey = group.getClass().getSimpleName() + "_" + group.getId();
                groupDiagram.put(diagramKey, analytics.get(diagramKey));
            }
            groupLineDiagram.setDiagram(groupDiagram);

            /* Groups Recycler View Adapter */
            configureRecyclerView(groupRecyclerView, groups);
        }

        /* Event get Details */
        else {

            /* Generate Event Analytics */
            analytics = getEventAnalytics(this.category.getId());

            /* Guest Status Diagram */
            LineDiagram statusLineDiagram = findViewById(R.id.guests_analytics_guest_status);

            TextView statusConfirmed = findViewById(R.id.guests_analytics_guest_status_confirmed);
            TextView statusPending = findViewById(R.id.guests_analytics_guest_status_pending);
            TextView statusCanceled = findViewById(R.id.guests_analytics_guest_status_canceled);

            /* Invitation Diagram */
            LineDiagram invitationLineDiagram = findViewById(R.id.guests_analytics_guest_invitation);

            TextView invitationYes = findViewById(R.id.guests_analytics_guest_invitation_yes);
            TextView invitationNo = findViewById(R.id.guests_analytics_guest_invitation_no);

            /* Groups */
            LineDiagram groupLineDiagram = findViewById(R.id.guests_analytics_groups_2);
            RecyclerView groupRecyclerView = findViewById(R.id.guests_analytics_groups_2_list);

            /* Tables */
            LineDiagram tableLineDiagram = findViewById(R.id.guests_analytics_tables);
            RecyclerView tableRecyclerView = findViewById(R.id.guests_analytics_tables_list);

            /* Menus */
            LineDiagram menuLineDiagram = findViewById(R.id.guests_analytics_menus);
            RecyclerView menuRecyclerView = findViewById(R.id.guests_analytics_menus_list);

            /* Lists */
            LineDiagram listLineDiagram = findViewById(R.id.guests_analytics_lists);
            RecyclerView listRecyclerView = findViewById(R.id.guests_analytics_lists_list);

            /* Attendees Total Count */
            guestsBlock.setVisibility(View.GONE);
            eventsBlock.setVisibility(View.VISIBLE);
            // The event title counts every attendee returned for the event, including attendees
            // without a paired guest, which all diagrams leave out.
            titleField.setText(getString(R.string.guests_analytics_type_attendees_title, String.valueOf(attendees.size())));

            /* Status Diagram */
            LinkedHashMap<String, Diagram<Guest>> statusDiagram = new LinkedHashMap<>();
            // These keys equal the attendee status strings; an attendee with any other status is
            // counted in the title but in no status segment.
            statusDiagram.put("denied", analytics.get("denied"));
            statusDiagram.put("pending", analytics.get("pending"));
            statusDiagram.put("accepted", analytics.get("accepted"));
            statusLineDiagram.setDiagram(statusDiagram);

            statusConfirmed.setText(getDiagram("accepted").getCountAsString());
            statusPending.setText(getDiagram("pending").getCountAsString());
            statusCanceled.setText(getDiagram("denied").getCountAsString());

            if (getDiagram("accepted").getCount() == 0) statusConfirmed.setBackgroundResource(0);
            if (getDiagram("pending").getCount() == 0) statusPending.setBackgroundResource(0);
            if (getDiagram("denied").getCount() == 0) statusCanceled.setBackgroundResource(0);

            if (state != null) {
                drawable = state.newDrawable().mutate();
                DrawableCompat.setTint(drawable, getDiagram("accepted").getColor());
                statusConfirmed.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                drawable = state.newDrawable().mutate();
                DrawableCompat.setTint(drawable, getDiagram("pending").getColor());
                statusPending.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                drawable = state.newDrawable().mutate();
                DrawableCompat.setTint(drawable, getDiagram("denied").getColor());
                statusCanceled.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }

            /* Invitation Diagram */
            LinkedHashMap<String, Diagram<Guest>> invitationDiagram = new LinkedHashMap<>();
            // Every attendee with a guest lands in exactly one of these two segments, decided by
            // its invitation flag.
            invitationDiagram.put("invitation_no", analytics.get("invitation_no"));
            invitationDiagram.put("invitation_yes", analytics.get("invitation_yes"));
            invitationLineDiagram.setDiagram(invitationDiagram);

            invitationYes.setText(getDiagram("invitation_yes").getCountAsString());
            invitationNo.setText(getDiagram("invitation_no").getCountAsString());

            if (getDiagram("invitation_yes").getCount() == 0) invitationYes.setBackgroundResource(0);
            if (getDiagram("invitation_no").getCount() == 0) invitationNo.setBackgroundResource(0);

            if (state != null) {
                drawable = state.newDrawable().mutate();
                DrawableCompat.setTint(drawable, getDiagram("invitation_yes").getColor());
                invitationYes.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                drawable = state.newDrawable().mutate();
                DrawableCompat.setTint(drawable, getDiagram("invitation_no").getColor());
                invitationNo.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }

            /* Decoration */
            DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
            // One decoration object is shared by all four lists, and each list receives it only
            // once.
            decoration.setDrawable(ImageUtils.getDrawable(this, R.drawable.divider_empty_10));

            /* Groups Decoration */
            if (groupRecyclerView.getItemDecorationCount() == 0) {
                groupRecyclerView.addItemDecoration(decoration);
            }

            /* Tables Decoration */
            if (tableRecyclerView.getItemDecorationCount() == 0) {
                tableRecyclerView.addItemDecoration(decoration);
            }

            /* Menus Decoration */
            if (menuRecyclerView.getItemDecorationCount() == 0) {
                menuRecyclerView.addItemDecoration(decoration);
            }

            /* Lists Decoration */
            if (listRecyclerView.getItemDecorationCount() == 0) {
                listRecyclerView.addItemDecoration(decoration);
            }

            /* Groups Diagram */
            LinkedHashMap<String, Diagram<Guest>> groupDiagram = new LinkedHashMap<>();
            // Same reverse walk as in the all-guests branch, so the unassigned group again comes
            // first.
            for (int i = groups.size() - 1; i >= 0; i--) {
                Group group       = groups.get(i);
                String diagramKey = group.getClass().getSimpleName() + "_" + group.getId();
                groupDiagram.put(diagramKey, analytics.get(diagramKey));
            }
            groupLineDiagram.setDiagram(groupDiagram);

            /* Groups Recycler View Adapter */
            configureRecyclerView(groupRecyclerView, groups);

            /* Tables Diagram */
            LinkedHashMap<String, Diagram<Guest>> tableDiagram = new LinkedHashMap<>();
            // Tables, menus and lists were just reloaded for this event by getEventAnalytics, so
            // these loops see the event's own items plus each list's unassigned entry.
            for (int i = tables.size() - 1; i >= 0; i--) {
                Table table       = tables.get(i);
                String diagramKey = table.getClass().getSimpleName() + "_" + table.getId();
                tableDiagram.put(diagramKey, analytics.get(diagramKey));
            }
            tableLineDiagram.setDiagram(tableDiagram);

            /* Tables Recycler View Adapter */
            configureRecyclerView(tableRecyclerView, tables);

            /* Menus Diagram */
            LinkedHashMap<String, Diagram<Guest>> menuDiagram = new LinkedHashMap<>();
            for (int i = menus.size() - 1; i >= 0; i--) {
                Menu menu         = menus.get(i);
                String diagramKey = menu.getClass().getSimpleName() + "_" + menu.getId();
                menuDiagram.put(diagramKey, analytics.get(diagramKey));
            }
            menuLineDiagram.setDiagram(menuDiagram);

            /* Menus Recycler View Adapter */
            configureRecyclerView(menuRecyclerView, menus);

            /* Lists Diagram */
            LinkedHashMap<String, Diagram<Guest>> listDiagram = new LinkedHashMap<>();
            // The loop variable uses the full package name because List here would mean
            // java.util.List.
            for (int i = lists.size() - 1; i >= 0; i--) {
                app.milarix.android.guests.event.groups.list.List list = lists.get(i);
                String diagramKey = list.getClass().getSimpleName() + "_" + list.getId();
                listDiagram.put(diagramKey, analytics.get(diagramKey));
            }
            listLineDiagram.setDiagram(listDiagram);

            /* Lists Recycler View Adapter */
            configureRecyclerView(listRecyclerView, lists);
        }
    }

    /**
     * Configure Recycler View Adapter
     *
     * @param recyclerView view to set adapted items
     * @param items to adapt
     */
    private void configureRecyclerView(RecyclerView recyclerView, List<? extends BaseGroup> items) {

        /* Recycler View */
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        /* Recycler View Adapter */
        GuestsAnalyticsGroupRecyclerAdapter adapter = new GuestsAnalyticsGroupRecyclerAdapter(this, items);
        // A new adapter is attached on every call, so the rows show the item lists that the latest
        // analytics pass refilled; disabling nested scrolling below lets the list scroll together
        // with its enclosing container.
        recyclerView.setAdapter(adapter);

        /* Scroll Container */
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
    }

    /* Guests Analytics */

    /**
     * Generate Guests Analytics
     *
     * @return LinkedHashMap<String, Diagram<Guest>> analytics
     */
    private LinkedHashMap<String, Diagram<Guest>> getGuestsAnalytics() {

        /* Array Guests per Type */
        attendees = new ArrayList<>();
        // Clearing attendees marks that no event is selected, so the total tag in
        // showAnalyticsDialog finds no guests and opens no dialog.
        analytics = new LinkedHashMap<>();

        /* Load Diagram */
        analytics.put("adult",     new Diagram<>(Helper.getColor(3)));
        // Colors are chosen by Helper.getColor index; child, female and guest share index 0, and
        // null and companion share index 11.
        analytics.put("child",     new Diagram<>(Helper.getColor(0)));
        analytics.put("baby",      new Diagram<>(Helper.getColor(8)));
        analytics.put("null",      new Diagram<>(Helper.getColor(11)));
        analytics.put("male",      new Diagram<>(Helper.getColor(6)));
        analytics.put("female",    new Diagram<>(Helper.getColor(0)));
        analytics.put("other",     new Diagram<>(Helper.getColor(14)));
        analytics.put("guest",     new Diagram<>(Helper.getColor(0)));
        analytics.put("companion", new Diagram<>(Helper.getColor(11)));

        /* Clear Group Items */
        for (Group group: groups) {
            // Groups keep their items between passes, so they are emptied before the guests are
            // distributed again.
            group.removeItems();
        }

        /* Add Guests */
        for (Guest guest: guests) {

            /* Age */
            switch (guest.getAge()) {
                // The three cases fall through to one statement; a guest with any other age value
                // joins no age segment.
                case "adult":
                case "child":
                case "baby":
                    getDiagram(guest.getAge()).addItem(guest);
            }

            /* Gender */
            if (guest.getGender() != null) {
                // A non-null gender other than these three joins no gender segment; only a guest
                // with no gender goes to the null segment.
                switch (guest.getGender()) {
                    case "male":
                    case "female":
                    case "other":
                        getDiagram(guest.getGender()).addItem(guest);
                }
            } else {
                getDiagram("null").addItem(guest);
            }

            /* Type */
            if (guest.isCompanion()) {
                // Each guest is counted in exactly one of companion or guest.
                getDiagram("companion").addItem(guest);
            } else {
                getDiagram("guest").addItem(guest);
            }

            /* Search Group */
            Integer position = BaseClass.findIndexInListById(groups, guest.getIdGroup());
            // When no group has the guest's group id, the guest goes to the last group, the
            // unassigned item added in refreshData.
            if (position == null) position = groups.size() - 1;
            groups.get(position).addItem(guest);
        }

        /* Unassigned Group */
        List<Guest> guests = new ArrayList<>(this.guests);

        /* Add Groups */
        for (int a = 0; a < groups.size(); a++) {
            // The local guests list, which shadows the field, is a working copy: each saved group
            // removes the guests it claims, so what is left when the unassigned group is reached
            // is every guest no group matched. Example: groups 1, 2 and unassigned with guests in
            // group 1, in no group and in group 9 give group 1 one guest, group 2 none and
            // unassigned two. Saved groups are colored by position with Helper.getColor(a * 2), so
            // position 0 uses index 0 and position 1 index 2.
            Group group = groups.get(a);

            /* Generate Group Color */
            @ColorInt int groupColor = group.isSaved() ? Helper.getColor(a*2) : ContextCompat.getColor(this, R.color.windowBackgroundColorGroup);

            /* Load Diagram */
            Diagram<Guest> diagram  = new Diagram<>(groupColor);

            /* Add Guests */
            for (Guest guest: this.guests) {
                // Guests without a group id never match here and can only reach the unassigned
                // diagram.
                if (guest.getIdGroup() != null && guest.getIdGroup() == group.getId()) {
                    diagram.addItem(guest);
                    // Removing from the copy, not from this.guests, leaves the list being iterated
                    // unchanged.
                    guests.remove(guest);
                }
            }

            /* Unassigned Guests */
            if (!group.isSaved()) {
                // This relies on the unsaved group coming after every saved one; an unsaved item
                // earlier in the list would also get guests that later groups claim.
                for (Guest guest: guests) {
                    diagram.addItem(guest);
                }
            }

            /* Save Group in Analytics */
            analytics.put(group.getClass().getSimpleName() + "_" + group.getId(), diagram);
        }

        // The field was already set to this map above, so the caller's assignment stores the same
        // object.
        return analytics;
    }

    /* Event Analytics */

    /**
     * Generate Event Analytics
     *
     * @param idEvent current event
     *
     * @return LinkedHashMap<String, Diagram<Guest>> analytics
     */
    private LinkedHashMap<String, Diagram<Guest>> getEventAnalytics(int idEvent) {

        /* Array Attendees per Type */
        attendees = db_attendee.getAllWithGuests(idEvent);

        /* Clear Group Items */
        for (Group group: groups) {
            // Groups are shared with the all-guests mode, so their items from the previous pass
            // are cleared before the attendees are distributed.
            group.removeItems();
        }

        /* Get Tables */
        tables = db_table.getAll(idEvent);

        /* Get Menus */
        menus = db_menu.getAll(idEvent);

        /* Get Lists */
        lists = db_list.getAll(idEvent);

        /* Unassigned Item */
        tables = BaseGroup.addUnassignedItem(this, tables, "table", tables.size());
        // Each list gets its unassigned entry at the end, which the size - 1 fallbacks below
        // depend on.
        menus  = BaseGroup.addUnassignedItem(this, menus, "menu", menus.size());
        lists  = BaseGroup.addUnassignedItem(this, lists, "list", lists.size());

        /* Load Diagram */
        analytics = new LinkedHashMap<>();
        // Status and invitation colors come from fixed color resources: accepted and
        // invitation_yes share one, denied and invitation_no share another.
        analytics.put("accepted",        new Diagram<>(ContextCompat.getColor(this, R.color.diagramYes)));
        analytics.put("pending",         new Diagram<>(ContextCompat.getColor(this, R.color.diagramPending)));
        analytics.put("denied",          new Diagram<>(ContextCompat.getColor(this, R.color.diagramNo)));
        analytics.put("invitation_yes",  new Diagram<>(ContextCompat.getColor(this, R.color.diagramYes)));
        analytics.put("invitation_no",   new Diagram<>(ContextCompat.getColor(this, R.color.diagramNo)));

        /* Add Attendees */
        for (Attendee attendee: attendees) {
            // Attendees without a paired guest are left out of every diagram and every group,
            // table, menu and list.
            Guest guest = attendee.getGuest();

            /* Unpaired Guest */
            if (guest == null) continue;

            /* Status */
            switch (attendee.getStatus()) {
                // Only the three known statuses are counted, and the diagram stores the attendee's
                // guest rather than the attendee.
                case "accepted":
                case "pending":
                case "denied":
                    getDiagram(attendee.getStatus()).addItem(guest);
            }

            /* Invited */
            if (attendee.getInvitation()) {
                getDiagram("invitation_yes").addItem(guest);
            } else {
                getDiagram("invitation_no").addItem(guest);
            }

            /* Group */
            Integer groupPosition = BaseClass.findIndexInListById(groups, guest.getIdGroup());
            // The group comes from the guest record, while table, menu and list come from the
            // attendee, because those are set per event.
            if (groupPosition == null) groupPosition = groups.size() - 1;
            groups.get(groupPosition).addItem(guest);

            /* Table */
            Integer tablePosition = BaseClass.findIndexInListById(tables, attendee.getIdTable());
            // As with groups, an id that matches no table, menu or list falls back to the last
            // entry, the unassigned item.
            if (tablePosition == null) tablePosition = tables.size() - 1;
            tables.get(tablePosition).addItem(guest);

            /* Menu */
            Integer menuPosition = BaseClass.findIndexInListById(menus, attendee.getIdMenu());
            if (menuPosition == null) menuPosition = menus.size() - 1;
            menus.get(menuPosition).addItem(guest);

            /* List */
            Integer listPosition = BaseClass.findIndexInListById(lists, attendee.getIdList());
            if (listPosition == null) listPosition = lists.size() - 1;
            lists.get(listPosition).addItem(guest);
        }

        /* Unassigned Item */
        List<Attendee> group_attendees = new ArrayList<>(attendees);

        /* Add Groups */
        for (int a = 0; a < groups.size(); a++) {
            // Same claim-and-remainder scheme as getGuestsAnalytics, but over attendees:
            // group_attendees loses each attendee whose guest's group id matches a group, and the
            // unsaved group collects the remaining attendees that have a guest. Colors again use
            // Helper.getColor(a * 2) for saved groups.
            Group group = groups.get(a);

            /* Generate Group Color */
            @ColorInt int groupColor = group.isSaved() ? Helper.getColor(a*2) : ContextCompat.getColor(this, R.color.windowBackgroundColorGroup);

            /* Load Diagram */
            Diagram<Guest> diagram  = new Diagram<>(groupColor);

            /* Add Attendees */
            for (Attendee attendee: attendees) {
                Guest guest = attendee.getGuest();

                /* Unpaired Guest */
                if (guest == null) continue;

                // Attendees without a guest stay in group_attendees, but the unassigned loop below
                // skips them too.
                if (guest.getIdGroup() != null && guest.getIdGroup() == group.getId()) {
                    diagram.addItem(guest);
                    group_attendees.remove(attendee);
                }
            }

            /* Unassigned Attendees */
            if (!group.isSaved()) {
                for (Attendee attendee: group_attendees) {
                    if (attendee.getGuest() != null) diagram.addItem(attendee.getGuest());
                }
            }

            /* Save Group in Analytics */
            analytics.put(group.getClass().getSimpleName() + "_" + group.getId(), diagram);
        }

        /* Unassigned Table */
        List<Attendee> table_attendees = new ArrayList<>(attendees);

        /* Add Tables */
        for (int a = 0; a < tables.size(); a++) {
            // Tables are matched by the attendee's table id rather than by the guest; an attendee
            // without a guest is still removed from table_attendees when its table matches, it
            // just adds nothing.
            Table table = tables.get(a);

            /* Generate Table Color */
            @ColorInt int tableColor = table.isSaved() ? Helper.getColor(a*2) : ContextCompat.getColor(this, R.color.windowBackgroundColorGroup);

            /* Load Diagram */
            Diagram<Guest> diagram  = new Diagram<>(tableColor);

            /* Add Attendees */
            for (Attendee attendee: attendees) {
                if (attendee.getIdTable() != null && attendee.getIdTable() == table.getId()) {
                    if (attendee.getGuest() != null) diagram.addItem(attendee.getGuest());
                    table_attendees.remove(attendee);
                }
            }

            /* Unassigned Attendees */
            if (!table.isSaved()) {
                // This remainder is every attendee whose table id is null or matches no saved
                // table, provided the unsaved table comes after the saved ones.
                for (Attendee attendee: table_attendees) {
                    if (attendee.getGuest() != null) diagram.addItem(attendee.getGuest());
                }
            }

            /* Save Table in Analytics */
            analytics.put(table.getClass().getSimpleName() + "_" + table.getId(), diagram);
        }

        /* Unassigned Menu */
        List<Attendee> menu_attendees = new ArrayList<>(attendees);

        /* Add Menus */
        for (int a = 0; a < menus.size(); a++) {
            // Menus follow the same scheme as tables, matched by the attendee's menu id with their
            // own copy of the attendees.
            Menu menu = menus.get(a);

            /* Generate Menu Color */
            @ColorInt int menuColor = menu.isSaved() ? Helper.getColor(a*2) : ContextCompat.getColor(this, R.color.windowBackgroundColorGroup);

            /* Load Diagram */
            Diagram<Guest> diagram  = new Diagram<>(menuColor);

            /* Add Attendees */
            for (Attendee attendee: attendees) {
                if (attendee.getIdMenu() != null && attendee.getIdMenu() == menu.getId()) {
                    if (attendee.getGuest() != null) diagram.addItem(attendee.getGuest());
                    menu_attendees.remove(attendee);
                }
            }

            /* Unassigned Attendees */
            if (!menu.isSaved()) {
                for (Attendee attendee: menu_attendees) {
                    if (attendee.getGuest() != null) diagram.addItem(attendee.getGuest());
                }
            }

            /* Save Menu in Analytics */
            analytics.put(menu.getClass().getSimpleName() + "_" + menu.getId(), diagram);
        }

        /* Unassigned List */
        List<Attendee> list_attendees = new ArrayList<>(attendees);

        /* Add Lists */
        for (int a = 0; a < lists.size(); a++) {
            // Lists follow the same scheme too, matched by the attendee's list id.
            app.milarix.android.guests.event.groups.list.List list = lists.get(a);

            /* Generate List Color */
            @ColorInt int listColor = list.isSaved() ? Helper.getColor(a*2) : ContextCompat.getColor(this, R.color.windowBackgroundColorGroup);

            /* Load Diagram */
            Diagram<Guest> diagram  = new Diagram<>(listColor);

            /* Add Attendees */
            for (Attendee attendee: attendees) {
                if (attendee.getIdList() != null && attendee.getIdList() == list.getId()) {
                    if (attendee.getGuest() != null) diagram.addItem(attendee.getGuest());
                    list_attendees.remove(attendee);
                }
            }

            /* Unassigned Attendees */
            if (!list.isSaved()) {
                for (Attendee attendee: list_attendees) {
                    if (attendee.getGuest() != null) diagram.addItem(attendee.getGuest());
                }
            }

            /* Save List in Analytics */
            analytics.put(list.getClass().getSimpleName() + "_" + list.getId(), diagram);
        }

        // Returns the same map that was assigned to the field when the diagrams were set up.
        return analytics;
    }

    /* ********************************************** */
    /* GETTERS */
    /* ********************************************** */

    /**
     * Get Diagram
     *
     * @param key of diagram
     */
    @NonNull
    Diagram<Guest> getDiagram(@NonNull String key) {
        // Every read of the analytics map goes through here; an absent key returns a new black
        // diagram that is not stored, so items added to it are lost.
        Diagram<Guest> diagram = analytics.get(key);
        if (diagram != null) return diagram;
        return new Diagram<>(Color.BLACK);
    }

    /* ********************************************** */
    /* EVENTS */
    /* ********************************************** */

    /**
     * Show Analytics Dialog
     *
     * @param view listener
     */
    @SuppressWarnings("unused")
    public void showAnalyticsDialog(@NonNull View view) {
        // Called with the clicked view, whose tag selects what to list: the total tag lists the
        // guest of every attendee of the selected event, and any other tag is read as a diagram
        // key such as accepted or Table_3.
        List<Guest> guests = new ArrayList<>();
        String key         = String.valueOf(view.getTag());

        /* Generate Guests */
        if (key.equals(TAG_TOTAL)) {
            // In all-guests mode attendees is empty, so this loop adds nothing.
            for (Attendee attendee: attendees) {
                Guest guest = attendee.getGuest();
                if (guest != null) guests.add(guest);
            }
        } else {
            // An unknown tag resolves to the fallback diagram from getDiagram, and an empty result
            // returns before any dialog is shown.
            guests = getDiagram(key).getList();
        }

        /* Error */
        if (guests.isEmpty()) return;

        /* Dialog */
        GuestsAnalyticsDialogFragment.newInstance(guests).show(getSupportFragmentManager(), "GuestsAnalyticsDialogFragment");
    }
}
