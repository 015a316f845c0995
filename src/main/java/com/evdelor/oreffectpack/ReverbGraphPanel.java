/*
 * Draws a schematic reverb response from the owning panel's reverb settings. The picture has axes,
 * a highlighted line at x = 30, and two spikes whose x positions grow with the square root of
 * time, each followed by a decaying tail. Spike heights scale with density. The plot runs from x
 * 30 to width−45 and from y 45 down to the baseline at height−35.
 */
package com.evdelor.oreffectpack;

import com.evdelor.oreffect.EffectGraph;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;

final class ReverbGraphPanel extends JPanel {
   private ReverbPanel reverbPanel;

   public ReverbGraphPanel(ReverbPanel panel, Reverb reverb) {
      super();
      this.reverbPanel = panel;
      this.setBackground(EffectGraph.BACKGROUND);
      this.setToolTipText(reverb.translator.translate(new LongArrayStringDecoder(new long[]{-3754564110857030261L, -8400486823169286061L, 6670362857853656262L, -4816955933696822393L}).toString()));
   }

   @Override
   public final void paintComponent(Graphics graphics) {
      super.paintComponent(graphics);
      Rectangle bounds = this.getBounds();
      graphics.setColor(EffectGraph.BACKGROUND);
      graphics.fillRect(0, 0, bounds.width, bounds.height);
      graphics.setColor(EffectGraph.GRID);
      graphics.drawLine(15, bounds.height - 15, bounds.width - 15, bounds.height - 15);
      graphics.drawLine(15, 15, 15, bounds.height - 15);
      graphics.drawString("1 " + this.reverbPanel.reverb.translator.translate(new LongArrayStringDecoder(new long[]{-5600255424880923370L, -8036733337874949260L}).toString()), bounds.width - 45, bounds.height - 20);
      graphics.drawString(this.reverbPanel.reverb.translator.translate(new LongArrayStringDecoder(new long[]{7384149253960103000L, 1135584467666808833L, 2783357807845191877L}).toString()), 18, 30);
      graphics.setColor(EffectGraph.HIGHLIGHT);
      graphics.drawLine(30, 45, 30, bounds.height - 35);
      graphics.setColor(EffectGraph.FOREGROUND);
      float lateScale = (float)Math.sqrt((double)(7.0F * this.reverbPanel.reverb.time / 3.0F));
      // With time 300 the early fraction is sqrt(128.6)·0.6/300 ≈ 0.0227, so in a 300 px wide
      // panel the early spike lands at x ≈ 35. The late fraction is sqrt(700)·1.4/300 ≈ 0.124,
      // which puts the late spike at x ≈ 57.
      float earlyPosition = (float)Math.sqrt((double)(3.0F * this.reverbPanel.reverb.time / 7.0F)) * 2.0F * 0.3F / 300.0F;
      int earlyX = (int)(30.0F + (float)(bounds.width - 45 - 30) * earlyPosition);
      graphics.drawLine(earlyX, (int)((float)(bounds.height - 35) - (float)(bounds.height - 35 - 45) * this.reverbPanel.reverb.density), earlyX, bounds.height - 35);
      int lateX = (int)(30.0F + (float)(bounds.width - 45 - 30) * (lateScale * 2.0F * 0.7F / 300.0F));

      // Decaying tail after the early reflection
      for(int x = earlyX + 1; x < lateX; ++x) {
         // Level is decay raised to the pixel distance divided by (width−80), then divided by
         // 0.025. At width 300 each pixel adds about 0.18 to the exponent, so with decay 0.5 the
         // level falls to 0.08 after 20 px.
         float level = (float)Math.pow((double)this.reverbPanel.reverb.decay, (double)((float)(x - earlyX) / (float)(bounds.width - 35 - 45)) / 0.025D);
         graphics.drawLine(x, (int)((float)(bounds.height - 35) - (float)(bounds.height - 35 - 45) * this.reverbPanel.reverb.density * level), x, bounds.height - 35);
         // The tail stops once it drops below 0.001 of full height; otherwise it runs up to the
         // late spike.
         if(level < 0.001D) {
            break;
         }
      }

      graphics.drawLine(lateX, (int)((float)(bounds.height - 35) - (float)(bounds.height - 35 - 45) * this.reverbPanel.reverb.density), lateX, bounds.height - 35);

      // Decaying tail after the late reflection
      for(int x = lateX + 1; x < bounds.width - 30; ++x) {
         float level = (float)Math.pow((double)this.reverbPanel.reverb.decay, (double)((float)(x - lateX) / (float)(bounds.width - 35 - 45)) / 0.025D);
         graphics.drawLine(x, (int)((float)(bounds.height - 35) - (float)(bounds.height - 35 - 45) * this.reverbPanel.reverb.density * level), x, bounds.height - 35);
         if(level < 0.001D) {
            break;
         }
      }

   }
}
