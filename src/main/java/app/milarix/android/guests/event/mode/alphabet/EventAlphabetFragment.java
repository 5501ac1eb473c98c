/*
 * Shows the event's attendees from the hosting GuestsActivity as a divided vertical list with a
 * letter fast-scroller, or an empty-state label when there are none. The adapter and the
 * fast-scroll decoration are created only for a non-empty list, so a null adapter later stands for
 * the empty case. On resume, the activity's list tooltip is offered when rows exist and the user
 * may edit guests.
 */
package app.milarix.android.guests.event.mode.alphabet;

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
import app.milarix.android.collaborators.collaborator.Collaborator;
import app.milarix.android.guests.GuestsActivity;
import app.milarix.android.guests.event.attendee.Attendee;
import app.milarix.android.helpers.fastscroll.FastScrollDecoration;
import app.milarix.android.helpers.fastscroll.FastScrollRecyclerView;
import app.milarix.android.helpers.utils.ImageUtils;
import app.milarix.android.settings.Settings;

import java.util.List;

public class EventAlphabetFragment extends Fragment {
    private GuestsActivity activity;

    private EventAlphabetRecyclerAdapter adapter;
    private FastScrollRecyclerView recyclerView;

    public EventAlphabetFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a hosting activity there is no attendee list to read, so no view is created.
        this.activity = (GuestsActivity) getActivity();
        if (this.activity == null) return null;

        //Input data
        List<Attendee> list = this.activity.getAttendees();

        View view = inflater.inflate(R.layout.fragment_event_attendees_alphabet, container, false);

        this.recyclerView = view.findViewById(R.id.attendees_list);

        TextView attendeesNone = view.findViewById(R.id.attendees_list_none);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity);
        this.recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration divider = new DividerItemDecoration(this.activity, DividerItemDecoration.VERTICAL);
        Drawable dividerDrawable = ImageUtils.getDrawable(this.activity, R.drawable.divider_horizontal);
        divider.setDrawable(dividerDrawable);
        this.recyclerView.addItemDecoration(divider);

        if(list.size() > 0) {
            this.adapter = new EventAlphabetRecyclerAdapter(this.activity, list);
            this.recyclerView.setAdapter(this.adapter);
            // The observer reruns refresh on every full data change, such as the
            // notifyDataSetChanged done when a row is long-pressed, so the fast-scroll state
            // follows the adapter.
            this.recyclerView.refresh();

            this.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() { recyclerView.refresh(); }
            });

            this.recyclerView.addItemDecoration(new FastScrollDecoration(this.activity));
        } else {
            // Shown only in this branch; otherwise the label keeps whatever visibility the layout
            // gives it.
            attendeesNone.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Collaborator collaborator = Settings.getUser(this.activity).getCollaborator();
        // Same write rule as the long-press selection: with no collaborator record the user has
        // full access, otherwise write access to guests is required.
        if (this.adapter != null && this.adapter.getItemCount() > 0 && (collaborator == null || collaborator.hasAccessGuests(Collaborator.ACCESS_WRITE))) {
            this.activity.showListTooltip(this.recyclerView);
        }
    }
}
