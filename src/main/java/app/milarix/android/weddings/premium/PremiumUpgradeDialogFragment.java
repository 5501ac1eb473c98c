/*
 * Builds a two-button alert: later only closes it, while upgrade logs an analytics event and asks
 * the host activity to show the general premium offer.
 */
package app.milarix.android.weddings.premium;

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
 * Prompt of a free wedding to upgrade; the upgrade button opens the premium offer.
 */
public class PremiumUpgradeDialogFragment extends DialogFragment {

    @NonNull @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The host is cast, so this dialog must be shown from a BaseActivity.
        BaseActivity activity = (BaseActivity) requireActivity();
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.premium_upgrade_dialog_title)
                .setMessage(R.string.premium_upgrade_dialog_message)
                .setNegativeButton(R.string.premium_upgrade_dialog_button_later, null)
                .setPositiveButton(R.string.premium_upgrade_dialog_button_upgrade, (dialog, which) -> {
                    Helper.setAnalyticsEvent(activity, "button", "premium", "upgrade");
                    // The "main" argument is passed through unchanged to the host's
                    // premiumGeneral.
                    activity.premiumGeneral("main");
                })
                .create();
    }
}
