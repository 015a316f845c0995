package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.AudioFileFormat;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PitchCorrectorTest {

    /**
     * Helpers index frames by this rate, not by the rate in the file's header.
     */
    static final float RATE = 44100;

    @TempDir
    Path dir;

    /** A 2 s WAV file at 44100 Hz, amplitude 0.5, one tone per channel, little-endian PCM. */
    static File tone(Path dir, String name, int bits, double... freqs) throws Exception {
        // 88200 frames is 2 s; the 16-bit peak is 0.5 * 32767 = 16383.
        int n = 88200, bytes = bits / 8, ch = freqs.length;
        byte[] b = new byte[n * bytes * ch];
        for (int i = 0; i < n; i++)
            for (int c = 0; c < ch; c++) {
                int v = (int) (0.5 * ((1 << (bits - 1)) - 1) * Math.sin(2 * Math.PI * freqs[c] * i / RATE));
                for (int k = 0; k < bytes; k++)
                    b[(i * ch + c) * bytes + k] = (byte) (v >> (8 * k));
            }
        File f = dir.resolve(name).toFile();
        AudioFormat format = new AudioFormat(RATE, bits, ch, true, false);
        // The stream length is in frames, not bytes.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b), format, n), AudioFileFormat.Type.WAVE, f);
        return f;
    }

    /** Corrects the file as the main window does: a copy of it is written over, with a progress dialog. */
    private File correct(File in, double inSec) throws Exception {
        return correct(in, inSec, -1);
    }

    private File correct(File in, double inSec, double outSec) throws Exception {
        File out = dir.resolve("out.wav").toFile();
        // The output starts as a byte copy of the input, with the same format and length.
        Files.copy(in.toPath(), out.toPath());
        PitchCorrector corrector = new PitchCorrector();
        // Arrays, as a lambda can capture only effectively final locals.
        boolean[] ok = new boolean[1];
        try (AudioFile from = new AudioFile(in.getPath(), "r", false); AudioFile to = new AudioFile(out.getPath(), "rw", false)) {
            ProgressDialog[] p = new ProgressDialog[1];
            p[0] = new ProgressDialog(() -> ok[0] = corrector.process(from, to, p[0], inSec, outSec), null);
            p[0].setModal(true);
            // A modal dialog blocks here until it is hidden, so the files close only after that.
            p[0].setVisible(true);
        }
        assertTrue(ok[0]);
        return out;
    }

    /** The frequency of one channel between two times (s), from its rising zero crossings. */
    static double frequency(File f, int channel, double from, double to) throws Exception {
        AudioInputStream in = AudioSystem.getAudioInputStream(f);
        int bytes = in.getFormat().getSampleSizeInBits() / 8, ch = in.getFormat().getChannels();
        byte[] b = in.readAllBytes();
        double first = -1, last = 0, previous = 0;
        int crossings = 0;
        for (int i = (int) (from * RATE); i < to * RATE; i++) {
            int at = (i * ch + channel) * bytes;
            // The top byte is read signed so the value sign-extends; the lower bytes are masked to
            // 0 to 255.
            int v = b[at + bytes - 1];
            for (int k = bytes - 2; k >= 0; k--)
                v = (v << 8) | (b[at + k] & 0xFF);
            if (previous < 0 && v >= 0) {
                // Linear interpolation: previous -100 and v 300 put the crossing at i - 1 + 0.25.
                last = i - 1 + previous / (previous - v);
                // The first crossing only marks the start; crossings counts whole periods after
                // it.
                if (first < 0)
                    first = last;
                else
                    crossings++;
            }
            previous = v;
        }
        // With only one crossing this is 0 / 0, which is NaN.
        return crossings * RATE / (last - first);
    }

    /** The RMS level of the left channel between two times (s), full scale 1. */
    static double level(File f, double from, double to) throws Exception {
        AudioInputStream in = AudioSystem.getAudioInputStream(f);
        int bytes = in.getFormat().getSampleSizeInBits() / 8, ch = in.getFormat().getChannels();
        byte[] b = in.readAllBytes();
        double sum = 0;
        int n = 0;
        for (int i = (int) (from * RATE); i < to * RATE; i++, n++) {
            int v = b[i * ch * bytes + bytes - 1];
            for (int k = bytes - 2; k >= 0; k--)
                v = (v << 8) | (b[i * ch * bytes + k] & 0xFF);
            sum += Math.pow(v / Math.pow(2, 8 * bytes - 1), 2);
        }
        return Math.sqrt(sum / n);
    }

    @Test
    void aToneWithinTheStrengthIsKeptFromTheFilesStartAtItsLevel() throws Exception {
        File out = correct(tone(dir, "in.wav", 16, 441), -1);
        assertEquals(441, frequency(out, 0, 0.3, 1.9), 0.3);
        double middle = level(out, 0.5, 1.5);
        // the frames' output lagged their input by fftSize - hopSize (81 ms), leaving this silent
        assertTrue(level(out, 0.01, 0.07) > middle / 2, level(out, 0.01, 0.07) + " " + middle);
        // the tone is 0.5 / sqrt(2); frames windowed twice but divided by the window's sum once,
        // and bands merged into a band already merged away, made it 8.5 dB lower
        assertTrue(20 * Math.log10(middle / (0.5 / Math.sqrt(2))) > -1.5, "" + middle);
    }

    @Test
    void eachChannelIsCorrectedOnItsOwnInTwentyFourBitStereo() throws Exception {
        File out = correct(tone(dir, "in.wav", 24, 450, 430), -1);
        assertEquals(442.55, frequency(out, 0, 0.3, 1.9), 0.5);
        assertEquals(437.47, frequency(out, 1, 0.3, 1.9), 0.5);
    }

    @Test
    void aToneAboveTheMaximumFrequencyIsKept() throws Exception {
        assertEquals(1100, frequency(correct(tone(dir, "high.wav", 16, 1100), -1), 0, 0.3, 1.9), 0.3);
    }

    @Test
    void onlyTheSelectionFromItsStartIsCorrected() throws Exception {
        File out = correct(tone(dir, "in.wav", 16, 450), 1.0);
        assertEquals(450, frequency(out, 0, 0.1, 0.9), 0.3);
        assertEquals(442.55, frequency(out, 0, 1.3, 1.9), 0.5);
    }

    @Test
    void theSelectionsEndFadesBackToTheInputWithoutAClick() throws Exception {
        File out = correct(tone(dir, "in.wav", 16, 450), 0.2, 1.0);
        assertEquals(450, frequency(out, 0, 1.05, 1.9), 0.3);
        // the tone moves at most 0.032 a sample; a fade run backwards jumped 0.3 at its edges
        byte[] b = AudioSystem.getAudioInputStream(out).readAllBytes();
        // The output is mono 16-bit, so sample i is at byte 2i; a 0.5 sine at 450 Hz steps at most
        // 0.5 * 2π * 450 / 44100, about 0.032 of full scale.
        for (int i = (int) (0.9 * RATE); i < 1.1 * RATE; i++)
            assertTrue(Math.abs((short) ((b[2 * i + 3] << 8) | (b[2 * i + 2] & 0xFF)) - (short) ((b[2 * i + 1] << 8) | (b[2 * i] & 0xFF))) < 0.04 * 32767, "" + i / RATE);
    }
}
