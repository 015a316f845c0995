/*
 * Sets a fixed keyboard focus cycle for a PitchShiftPanel by reading the panel's package-visible
 * control fields directly, and ignores the container argument each method receives. The forward
 * order is semitoneBox, percentField, percentSlider, valueBox, timeField, timeSlider, ratioField,
 * ratioSlider, frequencyField, frequencySlider, then back to semitoneBox. The backward order is
 * the exact reverse. Every comparison is by reference, so the panel must have created all ten
 * controls before focus starts to move.
 */
package com.evdelor.oreffectpack;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

/**
 * A FocusTraversalPolicy linking the different sliders and boxes of a pitch shift panel
 * into a fixed focus cycle.
 */
class PitchShiftPanel$FocusPolicy extends ContainerOrderFocusTraversalPolicy
{
	/**
	 * Used only to reach the panel's controls; the policy keeps no other state.
	 */
	private PitchShiftPanel panel;

	PitchShiftPanel$FocusPolicy(PitchShiftPanel panel)
	{
		this.panel = panel;
	}
	
	/**
	 * semitoneBox starts the cycle, both as the default and as the first component, and
	 * frequencySlider ends it.
	 */
	@Override
	public Component getDefaultComponent(Container focusCycleRoot) 
	{
		return panel.semitoneBox;
	}
	 
	@Override
	public Component getLastComponent(Container focusCycleRoot)
	{
		return panel.frequencySlider;
	}

	@Override
	public Component getFirstComponent(Container focusCycleRoot)
	{
		return panel.semitoneBox;
	}

	/**
	 * Each branch returns the predecessor in the forward order of getComponentAfter, so the two
	 * chains must be edited together or Tab and Shift+Tab will disagree.
	 */
	@Override
	public Component getComponentBefore(Container focusCycleRoot, Component aComponent)
	{
		if (aComponent == panel.frequencySlider)			
			return panel.frequencyField;
		else if (aComponent == panel.frequencyField)			
			return panel.ratioSlider;
		else if (aComponent == panel.ratioSlider)				
			return panel.ratioField;
		else if (aComponent == panel.ratioField)				
			return panel.timeSlider;
		else if (aComponent == panel.timeSlider)				
			return panel.timeField;
		else if (aComponent == panel.timeField)				
			return panel.valueBox;
		else if (aComponent == panel.valueBox)				
			return panel.percentSlider;
		else if (aComponent == panel.percentSlider)			
			return panel.percentField;
		else if (aComponent == panel.percentField)			
			return panel.semitoneBox;
		else if (aComponent == panel.semitoneBox)				
			return panel.frequencySlider;

		// A component that is none of the ten controls, including null, lands on semitoneBox.
		return panel.semitoneBox;
	}
	
	@Override
	public Component getComponentAfter(Container focusCycleRoot, Component aComponent)
	{
		if (aComponent == panel.semitoneBox)					
			return panel.percentField;
		else if (aComponent == panel.percentField)			
			return panel.percentSlider;
		else if (aComponent == panel.percentSlider)			
			return panel.valueBox;
		else if (aComponent == panel.valueBox)				
			return panel.timeField;
		else if (aComponent == panel.timeField)				
			return panel.timeSlider;
		else if (aComponent == panel.timeSlider)				
			return panel.ratioField;
		else if (aComponent == panel.ratioField)				
			return panel.ratioSlider;
		else if (aComponent == panel.ratioSlider)				
			return panel.frequencyField;
		else if (aComponent == panel.frequencyField)			
			return panel.frequencySlider;
		else if (aComponent == panel.frequencySlider)			
			return panel.semitoneBox;

		// Same fallback as getComponentBefore: anything not listed moves to semitoneBox.
		return panel.semitoneBox;
	}
}
