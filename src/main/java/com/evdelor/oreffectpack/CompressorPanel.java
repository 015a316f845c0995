/*
 * Builds the multiband compressor editor and keeps its controls in step with a Compressor. The
 * constructor creates three CompressorControlsPanel band tabs and one BandFrequencyPanel crossover
 * tab. It installs a CompressorPanel$FocusPolicy that reads these package-visible fields, then
 * calls updateData to load every control from the compressor. stateChanged keeps selectedBand
 * equal to the selected tab, which the focus policy relies on. Mouse events passed to this
 * listener open a popup on gain, attack, release or crossover controls, and the one visible item
 * in it switches the matching Automation on or off through actionPerformed.
 */
package com.evdelor.oreffectpack;

import com.evdelor.oreffect.Automation;
import com.evdelor.oreffect.EffectPanelInterface;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.sound.sampled.AudioFormat;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// This class creates the compressor UI and handles user interactions

public class CompressorPanel extends JPanel implements EffectPanelInterface, ActionListener, MouseListener, ChangeListener {

    // crossover frequency panel
    BandFrequencyPanel envelopePanel;

    // Multiple band panels
    CompressorControlsPanel [] bandPanels;

    // Tabs for the bands
    JTabbedPane tabs;

    // Selected band panel index
    int selectedBand;

    // popup menu
    private JPopupMenu popupMenu;

    // Automation menu items
    private JMenuItem activateItem, deactivateItem;

    // Automation of selected parameter
    private Automation automation;

    // Compressor effect
    Compressor compressor;

    // True while updateData sets the controls, so the band panels ignore the slider changes
    boolean updating;

    // Compressor panel constructor
    public CompressorPanel( Compressor compressor, AudioFormat format ) {

        // Stored before the band panels are built, since each one receives this.compressor and the
        // popup labels use compressor.localizer.
        this.compressor = compressor;
        // Ititialise the component objects with individual panels
        bandPanels = new CompressorControlsPanel [3];
        // Each band panel gets its index 0 to 2, which matches both its tab position and the band
        // loop index used in updateData and showPopupMenu.
        bandPanels[0] = new CompressorControlsPanel( this, 0, this.compressor );
        bandPanels[1] = new CompressorControlsPanel( this, 1, this.compressor );
        bandPanels[2] = new CompressorControlsPanel( this, 2, this.compressor );
        envelopePanel = new BandFrequencyPanel( this );
        
        // Add the tabs with bandPanels and envelopePanel
        tabs = new JTabbedPane();
        // Tab order matters: tabs 0 to 2 must be the band panels and tab 3 the crossover panel,
        // because the focus policy treats any index below 3 as a band. Titles come from
        // LongArrayStringDecoder, and only the fourth goes through the localizer.
        tabs.add(new LongArrayStringDecoder( new long[] {5065456756107856253L,-5270651634810611867L} ).toString(), bandPanels[0]);
        tabs.add(new LongArrayStringDecoder( new long[] {-1926661749971758437L,7113891076104803489L,3373094300035536732L} ).toString(), bandPanels[1]);
        tabs.add(new LongArrayStringDecoder( new long[] {-5975610787546747220L,3143751186891010297L} ).toString(), bandPanels[2]);
        tabs.add(compressor.localizer.translate(new LongArrayStringDecoder( new long[] {-8373591416633947368L,-4654550990039905491L} ).toString()), envelopePanel);
        // Registered so that stateChanged updates selectedBand whenever the user switches tabs.
        tabs.addChangeListener(this);
        this.add( tabs );
        // Matches the JTabbedPane selecting its first added tab by default.
        selectedBand = 0;
        
        // Construct the automation menu
        popupMenu = new JPopupMenu();
        // JPopupMenu.add(String) returns the created JMenuItem, which is kept so actionPerformed
        // can tell the two items apart by identity.
        activateItem = popupMenu.add(compressor.localizer.translate(new LongArrayStringDecoder( new long[] {1034803758684860771L,4209646436023784365L,683783342693354562L} ).toString()));
        activateItem.addActionListener( this );
        deactivateItem = popupMenu.add(compressor.localizer.translate(new LongArrayStringDecoder( new long[] {-5777802930370123489L,-4800707568967915401L,-1141421118009138051L,2471609691690518909L} ).toString()));
        deactivateItem.addActionListener( this );
        // Stays null until showPopupMenu finds a control that has an automation parameter.
        automation = null;
        
        // Set the focus traversal policy
        this.setFocusTraversalPolicy(new CompressorPanel$FocusPolicy( this ));
        
        // Run last, when all panels and the popup exist, so the controls start out showing the
        // compressor's current values.
        updateData();
    }

    // Action on selecting a different compressor band
    public void stateChanged( ChangeEvent event ) {

        // Only the tab strip is handled; selectedBand then holds 0 to 2 for a band tab or 3 for
        // the crossover tab.
        if( event.getSource() == tabs ) {
    	 // Update the selected band index
         selectedBand = tabs.getSelectedIndex();
        }
    }
    
    //---- action performed ----------------------------------------------------
    
    public void actionPerformed( ActionEvent event ) {

	// Acts on the Automation picked by the most recent showPopupMenu, which shows these items only
	// after finding a non-null automation.
	if( event.getSource() == activateItem ) {
            automation.setIsActive( true );
        }
	else if( event.getSource() == deactivateItem ) {
            automation.setIsActive( false );
        }
    }

    //---- mouse event responders ----------------------------------------------
    
    //---- mouse clicked
    public void mouseClicked( MouseEvent event ) { }

    //---- show popup menu
    private void showPopupMenu( MouseEvent event ) {

	// not right mouse button?
	if( !SwingUtilities.isRightMouseButton( event ) ) return;
        
	// not trigger for showing popup menu? 
	if( !event.isPopupTrigger() ) return;
        
	// get automation for this control
	automation = null;
        // Compares the event source with every band's field and slider. A match picks that band's
        // parameter index from Compressor.gainIndexes, makeupIndexes (output gain), attackIndexes
        // or releaseIndexes. Other controls, such as threshold, leave automation null.
        for( int band = 0; band < 3; band++ ) {
            if( event.getSource() == bandPanels[band].inputGainField || event.getSource() == bandPanels[band].inputGainSlider ) automation = compressor.getAutomation( Compressor.gainIndexes[band] );
            else if( event.getSource() == bandPanels[band].outputGainField || event.getSource() == bandPanels[band].outputGainSlider ) automation = compressor.getAutomation( Compressor.makeupIndexes[band] );
            else if( event.getSource() == bandPanels[band].attackField || event.getSource() == bandPanels[band].attackSlider ) automation = compressor.getAutomation( Compressor.attackIndexes[band] );
            else if( event.getSource() == bandPanels[band].releaseField || event.getSource() == bandPanels[band].releaseSlider ) automation = compressor.getAutomation( Compressor.releaseIndexes[band] );
        }
        // Crossover controls use fixed automation indices, 12 for the low and 13 for the high
        // frequency; these checks run after the band loop.
        if( event.getSource() == envelopePanel.lowFreqField || event.getSource() == envelopePanel.lowFreqSlider ) automation = compressor.getAutomation( 12 );
        else if( event.getSource() == envelopePanel.highFreqField || event.getSource() == envelopePanel.highFreqSlider ) automation = compressor.getAutomation( 13 );
	// No automatable control was the source, so no menu appears.
	if( automation == null ) return;
        
	// update menu items
        activateItem.setVisible( !automation.getIsActive() );
	// Exactly one item is visible: activate when the automation is inactive, deactivate when it is
	// active.
	deactivateItem.setVisible( automation.getIsActive() );
        
	// show popup menu
	popupMenu.show( (Component)event.getSource(), event.getX(), event.getY() );
    }

    //---- mouse pressed
    public void mousePressed( MouseEvent event ) {
        
        // Popup triggers come on press on some platforms and on release on others, so both
        // handlers forward here and the isPopupTrigger test lets through only the right one.
        showPopupMenu( event );
    }

    //---- mouse released
    public void mouseReleased( MouseEvent event ) {
        
        showPopupMenu( event );
    }

    //---- mouse entered
    public void mouseEntered( MouseEvent event ) { }

    //---- mouse exited
    public void mouseExited( MouseEvent event ) { }
    
    // Updates the displayed values on the Multiband Compressor panel with values
    // from the Compressor object
    public void updateData() {
        
        // Raised for the whole update so the band panels ignore the slider changes that the
        // setValue calls below cause; it is cleared only after all three bands.
        updating = true;
    	// Update each band
        for( int band = 0; band < 3; band++ ) {

            // Get the currently selected point in the current band, if any
            for( int point = 0; point < compressor.getNumPoints( band ); point++ )  {
		
                // Takes the first enabled curve point of the band as the panel's selectedPoint; if
                // no point is enabled, selectedPoint keeps its earlier value and the enable states
                // below stay as they were.
                if( !compressor.isEnabled( band, point ) ) continue;
		bandPanels[band].selectedPoint = point;
		
		// disable threshold controls for first and last points
		if( point == 0 || point == compressor.getNumPoints( band ) - 1 ) {
                    // The first and last points get no editable threshold, and the focus policy
                    // skips the disabled pair. Example: with 4 points, points 0 and 3 lock the
                    // threshold and points 1 and 2 allow it.
                    bandPanels[band].thresholdField.setEnabled( false );
                    bandPanels[band].thresholdSlider.setEnabled( false );
		}
		else {
                    bandPanels[band].thresholdField.setEnabled( true );
                    bandPanels[band].thresholdSlider.setEnabled( true );
		}
                	    
		// disable first point ratio
		if( point == 0 ) bandPanels[band].ratioSlider.setEnabled( false );
		else bandPanels[band].ratioSlider.setEnabled( true );
                // Only the first enabled point is used.
                break;
            }
            
            // update stereoLinkBox
            bandPanels[band].stereoLinkBox.setSelected( compressor.linked );

            // update midSideBox
            bandPanels[band].midSideBox.setSelected( compressor.mono );
            
            // update ratio
            // 1.0:1.0 = 90, 1.0:x = 100 - 10x, x:1.0 = 80 + 10x
            float ratioIn = compressor.getRatio( band, bandPanels[band].selectedPoint );
            // ratioIn comes from getRatio and ratioOut from getWidth; the branches below use them
            // to choose which side of the slider's 90 centre to show.
            float ratioOut = compressor.getWidth( band, bandPanels[band].selectedPoint );
            if( ratioIn == 1.0f && ratioOut == 1.0f ) {
                bandPanels[band].ratioSlider.setValue( 90 );
                bandPanels[band].ratioField.setText("1.0:1.0" );
                bandPanels[band].ratioLabel.setText( "" );
            } else if( compressor.getWidth( band, bandPanels[band].selectedPoint ) > 1.0f ) {
                // Example: ratioOut 2.0 gives 100 - 20 = 80 on the slider and 1.0:2.0 in the
                // field.
                bandPanels[band].ratioSlider.setValue( 100 - (int)(ratioOut * 10) );
                bandPanels[band].ratioField.setText("1.0:" + DecimalRounder.roundTo( ratioOut, 1 ) );
                bandPanels[band].ratioLabel.setText(compressor.localizer.translate(new LongArrayStringDecoder( new long[] {2481984352215787335L,3737046862768121357L} ).toString()) );
            } else {
                // Example: ratioIn 4.0 gives 40 + 80 = 120 on the slider; when both values were
                // 1.0, the first branch set 90 instead.
                bandPanels[band].ratioSlider.setValue( (int)(ratioIn * 10) + 80 );
                bandPanels[band].ratioField.setText(DecimalRounder.roundTo( ratioIn, 1 ) + ":1.0" );
                bandPanels[band].ratioLabel.setText(compressor.localizer.translate(new LongArrayStringDecoder( new long[] {-3827010707136928428L,4957176964737811738L} ).toString()) );
            }

            // update threshold
            bandPanels[band].thresholdSlider.setValue( (int)(compressor.getThreshold( band, bandPanels[band].selectedPoint) * 10.0f) );
            // The slider set just above holds the threshold in tenths, so -12.5 becomes -125,
            // while this field shows it rounded to one decimal.
            bandPanels[band].thresholdField.setText(Float.toString( (float)DecimalRounder.roundTo( compressor.getThreshold( band, bandPanels[band].selectedPoint), 1 ) ));

            // update attack
            bandPanels[band].attackSlider.setValue( (int)(compressor.getAttack( band )) );
            // Attack and release are cast to int on both slider and field, so 12.7 shows as 12.
            bandPanels[band].attackField.setText( Integer.toString( (int)(compressor.getAttack( band)) ) );

            // update release
            bandPanels[band].releaseSlider.setValue( (int)(compressor.getRelease( band )) );
            bandPanels[band].releaseField.setText( Integer.toString( (int)(compressor.getRelease( band )) ) );

            // update balance
            bandPanels[band].balanceSlider.setValue( (int)(compressor.getMix( band ) * 100.0f) );

            // update knee
            bandPanels[band].kneeSlider.setValue( (int)(compressor.getLookahead( band)) );
            // The knee controls show getLookahead truncated to an int; the balance slider just
            // above shows getMix times 100, so 0.25 becomes 25.
            bandPanels[band].kneeField.setText( Integer.toString( (int)(compressor.getLookahead( band)) ) );

            // update input gain
            bandPanels[band].inputGainSlider.setValue( (int)(compressor.getGain( band) * 10.0f) );
            // Input and output gain sliders also work in tenths (3.5 becomes 35), while the fields
            // show the full float text.
            bandPanels[band].inputGainField.setText( Float.toString( (compressor.getGain( band)) ) );

            // update output gain
            bandPanels[band].outputGainSlider.setValue( (int)(compressor.getMakeup( band) * 10.0f) );
            bandPanels[band].outputGainField.setText( Float.toString( (compressor.getMakeup( band)) ) );

            // update detect mode
            if( compressor.getDetector( band) == 0 ) {
                // Detector mode 0 selects disableRadio; any other value selects enableRadio.
                bandPanels[band].disableRadio.setSelected( true );
                bandPanels[band].enableRadio.setSelected( false );
            }
            else {
                bandPanels[band].disableRadio.setSelected( false );
                bandPanels[band].enableRadio.setSelected( true );
            }

            // update smoothing
            bandPanels[band].mixSlider.setValue( (int)(compressor.getAvgTime( band)) );
            // The smoothing controls show getAvgTime: the slider casts it to int, and the field
            // text goes through DecimalRounder.roundTo with 0 places.
            bandPanels[band].mixField.setText( Integer.toString( (int)(DecimalRounder.roundTo( compressor.getAvgTime( band), 0 )) ) );

            if( compressor.getDetector( band) == 0 ) {
                // The mix pair is enabled only for a nonzero detector mode; the focus policy reads
                // these states to skip the pair.
                bandPanels[band].mixField.setEnabled( false );
                bandPanels[band].mixSlider.setEnabled( false );
            }
            else {
                bandPanels[band].mixField.setEnabled( true );
                bandPanels[band].mixSlider.setEnabled( true );
            }
            
            // Redrawn after all of this band's values are set, so the curve and preview labels
            // reflect them.
            bandPanels[band].curveView.repaint();
            bandPanels[band].previewPanel.updateLabels();

            // Set inside the band loop, so this crossover block runs on each of the three passes
            // with the same compressor fields.
            envelopePanel.parallelCheckBox.setSelected( compressor.parallel );
            envelopePanel.linkCheckBox.setSelected( compressor.linearPhase );
            envelopePanel.highFreqField.setText( Double.toString( DecimalRounder.roundTo( compressor.crossoverHigh, 1 ) ) );
            // The slider is logarithmic in frequency, 1000 times log base 20 of crossoverHigh /
            // 500, so 500 maps to 0 and 10000 to 1000.
            envelopePanel.highFreqSlider.setValue( (int)(1000 * Math.log( compressor.crossoverHigh / 500.0f ) / Math.log( 20.0 )) );
            envelopePanel.lowFreqField.setText( Double.toString( DecimalRounder.roundTo( compressor.crossoverLow, 1 ) ) );
            // The low crossover uses the same scale anchored at 300, so 300 maps to 0, 6000 to
            // 1000, and 1342 to about 500.
            envelopePanel.lowFreqSlider.setValue( (int)(1000 * Math.log( compressor.crossoverLow / 300.0f ) / Math.log( 20.0 )) );
            envelopePanel.updateBandTitles();
        }  // end for
        // Cleared once every band is loaded, so the band panels stop ignoring slider changes.
        updating = false;
    }
}
