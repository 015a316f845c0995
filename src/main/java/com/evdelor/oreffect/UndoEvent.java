package com.evdelor.oreffect;

import java.util.EventObject;

/**
 * Fired by an effect just before a change, while it still holds the state to go back to.
 */
public class UndoEvent extends EventObject {

    private final String description;

    /**
     * source is the effect about to change. EventObject rejects a null source with
     * IllegalArgumentException.
     */
    public UndoEvent(Object source, String description) {
        super(source);
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
