/*
 * Builds a three-tab Swing editor for a MultitapDelay effect and keeps every control in step with
 * the effect's fields. Most values have a text field and a slider. A slider writes to the effect
 * from stateChanged while it has focus. A field writes when Enter is pressed in actionPerformed,
 * and again in focusLost when it loses focus, where bad input is reported in a dialog and focus
 * goes back to the field. Live edits pass false as the setters' second argument, while focus-loss
 * commits, buttons and check boxes pass true; after most writes updateData reloads every control
 * from the effect, refreshes the selected tap's controls, calls updateTaps and repaints the graph.
 * The effect's selectedTap field decides which tap the tap tab edits, and a right-click popup
 * switches the automation of nine global parameters on or off.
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
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The panel is itself the listener for every control it creates, so each handler tells controls
 * apart by comparing e.getSource() with the fields below. A new control needs a branch in each
 * handler it registers with, or its events fall through every branch and are ignored.
 */
public class MultitapDelayPanel
extends JPanel
implements EffectPanelInterface, ActionListener, FocusListener, ItemListener, MouseListener, ChangeListener, ListSelectionListener
{
	/**
	 * Holds the three tabs added at the end of the constructor: global delay settings, per-tap
	 * settings, and the graph with the spread and mix controls.
	 */
	JTabbedPane tabbedPane;
	/**
	 * Built with this panel and the effect, and repainted at the end of every updateData call so
	 * the drawing follows the latest values.
	 */
	private MultitapDelayGraphPanel tapGraph;
	
	/**
	 * Spread pair in the graph tab: an integer from 0 to 100 that is passed to setMaxTaps without
	 * scaling and shown back from delay.maxTaps.
	 */
	JTextField spreadField;
	JSlider spreadSlider;
	/**
	 * Fields and sliders ending in 1 drive the left-side setters and those ending in 2 the
	 * right-side setters. Delay values are shown in thousandths, so a stored 0.25 appears as 250,
	 * and the sliders cover 0 to 1000.
	 */
	JTextField delayField1;
	JTextField delayField2;
	JSlider delaySlider1;
	JSlider delaySlider2;
	/**
	 * Level pairs show feedback as a percentage: the stored value is multiplied by 100 for
	 * display, and an entered value is divided by 100 before setLeftFeedback or setRightFeedback.
	 */
	JTextField levelField1;
	JTextField levelField2;
	JSlider levelSlider1;
	JSlider levelSlider2;
	/**
	 * Repetition pairs hold whole counts from 0 to 20, handed to setLeftTaps and setRightTaps
	 * without scaling.
	 */
	JTextField repetitionsField1;
	JSlider repetitionsSlider1;
	JTextField repetitionsField2;
	JSlider repetitionsSlider2;
	
	/**
	 * In itemStateChanged, firstCheck drives setInvertLeft, secondCheck drives setInvertRight and
	 * thirdCheck drives setLinked. updateData sets each one back from delay.invertLeft,
	 * invertRight and linked.
	 */
	JCheckBox firstCheck;
	JCheckBox secondCheck;
	JCheckBox thirdCheck;
	
	/**
	 * Shows one entry per element of delay.taps, with single selection. Choosing an entry stores
	 * its index in delay.selectedTap, which every per-tap control and the up, down and remove
	 * buttons then act on.
	 */
	JList tapList;
	JButton resetButton;
	JButton upButton;
	JButton downButton;
	JButton removeButton;
	
	/**
	 * The number in each name follows the column order on screen, not the tap setter it drives.
	 * Columns 1, 2 and 3 call setTap1Level, setTap3Level and setTap5Level; columns 4, 5 and 6 call
	 * setTap2Level, setTap4Level and setTap6Level. Pairs 1 and 4 use a 0 to 1000 scale, the other
	 * four a 0 to 100 scale.
	 */
	JTextField tapParam1Field;
	JSlider tapParam1Slider;
	JTextField tapParam2Field;
	JSlider tapParam2Slider;
	JTextField tapParam3Field;
	JSlider tapParam3Slider;
	JTextField tapParam4Field;
	JSlider tapParam4Slider;
	JTextField tapParam5Field;
	JSlider tapParam5Slider;
	JTextField tapParam6Field;
	JSlider tapParam6Slider;
	
	/**
	 * Mix pairs show dryMix and wetMix times 100, and divide entered values by 100 before
	 * setDryMix and setWetMix.
	 */
	JTextField dryMixField;
	JSlider drySlider;
	JTextField wetMixField;
	JSlider wetSlider;
	
	
	/**
	 * One popup serves all nine global parameters. Only one of its two items is shown at a time,
	 * chosen from the current automation's active state.
	 */
	private JPopupMenu popupMenu;
	private JMenuItem enableItem;
	private JMenuItem disableItem;
	/**
	 * Set by showAutomationMenu to the automation of the control that was right-clicked, and read
	 * by the enable and disable menu actions. It stays null until the popup has been opened once.
	 */
	private Automation automation;
	
	
	/**
	 * The effect being edited. Handlers write through its setters, while updateData and
	 * updateTapFields read its public fields directly.
	 */
	MultitapDelay delay;
	
	
	/**
	 * Builds the three tabs, the popup and the focus policy, then stores the effect and calls
	 * updateData. That final updateData replaces the start values passed to the JSlider
	 * constructors. It needs delay already assigned, so the assignment must stay ahead of it.
	 * Captions and tooltips come from effect.getStrings() rather than the delay field, which is
	 * still null while the controls are built.
	 */
	public MultitapDelayPanel(MultitapDelay effect, AudioFormat format)
	{
		// *****************
		// delay tab
		
		JPanel delayTab = new JPanel();
		// The delay tab's grid has headings in row 0 and control blocks in row 1: the left block
		// in column 0, the second block in column 1, an empty filler in column 3 and the check box
		// panel in column 4.
		GridBagLayout delayGridBag = new GridBagLayout();
		GridBagConstraints delayGBC = new GridBagConstraints();
		delayTab.setLayout(delayGridBag);
		
		// Every caption and tooltip in this constructor is a string produced by
		// LongArrayStringDecoder from a long array and then passed through
		// effect.getStrings().translate. The same array appears wherever two controls share a
		// text.
		JLabel allTap = new JLabel(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{3200829662169684453L, -4595000684873943017L}).toString()));
		delayGBC.gridx = 0;
		delayGBC.gridy = 0;
		delayGBC.weightx = 0.0D;
		delayGBC.weighty = 0.0D;
		delayGBC.anchor = GridBagConstraints.NORTHWEST;
		delayGBC.fill = GridBagConstraints.VERTICAL;
		// One GridBagConstraints object is reused for every component of this tab, and
		// setConstraints copies its current values. Insets and weights set here therefore carry
		// over to later components until they are changed again.
		delayGBC.insets.left = 5;
		delayGBC.insets.top = 5;
		delayGridBag.setConstraints(allTap, delayGBC);
		delayTab.add(allTap);
		
		// *****************
		// left delay panel
		
		JPanel leftDelayPanel = new JPanel();
		// The left block has three columns (delay, level and repetitions), each with a caption in
		// row 0, a text field in row 1 and a slider in row 2.
		GridBagLayout leftDelayGridBag = new GridBagLayout();
		GridBagConstraints leftDelayGBC = new GridBagConstraints();
		leftDelayPanel.setLayout(leftDelayGridBag);
		
		JLabel leftDelayLabel = new JLabel(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{8259250848611529102L, 2301687713571095576L, -3068880241406196214L}).toString()));
		leftDelayGBC.gridx = 0;
		leftDelayGBC.gridy = 0;
		leftDelayGBC.weightx = 1.0D;
		leftDelayGBC.weighty = 0.0D;
		leftDelayGBC.anchor = GridBagConstraints.NORTHWEST;
		leftDelayGBC.fill = GridBagConstraints.VERTICAL;
		leftDelayGridBag.setConstraints(leftDelayLabel, leftDelayGBC);
		leftDelayPanel.add(leftDelayLabel);
		
		// Six columns wide. Besides the action and focus listeners that commit typed values, the
		// mouse listener lets a right click open the automation popup for the left delay.
		delayField1 = new JTextField(6);
		delayField1.setToolTipText(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{228100497090094450L, 1715314815551731069L, -5767111245632254074L, 7625744649177714849L, -579457419460536277L}).toString()));
		delayField1.addActionListener(this);
		delayField1.addFocusListener(this);
		delayField1.addMouseListener(this);
		leftDelayGBC.gridy = 1;
		leftDelayGBC.insets.top = 5;
		leftDelayGridBag.setConstraints(delayField1, leftDelayGBC);
		leftDelayPanel.add(delayField1);
		
		// Labels at every 200 match the major tick spacing set below. The same table is reused by
		// delaySlider2 and by tap sliders 1 and 4, which share the 0 to 1000 range.
		Hashtable slider1DelayLabel = new Hashtable();
		slider1DelayLabel.put(0, new SmallLabel("0"));
		slider1DelayLabel.put(200, new SmallLabel("200"));
		slider1DelayLabel.put(400, new SmallLabel("400"));
		slider1DelayLabel.put(600, new SmallLabel("600"));
		slider1DelayLabel.put(800, new SmallLabel("800"));
		slider1DelayLabel.put(1000, new SmallLabel("1000"));
		// Range 0 to 1000 in thousandths: stateChanged divides by 1000, so position 250 stores a
		// left delay of 0.25.
		delaySlider1 = new JSlider(SwingConstants.VERTICAL, 0, 1000, 0);
		// Major ticks at every 200 line up with the label table; minor ticks at every 50 give four
		// steps between labels.
		delaySlider1.setMajorTickSpacing(200);
		delaySlider1.setMinorTickSpacing(50);
		delaySlider1.setPaintTicks(true);
		delaySlider1.setPaintLabels(true);
		// Only this slider and the two 0 to 1000 tap sliders get a fixed preferred size of 50 by
		// 150; the other sliders use their default size.
		delaySlider1.setPreferredSize(new Dimension(50, 150));
		delaySlider1.setLabelTable(slider1DelayLabel);
		delaySlider1.setToolTipText(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{228100497090094450L, 1715314815551731069L, -5767111245632254074L, 7625744649177714849L, -579457419460536277L}).toString()));
		delaySlider1.addChangeListener(this);
		delaySlider1.addFocusListener(this);
		delaySlider1.addMouseListener(this);
		leftDelayGBC.gridy = 2;
		// Only the slider row gets vertical weight, so extra height goes to the sliders while
		// captions and fields stay at their natural height.
		leftDelayGBC.weighty = 1.0D;
		leftDelayGridBag.setConstraints(delaySlider1, leftDelayGBC);
		leftDelayPanel.add(delaySlider1);
		
		JLabel leftLevelLabel = new JLabel(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{2413513438003447308L, 5051388534156249841L, 6965239604697403020L}).toString()));
		leftDelayGBC.gridx = 1;
		leftDelayGBC.gridy = 0;
		// The weight and top inset left over from the slider and field must be reset before the
		// next caption. The shared constraints object still holds them, and the caption row would
		// otherwise stretch or shift.
		leftDelayGBC.weighty = 0.0D;
		leftDelayGBC.insets.top = 0;
		leftDelayGBC.insets.left = 5;
		leftDelayGridBag.setConstraints(leftLevelLabel, leftDelayGBC);
		leftDelayPanel.add(leftLevelLabel);
		
		levelField1 = new JTextField(6);
		// Field and slider of a pair share one tooltip, so both show the same hint.
		levelField1.setToolTipText(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{9205492692334122191L, 8765638616500505513L, 1548549649454633640L, 7666730989794254594L, 5872577489954075378L}).toString()));
		levelField1.addActionListener(this);
		levelField1.addFocusListener(this);
		levelField1.addMouseListener(this);
		leftDelayGBC.gridy = 1;
		leftDelayGBC.insets.top = 5;
		leftDelayGridBag.setConstraints(levelField1, leftDelayGBC);
		leftDelayPanel.add(levelField1);
		
		// Labels every 20 on a 0 to 100 scale, reused by levelSlider2 and by the four percentage
		// tap sliders.
		Hashtable slider1LevelLabel = new Hashtable();
		slider1LevelLabel.put(0, new SmallLabel("0"));
		slider1LevelLabel.put(20, new SmallLabel("20"));
		slider1LevelLabel.put(40, new SmallLabel("40"));
		slider1LevelLabel.put(60, new SmallLabel("60"));
		slider1LevelLabel.put(80, new SmallLabel("80"));
		slider1LevelLabel.put(100, new SmallLabel("100"));
		// Position 40 becomes a left feedback of 0.40 in stateChanged.
		levelSlider1 = new JSlider(SwingConstants.VERTICAL, 0, 100, 0);
		levelSlider1.setMajorTickSpacing(20);
		levelSlider1.setMinorTickSpacing(5);
		levelSlider1.setPaintTicks(true);
		levelSlider1.setPaintLabels(true);
		levelSlider1.setPreferredSize(new Dimension(50, 150));
		levelSlider1.setLabelTable(slider1LevelLabel);
		levelSlider1.setToolTipText(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{9205492692334122191L, 8765638616500505513L, 1548549649454633640L, 7666730989794254594L, 5872577489954075378L}).toString()));
		levelSlider1.addChangeListener(this);
		levelSlider1.addFocusListener(this);
		levelSlider1.addMouseListener(this);
		leftDelayGBC.gridy = 2;
		leftDelayGBC.weighty = 1.0D;
		leftDelayGridBag.setConstraints(levelSlider1, leftDelayGBC);
		leftDelayPanel.add(levelSlider1);
		
		// This caption is translated from a plain literal, unlike the other captions.
		JLabel repetitionsLabel1 = new JLabel(effect.getStrings().translate("Repetitions"));
		leftDelayGBC.gridx = 2;
		leftDelayGBC.gridy = 0;
		leftDelayGBC.weighty = 0.0D;
		leftDelayGBC.insets.top = 0;
		leftDelayGridBag.setConstraints(repetitionsLabel1, leftDelayGBC);
		leftDelayPanel.add(repetitionsLabel1);
		
		repetitionsField1 = new JTextField(6);
		// Like the delay and level fields, this field registers a mouse listener so it can open
		// the automation popup for the left repetitions.
		repetitionsField1.setToolTipText(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{-3704989163142279202L, 6263482086540299418L, -7491719381075187843L, -6617390909189324670L, 3038144728444891778L, 1883777967467800681L}).toString()));
		repetitionsField1.addActionListener(this);
		repetitionsField1.addFocusListener(this);
		repetitionsField1.addMouseListener(this);
		leftDelayGBC.gridy = 1;
		leftDelayGBC.insets.top = 5;
		leftDelayGridBag.setConstraints(repetitionsField1, leftDelayGBC);
		leftDelayPanel.add(repetitionsField1);
		
		Hashtable repetitionLabel1 = new Hashtable();
		repetitionLabel1.put(0, new SmallLabel("0"));
		repetitionLabel1.put(5, new SmallLabel("5"));
		repetitionLabel1.put(10, new SmallLabel("10"));
		repetitionLabel1.put(15, new SmallLabel("15"));
		repetitionLabel1.put(20, new SmallLabel("20"));
		// Counts from 0 to 20, and the value goes to setLeftTaps as it is, so position 7 means 7
		// repetitions.
		repetitionsSlider1 = new JSlider(SwingConstants.VERTICAL, 0, 20, 0);
		repetitionsSlider1.setMajorTickSpacing(5);
		repetitionsSlider1.setMinorTickSpacing(5);
		repetitionsSlider1.setPaintTicks(true);
		repetitionsSlider1.setPaintLabels(true);
		// Major and minor ticks are both 5 apart, matching the labels at 0, 5, 10, 15 and 20.
		repetitionsSlider1.setLabelTable(repetitionLabel1);
		repetitionsSlider1.setToolTipText(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{-3704989163142279202L, 6263482086540299418L, -7491719381075187843L, -6617390909189324670L, 3038144728444891778L, 1883777967467800681L}).toString()));
		repetitionsSlider1.addChangeListener(this);
		repetitionsSlider1.addFocusListener(this);
		repetitionsSlider1.addMouseListener(this);
		leftDelayGBC.gridy = 2;
		leftDelayGBC.weighty = 1.0D;
		leftDelayGridBag.setConstraints(repetitionsSlider1, leftDelayGBC);
		leftDelayPanel.add(repetitionsSlider1);
		
		// left delay panel
		// *****************
		
		delayGBC.gridy = 1;
		// The block sits in row 1 below its heading and takes the tab's vertical weight so its
		// sliders can grow.
		delayGBC.weighty = 1.0D;
		delayGBC.insets.bottom = 5;
		delayGridBag.setConstraints(leftDelayPanel, delayGBC);
		delayTab.add(leftDelayPanel);
		
		// *****************
		// second delay panel
		
		JLabel lowerLabel = new JLabel(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{7619863043813751411L, -7562076311070442496L}).toString()));
		// The second heading moves to column 1 with a left inset of 20 to separate it from the
		// first block. The bottom inset set for the first block is cleared for the heading.
		delayGBC.gridx = 1;
		delayGBC.gridy = 0;
		delayGBC.weighty = 0.0D;
		delayGBC.insets.left = 20;
		delayGBC.insets.top = 5;
		delayGBC.insets.bottom = 0;
		delayGridBag.setConstraints(lowerLabel, delayGBC);
		delayTab.add(lowerLabel);
		
		JPanel lowerLeftPanel = new JPanel();
		GridBagLayout lowerLeftGridBag = new GridBagLayout();
		GridBagConstraints lowerLeftGBC = new GridBagConstraints();
		// Laid out like the left block but with its own constraints object, and its controls call
		// the right-side setters.
		lowerLeftPanel.setLayout(lowerLeftGridBag);
		
		JLabel lowerLeftDelayLabel = new JLabel(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{8259250848611529102L, 2301687713571095576L, -3068880241406196214L}).toString()));
		lowerLeftGBC.gridx = 0;
		lowerLeftGBC.gridy = 0;
		lowerLeftGBC.weightx = 1.0D;
		lowerLeftGBC.weighty = 0.0D;
		lowerLeftGBC.anchor = GridBagConstraints.NORTHWEST;
		lowerLeftGBC.fill = GridBagConstraints.VERTICAL;
		lowerLeftGridBag.setConstraints(lowerLeftDelayLabel, lowerLeftGBC);
		lowerLeftPanel.add(lowerLeftDelayLabel);

		delayField2 = new JTextField(6);
		delayField2.setToolTipText(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{228100497090094450L, 1715314815551731069L, -5767111245632254074L, 7625744649177714849L, -579457419460536277L}).toString()));
		delayField2.addActionListener(this);
		delayField2.addFocusListener(this);
		delayField2.addMouseListener(this);
		lowerLeftGBC.gridy = 1;
		lowerLeftGBC.insets.top = 5;
		lowerLeftGridBag.setConstraints(delayField2, lowerLeftGBC);
		lowerLeftPanel.add(delayField2);
		
		// Starts at 100, but updateData overwrites it from delay.rightDelay at the end of the
		// constructor.
		delaySlider2 = new JSlider(SwingConstants.VERTICAL, 0, 1000, 100);
		delaySlider2.setMajorTickSpacing(200);
		delaySlider2.setMinorTickSpacing(50);
		delaySlider2.setPaintTicks(true);
		delaySlider2.setPaintLabels(true);
		// Shares the left delay slider's label table, since both cover 0 to 1000.
		delaySlider2.setLabelTable(slider1DelayLabel);
		delaySlider2.setToolTipText(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{228100497090094450L, 1715314815551731069L, -5767111245632254074L, 7625744649177714849L, -579457419460536277L}).toString()));
		delaySlider2.addChangeListener(this);
		delaySlider2.addFocusListener(this);
		delaySlider2.addMouseListener(this);
		lowerLeftGBC.gridy = 2;
		lowerLeftGBC.weighty = 1.0D;
		lowerLeftGridBag.setConstraints(delaySlider2, lowerLeftGBC);
		lowerLeftPanel.add(delaySlider2);
		
		// The caption reuses the left level caption's text; the two blocks differ only in the
		// setters their controls call.
		JLabel leftLevelLabel2 = new JLabel(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{2413513438003447308L, 5051388534156249841L, 6965239604697403020L}).toString()));
		lowerLeftGBC.gridx = 1;
		lowerLeftGBC.gridy = 0;
		lowerLeftGBC.weighty = 0.0D;
		lowerLeftGBC.insets.top = 0;
		lowerLeftGBC.insets.left = 5;
		lowerLeftGridBag.setConstraints(leftLevelLabel2, lowerLeftGBC);
		lowerLeftPanel.add(leftLevelLabel2);
		
		levelField2 = new JTextField(6);
		levelField2.setToolTipText(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{9205492692334122191L, 8765638616500505513L, 1548549649454633640L, 7666730989794254594L, 5872577489954075378L}).toString()));
		levelField2.addActionListener(this);
		levelField2.addFocusListener(this);
		levelField2.addMouseListener(this);
		lowerLeftGBC.gridy = 1;
		lowerLeftGBC.insets.top = 5;
		lowerLeftGridBag.setConstraints(levelField2, lowerLeftGBC);
		lowerLeftPanel.add(levelField2);
		
		// Starts at 100 before updateData replaces it with delay.rightFeedback times 100.
		levelSlider2 = new JSlider(SwingConstants.VERTICAL, 0, 100, 100);
		levelSlider2.setMajorTickSpacing(20);
		levelSlider2.setMinorTickSpacing(5);
		levelSlider2.setPaintTicks(true);
		levelSlider2.setPaintLabels(true);
		// Same 0 to 100 labels as levelSlider1.
		levelSlider2.setLabelTable(slider1LevelLabel);
		levelSlider2.setToolTipText(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{9205492692334122191L, 8765638616500505513L, 1548549649454633640L, 7666730989794254594L, 5872577489954075378L}).toString()));
		levelSlider2.addChangeListener(this);
		levelSlider2.addFocusListener(this);
		levelSlider2.addMouseListener(this);
		lowerLeftGBC.gridy = 2;
		lowerLeftGBC.weighty = 1.0D;
		lowerLeftGridBag.setConstraints(levelSlider2, lowerLeftGBC);
		lowerLeftPanel.add(levelSlider2);
		
		JLabel repetitionsLabel2 = new JLabel(effect.getStrings().translate("Repetitions"));
		lowerLeftGBC.gridx = 2;
		lowerLeftGBC.gridy = 0;
		lowerLeftGBC.insets.top = 0;
		lowerLeftGridBag.setConstraints(repetitionsLabel2, lowerLeftGBC);
		lowerLeftPanel.add(repetitionsLabel2);
		
		repetitionsField2 = new JTextField(6);
		repetitionsField2.setToolTipText(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{-3704989163142279202L, 6263482086540299418L, -7491719381075187843L, -6617390909189324670L, 3038144728444891778L, 1883777967467800681L}).toString()));
		repetitionsField2.addActionListener(this);
		repetitionsField2.addFocusListener(this);
		repetitionsField2.addMouseListener(this);
		lowerLeftGBC.gridy = 1;
		lowerLeftGBC.insets.top = 5;
		lowerLeftGridBag.setConstraints(repetitionsField2, lowerLeftGBC);
		lowerLeftPanel.add(repetitionsField2);
		
		repetitionsSlider2 = new JSlider(SwingConstants.VERTICAL, 0, 20, 0);
		// Ticks are spaced 10 apart here, while the shared label table still labels every 5.
		repetitionsSlider2.setMajorTickSpacing(10);
		repetitionsSlider2.setMinorTickSpacing(5);
		repetitionsSlider2.setPaintTicks(true);
		repetitionsSlider2.setPaintLabels(true);
		repetitionsSlider2.setLabelTable(repetitionLabel1);
		repetitionsSlider2.setToolTipText(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{-3704989163142279202L, 6263482086540299418L, -7491719381075187843L, -6617390909189324670L, 3038144728444891778L, 1883777967467800681L}).toString()));
		repetitionsSlider2.addChangeListener(this);
		repetitionsSlider2.addFocusListener(this);
		repetitionsSlider2.addMouseListener(this);
		lowerLeftGBC.gridy = 2;
		lowerLeftGBC.weighty = 1.0D;
		lowerLeftGridBag.setConstraints(repetitionsSlider2, lowerLeftGBC);
		lowerLeftPanel.add(repetitionsSlider2);
		
		// delayGBC.gridx is still 1 from the second heading, so this block lands under it in row
		// 1.
		delayGBC.gridy = 1;
		delayGBC.weighty = 1.0D;
		delayGBC.insets.bottom = 5;
		delayGridBag.setConstraints(lowerLeftPanel, delayGBC);
		delayTab.add(lowerLeftPanel);
		
		JPanel fillerLabel = new JPanel();
		// Column 2 stays empty. This empty panel in column 3 takes all spare width, which pushes
		// the check box panel to the right edge and keeps the delay blocks at the left.
		delayGBC.gridx = 3;
		delayGBC.weightx = 1.0D;
		delayGBC.insets.left = 5;
		delayGridBag.setConstraints(fillerLabel, delayGBC);
		delayTab.add(fillerLabel);
		
		// Holds a caption, the two invert check boxes, a filler that takes all vertical weight,
		// and then the link check box, so the last one sits at the bottom of the column.
		JPanel checkPanel = new JPanel();
		GridBagLayout checkPanelGridBag = new GridBagLayout();
		GridBagConstraints checkPanelGBC = new GridBagConstraints();
		checkPanel.setLayout(checkPanelGridBag);
		
		// No fill here, so the caption and check boxes keep their natural size and sit at the top
		// left of their cells.
		JLabel checkLabel = new JLabel(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{5626131360249662849L, -3473714545416513447L}).toString()));
		checkPanelGBC.gridx = 0;
		checkPanelGBC.gridy = 0;
		checkPanelGBC.weightx = 1.0D;
		checkPanelGBC.weighty = 0.0D;
		checkPanelGBC.anchor = GridBagConstraints.NORTHWEST;
		checkPanelGBC.fill = GridBagConstraints.NONE;
		checkPanelGBC.insets.left = 5;
		checkPanelGridBag.setConstraints(checkLabel, checkPanelGBC);
		checkPanel.add(checkLabel);
		
		// first check
		firstCheck = new JCheckBox(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{9135239162555799845L, 7961035670094022583L}).toString()));
		// Both invert check boxes share one tooltip. A change to either calls itemStateChanged,
		// which writes the new state with true and reloads the panel.
		firstCheck.setToolTipText(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{-1422391634468714246L, -1672041480604001201L, -5709854479207165916L, -8891195009649466966L, 7353961713645177074L, 294965435154595287L, -5134432957894945745L}).toString()));
		firstCheck.addItemListener(this);
		checkPanelGBC.gridy = 1;
		// The larger left inset indents the two invert check boxes under their caption; thirdCheck
		// goes back to an inset of 5.
		checkPanelGBC.insets.left = 10;
		checkPanelGridBag.setConstraints(firstCheck, checkPanelGBC);
		checkPanel.add(firstCheck);
		// second check
		secondCheck = new JCheckBox(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{-5269989592014726034L, -6446469353940065837L}).toString()));
		secondCheck.setToolTipText(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{-1422391634468714246L, -1672041480604001201L, -5709854479207165916L, -8891195009649466966L, 7353961713645177074L, 294965435154595287L, -5134432957894945745L}).toString()));
		secondCheck.addItemListener(this);
		checkPanelGBC.gridy = 2;
		checkPanelGridBag.setConstraints(secondCheck, checkPanelGBC);
		checkPanel.add(secondCheck);
		
		JPanel checkFiller = new JPanel();
		checkPanelGBC.gridy = 3;
		// The filler's vertical weight pushes thirdCheck down; weighty is set back to 0 before
		// thirdCheck is placed.
		checkPanelGBC.weighty = 1.0D;
		checkPanelGridBag.setConstraints(checkFiller, checkPanelGBC);
		checkPanel.add(checkFiller);
		
		// third check
		thirdCheck = new JCheckBox(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{-7295268474900286253L, 5348277371318542787L, 963494547164457291L}).toString()));
		// A longer tooltip of its own; this box drives setLinked rather than either invert setter.
		thirdCheck.setToolTipText(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{1094568414512077148L, 2669949493069596566L, -2647711827159680047L, 718197987479676341L, 4596316566186216204L, -3260587786175618485L, 6869883887538495928L, -3927278899223724789L, 3128637368898037465L}).toString()));
		thirdCheck.addItemListener(this);
		checkPanelGBC.gridy = 4;
		checkPanelGBC.weighty = 0.0D;
		checkPanelGBC.insets.left = 5;
		// The top inset of 40 leaves extra room between the invert boxes and the link check box.
		checkPanelGBC.insets.top = 40;
		checkPanelGridBag.setConstraints(thirdCheck, checkPanelGBC);
		checkPanel.add(thirdCheck);
		
		delayGBC.gridx = 4;
		delayGBC.weightx = 0.0D;
		// The check panel gets no horizontal weight, so it keeps its natural width at the right,
		// next to the filler.
		delayGridBag.setConstraints(checkPanel, delayGBC);
		delayTab.add(checkPanel);
		
		// *****************
		// tap tab
		
		JPanel tapTab = new JPanel();
		// The tap tab places the scrolling tap list in column 0, the button column in column 1 and
		// the six tap parameter pairs in column 2.
		GridBagLayout tapGridBag = new GridBagLayout();
		GridBagConstraints tapGBC = new GridBagConstraints();
		tapTab.setLayout(tapGridBag);
		
		// *******************
		//	tap list panel
		
		tapList = new JList();
		// The prototype value fixes the cell size from one string instead of measuring each entry;
		// updateData fills the list later.
		tapList.setPrototypeCellValue(new LongArrayStringDecoder(new long[]{-6075439828147930936L, 4771848484606508456L, 9140996284423602889L, 5539405301549138612L}).toString());
		// Single selection means getSelectedIndex in valueChanged always names the one tap being
		// edited, or -1.
		tapList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tapList.setToolTipText(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{6358673216445415247L, 6617894369149585736L, -5596360680520619470L, -9187038049224228321L, -5787597622490847188L}).toString()));
		// Selection changes reach valueChanged, which updates delay.selectedTap and the tap
		// controls.
		tapList.addListSelectionListener(this);
		JScrollPane tapListScrollPane = new JScrollPane();
		tapListScrollPane.setViewportView(tapList);
		tapGBC.gridx = 0;
		tapGBC.gridy = 0;
		tapGBC.weightx = 1.0D;
		tapGBC.weighty = 1.0D;
		tapGBC.anchor = GridBagConstraints.NORTHWEST;
		// The list fills its cell both ways and has both weights, so it takes spare width and
		// height, while the button column added next has none.
		tapGBC.fill = GridBagConstraints.BOTH;
		tapGBC.insets.top = 5;
		tapGBC.insets.left = 5;
		tapGBC.insets.bottom = 5;
		tapGridBag.setConstraints(tapListScrollPane, tapGBC);
		tapTab.add(tapListScrollPane);
		
		// **********************
		//	tap button panel
				
		JPanel tapButtonPanel = new JPanel();
		GridBagLayout tapButtonGridBag = new GridBagLayout();
		GridBagConstraints tapButtonGBC = new GridBagConstraints();
		tapButtonPanel.setLayout(tapButtonGridBag);
		
		// This button's action adds a tap through delay.addTap(true); up, down and remove act on
		// delay.selectedTap.
		resetButton = new JButton(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{5106689640091875765L, -3009609717859608083L}).toString()));
		resetButton.setToolTipText(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{-4958760602557023142L, -6634694363259525027L, 8434040923747473934L}).toString()));
		resetButton.addActionListener(this);
		tapButtonGBC.gridx = 0;
		tapButtonGBC.gridy = 0;
		tapButtonGBC.weightx = 1.0D;
		tapButtonGBC.weighty = 0.0D;
		tapButtonGBC.anchor = GridBagConstraints.NORTHWEST;
		tapButtonGBC.fill = GridBagConstraints.HORIZONTAL;
		tapButtonGridBag.setConstraints(resetButton, tapButtonGBC);
		tapButtonPanel.add(resetButton);
		
		upButton = new JButton(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{-3893351183808236530L, -8380043826439787939L}).toString()));
		// Moves the selected tap one place up through delay.moveTapUp in actionPerformed.
		upButton.setToolTipText(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{4044864610243838181L, -1430499030075952570L, 2451777904798416718L, -193753418026970187L, 5346832061956421736L, -8385271794727205931L}).toString()));
		upButton.addActionListener(this);
		tapButtonGBC.gridy = 1;
		tapButtonGBC.insets.top = 5;
		tapButtonGridBag.setConstraints(upButton, tapButtonGBC);
		tapButtonPanel.add(upButton);
		
		downButton = new JButton(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{1027943219730053909L, 2626345105751064263L}).toString()));
		// Moves the selected tap one place down through delay.moveTapDown in actionPerformed.
		downButton.setToolTipText(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{-6716330046945596928L, -5779476070460125584L, 3252887611237893776L, 7029625386364439518L, 9087867457618755386L, 2435253356929673887L}).toString()));
		downButton.addActionListener(this);
		tapButtonGBC.gridy = 2;
		tapButtonGridBag.setConstraints(downButton, tapButtonGBC);
		tapButtonPanel.add(downButton);
		
		removeButton = new JButton(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{4026755283217689649L, -6379143227027793416L}).toString()));
		// Deletes the selected tap through delay.deleteTap in actionPerformed.
		removeButton.setToolTipText(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{-4293428308546422343L, -4354091237655940166L, -603104482843869083L, 1174960830678307561L, 2000150920230848519L}).toString()));
		removeButton.addActionListener(this);
		tapButtonGBC.gridy = 3;
		tapButtonGridBag.setConstraints(removeButton, tapButtonGBC);
		tapButtonPanel.add(removeButton);
		
		// A filler with vertical weight keeps the four buttons together at the top of their
		// column.
		JPanel tapButtonFiller = new JPanel();
		tapButtonGBC.gridy = 4;
		tapButtonGBC.weighty = 1.0D;
		tapButtonGridBag.setConstraints(tapButtonFiller, tapButtonGBC);
		tapButtonPanel.add(tapButtonFiller);
		
		// The row and insets carry over from the list's constraints, so the button column shares
		// row 0 and the same top and bottom insets.
		tapGBC.gridx = 1;
		tapGBC.weightx = 0.0D;
		tapGridBag.setConstraints(tapButtonPanel, tapGBC);
		tapTab.add(tapButtonPanel);
		
		// *******************
		//	tap parameter panel
				
		JPanel tap2Panel = new JPanel();
		// Six columns, each holding a caption, a second caption, a field and a slider. Column 3
		// has a left inset of 20 that splits them into two groups of three.
		GridBagLayout tap2GridBag = new GridBagLayout();
		GridBagConstraints tap2GBC = new GridBagConstraints();
		tap2Panel.setLayout(tap2GridBag);
		
		JLabel tap1Level = new JLabel(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{5813972786558187683L, -4542107623378278370L}).toString()));
		tap2GBC.gridx = 0;
		tap2GBC.gridy = 0;
		tap2GBC.weightx = 0.0D;
		tap2GBC.weighty = 0.0D;
		tap2GBC.anchor = GridBagConstraints.NORTHWEST;
		tap2GBC.fill = GridBagConstraints.HORIZONTAL;
		tap2GridBag.setConstraints(tap1Level, tap2GBC);
		tap2Panel.add(tap1Level);
		
		// The second caption in each column sits in row 1, above the field; columns 1 and 4 share
		// one text, and the other four share another.
		JLabel tap1Hover = new JLabel(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{2209829892179492388L, 7512674903784063199L, 2954966835761706525L}).toString()));
		tap2GBC.gridy = 1;
		tap2GBC.insets.top = 5;
		tap2GridBag.setConstraints(tap1Hover, tap2GBC);
		tap2Panel.add(tap1Hover);
		
		// Tap fields register only action and focus listeners, without the mouse listener, so a
		// right click here opens no automation popup.
		tapParam1Field = new JTextField(6);
		tapParam1Field.setToolTipText(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{-2731920070382758225L, -1072101938828153881L, 2089518029488986062L, -5208468285878546467L}).toString()));
		tapParam1Field.addActionListener(this);
		tapParam1Field.addFocusListener(this);
		tap2GBC.gridy = 2;
		tap2GridBag.setConstraints(tapParam1Field, tap2GBC);
		tap2Panel.add(tapParam1Field);
		
		// Position 300 becomes 0.3 for setTap1Level of the selected tap.
		tapParam1Slider = new JSlider(SwingConstants.VERTICAL, 0, 1000, 0);
		tapParam1Slider.setMajorTickSpacing(200);
		tapParam1Slider.setMinorTickSpacing(50);
		tapParam1Slider.setPaintTicks(true);
		tapParam1Slider.setPaintLabels(true);
		tapParam1Slider.setPreferredSize(new Dimension(50, 150));
		tapParam1Slider.setLabelTable(slider1DelayLabel);
		tapParam1Slider.setToolTipText(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{-2731920070382758225L, -1072101938828153881L, 2089518029488986062L, -5208468285878546467L}).toString()));
		tapParam1Slider.addChangeListener(this);
		tapParam1Slider.addFocusListener(this);
		tap2GBC.gridy = 3;
		tap2GBC.weighty = 1.0D;
		// Sliders fill vertically while captions and fields fill horizontally, so fill is switched
		// back for each caption that follows.
		tap2GBC.fill = GridBagConstraints.VERTICAL;
		tap2GridBag.setConstraints(tapParam1Slider, tap2GBC);
		tap2Panel.add(tapParam1Slider);
		
		JLabel tap2Level = new JLabel(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{-5217996396480446173L, 8639230693879370202L}).toString()));
		tap2GBC.gridx = 1;
		tap2GBC.gridy = 0;
		tap2GBC.weighty = 0.0D;
		tap2GBC.insets.left = 5;
		tap2GBC.insets.top = 0;
		tap2GBC.fill = GridBagConstraints.HORIZONTAL;
		tap2GridBag.setConstraints(tap2Level, tap2GBC);
		tap2Panel.add(tap2Level);
		
		JLabel tap2Hover = new JLabel(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{-5003550969026879963L, -1585381524029027973L, 1714587976522655383L}).toString()));
		tap2GBC.gridy = 1;
		tap2GBC.insets.top = 5;
		tap2GridBag.setConstraints(tap2Hover, tap2GBC);
		tap2Panel.add(tap2Hover);
		
		tapParam2Field = new JTextField(6);
		tapParam2Field.setToolTipText(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{4732249240887611479L, 4327651869117031718L, -1092039355914684789L, 3488024777279799407L, 4673352597773419791L}).toString()));
		tapParam2Field.addActionListener(this);
		tapParam2Field.addFocusListener(this);
		tap2GBC.gridy = 2;
		tap2GridBag.setConstraints(tapParam2Field, tap2GBC);
		tap2Panel.add(tapParam2Field);
		
		// Percentage scale: position 75 is stored as 0.75 through setTap3Level.
		tapParam2Slider = new JSlider(SwingConstants.VERTICAL, 0, 100, 100);
		tapParam2Slider.setMajorTickSpacing(20);
		tapParam2Slider.setMinorTickSpacing(5);
		tapParam2Slider.setPaintTicks(true);
		tapParam2Slider.setPaintLabels(true);
		tapParam2Slider.setLabelTable(slider1LevelLabel);
		tapParam2Slider.setToolTipText(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{4732249240887611479L, 4327651869117031718L, -1092039355914684789L, 3488024777279799407L, 4673352597773419791L}).toString()));
		tapParam2Slider.addChangeListener(this);
		tapParam2Slider.addFocusListener(this);
		tap2GBC.gridy = 3;
		tap2GBC.weighty = 1.0D;
		tap2GBC.fill = GridBagConstraints.VERTICAL;
		tap2GridBag.setConstraints(tapParam2Slider, tap2GBC);
		tap2Panel.add(tapParam2Slider);
		
		JLabel tap1Label = new JLabel(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{1626017526545301300L, 7795855361838426624L}).toString()));
		tap2GBC.gridx = 2;
		tap2GBC.gridy = 0;
		tap2GBC.weighty = 0.0D;
		tap2GBC.fill = GridBagConstraints.HORIZONTAL;
		tap2GBC.insets.top = 0;
		tap2GridBag.setConstraints(tap1Label, tap2GBC);
		tap2Panel.add(tap1Label);
		
		// tap2Hover is reassigned for each column. Each assignment creates a new label, so every
		// column gets its own component.
		tap2Hover = new JLabel(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{-5003550969026879963L, -1585381524029027973L, 1714587976522655383L}).toString()));
		tap2GBC.gridy = 1;
		tap2GBC.insets.top = 5;
		tap2GridBag.setConstraints(tap2Hover, tap2GBC);
		tap2Panel.add(tap2Hover);
		
		tapParam3Field = new JTextField(6);
		tapParam3Field.setToolTipText(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{-1964899730555266374L, 2621966921088017707L, -7106718854428684882L, 124468666016537465L, -5951877906207136945L}).toString()));
		tapParam3Field.addActionListener(this);
		tapParam3Field.addFocusListener(this);
		tap2GBC.gridy = 2;
		tap2GridBag.setConstraints(tapParam3Field, tap2GBC);
		tap2Panel.add(tapParam3Field);
		
		// Drives setTap5Level; updateTapFields disables it when the selected tap is the last one.
		tapParam3Slider = new JSlider(SwingConstants.VERTICAL, 0, 100, 100);
		tapParam3Slider.setMajorTickSpacing(20);
		tapParam3Slider.setMinorTickSpacing(5);
		tapParam3Slider.setPaintTicks(true);
		tapParam3Slider.setPaintLabels(true);
		tapParam3Slider.setLabelTable(slider1LevelLabel);
		tapParam3Slider.setToolTipText(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{-1964899730555266374L, 2621966921088017707L, -7106718854428684882L, 124468666016537465L, -5951877906207136945L}).toString()));
		tapParam3Slider.addChangeListener(this);
		tapParam3Slider.addFocusListener(this);
		tap2GBC.gridy = 3;
		tap2GBC.weighty = 1.0D;
		tap2GBC.fill = GridBagConstraints.VERTICAL;
		tap2GridBag.setConstraints(tapParam3Slider, tap2GBC);
		tap2Panel.add(tapParam3Slider);
		
		JLabel tap1Pan = new JLabel(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{6339958985067801965L, -7033702811952200284L}).toString()));
		tap2GBC.gridx = 3;
		tap2GBC.gridy = 0;
		tap2GBC.weighty = 0.0D;
		tap2GBC.insets.top = 0;
		// The wider left inset separates the second group of three columns from the first.
		tap2GBC.insets.left = 20;
		tap2GBC.fill = GridBagConstraints.HORIZONTAL;
		tap2GridBag.setConstraints(tap1Pan, tap2GBC);
		tap2Panel.add(tap1Pan);
		
		tap2Hover = new JLabel(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{2209829892179492388L, 7512674903784063199L, 2954966835761706525L}).toString()));
		tap2GBC.gridy = 1;
		tap2GBC.insets.top = 5;
		tap2GridBag.setConstraints(tap2Hover, tap2GBC);
		tap2Panel.add(tap2Hover);
		
		tapParam4Field = new JTextField(6);
		tapParam4Field.setToolTipText(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{-2731920070382758225L, -1072101938828153881L, 2089518029488986062L, -5208468285878546467L}).toString()));
		tapParam4Field.addActionListener(this);
		tapParam4Field.addFocusListener(this);
		tap2GBC.gridy = 2;
		tap2GridBag.setConstraints(tapParam4Field, tap2GBC);
		tap2Panel.add(tapParam4Field);
		
		// Same 0 to 1000 scale as tapParam1Slider, but the value goes to setTap2Level.
		tapParam4Slider = new JSlider(SwingConstants.VERTICAL, 0, 1000, 0);
		tapParam4Slider.setMajorTickSpacing(200);
		tapParam4Slider.setMinorTickSpacing(50);
		tapParam4Slider.setPaintTicks(true);
		tapParam4Slider.setPaintLabels(true);
		tapParam4Slider.setPreferredSize(new Dimension(50, 150));
		tapParam4Slider.setLabelTable(slider1DelayLabel);
		tapParam4Slider.setToolTipText(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{-2731920070382758225L, -1072101938828153881L, 2089518029488986062L, -5208468285878546467L}).toString()));
		tapParam4Slider.addChangeListener(this);
		tapParam4Slider.addFocusListener(this);
		tap2GBC.gridy = 3;
		tap2GBC.weighty = 1.0D;
		tap2GBC.fill = GridBagConstraints.VERTICAL;
		tap2GridBag.setConstraints(tapParam4Slider, tap2GBC);
		tap2Panel.add(tapParam4Slider);
		
		JLabel tap2Label = new JLabel(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{-5217996396480446173L, 8639230693879370202L}).toString()));
		tap2GBC.gridx = 4;
		tap2GBC.gridy = 0;
		tap2GBC.insets.top = 0;
		tap2GBC.insets.left = 5;
		tap2GBC.weighty = 0.0D;
		tap2GBC.fill = GridBagConstraints.HORIZONTAL;
		tap2GridBag.setConstraints(tap2Label, tap2GBC);
		tap2Panel.add(tap2Label);
		
		tap2Hover = new JLabel(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{-5003550969026879963L, -1585381524029027973L, 1714587976522655383L}).toString()));
		tap2GBC.gridy = 1;
		tap2GBC.insets.top = 5;
		tap2GridBag.setConstraints(tap2Hover, tap2GBC);
		tap2Panel.add(tap2Hover);
		
		tapParam5Field = new JTextField(6);
		tapParam5Field.setToolTipText(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{4732249240887611479L, 4327651869117031718L, -1092039355914684789L, 3488024777279799407L, 4673352597773419791L}).toString()));
		tapParam5Field.addActionListener(this);
		tapParam5Field.addFocusListener(this);
		tap2GBC.gridy = 2;
		tap2GridBag.setConstraints(tapParam5Field, tap2GBC);
		tap2Panel.add(tapParam5Field);
		
		// Drives setTap4Level on a percentage scale.
		tapParam5Slider = new JSlider(SwingConstants.VERTICAL, 0, 100, 100);
		tapParam5Slider.setMajorTickSpacing(20);
		tapParam5Slider.setMinorTickSpacing(5);
		tapParam5Slider.setPaintTicks(true);
		tapParam5Slider.setPaintLabels(true);
		tapParam5Slider.setLabelTable(slider1LevelLabel);
		tapParam5Slider.setToolTipText(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{4732249240887611479L, 4327651869117031718L, -1092039355914684789L, 3488024777279799407L, 4673352597773419791L}).toString()));
		tapParam5Slider.addChangeListener(this);
		tapParam5Slider.addFocusListener(this);
		tap2GBC.gridy = 3;
		tap2GBC.weighty = 1.0D;
		tap2GBC.fill = GridBagConstraints.VERTICAL;
		tap2GridBag.setConstraints(tapParam5Slider, tap2GBC);
		tap2Panel.add(tapParam5Slider);
		
		JLabel tap3Label = new JLabel(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{-1815758901915065410L, 3206844174707637498L}).toString()));
		tap2GBC.gridx = 5;
		tap2GBC.gridy = 0;
		tap2GBC.weighty = 0.0D;
		tap2GBC.fill = GridBagConstraints.HORIZONTAL;
		tap2GBC.insets.top = 0;
		tap2GridBag.setConstraints(tap3Label, tap2GBC);
		tap2Panel.add(tap3Label);
		
		tap2Hover = new JLabel(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{-5003550969026879963L, -1585381524029027973L, 1714587976522655383L}).toString()));
		tap2GBC.gridy = 1;
		tap2GBC.insets.top = 5;
		tap2GridBag.setConstraints(tap2Hover, tap2GBC);
		tap2Panel.add(tap2Hover);
		
		tapParam6Field = new JTextField(6);
		tapParam6Field.setToolTipText(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{-1964899730555266374L, 2621966921088017707L, -7106718854428684882L, 124468666016537465L, -5951877906207136945L}).toString()));
		tapParam6Field.addActionListener(this);
		tapParam6Field.addFocusListener(this);
		tap2GBC.gridy = 2;
		tap2GridBag.setConstraints(tapParam6Field, tap2GBC);
		tap2Panel.add(tapParam6Field);
		
		// Like tapParam3Slider, this pair is disabled by updateTapFields when the selected tap is
		// the last one in delay.taps.
		tapParam6Slider = new JSlider(SwingConstants.VERTICAL, 0, 100, 100);
		tapParam6Slider.setMajorTickSpacing(20);
		tapParam6Slider.setMinorTickSpacing(5);
		tapParam6Slider.setPaintTicks(true);
		tapParam6Slider.setPaintLabels(true);
		tapParam6Slider.setLabelTable(slider1LevelLabel);
		tapParam6Slider.setToolTipText(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{-1964899730555266374L, 2621966921088017707L, -7106718854428684882L, 124468666016537465L, -5951877906207136945L}).toString()));
		tapParam6Slider.addChangeListener(this);
		tapParam6Slider.addFocusListener(this);
		tap2GBC.gridy = 3;
		tap2GBC.weighty = 1.0D;
		tap2GBC.fill = GridBagConstraints.VERTICAL;
		tap2GridBag.setConstraints(tapParam6Slider, tap2GBC);
		tap2Panel.add(tapParam6Slider);
		
		// The parameter block takes column 2, with the row and weights left from the list's
		// constraints plus extra left and right insets.
		tapGBC.gridx = 2;
		tapGBC.insets.left = 20;
		tapGBC.insets.right = 5;
		tapGridBag.setConstraints(tap2Panel, tapGBC);
		tapTab.add(tap2Panel);
		
		// *******************
		// tap graph tab
				
		JPanel tap3Panel = new JPanel();
		// The graph tab gives the graph all spare space in column 0 and places the spread, dry and
		// wet pairs in column 1 with no horizontal weight.
		GridBagLayout tapAutoGridBag = new GridBagLayout();
		GridBagConstraints tapAutoGBC = new GridBagConstraints();
		tap3Panel.setLayout(tapAutoGridBag);
		
		// ****************
		// the tap graph panel
		
		tapGraph = new MultitapDelayGraphPanel(this, effect);
		tapAutoGBC.gridx = 0;
		tapAutoGBC.gridy = 0;
		tapAutoGBC.weightx = 1.0D;
		tapAutoGBC.weighty = 1.0D;
		tapAutoGBC.anchor = GridBagConstraints.NORTHWEST;
		tapAutoGBC.fill = GridBagConstraints.BOTH;
		// With both weights at 1 and fill BOTH, the graph grows with the tab while the controls
		// beside it keep their size.
		tapAutoGridBag.setConstraints(tapGraph, tapAutoGBC);
		tap3Panel.add(tapGraph);

		// ****************
		// the upper right panel
		
		JPanel upperRightPanel = new JPanel();
		// Three columns: spread in column 0, dry mix in column 1 and wet mix in column 2, each
		// with captions above a field and a slider.
		GridBagLayout upperRightGridBag = new GridBagLayout();
		GridBagConstraints upperRightGBC = new GridBagConstraints();
		upperRightPanel.setLayout(upperRightGridBag);
		
		JLabel spreadLabel = new JLabel(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{-2203945146731811314L, -4081528156814758936L}).toString()));
		upperRightGBC.gridx = 0;
		upperRightGBC.gridy = 0;
		upperRightGBC.weightx = 1.0D;
		upperRightGBC.weighty = 0.0D;
		upperRightGBC.anchor = GridBagConstraints.NORTHWEST;
		upperRightGBC.fill = GridBagConstraints.BOTH;
		upperRightGridBag.setConstraints(spreadLabel, upperRightGBC);
		upperRightPanel.add(spreadLabel);
		
		// A second caption line under the spread heading, in row 1.
		JLabel noLabel = new JLabel(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{-1447848264512873773L, 4216063084390663088L}).toString()));
		upperRightGBC.gridy = 1;
		upperRightGridBag.setConstraints(noLabel, upperRightGBC);
		upperRightPanel.add(noLabel);
		
		spreadField = new JTextField(6);
		// Like the other global fields, spread registers a mouse listener, so a right click opens
		// its automation popup at index 6.
		spreadField.setToolTipText(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{1301839899366196101L, -2994151258847589735L, 1760415835614343405L, -8078470151405515085L, -4895737519066390704L, -5433883964775143804L}).toString()));
		spreadField.addActionListener(this);
		spreadField.addFocusListener(this);
		spreadField.addMouseListener(this);
		upperRightGBC.gridy = 2;
		upperRightGBC.insets.top = 5;
		upperRightGridBag.setConstraints(spreadField, upperRightGBC);
		upperRightPanel.add(spreadField);
		
		// Labels every 25 on the 0 to 100 spread range, matching the major tick spacing below.
		Hashtable spreadHashTable = new Hashtable();
		spreadHashTable.put(0, new SmallLabel("0"));
		spreadHashTable.put(25, new SmallLabel("25"));
		spreadHashTable.put(50, new SmallLabel("50"));
		spreadHashTable.put(75, new SmallLabel("75"));
		spreadHashTable.put(100, new SmallLabel("100"));
		spreadSlider = new JSlider(SwingConstants.VERTICAL, 0, 100, 0);
		spreadSlider.setMajorTickSpacing(25);
		spreadSlider.setMinorTickSpacing(5);
		spreadSlider.setPaintTicks(true);
		spreadSlider.setPaintLabels(true);
		spreadSlider.setLabelTable(spreadHashTable);
		spreadSlider.setToolTipText(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{1301839899366196101L, -2994151258847589735L, 1760415835614343405L, -8078470151405515085L, -4895737519066390704L, -5433883964775143804L}).toString()));
		spreadSlider.addChangeListener(this);
		spreadSlider.addFocusListener(this);
		spreadSlider.addMouseListener(this);
		upperRightGBC.gridy = 3;
		upperRightGBC.weighty = 1.0D;
		upperRightGBC.insets.bottom = 5;
		upperRightGridBag.setConstraints(spreadSlider, upperRightGBC);
		upperRightPanel.add(spreadSlider);
		
		JLabel dryMixLabel = new JLabel(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{4609681695729661987L, -7821912689760891450L}).toString()));
		upperRightGBC.gridx = 1;
		upperRightGBC.gridy = 0;
		upperRightGBC.weighty = 0.0D;
		// Horizontal weight is cleared after the spread column, so only that column widens.
		upperRightGBC.weightx = 0.0D;
		upperRightGBC.insets.left = 20;
		upperRightGBC.insets.top = 0;
		upperRightGBC.insets.bottom = 0;
		upperRightGBC.anchor = GridBagConstraints.NORTHWEST;
		upperRightGBC.fill = GridBagConstraints.VERTICAL;
		upperRightGridBag.setConstraints(dryMixLabel, upperRightGBC);
		upperRightPanel.add(dryMixLabel);
		
		dryMixField = new JTextField(6);
		dryMixField.setToolTipText(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{-8813849804855657815L, -2569149120516594666L, -2886245735083546771L}).toString()));
		dryMixField.addActionListener(this);
		dryMixField.addFocusListener(this);
		dryMixField.addMouseListener(this);
		upperRightGBC.gridy = 2;
		upperRightGBC.insets.top = 5;
		upperRightGridBag.setConstraints(dryMixField, upperRightGBC);
		upperRightPanel.add(dryMixField);
		
		// One label table shared by the dry and wet sliders, with labels every 20 from 0 to 100.
		Hashtable drywetHashTable = new Hashtable();
		drywetHashTable.put(0, new SmallLabel("0"));
		drywetHashTable.put(20, new SmallLabel("20"));
		drywetHashTable.put(40, new SmallLabel("40"));
		drywetHashTable.put(60, new SmallLabel("60"));
		drywetHashTable.put(80, new SmallLabel("80"));
		drywetHashTable.put(100, new SmallLabel("100"));
		// The start value of 100 is replaced by delay.dryMix times 100 in updateData.
		drySlider = new JSlider(SwingConstants.VERTICAL, 0, 100, 100);
		drySlider.setMajorTickSpacing(20);
		drySlider.setMinorTickSpacing(5);
		drySlider.setPaintTicks(true);
		drySlider.setPaintLabels(true);
		drySlider.setLabelTable(drywetHashTable);
		drySlider.setToolTipText(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{-8813849804855657815L, -2569149120516594666L, -2886245735083546771L}).toString()));
		drySlider.addChangeListener(this);
		drySlider.addFocusListener(this);
		drySlider.addMouseListener(this);
		upperRightGBC.gridy = 3;
		upperRightGBC.weighty = 1.0D;
		upperRightGBC.insets.bottom = 5;
		upperRightGridBag.setConstraints(drySlider, upperRightGBC);
		upperRightPanel.add(drySlider);
		
		JLabel wetMixLabel = new JLabel(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{4232350357398654438L, -1056492197230039016L}).toString()));
		upperRightGBC.gridx = 2;
		upperRightGBC.gridy = 0;
		upperRightGBC.weighty = 0.0D;
		upperRightGBC.insets.top = 0;
		upperRightGBC.insets.left = 5;
		upperRightGBC.insets.right = 5;
		upperRightGBC.insets.bottom = 0;
		upperRightGridBag.setConstraints(wetMixLabel, upperRightGBC);
		upperRightPanel.add(wetMixLabel);
		
		wetMixField = new JTextField(6);
		wetMixField.setToolTipText(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{-1101734229110633275L, 5759325182379819598L, 8596763271355329208L}).toString()));
		wetMixField.addActionListener(this);
		wetMixField.addFocusListener(this);
		wetMixField.addMouseListener(this);
		upperRightGBC.gridy = 2;
		upperRightGBC.insets.top = 5;
		upperRightGridBag.setConstraints(wetMixField, upperRightGBC);
		upperRightPanel.add(wetMixField);
		
		// Also starts at 100 and is overwritten from delay.wetMix in updateData.
		wetSlider = new JSlider(SwingConstants.VERTICAL, 0, 100, 100);
		wetSlider.setMajorTickSpacing(20);
		wetSlider.setMinorTickSpacing(5);
		wetSlider.setPaintTicks(true);
		wetSlider.setPaintLabels(true);
		wetSlider.setLabelTable(drywetHashTable);
		wetSlider.setToolTipText(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{-1101734229110633275L, 5759325182379819598L, 8596763271355329208L}).toString()));
		wetSlider.addChangeListener(this);
		wetSlider.addFocusListener(this);
		wetSlider.addMouseListener(this);
		upperRightGBC.gridy = 3;
		upperRightGBC.weighty = 1.0D;
		upperRightGBC.insets.bottom = 5;
		upperRightGridBag.setConstraints(wetSlider, upperRightGBC);
		upperRightPanel.add(wetSlider);
		
		tapAutoGBC.gridx = 1;
		tapAutoGBC.weightx = 0.0D;
		tapAutoGBC.insets.left = 5;
		tapAutoGridBag.setConstraints(upperRightPanel, tapAutoGBC);
		tap3Panel.add(upperRightPanel);
		
		// *******************
		// tabbed pane
		
		tabbedPane = new JTabbedPane();
		// Tab order is global delay settings, then tap settings, then the graph with spread and
		// mix.
		tabbedPane.addTab(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{-8282434945070888632L, 7313501975906262716L}).toString()), delayTab);
		tabbedPane.addTab(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{8299105976206045692L, -1824454003690247370L, -8788561746772690385L}).toString()), tapTab);
		tabbedPane.addTab(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{-5098649952931656324L, 6276600094171513881L}).toString()), tap3Panel);
		
		GridBagLayout autoPanelGridBag = new GridBagLayout();
		GridBagConstraints autoPanelGBC = new GridBagConstraints();
		// The outer panel holds only the tabbed pane, which fills it in both directions.
		setLayout(autoPanelGridBag);
		
		autoPanelGBC.gridx = 0;
		autoPanelGBC.gridy = 0;
		autoPanelGBC.weighty = 1.0D;
		autoPanelGBC.weightx = 1.0D;
		autoPanelGBC.fill = GridBagConstraints.BOTH;
		autoPanelGBC.anchor = GridBagConstraints.NORTHWEST;
		autoPanelGridBag.setConstraints(tabbedPane, autoPanelGBC);
		add(tabbedPane);
		
		popupMenu = new JPopupMenu();
		// JPopupMenu.add with a string creates and returns the menu item. It is kept here so
		// actionPerformed can recognise it and showAutomationMenu can show or hide it.
		enableItem = popupMenu.add(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{1034803758684860771L, 4209646436023784365L, 683783342693354562L}).toString()));
		enableItem.addActionListener(this);
		disableItem = popupMenu.add(effect.getStrings().translate(new LongArrayStringDecoder(new long[]{-5777802930370123489L, -4800707568967915401L, -1141421118009138051L, 2471609691690518909L}).toString()));
		disableItem.addActionListener(this);
		// No automation is selected until the popup is first opened.
		automation = null;
		
		delay = effect;
		
		// A focus traversal policy specific to this panel is installed, built with this panel.
		setFocusTraversalPolicy(new MultitapDelayPanel$FocusPolicy(this, (byte) 0));
		
		// Fills every control from the effect; before this the fields are empty and the sliders
		// show their constructor defaults.
		updateData();

	}
	
	
	/**
	 * Turns slider movement into live edits. Each branch scales the slider position into the
	 * effect's units, calls the setter with false and reloads the panel through updateData. The
	 * repetition and spread sliders pass their integer position unscaled.
	 */
	public void stateChanged(ChangeEvent e)
	{
		if (e.getSource() == tapParam1Slider)
		{
			// Only a slider that holds focus writes to the effect. The setValue calls that
			// updateData makes on the other sliders also fire change events, and this check keeps
			// them from writing back.
			if (tapParam1Slider.hasFocus())
			{
				// Example: position 300 is divided by 1000 to give 0.3, which becomes the first
				// level of the tap at delay.selectedTap.
				delay.getTap(delay.selectedTap).setTap1Level((float)tapParam1Slider.getValue() / 1000.0F, false);
				
				updateData();
			}
		}
		else if (e.getSource() == tapParam4Slider)
		{
			if (tapParam4Slider.hasFocus())
			{
				// Column 4 uses the 0 to 1000 scale and writes the tap's second level.
				delay.getTap(delay.selectedTap).setTap2Level((float)tapParam4Slider.getValue() / 1000.0F, false);
				
				updateData();
			}
		}
		else if (e.getSource() == tapParam2Slider)
		{
			if (tapParam2Slider.hasFocus())
			{
				// Column 2 is a percentage: position 60 stores 0.6 as the tap's third level.
				delay.getTap(delay.selectedTap).setTap3Level((float)tapParam2Slider.getValue() / 100.0F, false);
				
				updateData();
			}
		}
		else if (e.getSource() == tapParam5Slider)
		{
			if (tapParam5Slider.hasFocus())
			{
				// Column 5 writes the tap's fourth level as a fraction of 100.
				delay.getTap(delay.selectedTap).setTap4Level((float)tapParam5Slider.getValue() / 100.0F, false);
				
				updateData();
			}
		}
		else if (e.getSource() == tapParam3Slider)
		{
			if (tapParam3Slider.hasFocus())
			{
				// Column 3 writes the fifth level; this slider is disabled when the last tap is
				// selected.
				delay.getTap(delay.selectedTap).setTap5Level((float)tapParam3Slider.getValue() / 100.0F, false);
				
				updateData();
			}
		}
		else if (e.getSource() == tapParam6Slider)
		{
			if (tapParam6Slider.hasFocus())
			{
				// Column 6 writes the sixth level and is disabled for the last tap like column 3.
				delay.getTap(delay.selectedTap).setTap6Level((float)tapParam6Slider.getValue() / 100.0F, false);
				
				updateData();
			}
		}
		else if (e.getSource() == delaySlider1)
		{
			if (delaySlider1.hasFocus())
			{
				// Position 250 becomes a left delay of 0.25.
				delay.setLeftDelay((float)delaySlider1.getValue() / 1000.0F, false);
				
				updateData();
			}
		}
		else if (e.getSource() == delaySlider2)
		{
			if (delaySlider2.hasFocus())
			{
				// Right delay on the same 0 to 1000 scale.
				delay.setRightDelay((float)delaySlider2.getValue() / 1000.0F, false);
				
				updateData();
			}
		}
		else if (e.getSource() == levelSlider1)
		{
			if (levelSlider1.hasFocus())
			{
				// Position 40 stores a left feedback of 0.4.
				delay.setLeftFeedback((float)levelSlider1.getValue() / 100.0F, false);
				
				updateData();
			}
		}
		else if (e.getSource() == levelSlider2)
		{
			if (levelSlider2.hasFocus())
			{
				delay.setRightFeedback((float)levelSlider2.getValue() / 100.0F, false);
				
				updateData();
			}
		}
		else if (e.getSource() == repetitionsSlider1)
		{
			if (repetitionsSlider1.hasFocus())
			{
				// The position is a whole count and goes to setLeftTaps unscaled.
				delay.setLeftTaps(repetitionsSlider1.getValue(), false);
				
				updateData();
			}
		}
		else if (e.getSource() == repetitionsSlider2)
		{
			if (repetitionsSlider2.hasFocus())
			{
				delay.setRightTaps(repetitionsSlider2.getValue(), false);
				
				updateData();
			}
		}
		else if (e.getSource() == spreadSlider)
		{
			if (spreadSlider.hasFocus())
			{
				// The spread position goes to setMaxTaps unscaled, from 0 to 100.
				delay.setMaxTaps(spreadSlider.getValue(), false);
				
				updateData();
			}
		}
		else if (e.getSource() == drySlider)
		{
			if (drySlider.hasFocus())
			{
				// Position 80 stores a dry mix of 0.8.
				delay.setDryMix((float)drySlider.getValue() / 100.0F, false);
				
				updateData();
			}
		}
		else if (e.getSource() == wetSlider)
		{
			if (wetSlider.hasFocus())
			{
				// Wet mix uses the same percentage scaling as dry mix.
				delay.setWetMix((float)wetSlider.getValue() / 100.0F, false);
				
				updateData();
			}
		}
	}

	/**
	 * Handles Enter in the text fields and clicks on buttons and menu items. A field value is
	 * parsed, scaled and range-checked. A valid value is written with false and the panel
	 * reloaded. An invalid value only moves focus to the matching slider, which makes the field
	 * lose focus so that focusLost reports the error. Buttons and menu items act at once.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == tapParam1Field)
		{
			try
			{
				// Float.parseFloat accepts decimals, so "250.5" becomes 0.2505 before the range
				// check.
				float value = Float.parseFloat(tapParam1Field.getText()) / 1000.0F;
				// The scaled value must lie in 0 to 1: "1000" gives 1.0 and is accepted, while
				// "1200" gives 1.2 and is rejected.
				if (value < 0.0F || value > 1.0F)
				{
					// Moving focus away from the field makes focusLost run for it. focusLost
					// re-reads the same text, shows the error dialog and returns focus to the
					// field.
					tapParam1Slider.grabFocus();
					return;
				}
				// The false flag marks a live edit; when the field later loses focus, the same
				// text is committed again with true.
				delay.getTap(delay.selectedTap).setTap1Level(value, false);
				updateData();
			}
			catch (NumberFormatException ex) { tapParam1Slider.grabFocus(); }
		}
		else if (e.getSource() == tapParam4Field)
		{
			try
			{
				// Column 4 uses the same thousandths scale and writes the second level.
				float value = Float.parseFloat(tapParam4Field.getText()) / 1000.0F;
				if (value < 0.0F || value > 1.0F)
				{
					tapParam4Slider.grabFocus();
					return;
				}
				delay.getTap(delay.selectedTap).setTap2Level(value, false);
				updateData();
			}
			catch (NumberFormatException ex) { tapParam4Slider.grabFocus(); }
		}
		else if (e.getSource() == tapParam2Field)
		{
			try
			{
				// Entries are percentages, so "80" becomes 0.8, while "150" becomes 1.5 and is
				// rejected.
				float value = Float.parseFloat(tapParam2Field.getText()) / 100.0F;
				if (value < 0.0F || value > 1.0F)
				{
					tapParam2Slider.grabFocus();
					return;
				}
				delay.getTap(delay.selectedTap).setTap3Level(value, false);
				updateData();
			}
			catch (NumberFormatException ex) { tapParam2Slider.grabFocus(); }
		}
		else if (e.getSource() == tapParam5Field)
		{
			try
			{
				float value = Float.parseFloat(tapParam5Field.getText()) / 100.0F;
				if (value < 0.0F || value > 1.0F)
				{
					tapParam5Slider.grabFocus();
					return;
				}
				delay.getTap(delay.selectedTap).setTap4Level(value, false);
				updateData();
			}
			catch (NumberFormatException ex) { tapParam5Slider.grabFocus(); }
		}
		else if (e.getSource() == tapParam3Field)
		{
			try
			{
				float value = Float.parseFloat(tapParam3Field.getText()) / 100.0F;
				if (value < 0.0F || value > 1.0F)
				{
					tapParam3Slider.grabFocus();
					return;
				}
				delay.getTap(delay.selectedTap).setTap5Level(value, false);
				updateData();
			}
			catch (NumberFormatException ex) { tapParam3Slider.grabFocus(); }
		}
		else if (e.getSource() == tapParam6Field)
		{
			try
			{
				float value = Float.parseFloat(tapParam6Field.getText()) / 100.0F;
				if (value < 0.0F || value > 1.0F)
				{
					tapParam6Slider.grabFocus();
					return;
				}
				delay.getTap(delay.selectedTap).setTap6Level(value, false);
				updateData();
			}
			catch (NumberFormatException ex) { tapParam6Slider.grabFocus(); }
		}
		else if (e.getSource() == delayField1)
		{
			try
			{
				// Field text is in thousandths: "500" stores a left delay of 0.5.
				float value = Float.parseFloat(delayField1.getText()) / 1000.0F;
				if (value < 0.0F || value > 1.0F)
				{
					delaySlider1.grabFocus();
					return;
				}
				delay.setLeftDelay(value, false);
				updateData();
			}
			catch (NumberFormatException ex) { delaySlider1.grabFocus(); }
		}
		else if (e.getSource() == delayField2)
		{
			try
			{
				float value = Float.parseFloat(delayField2.getText()) / 1000.0F;
				if (value < 0.0F || value > 1.0F)
				{
					delaySlider2.grabFocus();
					return;
				}
				delay.setRightDelay(value, false);
				updateData();
			}
			catch (NumberFormatException ex) { delaySlider2.grabFocus(); }
		}
		else if (e.getSource() == levelField1)
		{
			try
			{
				// "35" becomes a left feedback of 0.35; a negative entry fails the lower bound.
				float value = Float.parseFloat(levelField1.getText()) / 100.0F;
				if (value < 0.0F || value > 1.0F)
				{
					levelSlider1.grabFocus();
					return;
				}
				delay.setLeftFeedback(value, false);
				updateData();
			}
			catch (NumberFormatException ex) { levelSlider1.grabFocus(); }
		}
		else if (e.getSource() == levelField2)
		{
			try
			{
				float value = Float.parseFloat(levelField2.getText()) / 100.0F;
				if (value < 0.0F || value > 1.0F)
				{
					levelSlider2.grabFocus();
					return;
				}
				delay.setRightFeedback(value, false);
				updateData();
			}
			catch (NumberFormatException ex) { levelSlider2.grabFocus(); }
		}
		else if (e.getSource() == repetitionsField1)
		{
			try
			{
				// Parsed as a float and checked against 0 to 20 before being truncated to int, so
				// "12.7" stores 12 and "20.5" is rejected.
				float value = Float.parseFloat(repetitionsField1.getText());
				if (value < 0.0F || value > 20.0F)
				{
					repetitionsSlider1.grabFocus();
					return;
				}
				// The cast drops the fraction only after the range check, so "0.5" passes and
				// stores 0.
				delay.setLeftTaps((int)value, false);
				updateData();
			}
			catch (NumberFormatException ex) { repetitionsSlider1.grabFocus(); }
		}
		else if (e.getSource() == repetitionsField2)
		{
			try
			{
				float value = Float.parseFloat(repetitionsField2.getText());
				if (value < 0.0F || value > 20.0F)
				{
					repetitionsSlider2.grabFocus();
					return;
				}
				delay.setRightTaps((int)value, false);
				updateData();
			}
			catch (NumberFormatException ex) { repetitionsSlider2.grabFocus(); }
		}
		else if (e.getSource() == spreadField)
		{
			try
			{
				// Same pattern with a 0 to 100 range; "33.9" stores 33 through setMaxTaps.
				float value = Float.parseFloat(spreadField.getText());
				if (value < 0.0F || value > 100.0F)
				{
					spreadSlider.grabFocus();
					return;
				}
				delay.setMaxTaps((int)value, false);
				updateData();
			}
			catch (NumberFormatException ex) { spreadSlider.grabFocus(); }
		}
		else if (e.getSource() == resetButton)
		{
			// Adds a tap and reloads, which rebuilds the list with one more entry.
			delay.addTap(true);
			updateData();
		}
		else if (e.getSource() == upButton)
		{
			// Moves the selected tap up in delay.taps; updateData then reselects delay.selectedTap
			// as the effect leaves it.
			delay.moveTapUp(delay.selectedTap, true);
			updateData();
		}
		else if (e.getSource() == downButton)
		{
			// Moves the selected tap down; the list is rebuilt and reselected from
			// delay.selectedTap.
			delay.moveTapDown(delay.selectedTap, true);
			updateData();
		}
		else if (e.getSource() == removeButton)
		{
			// Deletes the tap at delay.selectedTap; updateData rebuilds the list and selects
			// whatever index the effect now holds.
			delay.deleteTap(delay.selectedTap, true);
			updateData();
		}
		else if (e.getSource() == dryMixField)
		{
			try
			{
				float value = Float.parseFloat(dryMixField.getText()) / 100.0F;
				if (value < 0.0F || value > 1.0F)
				{
					drySlider.grabFocus();
					return;
				}
				delay.setDryMix(value, false);
				updateData();
			}
			catch (NumberFormatException ex) { drySlider.grabFocus(); }
		}
		else if (e.getSource() == wetMixField)
		{
			try
			{
				// The wet field follows the dry field's percentage rule.
				float value = Float.parseFloat(wetMixField.getText()) / 100.0F;
				if (value < 0.0F || value > 1.0F)
				{
					wetSlider.grabFocus();
					return;
				}
				delay.setWetMix(value, false);
				updateData();
			}
			catch (NumberFormatException ex) { wetSlider.grabFocus(); }
		}
		else if (e.getSource() == enableItem)
		{
			// Acts on the automation chosen when the popup was opened; showAutomationMenu shows
			// this item only while that automation is inactive.
			automation.setIsActive(true);
		}
		else if(e.getSource() == disableItem)
		{
			// Shown only while the chosen automation is active, so choosing it switches that
			// automation off.
			automation.setIsActive(false);
		}
	}

	/**
	 * Nothing happens on focus gain; all commits and checks happen on focus loss.
	 */
	public void focusGained(FocusEvent e)
	{
	}

	/**
	 * Commits a value when its control loses focus, passing true to the setter. Each text-field
	 * branch parses and scales the text as actionPerformed does. On an out-of-range or unparsable
	 * entry it shows an error dialog, takes focus back and calls updateData so the field shows the
	 * stored value again. Slider branches pass the slider, the effect's current value and the
	 * scale factor to SliderValue.kept and commit its result; the repetition and spread sliders
	 * commit their raw position. The slider branches do not call updateData.
	 */
	public void focusLost(FocusEvent e)
	{
		if (e.getSource() == tapParam1Field)
		{
			try
			{
				// Same scaling as in actionPerformed: the field shows thousandths, so "400"
				// becomes 0.4.
				float value = Float.parseFloat(tapParam1Field.getText()) / 1000.0F;
				if (value < 0.0F || value > 1.0F)
				{
					// The range message is built from three translated strings: a prefix and a
					// joining word placed around the literal bounds, and a separate dialog title.
					long[] rangeAcceptedOne = {257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L};
					LongArrayStringDecoder rangeAccepted1 = new LongArrayStringDecoder(rangeAcceptedOne);
					
					long[] boundsTwo = {6843002327063790989L, 2536880651470991020L};
					LongArrayStringDecoder bounds2 = new LongArrayStringDecoder(boundsTwo);
					
					long[] delayRangeThree = {-832321977300731423L, -5151116108266720965L};
					LongArrayStringDecoder delayRange3 = new LongArrayStringDecoder(delayRangeThree);
					
					// The message is the translated prefix, then " 0 ", the translated joining
					// word and " 1000". The dialog is modal, so the code below runs only after it
					// is dismissed.
					JOptionPane.showMessageDialog(this, delay.strings.translate(rangeAccepted1.toString()) + " 0 " + delay.strings.translate(bounds2.toString()) + " 1000", delay.strings.translate(delayRange3.toString()), JOptionPane.ERROR_MESSAGE);
					// Focus returns to the field, and updateData then overwrites the rejected text
					// with the value the effect still holds.
					tapParam1Field.grabFocus();
					updateData();
					return;
				}
				// A valid value is committed with true here, even when Enter has already written
				// it with false.
				delay.getTap(delay.selectedTap).setTap1Level(value, true);
				updateData();
			}
			catch (NumberFormatException ex)
			{
				// Text that is not a number gets a message without bounds, under the same title as
				// the range error.
				long[] rangeAcceptedFour = {-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L};
				LongArrayStringDecoder rangeAccepted4 = new LongArrayStringDecoder(rangeAcceptedFour);
				
				long[] rangeFive = {-832321977300731423L, -5151116108266720965L};
				LongArrayStringDecoder bounds5 = new LongArrayStringDecoder(rangeFive);
				
				JOptionPane.showMessageDialog(this, delay.strings.translate(rangeAccepted4.toString()), delay.strings.translate(bounds5.toString()), JOptionPane.ERROR_MESSAGE);
				tapParam1Field.grabFocus();
				updateData();
				return;
			}
		}
		else if(e.getSource() == tapParam4Field)
		{
			try
			{
				// Same checks as the first field on the 0 to 1000 scale, but the result goes to
				// setTap2Level.
				float value = Float.parseFloat(tapParam4Field.getText()) / 1000.0F;
				if (value < 0.0F || value > 1.0F)
				{
					long[] rangeAcceptedSix = {257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L};
					LongArrayStringDecoder rangeAccepted6 = new LongArrayStringDecoder(rangeAcceptedSix);
					
					long[] boundsSeven = {6843002327063790989L, 2536880651470991020L};
					LongArrayStringDecoder bounds7 = new LongArrayStringDecoder(boundsSeven);
					
					long[] delayRangeEight = {-832321977300731423L, -5151116108266720965L};
					LongArrayStringDecoder delayRange8 = new LongArrayStringDecoder(delayRangeEight);
					
					JOptionPane.showMessageDialog(this, delay.strings.translate(rangeAccepted6.toString()) + " 0 " + delay.strings.translate(bounds7.toString()) + " 1000", delay.strings.translate(delayRange8.toString()), JOptionPane.ERROR_MESSAGE);
					tapParam4Field.grabFocus();
					updateData();
					return;
				}
				// Commits the tap's second level with true.
				delay.getTap(delay.selectedTap).setTap2Level(value, true);
				updateData();
			}
			catch (NumberFormatException ex)
			{
				long[] rangeAcceptedNine = {-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L};
				LongArrayStringDecoder rangeAccepted9 = new LongArrayStringDecoder(rangeAcceptedNine);
				
				long[] rangeTen = {-832321977300731423L, -5151116108266720965L};
				LongArrayStringDecoder bounds10 = new LongArrayStringDecoder(rangeTen);
				
				JOptionPane.showMessageDialog(this, delay.strings.translate(rangeAccepted9.toString()), delay.strings.translate(bounds10.toString()), JOptionPane.ERROR_MESSAGE);
				tapParam4Field.grabFocus();
				updateData();
				return;
			}
		}
		else if(e.getSource() == tapParam2Field)
		{
			try
			{
				// Percentage scale: the bound shown in the message is 100 instead of 1000.
				float value = Float.parseFloat(tapParam2Field.getText()) / 100.0F;
				if (value < 0.0F || value > 1.0F)
				{
					long[] rangeAcceptedEleven = {257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L};
					LongArrayStringDecoder rangeAccepted11 = new LongArrayStringDecoder(rangeAcceptedEleven);
					
					long[] boundsTwelve = {6843002327063790989L, 2536880651470991020L};
					LongArrayStringDecoder bounds12 = new LongArrayStringDecoder(boundsTwelve);
					
					long[] delayRangeThirteen = {-832321977300731423L, -5151116108266720965L};
					LongArrayStringDecoder delayRange13 = new LongArrayStringDecoder(delayRangeThirteen);
					
					JOptionPane.showMessageDialog(this, delay.strings.translate(rangeAccepted11.toString()) + " 0 " + delay.strings.translate(bounds12.toString()) + " 100", delay.strings.translate(delayRange13.toString()), JOptionPane.ERROR_MESSAGE);
					tapParam2Field.grabFocus();
					updateData();
					return;
				}
				// Goes to setTap3Level of the selected tap.
				delay.getTap(delay.selectedTap).setTap3Level(value, true);
				updateData();
			}
			catch (NumberFormatException ex)
			{
				long[] rangeAcceptedFourTeen = {-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L};
				LongArrayStringDecoder rangeAccepted14 = new LongArrayStringDecoder(rangeAcceptedFourTeen);
				
				long[] rangeFifteen = {-832321977300731423L, -5151116108266720965L};
				LongArrayStringDecoder bounds15 = new LongArrayStringDecoder(rangeFifteen);
				
				JOptionPane.showMessageDialog(this, delay.strings.translate(rangeAccepted14.toString()), delay.strings.translate(bounds15.toString()), JOptionPane.ERROR_MESSAGE);
				tapParam2Field.grabFocus();
				updateData();
				return;
			}
		}
		else if(e.getSource() == tapParam5Field)
		{
			try
			{
				float value = Float.parseFloat(tapParam5Field.getText()) / 100.0F;
				if (value < 0.0F || value > 1.0F)
				{
					long[] rangeAcceptedSixteen = {257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L};
					LongArrayStringDecoder rangeAccepted16 = new LongArrayStringDecoder(rangeAcceptedSixteen);
					
					long[] boundsSeventeen = {6843002327063790989L, 2536880651470991020L};
					LongArrayStringDecoder bounds17 = new LongArrayStringDecoder(boundsSeventeen);
					
					long[] delayRangeEighteen = {-832321977300731423L, -5151116108266720965L};
					LongArrayStringDecoder delayRange18 = new LongArrayStringDecoder(delayRangeEighteen);
					
					JOptionPane.showMessageDialog(this, delay.strings.translate(rangeAccepted16.toString()) + " 0 " + delay.strings.translate(bounds17.toString()) + " 100", delay.strings.translate(delayRange18.toString()), JOptionPane.ERROR_MESSAGE);
					tapParam5Field.grabFocus();
					updateData();
					return;
				}
				// Column 5 commits the fourth level after the same percentage check.
				delay.getTap(delay.selectedTap).setTap4Level(value, true);
				updateData();
			}
			catch (NumberFormatException ex)
			{
				long[] rangeAcceptedNineteen = {-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L};
				LongArrayStringDecoder rangeAccepted19 = new LongArrayStringDecoder(rangeAcceptedNineteen);
				
				long[] rangeTwenty = {-832321977300731423L, -5151116108266720965L};
				LongArrayStringDecoder bounds20 = new LongArrayStringDecoder(rangeTwenty);
				
				JOptionPane.showMessageDialog(this, delay.strings.translate(rangeAccepted19.toString()), delay.strings.translate(bounds20.toString()), JOptionPane.ERROR_MESSAGE);
				tapParam5Field.grabFocus();
				updateData();
				return;
			}
		}
		else if(e.getSource() == tapParam3Field)
		{
			try
			{
				float value = Float.parseFloat(tapParam3Field.getText()) / 100.0F;
				if (value < 0.0F || value > 1.0F)
				{
					long[] rangeAcceptedTenOne = {257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L};
					LongArrayStringDecoder rangeAccepted10 = new LongArrayStringDecoder(rangeAcceptedTenOne);
					
					long[] boundsTwentyTwo = {6843002327063790989L, 2536880651470991020L};
					LongArrayStringDecoder bounds22 = new LongArrayStringDecoder(boundsTwentyTwo);
					
					long[] delayRangeTwentyThree = {-832321977300731423L, -5151116108266720965L};
					LongArrayStringDecoder delayRange23 = new LongArrayStringDecoder(delayRangeTwentyThree);
					
					JOptionPane.showMessageDialog(this, delay.strings.translate(rangeAccepted10.toString()) + " 0 " + delay.strings.translate(bounds22.toString()) + " 100", delay.strings.translate(delayRange23.toString()), JOptionPane.ERROR_MESSAGE);
					tapParam3Field.grabFocus();
					updateData();
					return;
				}
				// Goes to setTap5Level. updateTapFields disables this field when the last tap is
				// selected, so it cannot take focus then.
				delay.getTap(delay.selectedTap).setTap5Level(value, true);
				updateData();
			}
			catch (NumberFormatException ex)
			{
				long[] rangeAcceptedTwentyFour = {-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L};
				LongArrayStringDecoder rangeAccepted24 = new LongArrayStringDecoder(rangeAcceptedTwentyFour);
				
				long[] rangeTwentyFive = {-832321977300731423L, -5151116108266720965L};
				LongArrayStringDecoder bounds25 = new LongArrayStringDecoder(rangeTwentyFive);
				
				JOptionPane.showMessageDialog(this, delay.strings.translate(rangeAccepted24.toString()), delay.strings.translate(bounds25.toString()), JOptionPane.ERROR_MESSAGE);
				tapParam3Field.grabFocus();
				updateData();
				return;
			}
		}
		else if(e.getSource() == tapParam6Field)
		{
			try
			{
				float value = Float.parseFloat(tapParam6Field.getText()) / 100.0F;
				if (value < 0.0F || value > 1.0F)
				{
					long[] rangeAcceptedTwentySix = {257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L};
					LongArrayStringDecoder rangeAccepted26 = new LongArrayStringDecoder(rangeAcceptedTwentySix);
					
					long[] boundsTwentySeven = {6843002327063790989L, 2536880651470991020L};
					LongArrayStringDecoder bounds27 = new LongArrayStringDecoder(boundsTwentySeven);
					
					long[] delayRangeTwentyEight = {-832321977300731423L, -5151116108266720965L};
					LongArrayStringDecoder delayRange28 = new LongArrayStringDecoder(delayRangeTwentyEight);
					
					JOptionPane.showMessageDialog(this, delay.strings.translate(rangeAccepted26.toString()) + " 0 " + delay.strings.translate(bounds27.toString()) + " 100", delay.strings.translate(delayRange28.toString()), JOptionPane.ERROR_MESSAGE);
					tapParam6Field.grabFocus();
					updateData();
					return;
				}
				// Column 6 commits the sixth level; it is also disabled for the last tap.
				delay.getTap(delay.selectedTap).setTap6Level(value, true);
				updateData();
			}
			catch (NumberFormatException ex)
			{
				long[] rangeAcceptedTwentyNine = {-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L};
				LongArrayStringDecoder rangeAccepted29 = new LongArrayStringDecoder(rangeAcceptedTwentyNine);
				
				long[] rangeThirty = {-832321977300731423L, -5151116108266720965L};
				LongArrayStringDecoder bounds30 = new LongArrayStringDecoder(rangeThirty);
				
				JOptionPane.showMessageDialog(this, delay.strings.translate(rangeAccepted29.toString()), delay.strings.translate(bounds30.toString()), JOptionPane.ERROR_MESSAGE);
				tapParam6Field.grabFocus();
				updateData();
				return;
			}
		}
		else if(e.getSource() == tapParam1Slider) { delay.getTap(delay.selectedTap).setTap1Level(SliderValue.kept(tapParam1Slider, delay.getTap(delay.selectedTap).tap1Level, 1000.0f), true); }
		else if(e.getSource() == tapParam4Slider) { delay.getTap(delay.selectedTap).setTap2Level(SliderValue.kept(tapParam4Slider, delay.getTap(delay.selectedTap).tap2Level, 1000.0f), true); }
		else if(e.getSource() == tapParam2Slider) { delay.getTap(delay.selectedTap).setTap3Level(SliderValue.kept(tapParam2Slider, delay.getTap(delay.selectedTap).tap3Level, 100.0f), true); }
		else if(e.getSource() == tapParam5Slider) { delay.getTap(delay.selectedTap).setTap4Level(SliderValue.kept(tapParam5Slider, delay.getTap(delay.selectedTap).tap4Level, 100.0f), true); }
		else if(e.getSource() == tapParam3Slider) { delay.getTap(delay.selectedTap).setTap5Level(SliderValue.kept(tapParam3Slider, delay.getTap(delay.selectedTap).tap5Level, 100.0f), true); }
		else if(e.getSource() == tapParam6Slider) { delay.getTap(delay.selectedTap).setTap6Level(SliderValue.kept(tapParam6Slider, delay.getTap(delay.selectedTap).tap6Level, 100.0f), true); }
		else if (e.getSource() == delayField1)
		{
			// The global delay fields follow the same pattern: thousandths from 0 to 1000,
			// committed through setLeftDelay.
			try
			{
				float value = Float.parseFloat(delayField1.getText()) / 1000.0F;
				if (value < 0.0F || value > 1.0F)
				{
					long[] rangeAcceptedThirtyOne = {257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L};
					LongArrayStringDecoder rangeAccepted31 = new LongArrayStringDecoder(rangeAcceptedThirtyOne);
					
					long[] boundsThirtyTwo = {6843002327063790989L, 2536880651470991020L};
					LongArrayStringDecoder bounds32 = new LongArrayStringDecoder(boundsThirtyTwo);
					
					long[] delayRangeThirtyThree = {-832321977300731423L, -5151116108266720965L};
					LongArrayStringDecoder delayRange33 = new LongArrayStringDecoder(delayRangeThirtyThree);
					
					JOptionPane.showMessageDialog(this, delay.strings.translate(rangeAccepted31.toString()) + " 0 " + delay.strings.translate(bounds32.toString()) + " 1000", delay.strings.translate(delayRange33.toString()), JOptionPane.ERROR_MESSAGE);
					delayField1.grabFocus();
					updateData();
					return;
				}
				// "750" is committed as a left delay of 0.75 with true.
				delay.setLeftDelay(value, true);
				updateData();
			}
			catch (NumberFormatException ex)
			{
				long[] rangeAcceptedThirtyFour = {-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L};
				LongArrayStringDecoder rangeAccepted34 = new LongArrayStringDecoder(rangeAcceptedThirtyFour);
				long[] rangeThirtyFive = {-832321977300731423L, -5151116108266720965L};
				LongArrayStringDecoder bounds35 = new LongArrayStringDecoder(rangeThirtyFive);
				
				JOptionPane.showMessageDialog(this, delay.strings.translate(rangeAccepted34.toString()), delay.strings.translate(bounds35.toString()), JOptionPane.ERROR_MESSAGE);
				delayField1.grabFocus();
				updateData();
				return;
			}
		}
		else if(e.getSource() == delayField2)
		{
			try
			{
				float value = Float.parseFloat(delayField2.getText()) / 1000.0F;
				if (value < 0.0F || value > 1.0F)
				{
					long[] rangeAcceptedThirtySix = {257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L};
					LongArrayStringDecoder rangeAccepted36 = new LongArrayStringDecoder(rangeAcceptedThirtySix);
					
					long[] boundsThirtySeven = {6843002327063790989L, 2536880651470991020L};
					LongArrayStringDecoder bounds37 = new LongArrayStringDecoder(boundsThirtySeven);
					
					long[] delayRangeThirtyEight = {-832321977300731423L, -5151116108266720965L};
					LongArrayStringDecoder delayRange38 = new LongArrayStringDecoder(delayRangeThirtyEight);
					
					JOptionPane.showMessageDialog(this, delay.strings.translate(rangeAccepted36.toString()) + " 0 " + delay.strings.translate(bounds37.toString()) + " 1000", delay.strings.translate(delayRange38.toString()), JOptionPane.ERROR_MESSAGE);
					delayField2.grabFocus();
					updateData();
					return;
				}
				// Right-side counterpart, committing through setRightDelay.
				delay.setRightDelay(value, true);
				updateData();
			}
			catch (NumberFormatException ex)
			{
				long[] rangeAcceptedThirtyNine = {-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L};
				LongArrayStringDecoder rangeAccepted39 = new LongArrayStringDecoder(rangeAcceptedThirtyNine);
				
				long[] rangeForty = {-832321977300731423L, -5151116108266720965L};
				LongArrayStringDecoder bounds40 = new LongArrayStringDecoder(rangeForty);
				
				JOptionPane.showMessageDialog(this, delay.strings.translate(rangeAccepted39.toString()), delay.strings.translate(bounds40.toString()), JOptionPane.ERROR_MESSAGE);
				delayField2.grabFocus();
				updateData();
				return;
			}
		}
		else if(e.getSource() == levelField1)
		{
			try
			{
				float value = Float.parseFloat(levelField1.getText()) / 100.0F;
				if (value < 0.0F || value > 1.0F)
				{
					long[] rangeAcceptedFortyOne = {257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L};
					LongArrayStringDecoder rangeAccepted41 = new LongArrayStringDecoder(rangeAcceptedFortyOne);
					
					long[] boundsFortyTwo = {6843002327063790989L, 2536880651470991020L};
					LongArrayStringDecoder bounds42 = new LongArrayStringDecoder(boundsFortyTwo);
					
					long[] delayRangeFortyThree = {-832321977300731423L, -5151116108266720965L};
					LongArrayStringDecoder delayRange43 = new LongArrayStringDecoder(delayRangeFortyThree);
					
					// The message for feedback quotes the bounds 0 and 100.
					JOptionPane.showMessageDialog(this, delay.strings.translate(rangeAccepted41.toString()) + " 0 " + delay.strings.translate(bounds42.toString()) + " 100", delay.strings.translate(delayRange43.toString()), JOptionPane.ERROR_MESSAGE);
					levelField1.grabFocus();
					updateData();
					return;
				}
				// "50" commits a left feedback of 0.5.
				delay.setLeftFeedback(value, true);
				updateData();
			}
			catch (NumberFormatException ex)
			{
				long[] rangeAcceptedFortyFour = {-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L};
				LongArrayStringDecoder rangeAccepted44 = new LongArrayStringDecoder(rangeAcceptedFortyFour);
				long[] rangeFortyFive = {-832321977300731423L, -5151116108266720965L};
				LongArrayStringDecoder bounds45 = new LongArrayStringDecoder(rangeFortyFive);
				
				JOptionPane.showMessageDialog(this, delay.strings.translate(rangeAccepted44.toString()), delay.strings.translate(bounds45.toString()), JOptionPane.ERROR_MESSAGE);
				levelField1.grabFocus();
				updateData();
				return;
			}
		}
		else if(e.getSource() == levelField2)
		{
			try
			{
				float value = Float.parseFloat(levelField2.getText()) / 100.0F;
				if (value < 0.0F || value > 1.0F)
				{
					long[] rangeAcceptedFortySix = {257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L};
					LongArrayStringDecoder rangeAccepted46 = new LongArrayStringDecoder(rangeAcceptedFortySix);
					
					long[] boundsFortySeven = {6843002327063790989L, 2536880651470991020L};
					LongArrayStringDecoder bounds47 = new LongArrayStringDecoder(boundsFortySeven);
					
					long[] delayRangeFortyEight = {-832321977300731423L, -5151116108266720965L};
					LongArrayStringDecoder delayRange48 = new LongArrayStringDecoder(delayRangeFortyEight);
					
					JOptionPane.showMessageDialog(this, delay.strings.translate(rangeAccepted46.toString()) + " 0 " + delay.strings.translate(bounds47.toString()) + " 100", delay.strings.translate(delayRange48.toString()), JOptionPane.ERROR_MESSAGE);
					levelField2.grabFocus();
					updateData();
					return;
				}
				// Right feedback uses the same percentage check and commit.
				delay.setRightFeedback(value, true);
				updateData();
			}
			catch (NumberFormatException ex)
			{
				long[] rangeAcceptedFortyNine = {-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L};
				LongArrayStringDecoder rangeAccepted49 = new LongArrayStringDecoder(rangeAcceptedFortyNine);
				
				long[] rangeFifty = {-832321977300731423L, -5151116108266720965L};
				LongArrayStringDecoder bounds50 = new LongArrayStringDecoder(rangeFifty);
				
				JOptionPane.showMessageDialog(this, delay.strings.translate(rangeAccepted49.toString()), delay.strings.translate(bounds50.toString()), JOptionPane.ERROR_MESSAGE);
				levelField2.grabFocus();
				updateData();
				return;
			}
		}
		else if(e.getSource() == repetitionsField1)
		{
			try
			{
				// Repetition counts are checked against 0 to 20 before truncation, and the message
				// quotes 20.
				float value = Float.parseFloat(repetitionsField1.getText());
				if (value < 0.0F || value > 20.0F)
				{
					long[] rangeAcceptedFifty = {257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L};
					LongArrayStringDecoder rangeAccepted51 = new LongArrayStringDecoder(rangeAcceptedFifty);
					
					long[] bounds52 = {6843002327063790989L, 2536880651470991020L};
					LongArrayStringDecoder bounds52Wrapper = new LongArrayStringDecoder(bounds52);
					
					long[] delayRangeFiftyThree = {-832321977300731423L, -5151116108266720965L};
					LongArrayStringDecoder delayRange53 = new LongArrayStringDecoder(delayRangeFiftyThree);
					
					JOptionPane.showMessageDialog(this, delay.strings.translate(rangeAccepted51.toString()) + " 0 " + delay.strings.translate(bounds52Wrapper.toString()) + " 20", delay.strings.translate(delayRange53.toString()), JOptionPane.ERROR_MESSAGE);
					repetitionsField1.grabFocus();
					updateData();
					return;
				}
				// The int cast drops any fraction, so "3.9" is committed as 3.
				delay.setLeftTaps((int)value, true);
				updateData();
			}
			catch (NumberFormatException ex)
			{
				long[] rangeAcceptedFortyFour = {-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L};
				LongArrayStringDecoder rangeAccepted44 = new LongArrayStringDecoder(rangeAcceptedFortyFour);
				
				long[] rangeFortyFive = {-832321977300731423L, -5151116108266720965L};
				LongArrayStringDecoder bounds45 = new LongArrayStringDecoder(rangeFortyFive);
				
				JOptionPane.showMessageDialog(this, delay.strings.translate(rangeAccepted44.toString()), delay.strings.translate(bounds45.toString()), JOptionPane.ERROR_MESSAGE);
				repetitionsField1.grabFocus();
				updateData();
				return;
			}
		}
		else if(e.getSource() == repetitionsField2)
		{
			try
			{
				float value = Float.parseFloat(repetitionsField2.getText());
				if (value < 0.0F || value > 20.0F)
				{
					long[] rangeAcceptedFiftyFour = {257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L};
					LongArrayStringDecoder rangeAccepted54 = new LongArrayStringDecoder(rangeAcceptedFiftyFour);
					
					long[] bounds55 = {6843002327063790989L, 2536880651470991020L};
					LongArrayStringDecoder bounds55Wrapper = new LongArrayStringDecoder(bounds55);
					
					long[] delayRangeFiftySix = {-832321977300731423L, -5151116108266720965L};
					LongArrayStringDecoder delayRange56 = new LongArrayStringDecoder(delayRangeFiftySix);
					
					JOptionPane.showMessageDialog(this, delay.strings.translate(rangeAccepted54.toString()) + " 0 " + delay.strings.translate(bounds55Wrapper.toString()) + " 20", delay.strings.translate(delayRange56.toString()), JOptionPane.ERROR_MESSAGE);
					repetitionsField2.grabFocus();
					updateData();
					return;
				}
				// Right repetitions use the same truncation.
				delay.setRightTaps((int)value, true);
				updateData();
			}
			catch (NumberFormatException ex)
			{
				long[] rangeAcceptedFiftySeven = {-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L};
				LongArrayStringDecoder rangeAccepted57 = new LongArrayStringDecoder(rangeAcceptedFiftySeven);
				
				long[] rangeFiftyEight = {-832321977300731423L, -5151116108266720965L};
				LongArrayStringDecoder bounds58 = new LongArrayStringDecoder(rangeFiftyEight);
				
				JOptionPane.showMessageDialog(this, delay.strings.translate(rangeAccepted57.toString()), delay.strings.translate(bounds58.toString()), JOptionPane.ERROR_MESSAGE);
				repetitionsField2.grabFocus();
				updateData();
				return;
			}
		}
		else if(e.getSource() == delaySlider1) { delay.setLeftDelay(SliderValue.kept(delaySlider1, delay.leftDelay, 1000.0f), true); }
		else if(e.getSource() == delaySlider2) { delay.setRightDelay(SliderValue.kept(delaySlider2, delay.rightDelay, 1000.0f), true); }
		else if(e.getSource() == levelSlider1) { delay.setLeftFeedback(SliderValue.kept(levelSlider1, delay.leftFeedback, 100.0f), true); }
		else if(e.getSource() == levelSlider2) { delay.setRightFeedback(SliderValue.kept(levelSlider2, delay.rightFeedback, 100.0f), true); }
		else if(e.getSource() == repetitionsSlider1) { delay.setLeftTaps(repetitionsSlider1.getValue(), true); }
		else if(e.getSource() == repetitionsSlider2) { delay.setRightTaps(repetitionsSlider2.getValue(), true); }
		else if (e.getSource() == spreadField)
		{
			try
			{
				// Spread is checked against 0 to 100 and truncated like the repetition counts.
				float value = Float.parseFloat(spreadField.getText());
				if (value < 0.0F || value > 100.0F)
				{
					long[] rangeAcceptedFiftyNine = {257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L};
					LongArrayStringDecoder rangeAccepted59 = new LongArrayStringDecoder(rangeAcceptedFiftyNine);
					
					long[] bounds60 = {6843002327063790989L, 2536880651470991020L};
					LongArrayStringDecoder bounds60Wrapper = new LongArrayStringDecoder(bounds60);
					
					long[] delayRangeSixty = {-832321977300731423L, -5151116108266720965L};
					LongArrayStringDecoder delayRange60 = new LongArrayStringDecoder(delayRangeSixty);
					
					JOptionPane.showMessageDialog(this, delay.strings.translate(rangeAccepted59.toString()) + " 0 " + delay.strings.translate(bounds60Wrapper.toString()) + " 100", delay.strings.translate(delayRange60.toString()), JOptionPane.ERROR_MESSAGE);
					spreadField.grabFocus();
					updateData();
					return;
				}
				// "64.2" commits a spread of 64.
				delay.setMaxTaps((int)value, true);
				updateData();
			}
			catch (NumberFormatException ex)
			{
				long[] rangeAcceptedSixtyOne = {-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L};
				LongArrayStringDecoder rangeAccepted61 = new LongArrayStringDecoder(rangeAcceptedSixtyOne);
				
				long[] rangeSixtyTwo = {-832321977300731423L, -5151116108266720965L};
				LongArrayStringDecoder bounds61 = new LongArrayStringDecoder(rangeSixtyTwo);
				
				JOptionPane.showMessageDialog(this, delay.strings.translate(rangeAccepted61.toString()), delay.strings.translate(bounds61.toString()), JOptionPane.ERROR_MESSAGE);
				spreadField.grabFocus();
				updateData();
				return;
			}
		}
		else if(e.getSource() == spreadSlider) { delay.setMaxTaps(spreadSlider.getValue(), true); }
		else if (e.getSource() == dryMixField)
		{
			try
			{
				// Mix fields follow the percentage pattern, with 100 as the upper bound.
				float value = Float.parseFloat(dryMixField.getText()) / 100.0F;
				if (value < 0.0F || value > 1.0F)
				{
					long[] rangeAcceptedSixtyThree = {257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L};
					LongArrayStringDecoder rangeAccepted63 = new LongArrayStringDecoder(rangeAcceptedSixtyThree);
					
					long[] bounds64 = {6843002327063790989L, 2536880651470991020L};
					LongArrayStringDecoder bounds64Wrapper = new LongArrayStringDecoder(bounds64);
					
					long[] delayRangeSixtyFive = {-832321977300731423L, -5151116108266720965L};
					LongArrayStringDecoder delayRange65 = new LongArrayStringDecoder(delayRangeSixtyFive);
					
					JOptionPane.showMessageDialog(this, delay.strings.translate(rangeAccepted63.toString()) + " 0 " + delay.strings.translate(bounds64Wrapper.toString()) + " 100", delay.strings.translate(delayRange65.toString()), JOptionPane.ERROR_MESSAGE);
					dryMixField.grabFocus();
					updateData();
					return;
				}
				// "25" commits a dry mix of 0.25.
				delay.setDryMix(value, true);
				updateData();
			}
			catch (NumberFormatException ex)
			{
				long[] rangeAcceptedSixtySix = {-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L};
				LongArrayStringDecoder rangeAccepted66 = new LongArrayStringDecoder(rangeAcceptedSixtySix);
				long[] rangeSixtySeven = {-832321977300731423L, -5151116108266720965L};
				LongArrayStringDecoder bounds67 = new LongArrayStringDecoder(rangeSixtySeven);
				
				JOptionPane.showMessageDialog(this, delay.strings.translate(rangeAccepted66.toString()), delay.strings.translate(bounds67.toString()), JOptionPane.ERROR_MESSAGE);
				// Here updateData runs before focus is taken back; the field still ends up holding
				// focus and showing the stored value.
				updateData();
				dryMixField.grabFocus();
				return;
			}
		}
		else if (e.getSource() == wetMixField)
		{
			try
			{
				float value = Float.parseFloat(wetMixField.getText()) / 100.0F;
				if (value < 0.0F || value > 1.0F)
				{
					long[] rangeAcceptedSixtyEight = {257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L};
					LongArrayStringDecoder rangeAccepted68 = new LongArrayStringDecoder(rangeAcceptedSixtyEight);
					
					long[] bounds69 = {6843002327063790989L, 2536880651470991020L};
					LongArrayStringDecoder bounds69Wrapper = new LongArrayStringDecoder(bounds69);
					
					long[] delayRangeSixtyNine = {-832321977300731423L, -5151116108266720965L};
					LongArrayStringDecoder delayRange69 = new LongArrayStringDecoder(delayRangeSixtyNine);
					
					JOptionPane.showMessageDialog(this, delay.strings.translate(rangeAccepted68.toString()) + " 0 " + delay.strings.translate(bounds69Wrapper.toString()) + " 100", delay.strings.translate(delayRange69.toString()), JOptionPane.ERROR_MESSAGE);
					wetMixField.grabFocus();
					updateData();
					return;
				}
				// Wet mix is committed the same way as dry mix.
				delay.setWetMix(value, true);
				updateData();
			}
			catch (NumberFormatException ex)
			{
				long[] rangeAcceptedSeventy = {-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L};
				LongArrayStringDecoder rangeAccepted70 = new LongArrayStringDecoder(rangeAcceptedSeventy);
				long[] rangeSeventyOne = {-832321977300731423L, -5151116108266720965L};
				LongArrayStringDecoder bounds71 = new LongArrayStringDecoder(rangeSeventyOne);
				
				JOptionPane.showMessageDialog(this, delay.strings.translate(rangeAccepted70.toString()), delay.strings.translate(bounds71.toString()), JOptionPane.ERROR_MESSAGE);
				// Same order as the dry branch: the panel reloads first, then the field takes
				// focus back.
				updateData();
				wetMixField.grabFocus();
				return;
			}
		}
		else if(e.getSource() == drySlider) { delay.setDryMix(SliderValue.kept(drySlider, delay.dryMix, 100.0f), true); }
		else if(e.getSource() == wetSlider) { delay.setWetMix(SliderValue.kept(wetSlider, delay.wetMix, 100.0f), true); }
	}

	/**
	 * Each check box writes its new state with true and reloads the panel; the setSelected calls
	 * in updateData then write back the effect's values.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		if (e.getSource() == thirdCheck)
		{
			// The link box drives setLinked.
			delay.setLinked(thirdCheck.isSelected(), true);
			updateData();
		}
		else if (e.getSource() == firstCheck)
		{
			// The first box drives the left invert setting.
			delay.setInvertLeft(firstCheck.isSelected(), true);
			updateData();
		}
		else if (e.getSource() == secondCheck)
		{
			// The second box drives the right invert setting.
			delay.setInvertRight(secondCheck.isSelected(), true);
			updateData();
		}
	}

	/**
	 * Follows the user's selection in the tap list.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		if ((e.getSource() == tapList))
		{
			// getSelectedIndex returns -1 when nothing is selected, which happens while updateData
			// replaces the list data.
			int change = tapList.getSelectedIndex();
			// The bounds check ignores the -1 selection and any index past the current tap count,
			// so delay.selectedTap only takes the index of an existing tap here.
			if (change >= 0 && change < delay.taps.size())
			{
				if (change >= 0 && change < delay.taps.size())
				{
					// The chosen index becomes the tap that every per-tap control and the up, down
					// and remove buttons work on.
					delay.selectedTap = change;
				}
				else
				{
					System.out.println(new LongArrayStringDecoder(new long[]{-2709343365081265695L, -8593972752778753415L, 1530584674962531490L, -5277093827277474030L, -970782980388644491L, -7099679711177608788L, -8900686382439818151L, 7277413484944228725L}).toString());
				}
				// Only the per-tap controls are reloaded here, not the whole panel.
				updateTapFields();
			}
		}
	}

	public void mouseClicked(MouseEvent e)
	{
	}
	
	/**
	 * Opens the automation popup for a right click on one of the nine global parameters. The event
	 * must come from the right button and be the platform's popup trigger. The source picks the
	 * automation index, from 0 to 8: left delay, right delay, left level, right level, left and
	 * right repetitions, spread, dry mix and wet mix. Any other source returns without touching
	 * automation.
	 */
	private void showAutomationMenu(MouseEvent e)
	{
		if (!SwingUtilities.isRightMouseButton(e)) return;
		
		// isPopupTrigger is true on press on some platforms and on release on others, which is why
		// both mousePressed and mouseReleased call this method.
		if (!e.isPopupTrigger()) return;
		
		// The field and slider of one parameter map to the same automation index.
		if (e.getSource() == delayField1 || 
			e.getSource() == delaySlider1)
		{
			// Index 0 belongs to the left delay pair.
			automation = delay.getAutomation(0);
		}
		else if (e.getSource() == delayField2 || 
				e.getSource() == delaySlider2)
		{
			automation = delay.getAutomation(1);
		}
		else if(e.getSource() == levelField1 || 
				e.getSource() == levelSlider1)
		{
			// Index 2 belongs to the left level pair, with the right level pair at 3.
			automation = delay.getAutomation(2);
		}
		else if(e.getSource() == levelField2 || 
				e.getSource() == levelSlider2)
		{
			automation = delay.getAutomation(3);
		}
		else if(e.getSource() == repetitionsField1 ||
				e.getSource() == repetitionsSlider1)
		{
			// Index 4 belongs to the left repetitions pair, with the right pair at 5.
			automation = delay.getAutomation(4);
		}
		else if(e.getSource() == repetitionsField2 ||
				e.getSource() == repetitionsSlider2)
		{
			automation = delay.getAutomation(5);
		}
		else if(e.getSource() == spreadField ||
				e.getSource() == spreadSlider)
		{
			// Index 6 belongs to spread; dry mix is 7 and wet mix is 8.
			automation = delay.getAutomation(6);
		}
		else if(e.getSource() == dryMixField ||
				e.getSource() == drySlider)
		{
			automation = delay.getAutomation(7);
		}
		else if(e.getSource() == wetMixField ||
				e.getSource() == wetSlider)
		{
			automation = delay.getAutomation(8);
		}
		else return;
		
		// Exactly one of the two items is visible: Enable while the automation is inactive,
		// Disable while it is active.
		enableItem.setVisible(!automation.getIsActive());
		disableItem.setVisible(automation.getIsActive());
		// The popup opens at the click position, relative to the control that was clicked.
		popupMenu.show((Component)e.getSource(), e.getX(), e.getY());
	}

	/**
	 * Pressed and released both route here, so the popup opens on whichever event the platform
	 * reports as its trigger.
	 */
	public void mousePressed(MouseEvent e)
	{
		showAutomationMenu(e);
	}

	public void mouseReleased(MouseEvent e)
	{
		showAutomationMenu(e);
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}
	
	/**
	 * Reloads every control from the effect. It rebuilds the tap list, restores the selection,
	 * writes scaled values into fields and sliders, and sets the check boxes. It then refreshes
	 * the per-tap controls, calls updateTaps and repaints the graph. It runs after almost every
	 * edit and at the end of the constructor.
	 */
	public void updateData()
	{
		long[] labelOne = {1469758779861615203L, -1626692009900506138L};
		LongArrayStringDecoder delayLabelOne = new LongArrayStringDecoder(labelOne);
		
		// One label per tap; an empty tap list gives an empty array.
		String[] tapLabels = new String[delay.taps.size()];
		for (int i = 0; i < tapLabels.length; i++)
		{
			// Entries are the translated word followed by a one-based number, so the tap at index
			// 0 is shown with 1 and index 2 with 3.
			tapLabels[i] = delay.strings.translate(delayLabelOne.toString()) + " " + (i + 1);
		}
		// Setting new list data clears the selection, which sends valueChanged an index of -1 that
		// it ignores.
		tapList.setListData(tapLabels);
		// Reselecting delay.selectedTap fires valueChanged again, which stores the same index and
		// reloads the tap controls.
		tapList.setSelectedIndex(delay.selectedTap);
		// The int cast truncates: a left delay of 0.2506 shows as 250 in both the field and the
		// slider.
		delayField1.setText(Integer.toString((int)(delay.leftDelay * 1000.0F)));
		delaySlider1.setValue((int)(delay.leftDelay * 1000.0F));
		delayField2.setText(Integer.toString((int)(delay.rightDelay * 1000.0F)));
		delaySlider2.setValue((int)(delay.rightDelay * 1000.0F));
		// Feedback of 0.35 shows as 35.
		levelField1.setText(Integer.toString((int)(delay.leftFeedback * 100.0F)));
		levelSlider1.setValue((int)(delay.leftFeedback * 100.0F));
		levelField2.setText(Integer.toString((int)(delay.rightFeedback * 100.0F)));
		levelSlider2.setValue((int)(delay.rightFeedback * 100.0F));
		// Counts are shown unscaled.
		repetitionsField1.setText(Integer.toString(delay.leftTaps));
		repetitionsSlider1.setValue(delay.leftTaps);
		repetitionsField2.setText(Integer.toString(delay.rightTaps));
		repetitionsSlider2.setValue(delay.rightTaps);
		// The check boxes take the effect's flags directly.
		firstCheck.setSelected(delay.invertLeft);
		secondCheck.setSelected(delay.invertRight);
		thirdCheck.setSelected(delay.linked);
		// Spread is shown unscaled, like the repetition counts.
		spreadField.setText(Integer.toString(delay.maxTaps));
		spreadSlider.setValue(delay.maxTaps);
		// Mix values are shown as percentages, so a dry mix of 0.5 appears as 50.
		drySlider.setValue((int)(delay.dryMix * 100.0F));
		dryMixField.setText(Integer.toString((int)(delay.dryMix * 100.0F)));
		wetSlider.setValue((int)(delay.wetMix * 100.0F));
		wetMixField.setText(Integer.toString((int)(delay.wetMix * 100.0F)));
		
		// The tap controls are refreshed after the global ones.
		updateTapFields();
		// Called with fixed arguments on every reload, after all controls are set and before the
		// graph repaints.
		delay.updateTaps(1.0F, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 0.0F);
		// Repainting comes last, so the graph reflects the values the effect holds after
		// updateTaps.
		tapGraph.repaint();
	}
	
	/**
	 * Writes the selected tap's six values into the tap controls, multiplying by 1000 for columns
	 * 1 and 4 and by 100 for the rest. It then enables or disables the third and sixth columns
	 * depending on whether the selected tap is the last one.
	 */
	private void updateTapFields()
	{
		// Example: a first level of 0.35 appears as 350.
		tapParam1Slider.setValue((int)(delay.getTap(delay.selectedTap).tap1Level * 1000.0F));
		tapParam1Field.setText(Integer.toString((int)(delay.getTap(delay.selectedTap).tap1Level * 1000.0F)));
		// Column 4 shows the second level in thousandths.
		tapParam4Slider.setValue((int)(delay.getTap(delay.selectedTap).tap2Level * 1000.0F));
		tapParam4Field.setText(Integer.toString((int)(delay.getTap(delay.selectedTap).tap2Level * 1000.0F)));
		// Column 2 shows the third level as a percentage, so 0.6 appears as 60.
		tapParam2Slider.setValue((int)(delay.getTap(delay.selectedTap).tap3Level * 100.0F));
		tapParam2Field.setText(Integer.toString((int)(delay.getTap(delay.selectedTap).tap3Level * 100.0F)));
		tapParam5Slider.setValue((int)(delay.getTap(delay.selectedTap).tap4Level * 100.0F));
		tapParam5Field.setText(Integer.toString((int)(delay.getTap(delay.selectedTap).tap4Level * 100.0F)));
		tapParam3Slider.setValue((int)(delay.getTap(delay.selectedTap).tap5Level * 100.0F));
		tapParam3Field.setText(Integer.toString((int)(delay.getTap(delay.selectedTap).tap5Level * 100.0F)));
		tapParam6Slider.setValue((int)(delay.getTap(delay.selectedTap).tap6Level * 100.0F));
		// Column 6 shows the sixth level, even when it is about to be disabled.
		tapParam6Field.setText(Integer.toString((int)(delay.getTap(delay.selectedTap).tap6Level * 100.0F)));
		
		// the last tap has no values for the third and sixth parameters
		if (delay.selectedTap == delay.taps.size() - 1)
		{
			// Both the field and the slider of the third and sixth columns are disabled, so
			// neither can take focus or be moved.
			tapParam3Field.setEnabled(false);
			tapParam3Slider.setEnabled(false);
			tapParam6Field.setEnabled(false);
			tapParam6Slider.setEnabled(false);
		}
		else
		{
			// Any other tap re-enables them, so moving the selection away from the last tap
			// restores editing.
			tapParam3Field.setEnabled(true);
			tapParam3Slider.setEnabled(true);
			tapParam6Field.setEnabled(true);
			tapParam6Slider.setEnabled(true);
		}
	}

}
