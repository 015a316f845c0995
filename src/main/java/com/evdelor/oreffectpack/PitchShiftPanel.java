/*
 * Shows a pitch-shift effect's parameters as Swing controls and keeps the controls and the effect
 * in step: pitch ratio (as a semitone choice or a percentage), FFT size, overlap time, smoothing
 * and cutoff frequency. Most handlers write a converted value into the PitchShift object first and
 * then call updateData, which rewrites every control from the effect, so the effect holds the
 * values the panel displays. Slider drags, Enter in a field and box selections pass false to the
 * effect's setters. Leaving a field, the semitone box or a slider commits with true, or shows an
 * error dialog and restores the field. The ready flag keeps updateData's own semitone selection
 * from feeding back into the effect.
 */
package com.evdelor.oreffectpack;

import com.evdelor.oreffect.EffectPanelInterface;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Hashtable;

import javax.sound.sampled.AudioFormat;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 
 * A user interface panel to control a pitch shift effect. Several parameters are shown
 * both as a slider and as a number field that represent the same value. Changing values in 
 * either of these will update the other, so that they stay in sync.
 * 
 */
public class PitchShiftPanel extends JPanel implements EffectPanelInterface, ActionListener, FocusListener, ChangeListener
{
	/**
	 * The box with semitones
	 */
	JComboBox semitoneBox;
	/**
	 * The field with a percentage change value
	 */
	JTextField percentField;
	/**
	 * The slider for the percentage change value
	 */
	JSlider percentSlider;
	/**
	 * The box with the fft size value
	 */
	JComboBox valueBox;
	/**
	 * The field with milliseconds overlap value
	 */
	JTextField timeField;
	/**
	 * The milliseconds overlap value slider
	 */
	JSlider timeSlider;
	/**
	 * The field with ratio value for the smoothing parameter
	 */
	JTextField ratioField;
	/**
	 * The slider for the smoothing parameter
	 */
	JSlider ratioSlider;
	/**
	 * The field with the frequency in Hertz
	 */
	JTextField frequencyField; 
	/**
	 * The slider that controls the cutt-off frequency
	 */
	JSlider frequencySlider;

	/**
	 * The pitch shift effect this panel controls
	 */
	private PitchShift effect;
	
	/**
	 * Whether the semitone box reacts to selection changes; cleared while other controls refresh the display
	 */
	private boolean ready;

	/**
	 * Creates a new pitch shift panel for the given effect and input format
	 * @param effect The effect this panel will control
	 * @param format The input audio format
	 */
	public PitchShiftPanel(PitchShift effect, AudioFormat format)
	{
		// One GridBagConstraints object is reused for every component, so each setting carries
		// over until it is changed. Labels sit in column 0 with no left inset, fields and boxes in
		// column 1 with a 5-pixel left inset, and sliders in column 2 with weightx 1 so they take
		// the spare width.
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		
		setLayout(layout);

		JLabel semiLabel = new JLabel(effect.localizer.translate(new LongArrayStringDecoder(new long[]{-5036457846445796128L, 7225995406119220712L}).toString()));
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 0;
		constraints.weighty = 1;
		// The NORTHWEST anchor and horizontal fill stay in force for every later component,
		// because nothing resets them.
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		
		layout.setConstraints(semiLabel, constraints);
		add(semiLabel);
		
		String[] semitones = new String[]
		{
			new LongArrayStringDecoder(new long[]{6500096684670888571L, 2255731393336667872L}).toString(),
			new LongArrayStringDecoder(new long[]{-3629583475167233286L, 1660770760378065598L}).toString(),
			new LongArrayStringDecoder(new long[]{5004801489387596713L, -4093491685596820293L}).toString(),
			new LongArrayStringDecoder(new long[]{-3941844509265544206L, 7788676755201788141L}).toString(),
			new LongArrayStringDecoder(new long[]{-7054158116941779699L, -4995658136191655226L}).toString(),
			new LongArrayStringDecoder(new long[]{-5682202383777099595L, 4717757596158447034L}).toString(),
			new LongArrayStringDecoder(new long[]{-56568534460080980L, -2617705478845876367L}).toString(),
			new LongArrayStringDecoder(new long[]{7169373842181681037L, -2998283719546557783L}).toString(),
			new LongArrayStringDecoder(new long[]{-1678722476629378670L, 3011011942136573503L}).toString(),
			new LongArrayStringDecoder(new long[]{-2840848617177073789L, 8589336838496031344L}).toString(),
			new LongArrayStringDecoder(new long[]{8341095815384382637L, 6994512406492225791L}).toString(),
			new LongArrayStringDecoder(new long[]{-4831763761604421300L, 4879370831720899154L}).toString(),
			new LongArrayStringDecoder(new long[]{-8630233474752134476L, -5158416490691804729L}).toString(),
			new LongArrayStringDecoder(new long[]{-4339285596212666553L, -3899449583830562914L}).toString(),
			new LongArrayStringDecoder(new long[]{5798738348734036568L, -3939474646000415622L}).toString(),
			new LongArrayStringDecoder(new long[]{-1340680774429198864L, 3724935596662496792L}).toString(),
			new LongArrayStringDecoder(new long[]{-1177298876679397528L, -64733575468752091L}).toString(),
			new LongArrayStringDecoder(new long[]{3882126777919074374L, -500142081491129904L}).toString(),
			new LongArrayStringDecoder(new long[]{-4142921754114009940L, 7688140675491110059L}).toString(),
			new LongArrayStringDecoder(new long[]{-5686951665502113947L, 6949556888686840603L}).toString(),
			new LongArrayStringDecoder(new long[]{-8995927000021970180L, 8310960826879451265L}).toString(),
			new LongArrayStringDecoder(new long[]{5188218383121709724L, 8004891334384931012L}).toString(),
			new LongArrayStringDecoder(new long[]{1456605999406003250L, -1056018184948340790L}).toString(),
			new LongArrayStringDecoder(new long[]{7782831147590270776L, -4628983714486784152L}).toString(),
			new LongArrayStringDecoder(new long[]{2044470004256297857L, 3237907750678495051L}).toString() 
		};
		// The list has 25 entries, and index 12 stands for zero semitones. actionPerformed
		// subtracts 12 and updateData adds it back, so indices 0 to 24 span -12 to +12.
		semitoneBox = new JComboBox(semitones);
		// The selection is set before any listener is added, so it fires no handler.
		semitoneBox.setSelectedIndex(12);
		semitoneBox.addActionListener(this);
		semitoneBox.addFocusListener(this);		
		semitoneBox.setToolTipText(effect.localizer.translate(new LongArrayStringDecoder(new long[]{-7681459263811150592L, 9210903630239218585L, 7753652574711740649L, 8684206846455855681L}).toString()));
		constraints.gridx = 1;
		constraints.insets.left = 5;
		layout.setConstraints(semitoneBox, constraints);
		add(semitoneBox);
		
		JLabel percentLabel = new JLabel(effect.localizer.translate(
			(new LongArrayStringDecoder(new long[]{1857854203370934931L, -3638346664080906628L, 5071812539254947654L}).toString())
		));
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.insets.left = 0;
		// From row 1 on, a 5-pixel top inset stays in effect for all later rows.
		constraints.insets.top = 5;
		layout.setConstraints(percentLabel, constraints);
		add(percentLabel);

		percentField = new JTextField(5);
		percentField.addActionListener(this);
		percentField.addFocusListener(this);
		percentField.setToolTipText(effect.localizer.translate(new LongArrayStringDecoder(new long[]{-1634316939322388611L, -5763737000781457146L, -4608763774343486602L, -2564526688225411064L}).toString()));
		constraints.gridx = 1;
		constraints.insets.left = 5;
		layout.setConstraints(percentField, constraints);
		add(percentField);
		
		// Keys are slider units (ratio times 1000), while the label text is a percentage. For
		// example, key 1500 is drawn as 150 and means a ratio of 1.5.
		Hashtable labelHashtable = new Hashtable();
		labelHashtable.put(500, new SmallLabel("50"));
		labelHashtable.put(1000, new SmallLabel("100"));
		labelHashtable.put(1500, new SmallLabel("150"));
		labelHashtable.put(2000, new SmallLabel("200"));
		
		// Orientation 0 is horizontal. The range 500 to 2000 covers ratios 0.5 to 2.0, the same
		// bounds the percent field accepts as 50 to 200, and the slider starts at 1000, ratio 1.0.
		percentSlider = new JSlider(0, 500, 2000, 1000);
		percentSlider.setMajorTickSpacing(500);
		percentSlider.setMinorTickSpacing(100);
		percentSlider.setPaintTicks(true);
		percentSlider.setPaintLabels(true);
		percentSlider.setLabelTable(labelHashtable);
		percentSlider.addChangeListener(this);
		percentSlider.addFocusListener(this);
		percentSlider.setToolTipText(effect.localizer.translate(new LongArrayStringDecoder(new long[]{4341555293643669008L, -78092133940832077L, 7562889770074366012L, -8887922544644746917L}).toString()));
		constraints.gridx = 2;
		constraints.weightx = 1;
		layout.setConstraints(percentSlider, constraints);
		add(percentSlider);
		
		JLabel valueLabel = new JLabel(effect.localizer.translate(new LongArrayStringDecoder(new long[]{2518087439417573441L, -515728646081855454L, 6825970952797457285L}).toString()));

		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.insets.left = 0;
		constraints.insets.top = 5;
		layout.setConstraints(valueLabel, constraints);
		add(valueLabel);

		// The box lists PitchShift.frameSizes in order, so a box index is also an index into that
		// array; actionPerformed, focusLost and updateData all rely on that.
		String[] menuItems = new String[PitchShift.frameSizes.length];
		for (int i=0; i<PitchShift.frameSizes.length; i++)
			menuItems[i] = Integer.toString(PitchShift.frameSizes[i]);
		valueBox = new JComboBox(menuItems);
		valueBox.addActionListener(this);
		valueBox.addFocusListener(this);
		valueBox.setToolTipText(effect.localizer.translate(new LongArrayStringDecoder(new long[]{2070524831992278181L, 1300164906610913823L, -4359485711440911146L, 8090996866004039679L, 8531296270050579231L, 494283067368542908L}).toString()));
		constraints.gridx = 1;
		constraints.insets.left = 5;
		layout.setConstraints(valueBox, constraints);
		add(valueBox);

		JLabel timeLabel = new JLabel(effect.localizer.translate(new LongArrayStringDecoder(new long[]{5835537068805260830L, 7095917539366490086L, 2283785145994888233L}).toString()));
		constraints.gridx = 0;
		constraints.gridy = 3;
		constraints.weightx=0;
		constraints.insets.left = 0;
		layout.setConstraints(timeLabel, constraints);
		add(timeLabel);

		// Overlap is shown in milliseconds while the effect holds seconds: the handlers divide by
		// 1000 and updateData multiplies by 1000.
		timeField = new JTextField(4);
		timeField.addActionListener(this);
		timeField.addFocusListener(this);
		timeField.setToolTipText(effect.localizer.translate(new LongArrayStringDecoder(new long[]{-1213668392647847422L, 1366419131972937566L, -1892169981776389527L, 1127417690453353174L, 5865534616620844548L, 4541465981653285961L}).toString()));
		constraints.gridx = 1;
		constraints.insets.left = 5;
		layout.setConstraints(timeField, constraints);
		add(timeField);

		labelHashtable = new Hashtable();
		labelHashtable.put(10, new SmallLabel("10"));
		labelHashtable.put(30, new SmallLabel("30"));
		labelHashtable.put(50, new SmallLabel("50"));
		labelHashtable.put(70, new SmallLabel("70"));
		labelHashtable.put(90, new SmallLabel("90"));
		labelHashtable.put(110, new SmallLabel("110"));

		// The range 10 to 110 milliseconds matches the 0.01 to 0.11 second bounds checked on the
		// time field; the slider starts at 60.
		timeSlider = new JSlider(0, 10, 110, 60);
		timeSlider.setMajorTickSpacing(20);
		timeSlider.setMinorTickSpacing(10);
		timeSlider.setPaintTicks(true);
		timeSlider.setPaintLabels(true);
		timeSlider.setLabelTable(labelHashtable);
		timeSlider.addChangeListener(this);
		timeSlider.addFocusListener(this);
		timeSlider.setToolTipText(effect.localizer.translate(new LongArrayStringDecoder(new long[]{-1213668392647847422L, 1366419131972937566L, -1892169981776389527L, 1127417690453353174L, 5865534616620844548L, 4541465981653285961L}).toString()));

		constraints.gridx = 2;
		constraints.weightx=1;
		layout.setConstraints(timeSlider, constraints);
		add(timeSlider);


		JLabel ratioLabel = new JLabel(effect.localizer.translate(
			(new LongArrayStringDecoder(new long[]{2639293397445356022L, 6975748039783102110L, -2772005418109264321L}).toString())
		));
		constraints.gridx = 0;
		constraints.gridy = 4;
		constraints.weightx=0;
		constraints.insets.left = 0;
		layout.setConstraints(ratioLabel, constraints);
		add(ratioLabel);


		// Smoothing is shown as a whole percentage and stored as a fraction, so 85 in the field is
		// 0.85 in the effect.
		ratioField = new JTextField(4);
		ratioField.addActionListener(this);
		ratioField.addFocusListener(this);
		ratioField.setToolTipText(effect.localizer.translate(new LongArrayStringDecoder(new long[]{-1564331250970332840L, 6758009120399869138L, -7054158865101623362L, 1074970484615641347L, -3731467477244627133L, 5478677115435220299L, 7623046736918568351L}).toString()));
		constraints.gridx = 1;
		constraints.insets.left = 5;
		layout.setConstraints(ratioField, constraints);
		add(ratioField);

		labelHashtable = new Hashtable();
		labelHashtable.put(75, new SmallLabel("75"));
		labelHashtable.put(80, new SmallLabel("80"));
		labelHashtable.put(85, new SmallLabel("85"));
		labelHashtable.put(90, new SmallLabel("90"));
		labelHashtable.put(95, new SmallLabel("95"));

		// The range 75 to 95 matches the 0.75 to 0.95 bounds checked on the ratio field.
		ratioSlider = new JSlider(0, 75, 95, 85);
		ratioSlider.setMajorTickSpacing(5);
		ratioSlider.setMinorTickSpacing(5);
		ratioSlider.setPaintTicks(true);
		ratioSlider.setPaintLabels(true);
		ratioSlider.setLabelTable(labelHashtable);
		ratioSlider.addChangeListener(this);
		ratioSlider.addFocusListener(this);
		ratioSlider.setToolTipText(effect.localizer.translate(new LongArrayStringDecoder(new long[]{-1564331250970332840L, 6758009120399869138L, -7054158865101623362L, 1074970484615641347L, -3731467477244627133L, 5478677115435220299L, 7623046736918568351L}).toString()));

		constraints.gridx = 2;
		constraints.weightx=1;
		layout.setConstraints(ratioSlider, constraints);
		add(ratioSlider);
		
		JLabel frequencyLabel = new JLabel(effect.localizer.translate(
			(new LongArrayStringDecoder(new long[]{-1742336474284783257L, 200064531307572252L}).toString())
		));
		constraints.gridx = 0;
		constraints.gridy = 6;
		constraints.insets.left = 0;
		
		layout.setConstraints(frequencyLabel, constraints);
		// The frequency controls are added only when the effect's class is exactly PitchShift, not
		// a subclass. They are still created, laid out and wired, so updateData and the focus
		// policy can use them either way.
		if (effect.getClass() == PitchShift.class)
		 add(frequencyLabel);
		
		frequencyField = new JTextField(6);
		frequencyField.setToolTipText(effect.localizer.translate(new LongArrayStringDecoder(new long[]{8760967564686420949L, -4059080985794369212L, 799119536532483574L, 3864261759941847813L, 4068552684225836089L, -6231294472108448902L}).toString()));
		frequencyField.addActionListener(this);
		frequencyField.addFocusListener(this);
		constraints.gridx = 1;
		constraints.insets.left = 5;
		layout.setConstraints(frequencyField, constraints);
		if (effect.getClass() == PitchShift.class)
			add(frequencyField);

		// Positions map logarithmically to hertz as 20 * 1000^(position/1000). So 0 is 20 Hz, 200
		// is about 79.6 Hz (labelled 80), 600 is about 1262 Hz (labelled 1.3k) and 1000 is 20000
		// Hz.
		labelHashtable = new Hashtable();
		labelHashtable.put(0,   new SmallLabel("20"));
		labelHashtable.put(200, new SmallLabel("80"));
		labelHashtable.put(400, new SmallLabel("330"));
		labelHashtable.put(600, new SmallLabel("1.3k"));
		labelHashtable.put(800, new SmallLabel("5k"));
		labelHashtable.put(1000,new SmallLabel("20k"));

		int sliderSize = 1000;
		double base = 1000;
		// With base 1000 and sliderSize 1000, the minimum works out to 1000*log(1)/log(1000) = 0
		// and the maximum to 1000*log(1000)/log(1000) = 1000, so the range is 0 to 1000, starting
		// at 0.
		frequencySlider = new JSlider(0, (int)(sliderSize*Math.log(1)/Math.log(base)), (int)(sliderSize*Math.log(base)/Math.log(base)), 0);
		frequencySlider.setMajorTickSpacing(200);
		frequencySlider.setMinorTickSpacing(50);
		frequencySlider.setPaintTicks(true);
		frequencySlider.setPaintLabels(true);
		frequencySlider.setLabelTable(labelHashtable);
		frequencySlider.setToolTipText(effect.localizer.translate(new LongArrayStringDecoder(new long[]{-8372144553806712302L, 5137177624410235860L, -5461756842218984590L, 6560878142615833111L, 1075214197428241664L, 7494506214920772948L}).toString()));

		frequencySlider.addChangeListener(this);
		frequencySlider.addFocusListener(this);

		constraints.gridx = 2;
		constraints.weightx=1;
		layout.setConstraints(frequencySlider, constraints);
		if (effect.getClass() == PitchShift.class)
			add(frequencySlider);
		
		// The effect is stored only after all controls exist. updateData runs before ready becomes
		// true, so the semitone selection it makes during construction never reaches the effect.
		this.effect = effect;
		
		// Replaces the default container-order traversal with the fixed cycle of
		// PitchShiftPanel$FocusPolicy.
		setFocusTraversalPolicy(new PitchShiftPanel$FocusPolicy(this));

		updateData();
		ready = true;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Combo boxes fire this on every selection change, including ones made in code, and text
		// fields fire it on Enter. Sliders have no action listener here and are handled in
		// stateChanged and focusLost.
		if (e.getSource() == semitoneBox)
		{
			// Skips selections made by updateData, which clears ready, so a fractional ratio set
			// elsewhere is not snapped to the nearest semitone.
			if (!ready)
				return;

			int selected = semitoneBox.getSelectedIndex() - 12;

			// Example: index 15 gives selected 3 and a ratio of 2^(3/12), about 1.189. Index 0
			// gives 2^(-12/12) = 0.5, and index 24 gives 2.0.
			double semitoneChange = Math.pow(2.0, 1/12.f);
			double valueChange = Math.pow(semitoneChange, selected);

			effect.setPitchRatio((float)valueChange, false);
			updateData();
		}
		else if (e.getSource() == percentField)
		{
			try
			{
				// The text is a percentage, so 150 becomes ratio 1.5, and anything outside 0.5 to
				// 2 is refused.
				float ratioValue = Float.parseFloat(percentField.getText())/100;
				if (ratioValue < 0.5 || ratioValue > 2)
				{
					// Moving focus off the field makes focusLost run for percentField, which shows
					// the range error and puts the effect's value back in the field.
					percentSlider.grabFocus();
					return;
				}
				effect.setPitchRatio(ratioValue, false);
				ready = false;
				updateData();
				ready = true;
			}
			catch (NumberFormatException ex)
			{
				// Unparseable text also moves focus off the field, which leaves the error dialog
				// to focusLost.
				valueBox.grabFocus();
				return;
			}
		}
		else if (e.getSource() == valueBox)
		{
			int selected = valueBox.getSelectedIndex();
			// An index past the end of frameSizes falls back to the first size.
			if (selected < PitchShift.frameSizes.length)
				effect.setFftSize(PitchShift.frameSizes[selected], false);
			else
				effect.setFftSize(PitchShift.frameSizes[0], false);
			ready = false;
			updateData();
			ready = true;
		}
		else if (e.getSource() == timeField)
		{
			try
			{
				// The field holds milliseconds, so 60 becomes 0.06 seconds, which is then checked
				// against 0.01 to 0.11.
				float ratioValue = Float.parseFloat(timeField.getText())/1000;
				if (ratioValue < 0.01f || ratioValue > 0.11f)
				{
					// As with the percent field, taking focus away hands the error report to
					// focusLost.
					timeSlider.grabFocus();
					return;
				}
				effect.setOverlap(ratioValue, false);
				updateData();
			}
			catch (NumberFormatException ex)
			{
				timeSlider.grabFocus();
				return;
			}
		}
		else if (e.getSource() == ratioField)
		{
			try
			{
				// 85 becomes 0.85, checked against 0.75 to 0.95. Bad input moves focus to
				// ratioSlider, so focusLost on ratioField reports it.
				float ratioValue = Float.parseFloat(ratioField.getText())/100;
				if (ratioValue < 0.75f || ratioValue > 0.95f)
				{
					ratioSlider.grabFocus();
					return;
				}
				effect.setSmoothing(ratioValue, false);
				updateData();
			}
			catch (NumberFormatException ex)
			{
				ratioSlider.grabFocus();
				return;
			}
		}
		else if (e.getSource() == frequencyField)
		{
			try
			{
				// The field holds hertz directly, checked against 20 and 20000, the two ends of
				// the slider's mapping.
				float frequencyValue = Float.parseFloat(frequencyField.getText());
				if (frequencyValue < 20.0f || frequencyValue > 20000.0f)
				{
					frequencySlider.grabFocus();
					return;
				}
				effect.setCutoffFrequency(frequencyValue, false);
				updateData();
			}
			catch (NumberFormatException ex)
			{
				frequencySlider.grabFocus();
				return;
			}
		}
	}

	/**
	 * Nothing happens on focus gain; all validation and committing happen when focus leaves.
	 */
	@Override
	public void focusGained(FocusEvent e)
	{
	}

	/**
	 * On leaving a field, bad input shows an error dialog, takes focus back to the field and calls
	 * updateData, so the rejected text is replaced by the effect's current value. Good input is
	 * committed with true. Each message is built from text translated by effect.localizer, with
	 * the numeric bounds appended, for example 50 and 200 for the percent field.
	 */
	@Override
	public void focusLost(FocusEvent e)
	{
		if (e.getSource() == percentField)
		{
			try
			{
				float ratioValue = Float.parseFloat(percentField.getText())/100;
				if (ratioValue < 0.5 || ratioValue > 2)
				{
					JOptionPane.showMessageDialog(this, effect.localizer.translate(
						(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString())
					) + " 50 " + effect.localizer.translate(
						(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString())
					) + " 200", effect.localizer.translate(
						(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString())
					), JOptionPane.ERROR_MESSAGE);
					percentField.grabFocus();
					updateData();
					return;
				}
				// Same conversion as in actionPerformed, but committed with true now that editing
				// has ended.
				effect.setPitchRatio(ratioValue, true);
				ready = false;
				updateData();
				ready = true;
			}
			catch (NumberFormatException ex)
			{
				JOptionPane.showMessageDialog(this, effect.localizer.translate(
					(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString())
				), effect.localizer.translate(
					(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString())
				), JOptionPane.ERROR_MESSAGE);
				percentField.grabFocus();
				updateData();
				return;
			}
		}
		else if (e.getSource() == valueBox)
		{
			int selected = valueBox.getSelectedIndex();
			// Same fallback as in actionPerformed; the FFT size is passed with false here as well.
			if (selected < PitchShift.frameSizes.length)
				effect.setFftSize(PitchShift.frameSizes[selected], false);
			else
				effect.setFftSize(PitchShift.frameSizes[0], false);
			ready = false;
			updateData();
			ready = true;
		}
		else if (e.getSource() == semitoneBox)
		{
			// A selection already reached the effect in actionPerformed with false. Leaving the
			// box commits the current pitchRatio again, unchanged, with true, and nothing happens
			// while ready is false.
			if (!ready)
				return;

			effect.setPitchRatio(effect.pitchRatio, true);
			updateData();
		}
		else if (e.getSource() == timeField)
		{
			try
			{
				// Same conversion as in actionPerformed: 60 ms becomes 0.06 s.
				float timeValue = Float.parseFloat(timeField.getText())/1000;
				if (timeValue < 0.01f || timeValue > 0.11f)
				{
					JOptionPane.showMessageDialog(this, effect.localizer.translate(
						(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString())
					) + " 10 " + effect.localizer.translate(
						(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString())
					) + " 110", effect.localizer.translate(
						(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString())
					), JOptionPane.ERROR_MESSAGE);
					timeField.grabFocus();
					updateData();
					return;
				}
				// Only a value inside the bounds reaches the effect; both error paths leave the
				// effect unchanged.
				effect.setOverlap(timeValue, true);
				updateData();
			}
			catch (NumberFormatException ex)
			{
				JOptionPane.showMessageDialog(this, effect.localizer.translate(
					(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString())
				), effect.localizer.translate(
					(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString())
				), JOptionPane.ERROR_MESSAGE);
				timeField.grabFocus();
				updateData();
				return;
			}
		}
		else if (e.getSource() == ratioField)
		{
			try
			{
				float ratioValue = Float.parseFloat(ratioField.getText())/100;
				if (ratioValue < 0.75f || ratioValue > 0.95f)
				{
					JOptionPane.showMessageDialog(this, effect.localizer.translate(
						(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString())
					) + " 75 " + effect.localizer.translate(
						(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString())
					) + " 95", effect.localizer.translate(
						(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString())
					), JOptionPane.ERROR_MESSAGE);
					ratioField.grabFocus();
					updateData();
					return;
				}
				// Committed with true, like the other fields; 85 is stored as 0.85.
				effect.setSmoothing(ratioValue, true);
				updateData();
			}
			catch (NumberFormatException ex)
			{
				JOptionPane.showMessageDialog(this, effect.localizer.translate(
					(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString())
				), effect.localizer.translate(
					(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString())
				), JOptionPane.ERROR_MESSAGE);
				ratioField.grabFocus();
				updateData();
				return;
			}
		}
		else if (e.getSource() == frequencyField)
		{
			try
			{
				float freqValue = Float.parseFloat(frequencyField.getText());
				// The bounds 20 and 20000 checked here are the same ones appended to the dialog
				// text.
				if (freqValue < 20.0f || freqValue > 20000.0f)
				{
					JOptionPane.showMessageDialog(this, effect.localizer.translate(
						(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString())
					) + " 20 " + effect.localizer.translate(
						(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString())
					) + " 20000", effect.localizer.translate(
						(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString())
					), JOptionPane.ERROR_MESSAGE);
					frequencyField.grabFocus();
					updateData();
					return;
				}
				// The cutoff in hertz is committed with true, and updateData then moves the slider
				// to its log position.
				effect.setCutoffFrequency(freqValue, true);
				updateData();
			}
			catch (NumberFormatException ex)
			{
				JOptionPane.showMessageDialog(this, effect.localizer.translate(
					(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString())
				), effect.localizer.translate(
					(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString())
				), JOptionPane.ERROR_MESSAGE);
				frequencyField.grabFocus();
				updateData();
				return;
			}
		}
		else if (e.getSource() == percentSlider)
		{
			// Slider values are converted exactly as in stateChanged, but committed with true. A
			// slider left where updateData put it keeps the finer value typed or picked.
			effect.setPitchRatio(percentSlider.getValue() == (int)DecimalRounder.roundTo(effect.pitchRatio*1000, 0) ? effect.pitchRatio : percentSlider.getValue()/1000.0f, true);		
		}
		else if (e.getSource() == timeSlider)
		{
			// Committed with true once the slider loses focus. The slider, the current overlap and
			// the factor 1000 between slider units and seconds are passed to SliderValue.kept.
			effect.setOverlap(SliderValue.kept(timeSlider, effect.getOverlap(), 1000.0f), true);		
		}
		else if (e.getSource() == ratioSlider)
		{
			// Same as for the time slider, with the current smoothing and the factor 100 between
			// slider units and the fraction.
			effect.setSmoothing(SliderValue.kept(ratioSlider, effect.getSmoothing(), 100.0f), true);		
		}
		else if (e.getSource() == frequencySlider)
		{
			// If the slider still sits at the position updateData computed from the current
			// cutoff, that exact cutoff is committed. Otherwise the position is converted with 20
			// * 1000^(v/1000); for example, 250 gives about 112 Hz.
			effect.setCutoffFrequency(frequencySlider.getValue() == (int)Math.round(1000 * Math.log((effect.cutoffFrequency/20)) / Math.log(1000)) ? effect.cutoffFrequency : (float)(20.0 * Math.pow(1000, frequencySlider.getValue()/1000.0f)), true);		
		}
	}

	/**
	 * Sliders fire this repeatedly while dragged, so each step is applied with false and the
	 * fields are refreshed as it goes. Only a slider that has focus passes its value on, since
	 * updateData sets the sliders too.
	 */
	@Override
	public void stateChanged(ChangeEvent e)
	{
		if (e.getSource() == percentSlider && percentSlider.hasFocus())
		{
			// Slider units are the ratio times 1000, so 1500 gives 1.5.
			effect.setPitchRatio(percentSlider.getValue()/1000.0f, false);		

			ready = false;
			updateData();
			ready = true;
		}
		else if (e.getSource() == timeSlider && timeSlider.hasFocus())
		{
			// Milliseconds to seconds: 60 gives 0.06.
			effect.setOverlap(timeSlider.getValue()/1000.0f, false);		
			updateData();
		}
		else if (e.getSource() == ratioSlider && ratioSlider.hasFocus())
		{
			// Whole percent to fraction: 85 gives 0.85.
			effect.setSmoothing(ratioSlider.getValue()/100.0f, false);		
			updateData();
		}
		else if (e.getSource() == frequencySlider && frequencySlider.hasFocus())
		{
			// Same log mapping as the labels: 0 gives 20 Hz and 1000 gives 20 * 1000 = 20000 Hz.
			effect.setCutoffFrequency((float)(20.0 * Math.pow(1000, frequencySlider.getValue()/1000.0f)), false);
			updateData();
		}
	}
	
	/**
	 * Updates the slider and field values to reflect the effect's current settings
	 */
	public void updateData()
	{
		// Every control is overwritten from the effect, so this can be called after any change.
		// Listener calls set off by these setters are filtered by ready for the semitone box and
		// by the hasFocus checks in stateChanged for the sliders.
		float value = effect.pitchRatio;
		
		double semitoneRatio = Math.pow(2.0, 1/12.f);
		
		// Picks the nearest whole semitone. Ratio 1.5 gives log(1.5)/log(2^(1/12)) ≈ 7.02, rounded
		// to 7, so index 19 is selected; ratio 1.0 gives 0 and index 12. Ratios from 0.5 to 2 keep
		// the index within 0 to 24.
		int semitoneIndex = (int)DecimalRounder.roundTo(Math.log(value)/Math.log(semitoneRatio), 0);
		
		// ready is cleared while the box is set, so its handler does not put the whole semitone
		// back into the effect.
		boolean wasReady = ready;
		ready = false;
		semitoneBox.setSelectedIndex(semitoneIndex + 12);
		ready = wasReady;

		// An FFT size that is not in frameSizes shows as the first entry, without changing the
		// effect.
		boolean found = false;
		for (int i = 0; i< PitchShift.frameSizes.length; i++)
		{
			if (effect.getFftSize() == PitchShift.frameSizes[i])
			{
				valueBox.setSelectedIndex(i);
				found = true;
				break;
			}
		}
		if (!found)			
			valueBox.setSelectedIndex(0);
		// Ratio 1.5 shows as 150.0 in the field and as 1500 on the slider.
		percentField.setText(Float.toString((float)DecimalRounder.roundTo(effect.pitchRatio*100, 1)));
		percentSlider.setValue((int)DecimalRounder.roundTo(effect.pitchRatio*1000, 0));

		// These casts truncate toward zero rather than round, for both the overlap in milliseconds
		// and the smoothing percentage.
		timeField.setText(Integer.toString((int)(effect.getOverlap()*1000)));
		timeSlider.setValue((int)(effect.getOverlap()*1000));

		ratioField.setText(Integer.toString((int)(effect.getSmoothing()*100)));
		ratioSlider.setValue((int)(effect.getSmoothing()*100));		

		// The cutoff is shown in hertz, rounded to one decimal place by DecimalRounder.roundTo.
		frequencyField.setText(Double.toString(DecimalRounder.roundTo(effect.cutoffFrequency, 1)));		

		// This is the inverse of the slider mapping, 1000 * log(f/20) / log(1000), rounded. For
		// example, 632 Hz gives 500.
		frequencySlider.setValue((int)Math.round(1000 * Math.log((effect.cutoffFrequency/20)) / Math.log(1000)));
	}
}
