// SCAFFOLD shell: replaced by P5
package app.milarix.android.budget.cost;

public class Cost {}
