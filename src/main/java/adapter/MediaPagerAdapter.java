package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over a given list of fragments, with an optional title per page. Pages keep the tag the
 * fragment manager gives them (getFragmentTag), so a page can be found again after a restore.
 */
public class MediaPagerAdapter extends FragmentPagerAdapter {

    private List<? extends Fragment> fragments;
    private List<String> titles;

    public MediaPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments, List<String> titles) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.fragments = fragments == null ? new ArrayList<Fragment>() : fragments;
        this.titles = titles;
    }

    /**
     * Replaces the pages; set the adapter on the pager again to rebuild them.
     */
    public void update(List<? extends Fragment> fragments, List<String> titles) {
        this.fragments = fragments == null ? new ArrayList<Fragment>() : fragments;
        this.titles = titles;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles == null || position >= titles.size() ? null : titles.get(position);
    }

    /**
     * The tag under which the page at that position of the pager with that view id is added.
     */
    public String getFragmentTag(int viewId, long position) {
        return "android:switcher:" + viewId + ":" + getItemId((int) position);
    }
}
