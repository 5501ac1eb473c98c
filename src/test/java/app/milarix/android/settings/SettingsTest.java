/*
 * Checks that Settings follows the current user id and the current wedding id, and that a wedding
 * counts as premium only when a matching purchase row exists. Purchase rows are written straight
 * into the purchases table through UserDatabase. Settings.refreshWedding is then called so that
 * the next getWedding check sees the new row.
 */
package app.milarix.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import app.milarix.android.TestSupport;
import app.milarix.android.helpers.Helper;
import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.weddings.wedding.Wedding;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000, used to set an expiration one day
     * before or after now.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private Context context;

    @Before
    public void setUp() {
        context = TestSupport.reset();
    }

    @Test
    public void followsTheCurrentUserAndWedding() {
        // Before any user or wedding is chosen, Settings still returns objects rather than null,
        // since isSaved is called on them, and both report unsaved.
        assertFalse(Settings.getUser(context).isSaved());
        assertFalse(Settings.getWedding(context).isSaved());

        User anna = TestSupport.currentUser(context, "Anna");
        assertEquals("Anna", Settings.getUser(context).getName());
        User ben = TestSupport.currentUser(context, "Ben");
        assertEquals("Ben", Settings.getUser(context).getName());
        // Switching back by id shows that getUser reads the current id, not the user created last.
        User.setCurrentId(context, anna.getId());
        assertEquals("Anna", Settings.getUser(context).getName());

        int first = TestSupport.insertWedding(context, anna.getId(), "First", true);
        // The second wedding belongs to Ben while Anna is current, so getWedding follows Wedding's
        // current id whoever owns the wedding.
        int second = TestSupport.insertWedding(context, ben.getId(), "Second", true);
        Wedding.setCurrentId(context, first);
        assertEquals("First", Settings.getWedding(context).getName());
        Wedding.setCurrentId(context, second);
        assertEquals("Second", Settings.getWedding(context).getName());
        // Clearing the current id gives an unsaved wedding again.
        Wedding.setCurrentId(context, null);
        assertFalse(Settings.getWedding(context).isSaved());
    }

    /**
     * Inserts one purchase row for the given wedding with a fresh unique id, then refreshes the
     * wedding held by Settings.
     */
    private void purchase(int idWedding, boolean active, Date expiration) {
        ContentValues values = new ContentValues();
        values.put("id_unique", Helper.generateUUID());
        values.put("id_wedding", idWedding);
        values.put("vendor", "google-play");
        values.put("active", active ? 1 : 0);
        // A null expiration is stored as whatever Helper.getStringFromDate(null) returns, and
        // purchaseWithoutExpiryIsPremium relies on that meaning no expiry.
        values.put("date_expiration", Helper.getStringFromDate(expiration));
        new UserDatabase(context).getDatabase().insert("purchases", null, values);
        Settings.refreshWedding(context);
    }

    @Test
    public void premiumOnlyThroughAnActiveUnexpiredPurchase() {
        User user = TestSupport.currentUser(context, "Anna");
        int id = TestSupport.insertWedding(context, user.getId(), "Ours", true);
        Wedding.setCurrentId(context, id);
        assertFalse(Settings.getWedding(context).isPremium());

        // Each of the next three rows fails one condition: active but expired yesterday, unexpired
        // but inactive, or active with no expiry but for a different wedding.
        purchase(id, true, new Date(System.currentTimeMillis() - DAY));
        assertFalse(Settings.getWedding(context).isPremium());
        purchase(id, false, new Date(System.currentTimeMillis() + DAY));
        assertFalse(Settings.getWedding(context).isPremium());
        purchase(TestSupport.insertWedding(context, user.getId(), "Other", true), true, null);
        assertFalse(Settings.getWedding(context).isPremium());

        // Only a row that is active, belongs to this wedding and expires tomorrow grants premium,
        // and the earlier failing rows don't block it.
        purchase(id, true, new Date(System.currentTimeMillis() + DAY));
        assertTrue(Settings.getWedding(context).isPremium());
    }

    @Test
    public void purchaseWithoutExpiryIsPremium() {
        User user = TestSupport.currentUser(context, "Anna");
        int id = TestSupport.insertWedding(context, user.getId(), "Ours", true);
        Wedding.setCurrentId(context, id);
        purchase(id, true, null);
        assertTrue(Settings.getWedding(context).isPremium());
    }
}
