/*
 * Lets the user reorder the groups of one type (table, group, menu or place) by dragging them. The
 * type comes from the spinner and is stored under guests_type and in GuestsActivity.type. refresh
 * then loads the matching database's list into the static all list behind the adapter. Dragging
 * starts only through onStartDrag, and each move swaps entries in all. When a drag ends, every
 * item's index is written back as its position through the database for the current type.
 */
package app.milarix.android.guests.groups.sort;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.guests.GuestsActivity;
import app.milarix.android.guests.groups.Group;
import app.milarix.android.guests.groups.GroupFragment;
import app.milarix.android.guests.groups.GroupInterface;
import app.milarix.android.guests.groups.group.GroupDatabase;
import app.milarix.android.guests.groups.menu.MenuDatabase;
import app.milarix.android.guests.groups.place.PlaceDatabase;
import app.milarix.android.guests.groups.table.TableDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SortActivity extends BaseActivity implements GroupInterface {

    /**
     * Static, so the touch helper and refresh share the list being reordered; all is replaced on
     * each refresh.
     */
    private static RecyclerView recyclerView;
    private static List<? extends Group> all = new ArrayList<>();

    private TableDatabase db_table;
    private GroupDatabase db_group;
    private MenuDatabase db_menu;
    private PlaceDatabase db_place;

    Spinner typeField;
    private ItemTouchHelper itemTouchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.activity_guests_groups_sort_title);
        setContentView(R.layout.activity_guests_groups_sort);
        overridePendingTransition(R.anim.create_slide_in, R.anim.create_slide_out);
        loadAndShowAds();

        // recycler view
        recyclerView = findViewById(R.id.groups_list);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Defaults to table when no type was saved.
        GuestsActivity.type = getPreferences().getString("guests_type", "table");

        db_table = new TableDatabase(this);
        db_group = new GroupDatabase(this);
        db_menu = new MenuDatabase(this);
        db_place = new PlaceDatabase(this);

        itemTouchHelper = new ItemTouchHelper(new GroupsTouchHelper());
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // type adapter
        ArrayAdapter<CharSequence> spinnerAdapter = new ArrayAdapter<>(this,
                R.layout.spinner_item, getResources().getStringArray(R.array.group_type_entries));
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_other);
        typeField = findViewById(R.id.groups_type);
        typeField.setAdapter(spinnerAdapter);
        // The values array runs parallel to the shown entries, as onItemSelected maps positions
        // back through it.
        int index = Arrays.asList(getResources().getStringArray(R.array.group_type_values))
                .indexOf(GuestsActivity.type);
        typeField.setSelection(index);

        // The listener is attached after this load; its first callback matches the current type
        // and is skipped.
        refresh();

        typeField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String type = getResources().getStringArray(R.array.group_type_values)[position];
                // Reselecting the current type or an empty value does nothing; otherwise the open
                // action mode is closed, the type saved and the list reloaded.
                if (!GuestsActivity.type.equals(type) && !TextUtils.isEmpty(type)) {
                    if (SortRecyclerAdapter.actionMode != null) {
                        SortRecyclerAdapter.actionMode.finish();
                    }

                    getPreferences().edit().putString("guests_type", type).apply();
                    GuestsActivity.type = type;
                    // Cleared together with each type change.
                    GroupFragment.select = false;

                    refresh();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // nothing
            }
        });

        // action bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like back, including the slide-back animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after finishing so it applies to the exit transition.
        overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // An open sort action mode is closed whenever state is saved.
        if (SortRecyclerAdapter.actionMode != null) {
            SortRecyclerAdapter.actionMode.finish();
        }
    }

    /**
     * Public entry for starting a drag on a row, needed because long-press dragging is disabled.
     */
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void refresh() {
        // The fab listener is set again on every refresh.
        GuestsActivity.setFabListener(findViewById(R.id.fab));

        Integer emptyMessage = null;
        // An unknown type leaves all unchanged and emptyMessage null.
        switch (GuestsActivity.type) {
            case "table": {
                all = db_table.getAll();
                emptyMessage = R.string.group_list_table_none_allow;
                break;
            }
            case "group": {
                all = db_group.getAll();
                emptyMessage = R.string.group_list_group_none_allow;
                break;
            }
            case "menu": {
                all = db_menu.getAll();
                emptyMessage = R.string.group_list_menu_none_allow;
                break;
            }
            case "place": {
                all = db_place.getAll();
                emptyMessage = R.string.group_list_place_none_allow;
                break;
            }
        }

        TextView empty = findViewById(R.id.groups_list_none);
        // A new adapter is built over the current all on each refresh.
        if (all.size() > 0) {
            SortRecyclerAdapter adapter = new SortRecyclerAdapter(this, all);
            recyclerView.setAdapter(adapter);

            recyclerView.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
        } else {
            // With no message the empty view keeps its previous state, and only the list is
            // hidden.
            if (emptyMessage != null) {
                empty.setText(emptyMessage);
                empty.setVisibility(View.VISIBLE);
            }
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public TableDatabase getDbTable() {
        return db_table;
    }

    @Override
    public GroupDatabase getDbGroup() {
        return db_group;
    }

    /**
     * Picks the base database for the current type, or null for an unknown one; clearView saves
     * positions through it.
     */
    public app.milarix.android.guests.groups.GroupDatabase getDbGroupBase() {
        switch (GuestsActivity.type) {
            case "table":
                return getDbTable();
            case "group":
                return getDbGroup();
            case "menu":
                return getDbMenu();
            case "place":
                return getDbPlace();
            default:
                return null;
        }
    }

    @Override
    public MenuDatabase getDbMenu() {
        return db_menu;
    }

    @Override
    public PlaceDatabase getDbPlace() {
        return db_place;
    }

    private class GroupsTouchHelper extends ItemTouchHelper.Callback {

        /**
         * Long-press drag is off, so drags begin only when onStartDrag is called.
         */
        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                              RecyclerView.ViewHolder target) {
            // Moves by adjacent swaps so the items in between shift by one: from 1 to 3, swap(1,2)
            // then swap(2,3) puts the dragged item at 3 and moves the old 2 and 3 up to 1 and 2.
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();

            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(all, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(all, i, i - 1);
                }
            }

            if (recyclerView.getAdapter() != null) {
                // Only the moved row is animated here; positions are saved later in clearView.
                recyclerView.getAdapter().notifyItemMoved(fromPosition, toPosition);
            }

            return true;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Only vertical drags are allowed and no swipe directions are given, so onSwiped is
            // not reached.
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.DOWN |
                    ItemTouchHelper.UP);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
            // nothing
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);

            // After a drop each item gets its list index as its position, 0 to size-1, with one
            // database update per item; three items save positions 0, 1 and 2.
            for (int i = 0; i < all.size(); i++) {
                Group group = all.get(i);
                group.setPosition(i);
                getDbGroupBase().update(group);
            }
        }

    }

}
