/*
 * Builds a two-tab Swing editor for a Chorus effect and keeps it in step with the effect's public
 * fields. Each numeric setting has a text field and a slider; Enter in a field, dragging a focused
 * slider, and focus leaving either one all call the matching Chorus setter, and every change ends
 * in updateData, which rewrites all controls from the effect's current values. Setters get false
 * from Enter and from drags, and true when a field or slider loses focus or a check box or radio
 * changes. Right-clicking a field or slider opens a shared popup that toggles the Automation the
 * effect returns for that setting. ChorusPanel$FocusPolicy reads the package-private component
 * fields to order keyboard focus.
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
import javax.swing.ButtonGroup;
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

/**
 * User interface for adjusting the chorus audio effect
 * 
 */

public class ChorusPanel extends JPanel implements EffectPanelInterface, ActionListener, FocusListener, ItemListener, MouseListener, ChangeListener
{

	/**
	 * Package-private like the controls below so ChorusPanel$FocusPolicy can compare against them;
	 * its selected index picks which focus ring that policy follows.
	 */
	JTabbedPane tabbedPane;

	/**
	 * Toggles effect.setLeftInvert and mirrors effect.leftInvert; sits in row 2 of tab 0's left
	 * column.
	 */
	JCheckBox enableCheckBox;
	/**
	 * Toggles effect.setRightInvert and mirrors effect.rightInvert; sits in row 2 of tab 0's right
	 * column.
	 */
	JCheckBox secondCheckBox;

	/**
	 * Feeds effect.setLeftOffset with the typed number as is, accepted from -20 to 20.
	 */
	JTextField detuneField;
	/**
	 * Holds the left offset in tenths, so its range -200 to 200 spans -20.0 to 20.0.
	 */
	JSlider detuneSlider;

	/**
	 * Right-side twin of the detune pair, feeding effect.setRightOffset with the same units and
	 * range.
	 */
	JTextField detuneRightField;
	JSlider detuneRightSlider;

	/**
	 * Toggles effect.setLinked and mirrors effect.linked.
	 */
	JCheckBox invertCheckBox;

	/**
	 * Feeds effect.setLeftRate; the field accepts decimals from 0 to 20 and the slider whole steps
	 * over the same range.
	 */
	JTextField lfoDepthField;
	JSlider lfoDepthSlider;

	/**
	 * Right-side twin of the lfoDepth pair, feeding effect.setRightRate.
	 */
	JTextField depthRightField;
	JSlider depthRightSlider;

	/**
	 * Feeds effect.setLeftVoices with whole numbers from 1 to 100.
	 */
	JTextField voicesField;
	JSlider voicesSlider;

	/**
	 * Feeds effect.setRightVoices with whole numbers from 1 to 100, the right-side twin of the
	 * voices pair.
	 */
	JTextField feedbackField;
	JSlider feedbackSlider;

	/**
	 * Feeds effect.setLeftMaxDelay, accepted from 10 to 200.
	 */
	JTextField rateField;
	JSlider rateSlider;

	/**
	 * Feeds effect.setRightMaxDelay, accepted from 10 to 200.
	 */
	JTextField delayField;
	JSlider delaySlider;

	/**
	 * Feeds effect.setLeftMinDelay, accepted from 5 to 100.
	 */
	JTextField widthField;
	JSlider widthSlider;

	/**
	 * Feeds effect.setRightMinDelay, accepted from 5 to 100.
	 */
	JTextField spreadField;
	JSlider spreadSlider;

	/**
	 * Shows effect.dryMix as a whole percent; the effect stores a fraction from 0 to 1.
	 */
	JTextField dryMixField;
	JSlider dryMixSlider;

	/**
	 * Shows effect.wetMix as a whole percent, converted the same way as the dry pair.
	 */
	JTextField wetMixField;
	JSlider wetMixSlider;

	/**
	 * Selecting triangleRadio sets effect.crossChannel to false and sineRadio sets it to true; the
	 * two form one exclusive group.
	 */
	JRadioButton triangleRadio;
	JRadioButton sineRadio;

	/**
	 * One popup shared by every field and slider; handlePopup decides which automation it acts on
	 * each time it opens.
	 */
	private JPopupMenu popupMenu;
	/**
	 * Exactly one of the two items is visible at a time, chosen from the current automation's
	 * active state.
	 */
	private JMenuItem enableAutomationItem;
	private JMenuItem disableAutomationItem;
	
	/**
	 * Automation picked by the most recent popup; the two menu items act on it. It stays null
	 * until the first popup opens.
	 */
	private Automation automation;
	
	/**
	 * Effect whose public fields updateData reads and whose setters every handler calls.
	 */
	private Chorus effect;

	/**
	 * Builds the whole widget tree first, then stores e, installs the focus policy and calls
	 * updateData last, so the slider start values and empty fields given here are replaced by the
	 * effect's values.
	 */
	public ChorusPanel(Chorus e, AudioFormat format)
	{
		super();

		// The outer layout holds only the tabbedPane, which c0 stretches in both directions to
		// fill the panel.
		GridBagLayout gridBag0 = new GridBagLayout();
		GridBagConstraints c0 = new GridBagConstraints();
		this.setLayout(gridBag0);

		// panel1_0 becomes tab 0: two columns, each with a heading label in row 0, a group of four
		// field-over-slider columns in row 1 and a check box in row 2, plus invertCheckBox alone
		// in row 3 of column 0.
		JPanel panel1_0 = new JPanel();
		GridBagLayout gridBag1_0 = new GridBagLayout();
		GridBagConstraints c1_0 = new GridBagConstraints();
		panel1_0.setLayout(gridBag1_0);

		// c1_0 is reused for every cell of panel1_0, so each later placement changes only the
		// fields it needs; the weights, anchor, fill and insets set here carry over until
		// overwritten. The label text passes through the effect's translator.
		JLabel label = new JLabel(e.translator.translate(new LongArrayStringDecoder(new long[] { 315055700782355304L, 2436086250667884500L }).toString()));
		c1_0.gridx = 0;
		c1_0.gridy = 0;
		c1_0.weightx = 1.0;
		c1_0.weighty = 0.0;
		c1_0.insets.top = 5;
		c1_0.insets.left = 5;
		c1_0.anchor = GridBagConstraints.NORTHWEST;
		c1_0.fill = GridBagConstraints.BOTH;
		gridBag1_0.setConstraints(label, c1_0);
		panel1_0.add(label);

		// panel2_0 holds the first four setting columns. In each, row 0 is a label, row 1 the text
		// field and row 2 the slider, and only the slider row gets weighty 1.0, so it takes the
		// spare height.
		JPanel panel2_0 = new JPanel();
		GridBagLayout gridBag2_0 = new GridBagLayout();
		GridBagConstraints c2_0 = new GridBagConstraints();
		panel2_0.setLayout(gridBag2_0);

		label = new JLabel(e.translator.translate(new LongArrayStringDecoder(new long[] { -2137180481812688656L, -9057314116072271441L }).toString()));
		c2_0.gridx = 0;
		c2_0.gridy = 0;
		c2_0.weightx = 1.0;
		c2_0.weighty = 0.0;
		c2_0.anchor = GridBagConstraints.NORTHWEST;
		c2_0.fill = GridBagConstraints.BOTH;
		gridBag2_0.setConstraints(label, c2_0);
		panel2_0.add(label);

		// Six-column field; Enter, focus loss and right-clicks all go to this panel's own listener
		// methods.
		voicesField = new JTextField(6);
		voicesField.setToolTipText(e.translator.translate(new LongArrayStringDecoder(new long[] { -1174047110060108387L, -9022079390862958901L, -4114446915547650596L, -9080593319369798349L }).toString()));
		voicesField.addActionListener(this);
		voicesField.addFocusListener(this);
		voicesField.addMouseListener(this);
		c2_0.gridy = 1;
		c2_0.insets.top = 5;
		gridBag2_0.setConstraints(voicesField, c2_0);
		panel2_0.add(voicesField);

		// Raw Hashtable keyed by Integer slider values, as JSlider.setLabelTable expects.
		// feedbackSlider later gets this same table object, and reassigning labels for the detune
		// sliders leaves both of them holding this one.
		Hashtable labels = new Hashtable();
		labels.put(new Integer(1), new SmallLabel("1"));
		labels.put(new Integer(20), new SmallLabel("20"));
		labels.put(new Integer(40), new SmallLabel("40"));
		labels.put(new Integer(60), new SmallLabel("60"));
		labels.put(new Integer(80), new SmallLabel("80"));
		labels.put(new Integer(100), new SmallLabel("100"));
		// Range 1 to 100 matches the check in actionPerformed and focusLost, where val <= 0 or val
		// > 100 is rejected; the start value 2 is overwritten by updateData.
		voicesSlider = new JSlider(JSlider.VERTICAL, 1, 100, 2);

		voicesSlider.setMajorTickSpacing(20);
		voicesSlider.setMinorTickSpacing(5);
		voicesSlider.setPaintTicks(true);
		voicesSlider.setPaintLabels(true);
		voicesSlider.setLabelTable(labels);
		voicesSlider.setToolTipText(e.translator.translate(new LongArrayStringDecoder(new long[] { -1174047110060108387L, -9022079390862958901L, -4114446915547650596L, -9080593319369798349L }).toString()));
		voicesSlider.addChangeListener(this);
		voicesSlider.addFocusListener(this);
		voicesSlider.addMouseListener(this);
		c2_0.gridy = 2;
		c2_0.weighty = 1.0;
		gridBag2_0.setConstraints(voicesSlider, c2_0);
		panel2_0.add(voicesSlider);

		// Column 1 of panel2_0. insets.left = 5 set here stays in c2_0 for the remaining columns,
		// while insets.top goes to 0 for each label and back to 5 for each field.
		label = new JLabel(e.translator.translate(new LongArrayStringDecoder(new long[] { 8055662238500640779L, -8494315080338495157L, -239682643734302469L, 867875696531442973L }).toString()));
		c2_0.gridx = 1;
		c2_0.gridy = 0;
		c2_0.weighty = 0.0;
		c2_0.insets.left = 5;
		c2_0.insets.top = 0;
		gridBag2_0.setConstraints(label, c2_0);
		panel2_0.add(label);

		// Text is parsed as a float, so a value such as 12.5 is accepted here even though
		// rateSlider only holds whole numbers.
		rateField = new JTextField(6);
		rateField.setToolTipText(e.translator.translate(new LongArrayStringDecoder(new long[] { 8932485996171464916L, 772999480135625803L, -5130434750582842149L, -3886526182335369918L, 3992155371651984962L, -5156091787811078298L, -3570479014425072220L, -490152253454728504L, -5995653724800906294L, -8671736799370198975L }).toString()));
		rateField.addActionListener(this);
		rateField.addFocusListener(this);
		rateField.addMouseListener(this);
		c2_0.gridy = 1;
		c2_0.insets.top = 5;
		gridBag2_0.setConstraints(rateField, c2_0);
		panel2_0.add(rateField);

		// Labels every 40 from 10 to 200; delaySlider shares this table and the same range.
		Hashtable rateLabels = new Hashtable();
		rateLabels.put(new Integer(10), new SmallLabel("10"));
		rateLabels.put(new Integer(40), new SmallLabel("40"));
		rateLabels.put(new Integer(80), new SmallLabel("80"));
		rateLabels.put(new Integer(120), new SmallLabel("120"));
		rateLabels.put(new Integer(160), new SmallLabel("160"));
		rateLabels.put(new Integer(200), new SmallLabel("200"));
		rateSlider = new JSlider(JSlider.VERTICAL, 10, 200, 20);

		rateSlider.setMajorTickSpacing(40);
		rateSlider.setMinorTickSpacing(10);
		rateSlider.setPaintTicks(true);
		rateSlider.setPaintLabels(true);
		rateSlider.setLabelTable(rateLabels);
		rateSlider.setToolTipText(e.translator.translate(new LongArrayStringDecoder(new long[] { 8932485996171464916L, 772999480135625803L, -5130434750582842149L, -3886526182335369918L, 3992155371651984962L, -5156091787811078298L, -3570479014425072220L, -490152253454728504L, -5995653724800906294L, -8671736799370198975L }).toString()));
		rateSlider.addChangeListener(this);
		rateSlider.addFocusListener(this);
		rateSlider.addMouseListener(this);
		c2_0.gridy = 2;
		c2_0.weighty = 1.0;
		gridBag2_0.setConstraints(rateSlider, c2_0);
		panel2_0.add(rateSlider);

		// Column 2 of panel2_0; only gridx, gridy, weighty and insets.top change, everything else
		// carries over from the previous column.
		label = new JLabel(e.translator.translate(new LongArrayStringDecoder(new long[] { 6842770950385710192L, 7865326698934823474L, 5897644754478999161L, 8918033563255609763L }).toString()));
		c2_0.gridx = 2;
		c2_0.gridy = 0;
		c2_0.weighty = 0.0;
		c2_0.insets.top = 0;
		gridBag2_0.setConstraints(label, c2_0);
		panel2_0.add(label);

		// Accepts decimals from 5 to 100; widthSlider covers the same span in whole steps.
		widthField = new JTextField(6);
		widthField.setToolTipText(e.translator.translate(new LongArrayStringDecoder(new long[] { 8191087540586026680L, -8345085709648717852L, -6711985919110966608L, 917295650403108508L, 4254941625569650532L, 1271075436864564726L, 6935782629706466897L, 201095369158185573L, -935123001199968985L, 9078986042048244618L }).toString()));
		widthField.addActionListener(this);
		widthField.addFocusListener(this);
		widthField.addMouseListener(this);
		c2_0.gridy = 1;
		c2_0.insets.top = 5;
		gridBag2_0.setConstraints(widthField, c2_0);
		panel2_0.add(widthField);

		// Labels from 5 to 100; spreadSlider shares this table and range.
		Hashtable widthLabels = new Hashtable();
		widthLabels.put(new Integer(5), new SmallLabel("5"));
		widthLabels.put(new Integer(20), new SmallLabel("20"));
		widthLabels.put(new Integer(40), new SmallLabel("40"));
		widthLabels.put(new Integer(60), new SmallLabel("60"));
		widthLabels.put(new Integer(80), new SmallLabel("80"));
		widthLabels.put(new Integer(100), new SmallLabel("100"));
		widthSlider = new JSlider(JSlider.VERTICAL, 5, 100, 20);

		widthSlider.setMajorTickSpacing(20);
		widthSlider.setMinorTickSpacing(5);
		widthSlider.setPaintTicks(true);
		widthSlider.setPaintLabels(true);
		widthSlider.setLabelTable(widthLabels);
		widthSlider.setToolTipText(e.translator.translate(new LongArrayStringDecoder(new long[] { 8932485996171464916L, 772999480135625803L, -5130434750582842149L, -3886526182335369918L, 3992155371651984962L, -5156091787811078298L, -3570479014425072220L, -490152253454728504L, -5995653724800906294L, -8671736799370198975L }).toString()));
		widthSlider.addChangeListener(this);
		widthSlider.addFocusListener(this);
		widthSlider.addMouseListener(this);
		c2_0.gridy = 2;
		c2_0.weighty = 1.0;
		gridBag2_0.setConstraints(widthSlider, c2_0);
		panel2_0.add(widthSlider);

		// Column 3 of panel2_0, the last of the left group.
		label = new JLabel(e.translator.translate(new LongArrayStringDecoder(new long[] { -3855647329240108144L, 6587617152044264220L, 1930943004892284279L }).toString()));
		c2_0.gridx = 3;
		c2_0.gridy = 0;
		c2_0.weighty = 0.0;
		c2_0.insets.top = 0;
		gridBag2_0.setConstraints(label, c2_0);
		panel2_0.add(label);

		lfoDepthField = new JTextField(6);
		lfoDepthField.setToolTipText(e.translator.translate(new LongArrayStringDecoder(new long[] { -2337004925206544390L, -2788070720339402724L, -478042350531792432L, -3713337233482331505L, -3672945340691037579L, -8602213036872420826L, -4625269269852305820L }).toString()));
		lfoDepthField.addActionListener(this);
		lfoDepthField.addFocusListener(this);
		lfoDepthField.addMouseListener(this);
		c2_0.gridy = 1;
		c2_0.insets.top = 5;
		gridBag2_0.setConstraints(lfoDepthField, c2_0);
		panel2_0.add(lfoDepthField);

		// Labels every 5 from 0 to 20, matching the major tick spacing; depthRightSlider reuses
		// this table.
		Hashtable lfoLabels = new Hashtable();
		lfoLabels.put(new Integer(0), new SmallLabel("0"));
		lfoLabels.put(new Integer(5), new SmallLabel("5"));
		lfoLabels.put(new Integer(10), new SmallLabel("10"));
		lfoLabels.put(new Integer(15), new SmallLabel("15"));
		lfoLabels.put(new Integer(20), new SmallLabel("20"));
		lfoDepthSlider = new JSlider(JSlider.VERTICAL, 0, 20, 20);

		lfoDepthSlider.setMajorTickSpacing(5);
		lfoDepthSlider.setMinorTickSpacing(1);
		lfoDepthSlider.setPaintTicks(true);
		lfoDepthSlider.setPaintLabels(true);
		lfoDepthSlider.setLabelTable(lfoLabels);
		lfoDepthSlider.setToolTipText(e.translator.translate(new LongArrayStringDecoder(new long[] { -2337004925206544390L, -2788070720339402724L, -478042350531792432L, -3713337233482331505L, -3672945340691037579L, -8602213036872420826L, -4625269269852305820L }).toString()));
		lfoDepthSlider.addChangeListener(this);
		lfoDepthSlider.addFocusListener(this);
		lfoDepthSlider.addMouseListener(this);
		c2_0.gridy = 2;
		c2_0.weighty = 1.0;
		gridBag2_0.setConstraints(lfoDepthSlider, c2_0);
		panel2_0.add(lfoDepthSlider);

		// Only gridy, weighty and insets.top change, so panel2_0 lands in column 0, row 1, and
		// gets the tab's vertical weight, letting its sliders grow when the tab is taller.
		c1_0.gridy = 1;
		c1_0.weighty = 1.0;
		c1_0.insets.top = 5;
		gridBag1_0.setConstraints(panel2_0, c1_0);
		panel1_0.add(panel2_0);

		// setSelected(false) runs before addItemListener, so it reports nothing; once the listener
		// is attached, any setSelected that changes the state, including those in updateData,
		// reaches itemStateChanged.
		enableCheckBox = new JCheckBox(e.translator.translate(new LongArrayStringDecoder(new long[] { -7935772749335667036L, -5671764879532830347L }).toString()));
		enableCheckBox.setSelected(false);
		enableCheckBox.setToolTipText(e.translator.translate(new LongArrayStringDecoder(new long[] { -7567601276469907727L, 1169703001736439689L, -6325047635071670979L, 9132237014687025581L, -8238081338770641720L, -4086136766668800294L, 711077375032904843L, 2863049665867672214L }).toString()));
		enableCheckBox.addItemListener(this);
		c1_0.gridy = 2;
		c1_0.weighty = 0.0;
		gridBag1_0.setConstraints(enableCheckBox, c1_0);
		panel1_0.add(enableCheckBox);

		// gridx = 1 starts tab 0's right column; panel2_1 and secondCheckBox below inherit it, and
		// insets.right = 5 stays until invertCheckBox clears it.
		label = new JLabel(e.translator.translate(new LongArrayStringDecoder(new long[] { 9193921696905542870L, -3079667743947376373L }).toString()));
		c1_0.gridx = 1;
		c1_0.gridy = 0;
		c1_0.insets.top = 0;
		c1_0.insets.right = 5;
		gridBag1_0.setConstraints(label, c1_0);
		panel1_0.add(label);

		// panel2_1 repeats panel2_0's layout for setRightVoices, setRightMaxDelay,
		// setRightMinDelay and setRightRate, reusing the first group's label tables.
		JPanel panel2_1 = new JPanel();
		GridBagLayout gridBag2_1 = new GridBagLayout();
		GridBagConstraints c2_1 = new GridBagConstraints();
		panel2_1.setLayout(gridBag2_1);

		label = new JLabel(e.translator.translate(new LongArrayStringDecoder(new long[] { -2137180481812688656L, -9057314116072271441L }).toString()));
		c2_1.gridx = 0;
		c2_1.gridy = 0;
		c2_1.weightx = 1.0;
		c2_1.weighty = 0.0;
		c2_1.anchor = GridBagConstraints.NORTHWEST;
		c2_1.fill = GridBagConstraints.BOTH;
		gridBag2_1.setConstraints(label, c2_1);
		panel2_1.add(label);

		feedbackField = new JTextField(6);
		feedbackField.setToolTipText(e.translator.translate(new LongArrayStringDecoder(new long[] { -1174047110060108387L, -9022079390862958901L, -4114446915547650596L, -9080593319369798349L }).toString()));
		feedbackField.addActionListener(this);
		feedbackField.addFocusListener(this);
		feedbackField.addMouseListener(this);
		c2_1.gridy = 1;
		c2_1.insets.top = 5;
		gridBag2_1.setConstraints(feedbackField, c2_1);
		panel2_1.add(feedbackField);

		// Same 1 to 100 range as voicesSlider and the same label table, but it drives
		// effect.setRightVoices.
		feedbackSlider = new JSlider(JSlider.VERTICAL, 1, 100, 2);

		feedbackSlider.setMajorTickSpacing(20);
		feedbackSlider.setMinorTickSpacing(5);
		feedbackSlider.setPaintTicks(true);
		feedbackSlider.setPaintLabels(true);
		feedbackSlider.setLabelTable(labels);
		feedbackSlider.setToolTipText(e.translator.translate(new LongArrayStringDecoder(new long[] { -1174047110060108387L, -9022079390862958901L, -4114446915547650596L, -9080593319369798349L }).toString()));
		feedbackSlider.addChangeListener(this);
		feedbackSlider.addFocusListener(this);
		feedbackSlider.addMouseListener(this);
		c2_1.gridy = 2;
		c2_1.weighty = 1.0;
		gridBag2_1.setConstraints(feedbackSlider, c2_1);
		panel2_1.add(feedbackSlider);

		label = new JLabel(e.translator.translate(new LongArrayStringDecoder(new long[] { 8055662238500640779L, -8494315080338495157L, -239682643734302469L, 867875696531442973L }).toString()));
		c2_1.gridx = 1;
		c2_1.gridy = 0;
		c2_1.weighty = 0.0;
		c2_1.insets.left = 5;
		c2_1.insets.top = 0;
		gridBag2_1.setConstraints(label, c2_1);
		panel2_1.add(label);

		delayField = new JTextField(6);
		delayField.setToolTipText(e.translator.translate(new LongArrayStringDecoder(new long[] { 8932485996171464916L, 772999480135625803L, -5130434750582842149L, -3886526182335369918L, 3992155371651984962L, -5156091787811078298L, -3570479014425072220L, -490152253454728504L, -5995653724800906294L, -8671736799370198975L }).toString()));
		delayField.addActionListener(this);
		delayField.addFocusListener(this);
		delayField.addMouseListener(this);
		c2_1.gridy = 1;
		c2_1.insets.top = 5;
		gridBag2_1.setConstraints(delayField, c2_1);
		panel2_1.add(delayField);

		// Same 10 to 200 range and label table as rateSlider; it drives effect.setRightMaxDelay.
		delaySlider = new JSlider(JSlider.VERTICAL, 10, 200, 20);

		delaySlider.setMajorTickSpacing(40);
		delaySlider.setMinorTickSpacing(10);
		delaySlider.setPaintTicks(true);
		delaySlider.setPaintLabels(true);
		delaySlider.setLabelTable(rateLabels);
		delaySlider.setToolTipText(e.translator.translate(new LongArrayStringDecoder(new long[] { 8932485996171464916L, 772999480135625803L, -5130434750582842149L, -3886526182335369918L, 3992155371651984962L, -5156091787811078298L, -3570479014425072220L, -490152253454728504L, -5995653724800906294L, -8671736799370198975L }).toString()));
		delaySlider.addChangeListener(this);
		delaySlider.addFocusListener(this);
		delaySlider.addMouseListener(this);
		c2_1.gridy = 2;
		c2_1.weighty = 1.0;
		gridBag2_1.setConstraints(delaySlider, c2_1);
		panel2_1.add(delaySlider);

		label = new JLabel(e.translator.translate(new LongArrayStringDecoder(new long[] { 6842770950385710192L, 7865326698934823474L, 5897644754478999161L, 8918033563255609763L }).toString()));
		c2_1.gridx = 2;
		c2_1.gridy = 0;
		c2_1.weighty = 0.0;
		c2_1.insets.top = 0;
		gridBag2_1.setConstraints(label, c2_1);
		panel2_1.add(label);

		spreadField = new JTextField(6);
		spreadField.setToolTipText(e.translator.translate(new LongArrayStringDecoder(new long[] { 8191087540586026680L, -8345085709648717852L, -6711985919110966608L, 917295650403108508L, 4254941625569650532L, 1271075436864564726L, 6935782629706466897L, 201095369158185573L, -935123001199968985L, 9078986042048244618L }).toString()));
		spreadField.addActionListener(this);
		spreadField.addFocusListener(this);
		spreadField.addMouseListener(this);
		c2_1.gridy = 1;
		c2_1.insets.top = 5;
		gridBag2_1.setConstraints(spreadField, c2_1);
		panel2_1.add(spreadField);

		// Same 5 to 100 range and label table as widthSlider; it drives effect.setRightMinDelay.
		spreadSlider = new JSlider(JSlider.VERTICAL, 5, 100, 20);

		spreadSlider.setMajorTickSpacing(20);
		spreadSlider.setMinorTickSpacing(5);
		spreadSlider.setPaintTicks(true);
		spreadSlider.setPaintLabels(true);
		spreadSlider.setLabelTable(widthLabels);
		spreadSlider.setToolTipText(e.translator.translate(new LongArrayStringDecoder(new long[] { 8932485996171464916L, 772999480135625803L, -5130434750582842149L, -3886526182335369918L, 3992155371651984962L, -5156091787811078298L, -3570479014425072220L, -490152253454728504L, -5995653724800906294L, -8671736799370198975L }).toString()));
		spreadSlider.addChangeListener(this);
		spreadSlider.addFocusListener(this);
		spreadSlider.addMouseListener(this);
		c2_1.gridy = 2;
		c2_1.weighty = 1.0;
		gridBag2_1.setConstraints(spreadSlider, c2_1);
		panel2_1.add(spreadSlider);

		label = new JLabel(e.translator.translate(new LongArrayStringDecoder(new long[] { -3855647329240108144L, 6587617152044264220L, 1930943004892284279L }).toString()));
		c2_1.gridx = 3;
		c2_1.gridy = 0;
		c2_1.weighty = 0.0;
		c2_1.insets.top = 0;
		gridBag2_1.setConstraints(label, c2_1);
		panel2_1.add(label);

		depthRightField = new JTextField(6);
		depthRightField.setToolTipText(e.translator.translate(new LongArrayStringDecoder(new long[] { -2337004925206544390L, -2788070720339402724L, -478042350531792432L, -3713337233482331505L, -3672945340691037579L, -8602213036872420826L, -4625269269852305820L }).toString()));
		depthRightField.addActionListener(this);
		depthRightField.addFocusListener(this);
		depthRightField.addMouseListener(this);
		c2_1.gridy = 1;
		c2_1.insets.top = 5;
		gridBag2_1.setConstraints(depthRightField, c2_1);
		panel2_1.add(depthRightField);

		// Same 0 to 20 range and label table as lfoDepthSlider; it drives effect.setRightRate.
		depthRightSlider = new JSlider(JSlider.VERTICAL, 0, 20, 20);

		depthRightSlider.setMajorTickSpacing(5);
		depthRightSlider.setMinorTickSpacing(1);
		depthRightSlider.setPaintTicks(true);
		depthRightSlider.setPaintLabels(true);
		depthRightSlider.setLabelTable(lfoLabels);
		depthRightSlider.setToolTipText(e.translator.translate(new LongArrayStringDecoder(new long[] { -2337004925206544390L, -2788070720339402724L, -478042350531792432L, -3713337233482331505L, -3672945340691037579L, -8602213036872420826L, -4625269269852305820L }).toString()));
		depthRightSlider.addChangeListener(this);
		depthRightSlider.addFocusListener(this);
		depthRightSlider.addMouseListener(this);
		c2_1.gridy = 2;
		c2_1.weighty = 1.0;
		gridBag2_1.setConstraints(depthRightSlider, c2_1);
		panel2_1.add(depthRightSlider);

		// Only gridy, weighty and insets.top are set, so panel2_1 lands in column 1 through the
		// earlier gridx = 1, beside panel2_0.
		c1_0.gridy = 1;
		c1_0.weighty = 1.0;
		c1_0.insets.top = 5;
		gridBag1_0.setConstraints(panel2_1, c1_0);
		panel1_0.add(panel2_1);

		// Placed in column 1, row 2, under panel2_1.
		secondCheckBox = new JCheckBox(e.translator.translate(new LongArrayStringDecoder(new long[] { -7935772749335667036L, -5671764879532830347L }).toString()));
		secondCheckBox.setSelected(false);
		secondCheckBox.setToolTipText(e.translator.translate(new LongArrayStringDecoder(new long[] { -7567601276469907727L, 1169703001736439689L, -6325047635071670979L, 9132237014687025581L, -8238081338770641720L, -4086136766668800294L, 711077375032904843L, 2863049665867672214L }).toString()));
		secondCheckBox.addItemListener(this);
		c1_0.gridy = 2;
		c1_0.weighty = 0.0;
		gridBag1_0.setConstraints(secondCheckBox, c1_0);
		panel1_0.add(secondCheckBox);

		// gridx goes back to 0 for row 3 and insets.right is cleared, leaving this box under the
		// left column only.
		invertCheckBox = new JCheckBox(e.translator.translate(new LongArrayStringDecoder(new long[] { 6296524174214530401L, 7524304228355811915L, -8733526090162305847L }).toString()));
		invertCheckBox.addItemListener(this);
		invertCheckBox.setToolTipText(e.translator.translate(new LongArrayStringDecoder(new long[] { 2935553900877679789L, -5863511293464026353L, -2783509119126536201L, -1261655523268357870L, -1688402793799717451L, -4655947935076033809L, -7362980892928287570L, 4562084668527108031L, 8656497489490925264L }).toString()));
		c1_0.gridx = 0;
		c1_0.gridy = 3;
		c1_0.insets.right = 0;
		gridBag1_0.setConstraints(invertCheckBox, c1_0);
		panel1_0.add(invertCheckBox);

		// panel1_1 becomes tab 1. Columns 0 and 1 hold the two detune groups, 4 and 5 the mix
		// groups, 6 the wave radios and 7 an empty filler; GridBagLayout gives the unused columns
		// 2 and 3 no width, so they add no gap beyond the insets.
		JPanel panel1_1 = new JPanel();
		GridBagLayout gridBag1_1 = new GridBagLayout();
		GridBagConstraints c1_1 = new GridBagConstraints();
		panel1_1.setLayout(gridBag1_1);

		label = new JLabel(e.translator.translate(new LongArrayStringDecoder(new long[] { 2245601380301289393L, 7369740175769464714L, 683527307094390202L }).toString()));
		c1_1.gridx = 0;
		c1_1.gridy = 0;
		c1_1.weightx = 0.0;
		c1_1.weighty = 0.0;
		c1_1.anchor = GridBagConstraints.NORTHWEST;
		// weightx 0.0 with fill VERTICAL keeps these columns at their preferred width; only the
		// filler in column 7 takes spare width.
		c1_1.fill = GridBagConstraints.VERTICAL;
		c1_1.insets.top = 5;
		gridBag1_1.setConstraints(label, c1_1);
		panel1_1.add(label);

		// Unlike its slider, this field holds the offset in display units, so 3.5 typed here
		// reaches setLeftOffset as 3.5.
		detuneField = new JTextField(6);
		detuneField.addActionListener(this);
		detuneField.addFocusListener(this);
		detuneField.setToolTipText(e.translator.translate(new LongArrayStringDecoder(new long[] { -7695228042132984843L, -5837486827402655749L, -1131505299351084977L, 8791260860700620545L, 3972429585720590830L, 8684609218786358956L }).toString()));
		detuneField.addMouseListener(this);
		c1_1.gridy = 1;
		gridBag1_1.setConstraints(detuneField, c1_1);
		panel1_1.add(detuneField);

		// slider values are tenths of the displayed value
		labels = new Hashtable();
		labels.put(new Integer(-200), new SmallLabel("-20"));
		labels.put(new Integer(-100), new SmallLabel("-10"));
		labels.put(new Integer(0), new SmallLabel("0"));
		labels.put(new Integer(100), new SmallLabel("10"));
		labels.put(new Integer(200), new SmallLabel("20"));
		// A slider value of 35 reaches the effect as 3.5 through stateChanged, and an offset of
		// 3.5 comes back to the slider as 35 in updateData.
		detuneSlider = new JSlider(JSlider.VERTICAL, -200, 200, 0);
		detuneSlider.setMajorTickSpacing(100);
		detuneSlider.setMinorTickSpacing(20);
		detuneSlider.setPaintTicks(true);
		detuneSlider.setPaintLabels(true);
		detuneSlider.setLabelTable(labels);
		detuneSlider.addChangeListener(this);
		detuneSlider.addFocusListener(this);
		detuneSlider.addMouseListener(this);
		detuneSlider.setToolTipText(e.translator.translate(new LongArrayStringDecoder(new long[] { -7695228042132984843L, -5837486827402655749L, -1131505299351084977L, 8791260860700620545L, 3972429585720590830L, 8684609218786358956L }).toString()));

		c1_1.gridy = 2;
		c1_1.weighty = 1.0;
		gridBag1_1.setConstraints(detuneSlider, c1_1);
		panel1_1.add(detuneSlider);

		// Column 1 of tab 1, five pixels right of the left detune column.
		label = new JLabel(e.translator.translate(new LongArrayStringDecoder(new long[] { -3711006760695977724L, 6240528492440584706L, 3232865814739332948L }).toString()));
		c1_1.gridx = 1;
		c1_1.gridy = 0;
		c1_1.weighty = 0.0;
		c1_1.insets.top = 0;
		c1_1.insets.left = 5;
		gridBag1_1.setConstraints(label, c1_1);
		panel1_1.add(label);

		detuneRightField = new JTextField(6);
		detuneRightField.addActionListener(this);
		detuneRightField.addFocusListener(this);
		detuneRightField.setToolTipText(e.translator.translate(new LongArrayStringDecoder(new long[] { -7695228042132984843L, -5837486827402655749L, -1131505299351084977L, 8791260860700620545L, 3972429585720590830L, 8684609218786358956L }).toString()));
		detuneRightField.addMouseListener(this);
		c1_1.gridy = 1;
		c1_1.insets.top = 5;
		gridBag1_1.setConstraints(detuneRightField, c1_1);
		panel1_1.add(detuneRightField);

		// Mirrors detuneSlider for effect.setRightOffset and shares its tenths label table.
		detuneRightSlider = new JSlider(JSlider.VERTICAL, -200, 200, 0);
		detuneRightSlider.setMajorTickSpacing(100);
		detuneRightSlider.setMinorTickSpacing(20);
		detuneRightSlider.setPaintTicks(true);
		detuneRightSlider.setPaintLabels(true);
		detuneRightSlider.setLabelTable(labels);
		detuneRightSlider.addChangeListener(this);
		detuneRightSlider.addFocusListener(this);
		detuneRightSlider.setToolTipText(e.translator.translate(new LongArrayStringDecoder(new long[] { -7695228042132984843L, -5837486827402655749L, -1131505299351084977L, 8791260860700620545L, 3972429585720590830L, 8684609218786358956L }).toString()));
		detuneRightSlider.addMouseListener(this);
		c1_1.gridy = 2;
		c1_1.weighty = 1.0;
		gridBag1_1.setConstraints(detuneRightSlider, c1_1);
		panel1_1.add(detuneRightSlider);

		// gridx 4 with insets.left = 20 sets the mix columns apart from the detune pair.
		label = new JLabel(e.translator.translate(new LongArrayStringDecoder(new long[] { 8097055726000621180L, 1095869553994198831L }).toString()));
		c1_1.gridx = 4;
		c1_1.gridy = 0;
		c1_1.weighty = 0.0;
		c1_1.insets.top = 0;
		c1_1.insets.left = 20;
		gridBag1_1.setConstraints(label, c1_1);
		panel1_1.add(label);

		dryMixField = new JTextField(6);
		dryMixField.setToolTipText(e.translator.translate(new LongArrayStringDecoder(new long[] { -8813849804855657815L, -2569149120516594666L, -2886245735083546771L }).toString()));
		dryMixField.addActionListener(this);
		dryMixField.addFocusListener(this);
		dryMixField.addMouseListener(this);
		c1_1.gridy = 1;
		c1_1.insets.top = 5;
		gridBag1_1.setConstraints(dryMixField, c1_1);
		panel1_1.add(dryMixField);

		// New table for the 0 to 100 percent sliders, shared by dryMixSlider and wetMixSlider.
		labels = new Hashtable();
		labels.put(new Integer(0), new SmallLabel("0"));
		labels.put(new Integer(20), new SmallLabel("20"));
		labels.put(new Integer(40), new SmallLabel("40"));
		labels.put(new Integer(60), new SmallLabel("60"));
		labels.put(new Integer(80), new SmallLabel("80"));
		labels.put(new Integer(100), new SmallLabel("100"));
		// The slider works in percent while the effect stores a fraction: 75 here becomes 0.75 in
		// setDryMix, and updateData multiplies back by 100.
		dryMixSlider = new JSlider(JSlider.VERTICAL, 0, 100, 100);
		dryMixSlider.setMajorTickSpacing(20);
		dryMixSlider.setMinorTickSpacing(5);
		dryMixSlider.setPaintTicks(true);
		dryMixSlider.setPaintLabels(true);
		dryMixSlider.setLabelTable(labels);
		dryMixSlider.setToolTipText(e.translator.translate(new LongArrayStringDecoder(new long[] { -8813849804855657815L, -2569149120516594666L, -2886245735083546771L }).toString()));
		dryMixSlider.addChangeListener(this);
		dryMixSlider.addFocusListener(this);
		dryMixSlider.addMouseListener(this);
		c1_1.gridy = 2;
		c1_1.weighty = 1.0;
		gridBag1_1.setConstraints(dryMixSlider, c1_1);
		panel1_1.add(dryMixSlider);

		label = new JLabel(e.translator.translate(new LongArrayStringDecoder(new long[] { 4232350357398654438L, -1056492197230039016L }).toString()));
		c1_1.gridx = 5;
		c1_1.gridy = 0;
		c1_1.weighty = 0.0;
		c1_1.insets.top = 0;
		c1_1.insets.left = 5;
		gridBag1_1.setConstraints(label, c1_1);
		panel1_1.add(label);

		wetMixField = new JTextField(6);
		wetMixField.setToolTipText(e.translator.translate(new LongArrayStringDecoder(new long[] { -1101734229110633275L, 5759325182379819598L, 8596763271355329208L }).toString()));
		wetMixField.addActionListener(this);
		wetMixField.addFocusListener(this);
		wetMixField.addMouseListener(this);
		c1_1.gridy = 1;
		c1_1.insets.top = 5;
		gridBag1_1.setConstraints(wetMixField, c1_1);
		panel1_1.add(wetMixField);

		wetMixSlider = new JSlider(JSlider.VERTICAL, 0, 100, 100);
		wetMixSlider.setMajorTickSpacing(20);
		wetMixSlider.setMinorTickSpacing(5);
		wetMixSlider.setPaintTicks(true);
		wetMixSlider.setPaintLabels(true);
		wetMixSlider.setLabelTable(labels);
		wetMixSlider.setToolTipText(e.translator.translate(new LongArrayStringDecoder(new long[] { -1101734229110633275L, 5759325182379819598L, 8596763271355329208L }).toString()));
		wetMixSlider.addChangeListener(this);
		wetMixSlider.addFocusListener(this);
		wetMixSlider.addMouseListener(this);
		c1_1.gridy = 2;
		c1_1.weighty = 1.0;
		gridBag1_1.setConstraints(wetMixSlider, c1_1);
		panel1_1.add(wetMixSlider);

		// PANEL to hold the radios
		JPanel panel2_2 = new JPanel();
		GridBagLayout gridBag2_2 = new GridBagLayout();
		GridBagConstraints c2_2 = new GridBagConstraints();
		panel2_2.setLayout(gridBag2_2);

		// Its item events go to itemStateChanged, which derives crossChannel from whether this
		// radio is selected.
		triangleRadio = new JRadioButton(e.translator.translate(new LongArrayStringDecoder(new long[] { 9132615493683641632L, 4534015340936023728L }).toString()));
		triangleRadio.setToolTipText(e.translator.translate(new LongArrayStringDecoder(new long[] { -4692893572954484893L, 940756848602132952L, 7944683147523954974L, 7237760017281907753L, -9111764412297976601L, -5575024349419094241L }).toString()));
		triangleRadio.addItemListener(this);
		c2_2.gridx = 0;
		c2_2.gridy = 0;
		c2_2.weightx = 1.0;
		c2_2.weighty = 0.0;
		c2_2.fill = GridBagConstraints.HORIZONTAL;
		c2_2.anchor = GridBagConstraints.NORTHWEST;
		gridBag2_2.setConstraints(triangleRadio, c2_2);
		panel2_2.add(triangleRadio);

		sineRadio = new JRadioButton(e.translator.translate(new LongArrayStringDecoder(new long[] { 1902296100608067599L, 971424662473412155L }).toString()));
		sineRadio.setToolTipText(e.translator.translate(new LongArrayStringDecoder(new long[] { -6180000149800612073L, 8285594314072026987L, 8993853169060215758L, -6052034944970274598L, 867244896943201342L, 8803823028997513838L }).toString()));
		sineRadio.addItemListener(this);
		c2_2.gridy = 1;
		c2_2.insets.top = 5;
		gridBag2_2.setConstraints(sineRadio, c2_2);
		panel2_2.add(sineRadio);

		// The ButtonGroup keeps the radios exclusive, so selecting one also fires a deselect event
		// on the other; itemStateChanged computes the same crossChannel value from either event.
		ButtonGroup waveGroup = new ButtonGroup();
		waveGroup.add(triangleRadio);
		waveGroup.add(sineRadio);

		// Empty panel in row 2 with weighty 1.0 absorbs the radio column's spare height and keeps
		// both radios at the top.
		JPanel panel1_2 = new JPanel();
		c2_2.gridy = 2;
		c2_2.weighty = 1.0;
		gridBag2_2.setConstraints(panel1_2, c2_2);
		panel2_2.add(panel1_2);

		// The radio panel keeps c1_1's current row 2 and weighty, so it sits beside the sliders
		// with a 20-pixel gap.
		c1_1.gridx = 6;
		c1_1.insets.left = 20;
		gridBag1_1.setConstraints(panel2_2, c1_1);
		panel1_1.add(panel2_2);

		// extra space
		JPanel panel3_3 = new JPanel();
		// panel3_3 is the only cell with weightx 1.0, so all spare width goes to the right of the
		// controls.
		c1_1.gridx = 7;
		c1_1.weightx = 1.0;
		gridBag1_1.setConstraints(panel3_3, c1_1);
		panel1_1.add(panel3_3);

		// panel4_4 in row 3 also has weighty 1.0, so spare height is shared between it and the
		// slider row.
		JPanel panel4_4 = new JPanel();
		c1_1.gridy = 3;
		c1_1.weighty = 1.0;
		gridBag1_1.setConstraints(panel4_4, c1_1);
		panel1_1.add(panel4_4);

		// Tab 0 is panel1_0 and tab 1 is panel1_1; the focus policy depends on this order through
		// getSelectedIndex() == 0.
		tabbedPane = new JTabbedPane();
		tabbedPane.add(e.translator.translate(new LongArrayStringDecoder(new long[] { 3803332881161848551L, 2312081531832723105L }).toString()), panel1_0);
		tabbedPane.add(e.translator.translate(new LongArrayStringDecoder(new long[] { 3346339494927299549L, 2758446487870478685L }).toString()), panel1_1);

		// c0 makes the tabbedPane fill the whole panel in both directions.
		c0.gridx = 0;
		c0.gridy = 0;
		c0.weightx = 1.0;
		c0.weighty = 1.0;
		c0.fill = GridBagConstraints.BOTH;
		c0.anchor = GridBagConstraints.NORTHWEST;
		gridBag0.setConstraints(tabbedPane, c0);
		this.add(tabbedPane);

		// Both items use this panel as their action listener, and actionPerformed tells them apart
		// by source.
		popupMenu = new JPopupMenu();
		enableAutomationItem = popupMenu.add(e.translator.translate(new LongArrayStringDecoder(new long[] { 1034803758684860771L, 4209646436023784365L, 683783342693354562L }).toString()));
		enableAutomationItem.addActionListener(this);
		disableAutomationItem = popupMenu.add(e.translator.translate(new LongArrayStringDecoder(new long[] { -5777802930370123489L, -4800707568967915401L, -1141421118009138051L, 2471609691690518909L }).toString()));
		disableAutomationItem.addActionListener(this);
		// The two menu items that read automation become reachable only after handlePopup has
		// assigned it.
		automation = null;
		
		// Must be set before updateData below, which reads effect on every line; every handler
		// also dereferences it.
		this.effect = e;
		
		// set up the focus order for the tabs
		this.setFocusTraversalPolicy(new ChorusPanel$FocusPolicy(this));
		
		// Loads every control from the effect. The slider setValue calls here do fire
		// stateChanged, but its hasFocus() guard ignores them; check boxes and radios whose state
		// changes do reach itemStateChanged, which writes the same value back.
		updateData();
	}

	/**
	 * Handles Enter in a text field and clicks on the two popup items. A valid entry goes to its
	 * setter with false and updateData reformats all controls. Out-of-range or unparsable text is
	 * not reported here: focus moves to the paired slider, the field loses focus, and focusLost
	 * then reads the same text, shows the error dialog and takes focus back.
	 */
	public void actionPerformed(ActionEvent event)
	{
		if (event.getSource() == voicesField)
		{
			try
			{
				// Integer.parseInt rejects decimals, so 2.5 goes to the catch branch; 0 and 101
				// fail the range check.
				int val = Integer.parseInt(voicesField.getText());
				if (val <= 0 || val > 100)
				{
					voicesSlider.grabFocus();
					return;
				}
				// Enter sends false; focusLost sends the same value again with true when focus
				// leaves the field.
				effect.setLeftVoices(val, false);
				this.updateData();

			}
			catch (NumberFormatException e)
			{
				voicesSlider.grabFocus();
			}
		}
		else if (event.getSource() == rateField)
		{
			try
			{
				// Accepts decimals: 12.5 passes, and updateData then shows 12.5 in the field and
				// 12 on the slider.
				float val = Float.parseFloat(rateField.getText());
				if (val < 10.0f || val > 200.0f)
				{
					rateSlider.grabFocus();
					return;
				}
				effect.setLeftMaxDelay(val, false);
				this.updateData();

			}
			catch (NumberFormatException e)
			{
				rateSlider.grabFocus();
			}
		}
		else if (event.getSource() == widthField)
		{
			try
			{
				// Rejects 4.9 and 100.1; the bounds are inclusive, so 5 and 100 pass.
				float val = Float.parseFloat(widthField.getText());
				if (val < 5.0f || val > 100.0f)
				{
					widthSlider.grabFocus();
					return;
				}
				effect.setLeftMinDelay(val, false);
				this.updateData();

			}
			catch (NumberFormatException e)
			{
				widthSlider.grabFocus();
			}
		}
		else if (event.getSource() == lfoDepthField)
		{
			try
			{
				// Bounds 0 to 20 match lfoDepthSlider's range.
				float val = Float.parseFloat(lfoDepthField.getText());
				if (val < 0.0f || val > 20.0f)
				{
					lfoDepthSlider.grabFocus();
					return;
				}
				effect.setLeftRate(val, false);
				this.updateData();

			}
			catch (NumberFormatException e)
			{
				lfoDepthSlider.grabFocus();
			}
		}
		else if (event.getSource() == detuneField)
		{
			try
			{
				// Passed straight to setLeftOffset with no /10, because the field is already in
				// display units.
				float val = Float.parseFloat(detuneField.getText());
				if (val < -20.0f || val > 20.0f)
				{
					detuneSlider.grabFocus();
					return;
				}
				effect.setLeftOffset(val, false);
				this.updateData();

			}
			catch (NumberFormatException e)
			{
				detuneSlider.grabFocus();
			}
		}
		else if (event.getSource() == feedbackField)
		{
			try
			{
				// Same whole-number rule as the voices field, applied to setRightVoices.
				int val = Integer.parseInt(feedbackField.getText());
				if (val <= 0 || val > 100)
				{
					feedbackSlider.grabFocus();
					return;
				}
				effect.setRightVoices(val, false);
				this.updateData();

			}
			catch (NumberFormatException e)
			{
				feedbackSlider.grabFocus();
			}
		}
		else if (event.getSource() == delayField)
		{
			try
			{
				// Same 10 to 200 bounds as the rate field, applied to setRightMaxDelay.
				float val = Float.parseFloat(delayField.getText());
				if (val < 10.0f || val > 200.0f)
				{
					delaySlider.grabFocus();
					return;
				}
				effect.setRightMaxDelay(val, false);
				this.updateData();

			}
			catch (NumberFormatException e)
			{
				delaySlider.grabFocus();
			}
		}
		else if (event.getSource() == spreadField)
		{
			try
			{
				// Same 5 to 100 bounds as the width field, applied to setRightMinDelay.
				float val = Float.parseFloat(spreadField.getText());
				if (val < 5.0f || val > 100.0f)
				{
					spreadSlider.grabFocus();
					return;
				}
				effect.setRightMinDelay(val, false);
				this.updateData();

			}
			catch (NumberFormatException e)
			{
				spreadSlider.grabFocus();
			}
		}
		else if (event.getSource() == depthRightField)
		{
			try
			{
				// Same 0 to 20 bounds as the lfoDepth field, applied to setRightRate.
				float val = Float.parseFloat(depthRightField.getText());
				if (val < 0.0f || val > 20.0f)
				{
					depthRightSlider.grabFocus();
					return;
				}
				effect.setRightRate(val, false);
				this.updateData();

			}
			catch (NumberFormatException e)
			{
				depthRightSlider.grabFocus();
			}
		}
		else if (event.getSource() == detuneRightField)
		{
			try
			{
				// Display units like the left detune field, applied to setRightOffset.
				float val = Float.parseFloat(detuneRightField.getText());
				if (val < -20.0f || val > 20.0f)
				{
					detuneRightSlider.grabFocus();
					return;
				}
				effect.setRightOffset(val, false);
				this.updateData();

			}
			catch (NumberFormatException e)
			{
				detuneRightSlider.grabFocus();
			}
		}
		else if (event.getSource() == dryMixField)
		{
			try
			{
				// The field shows percent, so 50 becomes 0.5 before the 0 to 1 check; 150 gives
				// 1.5 and is rejected.
				float val = Float.parseFloat(dryMixField.getText()) / 100f;
				if (val < 0.0f || val > 1.0f)
				{
					dryMixSlider.grabFocus();
					return;
				}
				effect.setDryMix(val, false);
				this.updateData();

			}
			catch (NumberFormatException e)
			{
				dryMixSlider.grabFocus();
			}
		}
		else if (event.getSource() == wetMixField)
		{
			try
			{
				// Same percent-to-fraction step as the dry field, applied to setWetMix.
				float val = Float.parseFloat(wetMixField.getText()) / 100f;
				if (val < 0.0f || val > 1.0f)
				{
					wetMixSlider.grabFocus();
					return;
				}
				effect.setWetMix(val, false);
				this.updateData();

			}
			catch (NumberFormatException e)
			{
				wetMixSlider.grabFocus();
			}
		}
		else if (event.getSource() == enableAutomationItem)
		{
			// This item is visible only while the automation is inactive, so the call always turns
			// it on.
			automation.setIsActive(true);
		}
		else if (event.getSource() == disableAutomationItem)
		{
			// Visible only while the automation is active; turns it off.
			automation.setIsActive(false);
		}

	}

	/**
	 * Reacts to slider moves only while the slider has focus, so updateData's setValue calls,
	 * which also fire change events, do not loop back into the effect. Each accepted move is
	 * scaled to the effect's units and sent with false; the matching call with true comes from
	 * focusLost.
	 */
	public void stateChanged(ChangeEvent event)
	{
		if (event.getSource() == voicesSlider)
		{
			if (voicesSlider.hasFocus())
			{
				// Voice sliders hold whole numbers, so the value is passed unchanged.
				effect.setLeftVoices(voicesSlider.getValue(), false);
				this.updateData();
			}
		}
		else if (event.getSource() == rateSlider)
		{
			if (rateSlider.hasFocus())
			{
				effect.setLeftMaxDelay(rateSlider.getValue(), false);
				this.updateData();
			}
		}
		else if (event.getSource() == widthSlider)
		{
			if (widthSlider.hasFocus())
			{
				effect.setLeftMinDelay(widthSlider.getValue(), false);
				this.updateData();
			}
		}
		else if (event.getSource() == lfoDepthSlider)
		{
			if (lfoDepthSlider.hasFocus())
			{
				// The whole-number slider value is cast to float for setLeftRate.
				effect.setLeftRate((float) lfoDepthSlider.getValue(), false);
				this.updateData();
			}
		}
		else if (event.getSource() == detuneSlider)
		{
			if (detuneSlider.hasFocus())
			{
				// Tenths to display units: 35 becomes 3.5f.
				effect.setLeftOffset((float) detuneSlider.getValue() / 10f, false);
				this.updateData();
			}
		}
		else if (event.getSource() == feedbackSlider)
		{
			if (feedbackSlider.hasFocus())
			{
				// Drives the right voice count, unscaled.
				effect.setRightVoices(feedbackSlider.getValue(), false);
				this.updateData();
			}
		}
		else if (event.getSource() == delaySlider)
		{
			if (delaySlider.hasFocus())
			{
				effect.setRightMaxDelay(delaySlider.getValue(), false);
				this.updateData();
			}
		}
		else if (event.getSource() == spreadSlider)
		{
			if (spreadSlider.hasFocus())
			{
				effect.setRightMinDelay(spreadSlider.getValue(), false);
				this.updateData();
			}
		}
		else if (event.getSource() == depthRightSlider)
		{
			if (depthRightSlider.hasFocus())
			{
				effect.setRightRate((float) depthRightSlider.getValue(), false);
				this.updateData();
			}
		}
		else if (event.getSource() == detuneRightSlider)
		{
			if (detuneRightSlider.hasFocus())
			{
				// Same tenths conversion as the left detune slider: -25 becomes -2.5f.
				effect.setRightOffset((float) detuneRightSlider.getValue() / 10f, false);
				this.updateData();
			}
		}
		else if (event.getSource() == dryMixSlider)
		{
			if (dryMixSlider.hasFocus())
			{
				// Percent to fraction: 75 becomes 0.75f.
				effect.setDryMix((float) dryMixSlider.getValue() / 100f, false);
				this.updateData();
			}
		}
		else if (event.getSource() == wetMixSlider)
		{
			if (wetMixSlider.hasFocus())
			{
				effect.setWetMix((float) wetMixSlider.getValue() / 100f, false);
				this.updateData();
			}
		}
	}

	/**
	 * Check boxes and radios apply at once with true, then refresh the panel. Because updateData
	 * calls setSelected on these same controls, this method can be re-entered, but the nested call
	 * sends the value the effect already holds, and a setSelected that matches the current state
	 * fires nothing, so it stops.
	 */
	public void itemStateChanged(ItemEvent event)
	{
		if (event.getSource() == invertCheckBox)
		{
			// invertCheckBox drives effect.setLinked; enableCheckBox and secondCheckBox below
			// drive the left and right invert flags.
			effect.setLinked(invertCheckBox.isSelected(), true);
			this.updateData();
		}
		else if (event.getSource() == enableCheckBox)
		{
			effect.setLeftInvert(enableCheckBox.isSelected(), true);
			this.updateData();
		}
		else if (event.getSource() == secondCheckBox)
		{
			effect.setRightInvert(secondCheckBox.isSelected(), true);
			this.updateData();
		}
		else if (event.getSource() == triangleRadio)
		{
			// Triangle selected means crossChannel false, so for any one selection this branch and
			// the sine branch agree.
			effect.setCrossChannel(!triangleRadio.isSelected(), true);
			this.updateData();
		}
		else if (event.getSource() == sineRadio)
		{
			effect.setCrossChannel(sineRadio.isSelected(), true);
			this.updateData();
		}
	}

	/**
	 * No action is needed when focus arrives; only focus loss commits values.
	 */
	public void focusGained(FocusEvent event)
	{

	}

	/**
	 * Commits values when a field or slider loses focus. Field text is parsed and range-checked
	 * again; a valid value goes to its setter with true, while an invalid one shows an error
	 * dialog with the allowed range, pulls focus back and has updateData replace the text with the
	 * effect's current value. A slider's position is sent with true.
	 */
	public void focusLost(FocusEvent event)
	{
		if (event.getSource() == voicesField)
		{
			try
			{
				int val = Integer.parseInt(voicesField.getText());
				// Same bounds as actionPerformed; the dialog joins two translated pieces around
				// the literal limits, here 1 and 100.
				if (val <= 0 || val > 100)
				{
					JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { 257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L }).toString()) + " 1 " + effect.translator.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 100", effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
					// Focus is requested before updateData, so the user returns to the field,
					// which now shows the last accepted value instead of the rejected text.
					voicesField.grabFocus();
					this.updateData();
					return;
				}
				// May repeat a value Enter already sent with false; this call carries true.
				effect.setLeftVoices(val, true);
				this.updateData();
			}
			catch (NumberFormatException e)
			{
				// Unparsable text, such as an empty field, gets a general message with no range.
				JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { -8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L }).toString()), effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
				voicesField.grabFocus();
				this.updateData();
			}
		}
		else if (event.getSource() == rateField)
		{
			try
			{
				float val = Float.parseFloat(rateField.getText());
				if (val < 10.0f || val > 200.0f)
				{
					// The limits shown, 10 and 200, are the same ones the check above uses.
					JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { 257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L }).toString()) + " 10 " + effect.translator.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 200", effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
					rateField.grabFocus();
					this.updateData();
					return;
				}
				effect.setLeftMaxDelay(val, true);
				this.updateData();
			}
			catch (NumberFormatException e)
			{
				JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { -8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L }).toString()), effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
				rateField.grabFocus();
				this.updateData();
			}
		}
		else if (event.getSource() == widthField)
		{
			try
			{
				float val = Float.parseFloat(widthField.getText());
				if (val < 5.0f || val > 100.0f)
				{
					// The message shows 5 and 100, the width field's bounds.
					JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { 257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L }).toString()) + " 5 " + effect.translator.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 100", effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
					widthField.grabFocus();
					this.updateData();
					return;
				}
				effect.setLeftMinDelay(val, true);
				this.updateData();
			}
			catch (NumberFormatException e)
			{
				JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { -8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L }).toString()), effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
				widthField.grabFocus();
				this.updateData();
			}
		}
		else if (event.getSource() == lfoDepthField)
		{
			try
			{
				float val = Float.parseFloat(lfoDepthField.getText());
				if (val < 0.0f || val > 20.0f)
				{
					// The message shows 0.0 and 20.0 because this field accepts decimals.
					JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { 257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L }).toString()) + " 0.0 " + effect.translator.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 20.0", effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
					lfoDepthField.grabFocus();
					this.updateData();
					return;
				}
				effect.setLeftRate(val, true);
				this.updateData();
			}
			catch (NumberFormatException e)
			{
				JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { -8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L }).toString()), effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
				lfoDepthField.grabFocus();
				this.updateData();
			}
		}
		else if (event.getSource() == detuneField)
		{
			try
			{
				float val = Float.parseFloat(detuneField.getText());
				if (val < -20.0f || val > 20.0f)
				{
					// The message shows -20.0 and 20.0, in the field's display units.
					JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { 257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L }).toString()) + " -20.0 " + effect.translator.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 20.0", effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
					detuneField.grabFocus();
					this.updateData();
					return;
				}
				effect.setLeftOffset(val, true);
				this.updateData();
			}
			catch (NumberFormatException e)
			{
				JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { -8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L }).toString()), effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
				detuneField.grabFocus();
				this.updateData();
			}
		}
		else if (event.getSource() == feedbackField)
		{
			try
			{
				int val = Integer.parseInt(feedbackField.getText());
				if (val <= 0 || val > 100)
				{
					// Same 1 to 100 message as the voices field.
					JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { 257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L }).toString()) + " 1 " + effect.translator.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 100", effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
					feedbackField.grabFocus();
					this.updateData();
					return;
				}
				effect.setRightVoices(val, true);
				this.updateData();
			}
			catch (NumberFormatException e)
			{
				JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { -8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L }).toString()), effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
				feedbackField.grabFocus();
				this.updateData();
			}
		}
		else if (event.getSource() == delayField)
		{
			try
			{
				float val = Float.parseFloat(delayField.getText());
				if (val < 10.0f || val > 200.0f)
				{
					JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { 257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L }).toString()) + " 10 " + effect.translator.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 200", effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
					delayField.grabFocus();
					this.updateData();
					return;
				}
				effect.setRightMaxDelay(val, true);
				this.updateData();
			}
			catch (NumberFormatException e)
			{
				JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { -8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L }).toString()), effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
				delayField.grabFocus();
				this.updateData();
			}
		}
		else if (event.getSource() == spreadField)
		{
			try
			{
				float val = Float.parseFloat(spreadField.getText());
				if (val < 5.0f || val > 100.0f)
				{
					// The message shows 5 and 100, matching the check above.
					JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { 257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L }).toString()) + " 5 " + effect.translator.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 100", effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
					spreadField.grabFocus();
					this.updateData();
					return;
				}
				effect.setRightMinDelay(val, true);
				this.updateData();
			}
			catch (NumberFormatException e)
			{
				JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { -8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L }).toString()), effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
				spreadField.grabFocus();
				this.updateData();
			}
		}
		else if (event.getSource() == depthRightField)
		{
			try
			{
				float val = Float.parseFloat(depthRightField.getText());
				if (val < 0.0f || val > 20.0f)
				{
					JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { 257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L }).toString()) + " 0.0 " + effect.translator.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 20.0", effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
					depthRightField.grabFocus();
					this.updateData();
					return;
				}
				effect.setRightRate(val, true);
				this.updateData();
			}
			catch (NumberFormatException e)
			{
				JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { -8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L }).toString()), effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
				depthRightField.grabFocus();
				this.updateData();
			}
		}
		else if (event.getSource() == detuneRightField)
		{
			try
			{
				float val = Float.parseFloat(detuneRightField.getText());
				if (val < -20.0f || val > 20.0f)
				{
					JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { 257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L }).toString()) + " -20.0 " + effect.translator.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 20.0", effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
					detuneRightField.grabFocus();
					this.updateData();
					return;
				}
				effect.setRightOffset(val, true);
				this.updateData();
			}
			catch (NumberFormatException e)
			{
				JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { -8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L }).toString()), effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
				detuneRightField.grabFocus();
				this.updateData();
			}
		}
		else if (event.getSource() == dryMixField)
		{
			try
			{
				// Percent input is divided by 100 before the range check, as in actionPerformed,
				// while the message shows the percent limits 0 and 100.
				float val = Float.parseFloat(dryMixField.getText()) / 100f;
				if (val < 0.0f || val > 1.0f)
				{
					JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { 257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L }).toString()) + " 0 " + effect.translator.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 100", effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
					dryMixField.grabFocus();
					this.updateData();
					return;
				}
				effect.setDryMix(val, true);
				this.updateData();
			}
			catch (NumberFormatException e)
			{
				JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { -8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L }).toString()), effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
				// updateData runs before grabFocus here, the reverse of the other branches; in
				// both orders the field ends with the stored value and the focus.
				this.updateData();
				dryMixField.grabFocus();
			}
		}
		else if (event.getSource() == wetMixField)
		{
			try
			{
				float val = Float.parseFloat(wetMixField.getText()) / 100f;
				if (val < 0.0f || val > 1.0f)
				{
					JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { 257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L }).toString()) + " 0 " + effect.translator.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 100", effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
					wetMixField.grabFocus();
					this.updateData();
					return;
				}
				effect.setWetMix(val, true);
				this.updateData();
			}
			catch (NumberFormatException e)
			{
				JOptionPane.showMessageDialog(this, effect.translator.translate(new LongArrayStringDecoder(new long[] { -8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L }).toString()), effect.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()), JOptionPane.ERROR_MESSAGE);
				this.updateData();
				wetMixField.grabFocus();
			}
		}
		else if (event.getSource() == voicesSlider)
		{
			// A slider's value is committed with the flag true here. stateChanged sent the same
			// values with false while the slider was being dragged. A slider left where updateData
			// put it keeps the finer value typed in its field.
			effect.setLeftVoices(voicesSlider.getValue(), true);
		}
		else if (event.getSource() == rateSlider)
		{
			// Passes the slider, the stored leftMaxDelay and 1.0, the number of slider steps per
			// stored unit, which is the same multiplier updateData uses for this slider.
			effect.setLeftMaxDelay(SliderValue.kept(rateSlider, effect.leftMaxDelay, 1.0f), true);
		}
		else if (event.getSource() == widthSlider)
		{
			effect.setLeftMinDelay(SliderValue.kept(widthSlider, effect.leftMinDelay, 1.0f), true);
		}
		else if (event.getSource() == lfoDepthSlider)
		{
			effect.setLeftRate(SliderValue.kept(lfoDepthSlider, effect.leftRate, 1.0f), true);
		}
		else if (event.getSource() == detuneSlider)
		{
			// Factor 10 matches updateData putting leftOffset * 10 on the slider.
			effect.setLeftOffset(SliderValue.kept(detuneSlider, effect.leftOffset, 10.0f), true);
		}
		else if (event.getSource() == feedbackSlider)
		{
			// Voice counts have nothing finer than a slider step, so the raw value is committed.
			effect.setRightVoices(feedbackSlider.getValue(), true);
		}
		else if (event.getSource() == delaySlider)
		{
			effect.setRightMaxDelay(SliderValue.kept(delaySlider, effect.rightMaxDelay, 1.0f), true);
		}
		else if (event.getSource() == spreadSlider)
		{
			effect.setRightMinDelay(SliderValue.kept(spreadSlider, effect.rightMinDelay, 1.0f), true);
		}
		else if (event.getSource() == depthRightSlider)
		{
			effect.setRightRate(SliderValue.kept(depthRightSlider, effect.rightRate, 1.0f), true);
		}
		else if (event.getSource() == detuneRightSlider)
		{
			// Factor 10 again, for the right offset in tenths.
			effect.setRightOffset(SliderValue.kept(detuneRightSlider, effect.rightOffset, 10.0f), true);
		}
		else if (event.getSource() == dryMixSlider)
		{
			// Factor 100 matches the percent slider against the stored fraction.
			effect.setDryMix(SliderValue.kept(dryMixSlider, effect.dryMix, 100.0f), true);
		}
		else if (event.getSource() == wetMixSlider)
		{
			effect.setWetMix(SliderValue.kept(wetMixSlider, effect.wetMix, 100.0f), true);
		}
	}

	/**
	 * Popups are handled on press and release instead, where isPopupTrigger can be true.
	 */
	public void mouseClicked(MouseEvent event)
	{

	}

	/**
	 * Opens the automation menu for the field or slider under the mouse. It needs both a right
	 * button and a platform popup trigger, picks the Automation for the control's setting, stores
	 * it in automation for actionPerformed, shows the one menu item that changes its state and
	 * pops the menu at the click point.
	 */
	private void handlePopup(MouseEvent e)
	{
		if (!SwingUtilities.isRightMouseButton(e))
		{
			return;
		}
		// Which event is the popup trigger varies by platform, so mousePressed and mouseReleased
		// both call here and this check decides.
		if (!e.isPopupTrigger())
		{
			return;
		}
		// Indices follow the setters: left rate, voices, min delay, max delay and offset are 0 to
		// 4, the right-side controls for the same setters are 5 to 9 in the same order, and dry
		// and wet mix are 10 and 11.
		if (e.getSource() == lfoDepthField || e.getSource() == lfoDepthSlider)
		{
			automation = effect.getAutomation(0);
		}
		else if (e.getSource() == voicesField || e.getSource() == voicesSlider)
		{
			automation = effect.getAutomation(1);
		}
		else if (e.getSource() == widthField || e.getSource() == widthSlider)
		{
			automation = effect.getAutomation(2);
		}
		else if (e.getSource() == rateField || e.getSource() == rateSlider)
		{
			automation = effect.getAutomation(3);
		}
		else if (e.getSource() == detuneField || e.getSource() == detuneSlider)
		{
			automation = effect.getAutomation(4);
		}
		else if (e.getSource() == depthRightField || e.getSource() == depthRightSlider)
		{
			automation = effect.getAutomation(5);
		}
		else if (e.getSource() == feedbackField || e.getSource() == feedbackSlider)
		{
			automation = effect.getAutomation(6);
		}
		else if (e.getSource() == spreadField || e.getSource() == spreadSlider)
		{
			automation = effect.getAutomation(7);
		}
		else if (e.getSource() == delayField || e.getSource() == delaySlider)
		{
			automation = effect.getAutomation(8);
		}
		else if (e.getSource() == detuneRightField || e.getSource() == detuneRightSlider)
		{
			automation = effect.getAutomation(9);
		}
		else if (e.getSource() == dryMixField || e.getSource() == dryMixSlider)
		{
			automation = effect.getAutomation(10);
		}
		else if (e.getSource() == wetMixField || e.getSource() == wetMixSlider)
		{
			automation = effect.getAutomation(11);
		}
		else
		{
			// Any other source leaves automation and the menu untouched.
			return;
		}

		// Exactly one item is visible: enable when the automation is off, disable when it is on.
		enableAutomationItem.setVisible(!automation.getIsActive());
		disableAutomationItem.setVisible(automation.getIsActive());
		// The menu is placed relative to the clicked component, using the event's own coordinates.
		popupMenu.show((Component) e.getSource(), e.getX(), e.getY());
	}

	/**
	 * Press and release both go to handlePopup; its isPopupTrigger check acts only on the event
	 * the platform marks as the trigger.
	 */
	public void mousePressed(MouseEvent e)
	{
		handlePopup(e);
	}

	public void mouseReleased(MouseEvent e)
	{
		handlePopup(e);
	}

	public void mouseEntered(MouseEvent e)
	{

	}

	public void mouseExited(MouseEvent e)
	{

	}

	/**
	 * Copies every effect value into its field and slider, converting units on the way. Float
	 * fields show Float.toString, such as 12.5, while sliders get the value cut down by the int
	 * cast, so 12.5 sits at 12; focusLost's SliderValue.kept calls take that gap into account.
	 * setValue here fires stateChanged, which ignores it unless that slider has focus.
	 */
	public void updateData()
	{
		// Voice counts are whole numbers, so field and slider show the same value.
		voicesField.setText(Integer.toString(effect.leftVoices));
		voicesSlider.setValue(effect.leftVoices);

		rateField.setText(Float.toString(effect.leftMaxDelay));
		rateSlider.setValue((int) effect.leftMaxDelay);

		widthField.setText(Float.toString(effect.leftMinDelay));
		widthSlider.setValue((int) effect.leftMinDelay);

		lfoDepthField.setText(Float.toString(effect.leftRate));
		lfoDepthSlider.setValue((int) effect.leftRate);

		feedbackField.setText(Integer.toString(effect.rightVoices));
		feedbackSlider.setValue(effect.rightVoices);

		delayField.setText(Float.toString(effect.rightMaxDelay));
		delaySlider.setValue((int) effect.rightMaxDelay);

		spreadField.setText(Float.toString(effect.rightMinDelay));
		spreadSlider.setValue((int) effect.rightMinDelay);

		depthRightField.setText(Float.toString(effect.rightRate));
		depthRightSlider.setValue((int) effect.rightRate);

		enableCheckBox.setSelected(effect.leftInvert);
		secondCheckBox.setSelected(effect.rightInvert);
		invertCheckBox.setSelected(effect.linked);

		// Offsets are stored in display units and shown on the slider in tenths: -2.5 gives -25.
		detuneSlider.setValue((int) (effect.leftOffset * 10f));
		detuneField.setText(String.valueOf(effect.leftOffset));

		detuneRightSlider.setValue((int) (effect.rightOffset * 10f));
		detuneRightField.setText(String.valueOf(effect.rightOffset));

		// The mix field shows a whole percent, so 0.755 appears as 75 in both field and slider.
		dryMixSlider.setValue((int) (effect.dryMix * 100f));
		dryMixField.setText(Integer.toString((int) (effect.dryMix * 100f)));

		wetMixSlider.setValue((int) (effect.wetMix * 100f));
		wetMixField.setText(Integer.toString((int) (effect.wetMix * 100f)));

		// In a ButtonGroup, setSelected(false) has no effect, so only the call with true matters;
		// it selects that radio and clears the other.
		triangleRadio.setSelected(!effect.crossChannel);
		sineRadio.setSelected(effect.crossChannel);

		enableCheckBox.setSelected(effect.leftInvert);
		secondCheckBox.setSelected(effect.rightInvert);
	}
}
