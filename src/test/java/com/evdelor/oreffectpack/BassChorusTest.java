/*
 * Checks BassChorus's voice delays, its low-pass filtering of the wet path, its handling of blocks
 * past a selection, mono input, its panel and its saved settings. Delays are found from the
 * loudest frame after single-sample clicks. Filter response comes from TestAudio.toneGainDb.
 */
package com.evdelor.oreffectpack;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.FocusEvent;

import javax.sound.sampled.AudioFormat;

import org.junit.jupiter.api.Test;

class BassChorusTest {

    /** The frame of the loudest sample of one channel in a range. */
    private static int peak(int[] out, int channel, int from, int to) {
        // Samples are interleaved, so frame f of a channel sits at 2*f+channel. A tie keeps the
        // earlier frame, because only a strictly louder sample replaces best.
        int best = from;
        for (int f = from; f < to; f++)
            if (Math.abs(out[2 * f + channel]) > Math.abs(out[2 * best + channel]))
                best = f;
        return best;
    }

    @Test
    void theVoicesRepeatOnlyTheLowPassedInputAndTheirDelayDrifts() {
        BassChorus chorus = new BassChorus();
        chorus.setDryMix(0, false);
        chorus.setLeftDepth(20, false);
        chorus.startPlay();
        // 48*1024 = 49152 stereo frames hold one click at frame 0 and another a second later, at
        // frame 44100.
        int[] in = new int[2 * 48 * 1024];
        for (int f : new int[] { 0, 44100 }) {
            in[2 * f] = (int) (0.8 * TestAudio.FULL);
            in[2 * f + 1] = (int) (0.8 * TestAudio.FULL);
        }
        int[] out = TestAudio.play(chorus, in, 2, 44100, 1024);
        // the 441-tap low pass (400 Hz floor) adds 220 frames to the 15..35 ms of the voice
        int first = peak(out, 0, 0, 4000);
        int later = peak(out, 0, 44100, 48100) - 44100;
        for (int d : new int[] { first, later })
            assertTrue(d >= 220 + 661 && d <= 220 + 1544, first + " " + later);
        // A second apart the voice delay must have moved, or the modulation is not running.
        assertNotEquals(first, later);

        BassChorus bass = new BassChorus();
        bass.setDryMix(0, false);
        bass.startPlay();
        // 100 Hz must pass within 0.5 dB of unity while 5000 Hz falls below -60 dB. startPlay is
        // called again before the second tone so the first tone's state is cleared.
        assertEquals(0, TestAudio.toneGainDb(bass, 100), 0.5);
        bass.startPlay();
        assertTrue(TestAudio.toneGainDb(bass, 5000) < -60);
    }

    @Test
    void aBlockPastTheSelectionEndAndTheLongestDelayIsLeftAlone() {
        BassChorus chorus = new BassChorus();
        chorus.setDryMix(0.5f, false);
        chorus.startPlay();
        int[] in = TestAudio.sine(100, 44100, 1024, 2, 0.1);
        int[] block = in.clone();
        // one second past a selection that ends at 0.5 s, with delays of at most 35 ms
        assertTrue(chorus.apply(block, block.clone(), 2, 0, 44100, 1.5, 0, 0.5));
        assertArrayEquals(in, block);
    }

    @Test
    void monoInputKeepsItsDrySignal() {
        BassChorus chorus = new BassChorus();
        chorus.setWetMix(0, false);
        chorus.startPlay();
        int[] in = TestAudio.sine(100, 44100, 8 * 1024, 1, 0.1);
        int[] out = TestAudio.play(chorus, in, 1, 44100, 1024);
        // With wet at 0 the single channel must come out at the input's RMS within 1e-6.
        assertEquals(TestAudio.rms(in, 1, 0, 0), TestAudio.rms(out, 1, 0, 0), 1e-6);
    }

    @Test
    void panelFieldsSetTheEffectAndBadValuesAreRefused() throws Exception {
        BassChorus chorus = new BassChorus();
        BassChorusPanel panel = new BassChorusPanel(chorus, new AudioFormat(44100, 16, 2, true, false));
        // Typing 5 in speedField is expected to set leftVoices, and 900 in frequencyField sets
        // filterCutoff.
        panel.speedField.setText("5");
        panel.focusLost(new FocusEvent(panel.speedField, FocusEvent.FOCUS_LOST));
        panel.frequencyField.setText("900");
        panel.focusLost(new FocusEvent(panel.frequencyField, FocusEvent.FOCUS_LOST));
        assertEquals(5, chorus.leftVoices);
        assertEquals(900f, chorus.filterCutoff);

        // "299" is out of range and "deep" is not a number; each shows one dialog and the cutoff
        // stays 900.
        for (String bad : new String[] { "299", "deep" }) {
            panel.frequencyField.setText(bad);
            assertEquals(1, TestAudio.closingDialogs(
                    () -> panel.focusLost(new FocusEvent(panel.frequencyField, FocusEvent.FOCUS_LOST))).size());
            assertEquals(900f, chorus.filterCutoff);
        }
        panel.highModeButton.setSelected(true);
        assertTrue(chorus.crossChannel);

        // the default depth of 0.5 and a typed cutoff of 900.5 stay when focus passes their sliders
        panel.frequencyField.setText("900.5");
        panel.focusLost(new FocusEvent(panel.frequencyField, FocusEvent.FOCUS_LOST));
        panel.focusLost(new FocusEvent(panel.feedbackSlider, FocusEvent.FOCUS_LOST));
        panel.focusLost(new FocusEvent(panel.frequencySlider, FocusEvent.FOCUS_LOST));
        assertEquals(0.5f, chorus.leftDepth);
        assertEquals(900.5f, chorus.filterCutoff);
    }

    @Test
    void settingsSurviveWriteAndRead() throws Exception {
        BassChorus chorus = new BassChorus();
        chorus.setRightVoices(9, false);
        chorus.setLeftMinDelay(20, false);
        chorus.setFilterFloor(200, false);
        chorus.setRightInvert(true, false);
        BassChorus back = TestAudio.roundTrip(chorus, new BassChorus());
        assertEquals(9, back.rightVoices);
        assertEquals(20f, back.leftMinDelay);
        assertEquals(200f, back.filterFloor);
        assertTrue(back.rightInvert);
    }
}
