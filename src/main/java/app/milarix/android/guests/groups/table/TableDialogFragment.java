/*
 * Dialog that adds one new table, or edits several tables one after another. getTable walks the
 * list given to newInstance and claims the first table whose process flag is unset. It fills the
 * form from that table and shows its place in the list when there are several. An empty list puts
 * the dialog in add mode. The yes button validates the form, saves through the host's
 * TableDatabase, refreshes the host and loads the next table. When no table is left, it reports
 * the new id to the target fragment and closes. Dismissing clears the process flags of every table
 * passed in.
 */
package app.milarix.android.guests.groups.table;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.milarix.android.R;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.base.BaseClass;
import app.milarix.android.base.BaseDialogFragment;
import app.milarix.android.guests.groups.GroupInterface;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.Validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TableDialogFragment extends BaseDialogFragment {

    /**
     * The host, taken from the base class context in onCreate; it must implement GroupInterface,
     * and the casts below also require it to be a BaseActivity.
     */
    private GroupInterface context;
    private List<Table> tables = new ArrayList<>();
    private Spinner typeField;
    private EditText nameField;
    private EditText noteField;
    private EditText seatsField;
    private TextView titleCount;
    /**
     * The table being edited now; null means add mode.
     */
    private Table table;

    public TableDialogFragment() {
        // Required empty public constructor.
    }

    public static TableDialogFragment newInstance(List<Table> tables) {
        TableDialogFragment dialogFragment = new TableDialogFragment();
        dialogFragment.setTables(tables);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (GroupInterface) super.context;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View titleView = inflater.inflate(R.layout.dialog_title, Helper.nullGroup);
        View dialogView = inflater.inflate(R.layout.table_dialog, Helper.nullGroup);

        TextView title = titleView.findViewById(R.id.dialog_title);
        titleCount = titleView.findViewById(R.id.dialog_count);

        typeField = dialogView.findViewById(R.id.table_edit_type);
        nameField = dialogView.findViewById(R.id.table_edit_name);
        noteField = dialogView.findViewById(R.id.table_edit_note);
        seatsField = dialogView.findViewById(R.id.table_edit_seats);
        // When focus leaves the seats field in edit mode, Validator checks the value against the
        // table's current guest count.
        seatsField.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus && table != null) {
                Validator.isValidSeats(seatsField, table.getCount());
            }
        });
        Button buttonCancel = dialogView.findViewById(R.id.dialog_button_cancel);
        Button buttonYes = dialogView.findViewById(R.id.dialog_button_yes);

        // The spinner shows table_type_entries, while loading and saving use table_type_values at
        // the same index, so the two arrays must keep the same order.
        ArrayAdapter<String> adapter = new ArrayAdapter<>((BaseActivity) context, R.layout.spinner_item, getResources().getStringArray(R.array.table_type_entries));
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_other);
        typeField.setAdapter(adapter);

        // getTable must run before the title and button text are chosen, because it sets table.
        getTable();
        if (table != null) {
            title.setText(R.string.table_dialog_title_edit);
            buttonYes.setText(R.string.dialog_button_edit);
        } else {
            title.setText(R.string.table_dialog_title_add);
            buttonYes.setText(R.string.dialog_button_add);
        }
        dialog = new AlertDialog.Builder((BaseActivity) context, R.style.DialogFullScreen)
                .setCustomTitle(titleView)
                .setView(dialogView)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        Helper.hideKeyboardWhenLostFocus((BaseActivity) context, dialogView);
        Helper.hideKeyboardWhenLostFocus((BaseActivity) context, titleView);

        buttonYes.setOnClickListener(new PositiveButtonListener());
        buttonCancel.setOnClickListener(new NegativeButtonListener());

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clears the process flags so that a later dialog can claim the same tables again.
        BaseClass.resetProcess(tables);
    }

    @Override
    public void resetForm() {
        nameField.getText().clear();
        noteField.getText().clear();
        typeField.setSelection(0);
        seatsField.getText().clear();
    }

    /**
     * Returns false in add mode with an empty list, or after dismissing when every table is
     * already in process. Position counts from 1: with three tables where the first is already in
     * process, the second is claimed and the title gets 2 and 3.
     */
    private boolean getTable() {
        int count = tables.size();
        if (count == 0) {
            return false;
        }
        // Cleared first so that, once the last table is saved, a finished table is not kept as the
        // current one.
        table = null;
        int position = 1;
        for (Table table : tables) {
            if (!table.getProcess()) {
                table.setProcess(true);
                this.table = table;
                break;
            }
            position ++;
        }
        if (table == null) {
            dismiss();
            return false;
        }
        titleCount.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        if (count > 1) {
            titleCount.setText(getString(R.string.format_parts, String.valueOf(position), String.valueOf(count)));
        }
        List<String> values = Arrays.asList(getResources().getStringArray(R.array.table_type_values));
        // The stored type's index in the values array selects the matching spinner entry.
        int index = values.indexOf(table.getType());
        typeField.setSelection(index);
        nameField.setText(table.getLocaleName());
        noteField.setText(table.getLocaleNote());
        seatsField.setText(table.getSeatsAsString());
        nameField.requestFocus();
        return true;
    }

    @Override
    protected BaseClass getItem() {
        return table;
    }

    private class PositiveButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            String type = getResources().getStringArray(R.array.table_type_values)[typeField.getSelectedItemPosition()];
            String name = nameField.getText().toString().trim();
            String note = noteField.getText().toString().trim();

            if (TextUtils.isEmpty(name)) {
                Toast.makeText((BaseActivity) context, R.string.dialog_error, Toast.LENGTH_LONG).show();
            } else {
                // Seats are checked against the guest count only when editing; a new table skips
                // this check.
                if (table != null && !Validator.isValidSeats(seatsField, table.getCount())) {
                    Toast.makeText((BaseActivity) context, R.string.validator_error, Toast.LENGTH_LONG).show();
                } else {

                    String seats = seatsField.getText().toString();
                    int seatsValue = Helper.parseInteger(seats, 0);
                    // A fresh Table is always built, so only the fields set below reach the
                    // database.
                    Table item = new Table((BaseActivity) context);

                    // If the typed name equals the localized form of the stored name, the stored
                    // name is kept rather than the displayed text; a changed name, or an empty
                    // original, takes the typed text.
                    if (table == null || TextUtils.isEmpty(table.getLocaleName()) || !table.getLocaleName().equals(name)) {
                        item.setName(name);
                    } else {
                        item.setName(table.getName());
                    }

                    // The note follows the same rule, but an empty note field leaves the new
                    // item's note unset.
                    if (!TextUtils.isEmpty(note)) {
                        if (table == null || TextUtils.isEmpty(table.getLocaleNote()) || !table.getLocaleNote().equals(note)) {
                            item.setNote(note);
                        } else {
                            item.setNote(table.getNote());
                        }
                    }
                    item.setType(type);
                    item.setSeats(seatsValue);

                    int groupId = 0;
                    TableDatabase database = context.getDbTable();
                    // An edit reuses the old id and position. An add keeps the id returned by the
                    // database in groupId, which stays 0 for edits and for a null result.
                    if (table != null) {
                        item.setId(table.getId());
                        item.setPosition(table.getPosition());
                        database.update(item);
                    } else {
                        Integer result = database.add(item);
                        if (result != null) {
                            groupId = result;
                        }
                    }

                    context.refresh();
                    resetForm();

                    // getTable claims the next table of a multi-edit; only when none remains is
                    // the result sent and the dialog closed, so add mode always closes after one
                    // save.
                    if (!getTable() && dialog != null) {

                        if (getTargetFragment() != null && getActivity() != null) {
                            Intent intent = getActivity().getIntent();
                            // The target fragment gets the activity's intent carrying the new
                            // group id under Helper.EXTRA_GROUP.
                            intent.putExtra(Helper.EXTRA_GROUP, groupId);
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                        }
                        dialog.dismiss();
                    }
                }
            }
        }
    }

    private void setTables(List<Table> tables) {
        this.tables = tables;
    }
}
