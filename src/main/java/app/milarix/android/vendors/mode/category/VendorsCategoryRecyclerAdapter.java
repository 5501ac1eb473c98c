/*
 * Shows categories as expandable rows, with their vendors as child rows, in one flat list, and
 * keeps the current category pinned as a sticky header. Flat positions are mapped back to a
 * category or vendor by walking the category list: each category takes one row, plus one row per
 * vendor when it is expanded. Long-presses collect positions in the shared
 * BaseActionMode.positions collection and start either a group or an item action mode. The menu
 * actions of these modes edit, delete or change the status of the chosen entries through the
 * activity's database helpers. A tap while either mode is open only closes that mode.
 */
package app.milarix.android.vendors.mode.category;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.base.BaseActionMode;
import app.milarix.android.base.group.BaseGroup;
import app.milarix.android.category.Category;
import app.milarix.android.category.CategoryDialogListener;
import app.milarix.android.collaborators.collaborator.Collaborator;
import app.milarix.android.helpers.Alert;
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

public class VendorsCategoryRecyclerAdapter extends ExpandableRecyclerViewAdapter<VendorsCategoryRecyclerAdapter.CategoryViewHolder, VendorsCategoryRecyclerAdapter.VendorViewHolder>
  implements HeaderItemDecoration.StickyHeaderInterface {

  /**
   * Owning screen, which supplies strings, colours, the database helpers and the sticky header
   * view found by id.
   */
  private final VendorsActivity activity;
  /**
   * Same list that is handed to the base adapter; the position lookups below walk it in order.
   */
  private final List<Category> categories;
  /**
   * Position of the category row just tapped, or -1 when no arrow animation is pending; the row
   * click listener sets it and onBindParentViewHolder clears it after one animated bind.
   */
  private int click = -1;

  VendorsCategoryRecyclerAdapter(VendorsActivity activity, List<Category> categories) {
    super(categories);
    this.activity = activity;
    this.categories = categories;
  }

  @Override
  public CategoryViewHolder onCreateParentViewHolder(ViewGroup parent, int viewType) {
    View categoryView = LayoutInflater
      .from(parent.getContext())
      .inflate(R.layout.group_list_item, parent, false);
    return new CategoryViewHolder(categoryView);
  }

  @Override
  public VendorViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
    View vendorView = LayoutInflater
      .from(parent.getContext())
      .inflate(R.layout.vendor_list_item, parent, false);
    return new VendorViewHolder(vendorView);
  }

  @Override
  public void onBindParentViewHolder(CategoryViewHolder holder, int position, ExpandableGroup parentGroup) {
    final Category category = (Category) parentGroup;

    // These tags let a holder built around the sticky header copy, which has no adapter position,
    // find which category it shows; the click, long-click and info listeners read
    // group_header_position back.
    holder.item.setTag(R.id.group_header_id, category.getId());
    holder.item.setTag(R.id.group_header_position, position);
    holder.item.setTag(R.id.group_header_open, isGroupExpanded(category));

    // Rows whose position is in the shared selection get the selected tint, and the rest get the
    // group colour.
    int background = BaseActionMode.positions.contains(position) ? R.color.windowBackgroundColorSelected : R.color.windowBackgroundColorGroup;
    int backgroundColor = ContextCompat.getColor(holder.item.getContext(), background);
    holder.item.setBackgroundColor(backgroundColor);

    holder.icon.setImageResource(category.getIconResource());
    holder.icon.setColorFilter(ContextCompat.getColor(activity, R.color.iconColorPrimary), PorterDuff.Mode.SRC_IN);

    holder.name.setText(category.getLocaleName());

    holder.info.setVisibility(TextUtils.isEmpty(category.getLocaleNote()) ? View.GONE : View.VISIBLE);

    holder.count.setText(category.getCountAsString());

    // Only the row that was just tapped animates its arrow; click is reset so that a later rebind
    // of the same position, for example after scrolling, does not animate again.
    if (click == position) {
      if (isGroupExpanded(category)) {
        collapseArrowRotate(holder.arrow, true);
      } else {
        expandArrowRotate(holder.arrow, true);
      }
      click = -1;
    }
  }

  @Override
  public void onBindChildViewHolder(VendorViewHolder holder,
                                    int groupPosition,
                                    ExpandableGroup parentGroup,
                                    int childPosition) {
    // childPosition indexes this category's own vendor list, not the flat adapter positions.
    final Vendor vendor = (Vendor) parentGroup.getItems().get(childPosition);

    // A vendor row takes the selected tint when its parent group's position is in the shared
    // selection, and is plain white otherwise.
    int background = BaseActionMode.positions.contains(groupPosition) ? R.color.windowBackgroundColorSelected : R.color.backgroundWhite;
    int backgroundColor = ContextCompat.getColor(activity, background);
    holder.item.setBackgroundColor(backgroundColor);

    int vendorIcon;
    // Only the exact strings rejected and reserved get their own icons; any other status shows the
    // pending icon.
    switch (vendor.getStatus()) {
      case "rejected":
        vendorIcon = R.drawable.ic_list_cancelled;
        break;
      case "reserved":
        vendorIcon = R.drawable.ic_list_complete;
        break;
      default:
        vendorIcon = R.drawable.ic_list_pending;
        break;
    }
    holder.icon.setImageResource(vendorIcon);

    holder.name.setText(vendor.getLocaleName());

    // With no amount set the line is hidden rather than showing zero; the text pairs the
    // locale-formatted amount with the currency symbol through the format_currency string.
    if (vendor.getAmount() != null) {
      holder.amount.setVisibility(View.VISIBLE);
      holder.amount.setText(activity.getString(R.string.format_currency, vendor.getAmountAsLocale(), Language.getCurrencySymbol(activity)));
    } else {
      holder.amount.setVisibility(View.GONE);
    }
  }

  /**
   * Holder for a category row; bindHeaderData also wraps the sticky header view in a new one on
   * each call, so its listeners must cope with having no adapter position.
   */
  class CategoryViewHolder extends ParentViewHolder {

    VendorsActivity activity;
    LinearLayout item;
    ImageView icon;
    ImageView arrow;
    ImageView info;
    public TextView name;
    public TextView count;

    CategoryViewHolder(final View itemView) {
      super(itemView);

      // Assumes the inflating context is the VendorsActivity itself, because the cast fails
      // otherwise.
      activity = (VendorsActivity) itemView.getContext();
      item = itemView.findViewById(R.id.group_card_item);
      icon = itemView.findViewById(R.id.group_card_icon);
      arrow = itemView.findViewById(R.id.group_card_arrow);
      info = itemView.findViewById(R.id.group_card_info);
      name = itemView.findViewById(R.id.group_card_name);
      count = itemView.findViewById(R.id.group_card_count);

      itemView.setOnLongClickListener((View v) -> {
        // A long-press while the vendor selection mode is open only closes that mode and reports
        // the event as not consumed.
        if (BaseActionMode.itemMode != null) {
          BaseActionMode.itemMode.finish();
          return false;
        }

        // A collaborator without write access to settings cannot select categories; a user with no
        // collaborator record is not restricted.
        Collaborator collaborator = Settings.getUser(activity).getCollaborator();
        if (collaborator != null && !collaborator.hasAccessSettings(Collaborator.ACCESS_WRITE)) {
          return false;
        }

        int adapterPosition = getAdapterPosition();

        // The sticky header copy has no adapter position of its own
        boolean isHeader = false;
        // Position 0 is also read through the tag, which holds 0 for a real first row anyway, so
        // both cases land on the same category.
        if (adapterPosition == 0 || adapterPosition == RecyclerView.NO_POSITION) {
          adapterPosition = (int) item.getTag(R.id.group_header_position);
          isHeader = true;
        }

        BaseGroup category = getCategoryByPosition(adapterPosition);
        // Only saved categories can be selected; an unsaved one gets an alert instead, but the
        // vibration below still fires.
        if (category != null && category.isSaved()) {
          if (BaseActionMode.positions.contains(adapterPosition)) {
            BaseActionMode.positions.remove(adapterPosition);
          } else {
            BaseActionMode.positions.add(adapterPosition);
          }

          // The sticky header is a separate view, so when the press came from it, its tint is set
          // directly here.
          LinearLayout headerItem = activity.findViewById(R.id.vendors_list_header).findViewById(R.id.group_card_item);
          if (isHeader && headerItem != null) {
            int background = BaseActionMode.positions.contains(adapterPosition) ? R.color.windowBackgroundColorSelected : R.color.windowBackgroundColorGroup;
            int backgroundColor = ContextCompat.getColor(activity, background);
            headerItem.setBackgroundColor(backgroundColor);
          }

          notifyDataSetChanged();

          // The first selection opens the group mode; later toggles either close it when nothing
          // is left selected or invalidate it so it is prepared again.
          if (BaseActionMode.groupMode == null) {
            BaseActionMode.groupMode = activity.startSupportActionMode(ActionModeCallback);
          } else {
            if (BaseActionMode.positions.isEmpty()) {
              BaseActionMode.groupMode.finish();
            } else {
              BaseActionMode.groupMode.invalidate();
            }
          }
        } else {
          Alert.present(R.string.dialog_title_alert, R.string.category_modified_alert);
        }

        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
          vibrator.vibrate(50);
        }

        // Returning true consumes the press, so the plain click listener does not also fire.
        return true;
      });

      // Taps first close any open action mode and do nothing else; only when no mode is open do
      // they toggle the group.
      itemView.setOnClickListener((View v) -> {
        if (BaseActionMode.itemMode != null) {
          BaseActionMode.itemMode.finish();
          return;
        }

        if (BaseActionMode.groupMode != null) {
          BaseActionMode.groupMode.finish();
          return;
        }

        // Stored in the adapter field so that onBindParentViewHolder knows which row to animate
        // when the group rebinds.
        click = getAdapterPosition();

        // The sticky header copy has no adapter position, so its tagged position is used and its
        // own arrow is animated here; the group_header_copy tag marks that arrow as the header's.
        if (click == RecyclerView.NO_POSITION) {
          click = (int) item.getTag(R.id.group_header_position);

          final ImageView headerArrow = activity.findViewById(R.id.vendors_list_header).findViewById(R.id.group_card_arrow);
          if (headerArrow != null) {
            headerArrow.setTag(R.id.group_header_copy, true);

            BaseGroup headerCategory = getCategoryByPosition(click);
            if (isGroupExpanded(headerCategory)) {
              collapseArrowRotate(headerArrow, true);
            } else {
              expandArrowRotate(headerArrow, true);
            }
          }
        }

        onGroupClick(click);
      });

      // Shows the category's note in a dialog, falling back to the group_card_note_null text when
      // none is set; like the other listeners, it first closes any open action mode.
      info.setOnClickListener((View v) -> {
        if (BaseActionMode.itemMode != null) {
          BaseActionMode.itemMode.finish();
          return;
        }

        if (BaseActionMode.groupMode != null) {
          BaseActionMode.groupMode.finish();
          return;
        }

        int adapterPosition = getAdapterPosition();
        if (adapterPosition == 0 || adapterPosition == RecyclerView.NO_POSITION) {
          adapterPosition = (int) item.getTag(R.id.group_header_position);
        }

        BaseGroup category = getCategoryByPosition(adapterPosition);
        if (category != null) {
          new AlertDialog.Builder(activity)
            .setTitle(R.string.group_card_info_title)
            .setMessage(category.getLocaleNote(R.string.group_card_note_null))
            .show();
        }
      });
    }

    /**
     * Called by the expandable base when the group opens, and passes false where the tapped-row
     * path in onBindParentViewHolder passes true.
     */
    @Override
    public void expand() {
      expandArrowRotate(arrow, false);
    }

    @Override
    public void collapse() {
      collapseArrowRotate(arrow, false);
    }

    /**
     * Callback for the category selection mode; select and layout are inherited from
     * BaseActionMode, and positions is the shared selection.
     */
    private final ActionMode.Callback ActionModeCallback = new BaseActionMode(itemView.getContext(), VendorsCategoryRecyclerAdapter.this, R.menu.action_mode_group) {

      @Override
      public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        select.setOnClickListener(v -> {
          // Select-all adds every saved category row, and getCategoryByPosition returns null for
          // vendor rows, so those are skipped. The sticky header is tinted directly afterwards
          // because it is not a list row.
          for (int position = 0; position < getItemCount(); position++) {
            BaseGroup category = getCategoryByPosition(position);
            if (category != null && category.isSaved()) {
              positions.add(position);
            }
          }
          notifyDataSetChanged();
          mode.invalidate();

          LinearLayout headerItem = CategoryViewHolder.this.activity.findViewById(R.id.vendors_list_header).findViewById(R.id.group_card_item);
          if (headerItem != null) {
            headerItem.setBackgroundColor(ContextCompat.getColor(CategoryViewHolder.this.activity, R.color.windowBackgroundColorSelected));
          }
        });

        mode.setCustomView(layout);

        CategoryViewHolder.this.activity.getMenuInflater().inflate(R.menu.action_mode_group, menu);

        return true;
      }

      @Override
      public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Both lists hold the same category objects in selection order, because the edit and
        // delete listeners take different element types.
        List<BaseGroup> groups = new ArrayList<>();
        List<Category> categories = new ArrayList<>();

        for (Integer position : positions) {
          groups.add(getCategoryByPosition(position));
          categories.add(getCategoryByPosition(position));
        }

        // Placeholder view for the listeners' onClick
        View view = new View(CategoryViewHolder.this.activity);

        int itemId = item.getItemId();
        if (itemId == R.id.action_edit) {
          new CategoryDialogListener(categories).onClick(view);
        } else if (itemId == R.id.action_delete) {
          new DeleteCategoryButtonListener(groups).onClick(view);
        } else {
          return false;
        }

        // Any handled action ends the selection mode; unknown items return false and leave the
        // mode open.
        mode.finish();

        return true;
      }

    };
  }

  /**
   * Holder for a vendor row; a long-press feeds the item selection mode, and a tap opens the
   * vendor's own screen.
   */
  class VendorViewHolder extends ChildViewHolder {

    VendorsActivity activity;
    LinearLayout item;
    ImageView icon;
    TextView name;
    TextView amount;

    VendorViewHolder(final View itemView) {
      super(itemView);

      activity = (VendorsActivity) itemView.getContext();
      item = itemView.findViewById(R.id.vendor_card_item);
      icon = itemView.findViewById(R.id.vendor_card_icon);
      name = itemView.findViewById(R.id.vendor_card_name);
      amount = itemView.findViewById(R.id.vendor_card_amount_2);

      itemView.setOnLongClickListener((View v) -> {
        if (BaseActionMode.groupMode != null) {
          BaseActionMode.groupMode.finish();
          return false;
        }

        Collaborator collaborator = Settings.getUser(activity).getCollaborator();
        // Vendor selection needs write access to vendors; a user with no collaborator record is
        // not restricted.
        if (collaborator != null && !collaborator.hasAccessVendors(Collaborator.ACCESS_WRITE)) {
          return false;
        }

        int adapterPosition = getAdapterPosition();
        // Unlike category rows, a vendor row has no sticky copy, so a missing position simply
        // ignores the press.
        if (adapterPosition == RecyclerView.NO_POSITION) {
          return false;
        }

        // Vendor selection stores flat adapter positions, the same indexes that
        // getVendorByPosition resolves in the action callbacks.
        if (BaseActionMode.positions.contains(adapterPosition)) {
          BaseActionMode.positions.remove(adapterPosition);
        } else {
          BaseActionMode.positions.add(adapterPosition);
        }

        notifyDataSetChanged();

        if (BaseActionMode.itemMode == null) {
          BaseActionMode.itemMode = activity.startSupportActionMode(ActionModeCallback);
        } else {
          if (BaseActionMode.positions.isEmpty()) {
            BaseActionMode.itemMode.finish();
          } else {
            BaseActionMode.itemMode.invalidate();
          }
        }

        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
          vibrator.vibrate(50);
        }

        return true;
      });

      itemView.setOnClickListener((View v) -> {
        if (BaseActionMode.itemMode != null) {
          BaseActionMode.itemMode.finish();
          return;
        }

        if (BaseActionMode.groupMode != null) {
          BaseActionMode.groupMode.finish();
          return;
        }

        // Category rows resolve to null here, so nothing opens; CLEAR_TOP clears any activities
        // above an existing VendorActivity instead of stacking another one.
        Vendor vendor = getVendorByPosition(getAdapterPosition());
        if (vendor != null) {
          Intent intent = new Intent(activity, VendorActivity.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          intent.putExtra(Helper.EXTRA_ID, vendor.getId());
          activity.startActivity(intent);
        }
      });
    }

    private final ActionMode.Callback ActionModeCallback = new BaseActionMode(itemView.getContext(), VendorsCategoryRecyclerAdapter.this, R.menu.action_mode_vendor) {

      @Override
      public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Select-all adds every flat position that resolves to a vendor; collapsed categories add
        // none because their vendors have no rows.
        select.setOnClickListener(v -> {
          for (int position = 0; position < getItemCount(); position++) {
            Vendor vendor = getVendorByPosition(position);
            if (vendor != null) {
              positions.add(position);
            }
          }
          notifyDataSetChanged();
          mode.invalidate();
        });

        mode.setCustomView(layout);

        VendorViewHolder.this.activity.getMenuInflater().inflate(R.menu.action_mode_vendor, menu);

        return true;
      }

      @Override
      public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        super.onPrepareActionMode(mode, menu);

        // Decides which single status action to offer. For example, three selected vendors that
        // are all reserved offer rejected, while two pending and one reserved match neither count
        // and hide both. Positions that resolve to no vendor still count in itemCount, so they
        // force the mixed case.
        int reservedCount = 0;
        int pendingCount = 0;
        int itemCount = positions.size();

        for (Integer position : positions) {
          Vendor vendor = getVendorByPosition(position);
          if (vendor != null) {
            if (vendor.isStatus("reserved")) {
              reservedCount += 1;
            } else {
              pendingCount += 1;
            }
          }
        }

        // With nothing selected, both counts are 0 and equal itemCount, so the first branch wins.
        // The first two branches only make one item visible and leave the other as it was.
        if (reservedCount == itemCount) {
          menu.findItem(R.id.action_status_rejected).setVisible(true);
        } else if (pendingCount == itemCount) {
          menu.findItem(R.id.action_status_reserved).setVisible(true);
        } else {
          menu.findItem(R.id.action_status_rejected).setVisible(false);
          menu.findItem(R.id.action_status_reserved).setVisible(false);
        }

        return true;
      }

      @Override
      public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Resolved from the shared positions at click time, in selection order.
        List<Vendor> vendors = new ArrayList<>();

        for (Integer position : positions) {
          vendors.add(getVendorByPosition(position));
        }

        // Placeholder view for the listeners' onClick
        View view = new View(VendorViewHolder.this.activity);

        int itemId = item.getItemId();
        // Change vendor status
        if (itemId == R.id.action_status_reserved) {
          new StatusVendorButtonListener(vendors, "reserved").onClick(view);
        } else if (itemId == R.id.action_status_rejected) {
          new StatusVendorButtonListener(vendors, "rejected").onClick(view);
        // Edit vendor
        } else if (itemId == R.id.action_edit) {
          new VendorDialogListener(vendors).onClick(view);
        // Delete vendor
        } else if (itemId == R.id.action_delete) {
          new DeleteVendorButtonListener(vendors).onClick(view);
        } else {
          return false;
        }

        mode.finish();

        return true;
      }
    };
  }

  /**
   * Deleting categories is limited to premium weddings; otherwise the activity's premium prompt
   * opens with the access argument and nothing is deleted.
   */
  private class DeleteCategoryButtonListener implements View.OnClickListener {
    private final List<BaseGroup> groups;

    DeleteCategoryButtonListener(List<BaseGroup> groups) {
      this.groups = groups;
    }

    @Override
    public void onClick(View v) {
      if (Settings.getWedding(activity).isPremium()) {
        for (BaseGroup group : groups) {
          activity.getDbCategory().delete(group);
        }
      } else {
        activity.premiumGeneral("access");
      }
    }
  }

  /**
   * Writes the given status string to each vendor and saves the vendors one at a time; no premium
   * check applies here.
   */
  private class StatusVendorButtonListener implements View.OnClickListener {
    private final List<Vendor> vendors;
    private final String status;

    StatusVendorButtonListener(List<Vendor> vendors, String status) {
      this.vendors = vendors;
      this.status = status;
    }

    @Override
    public void onClick(View v) {
      for (Vendor vendor : vendors) {
        vendor.setStatus(status);
        activity.getDbVendor().update(vendor);
      }
    }
  }

  /**
   * Deletes each chosen vendor through the activity's vendor database helper, with no premium
   * check, unlike category deletion.
   */
  private class DeleteVendorButtonListener implements View.OnClickListener {
    private final List<Vendor> vendors;

    DeleteVendorButtonListener(List<Vendor> vendors) {
      this.vendors = vendors;
    }

    @Override
    public void onClick(View v) {
      for (Vendor vendor: vendors) {
        activity.getDbVendor().delete(vendor);
      }
    }
  }

  /**
   * On expansion, calls removeExpanded on the category that getCategoryByPosition finds at one
   * less than groupPosition; a null lookup is skipped.
   */
  @Override
  public void onGroupExpanded(int groupPosition, int originPosition) {
    super.onGroupExpanded(groupPosition, originPosition);

    BaseGroup category = getCategoryByPosition(groupPosition - 1);
    if (category != null) {
      category.removeExpanded();
    }
  }

  /**
   * Counterpart of onGroupExpanded: on collapse, calls addExpanded on the category found by the
   * same lookup.
   */
  @Override
  public void onGroupCollapsed(int groupPosition, int originPosition) {
    super.onGroupCollapsed(groupPosition, originPosition);

    BaseGroup category = getCategoryByPosition(groupPosition - 1);
    if (category != null) {
      category.addExpanded();
    }
  }

  /**
   * Walks back from the item to the nearest category row. For example, with rows A, a1, a2, B,
   * item 2 checks 2 and 1, both vendors, then stops at 0. If no header is found, it falls back to
   * 0.
   */
  @Override
  public int getHeaderPositionForItem(int itemPosition) {
    int groupPosition = 0;
    do {
      if (this.isHeader(itemPosition)) {
        groupPosition = itemPosition;
        break;
      }
      itemPosition -= 1;
    } while (itemPosition >= 0);
    return groupPosition;
  }

  @Override
  public void bindHeaderData(View header, int headerPosition) {
    // Each call wraps the header view in a new holder, which reinstalls its listeners, then binds
    // it like a normal row so the position tags are set for those listeners.
    onBindParentViewHolder(new CategoryViewHolder(header), headerPosition, getCategoryByPosition(headerPosition));
  }

  @Override
  public boolean isHeader(int itemPosition) {
    return getItemViewType(itemPosition) == PARENT_VIEW_TYPE;
  }

  @Override
  public int getHeaderLayout(int headerPosition) {
    // Always the category row layout, so the header holder's findViewById lookups match.
    return R.layout.group_list_item;
  }

  /**
   * Maps a flat adapter position to the category whose row sits there, or returns null for vendor
   * rows and out-of-range positions. Each category uses one row, plus one per vendor when
   * expanded. Example: with A expanded holding two vendors, then B, position 3 drops to 2 at A's
   * row, to 0 after A's vendors, then to -1 at B, which is returned.
   */
  private Category getCategoryByPosition(int position) {
    for (Category category: categories) {
      position -= 1;
      if (position == -1) {
        return category;
      } else if (isGroupExpanded(category)) {
        position -= category.getItems().size();
      }
    }
    return null;
  }

  /**
   * Maps a flat position to a vendor, or returns null for category rows and out-of-range
   * positions. With A expanded holding a1 and a2, position 1 drops to 0 at A's row and to -1 at
   * a1, which is returned. Position 0 drops to -2 at a1 and never comes back to -1.
   */
  private Vendor getVendorByPosition(int position) {
    for (ExpandableGroup category : categories) {
      position -= 1;
      if (isGroupExpanded(category)) {
        for (Object vendor: category.getItems()) {
          position -= 1;
          if (position == -1) {
            return (Vendor) vendor;
          }
        }
      }
    }
    return null;
  }
}
