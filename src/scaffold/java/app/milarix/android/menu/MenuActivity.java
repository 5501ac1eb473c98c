// SCAFFOLD shell: replaced by P17
package app.milarix.android.menu;

public class MenuActivity extends app.milarix.android.base.BaseActivity {}
