/*
 * Checks the twenty-band GraphicEqualizer and its panel. Tones measured through the effect must
 * change only inside the band whose gain or active automation was set. The panel's fields, sliders
 * and reset button must reach the effect, and bad text must be refused. Gains and the pivot are
 * clamped, and a committed change must form a single undo step. Gains, pivot and automation must
 * survive a write and read.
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

class GraphicEqualizerTest {

    @Test
    void aBandChangesAToneInItAndNotOneFarFromIt() {
        GraphicEqualizer eq = new GraphicEqualizer();
        // A new equalizer has flat gains, so a 1 kHz tone passes at 0 dB.
        assertEquals(0, TestAudio.toneGainDb(eq, 1000), 0.1);
        // The band edges in the comments below hold for this pivot of 50 Hz; setPivot moves every
        // band.
        eq.setPivot(50, false);
        eq.setGain(12, 12, false); // band 12: 1790 to 2520 Hz
        eq.setGain(-12, 5, false); // band 5: 160 to 225 Hz
        // startPlay follows the setters here, so playback starts from the new gains.
        eq.startPlay();
        assertEquals(12, TestAudio.toneGainDb(eq, 2100), 1);
        assertEquals(-12, TestAudio.toneGainDb(eq, 190), 1);
        // At 600 Hz and 8 kHz the tone lies outside both changed bands, so it must stay within 1
        // dB of unchanged.
        assertEquals(0, TestAudio.toneGainDb(eq, 600), 1);
        assertEquals(0, TestAudio.toneGainDb(eq, 8000), 1);
    }

    @Test
    void anActiveBandAutomationAddsToItsBandAlsoWhereTheGainsAreFlat() {
        GraphicEqualizer eq = new GraphicEqualizer();
        eq.setPivot(50, false);
        // A single point at time 0 holds -12 dB for the whole tone. Once the automation is active,
        // it cuts band 5 even though the band's own gain is still 0.
        eq.getAutomation(5).addPoint(0, -12);
        eq.getAutomation(5).setIsActive(true);
        eq.startPlay();
        assertEquals(-12, TestAudio.toneGainDb(eq, 190), 1);
        assertEquals(0, TestAudio.toneGainDb(eq, 600), 1);
    }

    @Test
    void panelSetsGainsAndPivotAndRefusesBadInput() throws Exception {
        GraphicEqualizer eq = new GraphicEqualizer();
        GraphicEqualizerPanel panel = new GraphicEqualizerPanel(eq, new AudioFormat(44100, 16, 2, true, false));
        panel.bands[3].gainField.setText("-7.5");
        // Enter, sent as an ActionEvent, commits the field just as losing focus does. The band
        // slider then shows tenths of a decibel, -75.
        panel.actionPerformed(new ActionEvent(panel.bands[3].gainField, 0, ""));
        assertEquals(-7.5f, eq.getGain(3));
        assertEquals(-75, panel.bands[3].slider.getValue());
        // A slider value of 125 is 12.5 dB in the same tenths scale.
        panel.bands[19].slider.setValue(125);
        panel.focusLost(new FocusEvent(panel.bands[19].slider, FocusEvent.FOCUS_LOST));
        assertEquals(12.5f, eq.getGain(19));
        // The preamp slider sets the pivot frequency: a value of 750 gives a pivot of 100 Hz.
        panel.preampSlider.setValue(750);
        panel.focusLost(new FocusEvent(panel.preampSlider, FocusEvent.FOCUS_LOST));
        assertEquals(100f, eq.pivotFrequency);

        // "20.5" lies past the 20 dB limit that the clamping test shows, and "loud" is not a
        // number. Each opens one dialog and leaves band 3 at -7.5.
        for (String bad : new String[] { "20.5", "loud" }) {
            panel.bands[3].gainField.setText(bad);
            List<String> shown = TestAudio.closingDialogs(
                    () -> panel.focusLost(new FocusEvent(panel.bands[3].gainField, FocusEvent.FOCUS_LOST)));
            assertEquals(1, shown.size());
            assertEquals(-7.5f, eq.getGain(3));
            assertEquals("-7.5", panel.bands[3].gainField.getText());
        }

        // Reset zeroes every band gain. The curve must still paint afterwards.
        panel.actionPerformed(new ActionEvent(panel.resetButton, 0, ""));
        assertEquals(0f, eq.getGain(3));
        assertEquals(0f, eq.getGain(19));
        assertTrue(TestAudio.paintedCurvePixels(panel) > 0);
    }

    @Test
    void valuesAreClampedAndACommittedChangeIsOneUndoStepHoldingTheOldValue() {
        GraphicEqualizer eq = new GraphicEqualizer();
        List<Float> before = new ArrayList<Float>();
        // The listener records band 0's gain at the moment each undo event fires, so each recorded
        // value is the gain seen at that step.
        eq.addUndoListener(e -> before.add(eq.getGain(0)));
        eq.setGain(25, 0, true);
        // A committed 25 dB is clamped to 20. Its undo step records the old gain of 0.
        assertEquals(20f, eq.getGain(0));
        eq.setGain(20, 0, true);
        eq.setGain(-5, 0, false);
        eq.setGain(-5, 0, true);
        // Setting 20 over 20 adds no step. The uncommitted -5 and its commit together add one
        // step, and its listener sees 20, the value from before the change, so the list is exactly
        // 0 then 20.
        assertEquals(List.of(0f, 20f), before);
        eq.setPivot(900, false);
        // A pivot of 900 is clamped to the upper limit of 800 Hz.
        assertEquals(800f, eq.pivotFrequency);
    }

    @Test
    void settingsAndAutomationSurviveWriteAndRead() throws Exception {
        GraphicEqualizer eq = new GraphicEqualizer();
        eq.setGain(4.5f, 7, false);
        eq.setGain(-20, 19, false);
        eq.setPivot(120, false);
        eq.getAutomation(7).addPoint(1, 6);
        eq.getAutomation(7).setIsActive(true);
        GraphicEqualizer read = TestAudio.roundTrip(eq, new GraphicEqualizer());
        assertEquals(4.5f, read.getGain(7));
        assertEquals(-20f, read.getGain(19));
        assertEquals(0f, read.getGain(0));
        assertEquals(120f, read.pivotFrequency);
        assertTrue(read.getAutomation(7).getIsActive());
        // The automation point sits at time 1, yet reading it at time 3 still gives 6, so the
        // value after the last point holds.
        assertEquals(6f, read.getAutomation(7).getValueAt(3));
    }
}
