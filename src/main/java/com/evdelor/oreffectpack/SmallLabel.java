/*
 * A Swing label that keeps its inherited font face and style but shrinks the size to 9 points.
 */
package com.evdelor.oreffectpack;

import java.awt.Font;

import javax.swing.JLabel;

//label with a 9-point font
public final class SmallLabel extends JLabel{
	
	public SmallLabel(String label){
		super(label);
		// This reads the font the label already has after super, so only the size changes.
		Font originalFont = this.getFont();
		this.setFont(new Font(originalFont.getFontName(),originalFont.getStyle(), 9));
	}
}
