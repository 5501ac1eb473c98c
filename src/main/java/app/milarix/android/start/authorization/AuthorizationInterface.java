/*
 * Lets the activity reach a container fragment's pager, which is null until the fragment's view is
 * created.
 */
package app.milarix.android.start.authorization;

import androidx.viewpager.widget.ViewPager;

public interface AuthorizationInterface {
    ViewPager getViewPager();
}
