/*
 * Tests a dither effect: how much noise each depth and noise type adds to silence, that a 16-bit
 * tone is pushed up as often as down, that the panel's buttons and checkbox set it, and a settings
 * round trip. noise leaves the peak in the static field peak, so the tests read peak right after
 * each call.
 */
package com.evdelor.oreffectpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.sound.sampled.AudioFormat;

import org.junit.jupiter.api.Test;

class DitherTest {

    /**
     * The largest absolute sample of the last noise call, in 16-bit steps; the tests that check it
     * read it right after that call.
     */
    static double peak;

    /** The rms of the dither noise added to silence, in steps of a 16-bit sample (65536 in the host's samples). */
    static double noise(Dither d, int bits) {
        d.setBits(bits, false);
        d.startPlay();
        // 8820 stereo frames of silence (0.2 s), so all that comes out is the added noise.
        int[] out = TestAudio.play(d, new int[2 * 8820], 2, 44100, 1024);
        double sum = 0;
        peak = 0;
        for (int v : out) {
            // Dividing by 65536 turns a host sample into steps of a 16-bit sample.
            peak = Math.max(peak, Math.abs(v / 65536.0));
            sum += (v / 65536.0) * (v / 65536.0);
        }
        return Math.sqrt(sum / out.length);
    }

    @Test
    void noiseOfTheChosenDepthIsAddedToBothChannels() {
        Dither d = new Dither();
        // Depth 1 must give an rms above 0.2 steps, and depth 3 more than twice that.
        double one = noise(d, 1);
        double three = noise(d, 3);
        assertTrue(one > 0.2, "rms " + one);
        assertTrue(three > 2 * one, one + " " + three);
        // The peak is that of the depth-3 call, which must reach 3 steps within 0.01.
        assertEquals(3, peak, 0.01);
        // With noise type 1, depth 2 must give more rms than uniform depth 1 and never pass 2
        // steps.
        d.setNoiseType(1, false);
        assertTrue(noise(d, 2) > one);
        assertTrue(peak <= 2);
    }

    @Test
    void theSixteenBitOutputMovesUpAsOftenAsDown() {
        Dither d = new Dither();
        d.startPlay();
        // a 16-bit tone as the host hands it (s << 16), and written back as the top 16 bits
        int[] in = TestAudio.sine(441, 44100, 8820, 2, 0.5);
        // The mask keeps only the top 16 bits, so the input is an exact 16-bit value and any
        // change in those bits comes from the dither.
        for (int i = 0; i < in.length; i++)
            in[i] &= 0xffff0000;
        int[] out = TestAudio.play(d, in, 2, 44100, 1024);
        int up = 0, down = 0;
        for (int i = 0; i < in.length; i++) {
            // An arithmetic shift by 16 gives the signed 16-bit value; each sample counts as moved
            // up, moved down or unchanged.
            up += (out[i] >> 16) > (in[i] >> 16) ? 1 : 0;
            down += (out[i] >> 16) < (in[i] >> 16) ? 1 : 0;
        }
        // About a quarter of samples move up and about a quarter move down, each within 0.05.
        assertEquals(0.25, up / (double) in.length, 0.05);
        assertEquals(0.25, down / (double) in.length, 0.05);
    }

    @Test
    void panelButtonsSetTheDither() {
        Dither d = new Dither();
        DitherPanel panel = new DitherPanel(d, new AudioFormat(44100, 16, 2, true, false));
        // doClick fires the buttons as a user would; the depth-1 button being cleared shows the
        // depth buttons are in one group.
        panel.depth3Button.doClick();
        assertEquals(3, d.bits);
        assertTrue(!panel.depth1Button.isSelected());
        panel.triangularButton.doClick();
        assertEquals(1, d.noiseType);
        assertTrue(!panel.uniformButton.isSelected());
        // The shaping checkbox turns on shaped, and the noise check below then runs with that
        // setting.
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
