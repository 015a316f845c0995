package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evdelor.oreffectpack.BandPassFilter;
import com.evdelor.oreffectpack.Gain;
import com.evdelor.oreffectpack.GainPanel;
import com.evdelor.oreffectpack.TestAudio;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Path;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sound.vst.VSTEffect;

/** The program's start, play, undo and settings, through Main as the program runs it. */
class MainTest {

    @TempDir
    Path dir;

    /** A stereo 16-bit WAV of a constant level, full scale 1. */
    private String wav(String name, double level, int frames) throws Exception {
        // Four bytes per frame: two channels of two bytes.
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
        // Main is built on the Swing thread; every start in a test shares one settings file, so a
        // start reads what the last close wrote.
        SwingUtilities.invokeAndWait(() -> main[0] = new Main(args, dir.resolve("settings").toFile()));
        return main[0];
    }

    /** Closes the window as the user does; it writes the settings on the Swing thread. */
    private static void close(Main main) throws Exception {
        SwingUtilities.invokeAndWait(main::dispose);
        // Returns only after the tasks queued by dispose, the settings write among them, have run.
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Plays the tracks to the stand-in device; returns the stereo samples it wrote, full scale 1. */
    private double[] play(Main main) throws Exception {
        File out = dir.resolve("out.wav").toFile();
        System.setProperty("unnamed.device.file", out.getPath());
        SwingUtilities.invokeAndWait(() -> assertTrue(main.play()));
        main.engine.waitForEnd();
        ByteBuffer b = ByteBuffer.wrap(AudioSystem.getAudioInputStream(out).readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
        double[] s = new double[b.capacity() / 2];
        for (int i = 0; i < s.length; i++)
            s[i] = b.getShort(i * 2) / 32767.0;
        return s;
    }

    /** A control of a track's row (after the name): gain, pan, mute, solo, bus, post-fader, key track. */
    private static Component control(Main main, int track, int index) {
        Container rows = (Container) ((JScrollPane) main.getContentPane().getComponent(1)).getViewport().getView();
        // Indices 0 to 6 pick the row's components 1, 3, 4, 5, 6, 7 and 8; control(main, 0, 4) is
        // component 6, the bus.
        return ((Container) ((Container) rows.getComponent(track)).getComponent(1)).getComponent(new int[] { 1, 3, 4, 5, 6, 7, 8 }[index]);
    }

    /** Types into a field and presses Enter, or clicks a box, or chooses an item, on the Swing thread. */
    private static void set(Component c, Object value) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Text is typed and sent with Enter, a combo box gets the index, and anything else is
            // clicked with value ignored.
            if (c instanceof JTextField) {
                ((JTextField) c).setText((String) value);
                ((JTextField) c).postActionEvent();
            } else if (c instanceof JComboBox)
                ((JComboBox<?>) c).setSelectedIndex((Integer) value);
            else
                ((AbstractButton) c).doClick();
        });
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
        // Each file is followed by its effect names; the unknown name is not kept in names.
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
        Main main = start(wav("a.wav", 0.1, 3000), "Gain", wav("b.wav", 0.2, 2000), "Gain");
        gain(main, 0).setGain(6, false);
        double[] out = play(main);
        // As long as the longer track: 3000 stereo frames.
        assertEquals(3000 * 2, out.length);
        // Sample 200 is in frame 100, where both tracks play: 0.1 · 10^0.3 ≈ 0.1995 plus 0.2 ≈
        // 0.3995. Sample 5000 is frame 2500, past b's 2000 frames, so only a is heard.
        assertEquals((0.1 * Math.pow(10, 0.3) + 0.2) * 32767, out[200] * 32767, 20);
        assertEquals(0.1 * Math.pow(10, 0.3) * 32767, out[2500 * 2] * 32767, 20);
        close(main);
    }

    @Test
    void undoGivesTheEffectItsStateBeforeTheLastChangeAndThePanelShowsIt() throws Exception {
        Main main = start(wav("a.wav", 0.1, 100), "Gain");
        GainPanel panel = (GainPanel) main.tracks.get(0).panels.get(0);
        type(panel, "4");
        type(panel, "-9");
        assertEquals(-9f, gain(main, 0).getGain());
        // Both steps are gain changes, so the description before the first undo equals the one
        // after it.
        String description = main.undoButton.getToolTipText();
        main.undo();
        assertEquals(4f, gain(main, 0).getGain());
        assertEquals("4.0", ((JTextField) panel.getComponent(1)).getText());
        // the button names the change that is next to be undone, none once all are
        assertEquals(description, main.undoButton.getToolTipText());
        main.undo();
        assertEquals(null, main.undoButton.getToolTipText());
        // An undo with no steps left changes nothing; the gain stays at its starting 0.
        main.undo();
        assertEquals(0f, gain(main, 0).getGain());
        close(main);
    }

    /** The first check box inside a component. */
    private static JCheckBox checkBox(Container c) {
        // The first check box found depth-first, or null.
        for (Component k : c.getComponents())
            if (k instanceof JCheckBox)
                return (JCheckBox) k;
            else if (k instanceof Container && checkBox((Container) k) != null)
                return checkBox((Container) k);
        return null;
    }

    @Test
    void whatAPanelRecordsWhileItIsMadeOrShowsAnUndoneStateIsNoStep() throws Exception {
        Main main = start(wav("a.wav", 0.1, 100), "BandPassFilter");
        JCheckBox lockQ = checkBox((Container) main.tracks.get(0).panels.get(0));
        SwingUtilities.invokeAndWait(lockQ::doClick);
        // undone, Lock Q's box follows the filter, which records a change of its own
        main.undo();
        // The click was the only step; the box following the undone filter adds none.
        assertTrue(main.undoSteps.isEmpty());
        // Clicked again so that Lock Q is saved on at the close.
        SwingUtilities.invokeAndWait(lockQ::doClick);
        close(main);
        // the panel of a start with Lock Q saved on sets the box as it is made
        assertTrue(start().undoSteps.isEmpty());
    }

    @Test
    void pitchCorrectionWritesTheFileWithAToneOffTheReferenceMovedNearerToIt() throws Exception {
        // 88200 frames, 2 s, of 450 Hz at 16000, the same in both channels.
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
        // Frames 22050 to 66150, the middle second; each left sample, at i * 4, is compared with
        // the next frame's.
        for (int i = 22050; i < 66150; i++)
            if ((c.getShort(i * 4) < 0) != (c.getShort(i * 4 + 4) < 0))
                crossings++;
        // a second of 450 Hz crosses zero 900 times; at the default precision the corrector moves it
        // to 442.5 Hz
        assertEquals(885, crossings, 1);
    }

    @Test
    void closingWritesTheDeviceTracksAndChainsThatTheNextStartReadsBack() throws Exception {
        // a path typed relative to the folder of the start is saved in full
        String a = Path.of("").toAbsolutePath().relativize(Path.of(wav("a.wav", 0.1, 100))).toString();
        // The first track gets two effects, the second one, whose panel records a change while it
        // is made.
        Main main = start(a, "Gain", "Gain2", wav("b.wav", 0.1, 100), "BandPassFilter");
        gain(main, 0).setGain(-12, false);
        set(control(main, 0, 0), "-6");
        set(control(main, 0, 4), 1);
        // A point at 1 s of -3; read at 5 s, past the last point, it gives -3.
        main.tracks.get(0).mix.getAutomation(0).addPoint(1, -3);
        // a panel that records a change while it is made
        ((BandPassFilter) main.tracks.get(1).effects.get(0)).setLinked(true);
        close(main);
        Main again = start();
        assertTrue(new File(again.tracks.get(0).path).isAbsolute());
        assertEquals(List.of("Gain", "Gain2"), again.tracks.get(0).names);
        assertEquals(-12f, gain(again, 0).getGain());
        assertEquals("-12.0", ((JTextField) ((GainPanel) again.tracks.get(0).panels.get(0)).getComponent(1)).getText());
        assertEquals(-6f, again.tracks.get(0).mix.gain);
        assertEquals(1, again.tracks.get(0).bus);
        assertEquals(-3f, again.tracks.get(0).mix.getAutomation(0).getValueAt(5));
        assertNotNull(again.tracks.get(1).panels.get(0));
        assertTrue(again.device.equalsInfo(AudioSystem.getMixerInfo()[0]));
        // a start naming other effects for the file makes them new
        assertEquals(0f, gain(start(a, "Gain"), 0).getGain());
        close(again);
    }

    @Test
    void aSavedTrackWhoseFileIsGoneLeavesTheOthersRoutedAndKeyedByTheTracksTheyWere() throws Exception {
        Main main = start(wav("a.wav", 0.1, 100), "SideChainedCompressor", wav("b.wav", 0.1, 100), "Gain", wav("c.wav", 0.1, 100), "Gain");
        // a is routed into and keyed by c, and c is routed into b, which is gone at the next start
        set(control(main, 0, 4), 2);
        set(control(main, 0, 6), 2);
        set(control(main, 2, 4), 2);
        // The paths are read from the old Main after close; b's file is deleted before the next
        // start.
        close(main);
        new File(main.tracks.get(1).path).delete();
        Main again = start();
        assertEquals(2, again.tracks.size());
        // a stays routed into and keyed by c, which is now track 1 of 2.
        assertEquals(1, again.tracks.get(0).bus);
        assertEquals(1, again.tracks.get(0).mix.sideChain);
        // c was routed into b, which is gone, so c has no bus.
        assertEquals(-1, again.tracks.get(1).bus);
        close(again);
    }

    @Test
    void eachRowSetsTheGainPanMuteSoloBusAndKeyThatTheMixReads() throws Exception {
        Main main = start(wav("a.wav", 0.1, 3000), "Gain", wav("b.wav", 0.2, 3000), "Gain", wav("c.wav", 0.05, 3000), "Gain");
        set(control(main, 0, 0), "-6");
        set(control(main, 0, 1), "0.5");
        // c is routed into b pre-fader: it reaches the master through b's bus, and b's own audio not
        set(control(main, 2, 4), 2);
        // -6 dB on a's 0.1 is about 0.0501. Pan 0.5 gives left 0.5 and right 1.5, plus c's 0.05
        // through b: about 0.0751 and 0.1252. b's own 0.2 is not heard.
        double g = Math.pow(10, -6 / 20.0) * 0.1;
        double[] out = play(main);
        assertEquals(g * 0.5 + 0.05, out[2000], 0.001);
        assertEquals(g * 1.5 + 0.05, out[2001], 0.001);
        // a muted track and a muted bus are not heard, unless soloed
        set(control(main, 0, 2), null);
        set(control(main, 1, 2), null);
        // With b muted, c is silenced too, since c reaches the master only through b.
        assertEquals(0, play(main)[2000], 0.001);
        set(control(main, 1, 3), null);
        // Soloing b brings back c's 0.05; a stays muted.
        assertEquals(0.05, play(main)[2000], 0.001);
        // a value that is not a number, or out of range, is refused
        assertEquals(2, TestAudio.closingDialogs(() -> {
            ((JTextField) control(main, 0, 1)).setText("left");
            ((JTextField) control(main, 0, 1)).postActionEvent();
            ((JTextField) control(main, 0, 0)).setText("13");
            ((JTextField) control(main, 0, 0)).postActionEvent();
        }).size());
        // Neither refused value changed the mix.
        assertEquals(0.5f, main.tracks.get(0).mix.pan);
        assertEquals(-6f, main.tracks.get(0).mix.gain);
        close(main);
    }

    @Test
    void aSideChainedCompressorIsKeyedByTheTrackItsRowNames() throws Exception {
        // b is muted, so sample 30000 holds only the quiet a.
        Main main = start(wav("a.wav", 0.01, 20000), "SideChainedCompressor", wav("b.wav", 0.5, 20000), "Gain");
        set(control(main, 1, 2), null);
        double alone = play(main)[30000];
        set(control(main, 0, 6), 1);
        // The muted b still keys the compressor.
        assertTrue(play(main)[30000] < alone / 2, "keyed by the loud track, the quiet one is compressed");
        close(main);
    }

    @Test
    void pauseHoldsPlayWhichGoesOnFromThereAndThePositionFollows() throws Exception {
        Main main = start(wav("a.wav", 0.1, 44100), "Gain");
        File out = dir.resolve("out.wav").toFile();
        System.setProperty("unnamed.device.file", out.getPath());
        SwingUtilities.invokeAndWait(() -> assertTrue(main.play()));
        // Waits until the position moves so that pause falls mid-play.
        while (main.position.getValue() == 0)
            Thread.sleep(10);
        set(main.pauseButton, null);
        Thread.sleep(200);
        int held = main.position.getValue();
        Thread.sleep(500);
        // Lets any pending position update run before the value is compared.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(held, main.position.getValue());
        assertTrue(held < main.position.getMaximum() && main.engine.playing);
        set(main.pauseButton, null);
        main.engine.waitForEnd();
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(0, main.position.getValue());
        // 44100 frames of 4 bytes: the pause neither dropped nor repeated audio.
        assertEquals(44100 * 4, AudioSystem.getAudioInputStream(out).readAllBytes().length);
        close(main);
    }

    @Test
    void theAutomationDialogGivesTrackAndEffectAutomationsPointsThatPlayShapes() throws Exception {
        Main main = start(wav("a.wav", 0.1, 8820), "Gain2");
        AutomationDialog dialog = new AutomationDialog(main);
        // the track's volume: -20 dB at 0 s to 0 dB at 0.1 s; Gain2's gain (after the pan): 6 dB
        for (Object[] p : new Object[][] { { 0, "0", "-20" }, { 0, "0.1", "0" }, { 2, "0", "6" } }) {
            set(dialog.choice, p[0]);
            set(dialog.time, p[1]);
            set(dialog.value, p[2]);
            set(dialog.addButton, null);
        }
        set(dialog.active, null);
        set(dialog.choice, 0);
        set(dialog.active, null);
        // The choice is back on the track's volume, which holds two points.
        assertEquals(2, dialog.points.size());
        // a time that is not a number is refused
        assertEquals(1, TestAudio.closingDialogs(() -> {
            dialog.time.setText("soon");
            dialog.addButton.doClick();
        }).size());
        assertEquals(2, dialog.points.size());
        double[] out = play(main);
        double g = 0.1 * Math.pow(10, 6 / 20.0);
        // At 0 s: 0.1 · 1.995 at -20 dB ≈ 0.01995.
        assertEquals(g * Math.pow(10, -20 / 20.0), out[0], 0.001);
        // Frame 2205, 0.05 s, is halfway, -10 dB: about 0.0631.
        assertEquals(g * Math.pow(10, -10 / 20.0), out[2 * 2205], 0.002);
        // Frame 6000 lies past the last point at 0.1 s (frame 4410), so the volume holds at 0 dB:
        // about 0.1995.
        assertEquals(g, out[2 * 6000], 0.001);
        close(main);
    }

    @Test
    void aChainEntryNamingAPluginFilePlaysThroughTheVstBranchAndIsRestored() throws Exception {
        Main main = start(wav("a.wav", 0.2, 3000), "plug.dll");
        // a track with no effect is not mixed: this one is heard through its VST effect
        assertEquals(0.2, play(main)[2000], 0.001);
        close(main);
        // The restored chain entry is made a VSTEffect again.
        assertTrue(start().tracks.get(0).effects.get(0) instanceof VSTEffect);
    }
}
