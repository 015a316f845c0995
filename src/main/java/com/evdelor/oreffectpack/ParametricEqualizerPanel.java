/*
 * Builds the Swing editor for a five-band parametric equalizer: a response curve, per-band enable
 * boxes, frequency and gain text fields with matching sliders, and an inverted level slider. The
 * change, action and item handlers write a control's value into the shared ParametricEqualizer.
 * They then mark its kernel stale or reset its band state, and call updateData, which copies the
 * equalizer back into every control and repaints the curve and band labels. A text field's input
 * is checked twice: pressing Enter with a bad value only moves focus to the matching slider, and
 * the focus loss that follows shows the error dialog and returns focus to the field.
 * Right-clicking a band's field or slider opens a popup that turns automation of that parameter on
 * or off.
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;

import javax.sound.sampled.AudioFormat;
import javax.swing.JCheckBox;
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
 * The panel is the listener for all of its own controls. Each handler finds the band by comparing
 * the event source against the five-element control arrays, so an array index is always a band
 * number from 0 to 4.
 */
public class ParametricEqualizerPanel extends JPanel implements EffectPanelInterface, ActionListener, FocusListener, ItemListener, MouseListener, ChangeListener {
    /**
     * Ten ascending values, each roughly double the previous one (40, 80, 165 and so on up to
     * 22000).
     */
    public static final float[] bandFrequencies = {
            40.0F, 80.0F, 165.0F, 330.0F, 665.0F,
            1340.0F, 2700.0F, 5430.0F, 11000.0F, 22000.0F
    };
    private JPopupMenu popupMenu;
    private JMenuItem activateItem;
    private JMenuItem deactivateItem;
    /**
     * Automation of the band control that was last right-clicked. showPopup sets it, and the
     * activate and deactivate menu items act on it. It is null until the first popup.
     */
    private Automation automation;
    /**
     * Per-band control arrays, each of length five and indexed by band. All of their elements are
     * created in the constructor before any listener is attached.
     */
    JCheckBox[] bandEnableBoxes;
    JTextField[] frequencyFields;
    JSlider[] frequencySliders;
    JTextField[] gainFields;
    JSlider[] gainSliders;
    private EqualizerCurvePanel graphPanel;
    private BandLabelPanel responsePanel;
    /**
     * Shows 850 minus the equalizer width, so the slider range 50..800 maps to widths 800..50.
     */
    JSlider levelSlider;
    ParametricEqualizer equalizer;
    AudioFormat format;
    /**
     * Set only while updateData moves the band sliders, so that stateChanged ignores the change
     * events those moves fire.
     */
    private boolean updatingSliders;

    /**
     * Tab order is frequency field, gain field and gain slider for each band in turn, then the
     * level slider, then back to the first frequency field. A frequency slider tabs forward to its
     * own field.
     */
    private class FocusPolicy extends FocusTraversalPolicy {
        private FocusPolicy() {
        }

        @Override
        public Component getComponentAfter(Container aContainer, Component cmp) {
            // Forward example: from gainSliders[2] the next component is frequencyFields[3]; from
            // gainSliders[4] it is levelSlider.
            for(int i = 0; i < 5; ++i) {
                if (cmp == frequencyFields[i]) {
                    return gainFields[i];
                }

                if (cmp == frequencySliders[i]) {
                    return frequencyFields[i];
                }

                if (cmp == gainFields[i]) {
                    return gainSliders[i];
                }

                if (cmp == gainSliders[i]) {
                    if (i < 4) {
                        return frequencyFields[i + 1];
                    }

                    return levelSlider;
                }
            }

            // The level slider, the check boxes and any other component all wrap forward to the
            // first frequency field.
            return frequencyFields[0];
        }

        @Override
        public Component getComponentBefore(Container aContainer, Component cmp) {
            // Backward example: from frequencySliders[3] the previous component is gainSliders[2];
            // from frequencySliders[0] it is the level slider.
            for(int i = 0; i < 5; ++i) {
                if (cmp == frequencyFields[i]) {
                    return frequencySliders[i];
                }

                if (cmp == frequencySliders[i]) {
                    if (i > 0) {
                        return gainSliders[i - 1];
                    }

                    return levelSlider;
                }

                if (cmp == gainFields[i]) {
                    return frequencyFields[i];
                }

                if (cmp == gainSliders[i]) {
                    return gainFields[i];
                }
            }

            // Any component not in the band arrays, including the level slider itself, steps back
            // to the level slider.
            return levelSlider;
        }

        @Override
        public Component getFirstComponent(Container aContainer) {
            return frequencyFields[0];
        }

        @Override
        public Component getLastComponent(Container aContainer) {
            return levelSlider;
        }

        @Override
        public Component getDefaultComponent(Container aContainer) {
            return frequencyFields[0];
        }
    }

    /**
     * Lays the panel out as a two-by-two grid: curve at (0,0), band rows at (0,1), gain columns at
     * (1,0), and band labels with the level slider at (1,1). The same constraints objects are
     * reused for each cell because GridBagLayout.setConstraints stores a copy.
     */
    public ParametricEqualizerPanel(ParametricEqualizer equalizer, AudioFormat format) {
        this.equalizer = equalizer;
        this.format = format;
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        this.setLayout(layout);
        graphPanel = new EqualizerCurvePanel(this, equalizer);
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1.0D;
        constraints.weighty = 1.0D;
        constraints.insets.top = 5;
        constraints.insets.left = 5;
        constraints.insets.bottom = 5;
        // Anchor 18 is NORTHWEST and fill 1 is BOTH, so the curve takes all the spare space in
        // both directions.
        constraints.anchor = 18;
        constraints.fill = 1;
        layout.setConstraints(graphPanel, constraints);
        this.add(graphPanel);
        JPanel bandPanel = new JPanel();
        GridBagLayout bandLayout = new GridBagLayout();
        GridBagConstraints bandConstraints = new GridBagConstraints();
        bandPanel.setLayout(bandLayout);
        bandEnableBoxes = new JCheckBox[5];
        frequencyFields = new JTextField[5];
        frequencySliders = new JSlider[5];
        gainFields = new JTextField[5];
        gainSliders = new JSlider[5];
        responsePanel = new BandLabelPanel(this, equalizer);
        // Label keys are frequency-slider values, which are whole frequencies from 20 to 20000.
        Hashtable frequencyLabels;
        (frequencyLabels = new Hashtable()).put(20, new SmallLabel("20 Hz"));
        frequencyLabels.put(5000, new SmallLabel("5 KHz"));
        frequencyLabels.put(10000, new SmallLabel("10 KHz"));
        frequencyLabels.put(15000, new SmallLabel("15 KHz"));
        frequencyLabels.put(20000, new SmallLabel("20 KHz"));
        Hashtable gainLabels;
        (gainLabels = new Hashtable()).put(-200, new SmallLabel("-20 dB"));
        gainLabels.put(-100, new SmallLabel("-10 dB"));
        gainLabels.put(0, new SmallLabel("0 dB"));
        gainLabels.put(100, new SmallLabel("10 dB"));
        gainLabels.put(200, new SmallLabel("20 dB"));
        Hashtable levelLabels;
        (levelLabels = new Hashtable()).put(50, new SmallLabel(equalizer.localizer.translate((new LongArrayStringDecoder(new long[]{1581562310626868072L, -1089220645080839738L})).toString())));
        levelLabels.put(800, new SmallLabel(equalizer.localizer.translate((new LongArrayStringDecoder(new long[]{-397589500424419639L, 6350901968867296574L})).toString())));

        for(int i = 0; i < 5; ++i) {
            bandEnableBoxes[i] = new JCheckBox("");
            frequencyFields[i] = new JTextField(5);
            // Horizontal slider (orientation 0) from 20 to 20000, starting at 60.
            frequencySliders[i] = new JSlider(0, 20, 20000, 60);
            gainFields[i] = new JTextField(5);
            // Vertical slider (orientation 1) from -200 to 200 tenths of a dB, starting at 0.
            gainSliders[i] = new JSlider(1, -200, 200, 0);
        }

        // Horizontal, 50..800, starting at 425, which stands for a width of 850 - 425 = 425.
        levelSlider = new JSlider(0, 50, 800, 425);
        // Blank labels keep the upper frequency sliders as tall as the labelled bottom one
        Hashtable blankLabels;
        (blankLabels = new Hashtable()).put(0, new SmallLabel("         "));
        blankLabels.put(5000, new SmallLabel("          "));
        blankLabels.put(10000, new SmallLabel("           "));
        blankLabels.put(15000, new SmallLabel("           "));
        blankLabels.put(20000, new SmallLabel("           "));

        for(int i = 0; i < 5; ++i) {
            bandEnableBoxes[i].addItemListener(this);
            // Bands 0 and 1 are forced on and cannot be toggled. The listener is added first, so
            // setSelected(true) fires itemStateChanged, which enables the band in the equalizer
            // and runs updateData while the constructor is still running.
            if (i < 2) {
                bandEnableBoxes[i].setSelected(true);
                bandEnableBoxes[i].setEnabled(false);
            }

            bandEnableBoxes[i].setToolTipText(equalizer.localizer.translate((new LongArrayStringDecoder(new long[]{3538268756007802099L, 4193776150480437601L, 2288756331808831301L, -6405989150174869680L})).toString()));
            bandConstraints.gridx = 0;
            bandConstraints.gridy = i;
            bandConstraints.weightx = 0.0D;
            bandConstraints.weighty = 1.0D;
            bandConstraints.anchor = 18;
            bandConstraints.fill = 2;
            bandConstraints.insets.left = 0;
            // Once set for row 1, the top inset of 5 carries over to every later row because
            // bandConstraints is reused.
            if (i > 0) {
                bandConstraints.insets.top = 5;
            }

            bandLayout.setConstraints(bandEnableBoxes[i], bandConstraints);
            bandPanel.add(bandEnableBoxes[i]);
            frequencyFields[i].addActionListener(this);
            frequencyFields[i].addFocusListener(this);
            frequencyFields[i].addMouseListener(this);
            frequencyFields[i].setToolTipText(equalizer.localizer.translate((new LongArrayStringDecoder(new long[]{1649196727475312404L, 5776857046265724337L, 3261526613033587601L, 3453465352651921781L, 192991606782086639L})).toString()));
            bandConstraints.gridx = 1;
            bandConstraints.insets.left = 5;
            bandLayout.setConstraints(frequencyFields[i], bandConstraints);
            bandPanel.add(frequencyFields[i]);
            frequencySliders[i].setMajorTickSpacing(5000);
            frequencySliders[i].setMinorTickSpacing(1000);
            frequencySliders[i].addChangeListener(this);
            frequencySliders[i].addFocusListener(this);
            frequencySliders[i].addMouseListener(this);
            frequencySliders[i].setToolTipText(equalizer.localizer.translate((new LongArrayStringDecoder(new long[]{1649196727475312404L, 5776857046265724337L, 3261526613033587601L, 3453465352651921781L, 192991606782086639L})).toString()));
            frequencySliders[i].setPaintLabels(true);
            if (i == 4) {
                frequencySliders[i].setLabelTable(frequencyLabels);
            } else {
                frequencySliders[i].setLabelTable(blankLabels);
            }

            bandConstraints.gridx = 2;
            bandConstraints.weightx = 1.0D;
            bandLayout.setConstraints(frequencySliders[i], bandConstraints);
            bandPanel.add(frequencySliders[i]);
        }

        frequencySliders[4].setPaintTicks(true);
        // gridx is still 0, so the band rows go directly under the curve.
        constraints.gridy = 1;
        constraints.weighty = 0.0D;
        constraints.insets.bottom = 5;
        layout.setConstraints(bandPanel, constraints);
        this.add(bandPanel);
        JPanel gainPanel = new JPanel();
        GridBagLayout gainLayout = new GridBagLayout();
        GridBagConstraints gainConstraints = new GridBagConstraints();
        gainPanel.setLayout(gainLayout);

        for(int i = 0; i < 5; ++i) {
            gainFields[i].addActionListener(this);
            gainFields[i].addFocusListener(this);
            gainFields[i].addMouseListener(this);
            gainFields[i].setToolTipText(equalizer.localizer.translate((new LongArrayStringDecoder(new long[]{-7255820192545815842L, -30712380251493596L, 6585792779190820582L, 5883997903625960011L, -876991659869385993L})).toString()));
            // Each band gets one column, with its gain field in row 0 and its slider in row 1.
            // Fill 3 (VERTICAL) lets the slider stretch to the column's height.
            gainConstraints.gridx = i;
            gainConstraints.gridy = 0;
            gainConstraints.weightx = 1.0D;
            gainConstraints.weighty = 0.0D;
            gainConstraints.anchor = 18;
            gainConstraints.fill = 2;
            gainConstraints.insets.top = 0;
            if (i > 0) {
                gainConstraints.insets.left = 5;
            }

            gainLayout.setConstraints(gainFields[i], gainConstraints);
            gainPanel.add(gainFields[i]);
            gainSliders[i].setMajorTickSpacing(100);
            gainSliders[i].setMinorTickSpacing(20);
            gainSliders[i].setLabelTable(gainLabels);
            gainSliders[i].addChangeListener(this);
            gainSliders[i].addFocusListener(this);
            gainSliders[i].addMouseListener(this);
            gainSliders[i].setToolTipText(equalizer.localizer.translate((new LongArrayStringDecoder(new long[]{-7255820192545815842L, -30712380251493596L, 6585792779190820582L, 5883997903625960011L, -876991659869385993L})).toString()));
            gainConstraints.gridy = 1;
            gainConstraints.weighty = 1.0D;
            gainConstraints.fill = 3;
            gainConstraints.insets.top = 5;
            gainLayout.setConstraints(gainSliders[i], gainConstraints);
            gainPanel.add(gainSliders[i]);
        }

        // Only the rightmost gain slider paints ticks and labels; all five share the same scale.
        gainSliders[4].setPaintTicks(true);
        gainSliders[4].setPaintLabels(true);
        // The gain panel sits to the right of the curve. insets.right stays 5 for the response
        // container added later in the same column.
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.weightx = 0.0D;
        constraints.weighty = 1.0D;
        constraints.insets.bottom = 0;
        constraints.insets.right = 5;
        layout.setConstraints(gainPanel, constraints);
        this.add(gainPanel);
        JPanel responseContainer = new JPanel();
        GridBagLayout responseLayout = new GridBagLayout();
        GridBagConstraints responseConstraints = new GridBagConstraints();
        responseContainer.setLayout(responseLayout);
        responseConstraints.gridx = 0;
        responseConstraints.gridy = 0;
        responseConstraints.weightx = 1.0D;
        responseConstraints.weighty = 1.0D;
        responseConstraints.anchor = 18;
        responseConstraints.fill = 1;
        responseLayout.setConstraints(responsePanel, responseConstraints);
        responseContainer.add(responsePanel);
        JPanel levelPanel = new JPanel();
        GridBagLayout levelLayout = new GridBagLayout();
        GridBagConstraints levelConstraints = new GridBagConstraints();
        levelPanel.setLayout(levelLayout);
        JLabel levelLabel = new JLabel(equalizer.localizer.translate((new LongArrayStringDecoder(new long[]{-1565847617591559119L, -4880027536810638405L, 976534390134071305L})).toString()));
        levelConstraints.gridx = 0;
        levelConstraints.gridy = 0;
        levelConstraints.weightx = 0.0D;
        levelConstraints.weighty = 1.0D;
        levelConstraints.anchor = 18;
        levelConstraints.fill = 2;
        levelLayout.setConstraints(levelLabel, levelConstraints);
        levelPanel.add(levelLabel);
        levelSlider.setMajorTickSpacing(50);
        levelSlider.setMinorTickSpacing(25);
        levelSlider.setPaintTicks(true);
        levelSlider.setPaintLabels(true);
        levelSlider.setLabelTable(levelLabels);
        levelSlider.setToolTipText(equalizer.localizer.translate((new LongArrayStringDecoder(new long[]{-8137726564088673720L, 4143346072877988779L, 4935006391202885330L, 1791350376879245912L, -6707242971905847891L, 8460968335091209820L})).toString()));
        levelSlider.addChangeListener(this);
        levelSlider.addFocusListener(this);
        levelConstraints.gridx = 1;
        levelConstraints.weightx = 1.0D;
        levelConstraints.insets.left = 5;
        levelLayout.setConstraints(levelSlider, levelConstraints);
        levelPanel.add(levelSlider);
        responseConstraints.gridy = 1;
        responseConstraints.weighty = 0.0D;
        responseConstraints.insets.top = 5;
        responseLayout.setConstraints(levelPanel, responseConstraints);
        responseContainer.add(levelPanel);
        // gridx is still 1 from the gain panel, so this container fills the bottom-right cell
        // beside the band rows.
        constraints.gridy = 1;
        constraints.insets.top = 15;
        constraints.insets.bottom = 5;
        layout.setConstraints(responseContainer, constraints);
        this.add(responseContainer);
        popupMenu = new JPopupMenu();
        // Each menu item is added once and only shown or hidden later by showPopup.
        activateItem = popupMenu.add(equalizer.localizer.translate((new LongArrayStringDecoder(new long[]{1034803758684860771L, 4209646436023784365L, 683783342693354562L})).toString()));
        activateItem.addActionListener(this);
        deactivateItem = popupMenu.add(equalizer.localizer.translate((new LongArrayStringDecoder(new long[]{-5777802930370123489L, -4800707568967915401L, -1141421118009138051L, 2471609691690518909L})).toString()));
        deactivateItem.addActionListener(this);
        automation = null;
        this.setFocusTraversalPolicy(new ParametricEqualizerPanel.FocusPolicy());
        // Fills every control from the equalizer's current state. The focus policy is already in
        // place at this point.
        this.updateData();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Handles Enter in a gain or frequency field, and the two popup menu items.
        for(int i = 0; i < 5; ++i) {
            if (event.getSource() == gainFields[i]) {
                try {
                    float gain;
                    // Out-of-range input such as 25 only moves focus to the gain slider. The
                    // field's focusLost then reports the error and returns focus, so
                    // actionPerformed shows no dialog itself.
                    if ((gain = Float.parseFloat(gainFields[i].getText())) < -20.0F || gain > 20.0F) {
                        gainSliders[i].grabFocus();
                        return;
                    }

                    // A valid gain is applied with the false flag, and kernelReady is cleared so
                    // the kernel is rebuilt. The later focus loss re-applies the value with the
                    // true flag.
                    equalizer.setGain(gain, i, false);
                    this.equalizer.kernelReady = false;
                    this.updateData();
                    return;
                } catch (NumberFormatException e) {
                    gainSliders[i].grabFocus();
                    return;
                }
            }

            if (event.getSource() == frequencyFields[i]) {
                try {
                    float frequency;
                    // The accepted range 20..20000 matches the frequency slider's range. For
                    // example, 15 or 25000 sends focus to the slider.
                    if ((frequency = Float.parseFloat(frequencyFields[i].getText())) < 20.0F || frequency > 20000.0F) {
                        frequencySliders[i].grabFocus();
                        return;
                    }

                    // Frequency changes reset the band state instead of clearing kernelReady, as
                    // gain changes do.
                    equalizer.setFrequency(frequency, i, false);
                    this.equalizer.resetBandState();
                    this.updateData();
                    return;
                } catch (NumberFormatException e) {
                    frequencySliders[i].grabFocus();
                    return;
                }
            }
        }

        // Both items act on the automation chosen by the most recent showPopup.
        if (event.getSource() == activateItem) {
            automation.setIsActive(true);
        } else if (event.getSource() == deactivateItem) {
            automation.setIsActive(false);
        }

    }

    @Override
    public void focusGained(FocusEvent event) {
    }

    @Override
    public void focusLost(FocusEvent event) {
        // Focus loss on the level slider re-applies its width. For example, a slider value of 600
        // gives a width of 250.
        if (event.getSource() == levelSlider) {
            // The level slider is inverted: its value is 850 minus the width
            equalizer.setWidth(850.0F - (float)levelSlider.getValue(), false);
            this.equalizer.resetBandState();
            this.updateData();
        } else {
            // For each band, text fields are validated and applied with the true flag. Sliders
            // only re-record the value the equalizer already holds.
            for(int i = 0; i < 5; ++i) {
                if (event.getSource() == gainFields[i]) {
                    try {
                        float gain;
                        if ((gain = Float.parseFloat(gainFields[i].getText())) < -20.0F || gain > 20.0F) {
                            // The error dialog's message includes the allowed range -20.0 to 20.0.
                            // Afterwards focus returns to the field, and updateData overwrites the
                            // bad text with the equalizer's current gain.
                            JOptionPane.showMessageDialog(this, this.equalizer.localizer.translate((new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L})).toString()) + " -20.0 " + this.equalizer.localizer.translate((new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L})).toString()) + " 20.0", this.equalizer.localizer.translate((new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L})).toString()), 0);
                            gainFields[i].grabFocus();
                            this.updateData();
                            return;
                        }

                        // Uses the same path as pressing Enter, but with the true flag.
                        equalizer.setGain(gain, i, true);
                        this.equalizer.kernelReady = false;
                        this.updateData();
                        return;
                    } catch (NumberFormatException e) {
                        // Unparsable text, such as letters or an empty field, gets its own
                        // message. updateData then restores the last valid gain into the field.
                        JOptionPane.showMessageDialog(this, this.equalizer.localizer.translate((new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L})).toString()), this.equalizer.localizer.translate((new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L})).toString()), 0);
                        gainFields[i].grabFocus();
                        this.updateData();
                        return;
                    }
                }

                if (event.getSource() == frequencyFields[i]) {
                    try {
                        float frequency;
                        if ((frequency = Float.parseFloat(frequencyFields[i].getText())) < 20.0F || frequency > 20000.0F) {
                            // Uses the same pattern as the gain check, with the range 20.0 to
                            // 20000.0 in the message.
                            JOptionPane.showMessageDialog(this, this.equalizer.localizer.translate((new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L})).toString()) + " 20.0 " + this.equalizer.localizer.translate((new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L})).toString()) + " 20000.0", this.equalizer.localizer.translate((new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L})).toString()), 0);
                            frequencyFields[i].grabFocus();
                            this.updateData();
                            return;
                        }

                        // Applies the frequency with the true flag and resets band state, then
                        // refreshes all controls.
                        equalizer.setFrequency(frequency, i, true);
                        this.equalizer.resetBandState();
                        this.updateData();
                        return;
                    } catch (NumberFormatException e) {
                        JOptionPane.showMessageDialog(this, this.equalizer.localizer.translate((new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L})).toString()), this.equalizer.localizer.translate((new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L})).toString()), 0);
                        frequencyFields[i].grabFocus();
                        this.updateData();
                        return;
                    }
                }

                // Slider focus loss records the value already applied by stateChanged or typed into
                // the field, not the slider's truncated one. It does not call updateData, because
                // the controls already show that value.
                if (event.getSource() == frequencySliders[i]) {
                    equalizer.setFrequency(equalizer.getFrequency(i), i, true);
                    this.equalizer.kernelReady = false;
                    return;
                }

                if (event.getSource() == gainSliders[i]) {
                    equalizer.setGain(equalizer.getGain(i), i, true);
                    this.equalizer.kernelReady = false;
                    return;
                }
            }

        }
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        // Skips the events fired by updateData's own setValue calls. Without this, each refresh
        // would write truncated slider values back into the equalizer.
        if (updatingSliders) {
            return;
        }

        if (event.getSource() == levelSlider) {
            // Dragging the level slider reuses the width formula from focusLost, so both paths
            // give the same width.
            equalizer.setWidth(850.0F - (float)levelSlider.getValue(), false);
            this.equalizer.resetBandState();
            this.updateData();
        } else {
            for(int i = 0; i < 5; ++i) {
                if (event.getSource() == gainSliders[i]) {
                    // Slider values are tenths of a dB. For example, 35 becomes a gain of 3.5.
                    equalizer.setGain((float)gainSliders[i].getValue() / 10.0F, i, false);
                    this.equalizer.kernelReady = false;
                    this.updateData();
                    return;
                }

                if (event.getSource() == frequencySliders[i]) {
                    // Frequency sliders move in whole steps, so dragging always produces an
                    // integer frequency.
                    equalizer.setFrequency((float)frequencySliders[i].getValue(), i, false);
                    this.equalizer.resetBandState();
                    this.updateData();
                    return;
                }
            }

        }
    }

    /**
     * Fires on both selection and deselection. It also fires when updateData changes a box to
     * match the equalizer, which writes the same value back.
     */
    @Override
    public void itemStateChanged(ItemEvent event) {
        for(int i = 0; i < 5; ++i) {
            if (event.getSource() == bandEnableBoxes[i]) {
                equalizer.setEnabled(i, bandEnableBoxes[i].isSelected());
                this.equalizer.resetBandState();
                this.updateData();
            }
        }

    }

    @Override
    public void mouseClicked(MouseEvent event) {
    }

    /**
     * Called on both press and release, because the event that counts as the popup trigger differs
     * between platforms. Only a right button that is also a popup trigger opens the menu.
     */
    private void showPopup(MouseEvent event) {
        if (SwingUtilities.isRightMouseButton(event)) {
            if (event.isPopupTrigger()) {
                // Indices 0 to 4 are band gains and 5 to 9 are band frequencies; the precision has
                // no automation, so its slider has no popup.
                for(int i = 0; i < 5; ++i) {
                    if (event.getSource() == this.gainFields[i] || event.getSource() == this.gainSliders[i]) {
                        this.automation = this.equalizer.getAutomation(i);
                        break;
                    }

                    if (event.getSource() == this.frequencyFields[i] || event.getSource() == this.frequencySliders[i]) {
                        this.automation = this.equalizer.getAutomation(i + 5);
                        break;
                    }
                }

                // Exactly one of the two items is visible, chosen by the current state of the
                // selected automation.
                this.activateItem.setVisible(!this.automation.getIsActive());
                this.deactivateItem.setVisible(this.automation.getIsActive());
                this.popupMenu.show((Component)event.getSource(), event.getX(), event.getY());
            }

        }
    }

    @Override
    public void mousePressed(MouseEvent event) {
        this.showPopup(event);
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        this.showPopup(event);
    }

    @Override
    public void mouseEntered(MouseEvent event) {
    }

    @Override
    public void mouseExited(MouseEvent event) {
    }

    /**
     * Copies the equalizer state into every control, then refreshes the band labels and the curve.
     * The band slider setValue calls are made while updatingSliders is set, so stateChanged does
     * not write the rounded slider values back to the equalizer.
     */
    public void updateData() {
        // updatingSliders is set only around the two slider moves. Text updates and check box
        // changes are not guarded.
        for(int i = 0; i < 5; ++i) {
            updatingSliders = true;
            // The cast truncates the frequency for the slider, so 1340.7 shows as 1340 on the
            // slider and as 1340.7 in the field.
            frequencySliders[i].setValue((int)equalizer.getFrequency(i));
            frequencyFields[i].setText(Float.toString(equalizer.getFrequency(i)));
            // The gain is scaled to tenths and truncated toward zero. For example, -3.47 becomes
            // -34.7, which becomes -34.
            gainSliders[i].setValue((int)(equalizer.getGain(i) * 10.0F));
            updatingSliders = false;
            gainFields[i].setText(Float.toString(equalizer.getGain(i)));
            // setSelected fires itemStateChanged only when the box's state differs from the
            // equalizer's. That writes the same value back and runs one nested updateData.
            bandEnableBoxes[i].setSelected(equalizer.isEnabled(i));
            // A disabled band greys out its four controls but keeps its check box active, so the
            // band can be turned back on.
            if (equalizer.isEnabled(i)) {
                frequencySliders[i].setEnabled(true);
                frequencyFields[i].setEnabled(true);
                gainSliders[i].setEnabled(true);
                gainFields[i].setEnabled(true);
            } else {
                frequencySliders[i].setEnabled(false);
                frequencyFields[i].setEnabled(false);
                gainSliders[i].setEnabled(false);
                gainFields[i].setEnabled(false);
            }
        }

        // This setValue is not guarded by updatingSliders. If the value changes, stateChanged
        // stores the width as 850 minus the new integer value and runs updateData again. For
        // example, a width of 300.7 gives a slider value of 550, which stores a width of 300.0; on
        // the second pass the value is unchanged and no event fires.
        levelSlider.setValue(850 - (int)equalizer.width);
        responsePanel.updateBands(this.equalizer);
        graphPanel.repaint();
    }
}
