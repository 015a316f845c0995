/*
 * Builds a Swing form that edits a Dither: two noise-type radio buttons, a noise-shaping check box
 * and three bit-depth radio buttons. Each control event calls one Dither setter, then updateData
 * copies the Dither fields back into every control and rebuilds the filters and kernel at the
 * format's sample rate. The setters clamp their input and fire an undo event only when the value
 * changes. A nested focus policy fixes keyboard traversal to one cycle over the six controls.
 */
package com.evdelor.oreffectpack;

import com.evdelor.oreffect.EffectPanelInterface;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.sound.sampled.AudioFormat;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class DitherPanel extends JPanel 
	implements EffectPanelInterface, ActionListener, ItemListener {

	// Buttons for choosing noise type
	JRadioButton uniformButton;
	JRadioButton triangularButton;

	// Check box for noise shaping
	JCheckBox shapingBox;
	
	/**
	 * These pass 1, 2 and 3 to setBits; only updateData keeps exactly one of them selected, since
	 * they are not grouped.
	 */
	JRadioButton depth1Button;
	JRadioButton depth2Button;
	JRadioButton depth3Button;

	// Data
	private Dither dither;
	/**
	 * Only its sample rate is read, by updateData, to size and design the filters.
	 */
	private AudioFormat format;
	
	/**
	 * Construct a new panel.
	 * 
	 * @param dither
	 *            The Dither
	 * @param format
	 *            The AudioFormat
	 */
	public DitherPanel(Dither dither, AudioFormat format) {
		super();

		GridBagLayout layout = new GridBagLayout();
		// One constraints object is reused for every component, so each add inherits earlier
		// settings unless overwritten; weighty 1, fill BOTH and the NORTHWEST anchor carry through
		// to all controls.
		GridBagConstraints constraints = new GridBagConstraints();
		setLayout(layout);

		// Uniform radio button
		String s = new LongArrayStringDecoder(new long[]{ 2120039201568668104L, 3411078248393006971L }).toString();
		uniformButton = new JRadioButton(s);
		uniformButton.setToolTipText(new LongArrayStringDecoder(new long[]{ -5824321081449877470L, -8541752367161848503L, 5972723299728360362L, 3983351640927900887L, 4703507407106546509L, -5706398546021750956L }).toString());
		uniformButton.addActionListener(this);
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 0;
		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		layout.setConstraints(uniformButton, constraints);
		add(uniformButton);

		// Triangular (TPDF) radio button
		String a = new LongArrayStringDecoder(new long[]{ 6717698313482179177L, -3510905831130390163L }).toString();
		triangularButton = new JRadioButton(a);
		triangularButton.setToolTipText(new LongArrayStringDecoder(new long[]{ -5824321081449877470L, -8541752367161848503L, 5972723299728360362L, 3983351640927900887L, 4703507407106546509L, -5706398546021750956L }).toString());
		triangularButton.addActionListener(this);
		constraints.gridy = 1;
		// insets is shared the same way, so this top margin of 5 stays until the check box sets 15
		// and the depth label resets it to 0.
		constraints.insets.top = 5;
		layout.setConstraints(triangularButton, constraints);
		add(triangularButton);
		
		// Noise shaping Check box
		a = new LongArrayStringDecoder(new long[]{ 6698137122593687489L, -1167345104610814949L, 5431939959352910503L }).toString();
		// Only this label goes through dither.settings.translate, so it follows setLanguage; the
		// other captions and tooltips do not.
		shapingBox = new JCheckBox(dither.settings.translate(a));
		shapingBox.addItemListener(this);
		constraints.gridy = 2;
		constraints.insets.top = 15;
		layout.setConstraints(shapingBox, constraints);
		add(shapingBox);

		// Depth designation
		a = new LongArrayStringDecoder(new long[]{ 1830950295055695841L, 1148714577060410039L }).toString();
		JLabel depthLabel = new JLabel(a);
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.insets.left = 20;
		constraints.insets.top = 0;
		layout.setConstraints(depthLabel, constraints);
		add(depthLabel);

		// One bit button
		a = new LongArrayStringDecoder(new long[]{ 6184023587665231351L, -2968385259435653368L, -2619862537106568147L }).toString();
		// The same tooltip string is given to all three depth buttons.
		depth1Button = new JRadioButton("1");
		depth1Button.setToolTipText(a);
		depth1Button.addActionListener(this);
		constraints.gridy = 1;
		// The first depth button sits 30 pixels in; the next two use 5 in columns 2 and 3.
		constraints.insets.left = 30;
		constraints.insets.top = 5;
		layout.setConstraints(depth1Button, constraints);
		add(depth1Button);

		// Two bits button
		depth2Button = new JRadioButton("2");
		depth2Button.setToolTipText(a);
		depth2Button.addActionListener(this);
		constraints.gridx = 2;
		constraints.insets.left = 5;
		layout.setConstraints(depth2Button, constraints);
		add(depth2Button);

		// Three bits button
		depth3Button = new JRadioButton("3");
		depth3Button.setToolTipText(a);
		depth3Button.addActionListener(this);
		constraints.gridx = 3;
		layout.setConstraints(depth3Button, constraints);
		add(depth3Button);

		// Set dither and format
		this.dither = dither;
		this.format = format;
		setFocusTraversalPolicy(new FocusPolicy(this));

		// Must run after dither and format are assigned, because it reads both; it sets the
		// initial selections and builds the first kernel.
		updateData();
	}

	/**
	 * This method responds to radio button actions.
	 * 
	 * @param e
	 *            The event that caused the call
	 *          
	 */
	public void actionPerformed(ActionEvent e) {
		// Selecting an already chosen button still calls the setter, which then fires no undo
		// event, and still rebuilds the filters.
		if (e.getSource() == uniformButton) {
			dither.setNoiseType(0, true);
			updateData();
			return;
		} else if (e.getSource() == triangularButton) {
			dither.setNoiseType(1, true);
			updateData();
			return;
		} else if (e.getSource() == depth1Button) {
			dither.setBits(1, true);
			updateData();
			return;
		} else if (e.getSource() == depth2Button) {
			dither.setBits(2, true);
			updateData();
			return;
		} else if (e.getSource() == depth3Button) {
			dither.setBits(3, true);
			updateData();
			return;
		}
	}


	/**
	 * Responds to check box actions.
	 * 
	 * @param e
	 *            The event that caused the call
	 */
	public void itemStateChanged(ItemEvent e) {
		// Just ensure that it isn't an
		// event from something else.
		if (e.getSource() == shapingBox) {
			// When updateData selects the box to match dither.shaped, Swing calls this listener
			// again; with an unchanged value no undo event fires, but setNoiseShaping still
			// rewrites the gains to its shaping preset.
			dither.setNoiseShaping(shapingBox.isSelected(), true);
			updateData();
			return;
		}
	}

	/**
	 * Update the GUI from the dither settings and redesign the filters.
	 */
	public void updateData() {
		// Update noise type button selection
		if (dither.noiseType == 0) {
			uniformButton.setSelected(true);
			triangularButton.setSelected(false);
		} else {
			uniformButton.setSelected(false);
			triangularButton.setSelected(true);
		}
		// Update depth button selection.
		if (dither.bits <= 1) {
			depth1Button.setSelected(true);
			depth2Button.setSelected(false);
			depth3Button.setSelected(false);
		} else if (dither.bits == 2) {
			depth1Button.setSelected(false);
			depth2Button.setSelected(true);
			depth3Button.setSelected(false);
		} else  {
			depth1Button.setSelected(false);
			depth2Button.setSelected(false);
			depth3Button.setSelected(true);
		}
		// Update noise shaping check button selection.
		shapingBox.setSelected(dither.shaped);

		// The order matters: designFilters sets kernelLength and resizes each band's sample array,
		// and buildKernel sums those arrays. At 48000 Hz, 4 / (400 / 48000) gives 480, which is
		// even, so 481 taps.
		dither.designFilters(format.getSampleRate());
		dither.buildKernel();

	}

	/**
	 * Tab order runs uniform, triangular, shaping, depth 1, 2, 3 and wraps back to uniform; the
	 * depth label is never focused.
	 */
	private static class FocusPolicy extends ContainerOrderFocusTraversalPolicy {

		private DitherPanel panel;

		private FocusPolicy(DitherPanel panel) {
			super();
			this.panel = panel;
		}

		public Component getDefaultComponent(Container focusCycleRoot) {
			return panel.uniformButton;
		}

		public Component getLastComponent(Container focusCycleRoot) {
			return panel.depth3Button;
		}

		public Component getFirstComponent(Container focusCycleRoot) {
			return panel.uniformButton;
		}

		public Component getComponentBefore(Container focusCycleRoot, Component focusedComponent) {

			// Mirrors getComponentAfter, so going backward from uniformButton wraps to
			// depth3Button, and any component outside the cycle maps to uniformButton.
			if (focusedComponent == panel.depth3Button)
				return panel.depth2Button;
			else if (focusedComponent == panel.depth2Button)
				return panel.depth1Button;
			else if (focusedComponent == panel.depth1Button)
				return panel.shapingBox;
			else if (focusedComponent == panel.shapingBox)
				return panel.triangularButton;
			else if (focusedComponent == panel.triangularButton)
				return panel.uniformButton;
			else if (focusedComponent == panel.uniformButton)
				return panel.depth3Button;
			else
				return panel.uniformButton;
		}

		public Component getComponentAfter(Container focusCycleRoot, Component focusedComponent) {

			// Any component not in the cycle, such as the depth label, leads to uniformButton.
			if (focusedComponent == panel.uniformButton)
				return panel.triangularButton;
			else if (focusedComponent == panel.triangularButton)
				return panel.shapingBox;
			else if (focusedComponent == panel.shapingBox)
				return panel.depth1Button;
			else if (focusedComponent == panel.depth1Button)
				return panel.depth2Button;
			else if (focusedComponent == panel.depth2Button)
				return panel.depth3Button;
			else if (focusedComponent == panel.depth3Button)
				return panel.uniformButton;
			else
				return panel.uniformButton;
		}

	}

}
