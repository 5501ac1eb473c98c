/*
 * Shows groups as expandable parent rows with their guests as child rows, and lets one group row
 * stick to the top as a header while the list scrolls. Flat adapter positions count each group
 * row, then one row per guest while that group is expanded. getGroupByPosition and
 * getGuestByPosition walk the same list in that order to turn a position back into an item. The
 * sticky header is a separate view bound through bindHeaderData with the normal parent binding, so
 * its taps recover the group from a view tag instead of an adapter position. Guest rows read the
 * activity's guest list and the events list to label companions and invitations.
 */
package app.milarix.android.guests.mode.group;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.base.BaseClass;
import app.milarix.android.base.group.BaseGroup;
import app.milarix.android.event.Event;
import app.milarix.android.guests.GuestsActivity;
import app.milarix.android.guests.event.attendee.Attendee;
import app.milarix.android.guests.group.Group;
import app.milarix.android.guests.guest.Guest;
import app.milarix.android.guests.guest.GuestActivity;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.recyclerview.ExpandableRecyclerViewAdapter;
import app.milarix.android.helpers.recyclerview.models.ExpandableGroup;
import app.milarix.android.helpers.recyclerview.stickyheader.HeaderItemDecoration;
import app.milarix.android.helpers.recyclerview.viewholders.ChildViewHolder;
import app.milarix.android.helpers.recyclerview.viewholders.ParentViewHolder;

import java.util.List;

/**
 * The guests by group: a row per group (expands and collapses, remembered by the group), then its
 * guests with their companions and the events they attend.
 */
public class GuestsGroupRecyclerAdapter extends ExpandableRecyclerViewAdapter<GuestsGroupRecyclerAdapter.GroupViewHolder, GuestsGroupRecyclerAdapter.GuestViewHolder> implements HeaderItemDecoration.StickyHeaderInterface {

    private final GuestsActivity activity;
    private final List<Event> events;
    /**
     * The same list handed to the superclass, so walking it here follows the order in which the
     * superclass lays out the rows.
     */
    private final List<Group> list;

    GuestsGroupRecyclerAdapter(GuestsActivity activity, List<Event> events, List<Group> groups) {
        super(groups);
        this.activity = activity;
        // Only used to decide whether a guest attends; an attendee whose event is not in this list
        // does not count.
        this.events = events;
        this.list = groups;
    }

    @Override
    public GroupViewHolder onCreateParentViewHolder(ViewGroup parent, int viewType) {
        return new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.group_list_item, parent, false));
    }

    @Override
    public GuestViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return new GuestViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.guest_list_item, parent, false));
    }

    @Override
    public void onBindParentViewHolder(GroupViewHolder holder, int position, ExpandableGroup group) {
        BaseGroup g = (BaseGroup) group;
        // The sticky header copy reads its position back from the tag
        holder.item.setTag(R.id.group_header_position, position);
        holder.name.setText(g.getLocaleName());
        holder.count.setText(g.getCountAsString());
        // The info icon appears only for a group with a note; both states are set because the
        // holder is reused for other groups.
        holder.info.setVisibility(TextUtils.isEmpty(g.getLocaleNote()) ? View.GONE : View.VISIBLE);
        // Saved and unsaved groups get different icons, tinted the same primary icon colour.
        holder.icon.setImageResource(g.isSaved() ? R.drawable.ic_group_group : R.drawable.ic_group_unassigned);
        holder.icon.setColorFilter(ContextCompat.getColor(activity, R.color.iconColorPrimary), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onBindChildViewHolder(GuestViewHolder holder, int position, ExpandableGroup group, int childIndex) {
        // childIndex indexes the group's own items, not the flat adapter position.
        Guest guest = (Guest) group.getItems().get(childIndex);
        holder.name.setText(guest.getLocaleFullName());

        // A companion names its guest, a guest counts its companions
        String companion = null;
        if (guest.isCompanion()) {
            // The companion's parent is looked up by getIdGuest among all the activity's guests;
            // when none is found the companion line stays hidden.
            Guest parent = BaseClass.findObjectInListById(activity.getGuests(), guest.getIdGuest());
            if (parent != null) companion = activity.getString(R.string.guests_list_companion_with, parent.getLocaleFullName());
        } else if (guest.getCompanions() > 0) {
            companion = activity.getString(R.string.guests_list_companion, String.valueOf(guest.getCompanions()));
        }
        // Visibility is set both ways because a recycled holder may still show a previous guest's
        // line.
        holder.companion.setVisibility(companion != null ? View.VISIBLE : View.GONE);
        holder.companion.setText(companion);

        // The guest is invited when it attends any event
        boolean attends = false;
        for (Attendee attendee : guest.getAttendees()) {
            // The |= keeps the result true once any attendee's event is found in events; an empty
            // attendee list leaves it false.
            attends |= BaseClass.findObjectInListById(events, attendee.getIdEvent()) != null;
        }
        holder.invitation.setVisibility(attends ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onGroupExpanded(int positionStart, int itemCount) {
        super.onGroupExpanded(positionStart, itemCount);
        // positionStart is the first guest row, so the group's own row sits one position above it.
        BaseGroup group = getGroupByPosition(positionStart - 1);
        if (group != null) group.removeExpanded();
    }

    @Override
    public void onGroupCollapsed(int positionStart, int itemCount) {
        super.onGroupCollapsed(positionStart, itemCount);
        BaseGroup group = getGroupByPosition(positionStart - 1);
        if (group != null) group.addExpanded();
    }

    @Override
    public void bindHeaderData(View header, int headerPosition) {
        GroupViewHolder holder = new GroupViewHolder(header);
        // The header view gets a fresh holder on every call, and the normal parent binding sets
        // the tag that its click listeners read back.
        onBindParentViewHolder(holder, headerPosition, getGroupByPosition(headerPosition));
        // The arrow is set from the group's current state because this holder never received the
        // expand or collapse call itself.
        if (isGroupExpanded(getGroupByPosition(headerPosition))) holder.expand(); else holder.collapse();
    }

    @Override
    public boolean isHeader(int itemPosition) {
        return getItemViewType(itemPosition) == PARENT_VIEW_TYPE;
    }

    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        while (itemPosition > 0 && !isHeader(itemPosition)) itemPosition--;
        // The loop stops at the nearest group row above, or at 0 when none is found; max only
        // guards a negative starting position.
        return Math.max(itemPosition, 0);
    }

    @Override
    public int getHeaderLayout(int headerPosition) {
        return R.layout.group_list_item;
    }

    // The group whose row is at this flat position, null for a guest row
    private BaseGroup getGroupByPosition(int position) {
        // Example with group A expanded with 2 guests, then group B: position 3 becomes 2, then 0
        // after A's guests, then -1 at B, returning B. Position 1 becomes 0, skips past -1 to -2
        // while counting A's guests, and ends null.
        for (Group group : list) {
            if (--position == -1) return group;
            // A collapsed group takes only its own row.
            if (isGroupExpanded(group)) position -= group.getItemCount();
        }
        return null;
    }

    class GroupViewHolder extends ParentViewHolder {

        final LinearLayout item;
        final ImageView icon;
        final ImageView info;
        final ImageView arrow;
        final TextView name;
        final TextView count;

        GroupViewHolder(View view) {
            super(view);
            item = view.findViewById(R.id.group_card_item);
            icon = view.findViewById(R.id.group_card_icon);
            info = view.findViewById(R.id.group_card_info);
            arrow = view.findViewById(R.id.group_card_arrow);
            name = view.findViewById(R.id.group_card_name);
            count = view.findViewById(R.id.group_card_count);

            // The sticky header has no adapter position: it stands for the group of its tag
            view.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) position = (int) item.getTag(R.id.group_header_position);
                onGroupClick(position);
            });

            info.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) position = (int) item.getTag(R.id.group_header_position);
                // Same position recovery as the row click, so the info icon on the sticky header
                // opens the note of the group it shows.
                BaseGroup group = getGroupByPosition(position);
                if (group != null) {
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.group_card_info_title)
                            .setMessage(group.getLocaleNote(R.string.group_card_note_null))
                            .show();
                }
            });
        }

        @Override
        public void expand() {
            expandArrowRotate(arrow, false);
        }

        @Override
        public void collapse() {
            collapseArrowRotate(arrow, false);
        }
    }

    class GuestViewHolder extends ChildViewHolder {

        final View invitation;
        final TextView name;
        final TextView companion;

        GuestViewHolder(View view) {
            super(view);
            invitation = view.findViewById(R.id.guest_card_invitation);
            name = view.findViewById(R.id.guest_card_name);
            companion = view.findViewById(R.id.guest_card_companion);

            // A tap opens the guest, or for a companion the guest it belongs to
            view.setOnClickListener(v -> {
                // For a detached row getAdapterPosition gives NO_POSITION, -1; getGuestByPosition
                // never reaches -1 from there and returns null, so the tap is ignored.
                Guest guest = getGuestByPosition(getAdapterPosition());
                if (guest == null) return;
                Intent intent = new Intent(activity, GuestActivity.class);
                intent.putExtra(Helper.EXTRA_ID, guest.isCompanion() ? guest.getIdGuest() : guest.getId());
                activity.startActivity(intent);
            });
        }
    }

    /**
     * Mirrors getGroupByPosition but counts guest rows. Example with A expanded with 2 guests:
     * position 1 gives A's first guest, 2 its second, and 0, a group row, gives null.
     */
    private Guest getGuestByPosition(int position) {
        for (Group group : list) {
            // The group's own row is stepped over before its guests are counted.
            --position;
            if (isGroupExpanded(group)) {
                for (Object guest : group.getItems()) {
                    if (--position == -1) return (Guest) guest;
                }
            }
        }
        return null;
    }
}
