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
 * A notch filter
 */
public class NotchFilter extends Undo implements AutomationOwnerInterface, EffectInterface {
	/**
	 * Center frequency
	 */
	float frequency;

	/**
	 * Width in Hz
	 */
	float width;

	/**
	 * Depth in Hz
	 */
	float depth;

	/**
	 * Link the included parameters
	 */
	
	boolean linked;
	
	/**
	 * Automations
	 */
	private Automation lowAutomation;
	private Automation highAutomation;

	/**
	 * Transient filter coefficients
	 */
	transient private float coefficients[] = null;

	/**
	 * Transient 'coefficients ready' flag
	 */
	transient boolean ready;

	/**
	 * Transient history buffer
	 */
	transient private IntRingBuffer history;

	/**
	 * Transient parameter values which the current coefficients are designed for
	 */
	transient private float	lastFrequency;
	transient private float	lastWidth;
	transient private float	lastDepth;
	transient private float	lastLowOffset;
	transient private float	lastHighOffset;

	/**
	 * Transient stored language for the current set of translations
	 */
	transient private String language;

	/**
	 * Transient translation object
	 */
	transient Translator settings;

	/**
	 * Class constructor
	 */
	public NotchFilter() {

		// Set some default values and initialise stuff
		frequency = 50.0f;
		width = 400.0f;
		depth = 20.0f;

		linked = false;
		ready = false;
		history = new IntRingBuffer();

		lastFrequency = this.frequency;
		lastWidth = this.width;
		lastDepth = this.depth;

		// Translation defaults
		language = new LongArrayStringDecoder(
			new long[] {
				-6481627138822383546L,
				-4387448050672060813L,
			}
		).toString();
		settings = new Translator();
		settings.load(new LongArrayStringDecoder(
			new long[] {
				-6512001680688545183L,
				8160776200305707745L,
				-760253553762757388L,
			}
		).toString(), language);

		// Set up the automations
		this.lowAutomation = new Automation();
		this.lowAutomation.setTitle(settings.translate(new LongArrayStringDecoder(
			new long[] {
				-2172973126406701286L,
				7371326822187772358L,
				-3353080078608410685L,
				5911490208680415919L,
			}
		).toString()));
		this.lowAutomation.setMinimum(-20000.0f);
		this.lowAutomation.setMaximum(20000.0f);
		this.lowAutomation.setDisplayLabel("Hz");
		this.lowAutomation.setDisplayDecimals(0);

		this.highAutomation = new Automation();
		this.highAutomation.setTitle(settings.translate(new LongArrayStringDecoder(
			new long[] {
				-8273876699145980365L,
				-1438228987360537331L,
				7913754011904412754L,
				-2201556560785941786L,
			}
		).toString()));
		this.highAutomation.setMinimum(-20000.0f);
		this.highAutomation.setMaximum(20000.0f);
		this.highAutomation.setDisplayLabel("Hz");
		this.highAutomation.setDisplayDecimals(0);

		// Initialise the transients for the automation values
		this.lastLowOffset = 0.0f;
		this.lastHighOffset = 0.0f;
	}

	/**
	 * Center frequency
	 *
	 * @param	value
	 *			Target frequency in Hz
	 * @param	allowUndo
	 *			'allow undo' flag
	 */
	public final void setFrequency(float value, boolean allowUndo) {
		if ((value < 20.0f) || (value > 20000.0f)) {
			System.out.println(new LongArrayStringDecoder(
				new long[] {
					-5565192784929982653L,
					8741502669325538594L,
					24529222211145944L,
					-5087066385207099498L,
					126754316758328949L,
					-4984718470804908639L,
					-1384235358837220393L,
					3582209441045831088L,
				}
			).toString());
		}
		float newFrequency = Math.min(20000.0f, Math.max(20.0f, value));

		// Add computed offsets to the parameters if the link flag is true
		if (linked) {
			// When linked, width and depth scale by the same ratio as the frequency, e.g. going
			// from 50 to 100 Hz doubles the width from 400 to 800, then it is clamped to
			// 20..20000.
			this.width = (this.width * newFrequency) / this.frequency;
			this.width = Math.min(Math.max(this.width, 20.0f), 20000.0f);

			this.depth = (this.depth * newFrequency) / this.frequency;
			this.depth = Math.min(Math.max(this.depth, 20.0f), 20000.0f);
		}

		// Assign the new frequency value
		this.frequency = newFrequency;

		// Only generate undo events and change the stored parameter values
		// if the allowUndo flag is true and if the 'before' and 'after' values are different
		if ((newFrequency != this.lastFrequency) && allowUndo) {

			// First restore the 'before' parameter values ...
			this.frequency = this.lastFrequency;
			if (linked) {
				this.depth = this.lastDepth;
				this.width = this.lastWidth;
			}

			// ... then create the undo event
			fireUndoEvent(new UndoEvent(this, this.settings.translate(new
				LongArrayStringDecoder(
					new long[] {
						2474612847685613741L,
						1073229289370501198L,
						802766085014208656L,
						6492102959640346733L,
						-1996049495891232295L,
					}
				).toString())));

			// Then, add computed offsets to the parameters if the link flag is true
			// This actually applies the effects of the parameter change made at the start of
			// this procedure
			if (this.linked) {
				// this.frequency still holds the old frequency here, so the ratio is new over old,
				// the same as in the first scaling.
				this.width = (this.width * newFrequency) / this.frequency;
				this.width = Math.min(Math.max(this.width, 20.0f), 20000.0f);

				this.depth = (this.depth * newFrequency) / this.frequency;
				this.depth = Math.min(Math.max(this.depth, 20.0f), 20000.0f);

				// Start stuff running from the new base values
				this.lastDepth = this.depth;
				this.lastWidth = this.width;
			}

			// Make the new frequency value the current frequency
			this.frequency = newFrequency;

			// ... and update the 'before' value
			this.lastFrequency = this.frequency;
		}
	}

	/**
	 * Set the frequency 'before' state
	 *
	 * @param	value
	 *			Target frequency in Hz
	 */
	public final void setFrequencyBase(float value) {
		if ((value < 20.0f) || (value > 20000.0f)) {
			System.out.println(new LongArrayStringDecoder(
				new long[] {
					-1136994826985978006L,
					-9057066724978311076L,
					8466117218314986556L,
					1122803992997497042L,
					-8195600784611482615L,
					1314541974031949948L,
					-6297764922639334665L,
					-3602861901706405800L,
					-4581956641785232818L,
				}
			).toString());
		}
		// Only the 'before' value is set; the current frequency and the undo state are left alone.
		this.lastFrequency = Math.min(20000.0f, Math.max(20.0f, value));
	}

	/**
	 * Width of the notch
	 *
	 * @param	value
	 *			Target width in Hz
	 * @param	allowUndo
	 *			'allow undo' flag
	 */
	public final void setWidth(float value, boolean allowUndo) {
		if ((value < 20.0f) || (value > 20000.0f)) {
			System.out.println(new LongArrayStringDecoder(
				new long[] {
					-5743725570435730640L,
					-2821011140425122810L,
					440364974816435928L,
					-345087332829405680L,
					-5553427638170912636L,
					-7154693486900107261L,
					-5990397823968778332L,
					-7209636684087432868L,
				}
			).toString());
		}
		float newWidth = Math.min(20000.0f, Math.max(20.0f, value));

		// Add computed offsets to the parameters if the link flag is true
		if (this.linked) {
			// Linked scaling by the width ratio; the divisor is the current width, which is always
			// at least 20 once clamped.
			this.frequency = (this.frequency * newWidth) / this.width;
			this.frequency = Math.min(Math.max(this.frequency, 20.0f), 20000.0f);

			this.depth = (this.depth * newWidth) / this.width;
			this.depth = Math.min(Math.max(this.depth, 20.0f), 20000.0f);
		}

		// Assign the new width value
		this.width = newWidth;

		// Only generate undo events and change the stored parameter values
		// if the allowUndo flag is true and if the 'before' and 'after' values are different
		if ((newWidth != this.lastWidth) && allowUndo) {

			// First restore the 'before' parameter values
			this.width = this.lastWidth;
			if (this.linked) {
				this.depth = this.lastDepth;
				this.frequency = this.lastFrequency;
			}

			// Then create the undo event
			fireUndoEvent(new UndoEvent(this, this.settings.translate(new LongArrayStringDecoder(
				new long[] {
					6514501233582730879L,
					-5378912685019224766L,
					-2789448655100992831L,
					698884676915343737L,
					-4027717592612031434L,
				}
			).toString())));

			// Then, add computed offsets to the parameters if the link flag is true
			// This actually applies the effects of the parameter change made at the start of
			// this procedure
			if (this.linked) {
				// this.width holds lastWidth here, so the scale ratio is newWidth / lastWidth.
				this.frequency = (this.frequency * newWidth) / this.width;
				this.frequency = Math.min(Math.max(this.frequency, 20.0f), 20000.0f);

				this.depth = (this.depth * newWidth) / this.width;
				this.depth = Math.min(Math.max(this.depth, 20.0f), 20000.0f);

				// Start stuff running from the new base values
				this.lastDepth = this.depth;
				this.lastFrequency = this.frequency;
			}

			// Make the new width value the current width
			this.width = newWidth;

			// ... and update the 'before' value
			this.lastWidth = this.width;
		}
	}

	/**
	 * Set the width 'before' state
	 *
	 * @param	value
	 *			Target width in Hz
	 */
	public final void setWidthBase(float value) {
		if ((value < 20.0f) || (value > 20000.0f)) {
			System.out.println(new LongArrayStringDecoder(
				new long[] {
					-8106886865925209924L,
					5311577396189856002L,
					-7371862880508877374L,
					-4212948901830649890L,
					-8639869217522405473L,
					1919030732446623645L,
					-4162301593811947787L,
					-3713767169204965723L,
					2675787830593922897L,
				}
			).toString());
		}
		this.lastWidth = Math.min(20000.0f, Math.max(20.0f, value));
	}

	/**
	 * Depth of the notch
	 *
	 * @param	value
	 *			Target depth in Hz
	 * @param	allowUndo
	 *			'allow undo' flag
	 */
	public final void setDepth(float value, boolean allowUndo) {
		if ((value < 20.0f) || (value > 20000.0f)) {
			System.out.println(new LongArrayStringDecoder(
				new long[] {
					-6244769156885441544L,
					1307706922751177384L,
					-2533518770530093426L,
					8858305282337274743L,
					-2115828756459144734L,
					-4189765503342195240L,
					4926620953264360589L,
				}
			).toString());
		}
		float newDepth = Math.min(20000.0f, Math.max(20.0f, value));

		// Add computed offsets to the parameters if the link flag is true
		if (this.linked) {
			// Linked scaling by the depth ratio, the same as for frequency and width.
			this.width = (this.width * newDepth) / this.depth;
			this.width = Math.min(Math.max(this.width, 20.0f), 20000.0f);

			this.frequency = (this.frequency * newDepth) / this.depth;
			this.frequency = Math.min(Math.max(this.frequency, 20.0f), 20000.0f);
		}

		// Assign the new depth value
		this.depth = newDepth;

		// Only generate undo events and change the stored parameter values
		// if the allowUndo flag is true and if the 'before' and 'after' values are different
		if ((newDepth != this.lastDepth) && allowUndo) {

			// First restore the 'before' parameter values
			this.depth = this.lastDepth;
			if (this.linked) {
				this.frequency = this.lastFrequency;
				this.width = this.lastWidth;
			}

			// Then create the undo event
			fireUndoEvent(new UndoEvent(this, this.settings.translate(new LongArrayStringDecoder(
				new long[] {
					-8304670702535537610L,
					3279057727572551054L,
					5728453580335644882L,
					-5609119627945089393L,
				}
			).toString())));

			// Then, add computed offsets to the parameters if the link flag is true
			// This actually applies the effects of the parameter change made at the start of
			// this procedure
			if (this.linked) {
				// this.depth holds lastDepth here, so the ratio is newDepth / lastDepth.
				this.width = (this.width * newDepth) / this.depth;
				this.width = Math.min(Math.max(this.width, 20.0f), 20000.0f);

				this.frequency = (this.frequency * newDepth) / this.depth;
				this.frequency = Math.min(Math.max(this.frequency, 20.0f), 20000.0f);

				// Start stuff running from the new base values
				this.lastWidth = this.width;
				this.lastFrequency = this.frequency;
			}

			// Make the new depth value the current depth
			this.depth = newDepth;

			// ... and update the 'before' value
			this.lastDepth = this.depth;
		}
	}

	/**
	 * Set the depth 'before' state
	 *
	 * @param	value
	 *			Target depth in Hz
	 */
	public final void setDepthBase(float value) {
		if ((value < 20.0f) || (value > 20000.0f)) {
			System.out.println(new LongArrayStringDecoder(
				new long[] {
					6035941809365073321L,
					5764396720003157854L,
					-2101151208324689249L,
					7244922171108027568L,
					5742238501736822883L,
					5910668459911257674L,
					-3596663012522828113L,
					-8777293560040262568L,
				}
			).toString());
		}
		this.lastDepth = Math.min(20000.0f, Math.max(20.0f, value));
	}

	/**
	 * Link parameters
	 *
	 * @param	value
	 *			Boolean link state value
	 */
	public final void setLinked(boolean value) {
		// The undo event is fired before the flag changes so that it records the earlier link
		// state.
		fireUndoEvent(new UndoEvent(this, this.settings.translate(new LongArrayStringDecoder(
			new long[] {
				-3065636289809216097L,
				6000160514263999655L,
				-8826827243543069404L,
				1655675375816505108L,
			}
		).toString())));
		this.linked = value;
	}

	/**
	 * Calculate filter 'quality'
	 *
	 * @return filter quality
	 */
	public final float getQuality() {
		// Evaluates as frequency / (depth + width / 2); the defaults give 50 / 220, about 0.227.
		return this.frequency / (this.depth + 2.0f * this.width / 4.0f);

	}

	/**
	 * Side chain allowance flag (overridden)
	 *
	 * @return side chaining allowance
	 */
	public boolean allowsSideChaining() {
		return false;
	}

	/**
	 *  Serialise the effect into the provided stream
	 *
	 * @param	output
	 *			WriteInterface instance for the output stream
	 *
	 * @return boolean true if successful
	 */
	public boolean writeObject(WriteInterface output) {
		try {
			// Format version marker; readObject reads the automations only when the version is
			// above 3.
			output.writeFloat(9.0f);
			output.writeFloat(this.frequency);
			output.writeFloat(this.width);
			output.writeFloat(this.depth);
			output.writeBoolean(this.linked);
			if (!this.lowAutomation.save(output)) {
				return false;
			}
			if (!this.highAutomation.save(output)) {
				return false;
			}
			return true;
		}
		catch (IOException exception) {
			System.out.println(new LongArrayStringDecoder(
				new long[] {
					-6819271904193901307L,
					7715181975953473349L,
					6638810978904285301L,
					-2376452631415696546L,
					1981029826524424960L,
					-3074705596925393892L,
				}
			).toString() + exception);
			return false;
		}
	}

	/**
	 * Serialise the effect from the provided stream
	 *
	 * @param	input
	 *			ReadInterface instance for the input stream
	 *
	 * @return boolean true if successful
	 */
	public boolean readObject(ReadInterface input) {
		float version = 0;
		try {
			version = input.readFloat();
			this.frequency = input.readFloat();
			this.width = input.readFloat();
			this.depth = input.readFloat();
			this.linked = input.readBoolean();
			// Streams with version 3 or lower carry no automation data, so the automations keep
			// their current settings.
			if (version > 3.0f) {
				if (!this.lowAutomation.read(input)) {
					return false;
				}
				if (!this.highAutomation.read(input)) {
					return false;
				}
			}
		}
		catch (IOException exception) {
			System.out.println(new LongArrayStringDecoder(
				new long[] {
					4664679489452891173L,
					5720169968659400438L,
					-3940300435515084634L,
					2914149357489950375L,
					4692755468925932310L,
					-1373353198087543811L,
				}
			).toString() + exception);
			return false;
		}
		// Loaded values are clamped to the same 20..20000 range the setters enforce, so a design
		// never divides by a zero width.
		this.frequency = Math.min(Math.max(this.frequency, 20.0f), 20000.0f);
		this.depth = Math.min(Math.max(this.depth, 20.0f), 20000.0f);
		this.width = Math.min(Math.max(this.width, 20.0f), 20000.0f);

		// The 'before' values follow the loaded state so the next setter call compares against it.
		this.lastFrequency = this.frequency;
		this.lastWidth = this.width;
		this.lastDepth = this.depth;

		return true;
	}

	/**
	 * Get ready for output
	 *
	 * @return boolean true if the effect is ready
	 */
	public boolean startPlay() {

		// Clear the history
		this.history.reset();

		// Force coefficient update
		this.ready = false;
		return true;
	}

	/**
	 * Stop output - overridden
	 */
	public void stopPlay() {
	}

	/**
	 * Filter tail query
	 *
	 * @return true while the history still holds a non-silent sample
	 */
	public boolean hasData() {

		// The history always keeps a buffer, so only a non-silent sample in it means a tail remains
		return this.history.holdsSound();
	}

	/**
	 * Language setter
	 *
	 * @param	language
	 *			String specifying the desired language
	 */
	public void setLanguage(String language) {
		this.language = language;
		this.settings.load(new LongArrayStringDecoder(
			new long[] {
				-6512001680688545183L,
				8160776200305707745L,
				-760253553762757388L,
			}
		).toString(), this.language);
	}

	/**
	 * Get the number of automations
	 *
	 * @return number of automations
	 */
	public int getNumAutomations() {
		return 2;
	}

	/**
	 * Get a specified automation
	 *
	 * @param	index
	 *			Index of the desired automation
	 *
	 * @return Automation specified by 'index'
	 */
	public Automation getAutomation(int index) {
		switch (index) {
			case 0: {
				return this.lowAutomation;
			}
			case 1: {
				return this.highAutomation;
			}
			// Indices other than 0 and 1 give null, matching getNumAutomations returning 2.
			default: {
				return null;
			}
		}
	}

	/**
	 * Design the filter from the current parameter values
	 *
	 * @param	sampleRate
	 *			The sample rate of the data to be filtered
	 * @param	lowOffset
	 *			An offset to apply to the frequency
	 * @param	highOffset
	 *			An offset to apply to the depth
	 */
	private void updateCoefficients(float sampleRate, float lowOffset, float highOffset) {

		// Get the number of filter taps from the width and sample rate, made odd
		int numTaps = (int) (4.0f / (this.width / sampleRate));
		if (numTaps % 2 != 1) {
			++numTaps;
		}

		// Allocate some coefficient memory if it is currently unallocated
		if (coefficients == null) {
			coefficients = new float[numTaps];
		}

		// Reallocate the coefficient memory if the previous allocation has a different size
		if (coefficients.length != numTaps) {
			coefficients = new float[numTaps];
		}

		// Calculate the low frequency and high frequency edges
		float centre = Math.min(20000.0f, Math.max(20.0f, this.frequency + lowOffset));
		float depthHz = Math.min(20000.0f, Math.max(20.0f, this.depth + highOffset));
		// Band edges are the centre plus or minus width / 2.7 plus half the depth; with the
		// defaults of 50, 400 and 20 this gives about -108 and 208, clamped to 20 and 208.
		float fL = centre - (this.width / 2.7f) - (depthHz / 2.0f);
		float fH = centre + (this.width / 2.7f) + (depthHz / 2.0f);
		fL = Math.min(Math.max(20.0f, fL), 20000.0f);
		fH = Math.min(Math.max(20.0f, fH), 20000.0f);

		// Design the notch
		FilterMath.designNotch(coefficients, fL, fH, sampleRate);

		ready = true;
	}

	/**
	 * Apply the effect
	 *
	 * @param	buffer
	 *			An array of int containing the interleaved PCM audio samples
	 * @param	sideChain
	 *			Side chain data (unused)
	 * @param	numChannels
	 *			Number of interleaved channels in 'buffer' (1=mono, 2=stereo)
	 * @param	activeChannel
	 *			Controls which channel(s) are processed (0=both, 1=left, 2=right)
	 * @param	sampleRate
	 *			The sample rate in Hz of the buffer data
	 * @param	startTime
	 *			The start time in seconds of the provided data
	 * @param	fadeIn
	 *			Start time of the fade-in section at the start of the selection
	 * @param	fadeOut
	 *			End time of the fade-out section of the selection
	 *
	 * @return boolean true if everything was done; false indicates an error
	 */
	public boolean apply(int[] buffer, int[] sideChain, int numChannels, int activeChannel, float sampleRate, double startTime, double fadeIn, double fadeOut) {

		// Set up some convenient constants
		final double dt = 1.0 / (sampleRate * numChannels);
		final double fadeTime = 0.05;

		// Calculate the sample start time
		double t = startTime;

		// Automation offsets at the start of the buffer
		float offsetFrequency = 0.0f;
		float offsetWidth = 0.0f;

		// Design the coefficients if they are not ready
		if (!this.ready) {
			if (this.lowAutomation.getIsActive()) {
				offsetFrequency = this.lowAutomation.getValueAt(t);
			}
			if (this.highAutomation.getIsActive()) {
				offsetWidth = this.highAutomation.getValueAt(t);
			}
			this.updateCoefficients(sampleRate, offsetFrequency, offsetWidth);
			this.lastLowOffset = offsetFrequency;
			this.lastHighOffset = offsetWidth;
		}

		// Check here whether filter is within time range to be applied
		// If not then filter should not be applied
		if (fadeIn >= 0 && (startTime + buffer.length * dt + coefficients.length / sampleRate) < fadeIn ) {
			return true;
		}
		// Check here whether filter is within time range to be applied
		// if not then filter should not be applied
		if (fadeOut >= 0 && startTime > fadeOut) {
			return true;
		}

		// Load the history buffer ... enough to cope with the largest filter
		int historySize = (int) ((float) ((int) (4.0f / (20.0f / sampleRate))) * numChannels / buffer.length) + 3;
		this.history.allocate(historySize, buffer.length);
		this.history.push(buffer);

		// Discard history past where we will need it
		int row = this.history.available() - 1;
		// Step back from the newest row by the filter length in interleaved samples, crossing
		// whole buffers, so that row and col point at the first sample the first output needs.
		int col = -coefficients.length * numChannels;
		while (col < 0) {
			col += buffer.length;
			--row;
		}
		// Rows older than the computed start row are dropped; afterwards row is at most 0, and a
		// negative row means there is not yet enough history.
		while (row > 0) {
			this.history.discard();
			--row;
		}

		// Work through the buffer
		for (int srcIndex = 0; srcIndex < buffer.length; srcIndex += numChannels) {

			// Calculate the current time
			t = startTime + (double) srcIndex * dt;

			// Get the frequency automation value
			float deltaOffsetFrequency = 0.0f;
			if (this.lowAutomation.getIsActive()) {
				deltaOffsetFrequency = this.lowAutomation.getValueAt(t);
			}

			// Get the depth automation value
			float deltaOffsetWidth = 0.0f;
			if (this.highAutomation.getIsActive()) {
				deltaOffsetWidth = this.highAutomation.getValueAt(t);
			}

			// If the automated frequency or depth has changed by a factor of more than 1.014
			// then update the coefficients
			if ((Math.abs((this.frequency + this.lastLowOffset) / (this.frequency + deltaOffsetFrequency)) > 1.014) ||
				(Math.abs((this.frequency + deltaOffsetFrequency) / (this.frequency + this.lastLowOffset)) > 1.014) ||
				(Math.abs((this.depth + deltaOffsetWidth) / (this.depth + this.lastHighOffset)) > 1.014) ||
				(Math.abs((this.depth + this.lastHighOffset) / (this.depth + deltaOffsetWidth)) > 1.014)) {
				// lastLowOffset and lastHighOffset are not updated here, so the comparison stays
				// against the offsets of the last design made in the block above.
				this.updateCoefficients(sampleRate, deltaOffsetFrequency, deltaOffsetWidth);
			}

			if (col >= buffer.length) {
				++row;
				col = 0;
			}
			int sampleRow = row;
			int shift = col;
			int[] sample = null;
			// While row is below zero, sample stays null and the taps that fall before the start
			// of the history add nothing, which acts as zero padding.
			if ((row >= 0) && (row < this.history.available())) {
				sample = this.history.peek(row);
			}

			// Multiply-and-accumulate with history G() (left) and H() (right)
			float accG = 0.0f;
			float accH = 0.0f;
			for (int tap = 0; tap < this.coefficients.length; ++tap) {
				// Taps walk forward across buffer boundaries into the next history row; shift
				// advances by numChannels so that interleaved channels stay aligned.
				if (shift >= buffer.length) {
					++sampleRow;
					shift = 0;
					if (sampleRow >= 0) {
						sample = this.history.peek(sampleRow);
					}
				}
				if (sample != null) {
					accG += ((float) sample[shift]) * coefficients[tap];
					if (numChannels > 1) {
						// The right channel is read at shift + 1, so this assumes that numChannels
						// is at least 2 whenever accH is used.
						accH += ((float) sample[shift + 1 ]) * coefficients[tap];
					}
				}
				shift += numChannels;
			}

			// Update the G() channel
			if ((numChannels <= 1) || (activeChannel == 0) || (activeChannel == 1)) {
				if (t < fadeIn) {

					// Before the selection, so don't do anything
				}
				else if (t < (fadeIn + fadeTime)) {

					// Near the start of the selection, do a fade-in
					double frac = (t - fadeIn) / fadeTime;
					// Fade-in blends from dry to filtered over fadeTime; the result is clamped to
					// the int range before the cast to avoid wraparound.
					buffer[srcIndex] = (int) Math.min(Math.max((1.0 - frac) * (double) buffer[srcIndex] + frac * (double) accG, Integer.MIN_VALUE), Integer.MAX_VALUE);
				}
				else if ((t < (fadeOut - fadeTime)) || (fadeOut < 0.0)) {

					// Inside the selection, apply effect with full depth
					buffer[srcIndex] = (int) Math.min(Math.max(accG, -2147483648.0f), 2147483647.0f);
				}
				else if (t < fadeOut) {

					// Near the end of the selection, do a fade-out
					double frac = (fadeOut - t) / fadeTime;
					// During fade-out frac goes from 1 to 0, moving from filtered back to dry as t
					// approaches fadeOut.
					buffer[srcIndex] = (int) Math.min(Math.max((1.0 - frac) * (double) buffer[srcIndex] + frac * (double) accG, Integer.MIN_VALUE), Integer.MAX_VALUE);
				}
			}

			// Update the H() channel, if present
			if ((numChannels > 1) && ((activeChannel == 0) || (activeChannel == 2))) {
				if (t < fadeIn) {

					// Before the selection, so don't do anything
				}
				else if (t < fadeIn + fadeTime) {

					// Near the start of the selection, do a fade-in
					double frac = (t - fadeIn) / fadeTime;
					buffer[srcIndex + 1] = (int) Math.min(Math.max((1.0 - frac) * (double) buffer[srcIndex + 1] + frac * (double) accH, Integer.MIN_VALUE), Integer.MAX_VALUE);
				}
				else if ((t < fadeOut - fadeTime) || (fadeOut < 0.0)) {

					// Inside the selection, apply effect with full depth
					buffer[srcIndex + 1] = (int) Math.min(Math.max(accH, -2147483648.0f), 2147483647.0f);
				}
				else if (t < fadeOut) {

					// Near the end of the selection, do a fade-out
					double frac = (fadeOut - t) / fadeTime;
					buffer[srcIndex + 1] = (int) Math.min(Math.max((1.0 - frac) * (double) buffer[srcIndex + 1] + frac * (double) accH, Integer.MIN_VALUE), Integer.MAX_VALUE);
				}
			}
			col += numChannels;
		}

		return true;
	}
}
