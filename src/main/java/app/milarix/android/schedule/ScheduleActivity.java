/*
 * Shows the schedule as swipeable tabs: in mode "event" there is one page per event from
 * EventDatabase, and otherwise one page per day from RecordDatabase.getDays. refreshData loads
 * both lists on create and on each refresh, and the pager adapter reads their sizes and titles
 * live. Pages are created with only their position, and the activity exposes the lists and the
 * record database through getters. The add button opens the record dialog with a new record preset
 * from the page currently shown.
 */
package app.milarix.android.schedule;

import android.os.Bundle;
import android.view.View;
import androidx.appcompat.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.milarix.android.R;
import app.milarix.android.base.BaseActionMode;
import app.milarix.android.base.BaseNavigationActivity;
import app.milarix.android.collaborators.collaborator.Collaborator;
import app.milarix.android.event.Event;
import app.milarix.android.event.EventDatabase;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.TabLayout;
import app.milarix.android.schedule.record.Record;
import app.milarix.android.schedule.record.RecordDatabase;
import app.milarix.android.schedule.record.RecordDialogListener;
import app.milarix.android.schedule.record.day.Day;
import app.milarix.android.settings.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The schedule: one page per event (mode "event") or per day that has records (any other mode).
 */
public class ScheduleActivity extends BaseNavigationActivity {

    /**
     * getCount and getPageTitle index into whichever list the mode picks, so both lists must be
     * reloaded before notifyDataSetChanged.
     */
    private List<Event> events = new ArrayList<>();
    private List<Day> days = new ArrayList<>();

    private EventDatabase db_event;
    private RecordDatabase db_record;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        loadAds();

        db_event = new EventDatabase(this);
        db_record = new RecordDatabase(this);
        // The data is loaded before the adapter is set, so the first getCount already sees it.
        refreshData();

        setTitle(R.string.activity_schedule_title);

        viewPager = findViewById(R.id.schedule_pager);
        tabLayout = findViewById(R.id.schedule_tabs);
        viewPager.setAdapter(new SchedulePagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);

        TextView addButton = findViewById(R.id.button_add);
        // The record is built at click time, not when the listener is set, so it follows the page
        // shown at that moment; the dialog listener receives it as a one-item list.
        addButton.setOnClickListener(view -> new RecordDialogListener(Collections.singletonList(newRecord())).onClick(view));
    }

    /**
     * A new record in the event, or on the day, of the page shown.
     */
    private Record newRecord() {
        Record record = new Record(this);
        int page = viewPager.getCurrentItem();
        // The bounds check covers the case with no pages: getCurrentItem is then 0 and the list is
        // empty, so the record gets neither an event nor a date.
        if (isMode("event")) {
            if (page < events.size()) record.setIdEvent(events.get(page).getId());
        } else if (page < days.size()) {
            record.setDate(days.get(page).getDate());
        }
        return record;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        configureNavigationBar("ScheduleActivity");
        configureMoreMenu();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // itemMode is a static field on BaseActionMode; finishing it before state is saved keeps
        // an item action mode from staying open across recreation.
        if (BaseActionMode.itemMode != null) {
            BaseActionMode.itemMode.finish();
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        if (isFinishing()) return;

        refreshData();
        // The adapter is checked for null before notifyDataSetChanged is called on it.
        if (viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
        }
        configureNavigationBar("ScheduleActivity");
    }

    @Override
    protected PopupMenu configureMoreMenu(PopupMenu popupMenu) {
        popupMenu.getMenuInflater().inflate(R.menu.schedule_more_menu, popupMenu.getMenu());
        popupMenu.getMenu().findItem(R.id.menu_action_setting).setOnMenuItemClickListener(item -> {
            new ScheduleDialogFragment().show(getSupportFragmentManager(), "ScheduleDialogFragment");
            return true;
        });

        // Without schedule write access the records cannot be added
        Collaborator collaborator = Settings.getUser(this).getCollaborator();
        // The add button is hidden here, during menu setup, only for a collaborator without
        // schedule write access; a null collaborator keeps it.
        if (collaborator != null && !collaborator.hasAccessSchedule(Collaborator.ACCESS_WRITE)) {
            findViewById(R.id.button_add).setVisibility(View.GONE);
        }
        return popupMenu;
    }

    private void refreshData() {
        events = db_event.getAll();
        days = db_record.getDays();
    }

    public List<Event> getEvents() {
        return events;
    }

    public List<Day> getDays() {
        return days;
    }

    public RecordDatabase getDbRecord() {
        return db_record;
    }

    public boolean isMode(String mode) {
        // The setting is read on every call, so the page count, titles and new records always use
        // the current mode; a null or unknown mode falls to the day pages.
        return mode.equals(Settings.getUser(this).getModeSchedule());
    }

    private class SchedulePagerAdapter extends FragmentStatePagerAdapter {

        SchedulePagerAdapter(FragmentManager manager) {
            // With this behavior only the visible page is resumed, while neighbouring pages stay
            // started.
            super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Each page receives only its position. FragmentStatePagerAdapter saves and destroys
            // the state of pages that move off screen.
            return ScheduleFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return isMode("event") ? events.size() : days.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab title is the event's locale name in event mode, and otherwise the day's date
            // formatted for the device locale.
            return isMode("event") ? events.get(position).getLocaleName() : Helper.getDateAsLocale(ScheduleActivity.this, days.get(position).getDate());
        }

        // Pages are rebuilt on every refresh, so records edited or deleted show at once
        @Override
        public int getItemPosition(@NonNull Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }
}
