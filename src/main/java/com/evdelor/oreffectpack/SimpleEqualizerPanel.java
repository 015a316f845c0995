/*
 * Builds a Swing panel that edits a SimpleEqualizer's three band gains and two crossover
 * frequencies through paired text fields and sliders, with a FrequencyResponsePanel2 graph beside
 * them. Each value edit writes into the equalizer and calls reset, and then updateData copies
 * every value back into all controls, so fields and sliders stay in step. Slider drags and Enter
 * in a field pass false as the setter's last argument, while losing focus passes true. A
 * right-click on a control opens a popup that switches the Automation the equalizer returns for
 * that control. The updatingSliders flag breaks the loop between updateData setting slider values
 * and stateChanged reacting to them.
 */
package com.evdelor.oreffectpack;

import com.evdelor.oreffect.Automation;
import com.evdelor.oreffect.EffectPanelInterface;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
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
* A controller panel for a Simple Equalizer effect.
*/
@SuppressWarnings("serial")
public class SimpleEqualizerPanel
extends JPanel
implements EffectPanelInterface, ActionListener, FocusListener,
			MouseListener, ChangeListener
{
	/**
	 * Ten ascending values from 40 to 22000, public and static so they can be read without a panel
	 * instance.
	 */
	public static final float bandFrequencies[] = 
		{40, 80, 165, 330, 665, 1340, 2700, 5430, 11000, 22000};
	
	/**
	 * Index 0 is the low crossover control and index 1 the high one, and frequencySliders uses the
	 * same indexes.
	 */
	JTextField[] frequencyFields;
	JSlider[] frequencySliders;
	/**
	 * Index i edits equalizer gain i for i from 0 to 2; gainSliders holds the matching slider,
	 * whose integer value is the gain times ten.
	 */
	JTextField[] gainFields;
	JSlider[] gainSliders;
	/**
	 * Receives both this panel and the equalizer; here it is only repainted, at the end of every
	 * updateData.
	 */
	private FrequencyResponsePanel2 graphPanel;
	/**
	 * Maps slider values in tenths of a dB to labels, for example 200 to the 20 dB label; all
	 * three gain sliders share it.
	 */
	private Hashtable gainLabelTable;

	/**
	 * One menu is shared by every control, and showPopupMenu shows only the item that matches the
	 * current state of the chosen Automation.
	 */
	private JPopupMenu popupMenu;
	private JMenuItem activateItem;
	private JMenuItem deactivateItem;
	
	/**
	 * Null until showPopupMenu first picks a target; actionPerformed switches whichever Automation
	 * was picked last.
	 */
	private Automation automation;
	
	SimpleEqualizer equalizer;
	AudioFormat format;
	/**
	 * True only while updateData writes slider values, and stateChanged ignores events while it is
	 * set.
	 */
	private boolean updatingSliders;
	
	/**
	 * Lays out three areas in a GridBagLayout: the graph at column 0 row 0, the crossover panel at
	 * column 0 row 1, and the gain panel at column 1 row 0. Listeners are attached as each control
	 * is built, and updateData runs last because it needs every control and the graph to exist.
	 */
	public SimpleEqualizerPanel(SimpleEqualizer equalizer, AudioFormat format)
	{
		this.equalizer = equalizer;		
		this.format = format;
		
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		this.setLayout(layout);
		
		//Graph panel
		{
			graphPanel = new FrequencyResponsePanel2(this, equalizer);
			constraints.gridx = 0;
			constraints.gridy = 0;
			// Both weights are 1.0 and fill is BOTH, so the graph takes all the space the other
			// panels leave.
			constraints.weightx = 1.0d;
			constraints.weighty = 1.0d;
			constraints.insets.left = 5;
			constraints.insets.top = 5;
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.fill = GridBagConstraints.BOTH;
			layout.setConstraints(graphPanel, constraints);
			add(graphPanel);
		}
		//Crossover frequency controls, under the graph
		{
			JPanel panel = new JPanel();
			GridBagLayout layout2 = new GridBagLayout();
			GridBagConstraints constraints2 = new GridBagConstraints();
			panel.setLayout(layout2);
			
			frequencyFields = new JTextField[2];
			frequencySliders = new JSlider[2];
			
			// Label tables are keyed by slider value; the gain keys are in tenths of a dB, so -200
			// shows as -20 dB and matches the gain slider range set below.
			Hashtable lowLabelTable, highLabelTable;
			(lowLabelTable = new Hashtable()).put(200, new SmallLabel("200 Hz"));
			lowLabelTable.put(300, new SmallLabel("300 Hz"));
			lowLabelTable.put(400, new SmallLabel("400 Hz"));
			
			(highLabelTable = new Hashtable()).put(600, new SmallLabel("600 Hz"));
			highLabelTable.put(3000, new SmallLabel("3 KHz"));
			highLabelTable.put(6000, new SmallLabel("6 KHz"));
			
			(gainLabelTable = new Hashtable()).put(-200, new SmallLabel("-20 dB"));
			gainLabelTable.put(-100, new SmallLabel("-10 dB"));
			gainLabelTable.put(0, new SmallLabel("0 dB"));
			gainLabelTable.put(100, new SmallLabel("10 dB"));
			gainLabelTable.put(200, new SmallLabel("20 dB"));
			
			//Low
			frequencyFields[0] = new JTextField(5);
			frequencyFields[0].addActionListener(this);
			frequencyFields[0].addFocusListener(this);
			frequencyFields[0].addMouseListener(this);
			// The low and high crossover fields and sliders all get the same tooltip string from
			// equalizer.resources.translate.
			frequencyFields[0].setToolTipText(equalizer.resources.translate(new LongArrayStringDecoder(new long[]{
				9080577757479746026L, 7663018402372131243L, 2145233791831585689L,
				3913830362190795823L}).toString()));
			
			constraints2.gridx = 0;
			constraints2.gridy = 0;
			constraints2.weightx = 0.0d;
			constraints2.weighty = 1.0d;
			constraints2.anchor = GridBagConstraints.NORTHWEST;
			constraints2.fill = GridBagConstraints.HORIZONTAL;
			layout2.setConstraints(frequencyFields[0], constraints2);
			panel.add(frequencyFields[0]);
			
			// The range 200 to 400 matches the bounds checked in actionPerformed and focusLost,
			// and updateData replaces the starting value 200 at the end of the constructor.
			frequencySliders[0] = new JSlider(JSlider.HORIZONTAL, 200, 400, 200);
			frequencySliders[0].setMajorTickSpacing(100);
			frequencySliders[0].setMinorTickSpacing(50);
			frequencySliders[0].addChangeListener(this);
			frequencySliders[0].addFocusListener(this);
			frequencySliders[0].setToolTipText(equalizer.resources.translate(new LongArrayStringDecoder(new long[]{
				9080577757479746026L, 7663018402372131243L, 2145233791831585689L,
				3913830362190795823L}).toString()));
			frequencySliders[0].setPaintLabels(true);
			frequencySliders[0].setPaintTicks(true);
			frequencySliders[0].setLabelTable(lowLabelTable);
			frequencySliders[0].addMouseListener(this);
			
			// constraints2 keeps its earlier settings, so only the changed fields are set; the
			// slider takes the spare width because its weightx is 1.0.
			constraints2.gridx = 1;
			constraints2.weightx = 1.0d;
			constraints2.insets.left = 5;
			layout2.setConstraints(frequencySliders[0], constraints2);
			panel.add(frequencySliders[0]);

			//High
			frequencyFields[1] = new JTextField(5);
			frequencyFields[1].addActionListener(this);
			frequencyFields[1].addFocusListener(this);
			frequencyFields[1].addMouseListener(this);
			frequencyFields[1].setToolTipText(equalizer.resources.translate(new LongArrayStringDecoder(new long[]{
				9080577757479746026L, 7663018402372131243L, 2145233791831585689L,
				3913830362190795823L}).toString()));
			
			// insets.left goes back to 0 because the low slider left it at 5, and insets.top adds
			// a gap above the second row.
			constraints2.gridx = 0;
			constraints2.gridy = 1;
			constraints2.weightx = 0.0d;
			constraints2.insets.top = 5;
			constraints2.insets.left = 0;
			layout2.setConstraints(frequencyFields[1], constraints2);
			panel.add(frequencyFields[1]);
			
			// The range 600 to 6000 matches the bounds checked for the high crossover field.
			frequencySliders[1] = new JSlider(JSlider.HORIZONTAL, 600, 6000, 600);
			frequencySliders[1].setMajorTickSpacing(5000);
			frequencySliders[1].setMinorTickSpacing(1000);
			frequencySliders[1].addChangeListener(this);
			frequencySliders[1].addFocusListener(this);
			frequencySliders[1].setToolTipText(equalizer.resources.translate(new LongArrayStringDecoder(new long[]{
				9080577757479746026L, 7663018402372131243L, 2145233791831585689L,
				3913830362190795823L}).toString()));
			frequencySliders[1].setPaintLabels(true);
			frequencySliders[1].setPaintTicks(true);
			frequencySliders[1].setLabelTable(highLabelTable);
			frequencySliders[1].addMouseListener(this);
			
			constraints2.gridx = 1;
			constraints2.weightx = 1.0d;
			constraints2.insets.left = 5;
			layout2.setConstraints(frequencySliders[1], constraints2);
			panel.add(frequencySliders[1]);
			
			// constraints still holds the graph's gridx 0 and left inset 5, so the crossover panel
			// sits under the graph, and weighty 0 keeps its height fixed while the graph grows.
			constraints.gridy = 1; 
			constraints.weightx = 1.0d;
			constraints.weighty = 0.0d;
			constraints.insets.top = 20;
			constraints.insets.bottom = 5;
			layout.setConstraints(panel, constraints);
			add(panel);
		}
		//Gain controls, beside the graph
		{
			gainFields = new JTextField[3];
			gainSliders = new JSlider[3];
			
			// Sliders run from -200 to 200 in tenths, so gains from -20 to 20 span the full range.
			for (int i = 0; i < 3; i++)
			{
				gainFields[i] = new JTextField(5);
				gainSliders[i] = new JSlider(JSlider.VERTICAL, -200, 200, 0);
			}
			
			JPanel panel = new JPanel();
			GridBagLayout layout2 = new GridBagLayout();
			GridBagConstraints constraints2 = new GridBagConstraints();
			panel.setLayout(layout2);
			
			// Row 0 holds the fields and row 1 the sliders, one column per band.
			for (int i = 0; i < 3; i++)
			{
				gainFields[i].addActionListener(this);
				gainFields[i].addFocusListener(this);
				gainFields[i].addMouseListener(this);
				gainFields[i].setToolTipText(equalizer.resources.translate(new LongArrayStringDecoder(new long[]{
					-7255820192545815842L, -30712380251493596L, 6585792779190820582L,
					5883997903625960011L, -876991659869385993L}).toString()));
				
				// These lines undo the row-1 settings left from the previous pass, so each field
				// starts at row 0 with no weighty, horizontal fill and no top gap.
				constraints2.gridx = i;
				constraints2.gridy = 0;
				constraints2.weightx = 1.0d;
				constraints2.weighty = 0.0d;
				constraints2.anchor = GridBagConstraints.NORTHWEST;
				constraints2.fill = GridBagConstraints.HORIZONTAL;
				constraints2.insets.top = 0;
				// Once set, the left inset stays 5 for columns 1 and 2, while column 0 keeps the
				// default 0.
				if (i > 0)
					constraints2.insets.left = 5;

				layout2.setConstraints(gainFields[i], constraints2);
				panel.add(gainFields[i]);
				
				gainSliders[i].setMajorTickSpacing(100);
				gainSliders[i].setMinorTickSpacing(20);
				gainSliders[i].setLabelTable(gainLabelTable);
				gainSliders[i].addChangeListener(this);
				gainSliders[i].addFocusListener(this);
				gainSliders[i].addMouseListener(this);
				gainSliders[i].setToolTipText(equalizer.resources.translate(new LongArrayStringDecoder(new long[]{
					-7255820192545815842L, -30712380251493596L, 6585792779190820582L,
					5883997903625960011L, -876991659869385993L}).toString()));
				
				constraints2.gridy = 1;
				constraints2.weighty = 1.0d;
				constraints2.fill = GridBagConstraints.VERTICAL;
				constraints2.insets.top = 5;
				layout2.setConstraints(gainSliders[i], constraints2);
				panel.add(gainSliders[i]);
			}
			
			// Only the slider in column 2 draws ticks and the dB labels, so the scale appears once
			// for all three.
			gainSliders[2].setPaintTicks(true);			
			gainSliders[2].setPaintLabels(true);
			
			// The bottom inset goes back to 0 because the crossover panel set it to 5; weightx 0
			// keeps the gain panel's width fixed to the right of the graph.
			constraints.gridx = 1;
			constraints.gridy = 0;
			constraints.weightx = 0.0d;
			constraints.weighty = 1.0d;
			constraints.insets.left = 20;
			constraints.insets.top = 5;
			constraints.insets.bottom = 0;
			constraints.insets.right = 5;
			layout.setConstraints(panel, constraints);
			add(panel);
		}
		
		// Both items route to actionPerformed, and showPopupMenu makes only one of them visible at
		// a time.
		popupMenu = new JPopupMenu();
		activateItem = popupMenu.add(equalizer.resources.translate(new LongArrayStringDecoder(new long[]{
			1034803758684860771L, 4209646436023784365L, 683783342693354562L}).toString()));
		activateItem.addActionListener(this);
		deactivateItem = popupMenu.add(equalizer.resources.translate(new LongArrayStringDecoder(new long[]{
			-5777802930370123489L, -4800707568967915401L, -1141421118009138051L,
			2471609691690518909L}).toString()));
		deactivateItem.addActionListener(this);
		automation = null;
		
		// FocusPolicy keeps Tab inside two separate rings, one for the fields and one for the
		// sliders.
		setFocusTraversalPolicy(new FocusPolicy());
		
		// Fills every control from the equalizer's current values; listeners are already attached,
		// so updatingSliders keeps these slider updates from being written back.
		updateData();
	}
	
	/**
	 * Handles Enter in a text field and the two popup items. A valid value is applied with false
	 * as the setter's last argument, followed by reset and updateData. A value that is out of
	 * range or does not parse is not applied here: focus moves to the paired slider, the field
	 * loses focus, and focusLost checks the same text and shows the error.
	 */
	@Override
	public void actionPerformed(ActionEvent ev)
	{
		for (int i = 0; i < 3; i++)
			if (ev.getSource() == gainFields[i])
			{
				try
				{
					float val = Float.parseFloat(gainFields[i].getText());
					// For example, 25 is outside -20 to 20, so focus jumps to gainSliders[i] and
					// focusLost reports the value.
					if (val < -20.0f || val > 20.0f)
					{
						gainSliders[i].grabFocus();
						return;
					}
					
					// The gain is stored as typed, for example 3.47, while the slider can only
					// show it truncated to 34.
					equalizer.setGain(val, i, false);
					equalizer.reset();
					updateData();
					
					return;
				} catch (NumberFormatException e)
				{
					gainSliders[i].grabFocus();
					return;
				}
			}
		
		if (ev.getSource() == frequencyFields[0])
		{
			try
			{
				float val = Float.parseFloat(frequencyFields[0].getText());
				if (val < 200.0f || val > 400.0f)
				{
					frequencySliders[0].grabFocus();
					return;
				}
				
				equalizer.setLowCrossover(val, false);
				equalizer.reset();
				updateData();
				
				return;
			} catch (NumberFormatException e)
			{
				frequencySliders[0].grabFocus();
				return;
			}
		}
		else if (ev.getSource() == frequencyFields[1])
		{
			try
			{
				float val = Float.parseFloat(frequencyFields[1].getText());
				if (val < 600.0f || val > 6000.0f)
				{
					frequencySliders[1].grabFocus();
					return;
				}
				
				equalizer.setHighCrossover(val, false);
				equalizer.reset();
				updateData();
				
				return;
			} catch (NumberFormatException e)
			{
				frequencySliders[1].grabFocus();
				return;
			}
		}
		else if (ev.getSource() == activateItem)
		{
			// showPopupMenu sets automation before the menu is shown, and these items can only be
			// reached from that menu.
			automation.setIsActive(true);
		}
		else if (ev.getSource() == deactivateItem)
		{
			automation.setIsActive(false);
		}
	}

	/**
	 * Nothing happens when focus arrives; every check runs when focus leaves.
	 */
	@Override
	public void focusGained(FocusEvent arg0)
	{}
	
	/**
	 * Validates a field when focus leaves it and commits the value with true as the setter's last
	 * argument. On bad input it shows an error dialog, takes focus back to the field and calls
	 * updateData, which replaces the typed text with the equalizer's current value.
	 */
	@Override
	public void focusLost(FocusEvent ev)
	{
		for (int i = 0; i < 3; i++)
			if (ev.getSource() == gainFields[i])
			{
				try
				{
					float val = Float.parseFloat(gainFields[i].getText());
					if (val < -20.0f || val > 20.0f)
					{
						// The message joins two strings from equalizer.resources.translate around
						// the bounds -20.0 and 20.0, and the dialog title uses a third.
						JOptionPane.showMessageDialog(this, 
							equalizer.resources.translate(new LongArrayStringDecoder(new long[]{
								257312679122593613L, 7936489067468602544L, 6694758559394131604L,
								1580916504526628262L, 6109156734638860564L}).toString()) +
									" -20.0 " + equalizer.resources.translate(new LongArrayStringDecoder(new long[]{
										6843002327063790989L, 2536880651470991020L}).toString()) + " 20.0", 
							equalizer.resources.translate(new LongArrayStringDecoder(new long[]{
								-832321977300731423L, -5151116108266720965L}).toString()), 
							JOptionPane.ERROR_MESSAGE);
						gainFields[i].grabFocus();
						updateData();
						return;
					}
					
					// The value was already checked, so it is committed with true, then reset and
					// updateData refresh the equalizer and all controls.
					equalizer.setGain(val, i, true);
					equalizer.reset();
					updateData();
					return;
				} catch (NumberFormatException e)
				{
					JOptionPane.showMessageDialog(this, 
						equalizer.resources.translate(new LongArrayStringDecoder(new long[]{
							-8815990025439667567L, 3236633105094173803L, -4527637844346866811L,
							7633433101949060775L, 8110237259030098446L}).toString()), 
						equalizer.resources.translate(new LongArrayStringDecoder(new long[]{
							-832321977300731423L, -5151116108266720965L}).toString()), 
						JOptionPane.ERROR_MESSAGE);
					gainFields[i].grabFocus();
					updateData();
					return;
				}
			}
			else if (ev.getSource() == gainSliders[i])
			{
				// When focus leaves a gain slider, the gain is committed again with the final
				// flag set to true. Changes made while dragging used false.
				equalizer.setGain(equalizer.getGain(i), i, true);
				equalizer.reset();
				return;
			}
		
		if (ev.getSource() == frequencyFields[0])
		{
			try
			{
				float val = Float.parseFloat(frequencyFields[0].getText());
				// These are the same 200 to 400 bounds used by actionPerformed and the low slider
				// range.
				if (val < 200.0f || val > 400.0f)
				{
					JOptionPane.showMessageDialog(this, 
						equalizer.resources.translate(new LongArrayStringDecoder(new long[]{
							257312679122593613L, 7936489067468602544L, 6694758559394131604L,
							1580916504526628262L, 6109156734638860564L}).toString()) + 
									" 200.0 " + equalizer.resources.translate(new LongArrayStringDecoder(new long[]{
										6843002327063790989L, 2536880651470991020L}).toString()) + " 400.0", 
						equalizer.resources.translate(new LongArrayStringDecoder(new long[]{
							-832321977300731423L, -5151116108266720965L}).toString()), 
						JOptionPane.ERROR_MESSAGE);
					frequencyFields[0].grabFocus();
					updateData();
					return;
				}
				
				equalizer.setLowCrossover(val, true);
				equalizer.reset();
				updateData();
				
				return;
			} catch (NumberFormatException e)
			{
				JOptionPane.showMessageDialog(this, 
					equalizer.resources.translate(new LongArrayStringDecoder(new long[]{
						-8815990025439667567L, 3236633105094173803L, -4527637844346866811L,
						7633433101949060775L, 8110237259030098446L}).toString()), 
					equalizer.resources.translate(new LongArrayStringDecoder(new long[]{
						-832321977300731423L, -5151116108266720965L}).toString()), 
					JOptionPane.ERROR_MESSAGE);
				frequencyFields[0].grabFocus();
				updateData();
				return;
			}
		}
		else if (ev.getSource() == frequencyFields[1])
		{
			try
			{
				float val = Float.parseFloat(frequencyFields[1].getText());
				if (val < 600.0f || val > 6000.0f)
				{
					JOptionPane.showMessageDialog(this, 
						equalizer.resources.translate(new LongArrayStringDecoder(new long[]{
							257312679122593613L, 7936489067468602544L, 6694758559394131604L,
							1580916504526628262L, 6109156734638860564L}).toString()) +
									" 600.0 " + equalizer.resources.translate(new LongArrayStringDecoder(new long[]{
										6843002327063790989L, 2536880651470991020L}).toString()) + " 6000.0", 
						equalizer.resources.translate(new LongArrayStringDecoder(new long[]{
							-832321977300731423L, -5151116108266720965L}).toString()), 
						JOptionPane.ERROR_MESSAGE);
					frequencyFields[1].grabFocus();
					updateData();
					return;
				}
				
				equalizer.setHighCrossover(val, true);
				equalizer.reset();
				updateData();
				
				return;
			} catch (NumberFormatException e)
			{
				JOptionPane.showMessageDialog(this, 
					equalizer.resources.translate(new LongArrayStringDecoder(new long[]{
						-8815990025439667567L, 3236633105094173803L, -4527637844346866811L,
						7633433101949060775L, 8110237259030098446L}).toString()), 
					equalizer.resources.translate(new LongArrayStringDecoder(new long[]{
						-832321977300731423L, -5151116108266720965L}).toString()), 
					JOptionPane.ERROR_MESSAGE);
				frequencyFields[1].grabFocus();
				updateData();
				return;
			}
		}
		else if (ev.getSource() == frequencySliders[0])
		{
			// As with the gain sliders, the value already set while dragging is committed again
			// with true, read straight from equalizer.lowCrossover.
			equalizer.setLowCrossover(equalizer.lowCrossover, true);
			equalizer.reset();
			return;
		}
		else if (ev.getSource() == frequencySliders[1])
		{
			equalizer.setHighCrossover(equalizer.highCrossover, true);
			equalizer.reset();
			return;
		}
	}
	
	/**
	 * Runs on every slider move, drags included, and applies the value with false as the last
	 * argument. For example, a gain slider at -35 sets gain -3.5, while crossover slider values go
	 * in as whole numbers.
	 */
	@Override
	public void stateChanged(ChangeEvent ev)
	{
		// Skips the events fired by updateData's own setValue calls, which would otherwise write
		// truncated values back.
		if (updatingSliders)
			return;
		for (int i = 0; i < 3; i++)
			if (ev.getSource() == gainSliders[i])
			{
				equalizer.setGain(gainSliders[i].getValue() / 10.0f, i, false);
				equalizer.reset();
				// updateData also rewrites the field text, so the field follows the slider while
				// it moves.
				updateData();
				return;
			}
		
		if (ev.getSource() == frequencySliders[0])
		{
			equalizer.setLowCrossover(frequencySliders[0].getValue(), false);
			equalizer.reset();
			updateData();
			return;
		}
		else if (ev.getSource() == frequencySliders[1])
		{
			equalizer.setHighCrossover(frequencySliders[1].getValue(), false);
			equalizer.reset();
			updateData();
			return;
		}
	}		
	
	@Override
	public void mouseClicked(MouseEvent event) {}
	
	/**
	 * mousePressed and mouseReleased both call this because the popup trigger arrives on a
	 * different one of them depending on the platform, and the menu opens only on a right-button
	 * event that is the trigger.
	 */
	private void showPopupMenu(MouseEvent event)
	{
		if (!SwingUtilities.isRightMouseButton(event)) return;
		if (!event.isPopupTrigger()) return;

		// Automation indexes follow the controls: 0 is the low crossover, 1 the high crossover,
		// and 2 to 4 are gain bands 0 to 2. Any other source returns without changing automation.
		if (event.getSource() == frequencyFields[0] ||
				event.getSource() == frequencySliders[0])
			automation = equalizer.getAutomation(0);
		else if (event.getSource() == frequencyFields[1] ||
				event.getSource() == frequencySliders[1])
			automation = equalizer.getAutomation(1);
		else if (event.getSource() == gainFields[0] || event.getSource() == gainSliders[0])
			automation = equalizer.getAutomation(2);
		else if (event.getSource() == gainFields[1] || event.getSource() == gainSliders[1])
			automation = equalizer.getAutomation(3);
		else if (event.getSource() == gainFields[2] || event.getSource() == gainSliders[2])
			automation = equalizer.getAutomation(4);
		else
			return;
		
		// Exactly one item is visible: activate when the automation is inactive, deactivate when
		// it is active.
		activateItem.setVisible(!automation.getIsActive());
		deactivateItem.setVisible(automation.getIsActive());
		popupMenu.show((Component) event.getSource(), event.getX(), event.getY());
	}
	
	@Override
	public void mousePressed(MouseEvent arg0)
	{
		showPopupMenu(arg0);
	}
	
	@Override
	public void mouseReleased(MouseEvent arg0)
	{
		showPopupMenu(arg0);
	}
	
	@Override
	public void mouseEntered(MouseEvent arg0) {}
	
	@Override
	public void mouseExited(MouseEvent arg0) {}
	
	/**
	 * This method pulls every value from the equalizer into the controls and repaints the graph.
	 * The sliders are set while updatingSliders is set, so stateChanged does not write their
	 * truncated values back to the equalizer.
	 */
	public void updateData()
	{
		updatingSliders = true;
		for (int i = 0; i < 3; i++)
		{
			// The cast truncates toward zero, so a gain of 3.47 gives 34 and -3.47 gives -34,
			// while the field shows the full 3.47.
			gainSliders[i].setValue((int) (equalizer.getGain(i) * 10));
			gainFields[i].setText(Float.toString(equalizer.getGain(i)));
		}
		
		// Crossover values are cast the same way, for example 250.7 puts the slider at 250 while
		// the field shows 250.7.
		frequencySliders[0].setValue(
				(int) equalizer.lowCrossover);
		frequencyFields[0].setText(
				Float.toString(equalizer.lowCrossover));	
		frequencySliders[1].setValue(
				(int) equalizer.highCrossover);
		frequencyFields[1].setText(
				Float.toString(equalizer.highCrossover));
		// Cleared before the repaint so that later slider moves by the user are handled again.
		updatingSliders = false;

		graphPanel.repaint();
	}
	
	/**
	 * Tab from a field goes low crossover, high crossover, gains 0 to 2, then back to the low
	 * crossover field, and the sliders form their own ring in the same order. Fields and sliders
	 * never lead into each other, and any other component gets null.
	 */
	private class FocusPolicy extends FocusTraversalPolicy
	{
		public Component getComponentAfter(Container paramContainer, Component paramComponent)
		{
			if (paramComponent == frequencyFields[0])
				return frequencyFields[1];
			else if (paramComponent == frequencyFields[1])
				return gainFields[0];
			else if (paramComponent == gainFields[0])
				return gainFields[1];
			else if (paramComponent == gainFields[1])
				return gainFields[2];
			else if (paramComponent == gainFields[2])
				return frequencyFields[0];
			else if (paramComponent == frequencySliders[0])
				return frequencySliders[1];
			else if (paramComponent == frequencySliders[1])
				return gainSliders[0];
			else if (paramComponent == gainSliders[0])
				return gainSliders[1];
			else if (paramComponent == gainSliders[1])
				return gainSliders[2];
			else if (paramComponent == gainSliders[2])
				return frequencySliders[0];
			else
				return null;
		}

		public Component getComponentBefore(Container paramContainer, Component paramComponent)
		{
			if (paramComponent == frequencyFields[0])
				return gainFields[2];
			else if (paramComponent == frequencyFields[1])
				return frequencyFields[0];
			else if (paramComponent == gainFields[0])
				return frequencyFields[1];
			else if (paramComponent == gainFields[1])
				return gainFields[0];
			else if (paramComponent == gainFields[2])
				return gainFields[1];
			else if (paramComponent == frequencySliders[0])
				return gainSliders[2];
			else if (paramComponent == frequencySliders[1])
				return frequencySliders[0];
			else if (paramComponent == gainSliders[0])
				return frequencySliders[1];
			else if (paramComponent == gainSliders[1])
				return gainSliders[0];
			else if (paramComponent == gainSliders[2])
				return gainSliders[1];
			else
				return null;
		}

		/**
		 * The default and first component are both the low crossover slider and the last is
		 * gainSliders[2], so every entry point of the policy lies on the slider ring.
		 */
		public Component getDefaultComponent(Container paramContainer)
		{
			return frequencySliders[0];
		}

		public Component getFirstComponent(Container paramContainer)
		{
			return frequencySliders[0];
		}

		public Component getLastComponent(Container paramContainer)
		{
			return gainSliders[2];
		}		
	}
}
