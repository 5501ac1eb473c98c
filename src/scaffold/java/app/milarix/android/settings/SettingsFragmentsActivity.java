// SCAFFOLD shell: replaced by P18
package app.milarix.android.settings;

public class SettingsFragmentsActivity extends app.milarix.android.base.BaseActivity {
    public void refreshProfileFragment() {}
}
