/*
 * Gives each premium dialog a billing manager bound to the right wedding. onCreate binds it and
 * asks the store to reload, and every refresh binds it again. Subclasses should therefore use
 * manager only after super.onCreate, and read products only after super.refresh.
 */
package app.milarix.android.weddings.premium.base;

import android.os.Bundle;

import app.milarix.android.base.dialog.BaseDialogFragment;
import app.milarix.android.helpers.billing.BillingManager;
import app.milarix.android.settings.Settings;
import app.milarix.android.weddings.wedding.Wedding;

/**
 * Base of the premium dialogs. A purchase made here is recorded against the dialog's wedding: the
 * first of its items, else the current wedding.
 */
public abstract class BasePremiumDialogFragment extends BaseDialogFragment<Wedding> {

    protected BillingManager manager;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindManager();
        // The store is asked again for products and purchases; nothing else loads them
        BillingManager.refresh();
    }

    @Override public void refresh() {
        super.refresh();
        // Another screen may have bound the shared manager to its own wedding meanwhile
        bindManager();
    }

    private void bindManager() {
        // An empty item list falls back to the current wedding from settings.
        Wedding wedding = items.isEmpty() ? Settings.getWedding(context) : items.get(0);
        manager = BillingManager.newInstance(context, wedding);
    }
}
