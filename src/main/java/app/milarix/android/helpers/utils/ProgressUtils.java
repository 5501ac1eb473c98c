package app.milarix.android.helpers.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.milarix.android.R;
import app.milarix.android.base.BaseClass;
import app.milarix.android.base.dialog.BaseDialogFragment;

/**
 * Process-wide singleton, so at most one progress dialog is tracked.
 */
public class ProgressUtils {

    private static ProgressUtils progress;

    private FragmentManager manager;
    /**
     * The manager the dialog was shown on while it is up or its dismissal is pending, else null.
     * hide() dismisses it there, also after newInstance turned to another activity.
     */
    private FragmentManager dialogManager;
    private final String tag = ProgressDialogFragment.class.getSimpleName();

    public boolean isPresented = false;

    private ProgressUtils() {
    }

    public static ProgressUtils newInstance(FragmentActivity activity) {

        if (progress == null) {
            progress = new ProgressUtils();
        }

        // Each call points the singleton at the latest activity's FragmentManager. A null activity
        // keeps the previous one.
        progress.setManager(activity);

        return progress;
    }

    private void setManager(FragmentActivity activity) {

        if (activity == null) {
            return;
        }

        manager = activity.getSupportFragmentManager();

        // A recreated activity has the dialog back in its new manager.
        if (manager.findFragmentByTag(tag) instanceof ProgressDialogFragment) {
            dialogManager = manager;
        }
    }

    public void show() {

        if (manager == null || isPresented) {
            return;
        }

        // A dialog whose dismissal is still pending stays up instead of a second one on top.
        if (dialogManager == null) {
            new ProgressDialogFragment().show(manager, tag);
            dialogManager = manager;
        }

        isPresented = true;
    }

    /**
     * The flag clears at once but dismissal runs 500 ms later. If show() is called within that
     * delay, isPresented is true again and the dismissal is skipped: the same dialog stays up.
     */
    public void hide() {

        new Handler(Looper.getMainLooper()).postDelayed(() -> {

            if (dialogManager == null || isPresented) {
                return;
            }

            // Uses the same tag that show() registered.
            ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) dialogManager.findFragmentByTag(tag);

            if (progressDialogFragment != null) {
                progressDialogFragment.dismissAllowingStateLoss();
            }
            dialogManager = null;
        }, 500L);

        isPresented = false;
    }

    /**
     * Replaces a shown dialog, for example after the manager changes. show is posted so it runs
     * after the dismissal is processed.
     */
    public void restore() {

        if (manager == null || !isPresented) {
            return;
        }

        ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) manager.findFragmentByTag(tag);

        if (progressDialogFragment == null) {
            return;
        }

        progressDialogFragment.dismissAllowingStateLoss();
        dialogManager = null;
        isPresented = false;
        new Handler(Looper.getMainLooper()).post(this::show);
    }

    public static class ProgressDialogFragment extends BaseDialogFragment<BaseClass> {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            ProgressDialog progressDialog = new ProgressDialog(context, R.style.AppTheme_ProgressDialog);
            progressDialog.setMessage(context.getString(R.string.synchronize_loading));
            progressDialog.show();
            // Returning true consumes every key, including Back, so keys cannot cancel the dialog.
            progressDialog.setOnKeyListener((dialogInterface, keyCode, event) -> true);
            progressDialog.setCanceledOnTouchOutside(false);

            return progressDialog;
        }
    }
}
