/*
 * Gives the exciter panel a fixed focus cycle over nine controls: frequency field and slider, type
 * combo, gain field and slider, dry field and slider, then wet field and slider, before wrapping
 * back to the start. The forward and backward lookups mirror each other, and both send any
 * component outside the cycle to the frequency field.
 */
package com.evdelor.oreffectpack;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

// Fixed tab order through the exciter panel's controls

class AuralExciterPanel$FocusPolicy
	extends ContainerOrderFocusTraversalPolicy
{
	private AuralExciterPanel panel;

	/**
	 * Keeps the panel whose package-private control fields every lookup compares against by
	 * identity.
	 */
	private AuralExciterPanel$FocusPolicy(AuralExciterPanel p) {
		panel = p;
	}

	public Component getDefaultComponent(Container c) {
		return panel.frequencyField;
	}

	public Component getLastComponent(Container c) {
		return panel.wetSlider;
	}

	public Component getFirstComponent(Container c) {
		return panel.frequencyField;
	}

	public Component getComponentBefore(Container c, Component comp) {
		if (comp == panel.wetSlider)
			return panel.wetField;
		if (comp == panel.wetField)
			return panel.drySlider;
		if (comp == panel.drySlider)
			return panel.dryField;
		if (comp == panel.dryField)
			return panel.gainSlider;
		if (comp == panel.gainSlider)
			return panel.gainField;
		if (comp == panel.gainField)
			return panel.typeCombo;
		if (comp == panel.typeCombo)
			return panel.frequencySlider;
		if (comp == panel.frequencySlider)
			return panel.frequencyField;
		// Going back from the first control wraps around to the last, the wet slider.
		if (comp == panel.frequencyField)
			return panel.wetSlider;
		return panel.frequencyField;
	}

	public Component getComponentAfter(Container c, Component comp) {
		if (comp == panel.frequencyField)
			return panel.frequencySlider;
		if (comp == panel.frequencySlider)
			return panel.typeCombo;
		if (comp == panel.typeCombo)
			return panel.gainField;
		if (comp == panel.gainField)
			return panel.gainSlider;
		if (comp == panel.gainSlider)
			return panel.dryField;
		if (comp == panel.dryField)
			return panel.drySlider;
		if (comp == panel.drySlider)
			return panel.wetField;
		if (comp == panel.wetField)
			return panel.wetSlider;
		if (comp == panel.wetSlider)
			return panel.frequencyField;
		return panel.frequencyField;
	}

	/**
	 * Forwards to the private constructor; the panel builds the policy through this one, and the
	 * byte argument is not read.
	 */
	AuralExciterPanel$FocusPolicy(AuralExciterPanel p, byte marker) {
		this(p);
	}
}
