/*
 * Builds the editing panel for a ShelvingFilter: a grid with filter type and order combo boxes and
 * paired text fields and sliders for main frequency, second frequency and gain, above a
 * FrequencyResponsePanel that draws the curve. The panel itself listens to every widget. Slider
 * drags and Enter in a field push values into the filter with a final argument of false, while
 * losing focus re-validates the matching text and commits it with true. Each change repaints the
 * curve and mirrors the value into the partner widget. A right-click popup on a frequency or gain
 * control switches that parameter's automation on or off.
 */
package com.evdelor.oreffectpack;

import com.evdelor.oreffect.Automation;
import com.evdelor.oreffect.EffectPanelInterface;

import java.awt.Component;
import java.awt.Dimension;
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

/** User Interface for ShelvingFilter
 */
public class ShelvingFilterPanel extends JPanel implements EffectPanelInterface, ActionListener, FocusListener, MouseListener, ChangeListener
{
	/**
	 * Package-visible so ShelvingFilterPanel$FocusPolicy can compare the focus owner against these
	 * widgets.
	 */
	JComboBox filterTypeBox;
	/**
	 * Selected index i stands for filter order (i << 1) + 2, so indices 0 to 3 give orders 2, 4, 6
	 * and 8.
	 */
	JComboBox orderBox;

	JTextField frequencyField;
	/**
	 * Frequency sliders run from 0 to 1000 on a logarithmic scale: position v stands for 20 *
	 * 1000^(v/1000). Position 0 is 20, position 500 is about 632 and position 1000 is 20000.
	 */
	JSlider frequencySlider;
	JTextField secondFrequencyField;
	JSlider secondFrequencySlider;
	JTextField gainField;
	/**
	 * Gain slider works in tenths: position 35 means gain 3.5, and its range of -100 to 100 covers
	 * gains from -10 to 10.
	 */
	JSlider gainSlider;
	private FrequencyResponsePanel curvePanel;
	private JPopupMenu popupMenu;
	private JMenuItem enableItem;
	private JMenuItem disableItem;
	/**
	 * Automation picked by the last popup trigger. It stays null until a popup has been shown, and
	 * the enable and disable menu items act on it.
	 */
	private Automation automation;

	/**
	 * Filter being edited; the listeners read its public fields and call its setters directly.
	 */
	ShelvingFilter filter;
	AudioFormat format;

	/**
	 * Labels and tooltips are looked up through the translator of the filter argument, because
	 * this.filter is only assigned after all the widgets are built.
	 */
	public ShelvingFilterPanel( ShelvingFilter filter, AudioFormat format )
	{


		JPanel subPanel;

		// Sub Panel for GUI Widgets
		{
			subPanel = new JPanel();

			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			subPanel.setLayout( layout );

			JLabel label;
			// Shared by both frequency sliders
			Hashtable<Integer, Component> frequencyTable;

			// Filter Type Box
			label = new JLabel( filter.translator.translate(new LongArrayStringDecoder(new long[]{-2968043133562413346L, 4172643985886265479L}).toString()) );
			// Column 0 holds labels, column 1 the combo boxes and text fields, and column 3 the
			// sliders. One gbc is reused for every widget, so each setting carries over to the
			// next widget until it is changed again.
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.weightx = 0;
			gbc.weighty = 1;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			layout.setConstraints( label, gbc );
			subPanel.add( label );

			String[] types =
			{ filter.translator.translate(new LongArrayStringDecoder(new long[]{7757328442799379277L, 6292752455024003634L, -6472335460090937530L}).toString()), filter.translator.translate(new LongArrayStringDecoder(new long[]{8396792898391754922L, 2258056375544068041L, 3817145164284881695L}).toString()),
					filter.translator.translate(new LongArrayStringDecoder(new long[]{-8511518043534173389L, 5865428565192689252L, -4413561046841333697L}).toString()), filter.translator.translate(new LongArrayStringDecoder(new long[]{-3381734598799811224L, -4220554989853146249L}).toString()) };
			filterTypeBox = new JComboBox( types );
			filterTypeBox.setToolTipText( new LongArrayStringDecoder(new long[]{-8929885986665985297L, -708597524116932309L, 1243409277214329169L, 693310454595635985L, 1812857405598101640L}).toString() );
			filterTypeBox.addActionListener( this );
			filterTypeBox.addFocusListener(this);
			gbc.gridx = 1;
			// Left inset is 5 for each column-1 widget and is set back to 0 for the label of the
			// next row.
			gbc.insets.left = 5;
			layout.setConstraints( filterTypeBox, gbc );
			subPanel.add( filterTypeBox );

			// Order Box
			label = new JLabel( filter.translator.translate(new LongArrayStringDecoder(new long[]{-6180099897401750568L, -7638182353534228694L}).toString()) );
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.weightx = 0;
			gbc.weighty = 1;
			gbc.insets.left = 0;
			gbc.insets.top = 5;
			layout.setConstraints( label, gbc );
			subPanel.add( label );

			String[] orders =
			{ "2", "4", "6", "8" };
			orderBox = new JComboBox( orders );
			orderBox.setToolTipText( new LongArrayStringDecoder(new long[]{5737721222645642383L, -4428016842591807042L, 823163174948054120L, -8550801195898858095L, 8761608479701869333L}).toString() );
			orderBox.addActionListener( this );
			orderBox.addFocusListener(this);
			gbc.gridx = 1;
			gbc.insets.left = 5;
			layout.setConstraints( orderBox, gbc );
			subPanel.add( orderBox );


			// Main Frequency Options
			{

				// Main Frequency Label
				label = new JLabel( filter.translator.translate(new LongArrayStringDecoder(new long[]{-7013450826067570222L, -8589157286040441316L, -6944541110191400937L}).toString()) );
				gbc.gridx = 0;
				gbc.gridy = 2;
				gbc.insets.left = 0;
				layout.setConstraints( label, gbc );
				subPanel.add( label );

				// Main Frequency Field
				frequencyField = new JTextField(6);
				frequencyField.setToolTipText( filter.translator.translate(new LongArrayStringDecoder(new long[]{-4586403227643379997L, -8786909230644047935L, -235154554272378322L, 2352828911769812125L, -3520592121636412860L, -5615020063042612423L}).toString()) );
				frequencyField.addActionListener( this );
				frequencyField.addFocusListener( this );
				frequencyField.addMouseListener( this );
				gbc.gridx = 1;
				gbc.insets.left = 5;
				layout.setConstraints( frequencyField, gbc );
				subPanel.add( frequencyField );

				// Main Frequency Slider
				frequencyTable = new Hashtable<Integer, Component>();
				// Keys are slider positions, not frequencies: position 200 stands for 20 *
				// 1000^0.2, about 80.
				frequencyTable.put( 0, new SmallLabel( "20" ) );
				frequencyTable.put( 200, new SmallLabel( "80" ) );
				frequencyTable.put( 400, new SmallLabel( "330" ) );
				frequencyTable.put( 600, new SmallLabel( "1.3k" ) );
				frequencyTable.put( 800, new SmallLabel( "5.4" ) );
				frequencyTable.put( 1000, new SmallLabel( "20" ) );

				// The bounds work out to 0 and 1000, the ends of the log mapping for ratios 1 and
				// 1000 above 20. The slider starts at 0 until updateData moves it.
				frequencySlider = new JSlider( SwingConstants.HORIZONTAL, (int) (1000.0 * Math.log( 1.0 ) / Math.log( 1000.0 )),
						(int) (1000.0 * Math.log( 1000.0 ) / Math.log( 1000.0 )), 0 );
				frequencySlider.setMajorTickSpacing( 200 );
				frequencySlider.setMinorTickSpacing( 50 );
				frequencySlider.setPaintTicks( true );
				frequencySlider.setPaintLabels( true );
				frequencySlider.setLabelTable( frequencyTable );
				frequencySlider.setToolTipText( filter.translator.translate(new LongArrayStringDecoder(new long[]{-4586403227643379997L, -8786909230644047935L, -235154554272378322L, 2352828911769812125L, -3520592121636412860L, -5615020063042612423L}).toString()) );
				frequencySlider.addChangeListener( this );
				frequencySlider.addFocusListener( this );
				frequencySlider.addMouseListener(this);
				gbc.gridx = 3;
				// weightx 1 makes the slider column take any extra width, while labels and fields
				// keep weightx 0.
				gbc.weightx = 1;
				layout.setConstraints( frequencySlider, gbc );
				subPanel.add( frequencySlider );

			}

			// Second Frequency Options
			{

				// Second Frequency Label
				label = new JLabel( filter.translator.translate(new LongArrayStringDecoder(new long[]{-3875096661000634223L, -9093564045451960134L, 8568615362210546286L}).toString()) );
				gbc.gridx = 0;
				gbc.gridy = 3;
				gbc.insets.left = 0;
				layout.setConstraints( label, gbc );
				subPanel.add( label );


				// Second Frequency Field
				secondFrequencyField = new JTextField(6);
				secondFrequencyField.setToolTipText( filter.translator.translate(new LongArrayStringDecoder(new long[]{3149901039030505881L, 7256453529078949360L, 1573115935961373386L, 1018681656320782841L}).toString()) );
				secondFrequencyField.addActionListener( this );
				secondFrequencyField.addFocusListener( this );
				secondFrequencyField.addMouseListener( this );
				gbc.gridx = 1;
				gbc.insets.left = 5;
				layout.setConstraints( secondFrequencyField, gbc );
				subPanel.add( secondFrequencyField );

				// Second Frequency Slider
				secondFrequencySlider = new JSlider( SwingConstants.HORIZONTAL, (int) (1000.0 * Math.log( 1.0 ) / Math.log( 1000.0 )),
						(int) (1000.0 * Math.log( 1000.0 ) / Math.log( 1000.0 )), 0 );
				secondFrequencySlider.setMajorTickSpacing( 200 );
				secondFrequencySlider.setMinorTickSpacing( 50 );
				secondFrequencySlider.setPaintTicks( true );
				secondFrequencySlider.setPaintLabels( true );
				// Shares the main slider's label table because both sliders use the same 0 to 1000
				// log scale.
				secondFrequencySlider.setLabelTable( frequencyTable );
				secondFrequencySlider.setToolTipText( filter.translator.translate(new LongArrayStringDecoder(new long[]{3149901039030505881L, 7256453529078949360L, 1573115935961373386L, 1018681656320782841L}).toString()) );
				secondFrequencySlider.addChangeListener( this );
				secondFrequencySlider.addFocusListener( this );
				secondFrequencySlider.addMouseListener(this);
				gbc.gridx = 3;
				gbc.weightx = 1;
				layout.setConstraints( secondFrequencySlider, gbc );
				subPanel.add( secondFrequencySlider );
			}
			// Gain Options
			{

				// Gain Label
				label = new JLabel( filter.translator.translate(new LongArrayStringDecoder(new long[]{3452212364388321200L, -998771722877824574L, -1687845179913674518L}).toString()) );
				gbc.gridx = 0;
				gbc.gridy = 4;
				gbc.insets.left = 0;
				layout.setConstraints( label, gbc );
				subPanel.add( label );


				// Gain Field
				gainField = new JTextField(6);
				gainField.setToolTipText( filter.translator.translate(new LongArrayStringDecoder(new long[]{-8578263273789540778L, 2777851465146826912L, 5042382978104035477L, 8949960436085881352L}).toString()) );
				gainField.addActionListener( this );
				gainField.addFocusListener( this );
				gainField.addMouseListener( this );
				gbc.gridx = 1;
				gbc.insets.left = 5;
				layout.setConstraints( gainField, gbc );
				subPanel.add( gainField );

				// Gain Slider
				Hashtable<Integer, Component> slidertable = new Hashtable<Integer, Component>();
				// Keys are slider tenths: -100 is labelled -10 and 50 is labelled 5.
				slidertable.put( -100, new SmallLabel( "  -10  " ) );
				slidertable.put( -50, new SmallLabel( "-5" ) );
				slidertable.put( 0, new SmallLabel( "0" ) );
				slidertable.put( 50, new SmallLabel( "5" ) );
				slidertable.put( 100, new SmallLabel( "  10  " ) );

				// Starts at 0, the middle of the range, until updateData sets the filter's gain.
				gainSlider = new JSlider( SwingConstants.HORIZONTAL, -100, 100, 0 );
				gainSlider.setMajorTickSpacing( 50 );
				gainSlider.setMinorTickSpacing( 10 );
				gainSlider.setPaintTicks( true );
				gainSlider.setPaintLabels( true );
				gainSlider.setLabelTable( slidertable );
				gainSlider.setToolTipText( filter.translator.translate(new LongArrayStringDecoder(new long[]{-8578263273789540778L, 2777851465146826912L, 5042382978104035477L, 8949960436085881352L}).toString()) );
				gainSlider.addChangeListener( this );
				gainSlider.addFocusListener( this );
				gainSlider.addMouseListener(this);
				gbc.gridx = 3;
				gbc.weightx = 1;
				layout.setConstraints( gainSlider, gbc );
				subPanel.add( gainSlider );
			}
		}


		// Main Layout for Panel
		{
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			setLayout( layout );


			// The widget grid sits in the top cell and stretches only horizontally.
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.weightx = 1;
			gbc.weighty = 1;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			layout.setConstraints( subPanel, gbc );
			add( subPanel );



			// The curve panel draws from the filter, so each setter call in the listeners is
			// followed by a repaint of this panel.
			curvePanel = new FrequencyResponsePanel( this, filter );
			curvePanel.setPreferredSize( new Dimension(100, 120) );
			gbc.gridy = 1;
			// Weight 2 against the grid's 1 gives the curve two thirds of any extra height, and
			// BOTH lets it grow in width and height.
			gbc.weighty = 2;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.insets.top = 5;
			layout.setConstraints( curvePanel, gbc );
			add( curvePanel );
		}

		// Pop-up Menu
		popupMenu = new JPopupMenu();
		// Both items stay in the menu; showPopup makes only the one that fits the current
		// automation state visible.
		enableItem = popupMenu.add( filter.translator.translate(new LongArrayStringDecoder(new long[]{1034803758684860771L, 4209646436023784365L, 683783342693354562L}).toString()) );
		enableItem.addActionListener( this );
		disableItem = popupMenu.add( filter.translator.translate(new LongArrayStringDecoder(new long[]{-5777802930370123489L, -4800707568967915401L, -1141421118009138051L, 2471609691690518909L}).toString()) );
		disableItem.addActionListener( this );
		automation = null;


		// updateData below reads filter and repaints curvePanel, so both must be set before it
		// runs.
		this.filter = filter;
		this.format = format;

		// Set Custom Focus Traversal Policy
		ShelvingFilterPanel$FocusPolicy focusPolicy = new ShelvingFilterPanel$FocusPolicy( this );
		setFocusTraversalPolicy( focusPolicy );
		
		updateData();

	}


	/**
	 * Reacts to a slider only while that slider holds focus, so setValue calls from the fields and
	 * from updateData do not echo back into the filter. For example, dragging the main slider to
	 * 500 sets the low frequency to 20 * 1000^0.5, about 632.5, and writes it into the field.
	 */
	public void stateChanged( ChangeEvent e )
	{
		// Main Frequency Slider State Change
		if( e.getSource() == frequencySlider )
		{
			if (frequencySlider.hasFocus()) {
				// Division by 1000.0f is done in floating point; position 250 gives 20 *
				// 1000^0.25, about 112.5.
				filter.setLowFrequency( (float) (20.0 * Math.pow( 1000.0, frequencySlider.getValue() / 1000.0f )), false);
				curvePanel.repaint();
				frequencyField.setText( Double.toString( DecimalRounder.roundTo(filter.lowFrequency, 1) ));
			}
		} else if (e.getSource() == secondFrequencySlider) {
			if (secondFrequencySlider.hasFocus()) {				
				filter.setHighFrequency( (float) (20.0 * Math.pow( 1000.0, secondFrequencySlider.getValue() / 1000.0f )), false);
				curvePanel.repaint();
				secondFrequencyField.setText( Double.toString( DecimalRounder.roundTo(filter.highFrequency, 1) ));
			}
		} else if( e.getSource() == gainSlider )
		{
			if (gainSlider.hasFocus()) {
				// Position -25 gives gain -2.5; the float divisor keeps the tenths.
				filter.setGain( gainSlider.getValue() / 10.0f, false );
				curvePanel.repaint();
				gainField.setText( Double.toString( DecimalRounder.roundTo(filter.gain, 1) ));
			}
		}
	}

	@Override
	public void focusGained(FocusEvent e) {}

	/**
	 * Commits a value when its control loses focus, passing true as the final argument to the
	 * filter setters. Text that is out of range or does not parse brings up an error dialog,
	 * resets the field from the filter's unchanged value and pulls focus back, so focus cannot
	 * leave a field that still holds invalid text.
	 */
	@Override
	public void focusLost(FocusEvent e) {
		// Main Frequency Field
		if( e.getSource() == frequencyField )
		{
			try
			{
				float f = Float.parseFloat( frequencyField.getText() );
				// Both ends are inclusive: 20 and 20000 pass, while 19.9 and 20000.1 are rejected.
				if( f < 20 || f > 20000 )
				{
					JOptionPane.showMessageDialog( this, filter.translator.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString()) + " 20 " + filter.translator.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString()) + " 20000", filter.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()),
							JOptionPane.ERROR_MESSAGE );
					frequencyField.grabFocus();
					// The filter was not changed, so this puts back its last accepted value.
					frequencyField.setText( Double.toString( DecimalRounder.roundTo(filter.lowFrequency, 1) ));
				} else
				{
					filter.setLowFrequency( f, true );
					curvePanel.repaint();
					// Maps the committed value back to a slider position: 1000 gives 1000 * ln(50)
					// / ln(1000), about 566 after the int cast truncates. The slider lacks focus
					// here, so stateChanged does not fire a second update.
					frequencySlider.setValue( (int) (1000.0 * Math.log( filter.lowFrequency / 20.0f ) / Math.log( 1000.0 )) );
				}
			} catch( NumberFormatException ex )
			{
				JOptionPane.showMessageDialog( this, filter.translator.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()), filter.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE );
				frequencyField.setText( Double.toString( DecimalRounder.roundTo(filter.lowFrequency, 1) ));
				frequencyField.grabFocus();
			}
			
		} else if( e.getSource() == secondFrequencyField )
		{
			try
			{
				float f = Float.parseFloat( secondFrequencyField.getText() );
				if( f < 20 || f > 20000 )
				{
					JOptionPane.showMessageDialog( this, filter.translator.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString()) + " 20 " + filter.translator.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString()) + " 20000", filter.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()),
							JOptionPane.ERROR_MESSAGE );
					secondFrequencyField.grabFocus();
					secondFrequencyField.setText( Double.toString( DecimalRounder.roundTo(filter.highFrequency, 1) ));
				} else
				{
					filter.setHighFrequency( f, true );
					curvePanel.repaint();
					secondFrequencySlider.setValue( (int) (1000.0 * Math.log( filter.highFrequency / 20.0f ) / Math.log( 1000.0 )) );
				}
			} catch( NumberFormatException ex )
			{
				JOptionPane.showMessageDialog( this, filter.translator.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()), filter.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE );
				secondFrequencyField.setText( Double.toString( DecimalRounder.roundTo(filter.highFrequency, 1) ));
				secondFrequencyField.grabFocus();
			}
		
		} else if( e.getSource() == gainField )
		{
			try
			{
				float f = Float.parseFloat( gainField.getText() );
				// Gain allows -10 to 10 inclusive, matching the slider's -100 to 100 in tenths.
				if( f < -10 || f > 10 )
				{
					JOptionPane.showMessageDialog( this, filter.translator.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString()) + " -10 " + filter.translator.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString()) + " 10", filter.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE );
					gainField.grabFocus();
					gainField.setText( Double.toString( DecimalRounder.roundTo(filter.gain, 1) ));
				} else
				{
					filter.setGain( f, true );
					curvePanel.repaint();
					// The int cast truncates toward zero: 3.47 gives slider 34 and -3.47 gives
					// -34.
					gainSlider.setValue( (int) (10.0f * filter.gain) );
				}
			} catch( NumberFormatException ex )
			{
				JOptionPane.showMessageDialog( this, filter.translator.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()), filter.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE );
				gainField.setText( Double.toString( DecimalRounder.roundTo(filter.gain, 1) ));
				gainField.grabFocus();
			}
		} else if (e.getSource() == frequencySlider) {
			// When the main slider loses focus, the field text written during the drag is parsed
			// again and committed with true, because stateChanged only passed false. The slider is
			// left where it is.
			try {
				float f = Float.parseFloat( frequencyField.getText() );
				if( f < 20 || f > 20000 )
				{
					JOptionPane.showMessageDialog( this, filter.translator.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString()) + " 20 " + filter.translator.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString()) + " 20000", filter.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()),
							JOptionPane.ERROR_MESSAGE );
					frequencyField.grabFocus();
					frequencyField.setText( Double.toString( DecimalRounder.roundTo(filter.lowFrequency, 1) ));
				} else
				{
					filter.setLowFrequency( f, true );
					curvePanel.repaint();
				}
			} catch( NumberFormatException ex )
			{
				JOptionPane.showMessageDialog( this, filter.translator.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()), filter.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE );
				frequencyField.setText( Double.toString( DecimalRounder.roundTo(filter.lowFrequency, 1) ));
				frequencyField.grabFocus();
			}
		} else if (e.getSource() == secondFrequencySlider) {
			try
			{
				// Same as the main slider case, except that here the slider is also moved to match
				// the committed value.
				float f = Float.parseFloat( secondFrequencyField.getText() );
				if( f < 20 || f > 20000 )
				{
					JOptionPane.showMessageDialog( this, filter.translator.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString()) + " 20 " + filter.translator.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString()) + " 20000", filter.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()),
							JOptionPane.ERROR_MESSAGE );
					secondFrequencyField.grabFocus();
					secondFrequencyField.setText( Double.toString( DecimalRounder.roundTo(filter.highFrequency, 1) ));
				} else
				{
					filter.setHighFrequency( f, true );
					curvePanel.repaint();
					secondFrequencySlider.setValue( (int) (1000.0 * Math.log( filter.highFrequency / 20.0f ) / Math.log( 1000.0 )) );
				}
			} catch( NumberFormatException ex )
			{
				JOptionPane.showMessageDialog( this, filter.translator.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()), filter.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()), JOptionPane.ERROR_MESSAGE );
				secondFrequencyField.setText( Double.toString( DecimalRounder.roundTo(filter.highFrequency, 1) ));
				secondFrequencyField.grabFocus();
			}
			
		} else if( e.getSource() == filterTypeBox )
		{
			// Repeats the selection with true on focus loss; the second frequency row is enabled
			// or disabled in actionPerformed.
			filter.setFilterType( filterTypeBox.getSelectedIndex(), true );
			curvePanel.repaint();
		} else if( e.getSource() == orderBox )
		{
			// Index 2 gives (2 << 1) + 2 = 6.
			filter.setOrder( (orderBox.getSelectedIndex() << 1) + 2, true );
			curvePanel.repaint();
		} else if (e.getSource() == gainSlider) {
			// A slider left where the field put it keeps the finer gain typed there.
			filter.setGain( SliderValue.kept(gainSlider, filter.gain, 10.0f), true );
			curvePanel.repaint();
			// The field is rewritten from filter.gain, so it shows the value the filter actually
			// kept.
			gainField.setText( Double.toString( DecimalRounder.roundTo(filter.gain, 1) ));
		}
	}


	/**
	 * Handles Enter in the text fields, combo box selections and the two popup items. A valid
	 * field value goes to the filter with false and moves its slider. An invalid one only sends
	 * focus to the slider; the field then loses focus, and focusLost shows the error and restores
	 * the text.
	 */
	@Override
	public void actionPerformed( ActionEvent e )
	{
		// Main Frequency Field Enter
		if( e.getSource() == frequencyField )
		{
			try
			{
				float f = Float.parseFloat( frequencyField.getText() );
				if( f < 20 || f > 20000 )
				{
					// No dialog here; the error is reported by focusLost on the field once focus
					// moves.
					frequencySlider.grabFocus();
				} else
				{
					filter.setLowFrequency( f, false );
					curvePanel.repaint();
					frequencySlider.setValue( (int) (1000.0 * Math.log( filter.lowFrequency / 20.0f ) / Math.log( 1000.0 )) );
				}
			} catch( NumberFormatException ex )
			{
				frequencySlider.grabFocus();
			}
		} else if( e.getSource() == secondFrequencyField )
		{
			try
			{
				float f = Float.parseFloat( secondFrequencyField.getText() );
				if( f < 20 || f > 20000 )
				{
					secondFrequencySlider.grabFocus();
				} else
				{
					filter.setHighFrequency( f, false );
					curvePanel.repaint();
					secondFrequencySlider.setValue( (int) (1000.0 * Math.log( filter.highFrequency / 20.0f ) / Math.log( 1000.0 )) );
				}
			} catch( NumberFormatException ex )
			{
				secondFrequencySlider.grabFocus();
			}
		
		} else if( e.getSource() == gainField )
		{
			try
			{
				float g = Float.parseFloat( gainField.getText() );
				// Same inclusive -10 to 10 range as focusLost, so Enter and leaving the field
				// accept the same input.
				if( g < -10 || g > 10 )
				{
					gainSlider.grabFocus();
				} else
				{
					filter.setGain( g, false );
					curvePanel.repaint();
					gainSlider.setValue( (int) (10.0f * filter.gain) );
				}
			} catch( NumberFormatException ex )
			{
				gainSlider.grabFocus();
			}
		
		} else if( e.getSource() == filterTypeBox )
		{
			// Filter types 0 and 1 disable the second frequency row, and FocusPolicy then leaves
			// it out of the Tab order.
			filter.setFilterType( filterTypeBox.getSelectedIndex(), false );
			curvePanel.repaint();
			// The second frequency is only used by filter types other than 0 and 1
			if( filter.filterType == 0 || filter.filterType == 1 )
			{
				secondFrequencySlider.setEnabled( false );
				secondFrequencyField.setEnabled( false );
			} else
			{
				secondFrequencySlider.setEnabled( true );
				secondFrequencyField.setEnabled( true );
			}
		} else if( e.getSource() == orderBox )
		{
			// Index 0 gives order 2 and index 3 gives order 8.
			filter.setOrder( (orderBox.getSelectedIndex() << 1) + 2, false );
			curvePanel.repaint();
		}

		// A separate if chain, since the menu items are not among the widgets above. automation
		// holds whatever showPopup last picked, so the menu must be opened through showPopup
		// first.
		if( e.getSource() == enableItem )
		{
			automation.setIsActive( true );
		} else if( e.getSource() == disableItem )
		{
			automation.setIsActive( false );
		}
	}


	@Override
	public void mouseClicked( MouseEvent e )
	{
	}


	/**
	 * Called from both mousePressed and mouseReleased because platforms differ on which of the two
	 * is the popup trigger. The right-button check together with isPopupTrigger lets only that one
	 * event open the menu.
	 */
	private void showPopup( MouseEvent e )
	{
		if( !SwingUtilities.isRightMouseButton( e ) )
			return;
		if (!e.isPopupTrigger()) return;

		// Automation index 0 is for the main frequency controls, 1 for the second frequency and 2
		// for gain. Any other source returns without changing automation or showing the menu.
		if( e.getSource() == frequencyField || e.getSource() == frequencySlider )
		{
			automation = filter.getAutomation( 0 );
		} else if( e.getSource() == secondFrequencyField || e.getSource() == secondFrequencySlider )
		{
			automation = filter.getAutomation( 1 );
		} else if( e.getSource() == gainField || e.getSource() == gainSlider )
		{
			automation = filter.getAutomation( 2 );
		} else
			return;

		// Only the item that would change the current state is visible: an active automation shows
		// just the disable item.
		enableItem.setVisible( !automation.getIsActive() );
		disableItem.setVisible( automation.getIsActive() );
		// Opens the menu at the click point, in the clicked widget's coordinates.
		popupMenu.show( (Component) e.getSource(), e.getX(), e.getY() );
	}


	@Override
	public void mousePressed( MouseEvent e )
	{
		showPopup( e );
	}


	@Override
	public void mouseReleased( MouseEvent e )
	{
		showPopup( e );
	}


	@Override
	public void mouseEntered( MouseEvent e )
	{
	}


	@Override
	public void mouseExited( MouseEvent e )
	{
	}
	
	
	/**
	 * Copies the filter's state into every widget, then parses the two frequency fields again and
	 * commits any value from 20 to 20000 back to the filter with true. Finally it clamps the
	 * stored previous frequencies. The slider setValue calls here reach the filter through
	 * stateChanged only if that slider holds focus.
	 */
	public void updateData() {
		
		// The filter type is used directly as the combo index, so it must be from 0 to 3.
		filterTypeBox.setSelectedIndex( filter.filterType );

		// Reverses the order mapping: order 6 gives (6 - 2) / 2 = 2.
		orderBox.setSelectedIndex( (filter.order - 2) / 2 );

		// A lowFrequency of 200 gives 1000 * ln(10) / ln(1000) = 333.
		frequencySlider.setValue( (int) (1000.0 * Math.log( filter.lowFrequency / 20.0f ) / Math.log( 1000.0 )) );
		frequencyField.setText( Double.toString( DecimalRounder.roundTo(filter.lowFrequency, 1) ));
		
		secondFrequencySlider.setValue( (int) (1000.0 * Math.log( filter.highFrequency / 20.0f ) / Math.log( 1000.0 )) );
		secondFrequencyField.setText( Double.toString( DecimalRounder.roundTo(filter.highFrequency, 1) ));

		// Same type test as in actionPerformed, so a refresh also sets whether the second row is
		// enabled.
		if( filter.filterType == 0 || filter.filterType == 1 )
		{
			secondFrequencySlider.setEnabled( false );
			secondFrequencyField.setEnabled( false );
		} else
		{
			secondFrequencySlider.setEnabled( true );
			secondFrequencyField.setEnabled( true );
		}

		// A gain of 2.5 puts the slider at 25.
		gainSlider.setValue( (int) (10.0f * filter.gain) );
		gainField.setText( Double.toString( DecimalRounder.roundTo(filter.gain, 1) ));
		
		
		// Main Frequency Field
		try
		{
			// The text was just written from the filter, so this commits the value exactly as the
			// field shows it. Text that does not parse is skipped silently here, unlike in
			// focusLost.
			float f = Float.parseFloat( frequencyField.getText() );
			if( f >= 20 && f <= 20000 )
			{
				filter.setLowFrequency( f, true );
				curvePanel.repaint();
				frequencySlider.setValue( (int) (1000.0 * Math.log( filter.lowFrequency / 20.0f ) / Math.log( 1000.0 )) );
			}
		} catch( NumberFormatException ex )
		{
		}

		// Second Frequency Field
		try
		{
			float f = Float.parseFloat( secondFrequencyField.getText() );
			if( f >= 20 && f <= 20000 )
			{
				filter.setHighFrequency( f, true );
				curvePanel.repaint();
				secondFrequencySlider.setValue( (int) (1000.0 * Math.log( filter.highFrequency / 20.0f ) / Math.log( 1000.0 )) );
			}
		} catch( NumberFormatException ex )
		{
		}

		// Check for valid automated main frequency values
		float freq = filter.lowFrequency;
		// An out-of-range value is only reported on standard output; the clamp below runs either
		// way.
		if( freq < 20 || freq > 20000 )
		{
			String ln = new LongArrayStringDecoder(new long[]{-2507665125017190024L, 7051303756342056835L, 3630281085137351451L, 5199730379245967840L, -8740755018050534344L, -4350714619105024241L, -8869807391804033612L, 2619141727379610178L, 6171701928985003471L, 8912929738233757101L}).toString();
			System.out.println( ln );
		}
		// Clamped to 20 to 20000: 25000 is stored as 20000 and 10 as 20.
		filter.previousLowFrequency = Math.min(20000, Math.max(20, freq) );
		
		// Check for valid automated second frequency values
		freq = filter.highFrequency;
		if( freq < 20 || freq > 20000 )
		{
			String ln = new LongArrayStringDecoder(new long[]{-3120144846558860900L, -8925507643368863389L, 5539188959740476903L, -8210251608422304546L, 5625332938715302025L, -4437244998579034635L, -5215700893617029904L, 2898961339762462514L, -6306605474255164292L}).toString();
			System.out.println( ln );
		}
		// Same clamp for the second frequency: a value of 5 is stored as 20.
		filter.previousHighFrequency = Math.min(20000, Math.max(20, freq) );
	}
}
