package unnamed;

// interface for objects that follow the position of the engine
public interface Tracker
{
    // sets the range of positions
    public void setRange(int minimum, int maximum);

    // sets the current position index
    public void setIndex(int index);

    // gets the count
    public int getCount();
}
