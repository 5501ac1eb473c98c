/*
 * Shows the host activity's vendors as an alphabetical list with a fast-scroll index. It takes the
 * vendor list from VendorsActivity, then wires a RecyclerView to AlphabetRecyclerAdapter and a
 * FastScrollDecoration. The right padding depends on the list size. On resume it asks the activity
 * to show a list tooltip if there are rows.
 */
package app.milarix.android.vendors.alphabet;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.helpers.fastscroll.FastScrollDecoration;
import app.milarix.android.vendors.VendorsActivity;
import app.milarix.android.vendors.vendor.Vendor;

import java.util.List;

/**
 * Alphabet vendors fragment class
 */
public class AlphabetFragment extends Fragment {

    private VendorsActivity activity;
    private RecyclerView recyclerView;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment not attached to a VendorsActivity, or not attached at all, builds no view and
        // returns null.
        activity = (VendorsActivity) getActivity();
        if (activity == null) {
            return null;
        }

        List<Vendor> vendors = activity.getVendors();
        View view = inflater.inflate(R.layout.fragment_vendors_alphabet, container, false);

        recyclerView = view.findViewById(R.id.vendors_list);
        // Fixed size tells RecyclerView that adapter changes do not resize the list itself, which
        // saves layout passes.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(llm);

        AlphabetRecyclerAdapter adapter = new AlphabetRecyclerAdapter(activity, vendors);
        recyclerView.setAdapter(adapter);

        // The decoration draws the fast-scroll index from the adapter's getIndex letters.
        RecyclerView.ItemDecoration decoration = new FastScrollDecoration(activity);
        recyclerView.addItemDecoration(decoration);

        // The bar shows only for longer lists, so short ones need no room for it. Below 10 vendors
        // there is no padding. From 10 on, a 30dp right gutter keeps the rows clear of it; at
        // density 2.0 applyDimension turns that into 60 px.
        if (vendors.size() < 10) {
            recyclerView.setPadding(0, 0, 0, 0);
        } else {
            Resources resources = getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();

            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics);
            recyclerView.setPadding(0, 0, margin, 0);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The tooltip needs at least one row to point at, so an empty list skips it.
        if (recyclerView.getAdapter() != null &&
                recyclerView.getAdapter().getItemCount() > 0) {
            activity.showListTooltip(recyclerView);
        }
    }

}
