/*
 * Tests a stereo delay effect: echo timing and level per channel, linking the right channel to the
 * left with an inverted echo, and a settings round trip. Each audio test sets values with the
 * second argument false, calls startPlay, then plays 1024-frame blocks at 44100 Hz.
 */
package com.evdelor.oreffectpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class DelayTest {

    @Test
    void aClickComesBackAtEachChannelsDelayScaledByItsFeedback() {
        Delay delay = new Delay();
        delay.setLeftDelay(0.1f, false);
        delay.setRightDelay(0.2f, false);
        delay.setRightFeedback(0.5f, false);
        delay.startPlay();
        // The delays are 0.1 s and 0.2 s, which is 4410 and 8820 frames at 44100 Hz. In each
        // channel only the click and one echo rise above 0.1 within the 16384 frames.
        int[] out = TestAudio.play(delay, TestAudio.click(16384, 2, 0.5), 2, 44100, 1024);
        assertEquals(List.of(0, 4410), TestAudio.framesAbove(out, 2, 0, 0.1));
        assertEquals(List.of(0, 8820), TestAudio.framesAbove(out, 2, 1, 0.1));
        // Frame 4410 of the left channel is index 2 * 4410; its echo keeps the click's 0.5, while
        // the right echo is 0.5 × the 0.5 right feedback = 0.25.
        assertEquals(0.5, out[2 * 4410] / TestAudio.FULL, 1e-3);
        assertEquals(0.25, out[2 * 8820 + 1] / TestAudio.FULL, 1e-3);
    }

    @Test
    void linkingCopiesTheLeftChannelAndInvertingSubtractsTheEcho() {
        Delay delay = new Delay();
        delay.setLeftDelay(0.05f, false);
        // Only the left delay is set; with linking on, the right echo also comes back at 0.05 s =
        // 2205 frames.
        delay.setLinked(true, false);
        delay.setInvertLeft(true, false);
        delay.startPlay();
        int[] out = TestAudio.play(delay, TestAudio.click(4096, 2, 0.5), 2, 44100, 1024);
        // With the left echo inverted, both channels read -0.5 at frame 2205 instead of +0.5.
        assertEquals(-0.5, out[2 * 2205] / TestAudio.FULL, 1e-3);
        assertEquals(-0.5, out[2 * 2205 + 1] / TestAudio.FULL, 1e-3);
    }

    @Test
    void settingsAndEveryAutomationSurviveWriteAndRead() throws Exception {
        Delay delay = new Delay();
        delay.setLeftDelay(0.3f, false);
        delay.setRightFeedback(0.4f, false);
        delay.setWetMix(0.6f, false);
        delay.getAutomation(3).setIsActive(true);
        Delay back = TestAudio.roundTrip(delay, new Delay());
        assertEquals(0.3f, back.leftDelay);
        assertEquals(0.4f, back.rightFeedback);
        assertEquals(0.6f, back.wetMix);
        // Only automation 3 was switched on, so every other flag must come back off; this shows
        // the flags are read back in their own slots.
        for (int i = 0; i < back.getNumAutomations(); i++)
            assertEquals(i == 3, back.getAutomation(i).getIsActive());
    }
}
