/*
 * Lists the given tasks as task rows. Each row shows the name, the date, the subtask progress and
 * a completion checkbox. Ticking the checkbox writes the task through TaskDatabase and then calls
 * activity.refresh(). Tapping the row starts TaskActivity with the task's id.
 */
package app.milarix.android.home;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.checklist.task.Task;
import app.milarix.android.checklist.task.TaskActivity;
import app.milarix.android.checklist.task.TaskDatabase;
import app.milarix.android.helpers.Helper;

import java.util.List;

/**
 * Today's open tasks on the home checklist card, as the checklist shows them: ticking one saves it
 * and refreshes the screen, a tap opens the task.
 */
public class HomeTasksRecyclerAdapter extends RecyclerView.Adapter<HomeTasksRecyclerAdapter.TaskHolder> {

    private final HomeActivity activity;
    /**
     * Kept by reference; the adapter never changes the list.
     */
    private final List<Task> items;
    private final TaskDatabase db_task;

    public HomeTasksRecyclerAdapter(HomeActivity activity, List<Task> items) {
        this.activity = activity;
        this.items = items;
        // One TaskDatabase serves every checkbox click of this adapter.
        this.db_task = new TaskDatabase(activity);
    }

    @NonNull
    @Override
    public TaskHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TaskHolder(LayoutInflater.from(activity).inflate(R.layout.task_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TaskHolder holder, int position) {
        Task task = items.get(position);
        holder.name.setText(task.getLocaleName());
        holder.date.setText(task.getDateAsLocale());
        holder.complete.setChecked(task.isComplete());
        // Hidden when the task has no subtasks; the text is still set.
        holder.subtasks.setVisibility(task.getSubtasksTotal() > 0 ? View.VISIBLE : View.GONE);
        // format_parts gets complete and total as strings, for example "2" and "5".
        holder.subtasks.setText(activity.getString(R.string.format_parts, String.valueOf(task.getSubtasksComplete()), String.valueOf(task.getSubtasksTotal())));
        // Listeners are set again on every bind, so a recycled holder acts on the task bound to it
        // now.
        holder.complete.setOnClickListener(view -> {
            // A click on a CheckBox toggles it before the listener runs, so isChecked() is already
            // the new value.
            task.setComplete(holder.complete.isChecked());
            db_task.update(task);
            // The task is saved first, so the refresh reads the new state.
            activity.refresh();
        });
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(activity, TaskActivity.class);
            // TaskActivity gets the task's local id under Helper.EXTRA_ID.
            intent.putExtra(Helper.EXTRA_ID, task.getId());
            activity.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class TaskHolder extends RecyclerView.ViewHolder {
        final CheckBox complete;
        final TextView name, date, subtasks;

        TaskHolder(View view) {
            super(view);
            complete = view.findViewById(R.id.task_card_complete);
            name = view.findViewById(R.id.task_card_name);
            date = view.findViewById(R.id.task_card_date);
            subtasks = view.findViewById(R.id.task_card_subtasks);
        }
    }
}
