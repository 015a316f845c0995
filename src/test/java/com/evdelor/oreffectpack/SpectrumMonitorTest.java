/*
 * Checks the spectrum monitor by playing tones through it. The audio must come back unchanged,
 * while each hop of 35 × 256 = 8960 frames queues a start time and one spectrum per channel, read
 * back with pollMagnitudes and pollPhases. The tests cover which band a tone lands in, spectra
 * that do not depend on block size, which channels each mode analyses, stopPlay emptying the
 * queues, and the panel drawing the tone's bar and nothing after stop. stereo builds each
 * channel's tone separately so the two queues can be told apart.
 */
package com.evdelor.oreffectpack;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.swing.JFrame;

import com.evdelor.oreffect.EffectGraph;

import org.junit.jupiter.api.Test;

class SpectrumMonitorTest {

    /** The index of the highest level. */
    static int peak(double[] levels) {
        // Only a strictly higher level replaces the best index, so ties go to the lowest index; an
        // empty array gives 0.
        int best = 0;
        for (int i = 1; i < levels.length; i++)
            if (levels[i] > levels[best])
                best = i;
        return best;
    }

    /** Left channel at one frequency, right at another. */
    static int[] stereo(double left, double right, int frames) {
        // Two mono sines at half scale, interleaved so left takes even indices and right odd ones.
        int[] l = TestAudio.sine(left, 44100, frames, 1, 0.5), r = TestAudio.sine(right, 44100, frames, 1, 0.5);
        int[] s = new int[2 * frames];
        for (int i = 0; i < frames; i++) {
            s[2 * i] = l[i];
            s[2 * i + 1] = r[i];
        }
        return s;
    }

    @Test
    void eachSpectrumPeaksAtTheBandOfTheTonesBinAndTheAudioPassesUnchanged() {
        SpectrumMonitor monitor = new SpectrumMonitor();
        monitor.startPlay();
        int[] tone = stereo(3000, 3000, 44100);
        // The tone is played in 1024-frame blocks and must come out identical.
        assertArrayEquals(tone, TestAudio.play(monitor, tone, 2, 44100, 1024));
        // 44100 frames hold five hop starts: 0, 8960, 17920, 26880 and 35840. The next, 44800, is
        // past the end.
        assertEquals(5, monitor.timeQueue.size());
        // 3 kHz is nearest to bin 17 (2929 Hz), which lies in band 99 (2891 to 3040 Hz).
        for (int i = 0; i < 5; i++) {
            // Each time is the hop's start frame over the rate; entry 2 is 17920 / 44100 ≈ 0.406
            // s.
            assertEquals(i * 35 * 256 / 44100.0, (Double) monitor.timeQueue.get(i), 1e-9);
            // Each pass polls one spectrum from each queue, for five in all.
            assertEquals(99, peak(monitor.pollMagnitudes()));
            assertEquals(99, peak(monitor.pollPhases()));
        }
    }

    @Test
    void spectraAreOneHopApartWhateverTheBlockSize() {
        int[] tone = stereo(1000, 1000, 88200);
        SpectrumMonitor small = new SpectrumMonitor(), large = new SpectrumMonitor();
        small.startPlay();
        large.startPlay();
        // 256-frame blocks are played against a single 88200-frame block. Both must queue the same
        // 10 times (hop starts 0 to 80640) and equal spectra.
        TestAudio.play(small, tone, 2, 44100, 256);
        TestAudio.play(large, tone, 2, 44100, 88200);
        assertEquals(10, small.timeQueue.size());
        assertEquals(small.timeQueue, large.timeQueue);
        for (int i = 0; i < 10; i++)
            assertArrayEquals(small.pollMagnitudes(), large.pollMagnitudes(), 1e-9);
    }

    @Test
    void modesChooseTheChannelsAndStopEmptiesTheQueues() {
        // One hop of 8960 frames, with 1000 Hz on the left and 5000 Hz on the right.
        int[] tones = stereo(1000, 5000, 8960);
        for (int mode = 0; mode < 3; mode++) {
            SpectrumMonitor monitor = new SpectrumMonitor();
            monitor.startPlay();
            int[] block = tones.clone();
            // Mode is the fourth argument. The asserts below require the left spectrum for modes 0
            // and 1 and the right spectrum for modes 0 and 2.
            monitor.apply(block, block.clone(), 2, mode, 44100, 0, -1, -1);
            double[] left = monitor.pollMagnitudes(), right = monitor.pollPhases();
            // bin 6 (1034 Hz) in band 78, bin 29 (4996 Hz) in band 110
            assertEquals(mode != 2, peak(left) == 78 && left[78] > 0.2);
            assertEquals(mode != 1, peak(right) == 110 && right[110] > 0.2);
            monitor.stopPlay();
            assertEquals(0, monitor.timeQueue.size() + monitor.spectrumQueue.size() + monitor.phaseQueue.size());
        }
    }

    @Test
    void panelDrawsTheSpectrumWhilePlayingAndNothingAfterStop() throws Exception {
        SpectrumMonitor monitor = new SpectrumMonitor();
        SpectrumMonitorPanel panel = new SpectrumMonitorPanel(monitor, new AudioFormat(44100, 16, 2, true, false));
        // show returns once the panel is on screen, so the paints below use its real size.
        JFrame frame = TestAudio.show(panel);
        try {
            monitor.startPlay();
            TestAudio.play(monitor, stereo(3000, 3000, 44100), 2, 44100, 1024);
            // Waits up to 5 s, in 50 ms steps, for the time queue to empty.
            for (int t = 0; t < 100 && monitor.timeQueue.size() > 0; t++)
                Thread.sleep(50);
            // Band 99, the tone's, is drawn from column 24 + 99 / 128 of the width right of the axis.
            int[] bars = bars(panel);
            int tallest = peak(Arrays.stream(bars).asDoubleStream().toArray());
            // Within 2 pixels: if the panel were 524 wide, band 99 would sit at 24 + 500 × 99 /
            // 128 ≈ 410.7.
            assertEquals(24 + (panel.getWidth() - 24) * 99 / 128.0, tallest, 2);
            assertTrue(bars[tallest] > panel.getHeight() / 2);
            monitor.stopPlay();
            // After stopPlay, a new paint must leave every counted pixel at the background colour.
            assertEquals(0, Arrays.stream(bars(panel)).sum());
        } finally {
            frame.dispose();
        }
    }

    /** The height of the bar drawn in each column of the panel. */
    static int[] bars(SpectrumMonitorPanel panel) throws Exception {
        BufferedImage image = TestAudio.paint(panel);
        int[] bars = new int[image.getWidth()];
        // Counts non-background pixels per column from column 25 on, skipping the bottom 17 rows.
        for (int x = 25; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight() - 17; y++)
                if (image.getRGB(x, y) != EffectGraph.BACKGROUND.getRGB())
                    bars[x]++;
        return bars;
    }
}
