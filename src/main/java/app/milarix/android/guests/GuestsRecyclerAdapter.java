/*
 * Binds guests to list cards and drives multi-selection through a contextual action mode. list
 * holds the guests on screen and full the unfiltered set; search rebuilds list from full. A long
 * press toggles a position in positions and starts, updates or ends the action mode kept in the
 * static GuestsActivity.actionMode. onPrepareActionMode shows the menu items that fit the
 * selection, and onActionItemClicked hands the chosen guests to a status, move or delete listener
 * or to GuestDialogListener. Ending the mode clears the selection and refreshes the host's view
 * pager adapter.
 */
package app.milarix.android.guests;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.collaborators.collaborator.Collaborator;
import app.milarix.android.guests.guest.Guest;
import app.milarix.android.guests.guest.GuestActivity;
import app.milarix.android.guests.guest.GuestDialogListener;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.fastscroll.FastScrollInterface;
import app.milarix.android.helpers.recyclerview.viewholders.ChildViewHolder;
import app.milarix.android.settings.Settings;
import app.milarix.android.weddings.wedding.Wedding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeSet;

class GuestsRecyclerAdapter extends RecyclerView.Adapter<GuestsRecyclerAdapter.ViewHolder> implements FastScrollInterface {

    /**
     * The host cast to GuestsInterface; the same object is also cast to BaseActivity elsewhere, so
     * the host must be both.
     */
    private GuestsInterface context;
    private List<Guest> list;
    /**
     * Starts as the same object as list; search gives list a new ArrayList and never changes full.
     */
    private List<Guest> full;
    /**
     * Selected adapter positions; a TreeSet keeps them unique and ascending, so chosen guests are
     * collected in list order.
     */
    private TreeSet<Integer> positions = new TreeSet<>();

    GuestsRecyclerAdapter(Context context, List<Guest> list) {
        this.context = (GuestsInterface) context;
        this.list = list;
        this.full = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {

        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.guest_list_item, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        Guest guest = list.get(i);

        // Grey marks a selected card only while an action mode runs; otherwise every card is
        // white.
        viewHolder.item.setCardBackgroundColor(GuestsActivity.actionMode != null && positions.contains(i) ? Color.LTGRAY : Color.WHITE);

        viewHolder.name.setText(guest.getLocaleFullName());

        int companion = guest.getCompanions();
        // The companion label appears only for a positive count; a count of 2 formats
        // guests_list_companion with "2".
        if (companion > 0) { viewHolder.companion.setVisibility(View.VISIBLE);
            String companionCount = ((BaseActivity) context).getString(R.string.guests_list_companion, String.valueOf(companion));
            viewHolder.companion.setText(companionCount);
        } else {
            viewHolder.companion.setVisibility(View.GONE);
        }

        // Без статуса показывается значок подтверждения
        int status = R.drawable.ic_complete;
        // Null and "confirmed" both give the complete icon, "cancelled" and "pending" get their
        // own icons, and any other string gets the overdue icon.
        if (guest.getStatus() != null) {
            switch (guest.getStatus()) {
                case "cancelled":
                    status = R.drawable.ic_cancelled;
                    break;
                case "pending":
                    status = R.drawable.ic_pending;
                    break;
                case "confirmed":
                    status = R.drawable.ic_complete;
                    break;
                default:
                    status = R.drawable.ic_overdue;
                    break;
            }
        }
        viewHolder.icon.setImageResource(status);

        Boolean invitation = guest.getInvitation();
        // A null invitation counts as false and hides the badge.
        viewHolder.invitation.setVisibility((invitation != null && invitation) ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() { return list.size(); }

    @NonNull
    @Override
    public HashMap<String, Integer> getIndex() {

        // LinkedHashMap keeps letters in list order for the fast-scroll index, each mapped to its
        // first position: for Anna, Boris, bella the result is A→0, B→1.
        HashMap<String, Integer> index = new LinkedHashMap<>();

        for (int i=0; i<list.size(); i++) {
            String letter = list.get(i).getLocaleFullName().substring(0, 1).toUpperCase();

            if (!TextUtils.isEmpty(letter) && !index.containsKey(letter)) {
                index.put(letter, i);
            }
        }

        return index;
    }

    // Поиск гостей
    void search(String text) {

        // Only a GuestsActivity host is searched, since the list and empty-state views are looked
        // up on it below.
        if (!(context instanceof GuestsActivity)) { return; }

        list = new ArrayList<>();

        // Case-insensitive substring match against full, so both narrowing and widening a query
        // work; an empty text matches every guest.
        for (Guest guest: full) {
            if (guest.getLocaleFullName().toLowerCase().contains(text.toLowerCase())) {
                list.add(guest);
            }
        }
        notifyDataSetChanged();

        GuestsActivity activity = (GuestsActivity) context;
        RecyclerView recyclerView = activity.findViewById(R.id.guests_list);
        NestedScrollView layoutNone = activity.findViewById(R.id.guests_list_none);

        // No match hides the list and shows the empty view with the search-specific message.
        if (list.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            layoutNone.setVisibility(View.VISIBLE);
            ((TextView) layoutNone.findViewById(R.id.guests_list_none_text)).setText(R.string.guests_list_search_none);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            layoutNone.setVisibility(View.GONE);
        }
    }

    // Получить количество всех гостей
    int getFullCount() {
        // Counts all guests, ignoring any search filter.
        return full.size();
    }

    public class ViewHolder extends ChildViewHolder {

        /**
         * Each holder casts its item view's context itself; the listeners and the callback below
         * use it.
         */
        GuestsInterface context;
        CardView item;
        ImageView icon;
        RelativeLayout invitation;
        TextView name;
        TextView companion;

        ViewHolder(@NonNull View itemView) {
            super(itemView);

            context = (GuestsInterface) itemView.getContext();

            item = itemView.findViewById(R.id.guest_card_item);
            icon = itemView.findViewById(R.id.guest_card_icon);
            invitation = itemView.findViewById(R.id.guest_card_invitation);
            name = itemView.findViewById(R.id.guest_card_name);
            companion = itemView.findViewById(R.id.guest_card_companion);

            itemView.setOnLongClickListener(view -> {

                // A collaborator without guest write access cannot select; returning false leaves
                // the long press unconsumed. A null collaborator puts no limit here.
                Collaborator collaborator = Settings.getUser((BaseActivity) context).getCollaborator();
                if (collaborator != null
                        && !collaborator.hasAccessGuests(Collaborator.ACCESS_WRITE)) {
                    return false;
                }

                int position = getAdapterPosition();

                // Toggles, so a second long press on a selected card deselects it.
                if (positions.contains(position)) {
                    positions.remove(position);
                } else {
                    positions.add(position);
                }
                // Rebinds every card so each grey state matches positions.
                notifyDataSetChanged();

                // startSupportActionMode creates the mode with this holder's callback; later
                // presses either invalidate it, which re-runs onPrepareActionMode, or finish it
                // once the last selection is gone.
                if (GuestsActivity.actionMode == null) {
                    // there are some selected items
                    GuestsActivity.actionMode = ((BaseActivity) context).startSupportActionMode(ActionModeCallback);
                } else {
                    // action mode is already running
                    if (positions.isEmpty()) {
                        GuestsActivity.actionMode.finish();
                    } else  {
                        GuestsActivity.actionMode.invalidate();
                    }
                }
                return true;
            });

            itemView.setOnClickListener(view -> {
                // While selecting, a tap ends the mode instead of opening a guest.
                if (GuestsActivity.actionMode != null) {
                    GuestsActivity.actionMode.finish();
                } else if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    Guest guest = list.get(getAdapterPosition());
                    // A main guest opens GuestActivity by id; a companion opens
                    // GuestDialogListener for that single guest instead, only with write access or
                    // with no collaborator.
                    if (!guest.isCompanion()) {
                        Intent intent = new Intent((BaseActivity) context, GuestActivity.class);
                        intent.putExtra(Helper.EXTRA_ID, guest.getId());
                        ((BaseActivity) context).startActivity(intent);
                    } else {
                        Collaborator collaborator = Settings.getUser((BaseActivity) context).getCollaborator();
                        if (collaborator == null
                                || collaborator.hasAccessGuests(Collaborator.ACCESS_WRITE)) {
                            new GuestDialogListener(Collections.singletonList(list.get(getAdapterPosition()))).onClick(view);
                        }
                    }
                }
            });
        }

        // Селектор долгого нажатия
        private ActionMode.Callback ActionModeCallback = new ActionMode.Callback() {

            // Set in onCreateActionMode and updated with the selection count in
            // onPrepareActionMode.
            private TextView title;

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                LinearLayout actionMode = (LinearLayout) LayoutInflater.from((BaseActivity) context).inflate(R.layout.action_mode_layout, Helper.nullGroup);
                ImageButton button = actionMode.findViewById(R.id.action_mode_select_all);
                title = actionMode.findViewById(R.id.action_mode_title);

                button.setOnClickListener(selectAll -> {
                    // Adds every position of the current list, filtered or not; invalidate then
                    // recounts and updates the title and menu.
                    for (int i=0; i<getItemCount(); i++) {
                        positions.add(i);
                    }
                    notifyDataSetChanged();
                    mode.invalidate();
                });

                button.setOnLongClickListener(longClick -> {
                    final int[] location = new int[2];
                    longClick.getLocationOnScreen(location);

                    Toast toast = Toast.makeText((BaseActivity) context, longClick.getContentDescription(), Toast.LENGTH_SHORT);
                    // Places the toast at the button's left edge, half the button's height below
                    // its top on screen.
                    toast.setGravity(Gravity.TOP|Gravity.START, location[0], location[1]+(longClick.getHeight()/2));
                    toast.show();
                    return true;
                });

                mode.setCustomView(actionMode);
                ((BaseActivity) context).getMenuInflater().inflate(R.menu.action_mode_guest, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                title.setText(((BaseActivity)context).getString(R.string.app_action_mode_count, String.valueOf(positions.size())));

                int sizes = positions.size();
                int confirmedSizes = 0;
                int otherSizes = 0;
                int companionSizes = 0;
                int nonCoupleSizes = 0;

                // nonCoupleSizes counts guests whose isCouple() is false. Among those, companions
                // are counted apart, and the rest are split into confirmed and other.
                for (Iterator<Integer> iterator = positions.iterator(); iterator.hasNext();) {
                    // For 2 confirmed guests and 1 companion: sizes 3, confirmedSizes 2,
                    // otherSizes 0, companionSizes 1, nonCoupleSizes 3.
                    Guest guest = list.get(iterator.next());
                    if (!guest.isCouple()) {
                        nonCoupleSizes++;
                        if (!guest.isCompanion()) {
                            if (guest.isStatus("confirmed")) {
                                confirmedSizes++;
                            } else {
                                otherSizes++;
                            }
                        } else {
                            companionSizes++;
                        }
                    }
                }

                // Status and move items appear only for a uniform selection. For example, three
                // selected guests that are all confirmed show only the cancel item.
                // All three are hidden first, so an item shown for an earlier selection goes.
                menu.findItem(R.id.action_status_cancelled).setVisible(false);
                menu.findItem(R.id.action_status_confirmed).setVisible(false);
                menu.findItem(R.id.action_move).setVisible(false);
                // With that selection none of the three counts equals 3, so no status or move item
                // shows, while delete shows since nonCoupleSizes is 3.
                if (confirmedSizes == sizes) {
                    menu.findItem(R.id.action_status_cancelled).setVisible(true);
                } else if (otherSizes == sizes) {
                    menu.findItem(R.id.action_status_confirmed).setVisible(true);
                } else if (companionSizes == sizes) {
                    menu.findItem(R.id.action_move).setVisible(true);
                }

                // A single couple guest in the selection hides delete.
                menu.findItem(R.id.action_delete).setVisible(nonCoupleSizes == sizes);

                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {

                // Guests are collected before any action runs, in ascending position order.
                List<Guest> guests = new ArrayList<>();
                for (Integer position: positions) {
                    guests.add(list.get(position));
                }

                // The listeners take a View only to fit onClick; a new, unattached one serves.
                View view = new View((BaseActivity) context);

                switch (item.getItemId()) {
                    // Each handled item finishes the mode, whose onDestroyActionMode clears the
                    // selection and refreshes the pager.
                    case R.id.action_edit:
                        new GuestDialogListener(guests).onClick(view);
                        actionMode.finish();
                        return true;
                    case R.id.action_status_confirmed:
                        new CompleteButtonListener(guests, "confirmed").onClick(view);
                        actionMode.finish();
                        return true;
                    case R.id.action_status_cancelled:
                        new CompleteButtonListener(guests, "cancelled").onClick(view);
                        actionMode.finish();
                        return true;
                    case R.id.action_move:
                        new MoveButtonListener(guests).onClick(view);
                        actionMode.finish();
                        return true;
                    case R.id.action_delete:
                        new DeleteButtonListener(guests).onClick(view);
                        actionMode.finish();
                        return true;
                }
                // An unhandled item returns false and leaves the mode open.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                // Clearing the static field lets the next long press start a new mode, with no
                // selection left from this one.
                GuestsActivity.actionMode = null;
                positions.clear();
                // обновить таблицу на активити
                if (context.getViewPager() != null && context.getViewPager().getAdapter() != null) {
                    // The pager adapter is refreshed whenever the mode ends, whether or not an
                    // action ran.
                    context.getViewPager().getAdapter().notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Writes one status to every given guest and saves each through the host's guest database, one
     * update per guest.
     */
    private class CompleteButtonListener implements View.OnClickListener {

        private List<Guest> guests;
        private String status;

        CompleteButtonListener(List<Guest> guests, String status) {
            this.guests = guests;
            this.status = status;
        }

        @Override
        public void onClick(View v) {
            for (Guest guest: guests) {
                guest.setStatus(status);
                context.getDbGuest().update(guest);
            }
        }
    }

    /**
     * Deletes each given guest through the host's guest database; redrawing is left to the end of
     * the action mode.
     */
    private class DeleteButtonListener implements View.OnClickListener {

        private List<Guest> guests;

        DeleteButtonListener(List<Guest> guests) {
            this.guests = guests;
        }

        @Override
        public void onClick(View v) {
            for (Guest guest: guests) {
                context.getDbGuest().delete(guest);
            }
        }
    }

    /**
     * After a confirmation dialog, clears idGuest on each given companion; this happens only for a
     * premium wedding.
     */
    private class MoveButtonListener implements View.OnClickListener {

        private List<Guest> guests;

        MoveButtonListener(List<Guest> guests) {
            this.guests = guests;
        }

        @Override
        public void onClick(View v) {

            BaseActivity activity = (BaseActivity) context;
            Wedding wedding = Settings.getWedding(activity);

            if (wedding.isPremium()) {
                new AlertDialog.Builder((BaseActivity) context)
                        .setTitle(R.string.dialog_title_confirmation)
                        .setMessage(R.string.companion_move_confirmation)
                        .setNegativeButton(R.string.dialog_button_no, null)
                        .setPositiveButton(R.string.dialog_button_yes, (dialog, i) -> {

                            // Runs when Yes is tapped, after the action mode has already ended and
                            // refreshed, so the pager is refreshed again below to show the change.
                            for (Guest guest: guests) {
                                guest.setIdGuest(null);
                                context.getDbGuest().update(guest);
                            }

                            if (context.getViewPager() != null && context.getViewPager().getAdapter() != null) {
                                context.getViewPager().getAdapter().notifyDataSetChanged();
                            }

                        })
                        .show();
            } else {
                // Without premium nothing is changed; activity.premium is called with "access"
                // instead.
                activity.premium("access");
            }
        }
    }
}
