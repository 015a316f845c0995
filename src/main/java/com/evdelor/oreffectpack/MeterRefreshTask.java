package com.evdelor.oreffectpack;

/**
 * This task polls for new values from the LUFS meter and updates the level bars of its
 * associated display.
 */
public final class MeterRefreshTask extends java.util.TimerTask {
  private LUFSMeterPanel panel;
  
  
  /**
   * Creates a new {@link MeterRefreshTask} for the given meter panel
   */
  public MeterRefreshTask(LUFSMeterPanel currentMeterPanel) {
    super();
    
    this.panel = currentMeterPanel;
  }
  
  
  @Override
  public final void run() {
    // Time is only advanced while the panel is visible, so readings wait while it is hidden.
    if (!panel.isShowing()) {
      return;
    }
    
    // repaint on meter refresh
    panel.accumulatedTime += (double) (LUFSMeter.updateIntervalMs / 1000.0f);
    
    // This drains every queued reading whose timestamp has been reached, in order. Only the last
    // one drained stays visible. Readings that are not yet due stay in the queue for a later tick.
    while (true) {
      boolean readyForRead = false;
      if (panel.meter.readings.size() > 0) {
        LoudnessReading reading = (LoudnessReading) panel.meter.readings.get(0);
        if (reading.time <= panel.accumulatedTime) {
          readyForRead = true;
        }
        else {
          readyForRead = false;
        }
      }
      else {
        readyForRead = false;
      }
      
      if (!readyForRead) {
        break;
      }
      else {
        LoudnessReading reading = panel.meter.takeReading();
        // If takeReading returns null, the bars are left unchanged.
        if (reading != null) {
          panel.momentaryBar.setLevels(reading.momentaryLeft, reading.momentaryRight);
          panel.shortTermBar.setLevels(reading.shortTermLeft, reading.shortTermRight);
          panel.integratedBar.setLevels(reading.integratedLeft, reading.integratedRight);
        }
      }
    }
  }
}
