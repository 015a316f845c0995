/*
 * Checks the Limiter and its panel. A loud sine must come out with peaks held near the threshold,
 * and a quiet one must keep its level, including with an attack of 0 and with a lookahead longer
 * than the blocks. hasData must report whether a tail is still held. The panel's fields and
 * sliders must set the limiter, with bad threshold text refused. All five settings must survive a
 * write and read.
 */
package com.evdelor.oreffectpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.FocusEvent;
import java.util.List;

import javax.sound.sampled.AudioFormat;

import org.junit.jupiter.api.Test;

class LimiterTest {

    @Test
    void loudSignalIsHeldNearTheThresholdAndAQuietOnePassesUnchanged() {
        Limiter limiter = new Limiter();
        limiter.setThreshold(-3, false);
        // startPlay returns true here. Calling it again before each case resets the limiter's
        // state between runs.
        assertTrue(limiter.startPlay());
        int[] loud = TestAudio.play(limiter, TestAudio.sine(440, 44100, 44100, 2, 0.9), 2, 44100, 1024);
        // -0.9 dB is 2.1 dB over the threshold; ratio 10 leaves -2.8 dB, a peak of about 0.72
        double p = TestAudio.peak(loud, 44100);
        assertTrue(p < 0.76 && p > 0.65, "peak " + p);
        // After the loud tone the limiter still holds a tail of audio, so hasData is true.
        assertTrue(limiter.hasData());

        limiter.startPlay();
        int[] quiet = TestAudio.sine(440, 44100, 44100, 2, 0.1);
        int[] out = TestAudio.play(limiter, quiet, 2, 44100, 1024);
        // RMS is measured from frame 22050 on channel 1. A delay from the lookahead does not
        // change the RMS of a steady sine, so the levels can be compared without aligning the
        // samples.
        assertEquals(TestAudio.rms(quiet, 2, 1, 22050), TestAudio.rms(out, 2, 1, 22050), 1e-3);

        // an attack of 0 holds the first peaks too, and the tail ends with the input
        limiter.setAttack(0, false);
        limiter.startPlay();
        loud = TestAudio.play(limiter, TestAudio.sine(440, 44100, 8192, 2, 0.9), 2, 44100, 1024);
        p = TestAudio.peak(loud, 2 * 1024);
        assertTrue(p < 0.76 && p > 0.65, "peak " + p);
        // 4096 frames of zeros push the held tail out; after them nothing is left.
        TestAudio.play(limiter, new int[2 * 4096], 2, 44100, 1024);
        assertFalse(limiter.hasData());

        // a lookahead of 10 ms puts the gain tap more than two 256-frame blocks back
        limiter.setLookahead(10, false);
        limiter.startPlay();
        quiet = TestAudio.sine(440, 44100, 22528, 2, 0.1);
        out = TestAudio.play(limiter, quiet, 2, 44100, 256);
        // The RMS is taken over the second half of the 22528 frames, once the delayed output has
        // reached its steady level.
        assertEquals(TestAudio.rms(quiet, 2, 1, 11264), TestAudio.rms(out, 2, 1, 11264), 1e-3);
    }

    @Test
    void panelFieldsAndSlidersSetTheLimiterAndBadInputIsRefused() throws Exception {
        Limiter limiter = new Limiter();
        LimiterPanel panel = new LimiterPanel(limiter, new AudioFormat(44100, 16, 2, true, false));
        panel.thresholdField.setText("-3.5");
        panel.focusLost(new FocusEvent(panel.thresholdField, FocusEvent.FOCUS_LOST));
        assertEquals(-3.5f, limiter.threshold);
        // The threshold slider counts tenths of a decibel.
        assertEquals(-35, panel.thresholdSlider.getValue());

        panel.attackField.setText("12");
        panel.focusLost(new FocusEvent(panel.attackField, FocusEvent.FOCUS_LOST));
        // The attack field takes milliseconds and the limiter stores seconds, so 12 becomes 0.012.
        assertEquals(0.012f, limiter.attack, 1e-6);
        // a finer typed value stays when the slider shows it and when focus passes the slider
        panel.attackField.setText("13.5");
        panel.focusLost(new FocusEvent(panel.attackField, FocusEvent.FOCUS_LOST));
        panel.focusLost(new FocusEvent(panel.attackSlider, FocusEvent.FOCUS_LOST));
        // 13.5 ms cannot be shown exactly by the slider. Losing focus on the slider must not write
        // its rounded value back over the typed one.
        assertEquals(0.0135f, limiter.attack, 1e-6);

        panel.ratioSlider.setValue(4);
        panel.focusLost(new FocusEvent(panel.ratioSlider, FocusEvent.FOCUS_LOST));
        // A ratio slider value of 4 gives a ratio of 14.
        assertEquals(14f, limiter.ratio);
        panel.makeupSlider.setValue(7);
        // This slider sets the lookahead as soon as its value changes, with no focus event.
        assertEquals(7f, limiter.lookahead);

        // "0.5" is a number out of range and "low" is not a number. Each shows one dialog and
        // leaves -3.5.
        for (String bad : new String[] { "0.5", "low" }) {
            panel.thresholdField.setText(bad);
            List<String> shown = TestAudio.closingDialogs(
                    () -> panel.focusLost(new FocusEvent(panel.thresholdField, FocusEvent.FOCUS_LOST)));
            assertEquals(1, shown.size());
            assertEquals(-3.5f, limiter.threshold);
            assertEquals("-3.5", panel.thresholdField.getText());
        }
    }

    @Test
    void settingsSurviveWriteAndRead() throws Exception {
        Limiter limiter = new Limiter();
        limiter.setRatio(17, false);
        limiter.setThreshold(-4.5f, false);
        limiter.setAttack(0.015f, false);
        limiter.setRelease(0.3f, false);
        limiter.setLookahead(6, false);
        Limiter read = TestAudio.roundTrip(limiter, new Limiter());
        assertEquals(17f, read.ratio);
        assertEquals(-4.5f, read.threshold);
        assertEquals(0.015f, read.attack);
        assertEquals(0.3f, read.release);
        assertEquals(6f, read.lookahead);
    }
}
