/*
 * Builds the Swing editor for a 20-band graphic equalizer: a spectrum view on top, a row of band
 * controls below it, and a column beside them with an inverted preamp slider and a reset button.
 * Edits from sliders, gain fields, focus changes and the reset button go into the equalizer
 * through setGain or setPivot, followed by reset. updateData then copies the equalizer's state
 * back into every control. The updatingSliders flag keeps that copy-back from re-entering
 * stateChanged for the band sliders. A right-click popup toggles the automation of the preamp or
 * of the clicked band, and a private focus policy tabs through the preamp and the gain fields in a
 * ring.
 */
package com.evdelor.oreffectpack;

import com.evdelor.oreffect.Automation;
import com.evdelor.oreffect.EffectPanelInterface;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.sound.sampled.AudioFormat;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;

/**
 *  Effect panel for GraphicEqualizer.
 */
public class GraphicEqualizerPanel extends javax.swing.JPanel
        implements EffectPanelInterface, java.awt.event.ActionListener,
                   java.awt.event.FocusListener, 
                   java.awt.event.MouseListener, 
                   javax.swing.event.ChangeListener 
{
    
    /** Creates the panel for the given equalizer. */
    public GraphicEqualizerPanel(GraphicEqualizer equalizer, AudioFormat format) 
    {
        
        
        // One GridBagLayout holds the spectrum at gridy 1 and, side by side at gridy 2, the band
        // row and the preamp column; c is reused for all three, so inset changes made for one
        // carry over to the next.
        java.awt.GridBagLayout gridbag = new java.awt.GridBagLayout();
        java.awt.GridBagConstraints c = new java.awt.GridBagConstraints();

        setLayout(gridbag);
    
        // With weighty 2 against the weight of 1 given at gridy 2, the spectrum row takes the
        // larger share of extra height.
        graphPanel = new SpectrumPanel(this, equalizer);
        graphPanel.setPreferredSize(new Dimension(100, 120));
        c.gridy = 1;
        c.weighty = 2;
        c.fill = GridBagConstraints.BOTH;
        gridbag.setConstraints(graphPanel, c);
        add(graphPanel);
        
        JPanel panel2 = new JPanel();

        java.awt.GridBagLayout gridbag2 = new java.awt.GridBagLayout();
        java.awt.GridBagConstraints c2 = new java.awt.GridBagConstraints();

        panel2.setLayout(gridbag2);
        
        // Every band panel shares these constraints; only gridx and the left inset change per
        // band.
        c2.gridy = 0;
        c2.weightx = 1;
        c2.weighty = 1;
        c2.anchor = GridBagConstraints.NORTHWEST;
        c2.fill = GridBagConstraints.VERTICAL;
        
        bands = new BandControlPanel[20];
        for (int i = 0; i < 20; i++) {
            // Each band's slider and gain field report to this panel, so the handlers below find
            // the band by comparing the event source with every band.
            bands[i] = new BandControlPanel(this, equalizer);
            bands[i].slider.addChangeListener(this);
            bands[i].slider.addFocusListener(this);
            bands[i].gainField.addActionListener(this);
            bands[i].gainField.addFocusListener(this);
            EqualizerPoint bandFilter;
            if (i >= 0 && i < 20) {
                bandFilter = equalizer.bands[i];
            } else {
                // invalid band index: report it and fall back to the first band
                String message = new LongArrayStringDecoder(new long[]{
    -6489291986856728048L, -7200524341916139066L, 72741126362507017L, 759512885800289635L,
    7103889196335280570L, 6683883647887254363L, 2758583074788235874L, -2150969423951837663L}).toString();
                System.out.println(message);
                bandFilter = equalizer.bands[0];
            }
            bands[i].label.setText(Integer.toString((int)(bandFilter.freq)));
            c2.gridx = i;
            // Bands after the first get a 5-pixel gap to their left neighbour; the first sits
            // flush.
            if(i > 0)
                c2.insets.left = 5;
            else
                c2.insets.left = 0;
            gridbag2.setConstraints(bands[i], c2);
            panel2.add(bands[i]);
            
        }
        
        // Only the last band's slider paints ticks and labels, acting as the scale for the whole
        // row.
        bands[19].slider.setPaintTicks(true);
        bands[19].slider.setPaintLabels(true);
        
        // Frequencies of 1000 Hz and up are shown in tenths of a kilohertz, truncated: a band at
        // 1250 Hz gives (int)12.5 = 12, then 1.2, and carries "K" only if the band before it is
        // below 1000. The first band is prefixed "<" and the last ">", and the last shows the
        // frequency of the band before it.
        for (int i = 0; i < 20; i++) {
            if(i == 0)
                bands[i].label.setText("<" + Integer.toString(
                        (int) GraphicEqualizer.bandFrequencies[i]) + "Hz");
            else if (GraphicEqualizer.bandFrequencies[i] < 1000)
                bands[i].label.setText(Integer.toString(
                        (int) GraphicEqualizer.bandFrequencies[i]));
            else if (GraphicEqualizer.bandFrequencies[i - 1] < 1000)
                bands[i].label.setText(Float.toString((int)(
                        (GraphicEqualizer.bandFrequencies[i] / 100)) / 10.0f) +"K");
            else
                if(i == 19)
                    bands[i].label.setText(">" + Float.toString((int)(
                        (GraphicEqualizer.bandFrequencies[i-1] / 100)) / 10.0f));
                else
                bands[i].label.setText(Float.toString((int)(
                        (GraphicEqualizer.bandFrequencies[i] / 100)) / 10.0f));
        }
        c.gridy = 2;
        c.weighty = 1;
        // The insets set here stay on c when panel3 is added.
        c.insets.top = 5;
        c.insets.bottom = 5;
        c.fill = GridBagConstraints.BOTH;
        gridbag.setConstraints(panel2, c);
        add(panel2);
        
        
        JPanel panel3 = new JPanel();
        
        java.awt.GridBagLayout gridbag3 = new java.awt.GridBagLayout();
        java.awt.GridBagConstraints c3 = new java.awt.GridBagConstraints();

        panel3.setLayout(gridbag3);

        JLabel label = new JLabel(equalizer.localizer.translate(new LongArrayStringDecoder(new long[]{
    1077320262618631233L, -2008491367647190754L, 5077036788245780121L}).toString()));
        c3.gridx = 0;
        c3.gridy = 0;
        c3.weightx = 1.0;
        c3.weighty = 0;
        c3.anchor = c3.NORTHWEST;
        c3.fill = c3.BOTH;
        gridbag3.setConstraints(label, c3);
        panel3.add(label);        

        // Only the two ends of the preamp range, 800 and 50, get text labels; the other ticks stay
        // unlabelled.
        Hashtable labelTable = new Hashtable();
        labelTable.put( new Integer(800), new SmallLabel(equalizer.localizer.translate(new LongArrayStringDecoder(new long[]{
    5322345444382674970L, -8733492757488570275L}).toString())) );
        labelTable.put( new Integer( 50), new SmallLabel(equalizer.localizer.translate(new LongArrayStringDecoder(new long[]{
    -314940937012834947L, 4772806024627162666L}).toString())) );
        // The range 50..800 is turned into a pivot by 850 - value, so the top (800) means pivot
        // 50, the bottom (50) means pivot 800, and the start value 425 means pivot 425.
        preampSlider = new JSlider(JSlider.VERTICAL, 50, 800, 
                                425);
        preampSlider.setMajorTickSpacing(50);
        preampSlider.setMinorTickSpacing(25);
        preampSlider.setPaintTicks(true);
        preampSlider.setPaintLabels(true);
        preampSlider.setLabelTable(labelTable);
        preampSlider.setToolTipText(equalizer.localizer.translate(new LongArrayStringDecoder(new long[]{
    -8137726564088673720L, 4143346072877988779L, 4935006391202885330L, 1791350376879245912L, -6707242971905847891L, 8460968335091209820L}).toString()));
        preampSlider.addChangeListener(this);
        preampSlider.addFocusListener(this);
        c3.gridy = 1;
        c3.insets.top = 5;
        c3.insets.left = 5;
        c3.weighty = 1;
        gridbag3.setConstraints(preampSlider, c3);
        panel3.add(preampSlider);

        
        resetButton = new JButton(equalizer.localizer.translate(new LongArrayStringDecoder(new long[]{
    -4760543296418646577L, -2528025725978045639L}).toString()));
        resetButton.addActionListener(this);
        resetButton.setToolTipText(equalizer.localizer.translate(new LongArrayStringDecoder(new long[]{
    6731173324971861481L, -2533282695351418295L, -7423175334096757297L, -5149764160926142473L, -5252508446660199566L}).toString()));
        // With weighty 0 the button keeps its natural height below the slider, which takes the
        // spare height.
        c3.gridy = 6;
        c3.weighty = 0;
        gridbag3.setConstraints(resetButton, c3);
        panel3.add(resetButton);
        
        // gridx is left at its default relative position, so panel3 lands to the right of the band
        // row, 10 pixels away.
        c.gridy = 2;
        c.weighty = 1;
        c.insets.bottom = 5;
        c.insets.left = 10;
        gridbag.setConstraints(panel3, c);
        add(panel3);
        
        // Both items are added here; showPopup decides which one is visible.
        popupMenu = new javax.swing.JPopupMenu();
        activateItem = popupMenu.add(equalizer.localizer.translate(new LongArrayStringDecoder(new long[]{
    1034803758684860771L, 4209646436023784365L, 683783342693354562L}).toString()));
        activateItem.addActionListener(this);
        deactivateItem = popupMenu.add(equalizer.localizer.translate(new LongArrayStringDecoder(new long[]{
    -5777802930370123489L, -4800707568967915401L, -1141421118009138051L, 2471609691690518909L}).toString()));
        deactivateItem.addActionListener(this);
        
        // Stays null until showPopup picks the automation for a clicked control.
        this.automation = null;
        this.equalizer = equalizer;
        this.format = format;
        
        FocusPolicy p = new FocusPolicy();
        this.setFocusTraversalPolicy(p);
        
        // Fills every control from the equalizer's current pivot and gains.
        updateData();
        
    }
    
    /**
     * Handles the reset button, Enter in a gain field, and the two popup items, chosen by event
     * source.
     */
    public void actionPerformed(java.awt.event.ActionEvent e) {
        if (e.getSource() == resetButton) {
            for (int k = 0; k < 20; k++) {
                // A slider not already at 0 fires stateChanged, which writes gain 0 too; the
                // explicit setGain also covers a slider that shows 0 for a small nonzero gain.
                bands[k].slider.setValue(0);
                equalizer.setGain((float) 0, k, false);
            }
            // reset runs once after all 20 gains are zeroed, before the controls are refreshed.
            equalizer.reset();
            updateData();
            return;
        }
        
        for (int k = 0; k < 20; k++)
            if (e.getSource() == bands[k].gainField) {
                float v;
                try {
                    v = Float.parseFloat(bands[k].gainField.getText());
                    // Only -20..20 is accepted: "-3.5" is applied, "25" or "abc" is not; moving
                    // focus to the slider makes the field lose focus, and its focusLost handler
                    // reports the error.
                    if (v < -20 || v > 20) {
                        bands[k].slider.grabFocus();
                        return;
                    }
                } catch (NumberFormatException ex) {
                    bands[k].slider.grabFocus();
                    return;
                }

                equalizer.setGain((float) v, k, false);
                equalizer.reset();
                updateData();
                return;
            }

        // Both items act on the automation chosen when the popup was last shown.
        if(e.getSource() == activateItem) {
            automation.setIsActive(true);
            return;
        }
        if(e.getSource() == deactivateItem) {
            automation.setIsActive(false);
            return;
        }
        
    }

    public void focusGained(java.awt.event.FocusEvent e) {
    }
    
    /**
     * Commits edits when a control loses focus; unlike the live handlers, these calls pass true to
     * setGain and setPivot.
     */
    public void focusLost(java.awt.event.FocusEvent e) {
        
        if (e.getSource() == preampSlider) {
            // the slider runs inverted: pivot = 850 - slider value
            equalizer.setPivot( (850.0f - preampSlider.getValue()), true);
            equalizer.reset();
        } else {
            // A gain field is checked against the same -20..20 range as on Enter, but here a
            // message dialog explains the problem.
            for (int k = 0; k < 20; k++)
                if (e.getSource() == bands[k].gainField) {
                    float v;
                    try {
                        v = Float.parseFloat(bands[k].gainField.getText());
                        if (v < -20 || v > 20) {
                            JOptionPane.showMessageDialog(this, 
                                equalizer.localizer.translate(new LongArrayStringDecoder(new long[]{ 
257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L }).toString()) +
                                " -20.0 " + equalizer.localizer.translate(new LongArrayStringDecoder(new long[]{ 
6843002327063790989L, 2536880651470991020L }).toString()) + " 20.0",
                                equalizer.localizer.translate(new LongArrayStringDecoder(new long[]{
-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.OK_OPTION);
                            // Focus returns to the bad field and updateData replaces the typed
                            // text with the gain currently held by the equalizer.
                            bands[k].gainField.grabFocus();
                            updateData();
                            return;
                        }
                    } catch (NumberFormatException ex) {
                        JOptionPane.showMessageDialog(this, equalizer.localizer
                            .translate(new LongArrayStringDecoder(new long[]{                            
-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L }).toString()),
                            equalizer.localizer
                            .translate(new LongArrayStringDecoder(new long[]{
-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.OK_OPTION);
                        bands[k].gainField.grabFocus();
                        updateData();
                        return;
                    }

                    equalizer.setGain((float) v, k, true);
                    equalizer.reset();
                    updateData();
                    return;
                } else if (e.getSource() == bands[k].slider) {
                    // The gain already applied by stateChanged or typed into the field, not the
                    // slider's truncated one.
                    equalizer.setGain(equalizer.getGain(k), k, true);
                    return;
                }
        }
    }   
        
        
        
    /**
     * Live updates while a slider moves; these calls pass false to setPivot and setGain.
     */
    public void stateChanged(javax.swing.event.ChangeEvent e) {
        // Set by updateData while it sets the band sliders, so their truncated values are not
        // written back as gains.
        if (updatingSliders) {
            return;
        }
        if (e.getSource() == preampSlider) {
            equalizer.setPivot( (850.0f - preampSlider.getValue()), false);
            equalizer.reset();
            updateData();
        } else {
            for (int k = 0; k < 20; k++)
                if (e.getSource() == bands[k].slider) {
                    // Band sliders work in tenths of the gain: value 35 shows "3.5" in the field
                    // and sets gain 3.5.
                    int value = bands[k].slider.getValue();
                    bands[k].gainField.setText(Float.toString((float) value / 10.0f));
                    equalizer.setGain((float) value / 10.0f, k, false);
                    graphPanel.repaint();
                    equalizer.reset();
                    updateData();
                    return;
                }
        }
    }
    
    
    public void mouseClicked(MouseEvent e){}
    
    /**
     * Called on both press and release because Swing platforms differ in which of the two reports
     * the popup trigger; only right-button triggers open the menu.
     */
    private void showPopup(MouseEvent e)
    {
        if( !javax.swing.SwingUtilities.isRightMouseButton(e) ) return;
        if (e.isPopupTrigger())
        {
            if( e.getSource() == preampSlider )
            {
                // Automation index 20 belongs to the preamp; indexes 0..19 match the bands,
                // whether the slider or the gain field was clicked.
                automation = equalizer.getAutomation(20);
            } else {
                for(int i=0;i<bands.length;i++)
                {
                    if( e.getSource() == bands[i].gainField || e.getSource() == bands[i].slider )
                    {
                        automation = equalizer.getAutomation(i);
                    }
                }
            }
            
            // Only the item that would flip the current state is shown.
            activateItem.setVisible( !automation.getIsActive() );
            deactivateItem.setVisible( automation.getIsActive() );
            
            // The menu opens at the click point, relative to the clicked component.
            popupMenu.show((java.awt.Component) e.getSource(), 
                    e.getX(), e.getY());
        }
    }
    
    public void mousePressed(MouseEvent e)
    {
        showPopup(e);
    }
    
    public void mouseReleased(MouseEvent e)
    {
        showPopup(e);
    }
    
    public void mouseEntered(MouseEvent e){}
    public void mouseExited(MouseEvent e){}
    
        
    /**
     * Setting the preamp slider fires stateChanged only when its value actually changes. That
     * handler calls updateData again, and the recursion stops once the controls match the
     * equalizer. The band sliders are set while updatingSliders is set, so their truncated gains
     * are not written back; the callers that change a gain rebuild the filters through reset,
     * and readObject does so after an undo.
     */
    public void updateData() {
        
        // Inverse of the pivot mapping: pivot 300 puts the slider at 550.
        preampSlider.setValue(850 - (int)equalizer.pivotFrequency);
        
        updatingSliders = true;
        for (int k = 0; k < 20; k++) {
            // The slider takes the gain truncated to tenths (3.57 becomes 35), while the field
            // shows the full value "3.57".
            bands[k].slider.setValue((int) ((equalizer.getGain(k) * 10.0f)));
            bands[k].gainField.setText(Float.toString(
                    (float) equalizer.getGain(k)));
        }
        updatingSliders = false;
        graphPanel.repaint();
        
    
    }
    
    /**
     * Twenty band controls, indexed like the equalizer's bands and gains.
     */
    BandControlPanel[] bands;
    JButton resetButton;
    private SpectrumPanel graphPanel;
    JSlider preampSlider;
    private javax.swing.JPopupMenu popupMenu;
    private javax.swing.JMenuItem activateItem;
    private javax.swing.JMenuItem deactivateItem;
    /**
     * The automation targeted by the popup items; replaced each time the popup opens.
     */
    private Automation automation;
    
    GraphicEqualizer equalizer;
    AudioFormat format;
    private boolean updatingSliders;
    
    
    /**
     * Tab order forms a ring: preamp, gain fields 0 through 19, then back to the preamp; backward
     * runs the ring in reverse.
     */
    private class FocusPolicy extends java.awt.FocusTraversalPolicy 
    {   
        public java.awt.Component getComponentAfter(java.awt.Container p1, 
            java.awt.Component p2) 
        {   
            if(p2 == preampSlider)
                return bands[0].gainField;
            for(int i=0;i<bands.length;i++)
            {
                if(p2 == bands[i].gainField)
                {
                    if(i == bands.length-1)
                        return preampSlider;
                    else
                        return bands[i+1].gainField;
                }
            }
            // Any component outside the ring, such as a band slider or the reset button, hands
            // focus to the preamp.
            return preampSlider;
        }   
    
        public java.awt.Component getComponentBefore(java.awt.Container p1,
            java.awt.Component p2) 
        {   
            if(p2 == preampSlider)
                return bands[bands.length-1].gainField;
            for(int i=0;i<bands.length;i++)
            {
                if(p2 == bands[i].gainField)
                {
                    if(i == 0)
                        return preampSlider;
                    else
                        return bands[i-1].gainField;
                }
            }
            return preampSlider;
        }   
    
        public java.awt.Component getFirstComponent(java.awt.Container p1) 
        {
            return preampSlider;
        }
    
        public java.awt.Component getLastComponent(java.awt.Container p1) 
        {
            // The last band's gain field is the end of the ring.
            return bands[bands.length-1].gainField;
        }
    
        public java.awt.Component getDefaultComponent(java.awt.Container p1) 
        {
            return preampSlider;
        }
    
    }
    
}
