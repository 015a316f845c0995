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
 * This plug-in emulates a multi-tap bouncing echo.
 */
public class BouncingEcho extends Undo implements AutomationOwnerInterface, EffectInterface {

  // project data
  float                  decay;          // decay rate of the echo
  int                    tapCount;       // number of taps in the echo
  float                  dryMix;         // mix weight for dry signal  (percentage)
  float                  wetMix;         // mix weight for wet signal  (percentage)
  private float[]        tapLevels;      // levels of the taps
  private int[]          tapDelays;      // delays of the taps
  int                    numTaps;  // number of active taps
  private Automation decayAutomation;
  private Automation tapCountAutomation;
  private Automation dryMixAutomation;
  private Automation wetMixAutomation;

  public static final byte AUTOMATION_DRYMIX = 2;
  public static final byte AUTOMATION_WETMIX = 3;

  // constants
  private static final float NOISEFLOOR = 0.05f;

  // runtime members
  private transient int[]         tapBlock;       // buffer block index for each tap
  private transient int[]         tapOffsets;     // offset into each tap block
  private transient float[]       tapGains;       // gain for each tap
  private transient float[]       tapTimes = new float[50];
  private transient Vector  buffer;         // tap blocks
  private transient float[] savedLevels;
  private transient int[]   savedDelays;
  private transient float   savedDecay;
  private transient int     savedTapCount;
  private transient float   savedDryMix;
  private transient float   savedWetMix;
  private transient String  language;

  transient Translator translator;

  /**
   * Creates a new instance of Echo
   */
  public BouncingEcho() {
    tapLevels = new float[50];
    tapDelays = new int[50];
    for (int i = 0; i < 50; i++) {
      tapTimes[i] = 0.0f;
      tapLevels[i] = 0.0f;
      tapDelays[i] = 0;
    }
    decay = 1.0f;
    dryMix = 1.0f;
    wetMix = 1.0f;
    tapBlock = new int[50];
    tapOffsets = new int[50];
    tapGains = new float[50];
    tapCount = 50;
    numTaps = 2;
    // Two default taps at the same level. With interpolatedLevel this gives a flat envelope of 500
    // ms spacing.
    tapLevels[0] = 500.0f;
    tapLevels[1] = 500.0f;
    tapDelays[0] = 0;
    // The second default tap sits at delay 50, the same as the initial tapCount value.
    tapDelays[1] = tapCount;
    buffer = new Vector(0);
    // The saved copies start equal to the live values, so the first edit of each value produces an
    // undo entry.
    savedLevels = new float[50];
    savedDelays = new int[50];
    for (int i = 0; i < 50; i++) {
      savedLevels[i] = tapLevels[i];
      savedDelays[i] = tapDelays[i];
    }
    savedDecay = decay;
    savedTapCount = tapCount;
    savedDryMix = dryMix;
    savedWetMix = wetMix;
    language = new LongArrayStringDecoder(new long[] {                   1504257057507961296L,      -5272804099065764150L }).toString();
    translator = new Translator();
    translator.load(new LongArrayStringDecoder(new long[] { -8652602852807907611L,
      7467918628541352175L, -564507345216024048L }).toString(), language);
    decayAutomation = new Automation();
    decayAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[] {                      -5304048587740359462L,       5676464226187057545L,      -5552817743699532148L,
      -816053102555677752L }).toString()));
    // Automation values are percentages. apply multiplies them by 0.01 and adds them to decay,
    // dryMix and wetMix.
    decayAutomation.setMinimum(-100.0f);
    decayAutomation.setMaximum(100.0f);
    decayAutomation.setDisplayLabel("%");
    decayAutomation.setDisplayDecimals(0);
    tapCountAutomation = new Automation();
    tapCountAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[] {                      -2572310842221734758L,      -7687989258696766542L,      -3584398550700616811L,       2385462977911481135L,
      -8002210662314792449L }).toString()));
    // Tap count automation is added to tapCount as a plain count, not a percentage.
    tapCountAutomation.setMinimum(-50.0f);
    tapCountAutomation.setMaximum(50.0f);
    tapCountAutomation.setDisplayLabel("");
    tapCountAutomation.setDisplayDecimals(0);
    dryMixAutomation = new Automation();
    dryMixAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[] {                      -6238965208537194665L,      -6464970058710582177L,      -7380674391511641357L,      -4387753221305538905L }).toString()));
    dryMixAutomation.setMinimum(-100.0f);
    dryMixAutomation.setMaximum(100.0f);
    dryMixAutomation.setDisplayLabel("%");
    dryMixAutomation.setDisplayDecimals(0);
    wetMixAutomation = new Automation();
    wetMixAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[] {                       1547972851231836216L,       2829140585552054797L,      -2583820929460082976L,      -1308793967336326505L }).toString()));
    wetMixAutomation.setMinimum(-100.0f);
    wetMixAutomation.setMaximum(100.0f);
    wetMixAutomation.setDisplayLabel("%");
    wetMixAutomation.setDisplayDecimals(0);
  }

  /**
   * Use this method to change the decay rate.
   *
   * @param newDecay
   *          the new decay rate (0 <= newDecay <= 1)
   */
  public final void setDecay(float newDecay, boolean saveUndo) {
    if (newDecay < 0.0f || newDecay > 1.0f) {
      String msg     = new LongArrayStringDecoder(new long[] {                    -8699496973286492501L,       2753319778288397166L,      -2640599379921005644L,
        -2915608903167660419L,       3440952439011926363L,       6417577363356090672L,      -6154585207252370603L }).toString();
      System.out.println(msg);
    }
    // Out-of-range input is reported and then clamped to 0..1 rather than rejected.
    float newDecayOperational = Math.max(0.0f, Math.min(1.0f, newDecay));
    // Undo pattern used by every setter: put the field back to the last saved value, fire the undo
    // event so the undo snapshot captures the old state, then record the new value as saved. The
    // new value is applied in every case, but an undo entry is only made when saveUndo is set and
    // the value differs from the saved one.
    if (savedDecay != newDecayOperational && saveUndo) {
      decay = savedDecay;
      fireUndoEvent(new UndoEvent(this, translator.translate(new LongArrayStringDecoder(new long[] {                       -8780683925003855238L,      -4454602202845655565L,      -6340825598294132339L }).toString())));
      savedDecay = newDecayOperational;
    }
    decay = newDecayOperational;
  }

  /**
   * Use this method to retrieve the level of the tap at the given position.
   *
   * @param pos
   *          the position of the tap
   * @return the tap's level
   */
  public final float getTapLevel(int pos) {
    // An out-of-range position is reported and yields 0 instead of throwing.
    if (pos < 0 || pos >= 50) {
      String msg = new LongArrayStringDecoder(new long[] {                     7918758168776762847L,       4363797755053434704L,       1243731087148157305L,       3079970442870972759L,       3275179806022855667L,
      5321502882947131267L,       9053596720707679694L,      -4960650555495525297L }).toString();
      System.out.println(msg);
      return 0.0f;
    }
    return tapLevels[pos];
  }

  /**
   * Use this method to set the level of the tap at the given position.
   *
   * @param newLevel
   *          the new level (0 <= newLevel <= 1000)
   * @param pos
   *          the position of the tap (0 <= pos < 50)
   */
  public final void setTapLevel(float newLevel, int pos, boolean saveUndo) {
    // A level is accepted for any of the 50 slots, even those beyond numTaps.
    if (pos >= 0 && pos < 50) {
      if (newLevel < 0.0f || newLevel > 1000.0f) {
        String msg     = new LongArrayStringDecoder(new long[] {                      2572113282412806659L,      -1539196528531623453L,        191479685600831091L,      -2068469732033395559L,       2189535769962831260L,
          3655076977289267748L,      -7793007492836841419L,      -4669696620473146249L }).toString();
        System.out.println(msg);
      }
      // Levels are clamped to 0..1000 after an out-of-range value is reported.
      float newLevelOperational = Math.max(0.0f, Math.min(1000.0f, newLevel));
      if (savedLevels[pos] != newLevelOperational && saveUndo) {
        tapLevels[pos] = savedLevels[pos];
        fireUndoEvent(new UndoEvent(this, translator.translate(new LongArrayStringDecoder(new long[] {                       -2283306819635187551L,       3306012120181404356L,      -6324050154367551907L }).toString())));
        savedLevels[pos] = newLevelOperational;
      }
      tapLevels[pos] = newLevelOperational;
    } else {
      String msg = new LongArrayStringDecoder(new long[] {                      -507968769621284318L,       8678133779652160654L,      -4512861319044576802L,
      -4230389932393692421L,       6866704420213191513L,       4275210003509804796L,       5746134128393224854L,       3457078838146374883L }).toString();
      System.out.println(msg);
    }
  }

  /**
   * Use this method to retrieve the delay of the tap at the given position.
   *
   * @param pos
   *          the position of the tap
   * @return the tap's delay
   */
  public final int getTapDelay(int pos) {
    if (pos < 0 || pos >= 50) {
      String msg = new LongArrayStringDecoder(new long[] {                     -3309037198586972021L,       5489604526490125638L,       5411160693189323557L,      -6718792366936637144L,       4316368355611548064L,
      3363996619196989126L,       5959493213645646956L,       1049261868001524817L }).toString();
      System.out.println(msg);
      return 0;
    }
    return tapDelays[pos];
  }

  /**
   * Use this method to set the delay of the tap at the given position.
   *
   * @param newDelay
   *          the new delay
   * @param pos
   *          the position of the tap (0 <= pos < numTaps)
   */
  public final void setTapDelay(int newDelay, int pos, boolean saveUndo) {
    // Unlike setTapLevel, only active taps (below numTaps) can be moved.
    if (pos >= 0 && pos < numTaps) {

      // fire the undo event with the saved state, then restore the current
      // state and move the tap by removing it and adding it again
      if (newDelay != savedDelays[pos]) {
        int[] tmpDelays = new int[50];
        float[] tmpLevels = new float[50];
        for (int i = 0; i < 50; i++) {
          tmpDelays[i] = tapDelays[i];
          tmpLevels[i] = tapLevels[i];
        }
        for (int i = 0; i < 50; i++) {
          tapDelays[i] = savedDelays[i];
          tapLevels[i] = savedLevels[i];
        }
        if (saveUndo) {
          fireUndoEvent(new UndoEvent(this, translator.translate(new LongArrayStringDecoder(
            new long[] {       -1187597280082940416L, -8662499805742478353L,       2315473329703243894L,       7261399334946113314L }).toString())));
        }
        for (int i = 0; i < 50; i++) {
          tapDelays[i] = tmpDelays[i];
          tapLevels[i] = tmpLevels[i];
        }
        // The level is read before removeTap shifts the arrays, so the moved tap keeps its level.
        float tmpLevel = tapLevels[pos];
        removeTap(pos, false);
        if (!addTap(newDelay, tmpLevel, false)) {
          // A refused move puts the tap back where it was.
          for (int i = 0; i < 50; i++) {
            tapDelays[i] = tmpDelays[i];
            tapLevels[i] = tmpLevels[i];
          }
          numTaps++;
        }
        // After the move the saved snapshot matches the live arrays, so the next edit compares
        // against this state.
        for (int i = 0; i < 50; i++) {
          savedDelays[i] = tapDelays[i];
          savedLevels[i] = tapLevels[i];
        }

      }
    } else { // no valid tap
      String msg = new LongArrayStringDecoder(new long[] {                      -5274285236300738386L,       8859185436173739026L,       8727917370432483700L,
      2110021327904420506L,       8269107878970833984L,        227347025915228013L,      -7953881157799912274L,      -2135093721363602788L }).toString();
      System.out.println(msg);
    }
  }

  /**
   * Use this method to retrieve the interpolated tap level for a given delay
   * time (which may be between actual taps).
   *
   * @param delay
   *          the delay of the tap
   * @return the level of the tap
   */
  public final float interpolatedLevel(int delay) {
    int i = 0;
    // Finds the first tap whose delay is at or beyond the requested delay. Taps are kept sorted by
    // delay, which addTap maintains. Delays of 50 or more stop the search at index 0.
    while (i < numTaps && delay < 50 && delay > tapDelays[i]) {
      i++;
    }
    if (i == numTaps && i > 0) // beyond the last tap its level holds
    {
      return tapLevels[i - 1];
    }
    if (i == numTaps) {
      String msg = new LongArrayStringDecoder(new long[] {                      3805182408646734922L,      -909288255288336012L,      -5978209474010415301L,
      1681063446203035557L,      -8264392190831146862L,       5793828776908561702L,      -8787286334644018486L,      -5694397079042784347L,       1864326110945799675L }).toString();
      System.out.println(msg);
      return 0.0f;
    }
    if (tapDelays[i] == delay) // we hit it on the head
    {
      return tapLevels[i];
    } else if (i == 0) // we hit something between 0 and the first tap
    {
      return tapLevels[0];
    } else
    // we hit something between tap i-1 and i
    {
      // Linear interpolation between taps i - 1 and i. For example delays 10 and 30 with levels
      // 100 and 300 give, at delay 20: 300 - (10 * 200) / 20 = 200.
      return tapLevels[i] - ((tapDelays[i] - delay) * (tapLevels[i] - tapLevels[i - 1]))
        / (tapDelays[i] - tapDelays[i - 1]);
    }
  }

  /**
   * Use this method to change the number of taps in this Echo.
   *
   * @param newTapCount
   *          the new number of taps (0 <= newTapCount <= 50)
   */
  public final void setTapCount(int newTapCount, boolean saveUndo) {
    if (newTapCount < 0 || newTapCount > 50) {
      String msg = new LongArrayStringDecoder(new long[] {                     -6707394523226874329L,       7329561162908537852L,      -4644023787796783967L,
      -4431450680878927123L,      -6593037427461418022L,      -2660217181495394102L,       5546315581940666653L,      -5359914035751577609L,      -4369271710348344867L,       6844299093476020630L }).toString();
      System.out.println(msg);
    }
    // Out-of-range counts are reported and then clamped to 0..50.
    newTapCount = Math.max(0, Math.min(50, newTapCount));
    if (savedTapCount != newTapCount && saveUndo) {
      tapCount = savedTapCount;
      fireUndoEvent(new UndoEvent(this, translator.translate(new LongArrayStringDecoder(new long[] {                       -1178621326638118649L,       6941166979852279490L,      -3050778354965320902L,       5489020792264055558L,      -1847447606258287312L }).toString())));
      savedTapCount = newTapCount;
    }
    tapCount = newTapCount;
  }

  /**
   * Use this method to set the dry mix weight.
   *
   * @param newDryMix
   *          the new dry mix weight in percentage (0 <= newDryMix <= 1)
   */
  public void setDryMix(float newDryMix, boolean saveUndo) {
    if (newDryMix < 0.0f || newDryMix > 1.0f) {
      String msg = new LongArrayStringDecoder(new long[] {                      -634044043340009858L,       7719555485620131741L,      -4328254469292129059L,      -8870960409220122267L,       5395854923682144186L,
      5305914293211910107L,       5617840937693165569L,      -8124066991183794087L }).toString();
      System.out.println(msg);
    }
    // Same clamp-to-0..1 and undo pattern as setDecay.
    float newDryMixOperational = Math.min(1.0f, Math.max(0.0f, newDryMix));
    if (savedDryMix != newDryMixOperational && saveUndo) {
      dryMix = savedDryMix;
      fireUndoEvent(new UndoEvent(this, translator.translate(new LongArrayStringDecoder(new long[] {                       -4947795336132879554L,       4742745222264976251L,      -8287790235943705079L,      -864799355327179915L }).toString())));
      savedDryMix = newDryMixOperational;
    }
    dryMix = newDryMixOperational;
  }

  /**
   * Use this method to set the wet mix weight.
   *
   * @param newWetMix
   *          the new wet mix weight, in percentage (0 <= newWetMix <= 1)
   */
  public void setWetMix(float newWetMix, boolean saveUndo) {
    if (newWetMix < 0.0f || newWetMix > 1.0f) {
      String msg = new LongArrayStringDecoder(new long[] {                     -7774343630386410517L,      -8021777638184108286L,        293368546884457376L,       7502901012559832211L,       6308150726053663789L,
      -6690237936832277471L,       1194821258294325146L,       7146301092160535183L }).toString();
      System.out.println(msg);
    }
    // Same clamp-to-0..1 and undo pattern as setDecay.
    float newWetMixOperational = Math.min(1.0f, Math.max(0.0f, newWetMix));
    if (savedWetMix != newWetMixOperational && saveUndo) {
      wetMix = savedWetMix;
      fireUndoEvent(new UndoEvent(this, translator.translate(new LongArrayStringDecoder(new long[] {                      -2226692739618423432L,       2237393376576697481L,       4242372231640654717L,       8988122981361977106L }).toString())));
      savedWetMix = newWetMixOperational;
    }
    wetMix = newWetMixOperational;
  }

  /**
   * Use this method to add a tap, placed in order of its delay.
   *
   * @param delay
   *          the delay of the new tap
   * @param level
   *          the level of the new tap
   * @return <code>true</code> if the tap could be added
   */
  public final boolean addTap(int delay, float level, boolean saveUndo) {
    if (numTaps >= 50) {
      String msg = new LongArrayStringDecoder(new long[] {                      3589998939629865978L,      -3561706869370994917L,       5598245728391689836L,
      406618203485629713L,      -6091532769546933842L,      -5964191899746200416L,       8101745295631771972L,      -6879118789487041595L,      -5195094348441459991L,      -8280620053637534473L }).toString();
      System.out.println(msg);
      return false;
    }
    // The undo event fires before any change, so it captures the state without the new tap. It
    // also fires when the tap is refused further down.
    if (saveUndo) {
      fireUndoEvent(new UndoEvent(this, translator.translate(new LongArrayStringDecoder(new long[] {                      -7610599606351891404L,       4010286680628720215L,      -3135493587635952217L,       1673776326409937024L }).toString())));
    }
    int pos = 0;
    // Taps are kept sorted by delay. A new tap goes after all taps with an equal or smaller delay.
    while (pos < numTaps && delay >= tapDelays[pos]) {
      pos++;
    }
    // A position of 0 means the new delay is below the first tap's delay. Such a tap is reported
    // and refused, so the first tap is never displaced.
    if (pos == 0) {
      String msg = new LongArrayStringDecoder(new long[] {                       4099972410031906571L,      -4926484750857546298L,       7123817948628287959L,
      760147936397193420L,       6035314022289297568L,      -1757565857671452656L,        478073484771075875L,      -6088357314296664344L,      -7381810270439334112L,         69065402794172517L }).toString();
      System.out.println(msg);
      return false;
    }
    if (pos == numTaps && delay < 0) {
      pos--;
    }
    // Shifts the later taps up by one to open the slot. The numTaps >= 50 check above keeps this
    // inside the arrays.
    numTaps++;
    for (int i = numTaps - 1; i > pos; i--) {
      tapDelays[i] = tapDelays[i - 1];
      tapLevels[i] = tapLevels[i - 1];
    }
    tapDelays[pos] = delay;
    tapLevels[pos] = level;
    // Adding a tap becomes the new saved baseline, so later setter undo comparisons start from
    // here.
    for (int i = 0; i < 50; i++) {
      savedLevels[i] = tapLevels[i];
      savedDelays[i] = tapDelays[i];
    }
    savedDecay = decay;
    savedTapCount = tapCount;
    return true;
  }

  /**
   * Use this method to remove the tap at the given position.
   *
   * @param pos
   *          the tap position (0 <= pos < numTaps)
   */
  public final void removeTap(int pos, boolean saveUndo) {
    if (pos >= 0 && pos < numTaps) {
      // The undo event fires before the shift, so undo restores the removed tap.
      if (saveUndo) {
        fireUndoEvent(new UndoEvent(this, translator.translate(new LongArrayStringDecoder(new long[] {                      -3579976471663159380L,       2786950722233901988L,       1928991299304724887L,
        -5243352864818955148L }).toString())));
      }
      // Shifts the later taps down over the removed one. The last slot keeps its old values but
      // lies beyond numTaps.
      for (int i = pos; i < numTaps - 1; i++) {
        tapDelays[i] = tapDelays[i + 1];
        tapLevels[i] = tapLevels[i + 1];
      }
      numTaps--;
      for (int i = 0; i < 50; i++) {
        savedLevels[i] = tapLevels[i];
        savedDelays[i] = tapDelays[i];
      }
      savedDecay = decay;
      savedTapCount = tapCount;
    } else {
      String msg = new LongArrayStringDecoder(new long[] {                       2760173008922518195L,       2252202904720254541L,        851158293054221533L,      -8949951421666553356L,       6060562821677569464L,
      2128362463298873759L,      -7185127677766021696L,        417864858625512864L }).toString();
      System.out.println(msg);
    }
  }

  public boolean allowsSideChaining() {
    return false;
  }

  /**
   * Use this method to save this Echo instance.
   */
  public boolean writeObject(WriteInterface wi) {
    try {
      // Format marker. readObject only expects the mix values and the automation data when the
      // marker is above 3.
      wi.writeFloat(9.0f);
      // Field order must match readObject exactly, since the stream has no field names.
      for (int i = 0; i < 50; i++) {
        wi.writeFloat(tapTimes[i]);
        wi.writeFloat(tapLevels[i]);
        wi.writeInt(tapDelays[i]);
      }
      wi.writeFloat(decay);
      wi.writeInt(tapCount);
      wi.writeInt(numTaps);
      wi.writeFloat(dryMix);
      wi.writeFloat(wetMix);
      if (!decayAutomation.save(wi)) {
        return false;
      }
      if (!tapCountAutomation.save(wi)) {
        return false;
      }
      if (!dryMixAutomation.save(wi)) {
        return false;
      }
      if (!wetMixAutomation.save(wi)) {
        return false;
      }
      return true;
    } catch (IOException e) {
      String msg = new LongArrayStringDecoder(new long[] {       5416079246469634635L, 7032000116132576687L,      -8576175076335817755L,       4326038402421736386L,        204609604740603486L,       8256749792294223324L }).toString() + e;
      System.out.println(msg);
      return false;
    }
  }

  /**
   * Use this method to read in an Echo instance.
   */
  public boolean readObject(ReadInterface ri) {
    try {
      float version = ri.readFloat();
      for (int i = 0; i < 50; i++) {
        tapTimes[i] = ri.readFloat();
        tapLevels[i] = ri.readFloat();
        tapDelays[i] = ri.readInt();
      }
      decay = ri.readFloat();
      tapCount = ri.readInt();
      numTaps = ri.readInt();
      // Older data without mix values keeps the current dryMix and wetMix and the current
      // automation settings.
      if (version > 3.0f) {
        dryMix = ri.readFloat();
        wetMix = ri.readFloat();
        if (!decayAutomation.read(ri)) {
          return false;
        }
        if (!tapCountAutomation.read(ri)) {
          return false;
        }
        if (!dryMixAutomation.read(ri)) {
          return false;
        }
        if (!wetMixAutomation.read(ri)) {
          return false;
        }
      }
    } catch (IOException e) {
      String msg = new LongArrayStringDecoder(new long[] {       -5126927849289149397L, 1530433966864593889L,       1813265644808613102L,      -6889632381692836321L,      -7551939945213819998L,       1622597202591780017L }).toString() + e;
      System.out.println(msg);
      return false;
    }
    // A loaded state becomes the undo baseline. This is skipped on failure, so a partly read state
    // is not recorded as saved.
    for (int i = 0; i < 50; i++) {
      savedLevels[i] = tapLevels[i];
      savedDelays[i] = tapDelays[i];
    }
    savedDecay = decay;
    savedTapCount = tapCount;
    savedDryMix = dryMix;
    savedWetMix = wetMix;
    return true;
  }

  public boolean startPlay() {
    // Clears the history so a new playback does not echo audio from an earlier run.
    buffer.setSize(0);
    return true;
  }

  public void stopPlay() {
  }

  /**
   * While the held blocks, of which one is always kept, have a non-silent sample, an echo tail may
   * still be pending.
   */
  public boolean hasData() {
    for (int i = 0; i < buffer.size(); i++) {
      for (int sample : (int[]) buffer.get(i)) {
        if (sample != 0) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Use this method to change the target language at runtime (for Effects that
   * display messages in different languages).
   *
   * @param lang
   *          the language
   */
  public void setLanguage(String lang) {
    // Changes only the language translations produced later. Automation titles set in the
    // constructor keep their text.
    language = lang;
    translator.load(new LongArrayStringDecoder(new long[] { -8652602852807907611L, 7467918628541352175L,
      -564507345216024048L }).toString(), language);
  }

  /**
   * Use this method to retrieve the number of Automations supported.
   *
   * @return the number of Automations
   */
  public int getNumAutomations() {
    // Must stay in step with the cases in getAutomation, which serves indices 0 to 3.
    return 4;
  }

  /**
   * Use this method to get the Automation at the given position.
   *
   * @param pos
   *          the position
   * @return the Automation
   */
  public Automation getAutomation(int pos) {
    switch (pos) {
    case 0:
      return decayAutomation;
    case 1:
      return tapCountAutomation;
    case AUTOMATION_DRYMIX:
      return dryMixAutomation;
    case AUTOMATION_WETMIX:
      return wetMixAutomation;
    default:
      break;
    }
    // Indices outside 0..3 return null.
    return null;
  }

  /**
   * Processes one block of interleaved samples in place. Each block is kept in the buffer so later
   * blocks can read delayed taps from it. Time advances by interval per interleaved value, so one
   * frame of all channels spans channels * interval = 1 / rate seconds.
   */
  public boolean apply(int[] mixedData, int[] sideChain, int channels, int processingOption, float rate,
    double currentTime, double startTime, double endTime) {
    final double interval = 1.0 / (rate * channels);
    double t = currentTime;
    float automatedDecay = 0.0f;
    if (decayAutomation.getIsActive()) {
      automatedDecay = decayAutomation.getValueAt(t) * 0.01f;
    }
    float automatedTapCount = 0.0f;
    if (tapCountAutomation.getIsActive()) {
      automatedTapCount = tapCountAutomation.getValueAt(t);
    }
    // find out how many iterations we need for the automated decay and tap
    // count
    int iterations = 0;
    float tmpGain = decay;
    while (tmpGain > NOISEFLOOR && iterations < Math.min(50.0f, Math.max(0.0f, tapCount + automatedTapCount))) {
      iterations++;
      tmpGain *= decay;
    }
    // calculate the gains for the taps
    for (int i = 0; i < iterations; i++) {
      // Tap i gets the gain (decay + automatedDecay)^(i + 1), clamped to 0..1. For example decay
      // 0.5 gives 0.5, 0.25, 0.125.
      tapGains[i] = (float) (Math.pow(Math.min(1.0f, Math.max(0.0f, decay + automatedDecay)), i + 1.0f));
    }
    // finally, we can set the tap start times
    tapTimes[0] = interpolatedLevel(0);
    for (int i = 1; i < iterations; i++) {
      tapTimes[i] = tapTimes[i - 1] + interpolatedLevel(i);
    }
    // sanity check: does the block fall out of the selected range?
    if (startTime >= 0 && (currentTime + mixedData.length * interval) < startTime) {
      return true;
    }
    // Skips the block when it starts after the range end plus the longest active tap time, taken
    // from ms to seconds, once the echo tail has died out.
    if (endTime >= 0 && currentTime > endTime + (iterations > 0 ? tapTimes[iterations - 1] : 0.0f) * 0.001f) {
      return true;
    }
    // filter out everything except the selected range

    float lastSample = 0.0f;
    // The faded copy goes into the history, while mixedData keeps the untouched dry input until
    // the output is written.
    int result[] = new int[mixedData.length];
    System.arraycopy(mixedData, 0, result, 0, mixedData.length);
    for (int i = 0; i < mixedData.length; i += channels) {
      // Input before startTime is silenced. The first and last 0.05 s of the range are faded
      // linearly, so the echo never starts or stops with a click. A negative endTime means there
      // is no end.
      if ((t = currentTime + i * interval) < startTime) {
        result[i] = 0;
        if (channels > 1) {
          result[i + 1] = 0;
        }
      } else if (t < (startTime + 0.05)) {
        double factor = (t - startTime) / 0.05;
        result[i] = (int) (result[i] * factor);
        if (channels > 1) {
          result[i + 1] = (int) (result[i + 1] * factor);
        }
      } else if (!(t < (endTime - 0.05)) && !(endTime < 0)) {
        if (t < endTime) {
          double factor = (endTime - t) / 0.05;
          result[i] = (int) (result[i] * factor);
          if (channels > 1) {
            result[i + 1] = (int) (result[i + 1] * factor);
          }
        } else {
          result[i] = 0;
          if (channels > 1) {
            result[i + 1] = 0;
          }
        }
      }
    }

    buffer.add(result);

    int firstBlock = 0;

    // calculate the offset positions
    for (int i = 0; i < 50; i++) {
      tapBlock[i] = buffer.size() - 1;
      // tapTimes are in milliseconds. For example 500 ms at rate 44100 with 2 channels gives 500 *
      // 44100 * 2 * 0.001 = 44100 interleaved values back.
      tapOffsets[i] = (int) (tapTimes[i] * rate * channels * 0.001f);
      // make sure we start on an aligned sample (important for stereo)
      while (tapOffsets[i] > 0 && !((tapOffsets[i] % channels) == 0)) {
        tapOffsets[i]--;
      }
      // Offset becomes negative, meaning "this far before the start of the newest block".
      tapOffsets[i] = -Math.max(tapOffsets[i], 0);
      // Walks back one stored block per mixedData.length. This only lines up if every block passed
      // to apply has the same length. A tapBlock below 0 means the history does not reach that far
      // yet, and the tap is skipped below.
      while (tapOffsets[i] < 0) // does this tap reach further back in time?
      {
        // yes, then we need to include more past data
        tapOffsets[i] += mixedData.length;
        tapBlock[i]--;
      }
      // firstBlock ends as the oldest block any tap still reads, so older blocks can be dropped
      // afterwards.
      if (i == 0) {
        firstBlock = tapBlock[i];
      } else {
        firstBlock = Math.min(firstBlock, tapBlock[i]);
      }
    }

    for (int i = 0; i < mixedData.length; i += channels) {
      // automatedDecay/Number of Taps probably change every sample! (And we
      // have to adjust for that)
      // find out how many iterations we need for the automated decay and
      // tap count
      t = (currentTime + i * interval);
      // Automation is re-read for every frame, because decay, tap count and mix can change within
      // a block. Gains are recomputed per frame for that reason.
      automatedDecay = 0.0f;
      if (decayAutomation.getIsActive()) {
        automatedDecay = decayAutomation.getValueAt(t) * 0.01f;
      }
      automatedTapCount = 0.0f;
      if (tapCountAutomation.getIsActive()) {
        automatedTapCount = tapCountAutomation.getValueAt(t);
      }
      float automatedDryMix = 0.0f;
      if (dryMixAutomation.getIsActive()) {
        automatedDryMix = dryMixAutomation.getValueAt(t) * 0.01f;
      }
      float automatedWetMix = 0.0f;
      if (wetMixAutomation.getIsActive()) {
        automatedWetMix = wetMixAutomation.getValueAt(t) * 0.01f;
      }
      iterations = 0;
      tmpGain = decay;
      while (tmpGain > NOISEFLOOR && iterations < Math.min(50.0f, Math.max(0.0f, tapCount + automatedTapCount))) {
        iterations++;
        tmpGain *= decay;
      }
      // calculate the gains for the taps
      for (int j = 0; j < iterations; j++) {
        tapGains[j] = (float) (Math.pow(Math.min(1.0f, Math.max(0.0f, decay + automatedDecay)), j + 1.0f));
      }
      // add the dry signal
      float sum = mixedData[i] * Math.min(1.0f, Math.max(0.0f, dryMix + automatedDryMix));
      if (channels > 1) {
        lastSample = mixedData[i + 1] * Math.min(1.0f, Math.max(0.0f, dryMix + automatedDryMix));
      }
      // add the taps
      for (int j = 0; j < 50; j++) {
        // A tap still reaching back before the stored history moves on into it at the block end.
        if (tapBlock[j] < 0 && tapOffsets[j] >= mixedData.length) {
          tapBlock[j]++;
          tapOffsets[j] = 0;
        }
        if ((tapBlock[j] >= 0) && tapBlock[j] < buffer.size()) {
          int[] curBuffer = (int[]) buffer.get(tapBlock[j]);
          // A tap that runs past the end of its block continues at the start of the next stored
          // block.
          if (tapOffsets[j] >= curBuffer.length) {
            tapBlock[j]++;
            curBuffer = (int[]) buffer.get(tapBlock[j]);
            tapOffsets[j] = 0;
          }
          if (j < iterations) {
            sum = (int) (sum + curBuffer[tapOffsets[j]] * tapGains[j]
              * Math.min(1.0f, Math.max(0.0f, wetMix + automatedWetMix)));
            if (channels > 1) {
              lastSample = (int) (lastSample + curBuffer[(tapOffsets[j] + 1)] * tapGains[j]
                * Math.min(1.0f, Math.max(0.0f, wetMix + automatedWetMix)));
            }
          }
        }
        // Advanced for every tap, active or not, so all offsets stay in step with i.
        tapOffsets[j] += channels;
      }
      // produce results, being careful not to write over our boundaries
      // (processing option 0: both channels, 1: left only, 2: right only)
      if (channels < 2 || (processingOption == 0) || (processingOption == 1)) {
        // Clamped to the int range before the cast, so loud sums saturate instead of taking
        // whatever value the float-to-int conversion gives.
        sum = Math.min(Math.max(sum, -2147483648.0f), 2147483647.0f);
        mixedData[i] = (int) sum;
      }
      if (channels > 1) {
        if ((processingOption == 0) || (processingOption == 2)) {
          lastSample = Math.min(Math.max(lastSample, -2147483648.0f), 2147483647.0f);
          mixedData[i + 1] = (int) lastSample;
        }
      }
    }

    // Drops blocks older than the oldest tap position. This keeps the buffer bounded while keeping
    // every block still needed.
    while (firstBlock > 0) {
      buffer.remove(0);
      firstBlock--;
    }

    return true;
  }
}
