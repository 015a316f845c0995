/*
 * Tests a distortion effect: the peak each curve gives for a sine, dry plus wet adding up at the
 * defaults, its panel's fields, slider and curve menu, and a settings round trip. The curve cases
 * reuse one Distortion through wetOnly, which sets the curve and threshold and calls startPlay
 * again before each run.
 */
package com.evdelor.oreffectpack;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.FocusEvent;
import java.util.List;

import javax.sound.sampled.AudioFormat;

import org.junit.jupiter.api.Test;

class DistortionTest {

    /**
     * Sets the curve and threshold with dry at 0 and wet at 1 so only the shaped signal comes out,
     * restarts the effect and plays 4410 frames (0.1 s) of a 441 Hz stereo sine at the given
     * amplitude.
     */
    static int[] wetOnly(Distortion d, int curve, float threshold, double amplitude) {
        d.setCurve(curve, false);
        d.setThreshold(threshold, false);
        d.setDryMix(0, false);
        d.setWetMix(1, false);
        d.startPlay();
        return TestAudio.play(d, TestAudio.sine(441, 44100, 4410, 2, amplitude), 2, 44100, 1024);
    }

    @Test
    void curvesShapeTheSignalAndDryAndWetAreAdded() {
        Distortion d = new Distortion();
        // hard clip at -6 dB
        assertEquals(Math.pow(10, -6 / 20.0), TestAudio.peak(wetOnly(d, 0, -6, 0.9), 0), 1e-3);
        // cubic under a 0 dB threshold: x - x^3 / 3
        assertEquals(0.9 - 0.9 * 0.9 * 0.9 / 3, TestAudio.peak(wetOnly(d, 1, 0, 0.9), 0), 1e-3);
        // 3x the excess over the threshold
        assertEquals(0.5 + 3 * 0.1, TestAudio.peak(wetOnly(d, 3, (float) (20 * Math.log10(0.5)), 0.6), 0), 1e-3);

        // defaults: dry 1 and wet 1, a signal under the -15 dB threshold comes out doubled
        Distortion plain = new Distortion();
        int[] quiet = TestAudio.sine(441, 44100, 4410, 2, 0.1);
        int[] out = TestAudio.play(plain, quiet, 2, 44100, 1024);
        // The rms is taken on channel 1 from frame 0 in both input and output.
        assertEquals(2 * TestAudio.rms(quiet, 2, 1, 0), TestAudio.rms(out, 2, 1, 0), 1e-4);
    }

    @Test
    void panelControlsSetTheEffectAndBadInputIsRefused() throws Exception {
        Distortion d = new Distortion();
        DistortionPanel panel = new DistortionPanel(d, new AudioFormat(44100, 16, 2, true, false));
        panel.inputGainField.setText("-21");
        panel.focusLost(new FocusEvent(panel.inputGainField, FocusEvent.FOCUS_LOST));
        // The input gain field sets thresholdDb, and its slider steps in whole dB, so -21 shows as
        // -21.
        assertEquals(-21f, d.thresholdDb);
        assertEquals(-21, panel.inputGainSlider.getValue());

        // Picking a curve in the combo box sets the curve at once, with no focus event.
        panel.typeCombo.setSelectedIndex(2);
        assertEquals(2, d.curve);
        // The dry mix slider counts percent: 40 becomes 0.4.
        panel.dryMixSlider.setValue(40);
        panel.focusLost(new FocusEvent(panel.dryMixSlider, FocusEvent.FOCUS_LOST));
        assertEquals(0.4f, d.dryMix, 1e-6);

        // Each bad entry must show exactly one dialog, keep thresholdDb at -21 and restore the
        // field to "-21.0".
        for (String bad : new String[] { "3", "hot" }) {
            panel.inputGainField.setText(bad);
            List<String> shown = TestAudio.closingDialogs(
                    () -> panel.focusLost(new FocusEvent(panel.inputGainField, FocusEvent.FOCUS_LOST)));
            assertEquals(1, shown.size());
            assertEquals(-21f, d.thresholdDb);
            assertEquals("-21.0", panel.inputGainField.getText());
        }
        // a fractional gain stays when the panel shows it and when focus passes through its slider
        panel.inputGainField.setText("-12.5");
        panel.focusLost(new FocusEvent(panel.inputGainField, FocusEvent.FOCUS_LOST));
        panel.outputGainField.setText("3.75");
        panel.focusLost(new FocusEvent(panel.outputGainField, FocusEvent.FOCUS_LOST));
        // These two focus events come from the sliders, after fractional values were typed; the
        // asserts below show they do not round the values to the sliders' whole steps.
        panel.focusLost(new FocusEvent(panel.inputGainSlider, FocusEvent.FOCUS_LOST));
        panel.focusLost(new FocusEvent(panel.outputGainSlider, FocusEvent.FOCUS_LOST));
        assertEquals(-12.5f, d.thresholdDb);
        assertEquals(3.75f, d.outputDb);
    }

    @Test
    void settingsSurviveWriteAndRead() throws Exception {
        Distortion d = new Distortion();
        d.setCurve(4, false);
        d.setThreshold(-33, false);
        d.setOutputDb(-7.5f, false);
        d.setDryMix(0.25f, false);
        d.setWetMix(0.75f, false);
        Distortion read = TestAudio.roundTrip(d, new Distortion());
        assertEquals(4, read.curve);
        assertEquals(-33f, read.thresholdDb);
        assertEquals(-7.5f, read.outputDb);
        assertEquals(0.25f, read.dryMix);
        assertEquals(0.75f, read.wetMix);
    }
}
