/*
 * Draws two vertical level bars, left and right channel, against a scale running from 0 at the top
 * to -50 at the bottom in steps of 10. setLevels stores linear levels and requests a repaint.
 * paintComponent converts each level to decibels below full scale to decide how much of its bar is
 * filled, and reset returns both bars to empty.
 */
package com.evdelor.oreffectpack;

import com.evdelor.oreffect.EffectFont;
import com.evdelor.oreffect.EffectGraph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JPanel;

final class LevelBarPanel extends JPanel {
  /**
   * Linear levels: values above 1 paint as 1, and values at or below 0.003 show an empty bar.
   */
  private double levelLeft;
  private double levelRight;
  
  private LUFSMeterPanel meterPanel;
  
  public LevelBarPanel(LUFSMeterPanel currentMeterPanel) {
    super();
    
    meterPanel = currentMeterPanel;
    
    // Width 60 fits the layout below: labels from x 0, ticks at 20–24, bars at 26–38 and 42–54,
    // and comparison ticks at 56–60.
    this.setPreferredSize(new Dimension(60, 160));
    
    levelLeft = 0;
    levelRight = 0;
  }
  
  /**
   * This method implements this panel's painting
   * 
   * @param g the AWT graphics context to which to paint
   */
  @Override
  public final void paintComponent(Graphics g) {
    super.paintComponent(g);
    
    Rectangle bounds = this.getBounds();
    
    Graphics2D g2 = (Graphics2D) g;
    Object oldAA = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    
    // draw lines for measureable values
    g.setColor(Color.white);
    g.setFont(EffectFont.SMALLERFONT);
    int sH = EffectFont.SMALLERFONT.getSize();
    // Six ticks at sH + i * (height - 2*sH) / 5 leave a one-font-size margin at the top and
    // bottom; label i reads -10*i, and the top label gets a decoded suffix.
    for (int i = 0; i < 6; i++) {
      String s = Integer.toString(-i * 10);
      if (i == 0) {
        s += (new LongArrayStringDecoder(new long[] {-6444778832495956946L, 2076258697132201490L})).toString();
      }
      g.drawString(s, 0, (int) ((float) i * (bounds.height - 2 * sH) / 5) + sH + sH / 2);
      
      g.drawLine(20, (int) ((float) i * (bounds.height - 2 * sH) / 5) + sH, 24,
                 (int) ((float) i * (bounds.height - 2 * sH) / 5) + sH);
    }
    
    // fill the bar backgrounds
    g.setColor(LUFSMeterPanel.backgroundColor);
    g.fillRect(26, sH, 12, bounds.height - 2 * sH);
    g.fillRect(42, sH, 12, bounds.height - 2 * sH);
    
    // draw comparison lines for the LUFS meter
    g.setColor(Color.white);
    for (int i = 0; i < 6; i++) {
      g.drawLine(56, (int) ((float) i * (bounds.height - 2 * sH) / 5) + sH, 60,
                 (int) ((float) i * (bounds.height - 2 * sH) / 5) + sH);
    }
    
    // draw bars
    double attenuationLeft = 50;
    // Attenuation is -20*log10 of the clamped level. It defaults to 50, the scale bottom, for tiny
    // levels, where the log would run off the scale or be undefined at 0. For example, level 0.1
    // gives 20, so the bar height is 0.4 of the range.
    if (levelLeft > 0.003) {
      attenuationLeft = -20 * java.lang.Math.log10(java.lang.Math.max(0, Math.min(1,
                                                                                levelLeft)));
    }
    int barHeightL = (int) ((float) (bounds.height - 2 * sH) * attenuationLeft / 50);
    
    double attenuationRight = 50;
    if (levelRight > 0.003) {
      attenuationRight =
          -20 *
              java.lang.Math.log10(java.lang.Math.max(0, Math.min(1, levelRight)));
    }
    int barHeightR = (int) ((float) (bounds.height - 2 * sH) * attenuationRight / 50);
    
    // fill background first, then draw data
    g.setColor(LUFSMeterPanel.backgroundColor);
    // The top barHeight pixels are painted in the background color and the rest in the foreground
    // color, so the fill's top edge meets the matching tick; for level 0.1 that is the -20 tick.
    g.fillRect(26, sH, 12, barHeightL);
    g.fillRect(42, sH, 12, barHeightR);
    
    g.setColor(EffectGraph.FOREGROUND);
    g.fillRect(26, sH + barHeightL, 12, (bounds.height - 2 * sH - barHeightL));
    g.fillRect(42, sH + barHeightR, 12, (bounds.height - 2 * sH - barHeightR));
    
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAA);
  }
  
  
  /**
   * Called by MeterRefreshTask with each reading's momentary, short-term or integrated values; the
   * repaint shows the new levels.
   */
  public final void setLevels(double l, double r) {
    levelLeft = l;
    levelRight = r;
    
    this.revalidate();
    this.repaint();
  }
  
  public final void reset() {
    levelLeft = 0;
    levelRight = 0;
    
    this.revalidate();
    this.repaint();
  }
  
}
