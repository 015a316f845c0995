/*
 * Drives AudioSettingsDialog by calling its listener methods and clicking its buttons directly,
 * and shows it only for the Escape case. The tests check three things: that the spectrum of a
 * chosen file is drawn, and an unreadable file is reported and forgotten; that bad text in a field
 * is refused and the stored value is shown again; and that Cancel, Escape and OK close the dialog
 * with the right confirmed flag.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evdelor.oreffectpack.TestAudio;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AudioSettingsDialogTest {

    /**
     * JUnit gives each test a fresh folder; the first test writes its WAV and its text file there.
     */
    @TempDir
    Path dir;

    @Test
    void aChosenFileIsDrawnAndOneThatCannotBeReadIsReported() throws Exception {
        AudioSettingsDialog dialog = new AudioSettingsDialog(new ProcessingSettings(), dir.toString(), null);
        // A 2 s mono 16-bit tone of 1000 Hz at half scale, from the pitch corrector test's helper.
        dialog.filePath = PitchCorrectorTest.tone(dir, "a.wav", 16, 1000).getPath();
        // a resize redraws the spectrum of the chosen file under a progress dialog
        assertEquals(0, TestAudio.closingDialogs(() -> {
            dialog.componentResized(null);
            dialog.mouseReleased(null);
        }).size());
        // The second component of the content pane must be the WaveformPanel, or this cast throws.
        WaveformPanel waveform = (WaveformPanel) dialog.getContentPane().getComponent(1);
        assertTrue(waveform.ready);
        // the tone's peak reaches into the upper half of the drawing, in the column that the
        // axis, 20 Hz to 22 kHz on a log scale, puts at 1000 Hz
        int peak = 0, top = waveform.image.getHeight();
        // The top-left pixel serves as the background colour, so column 0 is skipped. In each
        // column the first differing pixel is the highest, and it cuts the row limit, so a later
        // column replaces the peak only if it reaches strictly higher and a tie keeps the leftmost
        // column.
        for (int x = 1; x < waveform.image.getWidth(); x++)
            for (int y = 0; y < top; y++)
                if (waveform.image.getRGB(x, y) != waveform.image.getRGB(0, 0)) {
                    peak = x;
                    top = y;
                }
        assertTrue(top < waveform.image.getHeight() / 2, "" + top);
        // This inverts the log axis: 22 kHz / 20 Hz = 1100, so a column at fraction f stands for
        // 20 * 1100^f. 1000 Hz gives f = ln 50 / ln 1100 ≈ 0.559, about column 279 of a 500-pixel
        // width, with 30 Hz allowed either way.
        assertEquals(1000, 20 * Math.pow(1100, (double) peak / waveform.image.getWidth()), 30);
        File text = dir.resolve("b.wav").toFile();
        // Plain text under a .wav name cannot be read as audio, so one message is expected and the
        // file choice is cleared.
        Files.writeString(text.toPath(), "no sound");
        dialog.filePath = text.getPath();
        assertEquals(1, TestAudio.closingDialogs(() -> {
            dialog.componentResized(null);
            dialog.mouseReleased(null);
        }).size());
        assertNull(dialog.filePath);
        dialog.dispose();
    }

    @Test
    void fieldsRejectBadInputAndRestoreTheSetting() throws Exception {
        ProcessingSettings settings = new ProcessingSettings();
        AudioSettingsDialog dialog = new AudioSettingsDialog(settings, null, null);
        // Both the number 5 and the non-number x are refused, and the field goes back to the
        // stored 60.
        for (String bad : new String[] {"5", "x"}) {
            dialog.frequencyField.setText(bad);
            // The event is built by hand with the field as its source, so the handler runs without
            // the field ever having had focus.
            assertEquals(1, TestAudio.closingDialogs(() -> dialog.focusLost(new FocusEvent(dialog.frequencyField, FocusEvent.FOCUS_LOST))).size());
            assertEquals("60", dialog.frequencyField.getText());
        }
        dialog.ratioField.setText("96");
        assertEquals(1, TestAudio.closingDialogs(() -> dialog.focusLost(new FocusEvent(dialog.ratioField, FocusEvent.FOCUS_LOST))).size());
        assertEquals("85", dialog.ratioField.getText());
        dialog.ratioField.setText("80");
        assertEquals(0, TestAudio.closingDialogs(() -> dialog.focusLost(new FocusEvent(dialog.ratioField, FocusEvent.FOCUS_LOST))).size());
        assertEquals(0.8f, settings.getRatio());
        // Enter with a bad value keeps the dialog open; with a good one it stores it and confirms
        dialog.frequencyField.setText("200");
        // Refused through Enter, 200 is counted as no dialog here, and the stored 0.06 stays.
        assertEquals(0, TestAudio.closingDialogs(() -> dialog.actionPerformed(new ActionEvent(dialog.frequencyField, 0, null))).size());
        assertFalse(dialog.confirmed);
        assertEquals(0.06f, settings.getFrequency());
        dialog.frequencyField.setText("75.5");
        // The field holds a thousand times the stored value: 60 showed 0.06, and 75.5 is stored as
        // 0.0755.
        dialog.actionPerformed(new ActionEvent(dialog.frequencyField, 0, null));
        assertEquals(0.0755f, settings.getFrequency());
        assertTrue(dialog.confirmed);
    }

    @Test
    void cancelAndEscapeCloseUnconfirmedWhileOkConfirms() throws Exception {
        AudioSettingsDialog dialog = new AudioSettingsDialog(new ProcessingSettings(), null, null);
        dialog.cancelButton.doClick();
        assertFalse(dialog.isDisplayable() || dialog.confirmed);
        AudioSettingsDialog escaped = new AudioSettingsDialog(new ProcessingSettings(), null, null);
        // The Escape press starts at the level slider, so whatever closes the dialog must be a key
        // binding reachable from the slider through processKeyBindings.
        SwingUtilities.invokeAndWait(() -> {
            escaped.setVisible(true);
            SwingUtilities.processKeyBindings(new KeyEvent(escaped.levelSlider, KeyEvent.KEY_PRESSED, 0, 0,
                KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
        });
        // Not displayable means the dialog was disposed.
        assertFalse(escaped.isDisplayable() || escaped.confirmed);
        AudioSettingsDialog ok = new AudioSettingsDialog(new ProcessingSettings(), null, null);
        ok.okButton.doClick();
        assertTrue(ok.confirmed && !ok.isDisplayable());
    }
}
