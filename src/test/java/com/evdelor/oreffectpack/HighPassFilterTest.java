/*
 * Checks the high-pass filter by measuring tones through it, by exercising its settings panel, and
 * by writing its settings and reading them back. A fresh filter has a cutoff of 2000 Hz and order
 * 2. TestAudio supplies the signals, the block playback and the level and peak measurements. The
 * tests cover clamping of the cutoff, selecting a single channel, how undo behaves when a change
 * is made through the panel, and fading when the order changes mid-play.
 */
package com.evdelor.oreffectpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;

import org.junit.jupiter.api.Test;

class HighPassFilterTest {

    @Test
    void applyKeepsAHighToneAndCutsALowOneMoreAtHigherOrder() {
        HighPassFilter filter = new HighPassFilter();
        filter.setCutoff(50000, false); // clamped to 20000
        assertEquals(20000f, filter.cutoff);
        filter.setCutoff(1000, false);
        // At a 1000 Hz cutoff, 8000 Hz must lose less than half a decibel. 250 Hz lies two octaves
        // below the cutoff, so at order 2 it must be about 24 dB down, at 12 dB per octave.
        assertTrue(TestAudio.toneGainDb(filter, 8000) > -0.5);
        double order2 = TestAudio.toneGainDb(filter, 250);
        assertEquals(-24, order2, 2);
        filter.setOrder(8, false);
        filter.startPlay();
        // Order 8 must put the same 250 Hz tone more than 40 dB below the order-2 figure.
        assertTrue(TestAudio.toneGainDb(filter, 250) < order2 - 40);
    }

    @Test
    void onlyTheSelectedChannelIsFiltered() {
        HighPassFilter filter = new HighPassFilter();
        int[] in = TestAudio.sine(200, 44100, 8192, 2, 0.1);
        int[] out = in.clone();
        // apply returns true, and only the second channel of the stereo 200 Hz tone may change.
        assertTrue(filter.apply(out, out.clone(), 2, 2, 44100, 0, -1, -1));
        // Channel 0 must be untouched across the whole tone, within 1e-9.
        assertEquals(TestAudio.rms(in, 2, 0, 0), TestAudio.rms(out, 2, 0, 0), 1e-9);
        // Channel 1 at 200 Hz, a decade below the 2000 Hz cutoff, must be under 1% of its input
        // from position 4096 on.
        assertTrue(TestAudio.rms(out, 2, 1, 4096) < 0.01 * TestAudio.rms(in, 2, 1, 4096));
    }

    @Test
    void panelSetsCutoffWithOneUndoStepAndRefusesBadFrequencies() throws Exception {
        HighPassFilter filter = new HighPassFilter();
        HighPassFilterPanel panel = new HighPassFilterPanel(filter, new AudioFormat(44100, 16, 2, true, false));
        List<Float> undone = new ArrayList<Float>();
        // The listener records the cutoff at the moment each undo event fires.
        filter.addUndoListener(e -> undone.add(filter.cutoff));
        panel.frequencyField.setText("500");
        // Enter alone sets the cutoff to 500 and moves the slider to 465.
        panel.actionPerformed(new ActionEvent(panel.frequencyField, 0, ""));
        assertEquals(500f, filter.cutoff);
        assertEquals(465, panel.frequencySlider.getValue());
        panel.focusLost(new FocusEvent(panel.frequencyField, FocusEvent.FOCUS_LOST));
        // Enter changes without undo; the commit on focus loss records the value before it
        assertEquals(List.of(2000f), undone);
        // Index 1 of the order box gives order 4.
        panel.orderBox.setSelectedIndex(1);
        assertEquals(4, filter.order);

        // A cutoff of 0 and a non-number must each raise exactly one dialog and leave both the
        // cutoff and its field at 500.
        for (String bad : new String[] { "0", "high" }) {
            panel.frequencyField.setText(bad);
            List<String> shown = TestAudio.closingDialogs(
                    () -> panel.focusLost(new FocusEvent(panel.frequencyField, FocusEvent.FOCUS_LOST)));
            assertEquals(1, shown.size());
            assertEquals(500f, filter.cutoff);
            assertEquals("500.0", panel.frequencyField.getText());
        }
        // The painted response curve must cover more than 100 pixels.
        assertTrue(TestAudio.paintedCurvePixels(panel) > 100);
    }

    @Test
    void aBlockDesignedWhileTheUndoEventIsHandledIsDesignedAgainAtTheNewCutoff() {
        HighPassFilter filter = new HighPassFilter(); // cutoff 2000 Hz
        // Play may start, and its first block run, while the setter has the old cutoff back
        filter.addUndoListener(e -> {
            // Play starts, and a silent block is designed, while the setter still has the old 2000
            // Hz cutoff in place.
            filter.startPlay();
            TestAudio.play(filter, new int[2048], 2, 44100, 1024);
        });
        // The true argument fires the undo event.
        filter.setCutoff(4000, true);
        int[] in = TestAudio.sine(1000, 44100, 66150, 2, 0.1);
        int[] out = TestAudio.play(filter, in, 2, 44100, 1024);
        // after the one-second crossfade: 1 kHz is 24 dB down at a 4000 Hz cutoff, 12 at 2000 Hz
        assertEquals(-24, 20 * Math.log10(TestAudio.rms(out, 2, 0, 50000) / TestAudio.rms(in, 2, 0, 50000)), 2);
    }

    @Test
    void aCutoffAboveHalfTheRateGivesNoClickAndARaisedOrLoweredOrderFadesFromTheOldSound() {
        HighPassFilter filter = new HighPassFilter();
        // At a 22050 Hz rate, the 15000 Hz cutoff is above half the rate. A 9900 Hz tone of
        // amplitude 0.1 must then never peak above 0.2.
        filter.setCutoff(15000, false);
        int[] out = TestAudio.play(filter, TestAudio.sine(9900, 22050, 22050, 2, 0.1), 2, 22050, 1024);
        assertTrue(TestAudio.peak(out, 0) < 0.2);

        HighPassFilter raised = new HighPassFilter(); // cutoff 2000 Hz, order 2
        int[] in = TestAudio.sine(8000, 44100, 8192, 2, 0.1);
        TestAudio.play(raised, in, 2, 44100, 1024);
        // The order is raised from 2 to 4 after a first play. The first 2048 samples after the
        // change must keep the level of an 8000 Hz tone, which is well above the cutoff, within
        // 0.005.
        raised.setOrder(4, false);
        out = TestAudio.play(raised, in, 2, 44100, 1024);
        assertEquals(TestAudio.rms(in, 2, 0, 0), TestAudio.rms(java.util.Arrays.copyOf(out, 2048), 2, 0, 0), 0.005);

        HighPassFilter lowered = new HighPassFilter();
        lowered.setOrder(8, false);
        // At 1000 Hz, below the cutoff, orders 8 and 2 give different levels. Equal levels either
        // side of the change therefore show that the sound fades from the old order instead of
        // jumping.
        double[] levels = TestAudio.levelsAround(lowered, 1000, () -> lowered.setOrder(2, false));
        assertEquals(levels[0], levels[1], 0.005);
    }

    @Test
    void settingsAndAutomationSurviveWriteAndRead() throws Exception {
        HighPassFilter filter = new HighPassFilter();
        filter.setOrder(6, false);
        filter.setCutoff(321.5f, false);
        // The single automation point at position 0 must read back as 700 at position 3 as well.
        filter.getAutomation(0).addPoint(0, 700);
        filter.getAutomation(0).setIsActive(true);
        HighPassFilter read = TestAudio.roundTrip(filter, new HighPassFilter());
        assertEquals(6, read.order);
        assertEquals(321.5f, read.cutoff);
        assertTrue(read.getAutomation(0).getIsActive());
        assertEquals(700f, read.getAutomation(0).getValueAt(3));
    }
}
