/*
 * Shows the picker's guests as selectable rows, each with initials, a name, a selection indicator
 * and a disabled overlay for guests who have attendees. It keeps the full list and a filtered view
 * of it. setGuests sets both and filters by a case-insensitive name substring, search filters
 * again from the full list and updates the empty view, and getIndex builds the fast-scroll letters
 * from the filtered rows. Row clicks flip the selected flag on the Guest objects themselves, so
 * selections survive filtering and getSelectedGuests reads them back from the full list.
 */
package app.milarix.android.helpers.pickers.guests;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.guests.event.attendee.Attendee;
import app.milarix.android.guests.guest.Guest;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.UserIcon;
import app.milarix.android.helpers.fastscroll.FastScrollInterface;
import app.milarix.android.helpers.recyclerview.viewholders.ChildViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Guests adapter
 */
class GuestsPickerRecyclerAdapter extends RecyclerView.Adapter<GuestsPickerRecyclerAdapter.ViewHolder>
        implements FastScrollInterface {

    /**
     * Rows now shown; either the same list as full or a filtered copy of it.
     */
    private List<Guest> list;
    /**
     * Every guest given to setGuests; search always filters from here, not from list.
     */
    private List<Guest> full;

    private final GuestsPickerActivity guestsPickerActivity;

    GuestsPickerRecyclerAdapter(final GuestsPickerActivity activity, final List<Guest> guests) {
        this.guestsPickerActivity = activity;
        this.setGuests(guests, null);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.picker_guest_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        Guest guest = list.get(position);

        List<Attendee> attendees = guest.getAttendees();

        // background depends on selection
        int backgroundResource = guest.getSelected() ? R.color.windowBackgroundColorGroup : R.color.backgroundWhite;
        int color = ContextCompat.getColor(holder.item.getContext(), backgroundResource);
        holder.item.setBackgroundColor(color);

        // disable if has attendees
        holder.disable.setVisibility(attendees.isEmpty() ? View.GONE : View.VISIBLE);

        // Shown for selected guests and for guests with attendees; INVISIBLE keeps its space so
        // names line up.
        holder.indicator.setVisibility((guest.getSelected() || !attendees.isEmpty()) ? View.VISIBLE : View.INVISIBLE);

        // Takes the first letter of the first two non-empty words: "Mary Ann Lee" gives MA.
        // Leading spaces split into empty words, which are skipped, so " cher" gives C.
        StringBuilder abbreviation = new StringBuilder();
        String localeFullName = guest.getLocaleFullName();
        String[] words = localeFullName.split(" ");
        for (String w : words) {
            if (w.isEmpty()) continue;

            abbreviation.append(w.charAt(0));

            if (abbreviation.length() > 1) {
                break;
            }
        }
        holder.icon.setTitleText(abbreviation.toString().toUpperCase());
        holder.icon.setBackgroundColor(guest.getColor());

        // name
        holder.name.setText(guest.getLocaleFullName());
    }

    List<Guest> getSelectedGuests() {
        List<Guest> guests = new ArrayList<>();
        // Reads full rather than list, so selected guests hidden by the current search are
        // included.
        for (Guest guest : full) {
            if (guest.getSelected()) {
                guests.add(guest);
            }
        }
        return guests;
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    void setGuests(List<Guest> guests, String searchString) {

        // set guests
        this.list = guests;
        // Without a search both fields point to the list passed in, not to a copy.
        this.full = guests;

        // filter by search string
        if (!TextUtils.isEmpty(searchString)) {
            // Example: the search ann matches Joanna Smith, because both the name and the search
            // are lowercased first.
            List<Guest> guests_temp = new ArrayList<>();
            for(Guest guest : this.full){
                String name = guest.getLocaleFullName().toLowerCase();
                if(name.contains(searchString.toLowerCase())){
                    guests_temp.add(guest);
                }
            }
            this.list = guests_temp;
        }
    }

    /**
     * FastScroll scrollbar header
     */
    @Override
    public HashMap<String, Integer> getIndex() {
        // LinkedHashMap keeps letters in row order, and only the first row for each letter is
        // stored: rows anna, Bob, bea give A at 0 and B at 1. An empty name adds no letter.
        HashMap<String, Integer> indexList = new LinkedHashMap<>();
        for (int i = 0; i < this.list.size(); i++) {
            String name = this.list.get(i).getLocaleFullName();
            String index = name.substring(0, Math.min(1, name.length())).toUpperCase();

            if (!TextUtils.isEmpty(index) && !indexList.containsKey(index)) {
                indexList.put(index, i);
            }
        }

        return indexList;
    }

    /**
     * Search
     */
    void search(String string) {
        // Filters from full, so narrowing a search and then widening it brings rows back.
        this.setGuests(this.full, string);
        this.notifyDataSetChanged();

        // Jumps back to the top because old positions no longer match the filtered rows.
        this.guestsPickerActivity.recyclerView.smoothScrollToPosition(0);

        TextView emptyText = this.guestsPickerActivity.findViewById(R.id.guests_list_none);
        // The empty view follows the filtered list here, unlike refreshData, which uses all
        // guests.
        emptyText.setVisibility(this.list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public class ViewHolder extends ChildViewHolder {
        RelativeLayout item;
        UserIcon icon;
        TextView name;
        ImageView indicator;
        View disable;

        ViewHolder(final View view) {
            super(view);

            this.item = view.findViewById(R.id.guest_card_item);
            this.icon = view.findViewById(R.id.guest_card_icon);
            this.name = view.findViewById(R.id.guest_card_name);
            this.indicator = view.findViewById(R.id.guest_card_indicator);
            this.disable = view.findViewById(R.id.guest_card_disable);

            view.setOnClickListener(v -> {
                // find guest and get attendees
                int position = getAdapterPosition();
                final Guest guest = Helper.getValue(list, position);
                // A missing row or a guest with attendees ignores the click, matching the disabled
                // overlay shown for those guests.
                if (guest == null || !guest.getAttendees().isEmpty()) return;

                guest.setSelected(!guest.getSelected());
                // A full rebind updates the background and indicator, and it also fires the
                // activity's observer that refreshes the fast scroller.
                notifyDataSetChanged();
            });
        }
    }
}
