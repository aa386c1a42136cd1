/*
 * Supplies the ViewPager2 pages. getItemCount fixes the count at three, and createFragment builds
 * a new fragment each time the pager asks for a position. FragmentStateAdapter keeps and restores
 * their state.
 */
package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.adapters.hardk;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.fragment.OnlineFragment;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.fragment.hardk.AbstractFragment;
import hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.fragment.hardk.ColorScreenFragment;

/**
 * The three main pages: 0 Caller Screen, 1 Abstract, 2 Live Wallpaper.
 */
public class ViewPagerAdapter extends FragmentStateAdapter {

    public ViewPagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Any position other than 0 or 1 falls through to OnlineFragment. With a count of three,
        // only 0 to 2 are asked for.
        if (position == 0) {
            return new ColorScreenFragment();
        } else if (position == 1) {
            return new AbstractFragment();
        } else {
            return new OnlineFragment();
        }
    }

    @Override
    public int getItemCount() {
        return 3;
    }
}
