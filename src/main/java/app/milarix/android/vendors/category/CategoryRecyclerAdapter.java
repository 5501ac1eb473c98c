/*
 * Drives an expandable list of vendor categories, each shown as a category card with its vendors
 * as child rows when expanded, and supplies the sticky header that copies the nearest category
 * card above the scroll position. Both holder types share one set of selected flat positions: a
 * long click on a category starts the category action mode, a long click on a vendor starts the
 * vendor action mode, and a tap while either mode is active finishes it. Flat positions are mapped
 * back to categories or vendors by walking the category list and skipping the children of expanded
 * groups. Edit, delete and status actions run on the selected items through listener classes that
 * write to the activity's category and vendor stores.
 */
package app.milarix.android.vendors.category;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.category.Category;
import app.milarix.android.category.CategoryDialogListener;
import app.milarix.android.collaborators.collaborator.Collaborator;
import app.milarix.android.base.group.BaseGroup;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.Language;
import app.milarix.android.helpers.recyclerview.ExpandableRecyclerViewAdapter;
import app.milarix.android.helpers.recyclerview.models.ExpandableGroup;
import app.milarix.android.helpers.recyclerview.stickyheader.HeaderItemDecoration;
import app.milarix.android.helpers.recyclerview.viewholders.ChildViewHolder;
import app.milarix.android.helpers.recyclerview.viewholders.ParentViewHolder;
import app.milarix.android.settings.Settings;
import app.milarix.android.vendors.VendorsActivity;
import app.milarix.android.vendors.vendor.Vendor;
import app.milarix.android.vendors.vendor.VendorActivity;
import app.milarix.android.vendors.vendor.VendorDialogListener;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class CategoryRecyclerAdapter extends ExpandableRecyclerViewAdapter<CategoryRecyclerAdapter.CategoryViewHolder, CategoryRecyclerAdapter.VendorViewHolder> implements HeaderItemDecoration.StickyHeaderInterface {

    /**
     * Cast from the constructor argument, so the adapter only works inside a VendorsActivity; any
     * other context throws ClassCastException.
     */
    private VendorsActivity context;
    private List<Category> list;

    /**
     * Flat adapter positions of selected rows, kept sorted by the TreeSet; the same set backs both
     * category and vendor selection, so what a number means depends on which action mode is
     * running.
     */
    private TreeSet<Integer> positions = new TreeSet<>();
    /**
     * Flat position of the category row just tapped, held until that row's next bind animates its
     * arrow; -1 means no animation is pending.
     */
    private int click = -1;
    /**
     * Static so it outlives any single holder or adapter; null means no category selection mode is
     * running, and every click handler checks it to decide whether a tap ends the mode or acts
     * normally.
     */
    public static ActionMode actionModeGroup;

    CategoryRecyclerAdapter(Context context, List<Category> categories) {
        super(categories);

        this.context = (VendorsActivity) context;
        // Same list the base class expands; the position lookups below walk it in this order, so
        // it must match the displayed order.
        this.list = categories;
    }

    @Override
    public CategoryViewHolder onCreateParentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.group_list_item, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public VendorViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vendor_list_item, parent, false);
        return new VendorViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindParentViewHolder(CategoryViewHolder holder, int position, ExpandableGroup group) {
        Category c = (Category) group;

        //Data
        holder.item.setTag(R.id.group_header_id, c.getId());
        // Tags let a sticky header copy, which has no adapter position of its own, recover its
        // flat position and expansion state from the card.
        holder.item.setTag(R.id.group_header_position, position);
        holder.item.setTag(R.id.group_header_open, isGroupExpanded(c));

        //Layout
        int backgroundColor = ContextCompat.getColor(context, R.color.colorGroup);
        // Selected categories are greyed only while category mode runs, so positions left from
        // vendor selection never tint category cards.
        if ((actionModeGroup != null)
                && positions.contains(position)) {
            backgroundColor = Color.LTGRAY;
        }
        holder.item.setCardBackgroundColor(backgroundColor);
        holder.name.setText(c.getLocaleName());
        // The info icon is hidden when the category has no localized note, so its click handler
        // below only fires for categories with one.
        holder.info.setVisibility((TextUtils.isEmpty(c.getLocaleNote())?View.GONE:View.VISIBLE));
        holder.icon.setImageResource(R.drawable.ic_group_category);
        holder.count.setText(c.getCountAsString());

        // The arrow turns only on the bind right after a tap; resetting click to -1 stops later
        // rebinds, such as notifyDataSetChanged, from turning it again.
        if (click == position) {
            if (isGroupExpanded(c)) {
                collapseArrowRotate(holder.arrow, true);
            } else {
                expandArrowRotate(holder.arrow, true);
            }
            click = -1;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindChildViewHolder(VendorViewHolder holder, int pos, ExpandableGroup group, int i) {
        // pos is the flat adapter position used for selection, while i is the vendor's index
        // inside its category.
        Vendor v = (Vendor) group.getItems().get(i);

        //Card
        int color = Color.WHITE;
        if ((VendorsActivity.actionMode != null)
                && positions.contains(pos)) {
            color = Color.LTGRAY;
        }
        holder.item.setCardBackgroundColor(color);

        //Layout
        holder.name.setText(v.getLocaleName());
        holder.name.setTypeface(null, Typeface.NORMAL);

        int icon;
        // reserved and rejected get their own icons; every other status shows the pending icon.
        switch (v.getStatus()) {
            case "rejected":
                icon = R.drawable.ic_cancelled;
                break;
            case "reserved":
                icon = R.drawable.ic_complete;
                break;
            default:
                icon = R.drawable.ic_pending;
        }
        holder.icon.setImageResource(icon);

        // A null amount hides the field; otherwise it is formatted with the locale amount and the
        // currency symbol.
        if (v.getAmount()!=null) {
            holder.amount.setVisibility(View.VISIBLE);
            holder.amount.setText(context.getString(R.string.format_currency,v.getAmountAsLocale(), Language.getCurrencySymbol(context)));
        } else {
            holder.amount.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGroupExpanded(int flatPos, int pos) {
        // The base class records the expansion first, so isGroupExpanded already reflects the new
        // state when getCategoryByPosition walks the list.
        super.onGroupExpanded(flatPos, pos);

        BaseGroup g = getCategoryByPosition(flatPos-1);
        if (g != null) g.removeExpanded();
    }

    @Override
    public void onGroupCollapsed(int flatPos, int pos) {
        // Same order as onGroupExpanded: base state first, then the lookup that depends on it.
        super.onGroupCollapsed(flatPos, pos);

        BaseGroup g = getCategoryByPosition(flatPos-1);
        if (g != null) g.addExpanded();
    }

    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        // Walks back until a category row; for rows A=0, A1=1, A2=2 an item at 2 steps to 1 and
        // then to 0. If no header is found it stops at 0.
        while (!isHeader(itemPosition)) {
            itemPosition--;
            if (itemPosition < 0) {
                itemPosition = 0;
                break;
            }
        }
        return itemPosition;
    }

    @Override
    public int getHeaderLayout(int headerPosition) {
        // The sticky header reuses the category card layout, so bindHeaderData can wrap it in a
        // CategoryViewHolder.
        return R.layout.group_list_item;
    }

    @Override
    public void bindHeaderData(View header, int headerPosition) {
        BaseGroup item = getCategoryByPosition(headerPosition);
        // A new holder wraps the header view on each bind, which also installs the click
        // listeners; since it is not attached to the adapter, getAdapterPosition returns
        // NO_POSITION and the handlers fall back to the position tag.
        CategoryViewHolder h = new CategoryViewHolder(header);
        onBindParentViewHolder(h,headerPosition,item);
    }

    @Override
    public boolean isHeader(int itemPosition) {
        // view type 2 marks category (parent) rows
        return (getItemViewType(itemPosition) == PARENT_VIEW_TYPE);
    }

    /**
     * Each category takes one slot, plus its item count when expanded. With A expanded over two
     * vendors and then B, position 3 becomes 2 at A, A's children bring it to 0, and B brings it
     * to -1, so B is returned. Child rows and out-of-range positions give null.
     */
    private Category getCategoryByPosition(int position) {
        for (Category item : list) {
            position--;

            if (position == -1) {
                return item;
            } else if (isGroupExpanded(item)) {
                position -= item.getItems().size();
            }
        }
        return null;
    }

    /**
     * Each category header takes one slot, then each child of an expanded group one more. With A
     * expanded over A1 and A2, position 2 reaches -1 at A2. A header position passes -1 before its
     * children are counted, so it gives null.
     */
    private Vendor getVendorByPosition(int position) {
        for (ExpandableGroup g : list) {
            position--;

            if (isGroupExpanded(g)){
                for (Object item : g.getItems()) {
                    position--;

                    if (position == -1) {
                        return ((Vendor) item);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Binds one category card and owns the category selection mode: long click selects, tap
     * expands or collapses, and the info icon shows the note.
     */
    class CategoryViewHolder extends ParentViewHolder {

        VendorsActivity context;

        CardView item;
        ImageView icon;
        ImageView arrow;
        ImageView info;
        public TextView name;
        public TextView count;

        CategoryViewHolder(View v) {
            super(v);

            context = (VendorsActivity) v.getContext();

            item = v.findViewById(R.id.group_card_item);
            icon = v.findViewById(R.id.group_card_icon);
            arrow = v.findViewById(R.id.group_card_arrow);
            info = v.findViewById(R.id.group_card_info);
            name = v.findViewById(R.id.group_card_name);
            count = v.findViewById(R.id.group_card_count);

            // Order matters: an open vendor mode is closed first, then write access is checked,
            // and only then is the category toggled in the shared set.
            v.setOnLongClickListener(v1 -> {
                if (VendorsActivity.actionMode != null) {
                    VendorsActivity.actionMode.finish();
                    return false;
                }

                // A null collaborator means no access restriction applies here; otherwise settings
                // write access is required to select.
                Collaborator collaborator = Settings.getUser(context).getCollaborator();
                if ((collaborator != null)
                        && !collaborator.hasAccessSettings(Collaborator.ACCESS_WRITE)) {
                    return false;
                }

                int pos = getAdapterPosition();
                // At position 0 or with no adapter position the press may come from the sticky
                // header copy, so the flat position is read from the tag set in
                // onBindParentViewHolder.
                if ((pos==0) || (pos == RecyclerView.NO_POSITION)) {
                    pos = (int) item.getTag(R.id.group_header_position);

                    // The header copy is not redrawn by notifyDataSetChanged, so its card is
                    // tinted directly. The color is picked before toggling, so a row being
                    // selected turns grey and a row being deselected returns to the group color.
                    CardView header = context.findViewById(R.id.vendors_list_header).findViewById(R.id.group_card_item);
                    if (header != null) {
                        int color = Color.LTGRAY;
                        if (positions.contains(pos)) {
                            color = ContextCompat.getColor(context, R.color.colorGroup);
                        }

                        header.setCardBackgroundColor(color);
                    }
                }

                BaseGroup g = getCategoryByPosition(pos);
                // Only saved categories can be selected; others get an alert instead.
                if ((g != null) && g.isSaved()) {
                    if (positions.contains(pos)) {
                        positions.remove(pos);
                    } else {
                        positions.add(pos);
                    }
                    // Rebinds every row so the grey highlight follows the updated set.
                    notifyDataSetChanged();

                    // The first selection starts the mode, emptying the set finishes it, and any
                    // other change invalidates it so onPrepareActionMode refreshes the count.
                    if (actionModeGroup == null) {
                        actionModeGroup = context.startSupportActionMode(ActionModeCallback);
                    } else if (positions.isEmpty()) {
                        actionModeGroup.finish();
                    } else {
                        actionModeGroup.invalidate();
                    }

                } else {
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.dialog_title_alert)
                            .setMessage(R.string.category_modified_alert)
                            .show();
                }
                // Returning true consumes the long press, so no click follows it, even when the
                // alert was shown.
                return true;
            });

            v.setOnClickListener(v1 -> {
                if (VendorsActivity.actionMode != null) {
                    VendorsActivity.actionMode.finish();
                    return;
                }

                // While category mode runs, a tap only ends the mode and does not expand or
                // collapse.
                if (actionModeGroup != null) {
                    actionModeGroup.finish();

                } else {
                    click = getAdapterPosition();

                    if (click == RecyclerView.NO_POSITION) {
                        // A tap on the header copy has no adapter position, so the tag is used;
                        // the copy's own arrow is also turned here because its bind never sees
                        // click.
                        click = (int) item.getTag(R.id.group_header_position);

                        ImageView header = context.findViewById(R.id.vendors_list_header).findViewById(R.id.group_card_arrow);
                        if (header != null) {
                            // Marks this arrow as belonging to the header copy.
                            header.setTag(R.id.group_header_copy, true);

                            BaseGroup cat = getCategoryByPosition(click);
                            if (isGroupExpanded(cat)) {
                                collapseArrowRotate(header, true);
                            } else {
                                expandArrowRotate(header, true);
                            }
                        }
                    }

                    // Toggles the group; the next bind of that row sees click and turns its arrow.
                    onGroupClick(click);
                }
            });

            info.setOnClickListener(v1 -> {
                if (VendorsActivity.actionMode != null) {
                    VendorsActivity.actionMode.finish();
                    return;
                }

                if (actionModeGroup != null) {
                    actionModeGroup.finish();

                } else {
                    int pos = getAdapterPosition();
                    // Same fallback as the long click, so the header copy can show its category's
                    // note.
                    if ((pos==0) || (pos == RecyclerView.NO_POSITION)) {
                        pos = (int) item.getTag(R.id.group_header_position);
                    }

                    // getLocaleNote receives a string resource for when the category has no note.
                    BaseGroup g = getCategoryByPosition(pos);
                    if (g != null) {
                        new AlertDialog.Builder(context)
                                .setTitle(R.string.group_card_info_title)
                                .setMessage(g.getLocaleNote(R.string.group_card_note_null))
                                .show();
                    }
                }
            });
        }

        @Override
        public void expand() {
            // Called by the base holder on expansion state changes; passes false where
            // onBindParentViewHolder passes true.
            expandArrowRotate(arrow,false);
        }

        @Override
        public void collapse() {
            collapseArrowRotate(arrow,false);
        }

        /**
         * Category mode callback; it reads and clears the static actionModeGroup and shares
         * positions with the adapter.
         */
        private ActionMode.Callback ActionModeCallback = new ActionMode.Callback() {
            private TextView title;
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflated with Helper.nullGroup as the parent because the layout becomes the
                // mode's custom view.
                @SuppressLint("InflateParams") LinearLayout view = (LinearLayout)inflater.inflate(R.layout.action_mode_layout,Helper.nullGroup);

                ImageButton selectAll = view.findViewById(R.id.action_mode_select_all);
                title = view.findViewById(R.id.action_mode_title);

                selectAll.setOnClickListener(v -> {
                    // Scans every flat row and adds only saved categories; vendor rows give null
                    // and are skipped.
                    for (int i = 0; i < getItemCount(); i++) {
                        BaseGroup group = getCategoryByPosition(i);

                        if ((group != null) && group.isSaved()) {
                            positions.add(i);
                        }
                    }
                    notifyDataSetChanged();

                    //header
                    mode.invalidate();
                    // The header copy is tinted directly for the same reason as in the long click.
                    CardView header = context.findViewById(R.id.vendors_list_header).findViewById(R.id.group_card_item);
                    if (header != null) {
                        header.setCardBackgroundColor(Color.LTGRAY);
                    }

                });

                // A long press shows the button's content description as a toast just below its
                // top-left corner.
                selectAll.setOnLongClickListener(v -> {
                    int[] location = new int[2];

                    v.getLocationOnScreen(location);
                    Toast t = Toast.makeText(context, v.getContentDescription(), Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.TOP|Gravity.START, location[0], location[1] + v.getHeight()/2);
                    t.show();

                    return true;
                });

                mode.setCustomView(view);

                MenuInflater menuInflater = context.getMenuInflater();
                menuInflater.inflate(R.menu.action_mode_group, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Runs after every invalidate, so the title always shows the current selection
                // size.
                title.setText(context.getString(R.string.app_action_mode_count, String.valueOf(positions.size())));
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Both lists hold the same categories in ascending position order; the delete
                // listener takes BaseGroup and the edit dialog takes Category.
                List<BaseGroup> list = new ArrayList<>();
                List<Category> groupList = new ArrayList<>();

                for (int position : positions) {
                    list.add(getCategoryByPosition(position));
                    groupList.add(getCategoryByPosition(position));
                }

                // The listeners expect a View, so an unattached placeholder is passed.
                View view = new View(context);
                switch (item.getItemId()) {
                    case R.id.action_edit:
                        new CategoryDialogListener(groupList).onClick(view);
                        mode.finish();
                        return true;

                    case R.id.action_delete:
                        new DeleteCategoryButtonListener(list).onClick(view);
                        mode.finish();
                        return true;

                    default:
                        return false;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clearing the static field lets the next long click start a new mode.
                actionModeGroup = null;

                // Refreshes the pager's pages after the mode ends.
                if ((context.getViewPager() != null) && (context.getViewPager().getAdapter() != null)) {
                    context.getViewPager().getAdapter().notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Binds one vendor row and owns the vendor selection mode: long click selects, tap opens the
     * vendor.
     */
    class VendorViewHolder extends ChildViewHolder {

        VendorsActivity context;

        CardView item;
        ImageView icon;
        TextView name;
        TextView amount;

        VendorViewHolder(View v) {
            super(v);

            context = (VendorsActivity) v.getContext();

            item = v.findViewById(R.id.vendor_card_item);
            icon = v.findViewById(R.id.vendor_card_icon);
            name = v.findViewById(R.id.vendor_card_name);
            amount = v.findViewById(R.id.vendor_card_amount);

            v.setOnLongClickListener(v1 -> {
                // An open category mode is closed first, so the two selection modes never share
                // positions at once.
                if (actionModeGroup != null) {
                    actionModeGroup.finish();
                    return false;
                }

                Collaborator collaborator = Settings.getUser(context).getCollaborator();
                // A null collaborator means no restriction; otherwise vendor write access is
                // required.
                if ((collaborator != null)
                        && !collaborator.hasAccessVendors(Collaborator.ACCESS_WRITE)) {
                    return false;
                }

                int pos = getAdapterPosition();
                if (positions.contains(pos)) {
                    positions.remove(pos);
                } else {
                    positions.add(pos);
                }
                notifyDataSetChanged();

                // Same lifecycle as the category mode, kept in VendorsActivity.actionMode.
                if (VendorsActivity.actionMode == null) {
                    VendorsActivity.actionMode = context.startSupportActionMode(ActionModeCallback);

                } else if (positions.isEmpty()) {
                    VendorsActivity.actionMode.finish();

                } else {
                    VendorsActivity.actionMode.invalidate();
                }
                return true;
            });

            v.setOnClickListener(v1 -> {
                if (VendorsActivity.actionMode != null) {
                    VendorsActivity.actionMode.finish();
                    return;
                }

                if (actionModeGroup != null) {
                    actionModeGroup.finish();

                } else {
                    int pos = getAdapterPosition();
                    // Only vendor rows resolve; a null result opens nothing.
                    Vendor vendor = getVendorByPosition(pos);
                    if (vendor != null) {
                        Intent intent = new Intent(context, VendorActivity.class);
                        intent.putExtra(Helper.EXTRA_ID, vendor.getId());
                        context.startActivity(intent);
                    }
                }
            });
        }

        private ActionMode.Callback ActionModeCallback = new ActionMode.Callback() {
            private TextView title;

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                LayoutInflater inflater = LayoutInflater.from(context);
                @SuppressLint("InflateParams") LinearLayout view = (LinearLayout)inflater.inflate(R.layout.action_mode_layout,Helper.nullGroup);

                ImageButton selectAll = view.findViewById(R.id.action_mode_select_all);
                title = view.findViewById(R.id.action_mode_title);

                // getVendorByPosition gives null for category rows, so select-all adds only vendor
                // positions.
                selectAll.setOnClickListener(v -> {
                    for (int i = 0; i < getItemCount(); i++) {
                        Vendor vendor = getVendorByPosition(i);

                        if (vendor != null) {
                            positions.add(i);
                        }
                    }
                    notifyDataSetChanged();
                    // Invalidation refreshes the count and the status menu items.
                    mode.invalidate();
                });

                selectAll.setOnLongClickListener(v -> {
                    int[] location = new int[2];

                    v.getLocationOnScreen(location);
                    Toast t = Toast.makeText(context, v.getContentDescription(), Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.TOP|Gravity.START, location[0], location[1] + v.getHeight()/2);
                    t.show();

                    return true;
                });

                mode.setCustomView(view);

                MenuInflater menuInflater = context.getMenuInflater();
                menuInflater.inflate(R.menu.action_mode_vendor, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                title.setText(context.getString(R.string.app_action_mode_count, String.valueOf(positions.size())));

                // Vendors are counted as reserved or, for any other status, as rejected. With
                // three selected all reserved, countReserved equals size and the rejected action
                // is shown; with two reserved and one pending neither equals three, so both status
                // actions are hidden.
                int size = positions.size();
                int countReserved = 0;
                int countRejected = 0;
                for (Integer pos : positions) {
                    Vendor vendor = getVendorByPosition(pos);
                    if (vendor != null) {
                        if (vendor.isStatus("reserved")) {
                            countReserved++;
                        } else {
                            countRejected++;
                        }
                    }
                }

                if (countReserved == size) {
                    menu.findItem(R.id.action_status_rejected).setVisible(true);
                } else if (countRejected == size) {
                    menu.findItem(R.id.action_status_reserved).setVisible(true);
                } else {
                    menu.findItem(R.id.action_status_rejected).setVisible(false);
                    menu.findItem(R.id.action_status_reserved).setVisible(false);
                }
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Resolved in ascending position order.
                List<Vendor> vendors = new ArrayList<>();
                for (int pos : positions) {
                    vendors.add(getVendorByPosition(pos));
                }

                View view = new View(context);
                switch (item.getItemId()) {
                    case R.id.action_status_reserved:
                        // The status string must match the values checked in onBindChildViewHolder
                        // for the icon to change.
                        new CompleteVendorButtonListener(vendors, "reserved").onClick(view);
                        mode.finish();
                        return true;

                    case R.id.action_status_rejected:
                        new CompleteVendorButtonListener(vendors, "rejected").onClick(view);
                        mode.finish();
                        return true;

                    case R.id.action_edit:
                        new VendorDialogListener(vendors).onClick(view);
                        mode.finish();
                        return true;

                    case R.id.action_delete:
                        new DeleteVendorButtonListener(vendors).onClick(view);
                        mode.finish();
                        return true;

                    default:
                        return false;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clearing the static field lets the next vendor long click start a new mode.
                VendorsActivity.actionMode = null;

                if ((context.getViewPager() != null) && (context.getViewPager().getAdapter() != null)) {
                    context.getViewPager().getAdapter().notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Deletes the chosen categories through the activity's category store.
     */
    private class DeleteCategoryButtonListener implements View.OnClickListener {
        private List<BaseGroup> groups;

        DeleteCategoryButtonListener(List<BaseGroup> groups) {
            this.groups = groups;
        }

        @Override
        public void onClick(View v) {
            // Deletion runs only on a premium wedding; otherwise the activity's premium prompt is
            // shown and nothing is deleted.
            if (Settings.getWedding(context).isPremium()) {

                for (BaseGroup group : groups) {
                    context.getDbCategory().delete(group);
                }

            } else {
                context.premium("access");
            }
        }

    }

    /**
     * Deletes each given vendor through the activity's vendor store.
     */
    private class DeleteVendorButtonListener implements View.OnClickListener {

        private List<Vendor> vendors;

        DeleteVendorButtonListener(List<Vendor> vendors) {
            this.vendors = vendors;
        }

        @Override
        public void onClick(View v) {
            for (Vendor vendor : vendors) {
                context.getDbVendor().delete(vendor);
            }
        }
    }

    /**
     * Sets one status on every given vendor and saves each in turn.
     */
    private class CompleteVendorButtonListener implements View.OnClickListener {

        private List<Vendor> vendors;
        private String status;

        CompleteVendorButtonListener(List<Vendor> vendors, String status) {
            this.vendors = vendors;
            this.status = status;
        }

        @Override
        public void onClick(View v) {
            for (Vendor vendor : vendors) {
                // The status is changed on the object before update, so the store writes the new
                // value.
                vendor.setStatus(status);
                context.getDbVendor().update(vendor);
            }
        }
    }

}
