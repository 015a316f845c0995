/*
 * Collects listeners lazily and passes each fired event to all of them, in the order they were
 * added.
 */
package com.evdelor.oreffect;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class of every effect: hands its undo events to the host's listeners.
 */
public class Undo implements Serializable {

    /**
     * Transient, so this is null until the first add, including after deserialization; both
     * methods allow for null.
     */
    private transient List<UndoListener> undoListeners;

    public void addUndoListener(UndoListener listener) {
        if (undoListeners == null)
            undoListeners = new ArrayList<UndoListener>();
        undoListeners.add(listener);
    }

    public void fireUndoEvent(UndoEvent event) {
        if (undoListeners == null)
            return;
        // Iterating a copy lets a listener add listeners while the event is being delivered.
        for (UndoListener listener : new ArrayList<UndoListener>(undoListeners))
            listener.undoEventFired(event);
    }
}
