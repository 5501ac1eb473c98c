/*
 * Shows one vendor, read by the id from the launching intent, plus a summary of its linked cost;
 * each row whose value is empty is hidden. onCreate wires the toolbar and the write-access check
 * once, and refresh then rebuilds every row from the database. The vendor dialog's onDismiss calls
 * refresh on its context, so edits appear when the dialog closes. The edit button's listener is
 * replaced on every refresh, so it always carries the vendor that was just read.
 */
package app.milarix.android.vendors.vendor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.milarix.android.R;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.budget.cost.Cost;
import app.milarix.android.budget.cost.CostDatabase;
import app.milarix.android.category.Category;
import app.milarix.android.category.CategoryDatabase;
import app.milarix.android.collaborators.collaborator.Collaborator;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.Language;
import app.milarix.android.settings.Settings;

import java.util.Collections;

/**
 * One vendor (extra_id): its fields and its linked cost with the payments made; the toolbar
 * button edits it in the vendor dialog.
 */
public class VendorActivity extends BaseActivity {

    private VendorDatabase db_vendor;
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor);

        db_vendor = new VendorDatabase(this);
        // Defaults to 0 when the extra is missing; if no vendor is found for the id, refresh
        // closes the screen.
        id = getIntent().getIntExtra(Helper.EXTRA_ID, 0);

        findViewById(R.id.toolbar_back).setOnClickListener(view -> finish());

        // Without vendors write access the vendor is only shown
        Collaborator collaborator = Settings.getUser(this).getCollaborator();
        // With no collaborator the edit button is kept; it is hidden only for a collaborator
        // lacking vendors write access.
        if (collaborator != null && !collaborator.hasAccessVendors(Collaborator.ACCESS_WRITE)) {
            findViewById(R.id.toolbar_edit).setVisibility(View.GONE);
        }
        refresh();
    }

    @Override
    public void refresh() {
        Vendor vendor = db_vendor.getOne(id, null);
        // A vendor deleted meanwhile has nothing to show
        if (vendor == null) {
            finish();
            return;
        }
        // A single-vendor list puts the dialog in edit mode for this vendor.
        findViewById(R.id.toolbar_edit).setOnClickListener(new VendorDialogListener(Collections.singletonList(vendor)));

        String symbol = Language.getCurrencySymbol(this);
        setTitle(vendor.getLocaleName());
        Category category = Category.findObjectInListById(new CategoryDatabase(this).getAll(), vendor.getIdCategory());
        setText(R.id.vendor_view_category, category != null ? category.getLocaleName() : getString(R.string.vendor_view_category_unassigned));
        // The status text is looked up by resource name; for example, status reserved resolves
        // vendor_status_reserved, and an unset status resolves vendor_status_pending.
        setText(R.id.vendor_view_status, getString(getResources().getIdentifier("vendor_status_" + vendor.getStatus(), "string", getPackageName())));
        // Passing null when there is no amount hides the amount row.
        setText(R.id.vendor_view_amount, vendor.getAmount() != null ? getString(R.string.format_currency, vendor.getAmountAsLocale(), symbol) : null);
        setText(R.id.vendor_view_phone, vendor.getPhone());
        setText(R.id.vendor_view_email, vendor.getEmail());
        setText(R.id.vendor_view_site, vendor.getSite());
        setText(R.id.vendor_view_address, vendor.getLocaleAddress());
        setText(R.id.vendor_view_note, vendor.getNote());

        // The cost is read with its payments so the row can show how many of them are complete out
        // of the total; no linked cost hides the row.
        Cost cost = new CostDatabase(this).getOne(vendor.getIdCost(), true);
        setText(R.id.vendor_view_cost, cost != null ? getString(R.string.vendor_view_cost_value, cost.getLocaleName(),
                getString(R.string.format_currency, cost.getAmountAsLocale(), symbol),
                getString(R.string.format_parts, String.valueOf(cost.getPaymentsComplete()), String.valueOf(cost.getPaymentsTotal()))) : null);
    }

    // An empty field hides its row
    private void setText(int id, String value) {
        TextView field = findViewById(id);
        field.setText(value);
        ((View) field.getParent()).setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
    }
}
