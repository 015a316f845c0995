package unnamed;

// the peak levels of a track over a short stretch of play, full scale 1.0
public final class PeakEvent
{
    // peak of the left channel
    public final float left;

    // peak of the right channel
    public final float right;

    // time of the stretch, in seconds from the start of play
    public final double time;

    // constructor stores the values
    public PeakEvent(float left, float right, double time)
    {
        // Nothing here checks the range; values are stored as given.
        this.left = left;
        this.right = right;
        this.time = time;
    }
}
