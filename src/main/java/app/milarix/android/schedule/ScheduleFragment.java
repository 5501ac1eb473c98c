/*
 * Shows one page of the schedule: the records for a single event or a single day, picked by the
 * page index and the user's schedule mode. newInstance stores the page index in the fragment
 * arguments, and onCreate reads it back. onCreateView takes the activity's event list or day list
 * and fetches the records for the entry at that index from the activity's record database. It then
 * either attaches a ScheduleRecyclerAdapter or shows the empty-state text. onResume shows the list
 * tooltip only when the user is not a collaborator without schedule write access.
 */
package app.milarix.android.schedule;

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
import app.milarix.android.event.Event;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.utils.ImageUtils;
import app.milarix.android.schedule.record.Record;
import app.milarix.android.schedule.record.day.Day;
import app.milarix.android.settings.Settings;
import app.milarix.android.users.user.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScheduleFragment extends Fragment {

    /**
     * Set by a cast in onCreate, so the fragment must be hosted by a ScheduleActivity.
     */
    private ScheduleActivity activity;

    /**
     * Index into the activity's event list in event mode, or into its day list otherwise.
     */
    private int page;

    private RecyclerView recyclerView;

    public static ScheduleFragment newInstance(int page) {
        ScheduleFragment fragment = new ScheduleFragment();
        Bundle args = new Bundle();
        args.putInt(Helper.KEY_PAGE_NUMBER, page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (ScheduleActivity) getActivity();

        // Falls back to page 0 when the fragment was created without arguments.
        page = (getArguments() != null) ? getArguments().getInt(Helper.KEY_PAGE_NUMBER) : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule, container, false);

        recyclerView = view.findViewById(R.id.schedule_list);
        TextView noneView = view.findViewById(R.id.schedule_list_none);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration dividerHorizontal = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        dividerHorizontal.setDrawable(ImageUtils.getDrawable(activity, R.drawable.divider_horizontal));

        recyclerView.addItemDecoration(dividerHorizontal);

        List<Record> records = new ArrayList<>();

        // Select mode
        User user = Settings.getUser(activity);
        // Calling equals on the literal avoids a null check; any other mode value, including null,
        // is handled as day mode.
        if ("event".equals(user.getModeSchedule())) { // Event mode
            List<Event> events = activity.getEvents();
            // A page index beyond the list leaves records empty, so the empty-state text is shown
            // instead of failing.
            if (events.size() > page) {
                int idEvent = events.get(page).getId();
                // Event mode passes the event id with a null date; day mode below does the reverse
                // and passes a null event with the day's date.
                records = activity.getDbRecord().getAll(idEvent, null); // Fetch records
            }
        } else { // Day mode
            List<Day> days = activity.getDays();
            if (days.size() > page) {
                Date date = days.get(page).getDate();
                records = activity.getDbRecord().getAll(null, date); // Fetch records
            }
        }

        // No adapter is attached when there are no records; the list stays empty and only noneView
        // is made visible.
        if (records.size() > 0) {
            ScheduleRecyclerAdapter adapter = new ScheduleRecyclerAdapter(activity, records);
            recyclerView.setAdapter(adapter);
        }
        // None
        else {
            noneView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Check collaborator access
        User user = Settings.getUser(activity);
        Collaborator collaborator = user.getCollaborator();
        // A null collaborator means no restriction; only a collaborator without schedule write
        // access returns early and gets no tooltip.
        if (collaborator != null && !collaborator.hasAccessSchedule(Collaborator.ACCESS_WRITE)) {
            return;
        }

        activity.showListTooltip(recyclerView);
    }
}
