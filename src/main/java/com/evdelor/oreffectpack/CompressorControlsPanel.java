/*
 * Edits one channel of a multi-point compressor curve and writes each change into
 * compressorPanel.compressor for channelIndex, and for point-level values also for selectedPoint,
 * then calls compressorPanel.updateData. Sliders, text fields, radio buttons, check boxes, buttons
 * and mouse actions on the curve view all feed the same setters. The last boolean of a setter is
 * false for live updates while a slider or field is being changed and true when the change is
 * committed on focus loss or by a mouse press. selectedPoint and the per-point enabled flags
 * together mark the point being edited. With the stereo link box ticked, point selection and edits
 * are copied to channels 0 to 2 and to the three panels in compressorPanel.bandPanels.
 */
package com.evdelor.oreffectpack;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Registers itself as the listener for nearly all of its own controls and for the curve view, so
 * each handler first tells the event sources apart by comparing e.getSource() with the fields
 * below.
 */
final class CompressorControlsPanel extends JPanel implements
		ActionListener,
		FocusListener,
		ItemListener,
		MouseListener,
		MouseMotionListener,
		ChangeListener 
{	

	/**
	 * Curve display that this panel listens to for presses and drags; its marginLeft and bounds
	 * drive every pixel-to-dB conversion in mousePressed and mouseDragged.
	 */
	CompressorCurvePanel curveView;
	/**
	 * Built in the constructor with this panel and the state object, and placed at the bottom of
	 * the third control column.
	 */
	CompressorInfoPanel previewPanel;
	JLabel ratioLabel;
	/**
	 * Vertical slider whose position 0 to 180 is turned into a pair of widths in stateChanged and
	 * focusLost, with 90 as the neutral middle.
	 */
	JSlider ratioSlider;
	/**
	 * Read-only: it is disabled and given fixed text in the constructor and has no listeners, so
	 * nothing typed here is ever read back.
	 */
	JTextField ratioField;
	JSlider thresholdSlider;
	JTextField thresholdField;
	JTextField attackField;
	JSlider attackSlider;
	JTextField releaseField;
	JSlider releaseSlider;
	JTextField inputGainField;
	JSlider inputGainSlider;
	JTextField outputGainField;
	JSlider outputGainSlider;
	JSlider balanceSlider;
	JTextField kneeField;
	JSlider kneeSlider;
	JTextField mixField;
	JSlider mixSlider;
	JRadioButton disableRadio;
	JRadioButton enableRadio;
	JCheckBox stereoLinkBox;
	JCheckBox midSideBox;
	JButton removeButton;
	JButton resetButton;
	/**
	 * Channel this panel edits; every compressor getter and setter here is called with it, while
	 * the link loops address channels 0 to 2 directly.
	 */
	int channelIndex;
	/**
	 * Index of the curve point that point-level setters (threshold, ratio and width) act on; mouse
	 * handlers set it, and when linked also set the same field on every panel in bandPanels.
	 */
	int selectedPoint;
	/**
	 * True only from a mouse press on the curve view that selected or created a point until the
	 * mouse is released; mouseDragged does nothing while it is false.
	 */
	private boolean dragging = false;
	/**
	 * Starts false and is handed as the last argument to setLinked and setDetector;
	 * itemStateChanged sets it false while it copies check box states to the sibling panels and
	 * true afterwards.
	 */
	private boolean suppressEvents;
	
	/**
	 * Owning panel; holds the compressor, the updating flag and the bandPanels array that linked
	 * edits reach through.
	 */
	final CompressorPanel compressorPanel;
	
	/**
	 * Builds a 2 by 2 outer grid: curve view top left, vertical sliders top right, horizontal
	 * slider rows bottom left, buttons, check boxes and preview bottom right. Each slider or field
	 * gets this panel as its change, focus or action listener, so the wiring here decides which
	 * handler branch runs.
	 */
	public CompressorControlsPanel (CompressorPanel parent, int channel, Compressor state) 
	{
		
		// set reference to parent
		compressorPanel = parent;
				
		// The same gcon object is reused for all four outer cells, so insets and fill set for the
		// curve view also apply to the later cells unless changed.
		GridBagLayout parentLayout = new GridBagLayout();
		GridBagConstraints gcon = new GridBagConstraints();

		setLayout(parentLayout);

		// The curve view gets this panel as both mouse and motion listener, which routes presses
		// to mousePressed and drags to mouseDragged.
		curveView = new CompressorCurvePanel(parent, channel, state);
		curveView.addMouseListener(this);
		curveView.addMouseMotionListener(this);
		curveView.setCursor(new Cursor(Cursor.HAND_CURSOR));
		gcon.gridx = 0;
		gcon.gridy = 0;
		gcon.weightx = 1;
		gcon.weighty = 1;
		gcon.anchor = GridBagConstraints.NORTHWEST;
		// Only the curve view cell has weightx and weighty 1, so it takes all extra space when the
		// window grows.
		gcon.fill = GridBagConstraints.BOTH;
		gcon.insets.left = 5;
		gcon.insets.top = 5;
		gcon.insets.right = 5;
		parentLayout.setConstraints(curveView, gcon);
		add(curveView);
		
		// First inner column set: labels in row 0, fields in row 1, vertical sliders in row 2 with
		// weighty 1 so the sliders stretch vertically.
		JPanel controls1 = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		controls1.setLayout(layout);

		// Label text is produced by LongArrayStringDecoder and then passed through the state's
		// localizer, the same pattern used for every caption, tooltip and message below.
		ratioLabel = new JLabel(state.localizer.translate(new LongArrayStringDecoder(new long[]{583594353195839529L, 5003276689382679764L}).toString()));
		c.gridx = 0; c.gridy = 0;
		c.weightx = 1; c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		layout.setConstraints(ratioLabel, c);
		controls1.add(ratioLabel);	
		
		// Gets fixed text and is disabled right after, so it only shows a value and never sends
		// events.
		ratioField = new JTextField(6);
		ratioField.setText(new LongArrayStringDecoder(new long[]{3559740411525119659L, -7647132946432367859L}).toString());
		ratioField.setToolTipText(state.localizer.translate(new LongArrayStringDecoder(new long[]{3995170891438125209L, -552203718737842440L, 1124927708096697695L, 5407962635604746658L, -8917350080055409713L, 1038649665514262001L}).toString()));
		ratioField.setEnabled(false);
		
		c.gridy = 1;
		c.insets.top = 5;
		layout.setConstraints(ratioField, c);
		controls1.add(ratioField);
		
		// Keys are slider positions, not ratios: 0 shows 1:10, 50 shows 1:5, 90 shows 1:1, 130
		// shows 5:1 and 180 shows 10:1, matching the mapping in stateChanged.
		Hashtable<Integer,SmallLabel> labelTable = new Hashtable<Integer,SmallLabel>();
		labelTable.put(new Integer(0), new SmallLabel("1:10"));
		labelTable.put(new Integer(50), new SmallLabel("1:5"));
		labelTable.put(new Integer(90), new SmallLabel("1:1"));
		labelTable.put(new Integer(130), new SmallLabel("5:1"));
		labelTable.put(new Integer(180), new SmallLabel("10:1"));
		// Starts at 90, which the mapping turns into widths 1 and 1.
		ratioSlider = new JSlider(JSlider.VERTICAL, 0, 180, 90);
		ratioSlider.setMinorTickSpacing(5);
		ratioSlider.setPaintTicks(true);
		ratioSlider.setPaintLabels(true);
		ratioSlider.setLabelTable(labelTable);
		ratioSlider.addChangeListener(this);
		ratioSlider.addFocusListener(this);
		// Field and slider of each pair share the same tooltip text.
		ratioSlider.setToolTipText(state.localizer.translate(new LongArrayStringDecoder(new long[]{3995170891438125209L, -552203718737842440L, 1124927708096697695L, 5407962635604746658L, -8917350080055409713L, 1038649665514262001L}).toString()));
		c.gridy = 2;
		c.weighty = 1;
		layout.setConstraints(ratioSlider, c);
		controls1.add(ratioSlider);
		
		JLabel balanceLabel = new JLabel(state.localizer.translate(new LongArrayStringDecoder(new long[]{1094690918362781953L, -2389890884875313781L}).toString()));
		c.gridx = 1; c.gridy = 0;
		c.weighty = 0;
		c.insets.top = 0;
		c.insets.left = 5;
		layout.setConstraints(balanceLabel, c);
		controls1.add(balanceLabel);
		
		// Only the two ends get labels; the slider value is divided by 100, so 0 to 100 becomes
		// 0.0 to 1.0 for setMix.
		labelTable = new Hashtable<Integer,SmallLabel>();
		labelTable.put(new Integer(0), new SmallLabel(new LongArrayStringDecoder(new long[]{-8906154798548005640L, -3289594348827003388L}).toString()));
		labelTable.put(new Integer(100), new SmallLabel(new LongArrayStringDecoder(new long[]{8566934481398488460L, 5516401111351037417L}).toString()));
		// Starts at 0 and has no text field; its value reaches the compressor only through
		// stateChanged and focusLost.
		balanceSlider = new JSlider(JSlider.VERTICAL, 0, 100, 0);
		balanceSlider.setMajorTickSpacing(10);
		balanceSlider.setMinorTickSpacing(5);
		balanceSlider.setPaintTicks(true);
		balanceSlider.setPaintLabels(true);
		balanceSlider.setLabelTable(labelTable);
		balanceSlider.addChangeListener(this);
		balanceSlider.addFocusListener(this);
		balanceSlider.setToolTipText(state.localizer.translate(new LongArrayStringDecoder(new long[]{6491125517612809748L, 9124285779960921347L, 2993816488465956200L, -1449601368570304876L}).toString()));
		c.gridy = 2;
		c.weighty = 1;
		c.insets.top = 5;
		layout.setConstraints(balanceSlider, c);
		controls1.add(balanceSlider);

		JLabel laLabel = new JLabel(state.localizer.translate(new LongArrayStringDecoder(new long[]{7064586364523013736L, 133950327284610085L, -7215658579926682073L}).toString()));
		c.gridx = 2; c.gridy = 0;
		c.weighty = 0;
		c.insets.top = 0;
		c.insets.left = 5;
		layout.setConstraints(laLabel, c);
		controls1.add(laLabel);
		
		// Besides this panel's focus and action listeners, the parent CompressorPanel is added as
		// mouse listener here and on several other controls.
		inputGainField = new JTextField(6);
		inputGainField.addFocusListener(this);
		inputGainField.addActionListener(this);
		inputGainField.addMouseListener(parent);
		inputGainField.setToolTipText(state.localizer.translate(new LongArrayStringDecoder(new long[]{3603479884824103453L, -1372024198848517689L, 306930865766645684L, 9193964621160015601L, 8052298177758503210L, 1177411915709660510L}).toString()));
		c.gridy = 1;
		c.insets.top = 5;
		layout.setConstraints(inputGainField, c);
		controls1.add(inputGainField);
		
		// Slider units are tenths: position -200 shows -20 and the handlers divide by 10, so the
		// gain range is -20.0 to 20.0.
		labelTable = new Hashtable<Integer,SmallLabel>();
		labelTable.put(new Integer(-200), new SmallLabel("-20"));
		labelTable.put(new Integer(-100), new SmallLabel("-10"));
		labelTable.put(new Integer(0), new SmallLabel("0"));
		labelTable.put(new Integer(100), new SmallLabel("10"));
		labelTable.put(new Integer(200), new SmallLabel("20"));
		// Same tenth-unit range as the output gain slider, and the same range that focusLost and
		// actionPerformed accept for inputGainField.
		inputGainSlider = new JSlider(JSlider.VERTICAL, -200, 200, 0);
		inputGainSlider.setMajorTickSpacing(100);
		inputGainSlider.setMinorTickSpacing(20);
		inputGainSlider.setPaintTicks(true);
		inputGainSlider.setPaintLabels(true);
		inputGainSlider.setLabelTable(labelTable);
		inputGainSlider.addChangeListener(this);
		inputGainSlider.addFocusListener(this);
		inputGainSlider.addMouseListener(parent);
		inputGainSlider.setToolTipText(state.localizer.translate(new LongArrayStringDecoder(new long[]{3603479884824103453L, -1372024198848517689L, 306930865766645684L, 9193964621160015601L, 8052298177758503210L, 1177411915709660510L}).toString()));
		c.gridy = 2;
		c.weighty = 1;
		layout.setConstraints(inputGainSlider, c);
		controls1.add(inputGainSlider);
		
		JLabel oaLabel = new JLabel(state.localizer.translate(new LongArrayStringDecoder(new long[]{-804646280847096606L, 4221119428686945562L, 4504141096595599319L}).toString()));
		c.gridx = 3; c.gridy = 0;
		c.weighty = 0;
		c.insets.top = 0;
		c.insets.left = 5;
		layout.setConstraints(oaLabel, c);
		controls1.add(oaLabel);
		
		outputGainField = new JTextField(6);
		outputGainField.addFocusListener(this);
		outputGainField.addActionListener(this);
		outputGainField.addMouseListener(parent);
		outputGainField.setToolTipText(state.localizer.translate(new LongArrayStringDecoder(new long[]{-5236873688679890979L, 1792680252543792554L, 2886071122381386203L, 6444522283042171407L, -3073192252727569232L, 2238066232020708632L}).toString()));
		c.gridy = 1;
		c.insets.top = 5;
		layout.setConstraints(outputGainField, c);
		controls1.add(outputGainField);
		
		outputGainSlider = new JSlider(JSlider.VERTICAL, -200, 200, 0);
		outputGainSlider.setMajorTickSpacing(100);
		outputGainSlider.setMinorTickSpacing(20);
		outputGainSlider.setPaintTicks(true);
		outputGainSlider.setPaintLabels(true);
		// Reuses the label table built for inputGainSlider, since both use -200 to 200 in tenths.
		outputGainSlider.setLabelTable(labelTable);
		outputGainSlider.addChangeListener(this);
		outputGainSlider.addFocusListener(this);
		outputGainSlider.addMouseListener(parent);
		outputGainSlider.setToolTipText(state.localizer.translate(new LongArrayStringDecoder(new long[]{-5236873688679890979L, 1792680252543792554L, 2886071122381386203L, 6444522283042171407L, -3073192252727569232L, 2238066232020708632L}).toString()));
		c.gridy = 2;
		c.weighty = 1;
		layout.setConstraints(outputGainSlider, c);
		controls1.add(outputGainSlider);
		
		// Column 1 with weightx 0 keeps the vertical sliders at their preferred width and gives
		// spare width to the curve.
		gcon.gridx = 1; gcon.weightx = 0;
		parentLayout.setConstraints(controls1, gcon);
		add(controls1);
		
		// Second inner grid: each row holds a label, a field and a horizontal slider, and only the
		// slider column has weightx 1.
		JPanel controls2 = new JPanel();
		GridBagLayout layout2 = new GridBagLayout();
		GridBagConstraints c2 = new GridBagConstraints();
		controls2.setLayout(layout2);
		
		JLabel thresholdLabel = new JLabel(state.localizer.translate(new LongArrayStringDecoder(new long[]{-402169347525445025L, 1795747557031708652L, -3695612037004877338L}).toString()));
		c2.gridx = 0;
		c2.gridy = 0;
		c2.weightx = 0;
		c2.weighty = 1;
		c2.anchor = GridBagConstraints.NORTHWEST;
		c2.fill = GridBagConstraints.HORIZONTAL;
		layout2.setConstraints(thresholdLabel, c2);
		controls2.add(thresholdLabel);
		
		thresholdField = new JTextField(6);
		thresholdField.addActionListener(this);
		thresholdField.addFocusListener(this);
		thresholdField.setToolTipText(state.localizer.translate(new LongArrayStringDecoder(new long[]{5983045797277680422L, -5980114275413742904L, 3287901351862045267L, -8477280587049824704L, 5286255926950094653L, -1014261763823504055L}).toString()));
		c2.gridx = 1;
		c2.insets.left = 5;
		layout2.setConstraints(thresholdField, c2);
		controls2.add(thresholdField);
		
		// Threshold positions are also tenths, so -500 to 0 covers -50.0 to 0.0 and the default
		// -250 is -25.0.
		labelTable = new Hashtable<Integer,SmallLabel>();
		labelTable.put(new Integer(-500), new SmallLabel("  -50  "));
		labelTable.put(new Integer(-400), new SmallLabel("  -40  "));
		labelTable.put(new Integer(-300), new SmallLabel("  -30  "));
		labelTable.put(new Integer(-200), new SmallLabel("  -20  "));
		labelTable.put(new Integer(-100), new SmallLabel("  -10  "));
		labelTable.put(new Integer(0), new SmallLabel("  0  "));
		
		thresholdSlider = new JSlider(JSlider.HORIZONTAL, -500, 0, -250);
		thresholdSlider.setMajorTickSpacing(100);
		thresholdSlider.setMinorTickSpacing(25);
		thresholdSlider.setPaintTicks(true);
		thresholdSlider.setPaintLabels(true);
		thresholdSlider.setLabelTable(labelTable);
		thresholdSlider.addChangeListener(this);
		thresholdSlider.addFocusListener(this);
		thresholdSlider.setToolTipText(state.localizer.translate(new LongArrayStringDecoder(new long[]{5983045797277680422L, -5980114275413742904L, 3287901351862045267L, -8477280587049824704L, 5286255926950094653L, -1014261763823504055L}).toString()));
		c2.gridx = 2;
		c2.weightx = 1;
		layout2.setConstraints(thresholdSlider, c2);
		controls2.add(thresholdSlider);
		
		JLabel attackLabel = new JLabel(state.localizer.translate(new LongArrayStringDecoder(new long[]{7781308120499217492L, -9011680135298872007L, 8307536109747154818L}).toString()));
		c2.gridx = 0;
		c2.gridy = 1;
		c2.weightx = 0;
		c2.insets.left = 0;
		layout2.setConstraints(attackLabel, c2);
		controls2.add(attackLabel);
		
		// Attack field and slider use the same units, so the slider value is passed on unscaled.
		attackField = new JTextField(6);
		attackField.addActionListener(this);
		attackField.addFocusListener(this);
		attackField.addMouseListener(parent);
		attackField.setToolTipText(state.localizer.translate(new LongArrayStringDecoder(new long[]{-6584711984518034299L, 584125999613155990L, -8229302303178884019L, -7116704101550108021L, -1103932173224339274L}).toString()));
		c2.gridx = 1;
		c2.insets.left = 5;
		layout2.setConstraints(attackField, c2);
		controls2.add(attackField);

		labelTable = new Hashtable<Integer,SmallLabel>();
		labelTable.put(new Integer(0), new SmallLabel("0"));
		labelTable.put(new Integer(40), new SmallLabel("40"));
		labelTable.put(new Integer(80), new SmallLabel("80"));
		labelTable.put(new Integer(120), new SmallLabel("120"));
		labelTable.put(new Integer(160), new SmallLabel("160"));
		labelTable.put(new Integer(200), new SmallLabel("200"));
				
		// Range 0 to 200 matches the bounds checked for attackField; starts at 20.
		attackSlider = new JSlider(JSlider.HORIZONTAL, 0, 200, 20);
		attackSlider.setMajorTickSpacing(40);
		attackSlider.setMinorTickSpacing(8);
		attackSlider.setPaintTicks(true);
		attackSlider.setPaintLabels(true);
		attackSlider.setLabelTable(labelTable);
		attackSlider.addChangeListener(this);
		attackSlider.addFocusListener(this);
		attackSlider.addMouseListener(parent);
		attackSlider.setToolTipText(state.localizer.translate(new LongArrayStringDecoder(new long[]{-6584711984518034299L, 584125999613155990L, -8229302303178884019L, -7116704101550108021L, -1103932173224339274L}).toString()));
		c2.gridx = 2;
		c2.weightx = 1;
		layout2.setConstraints(attackSlider, c2);
		controls2.add(attackSlider);
		
		JLabel releaseLabel = new JLabel(state.localizer.translate(new LongArrayStringDecoder(new long[]{6016395121690318888L, -4355034381897345152L, 8469587548796870622L}).toString()));
		c2.gridx = 0;
		c2.gridy = 2;
		c2.weightx = 0;
		c2.insets.left = 0;
		c2.insets.top = 5;
		layout2.setConstraints(releaseLabel, c2);
		controls2.add(releaseLabel);
		
		releaseField = new JTextField(6);
		releaseField.addFocusListener(this);
		releaseField.addActionListener(this);
		releaseField.addMouseListener(parent);
		releaseField.setToolTipText(state.localizer.translate(new LongArrayStringDecoder(new long[]{-2495459663638697316L, -6512566677343810292L, 5382306141800070561L, -1783226778497051914L, -8429943421651302371L}).toString()));
		c2.gridx = 1;
		c2.insets.left = 5;
		layout2.setConstraints(releaseField, c2);
		controls2.add(releaseField);
		
		labelTable = new Hashtable<Integer,SmallLabel>();
		labelTable.put(new Integer(0), new SmallLabel("0"));
		labelTable.put(new Integer(500), new SmallLabel("500"));
		labelTable.put(new Integer(1000), new SmallLabel("1000"));
		labelTable.put(new Integer(1500), new SmallLabel("1500"));
		labelTable.put(new Integer(2000), new SmallLabel("2000"));
		
		// Range 0 to 2000, unscaled, starts at 50; releaseField is checked against the same 0 to
		// 2000.
		releaseSlider = new JSlider(JSlider.HORIZONTAL, 0, 2000, 50);
		releaseSlider.setMajorTickSpacing(500);
		releaseSlider.setMinorTickSpacing(100);
		releaseSlider.setPaintTicks(true);
		releaseSlider.setPaintLabels(true);
		releaseSlider.setLabelTable(labelTable);
		releaseSlider.addChangeListener(this);
		releaseSlider.addFocusListener(this);
		releaseSlider.addMouseListener(parent);
		releaseSlider.setToolTipText(state.localizer.translate(new LongArrayStringDecoder(new long[]{-2495459663638697316L, -6512566677343810292L, 5382306141800070561L, -1783226778497051914L, -8429943421651302371L}).toString()));
		c2.gridx = 2;
		c2.weightx = 1;
		layout2.setConstraints(releaseSlider, c2);
		controls2.add(releaseSlider);						

		// Row 3 of this grid stays empty; the knee row is placed at row 4 and the radio buttons
		// and mix row at 5 and 6.
		JLabel kneeLabel = new JLabel(state.localizer.translate(new LongArrayStringDecoder(new long[]{1855947399194954568L, -8691460575848235095L, 9042025553945677748L}).toString()));
		c2.gridx = 0;
		c2.gridy = 4;
		c2.weightx = 0;
		c2.insets.left = 0;
		c2.insets.top = 5;
		layout2.setConstraints(kneeLabel, c2);
		controls2.add(kneeLabel);

		kneeField = new JTextField(6);
		kneeField.addFocusListener(this);
		kneeField.addActionListener(this);
		kneeField.setToolTipText(state.localizer.translate(new LongArrayStringDecoder(new long[]{-6925082837799612601L, -5579736663848672791L, -5032141062904441593L, -8350262508816303902L, -4089264828529344501L, -3760444066023291145L, 6183360670858901443L, 6686880611582402323L}).toString()));
		c2.gridx = 1;
		c2.insets.left = 5;
		layout2.setConstraints(kneeField, c2);
		controls2.add(kneeField);				
		
		labelTable = new Hashtable<Integer,SmallLabel>();
		labelTable.put(new Integer(0), new SmallLabel("0"));
		labelTable.put(new Integer(2), new SmallLabel("2"));
		labelTable.put(new Integer(4), new SmallLabel("4"));
		labelTable.put(new Integer(6), new SmallLabel("6"));
		labelTable.put(new Integer(8), new SmallLabel("8"));
		labelTable.put(new Integer(10), new SmallLabel("10"));
		
		// Range 0 to 10 in whole steps; its value goes to setLookahead without scaling.
		kneeSlider = new JSlider(JSlider.HORIZONTAL, 0, 10, 0);
		kneeSlider.setMajorTickSpacing(2);
		kneeSlider.setMinorTickSpacing(1);
		kneeSlider.setPaintTicks(true);
		kneeSlider.setPaintLabels(true);
		kneeSlider.setLabelTable(labelTable);
		kneeSlider.addChangeListener(this);
		kneeSlider.addFocusListener(this);
		kneeSlider.setToolTipText(state.localizer.translate(new LongArrayStringDecoder(new long[]{-6925082837799612601L, -5579736663848672791L, -5032141062904441593L, -8350262508816303902L, -4089264828529344501L, -3760444066023291145L, 6183360670858901443L, 6686880611582402323L}).toString()));
		c2.gridx = 2;
		c2.weightx = 1;
		layout2.setConstraints(kneeSlider, c2);
		controls2.add(kneeSlider);						

		// No ButtonGroup joins the two radio buttons; actionPerformed sets both selection states
		// by hand each time one is pressed.
		disableRadio = new JRadioButton(state.localizer.translate(new LongArrayStringDecoder(new long[]{-4591995312750888034L, -3165304999953308857L}).toString()));
		disableRadio.setToolTipText(state.localizer.translate(new LongArrayStringDecoder(new long[]{-8584084508157960420L, -4248370503075247334L, 7415505711014114620L, -3696819789852648517L, 4865367639705057280L, 6417992626871443888L}).toString()));
		disableRadio.addActionListener(this);
		c2.gridx = 0;
		c2.gridy = 5;
		c2.weightx = 0;
		c2.insets.left = 0;
		c2.insets.top = 5;
		layout2.setConstraints(disableRadio, c2);
		controls2.add(disableRadio);
		
		// Choosing this button calls setDetector with 1 and enables the mix field and slider,
		// which the other button disables.
		enableRadio = new JRadioButton(state.localizer.translate(new LongArrayStringDecoder(new long[]{3859158623871556046L, -8499993924221824094L, 7395276895810781851L}).toString()));
		enableRadio.setToolTipText(state.localizer.translate(new LongArrayStringDecoder(new long[]{-8211700805104214007L, 2513839218178578562L, 2636669773793618273L, 8289512462125939430L, 5018766509890011245L, -8815260319790792295L, -1859946063622055071L}).toString()));
		enableRadio.addActionListener(this);
		c2.gridx = 1;
		c2.insets.left = 5;
		layout2.setConstraints(enableRadio, c2);
		controls2.add(enableRadio);
		
		JLabel mixLabel = new JLabel(state.localizer.translate(new LongArrayStringDecoder(new long[]{-2969925347724292070L, 6020892589328050983L, 2422246018656165922L}).toString()));
		c2.gridx = 0;
		c2.gridy = 6;
		c2.weightx = 0;
		c2.insets.left = 0;
		layout2.setConstraints(mixLabel, c2);
		controls2.add(mixLabel);
		
		// Its value is checked against 0 to 100 and passed unscaled to setAvgTime.
		mixField = new JTextField(6);
		mixField.addFocusListener(this);
		mixField.addActionListener(this);
		mixField.setToolTipText(state.localizer.translate(new LongArrayStringDecoder(new long[]{3520321474416065252L, 9092556101179986703L, 6597908826245784401L, 1993697552026320013L, -3062770395767919623L, -7849273710751197633L, 1009079826635625694L, -6753447783840800370L}).toString()));
		c2.gridx = 1;
		c2.insets.left = 5;
		layout2.setConstraints(mixField, c2);
		controls2.add(mixField);		
		
		labelTable = new Hashtable<Integer,SmallLabel>();
		labelTable.put(new Integer(0), new SmallLabel("0"));
		labelTable.put(new Integer(20), new SmallLabel("20"));
		labelTable.put(new Integer(40), new SmallLabel("40"));
		labelTable.put(new Integer(60), new SmallLabel("60"));
		labelTable.put(new Integer(80), new SmallLabel("80"));
		labelTable.put(new Integer(100), new SmallLabel("100"));
		
		// Range 0 to 100, starts at 0; stateChanged sends its value to setAvgTime.
		mixSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 0);
		mixSlider.setMajorTickSpacing(20);
		mixSlider.setMinorTickSpacing(10);
		mixSlider.setPaintTicks(true);
		mixSlider.setPaintLabels(true);
		mixSlider.setLabelTable(labelTable);
		mixSlider.addChangeListener(this);
		mixSlider.addFocusListener(this);
		mixSlider.setToolTipText(state.localizer.translate(new LongArrayStringDecoder(new long[]{3520321474416065252L, 9092556101179986703L, 6597908826245784401L, 1993697552026320013L, -3062770395767919623L, -7849273710751197633L, 1009079826635625694L, -6753447783840800370L}).toString()));
		c2.gridx = 2;
		c2.weightx = 1;
		layout2.setConstraints(mixSlider, c2);
		controls2.add(mixSlider);						
		

		// Bottom-left cell; it gets the carried-over left, top and right insets plus a bottom
		// inset of 5.
		gcon.gridx = 0;
		gcon.gridy = 1;
		gcon.weightx = 1;
		gcon.weighty = 0;
		gcon.insets.bottom = 5;
		parentLayout.setConstraints(controls2, gcon);
		add(controls2);
		
		// Third inner grid: remove and reset buttons, the two check boxes, then the preview panel,
		// which takes the spare height.
		JPanel controls3 = new JPanel();
		GridBagLayout layout3 = new GridBagLayout();
		GridBagConstraints c3 = new GridBagConstraints();
		controls3.setLayout(layout3);
		
		// Remove and reset share one fixed preferred size of 100 by 25.
		removeButton = new JButton(state.localizer.translate(new LongArrayStringDecoder(new long[]{-2212977017885878356L, -3326100623653746193L}).toString()));
		removeButton.addActionListener(this);
		removeButton.setToolTipText(state.localizer.translate(new LongArrayStringDecoder(new long[]{9222801466282218966L, -6847115931747745524L, 6427289177029065827L, 3881292432801547614L}).toString()));
		removeButton.setPreferredSize(new Dimension(100,25));
		c3.gridx = 0;
		c3.gridy = 0;
		c3.weightx = 1;
		c3.weighty = 0;
		c3.anchor = GridBagConstraints.NORTHWEST;
		layout3.setConstraints(removeButton, c3);
		controls3.add(removeButton);
		
		resetButton = new JButton(state.localizer.translate(new LongArrayStringDecoder(new long[]{-7003369448676842207L, -3823438412222124593L, -1367615541698135395L}).toString()));
		resetButton.addActionListener(this);
		resetButton.setToolTipText(state.localizer.translate(new LongArrayStringDecoder(new long[]{-6354828522706013947L, 8116130234274360355L, -4941368427866572072L, -1456054764335475853L, 2037981274107805710L}).toString()));
		resetButton.setPreferredSize(new Dimension(100,25));
		c3.gridy = 1;
		c3.insets.top = 5;
		layout3.setConstraints(resetButton, c3);
		controls3.add(resetButton);
		
		// The two check boxes use an item listener, so setSelected calls from other panels also
		// reach itemStateChanged.
		stereoLinkBox = new JCheckBox(state.localizer.translate(new LongArrayStringDecoder(new long[]{4505119777988418729L, 1205931408489811115L, 1332583796042072029L}).toString()));
		stereoLinkBox.addItemListener(this);
		stereoLinkBox.setToolTipText(state.localizer.translate(new LongArrayStringDecoder(new long[]{-2199438760474615992L, -3995164372523222973L, -3857776144336796357L, 6024789176547850743L, -8431898720132124983L, -283649505848602566L, -3665542825076337090L}).toString()));
		c3.gridy = 2;
		layout3.setConstraints(stereoLinkBox, c3);
		controls3.add(stereoLinkBox);
		
		midSideBox = new JCheckBox(state.localizer.translate(new LongArrayStringDecoder(new long[]{4718003256602396518L, -7413756417388203205L}).toString()));
		midSideBox.addItemListener(this);
		midSideBox.setToolTipText(state.localizer.translate(new LongArrayStringDecoder(new long[]{1738219039355312506L, 4191230924534378386L, 314456263821160264L, -589287323662261170L, 8875848234625654790L, 5970285477512406566L, -2816664437297145866L}).toString()));
		c3.gridy = 3;
		layout3.setConstraints(midSideBox, c3);
		controls3.add(midSideBox);
		
		// Receives this panel before channelIndex is set at the end of the constructor; until then
		// channelIndex holds 0.
		previewPanel = new CompressorInfoPanel(this, state);
		c3.gridy = 4;
		c3.weighty = 1;
		c3.fill = GridBagConstraints.BOTH;
		layout3.setConstraints(previewPanel, c3);
		controls3.add(previewPanel);			
		
		gcon.gridx = 1;
		gcon.gridy = 1;
		gcon.weightx = 0;
		parentLayout.setConstraints(controls3, gcon);
		add(controls3);
		
		// Assigned last, after every child component exists.
		channelIndex = channel;
		dragging = false;
	}

	/**
	 * Live updates while a slider moves. The last argument to each setter is false here. focusLost
	 * records the value with true once the slider loses focus.
	 */
	public final void stateChanged(final ChangeEvent e) 
	{
		// Slider changes made by the panel's updateData are not written back.
		if (compressorPanel.updating) {
			return;
		}
		// The ratio branch is the only one that also needs the slider to have focus, so moving the
		// slider by code without focus does not write a ratio.
		if (e.getSource() == ratioSlider) {
			if (ratioSlider.hasFocus()) {
				int pos = ratioSlider.getValue();
				float input = 1;
				float output = 1;
				// Above 90 the first width grows by 0.1 per step: position 130 gives (130 - 80) /
				// 10 = 5 and 180 gives 10. Below 90 the second width grows: position 50 gives (100
				// - 50) / 10 = 5 and 0 gives 10. Exactly 90 keeps both at 1.
				if (pos > 90) {
					input = (pos - 80) / 10f;
					output = 1;
				} else if (pos < 90) {
					input = 1;
					output = (100 - pos) / 10f;
				}
				// Both widths are kept in 1 to 10; near the middle the values are small, e.g.
				// position 91 gives 1.1 and position 89 gives a second width of 1.1.
				float inputWidth = Math.max(Math.min(input, 10), 1);
				float outputWidth = Math.max(Math.min(output, 10), 1);
				compressorPanel.compressor.setRatioAndWidth(inputWidth, outputWidth, channelIndex, selectedPoint, false);
				compressorPanel.updateData();
			}
		} else if (e.getSource() == thresholdSlider) {
			// Tenths to dB: slider -250 becomes -25.0, written to the selected point only.
			compressorPanel.compressor.setThreshold((float)thresholdSlider.getValue() / 10f, channelIndex, selectedPoint, false);
			compressorPanel.updateData();
		} else if (e.getSource() == attackSlider) {
			// Attack and release are channel-wide and take the raw slider value.
			compressorPanel.compressor.setAttack((float)attackSlider.getValue(), channelIndex, false);
			compressorPanel.updateData();
		} else if (e.getSource() == releaseSlider) {
			compressorPanel.compressor.setRelease(releaseSlider.getValue(), channelIndex, false);
			compressorPanel.updateData();
		} else if (e.getSource() == inputGainSlider) {
			// Input and output gain are both tenths, so a slider value of 35 becomes 3.5.
			compressorPanel.compressor.setGain((float)inputGainSlider.getValue() / 10f, channelIndex, false);
			compressorPanel.updateData();
		} else if (e.getSource() == outputGainSlider) {
			compressorPanel.compressor.setMakeup((float)outputGainSlider.getValue() / 10f, channelIndex, false);
			compressorPanel.updateData();
		} else if (e.getSource() == balanceSlider) {
			// A slider value of 40 becomes 0.4.
			compressorPanel.compressor.setMix((float)balanceSlider.getValue() / 100f, channelIndex, false);
			compressorPanel.updateData();
		} else if (e.getSource() == kneeSlider) {
			// kneeSlider drives setLookahead, not a knee setter.
			compressorPanel.compressor.setLookahead(kneeSlider.getValue(), channelIndex, false);
			compressorPanel.updateData();
		} else if (e.getSource() == mixSlider) {
			// mixSlider drives setAvgTime.
			compressorPanel.compressor.setAvgTime(mixSlider.getValue(), channelIndex, false);
			compressorPanel.updateData();
		}
	}

	public final void focusGained (final FocusEvent e) {}

	/**
	 * Commits a value with true as the last setter argument. Text fields are parsed and checked
	 * here, and on a bad value an error dialog is shown and focus is pulled back to the field.
	 * Sliders re-record their current value.
	 */
	public final void focusLost (final FocusEvent e) 
	{
		if (e.getSource() == thresholdField) 
		{
			try {
				// Any text Float.parseFloat rejects, including an empty field, goes to the
				// NumberFormatException branch.
				float newValue = Float.parseFloat(thresholdField.getText());
				// Bounds are inclusive: -50 and 0 are accepted, -50.1 is not.
				if ((newValue < -50) || (newValue > 0)) {
					// The message is built from two localized pieces and the literal bounds, here
					// -50.0 and 0.0.
					JOptionPane.showMessageDialog(this, compressorPanel.compressor.localizer.translate(new LongArrayStringDecoder(new long[]{969038088743071354L, -4656346084928425678L, 8365540101626915066L, -2882165231178593473L, -6375043239185175225L}).toString()) + " -50.0 " + compressorPanel.compressor.localizer.translate(new LongArrayStringDecoder(new long[]{3460901049802149850L, 3852613749654530254L}).toString()) + " 0.0", compressorPanel.compressor.localizer.translate(new LongArrayStringDecoder(new long[]{5734978009412094263L, 8300307981995049935L}).toString()), JOptionPane.ERROR_MESSAGE);
					// Focus goes back to the field so the user must correct it before leaving;
					// updateData still runs before returning.
					thresholdField.grabFocus();
					compressorPanel.updateData();
					return;
				}
				// Sets the threshold of the selected point only, with the same selectedPoint the
				// live path uses.
				compressorPanel.compressor.setThreshold(newValue, channelIndex, selectedPoint, true);
				compressorPanel.updateData();
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(this, compressorPanel.compressor.localizer.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()), compressorPanel.compressor.localizer.translate(new LongArrayStringDecoder(new long[]{5734978009412094263L, 8300307981995049935L}).toString()), JOptionPane.ERROR_MESSAGE);
				compressorPanel.updateData();
				thresholdField.grabFocus();
				return;
			}
		} else if (e.getSource() == attackField) {
			try {
				float newValue = Float.parseFloat(attackField.getText());
				if ((newValue < 0) || (newValue > 200)) {
					JOptionPane.showMessageDialog(this, compressorPanel.compressor.localizer.translate(new LongArrayStringDecoder(new long[]{969038088743071354L, -4656346084928425678L, 8365540101626915066L, -2882165231178593473L, -6375043239185175225L}).toString()) + " 0.0 " + compressorPanel.compressor.localizer.translate(new LongArrayStringDecoder(new long[]{3460901049802149850L, 3852613749654530254L}).toString()) + " 200.0", compressorPanel.compressor.localizer.translate(new LongArrayStringDecoder(new long[]{5734978009412094263L, 8300307981995049935L}).toString()), JOptionPane.ERROR_MESSAGE);
					attackField.grabFocus();
					compressorPanel.updateData();
					return;
				}
				// The attack value is kept as a float, unlike release and knee, which are
				// truncated to int.
				compressorPanel.compressor.setAttack(newValue, channelIndex, true);
				compressorPanel.updateData();
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(this, compressorPanel.compressor.localizer.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()), compressorPanel.compressor.localizer.translate(new LongArrayStringDecoder(new long[]{5734978009412094263L, 8300307981995049935L}).toString()), JOptionPane.ERROR_MESSAGE);
				compressorPanel.updateData();
				attackField.grabFocus();
				return;
			}
		} else if (e.getSource() == releaseField) {
			try {
				// Parsed as a float and then cut to int toward zero, so "12.9" becomes 12 and
				// "-0.5" becomes 0, which passes the range check.
				int newValue = (int)Float.parseFloat(releaseField.getText());
				if ((newValue < 0) || (newValue > 2000)) {
					JOptionPane.showMessageDialog(this, compressorPanel.compressor.localizer.translate(new LongArrayStringDecoder(new long[]{969038088743071354L, -4656346084928425678L, 8365540101626915066L, -2882165231178593473L, -6375043239185175225L}).toString()) + " 0.0 " + compressorPanel.compressor.localizer.translate(new LongArrayStringDecoder(new long[]{3460901049802149850L, 3852613749654530254L}).toString()) + " 2000.0", compressorPanel.compressor.localizer.translate(new LongArrayStringDecoder(new long[]{5734978009412094263L, 8300307981995049935L}).toString()), JOptionPane.ERROR_MESSAGE);
					releaseField.grabFocus();
					compressorPanel.updateData();
					return;
				}
				compressorPanel.compressor.setRelease(newValue, channelIndex, true);
				compressorPanel.updateData();
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(this, compressorPanel.compressor.localizer.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()), compressorPanel.compressor.localizer.translate(new LongArrayStringDecoder(new long[]{5734978009412094263L, 8300307981995049935L}).toString()), JOptionPane.ERROR_MESSAGE);
				compressorPanel.updateData();
				releaseField.grabFocus();
				return;
			}
		} else if (e.getSource() == kneeField) {
			try {
				// Same truncation as release: "3.7" becomes 3 before the 0 to 10 check.
				int newValue = (int)Float.parseFloat(kneeField.getText());
				if ((newValue < 0) || (newValue > 10)) {
					JOptionPane.showMessageDialog(this, compressorPanel.compressor.localizer.translate(new LongArrayStringDecoder(new long[]{969038088743071354L, -4656346084928425678L, 8365540101626915066L, -2882165231178593473L, -6375043239185175225L}).toString()) + " 0.0 " + compressorPanel.compressor.localizer.translate(new LongArrayStringDecoder(new long[]{3460901049802149850L, 3852613749654530254L}).toString()) + " 10.0", compressorPanel.compressor.localizer.translate(new LongArrayStringDecoder(new long[]{5734978009412094263L, 8300307981995049935L}).toString()), JOptionPane.ERROR_MESSAGE);
					kneeField.grabFocus();
					compressorPanel.updateData();
					return;
				}
				compressorPanel.compressor.setLookahead(newValue, channelIndex, true);
				compressorPanel.updateData();
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(this, compressorPanel.compressor.localizer.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()), compressorPanel.compressor.localizer.translate(new LongArrayStringDecoder(new long[]{5734978009412094263L, 8300307981995049935L}).toString()), JOptionPane.ERROR_MESSAGE);
				compressorPanel.updateData();
				kneeField.grabFocus();
				return;
			}
		} else if (e.getSource() == mixField) {
			try {
				float newValue = Float.parseFloat(mixField.getText());
				if ((newValue < 0) || (newValue > 100)) {
					// The mix field uses its own set of message and title strings instead of the
					// shared ones above.
					JOptionPane.showMessageDialog(this, compressorPanel.compressor.localizer.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString()) + " 0 " + compressorPanel.compressor.localizer.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString()) + " 100", compressorPanel.compressor.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
					mixField.grabFocus();
					compressorPanel.updateData();
					return;
				}
				compressorPanel.compressor.setAvgTime(newValue, channelIndex, true);
				compressorPanel.updateData();
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(this, compressorPanel.compressor.localizer.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()), compressorPanel.compressor.localizer.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
				// In this branch focus is taken before updateData, the reverse of the order used
				// by the other parse failures.
				mixField.grabFocus();
				compressorPanel.updateData();
				return;
			}
		} else if (e.getSource() == inputGainField) {
			try {
				float newValue = Float.parseFloat(inputGainField.getText());
				if ((newValue < -20) || (newValue > 20)) {
					JOptionPane.showMessageDialog(this, compressorPanel.compressor.localizer.translate(new LongArrayStringDecoder(new long[]{969038088743071354L, -4656346084928425678L, 8365540101626915066L, -2882165231178593473L, -6375043239185175225L}).toString()) + " -20.0 " + compressorPanel.compressor.localizer.translate(new LongArrayStringDecoder(new long[]{3460901049802149850L, 3852613749654530254L}).toString()) + " 20.0", compressorPanel.compressor.localizer.translate(new LongArrayStringDecoder(new long[]{5734978009412094263L, 8300307981995049935L}).toString()), JOptionPane.ERROR_MESSAGE);
					inputGainField.grabFocus();
					compressorPanel.updateData();
					return;
				}
				// Input gain takes the value in dB directly; the slider's tenth units are not
				// involved here.
				compressorPanel.compressor.setGain(newValue, channelIndex, true);
				compressorPanel.updateData();
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(this, compressorPanel.compressor.localizer.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()), compressorPanel.compressor.localizer.translate(new LongArrayStringDecoder(new long[]{5734978009412094263L, 8300307981995049935L}).toString()), JOptionPane.ERROR_MESSAGE);
				compressorPanel.updateData();
				inputGainField.grabFocus();
				return;
			}
		} else if (e.getSource() == outputGainField) {
			try {
				float newValue = Float.parseFloat(outputGainField.getText());
				if ((newValue < -20) || (newValue > 20)) {
					JOptionPane.showMessageDialog(this, compressorPanel.compressor.localizer.translate(new LongArrayStringDecoder(new long[]{969038088743071354L, -4656346084928425678L, 8365540101626915066L, -2882165231178593473L, -6375043239185175225L}).toString()) + " -20.0 " + compressorPanel.compressor.localizer.translate(new LongArrayStringDecoder(new long[]{3460901049802149850L, 3852613749654530254L}).toString()) + " 20.0", compressorPanel.compressor.localizer.translate(new LongArrayStringDecoder(new long[]{5734978009412094263L, 8300307981995049935L}).toString()), JOptionPane.ERROR_MESSAGE);
					outputGainField.grabFocus();
					compressorPanel.updateData();
					return;
				}
				compressorPanel.compressor.setMakeup(newValue, channelIndex, true);
				compressorPanel.updateData();
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(this, compressorPanel.compressor.localizer.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()), compressorPanel.compressor.localizer.translate(new LongArrayStringDecoder(new long[]{5734978009412094263L, 8300307981995049935L}).toString()), JOptionPane.ERROR_MESSAGE);
				compressorPanel.updateData();
				outputGainField.grabFocus();
				return;
			}
		} else if (e.getSource() == ratioSlider) {
			int pos = ratioSlider.getValue();
			float input = 1;
			float output = 1;
			if (pos > 90) {
				input = (pos - 80) / 10f;
				output = 1;
			} else if (pos < 90) {
				input = 1;
				output = (100 - pos) / 10f;
			}
			float inputWidth = Math.max(Math.min(input, 10), 1);
			float outputWidth = Math.max(Math.min(output, 10), 1);

			compressorPanel.compressor.setRatioAndWidth(inputWidth, outputWidth, channelIndex, selectedPoint, true);
		} else if (e.getSource() == thresholdSlider) {
			// The value the slider set is recorded, so a finer typed value that the slider only
			// shows truncated stays.
			compressorPanel.compressor.setThreshold(compressorPanel.compressor.getThreshold(channelIndex, selectedPoint), channelIndex, selectedPoint, true);
		} else if (e.getSource() == attackSlider) {
			// The stored attack, gain, makeup and avg-time values are re-recorded rather than read
			// from the slider, so a value typed into the field and not exactly on a slider step
			// survives.
			compressorPanel.compressor.setAttack(compressorPanel.compressor.getAttack(channelIndex), channelIndex, true);
		} else if (e.getSource() == releaseSlider) {
			// Release, balance and knee do record the slider's current value.
			compressorPanel.compressor.setRelease(releaseSlider.getValue(), channelIndex, true);
		} else if (e.getSource() == inputGainSlider) {
			compressorPanel.compressor.setGain(compressorPanel.compressor.getGain(channelIndex), channelIndex, true);
		} else if (e.getSource() == outputGainSlider) {
			compressorPanel.compressor.setMakeup(compressorPanel.compressor.getMakeup(channelIndex), channelIndex, true);
		} else if (e.getSource() == balanceSlider) {
			compressorPanel.compressor.setMix((float)balanceSlider.getValue() / 100f, channelIndex, true);
		} else if (e.getSource() == kneeSlider) {
			compressorPanel.compressor.setLookahead(kneeSlider.getValue(), channelIndex, true);
		} else if (e.getSource() == mixSlider) {
			compressorPanel.compressor.setAvgTime(compressorPanel.compressor.getAvgTime(channelIndex), channelIndex, true);
		}
		
	}

	/**
	 * Enter in a text field applies the value live with false; the later focusLost on that field
	 * records it with true. Buttons and radio buttons run their actions here, and all but remove
	 * share the updateData at the end.
	 */
	public final void actionPerformed(final ActionEvent e) 
	{
		if (e.getSource() == thresholdField) {
			try {
				float newValue = Float.parseFloat(thresholdField.getText());
				// An invalid value moves focus to the matching slider; the field then loses focus,
				// and its focusLost branch shows the error dialog and takes focus back.
				if ((newValue < -50) || (newValue > 0)) {
					thresholdSlider.grabFocus();
					return;
				}
				// A valid threshold is sent with false, and this branch returns after its own
				// updateData instead of reaching the shared one.
				compressorPanel.compressor.setThreshold(newValue, channelIndex, selectedPoint, false);
				compressorPanel.updateData();
				return;
			} catch (NumberFormatException ex) {
				thresholdSlider.grabFocus();
				return;
			}
		} else if (e.getSource() == attackField) {
			try {
				float newValue = Float.parseFloat(attackField.getText());
				if ((newValue < 0) || (newValue > 200)) {
					attackSlider.grabFocus();
					return;
				}
				compressorPanel.compressor.setAttack(newValue, channelIndex, false);
				compressorPanel.updateData();
				return;
			} catch (NumberFormatException ex) {
				attackSlider.grabFocus();
				return;
			}
		} else if (e.getSource() == releaseField) {
			try {
				int newValue = (int)Float.parseFloat(releaseField.getText());
				if ((newValue < 0) || (newValue > 2000)) {
					releaseSlider.grabFocus();
					return;
				}
				compressorPanel.compressor.setRelease(newValue, channelIndex, false);
				compressorPanel.updateData();
				return;
			} catch (NumberFormatException ex) {
				releaseSlider.grabFocus();
				return;
			}
		} else if (e.getSource() == inputGainField) {
			try {
				float newValue = Float.parseFloat(inputGainField.getText());
				if ((newValue < -20) || (newValue > 20)) {
					inputGainSlider.grabFocus();
					return;
				}
				compressorPanel.compressor.setGain(newValue, channelIndex, false);
				compressorPanel.updateData();
				return;
			} catch (NumberFormatException ex) {
				inputGainSlider.grabFocus();
				return;
			}
		} else if (e.getSource() == outputGainField) {
			try {
				float newValue = Float.parseFloat(outputGainField.getText());
				if ((newValue < -20) || (newValue > 20)) {
					outputGainSlider.grabFocus();
					return;
				}
				compressorPanel.compressor.setMakeup(newValue, channelIndex, false);
				compressorPanel.updateData();
				return;
			} catch (NumberFormatException ex) {
				outputGainSlider.grabFocus();
				return;
			}
		} else if (e.getSource() == kneeField) {
			try {
				int newValue = (int)Float.parseFloat(kneeField.getText());
				if ((newValue < 0) || (newValue > 10)) {
					kneeSlider.grabFocus();
					return;
				}
				compressorPanel.compressor.setLookahead(newValue, channelIndex, false);
				compressorPanel.updateData();
				return;
			} catch (NumberFormatException ex) {
				kneeSlider.grabFocus();
				return;
			}
		} else if (e.getSource() == mixField) {
			try {
				float newValue = Float.parseFloat(mixField.getText());
				if ((newValue < 0) || (newValue > 100)) {
					mixSlider.grabFocus();
					return;
				}
				compressorPanel.compressor.setAvgTime(newValue, channelIndex, false);
				compressorPanel.updateData();
				return;
			} catch (NumberFormatException ex) {
				mixSlider.grabFocus();
				return;
			}
		} else if (e.getSource() == disableRadio) {
			// The detector mode is 0 here and 1 below; the third argument is the current
			// suppressEvents value.
			compressorPanel.compressor.setDetector(0, channelIndex, suppressEvents);
			disableRadio.setSelected(true);
			enableRadio.setSelected(false);
			// The mix field and slider are only usable while detector mode 1 is chosen.
			mixField.setEnabled(false);
			mixSlider.setEnabled(false);
		} else if (e.getSource() == enableRadio) {
			compressorPanel.compressor.setDetector(1, channelIndex, suppressEvents);
			disableRadio.setSelected(false);
			enableRadio.setSelected(true);
			mixField.setEnabled(true);
			mixSlider.setEnabled(true);
		} else if (e.getSource() == removeButton) {
			// The first and last points can't be removed; for a 4-point curve, indices 0 and 3
			// show the error dialog.
			if ((selectedPoint == 0) || (selectedPoint == compressorPanel.compressor.getNumPoints(channelIndex) - 1)) {
				JOptionPane.showMessageDialog(this, compressorPanel.compressor.localizer.translate(new LongArrayStringDecoder(new long[]{3535085858796850906L, 468873914796230699L, -365643319058789785L, 4725084580606990357L}).toString()), compressorPanel.compressor.localizer.translate(new LongArrayStringDecoder(new long[]{-536257207231448030L, -546883060990887431L}).toString()), JOptionPane.ERROR_MESSAGE);
				return;
			}
			// The third argument copies the removal to linked channels when the stereo link box is
			// ticked.
			compressorPanel.compressor.removePoint(channelIndex, selectedPoint, stereoLinkBox.isSelected(), true);
			// Keeps the selection off the new last point: with 4 points and point 2 selected, 3
			// points remain and 2 >= 2 moves the selection to 1. With point 1 selected it stays 1,
			// which is now the point that followed the removed one.
			if (selectedPoint >= compressorPanel.compressor.getNumPoints(channelIndex) - 1) {selectedPoint--;}
			// The newly selected point is marked enabled on channels 0 to 2 when linked, or only
			// on this channel otherwise.
			if (stereoLinkBox.isSelected()) {
				for (int i = 0; i < 3; i++) {
					compressorPanel.compressor.setEnabled(true, i, selectedPoint);
				}
			} else {
				compressorPanel.compressor.setEnabled(true, channelIndex, selectedPoint);
			}
			compressorPanel.updateData();
			// Returns after its own updateData, skipping the shared call below.
			return;
		} else if (e.getSource() == resetButton) {
			// Removes the inner points from the highest index down, leaving only the first and
			// last.
			for (int i = compressorPanel.compressor.getNumPoints(channelIndex) - 2; i > 0; i--) {
				// The last argument is true when i is the current count minus 2. With 5 points: i
				// = 3 with count 5, then i = 2 with count 4, then i = 1 with count 3, so it is
				// true on each pass whenever each call drops the count by one.
				compressorPanel.compressor.removePoint(channelIndex, i, stereoLinkBox.isSelected(), (i == compressorPanel.compressor.getNumPoints(channelIndex) - 2));
			}
			// Point 0 is reset to threshold -50 and disabled, point 1 to threshold 0 and enabled,
			// both with widths 1 and 1. When linked this is done for channels 0 to 2, otherwise
			// only for this channel.
			if (stereoLinkBox.isSelected()) {
				for (int i = 0; i < 3; i++) {
					compressorPanel.compressor.setRatioAndWidth(1, 1, i, 0, false);
					compressorPanel.compressor.setThreshold(-50, i, 0, false);
					compressorPanel.compressor.setEnabled(false, i, 0);
					compressorPanel.compressor.setRatioAndWidth(1, 1, i, 1, false);
					compressorPanel.compressor.setThreshold(0, i, 1, false);
					compressorPanel.compressor.setEnabled(true, i, 1);
				}
			} else {
				compressorPanel.compressor.setRatioAndWidth(1, 1, channelIndex, 0, false);
				compressorPanel.compressor.setThreshold(-50, channelIndex, 0, false);
				compressorPanel.compressor.setEnabled(false, channelIndex, 0);
				compressorPanel.compressor.setRatioAndWidth(1, 1, channelIndex, 1, false);
				compressorPanel.compressor.setThreshold(0, channelIndex, 1, false);
				compressorPanel.compressor.setEnabled(true, channelIndex, 1);
			
			}
		} else {
			// Events from any other source end here without calling updateData.
			return;
		}

		// Reached only from the radio buttons and the reset button.
		compressorPanel.updateData();
		
	}

	/**
	 * Copies the state of either check box to the matching box on all three panels in bandPanels.
	 * setSelected only fires an item event on boxes whose state actually changes, so each changed
	 * sibling runs this handler once more with its own suppressEvents.
	 */
	public final void itemStateChanged (final ItemEvent e) 
	{
		if (e.getSource() == stereoLinkBox) {
			// Passes this panel's suppressEvents, which is false the first time and true after any
			// earlier check box change on this panel.
			compressorPanel.compressor.setLinked(stereoLinkBox.isSelected(), channelIndex, suppressEvents);
			suppressEvents = false;
			// Panels whose box already matches get no event, so the copying stops after one round.
			for (int i = 0; i < 3; i++) {
				compressorPanel.bandPanels[i].stereoLinkBox.setSelected(stereoLinkBox.isSelected());
			}
			compressorPanel.updateData();
			suppressEvents = true;
		} else if (e.getSource() == midSideBox) {
			// While mid/side is ticked the stereo link box on every panel is disabled; unticking
			// enables it again.
			suppressEvents = false;
			for (int i = 0; i < 3; i++) {
				compressorPanel.bandPanels[i].midSideBox.setSelected(midSideBox.isSelected());
				if (compressorPanel.bandPanels[i].midSideBox.isSelected()) {
					compressorPanel.bandPanels[i].stereoLinkBox.setEnabled(false);
				} else {
					compressorPanel.bandPanels[i].stereoLinkBox.setEnabled(true);
				}
			}
			// Always passes true, unlike setLinked, which passes suppressEvents.
			compressorPanel.compressor.setMono(midSideBox.isSelected(), channelIndex, true);
			compressorPanel.updateData();
			suppressEvents = true;
		}
		
	}

	public final void mouseExited (final MouseEvent e) {
	}

	public final void mouseEntered (final MouseEvent e) {
	}

	/**
	 * Ends a drag started in mousePressed; later drags do nothing until a new press selects a
	 * point.
	 */
	public final void mouseReleased (final MouseEvent e) {
		dragging = false;
	}

	/**
	 * Handles a press on the curve view in three passes. First it looks for a point within 3
	 * pixels in both axes and selects it. Then it looks for a point within 3 pixels horizontally
	 * and sets its slope from the mouse height. Otherwise it adds a new point. Each pass makes one
	 * point enabled and the rest disabled, sets selectedPoint and starts dragging.
	 */
	public final void mousePressed (final MouseEvent e) 
	{
		if (e.getSource() == curveView) {
			Rectangle currentSize = curveView.getBounds();
			// Presses are ignored outside the plot plus a 2-pixel margin: with width 416, height
			// 232 and marginLeft 40, x must be in 38 to 402 and y in 14 to 218.
			if ((e.getX() < curveView.marginLeft - 2) || (e.getX() > currentSize.width - 16 + 2)) {return;}
			if ((e.getY() > currentSize.height - 16 + 2) || (e.getY() < 14)) {return;}
			// Output level in dB at point 0 is makeup minus 50; each later point adds its
			// threshold step times width over ratio.
			float currentOutput = -50 + compressorPanel.compressor.getMakeup(channelIndex);
			for (int i = 0; i < compressorPanel.compressor.getNumPoints(channelIndex); i++) {
				float thresholdPos = compressorPanel.compressor.getThreshold(channelIndex, i);
				// Threshold to x: with width 416 and marginLeft 40 the plot is 360 wide, so -50
				// maps to x 40, -25 to 220 and 0 to 400.
				float inputXPos = curveView.marginLeft - (currentSize.width - curveView.marginLeft - 16) * (thresholdPos - -50) / -50;
				if (i > 0) {
					// Example: makeup 0, point 1 at -20 with width 1 and ratio 1 gives -50 + 30 =
					// -20; a point 2 at 0 with width 1 and ratio 2 then gives -20 + 20 / 2 = -10.
					currentOutput += (compressorPanel.compressor.getThreshold(channelIndex, i) - compressorPanel.compressor.getThreshold(channelIndex, i - 1)) * compressorPanel.compressor.getWidth(channelIndex, i) / compressorPanel.compressor.getRatio(channelIndex, i);
				}
				// Despite its name this is a y coordinate: with height 232 the plot is 200 high,
				// so output -50 maps to y 216, -25 to 116 and 0 to 16.
				float outputXPos = 16 + (currentSize.height - 32) + (currentSize.height - 32) * (currentOutput - -50) / -50;

				// is mouse on top of an existing point?
				if ((e.getX() > inputXPos - 3) && (e.getX() < inputXPos + 3) && (e.getY() > outputXPos - 3) && (e.getY() < outputXPos + 3)) 
				{
					// The hit point becomes enabled and all others are disabled below, so exactly
					// one point per channel is marked enabled after this pass.
					compressorPanel.compressor.setEnabled(true, channelIndex, i);
					// Thresholds of the first and last points are fixed, so their threshold field
					// and slider are disabled.
					if ((i == 0) || (i == compressorPanel.compressor.getNumPoints(channelIndex) - 1)) {
						thresholdSlider.setEnabled(false);
						thresholdField.setEnabled(false);
					} else {
						thresholdSlider.setEnabled(true);
						thresholdField.setEnabled(true);
					}
					// Point 0 has no segment before it, so its ratio slider is disabled.
					if (i == 0) {
						ratioSlider.setEnabled(false);
					} else {
						ratioSlider.setEnabled(true);
					}
					if (stereoLinkBox.isSelected()) {
						for (int j = 0; j < 3; j++) {
							compressorPanel.compressor.setEnabled(true, j, i);
						}
					}
					// Every other point is disabled on this channel, and when linked also on
					// channels 0 to 2.
					for (int j = 0; j < compressorPanel.compressor.getNumPoints(channelIndex); j++) {
						if (j != i) {
							// do grays
							compressorPanel.compressor.setEnabled(false, channelIndex, j);
							if (stereoLinkBox.isSelected()) {
								for (int k = 0; k < 3; k++) {
									compressorPanel.compressor.setEnabled(false, k, j);
								}
							}
						}
					}
					// Linked panels are given the same selected index so their point-level setters
					// address the same point.
					selectedPoint = i;
					if (stereoLinkBox.isSelected()) {
						for (int j = 0; j < 3; j++) {
							compressorPanel.bandPanels[j].selectedPoint = i;
						}
					}
					// Lets mouseDragged move this point until the mouse is released.
					dragging = true;
					compressorPanel.updateData();
					return;
				}
			}
					
			// if not hovering over an enabled point,
			//  is mouse hovering over existing threshold point?
			for (int i = 0; i < compressorPanel.compressor.getNumPoints(channelIndex); i++) {
				// Second pass: only the x position is tested, so a press anywhere in a point's
				// column picks that point.
				float thresholdPos = compressorPanel.compressor.getThreshold(channelIndex, i);
				float inputXPos = curveView.marginLeft - (currentSize.width - curveView.marginLeft - 16) * (thresholdPos - -50) / -50;
				if ((e.getX() > inputXPos - 3) && (e.getX() < inputXPos + 3)) {
					// Pressing in the column of point 0 does nothing, since point 0 has no slope
					// to set.
					if (i == 0) {return;}
					// Threshold of the point before, the left end of the segment whose slope is
					// set.
					float currentPrevious = compressorPanel.compressor.getThreshold(channelIndex, i - 1);
					compressorPanel.compressor.setEnabled(true, channelIndex, i);
					if (stereoLinkBox.isSelected()) {
						for (int j = 0; j < 3; j++) {
							compressorPanel.compressor.setEnabled(true, j, i);
						}
					}
					for (int j = 0; j < compressorPanel.compressor.getNumPoints(channelIndex); j++) {
						if (j != i) {
							// do grays
							compressorPanel.compressor.setEnabled(false, channelIndex, j);
							if (stereoLinkBox.isSelected()) {
								for (int k = 0; k < 3; k++) {
									compressorPanel.compressor.setEnabled(false, k, j);
								}
							}
						}
					}
					selectedPoint = i;
					if (stereoLinkBox.isSelected()) {
						for (int j = 0; j < 3; j++) {
							compressorPanel.bandPanels[j].selectedPoint = i;
						}
					}
					// Mouse y to dB, the inverse of the y mapping above: with height 232, y 116
					// gives -25 and y 16 gives 0.
					float newThreshold = -50 + (e.getY() - 16 - (currentSize.height - 32)) * -50f / (currentSize.height - 32);
					// Output level at point i - 1, summed the same way as in the first pass.
					float input = compressorPanel.compressor.getMakeup(channelIndex) + -50;
					for (int j = 1; j < i; j++) {
						input += (compressorPanel.compressor.getThreshold(channelIndex, j) - compressorPanel.compressor.getThreshold(channelIndex, j - 1)) * compressorPanel.compressor.getWidth(channelIndex, j) / compressorPanel.compressor.getRatio(channelIndex, j);
					}
					// The new output can't be lower than the previous point's output, so the
					// segment never slopes downward.
					float output = Math.max(input, newThreshold);
					float width = 10;
					if (output == input) {
						width = 10;
					} else {
						// Input span over output span: previous -50, point -20, input -50 and
						// mouse at -35 give 30 / 15 = 2. If the mouse is at or below the input
						// level, width stays 10.
						width = (thresholdPos - currentPrevious) / (output - input);
					}
					float widthInput = 1;
					// A width below 1 moves to the second value: mouse at 0 gives 30 / 50 = 0.6,
					// so widthInput becomes 1 / 0.6 ≈ 1.67 and width becomes 1.
					if (width < 1) {
						widthInput = 1 / width;
						width = 1;
					}
					// Both results are kept in 1 to 10, the same range the ratio slider produces.
					width = Math.max(Math.min(width, 10), 1);
					widthInput = Math.max(Math.min(widthInput, 10), 1);
					// Recorded with true for this channel; linked channels 0 to 2 then get the
					// same widths with false.
					compressorPanel.compressor.setRatioAndWidth(width, widthInput, channelIndex, i, true);
					if (stereoLinkBox.isSelected()) {
						for (int j = 0; j < 3; j++) {
							compressorPanel.compressor.setRatioAndWidth(width, widthInput, j, i, false);
						}
					}
					dragging = true;
					compressorPanel.updateData();
					return;
				}
			}
			
			// if not, create new one
			float thresholdPos = -50 - (e.getX() - curveView.marginLeft) * -50f / (currentSize.width - curveView.marginLeft - 16);
			// Third pass, new point: x maps to a threshold, so x 220 gives -25 with the example
			// sizes, and y to an output level as above.
			float newThreshold = -50 + (e.getY() - 16 - (currentSize.height - 32)) * -50f / (currentSize.height - 32);
			// Starts at 1 and advances while the new threshold is not below point index; it stops
			// at the first point to its right and carries the output level at index - 1.
			int index = 1;
			float input = -50 + compressorPanel.compressor.getMakeup(channelIndex);
			// find where it belongs
			while (index < compressorPanel.compressor.getNumPoints(channelIndex)) {
				if (thresholdPos < compressorPanel.compressor.getThreshold(channelIndex, index)) {
					break;
				}
				input += (compressorPanel.compressor.getThreshold(channelIndex, index) - compressorPanel.compressor.getThreshold(channelIndex, index - 1)) * compressorPanel.compressor.getWidth(channelIndex, index) / compressorPanel.compressor.getRatio(channelIndex, index);
				index++;
			}
			// Left neighbour of the new point, used for the input span as in the second pass.
			float currentPrevious = compressorPanel.compressor.getThreshold(channelIndex, index - 1);
			float output = Math.max(input, newThreshold);
			float width = 10;
			if (output == input) {
				width = 10;
			} else {
				width = (thresholdPos - currentPrevious) / (output - input);
			}
			float widthInput = 1;
			if (width < 1) {
				widthInput = 1 / width;
				width = 1;
			}
			width = Math.max(Math.min(width, 10), 1);
			widthInput = Math.max(Math.min(widthInput, 10), 1);

			// make new point active
			for (int j = 0; j < compressorPanel.compressor.getNumPoints(channelIndex); j++) {
				// Every point is disabled first, on channels 0 to 2 when linked, so the enabled
				// point found after addPoint is the one addPoint marks enabled.
				compressorPanel.compressor.setEnabled(false, channelIndex, j);
				if (stereoLinkBox.isSelected()) {
					for (int k = 0; k < 3; k++) {
						compressorPanel.compressor.setEnabled(false, k, j);
					}
				}
			}
			// Passes the link state so the point is also added to linked channels.
			compressorPanel.compressor.addPoint(thresholdPos, width, widthInput, true, channelIndex, stereoLinkBox.isSelected(), true);
			// Takes the first enabled point as the selection and copies the index to the three
			// panels when linked.
			for (int i = 0; i < compressorPanel.compressor.getNumPoints(channelIndex); i++) {
				if (!compressorPanel.compressor.isEnabled(channelIndex, i)) {continue;}
				selectedPoint = i;
				if (stereoLinkBox.isSelected()) {
					for (int j = 0; j < 3; j++) {
						compressorPanel.bandPanels[j].selectedPoint = i;
					}
				}
				break;
			}
			// A drag right after creating a point moves that point.
			dragging = true;
			compressorPanel.updateData();
		}
	}

	public final void mouseClicked (final MouseEvent e) {
	}

	public final void mouseMoved (final MouseEvent e) {
	}

	/**
	 * Moves the selected point while dragging, turning the mouse x into its threshold and the
	 * mouse y into the slope from the previous point, using the same sums and formulas as
	 * mousePressed.
	 */
	public final void mouseDragged (final MouseEvent e) {
		if (e.getSource() != curveView) {return;}
		if (!dragging) {return;}
		// Point 0 is never moved by dragging.
		if (selectedPoint == 0) {return;}
		Rectangle currentSize = curveView.getBounds();
		// With the example sizes, x 220 gives -25; this value is clamped to -50 to 0 further down.
		float thresholdPos = -50 - (e.getX() - curveView.marginLeft) * -50f / (currentSize.width - curveView.marginLeft - 16);
		int index = 1;
		float newThreshold = -50 + (e.getY() - 16 - (currentSize.height - 32)) * -50f / (currentSize.height - 32);
		float input = compressorPanel.compressor.getMakeup(channelIndex) + -50;
		// accumulate the output level up to the selected point
		while (index < selectedPoint) {
			// Output level at selectedPoint - 1; the loop stops with index equal to selectedPoint.
			input += (compressorPanel.compressor.getThreshold(channelIndex, index) - compressorPanel.compressor.getThreshold(channelIndex, index - 1)) * compressorPanel.compressor.getWidth(channelIndex, index) / compressorPanel.compressor.getRatio(channelIndex, index);
			index++;
		}
		// Left neighbour of the selected point.
		float currentPrevious = compressorPanel.compressor.getThreshold(channelIndex, index - 1);
		float output = Math.max(input, newThreshold);
		float width = 10;
		if (output == input) {
			width = 10;
		} else {
			width = (thresholdPos - currentPrevious) / (output - input);
		}
		float widthInput = 1;
		if (width < 1) {
			widthInput = 1 / width;
			width = 1;
		}
		width = Math.max(Math.min(width, 10), 1);
		widthInput = Math.max(Math.min(widthInput, 10), 1);
		// The threshold is clamped here before movePoint, so drags past the plot edges pin the
		// point at -50 or 0.
		thresholdPos = Math.max(Math.min(thresholdPos, 0), -50);
		
		if (selectedPoint == 0) {
			compressorPanel.compressor.setRatioAndWidth(width, widthInput, channelIndex, 0, false);
		} else {
			// Has no break, so selectedPoint ends on the last enabled point, copied to the three
			// panels when linked.
			for (int i = 0; i < compressorPanel.compressor.getNumPoints(channelIndex); i++) {
				if (!compressorPanel.compressor.isEnabled(channelIndex, i)) {continue;}
				selectedPoint = i;
				if (stereoLinkBox.isSelected()) {
					for (int j = 0; j < 3; j++) {
						compressorPanel.bandPanels[j].selectedPoint = i;
					}
				}
			}
			// Moves the point and updates its widths, also on linked channels when the link box is
			// ticked.
			compressorPanel.compressor.movePoint(thresholdPos, width, widthInput, true, channelIndex, selectedPoint, stereoLinkBox.isSelected(), true);
		}
		// Scans again after the move because movePoint can change which index is enabled, and
		// keeps selectedPoint on that point.
		for (int i = 0; i < compressorPanel.compressor.getNumPoints(channelIndex); i++) {
			if (!compressorPanel.compressor.isEnabled(channelIndex, i)) {continue;}
			selectedPoint = i;
			if (stereoLinkBox.isSelected()) {
				for (int j = 0; j < 3; j++) {
					compressorPanel.bandPanels[j].selectedPoint = i;
				}
			}
		}
		// Called once per drag event after the point has moved.
		compressorPanel.updateData();
	}
	
}
