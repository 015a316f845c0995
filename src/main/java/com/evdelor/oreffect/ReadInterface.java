package com.evdelor.oreffect;

import java.io.IOException;

/**
 * Where effects and host settings read their state back, in the order it was written.
 */
public interface ReadInterface {

    /**
     * Each read throws IOException when it fails. Fields must be read in the order they were
     * written.
     */
    float readFloat() throws IOException;

    double readDouble() throws IOException;

    int readInt() throws IOException;

    boolean readBoolean() throws IOException;

    byte readByte() throws IOException;

    /**
     * Callers must handle ClassNotFoundException as well as IOException.
     */
    String readString() throws IOException, ClassNotFoundException;
}
