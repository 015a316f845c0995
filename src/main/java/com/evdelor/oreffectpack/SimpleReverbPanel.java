/*
 * Builds a seven-row editor for a SimpleReverb, where each row pairs a label, a text field and a
 * slider, and keeps both controls in step with the reverb's fields. Pressing Enter in a field, or
 * dragging a slider that has focus, calls a reverb setter with false. Leaving a field or a slider
 * calls the same setter with true. Accepted field edits and slider drags are followed by
 * updateData, which rewrites all fourteen controls from the reverb's current values. Field text is
 * a scaled number, divided by 1000 for delay and damping and by 100 for the other rows, and
 * range-checked before use. Right-clicking a control opens a popup that switches that row's reverb
 * automation on or off.
 */
package com.evdelor.oreffectpack;

import com.evdelor.oreffect.Automation;
import com.evdelor.oreffect.EffectPanelInterface;

import java.awt.Component;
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

public class SimpleReverbPanel extends JPanel implements EffectPanelInterface, ActionListener, FocusListener, MouseListener, ChangeListener {

   /**
    * Sliders hold the scaled integer form of a reverb value. They are package-private so
    * SimpleReverbPanel$FocusPolicy can name them in its traversal chain.
    */
   JSlider delaySlider;
   JSlider feedbackSlider;
   JSlider dampingSlider;
   JSlider panSlider;
   JSlider spreadSlider;

   /**
    * The dry and wet mix rows each pair a field with a 0..100 slider. They are declared here
    * beside each other but built after the other five rows, as rows 5 and 6.
    */
   JTextField dryMixField;
   JSlider dryMixSlider;
   JTextField wetMixField;
   JSlider wetMixSlider;

   /**
    * Fields show the same scaled integers as their sliders. Their text is parsed back and divided
    * by the same scale when Enter is pressed or focus leaves.
    */
   JTextField delayField;
   JTextField feedbackField;
   JTextField dampingField;
   JTextField panField;
   JTextField spreadField;

   /**
    * Popup with an enable entry and a disable entry; showAutomationPopup makes just one of them
    * visible, depending on the chosen automation's state.
    */
   private JPopupMenu popupMenu;
   private JMenuItem enableItem;
   private JMenuItem disableItem;

   /**
    * Automation picked by the most recent popup. The enable and disable items act on it, and it
    * stays null until a popup has been shown.
    */
   private Automation automation;

   /**
    * Effect edited by this panel. It also supplies the localizer used for every label, tooltip and
    * error message.
    */
   private SimpleReverb reverb;

   /**
    * Lays out rows 0..6 on a GridBagLayout, with the label in column 0, the field in column 1 and
    * the slider in column 2, and registers this panel as the listener on every control. A single
    * GridBagConstraints object is changed from control to control. GridBagLayout.setConstraints
    * copies it, so each change only affects controls added afterwards, and settings left untouched
    * carry over to later rows.
    */
   public SimpleReverbPanel(SimpleReverb reverb, AudioFormat format) {
      // set the layout manager
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints constraints = new GridBagConstraints();

      setLayout(layout);

      // delay field
      JLabel delayLabel = new JLabel(reverb.localizer.translate(new LongArrayStringDecoder(new long[] {758296620945267029L,-7159064995120985294L,889687583089001463L,-894829117375875323L}).toString()));
      constraints.gridx = 0;
      constraints.gridy = 0;
      // Labels and fields get no horizontal weight, so only the sliders, with weightx 1.0, take
      // extra width when the panel is widened.
      constraints.weightx = 0.0;
      constraints.weighty = 1.0;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.anchor = GridBagConstraints.NORTHWEST;
      layout.setConstraints(delayLabel, constraints);
      add(delayLabel);
      // The column count only sets the field's preferred width; it does not limit how much text
      // can be typed.
      delayField = new JTextField(8);
      delayField.setToolTipText(reverb.localizer.translate(new LongArrayStringDecoder(new long[] {4864916084511453861L,9143618847930708244L,-3562704489040837509L,-22352171380308216L,-5585967838808578095L,6123607644706384692L}).toString()));
      delayField.addActionListener(this);
      delayField.addFocusListener(this);
      delayField.addMouseListener(this);
      constraints.gridx = 1;
      // The 5-pixel left inset set for the field stays in effect for the slider in column 2 as
      // well, and is reset to 0 for each following label.
      constraints.insets.left = 5;
      layout.setConstraints(delayField, constraints);
      add(delayField);
      // Tick labels are keyed by slider value. The delay slider runs 1..500 and starts at 50,
      // matching field values 1..500, which actionPerformed divides by 1000 to get 0.001..0.5.
      Hashtable labels = new Hashtable();
      labels.put(1, new SmallLabel("1"));
      labels.put(125, new SmallLabel("125"));
      labels.put(250, new SmallLabel("250"));
      labels.put(375, new SmallLabel("375"));
      labels.put(500, new SmallLabel("500"));
      delaySlider = new JSlider(JSlider.HORIZONTAL, 1, 500, 50);
      delaySlider.setMajorTickSpacing(125);
      delaySlider.setMinorTickSpacing(25);
      delaySlider.setPaintTicks(true);
      delaySlider.setPaintLabels(true);
      delaySlider.setLabelTable(labels);
      delaySlider.addChangeListener(this);
      delaySlider.addFocusListener(this);
      delaySlider.addMouseListener(this);
      // The slider gets the same translated tooltip as its field, so both controls of a row
      // describe the same value. Every later row repeats this pairing.
      delaySlider.setToolTipText(reverb.localizer.translate(new LongArrayStringDecoder(new long[] {4864916084511453861L,9143618847930708244L,-3562704489040837509L,-22352171380308216L,-5585967838808578095L,6123607644706384692L}).toString()));
      constraints.gridx = 2;
      constraints.weightx = 1.0;
      layout.setConstraints(delaySlider, constraints);
      add(delaySlider);

      // feedback field
      JLabel llbl = new JLabel(reverb.localizer.translate(new LongArrayStringDecoder(new long[] {-9103479058503617586L,913419752416663357L,-7032903963479391758L}).toString()));
      constraints.gridx = 0;
      constraints.gridy = 1;
      constraints.weightx = 0.0;
      // The top inset of 5 is never reset, so it spaces every row from here to the last one from
      // the row above.
      constraints.insets.top = 5;
      constraints.insets.left = 0;
      layout.setConstraints(llbl, constraints);
      add(llbl);
      feedbackField = new JTextField(3);
      feedbackField.addFocusListener(this);
      feedbackField.addActionListener(this);
      feedbackField.addMouseListener(this);
      feedbackField.setToolTipText(reverb.localizer.translate(new LongArrayStringDecoder(new long[] {-4462890044262695967L,-9179380395808518505L,394246373299027242L,-8269066888159367387L,2394545428935379061L,-5341149569735254477L}).toString()));
      constraints.gridx = 1;
      constraints.insets.left = 5;
      layout.setConstraints(feedbackField, constraints);
      add(feedbackField);
      labels = new Hashtable();
      labels.put(0, new SmallLabel("0"));
      labels.put(25, new SmallLabel("25"));
      labels.put(50, new SmallLabel("50"));
      labels.put(75, new SmallLabel("75"));
      labels.put(100, new SmallLabel("100"));
      // Slider integers 0..100 correspond to reverb values 0.0..1.0 once stateChanged divides them
      // by 100. The start value of 100 is replaced by updateData at the end of the constructor.
      feedbackSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 100);
      feedbackSlider.setMajorTickSpacing(25);
      feedbackSlider.setMinorTickSpacing(5);
      feedbackSlider.setPaintTicks(true);
      feedbackSlider.setPaintLabels(true);
      feedbackSlider.setLabelTable(labels);
      feedbackSlider.addChangeListener(this);
      feedbackSlider.addFocusListener(this);
      feedbackSlider.addMouseListener(this);
      feedbackSlider.setToolTipText(reverb.localizer.translate(new LongArrayStringDecoder(new long[] {-4462890044262695967L,-9179380395808518505L,394246373299027242L,-8269066888159367387L,2394545428935379061L,-5341149569735254477L}).toString()));
      constraints.gridx = 2;
      constraints.weightx = 1.0;
      layout.setConstraints(feedbackSlider, constraints);
      add(feedbackSlider);

      // damping field
      llbl = new JLabel(reverb.localizer.translate(new LongArrayStringDecoder(new long[] {7685908840044537251L,344682765617285402L,-1604566730513567948L}).toString()));
      constraints.gridx = 0;
      constraints.gridy = 2;
      constraints.weightx = 0.0;
      constraints.insets.left = 0;
      layout.setConstraints(llbl, constraints);
      add(llbl);
      dampingField = new JTextField(4);
      dampingField.addFocusListener(this);
      dampingField.addActionListener(this);
      dampingField.addMouseListener(this);
      dampingField.setToolTipText(reverb.localizer.translate(new LongArrayStringDecoder(new long[] {-5186418911295752469L,7833700106116182774L,-3527481478178896723L,6584002480593770907L,311734196872549146L}).toString()));
      constraints.gridx = 1;
      constraints.insets.left = 5;
      layout.setConstraints(dampingField, constraints);
      add(dampingField);
      labels = new Hashtable();
      labels.put(0, new SmallLabel("0"));
      labels.put(500, new SmallLabel("500"));
      labels.put(1000, new SmallLabel("1000"));
      labels.put(1500, new SmallLabel("1500"));
      labels.put(2000, new SmallLabel("2000"));
      // Damping uses a scale of 1000, so slider values 0..1000 become 0.0..1.0 in stateChanged.
      dampingSlider = new JSlider(JSlider.HORIZONTAL, 0, 1000, 1000);
      dampingSlider.setMajorTickSpacing(500);
      dampingSlider.setMinorTickSpacing(100);
      dampingSlider.setPaintTicks(true);
      dampingSlider.setPaintLabels(true);
      dampingSlider.setLabelTable(labels);
      dampingSlider.addChangeListener(this);
      dampingSlider.addFocusListener(this);
      dampingSlider.addMouseListener(this);
      dampingSlider.setToolTipText(reverb.localizer.translate(new LongArrayStringDecoder(new long[] {-5186418911295752469L,7833700106116182774L,-3527481478178896723L,6584002480593770907L,311734196872549146L}).toString()));
      constraints.gridx = 2;
      constraints.weightx = 1.0;
      layout.setConstraints(dampingSlider, constraints);
      add(dampingSlider);

      // pan field
      llbl = new JLabel(reverb.localizer.translate(new LongArrayStringDecoder(new long[] {8061331943570970828L,2439160805283494965L,-5010150631237195253L}).toString()));
      constraints.gridx = 0;
      constraints.gridy = 3;
      constraints.weightx = 0.0;
      constraints.insets.left = 0;
      layout.setConstraints(llbl, constraints);
      add(llbl);
      panField = new JTextField(4);
      panField.addFocusListener(this);
      panField.addActionListener(this);
      panField.addMouseListener(this);
      panField.setToolTipText(reverb.localizer.translate(new LongArrayStringDecoder(new long[] {213552501565508827L,-5090911316206740813L,-5033144257110448599L,7981308173172771730L,-4221041064913039077L}).toString()));
      constraints.gridx = 1;
      constraints.insets.left = 5;
      layout.setConstraints(panField, constraints);
      add(panField);
      labels = new Hashtable();
      labels.put(-100, new SmallLabel("-100"));
      labels.put(-50, new SmallLabel("-50"));
      labels.put(0, new SmallLabel("0"));
      labels.put(50, new SmallLabel("50"));
      labels.put(100, new SmallLabel("100"));
      // Pan is the only signed row: slider values -100..100 map to -1.0..1.0, and the slider
      // starts centred at 0.
      panSlider = new JSlider(JSlider.HORIZONTAL, -100, 100, 0);
      panSlider.setMajorTickSpacing(50);
      panSlider.setMinorTickSpacing(10);
      panSlider.setPaintTicks(true);
      panSlider.setPaintLabels(true);
      panSlider.setLabelTable(labels);
      panSlider.addChangeListener(this);
      panSlider.addFocusListener(this);
      panSlider.addMouseListener(this);
      panSlider.setToolTipText(reverb.localizer.translate(new LongArrayStringDecoder(new long[] {213552501565508827L,-5090911316206740813L,-5033144257110448599L,7981308173172771730L,-4221041064913039077L}).toString()));
      constraints.gridx = 2;
      constraints.weightx = 1.0;
      layout.setConstraints(panSlider, constraints);
      add(panSlider);

      // spread field
      llbl = new JLabel(reverb.localizer.translate(new LongArrayStringDecoder(new long[] {4596845989714680966L,7229621217545797072L,-4277675483632373050L}).toString()));
      constraints.gridx = 0;
      constraints.gridy = 4;
      constraints.weightx = 0.0;
      constraints.insets.left = 0;
      layout.setConstraints(llbl, constraints);
      add(llbl);
      spreadField = new JTextField(3);
      spreadField.addFocusListener(this);
      spreadField.addActionListener(this);
      spreadField.addMouseListener(this);
      spreadField.setToolTipText(reverb.localizer.translate(new LongArrayStringDecoder(new long[] {8774068430208866974L,8577220697820178932L,-8025396639156188834L,166912197471536695L,18438059290579172L}).toString()));
      constraints.gridx = 1;
      constraints.insets.left = 5;
      layout.setConstraints(spreadField, constraints);
      add(spreadField);
      labels = new Hashtable();
      labels.put(0, new SmallLabel("0"));
      labels.put(25, new SmallLabel("25"));
      labels.put(50, new SmallLabel("50"));
      labels.put(75, new SmallLabel("75"));
      labels.put(100, new SmallLabel("100"));
      spreadSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 100);
      spreadSlider.setMajorTickSpacing(25);
      spreadSlider.setMinorTickSpacing(5);
      spreadSlider.setPaintTicks(true);
      spreadSlider.setPaintLabels(true);
      spreadSlider.setLabelTable(labels);
      spreadSlider.addChangeListener(this);
      spreadSlider.addFocusListener(this);
      spreadSlider.addMouseListener(this);
      spreadSlider.setToolTipText(reverb.localizer.translate(new LongArrayStringDecoder(new long[] {8774068430208866974L,8577220697820178932L,-8025396639156188834L,166912197471536695L,18438059290579172L}).toString()));
      constraints.gridx = 2;
      constraints.weightx = 1.0;
      layout.setConstraints(spreadSlider, constraints);
      add(spreadSlider);

      // dry mix
      llbl = new JLabel(reverb.localizer.translate(new LongArrayStringDecoder(new long[] {4609681695729661987L,-7821912689760891450L}).toString()));
      constraints.gridx = 0;
      constraints.gridy = 5;
      constraints.insets.left = 0;
      // weighty drops to 0 for the dry and wet rows, so any extra vertical space is shared among
      // the first five rows.
      constraints.weighty = 0.0;
      layout.setConstraints(llbl, constraints);
      add(llbl);
      dryMixField = new JTextField(6);
      dryMixField.setToolTipText(reverb.localizer.translate(new LongArrayStringDecoder(new long[] {-8813849804855657815L,-2569149120516594666L,-2886245735083546771L}).toString()));
      dryMixField.addActionListener(this);
      dryMixField.addFocusListener(this);
      dryMixField.addMouseListener(this);
      constraints.gridx = 1;
      constraints.insets.left = 5;
      layout.setConstraints(dryMixField, constraints);
      add(dryMixField);
      labels = new Hashtable();
      labels.put(0, new SmallLabel("0"));
      labels.put(20, new SmallLabel("20"));
      labels.put(40, new SmallLabel("40"));
      labels.put(60, new SmallLabel("60"));
      labels.put(80, new SmallLabel("80"));
      labels.put(100, new SmallLabel("100"));
      dryMixSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 100);
      dryMixSlider.setMajorTickSpacing(20);
      dryMixSlider.setMinorTickSpacing(5);
      dryMixSlider.setPaintTicks(true);
      dryMixSlider.setPaintLabels(true);
      dryMixSlider.setLabelTable(labels);
      dryMixSlider.setToolTipText(reverb.localizer.translate(new LongArrayStringDecoder(new long[] {-8813849804855657815L,-2569149120516594666L,-2886245735083546771L}).toString()));
      dryMixSlider.addChangeListener(this);
      dryMixSlider.addFocusListener(this);
      dryMixSlider.addMouseListener(this);
      constraints.gridx = 2;
      constraints.weightx = 1.0;
      layout.setConstraints(dryMixSlider, constraints);
      add(dryMixSlider);

      // wet mix
      llbl = new JLabel(reverb.localizer.translate(new LongArrayStringDecoder(new long[] {4232350357398654438L,-1056492197230039016L}).toString()));
      constraints.gridx = 0;
      constraints.gridy = 6;
      constraints.weightx = 0.0;
      constraints.insets.left = 0;
      layout.setConstraints(llbl, constraints);
      add(llbl);
      wetMixField = new JTextField(6);
      wetMixField.setToolTipText(reverb.localizer.translate(new LongArrayStringDecoder(new long[] {-1101734229110633275L,5759325182379819598L,8596763271355329208L}).toString()));
      wetMixField.addActionListener(this);
      wetMixField.addFocusListener(this);
      wetMixField.addMouseListener(this); 
      constraints.gridx = 1;
      constraints.insets.left = 5;
      layout.setConstraints(wetMixField, constraints);
      add(wetMixField);
      wetMixSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 100);
      wetMixSlider.setMajorTickSpacing(20);
      wetMixSlider.setMinorTickSpacing(5);
      wetMixSlider.setPaintTicks(true);
      wetMixSlider.setPaintLabels(true);
      // Uses the dry-mix label table, whose keys run 0..100 in steps of 20 and fit this slider's
      // range.
      wetMixSlider.setLabelTable(labels);
      wetMixSlider.setToolTipText(reverb.localizer.translate(new LongArrayStringDecoder(new long[] {-1101734229110633275L,5759325182379819598L,8596763271355329208L}).toString()));
      wetMixSlider.addChangeListener(this);
      wetMixSlider.addFocusListener(this);
      wetMixSlider.addMouseListener(this);
      constraints.gridx = 2;
      constraints.weightx = 1.0;
      layout.setConstraints(wetMixSlider, constraints);
      add(wetMixSlider);

      // Both popup items report to actionPerformed, where they toggle whichever automation
      // showAutomationPopup stored.
      popupMenu = new JPopupMenu();
      enableItem = popupMenu.add(reverb.localizer.translate(new LongArrayStringDecoder(new long[] {1034803758684860771L,4209646436023784365L,683783342693354562L}).toString()));
      enableItem.addActionListener(this);
      disableItem = popupMenu.add(reverb.localizer.translate(new LongArrayStringDecoder(new long[] {-5777802930370123489L,-4800707568967915401L,-1141421118009138051L,2471609691690518909L}).toString()));
      disableItem.addActionListener(this);

      automation = null;

      // The field is stored only after the controls exist. updateData below reads this field, so
      // it must run after this assignment.
      this.reverb = reverb;

      // Replaces the default container order with the field-then-slider chain of
      // SimpleReverbPanel$FocusPolicy.
      setFocusTraversalPolicy(new SimpleReverbPanel$FocusPolicy(this));

      // Fills every field and slider from the reverb's current values, replacing the slider start
      // values set above.
      updateData();
   }



   /**
    * Handles Enter in a text field and clicks on the two popup items. For a field, the text is
    * parsed, scaled and range-checked. An accepted value goes to the reverb setter with false, and
    * updateData then refreshes every control. A parse failure or an out-of-range value changes
    * nothing and moves focus to that row's slider. The field then loses focus, so focusLost checks
    * the same text again and shows the error dialog.
    */
   public void actionPerformed(ActionEvent e) {
      if (e.getSource() == delayField) {
         try {
            // Delay text is divided by 1000 and accepted from 0.001 to 0.5. Typing 250 gives 0.25;
            // typing 600 gives 0.6, which is refused.
            float newVol = Float.parseFloat(delayField.getText()) / 1000;
            if (!((newVol < 0.001f) || (newVol > 0.5f))) {
               reverb.setRoomSize(newVol, false);
               updateData();
            }
            else {
               delaySlider.grabFocus();
            }
         }
         catch (NumberFormatException nfe) {
            delaySlider.grabFocus();
         }
      }
      else if (e.getSource() == feedbackField) {
         try {
            // Feedback text is divided by 100 and passed to setOutputGain. For example, 75 becomes
            // 0.75, and anything outside 0..100 is refused.
            float newFeedback = Float.parseFloat(feedbackField.getText()) / 100;
            if (!((newFeedback < 0.0f) || (newFeedback > 1.0f))) {
               reverb.setOutputGain(newFeedback, false);
               updateData();

            }
            else {
               feedbackSlider.grabFocus();
            }
         }
         catch (NumberFormatException nfe) {
            feedbackSlider.grabFocus();
         }
      }
      else if (e.getSource() == dampingField) {
         try {
            // Damping text uses a scale of 1000, so 0..1000 is accepted and 250 becomes 0.25.
            float newDamping = Float.parseFloat(dampingField.getText()) / 1000;
            if (!((newDamping < 0.0f) || (newDamping > 1.0f))) {
               reverb.setDecay(newDamping, false);
               updateData();
            }
            else {
               dampingSlider.grabFocus();
            }
         }
         catch (NumberFormatException nfe) {
            dampingSlider.grabFocus();
         }
      }
      else if (e.getSource() == panField) {
         try {
            // Pan accepts -100..100; typing -40 sends -0.4.
            float newPan = Float.parseFloat(panField.getText()) / 100;
            if (!((newPan < -1f) || (newPan > 1f))) {
               reverb.setPan(newPan, false);
               updateData();

            }
            else {
               panSlider.grabFocus();
            }
         }
         catch (NumberFormatException nfe) {
            panSlider.grabFocus();
         }
      }
      else if (e.getSource() == spreadField) {
         try {
            // Spread text goes to setDensity after division by 100.
            float newSpread = Float.parseFloat(spreadField.getText()) / 100;
            if (!((newSpread < 0.0f) || (newSpread > 1.0f))) {
               reverb.setDensity(newSpread, false);
               updateData();
            }
            else {
               spreadSlider.grabFocus();
            }
         }
         catch (NumberFormatException nfe) {
            spreadSlider.grabFocus();
         }
      }
      else if (e.getSource() == dryMixField) {
         try {
            // Dry and wet mix take 0..100 and store it as 0.0..1.0; typing 30 sends 0.3.
            float newDryP = Float.parseFloat(dryMixField.getText()) / 100;
            if (!((newDryP < 0.0f) || (newDryP > 1.0f))) {
               reverb.setDryMix(newDryP, false);
               updateData();

            }
            else {
               dryMixSlider.grabFocus();
            }
         }
         catch (NumberFormatException nfe) {
            dryMixSlider.grabFocus();
         }
      }
      else if (e.getSource() == wetMixField) {
         try {
            float newWetP = Float.parseFloat(wetMixField.getText()) / 100;
            if (!((newWetP < 0.0f) || (newWetP > 1.0f))) {
               reverb.setWetMix(newWetP, false);
               updateData();
            }
            else {
               wetMixSlider.grabFocus();
            }
         }
         catch (NumberFormatException nfe) {
            wetMixSlider.grabFocus();
         }
      }
      else if (e.getSource() == enableItem) {
         // Uses the automation stored by the last popup. These items can only be reached through
         // that popup, which assigns the field before it is shown.
         automation.setIsActive(true);
      }
      else if (e.getSource() == disableItem) {
         automation.setIsActive(false);
      }
   }



   /**
    * Nothing happens on gaining focus; all checking happens when focus is lost.
    */
   public void focusGained(FocusEvent e) {
   }



   /**
    * Commits a field's text when focus leaves it, using the same scale and range as
    * actionPerformed but passing true to the setter. Bad input shows an error dialog, pulls focus
    * back to the field and calls updateData, which overwrites the rejected text with the reverb's
    * current value. When a slider loses focus, its value is resolved through SliderValue.kept and
    * passed to the setter with true, and updateData is not called.
    */
   public void focusLost(FocusEvent e) {
      if (e.getSource() == delayField) {
         try {
            float newVol = Float.parseFloat(delayField.getText()) / 1000;
            if (!((newVol < 0.001f) || (newVol > 0.5f))) {
               reverb.setRoomSize(newVol, true);
               updateData();
            }
            else {
               // The message is built from translated text, the lower bound, more translated text
               // and the upper bound. Here the bounds are 1 and 500, matching the 0.001..0.5 check
               // after division by 1000.
               JOptionPane.showMessageDialog(this, reverb.localizer.translate(new LongArrayStringDecoder(new long[] {257312679122593613L,7936489067468602544L,6694758559394131604L,1580916504526628262L,6109156734638860564L}).toString()) + " 1 " + reverb.localizer.translate(new LongArrayStringDecoder(new long[] {6843002327063790989L,2536880651470991020L}).toString()) + " 500", reverb.localizer.translate(new LongArrayStringDecoder(new long[] {-832321977300731423L,-5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
               // Returning focus to the field keeps the user on the bad entry, while updateData
               // puts the last accepted value back in the text.
               delayField.grabFocus();
               updateData();
            }
         }
         catch (NumberFormatException nfe) {
            // Text that does not parse, including an empty field, gets a separate message that
            // shows no bounds.
            JOptionPane.showMessageDialog(this, reverb.localizer.translate(new LongArrayStringDecoder(new long[] {-8815990025439667567L,3236633105094173803L,-4527637844346866811L,7633433101949060775L,8110237259030098446L}).toString()), reverb.localizer.translate(new LongArrayStringDecoder(new long[] {-832321977300731423L,-5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
            delayField.grabFocus();
            updateData();
         }
      }

      else if (e.getSource() == feedbackField) {
         try {
            float newFeedback = Float.parseFloat(feedbackField.getText()) / 100;
            if (!((newFeedback < 0.0f) || (newFeedback > 1.0f))) {
               reverb.setOutputGain(newFeedback, true);
               updateData();
            }
            else {
               JOptionPane.showMessageDialog(this, reverb.localizer.translate(new LongArrayStringDecoder(new long[] {257312679122593613L,7936489067468602544L,6694758559394131604L,1580916504526628262L,6109156734638860564L}).toString()) + " 0 " + reverb.localizer.translate(new LongArrayStringDecoder(new long[] {6843002327063790989L,2536880651470991020L}).toString()) + " 100", reverb.localizer.translate(new LongArrayStringDecoder(new long[] {-832321977300731423L,-5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
               feedbackField.grabFocus();
               updateData();
            }
         }
         catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(this, reverb.localizer.translate(new LongArrayStringDecoder(new long[] {-8815990025439667567L,3236633105094173803L,-4527637844346866811L,7633433101949060775L,8110237259030098446L}).toString()), reverb.localizer.translate(new LongArrayStringDecoder(new long[] {-832321977300731423L,-5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
            feedbackField.grabFocus();
            updateData();
         }
      }
      
      else if (e.getSource() == dampingField) {
         try {
            float newDamping = Float.parseFloat(dampingField.getText()) / 1000;
            if (!((newDamping < 0.0f) || (newDamping > 1.0f))) {
               reverb.setDecay(newDamping, true);
               updateData();
            }
            else {
               // Damping's message shows 0 and 1000 because its scale is 1000, unlike the
               // percentage rows.
               JOptionPane.showMessageDialog(this, reverb.localizer.translate(new LongArrayStringDecoder(new long[] {257312679122593613L,7936489067468602544L,6694758559394131604L,1580916504526628262L,6109156734638860564L}).toString()) + " 0 " + reverb.localizer.translate(new LongArrayStringDecoder(new long[] {6843002327063790989L,2536880651470991020L}).toString()) + " 1000", reverb.localizer.translate(new LongArrayStringDecoder(new long[] {-832321977300731423L,-5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
               dampingField.grabFocus();
               updateData();
            }
         }
         catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(this, reverb.localizer.translate(new LongArrayStringDecoder(new long[] {-8815990025439667567L,3236633105094173803L,-4527637844346866811L,7633433101949060775L,8110237259030098446L}).toString()), reverb.localizer.translate(new LongArrayStringDecoder(new long[] {-832321977300731423L,-5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
            dampingField.grabFocus();
            updateData();
         }
      }

      else if (e.getSource() == panField) {
         try {
            float newPan = Float.parseFloat(panField.getText()) / 100;
            if (!((newPan < -1f) || (newPan > 1f))) {
               reverb.setPan(newPan, true);
               updateData();
            }
            else {
               // Pan is the only row whose message shows a negative lower bound.
               JOptionPane.showMessageDialog(this, reverb.localizer.translate(new LongArrayStringDecoder(new long[] {257312679122593613L,7936489067468602544L,6694758559394131604L,1580916504526628262L,6109156734638860564L}).toString()) + " -100 " + reverb.localizer.translate(new LongArrayStringDecoder(new long[] {6843002327063790989L,2536880651470991020L}).toString()) + " 100", reverb.localizer.translate(new LongArrayStringDecoder(new long[] {-832321977300731423L,-5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
               panField.grabFocus();
               updateData();
            }
         }
         catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(this, reverb.localizer.translate(new LongArrayStringDecoder(new long[] {-8815990025439667567L,3236633105094173803L,-4527637844346866811L,7633433101949060775L,8110237259030098446L}).toString()), reverb.localizer.translate(new LongArrayStringDecoder(new long[] {-832321977300731423L,-5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
            panField.grabFocus();
            updateData();
         }
      }

      else if (e.getSource() == spreadField) {
         try {
            float newSpread = Float.parseFloat(spreadField.getText()) / 100;
            if (!((newSpread < 0.0f) || (newSpread > 1.0f))) {
               reverb.setDensity(newSpread, true);
               updateData();
            }
            else {
               JOptionPane.showMessageDialog(this, reverb.localizer.translate(new LongArrayStringDecoder(new long[] {257312679122593613L,7936489067468602544L,6694758559394131604L,1580916504526628262L,6109156734638860564L}).toString()) + " 0 " + reverb.localizer.translate(new LongArrayStringDecoder(new long[] {6843002327063790989L,2536880651470991020L}).toString()) + " 100", reverb.localizer.translate(new LongArrayStringDecoder(new long[] {-832321977300731423L,-5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
               spreadField.grabFocus();
               updateData();
            }
         }
         catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(this, reverb.localizer.translate(new LongArrayStringDecoder(new long[] {-8815990025439667567L,3236633105094173803L,-4527637844346866811L,7633433101949060775L,8110237259030098446L}).toString()), reverb.localizer.translate(new LongArrayStringDecoder(new long[] {-832321977300731423L,-5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
            spreadField.grabFocus();
            updateData();
         }
      }

      else if (e.getSource() == dryMixField) {
         try {
            float newDryP = Float.parseFloat(dryMixField.getText()) / 100;
            if (!((newDryP < 0.0f) || (newDryP > 1.0f))) {
               reverb.setDryMix(newDryP, true);
               updateData();
            }
            else {
               JOptionPane.showMessageDialog(this, reverb.localizer.translate(new LongArrayStringDecoder(new long[] {257312679122593613L,7936489067468602544L,6694758559394131604L,1580916504526628262L,6109156734638860564L}).toString()) + " 0 " + reverb.localizer.translate(new LongArrayStringDecoder(new long[] {6843002327063790989L,2536880651470991020L}).toString()) + " 100", reverb.localizer.translate(new LongArrayStringDecoder(new long[] {-832321977300731423L,-5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
               dryMixField.grabFocus();
               updateData();
            }
         }
         catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(this, reverb.localizer.translate(new LongArrayStringDecoder(new long[] {-8815990025439667567L,3236633105094173803L,-4527637844346866811L,7633433101949060775L,8110237259030098446L}).toString()), reverb.localizer.translate(new LongArrayStringDecoder(new long[] {-832321977300731423L,-5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
            updateData();
            dryMixField.grabFocus();
         }
      }

      else if (e.getSource() == wetMixField) {
         try {
            float newWetP = Float.parseFloat(wetMixField.getText()) / 100;
            if (!((newWetP < 0.0f) || (newWetP > 1.0f))) {
               reverb.setWetMix(newWetP, true);
               updateData();
            }
            else {
               JOptionPane.showMessageDialog(this, reverb.localizer.translate(new LongArrayStringDecoder(new long[] {257312679122593613L,7936489067468602544L,6694758559394131604L,1580916504526628262L,6109156734638860564L}).toString()) + " 0 " + reverb.localizer.translate(new LongArrayStringDecoder(new long[] {6843002327063790989L,2536880651470991020L}).toString()) + " 100", reverb.localizer.translate(new LongArrayStringDecoder(new long[] {-832321977300731423L,-5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
               wetMixField.grabFocus();
               updateData();
            }
         }
         catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(this, reverb.localizer.translate(new LongArrayStringDecoder(new long[] {-8815990025439667567L,3236633105094173803L,-4527637844346866811L,7633433101949060775L,8110237259030098446L}).toString()), reverb.localizer.translate(new LongArrayStringDecoder(new long[] {-832321977300731423L,-5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
            updateData();
            wetMixField.grabFocus();
         }
      }
      
      else if (e.getSource() == spreadSlider) {
         // A slider left where updateData put it keeps the finer value typed in its field.
         float newSpreadP = SliderValue.kept(spreadSlider, reverb.density, 100.0f);
         // The resolved value is committed with true, as when a field loses focus. No updateData
         // follows, so the other controls keep what they already show.
         reverb.setDensity(newSpreadP, true);
      }
      
      else if (e.getSource() == feedbackSlider) {
         // SliderValue.kept receives the slider, the reverb's current value and the scale that
         // stateChanged divides by for this row.
         float newFBDb = SliderValue.kept(feedbackSlider, reverb.outputGain, 100.0f);
         reverb.setOutputGain(newFBDb, true);
      }
      
      else if (e.getSource() == dampingSlider) {
         // Damping and delay pass 1000, matching their slider scale; the other rows pass 100.
         float newD = SliderValue.kept(dampingSlider, reverb.decay, 1000.0f);
         reverb.setDecay(newD, true);
      }
      
      else if (e.getSource() == delaySlider) {
         float newLen = SliderValue.kept(delaySlider, reverb.roomSize, 1000.0f);
         reverb.setRoomSize(newLen, true);
      }
      
      else if (e.getSource() == panSlider) {
         float newP = SliderValue.kept(panSlider, reverb.pan, 100.0f);
         reverb.setPan(newP, true);
      }
      
      else if (e.getSource() == dryMixSlider) {
         float newDryDb = SliderValue.kept(dryMixSlider, reverb.dryMix, 100.0f);
         reverb.setDryMix(newDryDb, true);
      }

      else if (e.getSource() == wetMixSlider) {
         float newWetDb = SliderValue.kept(wetMixSlider, reverb.wetMix, 100.0f);
         reverb.setWetMix(newWetDb, true);
      }
   }


   /**
    * Reacts to slider movement only while that slider has keyboard focus. updateData calls
    * setValue on every slider, which can fire this listener. The hasFocus guard keeps those
    * programmatic changes on unfocused sliders from being written back. Example: typing 25.7 for
    * spread stores 0.257, and updateData sets the slider to 25. Without the guard, 0.25 would be
    * written back and the typed fraction lost.
    */
   public void stateChanged(ChangeEvent e) {
      if (e.getSource() == delaySlider) {
         if (delaySlider.hasFocus()) {
            // The slider's 1..500 range keeps the result inside the field's accepted 0.001..0.5;
            // slider 120 gives 0.12.
            float newVol = (float)delaySlider.getValue() / 1000;
            reverb.setRoomSize(newVol, false);
            updateData();
         }
      }

      else if (e.getSource() == feedbackSlider) {
         if (feedbackSlider.hasFocus()) {
            float newFeedback = (float)feedbackSlider.getValue() / 100;
            reverb.setOutputGain(newFeedback, false);
            updateData();
         }
      }

      else if (e.getSource() == dampingSlider) {
         if (dampingSlider.hasFocus()) {
            // Damping divides by 1000: slider 400 gives 0.4.
            float newDamping = (float)dampingSlider.getValue() / 1000;
            reverb.setDecay(newDamping, false);
            updateData();
         }
      }

      else if (e.getSource() == panSlider) {
         if (panSlider.hasFocus()) {
            // Pan slider values -100..100 map to -1.0..1.0; -50 gives -0.5.
            float newPan = (float)panSlider.getValue() / 100;
            reverb.setPan(newPan, false);
            updateData();
         }
      }

      else if (e.getSource() == spreadSlider) {
         if (spreadSlider.hasFocus()) {
            float newSpread = (float)spreadSlider.getValue() / 100;
            reverb.setDensity(newSpread, false);
            updateData();
         }
      }

      else if (e.getSource() == dryMixSlider) {
         if (dryMixSlider.hasFocus()) {
            float newDryP = (float)dryMixSlider.getValue() / 100;
            reverb.setDryMix(newDryP, false);
            updateData();
         }
      }

      else if (e.getSource() == wetMixSlider) {
         if (wetMixSlider.hasFocus()) {
            float newWetP = (float)wetMixSlider.getValue() / 100;
            reverb.setWetMix(newWetP, false);
            updateData();
         }
      }
   }


   /**
    * Popups are handled on press and release instead of on click.
    */
   public void mouseClicked(MouseEvent e) {
   }



   /**
    * Opens the automation menu for the row whose field or slider was right-clicked. The row
    * decides the index passed to reverb.getAutomation: delay 0, feedback 1, damping 2, pan 3,
    * spread 4, dry mix 5, wet mix 6. The chosen automation is kept in the automation field so the
    * menu items can act on it after the menu closes.
    */
   private void showAutomationPopup(MouseEvent e) {
      // Both checks must pass: the event must come from the right button and must also be the
      // platform's popup trigger.
      if (!SwingUtilities.isRightMouseButton(e)) {
         return;
      }
      if (!e.isPopupTrigger()) {
         return;
      }

      if ((e.getSource() == delayField) || (e.getSource() == delaySlider)) {
         automation = reverb.getAutomation(0);
      }
      else if ((e.getSource() == feedbackField) || (e.getSource() == feedbackSlider)) {
         automation = reverb.getAutomation(1);
      }
      else if ((e.getSource() == dampingField) || (e.getSource() == dampingSlider)) {
         automation = reverb.getAutomation(2);
      }
      else if ((e.getSource() == panField) || (e.getSource() == panSlider)) {
         automation = reverb.getAutomation(3);
      }
      else if ((e.getSource() == spreadField) || (e.getSource() == spreadSlider)) {
         automation = reverb.getAutomation(4);
      }
      else if ((e.getSource() == dryMixField) || (e.getSource() == dryMixSlider)) {
         automation = reverb.getAutomation(5);
      }
      else if ((e.getSource() == wetMixField) || (e.getSource() == wetMixSlider)) {
         automation = reverb.getAutomation(6);
      }
      else {
         // Events from any other component leave the stored automation unchanged and show nothing.
         return;
      }

      // Only the item that would change the current state is visible: an inactive automation
      // offers enable, and an active one offers disable.
      enableItem.setVisible(!automation.getIsActive());
      disableItem.setVisible(automation.getIsActive());
      // The menu opens at the click point, in the coordinates of the clicked control.
      popupMenu.show((Component)e.getSource(), e.getX(), e.getY());
   }



   /**
    * Called on both press and release because platforms differ in which of the two reports
    * isPopupTrigger.
    */
   public void mousePressed(MouseEvent e) {
      showAutomationPopup(e);
   }


   /**
    * Release is the popup trigger on some platforms, so it gets the same check as press.
    */
   public void mouseReleased(MouseEvent e) {
      showAutomationPopup(e);
   }


   public void mouseEntered(MouseEvent e) {
   }


   public void mouseExited(MouseEvent e) {
   }

   
   /**
    * Pushes every reverb value into its slider and field, using the same scales the handlers
    * divide by: 1000 for delay and damping, 100 otherwise. The int cast truncates toward zero, so
    * a pan of -0.555 shows as -55 and a room size of 0.2507 as 250. Each field and its slider
    * receive the same integer. Fractions typed into a field are stored in the reverb but not shown
    * here.
    */
   public void updateData() {
      delaySlider.setValue((int)(reverb.roomSize*1000));
      delayField.setText(Integer.toString((int)(reverb.roomSize*1000)));
      feedbackSlider.setValue((int)(reverb.outputGain*100));
      feedbackField.setText(Integer.toString((int)(reverb.outputGain*100)));
      dampingSlider.setValue((int)(reverb.decay*1000));
      dampingField.setText(Integer.toString((int)(reverb.decay*1000)));
      panSlider.setValue((int)(reverb.pan*100));
      panField.setText(Integer.toString((int)(reverb.pan*100)));
      spreadSlider.setValue((int)(reverb.density*100));
      spreadField.setText(Integer.toString((int)(reverb.density*100)));
      dryMixSlider.setValue((int)(reverb.dryMix*100));
      dryMixField.setText(Integer.toString((int)(reverb.dryMix*100)));
      wetMixSlider.setValue((int)(reverb.wetMix*100));
      wetMixField.setText(Integer.toString((int)(reverb.wetMix*100)));
   }

}
