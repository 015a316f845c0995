/*
 * A chorus effect: a low-passed copy of the input is read back by up to 100 voices per channel.
 * Each voice's delay sweeps between a minimum and a maximum, and the voices are mixed in place
 * with the gained dry signal. Setters clamp values, fire undo events and clear the delaysReady,
 * ratesReady or kernelReady flags. startPlay and apply check those flags to redraw delays and
 * rates or to rebuild the filter kernel. Across apply calls the object keeps recent input blocks,
 * filtered blocks and per-voice read positions, which startPlay resets; writeObject and readObject
 * share one fixed field order.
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
import java.util.Vector;

/**
 * The class is an Undo, whose fireUndoEvent every setter except the mix-free flag setters reaches
 * only on a real change. It owns thirteen Automation objects, reached through getNumAutomations
 * and getAutomation.
 */
public class BassChorus extends Undo implements
AutomationOwnerInterface, EffectInterface
{
   /**
    * Left-channel parameters. Depth scales the random sweep rates (0 to 20), voices is the voice
    * count (1 to 100), the delays are in ms, and offset is a gain in dB (−20 to 20). The setters
    * enforce these ranges, while readObject only caps depth.
    */
   float leftDepth = 0.5f;
   int leftVoices = 2;
   float leftMinDelay = 15.0f;
   float leftMaxDelay = 35.0f;
   boolean leftInvert = false;
   float leftOffset = 0.0f;
   /**
    * Right-channel copies of the fields above; while syncLinked is on, the setters and
    * syncChannels keep them equal to the left side.
    */
   float rightDepth = 0.5f;
   int rightVoices = 2;
   float rightMinDelay = 15.0f;
   float rightMaxDelay = 35.0f;
   boolean rightInvert = false;
   float rightOffset = 0.0f;
   /**
    * Filter cutoff in Hz (300 to 2100) and floor in Hz (50 to 800). The floor fixes the kernel
    * length and the cutoff its shape; both get their defaults in the constructor.
    */
   float filterCutoff;
   float filterFloor;

   /**
    * Dry and wet levels are 0..1 factors. crossChannel makes the right output read the left
    * voices' positions.
    */
   float dryMix = 1.0f;
   float wetMix = 1.0f;
   boolean crossChannel = false;

   /**
    * Each automation, when active, adds an offset to the matching base value at every frame in
    * apply; the ranges set in the constructor bound those offsets.
    */
   private Automation leftRateAutomation;
   private Automation leftVoicesAutomation;
   private Automation leftMinDelayAutomation;
   private Automation leftMaxDelayAutomation;
   private Automation leftOffsetAutomation;
   private Automation rightRateAutomation;
   private Automation rightVoicesAutomation;
   private Automation rightMinDelayAutomation;
   private Automation rightMaxDelayAutomation;
   private Automation rightOffsetAutomation;
   private Automation filterCutoffAutomation;
   private Automation dryMixAutomation;
   private Automation wetMixAutomation;

   /**
    * Index constants for getAutomation; indices 0 to 10 are literal case labels there.
    */
   public static final byte AUTOMATION_DRYMIX = 11;
   public static final byte AUTOMATION_WETMIX = 12;

   /**
    * Base start delay in ms for each of 100 voices; randomizeDelays fills all 100 slots even when
    * fewer voices sound.
    */
   private double[] leftDelays = new double[100];
   private double[] rightDelays = new double[100];
   /**
    * When false, the delay or rate tables must be redrawn before the next processing.
    */
   private boolean delaysReady;
   private boolean ratesReady;

   /**
    * kernelReady false forces rebuildKernel in apply. syncLinked makes each left or right setter
    * also write the other side.
    */
   private boolean kernelReady;
   boolean syncLinked;

   /**
    * Sweep rate in ms/s for each voice; the sign gives the direction and flips at each delay
    * bound.
    */
   private double[] leftRates;
   private double[] rightRates;

   /**
    * Current swept delay of each voice in ms, reset from leftDelays and rightDelays by startPlay
    * and randomizeDelays.
    */
   private transient double[] leftCurrentDelay;
   private transient double[] rightCurrentDelay;
   /**
    * Low-pass taps and their count, which rebuildKernel keeps odd.
    */
   private transient float[] filterKernel;
   private transient int filterLength;
   /**
    * frames holds one float[] filtered block per apply call, and the oldest blocks are dropped
    * once no voice points at them. sampleHistory holds recent raw input blocks, enough to span the
    * kernel.
    */
   private transient Vector frames;
   private transient IntRingBuffer sampleHistory;

   /**
    * While false, the next apply places each voice's read position from its current delay; apply
    * then sets it true.
    */
   private transient boolean phaseDone;

   /**
    * Per-voice read position: an index into frames, a slot index inside that frame, and a
    * fractional accumulator that adds or drops a frame as the delay sweeps. In stereo, right slots
    * sit at odd offsets.
    */
   private transient int[] leftIndices;
   private transient int[] leftBufferIndices;
   private transient double[] leftFractions;
   private transient int[] rightIndices;
   private transient int[] rightBufferIndices;
   private transient double[] rightFractions;

   /**
    * Last committed value of each parameter. Setters compare against these to decide whether to
    * fire an undo event, and update them after firing; readObject and syncChannels reset them.
    */
   private transient int undoLeftVoices;
   private transient int undoRightVoices;
   private transient float undoLeftDepth;
   private transient float undoRightDepth;
   private transient float undoLeftMinDelay;
   private transient float undoRightMinDelay;
   private transient float undoLeftMaxDelay;
   private transient float undoRightMaxDelay;
   private transient float undoLeftOffset;
   private transient float undoRightOffset;
   private transient float undoFilterCutoff;
   private transient float undoFilterFloor;
   private transient float undoDryMix;
   private transient float undoWetMix;

   /**
    * Cutoff automation offset used to build the current kernel; apply rebuilds when the live
    * offset moves away from it.
    */
   private transient float lastCutoffOffset;
   private transient String language;
   transient Translator strings;

   /**
    * Converts dB to linear gain through exp: exp(6 * DB_SCALE) is about 1.995, and exp(20 *
    * DB_SCALE) is 10.
    */
   private static final double DB_SCALE = Math.log(10.0) / 20.0;

   /**
    * Zeroes the tables, allocates the 100-entry per-voice arrays and copies the defaults into the
    * undo snapshots. It loads translations for the default language, then creates each automation
    * with a title, a range, a unit label and a decimal count. The three ready flags start false,
    * so the first startPlay draws delays and rates and the first apply builds the kernel.
    */
   public BassChorus()
   {
      for(int i = 0; i < 100; i++)
      {
         leftDelays[i] = 0.0;
         rightDelays[i] = 0.0;
      }
      leftCurrentDelay = new double[100];
      rightCurrentDelay = new double[100];
      leftRates = new double[100];
      rightRates = new double[100];
      for(int i = 0; i < 100; i++)
      {
         leftCurrentDelay[i] = 0.0;
         rightCurrentDelay[i] = 0.0;
         leftRates[i] = 0.0;
         rightRates[i] = 0.0;
      }
      filterCutoff = 500.0f;
      filterFloor = 400.0f;
      filterKernel = null;
      filterLength = 0;
      delaysReady = false;
      ratesReady = false;
      phaseDone = false;
      kernelReady = false;
      frames = new Vector(0);
      sampleHistory = new IntRingBuffer();
      leftIndices = new int[100];
      leftBufferIndices = new int[100];
      leftFractions = new double[100];
      rightIndices = new int[100];
      rightBufferIndices = new int[100];
      rightFractions = new double[100];
      syncLinked = false;
      undoLeftDepth = leftDepth;
      undoRightDepth = rightDepth;
      undoLeftVoices = leftVoices;
      undoRightVoices = rightVoices;
      undoLeftMinDelay = leftMinDelay;
      undoRightMinDelay = rightMinDelay;
      undoLeftMaxDelay = leftMaxDelay;
      undoRightMaxDelay = rightMaxDelay;
      undoLeftOffset = leftOffset;
      undoRightOffset = rightOffset;
      undoFilterCutoff = filterCutoff;
      undoFilterFloor = filterFloor;
      undoDryMix = dryMix;
      undoWetMix = wetMix;
      // The language code and the translation table name are built with LongArrayStringDecoder;
      // strings.translate then supplies each automation title.
      language = new LongArrayStringDecoder(new long[]{957990934215905086L, -2008758812967052530L}).toString();
      strings = new Translator() ;
      strings.load(new LongArrayStringDecoder(new long[]{-7905072404260245198L, 969536852103562116L,
                                           2678889214435480503L}).toString(), language);
      leftRateAutomation = new Automation() ;
      leftRateAutomation.setTitle(strings.translate(new LongArrayStringDecoder(new long[]{3192199390407767676L,
                                  7312137446957326434L, 8576396703569160107L, -4817226996182518125L}).toString()));
      // Rate offset of ±20 ms/s, added to each voice's rate; apply clamps the resulting magnitude
      // to 0..20.
      leftRateAutomation.setMinimum(-20.0f);
      leftRateAutomation.setMaximum(20.0f);
      leftRateAutomation.setDisplayLabel("ms/s");
      leftRateAutomation.setDisplayDecimals(1);
      rightRateAutomation = new Automation() ;
      rightRateAutomation.setTitle(strings.translate(new LongArrayStringDecoder(new long[]{6497228879733891632L,
                                   3220754510368537953L, -5430688184391198893L, -5770464721486689150L}).toString()));
      rightRateAutomation.setMinimum(-20.0f);
      rightRateAutomation.setMaximum(20.0f);
      rightRateAutomation.setDisplayLabel("ms/s");
      rightRateAutomation.setDisplayDecimals(1);
      leftVoicesAutomation = new Automation() ;
      leftVoicesAutomation.setTitle(strings.translate(new LongArrayStringDecoder(new long[]{9151755014451623911L,
                                    -8717105335453800557L, -5565966206960530681L, 2684934278467565921L}).toString()));
      // Voice-count offset of ±100, added to the base count; apply clamps the result to 1..100.
      leftVoicesAutomation.setMinimum(-100.0f);
      leftVoicesAutomation.setMaximum(100.0f);
      leftVoicesAutomation.setDisplayLabel("");
      leftVoicesAutomation.setDisplayDecimals(0);
      rightVoicesAutomation = new Automation() ;
      rightVoicesAutomation.setTitle(strings.translate(new LongArrayStringDecoder(new long[]{5395589838584002171L,
                                     -3888686866704260314L, 8464608640474599669L, 7643384024900147019L}).toString()));
      rightVoicesAutomation.setMinimum(-100.0f);
      rightVoicesAutomation.setMaximum(100.0f);
      rightVoicesAutomation.setDisplayLabel("");
      rightVoicesAutomation.setDisplayDecimals(0);
      leftMinDelayAutomation = new Automation() ;
      leftMinDelayAutomation.setTitle(strings.translate(new LongArrayStringDecoder(new long[]{-1194410046398978947L,
                                      8883059820645749507L, 2252302710895037102L, 5967901018163451468L}).toString()));
      // Min delay offset in ms; apply clamps the summed lower sweep bound to 5..100.
      leftMinDelayAutomation.setMinimum(-100.0f);
      leftMinDelayAutomation.setMaximum(100.0f);
      leftMinDelayAutomation.setDisplayLabel("ms");
      leftMinDelayAutomation.setDisplayDecimals(0);
      rightMinDelayAutomation = new Automation() ;
      rightMinDelayAutomation.setTitle(strings.translate(new LongArrayStringDecoder(new long[]{-5545379731089801386L,
                                       -6033828366915119259L, 1936625916796289054L, 4406901100311167460L,
                                       -8183062380483790489L}).toString()));
      rightMinDelayAutomation.setMinimum(-100.0f);
      rightMinDelayAutomation.setMaximum(100.0f);
      rightMinDelayAutomation.setDisplayLabel("ms");
      rightMinDelayAutomation.setDisplayDecimals(0);
      leftMaxDelayAutomation = new Automation() ;
      leftMaxDelayAutomation.setTitle(strings.translate(new LongArrayStringDecoder(new long[]{-6404107727414909486L,
                                      -4680400550379601330L, -4157304700177195660L, 5844159228333151935L}).toString()));
      // Max delay offset in ms; apply clamps the summed upper sweep bound to 10..200.
      leftMaxDelayAutomation.setMinimum(-200.0f);
      leftMaxDelayAutomation.setMaximum(200.0f);
      leftMaxDelayAutomation.setDisplayLabel("ms");
      leftMaxDelayAutomation.setDisplayDecimals(0);
      rightMaxDelayAutomation = new Automation() ;
      rightMaxDelayAutomation.setTitle(strings.translate(new LongArrayStringDecoder(new long[]{103835765404809172L,
                                       -4087954854342195438L, -3417862959777171497L, 4472645802316603611L,
                                       4072581986075919482L}).toString()));
      rightMaxDelayAutomation.setMinimum(-200.0f);
      rightMaxDelayAutomation.setMaximum(200.0f);
      rightMaxDelayAutomation.setDisplayLabel("ms");
      rightMaxDelayAutomation.setDisplayDecimals(0);
      leftOffsetAutomation = new Automation() ;
      leftOffsetAutomation.setTitle(strings.translate(new LongArrayStringDecoder(new long[]{-1385808667058193249L,
                                    -7986307080825130840L, -6257332453798907122L, -1274092333187753184L}).toString()));
      // Gain offset in dB; apply clamps base plus offset to ±20 dB.
      leftOffsetAutomation.setMinimum(-20.0f);
      leftOffsetAutomation.setMaximum(20.0f);
      leftOffsetAutomation.setDisplayLabel("dB");
      leftOffsetAutomation.setDisplayDecimals(1);
      rightOffsetAutomation = new Automation() ;
      rightOffsetAutomation.setTitle(strings.translate(new LongArrayStringDecoder(new long[]{-8065358843635422969L,
                                     1724142545257923405L, -3961564660301360522L, 5709769421991797752L}).toString()));
      rightOffsetAutomation.setMinimum(-20.0f);
      rightOffsetAutomation.setMaximum(20.0f);
      rightOffsetAutomation.setDisplayLabel("dB");
      rightOffsetAutomation.setDisplayDecimals(1);
      filterCutoffAutomation = new Automation() ;
      filterCutoffAutomation.setTitle(strings.translate(new LongArrayStringDecoder(new long[]{752256786348816432L,
                                      -3816004564091371344L, 4872371437097985019L, -7200254572978758224L}).toString()));
      // Cutoff offset in Hz; rebuildKernel clamps base plus offset to 300..2100 Hz.
      filterCutoffAutomation.setMinimum(-2100.0f);
      filterCutoffAutomation.setMaximum(2100.0f);
      filterCutoffAutomation.setDisplayLabel("Hz");
      filterCutoffAutomation.setDisplayDecimals(0);
      dryMixAutomation = new Automation() ;
      dryMixAutomation.setTitle(strings.translate(new LongArrayStringDecoder(new long[]{989883231591445508L,
                                -4031689992720150576L, 646487472544737276L, -519654934650132309L}).toString()));
      // Mix offsets are in percent; apply multiplies them by 0.01 before adding them to the 0..1
      // mix.
      dryMixAutomation.setMinimum(-100.0f);
      dryMixAutomation.setMaximum(100.0f);
      dryMixAutomation.setDisplayLabel("%");
      dryMixAutomation.setDisplayDecimals(0);
      wetMixAutomation = new Automation() ;
      wetMixAutomation.setTitle(strings.translate(new LongArrayStringDecoder(new long[]{-6577557829084462402L,
                                -6045706875036478073L, -2808067924707353057L, 7374101120256537433L}).toString()));
      wetMixAutomation.setMinimum(-100.0f);
      wetMixAutomation.setMaximum(100.0f);
      wetMixAutomation.setDisplayLabel("%");
      wetMixAutomation.setDisplayDecimals(0);
      lastCutoffOffset = 0.0f;
   }

   /**
    * Input outside 0..20 prints a message and is clamped, so 25 becomes 20. When syncLinked is on,
    * the value is mirrored onto rightDepth.
    */
   public final void setLeftDepth(float left, boolean source)
   {
      if((left < 0.0f) || (left > 20.0f))
      {
         String s = new LongArrayStringDecoder(new long[]{3277453447629756702L, -8970756203113451814L, -4731655427789232195L,
                                     4881532509615824915L, 5589878484791235629L, -6407800549066504546L,
                                     1484767565503373728L}).toString();
         System.out.println(s);
      }
      float value = (float)Math.max(Math.min(left, 20.0f), 0.0f);
      // Only edits marked source that differ from the last committed value create an undo step.
      // The fields are rolled back to the snapshot while fireUndoEvent runs, so the event fires
      // with the object in its previous state, and then the snapshot advances. Edits with source
      // false change the value with no undo step.
      if(((undoLeftDepth)!=(value))&&(source))
      {
         leftDepth = undoLeftDepth;
         if(syncLinked)
         {
            rightDepth = undoRightDepth;
         }
         fireUndoEvent(new UndoEvent(this,
                       strings.translate(new LongArrayStringDecoder(new long[]{-8481940005232438023L, -7466406684158476660L,
                                         3620370467261266483L, 2311297265051219356L,
                                         7174709730677994194L}).toString())));
         undoLeftDepth = value;
         if(syncLinked)
         {
            undoRightDepth = value;
         }
      }
      // ratesReady is cleared only on a real change, so the next startPlay or apply redraws the
      // rates as 2 * depth * random.
      boolean changed = (leftDepth != value);
      leftDepth = value;
      if(syncLinked)
      {
         rightDepth = leftDepth;
      }
      if(changed)
      {
         ratesReady = false;
      }
   }

   /**
    * Right-channel counterpart of setLeftDepth, with the same clamp, undo and link steps; it
    * pushes the value to leftDepth when linked.
    */
   public final void setRightDepth(float right, boolean source)
   {
      if((right < 0.0f) || (right > 20.0f))
      {
         String s = new LongArrayStringDecoder(new long[]{90213687674724457L, -475755612621470601L, -7203549866352492218L,
                                     9170113518710628950L, -3710627747131424688L, 6402624229746084444L,
                                     -588661503037218755L}).toString();
         System.out.println(s);
      }
      float value = (float)Math.min(20.0f, Math.max(0.0f, right));
      if(((undoRightDepth)!=(value))&&(source))
      {
         rightDepth = undoRightDepth;
         if(syncLinked)
         {
            leftDepth = undoLeftDepth;
         }
         fireUndoEvent(new UndoEvent(this,
                       strings.translate(new LongArrayStringDecoder(new long[]{-7701796093299772567L, -2480998338284789354L,
                                         2189543811382951091L, 8095422189433449279L,
                                         7180372444474429634L}).toString())));
         undoRightDepth = value;
         if(syncLinked)
         {
            undoLeftDepth = value;
         }
      }
      boolean changed = (rightDepth != value);
      rightDepth = value;
      if(syncLinked)
      {
         leftDepth = rightDepth;
      }
      if(changed)
      {
         ratesReady = false;
      }
   }

   /**
    * Clamps to 1..100, so 0 or a negative count becomes 1. A change clears delaysReady, which
    * makes randomizeDelays redraw the start delay of all 100 voices, not only the added ones.
    */
   public final void setLeftVoices(int left, boolean source)
   {
      if((left <= 0) || (left > 100))
      {
         String s = new LongArrayStringDecoder(new long[]{-5389034158126756405L, 2753747016519955127L, 6512549922229083434L,
                                     4004562457499652534L, -1852288663817535792L, 1160128657493174182L,
                                     4946774297232952172L}).toString();
         System.out.println(s);
      }
      int value = (int)Math.max(Math.min(left, 100), 1);
      if(((undoLeftVoices)!=(value))&&(source))
      {
         leftVoices = undoLeftVoices;
         if(syncLinked)
         {
            rightVoices = undoRightVoices;
         }
         fireUndoEvent(new UndoEvent(this,
                       strings.translate(new LongArrayStringDecoder(new long[]{-699222523035062359L, 3399753483842222780L,
                                         1952712749173623471L, -3781028619644643966L,
                                         -1769088268801912507L}).toString())));
         undoLeftVoices = value;
         if(syncLinked)
         {
            undoRightVoices = value;
         }
      }
      boolean changed = (leftVoices != value);
      leftVoices = value;
      if(syncLinked)
      {
         rightVoices = leftVoices;
      }
      if(changed)
      {
         delaysReady = false;
      }
   }

   /**
    * Right-channel counterpart of setLeftVoices; when linked, it writes leftVoices as well.
    */
   public final void setRightVoices(int right, boolean source)
   {
      if((right <= 0) || (right > 100))
      {
         String s = new LongArrayStringDecoder(new long[]{-8554230812089504442L, -4902113728861266195L, -3398794689477449901L,
                                     8779963402786522595L, 606378523965536037L, -1847604482197222152L,
                                     2860976630848030517L}).toString();
         System.out.println(s);
      }
      int value = (int)Math.max(Math.min(right, 100), 1);
      if(((undoRightVoices)!=(value))&&(source))
      {
         rightVoices = undoRightVoices;
         if(syncLinked)
         {
            leftVoices = undoLeftVoices;
         }
         fireUndoEvent(new UndoEvent(this,
                       strings.translate(new LongArrayStringDecoder(new long[]{7038066463316896078L, -6941382511223888629L,
                                         163758122875604730L, -577505190906287433L,
                                         3314876205894915970L}).toString())));
         undoRightVoices = value;
         if(syncLinked)
         {
            undoLeftVoices = value;
         }
      }
      boolean changed = (rightVoices != value);
      rightVoices = value;
      if(syncLinked)
      {
         leftVoices = rightVoices;
      }
      if(changed)
      {
         delaysReady = false;
      }
   }

   /**
    * The clamped value is truncated by the int cast, so 17.8 becomes 17.0. If the new min exceeds
    * leftMaxDelay, the max is raised to match: min 40 with max 35 leaves both at 40.
    */
   public final void setLeftMinDelay(float left, boolean source)
   {
      if((left < 5.0f) || (left > 100.0f))
      {
         String s = new LongArrayStringDecoder(new long[]{-6130642431268394729L, -1921385090773773349L, -1772825074464339209L,
                                     6051567759502833299L, 3968295302815257122L, 2672643111811469332L,
                                     -8808936935407838950L}).toString();
         System.out.println(s);
      }
      float value = (int)Math.max(5.0f, Math.min(left, 100.0f));
      // changed is taken against the live value before any undo rollback, so it alone decides
      // whether delaysReady is cleared.
      boolean changed = (leftMinDelay != value);
      leftMinDelay = value;
      leftMaxDelay = Math.max(leftMaxDelay, leftMinDelay);
      if(syncLinked)
      {
         rightMinDelay = leftMinDelay;
         rightMaxDelay = leftMaxDelay;
      }
      // The undo path rolls back both min and max, because the line above may have pushed max up.
      // After firing, it reapplies the new pair and stores both as snapshots, on both sides when
      // linked.
      if(((undoLeftMinDelay)!=(value))&&(source))
      {
         leftMinDelay = undoLeftMinDelay;
         leftMaxDelay = undoLeftMaxDelay;
         if(syncLinked)
         {
            rightMinDelay = undoRightMinDelay;
            rightMaxDelay = undoRightMaxDelay;
         }
         fireUndoEvent(new UndoEvent(this,
                       strings.translate(new LongArrayStringDecoder(new long[]{-5891573457501634747L, 541138292123935717L,
                                         6797022518269568518L, 2909747715559097148L,
                                         -170049672072619576L, 3433941690426590754L}).toString())));
         leftMinDelay = value;
         leftMaxDelay = Math.max(leftMaxDelay, leftMinDelay);
         if(syncLinked)
         {
            rightMinDelay = leftMinDelay;
            rightMaxDelay = leftMaxDelay;
         }
         undoLeftMinDelay = leftMinDelay;
         undoLeftMaxDelay = leftMaxDelay;
         if(syncLinked)
         {
            undoRightMinDelay = rightMinDelay;
            undoRightMaxDelay = rightMaxDelay;
         }
      }
      if(changed)
      {
         delaysReady = false;
      }
   }

   /**
    * Right-channel counterpart of setLeftMinDelay, with the same truncation, max adjustment and
    * undo rollback.
    */
   public final void setRightMinDelay(float right, boolean source)
   {
      if((right < 5.0f) || (right > 100.0f))
      {
         String s = new LongArrayStringDecoder(new long[]{7628775571122964945L, 2920170929758967608L, -1944988365138403279L,
                                     -2342803593458377490L, 2098992683121928976L, 4129829264958927641L,
                                     3049917383314634126L}).toString();
         System.out.println(s);
      }
      float value = (int)Math.max(5.0f, Math.min(right, 100.0f));
      boolean changed = (rightMinDelay != value);
      rightMinDelay = value;
      rightMaxDelay = Math.max(rightMaxDelay, rightMinDelay);
      if(syncLinked)
      {
         leftMinDelay = rightMinDelay;
         leftMaxDelay = rightMaxDelay;
      }
      if(((undoRightMinDelay)!=(value))&&(source))
      {
         rightMinDelay = undoRightMinDelay;
         rightMaxDelay = undoRightMaxDelay;
         if(syncLinked)
         {
            leftMinDelay = undoLeftMinDelay;
            leftMaxDelay = undoLeftMaxDelay;
         }
         fireUndoEvent(new UndoEvent(this,
                       strings.translate(new LongArrayStringDecoder(new long[]{8134778489283873541L, -7699790762502145633L,
                                         3550568721609735715L, 8027095907026348143L,
                                         -9060881224082232383L, 3001863232829881064L}).toString())));
         rightMinDelay = value;
         rightMaxDelay = Math.max(rightMaxDelay, rightMinDelay);
         if(syncLinked)
         {
            leftMinDelay = rightMinDelay;
            leftMaxDelay = rightMaxDelay;
         }
         undoRightMinDelay = rightMinDelay;
         undoRightMaxDelay = rightMaxDelay;
         if(syncLinked)
         {
            undoLeftMinDelay = leftMinDelay;
            undoLeftMaxDelay = leftMaxDelay;
         }
      }
      if(changed)
      {
         delaysReady = false;
      }
   }

   /**
    * Truncated to whole ms within 10..200. If the new max falls below leftMinDelay, the min is
    * lowered to match: max 12.9 with min 15 gives both 12.
    */
   public final void setLeftMaxDelay(float left, boolean source)
   {
      if((left < 10.0f) || (left > 200.0f))
      {
         String s = new LongArrayStringDecoder(new long[]{-3464524059310339980L, -7967733120662002196L, 2270552509915020726L,
                                     4385627075040421193L, -4949286085226921613L, 8699549266497954344L,
                                     9104714244031791553L}).toString();
         System.out.println(s);
      }
      float value = (int)Math.min(200.0f, Math.max(10.0f, left));
      boolean changed = (leftMaxDelay != value);
      leftMaxDelay = value;
      leftMinDelay = Math.min(leftMinDelay, leftMaxDelay);
      if(syncLinked)
      {
         rightMaxDelay = leftMaxDelay;
         rightMinDelay = leftMinDelay;
      }
      // The same rollback, fire and reapply sequence as setLeftMinDelay, with the min restored
      // alongside the max.
      if(((undoLeftMaxDelay)!=(value))&&(source))
      {
         leftMaxDelay = undoLeftMaxDelay;
         leftMinDelay = undoLeftMinDelay;
         if(syncLinked)
         {
            rightMaxDelay = undoRightMaxDelay;
            rightMinDelay = undoRightMinDelay;
         }
         fireUndoEvent(new UndoEvent(this,
                       strings.translate(new LongArrayStringDecoder(new long[]{-7383413208836229414L, -5554845867893491224L,
                                         -5217312501538368571L, -6894569946934124855L,
                                         1075101806341069760L, 2014922474484533470L}).toString())));
         leftMaxDelay = value;
         leftMinDelay = Math.min(leftMinDelay, leftMaxDelay);
         if(syncLinked)
         {
            rightMaxDelay = leftMaxDelay;
            rightMinDelay = leftMinDelay;
         }
         undoLeftMaxDelay = leftMaxDelay;
         undoLeftMinDelay = leftMinDelay;
         if(syncLinked)
         {
            undoRightMaxDelay = rightMaxDelay;
            undoRightMinDelay = rightMinDelay;
         }
      }
      if(changed)
      {
         delaysReady = false;
      }
   }

   /**
    * Right-channel counterpart of setLeftMaxDelay; when linked, it copies the pair to the left
    * side.
    */
   public final void setRightMaxDelay(float right, boolean source)
   {
      if((right < 10.0f) || (right > 200.0f))
      {
         String s = new LongArrayStringDecoder(new long[]{7990843319981110213L, -5718019349402989428L, 4027222776322725081L,
                                     2450666161389606317L, -8331835401315380978L, -3795816916557301697L,
                                     -112740029279236192L}).toString();
         System.out.println(s);
      }
      float value = (int)Math.min(200.0f, Math.max(10.0f, right));
      boolean changed = (rightMaxDelay != value);
      rightMaxDelay = value;
      rightMinDelay = Math.min(rightMinDelay, rightMaxDelay);
      if(syncLinked)
      {
         leftMaxDelay = rightMaxDelay;
         leftMinDelay = rightMinDelay;
      }
      if(((undoRightMaxDelay)!=(value))&&(source))
      {
         rightMaxDelay = undoRightMaxDelay;
         rightMinDelay = undoRightMinDelay;
         if(syncLinked)
         {
            leftMaxDelay = undoLeftMaxDelay;
            leftMinDelay = undoLeftMinDelay;
         }
         fireUndoEvent(new UndoEvent(this,
                       strings.translate(new LongArrayStringDecoder(new long[]{47851760703393458L, -4321643705356646076L,
                                         7133531750986573772L, -3351626031834246937L,
                                         4252988801471068231L, -8599630439778672812L}).toString())));
         rightMaxDelay = value;
         rightMinDelay = Math.min(rightMinDelay, rightMaxDelay);
         if(syncLinked)
         {
            leftMaxDelay = rightMaxDelay;
            leftMinDelay = rightMinDelay;
         }
         undoRightMaxDelay = rightMaxDelay;
         undoRightMinDelay = rightMinDelay;
         if(syncLinked)
         {
            undoLeftMaxDelay = leftMaxDelay;
            undoLeftMinDelay = leftMinDelay;
         }
      }
      if(changed)
      {
         delaysReady = false;
      }
   }

   /**
    * Fires an undo event whenever the flag actually changes, whatever source is, before storing
    * it. The flag makes left voices subtract from the output rather than add.
    */
   public final void setLeftInvert(boolean left, boolean source)
   {
      if(leftInvert != left)
      {
         fireUndoEvent(new UndoEvent(this,
                       strings.translate(new LongArrayStringDecoder(new long[]{-3800008954300252729L, 7444003890057316644L,
                                         -8299262919520522792L, -3687499078470865280L,
                                         -7663747370700580408L}).toString())));
      }
      leftInvert = left;
      if(syncLinked)
      {
         rightInvert = leftInvert;
      }
   }
   /**
    * Same as setLeftInvert for the right voices; it mirrors to leftInvert when linked.
    */
   public final void setRightInvert(boolean right, boolean source)
   {
      if(rightInvert != right)
      {
         fireUndoEvent(new UndoEvent(this,
                       strings.translate(new LongArrayStringDecoder(new long[]{6793175501041943481L, 2985575497190105829L,
                                         -4688608629674312567L, 8196117710085889524L,
                                         -6509312871579513060L}).toString())));
      }
      rightInvert = right;
      if(syncLinked)
      {
         leftInvert = rightInvert;
      }
   }

   /**
    * Gain in dB, clamped to ±20 with no rounding. No ready flag is cleared, because apply reads
    * the offset at every frame.
    */
   public final void setLeftOffset(float left, boolean source)
   {
      if((left < -20.0f) || (left > 20.0f))
      {
         String s = new LongArrayStringDecoder(new long[]{-2297638141260451352L, 3998187801506722000L, 1872461703818297901L,
                                     7479308226956164600L, 678607763495196707L, 1249455049215239139L,
                                     -3563878417222977723L}).toString();
         System.out.println(s);
      }
      float value = Math.min(20.0f, Math.max(-20.0f, left));
      if(((undoLeftOffset)!=(value))&&(source))
      {
         leftOffset = undoLeftOffset;
         if(syncLinked)
         {
            rightOffset = undoRightOffset;
         }
         fireUndoEvent(new UndoEvent(this,
                       strings.translate(new LongArrayStringDecoder(new long[]{259894877546054094L, 5337391451520071502L,
                                         -2755745668267634112L, -7529108456264909182L,
                                         3111765409299624221L}).toString())));
         undoLeftOffset = value;
         if(syncLinked)
         {
            undoRightOffset = value;
         }
      }
      leftOffset = value;
      if(syncLinked)
      {
         rightOffset = leftOffset;
      }
   }

   /**
    * Right-channel counterpart of setLeftOffset.
    */
   public final void setRightOffset(float right, boolean source)
   {
      if((right < -20.0f) || (right > 20.0f))
      {
         String s = new LongArrayStringDecoder(new long[]{-2871119825849281210L, 352021524554510388L, -2475444433522775147L,
                                     -8265998550357831102L, -3553218764176947862L, -1618033671264956862L,
                                     -3557632059818139093L}).toString();
         System.out.println(s);
      }
      float value = Math.min(20.0f, Math.max(-20.0f, right));
      if(((undoRightOffset)!=(value))&&(source))
      {
         rightOffset = undoRightOffset;
         if(syncLinked)
         {
            leftOffset = undoLeftOffset;
         }
         fireUndoEvent(new UndoEvent(this,
                       strings.translate(new LongArrayStringDecoder(new long[]{-1932017303938131567L, 6986113301023589011L,
                                         -1184532837542682308L, -3718577991990980951L,
                                         -9163806826726334412L}).toString())));
         undoRightOffset = value;
         if(syncLinked)
         {
            undoLeftOffset = value;
         }
      }
      rightOffset = value;
      if(syncLinked)
      {
         leftOffset = rightOffset;
      }
   }

   /**
    * Clamped to 300..2100 Hz. A change clears kernelReady so that apply rebuilds the taps before
    * filtering the next block.
    */
   public final void setFilterCutoff(float right, boolean source)
   {
      if((right < 300.0f) || (right > 2100.0f))
      {
         String s = new LongArrayStringDecoder(new long[]{-3435613665020113651L, -3074112128934361069L, -1536208446311017401L,
                                     6523995189143072965L, 1424169063863300846L, -4212632492354206211L,
                                     -985922934519080022L, 7872911324617798509L,
                                     -7411885751991887821L}).toString();
         System.out.println(s);
      }
      float value = (float)Math.min(2100.0f, Math.max(right, 300.0f));
      if(((undoFilterCutoff)!=(value))&&(source))
      {
         filterCutoff = undoFilterCutoff;
         fireUndoEvent(new UndoEvent(this,
                       strings.translate(new LongArrayStringDecoder(new long[]{1879626116647200335L, -1793804024246169401L,
                                         -6894514244235999123L, -4715514883038843929L,
                                         -598167979443066048L}).toString())));
         undoFilterCutoff = value;
      }
      boolean changed = (filterCutoff != value);
      filterCutoff = value;
      if(changed)
      {
         kernelReady = false;
      }
   }

   /**
    * Clamped to 50..800 Hz. The floor sets the kernel length in rebuildKernel, so a lower floor
    * gives a longer kernel and needs more history.
    */
   public final void setFilterFloor(float left, boolean source)
   {
      if((left < 50.0f) || (left > 800.0f))
      {
         String s = new LongArrayStringDecoder(new long[]{-691153507389691577L, -8618657012789622862L, 2506240755277154875L,
                                     -7201492729940650938L, -885756251171870849L, -1178074483090426908L,
                                     4667165400510734143L, 1199427509731223198L}).toString();
         System.out.println(s);
      }
      float value = (float)Math.max(50.0f, Math.min(800.0f, left));
      if(((undoFilterFloor)!=(value))&&(source))
      {
         filterFloor = undoFilterFloor;
         fireUndoEvent(new UndoEvent(this,
                       strings.translate(new LongArrayStringDecoder(new long[]{7568707583615013689L, 1186413830074762185L,
                                         -5731426061295948316L, -7818976713293603279L,
                                         -3852620249685500703L}).toString())));
         undoFilterFloor = value;
      }
      boolean changed = (filterFloor != value);
      filterFloor = value;
      if(changed)
      {
         kernelReady = false;
      }
   }

   /**
    * Stored as a 0..1 factor and read at every frame by apply, so no ready flag is involved. It is
    * never mirrored between channels.
    */
   public void setDryMix(float left, boolean source)
   {
      if((left < 0.0f) || (left > 1.0f))
      {
         String s = new LongArrayStringDecoder(new long[]{7064357841981987661L, 1885582082090217639L, -6515181237416742705L,
                                     4885437409320404521L, -3232343011825259275L, -5217119344697839408L,
                                     -4171679701691274064L}).toString();
         System.out.println(s);
      }
      float value = (float)Math.min(1.0f, Math.max(0.0f, left));
      if(((undoDryMix)!=(value))&&(source))
      {
         dryMix = undoDryMix;
         fireUndoEvent(new UndoEvent(this,
                       strings.translate(new LongArrayStringDecoder(new long[]{-3529800637746851761L, 2980491470303506606L,
                                         7121448179902868562L, 7913817022188146232L}).toString())));
         undoDryMix = value;
      }
      dryMix = value;
   }

   /**
    * Same as setDryMix for the level applied to every voice tap.
    */
   public void setWetMix(float left, boolean source)
   {
      if((left < 0.0f) || (left > 1.0f))
      {
         String s = new LongArrayStringDecoder(new long[]{8141097724478499163L, -2292339427252470437L, 1330866351097656259L,
                                     -3601634068813028043L, 2102817910658241293L, -5485868581237169757L,
                                     -2369136460521447494L}).toString();
         System.out.println(s);
      }
      float value = (float)Math.min(1.0f, Math.max(0.0f, left));
      if(((undoWetMix)!=(value))&&(source))
      {
         wetMix = undoWetMix;
         fireUndoEvent(new UndoEvent(this,
                       strings.translate(new LongArrayStringDecoder(new long[]{3048161182171940097L, -5581228834878368672L,
                                         28068603051254213L, 2773472012676762192L}).toString())));
         undoWetMix = value;
      }
      wetMix = value;
   }

   /**
    * Fires an undo event on any change, regardless of source; apply reads the flag at every frame.
    */
   public final void setCrossChannel(boolean left, boolean source)
   {
      if(crossChannel != left)
      {
         fireUndoEvent(new UndoEvent(this,
                       strings.translate(new LongArrayStringDecoder(new long[]{-6574501944089274732L, 126115305763988447L,
                                         4534961795276619138L, 2985183366393588510L,
                                         -2021874844095823267L}).toString())));
      }
      crossChannel = left;
   }

   /**
    * Turning linking on copies the left parameters and tables to the right. In either direction,
    * delays and rates are marked for a redraw, so the next startPlay or apply picks new random
    * values.
    */
   public final void setSyncLinked(boolean left, boolean source)
   {
      if(syncLinked != left)
      {
         fireUndoEvent(new UndoEvent(this,
                       strings.translate(new LongArrayStringDecoder(new long[]{6678990247126931044L, 4915880630283621353L,
                                         1271158230808986848L, 6570538398272605043L,
                                         -2111681850272948918L}).toString())));
      }
      syncLinked = left;
      if(syncLinked)
      {
         syncChannels();
      }
      delaysReady = false;
      ratesReady = false;
   }
   /**
    * Makes the right side an exact copy of the left, including all 100 base delays and rates. It
    * resets the channel undo snapshots to the current values so the next edit compares against the
    * linked state; filter and mix snapshots are untouched.
    */
   private void syncChannels()
   {
      rightDepth = leftDepth;
      rightVoices = leftVoices;
      rightMinDelay = leftMinDelay;
      rightMaxDelay = leftMaxDelay;
      rightInvert = leftInvert;
      rightOffset = leftOffset;
      for(int i = 0; i < 100; i++)
      {
         rightDelays[i] = leftDelays[i];
         rightRates[i] = leftRates[i];
      }
      undoLeftDepth = leftDepth;
      undoRightDepth = rightDepth;
      undoLeftVoices = leftVoices;
      undoRightVoices = rightVoices;
      undoLeftMinDelay = leftMinDelay;
      undoRightMinDelay = rightMinDelay;
      undoLeftMaxDelay = leftMaxDelay;
      undoRightMaxDelay = rightMaxDelay;
      undoLeftOffset = leftOffset;
      undoRightOffset = rightOffset;
   }

   /**
    * Always false; apply does not read sidesample.
    */
   public boolean allowsSideChaining()
   {
      return false;
   }

   /**
    * Writes a version float, the channel parameters, the filter settings, the two ready flags and
    * a constant false flag. It then writes the four 100-entry tables interleaved per voice, the
    * link and mix settings, and the thirteen automations. It returns false on an IOException or on
    * a failed automation save.
    */
   public boolean writeObject(WriteInterface dos)
   {
      String s;
      try
      {
         // readObject gates the mix settings and automations on version > 3 and crossChannel on
         // version > 9, and 9.03 passes both.
         dos.writeFloat(9.03f);
         dos.writeFloat(leftDepth);
         dos.writeInt(leftVoices);
         dos.writeFloat(leftMinDelay);
         dos.writeFloat(leftMaxDelay);
         dos.writeBoolean(leftInvert);
         dos.writeFloat(leftOffset);
         dos.writeFloat(rightDepth);
         dos.writeInt(rightVoices);
         dos.writeFloat(rightMinDelay);
         dos.writeFloat(rightMaxDelay);
         dos.writeBoolean(rightInvert);
         dos.writeFloat(rightOffset);
         dos.writeFloat(filterCutoff);
         dos.writeFloat(filterFloor);
         // Storing the ready flags lets a load keep the saved delays and rates, because startPlay
         // redraws only when a flag is false.
         dos.writeBoolean(ratesReady);
         dos.writeBoolean(delaysReady);
         // readObject reads this flag and discards it; kernelReady itself is not stored.
         dos.writeBoolean(false);
         for(int i = 0; i < 100; i++)
         {
            dos.writeDouble(leftDelays[i]);
            dos.writeDouble(rightDelays[i]);
            dos.writeDouble(leftRates[i]);
            dos.writeDouble(rightRates[i]);
         }
         dos.writeBoolean(syncLinked);
         dos.writeFloat(dryMix);
         dos.writeFloat(wetMix);
         dos.writeBoolean(crossChannel);
         if (!leftRateAutomation.save(dos)) return false;
         if (!leftVoicesAutomation.save(dos)) return false;
         if (!leftMinDelayAutomation.save(dos)) return false;
         if (!leftMaxDelayAutomation.save(dos)) return false;
         if (!leftOffsetAutomation.save(dos)) return false;
         if (!rightRateAutomation.save(dos)) return false;
         if (!rightVoicesAutomation.save(dos)) return false;
         if (!rightMinDelayAutomation.save(dos)) return false;
         if (!rightMaxDelayAutomation.save(dos)) return false;
         if (!rightOffsetAutomation.save(dos)) return false;
         if (!filterCutoffAutomation.save(dos)) return false;
         if (!dryMixAutomation.save(dos)) return false;
         if (!wetMixAutomation.save(dos)) return false;
         return true;
      }
      catch (IOException e)
      {
         s = new LongArrayStringDecoder(new long[]{6896792879466937979L, -8588720873513234584L, -8025354420875835867L,
                              7357081906624442851L, -1217699883978382492L, -3564144418816114277L}).toString() + e;
         System.out.println(s);
         return false;
      }
   }

   /**
    * Reads into the live fields in writeObject's order. Streams with version 3 or lower end after
    * syncLinked, which leaves the mix settings, crossChannel and automations as they were. On an
    * IOException it prints a message and returns false, keeping the fields already read and
    * leaving the undo snapshots unchanged.
    */
   public boolean readObject(ReadInterface dis)
   {
      try
      {
         float version = dis.readFloat();
         leftDepth = dis.readFloat();
         leftVoices = dis.readInt();
         leftMinDelay = dis.readFloat();
         leftMaxDelay = dis.readFloat();
         leftInvert = dis.readBoolean();
         leftOffset = dis.readFloat();
         rightDepth = dis.readFloat();
         rightVoices = dis.readInt();
         rightMinDelay = dis.readFloat();
         rightMaxDelay = dis.readFloat();
         rightInvert = dis.readBoolean();
         rightOffset = dis.readFloat();
         filterCutoff = dis.readFloat();
         filterFloor = dis.readFloat();
         ratesReady = dis.readBoolean();
         delaysReady = dis.readBoolean();
         // The kernel is always rebuilt after a load, since neither its length nor its taps are
         // stored.
         kernelReady = false;
         dis.readBoolean();
         for(int i = 0; i < 100; i++)
         {
            leftDelays[i] = dis.readDouble();
            rightDelays[i] = dis.readDouble();
            leftRates[i] = dis.readDouble();
            rightRates[i] = dis.readDouble();
         }
         syncLinked = dis.readBoolean();
         if(version > 3.0f)
         {
            dryMix = dis.readFloat();
            wetMix = dis.readFloat();
            if(version > 9.0f)
            {
               crossChannel = dis.readBoolean();
            }
            if (!leftRateAutomation.read(dis)) return false;
            if (!leftVoicesAutomation.read(dis)) return false;
            if (!leftMinDelayAutomation.read(dis)) return false;
            if (!leftMaxDelayAutomation.read(dis)) return false;
            if (!leftOffsetAutomation.read(dis)) return false;
            if (!rightRateAutomation.read(dis)) return false;
            if (!rightVoicesAutomation.read(dis)) return false;
            if (!rightMinDelayAutomation.read(dis)) return false;
            if (!rightMaxDelayAutomation.read(dis)) return false;
            if (!rightOffsetAutomation.read(dis)) return false;
            if (!filterCutoffAutomation.read(dis)) return false;
            if (!dryMixAutomation.read(dis)) return false;
            if (!wetMixAutomation.read(dis)) return false;
         }
      }
      catch (IOException e)
      {
         String s = new LongArrayStringDecoder(new long[]{4603258287870983333L, -4148804561195346090L, -6753770952199096819L,
                                     -3332027049488486002L, 5388759772376735931L,
                                     2928421305737026824L}).toString() + e;
         System.out.println(s);
         return false;
      }
      // After loading, depth and rates get only an upper cap of 20; negative rates pass through
      // unchanged.
      leftDepth = (float)Math.min(leftDepth, 20.0f);
      rightDepth = (float)Math.min(rightDepth, 20.0f);
      for(int i = 0; i < 100; i++)
      {
         leftRates[i] = Math.min(leftRates[i], 20.0);
         rightRates[i] = Math.min(rightRates[i], 20.0);
      }
      // The snapshots take the loaded values, so the first edit after a load is compared against
      // the loaded state.
      undoLeftDepth = leftDepth;
      undoRightDepth = rightDepth;
      undoLeftVoices = leftVoices;
      undoRightVoices = rightVoices;
      undoLeftMinDelay = leftMinDelay;
      undoRightMinDelay = rightMinDelay;
      undoLeftMaxDelay = leftMaxDelay;
      undoRightMaxDelay = rightMaxDelay;
      undoLeftOffset = leftOffset;
      undoRightOffset = rightOffset;
      undoFilterCutoff = filterCutoff;
      undoFilterFloor = filterFloor;
      undoDryMix = dryMix;
      undoWetMix = wetMix;
      return true;
   }

   public int getNumAutomations()
   {
      // Thirteen, matching indices 0 to 12 in getAutomation.
      return 13;
   }

   /**
    * Maps 0..4 to left rate, voices, min delay, max delay and offset, 5..9 to the same for the
    * right, 10 to cutoff, and 11 and 12 to dry and wet; any other index gives null. writeObject
    * and readObject process the automations in this same order.
    */
   public Automation getAutomation(int index)
   {
      switch(index)
      {
         case AUTOMATION_DRYMIX: return dryMixAutomation;
         case AUTOMATION_WETMIX: return wetMixAutomation;
         default: return null;
         case 0: return leftRateAutomation;
         case 1: return leftVoicesAutomation;
         case 2: return leftMinDelayAutomation;
         case 3: return leftMaxDelayAutomation;
         case 4: return leftOffsetAutomation;
         case 5: return rightRateAutomation;
         case 6: return rightVoicesAutomation;
         case 7: return rightMinDelayAutomation;
         case 8: return rightMaxDelayAutomation;
         case 9: return rightOffsetAutomation;
         case 10: return filterCutoffAutomation;
      }
   }

   /**
    * Prepares a new run so no earlier audio carries over. It redraws delays or rates only where
    * flagged, relinks if needed, resets every voice's current delay to its base delay, and forces
    * a kernel rebuild and voice placement on the first apply.
    */
   public boolean startPlay()
   {
      frames.setSize(0);
      sampleHistory.reset();
      if(!delaysReady)
      {
         randomizeDelays();
      }
      if(!ratesReady)
      {
         randomizeRates();
      }
      if(syncLinked)
      {
         syncChannels();
      }
      phaseDone = false;
      for(int i = 0; i < 100; i++)
      {
         leftCurrentDelay[i] = leftDelays[i];
         rightCurrentDelay[i] = rightDelays[i];
      }
      // Cleared even if the kernel was built, because the sample rate is known only in apply.
      kernelReady = false;
      return true;
   }

   public void stopPlay()
   {
   }

   public boolean hasData()
   {
      // frames always keeps a frame, so only a non-silent filtered sample means a tail remains.
      for(int i = 0; i < frames.size(); i++)
      {
         for(float value : (float[])frames.get(i))
         {
            if(value != 0) return true;
         }
      }
      return false;
   }

   public final Translator getStrings()
   {
      return strings;
   }

   /**
    * Reloads the translation table for the given language; the automation titles set in the
    * constructor are not re-translated here.
    */
   public void setLanguage(String language)
   {
      this.language = language;
      strings.load(new LongArrayStringDecoder(new long[]{4729194924172872781L, 7681155070956428387L,
                                           -6589385418352797923L}).toString(), this.language);
   }

   /**
    * Draws each of the 100 base delays in [min, max − 1) and clamps the result into [min, max], so
    * 15 and 35 ms give values in [15, 34). When min equals max the span is negative and the clamp
    * returns min. Current delays are reset too, and when linked the left values overwrite the
    * right draws.
    */
   private void randomizeDelays()
   {
      for(int i = 0; i < 100; i++)
      {
         leftDelays[i] = leftMinDelay
                         + Math.random() * (leftMaxDelay - leftMinDelay - 1.0f);
         leftDelays[i] = Math.min(Math.max(leftDelays[i], leftMinDelay),
                                  leftMaxDelay);
         rightDelays[i] = rightMinDelay
                          + Math.random() * (rightMaxDelay - rightMinDelay - 1.0f);
         rightDelays[i] = Math.min(Math.max(rightDelays[i], rightMinDelay),
                                   rightMaxDelay);
         leftCurrentDelay[i] = leftDelays[i];
         rightCurrentDelay[i] = rightDelays[i];
      }
      if(syncLinked)
      {
         syncChannels();
      }
      delaysReady = true;
   }

   /**
    * Each rate is 2 * depth * random, in [0, 2 * depth) ms/s, so depth 0.5 gives rates below 1.
    * All rates start non-negative, and apply flips their signs at the delay bounds. apply sets
    * ratesReady after calling this.
    */
   private void randomizeRates()
   {
      for(int i = 0; i < 100; i++)
      {
         leftRates[i] = 2.0 * leftDepth * Math.random();
         rightRates[i] = 2.0 * rightDepth * Math.random();
      }
      if(syncLinked)
      {
         syncChannels();
      }
   }

   /**
    * Uses 4 * sampleRate / filterFloor taps, made odd: at 44100 Hz a 400 Hz floor gives 441, and a
    * 50 Hz floor gives 3528, then 3529. The array is reused while the length is unchanged.
    * FilterMath.lowPassKernel fills it for the cutoff plus the automation offset, clamped to
    * 300..2100 Hz.
    */
   private void rebuildKernel(float sampleRate, float cutoffOffset)
   {
      float cutoff = (float)Math.max(300.0f, Math.min(2100.0f,
                                     filterCutoff + cutoffOffset));
      // the kernel length is kept odd
      filterLength = (int)(4.0f / (filterFloor / sampleRate));
      if(filterLength % 2 != 1) filterLength += 1;
      if(filterKernel == null)
      {
         filterKernel = new float[filterLength];
      }
      if(filterKernel.length != filterLength)
      {
         filterKernel = new float[filterLength];
      }
      FilterMath.lowPassKernel(filterKernel, cutoff, sampleRate);
      kernelReady = true;
   }

   /**
    * Processes one interleaved block in place and returns true on every path. The steps run in
    * order: skip checks, kernel and table preparation, pushing and fading the input history,
    * low-passing it into a new frame, placing voices after startPlay, mixing and advancing voices
    * per frame, and pruning frames no voice reads.
    */
   public boolean apply(int[] sample, int[] sidesample, int numChannels, int side, float sampleRate, double timeBegin, double timeBuff, double timeEnd)
   {
      // Samples are interleaved, so dt is the time per array slot: slot i lies at timeBegin + i *
      // dt, and at 44100 Hz stereo slot 2 is one frame, about 22.7 µs, later.
      double dt = 1.0 / (sampleRate * numChannels);
      double inverseRate = 1.0 / sampleRate;
      // A block that ends before timeBuff is left untouched.
      if((timeBuff >= 0.0) && ((timeBegin+sample.length*dt) < timeBuff))
      {
         return true;
      }
      if(numChannels > 1)
      {
         // After timeEnd the effect keeps running for the longest delay, so the delayed tail can
         // ring out. The delay values are converted from ms to seconds before being added.
         if(timeEnd >= 0.0 && timeBegin > timeEnd + Math.max(leftMaxDelay,
               rightMaxDelay) * 0.001)
         {
            return true;
         }
      }
      else
      {
         // Mono uses only the left max delay to extend the tail.
         if(timeEnd >= 0.0 && timeBegin > timeEnd + leftMaxDelay * 0.001)
         {
            return true;
         }
      }
      // Cutoff automation is sampled at the block start to decide whether the kernel must be
      // rebuilt before any filtering.
      float cutoffOffset;
      cutoffOffset = 0.0f;
      if(filterCutoffAutomation.getIsActive())
      {
         cutoffOffset = filterCutoffAutomation.getValueAt(timeBegin);
      }
      // rebuild the kernel only when the automated cutoff moved by more than 1.4%
      if(Math.abs((filterCutoff + cutoffOffset)/(filterCutoff + lastCutoffOffset)) > 1.014
            || Math.abs((filterCutoff + lastCutoffOffset)/(filterCutoff + cutoffOffset)) > 1.014)
      {
         // For example, with cutoff 500 and last offset 0, an offset of 7 gives a ratio of exactly
         // 1.014 and no rebuild, while 8 gives 1.016 and rebuilds. Checking both ratios makes
         // downward moves count as well.
         rebuildKernel(sampleRate, cutoffOffset);
         lastCutoffOffset = cutoffOffset;
      }
      // Delays are redrawn here when a setter changed the voices or delay bounds during playback.
      // phaseDone is cleared so the voices are re-placed from the new delays.
      if(!delaysReady)
      {
         randomizeDelays();
         phaseDone = false;
      }
      if(!ratesReady)
      {
         randomizeRates();
         ratesReady = true;
      }
      if(!kernelReady)
      {
         rebuildKernel(sampleRate, cutoffOffset);
      }
      // In mono the right-channel branches are skipped, so these keep their initial values.
      float rightVal = 0.0f;
      float rightGain = 1.0f;
      float rightCount = 0.0f;
      // The history capacity in blocks covers the longest possible kernel (a 50 Hz floor) plus
      // three. At 44100 Hz stereo with 1024-slot blocks, 3528 * 2 / 1024 truncates to 6, giving 9.
      sampleHistory.allocate((int)((4.0f / (50.0f / sampleRate)) * numChannels
                                   / sample.length) + 3, sample.length);
      sampleHistory.push(sample);
      // cur is the block at the newest history index; the fade loop below scales it before it is
      // filtered.
      int[] cur = sampleHistory.peek(sampleHistory.available() - 1);
      double t;
      // fade the input in after timeBuff and out before timeEnd
      for(int i = 0; i < sample.length; i += numChannels)
      {
         t = timeBegin + i * dt;
         if(t < timeBuff)
         {
            cur[i] = 0;
            if(numChannels > 1)
            {
               cur[i + 1] = 0;
            }
         }
         else
            if(t < timeBuff + 0.05)
            {
               // A linear 50 ms ramp: 25 ms after timeBuff the scale is 0.5.
               double scale = (t - timeBuff) / 0.05;
               cur[i] *= scale;
               if(numChannels > 1)
               {
                  cur[i + 1] *= scale;
               }
            }
            else
               if((t < timeEnd - 0.05) || (timeEnd < 0.0))
               {
               }
               else
                  if(t < timeEnd)
                  {
                     // The matching ramp ending at timeEnd: 10 ms before it the scale is 0.2.
                     double scale = (timeEnd - t) / 0.05;
                     cur[i] *= scale;
                     if(numChannels > 1)
                     {
                        cur[i + 1] *= scale;
                     }
                  }
                  else
                  {
                     // Past timeEnd the input is silenced, so only the delayed tail of earlier
                     // frames remains.
                     cur[i] = 0;
                     if(numChannels > 1)
                     {
                        cur[i + 1] *= 0;
                     }
                  }
      }
      // f receives the filtered block in the same interleaved layout as sample.
      float[] f = new float[sample.length];
      // a and b locate the start of the filter window, filterLength frames before the newest
      // block. With 1024-slot blocks and 441 stereo taps, b starts at −882, becomes 142, and a
      // steps back one block. If the history holds too few blocks, a ends below zero and the
      // missing taps read as silence.
      int a = sampleHistory.available() - 1;
      int b = -filterLength * numChannels;
      while(b < 0)
      {
         b += sample.length;
         a--;
      }
      // Calls discard once for each block older than the window start, counting a down to 0, after
      // which peek at index 0 is the window's first block.
      while(a > 0)
      {
         sampleHistory.discard();
         a--;
      }
      int k;
      float conv1;
      float conv2;
      int[] next;
      k = 0;
      // low-pass filter the buffered input into f
      for(int i = 0; i < sample.length; i += numChannels)
      {
         // Cutoff automation is re-read for every frame, so a sweep inside a block can rebuild the
         // kernel mid-block at the same 1.4% threshold.
         t = timeBegin + i * dt;
         cutoffOffset = 0.0f;
         if(filterCutoffAutomation.getIsActive())
         {
            cutoffOffset = filterCutoffAutomation.getValueAt(t);
         }
         if(Math.abs((filterCutoff + cutoffOffset)/(filterCutoff + lastCutoffOffset)) > 1.014
               || Math.abs((filterCutoff + lastCutoffOffset)/(filterCutoff + cutoffOffset)) > 1.014)
         {
            rebuildKernel(sampleRate, cutoffOffset);
            lastCutoffOffset = cutoffOffset;
         }
         // When the window start passes the end of its block, it moves to offset 0 of the next
         // block.
         if(b >= sample.length)
         {
            ++a;
            b = 0;
         }
         // x and y walk this frame's window without moving a and b, which advance by one frame per
         // output frame.
         int x = a;
         int y = b;
         next = null;
         if((a >= 0) && (a < sampleHistory.available()))
         {
            next = sampleHistory.peek(a);
         }
         conv1 = 0.0f;
         conv2 = 0.0f;
         // Each tap steps one frame, numChannels slots. In stereo, even slots sum into conv1 and
         // odd slots into conv2, and the walk crosses into later blocks as y wraps. Taps with no
         // block (next null) add nothing.
         for(int j = 0; j < filterLength; j++, y += numChannels)
         {
            if(y >= sample.length)
            {
               ++x;
               y = 0;
               if(x >= 0)
               {
                  next = sampleHistory.peek(x);
               }
            }
            if(next != null)
            {
               conv1 += next[y] * filterKernel[j];
               if(numChannels > 1)
               {
                  conv2 += next[y + 1] * filterKernel[j];
               }
            }
         }
         // Clamped to ±2147483647 so the filtered values stay within int range when mixed.
         f[k] = Math.max(Math.min(conv1, Integer.MAX_VALUE), -2147483647);
         if(numChannels > 1)
         {
            f[k + 1] = Math.max(Math.min(conv2, Integer.MAX_VALUE), -2147483647);
         }
         b += numChannels;
         k += numChannels;
      }
      // Each call appends one filtered frame as long as the block; the voice buffer indices count
      // positions in this Vector.
      frames.add(f);
      // Runs while phaseDone is false. Each voice's delay is converted to a slot offset back from
      // the start of the newest frame. For example, 20 ms at 44100 Hz stereo is 1764 slots, which
      // with 1024-slot frames lands at slot 284 of the frame two before the newest.
      for(int i = 0; !phaseDone && (i < 100); i++)
      {
         leftFractions[i] = 0.0f;
         leftBufferIndices[i] = frames.size() - 1;
         leftIndices[i] = (int)(leftCurrentDelay[i]
                                * sampleRate * numChannels * 0.001f);
         // Left offsets are rounded down to a multiple of numChannels so they point at a left
         // slot.
         while(leftIndices[i] > 0 && leftIndices[i] % numChannels != 0)
         {
            leftIndices[i] -= 1;
         }
         leftIndices[i] = Math.max(leftIndices[i], 0);
         leftIndices[i] = -leftIndices[i];
         while(leftIndices[i] < 0)
         {
            leftIndices[i] += f.length;
            leftBufferIndices[i] -= 1;
         }
      }
      // stop is the oldest frame any left voice needs, taken before this block's advance; the
      // right voices are folded in below, and the end of apply prunes frames by it.
      int stop = leftBufferIndices[0];
      for(int i = 1; i < 100; i++)
      {
         stop = Math.min(stop, leftBufferIndices[i]);
      }
      for(int i = 0; !phaseDone && (i < 100) && (numChannels > 1); i++)
      {
         rightFractions[i] = 0.0f;
         rightBufferIndices[i] = frames.size() - 1;
         rightIndices[i] = (int)(rightCurrentDelay[i]
                                 * sampleRate * numChannels * 0.001f);
         // Right offsets move down to the nearest odd slot, at least 1. So 1764 becomes 1763 and
         // lands on slot 285, the right sample of the same frame as the left example.
         while(rightIndices[i] > 0 && rightIndices[i] % numChannels != 1)
         {
            rightIndices[i] -= 1;
         }
         rightIndices[i] = Math.max(rightIndices[i], 1);
         rightIndices[i] = -rightIndices[i];
         while(rightIndices[i] < 0)
         {
            rightIndices[i] += f.length;
            rightBufferIndices[i] -= 1;
         }
      }
      phaseDone = true;
      for(int i = 0; (i < 100) && (numChannels > 1); i++)
      {
         stop = Math.min(stop, rightBufferIndices[i]);
      }
      // For each frame, reads every automation offset at t, defaulting to 0 when inactive. It then
      // mixes the dry signal and the voice taps for each channel and advances every voice's delay
      // and read position.
      for(int i = 0;i < sample.length; i += numChannels)
      {
         t = timeBegin + i * dt;
         float lRate = 0.0f;
         if(leftRateAutomation.getIsActive())
         {
            lRate = leftRateAutomation.getValueAt(t);
         }
         int lVoices = 0;
         if(leftVoicesAutomation.getIsActive())
         {
            lVoices = (int)leftVoicesAutomation.getValueAt(t);
         }
         float lMinDelay = 0.0f;
         if(leftMinDelayAutomation.getIsActive())
         {
            lMinDelay = leftMinDelayAutomation.getValueAt(t);
         }
         float lMaxDelay = 0.0f;
         if(leftMaxDelayAutomation.getIsActive())
         {
            lMaxDelay = leftMaxDelayAutomation.getValueAt(t);
         }
         float lOffset = 0.0f;
         if(leftOffsetAutomation.getIsActive())
         {
            lOffset = leftOffsetAutomation.getValueAt(t);
         }
         float rRate = 0.0f;
         if(rightRateAutomation.getIsActive())
         {
            rRate = rightRateAutomation.getValueAt(t);
         }
         int rVoices = 0;
         if(rightVoicesAutomation.getIsActive())
         {
            rVoices = (int)rightVoicesAutomation.getValueAt(t);
         }
         float rMinDelay = 0.0f;
         if(rightMinDelayAutomation.getIsActive())
         {
            rMinDelay = rightMinDelayAutomation.getValueAt(t);
         }
         float rMaxDelay = 0.0f;
         if(rightMaxDelayAutomation.getIsActive())
         {
            rMaxDelay = rightMaxDelayAutomation.getValueAt(t);
         }
         float rOffset = 0.0f;
         if(rightOffsetAutomation.getIsActive())
         {
            rOffset = rightOffsetAutomation.getValueAt(t);
         }
         float dMix = 0.0f;
         if(dryMixAutomation.getIsActive())
         {
            dMix = dryMixAutomation.getValueAt(t) * 0.01f;
         }
         float wMix = 0.0f;
         if(wetMixAutomation.getIsActive())
         {
            wMix = wetMixAutomation.getValueAt(t) * 0.01f;
         }
         // Channel gain is the dB offset plus automation, clamped to ±20 dB: +20 dB is a factor of
         // 10, and −20 dB a factor of 0.1.
         float leftGain = (float)Math.exp(Math.min(20.0f, Math.max(-20.0f, leftOffset
                                          + lOffset)) * DB_SCALE);
         // Dry part: the dry mix plus the automation fraction is clamped to 0..1.
         float val  = leftGain * sample[i]
                           * Math.min(1.0f, Math.max(0.0f, dryMix + dMix));
         // Voice count with automation, clamped to 1..100. Only voices with j < vCount − 1 add
         // taps, so a count of 2 adds one delayed tap and a count of 1 adds none.
         int vCount  = Math.min(100,
                                Math.max(1, leftVoices + lVoices));
         if(numChannels > 1)
         {
            rightGain = (float)Math.exp(Math.min(20.0f, Math.max(-20.0f, rightOffset
                                        + rOffset)) * DB_SCALE);
            rightVal = rightGain * sample[i + 1]
                   * Math.min(1.0f, Math.max(0.0f, dryMix + dMix));
            rightCount  = Math.min(100,
                               Math.max(1, rightVoices + rVoices));
         }
         for(int j = 0; j < 100; j++)
         {
            // A voice contributes only while its buffer index points into frames. Voices placed
            // further back than the stored frames stay silent until they advance into range.
            if((j < vCount - 1)
                  && (leftBufferIndices[j] >= 0)
                  && (leftBufferIndices[j] < frames.size()))
            {
               float[] frame = (float[])frames.get(leftBufferIndices[j]);
               if(leftInvert)
               {
                  val -= leftGain * frame[leftIndices[j]]
                          * Math.min(1.0f, Math.max(0.0f, wetMix + wMix));
               }
               else
               {
                  val += leftGain * frame[leftIndices[j]]
                          * Math.min(1.0f, Math.max(0.0f, wetMix + wMix));
               }
            }
            if((numChannels > 1) && (j < rightCount - 1.0f))
            {
               // With crossChannel, the right output reads the right slot (+1) at each left
               // voice's position, so both sides share the left delays; rightGain and rightInvert
               // still apply.
               if(crossChannel)
               {
                  if((leftBufferIndices[j] >= 0)
                        && (leftBufferIndices[j] < frames.size()))
                  {
                     float[] frame = (float[])frames.get(leftBufferIndices[j]);
                     if(rightInvert)
                     {
                        rightVal -= rightGain * frame[leftIndices[j] + 1]
                                * Math.min(1.0f, Math.max(0.0f, wetMix + wMix));
                     }
                     else
                     {
                        rightVal += rightGain * frame[leftIndices[j] + 1]
                                * Math.min(1.0f, Math.max(0.0f, wetMix + wMix));
                     }
                  }
               }
               else
                  if((rightBufferIndices[j] >= 0)
                     && (rightBufferIndices[j] < frames.size()))
                  {
                     float[] frame = (float[])frames.get(rightBufferIndices[j]);
                     if(rightInvert)
                     {
                        rightVal -= rightGain * frame[rightIndices[j]]
                                * Math.min(1.0f, Math.max(0.0f, wetMix + wMix));
                     }
                     else
                     {
                        rightVal += rightGain * frame[rightIndices[j]]
                                * Math.min(1.0f, Math.max(0.0f, wetMix + wMix));
                     }
                  }
            }
            // The sweep speed m in ms/s takes the magnitude of rate plus automation, clamped to
            // 0..20, with the sign of the stored rate. The automation adds to the magnitude in
            // either direction: a rate of −3 with offset 1 gives m = −4.
            double m = Math.min(20.0, Math.max(0.0,
                                               Math.abs(leftRates[j] + lRate)));
            if(leftRates[j] < 0.0)
            {
               m = -Math.min(20.0,
                             Math.max(0.0, Math.abs(-leftRates[j] + lRate)));
            }
            // The delay shrinks by m / sampleRate ms per frame, so m = 10 at 44100 Hz moves it
            // about 0.000227 ms.
            leftCurrentDelay[j] -= 1.0 * m * inverseRate;
            // On reaching the automated max bound (10..200) or min bound (5..100), the rate
            // reverses and the step is repeated with the new sign, so the delay turns back inside
            // the range.
            if((leftCurrentDelay[j] >= Math.min(200.0f,
                                                Math.max(10.0f, leftMaxDelay + lMaxDelay)))
                  || (leftCurrentDelay[j] <= Math.min(100.0f,
                                                      Math.max(5.0f, leftMinDelay + lMinDelay))))
            {
               leftRates[j] = -leftRates[j];
               if(leftRates[j] >= 0.0)
               {
                  m = Math.min(20.0,
                               Math.max(0.0, Math.abs(leftRates[j] + lRate)));
               }
               else
               {
                  m = -Math.min(20.0,
                                Math.max(0.0, Math.abs(-leftRates[j] + lRate)));
               }
               leftCurrentDelay[j] -= 1.0 * m * inverseRate;
            }
            // The fraction gains m * numChannels / 1000 slots per frame, and crossing ±numChannels
            // moves the read index one extra frame forward or back. With m = 10 in stereo it gains
            // 0.02 per frame, so one extra frame is skipped every 100 frames.
            leftFractions[j] += 1.0 * m * numChannels * 0.001;
            if(leftFractions[j] >= numChannels)
            {
               leftIndices[j] += numChannels;
               leftFractions[j] -= numChannels;
            }
            if(leftFractions[j] <= -numChannels)
            {
               leftIndices[j] -= numChannels;
               leftFractions[j] += numChannels;
            }
            // Every voice advances one frame per output frame. Past the frame end it moves to the
            // start of the next frame, slot 0 for left.
            leftIndices[j] += numChannels;
            if(leftIndices[j] >= f.length)
            {
               leftBufferIndices[j] += 1;
               leftIndices[j] = 0;
            }
            if((numChannels > 1))
            {
               m = Math.min(20.0, Math.max(0.0,
                                           Math.abs(rightRates[j] + rRate)));
               if(rightRates[j] < 0.0)
               {
                  m = -Math.min(20.0, Math.max(0.0,
                                               Math.abs(-rightRates[j] + rRate)));
               }
               // Right-channel sweep, identical to the left but bounded by the right delays and
               // their automation.
               rightCurrentDelay[j] -= 1.0 * m * inverseRate;
               if((rightCurrentDelay[j] >= Math.min(200.0f,
                                                    Math.max(10.0f, rightMaxDelay + rMaxDelay)))
                     || (rightCurrentDelay[j] <= Math.min(100.0f,
                                                          Math.max(5.0f, rightMinDelay + rMinDelay))))
               {
                  rightRates[j] = -rightRates[j];
                  if(rightRates[j] >= 0.0)
                  {
                     m = Math.min(20.0, Math.max(0.0,
                                                 Math.abs(rightRates[j] + rRate)));
                  }
                  else
                  {
                     m = -Math.min(20.0, Math.max(0.0,
                                                  Math.abs(-rightRates[j] + rRate)));
                  }
                  rightCurrentDelay[j] -= 1.0 * m * inverseRate;
               }
               rightFractions[j] += 1.0 * m * numChannels * 0.001;
               if(rightFractions[j] >= numChannels)
               {
                  rightIndices[j] += numChannels;
                  rightFractions[j] -= numChannels;
               }
               if(rightFractions[j] <= -numChannels)
               {
                  rightIndices[j] -= numChannels;
                  rightFractions[j] += numChannels;
               }
               rightIndices[j] += numChannels;
               if(rightIndices[j] >= f.length)
               {
                  rightBufferIndices[j] += 1;
                  // Right voices restart at slot 1, the right sample of the next frame's first
                  // pair.
                  rightIndices[j] = 1;
               }
            }
            // side selects the outputs: 0 writes both channels, 1 only left and 2 only right,
            // while mono always writes. The write sits inside the voice loop, so the value stored
            // after j = 99 holds the full sum.
            if((numChannels < 2) || (side == 0) || (side == 1))
            {
               // Clamped to ±2147483647 before the int cast.
               sample[i] = (int)Math.min(Math.max(val, -2147483647), Integer.MAX_VALUE);
            }
            if((numChannels > 1) && ((side == 0) || (side == 2)))
            {
               sample[i + 1] = (int)Math.min(Math.max(rightVal,
                                                      -2147483647), Integer.MAX_VALUE);
            }
         }
      }
      // Frames before stop are removed from the front, and every voice's buffer index shifts down
      // by one per removal, keeping the indices aligned with the Vector.
      while(stop > 0)
      {
         frames.remove(0);
         stop--;
         for(int j = 0; j < 100; j++)
         {
            leftBufferIndices[j] -= 1;
            rightBufferIndices[j] -= 1;
         }
      }
      return true;
   }
}
