package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evdelor.oreffectpack.Gain;
import com.evdelor.oreffectpack.GainPanel;

import java.awt.event.FocusEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Path;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The program's start, play, undo and settings, through Main as the program runs it. */
class MainTest {

    @TempDir
    Path dir;

    /** A stereo 16-bit WAV of a constant level, full scale 1. */
    private String wav(String name, double level, int frames) throws Exception {
        ByteBuffer b = ByteBuffer.allocate(frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < frames * 2; i++)
            b.putShort((short) Math.round(level * 32767));
        File f = dir.resolve(name).toFile();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b.array()),
                new AudioFormat(44100, 16, 2, true, false), frames), AudioFileFormat.Type.WAVE, f);
        return f.getPath();
    }

    private Main start(String... args) throws Exception {
        Main[] main = new Main[1];
        SwingUtilities.invokeAndWait(() -> main[0] = new Main(args, dir.resolve("settings").toFile()));
        return main[0];
    }

    /** Closes the window as the user does; it writes the settings on the Swing thread. */
    private static void close(Main main) throws Exception {
        SwingUtilities.invokeAndWait(main::dispose);
        SwingUtilities.invokeAndWait(() -> { });
    }

    private static Gain gain(Main main, int track) {
        return (Gain) main.tracks.get(track).effects.get(0);
    }

    private static void type(GainPanel panel, String text) {
        JTextField field = (JTextField) panel.getComponent(1);
        field.setText(text);
        panel.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
    }

    @Test
    void startMakesEachTracksEffectsAndPanelsByNameAndReportsAnUnknownOne() throws Exception {
        Main main = start(wav("a.wav", 0.1, 100), "Gain", "NoSuchEffect", "Gain2", wav("b.wav", 0.1, 100), "LUFSMeter", "Vibrato");
        assertEquals(2, main.tracks.size());
        assertEquals(java.util.List.of("Gain", "Gain2"), main.tracks.get(0).names);
        assertTrue(main.tracks.get(0).panels.get(0) instanceof GainPanel);
        assertNotNull(main.tracks.get(1).panels.get(0));
        // Vibrato has no panel
        assertEquals(null, main.tracks.get(1).panels.get(1));
        close(main);
    }

    @Test
    void playRunsTheTracksThroughTheirChainsToTheDevice() throws Exception {
        File out = dir.resolve("out.wav").toFile();
        System.setProperty("unnamed.device.file", out.getPath());
        Main main = start(wav("a.wav", 0.1, 3000), "Gain", wav("b.wav", 0.2, 2000), "Gain");
        gain(main, 0).setGain(6, false);
        assertTrue(main.play());
        main.engine.waitForEnd();
        AudioInputStream in = AudioSystem.getAudioInputStream(out);
        ByteBuffer b = ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(3000 * 4, b.capacity());
        assertEquals((0.1 * Math.pow(10, 0.3) + 0.2) * 32767, b.getShort(400), 20);
        assertEquals(0.1 * Math.pow(10, 0.3) * 32767, b.getShort(2500 * 4), 20);
        close(main);
    }

    @Test
    void undoGivesTheEffectItsStateBeforeTheLastChangeAndThePanelShowsIt() throws Exception {
        Main main = start(wav("a.wav", 0.1, 100), "Gain");
        GainPanel panel = (GainPanel) main.tracks.get(0).panels.get(0);
        type(panel, "4");
        type(panel, "-9");
        assertEquals(-9f, gain(main, 0).getGain());
        main.undo();
        assertEquals(4f, gain(main, 0).getGain());
        assertEquals("4.0", ((JTextField) panel.getComponent(1)).getText());
        main.undo();
        main.undo();
        assertEquals(0f, gain(main, 0).getGain());
        close(main);
    }

    @Test
    void pitchCorrectionWritesTheFileWithAToneOffTheReferenceMovedNearerToIt() throws Exception {
        ByteBuffer b = ByteBuffer.allocate(88200 * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 88200 * 2; i++)
            b.putShort((short) (16000 * Math.sin(2 * Math.PI * 450 * (i / 2) / 44100.0)));
        File in = dir.resolve("off.wav").toFile();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b.array()),
                new AudioFormat(44100, 16, 2, true, false), 88200), AudioFileFormat.Type.WAVE, in);
        File out = dir.resolve("corrected.wav").toFile();
        assertTrue(start().correctPitch(in.getPath(), out));
        ByteBuffer c = ByteBuffer.wrap(AudioSystem.getAudioInputStream(out).readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
        int crossings = 0;
        for (int i = 22050; i < 66150; i++)
            if ((c.getShort(i * 4) < 0) != (c.getShort(i * 4 + 4) < 0))
                crossings++;
        // a second of 450 Hz crosses zero 900 times; at the default precision the corrector moves it
        // to 442.5 Hz
        assertEquals(885, crossings, 1);
    }

    @Test
    void closingWritesTheDeviceAndChainsThatTheNextStartReadsBack() throws Exception {
        String a = wav("a.wav", 0.1, 100);
        Main main = start(a, "Gain", "Gain2");
        gain(main, 0).setGain(-12, false);
        close(main);
        Main again = start();
        assertEquals(java.util.List.of("Gain", "Gain2"), again.tracks.get(0).names);
        assertEquals(-12f, gain(again, 0).getGain());
        assertEquals("-12.0", ((JTextField) ((GainPanel) again.tracks.get(0).panels.get(0)).getComponent(1)).getText());
        assertTrue(again.device.equalsInfo(AudioSystem.getMixerInfo()[0]));
        // a start naming other effects for the file makes them new
        assertEquals(0f, gain(start(a, "Gain"), 0).getGain());
        close(again);
    }
}
