/*
 * Filters the first one or two interleaved channels of an int sample buffer through a Butterworth
 * low-pass of order 2, 4, 6 or 8, built as a cascade of up to four second-order sections per
 * channel. The cutoff is a stored value plus an automation offset. A setter change, or a move of
 * that sum by more than about 1.4%, makes apply copy the running filter into an old set, design a
 * new one from zero history, and crossfade from old to new over about one second of frames.
 * Setters can fire undo events, and order, cutoff, channel mode and automation are saved and read
 * back in a versioned layout.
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

public class LowPassFilter extends Undo implements AutomationOwnerInterface, EffectInterface {

    private int channelMode;
    /**
     * Filter order. setOrder keeps it to 2, 4, 6 or 8, and order / 2 second-order sections are
     * designed, so order 8 fills all four rows of the coefficient and history arrays.
     */
    int order;
    float cutoff; // - Cutoff value in Hz between 20 and 20000
    /**
     * Its value is added to cutoff as an offset in Hz. The sum is clamped to 20..20000, with a
     * lower ceiling below 44100 Hz, when coefficients are computed.
     */
    private Automation cutoffAutomation;
    // ------------------------------------------------------------------------
    // || Those are all the variables that should not be saved to the file. ||
    // ------------------------------------------------------------------------
    transient float savedCutoff;
    /**
     * Automation offset that the last design was checked against. apply compares each new offset
     * to it and marks the design dirty when the cutoff sum moves too far.
     */
    private transient float lastAutomationValue;
    /**
     * Becomes true once computeCoefficients has run. While it is false, apply designs at entry,
     * and the constructor and startPlay leave it false, so the first apply after either designs
     * before filtering.
     */
    private transient boolean coefficientsStale;
    /**
     * Row s holds one biquad: b0, b1, b2 here and 1, a1, a2 in feedbackCoeffs. Four rows cover
     * order 8.
     */
    private transient double[][] feedforwardCoeffs;
    private transient double[][] feedbackCoeffs;
    /**
     * The previous design, run alongside the new one only while crossfadeProgress is below 1.
     */
    private transient double[][] oldFeedforwardCoeffs;
    private transient double[][] oldFeedbackCoeffs;
    /**
     * Per section, index 1 holds the newest input or output and index 0 the one before. Set 0
     * serves the first interleaved channel and set 1 the second.
     */
    private transient double[][] inputHistory0;
    private transient double[][] outputHistory0;
    private transient double[][] inputHistory1;
    private transient double[][] outputHistory1;
    /**
     * History of the previous design, moved here when a redesign starts so the old filter can keep
     * running during the crossfade.
     */
    private transient double[][] oldInputHistory0;
    private transient double[][] oldOutputHistory0;
    private transient double[][] oldInputHistory1;
    private transient double[][] oldOutputHistory1;
    private transient String language;
    /**
     * Supplies translated undo descriptions and the automation title for the current language.
     */
    transient Translator strings;
    /**
     * Set by setOrder, setCutoff and apply's jump check. apply acts on it only when no crossfade
     * is running, so a change made mid-crossfade waits until that crossfade ends.
     */
    private transient boolean coefficientsDirty;
    /**
     * 1 means no crossfade. Otherwise it is the weight of the old filter's output, lowered by
     * 1/sampleRate per frame, so at 44100 Hz a crossfade lasts about 44100 frames, one second.
     */
    private transient float crossfadeProgress;

    /**
     * Starts at order 2 and 2000 Hz with zeroed history. The automation offset spans -20000 to
     * 20000 Hz, so from any stored cutoff it can reach both ends of the 20..20000 range.
     */
    public LowPassFilter() {
        channelMode = 0;
        coefficientsStale = false;
        order = 2;
        feedforwardCoeffs = new double[4][3];
        feedbackCoeffs = new double[4][3];
        oldFeedforwardCoeffs = new double[4][3];
        oldFeedbackCoeffs = new double[4][3];
        inputHistory0 = new double[4][2];
        outputHistory0 = new double[4][2];
        inputHistory1 = new double[4][2];
        outputHistory1 = new double[4][2];
        oldInputHistory0 = new double[4][2];
        oldOutputHistory0 = new double[4][2];
        oldInputHistory1 = new double[4][2];
        oldOutputHistory1 = new double[4][2];
        for (int s = 0; s < 4; s++) {
            for (int c = 0; c < 2; c++) {
                inputHistory0[s][c] = 0d;
                outputHistory0[s][c] = 0d;
                inputHistory1[s][c] = 0d;
                outputHistory1[s][c] = 0d;
                oldInputHistory0[s][c] = 0d;
                oldOutputHistory0[s][c] = 0d;
                oldInputHistory1[s][c] = 0d;
                oldOutputHistory1[s][c] = 0d;
            }
        }
        cutoff = 2000f;
        savedCutoff = cutoff;
        lastAutomationValue = 0f;
        language = new LongArrayStringDecoder(new long[]{-6481627138822383546L, -4387448050672060813L}).toString();
        strings = new Translator();
        strings.load(new LongArrayStringDecoder(new long[]{-7978297129104880409L, 4811289021452545716L, -4166548836206330963L}).toString(), language);
        cutoffAutomation = new Automation();
        cutoffAutomation.setTitle(strings.translate(new LongArrayStringDecoder(new long[]{1594126724654296616L, 8760710248915117900L, -8611703536307268809L, 2197910550213996172L}).toString()));
        cutoffAutomation.setMinimum(-20000f);
        cutoffAutomation.setMaximum(20000f);
        cutoffAutomation.setDisplayLabel("Hz");
        cutoffAutomation.setDisplayDecimals(0);
        coefficientsDirty = false;
        crossfadeProgress = 1f;
    }

    /**
     * Values other than 2, 4, 6 or 8 print a message and fall back to 2, so 5 becomes 2. The undo
     * event fires before order changes, and only when the value differs and newUndoEvent is set.
     * Any change marks the design dirty, so a later apply frame crossfades to it.
     */
    public final void setOrder(int o, boolean newUndoEvent) {
        if (o != 2 && o != 4 && o != 6 && o != 8) {
            System.out.println(new LongArrayStringDecoder(new long[]{-5773198990453863840L, 2180180688497100893L,
                6298876525700185366L, 3334317078677297486L, 5340379383992826216L, 3404376408985268927L,
                -4337015783344443623L}).toString());
            o = 2;
        }

        if (order != o) {
            if (newUndoEvent) {
                fireUndoEvent(new UndoEvent(this, strings.translate(new LongArrayStringDecoder(new long[]{1897256642943541175L, 2737121094775027779L, 1021480931725239839L, -2146088196985605940L}).toString())));
            }
        }
        if (order != o) {
            coefficientsDirty = true;
        }
        order = o;
    }

    /**
     * Out-of-range values print a message and are clamped, so 25000 becomes 20000 and 5 becomes
     * 20. savedCutoff only moves on calls with newUndoEvent set, and during those calls cutoff
     * holds savedCutoff while the event fires. Example: saved 2000, then 2500 without an event and
     * 3000 with one: cutoff is 2000 during the event, then both become 3000.
     */
    public final void setCutoff(float c, boolean newUndoEvent) {
        if (c < 20f || c > 20000f) {
            System.out.println(new LongArrayStringDecoder(new long[]{6841740255510920917L, -7695679314798153401L, -8919613243868074691L, 7745957196446814301L, -5949909274490024520L, -6172291931849887962L, -6037952271585466790L, -5546093025191464198L}).toString());
        }
        c = Math.min(20000f, Math.max(20f, c));
        if (cutoff != c) {
            coefficientsDirty = true;
        }

        if (savedCutoff != c) {
            if (newUndoEvent) {
                cutoff = savedCutoff;
                fireUndoEvent(new UndoEvent(this, strings.translate(new LongArrayStringDecoder(new long[]{2076834794919752885L, -5737402144285900169L, 5719303173517102304L, -4581897352677000200L}).toString())));
                savedCutoff = c;
                // apply may have designed with the old cutoff while the event was handled
                cutoff = c;
                coefficientsDirty = true;
            }
        }
        cutoff = c;
    }

    @Override
    public boolean allowsSideChaining() {
        return false;
    }

    /**
     * Clears the flags so the first apply of a run designs fresh coefficients, which zeroes
     * history, and starts with no crossfade or pending redesign.
     */
    @Override
    public boolean startPlay() {
        coefficientsStale = false;
        coefficientsDirty = false;
        crossfadeProgress = 1f;
        return true;
    }

    @Override
    public void stopPlay() {

    }

    @Override
    public boolean hasData() {
        return false;
    }

    @Override
    public boolean readObject(ReadInterface ri) {
        try {
            float version = ri.readFloat();
            channelMode = ri.readInt();
            order = ri.readInt();
            cutoff = ri.readFloat();
            if (version > 4f) {
                if (!cutoffAutomation.read(ri)) {
                    return false;
                }
            }
        } catch (IOException ex) {
            System.out.println(new LongArrayStringDecoder(new long[]{-3413599684146502011L, -3699614566576981737L, 7289917874313515875L, -6649024578378823261L, 4305373037750323603L, 6812527034307590518L}).toString() + ex);
            return false;
        }
        // Synced only on success, so the next undoable setCutoff starts from the loaded value.
        savedCutoff = cutoff;
        return true;
    }

    @Override
    public boolean writeObject(WriteInterface wi) {
        try {
            // Version 9 is above 4, so readObject expects the automation block that follows.
            wi.writeFloat(9f);
            wi.writeInt(channelMode);
            wi.writeInt(order);
            wi.writeFloat(cutoff);
            if (!cutoffAutomation.save(wi)) {
                return false;
            }
        } catch (IOException ex) {
            System.out.println(new LongArrayStringDecoder(new long[]{4070493362844891890L, -5268967795989939647L, 6658960123896553908L, 4012267333820173963L, 5687196289623284077L, -1224801567876897095L, 5086780083482603137L}).toString() + ex);
            return false;
        }
        return true;
    }

    @Override
    public void setLanguage(String l) {
        language = l;
        strings.load(new LongArrayStringDecoder(new long[]{-7978297129104880409L, 4811289021452545716L,
            -4166548836206330963L}).toString(), language);
    }

    @Override
    public int getNumAutomations() {
        return 1;
    }

    @Override
    public Automation getAutomation(int i) {
        switch (i) {
            case 0:
                return cutoffAutomation;
            default:
                return null;
        }
    }

    /**
     * Writes a new design into feedforwardCoeffs and feedbackCoeffs, then zeroes both channels'
     * current histories and sets coefficientsStale, so each new filter starts from silence. The
     * old arrays are left alone, and apply crossfades from them.
     */
    private void computeCoefficients(float rate, float automation) {
        // Pre-warped bilinear transform with sample period 1: omega = 2 tan(pi fc / rate).
        // Example: fc 2000 Hz at 44100 Hz gives 2 tan(0.1425), about 0.287. At 22050 Hz the
        // ceiling is 10000 Hz, and at 48000 Hz it stays 20000.
        double omega = 2d * Math.tan(Math.max(20d, Math.min(Math.min(20000d, 20000d * rate / 44100d), cutoff + automation)) * 2d * Math.PI / (double) rate / 2d);

        // Section s uses the Butterworth pole angle theta = pi (2(s+1) + order - 1) / (2 order),
        // which lies between pi/2 and pi. cos(theta) is therefore negative, and D = 4 - 4
        // cos(theta) omega + omega^2 stays positive. Order 2 gives cos(3 pi / 4), about -0.707, so
        // D = 4 + 2.83 omega + omega^2. With b = omega^2 (1, 2, 1) / D, a1 = (2 omega^2 - 8) / D
        // and a2 = (4 + 4 cos(theta) omega + omega^2) / D, the DC gain (b0 + b1 + b2) / (1 + a1 +
        // a2) is exactly 1.
        for (int s = 0; s < order / 2; s++) {
            feedforwardCoeffs[s][0] = omega * omega / (4 - (4 * Math.cos(Math.PI * (2.0 * (s + 1) + order - 1.0) / (2 * order))) * omega + omega * omega);
            feedforwardCoeffs[s][1] = omega * 2 * omega / (4 - (4 * Math.cos(Math.PI * (2.0 * (s + 1) + order - 1.0) / (2 * order))) * omega + omega * omega);
            feedforwardCoeffs[s][2] = omega * omega / (4 - (4 * Math.cos(Math.PI * (2.0 * (s + 1) + order - 1.0) / (2 * order))) * omega + omega * omega);
            feedbackCoeffs[s][0] = 1d;
            feedbackCoeffs[s][1] = (-8 + omega * 2 * omega) / (4 - (4 * Math.cos(Math.PI * (2.0 * (s + 1) + order - 1.0) / (2 * order))) * omega + omega * omega);
            feedbackCoeffs[s][2] = (4 + 4 * Math.cos(Math.PI * (2.0 * (s + 1) + order - 1.0) / (2 * order)) * omega + omega * omega) / (4 - (4 * Math.cos(Math.PI * (2.0 * (s + 1) + order - 1.0) / (2 * order))) * omega + omega * omega);
        }

        // Unused sections pass the signal through, so leftover values from a higher order cannot
        // leak in and a raised order crossfades from the old sound, not from silence.
        for (int s = order / 2; s < 4; s++) {
            feedforwardCoeffs[s][0] = 1d;
            feedforwardCoeffs[s][1] = 0d;
            feedforwardCoeffs[s][2] = 0d;
            feedbackCoeffs[s][0] = 1d;
            feedbackCoeffs[s][1] = 0d;
            feedbackCoeffs[s][2] = 0d;
        }
        for (int s = 0; s < 4; s++) {
            for (int c = 0; c < 2; c++) {
                inputHistory0[s][c] = 0d;
                outputHistory0[s][c] = 0d;
                inputHistory1[s][c] = 0d;
                outputHistory1[s][c] = 0d;
            }
        }
        coefficientsStale = true;
    }

    /**
     * @param samples The array of interleaved samples to be processed
     * @param channelCount The number of channels in the samples array
     * @param channelSelect used to determine which channels should be filtered.
     * @param sampleRate Audio sampling rate in Hz.
     * @param samplePosition The position in time units (seconds) where the
     * samples array starts.
     * @param start Start of the range to process in seconds, faded in
     * over 0.05 seconds.
     * @param finish End of the range to process in seconds, faded out over
     * the last 0.05 seconds. Negative if there is no end.
     */
    @Override
    public boolean apply(int[] samples, int[] sideChain, int channelCount, int channelSelect, float sampleRate, double samplePosition, double start, double finish) {
        // Time step per array element, not per frame, since i counts interleaved elements.
        // Example: stereo at 44100 Hz puts i = 2 exactly 1/44100 s after samplePosition.
        double time = 1d / (sampleRate * channelCount);
        double t = samplePosition;
        float automationValue = 0f;
        // Only the first apply after construction or startPlay designs here, using the automation
        // value at the block start.
        if (!coefficientsStale) {
            if (cutoffAutomation.getIsActive()) {
                automationValue = cutoffAutomation.getValueAt(t);
            }
            computeCoefficients(sampleRate, automationValue);
        }
        // With no crossfade running, a cutoff sum that moved by more than the ratio 1.014 either
        // way marks the design dirty. Example: cutoff 2000, last offset 0 and new offset 30 give
        // 2030 / 2000 = 1.015, which triggers. Offset 20 gives 1.01, which does not.
        if (crossfadeProgress >= 1f) {
            if (Math.abs((cutoff + lastAutomationValue) / (cutoff + automationValue)) > 1.014 || Math.abs((cutoff + automationValue) / (cutoff + lastAutomationValue)) > 1.014) {
                coefficientsDirty = true;
                lastAutomationValue = automationValue;
            }
        }
        // A block that ends before start or begins after finish returns unchanged without running
        // the filter, so its history does not advance through that block.
        if (start >= 0
                && ((double) samplePosition + ((double) samples.length * time)) < start) {
            return true;
        }
        if (finish >= 0
                && (double) samplePosition > finish) {
            return true;
        }
        // Carry the last section's output for each channel out of the section loop, for the new
        // and old designs.
        double tmp1 = 0.0;
        double oldTmp1 = 0.0;
        double tmp2 = 0.0;
        double oldTmp2 = 0.0;

        // One pass per frame. Only the first two interleaved channels are filtered, and any
        // further channels keep their values.
        for (int i = 0; i < samples.length; i += channelCount) {
            t = samplePosition + i * time;
            float tmpAutomation = 0f;
            if (cutoffAutomation.getIsActive()) {
                tmpAutomation = cutoffAutomation.getValueAt(t);
            }

            if (crossfadeProgress >= 1f) {
                // Same jump check as above, per frame, using the automation value at this frame's
                // time.
                if (Math.abs((cutoff + lastAutomationValue) / (cutoff + tmpAutomation)) > 1.014 || Math.abs((cutoff + tmpAutomation) / (cutoff + lastAutomationValue)) > 1.014) {
                    coefficientsDirty = true;
                    lastAutomationValue = tmpAutomation;
                }
            }
            // A redesign starts only between crossfades. The running state moves to the old set
            // and the new set restarts at zero, so the old filter keeps a continuous output while
            // the new one settles.
            if (coefficientsDirty && crossfadeProgress >= 1.0f) {
                // Save 'old' coefficients and filter history for crossfade
                for (int section = 0; section < feedforwardCoeffs.length; section++) {
                    for (int coefficient = 0; coefficient < feedforwardCoeffs[section].length; coefficient++) {
                        oldFeedforwardCoeffs[section][coefficient] = feedforwardCoeffs[section][coefficient];
                        oldFeedbackCoeffs[section][coefficient] = feedbackCoeffs[section][coefficient];
                    }
                }
                for (int section = 0; section < 4; section++) {
                    for (int memory = 0; memory < 2; memory++) {
                        oldInputHistory0[section][memory] = inputHistory0[section][memory];
                        oldOutputHistory0[section][memory] = outputHistory0[section][memory];
                        oldInputHistory1[section][memory] = inputHistory1[section][memory];
                        oldOutputHistory1[section][memory] = outputHistory1[section][memory];
                        inputHistory0[section][memory] = 0.0;
                        outputHistory0[section][memory] = 0.0;
                        inputHistory1[section][memory] = 0.0;
                        outputHistory1[section][memory] = 0.0;
                    }
                }
                computeCoefficients(sampleRate, tmpAutomation);
                coefficientsDirty = false;
                // Starting just below 1 switches the code below into crossfade mode. The decrement
                // in the same frame lowers it again, so the old filter's first weight is 1 -
                // 2/sampleRate.
                crossfadeProgress = 1f - (1f / (sampleRate * 1f));
            }

            if (crossfadeProgress < 1.0f) {
                crossfadeProgress -= 1f / (sampleRate * 1f);
            }
            // When the weight reaches 0 the crossfade ends and the old set is no longer run. Being
            // back at 1 also lets a pending dirty flag start the next redesign.
            if (crossfadeProgress <= 0f) {
                crossfadeProgress = 1f;
            }

            // Sections run in order. Section s reads section s-1's output, which was written
            // earlier in this same frame. During a crossfade all four run, so the old filter keeps
            // its own section count; unused sections pass the signal through.
            for (int s = 0; s < (crossfadeProgress < 1f ? 4 : order / 2); s++) {
                // Section 0 reads the raw sample. Later sections read the previous section's
                // newest output.
                double tmpInput;
                if (s == 0) {
                    tmpInput = samples[i];
                } else {
                    tmpInput = outputHistory0[s - 1][1];
                }

                tmp1 = (feedforwardCoeffs[s][0] * tmpInput + feedforwardCoeffs[s][1] * inputHistory0[s][1] + feedforwardCoeffs[s][2] * inputHistory0[s][0] - feedbackCoeffs[s][1] * outputHistory0[s][1] - feedbackCoeffs[s][2] * outputHistory0[s][0]);

                inputHistory0[s][0] = inputHistory0[s][1];
                inputHistory0[s][1] = tmpInput;
                outputHistory0[s][0] = outputHistory0[s][1];
                outputHistory0[s][1] = tmp1;

                // During a crossfade the old design runs the same chain on the same input with its
                // own history.
                if (crossfadeProgress < 1f && crossfadeProgress > 0f) {
                    double oldTmpInput;
                    if (s == 0) {
                        oldTmpInput = samples[i];
                    } else {
                        oldTmpInput = oldOutputHistory0[s - 1][1];
                    }

                    oldTmp1 = (oldFeedforwardCoeffs[s][0] * oldTmpInput + oldFeedforwardCoeffs[s][1] * oldInputHistory0[s][1] + oldFeedforwardCoeffs[s][2] * oldInputHistory0[s][0] - oldFeedbackCoeffs[s][1] * oldOutputHistory0[s][1] - oldFeedbackCoeffs[s][2] * oldOutputHistory0[s][0]);

                    oldInputHistory0[s][0] = oldInputHistory0[s][1];
                    oldInputHistory0[s][1] = oldTmpInput;
                    oldOutputHistory0[s][0] = oldOutputHistory0[s][1];
                    oldOutputHistory0[s][1] = oldTmp1;
                }

                // The second channel at i + 1 repeats the chain with history set 1. Mono buffers
                // skip it.
                if (channelCount > 1) {
                    double tmpInput2;
                    if (s == 0) {
                        tmpInput2 = samples[i + 1];
                    } else {
                        tmpInput2 = outputHistory1[s - 1][1];
                    }
                    tmp2 = (feedforwardCoeffs[s][0] * tmpInput2 + feedforwardCoeffs[s][1] * inputHistory1[s][1] + feedforwardCoeffs[s][2] * inputHistory1[s][0] - feedbackCoeffs[s][1] * outputHistory1[s][1] - feedbackCoeffs[s][2] * outputHistory1[s][0]);
                    inputHistory1[s][0] = inputHistory1[s][1];
                    inputHistory1[s][1] = tmpInput2;
                    outputHistory1[s][0] = outputHistory1[s][1];
                    outputHistory1[s][1] = tmp2;

                    if (crossfadeProgress < 1f && crossfadeProgress > 0f) {
                        double oldTmpInput2;
                        if (s == 0) {
                            oldTmpInput2 = samples[i + 1];
                        } else {
                            oldTmpInput2 = oldOutputHistory1[s - 1][1];
                        }
                        oldTmp2 = (oldFeedforwardCoeffs[s][0] * oldTmpInput2 + oldFeedforwardCoeffs[s][1] * oldInputHistory1[s][1] + oldFeedforwardCoeffs[s][2] * oldInputHistory1[s][0] - oldFeedbackCoeffs[s][1] * oldOutputHistory1[s][1] - oldFeedbackCoeffs[s][2] * oldOutputHistory1[s][0]);
                        oldInputHistory1[s][0] = oldInputHistory1[s][1];
                        oldInputHistory1[s][1] = oldTmpInput2;
                        oldOutputHistory1[s][0] = oldOutputHistory1[s][1];
                        oldOutputHistory1[s][1] = oldTmp2;
                    }
                }

            }

            // Weighted sum of old and new outputs. A crossfadeProgress of 0.75 gives 75% old and
            // 25% new.
            if (crossfadeProgress < 1f && crossfadeProgress > 0f) {
                tmp1 = crossfadeProgress * oldTmp1 + (1f - crossfadeProgress) * tmp1;
                if (channelCount > 1) {
                    tmp2 = crossfadeProgress * oldTmp2 + (1f - crossfadeProgress) * tmp2;
                }
            }

            // First channel, unless only the second one is selected
            if ((channelCount < 2) || (channelSelect == 0 || channelSelect == 1)) {
                // channelSelect 0 writes both channels, 1 only the first and 2 only the second,
                // and a mono buffer always writes the first. Frames before start are not written,
                // but the filter has already run on them, so its history is warm when the fade-in
                // begins. The continue also skips the second channel, which would skip at the same
                // t anyway.
                if (t < start) {
                    continue;
                }
                if (t < start + .05d) {
                    // Fades from dry to filtered over 0.05 s. Example: 0.025 s past start
                    // gives mix 0.5.
                    final double mix = (t - start) / 0.05;
                    samples[i] = (int) Math.min(Math.max((1.0 - mix) * samples[i] + mix * tmp1, Integer.MIN_VALUE), Integer.MAX_VALUE);
                } else if (t < finish - .05d || finish < 0) {
                    // Clamped to the int range before the cast. Once t reaches finish, nothing is
                    // written.
                    samples[i] = (int) Math.min(Math.max(tmp1, Integer.MIN_VALUE), Integer.MAX_VALUE);
                } else if (t < finish) {
                    // Mirrors the fade-in: mix falls from 1 at finish - 0.05 to 0 at finish.
                    // Example: 0.01 s before finish gives mix 0.2, which is 80% dry.
                    final double mix = (finish - t) / 0.05;
                    samples[i] = (int) Math.min(Math.max((1.0 - mix) * samples[i] + mix * tmp1, Integer.MIN_VALUE), Integer.MAX_VALUE);
                }
            }
            // The second channel follows the same start, fade and finish rules, with tmp2 at index
            // i + 1.
            if ((channelCount > 1) && (channelSelect == 0 || channelSelect == 2)) {
                if (t < start) {
                    continue;
                }
                if (t < start + .05d) {
                    final double mix = (t - start) / 0.05;
                    samples[i + 1] = (int) Math.min(Math.max((1.0 - mix) * samples[i + 1] + mix * tmp2, Integer.MIN_VALUE), Integer.MAX_VALUE);
                } else if (t < finish - .05d || finish < 0) {
                    samples[i + 1] = (int) Math.min(Math.max(tmp2, Integer.MIN_VALUE), Integer.MAX_VALUE);
                } else if (t < finish) {
                    final double mix = (finish - t) / 0.05;
                    samples[i + 1] = (int) Math.min(Math.max((1.0 - mix) * samples[i + 1] + mix * tmp2, Integer.MIN_VALUE), Integer.MAX_VALUE);
                }
            }
        }
        // Reports true for every block, including the ones skipped by the early returns.
        return true;
    }
}
