/*
 * Shows a guest form and saves it, either once in add mode or once for each guest handed in. The
 * base dialog moves from guest to guest through setItem and setNextItem. onCreate takes the
 * database and group list from the hosting screen when it offers them, and onCreateView fills the
 * spinners from resource arrays and the groups. The save button writes the form back into the
 * current guest, and dismissal always refreshes the hosting activity.
 */
package app.milarix.android.guests.guest;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import app.milarix.android.R;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.base.dialog.BaseDialogFragment;
import app.milarix.android.guests.GuestsActivity;
import app.milarix.android.guests.group.Group;
import app.milarix.android.guests.group.GroupDatabase;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.Spinner;
import app.milarix.android.helpers.TextInputEditText;
import app.milarix.android.helpers.Validator;
import app.milarix.android.settings.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adds a guest (empty list) or walks the given guests one after another: edits the saved ones and
 * adds the unsaved ones (contacts, a new companion). A free wedding adds no guest past 20.
 */
public class GuestDialogFragment extends BaseDialogFragment<Guest> {

    private GuestDatabase db_guest;
    private List<Group> groups = new ArrayList<>();
    /**
     * Stored values that match the spinners' entries position for position; the form maps between
     * the two by index.
     */
    private List<String> ages, genders;

    private TextInputEditText nameField, surnameField, phoneField, emailField, addressField, noteField;
    private Spinner ageSpinner, genderSpinner, groupSpinner;
    /**
     * Set by setForm, so onStart fills the empty add form only on the first start and a later
     * start keeps what was typed.
     */
    private boolean formSet = false;

    public GuestDialogFragment() {
        super();
    }

    public GuestDialogFragment(List<Guest> guests) {
        super(guests);
    }

    /**
     * A free wedding holds at most Helper.FREE_LIMITS_GUESTS guests, companions not counted.
     */
    static boolean isLimitReached(BaseActivity context) {
        if (Settings.getWedding(context).isPremium()) return false;
        // Only main guests are counted: companions are filtered out first.
        List<Guest> guests = GuestsActivity.getGuestsWithoutCompanions(new GuestDatabase(context).getAll());
        // Reaching the limit exactly already counts. With a limit of 20, the check is false while
        // 19 guests exist and true from 20 on.
        return guests.size() >= Helper.FREE_LIMITS_GUESTS;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sharing the screen's group list keeps the spinner order equal to the list used when
        // saving. Other hosts get a fresh database and a fresh group load.
        if (context instanceof GuestInterface) {
            db_guest = ((GuestInterface) context).getDbGuest();
            groups = ((GuestInterface) context).getGroups();
        } else {
            db_guest = new GuestDatabase(context);
            groups = new GroupDatabase(context).getAll();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_guest, container, false);

        nameField = view.findViewById(R.id.guest_edit_name);
        surnameField = view.findViewById(R.id.guest_edit_surname);
        ageSpinner = view.findViewById(R.id.guest_edit_age);
        genderSpinner = view.findViewById(R.id.guest_edit_gender);
        groupSpinner = view.findViewById(R.id.guest_edit_group);
        phoneField = view.findViewById(R.id.guest_edit_phone);
        emailField = view.findViewById(R.id.guest_edit_email);
        addressField = view.findViewById(R.id.guest_edit_address);
        noteField = view.findViewById(R.id.guest_edit_note);

        ages = Arrays.asList(getResources().getStringArray(R.array.guest_dialog_age_values));
        genders = Arrays.asList(getResources().getStringArray(R.array.guest_dialog_gender_values));
        setAdapter(ageSpinner, getResources().getStringArray(R.array.guest_dialog_age_entries));
        setAdapter(genderSpinner, getResources().getStringArray(R.array.guest_dialog_gender_entries));
        // the first entry is "no group"
        List<String> names = new ArrayList<>();
        names.add(getString(R.string.invitation_card_group_unassigned));
        for (Group group : groups) names.add(group.getLocaleName());
        setAdapter(groupSpinner, names.toArray(new String[0]));

        ImageButton saveButton = view.findViewById(R.id.toolbar_save);
        saveButton.setOnClickListener(new SaveButtonListener());

        Helper.hideKeyboardWhenLostFocus(context, view);

        return view;
    }

    private void setAdapter(Spinner spinner, String[] entries) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_item_dialog, entries);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_other);
        spinner.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // add mode: nothing was walked, so the form shows a new guest once
        if (item == null && !formSet) setForm(null);
    }

    @Override
    protected void setItem(Guest item) {
        super.setItem(item);
        // The form is refilled each time the base dialog moves to a guest.
        setForm(item);
    }

    private void setForm(Guest guest) {
        formSet = true;
        // getView must already exist, so setForm can only run after onCreateView.
        TextView titleText = getView().findViewById(R.id.toolbar_title);
        // Saved guests get the edit title. Null and unsaved ones, such as a new companion, get the
        // add title.
        titleText.setText(guest != null && guest.isSaved() ? R.string.guest_dialog_title_edit : R.string.guest_dialog_title_add);

        nameField.setText(guest != null ? guest.getName() : null);
        surnameField.setText(guest != null ? guest.getSurname() : null);
        phoneField.setText(guest != null ? guest.getPhone() : null);
        emailField.setText(guest != null ? guest.getEmail() : null);
        addressField.setText(guest != null ? guest.getAddress() : null);
        noteField.setText(guest != null ? guest.getNote() : null);
        // An age not in the values array falls back to entry 0, since indexOf gives -1.
        ageSpinner.setSelection(guest != null ? Math.max(ages.indexOf(guest.getAge()), 0) : 0);
        genderSpinner.setSelection(guest != null && guest.getGender() != null ? Math.max(genders.indexOf(guest.getGender()), 0) : 0);
        Integer idGroup = guest != null ? guest.getIdGroup() : null;
        Group group = Group.findObjectInListById(groups, idGroup);
        // With groups [A, B] and the guest in B, indexOf gives 1 and the spinner shows position 2;
        // a group not in the list shows no group.
        groupSpinner.setSelection(group != null ? groups.indexOf(group) + 1 : 0);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Every dismissal refreshes the screen, whether or not anything was saved.
        context.refresh();
    }

    private class SaveButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // An invalid email keeps the dialog open and saves nothing.
            if (!Validator.isValidEmail(emailField)) return;

            // Add mode writes into a new guest; otherwise the current guest itself is changed in
            // place.
            Guest guest = (item != null) ? item : new Guest(context);
            guest.setName(nameField.getTextAsString());
            guest.setSurname(surnameField.getTextAsString());
            // A spinner with no selection reports -1, which Math.max reads as entry 0.
            guest.setAge(ages.get(Math.max(ageSpinner.getSelectedItemPosition(), 0)));
            String gender = genders.get(Math.max(genderSpinner.getSelectedItemPosition(), 0));
            // An empty gender value is stored as null.
            guest.setGender(gender.isEmpty() ? null : gender);
            int position = groupSpinner.getSelectedItemPosition();
            // Position 0 stores no group; position p stores the id of groups.get(p - 1).
            guest.setIdGroup(position > 0 ? groups.get(position - 1).getId() : null);
            guest.setPhone(phoneField.getTextAsString());
            guest.setEmail(emailField.getTextAsString());
            guest.setAddress(addressField.getTextAsString());
            guest.setNote(noteField.getTextAsString());

            // Saved guests are updated without a limit check, and unsaved companions are added
            // without one. Only an unsaved main guest is counted against the free limit.
            if (guest.isSaved()) {
                db_guest.update(guest);
            } else if (!guest.isCompanion() && isLimitReached(context)) {
                // the rest of the list is not added either
                context.premiumGeneral("limit");
                // Dismissing here ends the walk, so the guests after this one get no dialog.
                dismissAllowingStateLoss();
                return;
            } else {
                db_guest.add(guest);
            }

            Helper.hideKeyboard(context, nameField);
            // In add mode the dialog closes after one save; otherwise it moves on to the next
            // guest.
            if (item != null) {
                setNextItem();
            } else {
                dismissAllowingStateLoss();
            }
        }
    }
}
