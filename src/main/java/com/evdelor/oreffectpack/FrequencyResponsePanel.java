/*
 * Draws a frequency-response chart for a shelving filter on a Swing panel: a labelled grid, then
 * the filter's magnitude curve from 20 Hz to 20 kHz. Each paint reads the filter's order, type,
 * corner frequencies and gain through the owning ShelvingFilterPanel. It then rebuilds per-section
 * polynomial coefficients of the squared magnitude and samples magnitudeAt once per pixel column.
 * magnitudeAt reads the coefficient arrays filled earlier in the same paint, so it must only run
 * after that fill step. The curve is drawn twice, first as a faint area beneath it and then as a
 * two-pixel line.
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

/**
 * This panel is an implementation of the frequency response chart that will be used to graphically represent the effect of the shelving filter.
 */
final class FrequencyResponsePanel extends JPanel {

	/**
	 * Ten band frequencies in hertz set the number of grid columns. Labels read entries 0 to 8
	 * through index i-1, so the last entry only adds a column and is never printed.
	 */
	private float[] bandFrequencies = 
			{ 40, 80, 160, 320, 630, 1260, 2520, 5030, 10020, 20000 };

	/**
	 * One row per section, order/2 rows. Slot k multiplies omega to the power 4-k for types 0 and
	 * 1 and 8-k for types 2 and 3, so slot 0 is the highest power. Odd slots are set to zero,
	 * leaving polynomials in omega squared that describe the squared magnitude. Rows are written
	 * in paintComponent and read by magnitudeAt.
	 */
	private double[][] numeratorCoefficients;
	/**
	 * Same layout as the numerator rows; magnitudeAt divides numerator by denominator per section.
	 */
	private double[][] denominatorCoefficients;

	/**
	 * Supplies the filter parameters and the audio format's sample rate, which are read again on
	 * every paint and in magnitudeAt.
	 */
	private ShelvingFilterPanel panel;


	/**
	 * Keeps the owning panel for later parameter reads and sets the background and tooltip. The
	 * coefficient arrays start null, so the first paint allocates them.
	 */
	public FrequencyResponsePanel(ShelvingFilterPanel panel,
			ShelvingFilter filter) {
		super();
		this.panel = panel;
		setBackground(EffectGraph.BACKGROUND);
		// The tooltip text is decoded here and passed through the filter's translator. This is the
		// only use of the filter argument; later reads go through panel.filter.
		setToolTipText(filter.translator.translate(new LongArrayStringDecoder(new long[] {2539137790830454342L, -7362363944689601727L, -7297810537185161543L, -9038201976475941930L, 6379471074152548088L}).toString()));

		// Initialize the list of coefficients.
		numeratorCoefficients = null;
		denominatorCoefficients = null;
	}


	/**
	 * Draws in a fixed order: background, vertical frequency grid with labels, seven horizontal
	 * magnitude lines with labels, coefficient rebuild, filled area, then the curve. The layout
	 * reserves 16 pixels at top and bottom and a left margin sized from a label. The plot
	 * therefore spans y from 16 to height-16 and x from valueWidth to the right edge.
	 */
	@Override
	public final void paintComponent(Graphics g) {
		super.paintComponent(g);
		Rectangle r = getBounds();

		// Erase the background.
		g.setColor(EffectGraph.BACKGROUND);
		g.fillRect(0, 0, r.width, r.height);

		// Turn on anti-aliasing.
		Graphics2D g2d = (Graphics2D) g;
		// Saved so the hint can be put back at the end, leaving the Graphics as it came for later
		// painting.
		Object originalAntialiasSetting = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);


		// Draw the graph background.
		g.setColor(EffectGraph.GRID);
		g.setFont(EffectFont.SMALLFONT);

		// Get some data that is needed to render the grid.
		Rectangle2D rect2d = g.getFontMetrics().getStringBounds(new LongArrayStringDecoder(new long[] {-663038019869745889L, 5394786648075674952L}).toString(), g);
		// The width of this decoded label plus 5 pixels becomes the left margin for magnitude
		// labels. Its height, and the descent part taken from its line metrics, are used to centre
		// each label on its grid line.
		int valueWidth = (int) rect2d.getWidth() + 5;
		int valueHeight = (int) rect2d.getHeight();
		LineMetrics lm = g.getFontMetrics().getLineMetrics(new LongArrayStringDecoder(new long[] {-663038019869745889L, 5394786648075674952L}).toString(), g);
		int valueOffset = (int) (lm.getHeight() - lm.getAscent());

		// Get the drawing area dimensions.
		int graphWidth = r.width - valueWidth;
		// 16 pixels at top and 16 at bottom. The curve mapping below uses the same r.height - 32
		// span, so grid rows and curve share one vertical scale.
		int graphHeight = r.height - 16 /* Provide room for text and controls. */ - 16;

		// Draw the frequency columns.
		int numCols = bandFrequencies.length;
		// Columns are evenly spaced in x. With graphWidth 400 each column is 40 pixels wide, and
		// line i sits at valueWidth + 40*i.
		float colWidth = (float) graphWidth / (float) numCols;
		for (int i = 0; i < numCols; i++) {
			String chartLabel;			
			// Get the proper value.
			if (i == 0)
				chartLabel = "0 Hz";
			else {
				// Column 0 is labelled 0 Hz and column i shows the band frequency at index i-1.
				// Values under 1000 print as whole hertz, e.g. 630.
				if (bandFrequencies[i - 1] < 1000)
					chartLabel = Integer.toString((int) bandFrequencies[i - 1]);
				else {
					// Values of 1000 and up are cut to one decimal in kilohertz: 1260 gives
					// (int)(12.6) = 12, then 1.2. Only the first such label, whose predecessor is
					// under 1000, gets the kHz suffix, so index 5 prints "1.2 kHz" and index 6
					// prints "2.5". Index i-2 is read only here, when i is at least 6, so it stays
					// in range.
					if (bandFrequencies[i - 2] < 1000)
						chartLabel = Float.toString((int) (bandFrequencies[i - 1] / 100) / 1f / 10) + " kHz";
					else
						chartLabel = Float.toString((int) (bandFrequencies[i - 1] / 100) / 1f / 10);
				}
			}
			// Half the label width is subtracted so the text centres on the column line, with its
			// baseline 2 pixels above the bottom edge.
			int valueXOffset = (int) g.getFontMetrics().getStringBounds(chartLabel, g).getWidth();
			g.drawString(chartLabel, (int) (colWidth * i) + valueWidth - valueXOffset / 2, r.height - 2);
			g.drawLine((int) (colWidth * i) + valueWidth, 16, (int) (colWidth * i) + valueWidth, r.height - 16);
		}
		// Closes the right edge of the grid at x = r.width - 1.
		g.drawLine(graphWidth + valueWidth - 1, 16, graphWidth + valueWidth - 1, r.height - 16);

		// Draw the magnitude lines.
		float rowHeight = (float) graphHeight / (float) 6;
		for (int i = 0; i <= 6; i++) {
			// Get the proper value.
			String chartLabel;
			// Each case supplies the decoded label for line i, from the top line (i = 0) to the
			// bottom line (i = 6).
			switch (i) {
			case 0:
				chartLabel = new LongArrayStringDecoder(new long[] {-663038019869745889L, 5394786648075674952L}).toString();
				break;
			case 1:
				chartLabel = new LongArrayStringDecoder(new long[] {-9063682621557109770L, 5965607213930698185L}).toString();
				break;
			case 2:
				chartLabel = new LongArrayStringDecoder(new long[] {-9198082349619278839L, -5823693523473728947L}).toString();
				break;
			case 3:
				chartLabel = new LongArrayStringDecoder(new long[] {-8452251364109331816L, -3984276401236779044L}).toString();
				break;
			case 4:
				chartLabel = new LongArrayStringDecoder(new long[] {-2654818277716644910L, -7863518507009748202L}).toString();
				break;
			case 5:
				chartLabel = new LongArrayStringDecoder(new long[] {-8304281534740525304L, -8079483911076659966L}).toString();
				break;
			case 6:
				chartLabel = new LongArrayStringDecoder(new long[] {7217036643522066444L, -5848935921684849883L}).toString();
				break;
			default:
				chartLabel = new LongArrayStringDecoder(new long[] {-663038019869745889L, 5394786648075674952L}).toString();
				break;
			}

			int valueXOffset = (int) g.getFontMetrics().getStringBounds(chartLabel, g).getWidth();
			// Labels are right-aligned 4 pixels left of the plot. The baseline is moved down by
			// half of the label height minus its descent, so the text sits centred on the line.
			g.drawString(chartLabel, valueWidth - valueXOffset - 4, (int) (rowHeight * i) + (valueHeight - valueOffset) / 2 + 16);
			g.drawLine(valueWidth, (int) (rowHeight * i) + 16, r.width - 1, (int) (rowHeight * i) + 16);
		}


		// Instantiate the table of coefficients if necessary.
		if (numeratorCoefficients == null)
			numeratorCoefficients = new double[panel.filter.order / 2][9];
		if (numeratorCoefficients.length != panel.filter.order)
			numeratorCoefficients = new double[panel.filter.order / 2][9];
		if (denominatorCoefficients == null)
			denominatorCoefficients = new double[panel.filter.order / 2][9];
		if (denominatorCoefficients.length != panel.filter.order)
			denominatorCoefficients = new double[panel.filter.order / 2][9];

		// Perform a transfer function analysis of the shelf.
		double frequency_0 = 2.0 * Math.PI * panel.filter.lowFrequency / panel.format.getSampleRate();
		double frequency_1 = 2.0 * Math.PI * panel.filter.highFrequency / panel.format.getSampleRate();
		// Decibels to linear amplitude: 6 dB gives 10^0.3 ≈ 1.995, and 0 dB gives 1.
		double gain = Math.pow(10.0, panel.filter.gain / 20.0);
		// Each pass fills section k = i + 1. The repeated squared cosine of (0.5 -
		// (2k-1)/(2·order))·π spreads the sections over angles: for order 4, k = 1 gives
		// cos²(0.375π) ≈ 0.146 and k = 2 gives cos²(0.125π) ≈ 0.854. Gain is split as
		// gain^(2/order) per section, so the product over order/2 sections restores the full gain.
		for (int i = 0; i < panel.filter.order / 2; i++) {
			// filterType picks one of four coefficient sets; no branch writes the rows for any
			// other value.
			if (panel.filter.filterType == 0) {
				numeratorCoefficients[i][0] = 1.0;
				numeratorCoefficients[i][1] = 0.0;
				// Type 0 numerator is omega^4 + gain^(2/order)·w0²·(4c² - 2)·omega² +
				// gain^(4/order)·w0^4, and the denominator is the same with gain 1. As omega goes
				// to 0 each section's magnitude tends to gain^(2/order), and as omega grows it
				// tends to 1. The curve thus starts at the full gain at low frequency and returns
				// to unity at high frequency.
				numeratorCoefficients[i][2] = 4.0 * Math.pow(gain, 2.0 / panel.filter.order) * frequency_0 * frequency_0 *
						Math.cos((0.5 - ((2.0 * (i + 1.0) - 1.0) / (2.0 * panel.filter.order))) * Math.PI) *
						Math.cos((0.5 - ((2.0 * (i + 1.0) - 1.0) / (2.0 * panel.filter.order))) * Math.PI) -
						2.0 * Math.pow(gain, 2.0 / panel.filter.order) * frequency_0 * frequency_0;
				numeratorCoefficients[i][3] = 0.0;
				numeratorCoefficients[i][4] = Math.pow(gain, 4.0 / panel.filter.order) * frequency_0 * frequency_0 * frequency_0 * frequency_0;
				numeratorCoefficients[i][5] = 0.0;
				numeratorCoefficients[i][6] = 0.0;
				numeratorCoefficients[i][7] = 0.0;
				numeratorCoefficients[i][8] = 0.0;

				denominatorCoefficients[i][0] = 1.0;
				denominatorCoefficients[i][1] = 0.0;
				denominatorCoefficients[i][2] = frequency_0 * 4.0 * frequency_0 *
						Math.cos((0.5 - ((2.0 * (i + 1.0) - 1.0) / (2.0 * panel.filter.order))) * Math.PI) *
						Math.cos((0.5 - ((2.0 * (i + 1.0) - 1.0) / (2.0 * panel.filter.order))) * Math.PI) -
						frequency_0 * 2.0 * frequency_0;
				denominatorCoefficients[i][3] = 0.0;
				denominatorCoefficients[i][4] = frequency_0 * frequency_0 * frequency_0 * frequency_0;
				denominatorCoefficients[i][5] = 0.0;
				denominatorCoefficients[i][6] = 0.0;
				denominatorCoefficients[i][7] = 0.0;
				denominatorCoefficients[i][8] = 0.0;
			}
			else if (panel.filter.filterType == 1) {
				// Type 1 mirrors type 0. The numerator is the unity-gain polynomial scaled by
				// gain^(4/order), and the denominator carries the gain terms. Each section tends
				// to 1 as omega goes to 0 and to gain^(2/order) as omega grows, giving unity at
				// low frequency and the full gain at high frequency.
				numeratorCoefficients[i][0] = Math.pow(gain, 4.0 / panel.filter.order);
				numeratorCoefficients[i][1] = 0.0;
				numeratorCoefficients[i][2] = Math.pow(gain, 4.0 / panel.filter.order) * 4.0 * frequency_0 * frequency_0 *
						Math.cos((0.5 - ((2.0 * (i + 1.0) - 1.0) / (2.0 * panel.filter.order))) * Math.PI) *
						Math.cos((0.5 - ((2.0 * (i + 1.0) - 1.0) / (2.0 * panel.filter.order))) * Math.PI) -
						Math.pow(gain, 4.0 / panel.filter.order) * 2.0 * frequency_0 * frequency_0;
				numeratorCoefficients[i][3] = 0.0;
				numeratorCoefficients[i][4] = Math.pow(gain, 4.0 / panel.filter.order) * frequency_0 * frequency_0 * frequency_0 * frequency_0;
				numeratorCoefficients[i][5] = 0.0;
				numeratorCoefficients[i][6] = 0.0;
				numeratorCoefficients[i][7] = 0.0;
				numeratorCoefficients[i][8] = 0.0;

				denominatorCoefficients[i][0] = 1.0;
				denominatorCoefficients[i][1] = 0.0;
				denominatorCoefficients[i][2] = 4.0 * Math.pow(gain, 2.0 / panel.filter.order) * frequency_0 * frequency_0 *
						Math.cos((0.5 - ((2.0 * (i + 1.0) - 1.0) / (2.0 * panel.filter.order))) * Math.PI) *
						Math.cos((0.5 - ((2.0 * (i + 1.0) - 1.0) / (2.0 * panel.filter.order))) * Math.PI) -
						2.0 * Math.pow(gain, 2.0 / panel.filter.order) * frequency_0 * frequency_0;
				denominatorCoefficients[i][3] = 0.0;
				denominatorCoefficients[i][4] = Math.pow(gain, 4.0 / panel.filter.order) * frequency_0 * frequency_0 * frequency_0 * frequency_0;
				denominatorCoefficients[i][5] = 0.0;
				denominatorCoefficients[i][6] = 0.0;
				denominatorCoefficients[i][7] = 0.0;
				denominatorCoefficients[i][8] = 0.0;
			}
			else if (panel.filter.filterType == 2) {
				numeratorCoefficients[i][0] = 1.0;
				numeratorCoefficients[i][1] = 0.0;
				// Type 2 builds eighth-degree polynomials in omega from both corners, with
				// gain^(2/order) only in the frequency_1 terms of the numerator. Slots 0 and 8
				// match between numerator and denominator (1 and w0^8), so each section tends to 1
				// at both ends and any change from unity lies between them.
				numeratorCoefficients[i][2] = 4.0 * Math.pow(gain, 2.0 / panel.filter.order) * Math.cos((0.5 - ((2.0 * (i + 1.0) - 1.0) / (2.0 * panel.filter.order))) * Math.PI) *
						Math.cos((0.5 - ((2.0 * (i + 1.0) - 1.0) / (2.0 * panel.filter.order))) * Math.PI) *
						frequency_1 * frequency_1 - 2.0 * Math.pow(gain, 2.0 / panel.filter.order) * frequency_1 * frequency_1 -
						frequency_0 * 4.0 * frequency_0;
				numeratorCoefficients[i][3] = 0.0;
				numeratorCoefficients[i][4] = (frequency_0 * frequency_0 * 2.0 * frequency_0 * frequency_0) -
						8.0 * Math.pow(gain, 2.0 / panel.filter.order) * Math.cos((0.5 - ((2.0 * (i + 1.0) - 1.0) / (2.0 * panel.filter.order))) * Math.PI) *
						Math.cos((0.5 - ((2.0 * (i + 1.0) - 1.0) / (2.0 * panel.filter.order))) * Math.PI) * frequency_1 * frequency_1 * frequency_0 * frequency_0 +
						((Math.pow(gain, 2.0 / panel.filter.order) * frequency_1 * frequency_1 + frequency_0 * 2.0 * frequency_0) *
								(Math.pow(gain, 2.0 / panel.filter.order) * frequency_1 * frequency_1 + frequency_0 * 2.0 * frequency_0));
				numeratorCoefficients[i][5] = 0.0;
				numeratorCoefficients[i][6] = 4.0 * Math.pow(gain, 2.0 / panel.filter.order) * Math.cos((0.5 - ((2.0 * (i + 1.0) - 1.0) / (2.0 * panel.filter.order))) * Math.PI) *
						Math.cos((0.5 - ((2.0 * (i + 1.0) - 1.0) / (2.0 * panel.filter.order))) * Math.PI) * frequency_1 * frequency_1 * frequency_0 * frequency_0 * frequency_0 * frequency_0 -
						2.0 * (Math.pow(gain, 2.0 / panel.filter.order) * frequency_1 * frequency_1 + frequency_0 * 2.0 * frequency_0) * frequency_0 * frequency_0 * frequency_0 * frequency_0;
				numeratorCoefficients[i][7] = 0.0;
				numeratorCoefficients[i][8] = frequency_0 * frequency_0 * frequency_0 * frequency_0 * frequency_0 * frequency_0 * frequency_0 * frequency_0;

				denominatorCoefficients[i][0] = 1.0;
				denominatorCoefficients[i][1] = 0.0;
				denominatorCoefficients[i][2] = 4.0 * Math.cos((0.5 - ((2.0 * (i + 1.0) - 1.0) / (2.0 * panel.filter.order))) * Math.PI) *
						Math.cos((0.5 - ((2.0 * (i + 1.0) - 1.0) / (2.0 * panel.filter.order))) * Math.PI) *
						frequency_1 * frequency_1 - frequency_1 * 2.0 * frequency_1 -
						frequency_0 * 4.0 * frequency_0;
				denominatorCoefficients[i][3] = 0.0;
				denominatorCoefficients[i][4] = (frequency_0 * frequency_0 * 2.0 * frequency_0 * frequency_0) -
						8.0 * Math.cos((0.5 - ((2.0 * (i + 1.0) - 1.0) / (2.0 * panel.filter.order))) * Math.PI) *
						Math.cos((0.5 - ((2.0 * (i + 1.0) - 1.0) / (2.0 * panel.filter.order))) * Math.PI) * frequency_1 * frequency_1 * frequency_0 * frequency_0 +
						((frequency_1 * frequency_1 + frequency_0 * 2.0 * frequency_0) *
								(frequency_1 * frequency_1 + frequency_0 * 2.0 * frequency_0));
				denominatorCoefficients[i][5] = 0.0;
				denominatorCoefficients[i][6] = 4.0 * Math.cos((0.5 - ((2.0 * (i + 1.0) - 1.0) / (2.0 * panel.filter.order))) * Math.PI) *
						Math.cos((0.5 - ((2.0 * (i + 1.0) - 1.0) / (2.0 * panel.filter.order))) * Math.PI) * frequency_1 * frequency_1 * frequency_0 * frequency_0 * frequency_0 * frequency_0 -
						2.0 * (frequency_1 * frequency_1 + frequency_0 * 2.0 * frequency_0) * frequency_0 * frequency_0 * frequency_0 * frequency_0;
				denominatorCoefficients[i][7] = 0.0;
				denominatorCoefficients[i][8] = frequency_0 * frequency_0 * frequency_0 * frequency_0 * frequency_0 * frequency_0 * frequency_0 * frequency_0;
			}
			else if (panel.filter.filterType == 3) {
				// Type 3 swaps type 2's numerator and denominator and scales the new numerator by
				// gain^(4/order), so each section tends to gain^(2/order) at both ends.
				numeratorCoefficients[i][0] = Math.pow(gain, 4.0 / panel.filter.order);
				numeratorCoefficients[i][1] = 0.0;
				numeratorCoefficients[i][2] = Math.pow(gain, 4.0 / panel.filter.order) * (4.0 * Math.cos((0.5 - ((2.0 * (i + 1.0) - 1.0) / (2.0 * panel.filter.order))) * Math.PI) *
						Math.cos((0.5 - ((2.0 * (i + 1.0) - 1.0) / (2.0 * panel.filter.order))) * Math.PI) *
						frequency_1 * frequency_1 - frequency_1 * 2.0 * frequency_1 -
						frequency_0 * 4.0 * frequency_0);
				numeratorCoefficients[i][3] = 0.0;
				numeratorCoefficients[i][4] = Math.pow(gain, 4.0 / panel.filter.order) * ((frequency_0 * frequency_0 * 2.0 * frequency_0 * frequency_0) -
						8.0 * Math.cos((0.5 - ((2.0 * (i + 1.0) - 1.0) / (2.0 * panel.filter.order))) * Math.PI) *
						Math.cos((0.5 - ((2.0 * (i + 1.0) - 1.0) / (2.0 * panel.filter.order))) * Math.PI) * frequency_1 * frequency_1 * frequency_0 * frequency_0 +
						((frequency_1 * frequency_1 + frequency_0 * 2.0 * frequency_0) *
								(frequency_1 * frequency_1 + frequency_0 * 2.0 * frequency_0)));
				numeratorCoefficients[i][5] = 0.0;
				numeratorCoefficients[i][6] = Math.pow(gain, 4.0 / panel.filter.order) * (4.0 * Math.cos((0.5 - ((2.0 * (i + 1.0) - 1.0) / (2.0 * panel.filter.order))) * Math.PI) *
						Math.cos((0.5 - ((2.0 * (i + 1.0) - 1.0) / (2.0 * panel.filter.order))) * Math.PI) * frequency_1 * frequency_1 * frequency_0 * frequency_0 * frequency_0 * frequency_0 -
						2.0 * (frequency_1 * frequency_1 + frequency_0 * 2.0 * frequency_0) * frequency_0 * frequency_0 * frequency_0 * frequency_0);
				numeratorCoefficients[i][7] = 0.0;
				numeratorCoefficients[i][8] = Math.pow(gain, 4.0 / panel.filter.order) * frequency_0 * frequency_0 * frequency_0 * frequency_0 * frequency_0 * frequency_0 * frequency_0 * frequency_0;

				denominatorCoefficients[i][0] = 1.0;
				denominatorCoefficients[i][1] = 0.0;
				denominatorCoefficients[i][2] = 4.0 * Math.pow(gain, 2.0 / panel.filter.order) * Math.cos((0.5 - ((2.0 * (i + 1.0) - 1.0) / (2.0 * panel.filter.order))) * Math.PI) *
						Math.cos((0.5 - ((2.0 * (i + 1.0) - 1.0) / (2.0 * panel.filter.order))) * Math.PI) *
						frequency_1 * frequency_1 - 2.0 * Math.pow(gain, 2.0 / panel.filter.order) * frequency_1 * frequency_1 -
						frequency_0 * 4.0 * frequency_0;
				denominatorCoefficients[i][3] = 0.0;
				denominatorCoefficients[i][4] = (frequency_0 * frequency_0 * 2.0 * frequency_0 * frequency_0) -
						8.0 * Math.pow(gain, 2.0 / panel.filter.order) * Math.cos((0.5 - ((2.0 * (i + 1.0) - 1.0) / (2.0 * panel.filter.order))) * Math.PI) *
						Math.cos((0.5 - ((2.0 * (i + 1.0) - 1.0) / (2.0 * panel.filter.order))) * Math.PI) * frequency_1 * frequency_1 * frequency_0 * frequency_0 +
						((Math.pow(gain, 2.0 / panel.filter.order) * frequency_1 * frequency_1 + frequency_0 * 2.0 * frequency_0) *
								(Math.pow(gain, 2.0 / panel.filter.order) * frequency_1 * frequency_1 + frequency_0 * 2.0 * frequency_0));
				denominatorCoefficients[i][5] = 0.0;
				denominatorCoefficients[i][6] = 4.0 * Math.pow(gain, 2.0 / panel.filter.order) * Math.cos((0.5 - ((2.0 * (i + 1.0) - 1.0) / (2.0 * panel.filter.order))) * Math.PI) *
						Math.cos((0.5 - ((2.0 * (i + 1.0) - 1.0) / (2.0 * panel.filter.order))) * Math.PI) * frequency_1 * frequency_1 * frequency_0 * frequency_0 * frequency_0 * frequency_0 -
						2.0 * (Math.pow(gain, 2.0 / panel.filter.order) * frequency_1 * frequency_1 + frequency_0 * 2.0 * frequency_0) * frequency_0 * frequency_0 * frequency_0 * frequency_0;
				denominatorCoefficients[i][7] = 0.0;
				denominatorCoefficients[i][8] = frequency_0 * frequency_0 * frequency_0 * frequency_0 * frequency_0 * frequency_0 * frequency_0 * frequency_0;
			}
		}


		// Draw the magnitude response curve.
		g.setColor(new Color(EffectGraph.FOREGROUND.getRed(), EffectGraph.FOREGROUND.getGreen(), EffectGraph.FOREGROUND.getBlue(), 30));
		// One sample per pixel column. The x offset maps logarithmically to frequency, 20·1000^t
		// with t = (i - valueWidth)/graphWidth. t = 0 gives 20 Hz and t = 0.5 gives about 632 Hz;
		// t stays below 1, so the last column is just under 20 kHz.
		for (int i = valueWidth; i < r.width; i++) {
			double tempScaledFrequency = 20 * Math.pow(1000, (i - valueWidth) / ((float) graphWidth));
			if (tempScaledFrequency >= 20 && tempScaledFrequency <= 20000) {
				// The dB value relies on the coefficient rows just filled for this paint.
				float tempScaledMagnitude = (float) (20 * Math.log10(magnitudeAt(tempScaledFrequency)));
				float tempHeight = (tempScaledMagnitude + (float) 15);
				// Maps +15 dB to y = 16 and -15 dB to y = r.height - 16. With r.height 232, 0 dB
				// gives 15·200/30 + 16 = 116, the middle, and +6 dB gives 9·200/30 + 16 = 76.
				tempHeight = (float) ((30 - tempHeight) * (r.height - 32) / (float) 30 + 16);
				// Each column after the first gets a line from the curve point down to the plot
				// bottom. With alpha 30, these lines form a faint filled area.
				if (i > valueWidth)
					g.drawLine(i - 1, (int) DecimalRounder.roundTo(tempHeight, 0), i, r.height - 16);
			}
		}

		g.setColor(EffectGraph.FOREGROUND);
		// Placeholder only: the first column just records its height, because segments are drawn
		// only from i > valueWidth.
		int lastHeight = 0;
		for (int i = valueWidth; i < r.width; i++) {
			double tempScaledFrequency = 20 * Math.pow(1000, (i - valueWidth) / ((float) graphWidth));
			if (tempScaledFrequency >= 20 && tempScaledFrequency <= 20000) {
				float tempScaledMagnitude = (float) (20 * Math.log10(magnitudeAt(tempScaledFrequency)));
				float tempHeight = (tempScaledMagnitude + (float) 15);
				tempHeight = (float) ((30 - tempHeight) * (r.height - 32) / (float) 30 + 16);
				if (i > valueWidth) {
					g.drawLine(i - 1, (int) lastHeight, i, (int) DecimalRounder.roundTo(tempHeight, 0));
					// A second segment one pixel higher makes the curve two pixels thick.
					g.drawLine(i - 1, (int) lastHeight - 1, i, (int) DecimalRounder.roundTo(tempHeight, 0) - 1);
				}
				lastHeight = (int) DecimalRounder.roundTo(tempHeight, 0);
			}
		}

		// Change the anti-aliasing setting back to its original value.
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, originalAntialiasSetting);
	}


	/**
	 * Returns the magnitude of the combined filters at the given frequency.
	 */
	private double magnitudeAt(double freq) {
		// Uses the same normalisation as frequency_0, so omega and the stored corner values share
		// units; e.g. 632 Hz at 44100 Hz gives about 0.090. Each section's
		// numerator-over-denominator ratio is a squared magnitude, so its square root is that
		// section's magnitude.
		double omega = freq * 2.0 * Math.PI / panel.format.getSampleRate();

		// Filter types 2 and 3 use eighth-order sections, the others fourth-order ones.
		double magnitude = 1.0;
		// Slot k is multiplied by omega^(8-k) in this branch and by omega^(4-k) in the else
		// branch, matching how each type filled its row. Slots 5 to 8 are ignored for types 0 and
		// 1.
		if (panel.filter.filterType == 2 || panel.filter.filterType == 3)
			magnitude = Math.sqrt(( ( numeratorCoefficients[0][0] * omega * omega * omega * omega * omega * omega * omega * omega +
					numeratorCoefficients[0][1] * omega * omega * omega * omega * omega * omega * omega +
					numeratorCoefficients[0][2] * omega * omega * omega * omega * omega * omega +
					numeratorCoefficients[0][3] * omega * omega * omega * omega * omega +
					numeratorCoefficients[0][4] * omega * omega * omega * omega +
					numeratorCoefficients[0][5] * omega * omega * omega +
					numeratorCoefficients[0][6] * omega * omega +
					numeratorCoefficients[0][7] * omega +
					numeratorCoefficients[0][8] ) / ( denominatorCoefficients[0][0] * omega * omega * omega * omega * omega * omega * omega * omega +
							denominatorCoefficients[0][1] * omega * omega * omega * omega * omega * omega * omega +
							denominatorCoefficients[0][2] * omega * omega * omega * omega * omega * omega +
							denominatorCoefficients[0][3] * omega * omega * omega * omega * omega +
							denominatorCoefficients[0][4] * omega * omega * omega * omega +
							denominatorCoefficients[0][5] * omega * omega * omega +
							denominatorCoefficients[0][6] * omega * omega +
							denominatorCoefficients[0][7] * omega +
							denominatorCoefficients[0][8] ) ) );
		else
			magnitude = Math.sqrt(( ( numeratorCoefficients[0][0] * omega * omega * omega * omega +
					numeratorCoefficients[0][1] * omega * omega * omega +
					numeratorCoefficients[0][2] * omega * omega +
					numeratorCoefficients[0][3] * omega +
					numeratorCoefficients[0][4] ) / ( denominatorCoefficients[0][0] * omega * omega * omega * omega +
							denominatorCoefficients[0][1] * omega * omega * omega +
							denominatorCoefficients[0][2] * omega * omega +
							denominatorCoefficients[0][3] * omega +
							denominatorCoefficients[0][4] ) ) );

		// Sections are cascaded, so their magnitudes multiply. With order 4, row 0 is handled
		// above and row 1 here; at a frequency where both sit at gain^(2/4), the product is the
		// full gain.
		for (int i = 1; i < panel.filter.order / 2; i++) {
			if (panel.filter.filterType == 2 || panel.filter.filterType == 3)
				magnitude *= Math.sqrt(( ( numeratorCoefficients[i][0] * omega * omega * omega * omega * omega * omega * omega * omega +
						numeratorCoefficients[i][1] * omega * omega * omega * omega * omega * omega * omega +
						numeratorCoefficients[i][2] * omega * omega * omega * omega * omega * omega +
						numeratorCoefficients[i][3] * omega * omega * omega * omega * omega +
						numeratorCoefficients[i][4] * omega * omega * omega * omega +
						numeratorCoefficients[i][5] * omega * omega * omega +
						numeratorCoefficients[i][6] * omega * omega +
						numeratorCoefficients[i][7] * omega +
						numeratorCoefficients[i][8] ) / ( denominatorCoefficients[i][0] * omega * omega * omega * omega * omega * omega * omega * omega +
								denominatorCoefficients[i][1] * omega * omega * omega * omega * omega * omega * omega +
								denominatorCoefficients[i][2] * omega * omega * omega * omega * omega * omega +
								denominatorCoefficients[i][3] * omega * omega * omega * omega * omega +
								denominatorCoefficients[i][4] * omega * omega * omega * omega +
								denominatorCoefficients[i][5] * omega * omega * omega +
								denominatorCoefficients[i][6] * omega * omega +
								denominatorCoefficients[i][7] * omega +
								denominatorCoefficients[i][8] ) ) );
			else
				magnitude *= Math.sqrt(( ( numeratorCoefficients[i][0] * omega * omega * omega * omega +
						numeratorCoefficients[i][1] * omega * omega * omega +
						numeratorCoefficients[i][2] * omega * omega +
						numeratorCoefficients[i][3] * omega +
						numeratorCoefficients[i][4] ) / ( denominatorCoefficients[i][0] * omega * omega * omega * omega +
								denominatorCoefficients[i][1] * omega * omega * omega +
								denominatorCoefficients[i][2] * omega * omega +
								denominatorCoefficients[i][3] * omega +
								denominatorCoefficients[i][4] ) ) );
		}

		// The result is a linear magnitude. paintComponent converts it with 20·log10, so a
		// magnitude of 1 plots at 0 dB.
		return magnitude;
	}
}
