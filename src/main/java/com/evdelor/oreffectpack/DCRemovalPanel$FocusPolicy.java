/*
 * Gives the panel a fixed keyboard focus cycle over its four controls: first field, first slider,
 * second field, second slider, then back to the first field. The default and first component are
 * both the first field, and the last is the second slider. The cycle wraps in both directions. Any
 * component outside those four falls back to the first field going forward and to the first slider
 * going back.
 */
package com.evdelor.oreffectpack;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

class DCRemovalPanel$FocusPolicy extends ContainerOrderFocusTraversalPolicy {
	/**
	 * Panel whose four controls each lookup compares by reference to choose the neighbour.
	 */
	private DCRemovalPanel panel;

	private DCRemovalPanel$FocusPolicy(DCRemovalPanel p) {
		panel = p;
	}

	public Component getDefaultComponent ( Container aContainer )
	{
		return panel.firstField;
	}

	public Component getLastComponent ( Container aContainer )
	{
		return panel.secondSlider;
	}

	public Component getFirstComponent ( Container aContainer )
	{
		return panel.firstField;
	}

	public Component getComponentBefore ( Container aContainer,
										  Component aComponent )
	{
		if (aComponent == panel.secondSlider)
			return panel.secondField;
		else if (aComponent == panel.secondField)
			return panel.firstSlider;
		else if (aComponent == panel.firstSlider)
			return panel.firstField;
		else if (aComponent == panel.firstField)
			return panel.secondSlider;
		else
			return panel.firstSlider;
	}

	public Component getComponentAfter ( Container aContainer,
										 Component aComponent )
	{
		if (aComponent == panel.firstField)
			return panel.firstSlider;
		else if (aComponent == panel.firstSlider)
			return panel.secondField;
		else if (aComponent == panel.secondField)
			return panel.secondSlider;
		else if (aComponent == panel.secondSlider)
			return panel.firstField;
		else
			return panel.firstField;
	}

	// Package-level entry point used by the panel; the byte argument is ignored.
	DCRemovalPanel$FocusPolicy(DCRemovalPanel p, byte ignored) {
		this(p);
	}

}
