/*
 * Implements a noise gate with undoable parameters, three automation curves and a versioned binary
 * save format. Setters clamp each parameter, and when addUndo is set they fire an UndoEvent while
 * the field holds the last recorded value, then store the new one. For each frame, apply combines
 * a 200-tap filtered window of an IntRingBuffer of recent blocks with the sample 101 frames back.
 * It compares that level in dB with the automated threshold, moves a per-channel gain toward the
 * target, and writes the gated sample from lookahead frames further back. startPlay resets history
 * and gain before a playback pass, and readObject must read fields in exactly the order
 * writeObject writes them.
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
 * The Noise Gate effect.
 */
public class NoiseGate extends Undo implements
	AutomationOwnerInterface, EffectInterface {

    /** Parameter defaults. */
    float threshold = -30.0f;
    /**
     * Attack and release are whole milliseconds; apply clamps them to 0..50 and 0..100 after
     * adding the automation offset.
     */
    int attack = 5;
    int release = 10;
    /**
     * Lookahead in milliseconds, 0..10; apply adds lookahead*sampleRate/1000 frames to the
     * 101-frame output delay.
     */
    float lookahead = 0.0f;
    /**
     * Automation curves whose values are offsets added to the base parameters in apply, not
     * absolute settings.
     */
    private Automation thresholdAutomation;
    private Automation attackAutomation;
    private Automation releaseAutomation;

    /** Impulse response for delay. */
    private transient float[] impulseResponse = null;
    /**
     * Set once apply has filled and reversed the table, so that work happens only on the first
     * call.
     */
    private transient boolean impulseReady = false;
    /**
     * Ring of past input blocks; apply pushes each block and reads back up to 200 frames, or the
     * lookahead delay, into earlier blocks.
     */
    private transient IntRingBuffer history = new IntRingBuffer();

    /** Envelope storage. */
    private transient float envelopeLeft = 1.0f;
    /**
     * Per-channel gains carried across blocks; 1.0 passes a sample unchanged, and startPlay puts
     * both back to 1.
     */
    private transient float envelopeRight = 1.0f;
    /**
     * Values last recorded for undo; setters compare new values against these rather than the live
     * fields, and readObject resets them to the loaded values.
     */
    private transient float lastThreshold = threshold;
    private transient int lastAttack = attack;
    private transient int lastRelease = release;
    private transient float lastLookahead = lookahead;

    /** Language to use. */
    private transient String language = new LongArrayStringDecoder(new long[]{
	    -6481627138822383546L, -4387448050672060813L
	}).toString();

    /** Translation module. */
    transient Translator localizer = new Translator();

    /** Tool constant. */
    private static final double dbScale = Math.log(10.0) / 20.0;

    /**
     * Create one.
     *
     */
    public NoiseGate() {
	// The translation table must be loaded before the titles below, since each automation title
	// goes through localizer.
	localizer.load(new LongArrayStringDecoder(new long[]{
		    8891968967516646935L, -2221566755107399224L,
		    -8313475946203588078L
		}).toString(), language);
	thresholdAutomation = new Automation();
	thresholdAutomation.setTitle(
		localizer.translate(new LongArrayStringDecoder(new long[]{
			4180707271400054351L, 5186297158887550145L,
			-6993312079130231458L, 5496550081573238024L
		    }).toString()));
	// Automation ranges are offsets: threshold ±40 dB, attack ±50 ms, release ±100 ms, each
	// clamped in apply after being added to the base value.
	thresholdAutomation.setMinimum(-40.0f);
	thresholdAutomation.setMaximum(40.0f);
	thresholdAutomation.setDisplayLabel(
		"dB");
	thresholdAutomation.setDisplayDecimals(1);
	attackAutomation = new Automation();
	attackAutomation.setTitle(
		localizer.translate(new LongArrayStringDecoder(new long[]{
			4163842177791520944L, 370325643946376759L,
			-6582505064034440765L, 7576502115429068840L
		    }).toString()));
	attackAutomation.setMinimum(-50.0f);
	attackAutomation.setMaximum(50.0f);
	attackAutomation.setDisplayLabel("ms");
	attackAutomation.setDisplayDecimals(0);
	releaseAutomation = new Automation();
	releaseAutomation.setTitle(
		localizer.translate(new LongArrayStringDecoder(new long[]{
			5157656333321460973L, 710517598000269612L,
			8722399542072020297L, 3976559330619013797L
		    }).toString()));
	releaseAutomation.setMinimum(-100.0f);
	releaseAutomation.setMaximum(100.0f);
	releaseAutomation.setDisplayLabel(
		"ms");
	releaseAutomation.setDisplayDecimals(0);
    }

    /**
     * Sets threshold.
     *
     * @param newThreshold The new threshold.
     * @param addUndo If true, add undo() operation.
     */
    public final void setThreshold(float newThreshold, boolean addUndo) {
	// Out-of-range input is reported on the console but still accepted after clamping to -50..-10
	// dB; for example -60 is stored as -50.
	if (newThreshold < -50 || newThreshold > -10) {
	    String messageToUser = new LongArrayStringDecoder(new long[]{
		    -6531753105329686399L, -3964708503237974382L,
		    353615459959690968L, -1201728776068649710L,
		    -5427227897558150657L, 2765260064136006474L,
		    -4455451846404999495L, 1074051192808705046L
		}).toString();
	    System.out.println(messageToUser);
	}
	float value = Math.max(-50, Math.min(-10, newThreshold));
	// An undo entry is made only when the clamped value differs from the last recorded one, so
	// repeating the same value, or calling with addUndo false, adds none.
	if (value != lastThreshold && addUndo) {
	    // The field is set to the last recorded value before the event fires, so the event is
	    // raised with the object in the state of the previous undo entry; the new value is stored
	    // just after.
	    threshold = lastThreshold;
	    fireUndoEvent(new UndoEvent(
		    this, localizer.translate(
		    new LongArrayStringDecoder(new long[]{
			    9174087841077647287L, 74214940185604884L,
			    4274622517932048678L, -224193837904184272L,
			    2347423500963604634L
			}).toString())));
	    // Only undoable changes move lastThreshold, so sets made with addUndo false do not change
	    // what the next undoable set is compared with.
	    lastThreshold = value;
	}
	threshold = value;
    }

    /**
     * Sets Attack.
     *
     * @param newAttack The new attack.
     * @param addUndo If true, add undo() operation.
     */
    public final void setAttack(int newAttack, boolean addUndo) {
	if (newAttack < 0 || newAttack > 50) {
	    String messageToUser = new LongArrayStringDecoder(new long[]{
		    -1037173535281869848L, -4337038113511703479L,
		    -5684194620185076794L, -7722003570973183953L,
		    -915847395576340651L, 6871288136734781536L,
		    -8707306330948048764L
		}).toString();
	    System.out.println(messageToUser);
	}
	// Clamped to 0..50 ms, so 70 is stored as 50; the undo steps below work as in setThreshold.
	int value = (int) Math.max(0, Math.min(50, newAttack));
	if (value != lastAttack && addUndo) {
	    attack = lastAttack;
	    fireUndoEvent(new UndoEvent(
		    this, localizer.translate(
		    new LongArrayStringDecoder(new long[]{
			    4636637530354061972L, 2231963301673419855L,
			    -1721936117517380560L, -1763765804656591387L
			}).toString())));
	    lastAttack = value;
	}
	attack = value;
    }

    /**
     * Sets Release.
     *
     * @param newRelease The new release.
     * @param addUndo If true, add undo() operation.
     */
    public final void setRelease(int newRelease, boolean addUndo) {
	if (newRelease < 0 || newRelease > 100) {
	    String messageToUser = new LongArrayStringDecoder(new long[]{
		    6567326015063811906L, -5188276290253560212L,
		    5082762520102846660L, -2710152061008843735L,
		    750267314864771472L, -5513333200836831667L,
		    8386004096115939468L
		}).toString();
	    System.out.println(messageToUser);
	}
	// Clamped to 0..100 ms, with the same undo handling as setThreshold.
	int value = (int) Math.max(0, Math.min(100, newRelease));
	if (value != lastRelease && addUndo) {
	    release = lastRelease;
	    fireUndoEvent(new UndoEvent(
		    this, localizer.translate(
		    new LongArrayStringDecoder(new long[]{
			    -7870901536822985693L, -1734111638904114212L,
			    -8385657755600167560L, -5304095505255654464L
			}).toString())));
	    lastRelease = value;
	}
	release = value;
    }

    /**
     * Sets Lookahead.
     *
     * @param newLookahead The new lookahead.
     * @param addUndo If true, add undo() operation.
     */
    public final void setLookahead(float newLookahead, boolean addUndo) {
	if (newLookahead < 0 || newLookahead > 10) {
	    String messageToUser = new LongArrayStringDecoder(new long[]{
		    -7856444319668184483L, -7000511730740488653L,
		    2563445355900966660L, -2832036639422361416L,
		    4628157517368494197L, 3561859477674511608L,
		    7593869992354396411L
		}).toString();
	    System.out.println(messageToUser);
	}
	// The int cast drops the fraction after clamping to 0..10, so 2.7 is stored as 2.0.
	float value = (int) Math.max(0, Math.min(10, newLookahead));
	if (value != lastLookahead && addUndo) {
	    lookahead = lastLookahead;
	    fireUndoEvent(new UndoEvent(
		    this, localizer.translate(
		    new LongArrayStringDecoder(new long[]{
			    4822914922844837641L, 2454192037480710545L,
			    -7584971290064529677L, -8926602534322308114L,
			    -3362691657978605726L
			}).toString())));
	    lastLookahead = value;
	}
	lookahead = value;
    }

    @Override
    public boolean writeObject(WriteInterface out) {
	try {
	    // Written order is version, threshold, attack, release, lookahead, then the three
	    // automations; readObject reads the same order, so the two must change together.
	    out.writeFloat(9f); // version
	    out.writeFloat(threshold);
	    out.writeInt(attack);
	    out.writeInt(release);
	    out.writeFloat(lookahead);
	    // Returns false as soon as an automation fails to save, leaving whatever was already
	    // written in out.
	    if (!thresholdAutomation.save(out)) {
		return false;
	    }
	    if (!attackAutomation.save(out)) {
		return false;
	    }
	    if (!releaseAutomation.save(out)) {
		return false;
	    }
	} catch (IOException e) {
	    // The exception is appended to the message and printed; the caller sees only false.
	    String errorMessage = new LongArrayStringDecoder(new long[]{
		    -4837121952496210215L, 3679248117627221646L,
		    6160151686458639166L, -7206278860068154413L,
		    -8522265391517162301L, -2923034314389908727L
		}).toString() + e;
	    System.out.println(errorMessage);
	    return false;
	}
	return true;
    }

    @Override
    public boolean readObject(ReadInterface in) {
	try {
	    // The version is stored as a float; 9 marks the format with a float threshold.
	    float version = in.readFloat();
	    // versions before 9 store the threshold as an int
	    if (version < 9) {
		threshold = (float) in.readInt();
	    } else {
		threshold = in.readFloat();
	    }
	    attack = in.readInt();
	    release = in.readInt();
	    lookahead = in.readFloat();
	    // Streams of version 3 or below carry no automation data, so the automations keep their
	    // constructor settings.
	    if (version > 3f) {
		if (!thresholdAutomation.read(in)) {
		    return false;
		}
		if (!attackAutomation.read(in)) {
		    return false;
		}
		if (!releaseAutomation.read(in)) {
		    return false;
		}
	    }
	} catch (IOException e) {
	    String errorMessage = new LongArrayStringDecoder(new long[]{
		    -2223685886264534404L, -5200690491844003499L,
		    -3395331429564461912L, 2511986772150127979L,
		    -9076400491844429413L, -7623114332929875610L
		}).toString() + e;
	    System.out.println(errorMessage);
	    return false;
	}
	// Reached only on success, so the next undoable set compares against the loaded state; on
	// failure, fields read before the error stay changed.
	lastThreshold = threshold;
	lastAttack = attack;
	lastRelease = release;
	lastLookahead = lookahead;
	return true;
    }

    @Override
    public boolean startPlay() {
	// Clearing the history and setting both gains to unity keeps the tail and gain of an earlier
	// pass out of the next one.
	history.reset();
	envelopeLeft = 1;
	envelopeRight = 1;
	return true;
    }

    @Override
    public void stopPlay() {
    }

    public boolean hasData() {
	// The history always keeps a block, so only a non-silent sample in it means a tail remains.
	return history.holdsSound();
    }

    /**
     * Reloads the same translation table for the new language; automation titles set in the
     * constructor are not translated again here.
     */
    public void setLanguage(String lang) {
	language = lang;
	localizer.load(new LongArrayStringDecoder(new long[]{
		    8891968967516646935L, -2221566755107399224L,
		    -8313475946203588078L
		}).toString(), language);
    }

    public boolean allowsSideChaining() {
	return false;    }

    public int getNumAutomations() {
	return 3;    }

    /**
     * Indices match getNumAutomations: 0 threshold, 1 attack, 2 release; any other index yields
     * null.
     */
    public Automation getAutomation(int index) {
	switch (index) {
	    case 0:
		return thresholdAutomation;
	    case 1:
		return attackAutomation;
	    case 2:
		return releaseAutomation;
	}
	return null;
    }

    public boolean apply(int[] data, int[] original,
	    int numChannels, int channel, float sampleRate,
	    double startTime, double first, double last) {
	// Both sampleRate and numChannels divide because index counts interleaved samples; at 44100 Hz
	// stereo, index 88200 is one second after startTime.
	final double sampleDuration = 1.0 / (sampleRate * numChannels);
	// The 200-tap table is built on the first call and reused; reversing it lets the forward walk
	// from oldest to newest frame pair each sample with the tap a convolution needs.
	if (!impulseReady) {
	    if (impulseResponse == null) {
		impulseResponse = new float[200];
	    }
	    if (impulseResponse.length != 200) {
		impulseResponse = new float[200];
	    }
	    FilterMath.fillImpulseResponse(impulseResponse);
	    for (int i = 0; i < impulseResponse.length / 2; i++) {
		float tmp = impulseResponse[i];
		impulseResponse[i] = impulseResponse[impulseResponse.length - i - 1];
		impulseResponse[impulseResponse.length - i - 1] = tmp;
	    }
	    impulseReady = true;
	}

	// A block that ends, even counting the 200-frame filter span, before first is left unchanged;
	// a negative first or last turns that bound off.
	if (first >= 0) {
	    if (startTime + data.length * sampleDuration + (impulseResponse.length / sampleRate) < first) {
		return true;
	    }
	}
	if (last >= 0) {
	    // A block starting after last is left unchanged.
	    if (startTime > last) {
		return true;
	    }
	}
	float baseThreshold = threshold;
	float baseAttack = attack;
	float baseRelease = release;
	float attackCoefficient = 0;
	float releaseCoefficient = 0;
	if (baseAttack > 0) {
	    attackCoefficient = (1 - (float) Math.exp(baseThreshold * dbScale)) / (((float) baseAttack) * sampleRate * 0.001f);
	} else
	    attackCoefficient = (1 - (float) Math.exp(baseThreshold * dbScale)) / (sampleRate * 0.001f);
	if (baseRelease > 0) {
	    releaseCoefficient = (1 - (float) Math.exp(baseThreshold * dbScale)) / (((float) baseRelease) * sampleRate * 0.001f);
	} else
	    releaseCoefficient = (1 - (float) Math.exp(baseThreshold * dbScale)) / (sampleRate * 0.001f);
	// level of the threshold sample, later reused for the gated output sample
	float levelLeft = 0.0f;
	float levelRight = 0.0f;
	float yLeft = 0.0f;
	float yRight = 0.0f;
	// The history keeps enough blocks to reach 200 frames back, or the output cursor at the
	// largest lookahead of 10 ms if it lies further back, plus a margin of 3. A fixed size keeps
	// the ring from being reallocated when the lookahead changes during playback.
	history.allocate((int) ((Math.max(200.0f, 101 + 10.0f * sampleRate * 0.001f) * numChannels / (float) data.length)) + 3, data.length);
	// For example at 44100 Hz stereo with 1024-sample blocks: max(200, 542) * 2 / 1024 ≈ 1.06,
	// truncated to 1, plus 3 gives 4 blocks; the push comes first, so the current data is the
	// newest entry.
	history.push(data);
	// Each cursor is a block index plus an offset, placed a fixed number of frames before the
	// start of the current block, here 200 for the filter window; with stereo 1024-sample blocks,
	// -400 becomes offset 624 in block available()-2.
	int delayHistoryIndex = history.available() - 1;
	int delayHistoryData = numChannels * -200;
	while (delayHistoryData < 0) {
	    delayHistoryData += data.length;
	    delayHistoryIndex--;
	}
	int[] thatData = null;
	// A negative index means history does not reach that far back yet; the block stays null and
	// the frame loop skips the level work until the cursor advances into history.
	if (delayHistoryIndex >= 0) {
	    thatData = history.peek(delayHistoryIndex);
	}
	int thresholdHistoryIndex = history.available() - 1;
	// The threshold cursor sits 101 frames back, inside the 200-frame filter window near its
	// middle.
	int thresholdHistoryData = numChannels * -101;
	while (thresholdHistoryData < 0) {
	    thresholdHistoryData += data.length;
	    thresholdHistoryIndex--;
	}
	int[] thresholdData = null;
	if (thresholdHistoryIndex >= 0) {
	    thresholdData = history.peek(thresholdHistoryIndex);
	}
	int fadeHistoryIndex = history.available() - 1;

	// The output cursor lags by 101 frames plus the lookahead; 5 ms at 48000 Hz gives 101 + 240 =
	// 341 frames.
	int lookaheadSamples = (int) (101 + (lookahead * sampleRate * 0.001f));
	int fadeHistoryData = -(lookaheadSamples * numChannels);
	while (fadeHistoryData < 0) {
	    fadeHistoryData += data.length;
	    fadeHistoryIndex--;
	}
	int[] thatThresholdData = null;
	if (fadeHistoryIndex >= 0) {
	    thatThresholdData = history.peek(fadeHistoryIndex);
	}
	// discard old samples
	while (delayHistoryIndex > 0 && thresholdHistoryIndex > 0 && fadeHistoryIndex > 0) {
	    history.discard();
	    delayHistoryIndex--;
	    thresholdHistoryIndex--;
	    fadeHistoryIndex--;
	}
	for (int index = 0; index < data.length; index += numChannels) {
	    final double currentTime = startTime + index * sampleDuration;
	    float thresholdAutoValue = 0.0f;
	    // Automation values are offsets; an inactive curve contributes 0.
	    if (thresholdAutomation.getIsActive()) {
		thresholdAutoValue = thresholdAutomation.getValueAt(currentTime);
	    }
	    float attackAutoValue = 0.0f;
	    if (attackAutomation.getIsActive()) {
		attackAutoValue = attackAutomation.getValueAt(currentTime);
	    }
	    float releaseAutoValue = 0.0f;
	    if (releaseAutomation.getIsActive()) {
		releaseAutoValue = releaseAutomation.getValueAt(currentTime);
	    }
	    // actual threshold for the gate
	    float actualThreshold = Math.min(-10.0f, Math.max(-50.0f, threshold + thresholdAutoValue));
	    float actualAttack = Math.min(50.0f, Math.max(0.0f, attack + attackAutoValue));
	    float actualRelease = Math.min(100.0f, Math.max(0.0f, release + releaseAutoValue));
	    if (actualAttack > 0) {
		// Per-frame envelope step: (1 - 10^(threshold/20)) spread over the time in frames; at -20
		// dB, 5 ms and 44100 Hz, (1 - 0.1) / 220.5 ≈ 0.0041; a zero time uses a 1 ms span.
		attackCoefficient = (1 - (float) Math.exp(actualThreshold * dbScale)) / (((float) actualAttack) * sampleRate * 0.001f);
	    } else
		attackCoefficient = (1 - (float) Math.exp(actualThreshold * dbScale)) / (sampleRate * 0.001f);
	    if (actualRelease > 0) {
		releaseCoefficient = (1 - (float) Math.exp(actualThreshold * dbScale)) / (((float) actualRelease) * sampleRate * 0.001f);
	    } else
		releaseCoefficient = (1 - (float) Math.exp(actualThreshold * dbScale)) / (sampleRate * 0.001f);

	    yLeft = 0.0f;
	    yRight = 0.0f;
	    // apply delay in delay history
	    if (delayHistoryIndex >= 0 && thresholdHistoryIndex >= 0 && thatData != null && thresholdData != null) {
		// walk the delay history on copies of the indices and the block
		int delayIndex = delayHistoryIndex;
		int delayData = delayHistoryData;
		int delaySample = 0;
		int[] delayBlock = thatData;
		// Sums 200 consecutive frames times the reversed taps, moving to the next history block,
		// or to data past the newest, when the walk runs off a block; 4.656613e-10, about 1/2^31,
		// maps int samples to roughly -1..1.
		for (int sample = 0; sample < 200; sample++) {
		    if (delayData >= data.length) {
			delayIndex++;
			if (delayIndex < history.available()) {
			    delayBlock = history.peek(delayIndex);
			} else {
			    delayBlock = data;
			}
			delayData = 0;
		    }
		    yLeft += delayBlock[delayData] * 4.656613e-10f * impulseResponse[delaySample];
		    if (numChannels > 1) {
			yRight += delayBlock[delayData + 1] * 4.656613e-10f * impulseResponse[delaySample];
		    }
		    delaySample++;
		    delayData += numChannels;
		}
		// Level combines the sample at the threshold cursor and the filtered sum as the square
		// root of the sum of their squares; 0.3 and 0.4 give 0.5.
		levelLeft = thresholdData[thresholdHistoryData] * 4.656613e-10f;
		yLeft = (float) Math.sqrt(levelLeft * levelLeft + yLeft * yLeft);
		if (numChannels > 1) {
		    levelRight = thresholdData[thresholdHistoryData + 1] * 4.656613e-10f;
		    yRight = (float) Math.sqrt(levelRight * levelRight + yRight * yRight);
		}
	    }
	    // some more indices
	    delayHistoryData += numChannels;
	    // Each cursor advances one frame; on crossing a block end it moves to the next history
	    // block, or to data when the index falls outside history.
	    if (delayHistoryData >= data.length) {
		delayHistoryIndex++;
		delayHistoryData = 0;
		if (delayHistoryIndex < history.available() && delayHistoryIndex >= 0) {
		    thatData = history.peek(delayHistoryIndex);
		} else {
		    thatData = data;
		}
	    }
	    thresholdHistoryData += numChannels;
	    if (thresholdHistoryData >= data.length) {
		thresholdHistoryIndex++;
		thresholdHistoryData = 0;
		if (thresholdHistoryIndex < history.available() && thresholdHistoryIndex >= 0) {
		    thresholdData = history.peek(thresholdHistoryIndex);
		} else {
		    thresholdData = data;
		}
	    }
	    // start iterating the gate
	    if (fadeHistoryIndex >= 0 && thatThresholdData != null) {
		// Gate decision in dB, a zero level counting as -60: below the threshold the goal gain is
		// 10^((-60 - L)/20), so L = -40 gives 0.1; at or above it the goal is 1.
		float thatLevelLeft = -60.0f;
		if (Math.abs(yLeft) > 0.0f) {
		    thatLevelLeft = (float) (20.0 * Math.log10(Math.abs(yLeft)));
		}
		float gatedLevelLeft = thatLevelLeft;
		if (thatLevelLeft < actualThreshold) {
		    gatedLevelLeft = -60.0f;
		}
		float envelopeGoalLeft = (float) Math.exp((gatedLevelLeft - thatLevelLeft) * dbScale);
		// The gain falls toward the goal by at most attackCoefficient and rises by at most
		// releaseCoefficient per frame, never passing it.
		if (envelopeGoalLeft < envelopeLeft) {
		    envelopeLeft = Math.max(envelopeGoalLeft, envelopeLeft - attackCoefficient);
		} else if (envelopeGoalLeft > envelopeLeft) {
		    envelopeLeft = Math.min(envelopeGoalLeft, envelopeLeft + releaseCoefficient);
		}
		// Before first the gain is pinned at 1, so the gate is open when the processed range
		// begins.
		if (currentTime < first) {
		    envelopeLeft = 1.0f;
		}
		// Output is the raw int sample at the lookahead cursor times the gain, so the gain reacts
		// to levels measured lookahead frames after the sample it scales.
		levelLeft = thatThresholdData[fadeHistoryData] * envelopeLeft;
		if (numChannels > 1) {
		    float thatLevelRight = -60.0f;
		    if (Math.abs(yRight) > 0.0f) {
			thatLevelRight = (float) (20.0 * Math.log10(Math.abs(yRight)));
		    }
		    float gatedLevelRight = thatLevelRight;
		    if (thatLevelRight < actualThreshold) {
			gatedLevelRight = -60.0f;
		    }
		    float envelopeGoalRight = (float) Math.exp((gatedLevelRight - thatLevelRight) * dbScale);
		    if (envelopeGoalRight < envelopeRight) {
			envelopeRight = Math.max(envelopeGoalRight, envelopeRight - attackCoefficient);
		    } else if (envelopeGoalRight > envelopeRight) {
			envelopeRight = Math.min(envelopeGoalRight, envelopeRight + releaseCoefficient);
		    }
		    if (currentTime < first) {
			envelopeRight = 1.0f;
		    }
		    levelRight = thatThresholdData[fadeHistoryData + 1] * envelopeRight;
		}
	    }
	    fadeHistoryData += numChannels;
	    if (fadeHistoryData >= data.length) {
		fadeHistoryIndex++;
		fadeHistoryData = 0;
		if (fadeHistoryIndex < history.available() && fadeHistoryIndex >= 0) {
		    thatThresholdData = history.peek(fadeHistoryIndex);
		} else {
		    thatThresholdData = data;
		}
	    }

	    // start filling data
	    if (numChannels < 2 || channel == 0 || channel == 1) {
		if (!(currentTime < first)) {
		    // The first 50 ms after first crossfade from dry to gated; 25 ms in gives proportion
		    // 0.5, an even mix, and each result is clamped to the int range before the cast.
		    if (currentTime < first + 0.050) {
			double proportion = (currentTime - first) / 0.050;
			data[index] =
				(int) Math.min(Math.max((1.0 - proportion)
					* data[index] + proportion
					* levelLeft, Integer.MIN_VALUE), Integer.MAX_VALUE);
		    } else if (currentTime < last - 0.050 || last < 0) {
			data[index] =
				(int) Math.min(Math.max(levelLeft, Integer.MIN_VALUE),
				Integer.MAX_VALUE);
		    } else if (currentTime < last) {
			// The last 50 ms before last fade back to dry; 10 ms before last gives proportion 0.2,
			// so 80% of the original sample.
			double proportion = (last - currentTime) / 0.050;
			data[index] =
				(int) Math.min(Math.max((1.0 - proportion)
					* data[index] + proportion
					* levelLeft, Integer.MIN_VALUE), Integer.MAX_VALUE);
		    }
		}
	    }
	    if (numChannels > 1) {
		// The right-channel branch mirrors the left one, using levelRight and index + 1.
		if (channel == 0 || channel == 2) {
		    if (!(currentTime < first)) {
			if (currentTime < first + 0.050) {
			    double proportion = (currentTime - first) / 0.050;
			    data[index + 1] = (int) Math.min(Math.max((1.0
					    - proportion) * data[index + 1] + proportion
				    * levelRight, Integer.MIN_VALUE), Integer.MAX_VALUE);
			} else if (currentTime < last - 0.050 || last < 0) {
			    data[index + 1] =
				    (int) Math.min(Math.max(levelRight, Integer.MIN_VALUE),
				    Integer.MAX_VALUE);
			} else if (currentTime < last) {
			    double proportion = (last - currentTime) / 0.050;
			    data[index + 1] = (int) Math.min(Math.max((1.0
					    - proportion) * data[index + 1] + proportion
				    * levelRight, Integer.MIN_VALUE), Integer.MAX_VALUE);
			}
		    }
		}
	    }
	}
	// Reached after every frame is processed; the early exits also return true, with data
	// unchanged.
	return true;
    }
}
