/*
 * Checks the wah effect. With dry mix 0, a 500 Hz tone must stay loud while the band is held at
 * 500 Hz, and must be far quieter while the band is at 10000 Hz or coming down from it. The
 * panel's fields must set the low mix and sweep frequency and refuse bad text with one dialog.
 * Band mix, phase, Q and wet mix must survive a write and read.
 */
package com.evdelor.oreffectpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.FocusEvent;

import javax.sound.sampled.AudioFormat;

import org.junit.jupiter.api.Test;

class WahTest {

    /** The level in dB of the left channel over a frame range, for a 0.1 tone. */
    private static double db(int[] out, int from, int to) {
        double sum = 0;
        for (int f = from; f < to; f++)
            sum += Math.pow(out[2 * f] / TestAudio.FULL, 2);
        // Left-channel RMS over frames from (inclusive) to to (exclusive), in dB against 0.1/√2,
        // the RMS of an unchanged 0.1 sine.
        return 20 * Math.log10(Math.sqrt(sum / (to - from)) / (0.1 / Math.sqrt(2)));
    }

    @Test
    void theBandSweepsBetweenItsTwoFrequenciesOverThePeriodOfTheFourSpans() {
        Wah wah = new Wah();
        wah.setDryMix(0, false);
        wah.startPlay();
        // spans of 0.5 s each: down from 10000 Hz to 500 Hz, held at 500 Hz, up again, held at 10000 Hz
        int[] out = TestAudio.play(wah, TestAudio.sine(500, 44100, 86 * 1024, 2, 0.1), 2, 44100, 1024);
        // Frames 26000 to 43000 fall in span 2, held at 500 Hz. Frames 70000 to 86000 fall in span
        // 4, held at 10000 Hz. Frames 0 to 15000 fall in span 1, still far above 500 Hz.
        assertTrue(db(out, 26000, 43000) > -6, "at 500 Hz");
        assertTrue(db(out, 70000, 86000) < -40, "at 10000 Hz");
        assertTrue(db(out, 0, 15000) < -40, "coming down");
    }

    @Test
    void panelFieldsSetTheSweepAndBadValuesAreRefused() throws Exception {
        Wah wah = new Wah();
        WahPanel panel = new WahPanel(wah, new AudioFormat(44100, 16, 2, true, false));
        panel.lowMixField.setText("250");
        panel.focusLost(new FocusEvent(panel.lowMixField, FocusEvent.FOCUS_LOST));
        panel.sweepFrequencyField.setText("4000");
        panel.focusLost(new FocusEvent(panel.sweepFrequencyField, FocusEvent.FOCUS_LOST));
        // The low-mix field's 250 becomes 0.25, and the 4000 Hz sweep shows on its slider as 400,
        // a tenth of the frequency.
        assertEquals(0.25f, wah.lowMix);
        assertEquals(4000f, wah.sweepFrequency);
        assertEquals(400, panel.sweepFrequencySlider.getValue());

        // 999 is a number the field refuses and high is not a number. Each must raise one dialog,
        // keep the sweep at 4000 Hz and restore the field's text.
        for (String bad : new String[] { "999", "high" }) {
            panel.sweepFrequencyField.setText(bad);
            assertEquals(1, TestAudio.closingDialogs(
                    () -> panel.focusLost(new FocusEvent(panel.sweepFrequencyField, FocusEvent.FOCUS_LOST))).size());
            assertEquals(4000f, wah.sweepFrequency);
            assertEquals("4000", panel.sweepFrequencyField.getText());
        }
    }

    @Test
    void settingsSurviveWriteAndRead() throws Exception {
        Wah wah = new Wah();
        wah.setBandMix(0.8f, false);
        wah.setPhase(-0.5f, false);
        wah.setQFactor(700, false);
        wah.setWetMix(0.4f, false);
        Wah back = TestAudio.roundTrip(wah, new Wah());
        assertEquals(0.8f, back.bandMix);
        assertEquals(-0.5f, back.phase);
        assertEquals(700f, back.qFactor);
        assertEquals(0.4f, back.wetMix);
    }
}
