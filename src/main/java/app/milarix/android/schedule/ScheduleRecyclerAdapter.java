/*
 * Binds schedule records to list rows and supports selecting several rows through a contextual
 * action mode. The selection lives in the static BaseActionMode.positions and
 * BaseActionMode.itemMode, which the click listeners, the binding and the action callback all read
 * and change. A long click toggles a row's position and starts, updates or finishes the action
 * mode. A plain click either ends an active action mode or opens RecordDialogFragment for that one
 * record. The action menu edits the selected records through RecordDialogListener or deletes them
 * from the activity's record database. Each row shows the name and the time or a placeholder, plus
 * the record's date in event mode or its event name in day mode.
 */
package app.milarix.android.schedule;

import android.content.Context;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.base.BaseActionMode;
import app.milarix.android.base.BaseClass;
import app.milarix.android.collaborators.collaborator.Collaborator;
import app.milarix.android.event.Event;
import app.milarix.android.schedule.record.Record;
import app.milarix.android.schedule.record.RecordDialogFragment;
import app.milarix.android.schedule.record.RecordDialogListener;
import app.milarix.android.settings.Settings;
import app.milarix.android.users.user.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ScheduleRecyclerAdapter extends RecyclerView.Adapter<ScheduleRecyclerAdapter.ViewHolder> {

    private final ScheduleActivity activity;
    /**
     * Stored as passed in; positions in BaseActionMode.positions index into this list.
     */
    private final List<Record> list;

    ScheduleRecyclerAdapter(ScheduleActivity activity, List<Record> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public ScheduleRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.record_list_item, parent, false);
        return new ScheduleRecyclerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ScheduleRecyclerAdapter.ViewHolder holder, int position) {
        // Get record object
        Record record = list.get(position);

        // Set selected item color
        int colorBackground = (BaseActionMode.positions.contains(position)) ? R.color.windowBackgroundColorSelected : R.color.backgroundWhite;
        // The highlight follows adapter positions rather than record identity, so a position stays
        // highlighted whatever record is bound to it.
        holder.item.setBackgroundColor(ContextCompat.getColor(holder.item.getContext(), colorBackground));

        // Set name
        holder.name.setText(record.getLocaleName());

        // Set time, zero seconds mark a record without time
        String time;
        int color = R.color.textColor;
        // Uses the default time zone, so the seconds field is read in local time.
        Calendar calendarTime = Calendar.getInstance(Locale.getDefault());
        calendarTime.setTime(record.getDate());
        // For example, a record at 14:30:00 shows the placeholder in gray, while one at 14:30:01
        // shows its time.
        if (calendarTime.get(Calendar.SECOND) == 0) {
            time = activity.getString(R.string.schedule_card_time_null);
            color = R.color.textColorGray;
        } else {
            time = record.getTimeAsLocale();
        }

        holder.time.setText(time);
        holder.time.setTextColor(ContextCompat.getColor(activity, color));

        String info;
        // In event mode the page already belongs to one event, so the row shows the record's date
        // instead of the event name.
        if (activity.isMode("event")) {
            info = record.getDateAsLocale();
        } else {
            // Get related event to get event title
            Event event = BaseClass.findObjectInListById(activity.getEvents(), record.getIdEvent());

            // Record does not have any event
            if (event == null) {
                // Reached when the record's event id matches none of the events held by the
                // activity.
                info = activity.getString(R.string.record_view_event_unassigned);
            }
            // Show event title
            else {
                info = event.getLocaleName();
            }
        }
        holder.info.setText(info);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Shadows the adapter's own activity field and is taken from the item view's context,
         * which must be a ScheduleActivity because it is cast.
         */
        ScheduleActivity activity;

        LinearLayout item;
        TextView name;
        TextView time;
        TextView info;

        ViewHolder(final View itemView) {
            super(itemView);

            activity = (ScheduleActivity) itemView.getContext();

            item = itemView.findViewById(R.id.record_card_item);
            name = itemView.findViewById(R.id.record_card_name);
            time = itemView.findViewById(R.id.record_card_time);
            info = itemView.findViewById(R.id.record_card_info);

            // Long click listener
            itemView.setOnLongClickListener(v -> {

                // Check collaborator access
                User user = Settings.getUser(activity);
                Collaborator collaborator = user.getCollaborator();
                // Returning false leaves the long click unconsumed, so read-only collaborators
                // cannot start a selection.
                if (collaborator != null && !collaborator.hasAccessSchedule(Collaborator.ACCESS_WRITE)) {
                    return false;
                }

                int position = getAdapterPosition();

                // RecyclerView returns NO_POSITION while the holder's item is being removed or an
                // adapter change is still waiting for layout.
                if (position == RecyclerView.NO_POSITION) {
                    return false;
                }

                if (BaseActionMode.positions.contains(position)) {
                    // Integer.valueOf makes this call remove(Object); with a plain int, position 3
                    // would remove the element at index 3 instead of the value 3.
                    BaseActionMode.positions.remove(Integer.valueOf(position));
                } else {
                    BaseActionMode.positions.add(position);
                }

                // Rebinds every row so each highlight color is refreshed after the toggle.
                notifyDataSetChanged();

                // Start the CAB using the ActionMode.Callback defined below
                if (BaseActionMode.itemMode == null) {
                    // The first selection starts the mode; if the toggle left nothing selected the
                    // mode is finished; otherwise invalidate updates the menu for the new
                    // selection.
                    BaseActionMode.itemMode = activity.startSupportActionMode(ActionModeCallback);
                } else if (BaseActionMode.positions.isEmpty()) {
                    BaseActionMode.itemMode.finish();
                } else {
                    BaseActionMode.itemMode.invalidate();
                }

                Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

                if (vibrator != null) {
                    // A 50 millisecond vibration confirms the toggle.
                    vibrator.vibrate(50);
                }

                return true;
            });

            itemView.setOnClickListener(view -> {
                // While a selection is active, a tap ends the action mode instead of opening the
                // record.
                if (BaseActionMode.itemMode != null) {
                    BaseActionMode.itemMode.finish();
                    return;
                }

                // Check collaborator access
                User user = Settings.getUser(activity);
                Collaborator collaborator = user.getCollaborator();
                if (collaborator != null && !collaborator.hasAccessSchedule(Collaborator.ACCESS_WRITE)) {
                    return;
                }

                int position = getAdapterPosition();

                if (position == RecyclerView.NO_POSITION) {
                    return;
                }

                // Get record object
                Record item = list.get(position);
                List<Record> items = Collections.singletonList(item);

                View.OnClickListener listener = new EditButtonListener(items);
                // The listener ignores its view argument, so a new empty View is passed only to
                // satisfy the signature.
                listener.onClick(new View(activity));
            });
        }

        /**
         * A field initializer runs after super(itemView), so itemView is already set here; each
         * holder builds its own callback, and the one used belongs to the holder whose long click
         * started the mode.
         */
        private final ActionMode.Callback ActionModeCallback = new BaseActionMode(itemView.getContext(), ScheduleRecyclerAdapter.this, R.menu.action_mode_schedule) {
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                List<Record> items = new ArrayList<>();

                // Collects the selected records in the order the positions are stored, which need
                // not match list order.
                for (Integer position : BaseActionMode.positions) {
                    items.add(ScheduleRecyclerAdapter.this.list.get(position));
                }

                View view = new View(ViewHolder.this.activity);

                int itemId = item.getItemId();

                if (itemId == R.id.action_edit) {
                    new RecordDialogListener(items).onClick(view);
                } else if (itemId == R.id.action_delete) {
                    new ScheduleRecyclerAdapter.DeleteButtonListener(items).onClick(view);
                } else {
                    return false;
                }

                // Ends the action mode once an edit or delete has been started; menu ids that are
                // not handled return false and leave the mode open.
                mode.finish();

                return true;
            }
        };
    }

    private class EditButtonListener implements View.OnClickListener {

        private final List<Record> records;

        EditButtonListener(List<Record> records) {
            this.records = records;
        }

        @Override
        public void onClick(View v) {
            // Ensures no selection mode stays open behind the edit dialog.
            if (BaseActionMode.itemMode != null) {
                BaseActionMode.itemMode.finish();
            }

            new RecordDialogFragment(records)
                    .show(activity.getSupportFragmentManager(), "RecordDialogFragment");
        }
    }

    private class DeleteButtonListener implements View.OnClickListener {

        private final List<Record> records;

        DeleteButtonListener(List<Record> records) {
            this.records = records;
        }

        @Override
        public void onClick(View v) {
            for (Record record : records) {
                // Each selected record is deleted from the activity's record database one at a
                // time.
                activity.getDbRecord().delete(record);
            }
        }
    }
}
