package com.evdelor.oreffectpack;

import java.util.EventObject;

/**
 * This event carries whether the meter is playing: true when play starts, false when it stops.
 */
public final class LUFSMeterEvent extends EventObject {
  boolean playing;
  private LUFSMeter meter;
  
  
  /**
   * Creates a new {@link LUFSMeterEvent} with the given source
   * 
   * @param meter the meter which triggered the event
   * @param source the source of the event
   * @param playing whether the meter is playing
   */
  public LUFSMeterEvent(LUFSMeter meter, LUFSMeter source, boolean playing) {
    super(source);
    
    this.meter = meter;
    this.playing = playing;
  }
}
