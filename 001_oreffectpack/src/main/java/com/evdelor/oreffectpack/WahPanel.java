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

/**
 * Editing panel for a Wah effect. Ten parameters each get a text field and a slider, spread over
 * two tabs, and every control has a right-click menu that shows or hides its automation. Fields
 * and sliders use scaled integer units. The conversions in stateChanged, focusLost,
 * actionPerformed and updateData must all agree.
 */
public class WahPanel
    extends JPanel
    implements EffectPanelInterface,
               ActionListener,
               FocusListener,
               MouseListener,
               ChangeListener {

	/**
	 * Package-visible so WahPanel$FocusPolicy can read the selected tab and the controls below.
	 */
	JTabbedPane tabbedPane;

	JTextField param1Field;
	JTextField param2Field;
	JTextField param3Field;
	JTextField param4Field;
	JTextField param5Field;
	JTextField param6Field;
	JTextField param7Field;
	JTextField param8Field;

	JSlider param1Slider;
	JSlider param2Slider;
	JSlider param3Slider;
	JSlider param4Slider;
	JSlider param5Slider;
	JSlider param6Slider;
	JSlider param7Slider;
	JSlider param8Slider;
	
	JTextField dryMixField;
	JSlider dryMixSlider;
	JTextField wetMixField;
	JSlider wetMixSlider;

	private JPopupMenu popupMenu;
	private JMenuItem showAutomationItem;
	private JMenuItem hideAutomationItem;
	private Automation automation;

	private Wah wah;

	/**
	 * Builds both tabs, the popup menu and the focus policy, then loads every control from e. The
	 * panel itself listens to every field and slider, so all events go through the dispatch
	 * methods below.
	 */
	public WahPanel(Wah e, AudioFormat format) {

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		setLayout(gbl);

		JPanel first = new JPanel();
		GridBagLayout gridBagLayout = new GridBagLayout();
		// One constraints object is reused for every cell. GridBagLayout keeps its own copy at
		// setConstraints, so each cell must set whatever differs from the cell before it. That is
		// why gridx, weightx and insets.left are reset at the start of each row.
		GridBagConstraints gbc2 = new GridBagConstraints();

		first.setLayout(gridBagLayout);

		JLabel label1 = new JLabel(e.localizer.translate(new LongArrayStringDecoder(new long[]{3347123844744706372L, -5290455743821023792L, -6882327736318580349L}).toString()));

		gbc2.gridx = 0;
		gbc2.gridy = 0;
		gbc2.weightx = 0;
		gbc2.weighty = 1;
		gbc2.anchor = GridBagConstraints.NORTHWEST;
		gbc2.fill = GridBagConstraints.HORIZONTAL;
		gbc2.insets.top = 5;
		gridBagLayout.setConstraints(label1, gbc2);
		first.add(label1);

		this.param1Field = new JTextField(5);
		param1Field.setToolTipText(e.localizer.translate(new LongArrayStringDecoder(new long[]{-5042977859518139286L, 5044174206927102132L, -5684778509756281511L}).toString()));
		param1Field.addActionListener(this);
		param1Field.addFocusListener(this);
		param1Field.addMouseListener(this);
		gbc2.gridx = 1;
		// The left inset applies to fields and sliders only; each row's label sets it back to 0.
		gbc2.insets.left = 5;
		gridBagLayout.setConstraints(param1Field, gbc2);
		first.add(param1Field);

		// Shared by the first four sliders. Keys are slider positions in the 0..1000 range.
		Hashtable<Integer, SmallLabel> labelTable = new Hashtable<Integer, SmallLabel>();
		labelTable.put(0,    new SmallLabel(new LongArrayStringDecoder(new long[]{-7643283670636099681L, -6423885070419999501L}).toString()));
		labelTable.put(250,  new SmallLabel(new LongArrayStringDecoder(new long[]{8810752410698489680L, 2280097039735125963L}).toString()));
		labelTable.put(500,  new SmallLabel(new LongArrayStringDecoder(new long[]{8820067805018282093L, 7913479806376835249L}).toString()));
		labelTable.put(750,  new SmallLabel(new LongArrayStringDecoder(new long[]{2107167958385566558L, -5871719233866929407L}).toString()));
		labelTable.put(1000, new SmallLabel(new LongArrayStringDecoder(new long[]{-2688596464951493426L, -1424632448135221447L}).toString()));

		// The slider position equals the field value: 0..1000 thousandths of the 0..1 value passed
		// to wah. The starting value 100 is replaced by updateData at the end of the constructor.
		param1Slider = new JSlider(JSlider.HORIZONTAL, 0, 1000, 100);
		param1Slider.setMajorTickSpacing(250);
		param1Slider.setMinorTickSpacing(125);
		param1Slider.setPaintTicks(true);
		param1Slider.setPaintLabels(true);
		param1Slider.setLabelTable(labelTable);
		param1Slider.setToolTipText(e.localizer.translate(new LongArrayStringDecoder(new long[]{-5042977859518139286L, 5044174206927102132L, -5684778509756281511L}).toString()));
		param1Slider.addChangeListener(this);
		param1Slider.addFocusListener(this);
		param1Slider.addMouseListener(this);
		gbc2.gridx = 2;
		// Only the slider column takes extra width.
		gbc2.weightx = 1;
		gridBagLayout.setConstraints(param1Slider, gbc2);
		first.add(param1Slider);

		JLabel label2 = new JLabel(e.localizer.translate(new LongArrayStringDecoder(new long[]{5051987991401505545L, -4047218568694925783L, 5999885252991305767L, -929188693655244508L}).toString()));
		gbc2.gridx = 0;
		gbc2.gridy = 1;
		gbc2.weightx = 0;
		gbc2.insets.left = 0;
		gridBagLayout.setConstraints(label2, gbc2);
		first.add(label2);

		param2Field = new JTextField(5);
		param2Field.setToolTipText(e.localizer.translate(new LongArrayStringDecoder(new long[]{-7888611159084137261L, 1908639791338114579L, -1951496949806494323L, 270441354959634811L}).toString()));
		param2Field.addActionListener(this);
		param2Field.addFocusListener(this);
		param2Field.addMouseListener(this);
		gbc2.gridx = 1;
		gbc2.insets.left = 5;
		gridBagLayout.setConstraints(param2Field, gbc2);
		first.add(param2Field);

		param2Slider = new JSlider(JSlider.HORIZONTAL, 0, 1000, 100);
		param2Slider.setMajorTickSpacing(250);
		param2Slider.setMinorTickSpacing(125);
		param2Slider.setPaintTicks(true);
		param2Slider.setPaintLabels(true);
		param2Slider.setLabelTable(labelTable);
		param2Slider.setToolTipText(e.localizer.translate(new LongArrayStringDecoder(new long[]{-7888611159084137261L, 1908639791338114579L, -1951496949806494323L, 270441354959634811L}).toString()));
		param2Slider.addChangeListener(this);
		param2Slider.addFocusListener(this);
		param2Slider.addMouseListener(this);
		gbc2.gridx = 2;
		gbc2.weightx = 1;
		gridBagLayout.setConstraints(param2Slider, gbc2);
		first.add(param2Slider);

		JLabel label3 = new JLabel(e.localizer.translate(new LongArrayStringDecoder(new long[]{-144100215223211393L, -728534814238966204L, 3764829502443119817L}).toString()));
		gbc2.gridx = 0;
		gbc2.gridy = 2;
		gbc2.weightx = 0;
		gbc2.insets.top = 5;
		gbc2.insets.left = 0;
		gridBagLayout.setConstraints(label3, gbc2);
		first.add(label3);

		param3Field = new JTextField(5);
		param3Field.setToolTipText(e.localizer.translate(new LongArrayStringDecoder(new long[]{602940689984005770L, -4890847602097609215L, -860729965549378603L}).toString()));
		param3Field.addActionListener(this);
		param3Field.addFocusListener(this);
		param3Field.addMouseListener(this);
		gbc2.gridx = 1;
		gbc2.insets.left = 5;
		gridBagLayout.setConstraints(param3Field, gbc2);
		first.add(param3Field);

		param3Slider = new JSlider(JSlider.HORIZONTAL, 0, 1000, 1000);
		param3Slider.setMajorTickSpacing(250);
		param3Slider.setMinorTickSpacing(125);
		param3Slider.setPaintTicks(true);
		param3Slider.setPaintLabels(true);
		param3Slider.setLabelTable(labelTable);
		param3Slider.setToolTipText(e.localizer.translate(new LongArrayStringDecoder(new long[]{602940689984005770L, -4890847602097609215L, -860729965549378603L}).toString()));
		param3Slider.addChangeListener(this);
		param3Slider.addFocusListener(this);
		param3Slider.addMouseListener(this);
		gbc2.gridx = 2;
		gbc2.weightx = 1;
		gridBagLayout.setConstraints(param3Slider, gbc2);
		first.add(param3Slider);

		JLabel label4 = new JLabel(e.localizer.translate(new LongArrayStringDecoder(new long[]{-6155877011610168366L, -8741284861269907883L, -4990497380976005460L}).toString()));
		gbc2.gridx = 0;
		gbc2.gridy = 3;
		gbc2.weightx = 0;
		gbc2.insets.left = 0;
		gridBagLayout.setConstraints(label4, gbc2);
		first.add(label4);

		param4Field = new JTextField(5);
		param4Field.setToolTipText(e.localizer.translate(new LongArrayStringDecoder(new long[]{-7371864068611330042L, 9037774300804895226L, -5529698263719354709L, 8714894485374404994L}).toString()));
		param4Field.addActionListener(this);
		param4Field.addFocusListener(this);
		param4Field.addMouseListener(this);
		gbc2.gridx = 1;
		gbc2.insets.left = 5;
		gridBagLayout.setConstraints(param4Field, gbc2);
		first.add(param4Field);

		param4Slider = new JSlider(JSlider.HORIZONTAL, 0, 1000, 1000);
		param4Slider.setMajorTickSpacing(250);
		param4Slider.setMinorTickSpacing(125);
		param4Slider.setPaintTicks(true);
		param4Slider.setPaintLabels(true);
		param4Slider.setLabelTable(labelTable);
		param4Slider.setToolTipText(e.localizer.translate(new LongArrayStringDecoder(new long[]{-7371864068611330042L, 9037774300804895226L, -5529698263719354709L, 8714894485374404994L}).toString()));
		param4Slider.addChangeListener(this);
		param4Slider.addFocusListener(this);
		param4Slider.addMouseListener(this);
		gbc2.gridx = 2;
		gbc2.weightx = 1;
		gridBagLayout.setConstraints(param4Slider, gbc2);
		first.add(param4Slider);

		JLabel label5 = new JLabel(e.localizer.translate(new LongArrayStringDecoder(new long[]{-6924058273247531771L, -4808967602574906354L, -7749536094668565205L}).toString()));
		gbc2.gridx = 0;
		gbc2.gridy = 4;
		gbc2.weightx = 0;
		gbc2.insets.left = 0;
		gridBagLayout.setConstraints(label5, gbc2);
		first.add(label5);

		param5Field = new JTextField(5);
		param5Field.setToolTipText(e.localizer.translate(new LongArrayStringDecoder(new long[]{3386196692075100674L, 992818654006256814L, 1881214010196917370L}).toString()));
		param5Field.addActionListener(this);
		param5Field.addFocusListener(this);
		param5Field.addMouseListener(this);
		gbc2.gridx = 1;
		gbc2.insets.left = 5;
		gridBagLayout.setConstraints(param5Field, gbc2);
		first.add(param5Field);

		// Keys span the param5 slider's 0..2000 range.
		Hashtable<Integer, SmallLabel> labelTable2 = new Hashtable<Integer, SmallLabel>();
		labelTable2.put(0,    new SmallLabel(new LongArrayStringDecoder(new long[]{8678964173553717521L, 2416953774283797152L}).toString()));
		labelTable2.put(500,  new SmallLabel(new LongArrayStringDecoder(new long[]{2513158237845146886L, 7915616315817223864L}).toString()));
		labelTable2.put(1000, new SmallLabel(new LongArrayStringDecoder(new long[]{4530492939233043415L, -2068661874323311763L}).toString()));
		labelTable2.put(1500, new SmallLabel(new LongArrayStringDecoder(new long[]{-8489789440305643578L, -6141932065751883346L}).toString()));
		labelTable2.put(2000, new SmallLabel(new LongArrayStringDecoder(new long[]{9070344530132876142L, -7803463751146135199L}).toString()));

		// Offset scale. Position 0..2000 maps to -1..1 through (v - 1000) / 1000, so the centre
		// 1000 is 0. The field shows the same value times 1000, that is -1000..1000.
		param5Slider = new JSlider(JSlider.HORIZONTAL, 0, 2000, 1000);
		param5Slider.setMajorTickSpacing(1000);
		param5Slider.setMinorTickSpacing(500);
		param5Slider.setPaintTicks(true);
		param5Slider.setPaintLabels(true);
		param5Slider.setLabelTable(labelTable2);
		param5Slider.setToolTipText(e.localizer.translate(new LongArrayStringDecoder(new long[]{3386196692075100674L, 992818654006256814L, 1881214010196917370L}).toString()));
		param5Slider.addChangeListener(this);
		param5Slider.addFocusListener(this);
		param5Slider.addMouseListener(this);
		gbc2.gridx = 2;
		gbc2.weightx = 1;
		gridBagLayout.setConstraints(param5Slider, gbc2);
		first.add(param5Slider);
		
		JPanel second = new JPanel();
		GridBagLayout gridBagLayout2 = new GridBagLayout();
		GridBagConstraints gbc3 = new GridBagConstraints();

		second.setLayout(gridBagLayout2);

		JLabel label6 = new JLabel(e.localizer.translate(new LongArrayStringDecoder(new long[]{-2016461197153693464L, 7300864188428138506L, -2556081254703234158L}).toString()));

		gbc3.gridx = 0;
		gbc3.gridy = 0;
		gbc3.weightx = 0;
		gbc3.weighty = 1;
		gbc3.fill = GridBagConstraints.HORIZONTAL;
		gbc3.anchor = GridBagConstraints.NORTHWEST;
		gbc3.insets.top = 5;
		gridBagLayout2.setConstraints(label6, gbc3);
		second.add(label6);

		this.param6Field = new JTextField(5);
		param6Field.setToolTipText(e.localizer.translate(new LongArrayStringDecoder(new long[]{-5306834852328005480L, 3591557449146287892L, -3439697782190071651L, 3288253066261548527L}).toString()));
		param6Field.addActionListener(this);
		param6Field.addFocusListener(this);
		param6Field.addMouseListener(this);
		gbc3.gridx = 1;
		gbc3.insets.left = 5;
		gridBagLayout2.setConstraints(param6Field, gbc3);
		second.add(param6Field);

		// Labels 1..11 sit at positions 100..1100. The slider position is a tenth of the field
		// value, so "3" marks 3000.
		Hashtable<Integer, SmallLabel> labelTable3 = new Hashtable<Integer, SmallLabel>();
		labelTable3.put(100, new SmallLabel("1"));
		labelTable3.put(300, new SmallLabel("3"));
		labelTable3.put(500, new SmallLabel("5"));
		labelTable3.put(700, new SmallLabel("7"));
		labelTable3.put(900, new SmallLabel("9"));
		labelTable3.put(1100, new SmallLabel("11"));

		// The range 100..1100 times 10 gives the 1000..11000 that the field accepts.
		param6Slider = new JSlider(JSlider.HORIZONTAL, 100, 1100, 500);
		param6Slider.setMajorTickSpacing(200);
		param6Slider.setMinorTickSpacing(100);
		param6Slider.setPaintTicks(true);
		param6Slider.setPaintLabels(true);
		param6Slider.setLabelTable(labelTable3);
		param6Slider.setToolTipText(e.localizer.translate(new LongArrayStringDecoder(new long[]{-5306834852328005480L, 3591557449146287892L, -3439697782190071651L, 3288253066261548527L}).toString()));
		param6Slider.addChangeListener(this);
		param6Slider.addFocusListener(this);
		param6Slider.addMouseListener(this);
		gbc3.gridx = 2;
		gbc3.weightx = 1;
		gridBagLayout2.setConstraints(param6Slider, gbc3);
		second.add(param6Slider);
		
		JLabel label7 = new JLabel(e.localizer.translate(new LongArrayStringDecoder(new long[]{4927403196288636923L, -828760917690527502L, -3302452147744705353L}).toString()));
		gbc3.gridx = 0;
		gbc3.gridy = 1;
		gbc3.weightx = 0;
		gbc3.insets.left = 0;
		gridBagLayout2.setConstraints(label7, gbc3);
		second.add(label7);

		param7Field = new JTextField(5);
		param7Field.setToolTipText(e.localizer.translate(new LongArrayStringDecoder(new long[]{2487355623964930160L, -5480213009903737492L, 4224820875386536920L, -5263704220785345960L}).toString()));
		param7Field.addActionListener(this);
		param7Field.addFocusListener(this);
		param7Field.addMouseListener(this);
		gbc3.gridx = 1;
		gbc3.insets.left = 5;
		gridBagLayout2.setConstraints(param7Field, gbc3);
		second.add(param7Field);

		Hashtable<Integer, SmallLabel> labelTable4 = new Hashtable<Integer, SmallLabel>();
		labelTable4.put(0,    new SmallLabel(new LongArrayStringDecoder(new long[]{-4544194288686804630L, 6998032577080907268L}).toString()));
		labelTable4.put(250,  new SmallLabel(new LongArrayStringDecoder(new long[]{-1172131255449526955L, 2443673130487400152L}).toString()));
		labelTable4.put(500,  new SmallLabel(new LongArrayStringDecoder(new long[]{-8543000400826495282L, -9166323665853402409L}).toString()));
		labelTable4.put(750,  new SmallLabel(new LongArrayStringDecoder(new long[]{-1323967284038535147L, 1086232497290878148L}).toString()));
		labelTable4.put(1000, new SmallLabel(new LongArrayStringDecoder(new long[]{8677588867137956093L, -5693572392013904L}).toString()));

		// The position is passed to setQFactor unscaled, so field and slider share the 0..1000
		// range.
		param7Slider = new JSlider(JSlider.HORIZONTAL, 0, 1000, 500);
		param7Slider.setMajorTickSpacing(250);
		param7Slider.setMinorTickSpacing(125);
		param7Slider.setPaintTicks(true);
		param7Slider.setPaintLabels(true);
		param7Slider.setLabelTable(labelTable4);
		param7Slider.setToolTipText(e.localizer.translate(new LongArrayStringDecoder(new long[]{2487355623964930160L, -5480213009903737492L, 4224820875386536920L, -5263704220785345960L}).toString()));
		param7Slider.addChangeListener(this);
		param7Slider.addFocusListener(this);
		param7Slider.addMouseListener(this);
		gbc3.gridx = 2;
		gbc3.weightx = 1;
		gridBagLayout2.setConstraints(param7Slider, gbc3);
		second.add(param7Slider);
		
		JLabel label8 = new JLabel(e.localizer.translate(new LongArrayStringDecoder(new long[]{-19146473264615630L, -6489319492217190187L, -2078020756527762523L, 682177882082241528L}).toString()));
		gbc3.gridx = 0;
		gbc3.gridy = 2;
		gbc3.weightx = 0;
		gbc3.insets.left = 0;
		gridBagLayout2.setConstraints(label8, gbc3);
		second.add(label8);

		param8Field = new JTextField(5);
		param8Field.setToolTipText(e.localizer.translate(new LongArrayStringDecoder(new long[]{-4888169798868455992L, 1980256876371184715L, -4227139360022613027L, 1482373623395423343L}).toString()));
		param8Field.addActionListener(this);
		param8Field.addFocusListener(this);
		param8Field.addMouseListener(this);
		gbc3.gridx = 1;
		gbc3.insets.left = 5;
		gridBagLayout2.setConstraints(param8Field, gbc3);
		second.add(param8Field);

		Hashtable<Integer, SmallLabel> labelTable5 = new Hashtable<Integer, SmallLabel>();
		labelTable5.put(0, new SmallLabel("0"));
		labelTable5.put(200, new SmallLabel("200"));
		labelTable5.put(400, new SmallLabel("400"));
		labelTable5.put(600, new SmallLabel("600"));
		labelTable5.put(800, new SmallLabel("800"));
		labelTable5.put(1000, new SmallLabel("1000"));

		// Unscaled like param7. Major ticks fall every 100, but labels only every 200.
		param8Slider = new JSlider(JSlider.HORIZONTAL, 0, 1000, 50);
		param8Slider.setMajorTickSpacing(100);
		param8Slider.setMinorTickSpacing(50);
		param8Slider.setPaintTicks(true);
		param8Slider.setPaintLabels(true);
		param8Slider.setLabelTable(labelTable5);
		param8Slider.setToolTipText(e.localizer.translate(new LongArrayStringDecoder(new long[]{-4888169798868455992L, 1980256876371184715L, -4227139360022613027L, 1482373623395423343L}).toString()));
		param8Slider.addChangeListener(this);
		param8Slider.addFocusListener(this);
		param8Slider.addMouseListener(this);
		gbc3.gridx = 2;
		gbc3.weightx = 1;
		gridBagLayout2.setConstraints(param8Slider, gbc3);
		second.add(param8Slider);
		
		JLabel label9 = new JLabel(e.localizer.translate(new LongArrayStringDecoder(new long[]{4609681695729661987L, -7821912689760891450L}).toString()));
		gbc3.gridx = 0;
		gbc3.gridy = 3;
		gbc3.insets.left = 0;
		// From here on weighty stays 0, so the dry and wet rows take no extra height.
		gbc3.weighty = 0;
		gridBagLayout2.setConstraints(label9, gbc3);
		second.add(label9);

		// Dry and wet are percentages: 0..100 on screen, divided by 100 before reaching wah.
		dryMixField = new JTextField(6);
		dryMixField.setToolTipText(e.localizer.translate(new LongArrayStringDecoder(new long[]{-8813849804855657815L, -2569149120516594666L, -2886245735083546771L}).toString()));
		dryMixField.addActionListener(this);
		dryMixField.addFocusListener(this);
		dryMixField.addMouseListener(this);
		gbc3.gridx = 1;
		gbc3.insets.left = 5;
		gridBagLayout2.setConstraints(dryMixField, gbc3);
		second.add(dryMixField);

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

		JLabel label10 = new JLabel(e.localizer.translate(new LongArrayStringDecoder(new long[]{4232350357398654438L, -1056492197230039016L}).toString()));
		gbc3.gridx = 0;
		gbc3.gridy = 4;
		gbc3.weightx = 0;
		gbc3.insets.left = 0;
		gridBagLayout2.setConstraints(label10, gbc3);
		second.add(label10);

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
		
		// Tab index 0 is first and 1 is second; the focus policy picks its order from
		// getSelectedIndex.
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

		popupMenu = new JPopupMenu();
		// add(String) returns the new item. It is kept so its visibility can be toggled and so
		// actionPerformed can match it as the event source.
		showAutomationItem = popupMenu.add(e.localizer.translate(new LongArrayStringDecoder(new long[]{1034803758684860771L, 4209646436023784365L, 683783342693354562L}).toString()));
		showAutomationItem.addActionListener(this);
		hideAutomationItem = popupMenu.add(e.localizer.translate(new LongArrayStringDecoder(new long[]{-5777802930370123489L, -4800707568967915401L, -1141421118009138051L, 2471609691690518909L}).toString()));
		hideAutomationItem.addActionListener(this);
		// Set by showAutomationMenu to the automation of the control that was right-clicked. The
		// show and hide items act on it.
		automation = null;

		// Must be assigned before updateData, because setValue there can fire stateChanged, which
		// calls into wah.
		wah = e;
		
		// Replaces the container order with a per-tab cycle.
		WahPanel$FocusPolicy p = new WahPanel$FocusPolicy(this, (byte) 0);
		setFocusTraversalPolicy(p);
		
		updateData();
	}

	/**
	 * A slider move is pushed to wah with false as the second argument, while the focusLost path
	 * passes true for the same slider. Only a slider with focus passes its value on, so the
	 * setValue calls in updateData do not write truncated values back to wah.
	 */
	@Override
    public void stateChanged(ChangeEvent evt) {

		if (evt.getSource() == param1Slider) {
			if (param1Slider.hasFocus()) {
				wah.setLowMix(param1Slider.getValue()/1000.0F, false);
				updateData();
			}
		} else if (evt.getSource() == param2Slider) {
			if (param2Slider.hasFocus()) {
				wah.setMidMix(param2Slider.getValue()/1000.0F, false);
				updateData();
			}
		} else if (evt.getSource() == param3Slider) {
			if (param3Slider.hasFocus()) {
				wah.setHighMix(param3Slider.getValue()/1000.0F, false);
				updateData();
			}
		} else if (evt.getSource() == param4Slider) {
			if (param4Slider.hasFocus()) {
				wah.setBandMix(param4Slider.getValue()/1000.0F, false);
				updateData();
			}
		} else if (evt.getSource() == param5Slider) {
			// Example: position 1500 gives 0.5, and position 0 gives -1.
			if (param5Slider.hasFocus()) {
				wah.setPhase((param5Slider.getValue() - 1000.0F)/1000.0F, false);
				updateData();
			}
		} else if (evt.getSource() == param6Slider) {
			// Example: position 250 gives 2500.
			if (param6Slider.hasFocus()) {
				wah.setSweepFrequency((param6Slider.getValue() * 10.0F), false);
				updateData();
			}
		} else if (evt.getSource() == param7Slider) {
			if (param7Slider.hasFocus()) {
				wah.setQFactor(param7Slider.getValue(), false);
				updateData();
			}
		} else if (evt.getSource() == param8Slider) {
			if (param8Slider.hasFocus()) {
				wah.setRangeFrequency(param8Slider.getValue(), false);
				updateData();
			}
		} else if (evt.getSource() == dryMixSlider) {
			// Dry and wet apply only while their slider has focus. Changes made by code while the
			// slider is unfocused, such as updateData's setValue, are not sent to wah.
			if (dryMixSlider.hasFocus()) {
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

	@Override
    public void focusGained(FocusEvent evt) {
	}

	/**
	 * Commits a control when it loses focus. Field text is parsed, scaled to wah units and
	 * range-checked. On a bad number or an out-of-range value, an error dialog appears, focus goes
	 * back to the field, and updateData restores the text from wah, so wah keeps its previous
	 * value. A slider losing focus commits its current position here with true.
	 */
	@Override
    public void focusLost(FocusEvent evt) {

		if (evt.getSource() == param1Field) {

			float param1;
			try {
				// The field is in thousandths: "250" becomes 0.25, "1000" passes as 1.0, and
				// "1001" fails. An empty field throws NumberFormatException and gets the
				// parse-error dialog.
				param1 = (float)Float.parseFloat(param1Field.getText())/1000.0F;

				if ((param1 < 0.0F) || (param1 > 1.0F)) { 
					final JPanel panel = this; 
					JOptionPane.showMessageDialog(panel, wah.localizer.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString())+" 0 "+wah.localizer.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString())+" 1000", wah.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE); 
					// Keeps the user on the rejected field.
					param1Field.grabFocus();
					updateData();
					return;
				}

				// This commit path passes true as the second argument.
				wah.setLowMix(param1, true);
				updateData();
				
			} catch (NumberFormatException e) {
				final JPanel panel = this; 
				JOptionPane.showMessageDialog(panel, wah.localizer.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()), wah.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE); 
				updateData();
				param1Field.grabFocus();
				return;
			}

		} else if (evt.getSource() == param2Field) {

			float param2;
			try {
				param2 = (float)Float.parseFloat(param2Field.getText())/1000.0F;

				if ((param2 < 0.0F) || (param2 > 1.0F)) { 
					final JPanel panel = this; 
					JOptionPane.showMessageDialog(panel, wah.localizer.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString())+" 0 "+wah.localizer.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString())+" 1000", wah.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE); 
					param2Field.grabFocus();
					updateData();
					return;
				}

				wah.setMidMix(param2, true);
				updateData();
				
			} catch (NumberFormatException e) {
				final JPanel panel = this; 
				JOptionPane.showMessageDialog(panel, wah.localizer.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()), wah.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE); 
				updateData();
				param2Field.grabFocus();
				return;
			}

		} else if (evt.getSource() == param3Field) {

			float param3;
			try {
				param3 = (float)Float.parseFloat(param3Field.getText())/1000.0F;

				if ((param3 < 0.0F) || (param3 > 1.0F)) { 
					final JPanel panel = this; 
					JOptionPane.showMessageDialog(panel, wah.localizer.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString())+" 0 "+wah.localizer.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString())+" 1000", wah.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE); 
					param3Field.grabFocus();
					updateData();
					return;
				}

				wah.setHighMix(param3, true);
				updateData();
				
			} catch (NumberFormatException e) {
				final JPanel panel = this; 
				JOptionPane.showMessageDialog(panel, wah.localizer.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()), wah.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE); 
				updateData();
				param3Field.grabFocus();
				return;
			}

		} else if (evt.getSource() == param4Field) {

			float param4;
			try {
				param4 = (float)Float.parseFloat(param4Field.getText())/1000.0F;

				if ((param4 < 0.0F) || (param4 > 1.0F)) { 
					final JPanel panel = this; 
					JOptionPane.showMessageDialog(panel, wah.localizer.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString())+" 0 "+wah.localizer.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString())+" 1000", wah.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE); 		
					param4Field.grabFocus();
					updateData();
					return;
				}

				wah.setBandMix(param4, true);
				updateData();
				
			} catch (NumberFormatException e) {
				final JPanel panel = this; 
				JOptionPane.showMessageDialog(panel, wah.localizer.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()), wah.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE); 
				updateData();
				param4Field.grabFocus();
				return;
			}

		} else if (evt.getSource() == param5Field) {

			float param5;
			try {
				// Accepts -1000..1000, that is phase -1..1.
				param5 = (float)Float.parseFloat(param5Field.getText())/1000.0F;

				if ((param5 < -1.0F) || (param5 > 1.0F)) { 
					final JPanel panel = this; 
					JOptionPane.showMessageDialog(panel, wah.localizer.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString())+" -1 "+wah.localizer.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString())+" 1", wah.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE); 
					param5Field.grabFocus();
					updateData();
					return;
				}

				wah.setPhase(param5, true);
				updateData();
				
			} catch (NumberFormatException e) {
				final JPanel panel = this; 
				JOptionPane.showMessageDialog(panel, wah.localizer.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()), wah.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE); 
				updateData();
				param5Field.grabFocus();
				return;
			}

		} else if (evt.getSource() == param6Field) {

			float param6;
			try {
				// Unscaled: the field holds the same value sent to setSweepFrequency, 1000..11000.
				param6 = Float.parseFloat(param6Field.getText());

				if ((param6 < 1000.0F) || (param6 > 11000.0F)) { 
					final JPanel panel = this; 
					JOptionPane.showMessageDialog(panel, wah.localizer.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString())+" 1000 "+wah.localizer.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString())+" 11000", wah.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE); 
					param6Field.grabFocus();
					updateData();
					return;
				}

				wah.setSweepFrequency(param6, true);
				updateData();
				
			} catch (NumberFormatException e) {
				final JPanel panel = this; 
				JOptionPane.showMessageDialog(panel, wah.localizer.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()), wah.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE); 
				updateData();
				param6Field.grabFocus();
				return;
			}

		} else if (evt.getSource() == param7Field) {

			float param7;
			try {
				// Unscaled, 0..1000, the same as the slider position.
				param7 = Float.parseFloat(param7Field.getText());

				if ((param7 < 0.0F) || (param7 > 1000.0F)) { 
					final JPanel panel = this; 
					JOptionPane.showMessageDialog(panel, wah.localizer.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString())+" 0 "+wah.localizer.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString())+" 1000", wah.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE); 
					param7Field.grabFocus();
					updateData();
					return;
				}

				wah.setQFactor(param7, true);
				updateData();
				
			} catch (NumberFormatException e) {
				final JPanel panel = this; 
				JOptionPane.showMessageDialog(panel, wah.localizer.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()), wah.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE); 
				updateData();
				param7Field.grabFocus();
				return;
			}

		} else if (evt.getSource() == param8Field) {

			float param8;
			try {
				// Unscaled, 0..1000, the same as the slider position.
				param8 = Float.parseFloat(param8Field.getText());

				if ((param8 < 0.0F) || (param8 > 1000.0F)) { 
					final JPanel panel = this; 
					JOptionPane.showMessageDialog(panel, wah.localizer.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString())+" 0 "+wah.localizer.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString())+" 1000", wah.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE); 
					param8Field.grabFocus();
					updateData();
					return;
				}

				wah.setRangeFrequency(param8, true);
				updateData();
				
			} catch (NumberFormatException e) {
				final JPanel panel = this; 
				JOptionPane.showMessageDialog(panel, wah.localizer.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()), wah.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE); 
				updateData();
				param8Field.grabFocus();
				return;
			}
			
		} else if (evt.getSource() == dryMixField) {
			
			float s;
			try {
				// Percent: "75" becomes 0.75. Valid input is 0..100.
				s = (float)Float.parseFloat(dryMixField.getText())/100.0F;
				
				if ((s < 0.0F) || (s > 1.0F)) { 
					final JPanel panel = this; 
					JOptionPane.showMessageDialog(panel, wah.localizer.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString())+" 0 "+wah.localizer.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString())+" 100", wah.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE); 
					dryMixField.grabFocus();
					updateData();
					return;
				}
				
				wah.setDryMix(s, true);
				updateData();
				
			} catch (NumberFormatException e) {
				final JPanel panel = this; 
				JOptionPane.showMessageDialog(panel, wah.localizer.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()), wah.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE); 
				updateData();
				dryMixField.grabFocus();
				return;
			}
		} else if (evt.getSource() == wetMixField) {
			
			float s;
			try {
				s = (float)Float.parseFloat(wetMixField.getText())/100.0F;
				
				if ((s < 0.0F) || (s > 1.0F)) { 
					final JPanel panel = this; 
					JOptionPane.showMessageDialog(panel, wah.localizer.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString())+" 0 "+wah.localizer.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString())+" 100", wah.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE); 
					wetMixField.grabFocus();
					updateData();
					return;
				}
				
				wah.setWetMix(s, true);
				updateData();
				
			} catch (NumberFormatException e) {
				final JPanel panel = this; 
				JOptionPane.showMessageDialog(panel, wah.localizer.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()), wah.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE); 
				updateData();
				wetMixField.grabFocus();
				return;
			}
			
		} else if (evt.getSource() == param1Slider) {
			// The slider lost focus, so its current position is committed with the same scaling as
			// stateChanged. A slider left where updateData put it keeps the finer value typed in
			// its field.
			wah.setLowMix(param1Slider.getValue() == (int)(wah.lowMix * 1000.0F) ? wah.lowMix : param1Slider.getValue()/1000.0F, true);
			
		} else if (evt.getSource() == param2Slider) {
			wah.setMidMix(param2Slider.getValue() == (int)(wah.midMix * 1000.0F) ? wah.midMix : param2Slider.getValue()/1000.0F, true);
			
		} else if (evt.getSource() == param3Slider) {
			wah.setHighMix(param3Slider.getValue() == (int)(wah.highMix * 1000.0F) ? wah.highMix : param3Slider.getValue()/1000.0F, true);
			
		} else if (evt.getSource() == param4Slider) {
			wah.setBandMix(param4Slider.getValue() == (int)(wah.bandMix * 1000.0F) ? wah.bandMix : param4Slider.getValue()/1000.0F, true);
			
		} else if (evt.getSource() == param5Slider) {
			wah.setPhase(param5Slider.getValue() == (int)(wah.phase * 1000.0F + 1000.0F) ? wah.phase : (param5Slider.getValue() - 1000.0F)/1000.0F, true);
			
		} else if (evt.getSource() == param6Slider) {
			wah.setSweepFrequency(param6Slider.getValue() == (int)wah.sweepFrequency/10 ? wah.sweepFrequency : (param6Slider.getValue() * 10.0F), true);
			
		} else if (evt.getSource() == param7Slider) {
			wah.setQFactor(param7Slider.getValue() == (int)wah.qFactor ? wah.qFactor : param7Slider.getValue(), true);
			
		} else if (evt.getSource() == param8Slider) {
			wah.setRangeFrequency(param8Slider.getValue() == (int)wah.rangeFrequency ? wah.rangeFrequency : param8Slider.getValue(), true);
			
		} else if (evt.getSource() == dryMixSlider) {
			wah.setDryMix(dryMixSlider.getValue() == (int)(wah.dryMix * 100.0F) ? wah.dryMix : (dryMixSlider.getValue()/100.0F), true);
			
		} else if (evt.getSource() == wetMixSlider) {
			wah.setWetMix(wetMixSlider.getValue() == (int)(wah.wetMix * 100.0F) ? wah.wetMix : (wetMixSlider.getValue()/100.0F), true);
		}
	}

	/**
	 * Handles Enter in a field and the popup menu items. A valid value is applied at once. An
	 * invalid one is not reported here; instead focus moves to the row's slider. The field then
	 * loses focus, and focusLost shows the error and returns focus to the field.
	 */
	@Override
    public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == param1Field) {
			float param1;
			try {
				param1 = (float)Float.parseFloat(param1Field.getText())/1000.0F;

				if ((param1 < 0.0F) || (param1 > 1.0F)) { 
					param1Slider.grabFocus();
					return;
				}

				wah.setLowMix(param1, true);
				updateData();
				
			} catch (NumberFormatException e) {
				param1Slider.grabFocus();
				return;
			}
			
		} else if (evt.getSource() == param2Field) {
			float param2;
			try {
				param2 = (float)Float.parseFloat(param2Field.getText())/1000.0F;

				if ((param2 < 0.0F) || (param2 > 1.0F)) { 
					param2Slider.grabFocus();
					return;
				}

				wah.setMidMix(param2, true);
				updateData();
				
			} catch (NumberFormatException e) {
				param2Slider.grabFocus();
				return;
			}
			
		} else if (evt.getSource() == param3Field) {
			float param3;
			try {
				param3 = (float)Float.parseFloat(param3Field.getText())/1000.0F;

				if ((param3 < 0.0F) || (param3 > 1.0F)) { 
					param3Slider.grabFocus();
					return;
				}

				wah.setHighMix(param3, true);
				updateData();
				
			} catch (NumberFormatException e) {
				param3Slider.grabFocus();
				return;
			}

		} else if (evt.getSource() == param4Field) {
			float param4;
			try {
				param4 = (float)Float.parseFloat(param4Field.getText())/1000.0F;

				if ((param4 < 0.0F) || (param4 > 1.0F)) { 
					param4Slider.grabFocus();
					return;
				}

				wah.setBandMix(param4, true);
				updateData();
				
			} catch (NumberFormatException e) {
				param4Slider.grabFocus();
				return;
			}

		} else if (evt.getSource() == param5Field) {
			float param5;
			try {
				param5 = (float)Float.parseFloat(param5Field.getText())/1000.0F;

				if ((param5 < -1.0F) || (param5 > 1.0F)) { 
					param5Slider.grabFocus();
					return;
				}

				wah.setPhase(param5, true);
				updateData();
				
			} catch (NumberFormatException e) {
				param5Slider.grabFocus();
				return;
			}

		} else if (evt.getSource() == param6Field) {

			float param6;
			try {
				param6 = Float.parseFloat(param6Field.getText());

				if ((param6 < 1000.0F) || (param6 > 11000.0F)) { 
					param6Slider.grabFocus();
					return;
				}

				wah.setSweepFrequency(param6, true);
				updateData();
				
			} catch (NumberFormatException e) {
				param6Slider.grabFocus();
				return;
			}
		} else if (evt.getSource() == param7Field) {

			float param7;
			try {
				param7 = Float.parseFloat(param7Field.getText());

				if ((param7 < 0.0F) || (param7 > 1000.0F)) { 
					param7Slider.grabFocus();
					return;
				}

				wah.setQFactor(param7, true);
				updateData();
				
			} catch (NumberFormatException e) {
				param7Slider.grabFocus();
				return;
			}
			
		} else if (evt.getSource() == param8Field) {

			float param8;
			try {
				param8 = Float.parseFloat(param8Field.getText());

				if ((param8 < 0.0F) || (param8 > 1000.0F)) { 
					param8Slider.grabFocus();
					return;
				}

				wah.setRangeFrequency(param8, true);
				updateData();
				
			} catch (NumberFormatException e) {
				param8Slider.grabFocus();
				return;
			}
			
		} else if (evt.getSource() == dryMixField) {
			
			float s;
			try {
				s = (float)Float.parseFloat(dryMixField.getText())/100.0F;
				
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
				s = (float)Float.parseFloat(wetMixField.getText())/100.0F;
				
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
			
			// Only reachable through the popup, which showAutomationMenu opens only after setting
			// automation.
			automation.setIsActive(true);
			
		} else if (evt.getSource() == hideAutomationItem) {
			
			automation.setIsActive(false);
		}
	}

	@Override
    public void mouseClicked(MouseEvent e) {}

	/**
	 * Opens the automation menu for a right-clicked control. Indices 0..9 follow panel order:
	 * param1..param8, then dry, then wet. They must stay in step with wah.getAutomation. A click
	 * on any other source returns without showing anything.
	 */
	private void showAutomationMenu(MouseEvent e) {
		if (!SwingUtilities.isRightMouseButton(e))
			return;

		// isPopupTrigger is true on press on some platforms and on release on others. Both mouse
		// handlers call this method, and only the matching event gets past this check.
		if (!e.isPopupTrigger())
			return;

		// The field and slider of a row share one automation.
		if ((e.getSource() == param1Field) ||
			(e.getSource() == param1Slider)) {	
			automation = wah.getAutomation(0);

		} else if ((e.getSource() == param2Field) ||
			(e.getSource() == param2Slider)) {		
			automation = wah.getAutomation(1);

		} else if ((e.getSource() == param3Field) ||
			(e.getSource() == param3Slider)) {		
			automation = wah.getAutomation(2);

		} else if ((e.getSource() == param4Field) ||
			(e.getSource() == param4Slider)) {	
			automation = wah.getAutomation(3);

		} else if ((e.getSource() == param5Field) ||
			(e.getSource() == param5Slider)) {	
			automation = wah.getAutomation(4);

		} else if ((e.getSource() == param6Field) ||
			(e.getSource() == param6Slider)) {	
			automation = wah.getAutomation(5);
			
		} else if ((e.getSource() == param7Field) ||
			(e.getSource() == param7Slider)) {	
			automation = wah.getAutomation(6);

		} else if ((e.getSource() == param8Field) ||
			(e.getSource() == param8Slider)) {	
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

		// Exactly one of the two items is visible, matching the current active state.
		showAutomationItem.setVisible(!automation.getIsActive());
		hideAutomationItem.setVisible(automation.getIsActive());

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
     * Reloads every field and slider from wah's current values, converting each to its control's
     * units. The casts truncate, so a lowMix of 0.1239 shows as 123. Each setValue that changes a
     * slider fires stateChanged.
     */
    public void updateData() {

		param1Field.setText(Integer.toString((int)(wah.lowMix * 1000.0F)));
		param1Slider.setValue((int)(wah.lowMix * 1000.0F));
		
		param2Field.setText(Integer.toString((int)(wah.midMix * 1000.0F)));
		param2Slider.setValue((int)(wah.midMix * 1000.0F));
		
		param3Field.setText(Integer.toString((int)(wah.highMix * 1000.0F)));
		param3Slider.setValue((int)(wah.highMix * 1000.0F));
		
		param4Field.setText(Integer.toString((int)(wah.bandMix * 1000.0F)));
		param4Slider.setValue((int)(wah.bandMix * 1000.0F));
		
		param5Field.setText(Integer.toString((int)(wah.phase * 1000.0F)));
		// Example: phase -0.25 gives field -250 and slider 750.
		param5Slider.setValue((int)(wah.phase * 1000.0F + 1000.0F));
		
		param6Field.setText(Integer.toString((int)wah.sweepFrequency));
		// The cast happens before the division, so this is integer division: 2505 gives 250.
		param6Slider.setValue((int)wah.sweepFrequency/10);
		
		param7Field.setText(Integer.toString((int)wah.qFactor));
		param7Slider.setValue((int)wah.qFactor);

		param8Field.setText(Integer.toString((int)wah.rangeFrequency));
		param8Slider.setValue((int)wah.rangeFrequency);
		
		// Dry and wet set the slider before the field. Their stateChanged branches ignore this
		// change unless the slider has focus.
		dryMixSlider.setValue((int)(wah.dryMix * 100.0F));
		dryMixField.setText(Integer.toString((int)(wah.dryMix * 100.0F)));
		
		wetMixSlider.setValue((int)(wah.wetMix * 100.0F));
		wetMixField.setText(Integer.toString((int)(wah.wetMix * 100.0F)));
	}
}
