/*
 * Holds one vendor row in memory: optional category and cost ids, contact fields, an amount and a
 * status string. The screens read it through its locale and formatting getters, which turn the raw
 * name, address and amount into display or form text. The setters store exactly what the dialog
 * passes back. Status falls back to pending when it is unset, so isStatus compares against that
 * default rather than against null.
 */
package app.milarix.android.vendors.vendor;

import android.content.Context;

import app.milarix.android.R;
import app.milarix.android.WeddingClass;

import java.math.BigDecimal;

/**
 * A vendor of the wedding, optionally in a category and linked to a cost; status is "reserved",
 * "pending" or "rejected".
 */
public class Vendor extends WeddingClass {

    /**
     * Null when the vendor has no category; the dialog stores null for a selected id that is not
     * positive.
     */
    private Integer id_category;
    private Integer id_cost;
    private String name;
    private String note;
    private String phone;
    private String email;
    private String site;
    private String address;
    /**
     * Null means no amount, and the vendor screen then hides the amount row.
     */
    private Double amount;
    private String status;

    public Vendor(Context context) {
        super(context);
    }

    public Integer getIdCategory() {
        return id_category;
    }

    public void setIdCategory(Integer id_category) {
        this.id_category = id_category;
    }

    public Integer getIdCost() {
        return id_cost;
    }

    public void setIdCost(Integer id_cost) {
        this.id_cost = id_cost;
    }

    public String getName() {
        return name;
    }

    // Never empty: the lists sort by it and index its first letter
    public String getLocaleName() {
        return getStringWithDefault(getLocaleValue(name), R.string.vendor_name_null);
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getAddress() {
        return address;
    }

    public String getLocaleAddress() {
        return getLocaleValue(address);
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Double getAmount() {
        return amount;
    }

    /**
     * The amount as the form edits it, without exponent or trailing zeros; null if none.
     */
    public String getAmountAsString() {
        // Going through String.valueOf keeps the double's shortest decimal text. For example,
        // 1500.0 becomes 1.5E+3 after stripping, and toPlainString turns it back into 1500, while
        // 12.50 gives 12.5.
        return amount != null ? new BigDecimal(String.valueOf(amount)).stripTrailingZeros().toPlainString() : null;
    }

    public String getAmountAsLocale() {
        return getDoubleAsLocale(amount);
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    // A vendor without a status is pending
    public String getStatus() {
        return status != null ? status : "pending";
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isStatus(String status) {
        // Compares against the defaulted status, so isStatus("pending") is true for a vendor whose
        // status was never set, and a null argument gives false.
        return getStatus().equals(status);
    }
}
