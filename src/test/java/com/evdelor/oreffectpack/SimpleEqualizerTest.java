/*
 * Checks the three-band equalizer through its public calls. Tones played by TestAudio measure each
 * band's gain, and a direct apply call checks the channel choice and the in point. Synthetic
 * action and focus events drive the panel's fields and sliders, and a write-and-read round trip
 * carries the settings. Each test builds its own SimpleEqualizer, so no state is shared. Setters
 * get false as their last argument except in the undo test, where true is what makes a step reach
 * the undo listener.
 */
package com.evdelor.oreffectpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;

import org.junit.jupiter.api.Test;

class SimpleEqualizerTest {

    @Test
    void eachBandChangesTonesBetweenItsCrossoversOnly() {
        SimpleEqualizer eq = new SimpleEqualizer();
        // With no changes, a 1 kHz tone passes at 0 dB within 0.1 dB. toneGainDb compares
        // left-channel RMS from frame 8192 on.
        assertEquals(0, TestAudio.toneGainDb(eq, 1000), 0.1);
        // Band 0 is cut by 12 dB and band 1 raised by 9 dB. Band 2 stays at 0, so 10 kHz, above
        // the 5000 Hz high crossover, should pass unchanged.
        eq.setGain(-12, 0, false);
        eq.setGain(9, 1, false);
        eq.setLowCrossover(250, false);
        eq.setHighCrossover(5000, false);
        eq.startPlay();
        // 100 Hz lies below the 250 Hz low crossover and 1500 Hz lies between the two crossovers;
        // each must match its band's gain within 1 dB.
        assertEquals(-12, TestAudio.toneGainDb(eq, 100), 1);
        assertEquals(9, TestAudio.toneGainDb(eq, 1500), 1);
        assertEquals(0, TestAudio.toneGainDb(eq, 10000), 1);
    }

    @Test
    void onlyTheChosenChannelIsFilteredAndNothingBeforeTheInPoint() {
        SimpleEqualizer eq = new SimpleEqualizer();
        eq.setGain(-12, 0, false);
        // 16384 stereo frames of a 100 Hz tone at amplitude 0.1, all inside band 0.
        int[] in = TestAudio.sine(100, 44100, 16384, 2, 0.1);
        int[] out = in.clone();
        // The arguments are 2 channels, mode 1, 44100 Hz, position 0, and 0.1 s as the in point.
        assertTrue(eq.apply(out, out.clone(), 2, 1, 44100, 0, 0.1, -1));
        // Odd indices are right-channel samples, and index 8820 is 0.1 s × 44100 = 4410 frames × 2
        // channels. Those samples and every sample before that index must come out unchanged.
        for (int i = 0; i < out.length; i++)
            if (i % 2 == 1 || i < 8820)
                assertEquals(in[i], out[i]);
        // The left level from frame 8192, well past the in point at frame 4410, must be 12 dB
        // lower.
        assertEquals(-12, 20 * Math.log10(TestAudio.rms(out, 2, 0, 8192) / TestAudio.rms(in, 2, 0, 8192)), 1);
    }

    @Test
    void panelSetsGainsAndCrossoversAndRefusesBadInput() throws Exception {
        SimpleEqualizer eq = new SimpleEqualizer();
        // The panel is built on the same equalizer, so its events change eq directly.
        SimpleEqualizerPanel panel = new SimpleEqualizerPanel(eq, new AudioFormat(44100, 16, 2, true, false));
        panel.gainFields[2].setText("6.5");
        // An ActionEvent from the field, as Enter would send, applies its text.
        panel.actionPerformed(new ActionEvent(panel.gainFields[2], 0, ""));
        assertEquals(6.5f, eq.getGain(2));
        // The gain slider holds tenths of a dB: 6.5 dB shows as 65, and the -35 set below reads
        // back as -3.5 dB once focus leaves the slider.
        assertEquals(65, panel.gainSliders[2].getValue());
        panel.gainSliders[0].setValue(-35);
        panel.focusLost(new FocusEvent(panel.gainSliders[0], FocusEvent.FOCUS_LOST));
        assertEquals(-3.5f, eq.getGain(0));
        panel.frequencyFields[0].setText("350");
        panel.focusLost(new FocusEvent(panel.frequencyFields[0], FocusEvent.FOCUS_LOST));
        assertEquals(350f, eq.lowCrossover);
        // Unlike the gain slider, the frequency slider changes the high crossover as soon as its
        // value is set, with no focus event.
        panel.frequencySliders[1].setValue(4000);
        assertEquals(4000f, eq.highCrossover);

        // The first row holds numbers the panel must refuse (a -25 dB gain, a 199 Hz low
        // crossover, a 6001 Hz high crossover); the second row holds text that is not a number.
        // Each field must raise one dialog and leave eq as it was.
        String[][] bad = { { "-25", "199", "6001" }, { "x", "y", "z" } };
        for (String[] b : bad) {
            List<String> shown = TestAudio.closingDialogs(() -> {
                for (int i = 0; i < 3; i++) {
                    // Pass 0 uses the band-2 gain field; passes 1 and 2 use the low and high
                    // frequency fields.
                    javax.swing.JTextField f = i == 0 ? panel.gainFields[2] : panel.frequencyFields[i - 1];
                    f.setText(b[i]);
                    panel.focusLost(new FocusEvent(f, FocusEvent.FOCUS_LOST));
                }
            });
            assertEquals(3, shown.size());
            assertEquals(6.5f, eq.getGain(2));
            assertEquals(350f, eq.lowCrossover);
            assertEquals(4000f, eq.highCrossover);
        }
        // Painting the panel must leave some pixels in the graph foreground colour, which is the
        // drawn curve.
        assertTrue(TestAudio.paintedCurvePixels(panel) > 0);
    }

    @Test
    void aChangeAfterALoadIsOneUndoStepHoldingTheLoadedCrossover() throws Exception {
        SimpleEqualizer eq = new SimpleEqualizer();
        eq.setLowCrossover(222, false);
        SimpleEqualizer read = TestAudio.roundTrip(eq, new SimpleEqualizer());
        List<Float> undone = new ArrayList<Float>();
        // The listener reads lowCrossover when the event arrives. Getting exactly [222], not 300,
        // shows that one step was reported while the loaded value was still stored.
        read.addUndoListener(e -> undone.add(read.lowCrossover));
        read.setLowCrossover(300, true);
        assertEquals(List.of(222f), undone);
    }

    @Test
    void settingsAndAutomationSurviveWriteAndRead() throws Exception {
        SimpleEqualizer eq = new SimpleEqualizer();
        eq.setGain(-2.5f, 1, false);
        eq.setLowCrossover(222, false);
        eq.setHighCrossover(4444, false);
        // Automation 4 gets a point at 1 with value 3 and is switched on; after the round trip its
        // value at 2 must still be 3.
        eq.getAutomation(4).addPoint(1, 3);
        eq.getAutomation(4).setIsActive(true);
        SimpleEqualizer read = TestAudio.roundTrip(eq, new SimpleEqualizer());
        assertEquals(-2.5f, read.getGain(1));
        assertEquals(222f, read.lowCrossover);
        assertEquals(4444f, read.highCrossover);
        assertTrue(read.getAutomation(4).getIsActive());
        assertEquals(3f, read.getAutomation(4).getValueAt(2));
    }
}
