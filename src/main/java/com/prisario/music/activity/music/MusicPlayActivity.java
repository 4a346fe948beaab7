package com.prisario.music.activity.music;

import org.greenrobot.eventbus.Subscribe;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.p0;

import com.prisario.mediaplayer.activity.MediaFragment;
import com.prisario.mediaplayer.equalizer.EqualizerManager;
import com.prisario.mediaplayer.player.module.PlayerManager;
import com.prisario.music.activity.base.BaseMediaActivity;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.lb.library.AndroidUtil;
import com.lb.library.ViewUtils;
import com.lb.library.dialog.DialogParams;
import com.lb.library.permission.PermissionRequestBuilder;
import app.permission.PermissionUtil;
import com.lb.library.permission.SettingsDialogBuilder;

import free.mediaplayer.hd.video.player.R;
import lib.player.core.UiHelper;
import media.MusicChangedEvent;
import app.theme.Theme;
import lib.app.music.util.AppSettings;
import lib.player.music.model.image.AlbumImageOptions;
import lib.player.music.model.image.ImageOptions;
import lib.player.music.model.theme.ResourceManager;
import lib.player.music.ui.fragment.main.play.MusicPlayFragment;
import lib.player.music.util.AppHelper;

import java.util.List;

/**
 * Plays media type 0 with its album art as the backdrop. For any other type it opens the video
 * player and closes itself.
 */
public class MusicPlayActivity extends BaseMediaActivity {
    private ImageView skinView;
    private MusicPlayFragment musicFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_musicplay;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        skinView = (ImageView) findViewById(R.id.music_play_skin);
        // musicFragment is set only on first creation. After recreation it stays null, and
        // onActivityResult then passes request 13800 on to super.
        if (savedInstanceState == null) {
            musicFragment = new MusicPlayFragment();
            p0 ft = D().a();
            ft.m(R.id.container, musicFragment, MusicPlayFragment.class.getName());
            ft.g();
            // 只在首次进入时执行一次
            if (AppSettings.getInstance().isFirstOpenPlay()) {
                p0 transaction = D().a();
                // The setting is cleared before the transaction, so this runs only on the very
                // first open.
                AppSettings.getInstance().setFirstOpenPlay(false);
                transaction.e(null);
                transaction.g();
            }
        }
        onMusicChanged(MusicChangedEvent.create(PlayerManager.getInstance().getCurrentMusic()));
    }

    @Override
    public void showFragment(MediaFragment fragment, boolean addToBackStack) {
        MediaFragment current = (MediaFragment) D().c(R.id.container);
        p0 transaction = D().a();
        transaction.n(R.anim.top_in, R.anim.fade_out, R.anim.fade_in, R.anim.top_out);
        if (current != null) {
            transaction.k(current);
        }
        transaction.b(R.id.container, fragment, fragment.getClass().getName());
        // Recorded for back navigation only when asked. onBackPressed reads a count from the same
        // object to decide whether to pop or leave.
        if (addToBackStack) {
            transaction.e(null);
        }
        transaction.g();
    }

    /**
     * With addability true, context must be an Activity or the cast throws. The start then goes
     * through AppHelper.checkAndRun with PlayCallback.
     */
    public static void start(Context context, boolean addability) {
        if (addability) {
            AppHelper.checkAndRun((Activity) context, true, new PlayCallback(context));
        } else {
            context.startActivity(new Intent(context, MusicPlayActivity.class));
        }
    }

    private static final String[] REQUIRED_PERMISSIONS = new String[]{Manifest.permission.RECORD_AUDIO};

    /**
     * Returns false while the request is in flight, and the outcome arrives in onPermissionGranted
     * or onPermissionDenied. Request code 12307 is shared with the settings dialog, so
     * onActivityResult rechecks on return.
     */
    public boolean checkRecordPermission() {
        if (!PermissionUtil.hasPermissions(this, REQUIRED_PERMISSIONS)) {
            DialogParams builder = UiHelper.createDialogParams(this);
            builder.title = getString(R.string.permission_title);
            builder.message = getString(R.string.permission_record_ask);
            Theme theme = ResourceManager.getInstance().getTheme();
            builder.positiveButtonColor = theme.getThemeColor();
            builder.negativeButtonColor = theme.getThemeColor();
            PermissionRequestBuilder request = new PermissionRequestBuilder(this, 12307, REQUIRED_PERMISSIONS);
            request.setDialogParams(builder);
            PermissionUtil.requestPermissions(request.build());
            return false;
        }
        EqualizerManager.setRecordPermission(true);
        return true;
    }

    @Override
    public void onPermissionDenied(int requestCode, List perms) {
        DialogParams builder = UiHelper.createDialogParams(this);
        builder.title = getString(R.string.permission_title);
        builder.message = getString(R.string.permission_record_ask_again);
        Theme theme = ResourceManager.getInstance().getTheme();
        builder.positiveButtonColor = theme.getThemeColor();
        builder.negativeButtonColor = theme.getThemeColor();
        SettingsDialogBuilder permissionHandler = new SettingsDialogBuilder(this);
        permissionHandler.setDialogParams(builder);
        permissionHandler.setRequestCode(12307);
        permissionHandler.build().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 13800 with any result other than cancelled is swallowed only while musicFragment
        // exists. Request 12307 never reaches super.
        if (requestCode == 13800 && resultCode != RESULT_CANCELED) {
            if (musicFragment != null) {
                return;
            }
        } else if (requestCode == 12307) {
            EqualizerManager.setRecordPermission(PermissionUtil.hasPermissions(this, REQUIRED_PERMISSIONS));
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPermissionGranted(int requestCode, List perms) {
        // A grant callback may cover only some permissions, so RECORD_AUDIO is checked again.
        if (PermissionUtil.hasPermissions(this, REQUIRED_PERMISSIONS)) {
            EqualizerManager.setRecordPermission(true);
        } else {
            onPermissionDenied(requestCode, perms);
        }
    }

    @Override
    public void onBackPressed() {
        int count = D().e();
        if (count > 0) {
            super.onBackPressed();
            // The theme argument is ignored, so null only reapplies the status bar after the pop.
            onThemeChanged(null);
        } else {
            // With nothing left to pop, this returns to MainActivity with CLEAR_TOP instead of
            // finishing.
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Subscribe
    public void onMusicChanged(MusicChangedEvent event) {
        // A null track is ignored. An empty queue closes the activity, and a non-zero media type
        // opens the video player before closing.
        if (event.getMusic() == null) {
            return;
        }
        if (PlayerManager.getInstance().getQueueSize() != 0) {
            if (event.getMusic().getMediaType() == 0) {
                ImageOptions options = new AlbumImageOptions(event.getMusic());
                options.setImageType(2);
                options.setDefaultDrawable(R.drawable.default_musicplay_album);
                UiHelper.loadImage(skinView, options);
                return;
            }
            VideoPlayActivity.open(this, true);
        }
        AndroidUtil.end(this);
    }

    @Subscribe
    @Override
    public void onThemeChanged(Theme theme) {
        // Always sets the status bar to non-light, whatever theme is passed, including null.
        ViewUtils.setLightStatusBar(this, false);
    }

}
