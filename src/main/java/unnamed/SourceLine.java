package unnamed;

import javax.sound.sampled.AudioFormat;

// a line that the playback loop reads a track's audio from: the track's wav file as 32-bit samples
// in two channels (a mono file in both), padded with silence to the length of play
public class SourceLine
{
    // the file, loaded into memory
    private AudioFile file;

    // samples the line gives in all, and given so far
    private long length;
    private long position;

    // constructor takes the file and the length of play in frames
    SourceLine(AudioFile file, long frames)
    {
        this.file = file;
        // Counts samples, not frames: two channels per frame.
        this.length = frames * 2;
        this.position = 0;
    }

    // reads up to length samples, returns how many were read
    public int read(int[] samples, int offset, int length)
    {
        // Clamped so position never passes length. Returns 0 once everything has been given.
        int count = (int)Math.min(length, this.length - this.position);
        AudioFormat format = file.getFormat();
        int bytes = format.getSampleSizeInBits() / 8;
        int channels = format.getChannels();

        for(int i = 0; i < count; i++, position++)
        {
            // the byte where this sample lies in the file's data
            int index = (int)((position / 2) * format.getFrameSize() + Math.min(position % 2, channels - 1) * bytes);
            int value = 0;

            // past the end of the file is silence
            if(index + bytes <= file.raw.length)
            {
                if(bytes == 1)
                    value = ((file.raw[index] & 0xFF) - 128) << 24;
                else
                    for(int b = 0; b < bytes; b++)
                        value |= (file.raw[index + b] & 0xFF) << (32 - 8 * (bytes - b));
            }
            samples[offset + i] = value;
        }
        return count;
    }

    // gets the number of samples left to read
    public int available()
    {
        return (int)(this.length - this.position);
    }

    // discards what is left to read
    public void flush()
    {
        this.position = this.length;
    }

    // nothing to stop, drain or close on a file in memory
    public void stop()
    {
    }

    public void drain()
    {
    }

    public void close()
    {
    }
}
