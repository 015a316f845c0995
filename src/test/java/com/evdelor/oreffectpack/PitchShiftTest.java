/*
 * Checks the pitch shifter by correlating its output with single frequencies and by driving its
 * panel's fields, box and slider. Audio runs either through TestAudio.play or through apply called
 * per 4096-frame block with that block's start time in seconds, which the selection test needs.
 * The panel tests commit values by calling focusLost or actionPerformed directly, then read the
 * effect's fields back; bad entries must raise one dialog and leave every value as it was.
 */
package com.evdelor.oreffectpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;

import javax.sound.sampled.AudioFormat;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class PitchShiftTest {

    static final int FRAMES = 16 * 4096;

    /** Amplitude of one frequency in the left channel from a frame on (full scale 1). */
    private static double amplitude(int[] s, double freq, int fromFrame, int toFrame) {
        // A one-bin DFT of the left channel: for a steady tone of amplitude A over N frames the
        // two sums reach about A * N / 2 in length, so 2 * hypot / N returns A, 0.5 for the test
        // sines.
        double re = 0, im = 0;
        for (int i = fromFrame; i < toFrame; i++) {
            re += s[2 * i] / TestAudio.FULL * Math.cos(2 * Math.PI * freq * i / 44100);
            im += s[2 * i] / TestAudio.FULL * Math.sin(2 * Math.PI * freq * i / 44100);
        }
        return 2 * Math.hypot(re, im) / (toFrame - fromFrame);
    }

    @Test
    void theSemitoneBoxMovesATone() {
        PitchShift shift = new PitchShift();
        PitchShiftPanel panel = new PitchShiftPanel(shift, new AudioFormat(44100, 16, 2, true, false));
        // Index 12 is no shift, so 12 + 7 picks seven semitones up, a ratio of about 1.498.
        panel.semitoneBox.setSelectedIndex(12 + 7);
        assertEquals(Math.pow(2, 7 / 12.0), shift.pitchRatio, 1e-3);
        shift.startPlay();
        int[] out = TestAudio.play(shift, TestAudio.sine(440, 44100, FRAMES, 2, 0.5), 2, 44100, 4096);
        // Skipping the first 8192 frames, the fifth at about 659 Hz must be present and the 440 Hz
        // tone at least 50 times weaker.
        double fifth = amplitude(out, 440 * Math.pow(2, 7 / 12.0), 8192, FRAMES);
        assertTrue(fifth > 0.05);
        assertTrue(amplitude(out, 440, 8192, FRAMES) < fifth / 50);
        // The right channel's RMS times sqrt 2 is its amplitude, which must match the left's fifth
        // within 10 %, so both channels are shifted.
        assertEquals(fifth, TestAudio.rms(out, 2, 1, 8192) * Math.sqrt(2), fifth * 0.1);
    }

    @Test
    void aSelectionStartsTheShiftAtItsTimeInEveryBlock() {
        PitchShift shift = new PitchShift();
        shift.setPitchRatio(2, false);
        int[] out = TestAudio.sine(440, 44100, FRAMES, 2, 0.5);
        for (int i = 0; i < out.length; i += 2 * 4096) {
            int[] block = java.util.Arrays.copyOfRange(out, i, i + 2 * 4096);
            // The block's time is its first frame over 44100, and 0.5 is the selection start in
            // seconds.
            shift.apply(block, block.clone(), 2, 0, 44100, i / 2 / 44100.0, 0.5, -1);
            System.arraycopy(block, 0, out, i, block.length);
        }
        // 22000 frames is just under 0.5 s, so the tone before the start keeps its 0.5 amplitude;
        // from frame 24000, about 0.544 s, 440 Hz must be gone and the octave present.
        assertEquals(0.5, amplitude(out, 440, 0, 22000), 1e-3);
        assertTrue(amplitude(out, 440, 24000, FRAMES) < 0.01);
        assertTrue(amplitude(out, 880, 24000, FRAMES) > 0.05);
    }

    @Test
    void onlyTheChosenChannelIsShiftedAndANewSmoothingKeepsTheLevel() {
        int[] in = TestAudio.sine(440, 44100, FRAMES, 2, 0.5);
        for (int side = 1; side <= 2; side++) {
            PitchShift shift = new PitchShift();
            shift.setPitchRatio(2, false);
            int[] out = in.clone();
            for (int i = 0; i < out.length; i += 2 * 4096) {
                int[] block = java.util.Arrays.copyOfRange(out, i, i + 2 * 4096);
                // The fourth argument picks the channel: side 1 must shift only the left and side
                // 2 only the right.
                shift.apply(block, block.clone(), 2, side, 44100, i / 2 / 44100.0, -1, -1);
                System.arraycopy(block, 0, out, i, block.length);
            }
            int kept = 2 - side, moved = side - 1;
            double change = 0;
            for (int i = 0; i < FRAMES; i++) {
                assertEquals(in[2 * i + kept], out[2 * i + kept]);
                // The untouched channel must match the input sample for sample, and the shifted
                // one must differ somewhere by over 0.1 of full scale.
                change = Math.max(change, Math.abs(out[2 * i + moved] - in[2 * i + moved]) / TestAudio.FULL);
            }
            assertTrue(change > 0.1);
        }

        PitchShift changed = new PitchShift();
        TestAudio.play(changed, in, 2, 44100, 4096);
        // The smoothing changes after the effect has already played, yet its level must then
        // match, within 1 %, an effect that had 0.75 from the start.
        changed.setSmoothing(0.75f, false);
        PitchShift fresh = new PitchShift();
        fresh.setSmoothing(0.75f, false);
        double level = TestAudio.rms(TestAudio.play(fresh, in, 2, 44100, 4096), 2, 0, 8192);
        assertEquals(level, TestAudio.rms(TestAudio.play(changed, in, 2, 44100, 4096), 2, 0, 8192), level * 0.01);
    }

    @Test
    void tabbingThroughTheSemitoneBoxOrMovingTheCutoffSliderKeepsTheValue() throws Exception {
        PitchShift shift = new PitchShift();
        PitchShiftPanel panel = new PitchShiftPanel(shift, new AudioFormat(44100, 16, 2, true, false));
        panel.percentField.setText("103");
        panel.focusLost(new FocusEvent(panel.percentField, FocusEvent.FOCUS_LOST));
        // Losing focus from the semitone box must not snap the 1.03 ratio to a semitone step.
        panel.focusLost(new FocusEvent(panel.semitoneBox, FocusEvent.FOCUS_LOST));
        assertEquals(1.03f, shift.pitchRatio);

        JFrame frame = TestAudio.show(panel);
        SwingUtilities.invokeAndWait(() -> panel.frequencySlider.requestFocus());
        // Waits up to 2 s for the slider to take focus, so the value below is set while it holds
        // focus.
        for (int i = 0; i < 200 && !panel.frequencySlider.hasFocus(); i++)
            Thread.sleep(10);
        SwingUtilities.invokeAndWait(() -> panel.frequencySlider.setValue(500)); // 20 * 1000^0.5, about 632 Hz
        frame.dispose();
        // These asserts run after the frame is disposed, so any focus change that causes must
        // leave the slider and cutoff as set.
        assertEquals(500, panel.frequencySlider.getValue());
        assertEquals(632.5, shift.cutoffFrequency, 0.1);
    }

    @Test
    void panelFieldsAndBoxChangeTheEffectAndBadValuesAreRefused() throws Exception {
        PitchShift shift = new PitchShift();
        shift.setPitchRatio(1.03f, false);
        PitchShiftPanel panel = new PitchShiftPanel(shift, new AudioFormat(44100, 16, 2, true, false));
        assertEquals(1.03f, shift.pitchRatio);
        panel.frequencyField.setText("1000");
        panel.focusLost(new FocusEvent(panel.frequencyField, FocusEvent.FOCUS_LOST));
        panel.valueBox.setSelectedIndex(2);
        panel.percentField.setText("200");
        // actionPerformed, as from Enter, commits the percent field just as a focus loss does.
        panel.actionPerformed(new ActionEvent(panel.percentField, 0, ""));
        assertEquals(1000f, shift.cutoffFrequency, 10);
        assertEquals(PitchShift.frameSizes[2], shift.getFftSize());
        assertEquals(2f, shift.pitchRatio);
        // 200 % is an octave, index 24, twelve semitones above the index 12 unison.
        assertEquals(24, panel.semitoneBox.getSelectedIndex());

        JTextField[] fields = { panel.percentField, panel.timeField, panel.ratioField, panel.frequencyField };
        String[] bad = { "300", "5", "high", "30000" };
        for (int i = 0; i < fields.length; i++) {
            FocusEvent lost = new FocusEvent(fields[i], FocusEvent.FOCUS_LOST);
            fields[i].setText(bad[i]);
            assertEquals(1, TestAudio.closingDialogs(() -> panel.focusLost(lost)).size());
        }
        assertEquals(2f, shift.pitchRatio);
        assertEquals(0.02f, shift.getOverlap());
        assertEquals(0.95f, shift.getSmoothing());
        assertEquals(1000f, shift.cutoffFrequency, 10);
        // The refused percent text is replaced by the current ratio, written as 200.0.
        assertEquals("200.0", panel.percentField.getText());
    }

    @Test
    void aTypedRatioStaysWhenAnotherFieldIsCommitted() {
        PitchShift shift = new PitchShift();
        PitchShiftPanel panel = new PitchShiftPanel(shift, new AudioFormat(44100, 16, 2, true, false));
        panel.percentField.setText("150");
        panel.focusLost(new FocusEvent(panel.percentField, FocusEvent.FOCUS_LOST));
        panel.timeField.setText("60");
        panel.focusLost(new FocusEvent(panel.timeField, FocusEvent.FOCUS_LOST));
        assertEquals(1.5f, shift.pitchRatio);
        // 60 in the time field becomes an overlap of 0.06, and committing it must not undo the
        // typed 150 % ratio.
        assertEquals(0.06f, shift.getOverlap());
    }

    @Test
    void openingThePanelLeavesTheCutoffAsItIs() {
        PitchShift shift = new PitchShift();
        shift.setCutoffFrequency(5500, false);
        new PitchShiftPanel(shift, new AudioFormat(44100, 16, 2, true, false));
        assertEquals(5500f, shift.cutoffFrequency);
    }

    @Test
    void settingsSurviveWriteAndRead() throws Exception {
        PitchShift shift = new PitchShift();
        shift.setPitchRatio(0.75f, false);
        shift.setFftSize(2048, false);
        shift.setOverlap(0.05f, false);
        shift.setSmoothing(0.8f, false);
        shift.setCutoffFrequency(3000, false);
        PitchShift read = TestAudio.roundTrip(shift, new PitchShift());
        assertEquals(0.75f, read.pitchRatio);
        assertEquals(2048, read.getFftSize());
        assertEquals(0.05f, read.getOverlap());
        assertEquals(0.8f, read.getSmoothing());
        assertEquals(3000f, read.cutoffFrequency);
    }
}
