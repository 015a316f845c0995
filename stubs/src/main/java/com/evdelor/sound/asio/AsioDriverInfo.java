// STAND-IN: the ASIO audio driver layer is a native device layer that this platform lacks. This
// file holds only what the project calls, so that its ASIO paths compile; no ASIO driver is ever
// found here.
package com.evdelor.sound.asio;

// the name and versions of an installed ASIO driver
public final class AsioDriverInfo
{
    private final String driverName;
    private final int driverVersion;
    private final int asioVersion;

    public AsioDriverInfo(String driverName, int driverVersion, int asioVersion)
    {
        this.driverName = driverName;
        this.driverVersion = driverVersion;
        this.asioVersion = asioVersion;
    }

    public String getDriverName()
    {
        return driverName;
    }

    public int getDriverVersion()
    {
        return driverVersion;
    }

    public int getAsioVersion()
    {
        return asioVersion;
    }
}
