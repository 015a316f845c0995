/*
 * Builds a two-tab Swing editor for the fourteen numeric parameters of a Phaser effect and its
 * stereo-link flag, and keeps the effect and the controls in step. Each parameter has a text field
 * and a vertical slider, and this panel is the listener for all of them. Values flow into the
 * effect through its setters: from a focused slider in stateChanged, from a field on Enter in
 * actionPerformed, and on focus loss in focusLost. They flow back out through updateData, which
 * rereads the effect's public fields and rewrites every control. A right-click on a control stores
 * one of the effect's Automation objects in a shared field, and the popup's two items then switch
 * that automation on or off.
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
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * One instance listens to every control it creates, so each handler tells the controls apart by
 * comparing the event source with the fields below by identity. Adding a control means adding a
 * branch to each handler that should react to it.
 */
public class PhaserPanel extends JPanel implements EffectPanelInterface, ActionListener, FocusListener, ItemListener, MouseListener, ChangeListener {
	JTabbedPane tabbedPane;
	/**
	 * Each text field is paired with the slider that has the same stem. The handlers check a
	 * field's text against the range its slider spans, after applying the same scale.
	 */
	JTextField startFrequencyField;
	JTextField endFrequencyField;
	JTextField depthField; // high frequency left channel
	JTextField rateField; // high frequency right channel
	JTextField feedbackField;
	JTextField resonanceField;
	JTextField sweepDepthField; // sweep depth left
	JTextField sweepOffsetField; // sweep depth right
	JTextField spreadField;
	JTextField stereoSpreadField;
	JTextField lowCutField;
	JTextField highCutField;
	/**
	 * Slider positions are integers, so fractional parameters are held in scaled units. Feedback,
	 * resonance, lowCut and highCut use tenths. The sweep, spread and mix sliders use hundredths.
	 * The four frequency-like sliders use whole units.
	 */
	JSlider startFrequencySlider;
	JSlider endFrequencySlider;
	JSlider depthSlider; // high frequency left channel
	JSlider rateSlider; // high frequency right channel
	JSlider feedbackSlider;
	JSlider resonanceSlider;
	JSlider sweepDepthSlider; // sweep depth left channel
	JSlider sweepOffsetSlider; // sweep depth right channel
	JSlider spreadSlider;
	JSlider stereoSpreadSlider;
	JSlider lowCutSlider;
	JSlider highCutSlider;
	/**
	 * Mirrors effect.stereoLinked. Its listener applies every change of selection without a focus
	 * test, unlike the sliders.
	 */
	JCheckBox stereoLinkedCheckBox;
	JTextField dryMixField;
	JSlider dryMixSlider;
	JTextField wetMixField;
	JSlider wetMixSlider;
	/**
	 * A single popup serves all controls. Its two items act on whatever automation showPopupMenu
	 * stored most recently.
	 */
	private JPopupMenu popupMenu;
	private JMenuItem activateItem;
	private JMenuItem deactivateItem;
	/**
	 * Holds null until the first right-click on a control. The menu items that use it can only be
	 * reached through the popup, and showPopupMenu assigns this field before it shows the popup.
	 */
	private Automation automation;
	/**
	 * Read and written by every handler and by updateData. It is assigned only near the end of the
	 * constructor, after all controls exist.
	 */
	private Phaser effect;

	/**
	 * Builds tab 1, then tab 2, then the tab pane, the popup and the focus policy, and ends with
	 * updateData(). The starting values given to the slider constructors are placeholders that
	 * updateData() replaces with the effect's state. inEffect must supply a translator, which
	 * every visible label, header and tooltip is passed through.
	 */
	public PhaserPanel(Phaser inEffect, AudioFormat format) {
		super();
		// The outer panel holds only the tabbed pane, which is placed into this layout near the
		// end.
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		// Each parameter group gets a fresh layout and constraints object assigned to these
		// variables. This keeps settings such as insets.left from one group out of the next group.
		GridBagLayout layout2;
		GridBagConstraints constraints2;
		this.setLayout(layout);
		
		// first tab
		JPanel tab1 = new JPanel();
		// Tab 1 puts headers in row 0 and groups in row 1, one column per group. The
		// tabConstraints1 object is never reset, so each change here carries into every later
		// cell.
		GridBagLayout tabLayout1 = new GridBagLayout();
		GridBagConstraints tabConstraints1 = new GridBagConstraints();
		tab1.setLayout(tabLayout1);
		
		// frequency header
		JLabel frequencyHeader = new JLabel(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { 2347092368761496530L, -809594751054182736L, -8463184861354235310L }).toString()));
		// Row 0, column 0. A weighty of 0 keeps header rows at their preferred height, so the
		// group row below takes the spare height.
		tabConstraints1.gridx = 0;
		tabConstraints1.gridy = 0;
		tabConstraints1.weightx = 1.0;
		tabConstraints1.weighty = 0.0;
		tabConstraints1.anchor = GridBagConstraints.NORTHWEST;
		tabConstraints1.fill = GridBagConstraints.BOTH;
		// This top inset of 5 stays in tabConstraints1 for every later cell of tab 1, headers and
		// groups alike.
		tabConstraints1.insets.top = 5;
		tabLayout1.setConstraints(frequencyHeader, tabConstraints1);
		tab1.add(frequencyHeader);
				
		// frequency group
		JPanel frequencyGroup = new JPanel();
		// Each group is a grid of three rows by two columns: label, field and slider, from top to
		// bottom.
		layout2 = new GridBagLayout();
		constraints2 = new GridBagConstraints();
		frequencyGroup.setLayout(layout2);

		JLabel startFrequencyLabel = new JLabel(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { 4712927404258943393L, -5733099582542755843L }).toString()));
		// The first column of the group. weightx 1.0 splits extra width evenly between the two
		// columns.
		constraints2.gridx = 0;
		constraints2.gridy = 0;
		constraints2.weightx = 1.0;
		constraints2.weighty = 0.0;
		constraints2.fill = GridBagConstraints.BOTH;
		constraints2.anchor = GridBagConstraints.NORTHWEST;
		layout2.setConstraints(startFrequencyLabel, constraints2);
		frequencyGroup.add(startFrequencyLabel);
		// field
		startFrequencyField = new JTextField(5);
		startFrequencyField.setToolTipText(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { -7812800271437735531L, 4791377160272104672L, -4739078990342634863L, 341012073785863351L }).toString()));
		startFrequencyField.addActionListener(this);
		startFrequencyField.addFocusListener(this);
		startFrequencyField.addMouseListener(this);
		constraints2.gridy = 1;
		// This gap of 5 separates the field from the label above. The slider below inherits it,
		// and the second column's label resets it to 0.
		constraints2.insets.top = 5;
		layout2.setConstraints(startFrequencyField, constraints2);
		frequencyGroup.add(startFrequencyField);
		// slider
		Hashtable<Object, Object> labels2 = new Hashtable<Object, Object>();
		labels2.put(Integer.valueOf(0), new SmallLabel("0"));
		labels2.put(Integer.valueOf(1000), new SmallLabel("1000"));
		labels2.put(Integer.valueOf(2000), new SmallLabel("2000"));
		labels2.put(Integer.valueOf(3000), new SmallLabel("3000"));
		labels2.put(Integer.valueOf(4000), new SmallLabel("4000"));
		labels2.put(Integer.valueOf(5000), new SmallLabel("5000"));
		// The starting position of 1000 is shown only until updateData() at the end of the
		// constructor replaces it with effect.leftLowFreq.
		startFrequencySlider = new JSlider(JSlider.VERTICAL, 0, 5000, 1000);
		startFrequencySlider.setMajorTickSpacing(1000);
		startFrequencySlider.setMinorTickSpacing(200);
		startFrequencySlider.setPaintTicks(true);
		startFrequencySlider.setPaintLabels(true);
		startFrequencySlider.setLabelTable(labels2);
		startFrequencySlider.setToolTipText(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { -7812800271437735531L, 4791377160272104672L, -4739078990342634863L, 341012073785863351L }).toString()));
		// Change events from dragging reach stateChanged. Focus events let focusLost re-send the
		// value when the slider is left. Mouse events lead to the popup.
		startFrequencySlider.addChangeListener(this);
		startFrequencySlider.addFocusListener(this);
		startFrequencySlider.addMouseListener(this);
		constraints2.gridy = 2;
		// Only the slider row gets vertical weight, so the slider stretches and the label and
		// field stay compact.
		constraints2.weighty = 1.0;
		layout2.setConstraints(startFrequencySlider, constraints2);
		frequencyGroup.add(startFrequencySlider);
		
		JLabel endFrequencyLabel = new JLabel(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { 7430580029762358701L, -1646501960482349989L }).toString()));
		// This is column 1 of the same group. insets.left 5 separates it from column 0, and
		// because constraints2 is reused, the field and slider below keep that inset.
		constraints2.gridx = 1;
		constraints2.gridy = 0;
		constraints2.insets.left = 5;
		// The top inset goes back to 0 so this label lines up with the column-0 label in row 0.
		constraints2.insets.top = 0;
		// weighty was left at 1.0 by the slider above; it is set back to 0 so the label row does
		// not stretch.
		constraints2.weighty = 0.0;
		layout2.setConstraints(endFrequencyLabel, constraints2);
		frequencyGroup.add(endFrequencyLabel);
		// field
		endFrequencyField = new JTextField(5);
		endFrequencyField.setToolTipText(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { -7812800271437735531L, 4791377160272104672L, -4739078990342634863L, 341012073785863351L }).toString()));
		endFrequencyField.addActionListener(this);
		endFrequencyField.addFocusListener(this);
		endFrequencyField.addMouseListener(this);
		constraints2.gridy = 1;
		constraints2.insets.top = 5;
		layout2.setConstraints(endFrequencyField, constraints2);
		frequencyGroup.add(endFrequencyField);
		// slider
		endFrequencySlider = new JSlider(JSlider.VERTICAL, 0, 5000, 1000);
		endFrequencySlider.setMajorTickSpacing(1000);
		endFrequencySlider.setMinorTickSpacing(200);
		endFrequencySlider.setPaintTicks(true);
		endFrequencySlider.setPaintLabels(true);
		endFrequencySlider.setLabelTable(labels2);
		endFrequencySlider.setToolTipText(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { -7812800271437735531L, 4791377160272104672L, -4739078990342634863L, 341012073785863351L }).toString()));
		endFrequencySlider.addChangeListener(this);
		endFrequencySlider.addFocusListener(this);
		endFrequencySlider.addMouseListener(this);
		constraints2.gridy = 2;
		constraints2.weighty = 1.0;
		layout2.setConstraints(endFrequencySlider, constraints2);
		frequencyGroup.add(endFrequencySlider);

		// The group goes in row 1 under its header. gridx is still 0 from the header, and weighty
		// 1.0 lets this row take the tab's spare height.
		tabConstraints1.gridy = 1;
		tabConstraints1.weighty = 1.0;
		tabLayout1.setConstraints(frequencyGroup, tabConstraints1);
		tab1.add(frequencyGroup);
		
		// depth/rate header
		JLabel depthRateHeader = new JLabel(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { 5663527741699525209L, -4327718105206381147L, -3036611510780318335L }).toString()));
		// Moving to column 1 also sets insets.left to 5. That inset stays for every later cell of
		// tab 1, including the checkbox.
		tabConstraints1.gridx = 1;
		tabConstraints1.gridy = 0;
		tabConstraints1.weighty = 0.0;
		tabConstraints1.insets.left = 5;
		tabLayout1.setConstraints(depthRateHeader, tabConstraints1);
		tab1.add(depthRateHeader);

		// depth/rate group
		JPanel depthRateGroup = new JPanel();
		layout2 = new GridBagLayout();
		constraints2 = new GridBagConstraints();
		depthRateGroup.setLayout(layout2);

		JLabel depthLabel = new JLabel(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { 4712927404258943393L, -5733099582542755843L }).toString()));
		constraints2.gridx = 0;
		constraints2.gridy = 0;
		constraints2.weightx = 1.0;
		constraints2.weighty = 0.0;
		constraints2.fill = GridBagConstraints.BOTH;
		constraints2.anchor = GridBagConstraints.NORTHWEST;
		layout2.setConstraints(depthLabel, constraints2);
		depthRateGroup.add(depthLabel);
		// field
		depthField = new JTextField(5);
		depthField.setToolTipText(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { 1502894318560313124L, -2918678129439039919L, -1577717539910464264L, 3801370584252032748L }).toString()));
		depthField.addActionListener(this);
		depthField.addFocusListener(this);
		depthField.addMouseListener(this);
		constraints2.gridy = 1;
		constraints2.insets.top = 5;
		layout2.setConstraints(depthField, constraints2);
		depthRateGroup.add(depthField);
		// slider
		Hashtable<Object, Object> labels3 = new Hashtable<Object, Object>();
		labels3.put(Integer.valueOf(0), new SmallLabel("0"));
		labels3.put(Integer.valueOf(1000), new SmallLabel("1000"));
		labels3.put(Integer.valueOf(2000), new SmallLabel("2000"));
		labels3.put(Integer.valueOf(3000), new SmallLabel("3000"));
		labels3.put(Integer.valueOf(4000), new SmallLabel("4000"));
		labels3.put(Integer.valueOf(5000), new SmallLabel("5000"));
		// Shares the frequency sliders' 0..5000 range. The starting position of 50 is a
		// placeholder that updateData() replaces with effect.leftHighFreq.
		depthSlider = new JSlider(JSlider.VERTICAL, 0, 5000, 50);
		depthSlider.setMajorTickSpacing(1000);
		depthSlider.setMinorTickSpacing(200);
		depthSlider.setPaintTicks(true);
		depthSlider.setPaintLabels(true);
		depthSlider.setLabelTable(labels3);
		depthSlider.setToolTipText(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { 1502894318560313124L, -2918678129439039919L, -1577717539910464264L, 3801370584252032748L }).toString()));
		depthSlider.addChangeListener(this);
		depthSlider.addFocusListener(this);
		depthSlider.addMouseListener(this);
		constraints2.gridy = 2;
		constraints2.weighty = 1.0;
		layout2.setConstraints(depthSlider, constraints2);
		depthRateGroup.add(depthSlider);

		JLabel rateLabel = new JLabel(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { 7430580029762358701L, -1646501960482349989L }).toString()));
		constraints2.gridx = 1;
		constraints2.gridy = 0;
		constraints2.insets.left = 5;
		constraints2.insets.top = 0;
		constraints2.weighty = 0.0;
		layout2.setConstraints(rateLabel, constraints2);
		depthRateGroup.add(rateLabel);
		// field
		rateField = new JTextField(5);
		rateField.setToolTipText(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { 1502894318560313124L, -2918678129439039919L, -1577717539910464264L, 3801370584252032748L }).toString()));
		rateField.addActionListener(this);
		rateField.addFocusListener(this);
		rateField.addMouseListener(this);
		constraints2.gridy = 1;
		constraints2.insets.top = 5;
		layout2.setConstraints(rateField, constraints2);
		depthRateGroup.add(rateField);
		// slider
		rateSlider = new JSlider(JSlider.VERTICAL, 0, 5000, 20);
		rateSlider.setMajorTickSpacing(1000);
		rateSlider.setMinorTickSpacing(200);
		rateSlider.setPaintTicks(true);
		rateSlider.setPaintLabels(true);
		rateSlider.setLabelTable(labels3);
		rateSlider.setToolTipText(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { 1502894318560313124L, -2918678129439039919L, -1577717539910464264L, 3801370584252032748L }).toString()));
		rateSlider.addChangeListener(this);
		rateSlider.addFocusListener(this);
		rateSlider.addMouseListener(this);
		constraints2.gridy = 2;
		constraints2.weighty = 1.0;
		layout2.setConstraints(rateSlider, constraints2);
		depthRateGroup.add(rateSlider);

		tabConstraints1.gridy = 1;
		tabConstraints1.weighty = 1.0;
		tabLayout1.setConstraints(depthRateGroup, tabConstraints1);
		tab1.add(depthRateGroup);
		
		// feedback header
		JLabel feedbackHeader = new JLabel(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { 66871381370940950L, 4762991902766831140L, 2314782046135139757L, -6776976169418394831L }).toString()));
		// The third column of tab 1. The weighty is reset because the previous group left it at
		// 1.0.
		tabConstraints1.gridx = 2;
		tabConstraints1.gridy = 0;
		tabConstraints1.weighty = 0.0;
		tabLayout1.setConstraints(feedbackHeader, tabConstraints1);
		tab1.add(feedbackHeader);

		// feedback group
		JPanel feedbackGroup = new JPanel();
		layout2 = new GridBagLayout();
		constraints2 = new GridBagConstraints();
		feedbackGroup.setLayout(layout2);

		JLabel feedbackLabel = new JLabel(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { 4712927404258943393L, -5733099582542755843L }).toString()));
		constraints2.gridx = 0;
		constraints2.gridy = 0;
		constraints2.weightx = 1.0;
		constraints2.weighty = 0.0;
		constraints2.fill = GridBagConstraints.BOTH;
		constraints2.anchor = GridBagConstraints.NORTHWEST;
		layout2.setConstraints(feedbackLabel, constraints2);
		feedbackGroup.add(feedbackLabel);
		// field
		feedbackField = new JTextField(5);
		feedbackField.setToolTipText(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { 6816326626414579145L, -7250786637801255555L, -8535134061963777337L, -69764323389305128L, 1164040741573494816L }).toString()));
		feedbackField.addActionListener(this);
		feedbackField.addFocusListener(this);
		feedbackField.addMouseListener(this);
		constraints2.gridy = 1;
		constraints2.insets.top = 5;
		layout2.setConstraints(feedbackField, constraints2);
		feedbackGroup.add(feedbackField);
		// slider
		Hashtable<Object, Object> labels4 = new Hashtable<Object, Object>();
		labels4.put(Integer.valueOf(0), new SmallLabel("0"));
		labels4.put(Integer.valueOf(50), new SmallLabel("5"));
		labels4.put(Integer.valueOf(100), new SmallLabel("10"));
		labels4.put(Integer.valueOf(150), new SmallLabel("15"));
		labels4.put(Integer.valueOf(200), new SmallLabel("20"));
		// A range of 0..200 in tenths stands for 0.0 to 20.0, the same bounds that actionPerformed
		// and focusLost enforce on the typed value.
		feedbackSlider = new JSlider(JSlider.VERTICAL, 0, 200, 10);
		feedbackSlider.setMajorTickSpacing(50);
		feedbackSlider.setMinorTickSpacing(10);
		feedbackSlider.setPaintTicks(true);
		feedbackSlider.setPaintLabels(true);
		feedbackSlider.setLabelTable(labels4);
		feedbackSlider.setToolTipText(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { 6816326626414579145L, -7250786637801255555L, -8535134061963777337L, -69764323389305128L, 1164040741573494816L }).toString()));
		feedbackSlider.addChangeListener(this);
		feedbackSlider.addFocusListener(this);
		feedbackSlider.addMouseListener(this);
		constraints2.gridy = 2;
		constraints2.weighty = 1.0;
		layout2.setConstraints(feedbackSlider, constraints2);
		feedbackGroup.add(feedbackSlider);
		
		JLabel resonanceLabel = new JLabel(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { 7430580029762358701L, -1646501960482349989L }).toString()));
		constraints2.gridx = 1;
		constraints2.gridy = 0;
		constraints2.insets.left = 5;
		constraints2.insets.top = 0;
		constraints2.weighty = 0.0;
		layout2.setConstraints(resonanceLabel, constraints2);
		feedbackGroup.add(resonanceLabel);
		// field
		resonanceField = new JTextField(5);
		resonanceField.setToolTipText(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { 6816326626414579145L, -7250786637801255555L, -8535134061963777337L, -69764323389305128L, 1164040741573494816L }).toString()));
		resonanceField.addActionListener(this);
		resonanceField.addFocusListener(this);
		resonanceField.addMouseListener(this);
		constraints2.gridy = 1;
		constraints2.insets.top = 5;
		layout2.setConstraints(resonanceField, constraints2);
		feedbackGroup.add(resonanceField);
		// slider
		resonanceSlider = new JSlider(JSlider.VERTICAL, 0, 200, 2);
		resonanceSlider.setMajorTickSpacing(50);
		resonanceSlider.setMinorTickSpacing(10);
		resonanceSlider.setPaintTicks(true);
		resonanceSlider.setPaintLabels(true);
		resonanceSlider.setLabelTable(labels4);
		resonanceSlider.setToolTipText(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { 6816326626414579145L, -7250786637801255555L, -8535134061963777337L, -69764323389305128L, 1164040741573494816L }).toString()));
		resonanceSlider.addChangeListener(this);
		resonanceSlider.addFocusListener(this);
		resonanceSlider.addMouseListener(this);
		constraints2.gridy = 2;
		constraints2.weighty = 1.0;
		layout2.setConstraints(resonanceSlider, constraints2);
		feedbackGroup.add(resonanceSlider);

		tabConstraints1.gridy = 1;
		tabConstraints1.weighty = 1.0;
		tabLayout1.setConstraints(feedbackGroup, tabConstraints1);
		tab1.add(feedbackGroup);

		// sweep header
		JLabel sweepHeader = new JLabel(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { 8750664541716160341L, 6223340972329060096L, 9069130027940995990L }).toString()));
		// The fourth and last column of tab 1.
		tabConstraints1.gridx = 3;
		tabConstraints1.gridy = 0;
		tabConstraints1.weighty = 0.0;
		tabLayout1.setConstraints(sweepHeader, tabConstraints1);
		tab1.add(sweepHeader);

		// sweep group
		JPanel sweepGroup = new JPanel();
		layout2 = new GridBagLayout();
		constraints2 = new GridBagConstraints();
		sweepGroup.setLayout(layout2);

		JLabel sweepDepthLabel = new JLabel(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { 4712927404258943393L, -5733099582542755843L }).toString()));
		constraints2.gridx = 0;
		constraints2.gridy = 0;
		constraints2.weightx = 1.0;
		constraints2.weighty = 0.0;
		constraints2.fill = GridBagConstraints.BOTH;
		constraints2.anchor = GridBagConstraints.NORTHWEST;
		layout2.setConstraints(sweepDepthLabel, constraints2);
		sweepGroup.add(sweepDepthLabel);
		// field
		sweepDepthField = new JTextField(5);
		sweepDepthField.setToolTipText(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { -1759531311966058491L, 5783709973529327930L, 304249314701834920L, 6647968402540488910L }).toString()));
		sweepDepthField.addActionListener(this);
		sweepDepthField.addFocusListener(this);
		sweepDepthField.addMouseListener(this);
		constraints2.gridy = 1;
		constraints2.insets.top = 5;
		layout2.setConstraints(sweepDepthField, constraints2);
		sweepGroup.add(sweepDepthField);
		// slider
		Hashtable<Object, Object> labels5 = new Hashtable<Object, Object>();
		labels5.put(Integer.valueOf(0), new SmallLabel("0"));
		labels5.put(Integer.valueOf(20), new SmallLabel("20"));
		labels5.put(Integer.valueOf(40), new SmallLabel("40"));
		labels5.put(Integer.valueOf(60), new SmallLabel("60"));
		labels5.put(Integer.valueOf(80), new SmallLabel("80"));
		labels5.put(Integer.valueOf(100), new SmallLabel("100"));
		// Hundredths from 0 to 100. stateChanged divides by 100, so position 50 sends 0.5f.
		sweepDepthSlider = new JSlider(JSlider.VERTICAL, 0, 100, 50);
		sweepDepthSlider.setMajorTickSpacing(20);
		sweepDepthSlider.setMinorTickSpacing(4);
		sweepDepthSlider.setPaintTicks(true);
		sweepDepthSlider.setPaintLabels(true);
		sweepDepthSlider.setLabelTable(labels5);
		sweepDepthSlider.setToolTipText(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { -1759531311966058491L, 5783709973529327930L, 304249314701834920L, 6647968402540488910L }).toString()));
		sweepDepthSlider.addChangeListener(this);
		sweepDepthSlider.addFocusListener(this);
		sweepDepthSlider.addMouseListener(this);
		constraints2.gridy = 2;
		constraints2.weighty = 1.0;
		layout2.setConstraints(sweepDepthSlider, constraints2);
		sweepGroup.add(sweepDepthSlider);

		JLabel sweepOffsetLabel = new JLabel(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { 7430580029762358701L, -1646501960482349989L }).toString()));
		constraints2.gridx = 1;
		constraints2.gridy = 0;
		constraints2.insets.left = 5;
		constraints2.insets.top = 0;
		constraints2.weighty = 0.0;
		layout2.setConstraints(sweepOffsetLabel, constraints2);
		sweepGroup.add(sweepOffsetLabel);
		// field
		sweepOffsetField = new JTextField(5);
		sweepOffsetField.setToolTipText(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { -1759531311966058491L, 5783709973529327930L, 304249314701834920L, 6647968402540488910L }).toString()));
		sweepOffsetField.addActionListener(this);
		sweepOffsetField.addFocusListener(this);
		sweepOffsetField.addMouseListener(this);
		constraints2.gridy = 1;
		constraints2.insets.top = 5;
		layout2.setConstraints(sweepOffsetField, constraints2);
		sweepGroup.add(sweepOffsetField);
		// slider
		sweepOffsetSlider = new JSlider(JSlider.VERTICAL, 0, 100, 50);
		sweepOffsetSlider.setMajorTickSpacing(20);
		sweepOffsetSlider.setMinorTickSpacing(4);
		sweepOffsetSlider.setPaintTicks(true);
		sweepOffsetSlider.setPaintLabels(true);
		sweepOffsetSlider.setLabelTable(labels5);
		sweepOffsetSlider.setToolTipText(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { -1759531311966058491L, 5783709973529327930L, 304249314701834920L, 6647968402540488910L }).toString()));
		sweepOffsetSlider.addChangeListener(this);
		sweepOffsetSlider.addFocusListener(this);
		sweepOffsetSlider.addMouseListener(this);
		constraints2.gridy = 2;
		constraints2.weighty = 1.0;
		layout2.setConstraints(sweepOffsetSlider, constraints2);
		sweepGroup.add(sweepOffsetSlider);

		tabConstraints1.gridy = 1;
		tabConstraints1.weighty = 1.0;
		tabLayout1.setConstraints(sweepGroup, tabConstraints1);
		tab1.add(sweepGroup);

		// stereo link
		stereoLinkedCheckBox = new JCheckBox(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { -9161468275868030085L, -5581611554007027204L, 5869927854805136879L }).toString()));
		// Selection changes go to itemStateChanged, which writes the flag to the effect at once.
		stereoLinkedCheckBox.addItemListener(this);
		stereoLinkedCheckBox.setToolTipText(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { 3288709865275250470L, -5937015153392855349L, 8229511776606576776L, 4716843470696016020L, 1936391347984487799L, 5380619117475720307L, 2644801334122951710L, -7660516525723262450L, 3095758329111222701L }).toString()));
		tabConstraints1.gridx = 0;
		tabConstraints1.gridy = 3;
		tabLayout1.setConstraints(stereoLinkedCheckBox, tabConstraints1);
		tab1.add(stereoLinkedCheckBox);

		// second tab
		JPanel tab2 = new JPanel();
		// Tab 2 uses its own layout and constraints, so nothing set for tab 1 carries over.
		GridBagLayout tabLayout2 = new GridBagLayout();
		GridBagConstraints tabConstraints2 = new GridBagConstraints();
		tab2.setLayout(tabLayout2);

		// spread header
		JLabel spreadHeader = new JLabel(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { -1335774616729709127L, 7941000561288249553L }).toString()));
		tabConstraints2.gridx = 0;
		tabConstraints2.gridy = 0;
		// Unlike in tab 1, weightx is 0 here, so the columns keep their preferred width and the
		// spacer in column 7 absorbs the extra width.
		tabConstraints2.weightx = 0.0;
		tabConstraints2.weighty = 0.0;
		tabConstraints2.fill = GridBagConstraints.BOTH;
		tabConstraints2.anchor = GridBagConstraints.NORTHWEST;
		tabConstraints2.insets.top = 5;
		tabLayout2.setConstraints(spreadHeader, tabConstraints2);
		tab2.add(spreadHeader);
				
		// spread group
		JPanel spreadGroup = new JPanel();
		// Each group again gets a fresh layout and constraints, so the column-1 inset from the
		// previous group does not leak in.
		layout2 = new GridBagLayout();
		constraints2 = new GridBagConstraints();
		spreadGroup.setLayout(layout2);

		JLabel spreadLabel = new JLabel(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { 4712927404258943393L, -5733099582542755843L }).toString()));
		constraints2.gridx = 0;
		constraints2.gridy = 0;
		constraints2.weightx = 1.0;
		constraints2.weighty = 0.0;
		constraints2.fill = GridBagConstraints.BOTH;
		constraints2.anchor = GridBagConstraints.NORTHWEST;
		layout2.setConstraints(spreadLabel, constraints2);
		spreadGroup.add(spreadLabel);
		// field
		spreadField = new JTextField(5);
		spreadField.setToolTipText(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { 2967740158343205160L, -4233934492490155951L, 8296529498599958015L, -7227719975309708910L, 4264260452350293131L }).toString()));
		spreadField.addActionListener(this);
		spreadField.addFocusListener(this);
		spreadField.addMouseListener(this);
		constraints2.gridy = 1;
		constraints2.insets.top = 5;
		layout2.setConstraints(spreadField, constraints2);
		spreadGroup.add(spreadField);
		// slider
		spreadSlider = new JSlider(JSlider.VERTICAL, 0, 100, 50);
		spreadSlider.setMajorTickSpacing(20);
		spreadSlider.setMinorTickSpacing(4);
		spreadSlider.setPaintTicks(true);
		spreadSlider.setPaintLabels(true);
		spreadSlider.setLabelTable(labels5);
		spreadSlider.setToolTipText(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { 2967740158343205160L, -4233934492490155951L, 8296529498599958015L, -7227719975309708910L, 4264260452350293131L }).toString()));
		spreadSlider.addChangeListener(this);
		spreadSlider.addFocusListener(this);
		spreadSlider.addMouseListener(this);
		constraints2.gridy = 2;
		constraints2.weighty = 1.0;
		layout2.setConstraints(spreadSlider, constraints2);
		spreadGroup.add(spreadSlider);
		
		JLabel stereoSpreadLabel = new JLabel(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { 7430580029762358701L, -1646501960482349989L }).toString()));
		constraints2.gridx = 1;
		constraints2.gridy = 0;
		constraints2.insets.left = 5;
		constraints2.insets.top = 0;
		constraints2.weighty = 0.0;
		layout2.setConstraints(stereoSpreadLabel, constraints2);
		spreadGroup.add(stereoSpreadLabel);
		// field
		stereoSpreadField = new JTextField(5);
		stereoSpreadField.setToolTipText(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { 2967740158343205160L, -4233934492490155951L, 8296529498599958015L, -7227719975309708910L, 4264260452350293131L }).toString()));
		stereoSpreadField.addActionListener(this);
		stereoSpreadField.addFocusListener(this);
		stereoSpreadField.addMouseListener(this);
		constraints2.gridy = 1;
		constraints2.insets.top = 5;
		layout2.setConstraints(stereoSpreadField, constraints2);
		spreadGroup.add(stereoSpreadField);
		// slider
		stereoSpreadSlider = new JSlider(JSlider.VERTICAL, 0, 100, 50);
		stereoSpreadSlider.setMajorTickSpacing(20);
		stereoSpreadSlider.setMinorTickSpacing(4);
		stereoSpreadSlider.setPaintTicks(true);
		stereoSpreadSlider.setPaintLabels(true);
		stereoSpreadSlider.setLabelTable(labels5);
		stereoSpreadSlider.setToolTipText(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { 2967740158343205160L, -4233934492490155951L, 8296529498599958015L, -7227719975309708910L, 4264260452350293131L }).toString()));
		stereoSpreadSlider.addChangeListener(this);
		stereoSpreadSlider.addFocusListener(this);
		stereoSpreadSlider.addMouseListener(this);
		constraints2.gridy = 2;
		constraints2.weighty = 1.0;
		layout2.setConstraints(stereoSpreadSlider, constraints2);
		spreadGroup.add(stereoSpreadSlider);

		// The spread group sits in row 1 under its header and gets the tab's spare height.
		tabConstraints2.gridy = 1;
		tabConstraints2.weighty = 1.0;
		tabLayout2.setConstraints(spreadGroup, tabConstraints2);
		tab2.add(spreadGroup);

		// low/high cut header
		JLabel lowHighHeader = new JLabel(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { -4003390908097097746L, -6735460469264598417L, -6087409167884901865L }).toString()));
		// Column 1 of tab 2. The left inset set here stays for the mix header, the mix group and
		// the spacer.
		tabConstraints2.gridx = 1;
		tabConstraints2.gridy = 0;
		tabConstraints2.weighty = 0.0;
		tabConstraints2.insets.left = 5;
		tabLayout2.setConstraints(lowHighHeader, tabConstraints2);
		tab2.add(lowHighHeader);
				
		// low/high cut group
		JPanel lowHighGroup = new JPanel();
		layout2 = new GridBagLayout();
		constraints2 = new GridBagConstraints();
		lowHighGroup.setLayout(layout2);

		JLabel lowCutLabel = new JLabel(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { 4712927404258943393L, -5733099582542755843L }).toString()));
		constraints2.gridx = 0;
		constraints2.gridy = 0;
		constraints2.weightx = 1.0;
		constraints2.weighty = 0.0;
		constraints2.fill = GridBagConstraints.BOTH;
		constraints2.anchor = GridBagConstraints.NORTHWEST;
		layout2.setConstraints(lowCutLabel, constraints2);
		lowHighGroup.add(lowCutLabel);
		// field
		lowCutField = new JTextField(5);
		lowCutField.setToolTipText(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { 6855491688136715578L, -8488119567107954235L, -4637933213866702544L, 3028287368207217159L }).toString()));
		lowCutField.addActionListener(this);
		lowCutField.addFocusListener(this);
		lowCutField.addMouseListener(this);
		constraints2.gridy = 1;
		constraints2.insets.top = 5;
		layout2.setConstraints(lowCutField, constraints2);
		lowHighGroup.add(lowCutField);
		// slider
		Hashtable<Object, Object> labels6 = new Hashtable<Object, Object>();
		labels6.put(Integer.valueOf(-200), new SmallLabel("-20"));
		labels6.put(Integer.valueOf(-100), new SmallLabel("-10"));
		labels6.put(Integer.valueOf(0), new SmallLabel("0"));
		labels6.put(Integer.valueOf(100), new SmallLabel("10"));
		labels6.put(Integer.valueOf(200), new SmallLabel("20"));
		// A range of -200..200 in tenths stands for -20.0 to 20.0. Position 0 sits in the middle
		// of the track.
		lowCutSlider = new JSlider(JSlider.VERTICAL, -200, 200, 0);
		lowCutSlider.setMajorTickSpacing(100);
		lowCutSlider.setMinorTickSpacing(20);
		lowCutSlider.setPaintTicks(true);
		lowCutSlider.setPaintLabels(true);
		lowCutSlider.setLabelTable(labels6);
		lowCutSlider.setToolTipText(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { 6855491688136715578L, -8488119567107954235L, -4637933213866702544L, 3028287368207217159L }).toString()));
		lowCutSlider.addChangeListener(this);
		lowCutSlider.addFocusListener(this);
		lowCutSlider.addMouseListener(this);
		constraints2.gridy = 2;
		constraints2.weighty = 1.0;
		layout2.setConstraints(lowCutSlider, constraints2);
		lowHighGroup.add(lowCutSlider);
		
		JLabel highCutLabel = new JLabel(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { 7430580029762358701L, -1646501960482349989L }).toString()));
		constraints2.gridx = 1;
		constraints2.gridy = 0;
		constraints2.insets.left = 5;
		constraints2.insets.top = 0;
		constraints2.weighty = 0.0;
		layout2.setConstraints(highCutLabel, constraints2);
		lowHighGroup.add(highCutLabel);
		// field
		highCutField = new JTextField(5);
		highCutField.setToolTipText(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { 6855491688136715578L, -8488119567107954235L, -4637933213866702544L, 3028287368207217159L }).toString()));
		highCutField.addActionListener(this);
		highCutField.addFocusListener(this);
		highCutField.addMouseListener(this);
		constraints2.gridy = 1;
		constraints2.insets.top = 5;
		layout2.setConstraints(highCutField, constraints2);
		lowHighGroup.add(highCutField);
		// slider
		highCutSlider = new JSlider(JSlider.VERTICAL, -200, 200, 50);
		highCutSlider.setMajorTickSpacing(100);
		highCutSlider.setMinorTickSpacing(20);
		highCutSlider.setPaintTicks(true);
		highCutSlider.setPaintLabels(true);
		highCutSlider.setLabelTable(labels6);
		highCutSlider.setToolTipText(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { 6855491688136715578L, -8488119567107954235L, -4637933213866702544L, 3028287368207217159L }).toString()));
		highCutSlider.addChangeListener(this);
		highCutSlider.addFocusListener(this);
		highCutSlider.addMouseListener(this);
		constraints2.gridy = 2;
		constraints2.weighty = 1.0;
		layout2.setConstraints(highCutSlider, constraints2);
		lowHighGroup.add(highCutSlider);

		tabConstraints2.gridy = 1;
		tabConstraints2.weighty = 1.0;
		tabLayout2.setConstraints(lowHighGroup, tabConstraints2);
		tab2.add(lowHighGroup);

		// mix header
		JLabel mixHeader = new JLabel(inEffect.translator.translate(new LongArrayStringDecoder(new long[] { 1356309423688566493L, 8772924868337026939L }).toString()));
		// Column 6 leaves columns 2 to 5 empty. Empty columns get zero width, so the mix group
		// sits directly after the cut group.
		tabConstraints2.gridx = 6;
		tabConstraints2.gridy = 0;
		tabConstraints2.weighty = 0.0;
		tabLayout2.setConstraints(mixHeader, tabConstraints2);
		tab2.add(mixHeader);
				
		// mix panel
		JPanel mixGroup = new JPanel();
		// The mix group has its own named layout and constraints, but the grid is the same: label,
		// field and slider in two columns.
		GridBagLayout mixLayout = new GridBagLayout();
		GridBagConstraints mixConstraints = new GridBagConstraints();
		mixGroup.setLayout(mixLayout);
		// dry mix
		JLabel dryMixLabel = new JLabel(inEffect.getTranslator().translate(new LongArrayStringDecoder(new long[] { 4609681695729661987L, -7821912689760891450L }).toString()));
		mixConstraints.gridx = 0;
		mixConstraints.gridy = 0;
		mixConstraints.weightx = 1.0;
		mixConstraints.weighty = 0.0;
		mixConstraints.anchor = GridBagConstraints.NORTHWEST;
		mixConstraints.fill = GridBagConstraints.BOTH;
		mixLayout.setConstraints(dryMixLabel, mixConstraints);
		mixGroup.add(dryMixLabel);
		// field
		dryMixField = new JTextField(6);
		dryMixField.setToolTipText(inEffect.getTranslator().translate(new LongArrayStringDecoder(new long[] { -8813849804855657815L, -2569149120516594666L, -2886245735083546771L }).toString()));
		dryMixField.addActionListener(this);
		dryMixField.addFocusListener(this);
		dryMixField.addMouseListener(this);
		mixConstraints.gridy = 1;
		mixConstraints.insets.top = 5;
		mixLayout.setConstraints(dryMixField, mixConstraints);
		mixGroup.add(dryMixField);
		// slider
		Hashtable<Object, Object> mixLabelTable = new Hashtable<Object, Object>();
		mixLabelTable.put(Integer.valueOf(0), new SmallLabel("0"));
		mixLabelTable.put(Integer.valueOf(20), new SmallLabel("20"));
		mixLabelTable.put(Integer.valueOf(40), new SmallLabel("40"));
		mixLabelTable.put(Integer.valueOf(60), new SmallLabel("60"));
		mixLabelTable.put(Integer.valueOf(80), new SmallLabel("80"));
		mixLabelTable.put(Integer.valueOf(100), new SmallLabel("100"));
		// Both mix sliders start at 100 until updateData() loads effect.dryMix and effect.wetMix.
		dryMixSlider = new JSlider(JSlider.VERTICAL, 0, 100, 100);
		dryMixSlider.setMajorTickSpacing(20);
		dryMixSlider.setMinorTickSpacing(5);
		dryMixSlider.setPaintTicks(true);
		dryMixSlider.setPaintLabels(true);
		dryMixSlider.setLabelTable(mixLabelTable);
		dryMixSlider.setToolTipText(inEffect.getTranslator().translate(new LongArrayStringDecoder(new long[] { -8813849804855657815L, -2569149120516594666L, -2886245735083546771L }).toString()));
		dryMixSlider.addChangeListener(this);
		dryMixSlider.addFocusListener(this);
		dryMixSlider.addMouseListener(this);
		mixConstraints.gridy = 2;
		mixConstraints.weighty = 1.0;
		mixLayout.setConstraints(dryMixSlider, mixConstraints);
		mixGroup.add(dryMixSlider);
		// wet mix
		JLabel wetMixLabel = new JLabel(inEffect.getTranslator().translate(new LongArrayStringDecoder(new long[] { 4232350357398654438L, -1056492197230039016L }).toString()));
		mixConstraints.gridx = 1;
		mixConstraints.gridy = 0;
		mixConstraints.weighty = 0.0;
		mixConstraints.insets.left = 5;
		mixConstraints.insets.top = 0;
		mixLayout.setConstraints(wetMixLabel, mixConstraints);
		mixGroup.add(wetMixLabel);
		// field
		wetMixField = new JTextField(6);
		wetMixField.setToolTipText(inEffect.getTranslator().translate(new LongArrayStringDecoder(new long[] { -1101734229110633275L, 5759325182379819598L, 8596763271355329208L }).toString()));
		wetMixField.addActionListener(this);
		wetMixField.addFocusListener(this);
		wetMixField.addMouseListener(this);
		mixConstraints.gridy = 1;
		mixConstraints.insets.top = 5;
		mixLayout.setConstraints(wetMixField, mixConstraints);
		mixGroup.add(wetMixField);
		// slider
		wetMixSlider = new JSlider(JSlider.VERTICAL, 0, 100, 100);
		wetMixSlider.setMajorTickSpacing(20);
		wetMixSlider.setMinorTickSpacing(5);
		wetMixSlider.setPaintTicks(true);
		wetMixSlider.setPaintLabels(true);
		wetMixSlider.setLabelTable(mixLabelTable);
		wetMixSlider.setToolTipText(inEffect.getTranslator().translate(new LongArrayStringDecoder(new long[] { -1101734229110633275L, 5759325182379819598L, 8596763271355329208L }).toString()));
		wetMixSlider.addChangeListener(this);
		wetMixSlider.addFocusListener(this);
		wetMixSlider.addMouseListener(this);
		mixConstraints.gridy = 2;
		mixConstraints.weighty = 1.0;
		mixLayout.setConstraints(wetMixSlider, mixConstraints);
		mixGroup.add(wetMixSlider);

		tabConstraints2.gridy = 1;
		tabConstraints2.weighty = 1.0;
		tabLayout2.setConstraints(mixGroup, tabConstraints2);
		tab2.add(mixGroup);
		
		// spacer
		JPanel spacerPanel = new JPanel();
		tabConstraints2.gridx = 7;
		tabConstraints2.weightx = 1.0;
		tabLayout2.setConstraints(spacerPanel, tabConstraints2);
		tab2.add(spacerPanel);

		// tabbed pane
		tabbedPane = new JTabbedPane();
		tabbedPane.addTab(inEffect.getTranslator().translate(new LongArrayStringDecoder(new long[] { -2047238174660354811L, 4670514840615436579L }).toString()), tab1);
		tabbedPane.addTab(inEffect.getTranslator().translate(new LongArrayStringDecoder(new long[] { 6255760496651772881L, -5971886744653615091L }).toString()), tab2);
		constraints.gridx = 0;
		constraints.gridy = 0;
		// The tab pane is the only child of this panel. Weight on both axes and BOTH fill let it
		// take all the space the panel gets.
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		layout.setConstraints(tabbedPane, constraints);
		this.add(tabbedPane);

		// mouse right-click menu
		popupMenu = new JPopupMenu();
		// popupMenu.add(String) creates the menu item and returns it, so the item can be hidden,
		// shown and compared with the event source later.
		activateItem = popupMenu.add(inEffect.getTranslator().translate(new LongArrayStringDecoder(new long[] { 1034803758684860771L, 4209646436023784365L, 683783342693354562L }).toString()));
		activateItem.addActionListener(this);
		deactivateItem = popupMenu.add(inEffect.getTranslator().translate(new LongArrayStringDecoder(new long[] { -5777802930370123489L, -4800707568967915401L, -1141421118009138051L, 2471609691690518909L }).toString()));
		deactivateItem.addActionListener(this);
		// Set explicitly so the popup items have no target until showPopupMenu chooses one.
		automation = null;

		// Must be assigned before updateData() below, which reads every parameter from it.
		effect = inEffect;

		// Custom focus order for the panel; PhaserPanel$FocusPolicy sets the order.
		setFocusTraversalPolicy(new PhaserPanel$FocusPolicy(this));
		// Runs last so that all controls exist. Its setValue calls fire stateChanged, but the
		// panel is still being built and not yet shown, so no slider has focus and nothing is
		// written back to the effect.
		updateData();
	}

	@Override
	public void stateChanged(ChangeEvent ce) {
		if(ce.getSource() == startFrequencySlider) { // start
			if(startFrequencySlider.hasFocus()) {
				// Whole units are passed straight through, so position 1234 sends 1234.0f.
				effect.setLeftLowFreq(startFrequencySlider.getValue(), false);
				updateData();
			}
		} else if(ce.getSource() == endFrequencySlider) { // end
			if(endFrequencySlider.hasFocus()) {
				effect.setRightLowFreq(endFrequencySlider.getValue(), false);
				updateData();
			}
		} else if(ce.getSource() == depthSlider) { // depth
			if(depthSlider.hasFocus()) {
				effect.setLeftHighFreq(depthSlider.getValue(), false);
				updateData();
			}
		} else if(ce.getSource() == rateSlider) { // rate
			if(rateSlider.hasFocus()) {
				effect.setRightHighFreq(rateSlider.getValue(), false);
				updateData();
			}
		} else if(ce.getSource() == feedbackSlider) {
			if(feedbackSlider.hasFocus()) {
				// Tenths: position 35 becomes 3.5f. The float cast comes before the division, so
				// the result keeps its fraction.
				effect.setLeftRate((float) feedbackSlider.getValue() / 10.0f, false);
				updateData();
			}
		} else if(ce.getSource() == resonanceSlider) {
			if(resonanceSlider.hasFocus()) {
				effect.setRightRate((float) resonanceSlider.getValue() / 10.0f, false);
				updateData();
			}
		} else if(ce.getSource() == sweepDepthSlider) {
			if(sweepDepthSlider.hasFocus()) {
				// Hundredths: position 75 becomes 0.75f.
				effect.setLeftDepth((float) sweepDepthSlider.getValue() / 100.0f, false);
				updateData();
			}
		} else if(ce.getSource() == sweepOffsetSlider) {
			if(sweepOffsetSlider.hasFocus()) {
				effect.setRightDepth((float) sweepOffsetSlider.getValue() / 100.0f, false);
				updateData();
			}
		} else if(ce.getSource() == spreadSlider) { // spread
			if(spreadSlider.hasFocus()) {
				effect.setLeftAmount((float) spreadSlider.getValue() / 100.0f, false);
				updateData();
			}
		} else if(ce.getSource() == stereoSpreadSlider) { // stereo spread
			if(stereoSpreadSlider.hasFocus()) {
				effect.setRightAmount((float) stereoSpreadSlider.getValue() / 100.0f, false);
				updateData();
			}
		} else if(ce.getSource() == lowCutSlider) { // low cut
			if(lowCutSlider.hasFocus()) {
				// Negative positions are scaled the same way: -150 becomes -15.0f.
				effect.setLeftFeedback((float) lowCutSlider.getValue() / 10.0f, false);
				updateData();
			}
		} else if(ce.getSource() == highCutSlider) { // high cut
			if(highCutSlider.hasFocus()) {
				effect.setRightFeedback((float) highCutSlider.getValue() / 10.0f, false);
				updateData();
			}
		} else if(ce.getSource() == dryMixSlider) {
			if(dryMixSlider.hasFocus()) {
				// While dragging, the mix sliders pass false like the others. Only their focusLost
				// branch passes true.
				effect.setDryMix((float) dryMixSlider.getValue() / 100.0f, false);
				updateData();
			}
		} else if(ce.getSource() == wetMixSlider) {
			if(wetMixSlider.hasFocus()) {
				effect.setWetMix((float) wetMixSlider.getValue() / 100.0f, false);
				updateData();
			}
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		float tmpFloat;
		if(ae.getSource() == startFrequencyField) { // start frequency
			try {
				tmpFloat = Float.parseFloat(startFrequencyField.getText());
				// Both bounds are inclusive: 0 and 5000 are accepted, while 5000.5 or -1 send
				// focus to the slider.
				if((tmpFloat < 0.0f) || (tmpFloat > 5000.0f)) {
					startFrequencySlider.grabFocus();
				} else {
					effect.setLeftLowFreq(tmpFloat, false);
					updateData();
				}
			} catch(NumberFormatException nfe) {
				startFrequencySlider.grabFocus();
			}
		} else if(ae.getSource() == endFrequencyField) { // end frequency
			try {
				tmpFloat = Float.parseFloat(endFrequencyField.getText());
				if((tmpFloat < 0.0f) || (tmpFloat > 5000.0f)) {
					endFrequencySlider.grabFocus();
				} else {
					effect.setRightLowFreq(tmpFloat, false);
					updateData();
				}
			} catch(NumberFormatException nfe) {
				endFrequencySlider.grabFocus();
			}
		} else if(ae.getSource() == depthField) { // depth
			try {
				tmpFloat = Float.parseFloat(depthField.getText());
				if((tmpFloat < 0.0f) || (tmpFloat > 5000.0f)) {
					depthSlider.grabFocus();
				} else {
					effect.setLeftHighFreq(tmpFloat, false);
					updateData();
				}
			} catch(NumberFormatException nfe) {
				depthSlider.grabFocus();
			}
		} else if(ae.getSource() == rateField) { // rate
			try {
				tmpFloat = Float.parseFloat(rateField.getText());
				if((tmpFloat < 0.0f) || (tmpFloat > 5000.0f)) {
					rateSlider.grabFocus();
				} else {
					effect.setRightHighFreq(tmpFloat, false);
					updateData();
				}
			} catch(NumberFormatException nfe) {
				rateSlider.grabFocus();
			}
		} else if(ae.getSource() == feedbackField) { // feedback
			try {
				tmpFloat = Float.parseFloat(feedbackField.getText());
				// The typed value is in whole units here and is not divided, so "12.5" passes as
				// 12.5, while the slider holds the same value as 125 tenths.
				if((tmpFloat < 0.0f) || (tmpFloat > 20.0f)) {
					feedbackSlider.grabFocus();
				} else {
					effect.setLeftRate(tmpFloat, false);
					updateData();
				}
			} catch(NumberFormatException nfe) {
				feedbackSlider.grabFocus();
			}
		} else if(ae.getSource() == resonanceField) { // resonance
			try {
				tmpFloat = Float.parseFloat(resonanceField.getText());
				if((tmpFloat < 0.0f) || (tmpFloat > 20.0f)) {
					resonanceSlider.grabFocus();
				} else {
					effect.setRightRate(tmpFloat, false);
					updateData();
				}
			} catch(NumberFormatException nfe) {
				resonanceSlider.grabFocus();
			}
		} else if(ae.getSource() == sweepDepthField) { // depth left
			try {
				// The text is in percent and is divided before the check, so "150" becomes 1.5 and
				// is rejected, while "100" becomes 1.0 and passes.
				tmpFloat = Float.parseFloat(sweepDepthField.getText()) / 100.0f;
				if((tmpFloat < 0.0f) || (tmpFloat > 1.0f)) {
					sweepDepthSlider.grabFocus();
				} else {
					effect.setLeftDepth(tmpFloat, false);
					updateData();
				}
			} catch(NumberFormatException nfe) {
				sweepDepthSlider.grabFocus();
			}
		} else if(ae.getSource() == sweepOffsetField) { // depth right
			try {
				tmpFloat = Float.parseFloat(sweepOffsetField.getText()) / 100.0f;
				if((tmpFloat < 0.0f) || (tmpFloat > 1.0f)) {
					sweepOffsetSlider.grabFocus();
				} else {
					effect.setRightDepth(tmpFloat, false);
					updateData();
				}
			} catch(NumberFormatException nfe) {
				sweepOffsetSlider.grabFocus();
			}
		} else if(ae.getSource() == spreadField) { // spread
			try {
				tmpFloat = Float.parseFloat(spreadField.getText()) / 100.0f;
				if((tmpFloat < 0.0f) || (tmpFloat > 1.0f)) {
					spreadSlider.grabFocus();
				} else {
					effect.setLeftAmount(tmpFloat, false);
					updateData();
				}
			} catch(NumberFormatException nfe) {
				spreadSlider.grabFocus();
			}
		} else if(ae.getSource() == stereoSpreadField) { // stereo spread
			try {
				tmpFloat = Float.parseFloat(stereoSpreadField.getText()) / 100.0f;
				if((tmpFloat < 0.0f) || (tmpFloat > 1.0f)) {
					stereoSpreadSlider.grabFocus();
				} else {
					effect.setRightAmount(tmpFloat, false);
					updateData();
				}
			} catch(NumberFormatException nfe) {
				stereoSpreadSlider.grabFocus();
			}
		} else if(ae.getSource() == lowCutField) { // low cut
			try {
				tmpFloat = Float.parseFloat(lowCutField.getText());
				// The only fields that accept negative input, from -20 to 20 inclusive.
				if((tmpFloat < -20.0f) || (tmpFloat > 20.0f)) {
					lowCutSlider.grabFocus();
				} else {
					effect.setLeftFeedback(tmpFloat, false);
					updateData();
				}
			} catch(NumberFormatException nfe) {
				lowCutSlider.grabFocus();
			}
		} else if(ae.getSource() == highCutField) { // high cut
			try {
				tmpFloat = Float.parseFloat(highCutField.getText());
				if((tmpFloat < -20.0f) || (tmpFloat > 20.0f)) {
					highCutSlider.grabFocus();
				} else {
					effect.setRightFeedback(tmpFloat, false);
					updateData();
				}
			} catch(NumberFormatException nfe) {
				highCutSlider.grabFocus();
			}
		} else if(ae.getSource() == dryMixField) {
			try {
				// Same percent handling as the sweep fields: "40" becomes 0.4f before the check
				// and the setter call.
				tmpFloat = Float.parseFloat(dryMixField.getText()) / 100.0f;
				if((tmpFloat < 0.0f) || (tmpFloat > 1.0f)) {
					dryMixSlider.grabFocus();
				} else {
					effect.setDryMix(tmpFloat, false);
					updateData();
				}
			} catch(NumberFormatException nfe) {
				dryMixSlider.grabFocus();
			}
		} else if(ae.getSource() == wetMixField) {
			try {
				tmpFloat = Float.parseFloat(wetMixField.getText()) / 100.0f;
				if((tmpFloat < 0.0f) || (tmpFloat > 1.0f)) {
					wetMixSlider.grabFocus();
				} else {
					effect.setWetMix(tmpFloat, false);
					updateData();
				}
			} catch(NumberFormatException nfe) {
				wetMixSlider.grabFocus();
			}
		} else if(ae.getSource() == activateItem) {
			// The automation field was set by the latest showPopupMenu call, so this switches the
			// parameter whose control was right-clicked. The popup shows only one of the two
			// items, chosen from the automation's current state.
			automation.setIsActive(true);
		} else if(ae.getSource() == deactivateItem) {
			automation.setIsActive(false);
		}
	}
	
	@Override
	public void focusGained(FocusEvent fe) {
	}

	@Override
	public void focusLost(FocusEvent fe) {
		float tmpFloat;
		if(fe.getSource() == startFrequencyField) { // start frequency
			try {
				tmpFloat = Float.parseFloat(startFrequencyField.getText());
				if((tmpFloat < 0.0f) || (tmpFloat > 5000.0f)) {
					// For an out-of-range number, the dialog names the allowed bounds by joining
					// two translated pieces with the literal limits. Focus is then pulled back to
					// the field, and updateData() replaces the rejected text with the effect's
					// current value.
					JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { 257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L }).toString()) + " 0 " + effect.translator.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 5000", effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
					startFrequencyField.grabFocus();
					updateData();
				} else {
					effect.setLeftLowFreq(tmpFloat, true);
					updateData();
				}
			} catch(NumberFormatException nfe) {
				// Unparsable text also gets a dialog. updateData() restores the field from the
				// effect before focus returns to it, so the user sees the last accepted value.
				JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { -8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L }).toString()), effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
				updateData();
				startFrequencyField.grabFocus();
			}
		} else if(fe.getSource() == endFrequencyField) { // end frequency
			try {
				tmpFloat = Float.parseFloat(endFrequencyField.getText());
				if((tmpFloat < 0.0f) || (tmpFloat > 5000.0f)) {
					JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { 257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L }).toString()) + " 0 " + effect.translator.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 5000", effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
					endFrequencyField.grabFocus();
					updateData();
				} else {
					effect.setRightLowFreq(tmpFloat, true);
					updateData();
				}
			} catch(NumberFormatException nfe) {
				JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { -8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L }).toString()), effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
				updateData();
				endFrequencyField.grabFocus();
			}
		} else if(fe.getSource() == depthField) { // depth
			try {
				tmpFloat = Float.parseFloat(depthField.getText());
				if((tmpFloat < 0.0f) || (tmpFloat > 5000.0f)) {
					JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { 257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L }).toString()) + " 0 " + effect.translator.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 5000", effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
					depthField.grabFocus();
					updateData();
				} else {
					effect.setLeftHighFreq(tmpFloat, true);
					updateData();
				}
			} catch(NumberFormatException nfe) {
				JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { -8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L }).toString()), effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
				updateData();
				depthField.grabFocus();
			}
		} else if(fe.getSource() == rateField) { // rate
			try {
				tmpFloat = Float.parseFloat(rateField.getText());
				if((tmpFloat < 0.0f) || (tmpFloat > 5000.0f)) {
					JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { 257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L }).toString()) + " 0 " + effect.translator.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 5000", effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
					rateField.grabFocus();
					updateData();
				} else {
					effect.setRightHighFreq(tmpFloat, true);
					updateData();
				}
			} catch(NumberFormatException nfe) {
				JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { -8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L }).toString()), effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
				updateData();
				rateField.grabFocus();
			}
		} else if(fe.getSource() == feedbackField) { // feedback
			try {
				tmpFloat = Float.parseFloat(feedbackField.getText());
				if((tmpFloat < 0.0f) || (tmpFloat > 20.0f)) {
					// The bounds quoted are 0.0 and 20.0, in the whole units the user types, not
					// the tenths the slider uses.
					JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { 257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L }).toString()) + " 0.0 " + effect.translator.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 20.0", effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
					feedbackField.grabFocus();
					updateData();
				} else {
					effect.setLeftRate(tmpFloat, true);
					updateData();
				}
			} catch(NumberFormatException nfe) {
				JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { -8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L }).toString()), effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
				updateData();
				feedbackField.grabFocus();
			}
		} else if(fe.getSource() == resonanceField) { // resonance
			try {
				tmpFloat = Float.parseFloat(resonanceField.getText());
				if((tmpFloat < 0.0f) || (tmpFloat > 20.0f)) {
					JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { 257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L }).toString()) + " 0.0 " + effect.translator.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 20.0", effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
					resonanceField.grabFocus();
					updateData();
				} else {
					effect.setRightRate(tmpFloat, true);
					updateData();
				}
			} catch(NumberFormatException nfe) {
				JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { -8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L }).toString()), effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
				updateData();
				resonanceField.grabFocus();
			}
		} else if(fe.getSource() == sweepDepthField) { // depth left
			try {
				tmpFloat = Float.parseFloat(sweepDepthField.getText()) / 100.0f;
				if((tmpFloat < 0.0f) || (tmpFloat > 1.0f)) {
					// The check ran on the value divided by 100, but the dialog quotes 0 and 100
					// because the user types percent.
					JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { 257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L }).toString()) + " 0 " + effect.translator.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 100", effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
					sweepDepthField.grabFocus();
					updateData();
				} else {
					effect.setLeftDepth(tmpFloat, true);
					updateData();
				}
			} catch(NumberFormatException nfe) {
				JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { -8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L }).toString()), effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
				updateData();
				sweepDepthField.grabFocus();
			}
		} else if(fe.getSource() == sweepOffsetField) { // depth right
			try {
				tmpFloat = Float.parseFloat(sweepOffsetField.getText()) / 100.0f;
				if((tmpFloat < 0.0f) || (tmpFloat > 1.0f)) {
					JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { 257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L }).toString()) + " 0 " + effect.translator.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 100", effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
					sweepOffsetField.grabFocus();
					updateData();
				} else {
					effect.setRightDepth(tmpFloat, true);
					updateData();
				}
			} catch(NumberFormatException nfe) {
				JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { -8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L }).toString()), effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
				updateData();
				sweepOffsetField.grabFocus();
			}
		} else if(fe.getSource() == spreadField) { // spread
			try {
				tmpFloat = Float.parseFloat(spreadField.getText()) / 100.0f;
				if((tmpFloat < 0.0f) || (tmpFloat > 1.0f)) {
					JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { 257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L }).toString()) + " 0 " + effect.translator.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 100", effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
					spreadField.grabFocus();
					updateData();
				} else {
					effect.setLeftAmount(tmpFloat, true);
					updateData();
				}
			} catch(NumberFormatException nfe) {
				JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { -8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L }).toString()), effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
				updateData();
				spreadField.grabFocus();
			}
		} else if(fe.getSource() == stereoSpreadField) { // stereo spread
			try {
				tmpFloat = Float.parseFloat(stereoSpreadField.getText()) / 100.0f;
				if((tmpFloat < 0.0f) || (tmpFloat > 1.0f)) {
					JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { 257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L }).toString()) + " 0 " + effect.translator.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 100", effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
					stereoSpreadField.grabFocus();
					updateData();
				} else {
					effect.setRightAmount(tmpFloat, true);
					updateData();
				}
			} catch(NumberFormatException nfe) {
				JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { -8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L }).toString()), effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
				updateData();
				stereoSpreadField.grabFocus();
			}
		} else if(fe.getSource() == lowCutField) { // low cut
			try {
				tmpFloat = Float.parseFloat(lowCutField.getText());
				if((tmpFloat < -20.0f) || (tmpFloat > 20.0f)) {
					// The quoted bounds match the check: -20 to 20 inclusive.
					JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { 257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L }).toString()) + " -20 " + effect.translator.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 20", effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
					lowCutField.grabFocus();
					updateData();
				} else {
					effect.setLeftFeedback(tmpFloat, true);
					updateData();
				}
			} catch(NumberFormatException nfe) {
				JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { -8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L }).toString()), effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
				updateData();
				lowCutField.grabFocus();
			}
		} else if(fe.getSource() == highCutField) { // high cut
			try {
				tmpFloat = Float.parseFloat(highCutField.getText());
				if((tmpFloat < -20.0f) || (tmpFloat > 20.0f)) {
					JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { 257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L }).toString()) + " -20 " + effect.translator.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 20", effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
					highCutField.grabFocus();
					updateData();
				} else {
					effect.setRightFeedback(tmpFloat, true);
					updateData();
				}
			} catch(NumberFormatException nfe) {
				JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { -8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L }).toString()), effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
				updateData();
				highCutField.grabFocus();
			}
		} else if(fe.getSource() == dryMixField) {
			try {
				tmpFloat = Float.parseFloat(dryMixField.getText()) / 100.0f;
				if((tmpFloat < 0.0f) || (tmpFloat > 1.0f)) {
					// Uses the same percent handling and message as the sweep and spread fields.
					JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { 257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L }).toString()) + " 0 " + effect.translator.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 100", effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
					dryMixField.grabFocus();
					updateData();
				} else {
					effect.setDryMix(tmpFloat, true);
					updateData();
				}
			} catch(NumberFormatException nfe) {
				JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { -8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L }).toString()), effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
				updateData();
				dryMixField.grabFocus();
			}
		} else if(fe.getSource() == wetMixField) {
			try {
				tmpFloat = Float.parseFloat(wetMixField.getText()) / 100.0f;
				if((tmpFloat < 0.0f) || (tmpFloat > 1.0f)) {
					JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { 257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L }).toString()) + " 0 " + effect.translator.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 100", effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
					wetMixField.grabFocus();
					updateData();
				} else {
					effect.setWetMix(tmpFloat, true);
					updateData();
				}
			} catch(NumberFormatException nfe) {
				JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { -8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L }).toString()), effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
				updateData();
				wetMixField.grabFocus();
			}
		} else if(fe.getSource() == startFrequencySlider) {
			// A slider losing focus re-sends its current value so the last drag position is
			// committed. These sliders pass false as the second argument; only the dry and wet mix
			// sliders pass true. No updateData() follows here. A slider left where updateData()
			// put it keeps the finer value typed in its field.
			effect.setLeftLowFreq(SliderValue.kept(startFrequencySlider, effect.leftLowFreq, 1.0f), false);
		} else if(fe.getSource() == endFrequencySlider) {
			effect.setRightLowFreq(SliderValue.kept(endFrequencySlider, effect.rightLowFreq, 1.0f), false);
		} else if(fe.getSource() == depthSlider) {
			effect.setLeftHighFreq(SliderValue.kept(depthSlider, effect.leftHighFreq, 1.0f), false);
		} else if(fe.getSource() == rateSlider) {
			effect.setRightHighFreq(SliderValue.kept(rateSlider, effect.rightHighFreq, 1.0f), false);
		} else if(fe.getSource() == feedbackSlider) {
			// The scale passed, 10.0f, is the divisor stateChanged uses for this slider, so both
			// paths read the position in the same units.
			effect.setLeftRate(SliderValue.kept(feedbackSlider, effect.leftRate, 10.0f), false);
		} else if(fe.getSource() == resonanceSlider) {
			effect.setRightRate(SliderValue.kept(resonanceSlider, effect.rightRate, 10.0f), false);
		} else if(fe.getSource() == sweepDepthSlider) {
			// The sweep, spread and mix sliders pass 100.0f, matching their hundredths positions.
			effect.setLeftDepth(SliderValue.kept(sweepDepthSlider, effect.leftDepth, 100.0f), false);
		} else if(fe.getSource() == sweepOffsetSlider) {
			effect.setRightDepth(SliderValue.kept(sweepOffsetSlider, effect.rightDepth, 100.0f), false);
		} else if(fe.getSource() == spreadSlider) {
			effect.setLeftAmount(SliderValue.kept(spreadSlider, effect.leftAmount, 100.0f), false);
		} else if(fe.getSource() == stereoSpreadSlider) {
			effect.setRightAmount(SliderValue.kept(stereoSpreadSlider, effect.rightAmount, 100.0f), false);
		} else if(fe.getSource() == lowCutSlider) {
			effect.setLeftFeedback(SliderValue.kept(lowCutSlider, effect.leftFeedback, 10.0f), false);
		} else if(fe.getSource() == highCutSlider) {
			effect.setRightFeedback(SliderValue.kept(highCutSlider, effect.rightFeedback, 10.0f), false);
		} else if(fe.getSource() == dryMixSlider) {
			// The two mix sliders pass true here, unlike every other slider.
			effect.setDryMix(SliderValue.kept(dryMixSlider, effect.dryMix, 100.0f), true);
		} else if(fe.getSource() == wetMixSlider) {
			effect.setWetMix(SliderValue.kept(wetMixSlider, effect.wetMix, 100.0f), true);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent ie) {
		if(ie.getSource() == stereoLinkedCheckBox) {
			effect.setStereoLinked(stereoLinkedCheckBox.isSelected(), true);
			updateData();
		}
	}
	
	@Override
	public void mouseClicked(MouseEvent me) {
	}

	/**
	 * Opens the automation popup for the control under a right-click. The control's field and
	 * slider share a single automation, which this method stores in the automation field before
	 * showing the menu.
	 */
	private void showPopupMenu(MouseEvent me) {
		// Both tests must pass: the right button, and the platform's popup trigger. Swing reports
		// the trigger on press on some systems and on release on others, which is why both
		// mousePressed and mouseReleased call this method.
		if(!SwingUtilities.isRightMouseButton(me)) {
			return;
		}
		
		if(!me.isPopupTrigger()) {
			return;
		}
		
		// Each field and slider pair maps to a single automation index. The indices do not follow
		// the on-screen order: the spread pair uses 0 and the start-frequency pair uses 2.
		if((me.getSource() == startFrequencyField) || (me.getSource() == startFrequencySlider)) {
			automation = effect.getAutomation(2);
		} else if((me.getSource() == endFrequencyField) || (me.getSource() == endFrequencySlider)) {
			automation = effect.getAutomation(3);
		} else if((me.getSource() == depthField) || (me.getSource() == depthSlider)) {
			automation = effect.getAutomation(8);
		} else if((me.getSource() == rateField) || (me.getSource() == rateSlider)) {
			automation = effect.getAutomation(9);
		} else if((me.getSource() == feedbackField) || (me.getSource() == feedbackSlider)) {
			automation = effect.getAutomation(4);
		} else if((me.getSource() == resonanceField) || (me.getSource() == resonanceSlider)) {
			automation = effect.getAutomation(5);
		} else if((me.getSource() == sweepDepthField) || (me.getSource() == sweepDepthSlider)) {
			automation = effect.getAutomation(6);
		} else if((me.getSource() == sweepOffsetField) || (me.getSource() == sweepOffsetSlider)) {
			automation = effect.getAutomation(7);
		} else if((me.getSource() == spreadField) || (me.getSource() == spreadSlider)) {
			automation = effect.getAutomation(0);
		} else if((me.getSource() == stereoSpreadField) || (me.getSource() == stereoSpreadSlider)) {
			automation = effect.getAutomation(1);
		} else if((me.getSource() == lowCutField) || (me.getSource() == lowCutSlider)) {
			automation = effect.getAutomation(10);
		} else if((me.getSource() == highCutField) || (me.getSource() == highCutSlider)) {
			automation = effect.getAutomation(11);
		} else if((me.getSource() == dryMixField) || (me.getSource() == dryMixSlider)) {
			automation = effect.getAutomation(12);
		} else if((me.getSource() == wetMixField) || (me.getSource() == wetMixSlider)) {
			automation = effect.getAutomation(13);
		} else {
			// A source that matches no control returns here, before the automation field is
			// touched, so the previous choice stays in place.
			return;
		}
		// Exactly one of the two items is visible: activate when the automation is off, deactivate
		// when it is on.
		activateItem.setVisible(!(automation.getIsActive()));
		deactivateItem.setVisible(automation.getIsActive());
		// Shows the menu at the click point, in the coordinates of the clicked control.
		popupMenu.show((Component) me.getSource(), me.getX(), me.getY());
	}
	
	@Override
	public void mousePressed(MouseEvent me) {
		// Press is one of the two places where a popup trigger can arrive. showPopupMenu ignores
		// other presses.
		showPopupMenu(me);
	}

	@Override
	public void mouseReleased(MouseEvent me) {
		// Release is the other place the trigger can arrive, so both handlers forward to the same
		// check.
		showPopupMenu(me);
	}

	@Override
	public void mouseEntered(MouseEvent me) {
	}

	@Override
	public void mouseExited(MouseEvent me) {
	}
	
	/**
	 * Rewrites every control from the effect's public fields: first the checkbox, then each slider
	 * followed by its field. A slider takes the value times its scale cast to int, which truncates
	 * toward zero, so leftFeedback -15.37 puts the slider at -153 and leftLowFreq 1234.7 at 1234.
	 * Each setValue fires stateChanged, which writes back only if that slider has focus.
	 */
	public void updateData() {
		stereoLinkedCheckBox.setSelected(effect.stereoLinked);
		startFrequencySlider.setValue((int) effect.leftLowFreq);
		// Frequency-like fields show the truncated whole number, so a stored 1234.7 is displayed
		// as 1234.
		startFrequencyField.setText(Integer.toString((int) effect.leftLowFreq));
		endFrequencySlider.setValue((int) effect.rightLowFreq);
		endFrequencyField.setText(Integer.toString((int) effect.rightLowFreq));
		depthSlider.setValue((int) effect.leftHighFreq);
		depthField.setText(Integer.toString((int) effect.leftHighFreq));
		rateSlider.setValue((int) effect.rightHighFreq);
		rateField.setText(Integer.toString((int) effect.rightHighFreq));
		// Tenths: leftRate 2.5 puts the slider at 25. The field beside it shows
		// DecimalRounder.roundTo(value, 1) as a float string instead of an integer.
		feedbackSlider.setValue((int) (effect.leftRate * 10.0f));
		feedbackField.setText(Float.toString((float) DecimalRounder.roundTo(effect.leftRate, 1)));
		resonanceSlider.setValue((int) (effect.rightRate * 10.0f));
		resonanceField.setText(Float.toString((float) DecimalRounder.roundTo(effect.rightRate, 1)));
		// Percent: leftDepth 0.5 sets the slider to 50 and shows "50" in the field, both from the
		// same truncated product.
		sweepDepthSlider.setValue((int) (effect.leftDepth * 100.0f));
		sweepDepthField.setText(Integer.toString((int) (effect.leftDepth * 100.0f)));
		sweepOffsetSlider.setValue((int) (effect.rightDepth * 100.0f));
		sweepOffsetField.setText(Integer.toString((int) (effect.rightDepth * 100.0f)));
		spreadSlider.setValue((int) (effect.leftAmount * 100.0f));
		spreadField.setText(Integer.toString((int) (effect.leftAmount * 100.0f)));
		stereoSpreadSlider.setValue((int) (effect.rightAmount * 100.0f));
		stereoSpreadField.setText(Integer.toString((int) (effect.rightAmount * 100.0f)));
		// The cut values keep their sign: -2.5 puts the slider at -25, inside its -200..200 range.
		lowCutSlider.setValue((int) (effect.leftFeedback * 10.0f));
		lowCutField.setText(Float.toString((float) DecimalRounder.roundTo(effect.leftFeedback, 1)));
		highCutSlider.setValue((int) (effect.rightFeedback * 10.0f));
		highCutField.setText(Float.toString((float) DecimalRounder.roundTo(effect.rightFeedback, 1)));
		// The mix controls show percent, the same as the sweep and spread controls: dryMix 1.0
		// gives 100 on both the slider and the field.
		dryMixSlider.setValue((int) (effect.dryMix * 100.0f));
		dryMixField.setText(Integer.toString((int) (effect.dryMix * 100.0f)));
		wetMixSlider.setValue((int) (effect.wetMix * 100.0f));
		wetMixField.setText(Integer.toString((int) (effect.wetMix * 100.0f)));
	}
}
