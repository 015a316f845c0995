/*
 * Builds a Swing editor for a SideChainedCompressor, with each parameter shown as a label, a text
 * field and a slider in a three-column grid, plus an enable checkbox, two mode radio buttons and a
 * right-click automation menu. Edits travel one way into the compressor through its setters. The
 * triggers are Enter in a field (actionPerformed), focus leaving a field or slider (focusLost) and
 * slider movement (stateChanged). After each accepted change, updateData reads the compressor's
 * public fields and redraws every control, so the panel keeps no copy of the parameter values.
 * Text that is unparsable or out of range is reported only in focusLost, which is why
 * actionPerformed moves focus to the row's slider instead of reporting the error itself.
 */
package com.evdelor.oreffectpack;

import com.evdelor.oreffect.Automation;
import com.evdelor.oreffect.EffectPanelInterface;

import java.awt.Component;
import java.awt.Container;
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
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The panel is the single listener for all of its controls, so every handler dispatches on
 * e.getSource() by identity. A control added later needs its own branch in each handler it should
 * reach, and also an entry in FocusPolicy if Tab should visit it.
 */
public class SideChainedCompressorPanel extends JPanel implements EffectPanelInterface,
        ActionListener, FocusListener, ItemListener, MouseListener, ChangeListener
{
    JCheckBox enabledBox;
    /**
     * Ratio runs on a 0..180 scale where 90 means 1:1. Below 90 the handlers set ratioLeft = (100
     * - v) / 10, and above 90 they set ratioRight = (v - 80) / 10, so 0 gives a left ratio of 10
     * and 180 gives a right ratio of 10.
     */
    JSlider ratioSlider;
    /**
     * Holds compressor.thresholdLeft in tenths, so a slider value of -300 stands for -30.0 and the
     * range -500..0 covers -50.0..0.0.
     */
    JSlider thresholdSlider;
    /**
     * Holds compressor.thresholdRight in tenths, with the same -500..0 range and the same label
     * table as thresholdSlider.
     */
    JSlider sideChainLevelSlider;
    JSlider attackSlider;
    JSlider releaseSlider;
    /**
     * Holds compressor.gainOffset in tenths, so -200..200 covers -20.0..20.0 and a gain of 1.5
     * sits at 15.
     */
    JSlider makeupGainSlider;
    JSlider kneeSlider;
    JSlider mixSlider;
    /**
     * Display only: it is disabled in the constructor, and only updateData writes its text. The
     * ratio is changed through ratioSlider alone.
     */
    private JTextField ratioField;
    JTextField thresholdField;
    JTextField sideChainLevelField;
    JTextField attackField;
    JTextField releaseField;
    JTextField makeupGainField;
    JTextField kneeField;
    JTextField mixField;
    /**
     * Selects rmsMode 0, and externalRadio selects rmsMode 1. The mix field and slider are enabled
     * only in mode 1.
     */
    JRadioButton internalRadio;
    JRadioButton externalRadio;

    /**
     * Kept as a field, unlike the other row labels, because updateData replaces its text depending
     * on which side of the ratio is active.
     */
    private JLabel ratioLabel;

    private JPopupMenu automationMenu;
    private JMenuItem enableAutomationItem;
    private JMenuItem disableAutomationItem;
    /**
     * Set by showAutomationPopup just before the menu opens, and read by the enable and disable
     * items in actionPerformed. It is null until the first popup, but those items can only be
     * chosen from a popup that has already set it.
     */
    private Automation selectedAutomation;

    /**
     * Target of every setter call and the only source updateData reads. It is assigned near the
     * end of the constructor, before the first updateData, because the setValue calls there fire
     * stateChanged, which uses this field.
     */
    private SideChainedCompressor compressor;
    /**
     * False only while the constructor's updateData runs and true from then on. The radio handlers
     * pass it as the second argument of setRmsMode.
     */
    private boolean updatingData;

    /**
     * Lays out rows 0 to 9 of a GridBagLayout with the label in column 0, the field in column 1
     * and the slider in column 2. The two radio buttons occupy row 8. One GridBagConstraints
     * object is reused, so each row first resets gridx, weightx and insets.right, which the
     * previous slider had changed.
     */
    public SideChainedCompressorPanel(SideChainedCompressor compressor, AudioFormat format) {

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        setLayout(gbl);

        // Every visible string is the text from LongArrayStringDecoder passed through
        // compressor.translator.translate. The constructor parameter is used here because
        // this.compressor is not assigned until the end.
        JLabel onLabel = new JLabel(compressor.translator.translate(
                new LongArrayStringDecoder(new long[]{-8286175379198750132L, 7207702168658534498L}).toString()));
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0;
        gbc.weighty = 1.0;
        // These settings persist for all later components. Because weighty stays 1.0, spare
        // vertical space is shared among every row, and the left and top insets of 5 give each
        // cell the same margin.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets.left = 5;
        gbc.insets.top = 5;
        gbl.setConstraints(onLabel, gbc);
        add(onLabel);

        enabledBox = new JCheckBox();
        enabledBox.setToolTipText(compressor.translator.translate(new LongArrayStringDecoder(
                new long[]{3239594619181066838L, 8323005880976769749L, 3200289085574600388L,
                        -3533049483291813130L, -915974897634463666L}).toString()));
        // Changes of the check state reach itemStateChanged, which forwards isSelected to
        // setBlendWithInput.
        enabledBox.addItemListener(this);
        gbc.gridx = 1;
        gbl.setConstraints(enabledBox, gbc);
        add(enabledBox);

        ratioLabel = new JLabel(compressor.translator.translate(new LongArrayStringDecoder(
                new long[]{1651416772182379626L, -1870610399577520076L, -3506589678912515546L}).toString()));
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbl.setConstraints(ratioLabel, gbc);
        add(ratioLabel);

        ratioField = new JTextField(8);
        // Disabled so the ratio cannot be typed. Its text, such as a left or right ratio string,
        // comes from updateData.
        ratioField.setEnabled(false);
        ratioField.setToolTipText(compressor.translator.translate(new LongArrayStringDecoder(
                new long[]{3860088922281389509L, -4771441755385687458L, -4647032370453071094L,
                        -3523712599865032471L, -8872130814789446619L, 2802889918500670234L}).toString()));
        gbc.gridx = 1;
        gbl.setConstraints(ratioField, gbc);
        add(ratioField);

        // The keys are slider positions, not ratios, and they agree with the stateChanged
        // formulas. For example, 50 gives (100 - 50) / 10 = 5 on the left, and 130 gives (130 -
        // 80) / 10 = 5 on the right.
        Hashtable<Integer, SmallLabel> labelTable = new Hashtable<>();
        labelTable.put(0, new SmallLabel("10:1"));
        labelTable.put(50, new SmallLabel("5:1"));
        labelTable.put(90, new SmallLabel("1:1"));
        labelTable.put(130, new SmallLabel("1:5"));
        labelTable.put(180, new SmallLabel("1:10"));
        // The default of 90 is the 1:1 position. updateData overwrites it with the compressor's
        // ratio at the end of the constructor.
        ratioSlider = new JSlider(JSlider.HORIZONTAL, 0, 180, 90);
        // A minor tick every 5 positions equals a 0.5 ratio step, because both formulas divide the
        // distance by 10.
        ratioSlider.setMinorTickSpacing(5);
        ratioSlider.setPaintTicks(true);
        ratioSlider.setPaintLabels(true);
        ratioSlider.setLabelTable(labelTable);
        ratioSlider.addChangeListener(this);
        // Besides change events, the ratio slider reports focus loss and mouse presses. focusLost
        // sends the ratio again with true, and a right click opens automation index 0.
        ratioSlider.addFocusListener(this);
        ratioSlider.setToolTipText(compressor.translator.translate(new LongArrayStringDecoder(
                new long[]{3860088922281389509L, -4771441755385687458L, -4647032370453071094L,
                        -3523712599865032471L, -8872130814789446619L, 2802889918500670234L}).toString()));
        ratioSlider.addMouseListener(this);
        gbc.gridx = 2;
        // weightx 1 lets the slider take the spare width, and insets.right 5 keeps it off the
        // panel edge. The next row resets both before adding its label so that labels and fields
        // stay at their natural width.
        gbc.weightx = 1;
        gbc.insets.right = 5;
        gbl.setConstraints(ratioSlider, gbc);
        add(ratioSlider);

        JLabel thresholdLabel = new JLabel(compressor.translator.translate(new LongArrayStringDecoder(
                new long[]{7060498232657932778L, -7152385692985560864L,
                        5536230226653503142L, 8374950392513347723L}).toString()));
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 0;
        gbc.insets.right = 0;
        gbl.setConstraints(thresholdLabel, gbc);
        add(thresholdLabel);

        // The field is three columns wide. Enter goes to actionPerformed, leaving the field goes
        // to focusLost, and a right click goes to the automation popup.
        thresholdField = new JTextField(3);
        thresholdField.addFocusListener(this);
        thresholdField.addActionListener(this);
        thresholdField.setToolTipText(compressor.translator.translate(new LongArrayStringDecoder(
                new long[]{-2032665275662175248L, -8695965790727006798L, 4961401356159168073L,
                        1630972877210004882L, 7695447008626009722L, 1938544085467609080L,
                        410899819680222971L, 2489143046814994362L, -5826505404416550549L,
                        -7740404209568298373L}).toString()));
        thresholdField.addMouseListener(this);
        gbc.gridx = 1;
        gbl.setConstraints(thresholdField, gbc);
        add(thresholdField);

        // Keys are in tenths to match the slider scale, so -500 carries the " -50 " label. The
        // same table is reused for sideChainLevelSlider.
        Hashtable<Integer, SmallLabel> thresholdLabels = new Hashtable<>();
        thresholdLabels.put(-500, new SmallLabel(" -50 "));
        thresholdLabels.put(-400, new SmallLabel(" -40 "));
        thresholdLabels.put(-300, new SmallLabel(" -30 "));
        thresholdLabels.put(-200, new SmallLabel(" -20 "));
        thresholdLabels.put(-100, new SmallLabel(" -10 "));
        thresholdLabels.put(0, new SmallLabel(" 0 "));
        // The default of -300 stands for -30.0.
        thresholdSlider = new JSlider(JSlider.HORIZONTAL, -500, 0, -300);
        thresholdSlider.setMajorTickSpacing(100);
        thresholdSlider.setMinorTickSpacing(20);
        thresholdSlider.setPaintTicks(true);
        thresholdSlider.setPaintLabels(true);
        thresholdSlider.setLabelTable(thresholdLabels);
        thresholdSlider.addChangeListener(this);
        thresholdSlider.addFocusListener(this);
        thresholdSlider.setToolTipText(compressor.translator.translate(new LongArrayStringDecoder(
                new long[]{-2032665275662175248L, -8695965790727006798L, 4961401356159168073L,
                        1630972877210004882L, 7695447008626009722L, 1938544085467609080L,
                        410899819680222971L, 2489143046814994362L, -5826505404416550549L,
                        -7740404209568298373L}).toString()));
        thresholdSlider.addMouseListener(this);
        gbc.gridx = 2;
        gbc.weightx = 1;
        gbc.insets.right = 5;
        gbl.setConstraints(thresholdSlider, gbc);
        add(thresholdSlider);

        JLabel sideChainLevelLabel = new JLabel(compressor.translator.translate(new LongArrayStringDecoder(
                new long[]{-3311487009935669797L, -5236247042400213665L,
                        -916672926171601171L, -1341362312116140317L, 1781862065237663708L}).toString()));
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.weightx = 0;
        gbc.insets.right = 0;
        gbl.setConstraints(sideChainLevelLabel, gbc);
        add(sideChainLevelLabel);

        sideChainLevelField = new JTextField(3);
        sideChainLevelField.addFocusListener(this);
        // Enter and focus loss on this field call setThresholdRight, with the same -50..0 range
        // check as the threshold field.
        sideChainLevelField.addActionListener(this);
        sideChainLevelField.setToolTipText(compressor.translator.translate(new LongArrayStringDecoder(
                new long[]{-7274650798775285153L, 7080146640065864474L, 3037784557124573858L,
                        -4443184575759612579L, 652261613252164146L, -2902291480642323777L,
                        6318108614797551548L, -6489195025891901393L, 3545664858856201077L}).toString()));
        sideChainLevelField.addMouseListener(this);
        gbc.gridx = 1;
        gbl.setConstraints(sideChainLevelField, gbc);
        add(sideChainLevelField);

        sideChainLevelSlider = new JSlider(JSlider.HORIZONTAL, -500, 0, -300);
        sideChainLevelSlider.setMajorTickSpacing(100);
        sideChainLevelSlider.setMinorTickSpacing(20);
        sideChainLevelSlider.setPaintTicks(true);
        sideChainLevelSlider.setPaintLabels(true);
        // Shares the label table with thresholdSlider, which works because both sliders use the
        // same -500..0 tenths scale.
        sideChainLevelSlider.setLabelTable(thresholdLabels);
        sideChainLevelSlider.addChangeListener(this);
        sideChainLevelSlider.addFocusListener(this);
        sideChainLevelSlider.setToolTipText(compressor.translator.translate(new LongArrayStringDecoder(
                new long[]{-7274650798775285153L, 7080146640065864474L, 3037784557124573858L,
                        -4443184575759612579L, 652261613252164146L, -2902291480642323777L,
                        6318108614797551548L, -6489195025891901393L, 3545664858856201077L}).toString()));
        sideChainLevelSlider.addMouseListener(this);
        gbc.gridx = 2;
        gbc.weightx = 1;
        gbc.insets.right = 5;
        gbl.setConstraints(sideChainLevelSlider, gbc);
        add(sideChainLevelSlider);

        JLabel attackLabel = new JLabel(compressor.translator.translate(new LongArrayStringDecoder(
                new long[]{8587446670161297409L, 3918802441923369416L, 2125477135023770365L}).toString()));
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.weightx = 0;
        gbc.insets.right = 0;
        gbl.setConstraints(attackLabel, gbc);
        add(attackLabel);

        attackField = new JTextField(5);
        attackField.addFocusListener(this);
        attackField.addActionListener(this);
        attackField.setToolTipText(compressor.translator.translate(new LongArrayStringDecoder(
                new long[]{2169881868047279742L, -6046814047359407707L, 8175563581854992790L,
                        7199822698091115617L, -3015556568054739808L}).toString()));
        attackField.addMouseListener(this);
        gbc.gridx = 1;
        gbl.setConstraints(attackField, gbc);
        add(attackField);

        Hashtable<Integer, SmallLabel> attackLabels = new Hashtable<>();
        attackLabels.put(0, new SmallLabel(" 0"));
        attackLabels.put(40, new SmallLabel(" 40"));
        attackLabels.put(80, new SmallLabel(" 80"));
        attackLabels.put(120, new SmallLabel(" 120"));
        attackLabels.put(160, new SmallLabel(" 160"));
        attackLabels.put(200, new SmallLabel(" 200"));
        // Attack is stored one to one with no scaling, so the slider range 0..200 equals the
        // accepted text range 0..200.
        attackSlider = new JSlider(JSlider.HORIZONTAL, 0, 200, 20);
        attackSlider.setMajorTickSpacing(40);
        attackSlider.setMinorTickSpacing(8);
        attackSlider.setPaintTicks(true);
        attackSlider.setPaintLabels(true);
        attackSlider.setLabelTable(attackLabels);
        attackSlider.addChangeListener(this);
        attackSlider.addFocusListener(this);
        attackSlider.setToolTipText(compressor.translator.translate(new LongArrayStringDecoder(
                new long[]{2169881868047279742L, -6046814047359407707L, 8175563581854992790L,
                        7199822698091115617L, -3015556568054739808L}).toString()));
        attackSlider.addMouseListener(this);
        gbc.gridx = 2;
        gbc.weightx = 1;
        gbc.insets.right = 5;
        gbl.setConstraints(attackSlider, gbc);
        add(attackSlider);

        JLabel releaseLabel = new JLabel(compressor.translator.translate(new LongArrayStringDecoder(
                new long[]{-1316226289641708740L, -7811743139868238035L, -6143216031607675670L}).toString()));
        gbc.gridx = 0;
        gbc.gridy = 5;
        gbc.weightx = 0;
        gbc.insets.right = 0;
        gbl.setConstraints(releaseLabel, gbc);
        add(releaseLabel);

        releaseField = new JTextField(5);
        releaseField.addFocusListener(this);
        releaseField.addActionListener(this);
        releaseField.setToolTipText(compressor.translator.translate(new LongArrayStringDecoder(
                new long[]{-8629012060040132716L, -2792055625225186406L, 9151255316929229452L,
                        -5955840920447863802L, 3279095419245071790L, 5495962259609349308L}).toString()));
        releaseField.addMouseListener(this);
        gbc.gridx = 1;
        gbl.setConstraints(releaseField, gbc);
        add(releaseField);

        Hashtable<Integer, SmallLabel> releaseLabels = new Hashtable<>();
        releaseLabels.put(0, new SmallLabel("0"));
        releaseLabels.put(500, new SmallLabel("500"));
        releaseLabels.put(1000, new SmallLabel("1000"));
        releaseLabels.put(1500, new SmallLabel("1500"));
        releaseLabels.put(2000, new SmallLabel("2000"));
        // Release is also unscaled, over 0..2000. Its default of 50 is replaced by updateData at
        // the end of the constructor.
        releaseSlider = new JSlider(JSlider.HORIZONTAL, 0, 2000, 50);
        releaseSlider.setMajorTickSpacing(500);
        releaseSlider.setMinorTickSpacing(100);
        releaseSlider.setPaintTicks(true);
        releaseSlider.setPaintLabels(true);
        releaseSlider.setLabelTable(releaseLabels);
        releaseSlider.addChangeListener(this);
        releaseSlider.addFocusListener(this);
        releaseSlider.setToolTipText(compressor.translator.translate(new LongArrayStringDecoder(
                new long[]{-8629012060040132716L, -2792055625225186406L, 9151255316929229452L,
                        -5955840920447863802L, 3279095419245071790L, 5495962259609349308L}).toString()));
        releaseSlider.addMouseListener(this);
        gbc.gridx = 2;
        gbc.weightx = 1;
        gbc.insets.right = 5;
        gbl.setConstraints(releaseSlider, gbc);
        add(releaseSlider);

        JLabel makeupGainLabel = new JLabel(compressor.translator.translate(new LongArrayStringDecoder(
                new long[]{-8504242118058735988L, 829651628575632748L,
                        1580890780355876979L}).toString()));
        gbc.gridx = 0;
        gbc.gridy = 6;
        gbc.weightx = 0;
        gbc.insets.right = 0;
        gbl.setConstraints(makeupGainLabel, gbc);
        add(makeupGainLabel);

        makeupGainField = new JTextField(5);
        makeupGainField.addFocusListener(this);
        makeupGainField.addActionListener(this);
        makeupGainField.setToolTipText(compressor.translator.translate(new LongArrayStringDecoder(
                new long[]{631608464289554702L, -7067765879227046726L, -4098057895121856639L,
                        -2897981487335484965L, -5209848786549375952L, 1916264626770591637L}).toString()));
        makeupGainField.addMouseListener(this);
        gbc.gridx = 1;
        gbl.setConstraints(makeupGainField, gbc);
        add(makeupGainField);

        Hashtable<Integer, SmallLabel> makeupLabels = new Hashtable<>();
        makeupLabels.put(-200, new SmallLabel("-20 "));
        makeupLabels.put(-100, new SmallLabel("-10 "));
        makeupLabels.put(0, new SmallLabel("0 "));
        makeupLabels.put(100, new SmallLabel("10 "));
        makeupLabels.put(200, new SmallLabel("20 "));
        // Ranges from -200 to 200 in tenths, so the labels -20..20 are the gain in whole units.
        // The default of 0 is no offset.
        makeupGainSlider = new JSlider(JSlider.HORIZONTAL, -200, 200, 0);
        makeupGainSlider.setMajorTickSpacing(100);
        makeupGainSlider.setMinorTickSpacing(20);
        makeupGainSlider.setPaintTicks(true);
        makeupGainSlider.setPaintLabels(true);
        makeupGainSlider.setLabelTable(makeupLabels);
        makeupGainSlider.addChangeListener(this);
        makeupGainSlider.addFocusListener(this);
        makeupGainSlider.setToolTipText(compressor.translator.translate(new LongArrayStringDecoder(
                new long[]{631608464289554702L, -7067765879227046726L, -4098057895121856639L,
                        -2897981487335484965L, -5209848786549375952L, 1916264626770591637L}).toString()));
        makeupGainSlider.addMouseListener(this);
        gbc.gridx = 2;
        gbc.weightx = 1;
        gbc.insets.right = 5;
        gbl.setConstraints(makeupGainSlider, gbc);
        add(makeupGainSlider);

        JLabel kneeLabel = new JLabel(compressor.translator.translate(new LongArrayStringDecoder(
                new long[]{1733586374688576340L, -99346541222776559L,
                        6943098110291440754L}).toString()));
        gbc.gridx = 0;
        gbc.gridy = 7;
        gbc.weightx = 0;
        gbc.insets.right = 0;
        gbl.setConstraints(kneeLabel, gbc);
        add(kneeLabel);

        // Values from this field and kneeSlider go to setLookahead. Neither control gets a mouse
        // listener, so neither opens the automation menu.
        kneeField = new JTextField(5);
        kneeField.addFocusListener(this);
        kneeField.addActionListener(this);
        kneeField.setToolTipText(compressor.translator.translate(new LongArrayStringDecoder(
                new long[]{8056500585521157414L, 4036923647337279190L, 16116547663230061L,
                        -6530671987139820138L, -5981318400765134833L, -3428577092154787279L,
                        4245943289207449854L, -8045621653776755977L}).toString()));
        gbc.gridx = 1;
        gbl.setConstraints(kneeField, gbc);
        add(kneeField);

        Hashtable<Integer, SmallLabel> kneeLabels = new Hashtable<>();
        kneeLabels.put(0, new SmallLabel("0"));
        kneeLabels.put(2, new SmallLabel("2"));
        kneeLabels.put(4, new SmallLabel("4"));
        kneeLabels.put(6, new SmallLabel("6"));
        kneeLabels.put(8, new SmallLabel("8"));
        kneeLabels.put(10, new SmallLabel("10"));
        // Covers 0..10 in whole steps. updateData truncates lookahead to an int for the slider,
        // while the field shows the full float.
        kneeSlider = new JSlider(JSlider.HORIZONTAL, 0, 10, 0);
        kneeSlider.setMajorTickSpacing(2);
        kneeSlider.setMinorTickSpacing(1);
        kneeSlider.setPaintTicks(true);
        kneeSlider.setPaintLabels(true);
        kneeSlider.setLabelTable(kneeLabels);
        kneeSlider.addChangeListener(this);
        kneeSlider.addFocusListener(this);
        kneeSlider.setToolTipText(compressor.translator.translate(new LongArrayStringDecoder(
                new long[]{8056500585521157414L, 4036923647337279190L, 16116547663230061L,
                        -6530671987139820138L, -5981318400765134833L, -3428577092154787279L,
                        4245943289207449854L, -8045621653776755977L}).toString()));
        gbc.gridx = 2;
        gbc.weightx = 1;
        gbc.insets.right = 5;
        gbl.setConstraints(kneeSlider, gbc);
        add(kneeSlider);
        
        // Row 8 holds the two mode buttons in columns 0 and 1. Both report through
        // actionPerformed, not through an item listener.
        internalRadio = new JRadioButton(compressor.translator.translate(new LongArrayStringDecoder(
                new long[]{-4591995312750888034L, -3165304999953308857L}).toString()));
        internalRadio.setToolTipText(compressor.translator.translate(new LongArrayStringDecoder(
                new long[]{-8584084508157960420L, -4248370503075247334L, 7415505711014114620L,
                        -3696819789852648517L, 4865367639705057280L, 6417992626871443888L}).toString()));
        internalRadio.addActionListener(this);
        gbc.gridx = 0;
        gbc.gridy = 8;
        gbc.weightx = 0;
        gbc.insets.right = 0;
        gbl.setConstraints(internalRadio, gbc);
        add(internalRadio);
        
        externalRadio = new JRadioButton(compressor.translator.translate(new LongArrayStringDecoder(
                new long[]{3859158623871556046L, -8499993924221824094L, 7395276895810781851L}).toString()));
        externalRadio.setToolTipText(compressor.translator.translate(new LongArrayStringDecoder(
                new long[]{-8211700805104214007L, 2513839218178578562L, 2636669773793618273L,
                        8289512462125939430L, 5018766509890011245L, -8815260319790792295L,
                        -1859946063622055071L}).toString()));
        externalRadio.addActionListener(this);
        gbc.gridx = 1;
        gbl.setConstraints(externalRadio, gbc);
        add(externalRadio);

        JLabel mixLabel = new JLabel(compressor.translator.translate(new LongArrayStringDecoder(
                new long[]{-2969925347724292070L, 6020892589328050983L,
                        2422246018656165922L}).toString()));
        gbc.gridx = 0;
        gbc.gridy = 9;
        // insets.bottom is set only for the last row, so only the mix row keeps a bottom margin.
        gbc.insets.bottom = 5;
        gbl.setConstraints(mixLabel, gbc);
        add(mixLabel);

        mixField = new JTextField(5);
        mixField.addFocusListener(this);
        // Values from this field and mixSlider go to setRmsWindow and are accepted in 0..100.
        mixField.addActionListener(this);
        mixField.setToolTipText(compressor.translator.translate(new LongArrayStringDecoder(
                new long[]{3520321474416065252L, 9092556101179986703L, 6597908826245784401L,
                        1993697552026320013L, -3062770395767919623L, -7849273710751197633L,
                        1009079826635625694L, -6753447783840800370L}).toString()));
        gbc.gridx = 1;
        gbl.setConstraints(mixField, gbc);
        add(mixField);

        Hashtable<Integer, SmallLabel> mixLabels = new Hashtable<>();
        mixLabels.put(0, new SmallLabel("0"));
        mixLabels.put(20, new SmallLabel("20"));
        mixLabels.put(40, new SmallLabel("40"));
        mixLabels.put(60, new SmallLabel("60"));
        mixLabels.put(80, new SmallLabel("80"));
        mixLabels.put(100, new SmallLabel("100"));
        // Covers 0..100 unscaled. updateData disables it, together with mixField, while rmsMode is
        // 0.
        mixSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 0);
        mixSlider.setMajorTickSpacing(20);
        mixSlider.setMinorTickSpacing(10);
        mixSlider.setPaintTicks(true);
        mixSlider.setPaintLabels(true);
        mixSlider.setLabelTable(mixLabels);
        mixSlider.addChangeListener(this);
        mixSlider.addFocusListener(this);
        mixSlider.setToolTipText(compressor.translator.translate(new LongArrayStringDecoder(
                new long[]{3520321474416065252L, 9092556101179986703L, 6597908826245784401L,
                        1993697552026320013L, -3062770395767919623L, -7849273710751197633L,
                        1009079826635625694L, -6753447783840800370L}).toString()));
        gbc.gridx = 2;
        gbc.weightx = 1;
        gbc.insets.right = 5;
        gbl.setConstraints(mixSlider, gbc);
        add(mixSlider);

        // The menu is built once. showAutomationPopup makes either the enable or the disable item
        // visible for the parameter that was clicked.
        automationMenu = new JPopupMenu();
        enableAutomationItem = automationMenu.add(compressor.translator.translate(new LongArrayStringDecoder(
                new long[]{1034803758684860771L, 4209646436023784365L, 683783342693354562L}).toString()));
        enableAutomationItem.addActionListener(this);
        disableAutomationItem = automationMenu.add(compressor.translator.translate(new LongArrayStringDecoder(
                new long[]{-5777802930370123489L, -4800707568967915401L, -1141421118009138051L,
                        2471609691690518909L}).toString()));
        disableAutomationItem.addActionListener(this);
        selectedAutomation = null;

        this.compressor = compressor;
        // Replaces the layout-based Tab order with the fixed row-by-row order defined in
        // FocusPolicy.
        setFocusTraversalPolicy(new FocusPolicy());
        updatingData = false;
        // This first updateData fills every control from the compressor. Its setSelected and
        // setValue calls already fire itemStateChanged and stateChanged, so the compressor field
        // has to be assigned first.
        updateData();
        updatingData = true;
    }


    /**
     * Handles Enter in a text field, the two radio buttons and the two automation menu items. For
     * a field, a number inside that parameter's range goes to the setter with false and updateData
     * redraws. A bad or out-of-range entry only moves focus to the row's slider, which fires
     * focusLost on the field, where the error dialog is shown and the old value is restored.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == thresholdField) {
            try {
                float threshold = Float.parseFloat(thresholdField.getText());
                // This range equals the slider's -500..0 tenths. A value such as -60 is not
                // clamped; it is left for focusLost to reject.
                if (threshold < -50 || threshold > 0) {
                    thresholdSlider.grabFocus();
                    return;
                }

                // Sends the value with false. When the field later loses focus, focusLost parses
                // the same text again and sends it with true.
                compressor.setThresholdLeft(threshold, false);
                updateData();

            } catch (NumberFormatException ne) {
                thresholdSlider.grabFocus();
            }

        } else if (e.getSource() == sideChainLevelField) {
            try {
                float threshold = Float.parseFloat(sideChainLevelField.getText());
                if (threshold < -50 || threshold > 0) {
                    sideChainLevelSlider.grabFocus();
                    return;
                }

                // The side-chain field goes through setThresholdRight, while the threshold field
                // uses setThresholdLeft.
                compressor.setThresholdRight(threshold, false);
                updateData();

            } catch (NumberFormatException ne) {
                sideChainLevelSlider.grabFocus();
            }

        } else if (e.getSource() == attackField) {
            try {
                float attack = Float.parseFloat(attackField.getText());
                if (attack < 0 || attack > 200) {
                    attackSlider.grabFocus();
                    return;
                }

                compressor.setAttack(attack, false);
                updateData();

            } catch (NumberFormatException ne) {
                attackSlider.grabFocus();
            }

        } else if (e.getSource() == releaseField) {
            try {
                // The text is parsed as a float and then truncated toward zero. For example,
                // "1500.9" becomes 1500, and "-0.5" becomes 0, which passes the range check.
                int release = (int) Float.parseFloat(releaseField.getText());
                if (release < 0 || release > 2000) {
                    releaseSlider.grabFocus();
                    return;
                }

                compressor.setRelease(release, false);
                updateData();

            } catch (NumberFormatException ne) {
                releaseSlider.grabFocus();
            }

        } else if (e.getSource() == makeupGainField) {
            try {
                float gain = Float.parseFloat(makeupGainField.getText());
                if (gain < -20 || gain > 20) {
                    makeupGainSlider.grabFocus();
                    return;
                }

                // The accepted range of -20..20 matches makeupGainSlider's -200..200 tenths.
                compressor.setGainOffset(gain, false);
                updateData();

            } catch (NumberFormatException ne) {
                makeupGainSlider.grabFocus();
            }

        } else if (e.getSource() == kneeField) {
            try {
                // Text from the knee field is forwarded to setLookahead within 0..10.
                float lookahead = Float.parseFloat(kneeField.getText());
                if (lookahead < 0 || lookahead > 10) {
                    kneeSlider.grabFocus();
                    return;
                }

                compressor.setLookahead(lookahead, false);
                updateData();

            } catch (NumberFormatException ne) {
                kneeSlider.grabFocus();
            }

        } else if (e.getSource() == mixField) {
            try {
                // Text from the mix field is forwarded to setRmsWindow within 0..100.
                float rms = Float.parseFloat(mixField.getText());
                if (rms < 0 || rms > 100) {
                    mixSlider.grabFocus();
                    return;
                }

                compressor.setRmsWindow(rms, false);
                updateData();

            } catch (NumberFormatException ne) {
                mixSlider.grabFocus();
            }
            
        } else if (e.getSource() == internalRadio) {
            // This code places the radio buttons in no group, so each handler sets both selection
            // states itself. Mode 0 also disables the mix controls, which mirrors what updateData
            // does.
            compressor.setRmsMode(0, updatingData);
            internalRadio.setSelected(true);
            externalRadio.setSelected(false);
            mixField.setEnabled(false);
            mixSlider.setEnabled(false);
            
        } else if (e.getSource() == externalRadio) {
            // Mode 1 re-enables mixField and mixSlider so the value can be edited again.
            compressor.setRmsMode(1, updatingData);
            internalRadio.setSelected(false);
            externalRadio.setSelected(true);
            mixField.setEnabled(true);
            mixSlider.setEnabled(true);
            
        } else if (e.getSource() == enableAutomationItem) {
            // Switches the automation chosen by the last popup. Automations 0 to 5 belong to ratio
            // through makeup gain, in that order.
            selectedAutomation.setIsActive(true);

        } else if (e.getSource() == disableAutomationItem) {
            selectedAutomation.setIsActive(false);
        }
    }

    public void mouseClicked(MouseEvent e) {
    }

    /**
     * Shows the automation menu for the parameter whose field or slider was right-clicked.
     *
     * @param e The mouse event which might be a popup trigger
     */
    private void showAutomationPopup(MouseEvent e) {
        // Requires both a right button and isPopupTrigger. Because the method is called from both
        // mousePressed and mouseReleased, the menu opens on whichever of the two events the
        // platform marks as the trigger.
        if (!SwingUtilities.isRightMouseButton(e)) {
            return;
        }

        if (!e.isPopupTrigger()) {
            return;
        }

        // Maps each row to an automation index: ratio 0, threshold 1, side-chain level 2, attack
        // 3, release 4 and makeup gain 5.
        if (e.getSource() == ratioField ||  e.getSource() == ratioSlider) {
            selectedAutomation = compressor.getAutomation(0);

        } else if (e.getSource() == thresholdField ||  e.getSource() == thresholdSlider) {
            selectedAutomation = compressor.getAutomation(1);

        } else if (e.getSource() == sideChainLevelField ||  e.getSource() == sideChainLevelSlider) {
            selectedAutomation = compressor.getAutomation(2);

        } else if (e.getSource() == attackField ||  e.getSource() == attackSlider) {
            selectedAutomation = compressor.getAutomation(3);

        } else if (e.getSource() == releaseField ||  e.getSource() == releaseSlider) {
            selectedAutomation = compressor.getAutomation(4);

        } else if (e.getSource() == makeupGainField ||  e.getSource() == makeupGainSlider) {
            selectedAutomation = compressor.getAutomation(5);

        } else {
            // Any other source, such as the knee or mix controls, opens no menu and leaves
            // selectedAutomation as it was.
            return;
        }

        // Exactly one of the two items is visible, chosen by the automation's current state.
        enableAutomationItem.setVisible(!selectedAutomation.getIsActive());
        disableAutomationItem.setVisible(selectedAutomation.getIsActive());

        // Places the menu at the click point in the coordinates of the clicked field or slider.
        automationMenu.show(((Component) e.getSource()), e.getX(), e.getY());
    }

    /**
     * Forwards the press to showAutomationPopup, which on some platforms is the popup-trigger
     * event.
     */
    public void mousePressed(MouseEvent e) {
        showAutomationPopup(e);
    }

    /**
     * Forwards the release to showAutomationPopup, which on other platforms is the popup-trigger
     * event.
     */
    public void mouseReleased(MouseEvent e) {
        showAutomationPopup(e);
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void focusGained(FocusEvent e) {

    }

    /**
     * Handles both fields and sliders losing focus, and each call sends its value with true. For a
     * field, bad text or an out-of-range number shows a modal error dialog, grabs focus back to
     * the field and calls updateData so the rejected text is replaced by the compressor's current
     * value. For a slider, the current slider position is sent again.
     */
    public void focusLost(FocusEvent e) {

        if (e.getSource() == thresholdField) {
            try {
                float threshold = Float.parseFloat(thresholdField.getText());
                if (threshold < -50 || threshold > 0) {
                    // The message is translated text joined with the accepted bounds written as
                    // plain numbers, here -50.0 and 0.0. The dialog title comes from another
                    // translated string.
                    JOptionPane.showMessageDialog(this, compressor.translator.translate(new LongArrayStringDecoder(
                            new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L,
                                    6109156734638860564L}).toString()) + " -50.0 " + compressor.translator.translate(
                            new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString()) + " 0.0",
                            compressor.translator.translate(new LongArrayStringDecoder(
                                    new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
                    thresholdField.grabFocus();
                    // Restores the field from compressor.thresholdLeft, which is unchanged, so the
                    // invalid text disappears while focus returns to the field.
                    updateData();
                    return;
                }

                // A valid value is sent with true, unlike the false used by actionPerformed and by
                // dragging.
                compressor.setThresholdLeft(threshold, true);
                updateData();

            } catch (NumberFormatException ne) {
                // Reached when Float.parseFloat rejects the text, for example an empty field or
                // "abc". The field is restored in the same way as for an out-of-range value.
                JOptionPane.showMessageDialog(this, compressor.translator.translate(
                        new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L,
                                -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()),
                        compressor.translator.translate(new LongArrayStringDecoder(
                                new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
                thresholdField.grabFocus();
                updateData();
            }
        } else if (e.getSource() == sideChainLevelField) {
            try {
                float threshold = Float.parseFloat(sideChainLevelField.getText());
                if (threshold < -50 || threshold > 0) {
                    JOptionPane.showMessageDialog(this, compressor.translator.translate(new LongArrayStringDecoder(
                            new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L,
                                    6109156734638860564L}).toString()) + " -50.0 " + compressor.translator.translate(
                            new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString()) + " 0.0",
                            compressor.translator.translate(new LongArrayStringDecoder(
                                    new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
                    sideChainLevelField.grabFocus();
                    updateData();
                    return;
                }

                // The side-chain value goes to setThresholdRight, with the same -50..0 bounds as
                // the threshold field.
                compressor.setThresholdRight(threshold, true);
                updateData();

            } catch (NumberFormatException ne) {
                JOptionPane.showMessageDialog(this, compressor.translator.translate(
                        new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L,
                                -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()),
                        compressor.translator.translate(new LongArrayStringDecoder(
                                new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
                sideChainLevelField.grabFocus();
                updateData();
            }
        } else if (e.getSource() == attackField) {
            try {
                float attack = Float.parseFloat(attackField.getText());
                if (attack < 0 || attack > 200) {
                    JOptionPane.showMessageDialog(this, compressor.translator.translate(new LongArrayStringDecoder(
                            new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L,
                                    6109156734638860564L}).toString()) + " 0.0 " + compressor.translator.translate(
                            new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString())
                            + " 200.0", compressor.translator.translate(new LongArrayStringDecoder(
                            new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
                    attackField.grabFocus();
                    updateData();
                    return;
                }

                compressor.setAttack(attack, true);
                updateData();

            } catch (NumberFormatException ne) {
                JOptionPane.showMessageDialog(this, compressor.translator.translate(
                        new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L,
                                -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()),
                        compressor.translator.translate(new LongArrayStringDecoder(
                                new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
                attackField.grabFocus();
                updateData();
            }
        } else if (e.getSource() == releaseField) {
            try {
                // Uses the same truncation as actionPerformed, so "12.7" is accepted and stored as
                // 12.
                int release = (int)Float.parseFloat(releaseField.getText());
                if (release < 0 || release > 2000) {
                    JOptionPane.showMessageDialog(this, compressor.translator.translate(new LongArrayStringDecoder(
                            new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L,
                                    6109156734638860564L}).toString()) + " 0.0 " + compressor.translator.translate(
                            new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString())
                            + " 2000.0", compressor.translator.translate(new LongArrayStringDecoder(
                            new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
                    releaseField.grabFocus();
                    updateData();
                    return;
                }

                compressor.setRelease(release, true);
                updateData();

            } catch (NumberFormatException ne) {
                JOptionPane.showMessageDialog(this, compressor.translator.translate(
                        new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L,
                                -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()),
                        compressor.translator.translate(new LongArrayStringDecoder(
                                new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
                releaseField.grabFocus();
                updateData();
            }
        } else if (e.getSource() == makeupGainField) {
            try {
                float gain = Float.parseFloat(makeupGainField.getText());
                if (gain < -20 || gain > 20) {
                    JOptionPane.showMessageDialog(this, compressor.translator.translate(new LongArrayStringDecoder(
                            new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L,
                                    6109156734638860564L}).toString()) + " -20.0 " + compressor.translator.translate(
                            new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString())
                            + " 20.0", compressor.translator.translate(new LongArrayStringDecoder(
                            new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
                    makeupGainField.grabFocus();
                    updateData();
                    return;
                }

                // The makeup gain field accepts values from -20 to 20, as its message states.
                compressor.setGainOffset(gain, true);
                updateData();

            } catch (NumberFormatException ne) {
                JOptionPane.showMessageDialog(this, compressor.translator.translate(
                        new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L,
                                -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()),
                        compressor.translator.translate(new LongArrayStringDecoder(
                                new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
                makeupGainField.grabFocus();
                updateData();
            }
        } else if (e.getSource() == kneeField) {
            try {
                float lookahead = Float.parseFloat(kneeField.getText());
                if (lookahead < 0 || lookahead > 10) {
                    JOptionPane.showMessageDialog(this, compressor.translator.translate(new LongArrayStringDecoder(
                            new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L,
                                    6109156734638860564L}).toString()) + " 0.0 " + compressor.translator.translate(
                            new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString())
                            + " 10.0", compressor.translator.translate(new LongArrayStringDecoder(
                            new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
                    kneeField.grabFocus();
                    updateData();
                    return;
                }

                // The value from kneeField is passed to setLookahead.
                compressor.setLookahead(lookahead, true);
                updateData();

            } catch (NumberFormatException ne) {
                JOptionPane.showMessageDialog(this, compressor.translator.translate(
                        new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L,
                                -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()),
                        compressor.translator.translate(new LongArrayStringDecoder(
                                new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
                kneeField.grabFocus();
                updateData();
            }
        } else if (e.getSource() == mixField) {
            try {
                float mix = Float.parseFloat(mixField.getText());
                if (mix < 0 || mix > 100) {
                    JOptionPane.showMessageDialog(this, compressor.translator.translate(new LongArrayStringDecoder(
                            new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L,
                                    6109156734638860564L}).toString()) + " 0.0 " + compressor.translator.translate(
                            new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString())
                            + " 100.0", compressor.translator.translate(new LongArrayStringDecoder(
                            new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
                    mixField.grabFocus();
                    updateData();
                    return;
                }

                // The value from mixField is passed to setRmsWindow.
                compressor.setRmsWindow(mix, true);
                updateData();

            } catch (NumberFormatException ne) {
                JOptionPane.showMessageDialog(this, compressor.translator.translate(
                        new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L,
                                -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()),
                        compressor.translator.translate(new LongArrayStringDecoder(
                                new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE);
                mixField.grabFocus();
                updateData();
            }
        } else if (e.getSource() == ratioSlider) {
            // Recomputes the ratio from the slider position with the same formulas as stateChanged
            // and sends it with true. For example, 75 gives ratioLeft 2.5, 140 gives ratioRight
            // 6.0, and 90 leaves both at 1.
            int ratioSliderValue = ratioSlider.getValue();
            float ratioLeft = 1;
            float ratioRight = 1;
            if (ratioSliderValue == 90) {
                //ratioLeft and ratioRight already set
            } else {
                // if ratioSliderValue < 90 then ratioRight = 1
                if (ratioSliderValue < 90) {
                    ratioLeft = (100 - ratioSliderValue) / 10.0f;
                } else if (ratioSliderValue > 90) {
                    ratioRight = (ratioSliderValue - 80) / 10.0f;
                }
            }

            compressor.setRatios(ratioLeft, ratioRight, true);
        } else if (e.getSource() == thresholdSlider) {
            // Passes SliderValue.kept the slider, the compressor's current thresholdLeft and the
            // scale 10, and sends its result with true.
            compressor.setThresholdLeft(SliderValue.kept(thresholdSlider, compressor.thresholdLeft, 10.0f), true);

        } else if (e.getSource() == sideChainLevelSlider) {
            compressor.setThresholdRight(SliderValue.kept(sideChainLevelSlider, compressor.thresholdRight, 10.0f), true);

        } else if (e.getSource() == attackSlider) {
            // Attack, knee and mix use a scale of 1.0 because those sliders hold the value
            // unscaled.
            compressor.setAttack(SliderValue.kept(attackSlider, compressor.attack, 1.0f), true);

        } else if (e.getSource() == releaseSlider) {
            // Release is sent as the raw slider value with no helper, matching its unscaled range.
            compressor.setRelease(releaseSlider.getValue(), true);

        } else if (e.getSource() == makeupGainSlider) {
            compressor.setGainOffset(SliderValue.kept(makeupGainSlider, compressor.gainOffset, 10.0f), true);

        } else if (e.getSource() == kneeSlider) {
            compressor.setLookahead(SliderValue.kept(kneeSlider, compressor.lookahead, 1.0f), true);

        } else if (e.getSource() == mixSlider) {
            compressor.setRmsWindow(SliderValue.kept(mixSlider, compressor.rmsWindow, 1.0f), true);
        }
    }

    /**
     * A slider has moved; send its value to the compressor
     *
     * @param e change event
     */
    public void stateChanged(ChangeEvent e) {
        // The ratio and release sliders always forward their value. All other sliders forward only
        // while they have focus, so the setValue calls made by updateData do not send the
        // truncated slider value back for those parameters.
        if (e.getSource() == ratioSlider) {
            int ratioSliderValue = ratioSlider.getValue();
            float ratioLeft = 1;
            float ratioRight = 1;
            // For example, 89 gives ratioLeft 1.1, 91 gives ratioRight 1.1, and 90 keeps both at
            // 1. Only one side ever differs from 1.
            if (ratioSliderValue < 90) {
                ratioLeft = (100 - ratioSliderValue) / 10.0f;
            } else if (ratioSliderValue > 90) {
                ratioRight = (ratioSliderValue - 80) / 10.0f;
            }

            compressor.setRatios(ratioLeft, ratioRight, false);
            // This can recurse, because updateData sets ratioSlider again. The recursion stops
            // because JSlider fires no event when the new value equals the current one.
            updateData();

        } else if (e.getSource() == thresholdSlider) {
            if (thresholdSlider.hasFocus()) {
                // Divides by 10 to undo the tenths scale, so a slider value of -245 becomes -24.5.
                compressor.setThresholdLeft(thresholdSlider.getValue() / 10.0f, false);
                updateData();
            }

        } else if (e.getSource() == sideChainLevelSlider) {
            if (sideChainLevelSlider.hasFocus()) {
                compressor.setThresholdRight(sideChainLevelSlider.getValue() / 10.0f, false);
                updateData();
            }

        } else if (e.getSource() == attackSlider) {
            // Only a slider with focus passes its value on: updateData's whole-number setValue
            // would otherwise write a fractional attack such as 0.25 back as 0.
            if (attackSlider.hasFocus()) {
                compressor.setAttack(attackSlider.getValue(), false);
                updateData();
            }

        } else if (e.getSource() == releaseSlider) {
            // There is no focus check here. The setValue in updateData lands in this branch too
            // and writes the int slider value back through setRelease.
            compressor.setRelease(releaseSlider.getValue(), false);
            updateData();

        } else if (e.getSource() == makeupGainSlider) {
            if (makeupGainSlider.hasFocus()) {
                // Dividing by 10 turns slider value 35 into a gain offset of 3.5.
                compressor.setGainOffset(makeupGainSlider.getValue() / 10.0f, false);
                updateData();
            }

        } else if (e.getSource() == kneeSlider) {
            if (kneeSlider.hasFocus()) {
                // The whole-number slider value is sent to setLookahead, with no scaling.
                compressor.setLookahead(kneeSlider.getValue(), false);
                updateData();
            }

        } else if (e.getSource() == mixSlider) {
            if (mixSlider.hasFocus()) {
                // The slider value is sent unscaled to setRmsWindow.
                compressor.setRmsWindow(mixSlider.getValue(), true);
                updateData();
            }
        }
    }

    /**
     * Fires on both selection and deselection. The setSelected call in updateData also triggers it
     * whenever the stored value differs from the box, which sends that same value back.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == enabledBox) {
            compressor.setBlendWithInput(enabledBox.isSelected());
        }
    }

    /**
     * Copies every compressor field into the controls. It is called after each accepted change and
     * to undo rejected text. Because the slider setters fire stateChanged, the ratio and release
     * values can be written back to the compressor (not the others, whose sliders pass their
     * values on only with focus).
     */
    public void updateData() {
        // Runs on the constructor's last call, after every accepted edit, and to restore rejected
        // text.
        enabledBox.setSelected(compressor.blendWithInput);
        // Both ratios equal to 1 means 1:1, which places the slider at its centre position of 90.
        if (compressor.ratioLeft == 1 && compressor.ratioRight == 1) {
            ratioSlider.setValue(90);
            ratioField.setText(new LongArrayStringDecoder(new long[]{5186084049020449699L, -1117797523474807085L}).toString());
            ratioLabel.setText(compressor.translator.translate(new LongArrayStringDecoder(
                    new long[]{3472400036970036099L, 3216349367561248429L}).toString()));
        } else {
            // When ratioLeft is above 1 it decides the slider position. Otherwise ratioRight is
            // used. Truncation can shift the position, and stateChanged then writes it back:
            // ratioLeft 2.25 gives (int)(100 - 22.5) = 77, which stateChanged turns into (100 -
            // 77) / 10 = 2.3.
            if (compressor.ratioLeft > 1) {
                ratioSlider.setValue((int) (100 - (compressor.ratioLeft * 10)));
                ratioField.setText(Float.toString(compressor.ratioLeft) + new LongArrayStringDecoder(new long[]{7885709851391461108L, 1679912813995488817L}).toString());
                ratioLabel.setText(compressor.translator.translate(new LongArrayStringDecoder(
                        new long[]{4993657723519346903L, -1313468258791634620L, -2509379085170771431L}).toString()));
            } else {
                // This inverts ratioRight = (v - 80) / 10. For example, ratioRight 5 places the
                // slider at 130.
                ratioSlider.setValue((int) ((compressor.ratioRight * 10) + 80));
                ratioField.setText(new LongArrayStringDecoder(new long[]{4836868196498193296L, 1158379245432115189L}).toString() + Float.toString(compressor.ratioRight));
                ratioLabel.setText(compressor.translator.translate(new LongArrayStringDecoder(
                        new long[]{3445272085227245901L, -1806502885170322110L, 2187646516447694248L}).toString()));
            }
        }

        // The cast truncates toward zero, so -30.05 becomes -300. Because of the focus check in
        // stateChanged, that position is not written back.
        thresholdSlider.setValue((int) (compressor.thresholdLeft * 10));
        thresholdField.setText(Float.toString((float) DecimalRounder.roundTo(compressor.thresholdLeft, 1)));

        sideChainLevelSlider.setValue((int) (compressor.thresholdRight * 10));
        // The field text is the float result of DecimalRounder.roundTo with 1, so the slider and
        // the field can show slightly different values.
        sideChainLevelField.setText(Float.toString((float) DecimalRounder.roundTo(compressor.thresholdRight, 1)));

        attackSlider.setValue((int) compressor.attack);
        // Both the slider and the field show attack truncated to an int. A fractional attack stays
        // stored in the compressor.
        attackField.setText(Integer.toString((int) compressor.attack));

        releaseSlider.setValue((int) compressor.release);
        // Release is also shown as an int. A change in the slider position here reaches
        // stateChanged and setRelease.
        releaseField.setText(Integer.toString((int) compressor.release));

        // A gainOffset of 1.25 truncates to slider value 12, while the field shows the full 1.25.
        makeupGainSlider.setValue((int) (compressor.gainOffset * 10));
        makeupGainField.setText(Float.toString(compressor.gainOffset));

        kneeSlider.setValue((int) compressor.lookahead);
        kneeField.setText(Float.toString(compressor.lookahead));
        
        // Selects the matching mode button. setSelected raises no ActionEvent, so actionPerformed
        // and setRmsMode are not called from here.
        if (compressor.rmsMode == 0) {
            internalRadio.setSelected(true);
            externalRadio.setSelected(false);
        } else {
            internalRadio.setSelected(false);
            externalRadio.setSelected(true);
        }

        mixSlider.setValue((int) compressor.rmsWindow);
        // The field shows rmsWindow as a whole number, the int result of DecimalRounder.roundTo
        // with 0.
        mixField.setText(Integer.toString((int) DecimalRounder.roundTo(compressor.rmsWindow, 0)));

        // Mirrors the radio handlers: the mix controls are enabled only in mode 1.
        if (compressor.rmsMode == 0) {
            mixField.setEnabled(false);
            mixSlider.setEnabled(false);
        } else {
            mixField.setEnabled(true);
            mixSlider.setEnabled(true);
        }
    }

    /**
     * Gives a fixed Tab order: enabledBox, then each row's field followed by its slider from ratio
     * to knee, then internalRadio, externalRadio, mixField and mixSlider. The order then wraps
     * back to enabledBox.
     */
    private class FocusPolicy extends LayoutFocusTraversalPolicy {

        /**
         * The last control, mixSlider, wraps to enabledBox, and any component not listed also goes
         * to enabledBox.
         */
        public Component getComponentAfter(Container aContainer, Component component) {
            if (component == enabledBox) {
                return ratioField;
            } else if (component == ratioField) {
                return ratioSlider;
            } else if (component == ratioSlider) {
                return thresholdField;
            } else if (component == thresholdField) {
                return thresholdSlider;
            } else if (component == thresholdSlider) {
                return sideChainLevelField;
            } else if (component == sideChainLevelField) {
                return sideChainLevelSlider;
            } else if (component == sideChainLevelSlider) {
                return attackField;
            } else if (component == attackField) {
                return attackSlider;
            } else if (component == attackSlider) {
                return releaseField;
            } else if (component == releaseField) {
                return releaseSlider;
            } else if (component == releaseSlider) {
                return makeupGainField;
            } else if (component == makeupGainField) {
                return makeupGainSlider;
            } else if (component == makeupGainSlider) {
                return kneeField;
            } else if (component == kneeField) {
                return kneeSlider;
            } else if (component == kneeSlider) {
                return internalRadio;
            } else if (component == internalRadio) {
                return externalRadio;
            } else if (component == externalRadio) {
                return mixField;
            } else if (component == mixField) {
                return mixSlider;
            } else if (component == mixSlider) {
                return enabledBox;
            } else {
                return enabledBox;
            }
        }

        /**
         * Walks the same order in reverse: enabledBox wraps back to mixSlider, and any component
         * not listed goes to enabledBox.
         */
        public Component getComponentBefore(Container aContainer, Component component) {
            if (component == enabledBox) {
                return mixSlider;
            } else if (component == ratioField) {
                return enabledBox;
            } else if (component == ratioSlider) {
                return ratioField;
            } else if (component == thresholdField) {
                return ratioSlider;
            } else if (component == thresholdSlider) {
                return thresholdField;
            } else if (component == sideChainLevelField) {
                return thresholdSlider;
            } else if (component == sideChainLevelSlider) {
                return sideChainLevelField;
            } else if (component == attackField) {
                return sideChainLevelSlider;
            } else if (component == attackSlider) {
                return attackField;
            } else if (component == releaseField) {
                return attackSlider;
            } else if (component == releaseSlider) {
                return releaseField;
            } else if (component == makeupGainField) {
                return releaseSlider;
            } else if (component == makeupGainSlider) {
                return makeupGainField;
            } else if (component == kneeField) {
                return makeupGainSlider;
            } else if (component == kneeSlider) {
                return kneeField;
            } else if (component == internalRadio) {
                return kneeSlider;
            } else if (component == externalRadio) {
                return internalRadio;
            } else if (component == mixField) {
                return externalRadio;
            } else if (component == mixSlider) {
                return mixField;
            } else {
                return enabledBox;
            }
        }

    }
}
