/*
 * Supplies a fixed keyboard focus order for ChorusPanel by reading the panel's package-private
 * component fields and the selected index of its tabbedPane on every call. Each query checks
 * whether tab 0 is selected, so only the controls on the visible page are visited, and the
 * tabbedPane closes each cycle. getComponentAfter and getComponentBefore walk the same ring in
 * opposite directions. getFirstComponent and getDefaultComponent start the ring at the tabbedPane,
 * and getLastComponent returns the element just before it. A component the lookups do not match
 * sends focus back to the tabbedPane.
 */
package com.evdelor.oreffectpack;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

/**
 * Controls the focus traversal order so that the keyboard focus is given to the
 * true components in sequence instead of the division panels
 * 
 */
class ChorusPanel$FocusPolicy extends ContainerOrderFocusTraversalPolicy
{
	/**
	 * Panel whose fields every lookup compares by reference; they are read at call time, so the
	 * order follows whichever tab is selected at that moment.
	 */
	private ChorusPanel panel;

	ChorusPanel$FocusPolicy(ChorusPanel panel)
	{
		this.panel = panel;
	}

	/**
	 * Default and first are both the tabbedPane, so focus entering the panel lands on the tab
	 * strip rather than on a field.
	 */
	public Component getDefaultComponent(Container container)
	{
		return panel.tabbedPane;
	}

	/**
	 * Must equal what getComponentBefore returns for the tabbedPane on the same tab, so that
	 * backward traversal and getLastComponent agree: invertCheckBox on tab 0, sineRadio otherwise.
	 */
	public Component getLastComponent(Container container)
	{
		if (panel.tabbedPane.getSelectedIndex() == 0)
		{
			return panel.invertCheckBox;
		}
		else
		{
			return panel.sineRadio;
		}
	}

	public Component getFirstComponent(Container container)
	{
		return panel.tabbedPane;
	}

	/**
	 * Exact inverse of getComponentAfter: wherever After maps a to b, Before maps b to a. A
	 * control added to the panel needs an entry in both methods, or forward and backward traversal
	 * will disagree.
	 */
	public Component getComponentBefore(Container container, Component component)
	{
		// Any index other than 0, including -1 when no tab is selected, falls through to the
		// second tab's order.
		if (panel.tabbedPane.getSelectedIndex() == 0)
		{
			if (component == panel.invertCheckBox)
			{
				return panel.secondCheckBox;
			}
			else if (component == panel.secondCheckBox)
			{
				return panel.depthRightSlider;
			}
			else if (component == panel.depthRightSlider)
			{
				return panel.depthRightField;
			}
			else if (component == panel.depthRightField)
			{
				return panel.spreadSlider;
			}
			else if (component == panel.spreadSlider)
			{
				return panel.spreadField;
			}
			else if (component == panel.spreadField)
			{
				return panel.delaySlider;
			}
			else if (component == panel.delaySlider)
			{
				return panel.delayField;
			}
			else if (component == panel.delayField)
			{
				return panel.feedbackSlider;
			}
			else if (component == panel.feedbackSlider)
			{
				return panel.feedbackField;
			}
			else if (component == panel.feedbackField)
			{
				return panel.enableCheckBox;
			}
			else if (component == panel.enableCheckBox)
			{
				return panel.lfoDepthSlider;
			}
			else if (component == panel.lfoDepthSlider)
			{
				return panel.lfoDepthField;
			}
			else if (component == panel.lfoDepthField)
			{
				return panel.widthSlider;
			}
			else if (component == panel.widthSlider)
			{
				return panel.widthField;
			}
			else if (component == panel.widthField)
			{
				return panel.rateSlider;
			}
			else if (component == panel.rateSlider)
			{
				return panel.rateField;
			}
			else if (component == panel.rateField)
			{
				return panel.voicesSlider;
			}
			else if (component == panel.voicesSlider)
			{
				return panel.voicesField;
			}
			else if (component == panel.voicesField)
			{
				return panel.tabbedPane;
			}
			else if (component == panel.tabbedPane)
			{
				return panel.invertCheckBox;
			}
			else
			{
				// Unmatched components, such as a control from the other tab, restart the cycle at
				// the tabbedPane.
				return panel.tabbedPane;
			}
		}
		else
		{
			if (component == panel.sineRadio)
			{
				return panel.triangleRadio;
			}
			else if (component == panel.triangleRadio)
			{
				return panel.wetMixSlider;
			}
			else if (component == panel.wetMixSlider)
			{
				return panel.wetMixField;
			}
			else if (component == panel.wetMixField)
			{
				return panel.dryMixSlider;
			}
			else if (component == panel.dryMixSlider)
			{
				return panel.dryMixField;
			}
			else if (component == panel.dryMixField)
			{
				return panel.detuneRightSlider;
			}
			else if (component == panel.detuneRightSlider)
			{
				return panel.detuneRightField;
			}
			else if (component == panel.detuneRightField)
			{
				return panel.detuneSlider;
			}
			else if (component == panel.detuneSlider)
			{
				return panel.detuneField;
			}
			else if (component == panel.detuneField)
			{
				return panel.tabbedPane;
			}
			else if (component == panel.tabbedPane)
			{
				return panel.sineRadio;
			}
			else
			{
				return panel.tabbedPane;
			}
		}
	}

	/**
	 * On tab 0 the ring runs from the tabbedPane through each text field followed by its slider,
	 * column by column (voices, rate, width, lfoDepth), then enableCheckBox, then the second group
	 * (feedback, delay, spread, depthRight), then secondCheckBox and invertCheckBox, and back to
	 * the tabbedPane. Field before slider matches the layout, where each field sits in the row
	 * above its slider.
	 */
	public Component getComponentAfter(Container container, Component component)
	{
		if (panel.tabbedPane.getSelectedIndex() == 0)
		{
			if (component == panel.tabbedPane)
			{
				return panel.voicesField;
			}
			else if (component == panel.voicesField)
			{
				return panel.voicesSlider;
			}
			else if (component == panel.voicesSlider)
			{
				return panel.rateField;
			}
			else if (component == panel.rateField)
			{
				return panel.rateSlider;
			}
			else if (component == panel.rateSlider)
			{
				return panel.widthField;
			}
			else if (component == panel.widthField)
			{
				return panel.widthSlider;
			}
			else if (component == panel.widthSlider)
			{
				return panel.lfoDepthField;
			}
			else if (component == panel.lfoDepthField)
			{
				return panel.lfoDepthSlider;
			}
			else if (component == panel.lfoDepthSlider)
			{
				return panel.enableCheckBox;
			}
			else if (component == panel.enableCheckBox)
			{
				return panel.feedbackField;
			}
			else if (component == panel.feedbackField)
			{
				return panel.feedbackSlider;
			}
			else if (component == panel.feedbackSlider)
			{
				return panel.delayField;
			}
			else if (component == panel.delayField)
			{
				return panel.delaySlider;
			}
			else if (component == panel.delaySlider)
			{
				return panel.spreadField;
			}
			else if (component == panel.spreadField)
			{
				return panel.spreadSlider;
			}
			else if (component == panel.spreadSlider)
			{
				return panel.depthRightField;
			}
			else if (component == panel.depthRightField)
			{
				return panel.depthRightSlider;
			}
			else if (component == panel.depthRightSlider)
			{
				return panel.secondCheckBox;
			}
			else if (component == panel.secondCheckBox)
			{
				return panel.invertCheckBox;
			}
			else if (component == panel.invertCheckBox)
			{
				return panel.tabbedPane;
			}
			else
			{
				// Same fallback as getComponentBefore: anything unmatched goes to the tabbedPane.
				return panel.tabbedPane;
			}
		}
		else
		{
			// On tab 1 the ring runs tabbedPane, then detune, detuneRight, dryMix and wetMix as
			// field then slider, then triangleRadio, sineRadio and back to the tabbedPane.
			if (component == panel.tabbedPane)
			{
				return panel.detuneField;
			}
			else if (component == panel.detuneField)
			{
				return panel.detuneSlider;
			}
			else if (component == panel.detuneSlider)
			{
				return panel.detuneRightField;
			}
			else if (component == panel.detuneRightField)
			{
				return panel.detuneRightSlider;
			}
			else if (component == panel.detuneRightSlider)
			{
				return panel.dryMixField;
			}
			else if (component == panel.dryMixField)
			{
				return panel.dryMixSlider;
			}
			else if (component == panel.dryMixSlider)
			{
				return panel.wetMixField;
			}
			else if (component == panel.wetMixField)
			{
				return panel.wetMixSlider;
			}
			else if (component == panel.wetMixSlider)
			{
				return panel.triangleRadio;
			}
			else if (component == panel.triangleRadio)
			{
				return panel.sineRadio;
			}
			else if (component == panel.sineRadio)
			{
				return panel.tabbedPane;
			}
			else
			{
				return panel.tabbedPane;
			}
		}
	}
}
