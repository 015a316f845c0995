package unnamed;

// a source line that reads the inputs of an ASIO driver; this platform has no ASIO driver, so
// none is made, and the playback loop only tells such lines apart
public abstract class AsioLine extends SourceLine
{
    /**
     * Package-private, so only classes in this package can extend this line.
     */
    AsioLine()
    {
        super(null, 0);
    }
}
