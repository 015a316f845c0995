package unnamed;

import java.util.TimerTask;

// keeps track of the track position
public final class PositionTimerTask extends TimerTask
{
    // reference to the engine
    private Engine engine;

    // constructor that receives the engine reference
    public PositionTimerTask(Engine engine)
    {
        this.engine = engine;
    }

    // runs the timer
    @Override
    public final void run()
    {
        // only update while not playing and while the timer is active
        if(engine.playing == false && engine.timerActive == true)
        {
            // see if seek on next start is enabled
            if(engine.seekOnStart == true)
            { // check to see if the clip is beyond the duration

                // make sure a clip was found
                if(engine.positionClip != null)
                {
                    // if the clip position is beyond the length of the file, reset it back
                    if(engine.positionClip.getMicrosecondPosition() / 1000000.0 > engine.duration)
                    {
                        // The clip position is reset to startTime only when it lies past the
                        // duration; a position inside the range is left unchanged.
                        engine.positionClip.setMicrosecondPosition((long)(engine.startTime * 1000000.0));
                    }
                }
            }

            // get the current position of the output line
            long offsetSize = engine.outputLine.getMicrosecondPosition();

            // In looping mode each of the up to 16 sections in durations is stepped through.
            // Reaching index 16 calls looped(0), and the index is left for that call to handle.
            if(engine.looping == true)
            { // with looping, timer is more complex

                // see if we're beyond the end of the current section
                if((offsetSize - engine.offset) / 1000000.0 > engine.durations[engine.durationIndex] - engine.startTime)
                {
                    // offset by the value
                    engine.offset += (engine.durations[engine.durationIndex] * 1000000.0);

                    // go to the next one
                    engine.durationIndex++;

                    // see if we're at the end
                    if(engine.durationIndex >= 16)
                        engine.looped(0);
                }
            }
            else
            { // with non-looping, simple loop restart

                // see if we're in the last loop
                if((offsetSize - engine.offset) / 1000000.0 > engine.duration - engine.startTime)
                {
                    // offset by the value
                    engine.offset += ((engine.duration - engine.startTime) * 1000000.0);
                }
            }
        }
    }
}
