/*
 * Sets the Tab and Shift+Tab order for the wah panel. It answers each AWT focus-traversal query
 * from the panel's package-visible controls instead of from container order. Every answer first
 * checks which tab of panel.tabbedPane is selected: index 0 walks the five field-and-slider rows
 * of the first page, and any other index walks the five rows of the second page. Within a page
 * each field comes just before its own slider, and the tab strip both opens and closes the cycle.
 * The Container argument AWT passes in is never read, so the same order applies whichever
 * container asks.
 */
package com.evdelor.oreffectpack;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

class WahPanel$FocusPolicy
    extends ContainerOrderFocusTraversalPolicy {
	
    /**
     * The panel whose controls are returned. WahPanel builds this policy only after all of its
     * controls exist, so the references handed back to AWT are already set when the first query
     * arrives.
     */
    private WahPanel panel;
    
    private WahPanel$FocusPolicy(WahPanel panel) {
    	super();
		this.panel = panel;
	}

    // Package-level entry point to the private constructor; the byte is ignored.
    WahPanel$FocusPolicy(WahPanel panel, byte marker) {
        this(panel);
    }
    
    @Override
    public Component getDefaultComponent(Container cyc) {
        return panel.tabbedPane;
    }

    @Override
    public Component getLastComponent(Container cyc) {
    	// The last control depends on the tab shown: phaseSlider for tab 0, wetMixSlider for any
    	// other.
    	if (panel.tabbedPane.getSelectedIndex() == 0)
    		return panel.phaseSlider;
    	else
    		return panel.wetMixSlider;
    }

    @Override
    public Component getFirstComponent(Container cyc) {
        return panel.tabbedPane;
    }
    
    @Override
    public Component getComponentBefore(Container cyc, Component c) {
    	if (panel.tabbedPane.getSelectedIndex() == 0) {
        	if (c == panel.phaseSlider) {
        		return panel.phaseField;
        	} else if (c == panel.phaseField) {
        		return panel.bandMixSlider;
        	} else if (c == panel.bandMixSlider) {
        		return panel.bandMixField;
        	} else if (c == panel.bandMixField) {
        		return panel.highMixSlider;
        	} else if (c == panel.highMixSlider) {
        		return panel.highMixField;
        	} else if (c == panel.highMixField) {
        		return panel.midMixSlider;
        	} else if (c == panel.midMixSlider) {
        		return panel.midMixField;
        	} else if (c == panel.midMixField) {
        		return panel.lowMixSlider;
        	} else if (c == panel.lowMixSlider) {
        		return panel.lowMixField;
        	} else if (c == panel.lowMixField) {
        		return panel.tabbedPane;
        	} else {
        		return panel.tabbedPane;
        	}
        } else {
        	// On the second page the backward walk runs wet, dry, rangeFrequency, qFactor,
        	// sweepFrequency, and reaches tabbedPane after sweepFrequencyField.
        	if (c == panel.wetMixSlider) {
        		return panel.wetMixField;
        	} else if (c == panel.wetMixField) {
        		return panel.dryMixSlider;
        	} else if (c == panel.dryMixSlider) {
        		return panel.dryMixField;
        	} else if (c == panel.dryMixField) {
        		return panel.rangeFrequencySlider;
        	} else if (c == panel.rangeFrequencySlider) {
        		return panel.rangeFrequencyField;
        	} else if (c == panel.rangeFrequencyField) {
        		return panel.qFactorSlider;
        	} else if (c == panel.qFactorSlider) {
        		return panel.qFactorField;
        	} else if (c == panel.qFactorField) {
        		return panel.sweepFrequencySlider;
        	} else if (c == panel.sweepFrequencySlider) {
        		return panel.sweepFrequencyField;
        	} else if (c == panel.sweepFrequencyField) {
        		return panel.tabbedPane;
        	} else {
        		return panel.tabbedPane;
        	}
        }
    }

    @Override
    public Component getComponentAfter(Container cyc, Component c) {
    	// Tab 0 cycles through lowMix to phase; any other tab cycles through sweepFrequency to
    	// rangeFrequency, dry and wet. A component outside the list goes to tabbedPane.
    	if (panel.tabbedPane.getSelectedIndex() == 0) {
        	// Leaving the tab strip enters the first page at its top row, so Tab from the strip
        	// gives lowMixField.
        	if (c == panel.tabbedPane) {
        		return panel.lowMixField;
        	} else if (c == panel.lowMixField) {
        		return panel.lowMixSlider;
        	} else if (c == panel.lowMixSlider) {
        		return panel.midMixField;
        	} else if (c == panel.midMixField) {
        		return panel.midMixSlider;
        	} else if (c == panel.midMixSlider) {
        		return panel.highMixField;
        	} else if (c == panel.highMixField) {
        		return panel.highMixSlider;
        	} else if (c == panel.highMixSlider) {
        		return panel.bandMixField;
        	} else if (c == panel.bandMixField) {
        		return panel.bandMixSlider;
        	} else if (c == panel.bandMixSlider) {
        		return panel.phaseField;
        	} else if (c == panel.phaseField) {
        		return panel.phaseSlider;
        	} else if (c == panel.phaseSlider) {
        		// After the last control of the first page focus returns to the tab strip, which
        		// closes the loop.
        		return panel.tabbedPane;
        	} else {
        		return panel.tabbedPane;
        	}
        } else {
        	// Second page: the top row, sweepFrequencyField, follows the tab strip, and
        	// wetMixSlider is last before the strip again.
        	if (c == panel.tabbedPane) {
        		return panel.sweepFrequencyField;
        	} else if (c == panel.sweepFrequencyField) {
        		return panel.sweepFrequencySlider;
        	} else if (c == panel.sweepFrequencySlider) {
        		return panel.qFactorField;
        	} else if (c == panel.qFactorField) {
        		return panel.qFactorSlider;
        	} else if (c == panel.qFactorSlider) {
        		return panel.rangeFrequencyField;
        	} else if (c == panel.rangeFrequencyField) {
        		return panel.rangeFrequencySlider;
        	} else if (c == panel.rangeFrequencySlider) {
        		return panel.dryMixField;
        	} else if (c == panel.dryMixField) {
        		return panel.dryMixSlider;
        	} else if (c == panel.dryMixSlider) {
        		return panel.wetMixField;
        	} else if (c == panel.wetMixField) {
        		return panel.wetMixSlider;
        	} else if (c == panel.wetMixSlider) {
        		return panel.tabbedPane;
        	} else {
        		return panel.tabbedPane;
        	}
        }
    }
}
