// SCAFFOLD shell: replaced by P15
package app.milarix.android.weddings.premium;

public class PremiumUpgradeDialogFragment extends androidx.fragment.app.DialogFragment {}
