/*
 * Filters interleaved integer samples in place through a cascade of up to four sections, with four
 * selectable responses built from Butterworth pole positions, and blends the result into a time
 * selection using 50 ms ramps at its edges. The setters check and clamp each parameter, fire undo
 * events and raise needsRecalculation. apply reads automation offsets at every frame and calls
 * updateCoefficients when a setter or an automation drift asks for new coefficients. It then
 * crossfades over about one second from the old coefficient set and its histories to the new ones.
 * startPlay clears coefficientsReady so the next apply rebuilds from the current values, and
 * readObject and writeObject share one field order that starts with a version number.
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
 *  This filter uses cascaded Butterworth shelving sections.
 */
public class ShelvingFilter extends Undo implements AutomationOwnerInterface, EffectInterface
{
    /**
     * Selects the response that updateCoefficients builds. Traced at 0 Hz (z = 1) and at Nyquist
     * (z = −1), type 0 gives the full gain at 0 Hz and 1 at Nyquist, and type 1 the reverse. Type
     * 2 gives 1 at both ends and type 3 the full gain at both ends, so their gain shows between
     * them.
     */
    int filterType = 0;
    /**
     * One of 2, 4, 6 or 8; order/2 of the four available sections run, so order 6 runs sections 0
     * to 2.
     */
    int order = 2;
    /**
     * Base low frequency in Hz; it sets warped in updateCoefficients, which every type reads.
     */
    float lowFrequency = 4000.0F;
    /**
     * Base high frequency in Hz; it sets omega, which only types 2 and 3 read.
     */
    float highFrequency = 2000.0F;
    /**
     * Gain in dB, kept to −10…10 by setGain.
     */
    float gain = 2.0F;
    /**
     * These hold offsets that are added to the three values above at each frame's time;
     * getAutomation hands them out as indices 0 to 2.
     */
    private Automation lowFrequencyAutomation;
    private Automation highFrequencyAutomation;
    private Automation gainAutomation;
    /**
     * These hold the last value recorded by an undoable setter call, or the initial or loaded
     * value. Setters compare against them rather than against the current field, so a run of
     * non-undoable changes ends in one undo event.
     */
    private transient int previousFilterType;
    transient float previousLowFrequency;
    transient float previousHighFrequency;

    /**
     * Starts from type 0, order 2, 4000 Hz, 2000 Hz and 2 dB, with zeroed histories and undo
     * references equal to these defaults, so the first undoable setter compares against them.
     * crossfadeProgress 1 means no fade is running.
     */
    public ShelvingFilter()
    {
        for (int i = 0; i < 4; i++)
        {
            for (int j = 0; j < 4; j++)
            {
                this.inputHistoryLeft[i][j] = 0.0D;
                this.outputHistoryLeft[i][j] = 0.0D;
                this.inputHistoryRight[i][j] = 0.0D;
                this.outputHistoryRight[i][j] = 0.0D;
                this.previousInputHistoryLeft[i][j] = 0.0D;
                this.previousOutputHistoryLeft[i][j] = 0.0D;
                this.previousInputHistoryRight[i][j] = 0.0D;
                this.previousOutputHistoryRight[i][j] = 0.0D;
            }
        }
        this.previousFilterType = this.filterType;
        this.previousLowFrequency = this.lowFrequency;
        this.previousHighFrequency = this.highFrequency;
        this.previousGain = this.gain;
        this.lastLowAutomationValue = 0.0F;
        this.lastHighAutomationValue = 0.0F;
        this.lastGainAutomationValue = 0.0F;
        // The language and the translator's resource name come from LongArrayStringDecoder. The
        // translator has to be loaded here, before the automation titles below are translated.
        this.language = new LongArrayStringDecoder(new long[]{-6481627138822383546L, -4387448050672060813L}).toString();
        this.translator = new Translator();
        this.translator.load(new LongArrayStringDecoder(new long[]{-5987740823239101036L, -6805586445252201557L, -5262202254784640932L}).toString(), this.language);
        this.needsRecalculation = false;
        this.crossfadeProgress = 1.0F;

        // Frequency automations span −20000 to 20000 Hz because they are offsets added to
        // lowFrequency or highFrequency. updateCoefficients clamps the sum, so 4000 plus −5000
        // ends at 20 Hz.
        this.lowFrequencyAutomation = new Automation();
        this.lowFrequencyAutomation.setTitle(this.translator.translate(new LongArrayStringDecoder(new long[]{6893681071447999126L, -7347679006875038932L, 3468164461092651651L, -6083381260754912675L, -2225240988298973840L})
            .toString()));
        this.lowFrequencyAutomation.setMinimum(-20000.0F);
        this.lowFrequencyAutomation.setMaximum(20000.0F);
        this.lowFrequencyAutomation.setDisplayLabel("Hz");
        this.lowFrequencyAutomation.setDisplayDecimals(0);

        this.highFrequencyAutomation = new Automation();
        this.highFrequencyAutomation.setTitle(this.translator.translate(new LongArrayStringDecoder(new long[]{5646635959749280724L, 6464028164784157546L, -1523074901182844504L, -9121251918359607433L})
            .toString()));
        this.highFrequencyAutomation.setMinimum(-20000.0F);
        this.highFrequencyAutomation.setMaximum(20000.0F);
        this.highFrequencyAutomation.setDisplayLabel("Hz");
        this.highFrequencyAutomation.setDisplayDecimals(0);

        // The gain automation is an offset in dB added to gain, and the sum is clamped to ±10 dB,
        // so 8 dB plus 5 becomes 10.
        this.gainAutomation = new Automation();
        this.gainAutomation.setTitle(this.translator.translate(new LongArrayStringDecoder(new long[]{4836426083107078208L, -5471298741079096387L, -1569693220830771906L, 5235161465686844783L})
            .toString()));
        this.gainAutomation.setMinimum(-10.0F);
        this.gainAutomation.setMaximum(10.0F);
        this.gainAutomation.setDisplayLabel("dB");
        this.gainAutomation.setDisplayDecimals(1);
    }

    /**
     * A type outside 0–3 prints a message and becomes 0, and a change raises needsRecalculation.
     * With undoable true and a type that differs from previousFilterType, the UndoEvent is fired
     * while filterType briefly holds previousFilterType. A non-undoable call changes the type
     * without moving previousFilterType.
     */
    public final void setFilterType(int type, boolean undoable)
    {
        if ((type != 0) && (type != 1) && (type != 2) && (type != 3))
        {
            String str = new LongArrayStringDecoder(new long[] { 877514691305122247L, 1844878442721507921L, -2019117654135678717L, -3670795565593643065L, -2454407109675857304L, 5343759091372805457L, -8075132433140448028L })
                .toString();
            System.out.println(str);
            type = 0;
        }
        if (this.filterType != type) {
            this.needsRecalculation = true;
        }
        // For example, with previousFilterType 0, calling setFilterType(2, false) and then
        // setFilterType(3, true) leaves filterType at 0 during fireUndoEvent, after which
        // previousFilterType and filterType both become 3.
        if ((this.previousFilterType != type) && (undoable))
        {
            this.filterType = this.previousFilterType;
            fireUndoEvent(new UndoEvent(this, this.translator.translate(new LongArrayStringDecoder(new long[] { 1578297008357523258L, -2696882644952005541L, 3048098580549655196L })
                .toString())));
            this.previousFilterType = type;
            // apply() may have built coefficients from the old value while the event was handled
            this.filterType = type;
            this.needsRecalculation = true;
        }
        this.filterType = type;
    }

    /**
     * Only 2, 4, 6 or 8 are accepted, mapping to one to four sections; anything else prints a
     * message and falls back to 2. No previous value is kept: the event fires before the
     * assignment, so order still holds the old value during it, and every undoable call that
     * changes the order fires one event.
     */
    public final void setOrder(int value, boolean undoable)
    {
        if ((value != 2) && (value != 4) && (value != 6) && (value != 8))
        {
            String str = new LongArrayStringDecoder(new long[] { 7497669753407658636L, -4215880011801967595L, 2798976826456452573L, -6649660860669187781L, 8804159990433466818L, -7352296830514490854L, -199168945365167730L, -5976083627939555009L })
                .toString();
            System.out.println(str);
            value = 2;
        }
        if ((this.order != value) && (undoable)) {
            fireUndoEvent(new UndoEvent(this, this.translator.translate(new LongArrayStringDecoder(new long[] { 1897256642943541175L, 2737121094775027779L, 1021480931725239839L, -2146088196985605940L })
                .toString())));
        }
        if (this.order != value) {
            this.needsRecalculation = true;
        }
        this.order = value;
    }

    /**
     * Values outside 20–20000 Hz print a message and are then clamped, so 25000 becomes 20000 and
     * 5 becomes 20. The undo handling follows setFilterType, with previousLowFrequency as the
     * reference.
     */
    public final void setLowFrequency(float value, boolean undoable)
    {
        if ((value < 20.0F) || (value > 20000.0F))
        {
            String str = new LongArrayStringDecoder(new long[] { -6066889474380530251L, 5708569943294295565L, -9060557128285393028L, 4688102963041029801L, 6371319980708614504L, -5644156627594433549L, -3694751283298051462L, 2779210405154111940L, 5159081719664067336L })
                .toString();
            System.out.println(str);
        }
        value = Math.min(20000.0F, Math.max(20.0F, value));
        if (this.lowFrequency != value) {
            this.needsRecalculation = true;
        }
        if ((this.previousLowFrequency != value) && (undoable))
        {
            this.lowFrequency = this.previousLowFrequency;
            fireUndoEvent(new UndoEvent(this, this.translator.translate(new LongArrayStringDecoder(new long[] { 2076834794919752885L, -5737402144285900169L, 5719303173517102304L, -4581897352677000200L })
                .toString())));
            this.previousLowFrequency = value;
            // apply() may have built coefficients from the old value while the event was handled
            this.lowFrequency = value;
            this.needsRecalculation = true;
        }
        this.lowFrequency = value;
    }

    /**
     * Same range check, clamping and undo handling as setLowFrequency. The value reaches only
     * types 2 and 3, through omega, but a change raises needsRecalculation for every type.
     */
    public final void setHighFrequency(float value, boolean undoable)
    {
        if ((value < 20.0F) || (value > 20000.0F))
        {
            String str = new LongArrayStringDecoder(new long[] { 5538281213156092966L, 826877769469119185L, 2633363291826576034L, -632187333870615304L, 3209882989234579181L, 6824165013417382874L, 905068555952995585L, -7683069999914230537L })
                .toString();
            System.out.println(str);
        }
        value = Math.min(20000.0F, Math.max(20.0F, value));
        if (this.highFrequency != value) {
            this.needsRecalculation = true;
        }
        if ((this.previousHighFrequency != value) && (undoable))
        {
            this.highFrequency = this.previousHighFrequency;
            fireUndoEvent(new UndoEvent(this, this.translator.translate(new LongArrayStringDecoder(new long[] { 3334316264229327788L, -2231436677904341846L, -4274674565650616999L, 7970545361503889864L })
                .toString())));
            this.previousHighFrequency = value;
            // apply() may have built coefficients from the old value while the event was handled
            this.highFrequency = value;
            this.needsRecalculation = true;
        }
        this.highFrequency = value;
    }

    /**
     * Out-of-range input prints a message and is clamped to −10…10 dB, and undo is handled as in
     * setFilterType with previousGain, which is declared further down.
     */
    public final void setGain(float value, boolean undoable)
    {
        if ((value < -10.0F) || (value > 10.0F))
        {
            String str = new LongArrayStringDecoder(new long[] { -8041857383986085860L, -8023349524407640333L, -5816313860913773789L, 3101766495545108253L, 69379390705210003L, -3393244177810249917L, 7325719759973090323L })
                .toString();
            System.out.println(str);
        }
        value = Math.min(10.0F, Math.max(-10.0F, value));
        if (this.gain != value) {
            this.needsRecalculation = true;
        }
        if ((this.previousGain != value) && (undoable))
        {
            this.gain = this.previousGain;
            fireUndoEvent(new UndoEvent(this, this.translator.translate(new LongArrayStringDecoder(new long[] { 4031199330030584225L, -3007726036726916009L, -8535993175785105820L })
                .toString())));
            this.previousGain = value;
            // apply() may have built coefficients from the old value while the event was handled
            this.gain = value;
            this.needsRecalculation = true;
        }
        this.gain = value;
    }

    /**
     * apply never reads sideChainSamples.
     */
    public boolean allowsSideChaining()
    {
        return false;
    }

    /**
     * Clearing coefficientsReady makes the next apply rebuild from the current values and clear
     * the active histories. A pending needsRecalculation and any running crossfade are dropped
     * rather than faded. The method returns true on its only path.
     */
    public boolean startPlay()
    {
        this.coefficientsReady = false;
        this.needsRecalculation = false;
        this.crossfadeProgress = 1.0F;

        return true;
    }

    public void stopPlay() {}

    public boolean hasData()
    {
        return false;
    }

    /**
     * Reads in the order writeObject writes: a version number, type, order, both frequencies,
     * gain, then the three automations when the version is above 4. Type and order are checked as
     * in the setters and fall back to 0 and 2; the frequencies and gain are taken as read. The
     * method returns false on an IOException, after printing a message with the exception, or when
     * an automation read fails, and in both cases leaves the undo references unchanged.
     */
    public boolean readObject(ReadInterface reader)
    {
        try
        {
            float version = reader.readFloat();

            this.filterType = reader.readInt();
            if ((this.filterType != 0) && (this.filterType != 1) && (this.filterType != 2) && (this.filterType != 3)) {
                this.filterType = 0;
            }
            this.order = reader.readInt();
            if ((this.order != 2) && (this.order != 4) && (this.order != 6) && (this.order != 8)) {
                this.order = 2;
            }
            this.lowFrequency = reader.readFloat();
            this.highFrequency = reader.readFloat();
            this.gain = reader.readFloat();
            // Automations are only stored from version 4 on
            if (version > 4.0F)
            {
                if (!this.lowFrequencyAutomation.read(reader)) {
                    return false;
                }
                if (!this.highFrequencyAutomation.read(reader)) {
                    return false;
                }
                if (!this.gainAutomation.read(reader)) {
                    return false;
                }
            }
        }
        catch (IOException ex)
        {
            String str = new LongArrayStringDecoder(new long[] { 4332307642639599703L, -4684593794480672160L, 1845423387555501839L, 2250901047143235561L, -4303554134799804369L, 6859465978845523550L, -5955174509369906347L })
                .toString() + ex;
            System.out.println(str);

            return false;
        }
        // After a successful read the undo references match the loaded values, so the first
        // undoable setter call compares against them.
        this.previousFilterType = this.filterType;
        this.previousLowFrequency = this.lowFrequency;
        this.previousHighFrequency = this.highFrequency;
        this.previousGain = this.gain;

        return true;
    }

    /**
     * Writes version 9.0 and then the fields in the order readObject expects; since 9 is above 4,
     * readObject also reads the three automations back. The method returns false when a write
     * throws, after printing a message with the exception, or when an automation save fails.
     */
    public boolean writeObject(WriteInterface writer)
    {
        try
        {
            writer.writeFloat(9.0F);

            writer.writeInt(this.filterType);
            writer.writeInt(this.order);
            writer.writeFloat(this.lowFrequency);
            writer.writeFloat(this.highFrequency);
            writer.writeFloat(this.gain);
            if (!this.lowFrequencyAutomation.save(writer)) {
                return false;
            }
            if (!this.highFrequencyAutomation.save(writer)) {
                return false;
            }
            if (!this.gainAutomation.save(writer)) {
                return false;
            }
        }
        catch (IOException ex)
        {
            String str = new LongArrayStringDecoder(new long[] { -3318494357183131575L, 4270096063045604895L, -239462529106713224L, 3800713527611786267L, -8685251939573555364L, 1751281593196114986L, -4217002965605100845L })
                .toString() + ex;
            System.out.println(str);

            return false;
        }
        return true;
    }

    private transient String language;
    transient Translator translator;

    /**
     * Stores the language and reloads the translator with a resource name from
     * LongArrayStringDecoder.
     */
    public void setLanguage(String language)
    {
        this.language = language;
        this.translator.load(new LongArrayStringDecoder(new long[] { 1899231958291302227L, 397446233139800107L, -3942143466933049256L }).toString(), this.language);
    }

    public int getNumAutomations()
    {
        return 3;
    }

    /**
     * Index 0 is the low frequency, 1 the high frequency and 2 the gain, matching the count of 3;
     * any other index gives null.
     */
    public Automation getAutomation(int index)
    {
        switch (index)
        {
            case 0:
                return this.lowFrequencyAutomation;
            case 1:
                return this.highFrequencyAutomation;
            case 2:
                return this.gainAutomation;
        }
        return null;
    }

    /**
     * Stays false until updateCoefficients has run since construction or the last startPlay. apply
     * checks it before filtering.
     */
    private transient boolean coefficientsReady = false;
    /**
     * Row i holds section i: numerators are b0..b4 and denominators a0..a4, with a0 stored as 1
     * and never read by apply. Types 0 and 1 fill only taps 0 to 2.
     */
    private transient double[][] numerators = new double[4][5];
    private transient double[][] denominators = new double[4][5];
    /**
     * These hold the coefficients that were active when the running crossfade began; apply runs
     * them alongside the new set until the fade ends.
     */
    private transient double[][] previousNumerators = new double[4][5];
    private transient double[][] previousDenominators = new double[4][5];
    /**
     * Per-section delay lines indexed [section][slot], with slot 3 the newest and slot 0 the
     * oldest. Four slots serve the fourth-order sections of types 2 and 3.
     */
    private transient double[][] inputHistoryLeft = new double[4][4];
    private transient double[][] outputHistoryLeft = new double[4][4];
    private transient double[][] inputHistoryRight = new double[4][4];
    private transient double[][] outputHistoryRight = new double[4][4];
    /**
     * Delay lines of the old chain during a crossfade, copied from the current ones when the fade
     * starts.
     */
    private transient double[][] previousInputHistoryLeft = new double[4][4];
    private transient double[][] previousOutputHistoryLeft = new double[4][4];
    private transient double[][] previousInputHistoryRight = new double[4][4];
    private transient double[][] previousOutputHistoryRight = new double[4][4];

    /**
     * Rebuilds all four sections from the stored values plus the given offsets at the given sample
     * rate. The order/2 active sections get the type's coefficients and the rest become
     * pass-through. The active sections' histories are cleared and coefficientsReady is set.
     */
    private void updateCoefficients(float sampleRate, float lowOffset, float highOffset, float gainOffset)
    {
        // The low cutoff plus its offset is bounded below by 20 Hz and above by 20000 Hz scaled by
        // sampleRate/44100, so at 22050 Hz the cap is 10000 Hz. That keeps the tan argument below
        // π/2: at the cap it is π·20000/44100 ≈ 1.425.
        double lowHz = Math.max(20.0F, Math.min(Math.min(20000.0F, 20000.0F * sampleRate / 44100.0F), this.lowFrequency + lowOffset));
        // The high frequency is bounded to 20–20000 Hz without the sample-rate scaling applied to
        // lowHz.
        double highHz = Math.max(20.0F, Math.min(20000.0F, this.highFrequency + highOffset));
        double gainDb = Math.max(-10.0F, Math.min(10.0F, this.gain + gainOffset));

        // Uses the prewarped form 2·tan(ωT/2) of the bilinear transform. At 4000 Hz and 44100 Hz
        // the argument is π·4000/44100 ≈ 0.2850, its tan is about 0.2929, and warped is about
        // 0.5858.
        double warped = 2.0D * Math.tan(6.283185307179586D * lowHz / sampleRate / 2.0D);
        // This is the unwarped angle in radians per sample, so 2000 Hz at 44100 Hz gives about
        // 0.2850.
        double omega = 6.283185307179586D * highHz / sampleRate;
        // Converts dB to an amplitude ratio: 2 dB gives about 1.2589 and −10 dB about 0.3162. At 0
        // dB the ratio is 1, every type's numerator equals its denominator, and the cascade passes
        // the signal unchanged.
        double linearGain = Math.pow(10.0D, gainDb / 20.0D);
        int i;
        // Type 0 is a second-order section normalised by 4 + 4·c·warped + warped². At z = 1 the b
        // taps sum to 4·gain^(2/order)·warped² and the a taps to 4·warped², so the section passes
        // gain^(2/order); at z = −1 both sums are 16, giving 1. With order 4 at 2 dB each section
        // gives about 1.122, and the two together give 1.2589.
        if (this.filterType == 0) {
                for (i = 0; i < this.order / 2; i++)
                {
                    // The factor c = cos(π(0.5 − (2(i+1) − 1)/(2·order))) places section i's
                    // poles. Order 2 gives cos(π/4) ≈ 0.7071, and order 4 gives about 0.3827 for
                    // section 0 and 0.9239 for section 1.
                    this.numerators[i][0] = ((4.0D + 4.0D * Math.pow(linearGain, 1.0D / this.order) * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * warped + Math.pow(linearGain, 2.0D / this.order) * warped * warped) / (4.0D + 4.0D * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * warped + warped * warped));
                    this.numerators[i][1] = ((-8.0D + 2.0D * Math.pow(linearGain, 2.0D / this.order) * warped * warped) / (4.0D + 4.0D * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * warped + warped * warped));
                    this.numerators[i][2] = ((4.0D - 4.0D * Math.pow(linearGain, 1.0D / this.order) * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * warped + Math.pow(linearGain, 2.0D / this.order) * warped * warped) / (4.0D + 4.0D * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * warped + warped * warped));
                    this.numerators[i][3] = 0.0D;
                    this.numerators[i][4] = 0.0D;
                    this.denominators[i][0] = 1.0D;
                    this.denominators[i][1] = ((-8.0D + warped * 2.0D * warped) / (4.0D + 4.0D * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * warped + warped * warped));
                    this.denominators[i][2] = ((4.0D - 4.0D * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * warped + warped * warped) / (4.0D + 4.0D * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * warped + warped * warped));
                    this.denominators[i][3] = 0.0D;
                    this.denominators[i][4] = 0.0D;
                }
            } else if (this.filterType == 1) {
                // Type 1 inverts type 0 and scales it: its b taps are gain^(2/order) times type
                // 0's a polynomial, and its a taps are type 0's b polynomial, renormalised. Each
                // section therefore passes 1 at 0 Hz and gain^(2/order) at Nyquist.
                for (i = 0; i < this.order / 2; i++)
                {
                    this.numerators[i][0] = (Math.pow(linearGain, 2.0D / this.order) * (4.0D + 4.0D * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * warped + warped * warped) / (4.0D + 4.0D * Math.pow(linearGain, 1.0D / this.order) * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * warped + Math.pow(linearGain, 2.0D / this.order) * warped * warped));
                    this.numerators[i][1] = (Math.pow(linearGain, 2.0D / this.order) * (-8.0D + warped * 2.0D * warped) / (4.0D + 4.0D * Math.pow(linearGain, 1.0D / this.order) * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * warped + Math.pow(linearGain, 2.0D / this.order) * warped * warped));
                    this.numerators[i][2] = (Math.pow(linearGain, 2.0D / this.order) * (4.0D - 4.0D * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * warped + warped * warped) / (4.0D + 4.0D * Math.pow(linearGain, 1.0D / this.order) * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * warped + Math.pow(linearGain, 2.0D / this.order) * warped * warped));
                    this.numerators[i][3] = 0.0D;
                    this.numerators[i][4] = 0.0D;
                    this.denominators[i][0] = 1.0D;
                    this.denominators[i][1] = ((-8.0D + 2.0D * Math.pow(linearGain, 2.0D / this.order) * warped * warped) / (4.0D + 4.0D * Math.pow(linearGain, 1.0D / this.order) * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * warped + Math.pow(linearGain, 2.0D / this.order) * warped * warped));
                    this.denominators[i][2] = ((4.0D - 4.0D * Math.pow(linearGain, 1.0D / this.order) * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * warped + Math.pow(linearGain, 2.0D / this.order) * warped * warped) / (4.0D + 4.0D * Math.pow(linearGain, 1.0D / this.order) * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * warped + Math.pow(linearGain, 2.0D / this.order) * warped * warped));
                    this.denominators[i][3] = 0.0D;
                    this.denominators[i][4] = 0.0D;
                }
            } else if (this.filterType == 2) {
                // Type 2 uses fourth-order sections built from omega and warped, normalised by 16
                // + 16·c·omega + 4·(omega² + 2·warped²) + 4·c·omega·warped² + warped⁴. At z = 1
                // the b and a taps both sum to 16·warped⁴, and at z = −1 both alternating sums are
                // 256. Each section therefore passes 1 at 0 Hz and at Nyquist.
                for (i = 0; i < this.order / 2; i++)
                {
                    this.numerators[i][0] = ((16.0D + 16.0D * Math.pow(linearGain, 1.0D / this.order) * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega + 4.0D * (Math.pow(linearGain, 2.0D / this.order) * omega * omega + 2.0D * warped * warped) + 4.0D * Math.pow(linearGain, 1.0D / this.order) * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega * warped * warped + warped * warped * warped * warped) / (16.0D + 16.0D * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega + 4.0D * (omega * omega + 2.0D * warped * warped) + 4.0D * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega * warped * warped + warped * warped * warped * warped));
                    this.numerators[i][1] = ((-64.0D - 32.0D * Math.pow(linearGain, 1.0D / this.order) * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega + 8.0D * Math.pow(linearGain, 1.0D / this.order) * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega * warped * warped + 4.0D * warped * warped * warped * warped) / (16.0D + 16.0D * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega + 4.0D * (omega * omega + 2.0D * warped * warped) + 4.0D * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega * warped * warped + warped * warped * warped * warped));
                    this.numerators[i][2] = ((96.0D - 8.0D * (Math.pow(linearGain, 2.0D / this.order) * omega * omega + 2.0D * warped * warped) + 6.0D * warped * warped * warped * warped) / (16.0D + 16.0D * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega + 4.0D * (omega * omega + 2.0D * warped * warped) + 4.0D * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega * warped * warped + warped * warped * warped * warped));
                    this.numerators[i][3] = ((-64.0D + 32.0D * Math.pow(linearGain, 1.0D / this.order) * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega - 8.0D * Math.pow(linearGain, 1.0D / this.order) * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega * warped * warped + 4.0D * warped * warped * warped * warped) / (16.0D + 16.0D * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega + 4.0D * (omega * omega + 2.0D * warped * warped) + 4.0D * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega * warped * warped + warped * warped * warped * warped));
                    this.numerators[i][4] = ((16.0D - 16.0D * Math.pow(linearGain, 1.0D / this.order) * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega + 4.0D * (Math.pow(linearGain, 2.0D / this.order) * omega * omega + 2.0D * warped * warped) - 4.0D * Math.pow(linearGain, 1.0D / this.order) * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega * warped * warped + warped * warped * warped * warped) / (16.0D + 16.0D * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega + 4.0D * (omega * omega + 2.0D * warped * warped) + 4.0D * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega * warped * warped + warped * warped * warped * warped));

                    this.denominators[i][0] = 1.0D;
                    this.denominators[i][1] = ((-64.0D - 32.0D * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega + 8.0D * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega * warped * warped + 4.0D * warped * warped * warped * warped) / (16.0D + 16.0D * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega + 4.0D * (omega * omega + 2.0D * warped * warped) + 4.0D * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega * warped * warped + warped * warped * warped * warped));
                    this.denominators[i][2] = ((96.0D - 8.0D * (omega * omega + 2.0D * warped * warped) + 6.0D * warped * warped * warped * warped) / (16.0D + 16.0D * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega + 4.0D * (omega * omega + 2.0D * warped * warped) + 4.0D * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega * warped * warped + warped * warped * warped * warped));
                    this.denominators[i][3] = ((-64.0D + 32.0D * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega - 8.0D * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega * warped * warped + 4.0D * warped * warped * warped * warped) / (16.0D + 16.0D * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega + 4.0D * (omega * omega + 2.0D * warped * warped) + 4.0D * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega * warped * warped + warped * warped * warped * warped));
                    this.denominators[i][4] = ((16.0D - 16.0D * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega + 4.0D * (omega * omega + 2.0D * warped * warped) - 4.0D * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega * warped * warped + warped * warped * warped * warped) / (16.0D + 16.0D * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega + 4.0D * (omega * omega + 2.0D * warped * warped) + 4.0D * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega * warped * warped + warped * warped * warped * warped));
                }
            }
            else if (this.filterType == 3) {
                // Type 3 relates to type 2 as type 1 relates to type 0: its b taps are
                // gain^(2/order) times type 2's a polynomial and its a taps are type 2's b
                // polynomial. Each section therefore passes gain^(2/order) at both 0 Hz and
                // Nyquist.
                for (i = 0; i < this.order / 2; i++)
                {
                    this.numerators[i][0] = (Math.pow(linearGain, 2.0D / this.order) * (16.0D + 16.0D * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega + 4.0D * (omega * omega + 2.0D * warped * warped) + 4.0D * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega * warped * warped + warped * warped * warped * warped) / (16.0D + 16.0D * Math.pow(linearGain, 1.0D / this.order) * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega + 4.0D * (Math.pow(linearGain, 2.0D / this.order) * omega * omega + 2.0D * warped * warped) + 4.0D * Math.pow(linearGain, 1.0D / this.order) * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega * warped * warped + warped * warped * warped * warped));
                    this.numerators[i][1] = (Math.pow(linearGain, 2.0D / this.order) * (-64.0D - 32.0D * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega + 8.0D * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega * warped * warped + 4.0D * warped * warped * warped * warped) / (16.0D + 16.0D * Math.pow(linearGain, 1.0D / this.order) * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega + 4.0D * (Math.pow(linearGain, 2.0D / this.order) * omega * omega + 2.0D * warped * warped) + 4.0D * Math.pow(linearGain, 1.0D / this.order) * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega * warped * warped + warped * warped * warped * warped));
                    this.numerators[i][2] = (Math.pow(linearGain, 2.0D / this.order) * (96.0D - 8.0D * (omega * omega + 2.0D * warped * warped) + 6.0D * warped * warped * warped * warped) / (16.0D + 16.0D * Math.pow(linearGain, 1.0D / this.order) * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega + 4.0D * (Math.pow(linearGain, 2.0D / this.order) * omega * omega + 2.0D * warped * warped) + 4.0D * Math.pow(linearGain, 1.0D / this.order) * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega * warped * warped + warped * warped * warped * warped));
                    this.numerators[i][3] = (Math.pow(linearGain, 2.0D / this.order) * (-64.0D + 32.0D * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega - 8.0D * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega * warped * warped + 4.0D * warped * warped * warped * warped) / (16.0D + 16.0D * Math.pow(linearGain, 1.0D / this.order) * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega + 4.0D * (Math.pow(linearGain, 2.0D / this.order) * omega * omega + 2.0D * warped * warped) + 4.0D * Math.pow(linearGain, 1.0D / this.order) * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega * warped * warped + warped * warped * warped * warped));
                    this.numerators[i][4] = (Math.pow(linearGain, 2.0D / this.order) * (16.0D - 16.0D * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega + 4.0D * (omega * omega + 2.0D * warped * warped) - 4.0D * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega * warped * warped + warped * warped * warped * warped) / (16.0D + 16.0D * Math.pow(linearGain, 1.0D / this.order) * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega + 4.0D * (Math.pow(linearGain, 2.0D / this.order) * omega * omega + 2.0D * warped * warped) + 4.0D * Math.pow(linearGain, 1.0D / this.order) * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega * warped * warped + warped * warped * warped * warped));

                    this.denominators[i][0] = 1.0D;
                    this.denominators[i][1] = ((-64.0D - 32.0D * Math.pow(linearGain, 1.0D / this.order) * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega + 8.0D * Math.pow(linearGain, 1.0D / this.order) * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega * warped * warped + 4.0D * warped * warped * warped * warped) / (16.0D + 16.0D * Math.pow(linearGain, 1.0D / this.order) * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega + 4.0D * (Math.pow(linearGain, 2.0D / this.order) * omega * omega + 2.0D * warped * warped) + 4.0D * Math.pow(linearGain, 1.0D / this.order) * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega * warped * warped + warped * warped * warped * warped));
                    this.denominators[i][2] = ((96.0D - 8.0D * (Math.pow(linearGain, 2.0D / this.order) * omega * omega + 2.0D * warped * warped) + 6.0D * warped * warped * warped * warped) / (16.0D + 16.0D * Math.pow(linearGain, 1.0D / this.order) * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega + 4.0D * (Math.pow(linearGain, 2.0D / this.order) * omega * omega + 2.0D * warped * warped) + 4.0D * Math.pow(linearGain, 1.0D / this.order) * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega * warped * warped + warped * warped * warped * warped));
                    this.denominators[i][3] = ((-64.0D + 32.0D * Math.pow(linearGain, 1.0D / this.order) * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega - 8.0D * Math.pow(linearGain, 1.0D / this.order) * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega * warped * warped + 4.0D * warped * warped * warped * warped) / (16.0D + 16.0D * Math.pow(linearGain, 1.0D / this.order) * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega + 4.0D * (Math.pow(linearGain, 2.0D / this.order) * omega * omega + 2.0D * warped * warped) + 4.0D * Math.pow(linearGain, 1.0D / this.order) * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega * warped * warped + warped * warped * warped * warped));
                    this.denominators[i][4] = ((16.0D - 16.0D * Math.pow(linearGain, 1.0D / this.order) * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega + 4.0D * (Math.pow(linearGain, 2.0D / this.order) * omega * omega + 2.0D * warped * warped) - 4.0D * Math.pow(linearGain, 1.0D / this.order) * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega * warped * warped + warped * warped * warped * warped) / (16.0D + 16.0D * Math.pow(linearGain, 1.0D / this.order) * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega + 4.0D * (Math.pow(linearGain, 2.0D / this.order) * omega * omega + 2.0D * warped * warped) + 4.0D * Math.pow(linearGain, 1.0D / this.order) * Math.cos(Math.PI * (0.5D - (2.0D * (i + 1) - 1.0D) / (2.0D * this.order))) * omega * warped * warped + warped * warped * warped * warped));
                }
            }
            // Sections beyond order/2 pass the signal through so nothing is left over from a higher
            // order that was set earlier. apply() runs only the first order/2 sections, or all four
            // during a crossfade.
            for (i = this.order / 2; i < 4; i++)
            {
                for (int j = 0; j < 5; j++)
                {
                    this.numerators[i][j] = (j == 0) ? 1.0D : 0.0D;
                    this.denominators[i][j] = (j == 0) ? 1.0D : 0.0D;
                }
            }
            // New coefficients start from zeroed delay lines. On the crossfade path, apply has
            // already copied the old lines into the previous arrays before this call.
            for (i = 0; i < this.order / 2; i++)
            {
                for (int k = 0; k < 4; k++)
                {
                    this.inputHistoryLeft[i][k] = 0.0D;
                    this.outputHistoryLeft[i][k] = 0.0D;
                    this.inputHistoryRight[i][k] = 0.0D;
                    this.outputHistoryRight[i][k] = 0.0D;
                }
            }
            // Only startPlay clears this again.
            this.coefficientsReady = true;
    }

    /**
     * Set by the setters and by the drift test in apply. apply acts on it only while no crossfade
     * is running, so a change that arrives mid-fade stays pending until the fade ends.
     */
    private transient boolean needsRecalculation;
    /**
     * A value of 1 means no fade is running. Values between 0 and 1 are the old chain's share of
     * the blend and fall by 1/sampleRate per frame.
     */
    private transient float crossfadeProgress;
    private transient float previousGain;
    /**
     * These hold the automation offsets in force when coefficients were last built, and the drift
     * test in apply compares each frame's offsets against them.
     */
    private transient float lastLowAutomationValue;
    private transient float lastHighAutomationValue;
    private transient float lastGainAutomationValue;

    /**
     * Filters one interleaved block in place and returns true on every path. Each frame reads the
     * automations, may start a crossfaded rebuild, runs channel 0 (and channel 1 when channels >
     * 1) through the cascade, and writes the result according to channelSelection and the
     * selection bounds. Filter state lives in fields, so consecutive calls continue one stream.
     */
    public boolean apply(int[] samples, int[] sideChainSamples, int channels, int channelSelection, float sampleRate, double time, double selectionStart, double selectionEnd)
    {
        // This is the time per array element, not per frame: stereo at 44100 Hz gives 1/88200, so
        // index i = 2 (frame 1) lies 1/44100 s after time.
        double sampleDuration = 1.0D / (sampleRate * channels);
        double blockTime = time;
        float lowOffset = 0.0F;
        float highOffset = 0.0F;
        float gainOffset = 0.0F;
        double input;

        // The first block after construction or startPlay builds coefficients from the automation
        // values at the block start. Those values become the reference for the per-frame drift
        // test.
        if (!this.coefficientsReady)
        {
            if (this.lowFrequencyAutomation.getIsActive()) {
                lowOffset = this.lowFrequencyAutomation.getValueAt(blockTime);
            }
            if (this.highFrequencyAutomation.getIsActive()) {
                highOffset = this.highFrequencyAutomation.getValueAt(blockTime);
            }
            if (this.gainAutomation.getIsActive()) {
                gainOffset = this.gainAutomation.getValueAt(blockTime);
            }
            updateCoefficients(sampleRate, lowOffset, highOffset, gainOffset);
            this.lastLowAutomationValue = lowOffset;
            this.lastHighAutomationValue = highOffset;
            this.lastGainAutomationValue = gainOffset;
        }
        // A block that ends before selectionStart or begins after selectionEnd is returned
        // unchanged, and a negative bound leaves that side open. The filter histories do not
        // advance over such a block.
        if ((selectionStart >= 0.0D) && (time + samples.length * sampleDuration < selectionStart)) {
            return true;
        }
        if ((selectionEnd >= 0.0D) && (time > selectionEnd)) {
            return true;
        }
        // Declared outside the frame loop; the previous outputs are computed fresh and blended
        // only while a crossfade is running.
        double leftOut = 0.0D;
        double previousLeftOut = 0.0D;
        double rightOut = 0.0D;
        double previousRightOut = 0.0D;
        // Each iteration is one frame: index i is the frame's first channel and i + 1 its second.
        for (int i = 0; i < samples.length; i += channels)
        {
            double sampleTime = time + i * sampleDuration;

            float lowValue = 0.0F;
            if (this.lowFrequencyAutomation.getIsActive()) {
                lowValue = this.lowFrequencyAutomation.getValueAt(sampleTime);
            }
            float highValue = 0.0F;
            float gainValue;
            if (this.highFrequencyAutomation.getIsActive()) {
                highValue = this.highFrequencyAutomation.getValueAt(sampleTime);
            }
            gainValue = 0.0F;
            if (this.gainAutomation.getIsActive()) {
                gainValue = this.gainAutomation.getValueAt(sampleTime);
            }
            // Recalculate once an automated value has moved by more than about 1.4%
            if ((this.crossfadeProgress >= 1.0F) && (((gainValue == 0.0F) && (this.lastGainAutomationValue != 0.0F)) || ((gainValue != 0.0F) && (this.lastGainAutomationValue == 0.0F)) || (Math.abs((this.lowFrequency + this.lastLowAutomationValue) / (this.lowFrequency + lowValue)) > 1.014D) || (Math.abs((this.lowFrequency + lowValue) / (this.lowFrequency + this.lastLowAutomationValue)) > 1.014D) || (Math.abs((this.highFrequency + highValue) / (this.highFrequency + this.lastHighAutomationValue)) > 1.014D) || (Math.abs((this.highFrequency + this.lastHighAutomationValue) / (this.highFrequency + highValue)) > 1.014D) || (Math.abs((this.gain + gainValue) / (this.gain + this.lastGainAutomationValue)) > 1.014D) || (Math.abs((this.gain + this.lastGainAutomationValue) / (this.gain + gainValue)) > 1.014D)))
            {
                // The new offsets become the reference, so the next trigger needs another move of
                // about 1.4% from here.
                this.needsRecalculation = true;
                this.lastLowAutomationValue = lowValue;
                this.lastHighAutomationValue = highValue;
                this.lastGainAutomationValue = gainValue;
            }
            if ((this.needsRecalculation) && (this.crossfadeProgress >= 1.0F))
            {
                // Keep the old filter running so its output can be crossfaded into the new one
                for (int j = 0; j < this.numerators.length; j++) {
                    for (int k = 0; k < this.numerators[j].length; k++)
                    {
                        this.previousNumerators[j][k] = this.numerators[j][k];
                        this.previousDenominators[j][k] = this.denominators[j][k];
                    }
                }
                for (int j = 0; j < 4; j++) {
                    for (int k = 0; k < 4; k++)
                    {
                        this.previousInputHistoryLeft[j][k] = this.inputHistoryLeft[j][k];
                        this.previousOutputHistoryLeft[j][k] = this.outputHistoryLeft[j][k];
                        this.previousInputHistoryRight[j][k] = this.inputHistoryRight[j][k];
                        this.previousOutputHistoryRight[j][k] = this.outputHistoryRight[j][k];

                        this.inputHistoryLeft[j][k] = 0.0D;
                        this.outputHistoryLeft[j][k] = 0.0D;
                        this.inputHistoryRight[j][k] = 0.0D;
                        this.outputHistoryRight[j][k] = 0.0D;
                    }
                }
                // Builds the new coefficients from this frame's offsets.
                updateCoefficients(sampleRate, lowValue, highValue, gainValue);
                this.needsRecalculation = false;
                float fadeLength = 1.0F;
                // The fade starts just below 1, and the decrement that follows already puts the
                // first faded frame at 1 − 2/sampleRate. Progress then drops by 1/sampleRate per
                // frame, so with fadeLength 1 the fade lasts about 44100 frames at 44100 Hz, or
                // one second.
                this.crossfadeProgress = (1.0F - 1.0F / (sampleRate * fadeLength));
            }
            if (this.crossfadeProgress < 1.0F)
            {
                float fadeLength = 1.0F;
                this.crossfadeProgress -= 1.0F / (sampleRate * fadeLength);
            }
            // Once the fade runs out, progress returns to 1, only the new chain runs and the drift
            // test resumes.
            if (this.crossfadeProgress <= 0.0F) {
                this.crossfadeProgress = 1.0F;
            }
            // During a fade all four sections run on both coefficient sets, because the old
            // setting may have used more sections than the new one. Sections beyond each set's
            // order are pass-through and leave the signal unchanged.
            for (int k = 0; k < (this.crossfadeProgress < 1.0F ? 4 : this.order / 2); k++)
            {
                // Section 0 reads the raw sample. Every later section reads the output that the
                // section before it stored in slot 3 earlier in this same frame, which chains the
                // sections in series.
                if (k == 0) {
                    input = samples[i];
                } else {
                    input = this.outputHistoryLeft[(k - 1)][3];
                }
                // This is the difference equation y = b0·x + b1·x[n−1] + … + b4·x[n−4] − a1·y[n−1]
                // − … − a4·y[n−4], with slot 3 holding n−1 and slot 0 holding n−4.
                leftOut = this.numerators[k][0] * input + this.numerators[k][1] * this.inputHistoryLeft[k][3] + this.numerators[k][2] * this.inputHistoryLeft[k][2] + this.numerators[k][3] * this.inputHistoryLeft[k][1] + this.numerators[k][4] * this.inputHistoryLeft[k][0] - this.denominators[k][1] * this.outputHistoryLeft[k][3] - this.denominators[k][2] * this.outputHistoryLeft[k][2] - this.denominators[k][3] * this.outputHistoryLeft[k][1] - this.denominators[k][4] * this.outputHistoryLeft[k][0];

                // The ascending order of assignments moves each slot before it is overwritten,
                // which leaves slot 3 free for the newest value.
                this.inputHistoryLeft[k][0] = this.inputHistoryLeft[k][1];
                this.inputHistoryLeft[k][1] = this.inputHistoryLeft[k][2];
                this.inputHistoryLeft[k][2] = this.inputHistoryLeft[k][3];
                this.inputHistoryLeft[k][3] = input;

                this.outputHistoryLeft[k][0] = this.outputHistoryLeft[k][1];
                this.outputHistoryLeft[k][1] = this.outputHistoryLeft[k][2];
                this.outputHistoryLeft[k][2] = this.outputHistoryLeft[k][3];
                this.outputHistoryLeft[k][3] = leftOut;
                // The old chain filters the same input with the coefficients and histories saved
                // at the fade start, so its output stays continuous until the blend drops it.
                if ((this.crossfadeProgress < 1.0F) && (this.crossfadeProgress > 0.0F))
                {
                    if (k == 0) {
                        input = samples[i];
                    } else {
                        input = this.previousOutputHistoryLeft[(k - 1)][3];
                    }
                    previousLeftOut = this.previousNumerators[k][0] * input + this.previousNumerators[k][1] * this.previousInputHistoryLeft[k][3] + this.previousNumerators[k][2] * this.previousInputHistoryLeft[k][2] + this.previousNumerators[k][3] * this.previousInputHistoryLeft[k][1] + this.previousNumerators[k][4] * this.previousInputHistoryLeft[k][0] - this.previousDenominators[k][1] * this.previousOutputHistoryLeft[k][3] - this.previousDenominators[k][2] * this.previousOutputHistoryLeft[k][2] - this.previousDenominators[k][3] * this.previousOutputHistoryLeft[k][1] - this.previousDenominators[k][4] * this.previousOutputHistoryLeft[k][0];

                    this.previousInputHistoryLeft[k][0] = this.previousInputHistoryLeft[k][1];
                    this.previousInputHistoryLeft[k][1] = this.previousInputHistoryLeft[k][2];
                    this.previousInputHistoryLeft[k][2] = this.previousInputHistoryLeft[k][3];
                    this.previousInputHistoryLeft[k][3] = input;

                    this.previousOutputHistoryLeft[k][0] = this.previousOutputHistoryLeft[k][1];
                    this.previousOutputHistoryLeft[k][1] = this.previousOutputHistoryLeft[k][2];
                    this.previousOutputHistoryLeft[k][2] = this.previousOutputHistoryLeft[k][3];
                    this.previousOutputHistoryLeft[k][3] = previousLeftOut;
                }
                // Channel 1 runs the same cascade with its own histories and the shared
                // coefficients; with more than two channels, only the first two in each frame are
                // processed.
                if (channels > 1)
                {
                    if (k == 0) {
                        input = samples[(i + 1)];
                    } else {
                        input = this.outputHistoryRight[(k - 1)][3];
                    }
                    rightOut = this.numerators[k][0] * input + this.numerators[k][1] * this.inputHistoryRight[k][3] + this.numerators[k][2] * this.inputHistoryRight[k][2] + this.numerators[k][3] * this.inputHistoryRight[k][1] + this.numerators[k][4] * this.inputHistoryRight[k][0] - this.denominators[k][1] * this.outputHistoryRight[k][3] - this.denominators[k][2] * this.outputHistoryRight[k][2] - this.denominators[k][3] * this.outputHistoryRight[k][1] - this.denominators[k][4] * this.outputHistoryRight[k][0];

                    this.inputHistoryRight[k][0] = this.inputHistoryRight[k][1];
                    this.inputHistoryRight[k][1] = this.inputHistoryRight[k][2];
                    this.inputHistoryRight[k][2] = this.inputHistoryRight[k][3];
                    this.inputHistoryRight[k][3] = input;

                    this.outputHistoryRight[k][0] = this.outputHistoryRight[k][1];
                    this.outputHistoryRight[k][1] = this.outputHistoryRight[k][2];
                    this.outputHistoryRight[k][2] = this.outputHistoryRight[k][3];
                    this.outputHistoryRight[k][3] = rightOut;
                    if ((this.crossfadeProgress < 1.0F) && (this.crossfadeProgress > 0.0F))
                    {
                        if (k == 0) {
                            input = samples[(i + 1)];
                        } else {
                            input = this.previousOutputHistoryRight[(k - 1)][3];
                        }
                        previousRightOut = this.previousNumerators[k][0] * input + this.previousNumerators[k][1] * this.previousInputHistoryRight[k][3] + this.previousNumerators[k][2] * this.previousInputHistoryRight[k][2] + this.previousNumerators[k][3] * this.previousInputHistoryRight[k][1] + this.previousNumerators[k][4] * this.previousInputHistoryRight[k][0] - this.previousDenominators[k][1] * this.previousOutputHistoryRight[k][3] - this.previousDenominators[k][2] * this.previousOutputHistoryRight[k][2] - this.previousDenominators[k][3] * this.previousOutputHistoryRight[k][1] - this.previousDenominators[k][4] * this.previousOutputHistoryRight[k][0];

                        this.previousInputHistoryRight[k][0] = this.previousInputHistoryRight[k][1];
                        this.previousInputHistoryRight[k][1] = this.previousInputHistoryRight[k][2];
                        this.previousInputHistoryRight[k][2] = this.previousInputHistoryRight[k][3];
                        this.previousInputHistoryRight[k][3] = input;

                        this.previousOutputHistoryRight[k][0] = this.previousOutputHistoryRight[k][1];
                        this.previousOutputHistoryRight[k][1] = this.previousOutputHistoryRight[k][2];
                        this.previousOutputHistoryRight[k][2] = this.previousOutputHistoryRight[k][3];
                        this.previousOutputHistoryRight[k][3] = previousRightOut;
                    }
                }
            }
            if ((this.crossfadeProgress < 1.0F) && (this.crossfadeProgress > 0.0F))
            {
                // At progress 0.75 the output is 75% old chain and 25% new, and as progress falls
                // the mix moves toward the new response.
                leftOut = this.crossfadeProgress * previousLeftOut + (1.0F - this.crossfadeProgress) * leftOut;
                if (channels > 1) {
                    rightOut = this.crossfadeProgress * previousRightOut + (1.0F - this.crossfadeProgress) * rightOut;
                }
            }
            // The effect fades in and out over 50 ms at the selection edges
            if ((channels < 2) || (channelSelection == 0) || (channelSelection == 1)) {
                // Frames before selectionStart keep the dry sample, although the filter has
                // already advanced over them.
                if (!(sampleTime < selectionStart))
                {
                    if (sampleTime < selectionStart + 0.05D)
                    {
                        // Twenty-five milliseconds after selectionStart, fade is 0.5 and the
                        // result is an even mix of dry and filtered. The clamp keeps the value
                        // inside int range before the cast.
                        double fade = (sampleTime - selectionStart) / 0.05D;

                        samples[i] = ((int)Math.min(Math.max((1.0D - fade) * samples[i] + fade * leftOut, -2147483648.0D), 2147483647.0D));
                    }
                    else if (!(sampleTime < selectionEnd - 0.05D) && !(selectionEnd < 0.0D))
                    {
                        if (sampleTime < selectionEnd)
                        {
                            // Ten milliseconds before selectionEnd, fade is 0.2, giving 80% dry.
                            // Frames at or after selectionEnd stay dry, and a negative
                            // selectionEnd skips this branch.
                            double fade = (selectionEnd - sampleTime) / 0.05D;

                            samples[i] = ((int)Math.min(Math.max((1.0D - fade) * samples[i] + fade * leftOut, -2147483648.0D), 2147483647.0D));
                        }
                    }
                    else {
                        // Away from the selection edges, or when the end is open, the filtered
                        // value replaces the sample.
                        samples[i] = ((int)Math.min(Math.max(leftOut, -2147483648.0D), 2147483647.0D));
                    }
                }
            }
            // Channel 1 is written only for multichannel input with channelSelection 0 or 2.
            // Together with the channel 0 test, selection 0 writes both channels, 1 only the first
            // and 2 only the second, and the filter state of an unwritten channel still advances.
            if ((channels <= 1) || ((channelSelection != 0) && (channelSelection != 2)) || (sampleTime < selectionStart)) {
                continue;
            }
            // Uses the same 50 ms ramps and selection bounds as channel 0, applied to the element
            // at i + 1.
            if (sampleTime < selectionStart + 0.05D)
            {
                double fade = (sampleTime - selectionStart) / 0.05D;

                samples[(i + 1)] = ((int)Math.min(Math.max((1.0D - fade) * samples[(i + 1)] + fade * rightOut, -2147483648.0D), 2147483647.0D));
            }
            else if (!(sampleTime < selectionEnd - 0.05D) && !(selectionEnd < 0.0D))
            {
                if (sampleTime < selectionEnd)
                {
                    double fade = (selectionEnd - sampleTime) / 0.05D;

                    samples[(i + 1)] = ((int)Math.min(Math.max((1.0D - fade) * samples[(i + 1)] + fade * rightOut, -2147483648.0D), 2147483647.0D));
                }
            }
            else {
                samples[(i + 1)] = ((int)Math.min(Math.max(rightOut, -2147483648.0D), 2147483647.0D));
            }
        }
        return true;
    }
}
