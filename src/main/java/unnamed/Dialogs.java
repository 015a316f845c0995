package unnamed;

import javax.swing.JOptionPane;

// message boxes shown by the program
public final class Dialogs
{
    private Dialogs()
    {
    }

    // shows a modal message; type is a JOptionPane message type, e.g. 0 for an error
    public static void showMessage(String message, String title, int type)
    {
        // A null parent centres the message on the screen, and the call blocks until the message
        // is dismissed.
        JOptionPane.showMessageDialog(null, message, title, type);
    }
}
