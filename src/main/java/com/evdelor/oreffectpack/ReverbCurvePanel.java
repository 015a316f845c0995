/*
 * Plots the combined frequency response of a reverb's three gain bands in a Swing panel. Each
 * paint reads the band gains and frequencies from the owning ReverbPanel's reverb and sorts them
 * by frequency. It builds low-pass, band-pass and high-pass kernels whose edges sit halfway
 * between neighbouring band frequencies, then sums them weighted by linear gain. It then draws a
 * labelled grid and traces that sum's magnitude against a piecewise-logarithmic frequency axis,
 * first as translucent columns and then as a two-pixel line. The kernel and response arrays are
 * scratch state reused between paints.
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

final class ReverbCurvePanel extends JPanel {
   /**
    * Source of the sample rate and reverb settings, read afresh on every paint; it must be
    * non-null before the first paint.
    */
   private ReverbPanel panel;
   /**
    * Band gains in dB, reordered during paint so index k matches the k-th lowest frequency.
    */
   private float[] bandGains;
   private int kernelSize;
   /**
    * Sum of the three gain-weighted kernels; being transient, it is null after deserialization and
    * is reallocated by the null check in paint.
    */
   private transient float[] combinedResponse;
   /**
    * One kernel row per band, ordered low, middle, high after sorting.
    */
   private transient float[][] bandKernels;

   public ReverbCurvePanel(ReverbPanel panel, Reverb base) {
      this.panel = panel;
      this.setBackground(EffectGraph.BACKGROUND);
      // The tooltip text is passed through the reverb's translator before display.
      this.setToolTipText(base.translator.translate(new LongArrayStringDecoder(new long[]{9092887972481569913L, 6888766086606232335L, 6767753490246274785L, 2788656440337693653L}).toString()));
      this.bandGains = null;
      this.kernelSize = 0;
      this.combinedResponse = null;
      this.bandKernels = null;
   }

   @Override
   public final void paintComponent(Graphics g) {
      super.paintComponent(g);
      float sampleRate = this.panel.audioFormat.getSampleRate();
      this.bandGains = new float[3];
      float[] freqs = new float[3];
      boolean[] auto = new boolean[3];

      int n;
      for(n = 0; n < 3; ++n) {
         this.bandGains[n] = this.panel.reverb.getGain(n);
         freqs[n] = this.panel.reverb.getFrequency(n);
      }

      // sort the bands by frequency
      n = 0;
      // n acts as a done flag: each pass sets it to 1 and any swap resets it to 0, so passes
      // repeat until the three frequencies are ascending. The gains are swapped alongside, so each
      // gain stays paired with its own frequency.
      while(n == 0) {
         n = 1;
         for(int i = 0; i < 2; ++i) {
            if (freqs[i] > freqs[i + 1]) {
               float tmp = freqs[i];
               freqs[i] = freqs[i + 1];
               freqs[i + 1] = tmp;
               tmp = this.bandGains[i];
               this.bandGains[i] = this.bandGains[i + 1];
               this.bandGains[i + 1] = tmp;
               boolean auto1 = auto[i];
               auto[i] = auto[i + 1];
               auto[i + 1] = auto1;
               n = 0;
            }
         }
      }

      Reverb base = this.panel.reverb;
      // Equals 4 × sampleRate / roomSize, forced odd so the kernel has a single centre tap; for
      // example, 44100 Hz with roomSize 1000 gives 176.4, truncated to 176, then raised to 177.
      this.kernelSize = (int)(4.0F / (base.roomSize / sampleRate));
      if (this.kernelSize % 2 != 1) {
         ++this.kernelSize;
      }

      if (this.bandKernels == null) {
         this.bandKernels = new float[3][this.kernelSize];
      }

      if (this.bandKernels.length != 3) {
         this.bandKernels = new float[3][this.kernelSize];
      }

      if (this.bandKernels[0].length != this.kernelSize + 1) {
         this.bandKernels = new float[3][this.kernelSize];
      }

      // Crossovers are midpoints: sorted frequencies of 100, 1000 and 5000 Hz give a low-pass at
      // 550 Hz, a band-pass from 550 to 3000 Hz and a high-pass at 3000 Hz.
      FilterMath.lowPassKernel(this.bandKernels[0], freqs[0] + (freqs[1] - freqs[0]) / 2.0F, sampleRate);
      FilterMath.bandPassKernel(this.bandKernels[1], freqs[0] + (freqs[1] - freqs[0]) / 2.0F, freqs[1] + (freqs[2] - freqs[1]) / 2.0F, sampleRate);
      FilterMath.highPassKernel(this.bandKernels[2], freqs[1] + (freqs[2] - freqs[1]) / 2.0F, sampleRate);
      if (this.combinedResponse == null) {
         this.combinedResponse = new float[this.kernelSize];
      }

      if (this.combinedResponse.length != this.kernelSize) {
         this.combinedResponse = new float[this.kernelSize];
      }

      // The reused array still holds the previous paint's sum, so it is cleared before
      // accumulating.
      for(n = 0; n < this.kernelSize; ++n) {
         this.combinedResponse[n] = 0.0F;
      }

      // sum the band kernels, each weighted by its linear gain
      float factor;
      for(n = 0; n < 3; ++n) {
         // Converts dB to linear amplitude: 0 dB gives 1, +6 dB about 2.0 and −6 dB about 0.5.
         factor = (float)Math.pow(10.0D, (double)(this.bandGains[n] / 20.0F));

         for(int i = 0; i < this.kernelSize; ++i) {
            this.combinedResponse[i] += factor * this.bandKernels[n][i];
         }
      }

      Rectangle bounds = this.getBounds();
      g.setColor(EffectGraph.BACKGROUND);
      g.fillRect(0, 0, bounds.width, bounds.height);
      Graphics2D g2 = (Graphics2D)g;
      // The previous antialiasing hint is saved here and restored at the end, so later painting
      // with this Graphics keeps its old setting.
      Object antialiasing = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g.setColor(EffectGraph.GRID);
      g.setFont(EffectFont.SMALLFONT);
      Rectangle2D stringBounds = g.getFontMetrics().getStringBounds(new LongArrayStringDecoder(new long[]{-5127168551052715050L, 918055907388226860L}).toString(), g);
      // The left margin is the width of the first row label plus 5 px.
      int leftTextSize = (int)stringBounds.getWidth() + 5;
      int textHeight = (int)stringBounds.getHeight();
      LineMetrics lineMetrics = g.getFontMetrics().getLineMetrics(new LongArrayStringDecoder(new long[]{-5127168551052715050L, 918055907388226860L}).toString(), g);
      // n is reused here as the font's descent plus leading, which shifts the row label baselines.
      n = (int)(lineMetrics.getHeight() - lineMetrics.getAscent());
      // factor is the pixel width of one column, since the plot width splits into
      // bandFrequencies.length equal columns. frInc splits the plot height into four rows; that
      // height is 16 px short of the panel to leave room for the frequency labels.
      factor = (float)(bounds.width - leftTextSize) / (float)ReverbPanel.bandFrequencies.length;
      float frInc = (float)(bounds.height - 16) / 4.0F;

      String outString;
      int i;
      for(i = 0; i < ReverbPanel.bandFrequencies.length; ++i) {
         g.drawLine((int)(factor * (float)i) + leftTextSize, 0, (int)(factor * (float)i) + leftTextSize, bounds.height - 16);
         // Vertical line i marks bandFrequencies[i-1], and the left edge marks 20 Hz. Values under
         // 1000 print as whole Hz. The first value at or above 1000 gets one truncated decimal and
         // a kHz unit, and later ones get just the number; 2550, for example, prints as 2.5.
         if (i == 0) {
            outString = Integer.toString(20) + " Hz";
         } else if (ReverbPanel.bandFrequencies[i - 1] < 1000.0F) {
            outString = Integer.toString((int)ReverbPanel.bandFrequencies[i - 1]);
         } else if (ReverbPanel.bandFrequencies[i - 2] < 1000.0F) {
            outString = Float.toString((float)((int)(ReverbPanel.bandFrequencies[i - 1] / 100.0F)) / 10.0F) + " kHz";
         } else {
            outString = Float.toString((float)((int)(ReverbPanel.bandFrequencies[i - 1] / 100.0F)) / 10.0F);
         }

         // Each label is centred on its line, with its baseline 2 px above the panel bottom.
         g.drawString(outString, (int)(factor * (float)i) + leftTextSize - (int)g.getFontMetrics().getStringBounds(outString, g).getWidth() / 2, bounds.height - 2);
      }

      // Since factor × length equals the plot width, this border falls on the last pixel column,
      // bounds.width - 1.
      g.drawLine((int)(factor * (float)ReverbPanel.bandFrequencies.length) + leftTextSize - 1, 0, (int)(factor * (float)ReverbPanel.bandFrequencies.length) + leftTextSize - 1, bounds.height - 16);

      for(i = 0; i <= 4; ++i) {
         switch(i) {
         case 0:
            outString = (new LongArrayStringDecoder(new long[]{-5127168551052715050L, 918055907388226860L})).toString();
            break;
         case 1:
            outString = (new LongArrayStringDecoder(new long[]{1081596047155129114L, -2105922765534933766L})).toString();
            break;
         case 2:
            outString = (new LongArrayStringDecoder(new long[]{6650251646289521796L, 7804265133787256509L})).toString();
            break;
         case 3:
            outString = (new LongArrayStringDecoder(new long[]{-2743325894332677731L, -4613818486504764373L})).toString();
            break;
         case 4:
            outString = (new LongArrayStringDecoder(new long[]{-1554431000780329035L, 5938745993435199308L})).toString();
            break;
         default:
            outString = (new LongArrayStringDecoder(new long[]{-5127168551052715050L, 918055907388226860L})).toString();
         }

         int strLen = (int)g.getFontMetrics().getStringBounds(outString, g).getWidth();
         // The top label's baseline drops by a full text height so it stays inside the panel; the
         // other labels sit roughly centred on their grid line.
         if (i == 0) {
            g.drawString(outString, leftTextSize - strLen - 4, (int)(frInc * (float)i) + (textHeight - n));
         } else {
            g.drawString(outString, leftTextSize - strLen - 4, (int)(frInc * (float)i) + (textHeight - n) / 2);
         }

         // Under the dB mapping used for the curve, the five lines fall at +20, +10, 0, −10 and
         // −20 dB.
         g.drawLine(leftTextSize, (int)(frInc * (float)i), bounds.width - 1, (int)(frInc * (float)i));
      }

      // This is the foreground colour at alpha 30 of 255, used for the fill under the curve.
      g.setColor(new Color(EffectGraph.FOREGROUND.getRed(), EffectGraph.FOREGROUND.getGreen(), EffectGraph.FOREGROUND.getBlue(), 30));

      for(i = leftTextSize; i < bounds.width; ++i) {
         float freq;
         // Converts pixel to frequency: the first column rises geometrically from 20 Hz to
         // bandFrequencies[0], and column ai spans bandFrequencies[ai-1] to bandFrequencies[ai].
         // Halfway through column 1, for example, the result is the geometric mean of the first
         // two band frequencies.
         if ((float)(i - leftTextSize) <= factor) {
            freq = (float)(20.0D * Math.pow((double)(ReverbPanel.bandFrequencies[0] / 20.0F), (double)((float)(i - leftTextSize) / factor)));
         } else {
            int ai = (int)((float)(i - leftTextSize) / factor);
            freq = (float)((double)ReverbPanel.bandFrequencies[ai - 1] * Math.pow((double)(ReverbPanel.bandFrequencies[ai] / ReverbPanel.bandFrequencies[ai - 1]), (double)(((float)(i - leftTextSize) - (float)ai * factor) / factor)));
         }

         // Only 20 Hz up to the Nyquist frequency, half the sample rate, is plotted; pixels
         // outside that range are skipped.
         if (freq >= 20.0F && freq <= this.panel.audioFormat.getSampleRate() / 2.0F) {
            // Maps the magnitude in dB to y as (20 − dB) × plotHeight / 40, putting +20 dB at the
            // top, 0 dB in the middle and −20 dB at the bottom; with a 200 px plot, +6 dB lands at
            // y = 70.
            float yPoint = (40.0F - ((float)(20.0D * Math.log10((double)FilterMath.magnitudeAt(this.combinedResponse, freq, this.panel.audioFormat.getSampleRate()))) + 20.0F)) * (float)(bounds.height - 16) / 40.0F;
            if (i > leftTextSize) {
               g.drawLine(i, (int)DecimalRounder.roundTo(yPoint, 0), i, bounds.height - 16);
            }
         }
      }

      g.setColor(EffectGraph.FOREGROUND);
      // Holds the previous plotted pixel's y so that each step joins the last one. It advances
      // only on in-range pixels, so a skipped stretch is bridged by one segment.
      float yPoint1 = 0.0F;

      for(i = leftTextSize; i < bounds.width; ++i) {
         float freq;
         if ((float)(i - leftTextSize) <= factor) {
            freq = (float)(20.0D * Math.pow((double)(ReverbPanel.bandFrequencies[0] / 20.0F), (double)((float)(i - leftTextSize) / factor)));
         } else {
            int ai = (int)((float)(i - leftTextSize) / factor);
            freq = (float)((double)ReverbPanel.bandFrequencies[ai - 1] * Math.pow((double)(ReverbPanel.bandFrequencies[ai] / ReverbPanel.bandFrequencies[ai - 1]), (double)(((float)(i - leftTextSize) - (float)ai * factor) / factor)));
         }

         if (freq >= 20.0F && freq <= this.panel.audioFormat.getSampleRate() / 2.0F) {
            float yPoint = (40.0F - ((float)(20.0D * Math.log10((double)FilterMath.magnitudeAt(this.combinedResponse, freq, this.panel.audioFormat.getSampleRate()))) + 20.0F)) * (float)(bounds.height - 16) / 40.0F;
            if (i > leftTextSize) {
               g.drawLine(i - 1, (int)yPoint1, i, (int)DecimalRounder.roundTo(yPoint, 0));
               // The same segment drawn one pixel higher gives the curve a two-pixel stroke.
               g.drawLine(i - 1, (int)yPoint1 - 1, i, (int)DecimalRounder.roundTo(yPoint, 0) - 1);
            }

            yPoint1 = (float)((int)DecimalRounder.roundTo(yPoint, 0));
         }
      }

      // Puts back the antialiasing hint saved before drawing.
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialiasing);
   }
}
