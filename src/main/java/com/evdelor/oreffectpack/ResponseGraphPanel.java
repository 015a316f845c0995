/*
 * Draws the magnitude response of the notch filter edited in a NotchFilterPanel. Each paint reads
 * the sample rate and the filter's width, frequency and depth from that panel and turns them into
 * an odd-length coefficient array with FilterMath.designNotch. It then draws a grid, a translucent
 * fill under the curve and the curve itself. The horizontal axis is split into equal columns, one
 * per entry of NotchFilterPanel.frequencies, with frequency interpolated geometrically inside each
 * column. The vertical axis spans 40 dB, from +20 at the top to -20 at the bottom.
 */
package com.evdelor.oreffectpack;

import com.evdelor.oreffect.EffectFont;
import com.evdelor.oreffect.EffectGraph;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

final class ResponseGraphPanel extends JPanel  {

    // the notch filter panel
    private NotchFilterPanel notchPanel;
    
    // array holding filter coefficients
    private float[] curveBuffer;

    /**
     * The coefficient buffer stays null until the first paint, when the required length is known;
     * the tooltip text goes through filter.settings.translate.
     */
    public ResponseGraphPanel(NotchFilterPanel panel, NotchFilter filter) {
        super();
        notchPanel = panel;
        setBackground( EffectGraph.BACKGROUND );
        setToolTipText( filter.settings.translate(new LongArrayStringDecoder(new long[]{-8480286293009510996L,6134460947679661389L,3193328655601585537L,-8672624192526069665L,8459545367823491666L}).toString()) );
        curveBuffer = null;
    }
     
    //---- paint curve ----------
    // paint entire response graph, with grid, labels and curve
    @Override
    public final void paintComponent(Graphics g) {

	super.paintComponent( g );
	// get sample rate
	float rate = notchPanel.format.getSampleRate();
        float width = notchPanel.filter.width;
	float frequency = notchPanel.filter.frequency;
	float depth = notchPanel.filter.depth;
        // determine number of filter coefficients (always odd)
	int samples = (int) (4.0f / (width / rate) );
	if( samples % 2 != 1 ) samples++;

	// The buffer is reused across paints and reallocated only when the required length changes.
	if( curveBuffer == null ) curveBuffer = new float[ samples ];
	if( curveBuffer.length != samples ) curveBuffer = new float[ samples ];

	// determine upper and lower cutoff frequencies
	float freqLow = frequency - width / 2.7f - depth / 2.0f;
	// Each band edge moves out by width / 2.7 plus half the depth: frequency 1000, width 270 and
	// depth 20 give 890 and 1110.
	float freqHigh = frequency + width / 2.7f + depth / 2.0f;

	// clamp to reasonable values
	freqLow = Math.min( Math.max( 20.0f, freqLow ), 20000.0f );
	// Both edges are held within 20 to 20000, so a notch near either end is narrowed rather than
	// placed outside that range.
	freqHigh = Math.min( Math.max( 20.0f, freqHigh ), 20000.0f );

	// compute filter coefficients
	FilterMath.designNotch( curveBuffer, freqLow, freqHigh, rate );

	// paint graph background
        Rectangle rectangle = getBounds();
	g.setColor( EffectGraph.BACKGROUND );
	g.fillRect( 0, 0, rectangle.width, rectangle.height );

	// anti-aliasing on
	Graphics2D graphics2d = (Graphics2D)g;
	// The previous antialiasing hint is saved here and restored at the end of paintComponent, so
	// the Graphics is left as it was found.
	Object prevAntialiasing = graphics2d.getRenderingHint( RenderingHints.KEY_ANTIALIASING );
    graphics2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
	
	// grid background
    g.setColor( EffectGraph.GRID );
    g.setFont( EffectFont.SMALLFONT );
    Rectangle2D rectangle2d = g.getFontMetrics().getStringBounds(new LongArrayStringDecoder(new long[]{-5127168551052715050L,918055907388226860L}).toString(), g);
    // The left label column is as wide as a sample label string plus 5 pixels; the grid and curve
    // start right of it.
    int labelWidth = (int)rectangle2d.getWidth() + 5;
    int labelHeight = (int)rectangle2d.getHeight();
    LineMetrics lineMetrics = g.getFontMetrics().getLineMetrics(new LongArrayStringDecoder(new long[]{-5127168551052715050L,918055907388226860L}).toString(), g);
    // Height of the line below the baseline, used to centre each level label on its grid line.
    int lineDescent = (int)(lineMetrics.getHeight() - lineMetrics.getAscent());

    // vertical lines with frequency labels
    float xStep = (float)(rectangle.width - labelWidth) / (float)NotchFilterPanel.frequencies.length;
    // The plot leaves 16 pixels above and below, and yStep splits the rest into four level bands.
    float yStep = (rectangle.height - 32) / 4.0f;
    for( int i = 0; i < NotchFilterPanel.frequencies.length; i++ ) {
        g.drawLine( (int)(xStep * i) + labelWidth, 16, (int)(xStep * i) + labelWidth, (int)(yStep * 4.0f) + 16 );
        String percent;
        // Line i marks the left edge of column i: 20 Hz for the first line, otherwise
        // frequencies[i-1]. Values from 1000 up are shown in thousands to one decimal (1500
        // becomes 1.5), and only the first of them gets the kHz suffix.
        if( i == 0 ) percent = Integer.toString(20) + " Hz";
        else if( notchPanel.frequencies[i-1] < 1000.0f ) percent = Integer.toString( (int)notchPanel.frequencies[i-1] );
        else if( notchPanel.frequencies[i-2] < 1000.0f ) percent = Float.toString( (int)(notchPanel.frequencies[i-1]/100) / 10.0f ) + " kHz";
        else percent = Float.toString( (int)(notchPanel.frequencies[i-1]/100) / 10.0f );
        // Each frequency label is centred under its line, on the bottom margin.
        g.drawString( percent, (int)(xStep * i) + labelWidth - (int)g.getFontMetrics().getStringBounds( percent, g ).getWidth() / 2, rectangle.height - 2 );
    }
    // The closing line sits one pixel inside the right edge, at the end of the last column.
    g.drawLine( (int)(xStep * notchPanel.frequencies.length) + labelWidth-1, 16, (int)(xStep * notchPanel.frequencies.length) + labelWidth-1, (int)(yStep * 4.0f) + 16 );

    // horizontal lines with level labels
    for( int i = 0; i <= 4; i++ ) {

        String percent;
    	switch( i ) {
            case 0 : {
                percent = new LongArrayStringDecoder(new long[]{6541978351949152442L,3262777899864000619L}).toString();
                break; 
            }
            case 1 : {
    	    	percent = new LongArrayStringDecoder(new long[]{-701269043482343224L,2562118010197589465L}).toString();
		break; 
            }
            case 2 : {
                percent = new LongArrayStringDecoder(new long[]{6284972318967693035L,-2537554795693429792L}).toString();
                break; 
            }
            case 3: {
                percent = new LongArrayStringDecoder(new long[]{1018832758314257369L,-2246412999155418167L}).toString();
                break; 
            }
            case 4: {
                percent = new LongArrayStringDecoder(new long[]{-3892810061865148239L,-5591230620823924285L}).toString();
                break; 
            }
            default : {
                percent = new LongArrayStringDecoder(new long[]{6541978351949152442L,3262777899864000619L}).toString();
                break; 
            }
        }
        // Each level label is right-aligned 4 pixels left of the plot, with its baseline shifted
        // so the text centres on its line.
        g.drawString( percent, labelWidth - (int)g.getFontMetrics().getStringBounds( percent, g ).getWidth() - 4, (int)(yStep * i) + (labelHeight - lineDescent) / 2 + 16 );
	g.drawLine( labelWidth, (int)(yStep * i) + 16, rectangle.width-1, (int)(yStep * i) + 16 );
    }
     
	// fill the area below the curve
    Color transColor = new Color( EffectGraph.FOREGROUND.getRed(), EffectGraph.FOREGROUND.getGreen(), EffectGraph.FOREGROUND.getBlue(), 30 );
    g.setColor( transColor );
    // Both passes map a pixel to a frequency the same way: in column xDiff, the fraction t gives
    // frequencies[xDiff-1] * (frequencies[xDiff] / frequencies[xDiff-1])^t, and the first column
    // runs from 20 up to frequencies[0].
    for( int xPixel = labelWidth; xPixel < rectangle.width; xPixel++ ) {

        float x;
        if( xPixel - labelWidth <= xStep ) x = (float)(20.0 * Math.pow( NotchFilterPanel.frequencies[0] / 20.0f, (float)(xPixel - labelWidth) / xStep ) );
        else {
            int xDiff = (int)((xPixel - labelWidth) / xStep);
            x = (float)(NotchFilterPanel.frequencies[xDiff-1] * Math.pow( NotchFilterPanel.frequencies[xDiff] / NotchFilterPanel.frequencies[xDiff-1], (float)(xPixel - labelWidth - xDiff * xStep) / xStep ) );
	}
        // Frequencies below 20 or above half the sample rate are not drawn.
        if( x >= 20.0f && x <= notchPanel.format.getSampleRate() / 2.0f ) {
            // The gain in dB is 20 * log10 of the magnitude, so +20 dB lands at pixel 16, -20 dB
            // at height - 16, and 0 dB in the middle.
            float yPixel = (40.0f - ((float)(20.0 * Math.log10( FilterMath.magnitudeAt( curveBuffer, x, notchPanel.format.getSampleRate() ) )) + 20.0f)) * (rectangle.height - 32) / 40.0f + 16.0f;
            if( yPixel <= rectangle.height - 16 || 0.0f <= rectangle.height - 16 ) {
                // Each column is filled from the curve down to the bottom grid line; a curve point
                // below that line is clamped to it, giving an empty fill.
                if( xPixel > labelWidth ) g.drawLine( xPixel, (int)Math.min( DecimalRounder.roundTo( yPixel, 0 ), rectangle.height - 16 ), xPixel, rectangle.height-16 );
            }
        }
    }
    
    g.setColor( EffectGraph.FOREGROUND );
    // The first pixel column draws nothing, because of the xPixel > labelWidth test; it only
    // records lastY for the next column.
    float lastY = 0.0f;
    for( int xPixel = labelWidth; xPixel < rectangle.width; xPixel++ ) {

        float x;
        if( xPixel - labelWidth <= xStep ) x = (float)(20.0 * Math.pow( NotchFilterPanel.frequencies[0] / 20.0f, (float)(xPixel - labelWidth) / xStep ) );
        else {
            int xDiff = (int)((xPixel - labelWidth) / xStep);
            x = (float)(NotchFilterPanel.frequencies[xDiff-1] * Math.pow( NotchFilterPanel.frequencies[xDiff] / NotchFilterPanel.frequencies[xDiff-1], (float)(xPixel - labelWidth - xDiff * xStep) / xStep ) );
	}
        if( x >= 20.0f && x <= notchPanel.format.getSampleRate() / 2.0f ) {
            float y = (40.0f - ((float)(20.0 * Math.log10( FilterMath.magnitudeAt( curveBuffer, x, notchPanel.format.getSampleRate() ) )) + 20.0f)) * (rectangle.height - 32) / 40.0f + 16.0f;
            // A segment is drawn when either end lies above the bottom line, and both ends are
            // clamped to that line.
            if( y <= rectangle.height - 16 || lastY <= rectangle.height - 16 ) {
                if( xPixel > labelWidth ) {
                    g.drawLine( xPixel - 1, (int)Math.min( lastY, rectangle.height-16 ), xPixel, (int)Math.min( DecimalRounder.roundTo( y, 0 ), rectangle.height - 16 ) );
                    // A second copy one pixel higher makes the curve two pixels thick.
                    g.drawLine( xPixel - 1, (int)Math.min( lastY - 1, rectangle.height-16 ), xPixel, (int)Math.min( DecimalRounder.roundTo( y, 0 ) - 1.0, rectangle.height - 16 ) );
		}
            }
            // Stored rounded so the next column's segment starts where this one ended; it is
            // updated only for frequencies that were plotted.
            lastY = (int)DecimalRounder.roundTo( y, 0 );
        }
    }
        
    // restore anti-aliasing
    graphics2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, prevAntialiasing );
    }	
}
