package unnamed;

import com.evdelor.oreffect.Automation;
import com.evdelor.oreffect.EffectInterface;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.sound.sampled.AudioFormat;

import sound.vst.VSTEffect;

// a track of the engine: its file, its effect chain, its fader and its routing
public final class EngineTrack
{
    // the file the track plays
    public AudioFile file;

    // the effect chain, in order: effects of the pack (EffectInterface) or VST effects (VSTEffect)
    public final List<Object> effects = new ArrayList<Object>();

    // gain in dB and pan from -1 (left) to 1 (right)
    public float gain;
    public float pan;

    // mute and solo
    public boolean muted;
    public boolean solo;

    // the tracks routed into this one, null if it isn't a bus
    public Routing routing;

    // the track whose signal keys the effects that allow side-chaining, -1 for the track itself
    public int sideChain;

    // set while a VST effect is running
    volatile boolean polling;

    // volume automation in dB and pan automation in percent
    private final Automation[] automations;

    // peak levels waiting for the meters
    private final LinkedList<PeakEvent> events = new LinkedList<PeakEvent>();

    // constructor takes the file to play
    public EngineTrack(AudioFile file)
    {
        this.file = file;
        this.sideChain = -1;
        this.automations = new Automation[] { new Automation(), new Automation() };
        this.automations[0].setMinimum(-60.0);
        this.automations[0].setMaximum(12.0);
        this.automations[1].setMinimum(-100.0);
        this.automations[1].setMaximum(100.0);
    }

    // gets the volume (0) or pan (1) automation
    public final Automation getAutomation(int index)
    {
        // Only 0 and 1 are valid; any other index throws ArrayIndexOutOfBoundsException.
        return automations[index];
    }

    // queues peak levels for the meters
    public final void addEvent(PeakEvent event)
    {
        synchronized(events)
        {
            events.add(event);
        }
    }

    // takes the first queued peak event at or before the given time, null if there is none
    final PeakEvent nextEvent(double time)
    {
        synchronized(events)
        {
            // Only the head is checked, so events must be queued in time order; a head with a
            // later time holds back any earlier events behind it.
            if(events.isEmpty() || events.getFirst().time > time)
                return null;
            return events.removeFirst();
        }
    }

    // runs the block through the effect chain; sideChainBlock holds the side-chain signal, the
    // keying track's block that the engine puts there, and vstBlock gets the block handed to VST
    // effects
    final boolean process(ChannelBuffer block, ChannelBuffer vstBlock, ChannelBuffer[] sideChains, AudioFormat format, double time, float rate, ChannelBuffer sideChainBlock, ChannelBuffer carry, boolean effectsBusPreProcess)
    {
        int channels = format.getChannels();

        for(Object effect : effects)
        {
            // Anything that is not an EffectInterface is cast to VSTEffect below, so any other
            // type in the list throws ClassCastException.
            if(effect instanceof EffectInterface)
            {
                EffectInterface e = (EffectInterface)effect;
                // the track keys its own effect with what reaches it
                if(sideChain < 0 && e.allowsSideChaining())
                    System.arraycopy(block.samples, 0, sideChainBlock.samples, 0, block.length);
                // A false result stops the chain at once; the block keeps whatever earlier effects
                // wrote and is not marked active.
                if(e.apply(block.samples, e.allowsSideChaining() ? sideChainBlock.samples : block.samples, channels, 0, rate, time, -1, -1) == false)
                    return false;
            }
            else
            {
                // a VST effect runs on its own thread, with a poller that waits as long as it runs
                System.arraycopy(block.samples, 0, vstBlock.samples, 0, block.length);
                ((VSTEffect)effect).setBlock(vstBlock.samples, channels, rate);
                // Set before either thread starts, so the poller finds it true from its first
                // check.
                polling = true;
                Thread poller = new Thread(new StatusPoller(this));
                Thread runner = new Thread(new EffectRunner(this, (VSTEffect)effect));
                poller.start();
                runner.start();
                try
                {
                    // Only the runner is joined; its output is copied back below once it ends.
                    runner.join();
                    polling = false;
                }
                catch(InterruptedException ie)
                {
                    // On an interrupt the VST output is not copied back and the chain stops.
                    polling = false;
                    ErrorLog.log(ie.toString());
                    return false;
                }
                System.arraycopy(vstBlock.samples, 0, block.samples, 0, block.length);
            }
        }

        // the block now holds signal to mix
        block.active = true;
        return true;
    }
}
