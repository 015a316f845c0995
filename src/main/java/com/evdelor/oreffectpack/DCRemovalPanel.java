/*
 * Builds a two-row Swing panel in which a text field and a slider edit each of two offsets held on
 * a DCRemoval, and keeps both controls in step with those stored values. Pressing Enter, moving a
 * slider or leaving a control sends the new value to the removal through setFirstOffset or
 * setSecondOffset. Live edits pass false and focus loss passes true. Each path then calls
 * updateData, which rewrites both fields and both sliders from the removal's stored offsets. A
 * right-click popup on either row picks that row's automation and lets it be switched on or off.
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
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DCRemovalPanel extends JPanel implements EffectPanelInterface, ActionListener,
											  FocusListener, MouseListener, ChangeListener {
	/**
	 * DCRemovalPanel$FocusPolicy reads these four controls directly and compares them by reference
	 * to build the Tab order.
	 */
	JSlider firstSlider;
	JSlider secondSlider;
	JTextField firstField;
	JTextField secondField;

	private JPopupMenu popupMenu;
	private JMenuItem activateItem;
	private JMenuItem deactivateItem;

	/**
	 * Automation of the row last right-clicked, chosen in showPopupMenu and switched by the two
	 * popup items; null until the first popup.
	 */
	private Automation automation;
	private DCRemoval removal;
	/**
	 * Set only while updateData writes the controls, so stateChanged can tell those writes apart
	 * from slider moves made by the user.
	 */
	private boolean updating = false;

	/**
	 * Lays the grid out row by row, with the label in column 0, the field in column 1 and the
	 * slider in column 2. It ends by calling updateData, so the controls show the removal's
	 * current offsets rather than the slider defaults.
	 */
	public DCRemovalPanel(DCRemoval r, AudioFormat format) {
		JLabel label;

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints gbcnts = new GridBagConstraints();

		setLayout(gridbag);

		removal = r;

		// Every visible string is built from a decoded long array and passed through the removal's
		// localizedStrings.translate before it is shown.
		label = new JLabel(removal.localizedStrings.translate(new LongArrayStringDecoder(
				new long[] { 6425104860692583260L,
							 9093348761959700325L,
							 -3448629101522368211L}).toString()));

		gbcnts.gridx = 0;
		gbcnts.gridy = 0;
		// The same constraints object is reused for every cell, so weighty, fill and anchor set
		// here carry over to all later components; only the fields changed below differ from cell
		// to cell.
		gbcnts.weightx = 0.0;
		gbcnts.weighty = 1.0;
		gbcnts.fill = GridBagConstraints.HORIZONTAL;
		gbcnts.anchor = GridBagConstraints.NORTHWEST;
		gridbag.setConstraints(label, gbcnts);
		add(label);

		firstField = new JTextField(5);
		firstField.addFocusListener(this);
		firstField.addActionListener(this);
		firstField.addMouseListener(this);
		firstField.setToolTipText(removal.localizedStrings.translate(new LongArrayStringDecoder(
				new long[] { -8434714069594294276L,
							 -420130805129664447L,
							 -2615063917070596217L,
							 -8516490094128399409L,
							 3031696700443257854L}).toString()));
		gbcnts.gridx = 1;
		// Gap between label and field; reset to 0 for the next row's label and set again for its
		// field.
		gbcnts.insets.left = 5;
		gridbag.setConstraints(firstField, gbcnts);
		add(firstField);

		// Keys are raw slider positions and labels are field values, so key 400 is labelled 40
		// because the first slider counts tenths.
		Hashtable labelTable1 = new Hashtable();
		labelTable1.put( new Integer( 0 ), new SmallLabel(" 0") );
		labelTable1.put( new Integer( 400 ), new SmallLabel(" 40") );
		labelTable1.put( new Integer( 800 ), new SmallLabel(" 80") );
		labelTable1.put( new Integer( 1200 ), new SmallLabel(" 120") );
		labelTable1.put( new Integer( 1600 ), new SmallLabel(" 160") );
		labelTable1.put( new Integer( 2000 ), new SmallLabel(" 200") );

		// The first slider works in tenths of the value shown in the field.
		firstSlider = new JSlider(JSlider.HORIZONTAL, 0, 2000, 20);
		firstSlider.setMajorTickSpacing(400);
		firstSlider.setMinorTickSpacing(80);
		firstSlider.setPaintTicks(true);
		firstSlider.setPaintLabels(true);
		firstSlider.setLabelTable( labelTable1 );
		firstSlider.addChangeListener(this);
		firstSlider.addFocusListener(this);
		firstSlider.addMouseListener(this);
		firstSlider.setToolTipText(removal.localizedStrings.translate(new LongArrayStringDecoder(
				new long[] { -8434714069594294276L,
							 -420130805129664447L,
							 -2615063917070596217L,
							 -8516490094128399409L,
							 3031696700443257854L}).toString()));
		gbcnts.gridx = 2;
		// Only the slider column takes extra width; weightx goes back to 0 for the next row's
		// label.
		gbcnts.weightx = 1.0;
		gridbag.setConstraints(firstSlider, gbcnts);
		add(firstSlider);


		label = new JLabel(removal.localizedStrings.translate(new LongArrayStringDecoder(
				new long[] { -2969925347724292070L,
							 6020892589328050983L,
							 2422246018656165922L}).toString()));

		gbcnts.gridx = 0;
		gbcnts.gridy = 1;
		gbcnts.weightx = 0.0;
		gbcnts.insets.left = 0;
		// The top inset separates the second row and stays in force for that row's field and
		// slider.
		gbcnts.insets.top = 5;
		gridbag.setConstraints(label, gbcnts);
		add(label);

		secondField = new JTextField(5);
		secondField.addFocusListener(this);
		secondField.addActionListener(this);
		secondField.addMouseListener(this);
		secondField.setToolTipText(removal.localizedStrings.translate(new LongArrayStringDecoder(
				new long[] { 5404440137750254572L,
							 -6031286535571105349L,
							 2754639838936241343L,
							 8035113592372837739L,
							 -4828785805680549085L,
							 1156320803700062393L,
							 -6873648340880250763L,
							 -6323628270471201668L}).toString()));
		gbcnts.gridx = 1;
		gbcnts.insets.left = 5;
		gridbag.setConstraints(secondField, gbcnts);
		add(secondField);

		// The second slider works in whole units, so each key equals its label.
		Hashtable labelTable2 = new Hashtable();
		labelTable2.put( new Integer( 10 ), new SmallLabel("10") );
		labelTable2.put( new Integer( 30 ), new SmallLabel("30") );
		labelTable2.put( new Integer( 50 ), new SmallLabel("50") );
		labelTable2.put( new Integer( 70 ), new SmallLabel("70") );
		labelTable2.put( new Integer( 90 ), new SmallLabel("90") );
		labelTable2.put( new Integer( 110 ), new SmallLabel("110") );

		// The range 10..110 matches the bounds the second field accepts.
		secondSlider = new JSlider(JSlider.HORIZONTAL, 10, 110, 10);
		secondSlider.setMajorTickSpacing(20);
		secondSlider.setMinorTickSpacing(10);
		secondSlider.setPaintTicks(true);
		secondSlider.setPaintLabels(true);
		secondSlider.setLabelTable( labelTable2 );
		secondSlider.addChangeListener(this);
		secondSlider.addFocusListener(this);
		secondSlider.addMouseListener(this);
		secondSlider.setToolTipText(removal.localizedStrings.translate(new LongArrayStringDecoder(
				new long[] { 5404440137750254572L,
							 -6031286535571105349L,
							 2754639838936241343L,
							 8035113592372837739L,
							 -4828785805680549085L,
							 1156320803700062393L,
							 -6873648340880250763L,
							 -6323628270471201668L}).toString()));
		gbcnts.gridx = 2;
		gbcnts.weightx = 1.0;
		gridbag.setConstraints(secondSlider, gbcnts);
		add(secondSlider);

		popupMenu = new JPopupMenu();
		// Both items stay in the menu; showPopupMenu makes only one visible, depending on whether
		// the chosen automation is active.
		activateItem = popupMenu.add(removal.localizedStrings.translate(new LongArrayStringDecoder(
				new long[] { 1034803758684860771L,
							 4209646436023784365L,
							 683783342693354562L}).toString()));
		activateItem.addActionListener(this);
		deactivateItem = popupMenu.add(removal.localizedStrings.translate(new LongArrayStringDecoder(
				new long[] { -5777802930370123489L,
							 -4800707568967915401L,
							 -1141421118009138051L,
							 2471609691690518909L}).toString()));
		deactivateItem.addActionListener(this);

		automation = null;

		// Installed once here, so Tab and Shift-Tab follow the policy's fixed four-control cycle.
		setFocusTraversalPolicy(new DCRemovalPanel$FocusPolicy(this, (byte) 0));

		// The change listeners are already attached, but the updating flag makes stateChanged
		// ignore the slider moves this call causes.
		updateData();
	}

	/**
	 * Handles Enter in a field and clicks on the two popup items. An in-range number in a field is
	 * stored with false and the controls are refreshed. An out-of-range or unparsable entry only
	 * moves focus to that row's slider. The field then loses focus, and its focusLost handling
	 * reports the bad text.
	 */
	public void actionPerformed(ActionEvent evt) {
		float theValue;

		if(evt.getSource() == firstField) {
			try {
				theValue = Float.parseFloat(firstField.getText());

				// Example: 250 or -1 sends focus to the slider, while 12.5 is stored as the first
				// offset.
				if( theValue < 0 || theValue > 200) {
					firstSlider.grabFocus();
				} else {
					removal.setFirstOffset(theValue, false);
					updateData();
				}
			} catch (NumberFormatException e) {
				firstSlider.grabFocus();
			}
		} else if(evt.getSource() == secondField) {
			try {
				theValue = Float.parseFloat(secondField.getText());

				// Example: 5 sends focus to the slider, while 60 is stored as the second offset.
				if( theValue < 10 || theValue > 110) {
					secondSlider.grabFocus();
				} else {
					removal.setSecondOffset(theValue, false);
					updateData();
				}
			} catch (NumberFormatException e) {
				secondSlider.grabFocus();
			}
		} else if(evt.getSource() == activateItem) {
			// Acts on the automation the last popup picked, which showPopupMenu sets before either
			// item can be seen.
			automation.setIsActive(true);
		} else if(evt.getSource() == deactivateItem) {
			automation.setIsActive(false);
		}
	}


	public void focusGained(FocusEvent evt) {
	}

	/**
	 * Commits with true when a control loses focus. If a field holds an out-of-range value or text
	 * that does not parse, an error dialog is shown and focus is pulled back to the field.
	 * updateData then rewrites the field from the stored offset, so the bad text is discarded. A
	 * valid value is stored and shown back.
	 */
	public void focusLost(FocusEvent evt) {
		float theValue;

		if(evt.getSource() == firstField) {

			try {
				theValue = Float.parseFloat(firstField.getText());

				if( theValue < 0 || theValue > 200) {
					// The message joins two translated pieces, with the bounds 0 and 200 placed
					// between and after them.
					JOptionPane.showMessageDialog(this,
												  removal.localizedStrings.translate(new LongArrayStringDecoder(
				new long[] { 257312679122593613L,
							 7936489067468602544L,
							 6694758559394131604L,
							 1580916504526628262L,
							 6109156734638860564L}).toString())
												  + " 0 " +
												  removal.localizedStrings.translate(new LongArrayStringDecoder(
				new long[] { 6843002327063790989L,
							 2536880651470991020L}).toString())
												  + " 200",
												  removal.localizedStrings.translate(new LongArrayStringDecoder(
				new long[] { -832321977300731423L,
							 -5151116108266720965L}).toString())
												  , JOptionPane.ERROR_MESSAGE );

					firstField.grabFocus();
					// Puts the last valid offset back into the field; for example, typed text 300
					// is replaced by the stored value.
					updateData();
				} else {
					// Only the focus-loss paths pass true here; actionPerformed and stateChanged
					// pass false.
					removal.setFirstOffset(theValue, true);
					updateData();
				}
			} catch (NumberFormatException e) {

				JOptionPane.showMessageDialog(this,
											  removal.localizedStrings.translate(new LongArrayStringDecoder(
				new long[] { -8815990025439667567L,
							 3236633105094173803L,
							 -4527637844346866811L,
							 7633433101949060775L,
							 8110237259030098446L}).toString())
											  , removal.localizedStrings.translate(new LongArrayStringDecoder(
				new long[] { -832321977300731423L,
							 -5151116108266720965L}).toString())
											  , JOptionPane.ERROR_MESSAGE );

				firstField.grabFocus();
				updateData();
			}
		} else if(evt.getSource() == secondField) {

			try {
				theValue = Float.parseFloat(secondField.getText());

				// Same bounds as the second slider; 120 or 9.5 gives the dialog.
				if( theValue < 10 || theValue > 110) {
					JOptionPane.showMessageDialog(this,
												  removal.localizedStrings.translate(new LongArrayStringDecoder(
				new long[] { 257312679122593613L,
							 7936489067468602544L,
							 6694758559394131604L,
							 1580916504526628262L,
							 6109156734638860564L}).toString())
												  + " 10 " +
												  removal.localizedStrings.translate(new LongArrayStringDecoder(
				new long[] { 6843002327063790989L,
							 2536880651470991020L}).toString())
												  + " 110",
												  removal.localizedStrings.translate(new LongArrayStringDecoder(
				new long[] { -832321977300731423L,
							 -5151116108266720965L}).toString())
												  , JOptionPane.ERROR_MESSAGE );

					secondField.grabFocus();
					updateData();
				} else {
					removal.setSecondOffset(theValue, true);
					updateData();
				}
			} catch (NumberFormatException e) {

				JOptionPane.showMessageDialog(this,
											  removal.localizedStrings.translate(new LongArrayStringDecoder(
				new long[] { -8815990025439667567L,
							 3236633105094173803L,
							 -4527637844346866811L,
							 7633433101949060775L,
							 8110237259030098446L}).toString())
											  , removal.localizedStrings.translate(new LongArrayStringDecoder(
				new long[] { -832321977300731423L,
							 -5151116108266720965L}).toString())
											  , JOptionPane.ERROR_MESSAGE );

				secondField.grabFocus();
				updateData();
			}
		} else if(evt.getSource() == firstSlider) {
			// The offset stateChanged set or the field took is recorded, not the slider's
			// truncated value.
			removal.setFirstOffset(removal.firstOffset, true);
		} else if(evt.getSource() == secondSlider) {
			// As with the first slider, re-commits the stored second offset with true.
			removal.setSecondOffset(removal.secondOffset, true);
		}
	}

	/**
	 * Turns user slider moves into offsets. The first slider's value is divided by 10, so a
	 * position of 123 gives 12.3, and the second slider's value is passed as it is. The early
	 * return skips the events fired by updateData's own setValue calls.
	 */
	public void stateChanged(ChangeEvent evt) {
		if(updating) {
			return;
		}
		if(evt.getSource() == firstSlider) {
			removal.setFirstOffset(firstSlider.getValue()/10.0f, false);
			updateData();
		} else if(evt.getSource() == secondSlider) {
			removal.setSecondOffset(secondSlider.getValue(), false);
			updateData();
		}
	}

	public void mouseClicked(MouseEvent evt) {
	}

	/**
	 * Called on both press and release, since Swing platforms differ on which of the two is the
	 * popup trigger. It acts only when the event is both a right-button event and the trigger.
	 */
	private void showPopupMenu(MouseEvent e) {
		if (!SwingUtilities.isRightMouseButton(e)) {
			return;
		}

		if (!e.isPopupTrigger()) {
			return;
		}

		// Row 0 automation for the first field or slider, row 1 for the second. Other sources
		// leave automation unchanged and show no menu.
		if(e.getSource() == firstField || e.getSource() == firstSlider) {
			automation = removal.getAutomation(0);
		} else if(e.getSource() == secondField || e.getSource() == secondSlider) {
			automation = removal.getAutomation(1);
		} else {
			return;
		}

		// Exactly one item shows, the one that flips the current state.
		activateItem.setVisible(!automation.getIsActive());
		deactivateItem.setVisible(automation.getIsActive());
		popupMenu.show((Component) e.getSource(), e.getX(), e.getY());
	}

	public void mousePressed(MouseEvent e) {
		showPopupMenu(e);
	}

	public void mouseReleased(MouseEvent e) {
		showPopupMenu(e);
	}

	public void mouseEntered(MouseEvent evt) {
	}

	public void mouseExited(MouseEvent evt) {
	}


	/**
	 * Called at construction and after every commit path. It writes the stored offsets rather than
	 * the typed text, so rejected input never stays on screen.
	 */
	public void updateData() {
		// The first slider holds ten times the first offset, so 12.34 shows at 123. Setting slider
		// values here fires stateChanged, which ignores the change while updating is set, so the
		// stored offsets keep all their digits.
		updating = true;
		try {
			firstSlider.setValue((int)(10*removal.firstOffset));
			firstField.setText(Float.toString(removal.firstOffset));
			secondSlider.setValue((int)(removal.secondOffset));
			secondField.setText(Float.toString(removal.secondOffset));
		} finally {
			// The finally clears the flag even if a setter throws; otherwise stateChanged would
			// ignore every later slider move.
			updating = false;
		}
	}
}
