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
 * A five-band equalizer built as an FIR filter: the bands are sorted by frequency, split into
 * shelf and peaking kernels, and combined into one kernel weighted by the linear band gains.
 * Stored gains and frequencies are the base values; active automations add offsets on top of them.
 */
public class ParametricEqualizer extends Undo implements AutomationOwnerInterface, EffectInterface {

    private float[] gains = new float[5];
    private float[] frequencies = new float[5];
    boolean enabled[];
    float width;
    private Automation gainAutomations[];
    private Automation frequencyAutomations[];
    private transient float smoothedGains[];
    private transient float lastFrequencies[];
    private transient float gainTargets[];
    private transient float frequencyTargets[];
    private transient boolean bandsDirty;
    transient boolean kernelReady;

    private transient int kernelSize;
    private transient float kernel[];
    private transient float kernels[][];
    private transient int bandCount;
    private transient float bandGains[];
    private transient int bandOrder[];

    private transient IntRingBuffer buffer;

    private transient float committedGains[];
    private transient float committedFrequencies[];
    private transient float committedWidth;

    private transient String language;
    transient Translator localizer;

    /**
     * By default only bands 1 and 2 are enabled, at 20 Hz and 20 kHz with 0 dB gain; the other
     * three sit at 20 Hz.
     */
    public ParametricEqualizer() {
        for (int i = 0; i < 5; i++) {
            frequencies[i] = 20;
        }
        frequencies[1] = 20000;
        enabled = new boolean[5];
        enabled[0] = true;
        enabled[1] = true;
        width = 400;
        bandsDirty = false;
        kernelReady = false;
        kernelSize = 0;
        kernel = null;
        kernels = null;
        bandCount = 0;
        bandGains = null;
        buffer = new IntRingBuffer();

        committedGains = new float[5];
        committedFrequencies = new float[5];
        for (int i = 0; i < 5; i++) {
            committedGains[i] = gains[i];
            committedFrequencies[i] = frequencies[i];
        }
        committedWidth = width;

        language = new LongArrayStringDecoder(new long[]{-6481627138822383546L, -4387448050672060813L}).toString();
        localizer = new Translator();
        localizer.load(new LongArrayStringDecoder(new long[]{-6490748757329897797L, -3712219517652658040L, 3474412212384028730L, 3315741928455471704L}).toString(), language);

        gainAutomations = new Automation[5];
        for (int k = 0; k < 5; k++) {
            gainAutomations[k] = new Automation();
            gainAutomations[k].setTitle(localizer.translate(new LongArrayStringDecoder(new long[]{-1925899719550966068L, 5919079505887148350L, 22875373054584345L}).toString()) + " " + (k + 1));
            gainAutomations[k].setMinimum(-20);
            gainAutomations[k].setMaximum(20);
            gainAutomations[k].setDisplayLabel("dB");
            gainAutomations[k].setDisplayDecimals(1);
        }

        frequencyAutomations = new Automation[5];
        for (int k = 0; k < 5; k++) {
            frequencyAutomations[k] = new Automation();
            frequencyAutomations[k].setTitle(localizer.translate(new LongArrayStringDecoder(new long[]{-1477107434667177827L, 7505347803152272825L, 5089304486846696028L, 4397873665810006856L}).toString()) + " " + (k + 1));
            // The frequency automation range is symmetric because its value is an offset added to
            // the base frequency, not an absolute frequency.
            frequencyAutomations[k].setMinimum(-20000);
            frequencyAutomations[k].setMaximum(20000);
            frequencyAutomations[k].setDisplayLabel("Hz");
            frequencyAutomations[k].setDisplayDecimals(0);
        }

        smoothedGains = new float[5];
        lastFrequencies = new float[5];
        gainTargets = new float[5];
        frequencyTargets = new float[5];
        bandGains = new float[5];
        for (int k = 0; k < 5; k++) {
            smoothedGains[k] = 0;
            lastFrequencies[k] = 0;
            gainTargets[k] = 0;
            frequencyTargets[k] = 0;
            bandGains[k] = 0;
        }
    }

    /*! @return The band gain in dB */
    public final float getGain(int b) {
        if ((b < 0) || (b > 4)) {
            System.out.println(new LongArrayStringDecoder(new long[]{-2679577347995998638L, -6243128191455460590L, -6680651281634707921L, -4770884423672177139L, -7675534254885450171L, -2351515649430179058L, 5533070342698503741L, -2463875212876131392L}).toString());
            return 0.0f;
        }

        return gains[b];
    }

    /*! @param[in] gain The gain in dB
        @param[in] band The band to change the gain of
        @param[in] pushUndo True if an undo event should be added */
    public final void setGain(float gain, int band, boolean pushUndo) {
        if ((band < 0) || (band > 4)) {
            System.out.println(new LongArrayStringDecoder(new long[]{-8605583605832527623L, -4765700380351143098L, -3213874737476254798L, 1193187849090752915L, 6253445638122018420L, -5284265980338384323L, 7429055876337449807L, -3099563101288123995L}).toString());
            return;
        }

        // Out-of-range values are reported and then clamped to -20..20 dB rather than rejected.
        if ((gain < -20) || (gain > 20)) {
            System.out.println(new LongArrayStringDecoder(new long[]{5112109331475985461L, -4410329891855326008L, 1540109041962993053L, -38359010376023224L, -7232743189315897285L, 2329445079805245200L, 486243600536290582L, -6893240082715198454L}).toString());
        }
        gain = Math.max(-20, Math.min(20, gain));
        // Before the undo event fires, the stored gain is set back to the last committed value so
        // the undo snapshot holds the state before the change. The new value then becomes the
        // committed one.
        if ((gain != committedGains[band]) && pushUndo) {
            gains[band] = committedGains[band];
            super.fireUndoEvent(new UndoEvent(this, localizer.translate(new LongArrayStringDecoder(new long[]{2356878283745409510L, 4490262655817876414L, 8649267522337042371L, 1658408879872725979L, -3636444053912567922L}).toString())));
            committedGains[band] = gain;
        }
        gains[band] = gain;
    }

    /*! @return The band frequency in Hz */
    public final float getFrequency(int b) {
        if ((b < 0) || (b > 4)) {
            System.out.println(new LongArrayStringDecoder(new long[]{7774864329627601619L, -4910676387572463188L, -7105420717474679798L, 4366481072250796805L, -5570178637146199211L, -8827636315552398846L, 836059085512423502L, 6832485228354604779L, 2617650480290385908L}).toString());
            return 0.0f;
        }

        return frequencies[b];
    }

    /*! @param[in] freq The frequency in Hz
        @param[in] band The band to change the frequency of
        @param[in] pushUndo True if an undo event should be added */
    public final void setFrequency(float freq, int band, boolean pushUndo) {
        if ((band < 0) || (band > 4)) {
            System.out.println(new LongArrayStringDecoder(new long[]{8496129414364351144L, 8839198376553539594L, 3691522885248133084L, -8093826371782292818L, -2454991530524174158L, 5246564382565342766L, 8087825185058321773L, 4826162677030961263L, 3086504850832997864L}).toString());
            return;
        }

        if ((freq < 20) || (freq > 20000)) {
            System.out.println(new LongArrayStringDecoder(new long[]{4360453580690137891L, -4234982253064507171L, -6388949939813626550L, 1314309954602438266L, -1207166429882512401L, -895471981257925314L, 5464938321808783251L, -6209133538611959968L, 2884605370177549271L}).toString());
        }
        freq = Math.max(20, Math.min(20000, freq));
        // Same undo order as setGain: restore the committed frequency, fire the event, then commit
        // the new value.
        if ((freq != committedFrequencies[band]) && pushUndo) {
            frequencies[band] = committedFrequencies[band];
            super.fireUndoEvent(new UndoEvent(this, localizer.translate(new LongArrayStringDecoder(new long[]{-7649134379092147508L, 5313973939914185276L, -3280393048801152762L, -6316940964237836639L, 2597505837407055743L, -6039774082259861797L}).toString())));
            committedFrequencies[band] = freq;
        }
        frequencies[band] = freq;
    }

    /*! @return True if the band is enabled */
    public final boolean isEnabled(int b) {
        if ((b < 0) || (b > 4)) {
            System.out.println(new LongArrayStringDecoder(new long[]{7571605113183324447L, -723089132957574132L, 4795397291023434041L, -7754574561804219093L, 7187169967440318457L, 641738699193151475L, -2460033775486377420L, 47226034224135910L}).toString());
            return false;
        }

        return enabled[b];
    }

    /*! @param[in] b The band to enable or disable
        @param[in] enable True to enable the band */
    public final void setEnabled(int b, boolean enable) {
        enabled[b] = enable;
    }

    /*! @param[in] width The bandwidth in Hz
        @param[in] pushUndo Not used, no undo event is added for the width */
    public final void setWidth(float width, boolean pushUndo) {
        // Out-of-range widths are reported and clamped to 50..800 Hz.
        if ((width < 50) || (width > 800)) {
            System.out.println(new LongArrayStringDecoder(new long[]{7216386829172640567L, -3962269923162590803L, -1521587896835858816L, 3652237924868556456L, -5372703928843932748L, 4056758218791656341L, 7153652870310203169L, 8307866332123567762L, -8768748723991168922L}).toString());
        }
        width = Math.max(50, Math.min(800, width));
        this.width = width;
    }

    /*! Side chaining is not supported */
    public boolean allowsSideChaining() {
        return false;
    }

    // Forces the bands and the kernel to be recalculated on the next apply
    public final void resetBandState() {
        bandsDirty = false;
        kernelReady = false;
    }

    /**
     * Clears the buffer and forces both the bands and the kernel to be rebuilt on the first apply.
     */
    public boolean startPlay() {
        // Reset the previous buffer state
        buffer.reset();
        bandsDirty = false;
        kernelReady = false;

        for (int k = 0; k < 5; k++) {
            smoothedGains[k] = 0;
            lastFrequencies[k] = 0;
            gainTargets[k] = 0;
            frequencyTargets[k] = 0;
            bandGains[k] = 0;
        }

        return true;
    }

    public void stopPlay() {
    }

    /**
     * True while the buffer, which always keeps a block, still holds a non-silent sample for the
     * filter tail.
     */
    public boolean hasData() {
        return buffer.holdsSound();
    }

    /*! @param[in] w An object to write the parametric equalizer parameters to
        @return True if the parameters are successfully saved */
    public boolean writeObject(WriteInterface w) {
        // Field order here has to match readObject exactly: version, five band triples, width, a
        // flag, then gain and frequency automations.
        try {
            // Write the version
            w.writeFloat(9);
            // Write the gains and frequencies
            for (int i = 0; i < 5; i++) {
                w.writeFloat(gains[i]);
                w.writeFloat(frequencies[i]);
                w.writeBoolean(enabled[i]);
            }
            w.writeFloat(width);
            w.writeBoolean(true); // unused flag
            for (int i = 0; i < 5; i++) {
                if (!gainAutomations[i].save(w)) {
                    return false;
                }
            }
            for (int i = 0; i < 5; i++) {
                if (!frequencyAutomations[i].save(w)) {
                    return false;
                }
            }
        } catch (IOException e) {
            System.out.println(new LongArrayStringDecoder(new long[]{1369708141736531824L, -4205514698331322216L, -7109002963859714938L, -6795582801864576230L, -389887753962167344L, 8201979603894651660L, -4592919152041151364L}).toString() + e);
            return false;
        }

        return true;
    }

    /*! @param[in] r An object to read the parametric equalizer parameters from
        @return True if the parameters are read successfully */
    public boolean readObject(ReadInterface r) {
        try {
            // Read the version
            float versions = r.readFloat();

            for (int i = 0; i < 5; i++) {
                gains[i] = r.readFloat();
                frequencies[i] = r.readFloat();
                enabled[i] = r.readBoolean();
            }
            width = r.readFloat();
            r.readBoolean(); // unused flag
            // Automation data is only read from streams whose version is greater than 3; older
            // streams keep the current automations.
            if (versions > 3) {
                for (int j = 0; j < 5; j++) {
                    if (!gainAutomations[j].read(r)) {
                        return false;
                    }
                }
                for (int j = 0; j < 5; j++) {
                    if (!frequencyAutomations[j].read(r)) {
                        return false;
                    }
                }
            }
        } catch (IOException e) {
            System.out.println(new LongArrayStringDecoder(new long[]{-1499194667408146051L, 1989895099529983674L, 4511296180956394858L, 5166536540127295389L, 5941163572667661032L, 1631430575691817717L, -4676115113518033121L}).toString() + e);
            return false;
        }

        // After a read, the committed values match what was loaded, so the next edit creates an
        // undo step from this state, and the bands are rebuilt from it on the next apply.
        for (int i = 0; i < 5; i++) {
            committedGains[i] = gains[i];
            committedFrequencies[i] = frequencies[i];
        }
        committedWidth = width;
        resetBandState();

        return true;
    }

    public void setLanguage(String language) {
        this.language = language;
        localizer.load(new LongArrayStringDecoder(new long[]{-6490748757329897797L, -3712219517652658040L, 3474412212384028730L, 3315741928455471704L}).toString(), this.language);
    }

    public int getNumAutomations() {
        return 10;
    }

    /**
     * Indices 0 to 4 are the gain automations and 5 to 9 the frequency automations; negative
     * indices are not checked.
     */
    public Automation getAutomation(int n) {
        if (n >= 10) {
            return null;
        } else if (n >= 5) {
            return frequencyAutomations[n - 5];
        }

        return gainAutomations[n];
    }

    private void computeBands(float sampleRate, float gainOffsets[], float freqOffsets[]) {
        float localFrequencies[] = new float[5];
        boolean localEnabled[] = new boolean[5];
        bandOrder = new int[5];

        // Set temporary gains and frequencies
        for (int i = 0; i < 5; i++) {
            bandGains[i] = Math.min(20, Math.max(-20, gains[i] + gainOffsets[i]));
            localFrequencies[i] = Math.min(20000, Math.max(20, frequencies[i] + freqOffsets[i]));
            localEnabled[i] = enabled[i];
            bandOrder[i] = i;
        }

        // Sort the bands by frequency
        boolean sorted = false;
        while (!sorted) {
            sorted = true;
            for (int i = 0; i < 4; i++) {
                if (localFrequencies[i] > localFrequencies[i + 1]) {
                    float tempFreq = localFrequencies[i];
                    localFrequencies[i] = localFrequencies[i + 1];
                    localFrequencies[i + 1] = tempFreq;

                    float tempGain = bandGains[i];
                    bandGains[i] = bandGains[i + 1];
                    bandGains[i + 1] = tempGain;

                    boolean tempEnable = localEnabled[i];
                    localEnabled[i] = localEnabled[i + 1];
                    localEnabled[i + 1] = tempEnable;

                    int tempOrder = bandOrder[i];
                    bandOrder[i] = bandOrder[i + 1];
                    bandOrder[i + 1] = tempOrder;

                    sorted = false;
                }
            }
        }

        // Discard bands that are disabled
        bandCount = 5;
        // Removes disabled bands (gains change without a rebuild, so equal ones stay), shifting the
        // rest down; i is decremented so the band moved into place is checked as well. The last
        // band is checked separately below because the loop stops one short of it.
        for (int i = 0; i < bandCount - 1; i++) {
            if (!localEnabled[i]) {
                for (int j = i; j < 4; j++) {
                    localFrequencies[j] = localFrequencies[j + 1];
                    bandGains[j] = bandGains[j + 1];
                    localEnabled[j] = localEnabled[j + 1];
                    bandOrder[j] = bandOrder[j + 1];
                }

                bandCount--;
                // Check the band that moved into this place
                i--;
            }
        }
        if (!localEnabled[bandCount - 1]) {
            bandCount--;
        }

        // Allocate a memory for the kernel data if needed
        kernelSize = (int) (4.0f / (width / sampleRate));
        if (kernelSize % 2 != 1) {
            kernelSize++;
        }
        // The band kernels are reallocated when the band count or kernel size changes, and
        // otherwise reused.
        if (kernels == null) {
            kernels = new float[bandCount][kernelSize];
        }
        if (kernels.length != bandCount) {
            kernels = new float[bandCount][kernelSize];
        }
        if ((bandCount > 0) && (kernels[0].length != kernelSize)) {
            kernels = new float[bandCount][kernelSize];
        }

        // Calculate the proper filter type for each band
        for (int b = 0; b < bandCount; b++) {
            if (bandCount == 1) {
                // A single band passes the whole signal, delayed to the kernel centre
                FilterMath.unitImpulse(kernels[b]);
            } else if (b == 0) {
                FilterMath.lowPassKernel(kernels[b], localFrequencies[0] + (localFrequencies[1] - localFrequencies[0]) / 2.0f, sampleRate);
            } else if (b == (bandCount - 1)) {
                FilterMath.highPassKernel(kernels[b], localFrequencies[b - 1] + (localFrequencies[b] - localFrequencies[b - 1]) / 2.0f, sampleRate);
            } else {
                FilterMath.bandPassKernel(kernels[b], localFrequencies[b - 1] + (localFrequencies[b] - localFrequencies[b - 1]) / 2.0f, localFrequencies[b] + (localFrequencies[b + 1] - localFrequencies[b]) / 2.0f, sampleRate);
            }
        }

        bandsDirty = true;
    }

    /**
     * Needs computeBands to have run first, since it uses its kernelSize, bandCount and band
     * kernels.
     */
    private void computeKernel(float gainOffsets[]) {
        // Calculate the gain
        for (int i = 0; i < 5; i++) {
            bandGains[i] = Math.min(20, Math.max(-20, gains[bandOrder[i]] + gainOffsets[bandOrder[i]]));
        }

        // Allocate a memory space for the kernel if needed
        if (kernel == null) {
            kernel = new float[kernelSize];
        } else if (kernel.length != kernelSize) {
            kernel = new float[kernelSize];
        }

        // Combine all the kernel data
        for (int i = 0; i < kernelSize; i++) {
            kernel[i] = 0;
        }
        for (int b = 0; b < bandCount; b++) {
            // Converts dB to a linear factor; e.g. +6 dB gives about 2.0 and -20 dB gives 0.1.
            float gain = (float)Math.pow(10.0, bandGains[b] / 20.0f);
            for (int i = 0; i < kernelSize; i++) {
                kernel[i] += gain * kernels[b][i];
            }
        }

        kernelReady = true;
    }

    /*! @param[in] samples An array of interleaved signed integer samples
        @param[in] sideChain Not used
        @param[in] channels The number of audio channels
        @param[in] stereoMode 0 to process both channels, 1 only the first, 2 only the second
        @param[in] sampleRate The number of samples per second
        @param[in] position The current position in seconds
        @param[in] inPoint The position in seconds where processing starts
        @param[in] outPoint The position in seconds where processing ends, negative for none
        @return True if the samples are successfully processed */
    public boolean apply(int samples[], int sideChain[], int channels, int stereoMode, float sampleRate, double position, double inPoint, double outPoint) {
        // dt is the time per interleaved sample, so i * dt below gives the time of frame i, since
        // i steps in whole frames.
        double dt = 1.0 / (sampleRate * channels);

        double startIn = position;

        // Calculate the parameters for the very first time
        if (!bandsDirty) {
            // Read all the automation data
            for (int i = 0; i < 5; i++) {
                gainTargets[i] = 0;
                if (gainAutomations[i].getIsActive()) {
                    gainTargets[i] = gainAutomations[i].getValueAt(startIn);
                }
            }
            for (int i = 0; i < 5; i++) {
                frequencyTargets[i] = 0;
                if (frequencyAutomations[i].getIsActive()) {
                    frequencyTargets[i] = frequencyAutomations[i].getValueAt(startIn);
                }
            }
            computeBands(sampleRate, gainTargets, frequencyTargets);
            for (int i = 0; i < 5; i++) {
                lastFrequencies[i] = frequencyTargets[i];
            }
        }
        if (!kernelReady) {
            // Read all the automation data
            for (int i = 0; i < 5; i++) {
                gainTargets[i] = 0;
                if (gainAutomations[i].getIsActive()) {
                    gainTargets[i] = gainAutomations[i].getValueAt(startIn);
                }
            }
            computeKernel(gainTargets);
            for (int i = 0; i < 5; i++) {
                smoothedGains[i] = gainTargets[i];
            }
        }

        // Check if we should process the audio or not
        if ((inPoint >= 0) && (((startIn + samples.length * dt) + (kernel.length / sampleRate)) < inPoint)) {
            return true;
        }
        if ((outPoint >= 0) && (startIn > outPoint)) {
            return true;
        }

        // Fill up the internal ring buffer with the first block(s)
        int size = (int) ((float) (int) (4.0f / (50.0f / sampleRate)) * channels / (float) samples.length);
        buffer.allocate(size + 3, samples.length);
        buffer.push(samples); // store the new input block
        int index = buffer.available() - 1;
        // Walk back from the newest block until the read start lies kernelSize frames before the
        // current block; index ends on the oldest block still needed and base on the offset inside
        // it.
        int base = -kernelSize * channels;
        while (base < 0) {
            index--;
            base += samples.length;
        }
        // Blocks older than index are dropped, so afterwards the needed history starts at index 0.
        while (index > 0) {
            buffer.discard(); // discard used blocks
            index--;
        }

        // Process all of the audio
        for (int i = 0; i < samples.length; i += channels) {

            // Read all the automation data
            double currPosition = startIn + i * dt;
            boolean recalc = false;
            boolean recalcKernel = false;
            // Calculate the gains
            for (int k = 0; k < 5; k++) {
                gainTargets[k] = 0;
                if (gainAutomations[k].getIsActive()) {
                    gainTargets[k] = gainAutomations[k].getValueAt(currPosition);
                }
                // Any gain change rebuilds only the combined kernel, which is cheap compared with
                // recomputing the band kernels.
                if (((double)(smoothedGains[k])) != ((double)(gainTargets[k]))) {
                    recalcKernel = true;
                }
            }
            // Calculate the kernel if new frequences are needed
            for (int k = 0; k < 5; k++) {
                frequencyTargets[k] = 0;
                if (frequencyAutomations[k].getIsActive()) {
                    frequencyTargets[k] = frequencyAutomations[k].getValueAt(currPosition);
                }
                // A frequency change is only rebuilt when the ratio of old to new band frequency
                // exceeds 1.014 in either direction, about a 1.4 percent step, so slowly moving
                // automation does not redo the band kernels every sample. The sums are base plus
                // automation offset, as in computeBands.
                if (Math.abs((frequencies[k] + lastFrequencies[k]) / (frequencies[k] + frequencyTargets[k])) > 1.014) {
                    recalc = true;
                }
                if (Math.abs((frequencies[k] + frequencyTargets[k]) / (frequencies[k] + lastFrequencies[k])) > 1.014) {
                    recalc = true;
                }
            }
            // computeBands resets bandGains and may change kernelSize, so computeKernel has to
            // follow it before the next convolution.
            if (recalc) {
                computeBands(sampleRate, gainTargets, frequencyTargets);
                computeKernel(gainTargets);
                for (int k = 0; k < 5; k++) {
                    lastFrequencies[k] = frequencyTargets[k];
                    smoothedGains[k] = gainTargets[k];
                }
            }
            if (recalcKernel) {
                computeKernel(gainTargets);
                for (int k = 0; k < 5; k++) {
                    smoothedGains[k] = gainTargets[k];
                }
            }

            // Check if we need to move to a new block of audio
            if (base >= samples.length) {
                index++;
                base = 0;
            }

            // Perform the convolution
            float outputLeft = 0;
            float outputRight = 0;
            int tempIndex = index;
            int tempBase = base;
            int data[] = null;
            // index may be negative on the first blocks, when there is not yet enough history;
            // data then stays null until the walk reaches a stored block.
            if ((tempIndex >= 0) && (tempIndex < buffer.available())) {
                data = buffer.peek(tempIndex);
            }
            // The convolution can run past the end of a block into the next one; frames from a
            // block not yet in the buffer are treated as silence because data stays null.
            for (int k = 0; k < kernelSize; k++, tempBase += channels) {
                if (tempBase >= samples.length) {
                    tempIndex++;
                    tempBase = 0;
                    if (tempIndex >= 0) {
                        data = buffer.peek(tempIndex);
                    }
                }
                if (data != null) {
                    outputLeft += (float)data[tempBase] * kernel[k];
                    if (channels > 1) {
                        outputRight += (float)data[tempBase + 1] * kernel[k];
                    }
                }
            }

            // Write the first channel
            if ((channels < 2) || (stereoMode == 0) || (stereoMode == 1)) {
                // Before inPoint the sample is left as is. For the first 50 ms after inPoint the
                // output crossfades from dry to filtered; e.g. 25 ms in, fraction is 0.5.
                if (currPosition >= inPoint) {
                    if (currPosition < (inPoint + 0.05)) {
                        // fade processed channel in using inPoint and 50 ms
                        double fraction = (currPosition - inPoint) / 0.05;
                        // Results are clamped to the int range before the cast so loud filtered
                        // peaks saturate instead of wrapping.
                        samples[i] = (int) Math.min(Math.max((1.0 - fraction) * (double) samples[i] + fraction * (double) outputLeft, Integer.MIN_VALUE), Integer.MAX_VALUE);
                    } else {
                        // In the 50 ms before outPoint the weight of the filtered signal falls
                        // toward zero; from outPoint on the dry samples pass unchanged.
                        if ((currPosition >= (outPoint - 0.05)) && (outPoint >= 0.0)) {
                            if (currPosition < outPoint) {
                                // fade unprocessed channel in using outPoint and 50 ms
                                double fraction = (outPoint - currPosition) / 0.05;
                                samples[i] = (int) Math.min(Math.max((1.0 - fraction) * (double) samples[i] + fraction * (double) outputLeft, Integer.MIN_VALUE), Integer.MAX_VALUE);
                            }
                        } else {
                            samples[i] = (int) Math.min(Math.max(outputLeft, (float) Integer.MIN_VALUE), (float) Integer.MAX_VALUE);
                        }
                    }
                }
            }

            // Write the second channel
            if ((channels > 1) && ((stereoMode == 0) || (stereoMode == 2))) {
                if (currPosition >= inPoint) {
                    if (currPosition < (inPoint + 0.05)) {
                        // fade the processed channel in using inPoint and 50 ms
                        double fraction = (currPosition - inPoint) / 0.05;
                        samples[i + 1] = (int) Math.min(Math.max((1.0 - fraction) * (double) samples[i + 1] + fraction * (double) outputRight, Integer.MIN_VALUE), Integer.MAX_VALUE);
                    } else {
                        if ((currPosition >= (outPoint - 0.05)) && (outPoint >= 0.0)) {
                            if (currPosition < outPoint) {
                                // fade the unprocessed channel in using outPoint and 50 ms
                                double fraction = (outPoint - currPosition) / 0.05;
                                samples[i + 1] = (int) Math.min(Math.max((1.0 - fraction) * (double) samples[i + 1] + fraction * (double) outputRight, Integer.MIN_VALUE), Integer.MAX_VALUE);
                            }
                        } else {
                            samples[i + 1] = (int) Math.min(Math.max(outputRight, (float) Integer.MIN_VALUE), (float) Integer.MAX_VALUE);
                        }
                    }
                }
            }

            // Process the next sample(s) in the next iteration
            base += channels;
        }

        return true;
    }
}
