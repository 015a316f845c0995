package unnamed;

import com.evdelor.oreffect.EffectInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

// the playback engine: reads the tracks block by block, mixes them and plays the mix on the output line
public final class Engine
{
    // frames in a block, and blocks in a mix buffer
    static final int BLOCK_FRAMES = 1024;
    static final int BLOCKS = 4;

    // the tracks
    EngineTrack[] tracks;

    // state flags
    volatile boolean running;
    volatile boolean paused;
    volatile boolean stopping;
    volatile boolean closing;
    volatile boolean playing;

    // the lines the tracks are read from, and the line the mix plays on
    SourceLine[] sources;
    SourceDataLine outputLine;

    // a clip to position when play restarts (none here)
    Clip positionClip;

    // the first read of each line, for lines that need a read before they give audio
    int[][] buffers;
    boolean[] bufferReady;

    // what the last read gave
    int bytesRead;

    // the block read from a line, and the length, time and rate of the block being mixed
    ChannelBuffer block;
    ChannelBuffer blockInfo;

    // each track's block, its copy for VST effects, its side-chain signal and its carry
    ChannelBuffer[] trackBlocks;
    ChannelBuffer[] vstBlocks;
    ChannelBuffer[] sideChainBlocks;
    ChannelBuffer[] carryBlocks;

    // the mix buffers, played in turn
    ChannelBuffer[] mixBuffers;
    int bufferIndex;

    // the blocks mixed into the current mix buffer
    private int blockCount;

    // the master, and a bus for each routed track (null if there are none)
    Bus master;
    Bus[] busses;

    // each track's peaks since the last peak event, and the time of that event
    float[] peakLeft;
    float[] peakRight;
    double[] lastPeakTime;

    // each track's peaks last taken by hasLevel
    private float[] levelLeft;
    private float[] levelRight;

    // the format of the mix: the first track's rate, two channels
    AudioFormat format;

    // timing: length of play, where it starts, the output position where the loop restarts,
    // and the sections played when looping
    double duration;
    double startTime;
    double offset;
    double[] durations = new double[16];
    int durationIndex;
    boolean looping;
    boolean timerActive;
    boolean timerChanged;
    boolean seekOnStart;

    // the follower of the position
    public final ListenerHolder holder = new ListenerHolder();

    // samples still to be played on the output
    private long samplesLeft;

    // threads
    private Thread thread;
    private Timer timer;
    private ExecutorService executor;
    private ChannelMixTask[] mixTasks;
    private List<Callable<Object>> tasks;

    // constructor takes the tracks
    public Engine(EngineTrack[] tracks)
    {
        this.tracks = tracks;
    }

    // gets a track
    public final EngineTrack getTrack(int index)
    {
        return tracks[index];
    }

    // opens the output line of the device (the first device that has one if device is null),
    // then starts play; false if it can't
    public final boolean start(DeviceInfo device)
    {
        // the mix has the first track's rate and sample size (16 bits at least), in stereo
        AudioFormat first = tracks[0].file.getFormat();
        // 8-bit files are mixed and played as 16-bit.
        int bits = Math.max(16, first.getSampleSizeInBits());
        format = new AudioFormat(first.getSampleRate(), bits, 2, true, false);

        // play lasts as long as the longest file
        long frames = 0;
        for(EngineTrack t : tracks)
            frames = Math.max(frames, t.file.getDataLength() / t.file.getFormat().getFrameSize());
        duration = frames / (double)format.getSampleRate();
        // samplesLeft counts interleaved samples, two per frame. For example, 44100 frames give
        // 88200.
        samplesLeft = frames * 2;
        // A set of files with no audio data fails before any output line is opened.
        if(frames == 0)
            return false;

        // open the output line
        outputLine = null;
        for(Mixer.Info info : AudioSystem.getMixerInfo())
        {
            DataLine.Info lineInfo = new DataLine.Info(SourceDataLine.class, format);
            // With a null device the first mixer that supports the line is used. A line that fails
            // to open moves the search on to the next mixer.
            if((device == null || device.equalsInfo(info)) && AudioSystem.getMixer(info).isLineSupported(lineInfo))
            {
                try
                {
                    outputLine = (SourceDataLine)AudioSystem.getMixer(info).getLine(lineInfo);
                    // The buffer holds two mix buffers of audio. For 16-bit stereo that is 1024 *
                    // 4 * 4 * 2 = 32768 bytes.
                    outputLine.open(format, BLOCK_FRAMES * BLOCKS * format.getFrameSize() * 2);
                    break;
                }
                catch(Exception e)
                {
                    ErrorLog.log(e.toString());
                    outputLine = null;
                }
            }
        }
        if(outputLine == null)
            return false;

        // the lines and buffers
        int n = tracks.length;
        // Lengths count interleaved samples: 1024 frames * 2 channels = 2048.
        int length = BLOCK_FRAMES * 2;
        sources = new SourceLine[n];
        buffers = new int[n][];
        bufferReady = new boolean[n];
        trackBlocks = new ChannelBuffer[n];
        vstBlocks = new ChannelBuffer[n];
        sideChainBlocks = new ChannelBuffer[n];
        carryBlocks = new ChannelBuffer[n];
        for(int t = 0; t < n; t++)
        {
            sources[t] = new SourceLine(tracks[t].file, frames);
            buffers[t] = sources[t] instanceof AsioLine ? new int[length] : null;
            trackBlocks[t] = new ChannelBuffer();
            trackBlocks[t].resize(length);
            sideChainBlocks[t] = new ChannelBuffer();
            sideChainBlocks[t].resize(length);
        }
        block = new ChannelBuffer();
        block.resize(length);
        blockInfo = new ChannelBuffer();
        // blockInfo carries only length, time and rate; its samples stay empty.
        blockInfo.length = length;
        blockInfo.rate = format.getSampleRate();
        blockInfo.time = 0.0;
        mixBuffers = new ChannelBuffer[] { new ChannelBuffer(), new ChannelBuffer() };
        mixBuffers[0].resize(length * BLOCKS);
        mixBuffers[1].resize(length * BLOCKS);
        bufferIndex = 0;
        blockCount = 0;

        // the master takes every track; each routed track has a bus that takes its routes
        master = new Bus(n, length * BLOCKS);
        Arrays.fill(master.sends, true);
        List<Bus> routed = new ArrayList<Bus>();
        for(EngineTrack t : tracks)
            if(t.routing != null)
            {
                Bus bus = new Bus(n, length * BLOCKS);
                for(int j = 0; j < t.routing.routes.size(); j++)
                    bus.sends[t.routing.route(j)] = true;
                routed.add(bus);
            }
        // Null when no track is routed; ChannelMixTask and mixBlock both check for it.
        busses = routed.isEmpty() ? null : routed.toArray(new Bus[0]);

        // the peaks
        peakLeft = new float[n];
        peakRight = new float[n];
        lastPeakTime = new double[n];
        levelLeft = new float[n];
        levelRight = new float[n];
        for(EngineTrack t : tracks)
            while(t.nextEvent(Double.MAX_VALUE) != null);

        // the eight mixing tasks
        executor = Executors.newFixedThreadPool(8);
        mixTasks = new ChannelMixTask[8];
        tasks = new ArrayList<Callable<Object>>();
        for(int i = 0; i < 8; i++)
        {
            mixTasks[i] = new ChannelMixTask(this, i);
            mixTasks[i].emitEvents = true;
            tasks.add(mixTasks[i]);
        }

        // tell the effects that play starts
        for(EngineTrack t : tracks)
            for(Object e : t.effects)
                if(e instanceof EffectInterface)
                    ((EffectInterface)e).startPlay();

        if(holder.listener != null)
            holder.listener.setRange(0, (int)(frames / BLOCK_FRAMES));

        // start the output, the playback loop and the position timer
        outputLine.start();
        stopping = false;
        closing = false;
        paused = false;
        playing = true;
        running = true;
        thread = new Thread(new PlaybackLoop(this));
        thread.start();
        timerActive = true;
        timer = new Timer(true);
        // This is a daemon timer that ticks every 50 ms.
        timer.schedule(new PositionTimerTask(this), 50, 50);
        return true;
    }

    // stops play: what is left in the lines is dropped, the mix so far is played out
    public final void stop()
    {
        stopping = true;
        for(SourceLine s : sources)
            s.flush();
        running = false;
    }

    // waits until play has ended and the tracks' files are let go
    public final void waitForEnd() throws InterruptedException
    {
        thread.join();
    }

    // hands the block just read to a track; once every track has its block, mixes it
    final boolean emitChannel(int t)
    {
        // bytesRead ints are copied and the rest is zero-filled, so a short read plays as silence.
        // bytesRead must not exceed the block length.
        System.arraycopy(block.samples, 0, trackBlocks[t].samples, 0, bytesRead);
        Arrays.fill(trackBlocks[t].samples, bytesRead, trackBlocks[t].length, 0);

        // The shared block is overwritten for each track, so mixing starts only after the last
        // track has its block.
        if(t < sources.length - 1)
            return true;

        if(mixBlock() == false)
            return false;

        // stop reading once less than a block is left; the playback loop drains the rest
        if(sources[t].available() < block.length)
            running = false;
        return true;
    }

    // runs the mixing tasks on the tracks' blocks, adds the busses to the mix and plays the mix
    // buffer once it is full
    private boolean mixBlock()
    {
        // a bus is heard as its track is: muted with it, unless the track is soloed
        for(int t = 0, b = 0; busses != null && t < tracks.length; t++)
            if(tracks[t].routing != null)
                busses[b++].muted = tracks[t].muted && tracks[t].solo == false;

        // a keyed track's side-chain signal is the keying track's block as read, before the tasks
        // change the blocks
        for(int t = 0, key; t < tracks.length; t++)
            if((key = tracks[t].sideChain) >= 0)
                System.arraycopy(trackBlocks[key].samples, 0, sideChainBlocks[t].samples, 0, blockInfo.length);

        // bufferOffset picks the slice of the mix buffer that this block fills.
        for(ChannelMixTask task : mixTasks)
            task.bufferOffset = blockCount;

        try
        {
            for(Future<Object> result : executor.invokeAll(tasks))
                if(Boolean.FALSE.equals(result.get()))
                    return false;
        }
        catch(Exception e)
        {
            ErrorLog.log(e.toString());
            return false;
        }

        // the busses go into the master mix
        int start = blockCount * blockInfo.length;
        int[] mix = mixBuffers[bufferIndex].samples;
        if(busses != null)
            for(Bus bus : busses)
                if(bus.buffer.active == true)
                {
                    int[] samples = bus.getSamples();
                    // Each bus slice is cleared as it is added, so the next pass through this
                    // slice starts from zero.
                    for(int i = start; i < start + blockInfo.length; i++)
                    {
                        mix[i] = (int)Math.min(Math.max(mix[i] + (float)samples[i], -2147483647.0f), 2147483647.0f);
                        samples[i] = 0;
                    }
                    bus.buffer.active = false;
                }

        // For example, 2048 samples at 44100 Hz advance the time by about 0.0232 s.
        blockInfo.time += blockInfo.length / (2.0 * blockInfo.rate);
        blockCount++;
        if(blockCount == BLOCKS)
            writeMix();

        if(holder.listener != null)
            holder.listener.setIndex((int)(blockInfo.time * blockInfo.rate / BLOCK_FRAMES));
        return true;
    }

    // plays what is mixed in the current mix buffer and goes on to the next one
    private void writeMix()
    {
        int[] mix = mixBuffers[bufferIndex].samples;
        // The clamp to samplesLeft keeps the zero padding past the longest file from being played.
        int count = (int)Math.min(blockCount * blockInfo.length, samplesLeft);
        int bytes = format.getSampleSizeInBits() / 8;
        byte[] out = new byte[count * bytes];
        // Samples are full-scale 32-bit ints, and the top bytes are written low byte first. For
        // 16-bit, 0x12345678 becomes 0x34 then 0x12.
        for(int i = 0; i < count; i++)
            for(int b = 0; b < bytes; b++)
                out[i * bytes + b] = (byte)(mix[i] >> (32 - 8 * (bytes - b)));
        outputLine.write(out, 0, out.length);
        samplesLeft -= count;

        // The mixing tasks add into this buffer, so it must be zero before it is reused.
        Arrays.fill(mix, 0);
        bufferIndex = (bufferIndex + 1) % mixBuffers.length;
        blockCount = 0;
    }

    // plays what is mixed but not played yet; unless play goes on, then closes the output
    final void checkFrameCount(boolean goesOn)
    {
        if(blockCount > 0)
            writeMix();
        if(goesOn == false)
        {
            // Draining before the close lets the queued tail play out.
            outputLine.drain();
            endPlay();
            updatePlaybackState(false);
        }
    }

    // stops play at once after an error: the output keeps what was played
    final void stopPlayback()
    {
        running = false;
        // Unlike checkFrameCount, this does not drain the output first.
        endPlay();
    }

    // closes the output, stops the timer, the tasks and the effects
    private void endPlay()
    {
        timerActive = false;
        timer.cancel();
        outputLine.close();
        executor.shutdown();
        for(EngineTrack t : tracks)
            for(Object e : t.effects)
                if(e instanceof EffectInterface)
                    ((EffectInterface)e).stopPlay();
        playing = false;
    }

    // sets whether play is going on and tells the follower
    final void updatePlaybackState(boolean playing)
    {
        this.playing = playing;
        if(holder.listener != null && playing == false)
            holder.listener.setIndex(0);
    }

    // goes back to a section of the loop
    final void looped(int index)
    {
        durationIndex = index;
        timerChanged = true;
    }

    // takes the next peak levels of a track at or before the given time; false if there are none
    public final boolean hasLevel(double time, int track)
    {
        PeakEvent event = tracks[track].nextEvent(time);
        if(event == null)
            return false;
        levelLeft[track] = event.left;
        levelRight[track] = event.right;
        return true;
    }

    // gets the left peak that hasLevel took
    public final float getPeakLeft(int track)
    {
        return levelLeft[track];
    }

    // gets the right peak that hasLevel took
    public final float getPeakRight(int track)
    {
        return levelRight[track];
    }
}
