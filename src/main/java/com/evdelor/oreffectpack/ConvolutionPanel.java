/*
 * Builds the editing panel for a convolution effect: a read-only file name, a graph of the impulse
 * response, zoom buttons for both graph axes, and a gain control that pairs a text field with a
 * vertical slider. Each user action arrives at one of the listener methods implemented here. The
 * method changes the effect or a zoom factor and then calls updateData, which copies the effect's
 * current file, gain and zoom limits back into the controls and repaints the graph. The text field
 * and the slider both show the effect's gainDb, and the slider counts in tenths of it. A
 * right-click on either gain control opens a popup that switches the effect's first automation on
 * or off, and a custom focus policy sets the tab order.
 */
package com.evdelor.oreffectpack;

import com.evdelor.oreffect.Automation;
import com.evdelor.oreffect.EffectPanelInterface;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Hashtable;

import javax.sound.sampled.AudioFormat;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

///////////////////////////////////////////////////////////////////////////////////////////////
//
// Displays convolution effect parameters
//
public class ConvolutionPanel extends JPanel implements EffectPanelInterface,
	 ActionListener, FocusListener, MouseListener, ChangeListener {

	 /**
	  * Shows only the name of the effect's impulse file, rewritten by updateData from
	  * effect.filePath.
	  */
	 private JTextField fileField;
	 /**
	  * The controls left package-visible are read by ConvolutionPanel$FocusPolicy to build the tab
	  * order.
	  */
	 JTextField valueField;
	 JSlider slider;
	 JButton openButton;
	 JButton zoomXOutButton;
	 JButton zoomXInButton;
	 JButton zoomYOutButton;
	 JButton zoomYInButton;
	 private ConvolutionWaveformPanel graph;
	 /**
	  * Horizontal zoom factor, stepped by actionPerformed among 0.0625, 0.125, 0.25, 0.5, 1 and 2,
	  * starting at 0.5; each is a power of two, so the exact float comparisons against these
	  * constants match.
	  */
	 float zoomX;
	 /**
	  * Vertical zoom factor, stepped among 0.25, 0.5, 1 and 2, starting at 1.
	  */
	 float zoomY;
	 private javax.swing.JPopupMenu popupMenu;
	 private javax.swing.JMenuItem enableAutomationItem;
	 private javax.swing.JMenuItem disableAutomationItem;
	 /**
	  * Set from effect.getAutomation(0) each time the popup opens and null until then; the enable
	  * and disable menu items act on it.
	  */
	 private Automation automation;
	 Convolution effect;
	 /**
	  * Supplies the sample rate passed along with a newly chosen impulse file.
	  */
	 private AudioFormat format;

    //
	// Constructor
	//
    public ConvolutionPanel(Convolution effect, AudioFormat format) {
		// One GridBagConstraints is reused for every child of this panel. setConstraints stores a
		// copy, so later edits leave placed components alone, but every field not reset carries
		// over to the next component. Column 0 gets the file field, graph and horizontal zoom
		// buttons, column 1 the open button and vertical zoom buttons, and column 2 the gain label
		// and gain controls.
		GridBagLayout gridLayout = new GridBagLayout();
		GridBagConstraints gridConstraints = new GridBagConstraints();
		this.setLayout(gridLayout);
	
		// Setup textfield for file path display
		fileField = new JTextField(30);
		fileField.setEditable(false); // file name is for display only
		// Label and tooltip texts here are decoded and then passed through the effect's translator
		// before display.
		fileField.setToolTipText(effect.translator.translate(new LongArrayStringDecoder(new long[]{-7860585666830195255L, -966613865947481874L, -8218771375261977714L, -2687665721601319819L, 7648384054476443661L, -3832773151323427011L}).toString()));
		gridConstraints.gridx = 0;
		gridConstraints.gridy = 0;
		gridConstraints.weightx = 1;
		gridConstraints.weighty = 0;
		gridConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridConstraints.fill = GridBagConstraints.BOTH;
		gridLayout.setConstraints(fileField, gridConstraints);
		this.add(fileField);

		// Setup convolution plot to show impulse response
		graph = new ConvolutionWaveformPanel(this, effect);
		gridConstraints.gridy = 1;
		// weighty 1 gives the graph row the spare height, and weightx 1 from the file field still
		// applies.
		gridConstraints.weighty = 1;
		gridConstraints.insets.top = 5;		
		gridLayout.setConstraints(graph, gridConstraints);
		this.add(graph);

		// Setup gain label
		JLabel gainLabel = new JLabel(effect.translator.translate(new LongArrayStringDecoder(new long[]{3452212364388321200L, -998771722877824574L, -1687845179913674518L}).toString()));
		// Starts column 2; weightx and weighty of 1 carry over from the graph's settings.
		gridConstraints.gridx = 2;
		gridConstraints.gridy = 0;
		gridConstraints.insets.left = 5;
		gridConstraints.insets.top = 0;
		gridLayout.setConstraints(gainLabel, gridConstraints);
		this.add(gainLabel);

		// Nested panel with its own layout stacks the gain text field above the slider.
		JPanel gainPanel = new JPanel();
		GridBagLayout l = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		gainPanel.setLayout(l);

	    valueField = new JTextField(6);
		valueField.setToolTipText(effect.translator.translate(new LongArrayStringDecoder(new long[]{5223822043138331407L, -8969013312888114465L, -5082236531084279211L, 825347236817377193L, 5533541660524161955L, -1836215243808551522L}).toString()));
		valueField.addActionListener(this);
		valueField.addFocusListener(this);
		valueField.addMouseListener(this);
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.NORTHWEST;
		l.setConstraints(valueField, c);
		gainPanel.add(valueField);
		
		// Keys are slider values in tenths, so key -100 carries the label -10 and key 50 the label
		// 5.
		Hashtable slidertable = new Hashtable();
		slidertable.put(new Integer(-100), new SmallLabel("  -10  "));
		slidertable.put(new Integer(-50), new SmallLabel("-5"));
		slidertable.put(new Integer(0), new SmallLabel("0"));
		slidertable.put(new Integer(50), new SmallLabel("5"));
		slidertable.put(new Integer(100), new SmallLabel("  10  "));

		// Range -100 to 100 becomes a gain of -10 to 10 after dividing by 10; major ticks fall
		// every 5 and minor ticks every 1 in gain units.
		slider = new JSlider(SwingConstants.VERTICAL, -100, 100, 0);
		slider.setMajorTickSpacing(50);
		slider.setMinorTickSpacing(10);
		slider.setPaintTicks(true);
		slider.setPaintLabels(true);
		slider.setLabelTable(slidertable);
		slider.setToolTipText(effect.translator.translate(new LongArrayStringDecoder(new long[]{5223822043138331407L, -8969013312888114465L, -5082236531084279211L, 825347236817377193L, 5533541660524161955L, -1836215243808551522L}).toString()));
		slider.addChangeListener(this);
		slider.addFocusListener(this);
		slider.addMouseListener(this);
		c.gridy = 1;
		c.weighty = 1;
		c.insets.top = 5;
		l.setConstraints(slider, c);
		gainPanel.add(slider);

		gridConstraints.gridy = 1;
		gridConstraints.weighty = 1;
		gridConstraints.insets.top = 5;
		gridLayout.setConstraints(gainPanel, gridConstraints);
		this.add(gainPanel);

		openButton = new JButton(effect.translator.translate(new LongArrayStringDecoder(new long[]{4735874431003386314L, 2687670128917773876L}).toString()));
	    openButton.addActionListener(this);
	    openButton.setToolTipText(effect.translator.translate(new LongArrayStringDecoder(new long[]{7439115179509775555L, 4302292362909587498L, 5048602478390197142L, -5324611146588558805L, -2165133955388946845L}).toString()));
		// weightx and weighty go back to 0 so the open button's column keeps its preferred size.
		gridConstraints.gridx = 1;
		gridConstraints.gridy = 0;
		gridConstraints.weightx = 0;
		gridConstraints.weighty = 0;
		gridConstraints.insets.left = 5;
		gridConstraints.insets.top = 0;
		gridLayout.setConstraints(openButton, gridConstraints);
		this.add(openButton);

		JPanel zoomYPanel = new JPanel();
		GridBagLayout adjLayout = new GridBagLayout();
		GridBagConstraints adjConstraints = new GridBagConstraints();
		zoomYPanel.setLayout(adjLayout);

        // padding panel at top of panel
		JPanel tempPanel = new JPanel();
		// The empty padding panel takes all spare height with weighty 1, pushing the two vertical
		// zoom buttons to the bottom of their column.
		adjConstraints.gridx = 0;
		adjConstraints.gridy = 0;
		adjConstraints.weightx = 0;
		adjConstraints.weighty = 1;
		adjConstraints.fill = GridBagConstraints.HORIZONTAL;
		adjConstraints.anchor = GridBagConstraints.NORTHWEST;
		adjLayout.setConstraints(tempPanel, adjConstraints);
		zoomYPanel.add(tempPanel);

		zoomYOutButton = new JButton(effect.translator.translate(new LongArrayStringDecoder(new long[]{-2816588805498000730L, 8887482830258647298L}).toString()));
		zoomYOutButton.addActionListener(this);
	    zoomYOutButton.setToolTipText(effect.translator.translate(new LongArrayStringDecoder(new long[]{-7452235770002662808L, -8005054712877441525L, 2432615270070834861L, -6049213234233616103L}).toString()));
		adjConstraints.gridy = 1;
		adjConstraints.weighty = 0;
		adjConstraints.insets.top = 5;
		adjLayout.setConstraints(zoomYOutButton, adjConstraints);
		zoomYPanel.add(zoomYOutButton);

		zoomYInButton = new JButton(effect.translator.translate(new LongArrayStringDecoder(new long[]{-3802314761896966602L, -1319468045307897043L}).toString()));
		zoomYInButton.addActionListener(this);
	    zoomYInButton.setToolTipText(effect.translator.translate(new LongArrayStringDecoder(new long[]{8234536152658823881L, -5732875536066293444L, 794273902060107356L, 5755832749080337210L}).toString()));
		adjConstraints.gridy = 2;
		adjLayout.setConstraints(zoomYInButton, adjConstraints);
		zoomYPanel.add(zoomYInButton);

		gridConstraints.gridy = 1;
		gridConstraints.insets.top = 5;
		gridLayout.setConstraints(zoomYPanel, gridConstraints);
		this.add(zoomYPanel);		
		
		JPanel zoomXPanel = new JPanel();
		GridBagLayout timeLayout = new GridBagLayout();
		GridBagConstraints timeConstraints = new GridBagConstraints();
		zoomXPanel.setLayout(timeLayout);

		zoomXOutButton = new JButton(effect.translator.translate(new LongArrayStringDecoder(new long[]{-7540144594181672526L, -6667233426976145837L}).toString()));
		zoomXOutButton.addActionListener(this);
	    zoomXOutButton.setToolTipText(effect.translator.translate(new LongArrayStringDecoder(new long[]{-6418654517913483227L, 7664157528094825054L, 7437407689900337667L, 7150250403210611766L}).toString()));
		timeConstraints.gridx = 0;
		timeConstraints.gridy = 0;
		timeConstraints.weightx = 0;
		timeConstraints.weighty = 1;
		timeConstraints.fill = GridBagConstraints.BOTH;
		timeConstraints.anchor = GridBagConstraints.NORTHWEST;
		timeLayout.setConstraints(zoomXOutButton, timeConstraints);
		zoomXPanel.add(zoomXOutButton);

		zoomXInButton = new JButton(effect.translator.translate(new LongArrayStringDecoder(new long[]{3438870622495211746L, 5709931568235555781L}).toString()));
		zoomXInButton.addActionListener(this);
	    zoomXInButton.setToolTipText(effect.translator.translate(new LongArrayStringDecoder(new long[]{-8221841775646912893L, 7119260713447891091L, -8593407088314792563L, -3651200904191857378L}).toString()));
		timeConstraints.gridx = 1;
		timeConstraints.insets.left = 5;
		timeLayout.setConstraints(zoomXInButton, timeConstraints);
		zoomXPanel.add(zoomXInButton);

        // padding panel at right of panel
		JPanel tempPanel2 = new JPanel();
		// Here the padding panel takes spare width with weightx 1, so the horizontal zoom buttons
		// stay at the left.
		timeConstraints.gridx = 2;
		timeConstraints.weightx = 1;
		timeLayout.setConstraints(tempPanel2, timeConstraints);
		zoomXPanel.add(tempPanel2);

		// Row 2 sits under the graph in column 0; the left and top insets of 5 still carry over.
		gridConstraints.gridx = 0;
		gridConstraints.gridy = 2;
		gridConstraints.weightx = 1;
		gridLayout.setConstraints(zoomXPanel, gridConstraints);
		this.add(zoomXPanel);

		// Setup popup menu items for automation controls
	    popupMenu = new javax.swing.JPopupMenu();
		// Both automation items are created once; showPopupMenu decides which of them is visible.
		enableAutomationItem = popupMenu.add(effect.translator.translate(new LongArrayStringDecoder(new long[]{1034803758684860771L, 4209646436023784365L, 683783342693354562L}).toString()));
        enableAutomationItem.addActionListener(this);
		disableAutomationItem = popupMenu.add(effect.translator.translate(new LongArrayStringDecoder(new long[]{-5777802930370123489L, -4800707568967915401L, -1141421118009138051L, 2471609691690518909L}).toString()));
		disableAutomationItem.addActionListener(this);

		automation = null;

		// The effect must be assigned before updateData below, which reads it, and before slider
		// events reach stateChanged.
		this.effect = effect;
				
		this.format = format;

		zoomX = 0.5F;
		zoomY = 1.0F;
		
		// Tab goes from the open button to vertical zoom out, vertical zoom in, horizontal zoom
		// out, horizontal zoom in, the value field, the slider, and back to the open button. The
		// byte argument only selects the package-visible constructor.
		this.setFocusTraversalPolicy(new ConvolutionPanel$FocusPolicy(this, (byte) 0));

		// Fills the controls from the effect's current file and gain and sets which zoom buttons
		// are enabled.
		updateData();
    }

	//
	// Actionlistener required method
	//
	public void actionPerformed (ActionEvent e) {
		// Dispatches on the event source; each branch that changes the file or a zoom factor ends
		// with updateData so the controls and the graph match.
		if (e.getSource() == openButton) {
			// Open sample impulse response file
		    ExtensionFileFilter fileFilter = new ExtensionFileFilter(this);
			JFileChooser fileChooser = new JFileChooser();
			// Turning the accept-all filter off before adding the extension filter and back on
			// afterwards lists the extension filter ahead of accept-all.
			fileChooser.setAcceptAllFileFilterUsed(false);
			fileChooser.addChoosableFileFilter(fileFilter);
			fileChooser.setAcceptAllFileFilterUsed(true);
			// The previous file is preselected only if it still exists; a null path leaves the
			// chooser at its default.
			if (effect.filePath != null) {
			    File selectedFile = new File(effect.filePath);
			    if (selectedFile.exists()) {
				    fileChooser.setSelectedFile(new File(effect.filePath));
			    }
			}

			int returnVal = fileChooser.showOpenDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				// Only an approved choice changes the effect; cancelling leaves the path and the
				// display as they were.
				effect.setImpulsePath(fileChooser.getSelectedFile().getPath(), format.getSampleRate());
				updateData();
			}
		}
		else if (e.getSource() == zoomXOutButton) {
			// Halves zoomX by one step, so 0.5 becomes 0.25. At 0.0625 no branch matches and the
			// value stays, and updateData disables this button there.
			if (zoomX == 2.0F)
				zoomX = 1.0F;
			else if (zoomX == 1.0F)
				zoomX = 0.5F;
			else if (zoomX == 0.5F)
				zoomX = 0.25F;
			else if (zoomX == 0.25F)
				zoomX = 0.125F;
			else if (zoomX == 0.125F)
				zoomX = 0.0625F;

			updateData();
		}
		else if (e.getSource() == zoomXInButton) {
			// Doubles zoomX by one step. From the starting 0.5, two clicks give 1 and then 2,
			// after which updateData disables this button.
			if (zoomX == 0.0625F)
				zoomX = 0.125F;
			else if (zoomX == 0.125F)
				zoomX = 0.25F;
			else if (zoomX == 0.25F)
				zoomX = 0.5F;
			else if (zoomX == 0.5F)
				zoomX = 1.0F;
			else if (zoomX == 1.0F)
				zoomX = 2.0F;

			updateData();
		}
		else if (e.getSource() == zoomYOutButton) {
			// Halves zoomY, down to a floor of 0.25.
			if (zoomY == 2.0F)
				zoomY = 1.0F;
			else if (zoomY == 1.0F)
				zoomY = 0.5F;
			else if (zoomY == 0.5F)
				zoomY = 0.25F;

			updateData();
		}
		else if (e.getSource() == zoomYInButton) {
			// Doubles zoomY, up to a ceiling of 2.
			if (zoomY == 0.25F)
				zoomY = 0.5F;
			else if (zoomY == 0.5F)
				zoomY = 1.0F;
			else if (zoomY == 1.0F)
				zoomY = 2.0F;

			updateData();
		}
		else if (e.getSource() == enableAutomationItem) {
		    // Uses the automation fetched when the popup was shown, since these items are
		    // reachable only through that popup.
		    automation.setIsActive(true);
		}
		else if (e.getSource() == disableAutomationItem) {
		    automation.setIsActive(false);
		}
	}

	//
	// ChangeListener required method
	//
	public void stateChanged(ChangeEvent e) {
		// The slider counts tenths of the gain. Events whose value already equals the rounded
		// stored gain are skipped, such as those fired by updateData's own setValue, so they do
		// not call setGain again. Example: gainDb 4.25 gives round(42.5) = 43, so setting the
		// slider to 43 matches and is ignored.
		if ((e.getSource() == slider) && (slider.getValue() != Math.round(effect.gainDb * 10.0f))) {
			// Gain set from a slider move is passed with false; focusLost later commits it with
			// true.
			effect.setGain( ((float)slider.getValue())/10f, false );
			updateData();
		}
    }

	//
	// FocusListener required methods
	//
	public void focusGained(FocusEvent e) {
        // nothing to do here
    }

    public void focusLost(FocusEvent e) {
		// A typed gain is checked and applied only when the text field loses focus.
		if (e.getSource() == valueField) {
			/// check gain entered
			try {
				// Empty or non-numeric text throws NumberFormatException and is handled by the
				// catch below.
				float value = Float.parseFloat(valueField.getText());
				// The accepted range is -10 to 10 inclusive. Outside it a message is shown, focus
				// returns to the field, and updateData rewrites the field with the stored gain.
				if ((value < -10.0f) || (value > 10.0f)) {
					JOptionPane.showMessageDialog(
						this,
						effect.translator.translate(new LongArrayStringDecoder(new long[]{257312679122593613L, 7936489067468602544L, 6694758559394131604L, 1580916504526628262L, 6109156734638860564L}).toString())+" -10 "+effect.translator.translate(new LongArrayStringDecoder(new long[]{6843002327063790989L, 2536880651470991020L}).toString())+" 10",
					    effect.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()),
					    JOptionPane.OK_OPTION);
					valueField.grabFocus();
					updateData();
				} else {
					// A valid value is committed with true, and updateData then refreshes the
					// field and moves the slider; 4.25, for example, puts the slider at 43.
					effect.setGain(value, true);
					updateData();
				}
			} catch(NumberFormatException err) {
				JOptionPane.showMessageDialog(
					this,
					effect.translator.translate(new LongArrayStringDecoder(new long[]{-8815990025439667567L, 3236633105094173803L, -4527637844346866811L, 7633433101949060775L, 8110237259030098446L}).toString()),
				    effect.translator.translate(new LongArrayStringDecoder(new long[]{-832321977300731423L, -5151116108266720965L}).toString()),
				    JOptionPane.OK_OPTION);
				// Rewrites the field with the stored gain, which drops the bad text, and then
				// returns focus to it.
				updateData();
				valueField.grabFocus();
			}
		} else if (e.getSource() == slider) {
		    // Losing focus on the slider commits the gain with true. After a drag that is the
		    // slider's value; a typed gain such as 4.25 is kept, not cut to the slider's 4.3.
		    effect.setGain(effect.gainDb, true);
		}
    }

	//
	// MouseListener required methods
	//
	public void mouseClicked(MouseEvent e) {
		// nothing to do here
    }

    private void showPopupMenu(MouseEvent e) {
		// Both tests must pass. Platforms differ on whether the press or the release is the popup
		// trigger, so both mousePressed and mouseReleased call this method.
		if (!javax.swing.SwingUtilities.isRightMouseButton(e) || !e.isPopupTrigger())
		    return;
		
		// Only the gain text field and the slider get the popup.
		if ((e.getSource() != valueField) && (e.getSource() != slider))
		    return;

	    // Fetches automation 0 fresh each time and keeps it for the menu item handlers.
	    automation = effect.getAutomation(0);
		// Shows only the item that would change the current state.
		enableAutomationItem.setVisible(automation.getIsActive() == false);
		disableAutomationItem.setVisible(automation.getIsActive() == true);
		popupMenu.show( (Component)e.getSource(), e.getX(), e.getY() );
    }

    public void mousePressed(MouseEvent e) {
		showPopupMenu(e);
    }

    public void mouseReleased(MouseEvent e) {
		showPopupMenu(e);
    }

    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}

	//
	// EffectPanelInterface required methods
	//
	public void updateData() {
	    // Disables each zoom button at the end of its range: horizontal in at 2 and out at 0.0625,
	    // vertical in at 2 and out at 0.25. The slider update further down fires stateChanged,
	    // which ignores it because the values then match.
	    if (zoomX == 2.0F)
			zoomXInButton.setEnabled(false);
		else
			zoomXInButton.setEnabled(true);

		if (zoomX == 0.0625F)
			zoomXOutButton.setEnabled(false);
		else
			zoomXOutButton.setEnabled(true);

		if (zoomY == 2.0F)
			zoomYInButton.setEnabled(false);
		else
			zoomYInButton.setEnabled(true);

		if (zoomY == 0.25F)
			zoomYOutButton.setEnabled(false);
		else
			zoomYOutButton.setEnabled(true);

		// A null path shows an empty field; otherwise only the file name, without its directory,
		// is shown.
		if (effect.filePath == null)
			fileField.setText("");
		else {
			File selectedFile = new File(effect.filePath);
			fileField.setText(selectedFile.getName());
		}

		// Update slider
		slider.setValue(Math.round(effect.gainDb * 10.0f));

		// Update gain value
		valueField.setText(Double.toString(DecimalRounder.roundTo(effect.gainDb, 1)));

		// Update graph view
		graph.repaint();
    }

}
