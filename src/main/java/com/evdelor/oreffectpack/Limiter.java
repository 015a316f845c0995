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
 * Encapsulates an algorithm to implement, and a GUI interface, for a
 * hard limiter effect.
 */
public class Limiter extends Undo implements AutomationOwnerInterface, EffectInterface {

    /** Compression ratio */
    float ratio = 10;

    /** Threshold in Db */
    float threshold = -2;

    /** Attack duration */
    float attack = 0.01f;

    /** Release duration */
    float release = 0.1f;

    /** Lookahead duration in ms */
    float lookahead = 0;

    /** Ratio automation */
    private Automation ratioAutomation;
    
    /** Threshold automation */
    private Automation thresholdAutomation;
    
    /** Attack automation */
    private Automation attackAutomation;
    
    /** Release automation */
    private Automation releaseAutomation;
    
    /** Filter window */
    private transient float[] window = null;
    
    /** Set to true when the window is computed */
    private transient boolean windowReady = false;
    
    /** Buffer containing the recent sample blocks used for the delay,
     * level and gain positions
     */
    private transient IntRingBuffer buffer = new IntRingBuffer();
    
    /** Left channel envelope */
    private transient float leftEnvelope = 1;

    /** Right channel envelope */
    private transient float rightEnvelope = 1;
    
    /** Last set values, used for undo events */
    private transient float lastRatio = ratio;
    private transient float lastThreshold = threshold;
    private transient float lastAttack = attack;
    private transient float lastRelease = release;
    private transient float lastLookahead = lookahead;
    
    /** Default language */
    private transient String language = (new LongArrayStringDecoder(new long[]{-6481627138822383546L, -4387448050672060813L})).toString();
    
    /** Translator to use to translate strings */
    transient Translator translator = new Translator();
    
    /** Scale db values to allow base e functions to implement
     * base 10 operations
     */
    final private static double dbScale = Math.log(10) / 20;

    /**
     * Constructor
     */
    public Limiter() {
        super();

        // Initialize the translator
        translator.load((new LongArrayStringDecoder(new long[]{7074065710151444570L, 6637680322885500673L})).toString(), language);
        
        // Set up ratio automation
        ratioAutomation = new Automation();
        ratioAutomation.setTitle(translator.translate((new LongArrayStringDecoder(new long[]{-3096602490491591983L, 831618190078948113L, 7678348160862144113L, -2437297055563156685L, 2452335904212500777L})).toString()));
        // Automation ranges are offsets added to the base values, which is why they are symmetric
        // around zero.
        ratioAutomation.setMinimum(-20.0f);
        ratioAutomation.setMaximum(20.0f);
        ratioAutomation.setDisplayLabel("");
        ratioAutomation.setDisplayDecimals(1);

        // Set up threshold automation
        thresholdAutomation = new Automation();
        thresholdAutomation.setTitle(translator.translate((new LongArrayStringDecoder(new long[]{-7568978201397291549L, 6081348764523488743L, 8707031404132514960L, -8970747709855643890L})).toString()));
        thresholdAutomation.setMinimum(-5.0f);
        thresholdAutomation.setMaximum(5.0f);
        thresholdAutomation.setDisplayLabel("dB");
        thresholdAutomation.setDisplayDecimals(1);

        // Set up attack automation
        attackAutomation = new Automation();
        attackAutomation.setTitle(translator.translate((new LongArrayStringDecoder(new long[]{6732121736526496273L, -4712213830416601735L, -2231912070156779373L})).toString()));
        attackAutomation.setMinimum(-20.0f);
        attackAutomation.setMaximum(20.0f);
        attackAutomation.setDisplayLabel("ms");
        attackAutomation.setDisplayDecimals(0);

        // Set up release automation
        releaseAutomation = new Automation();
        releaseAutomation.setTitle(translator.translate((new LongArrayStringDecoder(new long[]{6079278631016967348L, 5041259957453223436L, -4413447338695873239L})).toString()));
        releaseAutomation.setMinimum(-500.0f);
        releaseAutomation.setMaximum(500.0f);
        releaseAutomation.setDisplayLabel("ms");
        releaseAutomation.setDisplayDecimals(0);

        return;
    }

    /**
     * Sets the ratio
     */
    public final void setRatio(float pRatio, boolean undoable) {

        // Send an error if we are outside of GUI boundaries
        if ((pRatio < 10) || (pRatio > 20)) {
            String msg = (new LongArrayStringDecoder(new long[]{-4823893243502445754L, -2486093588986739548L, 2289257113371559495L, -8673660647094462316L, -3987504011143761572L, -3853453098257015136L, 5605422043415625669L, 6735876385772740346L})).toString();
            System.out.println(msg);
        }

        // Set range
        pRatio = (float)Math.min(20, Math.max(10, pRatio));

        // Only side effect: undo event
        if ((lastRatio != pRatio) && undoable) {
            ratio = lastRatio;
            fireUndoEvent(new UndoEvent(this, translator.translate((new LongArrayStringDecoder(new long[]{1305608700556366636L, 7682854917151980943L, -5374400382313041484L, -821543789262699323L})).toString())));
            lastRatio = pRatio;
        }
        ratio = pRatio;

        return;
    }

    /**
     * Sets the threshold
     */
    public final void setThreshold(float pThreshold, boolean undoable) {

        // Send an error if we are outside of GUI boundaries
        if ((pThreshold < -5) || (pThreshold > 0)) {
            String msg = (new LongArrayStringDecoder(new long[]{-2480612718102184151L, -9006557061002822546L, 2863810397898293893L, -2572109955411666819L, 6391871123287634311L, -8364623611103183564L, -826265305293284899L, 5652208102831681063L})).toString();
            System.out.println(msg);
        }

        // Set range
        pThreshold = (float)Math.max(-5, Math.min(0, pThreshold));

        // Only side effect: undo event
        if ((lastThreshold != pThreshold) && undoable) {
            threshold = lastThreshold;
            fireUndoEvent(new UndoEvent(this, translator.translate((new LongArrayStringDecoder(new long[]{5713008843996829530L, -4893480545636554199L, 5125366675288113950L, 4943240724541951697L})).toString())));
            lastThreshold = pThreshold;
        }
        threshold = pThreshold;

        return;
    }

    /**
     * Sets the attack
     */
    public final void setAttack(float pAttack, boolean undoable) {

        // Send an error if we are outside of GUI boundaries
        if ((pAttack < 0) || (pAttack > 0.02f)) {
            String msg = (new LongArrayStringDecoder(new long[]{1760867841364751413L, -8637295631556318020L, -3456350802903748363L, 4773972375020283879L, -7874617791514497021L, -1669633186151626321L, 1156149163421696970L})).toString();
            System.out.println(msg);
        }

        // Set range
        pAttack = Math.min(0.02f, Math.max(0, pAttack));

        // Only side effect: undo event
        if ((lastAttack != pAttack) && undoable) {
            attack = lastAttack;
            fireUndoEvent(new UndoEvent(this, translator.translate((new LongArrayStringDecoder(new long[]{-2711405812538475808L, 8935932071053644916L, 1853774690511277308L, -8143196747038314365L})).toString())));
            lastAttack = pAttack;
        }
        attack = pAttack;

        return;
    }

    /**
     * Sets the release
     */
    public final void setRelease(float pRelease, boolean undoable) {

        // Send an error if we are outside of GUI boundaries
        if ((pRelease < 0) || (pRelease > 0.5f)) {
            String msg = (new LongArrayStringDecoder(new long[]{-6009687092861903251L, 5435275407101065401L, -7103304231614221564L, 4594099272794319260L, 871185936719502032L, -1504593150244664408L, -6781142552471269228L})).toString();
            System.out.println(msg);
        }

        // Set range
        pRelease = Math.max(0, Math.min(0.5f, pRelease));

        // Only side effect: undo event
        if ((lastRelease != pRelease) && undoable) {
            release = lastRelease;
            fireUndoEvent(new UndoEvent(this, translator.translate((new LongArrayStringDecoder(new long[]{-2051101582995917750L, -647855470474946247L, 1192227850003157210L, -3209372546448769396L})).toString())));
            lastRelease = pRelease;
        }
        release = pRelease;

        return;
    }

    /**
     * Sets the lookahead
     */
    public final void setLookahead(float pLookahead, boolean undoable) {

        // Send an error if we are outside of GUI boundaries
        if ((pLookahead < 0) || (pLookahead > 10.0f)) {
            String msg = (new LongArrayStringDecoder(new long[]{8254393870753593454L, -9189466665042552022L, 8756108016769099742L, 3607738075360718679L, -5933802237841861851L, -5102067674524392976L, -6024100661817701940L})).toString();
            System.out.println(msg);
        }

        // Set range
        pLookahead = Math.max(0, Math.min(10.0f, pLookahead));

        // Only side effect: undo event
        if ((lastLookahead != pLookahead) && undoable) {
            lookahead = lastLookahead;
            fireUndoEvent(new UndoEvent(this, translator.translate((new LongArrayStringDecoder(new long[]{-1808156740752642528L, -1668744219752789712L, -5246744975936721129L, -5619046879591329385L, 5966727323593537976L})).toString())));
            lastLookahead = pLookahead;
        }
        lookahead = pLookahead;

        return;
    }
    
    /** Returns true if the effects processes an optional side chain.
     * 
     * @returns true if the effects processes an optional side chain
     */
    public boolean allowsSideChaining() {
        // This effect does not allow side chaining
        return false;
    }

    /** Saves an object to a stream.
     * 
     * @param pOut Stream to write data to
     * 
     * @return true if successful
     */
    public boolean writeObject(WriteInterface pOut) {
        try {
            // The leading float is the format version; readObject reads automations only when it
            // is above 3.
            pOut.writeFloat(9);
            pOut.writeFloat(ratio);
            pOut.writeFloat(threshold);
            pOut.writeFloat(attack);
            pOut.writeFloat(release);
            pOut.writeFloat(lookahead);

            // Save automations
            if (!ratioAutomation.save(pOut)) return false;
            if (!thresholdAutomation.save(pOut)) return false;
            if (!attackAutomation.save(pOut)) return false;
            if (!releaseAutomation.save(pOut)) return false;
        }
        catch(IOException ex) {
            String msg = (new LongArrayStringDecoder(new long[]{3473495107957380883L, -6841467952228737167L, 5749636979010780563L, 3038771583861499683L, 3422216239583936597L, 8910699128949971225L})).toString() + ex;
            System.out.println(msg);
            return false;
        }

        return true;
    }

    /**
     * Reads the effect settings from a stream.
     * 
     * @param pIn Stream to read data from
     * 
     * @return true if successful
     */
    public boolean readObject(ReadInterface pIn) {
        try {
            float version = pIn.readFloat();

            ratio = pIn.readFloat();
            threshold = pIn.readFloat();
            attack = pIn.readFloat();
            release = pIn.readFloat();
            lookahead = pIn.readFloat();

            // Load automations in versions above 3
            if (version > 3) {
                if (!ratioAutomation.read(pIn)) return false;
                if (!thresholdAutomation.read(pIn)) return false;
                if (!attackAutomation.read(pIn)) return false;
                if (!releaseAutomation.read(pIn)) return false;
            }
        }
        catch(IOException ex) {
            String msg = (new LongArrayStringDecoder(new long[]{-1986712261851263428L, -5450973526353195378L, -3811241631373184015L, 8390565066574599375L, -6164442139039616435L, 4580466320941090620L})).toString() + ex;
            System.out.println(msg);
            return false;
        }

        // Reset undo levels
        lastRatio = ratio;
        lastThreshold = threshold;
        lastAttack = attack;
        lastRelease = release;
        lastLookahead = lookahead;

        return true;
    }

    /** Start playback.  Prepare to process a chain of buffers.
     * 
     * @return true to let playback proceed
     */
    public boolean startPlay() {
        // Reset buffer
        buffer.reset();
        
        // Reset envelopes
        leftEnvelope = 1;
        rightEnvelope = 1;

        return true;
    }
    
    /** Stop playback.
     */
    public void stopPlay() {
        return;
    }

    /**
     * Returns true if the effect still has data to produce.
     */
    public boolean hasData() {
        // Data remains while the buffered blocks, of which one is always kept, hold a non-silent
        // sample
        return(buffer.holdsSound());
    }

    /**
     * Sets translation for the effects language
     */
    public void setLanguage(String pLanguage) {
        language = pLanguage;
        translator.load((new LongArrayStringDecoder(new long[]{7074065710151444570L, 6637680322885500673L})).toString(), language);
        return;
    }
    
    /**
     * Returns number of automations supported
     */
    public int getNumAutomations() {
        return 4;
    }

    /**
     * Returns automation
     */
    public Automation getAutomation(int automation) {
        // Indices must match getNumAutomations, which reports 4; any other index returns null.
        switch(automation) {
        case 0:
            return ratioAutomation;
        case 1:
            return thresholdAutomation;
        case 2:
            return attackAutomation;
        case 3:
            return releaseAutomation;
        default:
            return null;
        }
    }

    /**
     * Processes audio data. 
     *
     * @param pCurrent an array of audio sample data to process
     * @param pSideChain a side chain array of audio sample data
     * @param pChannels number of channels with each sample frame
     * @param pChannel channel to apply the action to
     * @param pSampleRate samples per second (frames per second) of the data.
     * @param pStartTime The time in seconds corresponding to the first sample
     * @param pFromTime Start of effect in seconds relative to start of sample data.
     * Set to a negative value to mean before sample data started.
     * @param pToTime End of effect in seconds relative to start of sample data.
     * Set to a negative value to mean after sample data ended.
     * 
     * @return true; the input array is re-written with the result of processing
     */
    public boolean apply(int[] pCurrent, int[] pSideChain, int pChannels, int pChannel, 
                    float pSampleRate, double pStartTime, double pFromTime, double pToTime) {
        // Declare loop variables
        int i2;

        // Calculate sample duration (1 / (sample rate * number of channels))
        double duration = 1.0 / (pSampleRate * pChannels);
        
        // Sample period
        float sampleT = 1.0f / pSampleRate;

        // Determine if we can short circuit processing
        if ( ( (pFromTime >= 0) && ((pStartTime + pCurrent.length * duration + 200.0f / pSampleRate) < pFromTime)) || 
             ( (pToTime >= 0) && (pStartTime > pToTime) ) ) {
            // Outside of the effect, so just return without processing
            return(true);
        }
        
        // Create window if this is the first time through
        if (!windowReady) {
            // The window must hold exactly 200 entries, the length the filter loop indexes.
            if (window == null) window = new float[200];
            if (window.length != 200) window = new float[200];
            FilterMath.fillImpulseResponse(window);

            // Flip window
            for (i2 = 0; i2 < window.length / 2; i2++) {
                float val = window[i2];
                window[i2] = window[window.length - i2 - 1];
                window[window.length - i2 - 1] = val;
            }
            
            windowReady = true;
        }

        // Output values; they keep their value from one sample frame to the next
        float gain1Val = 0;
        float gain2Val = 0;

        // Size the buffer to reach 200 frames back, or the gain tap at the largest lookahead of
        // 10 ms if that lies further back, and store the current block
        buffer.allocate((int)(Math.max(200.0f, 101.0f + 10.0f * pSampleRate * 0.001f) * pChannels / pCurrent.length) + 3, pCurrent.length);
        buffer.push(pCurrent);

        // Initialize delay, level, and gain offsets, blocks, and buffers
        int delayOffset = pChannels * (-200);
        // The level tap sits 101 frames back, the centre of the 200-frame window that starts 200
        // frames back, so the single level sample lines up with the middle of the filtered span.
        int side2Offset = pChannels * 101;
        int side1Offset = -side2Offset;
        // The gain tap sits 101 frames plus the lookahead (ms converted to frames) behind the
        // newest frame, so the gain is applied to audio older than the level tap; at 44100 Hz and
        // 10 ms lookahead that is 101 + 441 = 542 frames back.
        int gain2Offset = ((int)(101.0f + lookahead * pSampleRate * 0.001f)) * pChannels;
        int gain1Offset = -gain2Offset;
        int delayBlock = buffer.available() - 1;
        // Walks a negative offset back one block at a time until it is a valid index; a negative
        // block number means the history does not yet reach that far and the tap is skipped.
        while(delayOffset < 0) {
            delayOffset += pCurrent.length;
            delayBlock--;
        }
        int[] delayBuffer = null;
        if (delayBlock >= 0) {
            delayBuffer = buffer.peek(delayBlock);
        }
        int side1Block = buffer.available() - 1;
        while(side1Offset < 0) {
            side1Offset += pCurrent.length;
            side1Block--;
        }
        int[] side1Buffer = null;
        if (side1Block >= 0) {
            side1Buffer = buffer.peek(side1Block);
        }
        int gain1Block = buffer.available() - 1;
        while(gain1Offset < 0) {
            gain1Offset += pCurrent.length;
            gain1Block--;
        }
        int[] gain1Buffer = null;
        if (gain1Block >= 0) {
            gain1Buffer = buffer.peek(gain1Block);
        }
        
        // Clean up buffers
        while((delayBlock > 0) && (side1Block > 0) && (gain1Block > 0)) {
            // Discard first block and adjust counters
            buffer.discard();
            delayBlock--;
            side1Block--;
            gain1Block--;
        }
        
        // Loop through all samples
        for(i2 = 0; i2 < pCurrent.length; i2 += pChannels) {
            // Declare loop variables
            int i3;

            // Determine time of current sample
            double sampleTime = pStartTime + i2 * duration;

            // Get automation offset for ratio, threshold, attack, and release
            float realRatio = 0;
            // Automation values are offsets added to the base setting; attack and release
            // automation is in ms and is converted to seconds here.
            if (ratioAutomation.getIsActive()) {
                realRatio = ratioAutomation.getValueAt(sampleTime);
            }
            float realThreshold = 0;
            if (thresholdAutomation.getIsActive()) {
                realThreshold = thresholdAutomation.getValueAt(sampleTime);
            }
            float realAttack = 0;
            if (attackAutomation.getIsActive()) {
                realAttack = attackAutomation.getValueAt(sampleTime) * 0.001f;
            }
            float realRelease = 0;
            if (releaseAutomation.getIsActive()) {
                realRelease = releaseAutomation.getValueAt(sampleTime) * 0.001f;
            }

            // Limit adjusted ratio, threshold, attack, and release
            realRatio = Math.min(20, Math.max(10, ratio + realRatio));
            realThreshold = Math.min(0, Math.max(-5, threshold + realThreshold));
            realAttack = Math.min(0.02f, Math.max(0, attack + realAttack));
            realRelease = Math.min(0.5f, Math.max(0, release + realRelease));
            
            // Calculate attack and release steps per sample
            float sampleAttack;
            if (realAttack > 0) {
                // The step is the span from unity down to the threshold gain spread over the
                // attack time; at -2 dB, 10 ms and 44100 Hz that is (1 - 0.794) / 441 ≈ 0.00047
                // per frame.
                sampleAttack = (1.0f - (float)Math.exp(realThreshold * dbScale)) / (realAttack * pSampleRate);
            } else { 
                // A zero attack time uses one sample period as the time base, giving the full
                // step in one sample rather than a division by zero.
                sampleAttack = (1.0f - (float)Math.exp(realThreshold * dbScale)) / (sampleT * pSampleRate);
            }
            float sampleRelease;
            if (realRelease > 0) {
                sampleRelease = (1.0f - (float)Math.exp(realThreshold * dbScale)) / (realRelease * pSampleRate);
            } else {
                sampleRelease = (1.0f - (float)Math.exp(realThreshold * dbScale)) / (sampleT * pSampleRate);
            }

            // Filter position; the delay position itself is not moved by the filter
            int filterBlock = delayBlock;
            int filterOffset = delayOffset;
            int[] filterBuffer = delayBuffer;

            // Initialize absolute level variables 
            float absLevel1, absLevel2;
            absLevel1 = absLevel2 = 0;

            // Generate current level
            if ( (filterBlock >= 0) && (side1Block >= 0) && 
                 (filterBuffer != null) && (side1Buffer != null) ) {
                for(i3 = 0; i3 < 200; i3++) {
                    // Initialize filter input sample
                    float filterInputSample;
    
                    // Advance filter block if necessary
                    if (filterOffset >= pCurrent.length) {
                        filterBlock++;
                        if (filterBlock < buffer.available()) {
                            filterBuffer = buffer.peek(filterBlock);
                        } else {
                            filterBuffer = pCurrent;
                        }
                        filterOffset = 0;
                    }
    
                    // Filter the delayed samples with the window
                    filterInputSample = ((float)filterBuffer[filterOffset]) * window[i3] * (float)(1f / 2147483648.0);
                    absLevel1 += filterInputSample;
                    if (pChannels > 1) {
                        filterInputSample = ((float)filterBuffer[filterOffset + 1]) * 
                                 window[i3] * (float)(1f / 2147483648.0);
                        absLevel2 += filterInputSample;
                    }
    
                    // Advance filter offset
                    filterOffset += pChannels;
                }
    
                // Combine the filtered level with the level sample, which the
                // output value holds until the gain is calculated
                gain1Val = ((float)side1Buffer[side1Offset]) * (float)(1f / 2147483648.0);
                // Combines the windowed sum and the level sample as the length of a vector, so the
                // level is never negative and zero only when both are zero.
                absLevel1 = (float)Math.sqrt(gain1Val * gain1Val + absLevel1 * absLevel1);
    
                if (pChannels > 1) {
                    gain2Val = ((float)side1Buffer[side1Offset + 1]) * (float)(1f / 2147483648.0);
                    absLevel2 = (float)Math.sqrt(gain2Val * gain2Val + absLevel2 * absLevel2);
                }
            }
                
            // Advance delay channel and level offsets and advance blocks
            // if necessary
            delayOffset += pChannels;
            if (delayOffset >= pCurrent.length) {
                delayBlock++;
                delayOffset = 0;
                if (delayBlock >= 0) {
                    if (delayBlock < buffer.available()) {
                        delayBuffer = buffer.peek(delayBlock);
                    } else {
                        delayBuffer = pCurrent;
                    }
                }
            }
            side1Offset += pChannels;
            if (side1Offset >= pCurrent.length) {
                side1Block++;
                side1Offset = 0;
                if (side1Block >= 0) {
                    if (side1Block < buffer.available()) {
                        side1Buffer = buffer.peek(side1Block);
                    } else {
                        side1Buffer = pCurrent;
                    }
                }
            }

            // Calculate current gain
            if ((gain1Block >= 0) && (gain1Buffer != null)) {
                // Convert to db range
                float dbLevel = -60;
                if (Math.abs(absLevel1) > 0) {
                    dbLevel = (float)(20 * Math.log10(Math.abs(absLevel1)));
                }
    
                // Determine compression factor based on output level
                float compDbLevel = dbLevel;
                // Above the threshold the excess dB is divided by the ratio; at threshold -2 dB,
                // ratio 10 and a level of 3 dB, the result is -2 + 5 / 10 = -1.5 dB, a 4.5 dB cut.
                if (dbLevel > realThreshold) {
                    compDbLevel = realThreshold + (dbLevel - realThreshold) / realRatio;
                }
    
                // What gain will bring us to this compDbLevel?
                float gain = (float)Math.exp((compDbLevel - dbLevel) * dbScale);
    
                // Move the envelope toward this gain by at most the attack
                // or release step
                if (gain < leftEnvelope) {
                    leftEnvelope = Math.max(gain, leftEnvelope - sampleAttack);
                } else if (gain > leftEnvelope) {
                    leftEnvelope = Math.min(gain, leftEnvelope + sampleRelease);
                }
             
                // Force to 0dB before an effect
                if (sampleTime < pFromTime) {
                    leftEnvelope = 1;
                }
                // The gain is applied to the delayed gain tap, not to the frame being written,
                // which is what gives the limiter its lookahead.
                gain1Val = leftEnvelope * gain1Buffer[gain1Offset];
    
                // Check for right channel
                if (pChannels > 1) {
                    dbLevel = -60;
                    if (Math.abs(absLevel2) > 0) {
                        dbLevel = (float)(20 * Math.log10(Math.abs(absLevel2)));
                    }
    
                    // Determine compression factor based on output level
                    compDbLevel = dbLevel;
                    if (dbLevel > realThreshold) {
                        compDbLevel = realThreshold + (dbLevel - realThreshold) / realRatio;
                    }
    
                    // What gain will bring us to this compDbLevel?
                    gain = (float)Math.exp((compDbLevel - dbLevel) * dbScale);
    
                    // Move the envelope toward this gain by at most the attack
                    // or release step
                    if (gain < rightEnvelope) {
                        rightEnvelope = Math.max(gain, rightEnvelope - sampleAttack);
                    } else if (gain > rightEnvelope) {
                        rightEnvelope = Math.min(gain, rightEnvelope + sampleRelease);
                    }
                 
                    // Force to 0dB before an effect
                    if (sampleTime < pFromTime) {
                        rightEnvelope = 1;
                    }
                    gain2Val = rightEnvelope * gain1Buffer[gain1Offset + 1];
                }
            }
            
            // Advance gain offset and advance blocks if necessary
            gain1Offset += pChannels;
            if (gain1Offset >= pCurrent.length) {
                gain1Block++;
                gain1Offset = 0;
                if (gain1Block >= 0) {
                    if (gain1Block < buffer.available()) {
                        gain1Buffer = buffer.peek(gain1Block);
                    } else {
                        gain1Buffer = pCurrent;
                    }
                }
            }
            
            // Writes the left channel when the input is mono or when pChannel selects both
            // channels (0) or the left one (1).
            if ((pChannels < 2) || (pChannel == 0) || (pChannel == 1)) {
                // If before effect, just leave alone
                if (sampleTime < pFromTime) {
                }
                // Otherwise if just after start of effect, do blend
                else if (sampleTime < (pFromTime + 0.05)) {
                    // Crossfades from dry to processed over the first 50 ms after the effect
                    // start; 25 ms in, dry and wet are mixed half and half.
                    double ifact1 = (sampleTime - pFromTime) / 0.05;
                    double ifact2 = (1 - ifact1);
                    // Clamps to the 32-bit range before the cast, since the blend of two
                    // full-scale values can exceed it.
                    pCurrent[i2] = (int)Math.min(Math.max(ifact2 * pCurrent[i2] + 
                                    ifact1 * gain1Val, Integer.MIN_VALUE), Integer.MAX_VALUE);
                }
                // Otherwise if near the end of effect, blend before the end
                // and leave alone after it
                else if ((sampleTime >= (pToTime - 0.05)) && (pToTime >= 0)) {
                    if (sampleTime < pToTime) {
                        // Near the end the processed share falls to 0 as the end time is reached.
                        double ifact1 = (pToTime - sampleTime) / 0.05;
                        double ifact2 = (1 - ifact1);
                        pCurrent[i2] = (int)Math.min(Math.max(ifact2 * pCurrent[i2] + 
                                       ifact1 * gain1Val, Integer.MIN_VALUE), Integer.MAX_VALUE);
                    }
                }
                // Do full effect
                else {
                    pCurrent[i2] = (int)Math.min(Math.max(gain1Val, Integer.MIN_VALUE), Integer.MAX_VALUE);
                }
            }
            // Writes the right channel only for multichannel input when pChannel selects both
            // channels (0) or the right one (2).
            if ((pChannels > 1) && ((pChannel == 0) || (pChannel == 2))) {
                // If before effect, just leave alone
                if (sampleTime < pFromTime) {
                }
                // Otherwise if just after start of effect, do blend
                else if (sampleTime < (pFromTime + 0.05)) {
                    double ifact1 = (sampleTime - pFromTime) / 0.05;
                    double ifact2 = (1 - ifact1);
                    pCurrent[i2 + 1] = (int)Math.min(Math.max(ifact2 * pCurrent[i2 + 1] + 
                                        ifact1 * gain2Val, Integer.MIN_VALUE), Integer.MAX_VALUE);
                }
                // Otherwise if near the end of effect, blend before the end
                // and leave alone after it
                else if ((sampleTime >= (pToTime - 0.05)) && (pToTime >= 0)) {
                    if (sampleTime < pToTime) {
                        double ifact1 = (pToTime - sampleTime) / 0.05;
                        double ifact2 = (1 - ifact1);
                        pCurrent[i2 + 1] = (int)Math.min(Math.max(ifact2 * pCurrent[i2 + 1] + 
                                    ifact1 * gain2Val, Integer.MIN_VALUE), Integer.MAX_VALUE);
                    }
                }
                // Do full effect
                else {
                    pCurrent[i2 + 1] = (int)Math.min(Math.max(gain2Val, Integer.MIN_VALUE), Integer.MAX_VALUE);
                }
            }
        }

        // Return true to indicate that data was consumed
        return true;
    }
}
