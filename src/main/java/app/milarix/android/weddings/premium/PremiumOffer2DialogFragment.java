/*
 * Full-screen paywall for the one-time premium offer product, shown beside the general product's
 * struck-through price. The base class binds the billing manager in onCreate, onCreateView wires
 * the purchase block and the close button, and onStart calls refresh. refresh reads both products
 * and the discount percent from the manager and fills the texts. Closing removes the launch extra
 * from the host's intent.
 */
package app.milarix.android.weddings.premium;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.milarix.android.R;
import app.milarix.android.base.BaseClass;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.billing.BillingManager;
import app.milarix.android.weddings.premium.base.BasePremiumDialogFragment;

import com.android.billingclient.api.ProductDetails;

import java.util.Currency;
import java.util.Locale;

/**
 * Single-offer paywall for premium forever: the offer product against the struck-through general
 * price.
 */
public class PremiumOffer2DialogFragment extends BasePremiumDialogFragment {

    /**
     * Intent extra name; onDismiss removes it from the host's intent.
     */
    public static final String SHOW_PREMIUM_DIALOG = "show_premium_offer2_dialog";

    /**
     * Both stay null until the manager has the products, and refresh reads them again each time it
     * runs.
     */
    private ProductDetails generalProduct;
    private ProductDetails offerProduct;

    private TextView percentField;
    private TextView offerField;
    private TextView previousPriceField;
    private TextView actualPriceField;

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_premium_offer_2, container, false);
        percentField = view.findViewById(R.id.premium_dialog_percent);
        offerField = view.findViewById(R.id.premium_dialog_offer);
        previousPriceField = view.findViewById(R.id.premium_dialog_price_previous);
        actualPriceField = view.findViewById(R.id.premium_dialog_price_actual);
        LinearLayout blockLayout = view.findViewById(R.id.premium_dialog_block);
        View closeButton = view.findViewById(R.id.premium_dialog_button_close);
        // A tap starts nothing while a purchase is processing or before the offer has loaded
        blockLayout.setOnClickListener(v -> {
            if (!manager.getProcessing() && offerProduct != null) {
                Helper.setAnalyticsEvent(context, "button", "purchase", offerProduct.getProductId());
                manager.startPurchaseFlow(offerProduct);
            }
        });
        // Adds the strike-through flag to the existing paint flags rather than replacing them.
        previousPriceField.setPaintFlags(previousPriceField.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        closeButton.setOnClickListener(v -> {
            Helper.setAnalyticsEvent(context, "button", "dialog", "close");
            dismissAllowingStateLoss();
        });
        return view;
    }

    @Override public void onStart() {
        super.onStart();
        refresh();
    }

    @Override public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Removes the extra, so later reads of the host's intent no longer carry the request to
        // show this dialog.
        context.getIntent().removeExtra(SHOW_PREMIUM_DIALOG);
    }

    @Override public void refresh() {
        super.refresh();
        generalProduct = manager.getProduct(BillingManager.PREMIUM_GENERAL_FOREVER);
        offerProduct = manager.getProduct(BillingManager.PREMIUM_OFFER_FOREVER);
        // The percent comes from the manager and is not computed from the two prices shown.
        int discount = manager.getOffer2Percent();
        // The US currency's symbol, in the default locale, goes with the built-in prices.
        String currencySymbol = Currency.getInstance(new Locale("en", "US")).getSymbol();
        // Built-in prices are kept unless both one-time offers have loaded
        double previousPrice = 59.99;
        double actualPrice = 29.99;
        ProductDetails.OneTimePurchaseOfferDetails general = generalProduct != null ? generalProduct.getOneTimePurchaseOfferDetails() : null;
        ProductDetails.OneTimePurchaseOfferDetails offer = offerProduct != null ? offerProduct.getOneTimePurchaseOfferDetails() : null;
        if (general != null && offer != null) {
            // The store gives prices in micros; for example, 29990000 becomes 29.99.
            previousPrice = general.getPriceAmountMicros() / 1000000d;
            actualPrice = offer.getPriceAmountMicros() / 1000000d;
            // The symbol follows the general product's currency and is used for both prices.
            currencySymbol = Currency.getInstance(general.getPriceCurrencyCode()).getSymbol();
        }
        // The same percent appears twice: on its own and inside the offer sentence.
        percentField.setText(getString(R.string.home_premium_discount_percent, String.valueOf(discount)));
        offerField.setText(getString(R.string.premium_offer2_dialog_description_1, getString(R.string.format_percent, String.valueOf(discount))));
        previousPriceField.setText(getString(R.string.format_currency, BaseClass.getDoubleAsLocale(previousPrice), currencySymbol));
        actualPriceField.setText(getString(R.string.format_currency, BaseClass.getDoubleAsLocale(actualPrice), currencySymbol));
    }
}
