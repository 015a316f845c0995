/*
 * Builds the editing controls for a three-band reverb and turns their events into calls on the
 * owning ReverbPanel's reverb, each followed by owner.updateData on most paths. Frequency and gain
 * text fields are checked on Enter and again on focus loss, against 20 to 20000 for frequency and
 * -20 to 20 for gain. Sliders write through on every change unless the owner's updatingSliders
 * flag is set. Edits made while typing or dragging pass false as the setters' last argument, and
 * the focus-loss paths commit with true. The response graph and band info panel are also created
 * here and held in package-visible fields.
 */
package com.evdelor.oreffectpack;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Control/graph panel
 */

final class ReverbControlPanel extends JPanel
        implements ActionListener, FocusListener, ChangeListener
{
    /**
     * Both child panels are built from the same owner and reverb; this class only places them in
     * its layout.
     */
    ReverbCurvePanel responseGraph;
    BandRangePanel bandInfo;

    /**
     * Index n of each array is band n of the reverb, and every handler matches fields and sliders
     * to a band by that index.
     */
    JTextField frequencyFields[];
    JSlider frequencySliders[];
    JTextField gainFields[];
    JSlider gainSliders[];
    JSlider spreadSlider;

    /**
     * Supplies the reverb, the updatingSliders flag and updateData, and is added as mouse listener
     * on every control.
     */
    private ReverbPanel owner;

    public ReverbControlPanel(ReverbPanel owner, Reverb reverb)
    {
        super();

        this.owner = owner;

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        setLayout(gridbag);

        // The graph sits in the top-left cell with both weights at 1.0, so it takes the outer
        // grid's spare space.
        responseGraph = new ReverbCurvePanel(owner, reverb);

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.insets.top = 5;
        gbc.insets.left = 5;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 5;
        gridbag.setConstraints(responseGraph, gbc);
        add(responseGraph);

        JPanel freqPanel = new JPanel();
        GridBagLayout freqGridBag = new GridBagLayout();
        GridBagConstraints freqGbc = new GridBagConstraints();

        freqPanel.setLayout(freqGridBag);

        frequencyFields = new JTextField[3];
        frequencySliders = new JSlider[3];
        gainFields = new JTextField[3];
        gainSliders = new JSlider[3];

        // Keys are raw slider values, autoboxed to Integer as JSlider label tables require.
        Hashtable frequencyLabels = new Hashtable();
        frequencyLabels.put(20, new SmallLabel("20 Hz"));
        frequencyLabels.put(5000, new SmallLabel("5k"));
        frequencyLabels.put(10000, new SmallLabel("10k"));
        frequencyLabels.put(15000, new SmallLabel("15k"));
        frequencyLabels.put(20000, new SmallLabel("20k"));
        // Blank labels at the same tick positions let the first two frequency sliders paint a
        // label row without text, so only the last slider shows numbers.
        Hashtable tickLabels = new Hashtable();
        tickLabels.put(0, new SmallLabel("         "));
        tickLabels.put(5000, new SmallLabel("          "));
        tickLabels.put(10000, new SmallLabel("           "));
        tickLabels.put(15000, new SmallLabel("           "));
        tickLabels.put(20000, new SmallLabel("           "));

        // Frequency fields and sliders
        for (int count = 0; count < 3; count++)
        {
            // Frequencies
            frequencyFields[count] = new JTextField(6);
            frequencyFields[count].addActionListener(this);
            frequencyFields[count].addFocusListener(this);
            frequencyFields[count].addMouseListener(owner);
            frequencyFields[count].setToolTipText(reverb.translator.translate(new LongArrayStringDecoder(new long[]{6833735390384095663L, -7597425692148492967L, 5602971149465726011L, 662699810737003010L, 3941744227475514775L, }).toString()));

            freqGbc.gridx = 0; // Label / field
            freqGbc.weightx = 0.0;
            freqGbc.insets.left = 5;
            // freqGbc is reused for every band, so the top inset set here stays in place from the
            // second band onward.
            if (count > 0)
            {
                freqGbc.insets.top = 5;
            }
            freqGbc.anchor = GridBagConstraints.NORTHWEST;
            freqGbc.fill = GridBagConstraints.HORIZONTAL;
            freqGridBag.setConstraints(frequencyFields[count], freqGbc);
            freqPanel.add(frequencyFields[count]);

            // Frequency sliders

            // Slider
            frequencySliders[count] = new JSlider(JSlider.HORIZONTAL, 20, 20000, 60);
            frequencySliders[count].setMajorTickSpacing(5000);
            frequencySliders[count].setMinorTickSpacing(1000);
            if (count == 2)
            {
                frequencySliders[2].setLabelTable(frequencyLabels);
            }
            else
            {
                frequencySliders[count].setLabelTable(tickLabels);
            }
            frequencySliders[count].addChangeListener(this);
            frequencySliders[count].addFocusListener(this);
            frequencySliders[count].setToolTipText(reverb.translator.translate(new LongArrayStringDecoder(new long[]{6833735390384095663L, -7597425692148492967L, 5602971149465726011L, 662699810737003010L, 3941744227475514775L, }).toString()));
            frequencySliders[count].setPaintLabels(true);
            frequencySliders[count].addMouseListener(owner);
            freqGbc.gridx = 1;
            freqGbc.weightx = 1.0;
            freqGridBag.setConstraints(frequencySliders[count], freqGbc);
            freqPanel.add(frequencySliders[count]);
        }
        // Only the last frequency slider paints ticks.
        frequencySliders[2].setPaintTicks(true);
        frequencySliders[2].setPaintLabels(true);

        gbc.gridy = 1;
        gbc.weighty = 0.0;
        gbc.insets.bottom = 5;

        gridbag.setConstraints(freqPanel, gbc);
        add(freqPanel);

        // Gain panel
        JPanel gainPanel = new JPanel();
        GridBagLayout gainGridBag = new GridBagLayout();
        GridBagConstraints gainGbc = new GridBagConstraints();

        gainPanel.setLayout(gainGridBag);

        // Gain sliders count tenths of a dB: keys -200 to 200 are labelled -20 to 20 dB, and
        // stateChanged divides the value by 10.
        Hashtable gainLabels = new Hashtable();
        gainLabels.put(-200, new SmallLabel("-20 dB"));
        gainLabels.put(-100, new SmallLabel("-10 dB"));
        gainLabels.put(0, new SmallLabel("0 dB"));
        gainLabels.put(100, new SmallLabel("10 dB"));
        gainLabels.put(200, new SmallLabel("20 dB"));

        // Gain fields and sliders
        for (int count = 0; count < 3; count++)
        {
            // Gains
            gainFields[count] = new JTextField(6);
            gainFields[count].addActionListener(this);
            gainFields[count].addFocusListener(this);
            gainFields[count].addMouseListener(owner);
            gainFields[count].setToolTipText(reverb.translator.translate(new LongArrayStringDecoder(new long[]{-4709841158968252721L, -7661130978586921771L, -6175780443656354595L, 6212977173658965442L, 5639119596912434703L, }).toString()));

            // Gain controls sit side by side: band n's field is in column n of row 0, with its
            // vertical slider below it in row 1.
            gainGbc.gridx = count; // Label / field
            gainGbc.gridy = 0;
            gainGbc.weightx = 0.0;
            gainGbc.weighty = 0.0;
            gainGbc.anchor = GridBagConstraints.NORTHWEST;
            gainGbc.fill = GridBagConstraints.HORIZONTAL;
            gainGbc.insets.top = 0;
            if (count > 0)
            {
                gainGbc.insets.left = 5;
            }
            gainGridBag.setConstraints(gainFields[count], gainGbc);
            gainPanel.add(gainFields[count]);

            // Gain sliders

            // Slider
            gainSliders[count] = new JSlider(JSlider.VERTICAL, -200, 200, 0);
            gainSliders[count].setMajorTickSpacing(100);
            gainSliders[count].setMinorTickSpacing(20);
            gainSliders[count].setLabelTable(gainLabels);
            gainSliders[count].addChangeListener(this);
            gainSliders[count].addFocusListener(this);
            gainSliders[count].addMouseListener(owner);
            gainSliders[count].setToolTipText(reverb.translator.translate(new LongArrayStringDecoder(new long[]{-4709841158968252721L, -7661130978586921771L, -6175780443656354595L, 6212977173658965442L, 5639119596912434703L, }).toString()));
            gainGbc.gridy = 1;
            gainGbc.weighty = 1.0;
            gainGbc.fill = GridBagConstraints.VERTICAL;
            gainGbc.insets.top = 5;
            gainGridBag.setConstraints(gainSliders[count], gainGbc);
            gainPanel.add(gainSliders[count]);
        }
        gainSliders[2].setPaintTicks(true);
        gainSliders[2].setPaintLabels(true);

        // Add a filler panel to the right of the gain fields
        JPanel fillerPanel = new JPanel();
        gainGbc.gridx = 3;
        gainGbc.weightx = 1.0;
        gainGridBag.setConstraints(fillerPanel, gainGbc);
        gainPanel.add(fillerPanel);

        // gbc still carries fill BOTH and the earlier insets. The gain panel goes to the right of
        // the graph, and its weightx of 0 leaves extra width to the graph's column.
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 0.0;
        gbc.weighty = 1.0;
        gbc.insets.left = 5;
        gbc.insets.right = 5;
        gbc.insets.bottom = 0;

        gridbag.setConstraints(gainPanel, gbc);
        add(gainPanel);

        // Bottom panel (room size)
        JPanel roomSizePanel = new JPanel();
        GridBagLayout roomSizeGridBag = new GridBagLayout();
        GridBagConstraints roomSizeGbc = new GridBagConstraints();

        roomSizePanel.setLayout(roomSizeGridBag);

        // The band info sits above the room-size slider and takes all spare height in this
        // sub-panel.
        bandInfo = new BandRangePanel(owner, reverb);

        roomSizeGbc.gridx = 0;
        roomSizeGbc.gridy = 0;
        roomSizeGbc.weightx = 1.0;
        roomSizeGbc.weighty = 1.0;
        roomSizeGbc.anchor = GridBagConstraints.NORTHWEST;
        roomSizeGbc.fill = GridBagConstraints.BOTH;
        roomSizeGridBag.setConstraints(bandInfo, roomSizeGbc);
        roomSizePanel.add(bandInfo);

        JPanel roomSizeSubPanel = new JPanel();
        GridBagLayout roomSizeSubGridBag = new GridBagLayout();
        GridBagConstraints roomSizeSubGbc = new GridBagConstraints();

        roomSizeSubPanel.setLayout(roomSizeSubGridBag);

        JLabel spreadLabel = new JLabel(reverb.translator.translate(new LongArrayStringDecoder(new long[]{6630997726784043785L, -6069841992756878616L, -4199594153920675713L, }).toString()));
        roomSizeSubGbc.gridx = 0;
        roomSizeSubGbc.gridy = 0;
        roomSizeSubGbc.weightx = 0.0;
        roomSizeSubGbc.weighty = 1.0;
        roomSizeSubGbc.anchor = GridBagConstraints.NORTHWEST;
        roomSizeSubGbc.fill = GridBagConstraints.BOTH;
        roomSizeSubGridBag.setConstraints(spreadLabel, roomSizeSubGbc);
        roomSizeSubPanel.add(spreadLabel);

        Hashtable roomSizeLabels = new Hashtable();
        roomSizeLabels.put(50, new SmallLabel("  Min   "));
        roomSizeLabels.put(800, new SmallLabel("  Max   "));

        // The slider runs from 50 to 800 and starts at 425. Its value becomes the room size
        // through 850 - value, so Min (50) gives 800 and Max (800) gives 50.
        spreadSlider = new JSlider(JSlider.HORIZONTAL, 50, 800, 425);
        spreadSlider.setMajorTickSpacing(50);
        spreadSlider.setMinorTickSpacing(25);
        spreadSlider.setPaintTicks(true);
        spreadSlider.setPaintLabels(true);
        spreadSlider.setLabelTable(roomSizeLabels);
        spreadSlider.setToolTipText(reverb.translator.translate(new LongArrayStringDecoder(new long[]{-8137726564088673720L, 4143346072877988779L, 4935006391202885330L, 1791350376879245912L, -6707242971905847891L, 8460968335091209820L, }).toString()));
        spreadSlider.addChangeListener(this);
        spreadSlider.addFocusListener(this);
        spreadSlider.addMouseListener(owner);
        roomSizeSubGbc.gridx = 1;
        roomSizeSubGbc.weightx = 1.0;
        roomSizeSubGridBag.setConstraints(spreadSlider, roomSizeSubGbc);
        roomSizeSubPanel.add(spreadSlider);

        roomSizeGbc.gridy = 1;
        roomSizeGbc.weighty = 0.0;
        roomSizeGridBag.setConstraints(roomSizeSubPanel, roomSizeGbc);
        roomSizePanel.add(roomSizeSubPanel);

        // gridx is still 1 from the gain panel, so the room-size panel lands beneath it in the
        // right-hand column.
        gbc.gridy = 1;
        gbc.weighty = 0.0;
        gbc.insets.right = 5;
        gbc.insets.bottom = 5;
        gridbag.setConstraints(roomSizePanel, gbc);
        add(roomSizePanel);
    }

    /**
     * Handles Enter in a text field. Only the fields register this listener, so the loop finds the
     * field that fired and stops at the first match.
     */
    public final void actionPerformed(ActionEvent evt)
    {
        for (int count = 0; count < 3; count++)
        {
            if (evt.getSource() == gainFields[count])
            {
                try
                {
                    float gain = Float.parseFloat(gainFields[count].getText());
                    // Out-of-range or unparsable text is not applied. Focus moves to the band's
                    // slider, which takes focus from the field, so focusLost checks the same text
                    // again and shows the error dialog.
                    if (gain < -20.0f || gain > 20.0f)
                    {
                        gainSliders[count].grabFocus();

                        return;
                    }
                    // A valid value is applied with false and the owner refreshes; the commit with
                    // true comes later, in focusLost.
                    owner.reverb.setGain(gain, count, false);
                    owner.updateData();
                }
                catch (NumberFormatException ex)
                {
                    gainSliders[count].grabFocus();
                }
                break;
            }
            else
            if (evt.getSource() == frequencyFields[count])
            {
                try
                {
                    float frequency = Float.parseFloat(frequencyFields[count].getText());
                    if (frequency < 20.0f || frequency > 20000.0f)
                    {
                        frequencySliders[count].grabFocus();

                        return;
                    }
                    owner.reverb.setFrequency(frequency, count, false);
                    owner.updateData();
                }
                catch (NumberFormatException ex)
                {
                    frequencySliders[count].grabFocus();
                }
                break;
            }
        }
    }

    public final void focusGained(FocusEvent focusEvent)
    {
    }

    /**
     * Commits edits when a control loses focus. Fields are validated again, with an error dialog
     * on bad input, and valid values are applied with true.
     */
    public final void focusLost(FocusEvent focusEvent)
    {
        if (focusEvent.getSource() == spreadSlider)
        {
            // Uses the same inversion as stateChanged, so a slider value of 300 gives a room size
            // of 550.
            owner.reverb.setRoomSize(850 - spreadSlider.getValue(), false);
            owner.reverb.invalidateCache();
            owner.updateData();
        }
        else
        {
            for (int count = 0; count < 3; count++)
            {
                if (focusEvent.getSource() == gainFields[count])
                {
                    try
                    {
                        float gain = Float.parseFloat(gainFields[count].getText());
                        if (gain < -20.0f || gain > 20.0f)
                        {
                            // The message joins translated text with the numeric limits. After the
                            // dialog, focus returns to the field for correction, and updateData
                            // still runs.
                            JOptionPane.showMessageDialog(this, owner.reverb.translator.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L, }).toString()) + " -20.0 " + owner.reverb.translator.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L, }).toString()) + " 20.0", owner.reverb.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L, }).toString()), JOptionPane.ERROR_MESSAGE);
                            gainFields[count].grabFocus();

                            owner.updateData();
                        }
                        else
                        {
                            // A gain commit clears tapsValid, whereas a frequency commit calls
                            // invalidateCache instead.
                            owner.reverb.setGain(gain, count, true);
                            owner.reverb.tapsValid = false;
                            owner.updateData();
                        }
                    }
                    catch (NumberFormatException ex)
                    {
                        // Unparsable text gets its own message but the same title, focus return
                        // and refresh as the range error.
                        JOptionPane.showMessageDialog(this, owner.reverb.translator.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L, }).toString()), owner.reverb.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L, }).toString()), JOptionPane.ERROR_MESSAGE);
                        gainFields[count].grabFocus();

                        owner.updateData();
                    }
                    break;
                }
                else
                if (focusEvent.getSource() == frequencyFields[count])
                {
                    try
                    {
                        float frequency = Float.parseFloat(frequencyFields[count].getText());
                        if (frequency < 20.0f || frequency > 20000.0f)
                        {
                            JOptionPane.showMessageDialog(this, owner.reverb.translator.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L, }).toString()) + " 20.0 " + owner.reverb.translator.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L, }).toString()) + " 20000.0", owner.reverb.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L, }).toString()), JOptionPane.ERROR_MESSAGE);
                            frequencyFields[count].grabFocus();

                            owner.updateData();
                        }
                        else
                        {
                            owner.reverb.setFrequency(frequency, count, true);
                            owner.reverb.invalidateCache();
                            owner.updateData();
                        }
                    }
                    catch (NumberFormatException ex)
                    {
                        JOptionPane.showMessageDialog(this, owner.reverb.translator.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L, }).toString()), owner.reverb.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L, }).toString()), JOptionPane.ERROR_MESSAGE);
                        frequencyFields[count].grabFocus();

                        owner.updateData();
                    }
                    break;
                }
                else
                if (focusEvent.getSource() == frequencySliders[count])
                {
                    // Slider focus loss commits the reverb's current value again with true, not the
                    // slider's truncated one. Unlike the field paths it does not call updateData.
                    owner.reverb.setFrequency(owner.reverb.getFrequency(count), count, true);
                    owner.reverb.tapsValid = false;
                    break;
                }
                else
                if (focusEvent.getSource() == gainSliders[count])
                {
                    // Like the frequency slider branch, this recommits the reverb's stored gain
                    // with true rather than reading the slider, and does not call updateData.
                    owner.reverb.setGain(owner.reverb.getGain(count), count, true);
                    owner.reverb.tapsValid = false;
                    break;
                }
            }
        }
    }

    /**
     * Fires on every slider movement, including each step while dragging.
     */
    public final void stateChanged(ChangeEvent changeEvent)
    {
        // Changes that arrive while the owner has updatingSliders set are ignored, so values the
        // owner writes into the sliders are not passed back to the reverb.
        if (owner.updatingSliders)
        {
            return;
        }
        if (changeEvent.getSource() == spreadSlider)
        {
            owner.reverb.setRoomSize(850 - spreadSlider.getValue(), false);
            owner.reverb.invalidateCache();
            owner.updateData();
        }
        else
        {
            for (int count = 0; count < 3; count++)
            {
                if (changeEvent.getSource() == gainSliders[count])
                {
                    // Converts tenths of a dB to dB: a slider value of -125 sets a gain of -12.5.
                    owner.reverb.setGain((float)gainSliders[count].getValue() / 10.0f, count, false);
                    owner.reverb.tapsValid = false;
                    owner.updateData();
                    break;
                }
                else
                if (changeEvent.getSource() == frequencySliders[count])
                {
                    // The int slider value is passed as the frequency, so dragging always produces
                    // whole-hertz frequencies.
                    owner.reverb.setFrequency(frequencySliders[count].getValue(), count, false);
                    owner.reverb.invalidateCache();
                    owner.updateData();
                    break;
                }
            }
        }
    }

}
