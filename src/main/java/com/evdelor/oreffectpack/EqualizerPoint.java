package com.evdelor.oreffectpack;

/**
 * The equalizer point works with the graphic equalizer to describe
 * a point on the generated equalizer curve.
 */
public final class EqualizerPoint {
	/**
	 * This is the frequency of the equalizer point, expressed in hertz.
	 */
	public float freq;
	
	/**
	 * This is the gain of the equalizer point, expressed in decibels.
	 */
	public float gain;
	
	/**
	 * Left null by the constructor.
	 */
	float[] coefficients;
	
	/**
	 * This is the equalizer with which this point is associated.
	 */
	private GraphicEqualizer equalizer;
	
	/**
	 * The basic constructor: it stores a reference to an equalizer,
	 * a frequency and a gain.
	 *
	 * @param equalizer  The equalizer with which to associate this point.
	 * @param freq       The equalizer point frequency.
	 * @param gain       The equalizer point gain.
	 */
	public EqualizerPoint(GraphicEqualizer equalizer, float freq, float gain) {
		// The point keeps a reference to the equalizer, not a copy of it.
		this.equalizer = equalizer; //assign the appropriate equalizer
		
		this.freq = freq; //set the frequency
		this.gain = gain; //set the gain
		
		// There are no coefficients until something assigns them, so readers must handle null.
		this.coefficients = null; //no coefficients yet
	}//end EqualizerPoint(GraphicEqualizer,float,float)
}//end EqualizerPoint
