/*
 * Builds a Swing grid of label, text-field and slider rows that edit an AuralExciter's frequency,
 * mode, drive, dry mix and wet mix, and copies the exciter's values back into the controls through
 * updateData. Edits reach the exciter on two paths: pressing Enter in a field, choosing in the
 * combo or dragging a slider calls a setter with false, while losing focus validates again and
 * calls it with true. The frequency slider is logarithmic, with positions 0 to 1000 spanning 20 to
 * 20000. Right-clicking a frequency, drive, dry or wet control opens a popup that switches that
 * parameter's Automation on or off.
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

// This panel controls the AuralExciter

public class AuralExciterPanel extends JPanel
       implements EffectPanelInterface, ActionListener, FocusListener, MouseListener, ChangeListener {

  /**
   * Package-private so AuralExciterPanel$FocusPolicy can read them to build its tab order; each
   * text field sits beside the slider of the same name.
   */
  JTextField frequencyField;
  JSlider frequencySlider;
  JComboBox typeCombo;
  JTextField gainField;
  JSlider gainSlider;
  JTextField dryField, wetField;
  JSlider drySlider, wetSlider;

  private JPopupMenu popupMenu;
  private JMenuItem automationOnItem;
  private JMenuItem automationOffItem;
  /**
   * Set by showPopup to the Automation of the right-clicked parameter and read by the two menu
   * item actions; it stays null until the first popup, and that popup is the only way to reach
   * those items.
   */
  private Automation automation;

  /**
   * Assigned only at the end of the constructor, which works on the parameter of the same name
   * until then, so updateData cannot run earlier.
   */
  private AuralExciter exciter;

  /**
   * Adds components row by row to a GridBagLayout through one shared GridBagConstraints that is
   * changed in place, so each setting (grid position, insets, weights) carries over to later
   * components until overwritten, and reordering the blocks changes the layout. Labels go in
   * column 0, fields in column 1 with a 5-pixel left inset, and sliders in column 2, which alone
   * gets horizontal weight.
   */
  public AuralExciterPanel(AuralExciter exciter, AudioFormat audioFormat) {

    int i;

     // Frequency label

    GridBagConstraints gc = new GridBagConstraints();
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.anchor = GridBagConstraints.NORTHWEST;
    GridBagLayout gbl = new GridBagLayout();
    setLayout(gbl);
    JLabel frequencyLabel = new JLabel(exciter.translator.translate(new LongArrayStringDecoder(new long[]{-8159595927946702223L, -3226559134485024433L, 3043258793924831781L}).toString()));
    gc.gridx = 0; gc.gridy = 0;
    // A weighty of 1 carries through the frequency, type and drive rows so they share spare
    // height; it drops to 0 from the dry row on.
    gc.weightx = 0; gc.weighty = 1;
    gbl.setConstraints(frequencyLabel, gc);
    add(frequencyLabel);

    // Frequency text box

    frequencyField = new JTextField(6);
    frequencyField.setToolTipText(exciter.translator.translate(new LongArrayStringDecoder(new long[]{-4422019525596746236L, -8872274770507012132L, -3820698223376297524L, -2530555215395438754L, -5538131982390080132L, -5900497274488655831L, 5378175984271132889L}).toString()));
    frequencyField.addActionListener(this);
    frequencyField.addFocusListener(this);
    frequencyField.addMouseListener(this);
    // This left inset persists, which is why each later label row resets it to 0.
    gc.gridx = 1; gc.insets.left = 5;
    gbl.setConstraints(frequencyField, gc);
    add(frequencyField);

    // Frequency slider

    Hashtable<Integer, SmallLabel> frequencyLabels = new Hashtable<Integer, SmallLabel>();
    // Keys are slider positions, not frequencies; through 20*1000^(v/1000), position 200 stands
    // for about 79.6, 400 for about 317, 600 for about 1262, 800 for about 5024 and 1000 for
    // 20000.
    frequencyLabels.put(0, new SmallLabel(new LongArrayStringDecoder(new long[]{-333049697822299150L, -5070280894418849788L}).toString()));
    frequencyLabels.put(200, new SmallLabel(new LongArrayStringDecoder(new long[]{6074090961093123249L, -7825567136833405293L}).toString()));
    frequencyLabels.put(400, new SmallLabel(new LongArrayStringDecoder(new long[]{2001583556751334654L, -7672156866254236332L}).toString()));
    frequencyLabels.put(600, new SmallLabel(new LongArrayStringDecoder(new long[]{292061769767196407L, 8694831085057217461L}).toString()));
    frequencyLabels.put(800, new SmallLabel(new LongArrayStringDecoder(new long[]{8369568200950123309L, -3095125409659826759L}).toString()));
    frequencyLabels.put(1000, new SmallLabel(new LongArrayStringDecoder(new long[]{104812395597682606L, 5217336297736869214L}).toString()));
    // Both bounds are log ratios that evaluate to 0 and 1000, so every 1000/3 positions (about
    // 333) multiply the frequency by ten.
    frequencySlider = new JSlider(JSlider.HORIZONTAL,
            (int)(1000*Math.log(1)/Math.log(1000)), (int)(1000*Math.log(1000)/Math.log(1000)), 0);
    // Major ticks every 200 positions line up with the label keys above.
    frequencySlider.setMajorTickSpacing(200);
    frequencySlider.setMinorTickSpacing(50);
    frequencySlider.setPaintTicks(true);
    frequencySlider.setPaintLabels(true);
    frequencySlider.setLabelTable(frequencyLabels);
    frequencySlider.setToolTipText(exciter.translator.translate(new LongArrayStringDecoder(new long[]{-4422019525596746236L, -8872274770507012132L, -3820698223376297524L, -2530555215395438754L, -5538131982390080132L, -5900497274488655831L, 5378175984271132889L}).toString()));
    frequencySlider.addChangeListener(this);
    frequencySlider.addFocusListener(this);
    frequencySlider.addMouseListener(this);
    gc.gridx = 2; gc.weightx = 1;
    gbl.setConstraints(frequencySlider, gc);
    add(frequencySlider);

    // Type label

    JLabel typeLabel = new JLabel(exciter.translator.translate(new LongArrayStringDecoder(new long[]{-1690620843760971295L, -4131636227200471621L, -4877290149373825191L}).toString()));
    // A new row resets the weightx and left inset left behind by the slider and field above, and
    // adds a 5-pixel top gap that stays for every later row.
    gc.gridx = 0; gc.gridy = 1; gc.weightx = 0; gc.insets.top = 5; gc.insets.left = 0;
    gbl.setConstraints(typeLabel, gc);
    add(typeLabel);

    // Type combo

    String[] typeChoices = new String[AuralExciter.stringTable.length];
    for (i = 0; i < typeChoices.length; i++)
      typeChoices[i] = exciter.translator.translate(AuralExciter.stringTable[i]);
    typeCombo = new JComboBox(typeChoices);
    // The prototype value fixes the combo's preferred width whatever the translated entries are.
    typeCombo.setPrototypeDisplayValue(new LongArrayStringDecoder(new long[]{9197065239252088463L, -1978362064723538823L, -7902471638210665992L}).toString());
    // The combo gets no mouse listener, so it never opens the automation popup.
    typeCombo.addActionListener(this);
    typeCombo.addFocusListener(this);
    typeCombo.setToolTipText(exciter.translator.translate(new LongArrayStringDecoder(new long[]{-8665496344991835312L, 5179708096707334132L, 737401261971753230L, 3222078853904789683L, 9044069615429310935L}).toString()));
    gc.gridx = 1; gc.insets.left = 5;
    gbl.setConstraints(typeCombo, gc);
    add(typeCombo);

    // Drive label

    JLabel gainLabel = new JLabel(exciter.translator.translate(new LongArrayStringDecoder(new long[]{-2543286683408651915L, 1126874890303824179L, -5204054132604576722L}).toString()));
    gc.gridx = 0; gc.gridy = 2; gc.insets.left = 0;
    gbl.setConstraints(gainLabel, gc);
    add(gainLabel);

    // Drive text box

    gainField = new JTextField(4);
    gainField.setToolTipText(exciter.translator.translate(new LongArrayStringDecoder(new long[]{3421863959695270753L, 4259072679533042877L, -1703170637702106254L, 6951054723280680783L}).toString()));
    gainField.addActionListener(this);
    gainField.addFocusListener(this);
    gainField.addMouseListener(this);
    gc.gridx = 1; gc.insets.left = 5;
    gbl.setConstraints(gainField, gc);
    add(gainField);

    // Drive slider

    Hashtable<Integer, SmallLabel> gainLabels = new Hashtable<Integer, SmallLabel>();
    gainLabels.put(-50, new SmallLabel(new LongArrayStringDecoder(new long[]{-695053492051490989L, -8514941412101115323L}).toString()));
    gainLabels.put(-40, new SmallLabel(new LongArrayStringDecoder(new long[]{-3974840265400347104L, 6416455707350588363L}).toString()));
    gainLabels.put(-30, new SmallLabel(new LongArrayStringDecoder(new long[]{-8850342484018728499L, -5298063823288120697L}).toString()));
    gainLabels.put(-20, new SmallLabel(new LongArrayStringDecoder(new long[]{6969313547917116028L, -9049664934881716906L}).toString()));
    gainLabels.put(-10, new SmallLabel(new LongArrayStringDecoder(new long[]{-6878034284592327720L, -3002268881776724128L}).toString()));
    gainLabels.put(0, new SmallLabel(new LongArrayStringDecoder(new long[]{-4074217449864932715L, 351084239096626783L}).toString()));
    // Integer steps from -50 to 0 match the range the drive field accepts, but the exciter's drive
    // can hold a fraction typed into that field.
    gainSlider = new JSlider(JSlider.HORIZONTAL, -50, 0, 0);
    gainSlider.setMajorTickSpacing(10);
    gainSlider.setMinorTickSpacing(5);
    gainSlider.setPaintTicks(true);
    gainSlider.setPaintLabels(true);
    gainSlider.setLabelTable(gainLabels);
    gainSlider.setToolTipText(exciter.translator.translate(new LongArrayStringDecoder(new long[]{3421863959695270753L, 4259072679533042877L, -1703170637702106254L, 6951054723280680783L}).toString()));
    gainSlider.addChangeListener(this);
    gainSlider.addFocusListener(this);
    gainSlider.addMouseListener(this);
    gc.gridx = 2; gc.weightx = 1;
    gbl.setConstraints(gainSlider, gc);
    add(gainSlider);

    // Mix labels

    Hashtable<Integer, SmallLabel> mixLabels = new Hashtable<Integer, SmallLabel>();
    mixLabels.put(-200, new SmallLabel(new LongArrayStringDecoder(new long[]{-4123191784507390398L, -4875366880625747611L}).toString()));
    mixLabels.put(-100, new SmallLabel(new LongArrayStringDecoder(new long[]{1287331685845581878L, -7732869152369182514L}).toString()));
    mixLabels.put(0, new SmallLabel(new LongArrayStringDecoder(new long[]{3017631950051184333L, 973376646244881086L}).toString()));
    mixLabels.put(100, new SmallLabel(new LongArrayStringDecoder(new long[]{3902730177468233265L, -7228271677405925979L}).toString()));
    mixLabels.put(200, new SmallLabel(new LongArrayStringDecoder(new long[]{-4094429356701190088L, -8493159902074009181L}).toString()));

    // Mix label

    JLabel dryLabel = new JLabel(exciter.translator.translate(new LongArrayStringDecoder(new long[]{4609681695729661987L, -7821912689760891450L}).toString()));
    gc.gridx = 0; gc.gridy = 4;
    // The row index has jumped from 2 to 4; a weighty of 0 keeps this row and the wet row at their
    // preferred height.
    gc.insets.left = 0; gc.weighty = 0;
    gbl.setConstraints(dryLabel, gc);
    add(dryLabel);

    // Dry mix text box

    dryField = new JTextField(6);
    dryField.setToolTipText(exciter.translator.translate(new LongArrayStringDecoder(new long[]{-8813849804855657815L, -2569149120516594666L, -2886245735083546771L}).toString()));
    dryField.addActionListener(this);
    dryField.addFocusListener(this);
    dryField.addMouseListener(this);
    gc.gridx = 1; gc.insets.left = 5;
    gbl.setConstraints(dryField, gc);
    add(dryField);

    // Dry mix slider

    Hashtable<Integer, SmallLabel> mixLabels2 = new Hashtable<Integer, SmallLabel>();
    // Shared by the dry and wet sliders; keys are percentages matching their 0 to 100 range.
    mixLabels2.put(0, new SmallLabel("0"));
    mixLabels2.put(20, new SmallLabel("20"));
    mixLabels2.put(40, new SmallLabel("40"));
    mixLabels2.put(60, new SmallLabel("60"));
    mixLabels2.put(80, new SmallLabel("80"));
    mixLabels2.put(100, new SmallLabel("100"));
    // Slider positions are percent, while the exciter keeps dry and wet mix as fractions from 0 to
    // 1, so the handlers divide by 100 and updateData multiplies by 100.
    drySlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 100);
    drySlider.setMajorTickSpacing(20);
    drySlider.setMinorTickSpacing(5);
    drySlider.setPaintTicks(true);
    drySlider.setPaintLabels(true);
    drySlider.setLabelTable(mixLabels2);
    drySlider.setToolTipText(exciter.translator.translate(new LongArrayStringDecoder(new long[]{-8813849804855657815L, -2569149120516594666L, -2886245735083546771L}).toString()));
    drySlider.addChangeListener(this);
    drySlider.addFocusListener(this);
    drySlider.addMouseListener(this);
    gc.gridx = 2; gc.weightx = 1;
    gbl.setConstraints(drySlider, gc);
    add(drySlider);

    // Wet mix label

    JLabel wetFactorLabel = new JLabel(exciter.translator.translate(new LongArrayStringDecoder(new long[]{4232350357398654438L, -1056492197230039016L}).toString()));
    gc.gridx = 0; gc.gridy = 5; gc.weightx = 0; gc.insets.left = 0;
    gbl.setConstraints(wetFactorLabel, gc);
    add(wetFactorLabel);

    // Wet mix text box

    wetField = new JTextField(6);
    wetField.setToolTipText(exciter.translator.translate(new LongArrayStringDecoder(new long[]{-1101734229110633275L, 5759325182379819598L, 8596763271355329208L}).toString()));
    wetField.addActionListener(this);
    wetField.addFocusListener(this);
    wetField.addMouseListener(this);
    gc.gridx = 1; gc.insets.left = 5;
    gbl.setConstraints(wetField, gc);
    add(wetField);

    // Wet mix slider

    wetSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 100);
    wetSlider.setMajorTickSpacing(20);
    wetSlider.setMinorTickSpacing(5);
    wetSlider.setPaintTicks(true);
    wetSlider.setPaintLabels(true);
    wetSlider.setLabelTable(mixLabels2);
    wetSlider.setToolTipText(exciter.translator.translate(new LongArrayStringDecoder(new long[]{-1101734229110633275L, 5759325182379819598L, 8596763271355329208L}).toString()));
    wetSlider.addChangeListener(this);
    wetSlider.addFocusListener(this);
    wetSlider.addMouseListener(this);
    gc.gridx = 2; gc.weightx = 1;
    gbl.setConstraints(wetSlider, gc);
    add(wetSlider);

    // Pop-up menu

    popupMenu = new JPopupMenu();
    // popupMenu.add returns the item it creates; it is kept so showPopup can hide the one that
    // does not apply and actionPerformed can tell the two apart by identity.
    automationOnItem = popupMenu.add(exciter.translator.translate(new LongArrayStringDecoder(new long[]{1034803758684860771L, 4209646436023784365L, 683783342693354562L}).toString()));
    automationOnItem.addActionListener(this);
    automationOffItem = popupMenu.add(exciter.translator.translate(new LongArrayStringDecoder(new long[]{-5777802930370123489L, -4800707568967915401L, -1141421118009138051L, 2471609691690518909L}).toString()));
    automationOffItem.addActionListener(this);
    automation = null;

    this.exciter = exciter;
    // Replaces container-order tabbing with the fixed cycle from AuralExciterPanel$FocusPolicy.
    setFocusTraversalPolicy(new AuralExciterPanel$FocusPolicy(this, (byte) 0));

    // Overwrites the sliders' initial positions and the empty fields with the exciter's current
    // settings.
    updateData();
  }

  public void focusGained(FocusEvent e) {

  }

  /**
   * Commits a control's value when focus leaves it, passing true to the setter instead of the
   * false used for live edits. Text fields are parsed and range-checked (frequency 20 to 20000,
   * drive -50 to 0, dry and wet 0 to 100 percent). Out-of-range or unparsable input shows an error
   * dialog, puts focus back on the field and restores its text from the exciter, and the setter is
   * not called.
   */
  public void focusLost(FocusEvent e) {
    float tempFloat;
    if (e.getSource() == frequencyField) {
      try {
        tempFloat = Float.parseFloat(frequencyField.getText());
        if ((tempFloat < 20) || (tempFloat > 20000)) {
          JOptionPane.showMessageDialog(this, exciter.translator.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString()) + " 20 " + exciter.translator.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString()) + " 20000", exciter.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
          frequencyField.grabFocus();
          frequencyField.setText(Double.toString(DecimalRounder.roundTo(exciter.frequency, 1)));
          return;
        }
        exciter.setFrequency(tempFloat, true);
        // The slider follows the value the exciter holds after the setter, not the raw text; for
        // 200 it becomes (int)(1000*log(10)/log(1000)) = 333.
        frequencySlider.setValue((int)(1000*Math.log(exciter.frequency/20)/Math.log(1000)));
      } catch (NumberFormatException nfe) {
        JOptionPane.showMessageDialog(this, exciter.translator.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()), exciter.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
        frequencyField.setText(Double.toString(DecimalRounder.roundTo(exciter.frequency, 1)));
        frequencyField.grabFocus();
      }
    }
    else if (e.getSource() == frequencySlider) {
      try {
        tempFloat = Float.parseFloat(frequencyField.getText());
        if ((tempFloat < 20) || (tempFloat > 20000)) {
          JOptionPane.showMessageDialog(this, exciter.translator.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString()) + " 20 " + exciter.translator.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString()) + " 20000", exciter.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
          frequencyField.grabFocus();
          frequencyField.setText(Double.toString(DecimalRounder.roundTo(exciter.frequency, 1)));
          return;
        }
        exciter.setFrequency(tempFloat, true);
      } catch (NumberFormatException nfe) {
        JOptionPane.showMessageDialog(this, exciter.translator.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()), exciter.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
        frequencyField.setText(Double.toString(DecimalRounder.roundTo(exciter.frequency, 1)));
        frequencyField.grabFocus();
      }
    }
    else if (e.getSource() == gainField) {
      try {
        tempFloat = Float.parseFloat(gainField.getText());
        if ((tempFloat < -50) || (tempFloat > 0)) {
          JOptionPane.showMessageDialog(this, exciter.translator.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString()) + " -50.0 " + exciter.translator.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString()) + " 0.0", exciter.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
          // updateData rewrites every control from the exciter, which restores this field's text
          // along the way.
          updateData();
          gainField.grabFocus();
          return;
        }
        exciter.setDrive(tempFloat, true);
        updateData();
      } catch (NumberFormatException nfe) {
        JOptionPane.showMessageDialog(this, exciter.translator.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()), exciter.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
        updateData();
        gainField.grabFocus();
      }
    }
    else if (e.getSource() == dryField) {
      try {
        // The field takes a percentage: 45 becomes 0.45, while 150 becomes 1.5 and is rejected.
        tempFloat = Float.parseFloat(dryField.getText()) / 100.0f;
        if ((tempFloat < 0) || (tempFloat > 1)) {
          JOptionPane.showMessageDialog(this, exciter.translator.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString()) + " 0 " + exciter.translator.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString()) + " 100", exciter.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
          dryField.grabFocus();
          updateData();
          return;
        }
        exciter.setDryMix(tempFloat, true);
        updateData();
      } catch (NumberFormatException nfe) {
        JOptionPane.showMessageDialog(this, exciter.translator.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()), exciter.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
        updateData();
        dryField.grabFocus();
      }
    }
    else if (e.getSource() == wetField) {
      try {
        // Same percent conversion and range check as the dry field, committed to the wet mix.
        tempFloat = Float.parseFloat(wetField.getText()) / 100.0f;
        if ((tempFloat < 0) || (tempFloat > 1)) {
          JOptionPane.showMessageDialog(this, exciter.translator.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString()) + " 0 " + exciter.translator.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString()) + " 100", exciter.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
          wetField.grabFocus();
          updateData();
          return;
        }
        exciter.setWetMix(tempFloat, true);
        updateData();
      } catch (NumberFormatException nfe) {
        JOptionPane.showMessageDialog(this, exciter.translator.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()), exciter.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
        updateData();
        wetField.grabFocus();
      }
    }
    else if (e.getSource() == gainSlider) {
      // A slider left where updateData put it keeps the fractional drive typed in the field.
      exciter.setDrive(SliderValue.kept(gainSlider, exciter.drive, 1.0f), true);
    }
    else if (e.getSource() == typeCombo) {
      // actionPerformed already sent this selection with false; leaving the combo sends it again
      // with true.
      exciter.setMode(typeCombo.getSelectedIndex(), true);
    }
    else if (e.getSource() == drySlider) {
      // The 100.0f argument is the factor between the slider's percent positions and the exciter's
      // fractional dry mix.
      exciter.setDryMix(SliderValue.kept(drySlider, exciter.dryMix, 100.0f), true);
    }
    else if (e.getSource() == wetSlider) {
      exciter.setWetMix(SliderValue.kept(wetSlider, exciter.wetMix, 100.0f), true);
    }
  }

  /**
   * Applies slider drags live, passing false. Each branch acts only while its slider has focus, so
   * setValue calls that updateData and actionPerformed make on other sliders, which also fire
   * change events, are not fed back to the exciter as edits.
   */
  public void stateChanged(ChangeEvent e) {
    if (e.getSource() == frequencySlider) {
      if (frequencySlider.hasFocus()) {
        // Inverse of the log mapping: position 500 gives 20*1000^0.5, about 632.5, and position 0
        // gives 20.
        exciter.setFrequency((float)(20*Math.pow(1000, frequencySlider.getValue()/1000.0f)), false);
        // Only the field is refreshed; the slider already shows the position the user picked.
        frequencyField.setText(Double.toString(DecimalRounder.roundTo(exciter.frequency, 1)));
      }
    }
    else if (e.getSource() == gainSlider) {
      if (gainSlider.hasFocus()) {
        // Drive takes the whole slider value, and updateData writes it back as text, so -12 shows
        // as -12.0.
        exciter.setDrive(gainSlider.getValue(), false);
        updateData();
      }
    }
    else if (e.getSource() == drySlider) {
      if (drySlider.hasFocus()) {
        // Position 45 becomes a dry mix of 0.45.
        exciter.setDryMix(drySlider.getValue() / 100.0f, false);
        updateData();
      }
    }
    else if (e.getSource() == wetSlider) {
      if (wetSlider.hasFocus()) {
        exciter.setWetMix(wetSlider.getValue() / 100.0f, false);
        updateData();
      }
    }
  }

  /**
   * Handles Enter in a text field, a combo selection and the two popup items, committing with
   * false. A field value that fails to parse or is out of range throws NumberFormatException on
   * purpose. The catch only moves focus to the matching slider; that makes the field lose focus,
   * so focusLost shows the error dialog and restores the value.
   */
  public void actionPerformed(ActionEvent e) {
    float tempFloat;
    if (e.getSource() == frequencyField) {
      try {
        tempFloat = Float.parseFloat(frequencyField.getText());
        if ((tempFloat < 20) || (tempFloat > 20000))
          throw new NumberFormatException();
        exciter.setFrequency(tempFloat, false);
        // The frequency field holds focus here, so stateChanged ignores the change event this
        // setValue fires.
        frequencySlider.setValue((int)(1000*Math.log(exciter.frequency/20)/Math.log(1000)));
      } catch (NumberFormatException nfe) {
        frequencySlider.grabFocus();
      }
    }
    else if (e.getSource() == gainField) {
      try {
        tempFloat = Float.parseFloat(gainField.getText());
        if ((tempFloat < -50) || (tempFloat > 0))
          throw new NumberFormatException();
        exciter.setDrive(tempFloat, false);
        // Re-reads everything, so the drive slider moves to the truncated whole value and the
        // field shows the stored float.
        updateData();
      } catch (NumberFormatException nfe) {
        gainSlider.grabFocus();
      }
    }
    else if (e.getSource() == typeCombo) {
      // The selected index goes straight to setMode; focusLost sends the same index again with
      // true later.
      exciter.setMode(typeCombo.getSelectedIndex(), false);
    }
    else if (e.getSource() == dryField) {
      try {
        tempFloat = Float.parseFloat(dryField.getText()) / 100.0f;
        if ((tempFloat < 0) || (tempFloat > 1))
          throw new NumberFormatException();
        exciter.setDryMix(tempFloat, false);
        updateData();
      } catch (NumberFormatException nfe) {
        // Moving focus to the slider makes dryField lose focus, and focusLost then reports the bad
        // entry.
        drySlider.grabFocus();
      }
    }
    else if (e.getSource() == wetField) {
      try {
        tempFloat = Float.parseFloat(wetField.getText()) / 100.0f;
        if ((tempFloat < 0) || (tempFloat > 1))
          throw new NumberFormatException();
        exciter.setWetMix(tempFloat, false);
        updateData();
      } catch (NumberFormatException nfe) {
        wetSlider.grabFocus();
      }
    }
    else if (e.getSource() == automationOnItem) {
      // showPopup has already set automation to the right-clicked parameter before this item could
      // be shown.
      automation.setIsActive(true);
    }
    else if (e.getSource() == automationOffItem) {
      automation.setIsActive(false);
    }
  }

  public void mouseClicked(MouseEvent e) {

  }

  /**
   * Opens the automation menu for the parameter behind the clicked control: index 0 for frequency,
   * 1 for drive, 2 for dry and 3 for wet. It is wired to both press and release because platforms
   * differ in which of the two reports the popup trigger, and it needs both the right button and
   * the trigger flag. A source outside those pairs returns before automation is overwritten.
   */
  private void showPopup(MouseEvent e) {
    if (!SwingUtilities.isRightMouseButton(e))
      return;
    if (!e.isPopupTrigger())
      return;
    if ((e.getSource() == frequencyField) || (e.getSource() == frequencySlider))
      automation = exciter.getAutomation(0);
    else if ((e.getSource() == gainField) || (e.getSource() == gainSlider))
      automation = exciter.getAutomation(1);
    else if ((e.getSource() == dryField) || (e.getSource() == drySlider))
      automation = exciter.getAutomation(2);
    else if ((e.getSource() == wetField) || (e.getSource() == wetSlider))
      automation = exciter.getAutomation(3);
    else
      return;
    // The two visibilities are opposite, so exactly one item shows: the one that flips the current
    // state.
    automationOnItem.setVisible(!automation.getIsActive());
    automationOffItem.setVisible(automation.getIsActive());
    // The menu opens at the click point, in the clicked component's coordinates.
    popupMenu.show((Component)e.getSource(), e.getX(), e.getY());
  }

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

  /**
   * Copies every exciter setting into its field and slider. Each slider setValue can fire
   * stateChanged, which acts only for a slider that has focus.
   */
  public void updateData() {
    // The cast truncates the log position: 632.5 gives 1000*log(31.625)/log(1000), just above 500,
    // so the slider lands on 500.
    frequencySlider.setValue((int)(1000*Math.log(exciter.frequency/20)/Math.log(1000)));
    frequencyField.setText(Double.toString(DecimalRounder.roundTo(exciter.frequency, 1)));
    typeCombo.setSelectedIndex(exciter.mode);
    // The cast truncates toward zero: a drive of -12.5 puts the slider at -12 while the field
    // below still shows -12.5.
    gainSlider.setValue((int)exciter.drive);
    gainField.setText(Float.toString(exciter.drive));
    drySlider.setValue((int)(exciter.dryMix*100));
    dryField.setText(Integer.toString((int)(exciter.dryMix*100)));
    wetSlider.setValue((int)(exciter.wetMix*100));
    wetField.setText(Integer.toString((int)(exciter.wetMix*100)));
  }

}
