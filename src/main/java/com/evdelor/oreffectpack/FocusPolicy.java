/*
 * Defines keyboard focus order for the chorus panel's controls as two fixed rings, one per tab,
 * chosen by the tab selected at the moment of each call. Forward focus walks from the tabbed pane
 * through the selected tab's controls and back to it. Backward focus walks the same ring in
 * reverse, so getComponentBefore, getComponentAfter, getFirstComponent and getLastComponent must
 * stay consistent with each other.
 */
package com.evdelor.oreffectpack;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

class FocusPolicy extends ContainerOrderFocusTraversalPolicy {

	/**
	 * Panel whose package-visible component fields are read on every call, so it must be non-null
	 * before any traversal happens.
	 */
	private BassChorusPanel panel;
	
	FocusPolicy(BassChorusPanel panel) {
		
		this.panel = panel;
	}
	
	/**
	 * Matches getFirstComponent and the start of both rings, so initial focus lands on the tab
	 * strip.
	 */
	@Override
	public Component getDefaultComponent(Container container) {
		
		return panel.tabbedPane;
	}

	/**
	 * Equals what getComponentBefore returns for the tabbed pane in the same tab, so wrapping
	 * backward from the start reaches the control where forward traversal ends.
	 */
	@Override
	public Component getLastComponent(Container container) {
		
		if (panel.tabbedPane.getSelectedIndex() == 0) {
			
			return panel.phaseBox;
		}
		else {
			
			return panel.highModeButton;
		}
	}

	@Override
	public Component getFirstComponent(Container container) {
		
		return panel.tabbedPane;
	}

	/**
	 * Each branch must be the exact inverse of the matching branch in getComponentAfter. Example
	 * on tab 0: before speedField is tabbedPane, and before tabbedPane is phaseBox, which closes
	 * the ring.
	 */
	@Override
	public Component getComponentBefore(Container container, Component component) {
		
		// Index 0 picks the first ring; every other index, including -1 when no tab is selected,
		// uses the second ring.
		if (panel.tabbedPane.getSelectedIndex() == 0) {
			
			if (component == panel.phaseBox) {
				
				return panel.enableBox2;
			}
			if (component == panel.enableBox2) {
				
				return panel.offsetSlider;
			}
			if (component == panel.offsetSlider) {
				
				return panel.offsetField;
			}
			if (component == panel.offsetField) {
				
				return panel.sweepSlider;
			}
			if (component == panel.sweepSlider) {
				
				return panel.sweepField;
			}
			if (component == panel.sweepField) {
				
				return panel.rangeSlider;
			}
			if (component == panel.rangeSlider) {
				
				return panel.rangeField;
			}
			if (component == panel.rangeField) {
				
				return panel.countSlider;
			}
			if (component == panel.countSlider) {
				
				return panel.countField;
			}
			if (component == panel.countField) {
				
				return panel.enableBox1;
			}
			if (component == panel.enableBox1) {
				
				return panel.feedbackSlider;
			}
			if (component == panel.feedbackSlider) {
				
				return panel.feedbackField;
			}
			if (component == panel.feedbackField) {
				
				return panel.widthSlider;
			}
			if (component == panel.widthSlider) {
				
				return panel.widthField;
			}
			if (component == panel.widthField) {
				
				return panel.delaySlider;
			}
			if (component == panel.delaySlider) {
				
				return panel.delayField;
			}
			if (component == panel.delayField) {
				
				return panel.speedSlider;
			}
			if (component == panel.speedSlider) {
				
				return panel.speedField;
			}
			if (component == panel.speedField) {
				
				return panel.tabbedPane;
			}
			// The tabbed pane wraps to this tab's last control, while any component not listed in
			// this ring goes to the tabbed pane.
			if (component == panel.tabbedPane) {
				
				return panel.phaseBox;
			}
			else {
				
				return panel.tabbedPane;
			}
		}
		else {
			
			if (component == panel.highModeButton) {
				
				return panel.lowModeButton;
			}
			if (component == panel.lowModeButton) {
				
				return panel.wetMixSlider;
			}
			if (component == panel.wetMixSlider) {
				
				return panel.wetMixField;
			}
			if (component == panel.wetMixField) {
				
				return panel.dryMixSlider;
			}
			if (component == panel.dryMixSlider) {
				
				return panel.dryMixField;
			}
			if (component == panel.dryMixField) {
				
				return panel.delayTimeSlider;
			}
			// delayTimeSlider has no paired text field in this ring, so it links straight to
			// frequencySlider; getComponentAfter skips the same field.
			if (component == panel.delayTimeSlider) {
				
				return panel.frequencySlider;
			}
			if (component == panel.frequencySlider) {
				
				return panel.frequencyField;
			}
			if (component == panel.frequencyField) {
				
				return panel.depthSlider;
			}
			if (component == panel.depthSlider) {
				
				return panel.depthField;
			}
			if (component == panel.depthField) {
				
				return panel.pitchSlider;
			}
			if (component == panel.pitchSlider) {
				
				return panel.pitchField;
			}
			if (component == panel.pitchField) {
				
				return panel.tabbedPane;
			}
			if (component == panel.tabbedPane) {
				
				return panel.highModeButton;
			}
			else {
				
				return panel.tabbedPane;
			}
		}
	}

	/**
	 * In both tabs, each text field comes before its slider in forward order. The walk ends at
	 * phaseBox on tab 0 or highModeButton otherwise, then returns to the tabbed pane.
	 */
	@Override
	public Component getComponentAfter(Container container, Component component) {
		
		if (panel.tabbedPane.getSelectedIndex() == 0) {
			
			if (component == panel.tabbedPane) {
				
				return panel.speedField;
			}
			if (component == panel.speedField) {
				
				return panel.speedSlider;
			}
			if (component == panel.speedSlider) {
				
				return panel.delayField;
			}
			if (component == panel.delayField) {
				
				return panel.delaySlider;
			}
			if (component == panel.delaySlider) {
				
				return panel.widthField;
			}
			if (component == panel.widthField) {
				
				return panel.widthSlider;
			}
			if (component == panel.widthSlider) {
				
				return panel.feedbackField;
			}
			if (component == panel.feedbackField) {
				
				return panel.feedbackSlider;
			}
			if (component == panel.feedbackSlider) {
				
				return panel.enableBox1;
			}
			if (component == panel.enableBox1) {
				
				return panel.countField;
			}
			if (component == panel.countField) {
				
				return panel.countSlider;
			}
			if (component == panel.countSlider) {
				
				return panel.rangeField;
			}
			if (component == panel.rangeField) {
				
				return panel.rangeSlider;
			}
			if (component == panel.rangeSlider) {
				
				return panel.sweepField;
			}
			if (component == panel.sweepField) {
				
				return panel.sweepSlider;
			}
			if (component == panel.sweepSlider) {
				
				return panel.offsetField;
			}
			if (component == panel.offsetField) {
				
				return panel.offsetSlider;
			}
			if (component == panel.offsetSlider) {
				
				return panel.enableBox2;
			}
			if (component == panel.enableBox2) {
				
				return panel.phaseBox;
			}
			// phaseBox and unlisted components both lead to the tabbed pane, so Tab from the last
			// control returns focus to the tab strip.
			if (component == panel.phaseBox) {
				
				return panel.tabbedPane;
			}
			else {
				
				return panel.tabbedPane;
			}
		}
		else {
			
			// The second ring starts at pitchField, which is where getComponentBefore's reverse
			// walk reaches the tabbed pane.
			if (component == panel.tabbedPane) {
				
				return panel.pitchField;
			}
			if (component == panel.pitchField) {
				
				return panel.pitchSlider;
			}
			if (component == panel.pitchSlider) {
				
				return panel.depthField;
			}
			if (component == panel.depthField) {
				
				return panel.depthSlider;
			}
			if (component == panel.depthSlider) {
				
				return panel.frequencyField;
			}
			if (component == panel.frequencyField) {
				
				return panel.frequencySlider;
			}
			if (component == panel.frequencySlider) {
				
				return panel.delayTimeSlider;
			}
			if (component == panel.delayTimeSlider) {
				
				return panel.dryMixField;
			}
			if (component == panel.dryMixField) {
				
				return panel.dryMixSlider;
			}
			if (component == panel.dryMixSlider) {
				
				return panel.wetMixField;
			}
			if (component == panel.wetMixField) {
				
				return panel.wetMixSlider;
			}
			if (component == panel.wetMixSlider) {
				
				return panel.lowModeButton;
			}
			if (component == panel.lowModeButton) {
				
				return panel.highModeButton;
			}
			// The last control of the second ring hands focus back to the tabbed pane, matching
			// getLastComponent for non-zero tabs.
			if (component == panel.highModeButton) {
				
				return panel.tabbedPane;
			}
			else {
				
				return panel.tabbedPane;
			}
		}
	}
}
