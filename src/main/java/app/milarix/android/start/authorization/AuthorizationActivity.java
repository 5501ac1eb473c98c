/*
 * Runs the onboarding flow in one container, starting with the main fragment and swapping in the
 * wedding or guest fragment, whose two-page pagers are driven by clickBack and clickNext through
 * AuthorizationInterface. The user and wedding databases are created in onCreate and handed to the
 * fragments through the getters. Every path that finishes the flow ends in start(), which opens
 * the target screen, forwards the launch extras and finishes this activity. The runnable field
 * lets showFillDefaultDataMessage call start() later.
 */
package app.milarix.android.start.authorization;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.milarix.android.R;
import app.milarix.android.base.BaseActivity;
import app.milarix.android.budget.BudgetActivity;
import app.milarix.android.checklist.ChecklistActivity;
import app.milarix.android.helpers.Helper;
import app.milarix.android.home.HomeActivity;
import app.milarix.android.settings.Settings;
import app.milarix.android.users.user.UserDatabase;
import app.milarix.android.weddings.wedding.Wedding;
import app.milarix.android.weddings.wedding.WeddingDatabase;

public class AuthorizationActivity extends BaseActivity {
    private UserDatabase db_user;
    private WeddingDatabase db_wedding;
    /**
     * Bound to this activity and passed as both callbacks to showFillDefaultDataMessage, so
     * whichever one it runs leads to start().
     */
    private Runnable runnable = this::start;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);

        setContentView(R.layout.activity_authorization);

        db_user = new UserDatabase(this);
        db_wedding = new WeddingDatabase(this);

        // Only on first creation; after recreation the fragment manager restores the container and
        // its back stack, and replacing it again would discard them.
        if (state == null) getSupportFragmentManager().beginTransaction()
            .replace(R.id.authorization_container, new AuthorizationMainFragment()).commit();

        // The flag defaults to false when absent, so the message is shown at launch only when the
        // stored preference is true.
        if (getPreferences().getBoolean("restore_fill", false))
            db_wedding.showFillDefaultDataMessage(true, runnable, runnable);
    }

    @Override
    public void onBackPressed() {
        // A wedding or guest fragment was pushed over the main one; the stack is popped and the
        // container reset to a fresh main fragment, but nothing happens while isVisible() is
        // false.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            if (isVisible()) {
                getSupportFragmentManager().popBackStack();
                getSupportFragmentManager().beginTransaction()
                    .replace(R.id.authorization_container, new AuthorizationMainFragment()).commit();
            }
        } else super.onBackPressed();
    }

    public UserDatabase getDbUser() {
        return db_user;
    }

    public WeddingDatabase getDbWedding() {
        return db_wedding;
    }

    public void clickBack(View view) {
        Fragment container = getSupportFragmentManager().findFragmentById(R.id.authorization_container);
        AuthorizationInterface f = container instanceof AuthorizationInterface ? (AuthorizationInterface) container : null;
        // The container may be empty or hold the main fragment (no pager), or its pager may not
        // be created yet.
        if (f == null || f.getViewPager() == null) return;

        // On page 1 a logged-out user steps back to page 0; a logged-in user, whose pager jumps to
        // page 1 in onResume, leaves the pager through onBackPressed instead.
        if (f.getViewPager().getCurrentItem() == 1 && !Settings.getUser(this).isLogIn()) f.getViewPager().setCurrentItem(0);
        else onBackPressed();
    }

    public void clickNext(View view) {
        // A non-null tag marks the skip variant of the button, which is logged as its own
        // analytics event.
        if (view.getTag() != null) Helper.setAnalyticsEvent(this, "button_click", "authorization_skip");

        Fragment f = getSupportFragmentManager().findFragmentById(R.id.authorization_container);
        if (!(f instanceof AuthorizationInterface)) return;

        ViewPager viewPager = ((AuthorizationInterface) f).getViewPager();
        if (viewPager == null) return;

        if (viewPager.getCurrentItem() == 0) {
            viewPager.setCurrentItem(1);
            // The adapters return POSITION_NONE, so this rebuilds the pages and page 1 shows
            // current data.
            if (viewPager.getAdapter() != null) viewPager.getAdapter().notifyDataSetChanged();
        }
        else if (!Settings.getWedding(this).isSaved()) {
            db_wedding.add(new Wedding(this));
            db_wedding.refreshIds();
            db_wedding.showFillDefaultDataMessage(true, runnable, runnable);
        }
        else if (f instanceof AuthorizationWeddingFragment) db_wedding.showFillDefaultDataMessage(true, runnable, runnable);
        else start();
    }

    /**
     * Opens HomeActivity unless the START_ACTIVITY extra holds the simple name of
     * ChecklistActivity or BudgetActivity; for example "BudgetActivity" opens BudgetActivity and
     * any other name falls back to Home. The key is removed so it is not forwarded, and all
     * remaining extras go to the new screen.
     */
    public void start() {
        Class activity_class = HomeActivity.class;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String class_name = bundle.getString(Helper.START_ACTIVITY, null);
            if (class_name != null) {
                if (class_name.equals(ChecklistActivity.class.getSimpleName())) activity_class = ChecklistActivity.class;
                else if (class_name.equals(BudgetActivity.class.getSimpleName())) activity_class = BudgetActivity.class;
            }
            bundle.remove(Helper.START_ACTIVITY);
        }

        Intent intent = new Intent(getApplicationContext(), activity_class);
        if (bundle != null) intent.putExtras(bundle);

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        // Finishing keeps this activity out of the back stack of the opened screen.
        finish();
    }

    /**
     * The view must contain all three ids. After the first layout pass, if the body content is
     * shorter than its scroll view, the scroll view's weight is dropped to 0 so it shrinks to its
     * content, and the button line is hidden.
     */
    public void updateButtonBar(View view) {
        if (view == null) return;

        final ScrollView bodyScroll = view.findViewById(R.id.authorization_body_scroll);
        final LinearLayout bodyBlock = view.findViewById(R.id.authorization_body_block);
        final View buttonLine = view.findViewById(R.id.authorization_button_line);

        bodyScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the check runs once, not on every later layout.
                bodyScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int scroll_height = bodyScroll.getMeasuredHeight();
                if (bodyBlock.getMeasuredHeight() < scroll_height) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bodyScroll.getLayoutParams();
                    params.weight = 0;
                    bodyScroll.setLayoutParams(params);
                    buttonLine.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Clears the current wedding id, then starts this activity as the only one in a fresh task;
     * NEW_TASK also allows a non-activity context.
     */
    public static void show(Context context) {
        Wedding.setCurrentId(context, null);

        Intent intent = new Intent(context, AuthorizationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }
}
