// SCAFFOLD shell: replaced by P8
package app.milarix.android.guests.guest;

public class Guest {}
