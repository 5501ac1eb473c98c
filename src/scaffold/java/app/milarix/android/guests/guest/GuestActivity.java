// SCAFFOLD shell: replaced by P9
package app.milarix.android.guests.guest;

public class GuestActivity extends app.milarix.android.base.BaseNavigationActivity {}
