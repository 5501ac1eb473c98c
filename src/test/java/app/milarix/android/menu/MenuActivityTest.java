/*
 * Drives the menu screen under Robolectric against the local database and preferences. setUp makes
 * a current user with an owned current wedding, and each test seeds rows or the day's offer before
 * building the activity and reading its views. Helpers build the screen and drain the main looper,
 * read a view's text or visibility, and find a view by its shown text so entries without ids can
 * be tapped. tap returns the next started intent so each entry's target can be checked. The last
 * test samples many fresh screens to see how often the toolbar button becomes the premium button.
 */
package app.milarix.android.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.milarix.android.R;
import app.milarix.android.TestSupport;
import app.milarix.android.checklist.ChecklistActivity;
import app.milarix.android.collaborators.CollaboratorsActivity;
import app.milarix.android.helpers.Helper;
import app.milarix.android.helpers.billing.BillingManager;
import app.milarix.android.messages.MessagesActivity;
import app.milarix.android.settings.SettingsActivity;
import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.weddings.WeddingsActivity;
import app.milarix.android.weddings.wedding.Wedding;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The menu screen offline: opened from the toolbar, its cards, offer and sections, each entry's
 * target, and the premium button that stands in for the menu button on other screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    private Context context;
    private User user;
    /**
     * Row id of the wedding made current in setUp; the purchase in the first test is tied to it.
     */
    private int wedding;

    /**
     * The wedding is inserted for the user before it is made current, so every test starts on an
     * owned wedding; tests that switch wedding set the current ids again themselves.
     */
    @Before
    public void setUp() {
        context = TestSupport.reset();
        user = TestSupport.currentUser(context, "Anna");
        wedding = TestSupport.insertWedding(context, user.getId(), "Ours", true);
        Wedding.setCurrentId(context, wedding);
    }

    /**
     * Every row gets a fresh id_unique before the raw insert. The return value is SQLite's row id,
     * or -1 if the insert fails; the conversation's row id is reused as the message's
     * id_conversation.
     */
    private long insert(String table, ContentValues values) {
        values.put("id_unique", Helper.generateUUID());
        return new UserDatabase(context).getDatabase().insert(table, null, values);
    }

    /**
     * Writes the offer type and a timestamp of now into the default preferences file, named after
     * the package plus _preferences, so the given offer counts as the one of the current day.
     */
    private void offerOfTheDay(String type) {
        context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putString("premium_offer_time", Helper.getStringFromDate(new Date()))
                .putString("premium_offer_type", type).commit();
    }

    /**
     * setup runs the whole start-up through resume. Idling the main looper afterwards lets work
     * posted during start-up finish before any view is read.
     */
    private MenuActivity open() {
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static String text(MenuActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int visibility(MenuActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals text exactly, or null
     * if none matches. contentEquals compares against the CharSequence, so styled text also
     * matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void toolbarMenuButtonOpensTheMenuWithTheUserAndWeddingCards() {
        // A purchase expiring one day (86400000 ms) from now makes the current wedding premium,
        // which is why no offer appears below.
        ContentValues purchase = new ContentValues();
        purchase.put("id_wedding", wedding);
        purchase.put("date_expiration", Helper.getStringFromDate(new Date(System.currentTimeMillis() + 86400000L)));
        insert("purchases", purchase);

        // The menu is reached through the real toolbar button of the weddings screen, and the
        // intent it started is then used to build the menu.
        WeddingsActivity weddings = Robolectric.buildActivity(WeddingsActivity.class).setup().get();
        weddings.findViewById(R.id.toolbar_menu).performClick();
        Intent intent = shadowOf(weddings).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), intent.getComponent().getClassName());

        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
        assertEquals("Anna", text(activity, R.id.menu_user_name));
        // The user from setUp has no email, so the placeholder shows and log out stays hidden.
        assertEquals(activity.getString(R.string.menu_user_email_null), text(activity, R.id.menu_user_email));
        assertEquals(View.GONE, visibility(activity, R.id.menu_logout));
        assertEquals("Ours", text(activity, R.id.menu_wedding_name));
        // The wedding line combines the no-date placeholder with the owner role.
        assertEquals(activity.getString(R.string.format_wedding_info, activity.getString(R.string.menu_wedding_date_null),
                activity.getString(R.string.wedding_card_role_owner)), text(activity, R.id.menu_wedding_date));
        assertEquals(activity.getString(R.string.menu_wedding_synced_null), text(activity, R.id.menu_synchronize));
        // a premium wedding gets no offer
        assertEquals(View.GONE, visibility(activity, R.id.menu_premium));
        assertEquals(View.GONE, visibility(activity, R.id.menu_discount));
        assertEquals(View.GONE, visibility(activity, R.id.menu_section_messages_count));
        assertEquals(activity.getString(R.string.app_version, "5.10.365"), text(activity, R.id.menu_version));

        // After a sync time is written into the screen's preferences, refresh must redraw the sync
        // line with that date and time in the locale's format.
        Date synced = new Date();
        activity.getPreferences().edit().putString("time_synchronize", Helper.getStringFromDate(synced)).commit();
        activity.refresh();
        assertEquals(activity.getString(R.string.menu_wedding_synced, Helper.getDateAsLocale(activity, synced),
                Helper.getTimeAsLocale(activity, synced)), text(activity, R.id.menu_synchronize));
    }

    @Test
    public void theOfferFollowsTheDayAndACollaboratorSeesOnlyWhatItMayReadWithItsUnreadMessages() {
        // With the discount offer of the day, the owner sees the discount card carrying 25 instead
        // of the general premium card, and every section is open.
        offerOfTheDay(BillingManager.TYPE_DISCOUNT);
        MenuActivity owner = open();
        assertEquals(View.GONE, visibility(owner, R.id.menu_premium));
        assertEquals(View.VISIBLE, visibility(owner, R.id.menu_discount));
        assertEquals(owner.getString(R.string.menu_premium_discount_info, "25"), text(owner, R.id.menu_discount_info));
        assertEquals(View.VISIBLE, visibility(owner, R.id.menu_section_budget));

        // Anna joined Ben's wedding with guests and messages read access; Ben wrote one message
        User ben = TestSupport.currentUser(context, "Ben");
        int bens = TestSupport.insertWedding(context, ben.getId(), "Ben's", true);
        ContentValues collaborator = new ContentValues();
        collaborator.put("id_user", ben.getId());
        collaborator.put("id_wedding", bens);
        collaborator.put("id_collaborator", user.getId());
        // Guests get read and conversations write access; checklist, budget, vendors, schedule and
        // collaborators get none, so those sections must be hidden.
        collaborator.put("access_guests", "read");
        collaborator.put("access_conversations", "write");
        insert("collaborators", collaborator);
        ContentValues conversation = new ContentValues();
        conversation.put("id_user", ben.getId());
        conversation.put("id_wedding", bens);
        long idConversation = insert("conversations", conversation);
        ContentValues message = new ContentValues();
        message.put("id_user", ben.getId());
        message.put("id_wedding", bens);
        message.put("id_conversation", idConversation);
        message.put("message", "Hello");
        message.put("date", Helper.getStringFromDate(new Date()));
        insert("messages", message);
        // Switches the current user back and makes the other user's wedding current, so the menu
        // shows the collaborator's view. That wedding has no purchase, so the general offer shows.
        User.setCurrentId(context, user.getId());
        Wedding.setCurrentId(context, bens);
        offerOfTheDay(BillingManager.TYPE_GENERAL);

        MenuActivity activity = open();
        assertEquals(View.VISIBLE, visibility(activity, R.id.menu_premium));
        assertEquals(View.GONE, visibility(activity, R.id.menu_discount));
        assertEquals(activity.getString(R.string.format_wedding_info, activity.getString(R.string.menu_wedding_date_null),
                activity.getString(R.string.collaborator_role_default)), text(activity, R.id.menu_wedding_date));
        int[] hidden = {R.id.menu_section_checklist, R.id.menu_section_budget, R.id.menu_section_vendors,
                R.id.menu_section_schedule, R.id.menu_section_collaborators};
        for (int id : hidden) assertEquals(View.GONE, visibility(activity, id));
        assertEquals(View.VISIBLE, visibility(activity, R.id.menu_section_guests));
        assertEquals(View.VISIBLE, visibility(activity, R.id.menu_section_messages));
        // The other user's single message is unread for the current user, so the count reads 1.
        assertEquals("1", text(activity, R.id.menu_section_messages_count));
    }

    /**
     * Clicks, drains the looper so the click's posted work runs, and returns the next started
     * intent. The result is null when the click opened no activity, as with a dialog.
     */
    private Intent tap(MenuActivity activity, View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The string must be on screen and some ancestor must have a click listener; the walk climbs
     * from the text view to the nearest clickable parent.
     */
    private Intent tap(MenuActivity activity, int text) {
        View view = withText(activity.getWindow().getDecorView(), activity.getString(text));
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        return tap(activity, view);
    }

    @Test
    public void eachEntryOpensItsTarget() {
        // A general offer makes the premium card visible, so its tap can be checked at the end.
        offerOfTheDay(BillingManager.TYPE_GENERAL);
        MenuActivity activity = open();

        // Connect and the collaborators section open the same screen; only connect asks it to show
        // the invite dialog and names the menu as the caller.
        Intent connect = tap(activity, R.string.menu_connect);
        assertEquals(CollaboratorsActivity.class.getName(), connect.getComponent().getClassName());
        assertTrue(connect.getBooleanExtra("show_collaborators_dialog", false));
        assertEquals("MenuActivity", connect.getStringExtra("activity_name"));
        Intent collaborators = tap(activity, activity.findViewById(R.id.menu_section_collaborators));
        assertEquals(CollaboratorsActivity.class.getName(), collaborators.getComponent().getClassName());
        assertFalse(collaborators.hasExtra("show_collaborators_dialog"));
        assertEquals(WeddingsActivity.class.getName(), tap(activity, R.string.menu_weddings).getComponent().getClassName());
        assertEquals(MessagesActivity.class.getName(), tap(activity, activity.findViewById(R.id.menu_section_messages)).getComponent().getClassName());
        assertEquals(ChecklistActivity.class.getName(), tap(activity, activity.findViewById(R.id.menu_section_checklist)).getComponent().getClassName());

        // Plain settings carries no position, unlike the wedding card, which is reached two
        // parents above its name.
        Intent settings = tap(activity, R.string.menu_settings);
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertFalse(settings.hasExtra("position"));
        // the wedding card opens the wedding's settings page
        Intent weddingSettings = tap(activity, (View) activity.findViewById(R.id.menu_wedding_name).getParent().getParent());
        assertEquals(1, weddingSettings.getIntExtra("position", -1));

        // Feedback hands off to an ACTION_SEND intent. Rate, recommend and premium open dialogs
        // found by fragment tag, so rate starts no activity and returns null.
        Intent feedback = tap(activity, R.string.menu_feedback);
        assertEquals(Intent.ACTION_SEND, feedback.getAction());
        assertNull(tap(activity, R.string.menu_rate));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("RateDialogFragment"));
        tap(activity, R.string.menu_recommend);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("RecommendDialogFragment"));
        tap(activity, activity.findViewById(R.id.menu_premium));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("PremiumGeneralDialogFragment"));
        // logged out, the user card opens the log-in form
        tap(activity, (View) activity.findViewById(R.id.menu_user_name).getParent());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("AuthorizationDialogFragment"));
    }

    /**
     * Runs only create, start and postCreate, not resume, then reads the toolbar button's tag.
     * Boolean.TRUE marks the premium button; any other tag, null included, counts as the menu
     * button.
     */
    private static boolean showsPremiumButton(ActivityController<?> controller) {
        controller.create().start().postCreate(null);
        return Boolean.TRUE.equals(controller.get().findViewById(R.id.toolbar_menu).getTag());
    }

    @Test
    public void thePremiumButtonOnOtherScreensOpensThePaywallButNeverOnTheMenu() {
        // Thirty fresh menu screens must never show the button. At one chance in five per screen,
        // all thirty would miss only with probability (4/5)^30, about 0.1%, so this catches the
        // menu ever showing it.
        for (int i = 0; i < 30; i++) {
            assertFalse(showsPremiumButton(Robolectric.buildActivity(MenuActivity.class)));
        }
        // about one screen in five shows it
        ActivityController<WeddingsActivity> controller = null;
        // Builds up to 100 weddings screens until one shows the button. (4/5)^100 is about 2e-10,
        // so the controller stays null only if the button never appears.
        for (int i = 0; i < 100 && controller == null; i++) {
            ActivityController<WeddingsActivity> next = Robolectric.buildActivity(WeddingsActivity.class);
            if (showsPremiumButton(next)) controller = next;
        }
        // Only the chosen screen is resumed. A click on the premium button then starts no activity
        // and opens the paywall dialog instead.
        WeddingsActivity activity = controller.resume().get();
        activity.findViewById(R.id.toolbar_menu).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("PremiumPaywallDialogFragment"));
    }
}
