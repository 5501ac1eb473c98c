// SCAFFOLD shell: replaced by P6
package app.milarix.android.vendors.vendor;

public class Vendor {}
