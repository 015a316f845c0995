package com.evdelor.oreffectpack;

import com.evdelor.oreffect.EffectFont;
import com.evdelor.oreffect.EffectGraph;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

/**
* This is the panel which displays the frequency response graph
* for the Band Pass Filter
*/
final class FilterResponsePanel extends JPanel {

	/**
	* Frequencies in Hertz used to label the vertical grid lines
	* of the graph
	*/
	private float[] frequencies = {40.0f, 80.0f, 160.0f, 320.0f, 630.0f, 1260.0f, 2520.0f, 5030.0f,
		10020.0f, 20000.0f};

	/**
	* The numerator of the transfer functions for each of the filters that
	* are written in cascade
	*/
	private double[][] numerator;
	
	/**
	* The denominator of the transfer functions for each of the filter that 
	* are written in cascade
	*/
	private double[][] denominator;

	/**
	* The {@link BandPassFilterPanel} that this graph is associated with
	*/
	private BandPassFilterPanel panel;
	
	/**
	* Creates a new {@link FilterResponsePanel} for a
	* {@link BandPassFilterPanel}
	* @param panel the {@link BandPassFilterPanel} associated with this graph
	* @param filter the filter whose translator provides the tool tip text
	*/
	public FilterResponsePanel(BandPassFilterPanel panel, BandPassFilter filter) {
		super();
		this.panel = panel;
		this.setBackground(EffectGraph.BACKGROUND);
		this.setToolTipText(filter.translator.translate(new LongArrayStringDecoder(new long[]{2539137790830454342L, -7362363944689601727L, -7297810537185161543L, -9038201976475941930L, 6379471074152548088L}).toString()));
		this.numerator = null;
		this.denominator = null;
	}

	/**
	* Paints the frequency response graph to the screen. This method is called
	* every time that the graphic needs to be redrawn.
	* @param g the graphics object used to draw to the screen
	*/
	@Override
	public final void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2d;
		// The current antialiasing hint is saved and restored at the end, so other painting that
		// shares this Graphics is not affected.
		Object antialias = (g2d = (Graphics2D)g).getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		Rectangle bounds;
		g.setColor(EffectGraph.BACKGROUND);
		g.fillRect(0, 0, (bounds = this.getBounds()).width, bounds.height);

		g.setColor(EffectGraph.GRID);

		g.setFont(EffectFont.SMALLFONT);
		Rectangle2D labelBounds;
		// The label width plus 5 pixels becomes the left margin. Every x position on the graph is
		// offset by it.
		int leftMargin = (int)(labelBounds = g.getFontMetrics().getStringBounds(new LongArrayStringDecoder(new long[]{-5127168551052715050L, 918055907388226860L}).toString(), g)).getWidth() + 5;
		int gridStringHeight = (int)labelBounds.getHeight();
		// The height minus the ascent of the label is used to centre the dB labels vertically on
		// their grid lines.
		int gridStringDescent = (int)(g.getFontMetrics().getLineMetrics(new LongArrayStringDecoder(new long[]{-5127168551052715050L, 918055907388226860L}).toString(), g).getHeight() - g.getFontMetrics().getLineMetrics(new LongArrayStringDecoder(new long[]{-5127168551052715050L, 918055907388226860L}).toString(), g).getAscent());
		float width = bounds.width - leftMargin;
		// Four equal bands between the top and bottom 16-pixel margins give five horizontal grid
		// lines.
		float height = (bounds.height - 32) / 4.0f;

		String frequencyLabel;
		int i;
{			for(i = 0; i < frequencies.length; i++) {
				label1:
{					if(i == 0) {
						frequencyLabel = "0 Hz";
						break label1;
					}
					// Each label shows the frequency of the previous grid line, so the first line
					// reads "0 Hz". Values of 1000 and above are shown in tenths of kHz, and only
					// the first such value carries the " kHz" suffix.
					frequencyLabel =((frequencies[i-1] < 1000.0f) ? Integer.toString((int)frequencies[i - 1]) : 
						((frequencies[(i-1) - 1] < 1000.0f) ? 
							Float.toString((int)(frequencies[i-1]/100.0f) / 10.0f) + " kHz" 
							: 
							Float.toString((int)(frequencies[i-1]/100.0f) / 10.0f))
					);
				}
				int labelWidth = (int)g.getFontMetrics().getStringBounds(frequencyLabel, g).getWidth();
				g.drawString(frequencyLabel, (int)(width / frequencies.length * i) + leftMargin - labelWidth / 2, bounds.height - 2);
				g.drawLine((int)(width / frequencies.length * i) + leftMargin, 16, (int)(width / frequencies.length * i) + leftMargin, bounds.height - 16);
			}

			// This closes the graph with a right border line, because the loop above draws only
			// frequencies.length lines starting at the left margin.
			g.drawLine((int)width + leftMargin - 1, 16, (int)width + leftMargin - 1, bounds.height - 16);
			// The counter is reset so the dB label loop starts from the top grid line.
			i = 0;
		
}		for(; i <= 4; i++) {
			String s = 
					(i == 0) ? new LongArrayStringDecoder(new long[]{-5127168551052715050L, 918055907388226860L}).toString() 
						: ((i == 1) ? new LongArrayStringDecoder(new long[]{4222310523272529009L, -7989265984188257852L}).toString() 
								: ((i == 2) ? new LongArrayStringDecoder(new long[]{-1801688772856132827L, 1847902402759260591L}).toString() 
										: ((i == 3)
											? new LongArrayStringDecoder(new long[]{8197269404159028700L, 5210903225818109205L}).toString() 
											: new LongArrayStringDecoder(new long[]{-5760909321496209766L, -7393614502875714750L}).toString()
										)
								)
					);

			g.drawString(s, leftMargin - (int)g.getFontMetrics().getStringBounds(s, g).getWidth() - 4, (int)(height * i) + (gridStringHeight - gridStringDescent) / 2 + 16);
			g.drawLine(leftMargin, (int)(height * i) + 16, bounds.width - 1, (int)(height * i) + 16);
		}

		// The arrays hold order / 2 rows but are compared with order, so for any nonzero order
		// they are reallocated on every repaint. With an order below 2 there are no rows, and
		// magnitudeAt would fail when it reads row 0.
		if(this.numerator == null)
			this.numerator = new double[this.panel.filter.order / 2][9];
		if(this.numerator.length != this.panel.filter.order)
			this.numerator = new double[this.panel.filter.order / 2][9];
		if(this.denominator == null)
			this.denominator = new double[this.panel.filter.order / 2][9];
		if(this.denominator.length != this.panel.filter.order)
			this.denominator = new double[this.panel.filter.order / 2][9];
		// Normalized angular frequencies in radians per sample: 2*pi*f/sampleRate. For example,
		// 1000 Hz at a 44100 Hz sample rate gives about 0.1425.
		double centreOmega = (2 * Math.PI * this.panel.filter.highFrequency) / this.panel.format.getSampleRate();
		double bandwidthOmega = (2 * Math.PI * this.panel.filter.lowFrequency) / this.panel.format.getSampleRate();
		// Each section j fills nine coefficients of a squared-magnitude polynomial in the
		// normalized frequency, highest power first (index 0 multiplies the eighth power, index 8
		// the constant). The odd powers are always zero.
		for(int j = 0; j < this.panel.filter.order / 2; j++)
		{
			this.numerator[j][0] = 0.0D;
			this.numerator[j][1] = 0.0D;
			this.numerator[j][2] = 0.0D;
			this.numerator[j][3] = 0.0D;
			this.numerator[j][4] = bandwidthOmega * bandwidthOmega * bandwidthOmega * bandwidthOmega;
			this.numerator[j][5] = 0.0D;
			this.numerator[j][6] = 0.0D;
			this.numerator[j][7] = 0.0D;
			this.numerator[j][8] = 0.0D;
			this.denominator[j][0] = 1.0D;
			this.denominator[j][1] = 0.0D;
			// The cosine term depends on the section index j and the filter order, so each
			// cascaded section gets a different pole angle. The same cosine product is repeated in
			// the fourth and sixth power coefficients.
			this.denominator[j][2] = -2D * (centreOmega * 2D * centreOmega + bandwidthOmega * bandwidthOmega) + 4D * Math.cos((Math.PI * ((2D * (j + 1.0D) + this.panel.filter.order) - 1.0D)) / (2 * this.panel.filter.order)) * Math.cos((Math.PI * ((2D * (j + 1.0D) + this.panel.filter.order) - 1.0D)) / (2 * this.panel.filter.order)) * bandwidthOmega * bandwidthOmega;
			this.denominator[j][3] = 0.0D;
			this.denominator[j][4] = centreOmega * 2D * centreOmega * centreOmega * centreOmega - 8D * Math.cos((Math.PI * ((2D * (j + 1.0D) + this.panel.filter.order) - 1.0D)) / (2 * this.panel.filter.order)) * Math.cos((Math.PI * ((2D * (j + 1.0D) + this.panel.filter.order) - 1.0D)) / (2 * this.panel.filter.order)) * bandwidthOmega * bandwidthOmega * centreOmega * centreOmega + (centreOmega * 2D * centreOmega + bandwidthOmega * bandwidthOmega) * (centreOmega * 2D * centreOmega + bandwidthOmega * bandwidthOmega);
			this.denominator[j][5] = 0.0D;
			this.denominator[j][6] = 4D * Math.cos((Math.PI * ((2D * (j + 1.0D) + this.panel.filter.order) - 1.0D)) / (2 * this.panel.filter.order)) * Math.cos((Math.PI * ((2D * (j + 1.0D) + this.panel.filter.order) - 1.0D)) / (2 * this.panel.filter.order)) * bandwidthOmega * bandwidthOmega * centreOmega * centreOmega * centreOmega * centreOmega - 2D * (centreOmega * 2D * centreOmega + bandwidthOmega * bandwidthOmega) * centreOmega * centreOmega * centreOmega * centreOmega;
			this.denominator[j][7] = 0.0D;
			this.denominator[j][8] = centreOmega * centreOmega * centreOmega * centreOmega * centreOmega * centreOmega * centreOmega * centreOmega;
		}

		g.setColor(new Color(EffectGraph.FOREGROUND.getRed(), EffectGraph.FOREGROUND.getGreen(), EffectGraph.FOREGROUND.getBlue(), 30));
		for(int k = leftMargin; k < bounds.width; k++)
		{
			double fc;
			// The horizontal axis is logarithmic. A pixel offset of x maps to 20 * 1000^(x / width)
			// Hz, so the left edge is 20 Hz and the right edge is 20000 Hz, three decades across
			// the graph width.
			if((fc = 20D * Math.pow(1000.0D, (k - leftMargin) / width)) >= 20D && fc <= 20000D)
			{
				// This maps the response to the vertical range 16 .. height-16, with an 80 dB
				// span. A 0 dB response lands at 16 + 20/80 of the range, and -60 dB lands at the
				// bottom line.
				float y = (80.0F - (60F + (float)(20D * Math.log10(this.magnitudeAt(fc))))) * (bounds.height - 32) / 80F + 16F;
				// The first pass fills the area under the curve with translucent vertical lines.
				// Each line starts at the curve and is clamped so it never goes below the bottom
				// grid line.
				if(y > bounds.height - 16 && 0 > bounds.height - 16)
					continue;
				if(k > leftMargin)
					g.drawLine(k - 1, (int)Math.min(DecimalRounder.roundTo(y, 0), bounds.height - 16), k, bounds.height - 16);
			}
		}

		g.setColor(EffectGraph.FOREGROUND);
		// This holds the rounded y of the previous pixel, so each segment joins the last point to
		// the current one.
		int oldy = 0;
		for(int x = leftMargin; x < bounds.width; x++)
		{
			double fc;
			if((fc = 20D * Math.pow(1000.0D, (x - leftMargin) / width)) >= 20D && fc <= 20000D)
			{
				float y = (80.0F - (60F + (float)(20D * Math.log10(this.magnitudeAt(fc))))) * (bounds.height - 32) / 80F + 16F;
				// draw only when the current or the previous point lies inside the graph
				if(y > bounds.height - 16 && oldy > bounds.height - 16);
				else
				if(x > leftMargin)
				{
					g.drawLine(x - 1, Math.min(oldy, bounds.height - 16), x, (int)Math.min(DecimalRounder.roundTo(y, 0), bounds.height - 16));
					// A second line, one pixel higher, thickens the curve.
					g.drawLine(x - 1, Math.min(oldy - 1, bounds.height - 16), x, (int)Math.min(DecimalRounder.roundTo(y, 0) - 1.0D, bounds.height - 16));
				}
				oldy = (int)DecimalRounder.roundTo(y, 0);
			}
		}

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialias);
			
	}

	/**
	* Gets the magnitude of the response at a specified frequency of the
	* input signal. The magnitude is a positive number with values 
	* from 0 to Infinity that in
	* decibels corresponds to 20 * log10(magnitude)
	* @param frequency the frequency in Hertz of the input signal
	* @return the magnitude of the response
	*/
	private double magnitudeAt(double frequency) {
		// This uses the same normalization as the coefficients in paintComponent, so the
		// coefficients must be computed before this is called.
		double omega = (2 * Math.PI * frequency) / this.panel.format.getSampleRate();
		// Row 0 seeds the product, and the loop multiplies in the remaining sections. The square
		// root turns the ratio of squared-magnitude polynomials into a linear magnitude.
		double magnitude = Math.sqrt(((this.numerator[0][0] * omega * omega * omega * omega * omega * omega * omega * omega + this.numerator[0][1] * omega * omega * omega * omega * omega * omega * omega + this.numerator[0][2] * omega * omega * omega * omega * omega * omega + this.numerator[0][3] * omega * omega * omega * omega * omega + this.numerator[0][4] * omega * omega * omega * omega + this.numerator[0][5] * omega * omega * omega + this.numerator[0][6] * omega * omega + this.numerator[0][7] * omega + this.numerator[0][8]) / (this.denominator[0][0] * omega * omega * omega * omega * omega * omega * omega * omega + this.denominator[0][1] * omega * omega * omega * omega * omega * omega * omega + this.denominator[0][2] * omega * omega * omega * omega * omega * omega + this.denominator[0][3] * omega * omega * omega * omega * omega + this.denominator[0][4] * omega * omega * omega * omega + this.denominator[0][5] * omega * omega * omega + this.denominator[0][6] * omega * omega + this.denominator[0][7] * omega + this.denominator[0][8])));
		for(int i = 1; i < this.panel.filter.order / 2; i++)
			magnitude *= Math.sqrt(((this.numerator[i][0] * omega * omega * omega * omega * omega * omega * omega * omega + this.numerator[i][1] * omega * omega * omega * omega * omega * omega * omega + this.numerator[i][2] * omega * omega * omega * omega * omega * omega + this.numerator[i][3] * omega * omega * omega * omega * omega + this.numerator[i][4] * omega * omega * omega * omega + this.numerator[i][5] * omega * omega * omega + this.numerator[i][6] * omega * omega + this.numerator[i][7] * omega + this.numerator[i][8]) / (this.denominator[i][0] * omega * omega * omega * omega * omega * omega * omega * omega + this.denominator[i][1] * omega * omega * omega * omega * omega * omega * omega + this.denominator[i][2] * omega * omega * omega * omega * omega * omega + this.denominator[i][3] * omega * omega * omega * omega * omega + this.denominator[i][4] * omega * omega * omega * omega + this.denominator[i][5] * omega * omega * omega + this.denominator[i][6] * omega * omega + this.denominator[i][7] * omega + this.denominator[i][8])));

		return magnitude;
	}
}
