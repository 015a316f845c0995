/*
 * Draws the multitap delay's taps as vertical bars on a grid of time against level. Each paint
 * rounds the delay's maximum time up to whole seconds and uses it to scale a ten-column time axis.
 * It then draws eleven level rows from 100% down to 0 and a two-entry legend. Last, it draws one
 * bar per left tap and per right tap, placed at the tap's time, with height in proportion to its
 * level.
 */
package com.evdelor.oreffectpack;

import com.evdelor.oreffect.EffectFont;
import com.evdelor.oreffect.EffectGraph;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

///////////////////////////////////////////////////////////////////////////////////////////////////////
//
// GRAPH DISPLAY PANEL
//
///////////////////////////////////////////////////////////////////////////////////////////////////////
final class MultitapDelayGraphPanel extends JPanel
{
	/**
	 * Supplies the delay's maximum time, tap counts, levels and times, all read again on every
	 * paint.
	 */
	private MultitapDelayPanel owner;

	///////////////////////////////////////////////////////////////////////////////////
	//
	// CONSTRUCTOR
	//
	///////////////////////////////////////////////////////////////////////////////////
	public MultitapDelayGraphPanel(MultitapDelayPanel owner, MultitapDelay delay)
	{
		super();

		this.owner = owner;

		setBackground(EffectGraph.BACKGROUND);
		setToolTipText(delay.strings.translate(new LongArrayStringDecoder(new long[]{ 4753671198609858093L,6661365941794752341L,-8339920960230734597L,-3645244602863129042L,6565242322833630510L, }).toString()));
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

		Rectangle rec = getBounds();

		Rectangle2D rect;
		g.setColor(EffectGraph.BACKGROUND);
		g.fillRect(0, 0, rec.width, rec.height);

		Graphics2D g2 = (Graphics2D)g;
		Object oldHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// Draw labels
		g.setColor(EffectGraph.GRID);
		g.setFont(EffectFont.SMALLFONT);
		rect = g.getFontMetrics().getStringBounds(new LongArrayStringDecoder(new long[]{ 6247227558320295157L,4272528457080563510L, }).toString(), g);
		// The left margin is one label's width plus 5 pixels, leaving room for the level labels.
		int indent = (int)rect.getWidth()+5;
		int height = (int)rect.getHeight();
		LineMetrics metrics = g.getFontMetrics().getLineMetrics(new LongArrayStringDecoder(new long[]{ -5127168551052715050L,918055907388226860L, }).toString(), g);
		int baseline = (int)(metrics.getHeight() - metrics.getAscent());

		// Set up values to draw between
		float maxTime = owner.delay.getMaxDelay(true);
		// Round up to the nearest second
		if(maxTime != (int)maxTime) maxTime++;
		// Truncating after the increment yields the next whole second: 2.3 becomes 3.3 and then 3,
		// while 2.0 stays 2.
		int roundMaxTime = (int) maxTime;
		// Ten columns across the time axis, and ten rows for level in 10% steps.
		float xInterval = (rec.width-indent)/10f;
		float yInterval = (rec.height-32)/10f;

		// Draw the grid
		for(int n = 0; n < 11; n++)
		{
			// The eleventh line (n = 10) moves one pixel left so the right border stays inside the
			// panel.
			if(n<10) g.drawLine((int)(xInterval*n)+indent, 16, (int)(xInterval*n)+indent, rec.height-16);
			else g.drawLine((int)(xInterval*n)+indent-1, 16, (int)(xInterval*n)+indent-1, rec.height-16);

			if(n<10)
			{
				// Labels are in milliseconds: column n shows n tenths of the rounded maximum, for
				// example 0, 300 and so on up to 2700 for 3 seconds. The right border gets no
				// label.
				String s = Integer.toString((int)(n*roundMaxTime*1000f/10f));
				if(n==0) s += new LongArrayStringDecoder(new long[]{ -5483459404494657407L,6329327921921347493L, }).toString();
				g.drawString(s , (int)(xInterval*n)+indent-(int)g.getFontMetrics().getStringBounds(s, g).getWidth()/2, rec.height-2);
			}
		}
		for(int n = 0; n < 11; n++)
		{
			g.drawLine(indent, 16+(int)(yInterval*n), rec.width-1, 16+(int)(yInterval*n));
			// Rows run from 100 at the top to 0 at the bottom, and only the top label gets the
			// percent sign.
			String s = Integer.toString(100-(n*10));
			if(n==0) s += "%";
			g.drawString(s , (indent-(int)g.getFontMetrics().getStringBounds(s, g).getWidth())-4, 16+(int)(yInterval*n)+(height-baseline)/2);
		}

		// Draw the legend
		g.setColor(EffectGraph.HIGHLIGHT);
		// Legend at the top right: a short line in each tap colour followed by its translated
		// label, with the second entry one text height lower.
		g.drawLine(rec.width-40-6, 21, rec.width-30-6, 21);
		g.setColor(EffectGraph.GRID);
		g.drawString(owner.delay.strings.translate(new LongArrayStringDecoder(new long[]{ -2458055960743479149L,5623798844695196231L, }).toString()), rec.width-25-6, 21+(height-baseline)/2);
		g.setColor(EffectGraph.FOREGROUND);
		g.drawLine(rec.width-40-6, height+21+2, rec.width-30-6, height+21+2);
		g.setColor(EffectGraph.GRID);
		g.drawString(owner.delay.strings.translate(new LongArrayStringDecoder(new long[]{ -1041283004189887482L,3973388513673747870L, }).toString()), rec.width-25-6, height+21+2+(height-baseline)/2);

		// Draw the taps
		g.setColor(EffectGraph.HIGHLIGHT);
		// Left taps are drawn in the highlight colour, matching the first legend entry.
		for(int tap = 0; tap < owner.delay.leftTapCount; tap++)
		{
			float level;
			if(tap >= 0 && tap < owner.delay.leftTapCount) level = owner.delay.leftTapLevels[tap];
			else
			{
				System.out.println(new LongArrayStringDecoder(new long[]{ -4133540983253464950L,3028514379148964721L,5142665380827319563L,-2394934546651226273L,-6783989388153174570L,-8618399508871513560L,-2305702987467617028L,-2759331588228491398L,-6114168909057705073L, }).toString());
				level = 0f;
			}
			// One vertical bar per tap. x is the tap time as a fraction of roundMaxTime across the
			// plot width: 1.5 s of 3 on a 360-pixel plot lands 180 pixels right of the margin. The
			// bar rises from the bottom line (16 + 10·yInterval = height - 16) by level times the
			// plot height, reaching the top grid line at level 1.
			g.drawLine(indent+(int)((rec.width-indent)*owner.delay.getLeftTapTime(tap)/(float)roundMaxTime), (int)(16+(10f*yInterval)-(rec.height-32)*level), indent+(int)((rec.width-indent)*owner.delay.getLeftTapTime(tap)/(float)roundMaxTime), 16+(int)(10f*yInterval));
		}
		g.setColor(EffectGraph.FOREGROUND);
		// Right taps use the foreground colour, matching the second legend entry, with the same
		// geometry as the left taps.
		for(int tap = 0; tap < owner.delay.rightTapCount; tap++)
		{
			float level;
			if(tap >= 0 && tap < owner.delay.rightTapCount) level = owner.delay.rightTapLevels[tap];
			else
			{
				System.out.println(new LongArrayStringDecoder(new long[]{ -79611446271629305L,1820239549091163995L,8702759629184522811L,1492874867137624421L,-3408643313668021299L,-5911700470478947812L,4890506618147227058L,-3191323902681621241L,-2867012641338432300L, }).toString());
				level = 0f;
			}
			g.drawLine(indent+(int)((rec.width-indent)*owner.delay.getRightTapTime(tap)/(float)roundMaxTime), (int)(16+(10f*yInterval)-(rec.height-32)*level), indent+(int)((rec.width-indent)*owner.delay.getRightTapTime(tap)/(float)roundMaxTime), 16+(int)(10f*yInterval));
		}

		// Restores the antialiasing hint saved at the start of paint.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldHint);
	}
}
