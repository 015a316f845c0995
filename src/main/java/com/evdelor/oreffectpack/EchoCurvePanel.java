/*
 * Draws the parent panel's echo taps as a line graph over a grid, with tap delay across on a 0 to
 * 50 scale and tap level up on a 0 to 1000 scale. Every paint reads numTaps, getTapDelay,
 * getTapLevel and selectedEcho through the parent, so the graph follows whatever the parent holds
 * at that moment. The field leftMargin is reset on each paint, so other code in the package that
 * reads it gets the margin from the latest paint.
 */
package com.evdelor.oreffectpack;

import com.evdelor.oreffect.EffectFont;
import com.evdelor.oreffect.EffectGraph;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

/**
 * Provides a panel for displaying and editing the curve for the echoes
 */
public final class EchoCurvePanel extends JPanel
{
    /** The left margin */
    int leftMargin;

    /** Reference to the parent panel */
    private BouncingEchoPanel echoPanel;

    /**
     * Constructs the echo curve panel
     */
    public EchoCurvePanel(BouncingEchoPanel parent, BouncingEcho effect)
    {
        super();

        echoPanel = parent;

        // Background colour
        setBackground(EffectGraph.BACKGROUND);

        // Set tool tip
        setToolTipText(effect.translator.translate(new LongArrayStringDecoder(new long[] {
                -3589554607180850842L, -6645591202392880879L, 6733789094974604237L, 
                3848647014746897700L, -4049639632245155520L}).toString()));

        // Set the cursor to a hand
        setCursor(new Cursor(Cursor.HAND_CURSOR));
    }

    /**
     * Paints the panel
     * @param g the graphics context
     */
    @Override
    public final void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D)g;
        // The previous antialiasing hint is saved here and put back at the end, so the change does
        // not carry over to later drawing with the same context.
        Object antialias = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        Rectangle bounds = getBounds();

        // Clear the panel
        g.setColor(EffectGraph.BACKGROUND);
        g.fillRect(0, 0, bounds.width, bounds.height);

        // Draw the grid
        // The x axis goes from 0 to 50
        // The y axis goes from 0 to 1000
        g.setColor(EffectGraph.GRID);
        g.setFont(EffectFont.SMALLFONT);
        Rectangle2D r;
        // The margin is the width of the widest level label, 1000, plus a 5 pixel gap; r is kept
        // so its height can centre the labels.
        leftMargin = (int)((r = g.getFontMetrics().getStringBounds(
                Integer.toString(1000), g)).getWidth()) + 5;
        int gridStringHeight = (int)r.getHeight();
        LineMetrics lm;
        int gridStringDescent = (int)((lm = g.getFontMetrics().getLineMetrics(new LongArrayStringDecoder(new long[] {
                -5127168551052715050L, 918055907388226860L}).toString(), g)).getHeight() - lm.getAscent());
        // The plot is the panel less the margin across and less 16 pixels top and bottom, split
        // into 10 columns of 5 delay units and 5 rows of 200 level units.
        float width = (bounds.width - leftMargin) / 10f;
        float height = (bounds.height - 32) / 5f; // Show 0-1000
        for(int n = 0; n < 11; n++)
        {
            if(n < 10)
            {
                g.drawLine((int)(width * n) + leftMargin, 16, 
                        (int)(width * n) + leftMargin, bounds.height - 16);
            }
            else
            {
                // At n = 10 the line falls at leftMargin + 10 * width, which equals bounds.width,
                // one pixel past the last visible column, so it is moved one pixel left.
                g.drawLine((int)(width * n) + leftMargin - 1, 16, 
                        (int)(width * n) + leftMargin - 1, bounds.height - 16);
            }
            String zstr = Integer.toString(n * 5);
            if(n < 10)
            {
                int x = (int)((g.getFontMetrics().getStringBounds(zstr, g)).getWidth());
                // The width is measured before the unit text is added, so the label 45 stays
                // centred on its line and the unit runs to the right; the label for 50 is never
                // drawn.
                if(n == 9)
                {
                    zstr += " " + (echoPanel.effect).translator.translate(new LongArrayStringDecoder(new long[] {
                            -5324381161319456286L, 4232180444238528245L}).toString());
                }
                g.drawString(zstr, (int)(width * n) + leftMargin - x / 2, 
                        bounds.height - 2);
            }
        }
        for(int n = 0; n <= 5; n++)
        {
            g.drawLine(leftMargin, (int)(height * n) + 16, 
                    bounds.width - 1, (int)(height * n) + 16);
            int labelWidth = (int)((g.getFontMetrics().getStringBounds(
                    Integer.toString(1000 - n * 200), g)).getWidth());
            g.drawString(Integer.toString(1000 - n * 200), leftMargin - labelWidth - 4, 
                    (int)(height * n) + 16 + (gridStringHeight - gridStringDescent) / 2);
        }

        // Draw lines joining points
        g.setColor(EffectGraph.FOREGROUND);
        // Each pass draws the segment from tap n to tap n + 1 and the box on tap n, so the last
        // tap gets its box after the loop; numTaps must be at least 1 for that step.
        for(int n = 0; n < echoPanel.effect.numTaps - 1; n++)
        {
            // Calculate current point
            float ty = echoPanel.effect.getTapLevel(n);
            float tx = echoPanel.effect.getTapDelay(n);
            // Delay maps to width / 5 pixels per unit, so with width 40 a delay of 25 lies 200
            // pixels right of the margin.
            int x = leftMargin + (int)(tx * width / 5);
            // Level 1000 maps to y = 16 and 0 to the bottom grid line; a level of 600 with height
            // 20 gives 400 * 20 / 200 + 16 = 56.
            int y = (int)((1000 - ty) * height / 200) + 16;

            // Calculate next point
            float nty = echoPanel.effect.getTapLevel(n + 1);
            float ntx = echoPanel.effect.getTapDelay(n + 1);
            int nx = leftMargin + (int)(ntx * width / 5);
            int ny = (int)((1000 - nty) * height / 200) + 16;

            // Draw line
            g.drawLine(x, y, nx, ny);

            // Highlight moving point
            if(echoPanel.selectedEcho == n)
            {
                g.setColor(EffectGraph.HIGHLIGHT);
            }

            // Draw a box around the point
            g.drawRect(x - 2, y - 2, 4, 4);

            if(echoPanel.selectedEcho == n)
            {
                g.setColor(EffectGraph.FOREGROUND);
            }
        }

        // Draw the final point (fixed at the right edge)
        float ty = echoPanel.effect.getTapLevel(echoPanel.effect.numTaps - 1);
        // The last point is always placed at delay 50, the right edge of the plot, whatever its
        // own delay.
        int x = leftMargin + (int)(50 * width / 5);
        int y = (int)((1000 - ty) * height / 200) + 16;
        if(echoPanel.selectedEcho == echoPanel.effect.numTaps - 1)
        {
            g.setColor(EffectGraph.HIGHLIGHT);
        }
        g.drawRect(x - 2, y - 2, 4, 4);
        if(echoPanel.selectedEcho == echoPanel.effect.numTaps - 1)
        {
            g.setColor(EffectGraph.FOREGROUND);
        }

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialias);
    }
}
