/*
 * Checks that the large countdown widget follows the current wedding as it is added and updated.
 * One widget instance is created through Robolectric's app widget manager shadow. After each
 * database write the main looper is drained and the widget's rendered views are read by id. The
 * checks cover the name with no date, then the days left and the phrase before the date, then the
 * days since and the phrase after it.
 */
package app.milarix.android.home.countdown.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.milarix.android.R;
import app.milarix.android.TestSupport;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class WidgetCountdownBigTest {

    /**
     * One day in milliseconds, used to place the wedding date relative to now.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theWidgetFollowsTheWeddingAndShowsTheDaysLeft() {
        Context context = TestSupport.reset();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        // createWidgets returns the ids of the new instances; only one is asked for.
        int id = widgets.createWidgets(WidgetCountdownBig.class, R.layout.widget_countdown_big, 1)[0];

        TestSupport.currentUser(context, "Anna");
        Wedding wedding = new Wedding(context);
        wedding.setName("Our day");
        WeddingDatabase db = new WeddingDatabase(context);
        db.add(wedding);
        // The write's update work runs on the main looper, so it is drained before reading the
        // widget.
        ShadowLooper.idleMainLooper();
        assertEquals("Our day", text(widgets.getViewFor(id), R.id.widget_countdown_name));
        // With no date yet, the days text is empty and the date line shows its placeholder string.
        assertEquals("", text(widgets.getViewFor(id), R.id.widget_countdown_days));
        assertEquals(context.getString(R.string.countdown_date_null), text(widgets.getViewFor(id), R.id.widget_countdown_date));

        // The date is set: the days left and the owner's phrase
        wedding.setDate(new Date(System.currentTimeMillis() + 40 * DAY + 60 * 60 * 1000));
        db.update(wedding);
        ShadowLooper.idleMainLooper();
        assertEquals(context.getString(R.string.widget_countdown_days, "40"), text(widgets.getViewFor(id), R.id.widget_countdown_days));
        assertEquals(context.getString(R.string.countdown_phrase_owner_before), text(widgets.getViewFor(id), R.id.widget_countdown_phrase));

        // Past it: the days since
        wedding.setDate(new Date(System.currentTimeMillis() - 12 * DAY - 60 * 60 * 1000));
        db.update(wedding);
        ShadowLooper.idleMainLooper();
        assertEquals(context.getString(R.string.widget_countdown_days, "12"), text(widgets.getViewFor(id), R.id.widget_countdown_days));
        assertEquals(context.getString(R.string.countdown_phrase_owner_after), text(widgets.getViewFor(id), R.id.widget_countdown_phrase));
    }
}
