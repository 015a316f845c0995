/*
 * Builds a Swing editor for an Echo effect and keeps its controls and the effect's fields in step
 * in both directions. Each numeric parameter has a text field and a vertical slider that show the
 * same value, scaled from the effect's fraction to display units: delays ×1000, feedback and mix
 * ×100, tap count unscaled. Edits flow from the listener methods into the effect's setters,
 * passing false for live slider moves and Enter in a field, and true on focus loss and check box
 * changes. Most edits are followed by updateData(), which rewrites every control from the effect.
 * A right-click popup on a field or slider toggles the Automation object the effect returns for
 * that parameter.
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
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Registers itself as every kind of listener it needs, so each handler first dispatches on the
 * event source by reference comparison.
 */
public class EchoPanel
	extends JPanel
	implements EffectPanelInterface,ActionListener,FocusListener,ItemListener,MouseListener,ChangeListener
{
	/**
	 * Controls are package-private so EchoPanel$FocusPolicy can read them to define traversal
	 * order; each numeric parameter has a field and slider pair that updateData() keeps showing
	 * the same value.
	 */
	JTextField leftDelayField;
	JTextField rightDelayField;
	JTextField leftFeedbackField;
	JTextField rightFeedbackField;
	JSlider leftDelaySlider;
	JSlider rightDelaySlider;
	JSlider leftFeedbackSlider;
	JSlider rightFeedbackSlider;
	JCheckBox leftEnabledBox;
	JCheckBox rightEnabledBox;
	JTextField countField;
	JSlider countSlider;
	JCheckBox enabledBox;
	JTextField dryMixField;
	JTextField wetMixField;
	JSlider dryMixSlider;
	JSlider wetMixSlider;
	/**
	 * One popup and its two items serve every parameter; showPopup() retargets them by changing
	 * automation.
	 */
	private JPopupMenu popupMenu;
	private JMenuItem enableItem;
	private JMenuItem disableItem;
	/**
	 * Automation of the parameter whose popup was opened last, null until the first popup; the
	 * enable and disable items act on it, and they can only be clicked after showPopup() has
	 * assigned it.
	 */
	private Automation automation;
	/**
	 * Effect whose public fields updateData() reads and whose setters the listeners call; it also
	 * supplies the strings translator used for the captions and tooltips.
	 */
	private Echo effect;

	/**
	 * Lays out the controls, wires up the listeners, then fills the controls from the effect.
	 */
	public EchoPanel(Echo e,AudioFormat format)
	{
		super();
		// The panel's own grid holds only two cells: the control grid allPanel at the top and the
		// enabledBox check box beneath it.
		GridBagLayout gridBagLayout = new GridBagLayout();
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		this.setLayout(gridBagLayout);
		JPanel allPanel = new JPanel();
		GridBagLayout allLayout = new GridBagLayout();
		// One constraints object is reused for every control in allPanel, so each setting carries
		// over to later controls until it is changed; an edit to one placement must reset any
		// value the next control should not inherit.
		GridBagConstraints allConstraints = new GridBagConstraints();
		allPanel.setLayout(allLayout);
		JLabel labelLeft = new JLabel(e.strings.translate(new LongArrayStringDecoder(new long[]{-86526385629447961L, -4304808221141873895L}).toString()));
		// Grid of allPanel: columns 0 and 1 hold left delay and feedback, 2 and 3 right delay and
		// feedback, 4 tap count, 5 dry mix and 6 wet mix; rows are 0 group caption, 1 parameter
		// caption, 2 text field, 3 slider and 4 check box.
		allConstraints.gridx = 0;
		allConstraints.gridy = 0;
		allConstraints.weightx = 1.0;
		allConstraints.weighty = 0.0;
		allConstraints.fill = GridBagConstraints.BOTH;
		allConstraints.anchor = GridBagConstraints.NORTHWEST;
		allLayout.setConstraints(labelLeft,allConstraints);
		allPanel.add(labelLeft);
		JLabel labelLeftLevel = new JLabel(e.strings.translate(new LongArrayStringDecoder(new long[]{-8509528027980607175L, 7400430394124466678L, -326642071895403734L}).toString()));
		allConstraints.gridy = 1;
		// Rows below the group captions get a 5-pixel top gap; each caption placed in row 0 sets
		// it back to 0.
		allConstraints.insets.top = 5;
		allLayout.setConstraints(labelLeftLevel,allConstraints);
		allPanel.add(labelLeftLevel);
		// Four columns wide, enough for values up to 1000.
		leftDelayField = new JTextField(4);
		leftDelayField.setToolTipText(e.strings.translate(new LongArrayStringDecoder(new long[]{8832997168367443073L, 290813877442265096L, 4232914574778902841L, 7908956331357107087L}).toString()));
		// Enter fires actionPerformed for a provisional update, losing focus fires focusLost for
		// the final one, and a right-click reaches showPopup() through the mouse handlers.
		leftDelayField.addActionListener(this);
		leftDelayField.addFocusListener(this);
		leftDelayField.addMouseListener(this);
		allConstraints.gridy = 2;
		allLayout.setConstraints(leftDelayField,allConstraints);
		allPanel.add(leftDelayField);
		// Tick labels for the 0 to 1000 delay scale, also given to rightDelaySlider.
		Hashtable h1 = new Hashtable();
		// Keys are slider values, and each SmallLabel is drawn at its key's position: six labels,
		// one at every major tick of 200.
		h1.put(new Integer(0),new SmallLabel("0"));
		h1.put(new Integer(200),new SmallLabel("200"));
		h1.put(new Integer(400),new SmallLabel("400"));
		h1.put(new Integer(600),new SmallLabel("600"));
		h1.put(new Integer(800),new SmallLabel("800"));
		h1.put(new Integer(1000),new SmallLabel("1000"));
		// Slider units are display units: 0 to 1000 maps to effect levels 0.0 to 1.0 by dividing
		// by 1000, e.g. 250 becomes 0.25.
		leftDelaySlider = new JSlider(JSlider.VERTICAL,0,1000,0);
		leftDelaySlider.setMajorTickSpacing(200);
		leftDelaySlider.setMinorTickSpacing(50);
		leftDelaySlider.setPaintTicks(true);
		leftDelaySlider.setPaintLabels(true);
		leftDelaySlider.setLabelTable(h1);
		leftDelaySlider.setToolTipText(e.strings.translate(new LongArrayStringDecoder(new long[]{8832997168367443073L, 290813877442265096L, 4232914574778902841L, 7908956331357107087L}).toString()));
		// Change events arrive both from dragging and from updateData() calling setValue;
		// stateChanged() tells them apart by focus.
		leftDelaySlider.addChangeListener(this);
		leftDelaySlider.addFocusListener(this);
		leftDelaySlider.addMouseListener(this);
		// Vertical weight 1.0 gives this row a share of any extra height; the next caption sets it
		// back to 0.0.
		allConstraints.gridy = 3;
		allConstraints.weighty = 1.0;
		allLayout.setConstraints(leftDelaySlider,allConstraints);
		allPanel.add(leftDelaySlider);
		JLabel labelLeftFB = new JLabel(e.strings.translate(new LongArrayStringDecoder(new long[]{-3459053372402339810L, 183573325073228507L, -3245436045391960709L}).toString()));
		// The feedback column sits right of the delay column with a 5-pixel left gap; gridy
		// restarts at 1 because this column has nothing in row 0.
		allConstraints.gridx = 1;
		allConstraints.gridy = 1;
		allConstraints.insets.left = 5;
		allConstraints.weighty = 0.0;
		allLayout.setConstraints(labelLeftFB,allConstraints);
		allPanel.add(labelLeftFB);
		leftFeedbackField = new JTextField(4);
		leftFeedbackField.setToolTipText(e.strings.translate(new LongArrayStringDecoder(new long[]{-5954608036947317395L, -4586757556259852628L, -4986780294813513974L, -5425324468068392491L}).toString()));
		leftFeedbackField.addActionListener(this);
		leftFeedbackField.addFocusListener(this);
		leftFeedbackField.addMouseListener(this);
		allConstraints.gridy = 2;
		allLayout.setConstraints(leftFeedbackField,allConstraints);
		allPanel.add(leftFeedbackField);
		Hashtable h2 = new Hashtable();
		h2.put(new Integer(0),new SmallLabel("0"));
		h2.put(new Integer(20),new SmallLabel("20"));
		h2.put(new Integer(40),new SmallLabel("40"));
		h2.put(new Integer(60),new SmallLabel("60"));	
		h2.put(new Integer(80),new SmallLabel("80"));
	    h2.put(new Integer(100),new SmallLabel("100"));	
		// Feedback range is 0 to 100 in percent, divided by 100 for the effect; the initial 100 is
		// replaced by updateData() at the end of the constructor.
		leftFeedbackSlider = new JSlider(JSlider.VERTICAL,0,100,100);
		leftFeedbackSlider.setMajorTickSpacing(20);
		leftFeedbackSlider.setMinorTickSpacing(5);
		leftFeedbackSlider.setPaintTicks(true);
		leftFeedbackSlider.setPaintLabels(true);
		leftFeedbackSlider.setLabelTable(h2);
		leftFeedbackSlider.setToolTipText(e.strings.translate(new LongArrayStringDecoder(new long[]{-5954608036947317395L, -4586757556259852628L, -4986780294813513974L, -5425324468068392491L}).toString()));
		leftFeedbackSlider.addChangeListener(this);
		leftFeedbackSlider.addFocusListener(this);
		leftFeedbackSlider.addMouseListener(this);
		allConstraints.gridy = 3;
		allConstraints.weighty = 1.0;
		allLayout.setConstraints(leftFeedbackSlider,allConstraints);
		allPanel.add(leftFeedbackSlider);
		// The per-channel check boxes take only an item listener, so they have no popup and no
		// focus-lost handling; this one sits in row 4 under the delay column.
		leftEnabledBox = new JCheckBox(e.strings.translate(new LongArrayStringDecoder(new long[]{-1718175262922955667L, 7025788904873063203L}).toString()));
		leftEnabledBox.setToolTipText(e.strings.translate(new LongArrayStringDecoder(new long[]{-1752175659054815551L, -3495023539319446443L, -6690835205957660920L, 4916687021426461482L, -3701195508135855910L, 7013836155812852943L, 3244005665164159333L}).toString()));
		leftEnabledBox.addItemListener(this);
		allConstraints.gridx = 0;
		allConstraints.gridy = 4;
		allLayout.setConstraints(leftEnabledBox,allConstraints);
		allPanel.add(leftEnabledBox);
		// The right channel group starts at column 2 and repeats the left group's layout;
		// insets.left stays 5 from the left feedback column.
		JLabel labelRight = new JLabel(e.strings.translate(new LongArrayStringDecoder(new long[]{-7916188891309616496L, -6681248218055466597L}).toString()));
		allConstraints.gridx = 2;
		allConstraints.gridy = 0;
		allConstraints.weighty = 0.0;
		allConstraints.insets.top = 0;
		allLayout.setConstraints(labelRight,allConstraints);
		allPanel.add(labelRight);
		JLabel labelRightLevel = new JLabel(e.strings.translate(new LongArrayStringDecoder(new long[]{-8509528027980607175L, 7400430394124466678L, -326642071895403734L}).toString()));
		allConstraints.gridy = 1;
		allConstraints.insets.top = 5;
		allLayout.setConstraints(labelRightLevel,allConstraints);
		allPanel.add(labelRightLevel);
		rightDelayField = new JTextField(4);
		rightDelayField.setToolTipText(e.strings.translate(new LongArrayStringDecoder(new long[]{8832997168367443073L, 290813877442265096L, 4232914574778902841L, 7908956331357107087L}).toString()));
		rightDelayField.addActionListener(this);
		rightDelayField.addFocusListener(this);
		rightDelayField.addMouseListener(this);
		allConstraints.gridy = 2;
		allLayout.setConstraints(rightDelayField,allConstraints);
		allPanel.add(rightDelayField);
		rightDelaySlider = new JSlider(JSlider.VERTICAL,0,1000,0);
		rightDelaySlider.setMajorTickSpacing(200);
		rightDelaySlider.setMinorTickSpacing(50);
		rightDelaySlider.setPaintTicks(true);
		rightDelaySlider.setPaintLabels(true);
		rightDelaySlider.setLabelTable(h1);
		rightDelaySlider.setToolTipText(e.strings.translate(new LongArrayStringDecoder(new long[]{8832997168367443073L, 290813877442265096L, 4232914574778902841L, 7908956331357107087L}).toString()));
		rightDelaySlider.addChangeListener(this);
		rightDelaySlider.addFocusListener(this);
		rightDelaySlider.addMouseListener(this);
		allConstraints.gridy = 3;
		allConstraints.weighty = 1.0;
		allLayout.setConstraints(rightDelaySlider,allConstraints);
		allPanel.add(rightDelaySlider);
		JLabel labelRightFB = new JLabel(e.strings.translate(new LongArrayStringDecoder(new long[]{-3459053372402339810L, 183573325073228507L, -3245436045391960709L}).toString()));
		allConstraints.gridx = 3;
		allConstraints.gridy = 1;
		allConstraints.insets.left = 5;
		allConstraints.weighty = 0.0;
		allLayout.setConstraints(labelRightFB,allConstraints);
		allPanel.add(labelRightFB);
		rightFeedbackField = new JTextField(4);
		rightFeedbackField.setToolTipText(e.strings.translate(new LongArrayStringDecoder(new long[]{-5954608036947317395L, -4586757556259852628L, -4986780294813513974L, -5425324468068392491L}).toString()));
		rightFeedbackField.addActionListener(this);
		rightFeedbackField.addFocusListener(this);
		rightFeedbackField.addMouseListener(this);
		allConstraints.gridy = 2;
		allLayout.setConstraints(rightFeedbackField,allConstraints);
		allPanel.add(rightFeedbackField);
		rightFeedbackSlider = new JSlider(JSlider.VERTICAL,0,100,100);
		rightFeedbackSlider.setMajorTickSpacing(20);
		rightFeedbackSlider.setMinorTickSpacing(5);
		rightFeedbackSlider.setPaintTicks(true);
		rightFeedbackSlider.setPaintLabels(true);
		rightFeedbackSlider.setLabelTable(h2);
		rightFeedbackSlider.setToolTipText(e.strings.translate(new LongArrayStringDecoder(new long[]{-5954608036947317395L, -4586757556259852628L, -4986780294813513974L, -5425324468068392491L}).toString()));
		rightFeedbackSlider.addChangeListener(this);
		rightFeedbackSlider.addFocusListener(this);
		rightFeedbackSlider.addMouseListener(this);
		allConstraints.gridy = 3;
		allConstraints.weighty = 1.0;
		allLayout.setConstraints(rightFeedbackSlider,allConstraints);
		allPanel.add(rightFeedbackSlider);
		rightEnabledBox = new JCheckBox(e.strings.translate(new LongArrayStringDecoder(new long[]{5317423541636752732L, 4001792101445671336L}).toString()));
		rightEnabledBox.setToolTipText(e.strings.translate(new LongArrayStringDecoder(new long[]{-1752175659054815551L, -3495023539319446443L, -6690835205957660920L, 4916687021426461482L, -3701195508135855910L, 7013836155812852943L, 3244005665164159333L}).toString()));
		rightEnabledBox.addItemListener(this);
		allConstraints.gridx = 2;
		allConstraints.gridy = 4;
		allLayout.setConstraints(rightEnabledBox,allConstraints);
		allPanel.add(rightEnabledBox);
		// Tap count group: a 20-pixel left gap separates it from the channel groups.
		JLabel labelCount = new JLabel(e.strings.translate(new LongArrayStringDecoder(new long[]{-8250013313135517850L, 7007485288883583421L}).toString()));
		allConstraints.gridx = 4;
		allConstraints.gridy = 0;
		allConstraints.insets.top = 0;
		allConstraints.insets.left = 20;
		allLayout.setConstraints(labelCount,allConstraints);
		allPanel.add(labelCount);
		JLabel labelCountLevel = new JLabel(e.strings.translate(new LongArrayStringDecoder(new long[]{-9104249514528074026L, 4091655853731816169L, 2591169337771514141L}).toString()));
		allConstraints.gridy = 1;
		allConstraints.insets.top = 5;
		allLayout.setConstraints(labelCountLevel,allConstraints);
		allPanel.add(labelCountLevel);
		countField = new JTextField(4);
		countField.setToolTipText(e.strings.translate(new LongArrayStringDecoder(new long[]{7465688208156390792L, -8267018220060176609L, -9208428958270959258L, 5657078248843793487L, -7010406850684820370L, 8642972853188744181L, 9042209453717487585L}).toString()));
		countField.addActionListener(this);
		countField.addFocusListener(this);
		countField.addMouseListener(this);
		allConstraints.gridy = 2;
		allLayout.setConstraints(countField,allConstraints);
		allPanel.add(countField);
		Hashtable h3 = new Hashtable();
		h3.put(new Integer(0),new SmallLabel("0"));
		h3.put(new Integer(10),new SmallLabel("10"));
		h3.put(new Integer(20),new SmallLabel("20"));
		h3.put(new Integer(30),new SmallLabel("30"));
		h3.put(new Integer(40),new SmallLabel("40"));
		h3.put(new Integer(50),new SmallLabel("50"));
		// Tap count is used unscaled, 0 to 50, matching the range check in the field handlers.
		countSlider = new JSlider(JSlider.VERTICAL,0,50,0);
		countSlider.setMajorTickSpacing(10);
		countSlider.setMinorTickSpacing(5);
		countSlider.setPaintTicks(true);
		countSlider.setPaintLabels(true);
		countSlider.setLabelTable(h3);
		countSlider.setToolTipText(e.strings.translate(new LongArrayStringDecoder(new long[]{7465688208156390792L, -8267018220060176609L, -9208428958270959258L, 5657078248843793487L, -7010406850684820370L, 8642972853188744181L, 9042209453717487585L}).toString()));
		countSlider.addChangeListener(this);
		countSlider.addFocusListener(this);
		countSlider.addMouseListener(this);
		allConstraints.gridy = 3;
		allConstraints.weighty = 1.0;
		allLayout.setConstraints(countSlider,allConstraints);
		allPanel.add(countSlider);
		JLabel labelMix = new JLabel(e.strings.translate("Mix"));
		// The mix caption sits only over column 5; wet mix has its own caption at column 6, row 1,
		// and nothing in row 0.
		allConstraints.gridx = 5;
		allConstraints.gridy = 0;
		allConstraints.weighty = 0.0;
		allConstraints.insets.left = 20;
		allConstraints.insets.top = 0;
		allLayout.setConstraints(labelMix,allConstraints);
		allPanel.add(labelMix);
		JLabel labelDryMixLevel = new JLabel(e.strings.translate(new LongArrayStringDecoder(new long[]{4609681695729661987L, -7821912689760891450L}).toString()));
		allConstraints.gridy = 1;
		allConstraints.insets.top = 5;
		allLayout.setConstraints(labelDryMixLevel,allConstraints);
		allPanel.add(labelDryMixLevel);
		dryMixField = new JTextField(6);
		dryMixField.setToolTipText(e.strings.translate(new LongArrayStringDecoder(new long[]{-8813849804855657815L, -2569149120516594666L, -2886245735083546771L}).toString()));
		dryMixField.addActionListener(this);
		dryMixField.addFocusListener(this);
		dryMixField.addMouseListener(this);
		allConstraints.gridy = 2;
		allLayout.setConstraints(dryMixField,allConstraints);
		allPanel.add(dryMixField);
		// Dry and wet mix reuse the feedback label table h2, since both scales run 0 to 100.
		dryMixSlider = new JSlider(JSlider.VERTICAL,0,100,100);
		dryMixSlider.setMajorTickSpacing(20);
		dryMixSlider.setMinorTickSpacing(5);
		dryMixSlider.setPaintTicks(true);
		dryMixSlider.setPaintLabels(true);
		dryMixSlider.setLabelTable(h2);
		dryMixSlider.setToolTipText(e.strings.translate(new LongArrayStringDecoder(new long[]{-8813849804855657815L, -2569149120516594666L, -2886245735083546771L}).toString()));
		dryMixSlider.addChangeListener(this);
		dryMixSlider.addFocusListener(this);
		dryMixSlider.addMouseListener(this);
		allConstraints.gridy = 3;
		allConstraints.weighty = 1.0;
		allLayout.setConstraints(dryMixSlider,allConstraints);
		allPanel.add(dryMixSlider);
		JLabel labelWetMixLevel = new JLabel(e.strings.translate(new LongArrayStringDecoder(new long[]{4232350357398654438L, -1056492197230039016L}).toString()));
		allConstraints.gridx = 6;
		allConstraints.gridy = 1;
		allConstraints.insets.left = 5;
		allConstraints.weighty = 0.0;
		allLayout.setConstraints(labelWetMixLevel,allConstraints);
		allPanel.add(labelWetMixLevel);
		wetMixField = new JTextField(6);
		wetMixField.setToolTipText(e.strings.translate(new LongArrayStringDecoder(new long[]{-1101734229110633275L, 5759325182379819598L, 8596763271355329208L}).toString()));
		wetMixField.addActionListener(this);
		wetMixField.addFocusListener(this);
		wetMixField.addMouseListener(this);
		allConstraints.gridy = 2;
		allLayout.setConstraints(wetMixField,allConstraints);
		allPanel.add(wetMixField);
		wetMixSlider = new JSlider(JSlider.VERTICAL,0,100,100);
		wetMixSlider.setMajorTickSpacing(20);
		wetMixSlider.setMinorTickSpacing(5);
		wetMixSlider.setPaintTicks(true);
		wetMixSlider.setPaintLabels(true);
		wetMixSlider.setLabelTable(h2);
		wetMixSlider.setToolTipText(e.strings.translate(new LongArrayStringDecoder(new long[]{-1101734229110633275L, 5759325182379819598L, 8596763271355329208L}).toString()));
		wetMixSlider.addChangeListener(this);
		wetMixSlider.addFocusListener(this);
		wetMixSlider.addMouseListener(this);
		allConstraints.gridy = 3;
		allConstraints.weighty = 1.0;
		allLayout.setConstraints(wetMixSlider,allConstraints);
		allPanel.add(wetMixSlider);
		// allPanel fills the outer grid's top cell and, with weighty 1.0, takes all extra height.
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = 0.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagLayout.setConstraints(allPanel,gridBagConstraints);		
		this.add(allPanel);
		// itemStateChanged passes this box's state to effect.setLinked; it sits below allPanel,
		// indented 20 pixels, with no vertical weight.
		enabledBox = new JCheckBox(e.strings.translate(new LongArrayStringDecoder(new long[]{-9098697335632156264L, 8356307234465042916L, 2099630338659185118L}).toString()));
		enabledBox.addItemListener(this);
		enabledBox.setToolTipText(e.strings.translate(new LongArrayStringDecoder(new long[]{7156678862747242218L, 1955042241794078961L, 912238974743514386L, -4242776248793258952L, 3702912028942344810L, -7543503646836219158L, 4178346542815961548L, -5732811628444968889L, -4062100571060002900L}).toString()));
		gridBagConstraints.gridy = 1;
		gridBagConstraints.weighty = 0.0;
		gridBagConstraints.insets.left = 20;
		gridBagLayout.setConstraints(enabledBox,gridBagConstraints);
		this.add(enabledBox);
		// JPopupMenu.add(String) creates and returns a menu item; each is kept so actionPerformed
		// can recognise its events and showPopup() can toggle its visibility.
		popupMenu = new JPopupMenu();
		enableItem = popupMenu.add(e.strings.translate(new LongArrayStringDecoder(new long[]{1034803758684860771L, 4209646436023784365L, 683783342693354562L}).toString()));
		enableItem.addActionListener(this);
		disableItem = popupMenu.add(e.strings.translate(new LongArrayStringDecoder(new long[]{-5777802930370123489L, -4800707568967915401L, -1141421118009138051L, 2471609691690518909L}).toString()));
		disableItem.addActionListener(this);		
		automation = null;
		// effect must be assigned before updateData(), which reads it, and the focus policy is
		// installed only after all controls exist because it reads them.
		effect = e;
		this.setFocusTraversalPolicy(new EchoPanel$FocusPolicy(this));
		// Copies the effect's current values into every control, replacing the slider defaults
		// given above.
		updateData();
	}
		
	/**
	 * Live slider handler: pushes the slider value with false as the second setter argument, then
	 * refreshes all controls so the paired text field follows the slider.
	 */
	public void stateChanged(ChangeEvent event) {
		if (event.getSource() == leftDelaySlider) {
			// Only a focused slider is being moved by the user; the check stops the setValue calls
			// in updateData() from feeding each programmatic value back into the effect.
			if (leftDelaySlider.hasFocus()) {			
				// Example: a slider at 375 gives 0.375f, and updateData() then shows 375 in
				// leftDelayField.
				effect.setLeftLevel((float)leftDelaySlider.getValue() / 1000.0f,false);
				updateData();
			}
		}
		else if (event.getSource() == rightDelaySlider) {
			if (rightDelaySlider.hasFocus()) {			
				// Right delay uses the same 1000 scale as the left, e.g. 120 gives 0.12f.
				effect.setRightLevel((float)rightDelaySlider.getValue() / 1000.0f,false);
				updateData();
			}
		}
		else if (event.getSource() == leftFeedbackSlider) {
			if (leftFeedbackSlider.hasFocus()) {
				// The feedback scale is percent: slider 60 sends 0.6f.
				effect.setLeftFeedback((float)leftFeedbackSlider.getValue() / 100.0f,false);
				updateData();
			}
						
		}
		else if (event.getSource() == rightFeedbackSlider) {
			if (rightFeedbackSlider.hasFocus()) {
				effect.setRightFeedback((float)rightFeedbackSlider.getValue() / 100.0f,false);
				updateData();
			}
		}
		else if (event.getSource() == countSlider) {	
			if (countSlider.hasFocus()) {
				// Tap count goes to the effect as the raw slider integer, with no scaling.
				effect.setTapCount(countSlider.getValue(),false);
				updateData();
			}
		}
		else if (event.getSource() == dryMixSlider) {	
			if (dryMixSlider.hasFocus()) {		
				// Mix values are percent as well; 100, the slider's maximum, sends 1.0f.
				effect.setDryMix((float)dryMixSlider.getValue() / 100.0f,false);
				updateData();
			}
		}
		else if (event.getSource() == wetMixSlider) {	
			if (wetMixSlider.hasFocus()) {					
				effect.setWetMix((float)wetMixSlider.getValue() / 100.0f,false);
				updateData();
			}
		}
	}

	/**
	 * Enter in a field: a valid value is pushed with false and all controls are refreshed. An
	 * invalid one moves focus to the paired slider, which triggers focusLost on the field, where
	 * the error dialog and restore happen. The two automation popup items are handled here too.
	 */
	public void actionPerformed(ActionEvent event)
	{
		if (event.getSource() == leftDelayField) {						
			try {
				// Example: "250" parses to 250 and becomes 0.25f; "1200" becomes 1.2f and fails
				// the range check; "abc" throws NumberFormatException and takes the catch path.
				float value = Float.parseFloat(leftDelayField.getText()) / 1000.0f;
				if (value < 0.0f || value > 1.0f) {
					// Moving focus away instead of reporting here leaves the dialog to focusLost,
					// which parses the same text again.
					leftDelaySlider.grabFocus();		
				}
				else {
					effect.setLeftLevel(value,false);
					updateData();					
				}				
			} catch (NumberFormatException e) {
				leftDelaySlider.grabFocus();						
			}
		}
		else if (event.getSource() == rightDelayField) {			
			try {
				float value = Float.parseFloat(rightDelayField.getText()) / 1000.0f;
				// Same bounds as the left delay: text from 0 to 1000 inclusive passes.
				if (value < 0.0f || value > 1.0f) {
					rightDelaySlider.grabFocus();		
				}
				else {
					effect.setRightLevel(value,false);
					updateData();					
				}				
			} catch (NumberFormatException e) {
				rightDelaySlider.grabFocus();						
			}
		}
		else if (event.getSource() == leftFeedbackField) {
			try {
				// Feedback text is percent: "45" becomes 0.45f, while "100.5" becomes 1.005f and
				// is rejected.
				float value = Float.parseFloat(leftFeedbackField.getText()) / 100.0f;
				if (value < 0.0f || value > 1.0f) {
					leftFeedbackSlider.grabFocus();			
				}
				else {
					effect.setLeftFeedback(value,false);
					updateData();					
				}				
			} catch (NumberFormatException e) {
				leftFeedbackSlider.grabFocus();						
			}			
		}
		else if (event.getSource() == rightFeedbackField) {		
			try {
				float value = Float.parseFloat(rightFeedbackField.getText()) / 100.0f;
				if (value < 0.0f || value > 1.0f) {
					rightFeedbackSlider.grabFocus();		
				}
				else {
					effect.setRightFeedback(value,false);
					updateData();					
				}				
			} catch (NumberFormatException e) {
				rightFeedbackSlider.grabFocus();						
			}
		}
		else if (event.getSource() == countField) {		
			try {
				// Parsed as a float so text such as "12.5" is accepted; the cast below truncates
				// it to 12 taps.
				float value = Float.parseFloat(countField.getText());
				if (value < 0.0f || value > 50.0f) {
					countSlider.grabFocus();		
				}
				else {
					effect.setTapCount((int)value,false);
					updateData();					
				}				
			} catch (NumberFormatException e) {
				countSlider.grabFocus();						
			}	
		}
		else if (event.getSource() == dryMixField) {		
			try {
				float value = Float.parseFloat(dryMixField.getText()) / 100.0f;
				// Dry mix accepts 0 to 100 inclusive; anything else moves focus to dryMixSlider.
				if (value < 0.0f || value > 1.0f) {
					dryMixSlider.grabFocus();		
				}
				else {
					effect.setDryMix(value,false);
					updateData();					
				}				
			} catch (NumberFormatException e) {
				dryMixSlider.grabFocus();						
			}	
		}
		else if (event.getSource() == wetMixField) {		
			try {
				float value = Float.parseFloat(wetMixField.getText()) / 100.0f;
				if (value < 0.0f || value > 1.0f) {
					wetMixSlider.grabFocus();		
				}
				else {
					effect.setWetMix(value,false);
					updateData();					
				}				
			} catch (NumberFormatException e) {
				wetMixSlider.grabFocus();						
			}	
		}	else if (event.getSource() == enableItem) {
			automation.setIsActive(true);
		}	else if (event.getSource() == disableItem) {
			// Same automation object as the enable item; only one of the two items was visible
			// when the popup opened.
			automation.setIsActive(false);
		}		
	}
		
	/**
	 * Nothing is done on focus gain; all field and slider commits happen on focus loss.
	 */
	public void focusGained(FocusEvent event) {
	}

	/**
	 * Final commit on leaving a control: fields are parsed and range-checked as in actionPerformed
	 * but pushed with true, while sliders push their value with true without calling updateData().
	 */
	public void focusLost(FocusEvent event) {
		if (event.getSource() == leftDelayField) {							
			try {
				float value = Float.parseFloat(leftDelayField.getText()) / 1000.0f;
				if (value < 0.0f || value > 1.0f) {
					// The error dialog is built from translated text with the valid range in
					// display units appended, here 0 and 1000; feedback and mix use 100, and the
					// count uses 50.
					JOptionPane.showMessageDialog(this,effect.strings.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString()) + " 0 " + effect.strings.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString()) + " 1000",effect.strings.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()),JOptionPane.ERROR_MESSAGE);
					// updateData() rewrites the bad text with the effect's unchanged value, and
					// focus goes back to the field so the user can retry.
					updateData();
					leftDelayField.grabFocus();					
				}
				else {
					// Example: leaving the field with "500" calls setLeftLevel(0.5f, true).
					effect.setLeftLevel(value,true);
					updateData();					
				}				
			} catch (NumberFormatException e) {
				// Unparsable text gets a message without a range; the field again regains focus
				// and is reset from the effect.
				JOptionPane.showMessageDialog(this,effect.strings.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()),effect.strings.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()),JOptionPane.ERROR_MESSAGE);
				leftDelayField.grabFocus();
				updateData();					
			}
		}
		else if  (event.getSource() == rightDelayField) {	
			try {
				float value = Float.parseFloat(rightDelayField.getText()) / 1000.0f;
				if (value < 0.0f || value > 1.0f) {
					JOptionPane.showMessageDialog(this,effect.strings.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString()) + " 0 " + effect.strings.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString()) + " 1000",effect.strings.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()),JOptionPane.ERROR_MESSAGE);
					updateData();
					rightDelayField.grabFocus();					
				}
				else {
					// Valid right delay text is committed with true, then all controls are
					// refreshed.
					effect.setRightLevel(value,true);
					updateData();					
				}				
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(this,effect.strings.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()),effect.strings.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()),JOptionPane.ERROR_MESSAGE);
				rightDelayField.grabFocus();
				updateData();					
			}
		}
		else if  (event.getSource() == leftFeedbackField) {	
			try {
				float value = Float.parseFloat(leftFeedbackField.getText()) / 100.0f;
				if (value < 0.0f || value > 1.0f) {
					JOptionPane.showMessageDialog(this,effect.strings.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString()) + " 0 " + effect.strings.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString()) + " 100",effect.strings.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()),JOptionPane.ERROR_MESSAGE);
					updateData();
					leftFeedbackField.grabFocus();					
				}
				else {
					effect.setLeftFeedback(value,true);
					updateData();					
				}				
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(this,effect.strings.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()),effect.strings.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()),JOptionPane.ERROR_MESSAGE);
				leftFeedbackField.grabFocus();
				updateData();					
			}
		}
		else if  (event.getSource() == rightFeedbackField) {	
			try {
				float value = Float.parseFloat(rightFeedbackField.getText()) / 100.0f;
				if (value < 0.0f || value > 1.0f) {
					JOptionPane.showMessageDialog(this,effect.strings.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString()) + " 0 " + effect.strings.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString()) + " 100",effect.strings.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()),JOptionPane.ERROR_MESSAGE);
					updateData();
					rightFeedbackField.grabFocus();					
				}
				else {
					effect.setRightFeedback(value,true);
					updateData();					
				}				
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(this,effect.strings.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()),effect.strings.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()),JOptionPane.ERROR_MESSAGE);
				rightFeedbackField.grabFocus();
				updateData();					
			}
		}
		else if  (event.getSource() == countField) {	
			try {
				float value = Float.parseFloat(countField.getText());
				// The bound is checked on the float before truncation, so "50.9" fails even though
				// it would truncate to 50.
				if (value < 0.0f || value > 50.0f) {
					JOptionPane.showMessageDialog(this,effect.strings.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString()) + " 0 " + effect.strings.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString()) + " 50",effect.strings.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()),JOptionPane.ERROR_MESSAGE);
					updateData();
					countField.grabFocus();					
				}
				else {
					// A value such as 7.8 is committed as 7 taps.
					effect.setTapCount((int)value,true);
					updateData();					
				}				
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(this,effect.strings.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()),effect.strings.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()),JOptionPane.ERROR_MESSAGE);
				countField.grabFocus();
				updateData();					
			}
		}
		else if  (event.getSource() == dryMixField) {	
			try {
				float value = Float.parseFloat(dryMixField.getText()) / 100.0f;
				if (value < 0.0f || value > 1.0f) {
					JOptionPane.showMessageDialog(this,effect.strings.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString()) + " 0 " + effect.strings.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString()) + " 100",effect.strings.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()),JOptionPane.ERROR_MESSAGE);
					// Here focus is requested before updateData(); both steps still run before the
					// handler returns.
					dryMixField.grabFocus();
					updateData();
				}
				else {
					effect.setDryMix(value,true);
					updateData();					
				}				
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(this,effect.strings.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()),effect.strings.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()),JOptionPane.ERROR_MESSAGE);
				updateData();
				dryMixField.grabFocus();
			}
		}
		else if  (event.getSource() == wetMixField) {	
			try {
				float value = Float.parseFloat(wetMixField.getText()) / 100.0f;
				if (value < 0.0f || value > 1.0f) {
					JOptionPane.showMessageDialog(this,effect.strings.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString()) + " 0 " + effect.strings.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString()) + " 100",effect.strings.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()),JOptionPane.ERROR_MESSAGE);
					wetMixField.grabFocus();
					updateData();					
				}
				else {
					effect.setWetMix(value,true);
					updateData();					
				}				
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(this,effect.strings.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()),effect.strings.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()),JOptionPane.ERROR_MESSAGE);
				updateData();
				wetMixField.grabFocus();
			}
		}
		else if (event.getSource() == leftDelaySlider) {	
			// Sliders are clamped by their model, so no range check is needed before the final
			// commit. A slider left where updateData() put it keeps the finer value typed in its
			// field.
			effect.setLeftLevel(SliderValue.kept(leftDelaySlider, effect.leftLevel, 1000.0f),true);			
		}
		else if (event.getSource() == rightDelaySlider) {	
			// Same commit as for leftDelaySlider, using the right level and the same 1000 scale.
			effect.setRightLevel(SliderValue.kept(rightDelaySlider, effect.rightLevel, 1000.0f),true);	
		}
		else if (event.getSource() == leftFeedbackSlider) {
			effect.setLeftFeedback(SliderValue.kept(leftFeedbackSlider, effect.leftFeedback, 100.0f),true);
		}
		else if (event.getSource() == rightFeedbackSlider) {
			effect.setRightFeedback(SliderValue.kept(rightFeedbackSlider, effect.rightFeedback, 100.0f),true);
		}
		else if (event.getSource() == countSlider) {	
			// The tap count is already whole, so the slider integer is committed directly.
			effect.setTapCount(countSlider.getValue(),true);			
		}
		else if (event.getSource() == dryMixSlider) {	
			effect.setDryMix(SliderValue.kept(dryMixSlider, effect.dryMix, 100.0f),true);
		}
		else if (event.getSource() == wetMixSlider) {	
			effect.setWetMix(SliderValue.kept(wetMixSlider, effect.wetMix, 100.0f),true);
		}		
	}
		
	/**
	 * Check boxes commit immediately with true and refresh all controls. The setSelected calls
	 * inside updateData() fire this handler again only when a selection actually changes, and then
	 * pass the value just read from the effect.
	 */
	public void itemStateChanged(ItemEvent evt) {
		if (evt.getSource() == enabledBox) {
			effect.setLinked(enabledBox.isSelected(),true);
			updateData();			
		}
		else if (evt.getSource() == leftEnabledBox) {
			effect.setLeftInvert(leftEnabledBox.isSelected(),true);
			updateData();			
		}
		else if (evt.getSource() == rightEnabledBox) {
			// Same pattern for the right channel box: the value is pushed with true, then every
			// control is refreshed.
			effect.setRightInvert(rightEnabledBox.isSelected(),true);
			updateData();			
		}
	}
		
	public void mouseClicked(MouseEvent event) {
	}
		
	/**
	 * Opens the automation popup for the parameter under the mouse; it runs for both press and
	 * release because platforms differ on which one reports the popup trigger.
	 */
	private void showPopup(MouseEvent event)
	{
		// Both tests must pass: the right button and the platform's popup trigger.
		if (!SwingUtilities.isRightMouseButton(event))
			return;

		if (!event.isPopupTrigger())
			return;
		
		// Fixed mapping from control pair to automation index: 0 left delay, 1 right delay, 2 left
		// feedback, 3 right feedback, 4 tap count, 5 dry mix, 6 wet mix.
		if (event.getSource() == leftDelayField || event.getSource() == leftDelaySlider) {
			automation = effect.getAutomation(0);
		}
		else if (event.getSource() == rightDelayField || event.getSource() == rightDelaySlider) {
			// Index 1 for the right delay pair; the field and slider of each pair share one
			// automation.
			automation = effect.getAutomation(1);
		}
		else if (event.getSource() == leftFeedbackField || event.getSource() == leftFeedbackSlider) {
			automation = effect.getAutomation(2);
		}
		else if (event.getSource() == rightFeedbackField || event.getSource() == rightFeedbackSlider) {
			automation = effect.getAutomation(3);
		}
		else if (event.getSource() == countField || event.getSource() == countSlider) {
			automation = effect.getAutomation(4);
		}
		else if (event.getSource() == dryMixField || event.getSource() == dryMixSlider) {
			automation = effect.getAutomation(5);
		}
		else if (event.getSource() == wetMixField || event.getSource() == wetMixSlider) {
			automation = effect.getAutomation(6);
		}	
		else {
			// Any other source leaves automation and the menu unchanged.
			return;			
		}		

		// Exactly one of the two items shows, chosen by the current active state.
		enableItem.setVisible(!automation.getIsActive());
		disableItem.setVisible(automation.getIsActive());

		// Shown at the click point, relative to the control that received the click.
		popupMenu.show((Component)event.getSource(),event.getX(),event.getY());
	}
	
	/**
	 * Press and release both go to showPopup(), which filters on isPopupTrigger.
	 */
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
	 * Rewrites every control from the effect's fields, scaling fractions to display integers with
	 * a cast that truncates toward zero; e.g. a leftLevel of 0.2567f shows as 256. Because it runs
	 * after most edits, it also replaces any text the user left uncommitted in other fields.
	 */
	public void updateData() {		
		enabledBox.setSelected(effect.linked);
		// Example: a leftLevel of 0.25f puts the slider at 250 and sets the field text to "250".
		leftDelaySlider.setValue((int)(effect.leftLevel * 1000.0f));
		leftDelayField.setText(Integer.toString((int)(effect.leftLevel * 1000.0f)));
		leftEnabledBox.setSelected(effect.leftInvert);
		// Feedback, like the mix values below, is shown in percent: 0.6f displays as 60.
		leftFeedbackSlider.setValue((int)(effect.leftFeedback * 100.0f));
		leftFeedbackField.setText(Integer.toString((int)(effect.leftFeedback * 100.0f)));
		rightDelaySlider.setValue((int)(effect.rightLevel * 1000.0f));
		rightDelayField.setText(Integer.toString((int)(effect.rightLevel * 1000.0f)));
		rightEnabledBox.setSelected(effect.rightInvert);
		rightFeedbackSlider.setValue((int)(effect.rightFeedback * 100.0f));
		rightFeedbackField.setText(Integer.toString((int)(effect.rightFeedback * 100.0f)));
		// tapCount is shown unscaled in both controls.
		countSlider.setValue(effect.tapCount);
		countField.setText(Integer.toString(effect.tapCount));
		dryMixSlider.setValue((int)(effect.dryMix * 100.0f));
		dryMixField.setText(Integer.toString((int)(effect.dryMix * 100.0f)));
		wetMixSlider.setValue((int)(effect.wetMix * 100.0f));
		wetMixField.setText(Integer.toString((int)(effect.wetMix * 100.0f)));		
	}
}
