/*
 * Checks the NoiseGate and its panel. A tone below the threshold must be silenced on both
 * channels, and one above it must pass whole. That includes every period of a tone with an attack
 * of 0, and a lookahead longer than the blocks, after which the tail must end. The panel's fields
 * and sliders must reach the gate, with bad threshold text refused. All four settings must survive
 * a write and read.
 */
package com.evdelor.oreffectpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.FocusEvent;
import java.util.List;

import javax.sound.sampled.AudioFormat;

import org.junit.jupiter.api.Test;

class NoiseGateTest {

    @Test
    void signalUnderTheThresholdIsSilencedAndOneOverItPasses() {
        NoiseGate gate = new NoiseGate();
        gate.setThreshold(-30, false);
        assertTrue(gate.startPlay());
        // A peak of 0.01 is -40 dBFS, 10 dB under the -30 dB threshold.
        int[] quiet = TestAudio.sine(440, 44100, 44100, 2, 0.01);
        int[] out = TestAudio.play(gate, quiet, 2, 44100, 1024);
        // From frame 22050, the second half, the output must fall below 15% of the input RMS on
        // each channel.
        assertTrue(TestAudio.rms(out, 2, 0, 22050) < 0.15 * TestAudio.rms(quiet, 2, 0, 22050));
        assertTrue(TestAudio.rms(out, 2, 1, 22050) < 0.15 * TestAudio.rms(quiet, 2, 1, 22050));

        // startPlay resets the gate so the loud tone starts from a fresh state.
        gate.startPlay();
        int[] loud = TestAudio.sine(440, 44100, 44100, 2, 0.5);
        out = TestAudio.play(gate, loud, 2, 44100, 1024);
        assertEquals(TestAudio.rms(loud, 2, 0, 22050), TestAudio.rms(out, 2, 0, 22050), 1e-3);
    }

    @Test
    void aToneOverTheThresholdPassesWholeInEveryBlock() {
        NoiseGate gate = new NoiseGate();
        gate.setThreshold(-35, false);
        gate.setAttack(0, false);
        gate.startPlay();
        // a -30 dBFS tone at 441 Hz, a period of 100 frames
        int[] in = TestAudio.sine(441, 44100, 32768, 2, Math.pow(10, -1.5));
        int[] out = TestAudio.play(gate, in, 2, 44100, 1024);
        // Each window is one 100-frame period, 200 interleaved samples, taken from frame 16384
        // onward. If the gate closed near a zero crossing, that period's RMS would drop below the
        // input's.
        for (int f = 16384; f + 100 <= 32768; f += 100) {
            double r = TestAudio.rms(java.util.Arrays.copyOfRange(out, 2 * f, 2 * f + 200), 2, 0, 0);
            assertEquals(TestAudio.rms(in, 2, 0, 0), r, 0.01 * r);
        }
    }

    @Test
    void aLongLookaheadWithSmallBlocksPassesTheToneAndItsTailEnds() {
        NoiseGate gate = new NoiseGate();
        gate.setThreshold(-30, false);
        gate.setLookahead(10, false);
        gate.startPlay();
        // the output lies 101 + 441 frames back, more than two 256-frame blocks
        int[] loud = TestAudio.sine(440, 44100, 22528, 2, 0.5);
        int[] out = TestAudio.play(gate, loud, 2, 44100, 256);
        // RMS over the second half compares the levels without aligning the delayed samples.
        assertEquals(TestAudio.rms(loud, 2, 0, 11264), TestAudio.rms(out, 2, 0, 11264), 1e-3);
        // Zeros fed in small blocks flush the tail; after them the gate holds nothing.
        TestAudio.play(gate, new int[2 * 4096], 2, 44100, 256);
        assertFalse(gate.hasData());
    }

    @Test
    void panelFieldsAndSlidersSetTheGateAndBadInputIsRefused() throws Exception {
        NoiseGate gate = new NoiseGate();
        NoiseGatePanel panel = new NoiseGatePanel(gate, new AudioFormat(44100, 16, 2, true, false));
        panel.thresholdField.setText("-25.5");
        panel.focusLost(new FocusEvent(panel.thresholdField, FocusEvent.FOCUS_LOST));
        assertEquals(-25.5f, gate.threshold);
        // The threshold slider counts tenths of a decibel.
        assertEquals(-255, panel.thresholdSlider.getValue());

        panel.decayField.setText("80");
        panel.focusLost(new FocusEvent(panel.decayField, FocusEvent.FOCUS_LOST));
        // The decay field writes the release value and, below, the hold slider writes the attack
        // value, each taken unchanged.
        assertEquals(80, gate.release);
        panel.holdSlider.setValue(20);
        panel.focusLost(new FocusEvent(panel.holdSlider, FocusEvent.FOCUS_LOST));
        // The hold slider needs a focus loss here to commit its value.
        assertEquals(20, gate.attack);

        // "-5" is refused as out of range and "soft" is not a number. Each shows one dialog and
        // keeps -25.5.
        for (String bad : new String[] { "-5", "soft" }) {
            panel.thresholdField.setText(bad);
            List<String> shown = TestAudio.closingDialogs(
                    () -> panel.focusLost(new FocusEvent(panel.thresholdField, FocusEvent.FOCUS_LOST)));
            assertEquals(1, shown.size());
            assertEquals(-25.5f, gate.threshold);
            assertEquals("-25.5", panel.thresholdField.getText());
        }
    }

    @Test
    void settingsSurviveWriteAndRead() throws Exception {
        NoiseGate gate = new NoiseGate();
        gate.setThreshold(-42.5f, false);
        gate.setAttack(17, false);
        gate.setRelease(66, false);
        gate.setLookahead(4, false);
        NoiseGate read = TestAudio.roundTrip(gate, new NoiseGate());
        assertEquals(-42.5f, read.threshold);
        assertEquals(17, read.attack);
        assertEquals(66, read.release);
        assertEquals(4f, read.lookahead);
    }
}
