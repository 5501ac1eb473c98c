/*
 * Edits or creates four kinds of group, chosen by the type string: guest groups, tables, menus and
 * lists. Given groups are walked through setItem, and each one fills the form through setForm.
 * With none given, onStart shows an empty form once, and save builds a new object with newGroup.
 * save checks the input, writes it into the object, stores it through the database for the type,
 * and then moves to the next group or closes. The host is refreshed when the dialog is dismissed.
 */
package app.milarix.android.guests.group;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.milarix.android.R;
import app.milarix.android.base.BaseActionMode;
import app.milarix.android.base.BaseActivity;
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
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.Spinner;
import app.milarix.android.helpers.TextInputEditText;
import app.milarix.android.helpers.Validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adds a group, table, menu or list (empty list) or edits the given ones one after another: name
 * and note, and for a table its type and seats. A new table, menu or list belongs to the host's
 * event.
 */
public class GroupDialogFragment extends BaseDialogFragment<BaseGroup> {

    /**
     * Type keys passed in by the dialog listeners; they pick the title, the new object and the
     * database.
     */
    public static final String TYPE_GROUP = "group";
    public static final String TYPE_TABLE = "table";
    public static final String TYPE_MENU = "menu";
    public static final String TYPE_LIST = "list";

    /**
     * Stays TYPE_GROUP when the dialog is created through the no-argument constructor.
     */
    private String type = TYPE_GROUP;
    /**
     * Set once the empty add form has been shown, so later onStart calls keep what the user typed.
     */
    private boolean added;
    /**
     * Displayed table types. Each has the same position as its stored value in table_type_values.
     */
    private String[] tableTypes;

    private TextInputEditText nameField, noteField, tableTypeField, seatsField;
    private Spinner tableTypeSpinner;

    public GroupDialogFragment() {
        super();
    }

    public GroupDialogFragment(String type, List<? extends BaseGroup> groups) {
        // The groups are copied into a new list, so later changes to the caller's list do not
        // alter the walk.
        super(new ArrayList<>(groups));
        this.type = type;
    }

    /**
     * Finishes the action mode and shows the dialog, once per tag.
     */
    public static void show(BaseActivity activity, String type, List<? extends BaseGroup> groups) {
        if (BaseActionMode.itemMode != null) {
            BaseActionMode.itemMode.finish();
        }
        String tag = GroupDialogFragment.class.getSimpleName();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // A dialog already showing under this tag blocks a second one, for example from a quick
        // double tap.
        if (fragmentManager.findFragmentByTag(tag) == null) {
            new GroupDialogFragment(type, groups).show(fragmentManager, tag);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_group, container, false);

        nameField = view.findViewById(R.id.group_edit_name);
        noteField = view.findViewById(R.id.group_edit_note);
        tableTypeField = view.findViewById(R.id.group_edit_type);
        tableTypeSpinner = view.findViewById(R.id.group_edit_type_spinner);
        seatsField = view.findViewById(R.id.group_edit_seats);
        // The type and seats section is shown only for tables; for other types it is removed from
        // the layout.
        view.findViewById(R.id.group_edit_table).setVisibility(TYPE_TABLE.equals(type) ? View.VISIBLE : View.GONE);

        // table types, parallel to table_type_values
        tableTypes = getResources().getStringArray(R.array.table_type_entries);
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(context, R.layout.spinner_item_dialog, tableTypes);
        typeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_other);
        tableTypeSpinner.setAdapter(typeAdapter);
        tableTypeSpinner.setField(tableTypeField);
        tableTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Copies the picked entry's label into the text field.
                tableTypeField.setText(tableTypes[position]);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        view.findViewById(R.id.toolbar_save).setOnClickListener(v -> save());

        Helper.hideKeyboardWhenLostFocus(context, view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // add mode: nothing was walked, so the form shows a new one once
        if (item == null && !added) {
            added = true;
            setForm(null);
        }
    }

    @Override
    protected void setItem(BaseGroup item) {
        super.setItem(item);
        setForm(item);
    }

    private void setForm(BaseGroup group) {
        // Uses getView(), so it must run after onCreateView.
        TextView titleText = getView().findViewById(R.id.toolbar_title);
        int title;
        switch (type) {
            case TYPE_TABLE:
                title = group != null ? R.string.table_dialog_title_edit : R.string.table_dialog_title_add;
                break;
            case TYPE_MENU:
                title = group != null ? R.string.menu_dialog_title_edit : R.string.menu_dialog_title_add;
                break;
            case TYPE_LIST:
                title = group != null ? R.string.list_dialog_title_edit : R.string.list_dialog_title_add;
                break;
            default:
                title = group != null ? R.string.group_dialog_title_edit : R.string.group_dialog_title_add;
        }
        titleText.setText(title);

        nameField.setText(group != null ? group.getLocaleName() : null);
        noteField.setText(group != null ? group.getLocaleNote() : null);
        Table table = group instanceof Table ? (Table) group : null;
        // Finds the stored type's position in table_type_values. An unknown type gives -1 and
        // non-tables use 0; either way the first entry is shown.
        int index = table != null ? Arrays.asList(getResources().getStringArray(R.array.table_type_values)).indexOf(table.getType()) : 0;
        tableTypeSpinner.setSelection(Math.max(index, 0));
        tableTypeField.setText(tableTypes[Math.max(index, 0)]);
        // Zero seats leaves the field empty rather than showing "0".
        seatsField.setText(table != null && table.getSeats() > 0 ? String.valueOf(table.getSeats()) : null);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Refreshes the host so its screens show stored changes, even after a close without
        // saving.
        context.refresh();
    }

    private void save() {
        String name = nameField.getTextAsString();
        String note = noteField.getTextAsString();
        // An empty name marks the field with an error and keeps the dialog open; nothing is
        // stored.
        if (TextUtils.isEmpty(name)) {
            nameField.setError(R.string.dialog_error, false);
            return;
        }

        // With no current item the dialog is adding, so a new object of the dialog's type is
        // built.
        BaseGroup group = item != null ? item : newGroup();
        // Built-in texts that were not edited keep their #KEY# form
        if (!name.equals(group.getLocaleName())) group.setName(name);
        // TextUtils.equals treats two nulls as equal, so an absent note is left untouched.
        if (!TextUtils.equals(note, group.getLocaleNote())) group.setNote(note);

        // For tables, a failed Validator.isValidSeats check against the seated count stops the
        // save before anything changes. The type is taken from table_type_values at the spinner
        // position, where Math.max turns -1 into 0. The seats text is parsed with 0 as the default
        // and then clamped to 0..999 by setSeats.
        if (group instanceof Table) {
            // a table keeps at least as many seats as attendees seated at it
            if (!Validator.isValidSeats(seatsField, group.getItemCount())) return;
            ((Table) group).setType(getResources().getStringArray(R.array.table_type_values)[Math.max(tableTypeSpinner.getSelectedItemPosition(), 0)]);
            ((Table) group).setSeats(Helper.parseInteger(seatsField.getTextAsString(), 0));
        }

        // isSaved chooses between update and insert; getDatabase builds a fresh database object
        // for each call.
        if (group.isSaved()) {
            getDatabase().update(group);
        } else {
            getDatabase().add(group);
        }

        Helper.hideKeyboard(context, nameField);
        // When editing, the dialog moves to the next given group; when adding, it stores one
        // object and closes.
        if (item != null) {
            setNextItem();
        } else {
            dismissAllowingStateLoss();
        }
    }

    /**
     * A new one of the dialog's type; tables, menus and lists get the host's event.
     */
    private BaseGroup newGroup() {
        // The host must implement the matching interface for tables, menus and lists, or the cast
        // throws ClassCastException. A host without an event leaves id_event null.
        switch (type) {
            case TYPE_TABLE:
                Table table = new Table(context);
                table.setIdEvent(getIdEvent(((TableInterface) context).getEvent()));
                return table;
            case TYPE_MENU:
                Menu menu = new Menu(context);
                menu.setIdEvent(getIdEvent(((MenuInterface) context).getEvent()));
                return menu;
            case TYPE_LIST:
                app.milarix.android.guests.event.groups.list.List list = new app.milarix.android.guests.event.groups.list.List(context);
                list.setIdEvent(getIdEvent(((ListInterface) context).getEvent()));
                return list;
            default:
                return new Group(context);
        }
    }

    private static Integer getIdEvent(Event event) {
        return event != null ? event.getId() : null;
    }

    private app.milarix.android.base.database.BaseDatabase getDatabase() {
        // Picks the storage by type; any type not listed falls back to the groups table.
        switch (type) {
            case TYPE_TABLE:
                return new TableDatabase(context);
            case TYPE_MENU:
                return new MenuDatabase(context);
            case TYPE_LIST:
                return new ListDatabase(context);
            default:
                return new GroupDatabase(context);
        }
    }
}
