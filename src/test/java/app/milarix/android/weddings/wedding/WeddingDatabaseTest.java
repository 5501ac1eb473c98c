/*
 * Robolectric tests that call WeddingDatabase.add for the current user, Anna, then count rows in
 * the weddings table and check which id Wedding.getCurrentId reports.
 */
package app.milarix.android.weddings.wedding;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.DatabaseUtils;

import app.milarix.android.TestSupport;
import app.milarix.android.users.user.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * WeddingDatabase.add inserts only for a user who owns no active wedding yet.
 */
@RunWith(RobolectricTestRunner.class)
public class WeddingDatabaseTest {

    private Application context;
    private User user;
    private WeddingDatabase db;

    @Before
    public void setUp() {
        context = (Application) TestSupport.reset();
        user = TestSupport.currentUser(context, "Anna");
        db = new WeddingDatabase(context);
    }

    /**
     * Counts every row of the weddings table, whatever its active flag.
     */
    private long weddings() {
        return DatabaseUtils.queryNumEntries(db.getDatabase(), "weddings");
    }

    @Test
    public void anOwnedActiveWeddingIsMadeCurrentInsteadOfAddingAnother() {
        // add must return the id of her existing wedding, write no new row and make that wedding
        // current.
        int existing = TestSupport.insertWedding(context, user.getId(), "Ours", true);
        assertEquals(existing, db.add(new Wedding(context)));
        assertEquals(1, weddings());
        assertEquals(existing, (int) Wedding.getCurrentId(context));
    }

    @Test
    public void aUserWhoOwnsNoneGetsANewCurrentWedding() {
        int id = db.add(new Wedding(context));
        assertEquals(1, weddings());
        assertEquals(id, (int) Wedding.getCurrentId(context));
        // The owner comes from the current user, though the test sets no owner on the Wedding it
        // passes.
        assertEquals(user.getId(), db.getOne(id, null, null, null).getIdUser());
    }
}
