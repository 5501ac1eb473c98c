/*
 * Edits vendors in a form dialog. onCreate loads the category and cost choices, onCreateView
 * builds the fields and the spinner adapters, and the base class feeds vendors through setItem,
 * each one refilling the form. In add mode no item arrives, so onStart fills a blank form once.
 * save validates the form, copies it into the current vendor or a new one and writes it, then
 * moves to the next vendor or closes. Dismissal refreshes the host screen. The cost spinner has
 * one extra leading entry, so its positions are one ahead of the costs list.
 */
package app.milarix.android.vendors.vendor;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import app.milarix.android.R;
import app.milarix.android.base.dialog.BaseDialogFragment;
import app.milarix.android.base.group.BaseGroup;
import app.milarix.android.budget.cost.Cost;
import app.milarix.android.budget.cost.CostDatabase;
import app.milarix.android.category.Category;
import app.milarix.android.category.CategoryAdapter;
import app.milarix.android.category.CategoryDatabase;
import app.milarix.android.helpers.DecimalDigitsInputFilter;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.Spinner;
import app.milarix.android.helpers.TextInputEditText;
import app.milarix.android.helpers.Validator;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a vendor (empty list) or edits the given vendors one after another: name, category, linked
 * cost, amount, contacts and note.
 */
public class VendorDialogFragment extends BaseDialogFragment<Vendor> {

    private VendorDatabase db_vendor;
    /**
     * save treats a selected category whose id is not positive as no category.
     */
    private List<Category> categories;
    /**
     * Holds no none entry; the spinner adds one in front, so spinner position p maps to
     * costs.get(p - 1).
     */
    private List<Cost> costs;
    /**
     * Set by every setForm call, so a later onStart, for example on returning to the dialog, does
     * not wipe a form already filled by setItem or typed into by the user.
     */
    private boolean formSet = false;

    private TextInputEditText nameField, amountField, phoneField, emailField, siteField, addressField, noteField;
    private Spinner categorySpinner, costSpinner;

    public VendorDialogFragment() {
        super();
    }

    public VendorDialogFragment(List<Vendor> vendors) {
        super(vendors);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db_vendor = new VendorDatabase(context);
        // The first entries stand for no category and no cost
        categories = BaseGroup.addUnassignedItem(context, new CategoryDatabase(context).getAll(), "category", null);
        costs = new CostDatabase(context).getAll();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_vendor, container, false);

        nameField = view.findViewById(R.id.vendor_edit_name);
        categorySpinner = view.findViewById(R.id.vendor_edit_category);
        costSpinner = view.findViewById(R.id.vendor_edit_cost);
        amountField = view.findViewById(R.id.vendor_edit_amount);
        phoneField = view.findViewById(R.id.vendor_edit_phone);
        emailField = view.findViewById(R.id.vendor_edit_email);
        siteField = view.findViewById(R.id.vendor_edit_site);
        addressField = view.findViewById(R.id.vendor_edit_address);
        noteField = view.findViewById(R.id.vendor_edit_note);
        amountField.setFilters(new InputFilter[]{new DecimalDigitsInputFilter()});

        // The category list itself is the adapter data, so the selected item is a Category, which
        // save casts.
        categorySpinner.setAdapter(new CategoryAdapter(context, R.layout.spinner_item_group, categories));

        List<String> costNames = new ArrayList<>();
        // Position 0 is the no-cost entry, and the cost names follow in the order of costs.
        costNames.add(getString(R.string.vendor_cost_none));
        for (Cost cost : costs) costNames.add(cost.getLocaleName());
        ArrayAdapter<String> costAdapter = new ArrayAdapter<>(context, R.layout.spinner_item_dialog, costNames);
        costAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_other);
        costSpinner.setAdapter(costAdapter);

        ImageButton saveButton = view.findViewById(R.id.toolbar_save);
        saveButton.setOnClickListener(v -> save());

        Helper.hideKeyboardWhenLostFocus(context, view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // add mode: nothing was walked, so the form shows a new vendor once
        if (item == null && !formSet) setForm(null);
    }

    @Override
    protected void setItem(Vendor item) {
        // The base class calls this for each vendor it walks through, and the form is refilled so
        // the fields always show the current item.
        super.setItem(item);
        setForm(item);
    }

    private void setForm(Vendor vendor) {
        formSet = true;
        // getView is non-null only after onCreateView has returned, so setForm must not run
        // earlier.
        TextView titleText = getView().findViewById(R.id.toolbar_title);
        titleText.setText(vendor != null ? R.string.vendor_dialog_title_edit : R.string.vendor_dialog_title_add);

        // The form shows the locale name, and save compares against it so that an untouched name
        // is not overwritten.
        nameField.setText(vendor != null ? vendor.getLocaleName() : null);
        amountField.setText(vendor != null ? vendor.getAmountAsString() : null);
        phoneField.setText(vendor != null ? vendor.getPhone() : null);
        emailField.setText(vendor != null ? vendor.getEmail() : null);
        siteField.setText(vendor != null ? vendor.getSite() : null);
        addressField.setText(vendor != null ? vendor.getLocaleAddress() : null);
        noteField.setText(vendor != null ? vendor.getNote() : null);

        Integer categoryIndex = vendor != null ? Category.findIndexInListById(categories, vendor.getIdCategory()) : null;
        // A category that is not in the list falls back to position 0, the first entry.
        categorySpinner.setSelection(categoryIndex != null ? categoryIndex : 0);
        Integer costIndex = vendor != null ? Cost.findIndexInListById(costs, vendor.getIdCost()) : null;
        // For example, the cost at costs index 2 is spinner position 3, and a vendor whose cost is
        // not found shows position 0, no cost.
        costSpinner.setSelection(costIndex != null ? costIndex + 1 : 0);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every close, including after the last vendor is saved, so the host redraws with
        // the written values.
        context.refresh();
    }

    private void save() {
        String name = nameField.getTextAsString();
        // The name is required; the dialog stays open showing the error.
        if (TextUtils.isEmpty(name)) {
            nameField.setError(R.string.dialog_error);
            return;
        }
        // A rejected email stops the save before anything is written.
        if (!Validator.isValidEmail(emailField)) return;

        // Edit mode changes the vendor being walked; add mode builds a new one.
        Vendor vendor = (item != null) ? item : new Vendor(context);
        // A built-in name that was not edited keeps its #KEY# form
        if (!name.equals(vendor.getLocaleName())) vendor.setName(name);
        int idCategory = ((Category) categorySpinner.getSelectedItem()).getId();
        vendor.setIdCategory(idCategory > 0 ? idCategory : null);
        int costPosition = costSpinner.getSelectedItemPosition();
        // Position 0 stores no cost; for example, position 3 stores the id of costs.get(2).
        vendor.setIdCost(costPosition > 0 ? costs.get(costPosition - 1).getId() : null);
        // null is passed as the fallback for the amount text, so an empty field can clear the
        // amount.
        vendor.setAmount(Helper.parseDouble(amountField.getTextAsString(), null));
        vendor.setPhone(phoneField.getTextAsString());
        vendor.setEmail(emailField.getTextAsString());
        vendor.setSite(siteField.getTextAsString());
        // Follows the same rule as the name: the stored address changes only when the shown locale
        // text was edited. TextUtils.equals treats two nulls as equal.
        if (!TextUtils.equals(addressField.getTextAsString(), vendor.getLocaleAddress())) vendor.setAddress(addressField.getTextAsString());
        vendor.setNote(noteField.getTextAsString());

        // isSaved chooses between update and insert for this vendor.
        if (vendor.isSaved()) {
            db_vendor.update(vendor);
        } else {
            db_vendor.add(vendor);
        }

        Helper.hideKeyboard(context, nameField);
        // Edit mode steps on to the next vendor of the list; add mode has a single new vendor, so
        // it closes.
        if (item != null) {
            setNextItem();
        } else {
            // Allows the close even after the fragment state has been saved.
            dismissAllowingStateLoss();
        }
    }
}
