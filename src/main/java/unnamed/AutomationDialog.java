/*
 * Offers every reachable automation in one combo box: the volume and pan of each track, then the
 * automations of each effect that owns them. One combo index picks, from two parallel lists, the
 * Automation and the effect panel to refresh. Edits go straight into that Automation's point list,
 * and the shown rows are rebuilt from it after each action.
 */
package unnamed;

import com.evdelor.oreffect.Automation;
import com.evdelor.oreffect.AutomationOwnerInterface;
import com.evdelor.oreffect.EffectPanelInterface;
import com.evdelor.oreffectpack.Translator;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

// edits the points of the tracks' volume and pan automations and of their effects' automations,
// and switches them on and off
final class AutomationDialog extends JDialog implements ActionListener
{
    // the automations, and the panel that shows each (null for none)
    private final List<Automation> automations = new ArrayList<Automation>();
    /**
     * Runs parallel to automations and to the choice items; list adds to all three, so one index
     * addresses them together.
     */
    private final List<EffectPanelInterface> panels = new ArrayList<EffectPanelInterface>();

    JComboBox<String> choice = new JComboBox<String>();
    JCheckBox active = new JCheckBox(Translator.translate("Active"));
    DefaultListModel<String> points = new DefaultListModel<String>();
    JList<String> pointList = new JList<String>(points);
    JTextField time = new JTextField(6);
    JTextField value = new JTextField(6);
    JButton addButton = new JButton(Translator.translate("Add point"));
    JButton removeButton = new JButton(Translator.translate("Remove point"));

    // lists each track's volume and pan automations, then those of its effects by their titles
    AutomationDialog(Main main)
    {
        super(main, Translator.translate("Automation"));
        for(Main.Track t : main.tracks)
        {
            // Each name is prefixed with the track file's name without its directory, e.g.
            // "drums.wav: Pan (%)".
            String track = new File(t.path).getName() + ": ";
            // Indices 0 and 1 of the track's mix are listed as volume and pan; no effect panel
            // shows them, so null is stored.
            list(track + Translator.translate("Volume (dB)"), t.mix.getAutomation(0), null);
            list(track + Translator.translate("Pan (%)"), t.mix.getAutomation(1), null);
            for(int i = 0; i < t.effects.size(); i++)
                if(t.effects.get(i) instanceof AutomationOwnerInterface)
                {
                    AutomationOwnerInterface owner = (AutomationOwnerInterface)t.effects.get(i);
                    // names and panels are read at the effect's index, so they must line up with
                    // effects; indices below getNumAutomations give non-null automations.
                    for(int a = 0; a < owner.getNumAutomations(); a++)
                        list(track + t.names.get(i) + ": " + owner.getAutomation(a).getTitle(), owner.getAutomation(a), t.panels.get(i));
                }
        }
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(choice);
        top.add(active);
        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.LEFT));
        bottom.add(new JLabel(Translator.translate("Time (s)")));
        bottom.add(time);
        bottom.add(new JLabel(Translator.translate("Value")));
        bottom.add(value);
        bottom.add(addButton);
        bottom.add(removeButton);
        getContentPane().add(top, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(pointList), BorderLayout.CENTER);
        getContentPane().add(bottom, BorderLayout.SOUTH);
        // Listeners are attached only after the choice is filled, so adding items triggers no
        // action; showPoints then shows the item the combo box selected on the first add.
        choice.addActionListener(this);
        active.addActionListener(this);
        addButton.addActionListener(this);
        removeButton.addActionListener(this);
        showPoints();
        pack();
        setLocationRelativeTo(main);
    }

    // adds an automation to the choice
    private void list(String name, Automation automation, EffectPanelInterface panel)
    {
        choice.addItem(name);
        automations.add(automation);
        panels.add(panel);
    }

    // shows the chosen automation's points and whether it is active
    private void showPoints()
    {
        points.clear();
        // There is no selection only when nothing was listed, that is with no tracks, and the list
        // then stays empty.
        if(choice.getSelectedIndex() < 0)
            return;
        Automation automation = automations.get(choice.getSelectedIndex());
        active.setSelected(automation.getIsActive());
        // Rows follow point order, so a row index is the getPoints index that remove uses; e.g.
        // {1.5, -6} shows as "1.5 s: -6.0".
        for(double[] p : automation.getPoints())
            points.addElement(p[0] + " s: " + p[1]);
    }

    // switches the chosen automation on or off, adds a point at the time and value typed (a
    // number each, else refused) or removes the chosen point; its effect's panel shows the change
    @Override
    public void actionPerformed(ActionEvent e)
    {
        int index = choice.getSelectedIndex();
        if(index < 0)
            return;
        Automation automation = automations.get(index);
        if(e.getSource() == active)
            automation.setIsActive(active.isSelected());
        else if(e.getSource() == addButton)
        {
            try
            {
                // A point at an existing time is replaced; the value is stored as typed, and
                // getValueAt clamps it only when read.
                automation.addPoint(Double.parseDouble(time.getText().trim()), Double.parseDouble(value.getText().trim()));
            }
            catch(NumberFormatException ex)
            {
                JOptionPane.showMessageDialog(this, Translator.translate("Enter a number"), Translator.translate("Error"), JOptionPane.ERROR_MESSAGE);
                // Returning here skips the refresh and the panel update, since nothing changed.
                return;
            }
        }
        else if(e.getSource() == removeButton && pointList.getSelectedIndex() >= 0)
            automation.getPoints().remove(pointList.getSelectedIndex());
        showPoints();
        // A choice change only refreshes the list; any other action may have changed the
        // automation, so the owning effect's panel, if there is one, shows its settings again.
        if(e.getSource() != choice && panels.get(index) != null)
            panels.get(index).updateData();
    }
}
