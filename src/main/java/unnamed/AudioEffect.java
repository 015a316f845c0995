package unnamed;

/**
 * Base of the offline spectral effects: the FFT frame settings taken from ProcessingSettings and
 * the work arrays that process fills for each channel.
 */
public abstract class AudioEffect {
    // the FFT sizes offered in the settings dialog
    public static final int[] BIN_COUNTS = {512, 1024, 2048, 4096, 8192, 16384};

    int fftSize; // the FFT size used by the running process
    int baseFftSize; // the FFT size chosen in the settings
    double windowSeconds; // the analysis window, in seconds
    int windowLength; // the analysis window, in samples
    float overlap; // the part of a window shared with the next one, 0..1
    int hopSize; // samples between the starts of two frames
    double fadeSeconds; // fade between the input and the processed signal at the selection's edges
    double ampScale; // divides the analysed magnitudes

    float[] history; // the previous block of samples
    double[] window;
    double windowGain; // the sum of the squared window taken every hopSize samples

    /**
     * Each Left array has a Right counterpart with the same role.
     */
    double[] overlapLeft, pendingLeft, magLeft, outMagLeft, phaseLeft, lastPhaseLeft, outPhaseLeft, freqLeft, shiftLeft;
    double[] overlapRight, pendingRight, magRight, outMagRight, phaseRight, lastPhaseRight, outPhaseRight, freqRight, shiftRight;
    float[] fftLeft, fftRight; // packed complex FFT frames

    /**
     * These are the defaults before any settings are applied. For example, 0.06 s is about 2646
     * samples at 44100 Hz, and an overlap of 0.85 lets each frame share 85% of its samples with
     * the next.
     */
    protected AudioEffect() {
        baseFftSize = 4096;
        windowSeconds = 0.06;
        overlap = 0.85f;
        fadeSeconds = 0.01;
        ampScale = 1;
    }

    /**
     * Writes the processed in file to out, which holds a copy of in's header; inSec and outSec
     * bound the processed part in seconds, a negative value meaning the file's start or end.
     * Returns true when the whole file was written.
     */
    public abstract boolean process(AudioFile in, AudioFile out, ProgressDialog p, double inSec, double outSec);
}
