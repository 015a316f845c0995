/*
 * Drives the phaser through its setters, automations and panel, and judges sine tones by their RMS
 * level. Sweep tests measure the level in short windows, notch tests play a tone at the notch and
 * expect near silence, and the panel and round-trip tests read the effect's fields back after each
 * change.
 */
package com.evdelor.oreffectpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.FocusEvent;

import javax.sound.sampled.AudioFormat;

import org.junit.jupiter.api.Test;

class PhaserTest {

    @Test
    void theSweptNotchesMoveTheLevelOfAToneAtTheRateOnlyWhereThereIsDepth() {
        Phaser phaser = new Phaser();
        phaser.setLeftAmount(1, false);
        phaser.setLeftFeedback(0, false);
        phaser.setLeftLowFreq(5000, false);
        phaser.setLeftRate(2, false);
        phaser.setRightAmount(1, false);
        phaser.setRightFeedback(0, false);
        phaser.setRightLowFreq(5000, false);
        phaser.setRightDepth(0, false);
        phaser.startPlay();
        // 43 * 1024 = 44032 frames, about one second of a 1000 Hz tone at 0.1; only the left gets
        // a rate and the right gets a depth of 0.
        int[] out = TestAudio.play(phaser, TestAudio.sine(1000, 44100, 43 * 1024, 2, 0.1), 2, 44100, 1024);
        double[] min = { 99, 99 }, max = { -99, -99 };
        // 40 windows of 1100 frames, about 25 ms each and 44000 frames in all, trace each
        // channel's level over time.
        for (int w = 0; w < 40; w++)
            for (int c = 0; c < 2; c++) {
                double sum = 0;
                for (int f = w * 1100; f < (w + 1) * 1100; f++)
                    sum += Math.pow(out[2 * f + c] / TestAudio.FULL, 2);
                // Level in dB against the input RMS of 0.1 / sqrt 2, so 0 dB means the tone passes
                // at its own level.
                double db = 20 * Math.log10(Math.sqrt(sum / 1100) / (0.1 / Math.sqrt(2)));
                min[c] = Math.min(min[c], db);
                max[c] = Math.max(max[c], db);
            }
        // The swept left must rise above 5.5 dB and also fall below -3 dB, while the right,
        // without depth, must stay within 0.2 dB.
        assertTrue(max[0] > 5.5 && min[0] < -3, min[0] + ".." + max[0]);
        assertEquals(min[1], max[1], 0.2);
    }

    @Test
    void withoutSweepTheNotchLiesJustAboveTheCentre() {
        // four stages turning at 2.5 times the 1000 Hz centre: the notch is at 1045 Hz
        Phaser phaser = new Phaser();
        // With the channels linked only the left is set, and the right must follow it to reach
        // silence too.
        phaser.stereoLinked = true;
        phaser.setLeftAmount(1, false);
        phaser.setLeftDepth(0, false);
        phaser.setLeftLowFreq(1000, false);
        phaser.setLeftFeedback(0, false);
        phaser.startPlay();
        int[] out = TestAudio.play(phaser, TestAudio.sine(1045, 44100, 16384, 2, 0.1), 2, 44100, 1024);
        // 0.001 is about 37 dB under the input RMS of 0.0707.
        assertTrue(TestAudio.rms(out, 2, 0, 8192) < 0.001 && TestAudio.rms(out, 2, 1, 8192) < 0.001);
    }

    @Test
    void theAmountAndDepthAutomationsArePercent() {
        // at the notch, an amount of 50 % from its automation leaves half the tone on the left,
        // and a depth of 2 % from its automation moves the notch only a little on the right
        Phaser phaser = new Phaser();
        phaser.setRightAmount(1, false);
        phaser.setLeftDepth(0, false);
        phaser.setRightDepth(0, false);
        phaser.setLeftLowFreq(1000, false);
        phaser.setRightLowFreq(1000, false);
        phaser.setLeftFeedback(0, false);
        phaser.setRightFeedback(0, false);
        // Automation 0 drives the left amount and 7 the right depth, both in percent, as the
        // asserts below show.
        phaser.getAutomation(0).addPoint(0, 50);
        phaser.getAutomation(0).setIsActive(true);
        phaser.getAutomation(7).addPoint(0, 2);
        phaser.getAutomation(7).setIsActive(true);
        phaser.startPlay();
        int[] out = TestAudio.play(phaser, TestAudio.sine(1045, 44100, 16384, 2, 0.1), 2, 44100, 1024);
        // Half the input RMS of 0.1 / sqrt 2.
        assertEquals(0.05 / Math.sqrt(2), TestAudio.rms(out, 2, 0, 8192), 0.001);
        // A 2 % depth keeps the right close enough to the notch to stay under 0.005, about 23 dB
        // down.
        assertTrue(TestAudio.rms(out, 2, 1, 8192) < 0.005);
    }

    @Test
    void theOutputGainIsTheDecibelsSet() {
        // with no dry part the all-pass output is the tone at the output gain
        Phaser phaser = new Phaser();
        phaser.setLeftFeedback(6, false);
        phaser.setRightFeedback(-6, false);
        phaser.startPlay();
        int[] in = TestAudio.sine(1000, 44100, 16384, 2, 0.1);
        int[] out = TestAudio.play(phaser, in, 2, 44100, 1024);
        // Measured from frame 8192 on, the setters' 6 and -6 must show as RMS factors of about 2
        // and 0.5.
        assertEquals(6, 20 * Math.log10(TestAudio.rms(out, 2, 0, 8192) / TestAudio.rms(in, 2, 0, 8192)), 0.1);
        assertEquals(-6, 20 * Math.log10(TestAudio.rms(out, 2, 1, 8192) / TestAudio.rms(in, 2, 1, 8192)), 0.1);
    }

    @Test
    void panelFieldsSetTheEffectAndBadValuesAreRefused() throws Exception {
        Phaser phaser = new Phaser();
        PhaserPanel panel = new PhaserPanel(phaser, new AudioFormat(44100, 16, 2, true, false));
        panel.startFrequencyField.setText("1200");
        panel.focusLost(new FocusEvent(panel.startFrequencyField, FocusEvent.FOCUS_LOST));
        panel.feedbackField.setText("4.5");
        panel.focusLost(new FocusEvent(panel.feedbackField, FocusEvent.FOCUS_LOST));
        assertEquals(1200f, phaser.leftLowFreq);
        assertEquals(4.5f, phaser.leftRate);

        // One entry just over 5000 and one that is not a number must each raise exactly one
        // dialog, keep leftLowFreq at 1200 and restore the field's text.
        for (String bad : new String[] { "5001", "low" }) {
            panel.startFrequencyField.setText(bad);
            assertEquals(1, TestAudio.closingDialogs(
                    () -> panel.focusLost(new FocusEvent(panel.startFrequencyField, FocusEvent.FOCUS_LOST))).size());
            assertEquals(1200f, phaser.leftLowFreq);
            assertEquals("1200", panel.startFrequencyField.getText());
        }
        // Linking the channels copies the left low frequency to the right.
        panel.stereoLinkedCheckBox.setSelected(true);
        assertTrue(phaser.stereoLinked);
        assertEquals(1200f, phaser.rightLowFreq);
    }

    @Test
    void settingsSurviveWriteAndRead() throws Exception {
        Phaser phaser = new Phaser();
        phaser.setRightHighFreq(2500, false);
        phaser.setLeftDepth(0.3f, false);
        phaser.setRightAmount(0.6f, false);
        phaser.setDryMix(0.5f, false);
        Phaser back = TestAudio.roundTrip(phaser, new Phaser());
        assertEquals(2500f, back.rightHighFreq);
        assertEquals(0.3f, back.leftDepth);
        assertEquals(0.6f, back.rightAmount);
        assertEquals(0.5f, back.dryMix);
    }
}
