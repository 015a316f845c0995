/*
 * Checks the reverb by sending a click through it in host-sized blocks with dry mix 0, so only the
 * wet answer is measured. The tests check when the answer starts, how its tail falls, that decay 0
 * and 1 give equal energy, and that block size does not change the output. Others drive the
 * panel's fields and slider with focus events and check that bad text gives one dialog and
 * restores the field. They also check that a change after a load is a single undo step and that
 * every setting and automation survives a write and read. Each test makes its own SimpleReverb.
 */
package com.evdelor.oreffectpack;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;

import org.junit.jupiter.api.Test;

class SimpleReverbTest {

    /** The wet answer to a click, played as the host does in blocks of 4096 stereo frames. */
    private static int[] click(SimpleReverb reverb) {
        reverb.setDryMix(0, false);
        reverb.startPlay();
        // 16 blocks of 4096 stereo frames, about 1.49 s at 44100 Hz, with a half-scale click at
        // frame 0 in both channels.
        return TestAudio.play(reverb, TestAudio.click(16 * 4096, 2, 0.5), 2, 44100, 4096);
    }

    @Test
    void aClickComesBackAfterTheRoomSizeWithATailAsLongAsTheDecay() {
        SimpleReverb shortTail = new SimpleReverb();
        shortTail.setRoomSize(0.1f, false);
        shortTail.setDecay(0.1f, false);
        SimpleReverb longTail = new SimpleReverb();
        longTail.setRoomSize(0.1f, false);
        longTail.setDecay(0.9f, false);
        int[] a = click(shortTail);
        int[] b = click(longTail);
        // With room size 0.1, the left channel must be silent for the first 0.1 s and have sound
        // by 0.12 s.
        assertEquals(0, TestAudio.level(b, 0, 0.1));
        assertTrue(TestAudio.level(b, 0.1, 0.12) > 0);
        // The long tail must fall from 0.15–0.2 s to 0.25–0.3 s. Over that later window, decay 0.9
        // must leave more than 100 times the level of decay 0.1.
        assertTrue(TestAudio.level(b, 0.15, 0.2) > TestAudio.level(b, 0.25, 0.3));
        assertTrue(TestAudio.level(b, 0.25, 0.3) > 100 * TestAudio.level(a, 0.25, 0.3));
        // After the full 1.49 s, the long-tail reverb must still report data.
        assertTrue(longTail.hasData());
    }

    @Test
    void theAllPassStagesShapeTheTailButKeepItsEnergy() {
        SimpleReverb dry = new SimpleReverb();
        dry.setDecay(0, false);
        SimpleReverb ringing = new SimpleReverb();
        ringing.setDecay(1, false);
        // The 1.4 s window stays inside the 1.49 s played. Decay 0 and decay 1 must give the same
        // left level there, to within one part in ten thousand.
        double plain = TestAudio.level(click(dry), 0, 1.4);
        assertEquals(plain, TestAudio.level(click(ringing), 0, 1.4), plain * 1e-4);
    }

    @Test
    void theHostsBlocksAtAHighRateGiveTheSameTailAsLongOnes() {
        // at 96 kHz the 17 ms all-pass reaches more 1024-frame blocks back than the later stages
        int[][] out = new int[2][];
        // Pass 0 plays 4096-frame blocks and pass 1 plays 1024-frame blocks, both at 96000 Hz on a
        // fresh reverb. play passes each block's start time, so both passes see the same
        // positions, and the outputs must match sample for sample.
        for (int i = 0; i < 2; i++) {
            SimpleReverb reverb = new SimpleReverb();
            reverb.setDryMix(0, false);
            reverb.startPlay();
            out[i] = TestAudio.play(reverb, TestAudio.click(16 * 4096, 2, 0.5), 2, 96000, i == 0 ? 4096 : 1024);
        }
        assertArrayEquals(out[0], out[1]);
    }

    @Test
    void panelFieldsAndSlidersChangeTheReverbAndBadValuesAreRefused() throws Exception {
        SimpleReverb reverb = new SimpleReverb();
        SimpleReverbPanel panel = new SimpleReverbPanel(reverb, new AudioFormat(44100, 16, 2, true, false));
        // Damping 500 becomes a decay of 0.5 and pan -25 becomes -0.25. The delay slider's 200
        // becomes a room size of 0.2 once focus leaves the slider. So the shown numbers are
        // thousandths for damping and delay, and hundredths for pan.
        panel.dampingField.setText("500");
        panel.focusLost(new FocusEvent(panel.dampingField, FocusEvent.FOCUS_LOST));
        panel.panField.setText("-25");
        panel.focusLost(new FocusEvent(panel.panField, FocusEvent.FOCUS_LOST));
        panel.delaySlider.setValue(200);
        panel.focusLost(new FocusEvent(panel.delaySlider, FocusEvent.FOCUS_LOST));
        assertEquals(0.5f, reverb.decay);
        assertEquals(-0.25f, reverb.pan);
        assertEquals(0.2f, reverb.roomSize);

        // 1500 is a number the field refuses and long is not a number. Each must raise exactly one
        // dialog, keep decay at 0.5 and put 500 back in the field.
        for (String bad : new String[] { "1500", "long" }) {
            panel.dampingField.setText(bad);
            assertEquals(1, TestAudio.closingDialogs(
                    () -> panel.focusLost(new FocusEvent(panel.dampingField, FocusEvent.FOCUS_LOST))).size());
            assertEquals(0.5f, reverb.decay);
            assertEquals("500", panel.dampingField.getText());
        }
    }

    @Test
    void aMixChangeAfterALoadIsOneUndoStepHoldingTheLoadedMix() throws Exception {
        SimpleReverb reverb = new SimpleReverb();
        reverb.setDryMix(0.5f, false);
        SimpleReverb read = TestAudio.roundTrip(reverb, new SimpleReverb());
        List<Float> undone = new ArrayList<Float>();
        // The listener reads dryMix when the event arrives. One entry holding the loaded 0.5, not
        // 1, shows that a single step was recorded before the new mix was stored.
        read.addUndoListener(e -> undone.add(read.dryMix));
        read.setDryMix(1, true);
        assertEquals(List.of(0.5f), undone);
    }

    @Test
    void settingsAndAutomationsSurviveWriteAndRead() throws Exception {
        SimpleReverb reverb = new SimpleReverb();
        reverb.setRoomSize(0.25f, false);
        reverb.setOutputGain(0.5f, false);
        reverb.setDecay(0.625f, false);
        reverb.setPan(-0.5f, false);
        reverb.setDensity(0.75f, false);
        reverb.setDryMix(0.375f, false);
        reverb.setWetMix(0.125f, false);
        // Automation 3 gets a point at 2 with value 40 and is switched on. After reading, only
        // automation 3 may be active, and its value at 5 must be 40.
        reverb.getAutomation(3).addPoint(2, 40);
        reverb.getAutomation(3).setIsActive(true);
        SimpleReverb read = TestAudio.roundTrip(reverb, new SimpleReverb());
        assertEquals(0.25f, read.roomSize);
        assertEquals(0.5f, read.outputGain);
        assertEquals(0.625f, read.decay);
        assertEquals(-0.5f, read.pan);
        assertEquals(0.75f, read.density);
        assertEquals(0.375f, read.dryMix);
        assertEquals(0.125f, read.wetMix);
        for (int i = 0; i < read.getNumAutomations(); i++)
            assertEquals(i == 3, read.getAutomation(i).getIsActive());
        assertEquals(40f, read.getAutomation(3).getValueAt(5));
    }
}
