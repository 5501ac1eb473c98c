/*
 * Robolectric test of the drawer base. setUp resets storage, makes Anna the current user and makes
 * a wedding named Ours current. open starts a bare Drawer subclass and idles the main looper so
 * that posted header work runs. The single test checks the header texts and visibility, then taps
 * each menu item and checks the class of the started activity and that the drawer closed. It ends
 * by tapping the wedding card and the rate footer.
 */
package app.milarix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import app.milarix.android.budget.BudgetActivity;
import app.milarix.android.checklist.ChecklistActivity;
import app.milarix.android.collaborators.CollaboratorsActivity;
import app.milarix.android.guests.GuestsActivity;
import app.milarix.android.home.HomeActivity;
import app.milarix.android.settings.SettingsActivity;
import app.milarix.android.users.user.User;
import app.milarix.android.vendors.VendorsActivity;
import app.milarix.android.weddings.WeddingsActivity;
import app.milarix.android.weddings.wedding.Wedding;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The old drawer base: its header and the sections its items and header open.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {

    /**
     * A drawer screen; the tree holds none.
     */
    public static class Drawer extends NavigationActivity {}

    private Context context;
    private User user;

    @Before
    public void setUp() {
        context = TestSupport.reset();
        user = TestSupport.currentUser(context, "Anna");
        // Made current so the header has a wedding to show.
        Wedding.setCurrentId(context, TestSupport.insertWedding(context, user.getId(), "Ours", true));
    }

    private Drawer open() {
        Drawer activity = Robolectric.buildActivity(Drawer.class).setup().get();
        // Runs pending main-looper tasks so the header is filled before the assertions.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static String text(Drawer activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theDrawerShowsTheCardsAndOpensItsSections() {
        Drawer activity = open();
        assertEquals("Anna", text(activity, R.id.nav_header_user_name));
        assertEquals("Ours", text(activity, R.id.nav_header_wedding_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nav_header_user_authorization_login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.nav_header_user_authorization_logout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nav_header_wedding_premium).getVisibility());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view_main)).getMenu();
        // items and sections are parallel arrays, so entry i of one must match entry i of the
        // other.
        int[] items = {R.id.menu_general_home, R.id.menu_general_checklist, R.id.menu_general_budget, R.id.menu_general_guests,
                R.id.menu_general_vendors, R.id.menu_addition_weddings, R.id.menu_addition_collaborators, R.id.menu_addition_settings};
        Class<?>[] sections = {HomeActivity.class, ChecklistActivity.class, BudgetActivity.class, GuestsActivity.class,
                VendorsActivity.class, WeddingsActivity.class, CollaboratorsActivity.class, SettingsActivity.class};
        for (int i = 0; i < items.length; i++) {
            // The drawer is reopened without animation before each tap, so the closed-drawer check
            // tests the item's own close.
            drawer.openDrawer(android.view.Gravity.START, false);
            menu.performIdentifierAction(items[i], 0);
            // getNextStartedActivity consumes the recorded intent, so each pass sees only the
            // activity its own tap started.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(sections[i].getName(), intent.getComponent().getClassName());
            assertEquals(false, drawer.isDrawerOpen(android.view.Gravity.START));
        }

        // the wedding card opens the wedding's settings page
        ((View) activity.findViewById(R.id.nav_header_wedding_name).getParent().getParent()).performClick();
        // The default of -1 makes a missing position extra fail the check.
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("position", -1));
        activity.findViewById(R.id.nav_footer_rate).performClick();
        // Idling lets the dialog's fragment transaction run, so the lookup by tag can find it.
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("RateDialogFragment"));
    }
}
