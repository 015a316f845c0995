/*
 * Builds the grid of controls for a three-band compressor's two crossover frequencies, plus two
 * checkboxes whose state goes straight to the compressor. Each crossover has a text field and a
 * 0–1000 slider on a log scale: low f = 300·20^(v/1000), spanning 300–6000 Hz, and high f =
 * 500·20^(v/1000), spanning 500–10000 Hz. Drags, Enter and focus loss write into the parent's
 * shared compressor. They keep low at least 100 Hz under high and mirror the result into the other
 * controls. They also clear filtersReady and retitle the parent's first three tabs.
 */
package com.evdelor.oreffectpack;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//======================================================================================================
//  C L A S S  BandFrequencyPanel - This defines a panel that contains the band crossover frequency
//                                  controls for the Compressor plugin
//======================================================================================================

final class BandFrequencyPanel extends JPanel implements ActionListener, FocusListener, ItemListener, ChangeListener
{
	//------------------------------------------
	// Public Data Elements
	//------------------------------------------
	public JCheckBox parallelCheckBox;
	/**
	 * Each field pairs with the slider on its row: the field shows the compressor's crossover
	 * rounded to one decimal, the slider its log position truncated to an int.
	 */
	public JTextField lowFreqField, highFreqField;
	public JSlider lowFreqSlider, highFreqSlider;
	public JCheckBox linkCheckBox;

	//------------------------------------------
	// Private Data Elements
	//------------------------------------------
	private CompressorPanel compressorPanel;		// Reference to Compressor plugin GUI

//===========================================  M e t h o d s  =========================================

	//=======================================================================================================
	//  C O N S T R U C T O R
	//=======================================================================================================
	public BandFrequencyPanel(CompressorPanel parentPanel)
	{
		super();
		
		// The parent gives access to the compressor whose crossoverLow, crossoverHigh and
		// filtersReady every handler reads and writes, and to the tab pane retitled by
		// updateBandTitles; it also receives mouse events from the fields and sliders.
		compressorPanel = parentPanel;
		
		GridBagLayout gbl = new GridBagLayout();
		// One constraints object is reused for every component; setConstraints stores a copy, so
		// fill, anchor, the 5-pixel top and left insets and weightx carry over to later components
		// until changed.
		GridBagConstraints gbc = new GridBagConstraints();
		
		setLayout(gbl);
		
		// Every label, tooltip and dialog text in this class is built by LongArrayStringDecoder
		// and passed through the compressor's localizer before display.
		JLabel parallelLabel = new JLabel(
			compressorPanel.compressor.localizer.translate(
				new LongArrayStringDecoder(new long[]{-8286175379198750132L, 7207702168658534498L}).toString()));

		// Labels sit in column 0, checkboxes and fields in column 1, sliders in column 2; gridy
		// advances by one per control row.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx=0;
		gbc.weighty=0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets.top = 5;
		gbc.insets.left = 5;
		gbl.setConstraints(parallelLabel,gbc);
		add(parallelLabel);		

		parallelCheckBox = new JCheckBox();
		parallelCheckBox.setToolTipText(
			compressorPanel.compressor.localizer.translate(
				new LongArrayStringDecoder(new long[]{3239594619181066838L, 8323005880976769749L, 3200289085574600388L,
					-3533049483291813130L, -915974897634463666L}).toString()
			));
		// ItemListener fires on both selection and deselection, so itemStateChanged sees every
		// toggle.
		parallelCheckBox.addItemListener(this);
		
		gbc.gridx = 1;
		gbl.setConstraints(parallelCheckBox,gbc);
		add(parallelCheckBox);		

		JLabel linkLabel = new JLabel(
			compressorPanel.compressor.localizer.translate(
				new LongArrayStringDecoder(new long[]{6134157729947471120L, 7114038859744795793L}).toString()));

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbl.setConstraints(linkLabel,gbc);
		add(linkLabel);		

		linkCheckBox = new JCheckBox();
		linkCheckBox.addItemListener(this);
		linkCheckBox.setToolTipText(
			compressorPanel.compressor.localizer.translate(
				new LongArrayStringDecoder(new long[]{7271888366484371668L, 4912963561800370094L, -851947644539719916L,
					-2815091427499690938L, 3599539720141257561L, -8219641022732059133L, 6919636424709218791L,
					-4689147883436603958L}).toString()));
		
		gbc.gridx = 1;
		gbl.setConstraints(linkCheckBox,gbc);
		add(linkCheckBox);		

		JLabel lowFreqLabel = new JLabel(
			compressorPanel.compressor.localizer.translate(
				new LongArrayStringDecoder(new long[]{-3815960048565497078L, -4561339828501070380L}).toString()));

		gbc.gridx = 0;
		gbc.gridy = 2;
		gbl.setConstraints(lowFreqLabel,gbc);
		add(lowFreqLabel);		
		
		// Six columns sets only the preferred width; it does not limit how many characters can be
		// typed.
		lowFreqField = new JTextField(6);
		// Enter fires actionPerformed and leaving the field fires focusLost; both parse and apply
		// the text.
		lowFreqField.addActionListener(this);
		lowFreqField.addFocusListener(this);
		lowFreqField.addMouseListener(compressorPanel);
		
		lowFreqField.setToolTipText(
			compressorPanel.compressor.localizer.translate(
				new LongArrayStringDecoder(new long[]{7710088922861586571L, 7201943565967460979L, -7033697671599709979L,
					-6253966043522440635L, -7384778306703497459L}).toString()));		

		gbc.gridx = 1;
		gbl.setConstraints(lowFreqField,gbc);
		add(lowFreqField);
		
		// Keys are slider positions and texts are the frequencies they map to, rounded: 200 gives
		// 300·20^0.2 ≈ 546 Hz shown as "550", 400 gives ≈ 994 Hz shown as "1k", 1000 gives exactly
		// 6000 Hz.
		Hashtable<Integer,SmallLabel> labels = new Hashtable<Integer,SmallLabel>();

		labels.put(0,new SmallLabel("300"));
		labels.put(200,new SmallLabel("550"));
		labels.put(400,new SmallLabel("1k"));
		labels.put(600,new SmallLabel("1.8k"));
		labels.put(800,new SmallLabel("3.3k"));
		labels.put(1000,new SmallLabel("6k"));
		
		// The bounds are the log mapping applied to ratios 1 and 20, which evaluate to 0 and 1000;
		// the starting position 0 stands for the 300 Hz base until a handler moves it.
		lowFreqSlider = 
			new JSlider(
				JSlider.HORIZONTAL, (int)(1000.0*Math.log(1.0)/Math.log(20.0)), (int)(1000.0*Math.log(20.0)/Math.log(20.0)), 0);
		// Major ticks every 200 line up with the label keys above.
		lowFreqSlider.setMajorTickSpacing(200);
		lowFreqSlider.setMinorTickSpacing(50);
		lowFreqSlider.setPaintTicks(true);
		lowFreqSlider.setPaintLabels(true);
		lowFreqSlider.setLabelTable(labels);
		
		lowFreqSlider.setToolTipText(
			compressorPanel.compressor.localizer.translate(
				new LongArrayStringDecoder(new long[]{7710088922861586571L, 7201943565967460979L, -7033697671599709979L,
					-6253966043522440635L, -7384778306703497459L}).toString()));
		
		lowFreqSlider.addChangeListener(this);
		lowFreqSlider.addFocusListener(this);
		lowFreqSlider.addMouseListener(compressorPanel);
		
		gbc.gridx = 2;
		// Only the slider column gets horizontal weight, so extra width goes to the sliders while
		// labels and fields keep their preferred size.
		gbc.weightx=1;
		gbl.setConstraints(lowFreqSlider,gbc);
		add(lowFreqSlider);
		
		JLabel highFreqLabel = new JLabel(
			compressorPanel.compressor.localizer.translate(
				new LongArrayStringDecoder(new long[]{-8849234719285317751L, -8768603789549320527L, 7437170660386149287L}).toString()));

		gbc.gridx = 0;
		gbc.gridy = 3;
		// Reset needed because the slider just above set weightx to 1 on the shared constraints.
		gbc.weightx = 0;
		gbl.setConstraints(highFreqLabel,gbc);
		add(highFreqLabel);		
		
		highFreqField = new JTextField(6);
		highFreqField.addActionListener(this);
		highFreqField.addFocusListener(this);
		highFreqField.addMouseListener(compressorPanel);
		
		highFreqField.setToolTipText(
			compressorPanel.compressor.localizer.translate(
				new LongArrayStringDecoder(new long[]{-6188417401943910682L, -6767928630386987299L, -8892447959982636534L,
					-245117603998027770L, 8817672823247761548L, 5424318977073722636L}).toString()));
		
		gbc.gridx = 1;
		gbl.setConstraints(highFreqField,gbc);
		add(highFreqField);
		
		// Same positions with a 500 Hz base: 200 gives ≈ 910 Hz shown as "900", 600 gives ≈ 3017
		// Hz shown as "3k", 1000 gives 10000 Hz.
		labels = new Hashtable<Integer,SmallLabel>();

		labels.put(0,new SmallLabel("500"));
		labels.put(200,new SmallLabel("900"));
		labels.put(400,new SmallLabel("1.6k"));
		labels.put(600,new SmallLabel("3k"));
		labels.put(800,new SmallLabel("5.5k"));
		labels.put(1000,new SmallLabel("10k"));
		
		highFreqSlider = 
			new JSlider(JSlider.HORIZONTAL, (int)(1000.0*Math.log(1.0)/Math.log(20.0)), (int)(1000.0*Math.log(20.0)/Math.log(20.0)), 0);
		highFreqSlider.setMajorTickSpacing(200);
		highFreqSlider.setMinorTickSpacing(50);
		highFreqSlider.setPaintTicks(true);
		highFreqSlider.setPaintLabels(true);
		highFreqSlider.setLabelTable(labels);
		
		highFreqSlider.setToolTipText(
			compressorPanel.compressor.localizer.translate(
				new LongArrayStringDecoder(new long[]{-6188417401943910682L, -6767928630386987299L, -8892447959982636534L,
					-245117603998027770L, 8817672823247761548L, 5424318977073722636L}).toString()));
		
		highFreqSlider.addChangeListener(this);
		highFreqSlider.addFocusListener(this);
		highFreqSlider.addMouseListener(compressorPanel);
		
		gbc.gridx = 2;
		gbc.weightx=1;
		gbl.setConstraints(highFreqSlider,gbc);
		add(highFreqSlider);
		
		// An empty panel one row and column beyond the controls, with both weights 1, takes all
		// leftover space and keeps the controls packed at the top-left.
		JPanel p = new JPanel();
		
		gbc.gridx = 3;
		gbc.gridy = 4;
		gbc.weightx=1;
		gbc.weighty=1;
		gbl.setConstraints(p,gbc);
		add(p);
	}
	
	//-----------------------------------------------------------------------------------------------------------
	@Override
	public final void stateChanged(ChangeEvent e)
	{
		//--------------------------------------------------------------------------------------------------
		//  If the user moved the low frequency slider, we need to update the associated TextField, and
		//  also verify that it is more than 100 Hz lower than the high frequency slider, if necessary, moving
		//  the high frequency slider up, as well
		//--------------------------------------------------------------------------------------------------
		if (e.getSource() == lowFreqSlider)
		{
			// The focus test separates user drags from setValue calls made by the other handlers;
			// without it each programmatic move would rewrite the crossover from the slider's
			// truncated position.
			if (lowFreqSlider.hasFocus())
			{

				// Position to frequency: v = 500 gives 300·20^0.5 ≈ 1341.6 Hz; v = 1000 gives 6000
				// Hz.
				compressorPanel.compressor.setCrossoverLow(
					(float)(300.0 * Math.pow(20.0,lowFreqSlider.getValue()/1000.0f)),false);
					
				lowFreqField.setText(Double.toString(
						DecimalRounder.roundTo(compressorPanel.compressor.crossoverLow,1)));
				
				// Keeps crossoverLow ≤ crossoverHigh − 100. Example: high at 900 Hz and low
				// dragged to 850 Hz: 850 > 800, so high becomes 950 Hz and its slider goes to
				// 1000·ln(950/500)/ln 20 ≈ 214.
				if (compressorPanel.compressor.crossoverLow > (compressorPanel.compressor.crossoverHigh - 100.0f))
				{
					compressorPanel.compressor.setCrossoverHigh(compressorPanel.compressor.crossoverLow + 100.0f,false);
					
					highFreqField.setText(Double.toString(
						DecimalRounder.roundTo(compressorPanel.compressor.crossoverHigh,1)));
					// Only the low slider has focus here, so the change event this raises on the
					// high slider is ignored by its focus test.
					highFreqSlider.setValue(
						(int)(1000.0*Math.log(compressorPanel.compressor.crossoverHigh/500.0f)/Math.log(20.0)));				
				}
				
				//----------------------------------------------------------------------------------------
				//  Since we've moved a crossover, mark the filters as out of date
				//----------------------------------------------------------------------------------------
				compressorPanel.compressor.filtersReady = false;

				// Runs after both crossovers are settled so the tab titles show the final pair.
				updateBandTitles();
				
				return;
			}
		}
		//--------------------------------------------------------------------------------------------------
		//  If the user moved the high crossover frequency slider, we need to update the associated
		//  TextField, and then, if necessary, move the low frequency slider lower
		//--------------------------------------------------------------------------------------------------
		else if (e.getSource() == highFreqSlider)
		{
			if (highFreqSlider.hasFocus())
			{
				// v = 0 gives 500 Hz, the lowest value this slider can set.
				compressorPanel.compressor.setCrossoverHigh(
					(float)(500.0 * Math.pow(20.0,highFreqSlider.getValue()/1000.0f)),false);
					
				highFreqField.setText(Double.toString(
					DecimalRounder.roundTo(compressorPanel.compressor.crossoverHigh,1)));
				
				if (compressorPanel.compressor.crossoverLow > (compressorPanel.compressor.crossoverHigh - 100.0f))
				{
					// With high at its 500 Hz minimum, low drops to 400 Hz and its slider to
					// 1000·ln(400/300)/ln 20 ≈ 96.
					compressorPanel.compressor.setCrossoverLow(compressorPanel.compressor.crossoverHigh - 100.0f,false);
					
					lowFreqField.setText(Double.toString(
						DecimalRounder.roundTo(compressorPanel.compressor.crossoverLow,1)));
					lowFreqSlider.setValue(
						(int)(1000.0*Math.log(compressorPanel.compressor.crossoverLow/300.0f)/Math.log(20.0)));			
				}			
				
				//----------------------------------------------------------------------------------------
				//  Since we've moved a crossover, mark the filters as out of date
				//----------------------------------------------------------------------------------------
				compressorPanel.compressor.filtersReady = false;

				updateBandTitles();

				return;
			}
		}
	}
	
	/*------------------------------------------------------------------------------------------------
		The focusLost method parses the TextFields when a TextField or its slider loses focus, and
		updates the compressor and the associated controls if a good value is entered by the user
	------------------------------------------------------------------------------------------------*/
	@Override
	public final void focusGained(FocusEvent e)
	{
	}
	
	/**
	 * Each field branch validates the typed text; each slider branch re-reads its field's text,
	 * which stateChanged already wrote, so leaving a slider sends that value through the same
	 * range check and applies it with true as the setter's second argument, where the drag and
	 * Enter paths pass false.
	 */
	@Override
	public final void focusLost(FocusEvent e)
	{
		if (e.getSource() == lowFreqField)
		{
			try
			{
				float value = Float.parseFloat(lowFreqField.getText());
				
				// Matches the low slider's 300–6000 Hz span, so a value inside it maps to a slider
				// position from 0 to 1000.
				if ((value < 300.0f) || (value > 6000.0f))
				{
					// The message is two translated pieces with the bounds spliced in as literal
					// numbers; the title is a separate translated string.
					JOptionPane.showMessageDialog(
						this,
						compressorPanel.compressor.localizer.translate(
							new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L,
								1580916504526628262L, 6109156734638860564L}).toString())
						+ " 300.0 " + compressorPanel.compressor.localizer.translate(
							new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString())
						+ " 6000.0",
						compressorPanel.compressor.localizer.translate(
							new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()),
						JOptionPane.ERROR_MESSAGE);
					
					// Focus returns to the field and its text is restored to the last accepted
					// crossover, so the rejected entry never reaches the compressor.
					lowFreqField.grabFocus();
					lowFreqField.setText(
						Double.toString(DecimalRounder.roundTo(compressorPanel.compressor.crossoverLow,1)));
					return;
				}
				
				// Applied first so the 100 Hz check compares against the compressor's stored
				// value.
				compressorPanel.compressor.setCrossoverLow(value,true);
				
				if (compressorPanel.compressor.crossoverLow > (compressorPanel.compressor.crossoverHigh - 100.0f))
				{
					compressorPanel.compressor.setCrossoverHigh(compressorPanel.compressor.crossoverLow + 100.0f,false);
					
					highFreqField.setText(Double.toString(
						DecimalRounder.roundTo(compressorPanel.compressor.crossoverHigh,1)));
					highFreqSlider.setValue(
						(int)(1000.0*Math.log(compressorPanel.compressor.crossoverHigh/500.0f)/Math.log(20.0)));				
				}			
				
				compressorPanel.compressor.filtersReady = false;

				updateBandTitles();

				// The edited field's own slider moves last; its truncated position, e.g. 1000 Hz →
				// 1000·ln(10/3)/ln 20 ≈ 401, is for display and, while the slider lacks focus,
				// does not write back.
				lowFreqSlider.setValue(
					(int)(1000.0*Math.log(compressorPanel.compressor.crossoverLow/300.0f)/Math.log(20.0)));

			
				return;
			}
			
			catch (NumberFormatException ex)
			{
				// Text that Float.parseFloat rejects lands here, with the same restore-and-refocus
				// handling as an out-of-range value but a different message.
				JOptionPane.showMessageDialog(
					this,
					compressorPanel.compressor.localizer.translate(
						new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L,
							7633433101949060775L, 8110237259030098446L}).toString()),
					compressorPanel.compressor.localizer.translate(
						new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()),
					JOptionPane.ERROR_MESSAGE);
				
				lowFreqField.grabFocus();
				lowFreqField.setText(
					Double.toString(DecimalRounder.roundTo(compressorPanel.compressor.crossoverLow,1)));
				return;
			}			
		}
		else if (e.getSource() == highFreqField)
		{
			try
			{
				float value = Float.parseFloat(highFreqField.getText());
				
				// Matches the high slider's 500–10000 Hz span.
				if ((value < 500.0f) || (value > 10000.0f))
				{
					JOptionPane.showMessageDialog(
						this,
						compressorPanel.compressor.localizer.translate(
							new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L,
								1580916504526628262L, 6109156734638860564L}).toString())
						+ " 500.0 " + compressorPanel.compressor.localizer.translate(
							new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString())
						+ " 10000.0",
						compressorPanel.compressor.localizer.translate(
							new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()),
						JOptionPane.ERROR_MESSAGE);
					
					highFreqField.grabFocus();
					highFreqField.setText(
						Double.toString(DecimalRounder.roundTo(compressorPanel.compressor.crossoverHigh,1)));
					return;
				}
				
				compressorPanel.compressor.setCrossoverHigh(value,true);
				
				// Example: low at 2000 Hz and high entered as 1500 Hz: 2000 > 1400, so low drops
				// to 1400 Hz and its slider to 1000·ln(1400/300)/ln 20 ≈ 514.
				if (compressorPanel.compressor.crossoverLow > (compressorPanel.compressor.crossoverHigh - 100.0f))
				{
					compressorPanel.compressor.setCrossoverLow(compressorPanel.compressor.crossoverHigh - 100.0f,false);
					
					lowFreqField.setText(Double.toString(
						DecimalRounder.roundTo(compressorPanel.compressor.crossoverLow,1)));
					lowFreqSlider.setValue(
						(int)(1000.0*Math.log(compressorPanel.compressor.crossoverLow/300.0f)/Math.log(20.0)));			
				}			
				
				compressorPanel.compressor.filtersReady = false;

				updateBandTitles();

				highFreqSlider.setValue(
					(int)(1000.0*Math.log(compressorPanel.compressor.crossoverHigh/500.0f)/Math.log(20.0)));
				
				return;
			}
			
			catch (NumberFormatException ex)
			{
				JOptionPane.showMessageDialog(
						this,
						compressorPanel.compressor.localizer.translate(
							new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L,
								7633433101949060775L, 8110237259030098446L}).toString()),
						compressorPanel.compressor.localizer.translate(
							new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()),
						JOptionPane.ERROR_MESSAGE);
					
					highFreqField.grabFocus();
					highFreqField.setText(
						Double.toString(DecimalRounder.roundTo(compressorPanel.compressor.crossoverHigh,1)));
					return;
			}			
		}
		else if (e.getSource() == lowFreqSlider)
		{
			try
			{
				// The field text was written by stateChanged from the slider's position, so this
				// re-applies the dragged value rounded to one decimal.
				float value = Float.parseFloat(lowFreqField.getText());
				
				if ((value < 300.0f) || (value > 6000.0f))
				{
					JOptionPane.showMessageDialog(
						this,
						compressorPanel.compressor.localizer.translate(
							new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L,
								1580916504526628262L, 6109156734638860564L}).toString())
						+ " 300.0 " + compressorPanel.compressor.localizer.translate(
							new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString())
						+ " 6000.0",
						compressorPanel.compressor.localizer.translate(
							new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()),
						JOptionPane.ERROR_MESSAGE);
					
					lowFreqField.grabFocus();
					lowFreqField.setText(
						Double.toString(DecimalRounder.roundTo(compressorPanel.compressor.crossoverLow,1)));
					return;
				}
				
				compressorPanel.compressor.setCrossoverLow(value,true);
				
				if (compressorPanel.compressor.crossoverLow > (compressorPanel.compressor.crossoverHigh - 100.0f))
				{
					compressorPanel.compressor.setCrossoverHigh(compressorPanel.compressor.crossoverLow + 100.0f,false);
					
					highFreqField.setText(Double.toString(
						DecimalRounder.roundTo(compressorPanel.compressor.crossoverHigh,1)));
					highFreqSlider.setValue(
						(int)(1000.0*Math.log(compressorPanel.compressor.crossoverHigh/500.0f)/Math.log(20.0)));				
				}			
				
				compressorPanel.compressor.filtersReady = false;

				updateBandTitles();

				return;
			}
			
			catch (NumberFormatException ex)
			{
				JOptionPane.showMessageDialog(
					this,
					compressorPanel.compressor.localizer.translate(
						new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L,
							7633433101949060775L, 8110237259030098446L}).toString()),
					compressorPanel.compressor.localizer.translate(
						new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()),
					JOptionPane.ERROR_MESSAGE);
				
				lowFreqField.grabFocus();
				lowFreqField.setText(
					Double.toString(DecimalRounder.roundTo(compressorPanel.compressor.crossoverLow,1)));
				return;
			}			
		}
		else if (e.getSource() == highFreqSlider)
		{
			try
			{
				// Same re-apply step for the high slider, reading the high field's text.
				float value = Float.parseFloat(highFreqField.getText());
				
				if ((value < 500.0f) || (value > 10000.0f))
				{
					JOptionPane.showMessageDialog(
						this,
						compressorPanel.compressor.localizer.translate(
							new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L,
								1580916504526628262L, 6109156734638860564L}).toString())
						+ " 500.0 " + compressorPanel.compressor.localizer.translate(
							new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString())
						+ " 10000.0",
						compressorPanel.compressor.localizer.translate(
							new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()),
						JOptionPane.ERROR_MESSAGE);
					
					highFreqField.grabFocus();
					highFreqField.setText(
						Double.toString(DecimalRounder.roundTo(compressorPanel.compressor.crossoverHigh,1)));
					return;
				}
				
				compressorPanel.compressor.setCrossoverHigh(value,true);
				
				if (compressorPanel.compressor.crossoverLow > (compressorPanel.compressor.crossoverHigh - 100.0f))
				{
					compressorPanel.compressor.setCrossoverLow(compressorPanel.compressor.crossoverHigh - 100.0f,false);
					
					lowFreqField.setText(Double.toString(
						DecimalRounder.roundTo(compressorPanel.compressor.crossoverLow,1)));
					lowFreqSlider.setValue(
						(int)(1000.0*Math.log(compressorPanel.compressor.crossoverLow/300.0f)/Math.log(20.0)));			
				}			
				
				compressorPanel.compressor.filtersReady = false;

				updateBandTitles();

				return;
			}
			
			catch (NumberFormatException ex)
			{
				JOptionPane.showMessageDialog(
					this,
					compressorPanel.compressor.localizer.translate(
						new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L,
							7633433101949060775L, 8110237259030098446L}).toString()),
					compressorPanel.compressor.localizer.translate(
						new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()),
					JOptionPane.ERROR_MESSAGE);
				
				highFreqField.grabFocus();
				highFreqField.setText(
					Double.toString(DecimalRounder.roundTo(compressorPanel.compressor.crossoverHigh,1)));
				return;
			}			
		}
	}
	
	/*------------------------------------------------------------------------------------------------
		The actionPerformed method parses the TextFields, and updates the associated sliders if a good
		value is entered by the user
	------------------------------------------------------------------------------------------------*/
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == lowFreqField)
		{
			try
			{
				float value = Float.parseFloat(lowFreqField.getText());
				
				// Invalid entries are not reported here: moving focus to the slider makes the
				// field lose focus, and focusLost then runs the same checks, shows the dialog and
				// restores the text.
				if ((value < 300.0f) || (value > 6000.0f))
				{
					lowFreqSlider.grabFocus();
					return;
				}
				
				// Enter applies with false as the second argument; when the field is later left,
				// focusLost applies the same text again with true.
				compressorPanel.compressor.setCrossoverLow(value,false);
				
				if (compressorPanel.compressor.crossoverLow > (compressorPanel.compressor.crossoverHigh - 100.0f))
				{
					compressorPanel.compressor.setCrossoverHigh(compressorPanel.compressor.crossoverLow + 100.0f,false);
					
					highFreqField.setText(Double.toString(
						DecimalRounder.roundTo(compressorPanel.compressor.crossoverHigh,1)));
					highFreqSlider.setValue(
						(int)(1000.0*Math.log(compressorPanel.compressor.crossoverHigh/500.0f)/Math.log(20.0)));				
				}			
				
				compressorPanel.compressor.filtersReady = false;

				updateBandTitles();

				lowFreqSlider.setValue(
					(int)(1000.0*Math.log(compressorPanel.compressor.crossoverLow/300.0f)/Math.log(20.0)));

			
				return;
			}
			
			catch (NumberFormatException ex)
			{
				// Unparseable text takes the same route: focusLost on the field shows the parse
				// error.
				lowFreqSlider.grabFocus();
				return;
			}			
		}
		else if (e.getSource() == highFreqField)
		{
			try
			{
				float value = Float.parseFloat(highFreqField.getText());
				
				if ((value < 500.0f) || (value > 10000.0f))
				{
					highFreqSlider.grabFocus();
					return;
				}
				
				compressorPanel.compressor.setCrossoverHigh(value,false);
				
				// Same 100 Hz rule as the other paths, pushing low down rather than high up.
				if (compressorPanel.compressor.crossoverLow > (compressorPanel.compressor.crossoverHigh - 100.0f))
				{
					compressorPanel.compressor.setCrossoverLow(compressorPanel.compressor.crossoverHigh - 100.0f,false);
					
					lowFreqField.setText(Double.toString(
						DecimalRounder.roundTo(compressorPanel.compressor.crossoverLow,1)));
					lowFreqSlider.setValue(
						(int)(1000.0*Math.log(compressorPanel.compressor.crossoverLow/300.0f)/Math.log(20.0)));			
				}			
							
				compressorPanel.compressor.filtersReady = false;

				updateBandTitles();

				highFreqSlider.setValue(
					(int)(1000.0*Math.log(compressorPanel.compressor.crossoverHigh/500.0f)/Math.log(20.0)));
				
				return;
			}
			
			catch (NumberFormatException ex)
			{
				highFreqSlider.grabFocus();
				return;
			}			
		}
	}


	/**
	 * Rebuilds the first three tab titles from the crossovers cast to int, dropping decimals: low
	 * 1341.6 and high 2000 give "<1341 Hz", "1341Hz to 2000 Hz" and ">2000 Hz". setTitleAt throws
	 * IndexOutOfBoundsException if the tab pane has fewer than three tabs.
	 */
	public final void updateBandTitles()
	{
		compressorPanel.tabs.setTitleAt(0,
			"<" + Integer.toString((int)compressorPanel.compressor.crossoverLow) + " Hz");
		compressorPanel.tabs.setTitleAt(1,Integer.toString((int)compressorPanel.compressor.crossoverLow) + 
			"Hz to " + Integer.toString((int)compressorPanel.compressor.crossoverHigh) + " Hz");
		compressorPanel.tabs.setTitleAt(2,
			">" + Integer.toString((int)compressorPanel.compressor.crossoverHigh) + " Hz");
	}
	

	/**
	 * Forwards the clicked checkbox's current selection to the compressor; only these two
	 * checkboxes register this listener.
	 */
	@Override
	public final void itemStateChanged (final ItemEvent e)
	{
		if (e.getSource() == parallelCheckBox)
		{
			compressorPanel.compressor.setParallel(parallelCheckBox.isSelected());
		}
		else if (e.getSource() == linkCheckBox)
		{
			compressorPanel.compressor.setLinearPhase(linkCheckBox.isSelected());
		}
	}
}
