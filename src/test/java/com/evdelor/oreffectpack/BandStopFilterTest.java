/*
 * Checks the band-stop filter through measured tones, its settings panel and a write-and-read
 * round trip. A fresh filter stops a band centred at 4000 Hz with width 2000 Hz at order 2; low
 * holds the centre and high holds the width. Tone helpers, playback, level measurement and dialog
 * capture all come from TestAudio. The panel tests call the panel's listener methods directly. The
 * drag test shows the panel in a frame so the slider can take focus.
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

class BandStopFilterTest {

    @Test
    void applyStopsTheBandAroundTheCentreAndPassesBothSides() {
        BandStopFilter filter = new BandStopFilter(); // centre 4000 Hz, width 2000 Hz, order 2
        // The centre tone must be cut by more than 30 dB, while 500 Hz and 15000 Hz must each pass
        // within half a decibel.
        assertTrue(TestAudio.toneGainDb(filter, 4000) < -30);
        assertEquals(0, TestAudio.toneGainDb(filter, 500), 0.5);
        assertEquals(0, TestAudio.toneGainDb(filter, 15000), 0.5);
    }

    @Test
    void aChangeWhilePlayingMonoCrossfadesToTheNewCentre() {
        BandStopFilter filter = new BandStopFilter();
        // The first play runs with the centre at 4000 Hz, so the 1000 Hz tone still passes. The
        // centre is then moved onto the tone between the two plays.
        filter.startPlay();
        int[] in = TestAudio.sine(1000, 44100, 8820, 1, 0.1);
        TestAudio.play(filter, in, 1, 44100, 1024);
        filter.setLowFreq(1000, false);
        // the cross-fade runs the old filter too, on the one channel there is
        int[] out = TestAudio.play(filter, in, 1, 44100, 1024);
        // From position 6615 of the 8820-long mono tone, the output must be below 5% of the input,
        // so a single channel must also reach the new stop band.
        assertTrue(TestAudio.rms(out, 1, 0, 6615) < 0.05 * TestAudio.rms(in, 1, 0, 6615));
    }

    @Test
    void aLoweredOrderFadesFromTheOldSound() {
        BandStopFilter filter = new BandStopFilter();
        filter.setOrder(8, false);
        // Around the drop from order 8 to order 2, the levels of a 3500 Hz tone, just inside the
        // stop band, must agree within 0.005.
        double[] levels = TestAudio.levelsAround(filter, 3500, () -> filter.setOrder(2, false));
        assertEquals(levels[0], levels[1], 0.005);
    }

    @Test
    void panelMovesTheLinkedWidthWithTheCentreAndRefusesBadText() throws Exception {
        BandStopFilter filter = new BandStopFilter();
        BandStopFilterPanel panel = new BandStopFilterPanel(filter, new AudioFormat(44100, 16, 2, true, false));
        // Ticking linkBox turns linking on in the filter.
        panel.linkBox.setSelected(true);
        assertTrue(filter.linked);
        // Setting the centre to 6000 moves the width from 2000 to 3000, keeping the 2:1 ratio. The
        // high field then displays the new width.
        panel.lowFreqField.setText("6000");
        panel.focusLost(new FocusEvent(panel.lowFreqField, FocusEvent.FOCUS_LOST));
        assertEquals(6000f, filter.low);
        assertEquals(3000f, filter.high);
        assertEquals("3000.0", panel.highFreqField.getText());
        // Index 1 of the order box gives order 4.
        panel.orderBox.setSelectedIndex(1);
        assertEquals(4, filter.order);

        // A width of 10 and a non-number must each raise exactly one dialog and leave both the
        // width and its field at 3000.
        for (String bad : new String[] { "10", "narrow" }) {
            panel.highFreqField.setText(bad);
            List<String> shown = TestAudio.closingDialogs(
                    () -> panel.focusLost(new FocusEvent(panel.highFreqField, FocusEvent.FOCUS_LOST)));
            assertEquals(1, shown.size());
            assertEquals(3000f, filter.high);
            assertEquals("3000.0", panel.highFreqField.getText());
        }
        // The painted response curve must cover more than 100 pixels.
        assertTrue(TestAudio.paintedCurvePixels(panel) > 100);
    }

    @Test
    void enterThenFocusLossAppliesTheLinkedChangeOnce() {
        BandStopFilter filter = new BandStopFilter();
        BandStopFilterPanel panel = new BandStopFilterPanel(filter, new AudioFormat(44100, 16, 2, true, false));
        panel.linkBox.setSelected(true);
        List<Float> undone = new ArrayList<Float>();
        // The listener records the width as it stands when each undo event fires.
        filter.addUndoListener(e -> undone.add(filter.high));
        panel.lowFreqField.setText("8000");
        // Enter applies the centre of 8000 and focus loss commits it. The width must end at 4000,
        // with exactly one undo event seeing the old 2000.
        panel.actionPerformed(new ActionEvent(panel.lowFreqField, 0, ""));
        panel.focusLost(new FocusEvent(panel.lowFreqField, FocusEvent.FOCUS_LOST));
        assertEquals(4000f, filter.high);
        assertEquals(List.of(2000f), undone);
    }

    @Test
    void aDragThenFocusLossAppliesTheLinkedChangeOnce() throws Exception {
        BandStopFilter filter = new BandStopFilter(); // centre 4000 Hz, width 2000 Hz
        BandStopFilterPanel panel = new BandStopFilterPanel(filter, new AudioFormat(44100, 16, 2, true, false));
        panel.linkBox.setSelected(true);
        JFrame frame = TestAudio.show(panel);
        // The slider needs real focus, so the shown panel is polled up to 200 times, 10 ms apart.
        SwingUtilities.invokeAndWait(() -> panel.lowSlider.requestFocus());
        for (int i = 0; i < 200 && !panel.lowSlider.hasFocus(); i++)
            Thread.sleep(10);
        SwingUtilities.invokeAndWait(() -> panel.lowSlider.setValue(900)); // dragged to about 10 kHz
        SwingUtilities.invokeAndWait(() -> panel.focusLost(new FocusEvent(panel.lowSlider, FocusEvent.FOCUS_LOST)));
        frame.dispose();
        // After the drag and focus loss, the width must be half the centre within 0.1 Hz, whatever
        // centre the drag left.
        assertEquals(filter.low / 2, filter.high, 0.1);
    }

    @Test
    void aBlockDesignedWhileTheUndoEventIsHandledIsDesignedAgainAtTheNewCentre() {
        BandStopFilter filter = new BandStopFilter(); // centre 4000 Hz
        // Play may start, and its first block run, while the setter has the old centre back
        filter.addUndoListener(e -> {
            // Play starts, and a silent stereo block is designed, while the setter still has the
            // old 4000 Hz centre in place.
            filter.startPlay();
            TestAudio.play(filter, new int[2048], 2, 44100, 1024);
        });
        // The true argument fires the undo event that runs the listener.
        filter.setLowFreq(1000, true);
        int[] in = TestAudio.sine(1000, 44100, 22050, 2, 0.1);
        int[] out = TestAudio.play(filter, in, 2, 44100, 1024);
        // The 1000 Hz tone must be below 5% of its input from position 11025 onward. That requires
        // the block designed inside the listener to be redone at the new centre.
        assertTrue(TestAudio.rms(out, 2, 0, 11025) < 0.05 * TestAudio.rms(in, 2, 0, 11025));
    }

    @Test
    void settingsAndAutomationsSurviveWriteAndRead() throws Exception {
        BandStopFilter filter = new BandStopFilter();
        // Every setting is moved off its default and an automation point is made active, so
        // roundTrip can show that each one is carried into a fresh filter.
        filter.setOrder(8, false);
        filter.setLowFreq(440, false);
        filter.setHighFreq(60, false);
        filter.setLinked(true);
        filter.getAutomation(1).addPoint(0, 40);
        filter.getAutomation(1).setIsActive(true);
        BandStopFilter read = TestAudio.roundTrip(filter, new BandStopFilter());
        assertEquals(8, read.order);
        assertEquals(440f, read.low);
        assertEquals(60f, read.high);
        assertTrue(read.linked);
        assertTrue(read.getAutomation(1).getIsActive());
        assertEquals(40f, read.getAutomation(1).getValueAt(0));
    }
}
