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
 * basic delay effect
 */
public class Delay extends Undo implements AutomationOwnerInterface, EffectInterface {

  float leftDelay;        // normalized; in seconds
  float rightDelay;
  boolean invertLeft=false;    // inverted feedback?
  boolean invertRight=false;
  float leftFeedback;     // normalized; 
  float rightFeedback;
  float dryMix;           // normalized; range: 0.0 .. 1.0
  float wetMix;
  boolean linked;         // apply parameter changes from one channel to both?
  private Automation leftDelayAutomation;  // values for -1000 .. 1000 ms
  private Automation rightDelayAutomation;
  private Automation leftFeedbackAutomation; // values for -100 .. 100 %
  private Automation rightFeedbackAutomation; 
  private Automation dryMixAutomation;    // values for -100 .. 100 %
  private Automation wetMixAutomation;
  public static final byte AUTOMATION_DRYMIX = 4;
  public static final byte AUTOMATION_WETMIX = 5;
  private transient float prevLeftDelay;
  private transient float prevRightDelay;
  private transient boolean started;
  private transient IntRingBuffer buffer;  // actual data
  private transient float undoLeftDelay;
  private transient float undoRightDelay;
  private transient float undoLeftFeedback;
  private transient float undoRightFeedback;
  private transient float undoDryMix;
  private transient float undoWetMix;
  private transient String language;
transient Translator localizer;    // multi-language support
private transient float leftPhase;
private transient float rightPhase;

  /**
   * constructor
   */
  public Delay( ) {
    // defaults
    leftDelay=0.0f;
    rightDelay=0.0f;
    leftFeedback=1.0f;
    rightFeedback=1.0f;
    linked=false;
    dryMix=1.0f;
    wetMix=1.0f;
    buffer=new IntRingBuffer();
    prevLeftDelay=0.0f;
    prevRightDelay=0.0f;
    started=false;
    
    // transient values from defaults
    undoLeftDelay=leftDelay;
    undoRightDelay=rightDelay;
    undoLeftFeedback=leftFeedback;
    undoRightFeedback=rightFeedback;
    undoDryMix=dryMix;
    undoWetMix=wetMix;

    // init localizer
    language=new LongArrayStringDecoder(new long[] { -6481627138822383546L, -4387448050672060813L }).toString();
    localizer=new Translator();
    localizer.load(new LongArrayStringDecoder(new long[] { -9004387597985143927L, 6996740594674869814L }).toString(),language);

    // init automations
    leftDelayAutomation=new Automation();
    leftDelayAutomation.setTitle(localizer.translate(new LongArrayStringDecoder(new long[] { 8396960911319804195L, 25827509357270557L, 214882464954995652L }).toString()));
    leftDelayAutomation.setMinimum(-1000.0f);
    leftDelayAutomation.setMaximum(1000.0f);
    leftDelayAutomation.setDisplayLabel("ms");
    leftDelayAutomation.setDisplayDecimals(0);
    rightDelayAutomation=new Automation();
    rightDelayAutomation.setTitle(localizer.translate(new LongArrayStringDecoder(new long[] { -7811095097894504995L, 6247448787489045557L, 8807575899055332932L, -626139126334661101L }).toString()));
    rightDelayAutomation.setMinimum(-1000.0f);
    rightDelayAutomation.setMaximum(1000.0f);
    rightDelayAutomation.setDisplayLabel("ms");
    rightDelayAutomation.setDisplayDecimals(0);
    leftFeedbackAutomation=new Automation();
    leftFeedbackAutomation.setTitle(localizer.translate(new LongArrayStringDecoder(new long[] { 8636172711064087899L, 7201790400621744489L, -8729806816222507531L }).toString()));
    leftFeedbackAutomation.setMinimum(-100.0f);
    leftFeedbackAutomation.setMaximum(100.0f);
    leftFeedbackAutomation.setDisplayLabel("%");
    leftFeedbackAutomation.setDisplayDecimals(0);
    rightFeedbackAutomation=new Automation();
    rightFeedbackAutomation.setTitle(localizer.translate(new LongArrayStringDecoder(new long[] { 1277870623041247533L, -661497232394528089L, 7666320821234567163L, 2623506393859908610L }).toString()));
    rightFeedbackAutomation.setMinimum(-100.0f);
    rightFeedbackAutomation.setMaximum(100.0f);
    rightFeedbackAutomation.setDisplayLabel("%");
    rightFeedbackAutomation.setDisplayDecimals(0);
    dryMixAutomation=new Automation();
    dryMixAutomation.setTitle(localizer.translate(new LongArrayStringDecoder(new long[] { -6725882908571878100L, 536814530704440702L, 1315774951208809051L }).toString()));
    dryMixAutomation.setMinimum(-100.0f);
    dryMixAutomation.setMaximum(100.0f);
    dryMixAutomation.setDisplayLabel("%");
    dryMixAutomation.setDisplayDecimals(0);
    wetMixAutomation=new Automation();
    wetMixAutomation.setTitle(localizer.translate(new LongArrayStringDecoder(new long[] { 7787371954357493152L, 1912623599506732657L, 3725031348647750207L }).toString()));
    wetMixAutomation.setMinimum(-100.0f);
    wetMixAutomation.setMaximum(100.0f);
    wetMixAutomation.setDisplayLabel("%");
    wetMixAutomation.setDisplayDecimals(0);
  }
  
  /**
   * set left delay 
   * @param del float
   * @param istransaction true if expected more changes in a row
   */
  public final void setLeftDelay(final float del,final boolean istransaction) {
    float nld;

    // Out-of-range input is reported but not rejected; it is clamped to 0..1 below.
    if(del<0.0f||del>1.0f) {
      String sde=new LongArrayStringDecoder(new long[] { -3888750209798964729L, 4468273080889315688L, -6198130527996859838L, 2921055437268758189L, 8298408914968762507L, 8077063378992239555L, -5582655541298159773L }).toString();
      System.out.println(sde);
    }
    nld=Math.min(1.0f,Math.max(0.0f,del));
    // When a transaction changes the value, the old committed value is restored briefly so the
    // fired undo event records the state before the change. Repeated calls with the same value
    // fire nothing.
    if(undoLeftDelay!=nld&&istransaction) {
      // undo
      leftDelay=undoLeftDelay;
      // With linked channels both sides are restored and committed together, so a single undo step
      // covers the pair.
      if(linked) rightDelay=undoRightDelay;
      this.fireUndoEvent(new UndoEvent(this,localizer.translate(new LongArrayStringDecoder(new long[] { -1415638996206846157L, -1509129371613832815L, -6465181661784523778L }).toString())));
      undoLeftDelay=nld;
      if(linked) undoRightDelay=nld;
    }
    leftDelay=nld;
    if(linked) rightDelay=leftDelay;
  }
  
  /**
   * set right delay 
   * @param del float
   * @param istransaction true if expected more changes in a row
   */
  public final void setRightDelay(final float del,final boolean istransaction) {
    float nrd;

    if(del<0.0f||del>1.0f) {
      String sde=new LongArrayStringDecoder(new long[] { -2351547004582067867L, -5376649059969763153L, 2527892706307587059L, 8785576914386325477L, 1202610942480389822L, -7745284751725003980L, 5930370829089645629L }).toString();
      System.out.println(sde);
    }
    nrd=Math.min(1.0f,Math.max(0.0f,del));
    if(undoRightDelay!=nrd&&istransaction) {
      // undo
      rightDelay=undoRightDelay;
      if(linked) leftDelay=undoLeftDelay;
      this.fireUndoEvent(new UndoEvent(this,localizer.translate(new LongArrayStringDecoder(new long[] { -4542610576496510207L, -7740873402479125691L, 193414017875267496L }).toString())));
      undoRightDelay=nrd;
      if(linked) undoLeftDelay=nrd;
    }
    rightDelay=nrd;
    if(linked) leftDelay=rightDelay;
  }
  
  /**
   * set left channel inverted feedback
   * @param il boolean
   * @param istransaction boolean ignored, instant change only
   */
  public final void setInvertLeft(final boolean il,final boolean istransaction) {
    // Inversion toggles apply at once. An undo event fires only on an actual change, and it fires
    // before the new value is stored.
    if(this.invertLeft!=il) {
        this.fireUndoEvent(new UndoEvent(this,localizer.translate(new LongArrayStringDecoder(new long[] { 8820229416823937706L, 2658294783497177002L, -5489646326368727794L, 8841777511589018225L }).toString())));
    }
    this.invertLeft=il;
    if(linked) this.invertRight=il;
  }
  /**
   * set right channel inverted feedback
   * @param ir boolean
   * @param istransaction boolean ignored, instant change only
   */
  public final void setInvertRight(final boolean ir,final boolean istransaction) {
    if(this.invertRight!=ir) {
        this.fireUndoEvent(new UndoEvent(this,localizer.translate(new LongArrayStringDecoder(new long[] { 5750783663742694543L, -4216584424370712115L, 7247289602690804725L, -8836253697144304580L }).toString())));
    }
    this.invertRight=ir;
    if(linked) this.invertLeft=ir;
  }

  /**
   * set left channel feedback 
   * @param lf float
   * @param istransaction true if expected more changes in row
   */
  public final void setLeftFeedback(final float lf,final boolean istransaction) {
    float nlf;
    
    if(lf<0.0f||lf>1.0f) {
      String sde=new LongArrayStringDecoder(new long[] { 6137669167788948942L, 6941004378375908430L, 1327861049211868549L, 4204104989445161097L, -8114019677550845076L, 6292079855341306726L, -1383231792335753429L }).toString();
      System.out.println(sde);
    }
    nlf=Math.min(1.0f,Math.max(0.0f,lf));
    if(undoLeftFeedback!=nlf&&istransaction) {
      // undo
      leftFeedback=undoLeftFeedback;
      if(linked) rightFeedback=undoRightFeedback;
      this.fireUndoEvent(new UndoEvent(this,localizer.translate(new LongArrayStringDecoder(new long[] { -4468135589260375059L, -185117272023461512L, 7440428297418687284L, 7341454859651934988L }).toString())));
      undoLeftFeedback=nlf;
      if(linked) undoRightFeedback=nlf;
    }
    leftFeedback=nlf;
    if(linked) rightFeedback=leftFeedback;
  }
  
  /**
   * set right channel feedback 
   * @param rf float
   * @param istransaction true if expected more changes
   */
  public final void setRightFeedback(final float rf, final boolean istransaction) {
    float nrf;
    
    if(rf<0.0f||rf>1.0f) {
      String sde=new LongArrayStringDecoder(new long[] { -879012443877347055L, -7065481981191374275L, -8257814811820296781L, -4842961340371425775L, -5277229429507531007L, 4544519165320236472L, 4057098230338109382L }).toString();
      System.out.println(sde);
    }
    nrf=Math.min(1.0f,Math.max(0.0f,rf));
    if(undoRightFeedback!=nrf&&istransaction) {
      // undo
      rightFeedback=undoRightFeedback;
      if(linked) leftFeedback=undoLeftFeedback;
      this.fireUndoEvent(new UndoEvent(this,localizer.translate(new LongArrayStringDecoder(new long[] { -5147272403249430788L, -9183245684501329050L, -2956738315161325351L, 6941493208097034365L }).toString())));
      undoRightFeedback=nrf;
      if(linked) undoLeftFeedback=nrf;
    }
    rightFeedback=nrf;
    if(linked) leftFeedback=rightFeedback;
  }
  
  /**
   * set dry mix level
   * @param dm level 0..1 float
   * @param istransaction boolean
   */
  public void setDryMix(final float dm,final boolean istransaction) {
    float ndm;
    
    if(dm<0.0f||dm>1.0f) {
      String sde=new LongArrayStringDecoder(new long[] { -3365356153274919162L, 166997685821437200L, -2739539528202573558L, -5759242043528056062L, -846526581494887972L, -5059219089610244451L, -5532615899971366237L }).toString();
      System.out.println(sde);
    }
    ndm=Math.min(1.0f,Math.max(0.0f,dm));
    // Unlike the delay and feedback setters, the mix levels are never linked, so only this
    // channel's own undo value is touched.
    if(undoDryMix!=ndm&&istransaction) {
      // undo
      dryMix=undoDryMix;
      this.fireUndoEvent(new UndoEvent(this,localizer.translate(new LongArrayStringDecoder(new long[] { 1878511189819481850L, 6480163346435044393L, -5225478210216240933L, -4409514444964227333L }).toString())));
      undoDryMix=ndm;
    }
    dryMix=ndm;
  }

  /**
   * set wet mix level
   * @param wm level 0..1 float
   * @param istransaction boolean
   */
  public void setWetMix(final float wm,final boolean istransaction) {
    float nwm;
    
    if(wm<0.0f||wm>1.0f) {
      String sde=new LongArrayStringDecoder(new long[] { -4906244030907932286L, 8385792345659091152L, 3109326057354700813L, -7172266326360635209L, 5522346852652138651L, -5394811538308594121L, -774699345391751696L }).toString();
      System.out.println(sde);
    }
    nwm=Math.min(1.0f,Math.max(0.0f,wm));
    if(undoWetMix!=nwm&&istransaction) {
      // undo
      wetMix=undoWetMix;
      this.fireUndoEvent(new UndoEvent(this,localizer.translate(new LongArrayStringDecoder(new long[] { -993714668663285312L, 3282558746546911551L, -2390595358349864643L, 6967166203771263171L }).toString())));
      undoWetMix=nwm;
    }
    wetMix=nwm;
  }
  
  /**
   * allows side-chaining?
   * @return false in this class
   */
  public boolean allowsSideChaining() {
    return false;
  }
  
  /**
   * set channels linked/unlinked
   * @param li linked?
   * @param istransaction boolean
   */
  public final void setLinked(final boolean li,final boolean istransaction) {
    if(this.linked!=li) {
        // The undo event fires before linkChannels overwrites the right channel, so the pre-link
        // right values can still be recorded.
        this.fireUndoEvent(new UndoEvent(this,localizer.translate(new LongArrayStringDecoder(new long[] { 4723747745086043634L, 6597121770007101896L, -3323069720757244426L, 7159172271964379026L }).toString())));
    }
    this.linked=li;
    if(this.linked) linkChannels();
  }
  
  private void linkChannels() {
    // When channels are linked, the left side is the master: the right delay, inversion, feedback
    // and automations are copied from it. The undo baselines are reset so the next transaction
    // compares against the linked values.
    rightDelay=leftDelay;
    invertRight=invertLeft;
    rightFeedback=leftFeedback;
    undoLeftDelay=leftDelay;
    undoRightDelay=rightDelay;
    undoLeftFeedback=leftFeedback;
    undoRightFeedback=rightFeedback;
    rightDelayAutomation.setEqual(leftDelayAutomation);
    rightFeedbackAutomation.setEqual(leftFeedbackAutomation);
  }
  
  /**
   * call at start of replacing operation/recording
   * @return true if OK
   */
  public boolean startPlay() {
    // reset buffers
    buffer.reset();
    // Relinking here makes sure the right automation matches the left one before playback, even if
    // the left automation was edited after linking.
    if(this.linked) linkChannels();
    // reset phases
    leftPhase=0.0f;
    rightPhase=0.0f;
    prevLeftDelay=0.0f;
    prevRightDelay=0.0f;
    // Clearing started makes the next apply seed the previous delays from the current values.
    started=false;
    return true;
  }

  /**
   * call at end of replacing operation/recording
   */
  public void stopPlay() {
  }
  
  /**
   * does the effect still hold buffered data?
   * @return true if there is data
   */
  public boolean hasData() {
    // The buffer always keeps a block, so echoes are pending only while it holds a non-silent
    // sample.
    return buffer.holdsSound();
  }
  
  /**
   * object serialization
   * objects will be restored by calling the constructor of this class and readObject()
   * @param wi WriteInterface
   * @return true for success
   */
  public boolean writeObject(WriteInterface wi) {
    try {
      // The version number is written first so readObject can tell which fields follow.
      wi.writeFloat(9.0f); // version
      wi.writeFloat(leftDelay);
      wi.writeFloat(rightDelay);
      wi.writeBoolean(invertLeft);
      wi.writeBoolean(invertRight);
      wi.writeFloat(leftFeedback);
      wi.writeFloat(rightFeedback);
      wi.writeBoolean(linked);
      wi.writeFloat(dryMix);
      wi.writeFloat(wetMix);
      if(!leftDelayAutomation.save(wi)) return false;
      if(!rightDelayAutomation.save(wi)) return false;
      if(!leftFeedbackAutomation.save(wi)) return false;
      if(!rightFeedbackAutomation.save(wi)) return false;
      if(!dryMixAutomation.save(wi)) return false;
      if(!wetMixAutomation.save(wi)) return false;
      return true;
    } catch(IOException ioe) {
      String sde=new LongArrayStringDecoder(new long[] { 8330401932353256529L, -7243712483913750492L, -648468577193660239L, -3769275374900252896L, -7922750822661397952L, -5699945160758729722L }).toString()+ioe;
      System.out.println(sde);
      return false;
    }
  }

  /**
   * object serialization
   * @param ri ReadInterface
   * @return true for success
   */
  public boolean readObject(ReadInterface ri) {
    try {
      float v=ri.readFloat();    // version
      leftDelay=ri.readFloat();
      rightDelay=ri.readFloat();
      invertLeft=ri.readBoolean();
      invertRight=ri.readBoolean();
      leftFeedback=ri.readFloat();
      rightFeedback=ri.readFloat();
      linked=ri.readBoolean();
      // Streams with version 3 or lower stop after the link flag. For those, the mix levels and
      // automations keep their constructor defaults.
      if(v>3.0f) {
        dryMix=ri.readFloat();
        wetMix=ri.readFloat();
        if(!leftDelayAutomation.read(ri)) return false;
        if(!rightDelayAutomation.read(ri)) return false;
        if(!leftFeedbackAutomation.read(ri)) return false;
        if(!rightFeedbackAutomation.read(ri)) return false;
        if(!dryMixAutomation.read(ri)) return false;
        if(!wetMixAutomation.read(ri)) return false;
      }
    } catch(IOException ioe) {
      String sde=new LongArrayStringDecoder(new long[] { 4453514003976122233L, -8136744544028730920L, -1567351474538251729L, 3550567836642852443L, 6699128497285204327L }).toString()+ioe;
      System.out.println(sde);
      return false;
    }
    // undo
    undoLeftDelay=leftDelay;
    undoRightDelay=rightDelay;
    undoLeftFeedback=leftFeedback;
    undoRightFeedback=rightFeedback;
    undoDryMix=dryMix;
    undoWetMix=wetMix;
    return true;
  }
  
  /**
   * set language for localization on GUI level
   * @param lang language
   */
  public void setLanguage(final String lang) {
    language=lang;
    localizer.load(new LongArrayStringDecoder(new long[] { -9004387597985143927L, 6996740594674869814L }).toString(),language);
  }
  
  /**
   * get number of automations
   * @return int automations
   */
  public int getNumAutomations() {
    return 6;
  }
  
  /**
   * get automation with specified index
   * @param i index
   * @return automation
   */
  public Automation getAutomation(int i) {
    // Indices 0 to 3 are the delay and feedback lanes. 4 and 5 are the mix lanes, and any other
    // index returns null.
    switch(i) {
      case 0 : return leftDelayAutomation;
      case 1 : return rightDelayAutomation;
      case 2 : return leftFeedbackAutomation;
      case 3 : return rightFeedbackAutomation;
      case AUTOMATION_DRYMIX : return dryMixAutomation;
      case AUTOMATION_WETMIX : return wetMixAutomation;
    }
    return null;
  }
  
  /**
   * apply the effect: called repeatedly
   * @param data interleaved sample data, processed in place
   * @param side side-chain data (not used)
   * @param mode 0 processes both channels, 1 the left channel only, 2 the right channel only
   * @param channels number of interleaved channels in data
   * @param samplerate sample rate
   * @param time start time of data
   * @param start start time for applying effect (fade in)
   * @param end end time for applying effect (fade out)
   * @return true
   */
  public boolean apply(int[] data, int[] side, final int channels,final int mode,final float samplerate,final double time, final double start,final double end) {
    // Time step per interleaved sample, not per frame. At 44100 Hz stereo one index step is
    // 1/88200 s, so one frame of two samples is 1/44100 s.
    double delta=1.0/(samplerate*channels);
    double pos;

    // skip early part
    if(start>=0.0&& (time+(data.length*delta)<start)) return true;
    // skip end, but last buffer may not be skipped..
    if(channels>1) {
        // Skipping starts only after the end plus the longer delay, so echoes of the last audible
        // input still reach the output. When end is negative there is no end and this never skips.
        if(end>=0.0&& (time>end+Math.max(leftDelay,rightDelay))) return true;     // include delay effect, so use end+{delay} instead of just end..
    } else {
        if(end>=0.0&& (time>end+leftDelay)) return true;     // include delay effect, so use end+{delay} instead of just end..
    }
    // fill buffer
    buffer.allocate((int)(samplerate*1.0f*channels/data.length)+3, data.length);  // at least 1 second to be sure, also for varying delays!
    buffer.push(data);
    // The newest buffer is faded in place before it is read as delayed signal. Because data itself
    // is not faded, only the echoes get the envelope.
    int[] todelay=buffer.peek(buffer.available()-1);
    // apply envelope
    for(int i=0; i<data.length; i+=channels) {
      pos=time+(i*delta);
      // apply fade-in
      if(pos<start) {
        todelay[i]=0;
        if(channels>1) todelay[i+1]=0;
      } else if(pos<start+0.05) {
        // This is a 50 ms linear fade-in. At pos = start + 0.025 the factor is 0.5.
        todelay[i]*=(pos-start)/0.05;
        if(channels>1) todelay[i+1]*=(pos-start)/0.05;
      } else if(! ((pos<end-0.05)||(end<0.0))) {
        // apply fade-out
        if(pos<end) {
          if(channels>1) {
            // stereo
            todelay[i]*=(end-pos)/0.05;
            todelay[i+1]*=(end-pos)/0.05;
          } else {
            // mono
            todelay[i]*=(end-pos)/0.05;
          }
        } else {
          // end
          if(channels>1) {
            // stereo
            todelay[i]=0;
            todelay[i+1]=0;
          } else {
            // mono
            todelay[i]=0;
          }
        }
      }
    }
    // prepare automation
    double t=time;
    // Automation values are in ms and are added as an offset to the base delay in seconds. A base
    // of 0.2 s plus 300 ms gives 0.5 s, then it is clamped to 0..1.
    float ld=(leftDelayAutomation.getIsActive())?leftDelayAutomation.getValueAt(t)*0.001f:0.0f;
    float rd=(rightDelayAutomation.getIsActive())?rightDelayAutomation.getValueAt(t)*0.001f:0.0f;
    float t_leftDelay=Math.min(1.0f,Math.max(0.0f,leftDelay+ld));
    float t_rightDelay=Math.min(1.0f,Math.max(0.0f,rightDelay+rd));
    // On the first block after startPlay the previous delay equals the current one. This keeps the
    // rate term in the phase advance at zero, so playback does not start with a jump.
    if(!started) { prevLeftDelay=t_leftDelay; prevRightDelay=t_rightDelay; }
    started=true;
    int lb=buffer.available()-1;
    // This is the delay in interleaved samples. At 0.25 s, 44100 Hz and 2 channels lp = 22050,
    // which is already on a frame boundary (index % 2 == 0).
    int lp=(int)(t_leftDelay*samplerate*channels);
    // round down to the left channel's position within a frame
    while(lp>0&& (lp % channels)!=0) lp--;
    // lp becomes a negative offset back from the start of the newest buffer. It is at least one
    // frame, so a zero delay still reads the previous frame and never the sample being written.
    lp=-Math.max(lp,channels);
    // adjust buffer to get the right delay
    while(lp<0) {
      lp+=data.length;
      lb--;
    }
    int[] left=null;
    if(lb>=0) left=buffer.peek(lb);
    int rb=buffer.available()-1;
    int rp=(int)(t_rightDelay*samplerate*channels);
    // round down to the right channel's position within a frame
    while(rp>0&& (rp % channels)!=channels/2) rp--;
    rp=-Math.max(rp,channels/2);
    // adjust buffer to get the right delay
    while(rp<0) {
      rp+=data.length;
      rb--;
    }
    int[] right=null;
    if(rb>=0) right=buffer.peek(rb);
    // flush old buffer data
    while(lb>0&& rb>0) {
      lb--;
      rb--;
      buffer.discard();
    }
    // apply effect
    leftPhase=0.0f;
    rightPhase=0.0f;
    for(int i=0; i<data.length; i+=channels) {
      pos=time+(i*delta);
      // Feedback and mix automations are in percent. They are scaled by 0.01 so that 50 % adds 0.5
      // to the normalized base value before clamping.
      ld=(leftDelayAutomation.getIsActive())?leftDelayAutomation.getValueAt(pos)*0.001f:0.0f;
      rd=(rightDelayAutomation.getIsActive())?rightDelayAutomation.getValueAt(pos)*0.001f:0.0f;
      float lf=(leftFeedbackAutomation.getIsActive())?leftFeedbackAutomation.getValueAt(pos)*0.01f:0.0f;
      float rf=(rightFeedbackAutomation.getIsActive())?rightFeedbackAutomation.getValueAt(pos)*0.01f:0.0f;
      float dm=(dryMixAutomation.getIsActive())?dryMixAutomation.getValueAt(pos)*0.01f:0.0f;
      float wm=(wetMixAutomation.getIsActive())?wetMixAutomation.getValueAt(pos)*0.01f:0.0f;
      float dryMix_=Math.min(1.0f,Math.max(0.0f,dryMix+dm));
      float wetMix_=Math.min(1.0f,Math.max(0.0f,wetMix+wm));
      float t_leftFeedback=Math.min(1.0f,Math.max(0.0f,leftFeedback+lf));
      float t_rightFeedback=Math.min(1.0f,Math.max(0.0f,rightFeedback+rf));

      t_leftDelay=Math.min(1.0f,Math.max(0.0f,leftDelay+ld));
      t_rightDelay=Math.min(1.0f,Math.max(0.0f,rightDelay+rd));

      // The read position has run past the current buffer, so it continues at the start of the
      // next newer one. When no newer buffer exists left becomes null and the left channel is left
      // dry.
      if(lp>=data.length) {
        lb++;
        if(lb>=0) {
          if(lb<buffer.available()) {
            // read the next buffer
            left=buffer.peek(lb);
          } else {
            left=null;
          }
        }
        lp=0;
      }
      // In mono the left path always runs. In stereo, mode 1 restricts processing to the left
      // channel and mode 2 to the right.
      if(left!=null&&(channels<2||mode==0||mode==1)) {
        if(invertLeft) {
          // The sum is clamped to the int range before the cast, so loud input plus echo saturates
          // instead of wrapping around.
          data[i]=(int)Math.min(Math.max(data[i]*dryMix_-left[lp]*t_leftFeedback*wetMix_,Integer.MIN_VALUE),Integer.MAX_VALUE);
        } else {
          data[i]=(int)Math.min(Math.max(data[i]*dryMix_+left[lp]*t_leftFeedback*wetMix_,Integer.MIN_VALUE),Integer.MAX_VALUE);
        }
      }
      // right channel
      if(channels>1) {
        if(rp>=data.length) {
          rb++;
          if(rb>=0) {
            if(rb<buffer.available()) {
              // read the next buffer
              right=buffer.peek(rb);
            } else {
              right=null;
            }
          }
          // The next buffer is entered at the first right-channel sample, keeping rp on odd
          // indices in stereo.
          rp=channels/2;
        }
        if(right!=null&&(mode==0||mode==2)) {
          if(invertRight) {
            data[i+1]=(int)Math.min(Math.max(data[i+1]*dryMix_-right[rp]*t_rightFeedback*wetMix_,Integer.MIN_VALUE),Integer.MAX_VALUE);
          } else {
            data[i+1]=(int)Math.min(Math.max(data[i+1]*dryMix_+right[rp]*t_rightFeedback*wetMix_,Integer.MIN_VALUE),Integer.MAX_VALUE);
          }
        }
      }
      // advance with respect to rate...
      leftPhase+=(float)channels+(prevLeftDelay-t_leftDelay)*channels*samplerate;
      while(leftPhase>=channels) {
        lp+=channels;
        leftPhase-=channels;
      }
      prevLeftDelay=t_leftDelay;
      // advance with respect to rate...
      rightPhase+=(float)channels+(prevRightDelay-t_rightDelay)*channels*samplerate;
      while(rightPhase>=channels) {
        rp+=channels;
        rightPhase-=channels;
      }
      prevRightDelay=t_rightDelay;
    }
    return true;
  }

}
