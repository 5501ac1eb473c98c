/*
 * Runs ContactsPickerActivity against an in-process contacts provider and checks what it returns.
 * DeviceContacts is registered under the contacts authority and ignores every query argument, so
 * each query the activity makes gets the same five data rows of two people. The activity groups
 * these rows into one list item per person. The test then lays out the RecyclerView so its holders
 * exist, toggles rows by clicking and presses save. Finally it reads the parcelled Contact list
 * from the result intent.
 */
package app.milarix.android.helpers.pickers.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.TestSupport;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ContactsPickerActivityTest {

    /**
     * The device's contacts: data rows of two people, as the contacts provider serves them.
     */
    public static class DeviceContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Columns come from the caller's projection and the values are placed by position, so
            // each row expects five columns in the order id, mimetype, then three data values; a
            // projection of another width makes addRow throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{1L, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Dora Stone", "Dora", "Stone"});
            // For phone and email rows the fourth value sits in the type column and the fifth is
            // empty.
            cursor.addRow(new Object[]{1L, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "+1 555 0101", 2, null});
            cursor.addRow(new Object[]{1L, CommonDataKinds.Email.CONTENT_ITEM_TYPE, "dora@example.com", 1, null});
            // The second person has only a given name, and the null family column is why the
            // returned contact's surname is null.
            cursor.addRow(new Object[]{2L, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Eve", "Eve", null});
            // A postal row supplies the address asserted for the second contact.
            cursor.addRow(new Object[]{2L, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, "1 Main St", 1, null});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // This override and those after it do nothing, because the test needs only query.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void picksContactsAndReturnsThem() {
        TestSupport.reset();
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        ContactsPickerActivity activity = Robolectric.buildActivity(ContactsPickerActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.contacts_list);
        // Measuring and laying the list out at a fixed size creates view holders for both
        // positions; without this, findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);

        // The five data rows collapse into two items, one per contact id.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Dora Stone", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.guest_card_name)).getText().toString());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // a second tap leaves a contact out again
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The fourth click picks the first contact again, so both end up picked. The result order
        // then follows the list, not the last click order.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        activity.findViewById(R.id.toolbar_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The activity's caller must read the result under this same extra key.
        ArrayList<Contact> picked = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("extra_value");
        assertEquals(2, picked.size());
        assertEquals("Stone", picked.get(0).getSurname());
        assertEquals("+1 555 0101", picked.get(0).getPhone());
        assertEquals("dora@example.com", picked.get(0).getEmail());
        assertEquals("Eve", picked.get(1).getName());
        assertNull(picked.get(1).getSurname());
        assertEquals("1 Main St", picked.get(1).getAddress());
    }
}
