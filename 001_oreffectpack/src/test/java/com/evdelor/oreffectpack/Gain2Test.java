package com.evdelor.oreffectpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.util.List;

import javax.sound.sampled.AudioFormat;

import org.junit.jupiter.api.Test;

class Gain2Test {

    @Test
    void applyFollowsTheActiveAutomationAddedToTheGain() {
        Gain2 gain = new Gain2();
        gain.setGain(-6, false);
        gain.getAutomation(0).addPoint(0, 0);
        gain.getAutomation(0).addPoint(1, 12);
        gain.getAutomation(0).setIsActive(true);
        int[] block = new int[] { 1000000, 1000000 };
        // at 1 s the automation gives 12 dB, added to -6 dB: +6 dB in all
        gain.apply(block, block.clone(), 2, 0, 44100, 1.0, -1, -1);
        assertEquals(1000000 * Math.pow(10, 6 / 20.0), block[0], 100);
        gain.getAutomation(0).setIsActive(false);
        block = new int[] { 1000000, 1000000 };
        gain.apply(block, block.clone(), 2, 2, 44100, 1.0, -1, -1);
        assertEquals(1000000, block[0]);
        assertEquals(1000000 * Math.pow(10, -6 / 20.0), block[1], 100);
    }

    @Test
    void panelFieldSliderAndPopupChangeTheEffect() throws Exception {
        Gain2 gain = new Gain2();
        Gain2Panel panel = new Gain2Panel(gain, new AudioFormat(44100, 16, 2, true, false));
        panel.gainField.setText("4.5");
        panel.actionPerformed(new ActionEvent(panel.gainField, 0, ""));
        assertEquals(4.5f, gain.gain);
        panel.gainSlider.setValue(-150);
        panel.focusLost(new FocusEvent(panel.gainSlider, FocusEvent.FOCUS_LOST));
        assertEquals(-15f, gain.gain);

        panel.gainField.setText("-21");
        List<String> shown = TestAudio.closingDialogs(
                () -> panel.focusLost(new FocusEvent(panel.gainField, FocusEvent.FOCUS_LOST)));
        assertEquals(1, shown.size());
        assertEquals(-15f, gain.gain);
    }

    @Test
    void settingsAndAutomationSurviveWriteAndRead() throws Exception {
        Gain2 gain = new Gain2();
        gain.setGain(3.25f, false);
        gain.getAutomation(0).addPoint(2, 5);
        gain.getAutomation(0).setIsActive(true);
        Gain2 read = TestAudio.roundTrip(gain, new Gain2());
        assertEquals(3.25f, read.gain);
        assertTrue(read.getAutomation(0).getIsActive());
        assertEquals(5f, read.getAutomation(0).getValueAt(9));
        assertFalse(new Gain2().getAutomation(0).getIsActive());
    }
}
