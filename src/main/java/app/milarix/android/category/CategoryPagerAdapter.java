/*
 * A ViewPager adapter whose pages are built in code: each page is a RecyclerView with a vertical
 * list, filled by the adapter a subclass returns for that page's category. The category list from
 * the subclass also sets the page count and the tab titles.
 */
package app.milarix.android.category;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * One page a category, each a list of that category's items (checklist, budget).
 */
public abstract class CategoryPagerAdapter extends PagerAdapter {

    private final Context context;

    protected CategoryPagerAdapter(Context context) {
        this.context = context;
    }

    protected abstract List<Category> getCategories();

    protected abstract RecyclerView.Adapter<?> getAdapter(Category category);

    @Override
    public int getCount() {
        return getCategories().size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getCategories().get(position).getLocaleName();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The RecyclerView is also the page key returned to the pager, which is why
        // isViewFromObject compares by identity and destroyItem removes the key as a view.
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(getAdapter(getCategories().get(position)));
        container.addView(list);
        return list;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    // Pages are rebuilt on every refresh
    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager drop every page on notifyDataSetChanged and call
        // instantiateItem again, so each page gets a fresh adapter over the new data.
        return POSITION_NONE;
    }
}
