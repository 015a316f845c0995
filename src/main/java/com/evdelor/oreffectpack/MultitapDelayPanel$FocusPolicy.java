/*
 * Supplies the keyboard focus order for the multitap delay panel's three tabs. Every call reads
 * the owner's tabbedPane selection to pick a hand-written chain through that panel's fields,
 * sliders, buttons, list and checks. Forward and backward lookups compare the current component by
 * identity against the owner's fields and return its neighbour. tabbedPane is the first component
 * and the wrap point of tabs 0 and 2. Some steps test whether a third or sixth tap control is
 * enabled and skip that pair when it is not, and any component outside the chain or any other
 * selection index sends focus back to tabbedPane.
 */
package com.evdelor.oreffectpack;

class MultitapDelayPanel$FocusPolicy extends java.awt.ContainerOrderFocusTraversalPolicy {
    /**
     * Panel whose component fields are read on every call; the policy keeps no order of its own,
     * so switching tabs switches the chain at once.
     */
    private MultitapDelayPanel owner;

    /**
     * Specify a custom focus traversal order
     */
    private MultitapDelayPanel$FocusPolicy(MultitapDelayPanel owner) {
        super();
        // Every lookup reads owner's fields directly, so they must already hold the panel's
        // components when focus first moves.
        this.owner = owner;
    }

    /**
     * Focus starts at the tabbed pane.
     */
    @Override
    public java.awt.Component getDefaultComponent(java.awt.Container focusableWindow) {
        // Same answer as getFirstComponent, so a newly focused window lands on the tab strip
        // whichever tab is showing.
        return owner.tabbedPane;
    }

    /**
     * The last component of the selected tab.
     */
    @Override
    public java.awt.Component getLastComponent(java.awt.Container focusableWindow) {
        // Mirrors the backward step from tabbedPane in getComponentBefore, so a jump to the last
        // component and backward traversal from the tab strip agree; any selection index other
        // than 0, 1 or 2 yields null.
        if (owner.tabbedPane.getSelectedIndex() == 0) {
            return owner.thirdCheck;
        } else if (owner.tabbedPane.getSelectedIndex() == 1) {
            // On the tap tab the sixth tap's slider is last only while it is enabled; otherwise
            // the chain ends at the fifth slider.
            if (owner.tapParam6Slider.isEnabled()) {
                return owner.tapParam6Slider;
            }
            return owner.tapParam5Slider;
        } else if (owner.tabbedPane.getSelectedIndex() == 2) {
            return owner.wetSlider;
        }
        return null;
    }

    /**
     * The first component is always the tabbed pane.
     */
    @Override
    public java.awt.Component getFirstComponent(java.awt.Container focusableWindow) {
        return owner.tabbedPane;
    }

    /**
     * Implement a custom back-to-front focus traversal order
     */
    @Override
    public java.awt.Component getComponentBefore(java.awt.Container focusableWindow, java.awt.Component current) {
        // Backward order on tab 0 runs thirdCheck, secondCheck, firstCheck, then the second
        // delay/level/repetitions group and the first group, each slider before its field, to
        // delayField1 and tabbedPane: the exact reverse of the tab 0 chain in getComponentAfter.
        if (owner.tabbedPane.getSelectedIndex() == 0) {
            if (current == owner.thirdCheck) {
                return owner.secondCheck;
            } else if (current == owner.secondCheck) {
                return owner.firstCheck;
            } else if (current == owner.firstCheck) {
                return owner.repetitionsSlider2;
            } else if (current == owner.repetitionsSlider2) {
                return owner.repetitionsField2;
            } else if (current == owner.repetitionsField2) {
                return owner.levelSlider2;
            } else if (current == owner.levelSlider2) {
                return owner.levelField2;
            } else if (current == owner.levelField2) {
                return owner.delaySlider2;
            } else if (current == owner.delaySlider2) {
                return owner.delayField2;
            } else if (current == owner.delayField2) {
                return owner.repetitionsSlider1;
            } else if (current == owner.repetitionsSlider1) {
                return owner.repetitionsField1;
            } else if (current == owner.repetitionsField1) {
                return owner.levelSlider1;
            } else if (current == owner.levelSlider1) {
                return owner.levelField1;
            } else if (current == owner.levelField1) {
                return owner.delaySlider1;
            } else if (current == owner.delaySlider1) {
                return owner.delayField1;
            } else if (current == owner.delayField1) {
                return owner.tabbedPane;
            } else if (current == owner.tabbedPane) {
                return owner.thirdCheck;
            } else // the component is unknown, redirect focus to beginning
            {
                return owner.tabbedPane;
            }
        } else if (owner.tabbedPane.getSelectedIndex() == 1) {
            // Tab 1 walks the six tap parameter pairs from the sixth down to the first, slider
            // before field, then removeButton, downButton, upButton, resetButton and tapList.
            if (current == owner.tapParam6Slider) {
                return owner.tapParam6Field;
            } else if (current == owner.tapParam6Field) {
                return owner.tapParam5Slider;
            } else if (current == owner.tapParam5Slider) {
                return owner.tapParam5Field;
            } else if (current == owner.tapParam5Field) {
                return owner.tapParam4Slider;
            } else if (current == owner.tapParam4Slider) {
                return owner.tapParam4Field;
            } else if (current == owner.tapParam4Field) {
                // When the third tap's slider is disabled, its pair is skipped and focus lands on
                // the second tap's slider.
                if (owner.tapParam3Slider.isEnabled()) {
                    return owner.tapParam3Slider;
                }
                return owner.tapParam2Slider;
            } else if (current == owner.tapParam3Slider) {
                return owner.tapParam3Field;
            } else if (current == owner.tapParam3Field) {
                return owner.tapParam2Slider;
            } else if (current == owner.tapParam2Slider) {
                return owner.tapParam2Field;
            } else if (current == owner.tapParam2Field) {
                return owner.tapParam1Slider;
            } else if (current == owner.tapParam1Slider) {
                return owner.tapParam1Field;
            } else if (current == owner.tapParam1Field) {
                return owner.removeButton;
            } else if (current == owner.removeButton) {
                return owner.downButton;
            } else if (current == owner.downButton) {
                return owner.upButton;
            } else if (current == owner.upButton) {
                return owner.resetButton;
            } else if (current == owner.resetButton) {
                return owner.tapList;
            } else if (current == owner.tapList) {
                return owner.tabbedPane;
            } else if (current == owner.tabbedPane) {
                // Entering the chain backward from the tab strip starts at the sixth slider, or at
                // the fifth when the sixth is disabled, matching getLastComponent.
                if (owner.tapParam6Slider.isEnabled()) {
                    return owner.tapParam6Slider;
                }
                return owner.tapParam5Slider;
            } else // the component is unknown, redirect focus to beginning
            {
                return owner.tabbedPane;
            }
        } else if (owner.tabbedPane.getSelectedIndex() == 2) {
            // Tab 2 backward runs wetSlider, wetMixField, dryMixField, drySlider, spreadSlider,
            // spreadField, then tabbedPane; going forward the dry pair puts its slider before its
            // field, unlike the spread and wet pairs.
            if (current == owner.wetSlider) {
                return owner.wetMixField;
            } else if (current == owner.wetMixField) {
                return owner.dryMixField;
            } else if (current == owner.dryMixField) {
                return owner.drySlider;
            } else if (current == owner.drySlider) {
                return owner.spreadSlider;
            } else if (current == owner.spreadSlider) {
                return owner.spreadField;
            } else if (current == owner.spreadField) {
                return owner.tabbedPane;
            } else if (current == owner.tabbedPane) {
                return owner.wetSlider;
            } else // the component is unknown, redirect focus to beginning
            {
                return owner.tabbedPane;
            }
        } else {
            // Any selection index other than 0, 1 or 2 falls back to the tab strip.
            return owner.tabbedPane;
        }
    }

    /**
     * Implement a custom forward-back focus traversal order
     */
    @Override
    public java.awt.Component getComponentAfter(java.awt.Container focusableWindow, java.awt.Component current) {
        // Forward order on tab 0 is the first delay/level/repetitions group, then the second, each
        // field before its slider, then the three checks and back to tabbedPane.
        if (owner.tabbedPane.getSelectedIndex() == 0) {
            if (current == owner.tabbedPane) {
                return owner.delayField1;
            } else if (current == owner.delayField1) {
                return owner.delaySlider1;
            } else if (current == owner.delaySlider1) {
                return owner.levelField1;
            } else if (current == owner.levelField1) {
                return owner.levelSlider1;
            } else if (current == owner.levelSlider1) {
                return owner.repetitionsField1;
            } else if (current == owner.repetitionsField1) {
                return owner.repetitionsSlider1;
            } else if (current == owner.repetitionsSlider1) {
                return owner.delayField2;
            } else if (current == owner.delayField2) {
                return owner.delaySlider2;
            } else if (current == owner.delaySlider2) {
                return owner.levelField2;
            } else if (current == owner.levelField2) {
                return owner.levelSlider2;
            } else if (current == owner.levelSlider2) {
                return owner.repetitionsField2;
            } else if (current == owner.repetitionsField2) {
                return owner.repetitionsSlider2;
            } else if (current == owner.repetitionsSlider2) {
                return owner.firstCheck;
            } else if (current == owner.firstCheck) {
                return owner.secondCheck;
            } else if (current == owner.secondCheck) {
                return owner.thirdCheck;
            } else if (current == owner.thirdCheck) {
                return owner.tabbedPane;
            } else // the component is unknown, redirect focus to beginning
            {
                return owner.tabbedPane;
            }
        } else if (owner.tabbedPane.getSelectedIndex() == 1) {
            if (current == owner.tabbedPane) {
                return owner.tapList;
            } else if (current == owner.tapList) {
                return owner.resetButton;
            } else if (current == owner.resetButton) {
                return owner.upButton;
            } else if (current == owner.upButton) {
                return owner.downButton;
            } else if (current == owner.downButton) {
                return owner.removeButton;
            } else if (current == owner.removeButton) {
                return owner.tapParam1Field;
            } else if (current == owner.tapParam1Field) {
                return owner.tapParam1Slider;
            } else if (current == owner.tapParam1Slider) {
                return owner.tapParam2Field;
            } else if (current == owner.tapParam2Field) {
                return owner.tapParam2Slider;
            } else if (current == owner.tapParam2Slider) {
                // With the third tap's field disabled, forward traversal jumps from the second
                // slider straight to the fourth field.
                if (owner.tapParam3Field.isEnabled()) {
                    return owner.tapParam3Field;
                }
                return owner.tapParam4Field;
            } else if (current == owner.tapParam3Field) {
                return owner.tapParam3Slider;
            } else if (current == owner.tapParam3Slider) {
                return owner.tapParam4Field;
            } else if (current == owner.tapParam4Field) {
                return owner.tapParam4Slider;
            } else if (current == owner.tapParam4Slider) {
                return owner.tapParam5Field;
            } else if (current == owner.tapParam5Field) {
                return owner.tapParam5Slider;
            } else if (current == owner.tapParam5Slider) {
                // From the fifth slider focus goes to the sixth tap's field while it is enabled,
                // otherwise to tapList.
                if (owner.tapParam6Field.isEnabled()) {
                    return owner.tapParam6Field;
                }
                return owner.tapList;
            } else if (current == owner.tapParam6Field) {
                return owner.tapParam6Slider;
            } else if (current == owner.tapParam6Slider) {
                return owner.tabbedPane;
            } else // the component is unknown, redirect focus to beginning
            {
                return owner.tabbedPane;
            }
        } else if (owner.tabbedPane.getSelectedIndex() == 2) {
            // Tab 2 forward runs the spread pair, the dry pair and the wet pair, then tabbedPane,
            // which enters again at spreadField.
            if (current == owner.spreadField) {
                return owner.spreadSlider;
            } else if (current == owner.spreadSlider) {
                return owner.drySlider;
            } else if (current == owner.drySlider) {
                return owner.dryMixField;
            } else if (current == owner.dryMixField) {
                return owner.wetMixField;
            } else if (current == owner.wetMixField) {
                return owner.wetSlider;
            } else if (current == owner.wetSlider) {
                return owner.tabbedPane;
            } else if (current == owner.tabbedPane) {
                return owner.spreadField;
            } else // the component is unknown, redirect focus to beginning
            {
                return owner.tabbedPane;
            }
        } else {
            return owner.tabbedPane;
        }
    }

    /**
     * Package-level access for the enclosing panel.
     */
    MultitapDelayPanel$FocusPolicy(MultitapDelayPanel owner, byte marker) {
        // Delegates to the private constructor; the byte argument is not used and only gives this
        // constructor a signature distinct from that one.
        this(owner);
    }

}
