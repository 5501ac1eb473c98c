/*
 * Drives FastScrollRecyclerView with a fixed adapter and synthetic touches at known coordinates.
 * The adapter has 26 rows of 20 px with two names per letter, and it provides the letter index
 * through FastScrollInterface. The test checks that a touch on the letter bar in the right padding
 * scrolls to that letter's first row, and that a touch on the rows themselves does not scroll.
 */
package app.milarix.android.helpers.fastscroll;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.helpers.recyclerview.viewholders.ChildViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class FastScrollTest {

    /** Two names per letter A..M, 20 px rows, indexed by first letter as the app's adapters do. */
    private static class Adapter extends RecyclerView.Adapter<ChildViewHolder> implements FastScrollInterface {

        @Override
        public ChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            // A fixed 20 px row height makes positions predictable: 26 rows take 520 px, more than
            // the 260 px view, so the list can scroll.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20));
            return new ChildViewHolder(row);
        }

        @Override
        public void onBindViewHolder(ChildViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(name(position));
        }

        @Override
        public int getItemCount() {
            return 26;
        }

        private static String name(int position) {
            // Integer division gives each letter two positions, so positions 10 and 11 both start
            // with 'A' + 5, which is 'F'.
            return (char) ('A' + position / 2) + "name" + position;
        }

        @Override
        public HashMap<String, Integer> getIndex() {
            // A LinkedHashMap keeps the letters in order A to M, the order the test's bar
            // arithmetic assumes.
            HashMap<String, Integer> index = new LinkedHashMap<>();
            for (int i = 0; i < getItemCount(); i++) {
                String letter = name(i).substring(0, 1);
                // Only the first position of each letter is kept, so 'F' maps to 10.
                if (!index.containsKey(letter)) index.put(letter, i);
            }
            return index;
        }
    }

    private static void layout(View view) {
        // The view is sized to exactly 100 by 260, so the 13 letters share the height at 20 px
        // each.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(260, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 260);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event is dispatched and then recycled, returning it to the MotionEvent pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void touchOnTheLetterBarScrollsToTheLettersFirstRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FastScrollRecyclerView list = new FastScrollRecyclerView(activity);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        list.setLayoutManager(manager);
        list.setAdapter(new Adapter());
        // The bar is the right padding: 13 letters share 260 px, 20 px each.
        list.setPadding(0, 0, 30, 0);
        // Called once the adapter and padding are set, before the first layout.
        list.refresh();
        layout(list);

        // 'F' is the 6th letter (100..120 px) and starts at row 10.
        touch(list, MotionEvent.ACTION_DOWN, 85, 110);
        touch(list, MotionEvent.ACTION_UP, 85, 110);
        // A second layout pass applies the scroll before the first visible row is read.
        layout(list);
        assertEquals(10, manager.findFirstVisibleItemPosition());

        // A touch on the rows themselves does not jump.
        touch(list, MotionEvent.ACTION_DOWN, 40, 10);
        touch(list, MotionEvent.ACTION_UP, 40, 10);
        layout(list);
        assertEquals(10, manager.findFirstVisibleItemPosition());
    }
}
