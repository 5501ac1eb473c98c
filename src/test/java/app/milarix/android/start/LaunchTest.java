/*
 * Finds the manifest's single launcher activity through PackageManager and starts it under
 * Robolectric. The launcher must finish at once and start the next screen, and the test returns
 * that screen's intent for checking. StartActivity is expected on a fresh install and HomeActivity
 * once a saved wedding is current. Each launch is counted under "launch_count" in the default
 * shared preferences, and any extras passed in must reach the next screen.
 */
package app.milarix.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.milarix.android.R;
import app.milarix.android.TestSupport;
import app.milarix.android.home.HomeActivity;
import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * Starts the app in its host: the manifest's launcher activity, then the screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private Context context;

    @Before
    public void setUp() {
        context = TestSupport.reset();
    }

    @SuppressWarnings("unchecked")
    private Intent launch(Intent extras) throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, launchers.size());
        // The class is loaded from the resolved name, so the test follows whatever the manifest
        // declares as launcher.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launchers.get(0).activityInfo.name);
        Intent intent = new Intent(context, launcher);
        if (extras != null) intent.putExtras(extras);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // The launcher only forwards, so it must already be finishing after setup.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    private StartActivity startScreen(Intent intent) {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        // Idling lets the work posted during setup finish before views are inspected.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void firstLaunchOpensTheStartScreen() throws Exception {
        Intent next = launch(null);
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        // The first launch leaves the counter at 1.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getLong("launch_count", 0));

        StartActivity activity = startScreen(next);
        Button add = activity.findViewById(R.id.authorization_main_button_add);
        assertEquals(activity.getString(R.string.authorization_main_button_create), add.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.authorization_main_button_join).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.authorization_main_button_login).getVisibility());

        ViewPager pager = activity.findViewById(R.id.authorization_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // Visiting every page in turn makes the ViewPager create the third page's view, since by
        // default it keeps only adjacent pages.
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page, false);
            ShadowLooper.idleMainLooper();
        }
        // Child index 2 is the third page view, because the pages were created in order.
        TextView message = pager.getChildAt(2).findViewById(R.id.authorization_main_page_message);
        assertTrue(message.getText().length() > 0);
    }

    @Test
    public void loggedInUserSeesNoLogInLink() throws Exception {
        User user = TestSupport.currentUser(context, "Anna");
        // Giving the user a token counts as logged in for the start screen.
        user.setToken("token");
        new UserDatabase(context).update(user);

        StartActivity activity = startScreen(launch(null));
        // INVISIBLE hides the login button while keeping its layout space.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.authorization_main_button_login).getVisibility());
    }

    @Test
    public void savedWeddingOpensHomeWithTheExtras() throws Exception {
        User user = TestSupport.currentUser(context, "Anna");
        // With a saved wedding made current, the launcher skips the start screen.
        TestSupport.makeCurrent(context, TestSupport.insertWedding(context, user.getId(), "Our day", true));

        // These extras must pass unchanged through the launcher to HomeActivity.
        Intent extras = new Intent().putExtra("start_activity", "MessagesActivity").putExtra("extra_id", 7);
        Intent next = launch(extras);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("MessagesActivity", next.getStringExtra("start_activity"));
        assertEquals(7, next.getIntExtra("extra_id", 0));
        // The counter is also 1 on this path, so a launch is counted whichever screen follows.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getLong("launch_count", 0));
    }
}
