// SCAFFOLD shell: replaced by P10
package app.milarix.android.guests.groups.table;

public class Table {}
