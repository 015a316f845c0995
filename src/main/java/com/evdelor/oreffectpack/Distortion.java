/*
 * Implements a distortion audio effect with five selectable curves, a threshold and an output
 * level in decibels, and dry and wet mix levels. Each of those four levels also has an Automation
 * that adds a time-varying offset. Setters clamp their input and, when asked to push, fire an
 * UndoEvent while the object still holds the previously committed value. readObject and
 * writeObject persist fields and automations in one fixed, versioned order. startPlay resets
 * per-stream state, and apply then reshapes the first two channels of each interleaved int frame
 * in place, crossfading over 50 ms at the region edges.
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

public class Distortion extends Undo implements AutomationOwnerInterface, EffectInterface {
    /**
     * Five labels, each built once at class load by LongArrayStringDecoder.
     */
    public static final String[] labels = new String[] {
        new LongArrayStringDecoder(new long[] {-2443674267515208128L, -8857925594231636622L, 8327117114130541705L}).toString(),
        new LongArrayStringDecoder(new long[] {4719691083738956244L, -2295794714901136218L, 8951989545806786651L}).toString(),
        new LongArrayStringDecoder(new long[] {-6790549987472547002L, 8092735033648749728L}).toString(),
        new LongArrayStringDecoder(new long[] {-7009682198058309911L, -1226503418079148274L}).toString(),
        new LongArrayStringDecoder(new long[] {8274652123605030092L, -2760401631576328046L}).toString()
    };

    /**
     * Set through setCurve, which clamps it to 0..4. apply uses 0 for hard clip, 1 for cubic, 2
     * for arctangent, 3 for triple slope, and any other value for the compressor-style branch.
     */
    int curve;
    /**
     * Base level clamped by setThreshold to -50..0 dB. apply adds the automation offset and clamps
     * the sum again before converting it to linear.
     */
    float thresholdDb;
    /**
     * Base level clamped to -20..20 dB, applied as a linear gain on the shaped signal only, never
     * on the dry part.
     */
    float outputDb;

    float dryMix;  // 0 to 1
    float wetMix;  // 0 to 1

    // Automations
    private Automation thresholdAutomation;
    private Automation outputAutomation;
    private Automation dryMixAutomation;
    private Automation wetMixAutomation;

    /**
     * Indices accepted by getAutomation. Threshold and output use the literals 0 and 1.
     */
    public final static byte AUTOMATION_DRYMIX = 2;
    public final static byte AUTOMATION_WETMIX = 3;

    // Last-committed values for these, to avoid repeatedly committing the same values to undo buffer.
    private transient int committedCurve;
    private transient float committedThresholdDb;
    private transient float committedOutputDb;
    private transient float committedDryMix;
    private transient float committedWetMix;
    private transient String language;
    /**
     * Translation table loaded with the current language; the automation titles and undo event
     * names go through it.
     */
    transient Translator strings;

	/**
	 * Defaults are hard clip, a -15 dB threshold (about 0.178 linear), 0 dB output, and full dry
	 * and wet. The committed copies start equal to these, so only a pushed change that differs
	 * fires an undo event.
	 */
	public Distortion() {
        curve = 0;
        thresholdDb = -15.0f;
        outputDb = 0.0f;
        dryMix = 1.0f;
        wetMix = 1.0f;

        committedCurve = curve;
        committedThresholdDb = thresholdDb;
        committedOutputDb = outputDb;
        committedDryMix = dryMix;
        committedWetMix = wetMix;

        language = new LongArrayStringDecoder(new long[] {506939243055778181L, -3239392201618610916L}).toString();
        strings = new Translator();
        // The table has to be loaded before the automation titles below call translate.
        strings.load(new LongArrayStringDecoder(new long[] {7539917048547895419L, 5157210845376057003L, -9041075069542922815L}).toString(), this.language);

        // Construct automations
        thresholdAutomation = new Automation();
        thresholdAutomation.setTitle(strings.translate(new LongArrayStringDecoder(new long[] {1744930438601780930L, 7216466717342748775L, 5241843053549201412L, -1648658648455662976L}).toString()));
        // These bounds cover the offset added to thresholdDb, not the final level. With
        // thresholdDb at -15, an offset of +30 gives 15, which apply clamps to 0 dB.
        thresholdAutomation.setMinimum(-50.0f);
        thresholdAutomation.setMaximum(50.0f);
        thresholdAutomation.setDisplayLabel("dB");
        thresholdAutomation.setDisplayDecimals(1);

        outputAutomation = new Automation();
        outputAutomation.setTitle(strings.translate(new LongArrayStringDecoder(new long[] {-6608446408605339561L, 3903416952953833648L, 8611031453894065286L, 863608539301396075L}).toString()));
        outputAutomation.setMinimum(-20.0f);
        outputAutomation.setMaximum(20.0f);
        outputAutomation.setDisplayLabel("dB");
        outputAutomation.setDisplayDecimals(1);

        dryMixAutomation = new Automation();
        dryMixAutomation.setTitle(strings.translate(new LongArrayStringDecoder(new long[] {6282810735468289850L, 1949755301591303594L, -5117379495674756742L, -7186492211837059849L}).toString()));
        // Percent offsets. apply scales them by 0.01 and clamps the mix to 0..1, so a wetMix of
        // 1.0 with an offset of -40 gives 0.6.
        dryMixAutomation.setMinimum(-100.0f);
        dryMixAutomation.setMaximum(100.0f);
        dryMixAutomation.setDisplayLabel("%");
        dryMixAutomation.setDisplayDecimals(0);

        wetMixAutomation = new Automation();
        wetMixAutomation.setTitle(strings.translate(new LongArrayStringDecoder(new long[] {-7048797193758920216L, 7866758235035238950L, 2804143229206800953L, -5932676947760251263L}).toString()));
        wetMixAutomation.setMinimum(-100.0f);
        wetMixAutomation.setMaximum(100.0f);
        wetMixAutomation.setDisplayLabel("%");
        wetMixAutomation.setDisplayDecimals(0);

        // Previous-sample history read only by the compressor-style curve.
        lastSample = 0.0f;
	    lastSample2 = 0.0f;
	}

    /**
     * An out-of-range index prints a line to standard output and is then clamped, so 7 becomes 4
     * and -1 becomes 0.
     */
    public final void setCurve(int i, boolean push) {
        if (i < 0 || i > 4) {
            System.out.println(new LongArrayStringDecoder(new long[] {5370333592174627917L, 1532090153993988273L, 1190058759256665907L, 8763169046771936617L, 4186116046199707308L, 912202495589241811L, -5333585599970295762L}).toString());
        }
        i = Math.max(0, Math.min(4, i));

        // The field is set back to the committed value before fireUndoEvent, so the object holds
        // the prior value while the event is fired. The new value then becomes the committed one.
        if (committedCurve != i && push) {
            curve = committedCurve;
            fireUndoEvent(new UndoEvent(this, strings.translate(new LongArrayStringDecoder(new long[] {-7218731991606842942L, -5787115559094207536L, -590624416215528178L, -5322443336651445019L}).toString())));
            committedCurve = i;
        }
        // Without push only the live field changes. A run of unpushed calls followed by one pushed
        // call therefore fires a single event that spans the whole change.
        curve = i;
    }

	/**
	 * Clamps to -50..0 dB, so +3 becomes 0, and handles undo the same way setCurve does.
	 */
	public final void setThreshold(float value, boolean push) {
        if (value < -50.0f || value > 0.0f) {
            System.out.println(new LongArrayStringDecoder(new long[] {-4621038581926362296L, -1726015935525269784L, 8105341657853706315L, -6281293299468494484L, 5942930720951917417L, -8573979629272074555L, -2821550275090829449L, 4300273779956913887L}).toString());
        }
        value = Math.max(-50.0f, Math.min(0.0f, value));

        if (committedThresholdDb != value && push) {
            thresholdDb = committedThresholdDb;
            fireUndoEvent(new UndoEvent(this, strings.translate(new LongArrayStringDecoder(new long[] {6545969122163075492L, 1374479916618368049L, -1584894028845834435L, 3134742818116264574L, 3884126053875797116L}).toString())));
            committedThresholdDb = value;
        }
        thresholdDb = value;
    }

    /**
     * Clamps to -20..20 dB, so 25 becomes 20. Undo handling matches the other setters.
     */
    public final void setOutputDb(float value, boolean push) {
        if (value < -20.0f || value > 20.0f) {
            System.out.println(new LongArrayStringDecoder(new long[] {1308987039160510020L, -2135196356328463248L, -4048197143945388368L, -3474676590982338153L, -6004518012583301030L, -455840249039404370L, -3559026116294293242L, -8800327605806778456L}).toString());
        }
        value = Math.max(-20.0f, Math.min(20.0f, value));

        if (committedOutputDb != value && push) {
            outputDb = committedOutputDb;
            fireUndoEvent(new UndoEvent(this, strings.translate(new LongArrayStringDecoder(new long[] {-4174125840775654444L, -8612192522753024833L, 7513478205372685965L, 10800172198992681L, -4107600137506124832L}).toString())));
            committedOutputDb = value;
        }
        outputDb = value;
    }

    /**
     * A linear fraction from 0 to 1, not a percent: 1.2 is clamped to 1.0.
     */
    public void setDryMix(float value, boolean push) {
        if (value < 0.0f || value > 1.0f) {
            System.out.println(new LongArrayStringDecoder(new long[] {921412673242870302L, 2165411417505686953L, 8864176553919176512L, 5136572788892037162L, -7676599028509539281L, -4098877994801015843L, 3763171603275892483L}).toString());
        }
        value = Math.min(1.0f, Math.max(0.0f, value));

        if (committedDryMix != value && push) {
            dryMix = committedDryMix;
            fireUndoEvent(new UndoEvent(this, strings.translate(new LongArrayStringDecoder(new long[] {-4713400725558732854L, -7953510870576946485L, -4840863006788292127L, 1589744085897661027L}).toString())));
            committedDryMix = value;
        }
        dryMix = value;
    }

    /**
     * Same clamping and undo handling as setDryMix, applied to the shaped signal's share of the
     * mix.
     */
    public void setWetMix(float value, boolean push) {
        if (value < 0.0f || value > 1.0f) {
            System.out.println(new LongArrayStringDecoder(new long[] {8568771696526532909L, -9129091777375793004L, 6314117074829694472L, -313156334798672785L, 1197940647955089317L, -8650298951284331685L, -5901442268414887518L}).toString());
        }
        value = Math.min(1.0f, Math.max(0.0f, value));

        if (committedWetMix != value && push) {
            wetMix = committedWetMix;
            fireUndoEvent(new UndoEvent(this, strings.translate(new LongArrayStringDecoder(new long[] {5054607411965607302L, -1958741214543448206L, -121933263238089841L, 539872469455271496L}).toString())));
            committedWetMix = value;
        }
        wetMix = value;
    }

	public boolean allowsSideChaining() {
		return false;
	}

    /**
     * The read order must mirror writeObject exactly. Any IOException or failed automation read
     * returns false and leaves the committed copies unchanged.
     */
    public boolean readObject(ReadInterface r) {

        try {
            float version = r.readFloat();
            curve = r.readInt();
            thresholdDb = r.readFloat();
            // Discards the float that writeObject writes as 0.0f, so the fields after it stay
            // aligned.
            r.readFloat();
            outputDb = r.readFloat();
            // Streams at version 3.0 or lower have no mix values or automations. Those keep their
            // current values, which are the constructor defaults on a fresh object.
            if (version > 3.0f) {
                dryMix = r.readFloat();
                wetMix = r.readFloat();

                // The automations are read in index order 0 to 3, matching the order writeObject
                // saves them.
                if (!thresholdAutomation.read(r)) {
                    return false;
                }
                if (!outputAutomation.read(r)) {
                    return false;
                }
                if (!dryMixAutomation.read(r)) {
                    return false;
                }
                if (!wetMixAutomation.read(r)) {
                    return false;
                }
            }
        } catch (IOException e) {
            System.out.println(new LongArrayStringDecoder(new long[] {3656523930263023694L, -6217572854473074993L, 570891090714304041L, 5423261174593461227L, 6177516488266584616L, -3523215520616841304L}).toString() + e);
            return false;
        }

        // Loaded values become the committed baseline, so the next pushed setter call compares
        // against what was read.
        committedCurve = curve;
        committedThresholdDb = thresholdDb;
        committedOutputDb = outputDb;
        committedDryMix = dryMix;
        committedWetMix = wetMix;
        return true;
    }

    /**
     * The fields are written as version, curve, threshold, an unused float, output, dry, wet, and
     * then the four automations. It stops with false at the first failed save.
     */
    public boolean writeObject(WriteInterface w) {
       try {
           // 9.0 is above 3.0, so readObject takes the branch that also reads the mix values and
           // automations.
           w.writeFloat(9.0f);
           w.writeInt(curve);
           w.writeFloat(thresholdDb);
           w.writeFloat(0.0f);
           w.writeFloat(outputDb);
           w.writeFloat(dryMix);
           w.writeFloat(wetMix);
           if (!thresholdAutomation.save(w)) {
               return false;
           }
           if (!outputAutomation.save(w)) {
               return false;
           }
           if (!dryMixAutomation.save(w)) {
               return false;
           }
           if (!wetMixAutomation.save(w)) {
               return false;
           }
       } catch (IOException e) {
           System.out.println(new LongArrayStringDecoder(new long[] {-885967185299268855L, 3842667667298471213L, 4535515409286090208L, -7745657525477367913L, -8640732395247374173L, -3777646742317708464L}).toString() + e);
            return false;
       }
       return true;
    }

    /**
     * Reloads the table used by later translate calls, such as undo event names. Automation titles
     * were translated once in the constructor.
     */
    public void setLanguage(String language) {
        this.language = language;
        strings.load(new LongArrayStringDecoder(new long[] {-1018032138156045417L, 1891083131686704602L, 797294179696998424L}).toString(), this.language);
    }

    // Internal state vars used for algorithm
    private transient float lastSample;
    /**
     * Previous frame's first and second channel, normalized. Only the compressor-style curve reads
     * them.
     */
    private transient float lastSample2;

    /**
     * Shared by both channels in the compressor-style branch; startPlay sets it to 1.0 before each
     * run.
     */
    private float runningGain = 0.0f;  // Curve 4

    /**
     * Clears the sample history and gain so state from an earlier run cannot affect the first
     * frames.
     */
    public boolean startPlay() {
        lastSample = 0.0f;
        lastSample2 = 0.0f;
        runningGain = 1.0f;
        return true;
    }

    public void stopPlay() {  }

    public boolean hasData() {
        return false;
    }

    /**
     * Must match the indices getAutomation serves, 0 through 3.
     */
    public int getNumAutomations() {
        return 4;
    }

    /**
     * Any index outside 0..3 returns null.
     */
    public Automation getAutomation(int i) {
        switch (i) {
            case 0:
                return thresholdAutomation;
            case 1:
                return outputAutomation;
            case AUTOMATION_DRYMIX:
                return dryMixAutomation;
            case AUTOMATION_WETMIX:
                return wetMixAutomation;
            default:
                return null;
        }
    }

    /**
     * exp(dB * ln10 / 20) equals 10^(dB/20), so -20 dB maps to 0.1 and +6 dB to about 1.995.
     */
    private final static double DB_SCALE = Math.log(10) / 20.0;

    /**
     * Processes interleaved frames in place and returns true in every case. Per frame it evaluates
     * the automations at the frame time, shapes the first two channels with the selected curve,
     * and writes dry * input + wet * output gain * shaped back as a clamped int.
     */
    public boolean apply(int[] samples, int[] sideChainedData, int numChannels,
                         int initialChannel, float sampleRate, double initialTime,
                         double regionStart, double regionEnd)
    {
        // dt is the time per interleaved slot, and i advances by numChannels, so each frame moves
        // 1/sampleRate seconds. At 44100 Hz stereo, dt is 1/88200 and i = 2 lands at 1/44100 s.
        final double dt = 1.0 / (sampleRate * numChannels);

        // A negative regionStart or regionEnd means no bound on that side. Blocks lying entirely
        // outside the region return without touching samples.
        if (regionStart >= 0 && initialTime + samples.length * dt < regionStart) {
            return true;
        }
        if (regionEnd >= 0 && initialTime > regionEnd) {
            return true;
        }

        // A 0.05 s linear crossfade between the original and processed signal at each region edge.
        final double fadeTime = 0.05;

        // First channel...
        for (int i = 0; i < samples.length; i += numChannels) {
            final double currentTime = initialTime + i * dt;

            float thresholdDelta = 0.0f;
            if (thresholdAutomation.getIsActive()) {
                thresholdDelta = thresholdAutomation.getValueAt(currentTime);
            }
            float outputDelta = 0.0f;
            if (outputAutomation.getIsActive()) {
                outputDelta = outputAutomation.getValueAt(currentTime);
            }
            float dryMixDelta = 0.0f;
            if (dryMixAutomation.getIsActive()) {
                dryMixDelta = dryMixAutomation.getValueAt(currentTime) * 0.01f;
            }
            float wetMixDelta = 0.0f;
            if (wetMixAutomation.getIsActive()) {
                wetMixDelta = wetMixAutomation.getValueAt(currentTime) * 0.01f;
            }

            // Automation offsets are added before clamping. For -15 dB plus a +5 offset, -10 dB
            // gives about 0.316.
            final float fThreshold = (float)Math.exp(Math.min(0.0f, Math.max(-50.0f, thresholdDb + thresholdDelta)) * DB_SCALE);  // 0.0 to 1.0
			final float fOutput = (float)Math.exp(Math.min(20.0f, Math.max(-20.0f, outputDb + outputDelta)) * DB_SCALE);
            // The mix offsets were already scaled from percent, so the sum is a fraction clamped
            // to 0..1.
            final double fDry  = Math.min(1.0f, Math.max(0.0f, dryMix + dryMixDelta));
            final double fWet  = Math.min(1.0f, Math.max(0.0f, wetMix + wetMixDelta));

			// Scaling by 1/2^31 maps the int range onto [-1, 1).
			final float thisSample = samples[i] * (1.0f / 2147483648.0f);
            // Zero counts as positive here.
            final int signum = thisSample >= 0.0f ? 1 : -1;

            float clippedSample;
            switch (curve) {
                case 0:  // Hard clip at threshold
                    // For a sample of 0.5 and a threshold of 0.178, the result is 0.178 with the
                    // sign kept.
                    clippedSample = signum * Math.min(Math.abs(thisSample), fThreshold);
                    break;
                case 1:  // Cubic
                    if (Math.abs(thisSample) <= fThreshold) {
                        // Below the threshold this is x - x³/3, so 0.1 becomes about 0.09967.
                        // Above it, the output is held flat at t - t³/3.
                        clippedSample = thisSample - thisSample * thisSample * thisSample / 3;
                    } else {
                        clippedSample = signum * (fThreshold - fThreshold * fThreshold * fThreshold / 3.0f);
                    }
                    break;
                case 2:  // Arctangent above threshold
                    if (Math.abs(thisSample) <= fThreshold) {
                        clippedSample = thisSample;
                    } else {
                        // Beyond the threshold, the excess is bent by atan scaled by t. With t =
                        // 0.2 and x = 0.5, this gives 0.2 + atan(1.5) * 0.2, about 0.397.
                        clippedSample = signum * (fThreshold + (float)Math.atan((Math.abs(thisSample) - fThreshold) / fThreshold) * fThreshold);
                    }
                    break;
                case 3:  // 3x gain above threshold
                    if (Math.abs(thisSample) <= fThreshold) {
                        clippedSample = thisSample;
                    } else {
                        // This expands rather than limits the excess. With t = 0.2 and x = 0.5 the
                        // result is 1.1, and it is only bounded by the int clamp at write time.
                        clippedSample = signum * (fThreshold + 3.0f * (Math.abs(thisSample) - fThreshold));
                    }
                    break;
                default: // Compressor style gain reduction
                    if (Math.abs(thisSample) <= fThreshold) {
                        clippedSample = thisSample;
                    } else {
                        // On a rising magnitude the excess is replaced by its square root. With t
                        // = 0.25 and x = 0.5 that gives 0.75, a gain of 1.5, and runningGain only
                        // grows.
                        if (Math.abs(thisSample) > Math.abs(lastSample)) {  // Increasing
                            clippedSample = (thisSample >= 0.0f ? 1 : -1) * (float)(fThreshold + Math.pow(Math.abs(thisSample) - fThreshold, 0.5));
                            runningGain = Math.max(runningGain, Math.abs(clippedSample) / Math.abs(thisSample));
                        } else {
                            // On a falling magnitude the gain is raised to the ratio of the
                            // current excess to the previous one. With gain 1.5, t = 0.25, x = 0.4
                            // and a previous 0.5, this is 1.5^0.6, about 1.275.
                            runningGain = (float)Math.pow(runningGain, (Math.abs(thisSample) - fThreshold) / (Math.abs(lastSample) - fThreshold));
                            clippedSample = thisSample * runningGain;
                        }
                    }
                    break;
            }

            // The first channel is shaped every frame so the history stays current, but it is only
            // written for mono or when initialChannel is 0 or 1.
            if (numChannels < 2 || initialChannel == 0 || initialChannel == 1) {
                if (!(currentTime < regionStart)) {
                    // At 0.025 s past regionStart, fadeValue is 0.5, so the output is half
                    // original and half processed.
                    if (currentTime < regionStart + fadeTime) {
                        final double fadeValue = (currentTime - regionStart) / fadeTime;
                        samples[i] = (int)Math.min(Math.max((1.0 - fadeValue) * samples[i] + fadeValue * (thisSample * fDry + clippedSample * fOutput * fWet) * 2147483647.0, -2147483648.0), 2147483647.0);
                    } else if (currentTime < regionEnd - fadeTime || regionEnd < 0) {
                        samples[i] = (int)Math.min(Math.max((thisSample * fDry + clippedSample * fOutput * fWet) * 2147483647.0, -2147483648.0), 2147483647.0);
                    } else if (currentTime < regionEnd) {
                        final double fadeValue = (regionEnd - currentTime) / fadeTime;
                        samples[i] = (int)Math.min(Math.max((1.0 - fadeValue) * samples[i] + fadeValue * (thisSample * fDry + clippedSample * fOutput * fWet) * 2147483647.0, -2147483648.0), 2147483647.0);
                    }
                }
            }

            // Updated even when the sample was not written, so the compressor branch sees a
            // continuous history.
            lastSample = thisSample;

            // Mono frames stop here. In frames with more than two channels, slots from index 2
            // onward are left unchanged.
            if (numChannels <= 1) {
                continue;
            }

			// The second channel uses the same thresholds, mix and curve logic, with its own
			// sample history.
			final float thisSample2 = samples[i + 1] * (1.0f / 2147483648.0f);
            final int signum2 = thisSample2 >= 0.0f ? 1 : -1;

            float clippedSample2;
            switch (curve) {
                case 0:  // Hard clip at threshold
                    clippedSample2 = signum2 * Math.min(Math.abs(thisSample2), fThreshold);
                    break;
                case 1:  // Cubic
                    if (Math.abs(thisSample2) <= fThreshold) {
                        clippedSample2 = thisSample2 - thisSample2 * thisSample2 * thisSample2 / 3;
                    } else {
                        clippedSample2 = signum2 * (fThreshold - fThreshold * fThreshold * fThreshold / 3.0f);
                    }
                    break;
                case 2:  // Arctangent above threshold
                    if (Math.abs(thisSample2) <= fThreshold) {
                        clippedSample2 = thisSample2;
                    } else {
                        clippedSample2 = signum2 * (fThreshold + (float)Math.atan((Math.abs(thisSample2) - fThreshold) / fThreshold) * fThreshold);
                    }
                    break;
                case 3:  // 3x gain above threshold
                    if (Math.abs(thisSample2) <= fThreshold) {
                        clippedSample2 = thisSample2;
                    } else {
                        clippedSample2 = signum2 * (fThreshold + 3.0f * (Math.abs(thisSample2) - fThreshold));
                    }
                    break;
                default: // Compressor style gain reduction
                    if (Math.abs(thisSample2) <= fThreshold) {
                        clippedSample2 = thisSample2;
                    } else {
                        if (Math.abs(thisSample2) > Math.abs(lastSample2)) {  // Increasing
                            clippedSample2 = (thisSample2 >= 0.0f ? 1 : -1) * (float)(fThreshold + Math.pow(Math.abs(thisSample2) - fThreshold, 0.5));
                            // Shares runningGain with the first channel, so each channel's peaks
                            // affect the other's gain in the compressor branch.
                            runningGain = Math.max(runningGain, Math.abs(clippedSample2) / Math.abs(thisSample2));
                        } else {
                            runningGain = (float)Math.pow(runningGain, (Math.abs(thisSample2) - fThreshold) / (Math.abs(lastSample2) - fThreshold));
                            clippedSample2 = thisSample2 * runningGain;
                        }
                    }
                    break;
            }

            // Written when initialChannel is 0 or 2. Unlike the first channel, there is no mono
            // case here.
            if (initialChannel == 0 || initialChannel == 2) {
                if (!(currentTime < regionStart)) {
                    if (currentTime < regionStart + fadeTime) {
                        final double fadeValue = (currentTime - regionStart) / fadeTime;
                        samples[i + 1] = (int)Math.min(Math.max((1.0 - fadeValue) * samples[i + 1] + fadeValue * (thisSample2 * fDry + clippedSample2 * fOutput * fWet) * 2147483647.0, -2147483648.0), 2147483647.0);
                    } else if (currentTime < regionEnd - fadeTime || regionEnd < 0) {
                        samples[i + 1] = (int)Math.min(Math.max((thisSample2 * fDry + clippedSample2 * fOutput * fWet) * 2147483647.0, -2147483648.0), 2147483647.0);
                    } else if (currentTime < regionEnd) {
                        final double fadeValue = (regionEnd - currentTime) / fadeTime;
                        samples[i + 1] = (int)Math.min(Math.max((1.0 - fadeValue) * samples[i + 1] + fadeValue * (thisSample2 * fDry + clippedSample2 * fOutput * fWet) * 2147483647.0, -2147483648.0), 2147483647.0);
                    }
                }
            }

            // Kept for the next frame's rising or falling test on this channel.
            lastSample2 = thisSample2;
        }
        return true;
	}    
}
