/*
 * Swing panel that edits a Gain effect's gain through a text field and a slider. It reads and
 * writes the gain only through getGain and setGain, and it labels the controls with the effect's
 * strings translator. The slider counts tenths of a dB, so -200..200 stands for -20..20 dB, and
 * updateData copies the current gain into both controls after each change. Slider moves and Enter
 * in the field pass false to setGain, while leaving the field with a valid value passes true. It
 * has no popup or automation control, and FocusPolicy limits tab order to the two controls.
 */
package com.evdelor.oreffectpack;

import com.evdelor.oreffect.EffectPanelInterface;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Hashtable;

import javax.sound.sampled.AudioFormat;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GainPanel extends JPanel implements EffectPanelInterface,
        ActionListener, FocusListener, ChangeListener {
    JTextField gainField;
    JSlider gainSlider;
    /**
     * The effect being edited. The constructor uses its parameter of the same name because this
     * field is assigned only near the end.
     */
    private Gain gain;


    public GainPanel(Gain gain, AudioFormat af) {
        JLabel label = null;
        Hashtable labelTable = null;
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();

        setLayout(layout);
        label = new JLabel(
                gain.strings.translate(new LongArrayStringDecoder(new long[]{5504786683358143868L, -2236217543478472678L, -8792144386469487315L}).toString()));
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 0.0D;
        constraints.weighty = 1.0D;
        // fill 2 is GridBagConstraints.HORIZONTAL and anchor 18 is NORTHWEST. Later components
        // reuse this constraints object with only gridx, insets and weightx changed.
        constraints.fill = 2;
        constraints.anchor = 18;
        layout.setConstraints(label, constraints);
        add(label);

        this.gainField = new JTextField(5);
        this.gainField.setToolTipText(gain.strings.translate(new LongArrayStringDecoder(new long[]{6741018351660698786L, 7662519061746638165L, 1798863744780418928L}).toString()));
        this.gainField.addActionListener(this);
        this.gainField.addFocusListener(this);
        constraints.gridx = 1;
        constraints.insets.left = 5;
        layout.setConstraints(this.gainField, constraints);
        add(this.gainField);


        labelTable = new Hashtable();
        // Keys are slider positions in tenths of a dB, so key 100 carries the label for 10 dB.
        labelTable.put(Integer.valueOf(-200), new SmallLabel("-20"));
        labelTable.put(Integer.valueOf(-100), new SmallLabel("-10"));
        labelTable.put(Integer.valueOf(0), new SmallLabel("0"));
        labelTable.put(Integer.valueOf(100), new SmallLabel("10"));
        labelTable.put(Integer.valueOf(200), new SmallLabel("20"));

        // Horizontal slider (orientation 0) over -200..200, starting at 0. Major ticks are 10 dB
        // apart and minor ticks 2 dB apart.
        this.gainSlider = new JSlider(0, -200, 200, 0);
        this.gainSlider.setMajorTickSpacing(100);
        this.gainSlider.setMinorTickSpacing(20);
        this.gainSlider.setPaintTicks(true);
        this.gainSlider.setPaintLabels(true);
        this.gainSlider.setLabelTable(labelTable);
        this.gainSlider.setToolTipText(gain.strings.translate(new LongArrayStringDecoder(new long[]{6741018351660698786L, 7662519061746638165L, 1798863744780418928L}).toString()));
        this.gainSlider.addChangeListener(this);
        this.gainSlider.addFocusListener(this);
        constraints.gridx = 2;
        constraints.weightx = 1.0D;
        layout.setConstraints(this.gainSlider, constraints);
        add(this.gainSlider);

        this.gain = gain;
        setFocusTraversalPolicy(new FocusPolicy());

        // This must run after this.gain is set, because updateData calls getGain on it.
        updateData();
    }


    public void stateChanged(ChangeEvent e) {
        if (e.getSource() == this.gainSlider) {
            // The focus check keeps slider moves caused by updateData, while the field is focused,
            // from being sent back to the effect. The local float named gain is separate from the
            // field this.gain. Example: position -35 gives -3.5 dB.
            if (this.gainSlider.hasFocus()) {
                float gain = this.gainSlider.getValue() / 10.0F;
                this.gain.setGain(gain, false);
                updateData();
            }
        }
    }

    public void focusGained(FocusEvent e) {
    }


    public void focusLost(FocusEvent e) {
        if (e.getSource() == this.gainField) {
            try {
                float gain = Float.parseFloat(this.gainField.getText());
                if ((gain < -20.0F) || (gain > 20.0F)) {
                    // Message type 0 is JOptionPane.ERROR_MESSAGE. The field takes focus back, and
                    // updateData overwrites the rejected text.
                    JOptionPane.showMessageDialog(this, this.gain.strings.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString()) + " -20 " + this.gain.strings.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString()) + " 20", this.gain.strings.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), 0);


                    this.gainField.grabFocus();
                    updateData();
                } else {
                    // Of all the calls in this panel, only this one passes true as the second
                    // argument.
                    this.gain.setGain(gain, true);
                    updateData();
                }
            } catch (NumberFormatException ex) {
                JOptionPane.showMessageDialog(this, this.gain.strings.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()), this.gain.strings.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), 0);


                updateData();
                this.gainField.grabFocus();
            }
        } else if (e.getSource() == this.gainSlider) {
            // Leaving the slider applies its value again with false as the second argument. A
            // slider left where updateData put it keeps the finer gain typed in the field.
            float gain = SliderValue.kept(this.gainSlider, this.gain.getGain(), 10.0F);
            this.gain.setGain(gain, false);
        }
    }


    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.gainField) {
            try {
                float gain = Float.parseFloat(this.gainField.getText());

                if ((gain < -20.0F) || (gain > 20.0F)) {
                    // Invalid or out-of-range text is reported indirectly: focusing the slider
                    // makes the field lose focus, and focusLost shows the error dialog.
                    this.gainSlider.grabFocus();
                } else {
                    this.gain.setGain(gain, false);
                    updateData();
                }
            } catch (NumberFormatException ex) {
                this.gainSlider.grabFocus();
            }
        }
    }


    public void updateData() {
        // The slider position truncates toward zero (gain 2.59 gives 25), while the field shows
        // the gain as rounded by DecimalRounder.roundTo to one decimal.
        this.gainSlider.setValue((int) (this.gain.getGain() * 10.0F));
        this.gainField.setText(Float.toString((float) DecimalRounder.roundTo(this.gain.getGain(), 1)));
    }

    /**
     * Tab order moves only between the field and the slider, and any other component is routed to
     * the field.
     */
    private class FocusPolicy extends ContainerOrderFocusTraversalPolicy {
        private FocusPolicy() {
        }

        public Component getDefaultComponent(Container aContainer) {
            return GainPanel.this.gainField;
        }


        public Component getLastComponent(Container aContainer) {
            return GainPanel.this.gainSlider;
        }


        public Component getFirstComponent(Container aContainer) {
            return GainPanel.this.gainField;
        }


        public Component getComponentBefore(Container aContainer, Component aComponent) {
            if (aComponent == GainPanel.this.gainSlider) {
                return GainPanel.this.gainField;
            }
            // Backward traversal from the field wraps around to the slider.
            if (aComponent == GainPanel.this.gainField) {
                return GainPanel.this.gainSlider;
            }

            return GainPanel.this.gainField;
        }


        public Component getComponentAfter(Container aContainer, Component aComponent) {
            if (aComponent == GainPanel.this.gainField) {
                return GainPanel.this.gainSlider;
            }
            if (aComponent == GainPanel.this.gainSlider) {
                return GainPanel.this.gainField;
            }

            return GainPanel.this.gainField;
        }
    }
}
