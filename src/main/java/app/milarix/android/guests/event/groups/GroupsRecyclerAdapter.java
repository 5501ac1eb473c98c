/*
 * Binds the activity's current group list to rows showing an icon, name and note, and turns long
 * clicks into a multi-select contextual action mode. Selected row positions live in the static
 * BaseActionMode.positions, and the open mode in BaseActionMode.itemMode, which the activity also
 * reads and closes. A plain click opens the edit dialog for one group, while the action mode's
 * edit and delete act on every selected group. Both the row icon and the cast and dialog used for
 * edits follow activity.getType(), so the list's element class must match the current type.
 * Pressing a row's reorder handle starts a drag through the activity.
 */
package app.milarix.android.guests.event.groups;

import android.content.Context;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.base.BaseActionMode;
import app.milarix.android.base.group.BaseGroup;
import app.milarix.android.guests.event.groups.list.ListDialogListener;
import app.milarix.android.guests.event.groups.menu.Menu;
import app.milarix.android.guests.event.groups.menu.MenuDialogListener;
import app.milarix.android.guests.event.groups.table.Table;
import app.milarix.android.guests.event.groups.table.TableDialogListener;
import app.milarix.android.guests.group.Group;
import app.milarix.android.guests.group.GroupDialogListener;
import app.milarix.android.helpers.Helper;
import app.milarix.android.settings.Settings;
import app.milarix.android.weddings.wedding.Wedding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupsRecyclerAdapter extends RecyclerView.Adapter<GroupsRecyclerAdapter.ViewHolder> {

    /**
     * This is the same list object the activity holds; setGroups replaces the reference after each
     * reload.
     */
    private List<? extends BaseGroup> groups;
    private final GroupsActivity activity;

    GroupsRecyclerAdapter(Context context, List<? extends BaseGroup> groups) {
        // The context must be a GroupsActivity, otherwise this cast throws ClassCastException.
        this.activity = (GroupsActivity) context;
        this.setGroups(groups);
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_sort_list_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BaseGroup g = groups.get(position);

        // set background color
        int bg = BaseActionMode.positions.contains(position) ? R.color.windowBackgroundColorSelected : R.color.backgroundWhite;
        int background = ContextCompat.getColor(holder.item.getContext(), bg);
        holder.item.setBackgroundColor(background);

        int drawable;
        // In table mode the icon follows the table's own type: round, rectangular, head or square
        // each have an icon, any other value uses ic_category_105, and an element that is not a
        // Table uses ic_group_none.
        switch (activity.getType()) {
            case "group":
            default:
                drawable = R.drawable.ic_group_group;
                break;
            case "table":
                if (g instanceof Table) {
                    switch (((Table) g).getType()) {
                        case "round":
                            drawable = R.drawable.ic_category_102;
                            break;
                        case "rectangular":
                            drawable = R.drawable.ic_category_104;
                            break;
                        case "head":
                            drawable = R.drawable.ic_category_101;
                            break;
                        case "square":
                            drawable = R.drawable.ic_category_103;
                            break;
                        default:
                            drawable = R.drawable.ic_category_105;
                            break;
                    }
                } else {
                    drawable = R.drawable.ic_group_none;
                }
                break;
            case "menu":
                drawable = R.drawable.ic_group_menu;
                break;
            case "list":
                drawable = R.drawable.ic_group_list;
                break;
        }

        // group field
        holder.icon.setImageResource(drawable);
        holder.name.setText(g.getLocaleName());
        holder.note.setText(g.getLocaleNote(R.string.group_card_note_null));

        // touch listener for drag
        holder.reorder.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                activity.startDrag(holder);
            }

            // VIBRATE when Touch
            Vibrator vibe = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibe != null) {
                // The argument is a duration in milliseconds.
                vibe.vibrate(50);
            }

            return false;
        });
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return groups.size();
    }

    // action mode menu delete
    private class DeleteButtonListener implements View.OnClickListener {

        /**
         * The selected groups to delete, gathered by the action mode callback.
         */
        private final List<BaseGroup> groups;

        // constructor
        DeleteButtonListener(List<BaseGroup> groups) {
            this.groups = groups;
        }

        @Override
        public void onClick(View view) {
            // PREMIUM LOCK
            Wedding wedding = Settings.getWedding(activity);
            // Only the first element's class is checked. Selected plain groups without premium
            // show the premium prompt and delete nothing; tables, menus and lists are deleted
            // either way.
            if (this.groups.get(0) instanceof Group && !wedding.isPremium()) {
                activity.premiumGeneral("access");
                return;
            }

            // loop selected groups for delete
            for (BaseGroup group : this.groups) {
                // delete group
                activity.getDbGroupBase().delete(group);
            }
        }
    }

    // stores and recycles views as they are scrolled off screen
    class ViewHolder extends RecyclerView.ViewHolder {

        private final GroupsActivity activity;

        /**
         * The contextual mode callback, built on BaseActionMode with the action_mode_group menu.
         */
        private final ActionMode.Callback ActionModeCallback = new BaseActionMode(itemView.getContext(), GroupsRecyclerAdapter.this, R.menu.action_mode_group) {

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // One untyped list feeds delete, and one typed list per type feeds the matching
                // edit dialog; only the list for the current type gets filled.
                List<BaseGroup> objects = new ArrayList<>();
                List<Group> groups = new ArrayList<>();
                List<Table> tables = new ArrayList<>();
                List<Menu> menus = new ArrayList<>();
                List<app.milarix.android.guests.event.groups.list.List> lists = new ArrayList<>();
                // positions is the selection inherited from BaseActionMode. Each cast below throws
                // if the element class does not match the current type.
                for (int position : positions) {
                    objects.add(GroupsRecyclerAdapter.this.groups.get(position));
                    switch (ViewHolder.this.activity.getType()) {
                        case "menu":
                            menus.add((Menu) GroupsRecyclerAdapter.this.groups.get(position));
                            break;
                        case "table":
                            tables.add((Table) GroupsRecyclerAdapter.this.groups.get(position));
                            break;
                        case "list":
                            lists.add((app.milarix.android.guests.event.groups.list.List) GroupsRecyclerAdapter.this.groups.get(position));
                            break;
                        case "group":
                        default:
                            groups.add((Group) GroupsRecyclerAdapter.this.groups.get(position));
                            break;
                    }
                }

                // A throwaway View, needed only because the listeners are driven through their
                // onClick methods.
                View view = new View(ViewHolder.this.activity);
                int itemId = item.getItemId();
                if (itemId == R.id.action_edit) {
                    switch (ViewHolder.this.activity.getType()) {
                        case "menu":
                            new MenuDialogListener(menus).onClick(view);
                            break;
                        case "table":
                            new TableDialogListener(tables).onClick(view);
                            break;
                        case "list":
                            new ListDialogListener(lists).onClick(view);
                            break;
                        case "group":
                        default:
                            new GroupDialogListener(groups).onClick(view);
                            break;
                    }
                } else if (itemId == R.id.action_delete) {
                    new DeleteButtonListener(objects).onClick(view);
                } else {
                    // Unhandled menu items return false and leave the mode open.
                    return false;
                }

                // finish action mode
                mode.finish();

                return true;
            }
        };

        private final LinearLayout item;
        private final ImageView icon;
        public final TextView name;
        public final TextView note;
        private final ImageView reorder;

        ViewHolder(final View itemView) {
            super(itemView);
            this.activity = (GroupsActivity) itemView.getContext();

            this.item = itemView.findViewById(R.id.group_card_item);
            this.icon = itemView.findViewById(R.id.group_card_icon);
            this.name = itemView.findViewById(R.id.group_card_name);
            this.note = itemView.findViewById(R.id.group_card_note);
            this.reorder = itemView.findViewById(R.id.group_card_reorder);

            itemView.setOnLongClickListener(v -> {
                // The long click toggles this row in the selection.
                int position = this.getAdapterPosition();

                // return if no position
                if (position == RecyclerView.NO_POSITION) {
                    // NO_POSITION occurs when the holder is not currently bound to a row, for
                    // example during a layout pass.
                    return false;
                }

                // add or remove position
                if (BaseActionMode.positions.contains(position)) {
                    BaseActionMode.positions.remove(position);
                } else {
                    BaseActionMode.positions.add(position);
                }

                // notify about change
                notifyDataSetChanged();

                // start or update action mode
                if (BaseActionMode.itemMode == null) {
                    // start the CAB using the ActionMode.Callback
                    BaseActionMode.itemMode = activity.startSupportActionMode(ActionModeCallback);
                } else if (BaseActionMode.positions.isEmpty()) {
                    BaseActionMode.itemMode.finish();
                } else {
                    BaseActionMode.itemMode.invalidate();
                }

                // VIBRATE when LongClick
                Vibrator vibe = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibe != null) {
                    vibe.vibrate(50);
                }

                return true;
            });
            // A plain click closes any open contextual mode and then opens the edit dialog for
            // just this row's group.
            itemView.setOnClickListener(v -> {
                // finish action mode if showing
                if (BaseActionMode.itemMode != null) {
                    BaseActionMode.itemMode.finish();
                }

                // get current group
                BaseGroup group = Helper.getValue(GroupsRecyclerAdapter.this.groups, getAdapterPosition());
                // When getValue gives no group for this position, no dialog opens.
                if (group == null) {
                    return;
                }

                switch (activity.getType()) {
                    case "menu":
                        List<Menu> menus = Collections.singletonList((Menu) group);
                        new MenuDialogListener(menus).onClick(v);
                        break;
                    case "table":
                        List<Table> tables = Collections.singletonList((Table) group);
                        new TableDialogListener(tables).onClick(v);
                        break;
                    case "list":
                        List<app.milarix.android.guests.event.groups.list.List> lists = Collections.singletonList((app.milarix.android.guests.event.groups.list.List) group);
                        new ListDialogListener(lists).onClick(v);
                        break;
                    case "group":
                    default:
                        List<Group> groups = Collections.singletonList((Group) group);
                        new GroupDialogListener(groups).onClick(v);
                }
            });
        }
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged afterward, as refresh
     * does.
     */
    void setGroups(List<? extends BaseGroup> groups) {
        this.groups = groups;
    }
}
