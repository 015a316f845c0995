package unnamed;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

// a wav file on disk: its format, where its sample data lies, and the level data sent to the meters
public final class AudioFile implements Closeable
{
    // status values
    public static final int OK = 0;
    public static final int CANNOT_OPEN = 1;
    public static final int NOT_WAVE = 2;

    // chunk ids as read little-endian
    private static final int RIFF = 0x46464952;
    private static final int WAVE = 0x45564157;
    private static final int DATA = 0x61746164;

    // level data waiting for the meters, full scale 1.0
    public Vector<Float> left;
    public Vector<Float> right;

    // the whole sample data, when the file was loaded into memory
    public byte[] raw;

    // path of the file
    private String path;

    // the open file
    private RandomAccessFile file;

    // format of the samples
    private AudioFormat format;

    // where the sample data starts and how many bytes it holds
    private long dataOffset;
    private long dataLength;

    // 0 if the file was opened and is a wav file
    private int status;

    // opens the file with the mode of a RandomAccessFile ("r" or "rw"); load also reads the sample
    // data into raw; the file pointer is left at the start of the sample data
    public AudioFile(String path, String mode, boolean load)
    {
        this.path = path;
        this.left = new Vector<Float>();
        this.right = new Vector<Float>();

        // open the file
        try
        {
            this.file = new RandomAccessFile(path, mode);
        }
        catch(IOException e)
        {
            ErrorLog.log(e.toString());
            this.status = CANNOT_OPEN;
            return;
        }

        // find the format and the data chunk
        try
        {
            // The format comes from Java Sound. The chunk walk below only finds where the samples
            // lie, and a failure in either one sets NOT_WAVE.
            this.format = AudioSystem.getAudioFileFormat(new File(path)).getFormat();

            // walk the chunks until the data chunk is found
            if(Integer.reverseBytes(file.readInt()) != RIFF)
                throw new IOException(path);
            // Skips the RIFF size field, which setDataLength rewrites.
            file.readInt();
            if(Integer.reverseBytes(file.readInt()) != WAVE)
                throw new IOException(path);
            long size = 0;
            int id = 0;
            // A file with no data chunk runs into its end, and the EOFException lands in the catch
            // below.
            while(id != DATA)
            {
                // Skips the previous chunk's body plus a pad byte after an odd size, so a 17-byte
                // chunk moves 18 bytes. On the first pass size is 0, so nothing is skipped.
                file.seek(file.getFilePointer() + size + (size & 1));
                id = Integer.reverseBytes(file.readInt());
                // Read unsigned, so sizes above 2^31 - 1 do not turn negative.
                size = Integer.toUnsignedLong(Integer.reverseBytes(file.readInt()));
            }
            this.dataOffset = file.getFilePointer();
            // Clamped to the bytes actually present, for files whose header claims more data than
            // the file holds.
            this.dataLength = Math.min(size, file.length() - dataOffset);

            // read the samples into memory if asked to
            if(load == true)
            {
                this.raw = new byte[(int)dataLength];
                file.readFully(raw);
                // Moves back so the pointer sits at the sample start, as it does after a plain
                // open.
                file.seek(dataOffset);
            }
        }
        catch(Exception e)
        {
            ErrorLog.log(e.toString());
            this.status = NOT_WAVE;
        }
    }

    // 0 if the file is open and readable as a wav file
    public final int getStatus()
    {
        return this.status;
    }

    // gets the path of the file
    public final String getPath()
    {
        return this.path;
    }

    // gets the format of the samples
    public final AudioFormat getFormat()
    {
        return this.format;
    }

    // gets where the sample data starts, in bytes from the start of the file
    public final long getDataOffset()
    {
        return this.dataOffset;
    }

    // gets the length of the sample data, in bytes
    public final long getDataLength()
    {
        return this.dataLength;
    }

    // gets the current position in the file, in bytes
    public final long getFilePointer() throws IOException
    {
        return file.getFilePointer();
    }

    // reads bytes at the file pointer
    public final int read(byte[] b, int off, int len) throws IOException
    {
        return file.read(b, off, len);
    }

    // writes bytes at the file pointer
    public final void write(byte[] b, int off, int len) throws IOException
    {
        file.write(b, off, len);
    }

    // sets the length of the sample data and writes it into the riff and data headers
    public final void setDataLength(long length)
    {
        this.dataLength = length;

        try
        {
            // The pointer is saved and restored, so writing continues where it stopped.
            long pointer = file.getFilePointer();
            file.seek(4);
            // The RIFF size counts everything after its own 8-byte id and size. With dataOffset 44
            // and 1000 data bytes it is 1044 - 8 = 1036. The max covers data not yet written to
            // disk.
            file.writeInt(Integer.reverseBytes((int)(Math.max(file.length(), dataOffset + length) - 8)));
            // The data size field is the 4 bytes just before dataOffset.
            file.seek(dataOffset - 4);
            file.writeInt(Integer.reverseBytes((int)length));
            file.seek(pointer);
        }
        catch(IOException e)
        {
            ErrorLog.log(e.toString());
            this.status = CANNOT_OPEN;
        }
    }

    // true while level data is waiting for the meters
    public final boolean hasNext()
    {
        // Levels are taken in pairs, so both queues must hold one.
        return left.isEmpty() == false && right.isEmpty() == false;
    }

    // takes the next left level
    public final float nextLeft()
    {
        // Removes the oldest entry, so levels come out in the order they were added.
        return left.remove(0);
    }

    // takes the next right level
    public final float nextRight()
    {
        return right.remove(0);
    }

    // closes the file
    @Override
    public final void close() throws IOException
    {
        // file stays null when opening failed.
        if(file != null)
            file.close();
    }
}
