/*
 * Builds the editor for a BandPassFilter: an order combo box offering 2, 4, 6 or 8, two rows each
 * holding a text field and a 0..1000 logarithmic slider, a ratio label, a link checkbox, a
 * response graph and a right-click automation menu. The lowFreq controls read and write
 * filter.highFrequency, and the highFreq controls read and write filter.lowFrequency. Every edit
 * path (a slider drag, Enter in a field, or focus leaving a control) writes into the filter first.
 * It then redraws the other controls from the filter's fields, including the opposite row when
 * filter.linked is set.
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;

import javax.sound.sampled.AudioFormat;
import javax.swing.JCheckBox;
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

/**
 * Acts as its own listener for every control and dispatches on event.getSource(); an event from a
 * source no branch matches has no effect.
 */
public class BandPassFilterPanel extends JPanel implements EffectPanelInterface, ActionListener, FocusListener, ItemListener, MouseListener, ChangeListener {
   /**
    * The control fields are package-private so that BandPassFilterPanel$FocusPolicy can read them
    * to order focus.
    */
   JComboBox orderBox;
   JTextField lowFreqField;
   JSlider lowFreqSlider;
   JTextField highFreqField;
   JSlider highFreqSlider;
   /**
    * Shows highFrequency / lowFrequency rounded to two decimals, refreshed after every frequency
    * change.
    */
   private JLabel qLabel;
   JCheckBox enabledBox;
   private FilterResponsePanel responseGraph;
   private JPopupMenu popupMenu;
   private JMenuItem enableItem;
   private JMenuItem disableItem;
   /**
    * Set by showAutomationMenu to the automation the popup was opened for; it stays null until the
    * first popup, and the enable and disable items act on it.
    */
   private Automation automation;
   /**
    * The shared model: the panel reads its fields order, highFrequency, lowFrequency and linked
    * directly and changes it only through its setters.
    */
   BandPassFilter filter;
   AudioFormat format;

   /**
    * Builds the inner grid of controls, stacks it above the response graph, attaches listeners and
    * the focus policy, and ends with updateData so every control starts from the filter's values.
    */
   public BandPassFilterPanel(BandPassFilter filter, AudioFormat format) {
      // One constraints object is reused for every cell, so any field not reset carries over to
      // the next component; anchor 18 is NORTHWEST and fill 2 is HORIZONTAL.
      GridBagConstraints constraints;
      (constraints = new GridBagConstraints()).anchor = 18;
      constraints.fill = 2;
      JPanel panel = new JPanel();
      GridBagLayout layout = new GridBagLayout();
      panel.setLayout(layout);
      // Index i stands for order 2i + 2; the setOrder calls and updateData rely on this exact
      // list.
      String[] orders = new String[]{"2", "4", "6", "8"};
      JLabel orderLabel = new JLabel(filter.translator.translate((new LongArrayStringDecoder(new long[]{-6180099897401750568L, -7638182353534228694L})).toString()));
      constraints.gridx = 0;
      constraints.gridy = 0;
      constraints.weightx = 0.0D;
      constraints.weighty = 1.0D;
      layout.setConstraints(orderLabel, constraints);
      panel.add(orderLabel);
      this.orderBox = new JComboBox(orders);
      this.orderBox.setToolTipText((new LongArrayStringDecoder(new long[]{5737721222645642383L, -4428016842591807042L, 823163174948054120L, -8550801195898858095L, 8761608479701869333L})).toString());
      this.orderBox.addActionListener(this);
      this.orderBox.addFocusListener(this);
      constraints.gridx = 1;
      // insets.left stays 5 for the following cells until a label column sets it back to 0.
      constraints.insets.left = 5;
      layout.setConstraints(this.orderBox, constraints);
      panel.add(this.orderBox);
      JLabel lowFreqLabel = new JLabel(filter.translator.translate((new LongArrayStringDecoder(new long[]{-7013450826067570222L, -8589157286040441316L, -6944541110191400937L})).toString()));
      constraints.gridx = 0;
      constraints.gridy = 1;
      constraints.insets.left = 0;
      // insets.top is set to 5 here and never set back, so every later row keeps a 5-pixel gap
      // above it.
      constraints.insets.top = 5;
      layout.setConstraints(lowFreqLabel, constraints);
      panel.add(lowFreqLabel);
      this.lowFreqField = new JTextField(6);
      this.lowFreqField.setToolTipText(filter.translator.translate((new LongArrayStringDecoder(new long[]{-4586403227643379997L, -8786909230644047935L, -235154554272378322L, 2352828911769812125L, -3520592121636412860L, -5615020063042612423L})).toString()));
      this.lowFreqField.addActionListener(this);
      this.lowFreqField.addFocusListener(this);
      // Mouse listeners on the fields and sliders feed showAutomationMenu for the right-click
      // popup.
      this.lowFreqField.addMouseListener(this);
      constraints.gridx = 1;
      constraints.insets.left = 5;
      layout.setConstraints(this.lowFreqField, constraints);
      panel.add(this.lowFreqField);
      // Slider positions 0..1000 map logarithmically onto 20 Hz..20 kHz
      Hashtable labels;
      (labels = new Hashtable()).put(new Integer(0), new SmallLabel("20"));
      // Labels are rounded: position 200 is 20 · 1000^0.2 ≈ 79.6 Hz, shown as 80, and 800 is about
      // 5024 Hz, shown as 5k.
      labels.put(new Integer(200), new SmallLabel("80"));
      labels.put(new Integer(400), new SmallLabel("330"));
      labels.put(new Integer(600), new SmallLabel("1.3k"));
      labels.put(new Integer(800), new SmallLabel("5k"));
      labels.put(new Integer(1000), new SmallLabel("20k"));
      // The bounds evaluate to 0 and 1000 because log 1 is 0 and log 1000 / log 1000 is 1; the
      // start value is 0, and the leading 0 is horizontal orientation.
      this.lowFreqSlider = new JSlider(0, (int)(1000.0D * Math.log(1.0D) / Math.log(1000.0D)), (int)(1000.0D * Math.log(1000.0D) / Math.log(1000.0D)), 0);
      this.lowFreqSlider.setMajorTickSpacing(200);
      this.lowFreqSlider.setMinorTickSpacing(50);
      this.lowFreqSlider.setPaintTicks(true);
      this.lowFreqSlider.setPaintLabels(true);
      this.lowFreqSlider.setLabelTable(labels);
      this.lowFreqSlider.setToolTipText(filter.translator.translate((new LongArrayStringDecoder(new long[]{-4586403227643379997L, -8786909230644047935L, -235154554272378322L, 2352828911769812125L, -3520592121636412860L, -5615020063042612423L})).toString()));
      this.lowFreqSlider.addChangeListener(this);
      this.lowFreqSlider.addFocusListener(this);
      this.lowFreqSlider.addMouseListener(this);
      // Column 2 is left empty, and the slider in column 3 has weightx 1 so it takes all spare
      // width.
      constraints.gridx = 3;
      constraints.weightx = 1.0D;
      layout.setConstraints(this.lowFreqSlider, constraints);
      panel.add(this.lowFreqSlider);
      JLabel highFreqLabel = new JLabel(filter.translator.translate((new LongArrayStringDecoder(new long[]{-3875096661000634223L, -9093564045451960134L, 8568615362210546286L})).toString()));
      constraints.gridx = 0;
      constraints.gridy = 2;
      constraints.weightx = 0.0D;
      constraints.insets.left = 0;
      layout.setConstraints(highFreqLabel, constraints);
      panel.add(highFreqLabel);
      this.highFreqField = new JTextField(6);
      this.highFreqField.setToolTipText(filter.translator.translate((new LongArrayStringDecoder(new long[]{3149901039030505881L, 7256453529078949360L, 1573115935961373386L, 1018681656320782841L})).toString()));
      this.highFreqField.addActionListener(this);
      this.highFreqField.addFocusListener(this);
      this.highFreqField.addMouseListener(this);
      constraints.gridx = 1;
      constraints.insets.left = 5;
      layout.setConstraints(this.highFreqField, constraints);
      panel.add(this.highFreqField);
      this.highFreqSlider = new JSlider(0, (int)(1000.0D * Math.log(1.0D) / Math.log(1000.0D)), (int)(1000.0D * Math.log(1000.0D) / Math.log(1000.0D)), 0);
      this.highFreqSlider.setMajorTickSpacing(200);
      this.highFreqSlider.setMinorTickSpacing(50);
      this.highFreqSlider.setPaintTicks(true);
      this.highFreqSlider.setPaintLabels(true);
      this.highFreqSlider.setLabelTable(labels);
      this.highFreqSlider.setToolTipText(filter.translator.translate((new LongArrayStringDecoder(new long[]{3149901039030505881L, 7256453529078949360L, 1573115935961373386L, 1018681656320782841L})).toString()));
      this.highFreqSlider.addChangeListener(this);
      this.highFreqSlider.addFocusListener(this);
      this.highFreqSlider.addMouseListener(this);
      constraints.gridx = 3;
      constraints.weightx = 1.0D;
      layout.setConstraints(this.highFreqSlider, constraints);
      panel.add(this.highFreqSlider);
      JLabel qTitleLabel = new JLabel(filter.translator.translate((new LongArrayStringDecoder(new long[]{8912694684864055816L, 718995476511557510L})).toString()));
      constraints.gridx = 0;
      constraints.gridy = 3;
      constraints.weightx = 0.0D;
      constraints.insets.left = 0;
      layout.setConstraints(qTitleLabel, constraints);
      panel.add(qTitleLabel);
      this.qLabel = new JLabel("       ");
      this.qLabel.setToolTipText(filter.translator.translate((new LongArrayStringDecoder(new long[]{5917206549635808653L, -1739886721408143036L, -470834652270654950L, 1950801562110265040L, 2604674287128465418L, -2668219722510644079L, -5056536680616718186L, 7666058846444648926L, 7961681663480167316L, 2450213069537119816L})).toString()));
      constraints.gridx = 1;
      constraints.insets.left = 5;
      layout.setConstraints(this.qLabel, constraints);
      panel.add(this.qLabel);
      this.enabledBox = new JCheckBox(filter.translator.translate((new LongArrayStringDecoder(new long[]{1360821573097119156L, 502767531517527925L})).toString()));
      this.enabledBox.setToolTipText(filter.translator.translate((new LongArrayStringDecoder(new long[]{2160539947533656019L, -6139757496581451560L, 9044590272638375725L, 7886106426017500509L, 2881519923264807164L, 683913949534011041L, 588015832332289849L, -6057310416658253838L, -72693336683845924L})).toString()));
      this.enabledBox.addItemListener(this);
      constraints.gridx = 3;
      layout.setConstraints(this.enabledBox, constraints);
      panel.add(this.enabledBox);
      GridBagLayout mainLayout = new GridBagLayout();
      this.setLayout(mainLayout);
      // The same constraints object now serves the outer layout and still carries left and top
      // insets of 5 from the rows above.
      constraints.gridx = 0;
      constraints.gridy = 0;
      constraints.weightx = 1.0D;
      constraints.weighty = 1.0D;
      constraints.anchor = 18;
      constraints.fill = 2;
      mainLayout.setConstraints(panel, constraints);
      this.add(panel);
      // The graph is handed the filter argument directly because this.filter is not yet assigned
      // at this point.
      this.responseGraph = new FilterResponsePanel(this, filter);
      this.responseGraph.setPreferredSize(new Dimension(100, 120));
      constraints.gridy = 1;
      constraints.weighty = 2.0D;
      // fill 1 is BOTH, and weighty 2 against the control panel's 1 gives the graph the larger
      // share of extra height.
      constraints.fill = 1;
      constraints.insets.top = 5;
      mainLayout.setConstraints(this.responseGraph, constraints);
      this.add(this.responseGraph);
      this.popupMenu = new JPopupMenu();
      this.enableItem = this.popupMenu.add(filter.translator.translate((new LongArrayStringDecoder(new long[]{1034803758684860771L, 4209646436023784365L, 683783342693354562L})).toString()));
      this.enableItem.addActionListener(this);
      this.disableItem = this.popupMenu.add(filter.translator.translate((new LongArrayStringDecoder(new long[]{-5777802930370123489L, -4800707568967915401L, -1141421118009138051L, 2471609691690518909L})).toString()));
      this.disableItem.addActionListener(this);
      this.automation = null;
      this.filter = filter;
      this.format = format;
      this.setFocusTraversalPolicy(new BandPassFilterPanel$FocusPolicy(this, (byte)0));
      // Runs last because it needs this.filter and every control. Moving the sliders here does not
      // feed back into the filter, because stateChanged ignores sliders that lack focus.
      this.updateData();
   }

   /**
    * Acts only when the changed slider has focus. The setValue calls in other handlers and in
    * updateData move sliders that lack focus, so they never loop back into the filter.
    */
   public void stateChanged(ChangeEvent event) {
      if (event.getSource() == this.lowFreqSlider) {
         if (this.lowFreqSlider.hasFocus()) {
            // Maps position v to 20 · 1000^(v/1000): v = 0 gives 20 Hz, v = 500 about 632.5 Hz, v
            // = 1000 gives 20000 Hz. It passes false, whereas focusLost commits with true.
            this.filter.setHighFrequency((float)(20.0D * Math.pow(1000.0D, (double)((float)this.lowFreqSlider.getValue() / 1000.0F))), false);
            this.responseGraph.repaint();
            // The field shows the value rounded to one decimal, so 632.4555 appears as 632.5;
            // focusLost later parses this text back.
            this.lowFreqField.setText(Double.toString(DecimalRounder.roundTo(this.filter.highFrequency, 1)));
            // For example, highFrequency 2000 and lowFrequency 500 display 4.0.
            this.qLabel.setText(Float.toString((float)DecimalRounder.roundTo(this.filter.highFrequency / this.filter.lowFrequency, 2)));
            // When linked, the other row is redrawn from filter.lowFrequency as read after the
            // setter ran, so it shows whatever the filter now holds.
            if (this.filter.linked) {
               // Inverse mapping 1000 · ln(f/20) / ln 1000, truncated: f = 1000 Hz gives ln 50 /
               // ln 1000 ≈ 0.566, so position 566.
               this.highFreqSlider.setValue((int)(1000.0D * Math.log((double)(this.filter.lowFrequency / 20.0F)) / Math.log(1000.0D)));
               this.highFreqField.setText(Double.toString(DecimalRounder.roundTo(this.filter.lowFrequency, 1)));
            }
         }
      } else if (event.getSource() == this.highFreqSlider && this.highFreqSlider.hasFocus()) {
         // Same scale for the other row: the highFreq slider drives filter.lowFrequency.
         this.filter.setLowFrequency((float)(20.0D * Math.pow(1000.0D, (double)((float)this.highFreqSlider.getValue() / 1000.0F))), false);
         this.responseGraph.repaint();
         this.highFreqField.setText(Double.toString(DecimalRounder.roundTo(this.filter.lowFrequency, 1)));
         this.qLabel.setText(Float.toString((float)DecimalRounder.roundTo(this.filter.highFrequency / this.filter.lowFrequency, 2)));
         if (this.filter.linked) {
            this.lowFreqSlider.setValue((int)(1000.0D * Math.log((double)(this.filter.highFrequency / 20.0F)) / Math.log(1000.0D)));
            this.lowFreqField.setText(Double.toString(DecimalRounder.roundTo(this.filter.highFrequency, 1)));
         }
      }

   }

   public void focusGained(FocusEvent event) {
   }

   /**
    * Commits an edit when a control loses focus. For a field or slider, the matching field's text
    * is accepted only in 20..20000 inclusive and is written with true. Out-of-range input shows an
    * error stating the range, and unparsable input shows a different error. Both errors restore
    * the text from the filter and pull focus back to the field.
    */
   public void focusLost(FocusEvent event) {
      if (event.getSource() == this.lowFreqField) {
         try {
            float value;
            // Empty text or letters throw NumberFormatException and reach the catch; "NaN" parses
            // but fails both comparisons and takes the out-of-range path; "2e3" is accepted as
            // 2000.
            if ((value = Float.parseFloat(this.lowFreqField.getText())) >= 20.0F && value <= 20000.0F) {
               this.filter.setHighFrequency(value, true);
               this.responseGraph.repaint();
               this.lowFreqSlider.setValue((int)(1000.0D * Math.log((double)(this.filter.highFrequency / 20.0F)) / Math.log(1000.0D)));
               this.qLabel.setText(Float.toString((float)DecimalRounder.roundTo(this.filter.highFrequency / this.filter.lowFrequency, 2)));
               if (this.filter.linked) {
                  this.highFreqSlider.setValue((int)(1000.0D * Math.log((double)(this.filter.lowFrequency / 20.0F)) / Math.log(1000.0D)));
                  this.highFreqField.setText(Double.toString(DecimalRounder.roundTo(this.filter.lowFrequency, 1)));
                  // Only when linked, setLowBase then receives the lowFrequency just shown in the
                  // other row; the highFreq branch does the same with setHighBase.
                  this.filter.setLowBase(this.filter.lowFrequency);
               }
               // Returning skips the error dialog, which is reached only for out-of-range values.
               return;
            }

            // Message type 0 is JOptionPane.ERROR_MESSAGE; the bounds 20 and 20000 are appended as
            // plain text between the translated parts.
            JOptionPane.showMessageDialog(this, this.filter.translator.translate((new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L})).toString()) + " 20 " + this.filter.translator.translate((new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L})).toString()) + " 20000", this.filter.translator.translate((new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L})).toString()), 0);
            // Focus goes back to the field so the entry must be corrected, and the text is reset
            // to the filter's current value.
            this.lowFreqField.grabFocus();
            this.lowFreqField.setText(Double.toString(DecimalRounder.roundTo(this.filter.highFrequency, 1)));
         } catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(this, this.filter.translator.translate((new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L})).toString()), this.filter.translator.translate((new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L})).toString()), 0);
            this.lowFreqField.setText(Double.toString(DecimalRounder.roundTo(this.filter.highFrequency, 1)));
            this.lowFreqField.grabFocus();
         }

      } else if (event.getSource() == this.highFreqField) {
         try {
            float value;
            if ((value = Float.parseFloat(this.highFreqField.getText())) >= 20.0F && value <= 20000.0F) {
               this.filter.setLowFrequency(value, true);
               this.responseGraph.repaint();
               this.highFreqSlider.setValue((int)(1000.0D * Math.log((double)(this.filter.lowFrequency / 20.0F)) / Math.log(1000.0D)));
               this.qLabel.setText(Float.toString((float)DecimalRounder.roundTo(this.filter.highFrequency / this.filter.lowFrequency, 2)));
               if (this.filter.linked) {
                  this.lowFreqSlider.setValue((int)(1000.0D * Math.log((double)(this.filter.highFrequency / 20.0F)) / Math.log(1000.0D)));
                  this.lowFreqField.setText(Double.toString(DecimalRounder.roundTo(this.filter.highFrequency, 1)));
                  this.filter.setHighBase(this.filter.highFrequency);
               }
               return;
            }

            JOptionPane.showMessageDialog(this, this.filter.translator.translate((new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L})).toString()) + " 20 " + this.filter.translator.translate((new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L})).toString()) + " 20000", this.filter.translator.translate((new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L})).toString()), 0);
            this.highFreqField.setText(Double.toString(DecimalRounder.roundTo(this.filter.lowFrequency, 1)));
            this.highFreqField.grabFocus();
         } catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(this, this.filter.translator.translate((new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L})).toString()), this.filter.translator.translate((new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L})).toString()), 0);
            this.highFreqField.setText(Double.toString(DecimalRounder.roundTo(this.filter.lowFrequency, 1)));
            this.highFreqField.grabFocus();
         }

      } else if (event.getSource() == this.lowFreqSlider) {
         // Leaving the slider commits the text of lowFreqField, not the slider position.
         // stateChanged already wrote the rounded value there, so a drag to position 500 commits
         // 632.5. The slider itself is not set again here.
         try {
            float value;
            if ((value = Float.parseFloat(this.lowFreqField.getText())) >= 20.0F && value <= 20000.0F) {
               this.filter.setHighFrequency(value, true);
               this.responseGraph.repaint();
               this.qLabel.setText(Float.toString((float)DecimalRounder.roundTo(this.filter.highFrequency / this.filter.lowFrequency, 2)));
               if (this.filter.linked) {
                  this.highFreqSlider.setValue((int)(1000.0D * Math.log((double)(this.filter.lowFrequency / 20.0F)) / Math.log(1000.0D)));
                  this.highFreqField.setText(Double.toString(DecimalRounder.roundTo(this.filter.lowFrequency, 1)));
                  this.filter.setLowBase(this.filter.lowFrequency);
               }
               return;
            }

            JOptionPane.showMessageDialog(this, this.filter.translator.translate((new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L})).toString()) + " 20 " + this.filter.translator.translate((new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L})).toString()) + " 20000", this.filter.translator.translate((new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L})).toString()), 0);
            this.lowFreqField.grabFocus();
            this.lowFreqField.setText(Double.toString(DecimalRounder.roundTo(this.filter.highFrequency, 1)));
         } catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(this, this.filter.translator.translate((new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L})).toString()), this.filter.translator.translate((new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L})).toString()), 0);
            this.lowFreqField.setText(Double.toString(DecimalRounder.roundTo(this.filter.highFrequency, 1)));
            this.lowFreqField.grabFocus();
         }

      } else if (event.getSource() == this.highFreqSlider) {
         // Same commit for the highFreq row, using highFreqField's text.
         try {
            float value;
            if ((value = Float.parseFloat(this.highFreqField.getText())) >= 20.0F && value <= 20000.0F) {
               this.filter.setLowFrequency(value, true);
               this.responseGraph.repaint();
               this.qLabel.setText(Float.toString((float)DecimalRounder.roundTo(this.filter.highFrequency / this.filter.lowFrequency, 2)));
               if (this.filter.linked) {
                  this.lowFreqSlider.setValue((int)(1000.0D * Math.log((double)(this.filter.highFrequency / 20.0F)) / Math.log(1000.0D)));
                  this.lowFreqField.setText(Double.toString(DecimalRounder.roundTo(this.filter.highFrequency, 1)));
                  this.filter.setHighBase(this.filter.highFrequency);
               }
               return;
            }

            JOptionPane.showMessageDialog(this, this.filter.translator.translate((new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L})).toString()) + " 20 " + this.filter.translator.translate((new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L})).toString()) + " 20000", this.filter.translator.translate((new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L})).toString()), 0);
            this.highFreqField.grabFocus();
            this.highFreqField.setText(Double.toString(DecimalRounder.roundTo(this.filter.lowFrequency, 1)));
         } catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(this, this.filter.translator.translate((new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L})).toString()), this.filter.translator.translate((new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L})).toString()), 0);
            this.highFreqField.setText(Double.toString(DecimalRounder.roundTo(this.filter.lowFrequency, 1)));
            this.highFreqField.grabFocus();
         }

      } else if (event.getSource() == this.orderBox) {
         // Index i gives order 2i + 2; index 3 gives (3 << 1) + 2 = 8.
         this.filter.setOrder((this.orderBox.getSelectedIndex() << 1) + 2, true);
         this.responseGraph.repaint();
      }
   }

   /**
    * Handles Enter in a frequency field, a combo selection and the two popup items. Valid field
    * input is applied with false, without the base update that focusLost does. Invalid input only
    * moves focus to that row's slider; the field then loses focus, so focusLost shows the error,
    * restores the text and returns focus to the field.
    */
   public void actionPerformed(ActionEvent event) {
      if (event.getSource() == this.lowFreqField) {
         try {
            float value;
            if ((value = Float.parseFloat(this.lowFreqField.getText())) >= 20.0F && value <= 20000.0F) {
               this.filter.setHighFrequency(value, false);
               this.responseGraph.repaint();
               this.lowFreqSlider.setValue((int)(1000.0D * Math.log((double)(this.filter.highFrequency / 20.0F)) / Math.log(1000.0D)));
               this.qLabel.setText(Float.toString((float)DecimalRounder.roundTo(this.filter.highFrequency / this.filter.lowFrequency, 2)));
               if (this.filter.linked) {
                  this.highFreqSlider.setValue((int)(1000.0D * Math.log((double)(this.filter.lowFrequency / 20.0F)) / Math.log(1000.0D)));
                  this.highFreqField.setText(Double.toString(DecimalRounder.roundTo(this.filter.lowFrequency, 1)));
               }

               return;
            }

            this.lowFreqSlider.grabFocus();
         } catch (NumberFormatException ex) {
            this.lowFreqSlider.grabFocus();
         }

      } else if (event.getSource() == this.highFreqField) {
         try {
            float value;
            if ((value = Float.parseFloat(this.highFreqField.getText())) >= 20.0F && value <= 20000.0F) {
               this.filter.setLowFrequency(value, false);
               this.responseGraph.repaint();
               this.highFreqSlider.setValue((int)(1000.0D * Math.log((double)(this.filter.lowFrequency / 20.0F)) / Math.log(1000.0D)));
               this.qLabel.setText(Float.toString((float)DecimalRounder.roundTo(this.filter.highFrequency / this.filter.lowFrequency, 2)));
               if (this.filter.linked) {
                  this.lowFreqSlider.setValue((int)(1000.0D * Math.log((double)(this.filter.highFrequency / 20.0F)) / Math.log(1000.0D)));
                  this.lowFreqField.setText(Double.toString(DecimalRounder.roundTo(this.filter.highFrequency, 1)));
               }

               return;
            }

            this.highFreqSlider.grabFocus();
         } catch (NumberFormatException ex) {
            this.highFreqSlider.grabFocus();
         }

      } else if (event.getSource() == this.orderBox) {
         // A selection applies the order with false; when the combo box later loses focus, the
         // order is applied again with true.
         this.filter.setOrder((this.orderBox.getSelectedIndex() << 1) + 2, false);
         this.responseGraph.repaint();
      } else if (event.getSource() == this.enableItem) {
         // The items are visible only in a popup that showAutomationMenu opened after assigning
         // automation, so it is set here.
         this.automation.setIsActive(true);
      } else if (event.getSource() == this.disableItem) {
         this.automation.setIsActive(false);
      }

   }

   public void mouseClicked(MouseEvent event) {
   }

   /**
    * Needs both the right button and a popup trigger; it is called from mousePressed and
    * mouseReleased because platforms report the trigger on either one.
    */
   private void showAutomationMenu(MouseEvent event) {
      if (SwingUtilities.isRightMouseButton(event)) {
         if (event.isPopupTrigger()) {
            if (event.getSource() != this.lowFreqField && event.getSource() != this.lowFreqSlider) {
               if (event.getSource() != this.highFreqField && event.getSource() != this.highFreqSlider) {
                  return;
               }

               this.automation = this.filter.getAutomation(1);
            } else {
               // The lowFreq field and slider edit automation 0 and the highFreq pair automation
               // 1; any other source returns before automation is touched.
               this.automation = this.filter.getAutomation(0);
            }

            this.enableItem.setVisible(!this.automation.getIsActive());
            this.disableItem.setVisible(this.automation.getIsActive());
            this.popupMenu.show((Component)event.getSource(), event.getX(), event.getY());
         }
      }
   }

   public void mousePressed(MouseEvent event) {
      this.showAutomationMenu(event);
   }

   public void mouseReleased(MouseEvent event) {
      this.showAutomationMenu(event);
   }

   public void mouseEntered(MouseEvent event) {
   }

   public void mouseExited(MouseEvent event) {
   }

   /**
    * Pulls every value from the filter into the controls, then parses both fields back and
    * reapplies them with false, and finally resets both bases. Because the fields hold one-decimal
    * text, a filter at 1000.04 Hz ends at 1000.0 Hz after this call.
    */
   public void updateData() {
      // Inverse of the combo mapping: order 6 gives index (6 - 2) / 2 = 2.
      this.orderBox.setSelectedIndex((this.filter.order - 2) / 2);
      this.lowFreqSlider.setValue((int)(1000.0D * Math.log((double)(this.filter.highFrequency / 20.0F)) / Math.log(1000.0D)));
      this.lowFreqField.setText(Double.toString(DecimalRounder.roundTo(this.filter.highFrequency, 1)));
      this.highFreqSlider.setValue((int)(1000.0D * Math.log((double)(this.filter.lowFrequency / 20.0F)) / Math.log(1000.0D)));
      this.highFreqField.setText(Double.toString(DecimalRounder.roundTo(this.filter.lowFrequency, 1)));
      this.qLabel.setText(Float.toString((float)DecimalRounder.roundTo(this.filter.highFrequency / this.filter.lowFrequency, 2)));
      // If this changes the checkbox state, itemStateChanged fires and calls setLinked with the
      // same value.
      this.enabledBox.setSelected(this.filter.linked);

      float value;
      try {
         // The text was just written by Double.toString, so parsing normally succeeds; an
         // out-of-range frequency skips the reapply, and parse failures are ignored.
         if ((value = Float.parseFloat(this.lowFreqField.getText())) >= 20.0F && value <= 20000.0F) {
            this.filter.setHighFrequency(value, false);
            this.responseGraph.repaint();
            this.lowFreqSlider.setValue((int)(1000.0D * Math.log((double)(this.filter.highFrequency / 20.0F)) / Math.log(1000.0D)));
            this.qLabel.setText(Float.toString((float)DecimalRounder.roundTo(this.filter.highFrequency / this.filter.lowFrequency, 2)));
            if (this.filter.linked) {
               this.highFreqSlider.setValue((int)(1000.0D * Math.log((double)(this.filter.lowFrequency / 20.0F)) / Math.log(1000.0D)));
               this.highFreqField.setText(Double.toString(DecimalRounder.roundTo(this.filter.lowFrequency, 1)));
               this.filter.setLowBase(this.filter.lowFrequency);
            }
         }
      } catch (NumberFormatException ex) {
      }

      // Runs after the first block, so it sees any lowFrequency change that block made while
      // linked.
      try {
         if ((value = Float.parseFloat(this.highFreqField.getText())) >= 20.0F && value <= 20000.0F) {
            this.filter.setLowFrequency(value, false);
            this.responseGraph.repaint();
            this.highFreqSlider.setValue((int)(1000.0D * Math.log((double)(this.filter.lowFrequency / 20.0F)) / Math.log(1000.0D)));
            this.qLabel.setText(Float.toString((float)DecimalRounder.roundTo(this.filter.highFrequency / this.filter.lowFrequency, 2)));
            if (this.filter.linked) {
               this.lowFreqSlider.setValue((int)(1000.0D * Math.log((double)(this.filter.highFrequency / 20.0F)) / Math.log(1000.0D)));
               this.lowFreqField.setText(Double.toString(DecimalRounder.roundTo(this.filter.highFrequency, 1)));
               this.filter.setHighBase(this.filter.highFrequency);
            }
         }
      } catch (NumberFormatException ex) {
      }

      // Both bases are set at the end regardless of the linked state or the parse results.
      this.filter.setHighBase(this.filter.highFrequency);
      this.filter.setLowBase(this.filter.lowFrequency);
   }

   /**
    * Copies the checkbox into filter.linked both for user clicks and for updateData's setSelected.
    */
   public void itemStateChanged(ItemEvent event) {
      if (event.getSource() == this.enabledBox) {
         this.filter.setLinked(this.enabledBox.isSelected());
      }

   }
}
