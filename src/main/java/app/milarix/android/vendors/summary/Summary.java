package app.milarix.android.vendors.summary;

import app.milarix.android.base.BaseClass;

/**
 * Holds the totals for one category. Only the balance and the pending payment count are derived;
 * every other value is whatever the caller set.
 */
public final class Summary {

    private double amount;

    private double paid;

    private double pending;

    private int vendorsTotal;

    private int vendorsReserved;

    private int vendorsPending;

    private int vendorsRejected;

    private int costsTotal;

    private int paymentsTotal;

    private int paymentsPaid;

    double getAmount() {
        return amount;
    }

    String getAmountAsLocale() {
        return BaseClass.getDoubleAsLocale(getAmount());
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    private double getPaid() {
        return paid;
    }

    String getPaidAsLocale() {
        return BaseClass.getDoubleAsLocale(getPaid());
    }

    public void setPaid(double paid) {
        this.paid = paid;
    }

    double getPending() {
        return pending;
    }

    String getPendingAsLocale() {
        return BaseClass.getDoubleAsLocale(getPending());
    }

    public void setPending(double pending) {
        this.pending = pending;
    }

    /**
     * The balance is what is left after paid and pending sums, e.g. 1000 - 300 - 200 = 500. It
     * goes negative when paid plus pending exceed the amount.
     */
    double getBalance() {
        return getAmount() - getPaid() - getPending();
    }

    String getBalanceAsLocale() {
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
    private Integer getVendorsTotal() {
        return this.vendorsTotal;
    }

    public String getVendorsTotalAsString() {
        return getVendorsTotal().toString();
    }

    public void setVendorsReserved(int vendorsReserved) {
        this.vendorsReserved = vendorsReserved;
    }

    Integer getVendorsReserved() {
        return this.vendorsReserved;
    }

    public String getVendorsReservedAsString() {
        return getVendorsReserved().toString();
    }

    public void setVendorsPending(int vendorsPending) {
        this.vendorsPending = vendorsPending;
    }

    Integer getVendorsPending() {
        return this.vendorsPending;
    }

    public void setVendorsRejected(int vendorsRejected) {
        this.vendorsRejected = vendorsRejected;
    }

    Integer getVendorsRejected() {
        return this.vendorsRejected;
    }

    public void setCostsTotal(int costsTotal) {
        this.costsTotal = costsTotal;
    }

    private Integer getCostsTotal() {
        return this.costsTotal;
    }

    String getCostsTotalAsString() {
        return getCostsTotal().toString();
    }

    public void setPaymentsTotal(int paymentsTotal) {
        this.paymentsTotal = paymentsTotal;
    }

    private Integer getPaymentsTotal() {
        return this.paymentsTotal;
    }

    String getPaymentsTotalAsString() {
        return getPaymentsTotal().toString();
    }

    public void setPaymentsPaid(int paymentsPaid) {
        this.paymentsPaid = paymentsPaid;
    }

    private Integer getPaymentsPaid() {
        return this.paymentsPaid;
    }

    String getPaymentsPaidAsString() {
        return getPaymentsPaid().toString();
    }

    private Integer getPaymentsPending() {
        // Pending payments are not stored; they are derived from the other two counts, e.g. 5
        // total - 2 paid = 3.
        return getPaymentsTotal() - getPaymentsPaid();
    }

    String getPaymentsPendingAsString() {
        return getPaymentsPending().toString();
    }

}
