/*
 * Swing panel that draws the monitor's band levels as a bar graph. Frequency runs along x on a log
 * scale from 20 Hz to 12 kHz, and level runs along y from 0 to -60 dB. The panel registers itself
 * with the monitor and reacts to start and stop events and to being added to or removed from a
 * window. While playing and attached, a RepaintTask repaints it every 100 ms and advances elapsed.
 * Each paint takes at most one queued frame, and only once that frame's playTime is earlier than
 * elapsed, so the display keeps pace with the audio.
 */
package com.evdelor.oreffectpack;

import com.evdelor.oreffect.EffectFont;
import com.evdelor.oreffect.EffectGraph;
import com.evdelor.oreffect.EffectPanelInterface;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;
import java.util.Timer;

import javax.sound.sampled.AudioFormat;
import javax.swing.JPanel;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class SpectrumMonitorPanel extends JPanel implements EffectPanelInterface, ParameterListener, AncestorListener
{
   private SpectrumMonitor monitor;
   private double[] magnitudes;
   private double[] phases;
   private Timer repaintTimer;
   /**
    * Seconds since the display clock started. RepaintTask advances it; ancestorAdded and start
    * events reset it to 0.
    */
   double elapsed;
   private boolean playing;
   private boolean attached;

   public SpectrumMonitorPanel(SpectrumMonitor monitor, AudioFormat format)
   {
      setBackground(EffectGraph.BACKGROUND);
      setPreferredSize(new Dimension(400, 250));
      magnitudes = null;
      phases = null;
      this.monitor = monitor;
      // Registering here is what makes the panel receive onParameterChanged from the monitor's
      // start and stop events.
      this.monitor.listeners.add(ParameterListener.class, this);
      updateData();
      repaintTimer = null;
      addAncestorListener(this);
      playing = this.monitor.playing;
      attached = false;
   }

   public void paintComponent(Graphics g)
   {
      super.paintComponent(g);
      Rectangle rect = getBounds();
      g.setColor(EffectGraph.BACKGROUND);
      g.fillRect(0, 0, rect.width, rect.height);
      Graphics2D g2d = (Graphics2D)g;
      Object antialias = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      boolean newPacket = false;
      // A frame is shown only once the display clock has passed its audio time. Until then the
      // last frame stays on screen.
      if (monitor.timeQueue.size() > 0) {
		if (((Double)monitor.timeQueue.get(0)).doubleValue() < elapsed) {
			newPacket = true;
		}
	}
      if (newPacket)
      {
         // Both spectrum queues and the time queue are popped together, which keeps their entries
         // aligned.
         magnitudes = monitor.pollMagnitudes();
         phases = monitor.pollPhases();
         if (monitor.timeQueue.size() > 0)
         {
            monitor.timeQueue.remove(0);
         }
      }

      int xPixel = 25;

      // One column per pixel right of the axis at x = 24. Nothing is drawn while stopped or before
      // the first frame arrives.
      for (int band = 0; xPixel <= rect.width && playing && magnitudes != null; ++xPixel)
      {
         // Maps x onto 20 × 600^t, with t running from 0 to 1 across the plot. With the axis 400
         // pixels wide, the middle column (t = 0.5) is about 490 Hz.
         double frequency = 20.0D * Math.pow(600.0D, (double)(xPixel - 24) / (double)(rect.width - 24));

         // The band advances at most one step per column, once the column's frequency passes the
         // band's upper edge.
         if (band < 128 && frequency > 20.0D * Math.pow(600.0D, (double)(band + 1) / (double)128))
            ++band;

         double magLo = magnitudes[band];
         double phaseLo = phases[band];
         double magHi = magLo;
         double phaseHi = phaseLo;
         double freqLo;
         // Interpolates linearly between this band's lower edge and the next band's. Band 127 has
         // no next band, so the two edges are equal and its value is used flat.
         double freqHi = freqLo = 20.0D * Math.pow(600.0D, (double)band / (double)128);
         if (band < 127)
         {
            magHi = magnitudes[band + 1];
            phaseHi = phases[band + 1];
            freqHi = 20.0D * Math.pow(600.0D, (double)(band + 1) / (double)128);
         }

         double totalLevel = 0.0D;
         if (monitor.mode == 0)
         {
            if (freqHi != freqLo)
            {
               // Mode 0 shows the mean of the left and right levels.
               totalLevel = (magLo + (magHi - magLo) * (frequency - freqLo) / (freqHi - freqLo)) / 2.0D;
               totalLevel += (phaseLo + (phaseHi - phaseLo) * (frequency - freqLo) / (freqHi - freqLo)) / 2.0D;
            }
            else
            {
               totalLevel = magLo / 2.0D;
               totalLevel += phaseLo / 2.0D;
            }
         }
         else if (monitor.mode == 1)
         {
            if (freqHi != freqLo)
            {
               // Left alone is also halved. With identical channels, a mode-1 bar therefore sits
               // about 6 dB below the mode-0 bar.
               totalLevel = (magLo + (magHi - magLo) * (frequency - freqLo) / (freqHi - freqLo)) / 2.0D;
            }
            else
            {
               totalLevel = magLo / 2.0D;
            }
         }
         else if (freqHi != freqLo)
         {
            totalLevel += (phaseLo + (phaseHi - phaseLo) * (frequency - freqLo) / (freqHi - freqLo)) / 2.0D;
         }
         else
         {
            totalLevel += phaseLo / 2.0D;
         }

         double floor = -60.0D;
         // Zero level gives log10 of 0, negative infinity, which the clamp lifts to -60 dB.
         // Anything above 1 is capped at 0 dB.
         double db = Math.min(0.0D, Math.max(floor, 20.0D * Math.log10(Math.max(0.0D, totalLevel))));
         // Plot height h = height - 16. 0 dB maps to y = 0, -60 dB to y = h, which draws nothing.
         // With height 250, -20 dB gives y = 78, the -20 label's row.
         int yTop = (int)((double)(rect.height - 16) - (double)(rect.height - 16) * (floor - db) / floor);

         for (int y = yTop; y < rect.height - 16 - 1; ++y)
         {
            // Red fades from 255 at the top to 0 at the baseline, and green rises from 0 to 255,
            // so loud bars turn red at the top.
            float redFrac = (float)(255 - y * 255 / (rect.height - 16));
            float greenFrac = (float)(255 - (rect.height - 16 - y) * 255 / (rect.height - 16));
            g.setColor(new Color((int)redFrac, (int)greenFrac, 0));
            g.drawLine(xPixel, y, xPixel, y + 1);
         }
      }

      g.setColor(EffectGraph.GRID);
      g.setFont(EffectFont.SMALLFONT);
      // Axes along the bottom margin and at x = 24, which the bar loop and the ticks share.
      g.drawLine(24, rect.height - 16, rect.width, rect.height - 16);
      g.drawLine(24, 0, 24, rect.height - 16);
      double previousHz = 0.0D;

      for (int i = 0; i < 6; ++i)
      {
         // Tick i sits at 20 × 600^(i/5) Hz, the same curve the bars use. Before rounding that is
         // about 20, 72, 258, 928, 3340 and 12000 Hz.
         double logHz = 20.0D * Math.pow(600.0D, (float)i / 5.0F) / 10.0D;
         logHz = 10.0D * DecimalRounder.roundTo(logHz, 0);
         String label = "";
         // The first label carries "Hz", the first one at or above 1000 carries "kHz" in
         // thousands, and later ones show bare thousands.
         if (i == 0)
            label = Integer.toString((int)logHz) + " Hz";
         else if (logHz < 1000.0D)
            label = Integer.toString((int)logHz);
         else if (logHz >= 1000.0D && previousHz < 1000.0D)
            label = Integer.toString((int)(logHz / 1000.0D)) + " kHz";
         else
            label = Integer.toString((int)(logHz / 1000.0D));

         previousHz = logHz;
         FontMetrics fmetrics = g.getFontMetrics();
         Rectangle2D statBounds = fmetrics.getStringBounds(label, g);
         int lwidth = (int)statBounds.getWidth();
         // The last label is right-aligned so it stays inside the panel; the others are centred on
         // their tick.
         if (i == 5)
            g.drawString(label, (int)((rect.width - 24) * i / 5.0F + 24.0F - (float)lwidth), rect.height - 2);
         else
            g.drawString(label, (int)((rect.width - 24) * i / 5.0F + 24.0F - (float)lwidth / 2.0F), rect.height - 2);

         g.drawLine((int)((rect.width - 24) * i / 5.0F + 24.0F), rect.height - 16, (int)((rect.width - 24) * i / 5.0F + 24.0F), rect.height - 16 + 2);
      }

      FontMetrics afmetrics = g.getFontMetrics();
      // A fixed sample string supplies the text height and descent used to place the dB labels.
      String tempLabel = (new LongArrayStringDecoder(new long[] { -5127168551052715050L, 918055907388226860L })).toString();
      Rectangle2D aBounds = afmetrics.getStringBounds(tempLabel, g);
      int aTall = (int)aBounds.getHeight();
      LineMetrics lineMetrics = afmetrics.getLineMetrics(tempLabel, g);
      int ldescent = (int)(lineMetrics.getHeight() - lineMetrics.getAscent());

      for (int i = 0; i < 4; ++i)
      {
         String label = "0 dB";
         switch (i)
         {
            case 0:
               label = "0 dB";
               break;
            case 1:
               label = "-20";
               break;
            case 2:
               label = "-40";
               break;
            case 3:
               label = "-60";
         }

         FontMetrics dfmetrics = g.getFontMetrics();
         Rectangle2D dBounds = dfmetrics.getStringBounds(label, g);
         int dwide = (int)dBounds.getWidth();
         // Labels sit at y = i·h/3, matching -20 dB steps over the 60 dB range. The top label
         // drops by its full height so it stays visible; the others are centred on their tick.
         if (i == 0)
            g.drawString(label, 24 - dwide - 4, (int)((float)((rect.height - 16) * i) / 3.0F) + (aTall - ldescent));
         else
            g.drawString(label, 24 - dwide - 4, (int)((float)((rect.height - 16) * i) / 3.0F) + (aTall - ldescent) / 2);

         g.drawLine(22, (int)((float)((rect.height - 16) * i) / 3.0F), 24, (int)((float)((rect.height - 16) * i) / 3.0F));
      }

      // Restores the caller's antialias hint, which was changed at the start of painting.
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialias);
   }

   public void updateData()
   {
   }

   public void ancestorAdded(AncestorEvent event)
   {
      attached = true;
      if (playing)
      {
         // Starting the timer resets both clocks: the monitor's playTime and queues, and this
         // panel's elapsed. Frame times and display time then count from the same moment.
         repaintTimer = new Timer();
         repaintTimer.scheduleAtFixedRate(new RepaintTask(this), 0L, 100L);
         monitor.playTime = 0.0D;
         monitor.timeQueue.removeAllElements();
         synchronized (monitor.spectrumQueue)
         {
            monitor.spectrumQueue.removeAllElements();
         }

         synchronized (monitor.phaseQueue)
         {
            monitor.phaseQueue.removeAllElements();
         }

         elapsed = 0.0D;
      }
   }

   public void ancestorRemoved(AncestorEvent event)
   {
      attached = false;
      // Stops repainting and the elapsed clock while the panel is off screen.
      if (repaintTimer != null)
      {
         repaintTimer.cancel();
         repaintTimer = null;
      }
   }

   public void ancestorMoved(AncestorEvent event)
   {
   }

   @Override
   public final void onParameterChanged(SpectrumMonitorEvent change)
   {
      // A repeated start notification replaces the timer after cancelling the previous one.
      playing = change.active;
      if (playing && attached)
      {
         if (repaintTimer != null)
            repaintTimer.cancel();
         repaintTimer = new Timer();
         repaintTimer.scheduleAtFixedRate(new RepaintTask(this), 0L, 100L);
         elapsed = 0.0D;
      }
      else
      {
         // Stop events, or start events while detached, cancel the timer and repaint once. With
         // playing false that paint draws only the axes.
         if (repaintTimer != null)
         {
            repaintTimer.cancel();
            repaintTimer = null;
         }

         repaint();
      }
   }
}
