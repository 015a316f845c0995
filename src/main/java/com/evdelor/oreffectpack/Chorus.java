/*
 * Implements a chorus effect over blocks of interleaved integer samples. apply stores each
 * incoming block in a history ring, and up to MAX_VOICES voice slots per channel read back from
 * that history at delays that drift between a minimum and a maximum in milliseconds; their sum is
 * added to the dry signal. The parameter setters clamp their input and keep left and right equal
 * while linked. With doApply set, a setter fires an undo event through the inherited Undo before
 * committing a new value. Changing voices or delays clears delaysReady, and changing a rate clears
 * ratesReady, so the per-voice tables are drawn again at the next startPlay or apply.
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
 * Most parameters have three parts: a live field, an "applied" copy holding the value last
 * committed with an undo event, and an Automation whose value apply adds as an offset at each
 * frame.
 */
public class Chorus extends Undo implements AutomationOwnerInterface,EffectInterface {
    /**
     * Base drift speed in ms of delay per second. The setter clamps it to 0..20, and initRates
     * gives each voice a random rate in [0, 2*leftRate).
     */
    float leftRate=0.5f;
    /**
     * Voice count, clamped to 1..100 by the setter. Changing it clears delaysReady, not
     * ratesReady.
     */
    int leftVoices=2;
    /**
     * Bounds in ms between which each voice's delay moves. The setters keep the minimum in 5..100,
     * the maximum in 10..200, and min <= max.
     */
    float leftMinDelay=15;
    float leftMaxDelay=35;
    /**
     * When set, the left wet voices are subtracted from the dry signal instead of added.
     */
    boolean leftInvert=false;
    /**
     * Output gain in dB, kept within -20..20. It scales both the dry and the wet part of the left
     * output.
     */
    float leftOffset=0;
    float rightRate=0.5f;
    int rightVoices=2;
    float rightMinDelay=15;
    float rightMaxDelay=35;
    boolean rightInvert=false;
    float rightOffset=0;
    /**
     * Dry and wet fractions in 0..1, shared by both channels and never linked separately.
     */
    float dryMix=1;
    float wetMix=1;
    /**
     * When true, the right wet sum reads the element that follows each left voice's cursor, so the
     * right voices follow the left voices' positions.
     */
    boolean crossChannel=false;
    private Automation leftRateAuto,leftVoicesAuto,leftMinDelayAuto,leftMaxDelayAuto,leftOffsetAuto;
    private Automation rightRateAuto, rightVoicesAuto,rightMinDelayAuto,rightMaxDelayAuto,rightOffsetAuto;
    private Automation dryMixAuto,wetMixAuto;
    /**
     * Indices accepted by getAutomation for the two mix automations; indices 0..9 are literal
     * cases there.
     */
    public final static byte AUTOMATION_DRYMIX=10,AUTOMATION_WETMIX=11;
    /**
     * Size of every per-voice array. The voice setters and apply clamp the voice count to 100 to
     * match it.
     */
    private final static int MAX_VOICES=100;
    /**
     * Starting delay in ms of each voice slot, drawn by initDelays and persisted by writeObject.
     */
    private double[] leftDelays=new double[MAX_VOICES];
    private double[] rightDelays=new double[MAX_VOICES];
    /**
     * Per-voice drift rate in ms per second. apply flips its sign each time the voice hits a delay
     * bound, so the sign records the current direction.
     */
    private double[] leftRates=new double[MAX_VOICES];
    private double[] rightRates=new double[MAX_VOICES];
    /**
     * delaysReady and ratesReady mark the tables above as valid for the current settings. primed
     * means the read cursors below have been computed from leftPosition/rightPosition.
     */
    private boolean delaysReady,ratesReady,primed;
    boolean linked=false;
    /**
     * Current delay in ms of each voice. startPlay and initDelays reset it to the starting delay,
     * and apply moves it by the voice's rate.
     */
    private transient double[] leftPosition,rightPosition;
    /**
     * Read cursor of each voice: leftBlock selects a block in history, and leftIndex is the
     * element within it. A negative block means the voice points before the oldest stored block
     * and is skipped.
     */
    private transient int[] leftIndex,leftBlock;
    /**
     * Sub-frame movement accumulated from the voice's speed. When it reaches one frame, the cursor
     * jumps by a whole frame.
     */
    private transient double[] leftFraction;
    private transient int[] rightIndex,rightBlock;
    private transient double[] rightFraction;
    /**
     * Past input blocks that the voices read from, kept from one apply call to the next.
     */
    private transient IntRingBuffer history;
    /**
     * Last values committed with an undo event. A setter called with doApply fires undo only when
     * its clamped value differs from these.
     */
    private transient int appliedLeftVoices,appliedRightVoices;
    private transient float appliedLeftRate,appliedRightRate,appliedLeftMinDelay,appliedRightMinDelay,appliedLeftMaxDelay,appliedRightMaxDelay;
    private transient float appliedLeftOffset,appliedRightOffset;
    private transient float appliedDryMix,appliedWetMix;
    private transient String language;
    transient Translator translator;
    // multiplier turning a gain in dB into the exponent for Math.exp
    private final static double DB_TO_NEPER=Math.log(10)/20;

    /**
     * Builds the transient tables and history, aligns the applied copies with the defaults, then
     * loads translations and creates the twelve automations. The translator has to exist before
     * any setTitle call, because every title passes through translate.
     */
    public Chorus() {
        super();
        dryMix=1;
        wetMix=1;
        crossChannel=false;
        for (int i=0;i<MAX_VOICES;i++) {
            leftDelays[i]=0;
            rightDelays[i]=0;
        }
        leftPosition=new double[MAX_VOICES];
        rightPosition=new double[MAX_VOICES];
        leftRates=new double[MAX_VOICES];
        rightRates=new double[MAX_VOICES];
        for (int i=0;i<MAX_VOICES;i++) {
            leftPosition[i]=0;
            rightPosition[i]=0;
            leftRates[i]=0;
            rightRates[i]=0;
        }
        delaysReady=false;
        ratesReady=false;
        primed=false;
        leftIndex=new int[MAX_VOICES];
        leftBlock=new int[MAX_VOICES];
        leftFraction=new double[MAX_VOICES];
        rightIndex=new int[MAX_VOICES];
        rightBlock=new int[MAX_VOICES];
        rightFraction=new double[MAX_VOICES];
        history=new IntRingBuffer();
        // Applied copies start equal to the live values, so the first doApply call with a
        // different value records an undo step back to the defaults.
        appliedLeftRate=leftRate;
        appliedRightRate=rightRate;
        appliedLeftVoices=leftVoices;
        appliedRightVoices=rightVoices;
        appliedLeftMinDelay=leftMinDelay;
        appliedRightMinDelay=rightMinDelay;
        appliedLeftMaxDelay=leftMaxDelay;
        appliedRightMaxDelay=rightMaxDelay;
        appliedLeftOffset=leftOffset;
        appliedRightOffset=rightOffset;
        appliedDryMix=dryMix;
        appliedWetMix=wetMix;
        language= new LongArrayStringDecoder(new long[]{8479376111494892927L, 3377717451921039586L}).toString();
        // Loads the translation table that every translate call below, and later every undo label,
        // relies on.
        translator=new Translator();
        translator.load(new LongArrayStringDecoder(new long[]{4320565925210621540L, 9080587059572827671L}).toString(),language);
        leftRateAuto=new Automation();
        leftRateAuto.setTitle(translator.translate(new LongArrayStringDecoder(new long[]{6737841275824605960L, -6020452630835238982L, -4051215867822531836L}).toString()));
        // A rate automation adds ±20 ms/s to each voice's rate, and apply clamps the resulting
        // speed to 0..20.
        leftRateAuto.setMinimum(-20);
        leftRateAuto.setMaximum(20);
        leftRateAuto.setDisplayLabel("ms/s");
        leftRateAuto.setDisplayDecimals(1);
        rightRateAuto=new Automation();
        rightRateAuto.setTitle(translator.translate(new LongArrayStringDecoder(new long[]{-7849425750411319150L, 995135584394638224L,
        1327656298836003154L, 813037389612438410L}).toString()));
        rightRateAuto.setMinimum(-20);
        rightRateAuto.setMaximum(20);
        rightRateAuto.setDisplayLabel("ms/s");
        rightRateAuto.setDisplayDecimals(1);
        leftVoicesAuto=new Automation();
        leftVoicesAuto.setTitle(translator.translate(new LongArrayStringDecoder(new long[]{-4526118682222365325L, 6541916452236732950L, -3117541562501929921L, 8814156004778806348L}).toString()));
        // apply truncates the voices offset to an int and clamps the sum with leftVoices to
        // 1..100.
        leftVoicesAuto.setMinimum(-100);
        leftVoicesAuto.setMaximum(100);
        leftVoicesAuto.setDisplayLabel("");
        leftVoicesAuto.setDisplayDecimals(0);
        rightVoicesAuto=new Automation();
        rightVoicesAuto.setTitle(translator.translate(new LongArrayStringDecoder(new long[]{-9130015210273199073L, 5109310277680770883L, 3522430848329670023L, -1847701862517155347L}).toString()));
        rightVoicesAuto.setMinimum(-100);
        rightVoicesAuto.setMaximum(100);
        rightVoicesAuto.setDisplayLabel("");
        rightVoicesAuto.setDisplayDecimals(0);
        leftMinDelayAuto=new Automation();
        leftMinDelayAuto.setTitle(translator.translate(new LongArrayStringDecoder(new long[]{9130244497535055886L, -2946680913183595207L, 6027673524803522174L, -1278753300511508694L}).toString()));
        // apply clamps the sum with the base minimum delay to 5..100 ms, the same range the setter
        // enforces.
        leftMinDelayAuto.setMinimum(-100);
        leftMinDelayAuto.setMaximum(100);
        leftMinDelayAuto.setDisplayLabel("ms");
        leftMinDelayAuto.setDisplayDecimals(0);
        rightMinDelayAuto=new Automation();
        rightMinDelayAuto.setTitle(translator.translate(new LongArrayStringDecoder(new long[]{-5386843443812287651L, 6592441583871945174L, 4076659227502511696L, -6790261992649107365L}).toString()));
        rightMinDelayAuto.setMinimum(-100);
        rightMinDelayAuto.setMaximum(100);
        rightMinDelayAuto.setDisplayLabel("ms");
        rightMinDelayAuto.setDisplayDecimals(0);
        leftMaxDelayAuto=new Automation();
        leftMaxDelayAuto.setTitle(translator.translate(new LongArrayStringDecoder(new long[]{524198652077310322L, 8165990027876698034L, 327551829302766787L, -4369671016672622697L}).toString()));
        // apply clamps the sum with the base maximum delay to 10..200 ms, matching
        // setLeftMaxDelay.
        leftMaxDelayAuto.setMinimum(-200);
        leftMaxDelayAuto.setMaximum(200);
        leftMaxDelayAuto.setDisplayLabel("ms");
        leftMaxDelayAuto.setDisplayDecimals(0);
        rightMaxDelayAuto=new Automation();
        rightMaxDelayAuto.setTitle(translator.translate(new LongArrayStringDecoder(new long[]{6233603796842914079L, 4600319097903341060L, -956863346592081381L, -1389834976433642819L}).toString()));
        rightMaxDelayAuto.setMinimum(-200);
        rightMaxDelayAuto.setMaximum(200);
        rightMaxDelayAuto.setDisplayLabel("ms");
        rightMaxDelayAuto.setDisplayDecimals(0);
        leftOffsetAuto=new Automation();
        leftOffsetAuto.setTitle(translator.translate(new LongArrayStringDecoder(new long[]{5339080090035272190L, 4392784102453984894L, -530542518542662210L}).toString()));
        // apply clamps the dB sum with leftOffset to ±20 before converting it to a gain factor.
        leftOffsetAuto.setMinimum(-20);
        leftOffsetAuto.setMaximum(20);
        leftOffsetAuto.setDisplayLabel("dB");
        leftOffsetAuto.setDisplayDecimals(1);
        rightOffsetAuto=new Automation();
        rightOffsetAuto.setTitle(translator.translate(new LongArrayStringDecoder(new long[]{2894688977139021492L, 8714869640008246975L, -6903645143569427610L, -6525552849534463185L}).toString()));
        rightOffsetAuto.setMinimum(-20);
        rightOffsetAuto.setMaximum(20);
        rightOffsetAuto.setDisplayLabel("dB");
        rightOffsetAuto.setDisplayDecimals(0);
        dryMixAuto=new Automation();
        dryMixAuto.setTitle(translator.translate(new LongArrayStringDecoder(new long[]{-5400666681414462667L, 9164513992482283110L, 6919772031336852781L}).toString()));
        // Mix automations work in percent; apply multiplies their value by 0.01, so 50 becomes
        // +0.5 on a 0..1 mix.
        dryMixAuto.setMinimum(-100);
        dryMixAuto.setMaximum(100);
        dryMixAuto.setDisplayLabel("%");
        dryMixAuto.setDisplayDecimals(0);
        wetMixAuto=new Automation();
        wetMixAuto.setTitle(translator.translate(new LongArrayStringDecoder(new long[]{2969867039586173613L,-5576516124991018577L, 7068178766436058319L}).toString()));
        wetMixAuto.setMinimum(-100);
        wetMixAuto.setMaximum(100);
        wetMixAuto.setDisplayLabel("%");
        wetMixAuto.setDisplayDecimals(0);
    }

    /**
     * With doApply set and a value different from the committed one, the committed value is first
     * put back into leftRate and the undo event is fired while the object still holds it; the new
     * value is written afterwards. For example, applied 0.5 and a call with 2 leave leftRate at
     * 0.5 during the event, then set it and appliedLeftRate to 2.
     */
    public final void setLeftRate(float rate,boolean doApply) {
        // Out-of-range input only prints a message; the value is still clamped and used.
        if ((rate<0) || (rate>20)) {
            String text=new LongArrayStringDecoder(new long[]{6843498971681603856L,7767270302808452731L,52947381593474332L,
                    903696089960514393L,-2926301888436949651L, 8001069391944610202L, 8222875251514374456L}).toString();
            System.out.println(text);
        }
        // Clamps to 0..20, so 25 becomes 20 and -3 becomes 0.
        rate=Math.min(20,Math.max(0,rate));
        // Calls with doApply false change only the live value and record nothing. A later call
        // with doApply true records one step from the last committed value, however many
        // unrecorded changes came between.
        if ((appliedLeftRate!=rate) && (doApply)) {
            leftRate=appliedLeftRate;
            if (linked)
                rightRate=appliedRightRate;
            fireUndoEvent(new UndoEvent(this,translator.translate(new LongArrayStringDecoder(new long[]{-1624187537421269611L, -2574270779071405904L, 6578039996631169911L,
                    -5248037803962434577L}).toString())));
            appliedLeftRate=rate;
            if (linked)
                appliedRightRate=rate;
        }
        // In the undo branch this compares against the committed value just restored; otherwise it
        // compares against the live value. Only a real change marks the per-voice rates for
        // redrawing.
        boolean modified=(leftRate!=rate);
        leftRate=rate;
        // While linked, the right channel always takes the left rate, in both the live and the
        // applied copy.
        if (linked)
            rightRate=leftRate;
        if (modified)
            ratesReady=false;
    }

    /**
     * Mirror of setLeftRate for the right channel; while linked it also drives the left rate.
     */
    public final void setRightRate(float rate,boolean doApply) {
        if ((rate<0) || (rate>20)) {
            String text=new LongArrayStringDecoder(new long[]{7596484836057037410L,1897176798813397611L,7873925623680192526L,
                    -2363686000384575910L, -2884454794926269473L, 4186256566009596614L, -8317612172294099315L}).toString();
            System.out.println(text);
        }
        rate=Math.min(20,Math.max(0,rate));
        if ((appliedRightRate!=rate) && (doApply)) {
            rightRate=appliedRightRate;
            if (linked)
                leftRate=appliedLeftRate;
            fireUndoEvent(new UndoEvent(this,translator.translate(new LongArrayStringDecoder(new long[]{4066280611148907378L,-4289841581926467825L,
            -2979680756011013229L, 2524722448308890423L}).toString())));
            appliedRightRate=rate;
            if (linked)
                appliedLeftRate=rate;
        }
        boolean modified=(rightRate!=rate);
        rightRate=rate;
        if (linked)
            leftRate=rightRate;
        if (modified)
            ratesReady=false;
    }

    /**
     * Same commit pattern as setLeftRate, clamped to 1..100. A change clears delaysReady, so
     * initDelays redraws every slot's starting delay.
     */
    public final void setLeftVoices(int voices,boolean doApply) {
        if ((voices<=0) || (voices>100)) {
            String text = new LongArrayStringDecoder(new long[]{-2888169314709722388L, -7866436514665545128L, -1491229962496675687L,
                    -1401927800013295435L, 1749093946684577984L, 5234716877278639449L, -5992929582499831975L}).toString();
            System.out.println(text);
        }
        // For example, 0 becomes 1 and 150 becomes 100.
        voices=Math.min(100,Math.max(1,voices));
        if ((appliedLeftVoices!=voices) && (doApply)) {
            leftVoices=appliedLeftVoices;
            if (linked)
                rightVoices=appliedRightVoices;
            fireUndoEvent(new UndoEvent(this,translator.translate(new LongArrayStringDecoder(new long[]{5415206954921594839L,-3420500596123622460L,
            -2833379107818388006L, 7273788521047035576L}).toString())));
            appliedLeftVoices=voices;
            if (linked)
                appliedRightVoices=voices;
        }
        boolean modified=(leftVoices!=voices);
        leftVoices=voices;
        if (linked)
            rightVoices=leftVoices;
        if (modified)
            delaysReady=false;
    }

    /**
     * Mirror of setLeftVoices for the right channel.
     */
    public final void setRightVoices(int voices,boolean doApply) {
        if ((voices<=0) || (voices>100)) {
            String text=new LongArrayStringDecoder(new long[]{-1617632622854183113L,-6793979601222592496L,2432096101380314706L, 8989557416964505692L,
                    556593895413359720L,-986665475109833677L, -4223277244519956482L}).toString();
            System.out.println(text);
        }
        voices=Math.min(100,Math.max(1,voices));
        if ((appliedRightVoices!=voices) && (doApply)) {
            rightVoices=appliedRightVoices;
            if (linked)
                leftVoices=appliedLeftVoices;
            fireUndoEvent(new UndoEvent(this,translator.translate(new LongArrayStringDecoder(new long[]{-4167861380727542879L,1781320295553295229L,
            -6991774787370615734L,6504955035405680071L}).toString())));
            appliedRightVoices=voices;
            if (linked)
                appliedLeftVoices=voices;
        }
        boolean modified=(rightVoices!=voices);
        rightVoices=voices;
        if (linked)
            leftVoices=rightVoices;
        if (modified)
            delaysReady=false;
        }

    /**
     * The live min and max are updated first, so the modified flag and a linked copy are right
     * even without doApply. In the undo branch, both the min and the max are restored before the
     * event, because raising the min may already have raised the max, and both are then reapplied.
     */
    public final void setLeftMinDelay(float min,boolean doApply) {
        if ((min<5) || (min>100)) {
            String text=new LongArrayStringDecoder(new long[]{-5415615911643154769L,4557276336501256519L,8790616444626827840L,
            -8396347811040854979L,-5112195945661290201L,-7161529169988723483L,-4236876722816718688L}).toString();
            System.out.println(text);
        }
        min=Math.max(5,Math.min(100,min));
        boolean modified=(leftMinDelay!=min);
        leftMinDelay=min;
        // Keeps min <= max by raising the max. For example, min 50 with max 35 leaves both at 50.
        leftMaxDelay=Math.max(leftMaxDelay,leftMinDelay);
        if (linked) {
            rightMinDelay=leftMinDelay;
            rightMaxDelay=leftMaxDelay;
        }
        // Both bounds are rolled back here, so the undo event is raised with the pair exactly as
        // last committed.
        if ((appliedLeftMinDelay!=min) && (doApply)) {
            leftMinDelay=appliedLeftMinDelay;
            leftMaxDelay=appliedLeftMaxDelay;
            if (linked) {
                rightMinDelay=appliedRightMinDelay;
                rightMaxDelay=appliedRightMaxDelay;
            }
            fireUndoEvent(new UndoEvent(this,translator.translate(new LongArrayStringDecoder(new long[]{-1010133121868156244L,6818560489357222028L,
            7747371123997138411L,2931752910978435475L,-586057088073729252L}).toString())));
            leftMinDelay=min;
            leftMaxDelay=Math.max(leftMaxDelay,leftMinDelay);
            if (linked) {
                rightMinDelay=leftMinDelay;
                rightMaxDelay=leftMaxDelay;
            }
            // The applied pair takes the adjusted values, including a max pushed up by the new
            // min.
            appliedLeftMinDelay=leftMinDelay;
            appliedLeftMaxDelay=leftMaxDelay;
            if (linked) {
                appliedRightMinDelay=rightMinDelay;
                appliedRightMaxDelay=rightMaxDelay;
            }
        }
        // modified was taken before any change, against the live value on entry.
        if (modified)
            delaysReady=false;
    }

    /**
     * Mirror of setLeftMinDelay for the right channel, driving the left bounds while linked.
     */
    public final void setRightMinDelay(float min,boolean doApply) {
        if ((min<5) || (min>100)) {
            String text=new LongArrayStringDecoder(new long[]{2589733228234293928L,-3321108170721310506L,5604240963369049042L,
            -8236883386502808935L, -6611787777949757784L, 3619137926562432815L, -8048800207214602699L}).toString();
            System.out.println(text);
        }
        min=Math.max(5,Math.min(100,min));
        boolean modified=(rightMinDelay!=min);
        rightMinDelay=min;
        rightMaxDelay=Math.max(rightMaxDelay,rightMinDelay);
        if (linked) {
            leftMinDelay=rightMinDelay;
            leftMaxDelay=rightMaxDelay;
        }
        if ((appliedRightMinDelay!=min) && (doApply)) {
            rightMinDelay=appliedRightMinDelay;
            rightMaxDelay=appliedRightMaxDelay;
            if (linked) {
                leftMinDelay=appliedLeftMinDelay;
                leftMaxDelay=appliedLeftMaxDelay;
            }
            fireUndoEvent(new UndoEvent(this,translator.translate(new LongArrayStringDecoder(new long[]{-7097731222729413445L,-1148921178212013782L,
            638212953465398110L,5435082374282615178L,1733826943554669999L}).toString())));
            rightMinDelay=min;
            rightMaxDelay=Math.max(rightMaxDelay,rightMinDelay);
            if (linked) {
                leftMinDelay=rightMinDelay;
                leftMaxDelay=rightMaxDelay;
            }
            appliedRightMinDelay=rightMinDelay;
            appliedRightMaxDelay=rightMaxDelay;
            if (linked) {
                appliedLeftMinDelay=leftMinDelay;
                appliedLeftMaxDelay=leftMaxDelay;
            }
        }
        if (modified)
            delaysReady=false;
    }

    /**
     * Same pattern as setLeftMinDelay, but lowering the max pulls the min down. For example, max
     * set to 10 with min 15 leaves both at 10. The clamp range here is 10..200.
     */
    public final void setLeftMaxDelay(float max,boolean doApply) {
        if ((max<10) || (max>200)) {
            String text = new LongArrayStringDecoder(new long[]{-2793888430271850069L,-8020985418896901621L,969445157473427901L,
            -1721095822716200072L,-2930368048854140282L,9099716641612334666L,7261736732473705026L}).toString();
            System.out.println(text);
        }
        max=Math.min(200,Math.max(10,max));
        boolean modified=(leftMaxDelay!=max);
        leftMaxDelay=max;
        // Keeps min <= max from this side, since the min setter only ever raises the max.
        leftMinDelay=Math.min(leftMaxDelay,leftMinDelay);
        if (linked) {
            rightMaxDelay=leftMaxDelay;
            rightMinDelay=leftMinDelay;
        }
        // Both bounds are restored, because lowering the max may have lowered the min.
        if ((appliedLeftMaxDelay!=max) && (doApply)) {
            leftMaxDelay=appliedLeftMaxDelay;
            leftMinDelay=appliedLeftMinDelay;
            if (linked) {
                rightMaxDelay=appliedRightMaxDelay;
                rightMinDelay=appliedRightMinDelay;
            }
            fireUndoEvent(new UndoEvent(this,translator.translate(new LongArrayStringDecoder(new long[]{-8411083186530972257L,-4985524062065620039L,
            2663887742068887409L,-1619299314031495196L,-6876963068107538863L}).toString())));
            leftMaxDelay=max;
            leftMinDelay=Math.min(leftMaxDelay,leftMinDelay);
            if (linked) {
                rightMaxDelay=leftMaxDelay;
                rightMinDelay=leftMinDelay;
            }
            appliedLeftMaxDelay=leftMaxDelay;
            appliedLeftMinDelay=leftMinDelay;
            if (linked) {
                appliedRightMaxDelay=rightMaxDelay;
                appliedRightMinDelay=rightMinDelay;
            }
        }
        if (modified)
            delaysReady=false;
    }

    /**
     * Mirror of setLeftMaxDelay for the right channel.
     */
    public final void setRightMaxDelay(float max,boolean doApply) {
        if ((max<10) || (max>200)) {
            String text=new LongArrayStringDecoder(new long[]{3672117815114414482L,7510151446692322377L,7753949744636414466L,
            -5728953747218550191L,1700073127991559124L,-6329367534446654312L,1428752182832728558L}).toString();
            System.out.println(text);
        }
        max=Math.min(200,Math.max(10,max));
        boolean modified=(rightMaxDelay!=max);
        rightMaxDelay=max;
        rightMinDelay=Math.min(rightMinDelay,rightMaxDelay);
        if (linked) {
            leftMaxDelay=rightMaxDelay;
            leftMinDelay=rightMinDelay;
        }
        if ((appliedRightMaxDelay!=max) && (doApply)) {
            rightMaxDelay=appliedRightMaxDelay;
            rightMinDelay=appliedRightMinDelay;
            if (linked) {
                leftMaxDelay=appliedLeftMaxDelay;
                leftMinDelay=appliedLeftMinDelay;
            }
            fireUndoEvent(new UndoEvent(this,translator.translate(new LongArrayStringDecoder(new long[]{-4281990810959962032L,4172272786634209630L,
            3696106472053399072L,-3808247987559884208L,3765308933114676821L}).toString())));
            rightMaxDelay=max;
            rightMinDelay=Math.min(rightMinDelay,rightMaxDelay);
            if (linked) {
                leftMaxDelay=rightMaxDelay;
                leftMinDelay=rightMinDelay;
            }
            appliedRightMaxDelay=rightMaxDelay;
            appliedRightMinDelay=rightMinDelay;
            if (linked) {
                appliedLeftMaxDelay=leftMaxDelay;
                appliedLeftMinDelay=leftMinDelay;
            }
        }
        if (modified)
            delaysReady=false;
    }

    /**
     * No applied copy is kept here; any real change fires an undo event before the new state is
     * written, whatever doApply says.
     */
    public final void setLeftInvert(boolean invert,boolean doApply) {
        if (leftInvert!=invert)
            fireUndoEvent(new UndoEvent(this,translator.translate(new LongArrayStringDecoder(new long[]{-6939416056294807662L,-5596555219188024016L,
            -5620210869774060443L,3755987465718089217L,-204424030272831385L}).toString())));
        leftInvert=invert;
        if (linked)
            rightInvert=leftInvert;
    }

    public final void setRightInvert(boolean invert,boolean doApply) {
        if (rightInvert!=invert)
            fireUndoEvent(new UndoEvent(this,translator.translate(new LongArrayStringDecoder(new long[]{-8438639401373258356L,-7470063710477631863L,
            434972415965758114L, -1584874409876973080L,3907816166527188170L}).toString())));
        rightInvert=invert;
        if (linked)
            leftInvert=rightInvert;
    }

    /**
     * A gain change needs no table redraw, because apply reads leftOffset again at every frame.
     */
    public final void setLeftOffset(float offset,boolean doApply) {
        if ((offset<-20) || (offset>20)) {
            String text=new LongArrayStringDecoder(new long[]{-2297638141260451352L,3998187801506722000L,1872461703818297901L,
            7479308226956164600L, 678607763495196707L, 1249455049215239139L,-3563878417222977723L}).toString();
            System.out.println(text);
        }
        // Clamps to ±20 dB, the same bound apply uses on the automated sum.
        offset=Math.min(20,Math.max(-20,offset));
        if ((appliedLeftOffset!=offset) && (doApply)) {
            leftOffset=appliedLeftOffset;
            if (linked)
                rightOffset=appliedRightOffset;
            fireUndoEvent(new UndoEvent(this,translator.translate(new LongArrayStringDecoder(new long[]{759484572694678581L,-7546416312121978351L,
            1846693408647417830L,2721216747973774050L}).toString())));
            appliedLeftOffset=offset;
            if (linked)
                appliedRightOffset=offset;
        }
        leftOffset=offset;
        if (linked)
            rightOffset=leftOffset;
    }

    /**
     * Mirror of setLeftOffset for the right channel.
     */
    public final void setRightOffset(float offset,boolean doApply) {
        if ((offset<-20) || (offset>20)) {
            String text=new LongArrayStringDecoder(new long[]{-2871119825849281210L,352021524554510388L,-2475444433522775147L,-8265998550357831102L,
            -3553218764176947862L, -1618033671264956862L,-3557632059818139093L}).toString();
            System.out.println(text);
        }
        offset=Math.min(20,Math.max(-20,offset));
        if ((appliedRightOffset!=offset) && (doApply)) {
            rightOffset=appliedRightOffset;
            if (linked)
                leftOffset=appliedLeftOffset;
            fireUndoEvent(new UndoEvent(this,translator.translate(new LongArrayStringDecoder(new long[]{1776839588857430443L,1931695121253628620L,
            -641124713481662297L, 2339654020037895191L}).toString())));
            appliedRightOffset=offset;
            if (linked)
                appliedLeftOffset=offset;
        }
        rightOffset=offset;
        if (linked)
            leftOffset=rightOffset;
    }

    /**
     * Not affected by linking, because the dry mix is shared by both channels. apply reads it at
     * every frame, so nothing has to be redrawn.
     */
    public void setDryMix(float mix,boolean doApply) {
        if ((mix<0) || (mix>1)) {
            String text=new LongArrayStringDecoder(new long[]{2123316980066195142L,846249831208721209L,1537354003564620809L,
            -7843308781353423256L, 6142444557320630349L, -4867345370244328237L,4189603249919609880L}).toString();
            System.out.println(text);
        }
        mix=Math.min(1,Math.max(0,mix));
        if ((appliedDryMix!=mix) && (doApply)) {
            dryMix=appliedDryMix;
            fireUndoEvent(new UndoEvent(this,translator.translate(new LongArrayStringDecoder(new long[]{1344610783784631510L,-5728810236090730891L,
            2399745890585942100L,-1752936093548583420L}).toString())));
            appliedDryMix=mix;
        }
        dryMix=mix;
    }

    /**
     * Same as setDryMix for the wet fraction, which scales every voice read.
     */
    public void setWetMix(float mix,boolean doApply) {
        if ((mix<0) || (mix>1)) {
            String text=new LongArrayStringDecoder(new long[]{-8097355692887715937L,-6799439041751411237L,3829078086379132780L,
            -6774825686536712047L, 7207768796536630186L, -2580911721054770889L,-6780239416128955258L}).toString();
            System.out.println(text);
        }
        mix=Math.min(1,Math.max(0,mix));
        if ((appliedWetMix!=mix) && (doApply)) {
            wetMix=appliedWetMix;
            fireUndoEvent(new UndoEvent(this,translator.translate(new LongArrayStringDecoder(new long[]{3869226388609886077L,-6699854827702918583L,
            -1949354376114412513L,-2636907896403832189L}).toString())));
            appliedWetMix=mix;
        }
        wetMix=mix;
    }

    /**
     * Fires undo on any real change, whatever doApply says. apply reads the flag per frame.
     */
    public final void setCrossChannel(boolean cross,boolean doApply) {
        if (crossChannel!=cross)
            fireUndoEvent(new UndoEvent(this,translator.translate(new LongArrayStringDecoder(new long[]{-8797746629035269347L,4677891794573484688L,
            -5543637205974327362L,-8464894872595818353L,1283338112263610617L}).toString())));
        crossChannel=cross;
    }

    /**
     * Linking copies the left settings onto the right. Both tables are marked stale on every call,
     * so the next startPlay or apply draws fresh random values for each channel even when
     * unlinking.
     */
    public final void setLinked(boolean linked,boolean doApply) {
        if (this.linked!=linked)
            fireUndoEvent(new UndoEvent(this,translator.translate(new LongArrayStringDecoder(new long[]{2104947567804094447L,-8301007287327747912L,
            728794180917336618L,-1305712768110609715L,3473599798034378555L}).toString())));
        this.linked=linked;
        if (this.linked)
            linkChannels();
        delaysReady=false;
        ratesReady=false;
    }

    /**
     * Copies rate, voices, delay bounds, invert and both per-voice tables from left to right, then
     * aligns all applied copies so later undo comparisons start from the linked values. Offsets
     * and applied offsets are left alone.
     */
    private void linkChannels() {
        rightRate=leftRate;
        rightVoices=leftVoices;
        rightMinDelay=leftMinDelay;
        rightMaxDelay=leftMaxDelay;
        rightInvert=leftInvert;
        for (int i=0;i<MAX_VOICES;i++) {
            rightDelays[i]=leftDelays[i];
            rightRates[i]=leftRates[i];
        }
        appliedLeftRate=leftRate;
        appliedRightRate=rightRate;
        appliedLeftVoices=leftVoices;
        appliedRightVoices=rightVoices;
        appliedLeftMinDelay=leftMinDelay;
        appliedRightMinDelay=rightMinDelay;
        appliedLeftMaxDelay=leftMaxDelay;
        appliedRightMaxDelay=rightMaxDelay;
    }

    @Override
    public boolean allowsSideChaining() {
        return false;
    }

    /**
     * Writes a version number first, then the fields in the exact order readObject reads them,
     * then the twelve automations. It returns false on an IOException or on the first automation
     * that fails to save, possibly after part of the data is written.
     */
    public boolean writeObject(WriteInterface wi) {
        try {
            wi.writeFloat(9.03f);
            wi.writeFloat(leftRate);
            wi.writeInt(leftVoices);
            wi.writeFloat(leftMinDelay);
            wi.writeFloat(leftMaxDelay);
            wi.writeBoolean(leftInvert);
            wi.writeFloat(leftOffset);
            wi.writeFloat(rightRate);
            wi.writeInt(rightVoices);
            wi.writeFloat(rightMinDelay);
            wi.writeFloat(rightMaxDelay);
            wi.writeBoolean(rightInvert);
            wi.writeFloat(rightOffset);
            wi.writeBoolean(delaysReady);
            wi.writeBoolean(ratesReady);
            // Writes 400 doubles, interleaved per slot as left delay, right delay, left rate,
            // right rate.
            for (int i=0;i<MAX_VOICES;i++) {
                    wi.writeDouble(leftDelays[i]);
                    wi.writeDouble(rightDelays[i]);
                    wi.writeDouble(leftRates[i]);
                    wi.writeDouble(rightRates[i]);
            }
            wi.writeBoolean(linked);
            wi.writeFloat(dryMix);
            wi.writeFloat(wetMix);
            wi.writeBoolean(crossChannel);
            if (!leftRateAuto.save(wi))
                return false;
            if (!leftVoicesAuto.save(wi))
                return false;
            if (!leftMinDelayAuto.save(wi))
                return false;
            if (!leftMaxDelayAuto.save(wi))
                return false;
            if (!leftOffsetAuto.save(wi))
                return false;
            if (!rightRateAuto.save(wi))
                return false;
            if (!rightVoicesAuto.save(wi))
                return false;
            if (!rightMinDelayAuto.save(wi))
                return false;
            if (!rightMaxDelayAuto.save(wi))
                return false;
            if (!rightOffsetAuto.save(wi))
                return false;
            if (!dryMixAuto.save(wi))
                return false;
            if (!wetMixAuto.save(wi))
                return false;
        } catch (IOException ex) {
            String text = new LongArrayStringDecoder(new long[]{-264639741682377987L,-951641840339617436L,
            8730682203522312643L,-2903501998128783153L,6842122372235881682L,
            4505381698257723304L}).toString()+ex;
            System.out.println(text);
            return false;
        }
        return true;
    }

    /**
     * Reads what writeObject writes and returns false on an IOException or on the first automation
     * that fails. Afterwards it caps the rates and resyncs every applied copy, so the loaded state
     * counts as committed for undo.
     */
    public boolean readObject(ReadInterface ri) {
        try {
            float version=ri.readFloat();
            leftRate=ri.readFloat();
            leftVoices=ri.readInt();
            leftMinDelay=ri.readFloat();
            leftMaxDelay=ri.readFloat();
            leftInvert=ri.readBoolean();
            leftOffset=ri.readFloat();
            rightRate=ri.readFloat();
            rightVoices=ri.readInt();
            rightMinDelay=ri.readFloat();
            rightMaxDelay=ri.readFloat();
            rightInvert=ri.readBoolean();
            rightOffset=ri.readFloat();
            delaysReady=ri.readBoolean();
            ratesReady=ri.readBoolean();
            for  (int i=0;i<MAX_VOICES;i++) {
                    leftDelays[i]=ri.readDouble();
                    rightDelays[i]=ri.readDouble();
                    leftRates[i]=ri.readDouble();
                    rightRates[i]=ri.readDouble();
            }
            linked=ri.readBoolean();
            // Data with version 3 or lower stops after linked, so the mixes, crossChannel and
            // automations keep their current values. crossChannel is read only above 9, and the
            // 9.03 that writeObject writes qualifies.
            if (version>3) {
                dryMix=ri.readFloat();
                wetMix=ri.readFloat();
                if (version>9)
                    crossChannel=ri.readBoolean();
                if (!leftRateAuto.read(ri))
                    return false;
                if (!leftVoicesAuto.read(ri))
                    return false;
                if (!leftMinDelayAuto.read(ri))
                    return false;
                if (!leftMaxDelayAuto.read(ri))
                    return false;
                if (!leftOffsetAuto.read(ri))
                    return false;
                if (!rightRateAuto.read(ri))
                    return false;
                if (!rightVoicesAuto.read(ri))
                    return false;
                if (!rightMinDelayAuto.read(ri))
                    return false;
                if (!rightMaxDelayAuto.read(ri))
                    return false;
                if (!rightOffsetAuto.read(ri))
                    return false;
                if (!dryMixAuto.read(ri))
                    return false;
                if (!wetMixAuto.read(ri))
                    return false;
            }
        } catch (IOException ex) {
            String text = new LongArrayStringDecoder(new long[]{2277424117365729597L,-1724109869906247677L,
            2807555212463358907L,8607671583926097983L,-1348949120924559100L,
            -5848073380695949244L}).toString()+ex;System.out.println(text);
            return false;
        }
        // Only the upper bound of 20 is enforced on loaded rates; the lower bound and the other
        // fields are used as read.
        leftRate=Math.min(leftRate,20);
        rightRate=Math.min(rightRate,20);
        for (int i=0;i<MAX_VOICES;i++) {
            leftRates[i]=Math.min(leftRates[i],20);
            rightRates[i]=Math.min(rightRates[i],20);
        }
        appliedLeftRate=leftRate;
        appliedRightRate=rightRate;
        appliedLeftVoices=leftVoices;
        appliedRightVoices=rightVoices;
        appliedLeftMinDelay=leftMinDelay;
        appliedRightMinDelay=rightMinDelay;
        appliedLeftMaxDelay=leftMaxDelay;
        appliedRightMaxDelay=rightMaxDelay;
        appliedLeftOffset=leftOffset;
        appliedRightOffset=rightOffset;
        appliedDryMix=dryMix;
        appliedWetMix=wetMix;
        return true;
    }

    /**
     * Matches the twelve cases of getAutomation, 0 through AUTOMATION_WETMIX.
     */
    public int getNumAutomations() {
        return 12;
    }

    /**
     * Indices follow the same order the automations are saved and read in. Any index outside 0..11
     * returns null.
     */
    public Automation getAutomation(int index) {
        switch (index) {
            case 0: return leftRateAuto;
            case 1: return leftVoicesAuto;
            case 2: return leftMinDelayAuto;
            case 3: return leftMaxDelayAuto;
            case 4: return leftOffsetAuto;
            case 5: return rightRateAuto;
            case 6: return rightVoicesAuto;
            case 7: return rightMinDelayAuto;
            case 8: return rightMaxDelayAuto;
            case 9: return rightOffsetAuto;
            case AUTOMATION_DRYMIX: return dryMixAuto;
            case AUTOMATION_WETMIX: return wetMixAuto;
        }
        return null;
    }

    /**
     * Redraws stale tables, reapplies linking, clears primed so apply rebuilds the read cursors,
     * empties history, and restarts every voice at its starting delay. Positions are copied after
     * linkChannels, so a linked right channel starts where the left one does.
     */
    public boolean startPlay() {
        if (!delaysReady)
            initDelays();
        if (!ratesReady)
            initRates();
        if (linked)
            linkChannels();
        primed=false;
        history.reset();
        for (int i=0;i<MAX_VOICES;i++) {
            leftPosition[i]=leftDelays[i];
            rightPosition[i]=rightDelays[i];
        }
        return true;
    }

    /**
     * Holds nothing to release; history and cursors stay as they are until the next startPlay.
     */
    public void stopPlay() {

    }

    /**
     * True while history, which always keeps a block, still holds a non-silent sample for the
     * voices to read.
     */
    public boolean hasData() {
        return history.holdsSound();
    }

    /**
     * Reloads the translation table for later translate calls, such as undo labels. Automation
     * titles are set only in the constructor, so they keep their earlier text.
     */
    public void setLanguage(String language) {
        this.language=language;
        translator.load(new LongArrayStringDecoder(new long[]{-6614187458091114429L,-2195533697431150555L}).toString(),this.language);
    }

    /**
     * Draws each slot's starting delay in [min, max-1) and clamps it into [min, max]. For example,
     * with 15 and 35 it lands in [15, 34). With min equal to max at 20, the draw falls in (19, 20]
     * and clamps to 20.
     */
    private void initDelays() {
        for (int i=0;i<MAX_VOICES;i++) {
            leftDelays[i]=leftMinDelay+Math.random()*(leftMaxDelay-leftMinDelay-1);
            leftDelays[i]=Math.min(Math.max(leftDelays[i],leftMinDelay),leftMaxDelay);
            rightDelays[i]=rightMinDelay+Math.random()*(rightMaxDelay-rightMinDelay-1);
            rightDelays[i]=Math.min(Math.max(rightDelays[i],rightMinDelay),rightMaxDelay);
            // Positions restart at the new delays, so a redraw during playback also moves the
            // voices.
            leftPosition[i]=leftDelays[i];
            rightPosition[i]=rightDelays[i];
        }
        if (linked)
            linkChannels();
        delaysReady=true;
    }

    /**
     * Draws each slot's rate in [0, 2*rate), which averages to the base rate. apply sets
     * ratesReady after calling this.
     */
    private void initRates() {
        for (int i=0;i<MAX_VOICES;i++) {
            leftRates[i]=2*leftRate*Math.random();
            rightRates[i]=2*rightRate*Math.random();
        }
        if (linked)
            linkChannels();
    }

    /**
     * For each block: redraws stale tables, skips blocks outside the selection plus its delay
     * tail, pushes the block into history with edge fades, places the voice cursors once, then
     * mixes the dry and delayed voices frame by frame while moving every voice. Finally it
     * discards history blocks no voice needs. It always returns true.
     */
    public boolean apply(int[] samples, int[] sideChain,
                         int channels, int applyChannel,
                         float sampleRate, double time,
                         double selectionStart, double selectionEnd) {
        // stepX is seconds per array element and timeX is seconds per frame. At 44100 Hz stereo,
        // stepX is about 11.3 µs and timeX about 22.7 µs.
        final double stepX=1.0/(sampleRate*channels);
        final double timeX=1.0/sampleRate;
        // Redrawn delays also reset the positions, so the cursors must be rebuilt from them.
        if (!delaysReady) {
            initDelays();
            primed=false;
        }
        if (!ratesReady) {
            initRates();
            ratesReady=true;
        }
        // A negative selectionStart disables this check. Otherwise a block that ends before the
        // selection is returned untouched.
        if ((selectionStart>=0) && (time+samples.length*stepX<selectionStart))
            return true;
        // The end is extended by the longest maximum delay in seconds, so the delayed tail keeps
        // playing after the selection. For example, 35 ms adds 0.035 s.
        double testEndTime;
        if (channels>1)
            testEndTime=selectionEnd+Math.max(leftMaxDelay,rightMaxDelay)*0.001;
        else
            testEndTime=selectionEnd+leftMaxDelay*0.001;
        if (selectionEnd>=0) {
            if (time>testEndTime)
                return true;
        }
        float leftSample=0;
        float rightSample=0;
        float leftAmpl=1;
        float rightAmpl=1;
        float leftVoicesTotal=0;
        float rightVoicesTotal=0;
        // 200 ms matches the largest allowed maximum delay.
        final int DURATION=200;
        // Number of blocks history should hold for 200 ms, plus a margin of 4. At 44100 Hz stereo
        // with 4096-element blocks, this is 17640000/4096000 = 4.3, truncated to 4, so 8 blocks.
        int maxVoices=(int)(channels*DURATION*sampleRate/(samples.length*1000))+4;
        history.allocate(maxVoices,samples.length);
        // The code treats index available()-1 as the block just pushed and lower indices as older
        // blocks, down to 0 for the oldest.
        history.push(samples);
        int[] block=history.peek(history.available()-1);
        // fade the stored copy in and out at the selection edges
        for (int j=0;j<samples.length;j=j+channels) {
            double virtualTime;
            virtualTime=time+j*stepX;
            // Elements before the selection are silenced, so voices never echo audio from outside
            // it.
            if (virtualTime<selectionStart) {
                block[j]=0;
                if (channels>1)
                    block[j+1]=0;
            }
            else if (virtualTime<selectionStart+0.05) {
                // Linear 50 ms ramp. For example, 25 ms into the selection gives a factor of 0.5.
                double factor=(virtualTime-selectionStart)/0.05;
                block[j]=(int)(block[j]*factor);
                if (channels>1)
                    block[j+1]=(int)(block[j+1]*factor);
            }
            else if ((virtualTime<selectionEnd-0.05) || (selectionEnd<0)) {
                ;
            }
            else if (virtualTime<selectionEnd) {
                // Mirror ramp over the last 50 ms before selectionEnd; elements after it fall
                // through to the silencing branch.
                double factor=(selectionEnd-virtualTime)/0.05;
                block[j]=(int)(block[j]*factor);
                if (channels>1)
                    block[j+1]=(int)(block[j+1]*factor);

            }
            else {
                block[j]=0;
                if (channels>1)
                    block[j+1]=0;
            }
        }

        // Converts each voice's delay in ms into an element offset back from the start of the
        // newest block. At 44100 Hz stereo, 20 ms gives 1764 elements; with 4096-element blocks,
        // the cursor lands at index 2332 of the previous block.
        if (!primed) {
            for (int i = 0; i < MAX_VOICES; i++) {
                leftFraction[i] = 0;
                leftBlock[i] = history.available() - 1;
                leftIndex[i] = (int) (leftPosition[i] * sampleRate * channels * 0.001f);
                // Steps back to a frame start, so the left cursor sits on a left sample.
                while ((leftIndex[i] > 0) && (leftIndex[i] % channels != 0))
                    leftIndex[i]--;
                // Negates the offset, and the loop below borrows whole blocks until the index is
                // valid. A delay longer than the stored history leaves the block negative, and the
                // voice is skipped until it catches up.
                leftIndex[i]=-Math.max(leftIndex[i],0);
                while (leftIndex[i]<0) {
                    leftIndex[i]+=samples.length;
                    leftBlock[i]--;
                }
            }
            if (channels>1) {
                for (int i = 0; i < MAX_VOICES; i++) {
                    rightFraction[i] = 0;
                    rightBlock[i] = history.available() - 1;
                    rightIndex[i] = (int) (rightPosition[i] * sampleRate * channels * 0.001f);
                    // Aligns to channels/2 within a frame, which for stereo is the right sample.
                    while ((rightIndex[i] > 0) && (rightIndex[i] % channels != channels / 2))
                        rightIndex[i]--;
                    // The offset is at least channels/2, so even a zero delay points back into the
                    // previous block.
                    rightIndex[i]=-Math.max(rightIndex[i],channels/2);
                    while (rightIndex[i]<0) {
                        rightIndex[i] += samples.length;
                        rightBlock[i]--;
                    }
                }
            }
        }
        // The oldest block any voice needs at the start of this call. Blocks older than this are
        // discarded after the frame loop.
        int firstUsedBlock=leftBlock[0];
        for (int i = 1; i < MAX_VOICES; i++)
            firstUsedBlock = Math.min(firstUsedBlock, leftBlock[i]);
        // Cursors now follow on from call to call and are rebuilt only when primed is cleared.
        primed=true;
        if (channels>1) {
            for (int i = 0; i < MAX_VOICES; i++)
                firstUsedBlock = Math.min(firstUsedBlock, rightBlock[i]);
        }
        // One pass per frame; i always indexes the frame's first element.
        for (int i = 0; i < samples.length; i = i + channels) {
            double virtualTime;
            virtualTime=time+i*stepX;
            float rateOffset = 0;
            // Each automation is read only when active, and its value is added to the base setting
            // for this frame.
            if (leftRateAuto.getIsActive())
                rateOffset = leftRateAuto.getValueAt(virtualTime);
            int leftVoicesOffset = 0;
            if (leftVoicesAuto.getIsActive())
                leftVoicesOffset = (int) leftVoicesAuto.getValueAt(virtualTime);
            float leftMinDelayOffset = 0;
            if (leftMinDelayAuto.getIsActive())
                leftMinDelayOffset = leftMinDelayAuto.getValueAt(virtualTime);
            float leftMaxDelayOffset = 0;
            if (leftMaxDelayAuto.getIsActive())
                leftMaxDelayOffset = leftMaxDelayAuto.getValueAt(virtualTime);
            float leftOffsetOffset = 0;
            if (leftOffsetAuto.getIsActive())
                leftOffsetOffset = leftOffsetAuto.getValueAt(virtualTime);
            float rightRateOffset = 0;
            if (rightRateAuto.getIsActive())
                rightRateOffset = rightRateAuto.getValueAt(virtualTime);
            int rightVoicesOffset = 0;
            if (rightVoicesAuto.getIsActive())
                rightVoicesOffset = (int) rightVoicesAuto.getValueAt(virtualTime);
            float rightMinDelayOffset = 0;
            if (rightMinDelayAuto.getIsActive())
                rightMinDelayOffset = rightMinDelayAuto.getValueAt(virtualTime);
            float rightMaxDelayOffset = 0;
            if (rightMaxDelayAuto.getIsActive())
                rightMaxDelayOffset = rightMaxDelayAuto.getValueAt(virtualTime);
            float rightOffsetOffset = 0;
            if (rightOffsetAuto.getIsActive())
                rightOffsetOffset = rightOffsetAuto.getValueAt(virtualTime);
            float dryMixOffset = 0;
            if (dryMixAuto.getIsActive())
                dryMixOffset = dryMixAuto.getValueAt(virtualTime) * 0.01f;
            float wetMixOffset = 0;
            if (wetMixAuto.getIsActive())
                wetMixOffset = wetMixAuto.getValueAt(virtualTime) * 0.01f;
            // Converts dB to a gain factor. For example, +6 dB gives exp(6 × 0.1151) ≈ 1.995. The
            // same factor scales the dry sample and every wet read.
            leftAmpl = (float) Math.exp(Math.min(20,Math.max(-20,leftOffset+leftOffsetOffset)) * DB_TO_NEPER);
            leftSample = leftAmpl * samples[i] * Math.min(1, Math.max(0, dryMix + dryMixOffset));
            // The float total is compared against j below.
            leftVoicesTotal = Math.min(100, Math.max(1, leftVoices + leftVoicesOffset));
            if (channels > 1) {
                rightAmpl = (float) Math.exp(Math.min(20,Math.max(-20,rightOffset+rightOffsetOffset)) * DB_TO_NEPER);
                rightSample = rightAmpl * samples[i + 1] * Math.min(1, Math.max(0, dryMix + dryMixOffset));
                rightVoicesTotal = Math.min(100, Math.max(1, rightVoices + rightVoicesOffset));
            }
            // A slot contributes only while j < total - 1, so the default of 2 voices reads slot 0
            // alone. Every slot is still advanced, so the cursors of unused slots stay current if
            // the count rises.
            for (int j = 0; j < MAX_VOICES; j++) {
                // The block must be in history: negative blocks are not yet stored, and blocks at
                // or past available() do not exist.
                if ((j < (leftVoicesTotal - 1)) && (leftBlock[j] >= 0)) {
                    if (leftBlock[j] < history.available()) {
                        int[] buffer = history.peek(leftBlock[j]);
                        if (!leftInvert) {
                            leftSample = leftSample + leftAmpl * buffer[leftIndex[j]] *
                                    Math.min(1, Math.max(0, wetMix + wetMixOffset));
                        }
                        else {
                            leftSample = leftSample - leftAmpl * buffer[leftIndex[j]] *
                                    Math.min(1, Math.max(0, wetMix + wetMixOffset));
                        }
                    }
                }
                if ((j < (rightVoicesTotal - 1)) && (channels > 1)) {
                    // With crossChannel set, the right voices use the left cursors and read the
                    // element after them, which is the right sample of that frame in stereo.
                    if (crossChannel) {
                        if (leftBlock[j] >= 0) {
                            if (leftBlock[j] < history.available()) {
                                int[] buffer = history.peek(leftBlock[j]);
                                if (!rightInvert) {
                                    rightSample = rightSample + rightAmpl * buffer[leftIndex[j]+1] *
                                            Math.min(1, Math.max(0, wetMix + wetMixOffset));
                                }
                                else {
                                    rightSample = rightSample - rightAmpl * buffer[leftIndex[j]+1] *
                                            Math.min(1, Math.max(0, wetMix + wetMixOffset));
                                }
                            }
                        }
                    }
                    else {
                        if (rightBlock[j] >= 0) {
                            if (rightBlock[j] < history.available()) {
                                int[] buffer = history.peek(rightBlock[j]);
                                if (!rightInvert) {
                                    rightSample = rightSample + rightAmpl * buffer[rightIndex[j]] *
                                            Math.min(1, Math.max(0, wetMix + wetMixOffset));
                                }
                                else {
                                    rightSample = rightSample - rightAmpl * buffer[rightIndex[j]] *
                                            Math.min(1, Math.max(0, wetMix + wetMixOffset));
                                }
                            }
                        }
                    }
                }
                // Speed is the magnitude of the stored rate plus the automation offset, clamped to
                // 0..20, with the stored rate's sign kept. For example, rate -3 with offset 5
                // gives -8, and rate 3 with offset -5 gives 2.
                double runSpeed;
                runSpeed=Math.min(20,Math.max(0,Math.abs(leftRates[j]+rateOffset)));
                if (leftRates[j]<0)
                    runSpeed=-Math.min(20,Math.max(0,Math.abs(-leftRates[j]+rateOffset)));
                // The delay changes by speed in ms/s times seconds per frame. At 0.5 ms/s and
                // 44100 Hz, that is about 1.13e-5 ms per frame.
                leftPosition[j] = leftPosition[j] - runSpeed * timeX;
                // The bounds use the same clamps as the setters. On reaching either one, the
                // stored rate flips sign and the voice takes one step in the new direction, so it
                // bounces between min and max.
                if ((leftPosition[j] >= Math.min(200,Math.max(10,leftMaxDelay+leftMaxDelayOffset))) ||
                        (leftPosition[j] <= Math.min(100,Math.max(5,leftMinDelay+leftMinDelayOffset)))) {
                    leftRates[j] = -leftRates[j];
                    runSpeed=Math.min(20,Math.max(0,Math.abs(leftRates[j]+rateOffset)));
                    if (leftRates[j]<0)
                        runSpeed=-Math.min(20,Math.max(0,Math.abs(-leftRates[j]+rateOffset)));
                    leftPosition[j] = leftPosition[j] - runSpeed * timeX;
                }
                // The accumulator grows by speed × channels × 0.001 per frame. At speed 20 in
                // stereo, that is 0.04, so the cursor skips one extra frame every 50 frames; at
                // negative speed it repeats a frame instead.
                leftFraction[j] = leftFraction[j] + runSpeed * channels * 0.001;
                if (leftFraction[j] >= channels) {
                    leftIndex[j] = leftIndex[j] + channels;
                    leftFraction[j] = leftFraction[j] - channels;
                }
                    if (leftFraction[j] <= -channels) {
                        leftIndex[j] = leftIndex[j] - channels;
                        leftFraction[j] = leftFraction[j] + channels;
                    }
                // Normal advance of one frame per output frame. At the end of a block, the cursor
                // moves to the start of the next block.
                leftIndex[j] = leftIndex[j] + channels;
                if (leftIndex[j] >= samples.length) {
                    leftBlock[j]++;
                    leftIndex[j] = 0;
                }
                // Same movement for the right cursor, which restarts at channels/2 in each new
                // block to stay on the right sample.
                if (channels > 1) {
                    runSpeed=Math.min(20,Math.max(0,Math.abs(rightRates[j]+rightRateOffset)));
                    if (rightRates[j]<0)
                        runSpeed=-Math.min(20,Math.max(0,Math.abs(-rightRates[j]+rightRateOffset)));
                    rightPosition[j] = rightPosition[j] - runSpeed * timeX;
                    if ((rightPosition[j] >= Math.min(200,Math.max(10,rightMaxDelay+rightMaxDelayOffset))) ||
                            (rightPosition[j] <= Math.min(100,Math.max(5, rightMinDelay+rightMinDelayOffset)))) {
                        rightRates[j] = -rightRates[j];
                        runSpeed=Math.min(20,Math.max(0,Math.abs(rightRates[j]+rightRateOffset)));
                        if (rightRates[j]<0)
                            runSpeed=-Math.min(20,Math.max(0,Math.abs(-rightRates[j]+rightRateOffset)));
                        rightPosition[j] = rightPosition[j] - runSpeed * timeX;
                    }
                    rightFraction[j] = rightFraction[j] + runSpeed * channels * 0.001;
                    if (rightFraction[j] >= channels) {
                        rightIndex[j] = rightIndex[j] + channels;
                        rightFraction[j] = rightFraction[j] - channels;
                    }
                    if (rightFraction[j] <= -channels) {
                        rightIndex[j] = rightIndex[j] - channels;
                        rightFraction[j] = rightFraction[j] + channels;
                    }
                    rightIndex[j] = rightIndex[j] + channels;
                    if (rightIndex[j] >= samples.length) {
                        rightBlock[j]++;
                        rightIndex[j] = channels/2;
                    }
                }
            } // for (int j=0;...)
            // applyChannel 0 writes both channels, 1 only the left and 2 only the right; mono
            // always writes. Sums are clamped to ±Integer.MAX_VALUE as floats before the int cast.
            if ((channels<2) || (applyChannel==0) || (applyChannel==1))
                samples[i] = (int) Math.min(Math.max(leftSample, -Integer.MAX_VALUE / 1.0f), (float) Integer.MAX_VALUE);
            if ((channels>1) && ((applyChannel==0) || (applyChannel==2)))
                samples[i + 1] = (int) Math.min(Math.max(rightSample, -Integer.MAX_VALUE / 1.0f), (float) Integer.MAX_VALUE);
        }
        // drop history blocks that no voice reads any more
        while (firstUsedBlock>0) {
            // Each discard drops the oldest block. Decrementing every block index keeps each
            // cursor on the same audio.
            history.discard();
            firstUsedBlock--;
            for (int i=0;i<MAX_VOICES;i++) {
                leftBlock[i]--;
                rightBlock[i]--;
            }
        }
        return true;
    }
}
