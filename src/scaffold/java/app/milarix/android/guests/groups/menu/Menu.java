// SCAFFOLD shell: replaced by P10
package app.milarix.android.guests.groups.menu;

public class Menu {}
