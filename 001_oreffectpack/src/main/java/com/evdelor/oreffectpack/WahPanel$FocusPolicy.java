package com.evdelor.oreffectpack;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

/**
 * Tab order for WahPanel that covers only the selected tab's controls. It starts at tabbedPane,
 * goes through each row's field and then slider from top to bottom, and wraps back to tabbedPane.
 * Both tab lists must be updated when a row is added or moved.
 */
class WahPanel$FocusPolicy
    extends ContainerOrderFocusTraversalPolicy {
	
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
        // tabbedPane is both the start and the wrap point of the cycle.
        return panel.tabbedPane;
    }

    @Override
    public Component getLastComponent(Container cyc) {
    	// The last control depends on the tab shown: param5Slider for tab 0, wetMixSlider for any
    	// other.
    	if (panel.tabbedPane.getSelectedIndex() == 0)
    		return panel.param5Slider;
    	else
    		return panel.wetMixSlider;
    }

    @Override
    public Component getFirstComponent(Container cyc) {
        return panel.tabbedPane;
    }
    
    @Override
    public Component getComponentBefore(Container cyc, Component c) {
    	// Mirrors getComponentAfter. Any component not in the current tab's list, including
    	// tabbedPane itself, steps back to tabbedPane.
    	if (panel.tabbedPane.getSelectedIndex() == 0) {
        	if (c == panel.param5Slider) {
        		return panel.param5Field;
        	} else if (c == panel.param5Field) {
        		return panel.param4Slider;
        	} else if (c == panel.param4Slider) {
        		return panel.param4Field;
        	} else if (c == panel.param4Field) {
        		return panel.param3Slider;
        	} else if (c == panel.param3Slider) {
        		return panel.param3Field;
        	} else if (c == panel.param3Field) {
        		return panel.param2Slider;
        	} else if (c == panel.param2Slider) {
        		return panel.param2Field;
        	} else if (c == panel.param2Field) {
        		return panel.param1Slider;
        	} else if (c == panel.param1Slider) {
        		return panel.param1Field;
        	} else if (c == panel.param1Field) {
        		return panel.tabbedPane;
        	} else {
        		return panel.tabbedPane;
        	}
        } else {
        	if (c == panel.wetMixSlider) {
        		return panel.wetMixField;
        	} else if (c == panel.wetMixField) {
        		return panel.dryMixSlider;
        	} else if (c == panel.dryMixSlider) {
        		return panel.dryMixField;
        	} else if (c == panel.dryMixField) {
        		return panel.param8Slider;
        	} else if (c == panel.param8Slider) {
        		return panel.param8Field;
        	} else if (c == panel.param8Field) {
        		return panel.param7Slider;
        	} else if (c == panel.param7Slider) {
        		return panel.param7Field;
        	} else if (c == panel.param7Field) {
        		return panel.param6Slider;
        	} else if (c == panel.param6Slider) {
        		return panel.param6Field;
        	} else if (c == panel.param6Field) {
        		return panel.tabbedPane;
        	} else {
        		return panel.tabbedPane;
        	}
        }
    }

    @Override
    public Component getComponentAfter(Container cyc, Component c) {
    	// Tab 0 cycles through params 1 to 5; any other tab cycles through param6 to param8, dry
    	// and wet. A component outside the list goes to tabbedPane.
    	if (panel.tabbedPane.getSelectedIndex() == 0) {
        	if (c == panel.tabbedPane) {
        		return panel.param1Field;
        	} else if (c == panel.param1Field) {
        		return panel.param1Slider;
        	} else if (c == panel.param1Slider) {
        		return panel.param2Field;
        	} else if (c == panel.param2Field) {
        		return panel.param2Slider;
        	} else if (c == panel.param2Slider) {
        		return panel.param3Field;
        	} else if (c == panel.param3Field) {
        		return panel.param3Slider;
        	} else if (c == panel.param3Slider) {
        		return panel.param4Field;
        	} else if (c == panel.param4Field) {
        		return panel.param4Slider;
        	} else if (c == panel.param4Slider) {
        		return panel.param5Field;
        	} else if (c == panel.param5Field) {
        		return panel.param5Slider;
        	} else if (c == panel.param5Slider) {
        		return panel.tabbedPane;
        	} else {
        		return panel.tabbedPane;
        	}
        } else {
        	if (c == panel.tabbedPane) {
        		return panel.param6Field;
        	} else if (c == panel.param6Field) {
        		return panel.param6Slider;
        	} else if (c == panel.param6Slider) {
        		return panel.param7Field;
        	} else if (c == panel.param7Field) {
        		return panel.param7Slider;
        	} else if (c == panel.param7Slider) {
        		return panel.param8Field;
        	} else if (c == panel.param8Field) {
        		return panel.param8Slider;
        	} else if (c == panel.param8Slider) {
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
