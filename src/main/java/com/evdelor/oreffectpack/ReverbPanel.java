/*
 * Swing panel that edits a Reverb's settings on two tabs and keeps its sliders, text fields and
 * labels in step with that reverb. updateData copies the reverb's current values into every
 * control and computes the tail-length label, so it must run after any outside change to the
 * reverb. Right-clicking a control opens a popup that shows only the one item that flips the
 * active flag of that control's automation. showPopupMenu stores that automation and
 * actionPerformed reads it, so the popup must open before a menu item fires. FocusPolicy sets a
 * fixed keyboard cycle through the controls of whichever tab is showing.
 */
package com.evdelor.oreffectpack;

import com.evdelor.oreffect.Automation;
import com.evdelor.oreffect.EffectPanelInterface;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.sound.sampled.AudioFormat;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class ReverbPanel extends JPanel implements EffectPanelInterface, ActionListener, MouseListener {

	public static final float[] bandFrequencies = {
		40f, 80f, 165f, 330f, 665f, 1340f, 2700f, 5430f, 11000f, 22000f
	};

	/**
	 * Tab index 0 is the general tab and index 1 the band tab; FocusPolicy branches on the
	 * selected index.
	 */
	JTabbedPane tabbedPane;
	ReverbControlPanel2 generalTab;
	ReverbControlPanel bandTab;
	private JPopupMenu popupMenu;
	private JMenuItem activateItem;
	private JMenuItem deactivateItem;
	/**
	 * Written by showPopupMenu and read by actionPerformed when a menu item is chosen.
	 */
	private Automation selectedAutomation;
	Reverb reverb;
	AudioFormat audioFormat;
	/**
	 * True only while updateData sets the band sliders; the band tab reads it.
	 */
	boolean updatingSliders;

	/**
	 * The reverb field is set before updateData runs at the end, because updateData reads it.
	 */
	public ReverbPanel(Reverb reverb, AudioFormat audioFormat) {
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		setLayout(gbl);

		generalTab = new ReverbControlPanel2(this, reverb);
		bandTab = new ReverbControlPanel(this, reverb);
		tabbedPane = new JTabbedPane();

		// Each title goes through the reverb's translator, and the order of the add calls fixes
		// the tab indexes.
		tabbedPane.add(reverb.translator.translate(new LongArrayStringDecoder(new long[] {
				8206377168756651517L, -5119996422430815554L
		}).toString()), generalTab);
		tabbedPane.add(reverb.translator.translate(new LongArrayStringDecoder(new long[] {
				-945716549693699972L, 4350156036375992034L
		}).toString()), bandTab);
		// The weights give this cell all spare space in both directions, with 5 pixels kept below
		// it.
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.insets.right = 0;
		gbc.insets.bottom = 5;

		gbl.setConstraints(tabbedPane, gbc);
		add(tabbedPane);

		this.reverb = reverb;
		this.audioFormat = audioFormat;

		popupMenu = new JPopupMenu();
		// The panel listens to both items, and actionPerformed tells them apart by event source.
		activateItem = popupMenu.add(reverb.translator.translate(new LongArrayStringDecoder(new long[] {
				1034803758684860771L, 4209646436023784365L, 683783342693354562L
		}).toString()));
		activateItem.addActionListener(this);
		deactivateItem = popupMenu.add(reverb.translator.translate(new LongArrayStringDecoder(new long[] {
				-5777802930370123489L, -4800707568967915401L, -1141421118009138051L,
				2471609691690518909L
		}).toString()));
		deactivateItem.addActionListener(this);
		selectedAutomation = null;

		setFocusTraversalPolicy(new FocusPolicy());

		updateData();
	}

	/**
	 * Acts on the automation chosen when the popup opened.
	 */
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == activateItem) {
			selectedAutomation.setIsActive(true);
		} else if (event.getSource() == deactivateItem) {
			selectedAutomation.setIsActive(false);
		}
	}

	public void mouseClicked(MouseEvent event) {
	}

	/**
	 * Maps the clicked field or slider to its automation index, then shows the popup at the click
	 * point.
	 */
	private void showPopupMenu(MouseEvent event) {
		if (!SwingUtilities.isRightMouseButton(event)) {
			return;
		}

		// Only a right-button event that is also the platform's popup trigger opens the menu.
		if (!event.isPopupTrigger()) {
			return;
		}

		// General tab indexes: delay 0, diffusion 1, density 2, stereo 3, dry 4, wet 5.
		if ((event.getSource() == generalTab.delayField) ||
				(event.getSource() == generalTab.delaySlider)) {
			selectedAutomation = reverb.getAutomation(0);
		} else if ((event.getSource() == generalTab.diffusionField) ||
				(event.getSource() == generalTab.diffusionSlider)) {
			selectedAutomation = reverb.getAutomation(1);
		} else if ((event.getSource() == generalTab.densityField) ||
				(event.getSource() == generalTab.densitySlider)) {
			selectedAutomation = reverb.getAutomation(2);
		} else if ((event.getSource() == generalTab.stereoField) ||
				(event.getSource() == generalTab.stereoSlider)) {
			selectedAutomation = reverb.getAutomation(3);
		} else if ((event.getSource() == generalTab.dryField) ||
				(event.getSource() == generalTab.drySlider)) {
			selectedAutomation = reverb.getAutomation(4);
		} else if ((event.getSource() == generalTab.wetField) ||
				(event.getSource() == generalTab.wetSlider)) {
			selectedAutomation = reverb.getAutomation(5);
		} else {
			// Band i maps to frequency index 6 + i and gain index 9 + i, so band 1 gives 7 and 10.
			// If no control matches, the automation from the previous popup is kept.
			for (int i = 0; i < 3; i++) {
				if ((event.getSource() == bandTab.frequencyFields[i]) ||
						(event.getSource() == bandTab.frequencySliders[i])) {
					selectedAutomation = reverb.getAutomation(6 + i);

					break;
				} else if ((event.getSource() == bandTab.gainFields[i]) ||
						(event.getSource() == bandTab.gainSliders[i])) {
					selectedAutomation = reverb.getAutomation(9 + i);

					break;
				}
			}
		}

		// Exactly one item is visible: activate when the automation is inactive, deactivate when
		// it is active.
		activateItem.setVisible(!selectedAutomation.getIsActive());
		deactivateItem.setVisible(selectedAutomation.getIsActive());
		popupMenu.show((Component) event.getSource(), event.getX(), event.getY());
	}

	/**
	 * Both press and release call showPopupMenu because platforms differ on which of the two is
	 * the popup trigger.
	 */
	public void mousePressed(MouseEvent event) {
		showPopupMenu(event);
	}

	public void mouseReleased(MouseEvent event) {
		showPopupMenu(event);
	}

	public void mouseEntered(MouseEvent event) {
	}

	public void mouseExited(MouseEvent event) {
	}

	public void updateData() {
		// The band sliders are set while updatingSliders is set, so the band tab's stateChanged
		// does not write their truncated values back to the reverb.
		updatingSliders = true;
		for (int i = 0; i < 3; i++) {
			bandTab.frequencySliders[i].setValue((int) reverb.getFrequency(i));
			bandTab.frequencyFields[i].setText(Float.toString(reverb.getFrequency(i)));

			// The gain slider holds tenths as an int, so a gain of 3.75 becomes 37, while the
			// field shows the full 3.75.
			bandTab.gainSliders[i].setValue((int) (reverb.getGain(i) * 10f));
			bandTab.gainFields[i].setText(Float.toString(reverb.getGain(i)));
		}
		updatingSliders = false;

		// The spread slider runs opposite to roomSize: a roomSize of 200 gives 650.
		bandTab.spreadSlider.setValue(850 - (int) reverb.roomSize);
		bandTab.bandInfo.updateLabels();
		bandTab.responseGraph.repaint();

		generalTab.delaySlider.setValue((int) reverb.time);
		generalTab.delayField.setText(Integer.toString((int) reverb.time));
		// These values are shown as truncated percentages, so 0.456 shows as 45.
		generalTab.diffusionSlider.setValue((int) (reverb.density * 100f));
		generalTab.diffusionField.setText(Integer.toString((int) (reverb.density * 100f)));
		generalTab.densitySlider.setValue((int) (reverb.decay * 100f));
		generalTab.densityField.setText(Integer.toString((int) (reverb.decay * 100f)));
		generalTab.stereoSlider.setValue((int) reverb.tone);
		generalTab.stereoField.setText(Integer.toString((int) reverb.tone));
		generalTab.drySlider.setValue((int) (reverb.dryMix * 100f));
		generalTab.dryField.setText(Integer.toString((int) (reverb.dryMix * 100f)));
		generalTab.wetSlider.setValue((int) (reverb.wetMix * 100f));
		generalTab.wetField.setText(Integer.toString((int) (reverb.wetMix * 100f)));
		reverb.updateDelayTimes(0f);
		reverb.updateDelayTimes(0f);

		// length of the tail: 25 ms steps until the level falls below 0.001
		double level = 1.0;
		double tailLength = 0.0;
		// The level is multiplied by decay once per 25 ms step. With decay 0.5 it falls below
		// 0.001 after 10 steps, giving 0.25 s, and decay 0 gives one step of 0.025 s.
		if (reverb.decay < 1f) {
			for (; level >= 0.001; level *= reverb.decay) {
				tailLength += 0.025;
			}
		} else {
			// A decay of 1 or more would never fall, so 0.99 is used instead. That takes 688
			// steps, about 17.2 s.
			for (; level >= 0.001; level *= 0.99) {
				tailLength += 0.025;
			}
		}

		// The tail plus the longer of the first two delay times, times 1000 and truncated: a 0.25
		// tail with a 0.5 delay shows about 750.
		generalTab.valueLabel.setText(Integer.toString(((int) ((tailLength +
				Math.max(reverb.delayTimes[0], reverb.delayTimes[1])) * 1000.0))));
		generalTab.preview.repaint();
	}

	/**
	 * Replaces container-order traversal with fixed rings, one for each tab, so Tab and Shift+Tab
	 * move through the visible controls and wrap at the tab strip.
	 */
	private class FocusPolicy extends ContainerOrderFocusTraversalPolicy {

		public Component getDefaultComponent(Container c) {
			return tabbedPane;
		}

		/**
		 * The last control before the ring wraps back to the tab strip.
		 */
		public Component getLastComponent(Container c) {
			if (tabbedPane.getSelectedIndex() == 0) {
				return generalTab.wetSlider;
			} else {
				return bandTab.spreadSlider;
			}
		}

		public Component getFirstComponent(Container c) {
			return tabbedPane;
		}

		/**
		 * Walks the same rings as getComponentAfter, in reverse order.
		 */
		public Component getComponentBefore(Container c, Component comp) {
			if (tabbedPane.getSelectedIndex() == 0) {
				if (comp == generalTab.wetSlider) {
					return generalTab.wetField;
				} else if (comp == generalTab.wetField) {
					return generalTab.drySlider;
				} else if (comp == generalTab.drySlider) {
					return generalTab.dryField;
				} else if (comp == generalTab.dryField) {
					return generalTab.stereoSlider;
				} else if (comp == generalTab.stereoSlider) {
					return generalTab.stereoField;
				} else if (comp == generalTab.stereoField) {
					return generalTab.densitySlider;
				} else if (comp == generalTab.densitySlider) {
					return generalTab.densityField;
				} else if (comp == generalTab.densityField) {
					return generalTab.diffusionSlider;
				} else if (comp == generalTab.diffusionSlider) {
					return generalTab.diffusionField;
				} else if (comp == generalTab.diffusionField) {
					return generalTab.delaySlider;
				} else if (comp == generalTab.delaySlider) {
					return generalTab.delayField;
				} else if (comp == generalTab.delayField) {
					return tabbedPane;
				} else if (comp == tabbedPane) {
					return generalTab.wetSlider;
				} else {
					return tabbedPane;
				}
			} else {
				// Inside one band, a slider steps back to its field and a field steps back to the
				// previous band's slider, for example frequencyFields[1] to frequencySliders[0].
				for (int i = 0; i < 3; i++) {
					if (comp == bandTab.frequencySliders[i]) {
						return bandTab.frequencyFields[i];
					} else if ((comp == bandTab.frequencyFields[i]) && (i > 0)) {
						return bandTab.frequencySliders[i - 1];
					} else if (comp == bandTab.gainSliders[i]) {
						return bandTab.gainFields[i];
					} else if ((comp == bandTab.gainFields[i]) && (i > 0)) {
						return bandTab.gainSliders[i - 1];
					}
				}

				// Band 0's fields join the rows: the first frequency field backs into the last
				// gain slider, and the first gain field backs into the tab strip.
				if (comp == bandTab.frequencyFields[0]) {
					return bandTab.gainSliders[2];
				} else if (comp == bandTab.gainFields[0]) {
					return tabbedPane;
				} else if (comp == tabbedPane) {
					return bandTab.spreadSlider;
				} else if (comp == bandTab.spreadSlider) {
					return bandTab.frequencySliders[2];
				} else {
					return tabbedPane;
				}
			}
		}

		/**
		 * General tab order: tab strip, then each field before its slider from delay through wet,
		 * then back to the tab strip.
		 */
		public Component getComponentAfter(Container c, Component comp) {
			if (tabbedPane.getSelectedIndex() == 0) {
				if (comp == tabbedPane) {
					return generalTab.delayField;
				} else if (comp == generalTab.delayField) {
					return generalTab.delaySlider;
				} else if (comp == generalTab.delaySlider) {
					return generalTab.diffusionField;
				} else if (comp == generalTab.diffusionField) {
					return generalTab.diffusionSlider;
				} else if (comp == generalTab.diffusionSlider) {
					return generalTab.densityField;
				} else if (comp == generalTab.densityField) {
					return generalTab.densitySlider;
				} else if (comp == generalTab.densitySlider) {
					return generalTab.stereoField;
				} else if (comp == generalTab.stereoField) {
					return generalTab.stereoSlider;
				} else if (comp == generalTab.stereoSlider) {
					return generalTab.dryField;
				} else if (comp == generalTab.dryField) {
					return generalTab.drySlider;
				} else if (comp == generalTab.drySlider) {
					return generalTab.wetField;
				} else if (comp == generalTab.wetField) {
					return generalTab.wetSlider;
				} else if (comp == generalTab.wetSlider) {
					return tabbedPane;
				}
			} else {
				// Band tab order: tab strip, gain field and slider for bands 0 to 2, frequency
				// field and slider for bands 0 to 2, then the spread slider.
				if (comp == tabbedPane) {
					return bandTab.gainFields[0];
				}

				for (int i = 0; i < 3; i++) {
					if (comp == bandTab.gainFields[i]) {
						return bandTab.gainSliders[i];
					} else if ((comp == bandTab.gainSliders[i]) && (i < 2)) {
						return bandTab.gainFields[i + 1];
					} else if (comp == bandTab.frequencyFields[i]) {
						return bandTab.frequencySliders[i];
					} else if ((comp == bandTab.frequencySliders[i]) && (i < 2)) {
						return bandTab.frequencyFields[i + 1];
					}
				}

				// Band 2's sliders are handled here because the loop steps ahead only for bands
				// below 2.
				if (comp == bandTab.gainSliders[2]) {
					return bandTab.frequencyFields[0];
				} else if (comp == bandTab.frequencySliders[2]) {
					return bandTab.spreadSlider;
				} else if (comp == bandTab.spreadSlider) {
					return tabbedPane;
				}
			}

			// Components not in the ring, and the end of either ring, go to the tab strip.
			return tabbedPane;
		}
	}
}
