/*
 * Shows a full-screen premium purchase dialog that offers a one-month, a twelve-month and a
 * lifetime product, each in a regular and a discounted variant. onCreateView binds the views and
 * wires the clicks. Each onStart calls refresh, which first reloads the discount flag and the six
 * products from the shared billing manager, then fills in the prices, the savings tag and the
 * ownership overlays. The discount flag decides both which prices are shown and which product a
 * click buys, so the display and the purchase read the same field. Dismissing the dialog removes
 * its show-request extra from the host activity's intent.
 */
package app.milarix.android.weddings.premium;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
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
import app.milarix.android.helpers.Language;
import app.milarix.android.helpers.billing.BillingManager;
import app.milarix.android.weddings.premium.base.BasePremiumDialogFragment;
import app.milarix.android.weddings.wedding.Wedding;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class PremiumGeneralDialogFragment extends BasePremiumDialogFragment {

    /**
     * Intent extra key; onDismiss removes it from the host activity's intent when the dialog
     * closes.
     */
    public static final String SHOW_PREMIUM_DIALOG = "show_premium_general_dialog";

    /**
     * Dialog variants differ only in the title that onCreateView chooses; null or any other value
     * gets the main title.
     */
    public static final String TYPE_MAIN = "main";
    public static final String TYPE_LIMIT = "limit";
    public static final String TYPE_ACCESS = "access";

    /**
     * Stays TYPE_MAIN when the no-argument constructor is used.
     */
    private String type = TYPE_MAIN;

    /**
     * Regular and discounted product details for each term are reloaded by refreshData on every
     * refresh. The code treats null as "not loaded": fallback prices are shown, and clicks on that
     * product do nothing.
     */
    private ProductDetails generalMonth1Product;
    private ProductDetails discountMonth1Product;

    private ProductDetails generalMonth12Product;
    private ProductDetails discountMonth12Product;

    private ProductDetails generalForeverProduct;
    private ProductDetails discountForeverProduct;

    /**
     * Set from BillingManager.isDiscount in refreshData; it selects both the displayed prices and
     * the product the click listener buys.
     */
    private boolean isDiscount = false;

    private LinearLayout discountBlock;

    private TextView discountField;

    private TextView previousPriceMonth1Field;
    private TextView actualPriceMonth1Field;
    private TextView monthlyMonth1Field;

    /**
     * Overlay over the one-month button, made visible by refresh when an owned purchase contains
     * the currently selected one-month product; a click on it shows an alert instead of buying.
     */
    private View month1DisableView;

    private TextView tagMonth12Field;
    private TextView previousPriceMonth12Field;
    private TextView actualPriceMonth12Field;
    private TextView monthlyMonth12Field;

    private View month12DisableView;

    private TextView previousPriceForeverField;
    private TextView actualPriceForeverField;

    private LinearLayout adviceBlock;

    /**
     * The fragment framework needs a no-argument constructor to recreate the dialog; in that case
     * items is not set and type keeps TYPE_MAIN.
     */
    public PremiumGeneralDialogFragment() {
    }

    /**
     * Assigns items, a field inherited from the base fragment.
     */
    public PremiumGeneralDialogFragment(List<Wedding> items, String type) {
        super();
        this.items = items;
        this.type = type;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set in onCreate, before the dialog window is built from it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_premium_general, container, false);
        TextView nameField = view.findViewById(R.id.premium_dialog_name);
        discountField = view.findViewById(R.id.premium_dialog_discount_text);
        previousPriceMonth1Field = view.findViewById(R.id.premium_dialog_button_month1_price_previous);
        actualPriceMonth1Field = view.findViewById(R.id.premium_dialog_button_month1_price_actual);
        monthlyMonth1Field = view.findViewById(R.id.premium_dialog_button_month1_monthly);
        tagMonth12Field = view.findViewById(R.id.premium_dialog_button_month12_tag);
        previousPriceMonth12Field = view.findViewById(R.id.premium_dialog_button_month12_price_previous);
        actualPriceMonth12Field = view.findViewById(R.id.premium_dialog_button_month12_price_actual);
        monthlyMonth12Field = view.findViewById(R.id.premium_dialog_button_month12_monthly);
        previousPriceForeverField = view.findViewById(R.id.premium_dialog_button_forever_price_previous);
        actualPriceForeverField = view.findViewById(R.id.premium_dialog_button_forever_price_actual);
        TextView legalField = view.findViewById(R.id.premium_dialog_info_legal);
        LinearLayout blockLayout = view.findViewById(R.id.premium_dialog_block);
        discountBlock = view.findViewById(R.id.premium_dialog_discount);
        LinearLayout button1Layout = view.findViewById(R.id.premium_dialog_button_month1);
        month1DisableView = view.findViewById(R.id.premium_dialog_button_month1_disable);
        LinearLayout button12Layout = view.findViewById(R.id.premium_dialog_button_month12);
        month12DisableView = view.findViewById(R.id.premium_dialog_button_month12_disable);
        LinearLayout buttonForeverLayout = view.findViewById(R.id.premium_dialog_button_forever);
        adviceBlock = view.findViewById(R.id.premium_dialog_advice);
        View closeButton = view.findViewById(R.id.premium_dialog_button_close);
        // The main title is the default, and only the access and limit types replace it.
        int nameResource = R.string.premium_general_dialog_title_main;
        if (type != null) {
            switch (type) {
                case TYPE_ACCESS:
                    nameResource = R.string.premium_general_dialog_title_access;
                    break;
                case TYPE_LIMIT:
                    nameResource = R.string.premium_general_dialog_title_limit;
                    break;
            }
        }
        nameField.setText(nameResource);
        // One listener serves all purchase areas; it picks the regular or discounted product for
        // the clicked button according to isDiscount.
        View.OnClickListener productClickListener = v -> {
            ProductDetails productDetails = null;
            int id = v.getId();
            if (id == R.id.premium_dialog_button_month1) {
                if (isDiscount) {
                    productDetails = discountMonth1Product;
                } else {
                    productDetails = generalMonth1Product;
                }
            } else
            if (id == R.id.premium_dialog_button_forever) {
                if (isDiscount) {
                    productDetails = discountForeverProduct;
                } else {
                    productDetails = generalForeverProduct;
                }
            } else {
                if (isDiscount) {
                    productDetails = discountMonth12Product;
                } else {
                    productDetails = generalMonth12Product;
                }
            }
            // No purchase starts while the manager reports a flow in progress, or when the product
            // details were not loaded; in both cases the click is ignored.
            if (!manager.getProcessing() && productDetails != null) {
                Helper.setAnalyticsEvent(context, "button", "purchase", productDetails.getProductId());
                manager.startPurchaseFlow(productDetails);
            }
        };
        button1Layout.setOnClickListener(productClickListener);
        button12Layout.setOnClickListener(productClickListener);
        buttonForeverLayout.setOnClickListener(productClickListener);
        blockLayout.setOnClickListener(productClickListener);
        // Shared by both subscription overlays; it only shows an informational alert and starts no
        // purchase.
        View.OnClickListener disableClickListener = v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.dialog_title_alert);
            builder.setMessage(R.string.premium_general_dialog_subscription_disable);
            builder.show();
        };
        month1DisableView.setOnClickListener(disableClickListener);
        month12DisableView.setOnClickListener(disableClickListener);
        // Strike-through is applied once at creation, and refresh later fills in the text and
        // toggles visibility.
        previousPriceMonth1Field.setPaintFlags(previousPriceMonth1Field.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        previousPriceMonth12Field.setPaintFlags(previousPriceMonth12Field.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        previousPriceForeverField.setPaintFlags(previousPriceForeverField.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The advice block is shown only by refresh under the language and currency check; a click
        // hands feedback to the host context.
        adviceBlock.setOnClickListener(v -> {
            context.sendFeedbackByIntent();
        });
        // LinkMovementMethod makes links inside the legal text respond to taps.
        legalField.setMovementMethod(LinkMovementMethod.getInstance());
        closeButton.setOnClickListener(v -> {
            Helper.setAnalyticsEvent(context, "button", "dialog", "close");
            // Closing with dismissAllowingStateLoss does not throw if the host has already saved
            // its state.
            dismissAllowingStateLoss();
        });
        return view;
    }

    @Override public void onStart() {
        super.onStart();
        // Refreshing on every start means prices and overlays pick up product details or purchases
        // that arrived after the view was created.
        refresh();
    }

    @Override public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clears the request extra so the activity intent no longer carries it once the dialog is
        // gone.
        context.getIntent().removeExtra(SHOW_PREMIUM_DIALOG);
    }

    @Override public void refresh() {
        super.refresh();
        // Must run before the price code below, which reads isDiscount and the six product fields
        // that refreshData assigns.
        refreshData();
        int discount = manager.getDiscountPercent();
        // Starts as the US dollar symbol; each price block below that loads replaces it, so the
        // lifetime block's currency wins when all three load.
        String currencySymbol = Currency.getInstance(new Locale("en", "US")).getSymbol();
        ProductDetails.PricingPhase month1PriceActual = BillingManager.getPricingPhase(generalMonth1Product);
        ProductDetails.PricingPhase month1PriceDiscount = BillingManager.getPricingPhase(discountMonth1Product);
        // Fallback prices are used when either pricing phase is missing; both phases must be
        // present to replace them.
        double previousPriceMonth1 = 5.99;
        double actualPriceMonth1 = 4.49;
        if (month1PriceActual != null && month1PriceDiscount != null) {
            // Billing amounts are in micros: 5990000 / 1000000 gives 5.99.
            previousPriceMonth1 = month1PriceActual.getPriceAmountMicros() / 1000000d;
            actualPriceMonth1 = month1PriceDiscount.getPriceAmountMicros() / 1000000d;
            currencySymbol = Currency.getInstance(month1PriceActual.getPriceCurrencyCode()).getSymbol();
        }
        ProductDetails.PricingPhase month12PriceActual = BillingManager.getPricingPhase(generalMonth12Product);
        ProductDetails.PricingPhase month12PriceDiscount = BillingManager.getPricingPhase(discountMonth12Product);
        double previousPriceMonth12 = 29.99;
        double actualPriceMonth12 = 22.49;
        if (month12PriceActual != null && month12PriceDiscount != null) {
            previousPriceMonth12 = month12PriceActual.getPriceAmountMicros() / 1000000d;
            actualPriceMonth12 = month12PriceDiscount.getPriceAmountMicros() / 1000000d;
            currencySymbol = Currency.getInstance(month12PriceActual.getPriceCurrencyCode()).getSymbol();
        }
        double previousPriceForever = 59.99;
        double actualPriceForever = 44.99;
        // The lifetime product is a one-time purchase, so its price comes from
        // OneTimePurchaseOfferDetails rather than a subscription pricing phase.
        if (generalForeverProduct != null && discountForeverProduct != null) {
            ProductDetails.OneTimePurchaseOfferDetails details = generalForeverProduct.getOneTimePurchaseOfferDetails();
            ProductDetails.OneTimePurchaseOfferDetails detailsDiscount = discountForeverProduct.getOneTimePurchaseOfferDetails();
            if (details != null && detailsDiscount != null) {
                previousPriceForever = details.getPriceAmountMicros() / 1000000d;
                actualPriceForever = detailsDiscount.getPriceAmountMicros() / 1000000d;
                currencySymbol = Currency.getInstance(details.getPriceCurrencyCode()).getSymbol();
            }
        }
        // In discount mode the previous price is shown struck through and the discounted price as
        // actual; otherwise only the regular price is shown, in the actual field.
        if (isDiscount) {
            // Monthly equivalent of the discounted annual price, for example 22.49 / 12 ≈ 1.87.
            double monthlyMonth12Area = actualPriceMonth12 / 12d;
            discountField.setText(getString(R.string.premium_general_dialog_discount, getString(R.string.format_percent, String.valueOf(discount))));
            previousPriceMonth1Field.setText(getString(R.string.format_currency, BaseClass.getDoubleAsLocale(previousPriceMonth1), currencySymbol));
            actualPriceMonth1Field.setText(getString(R.string.format_currency, BaseClass.getDoubleAsLocale(actualPriceMonth1), currencySymbol));
            String monthlyMonth1 = getString(R.string.format_currency, BaseClass.getDoubleAsLocale(actualPriceMonth1), currencySymbol);
            monthlyMonth1Field.setText(getString(R.string.premium_general_dialog_button_month1_monthly, monthlyMonth1));
            // Percent saved by the annual plan against twelve discounted monthly payments,
            // truncated by the int cast. With fallbacks: 22.49 × 100 / (12 × 4.49) ≈ 41.74, so 100
            // − 41.74 = 58.25 and the tag shows 58.
            int tagMonth12 = (int) (100 - (actualPriceMonth12 * 100 / (12 * actualPriceMonth1)));
            tagMonth12Field.setText(getString(R.string.premium_general_dialog_button_month12_tag, String.valueOf(tagMonth12)));
            previousPriceMonth12Field.setText(getString(R.string.format_currency, BaseClass.getDoubleAsLocale(previousPriceMonth12), currencySymbol));
            actualPriceMonth12Field.setText(getString(R.string.format_currency, BaseClass.getDoubleAsLocale(actualPriceMonth12), currencySymbol));
            String monthlyMonth12 = getString(R.string.format_currency, BaseClass.getDoubleAsLocale(monthlyMonth12Area), currencySymbol);
            monthlyMonth12Field.setText(getString(R.string.premium_general_dialog_button_month12_monthly, monthlyMonth12));
            previousPriceForeverField.setText(getString(R.string.format_currency, BaseClass.getDoubleAsLocale(previousPriceForever), currencySymbol));
            actualPriceForeverField.setText(getString(R.string.format_currency, BaseClass.getDoubleAsLocale(actualPriceForever), currencySymbol));
            discountBlock.setVisibility(View.VISIBLE);
            previousPriceMonth1Field.setVisibility(View.VISIBLE);
            previousPriceMonth12Field.setVisibility(View.VISIBLE);
            previousPriceForeverField.setVisibility(View.VISIBLE);
        } else {
            actualPriceMonth1Field.setText(getString(R.string.format_currency, BaseClass.getDoubleAsLocale(previousPriceMonth1), currencySymbol));
            String monthlyMonth1 = getString(R.string.format_currency, BaseClass.getDoubleAsLocale(previousPriceMonth1), currencySymbol);
            monthlyMonth1Field.setText(getString(R.string.premium_general_dialog_button_month1_monthly, monthlyMonth1));
            // Same saving formula on regular prices. With fallbacks: 29.99 × 100 / (12 × 5.99) ≈
            // 41.72, so the tag shows 58.
            int tagMonth12 = (int) (100 - (previousPriceMonth12 * 100 / (12 * previousPriceMonth1)));
            tagMonth12Field.setText(getString(R.string.premium_general_dialog_button_month12_tag, String.valueOf(tagMonth12)));
            actualPriceMonth12Field.setText(getString(R.string.format_currency, BaseClass.getDoubleAsLocale(previousPriceMonth12), currencySymbol));
            actualPriceForeverField.setText(getString(R.string.format_currency, BaseClass.getDoubleAsLocale(previousPriceForever), currencySymbol));
            // Monthly equivalent of the regular annual price, for example 29.99 / 12 ≈ 2.50.
            String monthlyMonth12 = getString(R.string.format_currency, (BaseClass.getDoubleAsLocale(previousPriceMonth12 / 12d)), currencySymbol);
            monthlyMonth12Field.setText(getString(R.string.premium_general_dialog_button_month12_monthly, monthlyMonth12));
            discountBlock.setVisibility(View.GONE);
            previousPriceMonth1Field.setVisibility(View.GONE);
            previousPriceMonth12Field.setVisibility(View.GONE);
            previousPriceForeverField.setVisibility(View.GONE);
        }
        // The ownership check uses the same variant as the display, so an overlay appears only
        // when the product that a click would buy is already owned.
        ProductDetails month1Product = null;
        if (isDiscount) {
            month1Product = discountMonth1Product;
        } else {
            month1Product = generalMonth1Product;
        }
        ProductDetails month12Product = null;
        if (isDiscount) {
            month12Product = discountMonth12Product;
        } else {
            month12Product = generalMonth12Product;
        }
        // Any purchase whose product list contains the selected one-month or twelve-month ID makes
        // that button's overlay visible; the lifetime button has no overlay.
        List<Purchase> purchases = manager.getPurchases();
        for (Purchase purchase : purchases) {
            List<String> products = purchase.getProducts();
            if (month1Product != null && products.contains(month1Product.getProductId())) {
                month1DisableView.setVisibility(View.VISIBLE);
            }
            if (month12Product != null && products.contains(month12Product.getProductId())) {
                month12DisableView.setVisibility(View.VISIBLE);
            }
        }
        // The advice block is touched only when one-month pricing loaded and the system language
        // is "ru". It is shown for a RUB price and hidden for any other currency.
        if (month1PriceActual != null) {
            String language = Language.getSystemLanguage();
            if (language.equals("ru")) {
                boolean isRussianCurrency = month1PriceActual.getPriceCurrencyCode().equals("RUB");
                adviceBlock.setVisibility(isRussianCurrency ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Fills the fields that refresh reads; a product ID with no loaded details is treated as null
     * by all readers.
     */
    private void refreshData() {
        isDiscount = BillingManager.isDiscount(context);
        generalMonth1Product = manager.getProduct("premium.general.month_1.1");
        discountMonth1Product = manager.getProduct("premium.discount.month_1.1");
        generalMonth12Product = manager.getProduct("premium.general.month_12.1");
        discountMonth12Product = manager.getProduct("premium.discount.month_12.1");
        generalForeverProduct = manager.getProduct("premium.general.forever.1");
        discountForeverProduct = manager.getProduct("premium.discount.forever.1");
    }

}
