/*
 * Draws a compressor's input-to-output curve for one channel on a grid that runs from -50 to 0 on
 * both axes, reading thresholds, ratios, widths, gain, threshold offset and knee amount from
 * panel.compressor on every repaint. paintComponent measures a sample string to size the left
 * margin, then draws the grid, the labels and a diagonal reference line. With two or fewer points
 * it draws one straight segment; with more, it walks consecutive triples of points and rounds each
 * interior corner with a circular arc whose size follows the knee value. Points whose enabled flag
 * is set are outlined in the highlight colour, and antialiasing is switched on for the paint and
 * restored at its end.
 */
package com.evdelor.oreffectpack;

import com.evdelor.oreffect.EffectFont;
import com.evdelor.oreffect.EffectGraph;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

final class CompressorCurvePanel extends JPanel {

	/**
	 * Source of the compressor data; every getter below is called with index to select the
	 * channel.
	 */
	private CompressorPanel panel;
    /**
     * Recomputed on every paint from the measured label width, so it is only meaningful after the
     * first paint.
     */
    int marginLeft;
    /**
     * Channel passed to every compressor getter; fixed at construction.
     */
    private int index;
    
    public CompressorCurvePanel(CompressorPanel control, int index, 
            Compressor compressor) {
        super();
        this.panel = control;
        
    	setBackground(EffectGraph.BACKGROUND);
        
        // create tooltip
        setToolTipText(compressor.localizer.translate(new LongArrayStringDecoder(new long[] {
                2647727145791532458L, 8839057920883140656L, 
                -8176912958822050040L, -4112712086756757368L, 
                -1351759556381507338L, 4300532526500556233L, 
                4792784311237514287L, 6017744630177029282L, 
                2591977972166766235L, -2611468884642908302L}).toString()));                

        this.index = index;
    }
    
    // ---------- methods to override
    // paint
    public final void paintComponent(Graphics g) {
        // paint background
    	super.paintComponent(g);
        Rectangle rect = getBounds();
        g.setColor(EffectGraph.BACKGROUND);
        g.fillRect(0, 0, rect.width, rect.height);
        
        // prepare for drawing
        g.setColor(EffectGraph.GRID);
        g.setFont(EffectFont.SMALLFONT);

        // improve display quality
        Graphics2D g2d = (Graphics2D) g;
        final Object hint = g2d.getRenderingHint(
        		RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(
        		RenderingHints.KEY_ANTIALIASING, 
        		RenderingHints.VALUE_ANTIALIAS_ON);
        
        // get text bounds
        Rectangle2D bounds = g.getFontMetrics().getStringBounds(
                new LongArrayStringDecoder(new long[] {-5127168551052715050L, 918055907388226860L}).toString(),
                g);
        // Labels on the vertical axis are right-aligned to marginLeft - 4, so the extra 5 pixels
        // leave a 1-pixel gap between the widest label and the grid.
        marginLeft = (int) bounds.getWidth() + 5;
        int height = (int) bounds.getHeight();
        LineMetrics metrics = g.getFontMetrics().getLineMetrics(
        		new LongArrayStringDecoder(new long[] {-5127168551052715050L, 918055907388226860L}).toString(),
        		g);
        // This "descent" is line height minus ascent, so it includes leading; (height - descent) /
        // 2 is then used to centre a label's baseline on its grid line.
        int descent = (int) (metrics.getHeight() - metrics.getAscent());
        
        // horizontal axis
        float vstep = (rect.width - marginLeft - 16) / 10f;
        // vstep is the spacing between vertical grid lines and hstep the spacing between
        // horizontal ones; the 16-pixel borders at top, bottom and right frame the plot area.
        float hstep = (rect.height - 32) / 10f;
        for (int i = 0; i < 11; i++) {
            // vertical grid lines
            g.drawLine((int) (vstep * i) + marginLeft, 16, 
                    (int) (vstep * i) + marginLeft, rect.height - 16);
            
            // axis labels - text
            String text;
            if (i != 10) {
            	// Yields -50 + 5i, so the labels run from -50 at the left edge to 0 at i = 10,
            	// which alone gets the unit suffix.
            	text = Integer.toString((int) (-50f - (i * -5f)));
            }
            else {
            	text = Integer.toString((int) (-50f - (i * -5f))) + 
            			new LongArrayStringDecoder(new long[] {-4421202104631269004L, -3012676964282073951L}).toString();
            }
            
            // axis labels - prepare to draw
            Rectangle2D bounds1 = g.getFontMetrics().getStringBounds(text, g);
            int textWidth = (int) bounds1.getWidth();
            
            // axis labels
            g.drawString(text, (int) (vstep * i) + marginLeft - textWidth / 2, 
            		rect.height - 2);
        }
        // vertical axis
        for (int i = 0; i < 11; i++) {
            // horizontal grid lines
            g.drawLine(marginLeft, 16 + (int) (hstep * i), 
                    rect.width - 16, 16 + (int) (hstep * i));
            
            // axis labels - text
            String text;
            if (i != 0) {
            	// Yields -5i, so the top line is labelled 0 (with the suffix) and the bottom line
            	// -50.
            	text = Integer.toString((int) (i * -5f));
            }
            else {
            	text = Integer.toString((int) (i * -5f)) + 
            		   new LongArrayStringDecoder(new long[] {-4421202104631269004L, -3012676964282073951L}).toString();
            }
            
            // axis labels - prepare to draw
            Rectangle2D bounds1 = g.getFontMetrics().getStringBounds(text, g);
            int textWidth = (int) bounds1.getWidth();
            
            // axis labels
            g.drawString(text, marginLeft - textWidth - 4, 
            	(int) (hstep * i) + 16 + (height - descent) / 2);
        }
        
        // axis labels
        bounds = g.getFontMetrics().getStringBounds(
            panel.compressor.localizer.translate(new LongArrayStringDecoder(
                    new long[] {7037976478426739437L, 2079083986368839213L}).toString()),
            g);
        int width = (int) bounds.getWidth();
        g.drawString(
        	panel.compressor.localizer.translate(new LongArrayStringDecoder(
                    new long[] {7037976478426739437L, 2079083986368839213L}).toString()),
            rect.width - 16 - width - 3, rect.height - 16 - 2);
        
        bounds = g.getFontMetrics().getStringBounds(
            panel.compressor.localizer.translate(new LongArrayStringDecoder(
                    new long[] {7932683696426268176L, -8715290900534393514L}).toString()),
            g);
        width = (int) bounds.getWidth();
        g.drawString(
        	panel.compressor.localizer.translate(new LongArrayStringDecoder(
                    new long[] {7932683696426268176L, -8715290900534393514L}).toString()),
            marginLeft + 2, height + 16 + 2);

        // boundary lines
        g.drawLine(marginLeft, rect.height - 16, rect.width - 16, 16);
        
        // display curve
        g.setColor(EffectGraph.FOREGROUND);
        // Both mappings are linear in dB: with W = rect.width - marginLeft - 16, x = marginLeft +
        // W * (t + 50) / 50, so -50 lands on marginLeft and 0 on the right border; for example,
        // marginLeft 40 and width 400 put -25 at x = 212. For y, -50 maps to rect.height - 16 and
        // 0 maps to 16.
        float firstThreshold = panel.compressor.getThreshold(index, 0);
        float firstX = marginLeft - (rect.width - marginLeft - 16) * 
                (firstThreshold - -50f) / -50f;
        float firstLevel = firstThreshold;
        float firstY = 16 + (rect.height - 32) + (rect.height - 32) * 
                (firstLevel - -50f) / -50f;
        // With at most two points there is no interior corner, so no knee is drawn and the offset
        // and gain are not applied.
        if (panel.compressor.getNumPoints(index) <= 2) {
            // single straight segment
            float secondThreshold = panel.compressor.getThreshold(index, 1);
            float secondX = marginLeft - (rect.width - marginLeft - 16) * 
                    (secondThreshold - -50f) / -50f;
            // The output rises by (input span) * width / ratio; for example, thresholds -40 and
            // -10 with width 1 and ratio 2 give a second level of -40 + 30 / 2 = -25.
            float secondLevel = firstLevel + (secondThreshold - firstThreshold) * 
                    panel.compressor.getWidth(index, 1) / 
                    panel.compressor.getRatio(index, 1);
            float secondY = 16 + (rect.height - 32) + (rect.height - 32) * 
                    (secondLevel - -50f) / -50f;
            g.drawLine((int) firstX, (int) firstY, (int) secondX, (int) secondY);
            // The same line is drawn one pixel higher to give the curve a two-pixel thickness,
            // matching the knee arcs drawn below.
            g.drawLine((int) firstX, (int) firstY - 1, (int) secondX, (int) secondY - 1);
            // Colour is switched to the highlight only around the outline of an enabled point and
            // then set back, so later lines stay in the foreground colour.
            if (panel.compressor.isEnabled(index, 0)) {
                g.setColor(EffectGraph.HIGHLIGHT);
            }
            g.drawRect((int) firstX - 2, (int) firstY - 2, 4, 4);
            if (panel.compressor.isEnabled(index, 0)) {
                g.setColor(EffectGraph.FOREGROUND);
            }
            if (panel.compressor.isEnabled(index, 1)) {
                g.setColor(EffectGraph.HIGHLIGHT);
            }
            g.drawRect((int) secondX - 2, (int) secondY - 2, 4, 4);
            if (panel.compressor.isEnabled(index, 1)) {
                g.setColor(EffectGraph.FOREGROUND);
            }
        }
        else {
            // input and output levels of three consecutive points
            float inputStart = Math.min(panel.compressor.getThreshold(index, 0) + 
                    panel.compressor.getThresholdOffset(index), 
                    panel.compressor.getThreshold(index, 0));
            float inputMiddle = panel.compressor.getThreshold(index, 1) + 
                    panel.compressor.getThresholdOffset(index);
            float inputEnd = panel.compressor.getThreshold(index, 2) + 
                    panel.compressor.getThresholdOffset(index);
            // Output starts at input plus gain, and each later output accumulates (input span) *
            // width / ratio from the previous one.
            float outputStart = panel.compressor.getGain(index) + inputStart;
            float outputMiddle = outputStart + (inputMiddle - inputStart) * 
                    panel.compressor.getWidth(index, 1) / 
                    panel.compressor.getRatio(index, 1);
            float outputEnd = outputMiddle + (inputEnd - inputMiddle) * 
                    panel.compressor.getWidth(index, 2) / 
                    panel.compressor.getRatio(index, 2);
            float lastY = 0f;
            float lastX = 0f;
            float endX = 0f;
            float endY = 0f;
            // Each pass handles the window of points point-2, point-1 and point, in that order,
            // rounding the corner at point-1; the window slides forward one point at the end of
            // the pass.
            for (int point = 2; point < panel.compressor.getNumPoints(index); point++) {
                float startX = marginLeft - (rect.width - marginLeft - 16) * 
                        (inputStart - -50f) / -50f;
                float middleX = marginLeft - (rect.width - marginLeft - 16) * 
                        (inputMiddle - -50f) / -50f;
                endX = marginLeft - (rect.width - marginLeft - 16) * 
                        (inputEnd - -50f) / -50f;
                float startY = 16 + (rect.height - 32) + (rect.height - 32) * 
                        (outputStart - -50f) / -50f;
                float middleY = 16 + (rect.height - 32) + (rect.height - 32) * 
                        (outputMiddle - -50f) / -50f;
                endY = 16 + (rect.height - 32) + (rect.height - 32) * 
                        (outputEnd - -50f) / -50f;
                
                // lines through the two segments
                float slope1 = 1000f;
                if (DecimalRounder.roundTo(middleY, 0) != DecimalRounder.roundTo(startY, 0) || 
                        DecimalRounder.roundTo(middleX, 0) != DecimalRounder.roundTo(startX, 0)) {
                    slope1 = (middleY - startY) / (middleX - startX);
                }
                float intercept1 = startY - slope1 * startX;
                float slope2 = 1000f;
                if (DecimalRounder.roundTo(endY, 0) != DecimalRounder.roundTo(middleY, 0) || 
                        DecimalRounder.roundTo(endX, 0) != DecimalRounder.roundTo(middleX, 0)) {
                    slope2 = (endY - middleY) / (endX - middleX);
                }
                float intercept2 = middleY - slope2 * middleX;
                // A tiny non-zero length is used for degenerate segments so the knee fractions
                // below never divide by zero.
                float length1 = 0.001f;
                if (DecimalRounder.roundTo(middleY, 0) != DecimalRounder.roundTo(startY, 0) || 
                        DecimalRounder.roundTo(middleX, 0) != DecimalRounder.roundTo(startX, 0)) {
                    length1 = (float) Math.sqrt((middleY - startY) * (middleY - startY) + 
                            (middleX - startX) * (middleX - startX));
                }
                float length2 = 0.001f;
                if (DecimalRounder.roundTo(endY, 0) != DecimalRounder.roundTo(middleY, 0) || 
                        DecimalRounder.roundTo(endX, 0) != DecimalRounder.roundTo(middleX, 0)) {
                    length2 = (float) Math.sqrt((endY - middleY) * (endY - middleY) + 
                            (endX - middleX) * (endX - middleX));
                }
                
                // knee start and end points
                float minLength = Math.min(length1, length2);
                float knee = panel.compressor.getMix(index);
                float kneeStartX = startX + (middleX - startX) * 
                        (1f - 0.5f * knee * minLength / length1);
                float kneeStartY = slope1 * kneeStartX + intercept1;
                float kneeEndX = middleX + (endX - middleX) * 0.5f * knee * minLength / length2;
                float kneeEndY = slope2 * kneeEndX + intercept2;
                // Slopes equal to three decimals mean there is no real corner, and the
                // perpendiculars below would not meet, so straight pieces are drawn instead.
                if (DecimalRounder.roundTo(slope1, 3) != DecimalRounder.roundTo(slope2, 3)) {
                    // circular arc tangent to both segments
                    float centerX = (kneeStartY + 1f / slope1 * kneeStartX - kneeEndY - 
                            1f / slope2 * kneeEndX) / (1f / slope1 - 1f / slope2);
                    float centerY = -1f / slope1 * centerX + kneeStartY + 1f / slope1 * kneeStartX;
                    float radius = (float) Math.sqrt((centerX - kneeStartX) * (centerX - kneeStartX) + 
                            (centerY - kneeStartY) * (centerY - kneeStartY));
                    int fromX = (int) Math.min(kneeStartX, kneeEndX);
                    int toX = (int) Math.max(kneeStartX, kneeEndX);
                    // The arc is drawn one pixel column at a time from the circle equation, using
                    // a two-pixel vertical stroke per column.
                    for (int x = fromX; x <= toX; x++) {
                        float y;
                        // Screen y grows downward: a centre below the tangent point means the arc
                        // is the upper half of the circle, so the square root is subtracted;
                        // otherwise it is added.
                        if (centerY > kneeStartY) {
                            y = centerY - (float) Math.sqrt(radius * radius - 
                                    (x - centerX) * (x - centerX));
                        }
                        else {
                            y = centerY + (float) Math.sqrt(radius * radius - 
                                    (x - centerX) * (x - centerX));
                        }
                        g.drawLine(x, (int) y, x, (int) y - 1);
                    }
                }
                else {
                    // same slopes, draw straight lines
                    int fromX = (int) Math.min(kneeStartX, kneeEndX);
                    int toX = (int) Math.max(kneeStartX, kneeEndX);
                    // Each straight half is drawn per column on its own line, split at middleX.
                    for (int x = fromX; x <= middleX; x++) {
                        float y = slope1 * x + intercept1;
                        g.drawLine(x, (int) y, x, (int) y - 1);
                    }
                    for (int x = (int) middleX; x <= toX; x++) {
                        float y = slope2 * x + intercept2;
                        g.drawLine(x, (int) y, x, (int) y - 1);
                    }
                }
                
                // first point
                if (panel.compressor.isEnabled(index, point - 2)) {
                    g.setColor(EffectGraph.HIGHLIGHT);
                }
                g.drawRect((int) startX - 2, (int) startY - 2, 4, 4);
                if (panel.compressor.isEnabled(index, point - 2)) {
                    g.setColor(EffectGraph.FOREGROUND);
                }
                
                // line up to the knee
                if (point == 2) {
                    lastX = startX;
                    lastY = startY;
                }
                g.drawLine((int) lastX, (int) lastY, (int) kneeStartX, (int) kneeStartY);
                g.drawLine((int) lastX, (int) lastY - 1, (int) kneeStartX, (int) kneeStartY - 1);
                lastX = kneeEndX;
                lastY = kneeEndY;
                
                // middle and end points
                if (panel.compressor.isEnabled(index, point - 1)) {
                    g.setColor(EffectGraph.HIGHLIGHT);
                }
                g.drawRect((int) middleX - 2, (int) middleY - 2, 4, 4);
                if (panel.compressor.isEnabled(index, point - 1)) {
                    g.setColor(EffectGraph.FOREGROUND);
                }
                if (panel.compressor.isEnabled(index, point)) {
                    g.setColor(EffectGraph.HIGHLIGHT);
                }
                g.drawRect((int) endX - 2, (int) endY - 2, 4, 4);
                if (panel.compressor.isEnabled(index, point)) {
                    g.setColor(EffectGraph.FOREGROUND);
                }
                
                // move to the next point
                if (point < panel.compressor.getNumPoints(index) - 1) {
                    inputStart = inputMiddle;
                    inputMiddle = inputEnd;
                    inputEnd = panel.compressor.getThreshold(index, point + 1) + 
                            panel.compressor.getThresholdOffset(index);
                    // The last point's threshold is taken without the offset, while interior
                    // points are shifted by it.
                    if (point == panel.compressor.getNumPoints(index) - 2) {
                        inputEnd = panel.compressor.getThreshold(index, point + 1);
                    }
                    outputStart = outputMiddle;
                    outputMiddle = outputEnd;
                    outputEnd += (inputEnd - inputMiddle) * 
                            panel.compressor.getWidth(index, point + 1) / 
                            panel.compressor.getRatio(index, point + 1);
                }
            }
            // Closes the curve with a straight stretch from the last knee end to the final point.
            g.drawLine((int) lastX, (int) lastY, (int) endX, (int) endY);
            g.drawLine((int) lastX, (int) lastY - 1, (int) endX, (int) endY - 1);
        }
        
        // restore hint value
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
    }
}
