package unnamed;

import com.evdelor.oreffect.ReadInterface;
import com.evdelor.oreffect.WriteInterface;

// interface for settings that are written to and read back from the settings file
public interface Persistable
{
    // writes the settings, returns false on error
    public boolean write(WriteInterface out);

    // reads the settings, returns false on error
    public boolean read(ReadInterface in);

    // returns true if the settings can be used
    public boolean isValid();
}
