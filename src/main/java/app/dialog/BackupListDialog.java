/*
 * Lists the backup files from BackupUtils, labels each row with its file's last-modified time, and
 * restores the tapped backup on a ThreadPool thread. The files list and the labels are built in
 * the same loop, so a row's position indexes straight into files. The cancel button only dismisses
 * the dialog.
 */
package app.dialog;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.backup.BackupUtils;
import app.base.BaseDialog2;
import app.player2.AudioController;
import app.thread.ThreadPool;
import app.util.ToastUtil;
import free.mediaplayer.hd.video.player.R;

/**
 * Lists the playlist backups, newest first, by the time they were made; tapping one brings its
 * playlists back.
 */
public class BackupListDialog extends BaseDialog2 implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Replaced each time the view is created, so it always matches the rows the adapter shows.
     */
    private List<File> files = new ArrayList<>();

    public static BackupListDialog newInstance() {
        return new BackupListDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.h8_dialog_backup_list, container, false);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        // Taken fresh here rather than kept from an earlier view, so a tap position never points
        // into a list the rows were not built from.
        files = BackupUtils.getBackupFiles();
        List<String> labels = new ArrayList<>(files.size());
        for (File file : files) {
            // The 24-hour pattern goes down to the second, so two backups modified in the same
            // second get identical labels.
            labels.add(DateFormat.format("yyyy-MM-dd HH:mm:ss", file.lastModified()).toString());
        }
        ListView listView = view.findViewById(R.id.h8_backup_list);
        listView.setAdapter(new ArrayAdapter<>(activity, R.layout.h8_item_backup, R.id.h8_backup_item_text, labels));
        listView.setOnItemClickListener(this);
        TextView emptyView = view.findViewById(R.id.empty_text);
        // The empty text shows only when there are no backup files at all.
        emptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        // Read on the main thread before the task is queued, so the worker restores the file of
        // the tapped row.
        final File file = files.get(position);
        // Restoring reads the file and writes the library, so it runs off the main thread; a
        // backup or restore already running makes it fail.
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The && short-circuits: restore is not called at all while BackupUtils reports a
                // run in progress, and that case counts as a failure.
                boolean succeed = !BackupUtils.isRunning() && BackupUtils.restore(activity.getApplicationContext(), file);
                ToastUtil.show(activity, succeed ? R.string.h8_restore_succeed : R.string.h8_restore_failed);
                if (succeed) {
                    // Listeners of the player's lists are told only after a successful restore.
                    AudioController.getInstance().notifyListChanged();
                }
            }
        });
    }
}
