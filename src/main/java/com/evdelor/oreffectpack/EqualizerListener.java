/*
 * Callback type that receives OscilloscopeEvent change notifications.
 */
package com.evdelor.oreffectpack;

import java.util.EventListener;

public interface EqualizerListener extends EventListener {
        
        void notifyChange(OscilloscopeEvent evt);
        
    }
