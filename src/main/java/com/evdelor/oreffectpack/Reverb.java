/*
 * Applies a reverb to blocks of interleaved integer samples, carrying state so each block
 * continues the tail of earlier ones. apply runs each block through a three-band FIR filter built
 * from per-band dB gains, two delayed taps scaled by density and decay, a comb stage, two
 * allpass-style stages and a feedback stage, then mixes wet and dry back into the caller's array
 * inside the selection. Each stage keeps its past output blocks in a Vector so delays can reach
 * into earlier calls. Setters clamp and fire undo events, writeObject and readObject share one
 * field order, and startPlay clears all history before a new run.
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

public class Reverb extends Undo implements AutomationOwnerInterface, EffectInterface {

  /**
   * Band frequencies in Hz, copied into frequencies by the constructor; computeBands puts filter
   * edges halfway between neighbours, so these defaults give edges at 900 and 3250 Hz.
   */
  private static float defaultFrequencies[] = {300.0f, 1500.0f, 5000.0f};
  /**
   * Per-band frequencies clamped to 20..20000 Hz by setFrequency; the index matches the band
   * automations, not the sorted order computeBands works in.
   */
  private float frequencies[];
  /**
   * Per-band gains in dB, clamped to -20..20; computeTaps turns each into a linear weight on its
   * band kernel.
   */
  private float gains[];
  /**
   * Base room area, clamped to 1..10000 by setTime; updateDelayTimes adds the m2 automation to it
   * and takes the square root to get the two tap delays.
   */
  float time = 100.0f;
  /**
   * Weight 0..1 of the first delayed tap in apply; the second tap gets density times decay.
   */
  float density;
  /**
   * Multiplier 0..1 reused by the delay, comb, allpass and feedback stages, and also the per-25 ms
   * drop used to estimate how long the tail lasts.
   */
  float decay;
  /**
   * Range -100..100; together with the damping automation it shortens (positive) or lengthens
   * (negative) the feedback stage delay.
   */
  float tone;
  /**
   * Range 50..800; sets the FIR length to four times sampleRate over roomSize, so smaller rooms
   * give longer kernels.
   */
  float roomSize;
  /**
   * Dry and wet levels 0..1 for the final mix; their automations add a percent offset before
   * clamping.
   */
  float dryMix;
  float wetMix;
  
  /**
   * Offset added to time before the tap delays are derived; read once per block at the block
   * start.
   */
  private Automation m2Automation;
  /**
   * Percent offsets to density (delay stage) and decay (every stage, re-read for each frame).
   */
  private Automation densityAutomation;
  private Automation feedbackAutomation;
  /**
   * Offset added unscaled to tone for the feedback delay, read once per block.
   */
  private Automation dampingAutomation;
  private Automation dryMixAutomation;
  private Automation wetMixAutomation;
  /**
   * Hz offsets per band, indexed like frequencies; a change beyond the quarter-semitone limit
   * rebuilds the kernels mid-block.
   */
  private Automation frequencyAutomations[];
  /**
   * dB offsets per band, indexed like gains; any change recomputes the summed kernel.
   */
  private Automation gainAutomations[];
  /**
   * Indices into getAutomation, inside the run 0..5 of single automations that comes before the
   * band ones.
   */
  public static final byte AUTOMATION_DRYMIX = 4;
  public static final byte AUTOMATION_WETMIX = 5;
  
  /**
   * Cache flags cleared by invalidateCache; apply rebuilds the band kernels when bandsValid is
   * false and the summed weights when tapsValid is false, using automation values at the block
   * start.
   */
  private transient boolean bandsValid;
  transient boolean tapsValid;
  /**
   * Odd kernel length set in computeBands from roomSize and sample rate.
   */
  private transient int tapCount;
  /**
   * Combined FIR kernel of length tapCount: the three band rows summed with their linear gains.
   */
  private transient float tapWeights[];
  /**
   * One kernel row per band in ascending frequency order: low, band and high.
   */
  private transient float tapCoefficients[][];
  /**
   * Gains in dB for each sorted band slot, clamped to -20..20 after adding automation.
   */
  private transient float tapGains[];
  /**
   * Maps a sorted slot to the user band it came from, so gains can be matched to the right kernel
   * row after sorting.
   */
  private transient int bandOrder[] = {0, 1, 2};
  /**
   * Two tap delays in seconds, shorter one first, set by updateDelayTimes.
   */
  transient float delayTimes[];
  /**
   * Holds the latest raw input blocks so the FIR can read frames that lie before the current
   * block.
   */
  private transient IntRingBuffer delayLine;
  /**
   * Histories of per-block stage outputs, newest last: FIR output, delay output, comb, first
   * allpass, second allpass and final wet output. The last five are trimmed by one shared count so
   * an index refers to the same block in each; inputBuffers is trimmed on its own by the delay
   * taps.
   */
  private transient Vector inputBuffers;
  private transient Vector outputBuffers;
  private transient Vector combBuffers;
  private transient Vector allpassBuffers;
  private transient Vector allpassBuffers2;
  private transient Vector feedbackBuffers;
  
  /**
   * Undo baselines holding the value last committed with notify set; a setter fires an undo event
   * only when the new clamped value differs from its baseline.
   */
  private transient float previousTime;
  private transient float previousFrequencies[];
  private transient float previousGains[];
  private transient float previousDensity;
  private transient float previousDecay;
  private transient float previousTone;
  private transient float previousRoomSize;
  private transient float previousDryMix;
  private transient float previousWetMix;
  /**
   * Gain automation values behind the current tapWeights; a difference in any band triggers
   * computeTaps.
   */
  private transient float previousTapGains[];
  /**
   * Frequency automation values behind the current kernels, compared by ratio on every frame.
   */
  private transient float previousAutomationValues2[];
  
  /**
   * Scratch for the per-band automation values read at one moment: gains in dB here, frequencies
   * in Hz in automationValues2.
   */
  private transient float automationValues[];
  private transient float automationValues2[];
  
  /**
   * Language handed to the translator; setLanguage reloads the table but does not touch titles set
   * in the constructor.
   */
  private transient String language;
  transient Translator translator;
  
  /**
   * Sets defaults, copies them into the undo baselines, loads the translator and builds the twelve
   * automations with their ranges and display units.
   */
  public Reverb() {
    frequencies = new float[3];
    for (int i = 0; i < 3; i++) {
      frequencies[i] = defaultFrequencies[i];
    }
    gains = new float[3];
    for (int i = 0; i < 3; i++) {
      gains[i] = 0.0f;
    }
    density = 0.5f;
    decay = 0.5f;
    tone = 0.0f;
    dryMix = 1.0f;
    wetMix = 1.0f;
    // Caches start invalid, so the first apply builds kernels and taps.
    bandsValid = false;
    tapsValid = false;
    tapCount = 0;
    tapWeights = null;
    tapCoefficients = null;
    tapGains = null;
    inputBuffers = new Vector(0);
    outputBuffers = new Vector(0);
    combBuffers = new Vector(0);
    allpassBuffers = new Vector(0);
    allpassBuffers2 = new Vector(0);
    feedbackBuffers = new Vector(0);
    delayTimes = new float[2];
    for (int i = 0; i < 2; i++) {
      delayTimes[i] = 0.0f;
    }
    delayLine = new IntRingBuffer();
    roomSize = 400.0f;
    // Baselines start equal to the defaults, so the first notified change to any of them fires an
    // undo event.
    previousTime = time;
    previousFrequencies = new float[frequencies.length];
    for (int i = 0; i < frequencies.length; i++) {
      previousFrequencies[i] = frequencies[i];
    }
    previousGains = new float[gains.length];
    for (int i = 0; i < gains.length; i++) {
      previousGains[i] = gains[i];
    }
    previousDensity = density;
    previousDecay = decay;
    previousTone = tone;
    previousRoomSize = roomSize;
    previousDryMix = dryMix;
    previousWetMix = wetMix;
    
    // The translator must be loaded before any automation title is built, since every title passes
    // through translate.
    language = new LongArrayStringDecoder(new long[] { -6481627138822383546L, -4387448050672060813L }).toString();
    translator = new Translator();
    translator.load(new LongArrayStringDecoder(new long[] { -7632981728469102635L, -2577331268816960081L }).toString(), language);
    m2Automation = new Automation();
    m2Automation.setTitle(translator.translate(new LongArrayStringDecoder(new long[] { 2272522697536497313L, -7155605779157261404L, 7839213692846588943L }).toString()));
    // m2 offset spans ±10000, the same span time is clamped to.
    m2Automation.setMinimum(-10000.0f);
    m2Automation.setMaximum(10000.0f);
    m2Automation.setDisplayLabel("m2");
    m2Automation.setDisplayDecimals(0);

    // Density, feedback, damping, dry and wet automations span -100..100 percent; apply scales
    // density, feedback, dry and wet by 0.01 into offsets on 0..1 values, while damping is added
    // unscaled to tone.
    densityAutomation = new Automation();
    densityAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[] { -2020053328492476107L, 4212525986789445037L, -7681883910161217965L, 5778359529169300828L }).toString()));
    densityAutomation.setMinimum(-100.0f);
    densityAutomation.setMaximum(100.0f);
    densityAutomation.setDisplayLabel("%");
    densityAutomation.setDisplayDecimals(0);
    
    feedbackAutomation = new Automation();
    feedbackAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[] { 2828063799215234325L, -264474960356742754L, -6754235049031601254L }).toString()));
    feedbackAutomation.setMinimum(-100.0f);
    feedbackAutomation.setMaximum(100.0f);
    feedbackAutomation.setDisplayLabel("%");
    feedbackAutomation.setDisplayDecimals(0);
    
    dampingAutomation = new Automation();
    dampingAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[] { -1963591664849869132L, 2990792093390280474L, -6072552432812490608L, 5810436715431065630L }).toString()));
    dampingAutomation.setMinimum(-100.0f);
    dampingAutomation.setMaximum(100.0f);
    dampingAutomation.setDisplayLabel("%");
    dampingAutomation.setDisplayDecimals(0);
    
    dryMixAutomation = new Automation();
    dryMixAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[] { -3651424882964193647L, -3216531689870983144L, 7897546906884882153L }).toString()));
    dryMixAutomation.setMinimum(-100.0f);
    dryMixAutomation.setMaximum(100.0f);
    dryMixAutomation.setDisplayLabel("%");
    dryMixAutomation.setDisplayDecimals(0);
    
    wetMixAutomation = new Automation();
    wetMixAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[] { 1744157175738655566L, 5639559522480369298L, 8273562208985317843L }).toString()));
    wetMixAutomation.setMinimum(-100.0f);
    wetMixAutomation.setMaximum(100.0f);
    wetMixAutomation.setDisplayLabel("%");
    wetMixAutomation.setDisplayDecimals(0);
   
    frequencyAutomations = new Automation[3];
    for (int i = 0; i < 3; i++) {
      frequencyAutomations[i] = new Automation();
      // Band titles get a 1-based number, so the second band's title ends with " 2".
      frequencyAutomations[i].setTitle(translator.translate(new LongArrayStringDecoder(new long[] { 6827271205237264714L, -1103384261322978985L, -2464094902919354914L, -7118650384585704412L, 1366221997004715222L }).toString()) + " " + (i + 1));
      // The offset may reach ±20000 Hz; computeBands still clamps the summed frequency to
      // 20..20000.
      frequencyAutomations[i].setMinimum(-20000.0f);
      frequencyAutomations[i].setMaximum(20000.0f);
      frequencyAutomations[i].setDisplayLabel("Hz");
      frequencyAutomations[i].setDisplayDecimals(0);
    }
    
    gainAutomations = new Automation[3];
    for (int i = 0; i < 3; i++) {
      gainAutomations[i] = new Automation();
      gainAutomations[i].setTitle(translator.translate(new LongArrayStringDecoder(new long[] { -456571918698708600L, 6249451520015776468L, -6828798984659502851L, 6218401909946674223L }).toString()) + " " + (i + 1));
      // Gain offsets span ±20 dB; the summed gain is clamped to the same range.
      gainAutomations[i].setMinimum(-20.0f);
      gainAutomations[i].setMaximum(20.0f);
      gainAutomations[i].setDisplayLabel("dB");
      gainAutomations[i].setDisplayDecimals(1);
    }
    
    // Automation scratch and tap gains start at zero; startPlay resets them the same way.
    previousTapGains = new float[3];
    previousAutomationValues2 = new float[3];
    automationValues = new float[3];
    automationValues2 = new float[3];
    tapGains = new float[3];
    for (int i = 0; i < 3; i++) {
      previousTapGains[i] = 0.0f;
      previousAutomationValues2[i] = 0.0f;
      automationValues[i] = 0.0f;
      automationValues2[i] = 0.0f;
      tapGains[i] = 0.0f;
    }
  }

  public final void setTime(float value, boolean notify) {
    // Out-of-range values print a message but are still accepted after clamping, so 0.5 becomes 1
    // and 20000 becomes 10000.
    if (value < 1.0f || value > 10000.0f) {
      String message = new LongArrayStringDecoder(new long[] { 8224637216140357184L, 732574502808200170L, 1047869589166389910L, -5873106216626076516L, -5043318822614173617L, -6941999560698475875L, -7685555406017289117L }).toString();
      System.out.println(message);
    }
    value = Math.max(1.0f, Math.min(10000.0f, value));
    if (value != previousTime && notify) {
      // Restores the baseline so the undo event is fired while the object still holds the state
      // before this change.
      time = previousTime;
      fireUndoEvent(new UndoEvent(this, translator.translate(new LongArrayStringDecoder(new long[] { -4945866725717121731L, -6183944132243144259L, 3551051896665159794L, -248584099667269796L }).toString())));
      // Without notify the baseline stays put: from baseline 100, setTime(150, false) then
      // setTime(200, true) fires with time at 100 and moves the baseline to 200.
      previousTime = value;
    }
    time = value;
  }

  public final float getFrequency(int index) {
    // Indices outside 0..2 print a message and return 0 instead of throwing.
    if (index < 0 || index >= 3) {
      String message = new LongArrayStringDecoder(new long[] { -4642030187423389772L, 2284794721483997997L, 5164082700132000014L, -5783597062703846855L, -6037316227290749486L, -6564535883877563509L, 5650061248331718440L }).toString();
      System.out.println(message);
      return 0.0f;
    }
    return frequencies[index];
  }
  
  /**
   * Same baseline and undo pattern as setTime, per band; a bad index prints a message and changes
   * nothing.
   */
  public final void setFrequency(float value, int index, boolean notify) {
    if (index < 0 || index >= 3) {
      String message = new LongArrayStringDecoder(new long[] { -4389072179745157470L, 5030052205868073228L, 8352199649753793413L, -5993963161934299449L, 8768555099653192041L, -4890614811261266938L, 58901569299412865L }).toString();
      System.out.println(message);
      return;
    }
    if (value < 20.0f || value > 20000.0f) {
      String message = new LongArrayStringDecoder(new long[] { -8643527939954524301L, -4306192827772147676L, 2547659551293147992L, -7536052216849310919L, -4121178731742805633L, -1084756602605595400L, 7250454146763291328L, -8899087703027690693L }).toString();
      System.out.println(message);
    }
    // Clamped to 20..20000 Hz. This does not clear bandsValid, and apply's per-frame check
    // compares only automation offsets, so the kernels take the new value after invalidateCache or
    // startPlay.
    value = Math.min(20000.0f, Math.max(20.0f, value));
    if (value != previousFrequencies[index] && notify) {
      frequencies[index] = previousFrequencies[index];
      fireUndoEvent(new UndoEvent(this, translator.translate(new LongArrayStringDecoder(new long[] { -8949068543064853981L, -1756372830458604914L, -7130112258648551645L, 7592619303459016731L }).toString())));
      previousFrequencies[index] = value;
    }
    frequencies[index] = value;
  }
  
  public final float getGain(int index) {
    if (index < 0 || index >= 3) {
      String message = new LongArrayStringDecoder(new long[] { -1087545338082181812L, -7430017729048300659L, 6591522518384781342L, 5751491069174725560L, -5989197267950112714L, 3861730908422753583L, -4603444003800260728L }).toString();
      System.out.println(message);
      return 0.0f;
    }
    return gains[index];
  }
  
  /**
   * Clamps to ±20 dB with the setTime undo pattern; out-of-range indices only print a message.
   */
  public final void setGain(float value, int index, boolean notify) {
    if (index < 0 || index >= 3) {
      String message = new LongArrayStringDecoder(new long[] { 8132082513326702206L, 68845753914987601L, -6758895870903801979L, 7727467915607441680L, -752690388971118639L, 4735355500223942069L, 8181142337079937967L }).toString();
      System.out.println(message);
      return;
    }
    if (value < -20.0f || value > 20.0f) {
      String message = new LongArrayStringDecoder(new long[] { -8688137932106363285L, 903109346474387760L, -3591569107784119186L, 7240642923049161033L, 6292260340656118759L, 1375747592791130600L, 6838871867854698825L  }).toString();
      System.out.println(message);
    }
    value = Math.max(-20.0f, Math.min(20.0f, value));
    if (value != previousGains[index] && notify) {
      gains[index] = previousGains[index];
      fireUndoEvent(new UndoEvent(this, translator.translate(new LongArrayStringDecoder(new long[] { 886597568820579512L, -3501017896029059467L, -2930369321952539597L }).toString())));
      previousGains[index] = value;
    }
    gains[index] = value;
  }
  
  /**
   * 0..1 with the setTime undo pattern; apply reads density on every frame, so a change takes
   * effect on the next block without touching the caches.
   */
  public final void setDensity(float value, boolean notify) {
    if (value < 0.0f || value > 1.0f) {
      String message = new LongArrayStringDecoder(new long[] { 4269093266143080945L, -5613941202077721911L, -1877615196268750443L, -5227807526663361432L, -7677928165006888447L, 7561506741796423195L, 3102729207897999234L, -6364840093339197240L }).toString();
      System.out.println(message);
    }
    value = Math.max(0.0f, Math.min(1.0f, value));
    if (value != previousDensity && notify) {
      density = previousDensity;
      fireUndoEvent(new UndoEvent(this, translator.translate(new LongArrayStringDecoder(new long[] { 3324511653277364830L, 6493580375351366691L, -7898592590210604570L, 7085853228899961611L }).toString())));
      previousDensity = value;
    }
    density = value;
  }

  /**
   * Besides the stages, apply's tail estimate uses this value; 1.0 switches that estimate to a
   * fixed 0.99 per step.
   */
  public final void setDecay(float value, boolean notify) {
    if (value < 0.0f || value > 1.0f) {
      String message = new LongArrayStringDecoder(new long[] { 9185730737666437123L, 2944708393029901334L, 1665946869348498391L, 9204433632999393735L, 1059043443097976565L, 6976215432315238588L, 5911885947888014807L }).toString();
      System.out.println(message);
    }
    value = Math.max(0.0f, Math.min(1.0f, value));
    if (value != previousDecay && notify) {
      decay = previousDecay;
      fireUndoEvent(new UndoEvent(this, translator.translate(new LongArrayStringDecoder(new long[] { -172147469796516166L, -3901684254510933431L, -9177847068502946034L, 247270014893493896L }).toString())));
      previousDecay = value;
    }
    decay = value;
  }

  /**
   * Range -100..100; read once per block when the feedback delay is worked out.
   */
  public final void setTone(float value, boolean notify) {
    if (value < -100.0f || value > 100.0f) {
      String message = new LongArrayStringDecoder(new long[] { -8612370345820281522L, 1755523386745791922L, -5023158821617102935L, -3828474668296581892L, -6836936038063541333L, 2877039217334647617L, 171382892405285606L, -858882913033580764L }).toString();
      System.out.println(message);
    }
    value = Math.max(-100.0f, Math.min(100.0f, value));
    if (value != previousTone && notify) {
      tone = previousTone;
      fireUndoEvent(new UndoEvent(this, translator.translate(new LongArrayStringDecoder(new long[] { 2305154497741691496L, 377981714229488272L, -6510771130298906170L, -8669674958077047098L }).toString())));
      previousTone = value;
    }
    tone = value;
  }

  /**
   * Clamped to 50..800 with no undo event and no baseline change, whatever notify is. tapCount
   * follows it only when computeBands next runs.
   */
  public final void setRoomSize(float value, boolean notify) {
    if (value < 50.0f || value > 800.0f) {
      String message = new LongArrayStringDecoder(new long[] { -1039842628163399463L, -5662982192306682888L, 8292911990093461776L, -1618090096187571928L, -4458865265684561740L, -3424929535444913607L, -8935614862860895357L, 6197575885828348304L }).toString();
      System.out.println(message);
    }
    value = Math.max(50.0f, Math.min(800.0f, value));
    roomSize = value;
  }

  /**
   * 0..1 with the setTime undo pattern; the dry automation adds a percent offset in apply.
   */
  public void setDryMix(float value, boolean notify) {
    if (value < 0.0f || value > 1.0f) {
      String message = new LongArrayStringDecoder(new long[] { -5373499997751917925L, -8243064530400390245L, 1292265015647522850L, -7095203181015271924L, -283232337895564804L, 6188750831007034628L, 8135031505486003360L }).toString();
      System.out.println(message);
    }
    value = Math.min(1.0f, Math.max(0.0f, value));
    if (previousDryMix != value && notify) {
      dryMix = previousDryMix;
      fireUndoEvent(new UndoEvent(this, translator.translate(new LongArrayStringDecoder(new long[] { 6412069960609662371L, 4031576796428712762L, -6053273561151618942L, 4935826220682635144L }).toString())));
      previousDryMix = value;
    }
    dryMix = value;
  }

  public void setWetMix(float value, boolean notify) {
    if (value < 0.0f || value > 1.0f) {
      String message = new LongArrayStringDecoder(new long[] { 5321161530720999173L, -3941952950207880284L, -331777072077941269L, 6438186191506935294L, 6315331824881644055L, -9084281121684868142L, -6524786241411980925L }).toString();
      System.out.println(message);
    }
    value = Math.min(1.0f, Math.max(0.0f, value));
    if (previousWetMix != value && notify) {
      wetMix = previousWetMix;
      fireUndoEvent(new UndoEvent(this, translator.translate(new LongArrayStringDecoder(new long[] { 3478384106738736735L, 8066039215940879077L, -8068815329531835872L, -4799655489280648466L }).toString())));
      previousWetMix = value;
    }
    wetMix = value;
  }

  /**
   * Makes apply rebuild band kernels and summed taps on its next call; stage histories are kept.
   */
  public final void invalidateCache() {
    bandsValid = false;
    tapsValid = false;
  }

  public boolean allowsSideChaining() {
    return false;
  }
  
  /**
   * Writes the version, time, three interleaved frequency and gain pairs, density, decay, tone,
   * roomSize, a flag, both mixes, then the twelve automations in getAutomation order. A failed
   * automation save returns false with the stream partly written; an IOException prints a message
   * and also returns false.
   */
  public boolean writeObject(WriteInterface wi) {
    try {
      // Stored as a float; readObject compares it with 3 to decide whether mixes and automations
      // follow.
      final float VERSION = 9;
      wi.writeFloat(VERSION);
      wi.writeFloat(time);
      for (int i = 0; i < 3; i++) {
        wi.writeFloat(frequencies[i]);
        wi.writeFloat(gains[i]);
      }
      wi.writeFloat(density);
      wi.writeFloat(decay);
      wi.writeFloat(tone);
      wi.writeFloat(roomSize);
      wi.writeBoolean(true);  // unused flag, always true
   
      wi.writeFloat(dryMix);
      wi.writeFloat(wetMix);
      
      if (!m2Automation.save(wi))
        return false;
      if (!densityAutomation.save(wi))
        return false;
      if (!feedbackAutomation.save(wi))
        return false;
      if (!dampingAutomation.save(wi))
        return false;
      if (!dryMixAutomation.save(wi))
        return false;
      if (!wetMixAutomation.save(wi))
        return false;
      for (int i = 0; i < 3; i++) {
        if (!frequencyAutomations[i].save(wi))
          return false;
      }
      for (int i = 0; i < 3; i++) {
        if (!gainAutomations[i].save(wi))
          return false;
      }
    } catch (IOException e) {
      String message = new LongArrayStringDecoder(new long[] { -6479560038676558537L, -2466732994607040700L, -8764821661212771174L, 2882105719753158213L, 3479357028032289070L, -4938599347028248711L }).toString() + e;
      System.out.println(message);
      return false;
    }
    return true;
  }

  /**
   * Reads in writeObject's order straight into the live fields, without clamping. If reading fails
   * partway, fields already read keep their new values and the undo baselines stay as they were.
   */
  public boolean readObject(ReadInterface ri) {
    try {
      final float versionSaved = ri.readFloat();
      time = ri.readFloat();
      for (int i = 0; i < 3; i++) {
        frequencies[i] = ri.readFloat();
        gains[i] = ri.readFloat();
      }
      density = ri.readFloat();
      decay = ri.readFloat();
      tone = ri.readFloat();
      roomSize = ri.readFloat();
      ri.readBoolean(); // unused flag
      // older versions stop here
      if (versionSaved > 3) {
        // Versions 3 and below end after the flag, so their mixes and automations keep whatever
        // values this object already had.
        dryMix = ri.readFloat();
        wetMix = ri.readFloat();
        if (!m2Automation.read(ri))
          return false;
        if (!densityAutomation.read(ri))
          return false;
        if (!feedbackAutomation.read(ri))
          return false;
        if (!dampingAutomation.read(ri))
          return false;
        if (!dryMixAutomation.read(ri))
          return false;
        if (!wetMixAutomation.read(ri))
          return false;
        for (int i = 0; i < 3; i++) {
          if (!frequencyAutomations[i].read(ri))
            return false;
        }
        for (int i = 0; i < 3; i++) {
          if (!gainAutomations[i].read(ri))
            return false;
        }
      }
    } catch (IOException e) {
      String message = new LongArrayStringDecoder(new long[] { -7781709180335982698L, 896299915668639395L, 2261032531133816577L, -4004468828934385511L, 8568129085846363236L, -8823919181283688820L }).toString() + e;
      System.out.println(message);
      return false;
    }
    // Resets undo baselines to the loaded values so the next edit does not record a stale previous
    // state; room size is not among them. The bands and taps are rebuilt on the next apply.
    previousTime = time;
    for (int i = 0; i < frequencies.length; i++) {
      previousFrequencies[i] = frequencies[i];
    }
    for (int i = 0; i < gains.length; i++) {
      previousGains[i] = gains[i];
    }
    previousDensity = density;
    previousDecay = decay;
    previousTone = tone;
    previousDryMix = dryMix;
    previousWetMix = wetMix;
    // Clears the caches so the loaded frequencies, gains and room size reach the kernels on the
    // next apply.
    invalidateCache();
    return true;
  }

  /**
   * Empties the input delay line and every stage history so no tail from an earlier run leaks in,
   * clears the caches and zeroes the automation snapshots; returns true.
   */
  public boolean startPlay() {
    delayLine.reset();
    inputBuffers.setSize(0);
    outputBuffers.setSize(0);
    combBuffers.setSize(0);
    allpassBuffers.setSize(0);
    allpassBuffers2.setSize(0);
    feedbackBuffers.setSize(0);
    invalidateCache();
    for (int i = 0; i < 3; i++) {
      previousTapGains[i] = 0.0f;
      previousAutomationValues2[i] = 0.0f;
      automationValues[i] = 0.0f;
      automationValues2[i] = 0.0f;
      tapGains[i] = 0.0f;
    }
    return true;
  }

  public void stopPlay() {
  }

  /**
   * True once apply has got past its early exits since startPlay: each such call adds a feedback
   * block, and trimming always leaves at least the newest one.
   */
  public boolean hasData() {
    if (feedbackBuffers.size() > 0) {
      return true;
    }
    return false;
  }

  public void setLanguage(String language) {
    this.language = language;
    translator.load(new LongArrayStringDecoder(new long[] { -7632981728469102635L, -2577331268816960081L }).toString(), language);
  }

  /**
   * Six single automations plus three frequency and three gain automations.
   */
  public int getNumAutomations() {
    return 3 + 3 + 3 + 3;
  }
  
  /**
   * Maps 0..5 to the single automations (4 and 5 via the named constants), 6..8 to band
   * frequencies and 9..11 to band gains, so 10 returns gainAutomations[1]. Negative indices return
   * null, and 12 or more fall outside gainAutomations.
   */
  public Automation getAutomation(int index) {
    if (index >= 3 + 3 + 3) {
      return gainAutomations[index - 6 - 3];
    }
    if (index >= 6) {
      return frequencyAutomations[index - 6];
    }
    switch (index) {
    case 0: return m2Automation;
    case 1: return densityAutomation;
    case 2: return feedbackAutomation;
    case 3: return dampingAutomation;
    case AUTOMATION_DRYMIX: return dryMixAutomation;
    case AUTOMATION_WETMIX: return wetMixAutomation;
    }
    return null;
  }

  // sets delayTimes (in seconds) from the room area plus the m2 automation offset
  public final void updateDelayTimes(float m2Value) {
    // The area time plus m2 is clamped to 1..10000 and its square root gives a length; the taps
    // are that length times 0.8 and divided by 0.8, each over 300. With time 100 and no offset:
    // root 10, taps 8/300 ≈ 0.0267 s and 12.5/300 ≈ 0.0417 s; at the 10000 limit the longer tap is
    // about 0.417 s.
    m2Value = Math.min(10000.0f, Math.max(1.0f, time + m2Value));
    float root = (float) Math.sqrt(m2Value);
    float delay = root / 0.8f;
    float delay2 = (float) Math.sqrt(m2Value) * 0.8f;
    final float speedOfSound = 300.0f;
    delayTimes[0] = delay2 / speedOfSound;
    delayTimes[1] = delay / speedOfSound;
  }
 
  /**
   * Adds the automation offsets, clamps, sorts the bands by frequency, sizes the kernel from
   * roomSize and fills one row per band. computeTaps must follow, since it reads bandOrder,
   * tapCount and tapCoefficients set here.
   */
  private void computeBands(float sampleRate, float userFreqs[], float userGains[]) {
    float actualFreqs[] = new float[3];
    // Reset on each call so the sort starts from user order and bandOrder ends up mapping sorted
    // slot to user band.
    bandOrder = new int[] {0, 1, 2};
    for (int i = 0; i < 3; i++) {
      tapGains[i] = Math.max(-20.0f, Math.min(20.0f, gains[i] + userGains[i]));
      actualFreqs[i] = Math.max(20.0f, Math.min(20000.0f, frequencies[i] + userFreqs[i]));
    }
    // sort bands by frequency
    boolean done = false;
    // Bubble sort over three entries that swaps frequency, gain and origin index together;
    // frequencies 5000, 300, 1500 end as 300, 1500, 5000 with bandOrder 1, 2, 0.
    while (!done) {
      done = true;
      for (int i = 0; i < 2; i++) {
        if (actualFreqs[i] > actualFreqs[i+1]) {
          float freq = actualFreqs[i];
          actualFreqs[i] = actualFreqs[i+1];
          actualFreqs[i+1] = freq;
          float value = tapGains[i];
          tapGains[i] = tapGains[i+1];
          tapGains[i+1] = value;
          int order = bandOrder[i];
          bandOrder[i] = bandOrder[i+1];
          bandOrder[i+1] = order;
          done = false;
        }
      }
    }
    // 4 / (roomSize / sampleRate) equals 4 * sampleRate / roomSize: about 441 at 44100 Hz and room
    // size 400. An even result is bumped by one so the length is always odd.
    tapCount = (int) (4.0f / (roomSize / sampleRate)); // number of taps depends on roomsize
    if ((tapCount % 2) != 1)
      tapCount++;
    if (tapCoefficients == null)
      tapCoefficients = new float[3][tapCount];
    if (tapCoefficients.length != 3)
      tapCoefficients = new float[3][tapCount];
    if (tapCoefficients[0].length != tapCount + 1)
      tapCoefficients = new float[3][tapCount];
    // Edges are midpoints of neighbouring sorted frequencies: with 300, 1500 and 5000 Hz the low
    // row cuts at 900 Hz, the band row spans 900..3250 Hz and the high row starts at 3250 Hz.
    FilterMath.lowPassKernel(tapCoefficients[0], actualFreqs[0] + (actualFreqs[1] - actualFreqs[0]) / 2.0f, sampleRate);
    FilterMath.bandPassKernel(tapCoefficients[1], actualFreqs[0] + (actualFreqs[1] - actualFreqs[0]) / 2.0f, actualFreqs[1] + (actualFreqs[2] - actualFreqs[1]) / 2.0f, sampleRate);
    FilterMath.highPassKernel(tapCoefficients[2], actualFreqs[1] + (actualFreqs[2] - actualFreqs[1]) / 2.0f, sampleRate);
    bandsValid = true;    
  }
  
  /**
   * Recomputes the per-slot gains, then sums the three kernel rows, each scaled by its linear
   * gain, into tapWeights.
   */
  private void computeTaps(float userGains[]) {
    for (int i = 0; i < 3; i++) {
      // Slot i takes the band that sorted into position i; with bandOrder 1, 2, 0, slot 0 gets the
      // gain and offset of band 1.
      tapGains[i] = Math.min(20.0f, Math.max(-20.0f, gains[bandOrder[i]] + userGains[bandOrder[i]]));
    }
    // Reallocated when tapCount changed and zeroed before summing, since the loop below
    // accumulates.
    if (tapWeights == null)
      tapWeights = new float[tapCount];
    if (tapWeights.length != tapCount)
      tapWeights = new float[tapCount];
    for (int i = 0; i < tapCount; i++) {
      tapWeights[i] = 0.0f;
    }
    for (int b = 0; b < 3; b++) {
      // dB to linear
      float linear = (float) Math.pow(10.0, tapGains[b] / 20.0f);
      // 10^(dB/20): 0 dB gives 1, -20 dB gives 0.1 and +20 dB gives 10, so with every gain at 0 dB
      // the weights are the plain sum of the three rows.
      for (int i = 0; i < tapCount; i++) {
        tapWeights[i] += linear * tapCoefficients[b][i];
      }
    }
    tapsValid = true;
  }
  
  /**
   * Processes one block of interleaved samples in place, posSec being the time of its first frame.
   * Each stage appends its output block to its history before the next stage reads it, and the
   * histories are trimmed at the end; returns true.
   */
  public boolean apply(int samples[], int array[], int channels, int whichChannels, float sampleRate, double posSec, double selectBeginSec, double selectEndSec) {
    float m2Value = 0.0f;
    // Seconds per array slot, so slot i sits at posSec + i * dSampleStep; at 44100 Hz stereo slot
    // 88200 lies one second in.
    double dSampleStep = 1.0 / (double) (sampleRate * channels);
    // set up automation positions
    double dPos = posSec;
    if (m2Automation.getIsActive()) {
      m2Value = m2Automation.getValueAt(dPos);
    }
    // m2 is read once at the block start, so both tap delays stay fixed for the whole block.
    updateDelayTimes(m2Value);
    double endSec = selectEndSec;
    double postGapSec = 0.0;
    // Tail length in 25 ms steps until the level falls below 0.001: decay 0.5 needs 10 steps (0.25
    // s), decay 0 one step, and decay 1 uses 0.99, which needs 688 steps (about 17.2 s).
    if (decay < 1.0f) {
      double level = 1.0; // has to drop 60dB
      while (level >= 0.001) {
        postGapSec += 0.025;
        level *= decay;
      }
    } else {
      double level = 1.0; // has to drop 60dB
      while (level >= 0.001) {
        postGapSec += 0.025;
        level *= 0.99; // something that doesn't make it last till death of universe
      }
    }
    float maxDelayTime = Math.max(delayTimes[0], delayTimes[1]);
    // Only the first early exit uses this extended end.
    endSec += postGapSec + maxDelayTime; 
    // init if necessary
    if (!bandsValid) {    
      // Samples frequency and gain automations at the block start for the rebuild.
      for (int i = 0; i < 3; i++) {
        automationValues2[i] = 0.0f;
        if (frequencyAutomations[i].getIsActive()) {
          automationValues2[i] = frequencyAutomations[i].getValueAt(dPos);
        }
        automationValues[i] = 0.0f;
        if (gainAutomations[i].getIsActive()) {
          automationValues[i] = gainAutomations[i].getValueAt(dPos);
        }
      }
      // invalidateCache clears both flags together, so after it the tap rebuild below follows this
      // one.
      computeBands(sampleRate, automationValues2, automationValues);
      for (int i = 0; i < 3; i++) {
        previousAutomationValues2[i] = automationValues2[i];
      }
    } 
    if (!tapsValid) {
      for (int i = 0; i < 3; i++) {
        automationValues[i] = 0.0f;
        if (gainAutomations[i].getIsActive()) {
          automationValues[i] = gainAutomations[i].getValueAt(dPos);
        }
      }
      computeTaps(automationValues);
      for (int i = 0; i < 3; i++) {
        previousTapGains[i] = automationValues[i];
      }
    }
    // early out if nothing to do for this range
    if (selectEndSec >= 0.0 && posSec > endSec) {
      // Blocks starting after the selection end plus tail and longest delay come back untouched,
      // and nothing is added to the delay line or any history.
      return true;
    }
    // Also skips blocks that end, plus one kernel length, before the selection starts; a 441-tap
    // kernel at 44100 Hz adds 0.01 s.
    if (selectBeginSec >= 0.0 && posSec + samples.length * dSampleStep + tapWeights.length / sampleRate < selectBeginSec) {
      return true;
    }
    // feed delay line for the FIR filter
    float summedChannels[] = new float[samples.length];
    float sumLeft = 0.0f;
    float sumRight = 0.0f;
    // The first argument counts blocks: the slots of the longest kernel (room size 50) divided by
    // block length, plus three.
    delayLine.allocate((int) ((float) (int) (4.0f / (50.0f / sampleRate)) * channels / samples.length) + 3, samples.length); 
    delayLine.push(samples);
    // skip back to where the block is first peeked from
    int index = delayLine.available() - 1; 
    // Reading starts tapCount frames before the newest block. With tapCount 441, stereo and
    // 512-slot blocks, -882 becomes slot 142 of the block two before the newest; on the first call
    // after startPlay index goes negative.
    int offset = -tapCount * channels;
    while (offset < 0) {
      offset = offset + samples.length;
      index--;
    }
    // Each discard is paired with a decrement, so the block where reading starts ends at index 0.
    while (index > 0) {
      delayLine.discard();
      index--;
    }
    // convert into left sum and (if available) right sum
    int currentSample = 0;
    // One frame per step; i is the slot of the frame's first channel and also its index in
    // summedChannels.
    for (int i = 0; i < samples.length; i += channels) {
      // set up all values at this "time" once...
      dPos = posSec + i * dSampleStep;
      // find out final gains
      boolean updateNeeded = false;
      // A changed gain offset needs only new weights; a frequency offset that moved past the limit
      // needs new kernels as well.
      boolean bandsNeedUpdate = false;
      // read current gains and check for updates
      for (int b = 0; b < 3; b++) {
        automationValues[b] = 0.0f;
        if (gainAutomations[b].getIsActive()) {
          automationValues[b] = gainAutomations[b].getValueAt(dPos);
        }
        // Exact float comparison, so any change, however small, recomputes tapWeights for this
        // frame.
        if (previousTapGains[b] != automationValues[b]) {
          updateNeeded = true;
        }
      }
      // find out crossover frequencies and check for updates
      for (int b = 0; b < 3; b++) {
        automationValues2[b] = 0.0f;
        if (frequencyAutomations[b].getIsActive()) {
          automationValues2[b] = frequencyAutomations[b].getValueAt(dPos);
        }
        // Ratios in both directions catch moves up and down: base 1000 Hz with offset 0 then 15
        // gives 1.015, above the limit, while 10 gives 1.01 and keeps the kernels.
        float multiplier1 = (frequencies[b] + previousAutomationValues2[b]) / (frequencies[b] + automationValues2[b]);
        float multiplier2 = (frequencies[b] + automationValues2[b]) / (frequencies[b] + previousAutomationValues2[b]);
        final double multiplierLimit = 1.014; // allow one quarter semitone
        if (Math.abs(multiplier1) > multiplierLimit || Math.abs(multiplier2) > multiplierLimit) {
          bandsNeedUpdate = true;
        }
      }
      // update if needed
      if (bandsNeedUpdate) {
        // Rebuilds kernels and weights for this frame's offsets and moves both snapshots to them.
        computeBands(sampleRate, automationValues2, automationValues);
        computeTaps(automationValues);
        for (int b = 0; b < 3; b++) {
          previousAutomationValues2[b] = automationValues2[b];
          previousTapGains[b] = automationValues[b];
        }
      }
      if (updateNeeded) {
        computeTaps(automationValues);
        for (int b = 0; b < 3; b++) {
          previousTapGains[b] = automationValues[b];
        }
      }
      // advance to next array index when needed (input block)
      if (offset >= samples.length) {
        // Moves the window start into the next stored block.
        index++;
        offset = 0;
      }
      int currentIndex = index;
      int currentOffset = offset;
      int input[] = null;
      // input stays null while the read position lies before the oldest stored block, so those
      // taps add silence; this happens in the first blocks after startPlay.
      if (index >= 0 && index < delayLine.available()) {
        input = delayLine.peek(index);
      }
      float tapValue = 0.0f;
      sumLeft = 0.0f;
      sumRight = 0.0f;
      // reverse FIR filter
      for (int t = 0; t < tapCount; t++) {
        // advance to next array index when needed (input block loop)
        if (currentOffset >= samples.length) { 
          // Crosses into the next stored block; an index still negative leaves input null.
          currentIndex++;
          currentOffset = 0;
          if (currentIndex >= 0) {
            input = delayLine.peek(currentIndex);
          }
        }
        // Only the first two channels are filtered; with more channels the remaining slots of
        // summedChannels stay zero.
        if (input != null) {
          tapValue = input[currentOffset] * tapWeights[t];
          sumLeft += tapValue;
          if (channels > 1) {
            tapValue = input[currentOffset+1] * tapWeights[t];
            sumRight += tapValue;
          }
        }
        currentOffset += channels;
      }
      // clip if needed
      summedChannels[currentSample] = Math.max(Math.min(sumLeft, 2.1474836E9f), -2.1474836E9f);
      // Sums are clamped to about the 32-bit int range before storage.
      if (channels > 1) {
        summedChannels[currentSample+1] = Math.max(Math.min(sumRight, 2.1474836E9f), -2.1474836E9f);
      }
      // update position
      currentSample += channels;
      // Each output frame is built from the tapCount input frames just before it.
      offset += channels;
    }
    // The FIR output becomes the newest block the delay taps read from.
    inputBuffers.add(summedChannels);
    // end of FIR calc. 
    // 
    // (re-)calculate delay positions
    float delayOut[] = new float[samples.length];
    // Each tap's delay becomes a block index and offset counted back from the newest FIR block:
    // 2352 slots with 1024-slot blocks gives offset 720 in the block three before the newest.
    int delaySamples[] = new int[2];
    int currentDelayIndices[] = new int[2];
    int currentDelayOffsets[] = new int[2];
    for (int c = 0; c < 2; c++) {
      delaySamples[c] = (int) (delayTimes[c] * sampleRate * channels);
      currentDelayIndices[c] = inputBuffers.size() - 1;
      while (delaySamples[c] > 0 && delaySamples[c] % channels != 0) {
        delaySamples[c]--;
      }
      delaySamples[c] = Math.max(delaySamples[c], 0);
      currentDelayOffsets[c] = -delaySamples[c];
      while (currentDelayOffsets[c] < 0) {
        currentDelayOffsets[c] += delayOut.length;
        currentDelayIndices[c]--;
      }
    }
    // find oldest buffer needed to cover all delay times
    int minBufferIndex = Math.min(currentDelayIndices[0], currentDelayIndices[1]);
    // Drops leading blocks until the older tap's block is at index 0, shifting both tap indices to
    // match; a negative tap index drops nothing.
    while (minBufferIndex > 0) {
      inputBuffers.remove(0);
      currentDelayIndices[1]--;
      currentDelayIndices[0]--;
      minBufferIndex = Math.min(currentDelayIndices[0], currentDelayIndices[1]);
    }
    // delay loop
    float finalDensity, densityMod, finalDecay, decayMod;
    // Output frame is the first tap times density plus the second tap times density times decay,
    // all with automation offsets.
    for (int i = 0; i < summedChannels.length; i += channels) {
      dPos = posSec + i * dSampleStep;
      densityMod = 0.0f;
      if (densityAutomation.getIsActive()) {
        densityMod = densityAutomation.getValueAt(dPos) * 0.01f;
      }
      decayMod = 0.0f;
      if (feedbackAutomation.getIsActive()) {
        decayMod = feedbackAutomation.getValueAt(dPos) * 0.01f;
      }
      finalDensity = Math.min(1.0f,  Math.max(0.0f, density + densityMod));
      finalDecay = Math.min(1.0f,  Math.max(0.0f, decay + decayMod));
      float feeding = 0.0f;
      if (channels > 1) {
        sumRight = 0.0f;
      }
      float multiplier = finalDensity;
      for (int c = 0; c < 2; c++) {
        // A tap still pointing before the oldest stored block adds nothing, until enough blocks
        // have passed to cover its delay.
        if (currentDelayIndices[c] >= 0) {
          float[] buffer = (float[]) inputBuffers.get(currentDelayIndices[c]);
          feeding += buffer[currentDelayOffsets[c]] * multiplier;
          if (channels > 1) {
            sumRight += buffer[currentDelayOffsets[c] + 1] * multiplier;
          }
        }
        currentDelayOffsets[c] += channels;
        if (currentDelayOffsets[c] >= samples.length) {
          currentDelayIndices[c]++;
          currentDelayOffsets[c] = 0;
        }
        // With density 0.5 and decay 0.5 the taps are weighted 0.5 and 0.25.
        multiplier *= finalDecay;
      }
      // clip
      delayOut[i] = (int) Math.min(Math.max(feeding, -2.1474836E9f), 2.1474836E9f);
      if (channels > 1) {
        delayOut[i+1] = (int) Math.min(Math.max(sumRight, -2.1474836E9f), 2.1474836E9f);
      }
    }
    outputBuffers.add(delayOut);
    // comb
    float combOut[] = new float[samples.length];
    // Added before the loop so that, when the delay is shorter than a block, the newest history
    // entry is this array and its already-filled slots can be read back.
    combBuffers.add(combOut);
    int currentBufInd = outputBuffers.size() - 1;
    int combDelay;
    // About 7 ms: 0.007 * 44100 gives 308 frames before FilterMath.adjustDelay, and the result
    // times channels is the slot distance.
    for (combDelay = FilterMath.adjustDelay((int) (0.007f * sampleRate)) * channels; combDelay > 0 && combDelay % channels != 0; combDelay--) {
    }
    // Walks back whole blocks to turn the slot distance into a block index and offset, as for the
    // delay taps.
    int currentBufOffsets = -Math.max(combDelay, 0);
    while (currentBufOffsets < 0) {
      currentBufOffsets += delayOut.length;
      currentBufInd--;
    }
    // Oldest block the comb stage reads, kept when the histories are trimmed.
    int inputBufInd = currentBufInd;
    for (int i = 0; i < summedChannels.length; i += channels) {
      dPos = posSec + i * dSampleStep;
      decayMod = 0.0f;
      if (feedbackAutomation.getIsActive()) {
        decayMod = feedbackAutomation.getValueAt(dPos) * 0.01f;
      }
      finalDecay = Math.min(1.0f,  Math.max(0.0f, decay + decayMod));
      if (currentBufOffsets >= samples.length) {
        currentBufInd++;
        currentBufOffsets = 0;
      }
      if (currentBufInd >= 0) {
        float[] buf2 = (float[]) outputBuffers.get(currentBufInd);
        float[] buf3 = (float[]) combBuffers.get(currentBufInd);
        // y = g*x[n] + x[n-D] - g*y[n-D], with x the delay output history, y the comb history and
        // g the automated decay.
        combOut[i] = finalDecay * delayOut[i] + buf2[currentBufOffsets] - finalDecay * buf3[currentBufOffsets];
        if (channels > 1) {
          combOut[i+1] = finalDecay * delayOut[i+1] + buf2[currentBufOffsets+1] - finalDecay * buf3[currentBufOffsets+1];
        }
      } else {
        // Until the history reaches back D slots the stage passes its input through unchanged.
        combOut[i] = delayOut[i]; 
        if (channels > 1) {
          combOut[i+1] = delayOut[i+1];
        }
      }
      currentBufOffsets += channels;
    }
    // allpass 1
    float allpassOut[] = new float[samples.length];
    // Same recurrence over the comb output with about a 3 ms delay, 132 frames at 44100 Hz before
    // adjustDelay.
    allpassBuffers.add(allpassOut);
    currentBufInd = combBuffers.size() - 1;
    int allpassDelay;
    for (allpassDelay = FilterMath.adjustDelay((int) (0.003f * sampleRate)) * channels; allpassDelay > 0 && allpassDelay % channels != 0; allpassDelay--) {
    }
    currentBufOffsets = -Math.max(allpassDelay, 0);
    while (currentBufOffsets < 0) {
      currentBufOffsets += combOut.length;
      currentBufInd--;
    }
    // Oldest block still read by the comb or first allpass stage, used for trimming at the end.
    int combRemoveCount = Math.min(currentBufInd, inputBufInd);
    int allpassStartInd = currentBufInd;
    for (int i = 0; i < summedChannels.length; i += channels) {
      dPos = posSec + i * dSampleStep;
      decayMod = 0.0f;
      if (feedbackAutomation.getIsActive()) {
        decayMod = feedbackAutomation.getValueAt(dPos) * 0.01f;
      }
      finalDecay = Math.min(1.0f,  Math.max(0.0f, decay + decayMod));
      if (currentBufOffsets >= samples.length) {
        currentBufInd++;
        currentBufOffsets = 0;
      }
      if (currentBufInd >= 0) {
        float[] buf2 = (float[]) combBuffers.get(currentBufInd);
        float[] buf3 = (float[]) allpassBuffers.get(currentBufInd);
        allpassOut[i] = finalDecay * combOut[i] + buf2[currentBufOffsets] - finalDecay * buf3[currentBufOffsets];
        if (channels > 1) {
          allpassOut[i+1] = finalDecay * combOut[i+1] + buf2[currentBufOffsets+1] - finalDecay * buf3[currentBufOffsets+1];
        }
      } else {
        allpassOut[i] = combOut[i]; 
        if (channels > 1) {
          allpassOut[i+1] = combOut[i+1];
        }
      }
      currentBufOffsets += channels;
    }
    // allpass 2
    float allpass2Out[] = new float[samples.length];
    allpassBuffers2.add(allpass2Out);
    // The histories are kept the same length, so the comb history's size also gives the newest
    // index here.
    currentBufInd = combBuffers.size() - 1;
    int allpass2Delay;
    for (allpass2Delay = FilterMath.adjustDelay((int) (0.003f * sampleRate)) * channels; allpass2Delay > 0 && allpass2Delay % channels != 0; allpass2Delay--) {
    }
    currentBufOffsets = -Math.max(allpass2Delay, 0);
    while (currentBufOffsets < 0) {
      currentBufOffsets += allpass2Out.length;
      currentBufInd--;
    }
    int allpassRemoveCount = Math.min(currentBufInd, allpassStartInd);
    for (int i = 0; i < summedChannels.length; i += channels) {
      dPos = posSec + i * dSampleStep;
      decayMod = 0.0f;
      if (feedbackAutomation.getIsActive()) {
        decayMod = feedbackAutomation.getValueAt(dPos) * 0.01f;
      }
      finalDecay = Math.min(1.0f,  Math.max(0.0f, decay + decayMod));
      if (currentBufOffsets >= summedChannels.length) {
        currentBufInd++;
        currentBufOffsets = 0;
      }
      if (currentBufInd >= 0) {
        float[] buf2 = (float[]) allpassBuffers.get(currentBufInd);
        float[] buf3 = (float[]) allpassBuffers2.get(currentBufInd);
        allpass2Out[i] = finalDecay * allpassOut[i] + buf2[currentBufOffsets] - finalDecay * buf3[currentBufOffsets];
        if (channels > 1) {
          allpass2Out[i+1] = finalDecay * allpassOut[i+1] + buf2[currentBufOffsets+1] - finalDecay * buf3[currentBufOffsets+1];
        }
      } else {
        allpass2Out[i] = allpassOut[i];
        if (channels > 1) {
          allpass2Out[i+1] = allpassOut[i+1];
        }
      }
      currentBufOffsets += channels;
    }
    // feedback loop and final mix
    float feedbackOut[] = new float[samples.length];
    // Final stage: the same recurrence, with its output history serving as the feedback path,
    // followed by the dry and wet mix.
    feedbackBuffers.add(feedbackOut);
    currentBufInd = allpassBuffers.size() - 1;
    final float FB_MOD = 0.010500001f; 
    dPos = posSec;
    // Damping is read once at the block start, so the feedback delay is fixed for the block.
    float dampingMod = 0.0f;
    if (dampingAutomation.getIsActive()) {
      dampingMod = dampingAutomation.getValueAt(dPos);
    }
    final float MAX_DAMPING = 100.0f;
    float damping = Math.max(-MAX_DAMPING, Math.min(MAX_DAMPING, tone + dampingMod));
    int feedbackDelay;
    // Delay in seconds is 0.0105 - 0.0025 * damping / 100: damping 0 gives 0.0105 s, 100 gives
    // 0.008 s and -100 gives 0.013 s, before FilterMath.adjustDelay.
    for (feedbackDelay = FilterMath.adjustDelay((int) ((FB_MOD - 0.005f * (damping * 0.01f) / 2.0f) * sampleRate)) * channels; feedbackDelay > 0 && feedbackDelay % channels != 0; feedbackDelay--) {
    }
    currentBufOffsets = -Math.max(feedbackDelay, 0);
    while (currentBufOffsets < 0) {
      currentBufOffsets += allpassOut.length;
      currentBufInd--;
    }
    // Every stage history is trimmed by the same count, up to the oldest block any stage still
    // reads, so the histories keep the same length and one index addresses the same block in each.
    allpassRemoveCount = Math.min(currentBufInd, Math.min(allpassRemoveCount, combRemoveCount));
    int allpass2RemoveCount = allpassRemoveCount;
    combRemoveCount = allpassRemoveCount;
    int feedbackRemoveCount = allpassRemoveCount;
    // fade length in seconds at the selection borders
    final double MARGIN = 0.05;
    // whichChannels: 0 both, 1 left, 2 right
    for (int i = 0; i < samples.length; i += channels) {
      // Reads dry, wet and decay offsets per frame; the selection fades use the same frame time.
      dPos = posSec + i * dSampleStep;
      float dryMod = 0.0f;
      if (dryMixAutomation.getIsActive()) {
        dryMod = dryMixAutomation.getValueAt(dPos) * 0.01f;
      }
      float wetMod = 0.0f;
      if (wetMixAutomation.getIsActive()) {
        wetMod = wetMixAutomation.getValueAt(dPos) * 0.01f;
      }
      decayMod = 0.0f;
      if (feedbackAutomation.getIsActive()) {
        decayMod = feedbackAutomation.getValueAt(dPos) * 0.01f;
      }
      // Each level adds its percent offset and clamps to 0..1, so wetMix 1 with a -30 automation
      // gives 0.7.
      float finalDryMix = Math.min(1.0f,  Math.max(0.0f, dryMix + dryMod));
      float finalWetMix = Math.min(1.0f,  Math.max(0.0f, wetMix + wetMod));
      finalDecay = Math.min(1.0f,  Math.max(0.0f, decay + decayMod));
      if (currentBufOffsets >= samples.length) {
        currentBufInd++;
        currentBufOffsets = 0;
      }
      if (currentBufInd >= 0) {
        float[] buf2 = (float[]) allpassBuffers.get(currentBufInd);
        float[] buf3 = (float[]) feedbackBuffers.get(currentBufInd);
        // Delayed input comes from allpassBuffers and delayed output from this stage's own
        // history; the result goes into feedbackOut whether or not it is written to samples.
        float wetValue = finalDecay * allpass2Out[i] + buf2[currentBufOffsets] - finalDecay * buf3[currentBufOffsets];
        feedbackOut[i] = wetValue;
        float newSampleValue = wetValue * finalWetMix + samples[i] * finalDryMix;
        // The left or only channel is written when selected and the frame is at or after
        // selectBeginSec; frames at or after a non-negative selectEndSec keep their input.
        if ((channels < 2 || whichChannels == 0 || whichChannels == 1) && !(dPos < selectBeginSec)) {
          if (dPos < selectBeginSec + MARGIN) {
            // Linear fade-in over MARGIN: 25 ms into the selection fi is 0.5, so the frame is half
            // input and half processed.
            double fi = (dPos - selectBeginSec) / MARGIN;
            samples[i] = (int) Math.min(Math.max((1.0 - fi) * samples[i] + fi * newSampleValue, -2147483648.0), 2147483647.0);
          } else if (dPos < selectEndSec - MARGIN || selectEndSec < 0.0) {
            samples[i] = (int) Math.min(Math.max(newSampleValue, -2.1474836E9f), 2.1474836E9f);
          } else if (dPos < selectEndSec) {
            // The fade-out mirrors the fade-in over the last MARGIN before selectEndSec.
            double fi = (selectEndSec - dPos) / MARGIN;
            samples[i] = (int) Math.min(Math.max((1.0 - fi) * samples[i] + fi * newSampleValue, -2147483648.0), 2147483647.0);
          }
        }
        // The right value is computed only when that channel is selected; otherwise its
        // feedbackOut slot stays zero and later blocks read zero from it.
        if (channels > 1 && (whichChannels == 0 || whichChannels == 2)) {
          float wetValue2 = finalDecay * allpass2Out[i+1] + buf2[currentBufOffsets+1] - finalDecay * buf3[currentBufOffsets+1];
          feedbackOut[i+1] = wetValue2;
          newSampleValue = wetValue2 * finalWetMix + samples[i+1] * finalDryMix;
          if (!(dPos < selectBeginSec)) {
            if (dPos < selectBeginSec + MARGIN) {
              double fi = (dPos - selectBeginSec) / MARGIN;
              samples[i+1] = (int) Math.min(Math.max((1.0 - fi) * samples[i+1] + fi * newSampleValue, -2147483648.0), 2147483647.0);
            } else if (dPos < selectEndSec - MARGIN || selectEndSec < 0.0) {
              samples[i+1] = (int) Math.min(Math.max(newSampleValue, -2.1474836E9f), 2.1474836E9f);
            } else if (dPos < selectEndSec) {
              double fi = (selectEndSec - dPos) / MARGIN;
              samples[i+1] = (int) Math.min(Math.max((1.0 - fi) * samples[i+1] + fi * newSampleValue, -2147483648.0), 2147483647.0);
            }
          }
        }
      } else {
        // Without history the wet value is the second allpass output itself.
        float wetValue = allpass2Out[i];
        feedbackOut[i] = wetValue;
        float newSampleValue = wetValue * finalWetMix + samples[i] * finalDryMix;
        if ((channels < 2 || whichChannels == 0 || whichChannels == 1) && !(dPos < selectBeginSec)) {
          if (dPos < selectBeginSec + MARGIN) {
            double fi = (dPos - selectBeginSec) / MARGIN;
            samples[i] = (int) Math.min(Math.max((1.0 - fi) * samples[i] + fi * newSampleValue, -2147483648.0), 2147483647.0);
          } else if (dPos < selectEndSec - MARGIN || selectEndSec < 0.0) {
            samples[i] = (int) Math.min(Math.max(newSampleValue, -2.1474836E9f), 2.1474836E9f);
          } else if (dPos < selectEndSec) {
            double fi = (selectEndSec - dPos) / MARGIN;
            samples[i] = (int) Math.min(Math.max((1.0 - fi) * samples[i] + fi * newSampleValue, -2147483648.0), 2147483647.0);
          }
        }
        if (channels > 1 && (whichChannels == 0 || whichChannels == 2)) {
          float wetValue2 = allpass2Out[i+1];
          feedbackOut[i+1] = wetValue2;
          newSampleValue = wetValue2 * finalWetMix + samples[i+1] * finalDryMix;
          if (!(dPos < selectBeginSec)) {
            if (dPos < selectBeginSec + MARGIN) {
              double fi = (dPos - selectBeginSec) / MARGIN;
              samples[i+1] = (int) Math.min(Math.max((1.0 - fi) * samples[i+1] + fi * newSampleValue, -2147483648.0), 2147483647.0);
            } else if (dPos < selectEndSec - MARGIN || selectEndSec < 0.0) {
              samples[i+1] = (int) Math.min(Math.max(newSampleValue, -2.1474836E9f), 2.1474836E9f);
            } else if (dPos < selectEndSec) {
              double fi = (selectEndSec - dPos) / MARGIN;
              samples[i+1] = (int) Math.min(Math.max((1.0 - fi) * samples[i+1] + fi * newSampleValue, -2147483648.0), 2147483647.0);
            }
          }
        }
      }
      currentBufOffsets += channels;
    }
    // remove old buffers
    while (combRemoveCount > 0) {
      // outputBuffers is trimmed with combBuffers because the comb stage reads both at one index;
      // every count was made equal above.
      outputBuffers.remove(0);
      combBuffers.remove(0);
      combRemoveCount--;
    }
    while (allpassRemoveCount > 0) {
      allpassBuffers.remove(0);
      allpassRemoveCount--;
    }
    while (allpass2RemoveCount > 0) {
      allpassBuffers2.remove(0);
      allpass2RemoveCount--;
    }
    while (feedbackRemoveCount > 0) {
      feedbackBuffers.remove(0);
      feedbackRemoveCount--;
    }
    return true;
  }

}
