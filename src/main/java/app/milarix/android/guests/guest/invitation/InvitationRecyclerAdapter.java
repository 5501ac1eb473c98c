/*
 * Lists the invitations of one guest, one row per event, where each event's attendee list is read
 * as holding this guest's attendee first. setEvents keeps only events that have an attendee.
 * Binding reads attendee 0 for the answer, its color, the invitation flag, and the table, menu and
 * list names looked up in the activity's loaded lists. A tap opens the attendee dialog for users
 * with guests write access.
 */
package app.milarix.android.guests.guest.invitation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.base.BaseClass;
import app.milarix.android.base.group.BaseGroup;
import app.milarix.android.collaborators.collaborator.Collaborator;
import app.milarix.android.event.Event;
import app.milarix.android.guests.event.attendee.Attendee;
import app.milarix.android.guests.event.attendee.AttendeeDialogListener;
import app.milarix.android.settings.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One row per event the guest is invited to (the event carries the guest's attendee): the answer,
 * whether the invitation was sent, and the table, menu and list. A tap edits the attendee.
 */
class InvitationRecyclerAdapter extends RecyclerView.Adapter<InvitationRecyclerAdapter.ViewHolder> {

    private final InvitationActivity activity;
    /**
     * Stored status values; statusNames holds their display entries at the same positions.
     */
    private final List<String> statuses;
    private final String[] statusNames;
    private List<Event> events = new ArrayList<>();

    InvitationRecyclerAdapter(InvitationActivity activity, List<Event> events) {
        this.activity = activity;
        this.statuses = Arrays.asList(activity.getResources().getStringArray(R.array.attendee_dialog_status_values));
        this.statusNames = activity.getResources().getStringArray(R.array.attendee_dialog_status_entries);
        setEvents(events);
    }

    void setEvents(List<Event> events) {
        // Builds a new list each time, so the caller's list is never changed. Events without
        // attendees get no row, which keeps get(0) below within range.
        this.events = new ArrayList<>();
        for (Event event : events) {
            if (!event.getAttendees().isEmpty()) this.events.add(event);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.invitation_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Event event = events.get(position);
        Attendee attendee = event.getAttendees().get(0);

        holder.icon.setImageResource(event.getIconResource());
        holder.name.setText(event.getLocaleName());

        // A status outside the values array shows entry 0.
        int index = Math.max(statuses.indexOf(attendee.getStatus()), 0);
        holder.status.setText(statusNames[index]);
        // accepted and denied have their own colors; every other status, including none, uses the
        // pending color.
        int color = attendee.isStatus("accepted") ? R.color.attendee_status_accepted
                : attendee.isStatus("denied") ? R.color.attendee_status_denied : R.color.attendee_status_pending;
        holder.status.setTextColor(ContextCompat.getColor(activity, color));

        holder.invitation.setText(attendee.getInvitation() ? R.string.attendees_card_invitation : R.string.invitation_card_invitation_none);

        // Puts the three names on one line through a format string; each missing id falls back to
        // its own unassigned text.
        holder.groups.setText(activity.getString(R.string.invitation_card_groups,
                getName(activity.getTables(), attendee.getIdTable(), R.string.invitation_card_table_unassigned),
                getName(activity.getMenus(), attendee.getIdMenu(), R.string.invitation_card_menu_unassigned),
                getName(activity.getLists(), attendee.getIdList(), R.string.invitation_card_list_unassigned)));
    }

    private String getName(List<? extends BaseGroup> groups, Integer id, int noneRes) {
        // A null id, or one not in the list, yields the given unassigned text.
        BaseGroup group = BaseClass.findObjectInListById(groups, id);
        return group != null ? group.getLocaleName() : activity.getString(noneRes);
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView name, status, invitation, groups;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.invitation_card_icon);
            name = view.findViewById(R.id.invitation_card_name);
            status = view.findViewById(R.id.invitation_card_status);
            invitation = view.findViewById(R.id.invitation_card_invitation);
            groups = view.findViewById(R.id.invitation_card_groups);

            // Access is checked on each tap, not when the row is built.
            view.setOnClickListener(v -> {
                // Only with guests write access
                Collaborator collaborator = Settings.getUser(activity).getCollaborator();
                // No collaborator means no restriction; a collaborator needs write access.
                if (collaborator != null && !collaborator.hasAccessGuests(Collaborator.ACCESS_WRITE)) return;
                int position = getAdapterPosition();
                // NO_POSITION comes while the row is being removed or the data is changing, and
                // the tap is then ignored.
                if (position == RecyclerView.NO_POSITION) return;
                // Read from events at tap time, so the row's current event is used even after
                // setEvents.
                Attendee attendee = events.get(position).getAttendees().get(0);
                new AttendeeDialogListener(Collections.singletonList(attendee)).onClick(v);
            });
        }
    }
}
