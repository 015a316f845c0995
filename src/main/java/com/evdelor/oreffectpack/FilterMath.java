package com.evdelor.oreffectpack;

/**
 * FIR kernels, their magnitude response, the level detector kernel and reverb delay lengths
 * shared by the effects and their graphs. Every kernel is written into the array it is given and
 * spans the whole array; the effects size it odd, so the centre tap sits at length / 2.
 */
public final class FilterMath {

    private FilterMath() {
    }

    /**
     * Blackman-windowed sinc low pass with unity gain at 0 Hz. The transition band is about
     * 4 * sampleRate / kernel.length wide, which is how the effects choose the length.
     */
    public static void lowPassKernel(float[] kernel, float cutoff, float sampleRate) {
        int m = kernel.length - 1;
        double fc = cutoff / sampleRate;
        double sum = 0.0;
        for (int i = 0; i <= m; i++) {
            double n = i - m / 2.0;
            // At the centre tap, sin(2*pi*fc*n)/n tends to 2*pi*fc, so that limit is used to avoid
            // dividing by zero.
            double sinc = (n == 0.0) ? 2.0 * Math.PI * fc : Math.sin(2.0 * Math.PI * fc * n) / n;
            // A single-tap kernel has m = 0, where the window formula would divide by zero, so its
            // window is taken as 1.
            double window = (m == 0) ? 1.0 : 0.42 - 0.5 * Math.cos(2.0 * Math.PI * i / m) + 0.08 * Math.cos(4.0 * Math.PI * i / m);
            kernel[i] = (float) (sinc * window);
            sum += kernel[i];
        }
        // A cutoff of 0 Hz leaves an all-zero kernel, which passes nothing.
        if (sum != 0.0) {
            // Dividing by the tap sum makes the gain at 0 Hz exactly 1, whatever the window has
            // done to it.
            for (int i = 0; i <= m; i++)
                kernel[i] = (float) (kernel[i] / sum);
        }
    }

    /**
     * High pass: the unit impulse minus the low pass at the same cutoff, so the two add up to a
     * flat response.
     */
    public static void highPassKernel(float[] kernel, float cutoff, float sampleRate) {
        lowPassKernel(kernel, cutoff, sampleRate);
        for (int i = 0; i < kernel.length; i++)
            kernel[i] = -kernel[i];
        kernel[kernel.length / 2] += 1.0f;
    }

    /**
     * Band pass from low to high: the low pass at high minus the low pass at low, so adjacent
     * low, band and high kernels sharing their edges add up to a flat response.
     */
    public static void bandPassKernel(float[] kernel, float low, float high, float sampleRate) {
        // A temporary buffer is allocated on every call, because kernel itself receives the other
        // low pass.
        float[] lower = new float[kernel.length];
        lowPassKernel(lower, low, sampleRate);
        lowPassKernel(kernel, high, sampleRate);
        for (int i = 0; i < kernel.length; i++)
            kernel[i] -= lower[i];
    }

    /**
     * Notch (band stop) from low to high: the unit impulse minus the band pass.
     */
    public static void designNotch(float[] kernel, float low, float high, float sampleRate) {
        bandPassKernel(kernel, low, high, sampleRate);
        for (int i = 0; i < kernel.length; i++)
            kernel[i] = -kernel[i];
        kernel[kernel.length / 2] += 1.0f;
    }

    /**
     * Unit impulse at the centre tap: a kernel that passes everything unchanged, only delayed by
     * half its length.
     */
    public static void unitImpulse(float[] kernel) {
        for (int i = 0; i < kernel.length; i++)
            kernel[i] = 0.0f;
        kernel[kernel.length / 2] = 1.0f;
    }

    /**
     * Magnitude of the kernel's response at the given frequency, as a linear factor (1 is 0 dB).
     */
    public static float magnitudeAt(float[] kernel, float frequency, float sampleRate) {
        double w = 2.0 * Math.PI * frequency / sampleRate;
        double stepCos = Math.cos(w);
        double stepSin = Math.sin(w);
        // The phasor e^(-jwi) is turned one step per tap instead of calling cos and sin per tap.
        double c = 1.0;
        double s = 0.0;
        double re = 0.0;
        double im = 0.0;
        for (int i = 0; i < kernel.length; i++) {
            re += kernel[i] * c;
            im -= kernel[i] * s;
            // Angle addition moves (c, s) from (cos iw, sin iw) to (cos (i+1)w, sin (i+1)w).
            double t = c * stepCos - s * stepSin;
            s = s * stepCos + c * stepSin;
            c = t;
        }
        return (float) Math.sqrt(re * re + im * im);
    }

    /**
     * Hann-windowed Hilbert transformer centred on tap length / 2. The detectors convolve it with
     * their input and take the root of its square plus the square of the input sample at the
     * centre tap, which is the envelope (peak level) of the signal: about 1 for a full-scale sine
     * whatever its phase.
     */
    public static void fillImpulseResponse(float[] kernel) {
        int centre = kernel.length / 2;
        for (int i = 0; i < kernel.length; i++) {
            int n = i - centre;
            // For a Hilbert transformer, taps at even distances from the centre are zero, and that
            // includes the centre itself.
            if (n % 2 == 0)
                kernel[i] = 0.0f;
            else
                kernel[i] = (float) (2.0 / (Math.PI * n) * (0.5 + 0.5 * Math.cos(2.0 * Math.PI * n / kernel.length)));
        }
    }

    /**
     * Reverb delay length in samples: the largest prime not above the given length, so the comb
     * and all-pass delays share no common period. Lengths below 2 are returned as they are.
     */
    public static int adjustDelay(int length) {
        // Even candidates fail at once, and odd ones are trial-divided up to their square root.
        // For 100 this returns 97.
        for (int candidate = length; candidate > 2; candidate--) {
            boolean prime = candidate % 2 != 0;
            for (int d = 3; prime && d * d <= candidate; d += 2)
                prime = candidate % d != 0;
            if (prime)
                return candidate;
        }
        // This line is reached only for lengths of 2 or less, because for any larger length 3 is
        // always found prime.
        return length;
    }
}
