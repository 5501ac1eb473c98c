/*
 * Robolectric tests of the category dialog that CategoryDialogListener opens over the checklist
 * screen, for a current wedding filled with the default plan. open clicks the listener and runs
 * the looper until the dialog shows. save types a name and presses the yes button. names reads
 * every stored category name in insertion order. An empty list puts the dialog in add mode; a
 * non-empty list is edited one category at a time, each save moving to the next.
 */
package app.milarix.android.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.milarix.android.R;
import app.milarix.android.TestSupport;
import app.milarix.android.checklist.ChecklistActivity;
import app.milarix.android.helpers.TabLayout;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryDialogTest {

    private Context context;
    private ChecklistActivity activity;

    @Before
    public void setUp() {
        context = TestSupport.reset();
        TestSupport.currentUser(context, "Anna");
        WeddingDatabase db = new WeddingDatabase(context);
        db.add(new Wedding(context));
        db.fillDefaultData();
        activity = Robolectric.buildActivity(ChecklistActivity.class).setup().get();
    }

    /**
     * The listener only needs a view belonging to the activity. Idling the looper lets the dialog
     * appear before the latest dialog is fetched.
     */
    private AlertDialog open(List<Category> categories) {
        new CategoryDialogListener(categories).onClick(new View(activity));
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void save(AlertDialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.group_edit_name)).setText(name);
        // The looper runs after the click, so work posted by the save, such as closing the dialog
        // or refreshing the host's tabs, is done before any assertion.
        dialog.findViewById(R.id.dialog_button_yes).performClick();
        ShadowLooper.idleMainLooper();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Ordering by _id keeps the eleven default categories first and a new one last, which the
        // index checks rely on.
        try (Cursor cursor = new UserDatabase(context).getDatabase().rawQuery("SELECT name FROM categories ORDER BY _id", null)) {
            while (cursor.moveToNext()) names.add(cursor.getString(0));
        }
        return names;
    }

    @Test
    public void anEmptyListAddsACategoryAndRefusesAnEmptyName() {
        AlertDialog dialog = open(new ArrayList<>());
        // With no categories to edit, the yes button reads as the add label.
        assertEquals(context.getString(R.string.dialog_button_add), ((TextView) dialog.findViewById(R.id.dialog_button_yes)).getText().toString());

        // Blank spaces count as an empty name: the dialog stays open, an error toast shows and the
        // 11 stored categories are unchanged.
        save(dialog, "  ");
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.dialog_error), ShadowToast.getTextOfLatestToast());
        assertEquals(11, names().size());

        save(dialog, "Guests");
        assertFalse(dialog.isShowing());
        // The new row sits at index 11, right after the eleven defaults.
        assertEquals("Guests", names().get(11));
        // The host's pages follow: the new category before the unassigned page
        assertEquals(13, ((TabLayout) activity.findViewById(R.id.checklist_tabs)).getTabCount());
        assertEquals("Guests", activity.getCategories().get(11).getLocaleName());
    }

    @Test
    public void aListIsEditedOneCategoryAfterAnother() {
        // A copy of the first two categories, which the dialog shows in this order.
        List<Category> categories = new ArrayList<>(activity.getCategories().subList(0, 2));
        AlertDialog dialog = open(categories);
        assertEquals("Planning", ((EditText) dialog.findViewById(R.id.group_edit_name)).getText().toString());
        // The counter shows the current position over the list size.
        assertEquals("1/2", ((TextView) dialog.findViewById(R.id.dialog_count)).getText().toString());

        save(dialog, "Plans");
        // After the first save the dialog stays open and moves to the second category.
        assertTrue(dialog.isShowing());
        assertEquals("Ceremony", ((EditText) dialog.findViewById(R.id.group_edit_name)).getText().toString());
        assertEquals("2/2", ((TextView) dialog.findViewById(R.id.dialog_count)).getText().toString());

        // Saving an unchanged name still advances, and after the last category the dialog closes.
        // The count stays 11, so edits rename rows rather than adding them.
        save(dialog, "Ceremony");
        assertFalse(dialog.isShowing());
        assertEquals(List.of("Plans", "Ceremony"), names().subList(0, 2));
        assertEquals(11, names().size());
        assertEquals("Plans", activity.getCategories().get(0).getLocaleName());
    }
}
