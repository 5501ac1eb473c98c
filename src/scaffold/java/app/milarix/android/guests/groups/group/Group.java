// SCAFFOLD shell: replaced by P10
package app.milarix.android.guests.groups.group;

public class Group {}
