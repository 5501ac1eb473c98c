/*
 * Shows a full-screen dialog that offers a premium purchase for one wedding. newInstance stores
 * the wedding and a call type, and onCreateDialog picks the title from the type. Each onResume
 * creates a BillingManager for the wedding and shows either a discounted offer or the full price.
 * The buy button starts the purchase flow with the discounted or the regular SkuDetails, and
 * changeButton lets outside code enable or disable it.
 */
package app.milarix.android.weddings.premium;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.milarix.android.R;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.base.BaseClass;
import app.milarix.android.base.BaseDialogFragment;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.billing.BillingDiscount;
import app.milarix.android.helpers.billing.BillingManager;
import app.milarix.android.weddings.wedding.Wedding;

import com.android.billingclient.api.SkuDetails;

public class PremiumDialogFragment extends BaseDialogFragment {

    /**
     * Set in onCreate by casting the base class context, so the host must be a BaseActivity.
     */
    private BaseActivity context;

    // Типы вызова диалогового окна.
    // Тип: запрет доступа.
    public static final String TYPE_ACCESS = "access";
    // Тип: ограничение по количеству.
    public static final String TYPE_LIMIT = "limit";
    // Тип: основной.
    public static final String TYPE_MAIN = "main";

    // Тип вызова диалогового окна.
    private String type;

    // Свадьба.
    private Wedding wedding;

    // Кнопка оплаты.
    private Button premiumButton;

    private TextView premiumPrice;

    private LinearLayout discountBlock;

    private TextView discountInfo;

    private TextView discountPricePremium;

    private TextView discountPriceDiscount;

    private BillingManager billingManager;

    public static PremiumDialogFragment newInstance(final Wedding wedding, final String type) {
        final PremiumDialogFragment instance = new PremiumDialogFragment();
        instance.setWedding(wedding);
        instance.setType(type);
        return instance;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (BaseActivity) super.context;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        // Создание представления диалогового окна.
        LayoutInflater inflater = LayoutInflater.from(context);
        View convertView = inflater.inflate(R.layout.premium_dialog, Helper.nullGroup);

        // Кнопка оплаты.
        premiumButton = convertView.findViewById(R.id.wedding_premium_dialog_button);

        // Цена.
        premiumPrice = convertView.findViewById(R.id.wedding_premium_dialog_price);

        // Блок со скидкой.
        discountBlock = convertView.findViewById(R.id.premium_dialog_discount);

        // Информационное сообщение о скидке.
        discountInfo = discountBlock.findViewById(R.id.premium_dialog_discount_info);

        // Блок с полной ценой.
        discountPricePremium = discountBlock.findViewById(R.id.premium_dialog_discount_price_premium);

        // Блок с ценой со скидкой.
        discountPriceDiscount = discountBlock.findViewById(R.id.premium_dialog_discount_price_discount);

        final TextView premiumName = convertView.findViewById(R.id.premium_dialog_name);

        // A null type, or any value other than access or limit, keeps the main title.
        int title = R.string.wedding_premium_dialog_name_main;

        if (type != null) {
            switch (type) {
                case (TYPE_ACCESS):
                    title = R.string.wedding_premium_dialog_name_access;
                    break;
                case (TYPE_LIMIT):
                    title = R.string.wedding_premium_dialog_name_limit;
                    break;
            }
        }

        premiumName.setText(title);

        // The dialog is stored in the inherited field before it is returned.
        dialog = new AlertDialog.Builder(context, R.style.DialogFullScreen)
                .setCustomTitle(null)
                .setView(convertView)
                .create();

        return dialog;

    }

    @Override
    public void onResume() {

        super.onResume();

        // Информация о скидке.
        billingManager = BillingManager.newInstance(context, wedding);

        // This local shadows the discountInfo field, so the TextView field is reached through this
        // in the lines below.
        final BillingDiscount discountInfo = billingManager.getDiscount();

        if (discountInfo != null) {
            // When the check returns true, the discount block shows the struck-through full price
            // beside the discount price. Otherwise only the full price line is shown.
            if (discountInfo.checkAvailableAndStart()) {

                this.discountInfo.setText(Html.fromHtml(getString(R.string.wedding_premium_dialog_discount_info, getString(R.string.format_percent, String.valueOf(discountInfo.getPercent())))));
                this.discountPricePremium.setText(discountInfo.getPremium().getPrice());
                // The strike flag is OR-ed into the existing paint flags so the other flags stay
                // as they are.
                this.discountPricePremium.setPaintFlags(this.discountPricePremium.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                this.discountPriceDiscount.setText(discountInfo.getDiscount().getPrice());

                discountBlock.setVisibility(View.VISIBLE);

            } else {

                this.premiumPrice.setText(getString(R.string.wedding_premium_dialog_price, discountInfo.getPremium().getPrice()));
                this.premiumPrice.setVisibility(View.VISIBLE);

            }
        }

        // Taps while the manager is not ready do nothing, and without discount info the toast is
        // shown but no purchase starts.
        premiumButton.setOnClickListener(v -> {

            if (billingManager.isReady()) {

                Helper.setAnalyticsEvent(context, "button_click", "premium_buy");

                Toast.makeText(context, R.string.wedding_premium_dialog_loading, Toast.LENGTH_LONG).show();

                if (discountInfo != null) {

                    final SkuDetails detail;

                    // Availability is checked again at tap time, so the product bought matches the
                    // check at that moment rather than the one made when the prices were shown.
                    if (discountInfo.checkAvailableAndStart()) {
                        detail = discountInfo.getDiscount();
                    } else {
                        detail = discountInfo.getPremium();
                    }

                    billingManager.initiatePurchaseFlow(detail);

                }

            }

        });

        if (!billingManager.isReady()) {
            billingManager.startPurchaseFlow();
        }

    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // The base dismissal runs only when a manager exists and reports ready. The extra is
        // removed on every dismiss, whatever the billing state.
        if (billingManager != null && billingManager.isReady()) {
            super.onDismiss(dialog);
        }
        context.getIntent().removeExtra("countdown_widget_show_premium_dialog");
    }

    @Override
    protected BaseClass getItem() {
        return wedding;
    }

    private void setWedding(final Wedding wedding) {
        this.wedding = wedding;
    }

    private void setType(final String type) {
        this.type = type;
    }

    /**
     * The null check lets this be called before onCreateDialog has bound the button.
     */
    public void changeButton(final boolean isEnabled) {
        if (premiumButton != null) {
            premiumButton.setEnabled(isEnabled);
        }
    }

}
