// SCAFFOLD shell: replaced by P17
package app.milarix.android;

public abstract class NavigationActivity extends app.milarix.android.base.BaseActivity {}
