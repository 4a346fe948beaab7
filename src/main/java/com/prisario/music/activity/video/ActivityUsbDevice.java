/*
 * Opens a file browser for a USB file passed in the launching intent, with a media control panel
 * and a video-to-audio panel below it. start puts the UsbFile under the "file" key, and initView
 * reads it back, titles the toolbar with the file name and, on first creation only, puts the
 * browser, MediaControlFragment and VideoToAudioFragment into their containers. Both the system
 * back key and the toolbar back icon first ask the browser fragment's isLocationIndexEnabled, and
 * a true result keeps the activity open. Each MediaDisplayEvent then picks which of the two
 * control containers is visible.
 */
package com.prisario.music.activity.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.mediaplayer.entity.UsbFile;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import free.mediaplayer.hd.video.player.R;

import java.io.File;

import app.base.BaseFragment;
import event.MediaDisplayEvent;
import app.filebrowser.FileBrowserFragment;
import app.home.MediaControlFragment;
import org.greenrobot.eventbus.Subscribe;
import util.Logger;
import app.video.VideoToAudioFragment;

public class ActivityUsbDevice extends BaseActivity {

    public static void start(Activity activity, UsbFile usbFile) {
        Intent intent = new Intent(activity, ActivityUsbDevice.class);
        intent.putExtra("file", usbFile);
        activity.startActivity(intent);
    }

    private UsbFile usbFile;
    /**
     * Looks up whatever fragment sits in fl_container; any exception, such as a cast failure when
     * it is not a BaseFragment, is logged and turned into null, so onBackPressed falls through to
     * the default handling.
     */
    public BaseFragment getContentFragment() {
        try {
            return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        } catch (Exception e) {
            Logger.error("MainActivity", e);
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        BaseFragment fragment = getContentFragment();
        if (fragment != null) {
            // A true result ends the back press here, with no pop and no finish.
            if (fragment.isLocationIndexEnabled()) {
                return;
            }
        }

        // The default back handling runs only when the back stack is not empty; at zero the activity is
        // ended through AndroidUtil.end instead.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            AndroidUtil.end(this);
        }
    }

    @Subscribe
    public void onMediaDisplayChanged(MediaDisplayEvent event) {
        // 3 shows the main controller, 4 the video controller, anything else hides both
        switch (event.getDisplay().getState()) {
            case 3: {
                findViewById(R.id.main_control_container).setVisibility(View.VISIBLE);
                findViewById(R.id.video_controller_container).setVisibility(View.GONE);
                break;
            }
            case 4: {
                findViewById(R.id.main_control_container).setVisibility(View.GONE);
                findViewById(R.id.video_controller_container).setVisibility(View.VISIBLE);
                break;
            }
            default:
                findViewById(R.id.main_control_container).setVisibility(View.GONE);
                findViewById(R.id.video_controller_container).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        if (getIntent() != null) {
            usbFile = getIntent().getParcelableExtra("file");
        }
        // The File is built only to get the last path segment for the toolbar title.
        File file = new File(usbFile.getPath());
        CustomToolbarLayout toolbarLayout = view.findViewById(R.id.custom_toolbar_layout);
        // The browser is created before the toolbar setup so that the click listener below
        // captures this same instance.
        final FileBrowserFragment browserFragment = FileBrowserFragment.newInstance(2, usbFile.getPath(), usbFile.getRootPath());
        toolbarLayout.setup(this, file.getName(), R.drawable.vector_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors onBackPressed, except that with no location index the activity is
                // finished directly without checking the back stack.
                if (!browserFragment.isLocationIndexEnabled()) {
                    finish();
                }
            }
        });
        // After recreation the fragment manager restores the fragments, so replacing them again
        // would swap the restored ones for fresh instances; commitAllowingStateLoss lets the
        // commit go through even after state was saved.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, browserFragment, browserFragment.getClass().getName())
                    .replace(R.id.main_control_container, new MediaControlFragment(), MediaControlFragment.class.getName())
                    .replace(R.id.video_controller_container, new VideoToAudioFragment(), VideoToAudioFragment.class.getName())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_usb_device_layout;
    }
}
