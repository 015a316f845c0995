package com.evdelor.oreffectpack;

import java.util.EventObject;

/**
 * This event carries whether the meter output is currently silent.
 */
public final class LUFSMeterEvent extends EventObject {
  boolean silent;
  private LUFSMeter meter;
  
  
  /**
   * Creates a new {@link LUFSMeterEvent} with the given source
   * 
   * @param meter the meter which triggered the event
   * @param source the source of the event
   * @param sil whether the source is silent or not
   */
  public LUFSMeterEvent(LUFSMeter meter, LUFSMeter source, boolean sil) {
    super(source);
    
    this.meter = meter;
    silent = sil;
  }
}
