/*
 * Builds the all-guests page from the hosting activity's guest list and mode. An empty list shows
 * only a placeholder view. The group mode hides the list and places a nested fragment in a
 * container. Any other mode fills a fast-scroll list with dividers. In group mode, resuming
 * reloads the static BaseGroup.expanded set from default preferences, so the nested groups open as
 * last saved.
 */
package app.milarix.android.guests;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.milarix.android.R;
import app.milarix.android.base.group.BaseGroup;
import app.milarix.android.guests.guest.Guest;
import app.milarix.android.guests.mode.group.GuestsGroupFragment;
import app.milarix.android.helpers.fastscroll.FastScrollDecoration;
import app.milarix.android.helpers.fastscroll.FastScrollRecyclerView;
import app.milarix.android.helpers.utils.ImageUtils;

import java.util.HashSet;
import java.util.List;

/**
 * The page of all guests: by group (GuestsGroupFragment inside) in the group mode, otherwise A–Z
 * with the companions count.
 */
public class GuestsFragment extends Fragment {

    private GuestsActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a GuestsActivity; without an attached activity no view is built.
        activity = (GuestsActivity) getActivity();
        if (activity == null) return null;

        View view = inflater.inflate(R.layout.fragment_guests, container, false);
        FastScrollRecyclerView recyclerView = view.findViewById(R.id.guests_list);
        View none = view.findViewById(R.id.guests_list_none);

        // The emptiness check takes precedence over the mode, so an empty list shows the
        // placeholder even in group mode.
        if (getGuests().isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            none.setVisibility(View.VISIBLE);
        } else if ("group".equals(activity.getMode())) {
            recyclerView.setVisibility(View.GONE);
            // The child fragment manager ties the nested fragment's life to this page.
            getChildFragmentManager().beginTransaction().replace(R.id.guests_container, new GuestsGroupFragment()).commit();
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            DividerItemDecoration divider = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
            divider.setDrawable(ImageUtils.getDrawable(activity, R.drawable.divider_horizontal));
            recyclerView.addItemDecoration(divider);
            recyclerView.setAdapter(new GuestsRecyclerAdapter(activity, getGuests()));
            recyclerView.refresh();
            // Decorations draw in the order they were added, so the fast-scroll decoration draws
            // after the divider.
            recyclerView.addItemDecoration(new FastScrollDecoration(activity));
        }
        return view;
    }

    // The collapsed set is shared by all pages: the page shown holds the groups'
    @Override
    public void onResume() {
        super.onResume();
        if ("group".equals(activity.getMode())) {
            // The stored set is copied, so later changes to BaseGroup.expanded never alter the set
            // object the preferences returned.
            BaseGroup.expanded = new HashSet<>(PreferenceManager.getDefaultSharedPreferences(activity).getStringSet(BaseGroup.EXPANDED_GROUP, new HashSet<>()));
        }
    }

    /**
     * The guests the page shows.
     */
    public List<Guest> getGuests() {
        // Reads the activity each time instead of keeping a copy, so the page always uses the
        // activity's current list.
        return activity.getGuests();
    }
}
