/*
 * Checks the shelving filter's four types, gain automation, fading when the order changes,
 * redesign of blocks designed during an undo event, the settings panel, and writing and reading
 * the settings. The gains helper measures each frequency through its own fresh filter set to one
 * type, a frequency of 1000, a highFrequency of 500 and a gain of 6 dB. The other tests start from
 * the defaults: type 0 with a shelf at 4000 Hz and 2 dB of gain.
 */
package com.evdelor.oreffectpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.FocusEvent;
import java.util.List;

import javax.sound.sampled.AudioFormat;

import org.junit.jupiter.api.Test;

class ShelvingFilterTest {

    /** The gain in dB at each frequency for a filter type, shelf at 1000 Hz, band width 500 Hz, 6 dB. */
    private static double[] gains(int type, double... freqs) {
        // A new filter is built for every frequency, so no measurement can be affected by the
        // state left from the one before.
        double[] db = new double[freqs.length];
        for (int i = 0; i < freqs.length; i++) {
            ShelvingFilter filter = new ShelvingFilter();
            filter.setFilterType(type, false);
            filter.setLowFrequency(1000, false);
            filter.setHighFrequency(500, false);
            filter.setGain(6, false);
            db[i] = TestAudio.toneGainDb(filter, freqs[i]);
        }
        return db;
    }

    @Test
    void eachTypeRaisesItsPartOfTheSpectrumByTheGain() {
        // Type 0 lifts 100 Hz by 6 dB and leaves 10000 Hz alone. Type 1 does the reverse. Type 2
        // lifts only 1000 Hz. Type 3 lifts 100 Hz and 10000 Hz but leaves 1000 Hz flat.
        double[] low = gains(0, 100, 10000);
        double[] high = gains(1, 100, 10000);
        double[] band = gains(2, 100, 1000, 10000);
        double[] bandCut = gains(3, 100, 1000, 10000);
        assertEquals(6, low[0], 0.1);
        assertEquals(0, low[1], 0.1);
        assertEquals(0, high[0], 0.1);
        assertEquals(6, high[1], 0.1);
        assertEquals(0, band[0], 0.1);
        assertEquals(6, band[1], 0.1);
        assertEquals(0, band[2], 0.1);
        assertEquals(6, bandCut[0], 0.1);
        assertEquals(0, bandCut[1], 0.1);
        assertEquals(6, bandCut[2], 0.1);
    }

    @Test
    void gainAutomationIsAddedAndTheSumClampedToTenDecibels() {
        ShelvingFilter filter = new ShelvingFilter(); // low shelf at 4000 Hz, 2 dB
        // An automation value of 10 added to the default 2 dB would give 12 dB. The sum is
        // clamped, so a 100 Hz tone, deep in the low shelf, must be raised by 10 dB.
        filter.getAutomation(2).addPoint(0, 10);
        filter.getAutomation(2).setIsActive(true);
        assertEquals(10, TestAudio.toneGainDb(filter, 100), 0.1);
    }

    @Test
    void aLoweredOrderFadesFromTheOldSound() {
        ShelvingFilter filter = new ShelvingFilter();
        filter.setLowFrequency(1000, false);
        filter.setGain(10, false);
        filter.setOrder(8, false);
        // With a 10 dB shelf at 1000 Hz, orders 8 and 2 give different levels at 500 Hz. Equal
        // levels around the change therefore show a fade from the old sound.
        double[] levels = TestAudio.levelsAround(filter, 500, () -> filter.setOrder(2, false));
        assertEquals(levels[0], levels[1], 0.005);
    }

    @Test
    void aBlockDesignedWhileTheUndoEventIsHandledIsDesignedAgainAtTheNewGain() {
        ShelvingFilter filter = new ShelvingFilter(); // low shelf at 4000 Hz, 2 dB
        // Play may start, and its first block run, while the setter has the old gain back
        filter.addUndoListener(e -> {
            // Play starts, and a silent stereo block is designed, while the setter still has the
            // old 2 dB gain in place.
            filter.startPlay();
            TestAudio.play(filter, new int[2048], 2, 44100, 1024);
        });
        // The true argument fires the undo event that runs the listener.
        filter.setGain(8, true);
        int[] in = TestAudio.sine(100, 44100, 66150, 2, 0.1);
        int[] out = TestAudio.play(filter, in, 2, 44100, 1024);
        // From position 50000 on, a 100 Hz tone must be 8 dB up within 0.2 dB. That requires the
        // block designed inside the listener to be redone with the new gain.
        assertEquals(8, 20 * Math.log10(TestAudio.rms(out, 2, 0, 50000) / TestAudio.rms(in, 2, 0, 50000)), 0.2);
    }

    @Test
    void panelSetsTypeFrequencyAndGainAndRefusesBadText() throws Exception {
        ShelvingFilter filter = new ShelvingFilter();
        ShelvingFilterPanel panel = new ShelvingFilterPanel(filter, new AudioFormat(44100, 16, 2, true, false));
        // The second frequency field is disabled for the default type 0 and enabled once type 2 is
        // selected.
        assertFalse(panel.secondFrequencyField.isEnabled());
        panel.filterTypeBox.setSelectedIndex(2);
        assertEquals(2, filter.filterType);
        assertTrue(panel.secondFrequencyField.isEnabled());
        // The frequency field sets lowFrequency.
        panel.frequencyField.setText("800");
        panel.focusLost(new FocusEvent(panel.frequencyField, FocusEvent.FOCUS_LOST));
        assertEquals(800f, filter.lowFrequency);
        // The gain slider counts in tenths of a decibel, so -45 becomes -4.5 dB, and the gain
        // field shows that value.
        panel.gainSlider.setValue(-45);
        panel.focusLost(new FocusEvent(panel.gainSlider, FocusEvent.FOCUS_LOST));
        assertEquals(-4.5f, filter.gain);
        assertEquals("-4.5", panel.gainField.getText());

        // A gain of 11, over the 10 dB limit, and a non-number must each raise exactly one dialog
        // and leave the gain and its field at -4.5.
        for (String bad : new String[] { "11", "loud" }) {
            panel.gainField.setText(bad);
            List<String> shown = TestAudio.closingDialogs(
                    () -> panel.focusLost(new FocusEvent(panel.gainField, FocusEvent.FOCUS_LOST)));
            assertEquals(1, shown.size());
            assertEquals(-4.5f, filter.gain);
            assertEquals("-4.5", panel.gainField.getText());
        }
        // The painted response curve must cover more than 100 pixels.
        assertTrue(TestAudio.paintedCurvePixels(panel) > 100);
    }

    @Test
    void settingsAndAutomationsSurviveWriteAndRead() throws Exception {
        ShelvingFilter filter = new ShelvingFilter();
        // Type, order, both frequencies, a negative gain and an active automation point are all
        // moved off their defaults, so roundTrip must carry each one into a fresh filter.
        filter.setFilterType(3, false);
        filter.setOrder(6, false);
        filter.setLowFrequency(250, false);
        filter.setHighFrequency(90, false);
        filter.setGain(-7.5f, false);
        filter.getAutomation(1).addPoint(0, 30);
        filter.getAutomation(1).setIsActive(true);
        ShelvingFilter read = TestAudio.roundTrip(filter, new ShelvingFilter());
        assertEquals(3, read.filterType);
        assertEquals(6, read.order);
        assertEquals(250f, read.lowFrequency);
        assertEquals(90f, read.highFrequency);
        assertEquals(-7.5f, read.gain);
        assertTrue(read.getAutomation(1).getIsActive());
        assertEquals(30f, read.getAutomation(1).getValueAt(0));
    }
}
