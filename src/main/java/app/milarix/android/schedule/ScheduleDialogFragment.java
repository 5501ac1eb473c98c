/*
 * Lets the user change how the schedule is grouped and the ceremony date, then saves both.
 * onCreate loads the user and wedding from Settings. onCreateView builds the mode spinner,
 * preselected from the user's stored mode, and hides the date block for collaborators without
 * settings write access. onActivityCreated attaches a date picker that starts from the wedding
 * date. On save, both objects are written to their databases, and a change of mode or date also
 * stores the old date string and asks the context to shift item dates from the old date; every
 * dismissal then calls refresh on the context.
 */
package app.milarix.android.schedule;

import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.milarix.android.R;
import app.milarix.android.base.BaseClass;
import app.milarix.android.base.dialog.BaseDialogFragment;
import app.milarix.android.collaborators.collaborator.Collaborator;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.Spinner;
import app.milarix.android.helpers.TextInputEditText;
import app.milarix.android.helpers.pickers.DatePicker;
import app.milarix.android.settings.Settings;
import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import java.util.Arrays;
import java.util.Date;

public class ScheduleDialogFragment extends BaseDialogFragment<BaseClass> {

    /**
     * Loaded once in onCreate; the save listener changes and writes back these same instances.
     */
    private User user;
    private Wedding wedding;

    private Spinner modeSpinner;
    private TextInputEditText modeField;
    private TextInputEditText dateField;
    /**
     * A separate view whose click opens the picker, so the date text field itself does not need a
     * click handler.
     */
    private View dateListener;
    /**
     * Kept as a field so onActivityCreated can reuse its date if it runs again on the same
     * instance, and so the save listener can read the picked date.
     */
    private DatePicker datePicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        user = Settings.getUser(context);
        wedding = Settings.getWedding(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_schedule, container, false);

        RelativeLayout layoutDate = view.findViewById(R.id.schedule_date_block);

        modeField = view.findViewById(R.id.schedule_edit_mode);
        modeSpinner = view.findViewById(R.id.schedule_edit_mode_spinner);
        dateField = view.findViewById(R.id.schedule_edit_date);
        dateListener = view.findViewById(R.id.schedule_edit_date_listener);

        // Hide date block without settings write access
        Collaborator collaborator = user.getCollaborator();
        // A null collaborator means the user is not restricted, so only a collaborator lacking
        // settings write access loses the date block.
        if (collaborator != null && !collaborator.hasAccessSettings(Collaborator.ACCESS_WRITE)) {
            layoutDate.setVisibility(View.GONE);
        }

        // Mode spinner
        ArrayAdapter<String> modeAdapter = new ArrayAdapter<>(context, R.layout.spinner_item_dialog, getResources().getStringArray(R.array.settings_mode_schedule_entries));
        modeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_other);

        modeSpinner.setAdapter(modeAdapter);
        modeSpinner.setField(modeField);
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Copies the selected display label into the linked text field; the stored value
                // is looked up separately on save.
                String selectedItem = (String) modeSpinner.getItemAtPosition(position);
                modeField.setText(selectedItem);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // Entries and values are parallel arrays matched by index; if the stored mode is not among
        // the values, indexOf yields -1.
        int modeScheduleIndex = Arrays.asList(getResources().getStringArray(R.array.settings_mode_schedule_values)).indexOf(user.getModeSchedule());
        modeSpinner.setSelection(modeScheduleIndex);

        // Set listeners
        ImageButton saveButton = view.findViewById(R.id.toolbar_save);
        saveButton.setOnClickListener(new SaveButtonListener());

        TextView titleText = view.findViewById(R.id.toolbar_title);
        titleText.setText(R.string.schedule_dialog_title);

        Helper.hideKeyboardWhenLostFocus(context, view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // DatePicker
        datePicker = new DatePicker(context, dateField, (datePicker != null) ? datePicker.getDate() : wedding.getDate(), false);

        dateListener.setOnClickListener(datePicker);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        context.refresh();
    }

    private class SaveButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Mode
            String latestMode = user.getModeSchedule();
            // Turns the spinner position into the stored value by index, so picking entry 1 saves
            // values[1].
            String newMode = getResources().getStringArray(R.array.settings_mode_schedule_values)[modeSpinner.getSelectedItemPosition()];

            // Date
            String newDate = Helper.getStringFromDate(datePicker.getDate(), Helper.FORMAT_DATE_MAIN);
            // Both the old Date and the old string are read before setDate below; the shift and
            // the saved previous date need the values from before the change.
            Date latestDate = wedding.getDate();
            String oldDate = wedding.getDateAsString();

            // Save
            user.setModeSchedule(newMode);
            new UserDatabase(context).update(user);

            // Replaces only the date part and keeps the wedding's existing time string.
            wedding.setDate(newDate, wedding.getTimeAsString());
            new WeddingDatabase(context).update(wedding);

            // True when the mode changed, when the date string differs, or when a date is set
            // where there was none (oldDate null, newDate non-null). Both database writes above
            // happen whether or not this holds.
            if (!newMode.equals(latestMode) || (oldDate != null && !oldDate.equals(newDate)) || (oldDate == null && newDate != null)) {
                // Save latest date before changes
                PreferenceManager.getDefaultSharedPreferences(context)
                        .edit()
                        .putString("ceremony_date_previous", oldDate)
                        .apply();

                // Shift dates in items
                context.shiftDateInItems(latestDate);
            }

            // Dismissing triggers onDismiss, which refreshes the context after the save.
            dismissAllowingStateLoss();
        }
    }
}
