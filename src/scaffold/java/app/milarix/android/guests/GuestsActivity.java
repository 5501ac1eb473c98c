// SCAFFOLD shell: replaced by P8
package app.milarix.android.guests;

public class GuestsActivity extends app.milarix.android.base.BaseActivity {
    public static app.milarix.android.event.Event event;
}
