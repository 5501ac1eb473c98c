/*
 * Wraps one Google Play BillingClient, kept as a process-wide singleton, that loads product
 * details, receives and queries purchases, checks each signature, then acknowledges subscriptions
 * or consumes one-time products and stores each completed one as a local Purchase for the current
 * wedding. Requests go through executeServiceRequest, which connects on demand and runs the task
 * once setup succeeds; results come back in the client's async listeners. Flow results and query
 * results both pass through onPurchasesUpdated, then acknowledgePurchase or consumePurchase, and
 * both end in setPurchase, which records the purchase and either posts the caller's callback or
 * restarts the app at SplashActivity. The products, purchases, in-flight tokens, connected and
 * processing state all live on the single instance, so newInstance must run before refresh or the
 * percent getters, which read the static manager. The static getType separately picks and
 * remembers which paywall variant to show.
 */
package app.milarix.android.helpers.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.milarix.android.R;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.helpers.Callback;
import app.milarix.android.helpers.Encryption;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.synchronize.Synchronize;
import app.milarix.android.settings.Settings;
import app.milarix.android.start.splash.SplashActivity;
import app.milarix.android.weddings.premium.purchase.PurchaseDatabase;
import app.milarix.android.weddings.wedding.Wedding;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Implementing PurchasesUpdatedListener lets the client, built with setListener(this), deliver
 * every purchase flow outcome to onPurchasesUpdated(BillingResult, List).
 */
public class BillingManager implements PurchasesUpdatedListener {

    public static final String VENDOR = "google-play";

    /**
     * Paywall variants returned by getType and remembered in default preferences under
     * premium_offer_type.
     */
    public static final String TYPE_GENERAL = "type_general";
    public static final String TYPE_DISCOUNT = "type_discount";
    public static final String TYPE_OFFER1 = "type_offer1";
    public static final String TYPE_OFFER2 = "type_offer2";

    /**
     * Written as the stored Purchase type in setPurchase; queryProductDetailsParams also uses them
     * to choose between the SUBS and INAPP id lists.
     */
    public static final String PURCHASE_TYPE_SUBSCRIPTION = "subscription";
    public static final String PURCHASE_TYPE_PRODUCT = "product";

    /**
     * Store product ids; setPurchase derives the expiration from whether an id is in its month_1,
     * month_6 or month_12 group, and the forever ids are handled as consumable one-time products.
     */
    public static final String PREMIUM_GENERAL_MONTH_1 = "premium.general.month_1.1";
    public static final String PREMIUM_GENERAL_MONTH_6 = "premium.general.month_6.1";
    public static final String PREMIUM_GENERAL_MONTH_12 = "premium.general.month_12.1";
    public static final String PREMIUM_DISCOUNT_MONTH_1 = "premium.discount.month_1.1";
    public static final String PREMIUM_DISCOUNT_MONTH_12 = "premium.discount.month_12.1";
    public static final String PREMIUM_GENERAL_FOREVER = "premium.general.forever.1";
    public static final String PREMIUM_DISCOUNT_FOREVER = "premium.discount.forever.1";
    public static final String PREMIUM_OFFER_MONTH_12 = "premium.offer.month_12.1";
    public static final String PREMIUM_OFFER_FOREVER = "premium.offer.forever.1";

    private static final String ERROR_TYPE_PURCHASE = "error_purchase";
    private static final String ERROR_TYPE_CONSUME = "error_consume";

    /**
     * The single instance; newInstance creates it once and afterwards only rebinds activity and
     * wedding.
     */
    private static BillingManager manager;

    private BaseActivity activity;
    private Wedding wedding;

    private final BillingClient client;
    /**
     * Product details keyed by product id, filled by getAllProducts and never cleared, so each
     * later response overwrites entries with the same id.
     */
    private final HashMap<String, ProductDetails> products = new LinkedHashMap<>();
    /**
     * Signature-checked purchases collected from queries and flow results; getAllPurchases clears
     * it before querying again.
     */
    private final List<Purchase> purchases = new ArrayList<>();
    /**
     * Tokens with an acknowledge or consume call in flight, so the same purchase reported twice
     * (by a flow and a query, or twice in one list) triggers one call; each is removed in the
     * call's callback whatever the result.
     */
    private final Set<String> tokens = new HashSet<>();

    private Callback callback;

    /**
     * Set by the connection listener; executeServiceRequest reads it to decide whether to connect
     * first.
     */
    private boolean connected = false;
    /**
     * True from the start of a purchase flow until a result, error or stored purchase resets it;
     * read through getProcessing.
     */
    private boolean processing = false;

    /**
     * Passed through Encryption.decrypt in isValidSignature and used as the Base64 public key for
     * BillingSecurity.verifyPurchase.
     */
    private static final String BILLING_KEY = "H3pYPj8ISR0IM1h2OHZRSSwoOk0UFgVnJ3IscmQFExIGOCIRYm4HYCVjAHc3EVpwO2cgeRpuEjwgM2g1bEgceHobODUbay9EH1UIBkgsA3F3fwNyLFV5DGJ6GGoJDj08MgojED5hWUFaMV8mGwQXe1IQSH9/OhtnJzlZAgVTMFxJHT8bYTtWMUoNBnwmbXZ0UB5jeTMBLmMIVA4EGVJ/EFpdHGB4fTgmHkIMdxJCBggUJml2Sh8SbDhnKmVZdRdGNhY3OREMMgIFaGVEChVHBgxWIU8wJUZLFxgveh8VJz0ZTgVlBBJPAgAKFgoBMgJQAXAydzE0YX4/AxJUewcsPBkSaB4HfBZiY2YcJCZjKWocfSQfcSADEQN5MWATRX4PY2E6eUEJEg0xFggkenpNFlwqXWYNDQFwAy0dAR43KlEIBwE4M2AgRWAEAxM0Bj0zZBYTdSRcCGkHL3xePREeABoIFiYnVlY3UlgIc294HiofQC95GXg6GSYYV3JlQB5BXlAxOgNxM0A5OgI7ag8IJX59cD0XAnEEESteWTQeY2MENX10czs8OB9uDGZgNRAPFAgID10LLVoERCtdKwlwcQcAd2cIBANbGyh6I3M4FFtGGTseGRwJdyxWCxkIAXh3Z1ITY2VrKjtzcBZCMggDKREXN3UdY2EOKAtEAjESO3BXCmhkJTgdDiImOxEsZTdleG1P";

    /**
     * The client is built with the first activity passed to newInstance and lives as long as the
     * singleton; pending purchases are enabled for one-time products.
     */
    private BillingManager(BaseActivity activity) {
        PendingPurchasesParams params = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build();
        client = BillingClient.newBuilder(activity)
                .enablePendingPurchases(params)
                .setListener(this)
                .build();
    }

    /**
     * A null wedding is allowed; every method that needs it loads it lazily through
     * Settings.getWedding(activity).
     */
    public static BillingManager newInstance(BaseActivity activity, Wedding wedding) {
        if (manager == null) {
            manager = new BillingManager(activity);
        }
        manager.initialization(activity, wedding);
        return manager;
    }

    private void initialization(BaseActivity activity, Wedding wedding) {
        this.activity = activity;
        this.wedding = wedding;
    }

    /**
     * Does nothing before the first newInstance. Otherwise hands purchases to Synchronize, then
     * re-queries all product details and purchases, connecting first if needed; setPurchase calls
     * it after each stored purchase.
     */
    public static void refresh() {
        if (manager == null) { return; }
        Synchronize.purchases(manager.getActivity());
        manager.executeServiceRequest(() -> {
            manager.getAllProducts();
            manager.getAllPurchases();
        });
    }

    /**
     * The task runs only when setup returns OK; on any other code it is dropped and connected
     * stays false, so the next request tries to connect again.
     */
    private void startServiceConnection(final Runnable task) {
        client.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    connected = true;
                    if (task != null) { task.run(); }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the next executeServiceRequest reconnect instead of
                // calling a dead client.
                connected = false;
            }

        });
    }

    /**
     * Stores the callback on the shared instance, replacing any earlier one; with a null callback
     * setPurchase restarts at SplashActivity instead. Nothing happens when the wedding is not
     * saved or a subscription has no offers.
     */
    public void startPurchaseFlow(ProductDetails details, Callback resultCallback) {
        callback = resultCallback;
        if (wedding == null) { wedding = Settings.getWedding(activity); }
        if (wedding.isSaved()) {
            String selectedOfferToken = "";
            // Subscriptions need an offer token and the first listed offer is used; one-time
            // products keep the empty token, which skips setOfferToken below.
            if (details.getProductType().equals(BillingClient.ProductType.SUBS)) {
                List<ProductDetails.SubscriptionOfferDetails> offerDetails = details.getSubscriptionOfferDetails();
                if (offerDetails != null && !offerDetails.isEmpty()) {
                    selectedOfferToken = offerDetails.get(0).getOfferToken();
                } else { return; }
            }
            // Set before connecting, so the loading toast shows at once even when the connection
            // takes time.
            setProcessing(true);
            String finalOfferToken = selectedOfferToken;
            executeServiceRequest(() -> {
                BillingFlowParams.ProductDetailsParams.Builder detailsParams = BillingFlowParams.ProductDetailsParams.newBuilder();
                if (!finalOfferToken.isEmpty()) {
                    detailsParams.setOfferToken(finalOfferToken);
                }
                detailsParams.setProductDetails(details);
                BillingFlowParams.ProductDetailsParams productDetailsParams = detailsParams.build();
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(productDetailsParams))
                        .setObfuscatedAccountId(String.valueOf(wedding.getId()))
                        .build();
                // The outcome arrives asynchronously through onPurchasesUpdated, not here.
                client.launchBillingFlow(activity, flowParams);
            });
        }
    }

    public void startPurchaseFlow(ProductDetails details) { startPurchaseFlow(details, null); }

    // Members of the old paywall (PremiumDialogFragment). Nothing queries SkuDetails any more, so
    // there is never a discount to show.
    public BillingDiscount getDiscount() { return null; }

    public boolean isReady() { return client.isReady(); }

    /**
     * Same saved-wedding guard and account id as the ProductDetails flow; it leaves the callback
     * field as it was, so setPurchase uses whichever callback was stored last.
     */
    public void initiatePurchaseFlow(SkuDetails details) {
        if (wedding == null) { wedding = Settings.getWedding(activity); }
        if (!wedding.isSaved()) { return; }
        setProcessing(true);
        executeServiceRequest(() -> client.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setSkuDetails(details)
                .setObfuscatedAccountId(String.valueOf(wedding.getId()))
                .build()));
    }

    // Connects to the store, so that the old paywall finds billing ready on its next tap
    public void startPurchaseFlow() {
        if (!connected) { startServiceConnection(null); }
    }

    /**
     * Runs the task at once when connected, otherwise defers it to a successful connection setup.
     */
    private void executeServiceRequest(final Runnable task) {
        if (connected) { task.run(); }
        else { startServiceConnection(task); }
    }

    /**
     * One listener serves both queries; non-OK responses are skipped, leaving earlier entries in
     * place.
     */
    private void getAllProducts() {
        ProductDetailsResponseListener listener = (billingResult, productDetailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (ProductDetails details : productDetailsList.getProductDetailsList()) {
                    products.put(details.getProductId(), details);
                }
            }
        };
        queryProductDetailsParams(BillingManager.PURCHASE_TYPE_PRODUCT, listener);
        queryProductDetailsParams(BillingManager.PURCHASE_TYPE_SUBSCRIPTION, listener);
    }

    /**
     * Any type other than the subscription constant falls into the one-time product branch.
     */
    private void queryProductDetailsParams(String type, ProductDetailsResponseListener listener) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        if (type.equals(BillingManager.PURCHASE_TYPE_SUBSCRIPTION)) {
            String products[] = {
                    BillingManager.PREMIUM_GENERAL_MONTH_1,
                    BillingManager.PREMIUM_DISCOUNT_MONTH_1,
                    BillingManager.PREMIUM_GENERAL_MONTH_6,
                    BillingManager.PREMIUM_GENERAL_MONTH_12,
                    BillingManager.PREMIUM_DISCOUNT_MONTH_12,
                    BillingManager.PREMIUM_OFFER_MONTH_12,
            };
            for (String productId : Arrays.asList(products)) {
                QueryProductDetailsParams.Product detailsParams = QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build();
                productList.add(detailsParams);
            }
        } else {
            String products[] = {
                    BillingManager.PREMIUM_GENERAL_FOREVER,
                    BillingManager.PREMIUM_DISCOUNT_FOREVER,
                    BillingManager.PREMIUM_OFFER_FOREVER,
            };
            for (String productId : Arrays.asList(products)) {
                QueryProductDetailsParams.Product detailsParams = QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();
                productList.add(detailsParams);
            }
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        client.queryProductDetailsAsync(params, listener);
    }

    /**
     * Clears the list, then issues a SUBS and an INAPP query; each OK response is appended through
     * onPurchasesUpdated, so after both return the list holds both kinds. A failed query shows the
     * purchase error toast, which also resets processing.
     */
    private void getAllPurchases() {
        PurchasesResponseListener listener = (result, purchases) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                showError(ERROR_TYPE_PURCHASE);
                return;
            }
            onPurchasesUpdated(result, purchases);
        };
        purchases.clear();
        QueryPurchasesParams queryParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();
        client.queryPurchasesAsync(queryParams, listener);
        queryParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        client.queryPurchasesAsync(queryParams, listener);
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // A result without a list only resets processing.
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                // Purchases whose signature does not verify are dropped and never acknowledged,
                // consumed or recorded.
                if (isValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                    this.purchases.add(purchase);
                }
            }
            // The whole collected list is passed on, not just the new entries; the tokens set and
            // the acknowledged check keep earlier ones from being handled twice while in flight.
            onPurchasesUpdated(this.purchases);
        }
        setProcessing(false);
    }

    private boolean isValidSignature(String data, String sign) {
        try {
            return BillingSecurity.verifyPurchase(Encryption.decrypt(BILLING_KEY), data, sign);
        } catch (Exception e) {
            Helper.logException(e);
            return false;
        }
    }

    /**
     * Requires a saved wedding. Product ids in neither list are ignored; a purchase is handled
     * once per product id it carries.
     */
    private void onPurchasesUpdated(List<Purchase> purchases) {
        if (wedding == null) { wedding = Settings.getWedding(activity); }
        if (wedding.isSaved()) {
            if (purchases.size() == 0) { return; }
            List<String> months = new ArrayList<>(Arrays.asList(
                        BillingManager.PREMIUM_GENERAL_MONTH_1,
                        BillingManager.PREMIUM_DISCOUNT_MONTH_1,
                        BillingManager.PREMIUM_GENERAL_MONTH_6,
                        BillingManager.PREMIUM_GENERAL_MONTH_12,
                        BillingManager.PREMIUM_DISCOUNT_MONTH_12,
                        BillingManager.PREMIUM_OFFER_MONTH_12
                    ));
            List<String> forever = new ArrayList<>(Arrays.asList(
                    BillingManager.PREMIUM_GENERAL_FOREVER,
                    BillingManager.PREMIUM_DISCOUNT_FOREVER,
                    BillingManager.PREMIUM_OFFER_FOREVER
            ));
            // Subscriptions are acknowledged, one-time products are consumed
            for (Purchase purchase : purchases) {
                for (String id_product : purchase.getProducts()) {
                    if (months.contains(id_product)) { acknowledgePurchase(purchase); }
                    else if (forever.contains(id_product)) { consumePurchase(purchase); }
                }
            }
        }
    }

    /**
     * Subscriptions are handled only in PURCHASED state and while not yet acknowledged, so
     * acknowledged ones returned by later queries are not recorded again.
     */
    private void acknowledgePurchase(final Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            final String purchaseToken = purchase.getPurchaseToken();
            // The token is reserved before the async call so a second report of the same purchase
            // is skipped.
            if (!TextUtils.isEmpty(purchaseToken) && !tokens.contains(purchaseToken)) {
                tokens.add(purchaseToken);
                executeServiceRequest(() -> {
                    AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchaseToken)
                            .build();
                    client.acknowledgePurchase(params, billingResult -> {
                        // Released before setPurchase, on success or failure, so a failed
                        // acknowledgement can be retried by the next query.
                        tokens.remove(purchaseToken);
                        setPurchase(purchase, billingResult);
                    });
                });
            }
        }
    }

    /**
     * Unlike acknowledgePurchase there is no state check here; consuming lets the same one-time
     * product be bought again.
     */
    private void consumePurchase(final Purchase purchase) {
        final String purchaseToken = purchase.getPurchaseToken();
        if (!TextUtils.isEmpty(purchaseToken) && !tokens.contains(purchaseToken)) {
            tokens.add(purchaseToken);
            executeServiceRequest(() -> {
                ConsumeParams params = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
                client.consumeAsync(params, (result, token) -> {
                    tokens.remove(purchaseToken);
                    setPurchase(purchase, result);
                });
            });
        }
    }

    /**
     * On OK with a saved wedding, stores the purchase, switches to this wedding and reports it;
     * any other result shows the consume error toast and logs the code, saved flag, order id and
     * token.
     */
    private void setPurchase(Purchase purchase, BillingResult billingResult) {
        setProcessing(false);
        if (wedding == null) { wedding = Settings.getWedding(activity); }
        if (wedding.isSaved() && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Calendar calendar = Calendar.getInstance();
            // Only the first product id, as returned by Helper.getValue, decides the type and
            // expiration.
            String id_product = Helper.getValue(purchase.getProducts(), 0);
            // Can be null when product details have not loaded yet; it goes to analytics as is.
            ProductDetails product = getProduct(id_product);
            String id_purchase = purchase.getOrderId();
            List<String> month_1 = new ArrayList<>(Arrays.asList(
                    BillingManager.PREMIUM_GENERAL_MONTH_1,
                    BillingManager.PREMIUM_DISCOUNT_MONTH_1
            ));
            List<String> month_6 = new ArrayList<>(Collections.singletonList(BillingManager.PREMIUM_GENERAL_MONTH_6));
            List<String> month_12 = new ArrayList<>(Arrays.asList(
                    BillingManager.PREMIUM_GENERAL_MONTH_12,
                    BillingManager.PREMIUM_DISCOUNT_MONTH_12,
                    BillingManager.PREMIUM_OFFER_MONTH_12
            ));
            List<String> forever = new ArrayList<>(Arrays.asList(
                    BillingManager.PREMIUM_GENERAL_FOREVER,
                    BillingManager.PREMIUM_DISCOUNT_FOREVER,
                    BillingManager.PREMIUM_OFFER_FOREVER
            ));
            String type;
            // Expiration counts from now, not from the purchase time, plus one extra day: a
            // month_1 purchase handled on 10 March expires on 11 April, a month_12 one on 11 March
            // of the next year.
            if (month_1.contains(id_product) || month_6.contains(id_product) || month_12.contains(id_product)) {
                if (month_1.contains(id_product)) { calendar.add(Calendar.MONTH, 1); }
                else if (month_6.contains(id_product)) { calendar.add(Calendar.MONTH, 6); }
                else if (month_12.contains(id_product)) { calendar.add(Calendar.YEAR, 1); }
                calendar.add(Calendar.DATE, 1);
                type = BillingManager.PURCHASE_TYPE_SUBSCRIPTION;
            } else if (forever.contains(id_product)) {
                type = BillingManager.PURCHASE_TYPE_PRODUCT;
            } else { return; }

            // Fully qualified because the billing library's Purchase is imported under the same
            // simple name.
            app.milarix.android.weddings.premium.purchase.Purchase item = new app.milarix.android.weddings.premium.purchase.Purchase(activity);
            item.setIdWedding(wedding.getId());
            item.setIdProduct(id_product);
            item.setIdPurchase(id_purchase);
            item.setVendor(BillingManager.VENDOR);
            item.setType(type);
            item.setToken(purchase.getPurchaseToken());
            item.setDatePurchase(new Date(purchase.getPurchaseTime()));
            // One-time products get no expiration date.
            if (type.equals(BillingManager.PURCHASE_TYPE_SUBSCRIPTION)) {
                item.setDateExpiration(calendar.getTime());
            }
            new PurchaseDatabase(activity).add(item);
            Wedding.setCurrentId(activity, wedding.getId());
            Settings.refreshWedding(activity);
            // Re-queries the store; the acknowledged subscription is now skipped by the
            // isAcknowledged check.
            refresh();
            Helper.setAnalyticsEvent(activity, "premium", "purchase", id_product, product);
            Helper.setAnalyticsRevenue(activity, product, id_purchase);
            if (callback != null) {
                // Posting to the main looper runs the callback on the UI thread whatever thread
                // the billing listener used.
                new Handler(Looper.getMainLooper()).post(() -> callback.run(Activity.RESULT_OK, null));
            } else {
                // Without a callback the app restarts at the splash screen in a fresh task,
                // flagged to show the premium message.
                Intent intent = new Intent(activity, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("show_premium_message", true);
                activity.startActivity(intent);
            }
        } else {
            showError(ERROR_TYPE_CONSUME);
            Exception exception = new IllegalArgumentException(
                    "code = " + billingResult.getResponseCode() +
                    ", id_wedding.isSaved = " + wedding.isSaved() +
                    ", id_purchase = " + purchase.getOrderId() +
                    ", token = " + purchase.getPurchaseToken()
            );
            Helper.logException(exception);
            Log.e("IllegalArgument", "BillingManager -> setPurchase: " + exception.getMessage());
        }
    }

    /**
     * Null until details for that id have loaded, or for an id never queried.
     */
    public ProductDetails getProduct(String id_product) {
        return products.get(id_product);
    }

    private void showError(String error) {
        setProcessing(false);
        // ERROR_TYPE_CONSUME picks the consume message; any other string shows the purchase
        // message.
        Helper.showToast(activity, (error.equals(ERROR_TYPE_CONSUME) ? R.string.premium_purchase_error_consume : R.string.premium_purchase_error_purchase), Toast.LENGTH_SHORT);
    }

    public BaseActivity getActivity() {
        return activity;
    }

    /**
     * Picks a paywall variant at most once per day: while the stored time is zero days away the
     * stored type, or TYPE_GENERAL, is returned. Otherwise install age 0 to 9 days gives a fixed
     * schedule and older installs a random draw, and the choice is stored with today's date. Every
     * branch assigns a type, so it never returns null.
     */
    public static String getType(Context context) {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        Date current = Helper.getCurrentDate();
        String currentDate = Helper.getStringFromDate(current);
        String offerTime = shared.getString("premium_offer_time", null);
        int days = Helper.getDateDifferenceInDays(current, Helper.getDateFromString(offerTime, Helper.FORMAT_MAIN));
        String type = null;
        if (days == 0) {
            String prevType = shared.getString("premium_offer_type", null);
            type = (prevType != null ? prevType : BillingManager.TYPE_GENERAL);
        } else {
            Date install = Helper.getInstallDate(context);
            days = Helper.getDateDifferenceInDays(current, install);
            // Example: day 2 gives TYPE_OFFER1, day 5 or 9 TYPE_DISCOUNT, day 7 TYPE_OFFER2, days
            // 0, 1, 3, 4, 6 and 8 TYPE_GENERAL.
            if (days > -1 && days < 10) {
                switch (days) {
                    case 2:
                        type = BillingManager.TYPE_OFFER1;
                        break;
                    case 5:
                        type = BillingManager.TYPE_DISCOUNT;
                        break;
                    case 7:
                        type = BillingManager.TYPE_OFFER2;
                        break;
                    case 9:
                        type = BillingManager.TYPE_DISCOUNT;
                        break;
                    default:
                        type = BillingManager.TYPE_GENERAL;
                }
            }
            if (type == null) {
                // Values 0 to 6: discount, offer1 and offer2 each get one chance in seven, general
                // the other four.
                int random = new Random().nextInt(7);
                switch (random) {
                    case 0:
                        type = BillingManager.TYPE_DISCOUNT;
                        break;
                    case 1:
                        type = BillingManager.TYPE_OFFER1;
                        break;
                    case 2:
                        type = BillingManager.TYPE_OFFER2;
                        break;
                    default:
                        type = BillingManager.TYPE_GENERAL;
                }
            }
            shared.edit()
                .putString("premium_offer_time", currentDate)
                .putString("premium_offer_type", type)
                .apply();
        }
        return type;
    }

    public static boolean isDiscount(Context context) {
        // Goes through getType, so it can also store a new type as a side effect.
        return getType(context).equals(BillingManager.TYPE_DISCOUNT);
    }

    // Savings of the second price against the first, rounded down to a multiple of 5
    private int getPercent(ProductDetails first, ProductDetails second, int defaultPercent) {
        ProductDetails.PricingPhase first_pricing = getPricingPhase(first);
        ProductDetails.PricingPhase second_pricing = getPricingPhase(second);
        if (first_pricing != null && second_pricing != null) {
            long price_1 = first_pricing.getPriceAmountMicros();
            long price_2 = second_pricing.getPriceAmountMicros();
            // Example: a 12-month price of 40,000,000 micros against 30,000,000 gives percent 75,
            // then (102 - 75) / 5 * 5 = 25. Starting from 102 instead of 100 moves the buckets by
            // two points, so percent 82 (an 18% saving) already shows 20.
            int percent = (int) (price_2 * 100L / price_1);
            return ((102 - percent) / 5) * 5;
        } else {
            return defaultPercent;
        }
    }

    public int getDiscountPercent() {
        // Falls back to 25 when either product or its base plan phase is missing.
        return getPercent(manager.getProduct(PREMIUM_GENERAL_MONTH_12), manager.getProduct(PREMIUM_DISCOUNT_MONTH_12), 25);
    }

    public int getOffer1Percent() {
        return getPercent(manager.getProduct(PREMIUM_GENERAL_MONTH_12), manager.getProduct(PREMIUM_OFFER_MONTH_12), 50);
    }

    /**
     * Both ids are one-time products, for which getPricingPhase returns null, so this returns the
     * default 50.
     */
    public int getOffer2Percent() {
        return getPercent(manager.getProduct(PREMIUM_GENERAL_FOREVER), manager.getProduct(PREMIUM_OFFER_FOREVER), 50);
    }

    /**
     * Returns the live list, which getAllPurchases clears and refills.
     */
    public List<Purchase> getPurchases() {
        return purchases;
    }

    private void setProcessing(boolean processing) {
        if (processing) {
            // Only the start of processing shows a toast; resetting is silent.
            Helper.showToast(activity, R.string.premium_purchase_loading, Toast.LENGTH_LONG);
        }
        this.processing = processing;
    }

    public boolean getProcessing() {
        return processing;
    }

    /**
     * Returns the first pricing phase of the base plan, the offer with no offer id, so percentages
     * compare base prices rather than promotional ones. Null for a null or non-subscription
     * product, no offers, or no base plan, since the list then stays empty.
     */
    public static ProductDetails.PricingPhase getPricingPhase(ProductDetails product) {
        if (product == null || !product.getProductType().equals(BillingClient.ProductType.SUBS)) { return null; }
        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = product.getSubscriptionOfferDetails();
        if (subscriptionOfferDetailsList != null && !subscriptionOfferDetailsList.isEmpty()) {
            List<ProductDetails.PricingPhase> pricingPhases = new ArrayList<>();
            // The base plan is the offer without an offer id
            for (ProductDetails.SubscriptionOfferDetails offerDetails : subscriptionOfferDetailsList) {
                if (offerDetails.getOfferId() == null) {
                    pricingPhases = offerDetails.getPricingPhases().getPricingPhaseList();
                    break;
                }
            }
            return pricingPhases.isEmpty() ? null : pricingPhases.get(0);
        }
        return null;
    }

}
