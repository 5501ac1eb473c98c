/*
 * Shows a full-screen dialog that adds one place or edits a list of places one after another. Each
 * place shown is flagged as in process, so getPlace picks the first unflagged one. Saving writes
 * that place through the host's PlaceDatabase, refreshes the host and loads the next place. When
 * none are left the dialog closes and passes the new id to any target fragment. Dismissing hands
 * the list to BaseClass.resetProcess.
 */
package app.milarix.android.guests.groups.place;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import app.milarix.android.R;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.base.BaseClass;
import app.milarix.android.base.BaseDialogFragment;
import app.milarix.android.guests.groups.GroupInterface;
import app.milarix.android.helpers.Helper;

import java.util.ArrayList;
import java.util.List;

public class PlaceDialogFragment extends BaseDialogFragment {

    /**
     * The host activity as a GroupInterface, set in onCreate; it is also cast to BaseActivity for
     * the builder, toasts and keyboard helpers.
     */
    private GroupInterface context;

    /**
     * Stays empty unless newInstance supplies places, which puts the dialog in add mode.
     */
    private List<Place> places = new ArrayList<>();
    private Place place;

    private TextView titleCount;
    private EditText nameField;
    private EditText noteField;

    public static PlaceDialogFragment newInstance(List<Place> places) {
        PlaceDialogFragment fragment = new PlaceDialogFragment();
        fragment.setPlaces(places);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = (GroupInterface) super.context;
    }

    @NonNull
    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View titleView = inflater.inflate(R.layout.dialog_title, Helper.nullGroup);
        View messageView = inflater.inflate(R.layout.group_dialog, Helper.nullGroup);
        final TextView title = titleView.findViewById(R.id.dialog_title);
        titleCount = titleView.findViewById(R.id.dialog_count);
        nameField = messageView.findViewById(R.id.group_edit_name);
        noteField = messageView.findViewById(R.id.group_edit_note);
        final Button negativeButton = messageView.findViewById(R.id.dialog_button_cancel);
        final Button positiveButton = messageView.findViewById(R.id.dialog_button_yes);

        // Must run after the fields are found, since it fills them and the count view.
        getPlace();

        if (place != null) {
            title.setText(R.string.place_dialog_title_edit);
            positiveButton.setText(R.string.dialog_button_edit);
        } else {
            title.setText(R.string.place_dialog_title_add);
            positiveButton.setText(R.string.dialog_button_add);
        }

        dialog = new AlertDialog.Builder((BaseActivity) context, R.style.DialogFullScreen)
                .setCustomTitle(titleView)
                .setView(messageView)
                .create();

        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        Helper.hideKeyboardWhenLostFocus((BaseActivity) context, messageView);
        Helper.hideKeyboardWhenLostFocus((BaseActivity) context, titleView);

        positiveButton.setOnClickListener(new PositiveButtonListener());
        negativeButton.setOnClickListener(new NegativeButtonListener());

        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        // Runs on every dismissal, cancel included, passing the whole list with the process flags
        // getPlace set to BaseClass.resetProcess.
        BaseClass.resetProcess(places);
    }

    /**
     * Clear fields.
     */
    @Override
    public void resetForm() {
        nameField.getText().clear();
        noteField.getText().clear();
    }

    /**
     * Get place data.
     *
     * @return data availability
     */
    private boolean getPlace() {
        // An empty list returns false at once and leaves place null, so the dialog adds a new
        // place.
        int size = places.size();
        if (size == 0) {
            return false;
        }

        place = null;
        // number is the 1-based position of the chosen place: with three places and the first
        // already processed, the second is taken and the title shows 2 of 3 via format_parts.
        int number = 1;
        for (Place item : places) {
            if (!item.getProcess()) {
                item.setProcess(true);
                place = item;
                break;
            }

            number++;
        }

        // Every place is already processed, so nothing is left to edit.
        if (place == null) {
            dismiss();
            return false;
        }

        titleCount.setVisibility(size > 1 ? View.VISIBLE : View.GONE);
        if (size > 1) {
            titleCount.setText(getString(R.string.format_parts, String.valueOf(number),
                    String.valueOf(size)));
        }

        nameField.setText(place.getLocaleName());
        noteField.setText(place.getLocaleNote());
        nameField.requestFocus();

        return true;
    }

    /** {@inheritDoc} */
    @Override
    protected BaseClass getItem() {
        return place;
    }

    /**
     * Set places.
     *
     * @param places places
     */
    private void setPlaces(List<Place> places) {
        this.places = places;
    }

    private class PositiveButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final String name = nameField.getText().toString().trim();
            final String note = noteField.getText().toString().trim();

            // A name that trims to empty shows an error and keeps the dialog open.
            if (TextUtils.isEmpty(name)) {
                Toast.makeText((BaseActivity) context, R.string.dialog_error, Toast.LENGTH_LONG).show();
            } else {
                // add or edit place
                Place current = new Place((BaseActivity) context);
                // Keeps the stored raw name when the user left the localized name unchanged, and
                // takes the typed text otherwise; a new place always takes the typed text.
                if (place == null || TextUtils.isEmpty(place.getLocaleName())
                        || !place.getLocaleName().equals(name)) {
                    current.setName(name);
                } else {
                    current.setName(place.getName());
                }
                // An empty note leaves the note unset; otherwise the same rule as for the name
                // applies.
                if (!TextUtils.isEmpty(note)) {
                    if (place == null || TextUtils.isEmpty(place.getLocaleNote())
                            || !place.getLocaleNote().equals(note)) {
                        current.setNote(note);
                    } else {
                        current.setNote(place.getNote());
                    }
                }

                PlaceDatabase db = context.getDbPlace();
                // id stays 0 after an edit or when add returns null, and is the value the target
                // fragment receives.
                int id = 0;
                // Editing carries over the id and position, so the update targets the same place
                // and keeps its order.
                if (place != null) {
                    // merge
                    current.setId(place.getId());
                    current.setPosition(place.getPosition());
                    db.update(current);
                } else {
                    // create
                    Integer result = db.add(current);
                    if (result != null) {
                        id = result;
                    }
                }
                context.refresh();

                // next place
                resetForm();
                // resetForm has already cleared the form; getPlace then loads the next place, and
                // false means nothing is left, so the dialog closes.
                if (!getPlace()) {
                    // close dialog
                    if (dialog != null) {
                        // A result is sent only when a target fragment was set, reusing the
                        // activity's intent with the id under EXTRA_GROUP.
                        if (getTargetFragment() != null && getActivity() != null) {
                            Intent intent = getActivity().getIntent();
                            intent.putExtra(Helper.EXTRA_GROUP, id);
                            getTargetFragment().onActivityResult(getTargetRequestCode(),
                                    Activity.RESULT_OK, intent);
                        }
                        dialog.dismiss();
                    }
                }
            }
        }
    }

}
