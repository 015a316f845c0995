/*
 * Sizes and places a meter panel's four children: two lamps in a row across the top and two meters
 * filling the space below them, in equal left and right columns with a 2-pixel gap between the
 * columns and between the rows. The children are taken from the panel passed to the constructor,
 * not from the container's component list, so the parent is used only for its insets and size.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

// lays out a meter panel: the two lamps side by side on top, the two meters below them
final class MeterLayout implements LayoutManager
{
    // the panel laid out
    private MeterPanel panel;

    // constructor stores the panel
    MeterLayout(MeterPanel panel)
    {
        this.panel = panel;
    }

    /**
     * Nothing to record here, since the children are found through the panel's fields.
     */
    @Override
    public final void addLayoutComponent(String name, Component comp)
    {
    }

    @Override
    public final void removeLayoutComponent(Component comp)
    {
    }

    @Override
    public final Dimension preferredLayoutSize(Container parent)
    {
        Insets insets = parent.getInsets();
        Dimension lamp = panel.leftLamp.getPreferredSize();
        Dimension meter = panel.leftMeter.getPreferredSize();
        // With no insets, a 10x8 lamp and a 12x100 meter give 2*12+2 = 26 wide and 8+100+2 = 110
        // high.
        return new Dimension(insets.left + insets.right + 2 * Math.max(lamp.width, meter.width) + 2, insets.top + insets.bottom + lamp.height + meter.height + 2);
    }

    @Override
    public final Dimension minimumLayoutSize(Container parent)
    {
        // The minimum is the preferred size, so the layout never asks for less room.
        return preferredLayoutSize(parent);
    }

    @Override
    public final void layoutContainer(Container parent)
    {
        Insets insets = parent.getInsets();
        // The columns share the inner width less the gap, and integer division drops an odd pixel:
        // an inner width of 27 gives two columns of 12.
        int width = (parent.getWidth() - insets.left - insets.right - 2) / 2;
        int lampHeight = panel.leftLamp.getPreferredSize().height;
        // The meters take all the height left below the lamps and the gap.
        int meterHeight = parent.getHeight() - insets.top - insets.bottom - lampHeight - 2;

        panel.leftLamp.setBounds(insets.left, insets.top, width, lampHeight);
        panel.rightLamp.setBounds(insets.left + width + 2, insets.top, width, lampHeight);
        panel.leftMeter.setBounds(insets.left, insets.top + lampHeight + 2, width, meterHeight);
        panel.rightMeter.setBounds(insets.left + width + 2, insets.top + lampHeight + 2, width, meterHeight);
    }
}
