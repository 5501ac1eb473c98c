// SCAFFOLD shell: replaced by P10
package app.milarix.android.guests.groups.place;

public class Place {}
