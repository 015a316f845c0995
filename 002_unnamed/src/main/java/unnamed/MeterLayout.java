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
        Insets i = parent.getInsets();
        Dimension lamp = panel.leftLamp.getPreferredSize();
        Dimension meter = panel.leftMeter.getPreferredSize();
        return new Dimension(i.left + i.right + 2 * Math.max(lamp.width, meter.width) + 2, i.top + i.bottom + lamp.height + meter.height + 2);
    }

    @Override
    public final Dimension minimumLayoutSize(Container parent)
    {
        return preferredLayoutSize(parent);
    }

    @Override
    public final void layoutContainer(Container parent)
    {
        Insets i = parent.getInsets();
        int width = (parent.getWidth() - i.left - i.right - 2) / 2;
        int lampHeight = panel.leftLamp.getPreferredSize().height;
        int meterHeight = parent.getHeight() - i.top - i.bottom - lampHeight - 2;

        panel.leftLamp.setBounds(i.left, i.top, width, lampHeight);
        panel.rightLamp.setBounds(i.left + width + 2, i.top, width, lampHeight);
        panel.leftMeter.setBounds(i.left, i.top + lampHeight + 2, width, meterHeight);
        panel.rightMeter.setBounds(i.left + width + 2, i.top + lampHeight + 2, width, meterHeight);
    }
}
