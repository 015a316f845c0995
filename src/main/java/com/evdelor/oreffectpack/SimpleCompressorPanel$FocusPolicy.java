package com.evdelor.oreffectpack;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

// Fixed tab order through the simple compressor panel's controls

class SimpleCompressorPanel$FocusPolicy
	extends ContainerOrderFocusTraversalPolicy
{
	/**
	 * The policy reads the panel's package-visible control fields at each traversal, so it must be
	 * created after those fields exist. The ratio field is disabled and never in the order.
	 */
	private SimpleCompressorPanel panel;

	/**
	 * Private, so code outside this class reaches it only through the constructor that takes a
	 * byte.
	 */
	private SimpleCompressorPanel$FocusPolicy(SimpleCompressorPanel p) {
		panel = p;
	}

	public Component getDefaultComponent(Container c) {
		return panel.enabledCheckBox;
	}

	/**
	 * The mix controls are disabled in serial mode, and then the order ends at parallelRadio.
	 */
	public Component getLastComponent(Container c) {
		// mixField and mixSlider are always enabled and disabled together, so checking the slider
		// alone decides the mode.
		if (panel.mixSlider.isEnabled())
			return panel.mixSlider;
		return panel.parallelRadio;
	}

	public Component getFirstComponent(Container c) {
		return panel.enabledCheckBox;
	}

	/**
	 * Reverse tab order, wrapping from enabledCheckBox back to the last control. Any unlisted
	 * component falls back to enabledCheckBox.
	 */
	public Component getComponentBefore(Container c, Component comp) {
		// Every step here is the reverse of one in getComponentAfter. Change both together, or
		// tabbing forward and back will not return to the same control.
		if (comp == panel.mixSlider)
			return panel.mixField;
		if (comp == panel.mixField)
			return panel.parallelRadio;
		if (comp == panel.parallelRadio)
			return panel.serialRadio;
		if (comp == panel.serialRadio)
			return panel.kneeSlider;
		if (comp == panel.kneeSlider)
			return panel.kneeField;
		if (comp == panel.kneeField)
			return panel.makeupGainSlider;
		if (comp == panel.makeupGainSlider)
			return panel.makeupGainField;
		if (comp == panel.makeupGainField)
			return panel.releaseSlider;
		if (comp == panel.releaseSlider)
			return panel.releaseField;
		if (comp == panel.releaseField)
			return panel.attackSlider;
		if (comp == panel.attackSlider)
			return panel.attackField;
		if (comp == panel.attackField)
			return panel.thresholdSlider;
		if (comp == panel.thresholdSlider)
			return panel.thresholdField;
		if (comp == panel.thresholdField)
			return panel.ratioSlider;
		if (comp == panel.ratioSlider)
			return panel.enabledCheckBox;
		// Delegating keeps the backward wrap in step with the mode check in getLastComponent.
		if (comp == panel.enabledCheckBox)
			return getLastComponent(c);
		return panel.enabledCheckBox;
	}

	/**
	 * Forward tab order runs down the rows, field before slider, then serial, parallel and mix,
	 * and wraps to enabledCheckBox. Unknown components also go to enabledCheckBox.
	 */
	public Component getComponentAfter(Container c, Component comp) {
		if (comp == panel.enabledCheckBox)
			return panel.ratioSlider;
		if (comp == panel.ratioSlider)
			return panel.thresholdField;
		if (comp == panel.thresholdField)
			return panel.thresholdSlider;
		if (comp == panel.thresholdSlider)
			return panel.attackField;
		if (comp == panel.attackField)
			return panel.attackSlider;
		if (comp == panel.attackSlider)
			return panel.releaseField;
		if (comp == panel.releaseField)
			return panel.releaseSlider;
		if (comp == panel.releaseSlider)
			return panel.makeupGainField;
		if (comp == panel.makeupGainField)
			return panel.makeupGainSlider;
		if (comp == panel.makeupGainSlider)
			return panel.kneeField;
		if (comp == panel.kneeField)
			return panel.kneeSlider;
		if (comp == panel.kneeSlider)
			return panel.serialRadio;
		if (comp == panel.serialRadio)
			return panel.parallelRadio;
		// With the mix controls disabled, parallelRadio falls through to the final return and
		// wraps to enabledCheckBox. That matches getLastComponent ending at parallelRadio.
		if (comp == panel.parallelRadio && panel.mixField.isEnabled())
			return panel.mixField;
		if (comp == panel.mixField)
			return panel.mixSlider;
		return panel.enabledCheckBox;
	}

	/**
	 * The byte argument is ignored. This package-visible constructor only gives
	 * SimpleCompressorPanel a route to the private one.
	 */
	SimpleCompressorPanel$FocusPolicy(SimpleCompressorPanel p, byte marker) {
		this(p);
	}
}
