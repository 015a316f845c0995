/*
 * Applies a three-band equalizer to interleaved integer audio by convolving each frame with one
 * FIR kernel that sums a low-pass, a band-pass and a high-pass kernel, each weighted by its band's
 * gain. The setters clamp gains and crossover frequencies and raise undo events, while writeObject
 * and readObject persist the settings and five automations in one fixed order. startPlay (or
 * reset) clears two flags, so the next apply rebuilds the kernels from the settings plus the
 * automation values at the block start. Within a block, apply rebuilds the kernels only when
 * automation moves a crossover or a gain.
 */
package com.evdelor.oreffectpack;

import com.evdelor.oreffect.Automation;
import com.evdelor.oreffect.AutomationOwnerInterface;
import com.evdelor.oreffect.EffectInterface;
import com.evdelor.oreffect.ReadInterface;
import com.evdelor.oreffect.Undo;
import com.evdelor.oreffect.UndoEvent;
import com.evdelor.oreffect.WriteInterface;

import java.io.IOException;

/**
 * Gains are stored in dB and crossovers in Hz; the transient fields hold playback state that is
 * rebuilt from these settings and is not written by writeObject.
 */
public class SimpleEqualizer extends Undo implements AutomationOwnerInterface,
        EffectInterface
{
	/**
	 * Limit in dB for stored gains and for gain plus automation offset; at 20 dB the linear factor
	 * is 10, and at -20 dB it is 0.1.
	 */
	final static float MAX_GAIN = 20.0f;

	/** gains of the three frequency bands, in dB */
	private float[] bandGains = new float[3];
	/** lowpass filter 0/1 */
	float lowCrossover;
	/** lowpass filter 1/2 */
	float highCrossover;

	/** automation */
	private Automation lowShiftAutomation;
	private Automation highShiftAutomation;
	private Automation gain1Automation;
	private Automation gain2Automation;
	private Automation gain3Automation;

	/** playback state */
	private transient float[] lastGains;
	/**
	 * Crossover shifts and gain offsets most recently built into the kernels, compared per frame
	 * to detect automation changes.
	 */
	private transient float[] lastCrossovers;
	private transient float[] pendingGains;
	private transient float[] pendingCrossovers;
	/**
	 * False means the kernels must be built on the next apply; updateCrossoverKernels and
	 * updateCombinedKernel set these to true.
	 */
	private transient boolean crossoverDirty;
	private transient boolean gainsDirty;
	private transient float[] combinedKernel;
	private transient float[] lowKernel;
	private transient float[] midKernel;
	private transient float[] highKernel;
	private transient int kernelLength;

	/**
	 * Holds recent input blocks so the convolution can reach back kernelLength frames into earlier
	 * blocks.
	 */
	private transient IntRingBuffer sampleBuffer;

	private transient String language;
	/**
	 * Last values recorded by an undoable change; a setter raises an undo event only when the new
	 * value differs from these.
	 */
	private transient float[] committedGains;
	private transient float committedLowCrossover;
	private transient float committedHighCrossover;

	transient Translator resources;

	/**
	 * Sets defaults of 0 dB per band with crossovers at 300 Hz and 3300 Hz, then copies them into
	 * the committed fields so that the first undoable change is compared against them.
	 */
	public SimpleEqualizer()
	{
		for (int i = 0; i < bandGains.length; i++)
			bandGains[i] = 0.0f;
		lowCrossover = 300.0f;
		highCrossover = 3300.0f;
		combinedKernel = null;
		kernelLength = 0;
		crossoverDirty = false;
		gainsDirty = false;
		sampleBuffer = new IntRingBuffer();
		committedGains = new float[3];

		for (int i = 0; i < bandGains.length; i++)
			committedGains[i] = bandGains[i];

		committedLowCrossover = lowCrossover;
		committedHighCrossover = highCrossover;

		language = new LongArrayStringDecoder(new long[]{-6481627138822383546L, -4387448050672060813L}).toString();
		resources = new Translator();
		resources.load(new LongArrayStringDecoder(new long[]{-6839408505791010967L, -2941386228803411109L, 8037295804438843434L}).toString(), language);

		lowShiftAutomation = new Automation();
		lowShiftAutomation.setTitle(resources.translate(new LongArrayStringDecoder(new long[]{-1317549240067323747L, -3168372628948245022L, -5793108566686747916L, 895491808485143655L}).toString()) + " 1");
		// The low shift range of ±400 Hz is added to lowCrossover and the result is clamped to
		// 200–400 Hz when the kernels are built.
		lowShiftAutomation.setMinimum(-400.0f);
		lowShiftAutomation.setMaximum(400.0f);
		lowShiftAutomation.setDisplayLabel("Hz");
		lowShiftAutomation.setDisplayDecimals(0);
		highShiftAutomation = new Automation();
		highShiftAutomation.setTitle(resources.translate(new LongArrayStringDecoder(new long[]{-1317549240067323747L, -3168372628948245022L, -5793108566686747916L, 895491808485143655L}).toString()) + " 2");
		// The high shift of ±6000 Hz is likewise clamped, after adding, to 600–6000 Hz.
		highShiftAutomation.setMinimum(-6000.0f);
		highShiftAutomation.setMaximum(6000.0f);
		highShiftAutomation.setDisplayLabel("Hz");
		highShiftAutomation.setDisplayDecimals(0);
		gain1Automation = new Automation();
		gain1Automation.setTitle(resources.translate(new LongArrayStringDecoder(new long[]{8051275776129043568L, 8832048779174314157L, -2104949125093718788L}).toString()) + " 1");
		// Gain automation is an offset in dB added to the stored band gain, and the sum is clamped
		// to ±MAX_GAIN.
		gain1Automation.setMinimum(-MAX_GAIN);
		gain1Automation.setMaximum(MAX_GAIN);
		gain1Automation.setDisplayLabel("dB");
		gain1Automation.setDisplayDecimals(1);
		gain2Automation = new Automation();
		gain2Automation.setTitle(resources.translate(new LongArrayStringDecoder(new long[]{8051275776129043568L, 8832048779174314157L, -2104949125093718788L}).toString()) + " 2");
		gain2Automation.setMinimum(-MAX_GAIN);
		gain2Automation.setMaximum(MAX_GAIN);
		gain2Automation.setDisplayLabel("dB");
		gain2Automation.setDisplayDecimals(1);
		gain3Automation = new Automation();
		gain3Automation.setTitle(resources.translate(new LongArrayStringDecoder(new long[]{8051275776129043568L, 8832048779174314157L, -2104949125093718788L}).toString()) + " 3");
		gain3Automation.setMinimum(-MAX_GAIN);
		gain3Automation.setMaximum(MAX_GAIN);
		gain3Automation.setDisplayLabel("dB");
		gain3Automation.setDisplayDecimals(1);

		// Both the last and the pending arrays start at zero, meaning no shift and no gain offset.
		lastGains = new float[bandGains.length];
		lastCrossovers = new float[2];
		pendingGains = new float[bandGains.length];
		pendingCrossovers = new float[2];
		for (int i = 0; i < lastGains.length; i ++)
			lastGains[i] = pendingGains[i] = 0.0f;
		for (int i = 0; i < lastCrossovers.length; i ++)
			lastCrossovers[i] = pendingCrossovers[i] = 0.0f;
	}

	/**
	 * An index outside 0–2 prints a message and returns 0 dB instead of throwing.
	 */
	public final float getGain(int index)
	{
		if (index >= 0 && index < bandGains.length)
			return bandGains[index];
		else
		{
			System.out.println(
					new LongArrayStringDecoder(new long[]{6039865703523631893L, -2194321067965449954L, 7380485452974555426L, -9203696705637529180L, -1553037104553441390L, 7958825857859048308L, 3435293603893303121L, 6646612330203574076L}).toString()
			);
			return 0.0f;
		}
	}

	/**
	 * Clamps v to ±MAX_GAIN, so 25 is stored as 20; with undo set and a changed value, the undo
	 * event is raised before the new value is stored.
	 */
	public final void setGain(float v, int index, boolean undo)
	{
		if (index >= 0 && index < bandGains.length)
		{
			if (v < -MAX_GAIN || v > MAX_GAIN)
				System.out.println(
						new LongArrayStringDecoder(new long[]{-2795859116029629594L, 9169016620004725385L, -1258540449555420139L, 6947535760568893133L, -9156894390831971148L, -2258623237540371384L, -1104913709024653795L, -6702661443935622527L}).toString()
				);
			v = Math.min(MAX_GAIN, Math.max(-MAX_GAIN, v));
			if (committedGains[index] != v && undo)
			{
				// Restores the committed value first, so the undo event is fired while the field
				// still holds the previous state, and only then records and stores the new one.
				bandGains[index] = committedGains[index];
				fireUndoEvent(new UndoEvent(this, resources.translate(new LongArrayStringDecoder(new long[]{-8411497473270060103L, 6986442982373830319L, 4604338200074762199L, 2732651411196988063L, -5143447688986567226L}).toString())));
				committedGains[index] = v;
			}
			bandGains[index] = v;
		}
		else
			System.out.println(
					new LongArrayStringDecoder(new long[]{1876725172794903201L, 2628361082959191956L, 6010758580443676100L, 3857745626579665555L, -5321508885665927026L, -1140760800908657194L, 7332506189023468769L, 7125794297285629295L}).toString()
			);
	}

	/**
	 * Out-of-range values print a message and are clamped to 200–400 Hz, so 150 becomes 200; undo
	 * handling follows the same order as setGain.
	 */
	public final void setLowCrossover(float v, boolean undo)
	{
		if (v < 200.0f || v > 400.0f)
			System.out.println(
					new LongArrayStringDecoder(new long[]{-5033806921577219683L, -3276450522860349343L, 6982620414417072149L, -6419929517918826070L, 3729033455898361671L, 6372341427570645934L, 2526940484739158488L, -830533364447578535L, 6911254515112764999L}).toString()
			);
		v = Math.min(Math.max(v, 200.0f), 400.0f);
		if (committedLowCrossover != v && undo)
		{
			lowCrossover = committedLowCrossover;
			fireUndoEvent(new UndoEvent(this, resources.translate(new LongArrayStringDecoder(new long[]{1861813823085356748L, 8842423676630012044L, -8083826513737723857L, -9103638346721873433L, 2860460059476398087L}).toString())));
			committedLowCrossover = v;
		}
		lowCrossover = v;
	}

	/**
	 * Same pattern as setLowCrossover with a range of 600–6000 Hz, so 7000 becomes 6000.
	 */
	public final void setHighCrossover(float v, boolean undo)
	{
		if (v < 600.0f || v > 6000.0f)
			System.out.println(
					new LongArrayStringDecoder(new long[]{7733016232674870561L, 3925999688775090050L, -4541037394582076162L, 1153310511055178878L, 4311242102745530596L, 4010876862408649507L, 7220156949885850965L, 4065510465312272320L, -2620231512795937783L}).toString()
			);
		v = Math.min(Math.max(v, 600.0f), 6000.0f);
		if (committedHighCrossover != v && undo)
		{
			highCrossover = committedHighCrossover;
			fireUndoEvent(new UndoEvent(this, resources.translate(new LongArrayStringDecoder(new long[]{1861813823085356748L, 8842423676630012044L, -8083826513737723857L, -9103638346721873433L, 2860460059476398087L}).toString())));
			committedHighCrossover = v;
		}
		highCrossover = v;
	}

	/**
	 * Clearing both flags makes the next apply rebuild the crossover and combined kernels from the
	 * current settings.
	 */
	public final void reset()
	{
		crossoverDirty = false;
		gainsDirty = false;
	}

	public boolean allowsSideChaining()
	{
		return false;
	}

	/**
	 * Writes a format number followed by three gains, two crossovers and the five automations;
	 * readObject reads the same order, so both must change together.
	 */
	public boolean writeObject(WriteInterface wi)
	{
		try
		{
			wi.writeFloat(9.0f);
			for (int i = 0; i < bandGains.length; i++)
				wi.writeFloat(bandGains[i]);
			wi.writeFloat(lowCrossover);
			wi.writeFloat(highCrossover);
			if (!lowShiftAutomation.save(wi))
				return false;
			if (!highShiftAutomation.save(wi))
				return false;
			if (!gain1Automation.save(wi))
				return false;
			if (!gain2Automation.save(wi))
				return false;
			if (!gain3Automation.save(wi))
				return false;
		}
		catch (IOException e)
		{
			System.out.println(
					new LongArrayStringDecoder(new long[]{-3315249457730704900L, 3900354535739049800L, 7558291977924060121L, 2391094352120407833L, -7449158392645318055L, -2998171306450362605L, 683152090328483678L}).toString()
					+ e);
			return false;
		}
		return true;
	}

	/**
	 * Reads the fields in writeObject's order; the first float is the format number and decides
	 * whether automation data follows.
	 */
	public boolean readObject(ReadInterface ri)
	{
		try
		{
			float ver = ri.readFloat();
			for (int i = 0; i < bandGains.length; i++)
				bandGains[i] = ri.readFloat();
			lowCrossover = ri.readFloat();
			highCrossover = ri.readFloat();
			// Data whose format number is 7 or lower holds no automation, so the automations keep
			// the values they already had.
			if (ver > 7.0f)
			{
				if (!lowShiftAutomation.read(ri))
					return false;
				if (!highShiftAutomation.read(ri))
					return false;
				if (!gain1Automation.read(ri))
					return false;
				if (!gain2Automation.read(ri))
					return false;
				if (!gain3Automation.read(ri))
					return false;
			}
		}
		catch (IOException e)
		{
			System.out.println(
					new LongArrayStringDecoder(new long[]{2713803721860765253L, 7910783371260089326L, -4542185994756693472L, 3049779813453416193L, -4507467854481991440L, -2352441508243818828L, 354759524817004718L}).toString()
					+ e);
			return false;
		}
		// The gains and crossovers are re-committed after loading, and the kernels rebuilt.
		for (int i = 0; i < bandGains.length; i++)
			committedGains[i] = bandGains[i];
		committedLowCrossover = lowCrossover;
		committedHighCrossover = highCrossover;
		reset();
		return true;
	}

	/**
	 * Prepares a new pass: the cleared flags force a kernel rebuild on the first apply, and the
	 * buffer drops blocks left from an earlier pass.
	 */
	public boolean startPlay()
	{
		crossoverDirty = false;
		gainsDirty = false;
		sampleBuffer.reset();
		for (int i = 0; i < lastGains.length; i ++)
			lastGains[i] = pendingGains[i] = 0.0f;
		for (int i = 0; i < lastCrossovers.length; i ++)
			lastCrossovers[i] = pendingCrossovers[i] = 0.0f;
		return true;
	}

	public void stopPlay() {}
	public boolean hasData()
	{
		// The buffer always keeps a block, so only a non-silent sample in it means a tail remains.
		return sampleBuffer.holdsSound();
	}

	public void setLanguage(String langCode)
	{
		language = langCode;
		resources.load(new LongArrayStringDecoder(new long[]{-8284629939247765734L, 5786427402464560170L, -6761224877507389157L}).toString(), language);
	}

	public int getNumAutomations()
	{
		return 5;
	}
	/**
	 * Index order matches getNumAutomations: 0 and 1 are the crossover shifts, 2 to 4 are the band
	 * gains, and any other index gives null.
	 */
	public Automation getAutomation(int i)
	{
		switch (i)
		{
			case 0:
				return lowShiftAutomation;
			case 1:
				return highShiftAutomation;
			case 2:
				return gain1Automation;
			case 3:
				return gain2Automation;
			case 4:
				return gain3Automation;
		}
		return null;
	}

	/**
	 * Rebuilds the three band kernels for crossovers shifted by the given deltas, clamped to their
	 * ranges, and resizes the arrays when the sample rate changes the length.
	 */
	private void updateCrossoverKernels(float sampleRate, float lowDelta, float highDelta)
	{
		// The length is about four periods of 200 Hz, sampleRate / 50, which is roughly 882 at
		// 44100 Hz; it is then made odd by adding one if even.
		kernelLength = (int)(4.0f / (200.0f / sampleRate));
		if (kernelLength % 2 != 1)
			++kernelLength;
		// allocate kernels
		if (lowKernel == null)
			lowKernel = new float[kernelLength];
		if (lowKernel.length != kernelLength)
			lowKernel = new float[kernelLength];
		if (midKernel == null)
			midKernel = new float[kernelLength];
		if (midKernel.length != kernelLength)
			midKernel = new float[kernelLength];
		if (highKernel == null)
			highKernel = new float[kernelLength];
		if (highKernel.length != kernelLength)
			highKernel = new float[kernelLength];
		// build kernels
		float lowF = Math.min(400.0f, Math.max(200.0f, lowCrossover + lowDelta));
		float highF = Math.min(6000.0f, Math.max(600.0f, highCrossover + highDelta));
		FilterMath.lowPassKernel(lowKernel, lowF, sampleRate);
		FilterMath.bandPassKernel(midKernel, lowF, highF, sampleRate);
		FilterMath.highPassKernel(highKernel, highF, sampleRate);
		// Marks the band kernels as built; the combined kernel still has to be rebuilt from them
		// by updateCombinedKernel.
		crossoverDirty = true;
	}

	/**
	 * Needs the band kernels from updateCrossoverKernels at the current kernelLength, because it
	 * reads them up to that length.
	 */
	private void updateCombinedKernel(float g0, float g1, float g2)
	{
		if (combinedKernel == null)
			combinedKernel = new float[kernelLength];
		else if (combinedKernel.length != kernelLength)
			combinedKernel = new float[kernelLength];
		for (int i = 0; i < kernelLength; i ++)
			combinedKernel[i] = 0.0f;

		float dB0, dB1, dB2;
		// Each band's offset is added to its stored dB gain and clamped, so a stored 15 dB plus an
		// offset of 10 gives 20 dB.
		dB0 = Math.min(MAX_GAIN, Math.max(-MAX_GAIN, bandGains[0] + g0));
		dB1 = Math.min(MAX_GAIN, Math.max(-MAX_GAIN, bandGains[1] + g1));
		dB2 = Math.min(MAX_GAIN, Math.max(-MAX_GAIN, bandGains[2] + g2));
		// Converts dB to a linear factor as 10^(dB/20); 6 dB gives about 1.995 and 0 dB gives 1.
		g0 = (float)Math.pow(10.0, dB0 / 20.0f);
		g1 = (float)Math.pow(10.0, dB1 / 20.0f);
		g2 = (float)Math.pow(10.0, dB2 / 20.0f);
		// Because the filters are linear, one convolution with the gain-weighted sum equals
		// filtering each band separately and adding the results.
		for (int i = 0; i < kernelLength; i ++)
			combinedKernel[i] += g0 * lowKernel[i] + g1 * midKernel[i]
					+ g2 * highKernel[i];
		gainsDirty = true;
	}


	/**
	 * Filters one interleaved block in place in data, using the automation values at time and
	 * writing only samples inside the selection from tIn to tOut; a negative tIn or tOut disables
	 * that limit.
	 */
	public boolean apply
	(
			int[] data,
			int[] output,
			int channels,
			int mode,
			float sampleRate,
			double time,
			double tIn,
			double tOut
	)
	{
		double timeStep = 1.0 / (sampleRate * channels);
		double t = time;
		float lowShift = 0.0f, highShift = 0.0f;
		float g0 = 0.0f, g1 = 0.0f, g2 = 0.0f;

		// First block after startPlay or reset: the kernels are built from the automation values
		// at the start of the block.
		if (!crossoverDirty)
		{
			if (lowShiftAutomation.getIsActive())
				lowShift = lowShiftAutomation.getValueAt(t);
			if (highShiftAutomation.getIsActive())
				highShift = highShiftAutomation.getValueAt(t);
			if (gain1Automation.getIsActive())
				g0 = gain1Automation.getValueAt(t);
			if (gain2Automation.getIsActive())
				g1 = gain2Automation.getValueAt(t);
			if (gain3Automation.getIsActive())
				g2 = gain3Automation.getValueAt(t);
			updateCrossoverKernels(sampleRate, lowShift, highShift);
			for (int i = 0; i < lastCrossovers.length; i ++)
				lastCrossovers[i] = pendingCrossovers[i];
		}
		if (!gainsDirty)
		{
			if (gain1Automation.getIsActive())
				g0 = gain1Automation.getValueAt(t);
			if (gain2Automation.getIsActive())
				g1 = gain2Automation.getValueAt(t);
			if (gain3Automation.getIsActive())
				g2 = gain3Automation.getValueAt(t);
			updateCombinedKernel(g0, g1, g2);
			for (int i = 0; i < lastGains.length; i ++)
				lastGains[i] = pendingGains[i];
		}

		// skip if we're outside selection range
		if (tIn >= 0.0 && time + (data.length * timeStep)
				+ combinedKernel.length / sampleRate < tIn)
			return true;
		// The block starts after the end of the selection, so nothing needs changing.
		if (tOut >= 0.0 && time > tOut)
			return true;

		// grow the buffer size to accommodate current kernel
		int kSize = (int)(4.0f / (200.0f / sampleRate));
		// Number of whole blocks that a kernel spans, with three more kept in reserve, so the
		// buffer can hold the history the convolution reaches back into.
		int bSize = (int)((float)kSize * channels / data.length);
		sampleBuffer.allocate(bSize + 3, data.length);
		sampleBuffer.push(data);
		// Index of the newest block, which is the one just pushed.
		int bufferOffset = -1 + sampleBuffer.available();
		// Starts the window kernelLength frames before the current block; with kernelLength 883,
		// two channels and 1024 samples per block, -1766 becomes 282 in the block two back.
		int dataOffset = -kernelLength * channels;
		// adjust buffer for kernel size
		while (dataOffset < 0)
		{
			dataOffset += data.length;
			--bufferOffset;
		}
		// pop off excess
		while (bufferOffset > 0)
		{
			// Drops one block per step until the window's starting block is at index 0.
			sampleBuffer.discard();
			--bufferOffset;
		}

		// apply
		for (int sampleIndex = 0; sampleIndex < data.length; sampleIndex += channels)
		{
			// Each frame spans channels samples, so the time per sample index is 1 / (sampleRate *
			// channels).
			t = time + sampleIndex * timeStep;
			boolean onsetFound = false;
			boolean gainDeltaFound = false;
			float lowShiftTo = 0.0f;
			float highShiftTo = 0.0f;
			float g0To = 0.0f;
			float g1To = 0.0f;
			float g2To = 0.0f;
			// if automated, factor in frequency shift
			if (lowShiftAutomation.getIsActive())
			{
				lowShiftTo = lowShiftAutomation.getValueAt(t);
				// Rebuilds only when the shifted crossover moves by more than 1.4% either way;
				// with lowCrossover 300 and a last shift of 0, a shift of 5 (ratio 1.0167)
				// triggers it but 4 (1.0133) does not.
				if (Math.abs((lowCrossover + lastCrossovers[0])
						/ (lowCrossover + lowShiftTo)) > 1.014 ||
						Math.abs((lowCrossover + lowShiftTo)
						/ (lowCrossover + lastCrossovers[0])) > 1.014)
					onsetFound = true;
			}
			if (highShiftAutomation.getIsActive())
			{
				highShiftTo = highShiftAutomation.getValueAt(t);
				if (Math.abs((highCrossover + lastCrossovers[1])
						/ (highCrossover + highShiftTo)) > 1.014 ||
						Math.abs((highCrossover + highShiftTo)
						/ (highCrossover + lastCrossovers[1])) > 1.014)
					onsetFound = true;
			}
			// if automated, check that gain changed
			if (gain1Automation.getIsActive())
			{
				g0To = gain1Automation.getValueAt(t);
				// Any exact change in a gain offset triggers a rebuild of the combined kernel,
				// which costs far less than rebuilding the crossovers.
				if (lastGains[0] != g0To)
					gainDeltaFound = true;
			}
			if (gain2Automation.getIsActive())
			{
				g1To = gain2Automation.getValueAt(t);
				if (lastGains[1] != g1To)
					gainDeltaFound = true;
			}
			if (gain3Automation.getIsActive())
			{
				g2To = gain3Automation.getValueAt(t);
				if (lastGains[2] != g2To)
					gainDeltaFound = true;
			}
			// if crossover onset found, update kernel to new settings
			if (onsetFound)
			{
				// The combined kernel must follow, because it is built from the band kernels that
				// were just replaced.
				updateCrossoverKernels(sampleRate, lowShiftTo, highShiftTo);
				updateCombinedKernel(g0To, g1To, g2To);
				lastCrossovers[0] = lowShiftTo;
				lastCrossovers[1] = highShiftTo;
				lastGains[0] = g0To;
				lastGains[1] = g1To;
				lastGains[2] = g2To;
			}
			if (gainDeltaFound)
			{
				updateCombinedKernel(g0To, g1To, g2To);
				lastGains[0] = g0To;
				lastGains[1] = g1To;
				lastGains[2] = g2To;
			}

			// move on to the next buffer when the current one is used up
			if (dataOffset >= data.length)
			{
				// The window start has passed the end of the current block, so it moves to offset
				// 0 of the next one.
				++bufferOffset;
				dataOffset = 0;
			}

			// convolve with kernel
			int outputVal = 0;
			int bIndex = bufferOffset;
			int dIndex = dataOffset;
			int[] buffer = null;
			// A block index outside the buffer leaves buffer null, so those taps add nothing, as
			// if the input were silent.
			if (bIndex >= 0 && bIndex < sampleBuffer.available())
				buffer = sampleBuffer.peek(bIndex);
			// left
			float valueL = 0.0f;
			float valueR = 0.0f;
			// Sums kernelLength frames forward from the window start, crossing into later blocks
			// as needed; for stereo the right sample sits one place after the left.
			for (int k = 0; k < kernelLength; k ++)
			{
				// at the end of a buffer, move on to the next one
				if (dIndex >= data.length)
				{
					++bIndex;
					dIndex = 0;
					if (bIndex >= 0)
						buffer = sampleBuffer.peek(bIndex);
				}
				if (buffer != null)
				{
					valueL += buffer[dIndex] * combinedKernel[k];
					if (channels > 1)
						valueR += buffer[dIndex + 1] * combinedKernel[k];
				}
				// one step in each array per loop
				dIndex += channels;
			}
			// Write the filtered value within the selection, fading in and
			// out at its edges.
			if (channels < 2 || mode == 0 || mode == 1)
			{
				// Mono is always written, while for stereo mode 0 writes both channels and mode 1
				// only the left; before tIn the sample stays unchanged.
				if (t < tIn)
				{
				}
				else if (t < tIn + 0.05)	// fade in
				{
					// Blends linearly from the original to the filtered sample over 0.05 s; 0.01 s
					// past tIn the filtered sample has weight 0.2.
					double fadeTo = (t - tIn) / 0.05;
					double fadeFrom = 1.0 - fadeTo;
					double sampleD = 0.0;
					sampleD += fadeFrom * data[sampleIndex];
					sampleD += fadeTo * valueL;
					if (sampleD < Integer.MIN_VALUE)
						sampleD = Integer.MIN_VALUE;
					else if (sampleD > Integer.MAX_VALUE)
						sampleD = Integer.MAX_VALUE;
					data[sampleIndex] = (int)sampleD;
				}
				else if (t < tOut - 0.05 || tOut < 0)
				{
					// Inside the selection, or with no end set, the filtered value is clamped to
					// the int range and stored.
					outputVal = (int)Math.min(Math.max(valueL,
							Integer.MIN_VALUE), Integer.MAX_VALUE);
					data[sampleIndex] = outputVal;
				}
				else if (t < tOut)
				{
					// Mirrors the fade-in, so the filtered weight falls to 0 at tOut; at or after
					// tOut the sample stays unchanged.
					double fadeTo = (tOut - t) / 0.05;
					double fadeFrom = 1.0 - fadeTo;
					double sampleD = 0.0;
					sampleD += fadeFrom * data[sampleIndex];
					sampleD += fadeTo * valueL;
					if (sampleD < Integer.MIN_VALUE)
						sampleD = Integer.MIN_VALUE;
					else if (sampleD > Integer.MAX_VALUE)
						sampleD = Integer.MAX_VALUE;
					data[sampleIndex] = (int)sampleD;
				}
			}
			// right
			if (channels > 1 && (mode == 0 || mode == 2))
			{
				// The right channel is written for stereo in mode 0 or mode 2, with the same fades
				// as the left.
				if (t < tIn)
				{
				}
				else if (t < tIn + 0.05)	// fade in
				{
					double fadeTo = (t - tIn) / 0.05;
					double fadeFrom = 1.0 - fadeTo;
					double sampleD = 0.0;
					sampleD += fadeFrom * data[sampleIndex + 1];
					sampleD += fadeTo * valueR;
					if (sampleD < Integer.MIN_VALUE)
						sampleD = Integer.MIN_VALUE;
					else if (sampleD > Integer.MAX_VALUE)
						sampleD = Integer.MAX_VALUE;
					data[sampleIndex + 1] = (int)sampleD;
				}
				else if (t < tOut - 0.05 || tOut < 0)
				{
					outputVal = (int)Math.min(Math.max(valueR,
							Integer.MIN_VALUE), Integer.MAX_VALUE);
					data[sampleIndex + 1] = outputVal;
				}
				else if (t < tOut)
				{
					double fadeTo = (tOut - t) / 0.05;
					double fadeFrom = 1.0 - fadeTo;
					double sampleD = 0.0;
					sampleD += fadeFrom * data[sampleIndex + 1];
					sampleD += fadeTo * valueR;
					if (sampleD < Integer.MIN_VALUE)
						sampleD = Integer.MIN_VALUE;
					else if (sampleD > Integer.MAX_VALUE)
						sampleD = Integer.MAX_VALUE;
					data[sampleIndex + 1] = (int)sampleD;
				}
			}

			// advance output offsets
			++dataOffset;
			// Together with the increment above this moves the window start one frame, that is
			// channels samples, in step with sampleIndex.
			dataOffset += channels - 1;
		}

		return true;
	}
}
