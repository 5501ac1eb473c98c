/*
 * Landing screen with buttons to create or restore a wedding, join as a guest, or log in, above a
 * tabbed carousel of images and messages. Creating and joining push a fragment on the back stack,
 * which the activity's onBackPressed later pops; restoring skips the flow and calls start()
 * directly. Carousel bitmaps are cached in a static array shared by all pages and cleared when any
 * page is destroyed.
 */
package app.milarix.android.start.authorization;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.milarix.android.R;
import app.milarix.android.helpers.Helper;
import app.milarix.android.settings.Settings;
import app.milarix.android.users.user.User;
import app.milarix.android.weddings.wedding.Wedding;

import com.google.android.material.tabs.TabLayout;

public class AuthorizationMainFragment extends Fragment {
    private AuthorizationActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        activity = (AuthorizationActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_authorization_main, container, false);

        Button button_add = view.findViewById(R.id.authorization_main_button_add);
        Button button_join = view.findViewById(R.id.authorization_main_button_join);
        TextView button_login = view.findViewById(R.id.authorization_main_button_login);

        // A wedding found here turns the add button into a restore button; the listener captures
        // this object, so it reflects the state when the view was built.
        Wedding exist_wedding = activity.getDbWedding().getOne(null, User.getCurrentId(activity), false);
        int add_text_id = exist_wedding == null ? R.string.authorization_main_button_create : R.string.authorization_main_button_restore;
        button_add.setText(add_text_id);

        button_add.setOnClickListener(v -> {
            Helper.setAnalyticsEvent(activity, "button_click", "authorization_wedding_add");
            if (exist_wedding != null) {
                activity.getDbWedding().restoreWedding(exist_wedding);
                activity.start();
            } else activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.authorization_container, new AuthorizationWeddingFragment())
                .addToBackStack(null)
                .commitAllowingStateLoss();
        });

        button_join.setOnClickListener(v -> {
            Helper.setAnalyticsEvent(activity, "button_click", "authorization_wedding_join");
            // Allowing state loss lets the click commit even after the activity saved its state,
            // at the cost of losing the transaction if the activity is then restored.
            activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.authorization_container, new AuthorizationGuestFragment())
                .addToBackStack(null)
                .commitAllowingStateLoss();
        });

        button_login.setOnClickListener(v -> activity.authorization());
        if (Settings.getUser(activity).isLogIn()) {
            // INVISIBLE hides the link but keeps its space, so the layout does not shift for
            // logged-in users.
            button_login.setVisibility(View.INVISIBLE);
        }

        ViewPager viewPager = view.findViewById(R.id.authorization_viewpager);
        viewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager()));
        // All three pages stay in memory, so each bitmap is loaded once while the screen lives.
        if (viewPager.getAdapter() != null) viewPager.setOffscreenPageLimit(viewPager.getAdapter().getCount());

        TabLayout tabLayout = view.findViewById(R.id.authorization_main_tabs);
        // One tab per adapter page, kept in sync with swipes.
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }

    /**
     * Pages are ImageFragments built from their index.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Also the size of ImageFragment's bitmaps array. Each page N needs the asset
         * authorization/N.jpg and the string authorization_main_message_N.
         */
        static final int PAGE_LIMIT = 3;

        private ViewPagerAdapter(FragmentManager fm) {
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return ImageFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return PAGE_LIMIT;
        }
    }

    public static class ImageFragment extends Fragment {
        static final String PAGE_NUMBER = "page_number";

        /**
         * Cache indexed by page and shared across instances, so a recreated page reuses its
         * bitmap.
         */
        private static Bitmap[] bitmaps = new Bitmap[ViewPagerAdapter.PAGE_LIMIT];

        FragmentActivity activity;

        private int page;

        public static ImageFragment newInstance(int page) {
            ImageFragment pageFragment = new ImageFragment();
            Bundle arguments = new Bundle();
            arguments.putInt(PAGE_NUMBER, page);
            pageFragment.setArguments(arguments);
            return pageFragment;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Any destroyed page clears the whole cache, so the next page created reloads from
            // assets.
            bitmaps = new Bitmap[ViewPagerAdapter.PAGE_LIMIT];
        }

        @Override
        public void onCreate(Bundle state) {
            super.onCreate(state);
            activity = getActivity();
            // Missing arguments fall back to page 0.
            page = getArguments() != null ? getArguments().getInt(PAGE_NUMBER) : 0;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            View view = inflater.inflate(R.layout.fragment_authorization_main_page, container, false);

            ImageView imageView = view.findViewById(R.id.authorization_main_page_image);

            // Asset names count from 1: page 0 loads "authorization/1.jpg".
            if (bitmaps[page] == null) {
                String path = "authorization/" + (page + 1) + ".jpg";
                bitmaps[page] = Helper.getBitmapFromAsset(activity, path, null);
            }
            imageView.setImageBitmap(bitmaps[page]);

            TextView textView = view.findViewById(R.id.authorization_main_page_message);
            String component = "authorization_main_message_"+ (page + 1);
            // The string is looked up by name; page 2 uses authorization_main_message_3.
            textView.setText(getResources().getIdentifier(component, "string", activity.getPackageName()));

            return view;
        }
    }
}
