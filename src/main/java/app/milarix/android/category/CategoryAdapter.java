/*
 * A spinner adapter over Category that lets ArrayAdapter build each row and drop-down row, then
 * places the category's icon before the text.
 */
package app.milarix.android.category;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner rows of categories: the name with the category icon at its start.
 */
public class CategoryAdapter extends ArrayAdapter<Category> {

    public CategoryAdapter(Context context, int resource, List<Category> categories) {
        // Copies the list, so clear and addAll in setCategories never change the caller's list.
        super(context, resource, new ArrayList<>(categories));
    }

    public void setCategories(List<Category> categories) {
        // Change notification is paused while the list is cleared and refilled, so listeners get
        // one update after addAll rather than one per step.
        setNotifyOnChange(false);
        clear();
        addAll(categories);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return setIcon(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return setIcon(super.getDropDownView(position, convertView, parent), position);
    }

    private View setIcon(View view, int position) {
        Category category = getItem(position);
        // Only a TextView row can show the icon; other views and missing items are returned
        // unchanged.
        if (view instanceof TextView && category != null)
            ((TextView) view).setCompoundDrawablesRelativeWithIntrinsicBounds(category.getIconResource(), 0, 0, 0);
        return view;
    }
}
