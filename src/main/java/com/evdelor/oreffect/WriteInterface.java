/*
 * Declares one write per value type; a reader such as Automation.read must call the matching
 * ReadInterface methods in the same sequence.
 */
package com.evdelor.oreffect;

import java.io.IOException;

/**
 * Where effects and host settings write their state.
 */
public interface WriteInterface {

    void writeFloat(float v) throws IOException;

    void writeDouble(double v) throws IOException;

    void writeInt(int v) throws IOException;

    void writeBoolean(boolean v) throws IOException;

    void writeByte(int v) throws IOException;

    void writeString(String s) throws IOException;
}
