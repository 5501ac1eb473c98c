// SCAFFOLD shell: replaced by P10
package app.milarix.android.guests.event.groups;

public class GroupsActivity extends app.milarix.android.base.BaseNavigationActivity {}
