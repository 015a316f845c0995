package unnamed;

import com.evdelor.oreffectpack.Fft;
import java.io.IOException;

/**
 * The settings of a spectral effect edited in AudioSettingsDialog, and the spectrum of a file
 * analysed with them.
 */
public final class ProcessingSettings
{
    private int binCount; // the FFT size, one of AudioEffect.BIN_COUNTS
    private float frequency; // the analysis window, in seconds
    private float ratio; // the overlap of the windows, 0..1
    public int level; // the precision of the correction, 5..20: 25 less the correction strength

    // the mean amplitude of each bin, full scale 1
    private double[] leftAmplitude;
    private double[] rightAmplitude;

    /**
     * The defaults are a 4096-point FFT, a 0.06 s window, 0.85 overlap and level 15.
     */
    public ProcessingSettings()
    {
        binCount = 4096;
        frequency = 0.06f;
        ratio = 0.85f;
        level = 15;
    }

    public final int getBinCount() { return binCount; }
    public final void setBinCount(int binCount) { this.binCount = binCount; }
    public final float getFrequency() { return frequency; }
    public final void setFrequency(float frequency) { this.frequency = frequency; }
    public final float getRatio() { return ratio; }
    public final void setRatio(float ratio) { this.ratio = ratio; }

    public final double getLeftAmplitude(int bin) { return leftAmplitude[bin]; }
    public final double getRightAmplitude(int bin) { return rightAmplitude[bin]; }

    /**
     * Reads the file from its data start and averages the Hann-windowed spectrum of its frames of
     * binCount samples, per bin and channel (a mono file's right channel is its left). A tone of
     * amplitude a gives about a in its bin. Stops early when the progress dialog is cancelled.
     */
    public final void analyze(AudioFile in, ProgressDialog progress) throws IOException
    {
        int channels = in.getFormat().getChannels();
        int bits = in.getFormat().getSampleSizeInBits();
        int frameBytes = bits / 8 * channels;
        // Only whole blocks of binCount frames are analysed, and a trailing partial block is
        // skipped. For 16-bit stereo (4 bytes a frame), 1,048,576 data bytes give 1048576 / 4 /
        // 4096 = 64 blocks. A file shorter than one block leaves every amplitude at zero.
        int frames = (int)(in.getDataLength() / frameBytes / binCount);
        byte[] bytes = new byte[binCount * frameBytes];
        // Real and imaginary parts are interleaved, so each buffer holds two floats per bin.
        float[] left = new float[binCount * 2];
        float[] right = new float[binCount * 2];
        leftAmplitude = new double[binCount];
        rightAmplitude = new double[binCount];
        // A Hann window of N points sums to about N / 2. Dividing a bin's magnitude by that sum
        // and doubling it gives back a tone's amplitude.
        double windowSum = binCount / 2.0;

        progress.setRange(0, frames);
        for(int f = 0; f < frames && !progress.cancelled; f++)
        {
            in.read(bytes, 0, bytes.length);
            for(int i = 0; i < binCount; i++)
            {
                double w = 0.5 * (1.0 - Math.cos(2 * Math.PI * i / binCount));
                left[2 * i] = (float)(sample(bytes, i * frameBytes, bits) * w);
                // For mono, (channels - 1) is 0, so the right sample is read from the same bytes
                // as the left.
                right[2 * i] = (float)(sample(bytes, i * frameBytes + (channels - 1) * bits / 8, bits) * w);
                left[2 * i + 1] = 0;
                right[2 * i + 1] = 0;
            }
            Fft.fft(left, binCount, -1);
            Fft.fft(right, binCount, -1);
            for(int b = 0; b < binCount; b++)
            {
                // Dividing each block's share by frames makes the running sum end as the mean over
                // all blocks.
                leftAmplitude[b] += Math.hypot(left[2 * b], left[2 * b + 1]) * 2 / windowSum / frames;
                rightAmplitude[b] += Math.hypot(right[2 * b], right[2 * b + 1]) * 2 / windowSum / frames;
            }
            progress.setValue(f + 1);
        }
    }

    // one sample, full scale 1, as PitchCorrector reads them: 8 bit unsigned, 16 and 24 bit
    // signed, 32 bit float, little-endian
    private static double sample(byte[] b, int at, int bits)
    {
        // 8-bit data is unsigned, with 128 as silence.
        if(bits == 8) return ((b[at] & 0xFF) - 128) / 127.0;
        if(bits == 16) return (short)(((b[at + 1] & 0xFF) << 8) + (b[at] & 0xFF)) / 32767.0;
        // The three bytes are placed in the top of the int, and the arithmetic shift back down by
        // 8 carries the sign.
        if(bits == 24) return (((b[at + 2] & 0xFF) << 24) + ((b[at + 1] & 0xFF) << 16) + ((b[at] & 0xFF) << 8) >> 8) / 8388607.0;
        return Float.intBitsToFloat(((b[at + 3] & 0xFF) << 24) + ((b[at + 2] & 0xFF) << 16) + ((b[at + 1] & 0xFF) << 8) + (b[at] & 0xFF));
    }
}
