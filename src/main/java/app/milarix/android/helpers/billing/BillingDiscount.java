/*
 * Decides whether a discounted premium product may be offered and how many percent off it is, from
 * the install date and a "premium_discount_time" string in shared preferences. checkAvailable
 * compares the two SKU prices and the day counts. checkAvailableAndStart also stores today as the
 * offer time through the activity's preferences and removes the notification flag. The static
 * checkNotificationAndStart lets a notification through once the last offer is more than nine days
 * old.
 */
package app.milarix.android.helpers.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.milarix.android.base.BaseActivity;
import app.milarix.android.helpers.Helper;

import com.android.billingclient.api.SkuDetails;

import java.util.Date;

public class BillingDiscount {

    private BaseActivity activity;
    private SkuDetails premium;
    private SkuDetails discount;

    /**
     * Stays 0 until checkAvailable reaches the price step, and keeps the last computed value after
     * that.
     */
    private int percent = 0;

    BillingDiscount (BaseActivity activity, SkuDetails premium, SkuDetails discount) {
        this.activity = activity;
        this.premium = premium;
        this.discount = discount;
    }

    public SkuDetails getPremium () {
        return this.premium;
    }

    public SkuDetails getDiscount () {
        return this.discount;
    }

    boolean checkAvailable () {

        Integer days = Helper.getDateDifferenceInDays(Helper.getCurrentDate(), Helper.getInstallDate(this.activity));
        Integer discount = getDaysFromLastDiscount(this.activity);
        // Both SKUs must be present, the install day itself is excluded (days 0), and the last
        // offer must be from today (0) or more than 4 days ago.
        boolean check = (this.premium!=null && this.discount!=null && discount!=null && days!=null && days!=0 && (discount==0 || discount>4));
        if (check) {

            // Logged only for a fresh offer after the gap, not for a repeat on the same day.
            if (discount > 4) {
                Helper.setAnalyticsEvent(this.activity, "event_occur", "premium_discount");
            }
            // Discount percent rounded to the nearest multiple of 5
            this.percent = 100 - (int)(this.discount.getPriceAmountMicros() * 100 / this.premium.getPriceAmountMicros());
            // Integer rounding to the nearest 5, e.g. 10,000,000 and 6,300,000 micros give
            // 100-63=37, and (37+2)/5*5=35, while 38 gives 40.
            this.percent = (this.percent + 2) /5*5;
            // Rejects offers rounding below 10 or above 90 percent.
            check = this.percent>=10 && this.percent<=90;
        }
        return check;
    }

    public boolean checkAvailableAndStart () {

        boolean check = checkAvailable();
        if (check) {
            activity.getPreferences().edit()
                    .putString("premium_discount_time", Helper.getStringFromDate(Helper.getCurrentDate()))
                    .remove("premium_discount_notification")
                    .apply();
        }
        return check;
    }

    public int getPercent () {
        return this.percent;
    }

    private static Integer getDaysFromLastDiscount (Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String timeString = preferences.getString("premium_discount_time", null);
        Date time = Helper.getDateFromString(Helper.FORMAT_DATE_MAIN, timeString);
        // With no readable stored time, the install date is saved as the starting point for later
        // calls; this call still passes the null date.
        if (time == null) {
            preferences.edit()
                    .putString("premium_discount_time", Helper.getStringFromDate(Helper.getInstallDate(context)))
                    .apply();
        }
        return Helper.getDateDifferenceInDays(Helper.getCurrentDate(), time);
    }

    public static boolean checkNotificationAndStart (Context context) {
        boolean check = false;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Integer discount = getDaysFromLastDiscount(context);
        boolean alreadyShow = preferences.getBoolean("premium_discount_notification", false);
        // Fires once after more than nine days; the flag blocks repeats until
        // checkAvailableAndStart removes it.
        if (discount!=null && discount>9 && !alreadyShow) {
            preferences.edit().putBoolean("premium_discount_notification", true).apply();
            check = true;
        }
        return check;
    }

}
