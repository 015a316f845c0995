// STAND-IN: a VST effect is a native plug-in loaded through a native host layer that this
// platform lacks. This file holds only what the project calls (Main, which makes one for a chain
// entry naming a plug-in file, EngineTrack, EffectRunner); with no plug-in loaded, execute leaves
// the block as it is.
package sound.vst;

// a VST plug-in run on one block of samples at a time
public class VSTEffect
{
    // the block to process, interleaved 32-bit samples
    protected int[] samples;

    // hands the plug-in the next block to process in place
    public void setBlock(int[] samples, int channels, float sampleRate)
    {
        this.samples = samples;
    }

    // processes the block; no plug-in here, so the block passes through
    public void execute()
    {
    }
}
