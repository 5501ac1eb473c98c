/*
 * Drives HomeActivity under Robolectric over a wedding filled with the default plan, adding
 * payment, vendor, collaborator, countdown and purchase rows straight into SQLite. Each test sets
 * the current user and builds the wedding. It then starts the screen with start(), which also
 * advances the main looper so the first countdown tick runs, and checks texts and visibilities
 * card by card. The preferences fixed in setUp pin the premium offer. The static helpers take the
 * context as an argument rather than using the field.
 */
package app.milarix.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.TestSupport;
import app.milarix.android.checklist.task.TaskDatabase;
import app.milarix.android.event.Event;
import app.milarix.android.event.EventDatabase;
import app.milarix.android.guests.GuestsActivity;
import app.milarix.android.helpers.Helper;
import app.milarix.android.home.countdown.CountdownDatabase;
import app.milarix.android.settings.Settings;
import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Home of a wedding created with the default plan: countdown, cards, access and premium blocks.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * One day in milliseconds, 86,400,000; the dates below add whole days plus a few hours, so the
     * countdown's day and hour fields have known values.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    private Context context;

    @Before
    public void setUp() {
        context = TestSupport.reset();
        // The countdown animations restart at their end: frames wait for the test's clock
        ShadowChoreographer.setPaused(true);
        // Today's offer is the general one (else it is drawn at random)
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("premium_offer_time", Helper.getStringFromDate(Helper.getCurrentDate()))
                .putString("premium_offer_type", "type_general").apply();
    }

    /**
     * A current wedding of the current user, filled with the default plan.
     */
    static Wedding createWedding(Context context, Date date) {
        Wedding wedding = new Wedding(context);
        wedding.setName("Our day");
        wedding.setDate(date);
        // This budget is the denominator of the budget card: 2,500 paid out of 10,000 gives the 25
        // percent checked later.
        wedding.setBudget(10000.0);
        WeddingDatabase db = new WeddingDatabase(context);
        db.add(wedding);
        // Runs after add, filling the default plan whose tasks, events and costs the tests count.
        db.fillDefaultData();
        return wedding;
    }

    static void insert(Context context, String table, Object... pairs) {
        ContentValues values = new ContentValues();
        // Arguments alternate column name and value, and each value is stored as its
        // String.valueOf text, so an int id 5 becomes "5". An odd number of arguments throws
        // ArrayIndexOutOfBoundsException on the last name, and a name that is not a String throws
        // ClassCastException. The inserted row id is ignored.
        for (int i = 0; i < pairs.length; i += 2) values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        new UserDatabase(context).getDatabase().insert(table, null, values);
    }

    static HomeActivity start() {
        // setup() takes the activity through create, start, resume and visible before the looper
        // is advanced.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A frame's time passes: the first layout pass lifts its barrier and the first tick runs
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return activity;
    }

    static String text(HomeActivity activity, int id) {
        // Throws ClassCastException if the view with that id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void homeOfANewWeddingShowsItsCountdownAndTheDefaultPlansFigures() {
        TestSupport.currentUser(context, "Anna");
        Date date = new Date(System.currentTimeMillis() + 100 * DAY + 5 * 60 * 60 * 1000);
        Wedding wedding = createWedding(context, date);
        // Payments of the plan's first cost: 2,500 paid, 1,000 due
        new UserDatabase(context).getDatabase().execSQL("INSERT INTO payments (id_wedding, id_cost, amount, complete, active) "
                + "SELECT id_wedding, MIN(_id), 2500, 1, 1 FROM costs UNION ALL SELECT id_wedding, MIN(_id), 1000, 0, 1 FROM costs");
        // One active vendor with status reserved, so the vendors card counts 1 in total and 1
        // reserved.
        insert(context, "vendors", "id_wedding", wedding.getId(), "name", "Florist", "status", "reserved", "amount", 800, "active", 1);

        HomeActivity activity = start();

        // Countdown: shape 1, image 1, the owner's phrase, days/hours left
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.home_countdown)).getChildCount());
        ImageView shape = activity.findViewById(R.id.countdown_shape);
        // getCreatedFromResId reports which drawable resource the view was loaded from.
        assertEquals(R.drawable.countdown_shape_image_1, shadowOf(shape.getDrawable()).getCreatedFromResId());
        ImageView image = activity.findViewById(R.id.countdown_image);
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals("Our day", text(activity, R.id.countdown_name));
        assertEquals(context.getString(R.string.countdown_phrase_owner_before), text(activity, R.id.countdown_phrase));
        assertEquals(wedding.getDateAsLocale(R.string.countdown_date_null), text(activity, R.id.countdown_date));
        assertEquals("100", text(activity, R.id.countdown_days));
        // The target is 5 hours past 100 days, minus the milliseconds spent before display, so
        // about 4 h 59 min remain and the field reads "04". The pattern also accepts "05" in case
        // the screen rounds up.
        assertTrue(text(activity, R.id.countdown_hours).matches("0[45]"));
        // It ticks every second
        TextView seconds = activity.findViewById(R.id.countdown_seconds);
        // "--" is not two digits, so a later match proves that a tick rewrote the field during the
        // one second that is idled.
        seconds.setText("--");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(seconds.getText().toString().matches("\\d\\d"));

        // Checklist: none done, today's (and overdue) open tasks listed; ticking one counts it
        TaskDatabase tasks = new TaskDatabase(context);
        // getAll counts every task of the plan, which is the denominator of the count text;
        // getAllCurrent is the subset the list shows.
        int total = tasks.getAll().size();
        assertEquals(context.getString(R.string.home_checklist_count, "0", String.valueOf(total)), text(activity, R.id.home_checklist_count));
        RecyclerView list = activity.findViewById(R.id.home_checklist_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(tasks.getAllCurrent().size(), list.getAdapter().getItemCount());
        // A RecyclerView creates no child views until it is measured and laid out; the 1000 by
        // 3000 box gives it room so that getChildAt(0) exists.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.task_card_complete)).performClick();
        assertEquals(context.getString(R.string.home_checklist_count, "1", String.valueOf(total)), text(activity, R.id.home_checklist_count));
        // After the tick the adapter's size still equals getAllCurrent, so the list stays in step
        // with the database after the change.
        assertEquals(tasks.getAllCurrent().size(), list.getAdapter().getItemCount());

        // Budget: paid and pending against the wedding's budget
        assertEquals(context.getString(R.string.format_percent, "25"), text(activity, R.id.home_budget_percent));
        // Each payment SELECT aggregates over all costs, so it yields one row tied to the lowest
        // cost _id. The complete row gives the paid 2,500 and the incomplete one the pending
        // 1,000, with comma grouping from the default locale.
        assertTrue(text(activity, R.id.home_budget_paid).startsWith("2,500"));
        assertTrue(text(activity, R.id.home_budget_pending).startsWith("1,000"));

        // Guests and the events; a row opens the guests screen on its event
        ViewGroup events = activity.findViewById(R.id.home_events_list);
        java.util.List<Event> all = new EventDatabase(context).getAllWithCount();
        assertEquals(all.size(), events.getChildCount());
        assertEquals(context.getString(R.string.format_count, String.valueOf(all.size())), text(activity, R.id.home_guests_count_2));
        // Child 1 is the second event, so this also checks that the rows follow the order
        // getAllWithCount returns.
        assertEquals(all.get(1).getLocaleName(), ((TextView) events.getChildAt(1).findViewById(R.id.event_item_name)).getText().toString());
        events.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuestsActivity.class.getName(), started.getComponent().getClassName());
        // The default of -1 separates a missing extra from any real id.
        assertEquals(all.get(1).getId(), started.getIntExtra("extra_id", -1));

        // Vendors: the reserved one
        assertEquals("1", text(activity, R.id.home_vendors_total));
        assertEquals(context.getString(R.string.vendors_card_vendor_reserved, "1"), text(activity, R.id.home_vendors_reserved));

        // A free wedding: the general offer and the banner
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_premium_general).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_banner).getVisibility());
        // The empty banner takes no room: the countdown and the whole navigation bar show in the window
        Rect shown = new Rect();
        // getGlobalVisibleRect returns false for a fully hidden view. A visible navigation height
        // equal to its full height shows that no part of the bar is cut off.
        assertTrue(activity.findViewById(R.id.home_countdown).getGlobalVisibleRect(shown) && shown.height() > 0);
        assertTrue(activity.findViewById(R.id.navigation).getGlobalVisibleRect(shown) && shown.height() == activity.findViewById(R.id.navigation).getHeight());
    }

    @Test
    public void aCollaboratorSeesOnlyTheSectionsTheyMayRead() {
        // The first user owns the wedding; making the second user current afterwards means the
        // screen is seen by someone who did not create it.
        User anna = TestSupport.currentUser(context, "Anna");
        Wedding wedding = createWedding(context, new Date(System.currentTimeMillis() + 30 * DAY));
        User ben = TestSupport.currentUser(context, "Ben");
        // The grant gives budget read, schedule write and collaborators read, and has no access
        // column for checklist, guests or vendors, which the first loop expects to be hidden.
        insert(context, "collaborators", "id_user", anna.getId(), "id_wedding", wedding.getId(), "id_collaborator", ben.getId(),
                "role", "Witness", "access_budget", "read", "access_schedule", "write", "access_collaborators", "read", "active", 1);
        // Points the current wedding at the shared one, so the screen loads it for the second
        // user.
        Wedding.setCurrentId(context, wedding.getId());

        HomeActivity activity = start();

        assertEquals(context.getString(R.string.countdown_phrase_collaborator_before), text(activity, R.id.countdown_phrase));
        for (int id : new int[]{R.id.home_sections_checklist, R.id.home_checklist, R.id.home_sections_guests, R.id.home_guests,
                R.id.home_sections_vendors, R.id.home_vendors, R.id.home_connect, R.id.home_sections_messages}) {
            // The resource entry name is the assertion message, so a failure names the view whose
            // visibility was wrong.
            assertEquals(activity.getResources().getResourceEntryName(id), View.GONE, activity.findViewById(id).getVisibility());
        }
        for (int id : new int[]{R.id.home_sections_budget, R.id.home_budget, R.id.home_sections_schedule, R.id.home_sections_collaborators, R.id.home_sections_weddings}) {
            assertEquals(activity.getResources().getResourceEntryName(id), View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // INVISIBLE rather than GONE, so the toolbar icon still keeps its room.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.toolbar_messages).getVisibility());
        assertEquals(context.getString(R.string.home_widget_info_countdown), text(activity, R.id.home_widget_text));
    }

    @Test
    public void onTheDayTheCongratulationShowsAndAfterItAnOwnPhraseFromBeforeIsDropped() {
        TestSupport.currentUser(context, "Anna");
        // Today's date with no time part makes today the wedding day.
        Wedding wedding = createWedding(context, Helper.getCurrentDateWithoutTime());
        HomeActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.congratulation_block).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.countdown_block).getVisibility());
        assertEquals(context.getString(R.string.countdown_phrase_owner_now), text(activity, R.id.congratulation_phrase));

        // Three days later: the phrase written before the day gives way to the "after" one
        wedding.setDate(new Date(System.currentTimeMillis() - 3 * DAY - 60 * 60 * 1000));
        // Three days and one hour in the past, so the days field is expected to read "03", padded
        // to two digits.
        new WeddingDatabase(context).update(wedding);
        insert(context, "countdowns", "id_wedding", wedding.getId(), "phrase", "until we say yes", "animation", 0, "active", 1);
        // update is quoted with backticks because it is an SQL keyword. The date ten days ago,
        // before the wedding, marks the phrase as written before the day. The table holds only
        // this row, so no WHERE clause is needed.
        new UserDatabase(context).getDatabase().execSQL("UPDATE countdowns SET `update` = ?",
                new Object[]{Helper.getStringFromDate(new Date(System.currentTimeMillis() - 10 * DAY))});
        // (the congratulation dialog was seen already)
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("show_congratulation_dialog", true).apply();
        // A fresh start reads the changed wedding and countdown; the earlier activity is left as
        // it was.
        activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.countdown_block).getVisibility());
        assertEquals(context.getString(R.string.countdown_phrase_owner_after), text(activity, R.id.countdown_phrase));
        // The stored phrase itself is cleared to null, not just hidden on screen.
        assertNull(new CountdownDatabase(context).getOne().getPhrase());
        assertEquals("03", text(activity, R.id.countdown_days));
    }

    @Test
    public void thePremiumBlockFollowsTodaysOfferAndPremiumWeddingsShowNone() {
        TestSupport.currentUser(context, "Anna");
        Wedding wedding = createWedding(context, new Date(System.currentTimeMillis() + 30 * DAY));
        // Overrides the general offer set in setUp, for this test only.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("premium_offer_type", "type_offer2").apply();

        HomeActivity activity = start();
        // Offer 2 shows alone, no banner; closing it brings back the general block for good
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_premium_offer2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.home_banner).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.home_premium_general).getVisibility());
        activity.findViewById(R.id.home_premium_offer2_close).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_premium_general).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_banner).getVisibility());

        // Bought: no offer, no banner
        insert(context, "purchases", "id_unique", Helper.generateUUID(), "id_wedding", wedding.getId(), "active", 1);
        // refreshWedding runs before activity.refresh, so the screen works from the wedding state
        // after the purchase row exists; the purchase gets a fresh UUID as its id_unique.
        Settings.refreshWedding(context);
        activity.refresh();
        for (int id : new int[]{R.id.home_premium_general, R.id.home_premium_discount, R.id.home_premium_offer1, R.id.home_premium_offer2,
                R.id.home_banner, R.id.home_banner_space}) {
            assertEquals(activity.getResources().getResourceEntryName(id), View.GONE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void leavingHomeReleasesTheCountdownMusicPlayer() throws Exception {
        TestSupport.currentUser(context, "Anna");
        createWedding(context, new Date(System.currentTimeMillis() + 30 * DAY));
        // Robolectric's shadow player needs media info for a data source; this provider gives
        // every source an empty one, so the screen can prepare its player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // The player is made on a thread of its own and handed to the screen on the main thread;
        // the screen's own player is read, as a late thread of an earlier test may make another
        Field playerField = HomeActivity.class.getDeclaredField("player");
        // setAccessible lets the test read the private field "player" by reflection.
        playerField.setAccessible(true);
        MediaPlayer player = null;
        // Up to 500 rounds of 20 ms, about 10 seconds, each idling the main looper so the handoff
        // posted from the other thread can run; the loop stops as soon as the field holds a
        // player.
        for (int i = 0; i < 500 && player == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            player = (MediaPlayer) playerField.get(home.get());
        }
        // END is the state a shadow player reaches after release(), so pausing the screen must
        // release the player, not just stop it.
        home.pause();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
