package app.milarix.android.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.milarix.android.R;
import app.milarix.android.TestSupport;
import app.milarix.android.helpers.synchronize.SynchronizeJson;
import app.milarix.android.helpers.synchronize.SynchronizeRequest;
import app.milarix.android.start.StartActivity;
import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import example.sync.SyncServerRule;

import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The menu's "sync now" and log out against the sync server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuSyncTest {

    @Rule
    public SyncServerRule server = new SyncServerRule();

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String message(Dialog dialog) {
        TextView view = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void syncNowShowsTheTimeAndLogOutReturnsToTheStart() throws InterruptedException {
        Context context = TestSupport.reset();
        User user = new User(context);
        user.setName("Anna");
        user.setEmail("anna@example.com");
        user.setPassword("secret");
        SynchronizeJson json = new SynchronizeJson(context);
        json.setQuery(SynchronizeRequest.send(json.getQuery(SynchronizeJson.TYPE_SIGNUP, user)));
        user.setIdUnique(json.getUser().getIdUnique());
        user.setToken(json.getUser().getToken());
        new UserDatabase(context).update(user);
        Wedding wedding = new Wedding(context);
        wedding.setName("Ours");
        new WeddingDatabase(context).add(wedding);

        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        TextView synced = activity.findViewById(R.id.menu_synchronize);
        assertEquals("anna@example.com", ((TextView) activity.findViewById(R.id.menu_user_email)).getText().toString());
        assertEquals(activity.getString(R.string.menu_wedding_synced_null), synced.getText().toString());

        synced.performClick();
        String success = activity.getString(R.string.synchronize_success);
        await(() -> success.equals(message(ShadowDialog.getLatestDialog())));
        assertNotEquals(activity.getString(R.string.menu_wedding_synced_null), synced.getText().toString());

        View logout = activity.findViewById(R.id.menu_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] started = new Intent[1];
        await(() -> started[0] != null || (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(StartActivity.class.getName(), started[0].getComponent().getClassName());
        assertNull(User.getCurrentId(context));
    }
}
