// SCAFFOLD shell: replaced by P16
package app.milarix.android.home;

public class HomeActivity extends app.milarix.android.base.BaseActivity {}
