package com.evdelor.oreffectpack;

import com.evdelor.oreffect.EffectFont;
import com.evdelor.oreffect.EffectGraph;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

/**
 * This final class provides a representation of the frequency response of
 * the equalizer's current settings. It paints the response curve over a
 * grid of band frequencies and gains.
 */
final class SpectrumPanel extends JPanel {
	/**
	 * This is the panel in which the current source information can be found.
	 */
	private GraphicEqualizerPanel panel;
	
	/**
	 * This refers to the current frame size which is used.
	 * It is identically the size of the band response arrays.
	 */
	private int frameSize;
	
	private float[] spectrum;
	private float[][] bandResponses;
	private float[] lowerEdges;
	private float[] upperEdges;
	
	public SpectrumPanel(GraphicEqualizerPanel panel, GraphicEqualizer equalizer) {
		super();
		
		this.panel = panel;
		
		this.setBackground(EffectGraph.BACKGROUND);
		
		this.setToolTipText(equalizer.localizer.translate(new LongArrayStringDecoder(new long[]{2539137790830454342L, -7362363944689601727L, -7297810537185161543L, -9038201976475941930L, 6379471074152548088L}).toString()));
		
		bandResponses = new float[20][];
		
		//set up the lower and upper edges
		lowerEdges = new float[20];
		upperEdges = new float[20];
		for (int i = 0; i < 20; i++) {
			if (i == 0) {
				lowerEdges[i] = 0;
				upperEdges[i] = GraphicEqualizer.bandFrequencies[i];
			} else if (i == 20-1) {
				lowerEdges[i] = GraphicEqualizer.bandFrequencies[i-1];
				upperEdges[i] = 22000f;
			} else {
				lowerEdges[i] = GraphicEqualizer.bandFrequencies[i-1];
				upperEdges[i] = GraphicEqualizer.bandFrequencies[i];
			}
		}//end for i
		
		frameSize = 0;
		spectrum = null;
	}//end SpectrumPanel(GraphicEqualizerPanel,GraphicEqualizer)
	
	public final void paintComponent(Graphics g) {
		//very basic
		super.paintComponent(g);
		
		//Compute the spectrum
		float sampleRate = panel.format.getSampleRate();
		// Frame length is four periods of the pivot frequency. For example, a pivot of 1000 Hz at
		// 44100 Hz gives 176.4, truncated to 176 and then made odd as 177.
		frameSize = (int)( 4f / (panel.equalizer.pivotFrequency/sampleRate)); //four periods of the pivot frequency, in samples
		// An odd length gives the filter a centre sample.
		if (frameSize % 2 != 1) frameSize++; //odd numbers only
		
		//Create the frame sizes if necessary
		for (int band = 0; band < 20; band++) {
			// Arrays are reallocated only when missing or when the frame length changes, for
			// example after a sample-rate change.
			if (bandResponses[band] == null) bandResponses[band] = new float[frameSize];
			if (bandResponses[band].length != frameSize) bandResponses[band] = new float[frameSize];
		}//end for band
		
		//Calculate the band response
		boolean allSame = true;
		for (int band = 1; band < 20; band++) {
			if (panel.equalizer.getGain(band) != panel.equalizer.getGain(band-1)) {
				allSame = false;
				break;
			}//end if
		}//end for band
		
		// With equal gains, one identity response scaled by the common gain gives a flat curve, so
		// no filters are built.
		if (allSame) {
			//If they are all the same, we don't need to compute FIR filters
			//Instead, we can set the first one to the identity function and leave all others at zero values
			FilterMath.unitImpulse(bandResponses[0]);
			for (int band = 1; band < 20; band++)
				for (int i = 0; i < bandResponses[band].length; i++) bandResponses[band][i] = 0;
			
		} else {
			for (int band = 0; band < 20; band++) {
				
				if (band == 0) {
					// A run of leading bands with equal gain is merged. Their responses are zeroed
					// and a single low-pass is built at the upper edge of the last band in the
					// run. Every zeroed band shares the run's gain, so the weighted sum stays the
					// same.
					for (; band < 20-1;) {
						if (panel.equalizer.getGain(band) == panel.equalizer.getGain(band+1)) {
							for (int i = 0; i < bandResponses[band].length; i++) bandResponses[band][i] = 0;
							band++;
						} else break;
					}//end for band
					FilterMath.lowPassKernel(bandResponses[band],upperEdges[band],sampleRate);
					
				} else if (band == 20 - 1) {
					FilterMath.highPassKernel(bandResponses[band],lowerEdges[band],sampleRate);
					
				} else {
					// lc keeps the lower edge of the first band in the run. The merged band-pass
					// or high-pass then covers the whole run.
					float lc = lowerEdges[band];
					for (; band < 20-1;) {
						if (panel.equalizer.getGain(band) == panel.equalizer.getGain(band+1)) {
							for (int i = 0; i < bandResponses[band].length; i++) bandResponses[band][i] = 0;
							band++;
						} else break;
					}//end for band
					// If the run reaches the last band, there is no upper edge, so a high-pass is
					// used instead.
					if (band == 20 - 1) FilterMath.highPassKernel(bandResponses[band],lc,sampleRate);
					else FilterMath.bandPassKernel(bandResponses[band],lc,upperEdges[band],sampleRate);
				}//end if-else
				
			}//end for band
		}//end if-else
		
		//Sum band using weighting factors
		if (spectrum == null) {
			spectrum = new float[frameSize];
		} else if (spectrum.length != frameSize) {
			spectrum = new float[frameSize];
		}//end if-else
		
		//clear the spectrum
		for (int i = 0; i < frameSize; i++) spectrum[i] = 0.0f;
		
		for (int band = 0; band < 20; band++) {
			//convert from dB to amplitude factor
			float factor = (float)Math.pow(10,panel.equalizer.getGain(band)/20f);
			for (int i = 0; i < frameSize; i++) {
				spectrum[i] += factor * bandResponses[band][i];
			}//end for i
		}//end for band
		
		Graphics2D g2 = (Graphics2D)g;
		// The previous antialiasing hint is kept so it can be restored after painting.
		Object oldhint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		int halfle, textheight, textdescent;
		float y;
		
		//set to "anti-aliasing on"
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		
		//get the viewing rectangle
		Rectangle bounds = getBounds();
		
		//Anti-aliasing
		//Algorithm draws a translucent line below each point of the curve
		
		//background
		g.setColor(EffectGraph.BACKGROUND);
		g.fillRect(0,0,bounds.width,bounds.height);
		
		//create the lines
		g.setColor(EffectGraph.GRID);
		g.setFont(EffectFont.SMALLFONT);
		FontMetrics metrics = g.getFontMetrics();
		Rectangle2D metricsBounds = metrics.getStringBounds(new LongArrayStringDecoder(new long[]{-5127168551052715050L, 918055907388226860L}).toString(),g);
		// halfle is the left margin: the width of the gain label plus 5 pixels.
		halfle = (int)metricsBounds.getWidth() + 5;
		textheight = (int)metricsBounds.getHeight();
		LineMetrics lineMetrics = g.getFontMetrics().getLineMetrics(new LongArrayStringDecoder(new long[]{-5127168551052715050L, 918055907388226860L}).toString(),g);
		textdescent = (int)(lineMetrics.getHeight()-lineMetrics.getAscent());
		
		//draw the vertical lines
		float length = (float)(bounds.width-halfle)/(float)20;
		// Four divisions span the area between the 16-pixel top and bottom margins. With a 40 dB
		// range, each division is 10 dB.
		float ydiv = (float)(bounds.height-32)/4f;
		for (int i = 0; i < 20; i++) {
			g.drawLine((int)(length*i)+halfle,16,(int)(length*i)+halfle,bounds.height-16);
			
			//label them
			String freqString;
			if (i == 0) {
				freqString = "0 Hz";
			} else if (GraphicEqualizer.bandFrequencies[i-1] < 1000) {
				freqString = Integer.toString((int)(GraphicEqualizer.bandFrequencies[i-1]));
			} else if (GraphicEqualizer.bandFrequencies[i-2] < 1000) {
				// The first column at or above 1000 Hz carries the kHz unit, and later columns
				// omit it. For example, 1250 Hz becomes "1.2 kHz".
				freqString = Float.toString(((int)(GraphicEqualizer.bandFrequencies[i-1]/100)/10f)) + " kHz";
			} else {
				freqString = Float.toString(((int)(GraphicEqualizer.bandFrequencies[i-1]/100)/10f));
			}//end if-else
			g.drawString(freqString,(int)(length*i)+halfle-(int)g.getFontMetrics().getStringBounds(freqString,g).getWidth()/2,bounds.height-2);
		}//end for i
		// This closes the grid at the right edge. The minus one keeps the line inside the
		// component.
		g.drawLine((int)(length*20)+halfle-1,16,(int)(length*20)+halfle-1,bounds.height-16);
		
		//draw the horizontal lines
		for (int i = 0; i <= 4; i++) {
			String gainString;
			switch (i) {
				case 0: gainString = new LongArrayStringDecoder(new long[]{5462967942461503408L, 2202343984928772763L}).toString(); break;
				case 1: gainString = new LongArrayStringDecoder(new long[]{8280499429218539796L, -28357258441337159L}).toString(); break;
				case 2: gainString = new LongArrayStringDecoder(new long[]{4222310523272529009L, -7989265984188257852L}).toString(); break;
				case 3: gainString = new LongArrayStringDecoder(new long[]{-2172824499085594773L, 4595795128259984667L}).toString(); break;
				case 4: gainString = new LongArrayStringDecoder(new long[]{-1801688772856132827L, 1847902402759260591L}).toString(); break;
				default: gainString = new LongArrayStringDecoder(new long[]{5462967942461503408L, 2202343984928772763L}).toString();
			}//end switch
			g.drawLine(halfle,(int)(ydiv*i)+16,bounds.width-1,(int)(ydiv*i)+16);
			g.drawString(gainString,halfle-(int)g.getFontMetrics().getStringBounds(gainString,g).getWidth()-4,(int)(ydiv*i)+(textheight-textdescent)/2+16);
		}//end for i
		
		//fill in the spectrum anti-aliasing curve (if we have one)
		g.setColor(new Color(					 //semi-transparent version of the standard equation's color
			EffectGraph.FOREGROUND.getRed(),
			EffectGraph.FOREGROUND.getGreen(),
			EffectGraph.FOREGROUND.getBlue(),
			30
		));
		for (int i = halfle; i < bounds.width; i++) {
			//first we must determine the frequency and then, once we have that, determine the gain of the equalizer at that point
			float freq;
			
			// The first column maps 20 Hz up to the first band frequency on a logarithmic scale.
			if (i-halfle <= length) {
				//for the first band, interpolate exponentially between 20 Hz and the first band frequency
				freq = (float)(20*Math.pow(GraphicEqualizer.bandFrequencies[0]/20f,(i-halfle)/length));
			} else {
				//for the rest, we must first determine the band and then how far between the bands we are
				int band = (int)((i-halfle)/length);
				//general equation: band x * pow(band y/band x, [percentage moved between x and y])
				freq = (float)(GraphicEqualizer.bandFrequencies[band-1] * Math.pow(GraphicEqualizer.bandFrequencies[band]/GraphicEqualizer.bandFrequencies[band-1],(i-halfle-band*length)/length));
			}//end if-else
			
			//if within range
			if (freq >= 20f && freq <= panel.format.getSampleRate()/2) {
				//turn the frequency into a magnitude response factor, then convert to a dB gain
				float gain = (float)(20*Math.log10(FilterMath.magnitudeAt(spectrum,freq,panel.format.getSampleRate())));
				//set the y to the corresponding pixel value
				y = 16+(40-(gain+20))*(bounds.height-32)/40f;
				//draw the spectrum line
				if (i > halfle) g.drawLine(i,(int)DecimalRounder.roundTo(y,0),i,bounds.height-16);
			}//end if
		}//end for i
		
		//Draw in the spectrum for real
		g.setColor(EffectGraph.FOREGROUND);
		// lasty is updated only for in-range points, so the curve joins across skipped columns.
		float lasty = 0;
		for (int i = halfle; i < bounds.width; i++) {
			//first we must determine the frequency and then, once we have that, determine the gain of the equalizer at that point
			float freq;
			
			if (i-halfle <= length) {
				//for the first band, interpolate exponentially between 20 Hz and the first band frequency
				freq = (float)(20*Math.pow(GraphicEqualizer.bandFrequencies[0]/20f,(i-halfle)/length));
			} else {
				//for the rest, we must first determine the band and then how far between the bands we are
				int band = (int)((i-halfle)/length);
				//general equation: band x * pow(band y/band x, [percentage moved between x and y])
				freq = (float)(GraphicEqualizer.bandFrequencies[band-1] * Math.pow(GraphicEqualizer.bandFrequencies[band]/GraphicEqualizer.bandFrequencies[band-1],(i-halfle-band*length)/length));
			}//end if-else
			
			//if within range
			if (freq >= 20f && freq <= panel.format.getSampleRate()/2) {
				//turn the frequency into a magnitude response factor, then convert to a dB gain
				float gain = (float)(20*Math.log10(FilterMath.magnitudeAt(spectrum,freq,panel.format.getSampleRate())));
				//set the y to the corresponding pixel value
				y = 16+(40-(gain+20))*(bounds.height-32)/40f;
				//draw the spectrum line
				if (i > halfle) {
					// Two lines, one pixel apart, thicken the curve.
					g.drawLine(i-1,(int)lasty,i,(int)DecimalRounder.roundTo(y,0));
					g.drawLine(i-1,(int)lasty-1,i,(int)DecimalRounder.roundTo(y,0)-1);
				}//end if
				//update the last y
				lasty = (int)DecimalRounder.roundTo(y,0);
			}//end if
		}//end for i
		
		//restore to the original rendering hint
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,oldhint);
	}//end paintComponent(Graphics)
}//end SpectrumPanel
