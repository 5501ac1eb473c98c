/*
 * A single Robolectric test sets the guests type preference to group, opens SortActivity over the
 * default groups, and imitates a drag by calling the callback of the activity's private
 * ItemTouchHelper. The stored order is then read back through SQL. Reflection reaches
 * SortActivity's itemTouchHelper field and the helper's mCallback field, so renaming either one
 * breaks the test.
 */
package app.milarix.android.guests.groups.sort;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.TestSupport;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/**
 * The old sort screen: the default plan's groups Family, Friends, Colleagues are dragged into a new
 * order, which is stored as their positions.
 */
@RunWith(RobolectricTestRunner.class)
public class SortActivityTest {

    @Test
    public void draggingAGroupStoresTheNewOrder() throws Exception {
        Context context = TestSupport.reset();
        TestSupport.currentUser(context, "Anna");
        new WeddingDatabase(context).add(new Wedding(context));
        new WeddingDatabase(context).fillDefaultData();
        // The preference makes the screen sort groups; apply updates the in-memory value at once,
        // so it is in place before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("guests_type", "group").apply();

        SortActivity activity = Robolectric.buildActivity(SortActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.groups_list);
        // measure(0, 0) passes an UNSPECIFIED spec, and the layout that follows binds the rows so
        // their holders can be found by position.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();
        assertEquals("Family, Friends, Colleagues", names(context));

        Field field = SortActivity.class.getDeclaredField("itemTouchHelper");
        field.setAccessible(true);
        Field callbackField = ItemTouchHelper.class.getDeclaredField("mCallback");
        callbackField.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) callbackField.get(field.get(activity));
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        // Moving position 0 to position 2 puts Family after Colleagues; clearView ends the drag,
        // and only then are the positions read.
        callback.onMove(list, first, list.findViewHolderForAdapterPosition(2));
        callback.clearView(list, first);

        assertEquals("Friends, Colleagues, Family", names(context));
    }

    private String names(Context context) {
        StringBuilder names = new StringBuilder();
        try (Cursor cursor = new UserDatabase(context).getDatabase().rawQuery(
                "SELECT name FROM groups WHERE active = 1 ORDER BY position, _id", null)) {
            while (cursor.moveToNext()) names.append(names.length() > 0 ? ", " : "").append(cursor.getString(0));
        }
        return names.toString();
    }
}
