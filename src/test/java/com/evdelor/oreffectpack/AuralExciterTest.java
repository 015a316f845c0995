/*
 * Drives AuralExciter through TestAudio playback, its panel's event handlers and a settings round
 * trip. Each check sets parameters with the second argument false, plays generated audio and
 * measures peak or RMS levels of the result. The panel checks type into fields or move sliders,
 * then send the matching focus-lost event by hand. Refused input is counted through the dialogs
 * that TestAudio.closingDialogs closes.
 */
package com.evdelor.oreffectpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.FocusEvent;
import java.util.List;

import javax.sound.sampled.AudioFormat;

import org.junit.jupiter.api.Test;

class AuralExciterTest {

    /**
     * startPlay runs before every play, so each tone starts a fresh run of the effect: 8192 stereo
     * frames of the tone at 44100 Hz, played in blocks of 1024.
     */
    static int[] excite(AuralExciter x, double freq, double amplitude) {
        x.startPlay();
        return TestAudio.play(x, TestAudio.sine(freq, 44100, 8192, 2, amplitude), 2, 44100, 1024);
    }

    @Test
    void onlyTheBandOverTheCrossoverIsShapedAndTheDryPathKeepsTheSignal() {
        AuralExciter x = new AuralExciter();
        // With dry at 0 and wet at 1, only the shaped high band reaches the output. A drive of -20
        // dB gives a clip level of 10^(-20/20) = 0.1, which is the peak expected below.
        x.setFrequency(1000, false);
        x.setMode(0, false);
        x.setDrive(-20, false);
        x.setDryMix(0, false);
        x.setWetMix(1, false);
        // a 6 kHz tone lies over the crossover and is clipped at -20 dB
        assertEquals(0.1, TestAudio.peak(excite(x, 6000, 0.5), 4410), 0.005);
        // a 100 Hz tone lies under it, so nothing is left for the wet path
        assertTrue(TestAudio.peak(excite(x, 100, 0.5), 4410) < 0.01);

        // dry only: low band plus high band give back the tone
        x.setDryMix(1, false);
        x.setWetMix(0, false);
        int[] in = TestAudio.sine(6000, 44100, 8192, 2, 0.5);
        // The RMS of the input tone and of the played result must agree within 0.005, which shows
        // the two bands sum back to the source.
        assertEquals(TestAudio.rms(in, 2, 0, 4410), TestAudio.rms(excite(x, 6000, 0.5), 2, 0, 4410), 0.005);
    }

    @Test
    void panelControlsSetTheExciterAndBadInputIsRefused() throws Exception {
        AuralExciter x = new AuralExciter();
        AuralExciterPanel panel = new AuralExciterPanel(x, new AudioFormat(44100, 16, 2, true, false));
        float[] undone = new float[1];
        // The listener copies the frequency at the moment the undo event fires, so the default of
        // 4000 can be checked after the field has set 2500.
        x.addUndoListener(e -> undone[0] = x.frequency);
        panel.frequencyField.setText("2500");
        panel.focusLost(new FocusEvent(panel.frequencyField, FocusEvent.FOCUS_LOST));
        assertEquals(2500f, x.frequency);
        // the undo event sees the frequency from before the change
        assertEquals(4000f, undone[0]);
        // Selecting a combo index or moving the slider reaches the exciter through the controls'
        // own listeners; the focus-lost events that follow only exercise how the panel treats
        // them.
        panel.typeCombo.setSelectedIndex(2);
        assertEquals(2, x.mode);
        panel.wetSlider.setValue(30);
        panel.focusLost(new FocusEvent(panel.wetSlider, FocusEvent.FOCUS_LOST));
        assertEquals(0.3f, x.wetMix, 1e-6);
        // passing through the drive slider keeps a typed fractional drive; moving it sets its own
        panel.gainField.setText("-12.7");
        panel.focusLost(new FocusEvent(panel.gainField, FocusEvent.FOCUS_LOST));
        panel.focusLost(new FocusEvent(panel.gainSlider, FocusEvent.FOCUS_LOST));
        assertEquals(-12.7f, x.drive);
        panel.gainSlider.setValue(-30);
        panel.focusLost(new FocusEvent(panel.gainSlider, FocusEvent.FOCUS_LOST));
        assertEquals(-30f, x.drive);

        // "10" is a number the panel refuses and "bright" is not a number. Each brings exactly one
        // dialog, keeps 2500, and rewrites the field as "2500.0".
        for (String bad : new String[] { "10", "bright" }) {
            panel.frequencyField.setText(bad);
            List<String> shown = TestAudio.closingDialogs(
                    () -> panel.focusLost(new FocusEvent(panel.frequencyField, FocusEvent.FOCUS_LOST)));
            assertEquals(1, shown.size());
            assertEquals(2500f, x.frequency);
            assertEquals("2500.0", panel.frequencyField.getText());
        }
    }

    @Test
    void settingsSurviveWriteAndRead() throws Exception {
        AuralExciter x = new AuralExciter();
        x.setFrequency(3300, false);
        x.setMode(3, false);
        x.setDrive(-12.5f, false);
        x.setDryMix(0.4f, false);
        x.setWetMix(0.6f, false);
        // roundTrip writes x's settings and reads them into the fresh exciter, so every field
        // below must come back exactly.
        AuralExciter read = TestAudio.roundTrip(x, new AuralExciter());
        assertEquals(3300f, read.frequency);
        assertEquals(3, read.mode);
        assertEquals(-12.5f, read.drive);
        assertEquals(0.4f, read.dryMix);
        assertEquals(0.6f, read.wetMix);
    }
}
