/*
 * Feeds an expandable RecyclerView in which each group (table, group, menu or place) is a parent
 * row followed, when expanded, by its guests as child rows, and also supplies the sticky header
 * through HeaderItemDecoration. Every row index is a flat position that counts group rows and
 * visible guest rows together; getGroupByPosition and getGuestByPosition map such a position back
 * to an object by walking the group list and each group's expanded state. Long clicks toggle flat
 * positions in one shared set and open one of two action modes, one for groups and one for guests,
 * held in static fields so rows and the activity can tell which is active. A plain click first
 * closes whichever mode is open, and only with no mode open does it expand a group or open the
 * guest screen. Action mode items hand the selected objects to the listener classes at the end,
 * which write through the activity's database helpers, or to the dialog listeners of each group
 * type.
 */
package app.milarix.android.guests.groups;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.base.BaseClass;
import app.milarix.android.collaborators.collaborator.Collaborator;
import app.milarix.android.guests.GuestsActivity;
import app.milarix.android.guests.GuestsInterface;
import app.milarix.android.guests.groups.group.GroupDialogListener;
import app.milarix.android.guests.groups.menu.Menu;
import app.milarix.android.guests.groups.menu.MenuDialogListener;
import app.milarix.android.guests.groups.place.Place;
import app.milarix.android.guests.groups.place.PlaceDialogListener;
import app.milarix.android.guests.groups.table.Table;
import app.milarix.android.guests.groups.table.TableDialogListener;
import app.milarix.android.guests.guest.Guest;
import app.milarix.android.guests.guest.GuestActivity;
import app.milarix.android.guests.guest.GuestDialogListener;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.recyclerview.ExpandableRecyclerViewAdapter;
import app.milarix.android.helpers.recyclerview.models.ExpandableGroup;
import app.milarix.android.helpers.recyclerview.stickyheader.HeaderItemDecoration;
import app.milarix.android.helpers.recyclerview.viewholders.ChildViewHolder;
import app.milarix.android.helpers.recyclerview.viewholders.ParentViewHolder;
import app.milarix.android.settings.Settings;
import app.milarix.android.weddings.wedding.Wedding;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The position lookups below assume that, when a group is expanded, its row is directly followed
 * by its guest rows, and that when it is collapsed the next group row follows it.
 */
public class GroupRecyclerAdapter extends ExpandableRecyclerViewAdapter<GroupRecyclerAdapter.GroupViewHolder, GroupRecyclerAdapter.GuestViewHolder> implements HeaderItemDecoration.StickyHeaderInterface {

    /**
     * Same list handed to the parent class; both position lookups walk it in order, so its order
     * must match the order in which rows are shown.
     */
    private List<? extends ExpandableGroup> list;
    /**
     * Flat positions selected in whichever action mode is open; group rows and guest rows share
     * this one set, and the TreeSet keeps the positions sorted, so selections are handed on in row
     * order.
     */
    private TreeSet<Integer> positions = new TreeSet<>();
    /**
     * Non-null while the group selection mode is shown; static so group rows and guest rows alike
     * can check it and close it before starting their own mode.
     */
    public static ActionMode actionModeGroup = null;
    private GuestsActivity context;
    /**
     * Flat position of the group row last clicked, kept until that row's next bind plays the arrow
     * rotation; -1 means no rotation is pending.
     */
    private int click = -1;

    /**
     * The context must be a GuestsActivity, since it is cast at once and its guest list, database
     * helpers and view pager are used throughout.
     */
    GroupRecyclerAdapter(Context context, List<? extends ExpandableGroup> groups) {
        super(groups);
        this.context = (GuestsActivity) context;
        this.list = groups;
    }

    @Override
    public GroupViewHolder onCreateParentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_list_item, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public GuestViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.guest_list_item, parent, false);
        return new GuestViewHolder(view);
    }

    @Override
    public void onBindParentViewHolder(GroupViewHolder holder, int position, ExpandableGroup group) {
        final Group oneGroup = (Group) group;
        // These tags let click handlers on the sticky header copy, which has no adapter position,
        // recover which group it shows and where that group's row is.
        holder.item.setTag(R.id.group_header_id, oneGroup.getId());
        holder.item.setTag(R.id.group_header_position, position);
        holder.item.setTag(R.id.group_header_open, isGroupExpanded(oneGroup));

        // Selection grey applies only while the group mode is open, so entries still in positions
        // do not grey rows once that mode is closed.
        int background = ContextCompat.getColor(context, R.color.colorGroup);
        if (actionModeGroup != null && positions.contains(position))
            background = Color.LTGRAY;
        holder.item.setCardBackgroundColor(background);

        holder.name.setText(oneGroup.getLocaleName());
        holder.info.setVisibility(TextUtils.isEmpty(oneGroup.getLocaleNote()) ? View.GONE : View.VISIBLE);

        // A group with id 0 always gets the more icon, whatever its type, and a table of an
        // unknown type keeps the plain table icon; tables show their available count instead of
        // the general count.
        int icon = R.drawable.ic_table_none;
        String count = oneGroup.getCountAsString();
        if (oneGroup.getId() == 0) {
            icon = R.drawable.ic_group_more;
        } else if (oneGroup instanceof Table) {
            Table table = (Table)oneGroup;
            switch (table.getType()) {
                case "round":
                    icon = R.drawable.ic_table_round;
                    break;
                case "square":
                    icon = R.drawable.ic_table_square;
                    break;
                case "rectangular":
                    icon = R.drawable.ic_table_rectangular;
                    break;
            }
            count = table.getAvailableAsString();
        } else if (oneGroup instanceof app.milarix.android.guests.groups.group.Group) {
            icon = R.drawable.ic_group_group;
        } else if (oneGroup instanceof Menu) {
            icon = R.drawable.ic_group_menu;
        } else if (oneGroup instanceof Place) {
            icon = R.drawable.ic_group_place;
        }
        holder.icon.setImageResource(icon);
        holder.count.setText(count);

        // Only the row that was just clicked animates its arrow, choosing the collapse or the
        // expand rotation from the group's current expanded state; the pending click is then
        // cleared so that later rebinds leave the arrow alone.
        if (click == position) {
            if (isGroupExpanded(oneGroup))
                collapseArrowRotate(holder.arrow, true);
            else
                expandArrowRotate(holder.arrow, true);
            click = -1;
        }
    }

    @Override
    public void onBindChildViewHolder(GuestViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {
        // Children are always read as Guest objects, so any other item type in a group would fail
        // this cast.
        final Guest oneGuest = (Guest) group.getItems().get(childIndex);

        // Guest rows grey only while the guest mode is open, mirroring the group rows.
        int background = Color.WHITE;
        if (GuestsActivity.actionMode != null && positions.contains(flatPosition))
            background = Color.LTGRAY;
        holder.item.setCardBackgroundColor(background);

        holder.name.setText(oneGuest.getLocaleFullName());
        // Holders are recycled, so the typeface and the companion text colour are reset on every
        // bind, before the error branch below may change the colour.
        holder.name.setTypeface(null, Typeface.NORMAL);

        String status = oneGuest.getStatus();
        int companions = oneGuest.getCompanions();
        holder.companion.setTextColor(holder.name.getCurrentTextColor());

        // A companion row names the guest it belongs to, found by getIdGuest in the activity's
        // guest list. If no such guest exists, the row shows an error text in the primary colour
        // and its status becomes error, which falls to the default case below and shows the
        // overdue icon. A non-companion with companions shows their count instead.
        if (oneGuest.isCompanion()) {
            Guest parentGuest = BaseClass.findObjectInListById(context.getGuests(), oneGuest.getIdGuest());
            holder.companion.setVisibility(View.VISIBLE);
            if (parentGuest == null) {
                holder.companion.setText(context.getString(R.string.guests_list_companion_error));
                holder.companion.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));

                status = "error";
            } else {
                holder.companion.setText(context.getString(R.string.guests_list_companion_with, parentGuest.getLocaleFullName()));
            }

        } else if (companions > 0){
            holder.companion.setVisibility(View.VISIBLE);
            holder.companion.setText(context.getString(R.string.guests_list_companion, String.valueOf(companions)));
        } else {
            holder.companion.setVisibility(View.GONE);
        }

        // A null status and confirmed both keep the complete icon; any status other than pending
        // and cancelled, including the error set above, shows the overdue icon.
        int icon = R.drawable.ic_complete;
        if (status != null) {
            switch (status) {
                case "confirmed":
                    break;
                case "pending":
                    icon = R.drawable.ic_pending;
                    break;
                case "cancelled":
                    icon = R.drawable.ic_cancelled;
                    break;
                default:
                    icon = R.drawable.ic_overdue;
                    break;
            }
        }

        holder.icon.setImageResource(icon);

        // A null invitation flag is treated as false.
        Boolean invitation = oneGuest.getInvitation();
        holder.invitation.setVisibility(invitation != null && invitation ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onGroupExpanded(int positionStart, int itemCount) {
        super.onGroupExpanded(positionStart, itemCount);

        // The group is taken to be the row just above positionStart; a null result, such as a
        // position that is not a group row, is ignored.
        Group group = getGroupByPosition(positionStart-1);
        if (group != null)
            group.removeExpanded();
    }

    @Override
    public void onGroupCollapsed(int positionStart, int itemCount) {
        super.onGroupCollapsed(positionStart, itemCount);

        // Same lookup as in onGroupExpanded, one row above positionStart.
        Group group = getGroupByPosition(positionStart-1);
        if (group != null)
            group.addExpanded();
    }

    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        // Walks back from itemPosition to the nearest group row. With group A expanded holding two
        // guests and group B after it, the rows are 0 for A, 1 and 2 for its guests and 3 for B;
        // item 2 checks 2, then 1, then 0, and returns 0. If no row at or above is a header, 0 is
        // returned.
        int headerPosition = 0;
        do {
            if (this.isHeader(itemPosition)) {
                headerPosition = itemPosition;
                break;
            }
            itemPosition -= 1;
        } while (itemPosition >= 0);

        return headerPosition;
    }

    @Override
    public int getHeaderLayout(int headerPosition) {
        // The header reuses the group row layout, so a GroupViewHolder can be built on it.
        return R.layout.group_list_item;
    }

    @Override
    public void bindHeaderData(View header, int headerPosition) {
        // A fresh holder is built on the header view each time, which also attaches its click
        // listeners, so taps on the sticky header run the same handlers as a real row; such a
        // holder reports NO_POSITION, which those handlers detect.
        this.onBindParentViewHolder(new GroupViewHolder(header), headerPosition, getGroupByPosition(headerPosition));
    }

    @Override
    public boolean isHeader(int itemPosition) {
        // Rows of the parent view type count as group headers.
        return getItemViewType(itemPosition) == PARENT_VIEW_TYPE;
    }

    private Group getGroupByPosition(int flatPosition) {
        // Each group uses up one row for itself and, if expanded, one per item. With A expanded
        // holding two guests and B collapsed, position 3 drops to 2 at A and to 0 past its guests,
        // then to -1 at B, so B is returned. Position 1, a guest row, goes from 0 straight to -2
        // and never lands on -1, so guest rows and positions past the end both give null.
        int flatPositionCount = flatPosition;
        for (ExpandableGroup group : list) {
            flatPositionCount--;
            if (flatPositionCount == -1) {
                return (Group)group;
            } else {
                if (isGroupExpanded(group))
                    flatPositionCount -= group.getItems().size();
            }
        }

        return null;
    }

    private Guest getGuestByPosition(int flatPosition) {
        // Mirrors getGroupByPosition but matches only inside expanded groups. In the same example,
        // position 2 drops to 1 at A, to 0 at its first guest and to -1 at its second, so the
        // second guest is returned. Group rows never match and give null.
        int flatPositionCount = flatPosition;
        for (ExpandableGroup group : list) {
            flatPositionCount--;
            if (isGroupExpanded(group)) {
                for (Object guest : group.getItems()) {
                    flatPositionCount--;
                    if (flatPositionCount == -1) {
                        return (Guest)guest;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Binds one group row or the sticky header copy, and owns the group selection mode and its
     * callback.
     */
    class GroupViewHolder extends ParentViewHolder {

        GuestsActivity context;

        CardView item;
        ImageView icon;
        ImageView info;
        ImageView arrow;

        public TextView name;
        public TextView count;

        GroupViewHolder(View groupView) {
            super(groupView);

            // The holder reads the activity from its view, so the row must be inflated with a
            // GuestsActivity context.
            context = (GuestsActivity) groupView.getContext();

            item = groupView.findViewById(R.id.group_card_item);
            icon = groupView.findViewById(R.id.group_card_icon);
            info = groupView.findViewById(R.id.group_card_info);
            arrow = groupView.findViewById(R.id.group_card_arrow);

            name = groupView.findViewById(R.id.group_card_name);
            count = groupView.findViewById(R.id.group_card_count);

            // A long click while the guest mode is open only closes that mode and returns false,
            // so nothing is selected. Collaborators without write access to guests cannot select,
            // while a null collaborator is not restricted.
            groupView.setOnLongClickListener(v -> {
                if (GuestsActivity.actionMode != null) {
                    GuestsActivity.actionMode.finish();
                    return false;
                } else {
                    Collaborator collaborator = Settings.getUser(context).getCollaborator();
                    if (collaborator != null && !collaborator.hasAccessGuests(Collaborator.ACCESS_WRITE))
                        return false;

                    int position = getAdapterPosition();

                    // The sticky header copy has no adapter position of its own
                    if (position == 0 || position == RecyclerView.NO_POSITION) {
                        // The tag of the real row 0 also holds 0, so reading the tag there gives
                        // the same position. The header card is recoloured by hand from the state
                        // before the toggle below: a position already selected turns back to the
                        // group colour, otherwise the card turns grey.
                        position = (int)item.getTag(R.id.group_header_position);

                        View header = context.findViewById(R.id.group_list_header);
                        CardView headerItem = header.findViewById(R.id.group_card_item);
                        if (headerItem != null)
                            headerItem.setCardBackgroundColor(positions.contains(position) ? ContextCompat.getColor(context, R.color.colorGroup) : Color.LTGRAY);
                    }
                    final Group group = getGroupByPosition(position);

                    // Only saved groups can be selected; any other group shows an alert instead.
                    if (group != null && group.isSaved()) {
                        // Toggles the flat position, then rebinds every row so the grey
                        // backgrounds follow the set.
                        if (positions.contains(position)) {
                            positions.remove(position);
                        } else {
                            positions.add(position);
                        }
                        notifyDataSetChanged();

                        // The first selection starts the mode. After that, an empty set closes it
                        // and any other change invalidates it, so onPrepareActionMode refreshes
                        // the count.
                        if (actionModeGroup == null) {
                            actionModeGroup = context.startSupportActionMode(ActionModeCallback);
                        } else {
                            if (positions.isEmpty())
                                actionModeGroup.finish();
                            else
                                actionModeGroup.invalidate();
                        }
                    } else {
                        new AlertDialog.Builder(context).setTitle(R.string.dialog_title_alert).setMessage(R.string.group_modified_alert).show();
                    }
                }
                return true;
            });
            // Any open mode is closed first and the click goes no further. NO_POSITION marks the
            // sticky header copy: its tag gives the real row, and its arrow is rotated here
            // directly, from the expanded state before the click, and tagged as the copy.
            groupView.setOnClickListener(v -> {
                if (GuestsActivity.actionMode != null) {
                    GuestsActivity.actionMode.finish();
                } else if (actionModeGroup != null) {
                    actionModeGroup.finish();
                } else {
                    click = getAdapterPosition();

                    if (click == RecyclerView.NO_POSITION) {
                        click = (int)item.getTag(R.id.group_header_position);

                        View header = context.findViewById(R.id.group_list_header);
                        ImageView headerArrow = header.findViewById(R.id.group_card_arrow);
                        if (headerArrow != null) {
                            headerArrow.setTag(R.id.group_header_copy, true);
                            if (isGroupExpanded(getGroupByPosition(click)))
                                collapseArrowRotate(headerArrow, true);
                            else
                                expandArrowRotate(headerArrow, true);
                        }
                    }
                    // onGroupClick receives the flat position; click stays set until
                    // onBindParentViewHolder plays the arrow rotation for that row.
                    onGroupClick(click);
                }
            });
            // Shows the group's note, falling back to a fixed string resource; as with the long
            // click, positions 0 and NO_POSITION use the tag.
            info.setOnClickListener(v -> {
                if (GuestsActivity.actionMode != null) {
                    GuestsActivity.actionMode.finish();
                } else if (actionModeGroup != null) {
                    actionModeGroup.finish();
                } else {
                    int position = getAdapterPosition();

                    if (position == 0 || position == RecyclerView.NO_POSITION)
                        position = (int)item.getTag(R.id.group_header_position);

                    final Group group = getGroupByPosition(position);
                    if (group != null)
                        new AlertDialog.Builder(context).setTitle(R.string.group_card_info_title).setMessage(group.getLocaleNote(R.string.group_card_note_null)).show();
                }
            });
        }

        /**
         * expand and collapse rotate this holder's own arrow, passing false where the click paths
         * pass true.
         */
        @Override
        public void expand() {
            expandArrowRotate(arrow, false);
        }

        @Override
        public void collapse() {
            collapseArrowRotate(arrow, false);
        }

        /**
         * Builds a custom title bar holding a select-all button and the group action menu; the
         * title view is kept so that onPrepareActionMode can update the count.
         */
        private ActionMode.Callback ActionModeCallback = new ActionMode.Callback() {

            private TextView title;

            @Override
            public boolean onCreateActionMode(ActionMode mode, android.view.Menu menu) {
                LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.action_mode_layout, Helper.nullGroup);

                ImageButton selectAll = layout.findViewById(R.id.action_mode_select_all);
                title = layout.findViewById(R.id.action_mode_title);
                selectAll.setOnClickListener(v -> {
                    // Walks every flat row; getGroupByPosition gives null for guest rows, so only
                    // saved group rows are added. The sticky header card is greyed by hand because
                    // it is not one of the bound rows.
                    for (int position = 0; position < getItemCount(); position++) {
                        if (getGroupByPosition(position) != null && getGroupByPosition(position).isSaved())
                            positions.add(position);
                    }
                    notifyDataSetChanged();
                    mode.invalidate();

                    View header = context.findViewById(R.id.group_list_header);
                    CardView headerItem = header.findViewById(R.id.group_card_item);
                    if (headerItem != null)
                        headerItem.setCardBackgroundColor(Color.LTGRAY);
                });
                // A long press shows the button's content description as a toast placed at the
                // button's left edge, halfway down its height.
                selectAll.setOnLongClickListener(v -> {
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);

                    Toast toast = Toast.makeText(context, v.getContentDescription(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP|Gravity.START, location[0], location[1] + v.getHeight() / 2);
                    toast.show();

                    return true;
                });

                mode.setCustomView(layout);

                MenuInflater inflater = context.getMenuInflater();
                inflater.inflate(R.menu.action_mode_group, menu);

                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, android.view.Menu menu) {
                // The title shows how many positions are selected.
                title.setText(context.getString(R.string.app_action_mode_count, String.valueOf(positions.size())));
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Every selected group goes into groups, and also into the list for the page type
                // in GuestsActivity.type; each cast assumes the selected groups match that type. A
                // type outside the four cases fills only groups.
                List<Group> groups = new ArrayList<>();
                List<Table> tables = new ArrayList<>();
                List<app.milarix.android.guests.groups.group.Group> appGroups = new ArrayList<>();
                List<Menu> menus = new ArrayList<>();
                List<Place> places = new ArrayList<>();
                for (int position : positions) {
                    groups.add(getGroupByPosition(position));
                    switch (GuestsActivity.type) {
                        case "table":
                            tables.add((Table) getGroupByPosition(position));
                            break;
                        case "group":
                            appGroups.add((app.milarix.android.guests.groups.group.Group) getGroupByPosition(position));
                            break;
                        case "menu":
                            menus.add((Menu) getGroupByPosition(position));
                            break;
                        case "place":
                            places.add((Place) getGroupByPosition(position));
                            break;
                    }
                }
                // The listeners need some View for onClick, so a throwaway one is built from the
                // activity.
                View view = new View(context);
                switch (item.getItemId()) {
                    // Delete and edit both close the mode after handing over the lists; any other
                    // item returns false, meaning it is not handled here.
                    case R.id.action_delete:
                        new DeleteGroupButtonListener(groups).onClick(view);
                        mode.finish();
                        return true;
                    case R.id.action_edit:
                        switch (GuestsActivity.type) {
                            case "table":
                                new TableDialogListener(tables).onClick(view);
                                break;
                            case "group":
                                new GroupDialogListener(appGroups).onClick(view);
                                break;
                            case "menu":
                                new MenuDialogListener(menus).onClick(view);
                                break;
                            case "place":
                                new PlaceDialogListener(places).onClick(view);
                                break;
                        }
                        mode.finish();
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clears the static field so that rows see no group mode, then asks the view
                // pager's adapter to refresh its pages.
                actionModeGroup = null;
                if (context.getViewPager() != null && context.getViewPager().getAdapter() != null)
                    context.getViewPager().getAdapter().notifyDataSetChanged();
            }
        };
    }

    /**
     * Binds one guest row and owns the guest selection mode; its context must be both a
     * GuestsInterface and a BaseActivity, since it is cast to each.
     */
    class GuestViewHolder extends ChildViewHolder {

        GuestsInterface context;

        CardView item;
        ImageView icon;
        RelativeLayout invitation;

        TextView name;
        TextView companion;

        GuestViewHolder(View guestView) {
            super(guestView);

            context = (GuestsInterface) guestView.getContext();

            item = guestView.findViewById(R.id.guest_card_item);
            icon = guestView.findViewById(R.id.guest_card_icon);
            invitation = guestView.findViewById(R.id.guest_card_invitation);

            name = guestView.findViewById(R.id.guest_card_name);
            companion = guestView.findViewById(R.id.guest_card_companion);

            // Mirrors the group long click: an open group mode is only closed. Write access is
            // checked the same way, then the flat position is toggled and the guest mode is
            // started, invalidated or, once the set is empty, finished.
            guestView.setOnLongClickListener(v -> {
                if (actionModeGroup != null) {
                    actionModeGroup.finish();
                    return false;
                } else {
                    Collaborator collaborator = Settings.getUser((BaseActivity)context).getCollaborator();
                    if (collaborator != null && !collaborator.hasAccessGuests(Collaborator.ACCESS_WRITE))
                        return false;

                    int position = getAdapterPosition();
                    if (positions.contains(position)) {
                        positions.remove(position);
                    } else {
                        positions.add(position);
                    }
                    notifyDataSetChanged();

                    if (GuestsActivity.actionMode == null) {
                        GuestsActivity.actionMode = ((BaseActivity) context).startSupportActionMode(ActionModeCallback);
                    } else {
                        if (positions.isEmpty())
                            GuestsActivity.actionMode.finish();
                        else
                            GuestsActivity.actionMode.invalidate();
                    }
                }
                return true;
            });
            guestView.setOnClickListener(v -> {
                if (GuestsActivity.actionMode != null) {
                    GuestsActivity.actionMode.finish();
                } else if (actionModeGroup != null) {
                    actionModeGroup.finish();
                } else {
                    // A companion opens its parent guest's screen when that guest is found, and
                    // its own screen otherwise; a position that is not a guest row gives null and
                    // opens nothing.
                    final Guest guest = getGuestByPosition(getAdapterPosition());

                    if (guest != null) {
                        int id = guest.getId();
                        if (guest.isCompanion()) {
                            Guest parentGuest = BaseClass.findObjectInListById(context.getGuests(), guest.getIdGuest());
                            if (parentGuest != null) {
                                id = parentGuest.getId();
                            }
                        }

                        Intent intent = new Intent((BaseActivity)context, GuestActivity.class);
                        intent.putExtra(Helper.EXTRA_ID, id);
                        ((BaseActivity)context).startActivity(intent);
                    }
                }
            });
        }

        private ActionMode.Callback ActionModeCallback = new ActionMode.Callback() {

            private TextView title;

            @Override
            public boolean onCreateActionMode(ActionMode mode, android.view.Menu menu) {
                LinearLayout layout = (LinearLayout) LayoutInflater.from((BaseActivity)context).inflate(R.layout.action_mode_layout, Helper.nullGroup);

                ImageButton selectAll = layout.findViewById(R.id.action_mode_select_all);
                title = layout.findViewById(R.id.action_mode_title);
                // Adds the flat position of every guest row; group rows give null and are skipped.
                selectAll.setOnClickListener(v -> {
                    for (int p = 0; p < getItemCount(); p++) {
                        if (getGuestByPosition(p) != null)
                            positions.add(p);
                    }
                    notifyDataSetChanged();
                    mode.invalidate();
                });
                selectAll.setOnLongClickListener(v -> {
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);

                    Toast toast = Toast.makeText((BaseActivity)context, v.getContentDescription(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP|Gravity.START, location[0], location[1] + v.getHeight() / 2);
                    toast.show();

                    return true;
                });

                mode.setCustomView(layout);

                MenuInflater inflater = ((BaseActivity)context).getMenuInflater();
                inflater.inflate(R.menu.action_mode_guest, menu);

                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, android.view.Menu menu) {
                title.setText(((BaseActivity)context).getString(R.string.app_action_mode_count, String.valueOf(positions.size())));

                // Couples are left out of every count. A selected non-companion counts as pending
                // whenever it is not confirmed, so cancelled guests count as pending too.
                int guestCount = 0, companionCount = 0, pendingCount = 0, confirmedCount = 0;
                for (int position : positions) {
                    Guest guest = getGuestByPosition(position);
                    if (guest != null && !guest.isCouple()) {
                        guestCount++;
                        if (guest.isCompanion())
                            companionCount++;
                        else if (guest.isStatus("confirmed"))
                            confirmedCount++;
                        else
                            pendingCount++;
                    }
                }

                // Shows at most one of the cancel, confirm and move items, chosen by which count
                // covers the whole selection. For example, three selected guests, two confirmed
                // and one companion, give confirmedCount 2 and companionCount 1; neither equals 3,
                // so all three items are hidden.
                if (confirmedCount == positions.size())
                    menu.findItem(R.id.action_status_cancelled).setVisible(true);
                else if (pendingCount == positions.size())
                    menu.findItem(R.id.action_status_confirmed).setVisible(true);
                else if (companionCount == positions.size())
                    menu.findItem(R.id.action_move).setVisible(true);
                else {
                    menu.findItem(R.id.action_status_cancelled).setVisible(false);
                    menu.findItem(R.id.action_status_confirmed).setVisible(false);
                    menu.findItem(R.id.action_move).setVisible(false);
                }

                // Delete is offered only when guestCount equals the set size, that is, when every
                // selected row is a guest and none is a couple.
                menu.findItem(R.id.action_delete).setVisible(guestCount == positions.size());

                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Guests are gathered in row order, since the TreeSet yields its positions sorted.
                List<Guest> guests = new ArrayList<>();
                for (int position : positions) {
                    guests.add(getGuestByPosition(position));
                }
                View view = new View((BaseActivity)context);
                // Every handled item closes the mode after its listener runs; the two status items
                // share one listener and pass the target status.
                switch (item.getItemId()) {
                    case R.id.action_edit:
                        new GuestDialogListener(guests).onClick(view);
                        mode.finish();
                        return true;
                    case R.id.action_delete:
                        new DeleteGuestButtonListener(guests).onClick(view);
                        mode.finish();
                        return true;
                    case R.id.action_status_confirmed:
                        new CompleteGuestButtonListener(guests, "confirmed").onClick(view);
                        mode.finish();
                        return true;
                    case R.id.action_status_cancelled:
                        new CompleteGuestButtonListener(guests, "cancelled").onClick(view);
                        mode.finish();
                        return true;
                    case R.id.action_move:
                        new MoveGuestButtonListener(guests).onClick(view);
                        mode.finish();
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clears the static field so that rows see no guest mode, then refreshes the view
                // pager's pages.
                GuestsActivity.actionMode = null;
                if (context.getViewPager() != null && context.getViewPager().getAdapter() != null)
                    context.getViewPager().getAdapter().notifyDataSetChanged();
            }
        };
    }

    /**
     * Only the first group is checked: if it is not a table, a premium wedding is needed, and
     * otherwise the premium prompt is shown and nothing is deleted. Tables are deleted without
     * that check.
     */
    private class DeleteGroupButtonListener implements View.OnClickListener {

        private List<Group> groups;

        DeleteGroupButtonListener(List<Group> groups) {
            this.groups = groups;
        }

        @Override
        public void onClick(View v) {
            Wedding wedding = Settings.getWedding(context);
            if (!(groups.get(0) instanceof Table) && !wedding.isPremium()) {
                context.premium("access");
            } else {
                for (Group g : groups) {
                    context.getDbGroupBase().delete(g);
                }
            }
        }
    }

    private class DeleteGuestButtonListener implements View.OnClickListener {

        private List<Guest> guests;

        DeleteGuestButtonListener(List<Guest> guests) {
            this.guests = guests;
        }

        @Override
        public void onClick(View v) {
            // Deletes each guest in turn through the activity's guest database helper, with no
            // confirmation step.
            for (Guest g : guests) {
                context.getDbGuest().delete(g);
            }
        }
    }

    private class CompleteGuestButtonListener implements View.OnClickListener {

        private List<Guest> guests;
        private String status;

        CompleteGuestButtonListener(List<Guest> guests, String status) {
            this.guests = guests;
            this.status = status;
        }

        @Override
        public void onClick(View v) {
            // Writes the new status onto each guest object and then saves it.
            for (Guest g : guests) {
                g.setStatus(status);
                context.getDbGuest().update(g);
            }
        }
    }

    private class MoveGuestButtonListener implements View.OnClickListener {

        private List<Guest> guests;

        MoveGuestButtonListener(List<Guest> guests) {
            this.guests = guests;
        }

        @Override
        public void onClick(View v) {
            // Detaching companions needs a premium wedding and a yes in the confirmation dialog.
            // Clearing idGuest removes the link to the parent guest that the row binding reads,
            // and the pager adapter is refreshed afterwards so the pages show the change.
            Wedding wedding = Settings.getWedding(context);
            if (wedding.isPremium()) {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.dialog_title_confirmation)
                        .setMessage(R.string.companion_move_confirmation)
                        .setNegativeButton(R.string.dialog_button_no, null)
                        .setPositiveButton(R.string.dialog_button_yes, (dialog, which) -> {
                            for (Guest g : guests) {
                                g.setIdGuest(null);
                                context.getDbGuest().update(g);
                            }
                            if (context.getViewPager() != null && context.getViewPager().getAdapter() != null)
                                context.getViewPager().getAdapter().notifyDataSetChanged();
                        })
                        .show();
            } else {
                context.premium("access");
            }
        }
    }
}
