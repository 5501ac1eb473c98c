/*
 * Lists the current event's attendees split by one kind of grouping, chosen by a type string kept
 * in the arguments. onCreateView restores this type's expanded set, builds the groups with
 * groupAttendees and passes them to an adapter. A sticky-header decoration also uses that adapter.
 * BaseGroup.expanded is one static set shared by every page, so onResume loads this type's saved
 * set each time the page shows.
 */
package app.milarix.android.guests.base;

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
import app.milarix.android.guests.GuestsActivity;
import app.milarix.android.guests.event.attendee.Attendee;
import app.milarix.android.helpers.recyclerview.stickyheader.HeaderItemDecoration;
import app.milarix.android.helpers.utils.ImageUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The attendees of the current event by group, table, menu or list (getType()), with a last group
 * for the unassigned ones.
 */
public class BaseGroupFragment extends Fragment {

    private static final String ARGUMENT_TYPE = "type";

    public static BaseGroupFragment newInstance(String type) {
        BaseGroupFragment fragment = new BaseGroupFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARGUMENT_TYPE, type);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * "group", "table", "menu" or "list".
     */
    public String getType() {
        // Falls back to "group" when the key is absent; requireArguments throws if the fragment
        // has no arguments at all.
        return requireArguments().getString(ARGUMENT_TYPE, "group");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GuestsActivity activity = (GuestsActivity) getActivity();
        if (activity == null) return null;

        View view = inflater.inflate(R.layout.fragment_guests_base_group, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.group_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        DividerItemDecoration divider = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ImageUtils.getDrawable(activity, R.drawable.divider_horizontal));
        recyclerView.addItemDecoration(divider);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // With change animations off, a row updated through a change notification is redrawn in
        // place instead of cross-fading.
        if (itemAnimator instanceof DefaultItemAnimator) ((DefaultItemAnimator) itemAnimator).setSupportsChangeAnimations(false);

        // Restored before the rows are built, so the first bind sees this type's set rather than
        // another page's.
        restoreExpanded();

        BaseGroupRecyclerAdapter adapter = new BaseGroupRecyclerAdapter(activity, this, groupAttendees(activity));
        recyclerView.setAdapter(adapter);
        LinearLayout header = view.findViewById(R.id.group_list_header);
        recyclerView.addItemDecoration(new HeaderItemDecoration(adapter, header));
        return view;
    }

    // The collapsed set is shared by all pages: the page shown holds its own type's
    @Override
    public void onResume() {
        super.onResume();
        restoreExpanded();
    }

    private void restoreExpanded() {
        // Example: the "table" page reads the preference "expanded_table"; the set is copied so
        // the stored set object is never changed.
        BaseGroup.expanded = new HashSet<>(PreferenceManager.getDefaultSharedPreferences(requireContext()).getStringSet("expanded_" + getType(), new HashSet<>()));
    }

    // Each attendee goes to its group, table, menu or list, else to the unassigned one at the end
    private List<BaseGroup> groupAttendees(GuestsActivity activity) {
        List<? extends BaseGroup> items;
        switch (getType()) {
            case "table":
                items = activity.getTables();
                break;
            case "menu":
                items = activity.getMenus();
                break;
            case "list":
                items = activity.getLists();
                break;
            default:
                // Own group objects: the guests page fills the activity's with guests
                items = activity.getDbGroup().getAll();
                break;
        }
        // Group objects may still hold items from an earlier build, so each group is cleared
        // before this pass fills it.
        List<BaseGroup> groups = BaseGroup.addUnassignedItem(activity, new ArrayList<BaseGroup>(items), getType(), items.size());
        for (BaseGroup group : groups) group.removeItems();

        for (Attendee attendee : activity.getAttendees()) {
            Integer id;
            switch (getType()) {
                case "table":
                    id = attendee.getIdTable();
                    break;
                case "menu":
                    id = attendee.getIdMenu();
                    break;
                case "list":
                    id = attendee.getIdList();
                    break;
                default:
                    // An attendee whose guest is not loaded or gone has no group id and lands in
                    // the unassigned group.
                    id = attendee.getGuest() != null ? attendee.getGuest().getIdGroup() : null;
                    break;
            }
            // A null index, for a null id or an id with no matching group, sends the attendee to
            // the last group; for example id_table 7 with no table 7.
            Integer index = BaseClass.findIndexInListById(groups, id);
            groups.get(index != null ? index : groups.size() - 1).addItem(attendee);
        }

        // The unassigned group shows only when it has attendees
        if (groups.get(groups.size() - 1).getItemCount() == 0) groups.remove(groups.size() - 1);
        return groups;
    }
}
