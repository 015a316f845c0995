package com.evdelor.oreffectpack;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evdelor.oreffect.EffectInterface;

import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import unnamed.SettingsReader;
import unnamed.SettingsWriter;

/** Test helpers: blocks of audio as the host hands them to effects, and settings round trips. */
public final class TestAudio {

    static final double FULL = Integer.MAX_VALUE;

    private TestAudio() {
    }

    /** An interleaved sine block, the same tone in each channel; amplitude 1 is full scale. */
    static int[] sine(double freq, float rate, int frames, int channels, double amplitude) {
        int[] s = new int[frames * channels];
        for (int i = 0; i < frames; i++)
            for (int c = 0; c < channels; c++)
                s[i * channels + c] = (int) (amplitude * FULL * Math.sin(2 * Math.PI * freq * i / rate));
        return s;
    }

    /** The RMS level of one channel from a frame on, full scale 1. */
    static double rms(int[] s, int channels, int channel, int fromFrame) {
        double sum = 0;
        int n = 0;
        for (int i = fromFrame * channels + channel; i < s.length; i += channels, n++)
            sum += (s[i] / FULL) * (s[i] / FULL);
        return Math.sqrt(sum / Math.max(1, n));
    }

    /** The largest sample from an index on, full scale 1. */
    static double peak(int[] s, int from) {
        double p = 0;
        for (int i = from; i < s.length; i++)
            p = Math.max(p, Math.abs(s[i] / FULL));
        return p;
    }

    /** The left channel's level of stereo audio between two times in seconds, at 44100 Hz. */
    static double level(int[] stereo, double from, double to) {
        return rms(java.util.Arrays.copyOfRange(stereo, 2 * (int) (from * 44100), 2 * (int) (to * 44100)), 2, 0, 0);
    }

    /** Runs blocks through the effect as the host does, the position moving on with each block. */
    static int[] play(EffectInterface effect, int[] audio, int channels, float rate, int block) {
        int[] out = audio.clone();
        for (int i = 0; i < out.length; i += block * channels) {
            int n = Math.min(block * channels, out.length - i);
            int[] b = new int[n];
            System.arraycopy(out, i, b, 0, n);
            assertTrue(effect.apply(b, b.clone(), channels, 0, rate, (double) i / channels / rate, -1, -1));
            System.arraycopy(b, 0, out, i, n);
        }
        return out;
    }

    /** The gain in dB an effect gives a steady 0.1 stereo tone at 44100 Hz (left channel, settled part). */
    static double toneGainDb(EffectInterface effect, double freq) {
        int[] in = sine(freq, 44100, 16384, 2, 0.1);
        int[] out = play(effect, in, 2, 44100, 1024);
        return 20 * Math.log10(rms(out, 2, 0, 8192) / rms(in, 2, 0, 8192));
    }

    /** The left level of a steady 0.1 tone at 44100 Hz over the 1024 frames before a change made while playing, and the 1024 after. */
    static double[] levelsAround(EffectInterface effect, double freq, Runnable change) {
        int[] in = sine(freq, 44100, 4410, 2, 0.1);
        int[] before = play(effect, in, 2, 44100, 1024);
        change.run();
        int[] after = play(effect, in, 2, 44100, 1024);
        return new double[] { level(before, (4410 - 1024) / 44100.0, 0.1), level(after, 0, 1024 / 44100.0) };
    }

    /** A block of silence with one click of the given amplitude at frame 0 in every channel. */
    static int[] click(int frames, int channels, double amplitude) {
        int[] s = new int[frames * channels];
        for (int c = 0; c < channels; c++)
            s[c] = (int) (amplitude * FULL);
        return s;
    }

    /** The frames of one channel whose level is above the given level (full scale 1). */
    static List<Integer> framesAbove(int[] s, int channels, int channel, double level) {
        List<Integer> frames = new ArrayList<Integer>();
        for (int i = channel; i < s.length; i += channels)
            if (Math.abs(s[i] / FULL) > level)
                frames.add(i / channels);
        return frames;
    }

    /**
     * Lays a panel out in a frame, paints it into an image and returns how many pixels have the
     * graphs' foreground colour (the drawn curves).
     */
    static int paintedCurvePixels(javax.swing.JComponent panel) {
        javax.swing.JFrame frame = new javax.swing.JFrame();
        frame.add(panel);
        frame.pack();
        frame.setSize(500, 400);
        frame.validate();
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(500, 400, java.awt.image.BufferedImage.TYPE_INT_RGB);
        panel.paint(image.getGraphics());
        frame.dispose();
        int n = 0;
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++)
                if (image.getRGB(x, y) == com.evdelor.oreffect.EffectGraph.FOREGROUND.getRGB())
                    n++;
        return n;
    }

    /** Writes one effect's settings through the program's WriteInterface and reads them into another. */
    static <T extends EffectInterface> T roundTrip(EffectInterface from, T to) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        SettingsWriter w = new SettingsWriter(bytes);
        assertTrue(from.writeObject(w));
        w.close();
        assertTrue(to.readObject(new SettingsReader(new ByteArrayInputStream(bytes.toByteArray()))));
        return to;
    }

    /**
     * Runs code that may open modal message dialogs, closing each one as it shows; returns their
     * messages. Other dialogs, such as a progress dialog, are left to close themselves.
     */
    public static List<String> closingDialogs(Runnable code) throws Exception {
        List<String> messages = new ArrayList<String>();
        Thread closer = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                for (Window w : Window.getWindows()) {
                    JOptionPane pane = w instanceof JDialog && w.isShowing() ? findPane(w) : null;
                    if (pane != null) {
                        synchronized (messages) {
                            messages.add(String.valueOf(pane.getMessage()));
                        }
                        w.dispose();
                    }
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        closer.setDaemon(true);
        closer.start();
        try {
            javax.swing.SwingUtilities.invokeAndWait(code);
        } finally {
            closer.interrupt();
            closer.join();
        }
        return messages;
    }

    /** Shows a panel in a window and returns once Swing has told the panel that it shows. */
    static javax.swing.JFrame show(javax.swing.JComponent panel) throws Exception {
        javax.swing.JFrame frame = new javax.swing.JFrame();
        javax.swing.SwingUtilities.invokeAndWait(() -> {
            frame.add(panel);
            frame.pack();
            frame.setVisible(true);
        });
        while (!panel.isShowing())
            Thread.sleep(10);
        javax.swing.SwingUtilities.invokeAndWait(() -> { });
        return frame;
    }

    /** Paints a component as it is now into an image, on the Swing thread. */
    static java.awt.image.BufferedImage paint(javax.swing.JComponent c) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(c.getWidth(), c.getHeight(),
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.swing.SwingUtilities.invokeAndWait(() -> c.paint(image.getGraphics()));
        return image;
    }

    private static JOptionPane findPane(java.awt.Container c) {
        for (java.awt.Component k : c.getComponents()) {
            if (k instanceof JOptionPane)
                return (JOptionPane) k;
            if (k instanceof java.awt.Container) {
                JOptionPane p = findPane((java.awt.Container) k);
                if (p != null)
                    return p;
            }
        }
        return null;
    }
}
