/*
 * Draws the parent panel's echo train as vertical lines along a time axis, each line shorter than
 * the one before by the effect's decay factor. The total time is the sum of interpolatedLevel over
 * tapCount taps; it labels the time axis and scales the gap before each line, so the last line
 * lands at the right edge.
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

/**
 * Provides a panel which displays the decay of the echos over time
 */
public final class EchoDecayPanel extends JPanel
{
    /**
     * Reference to the parent panel
     */
    private BouncingEchoPanel echoPanel;

    /**
     * Constructs the echo decay panel
     */
    public EchoDecayPanel(BouncingEchoPanel parent, BouncingEcho effect)
    {
        super();

        echoPanel = parent;

        setBackground(EffectGraph.BACKGROUND);
        setToolTipText(effect.translator.translate(new LongArrayStringDecoder(new long[] {
                9131387202594888097L, -5129785996615286776L, 1350533968881118712L}).toString()));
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
        Object antialias = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Calculate the total delay within the echos
        float ttime = 0;
        for(int n = 0; n < echoPanel.effect.tapCount; n++)
        {
            ttime += echoPanel.effect.interpolatedLevel(n);
        }

        Rectangle bounds = getBounds();

        // Clear the panel
        g.setColor(EffectGraph.BACKGROUND);
        g.fillRect(0, 0, bounds.width, bounds.height);

        // Make the grid 5 ticks in the horizontal direction (time) and 5 ticks in the vertical direction
        g.setColor(EffectGraph.GRID);
        g.setFont(EffectFont.SMALLFONT);
        Rectangle2D r;
        // The margin fits the widest level label, 100, plus a 5 pixel gap; r is kept so its height
        // can centre the labels.
        int leftMargin = (int)((r = g.getFontMetrics().getStringBounds(
                Integer.toString(100), g)).getWidth()) + 5;
        int gridStringHeight = (int)r.getHeight();
        LineMetrics lm;
        int gridStringDescent = (int)((lm = g.getFontMetrics().getLineMetrics(new LongArrayStringDecoder(new long[] {
                -5127168551052715050L, 918055907388226860L}).toString(), g)).getHeight() - lm.getAscent());
        for(int n = 0; n < 6; n++)
        {
            // Row lines sit at 16 + (height - 32) * n / 5 in integer arithmetic; with a panel
            // height of 132 that gives 16, 36, 56, 76, 96 and 116.
            g.drawLine(leftMargin, (bounds.height - 32) * n / 5 + 16, bounds.width - 1, 
                    (bounds.height - 32) * n / 5 + 16);
            int labelWidth = (int)((g.getFontMetrics().getStringBounds(
                    Integer.toString(100 - (n * 20)), g)).getWidth());
            g.drawString(Integer.toString(100 - (n * 20)), leftMargin - labelWidth - 4, 
                    (bounds.height - 32) * n / 5 + 16 + (gridStringHeight - gridStringDescent) / 2);
        }
        for(int n = 0; n < 6; n++)
        {
            if(n < 5)
            {
                g.drawLine((int)(leftMargin + (float)(bounds.width - leftMargin) * n / 5f), 
                        16, 
                        (int)(leftMargin + (float)(bounds.width - leftMargin) * n / 5f), 
                        bounds.height - 16);
            }
            else
            {
                // The sixth line would land at bounds.width, one pixel off the panel, so it is
                // drawn one pixel left.
                g.drawLine((int)(leftMargin + (float)(bounds.width - leftMargin) * n / 5f) - 1, 
                        16, 
                        (int)(leftMargin + (float)(bounds.width - leftMargin) * n / 5f) - 1, 
                        bounds.height - 16);
            }
            // Labels are the total time split into fifths and truncated; with a total of 500 they
            // read 0 ms, 100, 200, 300 and 400, and the label at the right edge is not drawn.
            String s = Integer.toString((int)(n * ttime / 5f));
            if(n == 0)
            {
                s += " ms";
            }            
            if(n < 5)
            {
                int x = (int)((g.getFontMetrics().getStringBounds(s, g)).getWidth());
                g.drawString(s, (int)(leftMargin + (float)(bounds.width - leftMargin) * n / 5f) - x / 2, 
                        bounds.height - 2);
            }
        }

        // Draw the start line in the highlight colour
        float x = leftMargin;
        float y = 16;
        g.setColor(EffectGraph.HIGHLIGHT);
        g.drawLine(leftMargin, 16, leftMargin, bounds.height - 16);

        // Draw the decay factor graph
        g.setColor(EffectGraph.FOREGROUND);
        // Each echo is a vertical line at its delay, its height reduced by the decay factor
        for(int n = 0; n < echoPanel.effect.tapCount; n++)
        {
            // Each tap moves x right by its share of the total time; with a plot 400 pixels wide,
            // a total of 500 and a tap of 100 it moves 80 pixels.
            x += ((bounds.width - leftMargin) * echoPanel.effect.interpolatedLevel(n)) / ttime;
            // The previous line's height as a fraction of the plot is multiplied by decay and
            // turned back into a y value; with decay 0.5 the first line is half the plot high and
            // the second a quarter.
            y = (1 - ((float)(bounds.height - 32 - (y - 16)) / 
                (bounds.height - 32)) * echoPanel.effect.decay) * (bounds.height - 32) + 16;
            // Each line runs from its decayed height down to the bottom grid line.
            g.drawLine((int)x, (int)y, (int)x, bounds.height - 16);
        }

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialias);
    }
}
