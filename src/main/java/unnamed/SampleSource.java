package unnamed;

// interface for a class that supplies samples
public interface SampleSource
{
    // gets a set of samples from the source
    public double[] getSamples();
}
