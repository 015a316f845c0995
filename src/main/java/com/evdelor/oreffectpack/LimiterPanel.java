package com.evdelor.oreffectpack;

import com.evdelor.oreffect.Automation;
import com.evdelor.oreffect.EffectPanelInterface;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;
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

/**
 * Swing panel for the limiter: each parameter has a row of label, text field and slider, and every
 * edit goes through the Limiter, after which updateData redraws all controls from the Limiter's
 * fields. The limiter field is set only near the end of the constructor, so no listener may fire
 * before then.
 */
public class LimiterPanel extends JPanel implements EffectPanelInterface,
		ActionListener, FocusListener, MouseListener, ChangeListener {
	JSlider ratioSlider, thresholdSlider, attackSlider, releaseSlider, makeupSlider;

	JTextField ratioField, thresholdField, attackField, releaseField, makeupField;

	private JPopupMenu popupMenu; // popup menu
	private JMenuItem enableItem; // popup menu option to enable automation
	private JMenuItem disableItem; // popup menu option to disable automation
	private Automation automation; // the selected automation object

	private Limiter limiter;

	private boolean updating; // true while updateData sets the controls

	public LimiterPanel(Limiter lim, AudioFormat format) {
		GridBagLayout gbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(gbag);

		JLabel ratioLabel = new JLabel(lim.translator.translate(new LongArrayStringDecoder(new long[] { -3869729131219276473L, -1422071404804487053L }).toString()));
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		gbag.setConstraints(ratioLabel, c);
		add(ratioLabel);

		ratioField = new JTextField(6);
		ratioField.setEnabled(false);
		ratioField.setToolTipText(lim.translator.translate(new LongArrayStringDecoder(new long[] { -7419022028775092026L, 5921992174449160418L, 2253775373310643485L, -6574387702772608183L, 4291422066019334734L }).toString()));
		c.gridx = 1;
		c.insets.left = 5;
		gbag.setConstraints(ratioField, c);
		add(ratioField);
		// label 0,5 and 10 of the slider
		Hashtable labelTable = new Hashtable();
		labelTable.put(new Integer(0), new SmallLabel("10:1"));
		labelTable.put(new Integer(5), new SmallLabel("15:1"));
		labelTable.put(new Integer(10), new SmallLabel("20:1"));
		// slider code
		ratioSlider = new JSlider(JSlider.HORIZONTAL, 0, 10, 0);
		ratioSlider.setMajorTickSpacing(5);
		ratioSlider.setMinorTickSpacing(1);
		ratioSlider.setPaintTicks(true);
		ratioSlider.setPaintLabels(true);
		ratioSlider.setLabelTable(labelTable);
		ratioSlider.addChangeListener(this);
		ratioSlider.addFocusListener(this); // to release slider
		ratioSlider.setToolTipText(lim.translator.translate(new LongArrayStringDecoder(new long[] { -7419022028775092026L, 5921992174449160418L, 2253775373310643485L, -6574387702772608183L, 4291422066019334734L }).toString()));
		ratioSlider.addMouseListener(this);

		c.gridx = 2;
		c.weightx = 1.0;
		gbag.setConstraints(ratioSlider, c);
		add(ratioSlider);

		JLabel thresholdLabel = new JLabel(lim.translator.translate(new LongArrayStringDecoder(new long[] { 1267683403194060348L, -8955175402899214104L, -642602795905283812L }).toString()));

		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0.0;
		c.insets.top = 5;
		c.insets.left = 0;
		gbag.setConstraints(thresholdLabel, c);
		add(thresholdLabel);

		thresholdField = new JTextField(6);
		thresholdField.addFocusListener(this);
		thresholdField.addActionListener(this);
		thresholdField.setToolTipText(lim.translator.translate(new LongArrayStringDecoder(new long[] { 3445966291871187509L, -2800164208115655668L, -2642802771129212386L, 7713160385090153739L, 5487917336912259213L }).toString()));
		thresholdField.addMouseListener(this);
		c.gridx = 1;
		c.insets.left = 5;
		gbag.setConstraints(thresholdField, c);
		add(thresholdField);

		// label 0, -1, -2, -3... of the slider
		labelTable = new Hashtable();
		// Threshold slider values are tenths, so -50 is labelled -5.
		labelTable.put(new Integer(-50), new SmallLabel("  -5  "));
		labelTable.put(new Integer(-40), new SmallLabel("  -4  "));
		labelTable.put(new Integer(-30), new SmallLabel("  -3  "));
		labelTable.put(new Integer(-20), new SmallLabel("  -2  "));
		labelTable.put(new Integer(-10), new SmallLabel("  -1  "));
		labelTable.put(new Integer(0), new SmallLabel("  0  "));

		thresholdSlider = new JSlider(JSlider.HORIZONTAL, -50, 0, -20);
		thresholdSlider.setMajorTickSpacing(10);
		thresholdSlider.setMinorTickSpacing(2);
		thresholdSlider.setPaintTicks(true);
		thresholdSlider.setPaintLabels(true);
		thresholdSlider.setLabelTable(labelTable);
		thresholdSlider.addChangeListener(this);
		thresholdSlider.addFocusListener(this); // to release the slider
		thresholdSlider.setToolTipText(lim.translator.translate(new LongArrayStringDecoder(new long[] { 3445966291871187509L, -2800164208115655668L, -2642802771129212386L, 7713160385090153739L, 5487917336912259213L }).toString()));
		thresholdSlider.addMouseListener(this);
		c.gridx = 2;
		c.weightx = 1.0;
		gbag.setConstraints(thresholdSlider, c);
		add(thresholdSlider);

		JLabel attackLabel = new JLabel(lim.translator.translate(new LongArrayStringDecoder(new long[] { -1112868209097689241L, -598564852898452909L, 8915245056554610188L }).toString()));

		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 0.0;
		c.insets.left = 0;
		gbag.setConstraints(attackLabel, c);
		add(attackLabel);

		attackField = new JTextField(6);
		attackField.addFocusListener(this);
		attackField.addActionListener(this);
		attackField.setToolTipText(lim.translator.translate(new LongArrayStringDecoder(new long[] { -5276419700516098510L, 2289285857920417825L, -7923233597574080878L, -6627459973001343037L }).toString()));
		attackField.addMouseListener(this);
		c.gridx = 1;
		c.insets.left = 5;
		gbag.setConstraints(attackField, c);
		add(attackField);

		// label 0, 5, 10, 15 and 20 of the slider
		labelTable = new Hashtable();
		labelTable.put(new Integer(0), new SmallLabel(" 0  "));
		labelTable.put(new Integer(5), new SmallLabel(" 5  "));
		labelTable.put(new Integer(10), new SmallLabel(" 10  "));
		labelTable.put(new Integer(15), new SmallLabel(" 15  "));
		labelTable.put(new Integer(20), new SmallLabel(" 20  "));
		attackSlider = new JSlider(JSlider.HORIZONTAL, 0, 20, 5);
		attackSlider.setMajorTickSpacing(5);
		attackSlider.setMinorTickSpacing(1);
		attackSlider.setPaintTicks(true);
		attackSlider.setPaintLabels(true);
		attackSlider.setLabelTable(labelTable);
		attackSlider.addChangeListener(this);
		attackSlider.addFocusListener(this); // to release the slider
		attackSlider.setToolTipText(lim.translator.translate(new LongArrayStringDecoder(new long[] { -5276419700516098510L, 2289285857920417825L, -7923233597574080878L, -6627459973001343037L }).toString()));
		attackSlider.addMouseListener(this);
		c.gridx = 2;
		c.weightx = 1.0;
		gbag.setConstraints(attackSlider, c);
		add(attackSlider);

		JLabel releaseLabel = new JLabel(lim.translator.translate(new LongArrayStringDecoder(new long[] { -6179290264086907665L, 5690454644336457505L, -9070887935652679455L }).toString()));

		c.gridx = 0;
		c.gridy = 3;
		c.weightx = 0.0;
		c.insets.left = 0;
		gbag.setConstraints(releaseLabel, c);
		add(releaseLabel);

		releaseField = new JTextField(6);
		releaseField.addFocusListener(this);
		releaseField.addActionListener(this);
		releaseField.setToolTipText(lim.translator.translate(new LongArrayStringDecoder(new long[] { 501184902658402308L, -1013711289062012473L, -423908393397257595L, 5350803262885447160L }).toString()));
		releaseField.addMouseListener(this);
		c.gridx = 1;
		c.insets.left = 5;
		gbag.setConstraints(releaseField, c);
		add(releaseField);

		// label 0, 100, 200... of the slider
		labelTable = new Hashtable();
		labelTable.put(new Integer(0), new SmallLabel("0 "));
		labelTable.put(new Integer(100), new SmallLabel("100 "));
		labelTable.put(new Integer(200), new SmallLabel("200 "));
		labelTable.put(new Integer(300), new SmallLabel("300 "));
		labelTable.put(new Integer(400), new SmallLabel("400 "));
		labelTable.put(new Integer(500), new SmallLabel("500 "));
		releaseSlider = new JSlider(JSlider.HORIZONTAL, 0, 500, 0);
		releaseSlider.setMajorTickSpacing(100);
		releaseSlider.setMinorTickSpacing(20);
		releaseSlider.setPaintTicks(true);
		releaseSlider.setPaintLabels(true);
		releaseSlider.setLabelTable(labelTable);
		releaseSlider.addChangeListener(this);
		releaseSlider.addFocusListener(this); // to release the slider
		releaseSlider.setToolTipText(lim.translator.translate(new LongArrayStringDecoder(new long[] { 501184902658402308L, -1013711289062012473L, -423908393397257595L, 5350803262885447160L }).toString()));
		releaseSlider.addMouseListener(this);
		c.gridx = 2;
		c.weightx = 1.0;
		gbag.setConstraints(releaseSlider, c);
		add(releaseSlider);

		JLabel makeupLabel = new JLabel(lim.translator.translate(new LongArrayStringDecoder(new long[] { 5747548562909144332L, 6841725514321096262L, -8106533276853305189L }).toString()));

		c.gridx = 0;
		c.gridy = 4;
		c.weightx = 0.0;
		c.insets.left = 0;
		gbag.setConstraints(makeupLabel, c);
		add(makeupLabel);

		makeupField = new JTextField(6);
		makeupField.addFocusListener(this);
		makeupField.addActionListener(this);
		makeupField.setToolTipText(lim.translator.translate(new LongArrayStringDecoder(new long[] { 4431326918748779206L, 2854773749797461475L, -3265435433294888173L, 978415357884665308L, 3338360984532563252L, -2517607758641295580L, -6456910836059795906L }).toString()));
		c.gridx = 1;
		c.insets.left = 5;
		gbag.setConstraints(makeupField, c);
		add(makeupField);

		// label 0, 2, 4, 6, 8 and 10 of the slider
		labelTable = new Hashtable();
		labelTable.put(new Integer(0), new SmallLabel("0 "));
		labelTable.put(new Integer(2), new SmallLabel("2   "));
		labelTable.put(new Integer(4), new SmallLabel("4   "));
		labelTable.put(new Integer(6), new SmallLabel("6   "));
		labelTable.put(new Integer(8), new SmallLabel("8   "));
		labelTable.put(new Integer(10), new SmallLabel("10  "));
		makeupSlider = new JSlider(JSlider.HORIZONTAL, 0, 10, 0);
		makeupSlider.setMajorTickSpacing(2);
		makeupSlider.setMinorTickSpacing(1);
		makeupSlider.setPaintTicks(true);
		makeupSlider.setPaintLabels(true);
		makeupSlider.setLabelTable(labelTable);
		makeupSlider.addChangeListener(this);
		makeupSlider.addFocusListener(this); // to release the slider
		makeupSlider.setToolTipText(lim.translator.translate(new LongArrayStringDecoder(new long[] { 4431326918748779206L, 2854773749797461475L, -3265435433294888173L, 978415357884665308L, 3338360984532563252L, -2517607758641295580L, -6456910836059795906L }).toString()));
		c.gridx = 2;
		c.weightx = 1.0;
		gbag.setConstraints(makeupSlider, c);
		add(makeupSlider);

		// create the popup menu
		popupMenu = new JPopupMenu();
		enableItem = popupMenu.add(lim.translator.translate(new LongArrayStringDecoder(new long[] { 1034803758684860771L, 4209646436023784365L, 683783342693354562L }).toString()));
		enableItem.addActionListener(this);
		disableItem = popupMenu.add(lim.translator.translate(new LongArrayStringDecoder(new long[] { -5777802930370123489L, -4800707568967915401L, -1141421118009138051L, 2471609691690518909L }).toString()));
		disableItem.addActionListener(this);
		automation = null;

		limiter = lim;

		// The panel uses its own focus traversal order instead of the default.
		this.setFocusTraversalPolicy(new FocusPolicy());
		// Loads the Limiter's current values into all controls. This must run after limiter is
		// set, since the setValue calls fire stateChanged.
		updateData();

	}

	// ActionListener implementation
	public void actionPerformed(ActionEvent e) {
		// get new value from textbox and pass to the processor object
		// input new value and have the slider match it
		if (e.getSource() == thresholdField) {
			// Enter in a field applies the value with recording mode off. Bad input is not
			// reported here; moving focus to the slider triggers focusLost on the field, which
			// shows the error dialog and takes focus back.
			try {
				float newThreshold = Float
						.parseFloat(thresholdField.getText());
				// make sure threshold is between -5 and 0 inclusive
				if (newThreshold < -5.0f || newThreshold > 0.0f) {
					// text out of range, give slider focus to release focus
					// from textbox
					thresholdSlider.grabFocus();
					return;
				}
				// valid threshold; pass it to the processor
				limiter.setThreshold(newThreshold, false); // recording mode is NOT
													// on
				updateData(); // update the GUI
			} catch (NumberFormatException nfe) {
				// text not a float; give slider focus to release focus
				thresholdSlider.grabFocus();
				return;
			}
		} else if (e.getSource() == attackField) {
			try {
				float newAttack = Float.parseFloat(attackField.getText());
				// get in seconds
				newAttack /= 1000f;
				// make sure attack is between 0 and 20 ms inclusive
				if (newAttack < 0.0f || newAttack > 0.020f) {
					// text out of range, give the slider focus so we remove
					// focus from the text box
					attackSlider.grabFocus();
					return;
				}

				// valid attack
				limiter.setAttack(newAttack, false); // recording mode is NOT on
				updateData(); // update GUI
			} catch (NumberFormatException nfe) {
				// text not a float; give slider focus so we remove focus from
				// text box
				attackSlider.grabFocus();
				return;
			}
		} else if (e.getSource() == releaseField) {
			try {
				float newRelease = Float.parseFloat(releaseField.getText());
				// get in seconds
				newRelease /= 1000f;
				// make sure release is between 0 and 500 ms inclusive
				if (newRelease < 0.0f || newRelease > .5f) {
					// text out of range, give the slider focus so we remove
					// focus from the text box
					releaseSlider.grabFocus();
					return;
				}

				// valid release
				limiter.setRelease(newRelease, false); // recording mode is NOT
												// on
				updateData(); // update GUI
				return;
			} catch (NumberFormatException nfe) {
				// text not a float; give slider focus so we remove focus from
				// text box
				releaseSlider.grabFocus();
				return;
			}
		} else if (e.getSource() == makeupField) {
			try {
				// The makeup field and slider drive the Limiter's lookahead value over the range 0
				// to 10.
				float newLookahead = Float.parseFloat(makeupField.getText());

				// make sure lookahead is between 0 and 10 inclusive
				if (newLookahead < 0.0f || newLookahead > 10.0f) {
					// text out of range, give the slider focus so we remove
					// focus from the text box
					this.makeupSlider.grabFocus();
					return;
				}

				// valid lookahead amount, send to limiter
				limiter.setLookahead(newLookahead, false); // recording mode is NOT
												// on
				updateData(); // update GUI
				return;
			} catch (NumberFormatException nfe) {
				// text not a float; give slider focus so we remove focus from
				// text box
				this.makeupSlider.grabFocus();
				return;
			}
		} else if (e.getSource() == enableItem) {
			// make the selected automation used in playback mode
			automation.setIsActive(true);
			return;
		} else if (e.getSource() == disableItem) {
			// make the selected automation unused in playback mode
			automation.setIsActive(false);
			return;
		}
	}

	public void focusGained(FocusEvent e) {
	}

	/**
	 * Committing a text field by leaving it uses recording mode on. Out-of-range or unparsable
	 * text shows an error dialog, puts focus back in the field and restores the field from the
	 * Limiter's current value.
	 */
	public void focusLost(FocusEvent e) {
		if (e.getSource() == thresholdField) {
			try {
				float newThreshold = Float
						.parseFloat(thresholdField.getText());
				// make sure threshold is between -5 and 0 inclusive
				if (newThreshold < -5.0f || newThreshold > 0.0f) {
					// throw error
					JOptionPane
							.showMessageDialog(
									this,
									limiter.translator.translate(new LongArrayStringDecoder(new long[] { 257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L }).toString()) + " -5.0 " +
									limiter.translator.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 0.0",
									limiter.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()),
									JOptionPane.ERROR_MESSAGE);
					// focus back to text field
					thresholdField.grabFocus();
					// Rewrites the rejected text with the value still held by the Limiter, so the
					// field never stays showing a value that was not applied.
					updateData(); // update the gui on new value
					return;
				}
				// valid threshold, pass it to the processor and update the
				// display
				limiter.setThreshold(newThreshold, true); // put in recording mode
				updateData(); // update the gui on new value
			} catch (NumberFormatException nfe) {
				// not a float, throw error
				JOptionPane
						.showMessageDialog(
								this,
								limiter.translator.translate(new LongArrayStringDecoder(new long[] { -8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L }).toString()),
								limiter.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()),
								JOptionPane.ERROR_MESSAGE);
				// give text field focus again
				thresholdField.grabFocus();
				updateData(); // update the gui on new value
				return;
			}
		} else if (e.getSource() == attackField) {
			try {
				float newAttack = Float.parseFloat(attackField.getText());
				// get in seconds
				newAttack /= 1000f;
				// make sure attack is between 0 and 20ms inclusive
				if (newAttack < 0.0f || newAttack > 0.020f) {
					// throw error
					JOptionPane
							.showMessageDialog(
									this,
									limiter.translator.translate(new LongArrayStringDecoder(new long[] { 257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L }).toString()) + " 0 " +
									limiter.translator.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 20",
									limiter.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()),
									JOptionPane.ERROR_MESSAGE);
					// focus back to text field
					attackField.grabFocus();
					updateData(); // update the gui on new value
					return;
				}

				// valid attack, pass it to the processor and update the display
				limiter.setAttack(newAttack, true); // put in a recording mode
				updateData(); // update the gui on new value
			} catch (NumberFormatException nfe) {
				// not a float, throw error
				JOptionPane
						.showMessageDialog(
								this,
								limiter.translator.translate(new LongArrayStringDecoder(new long[] { -8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L }).toString()),
								limiter.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()),
								JOptionPane.ERROR_MESSAGE);
				// give text field focus again
				attackField.grabFocus();
				updateData(); // update the gui on new value
				return;
			}
		} else if (e.getSource() == releaseField) {
			try {
				float newRelease = Float.parseFloat(releaseField.getText());
				// get in seconds
				newRelease /= 1000f;
				// make sure release is between 0 and 500ms inclusive
				if (newRelease < 0.0f || newRelease > .5f) {
					// throw error
					JOptionPane
							.showMessageDialog(
									this,
									limiter.translator.translate(new LongArrayStringDecoder(new long[] { 257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L }).toString()) + " 0 " +
									limiter.translator.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 500",
									limiter.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()),
									JOptionPane.ERROR_MESSAGE);
					// focus back to text field
					releaseField.grabFocus();
					updateData(); // update the gui on new value
					return;
				}

				// valid release, pass it to the processor and display it
				limiter.setRelease(newRelease, true ); // put in a recording mode
				updateData(); // update the gui on new value
			} catch (NumberFormatException nfe) {
				// not a float, throw error
				JOptionPane
						.showMessageDialog(
								this,
								limiter.translator.translate(new LongArrayStringDecoder(new long[] { -8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L }).toString()),
								limiter.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()),
								JOptionPane.ERROR_MESSAGE);
				// give text field focus again
				releaseField.grabFocus();
				updateData(); // update the gui on new value
				return;
			}
		} else if (e.getSource() == makeupField) {
			try {
				float newLookahead = Float.parseFloat(makeupField.getText());

				// make sure lookahead is between 0 and 10 inclusive
				if (newLookahead < 0.0f|| newLookahead > 10.0f) {
					// throw error
					JOptionPane
							.showMessageDialog(
									this,
									limiter.translator.translate(new LongArrayStringDecoder(new long[] { 257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L }).toString()) + " 0.0 " +
									limiter.translator.translate(new LongArrayStringDecoder(new long[] { 6843002327063790989L, 2536880651470991020L }).toString()) + " 10.0",
									limiter.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()),
									JOptionPane.ERROR_MESSAGE);
					// focus back to text field
					makeupField.grabFocus();
					updateData(); // update the gui on new value
					return;
				}

				// valid lookahead, pass it to the processor and display it
				limiter.setLookahead(newLookahead, true); // put in a recording mode
				updateData(); // update the gui on new value
			} catch (NumberFormatException nfe) {
				// not a float, throw error
				JOptionPane
						.showMessageDialog(
								this,
								limiter.translator.translate(new LongArrayStringDecoder(new long[] { -8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L }).toString()),
								limiter.translator.translate(new LongArrayStringDecoder(new long[] { -832321977300731423L, -5151116108266720965L }).toString()),
								JOptionPane.ERROR_MESSAGE);
				// give text field focus again
				makeupField.grabFocus();
				updateData(); // update the gui on new value
				return;
			}
		} else if (e.getSource() == ratioSlider) {
			// slider has lost focus, take its value into the processor
			limiter.setRatio(ratioSlider.getValue() + 10,
					true);
		} else if (e.getSource() == thresholdSlider) {
			// slider has lost focus, record the value it set; a finer
			// typed value it only shows truncated stays
			limiter.setThreshold(limiter.threshold,
					true);
		} else if (e.getSource() == attackSlider) {
			// slider has lost focus, record the value it set
			// put in recording mode
			limiter.setAttack(limiter.attack,
					true);
		} else if (e.getSource() == releaseSlider) {
			// slider has lost focus, record the value it set
			// put in recording mode
			limiter.setRelease(limiter.release,
					true);
		} else if (e.getSource() == makeupSlider) {
			// slider has lost focus, record the value it set
			// put in recording mode
			limiter.setLookahead(limiter.lookahead, true);
		}
	}

	/**
	 * Fires on every slider movement. Changes made by the setValue calls in updateData are ignored,
	 * so the sliders' whole-step values never replace the Limiter's; values set here are sent with
	 * recording mode off.
	 */
	public void stateChanged(ChangeEvent e) {
		if (updating)
			return;
		if (e.getSource() == ratioSlider) {
			// slider value changed so set the processor
			limiter.setRatio(ratioSlider.getValue() + 10,
					false);
			updateData(); // update the gui on new value
		} else if (e.getSource() == thresholdSlider) {
			// slider value changed so set the processor
			limiter.setThreshold(thresholdSlider.getValue() / 10f,
					false);
			updateData(); // update the gui on new value
		} else if (e.getSource() == attackSlider) {
			// slider value changed so set the processor
			limiter.setAttack(attackSlider.getValue() / 1000.0f,
					false);
			updateData(); // update the gui on new value
		} else if (e.getSource() == releaseSlider) {
			// slider value changed so set the processor
			limiter.setRelease(releaseSlider.getValue() / 1000.0f,
					false);
			updateData(); // update the gui on new value
		} else if (e.getSource() == makeupSlider) {
			// slider value changed so set the processor
			limiter.setLookahead(makeupSlider.getValue(),
					false);
			updateData(); // update the gui on new value
		}
	}

	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * The popup opens only when the event is a right button event and also the platform's popup
	 * trigger. Checking from both press and release covers platforms that raise the trigger on
	 * either one.
	 */
	private void showPopup(MouseEvent e) {
		// make sure its a right click, a popup trigger event (like a release),
		// and it originated from a ratio, threshold, attack or release control
		if (!SwingUtilities.isRightMouseButton(e))
			return;
		if (!e.isPopupTrigger())
			return;

		// determine which automation to display options for
		if (e.getSource() == ratioSlider)
			automation = limiter
					.getAutomation(0);
		else if (e.getSource() == thresholdField
				|| e.getSource() == thresholdSlider)
			automation = limiter
					.getAutomation(1);
		else if (e.getSource() == attackField
				|| e.getSource() == attackSlider)
			automation = limiter
					.getAutomation(2);
		else if (e.getSource() == releaseField || e.getSource() == releaseSlider)
			automation = limiter
					.getAutomation(3);
		else
			return; // didn't originate from these controls

		// set the apppropriate enable/disable options
		enableItem.setVisible(!automation.getIsActive());
		disableItem.setVisible(automation.getIsActive());
		// show the menu
		popupMenu.show((Component) e.getSource(), e.getX(), e.getY());
	}

	public void mousePressed(MouseEvent e) {
		showPopup(e);
	}

	public void mouseReleased(MouseEvent e) {
		showPopup(e);

	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void updateData() {
		updating = true;
		// update the display with the latest processor values
		// convert the floats into ints for the sliders
		ratioSlider.setValue((int) (limiter.ratio - 10));
		// The ratio field is disabled, so its text only shows the value; ratio can be changed only
		// from the slider.
		ratioField.setText((Float.toString(limiter.ratio)) + new LongArrayStringDecoder(new long[] { -4151325392248270620L, 5319164335512519156L }).toString());
		// Threshold is kept in tenths on the slider: -2.0 becomes -20, and the -50..0 slider range
		// covers -5.0..0.0, matching the text field check.
		thresholdSlider.setValue((int) (limiter.threshold * 10f));
		thresholdField.setText(Float.toString(limiter.threshold));
		// Attack and release are stored in seconds but shown in whole milliseconds; 0.005 becomes
		// 5. The cast truncates, so a fractional millisecond typed in the field is stored but not
		// shown.
		attackSlider.setValue((int) (limiter.attack * 1000f));
		attackField.setText((Integer.toString((int) (limiter.attack * 1000f))));
		releaseSlider.setValue((int) (limiter.release * 1000f));
		releaseField.setText((Integer.toString((int) (limiter.release * 1000f))));
		// The makeup slider and field show the lookahead value truncated to an int, so 2.7 shows
		// as 2.
		makeupSlider.setValue((int) limiter.lookahead);
		makeupField.setText((Integer.toString((int) limiter.lookahead)));
		updating = false;
	}

	/**
	 * Tab order runs down the rows, field then slider, and wraps at both ends; the ratio field is
	 * disabled and left out. Any other component leads to the ratio slider.
	 */
	private class FocusPolicy extends ContainerOrderFocusTraversalPolicy {
		private Component[] order() {
			return new Component[] { ratioSlider, thresholdField, thresholdSlider, attackField,
					attackSlider, releaseField, releaseSlider, makeupField, makeupSlider };
		}

		public Component getDefaultComponent(Container container) {
			return ratioSlider;
		}

		public Component getFirstComponent(Container container) {
			return ratioSlider;
		}

		public Component getLastComponent(Container container) {
			return makeupSlider;
		}

		public Component getComponentAfter(Container container, Component component) {
			Component[] order = order();
			for (int i = 0; i < order.length; i++)
				if (order[i] == component)
					return order[(i + 1) % order.length];
			return ratioSlider;
		}

		public Component getComponentBefore(Container container, Component component) {
			Component[] order = order();
			for (int i = 0; i < order.length; i++)
				if (order[i] == component)
					return order[(i + order.length - 1) % order.length];
			return ratioSlider;
		}
	}

}
