/*
 * Runs a media scan from one screen: the button starts MediaScanService, stops it or leaves,
 * depending on the service's scan state, and the service reports back through onScanStateChanged,
 * which redraws the progress view, detail text and button label. The latest payload is kept in
 * lastState and parked in ArgumentCache across recreation, so initView can redraw the same step.
 * Scan state is reset only on a fresh creation, and the listener added in initView is removed in
 * release. Three filter checkboxes write straight to MusicPreferences, and a folder list returned
 * with RESULT_OK is saved before the button is clicked again.
 */
package com.prisario.music.activity.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisario.mediaplayer.scan.MusicScanProgressView;
import com.prisario.mediaplayer.service.MediaScanService;
import com.prisario.mediaplayer.service.ScanListener;
import com.prisario.music.activity.base.BaseActivityUtil;
import com.prisario.music.activity.base.BaseMediaActivity;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.lb.library.AndroidUtil;
import app.util.ArgumentCache;

import free.mediaplayer.hd.video.player.R;
import lib.player.core.data.media.ScanResult;
import app.theme.Theme;
import lib.player.music.dialog.scan.ScanConfirmDialog;
import app.theme.ThemeManager;
import app.util.EqualizerHelper;
import prefs.MusicPreferences;

public class ScanMusicActivity extends BaseMediaActivity implements View.OnClickListener, ScanListener {
    private ProgressBar progressBar;
    private TextView pathText;
    private TextView startStopButton;
    private View detailLayout, checkboxLayout;
    private MusicScanProgressView progressView;
    private Theme theme;
    /**
     * Payload of the latest scan callback; its type depends on the state: state 1 shows it via
     * toString, state 2 casts it to Integer and state 4 casts it to ScanResult.
     */
    private Object lastState;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_music;
    }

    @Override
    protected boolean onPreCreate(Bundle savedInstanceState) {
        // Only a fresh start resets the service state; a recreated screen keeps it, so a running
        // scan can be redrawn.
        if (savedInstanceState == null) {
            MediaScanService.resetScanState();
        }
        return super.onPreCreate(savedInstanceState);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        theme = ThemeManager.getInstance().getTheme();
        CustomToolbarLayout customToolbarLayout = (CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout);
        customToolbarLayout.setup(this, getString(R.string.slidingmenu_scan));
        pathText = (TextView) findViewById(R.id.scan_path);
        startStopButton = (TextView) findViewById(R.id.scan_start_stop);
        startStopButton.setBackgroundResource(ThemeManager.getInstance().getTheme().isDarkTheme() ? R.drawable.button_bg_b_selector : R.drawable.button_bg_w_selector);
        startStopButton.setOnClickListener(this);
        progressView = (MusicScanProgressView) findViewById(R.id.music_scan_progress);
        progressView.setColor(theme.getThemeColor());
        progressBar = (ProgressBar) findViewById(R.id.scan_progress);
        progressBar.setVisibility(View.INVISIBLE);
        detailLayout = findViewById(R.id.scan_detail_layout);
        checkboxLayout = findViewById(R.id.scan_checkbox_layout);

        ImageView checkbox = (ImageView) findViewById(R.id.scan_checkbox);
        ImageView checkbox2 = (ImageView) findViewById(R.id.scan_checkbox2);
        ImageView checkbox3 = (ImageView) findViewById(R.id.scan_checkbox3);
        // The checkbox selection mirrors the stored filter flags; onCheckedChanged writes user
        // changes back.
        checkbox.setSelected(MusicPreferences.getInstance().isFirstScanFilterEnabled());
        checkbox2.setSelected(MusicPreferences.getInstance().isSecondScanFilterEnabled());
        checkbox3.setSelected(MusicPreferences.getInstance().isThirdScanFilterEnabled());

        // Registered here and removed in release; the call right after redraws the screen from the
        // service's current state and the payload saved before recreation.
        MediaScanService.addScanListener(this);
        onScanStateChanged(MediaScanService.getScanState(), ArgumentCache.get("SCAN_TEMP", true));
        if (savedInstanceState == null) {
            // Runs only on a fresh creation, so rotating the screen does not repeat the check.
            EqualizerHelper.checkAndRun(this, false, null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The payload goes into ArgumentCache rather than the Bundle, so it need not be
        // parcelable; initView reads it back under the same key.
        ArgumentCache.put("SCAN_TEMP", lastState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onScanStateChanged(int state, Object data) {
        lastState = data;
        // Any state outside 0 to 4 has no case and changes nothing except lastState.
        switch (state) {
            case 0:
                progressView.reset();
                detailLayout.setVisibility(View.GONE);
                checkboxLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                pathText.setText("");
                startStopButton.setText(R.string.scan_start);
                break;
            case 1:
                progressView.startScanAnimation();
                detailLayout.setVisibility(View.VISIBLE);
                checkboxLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                if (data != null) {
                    pathText.setText(data.toString());
                }
                startStopButton.setText(R.string.scan_stop);
                break;
            case 2:
                progressView.stopScanAnimation();
                detailLayout.setVisibility(View.VISIBLE);
                checkboxLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // In state 2, data must be an Integer: 40 shows the parse_file text followed by
                // "40%" and sets the bar to 40. The button label is left as the previous state set
                // it.
                pathText.setText(data != null ? getString(R.string.parse_file) + data.toString() + "%" : "");
                if (data != null)
                    progressBar.setProgress((Integer) data);
                break;
            case 3:
                progressView.stopScanAnimation();
                progressBar.setVisibility(View.GONE);
                detailLayout.setVisibility(View.VISIBLE);
                checkboxLayout.setVisibility(View.GONE);
                pathText.setText(R.string.write_to_database);
                startStopButton.setText(R.string.scan_stop);
                break;
            case 4:
                progressView.stopScanAnimation();
                detailLayout.setVisibility(View.VISIBLE);
                checkboxLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                if (data != null) {
                    ScanResult scanResult = (ScanResult) data;
                    StringBuilder builder = new StringBuilder();
                    // Each line picks the singular string for counts below 2 and the plural one
                    // otherwise: a scannedCount of 0 or 1 uses scan_result, and 3 uses
                    // scan_results.
                    builder.append((scanResult.scannedCount < 2 ? getString(R.string.scan_result, String.valueOf(scanResult.scannedCount)) : getString(R.string.scan_results, String.valueOf(scanResult.scannedCount)))).append("\n");
                    builder.append((scanResult.addedCount < 2 ? getString(R.string.scan_result_1, String.valueOf(scanResult.addedCount)) : getString(R.string.scan_results_1, String.valueOf(scanResult.addedCount)))).append("\n");
                    builder.append((scanResult.removedCount < 2 ? getString(R.string.scan_result_2, String.valueOf(scanResult.removedCount)) : getString(R.string.scan_results_2, String.valueOf(scanResult.removedCount))));
                    pathText.setText(builder.toString());
                } else {
                    pathText.setText("");
                }
                startStopButton.setText(R.string.scan_end);
        }
    }

    @Override
    public void onClick(View v) {
        // State 0 starts the service, state 4 goes back, and any other state asks the service to
        // stop.
        int scanState = MediaScanService.getScanState();
        switch (scanState) {
            case 0:
                // The application context is used so the service start is not tied to this
                // activity.
                Context context = getApplicationContext();
                // startService can throw, for example an IllegalStateException when the app may
                // not start a service; the failure is only logged and the state stays 0.
                try {
                    context.startService(new Intent(context, MediaScanService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                this.onBackPressed();
                break;
            default:
                MediaScanService.stopScan(this.getApplicationContext());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The folder list is saved only when the extra is present, but RESULT_OK alone still
            // triggers the click below.
            if (data != null && data.getStringArrayListExtra("selectPaths") != null) {
                MusicPreferences.getInstance().setScanFolders(data.getStringArrayListExtra("selectPaths"));
            }
            // performClick runs onClick, so the effect follows the current state: state 0 starts a
            // scan, state 4 goes back, and other states stop the scan.
            startStopButton.performClick(); // 返回成功时重新调起扫描
        }
    }

    @Override
    protected void release() {
        BaseActivityUtil.release(this);
        MediaScanService.removeScanListener(this);
    }

    @Override
    public void onBackPressed() {
        boolean scanning = MediaScanService.isScanning();
        // While scanning, back opens a confirmation dialog instead of leaving.
        if (scanning) {
            ScanConfirmDialog.newInstance(2).show(getSupportFragmentManager(), "");
        } else {
            AndroidUtil.end(this);
        }
    }

    public void onCheckedChanged(View v) {
        // The view is toggled before its new selection is stored; a view whose id matches neither
        // of the first two checkboxes updates the third filter.
        v.setSelected(!v.isSelected());
        if (v.getId() == R.id.scan_checkbox) {
            MusicPreferences.getInstance().setFirstScanFilterEnabled(v.isSelected());
        } else if (v.getId() == R.id.scan_checkbox2) {
            MusicPreferences.getInstance().setSecondScanFilterEnabled(v.isSelected());
        } else {
            MusicPreferences.getInstance().setThirdScanFilterEnabled(v.isSelected());
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Cleared and inflated again on each prepare so items do not pile up; the settings
        // listener is attached only when the action view is an ImageView.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_activity_scan_music, menu);
        View view = menu.findItem(R.id.menu_setting).getActionView();
        if (view instanceof ImageView) {
            view.setOnClickListener(new SettingsClickListener(this));
        }
        return true;
    }
}
