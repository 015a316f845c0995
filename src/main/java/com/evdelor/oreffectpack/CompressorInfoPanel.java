/*
 * Shows a column of up to 20 text lines describing the segments of the compressor curve for the
 * owner's selected channel. The constructor builds a vertical GridBagLayout of labels above a
 * filler panel and stores the compressor into owner.compressorPanel.compressor, which updateLabels
 * then reads together with owner.channelIndex. Line i describes the segment from point i-1 to
 * point i: an optional translated prefix chosen by whether the ratio or the width equals 1, then
 * ratio and width rounded to one decimal, then the two thresholds. Lines from the point count up
 * to 19 are cleared.
 */
package com.evdelor.oreffectpack;

import com.evdelor.oreffect.EffectFont;
import com.evdelor.oreffect.EffectSkin;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class CompressorInfoPanel extends JPanel {
    private CompressorControlsPanel owner;
    private JLabel[] labels;
    
    public CompressorInfoPanel(CompressorControlsPanel control, Compressor compressor) {
        this.owner = control;
        
        // create tooltip
        setToolTipText(compressor.localizer.translate(new LongArrayStringDecoder(new long[] {
                -4184373545668414621L, 5536127943381105030L, 
                1128495195081744993L, 6998421334972629384L}).toString()));
        
        // display rectangle
        if (EffectSkin.DARK) {
            // The one-pixel border is brighter than the background on a dark skin and darker
            // otherwise, so it contrasts in both.
            setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, 
                    getBackground().brighter()));
        }
        else {
            setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, 
                    getBackground().darker()));
        }
                
        // create other panels
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.weightx = 1;
        constraints.weighty = 0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        setLayout(layout);
        
        // create labels
        labels = new JLabel[20];
        for (int i = 0; i < 20; i++) {
            labels[i] = new JLabel("");
            labels[i].setFont(EffectFont.MEDIUMFONT);
            constraints.gridy = i;
            // GridBagLayout.setConstraints stores its own copy, so one constraints object can be
            // reused and changed for every row.
            constraints.insets.left = 5;
            layout.setConstraints(labels[i], constraints);
            add(labels[i]);
        }
        
        // blank space
        JPanel panel = new JPanel();
        // The filler sits below the 20 label rows and takes all spare height through weighty 1,
        // keeping the labels packed at the top.
        constraints.gridy = 20;
        constraints.weighty = 1;
        constraints.fill = GridBagConstraints.BOTH;
        layout.setConstraints(panel, constraints);
        add(panel);
        
        // set compressor
        owner.compressorPanel.compressor = compressor;
    }
    
    public void updateLabels() {
        // Starts at 1 because each line describes the segment ending at point i; labels has 20
        // slots, so the point count must not exceed 20.
        for (int i = 1; i < owner.compressorPanel.compressor.getNumPoints(
                owner.channelIndex); i++) {
            // data starts empty, so a segment matching none of the branches below gets no
            // prefix.
            String data = "";
            // Exact float comparison against 1 selects the prefix: both equal gives none, only the
            // ratio equal gives one label, and only the width equal gives the other.
            if (owner.compressorPanel.compressor.getRatio(
                    owner.channelIndex, i) == 1f && 
               owner.compressorPanel.compressor.getWidth(
                    owner.channelIndex, i) == 1f) {
                data = "";
            }
            else if (owner.compressorPanel.compressor.getRatio(
                owner.channelIndex, i) == 1f) {
                data = owner.compressorPanel.compressor.localizer.translate(new LongArrayStringDecoder(
                        new long[] {-912970639340176925L, 2495716080281628951L}).toString()) + ". ";
            }
            else if (owner.compressorPanel.compressor.getWidth(
                    owner.channelIndex, i) == 1f) {
                data = owner.compressorPanel.compressor.localizer.translate(new LongArrayStringDecoder(
                        new long[] {1890257625434885471L, -7218796312642307764L}).toString()) + ". ";
            }
            // Values are rounded to one decimal before printing; for example, a ratio of 2.04
            // shows as 2.0, and the thresholds of points i-1 and i follow with their unit suffix.
            data = data + Float.toString((float) DecimalRounder.roundTo(
                    owner.compressorPanel.compressor.getRatio(
                    owner.channelIndex, i), 1)) + new LongArrayStringDecoder(
                    new long[] {-677029882887822038L, 5828939496581603265L}).toString() + Float.toString(
                    (float) DecimalRounder.roundTo(
                    owner.compressorPanel.compressor.getWidth(
                    owner.channelIndex, i), 1)) + " " + owner.compressorPanel.compressor.localizer.translate(
                    new LongArrayStringDecoder(new long[] {-2254923697214659571L, 7542026717043265163L}).toString()) + " " + 
                    Float.toString((float) DecimalRounder.roundTo(
                    owner.compressorPanel.compressor.getThreshold(
                    owner.channelIndex, i - 1), 1)) + new LongArrayStringDecoder(
                    new long[] {-4421202104631269004L, -3012676964282073951L}).toString() + " " + 
                    owner.compressorPanel.compressor.localizer.translate(new LongArrayStringDecoder(
                    new long[] {-8504794535353038460L, 7406588445671795142L}).toString()) + " " + 
                    Float.toString((float) DecimalRounder.roundTo(
                    owner.compressorPanel.compressor.getThreshold(
                    owner.channelIndex, i), 1)) + new LongArrayStringDecoder(
                    new long[] {-4421202104631269004L, -3012676964282073951L}).toString();

            labels[i].setText(data);
        }
        // Clears any lines left over from an earlier call that had more points.
        for (int i = owner.compressorPanel.compressor.getNumPoints(
                owner.channelIndex); i < 20; i++) {
            labels[i].setText("");
        }
    }
}
