/*
 * Builds the Swing editor for a high-pass filter: a combo box for the slope order, a text field
 * and a logarithmic slider for the cutoff, a frequency-response graph below them, and a
 * right-click menu that switches automation on or off. Edits go from the controls into the shared
 * HighPassFilter through setCutoff and setOrder. The graph is then repainted and the other cutoff
 * control is brought into line. Typed text is checked against 20 to 20000 when the field or slider
 * loses focus, while Enter applies only in-range values and otherwise moves focus away so that
 * check reports the error. updateData pulls the filter's current order and cutoff back into the
 * controls.
 */
package com.evdelor.oreffectpack;

import com.evdelor.oreffect.Automation;
import com.evdelor.oreffect.EffectPanelInterface;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//------------------------------------------------------------------------------

public class HighPassFilterPanel
   extends JPanel
   implements
      EffectPanelInterface,
      ActionListener,
      FocusListener,
      MouseListener,
      ChangeListener
{

   //---------------------------------------------------------------------------
   // Instance variables
      
   JComboBox orderBox;
   JTextField frequencyField;
   JSlider frequencySlider;

   private FrequencyResponsePanel3 graphPanel;
   private JPopupMenu popupMenu;
   private JMenuItem enableAutomationItem;
   private JMenuItem disableAutomationItem;
   private Automation automation;

   HighPassFilter filter;
   AudioFormat format;

   //---------------------------------------------------------------------------

   public HighPassFilterPanel(HighPassFilter filter,
                              AudioFormat format)
   {
      // Controls go into an inner grid panel placed in the top row of this panel, with the graph
      // below it; the translator calls here read the constructor parameter because the filter
      // field is assigned only near the end.
      JPanel panel = new JPanel();
      GridBagLayout gridbag = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();

      // Slope controls
      
      panel.setLayout(gridbag);

      // One constraints object is reused for every cell, so insets and weights set for one
      // component carry over to the next unless reset.
      JLabel orderLabel = new JLabel(filter.translator.translate(new LongArrayStringDecoder(new long[]{ - 6180099897401750568L, - 7638182353534228694L }).toString()));
      c.gridx = 0;
      c.gridy = 0;
      c.weightx = 0.0;
      c.weighty = 1.0;
      c.anchor = GridBagConstraints.NORTHWEST;
      c.fill = GridBagConstraints.HORIZONTAL;
      gridbag.setConstraints(orderLabel, c);
      panel.add(orderLabel);

      // Entry at index i means order 2*(i+1), so index 0 is order 2 and index 3 is order 8; the
      // setOrder calls and updateData all depend on this spacing of two.
      String[] orderEntries =
      {
         "2", "4", "6", "8"
      };

      orderBox = new JComboBox(orderEntries);
      orderBox.setToolTipText(new LongArrayStringDecoder(new long[]{ 5737721222645642383L, - 4428016842591807042L, 823163174948054120L, - 8550801195898858095L, 8761608479701869333L }).toString());
      orderBox.addActionListener(this);
      orderBox.addFocusListener(this);
      c.gridx = 1;
      c.insets.left = 5;
      gridbag.setConstraints(orderBox, c);
      panel.add(orderBox);
      
      JLabel frequencyLabel = new JLabel(filter.translator.translate(new LongArrayStringDecoder(new long[]{ - 7013450826067570222L, - 8589157286040441316L, - 6944541110191400937L }).toString()));
      c.gridx = 0;
      c.gridy = 1;
      c.insets.left = 0;
      // This top inset of 5 stays set for the field and slider as well, keeping the whole second
      // row apart from the first.
      c.insets.top = 5;
      gridbag.setConstraints(frequencyLabel, c);
      panel.add(frequencyLabel);

      frequencyField = new JTextField(6);
      frequencyField.setToolTipText(filter.translator.translate(new LongArrayStringDecoder(new long[]{ - 1457022247004693850L, - 4193509705283078251L, - 811739442474020082L, 6769130533779709331L }).toString()));
      frequencyField.addActionListener(this);
      frequencyField.addFocusListener(this);
      frequencyField.addMouseListener(this);
      c.gridx = 1;
      c.insets.left = 5;
      gridbag.setConstraints(frequencyField, c);
      panel.add(frequencyField);

      // Keys are slider positions, not hertz; the text shows roughly the cutoff each position maps
      // to, e.g. position 200 gives 20*1000^0.2, about 79.6 Hz.
      Hashtable<Integer, JLabel> sliderLabels = new Hashtable<Integer, JLabel>();

      sliderLabels.put(0, new SmallLabel("20"));
      sliderLabels.put(200, new SmallLabel("80"));
      sliderLabels.put(400, new SmallLabel("330"));
      sliderLabels.put(600, new SmallLabel("1.3k"));
      sliderLabels.put(800, new SmallLabel("5k"));
      sliderLabels.put(1000, new SmallLabel("20k"));

      // The bounds evaluate to 0 and 1000, so the slider spans three decades: position v means
      // 20*1000^(v/1000) Hz, from 20 at 0 through about 632 at 500 to 20000 at 1000.
      frequencySlider = new JSlider(SwingConstants.HORIZONTAL,
                                    (int)(1000 * Math.log(1) / Math.log(1000)),
                                    (int)(1000 * Math.log(1000) / Math.log(1000)),
                                    0);

      frequencySlider.setMajorTickSpacing(200);
      frequencySlider.setMinorTickSpacing(50);
      frequencySlider.setPaintTicks(true);
      frequencySlider.setPaintLabels(true);
      frequencySlider.setLabelTable(sliderLabels);

      frequencySlider.setToolTipText(filter.translator.translate(new LongArrayStringDecoder(new long[]{ - 1457022247004693850L, - 4193509705283078251L, - 811739442474020082L, 6769130533779709331L }).toString()));
      frequencySlider.addChangeListener(this);
      frequencySlider.addFocusListener(this);
      frequencySlider.addMouseListener(this);
      c.gridx = 2;
      // Only the slider takes extra width in its row, so widening the editor stretches the slider
      // while the labels and fields keep their size.
      c.weightx = 1.0;
      gridbag.setConstraints(frequencySlider, c);
      panel.add(frequencySlider);
      
      GridBagLayout gridbag2 = new GridBagLayout();
      GridBagConstraints c2 = new GridBagConstraints();
      
      setLayout(gridbag2);
      c2.gridx = 0;
      c2.gridy = 0;
      c2.weightx = 1.0;
      c2.weighty = 1.0;
      c2.anchor = GridBagConstraints.NORTHWEST;
      c2.fill = GridBagConstraints.HORIZONTAL;
      gridbag2.setConstraints(panel, c2);
      add(panel);

      graphPanel = new FrequencyResponsePanel3(this, filter);
      graphPanel.setPreferredSize(new Dimension(100, 120));

      c2.gridy = 1;
      // A weight of 2 against the control panel's 1 gives the graph two thirds of any extra
      // height.
      c2.weighty = 2.0;
      c2.fill = GridBagConstraints.BOTH;
      c2.insets.top = 5;
      gridbag2.setConstraints(graphPanel, c2);
      add(graphPanel);

      // Create popup menu

      popupMenu = new JPopupMenu();

      enableAutomationItem = popupMenu.add(filter.translator.translate(new LongArrayStringDecoder(new long[]{ 1034803758684860771L, 4209646436023784365L, 683783342693354562L }).toString()));
      enableAutomationItem.addActionListener(this);

      disableAutomationItem = popupMenu.add(filter.translator.translate(new LongArrayStringDecoder(new long[]{ - 5777802930370123489L, - 4800707568967915401L, - 1141421118009138051L, 2471609691690518909L }).toString()));
      disableAutomationItem.addActionListener(this);

      // Stays null until the first popup is shown; the enable and disable items act on whatever
      // maybeShowPopup last stored here.
      automation = null;
      
      // Initialize main variables

      this.filter = filter;
      this.format = format;

      // Set focus policy
      
      this.setFocusTraversalPolicy(new FocusPolicy());

      // Set initial values in GUI

      updateData();
   }

   //---------------------------------------------------------------------------
   // Event Handlers
   
   public void stateChanged(ChangeEvent e)
   {
      float cutoff;

      // Acting only while the slider has focus ignores the setValue calls made by updateData,
      // focusLost and actionPerformed, so moving the slider from code never writes back into the
      // filter or the text field.
      if (e.getSource() == frequencySlider && frequencySlider.hasFocus())
      {
         // Position to hertz: position 566 gives 20*1000^0.566, about 999 Hz.
         cutoff = (float)(20 * Math.pow(1000, frequencySlider.getValue() / 1000.f));

         filter.setCutoff(cutoff, false);
         
         graphPanel.repaint();

         // The text is built from filter.cutoff after setCutoff, not from the local value, so it
         // shows whatever the filter kept.
         frequencyField.setText(Double.toString(DecimalRounder.roundTo(filter.cutoff, 1)));
      }
   }

   public void focusGained(FocusEvent fe)
   {
      //Do nothing
   }
   
   public void focusLost(FocusEvent fe)
   {
      float cutoff;

      // Leaving the field commits its text with setCutoff's flag true; out-of-range or unparsable
      // text brings up an error dialog, takes focus back and restores the text from the filter,
      // which is left unchanged.
      if (fe.getSource() == frequencyField)
      {
         try
         {
            cutoff = Float.parseFloat(frequencyField.getText());

            if (cutoff < 20 || cutoff > 20000)
            {
               JOptionPane.showMessageDialog(this,
                                             filter.translator.translate(new LongArrayStringDecoder(new long[]{ 257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L }).toString()) +
                                             " 20 " + filter.translator.translate(new LongArrayStringDecoder(new long[]{ 6843002327063790989L, 2536880651470991020L }).toString()) + " 20000",
                                             filter.translator.translate(new LongArrayStringDecoder(new long[]{ - 832321977300731423L, - 5151116108266720965L }).toString()),
                                             JOptionPane.ERROR_MESSAGE);

               frequencyField.grabFocus();
               frequencyField.setText(Double.toString(DecimalRounder.roundTo(filter.cutoff, 1)));

               return;
            }

            filter.setCutoff(cutoff, true);
            
            graphPanel.repaint();

            // Hertz back to position: 1000 Hz gives 1000*ln(50)/ln(1000), about 566, truncated by
            // the cast. The slider lacks focus here, so stateChanged ignores this change.
            frequencySlider.setValue((int)(1000 * Math.log(filter.cutoff / 20.f) / Math.log(1000)));
         }
         catch (NumberFormatException nfex)
         {
            //That wasn't a float

            JOptionPane.showMessageDialog(this, filter.translator.translate(new LongArrayStringDecoder(new long[]{ - 8815990025439667567L, 3236633105094173803L, - 4527637844346866811L, 7633433101949060775L, 8110237259030098446L }).toString()), filter.translator.translate(new LongArrayStringDecoder(new long[]{ - 832321977300731423L, - 5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);

            frequencyField.setText(Double.toString(DecimalRounder.roundTo(filter.cutoff, 1)));

            frequencyField.grabFocus();
         }
      }
      else if (fe.getSource() == frequencySlider)
      {
         // While the slider moves, stateChanged keeps the field's text current, so on leaving the
         // slider its value is committed by parsing that text and calling setCutoff with the flag
         // true, with the same checks as for the field.
         try
         {
            cutoff = Float.parseFloat(frequencyField.getText());

            if (cutoff < 20 || cutoff > 20000)
            {
               JOptionPane.showMessageDialog(this,
                                             filter.translator.translate(new LongArrayStringDecoder(new long[]{ 257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L }).toString()) +
                                             " 20 " + filter.translator.translate(new LongArrayStringDecoder(new long[]{ 6843002327063790989L, 2536880651470991020L }).toString()) + " 20000",
                                             filter.translator.translate(new LongArrayStringDecoder(new long[]{ - 832321977300731423L, - 5151116108266720965L }).toString()),
                                             JOptionPane.ERROR_MESSAGE);

               frequencyField.grabFocus();
               frequencyField.setText(Double.toString(DecimalRounder.roundTo(filter.cutoff, 1)));
               
               return;
            }

            filter.setCutoff(cutoff, true);
            
            graphPanel.repaint();
         }
         catch (NumberFormatException nfex)
         {
            //That wasn't a float

            JOptionPane.showMessageDialog(this, filter.translator.translate(new LongArrayStringDecoder(new long[]{ - 8815990025439667567L, 3236633105094173803L, - 4527637844346866811L, 7633433101949060775L, 8110237259030098446L }).toString()), filter.translator.translate(new LongArrayStringDecoder(new long[]{ - 832321977300731423L, - 5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);

            frequencyField.setText(Double.toString(DecimalRounder.roundTo(filter.cutoff, 1)));
            
            frequencyField.grabFocus();            
         }
      }
      else if (fe.getSource() == orderBox)
      {
         // Index to order: index 2 gives 2*(2+1) = 6.
         filter.setOrder(2 * (orderBox.getSelectedIndex() + 1),
                         true);
         
         graphPanel.repaint();
      }
   }
   
   public void actionPerformed(ActionEvent ae)
   {
      float cutoff;

      if (ae.getSource() == frequencyField)
      {
         try
         {
            // Enter applies an in-range value with setCutoff's flag false. For bad text it only
            // moves focus to the slider; the field then loses focus, and focusLost shows the error
            // and restores the text.
            cutoff = Float.parseFloat(frequencyField.getText());

            if (cutoff < 20 || cutoff > 20000)
            {
               frequencySlider.grabFocus();
               
               return;
            }

            filter.setCutoff(cutoff, false);
            
            graphPanel.repaint();

            frequencySlider.setValue((int)(1000 * Math.log(filter.cutoff / 20.f) / Math.log(1000)));
         }
         catch (NumberFormatException nfex)
         {
            frequencySlider.grabFocus();

            return;
         }
      }
      else if (ae.getSource() == orderBox)
      {
         // Choosing an entry applies the order at once with the flag false; when the box later
         // loses focus, focusLost applies the same order again with the flag true.
         filter.setOrder(2 * (orderBox.getSelectedIndex() + 1),
                         false);
         
         graphPanel.repaint();
      }
      else if (ae.getSource() == enableAutomationItem)
      {
         // automation here is the object fetched by the latest maybeShowPopup, the only path by
         // which these menu items are shown.
         automation.setIsActive(true);
      }
      else if (ae.getSource() == disableAutomationItem)
      {
         automation.setIsActive(false);
      }
   }
   
   public void mouseClicked(MouseEvent e)
   {
      //Do nothing
   }
   
   /**
    * Needs a right-button popup trigger on the field or the slider. It is called from both
    * mousePressed and mouseReleased because platforms differ on which of the two reports the popup
    * trigger.
    */
   private void maybeShowPopup(MouseEvent e)
   {
      if (!SwingUtilities.isRightMouseButton(e))
      {
         return;
      }
      if (!e.isPopupTrigger())
      {
         return;
      }
      if (e.getSource() != frequencyField && e.getSource() != frequencySlider)
      {
         return;
      }

      // The automation is fetched afresh each time, so only the item matching its current state is
      // visible: enable when it is inactive, disable when it is active.
      automation = filter.getAutomation(0);

      enableAutomationItem.setVisible(!automation.getIsActive());
      disableAutomationItem.setVisible(automation.getIsActive());

      popupMenu.show((Component)e.getSource(), e.getX(), e.getY());
   }

   public void mousePressed(MouseEvent e)
   {
      maybeShowPopup(e);
   }

   public void mouseReleased(MouseEvent e)
   {
      maybeShowPopup(e);
   }

   public void mouseEntered(MouseEvent e)
   {
      //Do nothing
   }

   public void mouseExited(MouseEvent e)
   {
      //Do nothing
   }

   //---------------------------------------------------------------------------
   // Methods
   
   public void updateData()
   {
      // Order to index: order 8 gives (8-2)/2 = 3, the last entry.
      orderBox.setSelectedIndex((filter.order - 2) / 2);
      
      frequencySlider.setValue((int)(1000 * Math.log(filter.cutoff / 20.f) / Math.log(1000)));
      frequencyField.setText(Double.toString(DecimalRounder.roundTo(filter.cutoff, 1)));

      try
      {
         // Parsing the displayed text back and applying it when in range sets the filter to the
         // rounded value the field shows, so filter, field and slider all agree on one number.
         float cutoff = Float.parseFloat(frequencyField.getText());

         if (cutoff >= 20 && cutoff <= 20000)
         {
            filter.setCutoff(cutoff, false);

            graphPanel.repaint();

            frequencySlider.setValue((int)(1000 * Math.log(filter.cutoff / 20.f) / Math.log(1000)));
         }
      }
      catch (NumberFormatException nfex)
      {
         //That wasn't a float
      }

      // An out-of-range cutoff is left as it is in the filter and only reported on standard
      // output.
      if (filter.cutoff < 20 || filter.cutoff > 20000)
      {
         System.out.println(new LongArrayStringDecoder(new long[]{ - 4333941294245521923L, 7336352532547369661L, - 4942823426070343848L, 4994327610370391013L, 9215435379353372839L, - 3779200650024674583L, 2135798639120245288L, 8402045701437461381L, - 703464149160222611L, 2288759670044824735L }).toString());
      }

      // savedCutoff is clamped into 20..20000, so a cutoff of 15 saves 20 and one of 25000 saves
      // 20000.
      filter.savedCutoff = Math.min(20000, Math.max(20, filter.cutoff));
   }

   //---------------------------------------------------------------------------
   // Inner Classes
   
   class FocusPolicy
      extends ContainerOrderFocusTraversalPolicy
   {

      /**
       * Tab order cycles order box, text field, slider and back to the order box; Shift-Tab walks
       * the same ring backwards. Any other component falls back to the slider going backward and
       * to the order box going forward.
       */
      private FocusPolicy()
      {
      }

      @Override
      public Component getDefaultComponent(Container arg0)
      {
         // Focus starts on the order box when the panel's focus cycle is entered.
         return orderBox;
      }

      @Override
      public Component getLastComponent(Container arg0)
      {
         return frequencySlider;
      }

      @Override
      public Component getFirstComponent(Container arg0)
      {
         return orderBox;
      }

      @Override
      public Component getComponentBefore(Container arg0, Component arg1)
      {
         if (arg1 == frequencySlider)
         {
            return frequencyField;
         }
         else if (arg1 == frequencyField)
         {
            return orderBox;
         }
         else if (arg1 == orderBox)
         {
            return frequencySlider;
         }
         else
         {
            return frequencySlider;
         }
      }

      @Override
      public Component getComponentAfter(Container arg0, Component arg1)
      {
         if (arg1 == orderBox)
         {
            return frequencyField;
         }
         else if (arg1 == frequencyField)
         {
            return frequencySlider;
         }
         else if (arg1 == frequencySlider)
         {
            return orderBox;
         }
         else
         {
            return orderBox;
         }
      }

   }
   
}

//------------------------------------------------------------------------------
