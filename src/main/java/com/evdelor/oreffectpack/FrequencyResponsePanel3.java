/*
 * Draws the magnitude response of the filter held by the given HighPassFilterPanel as a dB curve
 * over a logarithmic frequency axis. Each paint first lays out a grid, with frequency labels along
 * the bottom and five level labels at the left. It then rebuilds one coefficient row per
 * second-order section from the filter's order and cutoff and the panel format's sample rate.
 * magnitudeAt multiplies the section magnitudes at a frequency, and paintComponent samples it once
 * per pixel column: first it fills a translucent area under the curve, then it traces the curve
 * two pixels thick. The coefficient arrays are shared between the two methods, so magnitudeAt only
 * gives results after paintComponent has filled them.
 */
package com.evdelor.oreffectpack;

import com.evdelor.oreffect.EffectFont;
import com.evdelor.oreffect.EffectGraph;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

/**
 * This class implements the graph on a {@link HighPassFilterPanel}.
 */
final class FrequencyResponsePanel3 extends JPanel {
  /**
   * Values in Hz that become the x-axis label texts; the array length also sets how many evenly
   * spaced grid columns are drawn.
   */
  private float[] frequencies = new float[] {40, 80, 160, 320, 630, 1260, 2520, 5030, 10020,
                                             20000};
  
  /** This array holds the biquad numerators for the filter */
  private double[][] numerators;
  /** This array holds the biquad denominators for the filter */
  private double[][] denominators;

  /** The filter panel is kept for data exchange */
  private HighPassFilterPanel filterPanel;
  
  
  /**
   * Keeps the panel for reading the filter and the sample rate while painting, and sets the
   * tooltip from a decoded text passed through the filter's translator; the coefficient arrays
   * stay null until the first paint sizes them.
   */
  public FrequencyResponsePanel3(HighPassFilterPanel currentPanel,
                                 HighPassFilter currentFilter) {
    super();
    final long[] tooltipData = {2539137790830454342L, -7362363944689601727L, -7297810537185161543L,
                                -9038201976475941930L, 6379471074152548088L};
    filterPanel = currentPanel;
    this.setBackground(EffectGraph.BACKGROUND);
    this.setToolTipText(currentFilter.translator.translate(new LongArrayStringDecoder(tooltipData).toString()));
    numerators = null;
    denominators = null;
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
    
    g.setColor(EffectGraph.BACKGROUND);
    g.fillRect(0, 0, bounds.width, bounds.height);
    
    Graphics2D g2 = (Graphics2D) g;
    // The previous antialiasing hint is saved so the end of the method can restore it and later
    // painting with this context is unaffected.
    Object oldAA = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    
    g.setColor(EffectGraph.GRID);
    g.setFont(EffectFont.SMALLFONT);
    Rectangle2D textSize =
        g.getFontMetrics().getStringBounds(
                                           (new LongArrayStringDecoder(new long[] {-5127168551052715050L,
                                                                                   918055907388226860L})).toString(),
                                           g);
    // labelWidth, a sample label's width plus 5 pixels, is the left margin where the plot begins;
    // labelHeight2 is the part of the line below the ascent, used to center level labels on their
    // lines.
    int labelWidth = (int) textSize.getWidth() + 5;
    int labelHeight = (int) textSize.getHeight();
    LineMetrics lineMetrics =
        g.getFontMetrics().getLineMetrics(
                                          (new LongArrayStringDecoder(new long[] {-5127168551052715050L, 918055907388226860L})).toString(),
                                          g);
    int labelHeight2 = (int) (lineMetrics.getHeight() - lineMetrics.getAscent());
    
    // draw labels for x and y axis first
    // frequencies are on a logarithmic scale between 20 Hz and 20kHz
    for (int i = 0; i < frequencies.length; i++) {
      String label = "0 Hz";
      // Column i shows frequencies[i - 1], with the first column fixed: i = 5 gives 630 as "630",
      // i = 6 gives 1260 as "1.2 kHz" because the previous value is below 1000, and i = 7 gives
      // 2520 as "2.5" with no unit.
      if (i == 0) {
        label = "0 Hz";
      }
      else if (frequencies[i - 1] < 1000) {
        label = Integer.toString((int) frequencies[i - 1]);
      } else {
        if (frequencies[i - 2] < 1000) {
          label = Float.toString((int) (frequencies[i - 1] / 100) / 10.0f) + " kHz";
        }
        else {
          label = Float.toString((int) (frequencies[i - 1] / 100) / 10.0f) ;
        }
      }
      
      int labelW = (int) g.getFontMetrics().getStringBounds(label, g).getWidth();
      // Column i sits at labelWidth + i * (width - labelWidth) / 10, evenly spaced in pixels; the
      // label is centered on it with its baseline 2 pixels above the bottom edge.
      g.drawString(label, (int) (((float) bounds.width - labelWidth) / (frequencies.length) * i) +
          labelWidth - labelW / 2,
                   bounds.height - 2);
      
      // draw actual label lines
      g.drawLine((int) (((float) bounds.width - labelWidth) / (frequencies.length) * i) + labelWidth,
                 16, (int) (((float) bounds.width - labelWidth) / (frequencies.length) * i) +
                     labelWidth,
                 bounds.height - 16);
    }
    // Right border at x = width - 1, since the loop's last column stops one step short of the
    // right edge.
    g.drawLine((int) ((float) bounds.width - labelWidth) + labelWidth - 1, 16,
               (int) ((float) bounds.width - labelWidth) + labelWidth - 1, bounds.height - 16);
    
    // y axis
    for (int i = 0; i <= 4; i++) {
      String label;
      switch (i) {
        case 0:
          label = (new LongArrayStringDecoder(new long[] {-5127168551052715050L, 918055907388226860L})).toString();
          break;
        case 1:
          label = (new LongArrayStringDecoder(new long[] {4222310523272529009L, -7989265984188257852L})).toString();
          break;
        case 2:
          label = (new LongArrayStringDecoder(new long[] {-1801688772856132827L, 1847902402759260591L})).toString();
          break;
        case 3:
          label = (new LongArrayStringDecoder(new long[] {8197269404159028700L, 5210903225818109205L})).toString();
          break;
        case 4:
          label = (new LongArrayStringDecoder(new long[] {-5760909321496209766L, -7393614502875714750L})).toString();
          break;
        default:
          label = (new LongArrayStringDecoder(new long[] {-5127168551052715050L, 918055907388226860L})).toString();
          break;
      }
      int labelW =
          (int) g.getFontMetrics().getStringBounds(label,
                                                   g).getWidth();
      // Level labels are right-aligned 4 pixels left of the plot at y = 16 + i * (height - 32) /
      // 4, splitting the plot into quarters; the (labelHeight - labelHeight2) / 2 offset puts the
      // text roughly centered on its line.
      g.drawString(label, labelWidth - labelW - 4,
                   (int) ((float) (bounds.height - 32) / 4 * i) + (labelHeight - labelHeight2) / 2 +
                       16);
      
      // draw actual label lines
      g.drawLine(labelWidth, (int) ((float) (bounds.height - 32) / 4 * i) + 16,
                 bounds.width - 1,
                 (int) ((float) (bounds.height - 32) / 4 * i) + 16);
    }
    
    // configure the filter
    
    if (numerators == null) {
      // One row per second-order section, order / 2 rows, so an odd order drops the remainder
      // (order 5 gives 2 rows); magnitudeAt reads row 0, so the filter order must be at least 2.
      numerators = new double[filterPanel.filter.order / 2][5];
    }
    // check array dimension
    if (numerators.length != filterPanel.filter.order) {
      numerators = new double[filterPanel.filter.order / 2][5];
    }
    if (denominators == null) {
      denominators = new double[filterPanel.filter.order / 2][5];
    }
    if (denominators.length != filterPanel.filter.order) {
      denominators = new double[filterPanel.filter.order / 2][5];
    }
    
    // Cutoff as angular frequency normalized by the sample rate; magnitudeAt normalizes its input
    // the same way, so only the ratio of frequency to cutoff matters.
    double freq = 2 * java.lang.Math.PI * filterPanel.filter.cutoff / filterPanel.format.getSampleRate();
    
    for (int i = 0; i < filterPanel.filter.order / 2; i++) {
      numerators[i][0] = 1;
      numerators[i][1] = 0;
      numerators[i][2] = 0;
      numerators[i][3] = 0;
      numerators[i][4] = 0;
      
      denominators[i][0] = 1;
      denominators[i][1] = 0;
      // Rows hold coefficients of w^4 down to w^0, giving each section w^4 / (w^4 + d2*w^2 + wc^4)
      // with d2 = (4cos²θ - 2)*wc² = 2cos(2θ)*wc², which tends to 0 at low w and 1 at high w. For
      // order 2 and i = 0, θ = 3π/4, cos²θ = 0.5, so d2 = 0.
      denominators[i][2] = 4.0 *
          Math.cos(Math.PI * (2.0 * (i + 1.0) + filterPanel.filter.order - 1.0) /
                       (2 * filterPanel.filter.order)) *
          Math.cos(Math.PI * (2.0 * (i + 1.0) + filterPanel.filter.order - 1.0) /
                       (2 * filterPanel.filter.order)) * freq *
          freq - freq * 2.0 * freq;
      denominators[i][3] = 0;
      denominators[i][4] = freq * freq * freq * freq;
    }
    
    // draw filter background curve
    g.setColor(new Color(EffectGraph.FOREGROUND.getRed(), EffectGraph.FOREGROUND.getGreen(),
                         EffectGraph.FOREGROUND.getBlue(), 30));
    int lastY = 0;
    double fr;
    // Column x maps to fr = 20 * 1000^t, with t from 0 at the plot's left edge toward 1 at the
    // right, giving 20 Hz up to just under 20 kHz; halfway across, fr is about 632 Hz.
    for (int i = labelWidth; i < bounds.width; i++) {
      if ((fr =
          20.0 * java.lang.Math.pow(1000.0, ((float) (i - labelWidth) / (float) (bounds.width -
              labelWidth)))) >= 20 && fr <= 20000) {
        // The dB value maps so that +20 dB lands at y = 16 and -60 dB at y = height - 16; 0 dB
        // gives (height - 32) / 4 + 16, the second level grid line.
        float y =
            (80.0f - ((float) (20.0 * java.lang.Math.log10(magnitudeAt(fr))) + 60.0f)) *
                (bounds.height - 32) / 80.0f + 16.0f;
        
        // paint only inside the graph area
        if (y > bounds.height - 16 && lastY > bounds.height - 16) {
          // nothing to do here, just jump to next loop if not first pixel
        }
        else {
          if (i > labelWidth) {
            // Each fill line runs from the previous sample's y down to the plot bottom, building
            // the translucent area; the first column has no previous sample and is left out.
            g.drawLine(i, Math.min(lastY, bounds.height - 16), i, (bounds.height - 16));
          }
        }
        lastY = (int) DecimalRounder.roundTo(y, 0);
      }
    }
    
    // draw the filter curve
    g.setColor(EffectGraph.FOREGROUND);
    // Reset so the curve pass does not start from the fill pass's last sample.
    lastY = 0;
    for (int i = labelWidth; i < bounds.width; i++) {
      if ((fr = 20.0 *
          java.lang.Math.pow(1000.0, (((float) (i - labelWidth)) / (float) (bounds.width -
              labelWidth))))
          >= 20 && fr <= 20000) {
        float y = (80.0f - ((float) (20.0 * java.lang.Math.log10(magnitudeAt(fr))) + 60.0f)) *
                (bounds.height - 32) / 80.0f + 16.0f;
        
        // paint only inside the graph area
        if (y > bounds.height - 16 && lastY > bounds.height - 16) {
          // nothing to do here, just jump to next loop
        }
        else {
          if (i > labelWidth) {
            // Two segments, the second one pixel higher, join the previous and current samples to
            // make a two-pixel curve, with both ends clamped to the plot bottom.
            g.drawLine(i - 1, Math.min(lastY, bounds.height - 16), i,
                       (int) Math.min(DecimalRounder.roundTo(y, 0),
                                (bounds.height - 16)));
            g.drawLine(i - 1, Math.min(lastY - 1, bounds.height - 16), i,
                       (int) Math.min(DecimalRounder.roundTo(y, 0) - 1.0,
                                (bounds.height - 16)));
          }
        }
        lastY = (int) DecimalRounder.roundTo(y, 0);
      }
    }
    
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAA);
  }
  

  
  /**
   * Evaluates each section's numerator and denominator polynomials at w = 2π*freq / sampleRate and
   * multiplies their square-root ratios into a linear magnitude. For order 2 at freq equal to the
   * cutoff, this gives sqrt(1/2) ≈ 0.707, about -3 dB.
   */
  private double magnitudeAt(double freq) {
    double calc = freq * 2 * java.lang.Math.PI / filterPanel.format.getSampleRate();
    double xfunc =
        java.lang.Math.sqrt((numerators[0][0] * calc * calc * calc * calc + numerators[0][1] *
            calc * calc * calc + numerators[0][2] *
            calc * calc + numerators[0][3] * calc + numerators[0][4]) /
            (denominators[0][0] * calc * calc * calc * calc + denominators[0][1] * calc *
                calc * calc + denominators[0][2] *
                calc * calc + denominators[0][3] * calc + denominators[0][4]));
    // Later sections multiply in, so their dB values add to row 0's.
    for (int i = 1; i < filterPanel.filter.order / 2; i++) {
      xfunc *=
          java.lang.Math.sqrt((numerators[i][0] * calc * calc * calc * calc + numerators[i][1] *
              calc * calc * calc + numerators[i][2] *
              calc * calc + numerators[i][3] * calc + numerators[i][4]) /
              (denominators[i][0] * calc * calc * calc * calc + denominators[i][1] * calc *
                  calc * calc + denominators[i][2] *
                  calc * calc + denominators[i][3] * calc + denominators[i][4]));
    }
    
    return xfunc;
  }
  
  
}
