/*
 * Lets the user pick how the guests page shows its guests. A spinner of display entries starts at
 * the user's stored value and copies each choice into a text field. Saving writes the value at the
 * same position into the user object loaded in onCreate and updates the database. Closing the
 * dialog by any path asks the host to refresh, so onCreate must have run before onCreateView reads
 * the user.
 */
package app.milarix.android.guests;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.milarix.android.R;
import app.milarix.android.base.BaseClass;
import app.milarix.android.base.dialog.BaseDialogFragment;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.Spinner;
import app.milarix.android.helpers.TextInputEditText;
import app.milarix.android.settings.Settings;
import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;

import java.util.Arrays;

/**
 * Dialog for the user's guests mode (the view of the guest lists). Saving writes the mode; the host
 * screen is refreshed when the dialog closes.
 */
public class GuestsDialogFragment extends BaseDialogFragment<BaseClass> {

    /**
     * Loaded once in onCreate; the save button changes this same object in memory before writing
     * it, so an unsaved dialog leaves the stored user as it was.
     */
    private User user;

    private Spinner modeSpinner;
    private TextInputEditText modeField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = Settings.getUser(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_guests, container, false);

        modeField = view.findViewById(R.id.guests_edit_mode);
        modeSpinner = view.findViewById(R.id.guests_edit_mode_spinner);

        // Mode spinner; entries and values are parallel
        ArrayAdapter<String> modeAdapter = new ArrayAdapter<>(context, R.layout.spinner_item_dialog, getResources().getStringArray(R.array.settings_mode_guests_entries));
        modeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_other);
        modeSpinner.setAdapter(modeAdapter);
        modeSpinner.setField(modeField);
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the text field in step with the spinner on every selection, including the
                // initial setSelection below.
                modeField.setText((String) modeSpinner.getItemAtPosition(position));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
        // indexOf gives -1 when the stored mode is null or not among the values, for example after
        // a value was removed.
        int index = Arrays.asList(getResources().getStringArray(R.array.settings_mode_guests_values)).indexOf(user.getModeGuests());
        // A missing mode (-1) falls back to position 0, the first entry, instead of an invalid
        // selection.
        modeSpinner.setSelection(Math.max(index, 0));

        view.findViewById(R.id.toolbar_save).setOnClickListener(v -> {
            // The selected position indexes the values array, so entry n on screen is saved as
            // value n.
            user.setModeGuests(getResources().getStringArray(R.array.settings_mode_guests_values)[modeSpinner.getSelectedItemPosition()]);
            new UserDatabase(context).update(user);
            // Dismissing runs onDismiss below, which refreshes the host with the new mode.
            dismissAllowingStateLoss();
        });

        TextView titleText = view.findViewById(R.id.toolbar_title);
        titleText.setText(R.string.guests_dialog_title);

        Helper.hideKeyboardWhenLostFocus(context, view);

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after a cancel as well as after a save, so the host redraws even when nothing
        // changed.
        context.refresh();
    }
}
