package app.milarix.android.vendors;

import androidx.viewpager.widget.ViewPager;

import app.milarix.android.category.Category;
import app.milarix.android.category.CategoryDatabase;
import app.milarix.android.vendors.vendor.VendorDatabase;

import java.util.List;

/**
 * Interface VendorsInterface
 */
public interface VendorsInterface {

    /**
     * getDbVendor method
     *
     * @return VendorDatabase - vendor database
     */
    VendorDatabase getDbVendor();

    /**
     * getDbCategory method
     *
     * @return CategoryDatabase - category database
     */
    CategoryDatabase getDbCategory();


    /**
     * getViewPager method
     *
     * @return ViewPager - view pager
     */
    ViewPager getViewPager();

    /**
     * getCategories method
     *
     * @return List<Category> - category list
     */
    List<Category> getCategories();
}
