/*
 * Wraps an ObjectInputStream around the given stream, and each read method passes straight through
 * to the matching ObjectInputStream call. Values must therefore be read back in the same order and
 * with the same types as they were written.
 */
package unnamed;

import com.evdelor.oreffect.ReadInterface;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

// the program's ReadInterface: reads back what SettingsWriter wrote, in the same order
public class SettingsReader implements ReadInterface, Closeable
{
    private final ObjectInputStream in;

    public SettingsReader(InputStream stream) throws IOException
    {
        // The ObjectInputStream constructor reads the stream header at once, and it throws if the
        // header is missing.
        this.in = new ObjectInputStream(stream);
    }

    public float readFloat() throws IOException
    {
        return in.readFloat();
    }

    public double readDouble() throws IOException
    {
        return in.readDouble();
    }

    public int readInt() throws IOException
    {
        return in.readInt();
    }

    public boolean readBoolean() throws IOException
    {
        return in.readBoolean();
    }

    public byte readByte() throws IOException
    {
        return in.readByte();
    }

    public String readString() throws IOException, ClassNotFoundException
    {
        // A string is read back as an object and cast, so any other object type throws
        // ClassCastException.
        return (String) in.readObject();
    }

    public void close() throws IOException
    {
        // This also closes the wrapped stream.
        in.close();
    }
}
