/*
 * A click listener that shows CategoryDialogFragment for a fixed list of categories in the
 * activity of the clicked view.
 */
package app.milarix.android.category;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.milarix.android.base.BaseActivity;
import app.milarix.android.base.BaseListener;

import java.util.List;

/**
 * Opens the category dialog for the given categories; an empty list adds a new one.
 */
public class CategoryDialogListener extends BaseListener implements View.OnClickListener {

    /**
     * The same list object is handed to every dialog this listener opens, so the process flags the
     * dialog sets stay on these categories until it resets them on dismiss.
     */
    private final List<Category> categories;

    public CategoryDialogListener(List<Category> categories) {
        this.categories = categories;
    }

    @Override
    public void onClick(View view) {
        BaseActivity activity = getActivity(view);
        // Nothing happens when the view has no BaseActivity.
        if (activity == null) return;
        String tag = CategoryDialogFragment.class.getSimpleName();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Looked up by tag so a repeated click does not stack a second dialog
        if (fragmentManager.findFragmentByTag(tag) == null)
            CategoryDialogFragment.newInstance(categories).show(fragmentManager, tag);
    }
}
