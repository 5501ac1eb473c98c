// SCAFFOLD shell: replaced by P5
package app.milarix.android.budget;

public class BudgetActivity extends app.milarix.android.base.BaseActivity {}
