/*
 * One budget cost of a wedding, with an optional category, name, note and amount. CostDatabase
 * fills the two payment counts from subqueries, and the budget screen shows them. The name is
 * shown through getLocaleName, so built-in names appear translated.
 */
package app.milarix.android.budget.cost;

import android.content.Context;

import app.milarix.android.WeddingClass;

import java.math.BigDecimal;

/**
 * A budget item; the counts of its payments are read with it and are not stored.
 */
public class Cost extends WeddingClass {

    private Integer id_category;
    private String name;
    private String note;
    private Double amount;
    private int paymentsTotal = 0;
    private int paymentsComplete = 0;

    public Cost(Context context) {
        super(context);
    }

    public Integer getIdCategory() {
        return id_category;
    }

    public void setIdCategory(Integer id_category) {
        this.id_category = id_category;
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

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Double getAmount() {
        return amount;
    }

    /**
     * The amount as the form edits it, without exponent or trailing zeros; null if none.
     */
    public String getAmountAsString() {
        // Going through String.valueOf keeps binary noise out of the BigDecimal; for example,
        // 1500.0 becomes "1500" and 12.50 becomes "12.5".
        return amount != null ? new BigDecimal(String.valueOf(amount)).stripTrailingZeros().toPlainString() : null;
    }

    public String getAmountAsLocale() {
        // A missing amount shows as 0.
        return getDoubleAsLocale(amount != null ? amount : 0);
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public int getPaymentsTotal() {
        return paymentsTotal;
    }

    public int getPaymentsComplete() {
        return paymentsComplete;
    }

    public void setPayments(int total, int complete) {
        this.paymentsTotal = total;
        this.paymentsComplete = complete;
    }
}
