// SCAFFOLD shell: replaced by P15
package app.milarix.android.weddings.premium;

public class PremiumDialogFragment extends app.milarix.android.base.BaseDialogFragment {}
