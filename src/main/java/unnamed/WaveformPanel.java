package unnamed;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * The settings dialog's spectrum view. The dialog draws into image through graphics and sets ready
 * when the drawing is finished; the panel then shows the image.
 */
public final class WaveformPanel extends JPanel
{
    public BufferedImage image;
    public Graphics2D graphics;
    /**
     * This is written by whichever thread draws and read by paintComponent on the event thread.
     */
    public volatile boolean ready;

    public WaveformPanel(AudioSettingsDialog dialog)
    {
        ready = false;
    }

    // makes a blank image of the panel's size to draw into; none when the panel has no area
    public final void allocateImage()
    {
        releaseImage();
        // With no area, image and graphics stay null after the release above.
        if(getWidth() <= 0 || getHeight() <= 0) return;
        image = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
        graphics = image.createGraphics();
        graphics.setColor(getBackground());
        graphics.fillRect(0, 0, getWidth(), getHeight());
        graphics.setColor(getForeground());
    }

    // drops the image and its drawing
    public final void releaseImage()
    {
        // ready is cleared before the image is dropped, so a paint in between never shows it.
        ready = false;
        if(graphics != null) graphics.dispose();
        graphics = null;
        image = null;
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        // A local copy is taken because image may be set to null between the check and the draw.
        BufferedImage shown = image;
        if(ready && shown != null) g.drawImage(shown, 0, 0, null);
    }
}
