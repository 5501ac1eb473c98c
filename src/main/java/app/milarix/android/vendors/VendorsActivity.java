/*
 * Shows the vendors in a ViewPager with one page, whose fragment depends on the current user's
 * vendors mode. Vendors and categories are loaded in onCreate and again whenever the pager adapter
 * is notified. The lists, the two databases and the pager reach the page through the
 * VendorsInterface getters. refresh, the settings dialog's dismissal and the A–Z page all end in
 * notifyDataSetChanged. Because every page reports POSITION_NONE, that call reloads the data and
 * then recreates the page.
 */
package app.milarix.android.vendors;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.milarix.android.R;
import app.milarix.android.base.BaseActionMode;
import app.milarix.android.base.BaseNavigationActivity;
import app.milarix.android.category.Category;
import app.milarix.android.category.CategoryDatabase;
import app.milarix.android.collaborators.collaborator.Collaborator;
import app.milarix.android.settings.Settings;
import app.milarix.android.vendors.alphabet.AlphabetFragment;
import app.milarix.android.vendors.mode.category.VendorsCategoryFragment;
import app.milarix.android.vendors.vendor.Vendor;
import app.milarix.android.vendors.vendor.VendorDatabase;
import app.milarix.android.vendors.vendor.VendorDialogListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The vendors: one page, grouped by category (mode "category") or A–Z (mode "alphabet"), as the
 * user's vendors mode says.
 */
public class VendorsActivity extends BaseNavigationActivity implements VendorsInterface {

    // The selection of the A–Z page
    public static ActionMode actionMode;

    private VendorDatabase db_vendor;
    private CategoryDatabase db_category;
    /**
     * The lists start empty, so the getters never return null before the first refreshData.
     */
    private List<Vendor> vendors = new ArrayList<>();
    private List<Category> categories = new ArrayList<>();
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendors);
        loadAds();

        db_vendor = new VendorDatabase(this);
        db_category = new CategoryDatabase(this);
        // The data is loaded before the pager gets its adapter, so the first page already finds
        // both lists filled.
        refreshData();

        setTitle(R.string.activity_vendors_title);

        viewPager = findViewById(R.id.vendors_pager);
        viewPager.setAdapter(new VendorsPagerAdapter(getSupportFragmentManager()));

        findViewById(R.id.button_add).setOnClickListener(new VendorDialogListener(new ArrayList<>()));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        configureNavigationBar("VendorsActivity");
        configureMoreMenu();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Open selection modes are finished whenever state is saved, so none is left attached to
        // views that may be recreated.
        if (BaseActionMode.itemMode != null) BaseActionMode.itemMode.finish();
        if (BaseActionMode.groupMode != null) BaseActionMode.groupMode.finish();
        if (actionMode != null) actionMode.finish();
    }

    @Override
    public void refresh() {
        super.refresh();
        // A finishing activity stops after the base refresh, so no page is rebuilt for a screen
        // that is going away.
        if (isFinishing()) return;

        // The pager reloads the vendors and categories before it rebuilds its page
        if (viewPager.getAdapter() != null) {
            // This adapter's notifyDataSetChanged reloads vendors and categories first, then
            // rebuilds the page.
            viewPager.getAdapter().notifyDataSetChanged();
        }
        configureNavigationBar("VendorsActivity");
    }

    @Override
    protected PopupMenu configureMoreMenu(PopupMenu popupMenu) {
        popupMenu.getMenuInflater().inflate(R.menu.vendors_more_menu, popupMenu.getMenu());
        popupMenu.getMenu().findItem(R.id.menu_action_setting).setOnMenuItemClickListener(item -> {
            new VendorsDialogFragment().show(getSupportFragmentManager(), VendorsDialogFragment.class.getSimpleName());
            return true;
        });

        // Without vendors write access no vendor can be added
        Collaborator collaborator = Settings.getUser(this).getCollaborator();
        // A null collaborator, meaning no current wedding or an unsaved user, keeps the add
        // button. Only a collaborator lacking write access loses it.
        if (collaborator != null && !collaborator.hasAccessVendors(Collaborator.ACCESS_WRITE)) {
            findViewById(R.id.button_add).setVisibility(View.GONE);
        }
        return popupMenu;
    }

    private void refreshData() {
        vendors = db_vendor.getAll();
        categories = db_category.getAll();
    }

    public List<Vendor> getVendors() {
        return vendors;
    }

    @Override
    public List<Category> getCategories() {
        return categories;
    }

    @Override
    public VendorDatabase getDbVendor() {
        return db_vendor;
    }

    @Override
    public CategoryDatabase getDbCategory() {
        return db_category;
    }

    @Override
    public ViewPager getViewPager() {
        return viewPager;
    }

    private boolean isMode(String mode) {
        // The comparison is called on the constant, so a user whose vendors mode is null gets
        // false and the category page instead of an exception.
        return mode.equals(Settings.getUser(this).getModeVendors());
    }

    private class VendorsPagerAdapter extends FragmentStatePagerAdapter {

        VendorsPagerAdapter(FragmentManager manager) {
            // Only the visible page is resumed, and with a single page that is always this one.
            super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // The mode is read from the user on every call, so once the dialog saves a new mode
            // the next rebuild creates the other fragment.
            return isMode("alphabet") ? new AlphabetFragment() : new VendorsCategoryFragment();
        }

        @Override
        public int getCount() {
            return 1;
        }

        // The A–Z page notifies the pager alone after its actions, so the data is reloaded here
        @Override
        public void notifyDataSetChanged() {
            // The lists are reloaded before the base call, so the recreated page reads fresh data.
            refreshData();
            super.notifyDataSetChanged();
        }

        // The page is rebuilt on every change, so edits, deletes and the mode show at once
        @Override
        public int getItemPosition(@NonNull Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }
}
