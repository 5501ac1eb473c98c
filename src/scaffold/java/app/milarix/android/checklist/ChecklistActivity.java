// SCAFFOLD shell: replaced by P4
package app.milarix.android.checklist;

public class ChecklistActivity extends app.milarix.android.base.BaseActivity {}
