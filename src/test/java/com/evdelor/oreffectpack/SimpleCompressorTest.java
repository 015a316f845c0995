/*
 * Tests the compressor on its own input: loud tones are reduced above the threshold, quiet ones
 * pass, the level holds steady across blocks and the tail ends after silence. The panel test
 * checks how fields, the ratio slider and the mode radio set the effect and how bad text is
 * refused, and the round trip checks the settings after writing and reading.
 */
package com.evdelor.oreffectpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.FocusEvent;
import java.util.List;

import javax.sound.sampled.AudioFormat;

import org.junit.jupiter.api.Test;

class SimpleCompressorTest {

    /**
     * Restarts play, runs 32768 frames of a 440 Hz tone in 1024-frame blocks and returns the right
     * channel's RMS over the last 16384 frames.
     */
    static double outRms(SimpleCompressor c, double amplitude) {
        c.startPlay();
        int[] out = TestAudio.play(c, TestAudio.sine(440, 44100, 32768, 2, amplitude), 2, 44100, 1024);
        return TestAudio.rms(out, 2, 1, 16384);
    }

    @Test
    void loudSignalIsCompressedAboveTheThresholdAndAQuietOnePasses() {
        SimpleCompressor c = new SimpleCompressor();
        // threshold -30 dB, ratio 3: a -0.9 dB peak comes out at -30 + 29.1 / 3 = -20.3 dB
        double expected = Math.pow(10, (-30 + (20 * Math.log10(0.9) + 30) / 3) / 20) / Math.sqrt(2);
        assertEquals(expected, outRms(c, 0.9), 0.05 * expected);
        // 0.01 peaks at -40 dB, under the threshold, so it must come out at its own RMS.
        assertEquals(0.01 / Math.sqrt(2), outRms(c, 0.01), 1e-4);
        // the output gain is applied after the envelope
        c.setGainDb(6, false);
        // 6 dB is a factor of about 1.995, so a 0.01 peak comes out near 0.02.
        assertEquals(0.02 / Math.sqrt(2), outRms(c, 0.01), 2e-4);
        // parallel mix: half compressed, half untouched
        c.setGainDb(0, false);
        c.setMixToMono(true);
        // The expected value is the mean of the untouched RMS, about 0.636, and the compressed
        // 0.068, about 0.352.
        assertEquals((0.9 / Math.sqrt(2) + expected) / 2, outRms(c, 0.9), 0.05 * expected);
    }

    @Test
    void aSteadyToneKeepsOneLevelAcrossTheBlocks() {
        SimpleCompressor c = new SimpleCompressor();
        c.startPlay();
        // 441 Hz: each 100-frame period of a steady output has the same level
        int[] out = TestAudio.play(c, TestAudio.sine(441, 44100, 32768, 2, 0.5), 2, 44100, 1024);
        double lo = 1, hi = 0;
        // 163 windows from frame 16384; block edges every 1024 frames fall inside many of them, so
        // any level step at an edge would widen the spread.
        for (int f = 16384; f + 100 <= 32768; f += 100) {
            // 200 ints are 100 stereo frames, and the RMS is over their left channel from the
            // start.
            double r = TestAudio.rms(java.util.Arrays.copyOfRange(out, 2 * f, 2 * f + 200), 2, 0, 0);
            lo = Math.min(lo, r);
            hi = Math.max(hi, r);
        }
        assertEquals(0, 20 * Math.log10(hi / lo), 0.1);
    }

    @Test
    void theTailEndsWhenTheInputHasEnded() {
        SimpleCompressor c = new SimpleCompressor();
        outRms(c, 0.5);
        assertTrue(c.hasData());
        // 8192 ints are 4096 frames of silence, about 93 ms, after which no tail may remain.
        TestAudio.play(c, new int[2 * 4096], 2, 44100, 1024);
        assertFalse(c.hasData());
    }

    @Test
    void panelControlsSetTheCompressorAndBadInputIsRefused() throws Exception {
        SimpleCompressor c = new SimpleCompressor();
        SimpleCompressorPanel panel = new SimpleCompressorPanel(c, new AudioFormat(44100, 16, 2, true, false));
        panel.thresholdField.setText("-20.5");
        panel.focusLost(new FocusEvent(panel.thresholdField, FocusEvent.FOCUS_LOST));
        assertEquals(-20.5f, c.thresholdDb);
        assertEquals(-205, panel.thresholdSlider.getValue());

        panel.ratioSlider.setValue(50);
        assertEquals(5f, c.upperRatio);
        // 50 gives an upper ratio of 5, while 130 leaves the upper at 1 and sets a lower ratio of
        // 5.
        panel.ratioSlider.setValue(130);
        assertEquals(1f, c.upperRatio);
        assertEquals(5f, c.lowerRatio);

        // The mix slider is enabled only once the parallel mode, detectMode 1, is chosen.
        assertTrue(!panel.mixSlider.isEnabled());
        panel.parallelRadio.doClick();
        assertEquals(1, c.detectMode);
        assertTrue(panel.mixSlider.isEnabled());

        // 1 is a threshold above 0 dB and deep is not a number; each raises one dialog and the
        // field goes back to -20.5.
        for (String bad : new String[] { "1", "deep" }) {
            panel.thresholdField.setText(bad);
            List<String> shown = TestAudio.closingDialogs(
                    () -> panel.focusLost(new FocusEvent(panel.thresholdField, FocusEvent.FOCUS_LOST)));
            assertEquals(1, shown.size());
            assertEquals(-20.5f, c.thresholdDb);
            assertEquals("-20.5", panel.thresholdField.getText());
        }
        // a finer typed value stays when the slider shows it and when focus passes the slider
        panel.thresholdField.setText("-20.75");
        panel.focusLost(new FocusEvent(panel.thresholdField, FocusEvent.FOCUS_LOST));
        // -20.75 falls between the slider's 0.1 dB steps, so losing focus from the slider must not
        // round it.
        panel.focusLost(new FocusEvent(panel.thresholdSlider, FocusEvent.FOCUS_LOST));
        assertEquals(-20.75f, c.thresholdDb);
    }

    @Test
    void openingThePanelLeavesAFractionalAttackAsItIs() {
        SimpleCompressor c = new SimpleCompressor();
        c.setAttackMs(0.25f, false);
        new SimpleCompressorPanel(c, new AudioFormat(44100, 16, 2, true, false));
        assertEquals(0.25f, c.attackMs);
    }

    @Test
    void settingsSurviveWriteAndRead() throws Exception {
        SimpleCompressor c = new SimpleCompressor();
        c.setMixToMono(true);
        c.setRatios(4, 2, false);
        c.setThresholdDb(-12.5f, false);
        c.setAttackMs(30, false);
        c.setReleaseMs(700, false);
        c.setGainDb(-3.5f, false);
        c.setLookaheadMs(5, false);
        c.setDetectMode(1, false);
        c.setRmsWindowMs(40, false);
        SimpleCompressor read = TestAudio.roundTrip(c, new SimpleCompressor());
        assertTrue(read.mixToMono);
        assertEquals(4f, read.upperRatio);
        assertEquals(2f, read.lowerRatio);
        assertEquals(-12.5f, read.thresholdDb);
        assertEquals(30f, read.attackMs);
        assertEquals(700f, read.releaseMs);
        assertEquals(-3.5f, read.gainDb);
        assertEquals(5f, read.lookaheadMs);
        assertEquals(1, read.detectMode);
        assertEquals(40f, read.rmsWindowMs);
    }
}
