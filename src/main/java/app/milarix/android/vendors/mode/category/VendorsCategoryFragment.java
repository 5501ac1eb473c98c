/*
 * Shows the host activity's vendors grouped by category in a RecyclerView list with dividers and a
 * sticky header. onCreateView pulls vendors and categories from the activity, loads the saved set
 * of expanded groups from shared preferences into the static BaseGroup.expanded, and builds the
 * grouped list with groupVendors before handing it to the adapter. onResume then shows a list
 * tooltip once the adapter exists.
 */
package app.milarix.android.vendors.mode.category;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.base.BaseClass;
import app.milarix.android.base.group.BaseGroup;
import app.milarix.android.category.Category;
import app.milarix.android.collaborators.collaborator.Collaborator;
import app.milarix.android.helpers.recyclerview.stickyheader.HeaderItemDecoration;
import app.milarix.android.helpers.utils.ImageUtils;
import app.milarix.android.settings.Settings;
import app.milarix.android.vendors.VendorsActivity;
import app.milarix.android.vendors.vendor.Vendor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class VendorsCategoryFragment extends Fragment {

	private VendorsActivity activity;
	private RecyclerView recyclerView;
	private VendorsCategoryRecyclerAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		this.activity = (VendorsActivity) getActivity();
		// If the fragment is not attached, no view is created and activity, recyclerView and
		// adapter stay null.
		if (activity == null)
			return null;

		List<Vendor> vendors = activity.getVendors();
		// Only the list is copied; the Category objects are shared with the activity, so the item
		// clearing in groupVendors also changes them.
		List<Category> categories = new ArrayList<Category>(activity.getCategories());

		// set content view
		View view = inflater.inflate(R.layout.fragment_vendors_category, container, false);

		// get recycler view objects
		this.recyclerView = view.findViewById(R.id.vendors_list);

		// set a layout manager
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(mLayoutManager);

		// set a divider between items
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
		Drawable divider = ImageUtils.getDrawable(activity, R.drawable.divider_horizontal);
		dividerItemDecoration.setDrawable(divider);
		recyclerView.addItemDecoration(dividerItemDecoration);

		// disable change animations
		RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
		// The check is needed because only DefaultItemAnimator has this setting; with it off, a
		// rebound row is not cross-faded.
		if (itemAnimator instanceof DefaultItemAnimator)
			((DefaultItemAnimator) itemAnimator).setSupportsChangeAnimations(false);

		// initialize expanded groups
		BaseGroup.expanded = PreferenceManager.getDefaultSharedPreferences(activity).getStringSet(BaseGroup.EXPANDED_CATEGORY, new HashSet<String>());

		// get vendors by category
		List<Category> adapterItems = groupVendors(categories, vendors);

		// set the adapter
		adapter = new VendorsCategoryRecyclerAdapter(activity, adapterItems);
		this.recyclerView.setAdapter(adapter);

		// add sticky header
		LinearLayout stickyView = view.findViewById(R.id.vendors_list_header);
		// The sticky header decoration takes the adapter, so it is added only after the adapter
		// has been built.
		recyclerView.addItemDecoration(new HeaderItemDecoration(adapter, stickyView));

		return view;
	}

	@Override
	public void onResume() {
		// The tooltip needs more than one adapter row and either no collaborator or vendor write
		// access.
		super.onResume();

		// check write access
		Collaborator collaborator = Settings.getUser(activity).getCollaborator();

		// show tooltip
		if (adapter != null && adapter.getItemCount() > 1 && (collaborator == null || collaborator.hasAccessVendors(Collaborator.ACCESS_WRITE)))
			activity.showListTooltip(recyclerView);
	}

	/**
	 * Group vendors by category, dropping categories without vendors
	 */
	private List<Category> groupVendors(List<Category> categories, List<Vendor> vendors) {

		// add unassigned item to categories
		List<Category> baseCategories = BaseGroup.addUnassignedItem(activity, categories, "category", categories.size());

		// clear items
		for (Category category : baseCategories) {
			// Items are cleared because the same Category instances are regrouped on each
			// onCreateView; otherwise vendors would be added twice. In the loop below, a vendor
			// whose category id is not found goes to the last entry, so this relies on the
			// unassigned item being at the end.
			category.removeItems();
		}

		// group vendors by category
		for (Vendor vendor : vendors) {

			// find category index
			Integer idxCategory = BaseClass.findIndexInListById(baseCategories, vendor.getIdCategory());

			// if category is missing, get unassigned
			if (idxCategory == null)
				idxCategory = baseCategories.size() - 1;

			// store vendor on category
			baseCategories.get(idxCategory).addItem(vendor);
		}

		// remove empty categories
		List<Category> adapterItems = new ArrayList<Category>();
		// For example, with categories A and B plus unassigned, one vendor in A and one with an
		// unknown id yields A and unassigned, and B is dropped.
		for (Category baseCategory : baseCategories) {

			// skip empty categories
			if (baseCategory.getItemCount() < 1)
				continue;

			// add category to list
			adapterItems.add(baseCategory);
		}

		// The order of the groups follows baseCategories, with unassigned last if it has vendors.
		return adapterItems;
	}
}
