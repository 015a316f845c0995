package com.evdelor.oreffectpack;

import java.util.TimerTask;

/**
 * On a regular basis, repaints a phase scope panel
 */
public final class PhaseOscilloscopeTask
   extends TimerTask
{
   /**
    * Creates the task.
    * @param panel PhaseOscilloscopePanel that will be repainted.
    */
   public PhaseOscilloscopeTask(PhaseOscilloscopePanel panel)
   {
      super();
      this.panel = panel;
   }
   
   @Override
   public final void run()
   {
      // Repaints only while the panel is on screen.
      if (panel.isShowing())
      {
         panel.repaint();
      }

      // The panel's clock advances by the 50 ms period on every tick, even while the panel is
      // hidden, so queued results are taken in step with playback.
      final double persistenceFactor = 0.05f;
      panel.elapsed += persistenceFactor;
   }

   //---------------------------------------------------------------------------
   // Instance variables

   private PhaseOscilloscopePanel panel;
}
