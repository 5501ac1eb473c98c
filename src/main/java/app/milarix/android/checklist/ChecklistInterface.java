/*
 * Contract for a host exposing the view pager, task database and categories to checklist code.
 */
package app.milarix.android.checklist;

import androidx.viewpager.widget.ViewPager;

import app.milarix.android.category.Category;
import app.milarix.android.checklist.task.TaskDatabase;

import java.util.List;

public interface ChecklistInterface {
    ViewPager getViewPager();
    TaskDatabase getDbTask();
    List<Category> getCategories();
}
