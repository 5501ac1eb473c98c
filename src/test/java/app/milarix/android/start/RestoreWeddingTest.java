/*
 * Checks the start screen when the current user already owns a stored wedding flagged inactive.
 * setUp creates that user and wedding, and restore builds the start screen from a given intent. It
 * then checks that the add button now reads as restore, clicks it and returns the intent the
 * finishing screen started. One test checks that the wedding becomes active and current and that
 * Home opens. The other checks that a "start_activity" extra picks the target screen, is removed
 * from the intent passed on, and that other extras such as "extra_id" go through unchanged.
 */
package app.milarix.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import app.milarix.android.R;
import app.milarix.android.TestSupport;
import app.milarix.android.checklist.ChecklistActivity;
import app.milarix.android.home.HomeActivity;
import app.milarix.android.settings.Settings;
import app.milarix.android.users.user.User;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RestoreWeddingTest {

    private Context context;
    /**
     * Local row id of the wedding made in setUp, used to read the same row back after the restore.
     */
    private int idWedding;

    @Before
    public void setUp() {
        context = TestSupport.reset();
        User user = TestSupport.currentUser(context, "Anna");
        idWedding = TestSupport.insertWedding(context, user.getId(), "Old plan", false);
    }

    private Intent restore(Intent intent) {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        // Runs posted work so the button text set after creation is in place before it is read.
        ShadowLooper.idleMainLooper();
        Button add = activity.findViewById(R.id.authorization_main_button_add);
        // The button keeps the add id but shows the restore text, which proves the screen noticed
        // the stored wedding.
        assertEquals(activity.getString(R.string.authorization_main_button_restore), add.getText().toString());
        add.performClick();
        // Finishing shows the click navigated away rather than opening the authorization pages.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void restoringReactivatesTheWeddingAndGoesHome() {
        Intent next = restore(new Intent(context, StartActivity.class));
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        // Reads a fresh row from the database, so the check sees what the restore stored rather
        // than an object held in memory.
        Wedding wedding = new WeddingDatabase(context).getOne(idWedding, null, null, null);
        assertTrue(wedding.getActive());
        // Both the stored current id and the wedding cached by Settings must now be this one.
        assertEquals(idWedding, (int) Wedding.getCurrentId(context));
        assertEquals(idWedding, Settings.getWedding(context).getId());
    }

    @Test
    public void startActivityExtraChoosesTheScreenAndIsNotHandedOn() {
        Intent intent = new Intent(context, StartActivity.class).putExtra("start_activity", "ChecklistActivity").putExtra("extra_id", 3);
        Intent next = restore(intent);
        assertEquals(ChecklistActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("extra_id", 0));
        // The routing extra is consumed here, so the target screen cannot act on it again.
        assertTrue(!next.hasExtra("start_activity"));
    }
}
