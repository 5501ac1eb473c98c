/*
 * Shows the host activity's vendors grouped under their categories in a list with a sticky header.
 * onCreateView copies the activity's categories, loads the saved set of expanded groups into the
 * static BaseGroup.expanded, groups the vendors and attaches the adapter and header decoration.
 * onResume then asks the activity to show a list tooltip when the list has rows. The host must be
 * a VendorsActivity, or the cast in onCreateView throws.
 */
package app.milarix.android.vendors.category;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.base.BaseClass;
import app.milarix.android.category.Category;
import app.milarix.android.base.group.BaseGroup;
import app.milarix.android.helpers.recyclerview.stickyheader.HeaderItemDecoration;
import app.milarix.android.vendors.VendorsActivity;
import app.milarix.android.vendors.vendor.Vendor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class CategoryFragment extends Fragment {

    private VendorsActivity activity;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container,
                             Bundle savedInstanceState)
    {
        // When the fragment is not attached, getActivity() gives null and no view is built.
        activity = (VendorsActivity) getActivity();
        if(activity == null) { return null; }
        final List<Vendor> vendors = activity.getVendors();
        // Copying keeps the added unassigned category out of the activity's own list, but the
        // Category objects are shared and groupVendors replaces their items.
        final List<Category> categories = new ArrayList<Category>(activity.getCategories());

        View v = inflater.inflate(R.layout.fragment_vendors_category, container, false);
        recyclerView = v.findViewById(R.id.vendors_list);
        recyclerView.setHasFixedSize(true);
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // retrieve expanded groups from shared preferences
        BaseGroup.expanded = PreferenceManager.getDefaultSharedPreferences(activity).getStringSet(BaseGroup.EXPANDED_CATEGORY, new HashSet<String>());
        // fix blinking animation on fast updating rvadapters
        final RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if(itemAnimator instanceof DefaultItemAnimator) {
            ((DefaultItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        // add grouped vendors
        final List<Category> grouping = groupVendors(categories, vendors);
        final RelativeLayout fixedHeader = v.findViewById(R.id.vendors_list_header);
        final CategoryRecyclerAdapter theAdapter = new CategoryRecyclerAdapter(activity, grouping);
        recyclerView.setAdapter(theAdapter);
        // add sticky header
        recyclerView.addItemDecoration(new HeaderItemDecoration(theAdapter, fixedHeader));
        return v;
    }

    /* display helpful suggestions */
    @Override
    public void onResume() {
        super.onResume();
        // The tooltip is requested only when at least one row exists, so an empty list gets no
        // suggestion.
        if((recyclerView.getAdapter() != null) && (recyclerView.getAdapter().getItemCount() > 0)) {
            activity.showListTooltip(recyclerView);
        }
    }

    /** [ private methods ] ***********************************************************************/

    private List<Category> groupVendors(List<Category> categories, List<Vendor> vendors) {
        // add category for unassigned vendors
        Category empty = new Category(activity);
        empty.setName(R.string.vendor_view_category_unassigned);
        // The unassigned category goes last, so the fallback index size() - 1 in the assignment
        // loop always points at it.
        categories.add(categories.size(), empty);
        // remove all vendors from categories
        for (Category category: categories) {
            // Clearing first keeps vendors from being added twice when the view is recreated and
            // the same Category objects are grouped again.
            category.removeItems();
        }
        // assign vendors to categories
        for (Vendor vendor: vendors) {
            // A null index means the vendor's category id matches no category. With three real
            // categories plus the unassigned one, such a vendor falls to index 3.
            Integer index = BaseClass.findIndexInListById(categories, vendor.getIdCategory());
            if(index == null) {
                index = categories.size() - 1;
            }
            categories.get(index).addItem(vendor);
        }
        // remove empty categories
        List<Category> grouping = new ArrayList<Category>();
        for (Category category: categories) {
            // Categories without vendors are dropped, including the unassigned one when every
            // vendor found its category.
            if(category.getItemCount() > 0) {
                grouping.add(category);
            }
        }
        return grouping;
    }

}
