/*
 * Drives CollaboratorsActivity under Robolectric against a fresh database in which the current
 * user owns the current wedding. Rows go straight into the collaborators table so each test
 * controls wedding, owner, role and access. The activity is then opened with or without its invite
 * dialog, and its list is laid out so view holders exist. The tests cover row text and its
 * fallbacks, removal through a confirmation dialog that only deactivates the record, an invite
 * dialog whose QR image decodes back to the wedding's code, and how read-only access and a missing
 * code change the screen.
 */
package app.milarix.android.collaborators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.TestSupport;
import app.milarix.android.helpers.Helper;
import app.milarix.android.settings.Settings;
import app.milarix.android.users.user.User;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.weddings.wedding.Wedding;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The collaborators of the current wedding, the invite dialog and removing a collaborator.
 */
@RunWith(RobolectricTestRunner.class)
public class CollaboratorsActivityTest {

    /**
     * Rebuilt by setUp before every test, so no test sees another's rows.
     */
    private Context context;
    private User anna;
    private int wedding;

    @Before
    public void setUp() {
        context = TestSupport.reset();
        anna = TestSupport.currentUser(context, "Anna");
        wedding = TestSupport.insertWedding(context, anna.getId(), "Ours", true);
        Wedding.setCurrentId(context, wedding);
    }

    /**
     * Writes a collaborators row directly and returns the SQLite row id. A null role or access is
     * stored as NULL, which lets the tests reach the display defaults.
     */
    private long collaborator(int idWedding, int idOwner, int idUser, String role, String access) {
        ContentValues values = new ContentValues();
        values.put("id_unique", Helper.generateUUID());
        values.put("id_user", idOwner);
        values.put("id_wedding", idWedding);
        values.put("id_collaborator", idUser);
        values.put("role", role);
        values.put("access_collaborators", access);
        return new UserDatabase(context).getDatabase().insert("collaborators", null, values);
    }

    private CollaboratorsActivity open(boolean showDialog) {
        Intent intent = new Intent(context, CollaboratorsActivity.class).putExtra("show_collaborators_dialog", showDialog);
        // setup() runs the activity through create, start and resume; the extra decides whether
        // the invite dialog opens at start.
        CollaboratorsActivity activity = Robolectric.buildActivity(CollaboratorsActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.collaborators_list);
        // A RecyclerView binds no holders until it is measured and laid out; a 1000 by 2000 frame
        // fits every row these tests add.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not bound, so this
     * throws if the list was not laid out first.
     */
    private static String row(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheCollaboratorsWithTheirRolesAndRemovesOne() {
        User ben = TestSupport.currentUser(context, "Ben");
        // The owner is made current again after the second user is created, so the list is read as
        // the wedding's owner.
        User.setCurrentId(context, anna.getId());
        long partner = collaborator(wedding, anna.getId(), ben.getId(), "Partner", null);
        // No user has id 99, and the role is null. The row's name and role therefore fall back to
        // the user_name_null and collaborator_role_default strings checked at positions 1.
        collaborator(wedding, anna.getId(), 99, null, null);
        // This row belongs to a different wedding, so the list holds two rows, not three.
        collaborator(wedding + 1, anna.getId(), ben.getId(), "Elsewhere", null);

        CollaboratorsActivity activity = open(false);
        RecyclerView list = activity.findViewById(R.id.collaborators_list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Ben", row(list, 0, R.id.collaborator_card_name));
        assertEquals("Partner", row(list, 0, R.id.collaborator_card_role));
        assertEquals(activity.getString(R.string.user_name_null), row(list, 1, R.id.collaborator_card_name));
        assertEquals(activity.getString(R.string.collaborator_role_default), row(list, 1, R.id.collaborator_card_role));

        // Tapping remove only opens a confirmation dialog; the looper is idled to show it, and
        // again after the positive button to apply the removal.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.collaborator_card_remove).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getItemCount());
        // One row remains, so the empty-list view must stay hidden.
        assertFalse(activity.findViewById(R.id.collaborators_list_none).isShown());
        // The removed row is still in the table with active set to 0 rather than deleted; the
        // query reads it by the row id returned at insert.
        assertEquals(0, DatabaseUtils.longForQuery(new UserDatabase(context).getDatabase(), "SELECT active FROM collaborators WHERE _id = " + partner, null));
    }

    @Test
    public void theInviteDialogShowsTheWeddingCodeAndItsQr() throws Exception {
        // the code the server gave the wedding at its first sync
        new UserDatabase(context).getDatabase().execSQL("UPDATE weddings SET code = 'K7Q2ZP'");
        // The wedding settings are reloaded after the direct SQL update so the activity reads the
        // new code.
        Settings.refreshWedding(context);
        open(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("K7Q2ZP", ((TextView) dialog.findViewById(R.id.collaborators_dialog_code)).getText().toString());

        Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.collaborators_dialog_qr)).getDrawable()).getBitmap();
        // The bitmap's ARGB pixels are copied row by row into one array, wrapped as a ZXing
        // luminance source and binarized, then decoded as a QR code; the text must equal the
        // stored code.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals("K7Q2ZP", new QRCodeReader().decode(image).getText());
    }

    @Test
    public void aReadOnlyCollaboratorCannotRemoveAndAWeddingWithoutCodeOffersTheSync() {
        User ben = TestSupport.currentUser(context, "Ben");
        // A second wedding owned by the other user; the current user joins it only through the
        // collaborators row below, with "read" access.
        int bens = TestSupport.insertWedding(context, ben.getId(), "Ben's", true);
        collaborator(bens, ben.getId(), anna.getId(), "Partner", "read");
        User.setCurrentId(context, anna.getId());
        Wedding.setCurrentId(context, bens);

        CollaboratorsActivity activity = open(true);
        RecyclerView list = activity.findViewById(R.id.collaborators_list);
        // With read access the remove button of the first row is GONE, not merely disabled.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.collaborator_card_remove).getVisibility());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // This wedding has no code, so the dialog shows the collaborators_dialog_code_none text
        // and hides the QR view entirely.
        assertEquals(activity.getString(R.string.collaborators_dialog_code_none),
                ((TextView) dialog.findViewById(R.id.collaborators_dialog_code)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.collaborators_dialog_qr).getVisibility());
        // logged out: the sync asks to log in first
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The authorization fragment is looked up by its tag after the looper has run the fragment
        // transaction.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("AuthorizationDialogFragment"));
    }
}
