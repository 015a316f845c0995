package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

// a bar that shows one channel's level
final class Meter extends JComponent
{
    // color of the bar, and of the bar while the owner is muted
    private static final Color barColor = new Color(0,200,0);
    private static final Color mutedColor = new Color(100,100,100);

    // the panel that owns the meter
    private MeterPanel owner;

    // the level shown, full scale 1.0
    float level;

    // constructor stores the owner
    Meter(MeterPanel owner)
    {
        this.owner = owner;
        this.level = 0.0f;
        setPreferredSize(new Dimension(12,100));
    }

    // draws the bar from the bottom up
    @Override
    protected final void paintComponent(Graphics g)
    {
        g.setColor(MeterPanel.blackColor);
        g.fillRect(0, 0, getWidth(), getHeight());

        // Levels above 1.0 are capped so the bar never runs past the top. For example, level 0.5
        // on a 100-pixel meter fills the lower 50 pixels, starting at y = 50.
        int height = (int)(Math.min(level, 1.0f) * getHeight());
        // The owner's flag is read on every paint, so a change to muted shows at the next repaint.
        g.setColor(owner.muted ? mutedColor : barColor);
        g.fillRect(0, getHeight() - height, getWidth(), height);
    }
}
