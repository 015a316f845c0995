package unnamed;

// a block of interleaved samples with the time and rate it plays at
final class ChannelBuffer
{
    // the samples
    int[] samples;

    // the number of samples in use
    int length;

    // time of the first sample, in seconds from the start of play
    double time;

    // the sample rate
    float rate;

    // set when the block holds signal to be mixed
    boolean active;

    // constructor starts it empty
    ChannelBuffer()
    {
        this.samples = new int[0];
    }

    // sets the size, clearing the samples
    final void resize(int length)
    {
        // Java zeroes a new int array, so a resize always clears every sample, even when the
        // length is unchanged.
        this.samples = new int[length];
        this.length = length;
    }
}
