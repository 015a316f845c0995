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

      // Persistence is applied on every tick, even while the panel is hidden, so it keeps decaying
      // between showings.
      final double persistenceFactor = 0.05f;
      panel.applyPersistence(persistenceFactor);
   }

   //---------------------------------------------------------------------------
   // Instance variables

   private PhaseOscilloscopePanel panel;
}
