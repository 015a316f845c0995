/*
 * Checks MultitapDelay, whose taps are DelayTapLevels. The first two levels of a tap are its left
 * and right times in seconds. The third and fourth levels scale the left and right echoes, as the
 * asserted levels show. The tests follow a click through one tap and the left feedback loop, and
 * check that hasData turns false once no tap holds audio. The panel edits delays, repetitions and
 * tap values, and manages the tap list. The graph must draw the right channel's bars. Taps and
 * settings must survive a write and read.
 */
package com.evdelor.oreffectpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.sound.sampled.AudioFormat;

import org.junit.jupiter.api.Test;

class MultitapDelayTest {

    private static MultitapDelay oneTap(float leftTime, float rightTime) {
        MultitapDelay delay = new MultitapDelay();
        DelayTapLevels tap = delay.getTap(0);
        tap.setTap1Level(leftTime, false);
        tap.setTap2Level(rightTime, false);
        // A third level of 1 and a fourth of 0.5 give a full left echo and a half right echo.
        tap.setTap3Level(1, false);
        tap.setTap4Level(0.5f, false);
        return delay;
    }

    @Test
    void aClickComesBackAtTheTapAndAgainThroughTheFeedbackLoop() {
        MultitapDelay delay = oneTap(0.1f, 0.2f);
        delay.setLeftDelay(0.05f, false);
        delay.setLeftFeedback(0.5f, false);
        delay.setLeftTaps(1, false);
        delay.setRightTaps(0, false);
        delay.startPlay();
        int[] out = TestAudio.play(delay, TestAudio.click(16384, 2, 0.8), 2, 44100, 1024);
        // tap at 0.1 s, then delay 0.05 s plus the tap again: 0.25 s at half level
        assertEquals(List.of(0, 4410, 11025), TestAudio.framesAbove(out, 2, 0, 0.01));
        // The right channel has no repetitions, so only its 0.2 s tap, frame 8820, follows the
        // click.
        assertEquals(List.of(0, 8820), TestAudio.framesAbove(out, 2, 1, 0.01));
        // Feedback of 0.5 halves the 0.8 click to 0.4 on the left. On the right, the tap's 0.5
        // level gives the same 0.4.
        assertEquals(0.4, out[2 * 11025] / TestAudio.FULL, 1e-3);
        assertEquals(0.4, out[2 * 8820 + 1] / TestAudio.FULL, 1e-3);
        assertFalse(delay.hasData()); // the click has passed every tap

        // with no tap left on either channel, no played audio is held back
        delay.getTap(0).setTap3Level(0, false);
        delay.getTap(0).setTap4Level(0, false);
        delay.startPlay();
        TestAudio.play(delay, TestAudio.click(4096, 2, 0.8), 2, 44100, 1024);
        // With both tap levels at 0 the delay holds nothing back, even straight after playing.
        assertFalse(delay.hasData());
    }

    @Test
    void panelSetsDelaysAndTapsAndRefusesBadInput() throws Exception {
        MultitapDelay delay = new MultitapDelay();
        MultitapDelayPanel panel = new MultitapDelayPanel(delay, new AudioFormat(44100, 16, 2, true, false));
        panel.delayField1.setText("250");
        panel.focusLost(new FocusEvent(panel.delayField1, FocusEvent.FOCUS_LOST));
        panel.repetitionsField1.setText("3");
        panel.focusLost(new FocusEvent(panel.repetitionsField1, FocusEvent.FOCUS_LOST));
        panel.tapParam1Field.setText("120");
        panel.focusLost(new FocusEvent(panel.tapParam1Field, FocusEvent.FOCUS_LOST));
        // The delay and tap fields take milliseconds and the delay stores seconds: 250 gives 0.25
        // and 120 gives 0.12.
        assertEquals(0.25f, delay.leftDelay);
        assertEquals(3, delay.leftTaps);
        assertEquals(0.12f, delay.getTap(0).tap1Level);

        // "1200" is out of range and "-" is not a number. Each shows one dialog, keeps 0.12 and
        // rewrites the field as "120".
        for (String bad : new String[] { "1200", "-" }) {
            panel.tapParam1Field.setText(bad);
            assertEquals(1, TestAudio.closingDialogs(
                    () -> panel.focusLost(new FocusEvent(panel.tapParam1Field, FocusEvent.FOCUS_LOST))).size());
            assertEquals(0.12f, delay.getTap(0).tap1Level);
            assertEquals("120", panel.tapParam1Field.getText());
        }
        // 21 repetitions are refused, and the left channel keeps 3.
        panel.repetitionsField1.setText("21");
        assertEquals(1, TestAudio.closingDialogs(
                () -> panel.focusLost(new FocusEvent(panel.repetitionsField1, FocusEvent.FOCUS_LOST))).size());
        assertEquals(3, delay.leftTaps);

        DelayTapLevels first = delay.getTap(0);
        panel.actionPerformed(new ActionEvent(panel.resetButton, ActionEvent.ACTION_PERFORMED, ""));
        // After reset the delay holds two taps.
        assertEquals(2, delay.taps.size());
        panel.actionPerformed(new ActionEvent(panel.upButton, ActionEvent.ACTION_PERFORMED, ""));
        // Up moves the selection to index 0 and leaves a tap equal to the old first tap at index
        // 1. Remove then deletes the selected tap, leaving only that one.
        assertEquals(first, delay.getTap(1));
        assertEquals(0, delay.selectedTap);
        panel.actionPerformed(new ActionEvent(panel.removeButton, ActionEvent.ACTION_PERFORMED, ""));
        assertEquals(List.of(first), delay.taps);
    }

    @Test
    void theGraphDrawsTheRightChannelsTapsAlsoWhereTheLeftHasNone() {
        MultitapDelay delay = oneTap(0.1f, 0.2f);
        delay.getTap(0).setTap3Level(0, false);
        delay.getTap(0).setTap4Level(1, false);
        MultitapDelayGraphPanel graph = new MultitapDelayGraphPanel(
                new MultitapDelayPanel(delay, new AudioFormat(44100, 16, 2, true, false)), delay);
        // The panel is painted off screen into an image of its own size, with no window.
        graph.setSize(400, 240);
        BufferedImage image = new BufferedImage(400, 240, BufferedImage.TYPE_INT_RGB);
        graph.paint(image.getGraphics());
        int green = 0;
        for (int x = 0; x < 400; x++)
            for (int y = 0; y < 240; y++) {
                Color c = new Color(image.getRGB(x, y));
                // A pixel counts as green when its green exceeds its red by more than 50.
                if (c.getGreen() > c.getRed() + 50)
                    green++;
            }
        // bars of 100, 50, 25 ... % of the 208 pixels high plot, and the legend's short line
        assertTrue(green > 300, "green pixels: " + green);
    }

    @Test
    void settingsAndTapsSurviveWriteAndRead() throws Exception {
        MultitapDelay delay = oneTap(0.3f, 0.4f);
        delay.addTap(false);
        delay.getTap(1).setTap6Level(0.7f, false);
        delay.setRightFeedback(0.2f, false);
        // The second tap is added with the false flag, and its sixth level is stored with the
        // rest.
        delay.setMaxTaps(40, false);
        MultitapDelay back = TestAudio.roundTrip(delay, new MultitapDelay());
        // The count of taps read back must match the count written, as well as each tap's values.
        assertEquals(2, back.taps.size());
        assertEquals(0.3f, back.getTap(0).tap1Level);
        assertEquals(0.4f, back.getTap(0).tap2Level);
        assertEquals(0.7f, back.getTap(1).tap6Level);
        assertEquals(0.2f, back.rightFeedback);
        assertEquals(40, back.maxTaps);
    }
}
