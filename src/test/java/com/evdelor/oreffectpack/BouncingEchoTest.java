/*
 * Checks BouncingEcho's echo spacing and decay against clicks, its 5 % level floor, how it treats
 * blocks past a selection, its panel editing of the spacing curve and its saved settings. Echo
 * positions come from the frames whose level rises over a threshold in channel 1.
 */
package com.evdelor.oreffectpack;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.util.List;

import javax.sound.sampled.AudioFormat;

import org.junit.jupiter.api.Test;

class BouncingEchoTest {

    @Test
    void echoesFollowTheSpacingCurveAndFadeByTheDecay() {
        BouncingEcho echo = new BouncingEcho();
        // setTapLevel(value, index) gives a spacing of 100 ms at echo 0 and 300 ms at echo 50.
        // Echo n is spaced 100 + 200*n/50 ms, so the gaps are 100, 104 and 108 ms.
        echo.setTapLevel(100, 0, false);
        echo.setTapLevel(300, 1, false);
        echo.setTapCount(3, false);
        echo.setDecay(0.5f, false);
        echo.startPlay();
        int[] out = TestAudio.play(echo, TestAudio.click(16384, 2, 0.8), 2, 44100, 1024);
        // spacings 100, 104 and 108 ms, interpolated along the curve from 100 (echo 0) to 300 (echo 50)
        assertEquals(List.of(0, 4410, 8996, 13759), TestAudio.framesAbove(out, 2, 1, 0.01));
        // A 0.8 click at decay 0.5 gives 0.4 for the first echo and 0.8*0.5^3 = 0.1 for the third.
        assertEquals(0.4, out[2 * 4410] / TestAudio.FULL, 1e-3);
        assertEquals(0.1, out[2 * 13759] / TestAudio.FULL, 1e-3);
        // past the last echo on the curve its spacing holds
        echo.removeTap(1, false);
        echo.startPlay();
        out = TestAudio.play(echo, TestAudio.click(16384, 2, 0.8), 2, 44100, 1024);
        assertEquals(List.of(0, 4410, 8820, 13230), TestAudio.framesAbove(out, 2, 1, 0.01));
    }

    @Test
    void echoesUnderTheFivePercentFloorAreLeftOut() {
        BouncingEcho echo = new BouncingEcho();
        echo.setTapLevel(100, 0, false);
        echo.setTapLevel(100, 1, false);
        echo.setTapCount(10, false);
        echo.setDecay(0.5f, false);
        echo.startPlay();
        int[] out = TestAudio.play(echo, TestAudio.click(32768, 2, 0.8), 2, 44100, 1024);
        // echoes at 50, 25, 12.5 and 6.25 %; the 5th, at 3.125 %, is under the floor
        assertEquals(List.of(0, 4410, 8820, 13230, 17640), TestAudio.framesAbove(out, 2, 1, 0.001));
        // no echo at all over the floor, in a range that has an end
        echo.setDecay(0, false);
        // At decay 0 no echo passes the floor, and apply still returns true on a silent block.
        assertTrue(echo.apply(new int[2048], new int[2048], 2, 0, 44100, 0, 0, 1));
    }

    @Test
    void aBlockPastTheSelectionEndAndTheLastEchoIsLeftAlone() {
        BouncingEcho echo = new BouncingEcho();
        echo.setDecay(0.5f, false);
        echo.setDryMix(0.5f, false);
        echo.startPlay();
        int[] in = TestAudio.sine(440, 44100, 1024, 2, 0.1);
        int[] block = in.clone();
        // echoes every 500 ms, the fourth and last at 2 s: 3 s past a selection that ends at 0.5 s
        assertTrue(echo.apply(block, block.clone(), 2, 0, 44100, 3.5, 0, 0.5));
        assertArrayEquals(in, block);
        // 1.5 s past it the dry half is still mixed
        assertTrue(echo.apply(block, block.clone(), 2, 0, 44100, 2, 0, 0.5));
        // At 2 s the tail is still active: sample 200 must carry the dry half of its input, within
        // 1.
        assertEquals(in[200] / 2.0, block[200], 1);
    }

    @Test
    void panelEditsEchoesDecayAndSpacingAndRefusesBadInput() throws Exception {
        BouncingEcho echo = new BouncingEcho();
        BouncingEchoPanel panel = new BouncingEchoPanel(echo, new AudioFormat(44100, 16, 2, true, false));
        // Typing 50 in gainField gives a decay of 0.5, and typing 120 in delayField sets the level
        // of echo 0.
        panel.gainField.setText("50");
        panel.focusLost(new FocusEvent(panel.gainField, FocusEvent.FOCUS_LOST));
        panel.delayField.setText("120");
        panel.focusLost(new FocusEvent(panel.delayField, FocusEvent.FOCUS_LOST));
        assertEquals(0.5f, echo.decay);
        assertEquals(120f, echo.getTapLevel(0));

        // addTap(20, 300) places a new point at index 1, so three points exist when the time field
        // is edited.
        echo.addTap(20, 300, false);
        panel.selectedEcho = 1;
        panel.timeField.setText("30");
        panel.focusLost(new FocusEvent(panel.timeField, FocusEvent.FOCUS_LOST));
        assertEquals(30, echo.getTapDelay(1));
        panel.timeField.setText("51");
        // A time of 51 is refused with one dialog and point 1 keeps 30.
        assertEquals(1, TestAudio.closingDialogs(
                () -> panel.focusLost(new FocusEvent(panel.timeField, FocusEvent.FOCUS_LOST))).size());
        assertEquals(30, echo.getTapDelay(1));

        panel.selectedEcho = 0;
        // Deleting point 0 is refused with one dialog and all three points stay. Deleting point 1
        // removes it and moves the point at 50 into index 1.
        assertEquals(1, TestAudio.closingDialogs(() -> panel.actionPerformed(
                new ActionEvent(panel.deleteButton, ActionEvent.ACTION_PERFORMED, ""))).size());
        assertEquals(3, echo.numTaps);
        panel.selectedEcho = 1;
        panel.actionPerformed(new ActionEvent(panel.deleteButton, ActionEvent.ACTION_PERFORMED, ""));
        assertEquals(2, echo.numTaps);
        assertEquals(50, echo.getTapDelay(1));

        echo.addTap(20, 300, false);
        panel.selectedEcho = 0;
        // After a fourth point is added, clear on point 0 leaves two points, with point 0 at delay
        // 0.
        panel.actionPerformed(new ActionEvent(panel.clearButton, ActionEvent.ACTION_PERFORMED, ""));
        assertEquals(2, echo.numTaps);
        assertEquals(0, echo.getTapDelay(0));
    }

    @Test
    void settingsSurviveWriteAndRead() throws Exception {
        BouncingEcho echo = new BouncingEcho();
        echo.addTap(10, 250, false);
        echo.setDecay(0.7f, false);
        echo.setTapCount(9, false);
        BouncingEcho back = TestAudio.roundTrip(echo, new BouncingEcho());
        // The defaults plus the one added point make three.
        assertEquals(3, back.numTaps);
        assertEquals(10, back.getTapDelay(1));
        assertEquals(250f, back.getTapLevel(1));
        assertEquals(0.7f, back.decay);
        assertEquals(9, back.tapCount);
    }
}
