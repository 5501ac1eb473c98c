/*
 * Shows guest totals in a full-screen dialog. newInstance keeps the given list and stores the
 * guests' ids in the arguments. onCreateDialog calls refreshDetails to count every guest into
 * string keys of a map, then writes each key's count into its text view through getValue. When the
 * list is missing, as after the system recreates the fragment, refreshDetails first loads each
 * guest by id from GuestDatabase.
 */
package app.milarix.android.guests.analytics;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.milarix.android.R;
import app.milarix.android.base.BaseClass;
import app.milarix.android.base.BaseDialogFragment;
import app.milarix.android.guests.guest.Guest;
import app.milarix.android.guests.guest.GuestDatabase;
import app.milarix.android.helpers.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dialog with guest counts by age, gender, guest or companion, status and invitation flag, filled
 * once when the dialog is created.
 */
public class GuestsAnalyticsDialogFragment extends BaseDialogFragment {

    /**
     * Count per category key; a key is present only once at least one guest has been counted under
     * it.
     */
    private Map<String, Integer> map = new HashMap<>();
    /**
     * Set only through newInstance, so it is null in an instance the system recreates;
     * refreshDetails then rebuilds it from the stored ids.
     */
    private List<Guest> guests;

    /**
     * The list is kept as given; its ids go to the arguments, so that a dialog the system restores
     * without the list reads its guests again.
     */
    public static GuestsAnalyticsDialogFragment newInstance(List<Guest> guests) {
        GuestsAnalyticsDialogFragment fragment = new GuestsAnalyticsDialogFragment();
        fragment.setGuests(guests);
        Bundle arguments = new Bundle();
        // Copied into an ArrayList because Bundle.putIntegerArrayList accepts only that type;
        // refreshDetails reads the ids back under the same key.
        arguments.putIntegerArrayList("ids", new ArrayList<>(BaseClass.getIds(guests)));
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(context).inflate(R.layout.analytics_dialog, Helper.nullGroup);

        TextView textAdult = view.findViewById(R.id.guests_analytics_dialog_age_adult);
        TextView textChild = view.findViewById(R.id.guests_analytics_dialog_age_child);
        TextView textBaby = view.findViewById(R.id.guests_analytics_dialog_age_baby);
        TextView textNull = view.findViewById(R.id.guests_analytics_dialog_gender_null);
        TextView textMale = view.findViewById(R.id.guests_analytics_dialog_gender_male);
        TextView textFemale = view.findViewById(R.id.guests_analytics_dialog_gender_female);
        TextView textOther = view.findViewById(R.id.guests_analytics_dialog_gender_other);
        TextView textGuest = view.findViewById(R.id.guests_analytics_dialog_type_guest);
        TextView textCompanion = view.findViewById(R.id.guests_analytics_dialog_type_companion);
        TextView textConfirmed = view.findViewById(R.id.guests_analytics_dialog_status_confirmed);
        TextView textPending = view.findViewById(R.id.guests_analytics_dialog_status_pending);
        TextView textCancelled = view.findViewById(R.id.guests_analytics_dialog_status_cancelled);
        TextView textInvitationYes = view.findViewById(R.id.guests_analytics_dialog_invitation_yes);
        TextView textInvitationNo = view.findViewById(R.id.guests_analytics_dialog_invitation_no);

        // Counts must be built before the texts below read them.
        refreshDetails();

        textAdult.setText(String.valueOf(getValue("adult")));
        textChild.setText(String.valueOf(getValue("child")));
        textBaby.setText(String.valueOf(getValue("baby")));
        textNull.setText(String.valueOf(getValue("null")));
        textMale.setText(String.valueOf(getValue("male")));
        textFemale.setText(String.valueOf(getValue("female")));
        textOther.setText(String.valueOf(getValue("other")));
        textGuest.setText(String.valueOf(getValue("guest")));
        textCompanion.setText(String.valueOf(getValue("companion")));
        textConfirmed.setText(String.valueOf(getValue("confirmed")));
        textPending.setText(String.valueOf(getValue("pending")));
        textCancelled.setText(String.valueOf(getValue("cancelled")));
        textInvitationYes.setText(String.valueOf(getValue("invitation_yes")));
        textInvitationNo.setText(String.valueOf(getValue("invitation_no")));

        // Assigns the dialog field inherited from the base class and returns it.
        dialog = new AlertDialog.Builder(context, R.style.DialogFullScreen)
                .setCustomTitle(null)
                .setView(view)
                .create();
        return dialog;
    }

    /**
     * Returns 0 for a category no guest fell into, so empty categories show "0".
     */
    private int getValue(String key) {
        // Example: with no baby counted, map.get("baby") is null and the text shows 0 rather than
        // failing on unboxing.
        return map.get(key) == null ? 0 : map.get(key);
    }

    private void refreshDetails() {
        if (guests == null) {
            guests = new ArrayList<>();
            GuestDatabase database = new GuestDatabase(context);
            // Guests are reloaded in the order their ids were stored, one database read per id.
            for (int id : requireArguments().getIntegerArrayList("ids")) guests.add(database.getOne(id));
        }
        // A dialog made again (a rotation keeps this instance) counts from zero
        map.clear();
        for (Guest guest : guests) {
            // Age values other than these three are not counted, so the age totals can be below
            // the guest count.
            switch (guest.getAge()) {
                case "adult":
                case "child":
                case "baby":
                    // The three cases fall through to one put; for example two adults take
                    // getValue("adult") from 0 to 1, then to 2.
                    map.put(guest.getAge(), getValue(guest.getAge()) + 1);
            }

            // A null gender is counted under "null", while an unrecognised gender string is
            // counted nowhere.
            if (guest.getGender() != null) {
                switch (guest.getGender()) {
                    case "male":
                    case "female":
                    case "other":
                        map.put(guest.getGender(), getValue(guest.getGender()) + 1);
                }
            } else {
                // The null check must come first, because switching on a null String throws.
                map.put("null", getValue("null") + 1);
            }

            // Every guest lands in exactly one of these two keys, so guest plus companion always
            // equals the list size.
            String key = guest.isCompanion() ? "companion" : "guest";
            // Example: a list of 5 with 2 companions gives guest 3 and companion 2.
            map.put(key, getValue(key) + 1);

            // A null status counts as confirmed, while an unrecognised status string is counted
            // nowhere.
            if (guest.getStatus() != null) {
                switch (guest.getStatus()) {
                    case "confirmed":
                    case "pending":
                    case "cancelled":
                        map.put(guest.getStatus(), getValue(guest.getStatus()) + 1);
                }
            } else {
                // As with gender, a null status is handled before the switch, which would throw on
                // null.
                map.put("confirmed", getValue("confirmed") + 1);
            }

            // A missing invitation flag counts as invited
            key = guest.getInvitation() == null || guest.getInvitation() ? "invitation_yes" : "invitation_no";
            map.put(key, getValue(key) + 1);
        }
    }

    /**
     * Called only from newInstance, before the dialog is created.
     */
    private void setGuests(List<Guest> guests) {
        this.guests = guests;
    }
}
