/*
 * Tests a flanger effect: a fixed-delay repeat with the sweep held still, each channel repeating
 * only its own input, the sweep moving the delay over time, and a settings round trip. A depth of
 * 1 holds the read point still, as the first two tests show, and each audio test calls startPlay
 * after setting its values.
 */
package com.evdelor.oreffectpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class FlangerTest {

    @Test
    void withoutSweepAClickComesBackHalvedAtEachChannelsDelay() {
        Flanger flanger = new Flanger();
        // With depths of 1 the delay does not sweep, so each click comes back once at its set
        // delay.
        flanger.setDepthL(1, false);
        flanger.setDepthR(1, false);
        flanger.setDelayL(0.01f, false);
        flanger.setDelayR(0.02f, false);
        flanger.startPlay();
        int[] out = TestAudio.play(flanger, TestAudio.click(8192, 2, 0.8), 2, 44100, 1024);
        List<Integer> left = TestAudio.framesAbove(out, 2, 0, 0.05);
        List<Integer> right = TestAudio.framesAbove(out, 2, 1, 0.05);
        assertEquals(2, left.size());
        // 0.01 s and 0.02 s are 441 and 882 frames at 44100 Hz; both are allowed 2 frames either
        // way.
        assertEquals(441, left.get(1), 2);
        assertEquals(882, right.get(1), 2);
        // The repeat is half the 0.8 click, 0.4.
        assertEquals(0.4, out[2 * left.get(1)] / TestAudio.FULL, 1e-3);
    }

    @Test
    void eachChannelRepeatsItsOwnInputAndANegativeDepthAutomationKeepsTheRepeat() {
        // the left click comes back 10.7 ms later from the block before, the silent right stays
        // silent, and with the sweep stopped a depth automation of -50 c leaves the repeat alone
        Flanger flanger = new Flanger();
        flanger.setDepthL(1, false);
        flanger.setDepthR(1, false);
        flanger.setRateL(0, false);
        flanger.setDelayL(0.0107f, false);
        flanger.setDelayR(0.0107f, false);
        flanger.getAutomation(2).addPoint(0, -50);
        flanger.getAutomation(2).setIsActive(true);
        flanger.startPlay();
        int[] in = new int[2 * 4096];
        // Only the left channel of frame 700 gets a click; the right stays silent throughout.
        in[2 * 700] = (int) (0.8 * TestAudio.FULL);
        int[] out = TestAudio.play(flanger, in, 2, 44100, 1024);
        assertEquals(List.of(700, 1173), TestAudio.framesAbove(out, 2, 0, 0.05));
        assertEquals(List.of(), TestAudio.framesAbove(out, 2, 1, 0.05));
    }

    @Test
    void theSweepMovesTheDelayOverTimeByTheDepthAtTheRate() {
        Flanger flanger = new Flanger();
        // A depth of 1.05 with a rate of 2 sweeps the left delay; the audio is mono, with a click
        // every 2205 frames for one second.
        flanger.setDepthL(1.05f, false);
        flanger.setRateL(2, false);
        flanger.setDelayL(0.01f, false);
        flanger.startPlay();
        int[] in = new int[44100];
        for (int i = 0; i < in.length; i += 2205)
            in[i] = (int) (0.8 * TestAudio.FULL);
        int[] out = TestAudio.play(flanger, in, 1, 44100, 1024);
        TreeSet<Integer> delays = new TreeSet<Integer>();
        // Frames that are not click positions are repeats, and f % 2205 is how far each lands
        // after the most recent click.
        for (int f : TestAudio.framesAbove(out, 1, 0, 0.1))
            if (f % 2205 != 0)
                delays.add(f % 2205);
        // the read point runs up to 5 % slower than the input: some 350 frames over half a sweep
        assertTrue(delays.first() < 460 && delays.last() > 700, delays.toString());
    }

    @Test
    void settingsSurviveWriteAndRead() throws Exception {
        Flanger flanger = new Flanger();
        flanger.setDelayR(0.015f, false);
        flanger.setDepthL(1.01f, false);
        flanger.setRateR(1.5f, false);
        flanger.getAutomation(4).setIsActive(true);
        // Only automation 4 was switched on, and it must read back as active.
        Flanger back = TestAudio.roundTrip(flanger, new Flanger());
        assertEquals(0.015f, back.delayR);
        assertEquals(1.01f, back.depthL);
        assertEquals(1.5f, back.rateR);
        assertTrue(back.getAutomation(4).getIsActive());
    }
}
