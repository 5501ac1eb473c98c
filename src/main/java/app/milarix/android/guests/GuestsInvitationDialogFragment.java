/*
 * Shows a full-screen dialog for editing both partners' names and the wedding's date, time and
 * address. onCreate loads the user and wedding from Settings. onCreateDialog prefills the fields
 * and wires the date and time pickers. The positive button checks that a date was picked, then
 * saves the user and wedding, stores the previous date and passes it to
 * TaskActivity.shiftDatesProcessing. It then refreshes the host and calls its clickInvitation, so
 * the host must be a GuestActivity.
 */
package app.milarix.android.guests;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.milarix.android.R;
import app.milarix.android.base.BaseDialogFragment;
import app.milarix.android.checklist.task.TaskActivity;
import app.milarix.android.guests.guest.GuestActivity;
import app.milarix.android.helpers.pickers.DatePicker;
import app.milarix.android.helpers.pickers.TimePicker;
import app.milarix.android.helpers.Helper;
import app.milarix.android.settings.Settings;
import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

public class GuestsInvitationDialogFragment extends BaseDialogFragment {

    private GuestActivity context;
    private User user;
    private Wedding wedding;

    private EditText nameUserField;
    private EditText namePartnerField;
    private EditText addressWeddingField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast throws ClassCastException unless the host is a GuestActivity; the save step
        // calls refresh and clickInvitation on it.
        context = (GuestActivity) super.context;
        // User and wedding are read once here and kept in fields; the positive button edits and
        // saves these same objects.
        user = Settings.getUser(context);
        wedding = Settings.getWedding(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View customTitle = layoutInflater.inflate(R.layout.dialog_title, Helper.nullGroup);
        View customView = layoutInflater.inflate(R.layout.guests_invitation_dialog, Helper.nullGroup);

        TextView titleDialog = customTitle.findViewById(R.id.dialog_title);
        nameUserField = customView.findViewById(R.id.invitation_edit_user_name);
        namePartnerField = customView.findViewById(R.id.invitation_edit_partner_name);
        EditText dateWeddingField = customView.findViewById(R.id.invitation_edit_wedding_date);
        EditText timeWeddingField = customView.findViewById(R.id.invitation_edit_wedding_time);
        addressWeddingField = customView.findViewById(R.id.invitation_edit_wedding_address);
        Button negativeButton = customView.findViewById(R.id.dialog_button_cancel);
        Button positiveButton = customView.findViewById(R.id.dialog_button_yes);

        // Установка имен
        if (TextUtils.isEmpty(nameUserField.getText()) &&
                !TextUtils.isEmpty(user.getLocaleName())) {
            // A field is prefilled only when the layout left it empty and the user has a non-empty
            // locale name, so a blank name never overwrites text.
            nameUserField.setText(user.getLocaleName());
        }
        if (TextUtils.isEmpty(namePartnerField.getText()) &&
                !TextUtils.isEmpty(user.getLocalePartnerName())) {
            namePartnerField.setText(user.getLocalePartnerName());
        }

        // Установка адреса, даты и времени
        addressWeddingField.setText(wedding.getAddress());
        // Each picker is a click listener on its field; the chosen values are read back later from
        // the pickers' static date and time fields, not from these EditTexts.
        dateWeddingField.setOnClickListener(new DatePicker(context, dateWeddingField, null, false));
        timeWeddingField.setOnClickListener(new TimePicker(context, timeWeddingField, null, false));

        titleDialog.setText(R.string.invitation_dialog_title);
        positiveButton.setText(R.string.dialog_button_edit);

        dialog = new AlertDialog.Builder(context, R.style.DialogFullScreen)
                .setCustomTitle(customTitle)
                .setView(customView)
                .create();

        // A stray tap outside does not dismiss the dialog and lose what was typed.
        dialog.setCanceledOnTouchOutside(false);

        Helper.hideKeyboardWhenLostFocus(context, customView);
        Helper.hideKeyboardWhenLostFocus(context, customTitle);

        positiveButton.setOnClickListener(new GuestsInvitationDialogFragment.PositiveButtonListener());
        negativeButton.setOnClickListener(new GuestsInvitationDialogFragment.NegativeButtonListener());

        return dialog;
    }

    private class PositiveButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            String userNewName = nameUserField.getText().toString().trim();
            String partnerNewName = namePartnerField.getText().toString().trim();
            // Date and time come from the pickers' shared static fields, holding whatever was last
            // picked.
            String dateNewWedding = Helper.getStringFromDate(Helper.FORMAT_DATE_MAIN, DatePicker.date);
            String timeNewWedding = Helper.getStringFromDate(Helper.FORMAT_TIME_MAIN, TimePicker.time);
            String addressNewWedding = addressWeddingField.getText().toString().trim();
            // Captured before setDate below; after that call the wedding would report the new
            // date, and the task shift would get no old date.
            String oldWedding = wedding.getDateAsString();

            // Without a date nothing is saved and the dialog stays open; names, time and address
            // may be blank.
            if (TextUtils.isEmpty(dateNewWedding)) {
                Toast.makeText(context, R.string.invitation_dialog_error, Toast.LENGTH_LONG).show();
            } else {

                // Update пользователя
                if (!TextUtils.isEmpty(user.getLocaleName()) && user.getLocaleName().equals(userNewName)) {
                    // When the entry equals the locale name that was prefilled, the stored name is
                    // kept as it is, so the displayed value is not written back in its place; any
                    // other entry, including an empty one, replaces it. The partner name below
                    // follows the same rule.
                    user.setName(user.getName());
                } else {
                    user.setName(userNewName);
                }
                if (!TextUtils.isEmpty(user.getLocalePartnerName()) && user.getLocalePartnerName().equals(partnerNewName)) {
                    user.setPartnerName(user.getPartnerName());
                } else {
                    user.setPartnerName(partnerNewName);
                }
                new UserDatabase(context).update(user);

                // Update свадьбы
                wedding.setDate(dateNewWedding, timeNewWedding);
                // A blank address is stored as null rather than as an empty string.
                wedding.setAddress((TextUtils.isEmpty(addressNewWedding)) ? null : addressNewWedding);
                new WeddingDatabase(context).update(wedding);

                // The old date string is kept in preferences under ceremony_date_previous, and is
                // also parsed with the same main date format for the shift call.
                preferences.edit().putString("ceremony_date_previous", oldWedding).apply();
                TaskActivity.shiftDatesProcessing(context, Helper.getDateFromString(Helper.FORMAT_DATE_MAIN, oldWedding));

                // Runs only after both saves, so the host reloads stored data before
                // clickInvitation is called with a null view.
                context.refresh();
                context.clickInvitation(null);

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }
    }
}
