/*
 * Checks Convolution from loading its impulse through the panel's file chooser to convolving a
 * click with it. It also covers refused files and gains, WAVE_FORMAT_EXTENSIBLE headers, stereo
 * impulses and saved settings. Test WAV files are written into a temporary folder. A background
 * thread answers the modal dialogs that the panel opens, choosing the file in a chooser and
 * closing any other dialog.
 */
package com.evdelor.oreffectpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConvolutionTest {

    /**
     * 44.1 kHz, 16-bit, two channels, signed, little-endian.
     */
    static final AudioFormat STEREO = new AudioFormat(44100, 16, 2, true, false);

    @TempDir
    Path dir;

    /** A 16-bit mono WAV file at 22050 Hz: 200 frames of silence with one 0.5 spike at frame 50. */
    private File impulseFile() throws Exception {
        // 200 mono frames of 2 bytes each. The little-endian sample at frame 50 is bytes 100..101,
        // and a high byte of 0x40 makes it 16384, half of full scale.
        byte[] data = new byte[400];
        data[101] = 0x40;
        File file = dir.resolve("room.wav").toFile();
        AudioFormat mono = new AudioFormat(22050, 16, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), mono, 200), AudioFileFormat.Type.WAVE, file);
        return file;
    }

    /** Presses the open button and picks the file in the chooser; counts (and closes) the other dialogs. */
    private static int open(ConvolutionPanel panel, File file) throws Exception {
        List<Window> seen = new ArrayList<Window>();
        // Every 20 ms the thread looks for newly shown dialogs. One that holds a JFileChooser is
        // answered on the event thread, and any other is disposed.
        Thread answer = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing() && !seen.contains(w)) {
                        seen.add(w);
                        JFileChooser chooser = chooserIn(w);
                        if (chooser == null)
                            w.dispose();
                        else
                            SwingUtilities.invokeLater(() -> {
                                chooser.setSelectedFile(file);
                                chooser.approveSelection();
                            });
                    }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        answer.start();
        // invokeAndWait blocks until the action returns. The modal chooser keeps dispatching
        // events meanwhile, so the queued invokeLater answer can close it.
        SwingUtilities.invokeAndWait(() -> panel.actionPerformed(new ActionEvent(panel.openButton, 0, "")));
        // The poller is stopped and joined before seen is counted, so no dialog is added after the
        // count.
        answer.interrupt();
        answer.join();
        // The chooser's own dialog is subtracted, leaving only the other dialogs, such as error
        // messages.
        return seen.size() - 1;
    }

    private static JFileChooser chooserIn(Container c) {
        // Depth-first search that stops descending once a chooser is found and returns the first
        // one it meets.
        JFileChooser found = null;
        for (Component k : c.getComponents())
            if (found == null)
                found = k instanceof JFileChooser ? (JFileChooser) k : k instanceof Container ? chooserIn((Container) k) : null;
        return found;
    }

    @Test
    void anImpulseChosenInThePanelIsResampledAndConvolvedWithTheTrack() throws Exception {
        Convolution convolution = new Convolution();
        ConvolutionPanel panel = new ConvolutionPanel(convolution, STEREO);
        // Before any impulse is loaded, the panel draws no curve.
        assertEquals(0, TestAudio.paintedCurvePixels(panel));
        assertEquals(0, open(panel, impulseFile()));
        assertTrue(TestAudio.paintedCurvePixels(panel) > 0);
        panel.valueField.setText("-6");
        panel.focusLost(new FocusEvent(panel.valueField, FocusEvent.FOCUS_LOST));
        assertEquals(-6f, convolution.gainDb);

        convolution.startPlay();
        int[] in = new int[2 * 8192];
        // A 0.8 click at frame 1000 in both channels.
        in[2 * 1000] = in[2 * 1000 + 1] = (int) (0.8 * TestAudio.FULL);
        int[] out = TestAudio.play(convolution, in, 2, 44100, 1024);
        // the spike at 50 of 22050 Hz lands at frame 100 of 44100 Hz: 0.8 * 0.5 * -6 dB
        List<Integer> loud = TestAudio.framesAbove(out, 2, 1, 0.15);
        assertEquals(1, loud.size());
        // Frame 50 at 22050 Hz becomes frame 100 at 44100 Hz, so the click echoes at 1100, with
        // one frame of slack.
        assertEquals(1100, loud.get(0), 1);
        // 0.8 times the impulse's 0.5 is 0.4, and -6 dB scales that by 0.501 to about 0.2005.
        assertEquals(0.4 * Math.pow(10, -6 / 20.0), out[2 * loud.get(0)] / TestAudio.FULL, 1e-3);
    }

    @Test
    void aFileThatIsNotAudioOrAGainOutOfRangeIsRefused() throws Exception {
        Convolution convolution = new Convolution();
        ConvolutionPanel panel = new ConvolutionPanel(convolution, STEREO);
        File text = dir.resolve("notes.wav").toFile();
        Files.writeString(text.toPath(), "not a sound at all");
        // A text file named .wav gives one dialog besides the chooser, and no impulse is set.
        assertEquals(1, open(panel, text));
        assertNull(convolution.impulse);
        int[] in = TestAudio.click(2048, 2, 0.5);
        // Without an impulse, playback returns the input unchanged.
        assertTrue(java.util.Arrays.equals(in, TestAudio.play(convolution, in, 2, 44100, 1024)));

        // "12" is a number the panel refuses and "loud" is not a number; each shows one dialog and
        // the gain stays 0.
        for (String bad : new String[] { "12", "loud" }) {
            panel.valueField.setText(bad);
            assertEquals(1, TestAudio.closingDialogs(
                    () -> panel.focusLost(new FocusEvent(panel.valueField, FocusEvent.FOCUS_LOST))).size());
            assertEquals(0f, convolution.gainDb);
        }
    }

    @Test
    void anExtensibleWaveFileIsReadLikeAPlainOne() throws Exception {
        File file = impulseFile();
        byte[] bytes = Files.readAllBytes(file.toPath());
        // the format code of the fmt chunk, 0xFFFE for WAVE_FORMAT_EXTENSIBLE
        bytes[20] = (byte) 0xfe;
        bytes[21] = (byte) 0xff;
        Files.write(file.toPath(), bytes);
        Convolution convolution = new Convolution();
        assertEquals(0, TestAudio.closingDialogs(() -> convolution.setImpulsePath(file.getPath(), 44100)).size());
        // 200 frames at 22050 Hz become 400 samples at 44100 Hz.
        assertEquals(400, convolution.impulse.length);
    }

    /** A WAVE_FORMAT_EXTENSIBLE file (fmt chunk of 40 bytes) whose sub-format is the given format code. */
    private File extensibleFile(int subFormat, int channels, int rate, int bits, byte[] data) throws Exception {
        // 12 bytes of RIFF header, 8 of fmt chunk header, 40 of fmt body and 8 of data header make
        // 68. The RIFF size counts everything after its first 8 bytes, so it is 60 plus the data.
        ByteBuffer b = ByteBuffer.allocate(68 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(60 + data.length).put("WAVEfmt ".getBytes()).putInt(40);
        b.putShort((short) 0xfffe).putShort((short) channels).putInt(rate).putInt(rate * channels * bits / 8);
        b.putShort((short) (channels * bits / 8)).putShort((short) bits).putShort((short) 22).putShort((short) bits);
        // After a zero channel mask, only the first two bytes of the sub-format hold the code; the
        // other 14 are left zero.
        b.putInt(0).putShort((short) subFormat).put(new byte[14]).put("data".getBytes()).putInt(data.length).put(data);
        File file = dir.resolve("ext" + subFormat + ".wav").toFile();
        Files.write(file.toPath(), b.array());
        return file;
    }

    @Test
    void aFloatExtensibleImpulseIsReadAsFloatAndAStereoOneKeepsItsChannelsWhenResampled() throws Exception {
        Convolution convolution = new Convolution();
        byte[] quarter = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(0.25f).array();
        // Code 3 marks IEEE float samples, so the four bytes must read back as 0.25 of full scale.
        convolution.setImpulsePath(extensibleFile(3, 1, 44100, 32, quarter).getPath(), 44100);
        assertEquals(0.25, convolution.impulse[0] / TestAudio.FULL, 1e-6);

        // 200 stereo frames at 48000 Hz, a 0.5 spike at frame 50 in the right channel only
        byte[] right = new byte[800];
        // A 16-bit stereo frame is 4 bytes with the right channel in bytes 2..3. A high byte of
        // 0x40 at frame 50 puts 0.5 in the right channel only.
        right[4 * 50 + 3] = 0x40;
        convolution.setImpulsePath(extensibleFile(1, 2, 48000, 16, right).getPath(), 44100);
        double peak = 0;
        // Even indices are the left channel and must stay zero after resampling from 48000 to
        // 44100 Hz. The right channel's peak must stay near 0.5.
        for (int i = 0; i < convolution.impulse.length; i += 2) {
            assertEquals(0, convolution.impulse[i]);
            peak = Math.max(peak, convolution.impulse[i + 1] / TestAudio.FULL);
        }
        assertEquals(0.5, peak, 0.05);
    }

    @Test
    void aTypedGainIsKeptWhenTheFocusMovesOnThroughTheSlider() {
        Convolution convolution = new Convolution();
        ConvolutionPanel panel = new ConvolutionPanel(convolution, STEREO);
        panel.valueField.setText("4.25");
        panel.focusLost(new FocusEvent(panel.valueField, FocusEvent.FOCUS_LOST));
        panel.focusLost(new FocusEvent(panel.slider, FocusEvent.FOCUS_LOST));
        assertEquals(4.25f, convolution.gainDb);
        // The slider counts tenths of a dB and shows 4.25 as 43, while the typed gain is kept.
        assertEquals(43, panel.slider.getValue());
    }

    @Test
    void thePathGainAndAutomationSurviveWriteAndReadAndAMissingFileIsReported() throws Exception {
        Convolution convolution = new Convolution();
        File file = impulseFile();
        convolution.setImpulsePath(file.getPath(), 44100);
        convolution.setGain(2.5f, false);
        convolution.getAutomation(0).setIsActive(true);
        // Reading the settings reloads the impulse from the stored path, so impulse gets 400
        // samples again.
        Convolution read = TestAudio.roundTrip(convolution, new Convolution());
        assertEquals(file.getPath(), read.filePath);
        assertEquals(2.5f, read.gainDb);
        assertTrue(read.getAutomation(0).getIsActive());
        assertEquals(400, read.impulse.length);

        // Once the file is gone, reading the same settings shows one dialog and leaves read
        // without an impulse.
        assertTrue(file.delete());
        List<String> shown = TestAudio.closingDialogs(() -> {
            try {
                TestAudio.roundTrip(convolution, read);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals(1, shown.size());
        assertNull(read.impulse);
    }
}
