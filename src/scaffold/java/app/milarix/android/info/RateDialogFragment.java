// SCAFFOLD shell: replaced by P15
package app.milarix.android.info;

public class RateDialogFragment extends androidx.fragment.app.DialogFragment {}
