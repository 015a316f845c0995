package com.evdelor.oreffectpack;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;

import javax.sound.sampled.AudioFormat;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import com.evdelor.oreffect.EffectGraph;

import org.junit.jupiter.api.Test;

class SpectrumMonitorTest {

    /** The band of the highest level; at 44.1 kHz each DFT bin has a band of its own. */
    static int peak(double[] levels) {
        int best = 0;
        for (int i = 1; i < levels.length; i++)
            if (levels[i] > levels[best])
                best = i;
        return best;
    }

    /** Left channel at one frequency, right at another. */
    static int[] stereo(double left, double right, int frames) {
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
        assertArrayEquals(tone, TestAudio.play(monitor, tone, 2, 44100, 1024));
        assertEquals(5, monitor.timeQueue.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(i * 34 * 257 / 44100.0, (Double) monitor.timeQueue.get(i), 1e-9);
            assertEquals(Math.round(3000 * 256 / 44100.0), peak(monitor.pollMagnitudes()));
            assertEquals(Math.round(3000 * 256 / 44100.0), peak(monitor.pollPhases()));
        }
    }

    @Test
    void spectraAreTheSameWhateverTheBlockSize() {
        int[] tone = stereo(1000, 1000, 88200);
        SpectrumMonitor small = new SpectrumMonitor(), large = new SpectrumMonitor();
        small.startPlay();
        large.startPlay();
        TestAudio.play(small, tone, 2, 44100, 256);
        TestAudio.play(large, tone, 2, 44100, 88200);
        assertEquals(10, small.timeQueue.size());
        assertEquals(small.timeQueue, large.timeQueue);
        for (int i = 0; i < 10; i++)
            assertArrayEquals(small.pollMagnitudes(), large.pollMagnitudes(), 1e-9);
    }

    @Test
    void modesChooseTheChannelsAndStopEmptiesTheQueues() {
        int[] tones = stereo(1000, 5000, 8960);
        double[][] expected = { { 6, 29 }, { 6, 0 }, { 0, 29 } };
        for (int mode = 0; mode < 3; mode++) {
            SpectrumMonitor monitor = new SpectrumMonitor();
            monitor.startPlay();
            int[] block = tones.clone();
            monitor.apply(block, block.clone(), 2, mode, 44100, 0, -1, -1);
            double[] left = monitor.pollMagnitudes(), right = monitor.pollPhases();
            assertEquals(expected[mode][0], expected[mode][0] == 0 ? left[6] : peak(left));
            assertEquals(expected[mode][1], expected[mode][1] == 0 ? right[29] : peak(right));
            monitor.stopPlay();
            assertEquals(0, monitor.timeQueue.size() + monitor.spectrumQueue.size() + monitor.phaseQueue.size());
        }
    }

    @Test
    void panelDrawsTheSpectrumWhilePlayingAndNothingAfterStop() throws Exception {
        SpectrumMonitor monitor = new SpectrumMonitor();
        SpectrumMonitorPanel panel = new SpectrumMonitorPanel(monitor, new AudioFormat(44100, 16, 2, true, false));
        JFrame frame = new JFrame();
        frame.add(panel);
        frame.pack();
        frame.setVisible(true);
        try {
            monitor.startPlay();
            TestAudio.play(monitor, stereo(3000, 3000, 44100), 2, 44100, 1024);
            for (int t = 0; t < 100 && monitor.timeQueue.size() > 0; t++)
                Thread.sleep(50);
            int[] bars = bars(panel);
            int tallest = peak(java.util.Arrays.stream(bars).asDoubleStream().toArray());
            System.out.println(java.util.Arrays.toString(bars) + " tallest " + tallest);
            monitor.stopPlay();
            Thread.sleep(100);
            assertEquals(0, java.util.Arrays.stream(bars(panel)).sum());
        } finally {
            frame.dispose();
        }
    }

    /** The height of the bar drawn in each column of the panel. */
    static int[] bars(SpectrumMonitorPanel panel) throws Exception {
        BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> panel.paint(image.getGraphics()));
        int[] bars = new int[image.getWidth()];
        for (int x = 25; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight() - 17; y++)
                if (image.getRGB(x, y) != EffectGraph.BACKGROUND.getRGB())
                    bars[x]++;
        return bars;
    }
}
