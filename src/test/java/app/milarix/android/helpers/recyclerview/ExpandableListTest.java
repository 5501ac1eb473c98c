/*
 * Tests ExpandableRecyclerViewAdapter and HeaderItemDecoration through a minimal Adapter whose
 * rows are plain 20 px views. The adapter flattens the groups into positions: each parent row
 * comes first, followed by its children while the group is expanded. It reports insertions and
 * removals through the observer it registers, which records them as strings. Group fixes each
 * group's starting state through isExpanded, and show lays the list out at exactly 100 x 200 px so
 * that scroll offsets map to exact rows. The sticky-header test reads the header only after a draw
 * pass onto a bitmap canvas.
 */
package app.milarix.android.helpers.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.helpers.recyclerview.models.ExpandableGroup;
import app.milarix.android.helpers.recyclerview.stickyheader.HeaderItemDecoration;
import app.milarix.android.helpers.recyclerview.viewholders.ChildViewHolder;
import app.milarix.android.helpers.recyclerview.viewholders.ParentViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExpandableListTest {

    /**
     * Row height in pixels, shared by the item rows and the fixed header, so the scroll arithmetic
     * works in whole rows.
     */
    private static final int ROW = 20;

    /**
     * Group's constructor and row() read this field, so both may run only after setUp.
     */
    private AppCompatActivity activity;

    private Group group(int items, boolean open) {
        Group group = new Group(open);
        for (int i = 0; i < items; i++) group.addItem("item " + i);
        return group;
    }

    private class Group extends ExpandableGroup {
        /**
         * Returned from isExpanded, which the adapter reads to decide each group's initial state.
         */
        private final boolean open;

        Group(boolean open) {
            super(activity);
            this.open = open;
        }

        @Override
        public boolean isExpanded() {
            return open;
        }
    }

    private View row() {
        View row = new View(activity);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ROW));
        return row;
    }

    /** Rows of 20 px; a parent row turns itself as its arrow on expand()/collapse(), as the app's holders do. */
    private class Adapter extends ExpandableRecyclerViewAdapter<Adapter.Parent, ChildViewHolder>
            implements HeaderItemDecoration.StickyHeaderInterface {

        /**
         * Header positions passed to bindHeaderData, in call order.
         */
        final List<Integer> headers = new ArrayList<>();
        /**
         * Inserted ranges are recorded as +start,count and removed ones as -start,count.
         */
        final List<String> changes = new ArrayList<>();

        Adapter(Group... groups) {
            super(Arrays.asList(groups));
            // Registered in the constructor so it sees every change from the first click on.
            registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeInserted(int start, int count) { changes.add("+" + start + "," + count); }

                @Override
                public void onItemRangeRemoved(int start, int count) { changes.add("-" + start + "," + count); }
            });
        }

        class Parent extends ParentViewHolder {
            Parent(View row) { super(row); }

            /**
             * The row view itself is rotated, so the tests read the row's rotation as the arrow's.
             */
            @Override
            public void expand() { expandArrowRotate(itemView, false); }

            @Override
            public void collapse() { collapseArrowRotate(itemView, false); }
        }

        @Override
        public Parent onCreateParentViewHolder(ViewGroup parent, int viewType) { return new Parent(row()); }

        @Override
        public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) { return new ChildViewHolder(row()); }

        @Override
        public void onBindParentViewHolder(Parent holder, int flatPosition, ExpandableGroup group) {}

        @Override
        public void onBindChildViewHolder(ChildViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {}

        @Override
        public int getHeaderPositionForItem(int itemPosition) {
            while (!isHeader(itemPosition)) itemPosition--;
            return itemPosition;
        }

        @Override
        public int getHeaderLayout(int headerPosition) { return 0; }

        @Override
        public void bindHeaderData(View header, int headerPosition) { headers.add(headerPosition); }

        /**
         * Parent rows have view type 2, as the first test asserts.
         */
        @Override
        public boolean isHeader(int itemPosition) { return getItemViewType(itemPosition) == 2; }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** A 100 x 200 px list (and a 20 px fixed header over its top) in the activity. */
    private RecyclerView show(Adapter adapter, View header) {
        FrameLayout root = new FrameLayout(activity);
        RecyclerView list = new RecyclerView(activity);
        // With no item animator, changes apply at once and the next layout already shows the final
        // rotations and positions.
        list.setItemAnimator(null);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        root.addView(list, new FrameLayout.LayoutParams(100, 200));
        // Added after the list, so within the FrameLayout it lies over the list's top 20 px.
        root.addView(header, new FrameLayout.LayoutParams(100, ROW));
        activity.setContentView(root);
        layout(root);
        return list;
    }

    /**
     * Exact specs keep the size at 100 x 200 regardless of the activity window.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 200);
    }

    @Test
    public void parentRowsHaveViewType2AndChildRows1() {
        Adapter adapter = new Adapter(group(2, true), group(1, true));
        // Two expanded groups with two children and one child: 1 + 2 + 1 + 1 = 5 flat positions.
        assertEquals(5, adapter.getItemCount());
        int[] types = {2, 1, 1, 2, 1};
        for (int i = 0; i < types.length; i++) assertEquals(types[i], adapter.getItemViewType(i));
    }

    @Test
    public void initialStateComesFromIsExpanded() {
        Group open = group(2, true);
        Group closed = group(3, false);
        Adapter adapter = new Adapter(open, closed);
        assertTrue(adapter.isGroupExpanded(open));
        assertFalse(adapter.isGroupExpanded(closed));
        // The closed group contributes only its parent row: 1 + 2 + 1 = 4.
        assertEquals(4, adapter.getItemCount());
    }

    @Test
    public void clickOnAParentInsertsOrRemovesItsChildrenBelowIt() {
        Adapter adapter = new Adapter(group(2, true), group(3, false));
        // Position 3 is the closed group's parent (0 is a parent, 1 and 2 are its children), so
        // expanding it inserts three rows at 4. Collapsing position 0 then removes its two
        // children at 1, which leaves 7 - 2 = 5 rows with the second parent at 1.
        adapter.onGroupClick(3);
        adapter.onGroupClick(0);
        assertEquals(Arrays.asList("+4,3", "-1,2"), adapter.changes);
        assertEquals(5, adapter.getItemCount());
        assertEquals(2, adapter.getItemViewType(1));
    }

    @Test
    public void arrowFollowsTheState() {
        Adapter adapter = new Adapter(group(2, false));
        RecyclerView list = show(adapter, new View(activity));
        assertEquals(0f, arrow(list).getRotation(), 0);

        adapter.onGroupClick(0);
        // Layout runs again so the change reaches the visible holder before its rotation is read;
        // an expanded group shows 180 degrees.
        layout(list);
        assertEquals(180f, arrow(list).getRotation(), 0);

        adapter.onGroupClick(0);
        layout(list);
        assertEquals(0f, arrow(list).getRotation(), 0);
    }

    private static View arrow(RecyclerView list) {
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void stickyHeaderShowsTheTopGroupAndIsPushedByTheNext() {
        // Groups at 0, 6, 12 and 18, each with 5 rows below.
        Adapter adapter = new Adapter(group(5, true), group(5, true), group(5, true), group(5, true));
        View header = new View(activity);
        RecyclerView list = show(adapter, header);
        list.addItemDecoration(new HeaderItemDecoration(adapter, header));
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888));

        // 150 / 20 = 7.5, so row 7 (a child of the group at 6) spans -10..10 at the top. The next
        // group row, 12, starts at 90, far below the header, so there is no push.
        list.scrollBy(0, 150);
        list.draw(canvas);
        assertEquals(Arrays.asList(6), adapter.headers);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(0f, header.getTranslationY(), 0);

        // Row 11 on top, the group row 12 at 10..30 reaches into the 20 px header.
        list.scrollBy(0, 80);
        list.draw(canvas);
        assertEquals(Arrays.asList(6), adapter.headers);
        // The next group's top at 10 px leaves the header 10 - 20 = -10 px up. Still only one
        // bind: a header that stays on position 6 is not bound again.
        assertEquals(-10f, header.getTranslationY(), 0);
    }
}
