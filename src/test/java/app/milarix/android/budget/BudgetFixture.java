/*
 * Test helpers for the budget tests. createWedding makes a named wedding for a current user and
 * fills it with the default plan. costId and text read single values back from the user database
 * with plain SQL, and payment inserts payment rows straight into it. row finds a laid-out cost row
 * inside the budget pager. No state is kept between calls; every call opens the database anew, so
 * the only order needed is that createWedding runs before any cost is looked up.
 */
package app.milarix.android.budget;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.milarix.android.R;
import app.milarix.android.TestSupport;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

/**
 * A current wedding filled with the default plan (its costs have no payments), and payment rows.
 */
final class BudgetFixture {

    private BudgetFixture() {}

    /**
     * Makes the user current before building the wedding, and adds the wedding before
     * fillDefaultData runs. The id returned is the one add assigns.
     */
    static int createWedding(Context context) {
        TestSupport.currentUser(context, "Anna");
        Wedding wedding = new Wedding(context);
        wedding.setName("Anna & Ben");
        WeddingDatabase db = new WeddingDatabase(context);
        int id = db.add(wedding);
        db.fillDefaultData();
        return id;
    }

    /**
     * Returns the first column of the first row as a string, or null when the query yields no
     * rows. The try-with-resources closes the cursor on both paths.
     */
    static String text(Context context, String sql) {
        try (Cursor cursor = new UserDatabase(context).getDatabase().rawQuery(sql, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Matches the exact name. An unknown name makes text return null, and Integer.parseInt then
     * throws NumberFormatException, so a misspelt name fails the test at once.
     */
    static int costId(Context context, String name) {
        return Integer.parseInt(text(context, "SELECT _id FROM costs WHERE name = '" + name + "'"));
    }

    /**
     * Writes the row directly rather than through a database class. complete is stored as 1 or 0,
     * and every column not set here takes the table's default.
     */
    static void payment(Context context, int idWedding, int idCost, double amount, boolean complete) {
        ContentValues values = new ContentValues();
        values.put("id_wedding", idWedding);
        values.put("id_cost", idCost);
        values.put("amount", amount);
        values.put("complete", complete ? 1 : 0);
        new UserDatabase(context).getDatabase().insert("payments", null, values);
    }

    /**
     * The row showing the cost of that name on one of the pages the pager holds, laid out.
     */
    static View row(BudgetActivity activity, String name) {
        // Only pages the pager has already created are its children. A cost on a page not yet
        // built is not found, and the method returns null.
        for (int i = 0; i < activity.getViewPager().getChildCount(); i++) {
            RecyclerView list = (RecyclerView) activity.getViewPager().getChildAt(i);
            // Measuring and laying out at a fixed 1000 by 2000 size makes the RecyclerView bind
            // view holders, so findViewHolderForAdapterPosition has rows to return.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
                View row = list.findViewHolderForAdapterPosition(position).itemView;
                // Compares the text shown in the row's name view, not any stored value.
                if (name.equals(((TextView) row.findViewById(R.id.cost_card_name)).getText().toString())) return row;
            }
        }
        return null;
    }
}
