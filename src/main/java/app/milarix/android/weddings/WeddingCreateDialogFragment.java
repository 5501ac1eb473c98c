/*
 * Runs a dialog that creates a new wedding from the user's name, the partner's name, a wedding
 * name, an optional date and time, and a budget. The name fields are prefilled in onResume from
 * the stored user, and typing in either name field regenerates the suggested wedding name through
 * setWeddingName. The date and time pickers are wired in onActivityCreated, after the views exist.
 * SaveButtonListener checks the date and time, updates the stored user, adds the wedding with its
 * default data, and asks the host WeddingsActivity to refresh before the dialog closes.
 */
package app.milarix.android.weddings;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import app.milarix.android.R;
import app.milarix.android.base.BaseClass;
import app.milarix.android.base.dialog.BaseDialogFragment;
import app.milarix.android.helpers.DecimalDigitsInputFilter;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.TextInputEditText;
import app.milarix.android.helpers.pickers.DatePicker;
import app.milarix.android.helpers.pickers.TimePicker;
import app.milarix.android.settings.Settings;
import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import java.util.ArrayList;
import java.util.Arrays;

public class WeddingCreateDialogFragment extends BaseDialogFragment<BaseClass> {

    /**
     * Current user from Settings; on save it gets the entered names and is written back through
     * db_user.
     */
    private User user;
    private UserDatabase db_user;
    private WeddingDatabase db_wedding;
    private WeddingsActivity activity;
    private TextInputEditText nameUserField, namePartnerField, nameWeddingField, dateWeddingField, timeWeddingField, budgetWeddingField;
    private View dateWeddingListener, timeWeddingListener;
    private DatePicker datePicker;
    private TimePicker timePicker;
    /**
     * The wedding name most recently generated by setWeddingName. A field value equal to this is
     * treated as untouched and may be regenerated; any other non-empty value counts as the user's
     * own name and is kept.
     */
    private String lastWeddingName = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the dialog is only shown from WeddingsActivity, which
        // SaveButtonListener relies on to refresh the list.
        activity = ((WeddingsActivity) context);
        user = Settings.getUser(context);
        db_user = new UserDatabase(context);
        db_wedding = new WeddingDatabase(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_wedding_create, container, false);
        nameUserField = view.findViewById(R.id.wedding_edit_user_name);
        namePartnerField = view.findViewById(R.id.wedding_edit_partner_name);
        nameWeddingField = view.findViewById(R.id.wedding_edit_wedding_name);
        dateWeddingField = view.findViewById(R.id.wedding_edit_wedding_date);
        dateWeddingListener = view.findViewById(R.id.wedding_edit_wedding_date_listener);
        timeWeddingField = view.findViewById(R.id.wedding_edit_wedding_time);
        timeWeddingListener = view.findViewById(R.id.wedding_edit_wedding_time_listener);
        budgetWeddingField = view.findViewById(R.id.wedding_edit_wedding_budget);

        // Each change to either name field reruns setWeddingName, so a default wedding name such
        // as one built from "Ann" and "Bob" follows the names as they are typed.
        nameUserField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                setWeddingName();
            }
        });
        namePartnerField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                setWeddingName();
            }
        });
        timeWeddingField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable)) {
                    dateWeddingField.setError();
                }
            }
        });
        // Restricts the budget field to decimal input, so Helper.parseDouble on save normally gets
        // a number or an empty string (which gives null).
        budgetWeddingField.setFilters(new InputFilter[] { new DecimalDigitsInputFilter() });

        ImageButton toolbarSave = view.findViewById(R.id.toolbar_save);
        toolbarSave.setOnClickListener(new SaveButtonListener());

        TextView header = view.findViewById(R.id.toolbar_title);
        header.setText(R.string.wedding_create_title);

        Helper.hideKeyboardWhenLostFocus(context, view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = ((WeddingsActivity) context);
        db_user = new UserDatabase(context);
        db_wedding = new WeddingDatabase(context);

        // On the first call datePicker is still null, so the picker starts with no date; if this
        // runs again on the same instance, the date already picked carries over into the new
        // picker. The time picker below works the same way.
        datePicker = new DatePicker(context, dateWeddingField, datePicker == null ? null : datePicker.getDate(), true);
        dateWeddingListener.setOnClickListener(datePicker);
        timePicker = new TimePicker(context, timeWeddingField, timePicker == null ? null : timePicker.getTime(), true);
        timeWeddingListener.setOnClickListener(timePicker);
    }

    @Override
    public void onResume() {
        // Fills only empty fields, so text the user has already typed survives a pause and resume;
        // setWeddingName then brings the suggested wedding name in line with the names.
        if (user.isSaved()) {
            if (TextUtils.isEmpty(nameUserField.getText()) && !TextUtils.isEmpty(user.getLocaleName())) {
                nameUserField.setText(user.getLocaleName());
            }
            if (TextUtils.isEmpty(namePartnerField.getText()) && !TextUtils.isEmpty(user.getLocalePartnerName())) {
                namePartnerField.setText(user.getLocalePartnerName());
            }
        }
        setWeddingName();
        super.onResume();
    }

    private void setWeddingName() {
        // Works on a fresh User rather than the user field, so building the suggestion never
        // changes the user that is saved.
        User user = new User(context);
        String name = nameUserField.getTextAsString();
        // If the field still shows the user's locale name unchanged, the stored name is kept
        // instead of the displayed text; any edit, or an empty locale name, stores the field text.
        // The partner name below follows the same rule.
        if (TextUtils.isEmpty(user.getLocaleName()) || !user.getLocaleName().equals(name)) {
            user.setName(name);
        } else {
            user.setName(user.getName());
        }
        String partnerName = namePartnerField.getTextAsString();
        if (TextUtils.isEmpty(user.getLocalePartnerName()) || !user.getLocalePartnerName().equals(partnerName)) {
            user.setPartnerName(partnerName);
        } else {
            user.setPartnerName(user.getPartnerName());
        }
        // Only overwrite the wedding name if it is empty or still the last generated default
        name = nameWeddingField.getTextAsString();
        if (TextUtils.isEmpty(name) || name.equals(lastWeddingName)) {
            lastWeddingName = Settings.getWedding(context).getDefaultName(user);
            nameWeddingField.setText(lastWeddingName);
        }
    }

    /**
     * Reads all fields, rejects a time given without a date, then writes the user, creates the
     * wedding and refreshes the activity. The order matters: the user is updated before the
     * wedding's default name is computed from it.
     */
    private class SaveButtonListener implements View.OnClickListener {
        public void onClick(View view) {
            String name = nameUserField.getTextAsString();
            String partnerName = namePartnerField.getTextAsString();
            String weddingName = nameWeddingField.getTextAsString();
            String date = Helper.getStringFromDate(datePicker.getDate(), Helper.FORMAT_DATE_MAIN);
            String time = Helper.getStringFromDate(timePicker.getTime(), Helper.FORMAT_TIME_MAIN);
            Double budget = Helper.parseDouble(budgetWeddingField.getTextAsString(), null);

            // A date without a time is allowed, but a time on its own is not, because the time is
            // only stored together with a date through setDate.
            if (TextUtils.isEmpty(date) && !TextUtils.isEmpty(time)) {
                dateWeddingField.setError(R.string.authorization_dialog_error_date, false);
                return;
            }

            // Same locale-name rule as setWeddingName: an unchanged displayed locale name keeps
            // the stored name.
            if (TextUtils.isEmpty(user.getLocaleName()) || !user.getLocaleName().equals(name)) {
                user.setName(name);
            } else {
                user.setName(user.getName());
            }
            if (TextUtils.isEmpty(user.getLocalePartnerName()) || !user.getLocalePartnerName().equals(partnerName)) {
                user.setPartnerName(partnerName);
            } else {
                user.setPartnerName(user.getPartnerName());
            }
            db_user.update(user);

            Wedding wedding = new Wedding(context);
            // Only a custom name is stored. A name equal to getDefaultName for this user, or an
            // empty name, leaves the wedding's name unset.
            if (!TextUtils.isEmpty(weddingName) && !wedding.getDefaultName(user).equals(weddingName)) {
                wedding.setName(weddingName);
            }
            if (!TextUtils.isEmpty(date)) {
                wedding.setDate(date, time);
            }
            wedding.setBudget(budget);

            db_wedding.add(wedding);
            // Called right after add, so the new wedding gets its default data as soon as it
            // exists.
            db_wedding.fillDefaultData();

            // Sets the same "refresh" key that WeddingsActivity.forward checks, so pressing back
            // afterwards leaves the weddings screen.
            activity.getPreferences().edit().putBoolean("refresh", true).apply();
            activity.refresh();

            // Hides the keyboard for each text field before dismissing. Date and time are left out
            // because they are filled by pickers.
            ArrayList<TextInputEditText> fields = new ArrayList<>(Arrays.asList(nameUserField, namePartnerField, nameWeddingField, budgetWeddingField));
            for (View field: fields) {
                Helper.hideKeyboard(activity, field);
            }
            dismissAllowingStateLoss();
        }
    }
}
