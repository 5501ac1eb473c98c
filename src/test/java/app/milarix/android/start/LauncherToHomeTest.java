/*
 * Drives the launcher path with Robolectric, using each screen's recorded intent to build the next
 * screen. The splash screen's intent opens the start screen, where the test clicks add, skips the
 * title page, fills and saves the wedding form and confirms its dialog. The start screen's next
 * intent opens Home, and Home's opens the weddings list. The first call to open whose intent names
 * a different class fails the test before any screen is built. After every click, idle runs the
 * work posted to the main looper, so the fragments, pages and dialogs exist before the next
 * lookup.
 */
package app.milarix.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.milarix.android.R;
import app.milarix.android.TestSupport;
import app.milarix.android.home.HomeActivity;
import app.milarix.android.settings.Settings;
import app.milarix.android.start.authorization.AuthorizationInterface;
import app.milarix.android.start.splash.SplashActivity;
import app.milarix.android.weddings.WeddingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The launcher path end to end through the app's own screens: launcher, start screen, the wedding
 * form, default data, Home, the weddings list and back to Home.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherToHomeTest {

    /**
     * Runs the work due on the main looper. Once the choreographer is paused, it moves the clock
     * forward a fixed 100 ms instead, so work that keeps rescheduling itself runs only for that
     * span.
     */
    private static void idle() {
        if (ShadowChoreographer.isPaused()) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        else ShadowLooper.idleMainLooper();
    }

    /**
     * Compares class names first, so a wrong navigation target shows up as a readable mismatch
     * rather than a cast error later. getComponent() must be non-null: an intent with no component
     * would throw here. setup() creates, starts and resumes the activity before the looper is
     * drained.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void newWeddingReachesHomeAndTheWeddingsList() {
        Context context = TestSupport.reset();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Robolectric records the splash's launch instead of performing it, so the start screen is
        // built from exactly the intent the splash produced.
        StartActivity start = open(StartActivity.class, shadowOf(splash).getNextStartedActivity());

        start.findViewById(R.id.authorization_main_button_add).performClick();
        idle();
        // The pages live in a ViewPager inside the fragment hosted in authorization_container.
        // instantiateItem on the state adapter hands back the page fragment for a position,
        // creating it if needed, so its views are reachable without swiping.
        ViewPager pager = ((AuthorizationInterface) start.getSupportFragmentManager().findFragmentById(R.id.authorization_container)).getViewPager();
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) pager.getAdapter();
        ((androidx.fragment.app.Fragment) pages.instantiateItem(pager, 0)).requireView().findViewById(R.id.authorization_title_skip).performClick();
        // The skip click changes the page through posted work; idling lets page 1 exist before its
        // view is read.
        idle();
        View form = ((androidx.fragment.app.Fragment) pages.instantiateItem(pager, 1)).requireView();
        ((EditText) form.findViewById(R.id.invitation_edit_user_name)).setText("Anna");
        ((EditText) form.findViewById(R.id.invitation_edit_partner_name)).setText("Ben");
        // Saving shows a confirmation AlertDialog rather than leaving at once; the positive button
        // below completes the flow.
        form.findViewById(R.id.authorization_button_save).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Home's countdown animations restart themselves: frames advance only with the clock
        ShadowChoreographer.setPaused(true);

        HomeActivity home = open(HomeActivity.class, shadowOf(start).getNextStartedActivity());
        assertEquals("Anna", Settings.getUser(context).getName());
        // A non-empty checklist count shows that the default data existed by the time Home was
        // built.
        assertTrue(((TextView) home.findViewById(R.id.home_checklist_count)).getText().length() > 0);

        home.clickWeddings(null);
        WeddingsActivity weddings = open(WeddingsActivity.class, shadowOf(home).getNextStartedActivity());
        RecyclerView list = weddings.findViewById(R.id.weddings_list);
        // The list has no laid-out parent, so it is measured and laid out by hand; without this it
        // binds no rows and findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Exactly one wedding exists, the one created through the form.
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // the wedding shown is already the current one: back returns to Home as it is
        weddings.onBackPressed();
        assertTrue(weddings.isFinishing());
        assertNull(shadowOf(weddings).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }
}
