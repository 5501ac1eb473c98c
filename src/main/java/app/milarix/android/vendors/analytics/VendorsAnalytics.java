/*
 * Money values are formatted through BaseClass.getDoubleAsLocale and counts through
 * Integer.toString, so each AsLocale or AsString getter only presents its field. Nothing is
 * checked on the way in. Negative or inconsistent numbers are kept as given and flow into the
 * balance and the pending payment count.
 */
package app.milarix.android.vendors.analytics;

import app.milarix.android.base.BaseClass;

/**
 * Holds the totals for one category. Only the balance and the pending payment count are derived;
 * every other value is whatever the caller set.
 */
public final class VendorsAnalytics {

    /**
     * All fields start at 0, so an instance with nothing set shows a zero balance, "0" for every
     * count and 0 pending payments.
     */
    private double amount;

    private double paid;

    private double pending;

    private int vendorsTotal;

    /**
     * Nothing ties the reserved, pending and rejected counts to vendorsTotal; they need not add up
     * to it.
     */
    private int vendorsReserved;

    private int vendorsPending;

    private int vendorsRejected;

    private int costsTotal;

    /**
     * paymentsTotal and paymentsPaid are the only inputs of getPaymentsPending.
     */
    private int paymentsTotal;

    private int paymentsPaid;

    public double getAmount() {
        return amount;
    }

    public String getAmountAsLocale() {
        // Every money getter formats through this same helper, so amount, paid, pending and
        // balance share one locale format.
        return BaseClass.getDoubleAsLocale(getAmount());
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getPaid() {
        return paid;
    }

    public String getPaidAsLocale() {
        return BaseClass.getDoubleAsLocale(getPaid());
    }

    public void setPaid(double paid) {
        this.paid = paid;
    }

    public double getPending() {
        return pending;
    }

    public String getPendingAsLocale() {
        return BaseClass.getDoubleAsLocale(getPending());
    }

    public void setPending(double pending) {
        this.pending = pending;
    }

    /**
     * The balance is what is left after paid and pending sums, e.g. 1000 - 300 - 200 = 500. It
     * goes negative when paid plus pending exceed the amount.
     */
    public double getBalance() {
        // Both subtractions use the stored paid and pending sums, not the payment counts.
        return getAmount() - getPaid() - getPending();
    }

    public String getBalanceAsLocale() {
        final double balance = getBalance();
        // Only a positive balance gets an explicit "+", so 500 shows as "+" followed by the
        // formatted 500. Zero and negative values get no prefix here.
        return (balance > 0 ? "+" : "") + BaseClass.getDoubleAsLocale(balance);
    }

    public void setVendorsTotal(int vendorsTotal) {
        this.vendorsTotal = vendorsTotal;
    }

    /**
     * The int field is boxed so that toString() can be called on it. The result is never null.
     */
    public Integer getVendorsTotal() {
        return this.vendorsTotal;
    }

    public String getVendorsTotalAsString() {
        // The count is printed by Integer.toString with no grouping, so 1200 shows as "1200".
        return getVendorsTotal().toString();
    }

    public void setVendorsReserved(int vendorsReserved) {
        this.vendorsReserved = vendorsReserved;
    }

    public Integer getVendorsReserved() {
        return this.vendorsReserved;
    }

    public String getVendorsReservedAsString() {
        return getVendorsReserved().toString();
    }

    public void setVendorsPending(int vendorsPending) {
        this.vendorsPending = vendorsPending;
    }

    public Integer getVendorsPending() {
        return this.vendorsPending;
    }

    public String getVendorsPendingAsString() {
        return getVendorsPending().toString();
    }

    public void setVendorsRejected(int vendorsRejected) {
        this.vendorsRejected = vendorsRejected;
    }

    public Integer getVendorsRejected() {
        return this.vendorsRejected;
    }

    public String getVendorsRejectedAsString() {
        return getVendorsRejected().toString();
    }

    public void setCostsTotal(int costsTotal) {
        this.costsTotal = costsTotal;
    }

    public Integer getCostsTotal() {
        return this.costsTotal;
    }

    public String getCostsTotalAsString() {
        return getCostsTotal().toString();
    }

    public void setPaymentsTotal(int paymentsTotal) {
        this.paymentsTotal = paymentsTotal;
    }

    public Integer getPaymentsTotal() {
        return this.paymentsTotal;
    }

    public String getPaymentsTotalAsString() {
        return getPaymentsTotal().toString();
    }

    public void setPaymentsPaid(int paymentsPaid) {
        this.paymentsPaid = paymentsPaid;
    }

    public Integer getPaymentsPaid() {
        return this.paymentsPaid;
    }

    public String getPaymentsPaidAsString() {
        return getPaymentsPaid().toString();
    }

    public Integer getPaymentsPending() {
        // Pending payments are not stored; they are derived from the other two counts, e.g. 5
        // total - 2 paid = 3.
        return getPaymentsTotal() - getPaymentsPaid();
    }

    public String getPaymentsPendingAsString() {
        // The difference is not clamped, so 2 total payments with 5 paid print "-3".
        return getPaymentsPending().toString();
    }

}
