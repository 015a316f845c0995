package com.evdelor.oreffect;

/**
 * The host's skin: true when its panels are drawn dark.
 */
public final class EffectSkin {

    /**
     * This is a compile-time constant, so other classes inline it and must be recompiled if it
     * changes.
     */
    public static final boolean DARK = false;

    /**
     * This class holds only constants.
     */
    private EffectSkin() {
    }
}
