/*
 * Shows a vertical, divider-separated list of the guests held by the host GuestActivity, or an
 * empty-state text when that activity has no guests. onCreate stores the host activity, and
 * onCreateView reads its event and guest lists and hands both to CompanionRecyclerAdapter, so
 * onCreateView relies on onCreate having run first.
 */
package app.milarix.android.guests.guest.companion;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.event.Event;
import app.milarix.android.guests.guest.Guest;
import app.milarix.android.guests.guest.GuestActivity;
import app.milarix.android.helpers.utils.ImageUtils;

import java.util.List;

public class CompanionFragment extends Fragment {

    /**
     * Intent extra key; InvitationActivity puts a boolean under it when it starts GuestActivity,
     * true when the shown guest is a companion.
     */
    public static final String SHOW_COMPANION_FRAGMENT = "show_companion_fragment";

    private GuestActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast throws ClassCastException if this fragment is attached to any activity other
        // than GuestActivity.
        this.activity = (GuestActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_companions, container, false);

        List<Event> events = this.activity.getEvents();
        List<Guest> guests = this.activity.getGuests();
        RecyclerView recyclerView = view.findViewById(R.id.companions_list);
        TextView nullView = view.findViewById(R.id.companions_list_none);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        Drawable divider = ImageUtils.getDrawable(activity, R.drawable.divider_horizontal);
        itemDecoration.setDrawable(divider);
        recyclerView.addItemDecoration(itemDecoration);

        // With no guests no adapter is set, so the list stays blank and only the "none" text is
        // made visible; nothing here hides that text again.
        if (guests.size() > 0) {
            CompanionRecyclerAdapter adapter = new CompanionRecyclerAdapter(activity, events, guests);
            recyclerView.setAdapter(adapter);
        } else {
            nullView.setVisibility(View.VISIBLE);
        }

        return view;
    }
}
