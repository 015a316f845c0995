package com.evdelor.oreffectpack;

import com.evdelor.oreffect.EffectInterface;
import com.evdelor.oreffect.ReadInterface;
import com.evdelor.oreffect.Undo;
import com.evdelor.oreffect.WriteInterface;

import java.util.Vector;

import javax.swing.event.EventListenerList;

/** Phase Oscilloscope
 * shows magnitude and phase of both channels
 */
public class PhaseOscilloscope extends Undo implements EffectInterface
{
    /**
     * vector of magnitudes by block
     */
    transient Vector magnitudeQueue = new Vector(0);
    /**
     * vector of magnitudes using right channel
     */
    transient Vector sideMagnitudeQueue = new Vector(0);
    /**
     * vector of corresponding frequency using left channel
     */
    transient Vector frequencyQueue = new Vector(0);
    /**
     * vector of corresponding frequency using right channel
     */
    transient Vector sideFrequencyQueue = new Vector(0);
    /**
     * vector of phases using left channel
     */
    transient Vector phaseQueue = new Vector(0);
    /**
     * vector of phases using right channel
     */
    transient Vector sidePhaseQueue = new Vector(0);
    /**
     * vector of elapsed times in seconds of the queued blocks
     */
    transient Vector timeQueue = new Vector(0);
    transient double[] silence;
    transient double[] leftRealSums;
    transient double[] rightRealSums;
    transient double[] leftImagSums;
    transient double[] rightImagSums;
    /**
     * Index of the current 128-sample block within a round; only the block where it equals
     * windowCount is analysed.
     */
    transient int blockIndex;
    /**
     * Position within the current 128-sample block, 0 to 128; reaching 128 starts a new block.
     */
    transient int sampleIndex;
    transient boolean playing;
    /**
     * Seconds of audio covered by queued results, used as the time stamp for each queued analysis.
     */
    transient double elapsedTime;
    /**
     * number of blocks skipped before each analysed block
     */
    private transient int windowCount = 0;
    transient float sampleRate;
    /**
     * False until apply has worked out windowCount for the current sample rate; startPlay clears
     * it so a new rate is picked up.
     */
    private transient boolean initialized = false;
    private transient double[] currentMagnitudes = null;
    private transient double[] currentSideMagnitudes = null;
    private transient double[] currentFrequencies = null;
    private transient double[] currentSideFrequencies = null;
    private transient double[] currentPhases = null;
    private transient double[] currentSidePhases = null;
    /**
     * Guards the seven queues, which apply fills on the audio side and the panel drains while
     * painting.
     */
    public Object lock;

    private transient String language = new LongArrayStringDecoder(new long[]{-6481627138822383546L, -4387448050672060813L}).toString();
    transient Translator strings = new Translator();
    transient EventListenerList listeners;

    /**
     * Sets up four 128-bin DFT accumulators, a zero array the panel falls back on, and a default
     * rate of 44100 Hz.
     */
    public PhaseOscilloscope()
    {
        // call base class
        super();
        leftRealSums = new double[128];
        rightRealSums = new double[128];
        leftImagSums = new double[128];
        rightImagSums = new double[128];
        windowCount = 0;
        initialized = false;
        String path = new LongArrayStringDecoder(new long[]{-5977686556155607988L, -2384489869997385042L, 5525910315932039813L, -2253221323352813358L}).toString();
        strings.load(path, language);
        listeners = new EventListenerList();
        // silent data used when no analysis is queued
        silence = new double[128];
        for (int i = 0; i < 128; i++)
            silence[i] = 0.0;
        playing = false;
        sampleRate = 44100.0F;
        lock = new Object();
    }
    /** See whether plug-in allows side-chaining
     * @return true    allow side chaining
     */
    public boolean allowsSideChaining()
    {
        return false;
    }
    /** Start playing
     * @return true    success
     */
    public boolean startPlay()
    {
        // Clearing initialized makes the next apply recompute windowCount for whatever sample rate
        // it receives.
        initialized = false;
        // Listeners are told before the state is reset, so a panel starts its repaint timer as
        // play begins.
        notifyListeners(new OscilloscopeEvent(this, this, true));
        playing = true;
        elapsedTime = 0.0;
        blockIndex = 0;
        sampleIndex = 0;
        for (int i = 0; i < 128; i++) {
            leftRealSums[i] = 0.0;
            leftImagSums[i] = 0.0;
            rightRealSums[i] = 0.0;
            rightImagSums[i] = 0.0;
        }
        // All seven queues are cleared together under the lock so the panel never sees queues of
        // different lengths.
        synchronized (lock) {
            timeQueue.removeAllElements();
            magnitudeQueue.removeAllElements();
            sideMagnitudeQueue.removeAllElements();
            frequencyQueue.removeAllElements();
            sideFrequencyQueue.removeAllElements();
            phaseQueue.removeAllElements();
            sidePhaseQueue.removeAllElements();
        }
        return true;
    }
    /** Stop playing
     */
    public void stopPlay()
    {
        notifyListeners(new OscilloscopeEvent(this, this, false));
        playing = false;
    }
    /** See whether data is available
     * return true data is available
     */
    public boolean hasData()
    {
        // Only magnitudeQueue is checked; apply always adds to every queue at once under the lock.
        if (magnitudeQueue.size() > 0) {
            return true;
        }
        return false;
    }
    // undo support methods
    /** Restore instance from serialized object
     * @param ri   serialized object data
     */
    public boolean readObject(ReadInterface ri)
    {
        // no data
        return true;
    }
    /** Write instance to serialized object
     * @param wi   serialized object data
     */
    public boolean writeObject(WriteInterface wi)
    {
        // no data
        return true;
    }
    /** Set language
     * @param l    language code
     */
    public void setLanguage(String l)
    {
        language = l;
        String path = new LongArrayStringDecoder(new long[]{-5977686556155607988L, -2384489869997385042L, 5525910315932039813L, -2253221323352813358L}).toString();
        strings.load(path, language);
    }
    /**
     * Notify listeners
     * @param event event
     */
    private void notifyListeners(OscilloscopeEvent event)
    {
        // getListenerList gives type and listener pairs, so the loop steps by two and reads the
        // odd slots.
        Object[] listeners = this.listeners.getListenerList();
        // each listener occupies two elements - the first is a class object and
        // the second is the listener
        for (int i = 0; i < listeners.length; i += 2) {
            if (listeners[i + 1] instanceof EqualizerListener) {
                ((EqualizerListener)listeners[i + 1]).notifyChange(event);
            }
        }
    }

    /** Apply oscilloscope at analysis frequencies
     * @param inData     input data of samples <int>
     * @param sideData   side chain data of samples <int>
     * @param channels   number of channels
     * @param channelMode       0 = left:right  1 = left:left  2 = right:right
     * @param sampleRate        sampling frequency in hertz
     * @param position   time of the first sample, in seconds from the start of playback
     * @param start      start of a bounded selection, or negative for the whole range
     * @param finish     end of a bounded selection, or negative for the whole range
     * @return           true
     */
    public boolean apply(int[] inData, int[] sideData, int channels, int channelMode, float sampleRate, double position, double start, double finish)
    {
        // Stored so the panel can scale its drawing sweep by the current sample rate.
        this.sampleRate = sampleRate;
        // windowCount is the smallest count with 128 * (windowCount + 1) samples lasting at least
        // 0.1 s; at 44100 Hz, 4352 samples is too short and 4480 is enough, so windowCount is 34.
        if (!initialized) {
            windowCount = 0;
            // at least 0.1 seconds of data
            while ((128 + (windowCount << 7)) / sampleRate < 0.1F)
                windowCount++;
            initialized = true;
        }
        // Steps one frame at a time; the left sample is at i and, when channels > 1, the right
        // sample is at i + 1.
        for (int i = 0; i < inData.length; i += channels) {
            // The block boundary is checked before the sample is used, so a finished block is
            // processed on the first sample of the next one.
            if (sampleIndex >= 128) {
                sampleIndex = 0;
                blockIndex++;
                // if we received all block samples then process data
                if (blockIndex > windowCount) {
                    // reset block counter for next round
                    blockIndex = 0;
                    // Fresh arrays for each result, since the queued arrays are handed to the
                    // panel and must not be overwritten.
                    currentMagnitudes = new double[128];
                    currentSideMagnitudes = new double[128];
                    currentFrequencies = new double[128];
                    currentSideFrequencies = new double[128];
                    currentPhases = new double[128];
                    currentSidePhases = new double[128];
                    if (channels > 1) {
                        if (channelMode == 0) {
                            for (int j = 0; j < 128; j++) {
                                // 0.0078125 is 1/128, scaling the DFT sum by the block length; bin
                                // j sits at j * rate / 128 Hz, so bin 1 is about 344.5 Hz at 44100
                                // Hz.
                                currentMagnitudes[j] = Math.sqrt(leftRealSums[j] * leftRealSums[j] + leftImagSums[j] * leftImagSums[j]) * 0.0078125;
                                // atan2 takes the sine sum first and the cosine sum second, so the
                                // phase is measured with the sine term as the y part.
                                currentPhases[j] = Math.atan2(leftRealSums[j], leftImagSums[j]);
                                currentFrequencies[j] = j * sampleRate * 0.0078125F;
                                currentSideMagnitudes[j] = Math.sqrt(rightRealSums[j] * rightRealSums[j] + rightImagSums[j] * rightImagSums[j]) * 0.0078125;
                                currentSidePhases[j] = Math.atan2(rightRealSums[j], rightImagSums[j]);
                                currentSideFrequencies[j] = j * sampleRate * 0.0078125F;
                            }
                        } else if (channelMode == 1) {
                            // Mode 1 shows the left channel on both sides; the right sums are
                            // filled in the loop but not used here.
                            for (int j = 0; j < 128; j++) {
                                currentMagnitudes[j] = Math.sqrt(leftRealSums[j] * leftRealSums[j] + leftImagSums[j] * leftImagSums[j]) * 0.0078125;
                                currentPhases[j] = Math.atan2(leftRealSums[j], leftImagSums[j]);
                                currentFrequencies[j] = j * sampleRate * 0.0078125F;
                                currentSideMagnitudes[j] = currentMagnitudes[j];
                                currentSidePhases[j] = currentPhases[j];
                                currentSideFrequencies[j] = currentFrequencies[j];
                            }
                        } else {
                            // Any mode other than 0 or 1 shows the right channel on both sides.
                            for (int j = 0; j < 128; j++) {
                                currentSideMagnitudes[j] = Math.sqrt(rightRealSums[j] * rightRealSums[j] + rightImagSums[j] * rightImagSums[j]) * 0.0078125;
                                currentSidePhases[j] = Math.atan2(rightRealSums[j], rightImagSums[j]);
                                currentSideFrequencies[j] = j * sampleRate * 0.0078125F;
                                currentMagnitudes[j] = currentSideMagnitudes[j];
                                currentPhases[j] = currentSidePhases[j];
                                currentFrequencies[j] = currentSideFrequencies[j];
                            }
                        }
                    } else {
                        // Mono input copies the left result to the side arrays, so the panel
                        // always gets both sets.
                        for (int j = 0; j < 128; j++) {
                            currentMagnitudes[j] = Math.sqrt(leftRealSums[j] * leftRealSums[j] + leftImagSums[j] * leftImagSums[j]) / 128;
                            currentPhases[j] = Math.atan2(leftRealSums[j], leftImagSums[j]);
                            currentFrequencies[j] = j * sampleRate * 0.0078125F;
                            currentSideMagnitudes[j] = currentMagnitudes[j];
                            currentSidePhases[j] = currentPhases[j];
                            currentSideFrequencies[j] = currentFrequencies[j];
                        }
                    }
                    synchronized (lock) {
                        magnitudeQueue.add(currentMagnitudes);
                        phaseQueue.add(currentPhases);
                        frequencyQueue.add(currentFrequencies);
                        sideMagnitudeQueue.add(currentSideMagnitudes);
                        sidePhaseQueue.add(currentSidePhases);
                        sideFrequencyQueue.add(currentSideFrequencies);
                        // Each result moves elapsed time forward by (windowCount + 1) * 128 samples;
                        // at 44100 Hz with windowCount 34 that is about 0.102 s.
                        elapsedTime += ((windowCount + 1) << 7) / sampleRate;
                        timeQueue.add(elapsedTime);
                    }
                    // clear sums
                    for (int j = 0; j < 128; j++) {
                        leftRealSums[j] = 0.0;
                        leftImagSums[j] = 0.0;
                        rightRealSums[j] = 0.0;
                        rightImagSums[j] = 0.0;
                    }
                }
            }
            // Only the last block of each round is fed to the DFT; the blocks before it are
            // skipped.
            if (blockIndex == windowCount) {
                // Scales a full-range 32-bit sample to roughly -1 to 1.
                float leftSample = inData[i] * (float)(1.0 / Integer.MAX_VALUE);
                // With one channel the right sums take the left sample, so both DFTs match.
                float rightSample = leftSample;
                // add to each DFT
                if (channels > 1) rightSample = inData[i+1] * (float)(1.0 / Integer.MAX_VALUE);
                for (int j = 0; j < 128; j++) {
                    leftRealSums[j] += (leftSample * Math.sin(2 * Math.PI * sampleIndex * j * 0.0078125));
                    leftImagSums[j] += (leftSample * Math.cos(2 * Math.PI * sampleIndex * j * 0.0078125));
                    rightRealSums[j] += (rightSample * Math.sin(2 * Math.PI * sampleIndex * j * 0.0078125));
                    rightImagSums[j] += (rightSample * Math.cos(2 * Math.PI * sampleIndex * j * 0.0078125));
                }
            }
            sampleIndex++;
        }
        // plugin never changes audio stream
        return true;
    }
}
