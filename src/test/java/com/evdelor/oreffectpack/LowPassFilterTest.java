/*
 * Checks the low-pass filter by measuring tones through it, driving its settings panel, and
 * writing its settings and reading them back. A fresh filter has a cutoff of 2000 Hz and order 2.
 * The tests cover the accepted orders, automation added to the cutoff, the one-second crossfade
 * after a change, redesign of blocks designed during an undo event, and cutoffs above half the
 * sample rate. TestAudio supplies the signals, the block playback and the level measurement.
 */
package com.evdelor.oreffectpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.FocusEvent;
import java.util.List;

import javax.sound.sampled.AudioFormat;

import org.junit.jupiter.api.Test;

class LowPassFilterTest {

    @Test
    void applyKeepsALowToneAndCutsAHighOneMoreAtHigherOrder() {
        LowPassFilter filter = new LowPassFilter();
        filter.setCutoff(1000, false);
        // At a 1000 Hz cutoff, 200 Hz must lose less than half a decibel. 4000 Hz lies two octaves
        // above the cutoff, so at order 2 it must be about 24 dB down.
        assertTrue(TestAudio.toneGainDb(filter, 200) > -0.5);
        double order2 = TestAudio.toneGainDb(filter, 4000);
        assertEquals(-24, order2, 2);
        filter.setOrder(5, false); // not 2, 4, 6 or 8: falls back to 2
        assertEquals(2, filter.order);
        filter.setOrder(8, false);
        filter.startPlay();
        // Order 8 must put the same 4000 Hz tone more than 40 dB below the order-2 figure.
        assertTrue(TestAudio.toneGainDb(filter, 4000) < order2 - 40);
    }

    @Test
    void activeAutomationIsAddedToTheCutoffAfterTheCrossfade() {
        LowPassFilter filter = new LowPassFilter();
        filter.setCutoff(500, false);
        // An automation value of 15000 is added to the 500 Hz cutoff, giving 15500 Hz. A 4000 Hz
        // tone that a 500 Hz cutoff would cut must then pass.
        filter.getAutomation(0).addPoint(0, 15000);
        filter.getAutomation(0).setIsActive(true);
        // The mono tone is 88200 long, two seconds at 44100 Hz. Measurement starts at 66150, one
        // and a half seconds in.
        int[] in = TestAudio.sine(4000, 44100, 88200, 1, 0.1);
        int[] out = TestAudio.play(filter, in, 1, 44100, 1024);
        // the crossfade to the new coefficients lasts one second
        assertEquals(1, TestAudio.rms(out, 1, 0, 66150) / TestAudio.rms(in, 1, 0, 66150), 0.02);
    }

    @Test
    void panelSetsCutoffAndOrderAndRefusesBadFrequencies() throws Exception {
        LowPassFilter filter = new LowPassFilter();
        LowPassFilterPanel panel = new LowPassFilterPanel(filter, new AudioFormat(44100, 16, 2, true, false));
        // A 1000 Hz cutoff entered in the field must also move the slider to 566.
        panel.frequencyField.setText("1000");
        panel.focusLost(new FocusEvent(panel.frequencyField, FocusEvent.FOCUS_LOST));
        assertEquals(1000f, filter.cutoff);
        assertEquals(566, panel.frequencySlider.getValue());
        // Index 2 of the order combo gives order 6.
        panel.orderCombo.setSelectedIndex(2);
        assertEquals(6, filter.order);

        // A value of 20001, just over the 20000 Hz limit, and a non-number must each raise exactly
        // one dialog and leave the cutoff and its field at 1000.
        for (String bad : new String[] { "20001", "low" }) {
            panel.frequencyField.setText(bad);
            List<String> shown = TestAudio.closingDialogs(
                    () -> panel.focusLost(new FocusEvent(panel.frequencyField, FocusEvent.FOCUS_LOST)));
            assertEquals(1, shown.size());
            assertEquals(1000f, filter.cutoff);
            assertEquals("1000.0", panel.frequencyField.getText());
        }
        // The painted response curve must cover more than 100 pixels.
        assertTrue(TestAudio.paintedCurvePixels(panel) > 100);
    }

    @Test
    void aBlockDesignedWhileTheUndoEventIsHandledIsDesignedAgainAtTheNewCutoff() {
        LowPassFilter filter = new LowPassFilter(); // cutoff 2000 Hz
        // Play may start, and its first block run, while the setter has the old cutoff back
        filter.addUndoListener(e -> {
            // Play starts, and a silent block is designed, while the setter still has the old 2000
            // Hz cutoff in place.
            filter.startPlay();
            TestAudio.play(filter, new int[2048], 2, 44100, 1024);
        });
        // The true argument fires the undo event that runs the listener.
        filter.setCutoff(1000, true);
        int[] in = TestAudio.sine(5000, 44100, 66150, 2, 0.1);
        int[] out = TestAudio.play(filter, in, 2, 44100, 1024);
        // after the one-second crossfade: 5 kHz is 28 dB down at a 1000 Hz cutoff, 16 at 2000 Hz
        assertEquals(-28, 20 * Math.log10(TestAudio.rms(out, 2, 0, 50000) / TestAudio.rms(in, 2, 0, 50000)), 2);
    }

    @Test
    void aCutoffAboveHalfTheRatePassesTheToneAndARaisedOrLoweredOrderFadesFromTheOldSound() {
        LowPassFilter filter = new LowPassFilter();
        // At a 22050 Hz rate, the 15000 Hz cutoff is above half the rate. A 1000 Hz tone must then
        // pass at its input level within 0.005.
        filter.setCutoff(15000, false);
        int[] in = TestAudio.sine(1000, 22050, 22050, 2, 0.1);
        assertEquals(TestAudio.rms(in, 2, 0, 11025), TestAudio.rms(TestAudio.play(filter, in, 2, 22050, 1024), 2, 0, 11025), 0.005);

        LowPassFilter raised = new LowPassFilter(); // cutoff 2000 Hz, order 2
        in = TestAudio.sine(300, 44100, 8192, 2, 0.1);
        TestAudio.play(raised, in, 2, 44100, 1024);
        // The order is raised from 2 to 4 after a first play. The first 2048 samples must keep the
        // level of a 300 Hz tone, far below the cutoff.
        raised.setOrder(4, false);
        int[] out = TestAudio.play(raised, in, 2, 44100, 1024);
        assertEquals(TestAudio.rms(in, 2, 0, 0), TestAudio.rms(java.util.Arrays.copyOf(out, 2048), 2, 0, 0), 0.005);

        LowPassFilter lowered = new LowPassFilter();
        lowered.setOrder(8, false);
        // At 4000 Hz, above the cutoff, orders 8 and 2 give different levels. Equal levels around
        // the change therefore show a fade from the old sound.
        double[] levels = TestAudio.levelsAround(lowered, 4000, () -> lowered.setOrder(2, false));
        assertEquals(levels[0], levels[1], 0.005);
    }

    @Test
    void settingsAndAutomationSurviveWriteAndRead() throws Exception {
        LowPassFilter filter = new LowPassFilter();
        filter.setOrder(4, false);
        filter.setCutoff(1234.5f, false);
        // A single point at position 1 must read back as -300 at position 5.
        filter.getAutomation(0).addPoint(1, -300);
        filter.getAutomation(0).setIsActive(true);
        LowPassFilter read = TestAudio.roundTrip(filter, new LowPassFilter());
        assertEquals(4, read.order);
        assertEquals(1234.5f, read.cutoff);
        assertTrue(read.getAutomation(0).getIsActive());
        assertEquals(-300f, read.getAutomation(0).getValueAt(5));
    }
}
