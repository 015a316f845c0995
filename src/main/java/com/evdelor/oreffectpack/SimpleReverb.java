/*
 * Reverberates blocks of interleaved mono or stereo int samples in place, one apply call per
 * block. apply runs each block through a chain of steps. First comes a convolution with two
 * kernels weighted by density, then a delay set by room size with gain, then three recursive
 * all-pass style stages whose feedback follows decay. A final recursive stage has a delay that
 * follows pan, and its output is mixed wet and dry with fades around the start and end times. Each
 * stage keeps earlier blocks in its own Vector, trimmed on every call, and startPlay empties them
 * all. Setters clamp values and fire undo events, while writeObject and readObject store the
 * parameters and the seven automations in a fixed order.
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

public class SimpleReverb extends Undo implements AutomationOwnerInterface, EffectInterface {
  float roomSize = 0.05f;//              0.001-0.5 Seconds
  float outputGain = 0.75f;//           0-1     Volume
  float decay = 1.0f;//                 0-1     Seconds
  float pan = 0.0f;//                   -1-1    Pan
  /**
   * Range 0-1. At 0.5 apply weights both filter kernels equally; higher values favour the coeffA
   * kernel and lower values the coeffB kernel.
   */
  float density = 0.5f;
  float dryMix = 1.0f;
  float wetMix = 1.0f;
  private Automation sizeAutomation;//  -500-500  ms Relative
  private Automation gainAutomation;//  -100-100  % Relative
  private Automation decayAutomation;// -1000-1000 ms Relative
  private Automation panAutomation;//   -100-100  % Relative
  private Automation densityAutomation;//   -100-100  % Relative
  private Automation dryMixAutomation;
  private Automation wetMixAutomation;
  /**
   * Indexes of the dry and wet mix automations in getAutomation; indexes 0 to 4 have no constants
   * and appear as plain numbers.
   */
  public final static byte AUTOMATION_DRYMIX = 5;
  public final static byte AUTOMATION_WETMIX = 6;
  //transient attributes
  private transient float[] coeffA=null;
  private transient float[] coeffB=null;
  private transient int delayLength=0;//Measured in frames!!!
  private transient boolean initialized=false;
  /**
   * Raw input blocks as passed to apply; stage 1 reads the last delayLength frames from here,
   * crossing into the previous block when needed.
   */
  private transient IntRingBuffer sampleHistory=new IntRingBuffer();
  /**
   * Each stage list holds float[] blocks as long as the input, one added per apply call, oldest at
   * index 0. Later stages address them by block index and offset, so every call must pass blocks
   * of the same length.
   */
  private transient Vector stage1Buffers=new Vector(0);
  private transient Vector stage2Buffers=new Vector(0);
  private transient Vector stage3Buffers=new Vector(0);
  private transient Vector stage4Buffers=new Vector(0);
  private transient Vector stage5Buffers=new Vector(0);
  private transient Vector outputBuffers=new Vector(0);
  /**
   * Value at the last undoable change. Setters compare against it to decide whether to fire an
   * undo event, and readObject resets all of these to the loaded values.
   */
  private transient float lastRoomSize;
  private transient float lastOutputGain;
  private transient float lastDecay;
  private transient float lastPan;
  private transient float lastDensity;
  private transient float lastDryMix;
  private transient float lastWetMix;
  private transient String language;
  transient Translator localizer;
  /**
   * ln(0.001) sets the level, -60 dB, that the feedback in apply reaches after decay seconds.
   */
  private final static double LN_10=Math.log(10);
  private final static double LN_MIN_GAIN=Math.log(0.001);

  /**
   * Copies the defaults into the last* fields so the first undoable setter compares against them.
   * The localizer is loaded before the automations are built, since each title is translated
   * through it.
   */
  public SimpleReverb() {
    super();
    lastRoomSize=roomSize;
    lastOutputGain=outputGain;
    lastDecay=decay;
    lastPan=pan;
    lastDensity=density;
    lastDryMix=dryMix;
    lastWetMix=wetMix;
    language=new LongArrayStringDecoder(new long[] { -6481627138822383546L,
                                                  -4387448050672060813L, }).
        toString();
    localizer=new Translator();
    localizer.load(new LongArrayStringDecoder(new long[] { 6718135343172724805L,
                                                    -8347293406494087874L,
                                                    -6615548201776226662L,}).
                toString(), language);
    sizeAutomation=new Automation();
    sizeAutomation.setTitle(localizer.translate(new LongArrayStringDecoder(new long[] {
        3938449099094787665L, -5423160129902954319L, -8530443762626472305L}).toString()));
    // Automation values are offsets added to the base parameter; apply scales ms ranges by 0.001
    // to seconds and % ranges by 0.01 to a fraction.
    sizeAutomation.setMinimum(-500f);
    sizeAutomation.setMaximum(500f);
    sizeAutomation.setDisplayLabel("ms");
    sizeAutomation.setDisplayDecimals(0);
    gainAutomation=new Automation();
    gainAutomation.setTitle(localizer.translate(new LongArrayStringDecoder(new long[] {
        -4838050945920798598L, 5747910170326615670L, 6828297516106883108L,
        5881213507999835543L}).toString()));
    gainAutomation.setMinimum(-100f);
    gainAutomation.setMaximum(100f);
    gainAutomation.setDisplayLabel("%");
    gainAutomation.setDisplayDecimals(0);
    decayAutomation=new Automation();
    decayAutomation.setTitle(localizer.translate(new LongArrayStringDecoder(new long[] {
        -3745735147815780282L, -7658562918417995473L, -8716680647292948318L})
                                        .toString()));
    decayAutomation.setMinimum(-1000f);
    decayAutomation.setMaximum(1000f);
    decayAutomation.setDisplayLabel("ms");
    decayAutomation.setDisplayDecimals(0);
    panAutomation=new Automation();
    panAutomation.setTitle(localizer.translate(new LongArrayStringDecoder(new long[] {
        -4973914420450480690L, 6021978507036994678L, 2852542595239620451L,
        6075392444473739916L}).toString()));
    panAutomation.setMinimum(-100f);
    panAutomation.setMaximum(100f);
    panAutomation.setDisplayLabel("%");
    panAutomation.setDisplayDecimals(0);
    densityAutomation=new Automation();
    densityAutomation.setTitle(localizer.translate(new LongArrayStringDecoder(new long[] {
        2943424399497539034L, -3891856577281373032L, 2744433922310903052L,
        1177143259645232094L}).toString()));
    densityAutomation.setMinimum(-100f);
    densityAutomation.setMaximum(100f);
    densityAutomation.setDisplayLabel("%");
    densityAutomation.setDisplayDecimals(0);
    dryMixAutomation=new Automation();
    dryMixAutomation.setTitle(localizer.translate(new LongArrayStringDecoder(new long[] {
      9034513106995050075L, -5073330487352237404L, -5828196307010865277L}).toString()));
    dryMixAutomation.setMinimum(-100f);
    dryMixAutomation.setMaximum(100f);
    dryMixAutomation.setDisplayLabel("%");
    dryMixAutomation.setDisplayDecimals(0);
    wetMixAutomation=new Automation();
    wetMixAutomation.setTitle(localizer.translate(new LongArrayStringDecoder(new long[] {
      181156500151055412L, -9127717109771583858L, -6011104597248935609L}).toString()));
    wetMixAutomation.setMinimum(-100f);
    wetMixAutomation.setMaximum(100f);
    wetMixAutomation.setDisplayLabel("%");
    wetMixAutomation.setDisplayDecimals(0);
  }

  /**
   * Out-of-range input is reported on standard output and then clamped, so 0.8 becomes 0.5. When
   * the value changes and allowUndo is set, the field holds the previous undoable value while
   * fireUndoEvent runs, then takes the new one. lastRoomSize moves only on undoable calls: after
   * an undoable 0.1, a plain 0.2 and an undoable 0.3, the event fires with roomSize back at 0.1.
   */
  public final void setRoomSize(float pRoomSize, boolean allowUndo) {
    if(pRoomSize<0.001f||pRoomSize>0.5f) {
      System.out.println(new LongArrayStringDecoder(new long[] { -6467708645018901838L,
        -7118348746901934523L, 2910556479389175751L, -1682053373480657068L,
        6843923302594056376L, -9012110219150886233L, 6439349359356997330L,
        -1990850164308254012L}).toString());
    }
    float d=Math.max(0.001f, Math.min(0.5f, pRoomSize));
    if(d!=lastRoomSize&&allowUndo) {
      roomSize=lastRoomSize;
      fireUndoEvent(new UndoEvent(this, localizer.translate(new LongArrayStringDecoder(
        new long[] { 8512387255486903546L, -3683433795756860597L,
        -517668699480435934L, 3881031526609972557L}).toString())));
      lastRoomSize=d;
    }
    roomSize=d;
  }

  /**
   * Same clamp-and-undo pattern as setRoomSize over 0 to 1. apply adds the gain automation offset
   * to this value and clamps again for each frame.
   */
  public final void setOutputGain(float pOutputGain, boolean allowUndo) {
    if(pOutputGain<0.0f||pOutputGain>1.0f) {
      System.out.println(new LongArrayStringDecoder(new long[] { 477098869296697621L,
        -3071061796479287059L, -506830825226379047L, 4671344300468840183L,
        -6144753763818746183L, 5358922988587238005L, 1188663034945195792L,
        -7276476833111320099L, 6120781576824586892L}).toString());
    }
    float d=Math.max(0.0f, Math.min(1.0f, pOutputGain));
    if(d!=lastOutputGain&&allowUndo) {
      outputGain=lastOutputGain;
      fireUndoEvent(new UndoEvent(this, localizer.translate(new LongArrayStringDecoder(
        new long[] { 562370098934812953L, -2749472880425890767L,
        1428740150330901126L, 495331535448927249L}).toString())));
      lastOutputGain=d;
    }
    outputGain=d;
  }

  /**
   * Clamped to 0-1 like the others. At 0 the feedback formula in apply divides by zero, which
   * gives negative infinity and a feedback of 0, so each all-pass stage becomes a plain delay.
   */
  public final void setDecay(float pDecay, boolean allowUndo) {
    if(pDecay<0.0f||pDecay>1.0f) {
      System.out.println(new LongArrayStringDecoder(new long[] { -4291355165409755133L,
        -3677492411030933598L, 5751793482981354444L, -9086828522963969054L,
        -9096693980045299813L, 2083962129416831312L, 3690908581258399236L,
        141729637607850528L}).toString());
    }
    float d=Math.max(0.0f, Math.min(1.0f, pDecay));
    if(d!=lastDecay&&allowUndo) {
      decay=lastDecay;
      fireUndoEvent(new UndoEvent(this, localizer.translate(new LongArrayStringDecoder(
        new long[] { 556136035210648000L, 4603813534993150214L,
        -5129329467978102307L, -4551254508384745745L}).toString())));
      lastDecay=d;
    }
    decay=d;
  }

  /**
   * Clamped to -1..1. apply turns it into the final stage's delay, from 13 ms at -1 to 8 ms at 1.
   */
  public final void setPan(float pPan, boolean allowUndo) {
    if(pPan<-1.0f||pPan>1.0f) {
      System.out.println(new LongArrayStringDecoder(new long[] { -3362947653285592247L,
        -3236692606018026852L, -4988155205972773072L, -2763906754490664410L,
        -6937314182599845341L, 3121390514639984270L, 6928803712665791002L,
        2466112985868554481L, 7824948583377734229L}).toString());
    }
    float d=Math.max(-1.0f, Math.min(1.0f, pPan));
    if(d!=lastPan&&allowUndo) {
      pan=lastPan;
      fireUndoEvent(new UndoEvent(this, localizer.translate(new LongArrayStringDecoder(
        new long[] { -6595258990041743073L, 4044426112191981880L,
        3113416772199002846L, 8062178697315346700L}).toString())));
      lastPan=d;
    }
    pan=d;
  }

  /**
   * Clamped to 0-1 with the same undo handling as setRoomSize; the density field notes how apply
   * weights the kernels with it.
   */
  public final void setDensity(float pDensity, boolean allowUndo) {
    if(pDensity<0.0f||pDensity>1.0f) {
      System.out.println(new LongArrayStringDecoder(new long[] { 2388094961752746952L,
        -6645576339605263761L, -2022134975176488930L, 1981629154849010502L,
        148667699395424354L, -1917273411059063229L, -2879811226257742966L,
        2694134646519847368L, -4211913671131552217L}).toString());
    }
    float d=Math.max(0.0f, Math.min(1.0f, pDensity));
    if(d!=lastDensity&&allowUndo) {
      density=lastDensity;
      fireUndoEvent(new UndoEvent(this, localizer.translate(new LongArrayStringDecoder(
        new long[] { 9187803766882901549L, 3993759519960054746L,
        4082688849449819011L, 5662914270253923596L}).toString())));
      lastDensity=d;
    }
    density=d;
  }
  /**
   * min and max are taken in the other order here, which gives the same 0-1 result; the undo
   * handling matches setRoomSize.
   */
  public void setDryMix(float pDryMix, boolean allowUndo) {
    if(pDryMix<0.0f||pDryMix>1.0f) {
      System.out.println(new LongArrayStringDecoder(new long[] { 8714250679801543535L,
        877532479905271952L, 439885663630282252L, -2641593681601857479L,
        6589203041470857395L, 8403798430873444581L, 8464972068523012890L,
        -6405092552952448612L}).toString());
    }
    float d=Math.min(1.0f, Math.max(0.0f, pDryMix));
    if(d!=lastDryMix&&allowUndo) {
      dryMix=lastDryMix;
      fireUndoEvent(new UndoEvent(this, localizer.translate(new LongArrayStringDecoder(
        new long[] { 5142679593558286909L, 8036250410631480603L,
        -9061625893807900931L, 7843558678280761905L}).toString())));
      lastDryMix=d;
    }
    dryMix=d;
  }
  /**
   * The wet level multiplies the final stage output before the dry signal is added in apply.
   */
  public void setWetMix(float pWetMix, boolean allowUndo) {
    if(pWetMix<0.0f||pWetMix>1.0f) {
      System.out.println(new LongArrayStringDecoder(new long[] { 2910907738949363868L,
        -3684979956360031046L, 6032821041503579848L, 7016613769127489029L,
        4272196237838476420L, 7114146872242135731L, -7681888907110736180L,
        3716787651441383762L}).toString());
    }
    float d=Math.min(1.0f, Math.max(0.0f, pWetMix));
    if(d!=lastWetMix&&allowUndo) {
      wetMix=lastWetMix;
      fireUndoEvent(new UndoEvent(this,localizer.translate(new LongArrayStringDecoder(
        new long[] {  173498798233271949L, 6148032658061838192L,
        -615574790449407158L, -6615488872667220513L}).toString())));
      lastWetMix=d;
    }
    wetMix=d;
  }

  /**
   * apply never reads sideChain, so this reports false.
   */
  public boolean allowsSideChaining() {
    return false;
  }

  /**
   * Writes this object into the specified stream using the provided
   * implementation of WriteInterface.
   * @param writeInterface WriteInterface
   * @return boolean true if successful
   */
  public boolean writeObject(WriteInterface writeInterface) {
    try {
      // The leading float is a format version. readObject reads the mix levels and automations
      // only when it is above 3, so data written here with 9 always carries them.
      writeInterface.writeFloat(9.0f);
      writeInterface.writeFloat(roomSize);
      writeInterface.writeFloat(outputGain);
      writeInterface.writeFloat(decay);
      writeInterface.writeFloat(pan);
      // decay takes a second slot. readObject reads the same two slots and keeps the second, so
      // both methods must change together.
      writeInterface.writeFloat(decay);
      writeInterface.writeFloat(density);
      writeInterface.writeFloat(dryMix);
      writeInterface.writeFloat(wetMix);
      // Automations follow in getAutomation index order. Writing stops at the first save that
      // reports failure, which leaves the stream partly written.
      if(!sizeAutomation.save(writeInterface)) {
        return false;
      }
      if(!gainAutomation.save(writeInterface)) {
        return false;
      }
      if(!decayAutomation.save(writeInterface)) {
        return false;
      }
      if(!panAutomation.save(writeInterface)) {
        return false;
      }
      if(!densityAutomation.save(writeInterface)) {
        return false;
      }
      if(!dryMixAutomation.save(writeInterface)) {
        return false;
      }
      if(!wetMixAutomation.save(writeInterface)) {
        return false;
      }
      return true;
    }
    catch(IOException e) {
      // An IOException is printed with its message and turns into a false result.
      System.out.println(new LongArrayStringDecoder(new long[] { 7117428622013827186L,
        -7147660256020102632L, -4577374208288158559L, -1355817878749134051L,
        -4611790538517941360L, -4861636431163512406L}).toString()+e);
      return false;
    }
  }

  /**
   * Reads this object from the specified stream using the provided implementation
   * of ReadInterface.
   * @param readInterface ReadInterface
   * @return boolean true if successful
   */
  public boolean readObject(ReadInterface readInterface) {
    try {
      // Fields are overwritten as they are read, so a failure part way leaves some values loaded
      // and some old.
      float version=readInterface.readFloat();
      roomSize=readInterface.readFloat();
      outputGain=readInterface.readFloat();
      decay=readInterface.readFloat();
      pan=readInterface.readFloat();
      decay=readInterface.readFloat();
      density=readInterface.readFloat();
      // Versions 3 and below end after density; dryMix, wetMix and the automations then keep their
      // current values.
      if(version>3.0f) {
        dryMix=readInterface.readFloat();
        wetMix=readInterface.readFloat();
        if(!sizeAutomation.read(readInterface)) {
          return false;
        }
        if(!gainAutomation.read(readInterface)) {
          return false;
        }
        if(!decayAutomation.read(readInterface)) {
          return false;
        }
        if(!panAutomation.read(readInterface)) {
          return false;
        }
        if(!densityAutomation.read(readInterface)) {
          return false;
        }
        if(!dryMixAutomation.read(readInterface)) {
          return false;
        }
        if(!wetMixAutomation.read(readInterface)) {
          return false;
        }
      }
    }
    catch(IOException e) {
      System.out.println(new LongArrayStringDecoder(new long[] { -8802598776975321300L,
        7094824264050149535L, 5016441885246129826L, 8328879837778620410L,
        -5677566683594118935L, 8097283404460465672L}).toString()+e);
      return false;
    }
    // Reached only on full success. Syncing the last* fields keeps the next undoable setter from
    // restoring a pre-load value.
    lastRoomSize=roomSize;
    lastOutputGain=outputGain;
    lastDecay=decay;
    lastPan=pan;
    lastDensity=density;
    lastDryMix=dryMix;
    lastWetMix=wetMix;
    return true;
  }

  /**
   * Drops all stored history so the next apply starts from silence. The kernels and delayLength
   * from the first apply call are kept, since initialized is not cleared.
   */
  public boolean startPlay() {
    sampleHistory.reset();
    stage1Buffers.setSize(0);
    stage2Buffers.setSize(0);
    stage3Buffers.setSize(0);
    stage4Buffers.setSize(0);
    stage5Buffers.setSize(0);
    outputBuffers.setSize(0);
    return true;
  }

  /**
   * Nothing to release here; history stays until the next startPlay.
   */
  public void stopPlay() {}

  /**
   * True once a full apply call has added an output block since startPlay; calls that return early
   * add nothing.
   */
  public boolean hasData() {
    if(outputBuffers.size()>0) {
      return true;
    }
    return false;
  }

  /**
   * Sets the language used by the localizer.
   * @param lang String
   */
  public void setLanguage(String lang) {
    language=lang;
    // Reloads the localizer for the new language; the automation titles set in the constructor are
    // not translated again here.
    localizer.load(new LongArrayStringDecoder(new long[] { 6718135343172724805L,
                                                          -8347293406494087874L,
                                                          -6615548201776226662L
        }).toString(), language);
  }

  /**
   * Returns the number of automations associated with this object.
   * @return int
   */
  public int getNumAutomations() {
    // Matches the cases 0 to 6 handled by getAutomation.
    return 7;
  }

  /**
   * Returns the automation for the specified index. For indices out of range
   * null is returned.
   * @param index int
   * @return Automation
   */
  public Automation getAutomation(int index) {
    // This order is also the save and read order in writeObject and readObject.
    switch(index) {
      case 0:
        return sizeAutomation;
      case 1:
        return gainAutomation;
      case 2:
        return decayAutomation;
      case 3:
        return panAutomation;
      case 4:
        return densityAutomation;
      case AUTOMATION_DRYMIX:
        return dryMixAutomation;
      case AUTOMATION_WETMIX:
        return wetMixAutomation;
      default:
        return null;
    }
  }

  /**
   * Processes one block in place and always returns true. sample holds interleaved frames, of
   * which the first two values per frame are processed, and startSeconds is the block's start
   * time. startTime and endTime bound where the effect is written, with negative values meaning no
   * bound. Each stage reads history at a fixed delay by walking back whole blocks from the newest,
   * adding sample.length to a negative offset.
   */
  public boolean apply(int[] sample, int[] sideChain, int channels, int mode,
                       float sampleRate, double startSeconds, double startTime,
                       double endTime) {
    double seconds=startSeconds;
    double inc=1.0/(sampleRate*channels);
    // Runs once per instance, so the values depend on the first sampleRate seen.
    if(!initialized) {
      // delayLength is sampleRate/500 frames made odd. At 44100 Hz, 4/(2000/44100) is 88.2, which
      // is cast to 88 and then bumped to 89.
      delayLength=(int)(4.0/(2000.0f/sampleRate));
      if(delayLength%2!=1) {
        delayLength++;
      }
      // Each array is reallocated when missing or of the wrong length, before FilterMath fills
      // both with 4000 Hz settings.
      if(coeffA==null) {
        coeffA=new float[delayLength];
      }
      if(coeffA.length!=delayLength) {
        coeffA=new float[delayLength];
      }
      if(coeffB==null) {
        coeffB=new float[delayLength];
      }
      if(coeffB.length!=delayLength) {
        coeffB=new float[delayLength];
      }
      FilterMath.lowPassKernel(coeffA,4000.0f, sampleRate);
      FilterMath.highPassKernel(coeffB, 4000.0f, sampleRate);
      initialized=true;
    }
    // Skips blocks whose end, plus the filter window, falls before startTime. Such blocks are left
    // unchanged and are added to no history.
    if(startTime>=0.0 &&
       (seconds+(double)(sample.length)*inc+delayLength/sampleRate<startTime)) {
      return true;
    }
    // Skips blocks that start later than endTime plus decay and roomSize seconds, leaving sample
    // as it is.
    if(endTime>=0.0 && seconds>(double)(endTime+decay+roomSize)) {
      return true;
    }
    Math.exp(LN_10*(density*10-5)/25.0);
    // feedback = 0.001^(0.023/decay), so applying it every 23 ms falls to 0.001 after decay
    // seconds. Decay 1 gives about 0.853 and damping 0.597, while decay 0.5 gives about 0.728 and
    // 0.509. The all-pass loops recompute both for each frame.
    float feedback=(float)Math.exp(LN_MIN_GAIN*(double)0.023f/(double)decay);
    float damping=(float)(feedback*0.7);
    // Requests room for the filter window in blocks plus three: 89 stereo frames over 1024 samples
    // is 0.17, cast to 0, giving 3.
    sampleHistory.allocate((int)((float)delayLength*(float)channels/
                                 (float)sample.length)+3, sample.length);
    sampleHistory.push(sample);
    float[] key=new float[sample.length];
    // k1 and k2 locate the sample delayLength frames before this block's first frame. For 89
    // stereo frames the offset is -178, and one step back over a 1024 block gives k2 = 846 and k1
    // = newest index minus 1.
    int k2=-delayLength*channels;
    int k1=(sampleHistory.available()-1);
    while(k2<0) {
      k2=k2+sample.length;
      k1--;
    }
    // Drops blocks older than the one holding that start, so it sits at index 0. With short
    // history k1 stays negative and the missing frames count as silence.
    while(k1>0) {
      sampleHistory.discard();
      k1--;
    }
    int k3=0;
    while(k3<sample.length) {
      double sec=seconds+(double)(k3)*inc;
      float s=0.0f;
      if(densityAutomation.getIsActive()) {
        s=(float)densityAutomation.getValueAt(sec)*0.01f;
      }
      float frameDensity=Math.min(1.0f,Math.max(0.0f,density+s));
      // Weight for each frame is 10^((density*10-5)/25): density 0 gives 0.631, 0.5 gives 1 and 1
      // gives 1.585.
      double damping2=Math.exp(LN_10*(frameDensity*10-5)/25.0);
      // Moves the window start into the next block once it passes the end of the current one.
      if(k2>=sample.length) {
        k2=0;
        k1++;
      }
      int k4=k1;
      int k5=k2;
      int[] element=null;
      if(k1>=0 && k1<sampleHistory.available()) {
        element=sampleHistory.peek(k1);
      }
      float left=0;
      float right=0;
      int i=0;
      // Sums the taps from oldest to newest, so output frame n uses input frames n-delayLength to
      // n-1. k4 and k5 follow the window across a block boundary.
      while(i<delayLength) {
        if(k5>=sample.length) {
          k5=0;
          k4++;
          element=sampleHistory.peek(k4);
        }
        if(element!=null) {
          float d=(float)element[k5];
          left+=(float)d*coeffA[i]*(float)damping2;
          left+=(float)d*coeffB[i]/(float)damping2;
          if(channels>1) {
            d=(float)element[k5+1];
            right+=d*coeffA[i]*(float)damping2;
            right+=d*coeffB[i]/(float)damping2;
          }
        }
        i++;
        k5+=channels;
      }
      key[k3]=Math.max(Math.min(left,Integer.MAX_VALUE),Integer.MIN_VALUE);
      if(channels>1) {
        key[k3+1]=Math.max(Math.min(right,Integer.MAX_VALUE),
                           Integer.MIN_VALUE);
      }
      k3+=channels;
      k2+=channels;
    }
    // Stage 1 keeps each filtered block until the room-size delay no longer reaches it.
    stage1Buffers.add(key);
    // second copy of the signal: the filtered signal delayed by the room size
    float[] delayed=new float[sample.length];
    double sec=seconds;
    float s=0.0f;
    if(sizeAutomation.getIsActive()) {
      s=(float)sizeAutomation.getValueAt(sec)*0.001f;
    }
    // Room size is read once per block, at its start: the base plus automation in ms scaled to
    // seconds, clamped to 0.001-0.5.
    float d=Math.max(Math.min(0.5f, roomSize+s),0.001f);
    int k11=stage1Buffers.size()-1;
    // Delay in interleaved samples, rounded down to whole frames. 0.05 s at 44100 Hz stereo is
    // 4410, which walks back five 1024 blocks to offset 710.
    k3=(int)(d*sampleRate*channels);
    while(k3>0&&k3%channels!=0) {
      k3--;
    }
    k3=-Math.max(k3,0);
    while(k3<0) {
      k3+=key.length;
      k11--;
    }
    int k1o=k11;
    k2=0;
    while(k2<sample.length) {
      sec=seconds+(double)(k2)*inc;
      float frameGain=0f;
      if(gainAutomation.getIsActive()) {
        frameGain=(float)gainAutomation.getValueAt(sec)*0.01f;
      }
      frameGain=Math.min(1.0f,Math.max(0.0f,outputGain+frameGain));
      if(k3>=key.length) {
        k3=0;
        k11++;
      }
      // A negative k11 means the delayed position lies before the oldest kept block, and that
      // output stays 0.
      if(k11>=0) {
        float[] d2=(float[])stage1Buffers.get(k11);
        delayed[k2]=d2[k3]*frameGain;
        if(channels>1) {
          delayed[k2+1]=d2[k3+1]*frameGain;
        }
      }
      k2+=channels;
      k3+=channels;
    }
    // Trims stage 1 so the oldest block read in this call becomes index 0.
    while(k1o>0) {
      stage1Buffers.remove(0);
      k1o--;
    }
    stage2Buffers.add(delayed);
    // third copy of the signal: first all-pass stage
    float[] allPass1=new float[sample.length];
    // Added before the loop so the stage can read its own earlier output. When the 17 ms delay is
    // shorter than a block, k11 is the newest index and d3 is allPass1 itself, read at offsets
    // already written.
    stage3Buffers.add(allPass1);
    k11=stage2Buffers.size()-1;
    // adjustDelay receives the delay in frames, 749 at 44100 Hz, and the result is scaled to
    // interleaved samples.
    k3=(int)(FilterMath.adjustDelay((int)(0.017f*sampleRate))*channels); // 17ms
    while(k3>0&&k3%channels!=0) {
      k3--;
    }
    k3=-Math.max(k3,0);
    while(k3<0) {
      k3+=delayed.length;
      k11--;
    }
    k1o=k11;
    k2=0;
    while(k2<sample.length) {
      sec=seconds+(double)(k2)*inc;
      float frameDecay=0f;
      if(decayAutomation.getIsActive()) {
        frameDecay=(float)decayAutomation.getValueAt(sec)*0.001f;
      }
      frameDecay=Math.min(1,Math.max(0,decay+frameDecay));
      feedback=(float)Math.exp(LN_MIN_GAIN*(double)0.023f/(double)frameDecay);
      damping=(float)(feedback*0.7);
      if(k3>=key.length) {
        k3=0;
        k11++;
      }
      if(k11>=0) {
        float[] d2=(float[])stage2Buffers.get(k11);
        float[] d3=(float[])stage3Buffers.get(k11);
        // Computes y[n] = g*x[n] + x[n-D] - g*y[n-D], with g the damping for this frame, x the
        // stage 2 history and y this stage's own history.
        allPass1[k2]=damping*delayed[k2]+d2[k3]-damping*d3[k3];
        if(channels>1) {
          allPass1[k2+1]=damping*delayed[k2+1]+d2[k3+1]-damping*d3[k3+1];
        }
      }
      else {
        // Until enough history exists, the input passes through unchanged.
        allPass1[k2]=delayed[k2];
        if(channels>1) {
          allPass1[k2+1]=delayed[k2+1];
        }
      }
      k2+=channels;
      k3+=channels;
    }
    // stage2 and stage3 are trimmed after the final stage, by the same count as the later stages.
    int k1b=k1o;
    // fourth copy of the signal: second all-pass stage
    float[] allPass2=new float[sample.length];
    stage4Buffers.add(allPass2);
    k11=stage3Buffers.size()-1;
    k3=(int)(FilterMath.adjustDelay((int)(0.007f*sampleRate))*channels); // 7ms
    while(k3>0&&k3%channels!=0) {
      k3--;
    }
    k3=-Math.max(k3,0);
    while(k3<0) {
      k3+=allPass1.length;
      k11--;
    }
    // k1b becomes the smaller of the oldest block indexes read by this stage and the previous one.
    k1b=Math.min(k11,k1b);
    int k1c=k11;
    k2=0;
    while(k2<sample.length) {
      sec=seconds+(double)(k2)*inc;
      float frameDecay=0f;
      if(decayAutomation.getIsActive()) {
        frameDecay=(float)decayAutomation.getValueAt(sec)*0.001f;
      }
      frameDecay=Math.min(1,Math.max(0,decay+frameDecay));
      feedback=(float)Math.exp(LN_MIN_GAIN*(double)0.023f/(double)frameDecay);
      damping=(float)(feedback*0.7);
      if(k3>=key.length) {
        k3=0;
        k11++;
      }
      if(k11>=0) {
        float[] d2=(float[])stage3Buffers.get(k11);
        float[] d3=(float[])stage4Buffers.get(k11);
        // Same recurrence, with stage 3 as input history and stage 4 as output history, over 7 ms
        // (308 frames at 44100 Hz before adjustDelay).
        allPass2[k2]=damping*allPass1[k2]+d2[k3]-damping*d3[k3];
        if(channels>1) {
          allPass2[k2+1]=damping*allPass1[k2+1]+d2[k3+1]-damping*d3[k3+1];
        }
      }
      else {
        allPass2[k2]=allPass1[k2];
        if(channels>1) {
          allPass2[k2+1]=allPass1[k2+1];
        }
      }
      k2+=channels;
      k3+=channels;
    }
    // fifth copy of the signal: third all-pass stage
    float[] allPass3=new float[sample.length];
    stage5Buffers.add(allPass3);
    // Indexing uses stage3Buffers' size. All stage lists gain exactly one block per call and are
    // trimmed by the same count, so the newest index matches.
    k11=stage3Buffers.size()-1;
    // 3 ms is 132 frames at 44100 Hz before adjustDelay.
    k3=(int)(FilterMath.adjustDelay((int)(0.003f*sampleRate))*channels); // 3ms
    while(k3>0&&k3%channels!=0) {
      k3--;
    }
    k3=-Math.max(k3,0);
    while(k3<0) {
      k3+=allPass3.length;
      k11--;
    }
    k1c=Math.min(k11,k1c);
    int k1d=k11;
    k2=0;
    while(k2<sample.length) {
      sec=seconds+(double)(k2)*inc;
      float frameDecay=0f;
      if(decayAutomation.getIsActive()) {
        frameDecay=(float)decayAutomation.getValueAt(sec)*0.001f;
      }
      frameDecay=Math.min(1,Math.max(0,decay+frameDecay));
      feedback=(float)Math.exp(LN_MIN_GAIN*(double)0.023f/(double)frameDecay);
      damping=(float)(feedback*0.7);
      if(k3>=key.length) {
        k3=0;
        k11++;
      }
      if(k11>=0) {
        float[] d2=(float[])stage4Buffers.get(k11);
        float[] d3=(float[])stage5Buffers.get(k11);
        // The third stage reads stage 4 as input history and stage 5 as its own output history.
        allPass3[k2]=damping*allPass2[k2]+d2[k3]-damping*d3[k3];
        if(channels>1) {
          allPass3[k2+1]=damping*allPass2[k2+1]+d2[k3+1]-damping*d3[k3+1];
        }
      }
      else {
        allPass3[k2]=allPass2[k2];
        if(channels>1) {
          allPass3[k2+1]=allPass2[k2+1];
        }
      }
      k2+=channels;
      k3+=channels;
    }
    float[] outputComb=new float[sample.length];
    outputBuffers.add(outputComb);
    k11=stage5Buffers.size()-1;
    sec=seconds;
    float density2=0f;
    if(panAutomation.getIsActive()) {
      density2=(float)panAutomation.getValueAt(sec)*0.01f;
    }
    // Delay for the final stage comes from pan plus its automation, clamped to -1..1 and read once
    // per block. A pan of 0 gives 10.5 ms (463 frames at 44100 Hz), 1 gives 8 ms and -1 gives 13
    // ms, used for both channels.
    float delayLeft=0.010500001f-0.005f*Math.max(-1.0f,Math.min(1.0f,pan+
                                                          density2))/2.0f;
    k3=(int)(FilterMath.adjustDelay((int)(delayLeft*sampleRate))*channels);
    while(k3>0&&k3%channels!=0) {
      k3--;
    }
    k3=-Math.max(k3,0);
    while(k3<0) {
      k3+=allPass2.length;
      k11--;
    }
    // Every stage list from stage2 on is trimmed by the same count, up to the oldest block any
    // stage still reads, so one index addresses the same block in each.
    k1d=Math.min(k11,Math.min(k1d,k1b));
    k1b=k1d;
    k1c=k1d;
    k1o=k1d;
    k2=0;
    while(k2<sample.length) {
      sec=seconds+(double)(k2)*inc;
      float dryMixOffset=0f;
      if(dryMixAutomation.getIsActive()) {
        dryMixOffset=(float)dryMixAutomation.getValueAt(sec)*0.01f;
      }
      s=0f;
      if(wetMixAutomation.getIsActive()) {
        s=(float)wetMixAutomation.getValueAt(sec)*0.01f;
      }
      // density2 here holds the dry level, the base plus automation clamped to 0-1; wetMix2 is the
      // wet level.
      density2=Math.min(1,Math.max(0,dryMix+dryMixOffset));
      float wetMix2=Math.min(1,Math.max(0,wetMix+s));
      if(k3>=key.length) {
        k3=0;
        k11++;
      }
      if(k11>=0) {
        float[] d2=(float[])stage5Buffers.get(k11);
        float[] d3=(float[])outputBuffers.get(k11);
        // Final recursive stage over stage 5 and the output history, using the damping left from
        // the last frame of the third all-pass loop. The unmixed value goes to outputComb for
        // later calls, before the wet and dry mix.
        float f=damping*allPass3[k2]+d2[k3]-damping*d3[k3];
        outputComb[k2]=f;
        f*=wetMix2;
        f+=sample[k2]*density2;
        // mode 0 processes both channels, 1 only the left, 2 only the right
        if((channels<2||(mode==0||mode==1))&&
           !(sec<startTime)) {
          // Fade-in over the first 50 ms after startTime blends the input and the mix. At 20 ms
          // in, fade is 0.4, giving 0.6 of the input plus 0.4 of the mix.
          if(sec<startTime+0.05) {
            double fade=(sec-startTime)/0.05;
            sample[k2]=(int)(Math.min(Math.max((1.0-fade)*
              (double)(sample[k2])+(double)(f)*fade,
              Integer.MIN_VALUE),Integer.MAX_VALUE));
          }else if(((sec<endTime-0.05)||(endTime<0.0))){
            // Full mix runs between the fade-in and the last 50 ms before endTime, or to the end
            // when endTime is negative; at or after endTime the input is left as it was.
            sample[k2]=(int)(Math.min(Math.max(f,Integer.MIN_VALUE),Integer.MAX_VALUE));
          }else if(sec<endTime) {
            // Fade-out mirrors the fade-in: 10 ms before endTime, fade is 0.2, giving 0.8 of the
            // input and 0.2 of the mix.
            double fade=(endTime-sec)/0.05;
            sample[k2]=(int)(Math.min(Math.max((1.0-fade)*
              (double)(sample[k2])+(double)(f)*fade,
              Integer.MIN_VALUE),Integer.MAX_VALUE));
          }
        }
        // In mode 1 this branch is skipped, so the right channel keeps its input and its
        // outputComb value stays 0 for later calls.
        if(channels>1&&(mode==0||
                        mode==2)) {
          f=damping*allPass3[k2+1]+d2[k3+1]-damping*d3[k3+1];
          outputComb[k2+1]=f;
          f*=wetMix2;
          f+=sample[k2+1]*density2;
          if(!(sec<startTime)) {
            if(sec<startTime+0.05) {
              double fade=(sec-startTime)/0.05;
              sample[k2+1]=(int)(Math.min(Math.max((1.0-fade)*
                (double)(sample[k2+1])+(double)(f)*fade,
                Integer.MIN_VALUE),Integer.MAX_VALUE));
            }else if(((sec<endTime-0.05)||(endTime<0.0))){
              sample[k2+1]=(int)(Math.min(Math.max(f,Integer.MIN_VALUE),Integer.MAX_VALUE));
            }else if(sec<endTime) {
              double fade=(endTime-sec)/0.05;
              sample[k2+1]=(int)(Math.min(Math.max((1.0-fade)*
                (double)(sample[k2+1])+(double)(f)*fade,
                Integer.MIN_VALUE),Integer.MAX_VALUE));
            }
          }
        }
      }
      else {
        // Without enough stage 5 history, the third all-pass output is used directly; this branch
        // writes both channels whatever mode is.
        float f=allPass3[k2];
        outputComb[k2]=f;
        f*=wetMix2;
        f+=sample[k2]*density2;
        if(!(sec<startTime)) {
          if(sec<startTime+0.05) {
            double fade=(sec-startTime)/0.05;
            sample[k2]=(int)(Math.min(Math.max((1.0-fade)*
              (double)(sample[k2])+(double)(f)*fade,
              Integer.MIN_VALUE),Integer.MAX_VALUE));
          }else if(((sec<endTime-0.05)||(endTime<0.0))){
            sample[k2]=(int)(Math.min(Math.max(f,Integer.MIN_VALUE),Integer.MAX_VALUE));
          }else if(sec<endTime) {
            double fade=(endTime-sec)/0.05;
            sample[k2]=(int)(Math.min(Math.max((1.0-fade)*
              (double)(sample[k2])+(double)(f)*fade,
              Integer.MIN_VALUE),Integer.MAX_VALUE));
          }
        }
        if(channels>1) {
          f=allPass3[k2+1];
          outputComb[k2+1]=f;
          f*=wetMix2;
          f+=sample[k2+1]*density2;
          if(!(sec<startTime)) {
            if(sec<startTime+0.05) {
              double fade=(sec-startTime)/0.05;
              sample[k2+1]=(int)(Math.min(Math.max((1.0-fade)*
                (double)(sample[k2+1])+(double)(f)*fade,
                Integer.MIN_VALUE),Integer.MAX_VALUE));
            }else if(((sec<endTime-0.05)||(endTime<0.0))){
              sample[k2+1]=(int)(Math.min(Math.max(f,Integer.MIN_VALUE),Integer.MAX_VALUE));
            }else if(sec<endTime) {
              double fade=(endTime-sec)/0.05;
              sample[k2+1]=(int)(Math.min(Math.max((1.0-fade)*
                (double)(sample[k2+1])+(double)(f)*fade,
                Integer.MIN_VALUE),Integer.MAX_VALUE));
            }
          }
        }
      }
      k2+=channels;
      k3+=channels;
    }
    // Each list from stage 2 on is trimmed by the same count, k1d, set above; stage 1 was trimmed
    // earlier by its own count.
    while(k1b>0) {
      stage2Buffers.remove(0);
      stage3Buffers.remove(0);
      k1b--;
    }
    while(k1c>0) {
      stage4Buffers.remove(0);
      k1c--;
    }
    while(k1d>0) {
      stage5Buffers.remove(0);
      k1d--;
    }
    while(k1o>0) {
      outputBuffers.remove(0);
      k1o--;
    }
    return true;
  }
}
