/*
 * Checks the Gain effect and its panel. apply raises one channel of an interleaved stereo sine by
 * a gain given in decibels and leaves the other channel as it was. The panel's text field and its
 * slider both commit a new gain to the effect. Refused text opens one dialog and puts the last
 * good value back.
 */
package com.evdelor.oreffectpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.FocusEvent;
import java.util.List;

import javax.sound.sampled.AudioFormat;

import org.junit.jupiter.api.Test;

class GainTest {

    @Test
    void applyScalesTheSelectedChannelByTheGainInDecibels() {
        Gain gain = new Gain();
        // The false flag sets the gain without an undo step, as the GraphicEqualizer test shows
        // for its own setters.
        gain.setGain(6, false);
        int[] block = TestAudio.sine(440, 44100, 4410, 2, 0.25);
        int[] out = block.clone();
        assertTrue(gain.apply(out, out.clone(), 2, 1, 44100, 0, -1, -1));
        // A sine of peak 0.25 has an RMS of 0.25/√2. Adding 6 dB multiplies that by 10^(6/20) ≈
        // 2.0, so channel 0 should read about 0.353.
        assertEquals(0.25 * Math.pow(10, 6 / 20.0) / Math.sqrt(2), TestAudio.rms(out, 2, 0, 0), 1e-3);
        // Channel 1 must match the untouched input almost exactly, which shows the gain reaches
        // only the selected channel.
        assertEquals(TestAudio.rms(block, 2, 1, 0), TestAudio.rms(out, 2, 1, 0), 1e-9);
    }

    @Test
    void panelFieldAndSliderSetTheGainAndABadValueIsRefused() throws Exception {
        Gain gain = new Gain();
        GainPanel panel = new GainPanel(gain, new AudioFormat(44100, 16, 2, true, false));
        panel.gainField.setText("-7.5");
        panel.focusLost(new FocusEvent(panel.gainField, FocusEvent.FOCUS_LOST));
        assertEquals(-7.5f, gain.getGain());
        // The slider counts tenths of a decibel, so -7.5 dB shows as -75 and a slider value of 120
        // gives 12 dB.
        assertEquals(-75, panel.gainSlider.getValue());

        panel.gainSlider.setValue(120);
        panel.focusLost(new FocusEvent(panel.gainSlider, FocusEvent.FOCUS_LOST));
        assertEquals(12f, gain.getGain());

        // "30" is a number out of range and "loud" is not a number. Each must open exactly one
        // dialog, keep 12 dB and rewrite the field as "12.0".
        for (String bad : new String[] { "30", "loud" }) {
            panel.gainField.setText(bad);
            List<String> shown = TestAudio.closingDialogs(
                    () -> panel.focusLost(new FocusEvent(panel.gainField, FocusEvent.FOCUS_LOST)));
            assertEquals(1, shown.size());
            assertEquals(12f, gain.getGain());
            assertEquals("12.0", panel.gainField.getText());
        }
    }
}
