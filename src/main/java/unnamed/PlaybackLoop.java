package unnamed;

import com.evdelor.oreffectpack.LongArrayStringDecoder;
import com.evdelor.sound.asio.AsioException;

// the playback loop that reads audio from the source lines and sends it to the channels
public final class PlaybackLoop implements Runnable
{
    // reference to the engine
    private Engine engine;

    /**
     * The engine is shared with other threads; this loop only reads its flags and writes bytesRead
     * and bufferReady.
     */
    public PlaybackLoop(Engine engine) { this.engine = engine; }

    // runs the playback loop
    @Override
    public final void run()
    {
        // keep going until flagged to stop
        while(engine.running)
        {
            // check for pause
            if(engine.paused)
            { // don't read anything until no longer paused

                // rest a bit, but not too long
                try{ Thread.sleep(100); }

                // catch sleep interruptions
                catch(java.lang.InterruptedException ie)
                {
                    ErrorLog.log(new LongArrayStringDecoder(new long[]{-657635069760900084L,-4816890152875172563L,5185984676162841401L,-6391181024807361906L,8897952475913896509L,8650343834036445034L}).toString() + ie);

                    // we will automatically stop if this occurs
                    engine.stopPlayback();
                    // Returning instead of continuing skips the drain and cleanup below, so an
                    // interrupt leaves the lines and the track files as they are.
                    return;
                }

                // go back to the top
                continue;
            }

            // check if it made it here, but there is nothing playing
            if(engine.stopping == true || engine.closing == true || engine.playing == false || engine.sources == null || engine.sources.length == 0)
            { // don't read anything until something is playing

                // rest a bit, but not too long
                try{ Thread.sleep(100); }

                // catch sleep interruptions
                catch(java.lang.InterruptedException ie)
                {
                    ErrorLog.log(new LongArrayStringDecoder(new long[]{-657635069760900084L,-4816890152875172563L,5185984676162841401L,-6391181024807361906L,8897952475913896509L,8650343834036445034L}).toString() + ie);

                    // stop automatically on error
                    engine.stopPlayback();
                    // The same rule as the paused branch applies: an interrupt while idle ends the
                    // thread without draining or clearing the track files.
                    return;
                }

                // go back to the top
                continue;
            }

            // catch any possible I/O errors
            try
            {
                // loop through each audio line reading from each
                for(int t = 0; t < engine.sources.length; t++)
                {
                    // check if there is a buffer that hasn't been filled yet
                    if(engine.bufferReady[t] == false && engine.buffers[t] != null)
                    { // fill it from the data line

                        // read the next block into the buffer
                        engine.bytesRead = engine.sources[t].read(engine.buffers[t], 0, engine.buffers[t].length);

                        // flag the buffer as filled
                        engine.bufferReady[t] = true;
                    }
                    else
                    { // read the next block and send it to the channel

                        // read the block from the line
                        engine.bytesRead = engine.sources[t].read(engine.block.samples, 0, engine.block.length);

                        // if there was something there to use
                        if(engine.bytesRead > 0)
                            if(engine.emitChannel(t) == false)
                            { // error occurred while emitting block

                                // stop playback automatically
                                engine.stopPlayback();
                                // Unlike the other error exits, this one also reports the playback
                                // state as stopped, so listeners learn that the emit failed.
                                engine.updatePlaybackState(false);
                                // Returning here skips the drain, close and track cleanup at the
                                // end of run(), so the source lines stay open.
                                return;
                            }
                    }
                }
            }
            catch(java.lang.Exception e)
            {
                ErrorLog.log(new LongArrayStringDecoder(new long[]{3598439998363529298L,-7928602892705923335L,-5619923928199463212L,3718201743258311179L,-1869110970502462422L,3479394141907189248L}).toString() + e);

                // stop playback automatically when error occurs
                engine.stopPlayback();
                // Any exception from a read or an emit ends the thread without draining, closing
                // or clearing the track files.
                return;
            }
        }

        // we will attempt to compute what's left in the buffer and save it to the output
        if(engine.sources != null)
        {
            // stop the asio source line if the output line itself isn't asio
            try
            {
                // Only the first ASIO source is stopped, and only when the output line is not
                // ASIO; the break leaves any later ASIO sources running.
                for(int k = 0; k < engine.sources.length; k++)
                    if(engine.outputLine instanceof AsioLine == false && engine.sources[k] instanceof AsioLine == true)
                    {
                        engine.sources[k].stop();
                        break;
                    }
            }
            catch(AsioException ae)
            {
                ErrorLog.log(new LongArrayStringDecoder(new long[]{3598439998363529298L,-7928602892705923335L,-5619923928199463212L,3718201743258311179L,-1869110970502462422L,3479394141907189248L}).toString() + ae);
            }

            // compute what is left in each buffer and send to each channel
            for(int p = 0; p < engine.sources.length; p++)
            {
                // stop the audio line (unless asio)
                if(engine.sources[p] instanceof AsioLine == false)
                {
                    // The line is stopped before available() is read, so the count below does not
                    // grow while the tail is being drained.
                    engine.sources[p].stop();
                }

                // find how many bytes are available
                int bytesLeft = engine.sources[p].available();

                // loop through while there is at least a full block left
                while(bytesLeft >= engine.block.length)
                {
                    // read that many bytes into the working block
                    engine.bytesRead = engine.sources[p].read(engine.block.samples, 0, engine.block.length);

                    // subtract them from the left over
                    bytesLeft = bytesLeft - engine.bytesRead;

                    // stop reading full blocks if nothing was read
                    if(engine.bytesRead == 0)
                    {
                        // A zero-byte read would leave bytesLeft unchanged and loop forever, so
                        // the loop ends here.
                        break;
                    }

                    // send it to the channel
                    if(engine.emitChannel(p) == false)
                    { // error occurred while emitting block

                        // stop playback automatically on error
                        engine.stopPlayback();
                        // An emit failure during the tail drain skips closing the remaining lines
                        // and clearing the track files.
                        return;
                    }
                }

                // read what is left that isn't enough for a full buffer
                if(bytesLeft > 0)
                {
                    // read that many bytes into the working block
                    engine.bytesRead = engine.sources[p].read(engine.block.samples, 0, Math.min(bytesLeft, engine.block.length));

                    // send it to the channel
                    if(engine.emitChannel(p) == false)
                    { // error occurred while emitting block

                        // stop playback automatically on error
                        engine.stopPlayback();
                        // The short read is capped at one block, so a tail smaller than a block is
                        // emitted as one partial block.
                        return;
                    }
                }

                // drain the output audio line (unless asio)
                if(engine.sources[p] instanceof AsioLine == false)
                {
                    // ASIO lines are neither drained nor closed here; the first ASIO source is
                    // closed after this loop only when the output line is not ASIO.
                    engine.sources[p].drain();

                    // close the audio line
                    engine.sources[p].close();
                }
            }

            // verify that all of the frames are done
            engine.checkFrameCount(false);
        }

        // try to close the asio source line (if indeed last was asio)
        try
        {
            // This mirrors the stop loop above: only the first ASIO source is closed, and only
            // when the output line is not ASIO.
            if(engine.sources != null)
                for(int k = 0; k < engine.sources.length; k++)
                    if(engine.outputLine instanceof AsioLine == false && engine.sources[k] instanceof AsioLine == true)
                    {
                        engine.sources[k].close();
                        break;
                    }
        }
        catch(AsioException ae)
        {
            ErrorLog.log(new LongArrayStringDecoder(new long[]{3598439998363529298L,-7928602892705923335L,-5619923928199463212L,3718201743258311179L,-1869110970502462422L,3479394141907189248L}).toString() + ae);
        }

        // clear the audio files
        for(int o = 0; o < engine.tracks.length; o++)
            if(engine.tracks[o].file != null)
            {
                // Sizing the left and right buffers to zero and dropping the raw data lets the
                // file's memory be reclaimed even if other code still holds the AudioFile.
                AudioFile af = engine.tracks[o].file;
                af.left.setSize(0);
                af.right.setSize(0);
                af.raw = null;
                engine.tracks[o].file = null;
            }
    }
}
