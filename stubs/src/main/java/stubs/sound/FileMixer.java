// STAND-IN: this machine has no sound device (Java Sound lists no mixer). This is the one device
// that FileMixerProvider lists: it has output lines only (FileOutputLine), which write what they
// play into the WAV file named by the system property "unnamed.device.file".
package stubs.sound;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

// a device with output lines that write WAV files
public final class FileMixer implements Mixer
{
    // the system property naming the WAV file that the output lines write
    public static final String FILE_PROPERTY = "unnamed.device.file";

    static final Mixer.Info INFO = new Mixer.Info("File output", "stand-in", "Writes what it plays to a WAV file", "1.0") { };

    // any signed little-endian PCM format
    static final DataLine.Info LINE_INFO = new DataLine.Info(SourceDataLine.class, new AudioFormat[] {
        new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED,
            AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false) },
        AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);

    private final List<Line> lines = new ArrayList<Line>();
    private boolean open;

    @Override
    public Mixer.Info getMixerInfo()
    {
        return INFO;
    }

    @Override
    public Line.Info[] getSourceLineInfo()
    {
        return new Line.Info[] { LINE_INFO };
    }

    @Override
    public Line.Info[] getTargetLineInfo()
    {
        return new Line.Info[0];
    }

    @Override
    public Line.Info[] getSourceLineInfo(Line.Info info)
    {
        return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
    }

    @Override
    public Line.Info[] getTargetLineInfo(Line.Info info)
    {
        return new Line.Info[0];
    }

    @Override
    public boolean isLineSupported(Line.Info info)
    {
        return info.matches(LINE_INFO);
    }

    @Override
    public Line getLine(Line.Info info) throws LineUnavailableException
    {
        if(isLineSupported(info) == false)
            throw new IllegalArgumentException(String.valueOf(info));
        FileOutputLine line = new FileOutputLine(this);
        synchronized(lines)
        {
            lines.add(line);
        }
        return line;
    }

    // forgets a line once it is closed
    void closed(Line line)
    {
        synchronized(lines)
        {
            lines.remove(line);
        }
    }

    @Override
    public int getMaxLines(Line.Info info)
    {
        return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
    }

    @Override
    public Line[] getSourceLines()
    {
        synchronized(lines)
        {
            return lines.toArray(new Line[0]);
        }
    }

    @Override
    public Line[] getTargetLines()
    {
        return new Line[0];
    }

    @Override
    public void synchronize(Line[] lines, boolean maintainSync)
    {
        throw new IllegalArgumentException();
    }

    @Override
    public void unsynchronize(Line[] lines)
    {
        throw new IllegalArgumentException();
    }

    @Override
    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync)
    {
        return false;
    }

    @Override
    public Line.Info getLineInfo()
    {
        return new Line.Info(Mixer.class);
    }

    @Override
    public void open()
    {
        open = true;
    }

    @Override
    public void close()
    {
        open = false;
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

    /**
     * Listeners are dropped here, so opening and closing send no LineEvent, unlike Java Sound's
     * own mixers, which tell registered listeners of OPEN and CLOSE.
     */
    @Override
    public void addLineListener(LineListener listener)
    {
    }

    @Override
    public void removeLineListener(LineListener listener)
    {
    }
}
