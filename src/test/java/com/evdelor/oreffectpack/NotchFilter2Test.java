/*
 * Checks the notch filter by measuring tones through it, driving its settings panel, and writing
 * its settings and reading them back. A fresh filter has its notch at 4000 Hz and order 2. The
 * panel test sets baseFrequency and secondFrequency through two separate fields. The tests cover
 * widening the notch with order, automation moving the notch after the crossfade, redesign of
 * blocks designed during an undo event, and fading when the order changes.
 */
package com.evdelor.oreffectpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.FocusEvent;
import java.util.List;

import javax.sound.sampled.AudioFormat;

import org.junit.jupiter.api.Test;

class NotchFilter2Test {

    @Test
    void applyCutsTheNotchAndHigherOrdersWidenIt() {
        NotchFilter2 filter = new NotchFilter2(); // notch at 4000 Hz, order 2
        // The notch tone must be cut by more than 30 dB, while 500 Hz must pass within half a
        // decibel.
        assertTrue(TestAudio.toneGainDb(filter, 4000) < -30);
        assertEquals(0, TestAudio.toneGainDb(filter, 500), 0.5);
        double order2 = TestAudio.toneGainDb(filter, 4500);
        filter.setOrder(8, false);
        filter.startPlay();
        // At 4500 Hz, just beside the notch, order 8 must cut more than three times as many
        // decibels as order 2 did.
        assertTrue(TestAudio.toneGainDb(filter, 4500) < 3 * order2);
    }

    @Test
    void automationMovesTheNotchAfterTheCrossfade() {
        NotchFilter2 filter = new NotchFilter2();
        // An automation offset of -3000 moves the notch from 4000 Hz to 1000 Hz.
        filter.getAutomation(0).addPoint(0, -3000);
        filter.getAutomation(0).setIsActive(true);
        // The two-second mono 1000 Hz tone is measured from one and a half seconds in, past the
        // crossfade, and must be below 5% of its input.
        int[] in = TestAudio.sine(1000, 44100, 88200, 1, 0.1);
        int[] out = TestAudio.play(filter, in, 1, 44100, 1024);
        assertTrue(TestAudio.rms(out, 1, 0, 66150) < 0.05 * TestAudio.rms(in, 1, 0, 66150));
    }

    @Test
    void aBlockDesignedWhileTheUndoEventIsHandledIsDesignedAgainAtTheNewFrequency() {
        NotchFilter2 filter = new NotchFilter2(); // notch at 4000 Hz
        // Play may start, and its first block run, while the setter has the old frequency back
        filter.addUndoListener(e -> {
            // Play starts, and a silent mono block is designed, while the setter still has the old
            // 4000 Hz notch in place.
            filter.startPlay();
            TestAudio.play(filter, new int[1024], 1, 44100, 1024);
        });
        // The true argument fires the undo event.
        filter.setFrequency(1000, true);
        int[] in = TestAudio.sine(1000, 44100, 66150, 1, 0.1);
        int[] out = TestAudio.play(filter, in, 1, 44100, 1024);
        // From position 50000 on, the 1000 Hz tone must be below 5% of its input. That requires
        // the block designed inside the listener to be redone at the new notch.
        assertTrue(TestAudio.rms(out, 1, 0, 50000) < 0.05 * TestAudio.rms(in, 1, 0, 50000));
    }

    @Test
    void panelSetsFrequenciesAndOrderAndRefusesBadText() throws Exception {
        NotchFilter2 filter = new NotchFilter2();
        NotchFilter2Panel panel = new NotchFilter2Panel(filter, new AudioFormat(44100, 16, 2, true, false));
        // Each field feeds its own frequency. A base of 1000 Hz also moves its slider to 566.
        panel.frequency1Field.setText("1000");
        panel.focusLost(new FocusEvent(panel.frequency1Field, FocusEvent.FOCUS_LOST));
        panel.frequency2Field.setText("300");
        panel.focusLost(new FocusEvent(panel.frequency2Field, FocusEvent.FOCUS_LOST));
        assertEquals(1000f, filter.baseFrequency);
        assertEquals(300f, filter.secondFrequency);
        assertEquals(566, panel.frequency1Slider.getValue());
        // Index 2 of the order box gives order 6.
        panel.orderBox.setSelectedIndex(2);
        assertEquals(6, filter.order);

        // A frequency of 1 and a non-number must each raise exactly one dialog and leave
        // baseFrequency and its field at 1000.
        for (String bad : new String[] { "1", "hum" }) {
            panel.frequency1Field.setText(bad);
            List<String> shown = TestAudio.closingDialogs(
                    () -> panel.focusLost(new FocusEvent(panel.frequency1Field, FocusEvent.FOCUS_LOST)));
            assertEquals(1, shown.size());
            assertEquals(1000f, filter.baseFrequency);
            assertEquals("1000.0", panel.frequency1Field.getText());
        }
        // The painted response curve must cover more than 100 pixels.
        assertTrue(TestAudio.paintedCurvePixels(panel) > 100);
    }

    @Test
    void aNotchAboveHalfTheRateLeavesALowToneAndARaisedOrLoweredOrderFadesFromTheOldSound() {
        NotchFilter2 filter = new NotchFilter2();
        // At a 22050 Hz rate, the 15000 Hz notch is above half the rate. A 1000 Hz tone must then
        // pass at its input level within 0.005.
        filter.setFrequency(15000, false);
        int[] in = TestAudio.sine(1000, 22050, 22050, 2, 0.1);
        assertEquals(TestAudio.rms(in, 2, 0, 11025), TestAudio.rms(TestAudio.play(filter, in, 2, 22050, 1024), 2, 0, 11025), 0.005);

        NotchFilter2 raised = new NotchFilter2(); // notch at 4000 Hz, order 2
        in = TestAudio.sine(500, 44100, 8192, 2, 0.1);
        TestAudio.play(raised, in, 2, 44100, 1024);
        // The order is raised from 2 to 4 after a first play. The first 2048 samples must keep the
        // level of a 500 Hz tone, far from the notch.
        raised.setOrder(4, false);
        int[] out = TestAudio.play(raised, in, 2, 44100, 1024);
        assertEquals(TestAudio.rms(in, 2, 0, 0), TestAudio.rms(java.util.Arrays.copyOf(out, 2048), 2, 0, 0), 0.005);

        NotchFilter2 lowered = new NotchFilter2();
        lowered.setOrder(8, false);
        // At 3500 Hz, near the notch, orders 8 and 2 give different levels. Equal levels either
        // side of the change therefore show that the sound fades from the old order.
        double[] levels = TestAudio.levelsAround(lowered, 3500, () -> lowered.setOrder(2, false));
        assertEquals(levels[0], levels[1], 0.005);
    }

    @Test
    void settingsAndAutomationsSurviveWriteAndRead() throws Exception {
        NotchFilter2 filter = new NotchFilter2();
        filter.setOrder(4, false);
        filter.setFrequency(60, false);
        filter.setSecondFrequency(25000, false); // clamped to 20000
        // The automation point of -5 on the second automation must come back active and at the
        // same value.
        filter.getAutomation(1).addPoint(0, -5);
        filter.getAutomation(1).setIsActive(true);
        NotchFilter2 read = TestAudio.roundTrip(filter, new NotchFilter2());
        assertEquals(4, read.order);
        assertEquals(60f, read.baseFrequency);
        assertEquals(20000f, read.secondFrequency);
        assertTrue(read.getAutomation(1).getIsActive());
        assertEquals(-5f, read.getAutomation(1).getValueAt(0));
    }
}
