package com.evdelor.oreffectpack;

import com.evdelor.oreffect.EffectInterface;
import com.evdelor.oreffect.ReadInterface;
import com.evdelor.oreffect.Undo;
import com.evdelor.oreffect.UndoEvent;
import com.evdelor.oreffect.WriteInterface;

import java.io.IOException;
import java.util.Vector;

/**
 * Dither effect: adds random noise to integer samples after passing it through an FIR kernel built
 * from ten band filters weighted by per-band gains in dB. Settings changes fire undo events
 * through Undo.
 */
public class Dither extends Undo implements EffectInterface {
	
	// Band edges in Hz of the filters that split the spectrum.
	private static float[] bandEdges = { 40.0F, 80.0F, 160.0F,
			320.0F, 630.0F, 1260.0F, 2520.0F, 5030.0F, 10020.0F, 20000.0F,
			22050.0F };

	// Dither settings.
	int noiseType = 0;
	int bits = 1;
	boolean shaped = false;
	
	// Band gains in dB, used to shape the dither noise
	private float[] gains = new float[10];
	/**
	 * Noise blocks from earlier apply calls, so the kernel window for the first frames of a block
	 * can reach back into the previous block.
	 */
	private transient Vector history;
	/**
	 * Once these are true, apply no longer redesigns, so new gains or a new sample rate take
	 * effect only when designFilters and buildKernel are called again.
	 */
	private transient boolean filtersReady;
	private transient boolean kernelReady;
	private transient float[] kernel;
	private transient int kernelLength;
	private transient FloatRange[] bands;
	private transient float[] lastGains;
	
	// Language and localized strings
	private transient String language;
	transient Translator settings;

	/**
	 * Construct a new dither instance.
	 */
	public Dither() {
		int i;

		for (i = 0; i < 10; i++)
			gains[i] = 0.0F;

		history = new Vector(0);
		kernel = null;
		kernelLength = 0;
		filtersReady = false;
		kernelReady = false;

		// Create the bands object
		bands = new FloatRange[10];
		
		// Band i spans bandEdges[i-1] to bandEdges[i], for example band 5 is 630 to 1260 Hz. Band
		// 0 starts at 0 Hz and band 9 runs from 10020 to 22000 Hz, so the last two edges are never
		// used here.
		for (i = 0; i < 10; i++) {
			if (i ==0)
				bands[i] = new FloatRange(this, 0.0F, bandEdges[i]);
			else if (i ==9)
				bands[i] = new FloatRange(this, bandEdges[i-1], 22000.0F);
			else
				bands[i] = new FloatRange(this, bandEdges[i-1], bandEdges[i]);

		}
	
		lastGains = new float[10];
		for (i = 0; i < 10; i++)
			lastGains[i] = gains[i];
	
		language = new LongArrayStringDecoder(new long[] { -6481627138822383546L, -4387448050672060813L }).toString();
		settings = new Translator();
		settings.load(new LongArrayStringDecoder(new long[] { -8395007603035155119L, -7367920299366172059L }).toString(), language);
	}
	
	/** 
	 * Sets the dithering type to uniform or triangular. 
	 * @param i The type, 0 = uniform, 1 = triangular
	 * @param fireEvent not used; an undo event is fired whenever the noise type changes
	 */
	public final void setNoiseType(int i, boolean fireEvent) {
		if (i != 0 && i != 1) {
			String a = new LongArrayStringDecoder(new long[]{ 3892643378406442881L, -8461128912216929619L, -1907045355540926717L, 7106721087208863197L, -1806271392645868320L, -8571608998787673388L }).toString();
			System.out.println(a);
		}	
		// Out-of-range values are reported and then clamped, so -3 becomes 0 and 7 becomes 1.
		int newi = Math.min(1, Math.max(0, i));
		if (noiseType != newi) {
			// Fire an Undo event
			fireUndoEvent(new UndoEvent(
					this, settings.translate(new LongArrayStringDecoder(new long[]{ -6635838572259843107L, 9180412307322721175L, 2227910889564543178L }).toString())));
		}
		noiseType = newi;
	}
	
	/**
	 * Sets the bits per sample.
	 * @param b number of bits per sample, between 1 and 3.
	 * @param fireEvent not used; an undo event is fired whenever the bits change
	 */
	public final void setBits(int b, boolean fireEvent) {
		if (b <= 0 || b > 3) {
			String a = new LongArrayStringDecoder(new long[]{ 5158638590574762672L, -1136443652314683812L, -1553782481619195913L, 2522430277277505512L, -8298196984799346935L, -2337572169421772125L, -7024881916342319338L }).toString();
			System.out.println(a);
		}
		// Clamped to 1..3, so 0 becomes 1 and 5 becomes 3. The undo event fires only if the
		// clamped value differs.
		int newb = Math.min(3, Math.max(1, b));
		if (bits != newb) {
			// Fire an Undo event
			fireUndoEvent(new UndoEvent(
					this, settings.translate(new LongArrayStringDecoder(new long[]{ -6246103281375726805L, -5557155039800089690L, -1707282339473351075L, 8053634262546479959L }).toString())));
		}
		bits = newb;
	}
	
	/**
	 * Sets the noise shaping method, on or off.
	 * @param shape true for noise shaping to be active
	 * @param fireEvent not used; an undo event is fired whenever the shaping changes
	 */
	public final void setNoiseShaping(boolean shape, boolean fireEvent) {
		if (shaped != shape) {
			// Fire an Undo event
			fireUndoEvent(new UndoEvent(
					this, settings.translate(new LongArrayStringDecoder(new long[]{ 5867270452629278877L, 3601648254972913476L, 4757462151022827217L, -5712472431417814238L, -7392096848352177987L }).toString())));
		}
		// Gain 0 is not reset by the loop. Shaping cuts bands 5 to 7 (630 to 5030 Hz) by 5, 10 and
		// 5 dB. The kernel does not change until designFilters and buildKernel run again.
		shaped = shape;
		// Configure the noise shaping gains
		for (int i = 1; i < 10; i++)
			gains[i] = 0.0F;
		if (shaped) {
			gains[5] = -5.0F;
			gains[6] = -10.0F;
			gains[7] = -5.0F;
		}
	}

	public boolean allowsSideChaining() {
		return false;
	}

	/**
	 * Initialize the effect before beginning a playback sequence.
	 */
	  
	public boolean startPlay() {
		// Clear the history
		history.setSize(0);
		// Clearing the history stops noise from an earlier pass being filtered into the first
		// block.
		return true;
	}

	/**
	 * Cleans up after stop or pause.
	 */
	public void stopPlay() {
		return;
	}

	/**
	 * Returns false, uses no additional data.
	 */
	public boolean hasData() {
		return false;
	}

	/**
	 * Write the object to a stream.
	 * 
	 * @param output
	 *            The WriteInterface to write the data to
	 * @return true for success, false for failure
	 */
	public boolean writeObject(WriteInterface output) {
		// Layout: version float 3, noiseType, bits, ten gains. readObject depends on this exact
		// order.
		try {
			// Version
			output.writeFloat(3);
			
			// Write the configuration
			output.writeInt(noiseType);
			output.writeInt(bits);
			
			for (int i = 0; i < 10; i++)
				output.writeFloat(gains[i]);
		} catch (IOException e) {
			String a = new LongArrayStringDecoder(new long[]{ 6053500524543748484L, -9061788473683808395L, -1771666592688647798L, 1146765126383428410L, 8967687151185889846L, -402989187031531320L }).toString() +e;
			System.out.println(a);
			return false;
		}
		return true;
	}

	/**
	 * Reads the object from a stream.
	 * 
	 * @param input
	 *            The ReadInterface to read object data from
	 * @return true for success, false for failure
	 */
	public boolean readObject(ReadInterface input) {
		// Read the object back 
		// Read the version, then the parameters
		try {
			// The version value is read and discarded.
			input.readFloat();
			noiseType = input.readInt();
			bits = input.readInt();

			for (int i = 0; i < 10; i++)
				gains[i] = input.readFloat();

		} catch (IOException e) {
			String a = new LongArrayStringDecoder(new long[]{ -5870833607610053336L, -5867309254757967281L, 8558511683449718238L, 8928945473821948851L, -1217529423677705029L, 4676112247367022096L }).toString() +e;
					System.out.println(a);
			return false;
		}
		// Remember the gains that were read
		for (int i = 0; i < 10; i++)
			lastGains[i] = gains[i];
		// The shaping flag is not stored; shaping is on when the gains read hold its cut at band 6.
		shaped = gains[6] != 0.0F;

		return true;
	}

	/**
	 * Sets the language for the effect.
	 * 
	 * @param language
	 *            The language
	 */
	public void setLanguage(String language) {
		this.language = language;
		settings.load(new LongArrayStringDecoder(new long[]{ -8395007603035155119L, -7367920299366172059L }).toString(), this.language);
  }

	/**
	 * Designs the filters.
	 */
	public final void designFilters(float sampleRate) {

		// Set the number of filter taps at 400 Hz.
		kernelLength = (int) (4.0F / (400.0F / sampleRate));
		// Four periods of 400 Hz, forced odd so the kernel has a center tap. At 44100 Hz this
		// gives 441; at 48000 Hz, 480 becomes 481.
		if ((kernelLength % 2) != 1)
			kernelLength++;

		for (int i = 0; i < 10; i++) {
			if (bands[i].samples == null)
				bands[i].samples = new float[kernelLength];
			if (bands[i].samples.length != kernelLength)
				bands[i].samples = new float[kernelLength];
		}

		// Check if all gains are equal, make a unity gain if so.
		boolean equalGains = true;
		// If all gains match, the kernel becomes a single impulse scaled by that shared gain.
		for (int i = 1; i < 10; i++) {
			if (gains[i] != gains[i - 1]) {
				equalGains = false;
				break;
			}
		}
		if (equalGains) {
			FilterMath.unitImpulse(bands[0].samples);
			for (int i = 1; i < 10; i++) {
				for (int j = 0; j < bands[i].samples.length; j++)
					bands[i].samples[j] = 0.0F;
			}
		} else
			for (int i = 0; i < 10; i++) {
				// A run of neighbouring bands with equal gain is merged into one filter held by
				// the last band of the run, and the earlier bands are zeroed. With shaping on,
				// bands 0-3 are zeroed, band 4 is a low pass at 630 Hz, bands 5-7 are band passes,
				// band 8 is zeroed, and band 9 is a high pass from 5030 Hz. Note that i is
				// advanced inside the loop.
				if (i == 0) {
					// The first band is a LP as well
					// Zero bands that share the next band's gain
					while (i < 9 && gains[i] == gains[i + 1]) {
						for (int j = 0; j < bands[i].samples.length; j++)
							bands[i].samples[j] = 0.0F;
						i++;
					}
					FilterMath.lowPassKernel(bands[i].samples,
							bands[i].max, sampleRate);
				} else if (i == 9) {
					// This one is a high pass
					FilterMath.highPassKernel(
							bands[i].samples, bands[i].min,
							sampleRate);
				} else {
					// Bandpass
					float prev = bands[i].min;
					// Zero bands that share the next band's gain
					while (i < 9 && gains[i] == gains[i + 1]) {
						for (int k = 0; k < bands[i].samples.length; k++)
							bands[i].samples[k] = 0.0F;
						i++;
					}
					if (i == 9)
						FilterMath.highPassKernel(
								bands[i].samples, prev, sampleRate);
					else
						FilterMath.bandPassKernel(
								bands[i].samples, prev,
								bands[i].max, sampleRate);
				}
			}

		filtersReady = true;
	}

	/**
	 * Build the filters kernel function
	 */
	public final void buildKernel() {
		// Build the kernel
		if (kernel == null)
			kernel = new float[kernelLength];
		else if (kernel.length != kernelLength)
			kernel = new float[kernelLength];
		for (int i = 0; i < kernelLength; i++)
			kernel[i] = 0.0F;
		for (int b = 0; b < 10; b++) {
			// dB to linear amplitude: 0 dB gives 1, -5 dB about 0.562, -10 dB about 0.316.
			float g = (float) Math.pow(10.0, gains[b] / 20.0F);
			for (int i = 0; i < kernelLength; i++)
				kernel[i] += g * bands[b].samples[i];
		}
		kernelReady = true;
	}

	/**
	 * <p>Apply dither noise to a block of data.</p>
	 * 
	 * @param data
	 *          The interleaved audio samples, modified in place
	 * @param aux
	 *          Not used
	 * @param channels
	 *          The number of chnnels in the data   
	 * @param singleChannel
	 *          0 to process both channels, 1 for the first only,
	 *          2 for the second only
	 * @param sampleRate
	 *          Sample rate of the audio in Herz
	 * @param time
	 *          The time from the logical start of the audio to the first 
	 *          data item is in in seconds
	 * @param startTime
	 *          Start time of the selection range, may be negative to indicate
	 *          no selected range.
	 * @param endTime
	 *          End time of the selection range, may be negative to indicate
	 *          no selected range. 
	 * @return
	 *          a boolean value indicating success
	 *               
	 */
	public boolean apply(int[] data, int[] aux, int channels,
			int singleChannel, float sampleRate, double time,
			double startTime, double endTime) {
		int i, j, k, l, laddr, seedIndex;
		float[] noiseSeed = null;
		float[] seed;
		float z, z2;
		double ts;
		// i counts interleaved elements, so i * samplePeriod is the time of frame i / channels.
		double samplePeriod = 1.0 / (channels * sampleRate);

		// For now, use one set of filters for all channels.		
		// Design the filters if needed.
		if (!filtersReady)
			designFilters(sampleRate);
		if (!kernelReady)
			buildKernel();

		// Test if we are outside the selected boundaries
		if (startTime >= 0 && time + data.length * samplePeriod < startTime)
			return true;
		if (endTime >= 0 && time > endTime)
			return true;
		
		// Create a sample of noise
		noiseSeed = new float[data.length];
		// Values start in [0, 1). Uniform maps linearly to [-bits, bits). Triangular applies the
		// inverse CDF of a triangle on [-bits, bits]: 0.5 maps to 0, and values near 0 map toward
		// -bits.
		for (i = 0; i < noiseSeed.length; i++)
			noiseSeed[i] = (float) Math.random();
		
		// If uniform, scale [0, 1] to [-bits, bits]
		if (noiseType == 0)
			// Uniform
			for (i = 0; i< noiseSeed.length; i++)
				noiseSeed[i] = 2*bits*noiseSeed[i] - bits;
		else
			// Triangular
			for (i = 0; i< noiseSeed.length; i++)
				if (noiseSeed[i] < 0.5)
					noiseSeed[i] = (float) (-bits + 2*bits*Math.sqrt(0.5*noiseSeed[i]));
				else
					noiseSeed[i] = (float) (-bits + 2*bits*(1.0 - Math.sqrt(0.5*(1.0F - noiseSeed[i]))));

		// Add the vector into the history
		history.add(noiseSeed);

		// Here we start using addresses into seed vectors
		// and use them the whole time.
		// Start the address noiseend - filter length samples into
		// the middle seed, and clean up the front seeds.
		seedIndex = history.size() - 1;
		// Start kernelLength frames before the newest block, as a (block, offset) pair. With 1024
		// elements, kernelLength 441 and 2 channels, l becomes 142 in the block before the newest.
		// A negative seedIndex means the window starts before any stored noise.
		l = 0;
		l -= kernelLength * channels;
		while (l < 0) {
			l += noiseSeed.length;
			seedIndex--;
		}
		// Blocks older than the one the window starts in are dropped, which leaves seedIndex at 0
		// or below.
		while (seedIndex > 0) {
			history.remove(0);
			seedIndex--;
		}

		// Now, process the data.
		for (i = 0; i < data.length; i += channels) {

			ts = time + i * samplePeriod;
			// Points outside the history contribute no noise.

			if (l >= noiseSeed.length) {
				seedIndex++;
				l = 0;
			}
			// Sum the product of filter kernel and inverted history samples.
			z = 0.0F;
			z2 = 0.0F;

			k = l;
			laddr = seedIndex;
			seed = null;
			if (laddr < history.size() && laddr >= 0)
				seed = (float[]) (history.get(laddr));

			for (j = 0; j < kernelLength; j++) {
				if (k >= noiseSeed.length) {
					laddr++;
					k = 0;
					if (laddr < 0)
						seed = null;
					else
						seed = (float[]) (history.get(laddr)) ;
				}
				if (seed != null) {
					// Multiply this seed by the filter kernel
					z += seed[k] * kernel[j];
					// Only the first two interleaved channels receive noise. The second uses the
					// element next to the first.
					if (channels > 1)
						z2 += seed[k + 1] * kernel[j];
				}
				k += channels;
			}

			// Make a saturator. The noise is in steps of a 16-bit sample, which the host's 32-bit
			// samples hold as 65536, so the sum is taken in those steps.
			z = Math.max(Math.min((float) (data[i]) / 65536.0F + z,
					32767.0F),
					-32768.0F);
			// Rounds to the nearest step: 3.7 becomes 4, 3.4 stays 3 and -3.7 becomes -4.
			z = Math.round(z);
			
			// Write left (or mono) channel.
			if ((channels < 2 || singleChannel == 0 || singleChannel == 1) && !(ts < startTime) && (ts < endTime || endTime < 0))
				data[i] = (int) z << 16;

			if (channels > 1) {
				z2 = Math.max(Math.min((float) (data[i+1]) / 65536.0F + z2,
						32767.0F),
						-32768.0F);
				z2 = Math.round(z2);
				if ((singleChannel == 0 || singleChannel == 2) && !(ts < startTime) && (ts < endTime || endTime < 0))
				data[i + 1] = (int) z2 << 16;
			}
			
			// Advances in step with i, so the window always covers the kernelLength frames just
			// before frame i.
			l += channels;
		}
		
		return true;

	}
}
