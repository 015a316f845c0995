package unnamed;

import sound.vst.VSTEffect;

// this class is used to execute an effect in a separate thread
final class EffectRunner implements Runnable
{
    // reference to the effect
    private VSTEffect effect;

    // reference to the owner track
    private EngineTrack owner;

    // constructor sets the effects
    EffectRunner(EngineTrack owner, VSTEffect effect)
    {
        // owner is stored but not used by run().
        this.owner = owner;
        this.effect = effect;
    }

    // runs the effect
    @Override
    public final void run()
    {
        // run() does nothing but call execute(), so the effect is processed on whichever thread
        // runs this.
        this.effect.execute();
    }
}
