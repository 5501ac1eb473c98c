// SCAFFOLD shell: replaced by P9
package app.milarix.android.guests.guest.invitation;

public class InvitationActivity extends app.milarix.android.base.BaseNavigationActivity {}
