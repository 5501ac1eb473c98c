/*
 * Shows the user's weddings as cards in a RecyclerView and turns taps and long presses into
 * switching, premium and delete actions. Row selection lives in the static
 * BaseActionMode.positions and BaseActionMode.itemMode, which are shared with the action mode
 * callback, so binding, long-press toggling and menu preparation all read the same set. A long
 * press toggles a row and starts, refreshes or ends the contextual action mode. A menu item or a
 * plain tap builds a list of weddings and hands it to one of the three listener classes, which act
 * through the hosting activity.
 */
package app.milarix.android.weddings;

import android.content.Context;
import android.graphics.Bitmap;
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
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.base.BaseActionMode;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.utils.FileUtils;
import app.milarix.android.helpers.utils.ImageUtils;
import app.milarix.android.users.user.User;
import app.milarix.android.weddings.wedding.Wedding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class WeddingsRecyclerAdapter extends RecyclerView.Adapter<WeddingsRecyclerAdapter.ViewHolder> {

    /**
     * Kept for ids, resources, strings and preferences while binding, and as the target of every
     * listener action.
     */
    private final WeddingsActivity activity;
    private List<Wedding> weddings;

    WeddingsRecyclerAdapter(WeddingsActivity activity, List<Wedding> weddings) {
        this.activity = activity;
        setWeddings(weddings);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.wedding_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position indexes the same list that the long-press selection positions refer to, so
        // the list must not be reordered while a selection is open.
        Wedding wedding = weddings.get(position);

        // The current ids may be null, which matches no wedding.
        boolean mine = Integer.valueOf(wedding.getIdUser()).equals(User.getCurrentId(activity));
        boolean current = Integer.valueOf(wedding.getId()).equals(Wedding.getCurrentId(activity));
        // Selection wins over the current-wedding highlight: a selected current wedding is painted
        // with the selected colour, an unselected current one with the group colour, and all
        // others white.
        int color = BaseActionMode.positions.contains(position) ? R.color.windowBackgroundColorSelected :
                (current ? R.color.windowBackgroundColorGroup : R.color.backgroundWhite);
        holder.item.setBackgroundColor(ContextCompat.getColor(holder.item.getContext(), color));

        // When no cover bitmap can be produced, the else branch falls back to the padded
        // placeholder icon.
        Bitmap image = ImageUtils.getBitmap(FileUtils.getFile(activity, wedding), 8);
        if (image != null) {
            // A real cover fills the card edge to edge, so any padding left from a placeholder is
            // cleared.
            holder.image.setPadding(0, 0, 0, 0);
            holder.image.setImageBitmap(image);
        } else {
            // A recycled row may have lost the layout's padding to a cover.
            int padding = activity.getResources().getDimensionPixelSize(R.dimen.wedding_card_image_padding);
            holder.image.setPadding(padding, padding, padding, padding);
            holder.image.setImageResource(R.drawable.ic_cover_wedding);
        }

        // An empty or null locale name falls back to the default name.
        String name = TextUtils.isEmpty(wedding.getLocaleName()) ? wedding.getDefaultName() : wedding.getLocaleName();
        holder.name.setText(name);

        String date = wedding.getDateAsLocale(R.string.wedding_card_date_null);
        holder.date.setText(date);

        // Rows created by the current user always read as owner, whatever role the wedding stores.
        String role = mine ? activity.getString(R.string.wedding_card_role_owner) : wedding.getRoleWithDefault();
        holder.role.setText(role);

        if (wedding.isPremium()) {
            holder.status.setText(R.string.wedding_card_status_premium);
        } else {
            holder.status.setText(R.string.wedding_card_status_free);
        }
    }

    @Override
    public int getItemCount() {
        return weddings.size();
    }

    /**
     * Only swaps the list reference and does not itself notify the RecyclerView.
     */
    void setWeddings(List<Wedding> weddings) {
        this.weddings = weddings;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Taken from the inflated view's context, so the list must be inflated with a
         * WeddingsActivity context or the constructor's cast fails.
         */
        private final WeddingsActivity activity;
        private final LinearLayout item;
        private final ImageView image;
        private final TextView name;
        private final TextView date;
        private final TextView role;
        private final TextView status;

        /**
         * Each holder builds its own callback, but every one works on the shared static selection
         * and reads the adapter's current list.
         */
        private final ActionMode.Callback ActionModeCallback = new BaseActionMode(itemView.getContext(), WeddingsRecyclerAdapter.this, R.menu.action_mode_weddings) {
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                super.onPrepareActionMode(mode, menu);
                // Premium and switch apply to a single wedding, so with zero or several rows
                // selected both items stay hidden and only the other menu items remain.
                if (positions.size() == 1) {
                    Wedding wedding = WeddingsRecyclerAdapter.this.weddings.get(positions.first());
                    menu.findItem(R.id.action_premium).setVisible(!wedding.isPremium());
                    Integer id = Wedding.getCurrentId(ViewHolder.this.activity);
                    // Switch is offered only when a current wedding is known and differs from the
                    // selected one, which mirrors the check in SwitchButtonListener.
                    menu.findItem(R.id.action_switch).setVisible(id != null && id != wedding.getId());
                } else {
                    menu.findItem(R.id.action_premium).setVisible(false);
                    menu.findItem(R.id.action_switch).setVisible(false);
                }
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Positions are turned into Wedding objects before acting, so the listeners get a
                // fixed list even if the selection changes afterwards.
                List<Wedding> selected = new ArrayList<>();
                for (Integer p : positions)
                    selected.add(WeddingsRecyclerAdapter.this.weddings.get(p));

                // A throwaway view satisfies the OnClickListener signature; none of the three
                // listeners reads it.
                View view = new View(ViewHolder.this.activity);
                int id = item.getItemId();
                if (id == R.id.action_premium) {
                    new PremiumButtonListener(selected).onClick(view);
                } else if (id == R.id.action_switch) {
                    new SwitchButtonListener(selected).onClick(view);
                } else if (id == R.id.action_delete) {
                    new DeleteButtonListener(selected).onClick(view);
                } else {
                    return false;
                }
                // Closes the mode for delete too, which unlike the other two listeners does not
                // finish it itself.
                mode.finish();
                return true;
            }
        };

        ViewHolder(final View view) {
            super(view);
            activity = (WeddingsActivity) view.getContext();
            item = view.findViewById(R.id.wedding_card_item);
            image = view.findViewById(R.id.wedding_card_image);
            name = view.findViewById(R.id.wedding_card_name);
            date = view.findViewById(R.id.wedding_card_date);
            role = view.findViewById(R.id.wedding_card_role);
            status = view.findViewById(R.id.wedding_card_status);
            view.setOnLongClickListener((View v) -> {
                // NO_POSITION means the row is being removed or re-laid out, so the event is
                // dropped and, for the long press, reported as not consumed.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return false;
                }

                if (BaseActionMode.positions.contains(position)) {
                    BaseActionMode.positions.remove(position);
                } else {
                    BaseActionMode.positions.add(position);
                }
                // Every row is rebound because the change can alter both this row's colour and the
                // menu's single-item state.
                notifyDataSetChanged();

                // The first selection starts the mode; later presses either end it once the last
                // row is deselected or invalidate it so onPrepareActionMode re-reads the selection
                // count.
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
                if (vibrator != null)
                    vibrator.vibrate(50);

                return true;
            });
            view.setOnClickListener((View v) -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }

                // While a selection is open, a plain tap only cancels it instead of switching
                // weddings.
                if (BaseActionMode.itemMode != null) {
                    BaseActionMode.itemMode.finish();
                } else {
                    List<Wedding> selected = Collections.singletonList(weddings.get(position));
                    new SwitchButtonListener(selected).onClick(v);
                }
            });
        }
    }

    private class SwitchButtonListener implements View.OnClickListener {
        private final List<Wedding> weddings;

        SwitchButtonListener(List<Wedding> weddings) {
            this.weddings = weddings;
        }

        @Override
        public void onClick(View view) {
            if (BaseActionMode.itemMode != null) {
                BaseActionMode.itemMode.finish();
            }

            // Any list that is not exactly one wedding is ignored, after the action mode has
            // already been closed.
            if (weddings.size() != 1) {
                return;
            }

            Wedding wedding = weddings.get(0);
            Integer id = Wedding.getCurrentId(activity);
            // The switch happens only when a current id is known and differs; with a null current
            // id nothing is stored, yet the list is still refreshed.
            if (id != null && wedding.getId() != id) {
                Wedding.setCurrentId(activity, wedding.getId());
                // The refresh flag is written to the activity's preferences alongside the new
                // current id.
                activity.getPreferences().edit().putBoolean("refresh", true).apply();
                Helper.showToast(activity, R.string.weddings_message_change, Toast.LENGTH_LONG);
            }
            activity.refresh();
        }
    }

    private class PremiumButtonListener implements View.OnClickListener {
        private final List<Wedding> weddings;

        PremiumButtonListener(List<Wedding> weddings) {
            this.weddings = weddings;
        }

        @Override
        public void onClick(View view) {
            if (BaseActionMode.itemMode != null) {
                BaseActionMode.itemMode.finish();
            }

            if (weddings.size() != 1) {
                return;
            }

            Wedding wedding = weddings.get(0);
            // Closes any open action mode first, then passes the single wedding and the fixed tag
            // "main" to the activity's premium flow; multi-row lists are ignored.
            activity.premiumGeneral(wedding, "main");
        }
    }

    private class DeleteButtonListener implements View.OnClickListener {
        private final List<Wedding> weddings;

        DeleteButtonListener(List<Wedding> weddings) {
            this.weddings = weddings;
        }

        @Override
        public void onClick(View view) {
            // Each wedding gets its own delete call and its own callback, so activity.refresh runs
            // once per deleted wedding.
            for (Wedding wedding : weddings) {
                // Deleting the current wedding switches to the nearest remaining one
                Runnable afterDelete = () -> {
                    // The current id is read when the callback runs, not when the delete is
                    // requested, so it sees any change made by an earlier callback in the loop.
                    Integer id = Wedding.getCurrentId(activity);
                    if (id != null && wedding.getId() == id) {
                        // The current id is cleared before switchToNearest so that the deleted
                        // wedding is no longer current when a replacement is chosen.
                        Wedding.setCurrentId(activity, null);
                        activity.getDbWedding().switchToNearest();
                        activity.getPreferences().edit().putBoolean("refresh", true).apply();
                    }
                    activity.refresh();
                };
                activity.getDbWedding().delete(wedding, afterDelete);
            }
        }
    }
}
