// SCAFFOLD shell: replaced by P15
package app.milarix.android.weddings.premium;

public class PremiumPaywallDialogFragment extends androidx.fragment.app.DialogFragment {
    public PremiumPaywallDialogFragment(Integer option) {}
}
