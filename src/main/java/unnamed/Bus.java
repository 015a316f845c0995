package unnamed;

// a mix that tracks send into: the master, or a bus for each routed track
final class Bus
{
    // which tracks send into it
    boolean[] sends;

    // the mix, as long as the engine's mix buffers
    ChannelBuffer buffer;

    // mute and solo
    boolean muted;
    boolean solo;
    boolean soloActive;

    // constructor sizes the sends and the mix
    Bus(int tracks, int length)
    {
        // One flag per track, indexed as main.tracks; all start false.
        this.sends = new boolean[tracks];
        this.buffer = new ChannelBuffer();
        this.buffer.resize(length);
    }

    // gets the samples of the mix
    final int[] getSamples()
    {
        // The buffer's own array, so writes into it change the mix.
        return buffer.samples;
    }
}
