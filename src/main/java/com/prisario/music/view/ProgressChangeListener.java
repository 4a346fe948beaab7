package com.prisario.music.view;

/**
 * Told of a {@link VolumeSeekBar}'s level changes and of the user's drags on it.
 */
public interface ProgressChangeListener {

    void onVolumeProgressChanged(VolumeSeekBar seekBar, int progress, boolean fromUser);

    void onVolumeTrackingStarted(VolumeSeekBar seekBar);

    void onVolumeTrackingStopped(VolumeSeekBar seekBar);
}
