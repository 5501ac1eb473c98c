// SCAFFOLD shell: replaced by P11
package app.milarix.android.home.countdown;

public class Countdown extends app.milarix.android.base.BaseClass {
    public Countdown() { super(null); }
}
