/*
 * Builds and runs a Swing editor for a chorus effect that has a left and a right side, each with
 * voice count, maximum and minimum delay, depth, offset and an invert switch, plus shared filter,
 * mix, sync and cross-channel settings. Most numeric parameters appear twice: as a text field and
 * as a slider, and the panel listens to all of its own controls. Dragging a slider or pressing
 * Enter in a field sends a provisional value to the BassChorus with a false flag. Losing focus
 * re-checks the value and sends it with true, and checkboxes and radio buttons write with true at
 * once. After each write, updateData copies the chorus fields back into every control, and
 * right-clicking a parameter control opens a menu that switches that parameter's Automation on or
 * off.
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
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// create a Panel Class for User Interface (UI)
public class BassChorusPanel
	extends
		JPanel
	implements
		EffectPanelInterface,
		ActionListener,
		FocusListener,
		ItemListener,
		MouseListener,
		ChangeListener {

	/**
	 * The only component added directly to this panel; the constructor places both tabs inside it,
	 * and it fills this panel's grid cell in both directions.
	 */
	JTabbedPane tabbedPane;
	/**
	 * The speed, delay, width and feedback fields edit the left side's voices, maximum delay,
	 * minimum delay and depth. Count, range, sweep and offset edit the same four on the right
	 * side. Pitch and depth hold the left and right offsets, frequency holds the filter cutoff,
	 * and the dry and wet mix fields hold the mixes as whole percentages. Each field is read on
	 * Enter (actionPerformed) and again on focus loss (focusLost), and updateData rewrites it.
	 */
	JTextField speedField, delayField, widthField, feedbackField, countField, rangeField, sweepField, offsetField,
			frequencyField, dryMixField, wetMixField, pitchField, depthField;
	/**
	 * Slider positions are integers in scaled units. The pitch and depth sliders count tenths, so
	 * -200..200 stands for -20..20. The dry and wet mix sliders count percent, so 0..100 stands
	 * for gains 0..1. The others use the parameter's own units. A slider writes to the chorus from
	 * stateChanged only while it holds keyboard focus.
	 */
	JSlider speedSlider, delaySlider, widthSlider, feedbackSlider, countSlider, rangeSlider, sweepSlider, offsetSlider, frequencySlider,
			dryMixSlider, wetMixSlider, pitchSlider, depthSlider;
	/**
	 * Sets the chorus filter floor and has no text field. Its position runs opposite to the floor
	 * value, converted as 850 minus the value in both directions (stateChanged, focusLost,
	 * updateData).
	 */
	JSlider delayTimeSlider;
	/**
	 * Both buttons write chorus.crossChannel, the low button as its negation. Only updateData
	 * keeps their selection in step with each other.
	 */
	JRadioButton lowModeButton, highModeButton;
	/**
	 * phaseBox writes syncLinked, enableBox1 writes leftInvert and enableBox2 writes rightInvert.
	 * Each change is committed immediately in itemStateChanged.
	 */
	JCheckBox phaseBox, enableBox1, enableBox2;
	/**
	 * One popup menu serves every parameter that has a mouse listener. The parameter it acts on is
	 * whatever showContextMenu last stored in automation.
	 */
	private JPopupMenu contextMenu;
	/**
	 * When the menu opens, only one of these two items is visible, chosen from the current
	 * automation's active state. Choosing one is handled in actionPerformed.
	 */
	private JMenuItem activateItem, deactivateItem;
	/**
	 * The Automation of the parameter most recently right-clicked. It is null until
	 * showContextMenu stores one, and it keeps that value after the menu closes, so the activate
	 * and deactivate branches of actionPerformed act on it.
	 */
	private Automation automation;
	/**
	 * The effect being edited. Every listener and updateData read and write its fields directly.
	 * It is assigned just before the constructor's final updateData call.
	 */
	private BassChorus chorus;

	/**
	 * Builds tab one (left and right delay groups with their checkboxes and the phase box) and tab
	 * two (offsets, filter, mixes and mode buttons), registers this panel as listener on the
	 * controls, creates the context menu, stores internalChorus, and finally fills every control
	 * from it.
	 */
	public BassChorusPanel(BassChorus internalChorus, AudioFormat format) {
		GridBagLayout gbLayout, subLayout1, subLayout2;
		GridBagConstraints c, subC1, subC2;
		JPanel tabOnePanel, tabTwoPanel, subPanel1, subPanel2, modePanel;
		JLabel label1;

		// set panel layout manager
		gbLayout = new GridBagLayout();
		// Used only once, to make the tabbed pane fill this panel. Each tab and each group builds
		// its own GridBagLayout with separate constraints.
		c = new GridBagConstraints();
		this.setLayout(gbLayout);

		// Tab One
		tabOnePanel = new JPanel();
		// Tab one's grid puts the two titles in row 0, the two delay groups in row 1, the invert
		// checkboxes in row 2 and the phase box in row 3. The left side uses column 0 and the
		// right side uses column 1.
		subLayout1 = new GridBagLayout();
		subC1 = new GridBagConstraints();

		// Tab One Title
		tabOnePanel.setLayout(subLayout1);
		// Every visible string in this panel is made the same way: a LongArrayStringDecoder is
		// built from a long array, turned into text with toString, and passed through the chorus's
		// translate before use.
		label1 = new JLabel(internalChorus.strings.translate(new LongArrayStringDecoder(new long[] { 	315055700782355304L,
																							2436086250667884500L }).toString()));
		subC1.gridx = 0;
		subC1.gridy = 0;
		subC1.weightx = 1.0;
		subC1.weighty = 0.0;
		// These insets stay in subC1 until they are reassigned. Later components in the same tab
		// inherit them, which is why each later step only touches the values it changes.
		subC1.insets.top = 5;
		subC1.insets.left = 5;
		subC1.anchor = GridBagConstraints.NORTHWEST;
		// BOTH fill plus weightx 1.0 lets the title and the groups below it share the tab's width
		// between the two columns.
		subC1.fill = GridBagConstraints.BOTH;
		// GridBagLayout.setConstraints stores its own copy of the constraints. So subC1 can be
		// edited and reused for the next component without moving this label.
		subLayout1.setConstraints(label1, subC1);
		tabOnePanel.add(label1);

		// left delay group
		subPanel1 = new JPanel();
		// Each delay group gets a nested grid with one column per parameter: the label in row 0,
		// the text field in row 1 and the slider in row 2. Only row 2 gets vertical weight.
		subLayout2 = new GridBagLayout();
		subC2 = new GridBagConstraints();

		subPanel1.setLayout(subLayout2);
		// Group title label at column 0, row 0 of the nested grid. It shares its cell with nothing
		// and sets the NORTHWEST anchor and BOTH fill that every later cell in this group
		// inherits.
		label1 = new JLabel(internalChorus.strings.translate(new LongArrayStringDecoder(new long[] { 	-2137180481812688656L,
																							-9057314116072271441L }).toString()));
		subC2.gridx = 0;
		subC2.gridy = 0;
		subC2.weightx = 1.0;
		subC2.weighty = 0.0;
		subC2.anchor = GridBagConstraints.NORTHWEST;
		subC2.fill = GridBagConstraints.BOTH;
		subLayout2.setConstraints(label1, subC2);
		subPanel1.add(label1);

		// Six columns wide. The same width is used for every parameter field, so the columns line
		// up.
		speedField = new JTextField(6);
		speedField.setToolTipText(internalChorus.strings.translate(new LongArrayStringDecoder(new long[] {	-1174047110060108387L,
																								-9022079390862958901L,
																								-4114446915547650596L,
																								-9080593319369798349L }).toString()));
		// Enter fires actionPerformed (provisional write), focus loss fires focusLost (validated
		// commit), and mouse presses and releases reach showContextMenu. Every parameter field
		// gets the same three hooks.
		speedField.addActionListener(this);
		speedField.addFocusListener(this);
		speedField.addMouseListener(this);
		// Fields sit in row 1 with a top inset of 5 to separate them from the label. Labels in
		// later columns reset the top inset to 0.
		subC2.gridy = 1;
		subC2.insets.top = 5;
		subLayout2.setConstraints(speedField, subC2);
		subPanel1.add(speedField);

		// Raw Hashtable used as the slider's label table, keyed by slider position with an Integer
		// key and a component value. speedSlider and countSlider are both given this same table.
		Hashtable labels = new Hashtable();
		labels.put(1, new SmallLabel("1"));
		labels.put(20, new SmallLabel("20"));
		labels.put(40, new SmallLabel("40"));
		labels.put(60, new SmallLabel("60"));
		labels.put(80, new SmallLabel("80"));
		labels.put(100, new SmallLabel("100"));
		// Vertical slider for voice counts 1..100. The initial 2 is replaced by the chorus value
		// when updateData runs at the end of the constructor.
		speedSlider = new JSlider(JSlider.VERTICAL, 1, 100, 2);
		speedSlider.setMajorTickSpacing(20);
		speedSlider.setMinorTickSpacing(5);
		speedSlider.setPaintTicks(true);
		speedSlider.setPaintLabels(true);
		speedSlider.setLabelTable(labels);
		speedSlider.setToolTipText(internalChorus.strings.translate(new LongArrayStringDecoder(new long[] {	-1174047110060108387L,
																								-9022079390862958901L,
																								-4114446915547650596L,
																								-9080593319369798349L }).toString()));
		// The change listener fires on user drags and on setValue calls. stateChanged separates
		// the two by checking this slider's focus.
		speedSlider.addChangeListener(this);
		speedSlider.addFocusListener(this);
		speedSlider.addMouseListener(this);
		subC2.gridy = 2;
		// Only the slider row gets weighty 1.0, so extra group height goes to the sliders and
		// labels and fields keep their natural height.
		subC2.weighty = 1.0;
		subLayout2.setConstraints(speedSlider, subC2);
		subPanel1.add(speedSlider);

		label1 = new JLabel(internalChorus.strings.translate(new LongArrayStringDecoder(new long[] { 	8055662238500640779L,
																							-8494315080338495157L,
																							-239682643734302469L,
																							867875696531442973L }).toString()));
		// Column 1 of the left group holds the maximum-delay controls. weighty goes back to 0 so
		// the label row does not grow.
		subC2.gridx = 1;
		subC2.gridy = 0;
		subC2.weighty = 0.0;
		// The left inset of 5 set here is never reset inside this group, so columns 2 and 3
		// inherit the same gap.
		subC2.insets.left = 5;
		subC2.insets.top = 0;
		subLayout2.setConstraints(label1, subC2);
		subPanel1.add(label1);

		delayField = new JTextField(6);
		delayField.setToolTipText(internalChorus.strings.translate(new LongArrayStringDecoder(new long[] {	8932485996171464916L,
																								772999480135625803L,
																								-5130434750582842149L,
																								-3886526182335369918L,
																								3992155371651984962L,
																								-5156091787811078298L,
																								-3570479014425072220L,
																								-490152253454728504L,
																								-5995653724800906294L,
																								-8671736799370198975L }).toString()));
		delayField.addActionListener(this);
		delayField.addFocusListener(this);
		delayField.addMouseListener(this);
		subC2.gridy = 1;
		subC2.insets.top = 5;
		subLayout2.setConstraints(delayField, subC2);
		subPanel1.add(delayField);

		// Tick labels every 40 from 10 to 200. delaySlider and rangeSlider both use this table.
		Hashtable maxDelayLabels = new Hashtable();
		maxDelayLabels.put(10, new SmallLabel("10"));
		maxDelayLabels.put(40, new SmallLabel("40"));
		maxDelayLabels.put(80, new SmallLabel("80"));
		maxDelayLabels.put(120, new SmallLabel("120"));
		maxDelayLabels.put(160, new SmallLabel("160"));
		maxDelayLabels.put(200, new SmallLabel("200"));
		// Bounds 10..200 match the maximum-delay checks in actionPerformed and focusLost, so any
		// accepted typed value fits the slider once truncated.
		delaySlider = new JSlider(JSlider.VERTICAL, 10, 200, 20);
		delaySlider.setMajorTickSpacing(40);
		delaySlider.setMinorTickSpacing(10);
		delaySlider.setPaintTicks(true);
		delaySlider.setPaintLabels(true);
		delaySlider.setLabelTable(maxDelayLabels);
		delaySlider.setToolTipText(internalChorus.strings.translate(new LongArrayStringDecoder(new long[] {	8932485996171464916L,
																								772999480135625803L,
																								-5130434750582842149L,
																								-3886526182335369918L,
																								3992155371651984962L,
																								-5156091787811078298L,
																								-3570479014425072220L,
																								-490152253454728504L,
																								-5995653724800906294L,
																								-8671736799370198975L }).toString()));
		delaySlider.addChangeListener(this);
		delaySlider.addFocusListener(this);
		delaySlider.addMouseListener(this);
		subC2.gridy = 2;
		subC2.weighty = 1.0;
		subLayout2.setConstraints(delaySlider, subC2);
		subPanel1.add(delaySlider);

		label1 = new JLabel(internalChorus.strings.translate(new LongArrayStringDecoder(new long[] {	6842770950385710192L,
																							7865326698934823474L,
																							5897644754478999161L,
																							8918033563255609763L }).toString()));
		// Column 2 holds the minimum-delay controls; gridx is the only grid position this step
		// changes besides resetting the row.
		subC2.gridx = 2;
		subC2.gridy = 0;
		subC2.weighty = 0.0;
		subC2.insets.top = 0;
		subLayout2.setConstraints(label1, subC2);
		subPanel1.add(label1);

		widthField = new JTextField(6);
		widthField.setToolTipText(internalChorus.strings.translate(new LongArrayStringDecoder(new long[] {	8191087540586026680L,
																								-8345085709648717852L,
																								-6711985919110966608L,
																								917295650403108508L,
																								4254941625569650532L,
																								1271075436864564726L,
																								6935782629706466897L,
																								201095369158185573L,
																								-935123001199968985L,
																								9078986042048244618L }).toString()));
		widthField.addActionListener(this);
		widthField.addFocusListener(this);
		widthField.addMouseListener(this);
		subC2.gridy = 1;
		subC2.insets.top = 5;
		subLayout2.setConstraints(widthField, subC2);
		subPanel1.add(widthField);

		// Tick labels for 5..100. widthSlider and sweepSlider share this table.
		Hashtable minDelayLabels = new Hashtable();
		minDelayLabels.put(5, new SmallLabel("5"));
		minDelayLabels.put(20, new SmallLabel("20"));
		minDelayLabels.put(40, new SmallLabel("40"));
		minDelayLabels.put(60, new SmallLabel("60"));
		minDelayLabels.put(80, new SmallLabel("80"));
		minDelayLabels.put(100, new SmallLabel("100"));
		// Bounds 5..100 match the minimum-delay range enforced when the field text is read.
		widthSlider = new JSlider(JSlider.VERTICAL, 5, 100, 20);
		widthSlider.setMajorTickSpacing(20);
		widthSlider.setMinorTickSpacing(5);
		widthSlider.setPaintTicks(true);
		widthSlider.setPaintLabels(true);
		widthSlider.setLabelTable(minDelayLabels);
		widthSlider.setToolTipText(internalChorus.strings.translate(new LongArrayStringDecoder(new long[] {	8932485996171464916L,
																								772999480135625803L,
																								-5130434750582842149L,
																								-3886526182335369918L,
																								3992155371651984962L,
																								-5156091787811078298L,
																								-3570479014425072220L,
																								-490152253454728504L,
																								-5995653724800906294L,
																								-8671736799370198975L }).toString()));
		widthSlider.addChangeListener(this);
		widthSlider.addFocusListener(this);
		widthSlider.addMouseListener(this);
		subC2.gridy = 2;
		subC2.weighty = 1.0;
		subLayout2.setConstraints(widthSlider, subC2);
		subPanel1.add(widthSlider);

		label1 = new JLabel(internalChorus.strings.translate(new LongArrayStringDecoder(new long[] {	-3855647329240108144L,
																							6587617152044264220L,
																							1930943004892284279L }).toString()));
		// Column 3 is the last column in this group and holds the depth controls.
		subC2.gridx = 3;
		subC2.gridy = 0;
		subC2.weighty = 0.0;
		subC2.insets.top = 0;
		subLayout2.setConstraints(label1, subC2);
		subPanel1.add(label1);

		feedbackField = new JTextField(6);
		feedbackField.setToolTipText(internalChorus.strings.translate(new LongArrayStringDecoder(new long[] {-2337004925206544390L,
																								-2788070720339402724L,
																								-478042350531792432L,
																								-3713337233482331505L,
																								-3672945340691037579L,
																								-8602213036872420826L,
																								-4625269269852305820L }).toString()));
		feedbackField.addActionListener(this);
		feedbackField.addFocusListener(this);
		feedbackField.addMouseListener(this);
		subC2.gridy = 1;
		subC2.insets.top = 5;
		subLayout2.setConstraints(feedbackField, subC2);
		subPanel1.add(feedbackField);

		// Tick labels 0..20 in steps of 5. feedbackSlider and offsetSlider share this table.
		Hashtable depthLabels = new Hashtable();
		depthLabels.put(0, new SmallLabel("0"));
		depthLabels.put(5, new SmallLabel("5"));
		depthLabels.put(10, new SmallLabel("10"));
		depthLabels.put(15, new SmallLabel("15"));
		depthLabels.put(20, new SmallLabel("20"));
		// Depth slider 0..20 in whole steps with minor ticks every 1. A typed depth such as 7.5
		// shows here as 7 because updateData truncates it.
		feedbackSlider = new JSlider(JSlider.VERTICAL, 0, 20, 20);
		feedbackSlider.setMajorTickSpacing(5);
		feedbackSlider.setMinorTickSpacing(1);
		feedbackSlider.setPaintTicks(true);
		feedbackSlider.setPaintLabels(true);
		feedbackSlider.setLabelTable(depthLabels);
		feedbackSlider.setToolTipText(internalChorus.strings.translate(new LongArrayStringDecoder(new long[] {-2337004925206544390L,
																									-2788070720339402724L,
																									-478042350531792432L,
																									-3713337233482331505L,
																									-3672945340691037579L,
																									-8602213036872420826L,
																									-4625269269852305820L }).toString()));
		feedbackSlider.addChangeListener(this);
		feedbackSlider.addFocusListener(this);
		feedbackSlider.addMouseListener(this);
		subC2.gridy = 2;
		subC2.weighty = 1.0;
		subLayout2.setConstraints(feedbackSlider, subC2);
		subPanel1.add(feedbackSlider);

		// The finished left group goes in tab one at column 0, row 1, with weighty 1.0 so the
		// groups take the tab's spare height.
		subC1.gridy = 1;
		subC1.weighty = 1.0;
		subC1.insets.top = 5;
		subLayout1.setConstraints(subPanel1, subC1);
		tabOnePanel.add(subPanel1);

		enableBox1 = new JCheckBox(internalChorus.strings.translate(new LongArrayStringDecoder(new long[] {	-7935772749335667036L,
																								-5671764879532830347L }).toString()));
		// Selection is set before the item listener is added, so this line raises no item event.
		// Later, the constructor's updateData may change it and fire itemStateChanged.
		enableBox1.setSelected(false);
		enableBox1.setToolTipText(internalChorus.strings.translate(new LongArrayStringDecoder(new long[] {	-7567601276469907727L,
																								1169703001736439689L,
																								-6325047635071670979L,
																								9132237014687025581L,
																								-8238081338770641720L,
																								-4086136766668800294L,
																								711077375032904843L,
																								2863049665867672214L }).toString()));
		enableBox1.addItemListener(this);
		// The checkbox row has no vertical weight, so it stays directly under its group.
		subC1.gridy = 2;
		subC1.weighty = 0.0;
		subLayout1.setConstraints(enableBox1, subC1);
		tabOnePanel.add(enableBox1);

		label1 = new JLabel(internalChorus.strings.translate(new LongArrayStringDecoder(new long[] {	9193921696905542870L,
																						-3079667743947376373L }).toString()));
		// Title for the right group at column 1, row 0. gridx stays 1 for the right group and its
		// checkbox placed below.
		subC1.gridx = 1;
		subC1.gridy = 0;
		subC1.insets.top = 0;
		// The right inset of 5 stays on for the right column's components and is cleared to 0
		// before the phase box is placed.
		subC1.insets.right = 5;
		subLayout1.setConstraints(label1, subC1);
		tabOnePanel.add(label1);

		// right delay group
		subPanel1 = new JPanel();
		// The right group repeats the left group's layout, ranges and label tables, but its
		// controls write the chorus's right-side setters.
		subLayout2 = new GridBagLayout();
		subC2 = new GridBagConstraints();

		subPanel1.setLayout(subLayout2);
		label1 = new JLabel(internalChorus.strings.translate(new LongArrayStringDecoder(new long[] { 	-2137180481812688656L,
																							-9057314116072271441L }).toString()));
		subC2.gridx = 0;
		subC2.gridy = 0;
		subC2.weightx = 1.0;
		subC2.weighty = 0.0;
		subC2.anchor = GridBagConstraints.NORTHWEST;
		subC2.fill = GridBagConstraints.BOTH;
		subLayout2.setConstraints(label1, subC2);
		subPanel1.add(label1);

		countField = new JTextField(6);
		countField.setToolTipText(internalChorus.strings.translate(new LongArrayStringDecoder(new long[] {	-1174047110060108387L,
																								-9022079390862958901L,
																								-4114446915547650596L,
																								-9080593319369798349L }).toString()));
		countField.addActionListener(this);
		countField.addFocusListener(this);
		countField.addMouseListener(this);
		subC2.gridy = 1;
		subC2.insets.top = 5;
		subLayout2.setConstraints(countField, subC2);
		subPanel1.add(countField);

		// Same range, ticks and shared label table as speedSlider. In stateChanged and focusLost
		// this slider drives setRightVoices.
		countSlider = new JSlider(JSlider.VERTICAL, 1, 100, 2);
		countSlider.setMajorTickSpacing(20);
		countSlider.setMinorTickSpacing(5);
		countSlider.setPaintTicks(true);
		countSlider.setPaintLabels(true);
		countSlider.setLabelTable(labels);
		countSlider.setToolTipText(internalChorus.strings.translate(new LongArrayStringDecoder(new long[] {	-1174047110060108387L,
																								-9022079390862958901L,
																								-4114446915547650596L,
																								-9080593319369798349L }).toString()));
		countSlider.addChangeListener(this);
		countSlider.addFocusListener(this);
		countSlider.addMouseListener(this);
		subC2.gridy = 2;
		subC2.weighty = 1.0;
		subLayout2.setConstraints(countSlider, subC2);
		subPanel1.add(countSlider);

		label1 = new JLabel(internalChorus.strings.translate(new LongArrayStringDecoder(new long[] { 	8055662238500640779L,
																							-8494315080338495157L,
																							-239682643734302469L,
																							867875696531442973L }).toString()));
		subC2.gridx = 1;
		subC2.gridy = 0;
		subC2.weighty = 0.0;
		subC2.insets.left = 5;
		subC2.insets.top = 0;
		subLayout2.setConstraints(label1, subC2);
		subPanel1.add(label1);

		rangeField = new JTextField(6);
		rangeField.setToolTipText(internalChorus.strings.translate(new LongArrayStringDecoder(new long[] {	8932485996171464916L,
																								772999480135625803L,
																								-5130434750582842149L,
																								-3886526182335369918L,
																								3992155371651984962L,
																								-5156091787811078298L,
																								-3570479014425072220L,
																								-490152253454728504L,
																								-5995653724800906294L,
																								-8671736799370198975L }).toString()));
		rangeField.addActionListener(this);
		rangeField.addFocusListener(this);
		rangeField.addMouseListener(this);
		subC2.gridy = 1;
		subC2.insets.top = 5;
		subLayout2.setConstraints(rangeField, subC2);
		subPanel1.add(rangeField);

		// Right-side maximum delay, 10..200, sharing maxDelayLabels with delaySlider.
		rangeSlider = new JSlider(JSlider.VERTICAL, 10, 200, 20);
		rangeSlider.setMajorTickSpacing(40);
		rangeSlider.setMinorTickSpacing(10);
		rangeSlider.setPaintTicks(true);
		rangeSlider.setPaintLabels(true);
		rangeSlider.setLabelTable(maxDelayLabels);
		rangeSlider.setToolTipText(internalChorus.strings.translate(new LongArrayStringDecoder(new long[] {	8932485996171464916L,
																								772999480135625803L,
																								-5130434750582842149L,
																								-3886526182335369918L,
																								3992155371651984962L,
																								-5156091787811078298L,
																								-3570479014425072220L,
																								-490152253454728504L,
																								-5995653724800906294L,
																								-8671736799370198975L }).toString()));
		rangeSlider.addChangeListener(this);
		rangeSlider.addFocusListener(this);
		rangeSlider.addMouseListener(this);
		subC2.gridy = 2;
		subC2.weighty = 1.0;
		subLayout2.setConstraints(rangeSlider, subC2);
		subPanel1.add(rangeSlider);

		label1 = new JLabel(internalChorus.strings.translate(new LongArrayStringDecoder(new long[] {	6842770950385710192L,
																							7865326698934823474L,
																							5897644754478999161L,
																							8918033563255609763L }).toString()));
		subC2.gridx = 2;
		subC2.gridy = 0;
		subC2.weighty = 0.0;
		subC2.insets.top = 0;
		subLayout2.setConstraints(label1, subC2);
		subPanel1.add(label1);

		sweepField = new JTextField(6);
		sweepField.setToolTipText(internalChorus.strings.translate(new LongArrayStringDecoder(new long[] {	8191087540586026680L,
																								-8345085709648717852L,
																								-6711985919110966608L,
																								917295650403108508L,
																								4254941625569650532L,
																								1271075436864564726L,
																								6935782629706466897L,
																								201095369158185573L,
																								-935123001199968985L,
																								9078986042048244618L }).toString()));
		sweepField.addActionListener(this);
		sweepField.addFocusListener(this);
		sweepField.addMouseListener(this);
		subC2.gridy = 1;
		subC2.insets.top = 5;
		subLayout2.setConstraints(sweepField, subC2);
		subPanel1.add(sweepField);

		// Right-side minimum delay, 5..100, sharing minDelayLabels with widthSlider.
		sweepSlider = new JSlider(JSlider.VERTICAL, 5, 100, 20);
		sweepSlider.setMajorTickSpacing(20);
		sweepSlider.setMinorTickSpacing(5);
		sweepSlider.setPaintTicks(true);
		sweepSlider.setPaintLabels(true);
		sweepSlider.setLabelTable(minDelayLabels);
		sweepSlider.setToolTipText(internalChorus.strings.translate(new LongArrayStringDecoder(new long[] {	8932485996171464916L,
																								772999480135625803L,
																								-5130434750582842149L,
																								-3886526182335369918L,
																								3992155371651984962L,
																								-5156091787811078298L,
																								-3570479014425072220L,
																								-490152253454728504L,
																								-5995653724800906294L,
																								-8671736799370198975L }).toString()));
		sweepSlider.addChangeListener(this);
		sweepSlider.addFocusListener(this);
		sweepSlider.addMouseListener(this);
		subC2.gridy = 2;
		subC2.weighty = 1.0;
		subLayout2.setConstraints(sweepSlider, subC2);
		subPanel1.add(sweepSlider);

		label1 = new JLabel(internalChorus.strings.translate(new LongArrayStringDecoder(new long[] {	-3855647329240108144L,
																							6587617152044264220L,
																							1930943004892284279L }).toString()));
		subC2.gridx = 3;
		subC2.gridy = 0;
		subC2.weighty = 0.0;
		subC2.insets.top = 0;
		subLayout2.setConstraints(label1, subC2);
		subPanel1.add(label1);

		offsetField = new JTextField(6);
		offsetField.setToolTipText(internalChorus.strings.translate(new LongArrayStringDecoder(new long[] {	-2337004925206544390L,
																								-2788070720339402724L,
																								-478042350531792432L,
																								-3713337233482331505L,
																								-3672945340691037579L,
																								-8602213036872420826L,
																								-4625269269852305820L }).toString()));
		offsetField.addActionListener(this);
		offsetField.addFocusListener(this);
		offsetField.addMouseListener(this);
		subC2.gridy = 1;
		subC2.insets.top = 5;
		subLayout2.setConstraints(offsetField, subC2);
		subPanel1.add(offsetField);

		// Right-side depth, 0..20, sharing depthLabels with feedbackSlider.
		offsetSlider = new JSlider(JSlider.VERTICAL, 0, 20, 20);
		offsetSlider.setMajorTickSpacing(5);
		offsetSlider.setMinorTickSpacing(1);
		offsetSlider.setPaintTicks(true);
		offsetSlider.setPaintLabels(true);
		offsetSlider.setLabelTable(depthLabels);
		offsetSlider.setToolTipText(internalChorus.strings.translate(new LongArrayStringDecoder(new long[] {	-2337004925206544390L,
																									-2788070720339402724L,
																									-478042350531792432L,
																									-3713337233482331505L,
																									-3672945340691037579L,
																									-8602213036872420826L,
																									-4625269269852305820L }).toString()));
		offsetSlider.addChangeListener(this);
		offsetSlider.addFocusListener(this);
		offsetSlider.addMouseListener(this);
		subC2.gridy = 2;
		subC2.weighty = 1.0;
		subLayout2.setConstraints(offsetSlider, subC2);
		subPanel1.add(offsetSlider);

		// gridx is still 1 from the right title, so this group sits beside the left group in row 1
		// with the same vertical weight.
		subC1.gridy = 1;
		subC1.weighty = 1.0;
		subC1.insets.top = 5;
		subLayout1.setConstraints(subPanel1, subC1);
		tabOnePanel.add(subPanel1);

		enableBox2 = new JCheckBox(internalChorus.strings.translate(new LongArrayStringDecoder(new long[] {	-7935772749335667036L,
																								-5671764879532830347L }).toString()));
		enableBox2.setSelected(false);
		enableBox2.setToolTipText(internalChorus.strings.translate(new LongArrayStringDecoder(new long[] {	-7567601276469907727L,
																								1169703001736439689L,
																								-6325047635071670979L,
																								9132237014687025581L,
																								-8238081338770641720L,
																								-4086136766668800294L,
																								711077375032904843L,
																								2863049665867672214L }).toString()));
		enableBox2.addItemListener(this);
		// The right checkbox takes column 1, row 2 and inherits the right inset of 5 set for this
		// column.
		subC1.gridy = 2;
		subC1.weighty = 0.0;
		subLayout1.setConstraints(enableBox2, subC1);
		tabOnePanel.add(enableBox2);

		phaseBox = new JCheckBox(internalChorus.strings.translate(new LongArrayStringDecoder(new long[] {	6296524174214530401L,
																								7524304228355811915L,
																								-8733526090162305847L }).toString()));
		phaseBox.addItemListener(this);
		phaseBox.setToolTipText(internalChorus.strings.translate(new LongArrayStringDecoder(new long[] {	2935553900877679789L,
																							-5863511293464026353L,
																							-2783509119126536201L,
																							-1261655523268357870L,
																							-1688402793799717451L,
																							-4655947935076033809L,
																							-7362980892928287570L,
																							4562084668527108031L,
																							8656497489490925264L }).toString()));
		// The phase box goes under the left checkbox at column 0, row 3. Clearing the right inset
		// here is the last use of subC1 in tab one.
		subC1.gridx = 0;
		subC1.gridy = 3;
		subC1.insets.right = 0;
		subLayout1.setConstraints(phaseBox, subC1);
		tabOnePanel.add(phaseBox);

		// Tab Two
		tabTwoPanel = new JPanel();
		// Tab two uses one flat grid. Columns 0 to 6 hold pitch, depth, frequency, floor, dry mix,
		// wet mix and the mode panel, each with a label in row 0, a field in row 1 and a slider in
		// row 2. Filler panels go in column 7.
		subLayout1 = new GridBagLayout();
		subC1 = new GridBagConstraints();

		// Tab Two Title
		tabTwoPanel.setLayout(subLayout1);
		label1 = new JLabel(internalChorus.strings.translate(new LongArrayStringDecoder(new long[] {	2245601380301289393L,
																						7369740175769464714L,
																						683527307094390202L }).toString()));
		subC1.gridx = 0;
		subC1.gridy = 0;
		subC1.weightx = 0.0;
		subC1.weighty = 0.0;
		subC1.anchor = GridBagConstraints.NORTHWEST;
		// weightx 0 with vertical-only fill keeps each parameter column at its natural width. The
		// filler in column 7 takes the spare width instead.
		subC1.fill = GridBagConstraints.VERTICAL;
		subC1.insets.top = 5;
		subLayout1.setConstraints(label1, subC1);
		tabTwoPanel.add(label1);

		// Pitch Group
		pitchField = new JTextField(6);
		// The pitch field gets the same action, focus and mouse hooks as the tab-one fields; only
		// their order among the calls differs, which has no effect.
		pitchField.addActionListener(this);
		pitchField.addFocusListener(this);
		pitchField.setToolTipText(internalChorus.strings.translate(new LongArrayStringDecoder(new long[] {	-7695228042132984843L,
																								-5837486827402655749L,
																								-1131505299351084977L,
																								8791260860700620545L,
																								3972429585720590830L,
																								8684609218786358956L })
				.toString()));
		pitchField.addMouseListener(this);
		subC1.gridy = 1;
		subLayout1.setConstraints(pitchField, subC1);
		tabTwoPanel.add(pitchField);

		// labels now points at a new table. Sliders that already hold the old table keep it. Keys
		// are in tenths, so key -200 is displayed as "-20".
		labels = new Hashtable();
		labels.put(-200, new SmallLabel("-20"));
		labels.put(-100, new SmallLabel("-10"));
		labels.put(0, new SmallLabel("0"));
		labels.put(100, new SmallLabel("10"));
		labels.put(200, new SmallLabel("20"));
		// Range -200..200 in tenths of the left offset. stateChanged divides by 10, so position 35
		// sends 3.5. updateData multiplies by 10 to go back.
		pitchSlider = new JSlider(JSlider.VERTICAL, -200, 200, 0);
		pitchSlider.setMajorTickSpacing(100);
		pitchSlider.setMinorTickSpacing(20);
		pitchSlider.setPaintTicks(true);
		pitchSlider.setPaintLabels(true);
		pitchSlider.setLabelTable(labels);
		pitchSlider.addChangeListener(this);
		pitchSlider.addFocusListener(this);
		pitchSlider.addMouseListener(this);
		pitchSlider.setToolTipText(internalChorus.strings.translate(new LongArrayStringDecoder(new long[] {	-7695228042132984843L,
																								-5837486827402655749L,
																								-1131505299351084977L,
																								8791260860700620545L,
																								3972429585720590830L,
																								8684609218786358956L })
				.toString()));
		subC1.gridy = 2;
		subC1.weighty = 1.0;
		subLayout1.setConstraints(pitchSlider, subC1);
		tabTwoPanel.add(pitchSlider);

		label1 = new JLabel(internalChorus.getStrings().translate(	new LongArrayStringDecoder(new long[] {	-3711006760695977724L,
																						6240528492440584706L,
																						3232865814739332948L }).toString()));
		subC1.gridx = 1;
		subC1.gridy = 0;
		subC1.weighty = 0.0;
		subC1.insets.top = 0;
		// Depth's column 1 gets a left inset of 5. From the frequency column on, the inset grows
		// to 20.
		subC1.insets.left = 5;
		subLayout1.setConstraints(label1, subC1);
		tabTwoPanel.add(label1);

		// Depth Group
		depthField = new JTextField(6);
		depthField.addActionListener(this);
		depthField.addFocusListener(this);
		depthField.setToolTipText(internalChorus.getStrings().translate(	new LongArrayStringDecoder(new long[] {	-7695228042132984843L,
																							-5837486827402655749L,
																							-1131505299351084977L,
																							8791260860700620545L,
																							3972429585720590830L,
																							8684609218786358956L })
				.toString()));
		depthField.addMouseListener(this);
		subC1.gridy = 1;
		// Row 1 again with the top inset restored to 5, which the label step above had cleared.
		subC1.insets.top = 5;
		subLayout1.setConstraints(depthField, subC1);
		tabTwoPanel.add(depthField);

		// Same tenths scale and label table as pitchSlider. This slider drives the right-side
		// offset.
		depthSlider = new JSlider(JSlider.VERTICAL, -200, 200, 0);
		depthSlider.setMajorTickSpacing(100);
		depthSlider.setMinorTickSpacing(20);
		depthSlider.setPaintTicks(true);
		depthSlider.setPaintLabels(true);
		depthSlider.setLabelTable(labels);
		depthSlider.addChangeListener(this);
		depthSlider.addFocusListener(this);
		depthSlider.setToolTipText(internalChorus.getStrings().translate(	new LongArrayStringDecoder(new long[] {	-7695228042132984843L,
																							-5837486827402655749L,
																							-1131505299351084977L,
																							8791260860700620545L,
																							3972429585720590830L,
																							8684609218786358956L })
				.toString()));
		depthSlider.addMouseListener(this);
		subC1.gridy = 2;
		subC1.weighty = 1.0;
		subLayout1.setConstraints(depthSlider, subC1);
		tabTwoPanel.add(depthSlider);

		label1 = new JLabel(internalChorus.getStrings().translate(	new LongArrayStringDecoder(new long[] {	2244104021676754882L,
																						-2367287507506274611L,
																						-9055671870557834347L }).toString()));
		subC1.gridx = 2;
		subC1.gridy = 0;
		subC1.weighty = 0.0;
		subC1.insets.top = 0;
		// The left inset of 20 carries over into the floor column (column 3) and the floor label
		// (column 4) because only column 5 resets it.
		subC1.insets.left = 20;
		subLayout1.setConstraints(label1, subC1);
		tabTwoPanel.add(label1);

		// Frequency Group
		frequencyField = new JTextField(6);
		frequencyField.setToolTipText(internalChorus.getStrings().translate(	new LongArrayStringDecoder(new long[] {	-5693843775466255304L,
																								-1605086753606956962L,
																								-3691020907006790888L,
																								393446112079007825L,
																								8879153262569101094L,
																								488340774430622581L,
																								7374348719384999304L,
																								3108315832393257338L,
																								-8517276830693333326L }).toString()));
		frequencyField.addActionListener(this);
		frequencyField.addFocusListener(this);
		frequencyField.addMouseListener(this);
		subC1.gridy = 1;
		subC1.insets.top = 5;
		subLayout1.setConstraints(frequencyField, subC1);
		tabTwoPanel.add(frequencyField);

		// A fresh label table for the cutoff slider. Only the 300 and 1200 labels carry a unit
		// suffix; the rest show the number alone.
		labels = new Hashtable();
		labels.put(300, new SmallLabel("300 Hz"));
		labels.put(600, new SmallLabel("600"));
		labels.put(900, new SmallLabel("900"));
		labels.put(1200, new SmallLabel("1.2 KHz"));
		labels.put(1500, new SmallLabel("1.5"));
		labels.put(1800, new SmallLabel("1.8"));
		labels.put(2100, new SmallLabel("2.1"));
		// Integer Hz from 300 to 2100, starting at 1200. Fractional cutoffs typed in the field
		// show on this slider truncated.
		frequencySlider = new JSlider(JSlider.VERTICAL, 300, 2100, 1200);
		frequencySlider.setMajorTickSpacing(300);
		frequencySlider.setMinorTickSpacing(50);
		frequencySlider.setPaintTicks(true);
		frequencySlider.setPaintLabels(true);
		frequencySlider.setLabelTable(labels);
		frequencySlider.setToolTipText(internalChorus.getStrings().translate(	new LongArrayStringDecoder(new long[] {	-5693843775466255304L,
																								-1605086753606956962L,
																								-3691020907006790888L,
																								393446112079007825L,
																								8879153262569101094L,
																								488340774430622581L,
																								7374348719384999304L,
																								3108315832393257338L,
																								-8517276830693333326L }).toString()));

		frequencySlider.addChangeListener(this);
		frequencySlider.addFocusListener(this);
		frequencySlider.addMouseListener(this);
		subC1.gridy = 2;
		subC1.weighty = 1.0;
		subLayout1.setConstraints(frequencySlider, subC1);
		tabTwoPanel.add(frequencySlider);

		label1 = new JLabel(internalChorus.getStrings().translate(new LongArrayStringDecoder(new long[] {	-9055654486149270340L,
																						4853575255088221552L,
																						3073396520344044046L }).toString()));
		subC1.gridx = 3;
		subC1.gridy = 0;
		subC1.weighty = 0.0;
		subC1.insets.left = 20;
		subC1.insets.top = 0;
		subLayout1.setConstraints(label1, subC1);
		tabTwoPanel.add(label1);

		// Filter Floor Group (slider is inverted: value sent is 850 minus position)
		labels = new Hashtable();
		labels.put(50, new SmallLabel(	"  " + internalChorus.getStrings().translate(	new LongArrayStringDecoder(new long[] {	-2449841227002500971L,
																								2034366886833190346L })
				.toString()) + "  "));
		labels.put(800, new SmallLabel(	"  " + internalChorus.getStrings().translate(	new LongArrayStringDecoder(new long[] {	-2174732175124378374L,
																									122449382638281079L })
				.toString()) + "  "));
		// Positions 50..800, starting at 425, the one position that maps to itself (850 - 425 =
		// 425).
		delayTimeSlider = new JSlider(JSlider.VERTICAL, 50, 800, 425);
		delayTimeSlider.setMajorTickSpacing(50);
		delayTimeSlider.setMinorTickSpacing(25);
		delayTimeSlider.setPaintTicks(true);
		delayTimeSlider.setPaintLabels(true);
		delayTimeSlider.setLabelTable(labels);

		delayTimeSlider.setToolTipText(internalChorus.getStrings().translate(	new LongArrayStringDecoder(new long[] {	-8137726564088673720L,
																								4143346072877988779L,
																								4935006391202885330L,
																								1791350376879245912L,
																								-6707242971905847891L,
																								8460968335091209820L }).toString()));
		// No mouse listener is added to this slider, so right-clicking it never reaches
		// showContextMenu, which also has no branch for it.
		delayTimeSlider.addChangeListener(this);
		delayTimeSlider.addFocusListener(this);
		// This column has no text field, so row 1 stays empty here. The slider goes straight into
		// row 2 with a top inset of 5.
		subC1.gridy = 2;
		subC1.weighty = 1.0;
		subC1.insets.top = 5;
		subLayout1.setConstraints(delayTimeSlider, subC1);
		tabTwoPanel.add(delayTimeSlider);

		label1 = new JLabel(internalChorus.getStrings().translate(	new LongArrayStringDecoder(new long[] {	8097055726000621180L,
																						1095869553994198831L }).toString()));
		// The label at column 4 titles the dry-mix column; its field and slider follow at the same
		// gridx.
		subC1.gridx = 4;
		subC1.gridy = 0;
		subC1.weighty = 0.0;
		subC1.insets.top = 0;
		subLayout1.setConstraints(label1, subC1);
		tabTwoPanel.add(label1);

		// Dry Mix Group
		dryMixField = new JTextField(6);
		dryMixField.setToolTipText(internalChorus.getStrings().translate(	new LongArrayStringDecoder(new long[] {	-8813849804855657815L,
																							-2569149120516594666L,
																							-2886245735083546771L }).toString()));
		dryMixField.addActionListener(this);
		dryMixField.addFocusListener(this);
		dryMixField.addMouseListener(this);
		subC1.gridy = 1;
		subC1.insets.top = 5;
		subLayout1.setConstraints(dryMixField, subC1);
		tabTwoPanel.add(dryMixField);

		// Percent labels 0..100, shared by the dry and wet mix sliders.
		labels = new Hashtable();
		labels.put(0, new SmallLabel("0"));
		labels.put(20, new SmallLabel("20"));
		labels.put(40, new SmallLabel("40"));
		labels.put(60, new SmallLabel("60"));
		labels.put(80, new SmallLabel("80"));
		labels.put(100, new SmallLabel("100"));
		// Percent 0..100 for a dry gain of 0..1. Position 75 becomes 0.75 in stateChanged. The
		// initial 100 is replaced by updateData.
		dryMixSlider = new JSlider(JSlider.VERTICAL, 0, 100, 100);
		dryMixSlider.setMajorTickSpacing(20);
		dryMixSlider.setMinorTickSpacing(5);
		dryMixSlider.setPaintTicks(true);
		dryMixSlider.setPaintLabels(true);
		dryMixSlider.setLabelTable(labels);
		dryMixSlider.setToolTipText(internalChorus.getStrings()
				.translate(new LongArrayStringDecoder(new long[] { -8813849804855657815L, -2569149120516594666L, -2886245735083546771L }).toString()));
		dryMixSlider.addChangeListener(this);
		dryMixSlider.addFocusListener(this);
		dryMixSlider.addMouseListener(this);
		subC1.gridy = 2;
		subC1.weighty = 1.0;
		subLayout1.setConstraints(dryMixSlider, subC1);
		tabTwoPanel.add(dryMixSlider);

		label1 = new JLabel(
				internalChorus.getStrings().translate(new LongArrayStringDecoder(new long[] { 4232350357398654438L, -1056492197230039016L }).toString()));
		// Column 5 titles the wet mix and narrows the left inset back to 5.
		subC1.gridx = 5;
		subC1.gridy = 0;
		subC1.weighty = 0.0;
		subC1.insets.top = 0;
		subC1.insets.left = 5;
		subLayout1.setConstraints(label1, subC1);
		tabTwoPanel.add(label1);

		// Wet Mix Group
		wetMixField = new JTextField(6);
		wetMixField.setToolTipText(internalChorus.getStrings()
				.translate(new LongArrayStringDecoder(new long[] { -1101734229110633275L, 5759325182379819598L, 8596763271355329208L }).toString()));
		wetMixField.addActionListener(this);
		wetMixField.addFocusListener(this);
		wetMixField.addMouseListener(this);
		subC1.gridy = 1;
		subC1.insets.top = 5;
		subLayout1.setConstraints(wetMixField, subC1);
		tabTwoPanel.add(wetMixField);

		// Wet mix uses the same percent scale and label table as the dry mix slider.
		wetMixSlider = new JSlider(JSlider.VERTICAL, 0, 100, 100);
		wetMixSlider.setMajorTickSpacing(20);
		wetMixSlider.setMinorTickSpacing(5);
		wetMixSlider.setPaintTicks(true);
		wetMixSlider.setPaintLabels(true);
		wetMixSlider.setLabelTable(labels);
		wetMixSlider.setToolTipText(internalChorus.getStrings()
				.translate(new LongArrayStringDecoder(new long[] { -1101734229110633275L, 5759325182379819598L, 8596763271355329208L }).toString()));
		wetMixSlider.addChangeListener(this);
		wetMixSlider.addFocusListener(this);
		wetMixSlider.addMouseListener(this);
		subC1.gridy = 2;
		subC1.weighty = 1.0;
		subLayout1.setConstraints(wetMixSlider, subC1);
		tabTwoPanel.add(wetMixSlider);

		// Low/High mode panel
		modePanel = new JPanel();
		// The mode panel has its own grid: the low button in row 0, the high button in row 1 and
		// an empty filler in row 2.
		subLayout2 = new GridBagLayout();
		subC2 = new GridBagConstraints();

		// Mode Buttons List
		modePanel.setLayout(subLayout2);

		// The two radio buttons are not put in a ButtonGroup here. itemStateChanged and updateData
		// keep them opposite through chorus.crossChannel.
		lowModeButton = new JRadioButton(internalChorus.getStrings().translate(new LongArrayStringDecoder(new long[] { 9132615493683641632L, 4534015340936023728L }).toString()));
		lowModeButton.setToolTipText(internalChorus.getStrings()
				.translate(new LongArrayStringDecoder(new long[] {	-4692893572954484893L,
														940756848602132952L,
														7944683147523954974L,
														7237760017281907753L,
														-9111764412297976601L,
														-5575024349419094241L }).toString()));
		lowModeButton.addItemListener(this);
		subC2.gridx = 0;
		subC2.gridy = 0;
		subC2.weightx = 1.0;
		subC2.weighty = 0.0;
		// Horizontal fill with weightx 1.0 makes both buttons as wide as the mode panel.
		subC2.fill = GridBagConstraints.HORIZONTAL;
		subC2.anchor = GridBagConstraints.NORTHWEST;
		subLayout2.setConstraints(lowModeButton, subC2);
		modePanel.add(lowModeButton);

		highModeButton = new JRadioButton(internalChorus.getStrings().translate(new LongArrayStringDecoder(new long[] { 1902296100608067599L, 971424662473412155L }).toString()));
		highModeButton.setToolTipText(internalChorus.getStrings()
				.translate(new LongArrayStringDecoder(new long[] {	-6180000149800612073L,
														8285594314072026987L,
														8993853169060215758L,
														-6052034944970274598L,
														867244896943201342L,
														8803823028997513838L }).toString()));
		highModeButton.addItemListener(this);
		subC2.gridy = 1;
		subC2.insets.top = 5;
		subLayout2.setConstraints(highModeButton, subC2);
		modePanel.add(highModeButton);

		// Filler Panel
		subPanel2 = new JPanel();
		// The filler takes all of the mode panel's spare height (weighty 1.0), which holds both
		// buttons at the top.
		subC2.gridy = 2;
		subC2.weighty = 1.0;
		subLayout2.setConstraints(subPanel2, subC2);
		modePanel.add(subPanel2);

		// Add Low/High mode panel
		subC1.gridx = 6;
		subC1.insets.left = 20;
		subLayout1.setConstraints(modePanel, subC1);
		tabTwoPanel.add(modePanel);

		// Filler Panel
		subPanel1 = new JPanel();
		// Column 7 filler with weightx 1.0 absorbs the extra width, keeping columns 0 to 6 packed
		// to the left at their natural sizes.
		subC1.gridx = 7;
		subC1.weightx = 1.0;
		subLayout1.setConstraints(subPanel1, subC1);
		tabTwoPanel.add(subPanel1);

		subPanel1 = new JPanel();
		// A second filler at column 7, row 3, with vertical weight, below the slider row.
		subC1.gridy = 3;
		subC1.weighty = 1.0;
		subLayout1.setConstraints(subPanel1, subC1);
		tabTwoPanel.add(subPanel1);

		// Add a Tabbed Pane to hold Both Tabs
		tabbedPane = new JTabbedPane();
		tabbedPane.add(internalChorus.getStrings().translate(new LongArrayStringDecoder(new long[] { 3803332881161848551L, 2312081531832723105L }).toString()), tabOnePanel);
		tabbedPane.add(internalChorus.getStrings().translate(new LongArrayStringDecoder(new long[] { 3346339494927299549L, 2758446487870478685L }).toString()), tabTwoPanel);

		// Added Completed Tabbed Panels to Bass Chorus Panel
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		// The tabbed pane is this panel's only component and fills it in both directions.
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.NORTHWEST;
		gbLayout.setConstraints(tabbedPane, c);
		this.add(tabbedPane);

		// Add Context Menu
		this.contextMenu = new JPopupMenu();
		// JPopupMenu.add(String) creates and returns a JMenuItem, which is kept so its visibility
		// can be switched and its action events recognised.
		activateItem = this.contextMenu.add(internalChorus.getStrings()
				.translate(new LongArrayStringDecoder(new long[] { 1034803758684860771L, 4209646436023784365L, 683783342693354562L }).toString()));
		activateItem.addActionListener(this);
		deactivateItem = this.contextMenu.add(internalChorus.getStrings()
				.translate(new LongArrayStringDecoder(new long[] {	-5777802930370123489L,
														-4800707568967915401L,
														-1141421118009138051L,
														2471609691690518909L }).toString()));
		deactivateItem.addActionListener(this);

		// No parameter is selected for automation until the first right-click.
		this.automation = null;

		// Save passed in chorus
		this.chorus = internalChorus;

		// Installs a FocusPolicy built on this panel as its focus traversal policy.
		this.setFocusTraversalPolicy(new FocusPolicy(this));

		// Loads every control from the chorus, replacing the placeholder slider positions and
		// empty fields set above. Any checkbox or radio button whose chorus value differs from its
		// current state fires itemStateChanged here, which writes that same value back.
		this.updateData();
	}

	// called when users manually change values via sliding
	public void stateChanged(ChangeEvent e) {
		// Each branch writes only if the slider that fired has focus. updateData calls setValue on
		// every slider, and those calls fire ChangeEvents too. Without the guard, a value typed as
		// 12.7 in delayField would reach updateData as delaySlider.setValue(12), and that event
		// would write 12 back over 12.7.
		if (e.getSource() == speedSlider) {
			if (speedSlider.hasFocus()) {
				// The false flag marks the write as provisional while the slider is moving.
				// focusLost sends the final value with true.
				this.chorus.setLeftVoices(speedSlider.getValue(), false);
				// Refreshes the paired text field. The focused slider is set to the value it
				// already shows, and the guard stops the other sliders' events.
				this.updateData();
			}
		} else if (e.getSource() == delaySlider) {
			if (delaySlider.hasFocus()) {
				this.chorus.setLeftMaxDelay(delaySlider.getValue(), false);
				this.updateData();
			}
		} else if (e.getSource() == widthSlider) {
			if (widthSlider.hasFocus()) {
				this.chorus.setLeftMinDelay(widthSlider.getValue(), false);
				this.updateData();
			}
		} else if (e.getSource() == feedbackSlider) {
			if (feedbackSlider.hasFocus()) {
				this.chorus.setLeftDepth(feedbackSlider.getValue(), false);
				this.updateData();
			}
		} else if (e.getSource() == pitchSlider) {
			if (pitchSlider.hasFocus()) {
				// Positions are tenths: -35 sends -3.5.
				this.chorus.setLeftOffset(pitchSlider.getValue() / 10.0f, false);
				this.updateData();
			}
		} else if (e.getSource() == countSlider) {
			if (countSlider.hasFocus()) {
				this.chorus.setRightVoices(countSlider.getValue(), false);
				this.updateData();
			}
		} else if (e.getSource() == rangeSlider) {
			if (rangeSlider.hasFocus()) {
				this.chorus.setRightMaxDelay(rangeSlider.getValue(), false);
				this.updateData();
			}
		} else if (e.getSource() == sweepSlider) {
			if (sweepSlider.hasFocus()) {
				this.chorus.setRightMinDelay(sweepSlider.getValue(), false);
				this.updateData();
			}
		} else if (e.getSource() == offsetSlider) {
			if (offsetSlider.hasFocus()) {
				this.chorus.setRightDepth(offsetSlider.getValue(), false);
				this.updateData();
			}
		} else if (e.getSource() == depthSlider) {
			if (depthSlider.hasFocus()) {
				this.chorus.setRightOffset(depthSlider.getValue() / 10.0f, false);
				this.updateData();
			}
		} else if (e.getSource() == frequencySlider) {
			if (frequencySlider.hasFocus()) {
				// The slider value is in whole Hz and is passed unchanged.
				this.chorus.setFilterCutoff(frequencySlider.getValue(), false);
				this.updateData();
			}
		} else if (e.getSource() == delayTimeSlider) {
			// This branch has no hasFocus() check, so it also fires on the setValue() calls made
			// by updateData().
			// The floor slider runs upside down. The chorus gets 850 minus the position, so
			// positions 50..800 map to floors 800..50. For example, position 100 sends 750, and
			// the default 425 sends 425.
			this.chorus.setFilterFloor(850 - delayTimeSlider.getValue(), false);
			this.updateData();
		} else if (e.getSource() == dryMixSlider) {
			if (dryMixSlider.hasFocus()) {
				// Percent to gain: position 75 sends 0.75.
				this.chorus.setDryMix(dryMixSlider.getValue() / 100.0f, false);
				this.updateData();
			}
		} else if (e.getSource() == wetMixSlider) {
			if (wetMixSlider.hasFocus()) {
				this.chorus.setWetMix(wetMixSlider.getValue() / 100.0f, false);
				this.updateData();
			}
		}
	}

	// called when users manually change values via typing, or pick a context menu item
	public void actionPerformed(ActionEvent e) {
		// Each local holds the parsed text in the unit its setter takes. The mix value is already
		// divided by 100 when it is checked.
		int numOfVoices;
		float delayInMSecs;
		float depthAsGain;
		float pitchOffsetInCents;
		float cutoffInHz;
		float mixAsGain;

		if (e.getSource() == speedField) {
			try {
				// parseInt rejects decimal text such as "2.5" as well as letters, and both go to
				// the catch block.
				numOfVoices = Integer.parseInt(speedField.getText());

				// Accepts 1 to 100 voices, the same span as the slider.
				if (numOfVoices <= 0 || numOfVoices > 100) {
					// Rejected text writes nothing. Moving focus to the slider takes it from the
					// field, so focusLost then checks the same text, shows the error, returns
					// focus to the field and restores its text.
					speedSlider.grabFocus();
					return;
				}

				// Provisional write with false. The commit with true happens in focusLost when the
				// field later loses focus.
				chorus.setLeftVoices(numOfVoices, false);
				this.updateData();

			} catch (NumberFormatException badFormat) {
				speedSlider.grabFocus();
				return;
			}
		} else if (e.getSource() == delayField) {
			try {
				// Decimal input is allowed. A value such as 12.7 is kept exactly by the chorus,
				// while updateData shows it on the slider as 12.
				delayInMSecs = Float.parseFloat(delayField.getText());

				if (delayInMSecs < 10 || delayInMSecs > 200) {
					delaySlider.grabFocus();
					return;
				}

				chorus.setLeftMaxDelay(delayInMSecs, false);
				this.updateData();

			} catch (NumberFormatException badFormat) {
				delaySlider.grabFocus();
				return;
			}
		} else if (e.getSource() == widthField) {
			try {
				delayInMSecs = Float.parseFloat(widthField.getText());

				if (delayInMSecs < 5 || delayInMSecs > 100) {
					widthSlider.grabFocus();
					return;
				}

				chorus.setLeftMinDelay(delayInMSecs, false);
				this.updateData();

			} catch (NumberFormatException badFormat) {
				widthSlider.grabFocus();
				return;
			}
		} else if (e.getSource() == feedbackField) {
			try {
				depthAsGain = Float.parseFloat(feedbackField.getText());

				// Depth must lie in 0..20, inclusive at both ends.
				if (depthAsGain < 0 || depthAsGain > 20) {
					feedbackSlider.grabFocus();
					return;
				}

				chorus.setLeftDepth(depthAsGain, false);
				this.updateData();

			} catch (NumberFormatException badFormat) {
				feedbackSlider.grabFocus();
				return;
			}
		} else if (e.getSource() == pitchField) {
			try {
				pitchOffsetInCents = Float.parseFloat(pitchField.getText());

				// Offsets are typed in whole units, not the slider's tenths, so 3.5 is sent as 3.5
				// and shows on the slider as position 35.
				if (pitchOffsetInCents < -20.0f || pitchOffsetInCents > 20.0f) {
					pitchSlider.grabFocus();
					return;
				}

				chorus.setLeftOffset(pitchOffsetInCents, false);
				this.updateData();

			} catch (NumberFormatException badFormat) {
				pitchSlider.grabFocus();
				return;
			}
		} else if (e.getSource() == countField) {
			try {
				// Right-side voices follow the same whole-number rule and 1..100 bound as the left
				// side.
				numOfVoices = Integer.parseInt(countField.getText());

				if (numOfVoices <= 0 || numOfVoices > 100) {
					countSlider.grabFocus();
					return;
				}

				chorus.setRightVoices(numOfVoices, false);
				this.updateData();

			} catch (NumberFormatException badFormat) {
				countSlider.grabFocus();
				return;
			}
		} else if (e.getSource() == rangeField) {
			try {
				delayInMSecs = Float.parseFloat(rangeField.getText());

				if (delayInMSecs < 10 || delayInMSecs > 200) {
					rangeSlider.grabFocus();
					return;
				}

				chorus.setRightMaxDelay(delayInMSecs, false);
				this.updateData();

			} catch (NumberFormatException badFormat) {
				rangeSlider.grabFocus();
				return;
			}
		} else if (e.getSource() == sweepField) {
			try {
				delayInMSecs = Float.parseFloat(sweepField.getText());

				if (delayInMSecs < 5 || delayInMSecs > 100) {
					sweepSlider.grabFocus();
					return;
				}

				chorus.setRightMinDelay(delayInMSecs, false);
				this.updateData();

			} catch (NumberFormatException badFormat) {
				sweepSlider.grabFocus();
				return;
			}
		} else if (e.getSource() == offsetField) {
			try {
				depthAsGain = Float.parseFloat(offsetField.getText());

				if (depthAsGain < 0 || depthAsGain > 20) {
					offsetSlider.grabFocus();
					return;
				}

				chorus.setRightDepth(depthAsGain, false);
				this.updateData();

			} catch (NumberFormatException badFormat) {
				offsetSlider.grabFocus();
				return;
			}
		} else if (e.getSource() == depthField) {
			try {
				pitchOffsetInCents = Float.parseFloat(depthField.getText());

				if (pitchOffsetInCents < -20.0f || pitchOffsetInCents > 20.0f) {
					depthSlider.grabFocus();
					return;
				}

				chorus.setRightOffset(pitchOffsetInCents, false);
				this.updateData();

			} catch (NumberFormatException badFormat) {
				depthSlider.grabFocus();
				return;
			}
		} else if (e.getSource() == frequencyField) {
			try {
				cutoffInHz = Float.parseFloat(frequencyField.getText());

				// Cutoff bounds 300..2100 match the frequency slider. The field later shows the
				// value as whole Hz.
				if (cutoffInHz < 300.0f || cutoffInHz > 2100.0f) {
					frequencySlider.grabFocus();
					return;
				}

				chorus.setFilterCutoff(cutoffInHz, false);
				this.updateData();

			} catch (NumberFormatException badFormat) {
				frequencySlider.grabFocus();
				return;
			}
		} else if (e.getSource() == dryMixField) {
			try {
				// The field is in percent and the check is on the gain: 50 becomes 0.5 and is
				// accepted, while 120 becomes 1.2 and is rejected.
				mixAsGain = Float.parseFloat(dryMixField.getText()) / 100.0f;

				if (mixAsGain < 0.0f || mixAsGain > 1.0f) {
					dryMixSlider.grabFocus();
					return;
				}

				chorus.setDryMix(mixAsGain, false);
				this.updateData();

			} catch (NumberFormatException badFormat) {
				dryMixSlider.grabFocus();
				return;
			}
		} else if (e.getSource() == wetMixField) {
			try {
				mixAsGain = Float.parseFloat(wetMixField.getText()) / 100.0f;

				if (mixAsGain < 0.0f || mixAsGain > 1.0f) {
					wetMixSlider.grabFocus();
					return;
				}

				chorus.setWetMix(mixAsGain, false);
				this.updateData();

			} catch (NumberFormatException badFormat) {
				wetMixSlider.grabFocus();
				return;
			}
		} else if (e.getSource() == this.activateItem) {
			// Acts on the automation stored by the last showContextMenu call. These items can only
			// be chosen from the menu, which that method opens after storing it.
			this.automation.setIsActive(true);
		} else if (e.getSource() == this.deactivateItem) {
			this.automation.setIsActive(false);
		}
	}

	/**
	 * No work on focus gain. Validation and commits all happen when focus leaves a control.
	 */
	public void focusGained(FocusEvent e) {
	}

	// record final data values on change commit
	public void focusLost(FocusEvent e) {
		int numOfVoices;
		float delayInMSecs;
		float depthAsGain;
		float pitchOffsetInCents;
		float cutoffInHz;
		float mixAsGain;

		// Each field branch re-parses the text. Bad text shows a modal error, puts focus back on
		// the field and resets it. Good text is committed with true, even when the text has not
		// changed since it was last committed.
		if (e.getSource() == speedField) {
			try {
				numOfVoices = Integer.parseInt(speedField.getText());

				// Same 1..100 bound as actionPerformed, so text that was rejected on Enter is
				// reported here once focus moves away.
				if (numOfVoices <= 0 || numOfVoices > 100) {
					// The message is a translated piece, the lower bound, a second translated
					// piece and the upper bound, with a translated title. Only the bound numbers
					// change between parameters.
					JOptionPane.showMessageDialog(this,
							this.chorus.strings
									.translate(new LongArrayStringDecoder(	new long[] {	257312679122593613L, 7936489067468602544L,
																				6694758559394131604L, 1580916504526628262L,
																				6109156734638860564L }).toString()) + " 1 "
									+ this.chorus.strings
											.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 100",
							this.chorus.strings
									.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()),
							JOptionPane.ERROR_MESSAGE);
					// Focus returns to the field so the value can be corrected. updateData then
					// replaces the typed text with the chorus's current value, for example the
					// last accepted voice count after "150" was typed.
					speedField.grabFocus();
					updateData();
				} else {
					// The true flag commits the value. Focus loss is the only path that commits a
					// typed value.
					chorus.setLeftVoices(numOfVoices, true);
					this.updateData();
				}
			} catch (NumberFormatException badFormat) {
				// Non-numeric text gets a different translated message but the same title, and the
				// field is restored the same way.
				JOptionPane.showMessageDialog(this,
						this.chorus.strings.translate(new LongArrayStringDecoder(new long[] {	-8815990025439667567L, 3236633105094173803L,
																					-4527637844346866811L, 7633433101949060775L,
																					8110237259030098446L }).toString()),
						this.chorus.strings
								.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()),
						JOptionPane.ERROR_MESSAGE);
				speedField.grabFocus();
				updateData();
			}
		} else if (e.getSource() == delayField) {
			try {
				delayInMSecs = Float.parseFloat(delayField.getText());

				// Maximum delay is checked against 10..200; the numbers in the message must match
				// these bounds by hand.
				if (delayInMSecs < 10 || delayInMSecs > 200) {
					JOptionPane.showMessageDialog(this,
							this.chorus.strings
									.translate(new LongArrayStringDecoder(	new long[] {	257312679122593613L, 7936489067468602544L,
																				6694758559394131604L, 1580916504526628262L,
																				6109156734638860564L }).toString()) + " 10 "
									+ this.chorus.strings
											.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 200",
							this.chorus.strings
									.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()),
							JOptionPane.ERROR_MESSAGE);
					delayField.grabFocus();
					this.updateData();
				} else {
					chorus.setLeftMaxDelay(delayInMSecs, true);
					this.updateData();
				}
			} catch (NumberFormatException badFormat) {
				JOptionPane.showMessageDialog(this,
						this.chorus.strings.translate(new LongArrayStringDecoder(new long[] {	-8815990025439667567L, 3236633105094173803L,
																					-4527637844346866811L, 7633433101949060775L,
																					8110237259030098446L }).toString()),
						this.chorus.strings
								.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()),
						JOptionPane.ERROR_MESSAGE);
				delayField.grabFocus();
				this.updateData();
			}
		} else if (e.getSource() == widthField) {
			try {
				delayInMSecs = Float.parseFloat(widthField.getText());

				if (delayInMSecs < 5 || delayInMSecs > 100) {
					JOptionPane.showMessageDialog(this,
							this.chorus.strings
									.translate(new LongArrayStringDecoder(	new long[] {	257312679122593613L, 7936489067468602544L,
																				6694758559394131604L, 1580916504526628262L,
																				6109156734638860564L }).toString()) + " 5 "
									+ this.chorus.strings
											.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 100",
							this.chorus.strings
									.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()),
							JOptionPane.ERROR_MESSAGE);
					widthField.grabFocus();
					this.updateData();
				} else {
					chorus.setLeftMinDelay(delayInMSecs, true);
					this.updateData();
				}
			} catch (NumberFormatException badFormat) {
				JOptionPane.showMessageDialog(this,
						this.chorus.strings.translate(new LongArrayStringDecoder(new long[] {	-8815990025439667567L, 3236633105094173803L,
																					-4527637844346866811L, 7633433101949060775L,
																					8110237259030098446L }).toString()),
						this.chorus.strings
								.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()),
						JOptionPane.ERROR_MESSAGE);
				widthField.grabFocus();
				this.updateData();
			}
		} else if (e.getSource() == feedbackField) {
			try {
				depthAsGain = Float.parseFloat(feedbackField.getText());

				// Out-of-range depth shows "0" and "20" as the bounds.
				if (depthAsGain < 0 || depthAsGain > 20) {
					JOptionPane.showMessageDialog(this,
							this.chorus.strings
									.translate(new LongArrayStringDecoder(	new long[] {	257312679122593613L, 7936489067468602544L,
																				6694758559394131604L, 1580916504526628262L,
																				6109156734638860564L }).toString()) + " 0 "
									+ this.chorus.strings
											.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 20",
							this.chorus.strings
									.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()),
							JOptionPane.ERROR_MESSAGE);
					feedbackField.grabFocus();
					this.updateData();
				} else {
					chorus.setLeftDepth(depthAsGain, true);
					this.updateData();
				}
			} catch (NumberFormatException badFormat) {
				JOptionPane.showMessageDialog(this,
						this.chorus.strings.translate(new LongArrayStringDecoder(new long[] {	-8815990025439667567L, 3236633105094173803L,
																					-4527637844346866811L, 7633433101949060775L,
																					8110237259030098446L }).toString()),
						this.chorus.strings
								.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()),
						JOptionPane.ERROR_MESSAGE);
				feedbackField.grabFocus();
				this.updateData();
			}
		} else if (e.getSource() == pitchField) {
			try {
				pitchOffsetInCents = Float.parseFloat(pitchField.getText());

				// Offsets outside -20..20 are reported with a negative lower bound.
				if (pitchOffsetInCents < -20.0f || pitchOffsetInCents > 20.0f) {
					JOptionPane.showMessageDialog(this,
							this.chorus.strings
									.translate(new LongArrayStringDecoder(	new long[] {	257312679122593613L, 7936489067468602544L,
																				6694758559394131604L, 1580916504526628262L,
																				6109156734638860564L }).toString()) + " -20 "
									+ this.chorus.strings
											.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 20",
							this.chorus.strings
									.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()),
							JOptionPane.ERROR_MESSAGE);
					pitchField.grabFocus();
					this.updateData();
				} else {
					this.chorus.setLeftOffset(pitchOffsetInCents, true);
					this.updateData();
				}
			} catch (NumberFormatException badFormat) {
				JOptionPane.showMessageDialog(this,
						this.chorus.strings.translate(new LongArrayStringDecoder(new long[] {	-8815990025439667567L, 3236633105094173803L,
																					-4527637844346866811L, 7633433101949060775L,
																					8110237259030098446L }).toString()),
						this.chorus.strings
								.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()),
						JOptionPane.ERROR_MESSAGE);
				pitchField.grabFocus();
				this.updateData();
			}
		} else if (e.getSource() == countField) {
			try {
				numOfVoices = Integer.parseInt(countField.getText());

				if (numOfVoices <= 0 || numOfVoices > 100) {
					JOptionPane.showMessageDialog(this,
							this.chorus.strings
									.translate(new LongArrayStringDecoder(	new long[] {	257312679122593613L, 7936489067468602544L,
																				6694758559394131604L, 1580916504526628262L,
																				6109156734638860564L }).toString()) + " 1 "
									+ this.chorus.strings
											.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 100",
							this.chorus.strings
									.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()),
							JOptionPane.ERROR_MESSAGE);
					countField.grabFocus();
					this.updateData();
				} else {
					this.chorus.setRightVoices(numOfVoices, true);
					this.updateData();
				}
			} catch (NumberFormatException badFormat) {
				JOptionPane.showMessageDialog(this,
						this.chorus.strings.translate(new LongArrayStringDecoder(new long[] {	-8815990025439667567L, 3236633105094173803L,
																					-4527637844346866811L, 7633433101949060775L,
																					8110237259030098446L }).toString()),
						this.chorus.strings
								.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()),
						JOptionPane.ERROR_MESSAGE);
				countField.grabFocus();
				this.updateData();
			}
		} else if (e.getSource() == rangeField) {
			try {
				delayInMSecs = Float.parseFloat(rangeField.getText());

				if (delayInMSecs < 10 || delayInMSecs > 200) {
					JOptionPane.showMessageDialog(this,
							this.chorus.strings
									.translate(new LongArrayStringDecoder(	new long[] {	257312679122593613L, 7936489067468602544L,
																				6694758559394131604L, 1580916504526628262L,
																				6109156734638860564L }).toString()) + " 10 "
									+ this.chorus.strings
											.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 200",
							this.chorus.strings
									.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()),
							JOptionPane.ERROR_MESSAGE);
					rangeField.grabFocus();
					this.updateData();
				} else {
					chorus.setRightMaxDelay(delayInMSecs, true);
					this.updateData();
				}
			} catch (NumberFormatException badFormat) {
				JOptionPane.showMessageDialog(this,
						this.chorus.strings.translate(new LongArrayStringDecoder(new long[] {	-8815990025439667567L, 3236633105094173803L,
																					-4527637844346866811L, 7633433101949060775L,
																					8110237259030098446L }).toString()),
						this.chorus.strings
								.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()),
						JOptionPane.ERROR_MESSAGE);
				rangeField.grabFocus();
				this.updateData();
			}
		} else if (e.getSource() == sweepField) {
			try {
				delayInMSecs = Float.parseFloat(sweepField.getText());

				if (delayInMSecs < 5 || delayInMSecs > 100) {
					JOptionPane.showMessageDialog(this,
							this.chorus.strings
									.translate(new LongArrayStringDecoder(	new long[] {	257312679122593613L, 7936489067468602544L,
																				6694758559394131604L, 1580916504526628262L,
																				6109156734638860564L }).toString()) + " 5 "
									+ this.chorus.strings
											.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 100",
							this.chorus.strings
									.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()),
							JOptionPane.ERROR_MESSAGE);
					sweepField.grabFocus();
					this.updateData();
				} else {
					chorus.setRightMinDelay(delayInMSecs, true);
					this.updateData();
				}
			} catch (NumberFormatException badFormat) {
				JOptionPane.showMessageDialog(this,
						this.chorus.strings.translate(new LongArrayStringDecoder(new long[] {	-8815990025439667567L, 3236633105094173803L,
																					-4527637844346866811L, 7633433101949060775L,
																					8110237259030098446L }).toString()),
						this.chorus.strings
								.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()),
						JOptionPane.ERROR_MESSAGE);
				sweepField.grabFocus();
				this.updateData();
			}
		} else if (e.getSource() == offsetField) {
			try {
				depthAsGain = Float.parseFloat(offsetField.getText());

				if (depthAsGain < 0 || depthAsGain > 20) {
					JOptionPane.showMessageDialog(this,
							this.chorus.strings
									.translate(new LongArrayStringDecoder(	new long[] {	257312679122593613L, 7936489067468602544L,
																				6694758559394131604L, 1580916504526628262L,
																				6109156734638860564L }).toString()) + " 0 "
									+ this.chorus.strings
											.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 20",
							this.chorus.strings
									.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()),
							JOptionPane.ERROR_MESSAGE);
					offsetField.grabFocus();
					this.updateData();
				} else {
					chorus.setRightDepth(depthAsGain, true);
					this.updateData();
				}
			} catch (NumberFormatException badFormat) {
				JOptionPane.showMessageDialog(this,
						this.chorus.strings.translate(new LongArrayStringDecoder(new long[] {	-8815990025439667567L, 3236633105094173803L,
																					-4527637844346866811L, 7633433101949060775L,
																					8110237259030098446L }).toString()),
						this.chorus.strings
								.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()),
						JOptionPane.ERROR_MESSAGE);
				offsetField.grabFocus();
				this.updateData();
			}
		} else if (e.getSource() == depthField) {
			try {
				pitchOffsetInCents = Float.parseFloat(depthField.getText());

				if (pitchOffsetInCents < -20.0f || pitchOffsetInCents > 20.0f) {
					JOptionPane.showMessageDialog(this,
							this.chorus.strings
									.translate(new LongArrayStringDecoder(	new long[] {	257312679122593613L, 7936489067468602544L,
																				6694758559394131604L, 1580916504526628262L,
																				6109156734638860564L }).toString()) + " -20 "
									+ this.chorus.strings
											.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 20",
							this.chorus.strings
									.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()),
							JOptionPane.ERROR_MESSAGE);
					depthField.grabFocus();
					this.updateData();
				} else {
					chorus.setRightOffset(pitchOffsetInCents, true);
					this.updateData();
				}
			} catch (NumberFormatException badFormat) {
				JOptionPane.showMessageDialog(this,
						this.chorus.strings.translate(new LongArrayStringDecoder(new long[] {	-8815990025439667567L, 3236633105094173803L,
																					-4527637844346866811L, 7633433101949060775L,
																					8110237259030098446L }).toString()),
						this.chorus.strings
								.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()),
						JOptionPane.ERROR_MESSAGE);
				depthField.grabFocus();
				this.updateData();
			}
		} else if (e.getSource() == frequencyField) {
			try {
				cutoffInHz = Float.parseFloat(frequencyField.getText());

				if (cutoffInHz < 300.0f || cutoffInHz > 2100.0f) {
					// The cutoff error uses its own message pieces and title and prints the bounds
					// as 300.0 and 2100.0.
					JOptionPane.showMessageDialog(this,
							this.chorus.strings
									.translate(new LongArrayStringDecoder(	new long[] {	6198496638442685869L, 4983774288578577054L,
																				-2717323034591626715L, 5873584283383689060L,
																				-789532344309869016L }).toString()) + " 300.0 "
									+ this.chorus.strings
											.translate(new LongArrayStringDecoder(new long[] { 4733005310904335028L, 2103102915595497734L }).toString()) + " 2100.0",
							this.chorus.strings
									.translate(new LongArrayStringDecoder(new long[] { 3653579574487708245L, 3453862244417477787L }).toString()),
							JOptionPane.ERROR_MESSAGE);
					frequencyField.grabFocus();
					this.updateData();
				} else {
					chorus.setFilterCutoff(cutoffInHz, true);
					this.updateData();
				}
			} catch (NumberFormatException badFormat) {
				// A non-numeric cutoff reuses the common message but keeps the cutoff's own title.
				JOptionPane.showMessageDialog(this,
						this.chorus.strings.translate(new LongArrayStringDecoder(new long[] {	-8815990025439667567L, 3236633105094173803L,
																					-4527637844346866811L, 7633433101949060775L,
																					8110237259030098446L }).toString()),
						this.chorus.strings
								.translate(new LongArrayStringDecoder(new long[] { 3653579574487708245L, 3453862244417477787L }).toString()),
						JOptionPane.ERROR_MESSAGE);
				frequencyField.grabFocus();
				this.updateData();
			}
		} else if (e.getSource() == dryMixField) {
			try {
				// Percent typed, gain checked, the same as in actionPerformed: 100 is the highest
				// accepted entry.
				mixAsGain = Float.parseFloat(dryMixField.getText()) / 100.0f;

				if (mixAsGain < 0.0f || mixAsGain > 1.0f) {
					JOptionPane.showMessageDialog(this,
							this.chorus.strings
									.translate(new LongArrayStringDecoder(	new long[] {	257312679122593613L, 7936489067468602544L,
																				6694758559394131604L, 1580916504526628262L,
																				6109156734638860564L }).toString()) + " 0 "
									+ this.chorus.strings
											.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 100",
							this.chorus.strings
									.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()),
							JOptionPane.ERROR_MESSAGE);
					dryMixField.grabFocus();
					this.updateData();
				} else {
					chorus.setDryMix(mixAsGain, true);
					this.updateData();
				}
			} catch (NumberFormatException badFormat) {
				JOptionPane.showMessageDialog(this,
						this.chorus.strings.translate(new LongArrayStringDecoder(new long[] {	-8815990025439667567L, 3236633105094173803L,
																					-4527637844346866811L, 7633433101949060775L,
																					8110237259030098446L }).toString()),
						this.chorus.strings
								.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()),
						JOptionPane.ERROR_MESSAGE);
				// Here updateData runs before grabFocus, the reverse of the other branches. The
				// field still ends up restored and focused.
				this.updateData();
				dryMixField.grabFocus();
			}
		} else if (e.getSource() == wetMixField) {
			try {
				mixAsGain = Float.parseFloat(wetMixField.getText()) / 100.0f;

				if (mixAsGain < 0.0f || mixAsGain > 1.0f) {
					JOptionPane.showMessageDialog(this,
							this.chorus.strings
									.translate(new LongArrayStringDecoder(	new long[] {	257312679122593613L, 7936489067468602544L,
																				6694758559394131604L, 1580916504526628262L,
																				6109156734638860564L }).toString()) + " 0 "
									+ this.chorus.strings
											.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 100",
							this.chorus.strings
									.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()),
							JOptionPane.ERROR_MESSAGE);
					wetMixField.grabFocus();
					this.updateData();
				} else {
					chorus.setWetMix(mixAsGain, true);
					this.updateData();
				}
			} catch (NumberFormatException badFormat) {
				JOptionPane.showMessageDialog(this,
						this.chorus.strings.translate(new LongArrayStringDecoder(new long[] {	-8815990025439667567L, 3236633105094173803L,
																					-4527637844346866811L, 7633433101949060775L,
																					8110237259030098446L }).toString()),
						this.chorus.strings
								.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()),
						JOptionPane.ERROR_MESSAGE);
				this.updateData();
				wetMixField.grabFocus();
			}
		} else if (e.getSource() == speedSlider) {
			// Voice sliders hold whole counts, so the position is committed as is.
			chorus.setLeftVoices(speedSlider.getValue(), true);
		} else if (e.getSource() == delaySlider) {
			// A slider left where updateData() put it keeps the finer value typed in its field.
			chorus.setLeftMaxDelay(SliderValue.kept(delaySlider, chorus.leftMaxDelay, 1.0f), true);
		} else if (e.getSource() == widthSlider) {
			// The factor passed to SliderValue.kept matches this panel's slider scale: 1 for plain
			// units, 10 for the tenths-based offset sliders and 100 for the percent-based mix
			// sliders.
			chorus.setLeftMinDelay(SliderValue.kept(widthSlider, chorus.leftMinDelay, 1.0f), true);
		} else if (e.getSource() == feedbackSlider) {
			chorus.setLeftDepth(SliderValue.kept(feedbackSlider, chorus.leftDepth, 1.0f), true);
		} else if (e.getSource() == pitchSlider) {
			// Factor 10 because the pitch slider counts tenths of the left offset.
			chorus.setLeftOffset(SliderValue.kept(pitchSlider, chorus.leftOffset, 10.0f), true);
		} else if (e.getSource() == countSlider) {
			chorus.setRightVoices(countSlider.getValue(), true);
		} else if (e.getSource() == rangeSlider) {
			chorus.setRightMaxDelay(SliderValue.kept(rangeSlider, chorus.rightMaxDelay, 1.0f), true);
		} else if (e.getSource() == sweepSlider) {
			chorus.setRightMinDelay(SliderValue.kept(sweepSlider, chorus.rightMinDelay, 1.0f), true);
		} else if (e.getSource() == offsetSlider) {
			chorus.setRightDepth(SliderValue.kept(offsetSlider, chorus.rightDepth, 1.0f), true);
		} else if (e.getSource() == depthSlider) {
			chorus.setRightOffset(SliderValue.kept(depthSlider, chorus.rightOffset, 10.0f), true);
		} else if (e.getSource() == frequencySlider) {
			// The cutoff slider is in whole Hz, hence a factor of 1.
			chorus.setFilterCutoff(SliderValue.kept(frequencySlider, chorus.filterCutoff, 1.0f), true);
		} else if (e.getSource() == delayTimeSlider) {
			// Same inversion as stateChanged: position 600 commits a floor of 250.
			chorus.setFilterFloor(850 - delayTimeSlider.getValue(), true);
		} else if (e.getSource() == dryMixSlider) {
			// Factor 100 because the dry-mix slider counts percent of the gain.
			chorus.setDryMix(SliderValue.kept(dryMixSlider, chorus.dryMix, 100.0f), true);
		} else if (e.getSource() == wetMixSlider) {
			chorus.setWetMix(SliderValue.kept(wetMixSlider, chorus.wetMix, 100.0f), true);
		}
	}

	/**
	 * Toggles commit at once with true. ItemEvents fire for both selection and deselection, and
	 * the code reads isSelected rather than the event's state change, so either direction writes
	 * the current state.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == phaseBox) {
			// Then updateData refreshes all controls. Any setSelected call there that changes a
			// box fires this method again with the same value.
			this.chorus.setSyncLinked(phaseBox.isSelected(), true);
			this.updateData();
		} else if (e.getSource() == enableBox1) {
			this.chorus.setLeftInvert(enableBox1.isSelected(), true);
			this.updateData();
		} else if (e.getSource() == enableBox2) {
			this.chorus.setRightInvert(enableBox2.isSelected(), true);
			this.updateData();
		} else if (e.getSource() == lowModeButton) {
			// Low selected writes crossChannel false, and low cleared writes true. updateData then
			// sets both buttons from chorus.crossChannel, so they end up opposite each other.
			this.chorus.setCrossChannel(!lowModeButton.isSelected(), true);
			this.updateData();
		} else if (e.getSource() == highModeButton) {
			// The high button writes its own selection directly. The re-entrant item events from
			// updateData write the same value back and settle there.
			this.chorus.setCrossChannel(highModeButton.isSelected(), true);
			this.updateData();
		}
	}

	public void mouseClicked(MouseEvent e) {
		// not used
	}

	// shows the automation on/off menu for the parameter whose control was right-clicked
	private void showContextMenu(MouseEvent event) {
		// Requires the right button and the platform's popup trigger. mousePressed and
		// mouseReleased both call this method because the trigger comes on press on some platforms
		// and on release on others.
		if (SwingUtilities.isRightMouseButton(event)) {
			if (event.isPopupTrigger()) {
				// Each parameter maps to a fixed automation index from 0 to 12, and its field and
				// slider share the index. The numbering is not the order of the controls on
				// screen: depth is 0, voices 1, minimum delay 2 and so on.
				if (event.getSource() == this.feedbackField || event.getSource() == this.feedbackSlider) {
					this.automation = this.chorus.getAutomation(0);
				} else if (event.getSource() == this.speedField || event.getSource() == this.speedSlider) {
					this.automation = this.chorus.getAutomation(1);
				} else if (event.getSource() == this.widthField || event.getSource() == this.widthSlider) {
					this.automation = this.chorus.getAutomation(2);
				} else if (event.getSource() == this.delayField || event.getSource() == this.delaySlider) {
					this.automation = this.chorus.getAutomation(3);
				} else if (event.getSource() == this.pitchField || event.getSource() == this.pitchSlider) {
					this.automation = this.chorus.getAutomation(4);
				} else if (event.getSource() == this.offsetField || event.getSource() == this.offsetSlider) {
					this.automation = this.chorus.getAutomation(5);
				} else if (event.getSource() == this.countField || event.getSource() == this.countSlider) {
					this.automation = this.chorus.getAutomation(6);
				} else if (event.getSource() == this.sweepField || event.getSource() == this.sweepSlider) {
					this.automation = this.chorus.getAutomation(7);
				} else if (event.getSource() == this.rangeField || event.getSource() == this.rangeSlider) {
					this.automation = this.chorus.getAutomation(8);
				} else if (event.getSource() == this.depthField || event.getSource() == this.depthSlider) {
					this.automation = this.chorus.getAutomation(9);
				} else if (event.getSource() == this.frequencyField || event.getSource() == this.frequencySlider) {
					this.automation = this.chorus.getAutomation(10);
				} else if (event.getSource() == this.dryMixField || event.getSource() == this.dryMixSlider) {
					this.automation = this.chorus.getAutomation(11);
				} else if (event.getSource() == this.wetMixField || event.getSource() == this.wetMixSlider) {
					this.automation = this.chorus.getAutomation(12);
				} else {
					// Any other source opens no menu and leaves automation at its previous value.
					// Only parameter fields and sliders reach this method at all.
					return;
				}
				// Exactly one of the two items is shown: activate when the automation is inactive,
				// deactivate when it is active.
				activateItem.setVisible(!this.automation.getIsActive());
				deactivateItem.setVisible(this.automation.getIsActive());
				// The menu opens at the click point, in the clicked control's coordinates.
				this.contextMenu.show((Component) event.getSource(), event.getX(), event.getY());
			}
		}
	}

	public void mousePressed(MouseEvent e) {
		// The press may be the popup trigger. showContextMenu ignores it otherwise.
		this.showContextMenu(e);
	}

	public void mouseReleased(MouseEvent e) {
		// The release may be the popup trigger instead, depending on platform.
		this.showContextMenu(e);
	}

	public void mouseEntered(MouseEvent e) {
		// not used
	}

	public void mouseExited(MouseEvent e) {
		// not used
	}

	// refresh all controls from the chorus values
	public void updateData() {
		// Copies every chorus field into its controls, text first and then slider. Each setValue
		// or setSelected call can fire this panel's listeners. The focus guards in stateChanged
		// and the same-value writes in itemStateChanged keep that from changing the chorus, except
		// for the floor slider, whose branch is noted in stateChanged.
		speedField.setText(Integer.toString(chorus.leftVoices));
		speedSlider.setValue(chorus.leftVoices);
		delayField.setText(Float.toString(chorus.leftMaxDelay));
		// The (int) cast truncates: a maximum delay of 12.7 puts the slider at 12 while the field
		// shows "12.7".
		delaySlider.setValue((int) chorus.leftMaxDelay);
		widthField.setText(Float.toString(chorus.leftMinDelay));
		widthSlider.setValue((int) chorus.leftMinDelay);
		feedbackField.setText(Float.toString(chorus.leftDepth));
		// Depth 7.5 shows as slider position 7 and field text "7.5".
		feedbackSlider.setValue((int) chorus.leftDepth);
		countField.setText(Integer.toString(chorus.rightVoices));
		countSlider.setValue(chorus.rightVoices);
		rangeField.setText(Float.toString(chorus.rightMaxDelay));
		rangeSlider.setValue((int) chorus.rightMaxDelay);
		sweepField.setText(Float.toString(chorus.rightMinDelay));
		sweepSlider.setValue((int) chorus.rightMinDelay);
		offsetField.setText(Float.toString(chorus.rightDepth));
		offsetSlider.setValue((int) chorus.rightDepth);
		frequencySlider.setValue((int) chorus.filterCutoff);
		// The cutoff field shows whole Hz, so 1234.5 is displayed as "1234".
		frequencyField.setText(Integer.toString((int) chorus.filterCutoff));
		phaseBox.setSelected(chorus.syncLinked);
		// Inverse mapping of the floor: a floor of 300 puts the slider at 550. This setValue
		// re-enters stateChanged's floor branch.
		delayTimeSlider.setValue(850 - (int) chorus.filterFloor);
		// Tenths with truncation toward zero: an offset of -3.57 gives -35.7, so the slider shows
		// -35.
		pitchSlider.setValue((int) (chorus.leftOffset * 10.0f));
		pitchField.setText(String.valueOf(chorus.leftOffset));
		depthSlider.setValue((int) (chorus.rightOffset * 10.0f));
		depthField.setText(String.valueOf(chorus.rightOffset));
		// Gain to percent with truncation: a gain of 0.555 gives about 55.5, so the slider shows
		// 55.
		dryMixSlider.setValue((int) (chorus.dryMix * 100.0f));
		dryMixField.setText(Integer.toString((int) (chorus.dryMix * 100.0f)));
		wetMixSlider.setValue((int) (chorus.wetMix * 100.0f));
		wetMixField.setText(Integer.toString((int) (chorus.wetMix * 100.0f)));
		// The two mode buttons are set from one value, so they show opposite states.
		lowModeButton.setSelected(!chorus.crossChannel);
		highModeButton.setSelected(chorus.crossChannel);
		// The invert checkboxes mirror leftInvert and rightInvert. A change here fires
		// itemStateChanged, which writes the same value back.
		enableBox1.setSelected(chorus.leftInvert);
		enableBox2.setSelected(chorus.rightInvert);
	}

}
