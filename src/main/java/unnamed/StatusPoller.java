package unnamed;

import com.evdelor.oreffectpack.LongArrayStringDecoder;
// this class waits as long as the owner track is flagged as polling
public final class StatusPoller implements Runnable
{
    // host and owner class
    private EngineTrack owner;

    public StatusPoller(EngineTrack owner)
    {
        // The loop rechecks the owner's polling flag about every 100 ms and exits only once
        // another thread clears it.
        this.owner = owner;
    }

    // waits until the owner track is no longer polling
    @Override
    public final void run()
    {
        // just cycle until the track is no longer flagged as polling
        while(this.owner.polling == true)
        {
            // sleep (very slightly to relinquish resources)
            try{ Thread.sleep(100); }
            catch(java.lang.InterruptedException ie) { ErrorLog.log(new LongArrayStringDecoder(new long[]{7888124176522108260L,-4501904825532374852L,7751121002708171280L,-4445718181243287055L,8572578457018254409L,3151725142149356955L,-3121322409012118596L}).toString() + ie); }
        }
    }
}
