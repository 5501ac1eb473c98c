/*
 * Binds each event to a card and handles two gestures. A tap opens the edit dialog for that one
 * event, and a press on the handle asks the activity to start dragging the row. The list is held
 * by reference, so changes to it show once the adapter is notified.
 */
package app.milarix.android.event;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.helpers.Helper;

import java.util.Collections;
import java.util.List;

/**
 * Rows of the events list: icon, name, start date, attendee counts and the drag handle.
 */
public class EventRecyclerAdapter extends RecyclerView.Adapter<EventRecyclerAdapter.ViewHolder> {

    private final EventActivity activity;
    private List<Event> events;

    EventRecyclerAdapter(EventActivity activity, List<Event> events) {
        this.activity = activity;
        this.events = events;
    }

    /**
     * Stores the reference without copying. The caller notifies the adapter afterwards.
     */
    void setEvents(List<Event> events) {
        this.events = events;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_list_item, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Event event = events.get(position);

        holder.icon.setImageResource(event.getIconBigResource());
        holder.name.setText(event.getLocaleName());
        String date = event.getFullDateStartAsLocale();
        // An event without a start date shows a placeholder text instead of an empty line.
        holder.date.setText(!TextUtils.isEmpty(date) ? date : activity.getString(R.string.event_card_date_null));
        // The three counts fill one format string in the order accepted, pending, denied. Each
        // count has "0" as its fallback in Helper.parseString.
        holder.attendees.setText(activity.getString(R.string.event_card_attendees,
                Helper.parseString(event.getAttendeesAccepted(), "0"),
                Helper.parseString(event.getAttendeesPending(), "0"),
                Helper.parseString(event.getAttendeesDenied(), "0")));

        // a touch on the handle starts the drag
        holder.reorder.setOnTouchListener((v, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                activity.startDrag(holder);
            }
            // Returning false leaves the touch unconsumed, so the handle's other touch handling
            // still runs.
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView icon;
        private final TextView name;
        private final TextView date;
        private final TextView attendees;
        private final ImageView reorder;

        ViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.event_card_icon);
            name = itemView.findViewById(R.id.event_card_name);
            date = itemView.findViewById(R.id.event_card_date);
            attendees = itemView.findViewById(R.id.event_card_attendees);
            reorder = itemView.findViewById(R.id.event_card_reorder);

            // a tap edits the event
            itemView.setOnClickListener(v -> {
                // The position is read at click time, not bind time, so the tap matches the row's
                // current place. It is -1 while the row is being removed, and no dialog opens when
                // Helper.getValue finds no event there.
                Event event = Helper.getValue(events, getAdapterPosition());
                if (event != null) {
                    // A single-event list puts the dialog in edit mode for that event.
                    new EventDialogListener(Collections.singletonList(event)).onClick(v);
                }
            });
        }
    }
}
