/*
 * Plots the oscilloscope's queued spectra as a trace of main channel against side channel along
 * the two diagonals of a centred square. The panel registers as a listener on the
 * PhaseOscilloscope, whose startPlay and stopPlay reach notifyChange, and while it is both playing
 * and shown a Timer runs a PhaseOscilloscopeTask every 50 ms. Each paint takes, under the
 * oscilloscope's lock, the newest queued analysis whose time is below elapsed, then resums bins 1
 * to 127 for both channels point by point. Showing the panel while playing resets the
 * oscilloscope's sums, queues and counters along with elapsed, so both clocks restart at zero
 * together.
 */
package com.evdelor.oreffectpack;

import com.evdelor.oreffect.EffectFont;
import com.evdelor.oreffect.EffectGraph;
import com.evdelor.oreffect.EffectPanelInterface;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.Timer;

import javax.sound.sampled.AudioFormat;
import javax.swing.JPanel;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/** Phase oscilloscope panel
 */

public class PhaseOscilloscopePanel extends JPanel implements EffectPanelInterface, EqualizerListener, AncestorListener
{
    /**
     * Source of the analysis queues, lock, silence array, sample rate and translated strings; the
     * panel reads and clears its package-private state directly.
     */
    private PhaseOscilloscope oscilloscope;
    /**
     * magnitudes
     */
    private double[] magnitudes;
    /**
     * corresponding frequencies - using left channel
     */
    private double[] frequencies;
    /**
     * Latest analysis taken from the queues; all six stay null until the first item is consumed,
     * and any of them may be the shared silence array when its queue ran short.
     */
    private double[] phases;
    private double[] sideMagnitudes;
    private double[] sideFrequencies;
    private double[] sidePhases;
    /**
     * Non-null only while the panel is shown and playing; each restart cancels the previous timer
     * first, so at most one repaint task runs.
     */
    private Timer timer;
    /**
     * elapsed time in seconds
     */
    double elapsed;
    /**
     * Follows the oscilloscope's flag through notifyChange; while false, paintComponent draws only
     * axes and labels.
     */
    private boolean playing;
    private boolean shown;
    public PhaseOscilloscopePanel(PhaseOscilloscope o, AudioFormat format)
    {
        // call base class constructor
        super();
        setBackground(EffectGraph.BACKGROUND);
        // set preferred size of window for packing
        setPreferredSize(new Dimension(300, 300));
        magnitudes = null;
        sideMagnitudes = null;
        frequencies = null;
        sideFrequencies = null;
        phases = null;
        sidePhases = null;
        oscilloscope = o;
        // Registering here is what lets startPlay and stopPlay reach notifyChange, since
        // notifyListeners only calls entries that are EqualizerListener.
        oscilloscope.listeners.add(EqualizerListener.class, this);
        updateData();
        timer = null;
        addAncestorListener(this);
        // Copied from the oscilloscope so a panel created during playback starts in step; shown
        // stays false until ancestorAdded.
        playing = oscilloscope.playing;
        shown = false;
    }

    /** Draw component
     * @param g  graphics context
     */
    @Override
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        Rectangle r = getBounds();
        g.setColor(EffectGraph.BACKGROUND);
        g.fillRect(0, 0, r.width, r.height);
        Graphics2D g2 = (Graphics2D)g;
        Object antialiasing = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The plot is a centred square: a 400 by 300 panel gives dimension 300, left 50 and top 0.
        float dimension = Math.min(r.width, r.height);
        float left = Math.max(0.0F, (r.width - dimension) / 2.0F);
        float top =  Math.max(0.0F, (r.height - dimension) / 2.0F);
        // draw axes
        g.setColor(EffectGraph.GRID);
        g.setFont(EffectFont.SMALLFONT);
        // diagonal axes
        g.drawLine((int)(left + 16.0F), (int)(r.height - 16 - top), (int)(r.width - 16 - left), (int)(top + 16.0F));
        g.drawLine((int)(left + 16.0F), (int)(top + 16.0F), (int)(r.width - 16 - left), (int)(r.height - 16 - top));
        // draw labels after lines so that letters can knock out line
        float height = g.getFontMetrics().getHeight();
        // Scales the 16-pixel inset by the slope of the diagonal so the labels sit beside it; for
        // a 300 by 300 panel the slope is 1, sin45 is 16 and offsetX is the font height plus 4.
        float sin45 = 16.0F * ((r.height - 32.0F) / (r.width - 32.0F));
        float offsetX = (height + 4.0F - 16.0F + sin45) / ((r.height - 32.0F) / (r.width - 32.0F));
        float offsetY = height + 2.0F;
        g.drawString(oscilloscope.strings.translate(new LongArrayStringDecoder(new long[]{-5899260307754564581L, -844535289344785661L}).toString()), (int)(left + offsetX), (int)(top + offsetY));
        float width = (float)g.getFontMetrics().getStringBounds(oscilloscope.strings.translate(new LongArrayStringDecoder(new long[]{-2132311715398242439L, -1597575557716290120L}).toString()), g).getWidth();
        g.drawString(oscilloscope.strings.translate(new LongArrayStringDecoder(new long[]{-2132311715398242439L, -1597575557716290120L}).toString()), (int)(r.width - offsetX - width - left), (int)(top + offsetY));
        // remove data from queues until latest item received
        // if additional items then remove them
        synchronized (oscilloscope.lock) {
            // Drains every item older than elapsed and keeps only the last one drained, so a slow
            // repaint skips stale spectra instead of lagging; a queue that runs short yields the
            // silence array.
            while (oscilloscope.timeQueue.size() > 0 && (double)oscilloscope.timeQueue.get(0) < elapsed) {
                // get magnitudes for new time
                magnitudes = oscilloscope.magnitudeQueue.size() > 0 ? (double[])oscilloscope.magnitudeQueue.remove(0): oscilloscope.silence;
                // get phases for new time
                phases = oscilloscope.phaseQueue.size() > 0 ? (double[])oscilloscope.phaseQueue.remove(0): oscilloscope.silence;
                // get frequencies for new time
                frequencies = oscilloscope.frequencyQueue.size() > 0 ? (double[])oscilloscope.frequencyQueue.remove(0): oscilloscope.silence;
                // get magnitudes for new time
                sideMagnitudes = oscilloscope.sideMagnitudeQueue.size() > 0 ? (double[])oscilloscope.sideMagnitudeQueue.remove(0): oscilloscope.silence;
                // get phases for new time
                sidePhases = oscilloscope.sidePhaseQueue.size() > 0 ? (double[])oscilloscope.sidePhaseQueue.remove(0): oscilloscope.silence;
                // get frequencies for new time
                sideFrequencies = oscilloscope.sideFrequencyQueue.size() > 0 ? (double[])oscilloscope.sideFrequencyQueue.remove(0): oscilloscope.silence;
                // remove time
                if (oscilloscope.timeQueue.size() > 0) {
                    oscilloscope.timeQueue.remove(0);
                }
            }
        }
        // Nothing is plotted until at least one analysis has been consumed.
        if (magnitudes == null)
            return;
        // After stopPlay this return leaves only the axes and labels, which is how the trace is
        // cleared.
        if (!playing)
            return;
        g.setColor(EffectGraph.FOREGROUND);
        // calculate radii to yield distorted oscilloscope
        double radius, sideRadius;
        radius = sideRadius = 0;
        // Index 0 is skipped; its frequency is 0, so it would only add a constant offset.
        for (int x = 1; x < 128; x++) {
            // sum cosine components at the start angle
            radius += magnitudes[x] * Math.cos(frequencies[x]*(-Math.PI) - phases[x]);
            sideRadius += sideMagnitudes[x] * Math.cos(sideFrequencies[x] * (-Math.PI) - sidePhases[x]);
        }
        radius *= (dimension / 2);
        sideRadius *= (dimension / 2);
        double angle = -Math.PI;
        // Each pass plots the point for the radii summed on the previous pass, then steps angle by
        // 0.005 and resums both channels at the new angle.
        while (angle < Math.PI / (oscilloscope.sampleRate / 128)) {
            // With dimension 300, radius 0 and sideRadius 10, x is about 157.1 and y about 142.9,
            // a step up and right from the centre at 150, 150.
            double sum = (dimension + sideRadius * Math.sqrt(2) - radius * Math.sqrt(2)) / 2;
            double difference = (dimension - sideRadius * Math.sqrt(2) - radius * Math.sqrt(2)) / 2;
            double x = sum + left;
            double y = difference + top;
            g.drawLine((int)x, (int)y, (int)x, (int)y);
            angle += 0.005;
            radius = sideRadius = 0;
            for (int i = 1; i < 128; i++) {
                // sum cosine components at the new angle
                radius += magnitudes[i] * Math.cos(frequencies[i]*angle - phases[i]);
                sideRadius += sideMagnitudes[i] * Math.cos(sideFrequencies[i] * angle - sidePhases[i]);
            }
            radius *= (dimension / 2);
            sideRadius *= (dimension / 2);
        }
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialiasing);
    }
    /** Update effect panel data
     */
    public void updateData()
    {
    }
    /** Called when the panel is shown
     *  @param event event
     */
    @Override
    public void ancestorAdded(AncestorEvent event)
    {
        shown = true;
        // Showing the panel mid-play restarts both clocks: the oscilloscope's elapsedTime, sums
        // and counters are reset and its queues emptied under its lock, and elapsed is set to 0,
        // so queued times and the panel's clock begin together.
        if (playing) {
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            // Runs at once and then every 50 ms.
            timer.scheduleAtFixedRate(new PhaseOscilloscopeTask(this), 0, 50);
            PhaseOscilloscope o = oscilloscope;
            o.elapsedTime = 0.0;
            for (int j = 0; j < 128; j++) {
                o.leftRealSums[j] = 0.0;
                o.leftImagSums[j] = 0.0;
                o.rightRealSums[j] = 0.0;
                o.rightImagSums[j] = 0.0;
            }
            synchronized (o.lock) {
                o.timeQueue.removeAllElements();
                o.magnitudeQueue.removeAllElements();
                o.sideMagnitudeQueue.removeAllElements();
                o.frequencyQueue.removeAllElements();
                o.sideFrequencyQueue.removeAllElements();
                o.phaseQueue.removeAllElements();
                o.sidePhaseQueue.removeAllElements();
            }
            o.blockIndex = 0;
            o.sampleIndex = 0;
            elapsed = 0.0;
        }
    }
    /** Called when the panel is hidden
     *  @param event event
     */
    @Override
    public void ancestorRemoved(AncestorEvent event)
    {
        // Hiding only stops repainting; the oscilloscope keeps queuing analyses until the next
        // show clears them.
        shown = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    /** Called when the panel is moved
     *  @param event event
     */
    @Override
    public void ancestorMoved(AncestorEvent event)
    {
    }
    /** Listen for change of oscilloscope
     * @param event oscilloscope event
     */
    @Override
    public final void notifyChange(OscilloscopeEvent event)
    {
        // Only elapsed is reset on start here; startPlay clears the oscilloscope's queues and
        // counters itself.
        playing = event.enabled;
        if (playing && shown) {
            // create timer to repaint graph data
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.scheduleAtFixedRate(new PhaseOscilloscopeTask(this), 0, 50);
            elapsed = 0.0;
        } else {
            // clear panel
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            // update
            repaint();
        }
    }
}
