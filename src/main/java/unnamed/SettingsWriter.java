/*
 * Stores settings one value at a time by forwarding each typed write to an ObjectOutputStream that
 * wraps the given stream. Numbers and booleans go out as raw primitives and strings as serialized
 * objects, so a reader must ask for the same types in the same order. close closes the wrapped
 * stream as well.
 */
package unnamed;

import com.evdelor.oreffect.WriteInterface;

import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

// the program's WriteInterface: settings written in order to a stream
public class SettingsWriter implements WriteInterface, Closeable
{
    private final ObjectOutputStream out;

    public SettingsWriter(OutputStream stream) throws IOException
    {
        // ObjectOutputStream writes its stream header as soon as it is built, so the constructor
        // can already throw IOException.
        this.out = new ObjectOutputStream(stream);
    }

    public void writeFloat(float v) throws IOException
    {
        out.writeFloat(v);
    }

    public void writeDouble(double v) throws IOException
    {
        out.writeDouble(v);
    }

    public void writeInt(int v) throws IOException
    {
        out.writeInt(v);
    }

    public void writeBoolean(boolean v) throws IOException
    {
        out.writeBoolean(v);
    }

    public void writeByte(int v) throws IOException
    {
        out.writeByte(v);
    }

    public void writeString(String s) throws IOException
    {
        // Unlike the primitive writes, writeObject serializes the string, so it has to be read
        // back with readObject.
        out.writeObject(s);
    }

    public void close() throws IOException
    {
        out.close();
    }
}
