/*
 * Shows a title and message, both string resources, in a dialog fragment added to the fragment
 * manager of the activity last passed to newInstance. The single static instance holds that
 * manager, so newInstance must run for the current activity first. present, presentError and
 * presentSuccess do nothing until an instance exists.
 */
package app.milarix.android.helpers;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.milarix.android.R;

/**
 * One shared message dialog. Each newInstance call binds it to the given activity's fragment
 * manager, so the static present calls show it over the latest activity.
 */
public class Alert {

    private static Alert alert;
    private FragmentManager manager;

    private Alert() {}

    public static Alert newInstance(AppCompatActivity activity) {
        if (alert == null) alert = new Alert();
        // A null activity keeps the manager from the previous call.
        if (activity != null) alert.manager = activity.getSupportFragmentManager();
        return alert;
    }

    public void show(int titleRes, int messageRes) {
        // Skipped without notice when no manager is bound or it has been destroyed along with its
        // activity.
        if (manager == null || manager.isDestroyed()) return;
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("title", titleRes);
        arguments.putInt("message", messageRes);
        fragment.setArguments(arguments);
        // commitAllowingStateLoss lets this run after the activity saved its state, where commit
        // would throw; such a dialog can be lost if the activity is then recreated.
        manager.beginTransaction().add(fragment, AlertDialogFragment.class.getSimpleName()).commitAllowingStateLoss();
    }

    public void showSuccess(int messageRes) {
        show(R.string.dialog_title_success, messageRes);
    }

    public void showError(int messageRes) {
        show(R.string.dialog_title_error, messageRes);
    }

    public static void present(int titleRes, int messageRes) {
        if (alert != null) alert.show(titleRes, messageRes);
    }

    public static void presentError(int messageRes) {
        if (alert != null) alert.showError(messageRes);
    }

    public static void presentSuccess(int messageRes) {
        if (alert != null) alert.showSuccess(messageRes);
    }

    /**
     * Public and static so the framework can recreate it after a configuration change; title and
     * message come back from the arguments it was created with.
     */
    public static class AlertDialogFragment extends DialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle arguments = requireArguments();
            return new AlertDialog.Builder(requireContext())
                    .setTitle(arguments.getInt("title"))
                    .setMessage(arguments.getInt("message"))
                    .setPositiveButton(R.string.dialog_button_ok, null)
                    .create();
        }
    }
}
