/*
 * Feeds a ListView-style list of lyric browser rows from a list of LyricFile entries. Each row
 * shows a folder icon for a directory or a lyric file icon otherwise, beside the file's name.
 * setFiles swaps in a new list and refreshes the rows.
 */
package com.prisario.music.activity.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.entity.LyricFile;

import java.util.ArrayList;
import java.util.List;

import free.mediaplayer.hd.video.player.R;

/**
 * The rows of the lyric browser: a folder or file icon and the name.
 */
class LyricFileAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<LyricFile> files;

    LyricFileAdapter(Context context, List<LyricFile> files) {
        this.inflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount and getView never meet null. The given
        // list is kept as is, not copied.
        this.files = files == null ? new ArrayList<LyricFile>() : files;
    }

    void setFiles(List<LyricFile> files) {
        this.files = files == null ? new ArrayList<LyricFile>() : files;
        // Tells the attached list to rebuild its rows from the new entries.
        notifyDataSetChanged();
    }

    LyricFile getFile(int position) {
        return files.get(position);
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable id, so the position stands in for one.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and both its icon and its name are set again below, so nothing
        // from its earlier entry remains.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.h9_item_lrc_browser, parent, false);
        LyricFile file = files.get(position);
        ((ImageView) view.findViewById(R.id.h9_lrc_browser_icon)).setImageResource(
                file.isDirectory() ? R.drawable.h9_ic_folder : R.drawable.h9_ic_lyric_file);
        ((TextView) view.findViewById(R.id.h9_lrc_browser_name)).setText(file.getName());
        return view;
    }
}
