package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

// closes the settings dialog as its OK button does (bound to a key)
public final class ConfirmAction extends AbstractAction
{
    private AudioSettingsDialog dialog;

    public ConfirmAction(AudioSettingsDialog dialog)
    {
        // The dialog is not checked for null; a null dialog fails only when the action fires.
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        dialog.confirmAndClose();
    }
}
