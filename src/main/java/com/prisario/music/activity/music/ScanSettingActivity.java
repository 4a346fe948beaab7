/*
 * Lets the user browse folders: fileList holds the rows shown by folderAdapter and is filled
 * either with storage roots or with the filtered, sorted children of currentPath. depth counts how
 * far below the roots the user has gone. Tapping a folder row increments it and opens that folder.
 * Back presses walk up one level, reload the roots from depth 1 and leave the screen at depth 0.
 * Storage paths are gathered once in initView and reused by each loadRoots call.
 */
package com.prisario.music.activity.music;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseMediaActivity;
import com.prisario.music.view.CustomToolbarLayout;
import com.lb.library.FileUtils;

import free.mediaplayer.hd.video.player.R;
import lib.player.core.data.media.MediaFolders;
import lib.player.music.model.theme.ResourceManager;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScanSettingActivity extends BaseMediaActivity implements View.OnClickListener {
    ArrayList fileList;
    private Comparator fileComparator;
    private FileFilter fileFilter;

    List rootFolders;
    private FolderAdapter folderAdapter;
    private ArrayList storageList;
    private String rootPath;
    private TextView pathView;
    private String currentPath;
    String allMusicsText;
    String allMusicText;
    /**
     * 0 while the roots are listed; opening a storage root and then one child folder makes it 2,
     * and two back presses bring it back to 0.
     */
    private int depth;

    public ScanSettingActivity() {
        this.fileComparator = new FolderComparator(this);
        this.fileFilter = new FolderFilter(this);
        this.fileList = new ArrayList();
        this.storageList = new ArrayList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_setting;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        CustomToolbarLayout customToolbarLayout = (CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout);
        customToolbarLayout.setup(this, getString(R.string.scan_specified_folder));

        rootFolders = MediaFolders.getFolders(0, -6, false);
        allMusicsText = getString(R.string.des_all_musics);
        allMusicText = getString(R.string.des_all_music);

        ListView listView = (ListView) findViewById(R.id.scan_setting_path_list);
        listView.setAdapter(folderAdapter = new FolderAdapter(this, null));
        TextView startButton = (TextView) findViewById(R.id.scan_setting_path_start);
        startButton.setBackgroundResource(ResourceManager.getInstance().isDarkTheme() ? R.drawable.button_bg_b_selector : R.drawable.button_bg_w_selector);
        startButton.setOnClickListener(new ScanStartListener(this));
        pathView = (TextView) findViewById(R.id.scan_setting_path_dir);

        depth = 0;
        storageList.clear();
        // Storage paths are read once here; an empty result makes loadRoots list "/" instead.
        ArrayList<String> storages = (ArrayList<String>) FileUtils.getStoragePaths(getApplicationContext());
        for (String path : storages)
            storageList.add(new File(path));
        loadRoots();
    }

    private void showDirectory(String dir) {
        currentPath = dir;
        pathView.setText(dir);
        File directory = new File(dir);
        // A missing, unreadable or non-directory path still updates currentPath and the label, but
        // the previous rows stay on screen.
        if (directory.exists() && directory.canRead() && directory.isDirectory()) {
            File[] files = directory.listFiles(fileFilter);
            fileList.clear();
            // listFiles returns null on an I/O error; the list is then left empty.
            if (files != null) {
                fileList.addAll(Arrays.asList(files));
            }

            Collections.sort(fileList, fileComparator);
            folderAdapter.notifyDataSetChanged();
        }
    }

    private void loadRoots() {
        // With no storage paths, the filesystem root is listed as a real directory. Otherwise the
        // rows are the storage roots themselves, "/storage" is only a label, and currentPath is
        // not changed.
        if (this.storageList.isEmpty()) {
            this.rootPath = "/";
            this.showDirectory(this.rootPath);
        } else {
            this.rootPath = "/storage";
            this.fileList.clear();
            this.fileList.addAll(this.storageList);
            this.folderAdapter.notifyDataSetChanged();
            this.pathView.setText(this.rootPath);
        }
    }

    @Override
    public void onBackPressed() {
        if (this.depth == 0) {
            super.onBackPressed();
        } else if (this.depth == 1) {
            --this.depth;
            this.loadRoots();
        } else {
            --this.depth;
            File currentFile = new File(this.currentPath);
            this.showDirectory(currentFile.getParentFile().getAbsolutePath());
        }
    }

    @Override
    public void onClick(View v) {
        // Reads the row index stored as a tag under scan_setting_item_title; rows that are not
        // directories are ignored and depth stays the same.
        Integer index = (Integer) v.getTag(R.id.scan_setting_item_title);
        File file = this.folderAdapter.getFile(index);
        if (file.isDirectory()) {
            this.depth += 1;
            this.showDirectory(file.getAbsolutePath());
        }

    }
}
