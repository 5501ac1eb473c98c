/*
 * Starts WeddingsActivity with a current user and wedding and checks its bottom navigation. Each
 * button starts its section's activity and becomes activated. A collaborator sees only the
 * sections its collaborators row grants. The list tooltip appears once and is remembered in
 * preferences. open builds the activity through its whole lifecycle and idles the main looper, so
 * posted work is done before the asserts. showsText searches the view tree for a visible TextView
 * with the given text.
 */
package app.milarix.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.TestSupport;
import app.milarix.android.budget.BudgetActivity;
import app.milarix.android.checklist.ChecklistActivity;
import app.milarix.android.guests.GuestsActivity;
import app.milarix.android.helpers.Helper;
import app.milarix.android.home.HomeActivity;
import app.milarix.android.schedule.ScheduleActivity;
import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.vendors.VendorsActivity;
import app.milarix.android.weddings.WeddingsActivity;
import app.milarix.android.weddings.wedding.Wedding;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The bottom bar of BaseNavigationActivity, in the weddings list screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationBarTest {

    private Context context;
    private User user;

    @Before
    public void setUp() {
        context = TestSupport.reset();
        user = TestSupport.currentUser(context, "Anna");
        Wedding.setCurrentId(context, TestSupport.insertWedding(context, user.getId(), "Ours", true));
    }

    private WeddingsActivity open() {
        WeddingsActivity activity = Robolectric.buildActivity(WeddingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void eachButtonOpensItsSection() {
        WeddingsActivity activity = open();
        // The two arrays are parallel: a click on buttons[i] must start sections[i].
        int[] buttons = {R.id.navigation_button_home, R.id.navigation_button_checklist, R.id.navigation_button_budget,
                R.id.navigation_button_guests, R.id.navigation_button_vendors, R.id.navigation_button_schedule};
        Class<?>[] sections = {HomeActivity.class, ChecklistActivity.class, BudgetActivity.class,
                GuestsActivity.class, VendorsActivity.class, ScheduleActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            View button = activity.findViewById(buttons[i]);
            button.performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // start caused by its own click.
            assertEquals(sections[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(button.isActivated());
        }
    }

    @Test
    public void collaboratorSeesOnlyTheSectionsItMayRead() {
        // A second user is saved to own the wedding. Because that makes it current, the first user
        // is set current again below.
        User owner = TestSupport.currentUser(context, "Ben");
        int wedding = TestSupport.insertWedding(context, owner.getId(), "Ben's", true);
        ContentValues values = new ContentValues();
        values.put("id_unique", Helper.generateUUID());
        values.put("id_wedding", wedding);
        values.put("id_collaborator", user.getId());
        // Only guests (read) and schedule (write) get access values. The other sections have no
        // value in the row and end up hidden.
        values.put("access_guests", "read");
        values.put("access_schedule", "write");
        new UserDatabase(context).getDatabase().insert("collaborators", null, values);
        // The first user is made current and the owner's wedding selected, so the screen opens as
        // a collaborator.
        User.setCurrentId(context, user.getId());
        Wedding.setCurrentId(context, wedding);

        WeddingsActivity activity = open();
        activity.findViewById(R.id.navigation_button_home).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.navigation_button_checklist).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.navigation_button_budget).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navigation_button_guests).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.navigation_button_vendors).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navigation_button_schedule).getVisibility());
    }

    private static boolean showsText(View view, String text) {
        // A TextView with matching text decides its own branch by isShown, which is false if it or
        // any ancestor is not visible. A hidden match returns false for that branch only, and the
        // parent's loop goes on to the next child.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.isShown();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void listTooltipIsShownOnce() {
        WeddingsActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.weddings_list);
        // The list is given a size and position by hand, so the tooltip shown for it has bounds to
        // work from.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View root = activity.getWindow().getDecorView();
        String tip = activity.getString(R.string.app_tooltips_list);

        activity.showListTooltip(list);
        ShadowLooper.idleMainLooper();
        // The flag is already set right after the tooltip is shown, before it is dismissed.
        assertTrue(activity.getPreferences().getBoolean("tooltip_list", false));
        assertTrue(showsText(root, tip));

        ((View) root.findViewById(R.id.tooltip_text).getParent().getParent()).performClick();
        // Delayed tasks are run too, so a dismissal posted with a delay has finished before the
        // check.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        assertFalse(showsText(root, tip));
        // With the flag set, a second call shows nothing.
        activity.showListTooltip(list);
        ShadowLooper.idleMainLooper();
        assertFalse(showsText(root, tip));
    }
}
