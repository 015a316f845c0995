/*
 * Shows a bordered column of five text labels that summarize an equalizer's bands. The constructor
 * builds the layout and the scratch arrays once. Each updateBands call reads the gain, frequency
 * and enabled state of bands 0 to 4 from the panel's equalizer, sorts them by frequency and drops
 * the disabled ones. It then writes one label per remaining band, with range edges at the
 * midpoints between neighbouring frequencies.
 */
package com.evdelor.oreffectpack;

import com.evdelor.oreffect.EffectFont;
import com.evdelor.oreffect.EffectSkin;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class BandLabelPanel extends JPanel {
	
	
	/**
	 * Owner panel; updateBands reads band values from its equalizer field, while the method's
	 * argument only supplies the localizer.
	 */
	private ParametricEqualizerPanel equalizerPanel;
	private JLabel[] bandLabels;
	/**
	 * Parallel scratch arrays, overwritten on every update; one index describes the same band in
	 * all three through sorting and compaction.
	 */
	private float[] bandLevels;
	private float[] bandFrequencies;
	private boolean[] bandEnabled;
	
	
	public BandLabelPanel(ParametricEqualizerPanel equalizerPanel, ParametricEqualizer equalizer) {
		super();
		this.equalizerPanel = equalizerPanel;
		String labelText = equalizer.localizer.translate(new LongArrayStringDecoder(new long[]{338299453232774099L,
				1514595292725536471L, -1877785139757590220L, 4196830612205766255L}).toString());
		this.setToolTipText(labelText);
		if (EffectSkin.DARK) {
			// Border contrast follows the skin: lighter than the background on the dark skin,
			// darker otherwise.
			this.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, this.getBackground().brighter()));
		} else {
			this.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, this.getBackground().darker()));
		}
		GridBagLayout bagLayout = new GridBagLayout();
		GridBagConstraints bagConstraints = new GridBagConstraints();
		this.setLayout(bagLayout);
		bandLabels = new JLabel[5];
		// The labels fill rows 0 to 4 of a single column with no vertical weight, so they keep
		// their natural height.
		for (int i = 0; i < 5; i++) {
			bandLabels[i] = new JLabel("");
			bandLabels[i].setFont(EffectFont.MEDIUMFONT);
			bagConstraints.gridx = 0;
			bagConstraints.gridy = i;
			bagConstraints.weightx = 1.0;
			bagConstraints.weighty = 0.0;
			bagConstraints.anchor = GridBagConstraints.NORTHWEST;
			bagConstraints.fill = GridBagConstraints.BOTH;
			bagConstraints.insets.left = 5;
			bagLayout.setConstraints(bandLabels[i], bagConstraints);
			this.add(bandLabels[i]);
		}
		JPanel fillerPanel = new JPanel();
		// The filler reuses the same constraints (column 0, left inset 5) but takes all the
		// vertical weight in row 5, pushing the labels to the top.
		bagConstraints.gridy = 5;
		bagConstraints.weighty = 1.0;
		bagConstraints.fill = GridBagConstraints.VERTICAL;
		bagLayout.setConstraints(fillerPanel, bagConstraints);
		this.add(fillerPanel);
		// initialise the variables containing information about the bands:
		bandLevels = new float[5];
		bandFrequencies = new float[5];
		bandEnabled = new boolean[5];
	}
	
	
	public final void updateBands(ParametricEqualizer equalizer) {
		// Clearing first leaves the rows past the active band count blank after the update.
		for (int i = 0; i < 5; i++) {
			bandLabels[i].setText("");
		}
		// collect the information
		for (int i = 0; i < 5; i++) {
			bandLevels[i] = equalizerPanel.equalizer.getGain(i);
			bandFrequencies[i] = equalizerPanel.equalizer.getFrequency(i);
			bandEnabled[i] = equalizerPanel.equalizer.isEnabled(i);
		}
		// sort the frequencies of the bands
		boolean sorted = false;
		// Bubble sort by ascending frequency that repeats passes until one makes no swap; gain and
		// enabled flag move with their frequency. The strict comparison leaves equal frequencies
		// in their current order.
		while (!sorted) {
			sorted = true;
			for (int i = 0; i < 4; i++) {
				if (bandFrequencies[i] > bandFrequencies[i + 1]) {
					float temporaryFrequency = bandFrequencies[i];
					bandFrequencies[i] = bandFrequencies[i + 1];
					bandFrequencies[i + 1] = temporaryFrequency;
					float temporaryLevel = bandLevels[i];
					bandLevels[i] = bandLevels[i + 1];
					bandLevels[i + 1] = temporaryLevel;
					boolean temporaryEnabled = bandEnabled[i];
					bandEnabled[i] = bandEnabled[i + 1];
					bandEnabled[i + 1] = temporaryEnabled;
					sorted = false;
				}
			}
		}
		// remove disabled bands from the list
		int numberOfActiveBands = 5;
		int thisBand = 0;
		// Compacts the enabled bands to the front in place. thisBand is not advanced after a
		// removal because the next band has shifted into its slot. For example, enabled flags
		// T,F,T,F,T leave three active bands; slots past the count keep stale values.
		while (thisBand < numberOfActiveBands) {
			if (bandEnabled[thisBand]) {
				thisBand++;
			} else {
				for (int band = thisBand; band < numberOfActiveBands - 1; band++) {
					bandLevels[band] = bandLevels[band + 1];
					bandFrequencies[band] = bandFrequencies[band + 1];
					bandEnabled[band] = bandEnabled[band + 1];
				}
				numberOfActiveBands--;
			}
		}
		// and finally create the label:
		if (numberOfActiveBands == 1) {
			String thisLabel;
			thisLabel = Float.toString(bandLevels[0])
					+ new LongArrayStringDecoder(new long[]{2985525257219310743L, -2483688118261267169L}).toString();
			thisLabel += " " + equalizer.localizer.translate(
					new LongArrayStringDecoder(new long[]{-2523757275189899909L, 3877771637076453618L}).toString());
			thisLabel += new LongArrayStringDecoder(new long[]{3649505337218625246L, 7819851113708533690L}).toString();
			thisLabel += equalizer.localizer.translate(
					new LongArrayStringDecoder(new long[]{8621269521064068779L, 4566936197050708366L}).toString());
			thisLabel += new LongArrayStringDecoder(new long[]{-883957317761437303L, -4309182035548640326L}).toString();
			bandLabels[0].setText(thisLabel);
		} else if (numberOfActiveBands > 1) {
			for (int band = 0; band < numberOfActiveBands; band++) {
				String thisLabel = Float.toString(bandLevels[band])
						+ new LongArrayStringDecoder(new long[]{2985525257219310743L, -2483688118261267169L}).toString() + " ";
				thisLabel += equalizer.localizer.translate(
						new LongArrayStringDecoder(new long[]{-2523757275189899909L, 3877771637076453618L}).toString()) + " ";
				// The first band's lower edge and the last band's upper edge are fixed text; the
				// inner edges are midpoints shared with the neighbouring band.
				if (band == 0) {
					thisLabel += new LongArrayStringDecoder(new long[]{-2674399954116111765L, -5681903462395124193L}).toString();
				} else {
					// Midpoint truncated to int: neighbours at 100 and 350 give 100 + 250 / 2 =
					// 225, which is also the next band's upper edge.
					thisLabel += Integer.toString((int) (bandFrequencies[band - 1] +
							(float) (bandFrequencies[band] - bandFrequencies[band - 1]) / 2.0f));
				}
				thisLabel += new LongArrayStringDecoder(new long[]{2737746866890826973L, -3300201329922120231L}).toString();
				thisLabel += equalizer.localizer.translate(
						new LongArrayStringDecoder(new long[]{8621269521064068779L, 4566936197050708366L}).toString()) + " ";
				if (band == numberOfActiveBands - 1) {
					thisLabel += new LongArrayStringDecoder(new long[]{-5424252197721700177L, 3365108556294158358L}).toString();
				} else {
					thisLabel += Integer.toString((int) (bandFrequencies[band] +
							(float) (bandFrequencies[band + 1] - bandFrequencies[band]) / 2.0f));
				}
				thisLabel += new LongArrayStringDecoder(new long[]{5231107228400911598L, -3214038536913671261L}).toString();
				bandLabels[band].setText(thisLabel);
			}
		}
		
	}
	
	
}
