/*
 * Builds the editing panel for a Wah effect as two tabbed pages of rows, each row made of a label,
 * a text field and a slider bound to one value held on the Wah object. Typed text commits when
 * Enter is pressed (actionPerformed) or when the field loses focus (focusLost). Slider drags
 * commit through stateChanged and again in focusLost. After each change updateData rewrites every
 * field and slider from the Wah's current values, converting each row by its own scale of 1000,
 * 100, 10 or 1. A right-click on any control opens a popup that switches on or off the automation
 * record that wah returns for that row's index.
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
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class WahPanel
    extends JPanel
    implements EffectPanelInterface,
               ActionListener,
               FocusListener,
               MouseListener,
               ChangeListener {

	/**
	 * Also read by WahPanel$FocusPolicy, which picks the traversal order from the selected index;
	 * these controls are package-visible so the policy can return them directly.
	 */
	JTabbedPane tabbedPane;

	/**
	 * Text fields show integers in the same units as their slider. The one exception is
	 * phaseField, which shows the signed value times 1000, while phaseSlider adds a further offset
	 * of 1000.
	 */
	JTextField lowMixField;
	JTextField midMixField;
	JTextField highMixField;
	JTextField bandMixField;
	JTextField phaseField;
	JTextField sweepFrequencyField;
	JTextField qFactorField;
	JTextField rangeFrequencyField;

	/**
	 * Slider positions are integers; stateChanged divides or multiplies by the row's scale to turn
	 * a position back into wah's value.
	 */
	JSlider lowMixSlider;
	JSlider midMixSlider;
	JSlider highMixSlider;
	JSlider bandMixSlider;
	JSlider phaseSlider;
	JSlider sweepFrequencySlider;
	JSlider qFactorSlider;
	JSlider rangeFrequencySlider;
	
	/**
	 * The dry and wet rows sit on the second page and use a 0..100 percent scale rather than
	 * thousandths.
	 */
	JTextField dryMixField;
	JSlider dryMixSlider;
	JTextField wetMixField;
	JSlider wetMixSlider;

	private JPopupMenu popupMenu;
	private JMenuItem showAutomationItem;
	private JMenuItem hideAutomationItem;
	/**
	 * Set by showAutomationMenu to the record of the right-clicked row and used by the two menu
	 * item actions; it stays null until a menu has been opened.
	 */
	private Automation automation;

	/**
	 * Source of every displayed value and target of every commit. It is assigned near the end of
	 * the constructor, before the first updateData call that reads it.
	 */
	private Wah wah;

	public WahPanel(Wah e, AudioFormat format) {

		// gbl lays out the panel itself, which holds only the tab strip; gridBagLayout and
		// gridBagLayout2 lay out the two pages.
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		setLayout(gbl);

		JPanel first = new JPanel();
		GridBagLayout gridBagLayout = new GridBagLayout();
		GridBagConstraints gbc2 = new GridBagConstraints();

		first.setLayout(gridBagLayout);

		JLabel lowMixLabel = new JLabel(e.localizer.translate(new LongArrayStringDecoder(new long[]{3347123844744706372L, -5290455743821023792L, -6882327736318580349L}).toString()));

		// gbc2 is reused for every cell on the first page. GridBagLayout.setConstraints stores a
		// copy, so each later change only affects components added afterwards, and any setting not
		// reset (weighty 1, top inset 5, NORTHWEST anchor, horizontal fill) carries on into every
		// following row.
		gbc2.gridx = 0;
		gbc2.gridy = 0;
		gbc2.weightx = 0;
		gbc2.weighty = 1;
		gbc2.anchor = GridBagConstraints.NORTHWEST;
		gbc2.fill = GridBagConstraints.HORIZONTAL;
		gbc2.insets.top = 5;
		gridBagLayout.setConstraints(lowMixLabel, gbc2);
		first.add(lowMixLabel);

		this.lowMixField = new JTextField(5);
		lowMixField.setToolTipText(e.localizer.translate(new LongArrayStringDecoder(new long[]{-5042977859518139286L, 5044174206927102132L, -5684778509756281511L}).toString()));
		lowMixField.addActionListener(this);
		lowMixField.addFocusListener(this);
		lowMixField.addMouseListener(this);
		// The field goes in column 1 with a 5-pixel left gap. Column 2 will hold the slider, and
		// it is the only column given weightx 1, so the slider takes any spare width.
		gbc2.gridx = 1;
		gbc2.insets.left = 5;
		gridBagLayout.setConstraints(lowMixField, gbc2);
		first.add(lowMixField);

		// One label table, keyed by slider position, is shared by all four 0..1000 sliders on this
		// page.
		Hashtable<Integer, SmallLabel> labelTable = new Hashtable<Integer, SmallLabel>();
		labelTable.put(0,    new SmallLabel(new LongArrayStringDecoder(new long[]{-7643283670636099681L, -6423885070419999501L}).toString()));
		labelTable.put(250,  new SmallLabel(new LongArrayStringDecoder(new long[]{8810752410698489680L, 2280097039735125963L}).toString()));
		labelTable.put(500,  new SmallLabel(new LongArrayStringDecoder(new long[]{8820067805018282093L, 7913479806376835249L}).toString()));
		labelTable.put(750,  new SmallLabel(new LongArrayStringDecoder(new long[]{2107167958385566558L, -5871719233866929407L}).toString()));
		labelTable.put(1000, new SmallLabel(new LongArrayStringDecoder(new long[]{-2688596464951493426L, -1424632448135221447L}).toString()));

		// The 0..1000 range holds the value in thousandths: position 250 becomes 0.25 once
		// stateChanged divides by 1000. The starting position is a placeholder that updateData
		// replaces at the end of the constructor.
		lowMixSlider = new JSlider(JSlider.HORIZONTAL, 0, 1000, 100);
		lowMixSlider.setMajorTickSpacing(250);
		lowMixSlider.setMinorTickSpacing(125);
		lowMixSlider.setPaintTicks(true);
		lowMixSlider.setPaintLabels(true);
		lowMixSlider.setLabelTable(labelTable);
		lowMixSlider.setToolTipText(e.localizer.translate(new LongArrayStringDecoder(new long[]{-5042977859518139286L, 5044174206927102132L, -5684778509756281511L}).toString()));
		lowMixSlider.addChangeListener(this);
		lowMixSlider.addFocusListener(this);
		lowMixSlider.addMouseListener(this);
		gbc2.gridx = 2;
		gbc2.weightx = 1;
		gridBagLayout.setConstraints(lowMixSlider, gbc2);
		first.add(lowMixSlider);

		JLabel midMixLabel = new JLabel(e.localizer.translate(new LongArrayStringDecoder(new long[]{5051987991401505545L, -4047218568694925783L, 5999885252991305767L, -929188693655244508L}).toString()));
		gbc2.gridx = 0;
		gbc2.gridy = 1;
		gbc2.weightx = 0;
		// Setting the left inset back to 0 keeps each label flush with the page edge; the field
		// that follows sets it to 5 again.
		gbc2.insets.left = 0;
		gridBagLayout.setConstraints(midMixLabel, gbc2);
		first.add(midMixLabel);

		midMixField = new JTextField(5);
		midMixField.setToolTipText(e.localizer.translate(new LongArrayStringDecoder(new long[]{-7888611159084137261L, 1908639791338114579L, -1951496949806494323L, 270441354959634811L}).toString()));
		midMixField.addActionListener(this);
		midMixField.addFocusListener(this);
		midMixField.addMouseListener(this);
		gbc2.gridx = 1;
		gbc2.insets.left = 5;
		gridBagLayout.setConstraints(midMixField, gbc2);
		first.add(midMixField);

		midMixSlider = new JSlider(JSlider.HORIZONTAL, 0, 1000, 100);
		midMixSlider.setMajorTickSpacing(250);
		midMixSlider.setMinorTickSpacing(125);
		midMixSlider.setPaintTicks(true);
		midMixSlider.setPaintLabels(true);
		midMixSlider.setLabelTable(labelTable);
		midMixSlider.setToolTipText(e.localizer.translate(new LongArrayStringDecoder(new long[]{-7888611159084137261L, 1908639791338114579L, -1951496949806494323L, 270441354959634811L}).toString()));
		midMixSlider.addChangeListener(this);
		midMixSlider.addFocusListener(this);
		midMixSlider.addMouseListener(this);
		gbc2.gridx = 2;
		gbc2.weightx = 1;
		gridBagLayout.setConstraints(midMixSlider, gbc2);
		first.add(midMixSlider);

		JLabel highMixLabel = new JLabel(e.localizer.translate(new LongArrayStringDecoder(new long[]{-144100215223211393L, -728534814238966204L, 3764829502443119817L}).toString()));
		gbc2.gridx = 0;
		gbc2.gridy = 2;
		gbc2.weightx = 0;
		gbc2.insets.top = 5;
		gbc2.insets.left = 0;
		gridBagLayout.setConstraints(highMixLabel, gbc2);
		first.add(highMixLabel);

		highMixField = new JTextField(5);
		highMixField.setToolTipText(e.localizer.translate(new LongArrayStringDecoder(new long[]{602940689984005770L, -4890847602097609215L, -860729965549378603L}).toString()));
		highMixField.addActionListener(this);
		highMixField.addFocusListener(this);
		highMixField.addMouseListener(this);
		gbc2.gridx = 1;
		gbc2.insets.left = 5;
		gridBagLayout.setConstraints(highMixField, gbc2);
		first.add(highMixField);

		// Starts at 1000 like bandMixSlider, but as with every slider here, updateData overwrites
		// this before the panel is shown.
		highMixSlider = new JSlider(JSlider.HORIZONTAL, 0, 1000, 1000);
		highMixSlider.setMajorTickSpacing(250);
		highMixSlider.setMinorTickSpacing(125);
		highMixSlider.setPaintTicks(true);
		highMixSlider.setPaintLabels(true);
		highMixSlider.setLabelTable(labelTable);
		highMixSlider.setToolTipText(e.localizer.translate(new LongArrayStringDecoder(new long[]{602940689984005770L, -4890847602097609215L, -860729965549378603L}).toString()));
		highMixSlider.addChangeListener(this);
		highMixSlider.addFocusListener(this);
		highMixSlider.addMouseListener(this);
		gbc2.gridx = 2;
		gbc2.weightx = 1;
		gridBagLayout.setConstraints(highMixSlider, gbc2);
		first.add(highMixSlider);

		JLabel bandMixLabel = new JLabel(e.localizer.translate(new LongArrayStringDecoder(new long[]{-6155877011610168366L, -8741284861269907883L, -4990497380976005460L}).toString()));
		gbc2.gridx = 0;
		gbc2.gridy = 3;
		gbc2.weightx = 0;
		gbc2.insets.left = 0;
		gridBagLayout.setConstraints(bandMixLabel, gbc2);
		first.add(bandMixLabel);

		bandMixField = new JTextField(5);
		bandMixField.setToolTipText(e.localizer.translate(new LongArrayStringDecoder(new long[]{-7371864068611330042L, 9037774300804895226L, -5529698263719354709L, 8714894485374404994L}).toString()));
		bandMixField.addActionListener(this);
		bandMixField.addFocusListener(this);
		bandMixField.addMouseListener(this);
		gbc2.gridx = 1;
		gbc2.insets.left = 5;
		gridBagLayout.setConstraints(bandMixField, gbc2);
		first.add(bandMixField);

		bandMixSlider = new JSlider(JSlider.HORIZONTAL, 0, 1000, 1000);
		bandMixSlider.setMajorTickSpacing(250);
		bandMixSlider.setMinorTickSpacing(125);
		bandMixSlider.setPaintTicks(true);
		bandMixSlider.setPaintLabels(true);
		bandMixSlider.setLabelTable(labelTable);
		bandMixSlider.setToolTipText(e.localizer.translate(new LongArrayStringDecoder(new long[]{-7371864068611330042L, 9037774300804895226L, -5529698263719354709L, 8714894485374404994L}).toString()));
		bandMixSlider.addChangeListener(this);
		bandMixSlider.addFocusListener(this);
		bandMixSlider.addMouseListener(this);
		gbc2.gridx = 2;
		gbc2.weightx = 1;
		gridBagLayout.setConstraints(bandMixSlider, gbc2);
		first.add(bandMixSlider);

		JLabel phaseLabel = new JLabel(e.localizer.translate(new LongArrayStringDecoder(new long[]{-6924058273247531771L, -4808967602574906354L, -7749536094668565205L}).toString()));
		gbc2.gridx = 0;
		gbc2.gridy = 4;
		gbc2.weightx = 0;
		gbc2.insets.left = 0;
		gridBagLayout.setConstraints(phaseLabel, gbc2);
		first.add(phaseLabel);

		phaseField = new JTextField(5);
		phaseField.setToolTipText(e.localizer.translate(new LongArrayStringDecoder(new long[]{3386196692075100674L, 992818654006256814L, 1881214010196917370L}).toString()));
		phaseField.addActionListener(this);
		phaseField.addFocusListener(this);
		phaseField.addMouseListener(this);
		gbc2.gridx = 1;
		gbc2.insets.left = 5;
		gridBagLayout.setConstraints(phaseField, gbc2);
		first.add(phaseField);

		// Keys span the phase slider's 0..2000 range.
		Hashtable<Integer, SmallLabel> labelTable2 = new Hashtable<Integer, SmallLabel>();
		labelTable2.put(0,    new SmallLabel(new LongArrayStringDecoder(new long[]{8678964173553717521L, 2416953774283797152L}).toString()));
		labelTable2.put(500,  new SmallLabel(new LongArrayStringDecoder(new long[]{2513158237845146886L, 7915616315817223864L}).toString()));
		labelTable2.put(1000, new SmallLabel(new LongArrayStringDecoder(new long[]{4530492939233043415L, -2068661874323311763L}).toString()));
		labelTable2.put(1500, new SmallLabel(new LongArrayStringDecoder(new long[]{-8489789440305643578L, -6141932065751883346L}).toString()));
		labelTable2.put(2000, new SmallLabel(new LongArrayStringDecoder(new long[]{9070344530132876142L, -7803463751146135199L}).toString()));

		// The 1000 offset lets negative values fit in a non-negative slider range: position 0 is
		// -1, 1000 is 0 and 2000 is 1, following (value - 1000)/1000 in stateChanged.
		phaseSlider = new JSlider(JSlider.HORIZONTAL, 0, 2000, 1000);
		phaseSlider.setMajorTickSpacing(1000);
		phaseSlider.setMinorTickSpacing(500);
		phaseSlider.setPaintTicks(true);
		phaseSlider.setPaintLabels(true);
		phaseSlider.setLabelTable(labelTable2);
		phaseSlider.setToolTipText(e.localizer.translate(new LongArrayStringDecoder(new long[]{3386196692075100674L, 992818654006256814L, 1881214010196917370L}).toString()));
		phaseSlider.addChangeListener(this);
		phaseSlider.addFocusListener(this);
		phaseSlider.addMouseListener(this);
		gbc2.gridx = 2;
		gbc2.weightx = 1;
		gridBagLayout.setConstraints(phaseSlider, gbc2);
		first.add(phaseSlider);
		
		JPanel second = new JPanel();
		GridBagLayout gridBagLayout2 = new GridBagLayout();
		GridBagConstraints gbc3 = new GridBagConstraints();

		second.setLayout(gridBagLayout2);

		JLabel sweepFrequencyLabel = new JLabel(e.localizer.translate(new LongArrayStringDecoder(new long[]{-2016461197153693464L, 7300864188428138506L, -2556081254703234158L}).toString()));

		// gbc3 serves the second page the same way gbc2 served the first; settings left unchanged
		// carry into later rows.
		gbc3.gridx = 0;
		gbc3.gridy = 0;
		gbc3.weightx = 0;
		gbc3.weighty = 1;
		gbc3.fill = GridBagConstraints.HORIZONTAL;
		gbc3.anchor = GridBagConstraints.NORTHWEST;
		gbc3.insets.top = 5;
		gridBagLayout2.setConstraints(sweepFrequencyLabel, gbc3);
		second.add(sweepFrequencyLabel);

		this.sweepFrequencyField = new JTextField(5);
		sweepFrequencyField.setToolTipText(e.localizer.translate(new LongArrayStringDecoder(new long[]{-5306834852328005480L, 3591557449146287892L, -3439697782190071651L, 3288253066261548527L}).toString()));
		sweepFrequencyField.addActionListener(this);
		sweepFrequencyField.addFocusListener(this);
		sweepFrequencyField.addMouseListener(this);
		gbc3.gridx = 1;
		gbc3.insets.left = 5;
		gridBagLayout2.setConstraints(sweepFrequencyField, gbc3);
		second.add(sweepFrequencyField);

		// Keys are slider positions and each text is the position divided by 100. Because
		// stateChanged multiplies the position by 10, the text is the stored sweep value in
		// thousands: position 1100 becomes 11000 and is labelled 11.
		Hashtable<Integer, SmallLabel> labelTable3 = new Hashtable<Integer, SmallLabel>();
		labelTable3.put(100, new SmallLabel("1"));
		labelTable3.put(300, new SmallLabel("3"));
		labelTable3.put(500, new SmallLabel("5"));
		labelTable3.put(700, new SmallLabel("7"));
		labelTable3.put(900, new SmallLabel("9"));
		labelTable3.put(1100, new SmallLabel("11"));

		// Positions 100..1100 times 10 give 1000..11000, the same bounds the sweep field checks in
		// focusLost and actionPerformed.
		sweepFrequencySlider = new JSlider(JSlider.HORIZONTAL, 100, 1100, 500);
		sweepFrequencySlider.setMajorTickSpacing(200);
		sweepFrequencySlider.setMinorTickSpacing(100);
		sweepFrequencySlider.setPaintTicks(true);
		sweepFrequencySlider.setPaintLabels(true);
		sweepFrequencySlider.setLabelTable(labelTable3);
		sweepFrequencySlider.setToolTipText(e.localizer.translate(new LongArrayStringDecoder(new long[]{-5306834852328005480L, 3591557449146287892L, -3439697782190071651L, 3288253066261548527L}).toString()));
		sweepFrequencySlider.addChangeListener(this);
		sweepFrequencySlider.addFocusListener(this);
		sweepFrequencySlider.addMouseListener(this);
		gbc3.gridx = 2;
		gbc3.weightx = 1;
		gridBagLayout2.setConstraints(sweepFrequencySlider, gbc3);
		second.add(sweepFrequencySlider);
		
		JLabel qFactorLabel = new JLabel(e.localizer.translate(new LongArrayStringDecoder(new long[]{4927403196288636923L, -828760917690527502L, -3302452147744705353L}).toString()));
		gbc3.gridx = 0;
		gbc3.gridy = 1;
		gbc3.weightx = 0;
		gbc3.insets.left = 0;
		gridBagLayout2.setConstraints(qFactorLabel, gbc3);
		second.add(qFactorLabel);

		qFactorField = new JTextField(5);
		qFactorField.setToolTipText(e.localizer.translate(new LongArrayStringDecoder(new long[]{2487355623964930160L, -5480213009903737492L, 4224820875386536920L, -5263704220785345960L}).toString()));
		qFactorField.addActionListener(this);
		qFactorField.addFocusListener(this);
		qFactorField.addMouseListener(this);
		gbc3.gridx = 1;
		gbc3.insets.left = 5;
		gridBagLayout2.setConstraints(qFactorField, gbc3);
		second.add(qFactorField);

		Hashtable<Integer, SmallLabel> labelTable4 = new Hashtable<Integer, SmallLabel>();
		labelTable4.put(0,    new SmallLabel(new LongArrayStringDecoder(new long[]{-4544194288686804630L, 6998032577080907268L}).toString()));
		labelTable4.put(250,  new SmallLabel(new LongArrayStringDecoder(new long[]{-1172131255449526955L, 2443673130487400152L}).toString()));
		labelTable4.put(500,  new SmallLabel(new LongArrayStringDecoder(new long[]{-8543000400826495282L, -9166323665853402409L}).toString()));
		labelTable4.put(750,  new SmallLabel(new LongArrayStringDecoder(new long[]{-1323967284038535147L, 1086232497290878148L}).toString()));
		labelTable4.put(1000, new SmallLabel(new LongArrayStringDecoder(new long[]{8677588867137956093L, -5693572392013904L}).toString()));

		// Unscaled: the position goes to wah.setQFactor as is, which matches the field's 0..1000
		// check.
		qFactorSlider = new JSlider(JSlider.HORIZONTAL, 0, 1000, 500);
		qFactorSlider.setMajorTickSpacing(250);
		qFactorSlider.setMinorTickSpacing(125);
		qFactorSlider.setPaintTicks(true);
		qFactorSlider.setPaintLabels(true);
		qFactorSlider.setLabelTable(labelTable4);
		qFactorSlider.setToolTipText(e.localizer.translate(new LongArrayStringDecoder(new long[]{2487355623964930160L, -5480213009903737492L, 4224820875386536920L, -5263704220785345960L}).toString()));
		qFactorSlider.addChangeListener(this);
		qFactorSlider.addFocusListener(this);
		qFactorSlider.addMouseListener(this);
		gbc3.gridx = 2;
		gbc3.weightx = 1;
		gridBagLayout2.setConstraints(qFactorSlider, gbc3);
		second.add(qFactorSlider);
		
		JLabel rangeFrequencyLabel = new JLabel(e.localizer.translate(new LongArrayStringDecoder(new long[]{-19146473264615630L, -6489319492217190187L, -2078020756527762523L, 682177882082241528L}).toString()));
		gbc3.gridx = 0;
		gbc3.gridy = 2;
		gbc3.weightx = 0;
		gbc3.insets.left = 0;
		gridBagLayout2.setConstraints(rangeFrequencyLabel, gbc3);
		second.add(rangeFrequencyLabel);

		rangeFrequencyField = new JTextField(5);
		rangeFrequencyField.setToolTipText(e.localizer.translate(new LongArrayStringDecoder(new long[]{-4888169798868455992L, 1980256876371184715L, -4227139360022613027L, 1482373623395423343L}).toString()));
		rangeFrequencyField.addActionListener(this);
		rangeFrequencyField.addFocusListener(this);
		rangeFrequencyField.addMouseListener(this);
		gbc3.gridx = 1;
		gbc3.insets.left = 5;
		gridBagLayout2.setConstraints(rangeFrequencyField, gbc3);
		second.add(rangeFrequencyField);

		Hashtable<Integer, SmallLabel> labelTable5 = new Hashtable<Integer, SmallLabel>();
		labelTable5.put(0, new SmallLabel("0"));
		labelTable5.put(200, new SmallLabel("200"));
		labelTable5.put(400, new SmallLabel("400"));
		labelTable5.put(600, new SmallLabel("600"));
		labelTable5.put(800, new SmallLabel("800"));
		labelTable5.put(1000, new SmallLabel("1000"));

		// Unscaled like qFactorSlider. Major ticks fall every 100, but labels only every 200.
		rangeFrequencySlider = new JSlider(JSlider.HORIZONTAL, 0, 1000, 50);
		rangeFrequencySlider.setMajorTickSpacing(100);
		rangeFrequencySlider.setMinorTickSpacing(50);
		rangeFrequencySlider.setPaintTicks(true);
		rangeFrequencySlider.setPaintLabels(true);
		rangeFrequencySlider.setLabelTable(labelTable5);
		rangeFrequencySlider.setToolTipText(e.localizer.translate(new LongArrayStringDecoder(new long[]{-4888169798868455992L, 1980256876371184715L, -4227139360022613027L, 1482373623395423343L}).toString()));
		rangeFrequencySlider.addChangeListener(this);
		rangeFrequencySlider.addFocusListener(this);
		rangeFrequencySlider.addMouseListener(this);
		gbc3.gridx = 2;
		gbc3.weightx = 1;
		gridBagLayout2.setConstraints(rangeFrequencySlider, gbc3);
		second.add(rangeFrequencySlider);
		
		JLabel dryMixLabel = new JLabel(e.localizer.translate(new LongArrayStringDecoder(new long[]{4609681695729661987L, -7821912689760891450L}).toString()));
		gbc3.gridx = 0;
		gbc3.gridy = 3;
		gbc3.insets.left = 0;
		// weighty drops to 0 here and stays 0 for the dry and wet rows, so only the three rows
		// above share the page's spare height.
		gbc3.weighty = 0;
		gridBagLayout2.setConstraints(dryMixLabel, gbc3);
		second.add(dryMixLabel);

		dryMixField = new JTextField(6);
		dryMixField.setToolTipText(e.localizer.translate(new LongArrayStringDecoder(new long[]{-8813849804855657815L, -2569149120516594666L, -2886245735083546771L}).toString()));
		dryMixField.addActionListener(this);
		dryMixField.addFocusListener(this);
		dryMixField.addMouseListener(this);
		gbc3.gridx = 1;
		gbc3.insets.left = 5;
		gridBagLayout2.setConstraints(dryMixField, gbc3);
		second.add(dryMixField);

		// Shared by the dry and wet sliders. Their 0..100 positions are percentages, divided by
		// 100 in stateChanged.
		Hashtable<Integer, SmallLabel> labelTable6 = new Hashtable<Integer, SmallLabel>();
		labelTable6.put(0, new SmallLabel("0"));
		labelTable6.put(20, new SmallLabel("20"));
		labelTable6.put(40, new SmallLabel("40"));
		labelTable6.put(60, new SmallLabel("60"));
		labelTable6.put(80, new SmallLabel("80"));
		labelTable6.put(100, new SmallLabel("100"));

		dryMixSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 100);
		dryMixSlider.setMajorTickSpacing(20);
		dryMixSlider.setMinorTickSpacing(5);
		dryMixSlider.setPaintTicks(true);
		dryMixSlider.setPaintLabels(true);
		dryMixSlider.setLabelTable(labelTable6);
		dryMixSlider.setToolTipText(e.localizer.translate(new LongArrayStringDecoder(new long[]{-8813849804855657815L, -2569149120516594666L, -2886245735083546771L}).toString()));
		dryMixSlider.addChangeListener(this);
		dryMixSlider.addFocusListener(this);
		dryMixSlider.addMouseListener(this);
		gbc3.gridx = 2;
		gbc3.weightx = 1;
		gridBagLayout2.setConstraints(dryMixSlider, gbc3);
		second.add(dryMixSlider);

		JLabel wetMixLabel = new JLabel(e.localizer.translate(new LongArrayStringDecoder(new long[]{4232350357398654438L, -1056492197230039016L}).toString()));
		gbc3.gridx = 0;
		gbc3.gridy = 4;
		gbc3.weightx = 0;
		gbc3.insets.left = 0;
		gridBagLayout2.setConstraints(wetMixLabel, gbc3);
		second.add(wetMixLabel);

		wetMixField = new JTextField(6);
		wetMixField.setToolTipText(e.localizer.translate(new LongArrayStringDecoder(new long[]{-1101734229110633275L, 5759325182379819598L, 8596763271355329208L}).toString()));
		wetMixField.addActionListener(this);
		wetMixField.addFocusListener(this);
		wetMixField.addMouseListener(this);
		gbc3.gridx = 1;
		gbc3.insets.left = 5;
		gridBagLayout2.setConstraints(wetMixField, gbc3);
		second.add(wetMixField);

		wetMixSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 100);
		wetMixSlider.setMajorTickSpacing(20);
		wetMixSlider.setMinorTickSpacing(5);
		wetMixSlider.setPaintTicks(true);
		wetMixSlider.setPaintLabels(true);
		wetMixSlider.setLabelTable(labelTable6);
		wetMixSlider.setToolTipText(e.localizer.translate(new LongArrayStringDecoder(new long[]{-1101734229110633275L, 5759325182379819598L, 8596763271355329208L}).toString()));
		wetMixSlider.addChangeListener(this);
		wetMixSlider.addFocusListener(this);
		wetMixSlider.addMouseListener(this);
		gbc3.gridx = 2;
		gbc3.weightx = 1;
		gridBagLayout2.setConstraints(wetMixSlider, gbc3);
		second.add(wetMixSlider);
		
		// Page order matters: the focus policy treats index 0 as the lowMix-to-phase page and any
		// other index as the sweep-to-wet page.
		tabbedPane = new JTabbedPane();
		tabbedPane.add(first, e.localizer.translate(new LongArrayStringDecoder(new long[]{8327538114777527495L, -4043242802872468240L}).toString()));
		tabbedPane.add(second, e.localizer.translate(new LongArrayStringDecoder(new long[]{1060091829616301120L, -6087337077417601920L}).toString()));

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbl.setConstraints(tabbedPane, gbc);
		add(tabbedPane);

		// popupMenu.add(String) creates and returns the JMenuItem. The items are kept so that
		// actionPerformed can match event sources and showAutomationMenu can switch their
		// visibility.
		popupMenu = new JPopupMenu();
		showAutomationItem = popupMenu.add(e.localizer.translate(new LongArrayStringDecoder(new long[]{1034803758684860771L, 4209646436023784365L, 683783342693354562L}).toString()));
		showAutomationItem.addActionListener(this);
		hideAutomationItem = popupMenu.add(e.localizer.translate(new LongArrayStringDecoder(new long[]{-5777802930370123489L, -4800707568967915401L, -1141421118009138051L, 2471609691690518909L}).toString()));
		hideAutomationItem.addActionListener(this);
		automation = null;

		wah = e;
		
		// Created after every control exists, since the policy hands these fields straight back to
		// AWT.
		WahPanel$FocusPolicy p = new WahPanel$FocusPolicy(this, (byte) 0);
		setFocusTraversalPolicy(p);
		
		// Must follow the assignment of wah. It replaces every constructor default position and
		// fills the empty fields with wah's current values.
		updateData();
	}

	/**
	 * A slider move is pushed to wah with false as the second argument, while the focusLost path
	 * passes true for the same slider. Only a slider with focus passes its value on, so the
	 * setValue calls in updateData do not write truncated values back to wah.
	 */
	@Override
    public void stateChanged(ChangeEvent evt) {

		// Each branch turns the slider position into wah's units before committing. updateData
		// then refreshes the paired field while the user is still dragging.
		if (evt.getSource() == lowMixSlider) {
			if (lowMixSlider.hasFocus()) {
				wah.setLowMix(lowMixSlider.getValue()/1000.0F, false);
				updateData();
			}
		} else if (evt.getSource() == midMixSlider) {
			if (midMixSlider.hasFocus()) {
				wah.setMidMix(midMixSlider.getValue()/1000.0F, false);
				updateData();
			}
		} else if (evt.getSource() == highMixSlider) {
			if (highMixSlider.hasFocus()) {
				wah.setHighMix(highMixSlider.getValue()/1000.0F, false);
				updateData();
			}
		} else if (evt.getSource() == bandMixSlider) {
			if (bandMixSlider.hasFocus()) {
				wah.setBandMix(bandMixSlider.getValue()/1000.0F, false);
				updateData();
			}
		} else if (evt.getSource() == phaseSlider) {
			if (phaseSlider.hasFocus()) {
				// Example: position 1500 gives (1500 - 1000)/1000 = 0.5, and position 0 gives -1.
				wah.setPhase((phaseSlider.getValue() - 1000.0F)/1000.0F, false);
				updateData();
			}
		} else if (evt.getSource() == sweepFrequencySlider) {
			if (sweepFrequencySlider.hasFocus()) {
				// Example: position 500 is committed as 5000.
				wah.setSweepFrequency((sweepFrequencySlider.getValue() * 10.0F), false);
				updateData();
			}
		} else if (evt.getSource() == qFactorSlider) {
			if (qFactorSlider.hasFocus()) {
				// qFactor and rangeFrequency pass the position through unchanged.
				wah.setQFactor(qFactorSlider.getValue(), false);
				updateData();
			}
		} else if (evt.getSource() == rangeFrequencySlider) {
			if (rangeFrequencySlider.hasFocus()) {
				wah.setRangeFrequency(rangeFrequencySlider.getValue(), false);
				updateData();
			}
		} else if (evt.getSource() == dryMixSlider) {
			if (dryMixSlider.hasFocus()) {
				// Example: position 40 is committed as 0.4.
				wah.setDryMix((dryMixSlider.getValue()/100.0F), false);
				updateData();
			}
		} else if (evt.getSource() == wetMixSlider) {
			if (wetMixSlider.hasFocus()) {
				wah.setWetMix((wetMixSlider.getValue()/100.0F), false);
				updateData();
			}
		}
	}

	/**
	 * Nothing happens on gaining focus; text and slider values commit only when focus leaves the
	 * control.
	 */
	@Override
    public void focusGained(FocusEvent evt) {
	}

	@Override
    public void focusLost(FocusEvent evt) {

		// Each field branch parses the text, scales it as its slider would, range-checks the
		// result, and commits with true. Example: "250" in lowMixField gives 0.25 and is
		// committed, while "1200" gives 1.2, fails the check and is rejected.
		if (evt.getSource() == lowMixField) {

			float lowMix;
			try {
				lowMix = Float.parseFloat(lowMixField.getText())/1000.0F;

				if ((lowMix < 0.0F) || (lowMix > 1.0F)) { 
					// The message joins translated pieces around the bounds in field units.
					// JOptionPane.showMessageDialog is modal, so the lines below run only after
					// the dialog is dismissed.
					JOptionPane.showMessageDialog(this, wah.localizer.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString())+" 0 "+wah.localizer.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString())+" 1000", wah.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE); 
					// Focus is pulled back to the field, and updateData overwrites the rejected
					// text with wah's unchanged value, so nothing out of range stays on screen or
					// reaches wah.
					lowMixField.grabFocus();
					updateData();
					return;
				}

				wah.setLowMix(lowMix, true);
				updateData();
				
			} catch (NumberFormatException e) {
				// Text that Float.parseFloat cannot read lands here. The field is refreshed from
				// wah before focus is pulled back, so the text the user returns to is the last
				// committed value.
				JOptionPane.showMessageDialog(this, wah.localizer.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()), wah.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE); 
				updateData();
				lowMixField.grabFocus();
				return;
			}

		} else if (evt.getSource() == midMixField) {

			float midMix;
			try {
				midMix = Float.parseFloat(midMixField.getText())/1000.0F;

				if ((midMix < 0.0F) || (midMix > 1.0F)) { 
					JOptionPane.showMessageDialog(this, wah.localizer.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString())+" 0 "+wah.localizer.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString())+" 1000", wah.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE); 
					midMixField.grabFocus();
					updateData();
					return;
				}

				wah.setMidMix(midMix, true);
				updateData();
				
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(this, wah.localizer.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()), wah.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE); 
				updateData();
				midMixField.grabFocus();
				return;
			}

		} else if (evt.getSource() == highMixField) {

			float highMix;
			try {
				highMix = Float.parseFloat(highMixField.getText())/1000.0F;

				if ((highMix < 0.0F) || (highMix > 1.0F)) { 
					JOptionPane.showMessageDialog(this, wah.localizer.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString())+" 0 "+wah.localizer.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString())+" 1000", wah.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE); 
					highMixField.grabFocus();
					updateData();
					return;
				}

				wah.setHighMix(highMix, true);
				updateData();
				
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(this, wah.localizer.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()), wah.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE); 
				updateData();
				highMixField.grabFocus();
				return;
			}

		} else if (evt.getSource() == bandMixField) {

			float bandMix;
			try {
				bandMix = Float.parseFloat(bandMixField.getText())/1000.0F;

				if ((bandMix < 0.0F) || (bandMix > 1.0F)) { 
					JOptionPane.showMessageDialog(this, wah.localizer.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString())+" 0 "+wah.localizer.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString())+" 1000", wah.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE); 		
					bandMixField.grabFocus();
					updateData();
					return;
				}

				wah.setBandMix(bandMix, true);
				updateData();
				
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(this, wah.localizer.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()), wah.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE); 
				updateData();
				bandMixField.grabFocus();
				return;
			}

		} else if (evt.getSource() == phaseField) {

			float phase;
			try {
				// Phase text is signed thousandths: "-500" gives -0.5 and is accepted, while
				// "1500" gives 1.5 and is rejected by the -1..1 check.
				phase = Float.parseFloat(phaseField.getText())/1000.0F;

				if ((phase < -1.0F) || (phase > 1.0F)) { 
					JOptionPane.showMessageDialog(this, wah.localizer.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString())+" -1 "+wah.localizer.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString())+" 1", wah.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE); 
					phaseField.grabFocus();
					updateData();
					return;
				}

				wah.setPhase(phase, true);
				updateData();
				
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(this, wah.localizer.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()), wah.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE); 
				updateData();
				phaseField.grabFocus();
				return;
			}

		} else if (evt.getSource() == sweepFrequencyField) {

			float sweepFrequency;
			try {
				// Sweep text is taken as typed, with no scaling, and must lie between 1000 and
				// 11000.
				sweepFrequency = Float.parseFloat(sweepFrequencyField.getText());

				if ((sweepFrequency < 1000.0F) || (sweepFrequency > 11000.0F)) { 
					JOptionPane.showMessageDialog(this, wah.localizer.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString())+" 1000 "+wah.localizer.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString())+" 11000", wah.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE); 
					sweepFrequencyField.grabFocus();
					updateData();
					return;
				}

				wah.setSweepFrequency(sweepFrequency, true);
				updateData();
				
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(this, wah.localizer.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()), wah.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE); 
				updateData();
				sweepFrequencyField.grabFocus();
				return;
			}

		} else if (evt.getSource() == qFactorField) {

			float qFactor;
			try {
				// qFactor and rangeFrequency text is also unscaled and must lie between 0 and
				// 1000.
				qFactor = Float.parseFloat(qFactorField.getText());

				if ((qFactor < 0.0F) || (qFactor > 1000.0F)) { 
					JOptionPane.showMessageDialog(this, wah.localizer.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString())+" 0 "+wah.localizer.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString())+" 1000", wah.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE); 
					qFactorField.grabFocus();
					updateData();
					return;
				}

				wah.setQFactor(qFactor, true);
				updateData();
				
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(this, wah.localizer.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()), wah.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE); 
				updateData();
				qFactorField.grabFocus();
				return;
			}

		} else if (evt.getSource() == rangeFrequencyField) {

			float rangeFrequency;
			try {
				rangeFrequency = Float.parseFloat(rangeFrequencyField.getText());

				if ((rangeFrequency < 0.0F) || (rangeFrequency > 1000.0F)) { 
					JOptionPane.showMessageDialog(this, wah.localizer.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString())+" 0 "+wah.localizer.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString())+" 1000", wah.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE); 
					rangeFrequencyField.grabFocus();
					updateData();
					return;
				}

				wah.setRangeFrequency(rangeFrequency, true);
				updateData();
				
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(this, wah.localizer.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()), wah.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE); 
				updateData();
				rangeFrequencyField.grabFocus();
				return;
			}
			
		} else if (evt.getSource() == dryMixField) {
			
			float s;
			try {
				// Dry and wet text is a percentage: "40" gives 0.4, and anything below 0 or above
				// 100 is rejected.
				s = Float.parseFloat(dryMixField.getText())/100.0F;
				
				if ((s < 0.0F) || (s > 1.0F)) { 
					JOptionPane.showMessageDialog(this, wah.localizer.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString())+" 0 "+wah.localizer.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString())+" 100", wah.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE); 
					dryMixField.grabFocus();
					updateData();
					return;
				}
				
				wah.setDryMix(s, true);
				updateData();
				
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(this, wah.localizer.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()), wah.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE); 
				updateData();
				dryMixField.grabFocus();
				return;
			}
		} else if (evt.getSource() == wetMixField) {
			
			float s;
			try {
				s = Float.parseFloat(wetMixField.getText())/100.0F;
				
				if ((s < 0.0F) || (s > 1.0F)) { 
					JOptionPane.showMessageDialog(this, wah.localizer.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString())+" 0 "+wah.localizer.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString())+" 100", wah.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE); 
					wetMixField.grabFocus();
					updateData();
					return;
				}
				
				wah.setWetMix(s, true);
				updateData();
				
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(this, wah.localizer.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()), wah.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE); 
				updateData();
				wetMixField.grabFocus();
				return;
			}
			
		} else if (evt.getSource() == lowMixSlider) {
			// The slider lost focus, so its current position is committed with the same scaling as
			// stateChanged. A slider left where updateData put it keeps the finer value typed in
			// its field.
			wah.setLowMix(SliderValue.kept(lowMixSlider, wah.lowMix, 1000.0f), true);
			
		} else if (evt.getSource() == midMixSlider) {
			wah.setMidMix(SliderValue.kept(midMixSlider, wah.midMix, 1000.0f), true);
			
		} else if (evt.getSource() == highMixSlider) {
			wah.setHighMix(SliderValue.kept(highMixSlider, wah.highMix, 1000.0f), true);
			
		} else if (evt.getSource() == bandMixSlider) {
			wah.setBandMix(SliderValue.kept(bandMixSlider, wah.bandMix, 1000.0f), true);
			
		} else if (evt.getSource() == phaseSlider) {
			// Same keep-or-replace rule written out for phase because of the 1000 offset. With
			// wah.phase at 0.1234, updateData put the slider at (int)(123.4 + 1000) = 1123; if it
			// is still at 1123, 0.1234 is committed rather than 0.123.
			wah.setPhase(phaseSlider.getValue() == (int)(wah.phase * 1000.0F + 1000.0F) ? wah.phase : (phaseSlider.getValue() - 1000.0F)/1000.0F, true);
			
		} else if (evt.getSource() == sweepFrequencySlider) {
			// The cast binds before the division, so a sweep of 5037 maps to position 503. A
			// slider still at 503 keeps 5037, and any other position is multiplied by 10.
			wah.setSweepFrequency(sweepFrequencySlider.getValue() == (int)wah.sweepFrequency/10 ? wah.sweepFrequency : (sweepFrequencySlider.getValue() * 10.0F), true);
			
		} else if (evt.getSource() == qFactorSlider) {
			wah.setQFactor(SliderValue.kept(qFactorSlider, wah.qFactor, 1.0f), true);
			
		} else if (evt.getSource() == rangeFrequencySlider) {
			wah.setRangeFrequency(SliderValue.kept(rangeFrequencySlider, wah.rangeFrequency, 1.0f), true);
			
		} else if (evt.getSource() == dryMixSlider) {
			wah.setDryMix(SliderValue.kept(dryMixSlider, wah.dryMix, 100.0f), true);
			
		} else if (evt.getSource() == wetMixSlider) {
			wah.setWetMix(SliderValue.kept(wetMixSlider, wah.wetMix, 100.0f), true);
		}
	}

	@Override
    public void actionPerformed(ActionEvent evt) {
		// When Enter is pressed, valid text commits and refreshes while focus stays in the field.
		// Invalid or out-of-range text only moves focus to the paired slider. That focus move
		// fires focusLost on the field, whose branch shows the error dialog, restores the text and
		// pulls focus back.
		if (evt.getSource() == lowMixField) {
			float lowMix;
			try {
				lowMix = Float.parseFloat(lowMixField.getText())/1000.0F;

				// Same bounds as the focusLost branch, so both paths accept or reject the same
				// text.
				if ((lowMix < 0.0F) || (lowMix > 1.0F)) { 
					lowMixSlider.grabFocus();
					return;
				}

				wah.setLowMix(lowMix, true);
				updateData();
				
			} catch (NumberFormatException e) {
				// Unparsable text takes the same route as out-of-range text: the focus move hands
				// the error report to focusLost.
				lowMixSlider.grabFocus();
				return;
			}
			
		} else if (evt.getSource() == midMixField) {
			float midMix;
			try {
				midMix = Float.parseFloat(midMixField.getText())/1000.0F;

				if ((midMix < 0.0F) || (midMix > 1.0F)) { 
					midMixSlider.grabFocus();
					return;
				}

				wah.setMidMix(midMix, true);
				updateData();
				
			} catch (NumberFormatException e) {
				midMixSlider.grabFocus();
				return;
			}
			
		} else if (evt.getSource() == highMixField) {
			float highMix;
			try {
				highMix = Float.parseFloat(highMixField.getText())/1000.0F;

				if ((highMix < 0.0F) || (highMix > 1.0F)) { 
					highMixSlider.grabFocus();
					return;
				}

				wah.setHighMix(highMix, true);
				updateData();
				
			} catch (NumberFormatException e) {
				highMixSlider.grabFocus();
				return;
			}

		} else if (evt.getSource() == bandMixField) {
			float bandMix;
			try {
				bandMix = Float.parseFloat(bandMixField.getText())/1000.0F;

				if ((bandMix < 0.0F) || (bandMix > 1.0F)) { 
					bandMixSlider.grabFocus();
					return;
				}

				wah.setBandMix(bandMix, true);
				updateData();
				
			} catch (NumberFormatException e) {
				bandMixSlider.grabFocus();
				return;
			}

		} else if (evt.getSource() == phaseField) {
			float phase;
			try {
				phase = Float.parseFloat(phaseField.getText())/1000.0F;

				if ((phase < -1.0F) || (phase > 1.0F)) { 
					phaseSlider.grabFocus();
					return;
				}

				wah.setPhase(phase, true);
				updateData();
				
			} catch (NumberFormatException e) {
				phaseSlider.grabFocus();
				return;
			}

		} else if (evt.getSource() == sweepFrequencyField) {

			float sweepFrequency;
			try {
				sweepFrequency = Float.parseFloat(sweepFrequencyField.getText());

				// Bounds match the slider range times 10, so any accepted sweep maps to a valid
				// slider position.
				if ((sweepFrequency < 1000.0F) || (sweepFrequency > 11000.0F)) { 
					sweepFrequencySlider.grabFocus();
					return;
				}

				wah.setSweepFrequency(sweepFrequency, true);
				updateData();
				
			} catch (NumberFormatException e) {
				sweepFrequencySlider.grabFocus();
				return;
			}
		} else if (evt.getSource() == qFactorField) {

			float qFactor;
			try {
				qFactor = Float.parseFloat(qFactorField.getText());

				if ((qFactor < 0.0F) || (qFactor > 1000.0F)) { 
					qFactorSlider.grabFocus();
					return;
				}

				wah.setQFactor(qFactor, true);
				updateData();
				
			} catch (NumberFormatException e) {
				qFactorSlider.grabFocus();
				return;
			}
			
		} else if (evt.getSource() == rangeFrequencyField) {

			float rangeFrequency;
			try {
				rangeFrequency = Float.parseFloat(rangeFrequencyField.getText());

				if ((rangeFrequency < 0.0F) || (rangeFrequency > 1000.0F)) { 
					rangeFrequencySlider.grabFocus();
					return;
				}

				wah.setRangeFrequency(rangeFrequency, true);
				updateData();
				
			} catch (NumberFormatException e) {
				rangeFrequencySlider.grabFocus();
				return;
			}
			
		} else if (evt.getSource() == dryMixField) {
			
			float s;
			try {
				s = Float.parseFloat(dryMixField.getText())/100.0F;
				
				if ((s < 0.0F) || (s > 1.0F)) { 
					dryMixSlider.grabFocus();
					return;
				}
				
				wah.setDryMix(s, false);
				updateData();
				
			} catch (NumberFormatException e) {
				dryMixSlider.grabFocus();
				return;
			}
			
		} else if (evt.getSource() == wetMixField) {
			
			float s;
			try {
				s = Float.parseFloat(wetMixField.getText())/100.0F;
				
				if ((s < 0.0F) || (s > 1.0F)) { 
					wetMixSlider.grabFocus();
					return;
				}
				
				wah.setWetMix(s, false);
				updateData();
				
			} catch (NumberFormatException e) {
				wetMixSlider.grabFocus();
				return;
			}
			
		} else if (evt.getSource() == showAutomationItem) {
			
			// Acts on the record set by the most recent showAutomationMenu call; the popup is
			// shown only at the end of that method, after the record is assigned, so these items
			// cannot fire before then.
			automation.setIsActive(true);
			
		} else if (evt.getSource() == hideAutomationItem) {
			
			automation.setIsActive(false);
		}
	}

	/**
	 * Plain clicks are ignored; the popup is driven from press and release.
	 */
	@Override
    public void mouseClicked(MouseEvent e) {}

	/**
	 * Opens the automation menu for a right-clicked control. Indices 0..9 follow panel order:
	 * lowMix to rangeFrequency, then dry, then wet. They must stay in step with wah.getAutomation.
	 * A click on any other source returns without showing anything.
	 */
	private void showAutomationMenu(MouseEvent e) {
		// Both checks must pass, so only a right button event that is also the platform's popup
		// trigger opens the menu.
		if (!SwingUtilities.isRightMouseButton(e))
			return;

		// On some platforms isPopupTrigger is true on press and on others on release, which is why
		// both mousePressed and mouseReleased call this method.
		if (!e.isPopupTrigger())
			return;

		if ((e.getSource() == lowMixField) ||
			(e.getSource() == lowMixSlider)) {	
			// A row's field and slider share one index, so right-clicking either control opens the
			// same record.
			automation = wah.getAutomation(0);

		} else if ((e.getSource() == midMixField) ||
			(e.getSource() == midMixSlider)) {		
			automation = wah.getAutomation(1);

		} else if ((e.getSource() == highMixField) ||
			(e.getSource() == highMixSlider)) {		
			automation = wah.getAutomation(2);

		} else if ((e.getSource() == bandMixField) ||
			(e.getSource() == bandMixSlider)) {	
			automation = wah.getAutomation(3);

		} else if ((e.getSource() == phaseField) ||
			(e.getSource() == phaseSlider)) {	
			automation = wah.getAutomation(4);

		} else if ((e.getSource() == sweepFrequencyField) ||
			(e.getSource() == sweepFrequencySlider)) {	
			automation = wah.getAutomation(5);
			
		} else if ((e.getSource() == qFactorField) ||
			(e.getSource() == qFactorSlider)) {	
			automation = wah.getAutomation(6);

		} else if ((e.getSource() == rangeFrequencyField) ||
			(e.getSource() == rangeFrequencySlider)) {	
			automation = wah.getAutomation(7);
			
		} else if ((e.getSource() == dryMixField) ||
			(e.getSource() == dryMixSlider)) {	
			automation = wah.getAutomation(8);
			
		} else if ((e.getSource() == wetMixField) ||
			(e.getSource() == wetMixSlider)) {	
			automation = wah.getAutomation(9);
			
		} else {
			return;
		}

		// Exactly one of the two items is visible: show while the record is inactive, hide while
		// it is active.
		showAutomationItem.setVisible(!automation.getIsActive());
		hideAutomationItem.setVisible(automation.getIsActive());

		// The menu opens at the click point, in the clicked control's coordinates.
		popupMenu.show((Component)e.getSource(), e.getX(), e.getY());
	}

	@Override
    public void mousePressed(MouseEvent e) {
		showAutomationMenu(e);
	}

	@Override
    public void mouseReleased(MouseEvent e) {
		showAutomationMenu(e);
	}

	@Override
    public void mouseEntered(MouseEvent e) {}

	@Override
    public void mouseExited(MouseEvent e) {}

    /**
     * Copies every wah value into its field and slider, using the scale each handler divides by
     * and truncating with (int): a lowMix of 0.1237 shows as 123. Called after each commit, after
     * rejected input to restore the text, and at the end of the constructor. Each setValue that
     * moves a slider fires stateChanged, which does nothing for a slider that lacks focus.
     */
    public void updateData() {

		lowMixField.setText(Integer.toString((int)(wah.lowMix * 1000.0F)));
		lowMixSlider.setValue((int)(wah.lowMix * 1000.0F));
		
		midMixField.setText(Integer.toString((int)(wah.midMix * 1000.0F)));
		midMixSlider.setValue((int)(wah.midMix * 1000.0F));
		
		highMixField.setText(Integer.toString((int)(wah.highMix * 1000.0F)));
		highMixSlider.setValue((int)(wah.highMix * 1000.0F));
		
		bandMixField.setText(Integer.toString((int)(wah.bandMix * 1000.0F)));
		bandMixSlider.setValue((int)(wah.bandMix * 1000.0F));
		
		// The field shows signed thousandths (-500 for -0.5) while the slider adds 1000 (500 for
		// -0.5).
		phaseField.setText(Integer.toString((int)(wah.phase * 1000.0F)));
		phaseSlider.setValue((int)(wah.phase * 1000.0F + 1000.0F));
		
		sweepFrequencyField.setText(Integer.toString((int)wah.sweepFrequency));
		// The cast binds before the division, so 5037 shows as 5037 in the field and 503 on the
		// slider.
		sweepFrequencySlider.setValue((int)wah.sweepFrequency/10);
		
		qFactorField.setText(Integer.toString((int)wah.qFactor));
		qFactorSlider.setValue((int)wah.qFactor);

		rangeFrequencyField.setText(Integer.toString((int)wah.rangeFrequency));
		rangeFrequencySlider.setValue((int)wah.rangeFrequency);
		
		// Dry and wet are shown as whole percentages: 0.405 shows as 40 on both the slider and the
		// field.
		dryMixSlider.setValue((int)(wah.dryMix * 100.0F));
		dryMixField.setText(Integer.toString((int)(wah.dryMix * 100.0F)));
		
		wetMixSlider.setValue((int)(wah.wetMix * 100.0F));
		wetMixField.setText(Integer.toString((int)(wah.wetMix * 100.0F)));
	}
}
