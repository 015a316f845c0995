/*
 * Holds the level of each of six delay taps, kept between 0 and 1, together with a committed copy
 * of each level used for undo. Each setter clamps the value and updates the live level. When the
 * owning delay's linked flag is set, it also copies the level to the partner tap in the fixed
 * pairs 1–2, 3–4 and 5–6. A final call that changes the committed value first puts the live levels
 * back to their committed values, then fires an undo event on the delay, then commits and applies
 * the new value. Non-final calls only move the live levels.
 */
package com.evdelor.oreffectpack;

import com.evdelor.oreffect.UndoEvent;

/**
 * Level for delay tap.
 */
public final class DelayTapLevels 
{
	/**
	 * Live level of each tap. Every setter clamps to the range 0 to 1 before storing here.
	 */
	float tap1Level;
	float tap2Level;
	float tap3Level;
	float tap4Level;
	float tap5Level;
	float tap6Level;
	/**
	 * Levels as of the last committed (isFinal) change; the setters compare against these to
	 * decide whether to fire an undo event. They are transient, so default Java serialization
	 * leaves them out.
	 */
	transient float tap1Stored;
	transient float tap2Stored;
	transient float tap3Stored;
	transient float tap4Stored;
	transient float tap5Stored;
	transient float tap6Stored;
	
	private MultitapDelay delay;
	
	public DelayTapLevels(MultitapDelay delay)
	{
		this.delay = delay;

		// Every tap starts at half level with a matching committed copy, so the first final change
		// to any value other than 0.5 fires an undo event.
		tap1Level = 0.5f;
		tap2Level = 0.5f;
		tap3Level = 0.5f;
		tap4Level = 0.5f;
		tap5Level = 0.5f;
		tap6Level = 0.5f;
		tap1Stored = tap1Level;
		tap2Stored = tap2Level;
		tap3Stored = tap3Level;
		tap4Stored = tap4Level;
		tap5Stored = tap5Level;
		tap6Stored = tap6Level;
	}

	/**
	 * Set the tap level
	 */
	public final void setTap1Level(float level, boolean isFinal)
	{
		// Sanity check
		if(level<0f || level>1f) System.out.println(new LongArrayStringDecoder(new long[]{ 4244630024685907738L,-6860283858942450991L,2214429028349375701L,3177628136819459273L,1863290832421297553L,-2496615213093331292L,221812294549674847L,5023048769521840194L, }).toString());
		
		// Clamps to [0, 1]: -0.2 becomes 0, 1.3 becomes 1, and in-range values pass unchanged.
		float clamped = Math.min(1, Math.max(0, level));
		// Only a final call that actually changes the committed value records undo. Non-final
		// calls, such as repeated updates while a control is still moving, skip this block and
		// leave tap1Stored at the last committed value.
		if(clamped != tap1Stored && isFinal)
		{
			// Puts the live level, and linked tap 2, back to their committed values, so the levels
			// read during fireUndoEvent are the ones from before this edit.
			tap1Level = tap1Stored;
			if(delay.linked) tap2Level = tap2Stored;
			delay.fireUndoEvent(new UndoEvent(delay, delay.strings.translate(new LongArrayStringDecoder(new long[]{ 3826988215832570152L,-8327883955001393658L,-4901124980629973278L,1196006545175083721L,191129317077750245L,7103382940389723132L, }).toString())));
			// Commits only after the event is fired, because committing first would make the
			// restore above see the new value. Example: stored is 0.5 and non-final calls moved
			// the live level to 0.7. A final call with 0.8 resets the live level to 0.5, fires the
			// event, then stores and applies 0.8.
			tap1Stored = clamped; if(delay.linked) tap2Stored = clamped;
		}
		
		// Applies the new level on final and non-final calls alike; with linked taps, tap 2
		// follows tap 1.
		tap1Level = clamped;
		if(delay.linked) tap2Level = clamped;
	}

	/**
	 * Set the tap level
	 */
	public final void setTap2Level(float level, boolean isFinal)
	{
		// Sanity check
		if(level<0f || level>1f) System.out.println(new LongArrayStringDecoder(new long[]{ 1872506054635185933L,-7409941593391933099L,1675299353260039120L,2256185982293333563L,7000399447891867879L,-2394534942190880940L,-7565953643880124224L,6139455950092923818L,298356779722901309L, }).toString());
		
		float clamped = Math.min(1, Math.max(0, level));
		// Same commit rule as tap 1, mirrored: tap 2 is the edited tap and tap 1 its linked
		// partner.
		if(clamped != tap2Stored && isFinal)
		{
			tap2Level = tap2Stored;
			if(delay.linked) tap1Level = tap1Stored;
			delay.fireUndoEvent(new UndoEvent(delay, delay.strings.translate(new LongArrayStringDecoder(new long[]{ 591820943259342519L,-8974321304374618372L,3940793055381733237L,-6060886304734031106L,8114049728437905441L,8325160561373181537L, }).toString())));
			tap2Stored = clamped; if(delay.linked) tap1Stored = clamped;
		}
		
		tap2Level = clamped;
		// Copies the clamped value to the partner tap, the same as assigning clamped.
		if(delay.linked) tap1Level = tap2Level;
	}

	/**
	 * Set the tap level
	 */
	public final void setTap3Level(float level, boolean isFinal)
	{
		// Sanity check
		if(level<0f || level>1f) System.out.println(new LongArrayStringDecoder(new long[]{ 801614197881506155L,7518237575872724424L,3948100489053030382L,7844896388833297338L,8942959535238587226L,-513771531382095542L,188483279912185047L,6731580793429086240L,-7214639015706088320L, }).toString());
		
		float clamped = Math.min(1, Math.max(0, level));
		// Taps 3 and 4 form the second linked pair; the steps match setTap1Level with tap 4 as
		// partner.
		if(clamped != tap3Stored && isFinal)
		{
			tap3Level = tap3Stored;
			if(delay.linked) tap4Level = tap4Stored;
			delay.fireUndoEvent(new UndoEvent(delay, delay.strings.translate(new LongArrayStringDecoder(new long[]{ 8915536335619837311L,7777301320332284470L,-7678950666107668168L,1985375755609362747L,666060517019344481L, }).toString())));
			tap3Stored = clamped; if(delay.linked) tap4Stored = clamped;
		}
		
		tap3Level = clamped;
		if(delay.linked) tap4Level = tap3Level;
	}

	/**
	 * Set the tap level
	 */
	public final void setTap4Level(float level, boolean isFinal)
	{
		// Sanity check
		if(level<0f || level>1f) System.out.println(new LongArrayStringDecoder(new long[]{ 1205355605827366742L,-7797020847861655388L,1260750000622952187L,5061135967126599168L,-3740831867926898410L,-5532052264034209474L,-5440077890893632934L,2052098366150416199L,4212380973610772016L, }).toString());
		
		float clamped = Math.min(1, Math.max(0, level));
		// Mirror of setTap3Level, with tap 3 as the linked partner.
		if(clamped != tap4Stored && isFinal)
		{
			tap4Level = tap4Stored;
			if(delay.linked) tap3Level = tap3Stored;
			delay.fireUndoEvent(new UndoEvent(delay, delay.strings.translate(new LongArrayStringDecoder(new long[]{ 6793096671671066446L,-6694370721776584904L,-6082540089572545081L,-40067396296275659L,2150588827969200597L, }).toString())));
			tap4Stored = clamped; if(delay.linked) tap3Stored = clamped;
		}
		
		tap4Level = clamped;
		if(delay.linked) tap3Level = tap4Level;
	}

	/**
	 * Set the tap level
	 */
	public final void setTap5Level(float level, boolean isFinal)
	{
		// Sanity check
		if(level<0f || level>1f) System.out.println(new LongArrayStringDecoder(new long[]{ 8332457288261137832L,1165856046645422250L,-5176617250813699113L,2427302260424298025L,8449110324788468404L,3120334233185753590L,7602584568376924955L,-4594035084493144429L,8440570939436716348L, }).toString());
		
		float clamped = Math.min(1, Math.max(0, level));
		// Taps 5 and 6 form the third linked pair, handled like the first.
		if(clamped != tap5Stored && isFinal)
		{
			tap5Level = tap5Stored;
			if(delay.linked) tap6Level = tap6Stored;
			delay.fireUndoEvent(new UndoEvent(delay, delay.strings.translate(new LongArrayStringDecoder(new long[]{ 7073812016300490692L,-1331260219246920374L,-3575654966876904902L,-1654046560103940300L,-5304725285615107563L, }).toString())));
			tap5Stored = clamped; if(delay.linked) tap6Stored = clamped;
		}
		
		tap5Level = clamped;
		if(delay.linked) tap6Level = tap5Level;
	}
	
	/**
	 * Set the tap level
	 */
	public final void setTap6Level(float level, boolean isFinal)
	{
		// Sanity check
		if(level<0f || level>1f) System.out.println(new LongArrayStringDecoder(new long[]{ -3695137634847616825L,-7051223344697358879L,-6276013982764262275L,-5975165534715524823L,4817833335089104598L,870819498317729669L,-6211614631470242537L,-2334507002620724107L,-1993205985367687128L, }).toString());
		
		float clamped = Math.min(1, Math.max(0, level));
		// A final call whose clamped value equals tap6Stored skips the event, so returning to the
		// committed value records nothing.
		if(clamped != tap6Stored && isFinal)
		{
			tap6Level = tap6Stored;
			if(delay.linked) tap5Level = tap5Stored;
			delay.fireUndoEvent(new UndoEvent(delay, delay.strings.translate(new LongArrayStringDecoder(new long[]{ 7885367135165973361L,4500013968805253452L,7915239952665728239L,2614080056762716046L,1141426992053076599L, }).toString())));
			tap6Stored = clamped; if(delay.linked) tap5Stored = clamped;
		}
		
		tap6Level = clamped;
		if(delay.linked) tap5Level = tap6Level;
	}
}
