package com.evdelor.oreffectpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.sound.sampled.AudioFormat;

import org.junit.jupiter.api.Test;

class DitherTest {

    static int peak;

    /** The rms of the dither noise added to silence, in steps of the 32-bit samples. */
    static double noise(Dither d, int bits) {
        d.setBits(bits, false);
        d.startPlay();
        int[] out = TestAudio.play(d, new int[2 * 8820], 2, 44100, 1024);
        double sum = 0;
        peak = 0;
        for (int v : out) {
            peak = Math.max(peak, Math.abs(v));
            sum += (double) v * v;
        }
        return Math.sqrt(sum / out.length);
    }

    @Test
    void noiseOfTheChosenDepthIsAddedToBothChannels() {
        Dither d = new Dither();
        double one = noise(d, 1);
        double three = noise(d, 3);
        assertTrue(one > 0.2, "rms " + one);
        assertTrue(three > 2 * one, one + " " + three);
        assertEquals(3, peak);
        d.setNoiseType(1, false);
        assertTrue(noise(d, 2) > one);
        assertTrue(peak <= 2);
    }

    @Test
    void panelButtonsSetTheDither() {
        Dither d = new Dither();
        DitherPanel panel = new DitherPanel(d, new AudioFormat(44100, 16, 2, true, false));
        panel.depth3Button.doClick();
        assertEquals(3, d.bits);
        assertTrue(!panel.depth1Button.isSelected());
        panel.triangularButton.doClick();
        assertEquals(1, d.noiseType);
        assertTrue(!panel.uniformButton.isSelected());
        panel.shapingBox.doClick();
        assertTrue(d.shaped);
        // the shaped kernel still adds noise within the depth
        assertTrue(noise(d, 3) > 0.5);
    }

    @Test
    void settingsSurviveWriteAndRead() throws Exception {
        Dither d = new Dither();
        d.setNoiseType(1, false);
        d.setBits(2, false);
        d.setNoiseShaping(true, false);
        Dither read = TestAudio.roundTrip(d, new Dither());
        assertEquals(1, read.noiseType);
        assertEquals(2, read.bits);
        assertTrue(read.shaped);
    }
}
