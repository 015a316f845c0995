/*
 * Builds 16-bit WAV tracks in a temporary directory, plays them through an Engine, reads back the
 * stereo WAV the engine wrote and compares it sample by sample with a mix worked out in the test.
 * track() writes and opens each file and can add one Gain effect. play() runs the engine to its
 * end and decodes its output. assertMix() checks every sample against the expected curve. The
 * tests cover gain and pan, mute and solo, bus routing, automation, side-chaining, and the meters
 * and clip lamps read after play.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evdelor.oreffect.EffectInterface;
import com.evdelor.oreffect.ReadInterface;
import com.evdelor.oreffect.WriteInterface;
import com.evdelor.oreffectpack.Gain;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Path;
import java.util.function.IntToDoubleFunction;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The engine as the program runs it: WAV tracks played to the stand-in device, its WAV read back. */
class EngineTest {

    static final float RATE = 44100;

    @TempDir
    Path dir;

    /**
     * Counter giving each track file a new name in the temporary directory, so tracks built in one
     * test don't overwrite each other.
     */
    private int files;

    /** A 16-bit WAV track of the given channels: sample i (interleaved) is wave(i), full scale 1. */
    private EngineTrack track(int channels, int samples, IntToDoubleFunction wave, float effectGain) throws Exception {
        // Two bytes per interleaved sample, little-endian to match the signed 16-bit format below;
        // 1 becomes 32767 and 0.5 rounds from 16383.5 to 16384.
        ByteBuffer b = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < samples; i++)
            b.putShort((short) Math.round(wave.applyAsDouble(i) * 32767));
        File f = dir.resolve("t" + files++ + ".wav").toFile();
        AudioFormat format = new AudioFormat(RATE, 16, channels, true, false);
        // The stream length is counted in frames, so samples should be a multiple of channels:
        // 10000 stereo samples make 5000 frames.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b.array()), format, samples / channels),
                AudioFileFormat.Type.WAVE, f);
        AudioFile file = new AudioFile(f.getPath(), "r", true);
        // Status 0 is what the test requires before the file is handed to a track.
        assertEquals(0, file.getStatus());
        EngineTrack t = new EngineTrack(file);
        // A NaN effect gain leaves the track's effect chain empty; any other value adds one Gain
        // effect set to that many dB.
        if (!Float.isNaN(effectGain)) {
            Gain gain = new Gain();
            gain.setGain(effectGain, false);
            t.effects.add(gain);
        }
        return t;
    }

    private static double sine(int i, double freq, int channels, double amp) {
        // Integer division turns an interleaved sample index into its frame, so both channels of a
        // stereo frame get the same value; for mono, channels is 1 and i is already the frame.
        return amp * Math.sin(2 * Math.PI * freq * (i / channels) / RATE);
    }

    /** Plays the tracks to the stand-in device; returns the stereo 16-bit samples it wrote. */
    private static short[] play(Engine engine) throws Exception {
        File out = File.createTempFile("mix", ".wav");
        out.deleteOnExit();
        // The engine is started after this system property names the temporary file, and that file
        // is read back after waitForEnd as the mixed output.
        System.setProperty("unnamed.device.file", out.getPath());
        assertTrue(engine.start(null));
        engine.waitForEnd();
        AudioInputStream in = AudioSystem.getAudioInputStream(out);
        assertEquals(2, in.getFormat().getChannels());
        ByteBuffer b = ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
        short[] s = new short[b.capacity() / 2];
        b.asShortBuffer().get(s);
        return s;
    }

    private static short[] play(EngineTrack... tracks) throws Exception {
        return play(new Engine(tracks));
    }

    /**
     * Clamps each expected value to [-1, 1] before scaling by 32767, since the 16-bit output holds
     * nothing beyond full scale, and allows 3 steps of difference per sample.
     */
    private static void assertMix(IntToDoubleFunction expected, short[] out) {
        for (int i = 0; i < out.length; i++)
            assertEquals(Math.max(-1, Math.min(1, expected.applyAsDouble(i))) * 32767, out[i], 3, "sample " + i);
    }

    @Test
    void twoTracksPlayToTheDeviceMixedByGainPanAndEffectToTheLastFrame() throws Exception {
        // 5000 frames: four blocks of 1024 and a tail that the end-of-play drain must bring
        EngineTrack a = track(2, 10000, i -> sine(i, 441, 2, 0.5), -6);
        // With a track gain of 6 dB and pan -0.5, the expected mix below scales left by 1.5 and
        // right by 0.5.
        a.gain = 6;
        a.pan = -0.5f;
        // a shorter mono track, in both channels, silent after its end
        EngineTrack b = track(1, 3000, i -> sine(i, 882, 1, 0.25), 0);
        b.pan = 0.25f;
        short[] out = play(a, b);

        // The output is as long as the longer track: 5000 stereo frames are 10000 samples.
        assertEquals(10000, out.length);
        // The -6 dB effect and the +6 dB track gain cancel, so fx is 1.
        double fx = Math.pow(10, -6 / 20.0) * Math.pow(10, 6 / 20.0);
        assertMix(i -> {
            boolean left = i % 2 == 0;
            double v = sine(i, 441, 2, 0.5) * fx * (left ? 1.5 : 0.5);
            // Track b adds only for its first 3000 frames; at pan 0.25 it is scaled by 0.75 on the
            // left and 1.25 on the right.
            if (i / 2 < 3000)
                v += sine(i / 2, 882, 1, 0.25) * (left ? 0.75 : 1.25);
            return v;
        }, out);
    }

    @Test
    void muteSoloAndAnEmptyChainDecideWhichTracksReachTheMaster() throws Exception {
        IntToDoubleFunction wave = i -> sine(i, 441, 2, 0.3);
        for (boolean solo : new boolean[] { false, true }) {
            EngineTrack heard = track(2, 4000, wave, 0);
            // a muted track is heard only while soloed
            EngineTrack muted = track(2, 4000, wave, 0);
            muted.muted = true;
            muted.solo = solo;
            // a track whose effect chain is empty is not mixed
            EngineTrack noChain = track(2, 4000, wave, Float.NaN);
            // When soloed, the muted track is heard together with the unsoloed one, so the
            // expected mix is twice the wave; otherwise only the first track is heard.
            int times = solo ? 2 : 1;
            assertMix(i -> times * wave.applyAsDouble(i), play(heard, muted, noChain));
        }
    }

    @Test
    void aTrackRoutedPreFaderReachesTheMasterOnlyThroughItsBusAndPostFaderThroughBoth() throws Exception {
        IntToDoubleFunction wave = i -> sine(i, 441, 2, 0.3);
        for (boolean post : new boolean[] { false, true }) {
            EngineTrack source = track(2, 4000, wave, 0);
            // the bus track's own audio is not mixed
            EngineTrack bus = track(2, 4000, i -> 0.5, 0);
            bus.routing = new Routing();
            // Routes track 0 into this bus; the second argument chooses post-fader.
            bus.routing.add(0, post);
            // Pre-fader the source is heard once, through the bus; post-fader twice, directly and
            // through the bus.
            int times = post ? 2 : 1;
            assertMix(i -> times * wave.applyAsDouble(i), play(source, bus));
        }
    }

    @Test
    void aBusTrackWithNoEffectsIsMeteredInEveryBlockWhileATrackWithEffectsIsRoutedIntoIt() throws Exception {
        // the bus comes first, so its task reaches it before the routed track's task can mark it
        EngineTrack bus = track(2, 44100, i -> 0.5, Float.NaN);
        bus.routing = new Routing();
        bus.routing.add(1, false);
        Engine engine = new Engine(new EngineTrack[] { bus, track(2, 44100, i -> sine(i, 441, 2, 0.3), 0) });
        play(engine);
        int levels = 0;
        // The loop ends only once hasLevel returns false, so each pass moves past one level of
        // track 0; each must show the bus's own constant 0.5 on the left, and the one-second track
        // must yield more than one.
        for (; engine.hasLevel(Double.MAX_VALUE, 0); levels++)
            assertEquals(0.5f, engine.getPeakLeft(0), 0.01f);
        assertTrue(levels > 1);
    }

    @Test
    void activeVolumeAndPanAutomationSetTheTrackLevels() throws Exception {
        IntToDoubleFunction wave = i -> sine(i, 441, 2, 0.4);
        EngineTrack t = track(2, 6000, wave, 0);
        // Automation 0 at -6 dB sets the volume and automation 1 at 50 sets the pan, which the
        // expected mix reads as left 0.5 and right 1.5, as a pan of 0.5 gives in the first test.
        t.getAutomation(0).addPoint(0, -6);
        t.getAutomation(0).setIsActive(true);
        t.getAutomation(1).addPoint(0, 50);
        t.getAutomation(1).setIsActive(true);
        // an inactive automation is not read
        t.pan = 0;
        // The -6 dB factor, about 0.501.
        double v = Math.pow(10, -6 / 20.0);
        assertMix(i -> wave.applyAsDouble(i) * v * (i % 2 == 0 ? 0.5 : 1.5), play(t));
    }

    @Test
    void theChainHandsSideChainingEffectsTheKeyTracksBlockOrWhatReachesThem() throws Exception {
        IntToDoubleFunction key = i -> sine(i, 441, 2, 0.4);
        EngineTrack keyed = track(2, 4000, i -> 0.3, Float.NaN);
        // an effect that allows side-chaining and plays its side-chain signal
        EffectInterface playsKey = new EffectInterface() {
            public boolean apply(int[] s, int[] side, int ch, int sel, float r, double p, double a, double b) {
                // Replaces the block with the side-chain input, so the output shows exactly what
                // the chain handed the effect.
                System.arraycopy(side, 0, s, 0, s.length);
                return true;
            }
            public boolean allowsSideChaining() { return true; }
            public boolean startPlay() { return true; }
            public void stopPlay() { }
            public boolean hasData() { return false; }
            public boolean writeObject(WriteInterface wi) { return true; }
            public boolean readObject(ReadInterface ri) { return true; }
            public void setLanguage(String language) { }
        };
        keyed.effects.add(playsKey);
        // Track 1 is the key; the expected mix shows the keyed track getting the key's audio
        // before the key's own -6 dB Gain.
        keyed.sideChain = 1;
        // the key track at -6 dB after its chain is heard besides
        double g = Math.pow(10, -6 / 20.0);
        // The keyed track plays the key at 1 and the key track adds it at about 0.501.
        assertMix(i -> (1 + g) * key.applyAsDouble(i), play(keyed, track(2, 4000, key, -6)));
        // keyed by itself, after a gain of -6 dB
        EngineTrack self = track(2, 4000, key, -6);
        // With no side-chain track set, the effect receives the block as the Gain ahead of it left
        // it, so the output is g times the key.
        self.effects.add(playsKey);
        assertMix(i -> g * key.applyAsDouble(i), play(self));
    }

    @Test
    void clipLampsLightOnAFullScaleTrackAndClearOnAClickAndTheMetersFallWithTheLevels() throws Exception {
        // full scale for half a second, then at 0.5
        EngineTrack loud = track(2, 88200, i -> (i % 200 < 100 ? 1.0 : -1.0) * (i < 44100 ? 1 : 0.5), 0);
        EngineTrack quiet = track(2, 44100, i -> sine(i, 441, 2, 0.9), 0);
        Engine engine = new Engine(new EngineTrack[] { loud, quiet });
        play(engine);
        MeterPanel loudMeters = new MeterPanel();
        MeterPanel quietMeters = new MeterPanel();
        // The first argument is a time in seconds: by 0.65 s the loud track's full-scale first
        // half second has played, so both its clip lamps are expected lit.
        loudMeters.updateMeters(0.65, engine, 0, false);
        // The quiet sine peaks at 0.9 and never reaches full scale, so its lamp stays dim and its
        // meter reads 0.9.
        quietMeters.updateMeters(Double.MAX_VALUE, engine, 1, false);

        assertEquals(MeterPanel.onColor, loudMeters.leftLamp.getBackground());
        assertEquals(MeterPanel.onColor, loudMeters.rightLamp.getBackground());
        assertEquals(MeterPanel.dimColor, quietMeters.leftLamp.getBackground());
        assertEquals(0.9f, quietMeters.leftMeter.level, 0.01f);

        // Clicking one lamp clears both lamps of that panel.
        loudMeters.rightLamp.doClick();
        assertEquals(MeterPanel.dimColor, loudMeters.leftLamp.getBackground());
        assertEquals(MeterPanel.dimColor, loudMeters.rightLamp.getBackground());
        // after the clipping the meters fall, and a lamp clicked stays dark
        loudMeters.updateMeters(Double.MAX_VALUE, engine, 0, false);
        // Read to the end, the meter follows the loud track's second half at 0.5, and the cleared
        // lamp stays dim.
        assertEquals(0.5f, loudMeters.leftMeter.level, 0.01f);
        assertEquals(MeterPanel.dimColor, loudMeters.leftLamp.getBackground());
    }
}
