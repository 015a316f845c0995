/*
 * Swing editor for a band-stop filter: an order combo box, low and high edge-frequency fields each
 * paired with a logarithmic slider, a low-to-high ratio label, a link check box, and a response
 * curve beneath. Each user edit is pushed into the shared BandStopFilter through its setters, the
 * curve is repainted, and the other widgets are then re-read from the filter's low, high and
 * linked fields. Slider drags apply live, Enter in a field applies a value, and focus loss
 * validates and commits it. A right-click popup on a frequency control toggles that edge's
 * automation.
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
import javax.swing.JComboBox;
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

public class BandStopFilterPanel
extends JPanel
implements EffectPanelInterface, ActionListener, FocusListener, ItemListener, MouseListener, ChangeListener {

	/**
	 * Package-visible so the focus policy can compare against these widgets when it computes the
	 * focus ring.
	 */
	JComboBox orderBox;
	JTextField lowFreqField;
	JSlider lowSlider;
	JTextField highFreqField;
	JSlider highSlider;
	private JLabel qLabel;
	JCheckBox linkBox;
	/**
	 * Draws the filter's response and is repainted after every change pushed into the filter.
	 */
	private FilterResponsePanel2 curvePanel;
	private JPopupMenu popupMenu;
	private JMenuItem enableItem;
	private JMenuItem disableItem;
	/**
	 * Stays null until a popup is shown; showPopupMenu then stores the automation of the edge that
	 * was right-clicked, and the enable and disable items act on it.
	 */
	private Automation automation;
	
	BandStopFilter filter;
	AudioFormat format;
	
	public BandStopFilterPanel(BandStopFilter bandFilter, AudioFormat fmt) {
		super();
		BandStopFilterPanel$FocusPolicy focusPolicy;
		
		GridBagLayout gridbag;
		GridBagConstraints gridc;
		JPanel mainPanel;
		
		mainPanel = new JPanel();
		gridbag = new GridBagLayout();
		gridc = new GridBagConstraints();
		
		mainPanel.setLayout(gridbag);
		
		// Visible texts are decoded from long arrays and then passed through the filter's
		// localizer.
		JLabel sloLabel = new JLabel(bandFilter.localizer.translate((
				new LongArrayStringDecoder(new long[] {
					-6180099897401750568L, 
					-7638182353534228694L
				}).toString()
				)));
		gridc.gridx = 0;
		gridc.gridy = 0;
		gridc.weightx = 0;
		gridc.weighty = 1;
		gridc.anchor = GridBagConstraints.NORTHWEST;
		gridc.fill = GridBagConstraints.HORIZONTAL;
		gridbag.setConstraints(sloLabel, gridc);
		mainPanel.add(sloLabel);
		
		// The selected index maps to filter order as 2 * index + 2, so index 0 gives order 2 and
		// index 3 gives order 8.
		String[] items = {"2", "4", "6", "8"};
		orderBox = new JComboBox(items);
		orderBox.setToolTipText(
				new LongArrayStringDecoder(new long[] {
						5737721222645642383L, -4428016842591807042L, 823163174948054120L, -8550801195898858095L, 8761608479701869333L
				}).toString()
				);
		orderBox.addActionListener(this);
		orderBox.addFocusListener(this);
		gridc.gridx = 1;
		// The same constraints object is reused for every component, so each setting persists
		// until it is changed again; insets.top = 5 set for row 1 also applies to every later row.
		gridc.insets.left = 5;
		gridbag.setConstraints(orderBox, gridc);
		mainPanel.add(orderBox);
		
		JLabel lowLabel = new JLabel(bandFilter.localizer.translate((
				new LongArrayStringDecoder(new long[] {
					-7013450826067570222L, 
					-8589157286040441316L, 
					-6944541110191400937L
				}).toString()
				)));
		gridc.gridx = 0;
		gridc.gridy = 1;
		gridc.insets.left = 0;
		gridc.insets.top = 5;
		gridbag.setConstraints(lowLabel, gridc);
		mainPanel.add(lowLabel);
		
		lowFreqField = new JTextField(6);
		lowFreqField.setToolTipText(bandFilter.localizer.translate((
				new LongArrayStringDecoder(new long[] {
					-4586403227643379997L, 
					-8786909230644047935L,
					-235154554272378322L,
					2352828911769812125L,
					-3520592121636412860L,
					-5615020063042612423L
				}).toString()
				)));
		lowFreqField.addActionListener(this);
		lowFreqField.addFocusListener(this);
		lowFreqField.addMouseListener(this);
		gridc.gridx = 1;
		gridc.insets.left = 5;
		gridbag.setConstraints(lowFreqField, gridc);
		mainPanel.add(lowFreqField);
		
		// One shared label table for both sliders, with a label every 200 steps; position v stands
		// for 20 * 1000^(v / 1000) Hz, so 200 is about 79.6 Hz and is labelled 80.
		Hashtable labels = new Hashtable();
		labels.put(0, new SmallLabel("20"));
		labels.put(200, new SmallLabel("80"));
		labels.put(400, new SmallLabel("330"));
		labels.put(600, new SmallLabel("1.3k"));
		labels.put(800, new SmallLabel("5k"));
		labels.put(1000, new SmallLabel("20k"));
		
		// The bounds come out as 0 (log of 1 is 0) and 1000 (log 1000 / log 1000 is 1), so the
		// slider spans 20 Hz to 20 kHz over 1000 logarithmic steps.
		lowSlider = new JSlider(JSlider.HORIZONTAL, 
				(int)(1000 * Math.log(20.0f / 20.0f) / Math.log(1000)),
				(int)(1000 * Math.log(20000.0f / 20.0f) / Math.log(1000)),
				0);
		lowSlider.setMajorTickSpacing(200);
		lowSlider.setMinorTickSpacing(50);
		lowSlider.setPaintTicks(true);
		lowSlider.setPaintLabels(true);
		lowSlider.setLabelTable(labels);
		lowSlider.setToolTipText(bandFilter.localizer.translate((
				new LongArrayStringDecoder(new long[] {
					-4586403227643379997L, 
					-8786909230644047935L,
					-235154554272378322L,
					2352828911769812125L,
					-3520592121636412860L,
					-5615020063042612423L
				}).toString()
				)));
		// Change events drive live updates in stateChanged, focus loss commits the value in
		// focusLost, and mouse events open the automation popup.
		lowSlider.addChangeListener(this);
		lowSlider.addFocusListener(this);
		lowSlider.addMouseListener(this);
		// Sliders sit in column 3, so they stretch to the right of the text fields and take all of
		// the extra width through weightx = 1.
		gridc.gridx = 3;
		gridc.weightx = 1;
		gridbag.setConstraints(lowSlider, gridc);
		mainPanel.add(lowSlider);

		
		JLabel highLabel = new JLabel(bandFilter.localizer.translate((
				new LongArrayStringDecoder(new long[] {
					-3875096661000634223L, 
					-9093564045451960134L,
					8568615362210546286L
				}).toString()
				)));
		gridc.gridx = 0;
		gridc.gridy = 2;
		gridc.weightx = 0;
		gridc.insets.left = 0;
		gridbag.setConstraints(highLabel, gridc);
		mainPanel.add(highLabel);
		
		highFreqField = new JTextField(6);
		highFreqField.setToolTipText(bandFilter.localizer.translate((
				new LongArrayStringDecoder(new long[] {
					3149901039030505881L, 
					7256453529078949360L,
					1573115935961373386L,
					1018681656320782841L
				}).toString()
				)));
		highFreqField.addActionListener(this);
		highFreqField.addFocusListener(this);
		highFreqField.addMouseListener(this);
		gridc.gridx = 1;
		gridc.insets.left = 5;
		gridbag.setConstraints(highFreqField, gridc);
		mainPanel.add(highFreqField);
		
		highSlider = new JSlider(JSlider.HORIZONTAL, 
				(int)(1000 * Math.log(20.0f / 20.0f) / Math.log(1000)),
				(int)(1000 * Math.log(20000.0f / 20.0f) / Math.log(1000)),
				0);
		highSlider.setMajorTickSpacing(200);
		highSlider.setMinorTickSpacing(50);
		highSlider.setPaintTicks(true);
		highSlider.setPaintLabels(true);
		highSlider.setLabelTable(labels);
		highSlider.setToolTipText(bandFilter.localizer.translate((
				new LongArrayStringDecoder(new long[] {
					3149901039030505881L, 
					7256453529078949360L,
					1573115935961373386L,
					1018681656320782841L
				}).toString()
				)));
		highSlider.addChangeListener(this);
		highSlider.addFocusListener(this);
		highSlider.addMouseListener(this);
		gridc.gridx = 3;
		gridc.weightx = 1;
		gridbag.setConstraints(highSlider, gridc);
		mainPanel.add(highSlider);
		
		JLabel qLabelLabel = new JLabel(bandFilter.localizer.translate((
				new LongArrayStringDecoder(new long[] {
					8912694684864055816L, 
					718995476511557510L
				}).toString()
				)));
		gridc.gridx = 0;
		gridc.gridy = 3;
		gridc.weightx = 0;
		gridc.insets.left = 0;
		gridbag.setConstraints(qLabelLabel, gridc);
		mainPanel.add(qLabelLabel);
		
		// A run of spaces reserves width for the ratio text until updateData fills it in.
		qLabel = new JLabel("       ");
		qLabel.setToolTipText(bandFilter.localizer.translate((
				new LongArrayStringDecoder(new long[] {
					5917206549635808653L, 
					-1739886721408143036L,
					-470834652270654950L,
					1950801562110265040L,
					2604674287128465418L,
					-2668219722510644079L,
					-5056536680616718186L,
					7666058846444648926L,
					7961681663480167316L,
					2450213069537119816L
				}).toString()
				)));
		gridc.gridx = 1;
		gridc.insets.left = 5;
		gridbag.setConstraints(qLabel, gridc);
		mainPanel.add(qLabel);
		
		linkBox = new JCheckBox(bandFilter.localizer.translate((
				new LongArrayStringDecoder(new long[] {
					1360821573097119156L, 
					502767531517527925L
				}).toString()
				)));
		linkBox.setToolTipText(bandFilter.localizer.translate((
				new LongArrayStringDecoder(new long[] {
					2160539947533656019L, 
					-6139757496581451560L,
					9044590272638375725L,
					7886106426017500509L,
					2881519923264807164L,
					683913949534011041L,
					588015832332289849L,
					-6057310416658253838L,
					-72693336683845924L
				}).toString()
				)));
		linkBox.addItemListener(this);
		gridc.gridx = 3;
		gridbag.setConstraints(linkBox, gridc);
		mainPanel.add(linkBox);
		
		// The outer panel gets its own layout: the controls go in row 0, and the curve goes in row
		// 1 with twice the vertical weight and fill in both directions.
		gridbag = new GridBagLayout();
		gridc = new GridBagConstraints();
		setLayout(gridbag);
		gridc.gridx = 0;
		gridc.gridy = 0;
		gridc.weightx = 1;
		gridc.weighty = 1;
		gridc.anchor = GridBagConstraints.NORTHWEST;
		gridc.fill = GridBagConstraints.HORIZONTAL;
		gridbag.setConstraints(mainPanel, gridc);
		add(mainPanel);
		curvePanel = new FilterResponsePanel2(this, bandFilter);
		curvePanel.setPreferredSize(new Dimension(100, 120));
		gridc.gridy = 1;
		gridc.weighty = 2;
		gridc.fill = GridBagConstraints.BOTH;
		gridc.insets.top = 5;
		gridbag.setConstraints(curvePanel, gridc);
		add(curvePanel);
		
		// The popup is built once; showPopupMenu decides which of its two items is visible each
		// time it opens.
		popupMenu = new JPopupMenu();
		enableItem = popupMenu.add(bandFilter.localizer.translate((
				new LongArrayStringDecoder(new long[] {
					1034803758684860771L, 
					4209646436023784365L,
					683783342693354562L
				}).toString()
				)));
		enableItem.addActionListener(this);
		disableItem = popupMenu.add(bandFilter.localizer.translate((
				new LongArrayStringDecoder(new long[] {
					-5777802930370123489L, 
					-4800707568967915401L,
					-1141421118009138051L,
					2471609691690518909L
				}).toString()
				)));
		disableItem.addActionListener(this);

		// No edge is chosen yet; showPopupMenu assigns this before either menu item can be
		// clicked.
		automation = null;
				
		filter = bandFilter;
		format = fmt;
		
		// Installed only after every widget exists, because the policy reads the panel's widget
		// fields directly.
		focusPolicy = new BandStopFilterPanel$FocusPolicy(this, (byte) 0);
		
		setFocusTraversalPolicy(focusPolicy);

		// Must come after filter is assigned above, because updateData reads the filter to fill
		// every widget.
		updateData();
	}
	
	/**
	 * Only the slider that holds focus acts. A slider moved by setValue from code, such as the
	 * partner slider in linked mode or a slider synced from a field, also fires a change event,
	 * but it lacks focus and is ignored, which prevents feedback loops.
	 */
	public void stateChanged(ChangeEvent e) {
		float hf;
		float lf;
		
		if (e.getSource() == lowSlider && lowSlider.hasFocus() == true) {
			// Inverse of the slider mapping: position 500 gives 20 * 1000^0.5, about 632.5 Hz.
			lf = (float)(20.0 * Math.pow(1000, lowSlider.getValue() / 1000.0f));
			filter.setLowFreq(lf, false);
			curvePanel.repaint();
			lowFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.low, 1)));
			// Ratio of low to high rounded to two places; low 500 and high 1000 give 0.5.
			qLabel.setText(Float.toString((float)(DecimalRounder.roundTo(filter.low / filter.high, 2))));
			// When linked, the other edge is re-read from the filter after the change and
			// mirrored into its slider and field.
			if (filter.linked == true) {
				highSlider.setValue((int)(1000 * Math.log(filter.high / 20.0f) / Math.log(1000)));
				highFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.high, 1)));
			}
		}
		else if (e.getSource() == highSlider && highSlider.hasFocus() == true) {
			hf = (float)(20.0 * Math.pow(1000, highSlider.getValue() / 1000.0f));
			filter.setHighFreq(hf, false);
			curvePanel.repaint();
			highFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.high, 1)));
			qLabel.setText(Float.toString((float)(DecimalRounder.roundTo(filter.low / filter.high, 2))));
			if (filter.linked == true) {
				lowSlider.setValue((int)(1000 * Math.log(filter.low / 20.0f) / Math.log(1000)));
				lowFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.low, 1)));
			}
		}
		return;
	}

	/**
	 * Nothing happens on focus gain; all validation happens when focus is lost.
	 */
	public void focusGained(FocusEvent e) {
		return;
	}

	/**
	 * Commits the value with the flag set to true, unlike drags and Enter, which pass false.
	 * Frequency text outside 20 to 20000, or text that does not parse (empty text included), shows
	 * an error dialog, restores the filter's current value into the field and pulls focus back to
	 * it.
	 */
	public void focusLost(FocusEvent e) {
		float val;
		
		if (e.getSource() == lowFreqField) {
			try {
				val = Float.parseFloat(lowFreqField.getText());
				// Inclusive bounds: 20 and 20000 themselves are accepted, while 19.9 is rejected.
				if (val < 20 || val > 20000) {
					JOptionPane.showMessageDialog(
							this,
							filter.localizer.translate((
									new LongArrayStringDecoder(new long[] {
										257312679122593613L, 
										7936489067468602544L,
										6694758559394131604L,
										1580916504526628262L,
										6109156734638860564L
									}).toString()
									)) + " 20 " + filter.localizer.translate((
											new LongArrayStringDecoder(new long[] {
												6843002327063790989L, 
												2536880651470991020L
											}).toString()
											)) + " 20000",
									filter.localizer.translate((
											new LongArrayStringDecoder(new long[] {
												-832321977300731423L, 
												-5151116108266720965L
											}).toString()
											)),
									JOptionPane.ERROR_MESSAGE);
					lowFreqField.grabFocus();
					lowFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.low, 1)));
					return;
				}
				// Widgets are synced from filter.low after the call, not from val, so any
				// adjustment the filter makes to the value shows in the slider and the ratio.
				filter.setLowFreq(val, true);
				curvePanel.repaint();
				lowSlider.setValue((int)(1000 * Math.log(filter.low / 20.0f) / Math.log(1000)));
				qLabel.setText(Float.toString((float)(DecimalRounder.roundTo(filter.low / filter.high, 2))));
				if (filter.linked == true) {
					highSlider.setValue((int)(1000 * Math.log(filter.high / 20.0f) / Math.log(1000)));
					highFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.high, 1)));
					// In linked mode the partner edge is committed as well, using the value the
					// filter derived for it.
					filter.setHighFreqState(filter.high);
				}
				return;
			}
			catch (NumberFormatException ex) {
				// Reached for text such as "abc" or an empty field; the filter is left unchanged.
				JOptionPane.showMessageDialog(
						this,
						filter.localizer.translate((
						new LongArrayStringDecoder(new long[] {
							-8815990025439667567L, 
							3236633105094173803L,
							-4527637844346866811L,
							7633433101949060775L,
							8110237259030098446L
						}).toString()
						)),
						filter.localizer.translate((
								new LongArrayStringDecoder(new long[] {
									-832321977300731423L, 
									-5151116108266720965L
								}).toString()
								)),
						JOptionPane.ERROR_MESSAGE);
				lowFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.low, 1)));
				lowFreqField.grabFocus();
				return;
			}
		}
		if (e.getSource() == highFreqField) {
			try {
				val = Float.parseFloat(highFreqField.getText());
				if (val < 20 || val > 20000) {
					JOptionPane.showMessageDialog(
							this,
							filter.localizer.translate((
									new LongArrayStringDecoder(new long[] {
										257312679122593613L, 
										7936489067468602544L,
										6694758559394131604L,
										1580916504526628262L,
										6109156734638860564L
									}).toString()
									)) + " 20 " + filter.localizer.translate((
											new LongArrayStringDecoder(new long[] {
												6843002327063790989L, 
												2536880651470991020L
											}).toString()
											)) + " 20000",
									filter.localizer.translate((
											new LongArrayStringDecoder(new long[] {
												-832321977300731423L, 
												-5151116108266720965L
											}).toString()
											)),
									JOptionPane.ERROR_MESSAGE);
					highFreqField.grabFocus();
					highFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.high, 1)));
					return;
				}
				filter.setHighFreq(val, true);
				curvePanel.repaint();
				highSlider.setValue((int)(1000 * Math.log(filter.high / 20.0f) / Math.log(1000)));
				qLabel.setText(Float.toString((float)(DecimalRounder.roundTo(filter.low / filter.high, 2))));
				if (filter.linked == true) {
					lowSlider.setValue((int)(1000 * Math.log(filter.low / 20.0f) / Math.log(1000)));
					lowFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.low, 1)));
					filter.setLowFreqState(filter.low);
				}
				return;
			}
			catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(
						this,
						filter.localizer.translate((
						new LongArrayStringDecoder(new long[] {
							-8815990025439667567L, 
							3236633105094173803L,
							-4527637844346866811L,
							7633433101949060775L,
							8110237259030098446L
						}).toString()
						)),
						filter.localizer.translate((
								new LongArrayStringDecoder(new long[] {
									-832321977300731423L, 
									-5151116108266720965L
								}).toString()
								)),
						JOptionPane.ERROR_MESSAGE);
				highFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.high, 1)));
				highFreqField.grabFocus();
				return;
			}
		}
		// When a slider loses focus, the value that stateChanged wrote into its text field is
		// parsed back and committed with true, so a drag is committed only once focus leaves the
		// slider. The slider itself is not reset here.
		if (e.getSource() == lowSlider) {
			try {
				// Reads the field rather than the slider, so the committed value is the displayed
				// number rounded to one decimal.
				val = Float.parseFloat(lowFreqField.getText());
				if (val < 20 || val > 20000) {
					JOptionPane.showMessageDialog(
							this,
							filter.localizer.translate((
									new LongArrayStringDecoder(new long[] {
										257312679122593613L, 
										7936489067468602544L,
										6694758559394131604L,
										1580916504526628262L,
										6109156734638860564L
									}).toString()
									)) + " 20 " + filter.localizer.translate((
											new LongArrayStringDecoder(new long[] {
												6843002327063790989L, 
												2536880651470991020L
											}).toString()
											)) + " 20000",
									filter.localizer.translate((
											new LongArrayStringDecoder(new long[] {
												-832321977300731423L, 
												-5151116108266720965L
											}).toString()
											)),
									JOptionPane.ERROR_MESSAGE);
					lowFreqField.grabFocus();
					lowFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.low, 1)));
					return;
				}
				filter.setLowFreq(val, true);
				curvePanel.repaint();
				qLabel.setText(Float.toString((float)(DecimalRounder.roundTo(filter.low / filter.high, 2))));
				if (filter.linked == true) {
					highSlider.setValue((int)(1000 * Math.log(filter.high / 20.0f) / Math.log(1000)));
					highFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.high, 1)));
					filter.setHighFreqState(filter.high);
				}
				return;
			}
			catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(
						this,
						filter.localizer.translate((
						new LongArrayStringDecoder(new long[] {
							-8815990025439667567L, 
							3236633105094173803L,
							-4527637844346866811L,
							7633433101949060775L,
							8110237259030098446L
						}).toString()
						)),
						filter.localizer.translate((
								new LongArrayStringDecoder(new long[] {
									-832321977300731423L, 
									-5151116108266720965L
								}).toString()
								)),
						JOptionPane.ERROR_MESSAGE);
				lowFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.low, 1)));
				lowFreqField.grabFocus();
				return;
			}
		}
		// Mirror of the low-slider case for the high edge, committing the partner low edge when
		// linked.
		if (e.getSource() == highSlider) {
			try {
				val = Float.parseFloat(highFreqField.getText());
				if (val < 20 || val > 20000) {
					JOptionPane.showMessageDialog(
							this,
							filter.localizer.translate((
									new LongArrayStringDecoder(new long[] {
										257312679122593613L, 
										7936489067468602544L,
										6694758559394131604L,
										1580916504526628262L,
										6109156734638860564L
									}).toString()
									)) + " 20 " + filter.localizer.translate((
											new LongArrayStringDecoder(new long[] {
												6843002327063790989L, 
												2536880651470991020L
											}).toString()
											)) + " 20000",
									filter.localizer.translate((
											new LongArrayStringDecoder(new long[] {
												-832321977300731423L, 
												-5151116108266720965L
											}).toString()
											)),
									JOptionPane.ERROR_MESSAGE);
					highFreqField.grabFocus();
					highFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.high, 1)));
					return;
				}
				filter.setHighFreq(val, true);
				curvePanel.repaint();
				qLabel.setText(Float.toString((float)(DecimalRounder.roundTo(filter.low / filter.high, 2))));
				if (filter.linked == true) {
					lowSlider.setValue((int)(1000 * Math.log(filter.low / 20.0f) / Math.log(1000)));
					lowFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.low, 1)));
					filter.setLowFreqState(filter.low);
				}
				return;
			}
			catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(
						this,
						filter.localizer.translate((
						new LongArrayStringDecoder(new long[] {
							-8815990025439667567L, 
							3236633105094173803L,
							-4527637844346866811L,
							7633433101949060775L,
							8110237259030098446L
						}).toString()
						)),
						filter.localizer.translate((
								new LongArrayStringDecoder(new long[] {
									-832321977300731423L, 
									-5151116108266720965L
								}).toString()
								)),
						JOptionPane.ERROR_MESSAGE);
				highFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.high, 1)));
				highFreqField.grabFocus();
				return;
			}
		}
		// A change of order is committed with true only when the combo box loses focus; selecting
		// an item applies it earlier with false through actionPerformed.
		if (e.getSource() == orderBox) {
			// index is 0-3, order is 2,4,6,8
			// order = (2 * index) + 2
			filter.setOrder((2 * orderBox.getSelectedIndex()) + 2, true);
			curvePanel.repaint();
		}
		return;
	}

	/**
	 * Handles Enter in the frequency fields, selection in the order box and the two popup items.
	 * Valid field values are applied with false and focus stays put.
	 */
	public void actionPerformed(ActionEvent arg0) {
		float val;
		
		if (arg0.getSource() == lowFreqField) {
			try {
				val = Float.parseFloat(lowFreqField.getText());
				// Moving focus to the slider fires the field's focusLost, which reports the error
				// and restores the field.
				if (val < 20 || val > 20000) {
					// dont fix up
					lowSlider.grabFocus();
					return;
				}
				// In-range input updates the filter, the curve, the matching slider, the ratio
				// and, when linked, the partner edge's widgets.
				filter.setLowFreq(val, false);
				curvePanel.repaint();
				lowSlider.setValue((int)(1000 * Math.log(filter.low / 20.0f) / Math.log(1000)));
				qLabel.setText(Float.toString((float)(DecimalRounder.roundTo(filter.low / filter.high, 2))));
				if (filter.linked == true) {
					highSlider.setValue((int)(1000 * Math.log(filter.high / 20.0f) / Math.log(1000)));
					highFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.high, 1)));
				}
				
				return;
			}
			catch (NumberFormatException ex) {
				lowSlider.grabFocus();
				return;
			}
		}
		if (arg0.getSource() == highFreqField) {
			try {
				val = Float.parseFloat(highFreqField.getText());
				if (val < 20 || val > 20000) {
					// dont fix up
					highSlider.grabFocus();
					return;
				}
				filter.setHighFreq(val, false);
				curvePanel.repaint();
				highSlider.setValue((int)(1000 * Math.log(filter.high / 20.0f) / Math.log(1000)));
				qLabel.setText(Float.toString((float)(DecimalRounder.roundTo(filter.low / filter.high, 2))));
				if (filter.linked == true) {
					lowSlider.setValue((int)(1000 * Math.log(filter.low / 20.0f) / Math.log(1000)));
					lowFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.low, 1)));
				}
				
				return;
			}
			catch (NumberFormatException ex) {
				highSlider.grabFocus();
				return;
			}
		}
		// Applies the selected order at once with false; the commit with true follows when focus
		// leaves the box.
		if (arg0.getSource() == orderBox) {
			// index is 0-3, order is 2,4,6,8
			// order = (2 * index) + 2
			filter.setOrder((2 * orderBox.getSelectedIndex()) + 2, false);
			curvePanel.repaint();
			return;
		}
		// Acts on the edge chosen when the popup opened; only the item that changes the current
		// state is visible.
		if (arg0.getSource() == enableItem) {
			automation.setIsActive(true);
			return;
		}
		if (arg0.getSource() == disableItem) {
			automation.setIsActive(false);
			return;
		}
		return;
	}

	public void mouseClicked(MouseEvent e) {
		return;
	}

	/**
	 * Called on both press and release because the popup trigger comes on a press on some
	 * platforms and on a release on others; requiring a right button as well filters out other
	 * triggers. The low field and low slider use automation 0, the high pair uses 1, and any other
	 * source shows no menu.
	 */
	private void showPopupMenu(MouseEvent e) {
		if (SwingUtilities.isRightMouseButton(e) == false) {
			return;
		}
		if (e.isPopupTrigger() == false) {
			return;
		}
		
		if (e.getSource() == lowFreqField || e.getSource() == lowSlider) {
			automation = filter.getAutomation(0);
		}
		else if (e.getSource() == highFreqField || e.getSource() == highSlider) {
			automation = filter.getAutomation(1);
		}
		else return;
		
		// Exactly one item is visible: enable when the automation is inactive, disable when it is
		// active.
		enableItem.setVisible(automation.getIsActive() == false);
		disableItem.setVisible(automation.getIsActive() == true);
		
		popupMenu.show((Component)(e.getSource()), e.getX(), e.getY());
	}
	
	/**
	 * Tried on press; showPopupMenu returns early unless this event is the popup trigger.
	 */
	public void mousePressed(MouseEvent e) {
		showPopupMenu(e);
		return;
	}

	/**
	 * Tried on release too, for platforms that set the popup trigger only on release.
	 */
	public void mouseReleased(MouseEvent e) {
		showPopupMenu(e);
		return;
	}

	public void mouseEntered(MouseEvent e) {
		return;
	}

	public void mouseExited(MouseEvent e) {
		return;
	}

	/**
	 * Pulls the filter's current order, edges, ratio and link flag into the widgets. Each edge is
	 * then parsed back from its field and pushed into the filter with false, so the filter holds
	 * the one-decimal value that is displayed. Both edge states are finally set from the resulting
	 * low and high.
	 */
	public void updateData() {
		float val;
		
		// Inverse of the order mapping: order 6 gives index (6 - 2) / 2 = 2.
		orderBox.setSelectedIndex((filter.order - 2) / 2);
		lowSlider.setValue((int)(1000 * Math.log(filter.low / 20.0f) / Math.log(1000)));
		lowFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.low, 1)));
		highSlider.setValue((int)(1000 * Math.log(filter.high / 20.0f) / Math.log(1000)));
		highFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.high, 1)));
		qLabel.setText(Float.toString((float)(DecimalRounder.roundTo(filter.low / filter.high, 2))));
		linkBox.setSelected(filter.linked);

		// A value outside 20 to 20000, or text that does not parse, is skipped without any
		// message; the filter then keeps its own value.
		try {
			val = Float.parseFloat(lowFreqField.getText());
			if (val < 20 || val > 20000) {
			}
			else {
				filter.setLowFreq(val, false);
				curvePanel.repaint();
				lowSlider.setValue((int)(1000 * Math.log(filter.low / 20.0f) / Math.log(1000)));
				qLabel.setText(Float.toString((float)(DecimalRounder.roundTo(filter.low / filter.high, 2))));
				if (filter.linked == true) {
					highSlider.setValue((int)(1000 * Math.log(filter.high / 20.0f) / Math.log(1000)));
					highFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.high, 1)));
					filter.setHighFreqState(filter.high);
				}
			}
		}
		catch (NumberFormatException ex) {
		}
		
		try {
			val = Float.parseFloat(highFreqField.getText());
			if (val < 20 || val > 20000) {
			}
			else {
				filter.setHighFreq(val, false);
				curvePanel.repaint();
				highSlider.setValue((int)(1000 * Math.log(filter.high / 20.0f) / Math.log(1000)));
				qLabel.setText(Float.toString((float)(DecimalRounder.roundTo(filter.low / filter.high, 2))));
				if (filter.linked == true) {
					lowSlider.setValue((int)(1000 * Math.log(filter.low / 20.0f) / Math.log(1000)));
					lowFreqField.setText(Double.toString(DecimalRounder.roundTo(filter.low, 1)));
					filter.setLowFreqState(filter.low);
				}
			}
		}
		catch (NumberFormatException ex) {
		}

		// Runs whatever the parse results were, so both edge states always match the filter's
		// final low and high.
		filter.setLowFreqState(filter.low);
		filter.setHighFreqState(filter.high);
		return;
	}

	/**
	 * Passes the link flag straight to the filter; the widgets are not resynced here, and the flag
	 * takes effect on the next edge edit.
	 */
	public void itemStateChanged(ItemEvent arg0) {
		if (arg0.getSource() == linkBox) {
			filter.setLinked(linkBox.isSelected());
		}
	}
}
