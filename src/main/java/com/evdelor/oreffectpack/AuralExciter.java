/*
 * Splits each interleaved int block into high and low bands with a pair of FIR kernels built at a
 * crossover frequency, waveshapes the high band with one of five curves against a drive threshold,
 * and writes back dry·(low + high) + wet·shaped. Incoming blocks are pushed into a history of rows
 * so the kernels can reach back across block boundaries. The setters clamp their parameter and
 * fire an undo event only when a notified value differs from the last committed one. readObject
 * and writeObject share a fixed field order, and the committed values are synced to what was
 * loaded. startPlay resets the history, shaping memory and kernels, and apply rebuilds the kernels
 * lazily.
 */
package com.evdelor.oreffectpack;

public class AuralExciter extends com.evdelor.oreffect.Undo implements com.evdelor.oreffect.AutomationOwnerInterface, com.evdelor.oreffect.EffectInterface {

    public static final String[] stringTable = {
        new LongArrayStringDecoder(new long[]{-2443674267515208128L,-8857925594231636622L,8327117114130541705L}).toString(),
        new LongArrayStringDecoder(new long[]{4719691083738956244L,-2295794714901136218L,8951989545806786651L}).toString(),
        new LongArrayStringDecoder(new long[]{-6790549987472547002L,8092735033648749728L}).toString(),
        new LongArrayStringDecoder(new long[]{-7009682198058309911L,-1226503418079148274L}).toString(),
        new LongArrayStringDecoder(new long[]{8274652123605030092L,-2760401631576328046L}).toString()};

    /**
     * Crossover in Hz, kept in 20..20000 by setFrequency; apply adds the frequency automation
     * value as an offset before updateFilter clamps the sum again.
     */
    float frequency = 4000.0f;
    /**
     * Selects the shaping curve in apply: 0 hard clip, 1 cubic soft clip, 2 arctangent knee, 3
     * cubic knee, and 4 (the switch default) the cubic knee applied only when a sample is not
     * above the previous one.
     */
    int mode = 0;
    /**
     * Shaping threshold in dB, kept in -50..0 by setDrive, so the linear threshold 10^(drive/20)
     * lies between about 0.00316 and 1; the default -15 dB gives about 0.178.
     */
    float drive = -15.0f;

    /**
     * Linear gains in 0..1: dry scales the unshaped low plus high band, wet scales the shaped high
     * band; mix automations add a percent offset on top in apply.
     */
    float dryMix  = 1.0f;
    float wetMix = 1.0f;

    /**
     * getAutomation exposes these by index in this order, and writeObject and readObject save and
     * load them in the same order, so all three must change together.
     */
    private com.evdelor.oreffect.Automation frequencyAutomation;
    private com.evdelor.oreffect.Automation driveAutomation;
    private com.evdelor.oreffect.Automation dryMixAutomation;
    private com.evdelor.oreffect.Automation wetMixAutomation;

    /**
     * Indices used by getAutomation; frequency and drive use the literal indices 0 and 1.
     */
    public static final byte AUTOMATION_DRYMIX = 2;
    public static final byte AUTOMATION_WETMIX = 3;

    /**
     * High-pass (A) and low-pass (B) kernels of tapCount taps, refilled by updateFilter; being
     * transient, they are rebuilt rather than stored.
     */
    private transient float[] filterTapsA;
    private transient float[] filterTapsB;
    private transient int tapCount;
    /**
     * Cleared when the frequency actually changes and by startPlay; apply rebuilds the kernels
     * before filtering whenever it is false.
     */
    private transient boolean coefficientsReady;

    /**
     * Like the other committed values, this starts at the current frequency, so a notified
     * frequency set fires an undo event only when it changes the frequency.
     */
    private transient float committedFrequency = frequency;
    private transient int committedMode = mode;
    private transient float committedDrive = drive;

    private transient float committedDryMix  = dryMix;
    private transient float committedWetMix  = wetMix;

    /**
     * Passed to translator.load here and in setLanguage.
     */
    private transient String language = new LongArrayStringDecoder(new long[]{506939243055778181L,-3239392201618610916L}).toString();

    transient Translator translator = new Translator();

    /**
     * Last high-band sample per channel in -1..1, which mode 4 compares against; startPlay zeroes
     * both.
     */
    private transient float previousLeft, previousRight;
    /**
     * Automation offset the current kernels were built for, the reference for the drift test in
     * apply.
     */
    private transient float lastFrequencyOffset;
    /**
     * Holds recent input blocks as rows so each output frame can read tapCount frames back across
     * block boundaries.
     */
    private transient IntRingBuffer history;

    /**
     * Titles are translated once here, so a later setLanguage does not retitle these automations.
     * The frequency range of ±20000 is an offset added to frequency, and the mix ranges of ±100
     * are percent offsets scaled by 0.01 in apply.
     */
    public AuralExciter() {
        translator.load(new LongArrayStringDecoder(new long[]{1640888623340564827L,-6044049451168727553L,602872866883285365L}).toString(), language);

        frequencyAutomation = new com.evdelor.oreffect.Automation();
        frequencyAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[]{3673643108094360320L,-6824520408003258859L,-676470986761454241L,6904382698310082947L}).toString()));
        frequencyAutomation.setMinimum(-20000.0f);
        frequencyAutomation.setMaximum(20000.0f);
        frequencyAutomation.setDisplayLabel("Hz");
        frequencyAutomation.setDisplayDecimals(0);

        driveAutomation = new com.evdelor.oreffect.Automation();
        driveAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[]{-6835404050306130618L,-5804141027795924767L,-6558230765159240746L,-5024877118933061959L}).toString()));
        driveAutomation.setMinimum(-50.0f);
        driveAutomation.setMaximum(50.0f);
        driveAutomation.setDisplayLabel("dB");
        driveAutomation.setDisplayDecimals(1);

        dryMixAutomation = new com.evdelor.oreffect.Automation();
        dryMixAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[]{5632071506166165295L,-4847531950901809062L,-1443191617035198876L,-9168552662591393444L}).toString()));
        dryMixAutomation.setMinimum(-100.0f);
        dryMixAutomation.setMaximum(100.0f);
        dryMixAutomation.setDisplayLabel("%");
        dryMixAutomation.setDisplayDecimals(0);

        wetMixAutomation = new com.evdelor.oreffect.Automation();
        wetMixAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[]{5062050276248488087L,-5433074615760785421L,7698164103719481336L,6129730427378906272L}).toString()));
        wetMixAutomation.setMinimum(-100.0f);
        wetMixAutomation.setMaximum(100.0f);
        wetMixAutomation.setDisplayLabel("%");
        wetMixAutomation.setDisplayDecimals(0);

        filterTapsA = null;
        filterTapsB = null;
        tapCount = 0;
        coefficientsReady = false;

        previousLeft = 0.0f;
        previousRight = 0.0f;
        lastFrequencyOffset = 0.0f;

        history = new IntRingBuffer();
    }

    /**
     * Clamps to 20..20000 after printing a warning for out-of-range input. With notify set and a
     * value differing from the committed one, the field briefly holds the committed value while
     * the undo event is built, then the new value is committed. Without notify only the field
     * changes. Example: committed 4000, then 5000 without notify, then 6000 with notify, builds
     * one event while frequency reads 4000.
     */
    public final void setFrequency(float frequency_in, boolean notify) {
        if ((frequency_in < 20.0f) || (frequency_in > 20000.0f)) {
            String warn = new LongArrayStringDecoder(new long[]{-2177614335249764629L,-6145285934276162430L,307672489951315418L,858282321320709992L,6102312237282813273L,3363938221305662613L,-6297784065025441245L,6786343205066122593L}).toString();
            System.out.println(warn);
        }
        // clamp
        frequency_in = Math.max(20f, Math.min(20000f, frequency_in));
        // Any real change, notified or not, forces a kernel rebuild on the next apply.
        if (frequency != frequency_in)
            coefficientsReady = false;
        if ((notify) && (committedFrequency != frequency_in)) {
            frequency = committedFrequency;
            fireUndoEvent(new com.evdelor.oreffect.UndoEvent(this, translator.translate(new LongArrayStringDecoder(new long[]{2142375922703869166L,-1582481638930558374L,-2115331458910672668L,988299219000469161L,3177506781087004134L}).toString())));
            committedFrequency = frequency_in;
        }
        frequency = frequency_in;
    }

    /**
     * Same commit pattern as setFrequency over 0..4; no kernel rebuild follows because mode only
     * affects shaping.
     */
    public final void setMode(int mode_in, boolean notify) {
        if ((mode_in < 0) || (mode_in > 4)) {
            String warn = new LongArrayStringDecoder(new long[]{-2803023869616437871L,2603148744266553154L,-3304217856561091720L,-7283625166279457528L,-4055216593727314858L,1259038063909471257L,1905795150570919516L}).toString();
            System.out.println(warn);
        }
        // clamp
        mode_in = Math.max(0, Math.min(4, mode_in));
        if ((committedMode != mode_in) && (notify)) {
            mode = committedMode;
            fireUndoEvent(new com.evdelor.oreffect.UndoEvent(this, translator.translate(new LongArrayStringDecoder(new long[]{6026914934692486898L,-9005437401855520835L,-7466337534741812049L,1241190913595335202L}).toString())));
            committedMode = mode_in;
        }
        mode = mode_in;
    }

    /**
     * Same commit pattern, but clamped to -50..0 dB, narrower than the automation's ±50; apply
     * clamps drive plus automation to -50..0 again.
     */
    public final void setDrive(float drive_in, boolean notify) {
        if ((drive_in < -50.0f) || (drive_in > 0.0f)) {
            String warn = new LongArrayStringDecoder(new long[]{4785288303904884186L,3258824775182105716L,-3521186969874320015L,-3705089811491143343L,-8334428458114588713L,9076180413059404093L,5861112756064151723L,3429568034143021031L}).toString();
            System.out.println(warn);
        }
        drive_in = Math.max(-50f, Math.min(0f, drive_in));
        if ((committedDrive != drive_in) && (notify)) {
            drive = committedDrive;
            fireUndoEvent(new com.evdelor.oreffect.UndoEvent(this, translator.translate(new LongArrayStringDecoder(new long[]{-1987809810212906500L,4567613494926840602L,5694020562650091228L,-5683456728922550277L,8397710923358745736L}).toString())));
            committedDrive = drive_in;
        }
        drive = drive_in;
    }

    /**
     * Clamps to 0..1; undoable plays the part that notify plays in the other setters.
     */
    public void setDryMix(float value_in, boolean undoable) {
        if ((value_in < 0f) || (value_in > 1f)) {
            String warn = new LongArrayStringDecoder(new long[]{4510853743714414397L,-5154909508405348426L,-5391345702444286280L,4289543584955352543L,-540419569460330158L,2846886699039958810L,9095677014245398898L,-2233225954807054350L}).toString();
            System.out.println(warn);
        }
        value_in = Math.min(1, Math.max(0, value_in));
        if ((committedDryMix != value_in) && (undoable)) {
            dryMix = committedDryMix;
            fireUndoEvent(new com.evdelor.oreffect.UndoEvent(this, translator.translate(new LongArrayStringDecoder(new long[]{-8025010534493921262L,5726128533321700048L,5956892170313944311L,-8745266561366545677L,8120272578680109754L}).toString())));
            committedDryMix = value_in;
        }
        dryMix = value_in;
    }

    /**
     * Mirrors setDryMix for the wet gain.
     */
    public void setWetMix(float value_in, boolean undoable) {
        if ((value_in < 0) || (value_in > 1)) {
            String warn = new LongArrayStringDecoder(new long[]{-1465483213063446856L,-2018125017488912485L,5186563464069371626L,1819445436539896405L,227929174470798167L,587747337661047137L,2318126470010107760L,-8552233394002884239L}).toString();
            System.out.println(warn);
        }
        value_in = Math.min(1, Math.max(0, value_in));
        if ((committedWetMix != value_in) && (undoable)) {
            wetMix = committedWetMix;
            fireUndoEvent(new com.evdelor.oreffect.UndoEvent(this, translator.translate(new LongArrayStringDecoder(new long[]{3460078406043962452L,2060584546748924149L,-1984467419420518506L,-2442532537636087103L,972043802895440626L}).toString())));
            committedWetMix = value_in;
        }
        wetMix = value_in;
    }

    @Override
    public boolean allowsSideChaining() {
        return false;
    }

    @Override
    public boolean startPlay() {
        previousLeft = 0.0f;
        previousRight = 0.0f;
        history.reset();
        coefficientsReady = false;
        return true;
    }

    @Override
    public void stopPlay() {
    }

    @Override
    public boolean hasData() {
        // Reports data while the history, which always keeps a row, still holds a non-silent
        // sample.
        return history.holdsSound();
    }

    @Override
    public boolean readObject(com.evdelor.oreffect.ReadInterface ri) {
        try {
            float version = ri.readFloat();
            frequency = ri.readFloat();
            mode = ri.readInt();
            drive = ri.readFloat();
            // Read and dropped; writeObject writes 0 here.
            ri.readFloat();
            float wet = ri.readFloat(); // level in dB
            if (!(version > 3.0f)) {
                // convert dB to a linear factor 10^(dB/20)
                float fac = (float) Math.exp(wet * dbScale);
                wetMix += fac - 1f;
            } else {
                dryMix = ri.readFloat();
                wetMix = ri.readFloat();
                if (!frequencyAutomation.read(ri))
                    return false;
                if (!driveAutomation.read(ri))
                    return false;
                if (!dryMixAutomation.read(ri))
                    return false;
                if (!wetMixAutomation.read(ri))
                    return false;
            }
        } catch (java.io.IOException ioe) {
            String warn = new LongArrayStringDecoder(new long[]{8037168468397326105L,-1612281560574522359L,-5659524573275554368L,-3040262039799121084L,-2130895105912332443L,-6802587247849778407L}).toString() + ioe;
            System.out.println(warn);
            return false;
        }
        // After a load the next notified setter fires an undo event only if it changes a loaded
        // value.
        committedFrequency = frequency;
        committedMode = mode;
        committedDrive = drive;
        committedDryMix = dryMix;
        committedWetMix = wetMix;
        return true;
    }

    @Override
    public boolean writeObject(com.evdelor.oreffect.WriteInterface wi) {
        try {
            wi.writeFloat(9.0f); // version number
            wi.writeFloat(frequency);
            wi.writeInt(mode);
            wi.writeFloat(drive);
            wi.writeFloat(0f);
            wi.writeFloat(0f); // legacy wet level in dB
            wi.writeFloat(dryMix);
            wi.writeFloat(wetMix);
            if (!frequencyAutomation.save(wi))
                return false;
            if (!driveAutomation.save(wi))
                return false;
            if (!dryMixAutomation.save(wi))
                return false;
            if (!wetMixAutomation.save(wi))
                return false;
        } catch (java.io.IOException ioe) {
            String warn = new LongArrayStringDecoder(new long[]{866777222764572909L,6851866835961106543L,-5428157841514997698L,-5165976003536922549L,7393395785737474534L,3990538390749332777L}).toString() + ioe;
            System.out.println(warn);
            return false;
        }
        return true;
    }

    @Override
    public void setLanguage(String language_in) {
        language = language_in;
        translator.load(new LongArrayStringDecoder(new long[]{7565893158294350770L,-3503132339549681962L,-3504136103162008931L}).toString(), language);
    }

    @Override
    public int getNumAutomations() {
        return 4;
    }

    @Override
    public com.evdelor.oreffect.Automation getAutomation(int index) {
        switch (index) {
            case 0: return frequencyAutomation;
            case 1: return driveAutomation;
            case AUTOMATION_DRYMIX: return dryMixAutomation;
            case AUTOMATION_WETMIX: return wetMixAutomation;
        }
        return null;
    }

    /**
     * Tap count is four frames per 2000th of the sample rate, truncated and then made odd: 44100
     * Hz gives 88.2, then 88, then 89 taps; 48000 Hz gives 97. Arrays are reallocated only when
     * the count changes. The crossover is frequency plus the offset clamped to 20..20000, so 4000
     * Hz with a -5000 offset gives 20 Hz.
     */
    private void updateFilter(float samplerate, float freqOffset) {
        tapCount = (int) (4.0 / (2000f / samplerate));
        if ((tapCount % 2) != 1)
            tapCount += 1;
        if (filterTapsA == null)
            filterTapsA = new float[tapCount];
        if (filterTapsA.length != tapCount)
            filterTapsA = new float[tapCount];
        if (filterTapsB == null)
            filterTapsB = new float[tapCount];
        if (filterTapsB.length != tapCount)
            filterTapsB = new float[tapCount];

        float crossoverFrequency, crossoverFrequencyOffset;
        crossoverFrequencyOffset = freqOffset;
        crossoverFrequency = Math.min(20000f, Math.max(20f, frequency + crossoverFrequencyOffset));
        FilterMath.highPassKernel(filterTapsA, crossoverFrequency, samplerate);
        FilterMath.lowPassKernel(filterTapsB, crossoverFrequency, samplerate);
        coefficientsReady = true;
    }

    @Override
    public boolean apply(int[] samples, int[] sideChain, int channels, int selCh, float samplerate, double currentTime, double tsOut, double tsIn) {

        // Seconds per array slot, so stepping one frame of channels slots advances 1/samplerate;
        // stereo at 48000 Hz gives about 10.4 µs per slot.
        double timeInc = (1.0 / (samplerate * channels));
        if ((tsOut >= 0) && (((currentTime + ((samples.length) * timeInc)) < tsOut)))
            return true;
        if ((tsIn >= 0) && (currentTime > tsIn)) // empty, all over
            return true;

        double tempTime = currentTime;
        // get the filter coefficients
        if (!coefficientsReady) {
            float freqOffset = 0;
            if (frequencyAutomation.getIsActive())
                freqOffset = frequencyAutomation.getValueAt(tempTime);
            updateFilter(samplerate, freqOffset);
            lastFrequencyOffset = freqOffset;
        }

        // Rows needed to cover the lookback plus margin: 89 taps, stereo and a 1024-slot block
        // give 2 + (int)(178/1024) + 1 = 3.
        history.allocate(2 + (int) ((float)tapCount * (float)channels/samples.length) + 1, samples.length);
        history.push(samples);

        // seek the start position
        float[] procsamplesb = new float[samples.length];
        float[] procsamplesa = new float[samples.length];

        // The read start lies tapCount frames before the end of the last row. The column is walked
        // back one whole block at a time, moving one row earlier each time: 178 slots back in
        // 1024-slot blocks gives column 846, one row below the last.
        int bufferR = history.available() - 1;
        int bufferC = 0 - tapCount * channels;
        while (bufferC < 0) {
            bufferC += samples.length;
            bufferR--;
        }

        // Discards rows while counting the start row down to 0. When there is too little history,
        // bufferR stays negative, and taps that fall before the first row add nothing.
        for (; bufferR > 0; bufferR--)
            history.discard();

        // apply the filter
        for (int s = 0, s1 = 0; s < samples.length; s += channels, bufferC += channels, s1 += channels) {
            tempTime = currentTime + s * timeInc;
            float freqOffset = 0f;
            if (frequencyAutomation.getIsActive())
                freqOffset = frequencyAutomation.getValueAt(tempTime);
            // Rebuilds when the automated crossover drifts more than 1.4% either way from the one
            // the kernels were built for: at 4000 Hz with the last offset at 0, an offset of 60 Hz
            // (ratio 1.015) triggers it, and 40 Hz (1.01) does not.
            if ((Math.abs((frequency + freqOffset)/(frequency + lastFrequencyOffset)) > 1.014) ||
                (Math.abs((frequency + lastFrequencyOffset)/(frequency + freqOffset)) > 1.014)) {
                // update the coefficients in case of need
                updateFilter(samplerate, freqOffset);
                lastFrequencyOffset = freqOffset;
            }

            // Between frames the read position can also cross into the next row.
            if (bufferC >= samples.length) {
                bufferR += 1;
                bufferC = 0;
            }
            int bufferR1 = bufferR;
            int bufferC1 = bufferC;
            int[] buffers = null;
            if ((bufferR >= 0) && (bufferR < history.available()))
                buffers = history.peek(bufferR);

            // accumulate sample data for this point in time
            float tempL = 0;
            float tempLB = 0;
            float tempR = 0;
            float tempRB = 0;
            for (int bufferI = 0; bufferI < tapCount; bufferI++, bufferC1 += channels) {
                if (bufferC1 >= samples.length) {
                    bufferR1 += 1;
                    if ((bufferR1 >= 0) && (bufferR1 < history.available()))
                        buffers = history.peek(bufferR1);
                    bufferC1 = 0;
                }
                // Skips taps until a row inside the history has been found.
                if (buffers == null)
                    continue;
                tempL += buffers[bufferC1] * filterTapsA[bufferI];
                tempLB+= buffers[bufferC1] * filterTapsB[bufferI];
                if (channels > 1) {
                    tempR += buffers[bufferC1 + 1] * filterTapsA[bufferI];
                    tempRB += buffers[bufferC1 + 1] * filterTapsB[bufferI];
                }
            }
            // Clamps the sums to roughly the int range as floats before storing.
            procsamplesb[s1] = Math.max(Math.min(tempLB, 2.1474836E09F), -2.1474836E09F);
            procsamplesa[s1] = Math.max(Math.min(tempL, 2.1474836E09F), -2.1474836E09F);

            if (channels <= 1)
                continue;

            procsamplesb[s1 + 1] = Math.max(Math.min(tempRB, 2.1474836E09F), -2.1474836E09F);
            procsamplesa[s1 + 1] = Math.max(Math.min(tempR, 2.1474836E09F), -2.1474836E09F);
        }

        Math.exp(drive * dbScale);

        // Second pass per frame: reads the automation offsets, derives the threshold, shapes the
        // high band and writes the mix back.
        for (int ad = 0; ad < (samples.length); ad += channels) {
            tempTime = currentTime + ad * timeInc;

            // read the automated parameters if active
            double ctDrive = 0;
            if (driveAutomation.getIsActive())
                ctDrive = driveAutomation.getValueAt(tempTime);

            // read the automated parameters if active
            double ctDryMix = 0;
            // Percent automation is scaled to a ±1 offset added to the fixed gain.
            if (dryMixAutomation.getIsActive())
                ctDryMix = dryMixAutomation.getValueAt(tempTime) * 0.01f;

            // read the automated parameters if active
            double ctWetMix = 0;
            if (wetMixAutomation.getIsActive())
                ctWetMix = wetMixAutomation.getValueAt(tempTime) * 0.01f;

            // shaping threshold as a linear factor
            float fracDrive = (float) Math.exp(Math.min(0, Math.max(-50f, drive + ctDrive)) * dbScale);

            if ((channels < 2) || (selCh == 0) || (selCh == 1)) {
            // left channel
                float temp = procsamplesa[ad] * 4.656613e-10F; // scale to the range -1..1
                int sign = (temp >= 0) ? 1 : -1;
                float shaped;
                // With a threshold of 0.5 and a sample of 0.8: mode 0 gives 0.5; mode 1 gives 0.5
                // - 0.125/3 ≈ 0.458; mode 2 gives 0.5 + atan(0.6)·0.5 ≈ 0.770; mode 3 gives 0.5 +
                // 0.3³ = 0.527; mode 4 gives 0.8 if the sample is above the previous one, else
                // 0.527.
                switch (mode) {
                    default:
                        shaped = temp;
                        if (Math.abs(temp) > fracDrive)
                        shaped = (temp > previousLeft) ? temp : sign * (fracDrive + (Math.abs(temp) - fracDrive)*(Math.abs(temp) - fracDrive)*(Math.abs(temp) - fracDrive));
                        break;
                    case 1:
                        shaped = (Math.abs(temp) > fracDrive) ? sign * (fracDrive - (fracDrive*fracDrive*fracDrive)/3) : temp - (temp*temp*temp)/3; //x - x**3/3
                        break;
                    case 2:
                        shaped = (Math.abs(temp) > fracDrive) ? sign * (fracDrive + (float) Math.atan((Math.abs(temp) - fracDrive)/(fracDrive)) * fracDrive) : temp;
                        break;
                    case 3:
                        shaped = (Math.abs(temp) > fracDrive) ? sign * (fracDrive + (Math.abs(temp) - fracDrive)*(Math.abs(temp) - fracDrive)*(Math.abs(temp) - fracDrive)) : temp;
                        break;
                    case 0:
                        shaped = sign * Math.min(Math.abs(temp), fracDrive);
                        break;
                }
                // Stored unshaped, so mode 4 compares the next frame against this high-band value.
                previousLeft = temp;
                // fade in over 0.05 s after tsOut and out over 0.05 s before tsIn
                if (!(tempTime < tsOut)) {
                    if (tempTime < tsOut + 0.05d) {
                        double fraction = (tempTime - tsOut) / 0.05d; // lerp with the given fraction
                        // 10 ms after tsOut the fraction is 0.2, giving 80% input and 20%
                        // processed; the processed value, dry·(low + high) + wet·shaped, is scaled
                        // back by 2^31-1 and clamped to the int range.
                        samples[ad    ] = (int) Math.min(Math.max((1.0d - fraction) * samples[ad] + fraction * ((procsamplesb[ad  ] * 4.656613e-10F + temp) * (dryMix + ctDryMix) + shaped * (wetMix + ctWetMix)) * 2.147483647E09, -2.147483648E09), 2.147483647E09);
                    } else if (!(tempTime < tsIn - 0.05d) && !(tsIn < 0)) {
                        if (tempTime < tsIn) {
                            double fraction = (tsIn - tempTime) / 0.05d; // lerp with the given fraction
                            samples[ad    ] = (int) Math.min(Math.max((1.0d - fraction) * samples[ad] + fraction * ((procsamplesb[ad  ] * 4.656613e-10F + temp) * (dryMix + ctDryMix) + shaped * (wetMix + ctWetMix)) * 2.147483647E09, -2.147483648E09), 2.147483647E09);
                        }
                    } else {
                        samples[ad    ] = (int) Math.min(Math.max(((procsamplesb[ad  ] * 4.656613e-10F + temp) * (dryMix + ctDryMix) + shaped * (wetMix + ctWetMix)) * 2.147483647E09, -2.147483648E09), 2.147483647E09);
                    }
                }
            }

            // The right channel repeats the left-channel steps, using previousRight.
            if ((channels <= 1) || ((selCh != 0) && (selCh != 2)))
                continue;
            // right channel
            float temp = procsamplesa[ad+1] * 4.656613e-10F; // scale to the range -1..1
            int sign = (temp >= 0) ? 1 : -1;
            float shaped;
            switch (mode) {
                default:
                    shaped = temp;
                    if (Math.abs(temp) > fracDrive)
                    shaped = (temp > previousRight) ? temp : sign * (fracDrive + (Math.abs(temp) - fracDrive)*(Math.abs(temp) - fracDrive)*(Math.abs(temp) - fracDrive));
                    break;
                case 1:
                    shaped = (Math.abs(temp) > fracDrive) ? sign * (fracDrive - (fracDrive*fracDrive*fracDrive)/3) : temp - (temp*temp*temp)/3; //x - x**3/3
                    break;
                case 2:
                    shaped = (Math.abs(temp) > fracDrive) ? sign * (fracDrive + (float) Math.atan((Math.abs(temp) - fracDrive)/(fracDrive)) * fracDrive) : temp;
                    break;
                case 3:
                    shaped = (Math.abs(temp) > fracDrive) ? sign * (fracDrive + (Math.abs(temp) - fracDrive)*(Math.abs(temp) - fracDrive)*(Math.abs(temp) - fracDrive)) : temp;
                    break;
                case 0:
                    shaped = sign * Math.min(Math.abs(temp), fracDrive);
                    break;
            }
            previousRight = temp;
            if (!(tempTime < tsOut)) {
                if (tempTime < tsOut + 0.05d) {
                    double fraction = (tempTime - tsOut) / 0.05d; // lerp with the given fraction
                    samples[ad + 1] = (int) Math.min(Math.max((1.0d - fraction) * samples[ad + 1] + fraction * ((procsamplesb[ad+1] * 4.656613e-10F + temp) * (dryMix + ctDryMix) + shaped * (wetMix + ctWetMix)) * 2.147483647E09, -2.147483648E09), 2.147483647E09);
                } else if (!(tempTime < tsIn - 0.05d) && !(tsIn < 0)) {
                    if (tempTime < tsIn) {
                        double fraction = (tsIn - tempTime) / 0.05d; // lerp with the given fraction
                        samples[ad + 1] = (int) Math.min(Math.max((1.0d - fraction) * samples[ad + 1] + fraction * ((procsamplesb[ad+1] * 4.656613e-10F + temp) * (dryMix + ctDryMix) + shaped * (wetMix + ctWetMix)) * 2.147483647E09, -2.147483648E09), 2.147483647E09);
                    }
                } else {
                    samples[ad + 1] = (int) Math.min(Math.max(((procsamplesb[ad+1] * 4.656613e-10F + temp) * (dryMix + ctDryMix) + shaped * (wetMix + ctWetMix)) * 2.147483647E09, -2.147483648E09), 2.147483647E09);
                }
            }
        }
        return true;
    }

    private static final double dbScale = Math.log(10.0) / (20.0);

}
