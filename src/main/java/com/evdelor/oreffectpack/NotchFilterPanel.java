/*
 * Builds the Swing editor for a NotchFilter: a response graph sits above three rows, each pairing
 * a text field with a logarithmic 20 Hz to 20 kHz slider for the filter's frequency, width and
 * depth, plus a Q readout and a link check box. The panel is the listener for its own controls.
 * Dragging a slider or pressing Enter in a field writes a provisional value into the filter with a
 * false flag; focus loss on that field or slider parses the field text again and writes it with a
 * true flag. When filter.linked is set, each write refreshes the other two rows from the filter,
 * and a write with the true flag also resets their base values. updateData pulls every value from
 * the filter back into the controls, and right-clicking the first or third row opens a menu that
 * switches one of the filter's automations on or off.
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
 * One object serves as action, focus, item, mouse and change listener for all its controls, so
 * every handler tells the sources apart by reference comparison against the fields below. Sources
 * that match no branch are ignored.
 */
public class NotchFilterPanel extends javax.swing.JPanel implements EffectPanelInterface, ActionListener, FocusListener, ItemListener, MouseListener, ChangeListener {
	/**
	 * The first slider and field edit filter.frequency, the second pair edits filter.width and the
	 * third pair edits filter.depth. Each slider holds an int from 0 to 1000 on the log scale, and
	 * each field holds text that the handlers parse as a float.
	 */
	JSlider firstFreqSlider;
	JTextField firstFreqField;
	JSlider secondFreqSlider;
	JTextField secondFreqField;
	JSlider thirdFreqSlider;
	JTextField thirdFreqField;
	private JCheckBox hiddenCheckBox;
	/**
	 * Shows the Q value with two decimal places. The text and drag paths compute it as
	 * frequency/depth, while the slider and updateData paths call filter.getQuality().
	 */
	private JLabel qValueLabel;
	/**
	 * Mirrors filter.linked. When it is set, a change to any one row makes the handlers reload the
	 * other two rows from the filter.
	 */
	JCheckBox linkCheckBox;
	private ResponseGraphPanel graph;
	private JPopupMenu popupMenu;
	private JMenuItem enableItem;
	private JMenuItem disableItem;
	/**
	 * The automation that the popup menu acts on. showPopup sets it each time the menu opens, so
	 * the enable and disable items always act on the row that was right-clicked. It stays null
	 * until the first popup.
	 */
	private Automation automation;
	/**
	 * The filter that all handlers write into. After each write they clear filter.ready.
	 */
	NotchFilter filter;
	AudioFormat format;
	public static final float[] frequencies = new float[] {40.0f, 80.0f, 165.0f, 330.0f, 665.0f, 1340.0f, 2700.0f, 5430.0f, 11000.0f, 22000.0f};
	
	/**
	 * Builds the controls and then loads them from the filter. Until this.filter is assigned near
	 * the end, the parameter shadows the null field, so the graph and the translated strings use
	 * the parameter. updateData must therefore run after that assignment.
	 */
	public NotchFilterPanel(NotchFilter filter, AudioFormat format) {
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(gridbag);
		JPanel subPanel;
		GridBagLayout subPanelGridbag;
		GridBagConstraints subPanelC;
		// The graph gets both this panel and the filter. The handlers repaint it after they change
		// a value.
		graph = new ResponseGraphPanel(this, filter);
		graph.setPreferredSize(new Dimension(100, 150));
		c.gridx = 0;
		c.gridy = 0;
		// Both the graph and the control sub-panel later use weighty 1.0, so GridBagLayout splits
		// extra height between the two rows equally. weightx 1.0 lets both widen with the panel.
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		// setConstraints stores a copy of the constraints, so the same GridBagConstraints object
		// can be changed and reused for the next cell without disturbing this one.
		gridbag.setConstraints(graph, c);
		add(graph);
		
		subPanel = new JPanel();
		subPanelGridbag = new GridBagLayout();
		subPanelC = new GridBagConstraints();
		subPanel.setLayout(subPanelGridbag);
		
		// Every visible string is built from a LongArrayStringDecoder and then passed through
		// filter.settings.translate. Column 0 of the sub-panel holds these row captions.
		JLabel label = new JLabel(filter.settings.translate(new LongArrayStringDecoder(new long[] {-3369777502563769149L, 1128426556035225881L, 5929170833830518852L}).toString()));
		subPanelC.gridx = 0;
		subPanelC.gridy = 0;
		subPanelC.weightx = 0.0;
		subPanelC.weighty = 0.0;
		subPanelC.anchor = GridBagConstraints.NORTHWEST;
		subPanelC.fill = GridBagConstraints.HORIZONTAL;
		subPanelGridbag.setConstraints(label, subPanelC);
		subPanel.add(label);
		
		// The field is five columns wide. Enter goes to actionPerformed, losing focus goes to
		// focusLost, and right-clicks go to showPopup for the automation menu.
		firstFreqField = new JTextField(5);
		firstFreqField.addActionListener(this);
		firstFreqField.addFocusListener(this);
		firstFreqField.addMouseListener(this);
		firstFreqField.setToolTipText(filter.settings.translate(new LongArrayStringDecoder(new long[] {-2220691819187321689L, -1075289822275690694L, 1156732450700181499L, -804752591402611942L}).toString()));
		subPanelC.gridx = 1;
		// Fields in column 1 get a 5-pixel left gap. The caption cells reset it to 0 because the
		// shared constraints object keeps the last value set.
		subPanelC.insets.left = 5;
		subPanelGridbag.setConstraints(firstFreqField, subPanelC);
		subPanel.add(firstFreqField);
		
		Hashtable<Integer, SmallLabel> sliderHash = new Hashtable<Integer, SmallLabel>();
		// The labels are placed by the inverse of the slider mapping, f = 20·1000^(v/1000). For
		// example, v = 200 gives 20·1000^0.2 ≈ 79.6 Hz, shown as "80", and v = 800 gives about
		// 5024 Hz, shown as "5k". The same table is shared by all three sliders.
		sliderHash.put(new Integer(0), new SmallLabel("20"));
		sliderHash.put(new Integer(200), new SmallLabel("80"));
		sliderHash.put(new Integer(400), new SmallLabel("330"));
		sliderHash.put(new Integer(600), new SmallLabel("1.3k"));
		sliderHash.put(new Integer(800), new SmallLabel("5k"));
		sliderHash.put(new Integer(1000), new SmallLabel("20k"));
		// sliders map 20 Hz .. 20 kHz logarithmically onto 0 .. 1000
		firstFreqSlider = new JSlider(JSlider.HORIZONTAL, 
			      (int)(1000.0*Math.log(20.0/20.0)/Math.log(1000.0)), (int)(1000.0*Math.log(20000.0/20.0)/Math.log(1000.0)), 0);
		// One major tick of 200 steps is a frequency factor of 1000^0.2 ≈ 3.98. One minor tick of
		// 50 steps is about 1.41.
		firstFreqSlider.setMajorTickSpacing(200);
		firstFreqSlider.setMinorTickSpacing(50);
		firstFreqSlider.setPaintTicks(true);
		firstFreqSlider.setPaintLabels(true);
		firstFreqSlider.setLabelTable(sliderHash);
		// Slider movement goes to stateChanged, which reacts only while this slider has focus.
		// When the slider loses focus, focusLost commits the value then shown in the matching
		// field.
		firstFreqSlider.addChangeListener(this);
		firstFreqSlider.addFocusListener(this);
		firstFreqSlider.addMouseListener(this);
		firstFreqSlider.setToolTipText(filter.settings.translate(new LongArrayStringDecoder(new long[] {-2220691819187321689L, -1075289822275690694L, 1156732450700181499L, -804752591402611942L}).toString()));
		// Sliders sit in column 2 with weightx 1.0, so they take all the extra width while
		// captions and fields keep their preferred size.
		subPanelC.gridx = 2;
		subPanelC.weightx = 1.0;
		subPanelGridbag.setConstraints(firstFreqSlider, subPanelC);
		subPanel.add(firstFreqSlider);
		
		label = new JLabel(filter.settings.translate(new LongArrayStringDecoder(new long[] {-1531189646264204453L, 2937081276297818901L, -6242925983857937113L}).toString()));
		subPanelC.gridx = 0;
		subPanelC.gridy = 1;
		subPanelC.weightx = 0.0;
		subPanelC.insets.left = 0;
		// This top gap is never reset, so every row after the first is spaced 5 pixels from the
		// one above.
		subPanelC.insets.top = 5;
		subPanelGridbag.setConstraints(label, subPanelC);
		subPanel.add(label);
		
		// The second row gets no mouse listener on its field or slider, so right-clicks there
		// never reach showPopup. showPopup would also ignore them.
		secondFreqField = new JTextField(5);
		secondFreqField.addActionListener(this);
		secondFreqField.addFocusListener(this);
		secondFreqField.setToolTipText(filter.settings.translate(new LongArrayStringDecoder(new long[] {-6987167622568232375L, 2506025008928044733L, 1158492834250267746L, -4303732371659316846L, 248957009005860333L}).toString()));
		subPanelC.gridx = 1;
		subPanelC.insets.left = 5;
		subPanelGridbag.setConstraints(secondFreqField, subPanelC);
		subPanel.add(secondFreqField);
		
		secondFreqSlider = new JSlider(JSlider.HORIZONTAL, 
			    (int)(1000.0*Math.log(20.0/20.0)/Math.log(1000.0)), (int)(1000.0*Math.log(20000.0/20.0)/Math.log(1000.0)), 0);
		secondFreqSlider.setMajorTickSpacing(200);
		secondFreqSlider.setMinorTickSpacing(50);
		secondFreqSlider.setPaintTicks(true);
		secondFreqSlider.setPaintLabels(true);
		secondFreqSlider.setLabelTable(sliderHash);
		secondFreqSlider.addChangeListener(this);
		secondFreqSlider.addFocusListener(this);
		secondFreqSlider.setToolTipText(filter.settings.translate(new LongArrayStringDecoder(new long[] {-6987167622568232375L, 2506025008928044733L, 1158492834250267746L, -4303732371659316846L, 248957009005860333L}).toString()));
		subPanelC.gridx = 2;
		subPanelC.weightx = 1.0;
		subPanelGridbag.setConstraints(secondFreqSlider, subPanelC);
		subPanel.add(secondFreqSlider);

		label = new JLabel(filter.settings.translate(new LongArrayStringDecoder(new long[] {6942753529055231791L, 342024230056353275L, 3862092896562987041L}).toString()));
		subPanelC.gridx = 0;
		subPanelC.gridy = 2;
		subPanelC.weightx = 0.0;
		subPanelC.insets.left = 0;
		subPanelGridbag.setConstraints(label, subPanelC);
		subPanel.add(label);
		
		thirdFreqField = new JTextField(5);
		thirdFreqField.addActionListener(this);
		thirdFreqField.addFocusListener(this);
		thirdFreqField.addMouseListener(this);
		thirdFreqField.setToolTipText(filter.settings.translate(new LongArrayStringDecoder(new long[] {-5095457933411649119L, -6443601284130612443L, 3056881246924109930L, 6340347632360482406L, -6522946968223644136L, 7522992391604770426L}).toString()));
		subPanelC.gridx = 1;
		subPanelC.insets.left = 5;
		subPanelGridbag.setConstraints(thirdFreqField, subPanelC);
		subPanel.add(thirdFreqField);
		
		thirdFreqSlider = new JSlider(JSlider.HORIZONTAL, 
			      (int)(1000.0*Math.log(20.0/20.0)/Math.log(1000.0)), (int)(1000.0*Math.log(20000.0/20.0)/Math.log(1000.0)), 0);
		thirdFreqSlider.setMajorTickSpacing(200);
		thirdFreqSlider.setMinorTickSpacing(50);
		thirdFreqSlider.setPaintTicks(true);
		thirdFreqSlider.setPaintLabels(true);
		thirdFreqSlider.setLabelTable(sliderHash);
		thirdFreqSlider.addChangeListener(this);
		thirdFreqSlider.addFocusListener(this);
		thirdFreqSlider.addMouseListener(this);
		thirdFreqSlider.setToolTipText(filter.settings.translate(new LongArrayStringDecoder(new long[] {-5095457933411649119L, -6443601284130612443L, 3056881246924109930L, 6340347632360482406L, -6522946968223644136L, 7522992391604770426L}).toString()));
		subPanelC.gridx = 2;
		subPanelC.weightx = 1.0;
		subPanelGridbag.setConstraints(thirdFreqSlider, subPanelC);
		subPanel.add(thirdFreqSlider);
		
		label = new JLabel(filter.settings.translate(new LongArrayStringDecoder(new long[] {8912694684864055816L, 718995476511557510L}).toString()));
		subPanelC.gridx = 0;
		subPanelC.gridy = 3;
		subPanelC.insets.left = 0;
		subPanelGridbag.setConstraints(label, subPanelC);
		subPanel.add(label);
		
		// Holds spaces until updateData writes the first Q value. It is placed in the field column
		// of the last row.
		qValueLabel = new JLabel("       ");
		qValueLabel.setToolTipText(filter.settings.translate(new LongArrayStringDecoder(new long[] {5917206549635808653L, -1739886721408143036L, -470834652270654950L, 1950801562110265040L, 2604674287128465418L, -2668219722510644079L, -5056536680616718186L, 7666058846444648926L, 7961681663480167316L, 2450213069537119816L}).toString()));
		subPanelC.gridx = 1;
		subPanelC.insets.left = 5;
		subPanelGridbag.setConstraints(qValueLabel, subPanelC);
		subPanel.add(qValueLabel);

		// Toggling this box calls filter.setLinked through itemStateChanged. updateData sets its
		// state from filter.linked.
		linkCheckBox = new JCheckBox(filter.settings.translate(new LongArrayStringDecoder(new long[] {1360821573097119156L, 502767531517527925L}).toString()));
		linkCheckBox.setToolTipText(filter.settings.translate(new LongArrayStringDecoder(new long[] {2160539947533656019L, -6139757496581451560L, 9044590272638375725L, 7886106426017500509L, 2881519923264807164L, 683913949534011041L, 588015832332289849L, -6057310416658253838L, -72693336683845924L}).toString()));
		linkCheckBox.addItemListener(this);
		subPanelC.gridx = 2;
		subPanelGridbag.setConstraints(linkCheckBox, subPanelC);
		subPanel.add(linkCheckBox);
		
		// The sub-panel goes in row 1 under the graph. It keeps weighty 1.0 and the fill from the
		// graph's constraints, and it gains a 5-pixel top gap.
		c.gridy = 1;
		c.insets.top = 5;
		gridbag.setConstraints(subPanel, c);
		add(subPanel);
		
		// This box is created invisible and is not added to either panel here. itemStateChanged
		// reacts only to linkCheckBox.
		hiddenCheckBox = new JCheckBox(filter.settings.translate(new LongArrayStringDecoder(new long[] {-1400341943355279247L, -8750571792731928151L, -6816560665167235086L}).toString()));
		hiddenCheckBox.addItemListener(this);
		hiddenCheckBox.setVisible(false);
		hiddenCheckBox.setToolTipText(new LongArrayStringDecoder(new long[] {-902312523475771409L, -1218370033391554283L, -282502208698869568L, -9037406504967157325L, 1502930698419607162L, 2798475973002254555L, 2191397181212492019L, 1238217083651506855L}).toString());
		
		// Two items are built once, and showPopup shows just one of them depending on whether the
		// chosen automation is active.
		popupMenu = new JPopupMenu();
		enableItem = popupMenu.add(filter.settings.translate(new LongArrayStringDecoder(new long[] {1034803758684860771L, 4209646436023784365L, 683783342693354562L}).toString()));
		enableItem.addActionListener(this);
		disableItem = popupMenu.add(filter.settings.translate(new LongArrayStringDecoder(new long[] {-5777802930370123489L, -4800707568967915401L, -1141421118009138051L, 2471609691690518909L}).toString()));
		disableItem.addActionListener(this);
		automation = null;
		this.filter = filter;
		this.format = format;
                // The policy copies the component references into its order array when it is
                // created, so it must be built after all the fields and sliders exist, or the
                // array would hold nulls.
                setFocusTraversalPolicy(new FocusPolicy());
		// Loads the controls from the filter and fixes the filter's base values. This runs last,
		// once every control and this.filter are set.
		updateData();
	}
	
	/**
	 * Enter in a field writes a provisional value with the false flag and refreshes the matching
	 * slider and the Q label. The popup menu items switch the automation that showPopup chose
	 * last. Enter never shows an error itself.
	 */
	public void actionPerformed(ActionEvent evt) {
		float freqValue;
		if (evt.getSource() == firstFreqField) {
			try {
				freqValue = Float.parseFloat(firstFreqField.getText());
				// Values outside 20 to 20000, and unparsable text, are handled by moving focus to
				// the row's slider. That makes the field lose focus, so focusLost shows the error
				// dialog and puts the filter's current value back into the field.
				if (freqValue < 20.0f || freqValue > 20000.0f) {
					firstFreqSlider.grabFocus();
					return;
				}
				// The false flag leaves the base values alone. The same value is written again
				// with the true flag when this field loses focus.
				filter.setFrequency(freqValue, false);
				filter.ready = false;
				graph.repaint();
				// The slider is set while the field keeps focus, so stateChanged ignores the
				// change and the typed value is not replaced by the slider's coarser int. For
				// example, 1000 Hz maps to int(566.3) = 566, which maps back to about 998 Hz.
				firstFreqSlider.setValue((int)(1000.0*Math.log(filter.frequency/20.0f)/Math.log(1000.0)));
				// Q is computed here as frequency/depth. For example, 1000 Hz over a depth of 250
				// shows 4.0.
				qValueLabel.setText(Float.toString((float)DecimalRounder.roundTo((filter.frequency/filter.depth), 2)));
				// After a linked change the derived values are shown; the base values stay until
				// focus loss commits the change, which then measures it from them once.
				if (filter.linked == true) {
					thirdFreqSlider.setValue((int)(1000.0*Math.log(filter.depth/20.0f)/Math.log(1000.0)));
					thirdFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.depth, 1)));
					secondFreqSlider.setValue((int)(1000.0*Math.log(filter.width/20.0f)/Math.log(1000.0)));
					secondFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.width, 1)));
				}
			} catch(NumberFormatException e) {
				firstFreqSlider.grabFocus();
			}
		} else if (evt.getSource() == secondFreqField) {
			try {
				freqValue = Float.parseFloat(secondFreqField.getText());
				if (freqValue < 20.0f || freqValue > 20000.0f) {
					secondFreqSlider.grabFocus();
					return;
				}
				filter.setWidth(freqValue, false);
				filter.ready = false;
				graph.repaint();
				secondFreqSlider.setValue((int)(1000.0*Math.log(filter.width/20.0f)/Math.log(1000.0)));
				qValueLabel.setText(Float.toString((float)DecimalRounder.roundTo((filter.frequency/filter.depth), 2)));
				if (filter.linked == true) {
					thirdFreqSlider.setValue((int)(1000.0*Math.log(filter.depth/20.0f)/Math.log(1000.0)));
					thirdFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.depth, 1)));
					firstFreqSlider.setValue((int)(1000.0*Math.log(filter.frequency/20.0f)/Math.log(1000.0)));
					firstFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.frequency, 1)));
				}
			} catch(NumberFormatException e) {
				secondFreqSlider.grabFocus();
			}
		} else if (evt.getSource() == thirdFreqField) {
			try {
				freqValue = Float.parseFloat(thirdFreqField.getText());
				if (freqValue < 20.0f || freqValue > 20000.0f) {
					thirdFreqSlider.grabFocus();
					return;
				}
				filter.setDepth(freqValue, false);
				filter.ready = false;
				graph.repaint();
				thirdFreqSlider.setValue((int)(1000.0*Math.log(filter.depth/20.0f)/Math.log(1000.0)));
				qValueLabel.setText(Float.toString((float)DecimalRounder.roundTo((filter.frequency/filter.depth), 2)));
				if (filter.linked == true) {
					firstFreqSlider.setValue((int)(1000.0*Math.log(filter.frequency/20.0f)/Math.log(1000.0)));
					firstFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.frequency, 1)));
					secondFreqSlider.setValue((int)(1000.0*Math.log(filter.width/20.0f)/Math.log(1000.0)));
					secondFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.width, 1)));
				}
			} catch(NumberFormatException e) {
				thirdFreqSlider.grabFocus();
			}
		} else if (evt.getSource() == enableItem) {
			// automation was set by showPopup just before this menu opened, so it belongs to the
			// row that was right-clicked.
			automation.setIsActive(true);
		} else if (evt.getSource() == disableItem) {
			automation.setIsActive(false);
		}
	}

	/**
	 * Nothing happens on focus gain. All the parsing and committing happens when a field or slider
	 * loses focus.
	 */
	public void focusGained(FocusEvent evt){
	}
	
	/**
	 * Commits edits with the true flag when a field or a slider loses focus. A slider's value is
	 * taken from its field's text, which stateChanged keeps current during a drag. Bad input
	 * raises an error dialog and restores the field from the filter, so invalid text never stays
	 * in a field.
	 */
	public void focusLost(FocusEvent evt){
		float freqValue;
		if (evt.getSource() == firstFreqField) {
			try {
				freqValue = Float.parseFloat(firstFreqField.getText());
				if (freqValue < 20.0f || freqValue > 20000.0f) {
					    // The range message joins two translated pieces with the literal limits
					    // 20.0 and 20000.0, under a translated title.
					    JOptionPane.showMessageDialog(this,
					            filter.settings.translate(new LongArrayStringDecoder(new long[] {257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString()) + " 20.0 " + filter.settings.translate(new LongArrayStringDecoder(new long[] {6843002327063790989L, 2536880651470991020L}).toString()) + " 20000.0",
					            filter.settings.translate(new LongArrayStringDecoder(new long[] {-832321977300731423L, -5151116108266720965L}).toString()),
					            JOptionPane.ERROR_MESSAGE);
					// After the dialog, focus returns to the field and its text is reset to the
					// filter's current frequency, rounded to one decimal.
					firstFreqField.grabFocus();
					firstFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.frequency, 1)));
					return;
				}
				// The true flag marks this as the committing write, unlike the false write made
				// earlier by Enter or a drag on this row.
				filter.setFrequency(freqValue, true);
				filter.ready = false;
				graph.repaint();
				firstFreqSlider.setValue((int)(1000.0*Math.log(filter.frequency/20.0f)/Math.log(1000.0)));
				qValueLabel.setText(Float.toString((float)DecimalRounder.roundTo((filter.frequency/filter.depth), 2)));
				// When linked, the other two rows are reloaded from the filter, and their base
				// values are set to these new results so the next linked change is measured from
				// them.
				if (filter.linked == true) {
					thirdFreqSlider.setValue((int)(1000.0*Math.log(filter.depth/20.0f)/Math.log(1000.0)));
					thirdFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.depth, 1)));
					filter.setDepthBase(filter.depth);
					secondFreqSlider.setValue((int)(1000.0*Math.log(filter.width/20.0f)/Math.log(1000.0)));
					secondFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.width, 1)));
					filter.setWidthBase(filter.width);
				}
			} catch(NumberFormatException e) {
			    JOptionPane.showMessageDialog(this,
			            filter.settings.translate(new LongArrayStringDecoder(new long[] {-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()),
			            filter.settings.translate(new LongArrayStringDecoder(new long[] {-832321977300731423L, -5151116108266720965L}).toString()),
			            JOptionPane.ERROR_MESSAGE);
				firstFreqField.grabFocus();
				firstFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.frequency, 1)));
			}
		} else if (evt.getSource() == secondFreqField) {
			try {
				freqValue = Float.parseFloat(secondFreqField.getText());
				if (freqValue < 20.0f || freqValue > 20000.0f) {
				    JOptionPane.showMessageDialog(this,
				            filter.settings.translate(new LongArrayStringDecoder(new long[] {257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString()) + " 20.0 " + filter.settings.translate(new LongArrayStringDecoder(new long[] {6843002327063790989L, 2536880651470991020L}).toString()) + " 20000.0",
				            filter.settings.translate(new LongArrayStringDecoder(new long[] {-832321977300731423L, -5151116108266720965L}).toString()),
				            JOptionPane.ERROR_MESSAGE);
					secondFreqField.grabFocus();
					secondFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.width, 1)));
					return;
				}
				// Same commit as the first field, for width: the two linked rows are depth and
				// frequency, and their base values are reset.
				filter.setWidth(freqValue, true);
				filter.ready = false;
				graph.repaint();
				secondFreqSlider.setValue((int)(1000.0*Math.log(filter.width/20.0f)/Math.log(1000.0)));
				qValueLabel.setText(Float.toString((float)DecimalRounder.roundTo((filter.frequency/filter.depth), 2)));
				if (filter.linked == true) {
					thirdFreqSlider.setValue((int)(1000.0*Math.log(filter.depth/20.0f)/Math.log(1000.0)));
					thirdFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.depth, 1)));
					filter.setDepthBase(filter.depth);
					firstFreqSlider.setValue((int)(1000.0*Math.log(filter.frequency/20.0f)/Math.log(1000.0)));
					firstFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.frequency, 1)));
					filter.setFrequencyBase(filter.frequency);
				}
			} catch(NumberFormatException e) {
			    // Unparsable width text is replaced by the filter's current width, rounded to one
			    // decimal.
			    JOptionPane.showMessageDialog(this,
			            filter.settings.translate(new LongArrayStringDecoder(new long[] {-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()),
			            filter.settings.translate(new LongArrayStringDecoder(new long[] {-832321977300731423L, -5151116108266720965L}).toString()),
			            JOptionPane.ERROR_MESSAGE);
				secondFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.width, 1)));
				secondFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.width, 1)));
			}
		} else if (evt.getSource() == thirdFreqField) {
			try {
				freqValue = Float.parseFloat(thirdFreqField.getText());
				if (freqValue < 20.0f || freqValue > 20000.0f) {
				    JOptionPane.showMessageDialog(this,
				            filter.settings.translate(new LongArrayStringDecoder(new long[] {257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString()) + " 20.0 " + filter.settings.translate(new LongArrayStringDecoder(new long[] {6843002327063790989L, 2536880651470991020L}).toString()) + " 20000.0",
				            filter.settings.translate(new LongArrayStringDecoder(new long[] {-832321977300731423L, -5151116108266720965L}).toString()),
				            JOptionPane.ERROR_MESSAGE);
					thirdFreqField.grabFocus();
					thirdFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.depth, 1)));
					return;
				}
				// Same commit for depth. When linked, the frequency and width rows are reloaded
				// and their base values are reset.
				filter.setDepth(freqValue, true);
				filter.ready = false;
				graph.repaint();
				thirdFreqSlider.setValue((int)(1000.0*Math.log(filter.depth/20.0f)/Math.log(1000.0)));
				qValueLabel.setText(Float.toString((float)DecimalRounder.roundTo((filter.frequency/filter.depth), 2)));
				if (filter.linked == true) {
					firstFreqSlider.setValue((int)(1000.0*Math.log(filter.frequency/20.0f)/Math.log(1000.0)));
					firstFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.frequency, 1)));
					filter.setFrequencyBase(filter.frequency);
					secondFreqSlider.setValue((int)(1000.0*Math.log(filter.width/20.0f)/Math.log(1000.0)));
					secondFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.width, 1)));
					filter.setWidthBase(filter.width);
				}
			} catch(NumberFormatException e) {
			    JOptionPane.showMessageDialog(this,
			            filter.settings.translate(new LongArrayStringDecoder(new long[] {-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()),
			            filter.settings.translate(new LongArrayStringDecoder(new long[] {-832321977300731423L, -5151116108266720965L}).toString()),
			            JOptionPane.ERROR_MESSAGE);
				thirdFreqField.grabFocus();
				thirdFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.depth, 1)));
			}
		} else if (evt.getSource() == firstFreqSlider) {
			// When the slider loses focus, the value committed is the field text that stateChanged
			// wrote during the drag. That text is rounded to one decimal, so slider position 500
			// (632.456 Hz) commits as 632.5 Hz.
			try {
				freqValue = Float.parseFloat(firstFreqField.getText());
				if (freqValue < 20.0f || freqValue > 20000.0f) {
				    JOptionPane.showMessageDialog(this,
				            filter.settings.translate(new LongArrayStringDecoder(new long[] {257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString()) + " 20.0 " + filter.settings.translate(new LongArrayStringDecoder(new long[] {6843002327063790989L, 2536880651470991020L}).toString()) + " 20000.0",
				            filter.settings.translate(new LongArrayStringDecoder(new long[] {-832321977300731423L, -5151116108266720965L}).toString()),
				            JOptionPane.ERROR_MESSAGE);
					firstFreqField.grabFocus();
					firstFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.frequency, 1)));
					return;
				}
				// Unlike the field branch, this does not move the slider or repaint the graph. The
				// slider already sits where the user left it.
				filter.setFrequency(freqValue, true);
				filter.ready = false;
				qValueLabel.setText(Float.toString((float)DecimalRounder.roundTo((filter.frequency/filter.depth), 2)));
				if (filter.linked == true) {
					thirdFreqSlider.setValue((int)(1000.0*Math.log(filter.depth/20.0f)/Math.log(1000.0)));
					thirdFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.depth, 1)));
					filter.setDepthBase(filter.depth);
					secondFreqSlider.setValue((int)(1000.0*Math.log(filter.width/20.0f)/Math.log(1000.0)));
					secondFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.width, 1)));
					filter.setWidthBase(filter.width);
				}
			} catch(NumberFormatException e) {
			    JOptionPane.showMessageDialog(this,
			            filter.settings.translate(new LongArrayStringDecoder(new long[] {-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()),
			            filter.settings.translate(new LongArrayStringDecoder(new long[] {-832321977300731423L, -5151116108266720965L}).toString()),
			            JOptionPane.ERROR_MESSAGE);
				firstFreqField.grabFocus();
				firstFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.frequency, 1)));
			}
		} else if (evt.getSource() == secondFreqSlider) {
			try {
				// Same commit for width from its slider. When linked, the depth and frequency rows
				// are reloaded and their base values are reset.
				freqValue = Float.parseFloat(secondFreqField.getText());
				if (freqValue < 20.0f || freqValue > 20000.0f) {
				    JOptionPane.showMessageDialog(this,
				            filter.settings.translate(new LongArrayStringDecoder(new long[] {257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString()) + " 20.0 " + filter.settings.translate(new LongArrayStringDecoder(new long[] {6843002327063790989L, 2536880651470991020L}).toString()) + " 20000.0",
				            filter.settings.translate(new LongArrayStringDecoder(new long[] {-832321977300731423L, -5151116108266720965L}).toString()),
				            JOptionPane.ERROR_MESSAGE);
					secondFreqField.grabFocus();
					secondFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.width, 1)));
					return;
				}
				filter.setWidth(freqValue, true);
				filter.ready = false;
				qValueLabel.setText(Float.toString((float)DecimalRounder.roundTo((filter.frequency/filter.depth), 2)));
				if (filter.linked == true) {
					thirdFreqSlider.setValue((int)(1000.0*Math.log(filter.depth/20.0f)/Math.log(1000.0)));
					thirdFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.depth, 1)));
					filter.setDepthBase(filter.depth);
					firstFreqSlider.setValue((int)(1000.0*Math.log(filter.frequency/20.0f)/Math.log(1000.0)));
					firstFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.frequency, 1)));
					filter.setFrequencyBase(filter.frequency);
				}
			} catch(NumberFormatException e) {
			    JOptionPane.showMessageDialog(this,
			            filter.settings.translate(new LongArrayStringDecoder(new long[] {-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()),
			            filter.settings.translate(new LongArrayStringDecoder(new long[] {-832321977300731423L, -5151116108266720965L}).toString()),
			            JOptionPane.ERROR_MESSAGE);
				secondFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.width, 1)));
				secondFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.width, 1)));
			}
		} else if (evt.getSource() == thirdFreqSlider) {
			try {
				// Same commit for depth from its slider. Here the slider is also reset from the
				// committed depth before the linked rows are reloaded.
				freqValue = Float.parseFloat(thirdFreqField.getText());
				if (freqValue < 20.0f || freqValue > 20000.0f) {
				    JOptionPane.showMessageDialog(this,
				            filter.settings.translate(new LongArrayStringDecoder(new long[] {257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString()) + " 20.0 " + filter.settings.translate(new LongArrayStringDecoder(new long[] {6843002327063790989L, 2536880651470991020L}).toString()) + " 20000.0",
				            filter.settings.translate(new LongArrayStringDecoder(new long[] {-832321977300731423L, -5151116108266720965L}).toString()),
				            JOptionPane.ERROR_MESSAGE);
					thirdFreqField.grabFocus();
					thirdFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.depth, 1)));
					return;
				}
				filter.setDepth(freqValue, true);
				filter.ready = false;
				thirdFreqSlider.setValue((int)(1000.0*Math.log(filter.depth/20.0f)/Math.log(1000.0)));
				qValueLabel.setText(Float.toString((float)DecimalRounder.roundTo((filter.frequency/filter.depth), 2)));
				if (filter.linked == true) {
					firstFreqSlider.setValue((int)(1000.0*Math.log(filter.frequency/20.0f)/Math.log(1000.0)));
					firstFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.frequency, 1)));
					filter.setFrequencyBase(filter.frequency);
					secondFreqSlider.setValue((int)(1000.0*Math.log(filter.width/20.0f)/Math.log(1000.0)));
					secondFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.width, 1)));
					filter.setWidthBase(filter.width);
				}
			} catch(NumberFormatException e) {
			    JOptionPane.showMessageDialog(this,
			            filter.settings.translate(new LongArrayStringDecoder(new long[] {-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()),
			            filter.settings.translate(new LongArrayStringDecoder(new long[] {-832321977300731423L, -5151116108266720965L}).toString()),
			            JOptionPane.ERROR_MESSAGE);
				thirdFreqField.grabFocus();
				thirdFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.depth, 1)));
			}
		}
	}

	/**
	 * Acts only when the slider that fired has focus. This ignores the setValue calls the handlers
	 * make on sliders that don't have focus, so those calls do not loop back into the filter.
	 */
	public void stateChanged(ChangeEvent evt) {
		if (evt.getSource() == firstFreqSlider) {
			if (firstFreqSlider.hasFocus()) {
				// This is the inverse of the log mapping. For example, position 500 gives
				// 20·1000^0.5 ≈ 632.5 Hz, and the false flag keeps this a provisional drag value.
				filter.setFrequency((float)(20.0*Math.pow(1000.0, firstFreqSlider.getValue()/1000.0f)), false);
				filter.ready = false;
				graph.repaint();
				firstFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.frequency, 1)));
				// During a drag, Q comes from filter.getQuality() rather than frequency/depth.
				qValueLabel.setText(Float.toString((float)DecimalRounder.roundTo(filter.getQuality(), 2)));
				// When linked, the filter changes the other two values along with this one, so the
				// other sliders and fields are refreshed from the filter; this path, like Enter in a
				// field, does not reset the base values.
				if (filter.linked == true) {
					thirdFreqSlider.setValue((int)(1000.0*Math.log(filter.depth/20.0f)/Math.log(1000.0)));
					thirdFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.depth, 1)));
					secondFreqSlider.setValue((int)(1000.0*Math.log(filter.width/20.0f)/Math.log(1000.0)));
					secondFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.width, 1)));
				}
			}
		} else if (evt.getSource() == secondFreqSlider) {
			if (secondFreqSlider.hasFocus()) {
				// Width uses the same mapping. Position 0 gives 20 Hz and 1000 gives 20000 Hz, so
				// a drag cannot leave the range that the text paths check.
				filter.setWidth((float)(20.0*Math.pow(1000.0, secondFreqSlider.getValue()/1000.0f)), false);
				filter.ready = false;
				graph.repaint();
				secondFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.width, 1)));
				qValueLabel.setText(Float.toString((float)DecimalRounder.roundTo(filter.getQuality(), 2)));
				if (filter.linked == true) {
					thirdFreqSlider.setValue((int)(1000.0*Math.log(filter.depth/20.0f)/Math.log(1000.0)));
					thirdFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.depth, 1)));
					firstFreqSlider.setValue((int)(1000.0*Math.log(filter.frequency/20.0f)/Math.log(1000.0)));
					firstFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.frequency, 1)));
				}
			}
		} else if (evt.getSource() == thirdFreqSlider) {
			if (thirdFreqSlider.hasFocus()) {
				// Depth uses the same mapping. The field shows the result rounded to one decimal,
				// and focusLost later commits that text.
				filter.setDepth((float)(20.0*Math.pow(1000.0, thirdFreqSlider.getValue()/1000.0f)), false);
				filter.ready = false;
				graph.repaint();
				thirdFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.depth, 1)));
				qValueLabel.setText(Float.toString((float)DecimalRounder.roundTo(filter.getQuality(), 2)));
				if (filter.linked == true) {
					firstFreqSlider.setValue((int)(1000.0*Math.log(filter.frequency/20.0f)/Math.log(1000.0)));
					firstFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.frequency, 1)));
					secondFreqSlider.setValue((int)(1000.0*Math.log(filter.width/20.0f)/Math.log(1000.0)));
					secondFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.width, 1)));
				}
			}
		}
	}
	
	/**
	 * Only the link box changes the filter. Its state is passed straight to filter.setLinked, so
	 * the next edit on any row follows the new setting.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == linkCheckBox) {
			filter.setLinked(linkCheckBox.isSelected());
		}
	}
	
	public void mouseClicked(MouseEvent evt) {}

	/**
	 * Opens the automation menu only for a right-button event that the platform reports as a popup
	 * trigger. Both mousePressed and mouseReleased call it because the trigger comes on press on
	 * some platforms and on release on others.
	 */
	private void showPopup(MouseEvent evt) {
		if (!SwingUtilities.isRightMouseButton(evt))
			return;
		if (!evt.isPopupTrigger())
			return;
		// The first row uses the filter's automation at index 0 and the third row uses index 1.
		// Any other source returns without showing the menu, so automation keeps its previous
		// value.
		if ((evt.getSource() == firstFreqField) || (evt.getSource() == firstFreqSlider)) {
			automation = filter.getAutomation(0);
		} else if ((evt.getSource() == thirdFreqField) || (evt.getSource() == thirdFreqSlider)) {
			automation = filter.getAutomation(1);
		} else {
			return;
		}
		// Exactly one item is visible: "enable" when the automation is inactive, "disable" when it
		// is active.
		enableItem.setVisible(!automation.getIsActive());
		disableItem.setVisible(automation.getIsActive());
		// The menu opens at the click point, in the coordinates of the clicked field or slider.
		popupMenu.show((Component)evt.getSource(), evt.getX(), evt.getY());
	}
	
	public void mousePressed(MouseEvent evt) {
		showPopup(evt);
	}
	
	public void mouseReleased(MouseEvent evt) {
		showPopup(evt);
	}
	
	public void mouseEntered(MouseEvent arg0) {}
	
	public void mouseExited(MouseEvent arg0) {}


	/**
	 * Pulls frequency, depth, width, Q and the link state from the filter into the controls and
	 * repaints. It then writes each field's text back with the true flag, in the order frequency,
	 * width, depth, and finally sets all three base values to the results.
	 */
	public void updateData() {
		float value;
		firstFreqSlider.setValue((int)(1000.0*Math.log(filter.frequency/20.0f)/Math.log(1000.0)));
		firstFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.frequency, 1)));
		thirdFreqSlider.setValue((int)(1000.0*Math.log(filter.depth/20.0f)/Math.log(1000.0)));
		thirdFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.depth, 1)));
		secondFreqSlider.setValue((int)(1000.0*Math.log(filter.width/20.0f)/Math.log(1000.0)));
		secondFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.width, 1)));
		qValueLabel.setText(Float.toString((float)DecimalRounder.roundTo(filter.getQuality(), 2)));
		
		// If this changes the box's state, itemStateChanged calls filter.setLinked with the value
		// just read, so the filter's setting does not change.
		linkCheckBox.setSelected(filter.linked);
		filter.ready = false;
		graph.repaint();
	
		// re-apply the values shown in the fields
		try {
			// The fields hold values rounded to one decimal, so the filter ends up with those
			// rounded values. For example, 632.456 Hz becomes 632.5 Hz.
			value = Float.parseFloat(firstFreqField.getText());
			// Text that is out of range or unparsable is skipped silently here, unlike focusLost,
			// which shows a dialog.
			if (value >= 20.0f && value <= 20000.0f) {
				filter.setFrequency(value, true);
				filter.ready = false;
				firstFreqSlider.setValue((int)(1000.0*Math.log(filter.frequency/20.0f)/Math.log(1000.0)));
				qValueLabel.setText(Float.toString((float)DecimalRounder.roundTo((filter.frequency/filter.depth), 2)));
				if (filter.linked == true) {
					thirdFreqSlider.setValue((int)(1000.0*Math.log(filter.depth/20.0f)/Math.log(1000.0)));
					thirdFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.depth, 1)));
					filter.setDepthBase(filter.depth);
					secondFreqSlider.setValue((int)(1000.0*Math.log(filter.width/20.0f)/Math.log(1000.0)));
					secondFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.width, 1)));
					filter.setWidthBase(filter.width);
				}
			}
		} catch(NumberFormatException e) {
			
		}
		
		try {
			// Width is written back after frequency. When linked, that may move frequency and
			// depth again, and their base values are reset.
			value = Float.parseFloat(secondFreqField.getText());
			if (value >= 20.0f && value <= 20000.0f) {
				filter.setWidth(value, true);
				filter.ready = false;
				secondFreqSlider.setValue((int)(1000.0*Math.log(filter.width/20.0f)/Math.log(1000.0)));
				qValueLabel.setText(Float.toString((float)DecimalRounder.roundTo((filter.frequency/filter.depth), 2)));
				if (filter.linked == true) {
					thirdFreqSlider.setValue((int)(1000.0*Math.log(filter.depth/20.0f)/Math.log(1000.0)));
					thirdFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.depth, 1)));
					filter.setDepthBase(filter.depth);
					firstFreqSlider.setValue((int)(1000.0*Math.log(filter.frequency/20.0f)/Math.log(1000.0)));
					firstFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.frequency, 1)));
					filter.setFrequencyBase(filter.frequency);
				}
			}
		} catch(NumberFormatException e) {
			
		}
		
		try {
			// Depth is written back last, so when linked its write decides the final frequency and
			// width.
			value = Float.parseFloat(thirdFreqField.getText());
			if (value >= 20.0f && value <= 20000.0f) {
				filter.setDepth(value, true);
				filter.ready = false;
				thirdFreqSlider.setValue((int)(1000.0*Math.log(filter.depth/20.0f)/Math.log(1000.0)));
				qValueLabel.setText(Float.toString((float)DecimalRounder.roundTo((filter.frequency/filter.depth), 2)));
				if (filter.linked == true) {
					firstFreqSlider.setValue((int)(1000.0*Math.log(filter.frequency/20.0f)/Math.log(1000.0)));
					firstFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.frequency, 1)));
					filter.setFrequencyBase(filter.frequency);
					secondFreqSlider.setValue((int)(1000.0*Math.log(filter.width/20.0f)/Math.log(1000.0)));
					secondFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.width, 1)));
					filter.setWidthBase(filter.width);
				}
			}
		} catch(NumberFormatException e) {
			
		}
		
		// All three base values are set to the values that came out of the writes above, so the
		// next linked change starts from what the controls now show.
		filter.setFrequencyBase(filter.frequency);
		filter.setWidthBase(filter.width);
		filter.setDepthBase(filter.depth);
	}

	/**
	 * Tab order follows the rows: each field, then its slider, from the first to the third, then
	 * the link box, and back to the first field.
	 */
	class FocusPolicy extends java.awt.ContainerOrderFocusTraversalPolicy {
		/**
		 * The fixed tab order, read at construction. The Q label is left out of the order.
		 */
		private final Component[] order = {firstFreqField, firstFreqSlider, secondFreqField, secondFreqSlider, thirdFreqField, thirdFreqSlider, linkCheckBox};

		/**
		 * Focus enters the panel at the first frequency field by default.
		 */
		public Component getDefaultComponent(java.awt.Container container) {
			return order[0];
		}

		public Component getFirstComponent(java.awt.Container container) {
			return order[0];
		}

		/**
		 * The link box is the last stop.
		 */
		public Component getLastComponent(java.awt.Container container) {
			return order[order.length - 1];
		}

		/**
		 * Returns the entry after the given component. The last entry, or any component not in the
		 * list, wraps to the first field, so Tab from the link box returns to the first frequency
		 * field.
		 */
		public Component getComponentAfter(java.awt.Container container, Component component) {
			for (int i = 0; i < order.length - 1; i++)
				if (component == order[i])
					return order[i + 1];
			return order[0];
		}

		/**
		 * Returns the entry before the given component. The first field, or any component not in
		 * the list, wraps to the link box, so Shift-Tab cycles backwards through the same ring.
		 */
		public Component getComponentBefore(java.awt.Container container, Component component) {
			for (int i = 1; i < order.length; i++)
				if (component == order[i])
					return order[i - 1];
			return order[order.length - 1];
		}
	}
}
