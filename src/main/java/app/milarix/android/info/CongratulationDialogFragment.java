/*
 * Builds a one-button alert that congratulates the owner, and writes true under the preference key
 * "show_congratulation_dialog" each time the dialog is built, before it is shown.
 */
package app.milarix.android.info;

import android.app.Dialog;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.milarix.android.R;

/**
 * Congratulates the owner in the first days after the wedding. Once shown, it is marked so that
 * the home screen does not show it again.
 */
public class CongratulationDialogFragment extends DialogFragment {

    @NonNull @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The flag is written with apply, so the dialog does not wait for the write; a dialog
        // rebuilt after recreation writes it again.
        PreferenceManager.getDefaultSharedPreferences(requireContext()).edit().putBoolean("show_congratulation_dialog", true).apply();
        // A null listener on the positive button means the button only dismisses the dialog.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.congratulation_dialog_title)
                .setMessage(R.string.congratulation_dialog_message)
                .setPositiveButton(R.string.congratulation_dialog_button, null)
                .create();
    }
}
