/*
 * Tests the reverb by listening to its wet answer to a click and by driving its two panel tabs.
 * The click helper zeroes the dry mix before playing, so every level measured is the tail alone;
 * levels are compared between time windows, between settings and between runs that must match
 * exactly. Panel tests commit fields through focusLost and check the effect as well as the linked
 * sliders, fields and graphs.
 */
package com.evdelor.oreffectpack;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.sound.sampled.AudioFormat;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class ReverbTest {

    /** The wet answer to a click, played as the host does in blocks of 4096 stereo frames. */
    private static int[] click(Reverb reverb) {
        // With no dry part the click itself is absent, so the window before the first reflection
        // can be exactly silent.
        reverb.setDryMix(0, false);
        reverb.startPlay();
        // 16 blocks of 4096 frames, about 1.49 s at 44100 Hz, with a click of 0.5.
        return TestAudio.play(reverb, TestAudio.click(16 * 4096, 2, 0.5), 2, 44100, 4096);
    }

    @Test
    void aClickGetsATailThatLastsLongerTheHigherTheDecay() {
        Reverb shortTail = new Reverb();
        shortTail.setDecay(0.3f, false);
        Reverb longTail = new Reverb();
        longTail.setDecay(0.9f, false);
        int[] a = click(shortTail);
        int[] b = click(longTail);
        // With decay 0.9 the tail must fall from 0.2..0.3 s to 0.4..0.5 s yet still be heard
        // there, and at 0.2..0.3 s be over 100 times the decay 0.3 tail.
        assertTrue(TestAudio.level(b, 0.2, 0.3) > TestAudio.level(b, 0.4, 0.5));
        assertTrue(TestAudio.level(b, 0.4, 0.5) > 0);
        assertTrue(TestAudio.level(b, 0.2, 0.3) > 100 * TestAudio.level(a, 0.2, 0.3));
        // The long tail must still report data once the input has run out.
        assertTrue(longTail.hasData());
    }

    @Test
    void theRoomAreaDelaysTheReflectionsAndTheBandGainsScaleThem() {
        Reverb big = new Reverb();
        big.setTime(10000, false);
        // 10000 m2: reflections at 100 * 0.8 / 300 = 0.267 s and 100 / 0.8 / 300 = 0.417 s
        int[] out = click(big);
        // Nothing may arrive before 0.26 s, just under the first reflection at 0.267 s.
        assertEquals(0, TestAudio.level(out, 0, 0.26));
        assertTrue(TestAudio.level(out, 0.27, 0.3) > 0);

        Reverb quiet = new Reverb();
        for (int band = 0; band < 3; band++)
            quiet.setGain(-20, band, false);
        // -20 dB on all three bands is a factor of 0.1 on the whole tail's level.
        assertEquals(0.1, TestAudio.level(click(quiet), 0, 0.5) / TestAudio.level(click(new Reverb()), 0, 0.5), 0.005);
    }

    @Test
    void theTailDependsNeitherOnTheOrderOfTheBandsNorOnTheBlockLength() {
        Reverb inOrder = new Reverb();
        inOrder.setGain(-20, 0, false);
        // the same three bands, the 300 Hz one given last
        Reverb shuffled = new Reverb();
        shuffled.setFrequency(1500, 0, false);
        shuffled.setFrequency(5000, 1, false);
        shuffled.setFrequency(300, 2, false);
        shuffled.setGain(-20, 2, false);
        // The outputs must match sample for sample, so a band's place in the list must not change
        // the tail.
        assertArrayEquals(click(inOrder), click(shuffled));

        // at 96 kHz with damping -100 the feedback reaches a 1024-frame block further back than the comb
        int[][] out = new int[2][];
        for (int i = 0; i < 2; i++) {
            Reverb reverb = new Reverb();
            reverb.setDryMix(0, false);
            reverb.setTone(-100, false);
            reverb.startPlay();
            // The same reverb at 96 kHz runs once in 4096-frame blocks and once in 1024-frame
            // blocks, and the two outputs must be identical.
            out[i] = TestAudio.play(reverb, TestAudio.click(16 * 4096, 2, 0.5), 2, 96000, i == 0 ? 4096 : 1024);
        }
        assertArrayEquals(out[0], out[1]);
    }

    @Test
    void panelFieldsAndSlidersChangeTheReverbAndBadValuesAreRefused() throws Exception {
        Reverb reverb = new Reverb();
        ReverbPanel panel = new ReverbPanel(reverb, new AudioFormat(44100, 16, 2, true, false));
        ReverbControlPanel2 general = panel.generalTab;
        ReverbControlPanel bands = panel.bandTab;
        general.densityField.setText("80");
        general.focusLost(new FocusEvent(general.densityField, FocusEvent.FOCUS_LOST));
        general.delayField.setText("2500");
        general.focusLost(new FocusEvent(general.delayField, FocusEvent.FOCUS_LOST));
        bands.gainFields[1].setText("-6");
        bands.focusLost(new FocusEvent(bands.gainFields[1], FocusEvent.FOCUS_LOST));
        bands.spreadSlider.setValue(500);
        // The density field sets decay, 80 becoming 0.8, and the delay field sets time.
        assertEquals(0.8f, reverb.decay);
        assertEquals(2500f, reverb.time);
        assertEquals(-6f, reverb.getGain(1));
        // The gain slider moves in tenths of a dB, so -6 dB shows as -60.
        assertEquals(-60, bands.gainSliders[1].getValue());
        assertEquals(350f, reverb.roomSize);

        JTextField[] fields = { general.wetField, general.stereoField, bands.frequencyFields[0] };
        // A wet level over 100, a non-number and a 5 Hz band frequency; the first two fields
        // belong to the general tab and the third to the band tab, hence the listener chosen
        // below.
        String[] bad = { "120", "wide", "5" };
        for (int i = 0; i < fields.length; i++) {
            FocusListener listener = i < 2 ? general : bands;
            FocusEvent lost = new FocusEvent(fields[i], FocusEvent.FOCUS_LOST);
            fields[i].setText(bad[i]);
            assertEquals(1, TestAudio.closingDialogs(() -> listener.focusLost(lost)).size());
        }
        // After the refusals the wet mix, tone and first band frequency keep the values they had,
        // and the field shows 300.0 again.
        assertEquals(1f, reverb.wetMix);
        assertEquals(0f, reverb.tone);
        assertEquals(300f, reverb.getFrequency(0));
        assertEquals("300.0", bands.frequencyFields[0].getText());
        assertTrue(TestAudio.paintedCurvePixels(bands.responseGraph) > 0);
        assertTrue(TestAudio.paintedCurvePixels(general.preview) > 0);
    }

    @Test
    void theGeneralTabShowsTheReverbGraph() throws Exception {
        ReverbPanel panel = new ReverbPanel(new Reverb(), new AudioFormat(44100, 16, 2, true, false));
        JFrame frame = TestAudio.show(panel);
        try {
            assertTrue(panel.generalTab.preview.isShowing());
        } finally {
            frame.dispose();
        }
    }

    @Test
    void settingsAndAutomationsSurviveWriteAndRead() throws Exception {
        Reverb reverb = new Reverb();
        reverb.setTime(2500, false);
        reverb.setFrequency(700, 1, false);
        reverb.setGain(-4.5f, 2, false);
        reverb.setDensity(0.25f, false);
        reverb.setDecay(0.75f, false);
        reverb.setTone(-40, false);
        reverb.setRoomSize(300, false);
        reverb.setDryMix(0.5f, false);
        reverb.setWetMix(0.125f, false);
        // Automation 10 gets one point and is the only one switched on.
        reverb.getAutomation(10).addPoint(1, 6);
        reverb.getAutomation(10).setIsActive(true);
        Reverb read = TestAudio.roundTrip(reverb, new Reverb());
        assertEquals(2500f, read.time);
        assertEquals(700f, read.getFrequency(1));
        assertEquals(-4.5f, read.getGain(2));
        assertEquals(0.25f, read.density);
        assertEquals(0.75f, read.decay);
        assertEquals(-40f, read.tone);
        assertEquals(300f, read.roomSize);
        assertEquals(0.5f, read.dryMix);
        assertEquals(0.125f, read.wetMix);
        for (int i = 0; i < read.getNumAutomations(); i++)
            assertEquals(i == 10, read.getAutomation(i).getIsActive());
        // The single point, added with 1 and 6, must still give 6 when read at 3.
        assertEquals(6f, read.getAutomation(10).getValueAt(3));
    }
}
