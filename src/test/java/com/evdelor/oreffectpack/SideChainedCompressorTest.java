/*
 * Tests the compressor whose gain follows a second, side-chain signal: the main tone is reduced by
 * the side chain's level, not its own. A helper plays both signals block by block through apply
 * and measures the result, the panel test commits fields and sliders through focusLost, and the
 * round trip checks the settings made after writing and reading.
 */
package com.evdelor.oreffectpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.FocusEvent;
import java.util.List;

import javax.sound.sampled.AudioFormat;

import org.junit.jupiter.api.Test;

class SideChainedCompressorTest {

    /** Plays a 0.5 sine through the compressor with its own side chain, as the host hands both. */
    static double duck(SideChainedCompressor c, double sideAmplitude) {
        // Both signals are 32768 stereo frames and the main one is 0.5, so only the side amplitude
        // changes the outcome.
        int[] main = TestAudio.sine(440, 44100, 32768, 2, 0.5);
        int[] side = TestAudio.sine(1000, 44100, 32768, 2, sideAmplitude);
        c.startPlay();
        // 2048 ints are 1024 stereo frames; each block is copied out, processed with its side
        // block as the second argument and its start time in seconds, then copied back in place.
        for (int i = 0; i < main.length; i += 2048) {
            int[] b = new int[2048];
            int[] s = new int[2048];
            System.arraycopy(main, i, b, 0, 2048);
            System.arraycopy(side, i, s, 0, 2048);
            assertTrue(c.apply(b, s, 2, 0, 44100, i / 2 / 44100.0, -1, -1));
            System.arraycopy(b, 0, main, i, 2048);
        }
        // Left channel RMS over the second half of the output.
        return TestAudio.rms(main, 2, 0, 16384);
    }

    @Test
    void theMainSignalIsCompressedByTheLevelOfTheSideChain() {
        SideChainedCompressor c = new SideChainedCompressor();
        assertTrue(c.allowsSideChaining());
        double full = 0.5 / Math.sqrt(2);
        // a silent side chain leaves the main signal as it is
        assertEquals(full, duck(c, 0), 1e-3);
        // a -0.9 dB side chain over the -30 dB thresholds with ratio 3 lowers it by about 19.4 dB
        double expected = full * Math.pow(10, ((20 * Math.log10(0.9) + 30) / 3 - (20 * Math.log10(0.9) + 30)) / 20);
        assertEquals(expected, duck(c, 0.9), 0.05 * expected);
        // under a -10 dB side chain threshold a -20 dB side chain does nothing
        c.setThresholdRight(-10, false);
        assertEquals(full, duck(c, 0.1), 1e-3);
    }

    @Test
    void panelControlsSetTheCompressorAndBadInputIsRefused() throws Exception {
        SideChainedCompressor c = new SideChainedCompressor();
        SideChainedCompressorPanel panel = new SideChainedCompressorPanel(c, new AudioFormat(44100, 16, 2, true, false));
        panel.thresholdField.setText("-20.5");
        panel.focusLost(new FocusEvent(panel.thresholdField, FocusEvent.FOCUS_LOST));
        assertEquals(-20.5f, c.thresholdLeft);
        panel.sideChainLevelField.setText("-12");
        panel.focusLost(new FocusEvent(panel.sideChainLevelField, FocusEvent.FOCUS_LOST));
        assertEquals(-12f, c.thresholdRight);
        // The side-chain slider shows tenths of a dB, so -12 dB sits at -120, and a makeup slider
        // value of 35 means 3.5 dB.
        assertEquals(-120, panel.sideChainLevelSlider.getValue());
        panel.makeupGainSlider.setValue(35);
        panel.focusLost(new FocusEvent(panel.makeupGainSlider, FocusEvent.FOCUS_LOST));
        assertEquals(3.5f, c.gainOffset);

        // 0.1 is a threshold above 0 dB and quiet is not a number; each must raise one dialog and
        // leave both the effect and the field at -12.
        for (String bad : new String[] { "0.1", "quiet" }) {
            panel.sideChainLevelField.setText(bad);
            List<String> shown = TestAudio.closingDialogs(
                    () -> panel.focusLost(new FocusEvent(panel.sideChainLevelField, FocusEvent.FOCUS_LOST)));
            assertEquals(1, shown.size());
            assertEquals(-12f, c.thresholdRight);
            assertEquals("-12.0", panel.sideChainLevelField.getText());
        }
    }

    @Test
    void openingThePanelOrLeavingItsSlidersLeavesAFractionalAttackAndKneeAsTheyAre() {
        SideChainedCompressor c = new SideChainedCompressor();
        c.setAttack(0.25f, false);
        c.setLookahead(2.5f, false);
        SideChainedCompressorPanel panel = new SideChainedCompressorPanel(c, new AudioFormat(44100, 16, 2, true, false));
        assertEquals(0.25f, c.attack);
        assertEquals(2.5f, c.lookahead);
        // Focus leaving two sliders must still leave 0.25 and 2.5 exactly, values finer than whole
        // units.
        panel.focusLost(new FocusEvent(panel.attackSlider, FocusEvent.FOCUS_LOST));
        panel.focusLost(new FocusEvent(panel.kneeSlider, FocusEvent.FOCUS_LOST));
        assertEquals(0.25f, c.attack);
        assertEquals(2.5f, c.lookahead);
    }

    @Test
    void settingsSurviveWriteAndRead() throws Exception {
        SideChainedCompressor c = new SideChainedCompressor();
        c.setBlendWithInput(true);
        // Ratio 1 goes to the left and 6 to the right, as the reads below show.
        c.setRatios(1, 6, false);
        c.setThresholdLeft(-22.5f, false);
        c.setThresholdRight(-14, false);
        c.setAttack(40, false);
        c.setRelease(900, false);
        c.setGainOffset(4.5f, false);
        c.setLookahead(7, false);
        c.setRmsMode(1, false);
        c.setRmsWindow(25, false);
        SideChainedCompressor read = TestAudio.roundTrip(c, new SideChainedCompressor());
        assertTrue(read.blendWithInput);
        assertEquals(1f, read.ratioLeft);
        assertEquals(6f, read.ratioRight);
        assertEquals(-22.5f, read.thresholdLeft);
        assertEquals(-14f, read.thresholdRight);
        assertEquals(40f, read.attack);
        assertEquals(900f, read.release);
        assertEquals(4.5f, read.gainOffset);
        assertEquals(7f, read.lookahead);
        assertEquals(1, read.rmsMode);
        assertEquals(25f, read.rmsWindow);
    }
}
