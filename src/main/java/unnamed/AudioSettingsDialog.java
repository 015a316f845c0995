/*
 * Builds a dialog that edits a ProcessingSettings object and plots the frequency content of a
 * chosen audio file. Every control writes into the shared settings as soon as it changes: sliders
 * through stateChanged, text fields through actionPerformed and focusLost, the combo box through
 * actionPerformed. OK and Cancel therefore differ only in the confirmed flag they leave. Choosing
 * a file, or releasing the mouse after a resize, allocates the waveform image and opens a modal
 * ProgressDialog that is handed this object, which implements Runnable. run reads the file, calls
 * settings.analyze and draws one vertical line per pixel column on a logarithmic frequency axis.
 */
package unnamed;

import com.evdelor.oreffectpack.Translator;
import com.evdelor.oreffectpack.LongArrayStringDecoder;
import com.evdelor.oreffectpack.DecimalRounder;
import com.evdelor.oreffectpack.ExtensionFileFilter;
import com.evdelor.oreffectpack.SmallLabel;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as the listener for every control it creates, so each handler branches on the event source;
 * a new control needs a branch in the matching handler.
 */
public final class AudioSettingsDialog extends JDialog
    implements ActionListener, ComponentListener
    , FocusListener
    , MouseListener, Runnable, ChangeListener
{
    public static Font labelFont;
    static int gridSteps;

    static
    {
        new Color(100, 100, 100);
        labelFont = new Font("Arial", Font.PLAIN, 9);
        gridSteps = 30;
    }

    /**
     * Shows the chosen file's name once run has opened it; the run of spaces it starts with gives
     * pack a width to reserve before any name is known.
     */
    private JLabel fileNameLabel;
    private WaveformPanel waveform;
    JButton openButton;
    JComboBox rateCombo;
    JTextField frequencyField;
    JSlider frequencySlider;
    JTextField ratioField;
    JSlider ratioSlider;
    JSlider levelSlider;
    JButton okButton;
    JButton cancelButton;
    /**
     * Shared with the caller and edited in place: each accepted control change is written here at
     * once, so closing with Cancel keeps earlier edits and only the confirmed flag tells the
     * outcomes apart.
     */
    private ProcessingSettings settings;
    /**
     * Path of the file to plot; null until a file is chosen, and set back to null when run finds
     * the opened file's status nonzero.
     */
    public String filePath;
    /**
     * Set when a pass is started; mouseReleased will not start another pass while it is non-null.
     */
    private ProgressDialog progressDialog;
    /**
     * Set by componentResized and consumed by mouseReleased, so the redraw happens once per resize
     * gesture rather than on every size step.
     */
    private boolean resized;
    /**
     * Ends of the logarithmic horizontal axis, in the same unit as the sample rate; 20 and 22000
     * after construction.
     */
    double minFrequency, maxFrequency;
    /**
     * Picks the curve drawn for stereo files: 0 averages both channels in dB, 1 draws the right
     * channel, any other value the left.
     */
    private int channelOffset;
    /**
     * True only after confirmAndClose; the constructor and the cancel branch leave it false.
     */
    public boolean confirmed;
    /**
     * Folder the file chooser opens in; replaced by the chosen file's parent folder after each
     * approved choice.
     */
    private String lastDirectory;
    private JFrame owner;

    /**
     * Builds every control and wires this dialog as their listener before loading the current
     * settings into them, so loading fires the same handlers as user edits.
     */
    public AudioSettingsDialog(ProcessingSettings settings, String lastDirectory, JFrame owner)
    {
        super(owner);
        
        //actions
        CancelAction cancelAction = new CancelAction(this);
        // Both actions are bound to key strokes on the cancel button further down, so they are
        // created before the buttons.
        ConfirmAction confirmAction = new ConfirmAction(this);

        //dialog
        this.setTitle(Translator.translate(new LongArrayStringDecoder(new long[]{-9046700287509357192L, 4790148128905170441L,
            -2267428400737977751L}).toString()));
        // Closing from the title bar only disposes; confirmed keeps its value, false unless OK was
        // pressed.
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // The dialog's own events drive the redraw after a manual resize: componentResized raises
        // the flag and mouseReleased acts on it.
        this.addMouseListener(this);
        this.addComponentListener(this);
        
        //layout
        GridBagLayout gridBagLayout = new GridBagLayout();
        // One constraints object is reused for every child; setConstraints stores a copy, so later
        // changes to it do not move components already placed.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        this.getContentPane().setLayout(gridBagLayout);
        
        //layout - top
        JPanel topPanel = new JPanel();
        GridBagLayout topLayout = new GridBagLayout();
        GridBagConstraints topConstraints = new GridBagConstraints();
        topPanel.setLayout(topLayout);

        //panel - top - FileLabel
        JLabel fileLabel = new JLabel(Translator.translate(new LongArrayStringDecoder(new long[]{-6601538898179538251L,
            8680170586796014720L, -8964250020109247631L}).toString()));
        // Top panel: column 0 holds the caption, column 1 the file name, which takes all extra
        // width through weightx 1.
        topConstraints.gridx = 0; topConstraints.gridy = 0;
        topConstraints.weightx = 0.0; topConstraints.weighty = 1.0;
        topConstraints.anchor = GridBagConstraints.NORTHWEST;
        topConstraints.fill = GridBagConstraints.HORIZONTAL;
        topLayout.setConstraints(fileLabel, topConstraints);
        topPanel.add(fileLabel);

        //panel - top - fileNameLabel
        fileNameLabel = new JLabel("                                        ");
        topConstraints.gridx = 1;
        topConstraints.weightx = 1.0;
        topConstraints.insets.left = 5;
        topLayout.setConstraints(fileNameLabel, topConstraints);
        topPanel.add(fileNameLabel);
        
        //panel - top
        gridBagConstraints.gridx = 0; gridBagConstraints.gridy = 0;
        // Content pane grid: top panel at (0,0), open button at (1,0), waveform at (0,1), settings
        // panel at (0,2) and the buttons at (1,2).
        gridBagConstraints.weightx = 1.0; gridBagConstraints.weighty = 0.0;
        gridBagConstraints.insets.top = 5;
        gridBagConstraints.insets.left = 5;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets.right = 5;
        gridBagLayout.setConstraints(topPanel, gridBagConstraints);
        this.getContentPane().add(topPanel);

        //panel - row 1
        waveform = new WaveformPanel(this);
        // Gives the plot 150 pixels of height after pack; its width comes from the column.
        waveform.setPreferredSize(new Dimension(100, 150));
        // The waveform row is the only one with weighty 1, so it absorbs all vertical growth when
        // the dialog is resized.
        gridBagConstraints.gridy = 1; gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets.bottom = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagLayout.setConstraints(waveform, gridBagConstraints);
        this.getContentPane().add(waveform);

        //panel - row 1b
        openButton = new JButton(Translator.translate(new LongArrayStringDecoder(new long[]{-704270817910149810L,
            -2230208162806067521L}).toString()));
        // The openButton branch of actionPerformed picks the file and starts the plotting pass.
        openButton.addActionListener(this);
        openButton.setToolTipText(Translator.translate(new LongArrayStringDecoder(new long[]{7106761491610941238L,
            406146692729075905L, -6720205779885837856L, -7943553765083279084L, -4002495379598994848L}).toString()));
        // Column 1 of the first row, beside the top panel; fill BOTH and the top and left insets
        // carry over from the waveform, with right set to 5 and bottom reset to 0.
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.insets.right = 5;
        gridBagConstraints.insets.bottom = 0;
        gridBagLayout.setConstraints(openButton, gridBagConstraints);
        this.getContentPane().add(openButton);
        
        //middle
        JPanel middlePanel = new JPanel();
        GridBagLayout middleLayout = new GridBagLayout();
        GridBagConstraints middleConstraints = new GridBagConstraints();
        middlePanel.setLayout(middleLayout);

        //panel - middle - RateLabel
        JLabel rateLabel = new JLabel(Translator.translate(new LongArrayStringDecoder(new long[]{6630802850350515296L,
            -8865479408359381636L, 8937632271417416925L}).toString()));
        // Settings panel rows: 0 rate, 1 frequency, 4 ratio, 5 level; rows 2 and 3 hold nothing
        // and take no height.
        middleConstraints.gridx = 0; middleConstraints.gridy = 0;
        middleConstraints.weightx = 0.0; middleConstraints.weighty = 1.0;
        middleConstraints.anchor = GridBagConstraints.NORTHWEST;
        middleConstraints.fill = GridBagConstraints.HORIZONTAL;
        middleLayout.setConstraints(rateLabel, middleConstraints);
        middlePanel.add(rateLabel);

        //panel - middle - RateCombo
        String[] rateComboItems = new String[AudioEffect.BIN_COUNTS.length];
        // Each entry is the decimal text of the matching value in AudioEffect.BIN_COUNTS, so a
        // selected index maps straight back into that array.
        for(int index=0;index<rateComboItems.length;index++) rateComboItems[index]=Integer.toString(AudioEffect.BIN_COUNTS[index]);
        rateCombo = new JComboBox(rateComboItems);
        // A prototype value sizes the combo for five characters instead of measuring every entry.
        rateCombo.setPrototypeDisplayValue("XXXXX");
        rateCombo.addActionListener(this);
        rateCombo.setToolTipText(Translator.translate(new LongArrayStringDecoder(new long[]{5504759788209943105L,
            3767013741178076730L, 1573321084679838355L, 1241694893760824843L, -1074738984877057202L,
            -5324069609703880771L, -6665822456484604604L}).toString()));
        middleConstraints.gridx = 1;
        middleConstraints.insets.left = 5;
        middleLayout.setConstraints(rateCombo, middleConstraints);
        middlePanel.add(rateCombo);

        //panel - middle - CutoffLabel
        JLabel frequencyLabel = new JLabel(Translator.translate(new LongArrayStringDecoder(new long[]{-8600582896914072981L,
            2078527862041316188L, 7768137352400167822L, -385241780089364302L}).toString()));
        middleConstraints.gridx = 0; middleConstraints.gridy = 1;
        middleConstraints.insets.left = 0;
        // The 5-pixel top inset set here carries over to the ratio and level rows, since the
        // constraints object is never reset.
        middleConstraints.insets.top = 5;
        middleLayout.setConstraints(frequencyLabel, middleConstraints);
        middlePanel.add(frequencyLabel);

        //panel - middle - CutoffField
        frequencyField = new JTextField(4);
        // Enter in the field goes to actionPerformed and leaving it goes to focusLost; both parse
        // and range-check the typed value.
        frequencyField.addActionListener(this);
        frequencyField.addFocusListener(this);
        frequencyField.setToolTipText(Translator.translate(new LongArrayStringDecoder(new long[]{-1213668392647847422L,
            1366419131972937566L, -1892169981776389527L, 1127417690453353174L, 5865534616620844548L,
            4541465981653285961L}).toString()));
        middleConstraints.gridx = 1;
        middleConstraints.insets.left = 5;
        middleLayout.setConstraints(frequencyField, middleConstraints);
        middlePanel.add(frequencyField);

        //panel - middle - CutoffSlider
        Hashtable freqLabels = new Hashtable();
        freqLabels.put(10, new SmallLabel("10"));
        freqLabels.put(30, new SmallLabel("30"));
        freqLabels.put(50, new SmallLabel("50"));
        freqLabels.put(70, new SmallLabel("70"));
        freqLabels.put(90, new SmallLabel("90"));
        freqLabels.put(110, new SmallLabel("110"));
        // Slider units are thousandths of the stored frequency: 10 to 110 maps to 0.01 to 0.11,
        // starting at 60 until the constructor loads the settings.
        frequencySlider = new JSlider(JSlider.HORIZONTAL, 10, 110, 60);
        frequencySlider.setMajorTickSpacing(20);
        frequencySlider.setMinorTickSpacing(10);
        frequencySlider.setPaintTicks(true);
        frequencySlider.setPaintLabels(true);
        frequencySlider.setLabelTable(freqLabels);
        frequencySlider.addChangeListener(this);
        frequencySlider.setToolTipText(Translator.translate(new LongArrayStringDecoder(new long[]{-1213668392647847422L,
            1366419131972937566L, -1892169981776389527L, 1127417690453353174L, 5865534616620844548L,
            4541465981653285961L}).toString()));
        middleConstraints.gridx = 2;
        middleConstraints.weightx = 1.0;
        middleLayout.setConstraints(frequencySlider, middleConstraints);
        middlePanel.add(frequencySlider);
        
        //panel - middle - RatioLabel
        JLabel ratioLabel = new JLabel(Translator.translate(new LongArrayStringDecoder(new long[]{2639293397445356022L,
            6975748039783102110L, -2772005418109264321L}).toString()));
        middleConstraints.gridx = 0; middleConstraints.gridy = 4;
        middleConstraints.weightx = 0.0;
        middleConstraints.insets.left = 0;
        middleLayout.setConstraints(ratioLabel, middleConstraints);
        middlePanel.add(ratioLabel);

        //panel - middle - RatioField
        ratioField = new JTextField(4);
        ratioField.addActionListener(this);
        ratioField.addFocusListener(this);
        ratioField.setToolTipText(Translator.translate(new LongArrayStringDecoder(new long[]{-1564331250970332840L,
            6758009120399869138L, -7054158865101623362L, 1074970484615641347L, -3731467477244627133L,
            5478677115435220299L, 7623046736918568351L}).toString()));
        middleConstraints.gridx = 1;
        middleConstraints.insets.left = 5;
        middleLayout.setConstraints(ratioField, middleConstraints);
        middlePanel.add(ratioField);

        //panel - middle - RatioSlider
        Hashtable ratioLabels = new Hashtable();
        ratioLabels.put(75, new SmallLabel("75"));
        ratioLabels.put(80, new SmallLabel("80"));
        ratioLabels.put(85, new SmallLabel("85"));
        ratioLabels.put(90, new SmallLabel("90"));
        ratioLabels.put(95, new SmallLabel("95"));
        // Slider units are hundredths of the stored ratio: 75 to 95 maps to 0.75 to 0.95.
        ratioSlider = new JSlider(JSlider.HORIZONTAL, 75, 95, 85);
        ratioSlider.setMajorTickSpacing(5);
        ratioSlider.setMinorTickSpacing(5);
        ratioSlider.setPaintTicks(true);
        ratioSlider.setPaintLabels(true);
        ratioSlider.setLabelTable(ratioLabels);
        ratioSlider.addChangeListener(this);
        ratioSlider.setToolTipText(Translator.translate(new LongArrayStringDecoder(new long[]{-1564331250970332840L,
            6758009120399869138L, -7054158865101623362L, 1074970484615641347L, -3731467477244627133L,
            5478677115435220299L, 7623046736918568351L}).toString()));
        middleConstraints.gridx = 2;
        middleConstraints.weightx = 1.0;
        middleLayout.setConstraints(ratioSlider, middleConstraints);
        middlePanel.add(ratioSlider);

        //panel - middle - LevelLabel
        JLabel levelLabel = new JLabel(Translator.translate(new LongArrayStringDecoder(new long[]{-9055654486149270340L,
            4853575255088221552L, 3073396520344044046L}).toString()));
        middleConstraints.gridx = 0; middleConstraints.gridy = 5;
        middleConstraints.weightx = 0.0;
        middleConstraints.insets.left = 0;
        middleLayout.setConstraints(levelLabel, middleConstraints);
        middlePanel.add(levelLabel);

        //panel - middle - LevelSlider
        Hashtable levelLabels = new Hashtable();
        // Only the two ends of the level slider get text labels; values between show ticks only.
        levelLabels.put(5, new SmallLabel(Translator.translate(new LongArrayStringDecoder(new long[]{-2449841227002500971L,
            2034366886833190346L}).toString())));
        levelLabels.put(20, new SmallLabel(Translator.translate(new LongArrayStringDecoder(new long[]{-2174732175124378374L,
            122449382638281079L}).toString())));
        // Level is stored as the raw slider value, 5 to 20, with no scaling.
        levelSlider = new JSlider(JSlider.HORIZONTAL, 5, 20, 15);
        levelSlider.setMajorTickSpacing(5);
        levelSlider.setMinorTickSpacing(1);
        levelSlider.setPaintTicks(true);
        levelSlider.setPaintLabels(true);
        levelSlider.setLabelTable(levelLabels);
        levelSlider.setToolTipText(Translator.translate(new LongArrayStringDecoder(new long[]{-4129008949649065671L,
            -6937428548737757197L, -4227688330607824063L, 983452862187363533L, -9145147626096595106L,
            -6773792177242242783L}).toString()));
        levelSlider.addChangeListener(this);
        levelSlider.addFocusListener(this);
        middleConstraints.gridx = 2;
        middleConstraints.weightx = 1.0;
        middleConstraints.insets.left = 5;
        middleLayout.setConstraints(levelSlider, middleConstraints);
        middlePanel.add(levelSlider);

        //panel - middle
        gridBagConstraints.gridx = 0; gridBagConstraints.gridy = 2;
        gridBagConstraints.weightx = 1.0; gridBagConstraints.weighty = 0.0;
        gridBagConstraints.insets.bottom = 5;
        gridBagLayout.setConstraints(middlePanel, gridBagConstraints);
        this.getContentPane().add(middlePanel);

        //panel - actions
        JPanel actionsPanel = new JPanel();
        GridBagLayout actionsLayout = new GridBagLayout();
        GridBagConstraints actionsConstraints = new GridBagConstraints();
        actionsPanel.setLayout(actionsLayout);
 
        //panel - actions - invisible
        JPanel invisiblePanel = new JPanel();
        // An empty panel with weighty 1 in row 0 takes the spare height, pushing OK and Cancel to
        // the bottom of their column.
        actionsConstraints.gridx = 0; actionsConstraints.gridy = 0;
        actionsConstraints.weightx = 1.0; actionsConstraints.weighty = 1.0;
        actionsConstraints.anchor = GridBagConstraints.NORTHWEST;
        actionsConstraints.fill = GridBagConstraints.BOTH;
        actionsLayout.setConstraints(invisiblePanel, actionsConstraints);
        actionsPanel.add(invisiblePanel);
        
        //panel - actions - OkButton
        okButton = new JButton(Translator.translate(new LongArrayStringDecoder(new long[]{3329004295850451267L,
            -3441003408126146772L}).toString()));
        okButton.addActionListener(this);
        actionsConstraints.gridy = 1; actionsConstraints.weighty = 0.0;
        actionsConstraints.insets.top = 5;
        actionsLayout.setConstraints(okButton, actionsConstraints);
        actionsPanel.add(okButton);

        //panel - actions - CancelButton
        cancelButton = new JButton(Translator.translate(new LongArrayStringDecoder(new long[]{2914127672156331997L,
            4036064121607467876L}).toString()));
        cancelButton.addActionListener(this);
            //cancel button bindings
            cancelButton.getInputMap(JComponent.
                WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.
                getKeyStroke(new LongArrayStringDecoder(new long[]{5444245326780699952L, 2505654770352537346L}).toString()),
                new LongArrayStringDecoder(new long[]{-5035305917718480875L, -8382152921325265816L,
                -1884173719705960191L}).toString());
            // The action-map key is built from the same long array as the input-map value above,
            // so the two must change together or the key stroke finds no action.
            cancelButton.getActionMap().put(new LongArrayStringDecoder(new long[]{-5035305917718480875L,
                -8382152921325265816L, -1884173719705960191L}).toString()
                , cancelAction);
            // WHEN_IN_FOCUSED_WINDOW makes these key strokes work wherever focus is inside the
            // dialog; this second stroke, though bound on the cancel button, runs confirmAction.
            cancelButton.getInputMap(JComponent.
                WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.
                getKeyStroke(new LongArrayStringDecoder(new long[]{3056321961748962639L, 4771334500291951109L}).toString()),
                new LongArrayStringDecoder(new long[]{-5902346023845788558L, 2495689099169058954L,
                -8213126741647803254L}).toString());
            cancelButton.getActionMap().put(new LongArrayStringDecoder(new long[]{-5902346023845788558L,
                2495689099169058954L, -8213126741647803254L}).toString()
                , confirmAction);

        actionsConstraints.gridy = 2;
        actionsLayout.setConstraints(cancelButton, actionsConstraints);
        actionsPanel.add(cancelButton);

        //panel - actions
        gridBagConstraints.gridx = 1;
        // The actions panel keeps gridy 2 from the settings panel, placing it in column 1 beside
        // it.
        gridBagConstraints.weightx = 0.0;
        gridBagLayout.setConstraints(actionsPanel, gridBagConstraints);
        this.getContentPane().add(actionsPanel);

        //init
        this.filePath = null;
        // The 20 to 22000 axis ends feed the frequency mapping in run.
        progressDialog = null;
        minFrequency = 20;
        maxFrequency = 22000;
        channelOffset = 0;
        this.lastDirectory = lastDirectory;

        //set the panel from the settings
        this.settings = settings;
        confirmed = false;
        // Finds the first position in BIN_COUNTS equal to the stored bin count; selecting it fires
        // actionPerformed, which writes that same count back.
        int index; for(index=0;index<AudioEffect.BIN_COUNTS.length;index++)
            if(this.settings.getBinCount() == AudioEffect.BIN_COUNTS[index]) break;
        rateCombo.setSelectedIndex(index);

        frequencyField.setText(Integer.toString((int)(this.settings.getFrequency() * 1000)));
        // The value becomes whole thousandths by int truncation, and the slider clamps it to its
        // range; setting the slider fires stateChanged, which writes the result back into settings
        // and the field. A stored 0.2 gives 200, the slider clamps to 110, and settings ends at
        // 0.11.
        frequencySlider.setValue((int)(this.settings.getFrequency() * 1000));

        ratioField.setText(Integer.toString((int)(this.settings.getRatio() * 100)));
        // Same path for the ratio in hundredths: a stored 0.5 gives 50, the slider clamps to 75,
        // and settings ends at 0.75.
        ratioSlider.setValue((int)(this.settings.getRatio() * 100));
        
        // The level slider also clamps, and stateChanged stores the clamped value back.
        levelSlider.setValue(settings.level);

        this.owner = owner;
        this.setFocusTraversalPolicy(new FocusOrder(this, (byte) 0));
        // pack runs last so the sizes reflect the loaded values and the padded file-name label.
        this.pack();
    }
    
    //loads the chosen file, analyzes it and draws the spectrum into the waveform panel
    @Override
    public final void run()
    {
        // Expects progressDialog to be non-null: the early return and the loop call methods on it
        // without checking.
        try
        {
            //load file
            try(AudioFile in = new AudioFile(filePath, "r", false))
            {
                // A nonzero status counts as a failed open: the message names the file, filePath
                // is cleared so the next chooser does not preselect it, and the progress window
                // closes; try-with-resources still closes the file.
                if(in.getStatus()!=0)
                {
                    File file = new File(in.getPath());
                    Dialogs.showMessage(
                        Translator.translate(new LongArrayStringDecoder(new long[]{-3381804187572944479L,
                        -6895123489034537746L, -7581055526295790871L, 6399157578332809676L}).toString())+" "
                        +file.getName(), Translator.translate(new LongArrayStringDecoder(new long[]{7928688467608357970L,
                        873293256708120059L}).toString())
                        , 0);
                    filePath = null;
                    progressDialog.dispose();
                    return;
                }
                
                File file = new File(filePath);
                fileNameLabel.setText(file.getName());

                // analyze runs before any drawing, and it receives the same progress window; the
                // per-column amplitudes below are read only after it returns.
                settings.analyze(
                    in, progressDialog);

                //render the waveform
                Rectangle clientRect = waveform.getBounds();
                // Drawing happens in the waveform image's own coordinates, so the panel's position
                // in the dialog is dropped; only width and height are used.
                clientRect.x = 0;
                int channels = in.getFormat().getChannels();
                float sampleRate = in.getFormat().getSampleRate();
                int width = clientRect.width;
                int b = 0;

                // The current antialiasing hint is saved so it can be restored after the loop; the
                // plot itself is drawn antialiased.
                Object antialias = waveform.graphics.
                    getRenderingHint(RenderingHints.KEY_ANTIALIASING);
                waveform.graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);

                // One vertical line per pixel column from 1 to width-1; column 0 is never drawn.
                for(int x = 1; x < width; x++)
                {
                    // Column x maps to freq = min * (max/min)^(x/width). With width 400, x = 200
                    // gives 20 * 1100^0.5, about 663.
                    double freq = minFrequency * Math.pow(
                        maxFrequency / minFrequency,
                        (double)x / clientRect.width);
                    
                    // The bins are linear in frequency, sampleRate / binCount apart: b is the one
                    // at or below freq.
                    b = (int)Math.min(freq * settings.getBinCount() / sampleRate, settings.getBinCount() - 1);
                    // With sample rate 44100 and a bin count of 4096, freq 663 gives 663 * 4096 /
                    // 44100 = 61.6, so b is 61; the min above caps b at the last bin for higher
                    // frequencies.
                    double power1 = settings.getLeftAmplitude(b);
                    // The upper-neighbour values default to the bin-b values so the last bin
                    // interpolates against itself; mono files keep both right-channel values at 0.
                    double power3 = power1;
                    double power2 = 0;
                    double power4 = 0;
                    if(channels > 1)
                    {
                        power2 = settings.getRightAmplitude(b);
                        power4 = power2;
                    }
                    // Frequency of bin b under the linear spacing: 61 * 44100 / 4096 is about
                    // 656.8, and bin 62 sits near 667.5.
                    double wFreq1 = (double)b * sampleRate / settings.getBinCount();
                    double wFreq2 = wFreq1;
                    
                    // Only when a higher bin exists are its amplitudes and frequency read;
                    // otherwise wFreq2 stays equal to wFreq1.
                    if(b < settings.getBinCount() - 1)
                    {
                        power3 = settings.getLeftAmplitude(b + 1);
                        if(channels > 1)
                            power4 = settings.getRightAmplitude(b + 1);
                        wFreq2 = (double)(b + 1) * sampleRate / settings.getBinCount();
                    }

                    //these are amplitudes rather than powers
                    double power, powerRight;

                    // Equal endpoint frequencies occur only at the last bin, and skipping
                    // interpolation there avoids dividing by zero.
                    if(wFreq2 != wFreq1)
                    {
                        // Linear interpolation between the two bins, then halved. Amplitudes 0.4
                        // and 0.6 at 656.8 and 667.5 with freq 663 give 0.4 + 0.2 * 0.58, about
                        // 0.516, and 0.258 after halving.
                        power = (power1 + (power3 - power1) *
                            (freq - wFreq1) / (wFreq2 - wFreq1)) / 2.0;
                        powerRight = 0.0 + (power2 + (power4 - power2) * (freq - wFreq1)
                            / (wFreq2 - wFreq1)) / 2.0;
                    }
                    else
                    {
                        power = power1 / 2.0;
                        powerRight = 0.0 + power2 / 2.0;
                    }

                    //stop if the progress dialog was cancelled
                    if(progressDialog.cancelled) break;

                    // The cancel check above comes before any drawing for the column. Amplitude
                    // becomes decibels as 20 * log10, so 0.258 gives about -11.8 dB; zero or
                    // negative amplitude has no logarithm and is pinned to -100.
                    double db, db2;
                    
                    if(power > 0) db = 20.0 * Math.log10(power);
                    else db = -100;
                    
                    // A mono file has no right channel, so db2 is fixed at -100 there.
                    if(channels > 1)
                    {
                        if(powerRight > 0) db2 = 20.0 * Math.log10(powerRight);
                        else db2 = -100;
                    }
                    else db2 = -100;
                    
                    // Both values are held between -100 and 0 dB, so amplitudes above 1 draw to
                    // the top edge and no line is taller than the panel.
                    db = Math.min(Math.max(db, -100.0), 0);
                    db2 = Math.min(Math.max(db2, -100.0), 0);
                    
                    double draw_db;
                    // Stereo curve chosen by channelOffset; the average is taken in dB, so -10 and
                    // -30 give -20.
                    if(channels > 1)
                    {
                        if(channelOffset == 0)
                            //both channels
                            draw_db = Math.max(-100.0, (db + db2) / 2.0);
                        else if(channelOffset == 1)
                            draw_db = Math.max(-100.0, db2);
                        else
                            draw_db = Math.max(-100.0, db);
                    }
                    else
                    {
                        // Mono files always draw the left value.
                        draw_db = Math.max(-100.0, db);
                        if(channels > 1)
                        {
                            if(channelOffset == 1)
                                draw_db = Math.max(-100.0, db2);
                        }
                    }
                    
                    // Draws from the bottom row up to y = db * height / -100: with height 150,
                    // -11.8 dB reaches y = 17, while -100 dB gives y = 150, one past the bottom
                    // row.
                    waveform.graphics.
                        drawLine(x, clientRect.height - 1, x,
                        (int)(draw_db * clientRect.height / -100.0));

                    //update progress bar
                    progressDialog.setValue(x);
                }
                
                // Reached after the last column or after a cancel; either way the window closes,
                // ready is set and the panel repaints, so a cancelled pass shows the columns drawn
                // so far.
                progressDialog.dispose();
                waveform.ready = true;
                waveform.repaint();
                // Clearing the field lets mouseReleased start a new pass after the next resize.
                progressDialog = null;

                // Restores the hint saved before the loop, so later drawing on the same graphics
                // sees its old setting.
                waveform.graphics.
                    setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialias);
                return;
            }
        }
        catch(IOException e)
        {
            // The field is already null when the exception comes from closing the file after a
            // finished pass, so it is checked before disposal.
            if(progressDialog != null)
            {
                progressDialog.dispose();
                progressDialog = null;
            }
            // The log entry appends the exception's text to a fixed message; the user then sees a
            // message naming the file.
            ErrorLog.log(new LongArrayStringDecoder(new long[]{-98203915109027247L, -5570909686188789824L,
                5679656841375206481L, 8155563228788208535L, 5754287358105428191L, -4904971996946478603L,
                7344900012556124072L, -5996297220947038495L}).toString()+e);
            File file = new File(filePath);
            Dialogs.showMessage(
                Translator.translate(new LongArrayStringDecoder(new long[]{-7552410120396101049L, 919924099900622240L,
                6258508028288746394L, 3460807375281181038L}).toString())+" "
                +file.getName(), Translator.translate(new LongArrayStringDecoder(new long[]{-4821255969349555890L,
                -2208113386695995853L}).toString())
                , 0);
        }
    }
    
    /**
     * Shared by the OK button and by a valid Enter in either text field; marks the result
     * confirmed, closes the dialog and then releases the waveform image.
     */
    public final void confirmAndClose()
    {
        confirmed = true;
        dispose();
        waveform.releaseImage();
    }
    
    //events
    @Override
    public final void actionPerformed(ActionEvent e)
    {
        // Each branch compares the source with a field, so a control must be stored in its field
        // before its events can reach here.
        if(e.getSource() == okButton) confirmAndClose();
        else if(e.getSource() == cancelButton)
        {
            // Cancel mirrors confirmAndClose but leaves confirmed false; settings edits made
            // earlier stay in place.
            confirmed = false;
            dispose();
            waveform.releaseImage();
        }
        else if(e.getSource() == openButton)
        {
            // The chooser starts in lastDirectory and preselects the previous file when that file
            // still exists.
            JFileChooser fileChooser = new JFileChooser(lastDirectory);
            
            ExtensionFileFilter filter = new ExtensionFileFilter(null);
            // The accept-all filter is removed before the extension filter is added and restored
            // after it, which changes the order in which the two appear in the chooser.
            fileChooser.setAcceptAllFileFilterUsed(false);
            fileChooser.addChoosableFileFilter(filter);
            fileChooser.setAcceptAllFileFilterUsed(true);
            if(filePath != null) if(new File(filePath).exists())
                fileChooser.setSelectedFile(new File(filePath));
            int choice = fileChooser.showOpenDialog(this);
            // Dismissing the chooser returns without touching filePath or the current plot.
            if(choice != JFileChooser.APPROVE_OPTION) return;
            
            filePath = fileChooser.getSelectedFile().
                getPath();
            // Recorded before any loading, so the next chooser opens here even if this file fails
            // to load.
            lastDirectory = fileChooser.getSelectedFile().getParent();
            
            // If the panel cannot supply an image, no pass starts, though filePath already holds
            // the new choice.
            waveform.allocateImage(); if(waveform.image == null) return;

            //open progress window
            progressDialog = new ProgressDialog(this, owner);
            progressDialog.setLocationRelativeTo(this);
            // Modal, so setVisible(true) below blocks this handler until the window is disposed;
            // run is where the file is read, the plot drawn and the window disposed.
            progressDialog.setModal(true);
            progressDialog.setTitle(Translator.translate(new LongArrayStringDecoder(new long[]{1377334596036151337L,
                5754998464931395956L, -7420323787962936769L}).toString())
                +new LongArrayStringDecoder(new long[]{7438852534775081983L, -9079614908099277219L}).toString());
            progressDialog.setMessage(Translator.translate(new LongArrayStringDecoder(new long[]{5265946182846195162L,
                2335776003069901310L}).toString()));
            progressDialog.setVisible(true);
        }
        else if(e.getSource() == rateCombo)
        {
            // A negative index, which JComboBox reports when nothing is selected, falls back to
            // the first bin count.
            if(rateCombo.getSelectedIndex()>=0)
                settings.setBinCount(AudioEffect.BIN_COUNTS[rateCombo.getSelectedIndex()]);
            else settings.setBinCount(AudioEffect.BIN_COUNTS[0]);
        }
        
        else if(e.getSource() == frequencyField)
        {
            try
            {
                // Field text is in thousandths, like the slider; after dividing by 1000 the value
                // must lie between 0.01 and 0.11, that is 10 to 110 as typed.
                float v = Float.parseFloat(frequencyField.getText());
                if(v / 1000.0f < 0.01f || v / 1000.0f > 0.11f)
                {
                    // Moving focus to the slider takes it from the field, so focusLost runs its
                    // own check, reports the bad value and restores the field; the dialog stays
                    // open.
                    frequencySlider.grabFocus();
                    return;
                }
                // Setting the slider fires stateChanged, which rewrites the field and settings
                // from the whole-number slider value, and the next line then stores the exact
                // typed value. Typing 62.4 leaves slider and field at 62 but settings at 0.0624.
                frequencySlider.setValue(
                    (int)DecimalRounder.roundTo(v, 0));
                settings.setFrequency(v / 1000.0f);
            }
            catch(NumberFormatException ex)
            {
                frequencySlider.grabFocus();
                return;
            }
            // A valid Enter both applies the value and closes the dialog as confirmed.
            confirmAndClose();
        }
        
        else if(e.getSource() == ratioField)
        {
            try
            {
                float v = Float.parseFloat(ratioField.getText());
                // Same scheme for the ratio in hundredths: accepted text lies between 75 and 95.
                if(v / 100.0f < 0.75f || v / 100.0f > 0.95f)
                {
                    ratioSlider.grabFocus();
                    return;
                }
                // As with frequency, stateChanged stores the whole-number ratio first and the next
                // line overwrites it with the exact typed value.
                ratioSlider.setValue((int)DecimalRounder.roundTo(v, 0));
                settings.setRatio(v / 100.0f);
            }
            catch(NumberFormatException ex)
            {
                ratioSlider.grabFocus();
                return;
            }
            confirmAndClose();
        }
    }
    
    @Override
    public final void focusGained(FocusEvent e) { }
    
    /**
     * Runs when a text field loses focus, including when actionPerformed moves focus to a slider.
     * Unlike actionPerformed it reports problems in a message, puts back the stored value and
     * returns focus to the field, and on success it applies the value without closing the dialog.
     */
    @Override
    public final void focusLost(FocusEvent e)
    {
        //this duplicates some of the code in actionPerformed
        if(e.getSource() == frequencyField)
        {
            try
            {
                float v = Float.parseFloat(frequencyField.getText());
                // Rejected text brings a message quoting the 10 and 110 bounds; the field is reset
                // to the stored frequency in thousandths, rounded through DecimalRounder, and
                // focus is pulled back so the user must correct it.
                if(v / 1000.0f < 0.01f || v / 1000.0f > 0.11f)
                {
                    Dialogs.showMessage(
                        Translator.translate(new LongArrayStringDecoder(new long[]{6813127058500520598L, 388876301759445862L,
                        641268074835528197L, -3722213453474822429L, 305976253238430013L}).toString())
                        +new LongArrayStringDecoder(new long[]{-628972031954208639L, -725413439122543532L}).toString()
                        +"10"+new LongArrayStringDecoder(new long[]{-628972031954208639L, -725413439122543532L}).toString()
                        +Translator.translate(new LongArrayStringDecoder(new long[]{-223144337230628699L,
                        7226015606664079753L}).toString())
                        +new LongArrayStringDecoder(new long[]{-628972031954208639L, -725413439122543532L}).toString()+"110",
                        Translator.translate(new LongArrayStringDecoder(new long[]{7421421719627663984L,
                        -2026391546364838168L}).toString()), 0);
                    frequencyField.setText(Integer.toString(
                        (int)DecimalRounder.roundTo(settings.getFrequency() * 1000, 0)));
                    frequencyField.grabFocus();
                    return;
                }
                // Accepted value: the slider is set first, its stateChanged stores the
                // whole-number value, then the exact typed value replaces it.
                frequencySlider.setValue((int)DecimalRounder.roundTo(v, 0));
                settings.setFrequency(v / 1000.0f);
            }
            catch(NumberFormatException ex)
            {
                // Text that is not a number gets its own message, then the same reset and refocus
                // as an out-of-range value.
                Dialogs.showMessage(
                    Translator.translate(new LongArrayStringDecoder(new long[]{8198553991595758284L, 914215863138455225L,
                    4457476648838405687L, 4502235225544528044L, 1614911067747136882L}).toString())
                    , Translator.translate(new LongArrayStringDecoder(new long[]{-6909100973830438833L,
                    -4685370350113875960L}).toString()), 0);
                frequencyField.setText(Integer.toString(
                    (int)DecimalRounder.roundTo(settings.getFrequency() * 1000, 0)));
                frequencyField.grabFocus();
                return;
            }
        }
        
        else if(e.getSource() == ratioField)
        {
            try
            {
                float v = Float.parseFloat(ratioField.getText());
                // The ratio bounds quoted in the message are 75 and 95, matching the check on v /
                // 100.
                if(v / 100.0f < 0.75f || v / 100.0f > 0.95f)
                {
                    Dialogs.showMessage(
                        Translator.translate(new LongArrayStringDecoder(new long[]{6813127058500520598L, 388876301759445862L,
                        641268074835528197L, -3722213453474822429L, 305976253238430013L}).toString())
                        +new LongArrayStringDecoder(new long[]{-628972031954208639L, -725413439122543532L}).toString()
                        +"75"+new LongArrayStringDecoder(new long[]{-628972031954208639L, -725413439122543532L}).toString()
                        +Translator.translate(new LongArrayStringDecoder(new long[]{-223144337230628699L,
                        7226015606664079753L}).toString())
                        +new LongArrayStringDecoder(new long[]{-628972031954208639L, -725413439122543532L}).toString()+"95",
                        Translator.translate(new LongArrayStringDecoder(new long[]{7421421719627663984L,
                        -2026391546364838168L}).toString()), 0);
                    ratioField.setText(Integer.toString(
                        (int)DecimalRounder.roundTo(settings.getRatio() * 100, 0)));
                    ratioField.grabFocus();
                    return;
                }
                ratioSlider.setValue((int)DecimalRounder.roundTo(v, 0));
                settings.setRatio(v / 100.0f);
            }
            catch(NumberFormatException ex)
            {
                Dialogs.showMessage(
                    Translator.translate(new LongArrayStringDecoder(new long[]{8198553991595758284L, 914215863138455225L,
                    4457476648838405687L, 4502235225544528044L, 1614911067747136882L}).toString())
                    , Translator.translate(new LongArrayStringDecoder(new long[]{-6909100973830438833L,
                    -4685370350113875960L}).toString()), 0);
                ratioField.setText(Integer.toString(
                    (int)DecimalRounder.roundTo(settings.getRatio() * 100, 0)));
                ratioField.grabFocus();
                return;
            }
        }
    }
    
    /**
     * Keeps each slider's text field and the settings in step with the slider; setText on a field
     * fires no action event, so this never loops back through actionPerformed.
     */
    @Override
    public final void stateChanged(ChangeEvent e)
    {
        if(e.getSource() == frequencySlider)
        {
            // Slider value 60 shows as 60 and stores 0.06.
            int val = frequencySlider.getValue();
            frequencyField.setText(Integer.toString(val));
            settings.setFrequency(val / 1000.0f);
        }
        
        else if(e.getSource() == ratioSlider)
        {
            // Slider value 85 shows as 85 and stores 0.85.
            int val = ratioSlider.getValue();
            ratioField.setText(Integer.toString(val));
            settings.setRatio(val / 100.0f);
        }
        
        else if(e.getSource() == levelSlider)
        {
            int v = levelSlider.getValue();
            // Values outside 5 to 20 are logged and then clamped; the slider built as 5 to 20
            // already keeps its value inside that range.
            if(v < 5 || v > 20)
                ErrorLog.log(new LongArrayStringDecoder(new long[]{4738252636722065487L, -9186497820155645263L,
                    363363343665739529L, 3367444844798288684L, -9171493647059319207L, -3960975820043661301L,
                    1726274547597580485L, 3171676374902408250L, 4273448515026051753L}).toString());
            settings.level
                = Math.min(20, Math.max(5, v));
        }
    }
    
    @Override
    public final void mouseClicked(MouseEvent e) { }
    @Override
    public final void mouseEntered(MouseEvent e) { }

    @Override
    public final void mouseExited(MouseEvent e) { }

    @Override
    public final void mousePressed(MouseEvent e) { }

    /**
     * Uses the end of a mouse gesture on the dialog to redraw the plot once after a manual resize,
     * since componentResized fires repeatedly while the size changes.
     */
    @Override
    public final void mouseReleased(MouseEvent e)
    {
        //this is used when the user resizes the window manually
        if(!resized) return;
        resized = false;
        
        // A pass already holding progressDialog blocks a second one; the resize flag is consumed
        // either way.
        if(progressDialog != null) return;
        
        // The image is reallocated for the new size before the modal progress window starts the
        // redraw, as in the openButton branch.
        waveform.allocateImage(); if(waveform.image == null) return;

        //open progress window
        progressDialog = new ProgressDialog(this, owner);
        progressDialog.setLocationRelativeTo(this);
        progressDialog.setModal(true);
        progressDialog.setTitle(Translator.translate(new LongArrayStringDecoder(new long[]{2093172451210607943L,
            -7468814508533039429L, -8660733673102362508L}).toString())
            +new LongArrayStringDecoder(new long[]{3641192182555067857L, -827693726014931486L}).toString());
        progressDialog.setMessage(Translator.translate(new LongArrayStringDecoder(new long[]{3373979669057643595L,
            4454380110502913873L}).toString()));
        progressDialog.setVisible(true);
    }
    
    @Override
    public final void componentHidden(ComponentEvent e) { }
    @Override
    public final void componentMoved(ComponentEvent e) { }

    @Override
    public final void componentResized(ComponentEvent e)
    {
        // Only records the resize; the costly redraw waits for mouseReleased.
        resized = true;
    }
    @Override
    public final void componentShown(ComponentEvent e) { }
}
