/*
 * Holds the two totals from CostDatabase.getAnalytics, paid and pending, as raw doubles and as
 * locale text with at most two decimals for display.
 */
package app.milarix.android.budget.analytics;

import app.milarix.android.base.BaseClass;

/**
 * The sums of the payments of a wedding's costs: paid (complete) and pending (not yet paid).
 */
public final class BudgetAnalytics {

    private double paid;
    private double pending;

    public double getPaid() {
        return paid;
    }

    public String getPaidAsLocale() {
        return BaseClass.getDoubleAsLocale(paid);
    }

    public void setPaid(double paid) {
        this.paid = paid;
    }

    public double getPending() {
        return pending;
    }

    public String getPendingAsLocale() {
        return BaseClass.getDoubleAsLocale(pending);
    }

    public void setPending(double pending) {
        this.pending = pending;
    }
}
