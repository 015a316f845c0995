/*
 * Tests a DC-offset removal effect in four ways: that it strips a different constant offset from
 * each channel while keeping a tone's level, that shrinking its second window during playback does
 * not stop it, that its panel sets and refuses typed times, and that its settings and automation
 * survive a write-and-read round trip. The audio tests call startPlay before feeding samples, and
 * each test builds a fresh effect.
 */
package com.evdelor.oreffectpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.FocusEvent;
import java.util.List;

import javax.sound.sampled.AudioFormat;

import org.junit.jupiter.api.Test;

class DCRemovalTest {

    /**
     * Averages one channel of interleaved samples from a given frame to the end, dividing by
     * TestAudio.FULL so full scale reads as 1. The index starts at fromFrame * channels + channel
     * and steps by channels; for 2 channels, channel 1 and frame 3 it reads indices 7, 9, 11 and
     * so on. If no frame remains, n stays 0 and the double division gives NaN.
     */
    private static double mean(int[] s, int channels, int channel, int fromFrame) {
        double sum = 0;
        int n = 0;
        for (int i = fromFrame * channels + channel; i < s.length; i += channels, n++)
            sum += s[i] / TestAudio.FULL;
        return sum / n;
    }

    @Test
    void applyRemovesEachChannelsOffsetAndKeepsTheTone() {
        DCRemoval removal = new DCRemoval();
        removal.startPlay();
        // Five seconds of a 997 Hz stereo tone at amplitude 0.25, so both channels have the same
        // tone.
        int[] in = TestAudio.sine(997, 44100, 5 * 44100, 2, 0.25);
        for (int i = 0; i < in.length; i++)
            in[i] += (int) ((i % 2 == 0 ? 0.2 : -0.3) * TestAudio.FULL);
        int[] out = TestAudio.play(removal, in, 2, 44100, 1024);
        // checked after five seconds: the running sums must not drift with a tone of both signs
        assertEquals(0, mean(out, 2, 0, 4 * 44100), 0.002);
        assertEquals(0, mean(out, 2, 1, 4 * 44100), 0.002);
        // A sine of amplitude 0.25 has an rms of 0.25 / √2 ≈ 0.177, so this checks that the tone
        // passes through at its level once the offset is gone.
        assertEquals(0.25 / Math.sqrt(2), TestAudio.rms(out, 2, 0, 4 * 44100), 0.005);
    }

    @Test
    void aWindowShortenedDuringPlayKeepsProcessing() {
        DCRemoval removal = new DCRemoval();
        // The second window is set long before play starts, so the first 3000-frame block fits
        // inside it.
        removal.setSecondOffset(110, false);
        removal.startPlay();
        int[] block = TestAudio.sine(997, 44100, 3000, 1, 0.25);
        assertTrue(removal.apply(block, block.clone(), 1, 0, 44100, 0, -1, -1));
        // the window is now shorter than the 3000 frames already written into it
        removal.setSecondOffset(10, false);
        // The test has no assertion here: it passes as long as a further second of audio goes
        // through the shortened window without throwing.
        TestAudio.play(removal, TestAudio.sine(997, 44100, 44100, 1, 0.25), 1, 44100, 1024);
    }

    @Test
    void panelSetsBothTimesAndRefusesBadText() throws Exception {
        DCRemoval removal = new DCRemoval();
        DCRemovalPanel panel = new DCRemovalPanel(removal, new AudioFormat(44100, 16, 2, true, false));
        // A typed time sets firstOffset and moves the slider, which counts tenths: 45.5 becomes
        // 455.
        panel.firstField.setText("45.5");
        panel.focusLost(new FocusEvent(panel.firstField, FocusEvent.FOCUS_LOST));
        assertEquals(45.5f, removal.firstOffset);
        assertEquals(455, panel.firstSlider.getValue());
        // Moving the slider to 60 and losing its focus sets the offset and writes it back into the
        // field as "60.0".
        panel.secondSlider.setValue(60);
        panel.focusLost(new FocusEvent(panel.secondSlider, FocusEvent.FOCUS_LOST));
        assertEquals(60f, removal.secondOffset);
        assertEquals("60.0", panel.secondField.getText());

        // Each bad entry, one a number and one not a number, must show exactly one dialog and
        // leave both the offset and the field text at 60.
        for (String bad : new String[] { "5", "slow" }) {
            panel.secondField.setText(bad);
            List<String> shown = TestAudio.closingDialogs(
                    () -> panel.focusLost(new FocusEvent(panel.secondField, FocusEvent.FOCUS_LOST)));
            assertEquals(1, shown.size());
            assertEquals(60f, removal.secondOffset);
            assertEquals("60.0", panel.secondField.getText());
        }
        // 201 is refused for the first time as well, and firstOffset keeps its 45.5.
        panel.firstField.setText("201");
        assertEquals(1, TestAudio.closingDialogs(
                () -> panel.focusLost(new FocusEvent(panel.firstField, FocusEvent.FOCUS_LOST))).size());
        assertEquals(45.5f, removal.firstOffset);
    }

    @Test
    void settingsAndAutomationsSurviveWriteAndRead() throws Exception {
        DCRemoval removal = new DCRemoval();
        removal.setFirstOffset(120, false);
        removal.setSecondOffset(300, false); // clamped to 110
        removal.getAutomation(0).addPoint(0, -20);
        removal.getAutomation(0).setIsActive(true);
        // Writes the effect's settings and reads them into a fresh effect; the clamped second time
        // is read back as 110.
        DCRemoval read = TestAudio.roundTrip(removal, new DCRemoval());
        assertEquals(120f, read.firstOffset);
        assertEquals(110f, read.secondOffset);
        assertTrue(read.getAutomation(0).getIsActive());
        assertEquals(-20f, read.getAutomation(0).getValueAt(0));
    }
}
