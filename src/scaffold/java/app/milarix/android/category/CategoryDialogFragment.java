// SCAFFOLD shell: replaced by P4
package app.milarix.android.category;

public class CategoryDialogFragment extends app.milarix.android.base.BaseDialogFragment {}
