/*
 * Shows a two-page pager for joining as a guest and exposes it to the activity's back and next
 * buttons through AuthorizationInterface. When a logged-in user returns to it and no progress is
 * showing, it jumps straight to the second page.
 */
package app.milarix.android.start.authorization;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.milarix.android.R;
import app.milarix.android.helpers.Progress;
import app.milarix.android.settings.Settings;
import app.milarix.android.start.authorization.guest.FirstFragment;
import app.milarix.android.start.authorization.guest.SecondFragment;

public class AuthorizationGuestFragment extends Fragment implements AuthorizationInterface {
    private AuthorizationActivity activity;
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        activity = (AuthorizationActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_authorization_blank, container, false);

        viewPager = view.findViewById(R.id.authorization_viewpager);
        viewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager()));
        // The limit equals the page count, so both pages stay alive while the user swipes.
        if (viewPager.getAdapter() != null) viewPager.setOffscreenPageLimit(viewPager.getAdapter().getCount());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Progress.show is a Boolean that may be null; null counts as no progress showing.
        if (Settings.getUser(activity).isLogIn() && (Progress.show == null || !Progress.show))
            viewPager.setCurrentItem(1);
    }

    @Override
    public ViewPager getViewPager() {
        return viewPager;
    }

    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        static final int PAGE_LIMIT = 2;

        private ViewPagerAdapter(FragmentManager fm) {
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 1) return new SecondFragment();
            else return new FirstFragment();
        }

        @Override
        public int getCount() {
            return PAGE_LIMIT;
        }

        @Override
        public int getItemPosition(Object item) {
            // Every page reports as gone, so notifyDataSetChanged in clickNext drops each fragment
            // and getItem builds a new one.
            return POSITION_NONE;
        }
    }
}
