/*
 * Shows the general premium dialog, optionally in a different dialog style, and clears its launch
 * extra from the host's intent when it closes.
 */
package app.milarix.android.weddings.premium;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * The three-plan paywall of the current wedding, shown in the dialog style given as option (the
 * full-screen one when null).
 */
public class PremiumPaywallDialogFragment extends PremiumGeneralDialogFragment {

    public static final String SHOW_PREMIUM_PAYWALL_DIALOG = "show_premium_paywall_dialog";

    /**
     * A style resource id; null leaves the style untouched.
     */
    private Integer option;

    /**
     * The framework uses this constructor when it recreates the fragment, and a recreated fragment
     * has no option.
     */
    public PremiumPaywallDialogFragment() {
    }

    public PremiumPaywallDialogFragment(Integer option) {
        this.option = option;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so it takes the place of any style set there.
        if (option != null) {
            setStyle(DialogFragment.STYLE_NORMAL, option);
        }
    }

    @Override public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        context.getIntent().removeExtra(SHOW_PREMIUM_PAYWALL_DIALOG);
    }
}
