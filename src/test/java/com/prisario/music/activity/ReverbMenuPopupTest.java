/*
 * Checks the equalizer screen's reverb menu against the PresetReverb on the playing session.
 * Choosing "Large hall" enables the reverb with PRESET_LARGEHALL and shows the name. Choosing
 * "None" disables that same reverb instead of setting another preset. The effect shadows stand in
 * for device effects, and clickMenu is inherited from LibraryScreens.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.audiofx.PresetReverb;

import org.junit.Test;
import org.robolectric.annotation.Config;

import app.player2.TestMedia;
import app.video.LibraryScreens;
import free.mediaplayer.hd.video.player.R;

@Config(shadows = {TestMedia.DeviceEffect.class, TestMedia.DeviceEqualizer.class})
public class ReverbMenuPopupTest extends LibraryScreens {

    @Test
    public void chosenReverbIsAppliedToThePlayingSession() {
        // The equalizer screen is reached through the helpers of ActivityEqualizerTest, with a
        // song already playing.
        ActivityEqualizer screen = ActivityEqualizerTest.openFromMenu(ActivityEqualizerTest.launchAndPlay()).get();
        screen.findViewById(R.id.equalizer_box).performClick();
        screen.findViewById(R.id.equalizer_reverb_layout).performClick();
        clickMenu("Large hall");
        PresetReverb reverb = TestMedia.effect(PresetReverb.class);
        assertTrue(reverb.getEnabled());
        assertEquals(PresetReverb.PRESET_LARGEHALL, reverb.getPreset());
        assertEquals("Large hall", ActivityEqualizerTest.text(screen, R.id.equalizer_reverb));

        screen.findViewById(R.id.equalizer_reverb_layout).performClick();
        clickMenu("None");
        // The reverb object fetched earlier is checked again, so "None" must act on that same
        // instance.
        assertFalse(reverb.getEnabled());
        assertEquals("None", ActivityEqualizerTest.text(screen, R.id.equalizer_reverb));
    }
}
