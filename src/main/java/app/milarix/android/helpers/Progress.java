/*
 * Shows one shared loading dialog that cannot be cancelled, and hides it after a half-second
 * delay. A single Progress instance is reused, and newInstance rebinds it to the caller's fragment
 * manager each time. The static show flag carries the state between calls. show adds a dialog only
 * when the flag is null, so repeated calls do not stack. hide sets the flag to false and, 500 ms
 * later, dismisses the dialog only if no show call has set it back to true in the meantime.
 */
package app.milarix.android.helpers;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.milarix.android.R;
import app.milarix.android.base.BaseDialogFragment;

public class Progress {

    private static Progress progress;
    private FragmentManager manager;

    /**
     * Three states: null means no dialog, true means shown, and false means a hide is pending.
     */
    public static Boolean show;

    private Progress() {}

    private void setManager(AppCompatActivity activity) {
        this.manager = activity.getSupportFragmentManager();
    }

    public static Progress newInstance(AppCompatActivity activity) {
        if (progress == null) {
            progress = new Progress();
        }
        // Rebinds on every call, because the previous activity's manager may no longer be valid.
        progress.setManager(activity);
        return progress;
    }

    public void show() {
        if (show == null) {
            ProgressDialogFragment dialogFragment = new ProgressDialogFragment();
            dialogFragment.show(manager, ProgressDialogFragment.class.getSimpleName());
        }
        show = true;
    }

    public void hide() {
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            // If show ran within the 500 ms, the flag is true again, and the dialog stays up
            // instead of flickering.
            if (show != null && !show) {
                ProgressDialogFragment dialogFragment = (ProgressDialogFragment) manager.findFragmentByTag(ProgressDialogFragment.class.getSimpleName());
                if (dialogFragment != null) {
                    // The delayed run may come after the activity has saved its state, and a plain
                    // dismiss would throw then.
                    dialogFragment.dismissAllowingStateLoss();
                }
                show = null;
            }
        }, 500);
        show = false;
    }

    public static class ProgressDialogFragment extends BaseDialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.synchronize_loading));
            progressDialog.setCanceledOnTouchOutside(false);
            // Returning true consumes every key, Back included, so the user cannot close the
            // dialog.
            progressDialog.setOnKeyListener((dialogInterface, i, keyEvent) -> true);
            progressDialog.show();
            return progressDialog;
        }
    }
}
