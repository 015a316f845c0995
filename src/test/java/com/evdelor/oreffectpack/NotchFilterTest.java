/*
 * Checks NotchFilter and its panel. A tone at the notch must be cut by more than 20 dB while one
 * far from it passes. With linking on, frequency, width and depth scale together within their
 * limits. The panel's fields must commit, bad text must be refused, and Enter followed by a focus
 * loss must apply a linked change only once. Settings and automations must survive a write and
 * read.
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

class NotchFilterTest {

    @Test
    void applyCutsTheNotchFrequencyAndPassesOthers() {
        NotchFilter filter = new NotchFilter();
        filter.setWidth(100, false);
        filter.setFrequency(1000, false);
        filter.startPlay();
        assertTrue(TestAudio.toneGainDb(filter, 1000) < -20);
        // The cut tone leaves a tail in the filter, so hasData is true until startPlay resets it.
        assertTrue(filter.hasData());
        filter.startPlay();
        // 3000 Hz lies well outside a 100-wide notch at 1000 Hz and must pass within 0.5 dB.
        assertEquals(0, TestAudio.toneGainDb(filter, 3000), 0.5);
    }

    @Test
    void linkedValuesScaleTogetherWithinTheirRange() {
        NotchFilter filter = new NotchFilter(); // 50 Hz, width 400, depth 20
        filter.setLinked(true);
        filter.setFrequency(2000, false);
        // Raising the frequency from 50 to 2000 multiplies it by 40. The width becomes 400 × 40 =
        // 16000 and the depth 20 × 40 = 800.
        assertEquals(16000f, filter.width);
        assertEquals(800f, filter.depth);
        filter.setDepth(1600, false);
        // Doubling the depth to 1600 doubles the frequency to 4000. The width would become 32000
        // but stops at 20000.
        assertEquals(20000f, filter.width);
        assertEquals(4000f, filter.frequency);
    }

    @Test
    void panelCommitsTheFieldsAndRefusesBadText() throws Exception {
        NotchFilter filter = new NotchFilter();
        NotchFilterPanel panel = new NotchFilterPanel(filter, new AudioFormat(44100, 16, 2, true, false));
        panel.firstFreqField.setText("1000");
        panel.focusLost(new FocusEvent(panel.firstFreqField, FocusEvent.FOCUS_LOST));
        panel.thirdFreqField.setText("50");
        panel.focusLost(new FocusEvent(panel.thirdFreqField, FocusEvent.FOCUS_LOST));
        assertEquals(1000f, filter.frequency);
        assertEquals(50f, filter.depth);
        // The slider position for 1000 Hz is 566; the slider does not show hertz directly.
        assertEquals(566, panel.firstFreqSlider.getValue());

        // "30000" is refused as out of range and "deep" is not a number. Each shows one dialog,
        // keeps a depth of 50 and rewrites the field as "50.0".
        for (String bad : new String[] { "30000", "deep" }) {
            panel.thirdFreqField.setText(bad);
            List<String> shown = TestAudio.closingDialogs(
                    () -> panel.focusLost(new FocusEvent(panel.thirdFreqField, FocusEvent.FOCUS_LOST)));
            assertEquals(1, shown.size());
            assertEquals(50f, filter.depth);
            assertEquals("50.0", panel.thirdFreqField.getText());
        }
        // More than 100 painted curve pixels shows the notch curve was drawn.
        assertTrue(TestAudio.paintedCurvePixels(panel) > 100);
    }

    @Test
    void enterThenFocusLossAppliesTheLinkedChangeOnce() {
        NotchFilter filter = new NotchFilter(); // 50 Hz, width 400, depth 20
        NotchFilterPanel panel = new NotchFilterPanel(filter, new AudioFormat(44100, 16, 2, true, false));
        panel.linkCheckBox.setSelected(true);
        List<Float> undone = new ArrayList<Float>();
        filter.addUndoListener(e -> undone.add(filter.width));
        panel.firstFreqField.setText("100");
        panel.actionPerformed(new ActionEvent(panel.firstFreqField, 0, ""));
        panel.focusLost(new FocusEvent(panel.firstFreqField, FocusEvent.FOCUS_LOST));
        // Going from 50 to 100 Hz doubles the linked values: width 800 and depth 40. If the focus
        // loss applied the change again, they would double once more.
        assertEquals(800f, filter.width);
        assertEquals(40f, filter.depth);
        // The one undo step holds the old width of 400.
        assertEquals(List.of(400f), undone);
    }

    @Test
    void settingsAndAutomationsSurviveWriteAndRead() throws Exception {
        NotchFilter filter = new NotchFilter();
        filter.setFrequency(60, false);
        filter.setWidth(30, false);
        filter.setDepth(25, false);
        filter.setLinked(true);
        filter.getAutomation(1).addPoint(0, 10);
        filter.getAutomation(1).setIsActive(true);
        NotchFilter read = TestAudio.roundTrip(filter, new NotchFilter());
        assertEquals(60f, read.frequency);
        assertEquals(30f, read.width);
        assertEquals(25f, read.depth);
        assertTrue(read.linked);
        assertTrue(read.getAutomation(1).getIsActive());
        // The automation's single point at time 0 gives its value of 10 there.
        assertEquals(10f, read.getAutomation(1).getValueAt(0));
    }
}
