/*
 * Shows the current events in a RecyclerView, with drag-to-reorder and an add button that opens
 * the event dialog. onCreate finds the views, loads the events through refreshData and only then
 * builds the adapter on that list. refresh closes any open action mode, checks the user's
 * collaborator access, reloads the list and hands it to the adapter. The database and list are
 * exposed through SortInterface and EventInterface, which SortTouchHelper and the adapter are
 * given through this activity.
 */
package app.milarix.android.event;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.base.BaseActionMode;
import app.milarix.android.base.BaseNavigationActivity;
import app.milarix.android.base.group.BaseGroup;
import app.milarix.android.base.group.BaseGroupDatabase;
import app.milarix.android.base.group.sort.SortInterface;
import app.milarix.android.base.group.sort.SortTouchHelper;
import app.milarix.android.collaborators.collaborator.Collaborator;
import app.milarix.android.helpers.utils.ImageUtils;
import app.milarix.android.settings.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * EventActivity class
 */
public class EventActivity extends BaseNavigationActivity implements SortInterface, EventInterface {
    public static final String TYPE_EVENT = "event";

    /**
     * refreshData replaces this reference with a new list each time, so the adapter has to be
     * given the new list after every reload.
     */
    private List<Event> events = new ArrayList<>();

    private TextView noneView;
    private RecyclerView recyclerView;
    /**
     * Kept so that startDrag can begin a drag on a row the adapter hands over.
     */
    private ItemTouchHelper itemTouchHelper;

    /**
     * Created in onCreate; getDbGroupBase and getDbEvent return null before that point.
     */
    private EventDatabase db_event;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);

        // load ads
        loadAds();

        // get database info with events details
        db_event = new EventDatabase(this);

        // get layout wedget
        recyclerView = findViewById(R.id.group_list);
        // This must be found before refreshData runs, because refreshData sets its visibility.
        noneView = findViewById(R.id.group_list_none);

        // init add button
        TextView addButton = findViewById(R.id.button_add);

        // refresh activity data
        refreshData();

        // set title
        setTitle(R.string.activity_event_title);

        // set empty list text
        noneView.setText(R.string.event_list_none);

        // init event list
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the list that refreshData has just loaded, so refreshData has to
        // run before this line.
        recyclerView.setAdapter(new EventRecyclerAdapter(this, events));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ImageUtils.getDrawable(this, R.drawable.divider_horizontal));
        recyclerView.addItemDecoration(dividerItemDecoration);

        // initialize drag & drop sort events
        itemTouchHelper = new ItemTouchHelper(new SortTouchHelper(this));
        // SortTouchHelper gets this activity as its SortInterface, which gives it getBaseGroups
        // and getDbGroupBase to work on.
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // set button text
        addButton.setText(R.string.event_list_button);

        // open event dialog on click
        addButton.setOnClickListener(new EventDialogListener());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // set current navigation title
        configureNavigationBar(getIntent().getStringExtra(ACTIVITY_NAME));
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // close action mode
        if (BaseActionMode.itemMode != null) {
            // itemMode is a static field on BaseActionMode, so an action mode that is still open
            // is finished before the state is saved.
            BaseActionMode.itemMode.finish();
        }
    }

    @Override
    public void refresh() {
        super.refresh();

        // The reload is skipped when the activity is finishing.
        if (isFinishing()) {
            return;
        }

        // close action mode
        if (BaseActionMode.itemMode != null) {
            BaseActionMode.itemMode.finish();
        }

        // check user permission to view the page
        Collaborator collaborator = Settings.getUser(this).getCollaborator();
        // A null collaborator passes the check; only a collaborator without settings write access
        // is sent back, and the data is not reloaded for them.
        if (collaborator != null && !collaborator.hasAccessSettings(Collaborator.ACCESS_WRITE)) {
            onBackPressed();
            return;
        }

        // refresh activity data
        refreshData();

        // refresh list adapter
        EventRecyclerAdapter adapter = (EventRecyclerAdapter) recyclerView.getAdapter();
        if (null != adapter) {
            // Because refreshData gave events a new list, the adapter would still show the old
            // list without setEvents; notifyDataSetChanged then redraws every row.
            adapter.setEvents(events);
            adapter.notifyDataSetChanged();
        }

        // set current navigation title
        configureNavigationBar(getIntent().getStringExtra(ACTIVITY_NAME));
    }

    @Override
    public BaseGroupDatabase<?> getDbGroupBase() {
        return db_event;
    }

    private void refreshData() {
        // getAllWithCount also fills the accepted, pending and denied counts that the rows show.
        events = db_event.getAllWithCount();
        noneView.setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public EventDatabase getDbEvent() {
        return db_event;
    }

    @Override
    public List<? extends BaseGroup> getBaseGroups() {
        return events;
    }

    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        // The drag starts on this activity's ItemTouchHelper, so the SortTouchHelper callback
        // handles the move.
        itemTouchHelper.startDrag(viewHolder);
    }
}
