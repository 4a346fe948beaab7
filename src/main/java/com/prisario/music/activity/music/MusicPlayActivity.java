/*
 * Shows the full-screen player: initView places a PlayPagerFragment in the container and applies
 * the current track, and showFragment stacks further pages over it with animations. onMusicChanged
 * keeps the background art in step, hands video items to VideoPlayActivity and closes the screen
 * when the queue is empty. The visualizer page needs RECORD_AUDIO; checkRecordPermission, the
 * grant and denial callbacks and onActivityResult all end by setting VisualizerSwitch. Back
 * presses pop stacked pages first and otherwise return to the video MainActivity.
 */
package com.prisario.music.activity.music;

import org.greenrobot.eventbus.Subscribe;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import index.BaseIndexFragment;
import visualizer.VisualizerSwitch;
import com.prisario.music.activity.base.BaseMediaActivity;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.lb.library.AndroidUtil;
import com.lb.library.permission.PermissionHelper;
import com.lb.library.permission.PermissionRequest;
import com.lb.library.permission.SettingsDialog;

import app.settings.DialogBuilderFactory;
import dialog.DialogBuilder;

import free.mediaplayer.hd.video.player.R;
import media.MusicChangedEvent;
import app.theme.Theme;
import app.image.ImageLoader;
import app.player.page.PlayPagerFragment;
import app.player2.AudioController;
import app.settings.PlaybackSettings;
import app.util.EqualizerHelper;
import util.StatusBarUtil;

import java.util.List;

public class MusicPlayActivity extends BaseMediaActivity {
    private ImageView skinView;
    /**
     * Assigned only on a fresh creation; after a recreation it stays null, which changes how
     * onActivityResult treats request code 13800.
     */
    private PlayPagerFragment musicFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_musicplay;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        skinView = (ImageView) findViewById(R.id.music_play_skin);
        if (savedInstanceState == null) {
            musicFragment = new PlayPagerFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, musicFragment, PlayPagerFragment.class.getName());
            ft.commit();
            // 只在首次进入时执行一次
            if (PlaybackSettings.getInstance().isFirstOpenPlay()) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                PlaybackSettings.getInstance().setFirstOpenPlay(false);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }
        // Applies the current item immediately, so the background art is set, or the screen
        // closes, without waiting for an event.
        onMusicChanged(MusicChangedEvent.create(AudioController.getInstance().getCurrentItem()));
    }

    @Override
    public void showFragment(BaseIndexFragment fragment, boolean addToBackStack) {
        // The page already in the container is hidden rather than removed, so it keeps its state
        // under the new one; with addToBackStack, a back press undoes the add and shows it again.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.top_in, R.anim.fade_out, R.anim.fade_in, R.anim.top_out);
        if (current != null) {
            transaction.hide(current);
        }
        transaction.add(R.id.container, fragment, fragment.getClass().getName());
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * With addability true, context must be an Activity or the cast throws. The start then goes
     * through EqualizerHelper.checkAndRun with PlayCallback.
     */
    public static void start(Context context, boolean addability) {
        if (addability) {
            EqualizerHelper.checkAndRun((Activity) context, true, new PlayCallback(context));
        } else {
            context.startActivity(new Intent(context, MusicPlayActivity.class));
        }
    }

    /**
     * A single permission; every check in this class uses this same array.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[]{Manifest.permission.RECORD_AUDIO};

    /**
     * Called when the player pager reaches the visualizer page, which needs the record permission
     * to read the audio.
     */
    public void onVisualizerPageSelected() {
        checkRecordPermission();
    }

    /**
     * True while the visualizer can show the audio, that is once the record permission is given.
     */
    public boolean isVisualizerVisible() {
        return PermissionHelper.hasPermissions(this, REQUIRED_PERMISSIONS);
    }

    /**
     * Returns false while the request is in flight, and the outcome arrives in onPermissionsGranted
     * or onPermissionsDenied. Request code 12307 is shared with the settings dialog, so
     * onActivityResult rechecks on return.
     */
    public boolean checkRecordPermission() {
        if (!PermissionHelper.hasPermissions(this, REQUIRED_PERMISSIONS)) {
            DialogBuilder builder = DialogBuilderFactory.createDialogBuilder(this);
            builder.title = getString(R.string.permission_title);
            builder.message = getString(R.string.permission_record_ask);
            PermissionRequest.Builder request = new PermissionRequest.Builder(this, 12307, REQUIRED_PERMISSIONS);
            request.setParams(builder);
            PermissionHelper.requestPermissions(request.build());
            return false;
        }
        // With the permission already held, the switch is turned on directly and the caller gets
        // true.
        VisualizerSwitch.set(true);
        return true;
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Points the user to system settings instead of asking again; it runs on a plain denial
        // and when a grant still leaves the permission missing.
        DialogBuilder builder = DialogBuilderFactory.createDialogBuilder(this);
        builder.title = getString(R.string.permission_title);
        builder.message = getString(R.string.permission_record_ask_again);
        SettingsDialog.Builder permissionHandler = new SettingsDialog.Builder(this);
        permissionHandler.setParams(builder);
        permissionHandler.setRequestCode(12307);
        permissionHandler.build().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-cancelled 13800 result is consumed here only while musicFragment is set; otherwise
        // it falls through to super, like every other code except 12307.
        if (requestCode == 13800 && resultCode != RESULT_CANCELED) {
            if (musicFragment != null) {
                return;
            }
        } else if (requestCode == 12307) {
            // The switch follows the real permission state on return, whatever the user chose;
            // super is skipped for this code.
            VisualizerSwitch.set(PermissionHelper.hasPermissions(this, REQUIRED_PERMISSIONS));
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Rechecks the whole array, so a callback that still leaves RECORD_AUDIO missing is
        // handled as a denial.
        if (PermissionHelper.hasPermissions(this, REQUIRED_PERMISSIONS)) {
            VisualizerSwitch.set(true);
        } else {
            onPermissionsDenied(requestCode, perms);
        }
    }

    @Override
    public void onBackPressed() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            super.onBackPressed();
            // After the pop, the status bar is set again through onThemeChanged, which ignores its
            // argument, so null is fine.
            onThemeChanged(null);
        } else {
            // This MainActivity is the class in the video package, not the one in this package;
            // CLEAR_TOP drops activities above it if it is already in the task.
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Subscribe
    public void onMusicChanged(MusicChangedEvent event) {
        // Events without an item are ignored. With a non-empty queue, type 0 loads album art into
        // the background and keeps the screen, and any other type starts VideoPlayActivity before
        // this screen ends. An empty queue ends the screen directly.
        if (event.getMediaItem() == null) {
            return;
        }
        if (AudioController.getInstance().getQueueCount() != 0) {
            if (event.getMediaItem().getMediaType() == 0) {
                ImageLoader.loadAlbumArt(skinView, event.getMediaItem(), R.drawable.default_musicplay_album);
                return;
            }
            VideoPlayActivity.startVideo(this, true, false);
        }
        AndroidUtil.end(this);
    }

    @Subscribe
    @Override
    public void onThemeChanged(Theme theme) {
        // Always requests a dark-content-free status bar regardless of the theme passed.
        StatusBarUtil.setLightStatusBar(this, false);
    }

}
