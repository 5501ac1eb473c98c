/*
 * Declares what a budget screen exposes to its parts: categories, view pager and cost database.
 */
package app.milarix.android.budget;

import androidx.viewpager.widget.ViewPager;

import app.milarix.android.budget.cost.CostDatabase;
import app.milarix.android.category.Category;

import java.util.List;

public interface BudgetInterface {
    List<Category> getCategories();

    ViewPager getViewPager();

    CostDatabase getDbCost();

}
