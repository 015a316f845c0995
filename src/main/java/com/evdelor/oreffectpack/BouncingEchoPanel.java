/*
 * Builds a three-tab Swing editor for a BouncingEcho effect and keeps its controls in step with
 * the effect's echo taps and mix levels. Every text field, slider, button, the envelope canvas and
 * both popup items report back to this panel. It parses and range-checks the new value, writes it
 * through one of the effect's setters, and then calls updateData, which rewrites every control
 * from the effect. The field selectedEcho is the shared index into the tap list: canvas clicks and
 * drags set it, and the time and delay controls read and write only that tap. showPopup sets the
 * automation field, which the enable and disable items then act on, and FocusPolicy fixes the Tab
 * order for whichever page is shown.
 */
package com.evdelor.oreffectpack;

import com.evdelor.oreffect.Automation;
import com.evdelor.oreffect.EffectPanelInterface;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;

import javax.sound.sampled.AudioFormat;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *  The GUI dialog for the Bouncing Echo effect.
 */

public class BouncingEchoPanel extends JPanel 
                                implements EffectPanelInterface, 
                                           ActionListener, 
                                           FocusListener, 
                                           MouseListener,
                                           MouseMotionListener,
                                           ChangeListener
{					

    /** Trigger time text field */
    JTextField timeField;
    /** Trigger time slider */
    JSlider timeSlider;
    /** Delay text field */
    JTextField delayField;
    /** Delay slider */
    JSlider delaySlider;
    /** Echo gain text field */
    JTextField gainField;
    /** Echo gain slider */
    JSlider gainSlider;    
    /** Echo delete button */
    JButton deleteButton;
    /** Clear the echoes button */
    JButton clearButton;
    /** Echo spacing text field*/
    JTextField spacingField;
    /** Echo spacing slider*/
    JSlider spacingSlider;        
    /** Dry Mix text field */
    JTextField dryMixField;
    /** Dry Mix slider */
    JSlider dryMixSlider; 
    /** Wet Mix text field */
    JTextField wetMixField;
    /** Wet Mix slider */
    JSlider wetMixSlider;
    /** The graphical representation of the effect */
    private EchoCurvePanel envelopeCanvas;
    /** The graphical representation of the echo decay */
    private EchoDecayPanel graphPanel;
    /** The panel tabs */
    JTabbedPane tabs;
    /** Automation popup menu */
    private JPopupMenu popupMenu;
    /** the enable menu item */
    private JMenuItem enableItem;
    /** the disable menu item */
    private JMenuItem disableItem;
    /** our active Automation */
    private Automation automation;	
    /** The effect being displayed by this panel */
    BouncingEcho effect;
    /** The selected echo */
    int selectedEcho;	
    
    /**
     *  This is the constructor.
     *
     *@param  effect The Bouncing Echo effect
     *@param  format The audio format of the Bouncing Echo
     */	
    public BouncingEchoPanel(BouncingEcho effect, AudioFormat format)
    {	
        // Builds the three tab pages in turn, each a JPanel with its own GridBagLayout, then the
        // automation popup. Only after that does it store the effect and select echo 0. updateData
        // must come last because it reads every control and this.effect, which is still null
        // before the assignment. Until then the body reads the constructor parameter effect, which
        // shadows the field.
        JPanel mainPanel,tmpPanel;
        GridBagLayout mainGridbag, gridbag;
        GridBagConstraints mainC, c;
        JLabel label;
            	
        // Build main panel           		
        mainPanel = new JPanel();             
        // The main tab is a two-by-two grid: the envelope canvas at column 0 row 0 with the time
        // and spacing strip below it, and the delay column at column 1 row 0 with the buttons
        // below that. mainC is reused for all four cells, so any setting not changed carries over
        // from the cell placed before.
        mainGridbag = new GridBagLayout();
        mainC = new GridBagConstraints();
        mainPanel.setLayout(mainGridbag);
                
        //
        // Build the envelope panel
        //

        // Build the panel
        envelopeCanvas = new EchoCurvePanel(this, effect);
        // The canvas reports presses, clicks and drags to this panel, where mousePressed,
        // mouseClicked and mouseDragged turn pointer positions into echo times and delays.
        envelopeCanvas.addMouseMotionListener(this);
        envelopeCanvas.addMouseListener(this);        
        mainC.gridx = 0;
        mainC.gridy = 0;
        mainC.weightx = 1.0;
        mainC.weighty = 1.0;
        // Weights of 1.0 in both directions give the canvas its share of spare space, so it grows
        // with the dialog.
        mainC.fill = GridBagConstraints.BOTH;
        mainC.anchor = GridBagConstraints.NORTHWEST;            
        // setConstraints stores a copy of mainC, which is why the same object can be altered for
        // the next cell without moving this one.
        mainGridbag.setConstraints(envelopeCanvas, mainC);
        mainPanel.add(envelopeCanvas);
        
        //
        // Build the position panel
        //

        // Build the panel
        tmpPanel = new JPanel();             
        // Three columns per row: label, text field, then slider. Time is in row 0 and spacing in
        // row 1, and only the slider column gets weightx 1.0, so it absorbs extra width.
        gridbag = new GridBagLayout();
        c = new GridBagConstraints();
        tmpPanel.setLayout(gridbag);
        
        // Time
        label = new JLabel(effect.translator.translate(new LongArrayStringDecoder(new long[] {
          -3265961538608301120L, 485078583196442973L, 6164098742223652085L }).toString()));
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;        
        gridbag.setConstraints(label, c);
        tmpPanel.add(label);
        						
        // Time field
        timeField = new JTextField(5);
        // The time field commits in two ways: Enter fires actionPerformed and leaving the field
        // fires focusLost. Both route the value to setTapDelay for selectedEcho.
        timeField.addFocusListener(this);	
        timeField.addActionListener(this);							
        timeField.setToolTipText(
          effect.translator.translate(new LongArrayStringDecoder(new long[] {
            -8028485668045061368L, -7321710111071622846L, -1574532505954782990L, 1553775896235706886L, -2683635981691823141L, -6529024920381098635L, 8407366483350234056L }
          ).toString())
        );	
        c.gridx = 1;
        // This left inset stays set on c for the slider placed next and is cleared when the
        // spacing label starts row 1.
        c.insets.left = 5;
        gridbag.setConstraints(timeField , c);
        tmpPanel.add(timeField);
        
        // Time slider        
        Hashtable labelTable1 = new Hashtable();
        labelTable1.put(new Integer(0), new SmallLabel("0"));
        labelTable1.put(new Integer(10), new SmallLabel("10"));
        labelTable1.put(new Integer(20), new SmallLabel("20"));
        labelTable1.put(new Integer(30), new SmallLabel("30"));
        labelTable1.put(new Integer(40), new SmallLabel("40"));
        labelTable1.put(new Integer(50), new SmallLabel("50"));
        
        // The range of 0 to 50 matches the time scale that the canvas mouse handlers map across
        // its width. The starting value of 1 is replaced by updateData at the end of the
        // constructor.
        timeSlider = new JSlider(JSlider.HORIZONTAL, 0, 50, 1);
        timeSlider.setMajorTickSpacing(10);
        timeSlider.setMinorTickSpacing(2);
        timeSlider.setPaintTicks(true);
        timeSlider.setPaintLabels(true);
        timeSlider.setLabelTable(labelTable1);
        // Change events give live updates while the slider moves; the focus listener commits the
        // value again in focusLost when the slider loses focus.
        timeSlider.addChangeListener(this);        
        timeSlider.addFocusListener(this);
        timeSlider.setToolTipText(
          effect.translator.translate(new LongArrayStringDecoder(new long[] {
            -8028485668045061368L, -7321710111071622846L, -1574532505954782990L, 1553775896235706886L, -2683635981691823141L, -6529024920381098635L, 8407366483350234056L }
          ).toString())
        );
        // Starts disabled because echo 0 is selected first. updateData enables the time field and
        // slider only when the selected echo is neither index 0 nor at time 50.
        timeSlider.setEnabled(false);
        c.gridx = 2;
        c.weightx = 1.0;
        gridbag.setConstraints(timeSlider, c);
        tmpPanel.add(timeSlider);
        
        // Spacing
        label = 
          new JLabel(effect.translator.translate(new LongArrayStringDecoder(new long[] {
            -1514325676668055854L, 3448907737587682323L, -3630095798635802616L }
          ).toString())
        );
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0;
        c.insets.left = 0;
        gridbag.setConstraints(label, c);
        tmpPanel.add(label); 
        
        // Spacing field
        spacingField = new JTextField(5);
        spacingField.setToolTipText(
          effect.translator.translate(new LongArrayStringDecoder(new long[] {
            -3210951463697340985L, -3797965177880267747L, 3763013112975144656L, 6453564330711137929L, -5611254416065058374L, 6599889797380547638L, -4840697052153264425L }
          ).toString())
        );	
        spacingField.addActionListener(this);                		
        spacingField.addFocusListener(this);
        // Unlike the time field, spacing gets a mouse listener, so a right-button popup here can
        // offer automation slot 1 through showPopup.
        spacingField.addMouseListener(this);
        c.gridx = 1;
        c.insets.left = 5;
        gridbag.setConstraints(spacingField , c);
        tmpPanel.add(spacingField);
                
        // Spacing slider
        Hashtable labelTable2 = new Hashtable();
        labelTable2.put(new Integer(0), new SmallLabel("0"));
        labelTable2.put(new Integer(10), new SmallLabel("10"));
        labelTable2.put(new Integer(20), new SmallLabel("20"));
        labelTable2.put(new Integer(30), new SmallLabel("30"));
        labelTable2.put(new Integer(40), new SmallLabel("40"));
        labelTable2.put(new Integer(50), new SmallLabel("50"));        
        
        // The value goes to setTapCount. effect.tapCount, which this slider shows, is also the
        // upper bound the time field's text is checked against.
        spacingSlider = 
          new JSlider(JSlider.HORIZONTAL, 0,  50, 0);            
        spacingSlider.setMajorTickSpacing(10);
        spacingSlider.setMinorTickSpacing(5);
        spacingSlider.setPaintTicks(true);
        spacingSlider.setPaintLabels(true);        
        spacingSlider.setLabelTable(labelTable2);    
        spacingSlider.setToolTipText(
          effect.translator.translate(new LongArrayStringDecoder(new long[] {
            -3210951463697340985L, -3797965177880267747L, 3763013112975144656L, 6453564330711137929L, -5611254416065058374L, 6599889797380547638L, -4840697052153264425L }
          ).toString())
        );
        spacingSlider.addChangeListener(this);
        spacingSlider.addFocusListener(this);
        // The slider needs a mouse listener as well as the field, because showPopup accepts either
        // as the source for the spacing automation.
        spacingSlider.addMouseListener(this);
        c.gridx = 2;
        c.weightx = 1.0;
        gridbag.setConstraints(spacingSlider, c);
        tmpPanel.add(spacingSlider);
        
        // Add panel to main
        mainC.gridy = 1;
        // Zero is this strip's own vertical weight. GridBagLayout gives a row the largest weighty
        // of its cells, though, so the button panel placed later in the same row also sets this
        // row's share of spare height. The fill BOTH from the canvas cell still applies.
        mainC.weighty = 0;
        mainC.insets.top = 5;              
        mainGridbag.setConstraints(tmpPanel, mainC);
        mainPanel.add(tmpPanel);
                
        //
        // Build the delay panel	
        //

        // Build the panel
        tmpPanel = new JPanel();             
        // The delay column stacks label, field and a vertical slider in a single grid column.
        gridbag = new GridBagLayout();
        c = new GridBagConstraints();
        tmpPanel.setLayout(gridbag);
                  
        // Delay
        label = new JLabel(effect.translator.translate(new LongArrayStringDecoder(new long[] {
          -5331636178962055855L, -394435688704117611L, 4753068036908632029L }).toString()));
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        gridbag.setConstraints(label, c);
        tmpPanel.add(label);           
                                                    					
        // Delay Field
        delayField = new JTextField(5);
        // Like the time field, the delay field commits on Enter through actionPerformed and on
        // leaving through focusLost, both for the selected echo only.
        delayField.addFocusListener(this);	
        delayField.addActionListener(this);							
        delayField.setToolTipText(
          effect.translator.translate(new LongArrayStringDecoder(new long[] {
            -8151823424375634300L, 2495957399929377258L, 2623429365734452738L, 8804576783321710774L, 113304117439368089L }
          ).toString())
        );				
        c.gridy = 1;
        // This top inset stays set on c for the slider in the next row as well.
        c.insets.top = 5;								
        gridbag.setConstraints(delayField , c);
        tmpPanel.add(delayField);        
        
        // Delay slider                
        Hashtable labelTable3 = new Hashtable();
        labelTable3.put(new Integer(0), new SmallLabel("0"));
        labelTable3.put(new Integer(250), new SmallLabel("250"));
        labelTable3.put(new Integer(500), new SmallLabel("500"));
        labelTable3.put(new Integer(750), new SmallLabel("750"));
        labelTable3.put(new Integer(1000), new SmallLabel("1000"));
        
        // The vertical slider runs from 0 to 1000, the same span as the canvas delay axis, where
        // 1000 maps to the top edge and 0 to the bottom.
        delaySlider = 
         new JSlider(JSlider.VERTICAL, 0, 1000, 100);
        delaySlider.setMajorTickSpacing(250);
        delaySlider.setMinorTickSpacing(50);
        delaySlider.setPaintTicks(true);
        delaySlider.setPaintLabels(true);
        delaySlider.setLabelTable(labelTable3);
        delaySlider.addChangeListener(this);                
        delaySlider.addFocusListener(this);
        delaySlider.setToolTipText(
          effect.translator.translate(new LongArrayStringDecoder(new long[] {
            -8151823424375634300L, 2495957399929377258L, 2623429365734452738L, 8804576783321710774L, 113304117439368089L }
          ).toString())
        );
        c.gridy = 2;
        // Only the slider row gets weighty and vertical fill, so it stretches to the column height
        // while the label and field keep their size.
        c.weighty = 1.0;
        c.fill = GridBagConstraints.VERTICAL;
        gridbag.setConstraints(delaySlider, c);
        tmpPanel.add(delaySlider);
        
        // Add panel to main
        mainC.gridx = 1;
        mainC.gridy = 0;
        mainC.weightx = 0.0;
        mainC.weighty = 1.0;
        mainC.insets.top = 0;
        mainC.insets.left = 5;
        mainGridbag.setConstraints(tmpPanel, mainC);
        mainPanel.add(tmpPanel);        
        
        //
        // Build the button panel
        //        

        // Build the panel
        tmpPanel = new JPanel();             
        gridbag = new GridBagLayout();
        c = new GridBagConstraints();
        tmpPanel.setLayout(gridbag);
        
        // Delete Echo button        
        deleteButton = new JButton(effect.translator.translate(new LongArrayStringDecoder(new long[] {
          5427376533038147991L, 8185430815962380995L }).toString()));
        // The delete action refuses index 0 and the last index, and otherwise removes the selected
        // echo.
        deleteButton.addActionListener(this);
        deleteButton.setToolTipText(
          effect.translator.translate(new LongArrayStringDecoder(new long[] {
            1203057743187425512L, 5320753376672006925L, 1008786464375047094L, -124376183696564802L, -4726014145781136420L, 7157279559956831635L }
          ).toString())
        );
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;        
        gridbag.setConstraints(deleteButton, c);
        tmpPanel.add(deleteButton);
                                                                       
        // Clear button
        clearButton = new JButton(effect.translator.translate(new LongArrayStringDecoder(new long[] {
          5602978400261057864L, 119310455776002569L, 5913644706353003640L }).toString()));
        // The clear action removes every echo between the first and the last and selects echo 0.
        clearButton.addActionListener(this);
        clearButton.setToolTipText(
          effect.translator.translate(new LongArrayStringDecoder(new long[] {
            -86821919985682677L, -169098386627165155L, 519568687252709092L, -7016932291902693823L, -3134762514801787405L, 2123946933699995430L, -3054661646764600388L }
          ).toString())
        );
        c.gridy = 1;
        c.insets.top = 5;
        gridbag.setConstraints(clearButton, c);
        tmpPanel.add(clearButton); 
            
        // Add empty panel to force button position
        JPanel xx = new JPanel();
        c.gridy = 2;
        c.weighty = 1.0;
        gridbag.setConstraints(xx, c);
        tmpPanel.add(xx);
                
        // Add panel to main
        mainC.gridy = 1;
        // Because a row takes the largest weighty of its cells, this 1.0 makes row 1 share spare
        // height with row 0, even though the position strip in the same row has weighty 0.
        mainC.weighty = 1.0;
        mainC.insets.top = 5;
        mainGridbag.setConstraints(tmpPanel, mainC);
        mainPanel.add(tmpPanel);

        //
        // Build the decay panel
        //           
               
        // Build the panel
        tmpPanel = new JPanel();             
        gridbag = new GridBagLayout();
        c = new GridBagConstraints();
        tmpPanel.setLayout(gridbag);
        
        // Build the decay graph panel
        graphPanel = new EchoDecayPanel(this, effect);        
        // On the decay tab, the decay graph fills column 0 and the gain controls sit in a narrow
        // column 1 of the same grid.
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTHWEST;            
        gridbag.setConstraints(graphPanel, c);
        tmpPanel.add(graphPanel);                
                        
        // Build the gain panel
        JPanel inteTmpPanel = new JPanel();             
        GridBagLayout inteGridBag = new GridBagLayout();
        GridBagConstraints inteC = new GridBagConstraints();
        inteTmpPanel.setLayout(inteGridBag);
        
        // Gain
        label = new JLabel(effect.translator.translate(new LongArrayStringDecoder(new long[] {
          -8250147211725918851L, -6977156789951189976L, -6414036847457922988L }).toString()));
        inteC.gridx = 0;
        inteC.gridy = 0;
        inteC.weightx = 1.0;
        inteC.weighty = 0;
        inteC.fill = GridBagConstraints.BOTH;
        inteC.anchor = GridBagConstraints.NORTHWEST;
        inteGridBag.setConstraints(label, inteC);
        inteTmpPanel.add(label);            
                
        // Gain Field
        gainField = new JTextField(3);
        // The gain field commits on Enter and on focus loss, like the other fields, and also takes
        // a mouse listener so its popup can reach automation slot 0.
        gainField.addFocusListener(this);	
        gainField.addActionListener(this);								
        gainField.setToolTipText(effect.translator.translate(new LongArrayStringDecoder(new long[] {
          -8035895879059776066L, 6067217371354227014L, -5966120446607682907L, -281702921943630648L, 7825799109420512938L, -6745178647427232273L }
        ).toString()));
        gainField.addMouseListener(this);							
        inteC.gridy = 1;
        inteC.insets.top = 5;								
        inteGridBag.setConstraints(gainField , inteC);
        inteTmpPanel.add(gainField);
        	          
        // Gain slider        
        Hashtable labelTable4 = new Hashtable();
        labelTable4.put(new Integer(0), new SmallLabel("0"));
        labelTable4.put(new Integer(20), new SmallLabel("20"));
        labelTable4.put(new Integer(40), new SmallLabel("40"));
        labelTable4.put(new Integer(60), new SmallLabel("60"));
        labelTable4.put(new Integer(80), new SmallLabel("80"));
        labelTable4.put(new Integer(100), new SmallLabel("100"));
        
        // Gain is shown as a percentage from 0 to 100 while the effect stores decay as a fraction.
        // Handlers divide by 100 on the way in and updateData multiplies by 100 on the way out, so
        // a decay of 0.35 shows as 35.
        gainSlider = 
          new JSlider(JSlider.VERTICAL, 0, 100, 100);
        gainSlider.setMajorTickSpacing(20);
        gainSlider.setMinorTickSpacing(4);
        gainSlider.setPaintTicks(true);
        gainSlider.setPaintLabels(true);
        gainSlider.setLabelTable(labelTable4);
        // The slider has both a change listener for live edits and a mouse listener for the
        // automation popup.
        gainSlider.addChangeListener(this);                
        gainSlider.addFocusListener(this);
        gainSlider.setToolTipText(
          effect.translator.translate(new LongArrayStringDecoder(new long[] {
            -8035895879059776066L, 6067217371354227014L, -5966120446607682907L, -281702921943630648L, 7825799109420512938L, -6745178647427232273L }
          ).toString())
        );	
        gainSlider.addMouseListener(this);	
        inteC.gridy = 2;
        inteC.weighty = 1.0;
        inteGridBag.setConstraints(gainSlider, inteC);
        inteTmpPanel.add(gainSlider);
        
        // Add panel to main
        c.gridx = 1;
        c.weightx = 0.0;
        c.insets.left = 5;              
        gridbag.setConstraints(inteTmpPanel, c);
        tmpPanel.add(inteTmpPanel);
        // Kept under its own name because tmpPanel is reused for the mix tab before the tabs are
        // added.
        JPanel decayPanel = tmpPanel;

        //
        // Build the mix panel
        //

        // Build the panel
        tmpPanel = new JPanel();             
        // On the mix tab, the dry controls take column 0 and the wet controls column 1, each as
        // label, field and vertical slider down rows 0 to 2, with a filler panel in column 2.
        gridbag = new GridBagLayout();
        c = new GridBagConstraints();
        tmpPanel.setLayout(gridbag);

        // Dry level
        label = new JLabel(effect.translator.translate(new LongArrayStringDecoder(new long[] {
          4609681695729661987L, -7821912689760891450L }).toString()));
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        // These insets stay on c for the dry field and slider, and the wet column below adds a
        // right inset on top of them.
        c.insets.left = 5;
        c.insets.top = 5;
        gridbag.setConstraints(label, c);
        tmpPanel.add(label);         
                                                    					
        // Dry field
        dryMixField = new JTextField(6);
        dryMixField.setToolTipText(
          effect.translator.translate(new LongArrayStringDecoder(new long[] {
            -8813849804855657815L, -2569149120516594666L, -2886245735083546771L }
          ).toString())
        );	
        // Dry and wet fields both commit on Enter and on focus loss, and their mouse listeners let
        // showPopup offer automation slots 2 and 3.
        dryMixField.addActionListener(this);                		
        dryMixField.addFocusListener(this);
        dryMixField.addMouseListener(this);
        c.gridy = 1;
        gridbag.setConstraints(dryMixField , c);
        tmpPanel.add(dryMixField);
                
        // Dry slider
        Hashtable labelTable5 = new Hashtable();
        labelTable5.put(new Integer(0), new SmallLabel("0"));
        labelTable5.put(new Integer(20), new SmallLabel("20"));
        labelTable5.put(new Integer(40), new SmallLabel("40"));
        labelTable5.put(new Integer(60), new SmallLabel("60"));
        labelTable5.put(new Integer(80), new SmallLabel("80"));
        labelTable5.put(new Integer(100), new SmallLabel("100"));
                
        // Dry and wet levels are percentages, like gain, so a typed 80 reaches setDryMix as 0.8.
        dryMixSlider = 
          new JSlider(JSlider.VERTICAL, 0, 100, 100);
        dryMixSlider.setMajorTickSpacing(20);
        dryMixSlider.setMinorTickSpacing(5);
        dryMixSlider.setPaintTicks(true);
        dryMixSlider.setPaintLabels(true);
        dryMixSlider.setLabelTable(labelTable5);                
        dryMixSlider.setToolTipText(
          effect.translator.translate(new LongArrayStringDecoder(new long[] {
            -8813849804855657815L, -2569149120516594666L, -2886245735083546771L }
          ).toString())
        );        
        dryMixSlider.addChangeListener(this);
        dryMixSlider.addFocusListener(this);
        dryMixSlider.addMouseListener(this);        
        c.gridy = 2;
        c.weighty = 1.0;
        // The bottom inset is set only for the slider row and is cleared again before the wet
        // label is placed.
        c.insets.bottom = 5;
        gridbag.setConstraints(dryMixSlider, c);
        tmpPanel.add(dryMixSlider);
        
        // Wet level
        label = new JLabel(effect.translator.translate(new LongArrayStringDecoder(new long[] {
          4232350357398654438L, -1056492197230039016L }).toString()));
        c.gridx = 1;
        c.gridy = 0;
        c.weighty = 0;
        c.insets.bottom = 0;
        // This right inset stays set for the wet field and slider too.
        c.insets.right = 5;
        gridbag.setConstraints(label, c);
        tmpPanel.add(label); 
 
        // Wet Field
        wetMixField = new JTextField(6);
        wetMixField.setToolTipText(
          effect.translator.translate(new LongArrayStringDecoder(new long[] {
            -1101734229110633275L, 5759325182379819598L, 8596763271355329208L }
          ).toString())
        );	
        wetMixField.addActionListener(this);                
        wetMixField.addFocusListener(this);
        wetMixField.addMouseListener(this);
        c.gridy = 1;
        gridbag.setConstraints(wetMixField , c);
        tmpPanel.add(wetMixField);            
 
        // Wet slider
        wetMixSlider = 
          new JSlider(JSlider.VERTICAL, 0, 100, 100);
        wetMixSlider.setMajorTickSpacing(20);
        wetMixSlider.setMinorTickSpacing(5);
        wetMixSlider.setPaintTicks(true);
        wetMixSlider.setPaintLabels(true); 
        // Reuses the dry slider's label table, since both sliders share the 0 to 100 range with a
        // mark every 20.
        wetMixSlider.setLabelTable(labelTable5);             
        wetMixSlider.setToolTipText(
          effect.translator.translate(new LongArrayStringDecoder(new long[] {
            -1101734229110633275L, 5759325182379819598L, 8596763271355329208L }
          ).toString())
        );	 
        wetMixSlider.addChangeListener(this);
        wetMixSlider.addFocusListener(this);         
        wetMixSlider.addMouseListener(this);
        c.gridy = 2;
        c.weighty = 1.0;
        c.insets.bottom = 5;
        gridbag.setConstraints(wetMixSlider, c);
        tmpPanel.add(wetMixSlider); 
        
        // Add filler space
        JPanel emp = new JPanel();
        // The filler in column 2 takes all extra width through weightx 1.0, so the two level
        // columns stay at the left.
        c.gridx = 2;
        c.weightx = 1.0;
        gridbag.setConstraints(emp, c);
        tmpPanel.add(emp);
                      
        // Add into Tabbed Pane
        tabs = new JTabbedPane();
        // The tabs are added in the order main, decay, mix, giving indexes 0, 1 and 2. FocusPolicy
        // chooses its control lists by these indexes.
        tabs.add(
          effect.translator.translate(new LongArrayStringDecoder(new long[] {
            -8060722518955209214L, 1464763517739685312L }).toString()), 
          mainPanel);	
        tabs.add(
          effect.translator.translate(new LongArrayStringDecoder(new long[] {
            4463518840197210301L, 7107319469315720963L }).toString()), 
          decayPanel);

        tabs.add(
          effect.translator.translate(new LongArrayStringDecoder(new long[] {
            565264251231921873L, -6865499414954352523L }).toString()), 
          tmpPanel);
        // The tabbed pane is the only child added directly to this panel.
        add(tabs);        

        // Create the Automation popup menu
        popupMenu = new JPopupMenu();
        // The popup holds two items, and showPopup makes exactly one of them visible according to
        // whether the chosen automation is active.
        enableItem = popupMenu.add(
          effect.translator.translate(new LongArrayStringDecoder(new long[] {
            1034803758684860771L, 4209646436023784365L, 683783342693354562L }).toString()));
        enableItem.addActionListener(this);
        disableItem = popupMenu.add(
          effect.translator.translate(new LongArrayStringDecoder(new long[] {
            -5777802930370123489L, -4800707568967915401L, -1141421118009138051L, 2471609691690518909L }).toString()));
        disableItem.addActionListener(this);
        // automation stays null until showPopup picks one. The enable and disable items can only
        // be reached through that popup.
        automation = null;
        
        // Remember the effect
        this.effect = effect;	    
        // Echo 0 is selected first, which is why the time controls start disabled and updateData
        // keeps them so.
        selectedEcho = 0;
                
        // Install the focus traversal policy
        setFocusTraversalPolicy(new FocusPolicy(this));
        
        // Update display
        updateData();
    }
	
    /**
     *  Handles events from the text fields, buttons and menu items.
     *
     *@param  event  The action event
     */	
    public void actionPerformed(ActionEvent event) 
    { 
        // Handle trigger time changes
        if (event.getSource() == timeField)
        {
            // Enter in the time field parses the text as a float and truncates it toward zero, so
            // 12.7 becomes time 12, then checks it against 0..effect.tapCount. A bad value is not
            // reported here. Instead focus moves away, which fires focusLost on the field, and
            // that path shows the error dialog and pulls focus back.
            int newTime;
                    
            try
            {
                newTime = (int)Float.parseFloat(timeField.getText());
                
                if ((newTime < 0) || (newTime > effect.tapCount))
                {
                    // A disabled slider cannot take focus, so the delay field is used instead when
                    // the time slider is off.
                    if (timeSlider.isEnabled())
                        timeSlider.grabFocus();
                    else
                        delayField.grabFocus();                                                                     
                }
                else
                {	
                    // Valid values go to the selected echo with false as the last argument. When
                    // focus later leaves the field, focusLost passes the value then shown with
                    // true.
                    effect.setTapDelay(
                      newTime,
                      selectedEcho,
                      false);
                      
                    // updateData rewrites every control from the effect, so the field now shows
                    // what setTapDelay actually stored.
                    updateData();                
                }
            }
            catch (NumberFormatException e)
            {
                if (timeSlider.isEnabled())
                    timeSlider.grabFocus();
                else
                    delayField.grabFocus();                                                                                                         
            }
        }
        else if (event.getSource() == delayField)
        {
            float newDelay;
                    
            try
            {
                // Delay text is used as a float without scaling and must lie in 0..1000, the range
                // of delaySlider. It is written with setTapLevel for the selected echo.
                newDelay = Float.parseFloat(delayField.getText());
                
                if ((newDelay < 0.0F) || (newDelay > 1000.0F))
                {
                    delaySlider.grabFocus();                                                                     
                }
                else
                {	
                    effect.setTapLevel(
                       newDelay,
                       selectedEcho,
                       false);
                       
                    updateData();                
                }
            }
            catch (NumberFormatException e)
            {
                delaySlider.grabFocus();                                                                                                         
            }
        }
        
        // Handle gain changes
        else if (event.getSource() == gainField)
        {
            float newGain;
            
            try
            {
                // Gain text is a percentage, so 75 becomes 0.75, and only 0..100 as typed passes
                // the check.
                newGain = Float.parseFloat(gainField.getText()) / 100;
                
                if ((newGain < 0.0F) || (newGain > 1.0F))
                {
                    gainSlider.grabFocus();                                                                     
                }
                else
                {	
                    effect.setDecay(
                      newGain,
                      false);
                      
                    updateData();                
                }
            }
            catch (NumberFormatException e)
            {
                gainSlider.grabFocus();                                                                                                         
            }
        }
        
        // Handle spacing changes
        else if (event.getSource() == spacingField)
        {
            float newSpacing;
            
            try
            {
                // Spacing accepts 0..50 and is truncated to an int for setTapCount, so 7.9 sets 7.
                newSpacing = Float.parseFloat(spacingField.getText());
                
                if ((newSpacing < 0.0F) || (newSpacing > 50.0F))
                {
                    spacingSlider.grabFocus();                                                                     
                }
                else
                {	
                    effect.setTapCount(
                      (int)newSpacing,
                      false);
                      
                    updateData();                
                }
            }
            catch (NumberFormatException e)
            {
                spacingSlider.grabFocus();                                                                                                         
            }
        }    
                                    
        // Handle echo deletes
        else if (event.getSource() == deleteButton)
        {
            // The first echo (index 0) and the last (index numTaps - 1) cannot be deleted. An
            // error dialog is shown and nothing changes.
            if ((selectedEcho == 0) ||
                (selectedEcho == effect.numTaps - 1))
            {
                JOptionPane.showMessageDialog(
                                                this,
                                                
                                            effect.translator.translate(new LongArrayStringDecoder(new long[] {
                                              -2245657985455742464L, 3415019198575608337L, 6241128453709647007L, -664426686017890493L }
                                            ).toString()),
                                                
                                            effect.translator.translate(new LongArrayStringDecoder(new long[] {
                                              -6192101577767923906L, 5797132094381333620L }
                                            ).toString()),
                                                
                                            JOptionPane.ERROR_MESSAGE);
  
                return;
            }
        
           
            // selectedEcho is not changed here, so updateData shows whatever tap sits at that
            // index after the removal.
            effect.removeTap(
                       selectedEcho,
                       false);
            
            updateData();
        }
        
        // Handle global echo deletes
        else if (event.getSource() == clearButton)
        {
            // Delete every echo between first and last
            for (int s = effect.numTaps - 2; s > 0; s--)
            {
                // The loop counts down from numTaps - 2 to 1, so index 0 and the last index are
                // never passed, and each index still to remove is lower than the one just removed.
                // With 5 taps, s runs 3, 2, 1. The last argument is true on the first pass; on
                // later passes s is compared with numTaps as removeTap has left it.
                effect.removeTap(
                           s,
                           s == (effect.numTaps - 2));
            }
            
            // Reposition echo
            selectedEcho = 0;
            
            // Only the end taps remain, hence selectedEcho is reset to 0 just above; updateData
            // then disables the time controls.
            updateData();
        }
                
        // Handle Dry mix settings
        else if (event.getSource() == dryMixField)
        {
            float newVal;
            
            try
            {
                // Same percent scaling as gain: a typed 40 reaches setDryMix as 0.4.
                newVal = Float.parseFloat(dryMixField.getText()) / 100;
                
                if ((newVal < 0.0F) || 
                    (newVal > 1.0F))
                {
                    dryMixSlider.grabFocus();                                                                     
                }
                else
                {	
                    effect.setDryMix(newVal, false);                                                                  
                          
                    updateData();   
                }
            }
            catch (NumberFormatException e)
            {
                dryMixSlider.grabFocus();                                                                                                         
            }
        }
        
        // Handle Wet mix settings
        else if (event.getSource() == wetMixField)
        {
            float newVal;
            
            try
            {
                // Same checks and scaling as the dry field, written with setWetMix.
                newVal = Float.parseFloat(wetMixField.getText()) / 100;
                
                if ((newVal < 0.0F) || 
                    (newVal > 1.0F))
                {
                    wetMixSlider.grabFocus();                                                                     
                }
                else
                {	
                    effect.setWetMix(newVal, false);                                                                  
                          
                    updateData();   
                }
            }
            catch (NumberFormatException e)
            {
                wetMixSlider.grabFocus();                                                                                                         
            }
        }
        
        // Handle enable Automation
        else if (event.getSource()  == enableItem)
        {
            // Uses the automation chosen by the last showPopup call. This item is only visible in
            // that popup and only when the automation is inactive.
            automation.setIsActive(true);
        }
        
        // Handle disable Automation
        else if (event.getSource()  == disableItem)
        {
            // Turns the chosen automation off. showPopup shows this item only when the automation
            // is active.
            automation.setIsActive(false);
        }
    }
	
    /**
     *  Called when a component gains the focus.
     *
     *@param  event  The focus event
     */	
    public void focusGained(FocusEvent event) 
    {
        // Nothing for now     
    } 

    /**
     *  Called when the user traverses away from a text field or slider.
     *
     *@param  event  The focus event
     */	
    public void focusLost(FocusEvent event) 
    {
        // Handle trigger time changes
        if (event.getSource() == timeField)
        {
            // focusLost is the committing path for the text fields. It repeats the checks in
            // actionPerformed but reports bad input with an error dialog, grabs focus back into
            // the field, and calls updateData so the field shows the stored value again. Every
            // setter call here passes true as the last argument.
            int newTime;
                    
            try
            {
                newTime = (int)Float.parseFloat(timeField.getText());
                
                if ((newTime < 0) || (newTime > effect.tapCount))
                {
                    // The range message is built from translated pieces with the numeric bounds
                    // inserted. For time the upper bound is effect.tapCount at the moment of the
                    // check, so raising spacing widens the accepted times.
                    JOptionPane.showMessageDialog(
                        this,
                        effect.translator.translate(new LongArrayStringDecoder(new long[] {
                          -1488508358250638117L, 4930875226413325907L, 8496973190439209165L, 7767464003964676484L, 4470998214362887859L }).toString()) +
                        " 0 " +
                        effect.translator.translate(new LongArrayStringDecoder(new long[] {
                          491837066222611022L, 5810130618324280522L }).toString()) +
                        " " +
                        effect.tapCount,
                        effect.translator.translate(new LongArrayStringDecoder(new long[] {
                          -9193363165285315239L, -1585965758207567719L }).toString()), 
                        JOptionPane.ERROR_MESSAGE);  
                    
                    // updateData replaces the rejected text with the stored time, so the field
                    // regains focus holding a value the effect accepted.
                    timeField.grabFocus();
                    updateData();
                }
                else
                {	
                    effect.setTapDelay(
                      newTime,
                      selectedEcho,
                      true);
                      
                    updateData();                
                }
            }
            catch (NumberFormatException e)
            {
                // Text that Float.parseFloat cannot read gets a separate message under the same
                // dialog title as the range error.
                JOptionPane.showMessageDialog(
                    this,
                   effect.translator.translate(new LongArrayStringDecoder(new long[] {
                     -8815990025439667567L, 3236633105094173803L, -4527637844346866811L,
                     7633433101949060775L, 8110237259030098446L }).toString()),
                   effect.translator.translate(new LongArrayStringDecoder(new long[] {
                     -9193363165285315239L, -1585965758207567719L }).toString()),
                   JOptionPane.ERROR_MESSAGE);
                
                timeField.grabFocus();
                updateData();               
            }
        }
        else if (event.getSource() == delayField)
        {
            float newDelay;
                    
            try
            {
                // Delay is checked against the fixed 0..1000 range, which is also the number
                // placed in the message.
                newDelay = Float.parseFloat(delayField.getText());
                
                if ((newDelay < 0.0F) || (newDelay > 1000.0F))
                {
                    JOptionPane.showMessageDialog(
                        this,
                    effect.translator.translate(new LongArrayStringDecoder(new long[] {
                      -1488508358250638117L, 4930875226413325907L, 8496973190439209165L, 7767464003964676484L, 4470998214362887859L }
                    ).toString()) +
                    " 0 " +
                    effect.translator.translate(new LongArrayStringDecoder(new long[] {
                      491837066222611022L, 5810130618324280522L }
                    ).toString()) +
                    " 1000",
                    effect.translator.translate(new LongArrayStringDecoder(new long[] {
                      -9193363165285315239L, -1585965758207567719L }
                    ).toString()), 
                    JOptionPane.ERROR_MESSAGE);  
                    
                    delayField.grabFocus();
                    updateData();
                }
                else
                {	
                    effect.setTapLevel(
                      newDelay,
                      selectedEcho,
                      true);
                      
                    updateData();                
                }
            }
            catch (NumberFormatException e)
            {
                JOptionPane.showMessageDialog(
                    this,
                   effect.translator.translate(new LongArrayStringDecoder(new long[] {
                     -8815990025439667567L, 3236633105094173803L, -4527637844346866811L,
                     7633433101949060775L, 8110237259030098446L }
                  ).toString()),
                  effect.translator.translate(new LongArrayStringDecoder(new long[] {
                    -9193363165285315239L, -1585965758207567719L }
                  ).toString()),
                  JOptionPane.ERROR_MESSAGE);
                
                delayField.grabFocus();
                updateData();               
            }
        }                
        
        // Handle gain changes
        else if (event.getSource() == gainField)
        {
            float newGain;
            
            try
            {
                // Gain is divided by 100 before the check, so the message states the typed range,
                // 0 to 100, not 0 to 1.
                newGain = Float.parseFloat(gainField.getText()) / 100;
                
                if ((newGain < 0.0F) || (newGain > 1.0F))
                {
                    JOptionPane.showMessageDialog(
                        this,
                        effect.translator.translate(new LongArrayStringDecoder(new long[] {
                          -1488508358250638117L, 4930875226413325907L, 8496973190439209165L, 7767464003964676484L, 4470998214362887859L }
                        ).toString()) +
                        " 0 " +
                        effect.translator.translate(new LongArrayStringDecoder(new long[] {
                          491837066222611022L, 5810130618324280522L }
                        ).toString()) +
                        " 100",
                       effect.translator.translate(new LongArrayStringDecoder(new long[] {
                         -9193363165285315239L, -1585965758207567719L }
                       ).toString()),
                       JOptionPane.ERROR_MESSAGE);  

                    gainField.grabFocus();
                    updateData();
                }
                else
                {	
                    effect.setDecay(
                      newGain,
                      true);
                      
                    updateData();                
                }
            }
            catch (NumberFormatException e)
            {
                JOptionPane.showMessageDialog(
                  this,
                  effect.translator.translate(new LongArrayStringDecoder(new long[] {
                    -8815990025439667567L, 3236633105094173803L, -4527637844346866811L,
                    7633433101949060775L, 8110237259030098446L }
                  ).toString()),
                  effect.translator.translate(new LongArrayStringDecoder(new long[] {
                    -9193363165285315239L, -1585965758207567719L }
                  ).toString()),
                  JOptionPane.ERROR_MESSAGE);

                gainField.grabFocus();
                updateData();               
            }
        }
        
        // Handle spacing changes
        else if (event.getSource() == spacingField)
        {
            float newSpacing;
            
            try
            {
                // The spacing, dry and wet errors share a range message and dialog title that
                // differ from those used for time, delay and gain.
                newSpacing = Float.parseFloat(spacingField.getText());
                
                if ((newSpacing < 0.0F) || (newSpacing > 50.0F))
                {                    
                    JOptionPane.showMessageDialog(
                        this,
                        effect.translator.translate(new LongArrayStringDecoder(new long[] {
                          257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L }
                        ).toString()) +
                        " 0 " +
                        effect.translator.translate(new LongArrayStringDecoder(new long[] {
                          6843002327063790989L, 2536880651470991020L }
                        ).toString()) +
                        " 50",
                        effect.translator.translate(new LongArrayStringDecoder(new long[] {
                          -832321977300731423L, -5151116108266720965L }
                        ).toString()),
                        JOptionPane.ERROR_MESSAGE);  

                    // Here updateData runs before grabFocus, the reverse of most other branches.
                    // Both finish before the handler returns, so the field ends up focused and
                    // holding the stored value.
                    updateData();
                    spacingField.grabFocus();
                }
                else
                {	
                    effect.setTapCount(
                      (int)newSpacing,
                      true);
                      
                    updateData();                
                }
            }
            catch (NumberFormatException e)
            {
                JOptionPane.showMessageDialog(
                  this,
                  effect.translator.translate(new LongArrayStringDecoder(new long[] {
                    -8815990025439667567L, 3236633105094173803L, -4527637844346866811L,
                    7633433101949060775L, 8110237259030098446L }
                  ).toString()),
                  effect.translator.translate(new LongArrayStringDecoder(new long[] {
                    -832321977300731423L, -5151116108266720965L }
                  ).toString()),
                  JOptionPane.ERROR_MESSAGE);

                spacingField.grabFocus();
                updateData();               
            }
        }
        
        // Handle Dry mix settings
        else if (event.getSource() == dryMixField)
        {
            float newVal;
            
            try
            {
                // A typed 55 is stored as 0.55 through setDryMix with true.
                newVal = Float.parseFloat(dryMixField.getText()) / 100;
                
                if ((newVal < 0.0F) || 
                    (newVal > 1.0F))
                {
                    JOptionPane.showMessageDialog(
                        this,
                        effect.translator.translate(new LongArrayStringDecoder(new long[] {
                          257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L }
                        ).toString()) +
                        " 0 " +
                        effect.translator.translate(new LongArrayStringDecoder(new long[] {
                          6843002327063790989L, 2536880651470991020L }
                        ).toString()) +
                        " 100",
                        effect.translator.translate(new LongArrayStringDecoder(new long[] {
                          -832321977300731423L, -5151116108266720965L }
                        ).toString()),
                        JOptionPane.ERROR_MESSAGE);  
                    
                    dryMixField.grabFocus();
                    updateData();
                }
                else
                {	
                    effect.setDryMix(newVal, true);                                                                  
                          
                    updateData();   
                }
            }
            catch (NumberFormatException e)
            {
                JOptionPane.showMessageDialog(
                  this,
                   effect.translator.translate(new LongArrayStringDecoder(new long[] {
                     -8815990025439667567L, 3236633105094173803L, -4527637844346866811L,
                     7633433101949060775L, 8110237259030098446L }
                   ).toString()),
                   effect.translator.translate(new LongArrayStringDecoder(new long[] {
                     -832321977300731423L, -5151116108266720965L }
                   ).toString()),
                   JOptionPane.ERROR_MESSAGE);

                updateData();               
                dryMixField.grabFocus();
            }
        }
        
        // Handle Wet mix settings
        else if (event.getSource() == wetMixField)
        {
            float newVal;
            
            try
            {
                // The wet field follows the dry field step for step, with setWetMix.
                newVal = Float.parseFloat(wetMixField.getText()) / 100;
                
                if ((newVal < 0.0F) || 
                    (newVal > 1.0F))
                {
                    JOptionPane.showMessageDialog(
                        this,
                        effect.translator.translate(new LongArrayStringDecoder(new long[] {
                          257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L }
                        ).toString()) +
                        " 0 " +
                       effect.translator.translate(new LongArrayStringDecoder(new long[] {
                         6843002327063790989L, 2536880651470991020L }
                       ).toString()) +
                        " 100",
                        effect.translator.translate(new LongArrayStringDecoder(new long[] {
                          -832321977300731423L, -5151116108266720965L }
                        ).toString()),
                        JOptionPane.ERROR_MESSAGE); 
                    
                    wetMixField.grabFocus();
                    updateData();
                }
                else
                {	
                    effect.setWetMix(newVal, true);                                                                  
                          
                    updateData();   
                }
            }
            catch (NumberFormatException e)
            {
                JOptionPane.showMessageDialog(
                  this,
                  effect.translator.translate(new LongArrayStringDecoder(new long[] {
                    -8815990025439667567L, 3236633105094173803L, -4527637844346866811L,
                    7633433101949060775L, 8110237259030098446L }
                       ).toString()),
                       effect.translator.translate(new LongArrayStringDecoder(new long[] {
                         -832321977300731423L, -5151116108266720965L }
                       ).toString()),
                       JOptionPane.ERROR_MESSAGE);
                updateData();               
                wetMixField.grabFocus();
            }
        }
        
        // Handle slider changes
        else if (event.getSource() == timeSlider)
        {
            // The slider branches run when a slider itself loses focus and write its current value
            // with true. Only this time branch follows with updateData.
            effect.setTapDelay(
              timeSlider.getValue(),
              selectedEcho,
              true);
              
            updateData(); 
        }
        else if (event.getSource() == gainSlider) 
        {
            // The third argument matches each control's scale elsewhere in this panel: 100.0f
            // where stateChanged divides the slider value by 100, and 1.0f for delay, which is
            // written unscaled.
            effect.setDecay(
               SliderValue.kept(gainSlider, effect.decay, 100.0f),
               true); 
        }
        else if (event.getSource() == delaySlider)
        {
            effect.setTapLevel(
               SliderValue.kept(delaySlider, effect.getTapLevel(selectedEcho), 1.0f),
               selectedEcho,
               true);
        }        
        else if (event.getSource() == spacingSlider)
        {
            // Spacing writes the raw slider value with no scaling, as in stateChanged.
            effect.setTapCount(
              spacingSlider.getValue(),
              true);
        }                    
        else if (event.getSource() == dryMixSlider)
        {
            effect.setDryMix(SliderValue.kept(dryMixSlider, effect.dryMix, 100.0f), true);
        }
        else if (event.getSource() == wetMixSlider)
        {
           effect.setWetMix(SliderValue.kept(wetMixSlider, effect.wetMix, 100.0f), true);                                                                 
        }            
    }
	
    /**
    *  Handles events from the sliders.
    *
    *@param  event  The change event
    */	
    public void stateChanged(ChangeEvent event)
    {
        // A JSlider fires a ChangeEvent for every value change, including the setValue calls in
        // updateData and the mouse handlers. The hasFocus checks let only changes on the slider
        // the user is working with reach the effect. Without them, updateData would write each
        // displayed value straight back and then call itself again.
        if (event.getSource() == timeSlider)
        {
            if (timeSlider.hasFocus())                                                                     
            {                
                // Live changes pass false as the last argument; the value is passed again with
                // true from focusLost when the slider loses focus.
                effect.setTapDelay(
                  timeSlider.getValue(),
                  selectedEcho,
                  false);
            
                updateData();
            }
        }        
        else if (event.getSource() == delaySlider)
        {
            if (delaySlider.hasFocus())                                                                     
            {                
                // The delay slider value is used unscaled, from 0 to 1000.
                effect.setTapLevel(
                  (float)delaySlider.getValue(),
                  selectedEcho,
                  false);
            
                updateData();
            }
        }
        else if (event.getSource() == gainSlider)
        {
            if (gainSlider.hasFocus())                                                                     
            {                
                // The gain slider runs 0..100 and is divided by 100, so a knob at 60 sets decay to
                // 0.6.
                effect.setDecay(
                  (float)gainSlider.getValue() / 100,
                  false);
            
                updateData();
            }
        }
        else if (event.getSource() == spacingSlider)
        {
            if (spacingSlider.hasFocus())                                                                     
            {                
                // Spacing is passed unscaled, and changing it also changes the upper bound
                // accepted for the time field.
                effect.setTapCount(
                  spacingSlider.getValue(),
                  false);
            
                updateData();
            }
        }                
        else if (event.getSource() == dryMixSlider)
        {
            if (dryMixSlider.hasFocus())                                                                     
            {                
                // Dry and wet sliders use the same percent-to-fraction step as gain.
                effect.setDryMix((float)dryMixSlider.getValue() / 100, false);
            
                updateData();
            }
        }
        else if (event.getSource() == wetMixSlider)
        {
            if (wetMixSlider.hasFocus())                                                                     
            {                
                effect.setWetMix((float)wetMixSlider.getValue() / 100, false);
            
                updateData();
            }
        }       
    }
    
    /**
     *  Shows the Automation popup menu when a mouse event is a
     *  right button popup trigger on an automated field or slider.
     *
     *@param event The mouse event
     */
    private void showPopup(MouseEvent event)
    {
        // Exit if not right button
        if (! SwingUtilities.isRightMouseButton(event))
            return;
            
        // Exit if not a popup trigger event
        if (! event.isPopupTrigger())
            return;
            
        // Pick the Automation of the field or slider, exit for any other component
        if ((event.getSource() == gainField) || (event.getSource() == gainSlider))
        {
            // The checks above require both the right button and isPopupTrigger. Platforms raise
            // the trigger on press or on release, so showPopup is called from both mousePressed
            // and mouseReleased. Automation slots are picked by index: 0 for gain, 1 for spacing,
            // 2 for dry and 3 for wet. Time, delay, the buttons and the canvas have no slot, so
            // the method returns for them.
            automation = effect.getAutomation(0);
        }            
        else if ((event.getSource() == spacingField) || (event.getSource() == spacingSlider))
        {
            automation = effect.getAutomation(1);
        }            
        else if ((event.getSource() == dryMixField) || (event.getSource() == dryMixSlider))
        {
            automation = effect.getAutomation(2);
        }
        else if ((event.getSource() == wetMixField) || (event.getSource() == wetMixSlider))
        {
            automation = effect.getAutomation(3);
        }
        else
            return;            
            
        // Display the popup
        enableItem.setVisible(! automation.getIsActive());
        // Exactly one of the two items is visible, matching the automation's current state, so the
        // menu offers only the change that applies.
        disableItem.setVisible(automation.getIsActive());
        // getX and getY are in the clicked component's coordinates, so passing that component as
        // invoker places the popup at the mouse.
        popupMenu.show(
        (Component)event.getSource(), // hook into this component's event system
          event.getX(), 
          event.getY());        
    }
    
    /**
     * Invoked when the mouse button has been released on a component.
     */				
    public void mouseReleased(MouseEvent event) 
    {
        // Forwards every release. showPopup itself drops events that are not a right-button popup
        // trigger on an automated control.
        showPopup(event);
    }
    
    /**
     * Invoked when a mouse button has been pressed on a component.
     */				
    public void mousePressed(MouseEvent event) 
    {   
        // Determine what component was selected
        if (event.getSource() == envelopeCanvas) 
        {     
            // Time runs 0..50 across the width to the right of leftMargin. With width 520 and
            // leftMargin 20, horScalar is 50, and x 270 gives 5 * 250 / 50 = 25. Delay runs from
            // 1000 at y 16 down to 0 at height - 16. With height 232, verScalar is 40, and y 116
            // gives 1000 - 200 * 100 / 40 = 500.
            Rectangle bounds = envelopeCanvas.getBounds();
            float horScalar = (float)(bounds.width - envelopeCanvas.leftMargin)/10;
            float verScalar = (float)(bounds.height - 32)/5;
            
            float clickTime, clickDelay;
            // Unlike mouseClicked and mouseDragged, this delay is not clamped, so a press above y
            // 16 gives more than 1000. It feeds only display values that updateData replaces
            // below.
            clickDelay = 
          	  1000.0F - 200 * (event.getY() - 16) / verScalar;
              
            clickTime = (5 * (event.getX() - envelopeCanvas.leftMargin)) / horScalar;    
            // The time is rounded with DecimalRounder.roundTo at 0 places and cast to int, so it
            // can be compared with the whole-number tap times.
            int newEchoNum = (int)(DecimalRounder.roundTo(clickTime, 0));
            
            // A press only selects an existing echo whose time equals the rounded press time. A
            // press between echoes changes nothing here; mouseClicked handles adding one.
            for (int e = 0; e < effect.numTaps; e++)
            {
              	if (newEchoNum == effect.getTapDelay(e))
              	{
              	    selectedEcho = e;

                    // updateData just below reads the selected tap back from the effect, so the
                    // display ends on the tap's stored delay rather than the press height.
                    timeSlider.setValue(newEchoNum);
                    timeField.setText(Integer.toString(newEchoNum));
                    delaySlider.setValue((int)clickDelay);
                    delayField.setText(Integer.toString((int)clickDelay));
                    
                    updateData();
                    graphPanel.repaint();
                    envelopeCanvas.repaint();
                    // Stops at the first match, so if two taps share a time the lower index is
                    // selected.
                    return;
              	}
            }
        }       
        else
            showPopup(event);        
    }
    
    /**
     * Invoked when the mouse enters a component.
     */				
    public void mouseEntered(MouseEvent event) 
    {
        // Nothing for now
    }
    
    /**
     * Invoked when the mouse exits a component.
     */				
    public void mouseExited(MouseEvent event) 
    {
        // Nothing for now
    }
    
    /**
    * Invoked when the mouse has been clicked on a component.
    */				
    public void mouseClicked(MouseEvent event) 
    {
        // Determine what component was selected
        if (event.getSource() == envelopeCanvas) 
        {     
            // A click either moves the echo at the clicked time to the clicked delay or adds a new
            // echo there. It uses the same width and height scaling as mousePressed, so the worked
            // numbers there apply here too.
            Rectangle bounds = envelopeCanvas.getBounds();
            float horScalar = 
              (float)(bounds.width - envelopeCanvas.leftMargin)/10;
            float verScalar =
              (float)(bounds.height - 32)/5;
                                          
            float footTime, footDelay;
            // Same y-to-delay mapping as in mousePressed, held to 0..1000 as in mouseDragged.
            footDelay = 
              1000.0F - 200 * (event.getY() - 16) / verScalar;
            footDelay = Math.min(footDelay, 1000.0F);
            footDelay = Math.max(footDelay, 0.0F);
                
            footTime = (5 * (event.getX() - envelopeCanvas.leftMargin)) / horScalar;    
            int newEchoTime = (int)(DecimalRounder.roundTo(footTime, 0));
            // Time is only held at 0 from below. A click left of leftMargin gives a negative time
            // that becomes 0.
            newEchoTime = Math.max(newEchoTime, 0);
            
            for (int e = 0; e < effect.numTaps; e++)
            {
                // When an echo already has this time, its delay is set to the click height with
                // true and it becomes the selected echo; no tap is added.
                if (newEchoTime == effect.getTapDelay(e))
                {
                    // Move the echo to that point
                    effect.setTapLevel(
                      footDelay,
                      e,
                      true);
                      
                    // Update the sliders and text fields
                    selectedEcho = e;

                    timeSlider.setValue(newEchoTime);
                    timeField.setText(Integer.toString(newEchoTime));
                    delaySlider.setValue((int)footDelay);
                    delayField.setText(Integer.toString((int)footDelay));        
                    
                    // Update the global data   
                    updateData(); 
                    graphPanel.repaint();    
                    envelopeCanvas.repaint();                 
                   	// Returning here keeps the add-new-echo path below from also running for the
                   	// same click.
                   	return;
              	}
            }
            
           // No matching echo: add a new one at that point
           effect.addTap(
             newEchoTime, 
             footDelay,
             true);
             
           // The new echo's index is found again by its time, and the first match from index 0
           // wins. If none matches, selectedEcho keeps its previous value.
           for (int e = 0; e < effect.numTaps; e++)
           {
              if (newEchoTime == effect.getTapDelay(e))
              {
                  selectedEcho = e;
                  break;
              }
           }

           // Update the sliders and text fields                                
           timeSlider.setValue(newEchoTime);
           timeField.setText(Integer.toString(newEchoTime));
           delaySlider.setValue((int)footDelay);
           delayField.setText(Integer.toString((int)footDelay));
           
           // Update the global data   
           updateData(); 
           // updateData has already repainted both panels. These calls repeat the request after
           // the new echo has been selected.
           graphPanel.repaint();
           envelopeCanvas.repaint();                 
        }
    }
    
    /**
     * Invoked when the mouse has been moved on a component.
     */				
    public void mouseMoved(MouseEvent event) 
    {
        // Nothing for now
    }
    
    /**
     * Invoked when the mouse has been dragged on a component.
     */					
    public void mouseDragged(MouseEvent event) 
    {
        float moveTime, moveDelay;
        
        // Determine what component was selected
        if (event.getSource() == envelopeCanvas) 
        {     
            // The y value is first capped at the canvas height, then delay is held to 0..1000 and
            // time to 0..49. With height 232, dragging below the canvas to y 300 is read as y 232.
            // That gives 1000 - 200 * 216 / 40 = -80, which the clamp raises to 0.
            Rectangle bounds = envelopeCanvas.getBounds();
            float horScalar = 
              (float)(bounds.width - envelopeCanvas.leftMargin)/10; 
            float verScalar =
              (float)(bounds.height - 32)/5;	

            // Put limits on delay
            moveDelay = 
              1000.0F - 200 * (Math.min(event.getY(), bounds.height) - 16) / verScalar; 
            moveDelay = Math.min(moveDelay, 1000.0F);     
            moveDelay = Math.max(moveDelay, 0.0F);                                                                    
                        
            // Put limits on time
            moveTime = (5 * (event.getX() - envelopeCanvas.leftMargin)) / horScalar;  
            // The upper limit of 49 keeps a middle echo short of 50, the time pinned to the last
            // echo below, where updateData locks the time controls.
            moveTime = Math.min(moveTime, 49.0F);
            moveTime = Math.max(moveTime, 0.0F);                                                     
            
            if (selectedEcho == 0)
            {
                // Never let the first and last echos to change times
                moveTime = 0.0F;
            }
            else if (selectedEcho == effect.numTaps - 1)
            {
                // For the first and last echo nothing is written to the effect during a drag. Only
                // the time used for the lookup and the display is pinned, to 0 or 50.
                moveTime = 50.0F;
            }
            else
            {
                // Delete current echo value   
              effect.removeTap(
                selectedEcho,
                true);
          
              // A middle echo is moved by removing it, with true, and adding a tap at the
              // truncated time and new delay, with false, so every drag event changes the tap list
              // twice.
              effect.addTap(
                (int)(moveTime),
                moveDelay,
                false);
            }
            
            // Looks up the moved echo again by time and delay, because its index can change after
            // it is deleted and re-added. moveTime is truncated the same way as when it was
            // re-added, so the integer times match.
            for (int e = 0; e < effect.numTaps; e++)
            {
              if (((int)moveTime == effect.getTapDelay(e)) &&
                  (moveDelay == effect.getTapLevel(e)))
                {
                selectedEcho = e;
                break;
                }
            }
                                   
            // Update the sliders and text fields                                
            timeSlider.setValue((int)moveTime);
            // The sliders and fields are set from the drag values, not read back from the effect.
            // stateChanged ignores the ChangeEvents these setValue calls raise unless that slider
            // has focus.
            timeField.setText(Integer.toString((int)moveTime));
            delaySlider.setValue((int)moveDelay);
            delayField.setText(Integer.toString((int)moveDelay));                     
            // Only the envelope canvas is repainted while dragging. graphPanel and the other
            // controls refresh at the next updateData.
            envelopeCanvas.repaint();                 
        }    
    }
    
    /**
     *  Update the display 
     */
    public void updateData()
    {
        // Every shown value is read from the effect. Time and delay belong to the selected echo;
        // the rest are global. Fractions are scaled to percent and cast to int, which truncates,
        // so a wet mix of 0.756 shows as 75.
        timeSlider.setValue(effect.getTapDelay(selectedEcho));
        timeField.setText(Integer.toString(effect.getTapDelay(selectedEcho)));    
        delayField.setText(Integer.toString((int)effect.getTapLevel(selectedEcho)));
        delaySlider.setValue((int)effect.getTapLevel(selectedEcho));
        gainField.setText(Integer.toString((int)(100 * effect.decay)));
        gainSlider.setValue((int)(100 * effect.decay));                                             
        // Spacing is shown unscaled from effect.tapCount.
        spacingSlider.setValue(effect.tapCount);
        spacingField.setText(Integer.toString(effect.tapCount));                                              
        
        dryMixSlider.setValue((int)(100 * effect.dryMix));
        dryMixField.setText(Integer.toString((int)(100 * effect.dryMix)));
        
        wetMixSlider.setValue((int)(100 * effect.wetMix));
        wetMixField.setText(Integer.toString((int)(100 * effect.wetMix)));
    
        // Enable trigger time changes except on the first and last echo
        
        if ((selectedEcho == 0) || 
           (effect.getTapDelay(selectedEcho) == 50))
        {
          // The time controls are locked when echo 0 is selected or when the selected echo sits at
          // time 50, which mouseDragged pins for the last echo. FocusPolicy reads these enabled
          // states to skip the time controls.
          timeField.setEnabled(false);
          timeSlider.setEnabled(false);
        }
        else
        {
            timeField.setEnabled(true);
            timeSlider.setEnabled(true);
        }
        
        // Redraw our containers
        envelopeCanvas.repaint();  
        // Both graphic panels were given the effect at construction and are repainted here after
        // each change made through the controls.
        graphPanel.repaint();    
    }
	
	/**
	 *  Creates a new focus policy for the tabbed window.
	 */		
	class FocusPolicy extends ContainerOrderFocusTraversalPolicy
	{
		/**
		 * Keeps the owning panel so the traversal methods can read the current tab and its
		 * controls. The Container arguments they receive are not used.
		 */
		private BouncingEchoPanel panel;
				
		/**
		 * Private, but still reachable from the enclosing class, which creates the policy in its
		 * constructor.
		 */
		private FocusPolicy(BouncingEchoPanel panel)
		{
			super();
			this.panel = panel;
		}
		
	   public Component getDefaultComponent(Container con)
	   {
	   	  // The tabbed pane is the default component, so traversal starts on the tab strip
	   	  // whichever page is shown.
	   	  return panel.tabs;
	   }
	   
	   public Component getLastComponent(Container con)
	   {
	   	  // The last component of each cycle is the control just before the tabs going forward:
	   	  // the clear button on the main tab, the gain slider on the decay tab, and the wet slider
	   	  // on the mix tab.
	   	  if (panel.tabs.getSelectedIndex() == 0)
	   	  	return panel.clearButton;
	   	  else if (panel.tabs.getSelectedIndex() == 1)
	   	  	return panel.gainSlider;
	   	  else
	   	  	return panel.wetMixSlider;
	   }
	   
	   public Component getFirstComponent(Container con)
	   {
	   	  // The first component is the tabbed pane, the same as the default, so each page's cycle
	   	  // begins and ends at the tab strip.
	   	  return panel.tabs;
	   }
	   
	   public Component getComponentBefore(Container con, Component com)
	   {
		  // From effects portion
		  if (panel.tabs.getSelectedIndex() == 0)
		  {
              // This is the reverse of getComponentAfter for each tab. Any control not listed,
              // including one on a hidden page, leads back to the tabs.
              if (com == panel.clearButton)
                 return panel.deleteButton;
              else if (com == panel.deleteButton)
                 return panel.spacingSlider;
              else if (com == panel.spacingSlider)
                 return panel.spacingField; 
              else if (com == panel.spacingField)
              {
                 // With the time controls disabled, Shift-Tab from the spacing field skips to the
                 // delay slider. This branch checks timeSlider while getComponentAfter checks
                 // timeField; updateData enables and disables both together, so the two directions
                 // agree.
                 if (panel.timeSlider.isEnabled())
                     return panel.timeSlider; 
                   else
                     return panel.delaySlider;
              }
              else if (com == panel.timeSlider)
                 return panel.timeField; 
              else if (com == panel.timeField)
                 return panel.delaySlider;
              else if (com == panel.delaySlider)
                 return panel.delayField;
              else if (com == panel.delayField)
                 return panel.tabs;
              else if (com == panel.tabs)
                 return panel.clearButton;
              else
                 return panel.tabs;
           }
           else if (panel.tabs.getSelectedIndex() == 1)
           {
              // The decay tab cycle, read backwards, is gain slider, gain field, tabs.
              if (com == panel.gainSlider)
                 return panel.gainField; 
              else if (com == panel.gainField)
                 return panel.tabs;
              else if (com == panel.tabs)
                 return panel.gainSlider;
              else
                 return panel.tabs;
           }
           else
           {
              // The mix tab cycle, read backwards, is wet slider, wet field, dry slider, dry
              // field, tabs.
              if (com == panel.wetMixSlider)
                 return panel.wetMixField; 
              else if (com == panel.wetMixField)
                 return panel.dryMixSlider;
              else if (com == panel.dryMixSlider)
                 return panel.dryMixField;
              else if (com == panel.dryMixField)
                 return panel.tabs;
              else if (com == panel.tabs)
                 return panel.wetMixSlider;
              else
                 return panel.tabs;
           }
        }
	   
	   public Component getComponentAfter(Container con, Component com)
	   {
		  // From effects portion
		  if (panel.tabs.getSelectedIndex() == 0)
		  {
              // Forward order on the main tab is tabs, delay field, delay slider, the time field
              // and slider when enabled, spacing field and slider, delete and clear buttons, then
              // back to the tabs.
              if (com == panel.tabs)
                 return panel.delayField;
              else if (com == panel.delayField)
                 return panel.delaySlider; 
              else if (com == panel.delaySlider)
              {
                  // Skips both time controls when the selected echo has them disabled, going
                  // straight to the spacing field.
                  if (panel.timeField.isEnabled())
                     return panel.timeField;
                  else
                     return panel.spacingField;
              }
              else if (com == panel.timeField)
                 return panel.timeSlider;
              else if (com == panel.timeSlider)
                 return panel.spacingField;
              else if (com == panel.spacingField)
                 return panel.spacingSlider;
              else if (com == panel.spacingSlider)
                 return panel.deleteButton;
              else if (com == panel.deleteButton)
                 return panel.clearButton;
              else if (com == panel.clearButton)
                 return panel.tabs;
              else
                 return panel.tabs;
           }
           else if (panel.tabs.getSelectedIndex() == 1)
           {
              // The decay tab has only the gain field and slider between visits to the tab strip.
              if (com == panel.tabs)
                 return panel.gainField; 
              else if (com == panel.gainField)
                 return panel.gainSlider;
              else if (com == panel.gainSlider)
                 return panel.tabs;
              else
                 return panel.tabs;
           }
           else
           {
              // The mix tab visits the dry field and slider before the wet ones, then returns to
              // the tabs.
              if (com == panel.tabs)
                 return panel.dryMixField; 
              else if (com == panel.dryMixField)
                 return panel.dryMixSlider;
              else if (com == panel.dryMixSlider)
                 return panel.wetMixField;
              else if (com == panel.wetMixField)
                 return panel.wetMixSlider;
              else if (com == panel.wetMixSlider)
                 return panel.tabs;
              else
                 return panel.tabs;
           }
    }
  }
}
