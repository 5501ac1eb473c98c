/*
 * Adapts a list of SpinnerInterface items for a spinner. Items that are neither enabled nor
 * executed cannot be selected and are drawn gray; executed ones are drawn in the primary colour.
 */
package app.milarix.android.helpers.spinner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.milarix.android.R;

import java.util.List;

public class SpinnerAdapter<T extends SpinnerInterface> extends ArrayAdapter<T> {

    private Context context;
    /**
     * Holds the same list given to super, so position lookups here match the adapter's own items.
     */
    private List<T> objects;

    public SpinnerAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
        this.context = context;
        this.objects = objects;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each position.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        SpinnerInterface object = objects.get(position);
        // executed items stay selectable even when disabled
        return object.isEnabled() || object.isExecuted();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        final View view = super.getDropDownView(position, convertView, parent);

        SpinnerInterface object = objects.get(position);

        // The cast requires the layout resource passed to the constructor to have a TextView as
        // its root.
        TextView textView = (TextView) view;
        textView.setText(object.toString());

        // The executed check comes first, so an executed item that is also disabled shows in the
        // primary colour rather than gray.
        if(object.isExecuted()){
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        } else if(!object.isEnabled()){
            // disabled item
            textView.setTextColor(ContextCompat.getColor(context, R.color.gray));
        } else {
            textView.setTextColor(ContextCompat.getColor(context, R.color.black));
        }

        return view;
    }



}
