/*
 * Plots panel.effect.impulse as a per-column min/max envelope over a 4-by-4 grid, with the
 * horizontal span set by panel.zoomX and the vertical span of ±panel.zoomY. paintComponent first
 * draws the grid and axis labels, then, when an impulse is present, walks the samples left to
 * right, collecting the extremes of the samples that fall in each pixel column and drawing a
 * vertical line between them. Sample values are normalised by Integer.MAX_VALUE before scaling.
 */
package com.evdelor.oreffectpack;

import com.evdelor.oreffect.EffectFont;
import com.evdelor.oreffect.EffectGraph;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

final class ConvolutionWaveformPanel extends JPanel {

	private ConvolutionPanel panel;
    
    public ConvolutionWaveformPanel(ConvolutionPanel control, Convolution 
            convolution) {
        super();
        this.panel = control;

    	setBackground(EffectGraph.BACKGROUND);
        
        // create tooltip        		
        setToolTipText(convolution.translator.translate(new LongArrayStringDecoder(new long[] {
                -1915533754999944531L, 8365651823949207078L, 
                4034236005353553844L, 7109644969506929394L}).toString()));

        // Gives layout managers a 200 by 200 starting size.
        setPreferredSize(new Dimension(200, 200));
    }
    
    // ---------- methods to override
    // paint
    public final void paintComponent(Graphics g) {
        // paint background
        super.paintComponent(g);
        Rectangle rect = getBounds();
        g.setColor(EffectGraph.BACKGROUND);
        g.fillRect(0, 0, rect.width, rect.height);
        
        // improve display quality
        Graphics2D g2d = (Graphics2D) g;
        final Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
                RenderingHints.VALUE_ANTIALIAS_ON);
        
        // prepare for drawing
        g.setColor(EffectGraph.GRID);
        g.setFont(EffectFont.SMALLFONT);
        
        // get text bounds
        Rectangle2D bounds = g.getFontMetrics().getStringBounds(new LongArrayStringDecoder(
                new long[] {-5559982715222099670L, 3110010852353245662L}).toString(), g);
        // The width of the measured sample string sets the left margin, and labels are
        // right-aligned to margin - 4.
        int margin = (int) bounds.getWidth() + 5;
        int height = (int) bounds.getHeight();
        
        LineMetrics metrics = g.getFontMetrics().getLineMetrics(new LongArrayStringDecoder(
                new long[] {-5559982715222099670L, 3110010852353245662L}).toString(), g);
        int descent = (int) (metrics.getHeight() - metrics.getAscent());
        
        // horizontal axis
        float total = rect.width - margin;
        // vstep is the row spacing for four equal rows between the 16-pixel top and bottom
        // borders.
        float vstep = (rect.height - 32) / 4f;
        for (int i = 0; i <= 4; i++) {

            // axis labels - text
            String text = Integer.toString((int) (i * (panel.zoomX * 1000f / 4f)));
            if (i == 0) {
                text += new LongArrayStringDecoder(
                        new long[] {8068988185618241625L, 2395946836820059718L}).toString();
            }
            
            // axis labels - prepare to draw
            Rectangle2D bounds1 = g.getFontMetrics().getStringBounds(text, g);
            int textWidth = (int) bounds1.getWidth();
            
            // axis labels
            if (i < 4) {
                g.drawString(text, (int) (total / 4f * i) + margin - textWidth / 
                        2, rect.height - 2);
            }
            
            // vertical grid lines
            if (i < 4) {
                g.drawLine((int) (total / 4f * i) + margin, 16, 
                        (int) (total / 4f * i) + margin, rect.height - 16);
            }
            else {
                // last grid line is moved one pixel left to stay inside the panel
                g.drawLine((int) (total / 4f * i) + margin - 1, 16, 
                        (int) (total / 4f * i) + margin - 1, rect.height - 16);                
            }
        }
        // vertical axis
        for (int i = 0; i <= 4; i++) {
            
            // axis labels - text
            String text = Double.toString(DecimalRounder.roundTo(
                panel.zoomY - (panel.zoomY * i / 2f), 2));
            
            // axis labels - prepare to draw
            Rectangle2D bounds1 = g.getFontMetrics().getStringBounds(text, g);
            int textWidth = (int) bounds1.getWidth();
            
            // axis labels
            g.drawString(text, margin - textWidth - 4, 
            	(int) (vstep * i) + (height - descent) / 2  + 16);
            
            // horizontal grid lines
            g.drawLine(margin, (int) (vstep * i) +16, rect.width - 1, 
                    (int) (vstep * i) + 16);
        }
        
        // Without an impulse only the grid and labels are shown.
        if (panel.effect.impulse == null) {
            return;
        }
        
        // display waveform
        final int[] samples = panel.effect.impulse;
        
        g.setColor(EffectGraph.FOREGROUND);
        int index = 0;
        boolean stop = false;
        // Column x covers samples up to index end, which counts interleaved channels together
        // (sampleRate * channels per zoomX unit); for example, width 300, margin 40, zoomX 0.5,
        // rate 44100 and 2 channels give end = 130 * 0.5 / 260 * 88200 = 22050 at x = 170.
        for (int x = margin; x < rect.width && !stop; x++) {
            int end = (int) (((x - margin) * panel.zoomX / (rect.width - margin)) * 
                panel.effect.sampleRate * panel.effect.channels);
            // Each column always consumes at least one sample, even when end is not past the
            // current index, so a zoomed-in view still draws a line per column.
            float max = (float) samples[index] / Integer.MAX_VALUE;
            float min = (float) samples[index] / Integer.MAX_VALUE;
            index++;
            if (index >= samples.length) {
                stop = true;
            }
            while (index < end && !stop) {
                max = Math.max(max, 
                    (float) samples[index] / Integer.MAX_VALUE);
                min = Math.min(min, 
                    (float) samples[index] / Integer.MAX_VALUE);      
                index++;
                if (index >= samples.length) {
                    stop = true;
                }
            }
            
            // The column in which the samples run out is not drawn, and the loop stops there.
            if (!stop) {
                // The centre line sits at (rect.height - 32) / 2 + 16, and an amplitude of zoomY
                // reaches the grid edge; results are clamped to the plot area. For example, with
                // rect.height 232, a minimum of -0.5 and zoomY 1, y = 100 + 50 + 16 = 166.
                g.drawLine(x, 
                        Math.max(Math.min((int) ((rect.height - 32) / 2 - 
                        ((rect.height - 32) * min / (2f * panel.zoomY)) + 16f), rect.height - 16), 16), 
                    x, 
                    Math.max(Math.min((int) ((rect.height - 32) / 2 - 
                        ((rect.height - 32) * max / (2f * panel.zoomY)) + 16f), rect.height - 16), 16));
            }
        }
        
        // restore hint value
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
    }
}
