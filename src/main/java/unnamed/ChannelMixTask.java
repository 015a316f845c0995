package unnamed;

import com.evdelor.oreffect.Automation;

import java.util.concurrent.Callable;

// task that computes every eighth channel, starting at the given channel
final class ChannelMixTask implements Callable
{
    // host reference
    private Engine host;

    // the first channel to be computed
    private int channelIndex;

    // set if peak events should be emitted into the tracks as they are computed
    boolean emitEvents;

    // index of the block within the mix buffers
    int bufferOffset;

    // constructor receives host and channel to compute
    public ChannelMixTask(Engine host, int channelIndex)
    {
        // Each task handles the tracks channelIndex, channelIndex+8, channelIndex+16 and so on.
        // For example, task 3 handles tracks 3, 11 and 19, so eight tasks with indices 0 to 7
        // cover every track once.
        this.host = host;
        this.channelIndex = channelIndex;
    }

    // routine that computes the channels
    private Boolean computeChannel()
    {
        // get the length for convenience
        int length = host.blockInfo.length;

        // allocate other buffers
        for(int t = this.channelIndex; t < host.tracks.length; t = t + 8)
        {
            // The per-track buffers are created lazily and resized whenever the block length
            // changes, so a change of block length between calls is handled here.
            if(host.trackBlocks[t] == null)
            {
                host.trackBlocks[t] = new ChannelBuffer();
                host.trackBlocks[t].resize(length);
            }
            if(host.trackBlocks[t].length != length)
                host.trackBlocks[t].resize(length);

            if(host.vstBlocks[t] == null)
            {
                host.vstBlocks[t] = new ChannelBuffer();
                host.vstBlocks[t].resize(length);
            }
            if(host.vstBlocks[t].length != length)
                host.vstBlocks[t].resize(length);

            if(host.sideChainBlocks[t] == null)
            {
                host.sideChainBlocks[t] = new ChannelBuffer();
                host.sideChainBlocks[t].resize(length);
            }
            if(host.sideChainBlocks[t].length != length)
                host.sideChainBlocks[t].resize(length);

            if(host.carryBlocks[t] == null)
            {
                host.carryBlocks[t] = new ChannelBuffer();
                host.carryBlocks[t].resize(length);

                // Only carryBlocks is zeroed, and only when it is created or resized; after that its
                // contents carry over from one block to the next.
                for(int u = 0; u < length; u++)
                    host.carryBlocks[t].samples[u] = 0;
            }
            if(host.carryBlocks[t].length != length)
            {
                host.carryBlocks[t].resize(length);

                for(int u = 0; u < length; u++)
                    host.carryBlocks[t].samples[u] = 0;
            }
        }

        // loop through each channel and set the correct time and rate on it
        for(int t = this.channelIndex; t < host.tracks.length; t = t + 8)
        {
            host.trackBlocks[t].time = host.blockInfo.time;
            host.trackBlocks[t].rate = host.blockInfo.rate;

            host.vstBlocks[t].time = host.blockInfo.time;
            host.vstBlocks[t].rate = host.blockInfo.rate;

            host.sideChainBlocks[t].time = host.blockInfo.time;
            host.sideChainBlocks[t].rate = host.blockInfo.rate;

            // The track starts the block inactive. Effect processing can set it back to active,
            // and so can a track with effects routed into it: that track's task marks it too, but
            // runs at the same time, so the mark is taken here.
            host.trackBlocks[t].active = false;
            if(host.tracks[t].routing != null)
                for(int j = 0; j < host.tracks[t].routing.routes.size(); j++)
                    if(host.tracks[host.tracks[t].routing.route(j)].effects.size() > 0)
                        host.trackBlocks[t].active = true;

            // this flag is set if any track routes into this one
            boolean effectsBusPreProcess = false;

            // get the reference to the track for effects
            EngineTrack track = host.tracks[t];

            // loop through and see if any track routes into this one, if it does set the flag
            for(int i = 0; i < host.tracks.length && effectsBusPreProcess == false; i++)
                if(host.tracks[i].routing != null)
                    for(int j = 0; j < host.tracks[i].routing.routes.size() && effectsBusPreProcess == false; j++)
                        if(host.tracks[i].routing.route(j) == t)
                            effectsBusPreProcess = true;

            // process through the effects
            if(track.effects.size() > 0)
            {
                // If effect processing fails, the task stops at once and returns false, and the
                // tracks it has not reached yet are left unmixed for this block.
                if(!track.process(host.trackBlocks[t], host.vstBlocks[t], host.trackBlocks, host.format, host.blockInfo.time, host.blockInfo.rate, host.sideChainBlocks[t], host.carryBlocks[t], effectsBusPreProcess))
                    return false;
            }

            // get the length of the frame
            int frameSize = host.blockInfo.length;

            // get the rate and channels
            float sampleRate = host.format.getSampleRate();
            // The samples are interleaved, so the time of sample i is time + i / (channels *
            // rate). For example, with stereo at 44100 Hz, i = 882 is 0.01 s into the block.
            int channels = host.format.getChannels();

            // These fall back to unity volume and centre pan whenever the matching automation is
            // inactive. Once set, the value holds for the rest of this block.
            float currentVolume = 1.0f;
            float currentPan = 0.0f;

            // if it's active, process the bytes
            if(host.trackBlocks[t].active == true)
            {
                // loop through and convert this buffer to the mix buffer
                int[] channelSamples = host.trackBlocks[t].samples;
                // The gain is in dB and is converted to a linear factor with 10^(dB/20). For
                // example, -6 dB gives about 0.501.
                float volume = (float)Math.pow(10.0, track.gain / 20.0f);
                float pan = track.pan;
                Automation volumeAutomation = track.getAutomation(0);
                Automation panAutomation = track.getAutomation(1);

                // loop through and do the volume automation
                for(int i = 0; i < frameSize; i++)
                {
                    // get the time for convenience
                    double time = host.trackBlocks[t].time + ((double)(i)) / (channels * sampleRate);

                    // update the pan and gain
                    if(panAutomation.getIsActive())
                        currentPan = panAutomation.getValueAt(time) / 100.0f;

                    // Automated volume is also in dB, and automated pan is in percent, divided by
                    // 100 to get -1 to 1. The static pan and the automated pan multiply together,
                    // so both apply at once.
                    if(volumeAutomation.getIsActive())
                        currentVolume = (float)(Math.pow(10.0, volumeAutomation.getValueAt(time) / 20.0f));

                    // get the left value
                    float leftValue = channelSamples[i] * volume * (1.0f - pan) * currentVolume * (1.0f - currentPan);

                    // perform the level detection scaling to max 1.00
                    float peak = Math.abs(leftValue) / 2147483647.0f;

                    // see if there is a new peak
                    if(host.peakLeft[t] < peak)
                        host.peakLeft[t] = peak;

                    // clip the result and convert it back into an integer
                    channelSamples[i] = (int)(Math.min(Math.max(leftValue, -2147483647.0f), 2147483647.0f));

                    // go to the next channel (assume stereo)
                    i++;

                    // get the right value
                    float rightValue = channelSamples[i] * volume * (pan + 1.0f) * currentVolume * (currentPan + 1.0f);

                    // perform the level detection scaling to max 1.00
                    peak = Math.abs(rightValue) / 2147483647.0f;

                    // see if there is a new peak
                    if(host.peakRight[t] < peak)
                        host.peakRight[t] = peak;

                    // clip the result and convert it back into an integer
                    channelSamples[i] = (int)(Math.min(Math.max(rightValue, -2147483647.0f), 2147483647.0f));

                    // see if we're ready to send off the peak values
                    if(host.lastPeakTime[t] < time - 0.1)
                    {
                        // send off the peak levels
                        if(time < host.duration - 0.200 && emitEvents == true)
                            track.addEvent(new PeakEvent(host.peakLeft[t], host.peakRight[t], time));

                        // zero the levels back out
                        host.peakLeft[t] = 0.0f;
                        // A peak event is sent about every 0.1 s of stream time. Events are
                        // suppressed in the last 0.2 s of the duration and whenever emitEvents is
                        // false.
                        host.peakRight[t] = 0.0f;

                        // store this as the last peak time
                        host.lastPeakTime[t] = time;
                    }
                }

                // go through all busses to see if this channel sends anywhere and if it
                // does, mark the receiving track and bus buffers as active
                if(host.busses != null)
                {
                    // this needs a counter
                    int busIndex = 0;

                    // loop through the tracks and find the routed ones to get the correct bus
                    for(int i = 0; i < host.tracks.length; i++)
                        if(host.tracks[i].routing != null)
                        {
                            // check if this sends at all
                            if(host.busses[busIndex].sends[t] == true)
                            {
                                // Where this track has effects, track i's own task has marked it
                                // active already.
                                host.trackBlocks[i].active = true;
                                host.busses[busIndex].buffer.active = true;
                            }

                            // increment the bus index every time we process a routed track
                            busIndex++;
                        }
                }

                // check if this track is routed anywhere pre-fader, in which case it
                // isn't mixed into the master buffer here
                boolean hasRoutes = false;

                // loop through all tracks and see if this is routed anywhere
                for(int i = 0; i < host.tracks.length && hasRoutes == false; i++)
                    if(host.tracks[i].routing != null)
                        for(int j = 0; j < host.tracks[i].routing.routes.size() && hasRoutes == false; j++)
                            if(host.tracks[i].routing.route(j) == t && host.tracks[i].routing.isPost(j) == false)
                            {
                                // A pre-fader route from any routing track keeps this track out of
                                // the direct master mix; post-fader routes do not.
                                hasRoutes = true;
                            }

                // tracks that send to the master, aren't routed and are audible are mixed
                // directly into the master buffer
                if(host.master.sends[t] == true && host.tracks[t].routing == null && (host.tracks[t].muted == false || host.tracks[t].solo == true) && hasRoutes == false)
                {
                    // simple addition into the active buffer
                    int[] masterSamples = host.mixBuffers[host.bufferIndex].samples;
                    int[] trackSamples = host.trackBlocks[t].samples;
                    // bufferOffset selects which block-sized slice of the mix buffer this block is
                    // added into. For example, offset 2 with a block length of 512 starts at index
                    // 1024.
                    int blockStart = this.bufferOffset * host.blockInfo.length;

                    // Several tasks add into the same master buffer, so the lock on the array
                    // keeps their read-modify-write sums from interleaving.
                    synchronized(masterSamples)
                    {
                        for (int i = 0; i < frameSize; i++)
                            masterSamples[blockStart + i] = (int) Math.min(Math.max(masterSamples[blockStart + i] + ((float) (trackSamples[i])), -2147483647.0f), 2147483647.0f);
                    }
                }

                // send it into the bus buffers
                if (host.busses != null)
                    for (int i = 0; i < host.busses.length; i++)
                    {
                        // A soloed bus receives signal only while its soloActive flag is set; a
                        // muted bus never does.
                        if (host.busses[i].sends[t] == true && host.busses[i].muted == false && (host.busses[i].solo == false || host.busses[i].soloActive == true))
                        {
                            // get some buffers together
                            channelSamples = host.trackBlocks[t].samples;
                            // The additions are clamped to ±2147483647 as floats, so a sum that
                            // exceeds int range saturates instead of wrapping.
                            int[] mixSamples = host.busses[i].getSamples();
                            int blockStart = this.bufferOffset * host.blockInfo.length;

                            // 100% mix it in
                            synchronized(mixSamples)
                            {
                                for (int j = 0; j < frameSize; j++)
                                    mixSamples[blockStart + j] = (int) Math.min(Math.max(mixSamples[blockStart + j] + ((float) (channelSamples[j])), -2147483647.0f), 2147483647.0f);
                            }
                        }
                    }
                }
            else
            {
                // it's inactive, so send zero peak values every so often
                for(int i = 0; i < frameSize; i++)
                {
                    // only check on every second sample
                    if(i % 2 != 0)
                    {
                        // get the time for convenience
                        double time = host.trackBlocks[t].time + ((double)(i)) / (channels * sampleRate);

                        // see if we're ready to send off the peak values
                        if(host.lastPeakTime[t] < time - 0.1)
                        {
                            // send off the peak levels
                            if(time < host.duration - 0.200 && emitEvents == true)
                                track.addEvent(new PeakEvent(0.0f, 0.0f, time));

                            // zero the levels back out
                            host.peakLeft[t] = 0.0f;
                            // A silent track still sends zero-level peak events at the same 0.1 s
                            // pace, so meters fall back to zero.
                            host.peakRight[t] = 0.0f;

                            // store this as the last peak time
                            host.lastPeakTime[t] = time;
                        }
                    }
                }
            }
        }

        // A true result means every track in this task's stride was processed.
        return true;
    }

    @Override
    public final Object call()
    {
        // Callable is used raw, so the Boolean result is returned as an Object.
        return Boolean.valueOf(computeChannel());
    }
}
