/*
 * Shows the wedding's budget as a tabbed pager with one page per category, each listing that
 * category's costs, under the paid and pending totals. refresh is the single reload point: it
 * re-reads categories and costs, rebuilds pages and tab counts, and recomputes the totals. Every
 * save, delete or payment change calls it. In the cost dialog, payments are written to the
 * database at once, while the cost's own fields are written only when Save passes validation.
 */
package app.milarix.android.budget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.milarix.android.R;
import app.milarix.android.base.BaseNavigationActivity;
import app.milarix.android.base.group.BaseGroup;
import app.milarix.android.budget.analytics.BudgetAnalytics;
import app.milarix.android.budget.cost.Cost;
import app.milarix.android.budget.cost.CostDatabase;
import app.milarix.android.budget.payment.Payment;
import app.milarix.android.budget.payment.PaymentDatabase;
import app.milarix.android.category.Category;
import app.milarix.android.category.CategoryAdapter;
import app.milarix.android.category.CategoryDatabase;
import app.milarix.android.category.CategoryPagerAdapter;
import app.milarix.android.helpers.DecimalDigitsInputFilter;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.Language;
import app.milarix.android.helpers.Spinner;
import app.milarix.android.helpers.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The budget: the paid and pending sums on top, then one page per category, the unassigned costs
 * last, each listing its costs. A cost opens a form with its payments.
 */
public class BudgetActivity extends BaseNavigationActivity implements BudgetInterface {

    private CostDatabase db_cost;
    private PaymentDatabase db_payment;
    /**
     * Pager order: the real categories first and the unassigned item last; refresh replaces this
     * list.
     */
    private List<Category> categories = new ArrayList<>();
    /**
     * All active costs of the wedding; getCosts splits them per page.
     */
    private List<Cost> costs = new ArrayList<>();
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView paidField, pendingField;
    /**
     * Created with the activity so it can be set on the pager before any data loads; pages read
     * categories when they are built.
     */
    private final PagerAdapter pagerAdapter = new BudgetPagerAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_budget);
        loadAds();
        db_cost = new CostDatabase(this);
        db_payment = new PaymentDatabase(this);
        viewPager = findViewById(R.id.budget_pager);
        tabLayout = findViewById(R.id.budget_tabs);
        paidField = findViewById(R.id.budget_paid);
        pendingField = findViewById(R.id.budget_pending);
        viewPager.setAdapter(pagerAdapter);
        // The tabs mirror the pager's pages, so refresh can label each tab by page index.
        tabLayout.setupWithViewPager(viewPager);
        setTitle(R.string.activity_budget_title);
        // A new cost goes to the category of the page shown
        findViewById(R.id.button_add).setOnClickListener(view -> showCostDialog(null));
        // First load of categories, costs and totals; it needs the pager, the tabs and the total
        // fields found above.
        refresh();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        configureNavigationBar("BudgetActivity");
    }

    @Override
    public void refresh() {
        // addUnassignedItem puts the unassigned item first; the next line moves it to the end.
        categories = BaseGroup.addUnassignedItem(this, new CategoryDatabase(this).getAll(), "category", null);
        // The unassigned page goes last
        categories.add(categories.remove(0));
        costs = db_cost.getAll();
        // The pager learns of the new list before the tabs below are configured by index.
        pagerAdapter.notifyDataSetChanged();
        // Each tab gets its page's cost count; for example, 3 costs in the first category label
        // tab 0 with 3.
        for (int i = 0; i < categories.size(); i++) configureTabLayout(tabLayout, i, getCosts(categories.get(i)).size());

        String symbol = Language.getCurrencySymbol(this);
        // A null category asks for the sums over all categories.
        BudgetAnalytics analytics = db_cost.getAnalytics(null);
        paidField.setText(getString(R.string.budget_paid, getString(R.string.format_currency, analytics.getPaidAsLocale(), symbol)));
        pendingField.setText(getString(R.string.budget_pending, getString(R.string.format_currency, analytics.getPendingAsLocale(), symbol)));
    }

    private List<Cost> getCosts(Category category) {
        List<Cost> items = new ArrayList<>();
        for (Cost cost : costs) {
            // A cost without a category counts as 0, so it lands on the page whose category id is
            // 0, the unassigned one.
            int idCategory = cost.getIdCategory() != null ? cost.getIdCategory() : 0;
            if (idCategory == category.getId()) items.add(cost);
        }
        return items;
    }

    /**
     * The cost form: name, amount, category and note, saved with the dialog's button; a saved
     * cost also lists its payments, which are added, marked paid and deleted at once.
     */
    private void showCostDialog(Cost edit) {
        Cost cost = edit != null ? edit : new Cost(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_cost, null);
        EditText nameField = view.findViewById(R.id.cost_name);
        EditText amountField = view.findViewById(R.id.cost_amount);
        EditText noteField = view.findViewById(R.id.cost_note);
        Spinner categoryField = view.findViewById(R.id.cost_category);
        amountField.setFilters(new InputFilter[]{new DecimalDigitsInputFilter()});

        // This is a fresh list for the spinner with the unassigned item still first, so its order
        // differs from the pager's and the selection is found by id.
        List<Category> items = BaseGroup.addUnassignedItem(this, new CategoryDatabase(this).getAll(), "category", null);
        categoryField.setAdapter(new CategoryAdapter(this, R.layout.spinner_item_group, items));
        // An edited cost keeps its category; a new one takes the current page's. On the last page
        // that is the unassigned id 0, which finds the unassigned entry.
        Integer idCategory = edit != null ? edit.getIdCategory() : categories.get(viewPager.getCurrentItem()).getId();
        Integer index = Category.findIndexInListById(items, idCategory != null ? idCategory : 0);
        // With no match, the selection falls back to the first entry, the unassigned item.
        categoryField.setSelection(index != null ? index : 0);

        if (edit != null) {
            nameField.setText(cost.getLocaleName());
            amountField.setText(cost.getAmountAsString());
            noteField.setText(cost.getNote());
            // Payments need the cost's id, so this section appears only when editing a cost from
            // the list, which is already saved.
            view.findViewById(R.id.cost_payments_block).setVisibility(View.VISIBLE);
            EditText paymentAmount = view.findViewById(R.id.payment_amount);
            paymentAmount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter()});
            // Payments are written at once, independently of the dialog's Save.
            view.findViewById(R.id.payment_add).setOnClickListener(v -> addPayment(view, cost));
            refreshPayments(view, cost);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(edit != null ? R.string.cost_dialog_title_edit : R.string.cost_dialog_title_add)
                .setView(view)
                .setPositiveButton(R.string.dialog_save, null)
                .setNegativeButton(R.string.dialog_close, null);
        // Delete acts without confirmation, and the dialog closes as it does after any builder
        // button.
        if (edit != null) builder.setNeutralButton(R.string.action_mode_delete, (dialog, which) -> {
            db_cost.delete(cost);
            refresh();
        });
        AlertDialog dialog = builder.show();
        // Set after show, so that a refused form stays open
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            String name = nameField.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                nameField.setError(getString(R.string.dialog_error));
                return;
            }
            // A built-in name that was not edited keeps its #KEY# form
            if (!name.equals(cost.getLocaleName())) cost.setName(name);
            // With null as parseDouble's fallback, an amount it cannot read leaves the cost
            // without an amount.
            cost.setAmount(Helper.parseDouble(amountField.getText().toString(), null));
            cost.setNote(noteField.getText().toString().trim());
            int id = ((Category) categoryField.getSelectedItem()).getId();
            // The unassigned item's id is not positive, so it is stored as NULL, which getCosts
            // maps back to 0.
            cost.setIdCategory(id > 0 ? id : null);
            // isSaved (id > 0) picks update for an edited cost and add for a new one.
            if (cost.isSaved()) db_cost.update(cost);
            else db_cost.add(cost);
            dialog.dismiss();
            // Reloads so the page lists, tab counts and totals include the change.
            refresh();
        });
    }

    private void addPayment(View view, Cost cost) {
        EditText nameField = view.findViewById(R.id.payment_name);
        EditText amountField = view.findViewById(R.id.payment_amount);
        Double amount = Helper.parseDouble(amountField.getText().toString(), null);
        // Nothing is added when the amount field gives no number; the name may be empty.
        if (amount == null) return;
        Payment payment = new Payment(this);
        // Links the payment to the cost being edited by its local id.
        payment.setIdCost(cost.getId());
        payment.setName(nameField.getText().toString().trim());
        payment.setAmount(amount);
        db_payment.add(payment);
        // The fields are cleared for the next payment while the dialog stays open.
        nameField.getText().clear();
        amountField.getText().clear();
        refreshPayments(view, cost);
        // The activity reloads too, because the cost's payment counts and the totals changed.
        refresh();
    }

    private void refreshPayments(View view, Cost cost) {
        LinearLayout block = view.findViewById(R.id.cost_payments);
        // Rows are rebuilt from the database each time, so the list matches what is stored.
        block.removeAllViews();
        String symbol = Language.getCurrencySymbol(this);
        for (Payment payment : db_payment.getAll(cost.getId())) {
            View row = getLayoutInflater().inflate(R.layout.payment_list_item, block, false);
            CheckBox complete = row.findViewById(R.id.payment_complete);
            complete.setText(payment.getLocaleName());
            complete.setChecked(payment.isComplete());
            ((TextView) row.findViewById(R.id.payment_card_amount)).setText(getString(R.string.format_currency, payment.getAmountAsLocale(), symbol));
            complete.setOnClickListener(v -> {
                // The checkbox's new state is saved at once and the totals refresh, without
                // rebuilding these rows.
                payment.setComplete(complete.isChecked());
                db_payment.update(payment);
                refresh();
            });
            row.findViewById(R.id.payment_delete).setOnClickListener(v -> {
                // Deleting rebuilds the rows so the removed payment disappears, then reloads the
                // pages and totals.
                db_payment.delete(payment);
                refreshPayments(view, cost);
                refresh();
            });
            block.addView(row);
        }
    }

    @Override
    public List<Category> getCategories() {
        // Returned through BudgetInterface; a later refresh replaces this list, so a held
        // reference goes stale.
        return categories;
    }

    @Override
    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public CostDatabase getDbCost() {
        return db_cost;
    }

    private class BudgetPagerAdapter extends CategoryPagerAdapter {

        BudgetPagerAdapter() {
            super(BudgetActivity.this);
        }

        @Override
        protected List<Category> getCategories() {
            // Read from the field each time, so pages see the list from the latest refresh.
            return categories;
        }

        @Override
        protected RecyclerView.Adapter<?> getAdapter(Category category) {
            // Each page gets a new adapter over a freshly filtered list of the costs.
            return new CostsAdapter(getCosts(category));
        }
    }

    private class CostsAdapter extends RecyclerView.Adapter<CostsAdapter.CostHolder> {

        private final List<Cost> items;

        CostsAdapter(List<Cost> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public CostHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CostHolder(getLayoutInflater().inflate(R.layout.cost_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CostHolder holder, int position) {
            Cost cost = items.get(position);
            holder.name.setText(cost.getLocaleName());
            holder.amount.setText(getString(R.string.format_currency, cost.getAmountAsLocale(), Language.getCurrencySymbol(BudgetActivity.this)));
            // The payment count is hidden for a cost without payments; for example, 2 of 3 paid
            // passes "2" and "3" to format_parts.
            holder.payments.setVisibility(cost.getPaymentsTotal() > 0 ? View.VISIBLE : View.GONE);
            holder.payments.setText(getString(R.string.format_parts, String.valueOf(cost.getPaymentsComplete()), String.valueOf(cost.getPaymentsTotal())));
            // Opens the edit form for the cost captured when this row was bound.
            holder.itemView.setOnClickListener(view -> showCostDialog(cost));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class CostHolder extends RecyclerView.ViewHolder {
            final TextView name, amount, payments;

            CostHolder(View view) {
                super(view);
                name = view.findViewById(R.id.cost_card_name);
                amount = view.findViewById(R.id.cost_card_amount);
                payments = view.findViewById(R.id.cost_card_payments);
            }
        }
    }
}
