/*
 * Builds the Swing editor for a SimpleCompressor. The panel has one row per parameter (a label, a
 * text field and a slider), plus a check box, two radio buttons and a right-click menu that
 * switches automation on or off for some parameters. Edits go one way, into the compressor through
 * its setters. updateData then copies every stored value back into all controls, so what the panel
 * shows always comes from the compressor. The updating flag is true only while updateData runs,
 * and it makes stateChanged ignore the change events that updateData's own setValue calls fire. A
 * typed value is checked twice: on Enter in actionPerformed and again in focusLost, where a bad
 * value brings up an error dialog and the field gets focus back.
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;

import javax.sound.sampled.AudioFormat;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The panel registers itself as every kind of listener. Each handler picks its branch by comparing
 * event.getSource() by identity against the control fields, so a control that is not matched in a
 * handler's if-chain is simply ignored there.
 */
public class SimpleCompressorPanel extends JPanel implements EffectPanelInterface,ActionListener,FocusListener,ItemListener,MouseListener,ChangeListener {
	/**
	 * Shows compressor.mixToMono, and toggling it calls setMixToMono. Despite its name, it is not
	 * tied to any enabled state.
	 */
	JCheckBox enabledCheckBox;
	/**
	 * Positions run from 0 to 180, and 90 means both ratios are 1. stateChanged and focusLost turn
	 * a position into the pair passed to setRatios, and updateData turns the stored pair back into
	 * a position.
	 */
	JSlider ratioSlider;
	/**
	 * Positions -500..0 stand for -50.0..0.0 dB. stateChanged divides the position by 10, and
	 * updateData multiplies the stored value by 10 and truncates it.
	 */
	JSlider thresholdSlider;
	/**
	 * Holds whole milliseconds 0..200, while the stored attack may be fractional. That is why
	 * stateChanged only passes on a move while this slider has focus.
	 */
	JSlider attackSlider;
	/**
	 * Holds whole milliseconds 0..2000, and the position is handed to setReleaseMs unchanged.
	 */
	JSlider releaseSlider;
	/**
	 * Positions -200..200 stand for -20.0..20.0 dB, using the same factor of 10 as the threshold.
	 */
	JSlider makeupGainSlider;
	/**
	 * Its whole positions 0..10 feed setLookaheadMs, not any knee setting.
	 */
	JSlider kneeSlider;
	/**
	 * Its positions 0..100 feed setRmsWindowMs. It and mixField are enabled only while detectMode
	 * is not 0.
	 */
	JSlider mixSlider;
	/**
	 * updateData picks its translated text by which of the two stored ratios differs from 1.
	 */
	private JLabel ratioDescriptionLabel;
	/**
	 * Disabled in the constructor, so it only shows the ratio text that updateData writes. No
	 * handler reads it.
	 */
	private JTextField ratioField;
	/**
	 * Each editable field accepts the same range as its slider. A typed value is applied on Enter
	 * through actionPerformed and again when focus leaves, through focusLost.
	 */
	JTextField thresholdField;
	JTextField attackField;
	JTextField releaseField;
	JTextField makeupGainField;
	JTextField kneeField;
	JTextField mixField;
	/**
	 * The two radio buttons are not in a ButtonGroup, so actionPerformed and updateData keep
	 * exactly one of them selected by hand.
	 */
	JRadioButton serialRadio;
	JRadioButton parallelRadio;
	
	/**
	 * One menu serves every parameter control. Its two items act on whichever Automation showPopup
	 * stored in activeAutomation just before it showed the menu.
	 */
	private JPopupMenu automationMenu;
	private JMenuItem showAutomationItem;
	private JMenuItem hideAutomationItem;
	/**
	 * Stays null until the first popup, and is replaced each time showPopup matches a control.
	 */
	private Automation activeAutomation;
	
	/**
	 * Every value shown is read from this object's fields, and every edit goes through its
	 * setters. It is assigned only near the end of the constructor.
	 */
	private SimpleCompressor compressor;
	
	/**
	 * False only while the constructor's updateData runs. It is read only by the radio branches,
	 * as the second argument to setDetectMode.
	 */
	private boolean notifyEnabled;
	
	/**
	 * Checked only by stateChanged. Focus, item and action handlers still run normally while
	 * updateData is filling the controls.
	 */
	private boolean updating; //true while updateData sets the controls
	
	/**
	 * Builds rows 0 to 8 top to bottom, with labels in column 0, fields in column 1 and sliders in
	 * column 2. It then stores the compressor and fills every control from it.
	 */
	public SimpleCompressorPanel(SimpleCompressor compressor,AudioFormat format) {
		super();
		// One constraints object is reused for every component. GridBagLayout.setConstraints
		// stores a copy, so later changes don't move earlier components, but any setting not reset
		// (fill, anchor, weighty, insets) carries into every later row.
		GridBagLayout layout=new GridBagLayout();
		GridBagConstraints constraints=new GridBagConstraints();
		setLayout(layout);
		JLabel label=new JLabel(compressor.translator.translate(new LongArrayStringDecoder(new long[]{-8286175379198750132L,7207702168658534498L}).toString()));
		constraints.gridx=0;
		constraints.gridy=0;
		// With weighty 1.0 on every component, extra height is shared out evenly across all nine
		// rows.
		constraints.weightx=0.0; constraints.weighty=1.0;
		constraints.fill=GridBagConstraints.HORIZONTAL;
		constraints.anchor=GridBagConstraints.NORTHWEST;
		// The top and left insets of 5 are never reset, so they apply to every component in the
		// panel.
		constraints.insets.top=5;
		constraints.insets.left=5;
		layout.setConstraints(label,constraints);
		add(label);
		enabledCheckBox=new JCheckBox();
		enabledCheckBox.setToolTipText(compressor.translator.translate(new LongArrayStringDecoder(new long[]{3239594619181066838L,8323005880976769749L,3200289085574600388L,-3533049483291813130L,-915974897634463666L}).toString()));
		// Clicks on the box reach itemStateChanged, and so do updateData's setSelected calls when
		// they change the state.
		enabledCheckBox.addItemListener(this);
		constraints.gridx=1;
		layout.setConstraints(enabledCheckBox,constraints);
		add(enabledCheckBox);

		ratioDescriptionLabel=new JLabel(compressor.translator.translate(new LongArrayStringDecoder(new long[]{7589846697777391944L,3056687283471639383L,7143981260233601049L}).toString()));
		constraints.gridx=0;
		constraints.gridy=1;
		layout.setConstraints(ratioDescriptionLabel,constraints);
		add(ratioDescriptionLabel);
		ratioField=new JTextField(8);
		// The ratio can only be changed through the slider. This field just echoes what updateData
		// writes.
		ratioField.setEnabled(false);
		ratioField.setToolTipText(compressor.translator.translate(new LongArrayStringDecoder(new long[]{-1576047841470541540L,-3187564483943446458L,-430466734485936780L,5197919008642561285L,-3035284716234676214L,-2541435367156349724L}).toString()));
		constraints.gridx=1;
		layout.setConstraints(ratioField,constraints);
		add(ratioField);
		Hashtable hashtable;
		hashtable=new Hashtable();
		// The keys are slider positions. Under stateChanged's mapping, position 50 gives a first
		// ratio of 5 and position 130 gives a second ratio of 5, which is the 5:1 and 1:5 shown
		// here.
		hashtable.put(0,new SmallLabel("10:1"));
		hashtable.put(50,new SmallLabel("5:1"));
		hashtable.put(90,new SmallLabel("1:1"));
		hashtable.put(130,new SmallLabel("1:5"));
		hashtable.put(180,new SmallLabel("1:10"));
		// Starts at 90, the position where both ratios are 1, before updateData moves it to the
		// stored ratio.
		ratioSlider=new JSlider(JSlider.HORIZONTAL,0,180,90);
		ratioSlider.setMinorTickSpacing(5);
		ratioSlider.setPaintTicks(true);
		ratioSlider.setPaintLabels(true);
		ratioSlider.setLabelTable(hashtable);
		ratioSlider.addChangeListener(this);
		ratioSlider.addFocusListener(this);
		ratioSlider.setToolTipText(compressor.translator.translate(new LongArrayStringDecoder(new long[]{-1576047841470541540L,-3187564483943446458L,-430466734485936780L,5197919008642561285L,-3035284716234676214L,-2541435367156349724L}).toString()));
		ratioSlider.addMouseListener(this);
		constraints.gridx=2;
		// Slider cells get all the spare width and a right inset of 5. The next label row sets
		// both back to 0 for columns 0 and 1.
		constraints.weightx=1.0;
		constraints.insets.right=5;
		layout.setConstraints(ratioSlider,constraints);
		add(ratioSlider);
		
		label=new JLabel(compressor.translator.translate(new LongArrayStringDecoder(new long[]{4819471154072266264L,-1154329249538263295L,8743500523752936584L}).toString()));
		constraints.gridx=0;
		constraints.gridy=2;
		constraints.weightx=0.0;
		constraints.insets.right=0;
		layout.setConstraints(label,constraints);
		add(label);
		thresholdField=new JTextField(3);
		thresholdField.addFocusListener(this);
		thresholdField.addActionListener(this);
		thresholdField.setToolTipText(compressor.translator.translate(new LongArrayStringDecoder(new long[]{-5425282485188018466L,4307035676041712706L,2520103476826869857L,-7712128330983575630L,8185306552285631649L,4671745670590394172L}).toString()));
		thresholdField.addMouseListener(this);
		constraints.gridx=1;
		constraints.insets.left=5;
		layout.setConstraints(thresholdField,constraints);
		add(thresholdField);
		// slider positions are in tenths of a dB
		hashtable=new Hashtable();
		hashtable.put(-500,new SmallLabel(" -50 "));
		hashtable.put(-400,new SmallLabel(" -40 "));
		hashtable.put(-300,new SmallLabel(" -30 "));
		hashtable.put(-200,new SmallLabel(" -20 "));
		hashtable.put(-100,new SmallLabel(" -10 "));
		hashtable.put(0,new SmallLabel(" 0 "));
		// Starts at -300, that is -30.0 dB, until updateData sets the stored threshold.
		thresholdSlider=new JSlider(JSlider.HORIZONTAL,-500,0,-300);
		thresholdSlider.setMajorTickSpacing(100);
		thresholdSlider.setMinorTickSpacing(20);
		thresholdSlider.setPaintTicks(true);
		thresholdSlider.setPaintLabels(true);
		thresholdSlider.setLabelTable(hashtable);
		thresholdSlider.addChangeListener(this);
		thresholdSlider.addFocusListener(this);
		thresholdSlider.setToolTipText(compressor.translator.translate(new LongArrayStringDecoder(new long[]{-5425282485188018466L,4307035676041712706L,2520103476826869857L,-7712128330983575630L,8185306552285631649L,4671745670590394172L}).toString()));
		thresholdSlider.addMouseListener(this);
		constraints.gridx=2;
		constraints.weightx=1.0;
		constraints.insets.right=5;
		layout.setConstraints(thresholdSlider,constraints);
		add(thresholdSlider);

		label=new JLabel(compressor.translator.translate(new LongArrayStringDecoder(new long[]{6425104860692583260L,9093348761959700325L,-3448629101522368211L}).toString()));
		constraints.gridx=0;
		constraints.gridy=3;
		constraints.weightx=0.0;
		constraints.insets.right=0;
		layout.setConstraints(label,constraints);
		add(label);
		attackField=new JTextField(5);
		attackField.addFocusListener(this);
		attackField.addActionListener(this);
		attackField.setToolTipText(compressor.translator.translate(new LongArrayStringDecoder(new long[]{998157338205183289L,2956526516308689976L,-1821576466308525027L,-4732399671458440141L,3402001675822212410L}).toString()));
		attackField.addMouseListener(this);
		constraints.gridx=1;
		layout.setConstraints(attackField,constraints);
		add(attackField);
		hashtable=new Hashtable();
		hashtable.put(0,new SmallLabel(" 0"));
		hashtable.put(40,new SmallLabel(" 40"));
		hashtable.put(80,new SmallLabel(" 80"));
		hashtable.put(120,new SmallLabel(" 120"));
		hashtable.put(160,new SmallLabel(" 160"));
		hashtable.put(200,new SmallLabel(" 200"));
		// Starts at 20 ms. Its labels every 40 positions line up with the major ticks.
		attackSlider=new JSlider(JSlider.HORIZONTAL,0,200,20);
		attackSlider.setMajorTickSpacing(40);
		attackSlider.setMinorTickSpacing(8);
		attackSlider.setPaintTicks(true);
		attackSlider.setPaintLabels(true);
		attackSlider.setLabelTable(hashtable);
		attackSlider.addChangeListener(this);
		attackSlider.addFocusListener(this);
		attackSlider.setToolTipText(compressor.translator.translate(new LongArrayStringDecoder(new long[]{998157338205183289L,2956526516308689976L,-1821576466308525027L,-4732399671458440141L,3402001675822212410L}).toString()));
		attackSlider.addMouseListener(this);
		constraints.gridx=2;
		constraints.weightx=1.0;
		constraints.insets.right=5;
		layout.setConstraints(attackSlider,constraints);
		add(attackSlider);

		label=new JLabel(compressor.translator.translate(new LongArrayStringDecoder(new long[]{4593361345152430410L,-5384262945708559959L,1545306402336460884L}).toString()));
		constraints.gridx=0;
		constraints.gridy=4;
		constraints.weightx=0.0;
		constraints.insets.right=0;
		layout.setConstraints(label,constraints);
		add(label);
		releaseField=new JTextField(5);
		releaseField.addFocusListener(this);
		releaseField.addActionListener(this);
		releaseField.setToolTipText(compressor.translator.translate(new LongArrayStringDecoder(new long[]{5111677787314497630L,8117905903944821418L,168242224541770290L,-7292424568952852529L,7458054516652208204L,-6797874807271990770L}).toString()));
		releaseField.addMouseListener(this);
		constraints.gridx=1;
		layout.setConstraints(releaseField,constraints);
		add(releaseField);
		hashtable=new Hashtable();
		hashtable.put(0,new SmallLabel("0"));
		hashtable.put(500,new SmallLabel("500"));
		hashtable.put(1000,new SmallLabel("1000"));
		hashtable.put(1500,new SmallLabel("1500"));
		hashtable.put(2000,new SmallLabel("2000"));
		// Starts at 50 ms. Labels and major ticks both fall every 500 positions.
		releaseSlider=new JSlider(JSlider.HORIZONTAL,0,2000,50);
		releaseSlider.setMajorTickSpacing(500);
		releaseSlider.setMinorTickSpacing(100);
		releaseSlider.setPaintTicks(true);
		releaseSlider.setPaintLabels(true);
		releaseSlider.setLabelTable(hashtable);
		releaseSlider.addChangeListener(this);
		releaseSlider.addFocusListener(this);
		releaseSlider.setToolTipText(compressor.translator.translate(new LongArrayStringDecoder(new long[]{5111677787314497630L,8117905903944821418L,168242224541770290L,-7292424568952852529L,7458054516652208204L,-6797874807271990770L}).toString()));
		releaseSlider.addMouseListener(this);
		constraints.gridx=2;
		constraints.weightx=1.0;
		constraints.insets.right=5;
		layout.setConstraints(releaseSlider,constraints);
		add(releaseSlider);

		label=new JLabel(compressor.translator.translate(new LongArrayStringDecoder(new long[]{-896024645465785914L,-1869188685308003647L,-7008838102007621180L}).toString()));
		constraints.gridx=0;
		constraints.gridy=5;
		constraints.weightx=0.0;
		constraints.insets.right=0;
		layout.setConstraints(label,constraints);
		add(label);
		makeupGainField=new JTextField(5);
		makeupGainField.addFocusListener(this);
		makeupGainField.addActionListener(this);
		makeupGainField.setToolTipText(compressor.translator.translate(new LongArrayStringDecoder(new long[]{2856393709752940987L,3233103281765012219L,-7679770309921243639L,-1519439463642630319L,-980178294565962847L,-5860293802266546162L}).toString()));
		makeupGainField.addMouseListener(this);
		constraints.gridx=1;
		layout.setConstraints(makeupGainField,constraints);
		add(makeupGainField);
		// slider positions are in tenths of a dB
		hashtable=new Hashtable();
		hashtable.put(-200,new SmallLabel("-20 "));
		hashtable.put(-100,new SmallLabel("-10 "));
		hashtable.put(0,new SmallLabel("0 "));
		hashtable.put(100,new SmallLabel("10 "));
		hashtable.put(200,new SmallLabel("20 "));
		// Starts at 0 dB. Positions are tenths, so the label at 100 reads 10 dB.
		makeupGainSlider=new JSlider(JSlider.HORIZONTAL,-200,200,0);
		makeupGainSlider.setMajorTickSpacing(100);
		makeupGainSlider.setMinorTickSpacing(20);
		makeupGainSlider.setPaintTicks(true);
		makeupGainSlider.setPaintLabels(true);
		makeupGainSlider.setLabelTable(hashtable);
		makeupGainSlider.addChangeListener(this);
		makeupGainSlider.addFocusListener(this);
		makeupGainSlider.setToolTipText(compressor.translator.translate(new LongArrayStringDecoder(new long[]{2856393709752940987L,3233103281765012219L,-7679770309921243639L,-1519439463642630319L,-980178294565962847L,-5860293802266546162L}).toString()));
		makeupGainSlider.addMouseListener(this);
		constraints.gridx=2;
		constraints.weightx=1.0;
		constraints.insets.right=5;
		layout.setConstraints(makeupGainSlider,constraints);
		add(makeupGainSlider);

		label=new JLabel(compressor.translator.translate(new LongArrayStringDecoder(new long[]{1733586374688576340L,-99346541222776559L,6943098110291440754L}).toString()));
		constraints.gridx=0;
		constraints.gridy=6;
		constraints.weightx=0.0;
		constraints.insets.right=0;
		layout.setConstraints(label,constraints);
		add(label);
		// Unlike the other editable fields, it gets no mouse listener, and showPopup has no branch
		// for the knee controls either, so no automation menu opens here.
		kneeField=new JTextField(5);
		kneeField.addFocusListener(this);
		kneeField.addActionListener(this);
		kneeField.setToolTipText(compressor.translator.translate(new LongArrayStringDecoder(new long[]{8056500585521157414L,4036923647337279190L,16116547663230061L,-6530671987139820138L,-5981318400765134833L,-3428577092154787279L,4245943289207449854L,-8045621653776755977L}).toString()));
		constraints.gridx=1;
		layout.setConstraints(kneeField,constraints);
		add(kneeField);
		hashtable=new Hashtable();
		hashtable.put(0,new SmallLabel("0"));
		hashtable.put(2,new SmallLabel("2"));
		hashtable.put(4,new SmallLabel("4"));
		hashtable.put(6,new SmallLabel("6"));
		hashtable.put(8,new SmallLabel("8"));
		hashtable.put(10,new SmallLabel("10"));
		// Only whole numbers from 0 to 10 are possible, so a stored lookahead such as 2.7 shows
		// here as 2.
		kneeSlider=new JSlider(JSlider.HORIZONTAL,0,10,0);
		kneeSlider.setMajorTickSpacing(2);
		kneeSlider.setMinorTickSpacing(1);
		kneeSlider.setPaintTicks(true);
		kneeSlider.setPaintLabels(true);
		kneeSlider.setLabelTable(hashtable);
		kneeSlider.addChangeListener(this);
		kneeSlider.addFocusListener(this);
		kneeSlider.setToolTipText(compressor.translator.translate(new LongArrayStringDecoder(new long[]{8056500585521157414L,4036923647337279190L,16116547663230061L,-6530671987139820138L,-5981318400765134833L,-3428577092154787279L,4245943289207449854L,-8045621653776755977L}).toString()));
		constraints.gridx=2;
		constraints.weightx=1.0;
		constraints.insets.right=5;
		layout.setConstraints(kneeSlider,constraints);
		add(kneeSlider);
		
		// Row 7 holds only the two radio buttons. Choosing this one sets detectMode 0 and disables
		// the mix controls.
		serialRadio=new JRadioButton(compressor.translator.translate(new LongArrayStringDecoder(new long[]{-4591995312750888034L,-3165304999953308857L}).toString()));
		serialRadio.setToolTipText(compressor.translator.translate(new LongArrayStringDecoder(new long[]{-8584084508157960420L,-4248370503075247334L,7415505711014114620L,-3696819789852648517L,4865367639705057280L,6417992626871443888L}).toString()));
		serialRadio.addActionListener(this);
		constraints.gridx=0;
		constraints.gridy=7;
		constraints.weightx=0.0;
		constraints.insets.right=0;
		layout.setConstraints(serialRadio,constraints);
		add(serialRadio);
		parallelRadio=new JRadioButton(compressor.translator.translate(new LongArrayStringDecoder(new long[]{3859158623871556046L,-8499993924221824094L,7395276895810781851L}).toString()));
		parallelRadio.setToolTipText(compressor.translator.translate(new LongArrayStringDecoder(new long[]{-8211700805104214007L,2513839218178578562L,2636669773793618273L,8289512462125939430L,5018766509890011245L,-8815260319790792295L,-1859946063622055071L}).toString()));
		parallelRadio.addActionListener(this);
		constraints.gridx=1;
		layout.setConstraints(parallelRadio,constraints);
		add(parallelRadio);
		
		label=new JLabel(compressor.translator.translate(new LongArrayStringDecoder(new long[]{-2969925347724292070L,6020892589328050983L,2422246018656165922L}).toString()));
		constraints.gridx=0;
		constraints.gridy=8;
		constraints.weightx=0.0;
		// Only row 8 gets a bottom inset, which leaves a 5-pixel margin under the last row.
		constraints.insets.bottom=5;
		layout.setConstraints(label,constraints);
		add(label);
		mixField=new JTextField(5);
		mixField.addFocusListener(this);
		mixField.addActionListener(this);
		// It has a mouse listener, but showPopup returns without a menu for the mix controls
		// because none of its branches match them.
		mixField.setToolTipText(compressor.translator.translate(new LongArrayStringDecoder(new long[]{3520321474416065252L,9092556101179986703L,6597908826245784401L,1993697552026320013L,-3062770395767919623L,-7849273710751197633L,1009079826635625694L,-6753447783840800370L}).toString()));
		mixField.addMouseListener(this);
		constraints.gridx=1;
		layout.setConstraints(mixField,constraints);
		add(mixField);
		hashtable=new Hashtable();
		hashtable.put(0,new SmallLabel("0"));
		hashtable.put(20,new SmallLabel("20"));
		hashtable.put(40,new SmallLabel("40"));
		hashtable.put(60,new SmallLabel("60"));
		hashtable.put(80,new SmallLabel("80"));
		hashtable.put(100,new SmallLabel("100"));
		// Starts at 0. updateData then sets both its value and whether it is enabled, from the
		// stored rmsWindowMs and detectMode.
		mixSlider=new JSlider(JSlider.HORIZONTAL,0,100,0);
		mixSlider.setMajorTickSpacing(20);
		mixSlider.setMinorTickSpacing(10);
		mixSlider.setPaintTicks(true);
		mixSlider.setPaintLabels(true);
		mixSlider.setLabelTable(hashtable);
		mixSlider.addChangeListener(this);
		mixSlider.addFocusListener(this);
		mixSlider.setToolTipText(compressor.translator.translate(new LongArrayStringDecoder(new long[]{3520321474416065252L,9092556101179986703L,6597908826245784401L,1993697552026320013L,-3062770395767919623L,-7849273710751197633L,1009079826635625694L,-6753447783840800370L}).toString()));
		mixSlider.addMouseListener(this);
		constraints.gridx=2;
		constraints.weightx=1.0;
		constraints.insets.right=5;
		layout.setConstraints(mixSlider,constraints);
		add(mixSlider);
		
		automationMenu=new JPopupMenu();
		// JPopupMenu.add(String) creates the menu item and returns it, so the item can get its
		// listener and have its visibility changed later.
		showAutomationItem=automationMenu.add(compressor.translator.translate(new LongArrayStringDecoder(new long[]{1034803758684860771L,4209646436023784365L,683783342693354562L}).toString()));
		showAutomationItem.addActionListener(this);
		hideAutomationItem=automationMenu.add(compressor.translator.translate(new LongArrayStringDecoder(new long[]{-5777802930370123489L,-4800707568967915401L,-1141421118009138051L,2471609691690518909L}).toString()));
		hideAutomationItem.addActionListener(this);
		activeAutomation=null;
		
		// updateData reads this field rather than the parameter, so this assignment must come
		// before the updateData call below.
		this.compressor=compressor;
		setFocusTraversalPolicy(new SimpleCompressorPanel$FocusPolicy(this,(byte)0));
		
		// Filling the controls here writes no slider value back to the compressor.
		notifyEnabled=false;
		updateData();
		// From here on, the radio branches pass true to setDetectMode.
		notifyEnabled=true;
	}
	/**
	 * Handles Enter in a field, clicks on the radio buttons and choices from the popup menu. For a
	 * field, invalid or out-of-range text moves focus to the matching slider. The field then loses
	 * focus, and focusLost reports the error and hands focus back. A valid value is applied with
	 * false and the controls are refreshed, and focusLost applies the same value again with true
	 * when focus later leaves the field.
	 */
	public void actionPerformed(ActionEvent event) {
		if(event.getSource()==thresholdField) {
			try {
				// Float.parseFloat ignores surrounding whitespace and accepts forms such as 1e1.
				// Empty or non-numeric text throws NumberFormatException, which is caught below.
				float threshold=Float.parseFloat(thresholdField.getText());
				// The limits match the slider's ends, -50.0 and 0.0 dB.
				if(threshold<-50.0f || threshold>0.0f) {
					thresholdSlider.grabFocus();
				} else {
					compressor.setThresholdDb(threshold,false);
					updateData();
				}
			} catch(NumberFormatException exception) {
				thresholdSlider.grabFocus();
			}
		}else if(event.getSource()==attackField) {
			try {
				float attack=Float.parseFloat(attackField.getText());
				if(attack<0.0f || attack>200.0f) {
					attackSlider.grabFocus();
				} else {
					compressor.setAttackMs(attack,false);
					updateData();
				}
			} catch(NumberFormatException exception) {
				attackSlider.grabFocus();
			}
		}else if(event.getSource()==releaseField) {
			try {
				float release=Float.parseFloat(releaseField.getText());
				if(release<0.0f || release>2000.0f) {
					releaseSlider.grabFocus();
				} else {
					// The cast truncates toward zero, so a typed 12.7 is stored as 12 ms and
					// updateData then shows 12.
					compressor.setReleaseMs((int)release,false);
					updateData();
				}
			} catch(NumberFormatException exception) {
				releaseSlider.grabFocus();
			}
		}else if(event.getSource()==makeupGainField) {
			try {
				float gain=Float.parseFloat(makeupGainField.getText());
				if(gain<-20.0f || gain>20.0f) {
					makeupGainSlider.grabFocus();
				} else {
					compressor.setGainDb(gain,false);
					updateData();
				}
			} catch(NumberFormatException exception) {
				makeupGainSlider.grabFocus();
			}
		}else if(event.getSource()==kneeField) {
			try {
				float knee=Float.parseFloat(kneeField.getText());
				if(knee<0.0f || knee>10.0f) {
					kneeSlider.grabFocus();
				} else {
					// The knee field's number goes to setLookaheadMs, with the 0..10 limits of
					// kneeSlider.
					compressor.setLookaheadMs(knee,false);
					updateData();
				}
			} catch(NumberFormatException exception) {
				kneeSlider.grabFocus();
			}
		}else if(event.getSource()==mixField) {
			try {
				float mix=Float.parseFloat(mixField.getText());
				if(mix<0.0f || mix>100.0f) {
					mixSlider.grabFocus();
				} else {
					// The mix field's number goes to setRmsWindowMs, with the 0..100 limits of
					// mixSlider.
					compressor.setRmsWindowMs(mix,false);
					updateData();
				}
			} catch(NumberFormatException exception) {
				mixSlider.grabFocus();
			}
		}else if(event.getSource()==serialRadio) {
			// Both selection states are set by hand because there is no ButtonGroup. Clicking the
			// already selected button toggles it off, and this branch selects it again.
			compressor.setDetectMode(0,notifyEnabled);
			serialRadio.setSelected(true);
			parallelRadio.setSelected(false);
			mixField.setEnabled(false);
			mixSlider.setEnabled(false);
		}else if(event.getSource()==parallelRadio) {
			// Mode 1 enables the mix controls, which is the same rule updateData applies to any
			// non-zero detectMode.
			compressor.setDetectMode(1,notifyEnabled);
			serialRadio.setSelected(false);
			parallelRadio.setSelected(true);
			mixField.setEnabled(true);
			mixSlider.setEnabled(true);
		}else if(event.getSource()==showAutomationItem) {
			// activeAutomation was set by showPopup when this menu opened, and the items can only
			// be reached through that menu.
			activeAutomation.setIsActive(true);
		}else if(event.getSource()==hideAutomationItem) {
			activeAutomation.setIsActive(false);
		}
	}
	public void focusGained(FocusEvent event) {
	}
	/**
	 * Gives a typed value its final check when a field loses focus. A bad value brings up a modal
	 * error dialog, gives the field focus back and lets updateData overwrite the text with the
	 * stored value. A good value goes to the setter with true. When a slider loses focus, its
	 * current value is sent to the compressor again with true.
	 */
	public void focusLost(FocusEvent event) {
		if(event.getSource()==thresholdField) {
			try {
				float threshold=Float.parseFloat(thresholdField.getText());
				if(threshold<-50.0f || threshold>0.0f) {
					// The message is put together from translated pieces around the accepted
					// limits, and the call blocks until the user closes the dialog.
					JOptionPane.showMessageDialog(this,compressor.translator.translate(new LongArrayStringDecoder(new long[]{257312679122593613L,7936489067468602544L,6694758559394131604L,1580916504526628262L,6109156734638860564L}).toString())+" -50.0 "+compressor.translator.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L,2536880651470991020L}).toString())+" 0.0",compressor.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L,-5151116108266720965L}).toString()),JOptionPane.ERROR_MESSAGE);
					// Focus goes back first, then updateData overwrites the bad text with the
					// threshold the compressor still holds.
					thresholdField.grabFocus();
					updateData();
				} else {
					compressor.setThresholdDb(threshold,true);
					updateData();
				}
			} catch(NumberFormatException exception) {
				// Text that is not a number gets its own message, with the same title and the same
				// recovery steps as a value that is out of range.
				JOptionPane.showMessageDialog(this,compressor.translator.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L,3236633105094173803L,-4527637844346866811L,7633433101949060775L,8110237259030098446L}).toString()),compressor.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L,-5151116108266720965L}).toString()),JOptionPane.ERROR_MESSAGE);
				thresholdField.grabFocus();
				updateData();
			}
		}else if(event.getSource()==attackField) {
			try {
				float attack=Float.parseFloat(attackField.getText());
				if(attack<0.0f || attack>200.0f) {
					JOptionPane.showMessageDialog(this,compressor.translator.translate(new LongArrayStringDecoder(new long[]{257312679122593613L,7936489067468602544L,6694758559394131604L,1580916504526628262L,6109156734638860564L}).toString())+" 0.0 "+compressor.translator.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L,2536880651470991020L}).toString())+" 200.0",compressor.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L,-5151116108266720965L}).toString()),JOptionPane.ERROR_MESSAGE);
					attackField.grabFocus();
					updateData();
				} else {
					compressor.setAttackMs(attack,true);
					updateData();
				}
			} catch(NumberFormatException exception) {
				JOptionPane.showMessageDialog(this,compressor.translator.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L,3236633105094173803L,-4527637844346866811L,7633433101949060775L,8110237259030098446L}).toString()),compressor.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L,-5151116108266720965L}).toString()),JOptionPane.ERROR_MESSAGE);
				attackField.grabFocus();
				updateData();
			}
		}else if(event.getSource()==releaseField) {
			try {
				float release=Float.parseFloat(releaseField.getText());
				if(release<0.0f || release>2000.0f) {
					JOptionPane.showMessageDialog(this,compressor.translator.translate(new LongArrayStringDecoder(new long[]{257312679122593613L,7936489067468602544L,6694758559394131604L,1580916504526628262L,6109156734638860564L}).toString())+" 0.0 "+compressor.translator.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L,2536880651470991020L}).toString())+" 2000.0",compressor.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L,-5151116108266720965L}).toString()),JOptionPane.ERROR_MESSAGE);
					releaseField.grabFocus();
					updateData();
				} else {
					compressor.setReleaseMs((int)release,true);
					updateData();
				}
			} catch(NumberFormatException exception) {
				JOptionPane.showMessageDialog(this,compressor.translator.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L,3236633105094173803L,-4527637844346866811L,7633433101949060775L,8110237259030098446L}).toString()),compressor.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L,-5151116108266720965L}).toString()),JOptionPane.ERROR_MESSAGE);
				releaseField.grabFocus();
				updateData();
			}
		}else if(event.getSource()==makeupGainField) {
			try {
				float gain=Float.parseFloat(makeupGainField.getText());
				if(gain<-20.0f || gain>20.0f) {
					JOptionPane.showMessageDialog(this,compressor.translator.translate(new LongArrayStringDecoder(new long[]{257312679122593613L,7936489067468602544L,6694758559394131604L,1580916504526628262L,6109156734638860564L}).toString())+" -20.0 "+compressor.translator.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L,2536880651470991020L}).toString())+" 20.0",compressor.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L,-5151116108266720965L}).toString()),JOptionPane.ERROR_MESSAGE);
					makeupGainField.grabFocus();
					updateData();
				} else {
					compressor.setGainDb(gain,true);
					updateData();
				}
			} catch(NumberFormatException exception) {
				JOptionPane.showMessageDialog(this,compressor.translator.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L,3236633105094173803L,-4527637844346866811L,7633433101949060775L,8110237259030098446L}).toString()),compressor.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L,-5151116108266720965L}).toString()),JOptionPane.ERROR_MESSAGE);
				makeupGainField.grabFocus();
				updateData();
			}
		}else if(event.getSource()==kneeField) {
			try {
				float knee=Float.parseFloat(kneeField.getText());
				if(knee<0.0f || knee>10.0f) {
					JOptionPane.showMessageDialog(this,compressor.translator.translate(new LongArrayStringDecoder(new long[]{257312679122593613L,7936489067468602544L,6694758559394131604L,1580916504526628262L,6109156734638860564L}).toString())+" 0.0 "+compressor.translator.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L,2536880651470991020L}).toString())+" 10.0",compressor.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L,-5151116108266720965L}).toString()),JOptionPane.ERROR_MESSAGE);
					kneeField.grabFocus();
					updateData();
				} else {
					compressor.setLookaheadMs(knee,true);
					updateData();
				}
			} catch(NumberFormatException exception) {
				JOptionPane.showMessageDialog(this,compressor.translator.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L,3236633105094173803L,-4527637844346866811L,7633433101949060775L,8110237259030098446L}).toString()),compressor.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L,-5151116108266720965L}).toString()),JOptionPane.ERROR_MESSAGE);
				kneeField.grabFocus();
				updateData();
			}
		}else if(event.getSource()==mixField) {
			try {
				float mix=Float.parseFloat(mixField.getText());
				if(mix<0.0f || mix>100.0f) {
					JOptionPane.showMessageDialog(this,compressor.translator.translate(new LongArrayStringDecoder(new long[]{257312679122593613L,7936489067468602544L,6694758559394131604L,1580916504526628262L,6109156734638860564L}).toString())+" 0.0 "+compressor.translator.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L,2536880651470991020L}).toString())+" 100.0",compressor.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L,-5151116108266720965L}).toString()),JOptionPane.ERROR_MESSAGE);
					mixField.grabFocus();
					updateData();
				} else {
					compressor.setRmsWindowMs(mix,true);
					updateData();
				}
			} catch(NumberFormatException exception) {
				JOptionPane.showMessageDialog(this,compressor.translator.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L,3236633105094173803L,-4527637844346866811L,7633433101949060775L,8110237259030098446L}).toString()),compressor.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L,-5151116108266720965L}).toString()),JOptionPane.ERROR_MESSAGE);
				mixField.grabFocus();
				updateData();
			}
		}else if(event.getSource()==ratioSlider) {
			// position 90 is 1:1; below it the first ratio grows, above it the second one
			int value=ratioSlider.getValue();
			float lower=1.0f;
			float upper=1.0f;
			// Position 90 leaves both at 1. Position 0 gives a first ratio of (100-0)/10 = 10, and
			// 180 gives a second ratio of (180-80)/10 = 10.
			if(value==90) {
			} else if(value<90) {
				lower=(float)(100-value)/10.0f;
			} else if(value>90) {
				upper=(float)(value-80)/10.0f;
			}
			// Unlike the same mapping in stateChanged, this call passes true and does not call
			// updateData.
			compressor.setRatios(lower,upper,true);
		}else if(event.getSource()==thresholdSlider) {
			// The value the slider set is recorded, so a finer typed value that the slider only
			// shows truncated stays.
			compressor.setThresholdDb(compressor.thresholdDb,true);
		}else if(event.getSource()==attackSlider) {
			// The attack is the one value here that is worked out from both the slider and the
			// stored value, through SliderValue.kept.
			compressor.setAttackMs(SliderValue.kept(attackSlider, compressor.attackMs, 1.0f),true);
		}else if(event.getSource()==releaseSlider) {
			// Every setReleaseMs call in this panel passes a whole number, so the slider position
			// can be handed back directly.
			compressor.setReleaseMs(releaseSlider.getValue(),true);
		}else if(event.getSource()==makeupGainSlider) {
			// Gain, knee and mix work like the threshold: each re-sends the value already stored,
			// with true.
			compressor.setGainDb(compressor.gainDb,true);
		}else if(event.getSource()==kneeSlider) {
			compressor.setLookaheadMs(compressor.lookaheadMs,true);
		}else if(event.getSource()==mixSlider) {
			compressor.setRmsWindowMs(compressor.rmsWindowMs,true);
		}
	}
	/**
	 * Each slider move, other than one made by updateData, is written with false. updateData then
	 * rewrites the field texts to match.
	 */
	public void stateChanged(ChangeEvent event) {
		// Without this early return, every setValue in updateData would come back here, write the
		// truncated slider position over the stored value and call updateData again.
		if(updating) {
			return;
		}
		if(event.getSource()==ratioSlider) {
			int value=ratioSlider.getValue();
			float lower=1.0f;
			float upper=1.0f;
			if(value==90) {
			} else if(value<90) {
				lower=(float)(100-value)/10.0f;
			} else if(value>90) {
				upper=(float)(value-80)/10.0f;
			}
			// For example, position 50 passes a first ratio of 5 and a second of 1. updateData
			// then repositions the slider from the stored pair.
			compressor.setRatios(lower,upper,false);
			updateData();
		}else if(event.getSource()==thresholdSlider) {
			// Integer position divided by 10.0f, so -305 becomes -30.5 dB.
			compressor.setThresholdDb(thresholdSlider.getValue()/10.0f,false);
			updateData();
		}else if(event.getSource()==attackSlider) {
			// Only a slider with focus passes its value on: updateData's whole-number setValue
			// would otherwise write a fractional attack such as 0.25 back as 0.
			if(attackSlider.hasFocus()) {
				compressor.setAttackMs(attackSlider.getValue(),false);
				updateData();
			}
		}else if(event.getSource()==releaseSlider) {
			// No conversion is needed because release positions are already whole milliseconds.
			compressor.setReleaseMs(releaseSlider.getValue(),false);
			updateData();
		}else if(event.getSource()==makeupGainSlider) {
			// Same tenths mapping as the threshold: -25 becomes -2.5 dB.
			compressor.setGainDb(makeupGainSlider.getValue()/10.0f,false);
			updateData();
		}else if(event.getSource()==kneeSlider) {
			// The whole position 0..10 becomes the lookahead value as is.
			compressor.setLookaheadMs(kneeSlider.getValue(),false);
			updateData();
		}else if(event.getSource()==mixSlider) {
			// The position 0..100 becomes the RMS window value with no scaling.
			compressor.setRmsWindowMs(mixSlider.getValue(),false);
			updateData();
		}
	}
	/**
	 * Also runs when updateData's setSelected changes the box. It then writes back the mixToMono
	 * value the compressor already holds.
	 */
	public void itemStateChanged(ItemEvent event) {
		if(event.getSource()==enabledCheckBox) {
			compressor.setMixToMono(enabledCheckBox.isSelected());
		}
	}
	public void mouseClicked(MouseEvent event) {
	}
	/**
	 * Both checks must pass: a right button event that Swing marks as a popup trigger. It is
	 * called on both press and release because platforms differ on which of the two is the
	 * trigger. Fields and sliders for ratio, threshold, attack, release and makeup gain map to
	 * automation indices 0 to 4, and any other source returns with no menu.
	 */
	private void showPopup(MouseEvent event) {
		if(!SwingUtilities.isRightMouseButton(event))
			return;
		if(!event.isPopupTrigger())
			return;
		if(event.getSource()==ratioField || event.getSource()==ratioSlider) 
			activeAutomation=compressor.getAutomation(0);
		else if(event.getSource()==thresholdField || event.getSource()==thresholdSlider) 
			activeAutomation=compressor.getAutomation(1);
		else if(event.getSource()==attackField || event.getSource()==attackSlider) 
			activeAutomation=compressor.getAutomation(2);
		else if(event.getSource()==releaseField || event.getSource()==releaseSlider)
			activeAutomation=compressor.getAutomation(3);
		else if(event.getSource()==makeupGainField || event.getSource()==makeupGainSlider)
			activeAutomation=compressor.getAutomation(4);
		else
			return;
		// Exactly one of the two items is visible, chosen by whether that automation is currently
		// active.
		showAutomationItem.setVisible(!activeAutomation.getIsActive());
		hideAutomationItem.setVisible(activeAutomation.getIsActive());
		// The menu opens at the mouse position, relative to the component that was clicked.
		automationMenu.show((Component)event.getSource(),event.getX(),event.getY());
	}
	public void mousePressed(MouseEvent event) {
		showPopup(event);
	}
	public void mouseReleased(MouseEvent event) {
		showPopup(event);
	}
	public void mouseEntered(MouseEvent event) {
	}
	public void mouseExited(MouseEvent event) {
	}
	/**
	 * Copies every compressor value into the controls; stateChanged ignores the slider changes made
	 * here, so whole-step slider values never replace finer stored ones.
	 */
	public void updateData() {
		updating=true;
		// setSelected fires itemStateChanged only when the state actually changes, and the
		// updating flag does not stop that.
		enabledCheckBox.setSelected(compressor.mixToMono);
		// Both ratios at 1 put the slider at the neutral position 90.
		if(compressor.upperRatio==1.0f && compressor.lowerRatio==1.0f) {
			ratioSlider.setValue(90);
			// This field text is used as decoded, without the translator, while the description
			// label does go through it.
			ratioField.setText(new LongArrayStringDecoder(new long[]{1687486382994160718L,-5971885012762995284L}).toString());
			ratioDescriptionLabel.setText(compressor.translator.translate(new LongArrayStringDecoder(new long[]{-7094198377666132405L,-3277249032768209348L}).toString()));
		} else if(compressor.upperRatio>1.0f) {
			// Stored upperRatio 5 gives (int)(100-50) = 50, and 10 gives 0.
			ratioSlider.setValue((int)(100.0f-compressor.upperRatio*10.0f));
			ratioField.setText(Float.toString(compressor.upperRatio)+new LongArrayStringDecoder(new long[]{-1147874804642932443L,2853346791739528908L}).toString());
			ratioDescriptionLabel.setText(compressor.translator.translate(new LongArrayStringDecoder(new long[]{509815468643243149L,9186717922797504407L,-1357357729338533520L}).toString()));
		} else {
			// Stored lowerRatio 5 gives (int)(80+50) = 130, and 10 gives 180.
			ratioSlider.setValue((int)(80.0f+compressor.lowerRatio*10.0f));
			ratioField.setText(new LongArrayStringDecoder(new long[]{-2029202308120158568L,-6417687491970261354L}).toString()+Float.toString(compressor.lowerRatio));
			ratioDescriptionLabel.setText(compressor.translator.translate(new LongArrayStringDecoder(new long[]{-8616280726525981766L,-6921012540033740988L,-2413434515601746983L}).toString()));
		}
		// The cast truncates toward zero: -12.34 dB becomes -123.4, which becomes -123. The field
		// shows the stored value after DecimalRounder.roundTo with 1.
		thresholdSlider.setValue((int)(compressor.thresholdDb*10.0f));
		thresholdField.setText(Float.toString((float)DecimalRounder.roundTo(compressor.thresholdDb,1)));
		// An attack of 0.25 ms puts the slider at 0 and the field at "0", but the stored 0.25 is
		// left unchanged because stateChanged ignores this move.
		attackSlider.setValue((int)(compressor.attackMs));
		attackField.setText(Integer.toString((int)compressor.attackMs));
		releaseSlider.setValue((int)compressor.releaseMs);
		releaseField.setText(Integer.toString((int)compressor.releaseMs));
		makeupGainSlider.setValue((int)(compressor.gainDb*10.0f));
		// The field shows the full float, for example 2.5, while the slider shows the truncated
		// tenths.
		makeupGainField.setText(Float.toString(compressor.gainDb));
		// A lookahead of 2.7 puts the slider at 2 while the field shows 2.7.
		kneeSlider.setValue((int)compressor.lookaheadMs);
		kneeField.setText(Float.toString(compressor.lookaheadMs));
		// Any detectMode other than 0 shows the parallel button as selected.
		if(compressor.detectMode==0) {
			serialRadio.setSelected(true);
			parallelRadio.setSelected(false);
		} else {
			serialRadio.setSelected(false);
			parallelRadio.setSelected(true);
		}
		mixSlider.setValue((int)compressor.rmsWindowMs);
		// The field shows the result of DecimalRounder.roundTo with 0, cast to a whole number,
		// while the slider uses a plain truncating cast.
		mixField.setText(Integer.toString((int)DecimalRounder.roundTo(compressor.rmsWindowMs,0)));
		// The same enabling rule as the radio branches in actionPerformed, so the mix controls
		// match the stored mode after every refresh.
		if(compressor.detectMode==0) {
			mixField.setEnabled(false);
			mixSlider.setEnabled(false);
		} else {
			mixField.setEnabled(true);
			mixSlider.setEnabled(true);
		}
		// Cleared only after the last setValue, so every slider event fired above was ignored.
		updating=false;
	}
}
