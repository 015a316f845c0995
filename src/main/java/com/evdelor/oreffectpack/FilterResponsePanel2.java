/*
 * Plots the magnitude response of the parent panel's band stop filter in decibels against a
 * logarithmic frequency axis from 20 Hz to 20 kHz. Each paint draws the grid, rebuilds nine
 * polynomial coefficients for each of order / 2 sections from the filter's low edge, high edge,
 * order and the sample rate, then evaluates responseMagnitude once per pixel column. The
 * coefficient arrays are shared by the two methods, so responseMagnitude needs a paint to have
 * filled them first. The response is drawn as a translucent area and then as a two pixel line.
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
 * Panel that displays the frequency response of the band stop filter.
 */
final class FilterResponsePanel2 extends JPanel
{
    /** Frequencies for use in the x axis */
    private float[] frequencies = {40, 80, 160, 320, 630, 1260, 2520, 5030, 10020, 20000};

    /** Transfer function coefficients */
    private double[][] numerator;
    /**
     * Row k holds one section; entry i multiplies omega to the power 8 - i in responseMagnitude,
     * and the fill loop sets every odd entry to zero. Both arrays stay null until the first paint.
     */
    private double[][] denominator;

    /** Reference to the parent panel for getting the filter */
    private BandStopFilterPanel filterPanel;

    /**
     * Constructs a new FilterResponsePanel2.
     */
    public FilterResponsePanel2(BandStopFilterPanel parent, BandStopFilter filter)
    {
        super();

        filterPanel = parent;

        setBackground(EffectGraph.BACKGROUND);
        setToolTipText(filter.localizer.translate(new LongArrayStringDecoder(new long[] {
                2539137790830454342L, -7362363944689601727L, -7297810537185161543L, -9038201976475941930L, 6379471074152548088L}).toString()));
        numerator = null;
        denominator = null;
    }

    /**
     * Paints the panel.
     */
    @Override
    public final void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D)g;
        // The saved hint is restored at the end so antialiasing does not carry over to later
        // drawing with this context.
        Object antialias = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        Rectangle bounds = getBounds();

        // Clear the panel
        g.setColor(EffectGraph.BACKGROUND);
        g.fillRect(0, 0, bounds.width, bounds.height);

        // Draw the grid
        // The x axis has a logarithmic scale
        g.setColor(EffectGraph.GRID);
        g.setFont(EffectFont.SMALLFONT);
        Rectangle2D r;
        // The margin is the width of a sample label plus a 5 pixel gap; r is kept so its height
        // can centre the amplitude labels.
        int leftMargin = (int)((r = g.getFontMetrics().getStringBounds(new LongArrayStringDecoder(new long[] {
                -5127168551052715050L, 918055907388226860L}).toString(), g)).getWidth()) + 5;
        int gridStringHeight = (int)r.getHeight();
        LineMetrics lm;
        int gridStringDescent = (int)((lm = g.getFontMetrics().getLineMetrics(new LongArrayStringDecoder(new long[] {
                -5127168551052715050L, 918055907388226860L}).toString(), g)).getHeight() - lm.getAscent());
        // The plot is split into four rows, giving five amplitude lines between y = 16 and 16
        // pixels above the bottom.
        float width = bounds.width - leftMargin;
        float height = (bounds.height - 32) / 4f;
        // Frequency axis
        for(int n = 0; n < frequencies.length; n++)
        {
            String s;
            // Line n is labelled with the table entry before it, so the first reads 0 Hz. Values
            // below 1000 are whole numbers; the first at or above 1000 is truncated to tenths of a
            // kilohertz with the unit, later ones without it: for n = 6, 1260 follows 630, giving
            // 1.2 kHz. The frequencies[n - 2] test is first reached at n = 2, since frequencies[0]
            // is below 1000.
            if(n == 0)
            {
                s = "0 Hz";
            }
            else if(frequencies[n - 1] < 1000)
            {
                s = Integer.toString((int)frequencies[n - 1]);
            }
            else if(frequencies[n - 2] < 1000)
            {
                s = Float.toString((int)(frequencies[n - 1] / 100) / 10f) + " kHz";
            }
            else
            {
                s = Float.toString((int)(frequencies[n - 1] / 100) / 10f);
            }
            int x = (int)((g.getFontMetrics().getStringBounds(s, g)).getWidth());
            // Frequency lines are spaced evenly at a tenth of the plot width, each label centred
            // on its line.
            g.drawString(s, (int)(width / frequencies.length * n) + leftMargin - x / 2, 
                    bounds.height - 2);
            g.drawLine((int)(width / frequencies.length * n) + leftMargin, 16, 
                    (int)(width / frequencies.length * n) + leftMargin, bounds.height - 16);
        }

        // Amplitude axis (linear)
        g.drawLine((int)width + leftMargin - 1, 16, (int)width + leftMargin - 1, 
                bounds.height - 16);
        // The five amplitude lines run down from y = 16 at height apart, each label right aligned
        // 4 pixels left of the margin and centred on its line.
        for(int n = 0; n < 5; n++)
        {
            String s = "";
            switch(n)
            {
                case 0:
                    s = new LongArrayStringDecoder(new long[] {
                            -5127168551052715050L, 918055907388226860L}).toString();
                    break;
                case 1:
                    s = new LongArrayStringDecoder(new long[] {
                            4222310523272529009L, -7989265984188257852L}).toString();
                    break;
                case 2:
                    s = new LongArrayStringDecoder(new long[] {
                            -1801688772856132827L, 1847902402759260591L}).toString();
                    break;
                case 3:
                    s = new LongArrayStringDecoder(new long[] {
                            8197269404159028700L, 5210903225818109205L}).toString();
                    break;
                case 4:
                    s = new LongArrayStringDecoder(new long[] {
                            -5760909321496209766L, -7393614502875714750L}).toString();
                    break;
            }
            g.drawString(s, leftMargin - (int)(g.getFontMetrics().getStringBounds(s, 
                    g).getWidth()) - 4, (int)(height * n) + (gridStringHeight - 
                    gridStringDescent) / 2 + 16);
            g.drawLine(leftMargin, (int)(height * n) + 16, 
                    bounds.width - 1, (int)(height * n) + 16);
        }

        // Calculate the new coefficients    
        // Numerator
        if(numerator == null)
        {
            // The fill loop below and responseMagnitude both use rows 0 to order / 2 - 1, each of
            // nine coefficients.
            numerator = new double[filterPanel.filter.order / 2][9];
        }
        if(numerator.length != filterPanel.filter.order)
        {
            numerator = new double[filterPanel.filter.order / 2][9];
        }

        // Denominator
        if(denominator == null)
        {
            denominator = new double[filterPanel.filter.order / 2][9];
        }
        if(denominator.length != filterPanel.filter.order)
        {
            denominator = new double[filterPanel.filter.order / 2][9];
        }

        // Band edges become radians per sample, 2 * pi * f / rate; a low edge of 1000 Hz at 44100
        // Hz gives about 0.1425.
        double fo1 = 2.0 * Math.PI * filterPanel.filter.low / filterPanel.format.getSampleRate();
        double fo2 = 2.0 * Math.PI * filterPanel.filter.high / filterPanel.format.getSampleRate();

        // The numerator is (omega squared - fo1 squared) to the fourth power written out, with
        // coefficients 1, -4 fo1^2, 6 fo1^4, -4 fo1^6 and fo1^8, and is the same for every
        // section.
        for(int count = 0; count < (filterPanel.filter.order / 2); count++)
        {
            // Numerator
            numerator[count][0] = 1.0;
            numerator[count][1] = 0.0;
            numerator[count][2] = -4.0 * fo1 * fo1;
            numerator[count][3] = 0.0;
            numerator[count][4] = 2.0 * 3.0 * fo1 * fo1 * fo1 * fo1;
            numerator[count][5] = 0.0;
            numerator[count][6] = -4.0 * fo1 * fo1 * fo1 * fo1 * fo1 * fo1;
            numerator[count][7] = 0.0;
            numerator[count][8] = fo1 * fo1 * fo1 * fo1 * fo1 * fo1 * fo1 * fo1;

            // Denominator
            denominator[count][0] = 1.0;
            denominator[count][1] = 0.0;
            // Only the denominator depends on the section, through the squared cosine of an angle
            // set by count and order; its constant term equals the numerator's, so at omega = 0
            // each section has magnitude 1, which plots as 0 dB.
            denominator[count][2] = -2.0 * (fo1 * 2.0 * fo1 + fo2 * fo2) + 4.0 * 
                    Math.cos(Math.PI * (2.0 * (count + 1.0) + filterPanel.filter.order - 1.0) / 
                    (2 * filterPanel.filter.order)) * Math.cos(Math.PI * 
                    (2.0 * (count + 1.0) + filterPanel.filter.order - 1.0) / (2 * filterPanel.filter.order)) * 
                    fo2 * fo2;

            denominator[count][3] = 0.0;

            denominator[count][4] = fo1 * 2.0 * fo1 * fo1 * fo1 - 8.0 * 
                    Math.cos(Math.PI * (2.0 * (count + 1.0) + filterPanel.filter.order - 1.0) / 
                    (2 * filterPanel.filter.order)) * Math.cos(Math.PI * 
                    (2.0 * (count + 1.0) + filterPanel.filter.order - 1.0) / (2 * filterPanel.filter.order)) * 
                    fo2 * fo2 * fo1 * fo1 + 
                    (fo1 * 2.0 * fo1 + fo2 * fo2) * (fo1 * 2.0 * fo1 + fo2 * fo2);
            denominator[count][5] = 0.0;
            denominator[count][6] = 4.0 * Math.cos(Math.PI * (2.0 * (count + 1.0) + 
                    filterPanel.filter.order - 1.0) / (2 * filterPanel.filter.order)) * 
                    Math.cos(Math.PI * (2.0 * (count + 1.0) + filterPanel.filter.order - 1.0) / 
                    (2 * filterPanel.filter.order)) * fo2 * fo2 * fo1 * fo1 * fo1 * fo1 - 
                    2.0 * (fo1 * 2.0 * fo1 + fo2 * fo2) * fo1 * fo1 * fo1 * fo1;
            denominator[count][7] = 0.0;
            denominator[count][8] = fo1 * fo1 * fo1 * fo1 * fo1 * fo1 * fo1 * fo1;
        }

        // The area fill uses the foreground colour at alpha 30 so the grid stays visible under it.
        Color colour = new Color(EffectGraph.FOREGROUND.getRed(), 
                EffectGraph.FOREGROUND.getGreen(), EffectGraph.FOREGROUND.getBlue(), 30);
        g.setColor(colour);
        // Graph the area under the curve, x = freq, y = level
        // All frequencies are logarithmic measured from 20 Hz to 20 kHz
        for(int x = leftMargin; x < bounds.width; x++)
        {
            // Frequency is 20 * 1000 to the power of the fraction across the plot: the margin
            // gives 20 Hz, halfway about 632 Hz, and the right edge, which the loop stops short
            // of, 20 kHz.
            double fc = 20 * Math.pow(1000.0, ((x - leftMargin) / width));
            if((fc >= 20) && (fc <= 20000))
            {
                float db = (float)(20.0 * Math.log10(responseMagnitude(fc)));

                // Shift up 60 dB and scale 80 dB to the graph height
                db += 60;
                // After the 60 dB shift, 80 maps to y = 16 and 0 to the bottom line, so the plot
                // shows -60 dB to +20 dB; with 100 plot pixels, 0 dB lands at y = 41.
                float y = (80 - db) * (bounds.height - 32) / 80 + 16;

                if((y > bounds.height - 16) && (0 > bounds.height - 16))
                {
                    continue;
                }

                if(x > leftMargin)
                {
                    // Each column draws a line from the curve point at the previous column to the
                    // bottom line at this one, with y held at the bottom line; the first column
                    // only starts the run.
                    g.drawLine(x - 1, 
                            (int)(Math.min(DecimalRounder.roundTo(y, 0), 
                            bounds.height - 16)), x, bounds.height - 16);
                }
                else
                {
                    continue;
                }
            }
        }

        // Graph the response
        // All frequencies are logarithmic measured from 20 Hz to 20 kHz
        g.setColor(EffectGraph.FOREGROUND);
        // oldy carries the previous column's y so each column joins to the one before it.
        int oldy = 0;
        for(int x = leftMargin; x < bounds.width; x++)
        {
            double fc = 20 * Math.pow(1000.0, ((x - leftMargin) / width));
            if((fc >= 20) && (fc <= 20000))
            {
                float db = (float)(20.0 * Math.log10(responseMagnitude(fc)));

                // Shift up 60 dB and scale 80 dB to the graph height
                db += 60;
                float y = (80 - db) * (bounds.height - 32) / 80 + 16;

                // When this point and the previous one both lie below the plot, no segment is
                // drawn and only the previous y is updated.
                if((y > bounds.height - 16) && (oldy > bounds.height - 16))
                {
                    oldy = (int)DecimalRounder.roundTo(y, 0);
                    continue;
                }
                if(x > leftMargin)
                {
                    g.drawLine(x - 1, Math.min(oldy, bounds.height - 16), x, 
                            (int)(Math.min(DecimalRounder.roundTo(y, 0), bounds.height - 16)));
                    // A second segment one pixel higher gives the curve its two pixel thickness;
                    // both are held at the bottom line.
                    g.drawLine(x - 1, Math.min(oldy - 1, bounds.height - 16), x, 
                            (int)(Math.min(DecimalRounder.roundTo(y, 0) - 1, bounds.height - 16)));
                }
                else
                {
                    // The first column has no previous point, so it only records its y.
                    oldy = (int)DecimalRounder.roundTo(y, 0);
                    continue;
                }
                oldy = (int)DecimalRounder.roundTo(y, 0);
            }
        }

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialias);
    }

    /**
     * Calculates the magnitude of the response at a specific frequency
     * @param freq the frequency
     * @return the magnitude
     */
    private double responseMagnitude(double freq)
    {
        double mag, omega;

        // Omega uses the same radians per sample scale as fo1 and fo2, so a frequency equal to the
        // low edge makes every numerator zero.
        omega = (freq * 2.0 * Math.PI) / filterPanel.format.getSampleRate();

        // Row 0 is read whatever the order, so order must be at least 2; the square root of the
        // ratio of the two degree 8 polynomials gives the first section's linear magnitude.
        mag = Math.sqrt(Math.abs( (numerator[0][0] * omega * omega * omega * omega * 
                omega * omega * omega * omega + numerator[0][1] * omega * omega * 
                omega * omega * omega * omega * omega + numerator[0][2] * omega * 
                omega * omega * omega * omega * omega + numerator[0][3] * omega * 
                omega * omega * omega * omega + numerator[0][4] * omega * omega * 
                omega * omega + numerator[0][5] * omega * omega * omega + 
                numerator[0][6] * omega * omega + numerator[0][7] * omega + 
                numerator[0][8]) / 
                (denominator[0][0] * omega * omega * omega * omega * omega * 
                omega * omega * omega + denominator[0][1] * omega * omega * omega * 
                omega * omega * omega * omega + denominator[0][2] * omega * omega * 
                omega * omega * omega * omega + denominator[0][3] * omega * omega * 
                omega * omega * omega + denominator[0][4] * omega * omega * omega * 
                omega + denominator[0][5] * omega * omega * omega + denominator[0][6] * 
                omega * omega + denominator[0][7] * omega + denominator[0][8])));

        // Each further section's magnitude is multiplied in, so the result is the product over all
        // order / 2 sections, which paintComponent converts to decibels.
        for(int count = 1; count < (filterPanel.filter.order / 2); count++)
        {
            mag *= Math.sqrt(
                    (numerator[count][0] * omega * omega * omega * omega * omega * 
                    omega * omega * omega + numerator[count][1] * omega * omega * 
                    omega * omega * omega * omega * omega + numerator[count][2] * 
                    omega * omega * omega * omega * omega * omega + numerator[count][3] * 
                    omega * omega * omega * omega * omega + numerator[count][4] * 
                    omega * omega * omega * omega + numerator[count][5] * omega * 
                    omega * omega + numerator[count][6] * omega * omega + 
                    numerator[count][7] * omega + numerator[count][8]) / 
                    (denominator[count][0] * omega * omega * omega * omega * omega * 
                    omega * omega * omega + denominator[count][1] * omega * omega * 
                    omega * omega * omega * omega * omega + denominator[count][2] * omega * 
                    omega * omega * omega * omega * omega + denominator[count][3] * omega * 
                    omega * omega * omega * omega + denominator[count][4] * omega * omega * 
                    omega * omega + denominator[count][5] * omega * omega * omega + 
                    denominator[count][6] * omega * omega + denominator[count][7] * omega + 
                    denominator[count][8]));
        }

        return mag;
    }
}
