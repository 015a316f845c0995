// STAND-IN: this machine has no sound device (Java Sound lists no mixer). This is the output line
// of the stand-in device FileMixer: what is written to it is kept, and when the line is closed it
// is saved as a WAV file at the path named by the system property "unnamed.device.file" (nothing
// is saved if the property is not set). Like a device, it plays in real time while it has frames
// to play: a write blocks while the line holds more than its buffer ahead of what it has played,
// and its position is what it has played.
package stubs.sound;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

// an output line that writes a WAV file
public final class FileOutputLine implements SourceDataLine
{
    private final FileMixer mixer;
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();
    private AudioFormat format = new AudioFormat(44100.0f, 16, 2, true, false);
    private int bufferSize;
    private long frames;
    private boolean open;
    private boolean running;

    // the frames played, as of the time last
    private double played;
    private long last;

    FileOutputLine(FileMixer mixer)
    {
        this.mixer = mixer;
    }

    @Override
    public void open(AudioFormat format, int bufferSize) throws LineUnavailableException
    {
        if(FileMixer.LINE_INFO.isFormatSupported(format) == false)
            throw new IllegalArgumentException(String.valueOf(format));
        this.format = format;
        this.bufferSize = bufferSize > 0 ? bufferSize : format.getFrameSize() * 4096;
        this.data.reset();
        this.frames = 0;
        this.played = 0;
        this.open = true;
    }

    @Override
    public void open(AudioFormat format) throws LineUnavailableException
    {
        open(format, AudioSystem.NOT_SPECIFIED);
    }

    @Override
    public void open() throws LineUnavailableException
    {
        open(format);
    }

    @Override
    public int write(byte[] b, int off, int len)
    {
        if(open == false)
            throw new IllegalStateException();
        // Drops a partial frame; Java Sound throws IllegalArgumentException instead.
        len = len - len % format.getFrameSize();
        data.write(b, off, len);
        frames += len / format.getFrameSize();
        long ahead = frames - bufferSize / format.getFrameSize() - played();
        // Never blocks while stopped, unlike Java Sound, which blocks once the buffer is full.
        if(running && ahead > 0)
            sleep(ahead);
        return len;
    }

    // the frames played so far: while running, the line plays in real time what it has been given
    private synchronized long played()
    {
        long now = System.nanoTime();
        if(running)
            played = Math.min(frames, played + (now - last) / 1e9 * format.getFrameRate());
        last = now;
        return (long)played;
    }

    // waits while the given number of frames plays
    private void sleep(long frames)
    {
        try
        {
            Thread.sleep(1 + (long)(frames * 1000 / format.getFrameRate()));
        }
        catch(InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    // saves what was written, then closes
    @Override
    public void close()
    {
        if(open == false)
            return;
        open = false;
        running = false;
        mixer.closed(this);
        String path = System.getProperty(FileMixer.FILE_PROPERTY);
        if(path == null)
            return;
        byte[] bytes = data.toByteArray();
        try
        {
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(bytes), format, bytes.length / format.getFrameSize()), AudioFileFormat.Type.WAVE, new File(path));
        }
        catch(IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    // waits until what was written has played
    @Override
    public void drain()
    {
        // Returns at once on a stopped line; Java Sound blocks until it is started and emptied.
        while(running && played() < frames && Thread.currentThread().isInterrupted() == false)
            sleep(frames - played());
    }

    /**
     * Keeps queued data; Java Sound discards it.
     */
    @Override
    public void flush()
    {
    }

    @Override
    public void start()
    {
        played();
        running = true;
    }

    @Override
    public void stop()
    {
        played();
        running = false;
    }

    @Override
    public boolean isRunning()
    {
        return running;
    }

    @Override
    public boolean isActive()
    {
        return running;
    }

    @Override
    public AudioFormat getFormat()
    {
        return format;
    }

    @Override
    public int getBufferSize()
    {
        return bufferSize;
    }

    @Override
    public int available()
    {
        // Always the whole buffer; Java Sound gives the free space.
        return bufferSize;
    }

    @Override
    public int getFramePosition()
    {
        return (int)played();
    }

    @Override
    public long getLongFramePosition()
    {
        return played();
    }

    @Override
    public long getMicrosecondPosition()
    {
        return (long)(played() * 1000000.0 / format.getFrameRate());
    }

    @Override
    public float getLevel()
    {
        return AudioSystem.NOT_SPECIFIED;
    }

    @Override
    public Line.Info getLineInfo()
    {
        return FileMixer.LINE_INFO;
    }

    @Override
    public boolean isOpen()
    {
        return open;
    }

    @Override
    public Control[] getControls()
    {
        return new Control[0];
    }

    @Override
    public boolean isControlSupported(Control.Type control)
    {
        return false;
    }

    @Override
    public Control getControl(Control.Type control)
    {
        throw new IllegalArgumentException(String.valueOf(control));
    }

    @Override
    public void addLineListener(LineListener listener)
    {
    }

    @Override
    public void removeLineListener(LineListener listener)
    {
    }
}
