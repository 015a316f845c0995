package com.evdelor.oreffectpack;

import com.evdelor.oreffect.EffectFont;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;

/**
 * A panel for one frequency band: a label, a vertical gain slider and
 * a text field showing the gain.
 */
public final class BandControlPanel extends JPanel {
	/**
	 * The graphic equalizer output panel which holds this BandControlPanel.
	 */
	private GraphicEqualizerPanel panel;
	
	/**
	 * This is the label that appears at the top of the panel.
	 */
	JLabel label;
	
	/**
	 * This is the slider which controls the gain value of this band.
	 */
	JSlider slider;
	
	/**
	 * This is the gain field, in which the direct input of gain is handled.
	 */
	JTextField gainField;
	
	/**
	 * Builds the panel for the given equalizer and equalizer panel.
	 *
	 * @param panel The GraphicEqualizerPanel which this BandControlPanel serves.
	 * @param equalizer The equalizer on which this BandControlPanel operates.
	 */
	public BandControlPanel(GraphicEqualizerPanel panel, GraphicEqualizer equalizer) {
		super(); //basic constructor
		
		this.panel = panel; //tie the parent panel in to this object
		
		//create the layout
		GridBagLayout layout = new GridBagLayout();
		// One constraints object is reused for every component. Each later component therefore
		// resets gridy, weighty and fill explicitly, and inherits anything it does not reset.
		GridBagConstraints glConstraints = new GridBagConstraints();
		
		this.setLayout(layout);
		
		//use the label as the title
		label = new JLabel(equalizer.localizer.translate(new LongArrayStringDecoder(new long[]{-7451754975683676470L, 2322625302693708352L}).toString()));
		glConstraints.gridx = 0;
		glConstraints.gridy = 0;
		layout.setConstraints(label, glConstraints);
		this.add(label);
		
		//create a label table
		Hashtable hashtable = new Hashtable();
		// Keys are in slider units, which are tenths of a decibel, so 200 means 20 dB.
		hashtable.put(new Integer(-200), new SmallLabel("-20")); //-20 dB
		hashtable.put(new Integer(-100), new SmallLabel("-10")); //-10 dB
		hashtable.put(new Integer(   0), new SmallLabel("0"  )); //  0 dB
		hashtable.put(new Integer( 100), new SmallLabel( "10")); // 10 dB
		hashtable.put(new Integer( 200), new SmallLabel( "20")); // 20 dB
		
		//now the slider
		slider = new JSlider(JSlider.VERTICAL,-200,200,0);
		slider.setMajorTickSpacing(50); //major ticks at 5 dB intervals
		slider.setMinorTickSpacing(10); //minor ticks at 1 dB intervals
		// Because labels are not painted, the label table below only shows if painting is turned
		// on.
		slider.setPaintLabels(false); //no labels
		slider.setLabelTable(hashtable); //use our own customized label table
		slider.setToolTipText(equalizer.localizer.translate(new LongArrayStringDecoder(new long[]{-3250669658278810384L, 5953663678706251683L, -4583843398068742265L, -1319196332740961048L, -7782046464319790654L, -796091174876505339L}).toString()));
		// The owning panel receives mouse events from both the slider and the text field.
		slider.addMouseListener(panel);
		glConstraints.gridx = 0;
		glConstraints.gridy = 1;
		glConstraints.weighty = 1;
		glConstraints.fill = GridBagConstraints.VERTICAL;
		layout.setConstraints(slider, glConstraints);
		this.add(slider);
		
		//now for the gain field
		gainField = new JTextField(3);
		gainField.setFont(EffectFont.SMALLFONT); //small font
		gainField.setPreferredSize(new Dimension(40,20));
		gainField.setToolTipText(equalizer.localizer.translate(new LongArrayStringDecoder(new long[]{-3250669658278810384L, 5953663678706251683L, -4583843398068742265L, -1319196332740961048L, -7782046464319790654L, -796091174876505339L}).toString()));
		gainField.addMouseListener(panel);
		glConstraints.gridx = 0;
		glConstraints.gridy = 2;
		glConstraints.weighty = 0;
		// The insets change stays on the shared constraints object. It only matters here because
		// the gain field is the last component added.
		glConstraints.insets.top = 5;
		glConstraints.fill = GridBagConstraints.HORIZONTAL;
		layout.setConstraints(gainField, glConstraints);
		this.add(gainField);
	}//end BandControlPanel(GraphicEqualizerPanel,GraphicEqualizer)
}//end BandControlPanel
