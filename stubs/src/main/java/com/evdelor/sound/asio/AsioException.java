// STAND-IN: the ASIO audio driver layer is a native device layer that this platform lacks. This
// file holds only what the project calls, so that its ASIO paths compile; no ASIO driver is ever
// found here.
package com.evdelor.sound.asio;

// an error reported by the ASIO driver layer
public class AsioException extends RuntimeException
{
    public AsioException(String message)
    {
        super(message);
    }
}
