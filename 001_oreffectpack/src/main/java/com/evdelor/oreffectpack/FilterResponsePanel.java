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
	* @param graphics3d the graphics object used to draw to the screen
	*/
	@Override
	public final void paintComponent(Graphics graphics3d) {
		super.paintComponent(graphics3d);
		Graphics2D g2d;
		// The current antialiasing hint is saved and restored at the end, so other painting that
		// shares this Graphics is not affected.
		Object obj = (g2d = (Graphics2D)graphics3d).getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		Rectangle rectangle1;
		graphics3d.setColor(EffectGraph.BACKGROUND);
		graphics3d.fillRect(0, 0, (rectangle1 = this.getBounds()).width, rectangle1.height);

		graphics3d.setColor(EffectGraph.GRID);

		graphics3d.setFont(EffectFont.SMALLFONT);
		Rectangle2D rectangle2d1;
		// The label width plus 5 pixels becomes the left margin l. Every x position on the graph
		// is offset by it.
		int l = (int)(rectangle2d1 = graphics3d.getFontMetrics().getStringBounds(new LongArrayStringDecoder(new long[]{-5127168551052715050L, 918055907388226860L}).toString(), graphics3d)).getWidth() + 5;
		int i1 = (int)rectangle2d1.getHeight();
		// The height minus the ascent of the label is used to centre the dB labels vertically on
		// their grid lines.
		int j1 = (int)(graphics3d.getFontMetrics().getLineMetrics(new LongArrayStringDecoder(new long[]{-5127168551052715050L, 918055907388226860L}).toString(), graphics3d).getHeight() - graphics3d.getFontMetrics().getLineMetrics(new LongArrayStringDecoder(new long[]{-5127168551052715050L, 918055907388226860L}).toString(), graphics3d).getAscent());
		float f1 = rectangle1.width - l;
		// Four equal bands between the top and bottom 16-pixel margins give five horizontal grid
		// lines.
		float f2 = (rectangle1.height - 32) / 4.0f;

		String s1;
		int i;
{			for(i = 0; i < frequencies.length; i++) {
				label1:
{					if(i == 0) {
						s1 = "0 Hz";
						break label1;
					}
					// Each label shows the frequency of the previous grid line, so the first line
					// reads "0 Hz". Values of 1000 and above are shown in tenths of kHz, and only
					// the first such value carries the " kHz" suffix.
					s1 =((frequencies[i-1] < 1000.0f) ? Integer.toString((int)frequencies[i - 1]) : 
						((frequencies[(i-1) - 1] < 1000.0f) ? 
							Float.toString((int)(frequencies[i-1]/100.0f) / 10.0f) + " kHz" 
							: 
							Float.toString((int)(frequencies[i-1]/100.0f) / 10.0f))
					);
				}
				Rectangle2D rectangle2d;
				int k = (int)(rectangle2d = graphics3d.getFontMetrics().getStringBounds(s1, graphics3d)).getWidth();
				graphics3d.drawString(s1, (int)(f1 / frequencies.length * i) + l - k / 2, rectangle1.height - 2);
				graphics3d.drawLine((int)(f1 / frequencies.length * i) + l, 16, (int)(f1 / frequencies.length * i) + l, rectangle1.height - 16);
			}

			// This closes the graph with a right border line, because the loop above draws only
			// frequencies.length lines starting at the left margin.
			graphics3d.drawLine((int)f1 + l - 1, 16, (int)f1 + l - 1, rectangle1.height - 16);
			// The counter is reset so the dB label loop starts from the top grid line.
			i = 0;
		
}		for(; i <= 4; i++) {
			java.lang.String s = 
					(i == 0) ? new LongArrayStringDecoder(new long[]{-5127168551052715050L, 918055907388226860L}).toString() 
						: ((i == 1) ? new LongArrayStringDecoder(new long[]{4222310523272529009L, -7989265984188257852L}).toString() 
								: ((i == 2) ? new LongArrayStringDecoder(new long[]{-1801688772856132827L, 1847902402759260591L}).toString() 
										: ((i == 3)
											? new LongArrayStringDecoder(new long[]{8197269404159028700L, 5210903225818109205L}).toString() 
											: new LongArrayStringDecoder(new long[]{-5760909321496209766L, -7393614502875714750L}).toString()
										)
								)
					);

			graphics3d.drawString(s, l - (int)graphics3d.getFontMetrics().getStringBounds(s, graphics3d).getWidth() - 4, (int)(f2 * i) + (i1 - j1) / 2 + 16);
			graphics3d.drawLine(l, (int)(f2 * i) + 16, rectangle1.width - 1, (int)(f2 * i) + 16);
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
		double d1 = (2 * 3.1415926535897931D * (double)this.panel.filter.highFrequency) / (double)this.panel.format.getSampleRate();
		double d2 = (2 * 3.1415926535897931D * (double)this.panel.filter.lowFrequency) / (double)this.panel.format.getSampleRate();
		// Each section j fills nine coefficients of a squared-magnitude polynomial in the
		// normalized frequency, highest power first (index 0 multiplies the eighth power, index 8
		// the constant). The odd powers are always zero.
		for(int j = 0; j < this.panel.filter.order / 2; j++)
		{
			this.numerator[j][0] = 0.0D;
			this.numerator[j][1] = 0.0D;
			this.numerator[j][2] = 0.0D;
			this.numerator[j][3] = 0.0D;
			this.numerator[j][4] = d2 * d2 * d2 * d2;
			this.numerator[j][5] = 0.0D;
			this.numerator[j][6] = 0.0D;
			this.numerator[j][7] = 0.0D;
			this.numerator[j][8] = 0.0D;
			this.denominator[j][0] = 1.0D;
			this.denominator[j][1] = 0.0D;
			// The cosine term depends on the section index j and the filter order, so each
			// cascaded section gets a different pole angle. The same cosine product is repeated in
			// the fourth and sixth power coefficients.
			this.denominator[j][2] = -2D * (d1 * 2D * d1 + d2 * d2) + 4D * java.lang.Math.cos((3.1415926535897931D * ((2D * ((double)j + 1.0D) + (double)this.panel.filter.order) - 1.0D)) / (double)(2 * this.panel.filter.order)) * java.lang.Math.cos((3.1415926535897931D * ((2D * ((double)j + 1.0D) + (double)this.panel.filter.order) - 1.0D)) / (double)(2 * this.panel.filter.order)) * d2 * d2;
			this.denominator[j][3] = 0.0D;
			this.denominator[j][4] = d1 * 2D * d1 * d1 * d1 - 8D * java.lang.Math.cos((3.1415926535897931D * ((2D * ((double)j + 1.0D) + (double)this.panel.filter.order) - 1.0D)) / (double)(2 * this.panel.filter.order)) * java.lang.Math.cos((3.1415926535897931D * ((2D * ((double)j + 1.0D) + (double)this.panel.filter.order) - 1.0D)) / (double)(2 * this.panel.filter.order)) * d2 * d2 * d1 * d1 + (d1 * 2D * d1 + d2 * d2) * (d1 * 2D * d1 + d2 * d2);
			this.denominator[j][5] = 0.0D;
			this.denominator[j][6] = 4D * java.lang.Math.cos((3.1415926535897931D * ((2D * ((double)j + 1.0D) + (double)this.panel.filter.order) - 1.0D)) / (double)(2 * this.panel.filter.order)) * java.lang.Math.cos((3.1415926535897931D * ((2D * ((double)j + 1.0D) + (double)this.panel.filter.order) - 1.0D)) / (double)(2 * this.panel.filter.order)) * d2 * d2 * d1 * d1 * d1 * d1 - 2D * (d1 * 2D * d1 + d2 * d2) * d1 * d1 * d1 * d1;
			this.denominator[j][7] = 0.0D;
			this.denominator[j][8] = d1 * d1 * d1 * d1 * d1 * d1 * d1 * d1;
		}

		graphics3d.setColor(new Color(EffectGraph.FOREGROUND.getRed(), EffectGraph.FOREGROUND.getGreen(), EffectGraph.FOREGROUND.getBlue(), 30));
		for(int k = l; k < rectangle1.width; k++)
		{
			double d3;
			// The horizontal axis is logarithmic. A pixel offset of x maps to 20 * 1000^(x / f1)
			// Hz, so the left edge is 20 Hz and the right edge is 20000 Hz, three decades across
			// the graph width.
			if((d3 = 20D * java.lang.Math.pow(1000.0D, (k - l) / f1)) >= 20D && d3 <= 20000D)
			{
				// This maps the response to the vertical range 16 .. height-16, with an 80 dB
				// span. A 0 dB response lands at 16 + 20/80 of the range, and -60 dB lands at the
				// bottom line.
				float f = (80.0F - (60F + (float)(20D * java.lang.Math.log10(this.magnitudeAt(d3))))) * (rectangle1.height - 32) / 80F + 16F;
				// The first pass fills the area under the curve with translucent vertical lines.
				// Each line starts at the curve and is clamped so it never goes below the bottom
				// grid line.
				if(f > (float)(rectangle1.height - 16) && 0 > rectangle1.height - 16)
					continue;
				if(k > l)
					graphics3d.drawLine(k - 1, (int)java.lang.Math.min(DecimalRounder.roundTo(f, 0), rectangle1.height - 16), k, rectangle1.height - 16);
			}
		}

		graphics3d.setColor(EffectGraph.FOREGROUND);
		// This holds the rounded y of the previous pixel, so each segment joins the last point to
		// the current one.
		int l1 = 0;
		for(int x = l; x < rectangle1.width; x++)
		{
			double d4;
			if((d4 = 20D * java.lang.Math.pow(1000.0D, (x - l) / f1)) >= 20D && d4 <= 20000D)
			{
				float f3 = (80.0F - (60F + (float)(20D * java.lang.Math.log10(this.magnitudeAt(d4))))) * (rectangle1.height - 32) / 80F + 16F;
				// draw only when the current or the previous point lies inside the graph
				if(f3 > (float)(rectangle1.height - 16) && l1 > rectangle1.height - 16);
				else
				if(x > l)
				{
					graphics3d.drawLine(x - 1, java.lang.Math.min(l1, rectangle1.height - 16), x, (int)java.lang.Math.min(DecimalRounder.roundTo(f3, 0), rectangle1.height - 16));
					// A second line, one pixel higher, thickens the curve.
					graphics3d.drawLine(x - 1, java.lang.Math.min(l1 - 1, rectangle1.height - 16), x, (int)java.lang.Math.min(DecimalRounder.roundTo(f3, 0) - 1.0D, rectangle1.height - 16));
				}
				l1 = (int)DecimalRounder.roundTo(f3, 0);
			}
		}

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, obj);
			
	}

	/**
	* Gets the magnitude of the response at a specified frequency of the
	* input signal. The magnitude is a positive number with values 
	* from 0 to Infinity that in
	* decibels corresponds to 20 * log10(magnitude)
	* @param d the frequency in Hertz of the input signal
	* @return the magnitude of the response
	*/
	private double magnitudeAt(double d) {
		// This uses the same normalization as the coefficients in paintComponent, so the
		// coefficients must be computed before this is called.
		double d0 = (2 * Math.PI * d) / (double)this.panel.format.getSampleRate();
		// Row 0 seeds the product, and the loop multiplies in the remaining sections. The square
		// root turns the ratio of squared-magnitude polynomials into a linear magnitude.
		double d1 = java.lang.Math.sqrt(((this.numerator[0][0] * d0 * d0 * d0 * d0 * d0 * d0 * d0 * d0 + this.numerator[0][1] * d0 * d0 * d0 * d0 * d0 * d0 * d0 + this.numerator[0][2] * d0 * d0 * d0 * d0 * d0 * d0 + this.numerator[0][3] * d0 * d0 * d0 * d0 * d0 + this.numerator[0][4] * d0 * d0 * d0 * d0 + this.numerator[0][5] * d0 * d0 * d0 + this.numerator[0][6] * d0 * d0 + this.numerator[0][7] * d0 + this.numerator[0][8]) / (this.denominator[0][0] * d0 * d0 * d0 * d0 * d0 * d0 * d0 * d0 + this.denominator[0][1] * d0 * d0 * d0 * d0 * d0 * d0 * d0 + this.denominator[0][2] * d0 * d0 * d0 * d0 * d0 * d0 + this.denominator[0][3] * d0 * d0 * d0 * d0 * d0 + this.denominator[0][4] * d0 * d0 * d0 * d0 + this.denominator[0][5] * d0 * d0 * d0 + this.denominator[0][6] * d0 * d0 + this.denominator[0][7] * d0 + this.denominator[0][8])));
		for(int i = 1; i < this.panel.filter.order / 2; i++)
			d1 *= java.lang.Math.sqrt(((this.numerator[i][0] * d0 * d0 * d0 * d0 * d0 * d0 * d0 * d0 + this.numerator[i][1] * d0 * d0 * d0 * d0 * d0 * d0 * d0 + this.numerator[i][2] * d0 * d0 * d0 * d0 * d0 * d0 + this.numerator[i][3] * d0 * d0 * d0 * d0 * d0 + this.numerator[i][4] * d0 * d0 * d0 * d0 + this.numerator[i][5] * d0 * d0 * d0 + this.numerator[i][6] * d0 * d0 + this.numerator[i][7] * d0 + this.numerator[i][8]) / (this.denominator[i][0] * d0 * d0 * d0 * d0 * d0 * d0 * d0 * d0 + this.denominator[i][1] * d0 * d0 * d0 * d0 * d0 * d0 * d0 + this.denominator[i][2] * d0 * d0 * d0 * d0 * d0 * d0 + this.denominator[i][3] * d0 * d0 * d0 * d0 * d0 + this.denominator[i][4] * d0 * d0 * d0 * d0 + this.denominator[i][5] * d0 * d0 * d0 + this.denominator[i][6] * d0 * d0 + this.denominator[i][7] * d0 + this.denominator[i][8])));

		return d1;
	}
}
