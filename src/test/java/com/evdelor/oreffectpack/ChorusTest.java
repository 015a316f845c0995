/*
 * Checks Chorus's voice delays and their drift, how it treats blocks past a selection, mono input,
 * its panel and its saved settings. Voice repeats are read from frames over 0.05 in a chosen
 * channel, following single-sample clicks. The panel checks set fields and sliders, then send
 * focus-lost events by hand.
 */
package com.evdelor.oreffectpack;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;

import org.junit.jupiter.api.Test;

class ChorusTest {

    /**
     * The delays (frames) at which the voices repeat the click at the given frame; a repeat that a
     * voice's fractional delay spreads over two frames counts once.
     */
    private static List<Integer> echoesOf(int[] out, int channel, int click) {
        // Only frames after the click and within 5000 frames of it count. A frame is skipped when
        // the frame before it was already recorded, so a voice that lands between two frames is
        // counted once.
        List<Integer> delays = new ArrayList<Integer>();
        for (int f : TestAudio.framesAbove(out, 2, channel, 0.05))
            if (f > click && f < click + 5000 && !delays.contains(f - click - 1))
                delays.add(f - click);
        return delays;
    }

    @Test
    void voicesRepeatTheInputWithinTheDelayRangeAndTheirDelaysDriftAtTheRate() {
        Chorus chorus = new Chorus();
        chorus.setLeftVoices(4, false);
        chorus.setRightVoices(1, false);
        chorus.setLeftRate(20, false);
        chorus.setLeftMinDelay(15, false);
        chorus.setLeftMaxDelay(35, false);
        chorus.startPlay();
        // 49152 stereo frames carry a 0.3 click at frame 0 and another at 44100.
        int[] in = new int[2 * 49152];
        for (int f : new int[] { 0, 44100 }) {
            in[2 * f] = (int) (0.3 * TestAudio.FULL);
            in[2 * f + 1] = (int) (0.3 * TestAudio.FULL);
        }
        int[] out = TestAudio.play(chorus, in, 2, 44100, 1024);
        List<Integer> first = echoesOf(out, 0, 0);
        List<Integer> later = echoesOf(out, 0, 44100);
        for (List<Integer> delays : List.of(first, later)) {
            // Four voices must yield between one and three distinct repeats in channel 0 after
            // each click.
            assertTrue(delays.size() >= 1 && delays.size() <= 3, delays.toString());
            for (int d : delays)
                assertTrue(d >= 15 * 44.1 - 1 && d <= 35 * 44.1 + 1, delays.toString());
        }
        // The repeats must differ between the two clicks a second apart, which shows that the 20
        // rate moves the delays.
        assertNotEquals(first, later);
        // Channel 1, with its single voice, shows nothing over 0.05 but the two clicks.
        assertEquals(List.of(0, 44100), TestAudio.framesAbove(out, 2, 1, 0.05));
    }

    @Test
    void aBlockPastTheSelectionEndAndTheLongestDelayIsLeftAlone() {
        Chorus chorus = new Chorus();
        chorus.setDryMix(0.5f, false);
        chorus.startPlay();
        int[] in = TestAudio.sine(440, 44100, 1024, 2, 0.1);
        int[] block = in.clone();
        // one second past a selection that ends at 0.5 s, with delays of at most 35 ms
        assertTrue(chorus.apply(block, block.clone(), 2, 0, 44100, 1.5, 0, 0.5));
        assertArrayEquals(in, block);
    }

    @Test
    void monoInputIsProcessedInItsOneChannel() {
        Chorus chorus = new Chorus();
        chorus.startPlay();
        int[] out = TestAudio.play(chorus, TestAudio.click(8192, 1, 0.3), 1, 44100, 1024);
        List<Integer> frames = TestAudio.framesAbove(out, 1, 0, 0.05);
        // A mono click must give exactly two frames: the dry click and one repeat within the delay
        // range.
        assertEquals(2, frames.size(), frames.toString());
        assertEquals(0, frames.get(0));
        assertTrue(frames.get(1) >= 15 * 44.1 - 1 && frames.get(1) <= 35 * 44.1 + 1, frames.toString());
    }

    @Test
    void panelControlsSetTheChannelsAndBadValuesAreRefused() throws Exception {
        Chorus chorus = new Chorus();
        ChorusPanel panel = new ChorusPanel(chorus, new AudioFormat(44100, 16, 2, true, false));
        // Typing 6 in voicesField sets leftVoices and 80 in delayField sets rightMaxDelay. The
        // detune slider counts tenths, so -35 gives a left offset of -3.5.
        panel.voicesField.setText("6");
        panel.focusLost(new FocusEvent(panel.voicesField, FocusEvent.FOCUS_LOST));
        panel.delayField.setText("80");
        panel.focusLost(new FocusEvent(panel.delayField, FocusEvent.FOCUS_LOST));
        panel.detuneSlider.setValue(-35);
        panel.focusLost(new FocusEvent(panel.detuneSlider, FocusEvent.FOCUS_LOST));
        assertEquals(6, chorus.leftVoices);
        assertEquals(80f, chorus.rightMaxDelay);
        assertEquals(-3.5f, chorus.leftOffset);
        // passing through a slider keeps the finer value it cannot show; the sine stays chosen
        panel.focusLost(new FocusEvent(panel.lfoDepthSlider, FocusEvent.FOCUS_LOST));
        assertEquals(0.5f, chorus.leftRate);
        // A second click on an already selected radio leaves it selected, so crossChannel must
        // stay true.
        panel.sineRadio.doClick();
        panel.sineRadio.doClick();
        assertTrue(chorus.crossChannel);

        // "0" and "2.5" are both refused for a voice count; each brings one dialog and the field
        // goes back to "6".
        for (String bad : new String[] { "0", "2.5" }) {
            panel.voicesField.setText(bad);
            assertEquals(1, TestAudio.closingDialogs(
                    () -> panel.focusLost(new FocusEvent(panel.voicesField, FocusEvent.FOCUS_LOST))).size());
            assertEquals(6, chorus.leftVoices);
            assertEquals("6", panel.voicesField.getText());
        }
        // Linking copies the left voice count to the right, so rightVoices also reads 6.
        panel.invertCheckBox.setSelected(true);
        assertTrue(chorus.linked);
        assertEquals(6, chorus.rightVoices);
    }

    @Test
    void settingsSurviveWriteAndRead() throws Exception {
        Chorus chorus = new Chorus();
        chorus.setRightVoices(7, false);
        chorus.setLeftMaxDelay(60, false);
        chorus.setRightOffset(-4, false);
        chorus.setCrossChannel(true, false);
        chorus.setWetMix(0.3f, false);
        Chorus back = TestAudio.roundTrip(chorus, new Chorus());
        assertEquals(7, back.rightVoices);
        assertEquals(60f, back.leftMaxDelay);
        assertEquals(-4f, back.rightOffset);
        assertTrue(back.crossChannel);
        assertEquals(0.3f, back.wetMix);
    }
}
