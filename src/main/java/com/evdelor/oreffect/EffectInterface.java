package com.evdelor.oreffect;

/**
 * What the host calls on every effect of a track's chain.
 */
public interface EffectInterface {

    /**
     * Processes one block of interleaved samples in place.
     *
     * @param samples    the interleaved samples to process
     * @param sideChain  the side-chain samples for effects that allow it, else the same block
     * @param channels   channels, 1 or 2
     * @param selection  0 for both channels, 1 for the left channel, 2 for the right channel
     * @param sampleRate the sample rate, in Hz
     * @param position   time of the first sample, in seconds from the start of playback
     * @param start      start of a bounded selection, or negative for the whole range
     * @param finish     end of a bounded selection, or negative for the whole range
     * @return true if processing completed
     */
    boolean apply(int[] samples, int[] sideChain, int channels, int selection, float sampleRate,
            double position, double start, double finish);

    /** Called when playback starts; false if the effect can't play. */
    boolean startPlay();

    /** Called when playback stops. */
    void stopPlay();

    /** True while the effect still has output after its input has ended. */
    boolean hasData();

    /** True if the effect reads the side-chain block handed to apply. */
    boolean allowsSideChaining();

    /**
     * Returns false if writing fails. readObject must read the same fields in the same order.
     */
    boolean writeObject(WriteInterface wi);

    /**
     * Returns false if reading fails.
     */
    boolean readObject(ReadInterface ri);

    /**
     * Reloads the effect's translated texts for the given language.
     */
    void setLanguage(String language);
}
