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
 * Infinite Impulse Response (IIR) band-stop filter.
 * <p>
 * Two frequencies, low and high, set the stopped band: <tt>low</tt> is its center
 * and <tt>high</tt> is its width.
 * The order, 2, 4, 6, or 8, sets the sharpness of the filter.
 * Every two orders make one fourth order section; the sections run in cascade.
 */
public class BandStopFilter extends Undo implements AutomationOwnerInterface, EffectInterface
{

	/** Filter mode; stored with the effect but not otherwise used. */
	private int mode = 0;

	/** The order of the filter: 2, 4, 6 or 8. */
	int order = 2;
	/** Center frequency (Hz) of the stopped band. */
	float low = 4000.0F;
	/** Width (Hz) of the stopped band. */
	float high = 2000.0F;
	/** If true the two frequencies move together, keeping their ratio. */
	boolean linked = false;

	/** Automation for changing low frequency. */
	private Automation low_automation;
	/** Automation for changing high frequency. */
	private Automation high_automation;

	/** The low frequency to go back to when an undo event is fired. */
	private transient float old_low;
	/** The high frequency to go back to when an undo event is fired. */
	private transient float old_high;
	/** Used during playback to check if the low frequency has automated significantly. */
	private transient float old_low_automation;
	/** Used during playback to check if the high frequency has automated significantly. */
	private transient float old_high_automation;
	/** True once the coefficients have been computed for this playback. */
	private transient boolean coefficients_ready = false;

	/** Numerator coefficients, one row per fourth order section. */
	private transient double[][] numerator;
	/** Denominator coefficients, one row per fourth order section. */
	private transient double[][] denominator;
	/** Numerator coefficients of the previous filter, used for the cross-fade. */
	private transient double[][] old_numerator;
	/** Denominator coefficients of the previous filter, used for the cross-fade. */
	private transient double[][] old_denominator;
	/** Last four inputs of each section, first channel. */
	private transient double[][] input_left;
	/** Last four outputs of each section, first channel. */
	private transient double[][] output_left;
	/** Last four inputs of each section, second channel. */
	private transient double[][] input_right;
	/** Last four outputs of each section, second channel. */
	private transient double[][] output_right;
	/** Last four inputs of each section of the previous filter, first channel. */
	private transient double[][] old_input_left;
	/** Last four outputs of each section of the previous filter, first channel. */
	private transient double[][] old_output_left;
	/** Last four inputs of each section of the previous filter, second channel. */
	private transient double[][] old_input_right;
	/** Last four outputs of each section of the previous filter, second channel. */
	private transient double[][] old_output_right;

	/** The language code for the localizer. */
	private transient String language = new LongArrayStringDecoder(new long[]{-6481627138822383546L, -4387448050672060813L}).toString();
	/** The localizer for translating text into the correct language. */
	transient Translator localizer = new Translator();

	/** True if the coefficients need to be recalculated. */
	private transient boolean coefficients_changed;
	/** Weight of the previous filter during a cross-fade; 1 when no cross-fade is running. */
	private transient float phase;

	/**
	 * Constructs the BandStopFilter object by setting up the localizer
	 * and initializing the Automation objects.
	 */
	public BandStopFilter()
	{
		localizer.load(new LongArrayStringDecoder(new long[]{808104424808769144L, 5636749096788061469L, -8628129254092032089L}).toString(), language);
		low_automation = new Automation();
		low_automation.setTitle(localizer.translate(new LongArrayStringDecoder(new long[]{-4394435590623512613L, -896292230079616516L,
				-1235144876465694162L, 7328516897343219246L}).toString()));
		low_automation.setMinimum(-20000.0F);
		low_automation.setMaximum(20000.0F);
		low_automation.setDisplayLabel("Hz");
		low_automation.setDisplayDecimals(0);
		high_automation = new Automation();
		high_automation.setTitle(localizer.translate(new LongArrayStringDecoder(new long[]{-2408311325151667060L, -5067462593251716108L,
				-3134969685068684606L}).toString()));
		high_automation.setMinimum(-20000.0F);
		high_automation.setMaximum(20000.0F);
		high_automation.setDisplayLabel("Hz");
		high_automation.setDisplayDecimals(0);
		// Four sections cover order 8, the maximum; each row holds five coefficients and four past
		// samples.
		numerator = new double[4][5];
		denominator = new double[4][5];
		old_numerator = new double[4][5];
		old_denominator = new double[4][5];
		input_left = new double[4][4];
		output_left = new double[4][4];
		input_right = new double[4][4];
		output_right = new double[4][4];
		old_input_left = new double[4][4];
		old_output_left = new double[4][4];
		old_input_right = new double[4][4];
		old_output_right = new double[4][4];
		for (int i = 0; i < 4; i++)
		{
			for (int j = 0; j < 4; j++)
			{
				input_left[i][j] = 0.;
				output_left[i][j] = 0.;
				input_right[i][j] = 0.;
				output_right[i][j] = 0.;
				old_input_left[i][j] = 0.;
				old_output_left[i][j] = 0.;
				old_input_right[i][j] = 0.;
				old_output_right[i][j] = 0.;
			}
		}
		old_low = low; old_high = high;
		old_low_automation = 0;
		old_high_automation = 0;
		coefficients_changed = false;
		// phase 1 means no cross-fade is running.
		phase = 1.0F;
	}

	/**
	 * Sets the order of the band-stop filter.
	 * @param order The desired order of the filter: 2, 4, 6 or 8.  Any other value is replaced by 2.
	 * @param undoable True if there is no mouse activity, this is needed only for undo events.
	 */
	public final void setOrder(int order, boolean undoable)
	{
		if (order != 2 && order != 4 && order != 6 && order != 8)
		{
			System.out.println(new LongArrayStringDecoder(new long[]{8070979116024517393L, 7411910626417551983L, 3426177374645099233L,
					-2580547784279972004L, -5532955941238866257L, -7354490606869008310L, 2545128617519269745L,
					-5149246094119036726L}).toString());
			order = 2;
		}
		// The undo event is fired while the old order is still set, so the undo records the value
		// to go back to.
		if (this.order != order && undoable) // do this before changing the order
			fireUndoEvent(new UndoEvent(this, localizer.translate(new LongArrayStringDecoder(new long[]{1897256642943541175L,
					2737121094775027779L, 1021480931725239839L, -2146088196985605940L}).toString())));
		if (this.order != order)
			coefficients_changed = true;
		this.order = order;
	}

	/**
	 * Sets the low frequency <tt>low</tt> for the dialog box.
	 * @param low The frequency in Hz.
	 * @param undoable True if there is no mouse activity nor keyboard activity, this is needed only for undo events.
	 */
	public final void setLowFreq(float low, boolean undoable)
	{
		if (low < 20.0F || low > 20000.0F)
			System.out.println(new LongArrayStringDecoder(new long[]{-7189098645629617112L, 1079366963940733542L, -2580181965830090165L,
					3139034632370360993L, -4476659012805335561L, -6922689725061936353L, -5153014674458315861L,
					-5658687349103503041L, -5037687298672327897L}).toString());
		low = Math.min(20000.0F, Math.max(20.0F, low));
		// Adjust the high frequency if the frequencies are linked
		if (linked)
		{
			// Keeps the ratio low/high. For example, low 4000 and high 2000 with a new low of 6000
			// give a high of 3000.
			high = low / (this.low / high);
			high = Math.min(Math.max(high, 20.0F), 20000.0F);
		}
		if (this.low != low)
			coefficients_changed = true;
		// old_low holds the value at the last undoable step. Changes made while dragging (not
		// undoable) do not fire events; the next undoable call records one step from old_low.
		if (old_low != low && undoable)
		{
			// The fields are set back to the old values so the undo event records the state before
			// the change; the new values are restored right after.
			this.low = old_low; // set them back to the old values so that the Undo can set them to the new values
			if (linked)
				high = old_high;
			fireUndoEvent(new UndoEvent(this, localizer.translate(new LongArrayStringDecoder(new long[]{2076834794919752885L,
					-5737402144285900169L, 5719303173517102304L, -4581897352677000200L}).toString())));
			// The linked high value is recomputed from the restored old pair, so it matches the
			// result of the first computation above.
			if (linked)
			{
				high = low / (this.low / high);
				high = Math.min(Math.max(high, 20.0F), 20000.0F);
				old_high = high;
			}
			old_low = low;
			// apply may have designed with the old values while the event was handled
			this.low = low;
			coefficients_changed = true;
		}
		this.low = low;
	}

	/**
	 * Sets the low frequency that an undo event goes back to.
	 * @param low The frequency in Hz.
	 */
	public final void setLowFreqState(float low)
	{
		if (low < 20.0F || low > 20000.0F)
			System.out.println(new LongArrayStringDecoder(new long[]{6544211222126806705L, 8609912932145598943L, -6515904514045572701L,
					-2594713534169067966L, -8789607843277529972L, -7425762635107223738L, 6099016045282593313L,
					96795206518149369L, 9050627233900724427L, -7235929426508029734L}).toString());
		old_low = Math.min(20000.0F, Math.max(20.0F, low));
	}

	/**
	 * Sets the high frequency <tt>high</tt> for the dialog box.
	 * @param high The frequency in Hz.
	 * @param undoable True if there is no mouse activity nor keyboard activity, this is needed only for undo events.
	 */
	public final void setHighFreq(float high, boolean undoable)
	{
		if (high < 20.0F || high > 20000.0F)
			System.out.println(new LongArrayStringDecoder(new long[]{-3884040995762050560L, -566585270653034394L, -2534191565131824602L,
					-3680306826395778192L, -5003509715116976065L, -7155856328449389555L, -7194791216261043346L,
					-4459985071214811067L}).toString());
		high = Math.min(20000.0F, Math.max(20.0F, high));
		if (linked)
		{
			// The linked low value keeps the ratio, scaled by the new high over the old high.
			low = high * (low / this.high);
			low = Math.max(Math.min(low, 20000.0F), 20.0F);
		}
		if (this.high != high)
			coefficients_changed = true;
		if (old_high != high && undoable)
		{
			// This mirrors setLowFreq: the event is fired with the old pair in place, then the new
			// values are put back.
			this.high = old_high; // set them back to the old values so that the Undo can set them to the new values
			if (linked)
				low = old_low;
			fireUndoEvent(new UndoEvent(this, localizer.translate(new LongArrayStringDecoder(new long[]{3334316264229327788L,
					-2231436677904341846L, -4274674565650616999L, 7970545361503889864L}).toString())));
			if (linked)
			{
				low = high * (low / this.high);
				low = Math.max(Math.min(low, 20000.0F), 20.0F);
				old_low = low;
			}
			old_high = high;
			// apply may have designed with the old values while the event was handled
			this.high = high;
			coefficients_changed = true;
		}
		this.high = high;
	}

	/**
	 * Sets the high frequency that an undo event goes back to.
	 * @param high The frequency in Hz.
	 */
	public final void setHighFreqState(float high)
	{
		if (high < 20.0F || high > 20000.0F)
			System.out.println(new LongArrayStringDecoder(new long[]{6022137535579594111L, 4764001451224338450L, 4062117943770392856L,
					8194689115910813506L, -3606257213933183770L, 3344909525453453205L, -6582779477762752004L,
					-2977038535809322252L, 7115802742168746766L}).toString());
		old_high = Math.min(20000.0F, Math.max(20.0F, high));
	}

	/**
	 * Sets <tt>linked</tt> to <tt>link</tt>.
	 * @param link True if the low and high frequency are linked.
	 */
	public final void setLinked(boolean link)
	{
		// The undo event is fired before the change, so it records the previous link state.
		fireUndoEvent(new UndoEvent(this, localizer.translate(new LongArrayStringDecoder(new long[]{-7500897055247005728L,
				3880079537565604254L, 6818592082371997444L, 2382276729141431269L}).toString())));
		linked = link;
	}

	/**
	 * Set this to false if a pack effect does not use the values from getData()
	 * during playback of a file or a region of a file.
	 * @return Returns false.
	 */
	public boolean allowsSideChaining()
	{
		return false;
	}

	/**
	 * Begins playback of the effect.
	 * @return True or false for success or failure to start playback.
	 */
	public boolean startPlay()
	{
		// Coefficients are rebuilt on the first apply call of each playback, and any cross-fade
		// left from a previous playback is dropped.
		coefficients_ready = false;
		coefficients_changed = false;
		phase = 1.0F;
		return true;
	}

	/**
	 * Ends playback of the effect.  It's not needed here but provided for generality.
	 */
	public void stopPlay() {}

	/**
	 * Tells the rest of the program whether or not there is data to show.
	 * @return Returns false since there's no calculated data.
	 */
	public boolean hasData()
	{
		return false;
	}

	/**
	 * Read the parameters from the input into the current class BandStopFilter.
	 * @param input The input to be read.
	 * @return Returns true or false depending on a successful read operation.
	 */
	public boolean readObject(ReadInterface input)
	{
		float version;
		try
		{
			version = input.readFloat();
			mode = input.readInt();
			order = input.readInt();
			low = input.readFloat();
			high = input.readFloat();
			// Older files do not store the link flag, and older still do not store automation. The
			// missing fields keep their current values.
			if (version > 5.03)
				linked = input.readBoolean();
			if (version > 8.9)
			{
				if (!low_automation.read(input)) return false;
				if (!high_automation.read(input)) return false;
			}
		}
		catch (IOException exc)
		{
			System.out.println(new LongArrayStringDecoder(new long[]{-1552186726437491966L, -1554263076282422793L, -3541152039010542024L,
					4057498995512252588L, -5274724703691708700L, -4935349173270307913L, 6815281760665713048L})
					.toString() + exc);
			return false;
		}
		// The undo baselines are resynchronized so the first undoable edit after loading starts
		// from the loaded values.
		old_low = low;
		old_high = high;
		return true;
	}

	/**
	 * Write the current class object BandStopFilter's parameters into the output.
	 * @param output The output to be written.
	 * @return Returns true if the method was successful, false otherwise.
	 */
	public boolean writeObject(WriteInterface output)
	{
		try
		{
			// Fields are written in the same order readObject reads them. Version 9.0 is above
			// both thresholds, so all fields are read back.
			output.writeFloat(9.0f); // version of the file format
			output.writeInt(mode);
			output.writeInt(order);
			output.writeFloat(low);
			output.writeFloat(high);
			output.writeBoolean(linked);
			if (!low_automation.save(output)) return false;
			if (!high_automation.save(output)) return false;
		}
		catch (IOException exc)
		{
			System.out.println(new LongArrayStringDecoder(new long[]{-3672235560981387912L, 497506066873169276L, -5632985089812600371L,
					4256060175433757326L, -3476273044326895797L, 3839372145519780476L, 3463604285406357947L})
					.toString() + exc);
			return false;
		}
		return true;
	}

	/**
	 * Sets the language code used when the user interface text needs to be translated.
	 * @param language The language of the localizer.
	 */
	public void setLanguage(String language)
	{
		this.language = language;
		localizer.load(new LongArrayStringDecoder(new long[]{-3519647686981747011L, 2436121687842387887L, -8729848645496411597L})
				.toString(), language);
	}

	/**
	 * Gets the number of automations in the filter: the low and high frequencies.
	 * @return Returns the number of automations in the filter.
	 */
	public int getNumAutomations()
	{
		return 2;
	}

	/**
	 * Gets the automation with index <tt>index</tt>.
	 * @param index Index into the list of two automations for the band-stop filter.
	 * The parameters are returned in the order low frequency, high frequency.
	 * @return Returns a reference to the automation for <tt>index</tt> within range, null otherwise.
	 */
	public Automation getAutomation(int index)
	{
		switch (index)
		{
			case 0: return low_automation;
			case 1: return high_automation;
		}
		return null;
	}

	/**
	 * Computes the coefficients of the fourth order sections for the current order,
	 * makes unused sections pass the signal through and clears the filter histories.
	 * @param sampling_frequency The sampling frequency in Hz.
	 * @param low_adjustment A number in Hz to add to the low frequency.
	 * @param high_adjustment A number in Hz to add to the high frequency.
	 */
	private void computeCoefficients(float sampling_frequency, float low_adjustment, float high_adjustment)
	{
		// Frequencies are offset by the automation values, then clamped to 20 Hz to 20 kHz again,
		// because automation can be negative.
		double low = Math.max(20.0F, Math.min(20000.0F, this.low + low_adjustment));
		double high = Math.max(20.0F, Math.min(20000.0F, this.high + high_adjustment));
		// pre-warped center frequency and bandwidth, both in radians
		double center = 2. * Math.tan(low * (2. * Math.PI) / sampling_frequency / 2.);
		// The width is not pre-warped: 2000 Hz at 44100 Hz gives 2π·2000/44100 ≈ 0.285 rad.
		double width = high * (2. * Math.PI) / sampling_frequency;
		for (int i = 0; i < order / 2; i++)
		{
			// cosine of the angle of this section's pole pair
			double pole_cos = Math.cos(Math.PI * (2. * (i + 1.) + order - 1.) / (2. * order));
			// All coefficients are divided by this value, so denominator[0] comes out as exactly
			// 1.
			double norm = 16. - width * 16. * pole_cos + 4. * (center * 2. * center + width * width)
					- width * 4. * center * center * pole_cos + center * center * center * center;
			numerator[i][0] = (16. + center * 8. * center + center * center * center * center) / norm;
			numerator[i][1] = (-64. + center * 4. * center * center * center) / norm;
			numerator[i][2] = (96. - center * 16. * center + center * 6. * center * center * center) / norm;
			numerator[i][3] = (-64. + center * 4. * center * center * center) / norm;
			numerator[i][4] = (16. + center * 8. * center + center * center * center * center) / norm;
			denominator[i][0] = 1.;
			denominator[i][1] = (-64. + width * 32. * pole_cos - width * 8. * center * center * pole_cos
					+ center * 4. * center * center * center) / norm;
			denominator[i][2] = (96. - 8. * (center * 2. * center + width * width)
					+ center * 6. * center * center * center) / norm;
			denominator[i][3] = (-64. - width * 32. * pole_cos + width * 8. * center * center * pole_cos
					+ center * 4. * center * center * center) / norm;
			denominator[i][4] = (16. + width * 16. * pole_cos + 4. * (center * 2. * center + width * width)
					+ width * 4. * center * center * pole_cos + center * center * center * center) / norm;
		}
		// remove old coefficients for any unused section; it passes the signal through
		for (int i = order / 2; i < 4; i++)
			for (int j = 0; j < 5; j++)
			{
				numerator[i][j] = (j == 0) ? 1. : 0.;
				denominator[i][j] = (j == 0) ? 1. : 0.;
			}
		// The histories are cleared because old samples do not match the new coefficients.
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
			{
				input_left[i][j] = 0.;
				output_left[i][j] = 0.;
				input_right[i][j] = 0.;
				output_right[i][j] = 0.;
			}
		coefficients_ready = true;
	}

	/**
	 * Applies the band-stop filter to a block of audio data.
	 * @param p_audio_block A reference to the array containing interleaved audio data, filtered in place.
	 * @param sel_block Not used by this effect.
	 * @param num_channels The number of channels in the data.
	 * @param channel_mode 0 to process both channels, 1 for the first channel only, 2 for the second only.
	 * @param sample_rate The sample rate in Hz.
	 * @param time The time in seconds corresponding to the 0th array index.
	 * @param start_time The time limit in seconds for modifying a sample
	 * or a negative value if no starting limit is imposed.
	 * @param end_time The time limit in seconds for modifying a sample
	 * or a negative value if no ending limit is imposed.
	 * @return Returns true.
	 */
	public boolean apply(
			final int[] p_audio_block, final int[] sel_block, int num_channels, int channel_mode, float sample_rate,
			double time, double start_time, double end_time)
	{
		// Time step per array element; index counts interleaved values, so with stereo at 44100 Hz
		// index 2 is 1/44100 s later than index 0.
		double delta_time = 1. / (sample_rate * num_channels);
		// The block is skipped only when it ends entirely before start_time or begins after
		// end_time; a block that straddles a limit is processed and the limit is applied per
		// sample below.
		if (start_time >= 0. && time + p_audio_block.length * delta_time < start_time)
			return true; // skip the effect if not in time range
		if (end_time >= 0. && time > end_time)
			return true; // skip the effect if not in time range
		float low_adjust = 0, high_adjust = 0;
		// The first block of a playback builds coefficients from the automation values at the
		// block's start time, so the first samples already use the automated frequencies.
		if (!coefficients_ready)
		{
			if (low_automation.getIsActive()) low_adjust = low_automation.getValueAt(time);
			if (high_automation.getIsActive()) high_adjust = high_automation.getValueAt(time);
			computeCoefficients(sample_rate, low_adjust, high_adjust);
		}
		double left = 0., old_left = 0., right = 0., old_right = 0.;
		for (int index = 0; index < p_audio_block.length; index += num_channels)
		{
			double sample_time = time + index * delta_time; // find the time of this data point
			float low_automated = 0.0F;
			if (low_automation.getIsActive()) low_automated = low_automation.getValueAt(sample_time);
			float high_automated = 0.0F;
			if (high_automation.getIsActive()) high_automated = high_automation.getValueAt(sample_time);
			// detect a significant change in the automated frequencies
			if (phase >= 1.0F && (Math.abs((low + old_low_automation) / (low + low_automated)) > 1.014
					|| Math.abs((low + low_automated) / (low + old_low_automation)) > 1.014
					|| Math.abs((high + high_automated) / (high + old_high_automation)) > 1.014
					|| Math.abs((high + old_high_automation) / (high + high_automated)) > 1.014))
			{
				coefficients_changed = true; // schedule filter coefficients to be regenerated
				// The reference values move only when a recompute is triggered, so slow drift
				// builds up until it passes the threshold instead of being lost step by step.
				old_low_automation = low_automated;
				old_high_automation = high_automated;
			}
			// A new filter starts only after any running cross-fade has finished, because there is
			// only one set of previous-filter buffers.
			if (coefficients_changed && phase >= 1.0F)
			{
				// keep the current filter for the cross-fade
				for (int i = 0; i < numerator.length; i++)
					for (int j = 0; j < numerator[i].length; j++)
					{
						old_numerator[i][j] = numerator[i][j];
						old_denominator[i][j] = denominator[i][j];
					}
				// The current histories become the previous filter's histories, so the outgoing
				// filter keeps running without a jump. The new filter starts from silence;
				// computeCoefficients clears these same arrays as well.
				for (int i = 0; i < 4; i++)
					for (int j = 0; j < 4; j++)
					{
						old_input_left[i][j] = input_left[i][j];
						old_output_left[i][j] = output_left[i][j];
						old_input_right[i][j] = input_right[i][j];
						old_output_right[i][j] = output_right[i][j];
						input_left[i][j] = 0.;
						output_left[i][j] = 0.;
						input_right[i][j] = 0.;
						output_right[i][j] = 0.;
					}
				computeCoefficients(sample_rate, low_automated, high_automated);
				coefficients_changed = false;
				// The cross-fade lasts 0.1 s. At 44100 Hz each sample lowers phase by 1/4410, so
				// phase goes from just under 1 to 0 in about 4410 samples.
				phase = 1.0F - 1.0F / (0.1F * sample_rate);
			}
			if (phase < 1.0F)
				phase -= 1.0F / (0.1F * sample_rate);
			// At the end of the fade phase returns to 1, which stops the previous filter and
			// allows the next change check.
			if (phase <= 0.0F)
				phase = 1.0F;

			// Run the sections in cascade; all four during a cross-fade, so the previous filter keeps
			// its own section count (unused sections pass the signal through)
			for (int section = 0; section < (phase < 1.0F ? 4 : order / 2); section++)
			{
				double stage_input;
				// The first section reads the raw sample. Every later section reads the newest
				// output of the section before it, which was stored a moment earlier in this same
				// loop pass.
				if (section == 0)
					stage_input = p_audio_block[index];
				else
					stage_input = output_left[section - 1][3];
				// Fourth order difference equation. numerator[k] multiplies the input delayed by k
				// samples and denominator[k] the output delayed by k; history index 3 is the
				// newest value and 0 the oldest.
				left = numerator[section][0] * stage_input + numerator[section][1] * input_left[section][3]
						+ numerator[section][2] * input_left[section][2] + numerator[section][3] * input_left[section][1]
						+ numerator[section][4] * input_left[section][0] - denominator[section][1] * output_left[section][3]
						- denominator[section][2] * output_left[section][2] - denominator[section][3] * output_left[section][1]
						- denominator[section][4] * output_left[section][0];
				// Shift the history by one. This must run after the output is computed, which
				// reads the unshifted history.
				input_left[section][0] = input_left[section][1];
				input_left[section][1] = input_left[section][2];
				input_left[section][2] = input_left[section][3];
				input_left[section][3] = stage_input;
				output_left[section][0] = output_left[section][1];
				output_left[section][1] = output_left[section][2];
				output_left[section][2] = output_left[section][3];
				output_left[section][3] = left;
				// The previous filter runs in parallel with its own histories only while a
				// cross-fade is active.
				if (phase < 1.0F && phase > 0.0F)
				{
					if (section == 0)
						stage_input = p_audio_block[index];
					else
						stage_input = old_output_left[section - 1][3];
					old_left = old_numerator[section][0] * stage_input + old_numerator[section][1] * old_input_left[section][3]
							+ old_numerator[section][2] * old_input_left[section][2]
							+ old_numerator[section][3] * old_input_left[section][1]
							+ old_numerator[section][4] * old_input_left[section][0]
							- old_denominator[section][1] * old_output_left[section][3]
							- old_denominator[section][2] * old_output_left[section][2]
							- old_denominator[section][3] * old_output_left[section][1]
							- old_denominator[section][4] * old_output_left[section][0];
					old_input_left[section][0] = old_input_left[section][1];
					old_input_left[section][1] = old_input_left[section][2];
					old_input_left[section][2] = old_input_left[section][3];
					old_input_left[section][3] = stage_input;
					old_output_left[section][0] = old_output_left[section][1];
					old_output_left[section][1] = old_output_left[section][2];
					old_output_left[section][2] = old_output_left[section][3];
					old_output_left[section][3] = old_left;
				}
				if (num_channels > 1)
				{
					if (section == 0)
						stage_input = p_audio_block[index + 1];
					else
						stage_input = output_right[section - 1][3];
					right = numerator[section][0] * stage_input + numerator[section][1] * input_right[section][3]
							+ numerator[section][2] * input_right[section][2] + numerator[section][3] * input_right[section][1]
							+ numerator[section][4] * input_right[section][0] - denominator[section][1] * output_right[section][3]
							- denominator[section][2] * output_right[section][2] - denominator[section][3] * output_right[section][1]
							- denominator[section][4] * output_right[section][0];
					input_right[section][0] = input_right[section][1];
					input_right[section][1] = input_right[section][2];
					input_right[section][2] = input_right[section][3];
					input_right[section][3] = stage_input;
					output_right[section][0] = output_right[section][1];
					output_right[section][1] = output_right[section][2];
					output_right[section][2] = output_right[section][3];
					output_right[section][3] = right;
				}
				if (num_channels > 1 && phase < 1.0F && phase > 0.0F)
				{
					if (section == 0)
						stage_input = p_audio_block[index + 1];
					else
						stage_input = old_output_right[section - 1][3];
					old_right = old_numerator[section][0] * stage_input + old_numerator[section][1] * old_input_right[section][3]
							+ old_numerator[section][2] * old_input_right[section][2]
							+ old_numerator[section][3] * old_input_right[section][1]
							+ old_numerator[section][4] * old_input_right[section][0]
							- old_denominator[section][1] * old_output_right[section][3]
							- old_denominator[section][2] * old_output_right[section][2]
							- old_denominator[section][3] * old_output_right[section][1]
							- old_denominator[section][4] * old_output_right[section][0];
					old_input_right[section][0] = old_input_right[section][1];
					old_input_right[section][1] = old_input_right[section][2];
					old_input_right[section][2] = old_input_right[section][3];
					old_input_right[section][3] = stage_input;
					old_output_right[section][0] = old_output_right[section][1];
					old_output_right[section][1] = old_output_right[section][2];
					old_output_right[section][2] = old_output_right[section][3];
					old_output_right[section][3] = old_right;
				}
			}
			// cross-fade from the previous filter to the new one
			if (phase < 1.0F && phase > 0.0F)
			{
				// phase weights the previous filter. Near the start of the fade the output is
				// almost all old filter, and near the end almost all new filter.
				left = phase * old_left + (1.0F - phase) * left;
				if (num_channels > 1)
					right = phase * old_right + (1.0F - phase) * right;
			}
			// first channel, faded in after start_time and out before end_time
			if ((num_channels < 2 || channel_mode == 0 || channel_mode == 1) && !(sample_time < start_time))
			{
				// The filtered signal fades in over 50 ms after start_time. At start_time + 0.025
				// the fade is 0.5, an even mix of dry and filtered.
				if (sample_time < start_time + 0.05)
				{
					double fade = (sample_time - start_time) / 0.05;
					// The mix is clamped to the int range before the cast, so a filter peak
					// saturates instead of wrapping.
					p_audio_block[index] = (int) Math.min(Math.max((1. - fade) * p_audio_block[index] + fade * left,
							(double) Integer.MIN_VALUE), (double) Integer.MAX_VALUE);
				}
				else if (!(sample_time < end_time - 0.05) && !(end_time < 0.))
				{
					if (sample_time < end_time)
					{
						double fade = (end_time - sample_time) / 0.05;
						p_audio_block[index] = (int) Math.min(Math.max((1. - fade) * p_audio_block[index] + fade * left,
								(double) Integer.MIN_VALUE), (double) Integer.MAX_VALUE);
					}
				}
				else
					p_audio_block[index] = (int) Math.min(Math.max(left, (double) Integer.MIN_VALUE),
							(double) Integer.MAX_VALUE);
			}
			// second channel
			if (num_channels > 1 && (channel_mode == 0 || channel_mode == 2) && !(sample_time < start_time))
			{
				if (sample_time < start_time + 0.05)
				{
					double fade = (sample_time - start_time) / 0.05;
					p_audio_block[index + 1] = (int) Math.min(Math.max((1. - fade) * p_audio_block[index + 1] + fade * right,
							(double) Integer.MIN_VALUE), (double) Integer.MAX_VALUE);
				}
				else if (!(sample_time < end_time - 0.05) && !(end_time < 0.))
				{
					if (sample_time < end_time)
					{
						double fade = (end_time - sample_time) / 0.05;
						p_audio_block[index + 1] = (int) Math.min(Math.max((1. - fade) * p_audio_block[index + 1] + fade * right,
								(double) Integer.MIN_VALUE), (double) Integer.MAX_VALUE);
					}
				}
				else
					p_audio_block[index + 1] = (int) Math.min(Math.max(right, (double) Integer.MIN_VALUE),
							(double) Integer.MAX_VALUE);
			}
		}
		return true;
	}

}
