// SCAFFOLD shell: replaced by P17
package app.milarix.android.collaborators;

public class CollaboratorsActivity extends app.milarix.android.base.BaseActivity {}
