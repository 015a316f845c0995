package unnamed;

import java.awt.Color;

import javax.swing.JButton;

// a button that lights up, used for the clip lamps
public final class LampButton extends JButton
{
    // colors when lit and when dim
    public Color onColor;
    public Color dimColor;

    // constructor sets the text
    public LampButton(String text)
    {
        super(text);
        this.onColor = Color.RED;
        this.dimColor = Color.DARK_GRAY;
    }

    // lights or dims the lamp
    public final void setLit(boolean lit)
    {
        // The colors are read at each call, so a new onColor or dimColor shows from the next
        // setLit on.
        setBackground(lit ? onColor : dimColor);
    }
}
