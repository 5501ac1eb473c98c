/*
 * Shows the checklist as a tabbed pager. refresh loads all categories plus an unassigned entry and
 * all tasks, and the pager adapter then builds one task list per category by filtering the loaded
 * tasks. The add button, the tab counts and the inner adapters all read the categories and tasks
 * fields, so refresh replaces both before it notifies the pager. Ticking a task saves it and
 * refreshes; tapping a task opens TaskActivity with its id. When the intent asks for it, the
 * screen also prompts for the wedding date and saves it.
 */
package app.milarix.android.checklist;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.milarix.android.R;
import app.milarix.android.base.BaseNavigationActivity;
import app.milarix.android.base.group.BaseGroup;
import app.milarix.android.category.Category;
import app.milarix.android.category.CategoryDatabase;
import app.milarix.android.category.CategoryPagerAdapter;
import app.milarix.android.checklist.task.Task;
import app.milarix.android.checklist.task.TaskActivity;
import app.milarix.android.checklist.task.TaskDatabase;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.TabLayout;
import app.milarix.android.settings.Settings;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The checklist: one page per category, the unassigned tasks last, each listing its tasks.
 */
public class ChecklistActivity extends BaseNavigationActivity implements ChecklistInterface {

    private TaskDatabase db_task;
    /**
     * Rebuilt on each refresh; a pager page index is also the index into this list.
     */
    private List<Category> categories = new ArrayList<>();
    private List<Task> tasks = new ArrayList<>();
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * The inner adapter reads categories and tasks through the outer activity, so it always sees
     * the lists most recently set by refresh.
     */
    private final PagerAdapter pagerAdapter = new ChecklistPagerAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checklist);
        loadAds();
        db_task = new TaskDatabase(this);
        viewPager = findViewById(R.id.checklist_pager);
        tabLayout = findViewById(R.id.checklist_tabs);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        setTitle(R.string.activity_checklist_title);
        // A new task goes to the category of the page shown
        findViewById(R.id.button_add).setOnClickListener(view -> startActivity(new Intent(this, TaskActivity.class).putExtra(Helper.EXTRA_GROUP, categories.get(viewPager.getCurrentItem()).getId())));
        refresh();

        // Asked by the home screen: with no wedding date yet, the date comes first
        if (getIntent().getBooleanExtra("show_date_picker", false) && Settings.getWedding(this).getDate() == null) {
            // Removing the extra stops a recreated activity, which gets the same intent back, from
            // showing the picker again.
            getIntent().removeExtra("show_date_picker");
            showDatePicker();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        configureNavigationBar("ChecklistActivity");
    }

    @Override
    public void refresh() {
        categories = BaseGroup.addUnassignedItem(this, new CategoryDatabase(this).getAll(), "category", null);
        // The unassigned page goes last
        categories.add(categories.remove(0));
        tasks = db_task.getAll();
        pagerAdapter.notifyDataSetChanged();
        // Each tab shows the number of tasks on its page, counted with the same filter the pages
        // use.
        for (int i = 0; i < categories.size(); i++) configureTabLayout(tabLayout, i, getTasks(categories.get(i)).size());
    }

    private List<Task> getTasks(Category category) {
        List<Task> items = new ArrayList<>();
        for (Task task : tasks) {
            // A task with no category counts as id 0, so it lands on whichever category has id 0.
            int idCategory = task.getIdCategory() != null ? task.getIdCategory() : 0;
            if (idCategory == category.getId()) items.add(task);
        }
        return items;
    }

    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(this, R.style.AppTheme_DatePickerDialog, (picker, year, month, day) -> {
            // DatePickerDialog and Calendar both use 0-based months, so the picked values pass
            // straight through.
            calendar.set(year, month, day);
            Wedding wedding = Settings.getWedding(this);
            // Only the date part changes; the wedding's current time string is passed back
            // unchanged.
            wedding.setDate(Helper.getStringFromDate(calendar.getTime(), Helper.FORMAT_DATE_MAIN), wedding.getTimeAsString());
            new WeddingDatabase(this).update(wedding);
            // Without a previous date the default plan moves from its built-in date at once
            shiftDateInItems(null);
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public TaskDatabase getDbTask() {
        return db_task;
    }

    @Override
    public List<Category> getCategories() {
        return categories;
    }

    private class ChecklistPagerAdapter extends CategoryPagerAdapter {

        ChecklistPagerAdapter() {
            super(ChecklistActivity.this);
        }

        @Override
        protected List<Category> getCategories() {
            return categories;
        }

        @Override
        protected RecyclerView.Adapter<?> getAdapter(Category category) {
            // Each page gets a new adapter over a freshly filtered list, built when the pager
            // instantiates the page.
            return new TasksAdapter(getTasks(category));
        }
    }

    private class TasksAdapter extends RecyclerView.Adapter<TasksAdapter.TaskHolder> {

        private final List<Task> items;

        TasksAdapter(List<Task> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public TaskHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TaskHolder(getLayoutInflater().inflate(R.layout.task_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TaskHolder holder, int position) {
            Task task = items.get(position);
            holder.name.setText(task.getLocaleName());
            holder.date.setText(task.getDateAsLocale());
            holder.complete.setChecked(task.isComplete());
            holder.subtasks.setVisibility(task.getSubtasksTotal() > 0 ? View.VISIBLE : View.GONE);
            holder.subtasks.setText(getString(R.string.format_parts, String.valueOf(task.getSubtasksComplete()), String.valueOf(task.getSubtasksTotal())));
            // The listener is set on every bind, so it always acts on the task now in this holder;
            // refresh then rebuilds all pages and tab counts.
            holder.complete.setOnClickListener(view -> {
                task.setComplete(holder.complete.isChecked());
                db_task.update(task);
                refresh();
            });
            holder.itemView.setOnClickListener(view -> {
                Intent intent = new Intent(ChecklistActivity.this, TaskActivity.class);
                // TaskActivity receives only the task id.
                intent.putExtra(Helper.EXTRA_ID, task.getId());
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class TaskHolder extends RecyclerView.ViewHolder {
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
}
