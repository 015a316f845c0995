package unnamed;

import com.evdelor.oreffect.EffectInterface;
import com.evdelor.oreffect.EffectPanelInterface;
import com.evdelor.oreffect.Undo;
import com.evdelor.oreffect.UndoEvent;
import com.evdelor.oreffect.UndoListener;
import com.evdelor.oreffectpack.Translator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

// the program's start: the main window with a row for each track, and Play, Stop and Undo
public final class Main extends JFrame implements ActionListener, UndoListener
{
    // where the effects of the pack are
    static final String PACK = "com.evdelor.oreffectpack.";

    // a track: its file, its effect chain with the effects' panels, and its meter
    static final class Track
    {
        String path;
        AudioFormat format;
        List<String> names = new ArrayList<String>();
        List<EffectInterface> effects = new ArrayList<EffectInterface>();
        List<EffectPanelInterface> panels = new ArrayList<EffectPanelInterface>();
        MeterPanel meter = new MeterPanel();
    }

    // an effect's state from before a change, and its panel
    private static final class UndoStep
    {
        EffectInterface effect;
        EffectPanelInterface panel;
        byte[] state;
    }

    final List<Track> tracks = new ArrayList<Track>();
    final LinkedList<UndoStep> undoSteps = new LinkedList<UndoStep>();
    final File settingsFile;
    DeviceInfo device = new DeviceInfo();
    Engine engine;

    JButton playButton = new JButton(Translator.translate("Play"));
    JButton stopButton = new JButton(Translator.translate("Stop"));
    JButton undoButton = new JButton(Translator.translate("Undo"));
    JButton pitchButton = new JButton(Translator.translate("Pitch correction"));
    ProcessingSettings pitchSettings = new ProcessingSettings();
    String lastDirectory;
    JComboBox<String> deviceCombo = new JComboBox<String>();
    private final List<Mixer.Info> mixers = new ArrayList<Mixer.Info>();
    private final Timer meterTimer = new Timer(50, this);

    // the settings file: the setting unnamed.settings, else .unnamed-settings in the home folder
    static File settingsFile()
    {
        return new File(System.getProperty("unnamed.settings",
            new File(System.getProperty("user.home"), ".unnamed-settings").getPath()));
    }

    public static void main(String[] args)
    {
        SwingUtilities.invokeLater(() -> new Main(args, settingsFile()).setVisible(true));
    }

    // the tracks of the command line: each WAV file, then the names of its effects; with no
    // tracks there, the tracks of the settings file
    public Main(String[] args, File settingsFile)
    {
        super("unnamed");
        this.settingsFile = settingsFile;
        List<Track> saved = readSettings();
        for(String arg : args)
        {
            if(arg.toLowerCase(Locale.ROOT).endsWith(".wav"))
            {
                Track t = new Track();
                t.path = arg;
                tracks.add(t);
            }
            else if(tracks.isEmpty())
                ErrorLog.log("no track for effect " + arg);
            else
                tracks.get(tracks.size() - 1).names.add(arg);
        }
        if(args.length == 0)
            tracks.addAll(saved);
        for(int i = 0; i < tracks.size(); i++)
        {
            Track t = tracks.get(i);
            // a track the settings hold with the same file and chain gets its saved effects
            if(i < saved.size() && saved.get(i).path.equals(t.path) && saved.get(i).names.equals(t.names))
                t.effects = saved.get(i).effects;
            else
                createEffects(t);
        }
        tracks.removeIf(t -> !openTrack(t));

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
        for(JButton b : new JButton[] { playButton, stopButton, undoButton, pitchButton })
        {
            b.addActionListener(this);
            controls.add(b);
        }
        for(Mixer.Info info : AudioSystem.getMixerInfo())
            if(AudioSystem.getMixer(info).isLineSupported(new Line.Info(SourceDataLine.class)))
            {
                mixers.add(info);
                deviceCombo.addItem(info.getName());
                if(device.equalsInfo(info))
                    deviceCombo.setSelectedIndex(mixers.size() - 1);
            }
        deviceCombo.addActionListener(this);
        if(mixers.size() > 0)
            device.copyFrom(mixers.get(Math.max(0, deviceCombo.getSelectedIndex())));
        controls.add(deviceCombo);
        JPanel rows = new JPanel();
        rows.setLayout(new BoxLayout(rows, BoxLayout.Y_AXIS));
        for(Track t : tracks)
        {
            Box row = Box.createHorizontalBox();
            row.add(new JLabel(new File(t.path).getName()));
            row.add(t.meter);
            for(Object panel : t.panels)
                if(panel != null)
                    row.add((Component)panel);
            row.setAlignmentX(LEFT_ALIGNMENT);
            rows.add(row);
        }
        getContentPane().add(controls, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(rows), BorderLayout.CENTER);
        stopButton.setEnabled(false);
        pack();
    }

    // makes the track's effects by their names; an unknown name is reported and left out
    private static void createEffects(Track t)
    {
        for(String name : new ArrayList<String>(t.names))
        {
            try
            {
                t.effects.add((EffectInterface)Class.forName(PACK + name).getDeclaredConstructor().newInstance());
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
        for(EffectInterface effect : t.effects)
        {
            effect.setLanguage(Locale.getDefault().getISO3Language());
            ((Undo)effect).addUndoListener(this);
            EffectPanelInterface panel = null;
            try
            {
                panel = (EffectPanelInterface)Class.forName(effect.getClass().getName() + "Panel")
                    .getConstructor(effect.getClass(), AudioFormat.class).newInstance(effect, t.format);
            }
            catch(ClassNotFoundException e)
            {
                // this effect has no panel
            }
            catch(ReflectiveOperationException e)
            {
                ErrorLog.log("no panel for " + effect.getClass().getSimpleName() + ": " + e.getCause());
            }
            t.panels.add(panel);
        }
        return true;
    }

    // keeps the effect's state from before the change it is about to make
    @Override
    public void undoEventFired(UndoEvent event)
    {
        for(Track t : tracks)
            for(int i = 0; i < t.effects.size(); i++)
                if(t.effects.get(i) == event.getSource())
                {
                    UndoStep step = new UndoStep();
                    step.effect = t.effects.get(i);
                    step.panel = t.panels.get(i);
                    step.state = state(step.effect);
                    undoSteps.push(step);
                    undoButton.setToolTipText(event.getDescription());
                }
    }

    // gives the last changed effect its state from before the change, and shows it
    void undo()
    {
        if(undoSteps.isEmpty())
            return;
        UndoStep step = undoSteps.pop();
        try
        {
            step.effect.readObject(new SettingsReader(new ByteArrayInputStream(step.state)));
        }
        catch(IOException e)
        {
            ErrorLog.log(e.toString());
        }
        if(step.panel != null)
            step.panel.updateData();
    }

    private static byte[] state(EffectInterface effect)
    {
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

    // plays the tracks through their chains to the chosen device
    boolean play()
    {
        if(engine != null && engine.playing)
            return false;
        List<EngineTrack> engineTracks = new ArrayList<EngineTrack>();
        for(Track t : tracks)
        {
            EngineTrack et = new EngineTrack(new AudioFile(t.path, "r", true));
            et.effects.addAll(t.effects);
            engineTracks.add(et);
        }
        if(engineTracks.isEmpty())
            return false;
        engine = new Engine(engineTracks.toArray(new EngineTrack[0]));
        if(engine.start(device) == false)
        {
            ErrorLog.log("cannot play on " + device.getName());
            return false;
        }
        for(Track t : tracks)
            t.meter.resetMeters();
        playButton.setEnabled(false);
        stopButton.setEnabled(true);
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
        double time = engine.outputLine.getMicrosecondPosition() / 1000000.0;
        for(int i = 0; i < tracks.size(); i++)
            tracks.get(i).meter.updateMeters(engine.playing ? time : Double.MAX_VALUE, engine, i, false);
        if(engine.playing == false)
        {
            meterTimer.stop();
            playButton.setEnabled(true);
            stopButton.setEnabled(false);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if(e.getSource() == meterTimer)
            updateMeters();
        else if(e.getSource() == playButton)
            play();
        else if(e.getSource() == stopButton)
            stop();
        else if(e.getSource() == undoButton)
            undo();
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
        if(dialog.confirmed == false || dialog.filePath == null)
            return;
        lastDirectory = new File(dialog.filePath).getParent();
        JFileChooser chooser = new JFileChooser(lastDirectory);
        chooser.addChoosableFileFilter(new AudioFileFilter());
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
                ProgressDialog[] p = new ProgressDialog[1];
                p[0] = new ProgressDialog(() -> done[0] = corrector.process(in, to, p[0], -1, -1), this);
                p[0].setModal(true);
                p[0].setLocationRelativeTo(this);
                p[0].setVisible(true);
            }
        }
        catch(IOException e)
        {
            ErrorLog.log(e.toString());
            Dialogs.showMessage(e.getMessage(), Translator.translate("Pitch correction"), 0);
        }
        return done[0];
    }

    // writes the device and each track's chain with every effect's state
    void writeSettings()
    {
        try(SettingsWriter out = new SettingsWriter(new FileOutputStream(settingsFile)))
        {
            device.write(out);
            out.writeInt(tracks.size());
            for(Track t : tracks)
            {
                out.writeString(t.path);
                out.writeInt(t.effects.size());
                for(int i = 0; i < t.effects.size(); i++)
                {
                    out.writeString(t.names.get(i));
                    t.effects.get(i).writeObject(out);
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
        if(settingsFile.exists() == false)
            return saved;
        try(SettingsReader in = new SettingsReader(new FileInputStream(settingsFile)))
        {
            DeviceInfo d = new DeviceInfo();
            if(d.read(in))
                device = d;
            for(int n = in.readInt(); n > 0; n--)
            {
                Track t = new Track();
                t.path = in.readString();
                for(int e = in.readInt(); e > 0; e--)
                {
                    t.names.add(in.readString());
                    EffectInterface effect = (EffectInterface)Class.forName(PACK + t.names.get(t.names.size() - 1))
                        .getDeclaredConstructor().newInstance();
                    effect.readObject(in);
                    t.effects.add(effect);
                }
                saved.add(t);
            }
        }
        catch(IOException | ReflectiveOperationException | RuntimeException e)
        {
            ErrorLog.log("cannot read " + settingsFile + ": " + e);
            saved.clear();
        }
        return saved;
    }
}
