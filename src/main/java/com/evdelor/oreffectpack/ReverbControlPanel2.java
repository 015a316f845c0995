/*
 * Builds a Swing panel that edits six reverb settings, each through a text field paired with a
 * vertical slider, under a ReverbGraphPanel preview and above a value readout. Every edit is
 * written to reverbPanel.reverb through its setter, and most paths then call
 * reverbPanel.updateData(). Pressing Enter in a field and dragging a focused slider call the
 * setters with false as the second argument. Losing focus calls them with true, and is also where
 * bad field text raises an error dialog and pulls focus back to the field. Percent fields and
 * sliders are divided by 100 before storing, while delay and stereo are passed on as whole
 * numbers.
 */
package com.evdelor.oreffectpack;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Serves as the ActionListener, FocusListener and ChangeListener for every field and slider it
 * creates, so each handler below tells them apart by comparing e.getSource() by identity against
 * the fields declared here.
 */
final class ReverbControlPanel2
  extends JPanel
  implements ActionListener, FocusListener, ChangeListener
{
  /**
   * Graph drawn from the reverb passed to the constructor, given a preferred size of 200 by 200
   * pixels.
   */
  ReverbGraphPanel preview;
  /**
   * Delay column: whole numbers from 1 to 10000, bounded by the slider range and by the checks in
   * actionPerformed and focusLost.
   */
  JTextField delayField;
  JSlider delaySlider;
  /**
   * Diffusion column: percent from 0 to 100, stored as 0.0 to 1.0 through reverb.setDensity.
   */
  JTextField diffusionField;
  JSlider diffusionSlider;
  /**
   * Density column: percent from 0 to 100, stored as 0.0 to 1.0 through reverb.setDecay.
   */
  JTextField densityField;
  JSlider densitySlider;
  /**
   * Stereo column: whole numbers from -100 to 100, passed unscaled to reverb.setTone.
   */
  JTextField stereoField;
  JSlider stereoSlider;
  JLabel valueLabel;
  /**
   * Dry and wet mix columns: percent from 0 to 100, stored as 0.0 to 1.0 through setDryMix and
   * setWetMix.
   */
  JTextField dryField;
  JSlider  drySlider;
  JTextField wetField;
  JSlider  wetSlider;
  
  /**
   * Holds the reverb that every handler writes to, and receives updateData() after most writes.
   */
  private ReverbPanel reverbPanel;

  /**
   * The handlers write to panel.reverb, never to the reverb argument, which serves here only for
   * the preview and for reverb.translator, the source of all translated label and tooltip text.
   * panel is also added as the mouse listener of every field and slider.
   */
  public ReverbControlPanel2(ReverbPanel panel, Reverb reverb)
  {
    this.reverbPanel = panel;
    
    // Outer grid: column 0 holds the preview in row 0, the parameter panel in row 1 and the value
    // panel in row 2.
    GridBagLayout gbag = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    setLayout(gbag);

    preview = new ReverbGraphPanel(panel, reverb);
    preview.setPreferredSize(new Dimension(200,200));

    // One GridBagConstraints object is reused for every add; setConstraints copies it, so later
    // changes affect only later components, while fill BOTH and the NORTHWEST anchor carry over to
    // all of them.
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.insets.left = 5;
    gbc.insets.top = 5;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbag.setConstraints(preview, gbc);
    add(preview);

    // Parameter grid with one column per setting, gridx 0 to 5, and rows 0 title, 1 unit, 2 field,
    // 3 slider.
    JPanel paramPanel = new JPanel();
    GridBagLayout paramGbag = new GridBagLayout();
    GridBagConstraints paramGbc = new GridBagConstraints();
    paramPanel.setLayout(paramGbag);

    // delay parameter
    JLabel delayTitleLabel = new JLabel(reverb.translator.translate(new LongArrayStringDecoder(new long[]{9095215776558907911L, 7437153818607256483L}).toString()));
    paramGbc.gridx = 0;
    paramGbc.gridy = 0;
    paramGbc.weightx = 0;
    paramGbc.weighty = 0;
    paramGbc.anchor = GridBagConstraints.NORTHWEST;
    paramGbc.fill = GridBagConstraints.HORIZONTAL;
    paramGbag.setConstraints(delayTitleLabel, paramGbc);
    paramPanel.add(delayTitleLabel);
    
    JLabel delayUnitLabel = new JLabel(reverb.translator.translate(new LongArrayStringDecoder(new long[]{-7882594654220012227L, 1086439546002789260L,
        -7882098383303001414L}).toString()));
    // Each gridy++ moves down one row in the current column.
    paramGbc.gridy++;
    paramGbag.setConstraints(delayUnitLabel, paramGbc);
    paramPanel.add(delayUnitLabel);
    
    // Six columns sets only the field's preferred width; it does not limit how many characters can
    // be typed.
    delayField = new JTextField(6);
    delayField.addActionListener(this);
    delayField.addFocusListener(this);
    delayField.addMouseListener(panel);
    delayField.setToolTipText(reverb.translator.translate(new LongArrayStringDecoder(new long[]{-8910493520161562392L, 32882347175195002L, -8327317848839555417L,
        3073949871686626498L}).toString()));
    paramGbc.gridy++;
    // The 5 pixel top inset set before each field carries over to its slider and is reset to 0 at
    // the next column's title.
    paramGbc.insets.top = 5;
    paramGbag.setConstraints(delayField, paramGbc);
    paramPanel.add(delayField);
    
    // JSlider expects a label table mapping Integer positions to components; the int keys are
    // autoboxed.
    Hashtable labels = new Hashtable();
    labels.put(1, new SmallLabel("1"));
    labels.put(2500, new SmallLabel("2500"));
    labels.put(5000, new SmallLabel("5000"));
    labels.put(7500, new SmallLabel("7500"));
    labels.put(10000, new SmallLabel("10000"));
    // The minimum of 1 matches the delay < 1 check in both field handlers, so the slider can never
    // produce a value the field would reject.
    delaySlider = new JSlider(JSlider.VERTICAL, 1, 10000, 25);
    delaySlider.setMajorTickSpacing(2500);
    delaySlider.setMinorTickSpacing(1250);
    delaySlider.setLabelTable(labels);
    delaySlider.addChangeListener(this);
    // Registering the slider for focus events routes it to the slider branches at the end of
    // focusLost.
    delaySlider.addFocusListener(this);
    delaySlider.setPaintTicks(true);
    delaySlider.setPaintLabels(true);
    delaySlider.setToolTipText(reverb.translator.translate(new LongArrayStringDecoder(new long[]{-8910493520161562392L, 32882347175195002L, -8327317848839555417L,
        3073949871686626498L}).toString()));
    delaySlider.addMouseListener(panel);
    paramGbc.gridy++;
    // Weighty 1 lets the slider row take the extra height of the panel, stretching the sliders
    // vertically.
    paramGbc.weighty = 1;
    paramGbag.setConstraints(delaySlider, paramGbc);
    paramPanel.add(delaySlider);
    
    // diffusion parameter
    JLabel diffusionTitleLabel = new JLabel(reverb.translator.translate(new LongArrayStringDecoder(new long[]{-90944939362514758L, 8337074807895587389L}).toString()));
    // Starting a new column resets row, vertical weight and top inset; the left inset of 5 stays
    // for every later column and spaces them apart.
    paramGbc.gridx = 1;
    paramGbc.gridy = 0;
    paramGbc.weighty = 0;
    paramGbc.insets.left = 5;
    paramGbc.insets.top = 0;
    paramGbag.setConstraints(diffusionTitleLabel, paramGbc);
    paramPanel.add(diffusionTitleLabel);
    
    JLabel diffusionUnitLabel = new JLabel(reverb.translator.translate(new LongArrayStringDecoder(new long[]{-1520880549744941275L, -3165243905664563983L,
        1687044927688216481L}).toString()));
    paramGbc.gridy++;
    paramGbag.setConstraints(diffusionUnitLabel, paramGbc);
    paramPanel.add(diffusionUnitLabel);
    
    diffusionField = new JTextField(6);
    diffusionField.addActionListener(this);
    diffusionField.addFocusListener(this);
    diffusionField.setToolTipText(reverb.translator.translate(new LongArrayStringDecoder(new long[]{-7417327183415777402L, 1148594886809306122L, 4292289085336390406L,
        5470483273974679740L, 5226365415419496338L, -8691954269720290394L}).toString()));
    diffusionField.addMouseListener(panel);
    paramGbc.gridy++;
    paramGbc.insets.top = 5;
    paramGbag.setConstraints(diffusionField, paramGbc);
    paramPanel.add(diffusionField);
    
    // A new table is built because the delay table's keys lie outside the 0 to 100 range.
    labels = new Hashtable();
    labels.put(0, new SmallLabel("0"));
    labels.put(25, new SmallLabel("25"));
    labels.put(50, new SmallLabel("50"));
    labels.put(75, new SmallLabel("75"));
    labels.put(100, new SmallLabel("100"));
    diffusionSlider = new JSlider(JSlider.VERTICAL, 0, 100, 50);
    diffusionSlider.setMajorTickSpacing(50);
    diffusionSlider.setMinorTickSpacing(10);
    diffusionSlider.setLabelTable(labels);
    diffusionSlider.addChangeListener(this);
    diffusionSlider.addFocusListener(this);
    diffusionSlider.setPaintTicks(true);
    diffusionSlider.setPaintLabels(true);
    diffusionSlider.setToolTipText(reverb.translator.translate(new LongArrayStringDecoder(new long[]{-7417327183415777402L, 1148594886809306122L, 4292289085336390406L,
        5470483273974679740L, 5226365415419496338L, -8691954269720290394L}).toString()));
    diffusionSlider.addMouseListener(panel);
    paramGbc.gridy++;
    paramGbc.weighty = 1;
    paramGbag.setConstraints(diffusionSlider, paramGbc);
    paramPanel.add(diffusionSlider);
    
    // density parameter
    JLabel densityTitleLabel = new JLabel(reverb.translator.translate(new LongArrayStringDecoder(new long[]{6423153443514296269L, 119066277701108508L}).toString()));
    paramGbc.gridx = 2;
    paramGbc.gridy = 0;
    paramGbc.weighty = 0;
    paramGbc.insets.top = 0;
    paramGbag.setConstraints(densityTitleLabel, paramGbc);
    paramPanel.add(densityTitleLabel);
    
    // Unlike the other unit labels, this text is not passed through the translator.
    JLabel densityUnitLabel = new JLabel(new LongArrayStringDecoder(new long[]{5485197809655641682L, 4140557705554165069L}).toString());
    paramGbc.gridy++;
    paramGbag.setConstraints(densityUnitLabel, paramGbc);
    paramPanel.add(densityUnitLabel);
    
    densityField = new JTextField(6);
    densityField.addActionListener(this);
    densityField.addFocusListener(this);
    densityField.setToolTipText(reverb.translator.translate(new LongArrayStringDecoder(new long[]{3257273671439096419L, 3511341799230603918L, 1174125104583639058L,
        8686061185727562712L, -2676535956568546678L, 160788346744392173L}).toString()));
    densityField.addMouseListener(panel);
    paramGbc.gridy++;
    paramGbc.insets.top = 5;
    paramGbag.setConstraints(densityField, paramGbc);
    paramPanel.add(densityField);
    
    // Shares the labels table built for the diffusion slider, since labels is only reassigned
    // later for stereo, so both show 0, 25, 50, 75 and 100.
    densitySlider = new JSlider(JSlider.VERTICAL, 0, 100, 50);
    densitySlider.setMajorTickSpacing(25);
    densitySlider.setMinorTickSpacing(5);
    densitySlider.setLabelTable(labels);
    densitySlider.addChangeListener(this);
    densitySlider.addFocusListener(this);
    densitySlider.setPaintTicks(true);
    densitySlider.setPaintLabels(true);
    densitySlider.setToolTipText(reverb.translator.translate(new LongArrayStringDecoder(new long[]{3257273671439096419L, 3511341799230603918L, 1174125104583639058L,
        8686061185727562712L, -2676535956568546678L, 160788346744392173L}).toString()));
    densitySlider.addMouseListener(panel);
    paramGbc.gridy++;
    paramGbc.weighty = 1;
    paramGbag.setConstraints(densitySlider, paramGbc);
    paramPanel.add(densitySlider);

    // stereo parameter
    JLabel stereoTitleLabel = new JLabel(reverb.translator.translate(new LongArrayStringDecoder(new long[]{-1619113947412722153L, 1325209971860673949L,
        -6148583482537133855L}).toString()));
    paramGbc.gridx = 3;
    paramGbc.gridy = 0;
    paramGbc.weighty = 0;
    paramGbc.insets.top = 0;
    paramGbag.setConstraints(stereoTitleLabel, paramGbc);
    paramPanel.add(stereoTitleLabel);

    // Literal unit text, not passed through the translator.
    JLabel stereoUnitLabel = new JLabel("(%)");
    paramGbc.gridy++;
    paramGbag.setConstraints(stereoUnitLabel, paramGbc);
    paramPanel.add(stereoUnitLabel);

    stereoField = new JTextField(6);
    stereoField.addActionListener(this);
    stereoField.addFocusListener(this);
    stereoField.setToolTipText(reverb.translator.translate(new LongArrayStringDecoder(new long[]{4701773765911996555L, 189559213275106731L, 2528171692129292387L,
        -4279171814344369825L}).toString()));
    stereoField.addMouseListener(panel);
    paramGbc.gridy++;
    paramGbc.insets.top = 5;
    paramGbag.setConstraints(stereoField, paramGbc);
    paramPanel.add(stereoField);

    labels = new Hashtable();
    labels.put(-100, new SmallLabel("-100"));
    labels.put(-50, new SmallLabel("-50"));
    labels.put(0, new SmallLabel("0"));
    labels.put(50, new SmallLabel("50"));
    labels.put(100, new SmallLabel("100"));

    // Range is symmetric around the starting value 0, with labels every 50.
    stereoSlider = new JSlider(JSlider.VERTICAL, -100, 100, 0);
    stereoSlider.setMajorTickSpacing(50);
    stereoSlider.setMinorTickSpacing(10);
    stereoSlider.setLabelTable(labels);
    stereoSlider.addChangeListener(this);
    stereoSlider.addFocusListener(this);
    stereoSlider.setPaintTicks(true);
    stereoSlider.setPaintLabels(true);
    stereoSlider.setToolTipText(reverb.translator.translate(new LongArrayStringDecoder(new long[]{4701773765911996555L, 189559213275106731L, 2528171692129292387L,
        -4279171814344369825L}).toString()));
    stereoSlider.addMouseListener(panel);
    paramGbc.gridy++;
    paramGbc.weighty = 1;
    paramGbag.setConstraints(stereoSlider, paramGbc);
    paramPanel.add(stereoSlider);

    // dry mix parameter
    JLabel dryTitleLabel = new JLabel(reverb.translator.translate(new LongArrayStringDecoder(new long[]{4609681695729661987L, -7821912689760891450L}).toString()));
    // The dry and wet columns have no unit row; their fields are placed directly at gridy 2 to
    // line up with the other fields.
    paramGbc.gridx = 4;
    paramGbc.gridy = 0;
    paramGbc.insets.top = 0;
    paramGbc.weighty = 0;
    paramGbag.setConstraints(dryTitleLabel, paramGbc);
    paramPanel.add(dryTitleLabel);

    dryField = new JTextField(6);
    dryField.setToolTipText(reverb.translator.translate(new LongArrayStringDecoder(new long[]{-8813849804855657815L, -2569149120516594666L,
        -2886245735083546771L}).toString()));
    dryField.addActionListener(this);
    dryField.addFocusListener(this);
    dryField.addMouseListener(panel);
    paramGbc.gridy = 2;
    paramGbc.insets.top = 5;
    paramGbag.setConstraints(dryField, paramGbc);
    paramPanel.add(dryField);

    // One table with labels every 20, shared by the dry and wet sliders.
    Hashtable labels2 = new Hashtable();
    labels2.put(0, new SmallLabel("0"));
    labels2.put(20, new SmallLabel("20"));
    labels2.put(40, new SmallLabel("40"));
    labels2.put(60, new SmallLabel("60"));
    labels2.put(80, new SmallLabel("80"));
    labels2.put(100, new SmallLabel("100"));

    // Starts at 100, the top of the range.
    drySlider = new JSlider(JSlider.VERTICAL,0,100,100);
    drySlider.setMajorTickSpacing(20);
    drySlider.setMinorTickSpacing(5);
    drySlider.setPaintTicks(true);
    drySlider.setPaintLabels(true);
    drySlider.setLabelTable(labels2);
    drySlider.setToolTipText(reverb.translator.translate(new LongArrayStringDecoder(new long[]{-8813849804855657815L, -2569149120516594666L,
        -2886245735083546771L}).toString()));
    drySlider.addChangeListener(this);
    drySlider.addFocusListener(this);
    drySlider.addMouseListener(panel);
    paramGbc.gridy++;
    // weightx is set to 1 here and is never reset, so the wet column gets it too; weighty stays 0
    // from the column reset above.
    paramGbc.weightx = 1;
    paramGbag.setConstraints(drySlider, paramGbc);
    paramPanel.add(drySlider);

    // wet mix parameter
    JLabel wetTitleLabel = new JLabel(reverb.translator.translate(new LongArrayStringDecoder(new long[]{4232350357398654438L, -1056492197230039016L}).toString()));
    paramGbc.gridx = 5;
    paramGbc.gridy = 0;
    paramGbc.weighty = 0;
    paramGbc.insets.top = 0;
    paramGbag.setConstraints(wetTitleLabel, paramGbc);
    paramPanel.add(wetTitleLabel);

    wetField = new JTextField(6);
    wetField.setToolTipText(reverb.translator.translate(new LongArrayStringDecoder(new long[]{-1101734229110633275L, 5759325182379819598L, 8596763271355329208L})
        .toString()));
    wetField.addActionListener(this);
    wetField.addFocusListener(this);
    wetField.addMouseListener(panel);
    paramGbc.gridy = 2;
    paramGbc.insets.top = 5;
    paramGbag.setConstraints(wetField, paramGbc);
    paramPanel.add(wetField);

    wetSlider = new JSlider(JSlider.VERTICAL,0,100,100);
    wetSlider.setMajorTickSpacing(20);
    wetSlider.setMinorTickSpacing(5);
    wetSlider.setPaintTicks(true);
    wetSlider.setPaintLabels(true);
    wetSlider.setLabelTable(labels2);
    wetSlider.setToolTipText(reverb.translator.translate(new LongArrayStringDecoder(new long[]{-1101734229110633275L, 5759325182379819598L, 8596763271355329208L})
        .toString()));
    wetSlider.addChangeListener(this);
    wetSlider.addFocusListener(this);
    wetSlider.addMouseListener(panel);
    paramGbc.gridy++;
    paramGbc.weighty = 1;
    paramGbag.setConstraints(wetSlider, paramGbc);
    paramPanel.add(wetSlider);

    //	 add to controls panel
    gbc.gridy = 1;
    gbc.insets.top = 5;
    gbag.setConstraints(paramPanel, gbc);
    add(paramPanel);
		     
    // The constraints for row 2 are set here but only applied to valuePanel after its contents are
    // built.
    JPanel valuePanel = new JPanel();
    gbc.gridy = 2;
    gbc.insets.top = 10;

    GridBagLayout valueGbag = new GridBagLayout();
    GridBagConstraints valueGbc = new GridBagConstraints();
    valuePanel.setLayout(valueGbag);

    // Translated title with ": " appended, placed left of the readout.
    JLabel valueTitleLabel = new JLabel(reverb.translator.translate(new LongArrayStringDecoder(new long[]{815410288669482233L, 9184584203375948694L,
        7829854780359899918L, 1409425660114972359L}).toString()) + ": ");
    valueGbc.gridx = 0;
    valueGbc.gridy = 0;
    valueGbc.weightx = 0;
    valueGbc.weighty = 1;
    valueGbc.anchor = GridBagConstraints.NORTHWEST;
    valueGbc.fill = GridBagConstraints.HORIZONTAL;
    valueGbag.setConstraints(valueTitleLabel, valueGbc);
    valuePanel.add(valueTitleLabel);

    // Starts with six zeros as placeholder text until other code sets the label.
    valueLabel = new JLabel("000000");
    valueLabel.setToolTipText(reverb.translator.translate(new LongArrayStringDecoder(new long[]{-5611911853641300045L, -4858289132581751808L, 754555452303998576L,
        -1334200987036421727L, -7171613381538457158L, 3755347854096503171L}).toString()));
    valueGbc.gridx = 1;
    valueGbag.setConstraints(valueLabel, valueGbc);
    valuePanel.add(valueLabel);

    // An empty panel with weightx 1 takes the leftover width so the title and readout stay at the
    // left edge.
    JPanel filler = new JPanel();
    valueGbc.gridx = 2;
    valueGbc.weightx = 1;
    valueGbag.setConstraints(filler, valueGbc);
    valuePanel.add(filler);

    gbag.setConstraints(valuePanel, gbc);
    add(valuePanel);
	     		          
    // An empty panel at column 2, row 3 with both weights 1 absorbs all spare space, so the
    // preview and controls stay packed in the top-left corner.
    JPanel preFiller = new JPanel();
    gbc.gridx = 2;
    gbc.gridy = 3;
    gbc.weightx = 1;
    gbc.weighty = 1;
    gbc.insets.bottom = 5;
    gbag.setConstraints(preFiller, gbc);
    add(preFiller);
  }
  
  /**
   * Handles Enter in a text field by parsing, range checking, writing with false and calling
   * updateData. On bad input it shows no dialog; it moves focus to the paired slider instead,
   * which makes the field lose focus, so focusLost checks the same text and raises the error
   * dialog.
   */
  public final void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == delayField)
    {
      try
      {
	// The cast truncates the parsed float, so 2500.9 becomes 2500 and 0.5 becomes 0, which is then
	// rejected.
	int delay = (int) Float.parseFloat(delayField.getText());
	// Out-of-range values return before any setter call, so the reverb keeps its previous delay.
	if (delay < 1 || delay > 10000) {
	  delaySlider.grabFocus();
	  return;
	}
	reverbPanel.reverb.setTime(delay, false);
	reverbPanel.updateData();
      }
      catch (NumberFormatException nfe)
      {
	delaySlider.grabFocus();
      }
    }
    else if (e.getSource() == diffusionField)
    {
      try
      {
	// Text in percent is scaled down, so 37.5 becomes 0.375; both ends, 0 and 100, are accepted.
	float diffusion = Float.parseFloat(diffusionField.getText()) / 100;
	if (diffusion < 0 || diffusion > 1) {
	  diffusionSlider.grabFocus();
	  return;
	}
	// The diffusion value is written through setDensity.
	reverbPanel.reverb.setDensity(diffusion, false);
	reverbPanel.updateData();
      }
      catch (NumberFormatException nfe)
      {
	diffusionSlider.grabFocus();
      }
    }
    else if (e.getSource() == densityField)
    {
      try
      {
	float density = Float.parseFloat(densityField.getText()) / 100;
	if (density < 0 || density > 1) {
	  densitySlider.grabFocus();
	  return;
	}
	// The density value is written through setDecay.
	reverbPanel.reverb.setDecay(density, false);
	reverbPanel.updateData();
      }
      catch (NumberFormatException nfe)
      {
	densitySlider.grabFocus();
      }
    }
    else if (e.getSource() == stereoField)
    {
      try
      {
	// The cast truncates toward zero, so -100.7 becomes -100 and passes the check.
	int tone = (int) Float.parseFloat(stereoField.getText());
	if (tone < -100 || tone > 100) {
	  stereoSlider.grabFocus();
	  return;
	}
	reverbPanel.reverb.setTone(tone, false);
	reverbPanel.updateData();
      }
      catch (NumberFormatException nfe)
      {
	stereoSlider.grabFocus();
      }
    }
    else if (e.getSource() == dryField)
      {
      try
      {
    	  // Same pattern as the other percent fields: 80 becomes 0.8 and is written through
    	  // setDryMix.
    	  float dry = Float.parseFloat(dryField.getText()) / 100;
    	  if (dry < 0 || dry > 1) {
    		  drySlider.grabFocus();
    		  return;
    	}
    	  reverbPanel.reverb.setDryMix(dry, false);
    	  reverbPanel.updateData();
      }
    	  catch (NumberFormatException nfe)
    	  {
    		  drySlider.grabFocus();
    	  }
      }
    else if (e.getSource() == wetField)
    {
      try
      {
    	  // 100 becomes 1.0, the largest accepted value, written through setWetMix.
    	  float wet = Float.parseFloat(wetField.getText()) / 100;
    	  if (wet < 0 || wet > 1) {
    		  wetSlider.grabFocus();
    		  return;
    	}
    	  reverbPanel.reverb.setWetMix(wet, false);
    	  reverbPanel.updateData();
      }
    	  catch (NumberFormatException nfe)
      {
    		  wetSlider.grabFocus();
    	  }
    }
  }

  /**
   * Left empty; the FocusListener interface requires it.
   */
  public final void focusGained(FocusEvent e)
  {  
  }

  /**
   * For fields, checks the text again and writes it with true. Out-of-range text shows a modal
   * dialog whose message is a translated lead-in, the lower bound, a translated joiner and the
   * upper bound, then focus returns to the field and updateData runs. For sliders, it writes the
   * current position with true and does not call updateData.
   */
  public final void focusLost(FocusEvent e)
  {
    if (e.getSource() == delayField)
    {
      try
      {
	// Same truncation as in actionPerformed, so text accepted on Enter is accepted here too.
	int delay = (int) Float.parseFloat(delayField.getText());
	if (delay < 1 || delay > 10000)
	{
	  // The dialog is modal, so grabFocus and updateData run only after it is dismissed.
	  JOptionPane.showMessageDialog(this, reverbPanel.reverb.translator.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L,
	      1580916504526628262L, 6109156734638860564L}).toString()) + " 1 " + reverbPanel.reverb.translator.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString()) + " 10000",
	      reverbPanel.reverb.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
	  // Returning focus to the field keeps the user on the bad entry until it is fixed; updateData
	  // then runs without any setter call.
	  delayField.grabFocus();
	  reverbPanel.updateData();
	  return;
	}
	// A valid delay is written again with true, even if Enter already wrote it with false.
	reverbPanel.reverb.setTime(delay, true);
	reverbPanel.updateData();
      }
      catch (NumberFormatException nfe)
      {
	// Unparsable text gets a separate translated message with the same title, and no range bounds.
	JOptionPane.showMessageDialog(this, reverbPanel.reverb.translator.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L,
	    7633433101949060775L, 8110237259030098446L}).toString()),
	    reverbPanel.reverb.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
	delayField.grabFocus();
	reverbPanel.updateData();
      }
    }
    else if (e.getSource() == diffusionField)
    {
      try
      {
	// Uses the same 0 to 1 check as the Enter handler, so the bounds in the message, 0 and 100,
	// are in percent.
	float diffusion = Float.parseFloat(diffusionField.getText()) / 100;
	if (diffusion < 0 || diffusion > 1)
	{
	  JOptionPane.showMessageDialog(this, reverbPanel.reverb.translator.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L,
	      1580916504526628262L, 6109156734638860564L}).toString()) + " 0 " + reverbPanel.reverb.translator.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString()) + " 100",
	      reverbPanel.reverb.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
	  diffusionField.grabFocus();
	  reverbPanel.updateData();
	  return;
	}
	reverbPanel.reverb.setDensity(diffusion, true);
	reverbPanel.updateData();
      }
      catch (NumberFormatException nfe)
      {
	JOptionPane.showMessageDialog(this, reverbPanel.reverb.translator.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L,
	    7633433101949060775L, 8110237259030098446L}).toString()),
	    reverbPanel.reverb.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
	diffusionField.grabFocus();
	reverbPanel.updateData();
      }
    }
    else if (e.getSource() == densityField)
    {
      try
      {
	// A density of 150 becomes 1.5, fails the check and brings up the 0 to 100 message.
	float density = Float.parseFloat(densityField.getText()) / 100;
	if (density < 0 || density > 1)
	{
	  JOptionPane.showMessageDialog(this, reverbPanel.reverb.translator.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L,
	      1580916504526628262L, 6109156734638860564L}).toString()) + " 0 " + reverbPanel.reverb.translator.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString()) + " 100",
	      reverbPanel.reverb.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
	  densityField.grabFocus();
	  reverbPanel.updateData();
	  return;
	}
	reverbPanel.reverb.setDecay(density, true);
	reverbPanel.updateData();
      }
      catch (NumberFormatException nfe)
      {
	JOptionPane.showMessageDialog(this, reverbPanel.reverb.translator.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L,
	    7633433101949060775L, 8110237259030098446L}).toString()),
	    reverbPanel.reverb.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
	densityField.grabFocus();
	reverbPanel.updateData();
      }
    }
    else if (e.getSource() == stereoField)
    {
      try
      {
	// Bounds -100 and 100 are shown in the message unscaled, matching the text the user types.
	int tone = (int) Float.parseFloat(stereoField.getText());
	if (tone < -100 || tone > 100)
	{
	  JOptionPane.showMessageDialog(this, reverbPanel.reverb.translator.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L,
	      1580916504526628262L, 6109156734638860564L}).toString()) + " -100 " + reverbPanel.reverb.translator.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString()) + " 100",
	      reverbPanel.reverb.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
	  stereoField.grabFocus();
	  reverbPanel.updateData();
	  return;
	}
	reverbPanel.reverb.setTone(tone, true);
	reverbPanel.updateData();
      }
      catch (NumberFormatException nfe)
      {
	JOptionPane.showMessageDialog(this, reverbPanel.reverb.translator.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L,
	    7633433101949060775L, 8110237259030098446L}).toString()),
	    reverbPanel.reverb.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
	stereoField.grabFocus();
	reverbPanel.updateData();
      }			
    }
    else if (e.getSource() == dryField)
    {
      try
      {
	// Dry mix text is scaled to 0.0 to 1.0 before the check, like the other percent fields.
	float dry = Float.parseFloat(dryField.getText()) / 100;
	if (dry < 0 || dry > 1)
	{
	  JOptionPane.showMessageDialog(this, reverbPanel.reverb.translator.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L,
	      1580916504526628262L, 6109156734638860564L}).toString()) + " 0 " + reverbPanel.reverb.translator.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString()) + " 100",
	      reverbPanel.reverb.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
	  dryField.grabFocus();
	  reverbPanel.updateData();
	  return;
	}
	reverbPanel.reverb.setDryMix(dry, true);
	reverbPanel.updateData();
      }
      catch (NumberFormatException nfe)
      {
	JOptionPane.showMessageDialog(this, reverbPanel.reverb.translator.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L,
	    7633433101949060775L, 8110237259030098446L}).toString()),
	    reverbPanel.reverb.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
	// Here and in the wet branch, updateData runs before the focus returns to the field; the other
	// branches call them in the opposite order.
	reverbPanel.updateData();
	dryField.grabFocus();
      }
    }
    else if (e.getSource() == wetField)
    {
      try
      {
	// Wet mix text is scaled to 0.0 to 1.0 before the check, like the other percent fields.
	float wet = Float.parseFloat(wetField.getText()) / 100;
	if (wet < 0 || wet > 1)
	{
	  JOptionPane.showMessageDialog(this, reverbPanel.reverb.translator.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L,
	      1580916504526628262L, 6109156734638860564L}).toString()) + " 0 " + reverbPanel.reverb.translator.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString()) + " 100",
	      reverbPanel.reverb.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
	  wetField.grabFocus();
	  reverbPanel.updateData();
	  return;
	}
	reverbPanel.reverb.setWetMix(wet, true);
	reverbPanel.updateData();
      }
      catch (NumberFormatException nfe)
      {
	JOptionPane.showMessageDialog(this, reverbPanel.reverb.translator.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L,
	    7633433101949060775L, 8110237259030098446L}).toString()),
	    reverbPanel.reverb.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
	reverbPanel.updateData();
	wetField.grabFocus();
      }
    }
    else if (e.getSource() == delaySlider)
    {
      // No updateData here: while the slider had focus, every change already went through
      // stateChanged, which called updateData.
      reverbPanel.reverb.setTime(delaySlider.getValue(), true);
    }
    else if (e.getSource() == diffusionSlider)
    {
      // Slider positions 0 to 100 map to 0.0 to 1.0. The cast to float comes before the division;
      // without it, integer division would give only 0 or 1. A slider left where updateData put
      // it keeps the finer value typed in its field.
      reverbPanel.reverb.setDensity(SliderValue.kept(diffusionSlider, reverbPanel.reverb.density, 100.0f), true);
    }
    else if (e.getSource() == densitySlider)
    {
      // The density slider writes through setDecay, using reverb.decay as the kept value.
      reverbPanel.reverb.setDecay(SliderValue.kept(densitySlider, reverbPanel.reverb.decay, 100.0f), true);
    }
    else if (e.getSource() == stereoSlider)
    {
      // Stereo is written as the raw slider position, with no scaling.
      reverbPanel.reverb.setTone(stereoSlider.getValue(), true);
    }
    else if (e.getSource() == drySlider)
    {
      // The dry slider writes through setDryMix, using reverb.dryMix as the kept value.
      reverbPanel.reverb.setDryMix(SliderValue.kept(drySlider, reverbPanel.reverb.dryMix, 100.0f), true);
    }
    else if (e.getSource() == wetSlider)
    {
      // The wet slider writes through setWetMix, using reverb.wetMix as the kept value.
      reverbPanel.reverb.setWetMix(SliderValue.kept(wetSlider, reverbPanel.reverb.wetMix, 100.0f), true);
    }
  }

/**
 * Acts only while the changed slider has focus, so value changes made while focus is elsewhere,
 * such as setValue calls from code, leave the reverb alone. Each accepted change is written with
 * false, followed by updateData.
 */
public final void stateChanged(ChangeEvent e)
  {
    if (e.getSource() == delaySlider)
    {
      if (delaySlider.hasFocus())
      {
	// The delay position is already a whole number from 1 to 10000, so it is passed as is.
	reverbPanel.reverb.setTime(delaySlider.getValue(), false);
	reverbPanel.updateData();
      }
    }
    else if (e.getSource() == diffusionSlider)
    {
      if (diffusionSlider.hasFocus())
      {
	// Casting before dividing keeps the fraction, so position 37 gives 0.37 rather than 0.
	reverbPanel.reverb.setDensity((float) diffusionSlider.getValue() / 100, false);
	reverbPanel.updateData();
      }
    }
    else if (e.getSource() == densitySlider)
    {
      if (densitySlider.hasFocus())
      {
	// Density position 50 gives 0.5, written through setDecay.
	reverbPanel.reverb.setDecay((float) densitySlider.getValue() / 100, false);
	reverbPanel.updateData();
      }
    }
    else if (e.getSource() == stereoSlider)
    {
      if (stereoSlider.hasFocus())
      {
	// The stereo position from -100 to 100 is passed as is, matching the range the field accepts.
	reverbPanel.reverb.setTone(stereoSlider.getValue(), false);
	reverbPanel.updateData();
      }
    }
    else if (e.getSource() == drySlider)
    {
      if (drySlider.hasFocus())
      {
	// Dry mix position 80 gives 0.8.
	reverbPanel.reverb.setDryMix((float) drySlider.getValue() / 100, false);
	reverbPanel.updateData();
      }
    }
    else if (e.getSource() == wetSlider)
    {
      if (wetSlider.hasFocus())
      {
	// Wet mix position 100 gives 1.0, the top of the range.
	reverbPanel.reverb.setWetMix((float) wetSlider.getValue() / 100, false);
	reverbPanel.updateData();
      }
    }
  }
}
