// SCAFFOLD shell: replaced by P5
package app.milarix.android.budget.payment;

public class Payment {}
