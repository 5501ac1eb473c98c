/*
 * Opens the table editing dialog, either from a click or when called directly from another screen,
 * after closing any open action modes. callFromDialog applies the free-plan limit first: if no
 * tables were passed in and the wedding is not premium, it reads the table count from the
 * activity's database table, and at 5 or more it opens the premium screen instead. Otherwise it
 * shows the dialog under its class-name tag, only if one is not already showing.
 */
package app.milarix.android.guests.groups.table;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.milarix.android.base.BaseActivity;
import app.milarix.android.base.BaseListener;
import app.milarix.android.guests.GuestsActivity;
import app.milarix.android.guests.groups.GroupInterface;
import app.milarix.android.guests.groups.GroupRecyclerAdapter;
import app.milarix.android.guests.groups.sort.SortRecyclerAdapter;
import app.milarix.android.settings.Settings;
import app.milarix.android.weddings.wedding.Wedding;

import java.util.ArrayList;
import java.util.List;

public class TableDialogListener extends BaseListener implements View.OnClickListener {

    /**
     * Starts empty; the free-plan limit is checked only while this list is empty.
     */
    private List<Table> tables = new ArrayList<>();

    public TableDialogListener() {}

    public TableDialogListener(List<Table> tables) {
        this.tables = tables;
    }

    @Override
    public void onClick(View view) {
        if (GuestsActivity.actionMode != null) {
            GuestsActivity.actionMode.finish();
        }
        if (GroupRecyclerAdapter.actionModeGroup != null) {
            GroupRecyclerAdapter.actionModeGroup.finish();
        }
        if (SortRecyclerAdapter.actionMode != null) {
            SortRecyclerAdapter.actionMode.finish();
        }
        // A null fragment here means no target fragment is set on the dialog.
        callFromDialog(getActivity(view), null);
    }

    /**
     * When the limit check runs, the activity must implement GroupInterface, or the cast throws.
     */
    public void callFromDialog(BaseActivity baseActivity , Fragment fragment) {
        if (baseActivity == null) {return;}
        Wedding wedding = Settings.getWedding(baseActivity);
        int listCount = -1;
        if (tables.isEmpty() && !wedding.isPremium()) {
            listCount = ((GroupInterface) baseActivity).getDbTable().getCount();
        }
        if (tables.isEmpty() && ! wedding.isPremium() && listCount >= 5) {
            baseActivity.premium("limit");
            return;
        }
        String tag = TableDialogFragment.class.getSimpleName();
        FragmentManager fm = baseActivity.getSupportFragmentManager();
        // Looking the dialog up by tag first keeps a second tap from stacking another copy.
        TableDialogFragment dialogFragment = (TableDialogFragment) fm.findFragmentByTag(tag);
        if (dialogFragment == null) {
            TableDialogFragment tableDialogFragment = TableDialogFragment.newInstance(tables);
            if (fragment != null) {
                // Request code 2 is how the target fragment recognises results from this dialog.
                tableDialogFragment.setTargetFragment(fragment,2);
            }
            tableDialogFragment.show(fm, tag);
        }
    }
}
