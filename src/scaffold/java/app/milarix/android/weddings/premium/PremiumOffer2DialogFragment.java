// SCAFFOLD shell: replaced by P15
package app.milarix.android.weddings.premium;

public class PremiumOffer2DialogFragment extends androidx.fragment.app.DialogFragment {}
