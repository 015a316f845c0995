/*
 * Filters interleaved integer audio through a five-tap recursive filter whose centre frequency
 * sweeps along a repeating four-segment pattern, then blends the result with the dry signal. Each
 * of ten parameters has three parts: a clamped base value, an Automation whose scaled value at
 * each sample time is added to that base, and an undo snapshot that the setters compare against
 * before firing undo events. apply redesigns the filter every 512 frames and crossfades from the
 * previous coefficient set to the new one. Each filter and each of the first two channels keeps
 * its own input and output histories. startPlay returns histories and counters to rest between
 * play passes, and writeObject and readObject store base values and automations in one fixed
 * order.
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
 * The parameter fields are package-visible and apply reads them on every frame. The setters clamp
 * values and record undo steps, while readObject assigns the fields directly.
 */
public class Wah extends Undo implements AutomationOwnerInterface, EffectInterface {

	/**
	 * Base lengths of the four segments of the sweep pattern, each kept in 0 to 1 by the setters.
	 * Their sum is the period, in seconds, of the pattern apply repeats.
	 */
	float lowMix = 0.5f;
	float midMix = 0.5f;
	float highMix = 0.5f;
	float bandMix = 0.5f;
	/**
	 * Offset in -1 to 1, added to the sample time before the position in the sweep pattern is
	 * taken, so it shifts the pattern by up to a second either way.
	 */
	float phase = 0;
	/**
	 * apply starts the first segment at this frequency and holds it during the fourth segment.
	 */
	float sweepFrequency = 10000; // range 1000 to 11000
	/**
	 * Kept in 0 to 1000. apply uses it as the frequency in Hz that the sweep falls to in the first
	 * segment and holds during the second.
	 */
	float qFactor = 500;
	/**
	 * Kept in 0 to 1000 Hz; apply turns it into the bandwidth term of the filter design.
	 */
	float rangeFrequency = 50;
	/**
	 * Gains in 0 to 1 applied to the unfiltered input and to the filtered signal when apply writes
	 * a sample back.
	 */
	float dryMix = 1;
	float wetMix = 1;
	/**
	 * One automation per parameter, in the index order used by getAutomation, writeObject and
	 * readObject. Their values are offsets added to the base fields, not replacements.
	 */
	private Automation lowMixAutomation, midMixAutomation, highMixAutomation,
		bandMixAutomation, phaseAutomation, sweepFrequencyAutomation,
		qFactorAutomation, rangeFrequencyAutomation, dryMixAutomation,
		wetMixAutomation;

	/**
	 * Indices of the dry and wet automations in getAutomation; the eight filter parameters take
	 * indices 0 to 7.
	 */
	public final static byte AUTOMATION_DRYMIX = 8;
	public final static byte AUTOMATION_WETMIX = 9;

	/**
	 * Last value of each parameter recorded in the undo history. A setter fires an undo event only
	 * when the new value differs from this, and readObject resets all ten to the loaded values.
	 */
	private transient float undoLowMix = lowMix;
	private transient float undoMidMix = midMix;
	private transient float undoHighMix = highMix;
	private transient float undoBandMix = bandMix;
	private transient float undoPhase = phase;
	private transient float undoSweepFrequency = sweepFrequency;
	private transient float undoQFactor = qFactor;
	private transient float undoRangeFrequency = rangeFrequency;
	private transient float undoDryMix = dryMix;
	private transient float undoWetMix = wetMix;
	/**
	 * Filter state, holding the four most recent values with index 3 the newest. Pairs 1 and 2
	 * belong to the previous coefficient set on the first and second element of a frame; pairs 3
	 * and 4 belong to the current set.
	 */
	private transient double[] inputHistory1 = new double[4];
	private transient double[] outputHistory1 = new double[4];
	private transient double[] inputHistory2 = new double[4];
	private transient double[] outputHistory2 = new double[4];
	private transient double[] inputHistory3 = new double[4];
	private transient double[] outputHistory3 = new double[4];
	private transient double[] inputHistory4 = new double[4];
	private transient double[] outputHistory4 = new double[4];

	/**
	 * Language handed to the translator; setLanguage replaces it.
	 */
	private transient String language =
		new LongArrayStringDecoder(new long[] {
		-6481627138822383546L, -4387448050672060813L, }).toString();
	/**
	 * Supplies the translated automation titles and undo event labels.
	 */
	transient Translator localizer = new Translator();

	/**
	 * coefficientsNum and coefficientsDen hold the current filter, while coefficientsA and
	 * coefficientsB keep the previous one during the 512-frame crossfade. Index 0 of each
	 * denominator stays unnormalized and is never read by the difference equations.
	 */
	private transient double[] coefficientsA, coefficientsB, coefficientsNum,
		coefficientsDen;
	/**
	 * Counts frames since construction or startPlay. After passing 2048 it cycles through 1026 to
	 * 2049, which keeps its value modulo 512 marking the recompute points.
	 */
	private transient long sampleCounter;
	/**
	 * Set when a filter parameter changes. While it is set, apply lowers fadeGain every frame
	 * until it reaches zero, then clears this flag and puts the gain back to 1.
	 */
	private boolean resetPending;
	/**
	 * Stays in the range above 0 up to 1 wherever it is read. It scales the wet signal only inside
	 * the 50 ms ramps at the selection edges.
	 */
	private float fadeGain;

	/**
	 * Loads the translator before any title is translated, then builds the ten automations. After
	 * apply's scaling, their ranges let each one push its parameter across the whole clamped
	 * range.
	 */
	public Wah() {
		localizer.load(new LongArrayStringDecoder(new long[] {
			-5598025812637233511L, -3284795726391505963L, }).toString(), language);
		coefficientsA = new double[5];
		coefficientsB = new double[5];
		coefficientsNum = new double[5];
		coefficientsDen = new double[5];
		coefficientsA[0] = coefficientsA[1] = coefficientsA[2] = coefficientsA[3]
			= coefficientsA[4] = 0;
		coefficientsB[0] = coefficientsB[1] = coefficientsB[2] = coefficientsB[3]
			= coefficientsB[4] = 0;
		coefficientsNum[0] = coefficientsNum[1] = coefficientsNum[2] =
			coefficientsNum[3] = coefficientsNum[4] = 0;
		coefficientsDen[0] = coefficientsDen[1] = coefficientsDen[2] =
			coefficientsDen[3] = coefficientsDen[4] = 0;
		sampleCounter = 0;
		resetPending = false;
		fadeGain = 1;
		lowMixAutomation = new Automation();
		lowMixAutomation.setTitle(localizer.translate(new LongArrayStringDecoder(new long[] {
			956122840982089963L, 238303147738442644L, 6464591827991623276L, }).toString()));
		// apply multiplies this automation's value by 0.001, so -1000 to 1000 becomes an offset of
		// -1 to 1 on lowMix; a value of 250 adds 0.25.
		lowMixAutomation.setMinimum(-1000);
		lowMixAutomation.setMaximum(1000);
		lowMixAutomation.setDisplayLabel("ms");
		lowMixAutomation.setDisplayDecimals(0);
		midMixAutomation = new Automation();
		midMixAutomation.setTitle(localizer.translate(new LongArrayStringDecoder(new long[] {
			-3110216623670860118L, 6747349465413741052L, 7951674642917474215L,
			-133869096408207821L, }).toString()));
		midMixAutomation.setMinimum(-1000);
		midMixAutomation.setMaximum(1000);
		midMixAutomation.setDisplayLabel("ms");
		midMixAutomation.setDisplayDecimals(0);
		highMixAutomation = new Automation();
		highMixAutomation.setTitle(localizer.translate(new LongArrayStringDecoder(new long[] {
			-6448549617537480031L, -6540372394541624961L, 5135141189180482187L, }).toString()));
		highMixAutomation.setMinimum(-1000);
		highMixAutomation.setMaximum(1000);
		highMixAutomation.setDisplayLabel("ms");
		highMixAutomation.setDisplayDecimals(0);
		bandMixAutomation = new Automation();
		bandMixAutomation.setTitle(localizer.translate(new LongArrayStringDecoder(new long[] {
			5829601796875815034L, 337995319372049556L, -7125975539410974159L,
			-8799326650082747501L, }).toString()));
		bandMixAutomation.setMinimum(-1000);
		bandMixAutomation.setMaximum(1000);
		bandMixAutomation.setDisplayLabel("ms");
		bandMixAutomation.setDisplayDecimals(0);
		phaseAutomation = new Automation();
		phaseAutomation.setTitle(localizer.translate(new LongArrayStringDecoder(new long[] {
			-2589708660108296706L, 8781288540210200754L, -6266505281587062136L, }).toString()));
		phaseAutomation.setMinimum(-1000);
		phaseAutomation.setMaximum(1000);
		phaseAutomation.setDisplayLabel("ms");
		phaseAutomation.setDisplayDecimals(0);
		sweepFrequencyAutomation = new Automation();
		sweepFrequencyAutomation.setTitle(localizer.translate(new LongArrayStringDecoder(new long[] {
			5880156762701104801L, 8098970153503316232L, -4276265237091948720L,
			-219832087923234811L, }).toString()));
		// Applied unscaled, so an offset of -11000 to 11000 Hz can move any base value in 1000 to
		// 11000 to either limit.
		sweepFrequencyAutomation.setMinimum(-11000);
		sweepFrequencyAutomation.setMaximum(11000);
		sweepFrequencyAutomation.setDisplayLabel("Hz");
		sweepFrequencyAutomation.setDisplayDecimals(0);
		qFactorAutomation = new Automation();
		qFactorAutomation.setTitle(localizer.translate(new LongArrayStringDecoder(new long[] {
			-1745827734070817600L, -5931076566654079932L, -5865083446222501509L,
			-1690388870000501359L, }).toString()));
		// Also applied unscaled, so the offset alone can cover the whole 0 to 1000 range of
		// qFactor.
		qFactorAutomation.setMinimum(-1000);
		qFactorAutomation.setMaximum(1000);
		qFactorAutomation.setDisplayLabel("Hz");
		qFactorAutomation.setDisplayDecimals(0);
		rangeFrequencyAutomation = new Automation();
		rangeFrequencyAutomation.setTitle(localizer.translate(new LongArrayStringDecoder(new long[] {
			-6358665109798566411L, 6970378523548429910L, -4947278415989090436L,
			-4219354783936092035L, }).toString()));
		rangeFrequencyAutomation.setMinimum(-1000);
		rangeFrequencyAutomation.setMaximum(1000);
		rangeFrequencyAutomation.setDisplayLabel("Hz");
		rangeFrequencyAutomation.setDisplayDecimals(0);
		dryMixAutomation = new Automation();
		dryMixAutomation.setTitle(localizer.translate(new LongArrayStringDecoder(new long[] {
			924120476138135413L, -4378043198780961221L, 9010625282940940928L, }).toString()));
		// apply multiplies this value by 0.01, so a value of 50 adds 0.5 to dryMix before
		// clamping.
		dryMixAutomation.setMinimum(-100);
		dryMixAutomation.setMaximum(100);
		dryMixAutomation.setDisplayLabel("%");
		dryMixAutomation.setDisplayDecimals(0);
		wetMixAutomation = new Automation();
		wetMixAutomation.setTitle(localizer.translate(new LongArrayStringDecoder(new long[] {
			-942046116179319321L, -8313231532081905908L, 655094681503884030L, }).toString()));
		wetMixAutomation.setMinimum(-100);
		wetMixAutomation.setMaximum(100);
		wetMixAutomation.setDisplayLabel("%");
		wetMixAutomation.setDisplayDecimals(0);
	}

	/**
	 * Clamps the value, flags a fade reset when the value changes, and records an undo step if
	 * asked. setMidMix, setHighMix, setBandMix, setPhase, setSweepFrequency, setQFactor and
	 * setRangeFrequency follow the same steps with their own ranges.
	 */
	public final void setLowMix(float lowMix, boolean addToUndoHistory) {
		// Out-of-range input only prints a message; the value is then clamped rather than
		// rejected.
		if (lowMix < 0 || lowMix > 1) {
			System.out.println(new LongArrayStringDecoder(new long[] {
				2143970908051181797L, -500077116786096759L, 8874016238224361246L,
				3937556238252105447L, -8514659688555603851L,
				1026413190377734823L, }).toString());
		}
		lowMix = Math.min(1, Math.max(0, lowMix));
		// A changed filter parameter starts the fadeGain drop in apply.
		if (this.lowMix != (float) lowMix) {
			resetPending = true;
		}
		// Changes made with addToUndoHistory false leave the snapshot behind, so the next recorded
		// change is compared against the last recorded value, not the current one.
		if (undoLowMix != (float) lowMix && addToUndoHistory) {
			// The field goes back to the recorded value while the event fires, so anything that
			// reads this object during fireUndoEvent sees the state before the change. Example:
			// recorded 0.5, current 0.6, call with 0.7 and true: the event fires while lowMix is
			// 0.5, then both the snapshot and the field become 0.7.
			this.lowMix = undoLowMix;
			fireUndoEvent(new UndoEvent(this, localizer.translate(new LongArrayStringDecoder(new long[] {
				9065392291512142788L, 2389559344920686683L, -4971057728825586553L,
				2408662031114456685L, }).toString())));
			undoLowMix = lowMix;
		}
		// Without a recorded change, this is the only assignment that takes effect.
		this.lowMix = lowMix;
	}

	/**
	 * Same steps as setLowMix, with the range 0 to 1.
	 */
	public final void setMidMix(float midMix, boolean addToUndoHistory) {
		if (midMix < 0 || midMix > 1) {
			System.out.println(new LongArrayStringDecoder(new long[] {
				7480140144203902589L, 8942958432098290412L, 1810358455374276412L,
				-2526960847359272983L, 1228427828778087137L,
				5386854971818053176L, 5111663752076300827L, }).toString());
		}
		midMix = Math.min(1, Math.max(0, midMix));
		if (this.midMix != (float) midMix) {
			resetPending = true;
		}
		if (undoMidMix != midMix && addToUndoHistory) {
			this.midMix = undoMidMix;
			fireUndoEvent(new UndoEvent(this, localizer.translate(new LongArrayStringDecoder(new long[] {
				4753557972295579954L, 4787789940899312030L, -5392298456028882398L,
				1454020014073085616L, 5654186271593558719L, }).toString())));
			undoMidMix = midMix;
		}
		this.midMix = midMix;
	}

	public final void setHighMix(float highMix, boolean addToUndoHistory) {
		if (highMix < 0 || highMix > 1) {
			System.out.println(new LongArrayStringDecoder(new long[] {
				919124826239961750L, -5542495525649787853L, 2144242496064694411L,
				-190538480377267038L, 5386096902052606899L,
				-5233215941208318678L, -9133668133319172474L, }).toString());
		}
		highMix = Math.min(1, Math.max(0, highMix));
		if (this.highMix != (float) highMix) {
			resetPending = true;
		}
		if (undoHighMix != highMix && addToUndoHistory) {
			this.highMix = undoHighMix;
			fireUndoEvent(new UndoEvent(this, localizer.translate(new LongArrayStringDecoder(new long[] {
				7940598329275239114L, -7780254386553935383L, 3588992634503839355L,
				6156709693019072308L, }).toString())));
			undoHighMix = highMix;
		}
		this.highMix = highMix;
	}

	public final void setBandMix(float bandMix, boolean addToUndoHistory) {
		if (bandMix < 0 || bandMix > 1) {
			System.out.println(new LongArrayStringDecoder(new long[] {
				3593075728177050980L, -8114291261579841259L, 7207868663820127149L,
				-1802603071769534965L, 3745907133798135457L,
				-3878451569150073053L, 323957078818626408L, }).toString());
		}
		bandMix = Math.min(1, Math.max(0, bandMix));
		if (this.bandMix != (float) bandMix) {
			resetPending = true;
		}
		if (undoBandMix != bandMix && addToUndoHistory) {
			this.bandMix = undoBandMix;
			fireUndoEvent(new UndoEvent(this, localizer.translate(new LongArrayStringDecoder(new long[] {
				464491041030631024L, 2898331527012347216L, 5522540595389416691L,
				1866496525084018991L, }).toString())));
			undoBandMix = bandMix;
		}
		this.bandMix = bandMix;
	}

	/**
	 * Same steps as setLowMix, with the wider range -1 to 1.
	 */
	public final void setPhase(float phase, boolean addToUndoHistory) {
		if (phase < -1 || phase > 1) {
			System.out.println(new LongArrayStringDecoder(new long[] {
				3050579352273216154L, -8074008757648637318L, 5869720904159831646L,
				168115364561417795L, -7834715839068613487L,
				-3538113365354684121L, }).toString());
		}
		phase = Math.min(1, Math.max(-1, phase));
		if (this.phase != (float) phase) {
			resetPending = true;
		}
		if (undoPhase != phase && addToUndoHistory) {
			this.phase = undoPhase;
			fireUndoEvent(new UndoEvent(this, localizer.translate(new LongArrayStringDecoder(new long[] {
				-9137532524219400236L, -820847307865742638L, -6355353672669229668L,
				6175570010121248932L, }).toString())));
			undoPhase = phase;
		}
		this.phase = phase;
	}

	/**
	 * Same steps as setLowMix, with the range 1000 to 11000 Hz.
	 */
	public final void setSweepFrequency(
		float sweepFrequency,
		boolean addToUndoHistory) {
		if (sweepFrequency < 1000 || sweepFrequency > 11000) {
			System.out.println(new LongArrayStringDecoder(new long[] {
				-768347945580391008L, -3064443395023251421L, 8199358959196153596L,
				-4282862223870230049L, -5532433351688429392L,
				-8946179327950710691L, }).toString());
		}
		sweepFrequency = Math.min(11000, Math.max(1000, sweepFrequency));
		if (this.sweepFrequency != (float) sweepFrequency) {
			resetPending = true;
		}
		if (undoSweepFrequency != sweepFrequency && addToUndoHistory) {
			this.sweepFrequency = undoSweepFrequency;
			fireUndoEvent(new UndoEvent(this, localizer.translate(new LongArrayStringDecoder(new long[] {
				-2428221036363816873L, 4385001185126102323L, 5408689958048548848L,
				-7258371646772854505L, -9049582339356329676L, }).toString())));
			undoSweepFrequency = sweepFrequency;
		}
		this.sweepFrequency = sweepFrequency;
	}

	/**
	 * Same steps as setLowMix, with the range 0 to 1000.
	 */
	public final void setQFactor(float qFactor, boolean addToUndoHistory) {
		if (qFactor < 0 || qFactor > 1000) {
			System.out.println(new LongArrayStringDecoder(new long[] {
				-4753226945215005180L, 6385820728511201105L, -3764116300654987639L,
				-5144654221275987695L, -3903981150768156900L,
				1506667584876127119L, }).toString());
		}
		qFactor = Math.min(1000, Math.max(0, qFactor));
		if (this.qFactor != (float) qFactor) {
			resetPending = true;
		}
		if (undoQFactor != qFactor && addToUndoHistory) {
			this.qFactor = undoQFactor;
			fireUndoEvent(new UndoEvent(this, localizer.translate(new LongArrayStringDecoder(new long[] {
				-8759303741002231745L, 4139502139093332523L, -7788235730747600517L,
				-1318513632951220979L, 4998470516131778510L, }).toString())));
			undoQFactor = qFactor;
		}
		this.qFactor = qFactor;
	}

	/**
	 * Same steps as setLowMix, with the range 0 to 1000 Hz.
	 */
	public final void setRangeFrequency(
		float rangeFrequency,
		boolean addToUndoHistory) {
		if (rangeFrequency < 0 || rangeFrequency > 1000) {
			System.out.println(new LongArrayStringDecoder(new long[] {
				-6478578508149760979L, -4017893820055147171L, -2450801426675975438L,
				4924966350198845784L, -6554414654389647288L,
				5276729231725140253L, 3483973319525973849L, }).toString());
		}
		rangeFrequency = Math.min(1000, Math.max(0, rangeFrequency));
		if (this.rangeFrequency != (float) rangeFrequency) {
			resetPending = true;
		}
		if (undoRangeFrequency != rangeFrequency && addToUndoHistory) {
			this.rangeFrequency = undoRangeFrequency;
			fireUndoEvent(new UndoEvent(this, localizer.translate(new LongArrayStringDecoder(new long[] {
				-1418524493392645860L, -6303436081013113795L, -9047707230451578236L,
				4260734912300775469L, 2796784527410988377L, }).toString())));
			undoRangeFrequency = rangeFrequency;
		}
		this.rangeFrequency = rangeFrequency;
	}

	/**
	 * Clamps to 0 to 1 and records undo like setLowMix, but does not set resetPending, because the
	 * dry gain is applied after the filter. setWetMix does the same.
	 */
	public void setDryMix(float dryMix, boolean addToUndoHistory) {
		if (dryMix < 0 || dryMix > 1) {
			System.out.println(new LongArrayStringDecoder(new long[] {
				-1215613511310662640L, 292156212532347594L, -3281920481738246618L,
				-9112657456588410818L, -4098238114278391739L,
				6081465598192396278L, }).toString());
		}
		dryMix = Math.min(1, Math.max(0, dryMix));
		if (undoDryMix != dryMix && addToUndoHistory) {
			this.dryMix = undoDryMix;
			fireUndoEvent(new UndoEvent(this, localizer.translate(new LongArrayStringDecoder(new long[] {
				-3260225434556704411L, -3777309211548243758L, 1975266601266628573L,
				-4401777266675920572L, }).toString())));
			undoDryMix = dryMix;
		}
		this.dryMix = dryMix;
	}

	public void setWetMix(float wetMix, boolean addToUndoHistory) {
		if (wetMix < 0 || wetMix > 1) {
			System.out.println(new LongArrayStringDecoder(new long[] {
				1162256816090163896L, -6725957619774865824L, -2523123569920890240L,
				2995328808180735858L, 3491531570011797118L,
				-7527114827104559629L, }).toString());
		}
		wetMix = Math.min(1, Math.max(0, wetMix));
		if (undoWetMix != wetMix && addToUndoHistory) {
			this.wetMix = undoWetMix;
			fireUndoEvent(new UndoEvent(this, localizer.translate(new LongArrayStringDecoder(new long[] {
				-6785449437291675412L, 8264840827079535145L, 5497350851688551952L,
				4871410835544865742L, }).toString())));
			undoWetMix = wetMix;
		}
		this.wetMix = wetMix;
	}

	public boolean allowsSideChaining() {
		return false;
	}

	/**
	 * Clears every filter history and the frame counter, so the next apply call designs the filter
	 * afresh at frame 0 with the previous filter silent. The coefficient arrays are left as they
	 * are, because that first recompute zeroes coefficientsA and coefficientsB and overwrites the
	 * current set.
	 */
	public boolean startPlay() {
		inputHistory1[0] = inputHistory1[1] = inputHistory1[2] =
			inputHistory1[3] = 0;
		outputHistory1[0] = outputHistory1[1] = outputHistory1[2] =
			outputHistory1[3] = 0;
		inputHistory2[0] = inputHistory2[1] = inputHistory2[2] =
			inputHistory2[3] = 0;
		outputHistory2[0] = outputHistory2[1] = outputHistory2[2] =
			outputHistory2[3] = 0;
		inputHistory3[0] = inputHistory3[1] = inputHistory3[2] =
			inputHistory3[3] = 0;
		outputHistory3[0] = outputHistory3[1] = outputHistory3[2] =
			outputHistory3[3] = 0;
		inputHistory4[0] = inputHistory4[1] = inputHistory4[2] =
			inputHistory4[3] = 0;
		outputHistory4[0] = outputHistory4[1] = outputHistory4[2] =
			outputHistory4[3] = 0;
		sampleCounter = 0;
		resetPending = false;
		fadeGain = 1;
		return true;
	}

	public void stopPlay() {
	}

	public boolean hasData() {
		return false;
	}

	/**
	 * Writes the version, the ten base values and the ten automations in getAutomation order;
	 * readObject must read them in the same order. Returns false either at the first automation
	 * that fails to save, with everything before it already written, or on an IOException.
	 */
	public boolean writeObject(WriteInterface writeInterface) {
		try {
			// The version is written as a float. readObject treats any value above 3 as carrying
			// dry, wet and the automations.
			writeInterface.writeFloat(9);
			writeInterface.writeFloat(lowMix);
			writeInterface.writeFloat(midMix);
			writeInterface.writeFloat(highMix);
			writeInterface.writeFloat(bandMix);
			writeInterface.writeFloat(phase);
			writeInterface.writeFloat(sweepFrequency);
			writeInterface.writeFloat(qFactor);
			writeInterface.writeFloat(rangeFrequency);
			writeInterface.writeFloat(dryMix);
			writeInterface.writeFloat(wetMix);
			if (!lowMixAutomation.save(writeInterface)) {
				return false;
			}
			if (!midMixAutomation.save(writeInterface)) {
				return false;
			}
			if (!highMixAutomation.save(writeInterface)) {
				return false;
			}
			if (!bandMixAutomation.save(writeInterface)) {
				return false;
			}
			if (!phaseAutomation.save(writeInterface)) {
				return false;
			}
			if (!sweepFrequencyAutomation.save(writeInterface)) {
				return false;
			}
			if (!qFactorAutomation.save(writeInterface)) {
				return false;
			}
			if (!rangeFrequencyAutomation.save(writeInterface)) {
				return false;
			}
			if (!dryMixAutomation.save(writeInterface)) {
				return false;
			}
			if (!wetMixAutomation.save(writeInterface)) {
				return false;
			}
		} catch (IOException ioException) {
			// Prints a message followed by the exception, then reports failure.
			System.out.println(
				new LongArrayStringDecoder(new long[] {
				3391499888784349255L, -8407154807904921294L, 4020067445696930320L,
				80200175737465128L, -5711308044398561245L, }).toString() + ioException);
			return false;
		}
		return true;
	}

	/**
	 * Reads values straight into the parameter fields, with no clamping and no undo events. If a
	 * read fails, the fields read so far stay overwritten and the undo snapshots are not synced.
	 */
	public boolean readObject(ReadInterface readInterface) {
		float version;
		try {
			version = readInterface.readFloat();
			lowMix = readInterface.readFloat();
			midMix = readInterface.readFloat();
			highMix = readInterface.readFloat();
			bandMix = readInterface.readFloat();
			phase = readInterface.readFloat();
			sweepFrequency = readInterface.readFloat();
			qFactor = readInterface.readFloat();
			rangeFrequency = readInterface.readFloat();
			// Streams at version 3 or below hold only the eight filter values, so dryMix, wetMix
			// and the automations keep their current values.
			if (version > 3) {
				dryMix = readInterface.readFloat();
				wetMix = readInterface.readFloat();
				if (!lowMixAutomation.read(readInterface)) {
					return false;
				}
				if (!midMixAutomation.read(readInterface)) {
					return false;
				}
				if (!highMixAutomation.read(readInterface)) {
					return false;
				}
				if (!bandMixAutomation.read(readInterface)) {
					return false;
				}
				if (!phaseAutomation.read(readInterface)) {
					return false;
				}
				if (!sweepFrequencyAutomation.read(readInterface)) {
					return false;
				}
				if (!qFactorAutomation.read(readInterface)) {
					return false;
				}
				if (!rangeFrequencyAutomation.read(readInterface)) {
					return false;
				}
				if (!dryMixAutomation.read(readInterface)) {
					return false;
				}
				if (!wetMixAutomation.read(readInterface)) {
					return false;
				}
			}
		} catch (IOException ioException) {
			System.out.println(
				new LongArrayStringDecoder(new long[] {
				3650321155456173775L, 7157498950299157102L, -6507330257819770252L,
				6484458210787010035L, 1486192914132955523L, }).toString()
				+ ioException);
			return false;
		}
		// Syncing the snapshots makes the loaded values the new baseline, so the next recorded
		// setter call compares against them instead of against the values from before the load.
		undoLowMix = lowMix;
		undoMidMix = midMix;
		undoHighMix = highMix;
		undoBandMix = bandMix;
		undoPhase = phase;
		undoSweepFrequency = sweepFrequency;
		undoQFactor = qFactor;
		undoRangeFrequency = rangeFrequency;
		undoDryMix = dryMix;
		undoWetMix = wetMix;
		return true;
	}

	/**
	 * Reloads the translator for the new language. Later translate calls, such as undo event
	 * labels, use it; the automation titles set in the constructor keep their text.
	 */
	public void setLanguage(String language) {
		this.language = language;
		localizer.load(new LongArrayStringDecoder(new long[] {
			3710286545811445826L, -5619674971924655412L, }).toString(), this.language);
	}

	/**
	 * Must match the ten cases in getAutomation.
	 */
	public int getNumAutomations() {
		return 10;
	}

	/**
	 * Maps indices 0 to 9 to the automations in field order and returns null for any other index.
	 */
	public Automation getAutomation(int automationNumber) {
		switch (automationNumber) {
		case 0:
			return lowMixAutomation;
		case 1:
			return midMixAutomation;
		case 2:
			return highMixAutomation;
		case 3:
			return bandMixAutomation;
		case 4:
			return phaseAutomation;
		case 5:
			return sweepFrequencyAutomation;
		case 6:
			return qFactorAutomation;
		case 7:
			return rangeFrequencyAutomation;
		case AUTOMATION_DRYMIX:
			return dryMixAutomation;
		case AUTOMATION_WETMIX:
			return wetMixAutomation;
		default:
			return null;
		}
	}

	/**
	 * Processes one buffer of interleaved samples in place, frame by frame, and returns true on
	 * every path. For each frame it adds scaled automation offsets to the base values and clamps
	 * them, then updates the fade and redesigns the filter at 512-frame boundaries. It then runs
	 * the previous and the current filter on the frame's first element and, with more than one
	 * channel, its second element. Finally it crossfades the two outputs, shapes the result at the
	 * selection edges and mixes it with the dry input.
	 */
	public boolean apply(
		int[] samples,
		int[] sidechainSamples,
		int numChannels,
		int channel,
		float sampleRate,
		double timeAtFirstSample,
		double selectionStartTimeInSeconds,
		double selectionEndTimeInSeconds) {
		// Because dt is the time per array element, i * dt is the time of element i's frame; at
		// 48000 Hz stereo, dt is 1/96000 and element 96000 lies 1 s in.
		double dt = 1. / (sampleRate * numChannels); // Time per sample
		// Ts is the sampling period of one channel, used to turn Hz into radians per sample.
		double Ts = 1 / ((double) sampleRate);
		// With all four base segment lengths at zero, the buffer is left untouched even if active
		// automations would make them non-zero.
		if (lowMix == 0 && midMix == 0 && highMix == 0 && bandMix == 0) {
			return true;
		}
		// Skips a buffer that ends before the selection starts; samples.length * dt is its
		// duration, so 1024 elements at 48000 Hz stereo last about 10.7 ms. A negative start or
		// end turns the matching test off.
		if (selectionStartTimeInSeconds >= 0 &&
			timeAtFirstSample + samples.length * dt < selectionStartTimeInSeconds) {
			return true;
		}
		if (selectionEndTimeInSeconds >= 0 &&
			timeAtFirstSample > selectionEndTimeInSeconds) {
			return true;
		}
		int i;
		// k is 0.001 and scales the numerator down after the design; denomGain below is its
		// reciprocal, 1000.
		float k = (float) Math.pow(10, -3);
		// i steps one whole frame at a time and always indexes the frame's first element.
		for (i = 0; i < samples.length; i += numChannels) {
			double time = timeAtFirstSample + i * dt;
			float chosenLowMixDelta;
			float chosenMidMixDelta;
			float chosenHighMixDelta;
			float chosenBandMixDelta;
			float chosenPhaseDelta;
			float chosenSweepFrequencyDelta;
			float chosenQFactorDelta;
			float chosenRangeFrequencyDelta;
			float chosenDryMixDelta;
			float chosenWetMixDelta;
			double sweepFrequencyTemp;

			// Each active automation's value is scaled into its parameter's units: 0.001 for the
			// four segment lengths and phase, 1 for the three frequencies, and 0.01 for dry and
			// wet.
			chosenLowMixDelta = 0;
			if (lowMixAutomation.getIsActive()) {
				chosenLowMixDelta = lowMixAutomation.getValueAt(time) * 0.001f;
			}
			chosenMidMixDelta = 0;
			if (midMixAutomation.getIsActive()) {
				chosenMidMixDelta = midMixAutomation.getValueAt(time) * 0.001f;
			}
			chosenHighMixDelta = 0;
			if (highMixAutomation.getIsActive()) {
				chosenHighMixDelta = highMixAutomation.getValueAt(time) * 0.001f;
			}
			chosenBandMixDelta = 0;
			if (bandMixAutomation.getIsActive()) {
				chosenBandMixDelta = bandMixAutomation.getValueAt(time) * 0.001f;
			}
			chosenPhaseDelta = 0;
			if (phaseAutomation.getIsActive()) {
				chosenPhaseDelta = phaseAutomation.getValueAt(time) * 0.001f;
			}
			chosenSweepFrequencyDelta = 0;
			if (sweepFrequencyAutomation.getIsActive()) {
				chosenSweepFrequencyDelta =
					sweepFrequencyAutomation.getValueAt(time) * 1;
			}
			chosenQFactorDelta = 0;
			if (qFactorAutomation.getIsActive()) {
				chosenQFactorDelta = qFactorAutomation.getValueAt(time) * 1;
			}
			chosenRangeFrequencyDelta = 0;
			if (rangeFrequencyAutomation.getIsActive()) {
				chosenRangeFrequencyDelta =
					rangeFrequencyAutomation.getValueAt(time) * 1;
			}
			chosenDryMixDelta = 0;
			if (dryMixAutomation.getIsActive()) {
				chosenDryMixDelta = dryMixAutomation.getValueAt(time) * 0.01f;
			}
			chosenWetMixDelta = 0;
			if (wetMixAutomation.getIsActive()) {
				chosenWetMixDelta = wetMixAutomation.getValueAt(time) * 0.01f;
			}
			// From here on, the chosen...Delta variables hold this frame's effective parameter
			// values: base plus offset, clamped to the same ranges the setters use.
			chosenLowMixDelta =
				Math.min(1, Math.max(0, lowMix + chosenLowMixDelta));
			chosenMidMixDelta =
				Math.min(1, Math.max(0, midMix + chosenMidMixDelta));
			chosenHighMixDelta =
				Math.min(1, Math.max(0, highMix + chosenHighMixDelta));
			chosenBandMixDelta =
				Math.min(1, Math.max(0, bandMix + chosenBandMixDelta));
			chosenPhaseDelta =
				Math.min(1, Math.max(-1, phase + chosenPhaseDelta));
			chosenSweepFrequencyDelta =
				Math.min(11000, Math.max(1000, sweepFrequency + chosenSweepFrequencyDelta));
			chosenQFactorDelta =
				Math.min(1000, Math.max(0, qFactor + chosenQFactorDelta));
			chosenRangeFrequencyDelta =
				Math.min(1000, Math.max(0, rangeFrequency + chosenRangeFrequencyDelta));
			chosenDryMixDelta = Math.min(1, Math.max(0, dryMix + chosenDryMixDelta));
			chosenWetMixDelta = Math.min(1, Math.max(0, wetMix + chosenWetMixDelta));
			// While a reset is pending, fadeGain drops by the frame's offset in seconds from the
			// buffer start, so each drop is larger than the last within one buffer. At 44100 Hz,
			// starting at frame 0, the total passes 1 at frame 297, where fadeGain returns to 1
			// and the flag clears.
			if (resetPending) {
				fadeGain -= (i / (float) numChannels) / sampleRate;
			}
			if (fadeGain <= 0) {
				resetPending = false;
				fadeGain = 1;
			}
			// filter coefficients are recomputed every 512 samples
			if (sampleCounter % 512 == 0) {
				// delta is the position, in seconds, within the repeating pattern whose period is
				// the sum of the four effective segment lengths; floor keeps it in [0, period).
				// With lengths of 0.5 each the period is 2, so time + phase of 2.3 gives delta
				// 0.3.
				double delta = (time + chosenPhaseDelta)
					- (Math.floor((time + chosenPhaseDelta) / (chosenLowMixDelta +
					chosenMidMixDelta + chosenHighMixDelta + chosenBandMixDelta))) *
					(chosenLowMixDelta + chosenMidMixDelta + chosenHighMixDelta + chosenBandMixDelta);
				double denomGain = 1. / k;
				// Segment 1 ramps from the sweep frequency down to the qFactor value, segment 2
				// holds that, segment 3 ramps back up, and segment 4 holds the sweep frequency.
				// With lengths 0.5, delta 0.3, sweep 10000 and qFactor 500: 10000 − 9500 × 0.3 /
				// 0.5 = 4300 Hz.
				if (delta < chosenLowMixDelta) {
					sweepFrequencyTemp = chosenSweepFrequencyDelta -
						(chosenSweepFrequencyDelta - chosenQFactorDelta) * delta / chosenLowMixDelta;
				} else if (delta < chosenLowMixDelta + chosenMidMixDelta) {
					sweepFrequencyTemp = chosenQFactorDelta;
				} else if (delta < chosenLowMixDelta + chosenMidMixDelta +
					chosenHighMixDelta) {
					sweepFrequencyTemp = chosenQFactorDelta +
						(chosenSweepFrequencyDelta - chosenQFactorDelta) *
						(delta - chosenLowMixDelta - chosenMidMixDelta) / chosenHighMixDelta;
				} else {
					sweepFrequencyTemp = chosenSweepFrequencyDelta;
				}
				// At frame 0 after construction or startPlay there is no previous filter. The new
				// set is built and everything else is zeroed, and fraction1 is 0 for the first 512
				// frames, so only the new filter is heard.
				if (sampleCounter == 0) {
					// omega is the target frequency in radians per sample; 4300 Hz at 44100 Hz
					// gives about 0.613.
					double omega = sweepFrequencyTemp * (2 * Math.PI) * Ts;
					double bandwidth = 2 * Math.PI * chosenRangeFrequencyDelta * Ts;
					// Five terms each for the numerator and denominator of a fourth-order design,
					// with the constants 16, −64, 96, −64, 16 carried alongside the omega terms.
					// The bandwidth terms carry sqrt(2·denomGain) and denomGain in the numerator
					// but sqrt(2) and 1 in the denominator.
					coefficientsNum[0] = 16 + omega * omega * omega * omega + omega * 8 * omega +
						8 * Math.sqrt(denomGain * 2) * bandwidth +
						2 * Math.sqrt(denomGain * 2) * bandwidth * omega * omega +
						denomGain * 4 * bandwidth * bandwidth;
					coefficientsNum[1] = -64 + omega * 4 * omega * omega * omega -
						16 * Math.sqrt(denomGain * 2) * bandwidth +
						4 * Math.sqrt(denomGain * 2) * bandwidth * omega * omega;
					coefficientsNum[2] = 96 + omega * 6 * omega * omega * omega - omega * 16 * omega -
						denomGain * 8 * bandwidth * bandwidth;
					coefficientsNum[3] = -64 + omega * 4 * omega * omega * omega +
						16 * Math.sqrt(denomGain * 2) * bandwidth -
						4 * Math.sqrt(denomGain * 2) * bandwidth * omega * omega;
					coefficientsNum[4] = 16 + omega * omega * omega * omega + omega * 8 * omega -
						8 * Math.sqrt(denomGain * 2) * bandwidth -
						2 * Math.sqrt(denomGain * 2) * bandwidth * omega * omega +
						denomGain * 4 * bandwidth * bandwidth;
					coefficientsDen[0] = 16 + omega * omega * omega * omega + omega * 8 * omega +
						8 * Math.sqrt(2) * bandwidth +
						2 * Math.sqrt(2) * bandwidth * omega * omega +
						bandwidth * 4 * bandwidth;
					coefficientsDen[1] = -64 + omega * 4 * omega * omega * omega -
						16 * Math.sqrt(2) * bandwidth +
						4 * Math.sqrt(2) * bandwidth * omega * omega;
					coefficientsDen[2] = 96 + omega * 6 * omega * omega * omega - omega * 16 * omega -
						bandwidth * 8 * bandwidth;
					coefficientsDen[3] = -64 + omega * 4 * omega * omega * omega +
						16 * Math.sqrt(2) * bandwidth -
						4 * Math.sqrt(2) * bandwidth * omega * omega;
					coefficientsDen[4] = 16 + omega * omega * omega * omega + omega * 8 * omega -
						8 * Math.sqrt(2) * bandwidth -
						2 * Math.sqrt(2) * bandwidth * omega * omega +
						bandwidth * 4 * bandwidth;
					// Dividing by coefficientsDen[0] normalizes both polynomials so the difference
					// equation needs no leading divide; the numerator also takes the factor k.
					coefficientsNum[0] *= k / coefficientsDen[0];
					coefficientsNum[1] *= k / coefficientsDen[0];
					coefficientsNum[2] *= k / coefficientsDen[0];
					coefficientsNum[3] *= k / coefficientsDen[0];
					coefficientsNum[4] *= k / coefficientsDen[0];
					coefficientsDen[1] /= coefficientsDen[0];
					coefficientsDen[2] /= coefficientsDen[0];
					coefficientsDen[3] /= coefficientsDen[0];
					coefficientsDen[4] /= coefficientsDen[0];
					coefficientsA[0] = coefficientsA[1] = coefficientsA[2] = coefficientsA[3] = coefficientsA[4] = 0.;
					coefficientsB[0] = coefficientsB[1] = coefficientsB[2] = coefficientsB[3] = coefficientsB[4] = 0.;
					inputHistory1[0] = inputHistory1[1] = inputHistory1[2] = inputHistory1[3] = 0.;
					outputHistory1[0] = outputHistory1[1] = outputHistory1[2] = outputHistory1[3] = 0.;
					inputHistory2[0] = inputHistory2[1] = inputHistory2[2] = inputHistory2[3] = 0.;
					outputHistory2[0] = outputHistory2[1] = outputHistory2[2] = outputHistory2[3] = 0.;
					inputHistory3[0] = inputHistory3[1] = inputHistory3[2] = inputHistory3[3] = 0.;
					outputHistory3[0] = outputHistory3[1] = outputHistory3[2] = outputHistory3[3] = 0.;
					inputHistory4[0] = inputHistory4[1] = inputHistory4[2] = inputHistory4[3] = 0.;
					outputHistory4[0] = outputHistory4[1] = outputHistory4[2] = outputHistory4[3] = 0.;
				} else {
					// keep the previous filter running so it can be crossfaded out
					coefficientsA[0] = coefficientsNum[0];
					coefficientsA[1] = coefficientsNum[1];
					coefficientsA[2] = coefficientsNum[2];
					coefficientsA[3] = coefficientsNum[3];
					coefficientsA[4] = coefficientsNum[4];
					coefficientsB[0] = coefficientsDen[0];
					coefficientsB[1] = coefficientsDen[1];
					coefficientsB[2] = coefficientsDen[2];
					coefficientsB[3] = coefficientsDen[3];
					coefficientsB[4] = coefficientsDen[4];
					// The outgoing filter carries on from the current filter's histories, so its
					// output stays continuous while it is faded out.
					inputHistory1[0] = inputHistory3[0];
					inputHistory1[1] = inputHistory3[1];
					inputHistory1[2] = inputHistory3[2];
					inputHistory1[3] = inputHistory3[3];
					outputHistory1[0] = outputHistory3[0];
					outputHistory1[1] = outputHistory3[1];
					outputHistory1[2] = outputHistory3[2];
					outputHistory1[3] = outputHistory3[3];
					inputHistory2[0] = inputHistory4[0];
					inputHistory2[1] = inputHistory4[1];
					inputHistory2[2] = inputHistory4[2];
					inputHistory2[3] = inputHistory4[3];
					outputHistory2[0] = outputHistory4[0];
					outputHistory2[1] = outputHistory4[1];
					outputHistory2[2] = outputHistory4[2];
					outputHistory2[3] = outputHistory4[3];
					// Same design as at frame 0, now using this frame's sweep value and bandwidth.
					double omega = sweepFrequencyTemp * (2 * Math.PI) * Ts;
					double bandwidth = 2 * Math.PI * chosenRangeFrequencyDelta * Ts;
					coefficientsNum[0] = 16 + omega * omega * omega * omega + omega * 8 * omega +
						8 * Math.sqrt(denomGain * 2) * bandwidth +
						2 * Math.sqrt(denomGain * 2) * bandwidth * omega * omega +
						denomGain * 4 * bandwidth * bandwidth;
					coefficientsNum[1] = -64 + omega * 4 * omega * omega * omega -
						16 * Math.sqrt(denomGain * 2) * bandwidth +
						4 * Math.sqrt(denomGain * 2) * bandwidth * omega * omega;
					coefficientsNum[2] = 96 + omega * 6 * omega * omega * omega - omega * 16 * omega -
						denomGain * 8 * bandwidth * bandwidth;
					coefficientsNum[3] = -64 + omega * 4 * omega * omega * omega +
						16 * Math.sqrt(denomGain * 2) * bandwidth -
						4 * Math.sqrt(denomGain * 2) * bandwidth * omega * omega;
					coefficientsNum[4] = 16 + omega * omega * omega * omega + omega * 8 * omega -
						8 * Math.sqrt(denomGain * 2) * bandwidth -
						2 * Math.sqrt(denomGain * 2) * bandwidth * omega * omega +
						denomGain * 4 * bandwidth * bandwidth;
					coefficientsDen[0] = 16 + omega * omega * omega * omega + omega * 8 * omega +
						8 * Math.sqrt(2) * bandwidth +
						2 * Math.sqrt(2) * bandwidth * omega * omega +
						bandwidth * 4 * bandwidth;
					coefficientsDen[1] = -64 + omega * 4 * omega * omega * omega -
						16 * Math.sqrt(2) * bandwidth +
						4 * Math.sqrt(2) * bandwidth * omega * omega;
					coefficientsDen[2] = 96 + omega * 6 * omega * omega * omega - omega * 16 * omega -
						bandwidth * 8 * bandwidth;
					coefficientsDen[3] = -64 + omega * 4 * omega * omega * omega +
						16 * Math.sqrt(2) * bandwidth -
						4 * Math.sqrt(2) * bandwidth * omega * omega;
					coefficientsDen[4] = 16 + omega * omega * omega * omega + omega * 8 * omega -
						8 * Math.sqrt(2) * bandwidth -
						2 * Math.sqrt(2) * bandwidth * omega * omega +
						bandwidth * 4 * bandwidth;
					coefficientsNum[0] *= k / coefficientsDen[0];
					coefficientsNum[1] *= k / coefficientsDen[0];
					coefficientsNum[2] *= k / coefficientsDen[0];
					coefficientsNum[3] *= k / coefficientsDen[0];
					coefficientsNum[4] *= k / coefficientsDen[0];
					coefficientsDen[1] /= coefficientsDen[0];
					coefficientsDen[2] /= coefficientsDen[0];
					coefficientsDen[3] /= coefficientsDen[0];
					coefficientsDen[4] /= coefficientsDen[0];
					// The new filter starts from rest. fraction2 is 0 on this frame, so its
					// start-up is faded in over the next 512 frames.
					inputHistory3[0] = inputHistory3[1] = inputHistory3[2] = inputHistory3[3] = 0.;
					outputHistory3[0] = outputHistory3[1] = outputHistory3[2] = outputHistory3[3] = 0.;
					inputHistory4[0] = inputHistory4[1] = inputHistory4[2] = inputHistory4[3] = 0.;
					outputHistory4[0] = outputHistory4[1] = outputHistory4[2] = outputHistory4[3] = 0.;
				}
			}
			double fraction1, fraction2;
			// position is sampleCounter modulo 512, since the shift by 9 multiplies by 512. A
			// counter of 1664 gives position 128, so the weights are 0.75 previous and 0.25
			// current; on a recompute frame position is 0 and the output is entirely the previous
			// filter.
			if (sampleCounter < 512) {
				fraction1 = 0;
				fraction2 = 1;
			} else {
				long position = sampleCounter - (sampleCounter / 512 << 9);
				fraction1 = 1 - position / 512.; // weight of the previous filter
				fraction2 = position / 512.; // weight of the current filter
			}
			// Each output is the numerator terms times the input and its four previous values,
			// minus denominator terms 1 to 4 times the four previous outputs; history index 3 is
			// one frame back.
			double inputSample = samples[i];
			double outputSample1 = coefficientsA[0] *
				inputSample + coefficientsA[1] * inputHistory1[3] +
				coefficientsA[2] *
				inputHistory1[2] + coefficientsA[3] * inputHistory1[1] +
				coefficientsA[4] * inputHistory1[0] -
				coefficientsB[1] * outputHistory1[3] -
				coefficientsB[2] * outputHistory1[2] -
				coefficientsB[3] * outputHistory1[1] -
				coefficientsB[4] * outputHistory1[0];
			double outputSample3 = coefficientsNum[0] *
				inputSample + coefficientsNum[1] * inputHistory3[3] +
				coefficientsNum[2] *
				inputHistory3[2] + coefficientsNum[3] * inputHistory3[1] +
				coefficientsNum[4] * inputHistory3[0] -
				coefficientsDen[1] * outputHistory3[3] -
				coefficientsDen[2] * outputHistory3[2] -
				coefficientsDen[3] * outputHistory3[1] -
				coefficientsDen[4] * outputHistory3[0];
			// Histories shift only after both outputs are computed, so both filters see the same
			// past values and index 3 is one frame back on the next frame.
			inputHistory1[0] = inputHistory1[1];
			inputHistory1[1] = inputHistory1[2];
			inputHistory1[2] = inputHistory1[3];
			inputHistory1[3] = inputSample;
			outputHistory1[0] = outputHistory1[1];
			outputHistory1[1] = outputHistory1[2];
			outputHistory1[2] = outputHistory1[3];
			outputHistory1[3] = outputSample1;
			inputHistory3[0] = inputHistory3[1];
			inputHistory3[1] = inputHistory3[2];
			inputHistory3[2] = inputHistory3[3];
			inputHistory3[3] = inputSample;
			outputHistory3[0] = outputHistory3[1];
			outputHistory3[1] = outputHistory3[2];
			outputHistory3[2] = outputHistory3[3];
			outputHistory3[3] = outputSample3;
			// Linear crossfade between the previous and the current filter.
			double leftChannelSampleWet = fraction1 * outputSample1 +
				fraction2 * outputSample3;
			double sample;
			// Selection shaping: zero before the start; a 50 ms linear ramp up, times fadeGain;
			// full level in the middle or when the end is negative; a 50 ms ramp down, times
			// fadeGain; zero after the end. Twenty-five milliseconds past the start gives 0.5 ×
			// fadeGain.
			if (time < selectionStartTimeInSeconds) {
				sample = 0;
			} else if (time < selectionStartTimeInSeconds + 0.05) {
				sample = (time - selectionStartTimeInSeconds) / 0.05 *
					fadeGain * leftChannelSampleWet;
			} else if (time < selectionEndTimeInSeconds - 0.05 ||
				selectionEndTimeInSeconds < 0) {
				sample = leftChannelSampleWet;
			} else if (time < selectionEndTimeInSeconds) {
				sample = (selectionEndTimeInSeconds - time) / 0.05 *
					fadeGain * leftChannelSampleWet;
			} else {
				sample = 0;
			}
			// The filter histories above update either way, so filter state stays continuous
			// whichever element is written. Channel 0 writes both of the first two elements, 1
			// only the first, 2 only the second, and a mono buffer always writes.
			if (numChannels < 2 || channel == 0 || channel == 1) {
				// The wet value is limited to the int range before wetMix scales it, and Java's
				// (int) cast of the double saturates at the int limits. Outside the selection the
				// wet part is 0, so the element becomes the input times the dry mix.
				samples[i] = (int)(samples[i] * chosenDryMixDelta +
					Math.max(Math.min(sample, 2.147483647E09), -2.147483648E09) *
					chosenWetMixDelta);
			}
			// With two or more channels, the frame's second element runs through its own history
			// pairs 2 and 4 with the same coefficients; elements after the second are not read.
			if (numChannels > 1) {
				inputSample = samples[i + 1];
				outputSample1 = coefficientsA[0] *
					inputSample + coefficientsA[1] * inputHistory2[3] +
					coefficientsA[2] *
					inputHistory2[2] + coefficientsA[3] * inputHistory2[1] +
					coefficientsA[4] * inputHistory2[0] -
					coefficientsB[1] * outputHistory2[3] -
					coefficientsB[2] * outputHistory2[2] -
					coefficientsB[3] * outputHistory2[1] -
					coefficientsB[4] * outputHistory2[0];
				outputSample3 = coefficientsNum[0] *
					inputSample + coefficientsNum[1] * inputHistory4[3] +
					coefficientsNum[2] *
					inputHistory4[2] + coefficientsNum[3] * inputHistory4[1] +
					coefficientsNum[4] * inputHistory4[0] -
					coefficientsDen[1] * outputHistory4[3] -
					coefficientsDen[2] * outputHistory4[2] -
					coefficientsDen[3] * outputHistory4[1] -
					coefficientsDen[4] * outputHistory4[0];
				inputHistory2[0] = inputHistory2[1];
				inputHistory2[1] = inputHistory2[2];
				inputHistory2[2] = inputHistory2[3];
				inputHistory2[3] = inputSample;
				outputHistory2[0] = outputHistory2[1];
				outputHistory2[1] = outputHistory2[2];
				outputHistory2[2] = outputHistory2[3];
				outputHistory2[3] = outputSample1;
				inputHistory4[0] = inputHistory4[1];
				inputHistory4[1] = inputHistory4[2];
				inputHistory4[2] = inputHistory4[3];
				inputHistory4[3] = inputSample;
				outputHistory4[0] = outputHistory4[1];
				outputHistory4[1] = outputHistory4[2];
				outputHistory4[2] = outputHistory4[3];
				outputHistory4[3] = outputSample3;
				double rightChannelSampleWet = fraction1 * outputSample1 +
					fraction2 * outputSample3;
				if (time < selectionStartTimeInSeconds) {
					sample = 0;
				} else if (time < selectionStartTimeInSeconds + 0.05) {
					sample = (time - selectionStartTimeInSeconds) / 0.05 *
						fadeGain * rightChannelSampleWet;
				} else if (time < selectionEndTimeInSeconds - 0.05 ||
					selectionEndTimeInSeconds < 0) {
					sample = rightChannelSampleWet;
				} else if (time < selectionEndTimeInSeconds) {
					sample = (selectionEndTimeInSeconds - time) / 0.05 *
						fadeGain * rightChannelSampleWet;
				} else {
					sample = 0;
				}
				if (channel == 0 || channel == 2) {
					samples[i + 1] = (int)(samples[i + 1] * chosenDryMixDelta +
						Math.max(Math.min(sample, 2.147483647E09),
							-2.147483648E09) * chosenWetMixDelta);
				}
			}
			// Once the counter passes 2048 it drops by 1024, a multiple of 512, which keeps
			// recompute points and crossfade positions aligned and never lets the counter fall
			// below 512 again. For example, 2049 becomes 1025, then 1026 after the increment.
			if (sampleCounter > 1024 * 2) {
				sampleCounter -= 1024;
			}
			sampleCounter += 1;
		}
		return true;
	}
}
