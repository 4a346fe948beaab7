/*
 * Holds the track groups of one renderer, the selected track id and a renderer index. setTrackInfo
 * rebuilds the groups each time. Groups are keyed by their position in the input list, and null
 * groups are skipped, so keys can have gaps. The index-based getters walk the dense order of the
 * SparseArray, while selectedTrackId is a key.
 */
package app.player;

import android.util.Log;
import android.util.SparseArray;

import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.TrackGroup;

import java.util.List;

import util.Logger;

public class AudioTrackInfo {
    private int selectedTrackId;
    private SparseArray<TrackGroup> trackGroups = new SparseArray<>();
    private int rendererIndex;

    public void setTrackInfo(List<Tracks.Group> trackGroupInfos, int selectedTrack) {
        if (Logger.DEBUG)
        Log.e("AudioTrackInfo", "setTrackInfo: "+selectedTrack);
        trackGroups.clear();
        this.selectedTrackId = selectedTrack;
        // A null list leaves no groups but still records the selection.
        if (trackGroupInfos == null) {
            return;
        }
        for (int i = 0; i < trackGroupInfos.size(); i++) {
            TrackGroup trackGroup = trackGroupInfos.get(i).getMediaTrackGroup();
            if (trackGroup != null) {
                trackGroups.put(i, trackGroup);
            }
        }
    }

    public int getRendererIndex() {
        return rendererIndex;
    }

    public String getLabel(int index) {
        // Only the upper bound is checked, and the first format of the group supplies the label;
        // out of range gives " ".
        return index < getCount() ? trackGroups.valueAt(index).getFormat(0).label : " ";
    }

    public int getSelectedIndex() {
        // Turns the selected key into a dense index, or a negative value when absent. For example,
        // input [A, null, C] gives keys 0 and 2, so selection 2 maps to index 1.
        return trackGroups.indexOfKey(selectedTrackId);
    }

    public int getTrackId(int index) {
        if (index < getCount()) {
            return trackGroups.keyAt(index);
        }
        return -1;
    }

    public int getCount() {
        return trackGroups.size();
    }

    public String getLanguage(int index) {
        return index < getCount() ? trackGroups.valueAt(index).getFormat(0).language : " " ;
    }

    public int getSelectedTrackId() {
        return selectedTrackId;
    }

    public void setSelectedTrackId(int trackId) {
        this.selectedTrackId = trackId;
    }

    public TrackGroup getTrackGroup2(int index) {
        // Unlike the other index getters, negative indices also return null here.
        if (index < 0 || index >= getCount()) {
            return null;
        }
        return trackGroups.valueAt(index);
    }

    public void setRendererIndex(int rendererIndex) {
        this.rendererIndex = rendererIndex;
    }

}
