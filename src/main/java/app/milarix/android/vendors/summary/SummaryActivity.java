/*
 * Shows a vendor spending summary filtered by a category chosen in a spinner. onCreate binds the
 * views, fills the spinner with the stored categories framed by an "all" entry first and an
 * unassigned entry last, and keeps the constant state of a circle drawable for later tinting.
 * onResume and every later spinner selection call update(), which reads VendorDatabase analytics
 * for the selected category id and fills the status bar, the counts, the currency amounts and a
 * balance colored by its sign. The isResume flag is shared between the listener and onResume so
 * the spinner's initial callback does not refresh a second time.
 */
package app.milarix.android.vendors.summary;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.milarix.android.R;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.category.Category;
import app.milarix.android.category.CategoryDatabase;
import app.milarix.android.helpers.diagram.Diagram;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.Language;
import app.milarix.android.vendors.VendorsDialogFragment;
import app.milarix.android.vendors.analytics.VendorsAnalytics;
import app.milarix.android.vendors.vendor.VendorDatabase;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SummaryActivity extends BaseActivity {

    // Контекст активити.
    private SummaryActivity context;

    // База данных.
    private VendorDatabase db_vendor;

    // Спинер категорий.
    Spinner categoryField;

    /**
     * Scratch reference that update() overwrites three times, once for each status dot, so it does
     * not hold a single lasting drawable.
     */
    Drawable drawable;

    TextView amountField;

    TextView pendingField;

    TextView paidField;

    TextView balanceField;

    TextView vendorsTotalField;

    TextView costsTotalField;

    TextView paymentsTotalField;

    TextView paymentsPendingField;

    TextView paymentsPaidField;

    /**
     * Stays null when ic_circle could not be loaded or has no constant state, and then update()
     * leaves the status labels without dots.
     */
    Drawable.ConstantState state;

    // Skips the first category selection, which the spinner reports at its first layout.
    boolean isResume = true;

    // Главный заголовок.
    TextView mainTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Получение контекста активити.
        context = this;

        // Создание контента.
        super.onCreate(savedInstanceState);
        setTitle(R.string.activity_vendors_summary_title);
        setContentView(R.layout.activity_vendors_summary);

        // Установка анимации
        overridePendingTransition(R.anim.create_slide_in, R.anim.create_slide_out);

        // Загрузка баннера.
        loadAndShowAds();

        // Создание экземпляра БД.
        db_vendor = new VendorDatabase(this);

        // All views are looked up once here, so update() must not run before onCreate has
        // finished.
        mainTitle = findViewById(R.id.vendors_summary_main_title);
        categoryField = findViewById(R.id.vendors_summary_main_category);
        amountField = findViewById(R.id.vendors_summary_amount);
        pendingField = findViewById(R.id.vendors_summary_pending);
        paidField = findViewById(R.id.vendors_summary_paid);
        balanceField = findViewById(R.id.vendors_summary_balance);
        vendorsTotalField = findViewById(R.id.vendors_summary_total_vendors);
        costsTotalField = findViewById(R.id.vendors_summary_total_costs);
        paymentsTotalField = findViewById(R.id.vendors_summary_total_payments);
        paymentsPendingField = findViewById(R.id.vendors_summary_total_payments_pending);
        paymentsPaidField = findViewById(R.id.vendors_summary_total_payments_paid);
        drawable = ContextCompat.getDrawable(this, R.drawable.ic_circle);

        if (drawable != null) {
            state = drawable.getConstantState();
        }

        final Category allCategories = new Category(this);
        // Id -2 marks the "all categories" entry passed to getAnalytics. The unassigned entry keeps
        // the default id of Category.
        allCategories.setId(-2);
        allCategories.setName(R.string.category_all);

        final Category unallocated = new Category(this);
        unallocated.setName(R.string.category_view_unassigned);

        // The stored categories are framed so that position 0 is the "all" entry and the last
        // position is the unassigned entry; the unassigned entry is added at size(), which appends
        // it after every stored category.
        final List<Category> categories = new CategoryDatabase(this).getAll();
        categories.add(0, allCategories);
        categories.add(categories.size(), unallocated);

        // ArrayAdapter shows each Category through its toString, so the spinner labels depend on
        // how Category renders itself.
        final ArrayAdapter<Category> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, categories);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_other);
        categoryField.setAdapter(adapter);

        // Слушатель изменения значения категории статуса.
        categoryField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The spinner's first callback, its initial selection at the first layout, is
                // skipped, because onResume has already called update(). Later callbacks refresh
                // the screen.
                if (!isResume) {
                    // Обновление счетчика.
                    update();
                } else {
                    isResume = false;
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {}
        });

        // Настройка заголовка окна.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Обновление счетчика при возврате на активити.
        update();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vendors_summary_action_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Обработчик нажатия на кнопку возврата.
            case android.R.id.home:
                onBackPressed();
                break;
            // Обработчик нажатия на кнопку вызова диалогового окна.
            case R.id.menu_action_setting:
                // The class name serves as the fragment tag, so a second tap finds the dialog that
                // is already showing and does not stack another copy.
                final String TAG = VendorsDialogFragment.class.getSimpleName();
                final VendorsDialogFragment dialog = (VendorsDialogFragment) getSupportFragmentManager().findFragmentByTag(TAG);
                if (dialog == null) {
                    new VendorsDialogFragment().show(getSupportFragmentManager(), TAG);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Returning true marks both handled items as consumed; other ids go to the base class
        // instead.
        return true;
    }

    @Override
    public void onBackPressed() {
        // The transition is overridden after super.onBackPressed so it applies to the finish that
        // the back press triggers.
        super.onBackPressed();
        // Установка анимации
        overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
    }

    /**
     * The spinner always holds at least the two added entries, so a selected item exists once the
     * adapter is set. Each call rebuilds every value shown, so it can be called repeatedly without
     * leftover state.
     */
    public void update() {

        final Integer categoryId = ((Category) categoryField.getSelectedItem()).getId();
        final VendorsAnalytics summary = db_vendor.getAnalytics(categoryId);
        final String currency = Language.getCurrencySymbol(this);

        final ImageView progressStatus = findViewById(R.id.vendors_summary_status);
        final TextView statusReserved = findViewById(R.id.vendors_summary_status_reserved);
        final TextView statusPending = findViewById(R.id.vendors_summary_status_pending);
        final TextView statusRejected = findViewById(R.id.vendors_summary_status_rejected);

        // getCount is called without the category id, so the title total does not follow the
        // spinner.
        mainTitle.setText(getString(R.string.vendors_summary_title, String.valueOf(db_vendor.getCount())));

        // Подготовка данных диаграммы.
        final Diagram diagramReserved = new Diagram<>(summary.getVendorsReserved().intValue(), Helper.getRandomColor());
        final Diagram diagramPending = new Diagram<>(summary.getVendorsPending().intValue(), Helper.getRandomColor());
        final Diagram diagramRejected = new Diagram<>(summary.getVendorsRejected().intValue(), Helper.getRandomColor());

        // LinkedHashMap keeps insertion order, so any iteration over it in createLineDiagram sees
        // reserved, pending and rejected in that order.
        final Map<String, Diagram> values = new LinkedHashMap<>();
        values.put("reserved", diagramReserved);
        values.put("pending", diagramPending);
        values.put("rejected", diagramRejected);
        Helper.createLineDiagram(progressStatus, values);

        statusReserved.setText(diagramReserved.getCountAsString());
        statusPending.setText(diagramPending.getCountAsString());
        statusRejected.setText(diagramRejected.getCountAsString());

        if (state != null) {

            // newDrawable().mutate() gives each label its own copy; without mutate, tinting one
            // copy could change the others that share the same constant state.
            drawable = state.newDrawable().mutate();
            DrawableCompat.setTint(drawable, diagramReserved.getColor());
            statusReserved.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

            drawable = state.newDrawable().mutate();
            DrawableCompat.setTint(drawable, diagramPending.getColor());
            statusPending.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

            drawable = state.newDrawable().mutate();
            DrawableCompat.setTint(drawable, diagramRejected.getColor());
            statusRejected.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        }

        // format_currency takes the locale-formatted amount first and the currency symbol second.
        amountField.setText(getString(R.string.format_currency, summary.getAmountAsLocale(), currency));
        pendingField.setText(getString(R.string.format_currency, summary.getPendingAsLocale(), currency));
        paidField.setText(getString(R.string.format_currency, summary.getPaidAsLocale(), currency));
        vendorsTotalField.setText(summary.getVendorsTotalAsString());
        costsTotalField.setText(summary.getCostsTotalAsString());
        paymentsTotalField.setText(summary.getPaymentsTotalAsString());
        paymentsPendingField.setText(summary.getPaymentsPendingAsString());
        paymentsPaidField.setText(summary.getPaymentsPaidAsString());

        final double balance = summary.getBalance();
        final int color;

        // Sign decides the color: a balance of -150.0 gets colorPrimary, 150.0 gets
        // colorPrimaryDark, and exactly 0 reuses the amount field's current text color so a zero
        // balance looks neutral.
        if (balance < 0) {
            color = ContextCompat.getColor(this, R.color.colorPrimary);
        } else if (balance > 0) {
            color = ContextCompat.getColor(this, R.color.colorPrimaryDark);
        } else {
            color = amountField.getCurrentTextColor();
        }

        balanceField.setTextColor(color);
        balanceField.setText(getString(R.string.format_currency, summary.getBalanceAsLocale(), currency));

    }

    /**
     * Returns the activity itself as stored in onCreate, so it is null before onCreate has run.
     */
    public SummaryActivity getContext() {
        return context;
    }

}
