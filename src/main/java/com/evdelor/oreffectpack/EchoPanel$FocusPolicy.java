/*
 * Supplies a fixed keyboard focus order over seventeen of EchoPanel's controls, reading the
 * panel's package-private fields at each call rather than caching them. Forward order runs down
 * the left channel's delay and feedback field and slider pairs and its check box. It then does the
 * same for the right channel, then enabledBox, the count pair, the dry mix pair and the wet mix
 * pair. It wraps from wetMixSlider back to leftDelayField. Backward order is the exact reverse,
 * and any component outside the chain maps to leftDelayField in both directions.
 */
package com.evdelor.oreffectpack;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

/**
 * Overrides the first, last, default, before and after lookups, so the order in which components
 * were added to the panel's containers plays no part in traversal.
 */
class EchoPanel$FocusPolicy extends ContainerOrderFocusTraversalPolicy {
    /**
     * The panel's control fields are read on every lookup, so all of them must exist before
     * traversal starts; EchoPanel installs this policy only after creating every control in its
     * constructor.
     */
    private EchoPanel panel;

    EchoPanel$FocusPolicy(EchoPanel panel) {
        this.panel = panel;
    }

    /**
     * All five lookups ignore the container argument; the answer depends only on the panel's
     * fields.
     */
    public Component getDefaultComponent(Container aContainer) {
        return panel.leftDelayField;
    }

    public Component getLastComponent(Container aContainer) {
        return panel.wetMixSlider;
    }

    public Component getFirstComponent(Container aContainer) {
        return panel.leftDelayField;
    }

    /**
     * Example: from countSlider the previous component is countField, and from leftDelayField it
     * wraps to wetMixSlider, mirroring getComponentAfter.
     */
    public Component getComponentBefore(Container aContainer, Component aComponent) {
        if (aComponent == panel.wetMixSlider)
            return panel.wetMixField;
        else if (aComponent == panel.wetMixField)
            return panel.dryMixSlider;
        else if (aComponent == panel.dryMixSlider)
            return panel.dryMixField;
        else if (aComponent == panel.dryMixField)
            return panel.countSlider;
        else if (aComponent == panel.countSlider)
            return panel.countField;
        else if (aComponent == panel.countField)
            return panel.enabledBox;
        else if (aComponent == panel.enabledBox)
            return panel.rightEnabledBox;
        else if (aComponent == panel.rightEnabledBox)
            return panel.rightFeedbackSlider;
        else if (aComponent == panel.rightFeedbackSlider)
            return panel.rightFeedbackField;
        else if (aComponent == panel.rightFeedbackField)
            return panel.rightDelaySlider;
        else if (aComponent == panel.rightDelaySlider)
            return panel.rightDelayField;
        else if (aComponent == panel.rightDelayField)
            return panel.leftEnabledBox;
        else if (aComponent == panel.leftEnabledBox)
            return panel.leftFeedbackSlider;
        else if (aComponent == panel.leftFeedbackSlider)
            return panel.leftFeedbackField;
        else if (aComponent == panel.leftFeedbackField)
            return panel.leftDelaySlider;
        else if (aComponent == panel.leftDelaySlider)
            return panel.leftDelayField;
        else if (aComponent == panel.leftDelayField)
            return panel.wetMixSlider;
        else
            return panel.leftDelayField;
    }

    /**
     * Comparisons are by reference, so only the exact field instances match; a null or unlisted
     * component falls through to the final else.
     */
    public Component getComponentAfter(Container aContainer, Component aComponent) {
        if (aComponent == panel.leftDelayField)
            return panel.leftDelaySlider;
        else if (aComponent == panel.leftDelaySlider)
            return panel.leftFeedbackField;
        else if (aComponent == panel.leftFeedbackField)
            return panel.leftFeedbackSlider;
        else if (aComponent == panel.leftFeedbackSlider)
            return panel.leftEnabledBox;
        else if (aComponent == panel.leftEnabledBox)
            return panel.rightDelayField;
        else if (aComponent == panel.rightDelayField)
            return panel.rightDelaySlider;
        else if (aComponent == panel.rightDelaySlider)
            return panel.rightFeedbackField;
        else if (aComponent == panel.rightFeedbackField)
            return panel.rightFeedbackSlider;
        else if (aComponent == panel.rightFeedbackSlider)
            return panel.rightEnabledBox;
        else if (aComponent == panel.rightEnabledBox)
            return panel.enabledBox;
        else if (aComponent == panel.enabledBox)
            return panel.countField;
        else if (aComponent == panel.countField)
            return panel.countSlider;
        else if (aComponent == panel.countSlider)
            return panel.dryMixField;
        else if (aComponent == panel.dryMixField)
            return panel.dryMixSlider;
        else if (aComponent == panel.dryMixSlider)
            return panel.wetMixField;
        else if (aComponent == panel.wetMixField)
            return panel.wetMixSlider;
        else if (aComponent == panel.wetMixSlider)
            return panel.leftDelayField;
        else
            return panel.leftDelayField;
    }
}
