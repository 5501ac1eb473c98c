// SCAFFOLD shell: replaced by P15
package app.milarix.android.info;

public class CongratulationDialogFragment extends androidx.fragment.app.DialogFragment {}
