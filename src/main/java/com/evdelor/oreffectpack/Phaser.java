/*
 * Runs a stereo phaser over an interleaved int sample buffer, changing it in place inside apply.
 * Each channel passes through four cascaded first-order all-pass stages whose coefficients are
 * swept by a sine of absolute stream time; the result is mixed with the dry input and scaled by a
 * decibel gain. Fourteen Automation objects add per-frame offsets to the base parameters. The
 * setters clamp those base values, fire undo events and, when stereo linking is on, mirror left
 * and right. startPlay clears the filter memory that apply carries between buffers, and
 * writeObject and readObject must keep one shared field order.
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
 * Extends Undo to get fireUndoEvent, which every setter uses. Through the two interfaces it gives
 * the host its automations and the apply entry point.
 */
public class Phaser extends Undo implements AutomationOwnerInterface, EffectInterface
{
    // PARAMETERS
    float leftAmount = 0;
    /**
     * The amount fields weight the dry input inside apply's output sum. The setters keep them in
     * 0..1, and apply clamps base plus automation offset to the same range.
     */
    float rightAmount = 0;
    /**
     * The low frequency sets the base all-pass angle: apply divides pi * 2.5 by frameRate / (2 *
     * lowFreq), so 600 Hz at 44100 Hz gives about 0.214 rad.
     */
    float leftLowFreq = 600;        // Range is 0 to 5000
    float rightLowFreq = 600;       // Range is 0 to 5000
    /**
     * Rate is the number of full sine sweeps per second of stream time applied to every stage
     * angle; 10 means ten sweeps per second.
     */
    float leftRate = 10;            // Range is 0 to 20
    float rightRate = 10;           // Range is 0 to 20
    /**
     * Depth scales how far each angle swings from its offset, as a fraction of the distance from
     * the offset to 0 or pi, whichever is nearer.
     */
    float leftDepth = 1;            // Range is 0 to 1
    float rightDepth = 1;           // Range is 0 to 1
    /**
     * High frequency spreads the four stage angles apart: divided by 5000 it becomes 0..1, and at
     * 0 all four stages share one angle.
     */
    float leftHighFreq = 0;         // Range is 0 to 5000
    float rightHighFreq = 0;        // Range is 0 to 5000
    /**
     * Feedback is stored in decibels. apply clamps base plus automation to -20..20 before
     * converting it to a gain.
     */
    float leftFeedback = 1;         // Range is -20.0 to 20.0 dB
    /**
     * Each side's feedback is used only for that channel's output gain in apply.
     */
    float rightFeedback = 1;        // Range is -20.0 to 20.0 dB
    /**
     * Dry and wet mix weight the dry term and the all-pass output in apply's sum. The setters keep
     * them in 0..1, and stereo linking does not touch them.
     */
    float dryMix = 1, wetMix = 1;
    /**
     * When true, every left or right setter writes the same value to both sides, and startPlay and
     * setStereoLinked copy the left settings onto the right.
     */
    boolean stereoLinked = false;

    // AUTOMATION
    private Automation leftAmountAutomation;
    /**
     * One Automation per parameter, built in the constructor. In apply, each active one yields an
     * offset that is added to the matching base value and then clamped.
     */
    private Automation rightAmountAutomation;
    private Automation leftLowFreqAutomation;
    private Automation rightLowFreqAutomation;
    private Automation leftRateAutomation;
    private Automation rightRateAutomation;
    private Automation leftDepthAutomation;
    private Automation rightDepthAutomation;
    private Automation leftHighFreqAutomation;
    private Automation rightHighFreqAutomation;
    private Automation leftFeedbackAutomation;
    private Automation rightFeedbackAutomation;
    private Automation dryMixAutomation;
    private Automation wetMixAutomation;

    // AUTOMATION IDS
    public static final byte AUTOMATION_DRYMIX = 12;
    public static final byte AUTOMATION_WETMIX = 13;

    // PRIVATE VARIABLES
    private transient float[] inputHistory = new float[2];
    /**
     * Filter memory carried between apply calls, with slot 0 for left and slot 1 for right.
     * inputHistory holds the last raw input, and outputHistory, stateOne, stateTwo and stateThree
     * hold the last outputs of stages one to four; each stage's saved output also serves as the
     * next stage's delayed input.
     */
    private transient float[] outputHistory = new float[2];
    private transient float[] stateOne = new float[2];
    private transient float[] stateTwo = new float[2];
    private transient float[] stateThree = new float[2];
    /**
     * The previous fields hold the value last recorded for undo. Field initializers run in textual
     * order, so each one starts equal to the default declared above; for example
     * previousLeftLowFreq starts at 600.
     */
    private transient float previousLeftAmount = leftAmount;
    private transient float previousRightAmount = rightAmount;
    private transient float previousLeftLowFreq = leftLowFreq;
    private transient float previousRightLowFreq = rightLowFreq;
    private transient float previousLeftHighFreq = leftHighFreq;
    private transient float previousRightHighFreq = rightHighFreq;
    private transient float previousLeftRate = leftRate;
    private transient float previousRightRate = rightRate;
    private transient float previousLeftDepth = leftDepth;
    private transient float previousRightDepth = rightDepth;
    private transient float previousLeftFeedback = leftFeedback;
    private transient float previousRightFeedback = rightFeedback;
    private transient float previousDryMix = dryMix;
    private transient float previousWetMix = wetMix;
    /**
     * Language passed to translator.load; set in the constructor and replaced by setLanguage.
     */
    private transient String language;
    /**
     * Package-visible, unlike most fields. It translates the automation titles and undo event
     * names, and getTranslator returns this same instance.
     */
    transient Translator translator;
    /**
     * Per-buffer outputs of the four all-pass stages. apply replaces them with new arrays sized to
     * the sample buffer on each call, and they are indexed like the interleaved buffer.
     */
    private transient float[] stageOne = null;
    private transient float[] stageTwo = null;
    private transient float[] stageThree = null;
    private transient float[] stageFour = null;
    /**
     * Reset to false by startPlay.
     */
    private transient boolean hasPlayed = false;
    /**
     * ln(10) / 20, about 0.1151. Multiplying decibels by it gives the exponent that apply passes
     * to Math.exp.
     */
    private static final double dbToNeperScale = Math.log(10.0) / 20;

    /**
     * The translator is loaded for the starting language before any automation is built, because
     * every automation title goes through translator.translate. Each automation gets a range
     * symmetric around zero, since apply treats its value as an offset added to a base parameter.
     */
    public Phaser()
    {
        language = new LongArrayStringDecoder(new long[]{-6481627138822383546L,-4387448050672060813L}).toString();
        translator = new Translator();
        translator.load(new LongArrayStringDecoder(new long[]{3556194893451077423L,2522584923635921126L}).toString(), language);

        // AUTOMATIONS
        leftAmountAutomation = new Automation();
        // Percent automations show whole numbers. apply multiplies their value by 0.01, so an
        // automation value of 50 adds 0.5 to the amount before the 0..1 clamp.
        leftAmountAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[]{6103326328116586785L,-4159951149239557696L,-6953306794462964483L}).toString()));
        leftAmountAutomation.setMinimum(-100);
        leftAmountAutomation.setMaximum(100);
        leftAmountAutomation.setDisplayLabel("%");
        leftAmountAutomation.setDisplayDecimals(0);

        rightAmountAutomation = new Automation();
        rightAmountAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[]{-1887195337626055247L,-2552275578106374054L,-7872834101908893883L,522199206273157357L}).toString()));
        rightAmountAutomation.setMinimum(-100);
        rightAmountAutomation.setMaximum(100);
        rightAmountAutomation.setDisplayLabel("%");
        rightAmountAutomation.setDisplayDecimals(0);

        leftLowFreqAutomation = new Automation();
        leftLowFreqAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[]{-6393424051434377369L,188623311817507026L,4137349417904529917L,6990456306913430767L,-2783102758701489846L}).toString()));
        // Frequency automations span -5000 to 5000 Hz, so an offset can push the 0..5000 base
        // anywhere in its range. apply clamps the sum to 0..5000.
        leftLowFreqAutomation.setMinimum(-5000);
        leftLowFreqAutomation.setMaximum(5000);
        leftLowFreqAutomation.setDisplayLabel("Hz");
        leftLowFreqAutomation.setDisplayDecimals(0);

        rightLowFreqAutomation = new Automation();
        rightLowFreqAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[]{-2257400719494857146L,-267625858448507288L,2200996424913849830L,-1864349416351065387L,3209379010921309989L}).toString()));
        rightLowFreqAutomation.setMinimum(-5000);
        rightLowFreqAutomation.setMaximum(5000);
        rightLowFreqAutomation.setDisplayLabel("Hz");
        rightLowFreqAutomation.setDisplayDecimals(0);

        leftRateAutomation = new Automation();
        leftRateAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[]{-8024396333283092320L,1486964916222244821L,8428156160096662056L,1942132116363708669L,192666289890376358L}).toString()));
        // Rate automation spans -20..20 Hz with one decimal. A base rate of 10 with an offset of
        // -15 clamps to 0, which holds every angle at its offset.
        leftRateAutomation.setMinimum(-20);
        leftRateAutomation.setMaximum(20);
        leftRateAutomation.setDisplayLabel("Hz");
        leftRateAutomation.setDisplayDecimals(1);

        rightRateAutomation = new Automation();
        rightRateAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[]{2731482202925167299L,-4005222245765268392L,-229962699686551236L,8196818642504401834L,-4978957498328110811L}).toString()));
        rightRateAutomation.setMinimum(-20);
        rightRateAutomation.setMaximum(20);
        rightRateAutomation.setDisplayLabel("Hz");
        rightRateAutomation.setDisplayDecimals(1);

        leftDepthAutomation = new Automation();
        leftDepthAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[]{-1598890084855347214L,1730366981751501471L,-2763375949776593041L,2354490898715980290L}).toString()));
        // Depth automation is in percent: an offset of -50 on the base depth of 1 gives 0.5 after
        // apply's 0.01 scaling.
        leftDepthAutomation.setMinimum(-100);
        leftDepthAutomation.setMaximum(100);
        leftDepthAutomation.setDisplayLabel("%");
        leftDepthAutomation.setDisplayDecimals(0);

        rightDepthAutomation = new Automation();
        rightDepthAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[]{-3413947744146153300L,1160293966428884850L,5658341030653081430L,-6163327501981701766L}).toString()));
        rightDepthAutomation.setMinimum(-100);
        rightDepthAutomation.setMaximum(100);
        rightDepthAutomation.setDisplayLabel("%");
        rightDepthAutomation.setDisplayDecimals(0);

        leftHighFreqAutomation = new Automation();
        leftHighFreqAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[]{4081644709357909794L,-8349493379014044901L,-2200470174303634418L,6927479581677252941L}).toString()));
        // Same span and clamp as the low frequency automation, applied to the angle spread
        // instead.
        leftHighFreqAutomation.setMinimum(-5000);
        leftHighFreqAutomation.setMaximum(5000);
        leftHighFreqAutomation.setDisplayLabel("Hz");
        leftHighFreqAutomation.setDisplayDecimals(0);

        rightHighFreqAutomation = new Automation();
        rightHighFreqAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[]{-580895341128589950L,-5870275871335384534L,-5373918563497691530L,6761482240382854282L}).toString()));
        rightHighFreqAutomation.setMinimum(-5000);
        rightHighFreqAutomation.setMaximum(5000);
        rightHighFreqAutomation.setDisplayLabel("Hz");
        rightHighFreqAutomation.setDisplayDecimals(0);

        leftFeedbackAutomation = new Automation();
        leftFeedbackAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[]{-771042065140724635L,6438539968029895498L,24632247263622881L,-2926915195147963642L}).toString()));
        // Feedback automation is in dB and is not scaled: a base of 1 plus an offset of 25 clamps
        // to 20 dB, a gain of 10.
        leftFeedbackAutomation.setMinimum(-20);
        leftFeedbackAutomation.setMaximum(20);
        leftFeedbackAutomation.setDisplayLabel("dB");
        leftFeedbackAutomation.setDisplayDecimals(1);

        rightFeedbackAutomation = new Automation();
        rightFeedbackAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[]{8954081347323902752L,7092537346014137826L,4571915292158585269L,4001590167852462326L}).toString()));
        rightFeedbackAutomation.setMinimum(-20);
        rightFeedbackAutomation.setMaximum(20);
        rightFeedbackAutomation.setDisplayLabel("dB");
        rightFeedbackAutomation.setDisplayDecimals(1);

        dryMixAutomation = new Automation();
        dryMixAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[]{-7601315840637717186L,-4080326323551636786L,-4427243110388951023L}).toString()));
        // Mix automations use percent like the amount; apply scales them by 0.01 before adding
        // them to dryMix or wetMix.
        dryMixAutomation.setMinimum(-100);
        dryMixAutomation.setMaximum(100);
        dryMixAutomation.setDisplayLabel("%");
        dryMixAutomation.setDisplayDecimals(0);

        wetMixAutomation = new Automation();
        wetMixAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[]{620790130356190420L,7572420400731908002L,-1368686164767998690L}).toString()));
        wetMixAutomation.setMinimum(-100);
        wetMixAutomation.setMaximum(100);
        wetMixAutomation.setDisplayLabel("%");
        wetMixAutomation.setDisplayDecimals(0);
    }

    /**
     * Out-of-range input only prints exceptionString and is then clamped, so setLeftAmount(1.5,
     * true) stores 1. The undo branch runs only when the clamped value differs from the last
     * recorded one and recordUndo is true.
     */
    public final void setLeftAmount(float amount, boolean recordUndo)
    {
        if ((amount < 0) || (amount > 1))
        {
            String exceptionString = new LongArrayStringDecoder(new long[]{-3970791993666878445L,-690617080497226913L,-4340488033169666147L,-5592730729105106897L,-6162765650015871204L,7469255495254822823L,3671949107034003152L}).toString();
            System.out.println(exceptionString);
        }
        amount = Math.min(1, Math.max(0, amount));
        // With recordUndo false the field changes but previousLeftAmount does not. A later
        // recorded change therefore compares against, and restores during its event, the older
        // recorded value: after (0.2, false) and then (0.5, true), the event sees 0 if 0 was the
        // last recorded value.
        if ((previousLeftAmount != amount) && recordUndo)
        {
            // The fields are set back to their last recorded values while fireUndoEvent runs, so
            // anything reading this object during the event sees the state before the change.
            leftAmount = previousLeftAmount;
            if (stereoLinked) rightAmount = previousRightAmount;
            fireUndoEvent(new UndoEvent(this, translator.translate(new LongArrayStringDecoder(new long[]{-1945734363129639597L,6223851436261085168L,6586186602267938612L}).toString())));
            // The new value is recorded only after the event, on both sides when linked, which
            // keeps the left and right recorded values equal.
            previousLeftAmount = amount;
            if (stereoLinked) previousRightAmount = amount;
        }

        // Assigned after the undo branch so the new value holds whether or not an event fired.
        leftAmount = amount;
        // Linking mirrors the value onto the right side without firing a second undo event.
        if (stereoLinked)
        {
            rightAmount = leftAmount;
        }
    }

    /**
     * Mirror of setLeftAmount with the sides swapped. It builds its undo label from the same long
     * array as the left setter, so both sides produce one label.
     */
    public final void setRightAmount(float amount, boolean recordUndo)
    {
        if ((amount < 0) || (amount > 1))
        {
            String exceptionString = new LongArrayStringDecoder(new long[]{-751149772541200885L,-8156386281071627343L,-5108652094714776129L,4544346347256676582L,1372750298916714738L,7275460390429241666L,-2924953670495938525L}).toString();
            System.out.println(exceptionString);
        }
        amount = Math.min(1, Math.max(0, amount));
        if ((previousRightAmount != amount) && recordUndo) {
            rightAmount = previousRightAmount;
            if (stereoLinked) leftAmount = previousLeftAmount;
            fireUndoEvent(new UndoEvent(this, translator.translate(new LongArrayStringDecoder(new long[]{-1945734363129639597L,6223851436261085168L,6586186602267938612L}).toString())));
            previousRightAmount = amount;
            if (stereoLinked) previousLeftAmount = amount;
        }

        rightAmount = amount;
        if (stereoLinked)
        {
            leftAmount = rightAmount;
        }
    }

    /**
     * Clamps to 0..5000 Hz after printing a message for out-of-range input; for example 6000 is
     * stored as 5000. Undo and linking follow the same steps as setLeftAmount.
     */
    public final void setLeftLowFreq(float lowFreq, boolean recordUndo) {
        if ((lowFreq < 0) || lowFreq > 5000)
        {
            String exceptionString = new LongArrayStringDecoder(new long[]{-3464244499972452241L,6511430508897832021L,-8134383973840674539L,4114400299726654500L,5923610708143818406L,-2927943095227659060L,2458225808363375473L}).toString();
            System.out.println(exceptionString);
        }
        lowFreq = Math.min(5000, Math.max(0, lowFreq));
        if ((previousLeftLowFreq != lowFreq) && recordUndo)
        {
            leftLowFreq = previousLeftLowFreq;
            if (stereoLinked) rightLowFreq = previousRightLowFreq;
            fireUndoEvent(new UndoEvent(this, translator.translate(new LongArrayStringDecoder(new long[]{-3896505020887687307L,1210807017865050385L,-8443433013645840795L,-3151371140317512677L}).toString())));
            previousLeftLowFreq = lowFreq;
            if (stereoLinked) previousRightLowFreq = lowFreq;
        }

        leftLowFreq = lowFreq;
        if (stereoLinked)
        {
            rightLowFreq = leftLowFreq;
        }
    }

    /**
     * Right-side counterpart of setLeftLowFreq. When linked, a right-side change also overwrites
     * leftLowFreq and its recorded value.
     */
    public final void setRightLowFreq(float lowFreq, boolean recordUndo) {
        if ((lowFreq < 0) || (lowFreq > 5000))
        {
            String exceptionString = new LongArrayStringDecoder(new long[]{4462407602752640421L,-3944666933971723725L,5203321187991712541L,6147743133788252237L,1242880193867437316L,-3320132207898864769L,-5247476106788142285L}).toString();
            System.out.println(exceptionString);
        }
        lowFreq = Math.min(5000, Math.max(0, lowFreq));
        if ((previousRightLowFreq != lowFreq) && recordUndo)
        {
            rightLowFreq = previousRightLowFreq;
            if (stereoLinked) leftLowFreq = previousLeftLowFreq;
            fireUndoEvent(new UndoEvent(this, translator.translate(new LongArrayStringDecoder(new long[]{-3896505020887687307L,1210807017865050385L,-8443433013645840795L,-3151371140317512677L}).toString())));
            previousRightLowFreq = lowFreq;
            if (stereoLinked) previousLeftLowFreq = lowFreq;
        }

        rightLowFreq = lowFreq;
        if (stereoLinked)
        {
            leftLowFreq = rightLowFreq;
        }
    }

    /**
     * Same 0..5000 clamp as the low frequency. At 5000, apply spreads the four stage angles
     * furthest apart; at 0 they coincide.
     */
    public final void setLeftHighFreq(float highFreq, boolean recordUndo) {
        if ((highFreq < 0) || highFreq > 5000)
        {
            String exceptionString = new LongArrayStringDecoder(new long[]{-1301258102675208576L,8177127091842215620L,-9181652264471934683L,-1799959412390830086L,-1155210629578861095L,6648047400206229722L,-4876930121078915260L}).toString();
            System.out.println(exceptionString);
        }
        highFreq = Math.min(5000, Math.max(0, highFreq));
        if ((previousLeftHighFreq != highFreq) && recordUndo)
        {
            leftHighFreq = previousLeftHighFreq;
            if (stereoLinked) rightHighFreq = previousRightHighFreq;
            fireUndoEvent(new UndoEvent(this, translator.translate(new LongArrayStringDecoder(new long[]{-5903526867308614948L,4633321736041810959L,-450458351605454128L,-5273881600846874908L}).toString())));
            previousLeftHighFreq = highFreq;
            if (stereoLinked) previousRightHighFreq = highFreq;
        }

        leftHighFreq = highFreq;
        if (stereoLinked) rightHighFreq = leftHighFreq;
    }

    /**
     * Right-side counterpart of setLeftHighFreq. When linked, it also writes leftHighFreq and its
     * recorded value.
     */
    public final void setRightHighFreq(float highFreq, boolean recordUndo) {
        if ((highFreq < 0) || highFreq > 5000)
        {
            String exceptionString = new LongArrayStringDecoder(new long[]{7531791708022521900L,-1272022335785748605L,1917458840378132019L,4624576134997311207L,4917226220945001L,-4195418937145969439L,-5552335780191188965L}).toString();
            System.out.println(exceptionString);
        }
        highFreq = Math.min(5000, Math.max(0, highFreq));
        if ((previousRightHighFreq != highFreq) && recordUndo)
        {
            rightHighFreq = previousRightHighFreq;
            if (stereoLinked) leftHighFreq = previousLeftHighFreq;
            fireUndoEvent(new UndoEvent(this, translator.translate(new LongArrayStringDecoder(new long[]{1494884917434391072L,-431630621884855571L,7836886946466849833L,8629096511551906737L}).toString())));
            previousRightHighFreq = highFreq;
            if (stereoLinked) previousLeftHighFreq = highFreq;
        }

        rightHighFreq = highFreq;
        if (stereoLinked) leftHighFreq = rightHighFreq;
    }

    /**
     * Rate is clamped to 0..20, so setLeftRate(-3, true) prints the message and stores 0. That
     * keeps the sine at zero and leaves each left angle at its offset.
     */
    public final void setLeftRate(float rate, boolean recordUndo)
    {
        if ((rate < 0) || rate > 20)
        {
            String exceptionString = new LongArrayStringDecoder(new long[]{4025875430191287778L,7062203947302243844L,7211570160545769016L,-3624663681995149088L,3832830870850034143L,6888728074170092752L,2029083653601396886L}).toString();
            System.out.println(exceptionString);
        }
        rate = Math.min(20, Math.max(0, rate));
        if ((previousLeftRate != rate) && recordUndo)
        {
            leftRate = previousLeftRate;
            if (stereoLinked) rightRate = previousRightRate;
            fireUndoEvent(new UndoEvent(this, translator.translate(new LongArrayStringDecoder(new long[]{2074172022220584164L,5154625889371483193L,967883469231211251L,-8842395211056794676L,2587854731890149469L,-2363911602811942421L}).toString())));
            previousLeftRate = rate;
            if (stereoLinked) previousRightRate = rate;
        }

        leftRate = rate;
        if (stereoLinked)
        {
            rightRate = leftRate;
        }
    }

    /**
     * Right-side counterpart of setLeftRate, with the same 0..20 clamp and the same linked
     * mirroring.
     */
    public final void setRightRate(float rate, boolean recordUndo)
    {
        if ((rate < 0) || rate > 20)
        {
            String exceptionString = new LongArrayStringDecoder(new long[]{-6383352338507453994L,-2105749934788446924L,-4071067427654782470L,-1636299392316070293L,1813971113780667283L,3205552132042959636L,-4215196845695907618L}).toString();
            System.out.println(exceptionString);
        }
        rate = Math.min(20, Math.max(0, rate));
        if ((previousRightRate != rate) && recordUndo)
        {
            rightRate = previousRightRate;
            if (stereoLinked) leftRate = previousLeftRate;
            fireUndoEvent(new UndoEvent(this, translator.translate(new LongArrayStringDecoder(new long[]{2074172022220584164L,5154625889371483193L,967883469231211251L,-8842395211056794676L,2587854731890149469L,-2363911602811942421L}).toString())));
            previousRightRate = rate;
            if (stereoLinked) previousLeftRate = rate;
        }

        rightRate = rate;
        if (stereoLinked)
        {
            leftRate = rightRate;
        }
    }

    /**
     * Depth is clamped to 0..1. At 0 every angle stays at its offset, so the all-pass stages no
     * longer sweep.
     */
    public final void setLeftDepth(float depth, boolean recordUndo)
    {
        if ((depth < 0) || depth > 1)
        {
            String exceptionString = new LongArrayStringDecoder(new long[]{6742227400369407135L,3949823264140147638L,2830951870211903291L,165269888718910828L,6041377170663330393L,-248944610651715674L,-6394567335196461532L}).toString();
            System.out.println(exceptionString);
        }
        depth = Math.min(1, Math.max(0, depth));
        if ((previousLeftDepth != depth) && recordUndo)
        {
            leftDepth = previousLeftDepth;
            if (stereoLinked) rightDepth = previousRightDepth;
            fireUndoEvent(new UndoEvent(this, translator.translate(new LongArrayStringDecoder(new long[]{-163972910493658807L,1494572476245250086L,-8521374346252855057L,1958186759164072562L,-2134490543037430248L}).toString())));
            previousLeftDepth = depth;
            if (stereoLinked) previousRightDepth = depth;
        }

        leftDepth = depth;
        if (stereoLinked)
        {
            rightDepth = leftDepth;
        }
    }

    /**
     * Right-side counterpart of setLeftDepth; when linked it writes the left depth too.
     */
    public final void setRightDepth(float depth, boolean recordUndo)
    {
        if ((depth < 0) || depth > 1)
        {
            String exceptionString = new LongArrayStringDecoder(new long[]{-5484772683701184503L,-5002809991144405397L,1426667600722238761L,4922582590851660349L,-1000895737062507936L,8629248711860817471L,5886541253028635960L}).toString();
            System.out.println(exceptionString);
        }
        depth = Math.min(1, Math.max(0, depth));
        if ((previousRightDepth != depth) && recordUndo)
        {
            rightDepth = previousRightDepth;
            if (stereoLinked) leftDepth = previousLeftDepth;
            fireUndoEvent(new UndoEvent(this, translator.translate(new LongArrayStringDecoder(new long[]{-163972910493658807L,1494572476245250086L,-8521374346252855057L,1958186759164072562L,-2134490543037430248L}).toString())));
            previousRightDepth = depth;
            if (stereoLinked) previousLeftDepth = depth;
        }

        rightDepth = depth;
        if (stereoLinked)
        {
            leftDepth = rightDepth;
        }
    }

    /**
     * Feedback is clamped to -20..20 dB here.
     */
    public final void setLeftFeedback(float feedback, boolean recordUndo)
    {
        // The bounds match apply's clamp on base plus automation. An input of -25 prints the
        // message and is stored as -20, which apply turns into a gain of 0.1.
        if ((feedback < -20) || feedback > 20)
        {
            String exceptionString = new LongArrayStringDecoder(new long[]{-595677167407990781L,6424495240705486670L,4262034980803187682L,-7063838477608799468L,-197491467860377717L,-3043503838338643603L,2331538497069298421L}).toString();
            System.out.println(exceptionString);
        }
        feedback = Math.min(20, Math.max(-20, feedback));
        if ((previousLeftFeedback != feedback) && recordUndo)
        {
            leftFeedback = previousLeftFeedback;
            if (stereoLinked) rightFeedback = previousRightFeedback;
            fireUndoEvent(new UndoEvent(this, translator.translate(new LongArrayStringDecoder(new long[]{5902902220752511926L,7019881979577532817L,6663174159573087577L,6385174996827940208L}).toString())));
            previousLeftFeedback = feedback;
            if (stereoLinked) previousRightFeedback = feedback;
        }

        leftFeedback = feedback;
        if (stereoLinked)
        {
            rightFeedback = leftFeedback;
        }
    }
    /**
     * Right-side counterpart of setLeftFeedback, with the same -20..20 dB clamp and linked
     * mirroring.
     */
    public final void setRightFeedback(float feedback, boolean recordUndo)
    {
        if ((feedback < -20) || feedback > 20)
        {
            String exceptionString = new LongArrayStringDecoder(new long[]{7524632814599774491L,-1122211687338072147L,1864863094601311425L,2701105728773159054L,802459428562657915L,-4062481363962294139L,2804591331581015570L}).toString();
            System.out.println(exceptionString);
        }
        feedback = Math.min(20, Math.max(-20, feedback));
        if ((previousRightFeedback != feedback) && recordUndo)
        {
            rightFeedback = previousRightFeedback;
            if (stereoLinked) leftFeedback = previousLeftFeedback;
            fireUndoEvent(new UndoEvent(this, translator.translate(new LongArrayStringDecoder(new long[]{5902902220752511926L,7019881979577532817L,6663174159573087577L,6385174996827940208L}).toString())));
            previousRightFeedback = feedback;
            if (stereoLinked) previousLeftFeedback = feedback;
        }

        rightFeedback = feedback;
        if (stereoLinked)
        {
            leftFeedback = rightFeedback;
        }
    }

    /**
     * Not final and not stereo-linked. The value is clamped to 0..1, and the undo steps match the
     * amount setters without the mirroring.
     */
    public void setDryMix(float i, boolean recordUndo)
    {
        if ((i < 0) || i > 1)
        {
            String exceptionString = new LongArrayStringDecoder(new long[]{-2255949445929726207L,-4285373993924636548L,-512071343207463508L,7871031872631631608L,-5414211358561315431L,-2580630816988465801L,8058363154847928029L}).toString();
            System.out.println(exceptionString);
        }
        i = Math.min(1, Math.max(0, i));
        if ((previousDryMix != i) && recordUndo)
        {
            dryMix = previousDryMix;
            fireUndoEvent(new UndoEvent(this, translator.translate(new LongArrayStringDecoder(new long[]{-2368025941854633327L,8192967823066275554L,-987179014447080258L,-8701282060296642732L}).toString())));
            previousDryMix = i;
        }

        dryMix = i;
    }

    /**
     * Same clamp and undo steps as setDryMix, applied to the wet level.
     */
    public void setWetMix(float i, boolean recordUndo)
    {
        if ((i < 0) || i > 1)
        {
            String exceptionString = new LongArrayStringDecoder(new long[]{-247239051033096068L,-7482459514743582849L,842777089363601082L,3572727663581577846L,28073467411542577L,7194097859127741756L,8901952594681436885L}).toString();
            System.out.println(exceptionString);
        }
        i = Math.min(1, Math.max(0, i));
        if ((previousWetMix != i) && recordUndo)
        {
            wetMix = previousWetMix;
            fireUndoEvent(new UndoEvent(this, translator.translate(new LongArrayStringDecoder(new long[]{4214429608124812468L,-4520979570772469268L,-8956587943614040306L,2524334125332121789L}).toString())));
            previousWetMix = i;
        }

        wetMix = i;
    }

    /**
     * Reports that this effect takes no side-chain input.
     */
    public boolean allowsSideChaining()
    {
        return false;
    }

    /**
     * The undo event fires before stereoLinked changes, so a reader during the event sees the old
     * link state. Turning linking on copies the left settings onto the right; turning it off
     * leaves both sides as they are.
     */
    public final void setStereoLinked(boolean linked, boolean recordUndo)
    {
        if (stereoLinked != linked)
        {
            fireUndoEvent(new UndoEvent(this, translator.translate(new LongArrayStringDecoder(new long[]{-5755966164858135472L,8359340564117120869L,6257350490570444980L,-5764062094556031253L,-1905474763904173518L}).toString())));
        }
        stereoLinked = linked;
        if (stereoLinked)
        {
            copyLeftToRight();
        }
    }

    /**
     * Copies the six per-side parameters from left to right, then sets every recorded previous
     * value on both sides to the current values. The next recorded change then compares against
     * the linked state. Dry and wet mix are shared and left alone.
     */
    private void copyLeftToRight()
    {
        rightLowFreq = leftLowFreq;
        rightHighFreq = leftHighFreq;
        rightRate = leftRate;
        rightDepth = leftDepth;
        rightAmount = leftAmount;
        rightFeedback = leftFeedback;
        previousLeftLowFreq = leftLowFreq;
        previousRightLowFreq = rightLowFreq;
        previousLeftHighFreq = leftHighFreq;
        previousRightHighFreq = rightHighFreq;
        previousLeftRate = leftRate;
        previousRightRate = rightRate;
        previousLeftDepth = leftDepth;
        previousRightDepth = rightDepth;
        previousLeftAmount = leftAmount;
        previousRightAmount = rightAmount;
        previousLeftFeedback = leftFeedback;
        previousRightFeedback = rightFeedback;
    }

    /**
     * Zeroes both channels' filter memory so the first buffer after a start does not continue the
     * previous run's all-pass state. Always returns true.
     */
    public boolean startPlay() {
        int count = 0;
        // Slot 0 is left and slot 1 is right.
        while (count < 2) {
            inputHistory[count] = 0F;
            outputHistory[count] = 0F;
            stateOne[count] = 0F;
            stateTwo[count] = 0F;
            stateThree[count] = 0F;
            count += 1;
        }
        // When linked, repeats the left-to-right copy, which also resets the recorded previous
        // values.
        if (stereoLinked) copyLeftToRight();
        hasPlayed = false;
        return true;
    }

    public void stopPlay() {
    }

    public boolean hasData() {
        return false;
    }

    /**
     * Writes a version marker, the twelve per-side floats, the link flag, both mixes, then all
     * fourteen automations. readObject reads in the same order, so any change here must be
     * mirrored there. Returns false at the first automation that fails to save, or on an
     * IOException.
     */
    public boolean writeObject(WriteInterface out)
    {
        try
        {
            // 9.0 is the version marker; readObject treats any version above 4 as meaning the
            // mixes and automations follow.
            out.writeFloat(9.0F);
            // Per-side floats go in the order low frequency, high frequency, rate, depth, amount
            // and feedback, with left before right each time.
            out.writeFloat(leftLowFreq);
            out.writeFloat(rightLowFreq);
            out.writeFloat(leftHighFreq);
            out.writeFloat(rightHighFreq);
            out.writeFloat(leftRate);
            out.writeFloat(rightRate);
            out.writeFloat(leftDepth);
            out.writeFloat(rightDepth);
            out.writeFloat(leftAmount);
            out.writeFloat(rightAmount);
            out.writeFloat(leftFeedback);
            out.writeFloat(rightFeedback);
            // The link flag sits after the twelve side values and before the two mixes.
            out.writeBoolean(stereoLinked);
            out.writeFloat(dryMix);
            out.writeFloat(wetMix);

            // Automations are saved in getAutomation id order, which differs from the parameter
            // order above.
            if (!leftAmountAutomation.save(out)) return false;
            if (!rightAmountAutomation.save(out)) return false;
            if (!leftLowFreqAutomation.save(out)) return false;
            if (!rightLowFreqAutomation.save(out)) return false;
            if (!leftRateAutomation.save(out)) return false;
            if (!rightRateAutomation.save(out)) return false;
            if (!leftDepthAutomation.save(out)) return false;
            if (!rightDepthAutomation.save(out)) return false;
            if (!leftHighFreqAutomation.save(out)) return false;
            if (!rightHighFreqAutomation.save(out)) return false;
            if (!leftFeedbackAutomation.save(out)) return false;
            if (!rightFeedbackAutomation.save(out)) return false;
            if (!dryMixAutomation.save(out)) return false;
            if (!wetMixAutomation.save(out)) return false;
        }
        catch (IOException e)
        {
            // Prints exceptionString with the exception appended and returns false instead of
            // rethrowing.
            String exceptionString = new LongArrayStringDecoder(new long[]{1895746312509734242L,-5410588203387607531L,-5845022607611629899L,-4999827232114080297L,-6704252939516277554L,-4847318508365686037L}).toString();
            System.out.println(exceptionString + e);
            return false;
        }
        return true;
    }

    /**
     * Reads straight into the live parameters with no clamping, so stored values outside the
     * setter ranges stay as they are until apply clamps them.
     */
    public boolean readObject(ReadInterface in)
    {
        try
        {
            // The version is compared only against 4. Data at version 4 or below stops after the
            // link flag, leaving both mixes and all automations as they were before the read.
            float version = in.readFloat();
            leftLowFreq = in.readFloat();
            rightLowFreq = in.readFloat();
            leftHighFreq = in.readFloat();
            rightHighFreq = in.readFloat();
            leftRate = in.readFloat();
            rightRate = in.readFloat();
            leftDepth = in.readFloat();
            rightDepth = in.readFloat();
            leftAmount = in.readFloat();
            rightAmount = in.readFloat();
            leftFeedback = in.readFloat();
            rightFeedback = in.readFloat();
            stereoLinked = in.readBoolean();
            if (version > 4)
            {
                dryMix = in.readFloat();
                wetMix = in.readFloat();

                // Automations must be read in exactly the order writeObject saved them.
                if (!leftAmountAutomation.read(in)) return false;
                if (!rightAmountAutomation.read(in)) return false;
                if (!leftLowFreqAutomation.read(in)) return false;
                if (!rightLowFreqAutomation.read(in)) return false;
                if (!leftRateAutomation.read(in)) return false;
                if (!rightRateAutomation.read(in)) return false;
                if (!leftDepthAutomation.read(in)) return false;
                if (!rightDepthAutomation.read(in)) return false;
                if (!leftHighFreqAutomation.read(in)) return false;
                if (!rightHighFreqAutomation.read(in)) return false;
                if (!leftFeedbackAutomation.read(in)) return false;
                if (!rightFeedbackAutomation.read(in)) return false;
                if (!dryMixAutomation.read(in)) return false;
                if (!wetMixAutomation.read(in)) return false;
            }
        }
        catch (IOException e)
        {
            // On failure, the fields read so far stay changed, and the method returns before the
            // recorded previous values are synced.
            String exceptionString = new LongArrayStringDecoder(new long[]{5403334465215879980L,2425231610973760000L,305076284024710699L,4208869720488248320L,4521260892772809444L,-2826287046120759330L}).toString();
            System.out.println(exceptionString + e);
            return false;
        }
        // Syncing every previous value to the loaded state makes the next setter call compare
        // against what was read, not against values from before loading.
        previousLeftAmount = leftAmount;
        previousRightAmount = rightAmount;
        previousLeftLowFreq = leftLowFreq;
        previousRightLowFreq = rightLowFreq;
        previousLeftHighFreq = leftHighFreq;
        previousRightHighFreq = rightHighFreq;
        previousLeftRate = leftRate;
        previousRightRate = rightRate;
        previousLeftDepth = leftDepth;
        previousRightDepth = rightDepth;
        previousLeftAmount = leftAmount;
        previousRightAmount = rightAmount;
        previousLeftFeedback = leftFeedback;
        previousRightFeedback = rightFeedback;
        previousDryMix = dryMix;
        previousWetMix = wetMix;
        return true;
    }

    public final Translator getTranslator() {
        return translator;
    }

    /**
     * Stores the new language and reloads the translator with it.
     */
    public void setLanguage(String language)
    {
        this.language = language;
        translator.load(new LongArrayStringDecoder(new long[]{4135685925735972873L,2699079916026252153L}).toString(), this.language);
    }

    /**
     * Must match the number of cases in getAutomation, which covers ids 0 to 13.
     */
    public int getNumAutomations()
    {
        return 14;
    }

    /**
     * Ids pair left then right for amount, low frequency, rate, depth, high frequency and
     * feedback, followed by dry and wet mix. Any id outside 0..13 returns null.
     */
    public Automation getAutomation(int which)
    {
        switch (which)
        {
            case 0:
                return leftAmountAutomation;
            case 1:
                return rightAmountAutomation;
            case 2:
                return leftLowFreqAutomation;
            case 3:
                return rightLowFreqAutomation;
            case 4:
                return leftRateAutomation;
            case 5:
                return rightRateAutomation;
            case 6:
                return leftDepthAutomation;
            case 7:
                return rightDepthAutomation;
            case 8:
                return leftHighFreqAutomation;
            case 9:
                return rightHighFreqAutomation;
            case 10:
                return leftFeedbackAutomation;
            case 11:
                return rightFeedbackAutomation;
            case AUTOMATION_DRYMIX:
                return dryMixAutomation;
            case AUTOMATION_WETMIX:
                return wetMixAutomation;
            default:
                return null;
        }
    }

    /**
     * Processes one interleaved buffer in place. The first frame is handled on its own using the
     * filter memory left by the previous call; the loop then handles every later frame from the
     * stage arrays, recomputing automation, coefficients and gains per frame. At the end, the last
     * frame's stage outputs are saved for the next call. channelSelected 0 writes both channels, 1
     * the left and 2 the right, and mono always writes the left.
     */
    public boolean apply(int[]sampleBuffer, int[]stereoBuffer, int numChannels, int channelSelected, float frameRate, double currentSecond, double selectionStartSecond, double selectionEndSecond)
    {
        // Seconds per buffer entry, not per frame. At 44100 Hz stereo it is 1/88200, so stepping
        // the index by the channel count, 2, advances time by one frame, 1/44100 s.
        double secondsPerSample = 1.0 / (frameRate * numChannels);

        // Skips a buffer that ends before the selection starts, leaving both samples and filter
        // memory untouched. 4410 stereo entries at 44100 Hz span 0.05 s, so a buffer at 1.0 s is
        // skipped when the selection starts after 1.05 s. A negative start disables this test.
        if (selectionStartSecond >= 0 && currentSecond + (sampleBuffer.length * secondsPerSample) < selectionStartSecond) {
            return true;
        }

        // A buffer that begins after a non-negative selection end is skipped the same way.
        if (selectionEndSecond >= 0 && currentSecond > selectionEndSecond) {
            return true;
        }

        // Time of the frame being processed; it starts at currentSecond, and the loop recomputes
        // it for each frame.
        double timeDelta = currentSecond;

        // Offsets stay at these values when an automation is inactive.
        float leftLowFreqAutomationValue = 0F;
        float rightLowFreqAutomationValue = 0F;
        float leftHighFreqAutomationValue = 0F;
        float rightHighFreqAutomationValue = 0F;
        float leftRateAutomationValue = 0F;
        float rightRateAutomationValue = 0F;
        float leftDepthAutomationValue = 0F;
        float rightDepthAutomationValue = 0F;
        float leftAmountAutomationValue = 0F;
        float rightAmountAutomationValue = 0F;
        float leftFeedbackAutomationValue = 0F;
        float rightFeedbackAutomationValue = 0F;
        float dryMixAutomationValue = 1F;
        float wetMixAutomationValue = 1F;

        // Percent automations are scaled by 0.01 to match their 0..1 base parameters; frequency,
        // rate and feedback automations are used as read.
        if (leftAmountAutomation.getIsActive()) {
            leftAmountAutomationValue = leftAmountAutomation.getValueAt(currentSecond) * 0.01F;
        }
        if (rightAmountAutomation.getIsActive()) {
            rightAmountAutomationValue = rightAmountAutomation.getValueAt(currentSecond) * 0.01F;
        }
        if (leftLowFreqAutomation.getIsActive()) {
            leftLowFreqAutomationValue = leftLowFreqAutomation.getValueAt(currentSecond);
        }
        if (rightLowFreqAutomation.getIsActive()) {
            rightLowFreqAutomationValue = rightLowFreqAutomation.getValueAt(currentSecond);
        }
        if (leftRateAutomation.getIsActive()) {
            leftRateAutomationValue = leftRateAutomation.getValueAt(currentSecond);
        }
        if (rightRateAutomation.getIsActive()) {
            rightRateAutomationValue = rightRateAutomation.getValueAt(currentSecond);
        }
        if (leftDepthAutomation.getIsActive()) {
            leftDepthAutomationValue = leftDepthAutomation.getValueAt(currentSecond) * 0.01F;
        }
        if (rightDepthAutomation.getIsActive()) {
            rightDepthAutomationValue = rightDepthAutomation.getValueAt(currentSecond) * 0.01F;
        }
        if (leftHighFreqAutomation.getIsActive()) {
            leftHighFreqAutomationValue = leftHighFreqAutomation.getValueAt(currentSecond);
        }
        if (rightHighFreqAutomation.getIsActive()) {
            rightHighFreqAutomationValue = rightHighFreqAutomation.getValueAt(currentSecond);
        }
        if (leftFeedbackAutomation.getIsActive()) {
            leftFeedbackAutomationValue = leftFeedbackAutomation.getValueAt(currentSecond);
        }
        if (rightFeedbackAutomation.getIsActive()) {
            rightFeedbackAutomationValue = rightFeedbackAutomation.getValueAt(currentSecond);
        }
        if (dryMixAutomation.getIsActive()) {
            dryMixAutomationValue = dryMixAutomation.getValueAt(timeDelta) * 0.01F;
        }
        if (wetMixAutomation.getIsActive()) {
            wetMixAutomationValue = wetMixAutomation.getValueAt(timeDelta) * 0.01F;
        }

        // Fresh stage arrays for each call, the same length as the buffer, so each entry's stage
        // outputs sit at the matching interleaved index.
        stageOne = new float[sampleBuffer.length];
        stageTwo = new float[sampleBuffer.length];
        stageThree = new float[sampleBuffer.length];
        stageFour = new float[sampleBuffer.length];

        double currentLowFrequency;     // per channel
        double currentHighFrequency;    // per channel
        double currentRate;             // per channel
        double currentDepth;            // per channel
        float previousSample;           // left channel
        float previousRightSample = 0.0F; // right channel
        float currentSample;            // per channel
        float newSample;                // per channel
        float feedbackL;
        float feedbackR;
        float amountL;
        float amountR;
        float dryMixLevel;
        float wetMixLevel;
        double currentNormalizedLow;    //  normalision factor (-> angle)

        // Process left channel to intialise previousSample for the rest to work
        previousSample = sampleBuffer[0];
        // The first frame's current sample is the raw left input. previousSample is reassigned
        // below before the loop reads it.
        currentSample = sampleBuffer[0];

        // Each left parameter is base plus offset, clamped to the setter's range; for example a
        // low frequency of 600 with a +300 offset gives 900.
        currentLowFrequency = Math.max(0.0F, Math.min(5000.0F, leftLowFreq + leftLowFreqAutomationValue));
        currentHighFrequency = Math.max(0.0F, Math.min(5000.0F, leftHighFreq + leftHighFreqAutomationValue));
        currentRate = Math.max(0.0F, Math.min(20.0F, leftRate + leftRateAutomationValue));
        currentDepth = Math.max(0.0F, Math.min(1.0F, leftDepth + leftDepthAutomationValue));

        // Samples per half cycle of the low frequency: 44100 / (2 * 600) = 36.75. The offsets
        // below divide by it, so a higher low frequency gives larger angles.
        currentNormalizedLow = frameRate / (2 * currentLowFrequency);

        // Scales the high frequency to 0..1; 2500 gives 0.5.
        double normalizedHighFrequencyCutOff = currentHighFrequency / 5000;

        // The four offsets are pi times 2.5 - 1.5h, 2.5 - 0.5h, 2.5 + 0.5h and 2.5 + 1.5h, divided
        // by the normalized low value, with h from the step above. At 44100 Hz and 600 Hz with h =
        // 0, all four are about 0.2137 rad; with h = 1 they are about 0.0855, 0.171, 0.256 and
        // 0.342 rad.
        float offset1 = (float) ((Math.PI * (2.5 - (1.5 * normalizedHighFrequencyCutOff))) / currentNormalizedLow);
        float offset2 = (float) ((Math.PI * (2.5 - (0.5 * normalizedHighFrequencyCutOff))) / currentNormalizedLow);
        float offset3 = (float) ((Math.PI * (2.5 + (0.5 * normalizedHighFrequencyCutOff))) / currentNormalizedLow);
        float offset4 = (float) ((Math.PI * (2.5 + (1.5 * normalizedHighFrequencyCutOff))) / currentNormalizedLow);

        // The swing is limited to the distance from the offset to 0 or pi, whichever is nearer. An
        // offset of 0.2137 gives a range of 0.2137, so at full depth the angle moves between 0 and
        // 0.4274.
        float forwardRange1 = (float) Math.min(offset1, Math.PI - offset1);
        float forwardRange2 = (float) Math.min(offset2, Math.PI - offset2);
        float forwardRange3 = (float) Math.min(offset3, Math.PI - offset3);
        float forwardRange4 = (float) Math.min(offset4, Math.PI - offset4);

        // The sine uses absolute stream time rather than a stored phase, so the sweep position
        // depends only on the frame's time and needs no state between calls. At rate 10, a time of
        // 0.025 s gives sin(0.5 pi) = 1 and the widest angle.
        float theta1 = offset1 + (float) (currentDepth * forwardRange1 * (Math.sin(2 * Math.PI * currentRate * timeDelta)));
        float theta2 = offset2 + (float) (currentDepth * forwardRange2 * (Math.sin(2 * Math.PI * currentRate * timeDelta)));
        float theta3 = offset3 + (float) (currentDepth * forwardRange3 * (Math.sin(2 * Math.PI * currentRate * timeDelta)));
        float theta4 = offset4 + (float) (currentDepth * forwardRange4 * (Math.sin(2 * Math.PI * currentRate * timeDelta)));

        // This is the first-order all-pass coefficient (tan(theta / 2) - 1) / (tan(theta / 2) +
        // 1), whose phase is -pi / 2 at theta. theta = pi / 2 gives tan(pi / 4) = 1 and a
        // coefficient of 0. theta near 0 gives a coefficient near -1, and theta near pi gives one
        // near 1.
        float coefficient1 = (float) ((Math.tan(theta1 / 2.0F) - 1.0) / (Math.tan(theta1 / 2.0F) + 1.0));
        // A resting angle of 0.2137 rad gives tan(0.1069) of about 0.1073, and so a coefficient of
        // about -0.806.
        float coefficient2 = (float) ((Math.tan(theta2 / 2.0F) - 1.0) / (Math.tan(theta2 / 2.0F) + 1.0));
        float coefficient3 = (float) ((Math.tan(theta3 / 2.0F) - 1.0) / (Math.tan(theta3 / 2.0F) + 1.0));
        float coefficient4 = (float) ((Math.tan(theta4 / 2.0F) - 1.0) / (Math.tan(theta4 / 2.0F) + 1.0));

        // The same derivation with the right-side parameters fills coefficients five to eight,
        // reusing the offset and range variables.
        currentLowFrequency = Math.max(0.0F, Math.min(5000.0F, rightLowFreq + rightLowFreqAutomationValue));
        currentHighFrequency = Math.max(0.0F, Math.min(5000.0F, rightHighFreq + rightHighFreqAutomationValue));
        currentRate = Math.max(0.0F, Math.min(20.0F, rightRate + rightRateAutomationValue));
        currentDepth = Math.max(0.0F, Math.min(1.0F, rightDepth + rightDepthAutomationValue));

        currentNormalizedLow = frameRate / (2 * currentLowFrequency);

        normalizedHighFrequencyCutOff = currentHighFrequency / 5000;

        offset1 = (float) ((Math.PI * (2.5 - (1.5 * normalizedHighFrequencyCutOff))) / currentNormalizedLow);
        offset2 = (float) ((Math.PI * (2.5 - (0.5 * normalizedHighFrequencyCutOff))) / currentNormalizedLow);
        offset3 = (float) ((Math.PI * (2.5 + (0.5 * normalizedHighFrequencyCutOff))) / currentNormalizedLow);
        offset4 = (float) ((Math.PI * (2.5 + (1.5 * normalizedHighFrequencyCutOff))) / currentNormalizedLow);

        forwardRange1 = (float) Math.min(offset1, Math.PI - offset1);
        forwardRange2 = (float) Math.min(offset2, Math.PI - offset2);
        forwardRange3 = (float) Math.min(offset3, Math.PI - offset3);
        forwardRange4 = (float) Math.min(offset4, Math.PI - offset4);

        // The right angles use the same time and sine formula but the right side's rate and depth,
        // so with linked settings both channels sweep identically.
        float theta5 = offset1 + (float) (currentDepth * forwardRange1 * (Math.sin(2 * Math.PI * currentRate * timeDelta)));
        float theta6 = offset2 + (float) (currentDepth * forwardRange2 * (Math.sin(2 * Math.PI * currentRate * timeDelta)));
        float theta7 = offset3 + (float) (currentDepth * forwardRange3 * (Math.sin(2 * Math.PI * currentRate * timeDelta)));
        float theta8 = offset4 + (float) (currentDepth * forwardRange4 * (Math.sin(2 * Math.PI * currentRate * timeDelta)));

        float coefficient5 = (float) ((Math.tan(theta5 / 2.0F) - 1.0) / (Math.tan(theta5 / 2.0F) + 1.0));
        float coefficient6 = (float) ((Math.tan(theta6 / 2.0F) - 1.0) / (Math.tan(theta6 / 2.0F) + 1.0));
        float coefficient7 = (float) ((Math.tan(theta7 / 2.0F) - 1.0) / (Math.tan(theta7 / 2.0F) + 1.0));
        float coefficient8 = (float) ((Math.tan(theta8 / 2.0F) - 1.0) / (Math.tan(theta8 / 2.0F) + 1.0));

        // Feedback is clamped to -20..20 dB, as in the setters. The value is treated as decibels
        // and turned into a linear gain. exp(dB * ln(10) / 20) equals 10^(dB / 20), so 1 dB gives
        // about 1.122 and 0 dB gives 1.
        feedbackL = Math.max(-20.0F, Math.min(20.0F, leftFeedback + leftFeedbackAutomationValue));
        feedbackR = Math.max(-20.0F, Math.min(20.0F, rightFeedback + rightFeedbackAutomationValue));
        float feedbackLGainFactor = (float) Math.exp(feedbackL * dbToNeperScale);
        float feedbackRGainFactor = (float) Math.exp(feedbackR * dbToNeperScale);
        // Amount, dry and wet are clamped to 0..1 after their scaled offsets are added.
        amountL = Math.max(0.0F, Math.min(1.0F, leftAmount + leftAmountAutomationValue));
        amountR = Math.max(0.0F, Math.min(1.0F, rightAmount + rightAmountAutomationValue));
        dryMixLevel = Math.max(0.0F, Math.min(1.0F, dryMix + dryMixAutomationValue));
        wetMixLevel = Math.max(0.0F, Math.min(1.0F, wetMix + wetMixAutomationValue));

        // Left channel first
        stageOne[0] = (coefficient1 * sampleBuffer[0]) + inputHistory[0] - (coefficient1 * outputHistory[0]);
        // For the first frame, the delayed values come from the previous call. Stage one uses
        // inputHistory and its own last output in outputHistory; each later stage takes the
        // previous stage's saved output as its delayed input and its own saved output as the
        // feedback term. Every line has the first-order all-pass form y = c x + x1 - c y1.
        stageTwo[0] = (coefficient2 * stageOne[0]) + outputHistory[0] - (coefficient2 * stateOne[0]);
        stageThree[0] = (coefficient3 * stageTwo[0]) + stateOne[0] - (coefficient3 * stateTwo[0]);
        stageFour[0] = (coefficient4 * stageThree[0]) + stateTwo[0] - (coefficient4 * stateThree[0]);

        // The left sample after all four phase-shifting stages.
        float modifiedLeft = stageFour[0];
        // Taken before the buffer entry is overwritten below, so it holds the raw input that the
        // loop's next stage-one step needs as its delayed input.
        previousSample = sampleBuffer[0];

        currentSample = sampleBuffer[0];

        // Fill the samples with the processed value.
        newSample = ((wetMixLevel * modifiedLeft) + (currentSample * amountL * dryMixLevel)) * feedbackLGainFactor;

        // The output is wet times the all-pass result plus dry times amount times the input, all
        // scaled by the feedback gain. With input 1000, stage output 800, amount 0.5, both mixes 1
        // and gain 1.122, it is about 1458.6. The left entry is written only for mono or when
        // channel 0 or 1 is selected.
        if ((numChannels <2) || channelSelected == 0 || channelSelected == 1) {
            // A frame before the selection start keeps its original value.
            if (timeDelta < selectionStartSecond) {
                //this set of samples is before our selection
            } else if (timeDelta < selectionStartSecond + 0.05) {
                //this set of samples is near start of our selection. fade up
                double percent = (timeDelta - selectionStartSecond) / 0.05;
                // Crossfade over the first 50 ms: 20 ms past the start, percent is 0.4, so the
                // entry becomes 0.6 of the original plus 0.4 of the processed value, clamped to
                // the int range before the cast.
                sampleBuffer[0] = (int) Math.min(Math.max(((1.0 - percent) * sampleBuffer[0]) + (percent * newSample), -2147483648.0), 2147483647.0);
            } else if (timeDelta < selectionEndSecond - 0.05 || selectionEndSecond < 0) {
                //this set of samples is within, and not within 50 ms of, the end of selection
                sampleBuffer[0] = (int) Math.min(Math.max(newSample, -2147483648F), 2147483647F);
            } else if (timeDelta < selectionEndSecond) {
                //this set of samples is near end of our selection. fade down
                double percent = (selectionEndSecond - timeDelta) / 0.05;
                // Fade out over the last 50 ms: percent runs from 1 at 50 ms before the end down
                // to 0 at the end, so 10 ms before the end takes 0.2 of the processed value.
                sampleBuffer[0] = (int) Math.min(Math.max(((1.0 - percent) * sampleBuffer[0]) + (percent * newSample), -2147483648.0), 2147483647.0);
            }
        }

        // Saves the buffer's last left entry as the next call's stage-one delayed input. When the
        // buffer holds more than one frame, the loop below has not yet overwritten that entry.
        inputHistory[0] = sampleBuffer[sampleBuffer.length - numChannels];

        // The right channel's first frame repeats the left steps using coefficients five to eight
        // and slot 1 of the filter memory.
        if (numChannels > 1) {
            // Process right channel
            stageOne[1] = (coefficient5 * sampleBuffer[1]) + inputHistory[1] - (coefficient5 * outputHistory[1]);
            stageTwo[1] = (coefficient6 * stageOne[1]) + outputHistory[1] - (coefficient6 * stateOne[1]);
            stageThree[1] = (coefficient7 * stageTwo[1]) + stateOne[1] - (coefficient7 * stateTwo[1]);
            stageFour[1] = (coefficient8 * stageThree[1]) + stateTwo[1] - (coefficient8 * stateThree[1]);

            float modifiedRight = stageFour[1];
            // Taken before the right entry is overwritten, like previousSample.
            previousRightSample = sampleBuffer[1];

            currentSample = sampleBuffer[1];

            // Fill the samples with the processed value.
            newSample = ((wetMixLevel * modifiedRight) + (currentSample * amountR * dryMixLevel)) * feedbackRGainFactor;

            // The right entry is written only when channel 0 or 2 is selected, using the same
            // selection fades as the left.
            if (channelSelected == 0 || channelSelected == 2) {
                if (timeDelta < selectionStartSecond) {
                    //this set of samples is before our selection
                } else if (timeDelta < selectionStartSecond + 0.05) {
                    //this set of samples is near start of our selection. fade up
                    double percent = (timeDelta - selectionStartSecond) / 0.05;
                    sampleBuffer[1] = (int) Math.min(Math.max(((1.0 - percent) * sampleBuffer[1]) + (percent * newSample), -2147483648.0), 2147483647.0);
                } else if (timeDelta < selectionEndSecond - 0.05 || selectionEndSecond < 0) {
                    //this set of samples is within, and not within 50 ms of, the end of selection
                    sampleBuffer[1] = (int) Math.min(Math.max(newSample, -2147483648F), 2147483647F);
                } else if (timeDelta < selectionEndSecond) {
                    //this set of samples is near end of our selection. fade down
                    double percent = (selectionEndSecond - timeDelta) / 0.05;
                    sampleBuffer[1] = (int) Math.min(Math.max(((1.0 - percent) * sampleBuffer[1]) + (percent * newSample), -2147483648.0), 2147483647.0);
                }
            }
            // Right-side counterpart of the saved left input, read before the loop changes that
            // entry.
            inputHistory[1] = sampleBuffer[sampleBuffer.length - numChannels + 1];
        }

        // Walks the remaining frames, with currentSampleIdx at the left entry and currentSampleIdx
        // + 1 at the right. A buffer holding a single frame skips the loop entirely.
        for (int currentSampleIdx = numChannels; currentSampleIdx < sampleBuffer.length; currentSampleIdx += numChannels) {
            // Time of this frame: for stereo at 44100 Hz, index 4 adds 4 / 88200 s, which is two
            // frames.
            timeDelta = currentSecond + (currentSampleIdx * secondsPerSample);

            // Each active automation is read again at this frame's time, so parameters can change
            // from frame to frame within one buffer.
            if (leftAmountAutomation.getIsActive()) {
                leftAmountAutomationValue = leftAmountAutomation.getValueAt(timeDelta) * 0.01F;
            }
            if (rightAmountAutomation.getIsActive()) {
                rightAmountAutomationValue = rightAmountAutomation.getValueAt(timeDelta) * 0.01F;
            }
            if (leftLowFreqAutomation.getIsActive()) {
                leftLowFreqAutomationValue = leftLowFreqAutomation.getValueAt(timeDelta);
            }
            if (rightLowFreqAutomation.getIsActive()) {
                rightLowFreqAutomationValue = rightLowFreqAutomation.getValueAt(timeDelta);
            }
            if (leftRateAutomation.getIsActive()) {
                leftRateAutomationValue = leftRateAutomation.getValueAt(timeDelta);
            }
            if (rightRateAutomation.getIsActive()) {
                rightRateAutomationValue = rightRateAutomation.getValueAt(timeDelta);
            }
            if (leftDepthAutomation.getIsActive()) {
                leftDepthAutomationValue = leftDepthAutomation.getValueAt(timeDelta) * 0.01F;
            }
            if (rightDepthAutomation.getIsActive()) {
                rightDepthAutomationValue = rightDepthAutomation.getValueAt(timeDelta) * 0.01F;
            }
            if (leftHighFreqAutomation.getIsActive()) {
                leftHighFreqAutomationValue = leftHighFreqAutomation.getValueAt(timeDelta);
            }
            if (rightHighFreqAutomation.getIsActive()) {
                rightHighFreqAutomationValue = rightHighFreqAutomation.getValueAt(timeDelta);
            }
            if (leftFeedbackAutomation.getIsActive()) {
                leftFeedbackAutomationValue = leftFeedbackAutomation.getValueAt(timeDelta);
            }
            if (rightFeedbackAutomation.getIsActive()) {
                rightFeedbackAutomationValue = rightFeedbackAutomation.getValueAt(timeDelta);
            }
            if (dryMixAutomation.getIsActive()) {
                dryMixAutomationValue = dryMixAutomation.getValueAt(timeDelta) * 0.01F;
            }
            if (wetMixAutomation.getIsActive()) {
                wetMixAutomationValue = wetMixAutomation.getValueAt(timeDelta) * 0.01F;
            }

            // The left coefficients are recomputed exactly as for the first frame, now at this
            // frame's time.
            currentLowFrequency = Math.max(0.0F, Math.min(5000.0F, leftLowFreq + leftLowFreqAutomationValue));
            currentHighFrequency = Math.max(0.0F, Math.min(5000.0F, leftHighFreq + leftHighFreqAutomationValue));
            currentRate = Math.max(0.0F, Math.min(20.0F, leftRate + leftRateAutomationValue));
            currentDepth = Math.max(0.0F, Math.min(1.0F, leftDepth + leftDepthAutomationValue));

            currentNormalizedLow = frameRate / (2 * currentLowFrequency);

            normalizedHighFrequencyCutOff = currentHighFrequency / 5000;

            offset1 = (float) ((Math.PI * (2.5 - (1.5 * normalizedHighFrequencyCutOff))) / currentNormalizedLow);
            offset2 = (float) ((Math.PI * (2.5 - (0.5 * normalizedHighFrequencyCutOff))) / currentNormalizedLow);
            offset3 = (float) ((Math.PI * (2.5 + (0.5 * normalizedHighFrequencyCutOff))) / currentNormalizedLow);
            offset4 = (float) ((Math.PI * (2.5 + (1.5 * normalizedHighFrequencyCutOff))) / currentNormalizedLow);

            forwardRange1 = (float) Math.min(offset1, Math.PI - offset1);
            forwardRange2 = (float) Math.min(offset2, Math.PI - offset2);
            forwardRange3 = (float) Math.min(offset3, Math.PI - offset3);
            forwardRange4 = (float) Math.min(offset4, Math.PI - offset4);

            theta1 = offset1 + (float) (currentDepth * forwardRange1 * (Math.sin(2 * Math.PI * currentRate * timeDelta)));
            theta2 = offset2 + (float) (currentDepth * forwardRange2 * (Math.sin(2 * Math.PI * currentRate * timeDelta)));
            theta3 = offset3 + (float) (currentDepth * forwardRange3 * (Math.sin(2 * Math.PI * currentRate * timeDelta)));
            theta4 = offset4 + (float) (currentDepth * forwardRange4 * (Math.sin(2 * Math.PI * currentRate * timeDelta)));

            coefficient1 = (float) ((Math.tan(theta1 / 2.0F) - 1.0) / (Math.tan(theta1 / 2.0F) + 1.0));
            coefficient2 = (float) ((Math.tan(theta2 / 2.0F) - 1.0) / (Math.tan(theta2 / 2.0F) + 1.0));
            coefficient3 = (float) ((Math.tan(theta3 / 2.0F) - 1.0) / (Math.tan(theta3 / 2.0F) + 1.0));
            coefficient4 = (float) ((Math.tan(theta4 / 2.0F) - 1.0) / (Math.tan(theta4 / 2.0F) + 1.0));

            // The right coefficients follow, reusing the same temporaries.
            currentLowFrequency = Math.max(0.0F, Math.min(5000.0F, rightLowFreq + rightLowFreqAutomationValue));
            currentHighFrequency = Math.max(0.0F, Math.min(5000.0F, rightHighFreq + rightHighFreqAutomationValue));
            currentRate = Math.max(0.0F, Math.min(20.0F, rightRate + rightRateAutomationValue));
            currentDepth = Math.max(0.0F, Math.min(1.0F, rightDepth + rightDepthAutomationValue));

            currentNormalizedLow = frameRate / (2 * currentLowFrequency);

            normalizedHighFrequencyCutOff = currentHighFrequency / 5000;

            offset1 = (float) ((Math.PI * (2.5 - (1.5 * normalizedHighFrequencyCutOff))) / currentNormalizedLow);
            offset2 = (float) ((Math.PI * (2.5 - (0.5 * normalizedHighFrequencyCutOff))) / currentNormalizedLow);
            offset3 = (float) ((Math.PI * (2.5 + (0.5 * normalizedHighFrequencyCutOff))) / currentNormalizedLow);
            offset4 = (float) ((Math.PI * (2.5 + (1.5 * normalizedHighFrequencyCutOff))) / currentNormalizedLow);

            forwardRange1 = (float) Math.min(offset1, Math.PI - offset1);
            forwardRange2 = (float) Math.min(offset2, Math.PI - offset2);
            forwardRange3 = (float) Math.min(offset3, Math.PI - offset3);
            forwardRange4 = (float) Math.min(offset4, Math.PI - offset4);

            theta5 = offset1 + (float) (currentDepth * forwardRange1 * (Math.sin(2 * Math.PI * currentRate * timeDelta)));
            theta6 = offset2 + (float) (currentDepth * forwardRange2 * (Math.sin(2 * Math.PI * currentRate * timeDelta)));
            theta7 = offset3 + (float) (currentDepth * forwardRange3 * (Math.sin(2 * Math.PI * currentRate * timeDelta)));
            theta8 = offset4 + (float) (currentDepth * forwardRange4 * (Math.sin(2 * Math.PI * currentRate * timeDelta)));

            coefficient5 = (float) ((Math.tan(theta5 / 2.0F) - 1.0) / (Math.tan(theta5 / 2.0F) + 1.0));
            coefficient6 = (float) ((Math.tan(theta6 / 2.0F) - 1.0) / (Math.tan(theta6 / 2.0F) + 1.0));
            coefficient7 = (float) ((Math.tan(theta7 / 2.0F) - 1.0) / (Math.tan(theta7 / 2.0F) + 1.0));
            coefficient8 = (float) ((Math.tan(theta8 / 2.0F) - 1.0) / (Math.tan(theta8 / 2.0F) + 1.0));

            // Gains and mix levels are also recomputed per frame, with the same clamps.
            feedbackL = Math.max(-20.0F, Math.min(20.0F, leftFeedback + leftFeedbackAutomationValue));
            feedbackR = Math.max(-20.0F, Math.min(20.0F, rightFeedback + rightFeedbackAutomationValue));
            feedbackLGainFactor = (float) Math.exp(feedbackL * dbToNeperScale);
            feedbackRGainFactor = (float) Math.exp(feedbackR * dbToNeperScale);
            amountL = Math.max(0.0F, Math.min(1.0F, leftAmount + leftAmountAutomationValue));
            amountR = Math.max(0.0F, Math.min(1.0F, rightAmount + rightAmountAutomationValue));
            dryMixLevel = Math.max(0.0F, Math.min(1.0F, dryMix + dryMixAutomationValue));
            wetMixLevel = Math.max(0.0F, Math.min(1.0F, wetMix + wetMixAutomationValue));

            // Left channel first
            stageOne[currentSampleIdx] = (coefficient1 * sampleBuffer[currentSampleIdx]) + previousSample - (coefficient1 * stageOne[currentSampleIdx-numChannels]);
            // Inside the buffer, each delayed value comes from the stage arrays one frame back, at
            // currentSampleIdx - numChannels, and stage one's delayed input comes from
            // previousSample. Each stage's previous-frame output is the next stage's delayed
            // input.
            stageTwo[currentSampleIdx] = (coefficient2 * stageOne[currentSampleIdx]) + stageOne[currentSampleIdx-numChannels] - (coefficient2 * stageTwo[currentSampleIdx-numChannels]);
            stageThree[currentSampleIdx] = (coefficient3 * stageTwo[currentSampleIdx]) + stageTwo[currentSampleIdx-numChannels] - (coefficient3 * stageThree[currentSampleIdx-numChannels]);
            stageFour[currentSampleIdx] = (coefficient4 * stageThree[currentSampleIdx]) + stageThree[currentSampleIdx-numChannels] - (coefficient4 * stageFour[currentSampleIdx-numChannels]);

            if (numChannels > 1) {
                // The right stages use the same indexes plus one, with previousRightSample as
                // stage one's delayed input.
                stageOne[currentSampleIdx + 1] = (coefficient5 * sampleBuffer[currentSampleIdx + 1]) + previousRightSample - (coefficient5 * stageOne[(currentSampleIdx - numChannels) + 1]);
                stageTwo[currentSampleIdx + 1] = (coefficient6 * stageOne[currentSampleIdx + 1]) + stageOne[(currentSampleIdx - numChannels) + 1] - (coefficient6 * stageTwo[(currentSampleIdx - numChannels) + 1]);
                stageThree[currentSampleIdx + 1] = (coefficient7 * stageTwo[currentSampleIdx + 1]) + stageTwo[(currentSampleIdx - numChannels) + 1] - (coefficient7 * stageThree[(currentSampleIdx - numChannels) + 1]);
                stageFour[currentSampleIdx + 1] = (coefficient8 * stageThree[currentSampleIdx + 1]) + stageThree[(currentSampleIdx - numChannels) + 1] - (coefficient8 * stageFour[(currentSampleIdx - numChannels) + 1]);
            }
            // Saved before this entry is overwritten, so the next frame sees the raw left input.
            previousSample = sampleBuffer[currentSampleIdx];

            currentSample = sampleBuffer[currentSampleIdx];

            // Fill the samples with the processed value.
            newSample = ((wetMixLevel * stageFour[currentSampleIdx]) + (currentSample * amountL * dryMixLevel)) * feedbackLGainFactor;

            // Same output formula, selection test and fades as the first frame, now using this
            // frame's time and its stage-four value.
            if ((numChannels < 2) || channelSelected == 0 || channelSelected == 1) {
                if (timeDelta < selectionStartSecond) {
                    //this set of samples is before our selection
                } else if (timeDelta < selectionStartSecond + 0.05) {
                    //this set of samples is near start of our selection. fade up
                    double percent = (timeDelta - selectionStartSecond) / 0.05;
                    sampleBuffer[currentSampleIdx] = (int) Math.min(Math.max(((1.0 - percent) * sampleBuffer[currentSampleIdx]) + (percent * newSample), -2147483648.0), 2147483647.0);
                } else if (timeDelta < selectionEndSecond - 0.05 || selectionEndSecond < 0) {
                    //this set of samples is within, and not within 50 ms of, the end of selection
                    sampleBuffer[currentSampleIdx] = (int) Math.min(Math.max(newSample, -2147483648F), 2147483647F);
                } else if (timeDelta < selectionEndSecond) {
                    //this set of samples is near end of our selection. fade down
                    double percent = (selectionEndSecond - timeDelta) / 0.05;
                    sampleBuffer[currentSampleIdx] = (int) Math.min(Math.max(((1.0 - percent) * sampleBuffer[currentSampleIdx]) + (percent * newSample), -2147483648.0), 2147483647.0);
                }
            }

            if (numChannels > 1) {
                if (channelSelected == 0 || channelSelected == 2) {
                    // The raw right input, saved before it is overwritten, for the next frame's
                    // stage-one step.
                    previousRightSample = sampleBuffer[currentSampleIdx + 1];

                    // Fill the samples with the processed value.
                    newSample = (((stageFour[currentSampleIdx + 1] * wetMixLevel) + (sampleBuffer[currentSampleIdx + 1] * amountR * dryMixLevel)) * feedbackRGainFactor);

                    // The right output follows the same fade rules. Its stage values were computed
                    // above whichever channel is selected.
                    if (timeDelta < selectionStartSecond) {
                        //this set of samples is before our selection
                    } else if (timeDelta < selectionStartSecond + 0.05) {
                        //this set of samples is near start of our selection. fade up
                        double percent = (timeDelta - selectionStartSecond) / 0.05;
                        sampleBuffer[currentSampleIdx + 1] = (int) Math.min(Math.max(((1.0 - percent) * sampleBuffer[currentSampleIdx + 1]) + (percent * newSample), -2147483648.0), 2147483647.0);
                    } else if (timeDelta < selectionEndSecond - 0.05 || selectionEndSecond < 0) {
                        //this set of samples is within, and not within 50 ms of, the end of selection
                        sampleBuffer[currentSampleIdx + 1] = (int) Math.min(Math.max(newSample, -2147483648F), 2147483647F);
                    } else if (timeDelta < selectionEndSecond) {
                        //this set of samples is near end of our selection. fade down
                        double percent = (selectionEndSecond - timeDelta) / 0.05;
                        sampleBuffer[currentSampleIdx + 1] = (int) Math.min(Math.max(((1.0 - percent) * sampleBuffer[currentSampleIdx + 1]) + (percent * newSample), -2147483648.0), 2147483647.0);
                    }
                }
            }
        }

        // Saves the last frame's stage outputs as filter memory for the next call, with left in
        // slot 0. The right slot is updated only for multichannel buffers.
        outputHistory[0] = stageOne[sampleBuffer.length - numChannels];
        stateOne[0] = stageTwo[sampleBuffer.length - numChannels];
        stateTwo[0] = stageThree[sampleBuffer.length - numChannels];
        stateThree[0] = stageFour[sampleBuffer.length - numChannels];

        if (numChannels > 1) {
            outputHistory[1] = stageOne[sampleBuffer.length - numChannels + 1];
            stateOne[1] = stageTwo[sampleBuffer.length - numChannels + 1];
            stateTwo[1] = stageThree[sampleBuffer.length - numChannels + 1];
            stateThree[1] = stageFour[sampleBuffer.length - numChannels + 1];
        }

        // Every path returns true, including the two early skips.
        return true;
    }
}
