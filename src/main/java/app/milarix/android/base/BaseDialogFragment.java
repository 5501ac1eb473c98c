/*
 * Shared base for the app's dialogs: on creation it takes the host activity and default
 * preferences, retains the instance, counts toward the ad counter, resets the shared date and time
 * pickers and logs a view event. Subclasses build the AlertDialog and store it in dialog. onStart,
 * the negative-button listener and the import tooltip all work on that field, so it must be set
 * before they run. show adds the fragment with a commit that tolerates lost state.
 */
package app.milarix.android.base;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.milarix.android.R;
import app.milarix.android.category.CategoryDialogFragment;
import app.milarix.android.helpers.Alert;
import app.milarix.android.helpers.pickers.DatePicker;
import app.milarix.android.helpers.pickers.TimePicker;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.Progress;
import app.milarix.android.weddings.premium.PremiumDialogFragment;

import com.optimizer.tooltips.TipsManager;
import com.optimizer.tooltips.animations.AnimationComposer;
import com.optimizer.tooltips.animations.fading_in.FadeInAnimator;
import com.optimizer.tooltips.animations.fading_out.FadeOutAnimator;
import com.optimizer.tooltips.position.TipHorizontalGravity;
import com.optimizer.tooltips.position.TipVerticalGravity;
import com.optimizer.tooltips.tips.Tooltip;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class BaseDialogFragment extends DialogFragment {

    protected FragmentActivity context;
    protected SharedPreferences preferences;
    protected AlertDialog dialog;

    protected void resetForm() {
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state. An IllegalStateException can still come when the activity is gone, and it is
        // logged rather than crashing.
        try {
            fragmentManager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Helper.logException(e);
            Log.e(IllegalStateException.class.getSimpleName(), BaseDialogFragment.class.getSimpleName() + " -> " + "show (activity is destroyed): " + e.getMessage());
        }
    }

    /**
     * Cancel handler: it shows a long toast and then closes the dialog. Each step is skipped when
     * its target is null.
     */
    public class NegativeButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (context != null)
                Toast.makeText(context, R.string.dialog_error_cancel, Toast.LENGTH_LONG).show();
            if (dialog != null) dialog.dismiss();
        }
    }

    /**
     * This is the item attached to the dialog_view analytics event in onCreate. It is null unless
     * a subclass overrides it.
     */
    protected BaseClass getItem() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The instance is retained across configuration changes, which is why onDestroyView clears
        // the dismiss message.
        setRetainInstance(true);
        BaseActivity.incAdsCounter();

        // Every dialog except the premium and category ones starts with no date or time in the
        // static DatePicker and TimePicker fields. Those two leave the current values in place.
        if (!(this instanceof PremiumDialogFragment) && !(this instanceof CategoryDialogFragment)) {
            DatePicker.date = null;
            TimePicker.time = null;
        }

        String fragmentClass = this.getClass().getSimpleName();
        // Alert and progress dialogs are matched by simple class name and send no dialog_view
        // event.
        if (!fragmentClass.equals(Alert.AlertDialogFragment.class.getSimpleName()) && !fragmentClass.equals(Progress.ProgressDialogFragment.class.getSimpleName()))
            Helper.setAnalyticsEvent(context, "dialog_view", fragmentClass, getItem());
    }

    @Override
    public void onStart() {
        super.onStart();
        if (dialog != null) {
            ImageView close = dialog.findViewById(R.id.dialog_close);
            // Only layouts that contain a dialog_close view get the close action.
            if (close != null && dialog != null) {
                close.setOnClickListener(v -> dialog.dismiss());
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Without this, the retained dialog would be dismissed when its view is torn down on a
        // configuration change.
        if (getDialog() != null && getRetainInstance()) getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    protected void showImportTooltip(View anchorView) {
        ViewGroup root = dialog.findViewById(android.R.id.content);
        // The tooltip is shown once per install, because the tooltip_import flag is set right
        // after the first display. It does nothing when the dialog has no content view yet. dialog
        // itself must be non-null here.
        if (root == null || preferences.getBoolean("tooltip_import", false))
            return;
        // The supplier builds a single tooltip below and to the right of anchorView, fading in and
        // out over 500 ms, and returns it as a one-element queue.
        TipsManager.showTips(root, ContextCompat.getColor(context, R.color.blackTransparent), () -> {
            RelativeLayout tooltip_view = (RelativeLayout) getLayoutInflater().inflate(R.layout.tooltip_view_dialog, Helper.nullGroup, false);
            TextView tooltip_text = tooltip_view.findViewById(R.id.tooltip_text);
            tooltip_text.setText(R.string.dialog_button_import_tip);
            Tooltip tooltip = new Tooltip.Builder().attachTooltipView(tooltip_view).withEnterAnimation(new AnimationComposer<>(new FadeInAnimator()).duration(500L)).withExitAnimation(new AnimationComposer<>(new FadeOutAnimator()).duration(500L)).withGravity(TipVerticalGravity.BOTTOM, TipHorizontalGravity.RIGHT).withAnchorView(anchorView).build();
            List<Tooltip> queue = new ArrayList<>();
            queue.add(tooltip);
            return new LinkedBlockingQueue<>(queue);
        });
        preferences.edit().putBoolean("tooltip_import", true).apply();
    }
}
