/*
 * Binds one equalizer column per band frequency given to setBands, and reads each band's current
 * level from the shared equalizer on every bind. Levels map linearly onto a slider scale of 0 to
 * SEEK_MAX. The band index travels in the slider's tag, so a single shared listener can tell which
 * band moved. setEnabled and refreshItems rebind every row.
 */
package equalizer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.view.commen.SeekBar2;

import java.util.ArrayList;
import java.util.List;

import app.util.EqualizerHelper;
import audio.AudioSessionManager;
import free.mediaplayer.hd.video.player.R;

/**
 * The band sliders of the equalizer, one column per band: the slider shows the band's level of
 * the current preset and carries its band index in the R.id.seek_bar_index tag; the listener
 * hears the user's moves.
 */
public class EqualizerAdapter extends RecyclerView.Adapter<EqualizerAdapter.BandHolder> {

    /**
     * Slider scale: progress 0 stands for EqualizerHelper.MIN_LEVEL and 100 for MAX_LEVEL.
     */
    private static final int SEEK_MAX = 100;

    private final LayoutInflater inflater;
    private final List<Integer> bands = new ArrayList<>();
    private SeekBar2.OnSeekBarChangeListener listener;
    private boolean enabled = true;

    public EqualizerAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * The centre frequencies (Hz) of the bands; the list index is the band index.
     */
    public void setBands(List<Integer> bands) {
        this.bands.clear();
        this.bands.addAll(bands);
        notifyDataSetChanged();
    }

    public void setListener(SeekBar2.OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    /**
     * Reads the band levels again.
     */
    public void refreshItems() {
        notifyDataSetChanged();
    }

    @Override
    public BandHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BandHolder(inflater.inflate(R.layout.h9_item_equalizer_band, parent, false));
    }

    @Override
    public void onBindViewHolder(BandHolder holder, int position) {
        int frequency = bands.get(position);
        // Whole kilohertz drop the decimal: 1000 shows 1kHz, 3600 shows 3.6kHz (the US locale
        // keeps the dot) and 60 shows 60Hz.
        holder.frequencyView.setText(frequency >= 1000 ? (frequency % 1000 == 0 ? frequency / 1000 + "kHz"
                : String.format(java.util.Locale.US, "%.1fkHz", frequency / 1000f)) : frequency + "Hz");
        // The row position is used as the band index, so the list given to setBands must follow
        // the equalizer's band order.
        int level = AudioSessionManager.getInstance().getEqualizer().getBandLevel(position);
        holder.seekBar.setTag(R.id.seek_bar_index, position);
        holder.seekBar.setMax(SEEK_MAX);
        // Multiplies before dividing, so integer division loses only the final fraction. A level a
        // quarter of the way from MIN_LEVEL to MAX_LEVEL gives 25.
        holder.seekBar.setProgress((level - EqualizerHelper.MIN_LEVEL) * SEEK_MAX / (EqualizerHelper.MAX_LEVEL - EqualizerHelper.MIN_LEVEL));
        holder.seekBar.setEnabled(enabled);
        // Set on every bind, so every row gets the same listener, which is null until setListener
        // is called.
        holder.seekBar.setOnSeekBarChangeListener(listener);
    }

    @Override
    public int getItemCount() {
        return bands.size();
    }

    static class BandHolder extends RecyclerView.ViewHolder {
        final SeekBar2 seekBar;
        final TextView frequencyView;

        BandHolder(View itemView) {
            super(itemView);
            seekBar = itemView.findViewById(R.id.h9_band_seek);
            frequencyView = itemView.findViewById(R.id.h9_band_frequency);
        }
    }
}
