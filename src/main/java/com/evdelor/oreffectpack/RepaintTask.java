/*
 * Timer job that repaints the spectrum panel only while the panel is showing. It advances the
 * panel's elapsed clock by about 0.1 s on every run, even while the panel is hidden.
 */
package com.evdelor.oreffectpack;

import java.util.TimerTask;

public final class RepaintTask extends TimerTask
{
   private SpectrumMonitorPanel panel;

   public RepaintTask(SpectrumMonitorPanel panel)
   {
      super();
      this.panel = panel;
   }

   public final void run()
   {
      if (panel.isShowing())
         panel.repaint();

      panel.elapsed += 0.10000000149011612D;
   }
}
