/*
 * Supplies the rows of the alphabetical vendor list. Each card shows the status icon, the
 * category, the payment counts and the amount. The adapter also gives the fast-scroll index of
 * first letters. A long press starts multi-selection in the activity's shared action mode, and the
 * selected positions are stored in one set. The action-mode menu then changes vendor status, edits
 * the vendors or deletes them through the activity's vendor database. Ending the mode clears the
 * selection and refreshes the pager, and a plain click opens a single vendor.
 */
package app.milarix.android.vendors.alphabet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ActionMode;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.base.BaseClass;
import app.milarix.android.budget.cost.Cost;
import app.milarix.android.budget.cost.CostDatabase;
import app.milarix.android.category.Category;
import app.milarix.android.collaborators.collaborator.Collaborator;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.Language;
import app.milarix.android.helpers.fastscroll.FastScrollInterface;
import app.milarix.android.helpers.recyclerview.viewholders.ChildViewHolder;
import app.milarix.android.settings.Settings;
import app.milarix.android.vendors.VendorsActivity;
import app.milarix.android.vendors.vendor.Vendor;
import app.milarix.android.vendors.vendor.VendorActivity;
import app.milarix.android.vendors.vendor.VendorDialogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeSet;

/**
 * Alphabet vendors recycler adapter class
 */
class AlphabetRecyclerAdapter extends RecyclerView.Adapter<AlphabetRecyclerAdapter.ViewHolder> implements FastScrollInterface {

    private VendorsActivity context;
    private List<Vendor> list;
    /**
     * Adapter positions of the selected cards. TreeSet keeps them unique and in ascending order,
     * so actions walk the vendors in list order. The view holders, the action-mode callbacks and
     * onBindViewHolder all share this one set.
     */
    private TreeSet<Integer> positions = new TreeSet<>();


    /**
     * Alphabet vendors recycler adapter constructor
     *
     * @param context - context
     * @param list    - vendors list
     */
    AlphabetRecyclerAdapter(VendorsActivity context, List<Vendor> list) {
        this.context = context;
        this.list = list;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vendor_card_list_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        Vendor vendor = list.get(position);

        // Each bind opens a CostDatabase and fetches the vendor's cost by id. A null result hides
        // the payment info row further down.
        CostDatabase db_cost = new CostDatabase(context);
        Cost cost = db_cost.getOne(vendor.getIdCost());

        Integer id_category = vendor.getIdCategory();
        // The category is looked up in the activity's category list. A null result shows the
        // "unassigned" text instead.
        Category category = BaseClass.findObjectInListById(context.getCategories(), id_category);

        // A card turns light gray only while action mode exists and its position is selected.
        // Otherwise it is white, so finishing the mode turns every card white again.
        holder.item.setCardBackgroundColor(VendorsActivity.actionMode == null || !positions.contains(position) ? Color.WHITE : Color.LTGRAY);
        holder.name.setText(vendor.getLocaleName());

        holder.block.setVisibility(View.VISIBLE);

        int icon;
        // "rejected" maps to the cancelled icon and "reserved" to the complete icon. Any other
        // status shows the pending icon.
        switch (vendor.getStatus()) {
            case "rejected":
                icon = R.drawable.ic_cancelled; break;
            case "reserved":
                icon = R.drawable.ic_complete; break;

            default: icon = R.drawable.ic_pending;
        }

        holder.icon.setImageResource(icon);

        String name_category = category != null ? category.getLocaleName() : context.getString(R.string.vendor_view_category_unassigned);
        holder.category.setText(name_category);

        if (cost != null) {
            // The payment line is format_parts filled with the total payment count and then the
            // completed count.
            holder.payment.setText(context.getString(R.string.format_parts, String.valueOf(cost.getPaymentsTotal()), String.valueOf(cost.getPaymentsComplete())));
            holder.info.setVisibility(View.VISIBLE);

        } else {
            holder.info.setVisibility(View.GONE);
        }

        // The amount row is hidden when the vendor has no amount. Otherwise it shows the
        // locale-formatted amount with the currency symbol.
        if (vendor.getAmount() != null) {
            holder.amount.setVisibility(View.VISIBLE);
            holder.amount.setText(context.getString(R.string.format_currency, vendor.getAmountAsLocale(), Language.getCurrencySymbol(context)));

        } else {
            holder.amount.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Maps each distinct uppercase first letter to the position of its first vendor. LinkedHashMap
     * keeps the letters in the order they first appear. With names "apple", "Bravo", "avis" the
     * result is {A=0, B=1}: "avis" gives "A" again, which is already a key, so position 2 is
     * skipped.
     */
    @Override
    public HashMap<String, Integer> getIndex() {
        HashMap<String, Integer> index = new LinkedHashMap<>();

        for (int i = 0; i < list.size(); i++) {
            String name = list.get(i).getLocaleName();
            String value = name.substring(0, 1).toUpperCase();

            if (!TextUtils.isEmpty(value) && !index.containsKey(value)) {
                index.put(value, i);
            }
        }

        return index;
    }


    /**
     * Holds one card's views and wires its click and long-click handlers, which read and change
     * the adapter's shared selection set.
     */
    public class ViewHolder extends ChildViewHolder {

        CardView item;
        ImageView icon;
        TextView name;
        TextView payment;
        TextView amount;
        TextView category;
        RelativeLayout block;
        LinearLayout info;

        VendorsActivity context;


        ViewHolder(final View view) {
            super(view);

            // The card's own context must be a VendorsActivity, because the handlers use its
            // action mode and vendor database.
            context = (VendorsActivity) view.getContext();

            item = view.findViewById(R.id.vendor_card_item);
            icon = view.findViewById(R.id.vendor_card_icon);
            name = view.findViewById(R.id.vendor_card_name);
            amount = view.findViewById(R.id.vendor_card_amount);
            block = view.findViewById(R.id.vendor_card_info_block);
            category = view.findViewById(R.id.vendor_card_category);
            info = view.findViewById(R.id.vendor_card_info);
            payment = view.findViewById(R.id.vendor_card_payment);

            view.setOnLongClickListener(v -> {
                Collaborator collaborator = Settings.getUser(context).getCollaborator();
                // A collaborator without write access to vendors cannot select. Returning false
                // leaves the long press unhandled. A user with no collaborator object is not
                // restricted.
                if (collaborator != null && !collaborator.hasAccessVendors(Collaborator.ACCESS_WRITE)) {
                    return false;
                }

                // A long press toggles the card's position in the selection.
                int position = getAdapterPosition();

                if (positions.contains(position)) {
                    positions.remove(position);

                } else {
                    positions.add(position);
                }

                // Every card is redrawn, because the background colour of each one depends on the
                // selection and on the mode.
                notifyDataSetChanged();

                // The first selection starts the action mode. When the selection becomes empty the
                // mode is finished. Any other change only invalidates it, which re-runs
                // onPrepareActionMode to update the count and the menu.
                if (VendorsActivity.actionMode == null) {
                    VendorsActivity.actionMode = context.startSupportActionMode(ActionModeCallback);

                } else if (positions.isEmpty()) {
                    VendorsActivity.actionMode.finish();

                } else {
                    VendorsActivity.actionMode.invalidate();
                }

                return true;
            });

            view.setOnClickListener(v -> {
                // While selecting, a plain click ends the mode, which clears the selection,
                // instead of opening the vendor.
                if (VendorsActivity.actionMode != null) {
                    VendorsActivity.actionMode.finish(); return;
                }

                Vendor vendor = list.get(getAdapterPosition());

                Intent intent = new Intent(context, VendorActivity.class);
                intent.putExtra(Helper.EXTRA_ID, vendor.getId());

                context.startActivity(intent);
            });
        }

        /**
         * Each view holder builds its own callback, but every callback works on the adapter's one
         * positions set and on the static actionMode.
         */
        private ActionMode.Callback ActionModeCallback = new ActionMode.Callback() {

            // Set in onCreateActionMode and read in onPrepareActionMode, so create must run first.
            private TextView title;

            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                LinearLayout custom_view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.action_mode_layout, Helper.nullGroup);

                ImageButton all = custom_view.findViewById(R.id.action_mode_select_all);
                title = custom_view.findViewById(R.id.action_mode_title);

                // Select-all adds every position from 0 to getItemCount()-1, and the set ignores
                // those already present. Then the cards and the menu are refreshed.
                all.setOnClickListener(v -> {
                    for (int i = 0; i < getItemCount(); i++) {
                        positions.add(i);
                    }

                    notifyDataSetChanged();
                    actionMode.invalidate();
                });

                // A long press shows the button's content description as a toast at the button's
                // left edge, halfway down its height.
                all.setOnLongClickListener(v -> {
                    int[] location_on_screen = new int[2];

                    v.getLocationOnScreen(location_on_screen);

                    int x_offset = location_on_screen[0];
                    int y_offset = location_on_screen[1];

                    Toast toast = Toast.makeText(context, v.getContentDescription(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP | Gravity.START, x_offset, y_offset + v.getHeight() / 2);
                    toast.show();

                    return true;
                });

                actionMode.setCustomView(custom_view);
                context.getMenuInflater().inflate(R.menu.action_mode_vendor, menu);

                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                title.setText(context.getString(R.string.app_action_mode_count, String.valueOf(positions.size())));

                // Each selected vendor is counted as reserved or not. If all are reserved, the
                // rejected action is shown. If none are, the reserved action is shown. A mixed
                // selection hides both. In the first two cases the other item keeps its current
                // visibility.
                int reservedCount = 0;
                int notReservedCount = 0;
                int count = positions.size();

                for (int position : positions) {
                    Vendor vendor = list.get(position);

                    if (vendor.isStatus("reserved")) {
                        ++reservedCount;

                    } else {
                        ++notReservedCount;
                    }
                }

                if (reservedCount == count) {
                    menu.findItem(R.id.action_status_rejected).setVisible(true);

                } else if (notReservedCount == count) {
                    menu.findItem(R.id.action_status_reserved).setVisible(true);

                } else {
                    menu.findItem(R.id.action_status_rejected).setVisible(false);
                    menu.findItem(R.id.action_status_reserved).setVisible(false);
                }

                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
                // The vendors are collected from the selected positions before any action runs, in
                // ascending position order.
                List<Vendor> vendors = new ArrayList<>();

                for (int position: positions) {
                    vendors.add(list.get(position));
                }

                // The listeners implement OnClickListener, so a new View is passed just to call
                // onClick directly.
                View view = new View(context);

                // Each action runs and then finishes the mode, which clears the selection through
                // onDestroyActionMode. An unknown item returns false and leaves the mode open.
                switch (item.getItemId()) {
                    case R.id.action_status_rejected:
                        new CompleteButtonListener(vendors, "rejected").onClick(view);
                        actionMode.finish(); return true;

                    case R.id.action_status_reserved:
                        new CompleteButtonListener(vendors, "reserved").onClick(view);
                        actionMode.finish(); return true;

                    case R.id.action_edit:
                        new VendorDialogListener(vendors).onClick(view);
                        actionMode.finish(); return true;

                    case R.id.action_delete:
                        new DeleteButtonListener(vendors).onClick(view);
                        actionMode.finish(); return true;

                    default: return false;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                // Clearing the static mode lets the next long press start a new one, with an empty
                // selection.
                VendorsActivity.actionMode = null;
                positions.clear();

                // Notifying the pager's adapter makes the pages rebuild, so every card loses its
                // selection colour.
                if (context.getViewPager() != null &&
                        context.getViewPager().getAdapter() != null) {
                    context.getViewPager().getAdapter().notifyDataSetChanged();
                }
            }
        };
    }


    /**
     * Sets one status on each given vendor and saves each through the activity's vendor database,
     * one update at a time. It does not refresh the list itself.
     */
    private class CompleteButtonListener implements View.OnClickListener {

        private List<Vendor> vendors;
        private String status;


        CompleteButtonListener(List<Vendor> vendors, String status) {
            this.vendors = vendors;
            this.status = status;
        }

        @Override
        public void onClick(View view) {

            for (Vendor vendor : vendors) {
                vendor.setStatus(status);
                context.getDbVendor().update(vendor);
            }
        }
    }

    /**
     * Deletes each given vendor through the activity's vendor database, one at a time, and leaves
     * the list to be refreshed elsewhere.
     */
    private class DeleteButtonListener implements View.OnClickListener {

        private List<Vendor> vendors;


        DeleteButtonListener(List<Vendor> vendors) {
            this.vendors = vendors;
        }

        @Override
        public void onClick(View view) {

            for (Vendor vendor : vendors) {
                context.getDbVendor().delete(vendor);
            }
        }
    }

}
