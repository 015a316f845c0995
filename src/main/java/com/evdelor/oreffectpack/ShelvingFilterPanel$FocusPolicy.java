/*
 * Sets the keyboard focus cycle for the shelving filter panel's widgets as a fixed ring instead of
 * plain container order. The ring runs filter type, order, main frequency field and slider, second
 * frequency field and slider, gain field and slider, then back to filter type. The second
 * frequency pair is skipped in both directions whenever the second frequency field is disabled, so
 * Tab never stops on greyed-out controls. A component outside the ring is treated as sitting
 * between the gain slider and the filter type box.
 */
package com.evdelor.oreffectpack;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

class ShelvingFilterPanel$FocusPolicy extends ContainerOrderFocusTraversalPolicy
{
	/**
	 * Panel whose package-visible widget fields are compared by identity to find each neighbour in
	 * the ring.
	 */
	private ShelvingFilterPanel panel;
	
	
	
	/**
	 * Needs a panel whose widgets already exist, because every method reads them on each call.
	 */
	ShelvingFilterPanel$FocusPolicy(ShelvingFilterPanel panel)
	{
		this.panel = panel;
	}



	@Override
	public Component getDefaultComponent( Container focusCycleRoot )
	{
		return panel.filterTypeBox;
	}



	@Override
	public Component getLastComponent( Container focusCycleRoot )
	{
		return panel.gainSlider;
	}



	@Override
	public Component getFirstComponent( Container focusCycleRoot )
	{
		return panel.filterTypeBox;
	}



	/**
	 * Only the field's enabled state is tested here; the panel enables and disables the second
	 * field and slider together, so checking one is enough.
	 */
	@Override
	public Component getComponentBefore( Container focusCycleRoot, Component aComponent )
	{
		if( aComponent == panel.gainSlider )
			return panel.gainField;
		else if( aComponent == panel.gainField )
			if (panel.secondFrequencyField.isEnabled())
				return panel.secondFrequencySlider;
			else return panel.frequencySlider;
		else if( aComponent == panel.secondFrequencySlider )
			return panel.secondFrequencyField;
		else if( aComponent == panel.secondFrequencyField )
			return panel.frequencySlider;
		else if( aComponent == panel.frequencySlider )
			return panel.frequencyField;
		else if( aComponent == panel.frequencyField )
			return panel.orderBox;
		else if( aComponent == panel.orderBox )
			return panel.filterTypeBox;
		else if( aComponent == panel.filterTypeBox )
			return panel.gainSlider;
		else
			return panel.gainSlider;
	}



	/**
	 * Forward direction of the ring; an unknown component leads to the filter type box, which is
	 * also the default and first component.
	 */
	@Override
	public Component getComponentAfter( Container focusCycleRoot, Component aComponent )
	{
		if( aComponent == panel.filterTypeBox )
			return panel.orderBox;
		else if( aComponent == panel.orderBox )
			return panel.frequencyField;
		else if( aComponent == panel.frequencyField )
			return panel.frequencySlider;
		else if( aComponent == panel.frequencySlider )
			if (panel.secondFrequencyField.isEnabled())
				return panel.secondFrequencyField;
			else
				return panel.gainField;
		else if( aComponent == panel.secondFrequencyField )
			return panel.secondFrequencySlider;
		else if( aComponent == panel.secondFrequencySlider )
			return panel.gainField;
		else if( aComponent == panel.gainField )
			return panel.gainSlider;
		else if( aComponent == panel.gainSlider )
			return panel.filterTypeBox;
		else
			return panel.filterTypeBox;
	}
}
