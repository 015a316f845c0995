package unnamed;

/// holds a tracker reference so the tracker can be swapped out as necessary
public final class ListenerHolder
{
    // stores the tracker
    public Tracker listener;

    // constructor clears the tracker
    public ListenerHolder()
    {
        // A null listener means no tracker is attached.
        this.listener = null;
    }
}
