// SCAFFOLD shell: replaced by P18
package app.milarix.android.settings;

public class SettingsActivity extends app.milarix.android.base.BaseActivity {}
