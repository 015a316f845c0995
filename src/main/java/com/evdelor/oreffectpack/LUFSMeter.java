package com.evdelor.oreffectpack;

import com.evdelor.oreffect.EffectInterface;
import com.evdelor.oreffect.ReadInterface;
import com.evdelor.oreffect.Undo;
import com.evdelor.oreffect.WriteInterface;

import java.io.IOException;
import java.util.Vector;

import javax.swing.event.EventListenerList;

/**
 * This is a loudness measurement effect that takes a one or two-channel input
 * digital audio signal and produces three values for each of the left and
 * right channels, known as the momentary, short term and integrated loudness
 * measurements.
 * <p>
 * The calculated values are made available by calling the takeReading() method.
 * </p>
 *
 * @see com.evdelor.oreffect.EffectInterface
 *
 */
public class LUFSMeter extends Undo implements EffectInterface {

	/** Set once the filter coefficients have been calculated */
	private transient boolean filtersInitialized = false;

	/**
	 * Coeffs and delay values of 1st stage filter
	 */
	private transient double[][] shelfNumerator = new double[1][3];
	private transient double[][] shelfDenominator = new double[1][3];
	private transient double[][] leftShelfInput = new double[1][2];
	private transient double[][] leftShelfOutput = new double[1][2];
	private transient double[][] rightShelfInput = new double[1][2];
	private transient double[][] rightShelfOutput = new double[1][2];

	/*
	 * Design parameters of the 2nd stage filter
	 */
	private float shelfFrequency = 2000;
	private float shelfGainDb = 4.0F;

	/**
	 * Coeffs and delay values of 2nd stage filter
	 */
	private transient double[][] kWeightNumerator = new double[1][5];
	private transient double[][] kWeightDenominator = new double[1][5];
	private transient double[][] leftKWeightInput = new double[1][4];
	private transient double[][] leftKWeightOutput = new double[1][4];
	private transient double[][] rightKWeightInput = new double[1][4];
	private transient double[][] rightKWeightOutput = new double[1][4];

	/**
	 * Desired time interval between readings (milliseconds)
	 */
	public static int updateIntervalMs = 50;

	/*
	 * Filtered samples, one buffer per call of apply(), kept so that the
	 * oldest samples can be taken out of the momentary and short term sums.
	 */
	private transient Vector frameBuffers = new Vector(0);

	/**
	 * Vector list of loudness readings waiting to be taken by the GUI, so that
	 * audio effect operations are not blocked by the GUI thread
	 */
	transient Vector readings = new Vector(0);

	/** Sum of momentary loudness scale values */
	private transient double momentarySumLeft;
	private transient double momentarySumRight;

	/** Sum of short term loudness scale values */
	private transient double shortTermSumLeft;
	private transient double shortTermSumRight;

	/** Sum of integrated loudness scale values */
	private transient double integratedSumLeft;
	private transient double integratedSumRight;

	/** Total number of samples since play start */
	private transient int totalSamples;

	/**
	 * Number of samples since reading update, to throttle the update rate to
	 * the interval specified
	 */
	transient int samplesSinceReading;

	/**
	 * Buffer index and offset of the oldest sample still inside the momentary
	 * and short term measurement windows
	 */
	private transient int momentaryBlockIndex;
	private transient int shortTermBlockIndex;
	private transient int momentaryOffset;
	private transient int shortTermOffset;

	/** Sample rate */
	private transient float sampleRate = 44100;

	/** Translation support */
	private transient String language;
	transient Translator translator;

	/** Listener management */
	EventListenerList listeners;

	/** Flag to indicate play state */
	transient boolean playing;

	/**
	 * Constructor method
	 */
	public LUFSMeter() {

		// Each filter has a single stage, so ch runs only over 0.
		for (int ch = 0; ch <= 0; ch++) {
			for (int k = 0; k < 2; k++) {
				leftShelfInput[ch][k] = 0.0;
				leftShelfOutput[ch][k] = 0.0;
				rightShelfInput[ch][k] = 0.0;
				rightShelfOutput[ch][k] = 0.0;
			}
		}

		for (int ch = 0; ch <= 0; ch++) {
			for (int k = 0; k < 4; k++) {
				leftKWeightInput[ch][k] = 0.0;
				leftKWeightOutput[ch][k] = 0.0;
				rightKWeightInput[ch][k] = 0.0;
				rightKWeightOutput[ch][k] = 0.0;
			}
		}

		momentarySumLeft = 0.0;
		momentarySumRight = 0.0;
		shortTermSumLeft = 0.0;
		shortTermSumRight = 0.0;
		integratedSumLeft = 0.0;
		integratedSumRight = 0.0;
		totalSamples = 0;
		momentaryBlockIndex = -1;
		shortTermBlockIndex = -1;
		momentaryOffset = -1;
		shortTermOffset = -1;

		sampleRate = 44100;

		/* Default language */
		language = new LongArrayStringDecoder(
				new long[] { -6481627138822383546L, -4387448050672060813L })
						.toString();
		translator = new Translator();
		translator.load(new LongArrayStringDecoder(new long[] {
				8257818680351711336L, -779753160523935498L,
				-5048347897916161879L }).toString(), language);

		/* Local listeners */
		listeners = new EventListenerList();

		/* Play state is stopped, not yet playing */
		playing = false;
	}

	/* --- EffectInterface functions --- */
	/**
	 * Does this effect allow the use of two different inputs (side chaining)?
	 *
	 * @return true if the effect allows side chaining, false otherwise
	 */
	@Override
	public boolean allowsSideChaining() {
		return false;
	}

	/**
	 * Called when play starts. Resets the filters and all the measurement sums
	 * to start playing with.
	 *
	 */
	@Override
	public boolean startPlay() {

		// Clearing the flag makes apply redesign the filters for the next sample rate. The
		// counters and window positions are reset together, because the indices refer to buffers
		// in frameBuffers, which is emptied here.
		filtersInitialized = false;
		momentarySumLeft = 0.0;
		momentarySumRight = 0.0;
		shortTermSumLeft = 0.0;
		shortTermSumRight = 0.0;
		integratedSumLeft = 0.0;
		integratedSumRight = 0.0;
		totalSamples = 0;
		samplesSinceReading = 0;
		momentaryBlockIndex = -1;
		shortTermBlockIndex = -1;
		momentaryOffset = -1;
		shortTermOffset = -1;
		frameBuffers.removeAllElements();
		// The readings list is shared with the GUI thread, so it is cleared under its own lock.
		synchronized (readings) {
			readings.removeAllElements();
		}

		// Listeners are told before playing is set. A listener that reads meter.playing during
		// this call still sees the previous state.
		firePlayStateChanged(new LUFSMeterEvent(this, this, true));
		playing = true;

		return true;
	}

	/**
	 * Called when play stops
	 *
	 */
	@Override
	public void stopPlay() {
		firePlayStateChanged(new LUFSMeterEvent(this, this, false));
		playing = false;
	}

	/**
	 * Does this effect allow further processing after the last sample has been
	 * supplied?
	 *
	 * @return true if the effect has further internal data after the end of
	 *         input sample data
	 */
	@Override
	public boolean hasData() {
		return false;
	}

	/**
	 * Read the object from a serialized form.
	 *
	 * @param ri
	 *            the reader to get data from
	 *
	 * @return true if the read was successful
	 * @see com.evdelor.oreffect.ReadInterface
	 */
	@Override
	public boolean readObject(ReadInterface ri) {
		String errOutputStr;

		try {
			// The stored float is read and thrown away, which keeps the stream position aligned
			// with what writeObject produces.
			ri.readFloat();

			return true;
		} catch (IOException ex) {
			errOutputStr = new LongArrayStringDecoder(
					new long[] { -7118870550938254677L, 8730415708842469184L,
							-4640998497721328011L, -7932140508378940752L,
							-5434759452791941355L, 4816584623455845150L })
									.toString() + ex;
			System.out.println(errOutputStr);
			return false;
		}
	}

	/**
	 * Write the object to a serialized form.
	 *
	 * @param wi
	 *            the writer to write data to
	 *
	 * @return true if the write was successful
	 * @see com.evdelor.oreffect.WriteInterface
	 */
	@Override
	public boolean writeObject(WriteInterface wi) {
		String errOutputStr;

		try {
			// One float is always written, so that readObject has a matching value to consume.
			wi.writeFloat(9F);

			return true;
		} catch (IOException ex) {
			errOutputStr = new LongArrayStringDecoder(
					new long[] { 2008454034812964756L, -6693456584878929902L,
							-6687595041196252601L, -6985150731154170681L,
							-7505286060879444118L, -2305334155367006792L })
									.toString() + ex;
			System.out.println(errOutputStr);
			return false;
		}
	}

	/**
	 * Set the language used for on-screen text.
	 *
	 * @param newLanguage
	 *            the language to load the texts for
	 */
	public void setLanguage(String newLanguage) {
		language = newLanguage;
		translator.load(new LongArrayStringDecoder(new long[] {
				8257818680351711336L, -779753160523935498L,
				-5048347897916161879L }).toString(), language);
	}

	/**
	 * Method to cause any registered listeners to be notified when the player
	 * playback state changes
	 *
	 * @param event
	 *            the play state event to pass on
	 */
	private void firePlayStateChanged(LUFSMeterEvent event) {
		Object[] listenerList = listeners.getListenerList();
		// EventListenerList stores pairs of class and listener, so the step is 2 and the listener
		// is at i + 1.
		for (int i = 0; i < listenerList.length; i += 2) {
			if (listenerList[i + 1] instanceof LUFSMeterListener) {
				((LUFSMeterListener) listenerList[i + 1]).onMeterEvent(event);
			}
		}
	}

	/**
	 * Return the oldest reading that is ready and remove it from the list. If
	 * there are none, return null.
	 *
	 * @return loudness reading instance, or null if no reading is ready
	 */
	public final LoudnessReading takeReading() {

		LoudnessReading output;

		synchronized (readings) {
			// If there is no reading, the method returns null instead of waiting, so the GUI
			// thread never blocks on the audio thread.
			if (readings.size() <= 0) {
				return null;
			}

			output = (LoudnessReading) readings.get(0);
			readings.removeElementAt(0);
			return output;
		}
	}

	/**
	 * Filters the input through the two filter stages and accumulates the
	 * momentary, short term and integrated loudness sums. A new reading is
	 * queued each time the update interval has elapsed. The input data is not
	 * changed.
	 *
	 * @param actualdata
	 *            all the current input samples, interleaved by channel
	 * @param targetData
	 *            space for output samples (not written)
	 * @param numChannels
	 *            the number of interleaved channels
	 * @param mode
	 *            the channel mode; the second channel is kept for the
	 *            measurement windows only in modes 0 and 2
	 * @param fs
	 *            the sample rate in Hz
	 * @param currentTime
	 *            the time of the first sample of this block, in seconds
	 * @param startTime
	 *            the time to start measuring at, or negative for no start
	 * @param endTime
	 *            the time to stop measuring at, or negative for no end
	 *
	 * @return true to continue processing
	 */
	@Override
	public boolean apply(int[] actualdata, int[] targetData, int numChannels,
			int mode, float fs, double currentTime, double startTime,
			double endTime) {
		int n, stage;

		float sample_fsf = fs;
		double output_value_right = 0.0;
		double output_value_left = 0.0;

		/*
		 * Design the filters on the first call after play starts, when the
		 * sample rate is known.
		 */
		sampleRate = fs;
		// The coefficients depend on fs, so they are designed on the first call after startPlay,
		// which clears the flag. The filter delay lines are cleared at the same time, so no state
		// from an earlier run leaks in.
		if (!filtersInitialized) {
			//
			// Calculate the 1. stage filter
			//
			{
				// Bilinear-transform coefficient K = 2 tan(w / 2), with w the design frequency
				// divided by fs. The same K appears in every coefficient below.
				double K = 2.0 * Math.tan(628.3185307179587 / sample_fsf / 2.0);
				for (int ch = 0; ch <= 0; ch++) {
					shelfNumerator[ch][0] = 4.0
							/ (4.0 - 4.0 * Math.cos(9.42477796076938 / 4.0) * K + K * K);
					shelfNumerator[ch][1] = -8.0
							/ (4.0 - 4.0 * Math.cos(9.42477796076938 / 4.0) * K + K * K);
					shelfNumerator[ch][2] = 4.0
							/ (4.0 - 4.0 * Math.cos(9.42477796076938 / 4.0) * K + K * K);
					shelfDenominator[ch][0] = 1.0;
					shelfDenominator[ch][1] = (-8.0 + K * 2.0 * K)
							/ (4.0 - 4.0 * Math.cos(9.42477796076938 / 4.0) * K + K * K);
					shelfDenominator[ch][2] = (4.0 + 4.0 * Math.cos(9.42477796076938 / 4.0) * K + K * K)
							/ (4.0 - 4.0 * Math.cos(9.42477796076938 / 4.0) * K + K * K);
				}
			}

			for (int ch = 0; ch <= 0; ch++) {
				for (int k = 0; k < 2; k++) {
					leftShelfInput[ch][k] = 0.0;
					leftShelfOutput[ch][k] = 0.0;
					rightShelfInput[ch][k] = 0.0;
					rightShelfOutput[ch][k] = 0.0;
				}
			}

			//
			// Calculate the 2. stage filter; every coefficient is normalized
			// by the same denominator
			//
			{
				// K is derived from shelfFrequency, and Vh is the linear gain of shelfGainDb. At 4
				// dB, Vh is about 1.585. Only three coefficients are used, so entries 3 and 4 stay
				// 0.
				double K = 2.0 * Math.tan(6.283185307179586 * shelfFrequency / sample_fsf / 2.0);
				double Vh = Math.pow(10.0, shelfGainDb / 20.0);
				for (int ch = 0; ch <= 0; ch++) {
					kWeightNumerator[ch][0] = Math.pow(Vh, 1.0)
							* (4.0 + 4.0 * Math.cos(0.7853981633974483) * K + K * K)
							/ (4.0 + 4.0 * Math.pow(Vh, 0.5) * Math.cos(0.7853981633974483) * K
									+ Math.pow(Vh, 1.0) * K * K);
					kWeightNumerator[ch][1] = Math.pow(Vh, 1.0) * (-8.0 + K * 2.0 * K)
							/ (4.0 + 4.0 * Math.pow(Vh, 0.5) * Math.cos(0.7853981633974483) * K
									+ Math.pow(Vh, 1.0) * K * K);
					kWeightNumerator[ch][2] = Math.pow(Vh, 1.0)
							* (4.0 - 4.0 * Math.cos(0.7853981633974483) * K + K * K)
							/ (4.0 + 4.0 * Math.pow(Vh, 0.5) * Math.cos(0.7853981633974483) * K
									+ Math.pow(Vh, 1.0) * K * K);
					kWeightNumerator[ch][3] = 0.0;
					kWeightNumerator[ch][4] = 0.0;
					kWeightDenominator[ch][0] = 1.0;
					kWeightDenominator[ch][1] = (-8.0 + 2.0 * Math.pow(Vh, 1.0) * K * K)
							/ (4.0 + 4.0 * Math.pow(Vh, 0.5) * Math.cos(0.7853981633974483) * K
									+ Math.pow(Vh, 1.0) * K * K);
					kWeightDenominator[ch][2] = (4.0
							- 4.0 * Math.pow(Vh, 0.5) * Math.cos(0.7853981633974483) * K
							+ Math.pow(Vh, 1.0) * K * K)
							/ (4.0 + 4.0 * Math.pow(Vh, 0.5) * Math.cos(0.7853981633974483) * K
									+ Math.pow(Vh, 1.0) * K * K);
					kWeightDenominator[ch][3] = 0.0;
					kWeightDenominator[ch][4] = 0.0;
				}
			}

			for (int ch = 0; ch <= 0; ch++) {
				for (int k = 0; k < 4; k++) {
					leftKWeightInput[ch][k] = 0.0;
					leftKWeightOutput[ch][k] = 0.0;
					rightKWeightInput[ch][k] = 0.0;
					rightKWeightOutput[ch][k] = 0.0;
				}
			}

			filtersInitialized = true;
		}

		/* Don't apply to samples outside the specified range */
		if (startTime >= 0 && currentTime
				+ (double) (actualdata.length / numChannels) / fs < startTime) {
			return true;
		}
		if (endTime >= 0 && currentTime > endTime) {
			return true;
		}

		// One buffer is kept for each block, so the windows can later take out the exact filtered
		// values that were added.
		float[] currentSamples = new float[actualdata.length];
		frameBuffers.add(currentSamples);

		for (n = 0; n < actualdata.length; n += numChannels) {
			for (stage = 0; stage <= 0; stage++) {
				double value2;

				if (stage == 0) {
					// Raw integer samples feed the filter. Because the loop runs only for stage 0,
					// the else branches never run.
					value2 = actualdata[n];
				} else {
					value2 = leftShelfOutput[stage - 1][1];
				}

				/* First stage */
				output_value_left = shelfNumerator[stage][0] * value2
						+ shelfNumerator[stage][1] * leftShelfInput[stage][1]
						+ shelfNumerator[stage][2] * leftShelfInput[stage][0]
						- shelfDenominator[stage][1] * leftShelfOutput[stage][1]
						- shelfDenominator[stage][2] * leftShelfOutput[stage][0];

				leftShelfInput[stage][0] = leftShelfInput[stage][1];
				leftShelfInput[stage][1] = value2;
				leftShelfOutput[stage][0] = leftShelfOutput[stage][1];
				leftShelfOutput[stage][1] = output_value_left;

				if (stage == 0) {
					value2 = output_value_left;
				} else {
					value2 = leftKWeightOutput[stage - 1][3];
				}

				/* Second stage */
				output_value_left = kWeightNumerator[stage][0] * value2
						+ kWeightNumerator[stage][1] * leftKWeightInput[stage][3]
						+ kWeightNumerator[stage][2] * leftKWeightInput[stage][2]
						+ kWeightNumerator[stage][3] * leftKWeightInput[stage][1]
						+ kWeightNumerator[stage][4] * leftKWeightInput[stage][0]
						- kWeightDenominator[stage][1] * leftKWeightOutput[stage][3]
						- kWeightDenominator[stage][2] * leftKWeightOutput[stage][2]
						- kWeightDenominator[stage][3] * leftKWeightOutput[stage][1]
						- kWeightDenominator[stage][4] * leftKWeightOutput[stage][0];

				leftKWeightInput[stage][0] = leftKWeightInput[stage][1];
				leftKWeightInput[stage][1] = leftKWeightInput[stage][2];
				leftKWeightInput[stage][2] = leftKWeightInput[stage][3];
				leftKWeightInput[stage][3] = value2;
				leftKWeightOutput[stage][0] = leftKWeightOutput[stage][1];
				leftKWeightOutput[stage][1] = leftKWeightOutput[stage][2];
				leftKWeightOutput[stage][2] = leftKWeightOutput[stage][3];
				leftKWeightOutput[stage][3] = output_value_left;

				/* Handle 2nd channel if stereo */
				if (numChannels > 1) {
					if (stage == 0) {
						value2 = actualdata[n + 1];
					} else {
						value2 = rightShelfOutput[stage - 1][1];
					}

					/* First stage */
					output_value_right = shelfNumerator[stage][0] * value2
							+ shelfNumerator[stage][1] * rightShelfInput[stage][1]
							+ shelfNumerator[stage][2] * rightShelfInput[stage][0]
							- shelfDenominator[stage][1] * rightShelfOutput[stage][1]
							- shelfDenominator[stage][2] * rightShelfOutput[stage][0];

					rightShelfInput[stage][0] = rightShelfInput[stage][1];
					rightShelfInput[stage][1] = value2;
					rightShelfOutput[stage][0] = rightShelfOutput[stage][1];
					rightShelfOutput[stage][1] = output_value_right;

					if (stage == 0) {
						value2 = output_value_right;
					} else {
						value2 = rightKWeightOutput[stage - 1][3];
					}

					/* Second stage */
					output_value_right = kWeightNumerator[stage][0] * value2
							+ kWeightNumerator[stage][1] * rightKWeightInput[stage][3]
							+ kWeightNumerator[stage][2] * rightKWeightInput[stage][2]
							+ kWeightNumerator[stage][3] * rightKWeightInput[stage][1]
							+ kWeightNumerator[stage][4] * rightKWeightInput[stage][0]
							- kWeightDenominator[stage][1] * rightKWeightOutput[stage][3]
							- kWeightDenominator[stage][2] * rightKWeightOutput[stage][2]
							- kWeightDenominator[stage][3] * rightKWeightOutput[stage][1]
							- kWeightDenominator[stage][4] * rightKWeightOutput[stage][0];

					rightKWeightInput[stage][0] = rightKWeightInput[stage][1];
					rightKWeightInput[stage][1] = rightKWeightInput[stage][2];
					rightKWeightInput[stage][2] = rightKWeightInput[stage][3];
					rightKWeightInput[stage][3] = value2;
					rightKWeightOutput[stage][0] = rightKWeightOutput[stage][1];
					rightKWeightOutput[stage][1] = rightKWeightOutput[stage][2];
					rightKWeightOutput[stage][2] = rightKWeightOutput[stage][3];
					rightKWeightOutput[stage][3] = output_value_right;
				}
			}

			/*
			 * Keep the filtered samples, clamped to the integer range, for the
			 * measurement windows.
			 */
			currentSamples[n] = (int) Math.min(Math.max(output_value_left, -2147483648.0), 2147483647.0);
			// Outside modes 0 and 2 the right slot stays 0, but the right sum below still reads
			// it.
			if (numChannels > 1 && (mode == 0 || mode == 2)) {
				currentSamples[n + 1] = (int) Math.min(Math.max(output_value_right, -2147483648.0),
						2147483647.0);
			}

			/* Update counters */
			totalSamples++;
			samplesSinceReading++;

			/*
			 * Squared sample values, scaled from the integer range to the
			 * range -1.0 to +1.0 (4.656613e-10F is 1 / 2^31).
			 */
			double normalizedLeftSample = currentSamples[n] * 4.656613e-10F
					* (currentSamples[n] * 4.656613e-10F);
			// For mono input the right channel mirrors the left, so both readings are equal.
			double normalizedRightSample = normalizedLeftSample;
			if (numChannels > 1) {
				normalizedRightSample = currentSamples[n + 1] * 4.656613e-10F
						* (currentSamples[n + 1] * 4.656613e-10F);
			}

			/*
			 * Accumulate momentary loudness samples. Once 0.4 s of samples
			 * have been collected, the oldest sample leaves the sum.
			 */
			momentarySumLeft += normalizedLeftSample;
			momentarySumRight += normalizedRightSample;
			// Once 0.4 s of samples have been summed, every later sample pushes the oldest one
			// out, so the sum always covers the last 0.4 * fs samples. At 44100 Hz the window
			// starts after 17640 samples.
			if (totalSamples >= 0.4 * fs && momentaryBlockIndex < 0) {
				momentaryBlockIndex = 0;
				momentaryOffset = 0;
			}
			// The oldest sample is recomputed from the stored buffer with the same scaling used
			// when it was added, so the subtraction cancels its own earlier contribution.
			if (momentaryBlockIndex >= 0 && momentaryOffset >= 0) {
				momentarySumLeft -= ((float[]) frameBuffers.get(momentaryBlockIndex))[momentaryOffset]
						* 4.656613e-10F
						* (((float[]) frameBuffers.get(momentaryBlockIndex))[momentaryOffset] * 4.656613e-10F);
				if (numChannels > 1) {
					momentarySumRight -= ((float[]) frameBuffers.get(momentaryBlockIndex))[momentaryOffset + 1]
							* 4.656613e-10F
							* (((float[]) frameBuffers.get(momentaryBlockIndex))[momentaryOffset + 1]
									* 4.656613e-10F);
				} else {
					momentarySumRight = momentarySumLeft;
				}
				// The offset steps one frame at a time, so it always stays on the left sample of
				// an interleaved pair; the right sample is read at offset + 1.
				momentaryOffset += numChannels;
				// When the offset passes the end of the current buffer, it moves to the start of
				// the next one. The index is only ever lowered by the short term window when that
				// window drops a buffer.
				if (momentaryOffset >= ((float[]) frameBuffers.get(
						momentaryBlockIndex)).length) {
					momentaryOffset = 0;
					momentaryBlockIndex++;
				}
			}

			/*
			 * Accumulate short term loudness samples. Once 3 s of samples have
			 * been collected, the oldest sample leaves the sum and used
			 * buffers are dropped.
			 */
			shortTermSumLeft += normalizedLeftSample;
			shortTermSumRight += normalizedRightSample;
			// The short term window covers 3 s, which is 132300 samples at 44100 Hz. It starts in
			// the same way as the momentary window, but only this window drops used buffers,
			// because it always reads the oldest sample.
			if (totalSamples >= 3.0F * fs && shortTermBlockIndex < 0) {
				shortTermBlockIndex = 0;
				shortTermOffset = 0;
			}
			if (shortTermBlockIndex >= 0 && shortTermOffset >= 0) {
				shortTermSumLeft -= ((float[]) frameBuffers.get(shortTermBlockIndex))[shortTermOffset]
						* 4.656613e-10F
						* (((float[]) frameBuffers.get(shortTermBlockIndex))[shortTermOffset] * 4.656613e-10F);
				if (numChannels > 1) {
					shortTermSumRight -= ((float[]) frameBuffers.get(shortTermBlockIndex))[shortTermOffset + 1]
							* 4.656613e-10F
							* (((float[]) frameBuffers.get(shortTermBlockIndex))[shortTermOffset + 1]
									* 4.656613e-10F);
				} else {
					shortTermSumRight = shortTermSumLeft;
				}
				shortTermOffset += numChannels;
				if (shortTermOffset >= ((float[]) frameBuffers.get(
						shortTermBlockIndex)).length) {
					// Removing buffer 0 moves every later buffer down one place, so the momentary
					// index is lowered to keep it on the same buffer. The short term index does
					// not change, because its next buffer is now at position 0.
					frameBuffers.removeElementAt(0);
					shortTermOffset = 0;
					momentaryBlockIndex--;
				}
			}

			/* Accumulate integrated loudness samples */
			integratedSumLeft += normalizedLeftSample;
			integratedSumRight += normalizedRightSample;

			/* Time to prepare a new reading? */
			if (samplesSinceReading / fs > updateIntervalMs * 0.001F) {
				LoudnessReading reading = new LoudnessReading(this);
				reading.time = Math.max(0.0, totalSamples / fs);
				// Each value is an RMS over its window, with the sum divided by window length
				// times 0.707107, then clamped to 0.0 to 1.0. Before a window fills, the divisor
				// is still the full window length, so early readings come out low.
				reading.momentaryLeft = Math.max(0.0, Math.min(1.0,
						Math.sqrt(Math.max(0.0, momentarySumLeft) / (0.4 * sampleRate * 0.707107))));
				reading.momentaryRight = Math.max(0.0, Math.min(1.0,
						Math.sqrt(Math.max(0.0, momentarySumRight) / (0.4 * sampleRate * 0.707107))));
				reading.shortTermLeft = Math.max(0.0, Math.min(1.0,
						Math.sqrt(Math.max(0.0, shortTermSumLeft) / (3.0F * sampleRate * 0.707107))));
				reading.shortTermRight = Math.max(0.0, Math.min(1.0,
						Math.sqrt(Math.max(0.0, shortTermSumRight) / (3.0F * sampleRate * 0.707107))));
				// The integrated sum is divided by the count of samples so far. totalSamples is at
				// least 1 here, because it is incremented before this point.
				reading.integratedLeft = Math.max(0.0, Math.min(1.0,
						Math.sqrt(integratedSumLeft / (totalSamples * 0.707107))));
				reading.integratedRight = Math.max(0.0, Math.min(1.0,
						Math.sqrt(integratedSumRight / (totalSamples * 0.707107))));

				// Readings are handed over under the list lock, because takeReading removes them
				// from the GUI side.
				synchronized (readings) {
					readings.add(reading);
				}

				// The counter restarts after each reading, so any samples over the interval are
				// lost rather than carried into the next one.
				samplesSinceReading = 0;
			}
		}

		return true;
	}
}
