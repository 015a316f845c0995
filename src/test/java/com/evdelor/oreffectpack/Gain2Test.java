/*
 * Tests a gain effect: that apply adds an active automation's dB to the set gain, that the panel's
 * field and slider set the gain and refuse a bad value, that the automation popup toggles the
 * automation, and a settings round trip. The popup test shows the panel in a frame, since the
 * popup opens from a component on screen, and disposes the frame at the end.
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
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class Gain2Test {

    @Test
    void applyFollowsTheActiveAutomationAddedToTheGain() {
        Gain2 gain = new Gain2();
        // The gain is -6 dB, and the automation ramps from 0 dB at 0 s to 12 dB at 1 s.
        gain.setGain(-6, false);
        gain.getAutomation(0).addPoint(0, 0);
        gain.getAutomation(0).addPoint(1, 12);
        gain.getAutomation(0).setIsActive(true);
        int[] block = new int[] { 1000000, 1000000 };
        // at 1 s the automation gives 12 dB, added to -6 dB: +6 dB in all
        gain.apply(block, block.clone(), 2, 0, 44100, 1.0, -1, -1);
        // 10^(6/20) ≈ 1.995, so the sample must come out near 1995262, within 100.
        assertEquals(1000000 * Math.pow(10, 6 / 20.0), block[0], 100);
        // With the automation off the -6 dB gain alone applies: block[0] is left at 1000000 and
        // block[1] comes out near 501187.
        gain.getAutomation(0).setIsActive(false);
        block = new int[] { 1000000, 1000000 };
        gain.apply(block, block.clone(), 2, 2, 44100, 1.0, -1, -1);
        assertEquals(1000000, block[0]);
        assertEquals(1000000 * Math.pow(10, -6 / 20.0), block[1], 100);
    }

    @Test
    void panelFieldAndSliderChangeTheEffect() throws Exception {
        Gain2 gain = new Gain2();
        Gain2Panel panel = new Gain2Panel(gain, new AudioFormat(44100, 16, 2, true, false));
        panel.gainField.setText("4.5");
        // An action event from the field, as on Enter, applies the typed gain.
        panel.actionPerformed(new ActionEvent(panel.gainField, 0, ""));
        assertEquals(4.5f, gain.gain);
        // The slider counts tenths of a dB: -150 is -15 dB.
        panel.gainSlider.setValue(-150);
        panel.focusLost(new FocusEvent(panel.gainSlider, FocusEvent.FOCUS_LOST));
        assertEquals(-15f, gain.gain);

        panel.gainField.setText("-21");
        // -21 is refused with one dialog and the gain stays at -15.
        List<String> shown = TestAudio.closingDialogs(
                () -> panel.focusLost(new FocusEvent(panel.gainField, FocusEvent.FOCUS_LOST)));
        assertEquals(1, shown.size());
        assertEquals(-15f, gain.gain);
    }

    /** Right-clicks the field and picks the one item the automation popup shows. */
    private static void pickPopupItem(Gain2Panel panel) throws Exception {
        // Runs on the Swing event thread and waits, so the popup is open and its item clicked
        // before the caller checks the automation.
        SwingUtilities.invokeAndWait(() -> {
            panel.mousePressed(new MouseEvent(panel.gainField, MouseEvent.MOUSE_PRESSED, 0,
                    InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
            // The open popup is the first element of the menu selection path.
            JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            for (java.awt.Component item : popup.getComponents())
                if (item.isVisible())
                    ((JMenuItem) item).doClick();
            // Clearing the selection closes the popup, so the next call opens a fresh one.
            MenuSelectionManager.defaultManager().clearSelectedPath();
        });
    }

    @Test
    void thePanelsPopupSwitchesTheAutomationOnAndOff() throws Exception {
        Gain2 gain = new Gain2();
        Gain2Panel panel = new Gain2Panel(gain, new AudioFormat(44100, 16, 2, true, false));
        // The panel is shown in a frame so the popup can open from its field.
        JFrame frame = TestAudio.show(panel);
        pickPopupItem(panel);
        assertTrue(gain.getAutomation(0).getIsActive());
        pickPopupItem(panel);
        assertFalse(gain.getAutomation(0).getIsActive());
        frame.dispose();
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
        // A single point at 2 s still gives 5 at 9 s, so the value holds past the last point.
        assertEquals(5f, read.getAutomation(0).getValueAt(9));
    }
}
