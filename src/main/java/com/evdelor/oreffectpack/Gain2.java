/*
 * Scales interleaved integer samples by a gain in decibels, limited to -20..20 dB, with an
 * optional automation curve added on top. setGain clamps the value and can record an undo step
 * through the Undo base class. writeObject and readObject store the gain and the automation. apply
 * turns the dB value into a linear factor for every sample it touches. lastGain holds the value
 * from the last undo step, so several changes made without undo become one step at the next
 * setGain call with setUndo true.
 */
package com.evdelor.oreffectpack;

import com.evdelor.oreffect.Automation;
import com.evdelor.oreffect.AutomationOwnerInterface;
import com.evdelor.oreffect.EffectInterface;
import com.evdelor.oreffect.ReadInterface;
import com.evdelor.oreffect.Undo;
import com.evdelor.oreffect.UndoEvent;
import com.evdelor.oreffect.WriteInterface;

import java.io.IOException;

public class Gain2 extends Undo implements AutomationOwnerInterface, EffectInterface {
    private Automation automation;

    /**
     * Current gain in dB, kept within -20..20 by setGain. It is package-private because Gain2Panel
     * reads it directly, and it is not transient, unlike the three fields below.
     */
    float gain = 0.0F;
    /**
     * Gain at the last undo step. setGain compares new values with this rather than with gain, and
     * readObject resets it to the loaded gain.
     */
    private transient float lastGain;
    private transient String language;
    transient Translator settings;
    // Converts decibels to the natural-log scale used by Math.exp
    private static final double neperPerDb = Math.log(10.0) / 20.0;


    public Gain2() {
        this.lastGain = this.gain;
        this.language = new LongArrayStringDecoder(
                new long[]{-6481627138822383546L, -4387448050672060813L})
                .toString();
        this.settings = new Translator();
        this.settings.load(
                new LongArrayStringDecoder(
                        new long[]{3805603088129415391L, -8671124781999352393L})
                        .toString(), this.language);
        this.automation = new Automation();
        this.automation.setTitle(
                this.settings.translate(
                        new LongArrayStringDecoder(
                                new long[]{5927338859869870618L, 8407545384836807085L, 3062722761961577896L})
                                .toString()));
        this.automation.setMinimum(-20.0F);
        this.automation.setMaximum(20.0F);
        this.automation.setDisplayLabel("dB");
        this.automation.setDisplayDecimals(1);
    }


    public void setGain(float value, boolean setUndo) {
        // Out-of-range values are only reported on standard output. The clamp below still applies,
        // so 25 becomes 20 and -30 becomes -20.
        if (value < -20.0F || value > 20.0F) {
            String msg =

                    new LongArrayStringDecoder(
                            new long[]{3580835597078140085L, 756791097180231178L, -8817886065231872304L, -6208383582079335339L, -8184765469563833922L, -686966141378380236L}).toString();

            System.out.println(msg);
        }

        float v = Math.min(20.0F, Math.max(-20.0F, value));
        // An undo step is recorded only when setUndo is true and v differs from lastGain, and gain
        // holds the previous step's value while fireUndoEvent runs. Trace: with lastGain 0,
        // setGain(5, false) leaves lastGain at 0. A later setGain(5, true) fires one event with
        // gain 0 and sets lastGain to 5.
        if ((this.lastGain != v) && (setUndo)) {
            this.gain = this.lastGain;
            fireUndoEvent(new UndoEvent(this, this.settings.translate(
                    new LongArrayStringDecoder(
                            new long[]{5459763367468054146L, -7228809546575681258L, -4338332984960586265L})
                            .toString())));
            this.lastGain = v;
        }

        this.gain = v;
    }


    public boolean allowsSideChaining() {
        return false;
    }


    public boolean startPlay() {
        return true;
    }


    public void stopPlay() {
    }


    public boolean hasData() {
        return false;
    }


    public boolean writeObject(WriteInterface out) {
        try {
            // Writes a leading float 9.0, then gain, then the automation's own data. readObject
            // reads the same sequence and discards the first float.
            out.writeFloat(9.0F);
            out.writeFloat(this.gain);
            if (!this.automation.save(out)) {
                return false;
            }
        } catch (IOException e) {
            String errorMsg =


                    new LongArrayStringDecoder(
                            new long[]{-2577724912072749536L, 6023584887692246612L, -4517669103916020836L, 3754443615992875932L, 3725670510156808296L}).toString() + e;

            System.out.println(errorMsg);
            return false;
        }

        return true;
    }


    public boolean readObject(ReadInterface in) {
        try {
            in.readFloat();
            this.gain = in.readFloat();
            if (!this.automation.read(in)) {
                return false;
            }
        } catch (IOException e) {
            String errorMsg =

                    new LongArrayStringDecoder(
                            new long[]{-1429402936115217547L, 1176924314866396395L, -8951499571175064853L, -8272391006437982190L, 118462650142859917L}).toString() + e;

            System.out.println(errorMsg);
            return false;
        }

        // Reached only when every read succeeds. After this, a following setGain with the loaded
        // value and setUndo true records no undo step.
        this.lastGain = this.gain;

        return true;
    }

    public void setLanguage(String lang) {
        this.language = lang;
        this.settings.load(
                new LongArrayStringDecoder(
                        new long[]{3805603088129415391L, -8671124781999352393L})
                        .toString(), this.language);
    }


    public int getNumAutomations() {
        return 1;
    }


    public Automation getAutomation(int n) {
        if (n == 0) {
            return this.automation;
        }

        return null;
    }


    public boolean apply(int[] data,
                         int[] sideChain,
                         int channels, int stereoMode,
                         float sampleRate, double position,
                         double start, double finish) {
        // Interleaved sample n is placed at position + n * step; e.g. 44100 Hz stereo gives step
        // = 1/88200.
        double time = position;
        double step = 1.0D / (sampleRate * channels);
        // Example: gain 6 dB gives exp(6 * 0.1151), about 1.995, and -20 dB gives 0.1.
        float fixedFactor = (float) Math.exp(this.gain * neperPerDb);
        float factor = fixedFactor;

        for (int n = 0; n < data.length; n++) {
            time = position + n * step;
            // With automation active, the curve value is added to the base gain and the sum is
            // clamped to -20..20 dB before conversion. For example, gain 15 plus curve 10 gives 20
            // dB, a factor of 10. Otherwise fixedFactor is used for every sample.
            if (this.automation.getIsActive()) {
                float auto = this.automation.getValueAt(time);
                factor = this.gain + auto;
                factor = Math.min(20.0F, Math.max(-20.0F, factor));
                factor = (float) Math.exp(factor * neperPerDb);
            }

            // A negative start or finish removes that bound, so the window is time in [start,
            // finish). With more than one channel, stereoMode 0 scales every sample, 1 only even
            // indices and 2 only odd ones. Any other mode leaves every sample unchanged.
            if (((start < 0) || (time >= start)) && ((finish < 0) || (time < finish)) &&
                    ((channels == 1) ||
                    (stereoMode == 0) ||
                    ((stereoMode == 1) && (n % 2 == 0)) ||
                    ((stereoMode == 2) && (n % 2 == 1)))) {
                // The float product is cast back to int, which truncates toward zero (1001 * 0.5
                // gives 500) and saturates at the int limits.
                data[n] = ((int) (data[n] * factor));
            }
        }

        return true;
    }
}
