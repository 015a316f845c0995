package unnamed;

import com.evdelor.oreffectpack.LongArrayStringDecoder;
import com.evdelor.oreffect.ReadInterface;
import com.evdelor.oreffect.WriteInterface;
import com.evdelor.sound.asio.AsioDriverInfo;

import java.io.IOException;

import javax.sound.sampled.Mixer;

// class used to identify an audio device
public class DeviceInfo implements Persistable
{
    //
    // Member Variables
    //

    // human-readable description of the device
    public String description;

    // human-readable name of the device
    public String name;

    // company name of the devices' drivers
    public String vendor;

    // driver version for the device
    public String version;

    // preferred audio buffer size
    int bufferSize;

    // mode of operation
    public int mode;

    //
    // Constructors
    //

    public DeviceInfo()
    {
        // The strings start empty rather than null, so equalsInfo can call equals on them without
        // a null check.
        this.description = "";
        this.name = "";
        this.vendor = "";
        this.version = "";
        this.bufferSize = 0;
        this.mode = 0;
    }

    //
    // Accessor Functions
    //

    // gets the device description
    public final String getDescription()
    {
        return this.description;
    }

    // gets the device name
    public final String getName()
    {
        return this.name;
    }

    // gets the device vendor
    public final String getVendor()
    {
        return this.vendor;
    }

    // gets the device version
    public final String getVersion()
    {
        return this.version;
    }

    // copies the information from an object
    public final void copyFrom(Object object)
    {
        // check what has been sent in, only allow the proper objects to send
        if(object.getClass() == DeviceInfo.class)
        { // if it is a deviceinfo

            // For DeviceInfo and AsioDriverInfo the check is an exact class match, so subclasses
            // of either fall through to the error branch. For Mixer.Info, any subclass is
            // accepted.
            final DeviceInfo info = (DeviceInfo)object;
            this.description = info.description;
            this.name = info.name;
            this.vendor = info.vendor;
            // bufferSize and mode are not copied from any source; they keep their current values.
            this.version = info.version;
        }
        else if(object instanceof Mixer.Info)
        { // if it is a mixer info

            final Mixer.Info info = (Mixer.Info)object;
            this.description = info.getDescription();
            this.name = info.getName();
            this.vendor = info.getVendor();
            this.version = info.getVersion();
        }
        else if(object.getClass() == AsioDriverInfo.class)
        { // if it is an asio driver info

            final AsioDriverInfo info = (AsioDriverInfo)object;
            // ASIO drivers have no description or vendor, so both are stored as empty. Driver and
            // ASIO versions are joined with one space, and equalsInfo relies on exactly this form.
            this.description = "";
            this.name = info.getDriverName();
            this.vendor = "";
            this.version = info.getDriverVersion() + " " + info.getAsioVersion();
        }
        else
        { // not supported

            // error is reported if not supported
            ErrorLog.log(new LongArrayStringDecoder(new long[]{532453574258284881L,8905675076779886072L,-5840742340626383063L,4476192431254049969L,-742948368108457912L,3978115059473134518L,2281532301309540859L}).toString());
        }
    }

    // sets the preferred audio buffer size
    public final void setBufferSize(int bufferSize)
    {
        // make sure it can't be negative
        if(bufferSize < 0)
        { // is, so report error and change to zero

            ErrorLog.log(new LongArrayStringDecoder(new long[]{2132433928162143758L,-3065472945311723096L,1174119097601527938L,-1286773896536107758L,-4010220416668563126L,6059327027681584474L,3929422320922971719L}).toString());
            // Negative sizes are clamped to zero after logging, so the stored value is never
            // negative.
            bufferSize = 0;
        }

        // update the value
        this.bufferSize = bufferSize;
    }

    // sets the device operation mode
    public final void setMode(int mode)
    {
        // make sure that it is a supported value
        if(mode != 0 && mode != 1 && mode != 2)
        { // not supported, error reported and changed to zero

            ErrorLog.log(new LongArrayStringDecoder(new long[]{4799533059655481779L,-5014157233664919069L,-7104500264050816131L,-6037101005388370703L,-7276918562069257614L,1236211965550105852L,-10703619338337309L}).toString());
            // Only modes 0, 1 and 2 are accepted; any other value is logged and stored as 0.
            mode = 0;
        }

        // save the value
        this.mode = mode;
    }

    //
    // Persistable Interface
    //

    // writes the settings to file
    @Override
    public final boolean write(WriteInterface out)
    {
        // just output the values in sequence, catching and converting to boolean
        try
        {
            // The field order here must match read(), since the stream has no field tags.
            out.writeString(this.description);
            out.writeString(this.name);
            out.writeString(this.vendor);
            out.writeString(this.version);
            out.writeInt(this.bufferSize);
            out.writeInt(this.mode);
        }
        catch(IOException e)
        {
            // report the error, pass it up
            ErrorLog.log(new LongArrayStringDecoder(new long[]{-7227634981140040386L,-60859082811216867L,-5232536041496794448L,3816846556777770871L,2061959934802097062L}).toString() + e);
            return false;
        }

        // return success
        return true;
    }

    // reads the settings from file
    @Override
    public final boolean read(ReadInterface in)
    {
        // just read the values in sequence, catching and converting to boolean
        try
        {
            this.description = in.readString();
            this.name = in.readString();
            this.vendor = in.readString();
            this.version = in.readString();
            // Values read from the stream skip the checks in setBufferSize and setMode, so a
            // stored negative size or an unknown mode is kept as it is.
            this.bufferSize = in.readInt();
            this.mode = in.readInt();
        }
        catch(IOException | ClassNotFoundException e)
        {
            // report the error, pass it up
            ErrorLog.log(new LongArrayStringDecoder(new long[]{6034842417681946781L,864267214121392380L,8683149730145359770L,8138734069272998413L,-6014469183333163536L}).toString() + e);
            return false;
        }

        // return success
        return true;
    }

    // always valid
    @Override
    public final boolean isValid()
    {
        return true;
    }

    // compares two audio device info objects or mixer info or asio driver info and returns true if they match exactly
    public final boolean equalsInfo(Object rhs)
    {
        // compare against another deviceinfo
        if(rhs.getClass() == DeviceInfo.class)
        {
            // Only the four text fields are compared; bufferSize and mode do not affect the match.
            final DeviceInfo info = (DeviceInfo)rhs;

            if(this.description.equals(info.description) == false)
                return false;

            if(this.name.equals(info.name) == false)
                return false;

            if(this.vendor.equals(info.vendor) == false)
                return false;

            if(this.version.equals(info.version) == false)
                return false;

            return true;
        }
        else if(rhs instanceof Mixer.Info)
        { // compare against a mixers deviceinfo

            final Mixer.Info info = (Mixer.Info)rhs;

            if(this.description.equals(info.getDescription()) == false)
                return false;

            if(this.name.equals(info.getName()) == false)
                return false;

            if(this.vendor.equals(info.getVendor()) == false)
                return false;

            if(this.version.equals(info.getVersion()) == false)
                return false;

            return true;
        }
        else if(rhs.getClass() == AsioDriverInfo.class)
        { // compare against an asio drivers' deviceinfo

            final AsioDriverInfo info = (AsioDriverInfo)rhs;

            // An AsioDriverInfo matches only if description and vendor are empty, as copyFrom
            // leaves them.
            if(this.description.equals("") == false)
                return false;

            if(this.name.equals(info.getDriverName()) == false)
                return false;

            if(this.vendor.equals("") == false)
                return false;

            if(this.version.equals(info.getDriverVersion() + " " + info.getAsioVersion()) == false)
                return false;

            return true;
        }
        else
        { // isn't from a info type class

            // error occurs when trying to compare and isn't from one of the support classes
            ErrorLog.log(new LongArrayStringDecoder(new long[]{9126875045806989448L,-8366525162340974327L,-5744898967545525537L,-3784599976674970940L,1456694085282909008L,6868663118367328695L,-1056386452612009056L}).toString());
            return false;
        }
    }
}
