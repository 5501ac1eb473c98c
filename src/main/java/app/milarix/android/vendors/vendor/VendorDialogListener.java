/*
 * Click handler that opens the vendor dialog, on the clicked view's activity, for the list it was
 * built with; an empty list opens the dialog in add mode.
 */
package app.milarix.android.vendors.vendor;

import android.view.View;

import app.milarix.android.base.BaseActionMode;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.base.BaseListener;

import java.util.List;

/**
 * Opens the vendor dialog for the given vendors; an empty list adds a vendor.
 */
public class VendorDialogListener extends BaseListener implements View.OnClickListener {

    private final List<Vendor> vendors;

    public VendorDialogListener(List<Vendor> vendors) {
        this.vendors = vendors;
    }

    @Override
    public void onClick(View view) {
        // Ends any open item action mode before the dialog is shown.
        if (BaseActionMode.itemMode != null) {
            BaseActionMode.itemMode.finish();
        }

        BaseActivity activity = getActivity(view);
        // Nothing opens when getActivity finds no activity for the view.
        if (activity != null) {
            new VendorDialogFragment(vendors).show(activity.getSupportFragmentManager(), "VendorDialogFragment");
        }
    }
}
