/*
 * Builds a Swing editor for a two-frequency notch filter: an order combo box, a text field and a
 * slider for each frequency, a response graph, and a right-click menu that turns a frequency's
 * automation on or off. Edits flow from the controls into the NotchFilter2 given to the
 * constructor, and the graph is repainted after each change; updateData goes the other way,
 * copying the filter's order and frequencies into the controls. Slider positions 0..1000 map to 20
 * Hz..20 kHz on a log scale as 20*1000^(v/1000). Losing focus and pressing Enter both apply field
 * text, but only losing focus reports bad input in a dialog, and it passes true to the filter
 * setters where Enter passes false.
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
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;

import javax.sound.sampled.AudioFormat;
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

public class NotchFilter2Panel extends JPanel implements
		EffectPanelInterface, ActionListener, FocusListener, MouseListener, ChangeListener {
	// ESTABLISH OBJECT VARIABLES
	JComboBox orderBox;
	/**
	 * The controls are package-visible so the focus policy can compare components against them.
	 */
	JTextField frequency1Field;
	JSlider frequency1Slider;
	JTextField frequency2Field;
	JSlider frequency2Slider;
	/**
	 * Repainted after every filter change made from this panel.
	 */
	private NotchResponsePanel graph;
	
	/**
	 * A single menu serves both frequencies; its two items act on whatever automation the last
	 * popup selected.
	 */
	private JPopupMenu popupMenu;
	private JMenuItem enableItem;
	private JMenuItem disableItem;
	/**
	 * Stays null until showPopup assigns it, which always happens before the menu is shown, so the
	 * menu items never act on null.
	 */
	private Automation automation;
	
	/**
	 * Assigned near the end of the constructor, after every control has been created and its
	 * listeners registered.
	 */
	NotchFilter2 filter;
	AudioFormat format;


	/** Creates new panel */
	public NotchFilter2Panel(NotchFilter2 myFilter, AudioFormat myFormat) {

		// Labels sit in column 0, fields in column 1 and sliders in column 3. The one constraints
		// object is reused for every component, so each setting persists until it is changed
		// again; for example, the top inset of 5 set on the second row also applies to every later
		// component.
		JPanel controlPanel = new JPanel();
		GridBagLayout controlLayout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		controlPanel.setLayout(controlLayout);
		
		JLabel orderLabel = new JLabel(
				myFilter.localizer.translate(new LongArrayStringDecoder(
						new long[]{-6180099897401750568L,-7638182353534228694L}).toString()));
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		controlLayout.setConstraints(orderLabel, c);
		controlPanel.add(orderLabel);
		
		// List index i stands for order 2i+2; setOrder and updateData convert with the same
		// mapping.
		String[] orders = {"2", "4", "6", "8"};
		orderBox = new JComboBox(orders);
		orderBox.setToolTipText(
				new LongArrayStringDecoder(
						new long[]{5737721222645642383L,-4428016842591807042L,
						823163174948054120L,-8550801195898858095L,8761608479701869333L}).toString());
		orderBox.addActionListener(this);
		orderBox.addFocusListener(this);
		c.gridx = 1;
		c.insets.left = 5;
		controlLayout.setConstraints(orderBox, c);
		controlPanel.add(orderBox);
		
		JLabel frequency1Label =
			new JLabel(
					myFilter.localizer.translate(new LongArrayStringDecoder(
							new long[]{-7013450826067570222L,-8589157286040441316L,
							-6944541110191400937L}).toString()));
		c.gridx = 0;
		c.gridy = 1;
		c.insets.left = 0;
		c.insets.top = 5;
		controlLayout.setConstraints(frequency1Label, c);
		controlPanel.add(frequency1Label);
		
		// Six columns wide; the width only affects the preferred size, not the text allowed.
		frequency1Field = new JTextField(6);
		frequency1Field.setToolTipText(
				myFilter.localizer.translate(new LongArrayStringDecoder(
						new long[]{7251389516393079637L,-6037138697731016654L,
						-7365021100074339980L,-1796846547682118165L,-3174855722387373530L,
						7605048608842912828L}).toString()));
		frequency1Field.addActionListener(this);
		frequency1Field.addFocusListener(this);
		frequency1Field.addMouseListener(this);
		c.gridx = 1;
		c.insets.left = 5;
		controlLayout.setConstraints(frequency1Field, c);
		controlPanel.add(frequency1Field);
		
		// Keys are slider positions, and each label roughly matches 20*1000^(k/1000): 200 gives
		// about 79.6 (shown as 80), 400 about 317 (shown as 330), 600 about 1262 and 800 about
		// 5024. Both sliders share this table.
		Hashtable labels = new Hashtable();
		labels.put(0, new SmallLabel("20"));
		labels.put(200, new SmallLabel("80"));
		labels.put(400, new SmallLabel("330"));
		labels.put(600, new SmallLabel("1.3k"));
		labels.put(800, new SmallLabel("5k"));
		labels.put(1000, new SmallLabel("20k"));
		
		// Both bounds reduce to constants: log(1) is 0 and log(1000)/log(1000) is 1, so the range
		// is 0..1000. The starting value of 0 is replaced when updateData runs.
		frequency1Slider = new JSlider(JSlider.HORIZONTAL,
				(int)(1000*Math.log(1)/Math.log(1000)),
				(int)(1000*Math.log(1000)/Math.log(1000)), 0);
		frequency1Slider.setMajorTickSpacing(200);
		frequency1Slider.setMinorTickSpacing(50);
		frequency1Slider.setPaintTicks(true);
		frequency1Slider.setPaintLabels(true);
		frequency1Slider.setLabelTable(labels);
		frequency1Slider.setToolTipText(
				myFilter.localizer.translate(new LongArrayStringDecoder(
						new long[]{7251389516393079637L,-6037138697731016654L,
						-7365021100074339980L,-1796846547682118165L,-3174855722387373530L,
						7605048608842912828L}).toString()));
		frequency1Slider.addChangeListener(this);
		frequency1Slider.addFocusListener(this);
		frequency1Slider.addMouseListener(this);
		// Column 2 is left empty, and weightx 1 makes the sliders absorb any extra width.
		c.gridx = 3;
		c.weightx = 1;
		controlLayout.setConstraints(frequency1Slider, c);
		controlPanel.add(frequency1Slider);
		
		JLabel frequency2Label =
			new JLabel(
					myFilter.localizer.translate(new LongArrayStringDecoder(
							new long[]{-3875096661000634223L,-9093564045451960134L,
							8568615362210546286L}).toString()));
		c.gridx = 0;
		c.gridy = 2;
		// Reset to 0 so only the slider on this row stretches; the top inset of 5 is kept from the
		// row above.
		c.weightx = 0;
		c.insets.left = 0;
		controlLayout.setConstraints(frequency2Label, c);
		controlPanel.add(frequency2Label);
		
		frequency2Field = new JTextField(6);
		frequency2Field.setToolTipText(
				myFilter.localizer.translate(new LongArrayStringDecoder(
						new long[]{-2048652202361225649L,7961897000261463415L,
						8866553180205984680L,7607777777107157950L}).toString()));
		frequency2Field.addActionListener(this);
		frequency2Field.addFocusListener(this);
		frequency2Field.addMouseListener(this);
		c.gridx = 1;
		c.insets.left = 5;
		controlLayout.setConstraints(frequency2Field, c);
		controlPanel.add(frequency2Field);
		
		frequency2Slider = new JSlider(JSlider.HORIZONTAL,
				(int)(1000*Math.log(1)/Math.log(1000)),
				(int)(1000*Math.log(1000)/Math.log(1000)), 0);
		frequency2Slider.setMajorTickSpacing(200);
		frequency2Slider.setMinorTickSpacing(50);
		frequency2Slider.setPaintTicks(true);
		frequency2Slider.setPaintLabels(true);
		frequency2Slider.setLabelTable(labels);
		frequency2Slider.setToolTipText(
				myFilter.localizer.translate(new LongArrayStringDecoder(
						new long[]{-2048652202361225649L,7961897000261463415L,
						8866553180205984680L,7607777777107157950L}).toString()));
		frequency2Slider.addChangeListener(this);
		frequency2Slider.addFocusListener(this);
		frequency2Slider.addMouseListener(this);
		c.gridx = 3;
		c.weightx = 1;
		controlLayout.setConstraints(frequency2Slider, c);
		controlPanel.add(frequency2Slider);
		
		// Add all the already made components
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		this.setLayout(gridbag);
		
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		gridbag.setConstraints(controlPanel, constraints);
		this.add(controlPanel);
		
		// Receives myFilter directly, because the filter field has not been assigned yet at this
		// point.
		graph = new NotchResponsePanel(this, myFilter);
		graph.setPreferredSize(new Dimension(100,120));
		constraints.gridy = 1;
		// A vertical weight of 2 against the control panel's 1 gives the graph two thirds of any
		// extra height.
		constraints.weighty = 2;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets.top = 5;
		gridbag.setConstraints(graph, constraints);
		this.add(graph);
		
		// Set up the popup menu
	    popupMenu = new JPopupMenu();
	    // Both menu items report to actionPerformed, which tells them apart by source.
	    enableItem = popupMenu.add(
	    		myFilter.localizer.translate(new LongArrayStringDecoder(
	    				new long[]{1034803758684860771L,4209646436023784365L,
	    				683783342693354562L}).toString()));
	    enableItem.addActionListener(this);
	    disableItem = popupMenu.add(
	    		myFilter.localizer.translate(new LongArrayStringDecoder(
	    				new long[]{-5777802930370123489L,-4800707568967915401L,
	    				-1141421118009138051L,2471609691690518909L}).toString()));
	    disableItem.addActionListener(this);
		automation = null;
		
		filter = myFilter;
		format = myFormat;
		
		// set the tab order of the controls
		this.setFocusTraversalPolicy(
				new NotchFilter2Panel$FocusPolicy(this));
		
		// Fill the fields with the right info from the filter
		updateData();
	}


	/**
	 * Reacts only while the slider itself has focus, so the setValue calls made by focusLost,
	 * actionPerformed and updateData do not feed back into the filter. For example, position 500
	 * gives 20*1000^0.5, about 632.5 Hz. The field is then filled from the filter's stored value
	 * rather than from the computed one.
	 */
	public void stateChanged(ChangeEvent e) {
		if (e.getSource() == frequency1Slider) {
			if (frequency1Slider.hasFocus()) {
				// calculate our new frequency
				filter.setFrequency((float)(20*Math.pow(1000, frequency1Slider.getValue()/1000f)), false);
				graph.repaint();
				frequency1Field.setText(
						Double.toString(
								DecimalRounder.roundTo(filter.baseFrequency,1)));
			}
		} else if (e.getSource() == frequency2Slider) {
			// calculate our new frequency
			if (frequency2Slider.hasFocus()) {
				// Same mapping as the first slider, passing false to the setter just as the first
				// branch does.
				filter.setSecondFrequency((float)(20*Math.pow(1000, frequency2Slider.getValue()/1000f)), false);
				graph.repaint();
				frequency2Field.setText(
						Double.toString(
								DecimalRounder.roundTo(filter.secondFrequency,1)));
			}
		}
	}


	public void focusGained(FocusEvent e) {
	}


	/**
	 * For a field, the text is parsed and checked against 20..20000. On failure an error dialog is
	 * shown, the field is refilled from the filter and focus is taken back. On success the value
	 * goes to the filter with true, and the slider moves to the matching position, e.g. 2000 Hz
	 * gives 1000*ln(100)/ln(1000), about 666. Text that Float.parseFloat rejects takes the catch
	 * path with a different message.
	 */
	public void focusLost(FocusEvent e) {
		if (e.getSource() == frequency1Field) {
			
			try {
				float frequency;
				if ( (frequency =
					Float.parseFloat(frequency1Field.getText())) < 20 ||
					frequency > 20000 ) {
					
					JOptionPane.showMessageDialog(this,
							filter.localizer.translate(new LongArrayStringDecoder(
									new long[]{257312679122593613L,7936489067468602544L,
									6694758559394131604L,1580916504526628262L,6109156734638860564L}).toString()) + " 20 " +
									filter.localizer.translate(new LongArrayStringDecoder(
											new long[]{6843002327063790989L,2536880651470991020L}).toString()) + " 20000",
											filter.localizer.translate(new LongArrayStringDecoder(
													new long[]{-832321977300731423L,-5151116108266720965L}).toString()),
													JOptionPane.ERROR_MESSAGE);
					frequency1Field.grabFocus();
					frequency1Field.setText(
							Double.toString(
									DecimalRounder.roundTo(filter.baseFrequency,1)));
				} else {
					// Once the filter holds the new value, the slider is set from it; stateChanged
					// ignores this because the slider does not have focus.
					filter.setFrequency(frequency, true);
					graph.repaint();
					frequency1Slider.setValue((int)(1000*Math.log(filter.baseFrequency/20)/Math.log(1000)));
				}
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(this,
						filter.localizer.translate(new LongArrayStringDecoder(
								new long[]{-8815990025439667567L,3236633105094173803L,
								-4527637844346866811L,7633433101949060775L,8110237259030098446L}).toString()),
								filter.localizer.translate(new LongArrayStringDecoder(
										new long[]{-832321977300731423L,-5151116108266720965L}).toString()),
										JOptionPane.ERROR_MESSAGE);
				frequency1Field.setText(
						Double.toString(
								DecimalRounder.roundTo(filter.baseFrequency,1)));
				frequency1Field.grabFocus();
			}
			
		} else if (e.getSource() == frequency2Field) {
			
			try {
				float frequency;
				if ( (frequency =
					Float.parseFloat(frequency2Field.getText())) < 20 ||
					frequency > 20000 ) {
					
					JOptionPane.showMessageDialog(this,
							filter.localizer.translate(new LongArrayStringDecoder(
									new long[]{257312679122593613L,7936489067468602544L,
									6694758559394131604L,1580916504526628262L,6109156734638860564L}).toString()) + " 20 " +
									filter.localizer.translate(new LongArrayStringDecoder(
											new long[]{6843002327063790989L,2536880651470991020L}).toString()) + " 20000",
											filter.localizer.translate(new LongArrayStringDecoder(
													new long[]{-832321977300731423L,-5151116108266720965L}).toString()),
													JOptionPane.ERROR_MESSAGE);
					frequency2Field.setText(
							Double.toString(
									DecimalRounder.roundTo(filter.secondFrequency,1)));
					frequency2Field.grabFocus();
				} else {
					filter.setSecondFrequency(frequency, true);
					graph.repaint();
					frequency2Slider.setValue((int)(1000*Math.log(filter.secondFrequency/20)/Math.log(1000)));
				}
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(this,
						filter.localizer.translate(new LongArrayStringDecoder(
								new long[]{-8815990025439667567L,3236633105094173803L,
								-4527637844346866811L,7633433101949060775L,8110237259030098446L}).toString()),
								filter.localizer.translate(new LongArrayStringDecoder(
										new long[]{-832321977300731423L,-5151116108266720965L}).toString()),
										JOptionPane.ERROR_MESSAGE);
				frequency2Field.setText(
						Double.toString(
								DecimalRounder.roundTo(filter.secondFrequency,1)));
				frequency2Field.grabFocus();
			}
			
		} else if (e.getSource() == frequency1Slider) {
			
			try {
				float frequency;
				if ( (frequency =
					Float.parseFloat(frequency1Field.getText())) < 20 ||
					frequency > 20000 ) {
					
					JOptionPane.showMessageDialog(this,
							filter.localizer.translate(new LongArrayStringDecoder(
									new long[]{257312679122593613L,7936489067468602544L,
									6694758559394131604L,1580916504526628262L,6109156734638860564L}).toString()) + " 20 " +
									filter.localizer.translate(new LongArrayStringDecoder(
											new long[]{6843002327063790989L,2536880651470991020L}).toString()) + " 20000",
											filter.localizer.translate(new LongArrayStringDecoder(
													new long[]{-832321977300731423L,-5151116108266720965L}).toString()),
													JOptionPane.ERROR_MESSAGE);
					frequency1Field.grabFocus();
					frequency1Field.setText(
							Double.toString(
									DecimalRounder.roundTo(filter.baseFrequency,1)));
				} else {
					filter.setFrequency(frequency, true);
					graph.repaint();
				}
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(this,
						filter.localizer.translate(new LongArrayStringDecoder(
								new long[]{-8815990025439667567L,3236633105094173803L,
								-4527637844346866811L,7633433101949060775L,8110237259030098446L}).toString()),
								filter.localizer.translate(new LongArrayStringDecoder(
										new long[]{-832321977300731423L,-5151116108266720965L}).toString()),
										JOptionPane.ERROR_MESSAGE);
				frequency1Field.setText(
						Double.toString(
								DecimalRounder.roundTo(filter.baseFrequency,1)));
				frequency1Field.grabFocus();
			}
			
		} else if (e.getSource() == frequency2Slider) {
			
			try {
				float frequency;
				if ( (frequency =
					Float.parseFloat(frequency2Field.getText())) < 20 ||
					frequency > 20000 ) {
					
					JOptionPane.showMessageDialog(this,
							filter.localizer.translate(new LongArrayStringDecoder(
									new long[]{257312679122593613L,7936489067468602544L,
									6694758559394131604L,1580916504526628262L,6109156734638860564L}).toString()) + " 20 " +
									filter.localizer.translate(new LongArrayStringDecoder(
											new long[]{6843002327063790989L,2536880651470991020L}).toString()) + " 20000",
											filter.localizer.translate(new LongArrayStringDecoder(
													new long[]{-832321977300731423L,-5151116108266720965L}).toString()),
													JOptionPane.ERROR_MESSAGE);
					frequency2Field.grabFocus();
					frequency2Field.setText(
							Double.toString(
									DecimalRounder.roundTo(filter.secondFrequency,1)));
				} else {
					filter.setSecondFrequency(frequency, true);
					graph.repaint();
				}
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(this,
						filter.localizer.translate(new LongArrayStringDecoder(
								new long[]{-8815990025439667567L,3236633105094173803L,
								-4527637844346866811L,7633433101949060775L,8110237259030098446L}).toString()),
								filter.localizer.translate(new LongArrayStringDecoder(
										new long[]{-832321977300731423L,-5151116108266720965L}).toString()),
										JOptionPane.ERROR_MESSAGE);
				frequency2Field.setText(
						Double.toString(
								DecimalRounder.roundTo(filter.secondFrequency,1)));
				frequency2Field.grabFocus();
			}
			
		} else if (e.getSource() == orderBox) {
			
			// Index 0..3 becomes order 2, 4, 6 or 8; for example, index 2 gives (2<<1)+2 = 6.
			filter.setOrder((orderBox.getSelectedIndex() << 1) + 2, true);
			graph.repaint();
		}
	}


	/**
	 * Pressing Enter in a field applies a valid value with false and moves the slider to match.
	 * Invalid or unparsable text instead sends focus to the slider. The field then loses focus, so
	 * focusLost shows its error dialog and restores the text.
	 */
	public void actionPerformed(ActionEvent e) {
		// if one of the fields' text changed, we want to apply it to the filter
		if (e.getSource() == frequency1Field) {
			
			try {
				float frequency;
				if ( (frequency =
					Float.parseFloat(frequency1Field.getText())) < 20 ||
					frequency > 20000 ) {
					
					frequency1Slider.grabFocus();
				} else {
					filter.setFrequency(frequency, false);
					graph.repaint();
					// Setting the slider here does not call the filter again, because the slider
					// is not focused.
					frequency1Slider.setValue((int)(1000*Math.log(filter.baseFrequency/20)/Math.log(1000)));
				}
			} catch (NumberFormatException ex) {
				frequency1Slider.grabFocus();
			}
			
		} else if (e.getSource() == frequency2Field) {
			
			try {
				float frequency;
				if ( (frequency =
					Float.parseFloat(frequency2Field.getText())) < 20 ||
					frequency > 20000 ) {
					
					frequency2Slider.grabFocus();
				} else {
					filter.setSecondFrequency(frequency, false);
					graph.repaint();
					frequency2Slider.setValue((int)(1000*Math.log(filter.secondFrequency/20)/Math.log(1000)));
				}
			} catch (NumberFormatException ex) {
				frequency2Slider.grabFocus();
			}
			
		} else if (e.getSource() == orderBox) {
			
			// Same index-to-order mapping as in focusLost, but with false.
			filter.setOrder((orderBox.getSelectedIndex() << 1) + 2, false);
			graph.repaint();
			
		} else if(e.getSource() == enableItem) {
        	
        	// automation was picked by the showPopup call that opened the menu.
        	automation.setIsActive(true);
        	
        } else if(e.getSource() == disableItem) {
        	
        	automation.setIsActive(false);
        	
        }
	}


	public void mouseClicked(MouseEvent e) {
	}


	/**
	 * Both the right button and the platform popup trigger are required. Because the trigger comes
	 * on press on some platforms and on release on others, both mouse handlers call this. The
	 * first frequency's controls select automation 0 and the second's select 1. Any other source
	 * returns without changing automation; the order box has no mouse listener, so it never
	 * reaches this method. Only the item that would change the current state is shown.
	 */
	private void showPopup(MouseEvent e) {
		// Does the event make this a popup trigger?
		if(!SwingUtilities.isRightMouseButton(e)) {
			return;
		}
		if(!e.isPopupTrigger()) {
			return;
		}
		
		if ((e.getSource() == frequency1Field) ||
				(e.getSource() == frequency1Slider)) {
			automation = filter.getAutomation(0);
		} else if ((e.getSource() == frequency2Field) ||
				(e.getSource() == frequency2Slider)) {
			automation = filter.getAutomation(1);
		} else {
			return;
		}
		
		enableItem.setVisible(!automation.getIsActive());
		disableItem.setVisible(automation.getIsActive());
		popupMenu.show((Component) e.getSource(), e.getX(), e.getY());
		
	}
	
	/**
	 * Popup handling is shared with mouseReleased; showPopup filters out events that are not
	 * triggers.
	 */
	public void mousePressed(MouseEvent e) {
		this.showPopup(e);
	}


	public void mouseReleased(MouseEvent e) {
		this.showPopup(e);
	}


	public void mouseEntered(MouseEvent e) {
	}


	public void mouseExited(MouseEvent e) {
	}


	/**
	 * Copies the filter's order and frequencies into the controls, then parses each field back and
	 * re-applies the value with false when it is within 20..20000. As a result, the filter ends up
	 * holding the value as rounded for display. Unparsable or out-of-range text leaves the filter
	 * as it is, with no dialog. Finally, both undo values are clamped into 20..20000.
	 */
	public void updateData() {
		// Order 2 selects index 0 and order 8 selects index 3.
		orderBox.setSelectedIndex((filter.order-2)/2);
		// 20 Hz gives position 0 and 20000 Hz gives 1000; JSlider clamps any result outside
		// 0..1000 to the nearest bound.
		frequency1Slider.setValue((int)(1000*Math.log(filter.baseFrequency/20)/Math.log(1000)));
		frequency1Field.setText(
				Double.toString(
						DecimalRounder.roundTo(filter.baseFrequency,1)));
		frequency2Slider.setValue((int)(1000*Math.log(filter.secondFrequency/20)/Math.log(1000)));
		frequency2Field.setText(
				Double.toString(
						DecimalRounder.roundTo(filter.secondFrequency,1)));
		
		// Text that fails to parse is ignored here.
		try {
			float frequency;
			if (!((frequency =
				Float.parseFloat(frequency1Field.getText())) < 20 ||
				frequency > 20000)) {

				filter.setFrequency(frequency, false);
				graph.repaint();
				frequency1Slider.setValue((int)(1000*Math.log(filter.baseFrequency/20)/Math.log(1000)));
			}
		} catch (NumberFormatException ex) {
			
		}
		
		try {
			float frequency;
			if (!( (frequency =
				Float.parseFloat(frequency2Field.getText())) < 20 ||
				frequency > 20000 )) {
				
				filter.setSecondFrequency(frequency, false);
				graph.repaint();
				frequency2Slider.setValue((int)(1000*Math.log(filter.secondFrequency/20)/Math.log(1000)));
			}
		} catch (NumberFormatException ex) {
			
		}
		
		//make sure our undo values are valid
		if (filter.baseFrequency < 20 ||
				filter.baseFrequency > 20000){
			// Only prints a message; the clamp below still runs whether or not the value was out
			// of range.
			System.out.println(
					new LongArrayStringDecoder(
							new long[]{-2114245910841497873L,3061243734365444766L,
							4462170748201849225L,6133441794659431123L,-513639207162285505L,
							5337531044160946798L,2959588663204641863L,-7251485055109607434L,
							5094638445458558203L}).toString());
		}
		// Clamps into 20..20000; for example, a base frequency of 15 stores 20, and 25000 stores
		// 20000.
		filter.undoFrequency = Math.min(20000, Math.max(20, filter.baseFrequency));
		if (filter.secondFrequency < 20 ||
				filter.secondFrequency > 20000){
			System.out.println(
					new LongArrayStringDecoder(
							new long[]{-3274648431204298565L,-6641170395617670305L,
							2178051005802247985L,1132296175450840666L,7318770201499541223L,
							7191987872997457958L,6045428476686844298L,-8006676362999677901L}).toString());
		}
		// Clamped the same way as the first frequency's undo value.
		filter.undoSecondFrequency = Math.min(20000, Math.max(20, filter.secondFrequency));
	}

}
