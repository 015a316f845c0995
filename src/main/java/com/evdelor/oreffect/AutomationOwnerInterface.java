package com.evdelor.oreffect;

/**
 * An effect whose parameters can be automated.
 */
public interface AutomationOwnerInterface {

    /**
     * Valid indices for getAutomation run from 0 to this count minus one.
     */
    int getNumAutomations();

    /** The automation at index, or null for an index out of range. */
    Automation getAutomation(int index);
}
