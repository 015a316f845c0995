/*
 * Checks ParametricEqualizer and its panel. Each enabled band sets the gain for tones between its
 * crossovers with neighbouring enabled bands. A single enabled band sets every tone, and playing
 * with none enabled must not fail. The panel enables bands, commits fields and sliders, refuses
 * bad text, and keeps typed fractions that the sliders cannot show. A right click on the level
 * slider must open no popup. Settings and automation must survive a write and read.
 */
package com.evdelor.oreffectpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.swing.JFrame;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ParametricEqualizerTest {

    @Test
    void aBandChangesTonesBetweenItsCrossoversAndNotOthers() {
        ParametricEqualizer eq = new ParametricEqualizer();
        assertEquals(0, TestAudio.toneGainDb(eq, 1000), 0.1);
        // bands at 20, 2000 and 20000 Hz: crossovers at 1010 and 11000 Hz
        eq.setEnabled(3, true);
        eq.setFrequency(2000, 3, false);
        eq.setGain(12, 3, false);
        eq.setGain(-6, 1, false);
        eq.startPlay();
        // 3000 Hz falls between 1010 and 11000 Hz, so band 3's 12 dB applies to it.
        assertEquals(12, TestAudio.toneGainDb(eq, 3000), 1);
        assertEquals(0, TestAudio.toneGainDb(eq, 200), 1);
        // 16000 Hz lies above 11000 Hz, in band 1's region, so band 1's -6 dB applies.
        assertEquals(-6, TestAudio.toneGainDb(eq, 16000), 1);
    }

    @Test
    void aSingleEnabledBandPassesEveryToneAtItsGainAndNoBandStillPlays() {
        ParametricEqualizer eq = new ParametricEqualizer();
        eq.setEnabled(1, false);
        eq.setGain(-6, 0, false);
        // With band 1 off, only band 0 is enabled, and its -6 dB reaches even 16 kHz.
        assertEquals(-6, TestAudio.toneGainDb(eq, 16000), 1);
        eq.setEnabled(0, false);
        eq.startPlay();
        // No band is enabled now; this only checks that playback runs.
        TestAudio.play(eq, TestAudio.sine(1000, 44100, 4096, 2, 0.1), 2, 44100, 1024);
    }

    @Test
    void panelSetsBandsAndWidthAndRefusesBadInput() throws Exception {
        ParametricEqualizer eq = new ParametricEqualizer();
        ParametricEqualizerPanel panel = new ParametricEqualizerPanel(eq, new AudioFormat(44100, 16, 2, true, false));
        // A band's gain field stays disabled until its checkbox enables the band, and ticking the
        // box enables the band in the equalizer at once.
        assertFalse(panel.gainFields[2].isEnabled());
        panel.bandEnableBoxes[2].setSelected(true);
        assertTrue(eq.isEnabled(2));
        assertTrue(panel.gainFields[2].isEnabled());
        panel.frequencyFields[2].setText("1500");
        panel.actionPerformed(new ActionEvent(panel.frequencyFields[2], 0, ""));
        assertEquals(1500f, eq.getFrequency(2));
        // Band 2 still has a gain of 0, so a 2000 Hz tone inside its region is unchanged.
        assertEquals(0, TestAudio.toneGainDb(eq, 2000), 1);
        // a gain changed while playing, also one that equalled its neighbours' at the last rebuild
        panel.gainFields[2].setText("-4.5");
        panel.focusLost(new FocusEvent(panel.gainFields[2], FocusEvent.FOCUS_LOST));
        assertEquals(-4.5f, eq.getGain(2));
        // With band 3 off, band 2 at 1500 Hz covers 2000 Hz, so the tone follows the new -4.5 dB.
        assertEquals(-4.5, TestAudio.toneGainDb(eq, 2000), 1);
        panel.gainSliders[0].setValue(125);
        // A gain slider commits as soon as its value changes; 125 tenths give 12.5 dB.
        assertEquals(12.5f, eq.getGain(0));
        panel.levelSlider.setValue(650);
        panel.focusLost(new FocusEvent(panel.levelSlider, FocusEvent.FOCUS_LOST));
        // A level slider value of 650 sets the width to 200.
        assertEquals(200f, eq.width);

        // Each pair gives a bad gain and a bad frequency. The first pair holds numbers out of
        // range, 21 dB and 19 Hz, and the second holds non-numbers.
        String[][] bad = { { "21", "19" }, { "x", "high" } };
        for (String[] b : bad) {
            panel.gainFields[2].setText(b[0]);
            List<String> shown = TestAudio.closingDialogs(() -> {
                panel.focusLost(new FocusEvent(panel.gainFields[2], FocusEvent.FOCUS_LOST));
                panel.frequencyFields[2].setText(b[1]);
                panel.focusLost(new FocusEvent(panel.frequencyFields[2], FocusEvent.FOCUS_LOST));
            });
            // Each refused field opens its own dialog, so every round shows two, and band 2 keeps
            // its values.
            assertEquals(2, shown.size());
            assertEquals(-4.5f, eq.getGain(2));
            assertEquals(1500f, eq.getFrequency(2));
        }
        assertTrue(TestAudio.paintedCurvePixels(panel) > 0);
    }

    @Test
    void aTypedFractionOutlastsTheSlidersThatShowItCut() throws Exception {
        ParametricEqualizer eq = new ParametricEqualizer();
        ParametricEqualizerPanel panel = new ParametricEqualizerPanel(eq, new AudioFormat(44100, 16, 2, true, false));
        panel.gainFields[1].setText("3.55");
        panel.focusLost(new FocusEvent(panel.gainFields[1], FocusEvent.FOCUS_LOST));
        panel.frequencyFields[1].setText("1340.7");
        panel.focusLost(new FocusEvent(panel.frequencyFields[1], FocusEvent.FOCUS_LOST));
        assertEquals(3.55f, eq.getGain(1));
        // 3.55 dB and 1340.7 Hz are finer than the sliders' steps, and both must be stored
        // exactly.
        assertEquals(1340.7f, eq.getFrequency(1));
        // tabbing on through the gain slider, and leaving the frequency slider untouched
        panel.focusLost(new FocusEvent(panel.gainSliders[1], FocusEvent.FOCUS_LOST));
        panel.focusLost(new FocusEvent(panel.frequencySliders[1], FocusEvent.FOCUS_LOST));
        assertEquals(3.55f, eq.getGain(1));
        assertEquals(1340.7f, eq.getFrequency(1));
    }

    @Test
    void aRightClickOnThePrecisionSliderShowsNoAutomationPopup() throws Exception {
        ParametricEqualizerPanel panel = new ParametricEqualizerPanel(new ParametricEqualizer(), new AudioFormat(44100, 16, 2, true, false));
        JFrame frame = TestAudio.show(panel);
        try {
            // The press goes through the Swing event thread with invokeAndWait, so any popup would
            // already be open when the check runs.
            SwingUtilities.invokeAndWait(() -> panel.levelSlider.dispatchEvent(new MouseEvent(panel.levelSlider,
                    MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3)));
            // An empty selection path means no popup menu opened.
            assertEquals(0, MenuSelectionManager.defaultManager().getSelectedPath().length);
        } finally {
            frame.dispose();
        }
    }

    @Test
    void settingsAndAutomationSurviveWriteAndRead() throws Exception {
        ParametricEqualizer eq = new ParametricEqualizer();
        eq.setEnabled(4, true);
        eq.setFrequency(440, 4, false);
        eq.setGain(-7.5f, 4, false);
        eq.setWidth(120, false);
        eq.getAutomation(9).addPoint(1, -100);
        eq.getAutomation(9).setIsActive(true);
        ParametricEqualizer read = TestAudio.roundTrip(eq, new ParametricEqualizer());
        assertTrue(read.isEnabled(4));
        // Band 3 was never enabled and must read back disabled.
        assertFalse(read.isEnabled(3));
        assertEquals(440f, read.getFrequency(4));
        assertEquals(-7.5f, read.getGain(4));
        assertEquals(120f, read.width);
        assertTrue(read.getAutomation(9).getIsActive());
        // The automation's point sits at time 1 and is read at time 2, so the value after the last
        // point holds.
        assertEquals(-100f, read.getAutomation(9).getValueAt(2));
    }
}
