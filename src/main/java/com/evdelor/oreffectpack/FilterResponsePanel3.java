/*
 * Plots the magnitude response of the owner's filter on a grid with a logarithmic frequency axis
 * and a decibel level axis. Each paint draws the labelled grid, then rebuilds per-section
 * coefficient arrays from the filter's order and cutoff and the format's sample rate. It then
 * scans every pixel column twice: the first pass shades the area under the curve and the second
 * draws the curve. magnitudeAt evaluates those arrays, so it relies on the coefficient step having
 * run earlier in the same paint.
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

final class FilterResponsePanel3 extends JPanel
{
	/**
	 * Supplies the filter's order and cutoff and the audio format's sample rate, which are read
	 * again on every paint.
	 */
	private LowPassFilterPanel owner;

	// Coefficients of the second order sections
	private double[][] numerators;
	private double[][] denominators;

	// Frequencies for x-axis
	private float[] frequencies =
	{
		40,
		80,
		160,
		320,
		630,
		1260,
		2520,
		5030,
		10020,
		20000
	};

	///////////////////////////////////////////////////////////////////////////////////
	//
	// CONSTRUCTOR
	//
	///////////////////////////////////////////////////////////////////////////////////
	public FilterResponsePanel3(LowPassFilterPanel owner, LowPassFilter filter)
	{
		super();

		this.owner = owner;

		setBackground(EffectGraph.BACKGROUND);
		setToolTipText(filter.strings.translate(new LongArrayStringDecoder(new long[]{ 2539137790830454342L,-7362363944689601727L,-7297810537185161543L,-9038201976475941930L,6379471074152548088L, }).toString()));

		// Coefficients are calculated when painting
		numerators = null;
		denominators = null;
	}

	///////////////////////////////////////////////////////////////////////////////////
	//
	// PAINT
	//
	///////////////////////////////////////////////////////////////////////////////////
	@Override
	public final void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		// The panel's size sets the plot: 16 pixels stay free above and below the grid, and the
		// left margin holds the level labels.
		Rectangle rec = getBounds();

		Rectangle2D rect;
		g.setColor(EffectGraph.BACKGROUND);
		g.fillRect(0, 0, rec.width, rec.height);

		Graphics2D g2 = (Graphics2D)g;
		Object oldHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// Draw the outline and text
		g.setColor(EffectGraph.GRID);
		g.setFont(EffectFont.SMALLFONT);

		rect = g.getFontMetrics().getStringBounds(new LongArrayStringDecoder(new long[]{ -5127168551052715050L,918055907388226860L, }).toString(), g);
		// The left margin is the pixel width of one level label plus 5, so the labels fit left of
		// the grid.
		int indent = (int)rect.getWidth() + 5;
		int height = (int)rect.getHeight();
		LineMetrics metrics = g.getFontMetrics().getLineMetrics(new LongArrayStringDecoder(new long[]{ -5127168551052715050L,918055907388226860L, }).toString(), g);
		// Height minus ascent is the descent plus leading; adding (height - baseline)/2 later
		// centres a label on its grid line.
		int baseline = (int)(metrics.getHeight() - metrics.getAscent());

		// Draw the x-axis
		float graphWidth = rec.width-indent;
		// Ten equal columns, one per entry in frequencies.
		float xInterval = graphWidth/frequencies.length;
		// Four equal rows between y = 16 and y = height - 16.
		float yInterval = (rec.height-32)/4f;

		// Frequencies
		String freqString;
		for(int k = 0; k < frequencies.length; k++)
		{
			if(k==0)
			{
				freqString = "0 Hz";
			}
			else if(frequencies[k-1]<1000)
			{
				freqString = Integer.toString((int)(frequencies[k-1]));
			}
			else
			{
				// Rounds down to a tenth of a kHz. Only the first label at or above 1000 gets the
				// unit: 1260 gives 1.2 kHz, and after it 2520 gives plain 2.5.
				if(frequencies[k-2]<1000) freqString = Float.toString(((int)(frequencies[k-1]/100))/10f)+" kHz";
				else freqString = Float.toString(((int)(frequencies[k-1]/100))/10f);
			}
			rect = g.getFontMetrics().getStringBounds(freqString, g);
			int w = (int)rect.getWidth();
			g.drawString(freqString, (int)(xInterval*k)+indent-w/2, rec.height-2);
			g.drawLine((int)(xInterval*k)+indent, 16, (int)(xInterval*k)+indent, rec.height-16);
		}
		// Closing line at the right edge, one pixel in so it stays inside the panel.
		g.drawLine((int)graphWidth+indent-1, 16, (int)graphWidth+indent-1, rec.height-16);

		// Draw the y-axis
		for(int k = 0; k <= 4; k++)
		{
			String s;
			switch(k)
			{
			case 0: s = new LongArrayStringDecoder(new long[]{ -5127168551052715050L,918055907388226860L, }).toString(); break;
			case 1: s = new LongArrayStringDecoder(new long[]{ 4222310523272529009L,-7989265984188257852L, }).toString(); break;
			case 2: s = new LongArrayStringDecoder(new long[]{ -1801688772856132827L,1847902402759260591L, }).toString(); break;
			case 3: s = new LongArrayStringDecoder(new long[]{ 8197269404159028700L,5210903225818109205L, }).toString(); break;
			case 4: s = new LongArrayStringDecoder(new long[]{ -5760909321496209766L,-7393614502875714750L, }).toString(); break;
			default: s = new LongArrayStringDecoder(new long[]{ -5127168551052715050L,918055907388226860L, }).toString();
			}
			rect = g.getFontMetrics().getStringBounds(s, g);
			int w = (int)rect.getWidth();
			// Row k sits at 16 + k*yInterval; its text is right-aligned 4 pixels left of the grid
			// and centred vertically on the line.
			g.drawString(s, (indent-w)-4, (int)(yInterval*k)+(height-baseline)/2+16);
			g.drawLine(indent, (int)(yInterval*k)+16, rec.width-1, (int)(yInterval*k)+16);
		}

		// Fill in simulated transfer function
		if(this.numerators == null)
		{
			// One row per second-order section, order/2 rows in all; the five entries are the
			// coefficients of s^4 down to s^0 that magnitudeAt reads.
			numerators = new double[this.owner.filter.order/2][5];
		}
		if(this.numerators.length != this.owner.filter.order)
		{
			numerators = new double[this.owner.filter.order/2][5];
		}
		if(this.denominators == null)
		{
			denominators = new double[this.owner.filter.order/2][5];
		}
		if(this.denominators.length != this.owner.filter.order)
		{
			denominators = new double[this.owner.filter.order/2][5];
		}
		// Cutoff as an angular frequency in radians per sample: for example, 1000 Hz at 44100 Hz
		// gives about 0.1425. magnitudeAt scales s the same way, so s divided by this factor
		// equals frequency divided by cutoff.
		double cutoffFactor = 2*Math.PI*this.owner.filter.cutoff/this.owner.format.getSampleRate();
		for(int s = 0; s < this.owner.filter.order/2; s++)
		{
			// Coefficients of each second order section
			this.numerators[s][0] = 0;
			this.numerators[s][1] = 0;
			this.numerators[s][2] = 0;
			this.numerators[s][3] = 0;
			// With only cutoffFactor^4 above cutoffFactor^4 in the denominator, each section has
			// gain 1 at s = 0.
			this.numerators[s][4] = cutoffFactor*cutoffFactor*cutoffFactor*cutoffFactor;

			this.denominators[s][0] = 1;
			this.denominators[s][1] = 0;
			// For section index s, let θ = π(2(s+1)+order-1)/(2·order). This entry is (4cos²θ -
			// 2)·cutoffFactor², which makes the row the squared magnitude of a second-order
			// section with pole angle θ, written as a quartic with no odd terms. At the cutoff a
			// section gives 1/(2|cos θ|); for order 2, θ = 3π/4, giving about 0.707, or -3 dB.
			this.denominators[s][2] = 4*Math.cos(Math.PI*(2*(s+1.0)+this.owner.filter.order-1.0)/(2*this.owner.filter.order))*Math.cos(Math.PI*(2*(s+1.0)+this.owner.filter.order-1.0)/(2*this.owner.filter.order))*cutoffFactor*cutoffFactor-cutoffFactor*2*cutoffFactor;
			this.denominators[s][3] = 0;
			this.denominators[s][4] = cutoffFactor*cutoffFactor*cutoffFactor*cutoffFactor;
		}

		// First pass for shaded bars
		g.setColor(new Color(EffectGraph.FOREGROUND.getRed(), EffectGraph.FOREGROUND.getGreen(), EffectGraph.FOREGROUND.getBlue(), 30));
		// First pass: each column gets a faint vertical stroke from the curve down to the bottom
		// line, shading the area under the response.
		for(int x = indent; x < rec.width; x++)
		{
			// Maps columns logarithmically, from 20 Hz at the left edge towards 20 kHz at the
			// right, covering three decades across graphWidth; the middle column is about 632 Hz.
			double freq = 20*Math.pow(1000, (x-indent)/graphWidth);

			if(freq<20 || freq>20000) continue;

			// Converts dB to pixels: +20 dB lands on y = 16 and -60 dB on height - 16, with 20 dB
			// per grid row. For example, 0 dB gives 16 + (height - 32)/4.
			float yPrev = (80-((float)(20*Math.log10(magnitudeAt(freq)))+60))*(float)(rec.height-32)/80f+16;

			if(yPrev<=rec.height-16 || 0<=rec.height-16)
			{
				// Clamped to the bottom line, so responses below -60 dB stay inside the grid.
				if(x>indent) g.drawLine(x-1, (int)Math.min(DecimalRounder.roundTo(yPrev, 0), rec.height-16), x, rec.height-16);
			}
		}

		// Draw graph
		int prevLevel = 0;
		g.setColor(EffectGraph.FOREGROUND);
		for(int x = indent; x < rec.width; x++)
		{
			double freq = 20*Math.pow(1000, (x-indent)/graphWidth);

			if(freq<20 || freq>20000) continue;

			float mag = (float)(20*Math.log10(magnitudeAt(freq)));
			float dB = mag;
			float y = (80-(dB+60))*(float)(rec.height-32)/80f+16;

			if(y<=rec.height-16 || prevLevel<=rec.height-16)
			{
				// The first column has no earlier point, so segments start at the second column.
				if(x>indent)
				{
					g.drawLine(x-1, Math.min(prevLevel, rec.height-16), x, (int)Math.min(DecimalRounder.roundTo(y, 0), rec.height-16));
					// A second segment one pixel higher gives the curve a 2-pixel stroke.
					g.drawLine(x-1, Math.min(prevLevel-1, rec.height-16), x, (int)Math.min(DecimalRounder.roundTo(y, 0)-1.0, rec.height-16));
				}
			}

			prevLevel = (int)DecimalRounder.roundTo(y, 0);
		}

		// Restores the antialiasing hint saved at the start, so later painting with this Graphics
		// is not affected.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldHint);
	}

	/**
	 * Get the magnitude of the filter at the frequency specified
	 * (ie the amount the frequency is boosted/cut in linear level)
	 */
	private double magnitudeAt(double frequency)
	{
		// Normalizes the frequency the same way as cutoffFactor so the coefficients apply. The
		// arrays must already be filled, which paintComponent does before its plotting loops.
		double s = (2*Math.PI*frequency)/owner.format.getSampleRate();
		// Starts from section 0's magnitude, the square root of its squared-magnitude quartic.
		double mag = Math.sqrt((numerators[0][0]*s*s*s*s+numerators[0][1]*s*s*s+numerators[0][2]*s*s+numerators[0][3]*s+numerators[0][4])/(denominators[0][0]*s*s*s*s+denominators[0][1]*s*s*s+denominators[0][2]*s*s+denominators[0][3]*s+denominators[0][4]));

		// Multiplies in the remaining sections; the cascade's linear gain is their product, so
		// their dB values add.
		for(int n = 1; n < owner.filter.order/2; n++)
		{
			mag *= Math.sqrt((numerators[n][0]*s*s*s*s+numerators[n][1]*s*s*s+numerators[n][2]*s*s+numerators[n][3]*s+numerators[n][4])/(denominators[n][0]*s*s*s*s+denominators[n][1]*s*s*s+denominators[n][2]*s*s+denominators[n][3]*s+denominators[n][4]));
		}

		return mag;
	}
}
