/*
 * Edits a low-pass filter's order and cutoff frequency through a combo box, a text field and a
 * logarithmic slider, and repaints a response graph after every change. The combo's index i stands
 * for order 2i+2, and the slider position v stands for 20·1000^(v/1000) Hz, so each handler
 * converts in whichever direction it needs. Enter presses, slider drags and focus changes all
 * write to the filter through setCutoff or setOrder. A right-click popup on the field or slider
 * switches the filter's automation 0 on or off, and updateData copies the filter's current values
 * back into all three controls.
 */
package com.evdelor.oreffectpack;

import com.evdelor.oreffect.Automation;
import com.evdelor.oreffect.EffectPanelInterface;

import java.awt.Component;
import java.awt.Dimension;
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
import javax.swing.JComboBox;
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

public class LowPassFilterPanel extends JPanel implements EffectPanelInterface, ActionListener, FocusListener, MouseListener, ChangeListener {
   /**
    * These three controls are package-visible so the focus policy can name them directly.
    */
   JComboBox orderCombo;
   JTextField frequencyField;
   JSlider frequencySlider;
   private FilterResponsePanel3 graphPanel;
   private JPopupMenu popupMenu;
   private JMenuItem enableAutomationItem;
   private JMenuItem disableAutomationItem;
   /**
    * Stays null until a popup is shown; maybeShowPopup fills it, and the enable and disable items
    * act on whatever it last stored.
    */
   private Automation automation;
   LowPassFilter filter;
   AudioFormat format;

   public LowPassFilterPanel(LowPassFilter filter, AudioFormat format) {
      JPanel controls = new JPanel();
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints constraints = new GridBagConstraints();
      controls.setLayout(layout);
      // One constraints object is reused for every control below, so each later control inherits
      // weighty 1, anchor 18 (NORTHWEST) and fill 2 (HORIZONTAL) unless a field is changed.
      JLabel orderLabel = new JLabel(filter.strings.translate(new LongArrayStringDecoder(new long[]{-6180099897401750568L, -7638182353534228694L}).toString()));
      constraints.gridx = 0;
      constraints.gridy = 0;
      constraints.weightx = 0.0D;
      constraints.weighty = 1.0D;
      constraints.anchor = 18;
      constraints.fill = 2;
      layout.setConstraints(orderLabel, constraints);
      controls.add(orderLabel);
      // Index i of this list is order 2i+2, the mapping that setOrder calls and updateData rely
      // on, so the entries must stay in this order.
      String[] orders = new String[]{"2", "4", "6", "8"};
      this.orderCombo = new JComboBox(orders);
      this.orderCombo.setToolTipText(new LongArrayStringDecoder(new long[]{5737721222645642383L, -4428016842591807042L, 823163174948054120L, -8550801195898858095L, 8761608479701869333L}).toString());
      this.orderCombo.addActionListener(this);
      this.orderCombo.addFocusListener(this);
      constraints.gridx = 1;
      constraints.insets.left = 5;
      layout.setConstraints(this.orderCombo, constraints);
      controls.add(this.orderCombo);
      JLabel frequencyLabel = new JLabel(filter.strings.translate(new LongArrayStringDecoder(new long[]{-7013450826067570222L, -8589157286040441316L, -6944541110191400937L}).toString()));
      constraints.gridx = 0;
      constraints.gridy = 1;
      // The left inset goes back to 0 so the label sits flush, while the top inset of 5 carries
      // over to the field and slider on this row.
      constraints.insets.left = 0;
      constraints.insets.top = 5;
      layout.setConstraints(frequencyLabel, constraints);
      controls.add(frequencyLabel);
      this.frequencyField = new JTextField(6);
      this.frequencyField.setToolTipText(filter.strings.translate(new LongArrayStringDecoder(new long[]{-1457022247004693850L, -4193509705283078251L, -811739442474020082L, 6769130533779709331L}).toString()));
      this.frequencyField.addActionListener(this);
      this.frequencyField.addFocusListener(this);
      this.frequencyField.addMouseListener(this);
      constraints.gridx = 1;
      constraints.insets.left = 5;
      layout.setConstraints(this.frequencyField, constraints);
      controls.add(this.frequencyField);
      Hashtable labels;
      (labels = new Hashtable()).put(0, new SmallLabel("20"));
      labels.put(200, new SmallLabel("80"));
      labels.put(400, new SmallLabel("330"));
      labels.put(600, new SmallLabel("1.3k"));
      labels.put(800, new SmallLabel("5.4k"));
      labels.put(1000, new SmallLabel("20k"));
      // Slider positions 0..1000 map logarithmically onto 20 Hz..20 kHz
      this.frequencySlider = new JSlider(0, (int)(1000.0D * Math.log(1.0D) / Math.log(1000.0D)), (int)(1000.0D * Math.log(1000.0D) / Math.log(1000.0D)), 0);
      this.frequencySlider.setMajorTickSpacing(200);
      this.frequencySlider.setMinorTickSpacing(50);
      this.frequencySlider.setPaintTicks(true);
      this.frequencySlider.setPaintLabels(true);
      this.frequencySlider.setLabelTable(labels);
      this.frequencySlider.setToolTipText(filter.strings.translate(new LongArrayStringDecoder(new long[]{-1457022247004693850L, -4193509705283078251L, -811739442474020082L, 6769130533779709331L}).toString()));
      this.frequencySlider.addChangeListener(this);
      this.frequencySlider.addFocusListener(this);
      this.frequencySlider.addMouseListener(this);
      // The slider shares row 1 with the field and is the only control with weightx 1, so it takes
      // all the spare width.
      constraints.gridx = 3;
      constraints.weightx = 1.0D;
      layout.setConstraints(this.frequencySlider, constraints);
      controls.add(this.frequencySlider);
      GridBagLayout mainLayout = new GridBagLayout();
      GridBagConstraints mainConstraints = new GridBagConstraints();
      this.setLayout(mainLayout);
      mainConstraints.gridx = 0;
      mainConstraints.gridy = 0;
      mainConstraints.weightx = 1.0D;
      mainConstraints.weighty = 1.0D;
      mainConstraints.anchor = 18;
      mainConstraints.fill = 2;
      mainLayout.setConstraints(controls, mainConstraints);
      this.add(controls);
      // The graph receives this panel and the filter and is repainted after each filter change.
      this.graphPanel = new FilterResponsePanel3(this, filter);
      this.graphPanel.setPreferredSize(new Dimension(100, 120));
      mainConstraints.gridy = 1;
      // A weight of 2 gives the graph twice the control block's share of spare height, and fill 1
      // (BOTH) lets it stretch both ways.
      mainConstraints.weighty = 2.0D;
      mainConstraints.fill = 1;
      mainConstraints.insets.top = 5;
      mainLayout.setConstraints(this.graphPanel, mainConstraints);
      this.add(this.graphPanel);
      this.popupMenu = new JPopupMenu();
      this.enableAutomationItem = this.popupMenu.add(filter.strings.translate(new LongArrayStringDecoder(new long[]{1034803758684860771L, 4209646436023784365L, 683783342693354562L}).toString()));
      this.enableAutomationItem.addActionListener(this);
      this.disableAutomationItem = this.popupMenu.add(filter.strings.translate(new LongArrayStringDecoder(new long[]{-5777802930370123489L, -4800707568967915401L, -1141421118009138051L, 2471609691690518909L}).toString()));
      this.disableAutomationItem.addActionListener(this);
      this.automation = null;
      this.filter = filter;
      this.format = format;
      this.setFocusTraversalPolicy(new LowPassFilterPanel$FocusPolicy(this, (byte)0));
      // This call must come after filter and graphPanel are assigned, because it reads the one and
      // repaints the other.
      this.updateData();
   }

   @Override
   public void stateChanged(ChangeEvent event) {
      // The handler reacts only while the slider has focus, so setValue calls from the field
      // handlers or updateData move the knob without writing a truncated value back into the
      // filter. For example, v = 500 gives 20·1000^0.5 ≈ 632.5 Hz.
      if(event.getSource() == this.frequencySlider && this.frequencySlider.hasFocus()) {
         this.filter.setCutoff((float)(20.0D * Math.pow(1000.0D, (double)((float)this.frequencySlider.getValue() / 1000.0F))), false);
         this.graphPanel.repaint();
         // The field shows the cutoff to one decimal place, so 632.4555 appears as 632.5.
         this.frequencyField.setText(Double.toString(DecimalRounder.roundTo(this.filter.cutoff, 1)));
      }
   }

   @Override
   public void focusGained(FocusEvent event) {
   }

   @Override
   public void focusLost(FocusEvent event) {
      // Leaving the field checks its text against 20–20000 Hz. On bad text it shows a dialog of
      // type 0 (ERROR_MESSAGE), returns focus to the field and restores the last cutoff.
      if(event.getSource() == this.frequencyField) {
         try {
            float value;
            if((value = Float.parseFloat(this.frequencyField.getText())) < 20.0F || value > 20000.0F) {
               JOptionPane.showMessageDialog(this,
                     this.filter.strings.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString())
                     + " 20 " + this.filter.strings.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString()) + " 20000",
                     this.filter.strings.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), 0);
               this.frequencyField.grabFocus();
               this.frequencyField.setText(Double.toString(DecimalRounder.roundTo(this.filter.cutoff, 1)));
               return;
            }

            // This path passes true, unlike the Enter and drag paths, which pass false.
            this.filter.setCutoff(value, true);
            this.graphPanel.repaint();
            // This is the inverse mapping: 2000 Hz gives 1000·ln(100)/ln(1000) ≈ 666.7, which is
            // truncated to 666.
            this.frequencySlider.setValue((int)(1000.0D * Math.log((double)(this.filter.cutoff / 20.0F)) / Math.log(1000.0D)));
            return;
         } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this,
                  this.filter.strings.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()),
                  this.filter.strings.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), 0);
            this.frequencyField.setText(Double.toString(DecimalRounder.roundTo(this.filter.cutoff, 1)));
            this.frequencyField.grabFocus();
            return;
         }
      } else {
         // Leaving the slider re-reads the field, which stateChanged kept in step during the drag,
         // and writes it with true without moving the slider.
         if(event.getSource() == this.frequencySlider) {
            try {
               float value;
               if((value = Float.parseFloat(this.frequencyField.getText())) < 20.0F || value > 20000.0F) {
                  JOptionPane.showMessageDialog(this,
                        this.filter.strings.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString())
                        + " 20 " + this.filter.strings.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString()) + " 20000",
                        this.filter.strings.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), 0);
                  this.frequencyField.grabFocus();
                  this.frequencyField.setText(Double.toString(DecimalRounder.roundTo(this.filter.cutoff, 1)));
                  return;
               }

               this.filter.setCutoff(value, true);
               this.graphPanel.repaint();
               return;
            } catch (NumberFormatException e) {
               JOptionPane.showMessageDialog(this,
                     this.filter.strings.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()),
                     this.filter.strings.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), 0);
               this.frequencyField.setText(Double.toString(DecimalRounder.roundTo(this.filter.cutoff, 1)));
               this.frequencyField.grabFocus();
               return;
            }
         }

         if(event.getSource() == this.orderCombo) {
            // Index 0..3 becomes order 2, 4, 6 or 8; leaving the combo writes with true, while its
            // action event below writes with false.
            this.filter.setOrder((this.orderCombo.getSelectedIndex() << 1) + 2, true);
            this.graphPanel.repaint();
         }

      }
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      // On Enter, bad text gets no dialog here. Moving focus to the slider makes the field lose
      // focus, and focusLost then shows the error and restores the text.
      if(event.getSource() == this.frequencyField) {
         try {
            float value;
            if((value = Float.parseFloat(this.frequencyField.getText())) < 20.0F || value > 20000.0F) {
               this.frequencySlider.grabFocus();
               return;
            }

            this.filter.setCutoff(value, false);
            this.graphPanel.repaint();
            this.frequencySlider.setValue((int)(1000.0D * Math.log((double)(this.filter.cutoff / 20.0F)) / Math.log(1000.0D)));
            return;
         } catch (NumberFormatException e) {
            this.frequencySlider.grabFocus();
         }
      } else if(event.getSource() == this.orderCombo) {
         this.filter.setOrder((this.orderCombo.getSelectedIndex() << 1) + 2, false);
         this.graphPanel.repaint();
      } else if(event.getSource() == this.enableAutomationItem) {
         // These items can act only after maybeShowPopup has stored an automation and shown the
         // menu.
         this.automation.setIsActive(true);
      } else if(event.getSource() == this.disableAutomationItem) {
         this.automation.setIsActive(false);
      }

   }

   @Override
   public void mouseClicked(MouseEvent event) {
   }

   private void maybeShowPopup(MouseEvent event) {
      // isPopupTrigger reports true on press on some platforms and on release on others, which is
      // why both mouse handlers call this method.
      if(SwingUtilities.isRightMouseButton(event)) {
         if(event.isPopupTrigger()) {
            if(event.getSource() != this.frequencyField && event.getSource() != this.frequencySlider) {
               return;
            }

            // Automation 0 is fetched on every popup, so the menu offers only the item that
            // changes its current state.
            this.automation = this.filter.getAutomation(0);
            this.enableAutomationItem.setVisible(!this.automation.getIsActive());
            this.disableAutomationItem.setVisible(this.automation.getIsActive());
            this.popupMenu.show((Component)event.getSource(), event.getX(), event.getY());
            return;
         }
      }

   }

   @Override
   public void mousePressed(MouseEvent event) {
      this.maybeShowPopup(event);
   }

   @Override
   public void mouseReleased(MouseEvent event) {
      this.maybeShowPopup(event);
   }

   @Override
   public void mouseEntered(MouseEvent event) {
   }

   @Override
   public void mouseExited(MouseEvent event) {
   }

   public void updateData() {
      // This is the inverse of the combo mapping: order 6 selects index 2.
      this.orderCombo.setSelectedIndex((this.filter.order - 2) / 2);
      this.frequencySlider.setValue((int)(1000.0D * Math.log((double)(this.filter.cutoff / 20.0F)) / Math.log(1000.0D)));
      this.frequencyField.setText(Double.toString(DecimalRounder.roundTo(this.filter.cutoff, 1)));

      // Re-parsing the rounded text and writing it back sets the filter's cutoff to the
      // one-decimal value shown, so 632.4555 becomes 632.5, and the slider is recomputed from it.
      // Text that cannot be parsed is ignored.
      try {
         float value;
         if((value = Float.parseFloat(this.frequencyField.getText())) >= 20.0F && value <= 20000.0F) {
            this.filter.setCutoff(value, false);
            this.graphPanel.repaint();
            this.frequencySlider.setValue((int)(1000.0D * Math.log((double)(this.filter.cutoff / 20.0F)) / Math.log(1000.0D)));
         }
      } catch (NumberFormatException e) {
      }

      LowPassFilter target = this.filter;
      float cutoff;
      // An out-of-range cutoff only prints a message; savedCutoff is clamped either way, so 25000
      // saves 20000 and 5 saves 20.
      if((cutoff = this.filter.cutoff) < 20.0F || cutoff > 20000.0F) {
         String message = (new LongArrayStringDecoder(new long[]{-1738372717904732982L, -3719247016611949657L, 8431881988699607138L, 5293813567521588499L, 2313334038644810278L, -3446341780448907785L, -7484346727656865994L, 7658632859425348000L, 6184200640455775969L})).toString();
         System.out.println(message);
      }

      target.savedCutoff = Math.min(20000.0F, Math.max(20.0F, cutoff));
   }
}
