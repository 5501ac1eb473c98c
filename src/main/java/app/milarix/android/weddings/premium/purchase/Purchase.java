/*
 * Carries one purchase record: product and purchase ids, a vendor string, a type, a token and
 * three dates. The dates are exposed only as text through getDateAsString; no Date getters are
 * offered.
 */
package app.milarix.android.weddings.premium.purchase;

import android.content.Context;

import app.milarix.android.WeddingClass;

import java.util.Date;

/**
 * A verified purchase of premium for one wedding (row of "purchases"); date_expiration is null
 * for a purchase that does not expire.
 */
public class Purchase extends WeddingClass {

    private String id_product;
    private String id_purchase;
    private String vendor;
    private String type;
    private String token;
    private Date date_purchase;
    private Date date_expiration;
    /**
     * Time of the last verification, read back only as text.
     */
    private Date verification;

    public Purchase(Context context) {
        super(context);
    }

    public String getIdProduct() {
        return id_product;
    }

    public void setIdProduct(String id_product) {
        this.id_product = id_product;
    }

    public String getIdPurchase() {
        return id_purchase;
    }

    public void setIdPurchase(String id_purchase) {
        this.id_purchase = id_purchase;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDatePurchaseAsString() {
        return getDateAsString(date_purchase);
    }

    public void setDatePurchase(Date date_purchase) {
        this.date_purchase = date_purchase;
    }

    /**
     * The date is null for a purchase that does not expire, so the text is whatever
     * getDateAsString gives for null.
     */
    public String getDateExpirationAsString() {
        return getDateAsString(date_expiration);
    }

    public void setDateExpiration(Date date_expiration) {
        this.date_expiration = date_expiration;
    }

    public String getVerificationAsString() {
        return getDateAsString(verification);
    }

    public void setVerification(Date verification) {
        this.verification = verification;
    }
}
