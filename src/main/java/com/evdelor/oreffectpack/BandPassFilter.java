/*
 * Filters interleaved integer audio in place through a cascade of fourth-order IIR sections. The
 * coefficients come from a high and low cutoff, an order of 2, 4, 6 or 8, and optional automation
 * offsets in Hz. The setters clamp frequencies to 20–20000 Hz and flag a redesign; when asked,
 * they fire an undo event while the fields briefly hold the last saved base values, and linking
 * keeps the high/low ratio. apply designs the filter on first use after startPlay and checks the
 * automation on every frame. On a redesign it runs the old filter alongside the new one and
 * crossfades between them for about 0.1 s, and it writes output only inside the selected time
 * range, with 0.05 s fades. readObject and writeObject keep the settings in a versioned field
 * order.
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

/**
 * This class implements a band-pass filter.
 */
public class BandPassFilter extends Undo implements AutomationOwnerInterface, EffectInterface {

    /**
     * Persisted as the second field of the saved layout, right after the version.
     */
    private int mode = 0;

    /**
     * Butterworth filter order
     */
    int order = 2; //2, 4, 6, 8
    /**
     * Filter high frequency in Hz
     */
    float highFrequency = 4000; //Hz
    /**
     * Filter low frequency in Hz
     */
    float lowFrequency = 2000; //Hz
    /**
     * True if the high and low frequencies are linked
     */
    boolean linked = false;
    /**
     * Offset in Hz that apply adds to highFrequency at each frame while the automation is active;
     * returned for index 0.
     */
    private Automation highAutomation;
    private Automation lowAutomation;
    /**
     * Base values as of the last undo level. The undo-adding setters compare against these rather
     * than the current fields, so many calls without undo followed by one call with undo record a
     * single step back to the value held before that run of calls.
     */
    private transient float savedHigh, savedLow; //Used for linking and undo
    /**
     * Automation offsets in use at the last sliding-change redesign; apply measures the current
     * offsets against them.
     */
    private transient float lastHighValue, lastLowValue;
    /**
     * False until designFilter has run; startPlay clears it so the first apply of a play designs
     * from scratch.
     */
    private transient boolean designed = false;
    /**
     * Four sections of five coefficients each: index i multiplies the sample i steps back. Index 0
     * of each den row is always 1 and is not used in the difference equation. The old arrays hold
     * the previous design while a crossfade is running.
     */
    private transient double[][] numCoeffs, denCoeffs, oldNumCoeffs, oldDenCoeffs;
    /**
     * History per section, with index 3 the newest and index 0 the oldest sample; the 1 arrays
     * serve the first interleaved channel and the 2 arrays the second.
     */
    private transient double[][] stateX1, stateY1, stateX2, stateY2, oldStateX1, oldStateY1, oldStateX2, oldStateY2;
    /**
     * Language code passed to the translator when it loads; setLanguage replaces it.
     */
    private transient String language = new LongArrayStringDecoder(new long[]{-6481627138822383546L, -4387448050672060813L}).toString();
    transient Translator translator = new Translator();
    /**
     * Set by any change that needs new coefficients; apply consumes it only when no crossfade is
     * running.
     */
    private transient boolean redesignPending; //Used for sliding
    /**
     * Equal to 1 when idle. While fading it falls from just below 1 toward 0 and weights the old
     * filter's output.
     */
    private transient float crossfade; //Used to avoid glitches during redesign

    public BandPassFilter() {
        // Translations must be loaded before the automation titles below are translated.
        translator.load(new LongArrayStringDecoder(new long[]{3273838398713904580L, -2221245006878534774L, 142132536251286217L}).toString(), language);
        //High frequency automation
        highAutomation = new Automation();
        highAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[]{2903260337886087421L, 2394116581291272603L, 99325891412345930L, 5094822472561613533L}).toString()));
        // The ±20000 range lets the offset alone sweep the whole band; designFilter clamps the sum
        // back to 20–20000 Hz.
        highAutomation.setMinimum(-20000); //Hz
        highAutomation.setMaximum(20000); //Hz
        highAutomation.setDisplayLabel("Hz");
        highAutomation.setDisplayDecimals(0);
        //Low frequency automation
        lowAutomation = new Automation();
        lowAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[]{-7180603764649355055L, -7101546441559973527L, 3895812413948306412L}).toString()));
        lowAutomation.setMinimum(-20000); //Hz
        lowAutomation.setMaximum(20000); //Hz
        lowAutomation.setDisplayLabel("Hz");
        lowAutomation.setDisplayDecimals(0);
        // Four sections cover the highest order, because order/2 sections are used: order 8 needs
        // 4.
        numCoeffs = new double[4][5];
        denCoeffs = new double[4][5];
        oldNumCoeffs = new double[4][5];
        oldDenCoeffs = new double[4][5];
        stateX1 = new double[4][4];
        stateY1 = new double[4][4];
        stateX2 = new double[4][4]; //Used for stereo
        stateY2 = new double[4][4]; //Used for stereo
        oldStateX1 = new double[4][4];
        oldStateY1 = new double[4][4];
        oldStateX2 = new double[4][4]; //Used for stereo
        oldStateY2 = new double[4][4]; //Used for stereo
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                stateX1[i][j] = 0;
                stateY1[i][j] = 0;
                stateX2[i][j] = 0; //Used for stereo
                stateY2[i][j] = 0; //Used for stereo
                oldStateX1[i][j] = 0;
                oldStateY1[i][j] = 0;
                oldStateX2[i][j] = 0; //Used for stereo
                oldStateY2[i][j] = 0; //Used for stereo
            }
        }
        // The bases start at the defaults, so the first undo-adding setter call records 4000 and
        // 2000 Hz.
        savedHigh = highFrequency;
        savedLow = lowFrequency;
        lastHighValue = 0;
        lastLowValue = 0;
        redesignPending = false;
        // Starting at 1 means no crossfade happens until a redesign is triggered.
        crossfade = 1;
    }

    /**
     * Values other than 2, 4, 6 or 8 print a console message and fall back to 2. For example,
     * setOrder(5, true) with order already 2 then changes nothing and fires no undo event.
     */
    public final void setOrder(int newValue, boolean addUndoLevel) {
        if (newValue == 2 || newValue == 4 || newValue == 6 || newValue == 8) {
            //Valid value
        } else {
            //Invalid value
            System.out.println(new LongArrayStringDecoder(new long[]{6062295473058009018L, 985263580360761212L, 39954424731543706L, 1495064485748612112L, 1348563252358671261L, -2569255817244921703L, 4269480981082259017L, -8319546333743962923L}).toString());
            newValue = 2;
        }

        if (order != newValue) {
            if (addUndoLevel) {
                // Fired while order still holds the old value, before the assignment below.
                fireUndoEvent(new UndoEvent(this, translator.translate(new LongArrayStringDecoder(new long[]{1897256642943541175L, 2737121094775027779L, 1021480931725239839L, -2146088196985605940L}).toString())));
            }
        }
        if (order != newValue) {
            // apply rebuilds the coefficients, with a crossfade, at the next frame where no fade
            // is running.
            redesignPending = true;
        }
        order = newValue;
    }

    public final void setHighFrequency(float newValue, boolean addUndoLevel) {
        if (newValue < 20 || newValue > 20000) {
            System.out.println(new LongArrayStringDecoder(new long[]{-5258178494708413420L, 2184941990109328657L, 5033398231653678332L, -5492682249742474460L, -5659668142374170606L, -5477175325919214215L, -4577307516711091583L, 3485240825642498193L, -4183340727329383010L}).toString());
        }
        // Clamp after the warning, so out-of-range input is accepted at the nearest limit.
        newValue = Math.min(20000, Math.max(20, newValue));
        if (linked) {
            // Scales low by the current high/low ratio, read before highFrequency changes. For
            // example, high 4000, low 2000, new high 6000 gives low 6000/2 = 3000. Clamping can
            // break the ratio at the band edges.
            lowFrequency = newValue / (highFrequency / lowFrequency);
            //Keep low frequency within range
            lowFrequency = Math.min(Math.max(lowFrequency, 20), 20000);
        }
        if (highFrequency != newValue) {
            redesignPending = true;
        }
        // Compared with the saved base, not the current field, so a value already applied by
        // earlier calls without undo still creates an undo level when it is finally committed.
        if (savedHigh != newValue) {
            if (addUndoLevel) {
                // Puts the base values back into the fields so the undo event is fired while the
                // object shows its state before the change.
                highFrequency = savedHigh;
                if (linked) {
                    lowFrequency = savedLow;
                }
                fireUndoEvent(new UndoEvent(this, translator.translate(new LongArrayStringDecoder(new long[]{2076834794919752885L, -5737402144285900169L, 5719303173517102304L, -4581897352677000200L}).toString())));
                if (linked) {
                    // highFrequency now equals savedHigh, so the base ratio is used. For example,
                    // saved 4000/2000 with new high 8000 gives low 4000, which becomes the new low
                    // base.
                    lowFrequency = newValue / (highFrequency / lowFrequency);
                    //Keep low frequency within range
                    lowFrequency = Math.min(Math.max(lowFrequency, 20), 20000);
                    savedLow = lowFrequency;
                }
                // The committed value becomes the base for the next undo step.
                savedHigh = newValue;
                // apply may have designed with the old values while the event was handled
                highFrequency = newValue;
                redesignPending = true;
            }
        }
        // Applied whether or not an undo level was added.
        highFrequency = newValue;
    }   
    
    /**
     * Set the high frequency base used for undo and linking.
     * Does not throw undo event.
     */
    public final void setHighBase(float newValue) {
        if (newValue < 20 || newValue > 20000) {
            System.out.println(new LongArrayStringDecoder(new long[]{282959893761639382L, 6877746467891098L, -7743387244575091896L, 5194082565527869950L, 4606177426603836896L, 5509491628645874051L, 1710389219414913633L, -690802896285401767L, 8569136711059939968L, 2021285583411283733L}).toString());
        }
        // Updates only the base; highFrequency is left unchanged until a setter runs.
        savedHigh = Math.min(20000, Math.max(20, newValue));
    }    

    /**
     * Set low frequency (Hz)
     */
    public final void setLowFrequency(float newValue, boolean addUndoLevel) {
        if (newValue < 20 || newValue > 20000) {
            System.out.println(new LongArrayStringDecoder(new long[]{-768729758890580185L, 3105752141681419577L, -8601265175709440922L, -877919552449268908L, 4027369355412692910L, 7154805711906691551L, -7022124897824440155L, 4660769861129415642L}).toString());
        }
        newValue = Math.min(20000, Math.max(20, newValue));
        // Scales high by the current ratio. For example, high 4000, low 2000, new low 1000 gives
        // high 1000 × 2 = 2000, clamped to 20–20000 Hz.
        if (linked) {
            highFrequency = newValue * (highFrequency / lowFrequency);
            //Keep high frequency within range
            highFrequency = Math.max(Math.min(highFrequency, 20000), 20);
        }
        if (lowFrequency != newValue) {
            redesignPending = true;
        }
        // Same rule as for the high frequency: comparing with the base lets a series of calls
        // without undo end in one undo level.
        if (savedLow != newValue) {
            if (addUndoLevel) {
                // Restores the base values so the undo event fires while the object shows its
                // state before the change.
                lowFrequency = savedLow;
                if (linked) {
                    highFrequency = savedHigh;
                }
                fireUndoEvent(new UndoEvent(this, translator.translate(new LongArrayStringDecoder(new long[]{3334316264229327788L, -2231436677904341846L, -4274674565650616999L, 7970545361503889864L}).toString())));
                if (linked) {
                    // highFrequency was restored to savedHigh, so the ratio is the base ratio; the
                    // result also becomes the new high base.
                    highFrequency = newValue * (highFrequency / lowFrequency);
                    //Keep high frequency within range
                    highFrequency = Math.max(Math.min(highFrequency, 20000), 20);
                    savedHigh = highFrequency;
                }
                // The committed low value becomes the base for later comparisons.
                savedLow = newValue;
                // apply may have designed with the old values while the event was handled
                lowFrequency = newValue;
                redesignPending = true;
            }
        }
        // Applied in every case, with or without an undo level.
        lowFrequency = newValue;
    }
    
    /**
     * Set the low frequency base used for undo and linking.
     * Does not throw undo event.
     */
    public final void setLowBase(float newValue) {
        if (newValue < 20 || newValue > 20000) {
            System.out.println(new LongArrayStringDecoder(new long[]{307359022381900073L, 7235258373153276785L, 8698863351289038804L, 4282899454923419212L, -8611322895381766546L, 2076424186200810512L, 6869663195143656588L, 6834163573429332605L, 3866578839426452290L}).toString());
        }
        // Changes only the base used for undo comparison and linking; lowFrequency is not touched.
        savedLow = Math.min(20000, Math.max(20, newValue));
    }

    /**
     * Set high and low frequencies linked or unlinked
     */
    public final void setLinked(boolean newValue) {
        // The undo event fires on every call, including when the flag does not change. No redesign
        // is needed because the frequencies stay the same.
        fireUndoEvent(new UndoEvent(this, translator.translate(new LongArrayStringDecoder(new long[]{-7500897055247005728L, 3880079537565604254L, 6818592082371997444L, 2382276729141431269L}).toString())));
        linked = newValue;
    }

    @Override
    public boolean allowsSideChaining() {
        // The filter uses only its own input signal.
        return false;
    }

    @Override
    public boolean startPlay() {
        // Clearing designed and redesignPending makes the first apply design directly, with no
        // crossfade from coefficients left over from an earlier play.
        designed = false;
        redesignPending = false;
        crossfade = 1;
        return true;
    }

    /**
     * Notify end of play
     */
    @Override
    public void stopPlay() {
    }
    
    @Override
    public boolean hasData() {
        // The effect stores no audio data of its own.
        return false;
    }

    /**
     * Read in a stateful object
     *
     * @param wi Read interface
     * @return True if no problem encountered
     */
    @Override
    public boolean readObject(ReadInterface wi) {
        try {
            // Fields are read in the order writeObject writes them; the version decides which of
            // the later fields are present.
            float versionRead = wi.readFloat(); //Version
            mode = wi.readInt();
            order = wi.readInt();
            highFrequency = wi.readFloat();
            lowFrequency = wi.readFloat();
            // Files at version 5.03 or earlier have no linked flag, so the current value is kept.
            if (versionRead > 5.03) {
                linked = wi.readBoolean();
            }
            // Files at version 8.9 or earlier have no automation data, so both automations keep
            // their current settings.
            if (versionRead > 8.9) {
                if (!highAutomation.read(wi)) {
                    return false;
                }
                if (!lowAutomation.read(wi)) {
                    return false;
                }
            }
        } catch (IOException io) {
            // Prints the failure with the exception. Fields read before the failure keep their new
            // values, and the bases are not updated.
            System.out.println(new LongArrayStringDecoder(new long[]{6039892773730317512L, -571267776379672302L, 3240282598039491515L, -1631860923614540580L, 7524032398167885350L, 828505167014816435L, -1765378190903932980L}).toString() + io);
            return false;
        }
        // Syncs the undo and linking bases to the loaded values so the next setter measures
        // changes from them.
        savedHigh = highFrequency;
        savedLow = lowFrequency;
        return true;
    }

    /**
     * Save an object
     *
     * @param wi Write interface
     * @return True if no problem encountered
     */
    @Override
    public boolean writeObject(WriteInterface wi) {
        try {
            // Version 9 is above both read thresholds (5.03 and 8.9), so readObject reads the
            // linked flag and both automations back.
            wi.writeFloat(9); //Version
            wi.writeInt(mode);
            wi.writeInt(order);
            wi.writeFloat(highFrequency);
            wi.writeFloat(lowFrequency);
            wi.writeBoolean(linked);
            if (!highAutomation.save(wi)) {
                return false;
            }
            if (!lowAutomation.save(wi)) {
                return false;
            }
        } catch (IOException io) {
            System.out.println(new LongArrayStringDecoder(new long[]{6309856989660843446L, -5945882788652299212L, 2384014513231567620L, 3666595005520326540L, -2533411343270817155L, 6871539440654447661L, -3918183151818636097L}).toString() + io);
            return false;
        }
        return true;
    }

    /**
     * Set/change the language
     *
     * @param lang Language code
     */
    @Override
    public void setLanguage(String lang) {
        language = lang;
        // Reloads translations for the new language; the automation titles set in the constructor
        // are not re-translated here.
        translator.load(new LongArrayStringDecoder(new long[]{-6250190203676343827L, 2410061900277730697L, 2649279059905094663L}).toString(), language);
    }

    /**
     * Return the number of automations
     *
     * @return Zero if none.
     */
    @Override
    public int getNumAutomations() {
        // Fixed count matching the two indices handled by getAutomation.
        return 2;
    }

    /**
     * Return an automation for a particular index
     *
     * @param index Index in the list of automations
     * @return A valid automation or null.
     */
    @Override
    public Automation getAutomation(int index) {
        // Index 0 is the high-frequency offset and index 1 the low-frequency offset; any other
        // index gives null.
        switch (index) {
            case 0:
                return highAutomation;
            case 1:
                return lowAutomation;
            default:
                break;
        }
        return null;
    }

    /**
     * Each effective frequency is the field plus the automation offset, clamped to 20–20000 Hz.
     * The loop variable named channel actually indexes sections. Every coefficient shares the same
     * divisor, which normalises den[0] to 1. Example at 48000 Hz: high 4000 gives warpHigh =
     * 2·tan(π·4000/48000) ≈ 0.536, and low 2000 gives warpLow = 2π·2000/48000 ≈ 0.262. Designing
     * zeroes all state, so apply copies the state out beforehand when it crossfades.
     */
    private void designFilter(float sampleRate, float highChange, float lowChange) { //Create new coefficients
        double highFreq = Math.max(20, Math.min(20000, (highFrequency + highChange)));
        double lowFreq = Math.max(20, Math.min(20000, (lowFrequency + lowChange)));
        // The high edge is prewarped with the tangent, while the low edge below uses the plain
        // angular frequency 2πf/fs.
        double warpHigh = 2d * Math.tan(highFreq * 2d * Math.PI / sampleRate / 2d);
        double warpLow = lowFreq * 2d * Math.PI / sampleRate;
        for (int channel = 0; channel < order / 2; channel++) {
            // The pole term is cos(π(2k+order−1)/(2·order)) with k = section+1. For example, order
            // 2, k = 1 gives cos(3π/4) ≈ −0.707. Zeros sit only at even delays: b1 = b3 = 0 and b0
            // = b4 = −b2/2.
            numCoeffs[channel][0] = (warpLow * 4 * warpLow) / (16 - warpLow * 16 * Math.cos((Math.PI * (2 * (channel + 1) + order - 1)) / (2 * order)) + 4 * (warpHigh * 2 * warpHigh + warpLow * warpLow) - warpLow * 4 * warpHigh * warpHigh * Math.cos((Math.PI * (2 * (channel + 1) + order - 1)) / (2 * order)) + warpHigh * warpHigh * warpHigh * warpHigh);
            numCoeffs[channel][1] = 0;
            numCoeffs[channel][2] = (warpLow * -8 * warpLow) / (16 - warpLow * 16 * Math.cos((Math.PI * (2 * (channel + 1) + order - 1)) / (2 * order)) + 4 * (warpHigh * 2 * warpHigh + warpLow * warpLow) - warpLow * 4 * warpHigh * warpHigh * Math.cos((Math.PI * (2 * (channel + 1) + order - 1)) / (2 * order)) + warpHigh * warpHigh * warpHigh * warpHigh);
            numCoeffs[channel][3] = 0;
            numCoeffs[channel][4] = (warpLow * 4 * warpLow) / (16 - warpLow * 16 * Math.cos((Math.PI * (2 * (channel + 1) + order - 1)) / (2 * order)) + 4 * (warpHigh * 2 * warpHigh + warpLow * warpLow) - warpLow * 4 * warpHigh * warpHigh * Math.cos((Math.PI * (2 * (channel + 1) + order - 1)) / (2 * order)) + warpHigh * warpHigh * warpHigh * warpHigh);
            denCoeffs[channel][0] = 1;
            denCoeffs[channel][1] = (-64 + warpLow * 32 * Math.cos((Math.PI * (2 * (channel + 1) + order - 1)) / (2 * order)) - warpLow * 8 * warpHigh * warpHigh * Math.cos((Math.PI * (2 * (channel + 1) + order - 1)) / (2 * order)) + warpHigh * 4 * warpHigh * warpHigh * warpHigh) / (16 - warpLow * 16 * Math.cos((Math.PI * (2 * (channel + 1) + order - 1)) / (2 * order)) + 4 * (warpHigh * 2 * warpHigh + warpLow * warpLow) - warpLow * 4 * warpHigh * warpHigh * Math.cos((Math.PI * (2 * (channel + 1) + order - 1)) / (2 * order)) + warpHigh * warpHigh * warpHigh * warpHigh);
            denCoeffs[channel][2] = (96 - 8 * (warpHigh * 2 * warpHigh + warpLow * warpLow) + warpHigh * 6 * warpHigh * warpHigh * warpHigh) / (16 - warpLow * 16 * Math.cos((Math.PI * (2 * (channel + 1) + order - 1)) / (2 * order)) + 4 * (warpHigh * 2 * warpHigh + warpLow * warpLow) - warpLow * 4 * warpHigh * warpHigh * Math.cos((Math.PI * (2 * (channel + 1) + order - 1)) / (2 * order)) + warpHigh * warpHigh * warpHigh * warpHigh);
            denCoeffs[channel][3] = (-64 - warpLow * 32 * Math.cos((Math.PI * (2 * (channel + 1) + order - 1)) / (2 * order)) + warpLow * 8 * warpHigh * warpHigh * Math.cos((Math.PI * (2 * (channel + 1) + order - 1)) / (2 * order)) + warpHigh * 4 * warpHigh * warpHigh * warpHigh) / (16 - warpLow * 16 * Math.cos((Math.PI * (2 * (channel + 1) + order - 1)) / (2 * order)) + 4 * (warpHigh * 2 * warpHigh + warpLow * warpLow) - warpLow * 4 * warpHigh * warpHigh * Math.cos((Math.PI * (2 * (channel + 1) + order - 1)) / (2 * order)) + warpHigh * warpHigh * warpHigh * warpHigh);
            denCoeffs[channel][4] = (16 + warpLow * 16 * Math.cos((Math.PI * (2 * (channel + 1) + order - 1)) / (2 * order)) + 4 * (warpHigh * 2 * warpHigh + warpLow * warpLow) + warpLow * 4 * warpHigh * warpHigh * Math.cos((Math.PI * (2 * (channel + 1) + order - 1)) / (2 * order)) + warpHigh * warpHigh * warpHigh * warpHigh) / (16 - warpLow * 16 * Math.cos((Math.PI * (2 * (channel + 1) + order - 1)) / (2 * order)) + 4 * (warpHigh * 2 * warpHigh + warpLow * warpLow) - warpLow * 4 * warpHigh * warpHigh * Math.cos((Math.PI * (2 * (channel + 1) + order - 1)) / (2 * order)) + warpHigh * warpHigh * warpHigh * warpHigh);
        }
        //Sections unused at this order pass the signal through
        for (int channel = order / 2; channel < 4; channel++) {
            // b0 = a0 = 1 with everything else 0 makes an identity section, so a fade that runs
            // all four sections passes audio through the unused ones unchanged.
            for (int i = 0; i < 5; i++) {
                numCoeffs[channel][i] = (i == 0) ? 1 : 0;
                denCoeffs[channel][i] = (i == 0) ? 1 : 0;
            }
        }
        //Reset filter state
        for (int channel = 0; channel < 4; channel++) {
            for (int i = 0; i < 4; i++) {
                stateX1[channel][i] = 0;
                stateY1[channel][i] = 0;
                stateX2[channel][i] = 0;
                stateY2[channel][i] = 0;
            }
        }
        // Marks the filter ready so apply does not design again at the start of the next buffer.
        designed = true;
    }

    /**
     * samples holds interleaved frames of numChannels values, and only the first two channels of
     * each frame are filtered. sampleDelay is 1/(fs·channels), so j·sampleDelay is the time of
     * sample j: stereo at 48000 Hz steps j by 2, which is 1/48000 s per frame. Negative selection
     * bounds mean an open start or end. The method returns true on every path.
     */
    @Override
    public boolean apply(int[] samples, int[] control, int numChannels, int channelSelector, float sampleRate, double startTime, double startSelTime, double endSelTime) {
        double endTime;
        double sampleDelay;
        sampleDelay = 1d / (sampleRate * numChannels);
        endTime = startTime + samples.length * sampleDelay;
        // The whole buffer ends before the selection starts, so it is left untouched.
        if (startSelTime >= 0 && endTime < startSelTime) { //Outside range
            return true;
        }
        if (endSelTime >= 0 && startTime > endSelTime) { //Outside range
            return true;
        }
        float highValue = 0, lowValue = 0;
        double currentTime = startTime;
        // The first design uses the automation offsets at the buffer's start time.
        if (!designed) {
            if (highAutomation.getIsActive()) {
                highValue = highAutomation.getValueAt(currentTime);
            }
            if (lowAutomation.getIsActive()) {
                lowValue = lowAutomation.getValueAt(currentTime);
            }
            designFilter(sampleRate, highValue, lowValue);
        }
        double outL = 0;
        double outL2 = 0;
        double outR = 0;
        double outR2 = 0;
        // One pass per frame: read the automation, maybe redesign, step the crossfade, run the
        // cascade, then write within the selection.
        for (int j = 0; j < samples.length; j += numChannels) {
            currentTime = startTime + j * sampleDelay;
            highValue = 0;
            if (highAutomation.getIsActive()) {
                highValue = highAutomation.getValueAt(currentTime);
            }
            lowValue = 0;
            if (lowAutomation.getIsActive()) {
                lowValue = lowAutomation.getValueAt(currentTime);
            }
            if (crossfade >= 1.f) { //Not currently crossfading, check for sliding change
                //If either frequency has changed by more than about 0.25 semitones
                if (Math.abs((highFrequency + lastHighValue) / (highFrequency + highValue)) > 1.0140 || Math.abs((highFrequency + highValue) / (highFrequency + lastHighValue)) > 1.0140 || Math.abs((lowFrequency + lowValue) / (lowFrequency + lastLowValue)) > 1.0140 || Math.abs((lowFrequency + lastLowValue) / (lowFrequency + lowValue)) > 1.0140) {
                    redesignPending = true;
                    lastHighValue = highValue;
                    lastLowValue = lowValue;
                }
            }
            // Redesigns wait while a crossfade is running, so a change requested mid-fade takes
            // effect only after the fade ends.
            if (redesignPending && crossfade >= 1.f) {
                //Save old coefficients and states
                for (int section = 0; section < numCoeffs.length; section++) {
                    for (int i = 0; i < numCoeffs[section].length; i++) {
                        oldNumCoeffs[section][i] = numCoeffs[section][i];
                        oldDenCoeffs[section][i] = denCoeffs[section][i];
                    }
                }
                for (int channel = 0; channel < 4; channel++) {
                    for (int section = 0; section < 4; section++) {
                        oldStateX1[channel][section] = stateX1[channel][section];
                        oldStateY1[channel][section] = stateY1[channel][section];
                        oldStateX2[channel][section] = stateX2[channel][section];
                        oldStateY2[channel][section] = stateY2[channel][section];
                        stateX1[channel][section] = 0;
                        stateY1[channel][section] = 0;
                        stateX2[channel][section] = 0;
                        stateY2[channel][section] = 0;
                    }
                }
                //Generate the new coefficients and states
                designFilter(sampleRate, highValue, lowValue);
                redesignPending = false;
                //Initialize crossfade duration and direction
                crossfade = 1 - 1.f / (0.1f * sampleRate);
            }
            if (crossfade < 1) {
                crossfade = crossfade - 1.f / (0.1f * sampleRate);
            }
            // Once the weight reaches zero, the fade ends and the old filter is no longer
            // computed.
            if (crossfade <= 0) {
                crossfade = 1;
            }
            //All four sections run during a crossfade, so the old filter keeps its own count
            for (int section = 0; section < (crossfade < 1 ? 4 : order / 2); section++) {
                double input;
                if (section == 0) {
                    // Section 0 takes the raw sample; each later section takes the newest output
                    // of the section before it.
                    input = samples[j];
                } else {
                    input = stateY1[section - 1][3];
                }
                // Difference equation y = Σ b[i]·x[n−i] − Σ a[i]·y[n−i], for i = 1 to 4 in the
                // second sum; state index 3 holds n−1 and index 0 holds n−4.
                outL = numCoeffs[section][0] * input + numCoeffs[section][1] * stateX1[section][3] + numCoeffs[section][2] * stateX1[section][2] + numCoeffs[section][3] * stateX1[section][1] + numCoeffs[section][4] * stateX1[section][0] - denCoeffs[section][1] * stateY1[section][3] - denCoeffs[section][2] * stateY1[section][2] - denCoeffs[section][3] * stateY1[section][1] - denCoeffs[section][4] * stateY1[section][0];
                // The history shifts one place toward index 0, and the newest input and output go
                // into index 3.
                stateX1[section][0] = stateX1[section][1];
                stateX1[section][1] = stateX1[section][2];
                stateX1[section][2] = stateX1[section][3];
                stateX1[section][3] = input;
                stateY1[section][0] = stateY1[section][1];
                stateY1[section][1] = stateY1[section][2];
                stateY1[section][2] = stateY1[section][3];
                stateY1[section][3] = outL;
                //Crossfade
                if (crossfade < 1 && crossfade > 0) {
                    double oldInput;
                    if (section == 0) {
                        oldInput = samples[j];
                    } else {
                        oldInput = oldStateY1[section - 1][3];
                    }
                    outL2 = oldNumCoeffs[section][0] * oldInput + oldNumCoeffs[section][1] * oldStateX1[section][3] + oldNumCoeffs[section][2] * oldStateX1[section][2] + oldNumCoeffs[section][3] * oldStateX1[section][1] + oldNumCoeffs[section][4] * oldStateX1[section][0] - oldDenCoeffs[section][1] * oldStateY1[section][3] - oldDenCoeffs[section][2] * oldStateY1[section][2] - oldDenCoeffs[section][3] * oldStateY1[section][1] - oldDenCoeffs[section][4] * oldStateY1[section][0];
                    oldStateX1[section][0] = oldStateX1[section][1];
                    oldStateX1[section][1] = oldStateX1[section][2];
                    oldStateX1[section][2] = oldStateX1[section][3];
                    oldStateX1[section][3] = oldInput;
                    oldStateY1[section][0] = oldStateY1[section][1];
                    oldStateY1[section][1] = oldStateY1[section][2];
                    oldStateY1[section][2] = oldStateY1[section][3];
                    oldStateY1[section][3] = outL2;
                }
                // The second channel sits at j+1 and uses the 2 arrays, so its history stays
                // separate from the first channel's.
                if (numChannels > 1) {
                    if (section == 0) {
                        input = samples[j + 1];
                    } else {
                        input = stateY2[section - 1][3];
                    }
                    outR = numCoeffs[section][0] * input + numCoeffs[section][1] * stateX2[section][3] + numCoeffs[section][2] * stateX2[section][2] + numCoeffs[section][3] * stateX2[section][1] + numCoeffs[section][4] * stateX2[section][0] - denCoeffs[section][1] * stateY2[section][3] - denCoeffs[section][2] * stateY2[section][2] - denCoeffs[section][3] * stateY2[section][1] - denCoeffs[section][4] * stateY2[section][0];
                    stateX2[section][0] = stateX2[section][1];
                    stateX2[section][1] = stateX2[section][2];
                    stateX2[section][2] = stateX2[section][3];
                    stateX2[section][3] = input;
                    stateY2[section][0] = stateY2[section][1];
                    stateY2[section][1] = stateY2[section][2];
                    stateY2[section][2] = stateY2[section][3];
                    stateY2[section][3] = outR;
                }
                //Crossfade
                if (numChannels > 1 && crossfade < 1 && crossfade > 0) {
                    double oldInput;
                    if (section == 0) {
                        oldInput = samples[j + 1];
                    } else {
                        oldInput = oldStateY2[section - 1][3];
                    }
                    outR2 = oldNumCoeffs[section][0] * oldInput + oldNumCoeffs[section][1] * oldStateX2[section][3] + oldNumCoeffs[section][2] * oldStateX2[section][2] + oldNumCoeffs[section][3] * oldStateX2[section][1] + oldNumCoeffs[section][4] * oldStateX2[section][0] - oldDenCoeffs[section][1] * oldStateY2[section][3] - oldDenCoeffs[section][2] * oldStateY2[section][2] - oldDenCoeffs[section][3] * oldStateY2[section][1] - oldDenCoeffs[section][4] * oldStateY2[section][0];
                    oldStateX2[section][0] = oldStateX2[section][1];
                    oldStateX2[section][1] = oldStateX2[section][2];
                    oldStateX2[section][2] = oldStateX2[section][3];
                    oldStateX2[section][3] = oldInput;
                    oldStateY2[section][0] = oldStateY2[section][1];
                    oldStateY2[section][1] = oldStateY2[section][2];
                    oldStateY2[section][2] = oldStateY2[section][3];
                    oldStateY2[section][3] = outR2;
                }
            }
            //Crossfade
            if (crossfade < 1 && crossfade > 0) {
                // crossfade is the weight of the old output: it starts near 1 (almost all old) and
                // falls to 0 (all new). For example, 0.75 gives 0.75·old + 0.25·new.
                outL = crossfade * outL2 + (1 - crossfade) * outL;
                if (numChannels > 1) {
                    outR = crossfade * outR2 + (1 - crossfade) * outR;
                }
            }
            //Channel mode
            if (numChannels < 2 || channelSelector == 0 || channelSelector == 1) { //Left
                // Samples before the selection keep their original values, but the filter history
                // has still advanced.
                if (currentTime < startSelTime) { //Outside selection
                    //Do nothing
                } else if (currentTime < startSelTime + 0.05) { //In start fade range
                    // Linear fade-in over 0.05 s: for example, 0.025 s after the start gives mix
                    // 0.5, an equal blend of dry and filtered.
                    double mix = (currentTime - startSelTime) / (0.05);
                    // The blend is clamped to the int range before the cast.
                    samples[j] = (int) Math.min(Math.max((1 - mix) * samples[j] + mix * outL, Integer.MIN_VALUE), Integer.MAX_VALUE);
                } else if (currentTime < endSelTime - 0.05 || endSelTime < 0) { //In range out of fade ranges
                    samples[j] = (int) Math.min(Math.max(outL, Integer.MIN_VALUE), Integer.MAX_VALUE);
                } else if (currentTime < endSelTime) { //In end fade range
                    // Fade-out that reaches the dry signal at endSelTime; samples after that time
                    // are left unchanged.
                    double mix = (endSelTime - currentTime) / (0.05);
                    samples[j] = (int) Math.min(Math.max((1 - mix) * samples[j] + mix * outL, Integer.MIN_VALUE), Integer.MAX_VALUE);
                }
            }
            //Channel mode
            if (numChannels > 1 && (channelSelector == 0 || channelSelector == 2)) { //Right
                // Same selection and fade rules as the first channel, applied to the sample at
                // j+1.
                if (currentTime < startSelTime) { //Outside selection
                    //Do nothing
                } else if (currentTime < startSelTime + 0.05) { //In start fade range
                    double mix = (currentTime - startSelTime) / (0.05);
                    samples[j + 1] = (int) Math.min(Math.max((1 - mix) * samples[j + 1] + mix * outR, Integer.MIN_VALUE), Integer.MAX_VALUE);
                } else if (currentTime < endSelTime - 0.05 || endSelTime < 0) { //In range out of fade ranges
                    samples[j + 1] = (int) Math.min(Math.max(outR, Integer.MIN_VALUE), Integer.MAX_VALUE);
                } else if (currentTime < endSelTime) { //In end fade range
                    double mix = (endSelTime - currentTime) / (0.05);
                    samples[j + 1] = (int) Math.min(Math.max((1 - mix) * samples[j + 1] + mix * outR, Integer.MIN_VALUE), Integer.MAX_VALUE);
                }
            }
        }
        // Filtering and crossfade state carry over in the fields to the next buffer.
        return true;
    }
}
