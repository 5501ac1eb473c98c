/*
 * Checks that CountdownDatabase has no row until a countdown is first updated, that this first
 * update inserts the row and marks the countdown saved, and that later updates change that same
 * row. The stored row is read back to check the chosen values, the defaults for values never set,
 * and the current wedding's id.
 */
package app.milarix.android.home.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;

import app.milarix.android.R;
import app.milarix.android.TestSupport;
import app.milarix.android.users.user.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The home screen's in-memory default countdown is stored by its first update.
 */
@RunWith(RobolectricTestRunner.class)
public class CountdownDatabaseTest {

    @Test
    public void theDefaultCountdownIsSavedOnItsFirstUpdate() {
        Context context = TestSupport.reset();
        User user = TestSupport.currentUser(context, "Anna");
        int idWedding = TestSupport.insertWedding(context, user.getId(), "Ours", true);
        TestSupport.makeCurrent(context, idWedding);
        CountdownDatabase db = new CountdownDatabase(context);
        // No countdown row exists yet for the new wedding.
        assertNull(db.getOne());

        Countdown countdown = new Countdown(context);
        countdown.setIdShape(3);
        // The first update of an unsaved countdown inserts it and sets its saved flag.
        db.update(countdown);
        assertTrue(countdown.isSaved());
        countdown.setAnimation(false);
        // A second update on the now-saved object has to update, not insert, which is why the
        // table count below is 1.
        db.update(countdown);

        Countdown stored = db.getOne();
        assertEquals(1, DatabaseUtils.queryNumEntries(db.getDatabase(), "countdowns"));
        assertEquals(idWedding, stored.getIdWedding());
        // The shape set before the insert survives, while the image, never set, reads back through
        // its default as 1.
        assertEquals(3, stored.getIdShapeWithDefault());
        assertEquals(1, stored.getIdImageWithDefault());
        assertEquals(false, stored.getAnimation());
        // No phrase was stored, so getPhrase falls back to the given string resource.
        assertEquals(context.getString(R.string.app_name), stored.getPhrase(R.string.app_name));
    }
}
