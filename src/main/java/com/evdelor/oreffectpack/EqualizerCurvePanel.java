/*
 * Paints a chart of the five-band equalizer's combined frequency response, rebuilt from the
 * equalizer's current gains, frequencies and enabled flags on every paintComponent call. Each
 * repaint sorts the bands by frequency and drops disabled ones and ones repeating the previous
 * gain. It builds one FilterMath kernel per remaining band and sums them, each scaled by its
 * linear gain, into one FIR kernel. That kernel's magnitude is sampled along a log frequency axis
 * segmented at ParametricEqualizerPanel.bandFrequencies and drawn over a grid as a translucent
 * fill and a thick line, with a dot per enabled band.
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
 * This panel displays a chart of the current equalizer state.
 *
 */
final class EqualizerCurvePanel extends JPanel {
    /*
     * Cached variables.
     */
    private float gains[];
    /**
     * Together with gains and enabled, holds all five bands as read on the last repaint, sorted by
     * frequency but not pruned, for placing the band dots.
     */
    private float frequencies[];
    private boolean enabled[];
    /**
     * Bands left after pruning, from 0 to 5.
     */
    private int bandCount;
    /**
     * Kernel length, kept odd so each kernel has a centre tap.
     */
    private int filterSize;
    /**
     * Sum of the per-band kernels, each weighted by its band's linear gain; its response is what
     * the chart plots.
     */
    private float[] fir;
    /**
     * One kernel row per remaining band, each filterSize long.
     */
    private float filteredGains[][];
    private float[] fa;
    /**
     * Supplies the equalizer and the audio format whose sample rate sets the kernel length and the
     * upper plot limit.
     */
    private ParametricEqualizerPanel panel;

    /**
     * Creates a new EqualizerCurvePanel.
     */
    public EqualizerCurvePanel(ParametricEqualizerPanel panel, final ParametricEqualizer equalizer) {
        this.panel=panel;
        setBackground(EffectGraph.BACKGROUND);
        // Tooltip text is a decoded key passed through the equalizer's localizer.
        setToolTipText(equalizer.localizer.translate(
                new LongArrayStringDecoder(new long[] { 338299453232774099L, 1514595292725536471L,
                        -1877785139757590220L, 4196830612205766255L }).toString()
        ));

        // Initialize caches
        gains = new float[5];
        // Per-band caches hold exactly five entries, matching the five band indices paintComponent
        // reads.
        frequencies = new float[5];
        enabled = new boolean[5];
        bandCount = 0;
        filterSize = 0;
        fir = null;
        filteredGains = null;
        fa = null;
    }

    @Override
    public final void paintComponent(Graphics g) {
        super.paintComponent(g);
        float samplingRate = panel.format.getSampleRate();
        float fb;
        float[] f;
        /*
         * Load current values.
         */
        fa = new float[5];
        f = new float[5];
        boolean[] fs = new boolean[5];
        for (int i = 0; i < 5; i++) {
            fa[i] = this.panel.equalizer.getGain(i);
            f[i] = this.panel.equalizer.getFrequency(i);
            fs[i] = this.panel.equalizer.isEnabled(i);
        }
        /*
         * Sort frequencies.
         */
        boolean fi = false;
        // Bubble sort by frequency that swaps gain and enabled flag along with it, so each band's
        // three values stay together; passes repeat until one makes no swap.
        while (fi == false) {
            fi = true;
            for (int p = 0; p < 4; p++) {
                if (f[p] > f[p + 1]) {
                    fi = false;
                    float temp;
                    temp = f[p];
                    f[p] = f[p + 1];
                    f[p + 1] = temp;
                    temp = fa[p];
                    fa[p] = fa[p + 1];
                    fa[p + 1] = temp;
                    boolean fz = fs[p];
                    fs[p] = fs[p + 1];
                    fs[p + 1] = fz;
                }
            }
        }
        /*
         * Build list of active frequencies.
         */
        bandCount = 5;
        int p = 0;
        // Drops a band that is disabled or whose gain equals the band just before it, shifting the
        // rest down one slot; p advances only when a band is kept. The last slot is never
        // gain-checked, so five enabled bands with gains 0, 0, 3, 3, 3 dB leave three bands with
        // gains 0, 3, 3.
        while (p < bandCount - 1) {
            if ((fs[p] == false) || ((p > 0) && (fa[p] == fa[p - 1]))) {
                int k = p;
                while (k < 4) {
                    f[k] = f[k + 1];
                    fa[k] = fa[k + 1];
                    fs[k] = fs[k + 1];
                    k++;
                }
                bandCount=bandCount-1;
            } else {
                p++;
            }
        }
        // The loop stops before the last slot, so a disabled band there is dropped here; with
        // every band disabled bandCount reaches 0.
        if (fs[bandCount - 1] == false) {
            bandCount = bandCount - 1;
        }
        /*
         * Recalculate filter.
         */
        filterSize = (int) ((float) 4 / ((float) this.panel.equalizer.width / samplingRate));
        if (filterSize % 2 != 1) {
            filterSize++;
        }
        // Kernel rows are reused across repaints and reallocated only when band count or kernel
        // length changes; the length check is skipped with no bands, as there is no row 0.
        if (filteredGains == null) {
            filteredGains = new float[bandCount][filterSize];
        }
        if (filteredGains.length != bandCount) {
            filteredGains = new float[bandCount][filterSize];
        }
        if (bandCount > 0 && filteredGains[0].length != filterSize) {
            filteredGains = new float[bandCount][filterSize];
        }
        // Crossover points sit halfway between neighbouring sorted frequencies. The first band is
        // a low pass, the last a high pass, and the ones between are band passes, so together they
        // split the spectrum into adjacent regions. A single surviving band gets a unit impulse at
        // the centre tap, which has a flat response.
        for (int h = 0; h < bandCount; h++) {
            if (bandCount == 1) {
                FilterMath.unitImpulse(filteredGains[h]);
            } else if (h == 0) {
                FilterMath.lowPassKernel(filteredGains[h], f[0] + ((f[1] - f[0]) / 2), samplingRate);
            } else if (h == bandCount - 1) {
                FilterMath.highPassKernel(filteredGains[h], f[h - 1] + ((f[h] - f[h - 1]) / 2), samplingRate);
            } else {
                FilterMath.bandPassKernel(filteredGains[h], f[h - 1] + ((f[h] - f[h - 1]) / 2),
                        f[h] + ((f[h + 1] - f[h]) / 2), samplingRate);
            }
        }
        /*
         * Calculate filtered values.
         */
        if (fir == null) {
            fir = new float[filterSize];
        } else {
            if (fir.length != filterSize) {
                fir = new float[filterSize];
            }
        }
        for (int h = 0; h < filterSize; h++) {
            fir[h] = 0.0f;
        }
        for (int p2 = 0; p2 < bandCount; p2++) {
            // Converts the band's dB gain to linear amplitude: 0 dB gives 1, +6 dB about 2, -20 dB
            // gives 0.1.
            fb = (float) Math.pow(10.0d, fa[p2] / 20.0f);
            for (p = 0; p < filterSize; p++) {
                fir[p] = fir[p] + (fb * filteredGains[p2][p]);
            }
        }
        Rectangle r = getBounds();
        g.setColor(EffectGraph.BACKGROUND);
        g.fillRect(0, 0, r.width, r.height);
        Graphics2D g2 = (Graphics2D) g;
        // The previous antialiasing hint is saved here and put back at the end of painting.
        Object af = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(EffectGraph.GRID);
        g.setFont(EffectFont.SMALLFONT);
        // The left margin for level labels is the width of a fixed sample string plus 5 pixels;
        // the chart area starts at textWidth.
        Rectangle2D dt = g.getFontMetrics().getStringBounds(
                new LongArrayStringDecoder(new long[] { -5127168551052715050L, 918055907388226860L }).toString(), g
        );
        int textWidth = ((int) dt.getWidth()) + 5;
        int textHeight = (int) dt.getHeight();
        LineMetrics lt = g.getFontMetrics().getLineMetrics(
                new LongArrayStringDecoder(new long[] { -5127168551052715050L, 918055907388226860L }).toString(), g
        );
        int textCenter = (int) ((lt.getHeight()) - lt.getAscent());
        // One equal horizontal segment per bandFrequencies entry; the bottom 16 pixels hold
        // frequency labels and the rest spans 40 dB, so lines at quarters are 10 dB apart.
        float width = (r.width - textWidth) / (float) (ParametricEqualizerPanel.bandFrequencies.length);
        float heightDb = (r.height - 16) / (float) 4;
        // Line p marks a segment start: 20 Hz for p 0, otherwise bandFrequencies[p - 1], its label
        // centred on the line.
        for (p = 0; p < ParametricEqualizerPanel.bandFrequencies.length; p++) {
            g.drawLine((int) (width * p) + textWidth, 0, (int) (width * p) + textWidth, r.height - 16);
            String label;
            if (p == 0) {
                label = Integer.toString(20) + " Hz";
            } else if (ParametricEqualizerPanel.bandFrequencies[p - 1] < 1000) {
                label = Integer.toString((int) ParametricEqualizerPanel.bandFrequencies[p - 1]);
            } else if (ParametricEqualizerPanel.bandFrequencies[p - 2] < 1000) {
                label = Float.toString(((int) (ParametricEqualizerPanel.bandFrequencies[p - 1] / 100)) / 10f) + " kHz";
            } else {
                label = Float.toString(((int) (ParametricEqualizerPanel.bandFrequencies[p - 1] / 100)) / 10f);
            }
            g.drawString(label, (int) (width * p) + textWidth
                    - (int) g.getFontMetrics().getStringBounds(label, g).getWidth() / 2, r.height - 2);
        }
        // Closes the grid on the right, one pixel in so it stays inside the panel.
        g.drawLine((int) (width * ParametricEqualizerPanel.bandFrequencies.length) + textWidth - 1, 0,
                (int) (width * ParametricEqualizerPanel.bandFrequencies.length) + textWidth - 1, r.height - 16);
        // Five horizontal lines, each with a decoded label right-aligned 4 pixels left of the
        // chart; the top label drops a full text height so it is not cut at the edge, the others
        // half that.
        for (p = 0; p <= 4; p++) {
            String s;
            switch (p) {
            case 0:
                s = new LongArrayStringDecoder(
                        new long[] { 5462967942461503408L, 2202343984928772763L }).toString();
                break;
            case 1:
                s = new LongArrayStringDecoder(
                        new long[] { -701269043482343224L, 2562118010197589465L }).toString();
                break;
            case 2:
                s = new LongArrayStringDecoder(
                        new long[] { 6284972318967693035L, -2537554795693429792L }).toString();
                break;
            case 3:
                s = new LongArrayStringDecoder(
                        new long[] { 1018832758314257369L, -2246412999155418167L }).toString();
                break;
            case 4:
                s = new LongArrayStringDecoder(
                        new long[] { -3892810061865148239L, -5591230620823924285L }).toString();
                break;
            default:
                s = new LongArrayStringDecoder(
                        new long[] { 5462967942461503408L, 2202343984928772763L }).toString();
                break;
            }
            g.drawLine(textWidth, (int) (heightDb * p), r.width - 1, (int) (heightDb * p));
            int nTextWidth = (int) g.getFontMetrics().getStringBounds(s, g).getWidth();
            if (p == 0) {
                g.drawString(s, textWidth - nTextWidth - 4, (int) (heightDb * p) + (textHeight - textCenter));
            } else {
                g.drawString(s, textWidth - nTextWidth - 4,
                        (int) (heightDb * p) + (((textHeight - textCenter) / 2)));
            }
        }
        // Translucent foreground for the area under the response curve.
        g.setColor(new Color(EffectGraph.FOREGROUND.getRed(), EffectGraph.FOREGROUND.getGreen(),
                EffectGraph.FOREGROUND.getBlue(), 30));
        /*
         * Load and sort the band values used for the equalizer balls.
         */
        for (int i = 0; i < 5; i++) {
            gains[i] = this.panel.equalizer.getGain(i);
            frequencies[i] = this.panel.equalizer.getFrequency(i);
            enabled[i] = this.panel.equalizer.isEnabled(i);
        }
        boolean sorted = false;
        while (sorted == false) {
            sorted = true;
            for (int q = 0; q < 4; q++) {
                if (frequencies[q] > frequencies[q + 1]) {
                    float temp;
                    temp = frequencies[q];
                    frequencies[q] = frequencies[q + 1];
                    frequencies[q + 1] = temp;
                    temp = gains[q];
                    gains[q] = gains[q + 1];
                    gains[q + 1] = temp;
                    boolean fz = enabled[q];
                    enabled[q] = enabled[q + 1];
                    enabled[q + 1] = fz;
                    sorted = false;
                }
            }
        }
        /*
         * Draw filter chart.
         */
        for (p = textWidth; p < r.width; p++) {
            float cx = 0;
            if ((p - textWidth) <= width) {
                cx = (float) (20.0f * Math.pow((ParametricEqualizerPanel.bandFrequencies[0] / 20.0f), ((p - textWidth)) / width));
            } else {
                int b = (int) ((p - textWidth) / width);
                cx = (float) (ParametricEqualizerPanel.bandFrequencies[b - 1] * Math.pow(((ParametricEqualizerPanel.bandFrequencies[b] / ParametricEqualizerPanel.bandFrequencies[b - 1])),
                        (p - textWidth - b * width) / width));
            }
            // Columns below 20 Hz or above half the sample rate, the Nyquist limit, are skipped.
            if (cx < 20.0f) {
                continue;
            }
            if (cx > (this.panel.format.getSampleRate() / 2)) {
                continue;
            }
            // Magnitude in dB offset by 20, so -20..+20 dB becomes 0..40, then mapped to y: 0 dB
            // lands at (height - 16) / 2, +20 dB at the top.
            float val = ((float) (20.0d * Math.log10(FilterMath.magnitudeAt(fir, cx, this.panel.format.getSampleRate())))) + 20.0f;
            val = (((40.0f - val) * (r.height - 16)) / (40.0f));
            if (p > textWidth) {
                // Fills from the curve down to the bottom of the chart area.
                g.drawLine(p, (int) DecimalRounder.roundTo(val, 0), p, r.height - 16);
            }
        }
        g.setColor(EffectGraph.FOREGROUND);
        float lf = 20.0f;
        /*
         * Draw equalizer balls.
         */
        for (p = 0; p < 5; p++) {
            float vz = gains[p];
            float xz = ((vz) + 20.0f);
            float y = ((40.0f - (xz)) * (r.height - 16)) / (40.0f);
            float fc = frequencies[p];
            int d = 0;
            while (d < ParametricEqualizerPanel.bandFrequencies.length) {
                if (fc <= ParametricEqualizerPanel.bandFrequencies[d]) {
                    break;
                }
                d++;
            }
            float X;
            if (d == 0) {
                X = ((float) (Math.log(fc / 20) * width / Math.log(ParametricEqualizerPanel.bandFrequencies[0] / 20)));
            } else {
                X = (d * width)
                        + ((float) (Math.log(fc / ParametricEqualizerPanel.bandFrequencies[d - 1]) * width / Math.log(ParametricEqualizerPanel.bandFrequencies[d]
                                / ParametricEqualizerPanel.bandFrequencies[d - 1])));
            }
            float fcx = lf + ((fc - lf) / 2);
            d = 0;
            while (d < ParametricEqualizerPanel.bandFrequencies.length) {
                if (fcx <= ParametricEqualizerPanel.bandFrequencies[d]) {
                    break;
                }
                d++;
            }
            if (enabled[p]) {
                g.fillOval(((int) X) + textWidth - 4, ((int) y) - 3, 6, 6);
                lf = fc;
            }
        }
        /*
         * Draw filtered chart.
         */
        lf = 0;
        for (p = textWidth; p < r.width; p++) {
            float cx = 0;
            if ((p - textWidth) <= width) {
                cx = (float) (20.0f * Math.pow((ParametricEqualizerPanel.bandFrequencies[0] / 20.0f), ((p - textWidth)) / width));
            } else {
                int b = (int) ((p - textWidth) / width);
                cx = (float) (ParametricEqualizerPanel.bandFrequencies[b - 1] * Math.pow(((ParametricEqualizerPanel.bandFrequencies[b] / ParametricEqualizerPanel.bandFrequencies[b - 1])),
                        (p - textWidth - b * width) / width));
            }
            if (cx < 20.0f) {
                continue;
            }
            if (cx > (this.panel.format.getSampleRate() / 2)) {
                continue;
            }
            float val = ((float) (20.0d * Math.log10(FilterMath.magnitudeAt(fir, cx, this.panel.format.getSampleRate())))) + 20.0f;
            val = (((40.0f - val) * (r.height - 16)) / (40.0f));
            if (p > textWidth) {
                // Each step is drawn twice, one pixel apart vertically, giving a two-pixel-thick
                // line.
                g.drawLine(p - 1, (int) lf, p, (int) DecimalRounder.roundTo(val, 0));
                g.drawLine(p - 1, (int) lf - 1, p, (int) DecimalRounder.roundTo(val, 0) - 1);
            }
            lf = (int) DecimalRounder.roundTo(val, 0);
        }
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, af);
    }

}
