/*
 * Backs an expandable list whose parent rows are saved or unsaved groups (groups, tables, menus or
 * lists) and whose child rows are their attendees, and also draws the sticky header copy of the
 * group row. Both kinds of row map a flat adapter position back to data by walking the group list
 * and skipping the children of expanded groups. Long presses build a selection in the static
 * BaseActionMode.positions and start a group or attendee action mode. The action mode then hands
 * the selected objects to dialog or database listeners. The header copy has no adapter position,
 * so its handlers read the position stored in a view tag at bind time.
 */
package app.milarix.android.guests.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.base.BaseActionMode;
import app.milarix.android.base.BaseClass;
import app.milarix.android.base.group.BaseGroup;
import app.milarix.android.collaborators.collaborator.Collaborator;
import app.milarix.android.guests.GuestsActivity;
import app.milarix.android.guests.event.attendee.Attendee;
import app.milarix.android.guests.event.attendee.AttendeeDialogListener;
import app.milarix.android.guests.event.groups.list.ListDialogListener;
import app.milarix.android.guests.event.groups.menu.Menu;
import app.milarix.android.guests.event.groups.menu.MenuDialogListener;
import app.milarix.android.guests.event.groups.table.Table;
import app.milarix.android.guests.event.groups.table.TableDialogListener;
import app.milarix.android.guests.group.Group;
import app.milarix.android.guests.group.GroupDialogListener;
import app.milarix.android.guests.guest.Guest;
import app.milarix.android.guests.guest.invitation.InvitationActivity;
import app.milarix.android.helpers.Alert;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.recyclerview.ExpandableRecyclerViewAdapter;
import app.milarix.android.helpers.recyclerview.models.ExpandableGroup;
import app.milarix.android.helpers.recyclerview.stickyheader.HeaderItemDecoration;
import app.milarix.android.helpers.recyclerview.viewholders.ChildViewHolder;
import app.milarix.android.helpers.recyclerview.viewholders.ParentViewHolder;
import app.milarix.android.settings.Settings;

import java.util.ArrayList;
import java.util.List;

public class BaseGroupRecyclerAdapter extends ExpandableRecyclerViewAdapter<BaseGroupRecyclerAdapter.GroupViewHolder, BaseGroupRecyclerAdapter.GuestViewHolder> implements HeaderItemDecoration.StickyHeaderInterface {

    /**
     * The same group list handed to the superclass; every position lookup below walks it in order.
     */
    private final List<? extends ExpandableGroup> list;
    private final GuestsActivity activity;
    private final BaseGroupFragment fragment;
    /**
     * Flat position of the last tapped group row, or -1; the next bind of that row animates its
     * arrow once and resets this.
     */
    private int click = -1;

    BaseGroupRecyclerAdapter(GuestsActivity activity, BaseGroupFragment fragment, List<? extends ExpandableGroup> list) {
        super(list);
        this.activity = activity;
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public GroupViewHolder onCreateParentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.group_list_item, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public GuestViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.attendee_list_item, parent, false);
        return new GuestViewHolder(view);
    }

    /**
     * Holder for a group row, used both for list rows and, through bindHeaderData, for the sticky
     * header view.
     */
    class GroupViewHolder extends ParentViewHolder {

        GuestsActivity activity;

        LinearLayout item;
        ImageView icon;
        public TextView name;
        public TextView count;
        ImageView info;
        ImageView arrow;

        GroupViewHolder(final View view) {
            super(view);
            // The row's context is cast to the hosting GuestsActivity, so the holder can only be
            // inflated inside that activity.
            activity = (GuestsActivity) view.getContext();

            item = view.findViewById(R.id.group_card_item);
            icon = view.findViewById(R.id.group_card_icon);
            info = view.findViewById(R.id.group_card_info);
            arrow = view.findViewById(R.id.group_card_arrow);
            name = view.findViewById(R.id.group_card_name);
            count = view.findViewById(R.id.group_card_count);

            // Long press toggles this group in the shared selection and starts, refreshes or ends
            // the group action mode.
            view.setOnLongClickListener(v -> {
                // While an attendee selection is active, a long press on a group only ends that
                // mode and is not consumed.
                if (BaseActionMode.itemMode != null) {
                    BaseActionMode.itemMode.finish();
                    return false;
                }

                // A user with no collaborator record passes this check; a collaborator must have
                // write access to guests.
                Collaborator collaborator = Settings.getUser(activity).getCollaborator();
                if (collaborator != null && !collaborator.hasAccessGuests(Collaborator.ACCESS_WRITE))
                    return false;

                boolean header = false;
                int position = getAdapterPosition();
                // The header copy reports no adapter position, and position 0 is also treated as
                // the header. The real flat position comes from the tag set in
                // onBindParentViewHolder.
                if ((position == 0) || (position == RecyclerView.NO_POSITION)) {
                    header = true;
                    position = (int) item.getTag(R.id.group_header_position);
                }

                BaseGroup group = getGroupByPosition(position);
                // Only saved groups can be selected; an unsaved group shows an alert instead but
                // still vibrates.
                if (group != null && group.isSaved()) {
                    if (BaseActionMode.positions.contains(position))
                        BaseActionMode.positions.remove(position);
                    else
                        BaseActionMode.positions.add(position);

                    // The sticky header is a separate view in the activity layout, so its
                    // background is recoloured here to match the new selection state.
                    final LinearLayout headerItem = activity.findViewById(R.id.group_list_header).findViewById(R.id.group_card_item);
                    if (header && headerItem != null) {
                        headerItem.setBackgroundColor(ContextCompat.getColor(activity, BaseActionMode.positions.contains(position)
                                ? R.color.windowBackgroundColorSelected : R.color.windowBackgroundColorGroup));
                    }

                    // Rebinds every row so that selected rows pick up the highlight colour in
                    // onBindParentViewHolder.
                    notifyDataSetChanged();

                    // The first selection starts the mode, and an emptied selection finishes it.
                    // Otherwise invalidate makes the mode refresh its menu and title for the new
                    // count.
                    if (BaseActionMode.groupMode == null)
                        BaseActionMode.groupMode = activity.startSupportActionMode(ActionModeCallback);
                    else if (BaseActionMode.positions.isEmpty())
                        BaseActionMode.groupMode.finish();
                    else BaseActionMode.groupMode.invalidate();
                } else
                    Alert.present(R.string.dialog_title_alert, R.string.group_modified_alert);

                // Gives a 50 ms vibration as feedback whenever the long press is consumed.
                Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) vibrator.vibrate(50);

                return true;
            });

            // While either action mode is open, a tap only closes it; otherwise it toggles the
            // group's expansion.
            view.setOnClickListener(v -> {
                if (BaseActionMode.itemMode != null) {
                    BaseActionMode.itemMode.finish();
                    return;
                } else if (BaseActionMode.groupMode != null) {
                    BaseActionMode.groupMode.finish();
                    return;
                }

                // Stored in the adapter so that the rebind triggered by the expansion change
                // rotates this row's arrow.
                click = getAdapterPosition();
                if (click == RecyclerView.NO_POSITION) {
                    // For the header copy, the arrow is rotated directly toward its next state,
                    // and the header arrow is tagged as the copy.
                    click = (int) item.getTag(R.id.group_header_position);
                    ImageView headerArrow = activity.findViewById(R.id.group_list_header).findViewById(R.id.group_card_arrow);
                    if (headerArrow != null) {
                        headerArrow.setTag(R.id.group_header_copy, true);
                        if (isGroupExpanded(getGroupByPosition(click)))
                            collapseArrowRotate(headerArrow, true);
                        else
                            expandArrowRotate(headerArrow, true);
                    }
                }
                // Hands the flat position to the superclass, which toggles expansion and reports
                // back through onGroupExpanded or onGroupCollapsed.
                onGroupClick(click);
            });

            // The info icon shows the group's note in a dialog, using a placeholder string when
            // there is no note.
            info.setOnClickListener(v -> {
                if (BaseActionMode.itemMode != null) {
                    BaseActionMode.itemMode.finish();
                    return;
                } else if (BaseActionMode.groupMode != null) {
                    BaseActionMode.groupMode.finish();
                    return;
                }

                // Uses the same fallback as the long press: position 0 or the header copy resolves
                // through the stored tag.
                int position = getAdapterPosition();
                if ((position == 0) || (position == RecyclerView.NO_POSITION))
                    position = (int) item.getTag(R.id.group_header_position);

                final BaseGroup group = getGroupByPosition(position);
                if (group != null) {
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.group_card_info_title)
                            .setMessage(group.getLocaleNote(R.string.group_card_note_null))
                            .show();
                }
            });
        }

        /**
         * Group action mode callback; one instance exists per holder, but all of them read and
         * write the shared static selection.
         */
        private final ActionMode.Callback ActionModeCallback = new BaseActionMode(itemView.getContext(), BaseGroupRecyclerAdapter.this, R.menu.action_mode_group) {
            @Override
            public boolean onCreateActionMode(ActionMode mode, android.view.Menu menu) {
                // Select-all adds every flat position that resolves to a saved group. Attendee
                // rows resolve to null in getGroupByPosition and are skipped.
                select.setOnClickListener(v -> {
                    for (int i = 0; i < getItemCount(); i++) {
                        BaseGroup group = getGroupByPosition(i);
                        if (group != null && group.isSaved())
                            positions.add(i);
                    }
                    notifyDataSetChanged();
                    mode.invalidate();

                    // All saved groups are now selected, so the header copy is shown as selected
                    // without checking which group it shows.
                    final LinearLayout headerItem = activity.findViewById(R.id.group_list_header).findViewById(R.id.group_card_item);
                    if (headerItem != null) {
                        headerItem.setBackgroundColor(ContextCompat.getColor(activity, R.color.windowBackgroundColorSelected));
                    }
                });

                mode.setCustomView(layout);

                activity.getMenuInflater().inflate(R.menu.action_mode_group, menu);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // list receives every selected group for deletion, while the typed lists serve the
                // edit dialog that matches the fragment's type.
                final List<BaseGroup> list = new ArrayList<>();
                final List<Group> listGroup = new ArrayList<>();
                final List<Table> listTable = new ArrayList<>();
                final List<Menu> listMenu = new ArrayList<>();
                final List<app.milarix.android.guests.event.groups.list.List> listList = new ArrayList<>();

                // The fragment type decides the cast. A type outside the four cases fills only the
                // generic list, so edit would do nothing.
                for (int i : positions) {
                    list.add(getGroupByPosition(i));
                    switch (fragment.getType()) {
                        case "group":
                            listGroup.add((Group) getGroupByPosition(i));
                            break;
                        case "table":
                            listTable.add((Table) getGroupByPosition(i));
                            break;
                        case "menu":
                            listMenu.add((Menu) getGroupByPosition(i));
                            break;
                        case "list":
                            listList.add((app.milarix.android.guests.event.groups.list.List) getGroupByPosition(i));
                            break;
                    }
                }

                // The listeners are invoked directly through onClick, so a throwaway View stands
                // in for the clicked view.
                View view = new View(activity);
                int itemId = item.getItemId();
                if (itemId == R.id.action_edit) {
                    switch (fragment.getType()) {
                        case "group":
                            new GroupDialogListener(listGroup)
                                    .onClick(view);
                            break;
                        case "table":
                            new TableDialogListener(listTable)
                                    .onClick(view);
                            break;
                        case "menu":
                            new MenuDialogListener(listMenu)
                                    .onClick(view);
                            break;
                        case "list":
                            new ListDialogListener(listList)
                                    .onClick(view);
                            break;
                    }
                } else if (itemId == R.id.action_delete) {
                    // Delete receives the untyped list; DeleteGroupButtonListener picks the
                    // database table from the fragment type.
                    new DeleteGroupButtonListener(list)
                            .onClick(view);
                } else {
                    return false;
                }

                // After an edit or delete the mode is closed; unknown items return false earlier
                // and leave the mode open.
                mode.finish();
                return true;
            }
        };

        /**
         * Called by the expandable base class when the group expands; it rotates the arrow,
         * passing false where the tap paths pass true.
         */
        @Override
        public void expand() {
            expandArrowRotate(arrow, false);
        }

        @Override
        public void collapse() {
            collapseArrowRotate(arrow, false);
        }

    }

    /**
     * Binds a group row or the header copy. The tags set first let the header's handlers recover
     * the position, id and open state later.
     */
    @Override
    public void onBindParentViewHolder(GroupViewHolder holder, int position, ExpandableGroup group) {
        final BaseGroup g = (BaseGroup) group;

        holder.item.setTag(R.id.group_header_id, g.getId());
        holder.item.setTag(R.id.group_header_position, position);
        holder.item.setTag(R.id.group_header_open, isGroupExpanded(g));

        // Selection is keyed by flat adapter position, so the highlight follows the position and
        // not the group object.
        int color = ContextCompat.getColor(holder.item.getContext(),
                BaseActionMode.positions.contains(position)
                        ? R.color.windowBackgroundColorSelected : R.color.windowBackgroundColorGroup);
        holder.item.setBackgroundColor(color);

        holder.name.setText(g.getLocaleName());
        // The info icon is hidden when the localized note is empty, so it cannot open a dialog
        // with no note.
        holder.info.setVisibility(TextUtils.isEmpty(g.getLocaleNote()) ? View.GONE : View.VISIBLE);

        int icon;
        int type = 0;
        String countString = g.getCountAsString();

        // Unsaved groups always get the unassigned icon; saved groups are told apart by their
        // concrete class.
        if (g.isSaved()) {
            if (g instanceof Table) {
                Table t = (Table) g;
                // Maps the table shape to a code: "square" keeps 0, "rectangular" becomes 1,
                // "head" 2, "round" 3, and any other value -1.
                switch (t.getType()) {
                    case "rectangular":
                        type = 1;
                        break;
                    case "head":
                        type = 2;
                        break;
                    case "round":
                        type = 3;
                        break;
                    case "square":
                        break;
                    default:
                        type = -1;
                        break;
                }

                // Each code selects an icon, and -1 falls to the default icon. For example,
                // "round" gives 3 and ic_category_102.
                switch (type) {
                    case 0:
                        icon = R.drawable.ic_category_103;
                        break;
                    case 1:
                        icon = R.drawable.ic_category_104;
                        break;
                    case 2:
                        icon = R.drawable.ic_category_101;
                        break;
                    case 3:
                        icon = R.drawable.ic_category_102;
                        break;
                    default:
                        icon = R.drawable.ic_category_105;
                        break;
                }

                // Tables show their available count in place of the general count string used by
                // other group kinds.
                countString = t.getAvailableAsString();
            } else if (g instanceof Group) {
                icon = R.drawable.ic_group_group;
            } else if (g instanceof Menu) {
                icon = R.drawable.ic_group_menu;
            } else if (g instanceof app.milarix.android.guests.event.groups.list.List) {
                icon = R.drawable.ic_group_list;
            } else {
                icon = R.drawable.ic_group_none;
            }
        } else {
            icon = R.drawable.ic_group_unassigned;
        }
        holder.icon.setImageResource(icon);
        // Tints whichever icon was chosen with the primary icon colour, replacing its own colours.
        holder.icon.setColorFilter(ContextCompat.getColor(activity, R.color.iconColorPrimary), PorterDuff.Mode.SRC_IN);
        holder.count.setText(countString);

        // Only the tapped row animates its arrow here, and click is reset so later rebinds leave
        // the arrow alone.
        if (click == position) {
            if (isGroupExpanded(g)) {
                collapseArrowRotate(holder.arrow, true);
            } else {
                expandArrowRotate(holder.arrow, true);
            }

            click = -1;
        }
    }

    /**
     * Holder for an attendee row; taps open the guest's invitation and long presses drive the
     * attendee action mode.
     */
    class GuestViewHolder extends ChildViewHolder {

        LinearLayout item;
        ImageView icon;
        ImageView invitation;
        TextView name;
        TextView companion;

        GuestViewHolder(final View view) {
            super(view);

            item = view.findViewById(R.id.attendee_card_item);
            icon = view.findViewById(R.id.attendee_card_icon);
            invitation = view.findViewById(R.id.attendee_card_invitation);
            name = view.findViewById(R.id.attendee_card_name);
            companion = view.findViewById(R.id.attendee_card_companion);

            // Mirrors the group long press. An open group selection is only closed, and the press
            // is not consumed.
            view.setOnLongClickListener(v -> {
                if (BaseActionMode.groupMode != null) {
                    BaseActionMode.groupMode.finish();
                    return false;
                }

                Collaborator collaborator = Settings.getUser(activity).getCollaborator();
                if (collaborator != null && !collaborator.hasAccessGuests(Collaborator.ACCESS_WRITE))
                    return false;

                // Unlike group rows, attendees have no header copy, so a missing position just
                // ignores the press.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION)
                    return false;

                // Attendee selection uses the same static position set as groups; the two modes
                // close each other, so only one is active at a time.
                if (BaseActionMode.positions.contains(position))
                    BaseActionMode.positions.remove(position);
                else
                    BaseActionMode.positions.add(position);

                notifyDataSetChanged();

                // Starts the attendee mode on the first selection, ends it when the selection
                // empties, and otherwise refreshes its menu.
                if (BaseActionMode.itemMode == null)
                    BaseActionMode.itemMode = activity.startSupportActionMode(ActionModeCallback);
                else if (BaseActionMode.positions.isEmpty())
                    BaseActionMode.itemMode.finish();
                else BaseActionMode.itemMode.invalidate();

                Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) vibrator.vibrate(50);

                return true;
            });

            // Returns early when either action mode is open, so the first tap only clears the
            // selection.
            view.setOnClickListener(v -> {
                if (BaseActionMode.itemMode != null) {
                    BaseActionMode.itemMode.finish();
                    return;
                } else if (BaseActionMode.groupMode != null) {
                    BaseActionMode.groupMode.finish();
                    return;
                }

                // Resolves the flat position to an attendee; nothing happens if it resolves to
                // null or the attendee has no guest.
                int position = getAdapterPosition();
                final Attendee a = getAttendeeByPosition(position);

                if (a != null) {
                    final Guest g = a.getGuest();
                    if (g != null) {
                        // CLEAR_TOP removes activities above an existing InvitationActivity in the
                        // task; the guest id travels as Helper.EXTRA_ID.
                        Intent intent = new Intent(activity, InvitationActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra(Helper.EXTRA_ID, g.getId());
                        activity.startActivity(intent);
                    }
                }
            });
        }

        /**
         * Attendee action mode callback, sharing the static selection with the group callback
         * above.
         */
        private final ActionMode.Callback ActionModeCallback = new BaseActionMode(itemView.getContext(), BaseGroupRecyclerAdapter.this, R.menu.action_mode_attendee) {
            @Override
            public boolean onCreateActionMode(ActionMode mode, android.view.Menu menu) {
                // Select-all adds each flat position that resolves to an attendee; group rows
                // return null there and are skipped.
                select.setOnClickListener(v -> {
                    for (int i = 0; i < getItemCount(); i++) {
                        if (getAttendeeByPosition(i) != null)
                            positions.add(i);
                    }
                    notifyDataSetChanged();
                    mode.invalidate();
                });

                mode.setCustomView(layout);

                activity.getMenuInflater().inflate(R.menu.action_mode_attendee, menu);
                return true;
            }

            // Shows a bulk status action only when every selected row has the same status,
            // counting only guests that are not couples.
            @Override
            public boolean onPrepareActionMode(ActionMode mode, android.view.Menu menu) {
                super.onPrepareActionMode(mode, menu);

                // count is the selection size, while confirmed and cancelled count only rows with
                // a guest that is not a couple. Any other row makes both sums fall short of count.
                int confirmed = 0;
                int cancelled = 0;
                int count = positions.size();
                for (int i : positions) {
                    final Attendee attendee = getAttendeeByPosition(i);
                    if (attendee != null) {
                        final Guest guest = attendee.getGuest();
                        if (guest != null && !guest.getCouple()) {
                            if (attendee.isStatus("accepted"))
                                confirmed++;
                            else
                                cancelled++;
                        }
                    }
                }

                // Example: three selected, all accepted, gives 3 == 3, so "cancelled" is shown.
                // Two accepted and one denied match neither branch, so both are hidden. An empty
                // selection gives 0 == 0 and takes the first branch.
                if (confirmed == count)
                    menu.findItem(R.id.action_status_cancelled).setVisible(true);
                else if (cancelled == count)
                    menu.findItem(R.id.action_status_confirmed).setVisible(true);
                else {
                    menu.findItem(R.id.action_status_cancelled).setVisible(false);
                    menu.findItem(R.id.action_status_confirmed).setVisible(false);
                }

                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Positions that no longer resolve to an attendee are dropped, so the listeners
                // see only real attendees.
                final List<Attendee> list = new ArrayList<>();
                for (int i : positions) {
                    final Attendee a = getAttendeeByPosition(i);
                    if (a != null)
                        list.add(a);
                }

                // Each action builds its listener and calls onClick with a placeholder view, then
                // the mode closes. Unknown items return false and leave it open.
                View view = new View(activity);
                int itemId = item.getItemId();
                if (itemId == R.id.action_status_confirmed) {
                    new CompleteGuestButtonListener(list, "accepted")
                            .onClick(view);
                } else if (itemId == R.id.action_status_cancelled) {
                    new CompleteGuestButtonListener(list, "denied")
                            .onClick(view);
                } else if (itemId == R.id.action_edit) {
                    new AttendeeDialogListener(list)
                            .onClick(view);
                } else if (itemId == R.id.action_delete) {
                    new DeleteGuestButtonListener(list)
                            .onClick(view);
                } else {
                    return false;
                }

                mode.finish();
                return true;
            }
        };
    }

    /**
     * Binds an attendee row: status icon, invitation badge, guest name and an optional companion
     * line.
     */
    @Override
    public void onBindChildViewHolder(GuestViewHolder holder, int groupPosition, ExpandableGroup group, int childIndex) {
        // childIndex indexes the group's own item list, so this reads the attendee directly
        // without the flat position walk.
        final Attendee attendee = (Attendee) group.getItems().get(childIndex);
        final Guest guest = attendee.getGuest();

        // The highlight checks groupPosition against the shared selection set and falls back to a
        // white background.
        int color = ContextCompat.getColor(activity,
                BaseActionMode.positions.contains(groupPosition)
                        ? R.color.windowBackgroundColorSelected : R.color.backgroundWhite);
        holder.item.setBackgroundColor(color);

        int icon;
        // "pending", "accepted" and "denied" have their own icons; any other status shows the
        // overdue icon.
        switch (attendee.getStatus()) {
            case "pending":
                icon = R.drawable.ic_list_pending;
                break;
            case "accepted":
                icon = R.drawable.ic_list_complete;
                break;
            case "denied":
                icon = R.drawable.ic_list_cancelled;
                break;
            default:
                icon = R.drawable.ic_list_overdue;
                break;
        }
        holder.icon.setImageResource(icon);
        holder.invitation.setVisibility(attendee.getInvitation() ? View.VISIBLE : View.GONE);

        // A missing guest shows a placeholder name and no companion line.
        if (guest == null) {
            holder.name.setText(R.string.user_name_null);
            holder.companion.setVisibility(View.GONE);
            return;
        }

        holder.name.setText(guest.getLocaleFullName());

        // Read before the companion branch but used only for a guest who is not itself a
        // companion.
        int companions = guest.getCompanions();

        // Reset to gray on every bind because a recycled holder may still carry the error colour
        // set below.
        holder.companion.setTextColor(ContextCompat.getColor(activity, R.color.textColorGray));
        if (guest.isCompanion()) {
            final String string;
            // A companion's inviting guest is looked up by id in the activity's full guest list.
            final Guest guestInvited = BaseClass.findObjectInListById(activity.getGuests(), guest.getIdGuest());

            holder.companion.setVisibility(View.VISIBLE);

            // If the inviting guest is not found, an error text in the error colour replaces the
            // "with" line.
            if (guestInvited == null) {
                string = activity.getString(R.string.attendees_card_companion_error);
                holder.companion.setTextColor(ContextCompat.getColor(activity, R.color.errorTextColor));
            } else {
                string = activity.getString(R.string.attendees_card_companion_with, guestInvited.getLocaleFullName());
            }
            holder.companion.setText(string);

            return;
        } else {
            // A guest who is not a companion shows a count line only when it brings at least one
            // companion; zero hides the line below.
            if (companions > 0) {
                holder.companion.setVisibility(View.VISIBLE);
                holder.companion.setText(activity.getString(R.string.attendees_card_companion, String.valueOf(companions)));

                return;
            }
        }

        holder.companion.setVisibility(View.GONE);
    }

    /**
     * Children start right after their parent row, so positionStart - 1 is the flat position of
     * the group that expanded.
     */
    @Override
    public void onGroupExpanded(int positionStart, int itemCount) {
        super.onGroupExpanded(positionStart, itemCount);

        final BaseGroup group = getGroupByPosition(positionStart - 1);
        if (group != null) {
            group.removeExpanded();
        }
    }

    /**
     * Uses the same positionStart - 1 parent lookup as onGroupExpanded, then calls addExpanded on
     * the group.
     */
    @Override
    public void onGroupCollapsed(int positionStart, int itemCount) {
        super.onGroupCollapsed(positionStart, itemCount);

        final BaseGroup group = getGroupByPosition(positionStart - 1);
        if (group != null) {
            group.addExpanded();
        }
    }

    /**
     * Sets one status on every given attendee and saves each through the activity's attendee
     * database helper.
     */
    private class CompleteGuestButtonListener implements View.OnClickListener {

        private final List<Attendee> mAttendees;
        private final String mStatus;

        CompleteGuestButtonListener(List<Attendee> attendees, String status) {
            mAttendees = attendees;
            mStatus = status;
        }

        @Override
        public void onClick(View view) {
            for (Attendee a : mAttendees) {
                a.setStatus(mStatus);
                activity.getDbAttendee().update(a);
            }
        }

    }

    /**
     * Deletes each given attendee through the activity's attendee database helper, one call per
     * attendee.
     */
    private class DeleteGuestButtonListener implements View.OnClickListener {

        private final List<Attendee> mAttendees;

        DeleteGuestButtonListener(List<Attendee> attendees) {
            mAttendees = attendees;
        }

        @Override
        public void onClick(View view) {
            for (Attendee a : mAttendees) {
                activity.getDbAttendee().delete(a);
            }
        }

    }

    /**
     * Deletes the given groups from the database table that matches the fragment's type.
     */
    private class DeleteGroupButtonListener implements View.OnClickListener {

        private final List<BaseGroup> mList;

        DeleteGroupButtonListener(List<BaseGroup> list) {
            mList = list;
        }

        @Override
        public void onClick(View view) {
            // Group deletion on a non-premium account opens the premium prompt and deletes
            // nothing; the other three types skip this check.
            if (!Settings.getWedding(activity).isPremium() && fragment.getType().equals("group")) {
                activity.premiumGeneral("access");
                return;
            }

            // Every item goes through the same type switch; a type outside the four cases deletes
            // nothing.
            for (BaseGroup e : mList) {
                switch (fragment.getType()) {
                    case "group":
                        activity.getDbGroup().delete(e);
                        break;
                    case "table":
                        activity.getDbTable().delete(e);
                        break;
                    case "menu":
                        activity.getDbMenu().delete(e);
                        break;
                    case "list":
                        activity.getDbList().delete(e);
                        break;
                }
            }
        }

    }

    /**
     * The sticky header reuses the normal group binding on a fresh holder for the header view,
     * which also attaches that holder's click listeners.
     */
    @Override
    public void bindHeaderData(View header, int headerPosition) {
        onBindParentViewHolder(new GroupViewHolder(header), headerPosition, getGroupByPosition(headerPosition));
    }

    @Override
    public boolean isHeader(int itemPosition) {
        // The parent view type is the group row, which doubles as the sticky header
        return getItemViewType(itemPosition) == PARENT_VIEW_TYPE;
    }

    /**
     * Walks back from the item to the nearest group row. Example: with group A at 0 and its
     * children at 1 and 2, item 2 returns 0. If no row is found it returns 0.
     */
    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        do {
            if (this.isHeader(itemPosition)) {
                return itemPosition;
            }
            itemPosition--;
        } while (itemPosition >= 0);
        return 0;
    }

    /**
     * Header and list rows share one layout, so GroupViewHolder can bind the header view.
     */
    @Override
    public int getHeaderLayout(int headerPosition) {
        return R.layout.group_list_item;
    }

    /**
     * Each group takes one slot, plus its item count when expanded. Example: A expanded with two
     * attendees, then B. Position 3 leaves 2 after A, 0 after skipping its items, and -1 at B, so
     * B is returned. Position 1 is a child and gives null.
     */
    private BaseGroup getGroupByPosition(int position) {
        for (ExpandableGroup i : list) {
            // The pre-decrement hits -1 exactly when the walk reaches this group's own row.
            if (--position == -1) return (BaseGroup) i;
            if (isGroupExpanded(i))
                position = position - i.getItems().size();
        }
        return null;
    }

    /**
     * Mirrors getGroupByPosition for child rows and returns null when the position is a group row
     * or out of range.
     */
    private Attendee getAttendeeByPosition(int position) {
        for (ExpandableGroup i : list) {
            // Accounts for the group's own row before its children. Example: with A expanded,
            // position 1 becomes 0 after A's row, then -1 at A's first attendee, which is
            // returned.
            --position;
            if (isGroupExpanded(i)) {
                for (Object a : i.getItems()) {
                    if (--position == -1) return (Attendee) a;
                }
            }
        }
        return null;
    }

}
