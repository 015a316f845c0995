/*
 * Runs one task on a worker thread and shows its progress. The task drives the dialog from that
 * thread through setMessage, setRange and setValue, and polls cancelled itself.
 * ProcessingSettings.analyze is such a task: it sets the range to its frame count, sets the value
 * after each frame and stops between frames once cancelled is true.
 */
package unnamed;

import com.evdelor.oreffectpack.LongArrayStringDecoder;
import com.evdelor.oreffectpack.Translator;
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * Shows the progress of a task. The task runs on its own thread once the dialog has opened, and
 * the dialog closes when the task returns; Cancel only sets cancelled, which the task reads.
 */
public final class ProgressDialog extends JDialog
    implements ActionListener
{
    /**
     * Volatile so that the worker thread sees the true written by the event thread when Cancel is
     * pressed.
     */
    public volatile boolean cancelled;
    private JLabel messageLabel;
    private JProgressBar progressBar;
    private JButton cancelButton;

    public ProgressDialog(final Runnable task, JFrame owner)
    {
        super(owner);
        cancelled = false;
        // A single space gives the label a text height from the start, so pack leaves room for
        // later messages.
        messageLabel = new JLabel(" ");
        progressBar = new JProgressBar();
        // the same text as the settings dialog's Cancel button
        cancelButton = new JButton(Translator.translate(new LongArrayStringDecoder(new long[]{2914127672156331997L,
            4036064121607467876L}).toString()));
        cancelButton.addActionListener(this);
        messageLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.getContentPane().add(messageLabel, BorderLayout.NORTH);
        this.getContentPane().add(progressBar, BorderLayout.CENTER);
        this.getContentPane().add(cancelButton, BorderLayout.SOUTH);
        this.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowOpened(WindowEvent e)
            {
                // windowOpened is delivered the first time the window is shown, so the task thread
                // starts once.
                new Thread(() ->
                {
                    // The dialog is disposed even when the task throws.
                    try { task.run(); }
                    finally { dispose(); }
                }).start();
            }
        });
        this.pack();
    }

    public final void setMessage(String message)
    {
        messageLabel.setText(message);
        // Repacks so that a longer message gets the width it needs.
        this.pack();
    }

    public final void setRange(int min, int max)
    {
        progressBar.setMinimum(min);
        progressBar.setMaximum(max);
    }

    public final void setValue(int value)
    {
        progressBar.setValue(value);
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        // The dialog stays open until the task notices the flag and returns.
        cancelled = true;
    }
}
