package unnamed;

import com.evdelor.oreffectpack.Translator;
import com.evdelor.oreffectpack.LongArrayStringDecoder;
import com.evdelor.oreffectpack.DecimalRounder;
import com.evdelor.oreffectpack.Fft;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

public final class PitchCorrector extends AudioEffect {
    float maxFrequency; // in Hz
    float smoothing; // in seconds
    /**
     * Gains are frequency ratios applied per FFT bin. A value of 1 leaves a bin unshifted.
     */
    private float[] targetGainLeft; // the desired left gain for each frequency band; the actual gain is moved towards it gradually to prevent sharp edges between corrected and uncorrected frequencies
    private float[] targetGainRight;
    private float[] gainLeft; // the (smoothed) left gain array for each frequency band
    private float[] gainRight;
    float referencePitch; // in Hz
    float correctionStrength;
    public int bufferSize;

    public PitchCorrector() {
        maxFrequency = 1000;
        smoothing = (float)0.05;
        this.targetGainLeft = null;
        this.targetGainRight = null;
        this.gainLeft = null;
        this.gainRight = null;
        referencePitch = 440;
        correctionStrength = 10;
        // The default is 2^14 + 2^13 = 24576 bytes. process doubles it as needed to hold at least
        // two FFTs' worth of samples.
        bufferSize = (int)Math.pow(2, 14) + (int)Math.pow(2, 13);
    }

    public final void setSmoothing(float smoothing) {
        // Values outside 0..0.1 seconds are logged and then clamped, never rejected.
        if (smoothing < 0 || smoothing > (float)0.1) ErrorLog.log(new LongArrayStringDecoder(new long[]{3699218604202261944L, -972505014557809811L, -1590113267195819529L, -2191818532848738668L, -8970667768309418091L, -7677667902940087292L, -8234491806955207382L}).toString());
        this.smoothing = Math.min((float)0.1, Math.max(0, smoothing));
    }

    public final void setReferencePitch(float refPitch) {
        if (refPitch < 400 || refPitch > 500) ErrorLog.log(new LongArrayStringDecoder(new long[]{3339533750641307141L, 3503243070901414930L, -6819566057610634389L, -7797403225761300316L, 9004844017715564115L, 1365310167630109658L, 6742811250856978251L}).toString());
        // Clamped to 400..500 Hz after logging any out-of-range value.
        referencePitch = Math.min((float)500, Math.max((float)400, refPitch));
    }

    public final void setMaxFrequency(float maxFreq) {
        if (maxFreq < 20 || maxFreq > 20000) ErrorLog.log(new LongArrayStringDecoder(new long[]{1111275019476032732L, 4727182148670489958L, 5316178021116129170L, -8277293991118332837L, 5158914215984977457L, 2173923021254130617L, 9194577557756248110L, 7737798094650214594L, -8152014995808908079L}).toString());
        // Clamped to 20..20000 Hz after logging any out-of-range value.
        maxFrequency = Math.min((float)20000, Math.max((float)20, maxFreq));
    }

    public final void setCorrectionStrength(float correctionStrength) {
        if (correctionStrength < 0 || correctionStrength > 25) ErrorLog.log(new LongArrayStringDecoder(new long[]{4569118196224612355L, -6056212968910487179L, 6645241269422755100L, 9088494654514251232L, 7295269202043281326L, -3981447785766228081L, 740369581475613977L, -7930809310174449456L}).toString());
        // Clamped to 0..25 after logging. The strength is measured in hundredths of a semitone
        // that a peak may stay away from the snapped pitch.
        this.correctionStrength = Math.min(25, Math.max(0, correctionStrength));
    }

    // takes the settings confirmed in AudioSettingsDialog: FFT size, window, overlap, and the
    // level, a precision: the higher it is, the nearer a peak is drawn to its pitch (the default
    // level 15 gives the default strength 10)
    public final void setSettings(ProcessingSettings settings) {
        baseFftSize = settings.getBinCount();
        windowSeconds = settings.getFrequency();
        overlap = settings.getRatio();
        setCorrectionStrength(25 - settings.level);
    }

    @Override
    public final boolean process(AudioFile in, AudioFile out, ProgressDialog p, double inSec, double outSec) {
        // FFT stuff set up
        fftSize = baseFftSize;
        windowLength = (int)(windowSeconds * in.getFormat().getSampleRate());
        windowLength = Math.max(Math.min(windowLength, fftSize), 32);
        hopSize = (int)((1.0f - overlap) * windowLength);

        // hopSize is raised until it divides fftSize, so frame starts fall on a regular grid. For
        // example, a hop of 250 with fftSize 4096 grows to 256. A hopSize of 0, which happens when
        // overlap is 1, makes this modulo throw.
        while (fftSize % hopSize != 0) {
            hopSize++;
        }

        float sampleRate = in.getFormat().getSampleRate();
        float[] buffer32s;
        int byteInd, i;
        // This is the size of one frame across all channels. Dividing by channels gives the width
        // of a single sample.
        int bytesPerSample = in.getFormat().getSampleSizeInBits() * in.getFormat().getChannels() / 8; // the number of bytes per frame; the precision of any sample can be 8, 16, 24, or 32 bits

        int channels = in.getFormat().getChannels(); // the number of channels in the input

		// doubles the buffer size until the buffer holds at least twice as many samples as the fft size
        int blockSize = bufferSize;
        // bytesPerSample / channels is the byte width of one sample. For example, at 16 bits the
        // default of 24576 bytes holds 12288 samples. With fftSize 8192, that is below 16384, so
        // the block doubles to 49152 bytes.
        while (blockSize / (bytesPerSample / channels) < 2 * fftSize) {
            blockSize <<= 1;
        }

        byte[] buffer8s = new byte[blockSize]; // buffer for raw bytes, used during I/O only, *not* for waveform math
        buffer32s = new float[buffer8s.length / (bytesPerSample / channels)]; // buffer for 32-bit floats, used for all sample processing

        // -----------------------------------------
        // -------- initialize pitch correction stuff here --------
        // -----------------------------------------

        history = new float[buffer32s.length]; // preallocate memory for previously processed block

        for (i = 0; i < history.length; i++) {
            history[i] = 0;
        }

        // left and right overlap (for the FFT)
        overlapLeft  = new double[buffer32s.length / channels];
        pendingLeft  = new double[buffer32s.length / channels];
        magLeft      = new double[fftSize / 2 + 1];
        outMagLeft   = new double[fftSize / 2 + 1];
        phaseLeft    = new double[fftSize / 2 + 1];
        lastPhaseLeft= new double[fftSize / 2 + 1];
        outPhaseLeft = new double[fftSize / 2 + 1];
        freqLeft     = new double[fftSize / 2 + 1];
        shiftLeft    = new double[fftSize / 2 + 1];
        fftLeft      = new float[fftSize <<  1];

        if (channels > 1) {
            overlapRight  = new double[buffer32s.length / channels];
            pendingRight  = new double[buffer32s.length / channels];
            magRight      = new double[fftSize / 2 + 1];
            outMagRight   = new double[fftSize / 2 + 1];
            phaseRight    = new double[fftSize / 2 + 1];
            lastPhaseRight= new double[fftSize / 2 + 1];
            outPhaseRight = new double[fftSize / 2 + 1];
            freqRight     = new double[fftSize / 2 + 1];
            shiftRight    = new double[fftSize / 2 + 1];
            fftRight      = new float[fftSize <<  1];
        }

        gainLeft = new float[fftSize/2+1];
        gainRight = new float[fftSize/2+1];
        targetGainLeft = new float[fftSize/2+1];
        targetGainRight = new float[fftSize/2+1];

        for (i = 0; i <= fftSize / 2; i++) {
            gainLeft[i] = 1;
            gainRight[i] = 1;
            targetGainLeft[i] = 1;
            targetGainRight[i] = 1;
        }

        // hann window
        window = new double[windowLength];

        for (i = 0; i < windowLength; i++) {
            // Hann window. windowLength is at least 32, so the divisor windowLength - 1 is never
            // zero.
            window[i] = 0.5 * (1.0 - Math.cos(2 * Math.PI * i / (windowLength-1)));
        }

        // sum of offset window segments
        windowGain = 0;
        // Sum of the squared window taken every hopSize samples: each frame is windowed before
        // the FFT and again in the overlap-add, which divides by this, so overlapping frames add
        // back to roughly unit gain.
        for (i = 0; i < windowLength; i += hopSize) {
            windowGain += window[i] * window[i];
        }

        for (i = 0; i <= fftSize / 2; i++) {
            magLeft[i] = 0;
            outMagLeft[i] = 0;
            phaseLeft[i] = 0;
            lastPhaseLeft[i] = 0;
            outPhaseLeft[i] = 0;
            freqLeft[i] = 0;
            shiftLeft[i] = 0;
        }

        if (channels > 1) {
            for (i = 0; i <= fftSize / 2; i++) {
                magRight[i] = 0;
                outMagRight[i] = 0;
                phaseRight[i] = 0;
                lastPhaseRight[i] = 0;
                outPhaseRight[i] = 0;
                freqRight[i] = 0;
                shiftRight[i] = 0;
            }
        }

        for (i = 0; i < overlapLeft.length; i++) {
            overlapLeft[i] = 0;
            pendingLeft[i] = 0;
        }

        if (channels > 1) {
            for (i = 0; i < overlapRight.length; i++) {
                overlapRight[i] = 0;
                pendingRight[i] = 0;
            }
        }

        // process the in track
        int	bytesRead = 0;// the number of bytes read into the buffer
        long totalBytesRead = 0;
        // The frames' output lags their input by fftSize - hopSize frames, so once a block is
        // corrected the output is written that many bytes behind the reading.
        long bytesWritten = 0;
        int delay = 0;
        double timePos = 0;
        int numBlocksRead = 0;
        // One progress step per block. The last, partial block is not counted in the range.
        p.setRange(0, (int)(in.getDataLength() / buffer8s.length));

        p.setMessage(Translator.translate(new LongArrayStringDecoder(new long[]{-8671436160890405399L, 7313798921684158218L}).toString()) + ":");

        do {
            int bytesToRead;
            try {
                // Reads no further than the end of the data chunk, so bytes after it in the file
                // are never treated as samples. A value of 0 or less signals the end of the data.
                bytesToRead = (int)Math.min(buffer8s.length, in.getDataOffset() + in.getDataLength() - in.getFilePointer()); // if the remaining samples is less than the calculated bound, only read the remaining bytes
                bytesRead = 0;
                if (bytesToRead > 0) {
                    bytesRead = in.read(buffer8s, 0, bytesToRead);
                }
            } catch (IOException e) {
                ErrorLog.log(new LongArrayStringDecoder(new long[]{1952207152757499138L, -7398772748282240011L, 2726085442267372847L, -2291892897772563943L, 1749613224232169186L}).toString() + e);
                File file = new File(in.getPath());
                Dialogs.showMessage(Translator.translate(new LongArrayStringDecoder(new long[]{-6477791862416193419L, 5134478190267438313L, 4572754779978430787L, -8138117468406351611L}).toString()) + " " + file.getName(), Translator.translate(new LongArrayStringDecoder(new long[]{-7567414789840094574L, 8601161344433463372L}).toString()), JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // the end of the data has been reached and the output, which lags it, is written;
            // until then silence is read past the end
            if (bytesToRead <= 0 && bytesWritten >= in.getDataLength()) {
                out.setDataLength(totalBytesRead);
                return true;
            }

			// blocks before the selected area are written unchanged; the later ones are all
            // corrected, as the lagging output can't skip one, and keep the input after outSec
            if (!(inSec >= 0 && timePos + (double)bytesRead / bytesPerSample / sampleRate < inSec)) {
                delay = (fftSize - hopSize) * bytesPerSample;
                /*
                 *	1. Extract all samples from the buffer into an array of floats
                 *	2. Process the channels separately
                 *	3. Perform FFTs/IFFTs on both channels
                 *	4. Transfer both channels into the buffer at their respective offsets
                 *	5. Convert the buffer into bytes and write to the out file
                 */

                if (in.getFormat().getSampleSizeInBits() == 8) {
                    for (byteInd = 0; byteInd < bytesRead; byteInd += bytesPerSample / channels) {
                        // 8-bit samples are unsigned with a 128 offset. Removing the offset gives
                        // -128..127, which becomes about -1.008..1.
                        buffer32s[byteInd / (bytesPerSample / channels)] = (float)((((byte)((buffer8s[byteInd] & 0xFF) - 128))) / 127.f);
                    }

                    // Zeroes the rest of the float buffer after a short read, so stale samples
                    // from the previous block are not transformed.
                    for (byteInd = bytesRead / (bytesPerSample / channels); byteInd < buffer32s.length; byteInd++) {
                        buffer32s[byteInd] = 0;
                    }
                } else if (in.getFormat().getSampleSizeInBits() == 16) {
                    for (byteInd = 0; byteInd < bytesRead; byteInd += bytesPerSample / channels) {
                        // 16-bit samples are little-endian and signed. The cast to short restores
                        // the sign before scaling.
                        buffer32s[byteInd / (bytesPerSample / channels)] = (float)(((short)(((buffer8s[byteInd + 1] & 0xFF) << 8) + (buffer8s[byteInd] & 0xFF))) / 32767.f);
                    }

                    for (byteInd = bytesRead / (bytesPerSample / channels); byteInd < buffer32s.length; byteInd++) {
                        buffer32s[byteInd] = 0;
                    }
                } else if (in.getFormat().getSampleSizeInBits() == 24) {
                    for (byteInd = 0; byteInd < bytesRead; byteInd += bytesPerSample / channels) {
                        // Places the three little-endian bytes in the top 24 bits of an int. The
                        // arithmetic shift right by 8 then sign-extends the value.
                        buffer32s[byteInd / (bytesPerSample / channels)] = (float)(((buffer8s[byteInd + 2] & 0xFF) << 24) + ((buffer8s[byteInd + 1] & 0xFF) << 16) + ((buffer8s[byteInd] & 0xFF) << 8) >> 8) / (float)8388607;
                    }

                    for (byteInd = bytesRead / (bytesPerSample / channels); byteInd < buffer32s.length; byteInd++) {
                        buffer32s[byteInd] = 0;
                    }
                } else if (in.getFormat().getSampleSizeInBits() == 32) {
                    for (byteInd = 0; byteInd < bytesRead; byteInd += bytesPerSample / channels) {
                        // 32-bit samples are read as little-endian IEEE floats, already in sample
                        // units.
                        buffer32s[byteInd / (bytesPerSample / channels)] = Float.intBitsToFloat(((buffer8s[byteInd + 3] & 0xFF) << 24) + ((buffer8s[byteInd + 2] & 0xFF) << 16) + ((buffer8s[byteInd + 1] & 0xFF) << 8) + (buffer8s[byteInd] & 0xFF));
                    }

                    for (byteInd = bytesRead / (bytesPerSample / channels); byteInd < buffer32s.length; byteInd++) {
                        buffer32s[byteInd] = 0;
                    }
                }

			    // -----------------------------------------
                // now perform the actual pitch correction on buffer32s
                // -----------------------------------------
                {
                    int samplesRead = bytesRead / (bytesPerSample / channels); // the number of samples (all channels) read into buffer32s
                    double t, ww;
                    int outIndex = 0; // position in the overlap buffers where the next frame is added

                    // A negative begin starts the first frame fftSize - hopSize frames before this
                    // block, in the previous block's samples held in history. Indices step by
                    // channels because samples are interleaved, and the right channel is the next
                    // slot.
                    int begin = -(fftSize - hopSize) * channels;

                    double range_start = 1.0 / 12; // one semitone, in octaves
                    double range_end = 0.0008333333333333334; // a hundredth of a semitone, in octaves
                    double base = Math.pow(2.0, range_start);
                    double min_val = Math.pow(2.0, range_end);

                    // windowing

                    for (; begin < buffer32s.length - (fftSize - hopSize)*channels; begin += hopSize * channels) {

					    // if the window reaches past the data read in this block, set the frame to 0
                        if (samplesRead < buffer32s.length && (begin + windowLength * channels) > samplesRead) {
                            for (i = 0; i < windowLength; i++) {
                                fftLeft[ (i << 1) ] = 0;
                                fftLeft[ (i << 1) + 1] = 0;
                            }

                            if (channels > 1) {
                                for (i = 0; i < windowLength; i++) {
                                    fftRight[ (i << 1) ] = 0;
                                    fftRight[ (i << 1) + 1] = 0;
                                }
                            }
                        } else {
                            for (i = 0; i < windowLength; i++) {
                                if ((begin  + i * channels) < 0) {
                                    fftLeft[ (i << 1) ] = (float)(history[ buffer32s.length + begin + i * channels] * window[i]);
                                } else {
                                    fftLeft[ (i << 1) ] = (float)(buffer32s[ begin + i * channels] * window[i]);
                                }

                                fftLeft[ (i << 1) + 1] = 0;
                            }

                            if (channels > 1) {
                                for (i = 0; i < windowLength; i++) {
                                    if ((begin + i * channels) < 0) {
                                        fftRight[ (i << 1) ] = (float)(history[ buffer32s.length + begin + i * channels  + 1]* window[i]);
                                    } else {
                                        fftRight[ (i << 1) ] = (float)(buffer32s[ begin + i * channels  + 1]* window[i]);
                                    }

                                    fftRight[ (i << 1) + 1] = 0;
                                }
                            }
                        }

                        // zero-pad the rest of the FFT frame after the window
                        for (i = windowLength; i < fftSize; i++) {
                            fftLeft[ (i << 1) ] = 0;
                            fftLeft[ (i << 1) + 1] = 0;
                        }

                        if (channels > 1) {
                            for (i = windowLength; i < fftSize; i++) {
                                fftRight[ (i << 1) ] = 0;
                                fftRight[ (i << 1) + 1] = 0;
                            }
                        }

                        Fft.fft(fftLeft, fftSize, -1);

                        if (channels > 1) {
                            Fft.fft(fftRight, fftSize, -1);
                        }

                        // phase vocoder

                        for (i = 0; i <= fftSize / 2; i++) {
                            // compute weighted magnitude

                            double real = fftLeft[ 2 * i];
                            double imag = fftLeft[ 2 * i + 1];

                            // Magnitude is normalised by fftSize and ampScale and doubled, because
                            // only the positive half of the spectrum is kept.
                            magLeft[i] = 2 * Math.sqrt(real * real + imag * imag) / (fftSize * ampScale);

                            // compute phase
                            phaseLeft[i] = -Math.atan2(imag, real);

                            // right channel
                            if (channels > 1) {
                                real = fftRight[ 2 * i];
                                imag = fftRight[ 2 * i + 1];

                                magRight[i] = 2 * Math.sqrt(real * real + imag * imag) / (fftSize * ampScale);
                                phaseRight[i] = -Math.atan2(imag, real);
                            }
                        }

                        // main analysis loop
                        for (i = 0; i <= fftSize / 2; i++) {
                            // compute difference and get in my range

                            t = - Math.PI * 2 * hopSize * i / fftSize; // expected phase change of this band over one hop

                            freqLeft[i] = phaseLeft[i] - lastPhaseLeft[i] - t;
                            // Wraps the phase difference into (-π, π]. The cast to int truncates
                            // towards zero, which leaves a value in (-2π, 2π), and the branches
                            // below remove the rest. Without this wrap, the frequency estimate
                            // would be off by whole multiples of sampleRate / hopSize.
                            ww = freqLeft[i] - Math.PI * 2 * (int)(freqLeft[i] / Math.PI / 2);

                            if (ww > Math.PI) {
                                ww -= 2 * Math.PI;
                            } else if (ww < -Math.PI) {
                                ww += 2 * Math.PI;
                            }

                            freqLeft[i] = i * (sampleRate / fftSize) - ww * sampleRate / (Math.PI * 2 * hopSize);

                            if (channels > 1) {
                                // repeat everything for right channel
                                freqRight[i] = phaseRight[i] - lastPhaseRight[i] - t;
                                ww = freqRight[i] - Math.PI * 2 * (int)(freqRight[i] / Math.PI / 2);

                                if (ww > Math.PI) {
                                    ww -= 2 * Math.PI;
                                } else if (ww < -Math.PI) {
                                    ww += 2 * Math.PI;
                                }

                                freqRight[i] = i * (sampleRate / fftSize) - ww * sampleRate / (Math.PI * 2 * hopSize);
                            }

                            // initialize magnitude and frequency scaling factor to zero

                            outMagLeft[i] = 0;
                            shiftLeft[i] = 0;

                            if (channels > 1) {
                                outMagRight[i] = 0;
                                shiftRight[i] = 0;
                            }
                        }

                        double maxMagLeft = 0;
                        double maxMagRight = 0;
                        double maxFreqLeft = 0;
                        double maxFreqRight = 0;
                        int indexLeft = 0;
                        int indexRight = 0;

                        // find the strongest frequency bands (both left and right)
                        for (i = 0; i <= fftSize / 2; i++) {
                            // check if the current f is greater than the previous for left
                            if (magLeft[i] > maxMagLeft) {
                                maxMagLeft = magLeft[i];
                                maxFreqLeft = freqLeft[i];
                                indexLeft = i;
                            }

                            // if stereo
                            if (channels > 1) {
                                if (magRight[i] > maxMagRight) {
                                    maxMagRight = magRight[i];
                                    maxFreqRight = freqRight[i];
                                    indexRight = i;
                                }
                            }
                        }

                        // find the second-strongest frequency bands (both left and right)
                        double maxMagLeft2 = 0;
                        double maxMagRight2 = 0;
                        double maxFreqLeft2 = 0;
                        double maxFreqRight2 = 0;
                        int indexLeft2 = 0;
                        int indexRight2 = 0;

                        for (i = 0; i <= fftSize / 2; i++) {
                            // check if the current f is greater than the previous for left
                            if (magLeft[i] > maxMagLeft2 && i != indexLeft) {
                                maxMagLeft2 = magLeft[i];
                                maxFreqLeft2 = freqLeft[i];
                                indexLeft2 = i;
                            }

                            // if stereo
                            if (channels > 1) {
                                if (magRight[i] > maxMagRight2 && i != indexRight) {
                                    maxMagRight2 = magRight[i];
                                    maxFreqRight2 = freqRight[i];
                                    indexRight2 = i;
                                }
                            }
                        }

                        // the strongest frequency band will be replaced with the closest frequency matching the reference pitch (equivalent to rounding to the nearest semitone)
                        for (i = 0; i <= fftSize / 2; i++) {
                            // initialize all targets to the default value of 1 gain, i.e. unchanged frequencies
                            targetGainLeft[i] = 1;
                            targetGainRight[i] =  1;
                        }

                        // snap pitch bands to the closest semitone relative to the reference pitch, limited by the correction strength
                        if (maxFreqLeft < maxFrequency && maxFreqLeft > 0) {
                            // Number of semitones from referencePitch, because base is 2^(1/12).
                            // For example, 450 Hz against 440 Hz gives 12 * log2(450 / 440) ≈
                            // 0.39, which rounds to 0, so the snapped pitch is 440 Hz.
                            double refPitchLeft = (Math.log(maxFreqLeft / referencePitch) / Math.log(base));
                            refPitchLeft = DecimalRounder.roundTo(refPitchLeft, 0);
                            double snappedPitchLeft = referencePitch * Math.pow(2, refPitchLeft / 12);
                            double targetPitchLeft = snappedPitchLeft;

                            if (maxFreqLeft < snappedPitchLeft) {
                                // min_val is one hundredth of a semitone, so this is the snapped
                                // pitch lowered by correctionStrength hundredths. With the default
                                // of 10 and 440 Hz, that is 440 * 2^(-10/1200) ≈ 437.5 Hz. A peak
                                // already inside this range keeps its own frequency. A peak below
                                // it is moved up to the edge of the range, not all the way to the
                                // snapped pitch.
                                double minAllowedPitchLeft = snappedPitchLeft * Math.pow((1.0 / min_val), correctionStrength);

                                if (maxFreqLeft < minAllowedPitchLeft) {
                                    targetPitchLeft = minAllowedPitchLeft;
                                } else {
                                    targetPitchLeft = maxFreqLeft;
                                }
                            }

                            if (maxFreqLeft > snappedPitchLeft) {
                                // Mirror of the lower bound. With 450 Hz and the default strength,
                                // the upper edge is 440 * 2^(10/1200) ≈ 442.5 Hz, so the target is
                                // 442.5 Hz.
                                double maxAllowedPitchLeft = snappedPitchLeft * Math.pow((min_val), correctionStrength);

                                if (maxFreqLeft > maxAllowedPitchLeft) {
                                    targetPitchLeft = maxAllowedPitchLeft;
                                } else {
                                    targetPitchLeft = maxFreqLeft;
                                }
                            }

                            // The gain is a frequency ratio, not an amplitude. In the example
                            // above, 442.5 / 450 ≈ 0.983, and this ratio later scales both the bin
                            // mapping and the bin frequency.
                            targetGainLeft[indexLeft] = (float)(targetPitchLeft / maxFreqLeft);
                            // note that the default initialization of 1 is kept for subsequently less strong bands
                        } else {
                            // no correction for this band
                            targetGainLeft[indexLeft] = 1;
                        }

                        // duplicate for the second strongest
                        if (maxFreqLeft2 < maxFrequency && maxFreqLeft2 > 0) {
                            double refPitchLeft2 = (Math.log(maxFreqLeft2 / referencePitch) / Math.log(base));
                            refPitchLeft2 = DecimalRounder.roundTo(refPitchLeft2, 0);
                            double snappedPitchLeft2 = referencePitch * Math.pow(2, refPitchLeft2 / 12);
                            double targetPitchLeft2 = snappedPitchLeft2;

                            if (maxFreqLeft2 < snappedPitchLeft2) {
                                double minAllowedPitchLeft2 = snappedPitchLeft2 * Math.pow((1.0 / min_val), correctionStrength);

                                if (maxFreqLeft2 < minAllowedPitchLeft2) {
                                    targetPitchLeft2 = minAllowedPitchLeft2;
                                } else {
                                    targetPitchLeft2 = maxFreqLeft2;
                                }
                            }

                            if (maxFreqLeft2 > snappedPitchLeft2) {
                                double maxAllowedPitchLeft2 = snappedPitchLeft2 * Math.pow((min_val), correctionStrength);

                                if (maxFreqLeft2 > maxAllowedPitchLeft2) {
                                    targetPitchLeft2 = maxAllowedPitchLeft2;
                                } else {
                                    targetPitchLeft2 = maxFreqLeft2;
                                }
                            }

                            targetGainLeft[indexLeft2] = (float)(targetPitchLeft2 / maxFreqLeft2);
                        } else {
                            targetGainLeft[indexLeft2] = 1;
                        }

                        // calculate a max rate of change for updating the actual gain arrays, depending on the smoothing time
                        double maxChangeRate = 2.0 / (smoothing * sampleRate / hopSize);

                        for (i = 0; i <= fftSize / 2; i++) {
                            // skip correction when frequency is not lower than maxFrequency, and if this is the strongest (or second-strongest) peak
                            if (sampleRate * ((float)i / fftSize) < maxFrequency && i != indexLeft && i != indexLeft2) {
                                // Index 0 means no peak was found: the search starts from
                                // magnitude 0 and only takes strictly larger values, and the
                                // second search skips the first peak. The DC bin therefore never
                                // counts as a usable peak. Only bins below maxFrequency take the
                                // peak gains. Bins above it keep a target of 1.
                                if (indexLeft != 0 && indexLeft2 != 0) {
                                    // if there is both a strongest and second strongest, the other bands get their average
                                    targetGainLeft[i] = (targetGainLeft[indexLeft] + targetGainLeft[indexLeft2]) / 2;
                                } else if (indexLeft != 0) {
                                    // only the strongest band is usable
                                    targetGainLeft[i] = targetGainLeft[indexLeft];
                                } else if (indexLeft2 != 0) {
                                    // only the second strongest band is usable
                                    targetGainLeft[i] = targetGainLeft[indexLeft2];
                                } else {
                                    targetGainLeft[i] = 1;
                                }
                            }

                            // A smoothing of 0 jumps straight to the target.
                            if (smoothing > 0) {
                                // increase or decrease the gain to the latest desired target
                                if (targetGainLeft[i] > gainLeft[i]) {
                                    // increase the gain smoothly
                                    gainLeft[i] = (float)(gainLeft[i] + Math.min(maxChangeRate, targetGainLeft[i] - gainLeft[i]));
                                } else if (targetGainLeft[i] < gainLeft[i]) {
                                    // decrease the gain smoothly
                                    gainLeft[i] = (float)(gainLeft[i] - Math.min(maxChangeRate, gainLeft[i] - targetGainLeft[i]));
                                }
                            } else {
                                gainLeft[i] = targetGainLeft[i];
                            }
                        }

                        if (channels > 1) {
                            // repeat for the right
                            // right
                            if (maxFreqRight < maxFrequency && maxFreqRight > 0) {
                                double refPitchRight = (Math.log(maxFreqRight / referencePitch) / Math.log(base));
                                refPitchRight = DecimalRounder.roundTo(refPitchRight, 0);
                                double snappedPitchRight = referencePitch * Math.pow(2, refPitchRight / 12);
                                double targetPitchRight = snappedPitchRight;

                                if (maxFreqRight < snappedPitchRight) {
                                    double minAllowedPitchRight = snappedPitchRight * Math.pow((1.0 / min_val), correctionStrength);

                                    if (maxFreqRight < minAllowedPitchRight) {
                                        targetPitchRight = minAllowedPitchRight;
                                    } else {
                                        targetPitchRight = maxFreqRight;
                                    }
                                }

                                if (maxFreqRight > snappedPitchRight) {
                                    double maxAllowedPitchRight = snappedPitchRight * Math.pow((min_val), correctionStrength);

                                    if (maxFreqRight > maxAllowedPitchRight) {
                                        targetPitchRight = maxAllowedPitchRight;
                                    } else {
                                        targetPitchRight = maxFreqRight;
                                    }
                                }

                                targetGainRight[indexRight] = (float)(targetPitchRight / maxFreqRight);
                            } else {
                                targetGainRight[indexRight] = 1;
                            }

                            // second strongest
                            if (maxFreqRight2 < maxFrequency && maxFreqRight2 > 0) {
                                double refPitchRight2 = (Math.log(maxFreqRight2 / referencePitch) / Math.log(base));
                                refPitchRight2 = DecimalRounder.roundTo(refPitchRight2, 0);
                                double snappedPitchRight2 = referencePitch * Math.pow(2, refPitchRight2 / 12);
                                double targetPitchRight2 = snappedPitchRight2;

                                if (maxFreqRight2 < snappedPitchRight2) {
                                    double minAllowedPitchRight2 = snappedPitchRight2 * Math.pow((1.0 / min_val), correctionStrength);

                                    if (maxFreqRight2 < minAllowedPitchRight2) {
                                        targetPitchRight2 = minAllowedPitchRight2;
                                    } else {
                                        targetPitchRight2 = maxFreqRight2;
                                    }
                                }

                                if (maxFreqRight2 > snappedPitchRight2) {
                                    double maxAllowedPitchRight2 = snappedPitchRight2 * Math.pow((min_val), correctionStrength);

                                    if (maxFreqRight2 > maxAllowedPitchRight2) {
                                        targetPitchRight2 = maxAllowedPitchRight2;
                                    } else {
                                        targetPitchRight2 = maxFreqRight2;
                                    }
                                }

                                targetGainRight[indexRight2] = (float)(targetPitchRight2 / maxFreqRight2);
                            } else {
                                targetGainRight[indexRight2] = 1;
                            }

                            for (i = 0; i <= fftSize / 2; i++) {
                                // skip correction when frequency is not lower than maxFrequency, also skip the strongest and second-strongest peaks
                                if ((sampleRate * ((float)i / fftSize)) < maxFrequency && i != indexRight && i != indexRight2) {
                                    if (indexRight != 0 && indexRight2 != 0) {
                                        targetGainRight[i] = (targetGainRight[indexRight] + targetGainRight[indexRight2]) / 2;
                                    } else if (indexRight != 0) {
                                        targetGainRight[i] = targetGainRight[indexRight];
                                    } else if (indexRight2 != 0) {
                                        targetGainRight[i] = targetGainRight[indexRight2];
                                    } else {
                                        targetGainRight[i] = 1;
                                    }
                                }

                                if (smoothing > 0) {
                                    if (targetGainRight[i] > gainRight[i]) {
                                        gainRight[i] = (float)(gainRight[i] + Math.min(maxChangeRate, targetGainRight[i] - gainRight[i]));
                                    } else if (targetGainRight[i] < gainRight[i]) {
                                        gainRight[i] = (float)(gainRight[i] - Math.min(maxChangeRate, gainRight[i] - targetGainRight[i]));
                                    }
                                } else {
                                    gainRight[i] = targetGainRight[i];
                                }
                            }
                        }

                        // generate frequency-shifted data by observing the gain function
                        for (i = 0; i <= fftSize / 2; i++) {
                            // Bin i takes its content from source bin i / gain. A gain above 1
                            // pulls from a lower bin, which raises the pitch. The bound check
                            // keeps the source inside the magnitude array. Target bins whose
                            // source is out of range stay at zero magnitude and zero shift.
                            int sourceBin = (int)DecimalRounder.roundTo(i / gainLeft[i], 0);

                            if (sourceBin < fftSize / 2) {
                                outMagLeft[i] += magLeft[sourceBin];
                                shiftLeft[i] = freqLeft[sourceBin] * gainLeft[i];
                            }
                        }

                        if (channels > 1) {
                            for (i = 0; i <= fftSize / 2; i++) {
                                int sourceBin = (int)DecimalRounder.roundTo(i / gainRight[i], 0);

                                if (sourceBin < fftSize / 2) {
                                    outMagRight[i] += magRight[sourceBin];
                                    shiftRight[i] = freqRight[sourceBin] * gainRight[i];
                                }
                            }
                        }

                        // merge the magnitudes of neighbouring bands that have the same rounded frequency;
                        // a band already merged into a lower one takes no other band's magnitude
                        for (i = 0; i < fftSize / 2 - 1; i++) {
                            if (outMagLeft[i] != 0 && DecimalRounder.roundTo(freqLeft[i], 0) == DecimalRounder.roundTo(freqLeft[i + 1], 0)) {
                                outMagLeft[i] += outMagLeft[i + 1];
                                outMagLeft[i + 1] = 0;
                            }

                            // Also compares with the bin two ahead. The loop stops at fftSize/2 -
                            // 2, so i + 2 reaches fftSize/2 at most, which is the last valid
                            // index.
                            if (outMagLeft[i] != 0 && DecimalRounder.roundTo(freqLeft[i], 0) == DecimalRounder.roundTo(freqLeft[i + 2], 0)) {
                                outMagLeft[i] += outMagLeft[i + 2];
                                outMagLeft[i + 2] = 0;
                            }

                            if (channels > 1) {
                                if (outMagRight[i] != 0 && DecimalRounder.roundTo(freqRight[i], 0) == DecimalRounder.roundTo(freqRight[i + 1], 0)) {
                                    outMagRight[i] += outMagRight[i + 1];
                                    outMagRight[i + 1] = 0;
                                }

                                if (outMagRight[i] != 0 && DecimalRounder.roundTo(freqRight[i], 0) == DecimalRounder.roundTo(freqRight[i + 2], 0)) {
                                    outMagRight[i] += outMagRight[i + 2];
                                    outMagRight[i + 2] = 0;
                                }
                            }
                        }

                        // synthesis
                        for (i = 0; i <= fftSize / 2; i++) {
                            // accumulate phase
                            t = i * (sampleRate / fftSize) - shiftLeft[i];
                            t = t * (Math.PI * 2 * hopSize) / sampleRate;
                            // Accumulates the synthesis phase from the shifted frequency over one
                            // hop, and adds the same expected per-hop advance that analysis
                            // subtracted. This keeps phase continuous from frame to frame, so the
                            // pitch change does not smear.
                            outPhaseLeft[i] += t +  - Math.PI * 2 * hopSize * i / fftSize;

                            double sign = 1.0;

                            if (outPhaseLeft[i] < 0) {
                                sign = -1.0;
                            }

                            // Wraps the phase into (-2π, 2π) while keeping its sign, so the
                            // running sum does not grow without bound over a long file.
                            outPhaseLeft[i] = sign * (Math.abs(outPhaseLeft[i])  - Math.PI * 2 * ((int)(Math.abs(outPhaseLeft[i])  / (Math.PI * 2))));

                            // get real and imag part and re-interleave
                            lastPhaseLeft[i] = phaseLeft[i];
                            phaseLeft[i] = outPhaseLeft[i];

                            fftLeft[ 2 * i] = (float)(outMagLeft[i] * Math.cos(-phaseLeft[i]));
                            fftLeft[ 2 * i + 1] = (float)(outMagLeft[i] * Math.sin(-phaseLeft[i]));

                            // repeat for right channel
                            if (channels > 1) {
                                t = i * (sampleRate / fftSize) - shiftRight[i];
                                t = t * (Math.PI * 2 * hopSize) / sampleRate;
                                outPhaseRight[i] += t +  - Math.PI * 2 * hopSize * i / fftSize;

                                double sign2 = 1;

                                if (outPhaseRight[i] < 0) {
                                    sign2 = -1.0;
                                }

                                outPhaseRight[i] = sign2 * (Math.abs(outPhaseRight[i])  - Math.PI * 2 * ((int)(Math.abs(outPhaseRight[i])  / (Math.PI * 2))));

                                lastPhaseRight[i] = phaseRight[i];
                                phaseRight[i] = outPhaseRight[i];

                                fftRight[ 2 * i] = (float)(outMagRight[i] * Math.cos(-phaseRight[i]));
                                fftRight[ 2 * i + 1] = (float)(outMagRight[i] * Math.sin(-phaseRight[i]));
                            }
                        }

                        // zero negative frequencies
                        for (i = fftSize + 2; i < 2 * fftSize; i++) {
                            fftLeft[i] = 0;

                            if (channels > 1) {
                                fftRight[i] = 0;
                            }
                        }

                        // get back to time domain
                        Fft.fft(fftLeft, fftSize, 1);

                        if (channels > 1) {
                            Fft.fft(fftRight, fftSize, 1);
                        }

                        // overlap-add the windowed frame; samples beyond the current block go to the pending buffers
                        for (i = 0; i < windowLength; i++, outIndex++) {
                            // Output positions within the current block's frame count go to the
                            // overlap buffer. Later positions spill into pending at the matching
                            // offset.
                            if (outIndex < overlapLeft.length) {
                                overlapLeft[outIndex] += fftLeft[2*i] * window[i] / windowGain;
                            } else {
                                pendingLeft[outIndex - overlapLeft.length] += fftLeft[2*i] * window[i] / windowGain;
                            }

                            if (channels > 1) {
                                if (outIndex < overlapRight.length) {
                                    overlapRight[outIndex] += fftRight[2*i] * window[i] / windowGain;
                                } else {
                                    pendingRight[outIndex - overlapRight.length] += fftRight[2*i] * window[i]  / windowGain;
                                }
                            }
                        }

                        outIndex -= windowLength - hopSize;
                    }

                    // copy in to the history buffer; the input kept or faded with the lagging
                    // output is delayed as much: the previous block's end, then this block
                    float[] previous = history;
                    history = buffer32s.clone();
                    System.arraycopy(history, 0, buffer32s, (fftSize - hopSize) * channels, buffer32s.length - (fftSize - hopSize) * channels);
                    System.arraycopy(previous, buffer32s.length - (fftSize - hopSize) * channels, buffer32s, 0, (fftSize - hopSize) * channels);

                    // now place the overlap-added signal into 'buffer32s', fading in and out at the edges of the selection
                    double samplePos = timePos - (fftSize - hopSize) / sampleRate;

                    // i steps one interleaved frame at a time, and samplePos advances by one
                    // sample period per frame. Before inSec the processed signal is discarded and
                    // the input sample is kept.
                    for (i = 0; i < buffer32s.length; i += channels, samplePos += 1.0 / sampleRate) {
                        if (!(inSec >= 0 && samplePos < inSec)) {
                            if (inSec >= 0 && samplePos <= inSec + fadeSeconds) {
                                // handle initial fading
                                double alpha = (samplePos - inSec) / fadeSeconds;
                                // Output is clamped to [-1, 1], so the integer conversions below
                                // stay within the sample range.
                                buffer32s[i] = (float)Math.min(Math.max((1.0 - alpha) * buffer32s[i] + alpha * overlapLeft[i / channels], -1), 1); // WAV requires values between -1 and 1

                                if (channels > 1) {
                                    buffer32s[i + 1] = (float)Math.min(Math.max((1.0 - alpha) * buffer32s[i + 1] + alpha * overlapRight[i / channels], -1), 1);
                                }
                            } else if ((outSec >= 0 && samplePos < outSec - fadeSeconds) || outSec < 0) {
                                buffer32s[i] = (float) Math.min(Math.max(overlapLeft[i / channels], -1), 1);

                                if (channels > 1) {
                                    buffer32s[i + 1] = (float) Math.min(Math.max(overlapRight[i / channels], -1), 1);
                                }
                            } else if (outSec >= 0 && samplePos <= outSec) {
                                // handle final fading
                                double alpha = (samplePos - outSec + fadeSeconds) / fadeSeconds;
                                buffer32s[i] = (float)Math.min(Math.max(alpha * buffer32s[i] + (1.0 - alpha) * overlapLeft[i / channels], -1), 1);

                                if (channels > 1) {
                                    buffer32s[i + 1] = (float)Math.min(Math.max( alpha * buffer32s[i + 1] + (1.0 - alpha) * overlapRight[i / channels], -1), 1);
                                }
                            }
                        }
                    }

                    // move pending data into the overlap buffer (the pending data is left over from the most recent fft frame)
                    System.arraycopy(pendingLeft, 0, overlapLeft, 0, pendingLeft.length);

                    if (channels > 1) {
                        System.arraycopy(pendingRight, 0, overlapRight, 0, pendingRight.length);
                    }

                    // reset the pending area for subsequent math
                    for (i = 0; i < fftSize - hopSize; i++) {
                        pendingLeft[i] = 0;

                        if (channels > 1) {
                            pendingRight[i] = 0;
                        }
                    }
                }

                // -----------------------------------------
                // end pitch correction array processing thing here
                // -----------------------------------------

                if (in.getFormat().getSampleSizeInBits() == 8) {
                    for (byteInd = 0; byteInd < buffer8s.length; byteInd += bytesPerSample / channels) {
                        // the sample value must be converted back into an 8 bit value
                        buffer8s[byteInd] = (byte)(buffer32s[byteInd / (bytesPerSample / channels)] * 127.f +  128);
                    }
                } else if (in.getFormat().getSampleSizeInBits() == 16) {
                    for (byteInd = 0; byteInd < buffer8s.length; byteInd += bytesPerSample / channels) {
                        // the sample value must be converted back into two 8 bit values
                        buffer8s[byteInd] = (byte)(buffer32s[byteInd / (bytesPerSample / channels)] * 32767.f);
                        // Writes the low byte first, then the high byte, matching the
                        // little-endian read.
                        buffer8s[byteInd + 1] = (byte)((int)(buffer32s[byteInd / (bytesPerSample / channels)] * 32767.f) >>> 8);
                    }
                } else if (in.getFormat().getSampleSizeInBits() == 24) {
                    for (byteInd = 0; byteInd < buffer8s.length; byteInd += bytesPerSample / channels) {
                        // the sample value must be converted back into three 8 bit values
                        buffer8s[byteInd] = (byte)(buffer32s[byteInd / (bytesPerSample / channels)] * 8388607.f);
                        buffer8s[byteInd + 1] = (byte)((int)(buffer32s[byteInd / (bytesPerSample / channels)] * 8388607.f) >>> 8);
                        // The three lowest bytes of the scaled int, in little-endian order.
                        buffer8s[byteInd + 2] = (byte)((int)(buffer32s[byteInd / (bytesPerSample / channels)] * 8388607.f) >>>  16);
                    }
                } else if (in.getFormat().getSampleSizeInBits() == 32) {
                    for (byteInd = 0; byteInd < buffer8s.length; byteInd += bytesPerSample / channels) {
                        // the sample value must be converted back into four 8 bit values
                        int bits = Float.floatToIntBits(buffer32s[byteInd / (bytesPerSample / channels)]);

                        buffer8s[byteInd] = (byte)(bits);
                        buffer8s[byteInd + 1] = (byte)((bits) >>> 8);
                        buffer8s[byteInd + 2] = (byte)((bits) >>> 16);
                        buffer8s[byteInd + 3] = (byte)((bits) >>> 24);
                    }
                }
            }

            try {
                // The block holds the output delay bytes behind the reading. Only what is not yet
                // written is written, and nothing past the data's length.
                int from = (int)(bytesWritten - totalBytesRead + delay);
                int to = (int)Math.min(buffer8s.length, in.getDataLength() - totalBytesRead + delay);
                out.write(buffer8s, from, to - from);
                bytesWritten += to - from;
            } catch (IOException e) {
                ErrorLog.log(new LongArrayStringDecoder(new long[]{1669510292126594474L, 2380186156998519145L, -9214042762435375109L, 362901899157951830L, 7344936635687101125L}).toString() + e);
                File file = new File(out.getPath());
                Dialogs.showMessage(Translator.translate(new LongArrayStringDecoder(new long[]{-8425098469160279576L, -1926323681277534274L, 1997933691376378223L, 3480261824665684703L}).toString()) + " " + file.getName(), Translator.translate(new LongArrayStringDecoder(new long[]{-7567414789840094574L, 8601161344433463372L}).toString()), JOptionPane.ERROR_MESSAGE);
                return false;
            }

            totalBytesRead += bytesRead;
            // bytesPerSample here is the size of a whole frame, so this adds the number of frames
            // divided by the sample rate, in seconds.
            timePos += (double)bytesRead / bytesPerSample / sampleRate;

            numBlocksRead++;
            p.setValue(numBlocksRead);
        } while (!p.cancelled);

        return false;
    }
}
