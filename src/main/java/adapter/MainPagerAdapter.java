package adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.home.LocalAudioFragment;
import app.video.PlaylistFragment;
import app.video.VideoMainFragment;

/**
 * The pages of the launcher, one per bottom tab: 0 videos, 1 audio, 2 playlists.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    private final Fragment[] pages = new Fragment[3];

    public MainPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                return LocalAudioFragment.newInstance();
            case 2:
                return PlaylistFragment.newInstance();
            default:
                return VideoMainFragment.newInstance(false);
        }
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    /**
     * Also records the page, which is a restored fragment after a recreation.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        pages[position] = fragment;
        return fragment;
    }

    /**
     * The page at that position, or null while it is not created yet.
     */
    public Fragment getFragment(int position) {
        return position >= 0 && position < pages.length ? pages[position] : null;
    }
}
