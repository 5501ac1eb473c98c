/*
 * Shows one event's groups, tables, menus or lists as a reorderable list, chosen by a type string
 * that the spinner can change while the screen is open. onCreate reads the event id and starting
 * type from the intent extras and loads the matching rows into groups through refreshData. It then
 * hands that list to GroupsRecyclerAdapter, and later refresh calls reload the list and push it
 * back into the adapter. The type field is the shared switch: refreshData, configureAddButton,
 * getDbGroupBase and the adapter's icon and dialog choices all branch on it, so changing it must
 * be followed by refresh. Drag and drop runs through an ItemTouchHelper built on SortTouchHelper,
 * which receives this activity as its SortInterface.
 */
package app.milarix.android.guests.event.groups;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.base.BaseActionMode;
import app.milarix.android.base.BaseNavigationActivity;
import app.milarix.android.base.group.BaseGroup;
import app.milarix.android.base.group.BaseGroupDatabase;
import app.milarix.android.base.group.sort.SortInterface;
import app.milarix.android.base.group.sort.SortTouchHelper;
import app.milarix.android.category.Category;
import app.milarix.android.category.CategoryAdapter;
import app.milarix.android.collaborators.collaborator.Collaborator;
import app.milarix.android.event.Event;
import app.milarix.android.event.EventDatabase;
import app.milarix.android.guests.event.groups.list.ListDatabase;
import app.milarix.android.guests.event.groups.list.ListDialogListener;
import app.milarix.android.guests.event.groups.list.ListInterface;
import app.milarix.android.guests.event.groups.menu.MenuDatabase;
import app.milarix.android.guests.event.groups.menu.MenuDialogListener;
import app.milarix.android.guests.event.groups.menu.MenuInterface;
import app.milarix.android.guests.event.groups.table.TableDatabase;
import app.milarix.android.guests.event.groups.table.TableDialogListener;
import app.milarix.android.guests.event.groups.table.TableInterface;
import app.milarix.android.guests.group.GroupDatabase;
import app.milarix.android.guests.group.GroupDialogListener;
import app.milarix.android.guests.group.GroupInterface;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.Spinner;
import app.milarix.android.helpers.utils.ImageUtils;
import app.milarix.android.settings.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GroupsActivity extends BaseNavigationActivity implements SortInterface, GroupInterface, TableInterface, MenuInterface, ListInterface {

    /**
     * Expected values are "group", "table", "menu" and "list". Any other string lands in the
     * default branches of every switch here, which treat it as "group".
     */
    private String type = "group";
    private Event event = null;
    /**
     * refreshData replaces this with a new list object each time, so the adapter keeps showing the
     * old list until setGroups is called with the new one.
     */
    private List<? extends BaseGroup> groups = new ArrayList<>();

    private EventDatabase db_event;
    private GroupDatabase db_group;
    private TableDatabase db_table;
    private MenuDatabase db_menu;
    private ListDatabase db_list;

    /*
     *	Activity Views
     */
    private Spinner typeField;
    private RecyclerView recyclerView;
    private TextView noneView;
    private TextView addButton;

    private ItemTouchHelper itemTouchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guests_groups);
        loadAds();

        // init database
        db_event = new EventDatabase(this);
        db_group = new GroupDatabase(this);
        db_table = new TableDatabase(this);
        db_menu = new MenuDatabase(this);
        db_list = new ListDatabase(this);

        // group type
        typeField = findViewById(R.id.groups_type);

        // recycler view and none group text
        recyclerView = findViewById(R.id.group_list);
        noneView = findViewById(R.id.group_list_none);
        addButton = findViewById(R.id.button_add);

        // receive values
        Bundle bundle = getIntent().getExtras();
        // Without extras there is no event to show, so the screen leaves at once.
        if (bundle == null) {
            onBackPressed();
            return;
        }
        // -1 marks a missing id. In that case event stays null and the check below closes the
        // screen.
        int event_id = bundle.getInt(Helper.EXTRA_ID, -1);
        if (event_id != -1) this.event = db_event.getOne(event_id);

        // no incoming event
        if (this.event == null) {
            onBackPressed();
            return;
        }

        // set group type
        this.type = bundle.getString(Helper.EXTRA_TYPE, "group");

        // fetch data
        refreshData();

        // activity title
        setTitle(R.string.activity_guests_groups_sort_title);

        // set up the RecyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        GroupsRecyclerAdapter sortAdapter = new GroupsRecyclerAdapter(this, groups);
        recyclerView.setAdapter(sortAdapter);

        // divider
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ImageUtils.getDrawable(this, R.drawable.divider_horizontal));
        recyclerView.addItemDecoration(itemDecoration);

        // init touch helper for drag and drop
        itemTouchHelper = new ItemTouchHelper(new SortTouchHelper(this));
        // startDrag uses itemTouchHelper, so row drags only work once onCreate has reached this
        // line.
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // add button configure
        configureAddButton();

        // type spinner configure
        configureSpinner();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        configureNavigationBar("GuestsActivity");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing about the selection is written to outState, so any open contextual mode is
        // closed here instead of being carried over.
        super.onSaveInstanceState(outState);

        // finish action mode
        if (BaseActionMode.itemMode != null) {
            BaseActionMode.itemMode.finish();
        }
    }

    /**
     * Picks the add button's dialog listener and label as a pair from the current type. Unknown
     * types get the plain group dialog.
     */
    private void configureAddButton() {
        View.OnClickListener dialogListener;
        int name;
        switch (type) {
            case "menu":
                dialogListener = new MenuDialogListener();
                name = R.string.group_list_menu_button;
                break;
            case "table":
                dialogListener = new TableDialogListener();
                name = R.string.group_list_table_button;
                break;
            case "list":
                dialogListener = new ListDialogListener();
                name = R.string.group_list_list_button;
                break;
            case "group":
            default:
                dialogListener = new GroupDialogListener();
                name = R.string.group_list_group_button;
        }
        addButton.setText(name);
        addButton.setOnClickListener(dialogListener);
    }

    private void configureSpinner() {
        // default type values
        String[] entries = getResources().getStringArray(R.array.group_type_entries);
        // Entries, icons and group_type_values are matched by index, so the three arrays must have
        // the same order and icons must be at least as long as entries.
        int[] icons = getResources().getIntArray(R.array.group_type_icons);

        // init list of categories for adapter
        List<Category> categories = new ArrayList<>();

        // creating categories for spinner
        int i = 0;
        for (String entry : entries) {
            Category category = new Category(this);
            // Ids are 1-based while icons are 0-based. For example, the third entry gets id 3 and
            // icons[2].
            category.setId(++i);
            category.setIdIcon(icons[i - 1]);
            category.setName(entry);

            categories.add(category);
        }

        // custom adapter
        CategoryAdapter adapter = new CategoryAdapter(this, R.layout.spinner_item_group, categories);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_other);
        typeField.setAdapter(adapter);

        // listeners
        typeField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // array of type values
                String[] values = getResources().getStringArray(R.array.group_type_values);
                // The spinner position indexes the values array, which works only because values
                // line up with the entries used to build the adapter.
                String value = values[position];
                if (type.equals(value)) {
                    return;
                }

                // switch type
                type = value;

                // apply switch and refresh
                refresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // set current selected item on spinner
        String[] values = getResources().getStringArray(R.array.group_type_values);
        // indexOf gives -1 when type is not one of the listed values.
        int selected = Arrays.asList(values).indexOf(this.type);
        typeField.setSelection(selected);
    }

    /**
     * Reloads the screen after outside changes. It stops if the activity is finishing, closes any
     * contextual mode, and leaves if the event is gone or the user lacks guest write access.
     * Otherwise it reloads the list, resets the add button and pushes the new list into the
     * adapter.
     */
    @Override
    public void refresh() {
        super.refresh();

        // if finishing return
        if (isFinishing()) {
            return;
        }

        // finish action mode
        if (BaseActionMode.itemMode != null) {
            // Selections are stored as row positions, which may point to different rows after the
            // reload, so the mode is closed first.
            BaseActionMode.itemMode.finish();
        }

        // check if event still exists
        this.event = db_event.getOne(event.getId());
        if (this.event == null) {
            onBackPressed();
            return;
        }

        // is user have access guests
        Collaborator collaborator = Settings.getUser(this).getCollaborator();
        // A null collaborator passes this check; only a collaborator without write access to
        // guests is sent back.
        if (collaborator != null && !collaborator.hasAccessGuests(Collaborator.ACCESS_WRITE)) {
            onBackPressed();
            return;
        }

        // fetch data
        refreshData();

        // add button configure
        configureAddButton();

        // notify about changes
        GroupsRecyclerAdapter groupsRecyclerAdapter = (GroupsRecyclerAdapter) recyclerView.getAdapter();
        if (groupsRecyclerAdapter != null) {
            // setGroups is required because refreshData assigned a new list object; notifying
            // alone would redraw the old list.
            groupsRecyclerAdapter.setGroups(groups);
            groupsRecyclerAdapter.notifyDataSetChanged();
        }

        // refresh navigation
        configureNavigationBar("GuestsActivity");
    }

    /**
     * Loads the list for the current type and sets the empty-state text to match.
     */
    private void refreshData() {
        int noneText;
        switch (type) {
            case "group":
            default:
                // "group" is the only type loaded without the event id. The other three are scoped
                // to this event.
                groups = db_group.getAll();
                noneText = R.string.group_list_group_none;
                break;
            case "table":
                groups = db_table.getAll(event.getId());
                noneText = R.string.group_list_table_none;
                break;
            case "menu":
                groups = db_menu.getAll(event.getId());
                noneText = R.string.group_list_menu_none;
                break;
            case "list":
                groups = db_list.getAll(event.getId());
                noneText = R.string.group_list_list_none;
                break;
        }

        // none group field
        noneView.setText(noneText);
        // Only the empty-state text is toggled; the RecyclerView itself stays visible either way.
        noneView.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses the same type-to-database mapping as refreshData, so sorting and deleting act on the
     * database that filled the visible list.
     */
    @Override
    public BaseGroupDatabase<?> getDbGroupBase() {
        switch (type) {
            case "menu":
                return getDbMenu();
            case "table":
                return getDbTable();
            case "list":
                return getDbList();
            case "group":
            default:
                return getDbGroup();
        }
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
    public Event getEvent() {
        return event;
    }

    /**
     * Returns the live list the adapter shows, not a copy.
     */
    @Override
    public List<? extends BaseGroup> getBaseGroups() {
        return groups;
    }

    public String getType() {
        return type;
    }

    /**
     * Called from a row's reorder handle on touch down to start a drag for that row.
     */
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }
}
