/*
 * Builds a two-button dialog that asks the user to recommend the app. The share button logs an
 * analytics event and opens the system chooser with a plain-text message that embeds the app's
 * store URL, while the other button only closes the dialog.
 */
package app.milarix.android.info;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.milarix.android.R;
import app.milarix.android.helpers.Helper;

/**
 * Asks the user to recommend the app and shares its store link.
 */
public class RecommendDialogFragment extends DialogFragment {

    @NonNull @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        FragmentActivity activity = requireActivity();
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.recommend_dialog_title)
                .setMessage(R.string.recommend_dialog_message)
                .setNegativeButton(R.string.recommend_dialog_button_later, null)
                .setPositiveButton(R.string.recommend_dialog_button_share, (dialog, which) -> {
                    Helper.setAnalyticsEvent(activity, "button", "recommend", "share");
                    // ACTION_SEND with type text/plain lets any app that accepts shared text
                    // handle it, and the app name goes in as the subject.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                    // The store URL ends in the runtime value of getPackageName, and the whole URL
                    // is passed as the single argument of the recommend_message_text format
                    // string.
                    intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.recommend_message_text, "https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                    // createChooser shows the app picker every time instead of a remembered
                    // default, and it is titled with the dialog's own title.
                    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.recommend_dialog_title)));
                })
                .create();
    }
}
