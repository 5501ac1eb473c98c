/*
 * Shows a full-screen single-offer dialog that sells a discounted twelve-month offer product
 * against the regular twelve-month product, with a countdown to the next local midnight.
 * onCreateView binds the views, wires the purchase, overlay and close clicks, and starts the
 * countdown on a main-thread Handler. Each onStart calls refresh, which reloads both products from
 * the shared billing manager and fills in the percent, the prices and the ownership overlay.
 * Dismissing the dialog removes its show-request extra from the host activity's intent.
 */
package app.milarix.android.weddings.premium;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.milarix.android.R;
import app.milarix.android.base.BaseClass;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.billing.BillingManager;
import app.milarix.android.weddings.premium.base.BasePremiumDialogFragment;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.Calendar;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class PremiumOffer1DialogFragment extends BasePremiumDialogFragment {

    /**
     * Intent extra key; onDismiss removes it from the host activity's intent.
     */
    public static final String SHOW_PREMIUM_DIALOG = "show_premium_offer1_dialog";

    /**
     * generalProduct supplies only the struck-through comparison price, and offerProduct is the
     * one actually bought; null means the details are not loaded.
     */
    private ProductDetails generalProduct;
    private ProductDetails offerProduct;

    private TextView percentField;
    private TextView offerField;
    private TextView previousPriceField;
    private TextView actualPriceField;
    private TextView hoursField;
    private TextView minutesField;
    private TextView secondsField;
    private View disableView;

    /**
     * Bound to the main looper, so the countdown can update views directly from its runnable.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_premium_offer_1, container, false);
        percentField = view.findViewById(R.id.premium_dialog_percent);
        offerField = view.findViewById(R.id.premium_dialog_offer);
        previousPriceField = view.findViewById(R.id.premium_dialog_price_previous);
        actualPriceField = view.findViewById(R.id.premium_dialog_price_actual);
        hoursField = view.findViewById(R.id.premium_dialog_hours);
        minutesField = view.findViewById(R.id.premium_dialog_minutes);
        secondsField = view.findViewById(R.id.premium_dialog_seconds);
        LinearLayout blockLayout = view.findViewById(R.id.premium_dialog_block);
        disableView = view.findViewById(R.id.premium_dialog_button_disable);
        View closeButton = view.findViewById(R.id.premium_dialog_button_close);
        // The whole block buys the offer, but only when no flow is in progress and the offer
        // details are loaded.
        blockLayout.setOnClickListener(v -> {
            if (!manager.getProcessing() && offerProduct != null) {
                Helper.setAnalyticsEvent(context, "button", "purchase", offerProduct.getProductId());
                manager.startPurchaseFlow(offerProduct);
            }
        });
        // Shown over the purchase block when the offer is already owned; a click only explains
        // this in an alert.
        View.OnClickListener disableClickListener = v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.dialog_title_alert);
            builder.setMessage(R.string.premium_general_dialog_subscription_disable);
            builder.show();
        };
        disableView.setOnClickListener(disableClickListener);
        previousPriceField.setPaintFlags(previousPriceField.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Countdown until the next midnight, updated every second
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The target is computed again on every tick as tomorrow at 00:00:00 local time,
                // so the countdown rolls over by itself after midnight.
                Calendar now = Calendar.getInstance();
                Calendar future = Calendar.getInstance();
                future.add(Calendar.DAY_OF_YEAR, 1);
                future.set(Calendar.HOUR_OF_DAY, 0);
                future.set(Calendar.MINUTE, 0);
                future.set(Calendar.SECOND, 0);
                long nowTime = now.getTimeInMillis();
                long futureTime = future.getTimeInMillis();
                long diffms = futureTime - nowTime;
                // One second is subtracted before whole seconds are taken. Example: at exactly
                // 22:30:00 the difference is 5400000 ms, so diffsec = 5399, hours = 1, and the
                // display reads 01:29:59.
                long diffsec = (diffms - 1000) / 1000;
                long diffHours = diffsec / 3600;
                if (diffHours > 0) {
                    // For diffHours ≥ 1 the remainder equals diffsec − diffHours × 3600, because
                    // diffsec is below (diffHours + 1) × 3600: 5399 % 3600 = 1799.
                    diffsec = diffsec % (diffHours * 3600);
                }
                long diffMinutes = diffsec / 60;
                if (diffMinutes > 0) {
                    // The same step for minutes: 1799 / 60 = 29, and 1799 % 1740 = 59 seconds.
                    diffsec = diffsec % (diffMinutes * 60);
                }
                // Each part is clamped and zero-padded to two digits.
                hoursField.setText(String.format(Locale.getDefault(), "%02d", Math.min(diffHours, 24)));
                minutesField.setText(String.format(Locale.getDefault(), "%02d", Math.min(diffMinutes, 60)));
                secondsField.setText(String.format(Locale.getDefault(), "%02d", diffsec <= 60 ? diffsec : 60));
                // The runnable reposts itself, so it ticks once per second for as long as it keeps
                // being posted.
                handler.postDelayed(this, 1000);
            }
        };
        // Posting instead of calling run directly puts the first tick on the handler's queue as
        // well.
        handler.post(runnable);
        closeButton.setOnClickListener(v -> {
            Helper.setAnalyticsEvent(context, "button", "dialog", "close");
            dismissAllowingStateLoss();
        });
        return view;
    }

    @Override public void onStart() {
        super.onStart();
        // Refreshing on each start picks up product details or purchases that arrived after
        // creation.
        refresh();
    }

    @Override public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        context.getIntent().removeExtra(SHOW_PREMIUM_DIALOG);
    }

    @Override public void refresh() {
        super.refresh();
        refreshData();
        int discount = manager.getOffer1Percent();
        // Starts as the US dollar symbol and is replaced only when both pricing phases load.
        String currencySymbol = Currency.getInstance(new Locale("en", "US")).getSymbol();
        ProductDetails.PricingPhase monthPriceActual = BillingManager.getPricingPhase(generalProduct);
        ProductDetails.PricingPhase monthPriceDiscount = BillingManager.getPricingPhase(offerProduct);
        // Fallback prices are kept unless both phases load; micros become units, for example
        // 14990000 / 1000000 = 14.99.
        double previousPrice = 29.99;
        double actualPrice = 14.99;
        if (monthPriceActual != null && monthPriceDiscount != null) {
            previousPrice = monthPriceActual.getPriceAmountMicros() / 1000000d;
            actualPrice = monthPriceDiscount.getPriceAmountMicros() / 1000000d;
            currencySymbol = Currency.getInstance(monthPriceActual.getPriceCurrencyCode()).getSymbol();
        }
        // The percent comes from the manager, not from the two prices, so it can differ from the
        // actual ratio of the prices shown.
        percentField.setText(getString(R.string.home_premium_discount_percent, String.valueOf(discount)));
        offerField.setText(getString(R.string.premium_offer1_dialog_description_1, getString(R.string.format_percent, String.valueOf(discount))));
        previousPriceField.setText(getString(R.string.format_currency, BaseClass.getDoubleAsLocale(previousPrice), currencySymbol));
        actualPriceField.setText(getString(R.string.format_currency, BaseClass.getDoubleAsLocale(actualPrice), currencySymbol));
        // The overlay appears when any purchase lists the offer product's ID.
        List<Purchase> purchases = manager.getPurchases();
        for (Purchase purchase : purchases) {
            List<String> products = purchase.getProducts();
            if (offerProduct != null && products.contains(offerProduct.getProductId())) {
                disableView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void refreshData() {
        // Both IDs are fixed twelve-month products; refresh reads these fields right after this
        // call.
        generalProduct = manager.getProduct("premium.general.month_12.1");
        offerProduct = manager.getProduct("premium.offer.month_12.1");
    }

}
