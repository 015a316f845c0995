/*
 * Tests a multi-tap echo effect: where repeats land and how they fade, its panel's fields, link
 * checkbox and slider, and a settings round trip. Here leftLevel and rightLevel hold the repeat
 * spacing in seconds, which the panel edits in milliseconds.
 */
package com.evdelor.oreffectpack;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.FocusEvent;
import java.util.List;

import javax.sound.sampled.AudioFormat;

import org.junit.jupiter.api.Test;

class EchoTest {

    @Test
    void aClickRepeatsEveryDelayFadingByTheFeedbackUpToTheTapCount() {
        Echo echo = new Echo();
        echo.setLeftLevel(0.05f, false);
        echo.setRightLevel(0.1f, false);
        echo.setLeftFeedback(0.5f, false);
        echo.setRightFeedback(0.5f, false);
        echo.setTapCount(3, false);
        echo.startPlay();
        int[] out = TestAudio.play(echo, TestAudio.click(16384, 2, 0.8), 2, 44100, 1024);
        // A left spacing of 0.05 s is 2205 frames, so the click at 0 and three taps land at 2205,
        // 4410 and 6615; the right at 0.1 s gives steps of 4410.
        assertEquals(List.of(0, 2205, 4410, 6615), TestAudio.framesAbove(out, 2, 0, 0.01));
        assertEquals(List.of(0, 4410, 8820, 13230), TestAudio.framesAbove(out, 2, 1, 0.01));
        // The first left repeat is 0.8 × the 0.5 feedback = 0.4.
        assertEquals(0.4, out[2 * 2205] / TestAudio.FULL, 1e-3);
        // The third right repeat is 0.8 × 0.5³ = 0.1.
        assertEquals(0.1, out[2 * 13230 + 1] / TestAudio.FULL, 1e-3);
    }

    @Test
    void panelFieldsSetTheEffectAndBadValuesAreRefused() throws Exception {
        Echo echo = new Echo();
        EchoPanel panel = new EchoPanel(echo, new AudioFormat(44100, 16, 2, true, false));
        // The field is in milliseconds: "250" sets leftLevel to 0.25 s and the slider to 250.
        panel.leftDelayField.setText("250");
        panel.focusLost(new FocusEvent(panel.leftDelayField, FocusEvent.FOCUS_LOST));
        // The count field sets tapCount directly.
        panel.countField.setText("7");
        panel.focusLost(new FocusEvent(panel.countField, FocusEvent.FOCUS_LOST));
        assertEquals(0.25f, echo.leftLevel);
        assertEquals(7, echo.tapCount);
        assertEquals(250, panel.leftDelaySlider.getValue());

        // An over-range number and a non-number each show exactly one dialog, and both the effect
        // and the field keep 250.
        for (String bad : new String[] { "1001", "x" }) {
            panel.leftDelayField.setText(bad);
            List<String> shown = TestAudio.closingDialogs(
                    () -> panel.focusLost(new FocusEvent(panel.leftDelayField, FocusEvent.FOCUS_LOST)));
            assertEquals(1, shown.size());
            assertEquals(0.25f, echo.leftLevel);
            assertEquals("250", panel.leftDelayField.getText());
        }
        // Selecting the box copies the left spacing to the right, so rightLevel becomes 0.25.
        panel.enabledBox.setSelected(true);
        assertEquals(0.25f, echo.rightLevel);

        // a fractional feedback stays when focus passes through its slider
        panel.leftFeedbackField.setText("37.5");
        // Typed as a percent, 37.5 becomes 0.375; the slider focus event after it must not round
        // it.
        panel.focusLost(new FocusEvent(panel.leftFeedbackField, FocusEvent.FOCUS_LOST));
        panel.focusLost(new FocusEvent(panel.leftFeedbackSlider, FocusEvent.FOCUS_LOST));
        assertEquals(0.375f, echo.leftFeedback);
    }

    @Test
    void settingsAndEveryAutomationSurviveWriteAndRead() throws Exception {
        Echo echo = new Echo();
        echo.setRightLevel(0.4f, false);
        echo.setLeftFeedback(0.3f, false);
        echo.setTapCount(12, false);
        echo.getAutomation(3).setIsActive(true);
        Echo back = TestAudio.roundTrip(echo, new Echo());
        assertEquals(0.4f, back.rightLevel);
        assertEquals(0.3f, back.leftFeedback);
        assertEquals(12, back.tapCount);
        // Only automation 3 was switched on, so every other flag must come back off.
        for (int i = 0; i < back.getNumAutomations(); i++)
            assertEquals(i == 3, back.getAutomation(i).getIsActive());
    }
}
