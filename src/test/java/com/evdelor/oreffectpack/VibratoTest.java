/*
 * Checks the vibrato effect. A 2000 Hz tone is played with tremolo on the left and a pitch swing
 * on the right. Then the left level and the right zero crossings are measured in 20 ms windows. A
 * second test checks that linked settings and an automation flag survive a write and read.
 */
package com.evdelor.oreffectpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VibratoTest {

    @Test
    void tremoloSwingsTheLevelByItsDepthAndPitchSwingsTheFrequency() {
        Vibrato vibrato = new Vibrato();
        vibrato.setTremoloDepthLeft(6, false);
        vibrato.setTremoloRateLeft(5, false);
        vibrato.setPitchDepthLeft(1, false);
        vibrato.setTremoloDepthRight(0, false);
        vibrato.setPitchDepthRight(1.05f, false);
        vibrato.setPitchRateRight(5, false);
        vibrato.startPlay();
        // 43 blocks of 1024 frames, 44032 frames, just under 1 s.
        int[] out = TestAudio.play(vibrato, TestAudio.sine(2000, 44100, 43 * 1024, 2, 0.1), 2, 44100, 1024);
        double minDb = 99, maxDb = -99;
        int minCrossings = 999, maxCrossings = 0;
        // 20 ms windows: a tenth of the 5 Hz swing, 80 zero crossings of the 2000 Hz tone
        for (int w = 1; w < 49; w++) {
            double sum = 0;
            int crossings = 0;
            for (int f = w * 882; f < (w + 1) * 882; f++) {
                sum += Math.pow(out[2 * f] / TestAudio.FULL, 2);
                // 2f+1 and 2f-1 are the right-channel samples of this frame and the previous one;
                // a change of sign counts one crossing.
                if ((out[2 * f + 1] >= 0) != (out[2 * f - 1] >= 0))
                    crossings++;
            }
            // Window RMS over 0.1/√2, the RMS of the unchanged 0.1 sine, gives the level change in
            // dB.
            double db = 20 * Math.log10(Math.sqrt(sum / 882) / (0.1 / Math.sqrt(2)));
            minDb = Math.min(minDb, db);
            maxDb = Math.max(maxDb, db);
            minCrossings = Math.min(minCrossings, crossings);
            maxCrossings = Math.max(maxCrossings, crossings);
        }
        // The left level must reach +6 dB and -6 dB, each within 0.5 dB.
        assertEquals(6, maxDb, 0.5);
        assertEquals(-6, minDb, 0.5);
        // Around the nominal 80 crossings, the pitch swing must push some window to 77 or fewer
        // and some to 83 or more.
        assertTrue(minCrossings <= 77 && maxCrossings >= 83, minCrossings + ".." + maxCrossings);
    }

    @Test
    void settingsSurviveWriteAndRead() throws Exception {
        Vibrato vibrato = new Vibrato();
        vibrato.setLinked(true, false);
        vibrato.setTremoloRateRight(7, false);
        vibrato.setPitchDepthLeft(1.04f, false);
        vibrato.getAutomation(5).setIsActive(true);
        Vibrato back = TestAudio.roundTrip(vibrato, new Vibrato());
        // With linked on, the right pitch depth must read back as the 1.04 set on the left.
        assertEquals(7f, back.tremoloRateRight);
        assertEquals(1.04f, back.pitchDepthRight);
        assertTrue(back.linked);
        assertTrue(back.getAutomation(5).getIsActive());
    }
}
