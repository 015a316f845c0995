// STAND-IN: this machine has no sound device (Java Sound lists no mixer). This is the output line
// of the stand-in device FileMixer: what is written to it is kept, and when the line is closed it
// is saved as a WAV file at the path named by the system property "unnamed.device.file" (nothing
// is saved if the property is not set). Like a device, it plays in real time: a write blocks while
// the line holds more than its buffer ahead of what it has played.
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
    private long started;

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
        len = len - len % format.getFrameSize();
        data.write(b, off, len);
        frames += len / format.getFrameSize();
        long ahead = frames - bufferSize / format.getFrameSize() - (long)((System.nanoTime() - started) / 1e9 * format.getFrameRate());
        if(running && ahead > 0)
        {
            try
            {
                Thread.sleep((long)(ahead * 1000 / format.getFrameRate()));
            }
            catch(InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
        return len;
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

    @Override
    public void drain()
    {
    }

    @Override
    public void flush()
    {
    }

    @Override
    public void start()
    {
        started = System.nanoTime() - (long)(frames * 1e9 / format.getFrameRate());
        running = true;
    }

    @Override
    public void stop()
    {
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
        return bufferSize;
    }

    @Override
    public int getFramePosition()
    {
        return (int)frames;
    }

    @Override
    public long getLongFramePosition()
    {
        return frames;
    }

    @Override
    public long getMicrosecondPosition()
    {
        return (long)(frames * 1000000.0 / format.getFrameRate());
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
