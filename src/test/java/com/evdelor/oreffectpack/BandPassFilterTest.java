/*
 * Checks the band-pass filter in three ways: by measuring tones through it, by driving its
 * settings panel the way a user would, and by writing its settings and reading them back. Most
 * tests start from a fresh filter at the defaults of centre 4000 Hz, width 2000 Hz and order 2.
 * TestAudio provides tone generation, block playback, level measurement and dialog capture. The
 * panel tests call the panel's listener methods directly. The drag test is the exception: it shows
 * the panel in a frame so the slider can really hold focus. Undo listeners record the filter's
 * state at the moment an undo event fires.
 */
package com.evdelor.oreffectpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class BandPassFilterTest {

    @Test
    void applyPassesTheBandAroundTheCentreAndCutsBothSides() {
        BandPassFilter filter = new BandPassFilter(); // centre 4000 Hz, width 2000 Hz, order 2
        // The centre tone must come through within half a decibel, and tones at 500 Hz and 15000
        // Hz must each be more than 30 dB down.
        assertEquals(0, TestAudio.toneGainDb(filter, 4000), 0.5);
        assertTrue(TestAudio.toneGainDb(filter, 500) < -30);
        assertTrue(TestAudio.toneGainDb(filter, 15000) < -30);
    }

    @Test
    void aLoweredOrderFadesFromTheOldSound() {
        BandPassFilter filter = new BandPassFilter();
        // The two levels that levelsAround returns from either side of the order change must agree
        // within 0.005. Dropping from order 8 to order 2 while a 3000 Hz tone plays must therefore
        // not jump in level.
        filter.setOrder(8, false);
        double[] levels = TestAudio.levelsAround(filter, 3000, () -> filter.setOrder(2, false));
        assertEquals(levels[0], levels[1], 0.005);
    }

    @Test
    void automationMovesTheCentre() {
        BandPassFilter filter = new BandPassFilter();
        // An automation offset of -3000 moves the 4000 Hz centre down to 1000 Hz, so a 1000 Hz
        // tone must then pass within half a decibel.
        filter.getAutomation(0).addPoint(0, -3000);
        filter.getAutomation(0).setIsActive(true);
        assertEquals(0, TestAudio.toneGainDb(filter, 1000), 0.5);
    }

    @Test
    void linkedFrequenciesKeepTheirRatioAndAreClamped() {
        BandPassFilter filter = new BandPassFilter();
        // With linking on, the 2:1 ratio of the defaults (4000 and 2000) is kept. Setting 6000
        // brings lowFrequency to 3000. Setting 15000 would need 30000, so highFrequency is clamped
        // to 20000.
        filter.setLinked(true);
        filter.setHighFrequency(6000, false);
        assertEquals(3000f, filter.lowFrequency);
        filter.setLowFrequency(15000, false);
        assertEquals(20000f, filter.highFrequency);
    }

    @Test
    void panelChangesBothFrequenciesWhenLinkedAndRefusesBadText() throws Exception {
        BandPassFilter filter = new BandPassFilter();
        BandPassFilterPanel panel = new BandPassFilterPanel(filter, new AudioFormat(44100, 16, 2, true, false));
        // Ticking enabledBox is what turns linking on in the filter.
        panel.enabledBox.setSelected(true);
        assertTrue(filter.linked);
        // The low field drives highFrequency. Entering 8000 sets highFrequency to 8000 and, by the
        // kept ratio, lowFrequency to 4000, which the high field then displays.
        panel.lowFreqField.setText("8000");
        panel.focusLost(new FocusEvent(panel.lowFreqField, FocusEvent.FOCUS_LOST));
        assertEquals(8000f, filter.highFrequency);
        assertEquals(4000f, filter.lowFrequency);
        assertEquals("4000.0", panel.highFreqField.getText());
        // Index 3 of the order box gives order 8.
        panel.orderBox.setSelectedIndex(3);
        assertEquals(8, filter.order);

        // An out-of-range value and a non-number must each raise exactly one dialog, leave
        // lowFrequency at 4000 and put the last good value back in the field.
        for (String bad : new String[] { "25000", "wide" }) {
            panel.highFreqField.setText(bad);
            List<String> shown = TestAudio.closingDialogs(
                    () -> panel.focusLost(new FocusEvent(panel.highFreqField, FocusEvent.FOCUS_LOST)));
            assertEquals(1, shown.size());
            assertEquals(4000f, filter.lowFrequency);
            assertEquals("4000.0", panel.highFreqField.getText());
        }
        // Painting the panel must draw a response curve covering more than 100 pixels.
        assertTrue(TestAudio.paintedCurvePixels(panel) > 100);
    }

    @Test
    void enterThenFocusLossAppliesTheLinkedChangeOnce() {
        BandPassFilter filter = new BandPassFilter();
        BandPassFilterPanel panel = new BandPassFilterPanel(filter, new AudioFormat(44100, 16, 2, true, false));
        panel.enabledBox.setSelected(true);
        List<Float> undone = new ArrayList<Float>();
        // The listener stores lowFrequency as it stands at the moment each undo event fires.
        filter.addUndoListener(e -> undone.add(filter.lowFrequency));
        panel.lowFreqField.setText("8000");
        // Enter applies 8000 and the focus loss then commits it. The result must still be 4000,
        // and exactly one undo event must fire, which sees the old 2000.
        panel.actionPerformed(new ActionEvent(panel.lowFreqField, 0, ""));
        panel.focusLost(new FocusEvent(panel.lowFreqField, FocusEvent.FOCUS_LOST));
        assertEquals(4000f, filter.lowFrequency);
        assertEquals(List.of(2000f), undone);
    }

    @Test
    void aDragThenFocusLossAppliesTheLinkedChangeOnce() throws Exception {
        BandPassFilter filter = new BandPassFilter(); // centre 4000 Hz, width 2000 Hz
        BandPassFilterPanel panel = new BandPassFilterPanel(filter, new AudioFormat(44100, 16, 2, true, false));
        panel.enabledBox.setSelected(true);
        // The slider needs real focus, so the panel is shown and the test polls up to 200 times,
        // 10 ms apart, until it has focus.
        JFrame frame = TestAudio.show(panel);
        SwingUtilities.invokeAndWait(() -> panel.lowFreqSlider.requestFocus());
        for (int i = 0; i < 200 && !panel.lowFreqSlider.hasFocus(); i++)
            Thread.sleep(10);
        SwingUtilities.invokeAndWait(() -> panel.lowFreqSlider.setValue(900)); // dragged to about 10 kHz
        SwingUtilities.invokeAndWait(() -> panel.focusLost(new FocusEvent(panel.lowFreqSlider, FocusEvent.FOCUS_LOST)));
        frame.dispose();
        // Whatever frequency the drag produced, the linked pair must keep its 2:1 ratio after the
        // focus loss.
        assertEquals(filter.highFrequency / 2, filter.lowFrequency, 0.1);
    }

    @Test
    void aBlockDesignedWhileTheUndoEventIsHandledIsDesignedAgainAtTheNewFrequency() {
        BandPassFilter filter = new BandPassFilter(); // centre 4000 Hz, width 2000 Hz
        // Play may start, and its first block run, while the setter has the old centre back
        filter.addUndoListener(e -> {
            // Inside the listener, play starts and a silent stereo block runs, so a block is
            // designed while the filter still holds the old centre.
            filter.startPlay();
            TestAudio.play(filter, new int[2048], 2, 44100, 1024);
        });
        // The true argument makes this change fire the undo event.
        filter.setHighFrequency(8000, true);
        int[] in = TestAudio.sine(8000, 44100, 22050, 2, 0.1);
        int[] out = TestAudio.play(filter, in, 2, 44100, 1024);
        // Past position 11025 of the 22050-long tone, the 8000 Hz level must match the input
        // within 10%. That holds only if the block designed inside the listener is redesigned for
        // the new centre.
        assertEquals(1, TestAudio.rms(out, 2, 0, 11025) / TestAudio.rms(in, 2, 0, 11025), 0.1);
    }

    @Test
    void settingsAndAutomationsSurviveWriteAndRead() throws Exception {
        BandPassFilter filter = new BandPassFilter();
        // Order, both frequencies, the link flag and an active automation point are all moved off
        // their defaults, so each can be checked after roundTrip writes this filter and reads it
        // into a fresh one.
        filter.setOrder(6, false);
        filter.setHighFrequency(5000, false);
        filter.setLowFrequency(750, false);
        filter.setLinked(true);
        filter.getAutomation(1).addPoint(0, 100);
        filter.getAutomation(1).setIsActive(true);
        BandPassFilter read = TestAudio.roundTrip(filter, new BandPassFilter());
        assertEquals(6, read.order);
        assertEquals(5000f, read.highFrequency);
        assertEquals(750f, read.lowFrequency);
        assertTrue(read.linked);
        assertTrue(read.getAutomation(1).getIsActive());
        assertEquals(100f, read.getAutomation(1).getValueAt(0));
    }
}
