/*
 * Binds each attendee to a row with a status icon, an invitation marker, the guest name and a
 * companion line, and builds a first-letter index for the fast scroller. Row selection is kept in
 * the static BaseActionMode.positions, so it is shared by every adapter and holder.
 * onBindViewHolder reads it for the highlight, and the long-press handler toggles it before
 * starting, refreshing or closing the action mode. The action-mode callback turns the selected
 * positions into attendees and hands them to listeners that change status, open the edit dialog or
 * delete through the activity's attendee store. A plain tap opens the guest's invitation screen
 * unless an action mode is open.
 */
package app.milarix.android.guests.event.mode.alphabet;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.base.BaseActionMode;
import app.milarix.android.base.BaseClass;
import app.milarix.android.collaborators.collaborator.Collaborator;
import app.milarix.android.guests.GuestsActivity;
import app.milarix.android.guests.event.attendee.Attendee;
import app.milarix.android.guests.event.attendee.AttendeeDialogListener;
import app.milarix.android.guests.guest.Guest;
import app.milarix.android.guests.guest.invitation.InvitationActivity;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.fastscroll.FastScrollInterface;
import app.milarix.android.helpers.recyclerview.viewholders.ChildViewHolder;
import app.milarix.android.settings.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

class EventAlphabetRecyclerAdapter extends RecyclerView.Adapter<EventAlphabetRecyclerAdapter.ViewHolder> implements FastScrollInterface {
    private final List<Attendee> list;

    private final GuestsActivity activity;

    EventAlphabetRecyclerAdapter(GuestsActivity activity, List<Attendee> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.activity).inflate(R.layout.attendee_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Attendee attendee = this.list.get(position);
        Guest guest = attendee.getGuest();

        // Selection is keyed by adapter position, not by attendee, so the highlight follows
        // whatever row sits at that index.
        final boolean selected = BaseActionMode.positions.contains(position);
        @ColorRes int background = (selected) ? R.color.windowBackgroundColorSelected : R.color.backgroundWhite;
        int backgroundColor = ContextCompat.getColor(this.activity, background);
        holder.item.setBackgroundColor(backgroundColor);

        int icon;
        // Any status other than the three known strings gets the overdue icon.
        switch (attendee.getStatus()) {
            case "accepted":
                icon = R.drawable.ic_list_complete;
                break;
            case "denied":
                icon = R.drawable.ic_list_cancelled;
                break;
            case "pending":
                icon = R.drawable.ic_list_pending;
                break;
            default:
                icon = R.drawable.ic_list_overdue;
                break;
        }
        holder.icon.setImageResource(icon);

        holder.invitation.setVisibility((attendee.getInvitation()) ? View.VISIBLE : View.GONE);

        // An attendee without a guest shows only a placeholder name and no companion line.
        if (guest == null) {
            holder.name.setText(R.string.user_name_null);
            holder.companion.setVisibility(View.GONE);
            return;
        }

        holder.name.setText(guest.getLocaleFullName());

        int companions = guest.getCompanions();

        // Reset on every bind because a recycled row may still carry the error color set below for
        // a missing parent.
        holder.companion.setTextColor(ContextCompat.getColor(this.activity, R.color.textColorGray));
        if (guest.isCompanion()) {
            // A companion points to its parent through getIdGuest, and the parent is looked up
            // among all of the activity's guests. When the parent is not found, the row shows an
            // error text in the error color instead of the parent's name.
            Guest parentGuest = BaseClass.findObjectInListById(this.activity.getGuests(), guest.getIdGuest());
            holder.companion.setVisibility(View.VISIBLE);

            String companionText;
            if (parentGuest == null) {
                companionText = this.activity.getString(R.string.attendees_card_companion_error);
                holder.companion.setTextColor(ContextCompat.getColor(this.activity, R.color.errorTextColor));
            } else {
                companionText = this.activity.getString(R.string.attendees_card_companion_with, parentGuest.getLocaleFullName());
            }

            holder.companion.setText(companionText);
        } else if (companions > 0) {
            holder.companion.setVisibility(View.VISIBLE);
            holder.companion.setText(this.activity.getString(R.string.attendees_card_companion, String.valueOf(companions)));
        } else {
            holder.companion.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    @Override
    public HashMap<String, Integer> getIndex() {
        // LinkedHashMap keeps the letters in first-seen order, and only the first position for
        // each letter is stored. For example, names Anna, Alex and Ben at positions 0, 1 and 2
        // give A→0 and B→2. Attendees without a guest add no entry.
        HashMap<String, Integer> index = new LinkedHashMap<>();

        for (int position = 0; position < this.list.size(); position++) {
            Attendee attendee = this.list.get(position);

            Guest guest = attendee.getGuest();
            if(guest == null) continue;

            String letter = guest.getLocaleFullName().substring(0, 1).toUpperCase();

            if ( ! TextUtils.isEmpty(letter) && ! index.containsKey(letter)) {
                index.put(letter, position);
            }
        }

        return index;
    }

    public class ViewHolder extends ChildViewHolder {
        private final GuestsActivity activity;

        private final LinearLayout item;

        private final ImageView icon;
        private final ImageView invitation;

        private final TextView name;
        private final TextView companion;

        ViewHolder(final View view) {
            super(view);
            // The adapter inflates rows with the activity, so the view's context is expected to be
            // the GuestsActivity itself.
            this.activity = (GuestsActivity) view.getContext();

            this.item = view.findViewById(R.id.attendee_card_item);

            this.icon = view.findViewById(R.id.attendee_card_icon);
            this.invitation = view.findViewById(R.id.attendee_card_invitation);

            this.name = view.findViewById(R.id.attendee_card_name);
            this.companion = view.findViewById(R.id.attendee_card_companion);

            view.setOnLongClickListener(v -> {
                // Without write access the press is not consumed and no selection starts; no
                // collaborator record means full access.
                Collaborator collaborator = Settings.getUser(this.activity).getCollaborator();
                if (collaborator != null && ! collaborator.hasAccessGuests(Collaborator.ACCESS_WRITE)) return false;

                int position = getAdapterPosition();
                // NO_POSITION occurs while the row is being removed or a layout is pending, so
                // there is no valid index to toggle.
                if(position == RecyclerView.NO_POSITION) return false;

                if (BaseActionMode.positions.contains(position)) {
                    BaseActionMode.positions.remove(position);
                } else {
                    BaseActionMode.positions.add(position);
                }
                // Rebinding every row repaints the highlights and, through the fragment's
                // observer, also refreshes the fast scroller.
                notifyDataSetChanged();

                // The first selection opens the action mode with this holder's callback. Emptying
                // the selection closes it, and any other change makes it rerun onPrepareActionMode
                // so the menu matches the new selection.
                if (BaseActionMode.itemMode == null) {
                    BaseActionMode.itemMode = this.activity.startSupportActionMode(ActionModeCallback);
                } else if (BaseActionMode.positions.isEmpty()) {
                    BaseActionMode.itemMode.finish();
                } else {
                    BaseActionMode.itemMode.invalidate();
                }

                Vibrator vibrator = (Vibrator) this.activity.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) vibrator.vibrate(50);

                return true;
            });

            view.setOnClickListener(v -> {
                // While an action mode is open, a tap only closes it and does not open the guest.
                if (BaseActionMode.itemMode != null) {
                    BaseActionMode.itemMode.finish();
                    return;
                }

                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                Attendee attendee = EventAlphabetRecyclerAdapter.this.list.get(getAdapterPosition());
                if(attendee == null) return;

                Guest guest = attendee.getGuest();
                if(guest == null) return;

                Intent intent = new Intent(this.activity, InvitationActivity.class);
                // CLEAR_TOP removes any activities above an existing InvitationActivity in the
                // task instead of stacking a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(Helper.EXTRA_ID, guest.getId());

                this.activity.startActivity(intent);
            });
        }

        /**
         * Built as a field initializer, which runs right after super(view) has set itemView, so
         * its context is available here. Every holder owns one, but only the callback of the
         * holder that opened the mode receives the calls.
         */
        private final ActionMode.Callback ActionModeCallback = new BaseActionMode(this.itemView.getContext(), EventAlphabetRecyclerAdapter.this, R.menu.action_mode_attendee) {
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                super.onPrepareActionMode(mode, menu);

                // count includes positions skipped below (null attendee, no guest, or a couple
                // guest), so a single skipped one keeps both totals below count and hides both
                // status items. For example, 3 selected and all accepted gives markedCount 3 and
                // shows the cancel item. 2 accepted and 1 pending gives 2 and 1, so both items are
                // hidden. An empty selection gives 0 == 0 and takes the first branch.
                int count = BaseActionMode.positions.size(),
                    markedCount = 0,
                    unmarkedCount = 0;

                for (int position : BaseActionMode.positions) {
                    Attendee attendee = EventAlphabetRecyclerAdapter.this.list.get(position);
                    if(attendee == null) continue;

                    Guest guest = attendee.getGuest();
                    if(guest == null || guest.getCouple()) continue;

                    if (attendee.isStatus("accepted")) {
                        markedCount++;
                    } else {
                        unmarkedCount++;
                    }
                }

                // The first two branches switch one item on and leave the other as the base
                // callback prepared it.
                if (markedCount == count) {
                    menu.findItem(R.id.action_status_cancelled).setVisible(true);
                } else if (unmarkedCount == count) {
                    menu.findItem(R.id.action_status_confirmed).setVisible(true);
                } else {
                    menu.findItem(R.id.action_status_cancelled).setVisible(false);
                    menu.findItem(R.id.action_status_confirmed).setVisible(false);
                }

                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                List<Attendee> attendees = new ArrayList<>();

                for (int position : BaseActionMode.positions) {
                    Attendee attendee = EventAlphabetRecyclerAdapter.this.list.get(position);
                    if(attendee == null) continue;

                    attendees.add(attendee);
                }

                // The listeners are called directly rather than from a click; this bare view only
                // fills the onClick parameter.
                View v = new View(ViewHolder.this.activity);

                int itemId = item.getItemId();
                if (itemId == R.id.action_status_confirmed) {
                    new CompleteButtonListener(attendees, "accepted").onClick(v);
                } else if (itemId == R.id.action_status_cancelled) {
                    new CompleteButtonListener(attendees, "denied").onClick(v);
                } else if (itemId == R.id.action_edit) {
                    new AttendeeDialogListener(attendees).onClick(v);
                } else if (itemId == R.id.action_delete) {
                    new DeleteButtonListener(attendees).onClick(v);
                } else {
                    // An unknown item is not handled, and the mode stays open.
                    return false;
                }

                // The mode is closed only after one of the handled actions has run.
                mode.finish();
                return true;
            }
        };
    }

    private class DeleteButtonListener implements View.OnClickListener {
        private final List<Attendee> attendees;

        DeleteButtonListener(List<Attendee> attendees) { this.attendees = attendees; }

        @Override
        public void onClick(View v) {
            // Each selected attendee is deleted separately through the activity's attendee store.
            for(Attendee attendee : this.attendees) EventAlphabetRecyclerAdapter.this.activity.getDbAttendee().delete(attendee);
        }
    }

    private class CompleteButtonListener implements View.OnClickListener {
        private final List<Attendee> attendees;
        private final String status;

        CompleteButtonListener(List<Attendee> attendees, String status) {
            this.attendees = attendees;
            this.status = status;
        }

        @Override
        public void onClick(View v) {
            // Every attendee gets the same status, and its in-memory object is changed before
            // being saved individually to the store.
            for (Attendee attendee : this.attendees) {
                attendee.setStatus(this.status);
                EventAlphabetRecyclerAdapter.this.activity.getDbAttendee().update(attendee);
            }
        }
    }
}
