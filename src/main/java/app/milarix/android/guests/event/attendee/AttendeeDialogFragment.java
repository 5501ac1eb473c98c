/*
 * Edits attendees one after another. setItem fills the form for the current attendee and loads
 * that event's tables, menus and lists into fields. The save button writes the form back, stores
 * the attendee and moves to the next one. Spinner positions are turned back into values through
 * the same lists that filled them, so those lists must not change between setItem and save. Each
 * database comes from the host when it implements the matching interface; otherwise a new one is
 * built. Closing the dialog asks the host to refresh.
 */
package app.milarix.android.guests.event.attendee;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import app.milarix.android.R;
import app.milarix.android.base.BaseClass;
import app.milarix.android.base.dialog.BaseDialogFragment;
import app.milarix.android.base.group.BaseGroup;
import app.milarix.android.event.Event;
import app.milarix.android.guests.event.groups.list.ListDatabase;
import app.milarix.android.guests.event.groups.list.ListInterface;
import app.milarix.android.guests.event.groups.menu.Menu;
import app.milarix.android.guests.event.groups.menu.MenuDatabase;
import app.milarix.android.guests.event.groups.menu.MenuInterface;
import app.milarix.android.guests.event.groups.table.Table;
import app.milarix.android.guests.event.groups.table.TableDatabase;
import app.milarix.android.guests.event.groups.table.TableInterface;
import app.milarix.android.helpers.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Walks the given attendees one after another: the answer (accepted, pending, denied), whether the
 * invitation was sent, and the table, menu and list at the attendee's event.
 */
public class AttendeeDialogFragment extends BaseDialogFragment<Attendee> {

    /**
     * Taken from the host in onCreate when it implements AttendeeInterface, so saves go through
     * the host's instance; otherwise the dialog builds its own.
     */
    private AttendeeDatabase db_attendee;
    /**
     * Stored status values, in the same order as the displayed entries: spinner position i shows
     * entry i and saves value i.
     */
    private List<String> statuses;
    /**
     * Reloaded for each attendee in setItem. Position p > 0 of the table spinner stands for
     * tables.get(p - 1); menus and lists work the same way.
     */
    private List<Table> tables = new ArrayList<>();
    private List<Menu> menus = new ArrayList<>();
    private List<app.milarix.android.guests.event.groups.list.List> lists = new ArrayList<>();

    private Spinner statusSpinner, tableSpinner, menuSpinner, listSpinner;
    private CheckBox invitationField;

    public AttendeeDialogFragment() {
        super();
    }

    public AttendeeDialogFragment(List<Attendee> attendees) {
        super(attendees);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db_attendee = (context instanceof AttendeeInterface) ? ((AttendeeInterface) context).getDbAttendee() : new AttendeeDatabase(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_attendee, container, false);

        statusSpinner = view.findViewById(R.id.attendee_edit_status);
        invitationField = view.findViewById(R.id.attendee_edit_invitation);
        tableSpinner = view.findViewById(R.id.attendee_edit_table);
        menuSpinner = view.findViewById(R.id.attendee_edit_menu);
        listSpinner = view.findViewById(R.id.attendee_edit_list);

        // The values and entries arrays must have the same order and length. Otherwise a chosen
        // position would save the wrong status or fall out of range.
        statuses = Arrays.asList(getResources().getStringArray(R.array.attendee_dialog_status_values));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_item_dialog, getResources().getStringArray(R.array.attendee_dialog_status_entries));
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_other);
        statusSpinner.setAdapter(adapter);

        ImageButton saveButton = view.findViewById(R.id.toolbar_save);
        saveButton.setOnClickListener(new SaveButtonListener());

        return view;
    }

    @Override
    protected void setItem(Attendee item) {
        super.setItem(item);

        // The host names the attendee's event (it reads this dialog's item by its tag)
        Event event = (context instanceof TableInterface) ? ((TableInterface) context).getEvent() : null;
        // The host's event is used first, then the attendee's own id_event, then 0. With 0, the
        // queries below return only groups stored with id_event 0.
        int idEvent = event != null ? event.getId() : (item.getIdEvent() != null ? item.getIdEvent() : 0);
        tables = ((context instanceof TableInterface) ? ((TableInterface) context).getDbTable() : new TableDatabase(context)).getAll(idEvent);
        menus = ((context instanceof MenuInterface) ? ((MenuInterface) context).getDbMenu() : new MenuDatabase(context)).getAll(idEvent);
        lists = ((context instanceof ListInterface) ? ((ListInterface) context).getDbList() : new ListDatabase(context)).getAll(idEvent);

        // getView() is non-null only after onCreateView, so setItem must run once the view exists.
        TextView titleText = getView().findViewById(R.id.toolbar_title);
        titleText.setText(item.getGuest() != null ? item.getGuest().getLocaleFullName() : getString(R.string.attendee_dialog_title));
        TextView eventText = getView().findViewById(R.id.attendee_edit_event);
        eventText.setText(event != null ? event.getLocaleName() : null);

        // indexOf gives -1 for a status that is not among the values; Math.max turns that into
        // position 0, the first status.
        statusSpinner.setSelection(Math.max(statuses.indexOf(item.getStatus()), 0));
        invitationField.setChecked(item.getInvitation());
        setGroups(tableSpinner, tables, R.string.invitation_card_table_unassigned, item.getIdTable());
        setGroups(menuSpinner, menus, R.string.invitation_card_menu_unassigned, item.getIdMenu());
        setGroups(listSpinner, lists, R.string.invitation_card_list_unassigned, item.getIdList());
    }

    /**
     * The first entry is "none", then the groups of the event; the attendee's one is selected.
     */
    private void setGroups(Spinner spinner, List<? extends BaseGroup> groups, int noneRes, Integer id) {
        List<String> names = new ArrayList<>();
        names.add(getString(noneRes));
        for (BaseGroup group : groups) names.add(group.getLocaleName());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_item_dialog, names);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_other);
        spinner.setAdapter(adapter);
        // Example: groups [A id 4, B id 7] with id 7 give names [none, A, B] and index 1, so
        // position 2 is selected. An id that is not found, or null, gives null and selects "none".
        Integer index = BaseClass.findIndexInListById(groups, id);
        spinner.setSelection(index != null ? index + 1 : 0);
    }

    /**
     * Reverses setGroups. Position 0 means "none" and gives null, and position p gives the id of
     * groups.get(p - 1), so position 2 with [A id 4, B id 7] gives 7. With nothing selected the
     * position is -1, which also gives null.
     */
    private static Integer getSelectedId(Spinner spinner, List<? extends BaseGroup> groups) {
        int position = spinner.getSelectedItemPosition();
        return position > 0 ? groups.get(position - 1).getId() : null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Refreshes the host so its screens show the stored changes; this also runs when the
        // dialog closes without saving.
        context.refresh();
    }

    private class SaveButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // No attendee is being shown, so there is nothing to store and the dialog just closes.
            if (item == null) {
                dismissAllowingStateLoss();
                return;
            }
            // Math.max turns -1 (no selection) into 0, storing the first status.
            item.setStatus(statuses.get(Math.max(statusSpinner.getSelectedItemPosition(), 0)));
            item.setInvitation(invitationField.isChecked());
            item.setIdTable(getSelectedId(tableSpinner, tables));
            item.setIdMenu(getSelectedId(menuSpinner, menus));
            item.setIdList(getSelectedId(listSpinner, lists));

            // isSaved decides between updating the existing row and inserting a new one.
            if (item.isSaved()) {
                db_attendee.update(item);
            } else {
                db_attendee.add(item);
            }
            // Moves on to the next attendee of the walk.
            setNextItem();
        }
    }
}
