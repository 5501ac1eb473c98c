/*
 * Shows the guests sorted into their groups in a list with a sticky header. When the view is
 * built, it reads events and groups from the hosting GuestsActivity and guests from the parent
 * GuestsFragment. It then loads the saved set of expanded groups into the static
 * BaseGroup.expanded and fills each group with its guests. Only groups that have guests go to the
 * adapter. On resume, it may ask the activity to show a list tooltip.
 */
package app.milarix.android.guests.mode.group;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.base.BaseClass;
import app.milarix.android.base.group.BaseGroup;
import app.milarix.android.collaborators.collaborator.Collaborator;
import app.milarix.android.event.Event;
import app.milarix.android.guests.GuestsActivity;
import app.milarix.android.guests.GuestsFragment;
import app.milarix.android.guests.group.Group;
import app.milarix.android.guests.guest.Guest;
import app.milarix.android.helpers.recyclerview.stickyheader.HeaderItemDecoration;
import app.milarix.android.helpers.utils.ImageUtils;
import app.milarix.android.settings.Settings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class GuestsGroupFragment extends Fragment {

    private GuestsActivity activity;
    private RecyclerView recyclerView;
    private GuestsGroupRecyclerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = (GuestsActivity) getActivity();
        GuestsFragment parentFragment = (GuestsFragment) getParentFragment();

        // Without both hosts there is no data, so no view is built and adapter stays null, which
        // onResume checks.
        if (activity == null || parentFragment == null) {
            return null;
        }

        List<Event> events = activity.getEvents();
        List<Guest> guests = parentFragment.getGuests();
        // A new list, so adding and filtering here leave the activity's list alone; the Group
        // objects inside are still shared with it.
        List<Group> groups = new ArrayList<>(activity.getGroups());

        View rootView = inflater.inflate(R.layout.fragment_guests_group, container, false);

        // recyclerView
        recyclerView = rootView.findViewById(R.id.guests_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ImageUtils.getDrawable(activity, R.drawable.divider_horizontal));
        recyclerView.addItemDecoration(dividerItemDecoration);

        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Rebinding a changed item then happens in place, without the default cross-fade.
        if (itemAnimator instanceof DefaultItemAnimator)
            ((DefaultItemAnimator) itemAnimator).setSupportsChangeAnimations(false);

        // restore expanded group preferences
        BaseGroup.expanded = PreferenceManager.getDefaultSharedPreferences(activity).getStringSet(BaseGroup.EXPANDED_GROUP, new HashSet<>());

        groups = groupGuests(groups, guests);
        adapter = new GuestsGroupRecyclerAdapter(activity, events, groups);

        recyclerView.setAdapter(adapter);

        LinearLayout header = rootView.findViewById(R.id.guests_list_header);
        recyclerView.addItemDecoration(new HeaderItemDecoration(adapter, header));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        Collaborator collaborator = Settings.getUser(activity).getCollaborator();
        // The tooltip needs more than one list item, and a null collaborator counts as having
        // write access.
        if (adapter != null && adapter.getItemCount() > 1 && (collaborator == null || collaborator.hasAccessGuests(Collaborator.ACCESS_WRITE))) {
            activity.showListTooltip(recyclerView);
        }
    }

    // distribute guests into groups, with an extra group for unassigned guests
    private List<Group> groupGuests(List<Group> groups, List<Guest> guests) {

        // The unassigned group is added at position groups.size(), so it is last, which the
        // fallback index below relies on.
        groups = BaseGroup.addUnassignedItem(activity, groups, "group", groups.size());

        // remove all items from groups
        for (Group group : groups) {
            // The Group objects outlive this fragment, so they are cleared first; otherwise a
            // second onCreateView would add each guest twice.
            group.removeItems();
        }

        // add all items to corresponding groups
        for (Guest guest : guests) {
            Integer groupIndex = BaseClass.findIndexInListById(groups, guest.getIdGroup());

            // A guest whose group id matches no group goes to the last, unassigned group: with 3
            // real groups it lands at index 3.
            if (groupIndex == null) {
                groupIndex = groups.size() - 1;
            }

            groups.get(groupIndex).addItem(guest);
        }

        // remove groups without items
        List<Group> groupList = new ArrayList<>();
        // Empty groups are dropped, so the unassigned group shows only when some guest has no
        // matching group.
        for (Group group : groups) {
            if (group.getItemCount() > 0)
                groupList.add(group);
        }

        return groupList;
    }
}
