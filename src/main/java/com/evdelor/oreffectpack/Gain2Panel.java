/*
 * Swing panel that edits a Gain2's gain with a text field and a slider, and both controls report
 * to the handlers in this class. The slider works in tenths of a dB, so -200..200 stands for
 * -20..20 dB. updateData copies the effect's gain back into both controls after each change.
 * Slider moves and Enter in the field call setGain without an undo step, while leaving the field
 * with a valid value calls it with one. A right-click popup on either control switches the
 * effect's automation on or off, and FocusPolicy limits tab order to the two controls.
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
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;

import javax.sound.sampled.AudioFormat;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Gain2Panel extends JPanel implements EffectPanelInterface, ActionListener, FocusListener,
        MouseListener, ChangeListener {
    JTextField gainField;
    JSlider gainSlider;
    private JPopupMenu popupMenu;
    private JMenuItem enableItem;
    private JMenuItem disableItem;
    /**
     * Set to the effect's automation only when showPopup opens the menu. The enable and disable
     * items can fire only from that menu, so this is set before actionPerformed uses it.
     */
    private Automation automation;
    private Gain2 effect;


    public Gain2Panel(Gain2 effect, AudioFormat af) {
        JLabel label = null;
        Hashtable labelTable = null;
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();

        setLayout(layout);
        // The effect parameter is used here because this.effect is assigned only near the end of
        // the constructor.
        label = new JLabel(effect.settings.translate(new LongArrayStringDecoder(new long[]{5504786683358143868L, -2236217543478472678L, -8792144386469487315L}).toString()));
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 0.0D;
        constraints.weighty = 1.0D;
        // fill 2 is GridBagConstraints.HORIZONTAL and anchor 18 is NORTHWEST. The same constraints
        // object is reused, and only the fields that differ are changed for the later components.
        constraints.fill = 2;
        constraints.anchor = 18;
        layout.setConstraints(label, constraints);
        add(label);

        this.gainField = new JTextField(5);
        this.gainField.setToolTipText(effect.settings.translate(new LongArrayStringDecoder(new long[]{6741018351660698786L, 7662519061746638165L, 1798863744780418928L}).toString()));
        this.gainField.addActionListener(this);
        this.gainField.addFocusListener(this);
        this.gainField.addMouseListener(this);
        constraints.gridx = 1;
        constraints.insets.left = 5;
        layout.setConstraints(this.gainField, constraints);
        add(this.gainField);

        labelTable = new Hashtable();
        // Keys are slider values in tenths of a dB, so key -200 marks -20 dB.
        labelTable.put(Integer.valueOf(-200), new SmallLabel("-20"));
        labelTable.put(Integer.valueOf(-100), new SmallLabel("-10"));
        labelTable.put(Integer.valueOf(0), new SmallLabel("0"));
        labelTable.put(Integer.valueOf(100), new SmallLabel("10"));
        labelTable.put(Integer.valueOf(200), new SmallLabel("20"));

        // Horizontal slider (orientation 0) from -200 to 200, starting at 0. Major ticks fall
        // every 10 dB and minor ticks every 2 dB.
        this.gainSlider = new JSlider(0, -200, 200, 0);
        this.gainSlider.setMajorTickSpacing(100);
        this.gainSlider.setMinorTickSpacing(20);
        this.gainSlider.setPaintTicks(true);
        this.gainSlider.setPaintLabels(true);
        this.gainSlider.setLabelTable(labelTable);
        this.gainSlider.setToolTipText(effect.settings.translate(new LongArrayStringDecoder(new long[]{6741018351660698786L, 7662519061746638165L, 1798863744780418928L}).toString()));
        this.gainSlider.addChangeListener(this);
        this.gainSlider.addFocusListener(this);
        this.gainSlider.addMouseListener(this);
        constraints.gridx = 2;
        constraints.weightx = 1.0D;
        layout.setConstraints(this.gainSlider, constraints);
        add(this.gainSlider);


        this.popupMenu = new JPopupMenu();
        this.enableItem = this.popupMenu.add(effect.settings.translate(new LongArrayStringDecoder(new long[]{1034803758684860771L, 4209646436023784365L, 683783342693354562L}).toString()));
        this.enableItem.addActionListener(this);
        this.disableItem = this.popupMenu.add(effect.settings.translate(new LongArrayStringDecoder(new long[]{-5777802930370123489L, -4800707568967915401L, -1141421118009138051L, 2471609691690518909L}).toString()));
        this.disableItem.addActionListener(this);
        this.automation = null;

        this.effect = effect;
        setFocusTraversalPolicy(new FocusPolicy());

        // This must follow the assignment of this.effect, because updateData reads effect.gain.
        updateData();
    }


    public void stateChanged(ChangeEvent e) {
        if (e.getSource() == this.gainSlider) {
            // Only changes made while the slider has focus reach the effect, so setValue calls
            // from updateData while the field is focused are not written back. Example: slider
            // value 55 sets 5.5 dB.
            if (this.gainSlider.hasFocus()) {
                float gain = this.gainSlider.getValue() / 10.0F;
                this.effect.setGain(gain, false);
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
                    // Message type 0 is JOptionPane.ERROR_MESSAGE. Focus goes back to the field,
                    // and updateData replaces the bad text with the current gain.
                    JOptionPane.showMessageDialog(this, this.effect.settings.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString()) + " -20 " + this.effect.settings.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString()) + " 20", this.effect.settings.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), 0);
                    this.gainField.grabFocus();
                    updateData();
                } else {
                    // This is the only path in the panel that passes true. Because Gain2 compares
                    // against lastGain, it also records a value that Enter or the slider already
                    // set.
                    this.effect.setGain(gain, true);
                    updateData();
                }
            } catch (NumberFormatException ex) {
                JOptionPane.showMessageDialog(this, this.effect.settings.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()), this.effect.settings.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), 0);


                updateData();
                this.gainField.grabFocus();
            }
        } else if (e.getSource() == this.gainSlider) {
            // Leaving the slider applies its value again, still without an undo step. A slider left
            // where updateData put it keeps the finer gain typed in the field.
            float gain = SliderValue.kept(this.gainSlider, this.effect.gain, 10.0F);
            this.effect.setGain(gain, false);
        }
    }


    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.gainField) {
            try {
                float gain = Float.parseFloat(this.gainField.getText());

                if ((gain < -20.0F) || (gain > 20.0F)) {
                    // Bad input is not reported here. Moving focus to the slider makes the field
                    // lose focus, and focusLost then shows the dialog.
                    this.gainSlider.grabFocus();
                } else {
                    this.effect.setGain(gain, false);
                    updateData();
                }
            } catch (NumberFormatException ex) {
                this.gainSlider.grabFocus();
            }
        } else if (e.getSource() == this.enableItem) {
            this.automation.setIsActive(true);
        } else if (e.getSource() == this.disableItem) {
            this.automation.setIsActive(false);
        }
    }


    public void mouseClicked(MouseEvent e) {
    }


    private void showPopup(MouseEvent e) {
        // Both checks must pass, so a right-button event that is not the platform's popup trigger
        // shows nothing.
        if (!SwingUtilities.isRightMouseButton(e)) {
            return;
        }
        if (!e.isPopupTrigger()) {
            return;
        }

        if ((e.getSource() != this.gainField) && (e.getSource() != this.gainSlider)) {
            return;
        }

        this.automation = this.effect.getAutomation(0);

        // Only the item that would change the current state is shown.
        this.enableItem.setVisible(!this.automation.getIsActive());
        this.disableItem.setVisible(this.automation.getIsActive());

        this.popupMenu.show((Component) e.getSource(), e.getX(), e.getY());
    }


    /**
     * Press and release both call showPopup, because platforms differ in which of the two events
     * is the popup trigger.
     */
    public void mousePressed(MouseEvent e) {
        showPopup(e);
    }


    public void mouseReleased(MouseEvent e) {
        showPopup(e);
    }


    public void mouseEntered(MouseEvent e) {
    }


    public void mouseExited(MouseEvent e) {
    }


    public void updateData() {
        // The slider value truncates toward zero: gain 3.27 gives 32 and -3.27 gives -32. The
        // field shows the gain as rounded by DecimalRounder.roundTo to one decimal.
        this.gainSlider.setValue((int) (this.effect.gain * 10.0F));
        this.gainField.setText(Float.toString((float) DecimalRounder.roundTo(this.effect.gain, 1)));
    }

    /**
     * Traversal cycles between only the field and the slider, and any other component leads to the
     * field.
     */
    private class FocusPolicy extends ContainerOrderFocusTraversalPolicy {
        private FocusPolicy() {
        }

        public Component getDefaultComponent(Container aContainer) {
            return Gain2Panel.this.gainField;
        }


        public Component getLastComponent(Container aContainer) {
            return Gain2Panel.this.gainSlider;
        }


        public Component getFirstComponent(Container aContainer) {
            return Gain2Panel.this.gainField;
        }


        public Component getComponentBefore(Container aContainer, Component aComponent) {
            if (aComponent == Gain2Panel.this.gainSlider) {
                return Gain2Panel.this.gainField;
            }
            if (aComponent == Gain2Panel.this.gainField) {
                // Going backward from the field wraps around to the slider.
                return Gain2Panel.this.gainSlider;
            }

            return Gain2Panel.this.gainField;
        }


        public Component getComponentAfter(Container aContainer, Component aComponent) {
            if (aComponent == Gain2Panel.this.gainField) {
                return Gain2Panel.this.gainSlider;
            }
            if (aComponent == Gain2Panel.this.gainSlider) {
                return Gain2Panel.this.gainField;
            }

            return Gain2Panel.this.gainField;
        }
    }
}
