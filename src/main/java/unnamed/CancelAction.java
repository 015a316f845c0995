package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

// closes the settings dialog as its Cancel button does (bound to a key)
public final class CancelAction extends AbstractAction
{
    private AudioSettingsDialog dialog;

    public CancelAction(AudioSettingsDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        // The source is the cancel button, so the dialog takes the same path as a click on it.
        dialog.actionPerformed(new ActionEvent(dialog.cancelButton, ActionEvent.ACTION_PERFORMED, null));
    }
}
