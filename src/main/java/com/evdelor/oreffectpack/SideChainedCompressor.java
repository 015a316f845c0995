/*
 * Compresses the audio in LeftBlock using the level of the side-chain signal in RightBlock. Each
 * apply call pushes both blocks into ring buffers so it can read samples from earlier blocks. It
 * measures the side-chain level through a 200-tap window around a delayed sample, turns that level
 * into dB and optionally averages it. It then moves a per-channel gain toward the attenuation set
 * by the ratios and thresholds and writes the delayed, attenuated audio back into LeftBlock.
 * Setters clamp parameters and raise undo events, six automations add per-frame offsets, and
 * startPlay resets the per-playback state.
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
 * Undo supplies fireUndoEvent for the setters. The six Automation objects are exposed through
 * AutomationOwnerInterface, and EffectInterface supplies the apply, startPlay, readObject and
 * writeObject entry points.
 */
public class SideChainedCompressor extends Undo
                                   implements AutomationOwnerInterface, EffectInterface
	{
	/**
	 * Stored parameters, written and read in this order by writeObject and readObject. The setters
	 * clamp them to these ranges: ratios 1..10, thresholds -50..0 dB, attack 0..200 ms, release
	 * 0..2000 ms, gain -20..20 dB, lookahead 0..10 ms, rmsMode 0 or 1, and rmsWindow 0..100 ms.
	 * readObject stores values without clamping them.
	 */
	boolean blendWithInput = false;
	float ratioLeft = 3.0f;
	float ratioRight = 1.0f;
	float thresholdLeft = -30.0f;
	float thresholdRight = -30.0f;
	float attack = 0.25f;
	float release = 50.0f;
	float gainOffset = 0.0f;
	float lookahead = 0.0f;
	/**
	 * When this is 1, apply averages the dB level over rmsWindow milliseconds. When it is 0, apply
	 * uses the level of each frame directly.
	 */
	int rmsMode = 0;
	float rmsWindow = 0.0f;
	/**
	 * apply reads each active automation once per frame and adds its value to the matching stored
	 * parameter, then clamps the sum to the setter range.
	 */
	private Automation ratioAutomation;
	private Automation thresholdLeftAutomation;
	private Automation thresholdRightAutomation;
	private Automation attackAutomation;
	private Automation releaseAutomation;
	private Automation gainAutomation;
	/**
	 * The window is filled on the first apply after startPlay, because startPlay clears
	 * windowReady.
	 */
	private transient float[] window = null;
	private transient boolean windowReady = false;
	/**
	 * Ring buffers of recent blocks, with the side-chain blocks on the right and the audio blocks
	 * on the left. Reads can reach up to 200 frames, or 101 frames plus the lookahead, behind the
	 * current block.
	 */
	private transient IntRingBuffer rightBuffer = new IntRingBuffer();
	private transient IntRingBuffer leftBuffer = new IntRingBuffer();
	/**
	 * Linear gains, where 1 means no attenuation. They persist across apply calls, so attack and
	 * release smoothing continues across block boundaries.
	 */
	private transient float gainLeft = 1.0f;
	private transient float gainRight = 1.0f;
	/**
	 * Circular arrays of dB levels for the two channels. They share one write index and one read
	 * index, and the sums hold the running means.
	 */
	private transient float[] historyLeft = null;
	private transient float[] historyRight = null;
	private transient float sumLeft = 0.0f;
	private transient float sumRight = 0.0f;
	private transient int historyWriteIndex = 0;
	private transient int historyReadIndex = 0;
	private transient boolean historyFull = false;
	/**
	 * Each previous value is the last committed value of its parameter. The setters compare
	 * against it to decide whether to raise an undo event, and readObject resynchronises all of
	 * them after loading.
	 */
	private transient float previousRatioLeft = ratioLeft;
	private transient float previousRatioRight = ratioRight;
	private transient float previousThresholdLeft = thresholdLeft;
	private transient float previousThresholdRight = thresholdRight;
	private transient float previousAttack = attack;
	private transient float previousRelease = release;
	private transient float previousGainOffset = gainOffset;
	private transient float previousLookahead = lookahead;
	private transient float previousRmsWindow = rmsWindow;
	/**
	 * Language code passed to translator.load. setLanguage replaces it.
	 */
	private transient String language = new LongArrayStringDecoder(
							                          new long[]
							                         {
							                          -6481627138822383546L,
							                          -4387448050672060813L
							                         }).toString();
	transient Translator translator;
	/**
	 * exp(dB * DB_NEPER_FACTOR) equals 10^(dB/20), which converts decibels to a linear amplitude.
	 * For example, -30 dB gives about 0.0316 and +6 dB gives about 1.995.
	 */
	private static final double DB_NEPER_FACTOR = Math.log(10.0) / 20.0;
	
	public SideChainedCompressor()
		{
		// The translator must be loaded before the automation titles below are translated.
		translator = new Translator();
		translator.load(new LongArrayStringDecoder(new long[]{
		                8293087733688206787L,
		                -6830647581667269366L,
		                6141116275775922096L,
		                8205496026720263470L
		                }).toString(), language);
		// Each automation range is symmetric around zero because apply adds the automation value
		// to the stored parameter and clamps the sum. A range of ±10 can therefore move a ratio
		// across its full 1..10 span, and the threshold, attack, release and gain ranges follow
		// the same pattern.
		ratioAutomation = new Automation();
		ratioAutomation.setTitle(translator.translate(new LongArrayStringDecoder(
		                  new long[]        {
		                        8921131330287145286L,
                                -6216919753346091566L,
		                        -367708047757411037L
		                        }).toString()));
		ratioAutomation.setMinimum(-10.0f);
		ratioAutomation.setMaximum(10.0f);
		ratioAutomation.setDisplayLabel("");
		ratioAutomation.setDisplayDecimals(1);
		thresholdLeftAutomation = new Automation();
		thresholdLeftAutomation.setTitle(
			translator.translate(new LongArrayStringDecoder(
				new long[]{
				           5693824834406966565L,
				           -4047335592560091720L,
				           -3420302471139828208L,
				           -960586821312991719L,
				           -749546821001938417L
				           }).toString())
			);
		thresholdLeftAutomation.setMinimum(-50.0f);
		thresholdLeftAutomation.setMaximum(50.0f);
		thresholdLeftAutomation.setDisplayLabel("dB");
		thresholdLeftAutomation.setDisplayDecimals(0);
		thresholdRightAutomation = new Automation();
		thresholdRightAutomation.setTitle(
				translator.translate(new LongArrayStringDecoder(
						new long[]{
								   -400719578861087136L,
								   -2204677107252266819L,
								   5474639268328233051L,
                                   5979075952609103621L,
                                   -4465775053834768379L
						           }).toString())
				);
		thresholdRightAutomation.setMinimum(-50.0f);
		thresholdRightAutomation.setMaximum(50.0f);
		thresholdRightAutomation.setDisplayLabel("dB");
		thresholdRightAutomation.setDisplayDecimals(0);
		attackAutomation = new Automation();
		attackAutomation.setTitle(
				translator.translate(new LongArrayStringDecoder(
						new long[]{
								   -1972656534486354659L,
								   450486498120966645L,
								   -65402462890616272L,
								   -6260877707454482860L
						           }).toString())
				);
		attackAutomation.setMinimum(-200.0f);
		attackAutomation.setMaximum(200.0f);
		attackAutomation.setDisplayLabel("ms");
		attackAutomation.setDisplayDecimals(1);
		releaseAutomation = new Automation();
		releaseAutomation.setTitle(
				translator.translate(new LongArrayStringDecoder(
						new long[]{
								   4943268094731950679L,
								   4599537267306540163L,
								   1407073036154263439L,
								   7091016582618377313L
						           }).toString())
				);
		releaseAutomation.setMinimum(-2000.0f);
		releaseAutomation.setMaximum(2000.0f);
		releaseAutomation.setDisplayLabel("ms");
		releaseAutomation.setDisplayDecimals(0);
		gainAutomation = new Automation();
		gainAutomation.setTitle(
			translator.translate(new LongArrayStringDecoder(
				new long[]{
				           -2519394427473216376L,
				           6007842998669282663L,
				           -5225877048393425803L
				           }).toString())
			);
		gainAutomation.setMinimum(-20.0f);
		gainAutomation.setMaximum(20.0f);
		gainAutomation.setDisplayLabel("dB");
		gainAutomation.setDisplayDecimals(1);
		}
	
	public final void setBlendWithInput(boolean blend)
		{
		// The undo event fires only on a real change, and it fires before the assignment, while
		// the field still holds the old value. This setter has no fireUndo flag.
		if (blendWithInput != blend)
			{
			fireUndoEvent(new UndoEvent(this,
				translator.translate(new LongArrayStringDecoder(
				                                   new long[]
				                                   {
				                                    -2425106876045269387L,
				                                    -3211245312808770163L,
				                                    5150684065666853830L,
				                                    3095911636898553844L
				                                   }).toString())));
			}
		blendWithInput = blend;
		}
	
	public final void setRatios(float left,float right,boolean fireUndo)
		{
		// Out-of-range ratios print a message and are then clamped below. For example, a left
		// ratio of 12 becomes 10 and a ratio of 0.5 becomes 1.
		if (left < 1 || left > 10)
			{
			System.out.println(new LongArrayStringDecoder(
				                   new long[]
				                   {
				                    8865511122730347795L,
				                    -4162253016321958277L,
				                    -7645385281201176302L,
				                    -7246770588156862304L,
				                    245719571774646772L,
				                    5226166454367723897L,
				                    -7412091745374728179L,
				                    -6579529441960767667L,
				                    3823023569620365457L
				                   }).toString());
			}
		left = Math.max(1,Math.min(10,left));
		if (right < 1 || right > 10)
			{
			// error condition - range check
			System.out.println(new LongArrayStringDecoder(
				                   new long[]
				                   {
				                    5357665362763648556L,
				                    478286596346680225L,
				                    8707186150372071485L,
				                    -8074441249379859741L,
				                    -7727000004494154903L,
				                    -4837358634691117636L,
				                    3396534721260262112L,
				                    8851856633759239252L,
				                    -2124356016734631683L,
				                    -2386826605478401228L
				                   }).toString());
			}
		right = Math.max(1,Math.min(10,right));
		// A change is detected against the previous values, not the current fields. A call with
		// fireUndo false changes the fields but leaves the previous values alone, so a later call
		// that fires an undo still compares against the last committed pair.
		if ((left != previousRatioLeft || right != previousRatioRight) && fireUndo)
			{
			// The fields are set back to the last committed values before firing, so the undo
			// event is raised while the object holds its pre-change state. The previous values and
			// the fields take the new values afterwards.
			ratioLeft = previousRatioLeft;
			ratioRight = previousRatioRight;
			fireUndoEvent(new UndoEvent(this,
				translator.translate(new LongArrayStringDecoder(
				                                   new long[]
				                                   {
				                                    2527801697614295739L,
				                                    -3113144757060041734L,
				                                    595436209148767530L,
				                                    6916417259856042305L
				                                   }).toString())));
			previousRatioLeft = left;
			previousRatioRight = right;
			}
		ratioLeft = left;
		ratioRight = right;
		}
	
	public final void setThresholdLeft(float thr,boolean fireUndo)
		{
		// Thresholds must lie between -50 and 0 dB. For example, 5 is clamped to 0 and -70 to -50.
		if (thr < -50 || thr > 0)
			{
			String e1 = new LongArrayStringDecoder(
										      new long[]
										      {
										       -6602673552275372422L,
										       -3148122563674771503L,
										       -2859785850237456299L,
										       -2138095565235804504L,
										       758050673109091300L,
										       8900762114964031541L,
										       -4104822104217837387L,
										       1885631569332248392L,
										       -4169822477124045669L
										      }).toString();
			System.out.println(e1);
			}
		thr = Math.max(-50,Math.min(0,thr));
		if (thr != previousThresholdLeft && fireUndo)
			{
			// This uses the same pattern as setRatios: restore the committed value, fire the
			// event, then commit the new value.
			thresholdLeft = previousThresholdLeft;
			fireUndoEvent(new UndoEvent(this,
				translator.translate(new LongArrayStringDecoder(
				                                   new long[]
				                                   {
				                                    1045701918613302104L,
				                                    -1499391903484950549L,
				                                    3715848284994267575L,
				                                    -1368617348458634862L,
				                                    8432904961617406988L
				                                   }).toString())));
			previousThresholdLeft = thr;
			}
		thresholdLeft = thr;
		}
	
	public final void setThresholdRight(float thr,boolean fireUndo)
		{
		if (thr < -50 || thr > 0)
			{
			String e1 = new LongArrayStringDecoder(
										      new long[]
										      {
										       -6602673552275372422L,
										       -3148122563674771503L,
										       -2859785850237456299L,
										       -2138095565235804504L,
										       758050673109091300L,
										       8900762114964031541L,
										       -4104822104217837387L,
										       1885631569332248392L,
										       -4169822477124045669L
										      }).toString();
			System.out.println(e1);
			}
		thr = Math.max(-50,Math.min(0,thr));
		if (thr != previousThresholdRight && fireUndo)
			{
			// This mirrors setThresholdLeft, using the right threshold's own previous value.
			thresholdRight = previousThresholdRight;
			fireUndoEvent(new UndoEvent(this,
				translator.translate(new LongArrayStringDecoder(
				                                   new long[]
				                                   {
				                                    1045701918613302104L,
				                                    -1499391903484950549L,
				                                    3715848284994267575L,
				                                    -1368617348458634862L,
				                                    8432904961617406988L
				                                   }).toString())));
			previousThresholdRight = thr;
			}
		thresholdRight = thr;
		}
	
	public final void setAttack(float atk,boolean fireUndo)
		{
		// Attack is limited to 0..200 ms. An attack of 0 still gives a one-millisecond ramp in
		// apply.
		if (atk < 0 || atk > 200)
			{
			// error condition - range check
			System.out.println(new LongArrayStringDecoder(
				                   new long[]
				                   {
				                    -1820985345570899959L,
				                    8602292162196137334L,
				                    -6164649709809300722L,
				                    -2768566828659524132L,
				                    2231989286984469633L,
				                    -2599380775240084082L,
				                    3919413034277225441L,
				                    139461065963052493L,
				                    4017088922103981013L
				                   }).toString());
			}
		atk = Math.max(0,Math.min(200,atk));
		if (atk != previousAttack && fireUndo)
			{
			attack = previousAttack;
			fireUndoEvent(new UndoEvent(this,
				translator.translate(new LongArrayStringDecoder(
				                                   new long[]
				                                   {
				                                   -3199506070295257171L,
				                                   -7460266705082631974L,
				                                   -2509050627445058365L,
				                                   5522260522968578908L
				                                   }).toString())));
			previousAttack = atk;
			}
		attack = atk;
		}
	
	/**
	 * Release is limited to 0..2000 ms. A release of 0 gives the same one-millisecond ramp in
	 * apply.
	 */
	public final void setRelease(float rls,boolean fireUndo)
		{
		if (rls < 0 || rls > 2000)
			{
			// error condition - range check
			System.out.println(new LongArrayStringDecoder(
				                   new long[]
				                   {
				                    -4892909148995006565L,
				                    -1046866434588158929L,
				                    -1657056748110942711L,
				                    -5258121753084733257L,
				                    8056986318749275700L,
				                    6882820817994741083L,
				                    -3671544574950401751L,
				                    -103576137067700960L,
				                    -6956867291541476934L
				                   }).toString());
			}
		rls = Math.max(0,Math.min(2000,rls));
		if (rls != previousRelease && fireUndo)
			{
			release = previousRelease;
			fireUndoEvent(new UndoEvent(this,
				translator.translate(new LongArrayStringDecoder(
				                                   new long[]
				                                   {
				                                    -4922070173053060694L,
				                                    -7757694998681485524L,
				                                    8555535167977284138L,
				                                    -7485909253173689157L
				                                   }).toString())));
			previousRelease = rls;
			}
		release = rls;
		}
	
	public final void setGainOffset(float offs,boolean fireUndo)
		{
		// The gain offset is limited to ±20 dB. In apply, +6 dB becomes a linear factor of about
		// 1.995.
		if (offs < -20 || offs > 20)
			{
			// error condition - range check
			System.out.println(new LongArrayStringDecoder(
				                   new long[]
				                   {
				                    6528996821418656300L,
				                    -8702780071866404846L,
				                    -8973651371011438005L,
				                    5152548207263954426L,
				                    -8488482642002932697L,
				                    -3343612479849465991L,
				                    -7074701774852719989L,
				                    -7004429199702033737L
				                   }).toString());
			}
		offs = Math.max(-20,Math.min(20,offs));
		if (offs != previousGainOffset && fireUndo)
			{
			gainOffset = previousGainOffset;
			fireUndoEvent(new UndoEvent(this,
				translator.translate(new LongArrayStringDecoder(
				                                   new long[]
				                                   {
				                                    -2537332212798837026L,
				                                    437353900115091966L,
				                                    -9148339345993043692L,
				                                    -7900602093509908016L
				                                   }).toString())));
			previousGainOffset = offs;
			}
		gainOffset = offs;
		}
	
	public final void setLookahead(float v,boolean fireUndo)
		{
		// Lookahead is limited to 0..10 ms. The ring buffer capacity in apply is sized for this 10
		// ms maximum.
		if (v < 0 || v > 10)
			{
			// error condition - range check
			System.out.println(new LongArrayStringDecoder(
				                   new long[]
				                   {
				                    734848799767972866L,
				                    2598970337544254552L,
				                    5838078513216002048L,
				                    6663198579116663733L,
				                    8894662360819344030L,
				                    4233579628787709605L,
				                    5252675402127978113L,
				                    -7952484289899523762L,
				                    -2883206026759276507L
				                   }).toString());
			}
		v = Math.max(0,Math.min(10,v));
		if (v != previousLookahead && fireUndo)
			{
			lookahead = previousLookahead;
			fireUndoEvent(new UndoEvent(this,
				translator.translate(new LongArrayStringDecoder(
				                                   new long[]
				                                   {
				                                    -1993139374276468825L,
				                                    6907592056461002863L,
				                                    -2850061655302069645L,
				                                    8542654818954577677L,
				                                    -2833279355746457023L
				                                   }).toString())));
			previousLookahead = v;
			}
		lookahead = v;
		}
	
	public final void setRmsMode(int m,boolean fireUndo)
		{
		if (m != 0 && m != 1)
			{
			System.out.println(new LongArrayStringDecoder(
				                   new long[]
				                   {
				                    -5079503008063118848L,
				                    -1111246514759600099L,
				                    8611476330313091355L,
				                    -6210025456746186899L,
				                    4698001887145667876L,
				                    -4866445144993347902L,
				                    -5544098773931487790L,
				                    893493937712704473L
				                   }).toString());
			}
		// The clamp maps any other integer to 0 or 1. For example, 5 becomes 1 and -3 becomes 0.
		m = Math.max(0,Math.min(1,m));
		// The change is compared with rmsMode itself rather than a previous value, and the event
		// fires before the assignment.
		if (m != rmsMode && fireUndo)
			{
			fireUndoEvent(new UndoEvent(this,
				translator.translate(new LongArrayStringDecoder(
				                                   new long[]
				                                   {
				                                    -3057109615092142110L,
				                                    7236921767076437348L,
				                                    7375582275322539370L,
				                                    7927651783172284329L
				                                   }).toString())));
			}
		rmsMode = m;
		}
	
	public final void setRmsWindow(float v,boolean fireUndo)
		{
		// The RMS window is limited to 0..100 ms. apply converts it to frames, and 0 disables
		// averaging.
		if (v < 0 || v > 100)
			{
			System.out.println(new LongArrayStringDecoder(
				                   new long[]
				                   {
				                    -7503269534999619167L,
				                    1626412538990861441L,
				                    -649336051523633848L,
				                    3208855639686523711L,
				                    2440555916329654587L,
				                    -5586761755423459721L,
				                    1902539599670931824L,
				                    7754293555975187201L,
				                    -723658231394847703L
				                   }).toString());
			}
		v = Math.max(0,Math.min(100,v));
		if (v != previousRmsWindow && fireUndo)
			{
			rmsWindow = previousRmsWindow;
			fireUndoEvent(new UndoEvent(this,
				translator.translate(new LongArrayStringDecoder(
				                                   new long[]
				                                   {
				                                    8654567032011914588L,
				                                    1574865517648110748L,
				                                    3548667737841228014L,
				                                    5750198239821427884L,
				                                    -9187875808399672891L
				                                   }).toString())));
			previousRmsWindow = v;
			}
		rmsWindow = v;
		}

	/* (non-Javadoc)
	  * @see EffectInterface#allowsSideChaining()
	  */
	public boolean allowsSideChaining()
		{
		// Returning true tells the host that this effect reads a side-chain signal. apply takes
		// that signal from RightBlock.
		return true;
		}

	/* (non-Javadoc)
	  * @see EffectInterface#writeObject(WriteInterface)
	  */
	@Override
	public boolean writeObject(WriteInterface wi)
		{
		try
			{
			// The version tag 9.0 is written first. readObject compares it against 6.08, 7.02 and
			// 8.0 to decide which fields are present.
			wi.writeFloat(9.0f);
			wi.writeBoolean(blendWithInput);
			wi.writeFloat(ratioLeft);
			wi.writeFloat(ratioRight);
			wi.writeFloat(thresholdLeft);
			wi.writeFloat(thresholdRight);
			wi.writeFloat(attack);
			wi.writeFloat(release);
			wi.writeFloat(gainOffset);
			wi.writeFloat(lookahead);
			wi.writeInt(rmsMode);
			wi.writeFloat(rmsWindow);
			// Automations are saved in the same order that readObject reads them and that
			// getAutomation indexes them. The first failure returns false, leaving the data
			// written so far in the stream.
			if (!ratioAutomation.save(wi))
				{
				return false;
				}
			if (!thresholdLeftAutomation.save(wi))
				{
				return false;
				}
			if (!thresholdRightAutomation.save(wi))
				{
				return false;
				}
			if (!attackAutomation.save(wi))
				{
				return false;
				}
			if (!releaseAutomation.save(wi))
				{
				return false;
				}
			if (!gainAutomation.save(wi))
				{
				return false;
				}
			}
		catch (IOException ex)
			{
			// Any write error prints a message with the exception and reports failure.
			System.out.println(new LongArrayStringDecoder(
				                   new long[]
				                   {
				                    1384380130652464177L,
				                    -2818859523137241174L,
				                    5656951797302538693L,
				                    -3647569538721991360L,
				                    5537568513248819202L,
				                    -7979628809236810691L,
				                    -4474253309340137895L,
				                    -4685755385769417572L
				                   }).toString() + ex);
			return false;
			}
		return true;
		}

	/* (non-Javadoc)
	  * @see EffectInterface#readObject(ReadInterface)
	  */
	@Override
	public boolean readObject(ReadInterface ri)
		{
		try
			{
			// Older data lacks some fields. For example, data tagged 7.0 has the blend flag
			// because 7.0 is above 6.08, copies the right threshold from the left one, and carries
			// no automations.
			float version = ri.readFloat();
			if (version > 6.08f)
				{
				blendWithInput = ri.readBoolean();
				}
			ratioLeft = ri.readFloat();
			ratioRight = ri.readFloat();
			thresholdLeft = ri.readFloat();
			if (version > 7.02)
				{
				thresholdRight = ri.readFloat();
				}
			else
				{
				thresholdRight = thresholdLeft;
				}
			attack = ri.readFloat();
			release = ri.readFloat();
			gainOffset = ri.readFloat();
			lookahead = ri.readFloat();
			rmsMode = ri.readInt();
			rmsWindow = ri.readFloat();
			if (version > 8.0f)
				{
				if (!ratioAutomation.read(ri))
					{
					return false;
					}
				if (!thresholdLeftAutomation.read(ri))
					{
					return false;
					}
				if (!thresholdRightAutomation.read(ri))
					{
					return false;
					}
				if (!attackAutomation.read(ri))
					{
					return false;
					}
				if (!releaseAutomation.read(ri))
					{
					return false;
					}
				if (!gainAutomation.read(ri))
					{
					return false;
					}
				}
			}
		catch (IOException ex)
			{
			System.out.println(new LongArrayStringDecoder(
				                   new long[]
				                   {
				                    -9071326258288238883L,
				                    -3138393460945989337L,
				                    749493925206435570L,
				                    2297648413732207357L,
				                    -5489042961768818247L,
				                    -8128213408884763772L,
				                    8274129510287107736L
				                   }).toString() + ex);
			return false;
			}
		// This line is reached only when every read succeeded. Syncing the previous values makes
		// the next setter call compare against the loaded values.
		previousRatioLeft = ratioLeft;
		previousRatioRight = ratioRight;
		previousThresholdLeft = thresholdLeft;
		previousThresholdRight = thresholdRight;
		previousAttack = attack;
		previousRelease = release;
		previousGainOffset = gainOffset;
		previousLookahead = lookahead;
		previousRmsWindow = rmsWindow;
		return true;
		}

	/* (non-Javadoc)
	  * @see EffectInterface#startPlay()
	  */
	@Override
	public boolean startPlay()
		{
		// Clearing windowReady makes the next apply rebuild the window. The gains restart at
		// unity, so the first frames are not attenuated by the last playback.
		windowReady = false;
		gainLeft = 1.0f;
		gainRight = 1.0f;
		rightBuffer.reset();
		leftBuffer.reset();
		// Nulling the history makes apply reallocate it, which also zeroes the indices, sums and
		// full flag.
		historyLeft = null;
		historyRight = null;
		return true;
		}

	/* (non-Javadoc)
	  * @see EffectInterface#stopPlay()
	  */
	@Override
	public void stopPlay()
		{
		}

	/* (non-Javadoc)
	  * @see EffectInterface#hasData()
	  */
	@Override
	public boolean hasData()
		{
		// Data is available while a left block held in history, which always keeps one, still has
		// a non-silent sample, because output lags input.
		return leftBuffer.holdsSound();
		}

	/* (non-Javadoc)
	  * @see EffectInterface#setLanguage(java.lang.String)
	  */
	@Override
	public void setLanguage(String newLanguage)
		{
		// Only the translator is reloaded with the new language, and the automation titles keep
		// the text they were given in the constructor.
		language = newLanguage;
		translator.load(new LongArrayStringDecoder(new long[]{8293087733688206787L,
                                                      -6830647581667269366L,
                                                      6141116275775922096L,
                                                      8205496026720263470L
                                                      }).toString(), language);
		}
	
	public int getNumAutomations()
		{
		// This count must match the cases in getAutomation.
		return 6;
		}
	
	public Automation getAutomation(int index)
		{
		// The indices follow the save order in writeObject. Any other index returns null.
		switch (index)
			{
			case 0:
				return ratioAutomation;
			case 1:
				return thresholdLeftAutomation;
			case 2:
				return thresholdRightAutomation;
			case 3:
				return attackAutomation;
			case 4:
				return releaseAutomation;
			case 5:
				return gainAutomation;
			}
		return null;
		}

	/* (non-Javadoc)
	  * @see EffectInterface#apply(int[], int[], int, int, float, double, double, double)
	  */
	@Override
	public boolean apply(
	                     int LeftBlock[],
	                     int RightBlock[],
	                     int numChannels,
	                     int channelMode,
	                     float sampleRate,
	                     double t,
	                     double t0,
	                     double t1)
	        					
		{
		double dt = 1.0 / (sampleRate * numChannels);
		
		// The window is built once per playback and reused by every later block.
		if (!windowReady)
			{
			int windowSize = 200;
			if (window == null)
				{
				window = new float[windowSize];
				}
			if (window.length != windowSize)
				{
				window = new float[windowSize];
				}
			// compute the window shape used for the side chain convolution below
			FilterMath.fillImpulseResponse(window);
			// flip it 180 deg
			for (int i = 0; i < window.length/2; i++)
				{
				// Swapping ends reverses the window. The forward loop below then pairs window[0]
				// with the oldest side-chain sample and window[199] with the newest, which turns
				// the weighted sum into a convolution.
				float tmp = window[i];
				window[i] = window[window.length-i-1];
				window[window.length-i-1] = tmp;
				}
			windowReady = true;
			}
		// check if we are doing any work at all
		// does this block end before the start of the section?
		if (t0 >= 0 && 
			t + LeftBlock.length * dt + 200.0f / sampleRate < t0)
			{
			// The block ends more than 200 frames before the section starts, so it is left
			// unchanged. It returns before the push, so skipped blocks never enter the ring
			// buffers. A negative t0 disables this check.
			return true;
			}
		// does this block start after the end of the section?
		if (t1 >= 0 && 
			t > t1)
			{
			// The block starts after the section end, so it is left unchanged. A negative t1 means
			// the section has no end.
			return true;
			}
		// we need to maintain RMS history on both left and right so allocate buffer
		int rmsHistory = 0;
		if (rmsMode == 1)
			{
			// The RMS window is converted from milliseconds to frames. For example, 10 ms at 44100
			// Hz gives 441 frames.
			rmsHistory = (int)(sampleRate * rmsWindow * 0.001f);
			// A length of 1 is raised to 2, so a one-frame window still uses the circular history.
			if (rmsHistory == 1) rmsHistory++;
			if (rmsHistory > 0)
				{
				// The history is allocated on first use after startPlay. It is reallocated when
				// rmsWindow or the sample rate changes its length, and each allocation restarts
				// the running means from zero.
				if (this.historyLeft == null 
					|| this.historyRight == null)
					{
					this.historyLeft = new float[rmsHistory];
					this.historyRight = new float[rmsHistory];
					this.historyWriteIndex = 0;
					this.historyReadIndex = 0;
					this.historyFull = false;
					this.sumLeft = 0.0f;
					this.sumRight = 0.0f;
					}
				if (this.historyLeft.length != rmsHistory
					|| this.historyRight.length != rmsHistory)
					{
					this.historyLeft = new float[rmsHistory];
					this.historyRight = new float[rmsHistory];
					this.historyWriteIndex = 0;
					this.historyReadIndex = 0;
					this.historyFull = false;
					this.sumLeft = 0.0f;
					this.sumRight = 0.0f;
					}
				}
			}
		
		float audioLeft = 0.0f;
		float audioRight = 0.0f;
		float currentLevelLeft = 0.0f;
		float currentLevelRight = 0.0f;
		// This initial gain factor is overwritten in the per-frame loop, which adds the gain
		// automation to the stored offset.
		float gainFactor = (float)Math.exp(gainOffset * DB_NEPER_FACTOR);
		float channelA = 0.0f;
		float channelR = 0.0f;
		// compute gain change constants based on attack/release times
		if (attack > 0.0f)
			{
			// channelA is the per-sample step of linear gain, so the full travel from 1 down to
			// the threshold amplitude takes about attack milliseconds. For example, at -30 dB and
			// 44100 Hz with 0.25 ms, 0.968 / 11.025 gives about 0.0878 per sample. The loop
			// recomputes both steps each frame.
			channelA = (1.0f - 
					   (float)Math.exp(thresholdLeft * DB_NEPER_FACTOR)) / 
					   (attack * sampleRate * 0.001f);
			}
		else
			{
			channelA = (1.0f - 
					   (float)Math.exp(thresholdLeft * DB_NEPER_FACTOR)) / 
					   (sampleRate * 0.001f);
			}
		if (release > 0.0f)
			{
			channelR = (1.0f - 
					   (float)Math.exp(thresholdLeft * DB_NEPER_FACTOR)) / 
					   (release * sampleRate * 0.001f);
			}
		else
			{
			channelR = (1.0f - 
					   (float)Math.exp(thresholdLeft * DB_NEPER_FACTOR)) / 
					   (sampleRate * 0.001f);
			}
		// The A cursor marks the first tap of the side-chain window, B marks the side-chain sample
		// near its middle, and C marks the delayed audio sample. Each cursor is a block index into
		// its ring buffer plus a sample offset within that block.
		int offsA = 0;
		int offsB = 0;
		int offsC = 0;
		int I = 0;
		int J = 0;
		int offs = 0;
		int buffIndexA = 0;
		int buffIndexB = 0;
		int buffIndexC = 0;
		int A[] = null;
		int B[] = null;
		int C[] = null;
		
		// keep enough blocks of history for the window and lookahead offsets
		rightBuffer.allocate((int)(200.0f + 10.0f * sampleRate * 0.001f) * numChannels / RightBlock.length + 3, RightBlock.length);
		// The capacity given to allocate covers 200 frames plus the 10 ms maximum lookahead, plus
		// 3 spare blocks. For example, at 44100 Hz in stereo with 1024-sample blocks, (int)641 * 2
		// / 1024 + 3 gives 4 blocks. After the push, the current block sits at index
		// available()-1.
		rightBuffer.push(RightBlock);
		leftBuffer.allocate((int)(200.0f + 10.0f * sampleRate * 0.001f) * numChannels / LeftBlock.length + 3, LeftBlock.length);
		leftBuffer.push(LeftBlock);
		
		// locate the history blocks and offsets to read from
		offsA = numChannels * -200;
		// The loop steps back whole blocks until the offset is non-negative. For example, in
		// stereo with 1024-sample blocks, -400 becomes 624 in the block before the current one,
		// which is 200 frames before the current block start.
		buffIndexA = rightBuffer.available()-1;
		while (offsA < 0)
			{
			offsA += LeftBlock.length;
			buffIndexA--;
			}
		// On the first blocks there may be too little history, so the index goes negative and A
		// stays null. The level measurement is then skipped for those frames.
		if (buffIndexA >= 0)
			{
			A = rightBuffer.peek(buffIndexA);
			}
		
		// B sits 101 frames back, near the middle of the window, which spans 200 frames up to one
		// frame before the current frame.
		offsB = numChannels * -101;
		buffIndexB = rightBuffer.available()-1;
		while (offsB < 0)
			{
			offsB += LeftBlock.length;
			buffIndexB--;
			}
		if (buffIndexB >= 0)
			{
			B = rightBuffer.peek(buffIndexB);
			}
			
		// The audio is read 101 frames plus the lookahead behind, so the gain reacts to the side
		// chain before that audio arrives. For example, 5 ms at 44100 Hz gives (int)(101 + 220.5)
		// = 321 frames, which is 642 samples in stereo.
		offsC = -1 * (int)(100 + 1 + lookahead * sampleRate * 0.001f) * numChannels;
		buffIndexC = leftBuffer.available()-1;
		while (offsC < 0)
			{
			offsC += LeftBlock.length;
			buffIndexC--;
			}
		if (buffIndexC >= 0)
			{
			C = leftBuffer.peek(buffIndexC);
			}
		
		// discard unneeded history
		while (buffIndexA > 0 && buffIndexB > 0 && buffIndexC > 0)
			{
			// Oldest blocks are dropped while every cursor still points past index 0. The oldest
			// block kept is the one at least one cursor still needs.
			rightBuffer.discard();
			leftBuffer.discard();
			buffIndexA--;
			buffIndexB--;
			buffIndexC--;
			}
		
		for (I = 0; I < LeftBlock.length; I += numChannels)
			{
			double ta = t + I * dt;
			float atk = 0.0f;
			if (attackAutomation.getIsActive())
				{
				atk = attackAutomation.getValueAt(ta);
				}
			float rls = 0.0f;
			if (releaseAutomation.getIsActive())
				{
				rls = releaseAutomation.getValueAt(ta);
				}
			float th_a = 0.0f;
			if (thresholdLeftAutomation.getIsActive())
				{
				th_a = thresholdLeftAutomation.getValueAt(ta);
				}
			float th_b = 0.0f;
			if (thresholdRightAutomation.getIsActive())
				{
				th_b = thresholdRightAutomation.getValueAt(ta);
				}
			float gn = 0.0f;
			if (gainAutomation.getIsActive())
				{
				gn = gainAutomation.getValueAt(ta);
				}
			float rt = 0.0f;
			if (ratioAutomation.getIsActive())
				{
				rt = ratioAutomation.getValueAt(ta);
				}
			// Automation offsets are added to the stored values and clamped to the setter ranges.
			// For example, a stored threshold of -30 plus an offset of -40 is clamped to -50.
			atk = Math.min(200,Math.max(0,attack + atk));
			rls = Math.min(2000,Math.max(0,release + rls));
			th_a = Math.min(0,Math.max(-50,thresholdLeft + th_a));
			th_b = Math.min(0,Math.max(-50,thresholdRight + th_b));
			gn = Math.min(20,Math.max(-20,gainOffset + gn));
			// The attack and release steps are recomputed every frame from the automated threshold
			// and times.
			if (atk > 0.0f)
				{
				channelA = (1.0f - 
						   (float)Math.exp(th_a * DB_NEPER_FACTOR)) / 
						   (atk * sampleRate * 0.001f);
				}
			else
				{
				channelA = (1.0f - 
						   (float)Math.exp(th_a * DB_NEPER_FACTOR)) / 
						   (sampleRate * 0.001f);
				}
			if (rls > 0.0f)
				{
				channelR = (1.0f - 
						   (float)Math.exp(th_a * DB_NEPER_FACTOR)) / 
						   (rls * sampleRate * 0.001f);
				}
			else
				{
				channelR = (1.0f - 
						   (float)Math.exp(th_a * DB_NEPER_FACTOR)) / 
						   (sampleRate * 0.001f);
				}
			// The gain offset converts to a linear factor applied at output. For example, -6 dB
			// gives about 0.501.
			gainFactor = (float)Math.exp(gn * DB_NEPER_FACTOR);
			// compute peak levels for side chain data
			J = buffIndexA;
			offs = offsA;
			int sideBlock[] = A;
			currentLevelLeft = 0.0f;
			currentLevelRight = 0.0f;
			// When the side-chain history is too short, both levels stay 0, which later becomes
			// the -60 dB floor.
			if (J >= 0 && buffIndexB >= 0 && A != null && B != null)
				{
				for (int i = 0; i < 200; i++)
					{
					// When the window walks past the end of a block, it continues in the next
					// stored block. Past the last stored block, it falls back to the current
					// RightBlock.
					if (offs >= LeftBlock.length)
						{
						J++;
						if (J < rightBuffer.available())
							{
							sideBlock = rightBuffer.peek(J);
							}
						else
							{
							sideBlock = RightBlock;
							}
						offs = 0;
						}
					// 4.656613e-10 is about 2^-31, which maps full-scale integer samples to about
					// ±1.0.
					currentLevelLeft += 
						(float)sideBlock[offs] * window[i] * 4.656613e-10f;
					if (numChannels > 1)
						{
						currentLevelRight += 
							(float)sideBlock[offs+1] * window[i] * 4.656613e-10f;
						}					
					offs += numChannels;
					}
				// The level is the magnitude of two legs: the scaled sample at B and the
				// window-weighted sum, giving sqrt(b² + w²). For example, legs of 0.3 and 0.4 give
				// 0.5.
				currentLevelLeft = (float)Math.sqrt((audioLeft = B[offsB] * 4.656613e-10f)*audioLeft + 
												  currentLevelLeft*currentLevelLeft);
				if (numChannels > 1)
					{
					currentLevelRight = (float)Math.sqrt((audioRight = B[offsB+1] * 4.656613e-10f)*audioRight + 
														   currentLevelRight*currentLevelRight);
					}
				}
			// A and B move one frame forward for the next iteration. Past a block end they move
			// into the next stored block, or into the current RightBlock when no later block is
			// stored.
			offsA += numChannels;
			if (offsA >= LeftBlock.length)
				{
				buffIndexA++;
				offsA = 0;
				if (buffIndexA >= 0)
					{
					if (buffIndexA < rightBuffer.available())
						{
						A = rightBuffer.peek(buffIndexA);
						}
					else
						{
						A = RightBlock;
						}
					}
				}
			offsB += numChannels;
			if (offsB >= LeftBlock.length)
				{
				buffIndexB++;
				offsB = 0;
				if (buffIndexB >= 0)
					{
					if (buffIndexB < rightBuffer.available())
						{
						B = rightBuffer.peek(buffIndexB);
						}
					else
						{
						B = RightBlock;
						}
					}
				}
			
			if (buffIndexC >= 0 && C != null)
				{
				// compute the target attenuation multipliers 
				// based on ratio/threshold
				float dbLevelLeft = -60.0f;
				// A zero level would make log10 diverge, so it maps to a floor of -60 dB.
				if (Math.abs(currentLevelLeft) > 0.0f)
					{
					dbLevelLeft = (float)(20.0 * Math.log10(Math.abs(currentLevelLeft)));
					}
				// The level is added to a running mean of the last rmsHistory dB values. Until the
				// history is full, the frame uses its instantaneous dB level. After that, it uses
				// the mean and then subtracts the oldest entry.
				if (rmsHistory > 0)
					{
					historyLeft[historyWriteIndex] = dbLevelLeft;
					sumLeft = sumLeft + dbLevelLeft / (float)rmsHistory;
					if (historyFull)
						{
						dbLevelLeft = sumLeft;
						sumLeft = sumLeft - historyLeft[historyReadIndex] / (float)rmsHistory;
						}
					}
				// factorLeft is the slope applied above the threshold. For example, the defaults
				// of left 3 and right 1 take the else branch and give 1 / 3.
				float factorLeft = (ratioRight / ratioLeft);
				float ratioLow;
				// the ratio automation shifts ratioRight when it is above 1, else ratioLeft
				if (ratioRight > 1.0f)
					{
					ratioLow = Math.max(1.0f,Math.min(10.0f,ratioRight + rt));
					factorLeft = ratioLow / ratioLeft;
					}
				else
					{
					ratioLow = Math.max(1.0f,Math.min(10.0f,ratioLeft + rt));
					factorLeft = ratioRight / ratioLow;
					}
				// A level above both thresholds is pulled toward th_b along the slope. For
				// example, at -10 dB with thresholds of -30 and a slope of 1/3, the target is -30
				// + 20/3, about -23.3 dB.
				float target = dbLevelLeft;
				if (dbLevelLeft > th_a
					&& dbLevelLeft > th_b)
					{
					target = th_b + (dbLevelLeft - th_b) * factorLeft; // compress, depending on ratio
					}
				// This gives the linear attenuation that moves the level onto the target. In the
				// example above, -13.3 dB gives about 0.215.
				float att = (float)Math.exp((target - dbLevelLeft) * DB_NEPER_FACTOR);
				// The gain steps toward att without passing it, because max and min stop it there.
				// With the left ratio above 1, it falls by channelA and rises by channelR. With
				// only the right ratio above 1, the steps swap. When both ratios are 1, the gain
				// holds.
				if (ratioLeft > 1.0f)
					{
					// apply attack or release as needed
					if (att < gainLeft)
						{
						gainLeft = Math.max(att,gainLeft - channelA);
						}
					else if (att > gainLeft )
						{
						gainLeft = Math.min(att,gainLeft + channelR);
						}
					}
				else if (ratioRight > 1.0f)
					{
					// apply attack or release as needed
					if (att < gainLeft)
						{
						gainLeft = Math.max(att,gainLeft - channelR);
						}
					else if (att > gainLeft)
						{
						gainLeft = Math.min(att,gainLeft + channelA);
						}
					}
				// Before the section start, the gain is pinned to unity, so the section begins
				// without any carried attenuation.
				if (ta < t0)
					{
					gainLeft = 1.0f;
					}
				audioLeft = C[offsC] * gainLeft;
				// mix the original sample with the ducked sample
				if (blendWithInput)
					{
					// Blending averages the ducked and original samples. For example, a gain of
					// 0.2 becomes an effective 0.6.
					audioLeft = (audioLeft * 0.5f) + 
								(C[offsC] * 0.5f);
					}
				if (numChannels > 1)
					{
					// The second channel uses its own level and gain but shares the slope,
					// thresholds, step sizes and history indices with the first channel.
					float dbLevelRight = -60.0f;
					if (Math.abs(currentLevelRight) > 0.0f)
						{
						dbLevelRight = (float)(20.0 * Math.log10(Math.abs(currentLevelRight)));
						}
					if (rmsHistory > 0)
						{
						historyRight[historyWriteIndex] = dbLevelRight;
						sumRight = sumRight + dbLevelRight / (float)rmsHistory;
						if (historyFull)
							{
							dbLevelRight = sumRight;
							sumRight = sumRight - historyRight[historyReadIndex] / (float)rmsHistory;
							}
						}
					target = dbLevelRight;
					if (dbLevelRight > th_a
						&& dbLevelRight > th_b)
						{
						target = th_b + (dbLevelRight - th_b) * factorLeft;
						}
					att = (float)Math.exp((target - dbLevelRight) * DB_NEPER_FACTOR);
					if (ratioLeft > 1.0f)
						{
						// apply attack or release as needed
						if (att < gainRight )
							{
							gainRight = Math.max(att,gainRight - channelA);
							}
						else if (att > gainRight )
							{
							gainRight = Math.min(att,gainRight + channelR);
							}
						}
					else if (ratioRight > 1.0f)
						{
						// apply attack or release as needed
						if (att < gainRight )
							{
							gainRight = Math.max(att,gainRight - channelR);
							}
						else if (att > gainRight )
							{
							gainRight = Math.min(att,gainRight + channelA);
							}
						}
					if (ta < t0)
						{
						gainRight = 1.0f;
						}
					audioRight = C[offsC+1] * gainRight;
					// mix the original sample with the ducked sample
					if (blendWithInput)
						{
						audioRight = (audioRight * 0.5f) + 
									 (C[offsC+1] * 0.5f);
						}
					}
				// The shared indices advance once per frame, after both channels have written
				// their history entries.
				if (rmsHistory > 0)
					{
					if (historyFull)
						{
						historyReadIndex++;
						if (historyReadIndex == rmsHistory) historyReadIndex = 0;
						}
					historyWriteIndex++;
					// The history is marked full when the write index reaches rmsHistory-1, and
					// the read index starts advancing on the next frame.
					if (historyWriteIndex == rmsHistory-1)
						{
						historyFull = true;
						}
					if (historyWriteIndex == rmsHistory) historyWriteIndex = 0;
					}
				}
			
			// C moves forward one frame and crosses into the next stored audio block, or into the
			// current LeftBlock, at a block end.
			offsC += numChannels;
			if (offsC >= LeftBlock.length)
				{
				buffIndexC++;
				offsC = 0;
				if (buffIndexC >= 0)
					{
					if (buffIndexC < leftBuffer.available())
						{
						C = leftBuffer.peek(buffIndexC);
						}
					else
						{
						C = LeftBlock;
						}
					}
				}
			
			// first channel (or mono), only inside the section
			if ((numChannels < 2 || channelMode == 0 || channelMode == 1)
				&& !(ta < t0))
				{
				// The first channel is written for mono, or when channelMode is 0 or 1. During the
				// first 0.05 s after t0, the output crossfades from the original sample to the
				// processed one. For example, 0.025 s in gives a fade of 0.5, an even mix.
				if (ta < t0+0.05)
					{
					// fade in at start of selection
					double fade = (ta-t0)/0.05;
					LeftBlock[I] = (int)Math.min(
						Math.max((1.0-fade) * 
								 (double)LeftBlock[I] + 
								 fade * (double)audioLeft * 
								 (double)gainFactor,
								 -2147483648.0),
						2147483647.0);
					}
				else if (ta < t1-0.05 || t1 < 0.0)
					{
					// This is the middle of the section, or everything after t0 when t1 is
					// negative. The result is clamped to the int range before the cast.
					LeftBlock[I] = (int)Math.min(
						Math.max(audioLeft * gainFactor,
								 -2147483648.0f),
						2147483647.0f);
					}
				else if (ta < t1)
					{
					// fade out at end of selection
					double fade = (t1-ta)/0.05;
					// This fades back to the original over the last 0.05 s. For example, at 0.01 s
					// before t1 the fade is 0.2, so 80% of the output is the original. Samples at
					// or after t1 match no branch and stay unchanged.
					LeftBlock[I] = (int)Math.min(Math.max((1.0-fade) * 
						  (double)LeftBlock[I] + fade * (double)audioLeft * (double)gainFactor,
						  -2147483648.0),
						   2147483647.0);
					}
				}

			// second channel, only inside the section
			if (numChannels > 1
				&& (channelMode == 0 || channelMode == 2)
				&& !(ta < t0))
				{
				if (ta < t0+0.05)
					{
					// fade in at start of selection
					double fade = (ta-t0)/0.05;
					// The second channel is written only for multichannel blocks when channelMode
					// is 0 or 2, with the same fade-in, middle and fade-out rules as the first
					// channel.
					LeftBlock[I+1] = (int)Math.min(
						Math.max((1.0-fade) * 
								 (double)LeftBlock[I+1] + 
								 fade * (double)audioRight * 
								 (double)gainFactor,
								 -2147483648.0),
						2147483647.0);
					}
				else if (ta < t1-0.05 || t1 < 0.0)
					{
					LeftBlock[I+1] = (int)Math.min(
						Math.max(audioRight * gainFactor,
								 -2147483648.0f),
						2147483647.0f);
					}
				else if (ta < t1)
					{
					// fade out at end of selection
					double fade = (t1-ta)/0.05;
					LeftBlock[I+1] = (int)Math.min(Math.max((1.0-fade) * 
						  (double)LeftBlock[I+1] + fade * (double)audioRight * (double)gainFactor,
						  -2147483648.0),
						  2147483647.0);
					}
				}
			}
		// This reports success for every block that reaches the end of the loop.
		return true;
		}

	}
