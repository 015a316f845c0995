/*
 * Checks LUFSMeter. It passes audio through untouched, and its queued LoudnessReading objects are
 * drained with takeReading until null. The tests look at how the readings scale with level, how
 * the windows drop older audio and how the readings fall to zero in silence. The panel shows the
 * momentary reading as a lit bar and clears it on stop. A write and read must leave the stream
 * positioned at the next setting. Readings are compared as amplitude ratios, so twenty times log10
 * of a ratio gives decibels.
 */
package com.evdelor.oreffectpack;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.sound.sampled.AudioFormat;
import javax.swing.JFrame;

import com.evdelor.oreffect.EffectFont;
import com.evdelor.oreffect.EffectGraph;

import org.junit.jupiter.api.Test;

import unnamed.SettingsReader;
import unnamed.SettingsWriter;

class LUFSMeterTest {

    /** Plays a tone through a started meter and returns the last of its readings. */
    static LoudnessReading last(LUFSMeter meter, int[] audio, int channels, float rate) {
        meter.startPlay();
        // The meter must not change the samples; the played output has to equal the input exactly.
        assertArrayEquals(audio, TestAudio.play(meter, audio, channels, rate, 1024));
        LoudnessReading last = null;
        for (LoudnessReading r; (r = meter.takeReading()) != null;)
            last = r;
        return last;
    }

    @Test
    void readingsOfATwentyDecibelQuieterToneAreTwentyDecibelsLower() {
        LUFSMeter meter = new LUFSMeter();
        // The same meter, started again, starts its sums afresh.
        LoudnessReading loud = last(meter, TestAudio.sine(1000, 44100, 44100, 2, 0.5), 2, 44100);
        LoudnessReading quiet = last(meter, TestAudio.sine(1000, 44100, 44100, 2, 0.05), 2, 44100);
        assertEquals(1.0, loud.time, 0.06);
        // Amplitudes of 0.5 and 0.05 differ by a factor of 10. Their reading ratio must therefore
        // come out as 20 dB.
        assertEquals(20, 20 * Math.log10(loud.momentaryLeft / quiet.momentaryLeft), 0.1);
        assertEquals(20, 20 * Math.log10(loud.integratedRight / quiet.integratedRight), 0.1);
        // Both channels carry the same sine, so the left and right readings must agree.
        assertEquals(loud.momentaryLeft, loud.momentaryRight, 1e-6);
    }

    @Test
    void momentaryAndShortTermWindowsForgetWhatIsOlderThanTheirLength() {
        float rate = 8000;
        // At 8000 Hz, each 28000-frame half lasts 3.5 s. That is longer than either window, so by
        // the end both windows hold only the quiet half.
        int[] loudThenQuiet = TestAudio.sine(1000, rate, 2 * 28000, 1, 0.5);
        for (int i = 28000; i < loudThenQuiet.length; i++)
            loudThenQuiet[i] /= 10;
        LoudnessReading r = last(new LUFSMeter(), loudThenQuiet, 1, rate);
        LoudnessReading quiet = last(new LUFSMeter(), TestAudio.sine(1000, rate, 28000, 1, 0.05), 1, rate);
        assertEquals(quiet.momentaryLeft, r.momentaryLeft, 0.01 * quiet.momentaryLeft);
        assertEquals(quiet.momentaryLeft, r.shortTermLeft, 0.01 * quiet.momentaryLeft);
        // The integrated value takes the square root of the mean power of both halves. The loud
        // half has 100 times the quiet power, so the result is √(0.5 × 101) ≈ 7.1 times the
        // integrated reading of the quiet tone alone.
        assertEquals(Math.sqrt(0.5 * (100 + 1)) * quiet.integratedLeft, r.integratedLeft, 0.01 * r.integratedLeft);
        // With one channel, the right readings repeat the left ones.
        assertEquals(r.momentaryLeft, r.momentaryRight);
    }

    @Test
    void readingsFallToZeroInTheDigitalSilenceAfterATone() {
        int[] toneThenSilence = TestAudio.sine(1000, 44100, 5 * 44100, 2, 0.5);
        // The fill index counts interleaved samples. 2 × 44100 is therefore frame 44100, so one
        // second of tone is followed by four seconds of zeros.
        java.util.Arrays.fill(toneThenSilence, 2 * 44100, toneThenSilence.length, 0);
        LoudnessReading r = last(new LUFSMeter(), toneThenSilence, 2, 44100);
        assertEquals(0, r.momentaryLeft, 1e-6);
        assertEquals(0, r.shortTermRight, 1e-6);
    }

    @Test
    void panelShowsTheReadingsWhilePlayingAndClearsOnStop() throws Exception {
        LUFSMeter meter = new LUFSMeter();
        LUFSMeterPanel panel = new LUFSMeterPanel(meter, new AudioFormat(44100, 16, 2, true, false));
        JFrame frame = TestAudio.show(panel);
        try {
            int[] tone = TestAudio.sine(1000, 44100, 22050, 2, 0.1);
            meter.startPlay();
            TestAudio.play(meter, tone, 2, 44100, 1024);
            // The panel drains the meter's readings. The loop waits until the queue is empty, for
            // at most 100 × 50 ms, and then gives the panel another 100 ms to paint.
            for (int t = 0; t < 100 && meter.readings.size() > 0; t++)
                Thread.sleep(50);
            Thread.sleep(100);
            // A fresh meter fed the same tone gives the reading the panel should be showing.
            double shown = last(new LUFSMeter(), tone, 2, 44100).momentaryLeft;
            int bar = panel.momentaryBar.getHeight() - 2 * EffectFont.SMALLERFONT.getSize();
            // The bar spans 50 dB: a 0 dB reading lights the whole bar and -50 dB lights none of
            // it. The bar is the panel height less two small-font lines, and a 1.5-pixel tolerance
            // allows for rounding.
            assertEquals(bar * (1 + 20 * Math.log10(shown) / 50), lit(panel.momentaryBar), 1.5);
            meter.stopPlay();
            assertEquals(0, lit(panel.momentaryBar));
        } finally {
            frame.dispose();
        }
    }

    /** The height of the left level bar as painted. */
    static int lit(LevelBarPanel bar) throws Exception {
        BufferedImage image = TestAudio.paint(bar);
        int n = 0;
        for (int y = 0; y < image.getHeight(); y++)
            if (image.getRGB(30, y) == EffectGraph.FOREGROUND.getRGB())
                n++;
        return n;
    }

    @Test
    void readTakesWhatWriteWroteSoTheNextSettingIsReadRight() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        SettingsWriter w = new SettingsWriter(bytes);
        assertTrue(new LUFSMeter().writeObject(w));
        // The int written after the meter acts as a marker. It can only be read back as 7 if
        // readObject consumed exactly what writeObject wrote.
        w.writeInt(7);
        w.close();
        SettingsReader r = new SettingsReader(new ByteArrayInputStream(bytes.toByteArray()));
        assertTrue(new LUFSMeter().readObject(r));
        assertEquals(7, r.readInt());
    }
}
