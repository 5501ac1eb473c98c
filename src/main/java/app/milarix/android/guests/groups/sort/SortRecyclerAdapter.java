/*
 * Shows a list of tables, groups, places or menus as cards. GuestsActivity.type decides which
 * kind. Each card can be dragged to reorder, tapped to edit, or long-pressed to join a
 * multi-selection handled by a contextual action mode. The selected adapter positions sit in one
 * sorted set shared by the holders and the action-mode callback. The action mode itself is kept in
 * a static field, so any holder can tell whether selection mode is on. Long presses toggle the
 * selection and start, refresh or finish the action mode. Its menu then edits the selected items
 * through the per-type dialog listeners or deletes them through DeleteButtonListener. Ending the
 * action mode clears the static field and asks SortActivity to refresh.
 */
package app.milarix.android.guests.groups.sort;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.guests.GuestsActivity;
import app.milarix.android.guests.groups.Group;
import app.milarix.android.guests.groups.group.GroupDialogListener;
import app.milarix.android.guests.groups.menu.MenuDialogListener;
import app.milarix.android.guests.groups.place.Place;
import app.milarix.android.guests.groups.place.PlaceDialogListener;
import app.milarix.android.guests.groups.table.Table;
import app.milarix.android.guests.groups.table.TableDialogListener;
import app.milarix.android.helpers.Helper;
import app.milarix.android.settings.Settings;
import app.milarix.android.weddings.wedding.Wedding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

public class SortRecyclerAdapter extends RecyclerView.Adapter<SortRecyclerAdapter.ViewHolder> {

    /**
     * Static so that all holders share one action mode; null means selection mode is off, and
     * onDestroyActionMode sets it back to null.
     */
    @SuppressLint("StaticFieldLeak")
    public static ActionMode actionMode;
    /**
     * The hosting activity; the constructor casts the given context to it, so this adapter only
     * works inside SortActivity.
     */
    private SortActivity context;
    private List<? extends Group> list;
    /**
     * Adapter positions of the selected cards; a TreeSet keeps them unique and iterates them in
     * ascending order, so batch actions handle items in list order.
     */
    private TreeSet<Integer> positions = new TreeSet<>();

    SortRecyclerAdapter(Context context, List<? extends Group> list) {
        this.context = (SortActivity) context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_sort_card_item, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Group item = list.get(position);

        // Selected cards are light grey only while the action mode is open; without it every card
        // is white, even if positions still holds entries.
        int color = Color.WHITE;
        if (actionMode != null) {
            if (positions.contains(position)) {
                color = Color.LTGRAY;
            }
        }
        holder.item.setCardBackgroundColor(color);
        holder.name.setText(item.getLocaleName());
        holder.note.setText(item.getLocaleNote(R.string.group_card_note_null));

        // Touching the reorder handle starts a drag through SortActivity as soon as the finger
        // goes down; returning false leaves the touch event unconsumed.
        holder.reorder.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                context.onStartDrag(holder);
            }
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Deletes the given groups through the activity's group database. Tables can be deleted for
     * any wedding. For other kinds the wedding must be premium; otherwise
     * SortActivity.premium("access") is called and nothing is deleted. Only the first element's
     * type decides for the whole list.
     */
    private class DeleteButtonListener implements View.OnClickListener {

        private List<Group> groups;

        DeleteButtonListener(List<Group> groups) {
            this.groups = groups;
        }

        @Override
        public void onClick(View view) {
            Wedding wedding = Settings.getWedding(context);

            if (!(groups.get(0) instanceof Table) &&
                    !wedding.isPremium()) {

                context.premium("access");
            } else {

                for (Group group : groups) {
                    context.getDbGroupBase().delete(group);
                }
            }
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public final TextView name;
        public final TextView note;
        final ImageView reorder;
        CardView item;
        SortActivity context;

        ViewHolder(final View view) {
            super(view);
            context = (SortActivity) view.getContext();
            item = view.findViewById(R.id.group_card_item);
            name = view.findViewById(R.id.group_card_name);
            note = view.findViewById(R.id.group_card_note);
            reorder = view.findViewById(R.id.group_card_reorder);

            // A long press toggles the pressed position in the selection and redraws every card.
            // The first selection opens the action mode. Later toggles finish it once the
            // selection is empty, or invalidate it so onPrepareActionMode rewrites the count.
            // Example: long-pressing 2, then 5, then 2 again gives {2}, then {2, 5}, then {5}, and
            // the title ends showing 1.
            view.setOnLongClickListener(longClickedView -> {
                int adapterPosition = getAdapterPosition();
                if (positions.contains(adapterPosition)) {
                    positions.remove(adapterPosition);
                } else {
                    positions.add(adapterPosition);
                }

                notifyDataSetChanged();

                if (actionMode == null) {
                    actionMode = context.startSupportActionMode(ActionModeCallback);
                } else {
                    if (positions.isEmpty()) {
                        actionMode.finish();
                    } else {
                        actionMode.invalidate();
                    }
                }
                return true;
            });

            // A plain tap first closes any open action mode, then opens the edit dialog for this
            // one item, choosing listener and cast from GuestsActivity.type; any other type value
            // does nothing.
            view.setOnClickListener(clickedView -> {
                if (actionMode != null) {
                    actionMode.finish();
                }

                switch (GuestsActivity.type) {
                    case "table":
                        // Edit the selected table.
                        List<Table> tables = Collections.singletonList((Table) list.get(getAdapterPosition()));
                        new TableDialogListener(tables).onClick(clickedView);
                        break;

                    case "group":
                        // Edit the selected group.
                        List<app.milarix.android.guests.groups.group.Group> groups = Collections.singletonList((app.milarix.android.guests.groups.group.Group) list.get(getAdapterPosition()));
                        new GroupDialogListener(groups).onClick(clickedView);
                        break;

                    case "place":
                        // Edit the selected place.
                        List<Place> places = Collections.singletonList((Place) list.get(getAdapterPosition()));
                        new PlaceDialogListener(places).onClick(clickedView);
                        break;

                    case "menu":
                        // Edit the selected menu.
                        List<app.milarix.android.guests.groups.menu.Menu> menus = Collections.singletonList((app.milarix.android.guests.groups.menu.Menu) list.get(getAdapterPosition()));
                        new MenuDialogListener(menus).onClick(clickedView);
                        break;
                }
            });
        }

        /**
         * Callback of the selection mode: it builds a custom bar with a select-all button and a
         * count title, keeps the count current, and dispatches edit and delete.
         */
        @SuppressLint("InflateParams")
        private ActionMode.Callback ActionModeCallback = new ActionMode.Callback() {

            private TextView title;

            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.action_mode_layout, Helper.nullGroup);

                ImageButton selectAll = layout.findViewById(R.id.action_mode_select_all);
                title = layout.findViewById(R.id.action_mode_title);

                // Select all adds every position from 0 to getItemCount() - 1; the TreeSet skips
                // positions already selected, and invalidate refreshes the count title.
                selectAll.setOnClickListener(view -> {
                    for (int i = 0; i < getItemCount(); i++) {
                        positions.add(i);
                    }
                    notifyDataSetChanged();
                    actionMode.invalidate();
                });
                // A long press on select all shows the button's content description as a toast at
                // its left edge and vertical middle; a button at screen y 100 with height 48 puts
                // the toast at y 124.
                selectAll.setOnLongClickListener(view -> {
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    Toast toast = Toast.makeText(ViewHolder.this.context, view.getContentDescription(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.START | Gravity.TOP, location[0], location[1] + view.getHeight() / 2);
                    toast.show();
                    return true;
                });

                actionMode.setCustomView(layout);
                context.getMenuInflater().inflate(R.menu.action_mode_group, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                // The title count is the size of the selection set, rewritten on every invalidate.
                title.setText(context.getString(R.string.app_action_mode_count, String.valueOf(positions.size())));
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                // Each selected item goes into the untyped list used by delete, and into the typed
                // list for the current GuestsActivity.type used by edit; the other typed lists
                // stay empty.
                List list = new ArrayList<>();
                List<Table> tables = new ArrayList<>();
                List<app.milarix.android.guests.groups.group.Group> groups = new ArrayList<>();
                List<app.milarix.android.guests.groups.menu.Menu> menus = new ArrayList<>();
                List<Place> places = new ArrayList<>();

                for (int position : positions) {
                    list.add(SortRecyclerAdapter.this.list.get(position));
                    switch (GuestsActivity.type) {
                        case "table":
                            tables.add((Table) SortRecyclerAdapter.this.list.get(position));
                            break;

                        case "group":
                            groups.add((app.milarix.android.guests.groups.group.Group) SortRecyclerAdapter.this.list.get(position));
                            break;

                        case "place":
                            places.add((Place) SortRecyclerAdapter.this.list.get(position));
                            break;

                        case "menu":
                            menus.add((app.milarix.android.guests.groups.menu.Menu) SortRecyclerAdapter.this.list.get(position));
                            break;
                    }
                }

                // A new view built on the activity context is what the listeners' onClick
                // receives.
                View view = new View(context);

                switch (menuItem.getItemId()) {
                    // Edit hands every selected item of the current kind to its dialog listener,
                    // then closes the action mode.
                    case R.id.action_edit:
                        switch (GuestsActivity.type) {
                            case "table":
                                new TableDialogListener(tables).onClick(view);
                                break;

                            case "group":
                                new GroupDialogListener(groups).onClick(view);
                                break;

                            case "place":
                                new PlaceDialogListener(places).onClick(view);
                                break;

                            case "menu":
                                new MenuDialogListener(menus).onClick(view);
                                break;
                        }
                        actionMode.finish();
                        return true;

                    // Delete uses the untyped list, so DeleteButtonListener applies its premium
                    // rule from whichever selected item comes first.
                    case R.id.action_delete:
                        new DeleteButtonListener(list).onClick(view);
                        actionMode.finish();
                        return true;
                }
                // Any other menu item is reported as not handled.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                // Clearing the static field turns selection mode off for every holder, so
                // highlights stop showing; the activity is then asked to refresh.
                SortRecyclerAdapter.actionMode = null;
                context.refresh();
            }
        };
    }
}
