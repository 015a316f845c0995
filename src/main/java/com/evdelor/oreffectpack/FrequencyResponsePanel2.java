/*
 * Draws the frequency response of a three-band equalizer as a graph on a Swing panel. On each
 * repaint it reads the current gains and the two crossover frequencies from the equalizer, builds
 * low-pass, band-pass and high-pass kernels with FilterMath, and sums them, each weighted by its
 * band's linear amplitude, into one response array. It then draws a grid with frequency and level
 * labels, evaluates that response on a logarithmic frequency axis from 20 Hz upward, and plots it
 * as a translucent filled area under a solid curve. The kernel and response arrays are fields kept
 * between repaints and are reallocated only when the sample rate changes their length.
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

final class FrequencyResponsePanel2 extends JPanel {

    /**
     * Keeps the owning panel, which later supplies both the equalizer and the audio format; the
     * equalizer argument is used here only for its resources to translate the tooltip text.
     */
    public FrequencyResponsePanel2(SimpleEqualizerPanel panel, SimpleEqualizer equalizer) {
        super();
        equalizerPanel = panel;

        setBackground(EffectGraph.BACKGROUND);
        setToolTipText(equalizer.resources.translate(new LongArrayStringDecoder(new long[]{
                    338299453232774099L,
                    1514595292725536471L,
                    -1877785139757590220L,
                    4196830612205766255L,}).toString()));

        // One slot per band (low, mid, high) and one per crossover (low, high); both arrays are
        // overwritten on every repaint.
        gains = new float[3];
        sliderValues = new float[2];

        // The kernels and response start unallocated because their length depends on the sample
        // rate, which is read only when painting.
        kernelSize = 0;
        response = null;
        firstKernel = null;
        secondKernel = null;
        thirdKernel = null;
    }

    /**
     * Recomputes the whole response on every paint, so the graph follows gain or crossover changes
     * as soon as the panel is repainted.
     */
    @Override
    public final void paintComponent(final Graphics theGraphics) {
        super.paintComponent(theGraphics);

        // Get the most recent data from the equalizerPanel.
        gains[0] = equalizerPanel.equalizer.getGain(0);
        gains[1] = equalizerPanel.equalizer.getGain(1);
        gains[2] = equalizerPanel.equalizer.getGain(2);
        sliderValues[0] = equalizerPanel.equalizer.lowCrossover;
        sliderValues[1] = equalizerPanel.equalizer.highCrossover;

        // From the most recent data, create a new graph.

        final float sampleRate = equalizerPanel.format.getSampleRate();

        // Calculate the convolution impulse response of the filter kernels.
        this.kernelSize = (int) (4.0f / (200.0f / sampleRate));
        // The kernel length is sampleRate / 50, kept odd so the kernel has a single centre tap; at
        // 44100 Hz a result of 882 is raised to 883.
        if (this.kernelSize % 2 != 1) {
            this.kernelSize++;
        }

        // Reuses each kernel array across repaints and allocates a new one only on first use or
        // when the computed length differs.
        if (this.firstKernel == null) {
            this.firstKernel = new float[this.kernelSize];
        } else {
            if (this.firstKernel.length != this.kernelSize) {
                this.firstKernel = new float[this.kernelSize];
            }
        }

        if (this.secondKernel == null) {
            this.secondKernel = new float[this.kernelSize];
        } else {
            if (this.secondKernel.length != this.kernelSize) {
                this.secondKernel = new float[this.kernelSize];
            }
        }

        if (this.thirdKernel == null) {
            this.thirdKernel = new float[this.kernelSize];
        } else {
            if (this.thirdKernel.length != this.kernelSize) {
                this.thirdKernel = new float[this.kernelSize];
            }
        }

        // The low-pass kernel covers up to the low crossover, the band-pass covers the range
        // between the two crossovers, and the high-pass covers above the high crossover, so
        // together the three split the spectrum into the equalizer's bands.
        FilterMath.lowPassKernel(this.firstKernel, equalizerPanel.equalizer.lowCrossover, sampleRate);
        FilterMath.bandPassKernel(this.secondKernel,
                equalizerPanel.equalizer.lowCrossover,
                equalizerPanel.equalizer.highCrossover,
                sampleRate);
        FilterMath.highPassKernel(this.thirdKernel, equalizerPanel.equalizer.highCrossover, sampleRate);

        // Calculate the convolution response of the filter.
        if (this.response == null) {
            this.response = new float[this.kernelSize];
        } else {
            if (this.response.length != this.kernelSize) {
                this.response = new float[this.kernelSize];
            }
        }

        // The response array is reused and filled with += below, so it must be zeroed first or
        // values from the previous paint would accumulate.
        for (int i = 0; i < this.kernelSize; i++) {
            this.response[i] = 0;
        }

        // Converts each gain from decibels to a linear amplitude: 0 dB gives 1.0, +6 dB about 2.0,
        // -20 dB gives 0.1.
        final float firstAmplitude = (float) java.lang.Math.pow(10, gains[0] / 20.0f);
        final float secondAmplitude = (float) java.lang.Math.pow(10, gains[1] / 20.0f);
        final float thirdAmplitude = (float) java.lang.Math.pow(10, gains[2] / 20.0f);
        // Because the kernels are linear filters, the weighted sum of their taps is a single
        // kernel whose response equals the mixed output of all three bands.
        for (int i = 0; i < this.kernelSize; i++) {
            this.response[i] += firstAmplitude * this.firstKernel[i];
            this.response[i] += secondAmplitude * this.secondKernel[i];
            this.response[i] += thirdAmplitude * this.thirdKernel[i];
        }

        // Get the current size of the frequencyResponsePanel.
        // Store size in a Rectangle.
        final Rectangle bounds = getBounds();

        // Clear the frequencyResponsePanel.
        theGraphics.setColor(EffectGraph.BACKGROUND);
        // Clears the full panel area by hand before drawing the grid and curve.
        theGraphics.fillRect(0, 0, bounds.width, bounds.height);

        // Set the rendering hint.
        final Graphics2D graphics = (Graphics2D) theGraphics;
        // The Graphics object comes from Swing's painting pipeline, so the antialiasing hint is
        // saved here and restored at the end to avoid leaking the setting into later drawing.
        final Object currentHint = graphics.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Draw the frequency scale.

        // Set the drawing color.
        theGraphics.setColor(EffectGraph.GRID);
        theGraphics.setFont(EffectFont.SMALLFONT);

        // Get the width of the left legend so we don't draw a grid line there.
        final Rectangle2D leftLegendBounds = theGraphics.getFontMetrics().
                getStringBounds(new LongArrayStringDecoder(new long[]{
                            -5127168551052715050L,
                            918055907388226860L,}).toString(),
                theGraphics);
        // The plot starts to the right of the level labels; the width of a reference label plus 5
        // pixels of padding is reserved on the left.
        final int leftLegendWidth = (int) leftLegendBounds.getWidth() + 5;

        // Save away the text height for use later.
        final int textHeight = (int) leftLegendBounds.getHeight();
        final LineMetrics metrics = theGraphics.getFontMetrics().
                getLineMetrics(new LongArrayStringDecoder(new long[]{
                            -5127168551052715050L,
                            918055907388226860L,}).toString(), theGraphics);
        // Descent is line height minus ascent, used below to place the level labels vertically.
        final int descent = (int) (metrics.getHeight() - metrics.getAscent());

        // Draw vertical lines at the band frequencies.
        final float frequencyGridSize = ((float) (bounds.width - leftLegendWidth) / (float) SimpleEqualizerPanel.bandFrequencies.length);
        // The bottom 16 pixels are kept for the frequency labels, and the remaining height is
        // split into four bands, giving five horizontal lines.
        final float levelGridSize = ((float) (bounds.height - 16) / 4.0f);
        // Vertical grid lines are evenly spaced, one per entry in bandFrequencies, starting at the
        // left edge of the plot.
        for (int i = 0; i < SimpleEqualizerPanel.bandFrequencies.length; i++) {
            // Draw a line at this frequency.
            theGraphics.drawLine((int) (frequencyGridSize * i) + leftLegendWidth, 0,
                    (int) (frequencyGridSize * i) + leftLegendWidth, bounds.height - 16);

            // Draw a frequency label.
            String legendString = "";
            // The first line is always labelled 20 Hz; line i otherwise shows bandFrequencies[i -
            // 1], as a whole number below 1000.
            if (i == 0) {
                legendString = Integer.toString(20) + " Hz";
            } else if (SimpleEqualizerPanel.bandFrequencies[i - 1] < 1000.0f) {
                legendString = Integer.toString((int) SimpleEqualizerPanel.bandFrequencies[i - 1]);
            } else if (SimpleEqualizerPanel.bandFrequencies[i - 2] < 1000.0f) {
                // The first value of 1000 or more after one below 1000 gets the kHz suffix; 1500
                // gives (int)(15.0) / 10 = 1.5, drawn as "1.5 kHz", and later values show the
                // number without a suffix.
                legendString = Float.toString((int) (SimpleEqualizerPanel.bandFrequencies[i - 1] / 100.0f) / 10.0f) + " kHz";
            } else {
                legendString = Float.toString((int) (SimpleEqualizerPanel.bandFrequencies[i - 1] / 100.0f) / 10.0f);
            }
            // Each label is centred on its grid line by subtracting half its measured width, and
            // its baseline sits 2 pixels above the bottom edge.
            theGraphics.drawString(legendString,
                    (int) (frequencyGridSize * i) + leftLegendWidth - (int) theGraphics.getFontMetrics().
                    getStringBounds(legendString, theGraphics).getWidth() / 2,
                    bounds.height - 2);
        }

        // Draw the rightmost line.
        theGraphics.drawLine((int) (frequencyGridSize * SimpleEqualizerPanel.bandFrequencies.length)
                + leftLegendWidth - 1, 0,
                (int) (frequencyGridSize * SimpleEqualizerPanel.bandFrequencies.length)
                + leftLegendWidth - 1, bounds.height - 16);

        // Draw horizontal level lines with their labels.
        for (int i = 0; i <= 4; i++) {
            // Pick the label for this level.
            String legendString = "";
            // Picks one label per horizontal level line, from top (i = 0) to bottom (i = 4); the
            // default case repeats the top label.
            switch (i) {
                case 0:
                    legendString = new LongArrayStringDecoder(new long[]{
                                5462967942461503408L,
                                2202343984928772763L,}).toString();
                    break;
                case 1:
                    legendString = new LongArrayStringDecoder(new long[]{
                                -701269043482343224L,
                                2562118010197589465L,}).toString();
                    break;
                case 2:
                    legendString = new LongArrayStringDecoder(new long[]{
                                6284972318967693035L,
                                -2537554795693429792L,}).toString();
                    break;
                case 3:
                    legendString = new LongArrayStringDecoder(new long[]{
                                1018832758314257369L,
                                -2246412999155418167L,}).toString();
                    break;
                case 4:
                    legendString = new LongArrayStringDecoder(new long[]{
                                -3892810061865148239L,
                                -5591230620823924285L,}).toString();
                    break;
                default:
                    legendString = new LongArrayStringDecoder(new long[]{
                                5462967942461503408L,
                                2202343984928772763L,}).toString();
                    break;
            }

            // Draw the line.
            theGraphics.drawLine(leftLegendWidth, (int) (levelGridSize * i),
                    bounds.width - 1, (int) (levelGridSize * i));

            // Draw a level label.
            final int legendWidth = (int) (theGraphics.getFontMetrics().
                    getStringBounds(legendString, theGraphics).getWidth());
            // The top label is pushed down by its ascent so it stays inside the panel; the others
            // are shifted by half that amount so they sit roughly centred on their lines. All
            // labels are right-aligned 4 pixels left of the plot.
            if (i == 0) {
                theGraphics.drawString(legendString, leftLegendWidth - legendWidth - 4,
                        (int) (levelGridSize * i) + (textHeight - descent));
            } else {
                theGraphics.drawString(legendString, leftLegendWidth - legendWidth - 4,
                        (int) (levelGridSize * i) + (textHeight - descent) / 2);
            }
        }

        // Copy the current values from the equalizerPanel.
        for (int i = 0; i < 3; i++) {
            gains[i] = equalizerPanel.equalizer.getGain(i);
        }
        sliderValues[0] = equalizerPanel.equalizer.lowCrossover;
        sliderValues[1] = equalizerPanel.equalizer.highCrossover;

        // Fill the area under the frequency response curve with a translucent color.
        theGraphics.setColor(new Color(EffectGraph.FOREGROUND.getRed(),
                EffectGraph.FOREGROUND.getGreen(),
                EffectGraph.FOREGROUND.getBlue(), 30));
        // Fills the area under the curve one pixel column at a time with the foreground colour at
        // alpha 30.
        for (int x = leftLegendWidth; x < bounds.width; x++) {
            // Maps the column to a frequency logarithmically, 20 * 1000^t for t from 0 to nearly
            // 1: the left edge is 20 Hz, the middle about 632 Hz, and the right edge approaches 20
            // kHz.
            final float frequency = (float) (20 * Math.pow(1000.0, (double) (x - leftLegendWidth)
                    / (double) (bounds.width - leftLegendWidth)));
            // Frequencies above Nyquist cannot be evaluated; at 8000 Hz sampling, every column
            // above 4000 Hz is skipped.
            if (frequency < 20 || frequency > equalizerPanel.format.getSampleRate() / 2) {
                // If the frequency is outside of the range, skip this value.
                continue;
            }
            final float level = (float) (20 * java.lang.Math.log10(FilterMath.magnitudeAt(this.response,
                    frequency, equalizerPanel.format.getSampleRate())));
            // Maps decibels to pixels over a 40 dB span: +20 dB is the top, 0 dB the middle, and
            // -20 dB the bottom of the plot, so each grid band is 10 dB and levels outside that
            // range fall off the plot.
            float y = (40.0f - (level + 20.0f)) * (bounds.height - 16) / 40.0f;

            // Draw a line from the curve down to the bottom of the graph.
            if (x > leftLegendWidth) {
                // The column at the plot's left edge is skipped here, matching the curve loop,
                // which needs a previous point.
                theGraphics.drawLine(x - 1, (int) DecimalRounder.roundTo(y, 0),
                        x, bounds.height - 16);
            }
        }

        theGraphics.setColor(EffectGraph.FOREGROUND);

        // Draw the main frequency response curve.
        float lastY = 0;
        // Recomputes the same frequency-to-level mapping as the fill loop, this time joining
        // consecutive points into a line.
        for (int x = leftLegendWidth; x < bounds.width; x++) {
            final float frequency = (float) (20 * Math.pow(1000.0, (double) (x - leftLegendWidth)
                    / (double) (bounds.width - leftLegendWidth)));
            if (frequency < 20 || frequency > equalizerPanel.format.getSampleRate() / 2) {
                // If the frequency is outside of the range, skip this value.
                continue;
            }
            final float level = (float) (20 * java.lang.Math.log10(FilterMath.magnitudeAt(this.response,
                    frequency,
                    equalizerPanel.format.getSampleRate())));
            float y = (40.0f - (level + 20.0f)) * (bounds.height - 16) / 40.0f;

            // Draw a line from the last point to this one.
            if (x > leftLegendWidth) {
                // Draw two lines to simulate a thickness of 2.
                theGraphics.drawLine(x - 1, (int) lastY, x, (int) DecimalRounder.roundTo(y, 0));
                // A second line one pixel higher gives the curve a two-pixel thickness without
                // changing the stroke.
                theGraphics.drawLine(x - 1, (int) lastY - 1, x, (int) DecimalRounder.roundTo(y, 0) - 1);
            }

            // Keeps the rounded y so the next column's segment starts exactly where this one
            // ended; lastY is set at the left edge (20 Hz) before any segment is drawn.
            lastY = (int) DecimalRounder.roundTo(y, 0);
        }

        // Set the current rendering hint back.
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, currentHint);
    }
    private float[] gains;
    private float[] sliderValues;
    private int kernelSize;
    /**
     * Weighted sum of the three kernels, length kernelSize, rebuilt on every paint.
     */
    private float[] response;
    private float[] firstKernel;
    private float[] secondKernel;
    private float[] thirdKernel;
    /**
     * Source of the equalizer state and the audio format; every paint reads it directly.
     */
    private SimpleEqualizerPanel equalizerPanel;
}
