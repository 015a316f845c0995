/*
 * Builds a Swing editor for a Distortion effect and keeps it in two-way sync with that effect. The
 * constructor lays out a curve-type combo box and four rows, each pairing a text field with a
 * slider (input gain, output gain, dry mix, wet mix), on a GridBagLayout. It registers the panel
 * itself as listener on the controls and ends by calling updateData to load the effect's current
 * values. Edits reach the effect's setters through stateChanged (slider drags while focused),
 * actionPerformed (Enter in a field, a combo choice, popup items) and focusLost (validation with
 * error dialogs); after each accepted edit updateData rewrites every control from the effect. A
 * right-click popup on a row toggles that row's Automation, and an inner focus policy fixes the
 * tab order.
 */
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
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The editing panel for the Distortion effect
 *
 */
public class DistortionPanel
    extends JPanel
    implements EffectPanelInterface, ActionListener,
               FocusListener, MouseListener, ChangeListener
{
    /*
     * GUI elements
     */
    JComboBox   typeCombo;
    /**
     * Each gain or mix row pairs a text field holding the exact value with a slider holding a
     * scaled integer form of it; updateData writes both, and the listeners read either one back.
     */
    JTextField  inputGainField;
    /**
     * Integer dB from -50 to 0; updateData truncates the effect's threshold toward zero, so -12.7
     * shows as -12 here while the field shows -12.7.
     */
    JSlider     inputGainSlider;
    JTextField  outputGainField;
    /**
     * Units are tenths of a dB over -200..200, i.e. -20..20 dB; stateChanged divides by 10, so a
     * slider value of 75 sets 7.5.
     */
    JSlider     outputGainSlider;
    JTextField  dryMixField;
    /**
     * Percent 0..100; the effect stores a fraction, so a slider value of 45 becomes 0.45 through
     * the division by 100.0f in stateChanged.
     */
    JSlider     dryMixSlider;
    JTextField  wetMixField;
    /**
     * Same 0..100 percent scale as the dry mix slider, and it shares that slider's label table.
     */
    JSlider     wetMixSlider;

    /**
     * One popup serves every row; showPopup hides whichever of the two items does not apply before
     * showing it.
     */
    private JPopupMenu  popupMenu;
    private JMenuItem   activateItem;
    private JMenuItem   deactivateItem;

    /**
     * The Automation chosen by the most recent popup; the activate and deactivate branches of
     * actionPerformed act on it, and it stays null until a popup has been shown.
     */
    private Automation  automation;

    /**
     * Every listener writes through this effect's setters, and updateData reads its fields curve,
     * thresholdDb, outputDb, dryMix and wetMix.
     */
    private Distortion  effect;


    /**
     * Create a Distortion panel
     */
    public DistortionPanel(Distortion nEffect, AudioFormat format)
    {
        // Labels are only added to the panel and never stored, since no listener or focus rule
        // refers to them.
        JLabel      curveLabel;
        JLabel      gainLabel;
        JLabel      outputLabel;
        JLabel      dryMixLabel;
        JLabel      wetMixLabel;

	GridBagLayout       layout =
	    new GridBagLayout();
	// One constraints object is reused for every component, so each setting carries over until
	// changed: insets.top and insets.left stay 5 for all cells, while insets.right is switched
	// between 5 for column-2 controls and 0 for the others.
	GridBagConstraints  constraints =
	    new GridBagConstraints();

	setLayout(layout);

	/*
	 * Distortion type
	 */
	curveLabel =
	    new JLabel(nEffect.strings.translate(
               new LongArrayStringDecoder(
		new long[] {
		    -5464524628792550568L, 229376197025426905L}).toString()));
	// Grid columns are 0 for labels, 1 for text fields and 2 for sliders or the combo box; the
	// type row leaves column 1 empty.
	constraints.gridx = 0;
	constraints.gridy = 0;
	constraints.weightx = 0.0;
	// Only this first row gets weighty 1.0, and row 1 resets it to 0, so any extra vertical height
	// goes to the type row.
	constraints.weighty = 1.0;
	constraints.insets.top = 5;
	constraints.insets.left = 5;
	constraints.anchor = GridBagConstraints.NORTHWEST;
	constraints.fill = GridBagConstraints.HORIZONTAL;
	layout.setConstraints(curveLabel, constraints);
	add(curveLabel);

	// Combo entries follow the order of Distortion.labels, so a combo index is the curve value
	// passed to setCurve and read back from effect.curve.
	String[]    curveTypes = new String[Distortion.labels.length];
	for (int i = 0; i < curveTypes.length; i++) {
	    curveTypes[i] = nEffect.strings.translate(Distortion.labels[i]);
	}

	// Selections reach actionPerformed, which calls setCurve with false; focus loss reaches
	// focusLost, which applies the current index again with true.
	typeCombo = new JComboBox(curveTypes);
	typeCombo.addActionListener(this);
	typeCombo.addFocusListener(this);
	typeCombo.setToolTipText(
	    nEffect.strings.translate(
               new LongArrayStringDecoder(
                new long[] {
		    -8665496344991835312L, 5179708096707334132L,
		    737401261971753230L, 3222078853904789683L,
		    9044069615429310935L}).toString()));
	// weightx 1.0 on column 2 sends extra width to the combo and slider column, while labels and
	// fields keep their preferred width.
	constraints.gridx = 2;
	constraints.weightx = 1.0;
	constraints.insets.right = 5;
	layout.setConstraints(typeCombo, constraints);
	add(typeCombo);

	/*
	 * Input Gain
	 */
	gainLabel =
	    new JLabel(nEffect.strings.translate(
               new LongArrayStringDecoder(
		new long[] {
		    -2543286683408651915L, 1126874890303824179L,
		    -5204054132604576722L}).toString()));
	constraints.gridx = 0;
	constraints.gridy = 1;
	// Labels and fields are reset to weightx 0 on each row because the shared constraints still
	// hold 1.0 from the previous column-2 control.
	constraints.weightx = 0.0;
	constraints.weighty = 0.0;
	constraints.insets.right = 0;
	layout.setConstraints(gainLabel, constraints);
	add(gainLabel);

	// Six columns wide; Enter fires actionPerformed, focus loss fires focusLost, and mouse events
	// reach showPopup for the automation menu.
	inputGainField = new JTextField(6);
	inputGainField.setToolTipText(
	    nEffect.strings.translate(
                new LongArrayStringDecoder(
                    new long[] {
			3421863959695270753L, 4259072679533042877L,
			-1703170637702106254L, 6951054723280680783L}
			).toString()));
	inputGainField.addActionListener(this);
	inputGainField.addFocusListener(this);
	inputGainField.addMouseListener(this);
	constraints.gridx = 1;
	layout.setConstraints(inputGainField, constraints);
	add(inputGainField);

        // Keys are slider values: ticks at -50, -40 and so on up to 0 each get a SmallLabel, all
        // within the slider's -50..0 range.
        Hashtable<Integer, SmallLabel>    gainSliderLabels =
            new Hashtable<Integer, SmallLabel>();

        gainSliderLabels.put(-50,
                             new SmallLabel(
                                 new LongArrayStringDecoder(
                                     new long[] {
					 -695053492051490989L,
					 -8514941412101115323L
				     }).toString()));
        gainSliderLabels.put(-40,
                             new SmallLabel(
                                 new LongArrayStringDecoder(
                                     new long[] {
					 -3974840265400347104L,
					 6416455707350588363L
				     }).toString()));
        gainSliderLabels.put(-30,
                             new SmallLabel(
                                 new LongArrayStringDecoder(
                                     new long[] {
					 -8850342484018728499L,
					 -5298063823288120697L
				     }).toString()));
        gainSliderLabels.put(-20,
                             new SmallLabel(
                                 new LongArrayStringDecoder(
                                     new long[] {
					 6969313547917116028L,
					 -9049664934881716906L
				     }).toString()));
        gainSliderLabels.put(-10,
                             new SmallLabel(
                                 new LongArrayStringDecoder(
                                     new long[] {
					 -6878034284592327720L,
					 -3002268881776724128L
				     }).toString()));
        gainSliderLabels.put(0, new SmallLabel(
                                 new LongArrayStringDecoder(
                                     new long[] {
					 -4074217449864932715L,
					 351084239096626783L
				     }).toString()));

	// Minimum -50, maximum 0, initial 0; the initial value is replaced by updateData at the end of
	// the constructor.
	inputGainSlider = new JSlider(SwingConstants.HORIZONTAL,
				 -50, 0, 0);
	inputGainSlider.setMajorTickSpacing(10);
	inputGainSlider.setMinorTickSpacing(5);
	inputGainSlider.setPaintTicks(true);
	inputGainSlider.setPaintLabels(true);
        inputGainSlider.setLabelTable(gainSliderLabels);
	inputGainSlider.setToolTipText(
	    nEffect.strings.translate(
               new LongArrayStringDecoder(
                    new long[] {
			3421863959695270753L, 4259072679533042877L,
			-1703170637702106254L, 6951054723280680783L}
			).toString()));
	// Drags reach stateChanged, focus loss commits through focusLost, and a right-click reaches
	// showPopup.
	inputGainSlider.addChangeListener(this);
	inputGainSlider.addFocusListener(this);
	inputGainSlider.addMouseListener(this);
	constraints.gridx = 2;
	constraints.weightx = 1.0;
	constraints.insets.right = 5;
	layout.setConstraints(inputGainSlider, constraints);
	add(inputGainSlider);

        /*
         * +/- 20 db
         */
        Hashtable<Integer, SmallLabel>    outputSliderLabels =
            new Hashtable<Integer, SmallLabel>();

        // Keys are in the output slider's tenth-of-dB units, so key 100 sits at the 10 dB position
        // and 200 at the 20 dB end.
        outputSliderLabels.put(-200,
                             new SmallLabel(
                                 new LongArrayStringDecoder(
                                     new long[] {
					 -4123191784507390398L,
					 -4875366880625747611L
				     }).toString()));
        outputSliderLabels.put(-100,
                             new SmallLabel(
                                 new LongArrayStringDecoder(
                                     new long[] {
					 1287331685845581878L,
					 -7732869152369182514L
				     }).toString()));
        outputSliderLabels.put(0,
                             new SmallLabel(
                                 new LongArrayStringDecoder(
                                     new long[] {
					 3017631950051184333L,
					 973376646244881086L
				     }).toString()));
        outputSliderLabels.put(100,
                             new SmallLabel(
                                 new LongArrayStringDecoder(
                                     new long[] {
					 3902730177468233265L,
					 -7228271677405925979L
				     }).toString()));
        outputSliderLabels.put(200,
                             new SmallLabel(
                                 new LongArrayStringDecoder(
                                     new long[] {
					 -4094429356701190088L,
					 -8493159902074009181L
				     }).toString()));

	/*
	 * Output Gain
	 */
	outputLabel = new JLabel(nEffect.strings.translate(
               new LongArrayStringDecoder(
                new long[] {
		    -5802745737852164376L, 1841325950410206840L,
		    3088536106177335282L}).toString()));
	// Row 2 keeps weighty 0 from row 1 because the constraints object is shared.
	constraints.gridx = 0;
	constraints.gridy = 2;
	constraints.weightx = 0.0;
	constraints.insets.right = 0;
	layout.setConstraints(outputLabel, constraints);
	add(outputLabel);

	outputGainField = new JTextField(6);
	outputGainField.setToolTipText(
	    nEffect.strings.translate(
               new LongArrayStringDecoder(
                new long[] {
		    -3292859643822470415L, 7829516498138404028L,
		    -8592289359270751093L, -6021823289125387385L}
		    ).toString()));
	outputGainField.addActionListener(this);
	outputGainField.addFocusListener(this);
	outputGainField.addMouseListener(this);
	constraints.gridx = 1;
	layout.setConstraints(outputGainField, constraints);
	add(outputGainField);

	// Range -200..200 in tenths of a dB, with major ticks every 10 dB (100 units) and minor ticks
	// every 5 dB (50 units).
	outputGainSlider = new JSlider(SwingConstants.HORIZONTAL,
				 -200, 200, 0);
	outputGainSlider.setMajorTickSpacing(100);
	outputGainSlider.setMinorTickSpacing(50);
	outputGainSlider.setPaintTicks(true);
	outputGainSlider.setPaintLabels(true);
        outputGainSlider.setLabelTable(outputSliderLabels);
	outputGainSlider.setToolTipText(
	    nEffect.strings.translate(
               new LongArrayStringDecoder(
                new long[] {
		    -3292859643822470415L, 7829516498138404028L,
		    -8592289359270751093L, -6021823289125387385L}
		    ).toString()));
	outputGainSlider.addChangeListener(this);
	outputGainSlider.addFocusListener(this);
	outputGainSlider.addMouseListener(this);
	constraints.gridx = 2;
	constraints.weightx = 1.0;
	constraints.insets.right = 5;
	layout.setConstraints(outputGainSlider, constraints);
	add(outputGainSlider);

        /*
         * Dry Mix
         */
	dryMixLabel =
	    new JLabel(nEffect.strings.translate(
               new LongArrayStringDecoder(
		new long[] {
		    4609681695729661987L, -7821912689760891450L}).toString()));
	constraints.gridx = 0;
	constraints.gridy = 3;
	constraints.weightx = 0.0;
	constraints.insets.right = 0;
	layout.setConstraints(dryMixLabel, constraints);
	add(dryMixLabel);

	// The field shows whole percent; focusLost and actionPerformed divide the typed number by 100
	// before the range check, so typing 45 stores 0.45 and typing 150 is rejected as 1.5.
	dryMixField = new JTextField(6);
	dryMixField.setToolTipText(
	    nEffect.strings.translate(
               new LongArrayStringDecoder(
		new long[] {
		    -8813849804855657815L, -2569149120516594666L,
		    -2886245735083546771L}).toString()));
	dryMixField.addActionListener(this);
	dryMixField.addFocusListener(this);
	dryMixField.addMouseListener(this);
	constraints.gridx = 1;
	layout.setConstraints(dryMixField, constraints);
	add(dryMixField);

        // A single table instance is given to both mix sliders.
        Hashtable<Integer, SmallLabel>    mixSliderLabels =
            new Hashtable<Integer, SmallLabel>();

        mixSliderLabels.put(0, new SmallLabel("0"));
        mixSliderLabels.put(20, new SmallLabel("20"));
        mixSliderLabels.put(40, new SmallLabel("40"));
        mixSliderLabels.put(60, new SmallLabel("60"));
        mixSliderLabels.put(80, new SmallLabel("80"));
        mixSliderLabels.put(100, new SmallLabel("100"));

	// Range 0..100 percent starting at 100, later overwritten by updateData.
	dryMixSlider = new JSlider(SwingConstants.HORIZONTAL,
				       0, 100, 100);
	dryMixSlider.setMajorTickSpacing(20);
	dryMixSlider.setMinorTickSpacing(5);
	dryMixSlider.setPaintTicks(true);
	dryMixSlider.setPaintLabels(true);
        dryMixSlider.setLabelTable(mixSliderLabels);
	dryMixSlider.setToolTipText(
	    nEffect.strings.translate(
               new LongArrayStringDecoder(
		new long[] {
		    -8813849804855657815L, -2569149120516594666L,
		    -2886245735083546771L}).toString()));
	dryMixSlider.addChangeListener(this);
	dryMixSlider.addFocusListener(this);
	dryMixSlider.addMouseListener(this);
	constraints.gridx = 2;
	constraints.weightx = 1.0;
	constraints.insets.right = 5;
	layout.setConstraints(dryMixSlider, constraints);
	add(dryMixSlider);

        /*
         * Wet Mix
         */
	wetMixLabel =
	    new JLabel(nEffect.strings.translate(
               new LongArrayStringDecoder(
		new long[] {
		    4232350357398654438L, -1056492197230039016L}).toString()));
	constraints.gridx = 0;
	constraints.gridy = 4;
	constraints.weightx = 0.0;
	// insets.bottom is set only here, so only the last row gets a bottom margin.
	constraints.insets.bottom = 5;
	constraints.insets.right = 0;
	layout.setConstraints(wetMixLabel, constraints);
	add(wetMixLabel);

	wetMixField = new JTextField(6);
	wetMixField.setToolTipText(
	    nEffect.strings.translate(
               new LongArrayStringDecoder(
		new long[] {
		    -1101734229110633275L, 5759325182379819598L,
		    8596763271355329208L}).toString()));
	wetMixField.addActionListener(this);
	wetMixField.addFocusListener(this);
	wetMixField.addMouseListener(this);
	constraints.gridx = 1;
	layout.setConstraints(wetMixField, constraints);
	add(wetMixField);

	wetMixSlider = new JSlider(SwingConstants.HORIZONTAL,
				       0, 100, 100);
	wetMixSlider.setMajorTickSpacing(20);
	wetMixSlider.setMinorTickSpacing(5);
	wetMixSlider.setPaintTicks(true);
	wetMixSlider.setPaintLabels(true);
        wetMixSlider.setLabelTable(mixSliderLabels);
	wetMixSlider.setToolTipText(
	    nEffect.strings.translate(
               new LongArrayStringDecoder(
		new long[] {
		    -1101734229110633275L, 5759325182379819598L,
		    8596763271355329208L}).toString()));
	wetMixSlider.addChangeListener(this);
	wetMixSlider.addFocusListener(this);
	wetMixSlider.addMouseListener(this);
	constraints.gridx = 2;
	constraints.weightx = 1.0;
	constraints.insets.right = 5;
	layout.setConstraints(wetMixSlider, constraints);
	add(wetMixSlider);


	// Both items are added once and then shown or hidden for each popup rather than rebuilt.
	popupMenu = new JPopupMenu();
	activateItem =
	    popupMenu.add(nEffect.strings.translate(
               new LongArrayStringDecoder(
                    new long[] {
			1034803758684860771L, 4209646436023784365L,
			683783342693354562L}
			).toString()));
	activateItem.addActionListener(this);
	deactivateItem =
	    popupMenu.add(nEffect.strings.translate(
               new LongArrayStringDecoder(
                    new long[] {
			-5777802930370123489L, -4800707568967915401L,
			-1141421118009138051L, 2471609691690518909L}
			).toString()));
	deactivateItem.addActionListener(this);

	// No automation is selected until showPopup assigns one.
	automation = null;

        // effect must be assigned before updateData below, which reads every value from it.
        effect = nEffect;

	// Replaces plain container-order traversal so Tab moves through the controls in row order and
	// skips the labels.
	setFocusTraversalPolicy(new FocusPolicy());
	// Loads the effect's state into every control; the sliders have no focus yet, so the change
	// events this causes are ignored by stateChanged.
	updateData();
    }

    /**
     * We don't do anything
     */
    public void focusGained(FocusEvent e)
    {
    }

    /**
     * A control lost focus; commit its value to the effect
     */
    public void focusLost(FocusEvent e)
    {
        // Each field branch parses, range-checks and commits with true; on bad input it shows an
        // error dialog, restores the field from the effect with updateData and pulls focus back,
        // so the user must correct the value.
        if (e.getSource() == inputGainField) {
            try {
                float       value =
                    Float.parseFloat(inputGainField.getText());

                // Accepts -50 to 0 inclusive, matching the input slider; the message is built from
                // two translated fragments with the bounds spliced between them.
                if ((value < -50.0f) || (value > 0.0f)) {
                    JOptionPane.showMessageDialog(
                        this,
                        effect.strings.translate(
                            new LongArrayStringDecoder(
                                new long[] {
				    257312679122593613L,
				    7936489067468602544L,
				    6694758559394131604L,
				    1580916504526628262L,
				    6109156734638860564L}).toString())
                        + " -50.0 " +
                        effect.strings.translate(
                            new LongArrayStringDecoder(
                                new long[] {
				    6843002327063790989L,
				    2536880651470991020L}).toString())
                        + " 0.0",
                        effect.strings.translate(
                            new LongArrayStringDecoder(
                                new long[] {
                                    -832321977300731423L,
                                    -5151116108266720965L}).toString()),
                        JOptionPane.ERROR_MESSAGE);
                    // updateData discards the rejected text by rewriting the field from the
                    // effect's unchanged threshold.
                    updateData();
                    inputGainField.grabFocus();
                    
                    return;
                }
                // Commits with the flag true; the Enter path in actionPerformed passes false for
                // the same value.
                effect.setThreshold(value, true);
                updateData();
            }
            catch (NumberFormatException ex) {
                // A non-numeric entry such as "abc" lands here and gets the same reset and refocus
                // as an out-of-range one, without the bounds in the message.
                JOptionPane.showMessageDialog(
                    this,
		    effect.strings.translate(
                        new LongArrayStringDecoder(
                            new long[] {
				-8815990025439667567L,
				3236633105094173803L,
				-4527637844346866811L,
				7633433101949060775L,
				8110237259030098446L}).toString()),
                    effect.strings.translate(
                        new LongArrayStringDecoder(
                            new long[] {
                                -832321977300731423L,
                                -5151116108266720965L}).toString()),
                    JOptionPane.ERROR_MESSAGE);
                updateData();
                inputGainField.grabFocus();

                return;
            }
        } else if (e.getSource() == outputGainField) {
            try {
                float       value =
                    Float.parseFloat(outputGainField.getText());

                // Accepts -20 to 20, the field form of the slider's -200..200 tenths.
                if ((value < -20.0f) || (value > 20.0f)) {
                    JOptionPane.showMessageDialog(
                        this,
                        effect.strings.translate(
                            new LongArrayStringDecoder(
                                new long[] {
				    257312679122593613L,
				    7936489067468602544L,
				    6694758559394131604L,
				    1580916504526628262L,
				    6109156734638860564L}).toString())
                        + " -20.0 " +
                        effect.strings.translate(
                            new LongArrayStringDecoder(
                                new long[] {
				    6843002327063790989L,
				    2536880651470991020L}).toString())
                        + " 20.0",
                        effect.strings.translate(
                            new LongArrayStringDecoder(
                                new long[] {
                                    -832321977300731423L,
                                    -5151116108266720965L}).toString()),
                        JOptionPane.ERROR_MESSAGE);
                    updateData();
                    outputGainField.grabFocus();
                    
                    return;
                }
                // The field value is passed as typed, with no scaling, unlike the slider path.
                effect.setOutputDb(value, true);
                updateData();
            }
            catch (NumberFormatException ex) {
                JOptionPane.showMessageDialog(
                    this,
		    effect.strings.translate(
                        new LongArrayStringDecoder(
                            new long[] {
				-8815990025439667567L,
				3236633105094173803L,
				-4527637844346866811L,
				7633433101949060775L,
				8110237259030098446L}).toString()),
                    effect.strings.translate(
                        new LongArrayStringDecoder(
                            new long[] {
                                -832321977300731423L,
                                -5151116108266720965L}).toString()),
                    JOptionPane.ERROR_MESSAGE);
                updateData();
                outputGainField.grabFocus();

                return;
            }
	} else if (e.getSource() == dryMixField) {
	    try {
		// The user types a percent and the effect gets a fraction: "80" gives 0.8, which passes
		// the 0..1 check.
		float       value =
		    Float.parseFloat(dryMixField.getText()) / 100.0f;

		if ((value < 0.0f) || (value > 1.0f)) {
		    JOptionPane.showMessageDialog(
			this,
			effect.strings.translate(
			    new LongArrayStringDecoder(
				new long[] {
                                    257312679122593613L,
                                    7936489067468602544L,
                                    6694758559394131604L,
                                    1580916504526628262L,
                                    6109156734638860564L}).toString())
			+ " 0 " +
			effect.strings.translate(
			    new LongArrayStringDecoder(
				new long[] {
                                    6843002327063790989L,
                                    2536880651470991020L}).toString())
			+ " 100",
                        effect.strings.translate(
                            new LongArrayStringDecoder(
                                new long[] {
                                    -832321977300731423L,
                                    -5151116108266720965L}).toString()),
			JOptionPane.ERROR_MESSAGE);
		    dryMixField.grabFocus();
                    updateData();
		    
		    return;
		}
		effect.setDryMix(value, true);
                updateData();
	    }
	    catch (NumberFormatException ex) {
		JOptionPane.showMessageDialog(
		    this,
		    effect.strings.translate(
			new LongArrayStringDecoder(
			    new long[] {
				-8815990025439667567L,
				3236633105094173803L,
				-4527637844346866811L,
				7633433101949060775L,
				8110237259030098446L}).toString()),
		    effect.strings.translate(
			new LongArrayStringDecoder(
			    new long[] {
				-832321977300731423L,
				-5151116108266720965L}).toString()),
		    JOptionPane.ERROR_MESSAGE);
		updateData();
		dryMixField.grabFocus();

		return;
	    }
	} else if (e.getSource() == wetMixField) {
	    try {
		// Uses the same percent-to-fraction conversion and 0..1 bound as the dry mix branch.
		float       value =
		    Float.parseFloat(wetMixField.getText()) / 100.0f;

		if ((value < 0.0f) || (value > 1.0f)) {
		    JOptionPane.showMessageDialog(
			this,
			effect.strings.translate(
			    new LongArrayStringDecoder(
				new long[] {
                                    257312679122593613L,
                                    7936489067468602544L,
                                    6694758559394131604L,
                                    1580916504526628262L,
                                    6109156734638860564L}).toString())
			+ " 0 " +
			effect.strings.translate(
			    new LongArrayStringDecoder(
				new long[] {
                                    6843002327063790989L,
                                    2536880651470991020L}).toString())
			+ " 100",
                        effect.strings.translate(
                            new LongArrayStringDecoder(
                                new long[] {
                                    -832321977300731423L,
                                    -5151116108266720965L}).toString()),
			JOptionPane.ERROR_MESSAGE);
		    wetMixField.grabFocus();
                    updateData();
		    
		    return;
		}
		effect.setWetMix(value, true);
                updateData();
	    }
	    catch (NumberFormatException ex) {
		JOptionPane.showMessageDialog(
		    this,
		    effect.strings.translate(
			new LongArrayStringDecoder(
			    new long[] {
				-8815990025439667567L,
				3236633105094173803L,
				-4527637844346866811L,
				7633433101949060775L,
				8110237259030098446L}).toString()),
		    effect.strings.translate(
			new LongArrayStringDecoder(
			    new long[] {
				-832321977300731423L,
				-5151116108266720965L}).toString()),
		    JOptionPane.ERROR_MESSAGE);
		updateData();
		wetMixField.grabFocus();

		return;
	    }

	} else if (e.getSource() == inputGainSlider) {
            // A slider left where updateData put it keeps the finer value typed in the field.
            effect.setThreshold(SliderValue.kept(inputGainSlider, effect.thresholdDb, 1.0f), true);
        } else if (e.getSource() == outputGainSlider) {
            // The scale of 10 matches the output slider's tenths-of-dB units.
            effect.setOutputDb(SliderValue.kept(outputGainSlider, effect.outputDb, 10.0f),
                               true);
        } else if (e.getSource() == typeCombo) {
            // Applies the combo's index again with true after actionPerformed has already applied
            // it with false.
            effect.setCurve(typeCombo.getSelectedIndex(), true);
        } else if (e.getSource() == dryMixSlider) {
            // Mix sliders use a scale of 100, matching their percent units.
            effect.setDryMix(SliderValue.kept(dryMixSlider, effect.dryMix, 100.0f), true);
        } else if (e.getSource() == wetMixSlider) {
            effect.setWetMix(SliderValue.kept(wetMixSlider, effect.wetMix, 100.0f), true);
        }
    }

    /*
     * Slider change
     */
    public void stateChanged(ChangeEvent e)
    {
        // The gain sliders push their value only while they own focus, so updateData re-entering
        // here after setValue leaves the effect's finer value alone.
        if (e.getSource() == inputGainSlider) {
            if (inputGainSlider.hasFocus()) {
                // The slider value is already in dB, so it is passed unscaled; updateData then
                // refreshes the field, so dragging to -20 shows -20.0.
                effect.setThreshold((float)inputGainSlider.getValue(),
				    false);
                updateData();
            }
        } else if (e.getSource() == outputGainSlider) {
            if (outputGainSlider.hasFocus()) {
                // Dividing by 10 turns tenths into dB: slider 75 gives 7.5.
                effect.setOutputDb((float)outputGainSlider.getValue() / 10.0f,
			           false);
                updateData();
            }
        } else if (e.getSource() == dryMixSlider) {
            if (dryMixSlider.hasFocus()) {
                // Dividing by 100 turns percent into a fraction: slider 30 gives 0.3.
                effect.setDryMix((float)dryMixSlider.getValue() / 100.0f,
                                 false);
                updateData();
            }
        } else if (e.getSource() == wetMixSlider) {
            if (wetMixSlider.hasFocus()) {
                effect.setWetMix((float)wetMixSlider.getValue() / 100.0f,
                                 false);
                updateData();
            }
        }
    }

    /**
     * The user hit return in a field, picked a type or used the popup menu
     */
    public void actionPerformed(ActionEvent e)
    {
        // Enter commits a valid entry with false and refreshes the panel; for an invalid or
        // unparseable entry it moves focus to the row's slider instead, so the field's focusLost
        // runs, shows the error and returns focus to the field.
        if (e.getSource() == inputGainField) {
            try {
                float       value =
                    Float.parseFloat(inputGainField.getText());

                // Out-of-range values are not reported here; the focus move makes focusLost do it.
                if ((value < -50.0f) || (value > 0.0f)) {
                    inputGainSlider.grabFocus();
                    
                    return;
                }
                effect.setThreshold(value, false);
                updateData();
            }
            catch (NumberFormatException ex) {
                inputGainSlider.grabFocus();

                return;
            }
	} else if (e.getSource() == outputGainField) {
	    try {
		float       value =
		    Float.parseFloat(outputGainField.getText());

		if ((value < -20.0f) || (value > 20.0f)) {
		    outputGainSlider.grabFocus();

		    return;
		}
		effect.setOutputDb(value, false);
		updateData();
	    }
	    catch (NumberFormatException ex) {
		outputGainSlider.grabFocus();

		return;
	    }
	} else if (e.getSource() == typeCombo) {
	    // A combo choice applies at once, with no updateData call, since no other control is
	    // derived from the curve.
	    effect.setCurve(typeCombo.getSelectedIndex(), false);
    	} else if (e.getSource() == dryMixField) {
	    try {
		float       value =
		    Float.parseFloat(dryMixField.getText()) / 100.0f;

		// Same 0..1 check as focusLost, applied after dividing the typed percent by 100.
		if ((value < 0.0f) || (value > 1.0f)) {
		    dryMixSlider.grabFocus();
		    
		    return;
		}
		effect.setDryMix(value, false);
		updateData();
	    }
	    catch (NumberFormatException ex) {
		dryMixSlider.grabFocus();

		return;
	    }
    	} else if (e.getSource() == wetMixField) {
	    try {
		float       value =
		    Float.parseFloat(wetMixField.getText()) / 100.0f;

		if ((value < 0.0f) || (value > 1.0f)) {
		    wetMixSlider.grabFocus();
		    
		    return;
		}
		effect.setWetMix(value, false);
		updateData();
	    }
	    catch (NumberFormatException ex) {
		wetMixSlider.grabFocus();

		return;
	    }
	} else if (e.getSource() == activateItem) {
	    // automation was set by the showPopup call that displayed this item, so it belongs to the
	    // row that was right-clicked.
	    automation.setIsActive(true);
	} else if (e.getSource() == deactivateItem) {
	    automation.setIsActive(false);
	}
    }


    /**
     * Clicks are ignored; popups are handled on press and release.
     */
    public void mouseClicked(MouseEvent e)
    {
    }

    /*
     * Show the automation popup menu for the control under the mouse.
     * Called on both press and release, since the popup trigger comes
     * on a press on some platforms and on a release on others.
     */
    private void showPopup(MouseEvent e)
    {
	// Both tests must pass: a right-button event that the platform also marks as its popup
	// trigger.
	if (!SwingUtilities.isRightMouseButton(e)) {
	    return;
	}
	if (!(e.isPopupTrigger())) {
	    return;
	}
        // Automation indexes: 0 input gain, 1 output gain, 2 dry mix, 3 wet mix
        if ((e.getSource() == inputGainField) ||
            (e.getSource() == inputGainSlider)) {
            automation = effect.getAutomation(0);
        } else if ((e.getSource() == outputGainField) ||
                   (e.getSource() == outputGainSlider)) {
            automation = effect.getAutomation(1);
	} else if ((e.getSource() == dryMixField) ||
		   (e.getSource() == dryMixSlider)) {
	    automation = effect.getAutomation(2);
	} else if ((e.getSource() == wetMixField) ||
		   (e.getSource() == wetMixSlider)) {
	    automation = effect.getAutomation(3);
        } else {
            // Any other source leaves automation unchanged and shows nothing.
            return;
        }

        // Only one item is visible at a time: activateItem while the automation is inactive,
        // deactivateItem while it is active.
        activateItem.setVisible(!automation.getIsActive());
        deactivateItem.setVisible(automation.getIsActive());
        // The coordinates are relative to the control that received the event, so the menu opens
        // at the pointer.
        popupMenu.show((Component)e.getSource(),
                       e.getX(), e.getY());
    }

    public void mousePressed(MouseEvent e)
    {
	showPopup(e);
    }

    public void mouseReleased(MouseEvent e)
    {
	showPopup(e);
    }

    /**
     * Hover events need no handling; these empty methods exist to satisfy MouseListener.
     */
    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    /**
     * Writes each slider before its field; the field keeps full precision while the slider gets a
     * truncated scaled integer, and the mix fields show whole percents, so a dryMix of 0.456
     * appears as 45 in both the field and the slider.
     */
    public void updateData()
    {
        /*
         * Set the GUI items to match the effect
         */
        typeCombo.setSelectedIndex(effect.curve);
        inputGainSlider.setValue((int)effect.thresholdDb);
        inputGainField.setText(Float.toString(effect.thresholdDb));
        // Multiplies by 10 and truncates: 7.53 dB gives slider 75 while the field keeps "7.53".
        outputGainSlider.setValue((int)(effect.outputDb * 10.0f));
        outputGainField.setText(Float.toString(effect.outputDb));
        dryMixSlider.setValue((int)(effect.dryMix * 100.0f));
        // The mix field shows the truncated percent, so a fraction finer than 1% reads back
        // rounded down, e.g. 0.456 shows 45.
        dryMixField.setText(Integer.toString((int)(effect.dryMix * 100.0f)));
        wetMixSlider.setValue((int)(effect.wetMix * 100.0f));
        wetMixField.setText(Integer.toString((int)(effect.wetMix * 100.0f)));
    }

    /**
     * Focus traversal over the panel's controls, skipping the labels.
     */
    private class FocusPolicy
	extends ContainerOrderFocusTraversalPolicy
    {
	/**
	 * Focus starts at the type combo whenever the cycle is entered.
	 */
	public Component getDefaultComponent(Container focusCycleRoot)
	{
	    return typeCombo;
	}

	public Component getLastComponent(Container focusCycleRoot)
	{
	    return wetMixSlider;
	}

	public Component getFirstComponent(Container focusCycleRoot)
	{
	    return typeCombo;
	}

	/**
	 * Reverses getComponentAfter; from typeCombo it wraps to wetMixSlider, and any component
	 * outside the list falls back to typeCombo.
	 */
	public Component getComponentBefore(Container focusCycleRoot,
					    Component aComponent)
	{
	    if (aComponent == wetMixSlider) {
		return wetMixField;
	    } else if (aComponent == wetMixField) {
		return dryMixSlider;
	    } else if (aComponent == dryMixSlider) {
		return dryMixField;
	    } else if (aComponent == dryMixField) {
		return outputGainSlider;
	    } else if (aComponent == outputGainSlider) {
		return outputGainField;
	    } else if (aComponent == outputGainField) {
		return inputGainSlider;
	    } else if (aComponent == inputGainSlider) {
		return inputGainField;
	    } else if (aComponent == inputGainField) {
		return typeCombo;
	    } else if (aComponent == typeCombo) {
		return wetMixSlider;
	    } else {
		return typeCombo;
	    }
	}

	/**
	 * Walks the rows top to bottom, field before slider in each, from typeCombo through
	 * wetMixSlider, then wraps to typeCombo; unknown components also go to typeCombo.
	 */
	public Component getComponentAfter(Container focusCycleRoot,
					   Component aComponent)
	{
	    if (aComponent == typeCombo) {
		return inputGainField;
	    } else if (aComponent == inputGainField) {
		return inputGainSlider;
	    } else if (aComponent == inputGainSlider) {
		return outputGainField;
	    } else if (aComponent == outputGainField) {
		return outputGainSlider;
	    } else if (aComponent == outputGainSlider) {
		return dryMixField;
	    } else if (aComponent == dryMixField) {
		return dryMixSlider;
	    } else if (aComponent == dryMixSlider) {
		return wetMixField;
	    } else if (aComponent == wetMixField) {
		return wetMixSlider;
	    } else if (aComponent == wetMixSlider) {
		return typeCombo;
	    } else {
		return typeCombo;
	    }
	}
    }
}
