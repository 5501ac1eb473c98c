// SCAFFOLD shell: replaced by P15
package app.milarix.android.weddings.premium;

public class PremiumGeneralDialogFragment extends androidx.fragment.app.DialogFragment {
    public PremiumGeneralDialogFragment(java.util.List<app.milarix.android.weddings.wedding.Wedding> weddings, String track) {}
}
