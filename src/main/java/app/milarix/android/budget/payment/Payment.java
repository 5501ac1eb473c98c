/*
 * Holds one payment toward a cost: the owning cost's id, a name, an optional amount, a date and a
 * paid flag, on top of the shared fields from WeddingClass. The locale getters turn the raw name,
 * amount and date into display text through base class helpers, and PaymentDatabase reads and
 * writes each field.
 */
package app.milarix.android.budget.payment;

import android.content.Context;

import app.milarix.android.WeddingClass;

import java.util.Date;

/**
 * One payment of a cost; complete means paid.
 */
public class Payment extends WeddingClass {

    private int id_cost;
    private String name;
    /**
     * Boxed so that a payment without an amount stays null; PaymentDatabase stores it and reads it
     * back as SQL NULL.
     */
    private Double amount;
    private Date date;
    private boolean complete = false;

    public Payment(Context context) {
        super(context);
    }

    public int getIdCost() {
        return id_cost;
    }

    public void setIdCost(int id_cost) {
        this.id_cost = id_cost;
    }

    public String getName() {
        return name;
    }

    public String getLocaleName() {
        return getLocaleValue(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getAmount() {
        return amount;
    }

    public String getAmountAsLocale() {
        // A null amount is shown as zero rather than reaching the formatter as null.
        return getDoubleAsLocale(amount != null ? amount : 0);
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Date getDate() {
        return date;
    }

    public String getDateAsString() {
        return getDateAsString(date);
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}
