/*
 * Builds a three-button rating prompt on top of a BaseActivity. The positive button logs a "store"
 * analytics event and runs the activity's rateAppGeneral, the negative button logs "feedback" and
 * runs sendFeedbackByIntent, and the neutral button only closes the dialog.
 */
package app.milarix.android.info;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.milarix.android.R;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.helpers.Helper;

/**
 * Asks for a rating in the store (which marks the user as rated), or for feedback by e-mail.
 */
public class RateDialogFragment extends DialogFragment {

    @NonNull @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The cast requires the host to be a BaseActivity; any other host throws
        // ClassCastException when the dialog is built.
        BaseActivity activity = (BaseActivity) requireActivity();
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_dialog_title)
                .setMessage(R.string.rate_dialog_message)
                .setNeutralButton(R.string.rate_dialog_button_later, null)
                .setNegativeButton(R.string.rate_dialog_button_feedback, (dialog, which) -> {
                    // Each button logs its analytics event first and then hands off to the
                    // activity, so the event is recorded before the action starts.
                    Helper.setAnalyticsEvent(activity, "button", "rate", "feedback");
                    activity.sendFeedbackByIntent();
                })
                .setPositiveButton(R.string.rate_dialog_button_rate, (dialog, which) -> {
                    Helper.setAnalyticsEvent(activity, "button", "rate", "store");
                    activity.rateAppGeneral();
                })
                .create();
    }
}
