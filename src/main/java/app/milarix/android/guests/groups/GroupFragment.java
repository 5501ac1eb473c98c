/*
 * Builds a screen that lists guests sorted into tables, groups, menus or places, filtered by guest
 * status, with one spinner for the filter and one for the grouping. onCreateView reads the saved
 * status and type from default preferences into static fields on GuestsActivity. It loads the
 * matching collections and that type's expanded set, then lets groupGuests place each guest in its
 * collection or in an appended unassigned bucket. Spinner changes save the new value, refresh the
 * activity's view pager and finish open action modes. setNone picks the empty-state text on
 * creation and on each resume.
 */
package app.milarix.android.guests.groups;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.base.BaseClass;
import app.milarix.android.collaborators.collaborator.Collaborator;
import app.milarix.android.guests.GuestsActivity;
import app.milarix.android.guests.groups.menu.Menu;
import app.milarix.android.guests.groups.place.Place;
import app.milarix.android.guests.groups.table.Table;
import app.milarix.android.guests.guest.Guest;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.recyclerview.models.ExpandableGroup;
import app.milarix.android.helpers.recyclerview.stickyheader.HeaderItemDecoration;
import app.milarix.android.settings.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@SuppressWarnings("ConstantConditions")
public class GroupFragment extends Fragment {

    private GuestsActivity activity;
    private TextView noneText;

    /**
     * The type listener acts only while this is true and sets it back to true after every
     * callback, so setting it false elsewhere skips exactly one type change.
     */
    public static boolean select = true;

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (GuestsActivity)getActivity();

        View view = inflater.inflate(R.layout.fragment_group, container, false);

        Spinner status = view.findViewById(R.id.group_status);
        TextView info = view.findViewById(R.id.group_info);
        Spinner type = view.findViewById(R.id.group_type);
        noneText = view.findViewById(R.id.group_list_none_text);

        RecyclerView recyclerView = view.findViewById(R.id.group_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        GuestsActivity.status = preferences.getString("guests_status", "all");
        // Fall back to "all" when the stored status is empty or not in VALUES_STATUS. The same
        // check with "table" follows for the type.
        if(TextUtils.isEmpty(GuestsActivity.status) || !Helper.checkValues(GuestsActivity.VALUES_STATUS, GuestsActivity.status)) GuestsActivity.status = "all";
        GuestsActivity.type = preferences.getString("guests_type", "table");
        if(TextUtils.isEmpty(GuestsActivity.type) || !Helper.checkValues(GuestsActivity.VALUES_GROUP, GuestsActivity.type)) GuestsActivity.type = "table";

        // An unrecognised type leaves this empty, and groupGuests then also returns an empty list,
        // so the empty state is shown.
        List<ExpandableGroup> group = new ArrayList<>();
        switch (GuestsActivity.type) {
            case "table":
                group = new ArrayList<>(activity.getTables());
                // Each grouping type keeps its own set of expanded ids under its own preference
                // key, loaded into the shared Group.expanded.
                Group.expanded = preferences.getStringSet(Group.EXPANDED_TABLE, new HashSet<>());
                break;
            case "group":
                group = new ArrayList<>(activity.getGroups());
                Group.expanded = preferences.getStringSet(Group.EXPANDED_GROUP, new HashSet<>());
                break;
            case "menu":
                group = new ArrayList<>(activity.getMenus());
                Group.expanded = preferences.getStringSet(Group.EXPANDED_MENU, new HashSet<>());
                break;
            case "place":
                group = new ArrayList<>(activity.getPlaces());
                Group.expanded = preferences.getStringSet(Group.EXPANDED_PLACE, new HashSet<>());
                break;
            default:
                Log.e("Group error", "GroupFragment -> onCreateView: call unknown type of group: " + GuestsActivity.type);
                break;
        }

        final ArrayAdapter statusAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item_group, getResources().getStringArray(R.array.group_status_entries));
        statusAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_other);
        status.setAdapter(statusAdapter);
        // The values array runs parallel to the entries array, so the index of the current status
        // in the values gives the spinner position.
        status.setSelection(Arrays.asList(getResources().getStringArray(R.array.group_status_values)).indexOf(GuestsActivity.status));
        status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                // Map the chosen position back to its stored value through the parallel values
                // array.
                String newStatus = activity.getResources().getStringArray(R.array.group_status_values)[i];

                // Setting the selection above also fires this callback with the current value.
                // This early return stops that from writing the preference or refreshing.
                if(GuestsActivity.status.equals(newStatus)) return;

                // Only the preference is written here. GuestsActivity.status is read back from it
                // when onCreateView runs again.
                preferences.edit().putString("guests_status", newStatus).apply();

                if(activity.getViewPager() != null && activity.getViewPager().getAdapter() != null)
                    activity.getViewPager().getAdapter().notifyDataSetChanged();

                // Finish any open selection modes so they don't stay active over the changed list.
                if(GuestsActivity.actionMode != null) GuestsActivity.actionMode.finish();
                if(GroupRecyclerAdapter.actionModeGroup != null) GroupRecyclerAdapter.actionModeGroup.finish();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // DO NOTHING
            }
        });

        final ArrayAdapter typeAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item_group, getResources().getStringArray(R.array.group_type_entries));
        typeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_other);
        type.setAdapter(typeAdapter);
        int typePosition = Arrays.asList(getResources().getStringArray(R.array.group_type_values)).indexOf(GuestsActivity.type);
        type.setSelection(typePosition);
        // The same position is set again in a runnable posted to the spinner, so it is reapplied
        // after the work already queued for that view.
        type.post(() -> type.setSelection(typePosition));
        type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                String newType = activity.getResources().getStringArray(R.array.group_type_values)[i];

                // Act only when not suppressed and when the value is non-empty and really changed.
                // Otherwise the callback only resets the select flag.
                if (select && !GuestsActivity.type.equals(newType) && !TextUtils.isEmpty(newType)) {
                    preferences.edit().putString("guests_type", newType).apply();

                    // Unlike status, the static type is updated at once, before setFabListener and
                    // the pager refresh run.
                    GuestsActivity.type = newType;

                    GuestsActivity.setFabListener(activity.findViewById(R.id.fab_add));

                    if (activity.getViewPager() != null && activity.getViewPager().getAdapter() != null)
                        activity.getViewPager().getAdapter().notifyDataSetChanged();

                    if(GuestsActivity.actionMode != null) GuestsActivity.actionMode.finish();
                    if(GroupRecyclerAdapter.actionModeGroup != null) GroupRecyclerAdapter.actionModeGroup.finish();

                }

                select = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // DO NOTHING
            }
        });

        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // With change animations off, items changed through the adapter are rebound in place
        // without the default change animation.
        if (itemAnimator instanceof DefaultItemAnimator)
            ((DefaultItemAnimator) itemAnimator).setSupportsChangeAnimations(false);

        // The returned list always ends with the unassigned bucket, unless the type is unknown, in
        // which case it is empty.
        List<ExpandableGroup> list = groupGuests(group, activity.getGuests());

        int size = 0;
        for(int i = 0; i < list.size(); i++) size += list.get(i).getItemCount();

        RelativeLayout header = view.findViewById(R.id.group_list_header);
        RelativeLayout block = view.findViewById(R.id.group_list_block);
        NestedScrollView none = view.findViewById(R.id.group_list_none);

        // More than one entry means at least one real group besides the unassigned bucket. Three
        // empty tables give a list of four and show "3" groups and "0" guests. No groups and no
        // guests give a list of one, which shows the empty view.
        if(size > 0 || list.size() > 1) {
            // Subtract one so the unassigned bucket is not counted as a group.
            info.setText(activity.getString(R.string.group_list_info, String.valueOf(list.size() - 1), String.valueOf(size)));

            GroupRecyclerAdapter adapter = new GroupRecyclerAdapter(activity, list);

            recyclerView.setAdapter(adapter);

            // The decoration uses the header layout to keep the current group header pinned while
            // scrolling.
            recyclerView.addItemDecoration(new HeaderItemDecoration(adapter, header));

            block.setVisibility(View.VISIBLE);
            none.setVisibility(View.GONE);
        } else {
            block.setVisibility(View.GONE);
            info.setVisibility(View.INVISIBLE);
            none.setVisibility(View.VISIBLE);
        }

        setNone();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recompute the empty-state text on every resume, so a change in write access is
        // reflected.
        setNone();
    }

    /**
     * A user whose collaborator lacks guest write access gets the deny wording; everyone else gets
     * the allow wording. Any type other than table, menu or place uses the group strings.
     */
    private void setNone() {
        Collaborator collaborator = Settings.getUser(activity).getCollaborator();
        noneText.setText(collaborator != null && !collaborator.hasAccessGuests(Collaborator.ACCESS_WRITE) ?
                (GuestsActivity.type.equals("table"))
                    ? R.string.group_list_table_none_deny
                    : (GuestsActivity.type.equals("menu"))
                        ? R.string.group_list_menu_none_deny
                        : (GuestsActivity.type.equals("place"))
                            ? R.string.group_list_place_none_deny
                            : R.string.group_list_group_none_deny
                :
                (GuestsActivity.type.equals("table"))
                    ? R.string.group_list_table_none_allow
                    : (GuestsActivity.type.equals("menu"))
                        ? R.string.group_list_menu_none_allow
                        : (GuestsActivity.type.equals("place"))
                            ? R.string.group_list_place_none_allow
                            : R.string.group_list_group_none_allow
        );
    }

    /**
     * Mutates and returns the given list, which onCreateView passes as a fresh copy, and fills
     * each group's items with the guests that pass the status filter. An unknown type returns a
     * new empty list without touching the input.
     */
    private <T extends ExpandableGroup> List<T> groupGuests(List<T> list, List<Guest> guests) {
        Group unassigned;

        switch (GuestsActivity.type) {
            default:
                return new ArrayList<>();
            case "table":
                unassigned = new Table(activity);
                unassigned.setName(R.string.guest_view_table_unassigned);
                break;
            case "group":
                unassigned = new app.milarix.android.guests.groups.group.Group(activity);
                unassigned.setName(R.string.guest_view_group_unassigned);
                break;
            case "menu":
                unassigned = new Menu(activity);
                unassigned.setName(R.string.guest_view_menu_unassigned);
                break;
            case "place":
                unassigned = new Place(activity);
                unassigned.setName(R.string.guest_view_place_unassigned);
                break;
        }

        // Appended last so that list.size() - 1 always points at the unassigned bucket below.
        list.add(list.size(), (T) unassigned);

        // The group objects come from the activity and are reused between builds, so old items are
        // cleared before guests are added again.
        for(T group : list) group.removeItems();

        Integer index;
        for(Guest guest : guests) {
            // "all" and any other status match no case here, so every guest passes.
            switch (GuestsActivity.status) {
                case "confirmed":
                    // A guest with no status counts as confirmed, while pending and cancelled need
                    // an exact match.
                    if(guest.getStatus() != null && !guest.getStatus().equals("confirmed")) continue;
                    break;
                case "pending":
                    if(guest.getStatus() == null || !guest.getStatus().equals("pending")) continue;
                    break;
                case "cancelled":
                    if(guest.getStatus() == null || !guest.getStatus().equals("cancelled")) continue;
                    break;
                case "invitation_yes":
                    // A missing invitation value counts as yes; "invitation_no" needs an explicit
                    // false.
                    if(guest.getInvitation() != null && !guest.getInvitation()) continue;
                    break;
                case "invitation_no":
                    if(guest.getInvitation() == null || guest.getInvitation()) continue;
                    break;
            }

            switch (GuestsActivity.type) {
                case "table":
                    index = BaseClass.findIndexInListById(list, guest.getIdTable());
                    break;
                case "group":
                    index = BaseClass.findIndexInListById(list, guest.getIdGroup());
                    break;
                case "menu":
                    index = BaseClass.findIndexInListById(list, guest.getIdMenu());
                    break;
                case "place":
                    index = BaseClass.findIndexInListById(list, guest.getIdPlace());
                    break;
                default:
                    index = null;
                    break;
            }

            // A null index, from a failed lookup or an unknown type, sends the guest to the
            // unassigned bucket at the end.
            if(index == null) index = list.size() - 1;

            list.get(index).addItem(guest);
        }

        return list;
    }

}
