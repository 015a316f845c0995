/*
 * Builds the Swing editor for a NoiseGate: four rows of label, text field and slider, bound in
 * order to the gate's threshold, attack, release and lookahead values. Typing Enter in a field or
 * dragging a slider calls the matching gate setter with false, and leaving a control calls it with
 * true; after most accepted edits updateData copies the gate's fields back into every control, so
 * the gate is the single source of what the controls show. A right-click popup on the first three
 * rows turns the gate automation at index 0, 1 or 2 on or off, and a custom focus policy walks the
 * eight editable controls in row order.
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
import java.util.Vector;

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

public class NoiseGatePanel extends JPanel implements EffectPanelInterface, ActionListener, FocusListener, MouseListener, ChangeListener {
	
	/**
	 * Text fields and sliders are paired per row; each pair edits one gate value and is refreshed
	 * together by updateData.
	 */
	JTextField thresholdField;
	JSlider thresholdSlider;
	JTextField holdField;
	JSlider holdSlider;
	JTextField decayField;
	JSlider decaySlider;
	JTextField ratioField;
	JSlider ratioSlider;
	/**
	 * Single popup shared by all rows; its items act on whichever automation showPopupMenu stored
	 * last.
	 */
	private JPopupMenu popupMenu;
	private JMenuItem enableItem;
	private JMenuItem disableItem;
	
	/**
	 * Automation chosen by the latest right-click; null until the popup has been opened once, and
	 * read by the enable and disable menu actions.
	 */
	private Automation automation;
	
	/**
	 * Gate edited by this panel; its public fields are read by updateData and its setters are
	 * called by every listener.
	 */
	private NoiseGate gate;
	
	/**
	 * One GridBagConstraints object is reused for every cell, so each row resets gridx, weightx
	 * and insets explicitly; values not reset, such as fill, anchor and weighty, carry over from
	 * the first row.
	 */
	public NoiseGatePanel(NoiseGate efct, AudioFormat audioFormat) {	
		GridBagLayout gbag=new GridBagLayout();
		GridBagConstraints gbc=new GridBagConstraints();
		setLayout(gbag);
		
		this.gate = efct;

		//create threshold controls
		JLabel thresholdLabel = new JLabel(gate.localizer.translate(new LongArrayStringDecoder(new long[] {-9081070814713166760L,-4742639126830579252L,266007686326684750L}).toString()));
		gbc.gridx=0;
		gbc.gridy=0;
		// Labels and fields get weightx 0 and sliders weightx 1, so any extra width goes to the
		// slider column.
		gbc.weightx=0;
		gbc.weighty=1;
		gbc.anchor=GridBagConstraints.NORTHWEST;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbag.setConstraints(thresholdLabel,gbc);
		add(thresholdLabel);
		
		thresholdField = new JTextField(6);
		thresholdField.addFocusListener(this);
		thresholdField.addActionListener(this);
		thresholdField.setToolTipText(gate.localizer.translate(new LongArrayStringDecoder(new long[] {-7040425702045147066L,8672533139584015806L,-8120766488883078301L,9190148182585055407L}).toString()));
		thresholdField.addMouseListener(this);
		gbc.gridx=1;
		// This left inset stays in gbc and therefore also applies to the slider placed next,
		// spacing both from the column before.
		gbc.insets.left=5;
		gbag.setConstraints(thresholdField,gbc);
		add(thresholdField);
		
		Hashtable<Integer, SmallLabel> labelTable1 = new Hashtable<Integer, SmallLabel>();
		labelTable1.put( new Integer(-500), new SmallLabel("-50") );
		labelTable1.put( new Integer(-400), new SmallLabel("-40") );
		labelTable1.put( new Integer(-300), new SmallLabel("-30") );
		labelTable1.put( new Integer(-200), new SmallLabel("-20") );
		labelTable1.put( new Integer(-100), new SmallLabel("-10") );
		
		// Threshold slider counts in tenths: range -500..-100 with start -300 corresponds to
		// -50.0..-10.0, and its label table shows the divided values.
		thresholdSlider = new JSlider(JSlider.HORIZONTAL,-500,-100,-300);
		thresholdSlider.setMajorTickSpacing(100);
		thresholdSlider.setMinorTickSpacing(20);
		thresholdSlider.setPaintTicks(true);
		thresholdSlider.setPaintLabels(true);
		thresholdSlider.setLabelTable( labelTable1 );
		thresholdSlider.addChangeListener(this);
		thresholdSlider.addFocusListener(this);
		thresholdSlider.setToolTipText(gate.localizer.translate(new LongArrayStringDecoder(new long[] {-7040425702045147066L,8672533139584015806L,-8120766488883078301L,9190148182585055407L}).toString()));
		thresholdSlider.addMouseListener(this);
		gbc.gridx=2;
		gbc.weightx=1;
		gbag.setConstraints(thresholdSlider,gbc);
		add(thresholdSlider);
		
		//hold controls
		JLabel holdLabel = new JLabel(gate.localizer.translate(new LongArrayStringDecoder(new long[] {6914081295779937417L,3631950617022378655L,141574986212192782L}).toString()));
		gbc.gridx=0;
		gbc.gridy=1;
		gbc.weightx=0;
		// From the second row on, a 5-pixel top inset separates rows, and the left inset is
		// cleared so the label sits flush in column 0.
		gbc.insets.top=5;
		gbc.insets.left=0;
		gbag.setConstraints(holdLabel,gbc);
		add(holdLabel);
		
		holdField = new JTextField(6);
		holdField.addFocusListener(this);
		holdField.addActionListener(this);
		holdField.setToolTipText(gate.localizer.translate(new LongArrayStringDecoder(new long[] {-3791117621368026871L,-3735450170154903200L,5867946028199397095L,7037238543585053313L}).toString()));
		holdField.addMouseListener(this);
		gbc.gridx=1;
		gbc.insets.left=5;
		gbag.setConstraints(holdField,gbc);
		add(holdField);
		
		Hashtable<Integer, SmallLabel> labelTable2 = new Hashtable<Integer, SmallLabel>();
		labelTable2.put( new Integer(0), new SmallLabel("0") );
		labelTable2.put( new Integer(10), new SmallLabel("10") );
		labelTable2.put( new Integer(20), new SmallLabel("20") );
		labelTable2.put( new Integer(30), new SmallLabel("30") );
		labelTable2.put( new Integer(40), new SmallLabel("40") );
		labelTable2.put( new Integer(50), new SmallLabel("50") );

        // Hold slider covers 0..50 in whole units; its starting value is replaced when updateData
        // runs at the end of the constructor.
        holdSlider = new JSlider(JSlider.HORIZONTAL,0,50,50);
        holdSlider.setMajorTickSpacing(10);
        holdSlider.setMinorTickSpacing(5);
        holdSlider.setPaintTicks(true);
        holdSlider.setPaintLabels(true);
        holdSlider.setLabelTable( labelTable2 );
		holdSlider.addChangeListener(this);
		holdSlider.addFocusListener(this);
		holdSlider.setToolTipText(gate.localizer.translate(new LongArrayStringDecoder(new long[] {-3791117621368026871L,-3735450170154903200L,5867946028199397095L,7037238543585053313L}).toString()));
		holdSlider.addMouseListener(this);
		gbc.gridx=2;
		gbc.weightx=1;
		gbag.setConstraints(holdSlider,gbc);
		add(holdSlider);
		
		//decay controls
		JLabel decayLabel = new JLabel(gate.localizer.translate(new LongArrayStringDecoder(new long[] {4186036669315732456L,7810466400155770491L,6747998586034902070L}).toString()));
		gbc.gridx=0;
		gbc.gridy=2;
		gbc.weightx=0;
		gbc.insets.top=5;
		gbc.insets.left=0;
		gbag.setConstraints(decayLabel,gbc);
		add(decayLabel);
		
		decayField = new JTextField(6);
		decayField.addFocusListener(this);
		decayField.addActionListener(this);
		decayField.setToolTipText(gate.localizer.translate(new LongArrayStringDecoder(new long[] {-6818817272827882670L,-1612032549430398812L,1632493707913062802L,2031176455594084443L}).toString()));
		decayField.addMouseListener(this);
		gbc.gridx=1;
		gbc.insets.left=5;
		gbag.setConstraints(decayField,gbc);
		add(decayField);
		
		Hashtable<Integer, SmallLabel> labelTable3 = new Hashtable<Integer, SmallLabel>();
		labelTable3.put( new Integer(0), new SmallLabel("0") );
		labelTable3.put( new Integer(25), new SmallLabel("25") );
		labelTable3.put( new Integer(50), new SmallLabel("50") );
		labelTable3.put( new Integer(75), new SmallLabel("75") );
		labelTable3.put( new Integer(100), new SmallLabel("100") );

        // Decay slider covers 0..100; major spacing 10 draws ticks every 10, while the label table
        // only labels every 25.
        decaySlider = new JSlider(JSlider.HORIZONTAL,0,100,50);
        decaySlider.setMajorTickSpacing(10);
        decaySlider.setMinorTickSpacing(5);
        decaySlider.setPaintTicks(true);
        decaySlider.setPaintLabels(true);
        decaySlider.setLabelTable( labelTable3 );
		decaySlider.addChangeListener(this);
		decaySlider.addFocusListener(this);
		decaySlider.setToolTipText(gate.localizer.translate(new LongArrayStringDecoder(new long[] {-6818817272827882670L,-1612032549430398812L,1632493707913062802L,2031176455594084443L}).toString()));
		decaySlider.addMouseListener(this);
		gbc.gridx=2;
		gbc.weightx=1;
		gbag.setConstraints(decaySlider,gbc);
		add(decaySlider);
		
		//ratio controls
		JLabel ratioLabel = new JLabel(gate.localizer.translate(new LongArrayStringDecoder(new long[] {8516296783040956679L,7628242754738195478L,1522657475932623073L}).toString()));
		gbc.gridx=0;
		gbc.gridy=3;
		gbc.weightx=0;
		gbc.insets.top=5;
		gbc.insets.left=0;
		gbag.setConstraints(ratioLabel,gbc);
		add(ratioLabel);
		
		ratioField = new JTextField(6);
		ratioField.addFocusListener(this);
		ratioField.addActionListener(this);
		ratioField.setToolTipText(gate.localizer.translate(new LongArrayStringDecoder(new long[] {-7820598265650862203L,-8299376550843918537L,1521732130595816571L,-2701508624618662855L,-1679242347180186314L,6478683533677431915L,8865587860501737261L}).toString()));
		gbc.gridx=1;
		gbc.insets.left=5;
		gbag.setConstraints(ratioField,gbc);
		add(ratioField);
		
		Hashtable<Integer, SmallLabel> labelTable4 = new Hashtable<Integer, SmallLabel>();
		labelTable4.put( new Integer(0), new SmallLabel("0") );
		labelTable4.put( new Integer(2), new SmallLabel("2") );
		labelTable4.put( new Integer(4), new SmallLabel("4") );
		labelTable4.put( new Integer(6), new SmallLabel("6") );
		labelTable4.put( new Integer(8), new SmallLabel("8") );
		labelTable4.put( new Integer(10), new SmallLabel("10") );

        // Ratio slider covers 0..10 whole steps; updateData later sets it from the gate's
        // lookahead cast to int.
        ratioSlider = new JSlider(JSlider.HORIZONTAL,0,10,0);
        ratioSlider.setMajorTickSpacing(2);
        ratioSlider.setMinorTickSpacing(1);
        ratioSlider.setPaintTicks(true);
        ratioSlider.setPaintLabels(true);
        ratioSlider.setLabelTable( labelTable4 );
		ratioSlider.addChangeListener(this);
		ratioSlider.addFocusListener(this);
		ratioSlider.setToolTipText(gate.localizer.translate(new LongArrayStringDecoder(new long[] {-7820598265650862203L,-8299376550843918537L,1521732130595816571L,-2701508624618662855L,-1679242347180186314L,6478683533677431915L,8865587860501737261L}).toString()));
		gbc.gridx=2;
		gbc.weightx=1;
		gbag.setConstraints(ratioSlider,gbc);
		add(ratioSlider);
		
		//popupmenu items
		popupMenu = new JPopupMenu();
		// JPopupMenu.add(String) creates and returns the menu item, kept so actionPerformed can
		// recognise it as an event source.
		enableItem=popupMenu.add(gate.localizer.translate(new LongArrayStringDecoder(new long[] {1034803758684860771L,4209646436023784365L,683783342693354562L}).toString()));
		enableItem.addActionListener(this);
		disableItem=popupMenu.add(gate.localizer.translate(new LongArrayStringDecoder(new long[] {-5777802930370123489L,-4800707568967915401L,-1141421118009138051L,2471609691690518909L}).toString()));
		disableItem.addActionListener(this);
		
		automation=null;
		
		// Installs the row-order traversal defined by FocusPolicy, so Tab moves field, slider,
		// next field, and so on.
		this.setFocusTraversalPolicy(new FocusPolicy());
			
		// Runs last, after every control exists, because it touches all eight controls and
		// overwrites the sliders' constructor defaults with the gate's current values.
		updateData();
	}
	
	/**
	 * Focus order over the four field/slider pairs, skipping disabled controls when stepping
	 * forward or back.
	 */
	@SuppressWarnings("serial")
	private class FocusPolicy extends FocusTraversalPolicy {
		/**
		 * Fixed list in traversal order, filled once in the constructor from the already-created
		 * controls.
		 */
		Vector<Object> components;
	
		public FocusPolicy() {
			super();
			components = new Vector<Object>();
			components.add(thresholdField);
			components.add(thresholdSlider);
			components.add(holdField);
			components.add(holdSlider);
			components.add(decayField);
			components.add(decaySlider);
			components.add(ratioField);
			components.add(ratioSlider);
		}
		
		/**
		 * Returns the next enabled control after aComponent, or null past the end. For a component
		 * not in the list indexOf gives -1, so the search starts at the first entry; with
		 * holdField disabled, the control after thresholdSlider is holdSlider.
		 */
		public Component getComponentAfter(Container focusCycleRoot,Component aComponent) {
			int index;
			int	count = components.size();
			index = components.indexOf(aComponent);
			for (int i=index+1; i<count; i++)
				if ( ((Component)components.elementAt(i)).isEnabled() )
					return (Component)components.elementAt(i);
			
			return null;
		}
		
		/**
		 * Mirror of getComponentAfter, scanning backwards; a component not in the list gives -1,
		 * the loop starts at -2 and null is returned.
		 */
		public Component getComponentBefore(Container focusCycleRoot,Component aComponent) {
			int index;
			index = components.indexOf(aComponent);
			for (int i=index-1; i>=0; i--)
				if ( ((Component)components.elementAt(i)).isEnabled() )
					return (Component)components.elementAt(i);
			
			return null;
			
		}
		
		/**
		 * First, last and default ignore enabled state and always return the list ends.
		 */
		public Component getFirstComponent(Container focusCycleRoot) {
			return (Component)components.elementAt(0);			
		}
		
		public Component getLastComponent(Container focusCycleRoot) {
			return (Component)components.elementAt(components.size()-1);			
		}
		
		public  Component getDefaultComponent(Container focusCycleRoot) {
			return (Component)components.elementAt(0);			
		}
		
	}

	/**
	 * Enter in a field: valid text is applied with flag false and the panel refreshed. Unparsable
	 * or out-of-range text moves focus to the row's slider instead, which makes the field lose
	 * focus, so focusLost then shows the error dialog.
	 */
	public void actionPerformed(ActionEvent e) {
		if ( e.getSource() == thresholdField )
			try {
				float val = Float.parseFloat( thresholdField.getText() );
				// Bounds match the slider range divided by ten, so -50 and -10 themselves are
				// accepted.
				if (val<-50 || val>-10)
					thresholdSlider.grabFocus();
				else {
					gate.setThreshold( val, false );
					updateData();
				}
			} catch ( NumberFormatException ex ) {
				thresholdSlider.grabFocus();
			}
		else if ( e.getSource() == holdField )
			try {
				float val = Float.parseFloat( holdField.getText() );
				if (val<0 || val>50)
					holdSlider.grabFocus();
				else {
					// The range check runs on the float before the cast truncates, so 12.7 becomes
					// 12 while 50.5 is rejected.
					gate.setAttack((int)val, false );
					updateData();
				}
			} catch ( NumberFormatException ex ) {
				holdSlider.grabFocus();
			}
		else if ( e.getSource() == decayField )
			try {
				float val = Float.parseFloat( decayField.getText() );
				if (val<0 || val>100)
					decaySlider.grabFocus();
				else {
					gate.setRelease((int)val, false );
					updateData();
				}
			} catch ( NumberFormatException ex ) {
				decaySlider.grabFocus();
			}
		else if ( e.getSource() == ratioField )
			try {
				float val = Float.parseFloat( ratioField.getText() );
				if (val<0 || val>10)
					ratioSlider.grabFocus();
				else {
					gate.setLookahead( val, false );
					updateData();
				}
			} catch ( NumberFormatException ex ) {
				ratioSlider.grabFocus();
			}
		//popup menu items switch the selected automation on or off
		else if (e.getSource()==enableItem) {
			automation.setIsActive(true);
		} else if (e.getSource()==disableItem) {
			automation.setIsActive(false);
		}
	}

	public void focusGained(FocusEvent e) {}
	
	/**
	 * Losing focus validates and commits a field with flag true, or reports the problem in a
	 * dialog, returns focus to the field and lets updateData replace the bad text with the gate's
	 * last accepted value. A slider losing focus commits its current position with flag true.
	 */
	public void focusLost(FocusEvent e) {
		if ( e.getSource() == thresholdField )
			try {
				float val = Float.parseFloat( thresholdField.getText() );
				if (val<-50 || val>-10) {
					// Message is built from translated text with the allowed bounds spliced in as
					// plain numbers, then shown with a translated title.
					JOptionPane.showMessageDialog(this, gate.localizer.translate(new LongArrayStringDecoder(new long[] {257312679122593613L,7936489067468602544L,6694758559394131604L,1580916504526628262L,6109156734638860564L}).toString())+" -50 " + gate.localizer.translate(new LongArrayStringDecoder(new long[] {6843002327063790989L,2536880651470991020L}).toString()) + " -10", gate.localizer.translate(new LongArrayStringDecoder(new long[] {-832321977300731423L,-5151116108266720965L}).toString()), JOptionPane.OK_OPTION );
					thresholdField.grabFocus();
					updateData();
				} else {
					gate.setThreshold( val, true );
					updateData();
				}
			} catch ( NumberFormatException ex ) {
				// NumberFormatException covers empty text and anything Float.parseFloat cannot
				// read.
				JOptionPane.showMessageDialog(this, gate.localizer.translate(new LongArrayStringDecoder(new long[] {-8815990025439667567L,3236633105094173803L,-4527637844346866811L,7633433101949060775L,8110237259030098446L}).toString()), gate.localizer.translate(new LongArrayStringDecoder(new long[] {-832321977300731423L,-5151116108266720965L}).toString()), JOptionPane.OK_OPTION );
				thresholdField.grabFocus();
				updateData();
			}
		else if ( e.getSource() == holdField )
			try {
				float val = Float.parseFloat( holdField.getText() );
				if (val<0 || val>50) {
					JOptionPane.showMessageDialog(this, gate.localizer.translate(new LongArrayStringDecoder(new long[] {257312679122593613L,7936489067468602544L,6694758559394131604L,1580916504526628262L,6109156734638860564L}).toString())+" 0 " + gate.localizer.translate(new LongArrayStringDecoder(new long[] {6843002327063790989L,2536880651470991020L}).toString()) + " 50", gate.localizer.translate(new LongArrayStringDecoder(new long[] {-832321977300731423L,-5151116108266720965L}).toString()), JOptionPane.OK_OPTION );
					holdField.grabFocus();
					updateData();
				} else {
					gate.setAttack((int)val, true );
					updateData();
				}
			} catch ( NumberFormatException ex ) {
				JOptionPane.showMessageDialog(this, gate.localizer.translate(new LongArrayStringDecoder(new long[] {-8815990025439667567L,3236633105094173803L,-4527637844346866811L,7633433101949060775L,8110237259030098446L}).toString()), gate.localizer.translate(new LongArrayStringDecoder(new long[] {-832321977300731423L,-5151116108266720965L}).toString()), JOptionPane.OK_OPTION );
				holdField.grabFocus();
				updateData();
			}
		else if ( e.getSource() == decayField )
			try {
				float val = Float.parseFloat( decayField.getText() );
				if (val<0 || val>100) {
					JOptionPane.showMessageDialog(this, gate.localizer.translate(new LongArrayStringDecoder(new long[] {257312679122593613L,7936489067468602544L,6694758559394131604L,1580916504526628262L,6109156734638860564L}).toString())+" 0 " + gate.localizer.translate(new LongArrayStringDecoder(new long[] {6843002327063790989L,2536880651470991020L}).toString()) + " 100", gate.localizer.translate(new LongArrayStringDecoder(new long[] {-832321977300731423L,-5151116108266720965L}).toString()), JOptionPane.OK_OPTION );
					decayField.grabFocus();
					updateData();
					
				} else {
					gate.setRelease((int)val, true );
					updateData();
				}
			} catch ( NumberFormatException ex ) {
				JOptionPane.showMessageDialog(this, gate.localizer.translate(new LongArrayStringDecoder(new long[] {-8815990025439667567L,3236633105094173803L,-4527637844346866811L,7633433101949060775L,8110237259030098446L}).toString()), gate.localizer.translate(new LongArrayStringDecoder(new long[] {-832321977300731423L,-5151116108266720965L}).toString()), JOptionPane.OK_OPTION );
				decayField.grabFocus();
				updateData();
			}
		else if ( e.getSource() == ratioField )
			try {
				float val = Float.parseFloat( ratioField.getText() );
				if (val<0 || val>10) {
					JOptionPane.showMessageDialog(this, gate.localizer.translate(new LongArrayStringDecoder(new long[] {257312679122593613L,7936489067468602544L,6694758559394131604L,1580916504526628262L,6109156734638860564L}).toString())+" 0 " + gate.localizer.translate(new LongArrayStringDecoder(new long[] {6843002327063790989L,2536880651470991020L}).toString()) + " 10", gate.localizer.translate(new LongArrayStringDecoder(new long[] {-832321977300731423L,-5151116108266720965L}).toString()), JOptionPane.OK_OPTION );
					ratioField.grabFocus();
					updateData();
				} else {
					// Cast to int and back drops the fraction, so 7.6 is committed as 7.0.
					gate.setLookahead( (float)((int) val), true );
					updateData();
				}
				
			} catch ( NumberFormatException ex ) {
				JOptionPane.showMessageDialog(this, gate.localizer.translate(new LongArrayStringDecoder(new long[] {-8815990025439667567L,3236633105094173803L,-4527637844346866811L,7633433101949060775L,8110237259030098446L}).toString()), gate.localizer.translate(new LongArrayStringDecoder(new long[] {-832321977300731423L,-5151116108266720965L}).toString()), JOptionPane.OK_OPTION );
				ratioField.grabFocus();
				updateData();
			}
		else if ( e.getSource() == thresholdSlider ) {
			// On focus loss the threshold slider value is in tenths and is divided by 10 before
			// being passed to the gate, with the flag set to true, unlike the false passed while
			// dragging in stateChanged. A slider left where updateData put it keeps the finer
			// threshold typed in the field.
			gate.setThreshold( SliderValue.kept(thresholdSlider, gate.threshold, 10.0f), true );
		} else if ( e.getSource() == holdSlider ) {
			// Hold, decay and ratio sliders already hold whole units, so their values are passed
			// on unscaled.
			gate.setAttack( holdSlider.getValue(), true );
		} else if ( e.getSource() == decaySlider ) {
			gate.setRelease( decaySlider.getValue(), true );
		} else if ( e.getSource() == ratioSlider ) {
			gate.setLookahead( (float)ratioSlider.getValue(), true );
		}
	}
	
	/**
	 * Slider moves are pushed to the gate with flag false, then updateData syncs the paired field.
	 * For hold, decay and ratio this also happens when updateData itself moves the slider; the
	 * nested update ends because setting a slider to its current value fires no change event.
	 */
	public void stateChanged ( ChangeEvent e ) {
		if ( e.getSource() == thresholdSlider ) {
			// The threshold slider works in tenths of a unit so the integer slider can hold one
			// decimal place: slider value -300 becomes -30.0 on the gate, and the range -500..-100
			// maps to -50.0..-10.0, the same bounds the text field accepts. Only a slider with
			// focus passes its value on, so updateData's setValue leaves a finer threshold alone.
			if ( thresholdSlider.hasFocus() ) {
				gate.setThreshold( (float)thresholdSlider.getValue()/10f, false );
				updateData();
			}
		} else if ( e.getSource() == holdSlider ) {
			gate.setAttack( holdSlider.getValue(), false );
			updateData();
		} else if ( e.getSource() == decaySlider ) {
			gate.setRelease( decaySlider.getValue(), false );
			updateData();
		} else if ( e.getSource() == ratioSlider ) {
			gate.setLookahead( (float)ratioSlider.getValue(), false );
			updateData();
		}
	};
	
	public void mouseClicked(MouseEvent e) {
		
	};
	
	/**
	 * Shows the automation popup only when the event is both a right-button event and the platform
	 * popup trigger; mousePressed and mouseReleased both call it because platforms differ on which
	 * of the two is the trigger.
	 */
	private void showPopupMenu(MouseEvent e) {
		//if right click show popup menu
		if ( !SwingUtilities.isRightMouseButton(e) )
			return;
		if ( ! e.isPopupTrigger() )
			return;
		

		
		//identify source action
		if (e.getSource()==thresholdField || e.getSource()==thresholdSlider) {
			automation = gate.getAutomation(0);
		} else if (e.getSource()==holdField || e.getSource()==holdSlider) {
			automation = gate.getAutomation(1);
		} else if (e.getSource()==decayField || e.getSource()==decaySlider) {
			automation = gate.getAutomation(2);
		} else
			return;
		
		// Only the item that would change the state is visible: an active automation offers just
		// disable, an inactive one just enable.
		enableItem.setVisible(!automation.getIsActive());
		disableItem.setVisible(automation.getIsActive());
		
		popupMenu.show((Component)e.getSource(), e.getX(), e.getY());

	};
	
	public void mousePressed(MouseEvent e) {
		showPopupMenu(e);
	};
	
	public void mouseReleased(MouseEvent e) {
		showPopupMenu(e);
	};
	
	public void mouseEntered(MouseEvent e) {
		
	};
	
	public void mouseExited(MouseEvent e) {
		
	};
	
	/**
	 * Copies gate state into every control. The threshold is scaled by 10 and truncated toward
	 * zero for the slider, so -30.25 becomes -302, while the field shows DecimalRounder.roundTo of
	 * the threshold with 1; lookahead is cast to int for both of its controls.
	 */
	public void updateData() {
		thresholdSlider.setValue((int)(gate.threshold*10));
		thresholdField.setText(Double.toString(DecimalRounder.roundTo(gate.threshold,1)));
		holdSlider.setValue(gate.attack);
		holdField.setText(Integer.toString(gate.attack));
		decaySlider.setValue(gate.release);
		decayField.setText(Integer.toString(gate.release));
		ratioSlider.setValue((int)gate.lookahead);
		ratioField.setText(Integer.toString((int)gate.lookahead));
	}
}
