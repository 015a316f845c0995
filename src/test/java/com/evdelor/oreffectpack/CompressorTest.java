/*
 * Checks Compressor's gain curve, its steadiness across blocks, band linking, its panel controls
 * and its saved settings. Levels are measured as RMS of played sines once the compressor has
 * settled. The expected values come from the curve's knee and ratio.
 */
package com.evdelor.oreffectpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.FocusEvent;
import java.util.List;

import javax.sound.sampled.AudioFormat;

import org.junit.jupiter.api.Test;

class CompressorTest {

    /** All bands linked: a knee at -20 dB, 4:1 above it. */
    static Compressor fourToOne() {
        Compressor c = new Compressor();
        c.setLinked(true, 0, false);
        c.addPoint(-20, 1, 1, false, 0, true, false);
        c.setRatioAndWidth(4, 1, 0, 2, false);
        return c;
    }

    static double outRms(Compressor c, double amplitude) {
        // The tone is 12288 stereo frames of 5 kHz, and the RMS is taken from frame 6144 on so the
        // attack has settled.
        c.startPlay();
        int[] out = TestAudio.play(c, TestAudio.sine(5000, 44100, 12288, 2, amplitude), 2, 44100, 1024);
        return TestAudio.rms(out, 2, 1, 6144);
    }

    @Test
    void aLoudBandIsCompressedAboveItsKneeAndAQuietOnePasses() {
        Compressor c = fourToOne();
        // -0.9 dB peak: -20 + 19.1 / 4 = -15.2 dB out, 14.3 dB less
        double loud = 0.9 / Math.sqrt(2);
        double expected = loud * Math.pow(10, -(20 * Math.log10(0.9) + 20) * 0.75 / 20);
        assertEquals(expected, outRms(c, 0.9), 0.05 * expected);
        assertTrue(c.hasData());
        // A 0.01 peak is -40 dB, under the knee, so it passes unchanged at an RMS of 0.00707.
        assertEquals(0.01 / Math.sqrt(2), outRms(c, 0.01), 1e-4);
        // parallel: half compressed, half dry
        c.setParallel(true);
        // In parallel mode the expected RMS is the mean of the compressed and dry levels.
        assertEquals((loud + expected) / 2, outRms(c, 0.9), 0.05 * expected);
        // the output gain of the band lifts what comes out
        c.setParallel(false);
        // 6 dB of makeup on band 2 multiplies the output by 10^(6/20) = 1.995, so it checks
        // against 2*expected with a 10 % margin.
        c.setMakeup(6, 2, false);
        assertEquals(2 * expected, outRms(c, 0.9), 0.1 * expected);
    }

    @Test
    void aSteadyToneKeepsOneLevelAcrossTheBlocks() {
        Compressor c = fourToOne();
        c.startPlay();
        // 882 Hz: each 50-frame period of a steady output has the same level
        int[] out = TestAudio.play(c, TestAudio.sine(882, 44100, 32768, 2, 0.5), 2, 44100, 1024);
        double lo = 1, hi = 0;
        // The scan starts at frame 16384 to skip settling. Each window copies 100 interleaved
        // samples, which is 50 stereo frames.
        for (int f = 16384; f + 50 <= 32768; f += 50) {
            double r = TestAudio.rms(java.util.Arrays.copyOfRange(out, 2 * f, 2 * f + 100), 2, 0, 0);
            lo = Math.min(lo, r);
            hi = Math.max(hi, r);
        }
        // The loudest and quietest windows may differ by at most 0.05 dB.
        assertEquals(0, 20 * Math.log10(hi / lo), 0.05);
    }

    @Test
    void linkingFromABandOutOfRangeCopiesTheLastBand() {
        Compressor c = new Compressor();
        c.setMakeup(5, 2, false);
        // Band 3 does not exist, so linking from it copies the last band, band 2, and its makeup
        // of 5 reaches band 0. setMono from band 7 falls back to band 2 the same way.
        c.setLinked(true, 3, false);
        assertEquals(5f, c.getMakeup(0));
        c.setLinked(false, 0, false);
        c.setMakeup(-2, 2, false);
        c.setMono(true, 7, false);
        assertEquals(-2f, c.getMakeup(0));
    }

    @Test
    void linkingCopiesTheGainAndADetectorWithoutAveragingPlays() {
        Compressor c = new Compressor();
        c.setGain(4, 0, false);
        c.setDetector(1, 1, false);
        c.setAvgTime(30, 1, false);
        // Band 1 plays once with the averaging detector. Linking from band 0 then copies its gain
        // of 4 to band 2, and the linked set plays again.
        outRms(c, 0.5);
        c.setLinked(true, 0, false);
        assertEquals(4f, c.getGain(2));
        outRms(c, 0.5);
        // After 8192 frames of silence, hasData must report false.
        TestAudio.play(c, new int[2 * 8192], 2, 44100, 1024);
        assertFalse(c.hasData());
    }

    @Test
    void panelControlsSetTheCompressorAndBadInputIsRefused() throws Exception {
        Compressor c = new Compressor();
        CompressorPanel panel = new CompressorPanel(c, new AudioFormat(44100, 16, 2, true, false));
        CompressorControlsPanel band = panel.bandPanels[2];
        // The attack slider follows a typed 120. The gain sliders count tenths of a dB: 35 gives
        // 3.5 and -40 gives -4.
        band.attackField.setText("120");
        band.focusLost(new FocusEvent(band.attackField, FocusEvent.FOCUS_LOST));
        assertEquals(120f, c.getAttack(2));
        assertEquals(120, band.attackSlider.getValue());

        band.inputGainSlider.setValue(35);
        assertEquals(3.5f, c.getGain(2));
        assertEquals("3.5", band.inputGainField.getText());
        band.outputGainSlider.setValue(-40);
        assertEquals(-4f, c.getMakeup(2));
        // Choosing detector 1 enables the mix slider.
        band.enableRadio.doClick();
        assertEquals(1, c.getDetector(2));
        assertTrue(band.mixSlider.isEnabled());

        panel.envelopePanel.parallelCheckBox.doClick();
        assertTrue(c.parallel);
        panel.envelopePanel.lowFreqField.setText("450");
        panel.envelopePanel.focusLost(new FocusEvent(panel.envelopePanel.lowFreqField, FocusEvent.FOCUS_LOST));
        assertEquals(450f, c.crossoverLow);

        // "201" is out of range and "fast" is not a number; each shows one dialog, and the field
        // is rewritten from the kept 120.
        for (String bad : new String[] { "201", "fast" }) {
            band.attackField.setText(bad);
            List<String> shown = TestAudio.closingDialogs(
                    () -> band.focusLost(new FocusEvent(band.attackField, FocusEvent.FOCUS_LOST)));
            assertEquals(1, shown.size());
            assertEquals(120f, c.getAttack(2));
            assertEquals("120", band.attackField.getText());
        }
        // A low crossover of 100 is refused as well, and 450 stays.
        panel.envelopePanel.lowFreqField.setText("100");
        assertEquals(1, TestAudio.closingDialogs(() -> panel.envelopePanel.focusLost(
                new FocusEvent(panel.envelopePanel.lowFreqField, FocusEvent.FOCUS_LOST))).size());
        assertEquals(450f, c.crossoverLow);
        // a finer typed value stays when the slider shows it and when focus passes the slider
        band.attackField.setText("121.5");
        band.focusLost(new FocusEvent(band.attackField, FocusEvent.FOCUS_LOST));
        band.focusLost(new FocusEvent(band.attackSlider, FocusEvent.FOCUS_LOST));
        assertEquals(121.5f, c.getAttack(2));
    }

    @Test
    void settingsSurviveWriteAndRead() throws Exception {
        Compressor c = fourToOne();
        c.setParallel(true);
        c.setLinearPhase(true);
        c.setAttack(80, 1, false);
        c.setRelease(900, 1, false);
        c.setGain(-3, 1, false);
        c.setMakeup(4.5f, 1, false);
        c.setLookahead(7, 1, false);
        c.setDetector(1, 1, false);
        c.setAvgTime(30, 1, false);
        c.setCrossoverLow(400, false);
        c.setCrossoverHigh(2500, false);
        Compressor read = TestAudio.roundTrip(c, new Compressor());
        assertTrue(read.parallel && read.linearPhase && read.linked);
        // The added point gives band 2 three points: index 1 holds the -20 knee and index 2 the
        // 4:1 ratio.
        assertEquals(3, read.getNumPoints(2));
        assertEquals(-20f, read.getThreshold(2, 1));
        assertEquals(4f, read.getRatio(2, 2));
        assertEquals(80f, read.getAttack(1));
        assertEquals(900f, read.getRelease(1));
        assertEquals(-3f, read.getGain(1));
        assertEquals(4.5f, read.getMakeup(1));
        assertEquals(7f, read.getLookahead(1));
        assertEquals(1, read.getDetector(1));
        assertEquals(30f, read.getAvgTime(1));
        assertEquals(400f, read.crossoverLow);
        assertEquals(2500f, read.crossoverHigh);
    }
}
