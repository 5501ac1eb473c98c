/*
 * Binds each guest to a row with a colored initials icon, the full name, and one chip per attendee
 * record showing the event name next to a status-tinted dot. A long press toggles the row position
 * in the static BaseActionMode.positions collection, which both the row highlight and the
 * action-mode callback read. The first selection starts an action mode, removing the last
 * selection finishes it, and any other change invalidates it. A plain tap ends an active action
 * mode, or otherwise opens GuestDialogListener for that one guest. Action-mode items turn the
 * selected positions into guests for the move, edit or delete listeners.
 */
package app.milarix.android.guests.guest.companion;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.base.BaseActionMode;
import app.milarix.android.base.BaseClass;
import app.milarix.android.collaborators.collaborator.Collaborator;
import app.milarix.android.event.Event;
import app.milarix.android.guests.event.attendee.Attendee;
import app.milarix.android.guests.guest.Guest;
import app.milarix.android.guests.guest.GuestActivity;
import app.milarix.android.guests.guest.GuestDialogListener;
import app.milarix.android.helpers.UserIcon;
import app.milarix.android.helpers.recyclerview.viewholders.ChildViewHolder;
import app.milarix.android.helpers.utils.ImageUtils;
import app.milarix.android.settings.Settings;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class CompanionRecyclerAdapter extends RecyclerView.Adapter<CompanionRecyclerAdapter.ViewHolder> {

    private final GuestActivity activity;
    private final List<Event> events;
    private final List<Guest> list;
    /**
     * Shared constant state of the circle icon; each chip gets its own copy through
     * newDrawable().mutate(), so tinting one chip leaves the others unchanged.
     */
    private final Drawable.ConstantState state;
    /**
     * Scratch holder that is reassigned for every chip during binding.
     */
    private Drawable drawable;

    CompanionRecyclerAdapter(GuestActivity activity, List<Event> events, List<Guest> list) {
        this.activity = activity;
        this.events = events;
        this.list = list;
        this.drawable = ImageUtils.getDrawable(activity, R.drawable.ic_circle);
        this.state = drawable.getConstantState();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.companion_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Context context = holder.item.getContext();
        Guest guest = list.get(position);
        List<Attendee> attendees = guest.getAttendees();

        // Rows whose position is in the static selection are drawn with the selected background,
        // and all others with white.
        int color = ContextCompat.getColor(context, BaseActionMode.positions.contains(position) ? R.color.windowBackgroundColorSelected : R.color.backgroundWhite);
        holder.item.setBackgroundColor(color);

        holder.icon.setBackgroundColor(guest.getColor());

        StringBuilder stringBuilder = new StringBuilder();
        // Initials are the first characters of up to two non-empty words; splitting "Anna  Maria
        // Lopez" on single spaces yields an empty token that is skipped, giving "AM".
        String[] name = guest.getLocaleFullName().split(" ");
        for (String s : name) {
            if (!s.isEmpty()) {
                stringBuilder.append(s.charAt(0));
                if (stringBuilder.length() > 1) {
                    break;
                }
            }
        }
        holder.icon.setTitleText(stringBuilder.toString().toUpperCase());

        holder.name.setText(guest.getLocaleFullName());

        // Holders are recycled, so chips left from the guest previously bound here must be cleared
        // before new ones are added.
        holder.events.removeAllViews();

        if (!attendees.isEmpty()) {
            for (Attendee attendee : attendees) {
                TextView tv = (TextView) View.inflate(context, R.layout.guest_list_item_event, null);
                if (state != null) {
                    int colorRes;
                    // Only "accepted" and "denied" have their own colors; every other status
                    // string is shown as pending.
                    switch (attendee.getStatus()) {
                        case "accepted":
                            colorRes = R.color.attendee_status_accepted;
                            break;
                        case "denied":
                            colorRes = R.color.attendee_status_denied;
                            break;
                        default:
                            colorRes = R.color.attendee_status_pending;
                    }
                    drawable = state.newDrawable().mutate();
                    DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorRes));
                    tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null,null,null);
                }
                // A chip is added only when the attendee's event is found in the events list, so
                // attendees of unknown events produce no chip.
                Event event = BaseClass.findObjectInListById(events, attendee.getIdEvent());
                if (event != null) {
                    tv.setText(event.getLocaleName());
                    holder.events.addView(tv);
                }
            }
        } else {
            // Guests with no attendee records get a single placeholder line instead of chips.
            TextView tv= new TextView(context);
            tv.setTextAppearance(context, R.style.List_Item_Substring);
            tv.setText(R.string.guests_card_event_null);
            holder.events.addView(tv);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    // ViewHolder
    public class ViewHolder extends ChildViewHolder {

        private final GuestActivity activity;
        private final LinearLayout item;
        private final UserIcon icon;
        private final TextView name;
        private final FlexboxLayout events;

        ViewHolder(final View view) {
            super(view);
            // The cast holds because rows are inflated from the parent's context, which is the
            // hosting GuestActivity.
            this.activity = (GuestActivity) view.getContext();
            this.item = view.findViewById(R.id.guest_card_item);
            this.icon = view.findViewById(R.id.guest_card_icon);
            this.name = view.findViewById(R.id.guest_card_name);
            this.events = view.findViewById(R.id.guest_card_events);

            // Collaborators without write access on guests cannot select; returning false leaves
            // the press unconsumed. A user with no collaborator object passes the check.
            view.setOnLongClickListener(v -> {
                Collaborator collaborator = Settings.getUser(activity).getCollaborator();
                if (collaborator != null && !collaborator.hasAccessGuests(Collaborator.ACCESS_WRITE)) {
                    return false;
                }
                int position = getAdapterPosition();
                // NO_POSITION appears while the row is being removed or the adapter is updating;
                // nothing is toggled then.
                if (position == RecyclerView.NO_POSITION) return false;

                if (BaseActionMode.positions.contains(position)) {
                    BaseActionMode.positions.remove(Integer.valueOf(position));
                } else {
                    BaseActionMode.positions.add(position);
                }
                // Rebinding every row updates the selection highlight of both the toggled row and
                // the rest.
                notifyDataSetChanged();

                // No mode yet starts one; an emptied selection ends it; otherwise the menu is
                // re-prepared for the new selection.
                if (BaseActionMode.itemMode == null) {
                    BaseActionMode.itemMode = activity.startSupportActionMode(ActionModeCallback);
                } else if (BaseActionMode.positions.isEmpty()) {
                    BaseActionMode.itemMode.finish();
                } else {
                    BaseActionMode.itemMode.invalidate();
                }

                Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                // A short 50 ms vibration confirms the toggle when the vibrator service is
                // available.
                if (vibrator != null) vibrator.vibrate(50);
                return true;
            });

            view.setOnClickListener(v -> {
                // While a selection is active, a tap only closes the action mode and opens no
                // dialog.
                if (BaseActionMode.itemMode != null) {
                    BaseActionMode.itemMode.finish();
                } else {
                    Collaborator collaborator = Settings.getUser(activity).getCollaborator();
                    if (collaborator != null && !collaborator.hasAccessGuests(Collaborator.ACCESS_WRITE)
                            || getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The single guest is wrapped in an immutable one-element list because the
                    // listener works on lists.
                    List<Guest> guests = Collections.singletonList(CompanionRecyclerAdapter.this.list.get(getAdapterPosition()));
                    GuestDialogListener listener = new GuestDialogListener(guests);
                    // A new unattached View is passed only because onClick needs a View argument.
                    listener.onClick(new View(activity));
                }
            });
        }

        /**
         * This field initializer runs after super(view) has set itemView, so its context is
         * available; ViewHolder.this.activity is assigned later but is read only when a menu item
         * is clicked.
         */
        private final ActionMode.Callback ActionModeCallback = new BaseActionMode(this.itemView.getContext(), CompanionRecyclerAdapter.this, R.menu.action_mode_guest) {

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                super.onPrepareActionMode(mode, menu);

                // Move and delete are made visible here on top of what the base class prepares.
                MenuItem move = menu.findItem(R.id.action_move);
                move.setVisible(true);
                MenuItem delete = menu.findItem(R.id.action_delete);
                delete.setVisible(true);

                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                List<Guest> guests = new ArrayList<>();
                // Each selected position indexes into the adapter list, in the iteration order of
                // the static selection.
                for (Integer i : positions) guests.add(CompanionRecyclerAdapter.this.list.get(i));

                View view = new View(ViewHolder.this.activity);
                int itemId = item.getItemId();
                if (itemId == R.id.action_move) {
                    new CompanionRecyclerAdapter.MoveButtonListener(guests).onClick(view);
                } else if (itemId == R.id.action_edit) {
                    new GuestDialogListener(guests).onClick(view);
                } else if (itemId == R.id.action_delete) {
                    new CompanionRecyclerAdapter.DeleteButtonListener(guests).onClick(view);
                } else {
                    return false;
                }
                // The mode is closed after any handled item, which clears the selection through
                // the base class.
                mode.finish();
                return true;
            }
        };
    }

    // MoveButtonListener
    private class MoveButtonListener implements View.OnClickListener {
        private final List<Guest> guests;

        MoveButtonListener(List<Guest> guests) {
            this.guests = guests;
        }

        @Override
        public void onClick(View v) {
            GuestActivity activity = CompanionRecyclerAdapter.this.activity;
            // Moving is a premium feature; without it the user is sent to the premium prompt
            // instead.
            boolean premium = Settings.getWedding(activity).isPremium();
            if (premium) {
                AlertDialog alertDialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.dialog_title_confirmation)
                        .setMessage(R.string.companion_move_confirmation)
                        .setNegativeButton(R.string.dialog_button_no, null)
                        .setPositiveButton(R.string.dialog_button_yes, (dialog, whichButton) -> {
                            for (Guest guest : guests) {
                                // Clearing the parent id detaches each companion; the activity
                                // refreshes once after all updates are written.
                                guest.setIdGuest(null);
                                activity.getDbGuest().update(guest);
                            }
                            activity.refresh();
                        }).create();
                alertDialog.show();
            } else {
                activity.premiumGeneral("access");
            }
        }
    }

    // DeleteButtonListener
    private class DeleteButtonListener implements View.OnClickListener {
        private final List<Guest> guests;

        DeleteButtonListener(List<Guest> guests) {
            this.guests = guests;
        }

        @Override
        public void onClick(View v) {
            // Each selected guest is deleted right away, with no confirmation dialog.
            for (Guest guest : guests) {
                activity.getDbGuest().delete(guest);
            }
        }
    }
}
