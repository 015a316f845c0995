// STAND-IN: the ASIO audio driver layer is a native device layer that this platform lacks. This
// file holds only what the project calls, so that its ASIO paths compile; no ASIO driver is ever
// found here, so open always fails.
package com.evdelor.sound.asio;

// an open ASIO driver, read as an input line of 32-bit samples
public final class AsioDriver
{
    private AsioDriver()
    {
    }

    // opens the driver; this platform has none
    public static AsioDriver open(AsioDriverInfo info)
    {
        throw new AsioException(info.getDriverName());
    }

    public int read(int[] samples, int offset, int length)
    {
        throw new AsioException("");
    }

    public int available()
    {
        throw new AsioException("");
    }

    public void stop()
    {
        throw new AsioException("");
    }

    public void close()
    {
        throw new AsioException("");
    }
}
