package com.evdelor.oreffect;

import java.util.EventListener;

/**
 * The host's side of an effect's undo events.
 */
public interface UndoListener extends EventListener {

    /**
     * This is called before the change, so the source still holds the state to restore.
     */
    void undoEventFired(UndoEvent event);
}
