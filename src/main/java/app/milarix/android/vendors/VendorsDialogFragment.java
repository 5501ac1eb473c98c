/*
 * Lets the user pick the vendors mode from a spinner and saves it on the current user. The spinner
 * shows the entries array, but the values array holds what is stored; the two are matched by
 * index, so they must keep the same order and length. Saving goes through UserDatabase.update and
 * closes the dialog. onDismiss then refreshes the host, which rebuilds the vendors page in the new
 * mode.
 */
package app.milarix.android.vendors;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import app.milarix.android.R;
import app.milarix.android.base.BaseClass;
import app.milarix.android.base.dialog.BaseDialogFragment;
import app.milarix.android.helpers.Spinner;
import app.milarix.android.helpers.TextInputEditText;
import app.milarix.android.settings.Settings;
import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;

import java.util.Arrays;

/**
 * The vendors settings: the user's vendors mode (by category or A–Z). The host refreshes when the
 * dialog closes.
 */
public class VendorsDialogFragment extends BaseDialogFragment<BaseClass> {

    private User user;
    private Spinner modeSpinner;
    private TextInputEditText modeField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user is loaded once when the fragment is created, and the save button edits and
        // stores this same object.
        user = Settings.getUser(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_vendors, container, false);

        modeField = view.findViewById(R.id.vendors_edit_mode);
        modeSpinner = view.findViewById(R.id.vendors_edit_mode_spinner);

        ArrayAdapter<String> modeAdapter = new ArrayAdapter<>(context, R.layout.spinner_item_dialog, getResources().getStringArray(R.array.settings_mode_vendors_entries));
        modeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_other);
        modeSpinner.setAdapter(modeAdapter);
        modeSpinner.setField(modeField);
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The text field mirrors the visible entry of the spinner, not the value that will
                // be stored.
                modeField.setText((String) modeSpinner.getItemAtPosition(position));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // No mode saved yet is the first one, by category
        int index = Arrays.asList(getResources().getStringArray(R.array.settings_mode_vendors_values)).indexOf(user.getModeVendors());
        // indexOf gives -1 for an unknown stored mode as well as for null, and Math.max(-1, 0)
        // selects position 0.
        modeSpinner.setSelection(Math.max(index, 0));

        ImageButton saveButton = view.findViewById(R.id.toolbar_save);
        saveButton.setOnClickListener(v -> {
            user.setModeVendors(getResources().getStringArray(R.array.settings_mode_vendors_values)[modeSpinner.getSelectedItemPosition()]);
            // An existing user takes the plain update branch. A user not saved yet would instead
            // be inserted and made the current user.
            new UserDatabase(context).update(user);
            // The dismissal goes ahead even after the state is saved. onDismiss then refreshes the
            // host.
            dismissAllowingStateLoss();
        });

        TextView titleText = view.findViewById(R.id.toolbar_title);
        titleText.setText(R.string.vendors_dialog_title);

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, cancelling included, so the host also refreshes when nothing
        // was saved.
        context.refresh();
    }
}
