/*
 * Paints a notch filter's frequency response as a Swing graph. paintComponent draws the grid and
 * labels, then rebuilds per-section polynomial coefficients from the owning panel's filter
 * settings and audio sample rate. It then sweeps every pixel column across a logarithmic 20 Hz to
 * 20 kHz axis, asks getCircuitImpedance for the gain at that frequency, and plots it in decibels,
 * first as a translucent fill and then as an opaque curve. The coefficient arrays are shared
 * between the two methods, so getCircuitImpedance relies on paintComponent having filled them
 * earlier in the same paint.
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
 * Holds no filter state of its own; each repaint reads order, baseFrequency and secondFrequency
 * through the panel reference, so the graph follows whatever the filter currently holds.
 */
final class NotchResponsePanel extends JPanel {
    /**
     * Values used only for the vertical grid labels; label n shows the value at index n-1, so the
     * last entry is never printed.
     */
    private float[] frequencies = {40f, 80f, 160f, 320f, 630f, 1260f, 2520f, 5030f, 10020f, 20000f};
    /**
     * Numerator coefficients, one row of nine per filter section, ordered from the w^8 term down
     * to the constant term.
     */
    private double circuitDB[][];
    /**
     * Denominator coefficients in the same layout as circuitDB.
     */
    private double consts1[][];
    private NotchFilter2Panel panel;

    public NotchResponsePanel(NotchFilter2Panel panel, NotchFilter2 filter) {
        super();
        
        this.panel = panel;
        setBackground(EffectGraph.BACKGROUND);
        // The tooltip text goes through the filter's localizer, so it follows the active language.
        setToolTipText(filter.localizer.translate(new LongArrayStringDecoder(new long[]{ 2539137790830454342L, -7362363944689601727L, -7297810537185161543L, -9038201976475941930L, 6379471074152548088L } ).toString()));
        
        // Both coefficient tables are built lazily in paintComponent, because their size depends
        // on the filter order at paint time.
        circuitDB = null;
        
        consts1 = null;
    }
    
    @Override
    public final void paintComponent(Graphics g) {
        String s;
        super.paintComponent(g);
        Rectangle rectangle = this.getBounds();
        g.setColor(EffectGraph.BACKGROUND);
        // Clears the whole panel first so the fill pass never blends over a previous frame.
        g.fillRect(0, 0, rectangle.width, rectangle.height);
        Graphics2D graphics2D = (Graphics2D)g;
        Object oldAntialiasing = graphics2D.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(EffectGraph.GRID);
        g.setFont(EffectFont.SMALLFONT);
        Rectangle2D rectangle2D = g.getFontMetrics().getStringBounds( new LongArrayStringDecoder(new long[]{ -5127168551052715050L, 918055907388226860L }).toString(), g);
        // The left margin is sized from the width of a sample label plus 5 pixels, so the row
        // labels fit to the left of the plot.
        int leftMargin = (int)rectangle2D.getWidth() + 5;
        int labelHeight = (int)rectangle2D.getHeight();
        LineMetrics lineMetrics = g.getFontMetrics().getLineMetrics( new LongArrayStringDecoder(new long[]{ -5127168551052715050L, 918055907388226860L }).toString(), g);
        // Descent is line height minus ascent; it is used later to centre each row label
        // vertically on its grid line.
        int labelDescent = (int)(lineMetrics.getHeight() - lineMetrics.getAscent());
        int plotWidth = rectangle.width - leftMargin;
        // Sixteen pixels are reserved at the top and bottom, and the rest is split into four rows.
        // On the curve's scale, which spans 80 dB, each row therefore covers 20 dB.
        float rowHeight = (float)(rectangle.height - 32) / 4.0f;
        // Columns are evenly spaced at plotWidth/10. On the logarithmic axis, column 5 sits at
        // 20*1000^0.5, about 632 Hz, which matches its label of 630.
        for (int column = 0; column < this.frequencies.length; ++column) {
            if (column == 0) {
                s = "0 Hz";
            } else if (this.frequencies[column - 1] < 1000.0f) {
                s = Integer.toString((int)this.frequencies[column - 1]);
            } else if (this.frequencies[column - 2] < 1000.0f) {
                s = Float.toString((float)((int)(this.frequencies[column - 1] / 100.0f)) / 10.0f) + " kHz";
            } else {
                s = Float.toString((float)((int)(this.frequencies[column - 1] / 100.0f)) / 10.0f);
            }
            int textWidth = (int)g.getFontMetrics().getStringBounds(s, g).getWidth();
            g.drawString(s, (int)((float)plotWidth / (float)this.frequencies.length * (float)column) + leftMargin - textWidth / 2, rectangle.height - 2);
            g.drawLine((int)((float)plotWidth / (float)this.frequencies.length * (float)column) + leftMargin, 16, (int)((float)plotWidth / (float)this.frequencies.length * (float)column) + leftMargin, rectangle.height - 16);
        }
        // Closes the right edge of the grid at the last pixel column.
        g.drawLine((int)plotWidth + leftMargin - 1, 16, (int)plotWidth + leftMargin - 1, rectangle.height - 16);
        for (int row = 0; row <= 4; ++row) {
            s = "";
            switch (row) {
                case 0: {
                    s = new LongArrayStringDecoder(new long[]{ -5127168551052715050L, 918055907388226860L }).toString();
                    break;
                }
                case 1: {
                    s = new LongArrayStringDecoder(new long[]{ 4222310523272529009L, -7989265984188257852L }).toString();
                    break;
                }
                case 2: {
                    s = new LongArrayStringDecoder(new long[]{ -1801688772856132827L, 1847902402759260591L }).toString();
                    break;
                }
                case 3: {
                    s = new LongArrayStringDecoder(new long[]{ 8197269404159028700L, 5210903225818109205L }).toString();
                    break;
                }
                case 4: {
                    s = new LongArrayStringDecoder(new long[]{ -5760909321496209766L, -7393614502875714750L }).toString();
                    break;
                }
                default: {
                    s = new LongArrayStringDecoder(new long[]{ -5127168551052715050L, 918055907388226860L }).toString();
                }
            }
            // Right-aligns each label 4 pixels left of the plot and shifts it down by half the
            // ascent so its middle sits on the row line.
            g.drawString(s, leftMargin - (int)g.getFontMetrics().getStringBounds(s, g).getWidth() - 4, (int)((float)row * rowHeight) + (labelHeight - labelDescent) / 2 + 16);
            g.drawLine(leftMargin, (int)((float)row * rowHeight) + 16, rectangle.width - 1, (int)((float)row * rowHeight) + 16);
        }
        // Each section covers two orders, so there are order/2 rows of nine coefficients.
        if (this.circuitDB == null) {
            this.circuitDB = new double[this.panel.filter.order / 2][9];
        }
        if (this.circuitDB.length != this.panel.filter.order) {
            this.circuitDB = new double[this.panel.filter.order / 2][9];
        }
        if (this.consts1 == null) {
            this.consts1 = new double[this.panel.filter.order / 2][9];
        }
        if (this.consts1.length != this.panel.filter.order) {
            this.consts1 = new double[this.panel.filter.order / 2][9];
        }
        // The notch frequency converted to radians per sample, 2π·f/sampleRate.
        double baseOmega = 6.283185307179586 * (double)this.panel.filter.baseFrequency / (double)this.panel.format.getSampleRate();
        // The reciprocal of the second frequency in radians per sample. The coefficient terms
        // below divide by its square, which gives back (2π·f2/fs)^2.
        double invSecondOmega = 1.0 / (6.283185307179586 * (double)this.panel.filter.secondFrequency / (double)this.panel.format.getSampleRate());
        for (int section = 0; section < this.panel.filter.order / 2; ++section) {
            // Odd-power terms are zero in both polynomials, so each is an even polynomial in w.
            // Substituting w = baseOmega into the numerator gives W^8·[1 + (c-4) + 2(3-c) + (c-4)
            // + 1] = 0, so the response has a true zero at the notch.
            this.circuitDB[section][0] = 1.0;
            this.circuitDB[section][1] = 0.0;
            this.circuitDB[section][2] = baseOmega * baseOmega * (-4.0 + 1.0 / (invSecondOmega * invSecondOmega));
            this.circuitDB[section][3] = 0.0;
            this.circuitDB[section][4] = baseOmega * 2.0 * baseOmega * baseOmega * baseOmega * (3.0 - 1.0 / (invSecondOmega * invSecondOmega));
            this.circuitDB[section][5] = 0.0;
            this.circuitDB[section][6] = baseOmega * baseOmega * baseOmega * baseOmega * baseOmega * baseOmega * (-4.0 + 1.0 / (invSecondOmega * invSecondOmega));
            this.circuitDB[section][7] = 0.0;
            this.circuitDB[section][8] = baseOmega * baseOmega * baseOmega * baseOmega * baseOmega * baseOmega * baseOmega * baseOmega;
            this.consts1[section][0] = 1.0;
            this.consts1[section][1] = 0.0;
            this.consts1[section][2] = baseOmega * 2.0 * baseOmega * (-2.0 + 1.0 / (invSecondOmega * invSecondOmega));
            this.consts1[section][3] = 0.0;
            this.consts1[section][4] = baseOmega * baseOmega * baseOmega * baseOmega * ((-2.0 + 1.0 / (invSecondOmega * invSecondOmega)) * (-2.0 + 1.0 / (invSecondOmega * invSecondOmega)) + 2.0);
            this.consts1[section][5] = 0.0;
            this.consts1[section][6] = baseOmega * 2.0 * baseOmega * baseOmega * baseOmega * baseOmega * baseOmega * (-2.0 + 1.0 / (invSecondOmega * invSecondOmega));
            this.consts1[section][7] = 0.0;
            this.consts1[section][8] = baseOmega * baseOmega * baseOmega * baseOmega * baseOmega * baseOmega * baseOmega * baseOmega;
        }
        // Alpha 30 makes the area under the curve a faint tint of the foreground colour.
        g.setColor(new Color(EffectGraph.FOREGROUND.getRed(), EffectGraph.FOREGROUND.getGreen(), EffectGraph.FOREGROUND.getBlue(), 30));
        for (int x = leftMargin; x < rectangle.width; ++x) {
            // Maps the pixel column onto a logarithmic axis: the left edge is 20 Hz and the full
            // plot width would reach 20·1000 = 20 kHz.
            double frequency = 20.0 * Math.pow(1000.0, (float)(x - leftMargin) / (float)plotWidth);
            if (frequency >= 20.0 && frequency <= 20000.0) {
                float level = -60.0f;
                // At the notch the numerator is zero and log10 would give negative infinity, so
                // any frequency whose integer part equals the notch's is pinned to -60 dB.
                // Neighbouring pixels are still computed normally.
                if ((int)frequency != (int)this.panel.filter.baseFrequency) {
                    level = (float)(20.0 * Math.log10(this.getCircuitImpedance(frequency)));
                }
                // Maps the level to a pixel row: +20 dB lands at y=16 (the top) and -60 dB at
                // height-16 (the bottom). For example, 0 dB sits a quarter of the way down.
                float y = (80.0f - (level + 60.0f)) * (float)(rectangle.height - 32) / 80.0f + 16.0f;
                if ((y <= rectangle.height - 16 || 0 <= rectangle.height - 16) && x > leftMargin) {
                    // Draws a vertical strip from the curve down to the plot floor, with the top
                    // clamped so it never falls below the floor.
                    g.drawLine(x, (int)Math.min(DecimalRounder.roundTo(y, 0), (double)(rectangle.height - 16)), x, rectangle.height - 16);
                }
            }
        }
        g.setColor(EffectGraph.FOREGROUND);
        // Starts at 0, but the first column is skipped by x > leftMargin, so the first segment
        // begins from the value stored at leftMargin.
        int previousY = 0;
        for (int x = leftMargin; x < rectangle.width; ++x) {
            double frequency = 20.0 * Math.pow(1000.0, (float)(x - leftMargin) / (float)plotWidth);
            if (frequency >= 20.0 && frequency <= 20000.0) {
                float level = -60.0f;
                if ((int)frequency != (int)this.panel.filter.baseFrequency) {
                    level = (float)(20.0 * Math.log10(this.getCircuitImpedance(frequency)));
                }
                float y = (80.0f - (level + 60.0f)) * (float)(rectangle.height - 32) / 80.0f + 16.0f;
                // Joins each column to the previous one whenever either end is inside the plot, so
                // a curve leaving the bottom is still drawn up to the floor.
                if ((y <= rectangle.height - 16 || previousY <= rectangle.height - 16) && x > leftMargin) {
                    g.drawLine(x - 1, Math.min(previousY, rectangle.height - 16), x, (int)Math.min(DecimalRounder.roundTo(y, 0), (double)(rectangle.height - 16)));
                    // A second segment one pixel higher gives the curve a two-pixel thickness.
                    g.drawLine(x - 1, Math.min(previousY - 1, rectangle.height - 16), x, (int)Math.min(DecimalRounder.roundTo(y, 0) - 1.0, (double)(rectangle.height - 16)));
                }
                previousY = (int)DecimalRounder.roundTo(y, 0);
            }
        }
        // Restores the caller's antialiasing hint so later painting on the shared Graphics is not
        // affected.
        graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAntialiasing);
    }

    // Magnitude response of the cascaded filter sections at the given frequency
    private double getCircuitImpedance(double frequency) {
        // Converts hertz to radians per sample in the same way as baseOmega, so both polynomials
        // are evaluated in matching units.
        double w = frequency * 6.283185307179586 / (double)this.panel.format.getSampleRate();
        // Each table row holds squared-magnitude coefficients. The square root of numerator over
        // denominator gives that section's linear gain, and row 0 seeds the product.
        double magnitude = Math.sqrt((this.circuitDB[0][0] * w * w * w * w * w * w * w * w + this.circuitDB[0][1] * w * w * w * w * w * w * w + this.circuitDB[0][2] * w * w * w * w * w * w + this.circuitDB[0][3] * w * w * w * w * w + this.circuitDB[0][4] * w * w * w * w + this.circuitDB[0][5] * w * w * w + this.circuitDB[0][6] * w * w + this.circuitDB[0][7] * w + this.circuitDB[0][8]) / (this.consts1[0][0] * w * w * w * w * w * w * w * w + this.consts1[0][1] * w * w * w * w * w * w * w + this.consts1[0][2] * w * w * w * w * w * w + this.consts1[0][3] * w * w * w * w * w + this.consts1[0][4] * w * w * w * w + this.consts1[0][5] * w * w * w + this.consts1[0][6] * w * w + this.consts1[0][7] * w + this.consts1[0][8]));
        // Cascaded sections multiply their gains, which the caller turns into decibels with
        // 20·log10.
        for (int i = 1; i < this.panel.filter.order / 2; ++i) {
            magnitude *= Math.sqrt((this.circuitDB[i][0] * w * w * w * w * w * w * w * w + this.circuitDB[i][1] * w * w * w * w * w * w * w + this.circuitDB[i][2] * w * w * w * w * w * w + this.circuitDB[i][3] * w * w * w * w * w + this.circuitDB[i][4] * w * w * w * w + this.circuitDB[i][5] * w * w * w + this.circuitDB[i][6] * w * w + this.circuitDB[i][7] * w + this.circuitDB[i][8]) / (this.consts1[i][0] * w * w * w * w * w * w * w * w + this.consts1[i][1] * w * w * w * w * w * w * w + this.consts1[i][2] * w * w * w * w * w * w + this.consts1[i][3] * w * w * w * w * w + this.consts1[i][4] * w * w * w * w + this.consts1[i][5] * w * w * w + this.consts1[i][6] * w * w + this.consts1[i][7] * w + this.consts1[i][8]));
        }
        return magnitude;
    }
}
