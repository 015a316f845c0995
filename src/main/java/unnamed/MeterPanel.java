package unnamed;

import com.evdelor.oreffectpack.Translator;
import com.evdelor.oreffectpack.LongArrayStringDecoder;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

// a panel that holds a set of meters for monitoring audio levels
public final class MeterPanel extends JPanel implements ActionListener
{
    public static Color blackColor = new Color(0,0,0);

    // the levels
    Meter leftMeter;
    Meter rightMeter;

    // the clickable overloads
    public LampButton leftLamp;
    public LampButton rightLamp;

    // color used for the clipping indicator buttons when lit
    public static Color onColor = new Color(200,0,0);

    // color used for the clipping indicator buttons when dim
    public static Color dimColor = new Color(60,0,0);

    // whether or not to show the lamp borders
    private static boolean showBorder = true;

    // flags for the meter state
    public boolean reset;
    public boolean muted;

    // constructor
    public MeterPanel()
    {
        // use a custom organized layout manager
        setLayout(new MeterLayout(this));

        // add the lamps
        leftLamp = new LampButton(" ");
        // The lamps are added before the meters, and MeterLayout positions the panel's children.
        leftLamp.setPreferredSize(new Dimension(12,12));
        leftLamp.setBackground(dimColor);
        leftLamp.onColor = onColor;
        leftLamp.dimColor = dimColor;
        leftLamp.setLit(false);

        // unset the border if it isn't needed
        if(showBorder == false)
            leftLamp.setBorder(null);

        // handle action events so we can just unlight the lamps
        leftLamp.addActionListener(this);
        // Both lamps use the same translated tooltip. Clicking either lamp clears both of them
        // through actionPerformed.
        leftLamp.setToolTipText(Translator.translate(new LongArrayStringDecoder(new long[]{-8642447538266703177L,3005061160342679345L,7885755351320071592L,542883805775728369L,-1828842894369634941L,-6027927868989314916L}).toString()));
        add(leftLamp);

        // add the right lamp
        rightLamp = new LampButton(" ");
        rightLamp.setPreferredSize(new Dimension(12,12));
        rightLamp.setBackground(dimColor);
        rightLamp.onColor = onColor;
        rightLamp.dimColor = dimColor;
        rightLamp.setLit(false);

        // unset the border if it isn't needed
        if(showBorder == false)
            rightLamp.setBorder(null);

        // handle action events so we can just unlight the lamps
        rightLamp.addActionListener(this);
        rightLamp.setToolTipText(Translator.translate(new LongArrayStringDecoder(new long[]{-8642447538266703177L,3005061160342679345L,7885755351320071592L,542883805775728369L,-1828842894369634941L,-6027927868989314916L}).toString()));
        add(rightLamp);

        // add the meters
        leftMeter = new Meter(this);
        add(leftMeter);

        rightMeter = new Meter(this);
        add(rightMeter);

        // we start it off with it not being reset
        reset = false;
        muted = false;
    }

    // updates the meter values from the track indicated
    public final void updateMeters(double resetTime, Engine playback, int track, boolean allowDrain)
    {
        // check if we need to drain
        if(allowDrain == true)
        {
            // get the track
            EngineTrack t = playback.getTrack(track);

            // get the file of the track
            AudioFile fileBuffer = t.file;

            // check for no file (nothing to drain)
            if(fileBuffer == null)
                return;

            // while there is level data to send to the meters
            while(fileBuffer.hasNext())
            {
                // get the values from the buffer
                leftMeter.level = fileBuffer.nextLeft();

                // refresh the meter widget
                leftMeter.revalidate();
                // Repainting inside the loop queues one repaint per level value, but Swing may
                // merge them, so only the last level may be drawn.
                leftMeter.repaint();

                // check if clipping occurs
                if(leftMeter.level > 0.999)
                { // it does, so light the lamp
                    // A level above 0.999 counts as clipping. Once lit, a lamp stays lit until it
                    // is clicked or clearLamps is called.
                    leftLamp.setLit(true);
                    leftLamp.repaint();
                }

                // get the value from the buffer for the right channel
                rightMeter.level = fileBuffer.nextRight();

                // refresh the meter widget
                rightMeter.revalidate();
                rightMeter.repaint();

                // check if clipping occurs
                if(rightMeter.level > 0.999)
                { // it does, so light the lamp
                    rightLamp.setLit(true);
                    rightLamp.repaint();
                }
            }
        }
        else
        { // check if it is reset or not

            // A set reset flag only zeroes the levels when allowDrain is false, and nothing here
            // clears the flag.
            if(reset == true)
            { // it is a reset, just clear the levels

                // just initialize the level to zero
                leftMeter.level = 0.0f;

                // refresh the meter widget
                leftMeter.revalidate();
                leftMeter.repaint();

                // just initialize the level to zero
                rightMeter.level = 0.0f;

                // refresh the meter widget
                rightMeter.revalidate();
                rightMeter.repaint();
            }
            else
            { // update at the given time on the engine

                // the first level taken in this update replaces the one shown before
                boolean taken = false;

                // while there are values to be read
                while(playback.hasLevel(resetTime, track) == true)
                {
                    // keep the highest left level of this update
                    leftMeter.level = taken ? Math.max(leftMeter.level, playback.getPeakLeft(track)) : playback.getPeakLeft(track);

                    // refresh the meter widget
                    leftMeter.revalidate();
                    // The meters show the highest peak taken in each update, so they fall when
                    // the levels do.
                    leftMeter.repaint();

                    // check if clipping occurs
                    if(leftMeter.level > 0.999)
                    { // it does, so light the lamp
                        this.leftLamp.setLit(true);
                        this.leftLamp.repaint();
                    }

                    // get the right now too
                    rightMeter.level = taken ? Math.max(rightMeter.level, playback.getPeakRight(track)) : playback.getPeakRight(track);
                    taken = true;

                    // refresh the meter widget
                    rightMeter.revalidate();
                    rightMeter.repaint();

                    // check if clipping occurs
                    if(rightMeter.level > 0.999)
                    { // it does, so light the lamp
                        this.rightLamp.setLit(true);
                        this.rightLamp.repaint();
                    }
                }
            }
        }
    }

    // clears a meter
    public final void resetMeters()
    {
        // just initialize the level to zero
        leftMeter.level = 0.0f;

        // refresh the meter widget
        leftMeter.revalidate();
        leftMeter.repaint();

        // just initialize the level to zero
        rightMeter.level = 0.0f;

        // refresh the meter widget
        rightMeter.revalidate();
        rightMeter.repaint();
    }

    // this is used to unlight the lamps when they're clicked
    @Override
    public final void actionPerformed(ActionEvent e)
    {
        // make sure it came from one of the lamp buttons
        if(e.getSource() == leftLamp || e.getSource() == rightLamp)
        { // it is a clip indicator

            // turn off the left
            leftLamp.setLit(false);
            // Both lamps are cleared together, whichever of the two was clicked.
            leftLamp.repaint();

            // turn off the right
            rightLamp.setLit(false);
            rightLamp.repaint();
        }
    }

    // this can be used to clear the lamps
    public final void clearLamps()
    {
        // turn off the left
        leftLamp.setLit(false);
        leftLamp.repaint();

        // turn off the right
        rightLamp.setLit(false);
        rightLamp.repaint();
    }
}
