package com.evdelor.oreffectpack;

import java.util.EventListener;

/**
 * This is implemented by components that react to LUFS meter events.
 */
public interface LUFSMeterListener extends EventListener {
  
  /**
   * Called as a response to the {@link LUFSMeterEvent} event.
   * 
   * @param e the event which occured
   */
  public void onMeterEvent(LUFSMeterEvent e);
  
}
