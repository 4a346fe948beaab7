/*
 * Hosts either the folder list or the media selection page, one at a time, in fl_container.
 * switchPage replaces the child, records it as mCurrentFragment and adds the transaction to the
 * back stack. filterByKeyword stores the keyword and forwards it to the current child. The
 * container's own set goes to the selection page as its playlist, and the folder passed to
 * switchPage becomes the folder whose videos are listed.
 */
package app.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.mediaplayer.entity.MediaSet;

import free.mediaplayer.hd.video.player.R;

import app.base.BaseFragment;
import app.common.BackgroundExecutor;

public class VideoFolderContainerFragment extends BaseFragment {
    private MediaSet set;
    private int type = 0;
    private BaseFragment mCurrentFragment;
    private String mEditText;

    public static VideoFolderContainerFragment newInstance(MediaSet set) {
        VideoFolderContainerFragment fragment = new VideoFolderContainerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", set);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_fragment_video_or_folder;
    }

    @Override
    protected void initViews(View root, LayoutInflater inflater, Bundle savedInstanceState) {
        if (getArguments() != null) {
            this.set = getArguments().getParcelable("set");
        }
        // The first page appears only after a 500 ms delay. Until then mCurrentFragment is null,
        // and filterByKeyword only stores the keyword. A fragment detached by then shows no page.
        BackgroundExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) switchPage(type, null);
            }
        }, 500L);
    }

    public int getType() {
        return type;
    }

    public boolean isSelectMode() {
        return type == 1;
    }

    // Type 0 shows the folder list, any other type shows the media selection page
    public void switchPage(int type, MediaSet playListSet) {
        this.type = type;
        // Every switch builds a fresh child carrying the last keyword, so a search typed before
        // the switch carries over.
        mCurrentFragment = type == 0 ? FolderListFragment.newInstance(set, mEditText) : PrivacyMediaSelectFragment.newInstance(playListSet, set, mEditText);
        getChildFragmentManager().beginTransaction().replace(R.id.fl_container, mCurrentFragment,
                FolderListFragment.class.getSimpleName()).addToBackStack(mCurrentFragment.getTag()).commitAllowingStateLoss();
    }

    public void filterByKeyword(String keyword) {
        mEditText = keyword;
        if (mCurrentFragment == null) {
            return;
        }

        // The cast follows type, which switchPage always sets together with mCurrentFragment.
        if(this.type == 0) {
            ((FolderListFragment) mCurrentFragment).filterByKeyword(keyword);
        } else {
            ((PrivacyMediaSelectFragment) mCurrentFragment).filterByKeyword(keyword);
        }
    }

    /**
     * Does nothing unless the selection page is showing.
     */
    public void backToFolderList() {
        if (isSelectMode()) {
            switchPage(0, null);
        }
    }
}
