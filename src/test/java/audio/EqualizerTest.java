/*
 * Robolectric tests of the app's Equalizer and AudioSessionManager against shadowed device
 * effects. Each test points the manager at an audio session and reads back the platform
 * android.media.audiofx.Equalizer that TestMedia holds for it, so the asserted levels are those
 * applied to the platform effect. The tests cover preset numbering and naming, clamping of band
 * levels, the slider-to-level conversion in EqualizerHelper, and the balance processor that scales
 * the two PCM channels.
 */
package audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.audio.AudioProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.player2.TestMedia;
import app.util.EqualizerHelper;

/** The preset and band-level rules of the equalizer, on a session's effects as a phone has them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestMedia.DeviceEffect.class, TestMedia.DeviceEqualizer.class})
public class EqualizerTest {

    // Setting the session id makes the manager work on that session; TestMedia.effect then gives
    // the platform equalizer whose band levels the assertions read.
    private static android.media.audiofx.Equalizer onSession(int session) {
        AudioSessionManager.getInstance().setAudioSessionId(session);
        return TestMedia.effect(android.media.audiofx.Equalizer.class);
    }

    @Test
    public void presetsAreCustomBuiltInThenSavedUnderUniqueNames() {
        onSession(41);
        Equalizer equalizer = AudioSessionManager.getInstance().getEqualizer();
        // There are eleven presets, with Custom at index 0, and a fresh session starts on Normal.
        assertEquals(11, equalizer.getPresets().size());
        assertEquals("Custom", equalizer.getPresets().get(0).getName());
        assertEquals("Normal", equalizer.getPreset().getName());

        // Changing any band switches to Custom at index 0.
        equalizer.setBandLevel(1, 200);
        assertEquals(0, equalizer.getPresetIndex());
        // "rock" is refused, and "MINE" is refused once "Mine" exists, so names are compared
        // without regard to case; an accepted name is added at index 11 and selected.
        assertFalse(equalizer.savePreset("rock"));
        assertTrue(equalizer.savePreset("Mine"));
        assertFalse(equalizer.savePreset("MINE"));
        assertEquals(11, equalizer.getPresetIndex());
        assertEquals("Mine", equalizer.getPreset().getName());

        // A saved preset keeps its levels while the custom ones change; a new session starts on it.
        equalizer.setBandLevel(1, -300);
        equalizer.setPreset(11);
        android.media.audiofx.Equalizer effect = onSession(43);
        assertEquals("Mine", AudioSessionManager.getInstance().getEqualizer().getPreset().getName());
        assertEquals(200, effect.getBandLevel((short) 1));
    }

    @Test
    public void bandLevelsStayInRangeAndKeepThePresetsOtherBands() {
        android.media.audiofx.Equalizer effect = onSession(42);
        Equalizer equalizer = AudioSessionManager.getInstance().getEqualizer();
        // Preset 10 puts band 0 at 500. Its other bands stay when bands 2 and 4 are set to 2000
        // and -2000, which are clamped to 1500 and -1500.
        equalizer.setPreset(10);
        assertEquals(500, effect.getBandLevel((short) 0));
        equalizer.setBandLevel(2, 2000);
        equalizer.setBandLevel(4, -2000);
        assertEquals(0, equalizer.getPresetIndex());
        short[] expected = {500, 300, 1500, 300, -1500};
        for (short band = 0; band < expected.length; band++) {
            assertEquals(expected[band], effect.getBandLevel(band));
        }
        // toLevel maps a 0..1 slider onto -1500..1500 with 0.5 at 0; -0.5 would give -3000 and is
        // clamped to -1500.
        assertEquals(-1500, EqualizerHelper.toLevel(-0.5f));
        assertEquals(0, EqualizerHelper.toLevel(0.5f));
        assertEquals(1500, EqualizerHelper.toLevel(1f));
    }

    @Test
    public void balanceScalesEachChannelOnlyWhileOn() throws Exception {
        AudioSessionManager manager = AudioSessionManager.getInstance();
        manager.setLeftLevel(0.5f, false);
        manager.setRightLevel(0f, false);
        AudioProcessor balance = new AudioSessionManager.BalanceProcessor();
        // Two-channel 16-bit PCM at 8000 Hz; following ExoPlayer's AudioProcessor contract, flush
        // after configure makes the new format active before input is queued.
        balance.configure(new AudioProcessor.AudioFormat(8000, 2, C.ENCODING_PCM_16BIT));
        balance.flush();
        for (boolean on : new boolean[]{false, true}) {
            manager.setBalanceEnabled(on, false);
            // One stereo frame with 1000 on each channel, written in native byte order and flipped
            // so it can be read.
            balance.queueInput(ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder())
                    .putShort((short) 1000).putShort((short) 1000).flip());
            ByteBuffer out = balance.getOutput();
            // While balance is off, samples pass through unchanged; while it is on, left is scaled
            // by 0.5 and right by 0, so 1000 becomes 500 and 0.
            assertEquals(on ? 500 : 1000, out.getShort());
            assertEquals(on ? 0 : 1000, out.getShort());
        }
    }
}
