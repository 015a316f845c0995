/*
 * Checks the phase scope's analysis and drawing with a tone that sits exactly on bin 4 of a
 * 128-point DFT, with the right channel either copied or sign-flipped. The tests read the effect's
 * queues of times, magnitudes and phases directly and compare right against left at bin 4. The
 * panel test paints the panel into an image and measures how far foreground pixels reach from its
 * centre.
 */
package com.evdelor.oreffectpack;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import javax.sound.sampled.AudioFormat;
import javax.swing.JFrame;

import com.evdelor.oreffect.EffectGraph;

import org.junit.jupiter.api.Test;

class PhaseOscilloscopeTest {

    /** A tone at DFT bin 4 (1378 Hz), the right channel with the left's sign or against it. */
    static int[] stereo(int sign, int frames) {
        // 4 * 44100 / 128 is 1378.125 Hz, exactly four cycles per 128 frames, so the tone lands on
        // bin 4 rather than between bins.
        int[] s = TestAudio.sine(4 * 44100 / 128.0, 44100, frames, 2, 0.5);
        // Odd indices hold the right channel of the interleaved stereo frames.
        for (int i = 1; i < s.length; i += 2)
            s[i] *= sign;
        return s;
    }

    /** The phase of the right channel's bin 4 less the left's, in the first queued result. */
    static double phaseDifference(PhaseOscilloscope o) {
        double d = ((double[]) o.sidePhaseQueue.get(0))[4] - ((double[]) o.phaseQueue.get(0))[4];
        // IEEEremainder wraps the difference into -pi..pi and abs folds it to 0..pi, so opposite
        // phase reads pi whether the raw difference was -pi or 3 pi.
        return Math.abs(Math.IEEEremainder(d, 2 * Math.PI));
    }

    @Test
    void resultsTellOutOfPhaseAndTheAudioPassesUnchanged() {
        PhaseOscilloscope o = new PhaseOscilloscope();
        o.startPlay();
        int[] audio = stereo(-1, 44100);
        assertArrayEquals(audio, TestAudio.play(o, audio, 2, 44100, 1024));
        // Each result spans 35 * 128 = 4480 frames, so 44100 frames give 9 results (40320 frames)
        // and not a tenth, and the ninth is stamped at 40320 / 44100, about 0.914 s.
        assertEquals(9, o.timeQueue.size());
        assertEquals(9 * 35 * 128 / 44100.0, (Double) o.timeQueue.get(8), 1e-6);
        assertEquals(0.25, ((double[]) o.magnitudeQueue.get(0))[4], 1e-3);
        assertEquals(0.25, ((double[]) o.sideMagnitudeQueue.get(0))[4], 1e-3);
        assertEquals(Math.PI, phaseDifference(o), 1e-3);
    }

    @Test
    void modesOneAndTwoAndMonoShowOneChannelOnBothSides() {
        for (int mode = 1; mode <= 3; mode++) {
            PhaseOscilloscope o = new PhaseOscilloscope();
            o.startPlay();
            // 4608 frames is 36 * 128, enough for one 4480-frame result.
            int[] audio = mode == 3 ? TestAudio.sine(4 * 44100 / 128.0, 44100, 4608, 1, 0.5) : stereo(-1, 4608);
            assertTrue(o.apply(audio, audio.clone(), mode == 3 ? 1 : 2, mode, 44100, 0, -1, -1));
            // With one channel shown on both sides the phases match, even though the stereo input
            // has its right channel inverted.
            assertEquals(0, phaseDifference(o), 1e-9);
            assertEquals(0.25, ((double[]) o.magnitudeQueue.get(0))[4], 1e-3);
        }
    }

    @Test
    void panelDrawsAHorizontalTraceOutOfPhaseAndNothingAfterStop() throws Exception {
        PhaseOscilloscope o = new PhaseOscilloscope();
        PhaseOscilloscopePanel panel = new PhaseOscilloscopePanel(o, new AudioFormat(44100, 16, 2, true, false));
        JFrame frame = TestAudio.show(panel);
        try {
            o.startPlay();
            TestAudio.play(o, stereo(-1, 22050), 2, 44100, 1024);
            // Waits up to 5 s, 100 times 50 ms, while results are still queued, so the image is
            // painted from processed data.
            for (int t = 0; t < 100 && o.timeQueue.size() > 0; t++)
                Thread.sleep(50);
            // Out of phase the trace runs across the centre.
            int[] spread = spread(panel);
            assertTrue(spread[1] <= 1 && spread[0] > 50);
            o.stopPlay();
            assertEquals(0, spread(panel)[0] + spread(panel)[1]);
        } finally {
            frame.dispose();
        }
    }

    /** How far the trace reaches from the centre, across and up and down. */
    static int[] spread(PhaseOscilloscopePanel panel) throws Exception {
        BufferedImage image = TestAudio.paint(panel);
        int[] spread = new int[2];
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++)
                if (image.getRGB(x, y) == EffectGraph.FOREGROUND.getRGB()) {
                    spread[0] = Math.max(spread[0], Math.abs(x - image.getWidth() / 2));
                    spread[1] = Math.max(spread[1], Math.abs(y - image.getHeight() / 2));
                }
        return spread;
    }
}
