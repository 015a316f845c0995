package com.evdelor.oreffectpack;

/**
 * One set of loudness values measured by the LUFS meter, queued with the
 * play time at which it was taken so that the display can show it in step
 * with the audio. Levels are linear, in the range 0.0 to 1.0.
 *
 * @see com.evdelor.oreffectpack.LUFSMeter
 *
 */
public class LoudnessReading {

	/** Play time of the reading, in seconds since play start */
	double time;

	/** Momentary loudness of the left and right channels */
	double momentaryLeft;
	/**
	 * Each right-channel field pairs with the left one above it. The constructor assigns nothing,
	 * so every value starts at 0.0 until it is written.
	 */
	double momentaryRight;

	/** Short term loudness of the left and right channels */
	double shortTermLeft;
	double shortTermRight;

	/** Integrated loudness of the left and right channels */
	double integratedLeft;
	double integratedRight;

	/**
	 * @param meter
	 *            the meter that takes this reading
	 */
	public LoudnessReading(LUFSMeter meter) {
	}
}
