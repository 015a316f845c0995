package com.evdelor.oreffect;

/**
 * An effect's editor panel.
 */
public interface EffectPanelInterface {

    /** Shows the effect's settings again after the host changed them (undo, load). */
    void updateData();
}
