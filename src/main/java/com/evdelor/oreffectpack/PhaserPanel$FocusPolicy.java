/*
 * Sets keyboard focus order for a PhaserPanel from whichever tab is selected. On tab index 0 the
 * cycle runs from tabbedPane through the frequency, depth, rate, feedback, resonance and sweep
 * controls, each field before its slider, to stereoLinkedCheckBox and back to tabbedPane, and
 * backward movement walks that chain in reverse. On any other index, forward movement runs from
 * tabbedPane through spread, stereo spread, low cut, high cut, dry mix and wet mix, then
 * stereoLinkedCheckBox, back to tabbedPane. A component outside the chain maps to tabbedPane in
 * both directions, so focus returns to the tab strip.
 */
package com.evdelor.oreffectpack;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

/** Focus policy
 */
class PhaserPanel$FocusPolicy extends ContainerOrderFocusTraversalPolicy
{
    /**
     * Read on every call, so the order always follows the tab selected at that moment; components
     * are matched by identity against the panel's fields.
     */
    private PhaserPanel panel;
    PhaserPanel$FocusPolicy(PhaserPanel p)
    {
        panel = p;
    }
    /** Get default component
     * @param container    component container
     * @return         focus component
     */
    public Component getDefaultComponent(Container container)
    {
            // Focus entering the panel lands on the tab strip, the same component
            // getFirstComponent returns.
            return panel.tabbedPane;
    }
    /** Get last for focus cycle root
     */
    public Component getLastComponent(Container container)
    {
        // The end of the cycle depends on the tab: stereoLinkedCheckBox on index 0, wetMixSlider
        // on any other index.
        if (panel.tabbedPane.getSelectedIndex() == 0)
            return panel.stereoLinkedCheckBox;
        else
            return panel.wetMixSlider;
    }
    /** Get first for focus cycle root
     */
    public Component getFirstComponent(Container container)
    {
            // Matches the default component, so the forward cycle on either tab begins at the tab
            // strip.
            return panel.tabbedPane;
    }
    /** Get component before a component within focus cycle
     */
    public Component getComponentBefore(Container container, Component component)
    {
        // On index 0 each branch returns the predecessor, giving the exact reverse of the forward
        // chain in getComponentAfter and ending at tabbedPane.
        if (panel.tabbedPane.getSelectedIndex() == 0) {
            // Going backward each slider comes before its field, for example stereoLinkedCheckBox,
            // sweepOffsetSlider, sweepOffsetField, sweepDepthSlider.
            if (component == panel.stereoLinkedCheckBox)
                return panel.sweepOffsetSlider;
            else if (component == panel.sweepOffsetSlider)
                return panel.sweepOffsetField;
            else if (component == panel.sweepOffsetField)
                return panel.sweepDepthSlider;
            else if (component == panel.sweepDepthSlider)
                return panel.sweepDepthField;
            else if (component == panel.sweepDepthField)
                return panel.resonanceSlider;
            else if (component == panel.resonanceSlider)
                return panel.resonanceField;
            else if (component == panel.resonanceField)
                return panel.feedbackSlider;
            else if (component == panel.feedbackSlider)
                return panel.feedbackField;
            else if (component == panel.feedbackField)
                return panel.rateSlider;
            else if (component == panel.rateSlider)
                return panel.rateField;
            else if (component == panel.rateField)
                return panel.depthSlider;
            else if (component == panel.depthSlider)
                return panel.depthField;
            else if (component == panel.depthField)
                return panel.endFrequencySlider;
            else if (component == panel.endFrequencySlider)
                return panel.endFrequencyField;
            else if (component == panel.endFrequencyField)
                return panel.startFrequencySlider;
            else if (component == panel.startFrequencySlider)
                return panel.startFrequencyField;
            else if (component == panel.startFrequencyField)
                return panel.tabbedPane;
            else
                return panel.tabbedPane;
        } else {
            // On any other index the backward chain starts at wetMixSlider and ends with
            // spreadField returning tabbedPane; any component not named here also returns
            // tabbedPane.
            if (component == panel.wetMixSlider)
                return panel.wetMixField;
            else if (component == panel.wetMixField)
                return panel.dryMixSlider;
            else if (component == panel.dryMixSlider)
                return panel.dryMixField;
            else if (component == panel.dryMixField)
                return panel.highCutSlider;
            else if (component == panel.highCutSlider)
                return panel.highCutField;
            else if (component == panel.highCutField)
                return panel.lowCutSlider;
            else if (component == panel.lowCutSlider)
                return panel.lowCutField;
            else if (component == panel.lowCutField)
                return panel.stereoSpreadSlider;
            else if (component == panel.stereoSpreadSlider)
                return panel.stereoSpreadField;
            else if (component == panel.stereoSpreadField)
                return panel.spreadSlider;
            else if (component == panel.spreadSlider)
                return panel.spreadField;
            else if (component == panel.spreadField)
                return panel.tabbedPane;
            else
                return panel.tabbedPane;
        }
    }
    /** Get component after a component within focus cycle
     */
    public Component getComponentAfter(Container container, Component component)
    {
        // Going forward each field comes before its slider, so tabbing from startFrequencyField
        // moves to startFrequencySlider before endFrequencyField.
        if (panel.tabbedPane.getSelectedIndex() == 0) {
            // From the tab strip, focus enters the first control of the selected tab.
            if (component == panel.tabbedPane)
                return panel.startFrequencyField;
            else if (component == panel.startFrequencyField)
                return panel.startFrequencySlider;
            else if (component == panel.startFrequencySlider)
                return panel.endFrequencyField;
            else if (component == panel.endFrequencyField)
                return panel.endFrequencySlider;
            else if (component == panel.endFrequencySlider)
                return panel.depthField;
            else if (component == panel.depthField)
                return panel.depthSlider;
            else if (component == panel.depthSlider)
                return panel.rateField;
            else if (component == panel.rateField)
                return panel.rateSlider;
            else if (component == panel.rateSlider)
                return panel.feedbackField;
            else if (component == panel.feedbackField)
                return panel.feedbackSlider;
            else if (component == panel.feedbackSlider)
                return panel.resonanceField;
            else if (component == panel.resonanceField)
                return panel.resonanceSlider;
            else if (component == panel.resonanceSlider)
                return panel.sweepDepthField;
            else if (component == panel.sweepDepthField)
                return panel.sweepDepthSlider;
            else if (component == panel.sweepDepthSlider)
                return panel.sweepOffsetField;
            else if (component == panel.sweepOffsetField)
                return panel.sweepOffsetSlider;
            else if (component == panel.sweepOffsetSlider)
                return panel.stereoLinkedCheckBox;
            else if (component == panel.stereoLinkedCheckBox)
                return panel.tabbedPane;
            else
                return panel.tabbedPane;
        } else {
            // Here the chain runs from spreadField through wetMixSlider and then
            // stereoLinkedCheckBox before returning to tabbedPane; a component not listed also
            // returns tabbedPane.
            if (component == panel.tabbedPane)
                return panel.spreadField;
            else if (component == panel.spreadField)
                return panel.spreadSlider;
            else if (component == panel.spreadSlider)
                return panel.stereoSpreadField;
            else if (component == panel.stereoSpreadField)
                return panel.stereoSpreadSlider;
            else if (component == panel.stereoSpreadSlider)
                return panel.lowCutField;
            else if (component == panel.lowCutField)
                return panel.lowCutSlider;
            else if (component == panel.lowCutSlider)
                return panel.highCutField;
            else if (component == panel.highCutField)
                return panel.highCutSlider;
            else if (component == panel.highCutSlider)
                return panel.dryMixField;
            else if (component == panel.dryMixField)
                return panel.dryMixSlider;
            else if (component == panel.dryMixSlider)
                return panel.wetMixField;
            else if (component == panel.wetMixField)
                return panel.wetMixSlider;
            else if (component == panel.wetMixSlider)
                return panel.stereoLinkedCheckBox;
            else if (component == panel.stereoLinkedCheckBox)
                return panel.tabbedPane;
            else
                return panel.tabbedPane;
        }
    }
}
