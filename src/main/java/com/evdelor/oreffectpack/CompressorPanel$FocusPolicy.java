/*
 * Gives keyboard focus in the compressor panel a fixed, hand-written order in place of the
 * container order. Each step finds the current component by identity among the fields of the
 * owning CompressorPanel: its tabs, the three band control panels in bandPanels (tab indices 0 to
 * 2) and the crossover panel envelopePanel (tab index 3). Forward focus goes from the tab strip to
 * the first control of the selected tab, walks each control in turn and returns to the tabs, and
 * backward focus runs the same chain in reverse. Controls that may be disabled are skipped by
 * checking isEnabled. Both stepping methods also write the selected tab index into the owner's
 * selectedBand.
 */
package com.evdelor.oreffectpack;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

// Defines the order in which the UI controls gets focus with keyboard navigation
class CompressorPanel$FocusPolicy extends ContainerOrderFocusTraversalPolicy {

    /**
     * Every lookup reads the public fields of this panel; it is set once in the constructor, and
     * the policy keeps no other state.
     */
    private CompressorPanel owner;

   /**
    * Built by the CompressorPanel constructor after tabs, bandPanels and envelopePanel exist,
    * since every method here dereferences them.
    */
   CompressorPanel$FocusPolicy( CompressorPanel panel) {
       super();
        owner = panel;
    }
    
    /**
     * The default and first component are both the tab strip, so focus that enters the panel lands
     * on the tabs before any control.
     */
    public Component getDefaultComponent(Container focusCycleRoot) {
        return owner.tabs;
    }
    
    /**
     * Has to match what getComponentBefore returns from the tabs, but reads the index from the tab
     * strip and not from selectedBand: tab 1 yields bandPanels[1].midSideBox, and tab 3 yields the
     * crossover highFreqSlider.
     */
    public Component getLastComponent(Container focusCycleRoot) {
        // return the last component of the selected tab
        if (owner.tabs.getSelectedIndex() < 3) {
            return owner.bandPanels[ owner.tabs.getSelectedIndex() ].midSideBox;
        } else {
            return owner.envelopePanel.highFreqSlider;
        }
    }
    
    /**
     * Same as the default component, which makes the tab strip the point of the cycle that both
     * stepping methods return to.
     */
    public Component getFirstComponent(Container focusCycleRoot) {
        return owner.tabs;
    }
    
    /**
     * Returns the control that backward traversal moves to, the exact reverse of
     * getComponentAfter; a component found in neither chain falls back to the tabs.
     */
    public Component getComponentBefore( Container focusCycleRoot, Component current ) {

        // From the tabs to the last control of the selected tab
        if (current == owner.tabs) {
            if (owner.tabs.getSelectedIndex() < 3) {
                // Uses selectedBand, which stateChanged keeps equal to the selected tab index, so
                // stepping back from the tabs lands on that band's midSideBox.
                return owner.bandPanels[owner.selectedBand].midSideBox;
            } else {
                return owner.envelopePanel.highFreqSlider;
            }
        }
        
        if (owner.tabs.getSelectedIndex() < 3) {
            // Refreshes the owner's selectedBand from the tab strip so every comparison below
            // targets the visible band; the write stays on the owner after this call.
            owner.selectedBand = owner.tabs.getSelectedIndex();
            if (current == owner.bandPanels[owner.selectedBand].midSideBox) {
                // Focus depends on whether the stereo link is enabled
                if (owner.bandPanels[owner.selectedBand].stereoLinkBox.isEnabled()) {
                    return owner.bandPanels[owner.selectedBand].stereoLinkBox;
                } else {
                    // A disabled stereoLinkBox cannot take focus, so the chain goes straight to
                    // resetButton; getComponentAfter makes the mirror skip from resetButton to
                    // midSideBox.
                    return owner.bandPanels[owner.selectedBand].resetButton;
                }
            } else if (current == owner.bandPanels[owner.selectedBand].stereoLinkBox) {
                return owner.bandPanels[owner.selectedBand].resetButton;
            } else if (current == owner.bandPanels[owner.selectedBand].resetButton) {
                return owner.bandPanels[owner.selectedBand].removeButton;
            } else if (current == owner.bandPanels[owner.selectedBand].removeButton) {
                // Focus depends on whether the mix controls are enabled
                if (owner.bandPanels[owner.selectedBand].mixSlider.isEnabled()) {
                    return owner.bandPanels[owner.selectedBand].mixSlider;
                } else {
                    // With detector mode 0, updateData disables both mixField and mixSlider, so
                    // focus jumps from removeButton to enableRadio.
                    return owner.bandPanels[owner.selectedBand].enableRadio;
                }
            } else if (current == owner.bandPanels[owner.selectedBand].mixSlider) {
                return owner.bandPanels[owner.selectedBand].mixField;
            } else if (current == owner.bandPanels[owner.selectedBand].mixField) {
                return owner.bandPanels[owner.selectedBand].enableRadio;
            } else if (current == owner.bandPanels[owner.selectedBand].enableRadio) {
                return owner.bandPanels[owner.selectedBand].disableRadio;
            } else if (current == owner.bandPanels[owner.selectedBand].disableRadio) {
                return owner.bandPanels[owner.selectedBand].kneeSlider;
            } else if (current ==  owner.bandPanels[owner.selectedBand].kneeSlider) {
                return owner.bandPanels[owner.selectedBand].kneeField;
            } else if (current == owner.bandPanels[owner.selectedBand].kneeField) {
                return owner.bandPanels[owner.selectedBand].releaseSlider;
            } else if (current == owner.bandPanels[owner.selectedBand].releaseSlider) {
                return owner.bandPanels[owner.selectedBand].releaseField;
            } else if (current == owner.bandPanels[owner.selectedBand].releaseField) {
                return owner.bandPanels[owner.selectedBand].attackSlider;
            } else if (current == owner.bandPanels[owner.selectedBand].attackSlider) {
                return owner.bandPanels[owner.selectedBand].attackField;
            } else if (current == owner.bandPanels[owner.selectedBand].attackField) {
                // Focus depends on whether the thresholdSlider is enabled
                if (owner.bandPanels[owner.selectedBand].thresholdSlider.isEnabled()) {
                    return owner.bandPanels[owner.selectedBand].thresholdSlider;
                } else {
                    // updateData disables thresholdSlider and thresholdField together for a band's
                    // first and last curve point, so testing the slider alone covers both, and
                    // focus goes from attackField to outputGainSlider.
                    return owner.bandPanels[owner.selectedBand].outputGainSlider;
                }
            } else if (current == owner.bandPanels[owner.selectedBand].thresholdSlider) {
                return owner.bandPanels[owner.selectedBand].thresholdField;
            } else if (current == owner.bandPanels[owner.selectedBand].thresholdField) {
                return owner.bandPanels[owner.selectedBand].outputGainSlider;
            } else if (current == owner.bandPanels[owner.selectedBand].outputGainSlider) {
                return owner.bandPanels[owner.selectedBand].outputGainField;
            } else if (current == owner.bandPanels[owner.selectedBand].outputGainField) {
                return owner.bandPanels[owner.selectedBand].inputGainSlider;
            } else if (current == owner.bandPanels[owner.selectedBand].inputGainSlider) {
                return owner.bandPanels[owner.selectedBand].inputGainField;
            } else if (current == owner.bandPanels[owner.selectedBand].inputGainField) {
                return owner.bandPanels[owner.selectedBand].balanceSlider;
            } else if (current == owner.bandPanels[owner.selectedBand].balanceSlider) {
                return owner.bandPanels[owner.selectedBand].ratioSlider;
            } else if (current == owner.bandPanels[owner.selectedBand].ratioSlider) {
                // ratioSlider is the first control of a band tab, so stepping back from it leaves
                // the tab for the tab strip.
                return owner.tabs;
            }
        }
        // Reached on the crossover tab, and also on a band tab when current matched none of that
        // band's controls.
        if (current == owner.envelopePanel.highFreqSlider) {
            return owner.envelopePanel.highFreqField;
        } else if (current == owner.envelopePanel.highFreqField) {
            return owner.envelopePanel.lowFreqSlider;
        } else if (current == owner.envelopePanel.lowFreqSlider) {
            return owner.envelopePanel.lowFreqField;
        } else if (current == owner.envelopePanel.lowFreqField) {
            return owner.envelopePanel.parallelCheckBox;
        } else if (current == owner.envelopePanel.parallelCheckBox) {
            // parallelCheckBox is the first crossover control; linkCheckBox is not listed, so
            // focus on it also leads back to the tabs.
            return owner.tabs;
        }
        
        // Fallback for any unlisted component, so an unmatched component never yields null.
        return owner.tabs;
    }
    
    /**
     * Forward order on a band tab runs from ratioSlider to midSideBox, then back to the tabs. On
     * the crossover tab it runs from parallelCheckBox to highFreqSlider.
     */
    public Component getComponentAfter( Container focusCycleRoot, Component current ) {

        // From the tabs to the first control of the selected tab
        if (current == owner.tabs) {
            if (owner.tabs.getSelectedIndex() < 3) {
                // Enters a band tab at ratioSlider; like the backward case, this relies on
                // stateChanged having kept selectedBand current.
                return owner.bandPanels[owner.selectedBand].ratioSlider;
            } else {
                return owner.envelopePanel.parallelCheckBox;
            }
        }
        
        if (owner.tabs.getSelectedIndex() < 3) {
            // Resynchronizes selectedBand the same way getComponentBefore does, before any
            // comparison, so the chain uses the visible band.
            owner.selectedBand = owner.tabs.getSelectedIndex();
            if (current == owner.bandPanels[owner.selectedBand].ratioSlider) {
                return owner.bandPanels[owner.selectedBand].balanceSlider;
            } else if (current == owner.bandPanels[owner.selectedBand].balanceSlider) {
                // For the gain, threshold, attack, release, knee and mix pairs, forward order
                // visits the text field before its slider, the reverse of the slider-then-field
                // order used going backward.
                return owner.bandPanels[owner.selectedBand].inputGainField;
            } else if (current == owner.bandPanels[owner.selectedBand].inputGainField) {
                return owner.bandPanels[owner.selectedBand].inputGainSlider;
            } else if (current == owner.bandPanels[owner.selectedBand].inputGainSlider) {
                return owner.bandPanels[owner.selectedBand].outputGainField;
            } else if (current == owner.bandPanels[owner.selectedBand].outputGainField) {
                return owner.bandPanels[owner.selectedBand].outputGainSlider;
            } else if (current == owner.bandPanels[owner.selectedBand].outputGainSlider) {
                // Focus depends whether the thresholdField is enabled
                if (owner.bandPanels[owner.selectedBand].thresholdField.isEnabled()) {
                    return owner.bandPanels[owner.selectedBand].thresholdField;
                } else {
                    // Skips the disabled threshold pair by checking thresholdField, which mirrors
                    // the thresholdSlider check going backward; this works because updateData
                    // enables or disables both together.
                    return owner.bandPanels[owner.selectedBand].attackField;
                }
            } else if (current == owner.bandPanels[owner.selectedBand].thresholdField) {
                return owner.bandPanels[owner.selectedBand].thresholdSlider;
            } else if (current == owner.bandPanels[owner.selectedBand].thresholdSlider) {
                return owner.bandPanels[owner.selectedBand].attackField;
            } else if (current == owner.bandPanels[owner.selectedBand].attackField) {
                return owner.bandPanels[owner.selectedBand].attackSlider;
            } else if (current == owner.bandPanels[owner.selectedBand].attackSlider) {
                return owner.bandPanels[owner.selectedBand].releaseField;
            } else if (current == owner.bandPanels[owner.selectedBand].releaseField) {
                return owner.bandPanels[owner.selectedBand].releaseSlider;
            } else if (current == owner.bandPanels[owner.selectedBand].releaseSlider) {
                return owner.bandPanels[owner.selectedBand].kneeField;
            } else if (current == owner.bandPanels[owner.selectedBand].kneeField) {
                return owner.bandPanels[owner.selectedBand].kneeSlider;
            } else if (current == owner.bandPanels[owner.selectedBand].kneeSlider) {
                return owner.bandPanels[owner.selectedBand].disableRadio;
            } else if (current == owner.bandPanels[owner.selectedBand].disableRadio) {
                return owner.bandPanels[owner.selectedBand].enableRadio;
            } else if (current == owner.bandPanels[owner.selectedBand].enableRadio) {
                // Focus depends on whether the mix controls are enabled
                if (owner.bandPanels[owner.selectedBand].mixField.isEnabled()) {
                    return owner.bandPanels[owner.selectedBand].mixField;
                } else {
                    // Example: detector mode 0 leaves the mix pair disabled, so the step after
                    // enableRadio is removeButton.
                    return owner.bandPanels[owner.selectedBand].removeButton;
                }
            } else if (current == owner.bandPanels[owner.selectedBand].mixField) {
                return owner.bandPanels[owner.selectedBand].mixSlider;
            } else if (current == owner.bandPanels[owner.selectedBand].mixSlider) {
                return owner.bandPanels[owner.selectedBand].removeButton;
            } else if (current == owner.bandPanels[owner.selectedBand].removeButton) {
                return owner.bandPanels[owner.selectedBand].resetButton;
            } else if (current == owner.bandPanels[owner.selectedBand].resetButton) {
                // Focus depends on whether the stereo link is enabled
                if (owner.bandPanels[owner.selectedBand].stereoLinkBox.isEnabled()) {
                    return owner.bandPanels[owner.selectedBand].stereoLinkBox;
                } else {
                    return owner.bandPanels[owner.selectedBand].midSideBox;
                }
            } else if (current == owner.bandPanels[owner.selectedBand].stereoLinkBox) {
                return owner.bandPanels[owner.selectedBand].midSideBox;
            } else if (current == owner.bandPanels[owner.selectedBand].midSideBox) {
                // midSideBox closes the band chain and hands focus back to the tab strip, matching
                // getLastComponent.
                return owner.tabs;
            }
        }
        // The crossover chain runs parallelCheckBox, lowFreqField, lowFreqSlider, highFreqField,
        // highFreqSlider, then the tabs.
        if (current == owner.envelopePanel.parallelCheckBox) {
            return owner.envelopePanel.lowFreqField;
        } else if (current == owner.envelopePanel.lowFreqField) {
            return owner.envelopePanel.lowFreqSlider;
        } else if (current == owner.envelopePanel.lowFreqSlider) {
            return owner.envelopePanel.highFreqField;
        } else if (current == owner.envelopePanel.highFreqField) {
            return owner.envelopePanel.highFreqSlider;
        } else if (current == owner.envelopePanel.highFreqSlider) {
            return owner.tabs;
        }
        
        // Also covers the crossover tab when current matched none of its listed controls.
        return owner.tabs;
    }
}
