package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;
import java.util.Arrays;
import java.util.List;

/**
 * Fixed cyclic tab order over the settings dialog's controls, top to bottom; the last wraps to the
 * first. Components outside the cycle lead to the first control.
 */
class FocusOrder extends ContainerOrderFocusTraversalPolicy
{
    /**
     * Arrays.asList gives a fixed-size list, so the cycle cannot grow after construction.
     */
    private List<Component> order;

    // the byte argument is ignored
    FocusOrder(AudioSettingsDialog dialog, byte ignored)
    {
        order = Arrays.asList(new Component[]{dialog.openButton, dialog.rateCombo, dialog.frequencyField,
            dialog.frequencySlider, dialog.ratioField, dialog.ratioSlider, dialog.levelSlider, dialog.okButton,
            dialog.cancelButton});
    }

    @Override
    public Component getDefaultComponent(Container aContainer)
    {
        return order.get(0);
    }

    @Override
    public Component getFirstComponent(Container aContainer)
    {
        return order.get(0);
    }

    @Override
    public Component getLastComponent(Container aContainer)
    {
        return order.get(order.size() - 1);
    }

    @Override
    public Component getComponentAfter(Container aContainer, Component aComponent)
    {
        // For a component outside the cycle indexOf gives -1, and -1 + 1 selects the first
        // control.
        return order.get((order.indexOf(aComponent) + 1) % order.size());
    }

    @Override
    public Component getComponentBefore(Container aContainer, Component aComponent)
    {
        int index = order.indexOf(aComponent);
        // A component outside the cycle gives index -1 and, like the first control, steps back to
        // the last one.
        return order.get(index <= 0 ? order.size() - 1 : index - 1);
    }
}
