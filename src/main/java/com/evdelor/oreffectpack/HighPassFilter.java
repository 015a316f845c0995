/*
 * Applies a high-pass effect to interleaved integer sample buffers, using up to four cascaded
 * biquad sections designed with the bilinear transform. The setters change order or cutoff, fire
 * undo events and flag a redesign. One automation lane adds an offset to the cutoff. For each
 * frame, apply redesigns the filter when that flag is set or the automated cutoff has moved far
 * enough, then crossfades from the previous filter's output to the new one while both run side by
 * side. Output is written only inside the selection, with 0.05 s ramps at its edges; readObject
 * and writeObject persist mode, order, cutoff and automation.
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

public class HighPassFilter extends Undo implements AutomationOwnerInterface, EffectInterface
{
	private int mode = 0;
	/**
	 * Filter order: 2, 4, 6 or 8, giving order/2 biquad sections, which fits the four rows of each
	 * coefficient and history array.
	 */
	int order = 2;
	/**
	 * Base cutoff in Hz, kept in 20..20000 by setCutoff.
	 */
	float cutoff = 2000.0f;
	private Automation cutoffAutomation;
	/**
	 * Cutoff that the last undo event was fired for, so that several silent setCutoff calls can be
	 * recorded as one undoable change.
	 */
	transient float savedCutoff;
	/**
	 * Automation offset the current coefficients were designed for, used as the reference for the
	 * 1.4% change test in apply.
	 */
	private transient float lastAutomationValue;
	private transient boolean coefficientsReady = false;
	/**
	 * Per section: numerator b0, b1, b2 and denominator 1, a1, a2.
	 */
	private transient double[][] numCoeffs = new double[4][3];
	private transient double[][] denCoeffs = new double[4][3];
	private transient double[][] oldNumCoeffs = new double[4][3];
	private transient double[][] oldDenCoeffs = new double[4][3];
	/**
	 * Per-section input and output history for the first channel, with index 0 holding the older
	 * sample and index 1 the newer; the "2" arrays hold the second channel.
	 */
	private transient double[][] xHist1 = new double[4][2];
	private transient double[][] yHist1 = new double[4][2];
	private transient double[][] xHist2 = new double[4][2];
	private transient double[][] yHist2 = new double[4][2];
	/**
	 * Histories of the previous filter, kept running during a crossfade so its output stays
	 * continuous.
	 */
	private transient double[][] oldXHist1 = new double[4][2];
	private transient double[][] oldYHist1 = new double[4][2];
	private transient double[][] oldXHist2 = new double[4][2];
	private transient double[][] oldYHist2 = new double[4][2];
	private transient String language;
	transient Translator translator;
	/**
	 * Set when order, cutoff or automation has changed enough to need new coefficients; apply acts
	 * on it only when no crossfade is running.
	 */
	private transient boolean coefficientsChanged;
	/**
	 * 1 means no crossfade; values below 1 are the weight of the previous filter's output.
	 */
	private transient float crossfadeLevel;

	public HighPassFilter()
	{
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 2; j++)
			{
				xHist1[i][j] = 0.0;
				yHist1[i][j] = 0.0;
				xHist2[i][j] = 0.0;
				yHist2[i][j] = 0.0;
				oldXHist1[i][j] = 0.0;
				oldYHist1[i][j] = 0.0;
				oldXHist2[i][j] = 0.0;
				oldYHist2[i][j] = 0.0;
			}

		// Starting the saved value at the default means the first setCutoff with an event compares
		// against 2000 Hz.
		savedCutoff = cutoff;
		language = new LongArrayStringDecoder(new long[]
				{ -6481627138822383546L, -4387448050672060813L }).toString();
		// The translator loaded here supplies the automation title and the undo event texts.
		translator = new Translator();
		translator.load(new LongArrayStringDecoder(new long[]
				{ -6975335417528375277L, -127508944651213556L, 5248215039763084530L }).toString(), language);

		coefficientsChanged = false;
		crossfadeLevel = 1.0f;

		cutoffAutomation = new Automation();
		cutoffAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[]
				{ -155982570832787244L, -6710083641941601733L, 2687150345700002452L, -3308094240511257198L })
				.toString()));
		// The automation value is an offset added to cutoff, so it may be negative. The sum is
		// clamped to 20..20000 Hz, with a lower ceiling below 44100 Hz, when coefficients are computed.
		cutoffAutomation.setMinimum(-20000.0f);
		cutoffAutomation.setMaximum(20000.0f);
		cutoffAutomation.setDisplayLabel("Hz");
		cutoffAutomation.setDisplayDecimals(0);

		lastAutomationValue = 0.0f;
	}

	/**
	 * Orders other than 2, 4, 6 or 8 print a message and fall back to 2, so order/2 never exceeds
	 * the four sections.
	 */
	public final void setOrder(int newOrder, boolean fireEvent)
	{
		if (newOrder != 2 && newOrder != 4 && newOrder != 6 && newOrder != 8)
		{
			String str = new LongArrayStringDecoder(new long[]
					{ 421575454748254413L, -2692427923994127227L, -7686160945173733058L,
							-6882573033483974471L, -8071839562183953278L, -2482086109386894151L, 4065718204754869057L,
							3347568770556643688L }).toString();
			System.out.println(str);
			newOrder = 2;
		}

		// The undo event fires while order still holds the old value, before the assignment below.
		if (order != newOrder)
		{
			if (fireEvent)
				fireUndoEvent(new UndoEvent(this, translator
						.translate(new LongArrayStringDecoder(new long[]
								{ 1897256642943541175L, 2737121094775027779L, 1021480931725239839L,
										-2146088196985605940L })
								.toString())));
		}

		if (order != newOrder)
			coefficientsChanged = true;

		order = newOrder;
	}

	/**
	 * Out-of-range input prints a message and is then clamped, so 25000 becomes 20000 and 5
	 * becomes 20.
	 */
	public final void setCutoff(float newCutoff, boolean fireEvent)
	{
		if (newCutoff < 20.0f || newCutoff > 20000.0f)
		{
			String str = new LongArrayStringDecoder(new long[]
					{ -7772767563663245893L, -2734270746160942143L, -5550607098992892661L, 8492880579642255901L,
							-1213613939860689636L, -3606441175818041582L, 6832787590863943260L, -4769839287717748927L,
							3471507465161724257L }).toString();
			System.out.println(str);
		}

		newCutoff = Math.min(20000.0f, Math.max(20.0f, newCutoff));

		if (cutoff != newCutoff)
			coefficientsChanged = true;

		// Calls with fireEvent false change cutoff but leave savedCutoff alone. The next call with
		// fireEvent true therefore records the whole change from the last saved value.
		if (savedCutoff != newCutoff && fireEvent)
		{
			// Puts back the last recorded value, so the object still shows the old cutoff while
			// the undo event is raised.
			cutoff = savedCutoff;
			fireUndoEvent(new UndoEvent(
					this,
					translator.translate(new LongArrayStringDecoder(new long[]
							{ 2076834794919752885L, -5737402144285900169L, 5719303173517102304L, -4581897352677000200L })
							.toString())));
			savedCutoff = newCutoff;
			// apply may have designed with the old cutoff while the event was handled
			cutoff = newCutoff;
			coefficientsChanged = true;
		}

		cutoff = newCutoff;
	}

	@Override
	public boolean allowsSideChaining()
	{
		return false;
	}

	@Override
	public boolean hasData()
	{
		return false;
	}

	/**
	 * Forces apply to design fresh coefficients from the current cutoff and automation on its
	 * first buffer, and cancels any crossfade.
	 */
	public boolean startPlay()
	{
		coefficientsReady = false;
		coefficientsChanged = false;
		crossfadeLevel = 1.0f;
		return true;
	}

	@Override
	public void stopPlay()
	{
	}

	/**
	 * Fields are read in the order writeObject writes them; automation data is read only when the
	 * stored version is above 8.9.
	 */
	@Override
	public boolean readObject(ReadInterface ri)
	{

		try
		{
			float version = ri.readFloat();
			mode = ri.readInt();
			order = ri.readInt();
			cutoff = ri.readFloat();
			if (version > 8.9 && !cutoffAutomation.read(ri))
				return false;
		}
		catch (IOException ex)
		{
			String str = new LongArrayStringDecoder(new long[]
					{ 6892368425616512527L, 8624538200540225853L, 7651747301819787031L, 1429707077690654664L,
							-2393654344990799963L, -2204384168998328530L, 9126248980130486488L }).toString()
					+ ex;

			System.out.println(str);
			return false;
		}

		// Syncs the undo reference to the loaded value, so the next recorded change starts from
		// it.
		savedCutoff = cutoff;
		return true;
	}

	public boolean writeObject(WriteInterface wi)
	{
		try
		{
			// Version 9.0 is above the 8.9 threshold in readObject, so the automation written
			// below is read back.
			wi.writeFloat(9.0f);
			wi.writeInt(mode);
			wi.writeInt(order);
			wi.writeFloat(cutoff);

			if (!cutoffAutomation.save(wi))
				return false;
		}
		catch (IOException ex)
		{
			String str = new LongArrayStringDecoder(new long[]
					{ 4500121675177529319L, -8136349318296513398L, -1366703951017862394L, -4662743064897650456L,
							7106948273789669501L, -7205032216824766364L, -6993820797789370037L }).toString()
					+ ex;

			System.out.println(str);
			return false;
		}

		return true;
	}

	/**
	 * Reloads the translations for the new language; the automation title set in the constructor
	 * is not changed here.
	 */
	public void setLanguage(String language)
	{
		this.language = language;
		translator.load(new LongArrayStringDecoder(new long[]
				{ -6975335417528375277L, -127508944651213556L, 5248215039763084530L }).toString(), this.language);
	}

	@Override
	public int getNumAutomations()
	{
		return 1;
	}

	/**
	 * Only index 0 exists; any other index returns null.
	 */
	@Override
	public Automation getAutomation(int index)
	{
		switch (index)
		{
			case 0:
				return cutoffAutomation;
		}

		return null;
	}

	/**
	 * Uses the bilinear transform. With T = 2*tan(pi*fc/rate), fc = 2000 and rate = 44100, T is
	 * about 0.2858. Each section uses its own Butterworth pole angle, taken from the cosine term.
	 * Sections beyond order/2 pass the signal through, and all histories restart from zero, so a
	 * filter built here begins with no past samples.
	 */
	private void computeCoefficients(float rate, float automationValue)
	{
		// The cutoff plus automation offset is clamped to 20 Hz at the bottom and to
		// 20000*rate/44100 (at most 20000) at the top. At 22050 Hz the ceiling is 10000 Hz, so an
		// offset pushing the cutoff to 15000 is designed at 10000.
		double T = 2.0 * Math.tan(Math.max(20.0f, Math.min(Math.min(20000.0f, 20000.0f * rate / 44100.0f), cutoff + automationValue)) * 2.0 * Math.PI
				/ rate / 2.0);

		for (int filter = 0; filter < order / 2; filter++)
		{
			// The pole angle is pi*(2k + order - 1)/(2*order) for section k = 1..order/2. For
			// order 2 it is 3pi/4, with cosine -0.7071, so the shared divisor is 4 + 2.83*T + T*T.
			// Order 4 uses 5pi/8 and 7pi/8.
			numCoeffs[filter][0] = 4.0
					/ (4.0 - 4.0 * Math.cos(Math.PI * (2.0 * (filter + 1) + order - 1.0) / (2.0 * order)) * T + T * T);
			numCoeffs[filter][1] = -8.0
					/ (4.0 - 4.0 * Math.cos(Math.PI * (2.0 * (filter + 1) + order - 1.0) / (2.0 * order)) * T + T * T);
			numCoeffs[filter][2] = 4.0
					/ (4.0 - 4.0 * Math.cos(Math.PI * (2.0 * (filter + 1) + order - 1.0) / (2.0 * order)) * T + T * T);
			denCoeffs[filter][0] = 1.0;
			// Every coefficient is divided by the same value, which normalises a0 to 1, as stored
			// in denCoeffs[filter][0].
			denCoeffs[filter][1] = (-8.0 + T * 2.0 * T)
					/ (4.0 - 4.0 * Math.cos(Math.PI * (2.0 * (filter + 1) + order - 1.0) / (2.0 * order)) * T + T * T);
			denCoeffs[filter][2] = (4.0 + 4.0 * Math.cos(Math.PI * (2.0 * (filter + 1) + order - 1.0) / (2.0 * order))
					* T + T * T)
					/ (4.0 - 4.0 * Math.cos(Math.PI * (2.0 * (filter + 1) + order - 1.0) / (2.0 * order)) * T + T * T);
		}

		for (int filter = order / 2; filter < 4; filter++)
		{
			numCoeffs[filter][0] = 1.0;
			numCoeffs[filter][1] = 0.0;
			numCoeffs[filter][2] = 0.0;
			denCoeffs[filter][0] = 1.0;
			denCoeffs[filter][1] = 0.0;
			denCoeffs[filter][2] = 0.0;
		}

		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 2; j++)
			{
				xHist1[i][j] = 0.0;
				yHist1[i][j] = 0.0;
				xHist2[i][j] = 0.0;
				yHist2[i][j] = 0.0;
			}

		// Marks the design as current, so apply skips designing it again until the next start or
		// change.
		coefficientsReady = true;
	}

	public boolean apply(int[] buffer, int[] scBuffer, int channels, int channelMode, float rate,
			double startTime, double selectionStartTime, double selectionEndTime)
	{
		// Time step per buffer slot: the buffer is interleaved, so slot i lies i/channels frames
		// after startTime.
		double stepSize = 1.0 / (rate * channels);
		double ccTime = startTime;
		float automationValue = 0.0f;

		if (!coefficientsReady)
		{
			if (cutoffAutomation.getIsActive())
				automationValue = cutoffAutomation.getValueAt(ccTime);

			computeCoefficients(rate, automationValue);
		}

		// Uses the same 1.4% test as the per-frame loop, with the value read above, which is zero
		// when coefficients were already designed.
		if (crossfadeLevel >= 1.0f && (Math.abs((cutoff + lastAutomationValue) / (cutoff + automationValue)) > 1.014
				|| Math.abs((cutoff + automationValue) / (cutoff + lastAutomationValue)) > 1.014))
		{
			coefficientsChanged = true;
			lastAutomationValue = automationValue;
		}

		// A buffer that ends before the selection or starts after it is left unchanged; a negative
		// selection bound disables that test.
		if (selectionStartTime >= 0.0 && startTime + buffer.length * stepSize < selectionStartTime)
			return true;

		if (selectionEndTime >= 0.0 && startTime > selectionEndTime)
			return true;

		double leftSample = 0.0;
		double leftOldFilteredSample = 0.0;
		double rightSample = 0.0;
		double rightOldFilteredSample = 0.0;

		// Steps one frame at a time and handles only slots i and i+1, so channels beyond the
		// second are not touched.
		for (int i = 0; i < buffer.length; i += channels)
		{
			ccTime = startTime + i * stepSize;
			automationValue = 0.0f;

			if (cutoffAutomation.getIsActive())
				automationValue = cutoffAutomation.getValueAt(ccTime);

			// A redesign is flagged once the automated cutoff differs from the designed one by
			// more than 1.4% either way. At 2000 Hz an offset of 30 gives 2030/2000 = 1.015 and
			// triggers it, while 25 gives 1.0125 and does not. lastAutomationValue moves only when
			// the test triggers, so small steps add up until they cross the limit.
			if (crossfadeLevel >= 1.0f
					&& (Math.abs((cutoff + lastAutomationValue) / (cutoff + automationValue)) > 1.014
							|| Math.abs((cutoff + automationValue) / (cutoff + lastAutomationValue)) > 1.014))
			{
				coefficientsChanged = true;
				lastAutomationValue = automationValue;
			}

			// Copies the current coefficients and histories into the old set before redesigning,
			// so the previous filter continues from exactly where it was.
			if (coefficientsChanged && crossfadeLevel >= 1.0f)
			{
				for (int j = 0; j < numCoeffs.length; j++)
					for (int k = 0; k < numCoeffs[j].length; k++)
					{
						oldNumCoeffs[j][k] = numCoeffs[j][k];
						oldDenCoeffs[j][k] = denCoeffs[j][k];
					}

				for (int j = 0; j < 4; j++)
					for (int k = 0; k < 2; k++)
					{
						oldXHist1[j][k] = xHist1[j][k];
						oldYHist1[j][k] = yHist1[j][k];
						oldXHist2[j][k] = xHist2[j][k];
						oldYHist2[j][k] = yHist2[j][k];
						xHist1[j][k] = 0.0;
						yHist1[j][k] = 0.0;
						xHist2[j][k] = 0.0;
						yHist2[j][k] = 0.0;
					}

				computeCoefficients(rate, automationValue);

				coefficientsChanged = false;
				// The level drops by 1/rate per frame, here and again just below, so at 44100 Hz
				// the crossfade lasts about one second of audio.
				crossfadeLevel = 1.0f - 1.0f / (rate * 1.0f);
			}

			if (crossfadeLevel < 1.0f)
				crossfadeLevel -= 1.0f / (rate * 1.0f);

			// At zero the crossfade ends and the old filter stops running.
			if (crossfadeLevel <= 0.0f)
				crossfadeLevel = 1.0f;

			// Apply filter. During a crossfade all four sections run, so the old filter keeps its
			// own section count; unused sections pass the signal through.
			for (int filter = 0; filter < (crossfadeLevel < 1.0f ? 4 : order / 2); filter++)
			{
				double sample;

				// Sections form a cascade: the first takes the input sample and each later one
				// takes the newest output of the section before it.
				if (filter == 0)
					sample = buffer[i];
				else
					sample = yHist1[filter - 1][1];

				leftSample = numCoeffs[filter][0] * sample + numCoeffs[filter][1] * xHist1[filter][1]
						+ numCoeffs[filter][2] * xHist1[filter][0] - denCoeffs[filter][1] * yHist1[filter][1]
						- denCoeffs[filter][2] * yHist1[filter][0];
				xHist1[filter][0] = xHist1[filter][1];
				xHist1[filter][1] = sample;
				yHist1[filter][0] = yHist1[filter][1];
				yHist1[filter][1] = leftSample;

				// The old filter runs only while a crossfade is active, through its own histories
				// and saved coefficients.
				if (crossfadeLevel < 1.0f && crossfadeLevel > 0.0f)
				{
					if (filter == 0)
						sample = buffer[i];
					else
						sample = oldYHist1[filter - 1][1];

					leftOldFilteredSample = oldNumCoeffs[filter][0] * sample + oldNumCoeffs[filter][1] * oldXHist1[filter][1]
							+ oldNumCoeffs[filter][2] * oldXHist1[filter][0] - oldDenCoeffs[filter][1] * oldYHist1[filter][1]
							- oldDenCoeffs[filter][2] * oldYHist1[filter][0];
					oldXHist1[filter][0] = oldXHist1[filter][1];
					oldXHist1[filter][1] = sample;
					oldYHist1[filter][0] = oldYHist1[filter][1];
					oldYHist1[filter][1] = leftOldFilteredSample;
				}

				if (channels > 1)
				{
					if (filter == 0)
						sample = buffer[i + 1];
					else
						sample = yHist2[filter - 1][1];

					rightSample = numCoeffs[filter][0] * sample + numCoeffs[filter][1] * xHist2[filter][1]
							+ numCoeffs[filter][2] * xHist2[filter][0] - denCoeffs[filter][1] * yHist2[filter][1]
							- denCoeffs[filter][2] * yHist2[filter][0];
					xHist2[filter][0] = xHist2[filter][1];
					xHist2[filter][1] = sample;
					yHist2[filter][0] = yHist2[filter][1];
					yHist2[filter][1] = rightSample;

					if (crossfadeLevel < 1.0f && crossfadeLevel > 0.0f)
					{
						if (filter == 0)
							sample = buffer[i + 1];
						else
							sample = oldYHist2[filter - 1][1];

						rightOldFilteredSample = oldNumCoeffs[filter][0] * sample + oldNumCoeffs[filter][1] * oldXHist2[filter][1]
								+ oldNumCoeffs[filter][2] * oldXHist2[filter][0] - oldDenCoeffs[filter][1] * oldYHist2[filter][1]
								- oldDenCoeffs[filter][2] * oldYHist2[filter][0];
						oldXHist2[filter][0] = oldXHist2[filter][1];
						oldXHist2[filter][1] = sample;
						oldYHist2[filter][0] = oldYHist2[filter][1];
						oldYHist2[filter][1] = rightOldFilteredSample;
					}
				}
			}

			// Only the last section's output reaches here, because leftSample and the other
			// outputs are overwritten by each section in turn.
			if (crossfadeLevel < 1.0f && crossfadeLevel > 0.0f)
			{
				// Weights move from the old filter to the new one: at level 0.75 the output is
				// 0.75 old plus 0.25 new.
				leftSample = crossfadeLevel * leftOldFilteredSample + (1.0f - crossfadeLevel) * leftSample;

				if (channels > 1)
					rightSample = crossfadeLevel * rightOldFilteredSample + (1.0f - crossfadeLevel) * rightSample;
			}

			// On left channel?
			if ((channels < 2 || channelMode == 0 || channelMode == 1) && !(ccTime < selectionStartTime))
			{
				// Within 0.05 s after the selection start the filtered output is ramped in. At
				// 0.025 s after the start, ratio is 0.5, giving half dry and half filtered signal;
				// results are clamped to the int range.
				if (ccTime < selectionStartTime + 0.05)
				{
					double ratio = (ccTime - selectionStartTime) / 0.05;

					buffer[i] = (int) Math.min(Math.max((1.0 - ratio) * buffer[i] + ratio * leftSample, -Integer.MAX_VALUE - 1),
							Integer.MAX_VALUE);
				}
				else
				{
					// Within the last 0.05 s before the selection end the output ramps back toward
					// the dry signal. Past the end the sample is left unchanged, and with no end
					// set, the fully filtered value is written.
					if (!(ccTime < selectionEndTime - 0.05) && !(selectionEndTime < 0.0))
					{
						if (ccTime < selectionEndTime)
						{
							double ratio = (selectionEndTime - ccTime) / 0.05;

							buffer[i] = (int) Math.min(Math.max((1.0 - ratio) * buffer[i] + ratio * leftSample, -Integer.MAX_VALUE - 1),
									Integer.MAX_VALUE);
						}
					}
					else
						buffer[i] = (int) Math.min(Math.max(leftSample, -Integer.MAX_VALUE - 1), Integer.MAX_VALUE);
				}
			}

			// On right channel?
			if (channels > 1 && (channelMode == 0 || channelMode == 2) && !(ccTime < selectionStartTime))
			{
				// The second channel follows the same ramps, and is processed only when
				// channelMode is 0 or 2.
				if (ccTime < selectionStartTime + 0.05)
				{
					double ratio = (ccTime - selectionStartTime) / 0.05;

					buffer[i + 1] = (int) Math.min(Math.max((1.0 - ratio) * buffer[i + 1] + ratio * rightSample, -Integer.MAX_VALUE - 1),
							Integer.MAX_VALUE);
				}
				else
				{
					if (!(ccTime < selectionEndTime - 0.05) && !(selectionEndTime < 0.0))
					{
						if (ccTime < selectionEndTime)
						{
							double ratio = (selectionEndTime - ccTime) / 0.05;

							buffer[i + 1] = (int) Math.min(Math.max((1.0 - ratio) * buffer[i + 1] + ratio * rightSample, -Integer.MAX_VALUE - 1),
									Integer.MAX_VALUE);
						}
					}
					else
						buffer[i + 1] = (int) Math.min(Math.max(rightSample, -Integer.MAX_VALUE - 1), Integer.MAX_VALUE);
				}
			}
		}

		return true;
	}
}
