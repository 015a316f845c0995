package unnamed;

import com.evdelor.oreffect.EffectInterface;
import com.evdelor.oreffect.EffectPanelInterface;
import com.evdelor.oreffect.Undo;
import com.evdelor.oreffect.UndoEvent;
import com.evdelor.oreffect.UndoListener;
import com.evdelor.oreffectpack.ExtensionFileFilter;
import com.evdelor.oreffectpack.Translator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import sound.vst.VSTEffect;

// the program's start: the main window with a row for each track, and Play, Pause, Stop and Undo
public final class Main extends JFrame implements ActionListener, UndoListener
{
    // where the effects of the pack are
    static final String PACK = "com.evdelor.oreffectpack.";

    // a track: its file, its effect chain (effects of the pack, or VST effects) with the effects'
    // panels, its meter, what the mix reads of it (gain, pan, mute, solo, side chain, automations)
    // and the track it is routed into (-1 for none), pre- or post-fader
    static final class Track
    {
        String path;
        AudioFormat format;
        /**
         * names, effects and panels share one index: the i-th name made the i-th effect, whose
         * panel, or null, is the i-th panel.
         */
        List<String> names = new ArrayList<String>();
        List<Object> effects = new ArrayList<Object>();
        List<EffectPanelInterface> panels = new ArrayList<EffectPanelInterface>();
        MeterPanel meter = new MeterPanel();
        EngineTrack mix = new EngineTrack(null);
        /**
         * This is an index into tracks; the constructor maps it again after unreadable tracks are
         * dropped.
         */
        int bus = -1;
        boolean post;
    }

    // the play position, which the engine sets from its threads
    static final class PositionBar extends JProgressBar implements Tracker
    {
        @Override
        public void setRange(int minimum, int maximum)
        {
            // The engine calls these from its own threads, so the bar is changed only on the event
            // thread.
            SwingUtilities.invokeLater(() -> { setMinimum(minimum); setMaximum(maximum); });
        }

        @Override
        public void setIndex(int index)
        {
            SwingUtilities.invokeLater(() -> setValue(index));
        }

        @Override
        public int getCount()
        {
            // This reads the range the event thread has set so far; a setRange still waiting in
            // the queue is not counted yet.
            return getMaximum() - getMinimum();
        }
    }

    // an effect's state from before a change, and the change
    private static final class UndoStep
    {
        EffectInterface effect;
        byte[] state;
        String description;
    }

    final List<Track> tracks = new ArrayList<Track>();
    /**
     * This is used as a stack, with push and pop at the front, so the newest change is undone
     * first.
     */
    final LinkedList<UndoStep> undoSteps = new LinkedList<UndoStep>();
    // true while undo() restores a state and its panel shows it: what the effect records then is
    // no change of the user's
    private boolean showing;
    final File settingsFile;
    DeviceInfo device = new DeviceInfo();
    Engine engine;

    JButton playButton = new JButton(Translator.translate("Play"));
    JToggleButton pauseButton = new JToggleButton(Translator.translate("Pause"));
    JButton stopButton = new JButton(Translator.translate("Stop"));
    JButton undoButton = new JButton(Translator.translate("Undo"));
    JButton automationButton = new JButton(Translator.translate("Automation"));
    JButton pitchButton = new JButton(Translator.translate("Pitch correction"));
    PositionBar position = new PositionBar();
    ProcessingSettings pitchSettings = new ProcessingSettings();
    String lastDirectory;
    JComboBox<String> deviceCombo = new JComboBox<String>();
    private final List<Mixer.Info> mixers = new ArrayList<Mixer.Info>();
    /**
     * The timer fires actionPerformed every 50 ms while running; play starts it and updateMeters
     * stops it.
     */
    private final Timer meterTimer = new Timer(50, this);

    // the settings file: the setting unnamed.settings, else .unnamed-settings in the home folder
    static File settingsFile()
    {
        return new File(System.getProperty("unnamed.settings",
            new File(System.getProperty("user.home"), ".unnamed-settings").getPath()));
    }

    public static void main(String[] args)
    {
        // The window is built and shown on the event thread, as Swing requires.
        SwingUtilities.invokeLater(() -> new Main(args, settingsFile()).setVisible(true));
    }

    // the tracks of the command line: each WAV file, then the names of its effects; with no
    // tracks there, the tracks of the settings file
    public Main(String[] args, File settingsFile)
    {
        super("unnamed");
        this.settingsFile = settingsFile;
        // Settings are read before the device list is built, so the saved device can be
        // preselected there.
        List<Track> saved = readSettings();
        for(String arg : args)
        {
            // Locale.ROOT keeps the test the same in every locale, so "A.WAV" is a track too. An
            // effect name before any WAV file is logged and dropped.
            if(arg.toLowerCase(Locale.ROOT).endsWith(".wav"))
            {
                Track t = new Track();
                t.path = new File(arg).getAbsolutePath();
                tracks.add(t);
            }
            else if(tracks.isEmpty())
                ErrorLog.log("no track for effect " + arg);
            else
                tracks.get(tracks.size() - 1).names.add(arg);
        }
        // Only an empty command line loads the saved tracks; one holding only effect names gives
        // no tracks.
        if(args.length == 0)
            tracks.addAll(saved);
        for(int i = 0; i < tracks.size(); i++)
        {
            Track t = tracks.get(i);
            // a track the settings hold with the same file gets its saved mix settings, and with
            // the same chain its saved effects
            Track s = i < saved.size() && saved.get(i).path.equals(t.path) ? saved.get(i) : null;
            if(s != null)
            {
                // The saved mix object itself is taken, with its automations.
                t.mix = s.mix;
                // A routing beyond the track count becomes none; a negative one becomes -1 below.
                t.bus = s.bus < tracks.size() ? s.bus : -1;
                t.post = s.post;
            }
            // A key track beyond the track count becomes none.
            if(t.mix.sideChain >= tracks.size())
                t.mix.sideChain = -1;
            // Saved effects are kept only if the chain lists the same names in the same order;
            // otherwise they are made anew by name.
            if(s != null && s.names.equals(t.names))
                t.effects = s.effects;
            else
                createEffects(t);
        }
        // This is the list from before unreadable tracks are removed, which the saved indexes
        // still refer to.
        List<Track> listed = new ArrayList<Track>(tracks);
        tracks.removeIf(t -> !openTrack(t));
        // the indexes of the routings and keys follow the tracks that are left
        for(Track t : tracks)
        {
            // Example: if A is routed into C (index 2) and B can't be read, then A.bus becomes 1.
            // A route into a removed track gets -1 from indexOf.
            t.bus = t.bus < 0 ? -1 : tracks.indexOf(listed.get(t.bus));
            t.mix.sideChain = t.mix.sideChain < 0 ? -1 : tracks.indexOf(listed.get(t.mix.sideChain));
        }

        // the window
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosed(WindowEvent e)
            {
                stop();
                writeSettings();
            }
        });
        JPanel controls = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for(AbstractButton b : new AbstractButton[] { playButton, pauseButton, stopButton, undoButton, automationButton, pitchButton })
        {
            b.addActionListener(this);
            controls.add(b);
        }
        // Only mixers that offer an output line are listed. mixers keeps the combo's order, so a
        // combo index is a mixers index.
        for(Mixer.Info info : AudioSystem.getMixerInfo())
            if(AudioSystem.getMixer(info).isLineSupported(new Line.Info(SourceDataLine.class)))
            {
                mixers.add(info);
                deviceCombo.addItem(info.getName());
                if(device.equalsInfo(info))
                    deviceCombo.setSelectedIndex(mixers.size() - 1);
            }
        // The listener is added after the list is filled, so filling and preselecting don't reach
        // actionPerformed.
        deviceCombo.addActionListener(this);
        if(mixers.size() > 0)
            device.copyFrom(mixers.get(Math.max(0, deviceCombo.getSelectedIndex())));
        controls.add(deviceCombo);
        JPanel rows = new JPanel();
        rows.setLayout(new BoxLayout(rows, BoxLayout.Y_AXIS));
        for(int i = 0; i < tracks.size(); i++)
        {
            Track t = tracks.get(i);
            Box row = Box.createHorizontalBox();
            row.add(new JLabel(new File(t.path).getName()));
            row.add(mixControls(t, i));
            row.add(t.meter);
            // Null entries stand for effects without a panel and are left out.
            for(Object panel : t.panels)
                if(panel != null)
                    row.add((Component)panel);
            row.setAlignmentX(LEFT_ALIGNMENT);
            rows.add(row);
        }
        JPanel top = new JPanel(new BorderLayout());
        top.add(controls, BorderLayout.NORTH);
        top.add(position, BorderLayout.SOUTH);
        getContentPane().add(top, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(rows), BorderLayout.CENTER);
        // Stop and Pause stay off until play starts.
        stopButton.setEnabled(false);
        pauseButton.setEnabled(false);
        pack();
    }

    // the controls of what the mix reads of a track: gain in dB, pan, mute, solo, the track it is
    // routed into, pre- or post-fader, and for a chain that allows side-chaining the track that
    // keys it
    private JPanel mixControls(Track t, int index)
    {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(new JLabel(Translator.translate("Gain (dB)")));
        // Gain runs from -60 to 12 dB and pan from -1 to 1. The fields write straight into the mix
        // object.
        panel.add(numberField(t.mix.gain, -60, 12, v -> t.mix.gain = v));
        panel.add(new JLabel(Translator.translate("Pan")));
        panel.add(numberField(t.mix.pan, -1, 1, v -> t.mix.pan = v));
        JCheckBox mute = new JCheckBox(Translator.translate("Mute"), t.mix.muted);
        mute.addActionListener(e -> t.mix.muted = mute.isSelected());
        panel.add(mute);
        JCheckBox solo = new JCheckBox(Translator.translate("Solo"), t.mix.solo);
        solo.addActionListener(e -> t.mix.solo = solo.isSelected());
        panel.add(solo);
        // Only the other tracks are listed, so a track can't be routed into itself from here.
        JComboBox<String> bus = trackCombo(Translator.translate("Master"), index, t.bus);
        bus.addActionListener(e -> t.bus = comboTrack(bus, index));
        panel.add(bus);
        JCheckBox post = new JCheckBox(Translator.translate("Post-fader"), t.post);
        post.addActionListener(e -> t.post = post.isSelected());
        panel.add(post);
        // There is one key choice per track, however many of its effects allow side-chaining.
        for(Object effect : t.effects)
            if(effect instanceof EffectInterface && ((EffectInterface)effect).allowsSideChaining())
            {
                JComboBox<String> key = trackCombo(Translator.translate("Keyed by itself"), index, t.mix.sideChain);
                key.addActionListener(e -> t.mix.sideChain = comboTrack(key, index));
                panel.add(key);
                break;
            }
        // This keeps BoxLayout from stretching the controls over the row.
        panel.setMaximumSize(panel.getPreferredSize());
        return panel;
    }

    // a field of a number from minimum to maximum, handed on when Enter is pressed or the field
    // loses focus; another entry is refused as the effects' panels refuse it
    private JTextField numberField(float value, float minimum, float maximum, Consumer<Float> setter)
    {
        // The starting value is shown as it is, even outside the range; it is checked only when
        // taken.
        JTextField field = new JTextField(String.valueOf(value), 4);
        // This is the last value handed on, kept in an array so the lambda can change it; a bad
        // entry is replaced with it.
        float[] last = { value };
        Runnable take = () ->
        {
            try
            {
                float v = Float.parseFloat(field.getText().trim());
                if(v < minimum || v > maximum)
                {
                    // put back before the message takes the focus, so that losing it finds no bad entry
                    field.setText(String.valueOf(last[0]));
                    JOptionPane.showMessageDialog(this, Translator.translate("Enter a value from") + " " + minimum + " " + Translator.translate("to") + " " + maximum, Translator.translate("Error"), JOptionPane.ERROR_MESSAGE);
                }
                else
                {
                    last[0] = v;
                    setter.accept(v);
                }
            }
            catch(NumberFormatException ex)
            {
                field.setText(String.valueOf(last[0]));
                JOptionPane.showMessageDialog(this, Translator.translate("Enter a number"), Translator.translate("Error"), JOptionPane.ERROR_MESSAGE);
            }
        };
        // Enter and a later loss of focus both take the text, so the setter can get the same value
        // twice.
        field.addActionListener(e -> take.run());
        field.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent e)
            {
                take.run();
            }
        });
        return field;
    }

    // a choice of the other tracks, after a first item for none (-1)
    private JComboBox<String> trackCombo(String none, int index, int selected)
    {
        JComboBox<String> combo = new JComboBox<String>();
        combo.addItem(none);
        for(int i = 0; i < tracks.size(); i++)
            if(i != index)
                combo.addItem(new File(tracks.get(i).path).getName());
        // Maps a track index to its item, skipping the track's own. With index 2, track 1 is item
        // 2, track 3 is item 3, and -1 or 2 is item 0.
        combo.setSelectedIndex(selected < 0 || selected == index ? 0 : selected < index ? selected + 1 : selected);
        return combo;
    }

    // the track chosen in a trackCombo, -1 for none
    private static int comboTrack(JComboBox<String> combo, int index)
    {
        int i = combo.getSelectedIndex() - 1;
        // This is the inverse of trackCombo's mapping. With index 2, item 3 gives track 3 and item
        // 2 gives track 1.
        return i < 0 ? -1 : i < index ? i : i + 1;
    }

    // makes an effect by its name: a VST plug-in file, else an effect of the pack
    private static Object createEffect(String name) throws ReflectiveOperationException
    {
        if(name.toLowerCase(Locale.ROOT).endsWith(".dll"))
            return new VSTEffect();
        // The cast turns a pack class that isn't an effect into a ClassCastException, which
        // createEffects reports.
        return (EffectInterface)Class.forName(PACK + name).getDeclaredConstructor().newInstance();
    }

    // makes the track's effects by their names; an unknown name is reported and left out
    private static void createEffects(Track t)
    {
        // A copy is walked because a failing name is removed from names, which keeps names and
        // effects in step.
        for(String name : new ArrayList<String>(t.names))
        {
            try
            {
                t.effects.add(createEffect(name));
            }
            catch(ReflectiveOperationException | ClassCastException | LinkageError e)
            {
                ErrorLog.log("unknown effect " + name + ": " + e);
                t.names.remove(name);
            }
        }
    }

    // reads the track's format and makes the panels of its effects that have one; false if the
    // file can't be read
    private boolean openTrack(Track t)
    {
        try(AudioFile file = new AudioFile(t.path, "r", false))
        {
            if(file.getStatus() != AudioFile.OK)
            {
                ErrorLog.log("cannot read " + t.path);
                return false;
            }
            t.format = file.getFormat();
        }
        catch(IOException e)
        {
            ErrorLog.log(e.toString());
            return false;
        }
        // Every effect gets one entry in panels, null for none, so panels stays in step with
        // effects.
        for(Object o : t.effects)
        {
            if(o instanceof EffectInterface == false)
            {
                // a VST effect has no panel here
                t.panels.add(null);
                continue;
            }
            EffectInterface effect = (EffectInterface)o;
            effect.setLanguage(Locale.getDefault().getISO3Language());
            EffectPanelInterface panel = null;
            try
            {
                // The panel class is the effect's class name with "Panel" added, and needs a
                // constructor taking exactly that effect class and an AudioFormat.
                panel = (EffectPanelInterface)Class.forName(effect.getClass().getName() + "Panel")
                    .getConstructor(effect.getClass(), AudioFormat.class).newInstance(effect, t.format);
            }
            catch(ClassNotFoundException e)
            {
                // this effect has no panel
            }
            catch(ReflectiveOperationException e)
            {
                // For an InvocationTargetException, the cause is what the panel's constructor
                // threw.
                ErrorLog.log("no panel for " + effect.getClass().getSimpleName() + ": " + e.getCause());
            }
            t.panels.add(panel);
            // what the panel records while it is made is no change of the user's
            ((Undo)effect).addUndoListener(this);
        }
        return true;
    }

    // keeps the effect's state from before the change it is about to make
    @Override
    public void undoEventFired(UndoEvent event)
    {
        // Events fired while undo restores a state are not recorded.
        if(showing)
            return;
        for(Track t : tracks)
            for(int i = 0; i < t.effects.size(); i++)
                if(t.effects.get(i) == event.getSource())
                {
                    UndoStep step = new UndoStep();
                    step.effect = (EffectInterface)t.effects.get(i);
                    step.state = state(step.effect);
                    step.description = event.getDescription();
                    undoSteps.push(step);
                    // The tooltip names the change Undo would take back next.
                    undoButton.setToolTipText(event.getDescription());
                }
    }

    // the panel of an effect, null if it has none (or none yet, while it is being made)
    EffectPanelInterface panel(Object effect)
    {
        for(Track t : tracks)
            for(int i = 0; i < t.panels.size(); i++)
                if(t.effects.get(i) == effect)
                    return t.panels.get(i);
        return null;
    }

    // gives the last changed effect its state from before the change, and shows it
    void undo()
    {
        if(undoSteps.isEmpty())
            return;
        UndoStep step = undoSteps.pop();
        // The tooltip moves to the change now on top, or is cleared with the last one.
        undoButton.setToolTipText(undoSteps.isEmpty() ? null : undoSteps.peek().description);
        showing = true;
        try
        {
            // The bytes written by state() are read back into the same effect.
            step.effect.readObject(new SettingsReader(new ByteArrayInputStream(step.state)));
        }
        catch(IOException e)
        {
            ErrorLog.log(e.toString());
        }
        EffectPanelInterface panel = panel(step.effect);
        if(panel != null)
            panel.updateData();
        showing = false;
    }

    private static byte[] state(EffectInterface effect)
    {
        // On a write error, whatever was written before it is kept as the state.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try(SettingsWriter out = new SettingsWriter(bytes))
        {
            effect.writeObject(out);
        }
        catch(IOException e)
        {
            ErrorLog.log(e.toString());
        }
        return bytes.toByteArray();
    }

    // plays the tracks through their chains to the chosen device, each routed into the track it
    // names
    boolean play()
    {
        // While playing, Play does nothing.
        if(engine != null && engine.playing)
            return false;
        if(tracks.isEmpty())
            return false;
        try
        {
            // the last play lets go of the tracks' files once it has ended
            if(engine != null)
                engine.waitForEnd();
        }
        catch(InterruptedException e)
        {
            return false;
        }
        EngineTrack[] engineTracks = new EngineTrack[tracks.size()];
        for(int i = 0; i < tracks.size(); i++)
        {
            // The engine gets the track's own mix object, not a copy, so it reads what the mix
            // controls write.
            engineTracks[i] = tracks.get(i).mix;
            // Each play opens its own file for every track.
            engineTracks[i].file = new AudioFile(tracks.get(i).path, "r", true);
            engineTracks[i].effects.clear();
            engineTracks[i].effects.addAll(tracks.get(i).effects);
            // Routings are cleared first, so routes from the last play don't add up.
            engineTracks[i].routing = null;
        }
        for(int i = 0; i < tracks.size(); i++)
            if(tracks.get(i).bus >= 0)
            {
                // The route is kept on the track routed into: its routing lists the source
                // indexes, each pre- or post-fader.
                EngineTrack bus = engineTracks[tracks.get(i).bus];
                if(bus.routing == null)
                    bus.routing = new Routing();
                bus.routing.add(i, tracks.get(i).post);
            }
        Engine next = new Engine(engineTracks);
        next.holder.listener = position;
        // engine is replaced only once the new one has started; if start fails, the old one is
        // kept.
        if(next.start(device) == false)
        {
            ErrorLog.log("cannot play on " + device.getName());
            return false;
        }
        engine = next;
        for(Track t : tracks)
            t.meter.resetMeters();
        playButton.setEnabled(false);
        stopButton.setEnabled(true);
        pauseButton.setSelected(false);
        pauseButton.setEnabled(true);
        meterTimer.start();
        return true;
    }

    void stop()
    {
        if(engine != null && engine.playing)
            engine.stop();
    }

    // the meters follow the levels played; the buttons come back when play has ended
    private void updateMeters()
    {
        // Microseconds are turned into seconds: 2,500,000 gives 2.5.
        double time = engine.outputLine.getMicrosecondPosition() / 1000000.0;
        for(int i = 0; i < tracks.size(); i++)
            tracks.get(i).meter.updateMeters(engine.playing ? time : Double.MAX_VALUE, engine, i, false);
        // The timer stops and the buttons come back only once the engine reports that it is no
        // longer playing.
        if(engine.playing == false)
        {
            meterTimer.stop();
            playButton.setEnabled(true);
            stopButton.setEnabled(false);
            pauseButton.setSelected(false);
            pauseButton.setEnabled(false);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Pause reaches only an engine that exists. A newly chosen device is used from the next
        // play on, since play starts the engine on device.
        if(e.getSource() == meterTimer)
            updateMeters();
        else if(e.getSource() == playButton)
            play();
        else if(e.getSource() == pauseButton && engine != null)
            engine.paused = pauseButton.isSelected();
        else if(e.getSource() == stopButton)
            stop();
        else if(e.getSource() == undoButton)
            undo();
        else if(e.getSource() == automationButton)
            new AutomationDialog(this).setVisible(true);
        else if(e.getSource() == pitchButton)
            correctPitch();
        else if(e.getSource() == deviceCombo)
            device.copyFrom(mixers.get(deviceCombo.getSelectedIndex()));
    }

    // edits the pitch corrector's settings on a file, then writes the corrected file the user
    // chooses; Cancel or Escape leaves it there
    void correctPitch()
    {
        AudioSettingsDialog dialog = new AudioSettingsDialog(pitchSettings, lastDirectory, this);
        dialog.setModal(true);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        // Nothing is written if the dialog was cancelled or no file was chosen.
        if(dialog.confirmed == false || dialog.filePath == null)
            return;
        // The input's folder opens the save chooser, and the settings dialog next time.
        lastDirectory = new File(dialog.filePath).getParent();
        JFileChooser chooser = new JFileChooser(lastDirectory);
        chooser.addChoosableFileFilter(new ExtensionFileFilter(null));
        if(chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
            correctPitch(dialog.filePath, chooser.getSelectedFile());
    }

    // writes the file corrected with the settings, with a progress dialog; false if it can't
    boolean correctPitch(String path, File out)
    {
        PitchCorrector corrector = new PitchCorrector();
        corrector.setSettings(pitchSettings);
        boolean[] done = new boolean[1];
        try
        {
            // the corrector writes over the data of a copy that has the input's header
            Files.copy(new File(path).toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            try(AudioFile in = new AudioFile(path, "r", false); AudioFile to = new AudioFile(out.getPath(), "rw", false))
            {
                ProgressDialog[] progress = new ProgressDialog[1];
                // The array lets the task refer to the dialog it is given to. done is set only by
                // the task, so it stays false if the task never ran.
                progress[0] = new ProgressDialog(() -> done[0] = corrector.process(in, to, progress[0], -1, -1), this);
                progress[0].setModal(true);
                progress[0].setLocationRelativeTo(this);
                // The dialog is modal, so this returns only after it closes; both files are closed
                // after that.
                progress[0].setVisible(true);
            }
        }
        catch(IOException e)
        {
            ErrorLog.log(e.toString());
            Dialogs.showMessage(e.getMessage(), Translator.translate("Pitch correction"), JOptionPane.ERROR_MESSAGE);
        }
        return done[0];
    }

    // writes the device and each track with what the mix reads of it, and its chain with every
    // effect's state
    void writeSettings()
    {
        // readSettings reads in the order written here, so a change on one side must be made on
        // the other.
        try(SettingsWriter out = new SettingsWriter(new FileOutputStream(settingsFile)))
        {
            device.write(out);
            out.writeInt(tracks.size());
            for(Track t : tracks)
            {
                out.writeString(t.path);
                out.writeFloat(t.mix.gain);
                out.writeFloat(t.mix.pan);
                out.writeBoolean(t.mix.muted);
                out.writeBoolean(t.mix.solo);
                out.writeInt(t.bus);
                out.writeBoolean(t.post);
                out.writeInt(t.mix.sideChain);
                // Automation 0 is written before automation 1, the order readSettings reads them
                // in.
                t.mix.getAutomation(0).save(out);
                t.mix.getAutomation(1).save(out);
                out.writeInt(t.effects.size());
                for(int i = 0; i < t.effects.size(); i++)
                {
                    // Only effects of the pack write a state; a VST effect is saved by its name
                    // alone. readSettings reads a state only for a name that makes an effect of
                    // the pack.
                    out.writeString(t.names.get(i));
                    if(t.effects.get(i) instanceof EffectInterface)
                        ((EffectInterface)t.effects.get(i)).writeObject(out);
                }
            }
        }
        catch(IOException e)
        {
            ErrorLog.log("cannot write " + settingsFile + ": " + e);
        }
    }

    // reads the device and the tracks that writeSettings wrote; none if there is no such file
    private List<Track> readSettings()
    {
        List<Track> saved = new ArrayList<Track>();
        // No file means no saved tracks, and the device stays as it is.
        if(settingsFile.exists() == false)
            return saved;
        try(SettingsReader in = new SettingsReader(new FileInputStream(settingsFile)))
        {
            DeviceInfo d = new DeviceInfo();
            // The device is taken only if read reports success.
            if(d.read(in))
                device = d;
            // A count of zero or less reads no tracks.
            for(int n = in.readInt(); n > 0; n--)
            {
                Track t = new Track();
                t.path = in.readString();
                t.mix.gain = in.readFloat();
                t.mix.pan = in.readFloat();
                t.mix.muted = in.readBoolean();
                t.mix.solo = in.readBoolean();
                t.bus = in.readInt();
                t.post = in.readBoolean();
                t.mix.sideChain = in.readInt();
                t.mix.getAutomation(0).read(in);
                t.mix.getAutomation(1).read(in);
                for(int e = in.readInt(); e > 0; e--)
                {
                    t.names.add(in.readString());
                    // A name that makes no effect throws, and the whole file is given up.
                    Object effect = createEffect(t.names.get(t.names.size() - 1));
                    if(effect instanceof EffectInterface)
                        ((EffectInterface)effect).readObject(in);
                    t.effects.add(effect);
                }
                saved.add(t);
            }
        }
        catch(IOException | ReflectiveOperationException | RuntimeException e)
        {
            ErrorLog.log("cannot read " + settingsFile + ": " + e);
            // Any failure drops every saved track, though a device read before it is kept.
            saved.clear();
        }
        return saved;
    }
}
