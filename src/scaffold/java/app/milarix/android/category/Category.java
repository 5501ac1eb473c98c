// SCAFFOLD shell: replaced by P4
package app.milarix.android.category;

public class Category {}
