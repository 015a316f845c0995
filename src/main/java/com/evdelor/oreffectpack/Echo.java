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

// Simple Echo Effect
// A flexible Echo effect!
//
// Capable of creating echoes up to 50 taps deep.

public class Echo extends Undo implements AutomationOwnerInterface, EffectInterface
{
	// Delay for each stereo channel, in seconds.
	// Ranges from 0 to 1.0.
	float leftLevel;
	float rightLevel;

	// Indicates whether or not to invert the wave for each stereo channel.
	boolean leftInvert;
	boolean rightInvert;

	// Specifies the feedback level for each stereo channel.
	// Ranges from 0 (no feedback) to 1.0 (positive feedback).
	float leftFeedback;
	float rightFeedback;

	// Indicates how much echo to create.
	// Ranges from 0 to 50.
	int tapCount;

	// Specifies how much of the original (dry) signal to play.
	float dryMix;

	// Specifies how much of the echoed (wet) signal to play.
	float wetMix;
	
	// Echo mode. Stored and loaded with the settings.
	private byte mode;

	// Indicates the linked state. True = linked, false = not linked.
	boolean linked;

	// Left and Right delay automation.
	// Range is -1000 to 1000 in terms of -1 to 1 seconds.
	private Automation leftDelayAutomation;
	private Automation rightDelayAutomation;
	
	// Left and Right feedback automation.
	// Range is -100 to 100 in terms of -1 to 1.
	private Automation leftFeedbackAutomation;
	private Automation rightFeedbackAutomation;

	// Tap count automation.
	private Automation tapCountAutomation;

	// DryMix and WetMix automation.
	// Range is -100 to 100 in terms of -1 to 1.
	private Automation dryMixAutomation;
	private Automation wetMixAutomation;

	public static final byte AUTOMATION_DRYMIX = 5;
	public static final byte AUTOMATION_WETMIX = 6;

	// Transient fields.
	private transient int[] leftHistoryIndex;
	private transient int[] leftReadOffset;
	private transient int[] rightHistoryIndex;
	private transient int[] rightReadOffset;
	private transient float[] leftTapGain;
	private transient float[] rightTapGain;
	private transient Vector history;

	// For undo functionality
	private transient float prevLeftLevel;
	private transient float prevRightLevel;
	private transient float prevLeftFeedback;
	private transient float prevRightFeedback;
	private transient int prevTapCount;
	private transient float prevDryMix;
	private transient float prevWetMix;

	// Read phase per tap, used when the delay is modulated
	private transient float[] leftPhase;
	private transient float[] rightPhase;
	private transient float prevLeftMix;
	private transient float prevRightMix;

	// Keeps track of whether we've started processing
	private boolean started;

	private transient String language;
	transient Translator strings;

	///////////////////////////////////////////////////////////////////////////////
	/**
	* Constructs a new object with the default values.
	*/
	///////////////////////////////////////////////////////////////////////////////
	public Echo()
	{
		leftLevel = 0;
		rightLevel = 0;
		leftInvert = false;
		rightInvert = false;
		leftFeedback = 1.f;
		rightFeedback = 1.f;
		tapCount = 1;
		mode = 0;
		// All per-tap arrays have 50 slots, the same as the tap count limit.
		leftHistoryIndex = new int[50];
		leftReadOffset = new int[50];
		rightHistoryIndex = new int[50];
		rightReadOffset = new int[50];
		leftTapGain = new float[50];
		rightTapGain = new float[50];
		leftPhase = new float[50];
		rightPhase = new float[50];
		linked = false;
		history = new Vector(0);
		dryMix = 1.f;
		wetMix = 1.f;
		prevLeftMix = 0.f;
		prevRightMix = 0.f;
		started = false;

		// Set values according to prev values.
		prevLeftLevel = leftLevel;
		prevRightLevel = rightLevel;
		prevLeftFeedback = leftFeedback;
		prevRightFeedback = rightFeedback;
		prevTapCount = tapCount;
		prevDryMix = dryMix;
		prevWetMix = wetMix;

		// Default language
		language = new LongArrayStringDecoder(
			new long[] {
						-6481627138822383546L,
						-4387448050672060813L
			}).toString();
		// Initialize localizer with the default language.
		strings = new Translator();
		strings.load(new LongArrayStringDecoder(
			new long[] {
						9019941345976210677L,
						3798385328484649255L
			}).toString(), language);

		// Create automation
		leftDelayAutomation = new Automation();
		leftDelayAutomation.setTitle(strings.translate(new LongArrayStringDecoder(
			new long[] {
						-4479183270503377251L,
						5480668679133713265L,
						-5491837459319686605L
			}).toString()));
		leftDelayAutomation.setMinimum(-1000);
		leftDelayAutomation.setMaximum(1000);
		leftDelayAutomation.setDisplayLabel("ms");
		leftDelayAutomation.setDisplayDecimals(0);

		rightDelayAutomation = new Automation();
		rightDelayAutomation.setTitle(strings.translate(new LongArrayStringDecoder(
			new long[] {
						-7584558076372933868L,
						7738959011322553680L,
						-3241730352715149223L
			}).toString()));
		rightDelayAutomation.setMinimum(-1000);
		rightDelayAutomation.setMaximum(1000);
		rightDelayAutomation.setDisplayLabel("ms");
		rightDelayAutomation.setDisplayDecimals(0);

		leftFeedbackAutomation = new Automation();
		leftFeedbackAutomation.setTitle(strings.translate(new LongArrayStringDecoder(
			new long[] {
						-3598187167121258551L,
						1087577907993242631L,
						-1730616291203250247L
			}).toString()));
		leftFeedbackAutomation.setMinimum(-100);
		leftFeedbackAutomation.setMaximum(100);
		leftFeedbackAutomation.setDisplayLabel("%");
		leftFeedbackAutomation.setDisplayDecimals(0);

		rightFeedbackAutomation = new Automation();
		rightFeedbackAutomation.setTitle(strings.translate(new LongArrayStringDecoder(
			new long[] {
						2172020168525308212L,
						7046473182179830284L,
						40607728787254510L
			}).toString()));
		rightFeedbackAutomation.setMinimum(-100);
		rightFeedbackAutomation.setMaximum(100);
		rightFeedbackAutomation.setDisplayLabel("%");
		rightFeedbackAutomation.setDisplayDecimals(0);

		tapCountAutomation = new Automation();
		tapCountAutomation.setTitle(strings.translate(new LongArrayStringDecoder(
			new long[] {
						-8119446867629314972L,
						6500111872299606320L,
						526753018851615233L,
						-2048754366799114860L
			}).toString()));
		tapCountAutomation.setMinimum(-50);
		tapCountAutomation.setMaximum(50);
		tapCountAutomation.setDisplayLabel(" ");
		tapCountAutomation.setDisplayDecimals(0);

		dryMixAutomation = new Automation();
		dryMixAutomation.setTitle(strings.translate(new LongArrayStringDecoder(
			new long[] {
						-7941028755366758252L,
						4927066476351043236L,
						2901691091482740356L
			}).toString()));
		dryMixAutomation.setMinimum(-100);
		dryMixAutomation.setMaximum(100);
		dryMixAutomation.setDisplayLabel("%");
		dryMixAutomation.setDisplayDecimals(0);

		wetMixAutomation = new Automation();
		wetMixAutomation.setTitle(strings.translate(new LongArrayStringDecoder(
			new long[] {
						728137605354092706L,
						2882190209682819064L,
						3076601292210959280L
			}).toString()));
		wetMixAutomation.setMinimum(-100);
		wetMixAutomation.setMaximum(100);
		wetMixAutomation.setDisplayLabel("%");
		wetMixAutomation.setDisplayDecimals(0);
	}

	///////////////////////////////////////////////////////////////////////////////
	/**
	* Setters for the effect values.
	* Where used, the boolean argument indicates whether or not to fire
	* an UndoEvent if the value is changed.
	*/
	///////////////////////////////////////////////////////////////////////////////
	public final void setLeftLevel(float amount, boolean linked)
	{
		if ((amount < 0) || (amount > 1))
		{
			String errStr = new LongArrayStringDecoder(
				new long[] {
							97626978655462844L,
							-8634636177696635900L,
							-3943715746161686105L,
							1230276170205718955L,
							-7366425123381237961L,
							2083947319135582873L,
							-7813469122411289139L
						}).toString();
			System.out.println(errStr);
		}

		// Clamp to range
		float newAmount = Math.max(0, Math.min(1, amount));

		// Generate an UndoEvent
		if ((prevLeftLevel != newAmount) && (linked))
		{
			leftLevel = prevLeftLevel;
			if (this.linked)
				rightLevel = prevRightLevel;
			this.fireUndoEvent(
				new UndoEvent(
				this,
				strings.translate(
					new LongArrayStringDecoder(
					new long[] {
								-8462091805002588539L,
								-8629766161272150790L,
								-3265424223308722675L,
								7677282637067277193L
							}).toString())));

			// Remember the new value for the next undo.
			prevLeftLevel = newAmount;

			if (this.linked)
				prevRightLevel = newAmount;
		}

		leftLevel = newAmount;
		// The linked field makes the right channel follow the left.
		if (this.linked)
			rightLevel = leftLevel;
	}
	public final void setRightLevel(float amount, boolean linked)
	{
		if ((amount < 0) || (amount > 1))
		{
			String errStr = new LongArrayStringDecoder(
				new long[] {
							-2332627355804139213L,
							-9015340540884176487L,
							-1268320844228394078L,
							-1443491539911447151L,
							2517924132388680113L,
							-2108595830328577087L,
							4972487007065397360L
						}).toString();
			System.out.println(errStr);
		}

		// Clamp to range
		float newAmount = Math.max(0, Math.min(1, amount));
		
		// Generate an UndoEvent
		if ((prevRightLevel != newAmount) && (linked))
		{
			rightLevel = prevRightLevel;
			if (this.linked)
				leftLevel = prevLeftLevel;
			this.fireUndoEvent(
				new UndoEvent(
				this,
				strings.translate(
					new LongArrayStringDecoder(
					new long[] {
								8482070731751415461L,
								-6955030164853820811L,
								-4951917492368246147L,
								2809253781249025216L
							}).toString())));

			// Remember the new value for the next undo.
			prevRightLevel = newAmount;
			if (this.linked)
				prevLeftLevel = newAmount;
		}

		rightLevel = newAmount;
		if (this.linked)
			leftLevel = rightLevel;
	}
	public final void setLeftInvert(boolean invert, boolean linked)
	{
		// Generate an UndoEvent
		if (leftInvert != invert)
		{
			this.fireUndoEvent(
				new UndoEvent(
				this,
				strings.translate(
					new LongArrayStringDecoder(
					new long[] {
								-903013414428183444L,
								1902352595353194308L,
								-7428701052389921351L,
								-576476678045886607L
							}).toString())));
		}

		leftInvert = invert;
		if (this.linked)
			rightInvert = leftInvert;
	}
	public final void setRightInvert(boolean invert, boolean linked)
	{
		// Generate an UndoEvent
		if (rightInvert != invert)
		{
			this.fireUndoEvent(
				new UndoEvent(
				this,
				strings.translate(
					new LongArrayStringDecoder(
					new long[] {
								-1077857365762831886L,
								7513797331194621054L,
								4250091845997218350L,
								-7183703445868088333L
							}).toString())));
		}

		rightInvert = invert;
		if (this.linked)
			leftInvert = rightInvert;
	}
	public final void setLeftFeedback(float amount, boolean linked)
	{
		if ((amount < 0) || (amount > 1))
		{
			String errStr = new LongArrayStringDecoder(
				new long[] {
							-4326995790956550504L,
							-6623337509089001865L,
							-8127411666797678688L,
							-1305580827944466943L,
							-5105082903761549945L,
							7320957486589766471L,
							-1522601653693387603L
						}).toString();
			System.out.println(errStr);
		}

		// Clamp to range
		float newAmount = Math.min(1, Math.max(0, amount));

		// Generate an UndoEvent
		if ((prevLeftFeedback != newAmount) && (linked))
		{
			leftFeedback = prevLeftFeedback;
			if (this.linked)
				rightFeedback = prevRightFeedback;
			this.fireUndoEvent(
				new UndoEvent(
				this,
				strings.translate(
					new LongArrayStringDecoder(
					new long[] {
								-1636108683819309614L,
								-7822349076284826398L,
								6436865091139019613L,
								-1095585704386487905L
							}).toString())));

			prevLeftFeedback = newAmount;

			if (this.linked)
				prevRightFeedback = newAmount;
		}

		leftFeedback = newAmount;
		if (this.linked)
			rightFeedback = leftFeedback;
	}
	public final void setRightFeedback(float amount, boolean linked)
	{
		if ((amount < 0) || (amount > 1))
		{
			String errStr = new LongArrayStringDecoder(
				new long[] {
							-9209600875520672886L,
							-3206749330017322868L,
							-8589760646629202511L,
							6005410422875491275L,
							2347108239506147923L,
							5621947840015843992L,
							-1998678098687297497L
						}).toString();
			System.out.println(errStr);
		}

		// Clamp to range
		float newAmount = Math.min(1, Math.max(0, amount));

		// Generate an UndoEvent
		if ((prevRightFeedback != newAmount) && (linked))
		{
			rightFeedback = prevRightFeedback;

			if (this.linked)
				leftFeedback = prevLeftFeedback;
			this.fireUndoEvent(
				new UndoEvent(
				this,
				strings.translate(
					new LongArrayStringDecoder(
					new long[] {
								-846902332434246858L,
								3583445692553764944L,
								3977431022812848471L,
								1152434492388987689L
							}).toString())));

			// Remember the new value for the next undo.
			prevRightFeedback = newAmount;

			if (this.linked)
				prevLeftFeedback = newAmount;
		}

		rightFeedback = newAmount;
		if (this.linked)
			leftFeedback = rightFeedback;
	}
	public final void setTapCount(int amount, boolean linked)
	{
		if ((amount < 0) || (amount > 50))
		{
			String errStr = new LongArrayStringDecoder(
				new long[] {
							1355842345647284393L,
							3146069345337357241L,
							3649662390905456005L,
							98136531773980901L,
							6324464176390077576L,
							2087741178310305463L,
							3816182575470510208L,
							5268328646925242283L,
							496760619961660497L
						}).toString();
			System.out.println(errStr);
		}

		// Clamp to range
		int newAmount = Math.min(Math.max(amount, 0), 50);

		// Generate an UndoEvent
		if ((prevTapCount != newAmount) && (linked))
		{
			tapCount = prevTapCount;
			this.fireUndoEvent(
				new UndoEvent(
				this,
				strings.translate(
					new LongArrayStringDecoder(
					new long[] {
								3863130566819548598L,
								8556062636784574602L,
								4349922668999298772L,
								-6970092725270502703L,
								816665815052823415L
							}).toString())));

			// Remember the new value for the next undo.
			prevTapCount = newAmount;
		}
		
		tapCount = newAmount;
	}
	///////////////////////////////////////////////////////////////////////////////
	/**
	* Sets the amount of the original signal to output.
	* This must be between 0 and 1.
	*/
	///////////////////////////////////////////////////////////////////////////////
	public void setDryMix(float amount, boolean linked)
	{
		if ((amount < 0) || (amount > 1))
		{
			String errStr = new LongArrayStringDecoder(
				new long[] {
							-4863008140646462464L,
							4458107723016127346L,
							-2966514473607300387L,
							-8169925429571742882L,
							2810158373750004372L,
							-5424943985773537987L,
							7706265143445675678L
						}).toString();
			System.out.println(errStr);
		}

		// Clamp to range
		float newAmount = Math.min(1, Math.max(0, amount));

		// Generate an UndoEvent
		if ((prevDryMix != newAmount) && linked)
		{
			dryMix = prevDryMix;
			this.fireUndoEvent(
				new UndoEvent(
				this,
				strings.translate(
					new LongArrayStringDecoder(
					new long[] {
								4308300965868382203L,
								5935606502627597215L,
								-9021516950798162298L,
								4991082042793235056L
							}).toString())));

			// Remember the new value for the next undo.
			prevDryMix = newAmount;
		}

		dryMix = newAmount;
	}

	///////////////////////////////////////////////////////////////////////////////
	/**
	* Sets the amount of the echoed signal to output.
	* This must be between 0 and 1.
	*/
	///////////////////////////////////////////////////////////////////////////////
	public void setWetMix(float amount, boolean linked)
	{
		if ((amount < 0) || (amount > 1))
		{
			String errStr = new LongArrayStringDecoder(
				new long[] {
							4666357207434297007L,
							3103554349574796281L,
							2486747404029162766L,
							1230334785771515752L,
							9143975580019595083L,
							8493635082375441997L,
							2814629313418176413L
						}).toString();
			System.out.println(errStr);
		}

		// Clamp to range
		float newAmount = Math.min(1, Math.max(0, amount));

		// Generate an UndoEvent
		if ((prevWetMix != newAmount) && linked)
		{
			wetMix = prevWetMix;
			this.fireUndoEvent(
				new UndoEvent(
				this,
				strings.translate(
					new LongArrayStringDecoder(
					new long[] {
								7789123886609654256L,
								-3130681711357799396L,
								1323717104603467535L,
								5385883993984222895L
							}).toString())));

			// Remember the new value for the next undo.
			prevWetMix = newAmount;
		}

		wetMix = newAmount;
	}

	///////////////////////////////////////////////////////////////////////////////
	/**
	* Sets whether the echo channels are linked.
	* Linked means effect applied to left is also applied to right.
	*/
	///////////////////////////////////////////////////////////////////////////////
	public final void setLinked(boolean linked, boolean addUndo)
	{
		// Generate an UndoEvent
		if (this.linked != linked)
		{
			this.fireUndoEvent(
				new UndoEvent(
				this,
				strings.translate(
					new LongArrayStringDecoder(
					new long[] {
								4369434441735467692L,
								5173534882774156133L,
								4303690069274654595L,
								7775127100144267234L
							}).toString())));
		}

		this.linked = linked;
		// Linking copies the left settings over the right and resets every undo baseline to the
		// current values.
		if (this.linked)
			syncChannels();
	}

	///////////////////////////////////////////////////////////////////////////////
	/**
	* Internal Method to update all right channel values.
	* Copies the left channel values to the right and resets the undo values.
	*/
	///////////////////////////////////////////////////////////////////////////////
	private void syncChannels()
	{
		// Set right channel values and prev values to left channel values.
		rightLevel = leftLevel;
		rightInvert = leftInvert;
		rightFeedback = leftFeedback;

		prevLeftLevel = leftLevel;
		prevRightLevel = rightLevel;
		prevLeftFeedback = leftFeedback;
		prevRightFeedback = rightFeedback;
		prevTapCount = tapCount;
	}

	///////////////////////////////////////////////////////////////////////////////
	/**
	* Gets whether side chaining is allowed.
	* This method returns false to indicate side chaining is not allowed.
	*/
	///////////////////////////////////////////////////////////////////////////////
	public boolean allowsSideChaining()
	{
		return false;
	}

	///////////////////////////////////////////////////////////////////////////////
	/**
	* Writes the basic class as an object.
	*/
	///////////////////////////////////////////////////////////////////////////////
	public boolean writeObject(WriteInterface fi)
	{
		try
		{
			// The leading float is the format version; readObject only reads the mix and
			// automation block when it is above 3.
			fi.writeFloat((float)9.0);

			fi.writeFloat(leftLevel);
			fi.writeFloat(rightLevel);
			fi.writeBoolean(leftInvert);
			fi.writeBoolean(rightInvert);
			fi.writeFloat(leftFeedback);
			fi.writeFloat(rightFeedback);
			fi.writeInt(tapCount);
			fi.writeByte(mode);
			fi.writeBoolean(linked);

			fi.writeFloat(dryMix);
			fi.writeFloat(wetMix);

			// The automation order here must match readObject exactly, because the stream has no
			// tags.
			if (!leftDelayAutomation.save(fi))
				return false;
			if (!rightDelayAutomation.save(fi))
				return false;
			if (!leftFeedbackAutomation.save(fi))
				return false;
			if (!rightFeedbackAutomation.save(fi))
				return false;
			if (!dryMixAutomation.save(fi))
				return false;
			if (!wetMixAutomation.save(fi))
				return false;
			if (!tapCountAutomation.save(fi))
				return false;
		}
		catch (IOException e)
		{
			String errStr = new LongArrayStringDecoder(
				new long[] {
							8418457707550691779L,
							3103447784649336994L,
							-1804127562882469339L,
							1904764256837795315L,
							-300355237970249047L
						}).toString() + e;
			System.out.println(errStr);
			return false;
		}

		return true;
	}

	///////////////////////////////////////////////////////////////////////////////
	/**
	* Reads the basic class from an object.
	*/
	///////////////////////////////////////////////////////////////////////////////
	public boolean readObject(ReadInterface fi)
	{
		try
		{
			// Older streams stop after the linked flag, so dryMix, wetMix and the automations keep
			// the values they had before this call.
			float vers = fi.readFloat();
			leftLevel = fi.readFloat();
			rightLevel = fi.readFloat();
			leftInvert = fi.readBoolean();
			rightInvert = fi.readBoolean();
			leftFeedback = fi.readFloat();
			rightFeedback = fi.readFloat();
			tapCount = fi.readInt();
			mode = fi.readByte();
			linked = fi.readBoolean();

			// Present in versions above 3
			if (vers > 3)
			{
				// Wet/dry mix and automation data
				dryMix = fi.readFloat();
				wetMix = fi.readFloat();

				if (!leftDelayAutomation.read(fi))
					return false;
				if (!rightDelayAutomation.read(fi))
					return false;
				if (!leftFeedbackAutomation.read(fi))
					return false;
				if (!rightFeedbackAutomation.read(fi))
					return false;
				if (!dryMixAutomation.read(fi))
					return false;
				if (!wetMixAutomation.read(fi))
					return false;
				if (!tapCountAutomation.read(fi))
					return false;
			}
		}
		catch (IOException e)
		{
			String errStr = new LongArrayStringDecoder(
				new long[] {
							339419480816228257L,
							-5271407810820471848L,
							5148305981699704871L,
							7056954153011967386L,
							3391482851926713295L
						}).toString() + e;
			System.out.println(errStr);
			return false;
		}

		// Use values for undo functionality
		prevLeftLevel = leftLevel;
		prevRightLevel = rightLevel;
		prevLeftFeedback = leftFeedback;
		prevRightFeedback = rightFeedback;
		prevTapCount = tapCount;
		prevDryMix = dryMix;
		prevWetMix = wetMix;

		return true;
	}

	///////////////////////////////////////////////////////////////////////////////
	/**
	* Prepares the class for playback.
	* Return true if playback should continue, false if not.
	*/
	///////////////////////////////////////////////////////////////////////////////
	public boolean startPlay()
	{
		// Clear history
		history.setSize(0);

		// Setup right channel.
		if (linked)
			syncChannels();

		// Reset phase variables
		for (int pvCounter = 0; pvCounter < 50; pvCounter++)
		{
			leftPhase[pvCounter] = 0;
			rightPhase[pvCounter] = 0;
		}
		prevLeftMix = 0.f;
		prevRightMix = 0.f;
		started = false;

		return true;
	}

	///////////////////////////////////////////////////////////////////////////////
	/**
	* Ends a playback session.
	*/
	///////////////////////////////////////////////////////////////////////////////
	public void stopPlay()
	{
	}

	///////////////////////////////////////////////////////////////////////////////
	/**
	* Returns true while the echo history still holds a non-silent sample.
	*/
	///////////////////////////////////////////////////////////////////////////////
	public boolean hasData()
	{
		// The history always keeps a buffer, so the effect reports data only while a held buffer
		// has a non-silent sample, which keeps it called after the input ends so the tail can
		// play out.
		for (int historyCounter = 0; historyCounter < history.size(); historyCounter++)
		{
			for (int sample : (int[])history.get(historyCounter))
			{
				if (sample != 0)
					return true;
			}
		}
		return false;
	}

	//////////////////////////////////////////////////////////////////////////////
	/**
	* Set desired language.
	*/
	//////////////////////////////////////////////////////////////////////////////
	public void setLanguage(String lang)
	{
		language = lang;
		strings.load(new LongArrayStringDecoder(
			new long[] {
						9019941345976210677L,
						3798385328484649255L
			}).toString(), language);
	}

	/////////////////////////////////////////////////////////////////////////////////
	/**
	* Returns the number of automations.
	*/
	/////////////////////////////////////////////////////////////////////////////////
	public int getNumAutomations()
	{
		// This count must match the cases in getAutomation, which are numbered 0 to 6.
		return 7;
	}

	// Returns automation based on type
	public Automation getAutomation(int type)
	{
		switch (type)
		{
			case 0:
				return leftDelayAutomation;
			case 1:
				return rightDelayAutomation;
			case 2:
				return leftFeedbackAutomation;
			case 3:
				return rightFeedbackAutomation;
			case 4:
				return tapCountAutomation;
			case AUTOMATION_DRYMIX:
				return dryMixAutomation;
			case AUTOMATION_WETMIX:
				return wetMixAutomation;
		}
		// Unknown types return null.
		return null;
	}

	///////////////////////////////////////////////////////////////////////////////
	/**
	* Applies effect to sample data.
	* This processes the sample data.
	*/
	///////////////////////////////////////////////////////////////////////////////
	public boolean apply(int[] samples, int[] sideChain, int channels, int channelLinking, float rate, double currentTime, double start, double finish)
	{
		// interval is the time of one interleaved sample, so with 44100 Hz stereo one frame of two
		// samples covers 1/44100 s.
		double interval = 1 / (double)(rate * channels);
		double effectGainTime = currentTime;
		float mAdjustTapCount = 0.f;

		// Fix the value for tapCount
		if (tapCountAutomation.getIsActive())
			mAdjustTapCount = tapCountAutomation.getValueAt(effectGainTime);

		// Calculate left tap count and number of ghosts
		int leftTapCount = 0;
		float levelMultiplier = leftFeedback;
		// Taps are counted until the gain feedback^k falls to 0.05 or below, capped by the tap
		// count plus its automation within 0..50. For example, feedback 0.5 stops after 4 taps
		// (0.5, 0.25, 0.125, 0.0625) because the next step gives 0.03125. Feedback 1.0 always
		// reaches the cap.
		while ((levelMultiplier > 0.05) && (leftTapCount < Math.min(50, Math.max(0, tapCount+mAdjustTapCount))))
		{
			leftTapCount++;
			levelMultiplier *= leftFeedback;
		}

		// Calculate left tap gains
		leftTapCount = (int)Math.min(leftTapCount, Math.min(50, Math.max(0, tapCount+mAdjustTapCount)));
		for (int leftTapCountCounter = 0; leftTapCountCounter < leftTapCount; leftTapCountCounter++)
		{
			// Tap n has gain feedback^(n+1), so the first echo is already scaled once by the
			// feedback.
			leftTapGain[leftTapCountCounter] = (float)Math.pow(leftFeedback, leftTapCountCounter+1);
		}

		// Calculate right tap count and number of ghosts
		int rightTapCount = 0;
		levelMultiplier = rightFeedback;
		while ((levelMultiplier > 0.05) && (rightTapCount < Math.min(50, Math.max(0, tapCount+mAdjustTapCount))))
		{
			rightTapCount++;
			levelMultiplier *= rightFeedback;
		}

		// Calculate right tap gains
		rightTapCount = (int)Math.min(rightTapCount, Math.min(50, Math.max(0, tapCount+mAdjustTapCount)));
		for (int rightTapCountCounter = 0; rightTapCountCounter < rightTapCount; rightTapCountCounter++)
		{
			rightTapGain[rightTapCountCounter] = (float)Math.pow(rightFeedback, rightTapCountCounter+1);
		}

		// Check fade earlier than effect runs.
		// This way we know we've done everything and can stop.
		if ((start >= 0) && (currentTime+(samples.length*interval) < start))
			return true;

		// Calculate ending time of effect.
		// Since we know how many times were echoed, we can at least make the effect stop after that.
		// With more than one channel, it needs to go for as long
		// as the longer of the two channels.
		float longDuration = leftLevel*leftTapCount;
		if (channels > 1)
		{
			longDuration = Math.max(leftLevel*leftTapCount, rightLevel*rightTapCount);
		}

		// Check fade later than effect runs.
		// This way we know we've done everything and can stop.
		if ((finish >= 0) && (currentTime > finish+longDuration))
			return true;

		// Create a copy of the buffer so we don't lose data when modulating the samples
		int[] original = new int[samples.length];
		System.arraycopy(samples, 0, original, 0, samples.length);

		// Clear out phase variables
		for (int pvCounter = 0; pvCounter < 50; pvCounter++)
		{
			leftPhase[pvCounter] = 0;
			rightPhase[pvCounter] = 0;
		}

		// Fade in and/or fade out if needed
		double dataTime;
		for (int dataCounter = 0; dataCounter < samples.length; dataCounter += channels)
		{
			// Figure out the time of the data and increment the value
			dataTime = currentTime+(dataCounter*interval);

			// Before the fade in: silence
			if (dataTime < start)
			{
				original[dataCounter] = 0;
                if (channels > 1)
				    original[dataCounter+1] = 0;
			}
			else if (dataTime < start+.05)
			{
				// Do fade in
				double fadeAmount = (dataTime-(start))/.05;
				original[dataCounter] = (int)(original[dataCounter] * fadeAmount);
                if (channels > 1)
				    original[dataCounter+1] = (int)(original[dataCounter+1] * fadeAmount);
			}
			else if ((dataTime < finish-.05) || (finish < 0))
			{
				// Do nothing
			}
			else if (dataTime < finish)
			{
				// Do fade out
				double fadeAmount = ((finish)-dataTime)/.05;
				original[dataCounter] = (int)(original[dataCounter] * fadeAmount);
                if (channels > 1)
				    original[dataCounter+1] = (int)(original[dataCounter+1] * fadeAmount);
			}
			else
			{
				original[dataCounter] = 0;
                if (channels > 1)
				    original[dataCounter+1] = 0;
			}
		}

		// Add original to history
		history.add(original);

		// Initialize the index to read from
		int historyIndex = history.size()-1;

		// Initialize the time in seconds of the current frame of data
		double mTime = currentTime;

		// Setup left indexes for first run
		// If there is left delay automation, use that
		float adjustedLeftDelay = 0;
		if (leftDelayAutomation.getIsActive())
			adjustedLeftDelay = leftDelayAutomation.getValueAt(mTime)*.001f;

		// Now do the same check for the right
		float adjustedRightDelay = 0;
		if (rightDelayAutomation.getIsActive())
			adjustedRightDelay = rightDelayAutomation.getValueAt(mTime)*.001f;

		// Adjust the delay values for the left and right using the automation level
		float adjustedLeftLevel = Math.min(1, Math.max(0, leftLevel+adjustedLeftDelay));
		float adjustedRightLevel = Math.min(1, Math.max(0, rightLevel+adjustedRightDelay));

		if (!started)
		{
			// On the first call there is no earlier delay, so the previous mix starts at the
			// current level; otherwise the phase step would see a jump from 0 and skip frames.
			prevLeftMix = adjustedLeftLevel;
			prevRightMix = adjustedRightLevel;
		}
		
		started = true;

		// Calculate the left history indexes for all the taps
		for (int ghosts = 0; ghosts < 50; ghosts++)
		{
			leftHistoryIndex[ghosts] = history.size()-1;
			// Offset back from the newest buffer for tap n is level*(n+1)*rate*channels samples;
			// e.g. level 0.25, rate 44100, stereo gives 22050 samples for tap 0 and 44100 for tap
			// 1.
			leftReadOffset[ghosts] = (int)(adjustedLeftLevel * (ghosts+1) * rate * channels);

			// Make sure the value we got for the offset is going to be at least far enough back.
			while ((leftReadOffset[ghosts] > 0) && ((leftReadOffset[ghosts]%channels) != 0))
				leftReadOffset[ghosts]--;

			// The offset is negated, then whole buffer lengths are added while the buffer index
			// steps back one per length, so the tap ends up as a buffer index in history plus a
			// non-negative position inside that buffer.
			leftReadOffset[ghosts] = -Math.max(leftReadOffset[ghosts], 0);
			while (leftReadOffset[ghosts] < 0)
			{
				leftReadOffset[ghosts] += samples.length;
				// The index may go below zero when the delay reaches further back than the stored
				// history; such taps are skipped in the mixing loop until they reach a buffer that
				// exists.
				leftHistoryIndex[ghosts]--;
			}
		}

		// Calculate the right history indexes for all the taps
		for (int ghosts = 0; ((ghosts < 50) && (channels > 1)); ghosts++)
		{
			rightHistoryIndex[ghosts] = history.size()-1;
			rightReadOffset[ghosts] = (int)(adjustedRightLevel * (ghosts+1) * rate * channels);

			// Make sure the value we got for the offset is going to be at least far enough back.
			while ((rightReadOffset[ghosts] > 0) && ((rightReadOffset[ghosts]%channels) != (channels/2)))
				rightReadOffset[ghosts]--;

			// Right taps start on the odd slot of the interleaved frame: channels/2 is 1 for
			// stereo, so the offset is never less than one sample back.
			rightReadOffset[ghosts] = -Math.max(rightReadOffset[ghosts], channels/2);
			while (rightReadOffset[ghosts] < 0)
			{
				rightReadOffset[ghosts] += samples.length;
				rightHistoryIndex[ghosts]--;
			}
		}

		// Loop through each pair of samples (left/right value of a frame)
		// and add new signal
		for (int mCounter = 0; mCounter < samples.length; mCounter += channels)
		{
			// Find out the time
			mTime = currentTime+(mCounter*interval);

			// Find out the delays at this point if there are any and adjust the level accordingly
			// First get the amount possibly defined by automation.
			adjustedLeftDelay = 0;
			if (leftDelayAutomation.getIsActive())
				adjustedLeftDelay = leftDelayAutomation.getValueAt(mTime)*.001f;

			adjustedRightDelay = 0;
			if (rightDelayAutomation.getIsActive())
				adjustedRightDelay = rightDelayAutomation.getValueAt(mTime)*.001f;

			// Adjust the feedback amounts if needed
			float adjustedLeftFeedback = 0;
			if (leftFeedbackAutomation.getIsActive())
				adjustedLeftFeedback = leftFeedbackAutomation.getValueAt(mTime)*.01f;

			float adjustedRightFeedback = 0;
			if (rightFeedbackAutomation.getIsActive())
				adjustedRightFeedback = rightFeedbackAutomation.getValueAt(mTime)*.01f;

			// Adjust the wet/dry amounts if needed
			float adjustedDryMix = 0;
			if (dryMixAutomation.getIsActive())
				adjustedDryMix = dryMixAutomation.getValueAt(mTime)*.01f;

			float adjustedWetMix = 0;
			if (wetMixAutomation.getIsActive())
				adjustedWetMix = wetMixAutomation.getValueAt(mTime)*.01f;

			// Find the adjusted tapcount for this point of the effect
			// Calculate left tap count and number of ghosts
			float adjustedTapCount = 0;
			if (tapCountAutomation.getIsActive())
				adjustedTapCount = tapCountAutomation.getValueAt(mTime);

			leftTapCount = 0;
			levelMultiplier = leftFeedback;
			while ((levelMultiplier > 0.05) && (leftTapCount < Math.min(50, Math.max(0, tapCount+adjustedTapCount))))
			{
				leftTapCount++;
				levelMultiplier *= leftFeedback;
			}

			leftTapCount = (int)Math.min(leftTapCount, Math.min(50, Math.max(0, tapCount+adjustedTapCount)));

			// Calculate right tap count and number of ghosts
			rightTapCount = 0;
			levelMultiplier = rightFeedback;
			while ((levelMultiplier > 0.05) && (rightTapCount < Math.min(50, Math.max(0, tapCount+adjustedTapCount))))
			{
				rightTapCount++;
				levelMultiplier *= rightFeedback;
			}

			rightTapCount = (int)Math.min(rightTapCount, Math.min(50, Math.max(0, tapCount+adjustedTapCount)));

			// Adjust the delay values for the left and right using the automation level
			adjustedLeftLevel = Math.min(1, Math.max(0, leftLevel+adjustedLeftDelay));
			adjustedRightLevel = Math.min(1, Math.max(0, rightLevel+adjustedRightDelay));

			// Calculate left channel value
			float leftPositive = samples[mCounter] * Math.min(1, Math.max(0, dryMix+adjustedDryMix));
			adjustedWetMix = Math.min(1, Math.max(0, wetMix+adjustedWetMix));

			for (int ghosts = 0; ghosts < leftTapCount; ghosts++)
			{
				// If the offset is past the end of this buffer, move to the start of the next one
				if (leftReadOffset[ghosts] >= samples.length)
				{
					leftHistoryIndex[ghosts]++;
					leftReadOffset[ghosts] = 0;
				}

				// Keep track of which history index to clear out.
				if (ghosts == 0)
					historyIndex = leftHistoryIndex[ghosts];
				else
					historyIndex = Math.min(historyIndex, leftHistoryIndex[ghosts]);

				// Only add this ghost if it is in scope
				if ((leftHistoryIndex[ghosts] >= 0) && (leftHistoryIndex[ghosts] < history.size()))
				{
					// Clamp the tap level to the range 0 to 1
					float i = Math.max(0, Math.min(1, leftTapGain[ghosts]+adjustedLeftFeedback));
					int[] add = (int[])history.get(leftHistoryIndex[ghosts]);
					if (leftInvert)
					{
						leftPositive -= add[leftReadOffset[ghosts]] * i * adjustedWetMix;
					}
					else
					{
						leftPositive += add[leftReadOffset[ghosts]] * i * adjustedWetMix;
					}
				}

				// If modulation is happening, we need to add a frame each time the adjustements are different
				leftPhase[ghosts] += channels + ((prevLeftMix-adjustedLeftLevel)*channels*rate);

				// Only whole frames move the read offset, so it stays aligned on the left slot;
				// fractional phase carries over to the next output frame.
				while (leftPhase[ghosts] >= channels)
				{
					leftReadOffset[ghosts] += channels;
					leftPhase[ghosts] -= channels;
				}
			}

			// Add left value to data buffer
			prevLeftMix = adjustedLeftLevel;
			// channelLinking 0 writes both channels, 1 only left and 2 only right; mono always
			// writes the left sample.
			if ((channels < 2) || (channelLinking == 0) || (channelLinking == 1))
			{
				// Make sure the value is in the integer range
				leftPositive = Math.min(Math.max(leftPositive,Integer.MIN_VALUE),Integer.MAX_VALUE);

                samples[mCounter] = (int)leftPositive;
			}

			// Calculate right channel data
            if (channels > 1)
            {
                // The right sample is read at mCounter+1 of the same interleaved buffer; sideChain
                // is not used.
                float rightPositive = samples[mCounter+1] * Math.min(1, Math.max(0, dryMix+adjustedDryMix));
                for (int ghosts = 0; ghosts < rightTapCount; ghosts++)
                {
                    // If the offset is past the end of this buffer, move to the start of the next one
                    if (rightReadOffset[ghosts] >= samples.length)
                    {
                        rightHistoryIndex[ghosts]++;
                        // The right read position restarts at the right slot of the first frame,
                        // not at zero.
                        rightReadOffset[ghosts] = channels/2;
                    }

                    // Keep track of which history index to clear out.
                    historyIndex = Math.min(historyIndex, rightHistoryIndex[ghosts]);

                    // Only add this ghost if it is in scope
                    if ((rightHistoryIndex[ghosts] >= 0) && (rightHistoryIndex[ghosts] < history.size()))
                    {
                        // Clamp the tap level to the range 0 to 1
                        float i = Math.max(0, Math.min(1, rightTapGain[ghosts]+adjustedRightFeedback));
                        int[] add = (int[])history.get(rightHistoryIndex[ghosts]);
                        if (rightInvert)
                        {
                            rightPositive -= add[rightReadOffset[ghosts]] * i * adjustedWetMix;
                        }
                        else
                        {
                            rightPositive += add[rightReadOffset[ghosts]] * i * adjustedWetMix;
                        }
                    }

                    // If modulation is happening, we need to add a frame each time the adjustements are different
                    rightPhase[ghosts] += channels + ((prevRightMix-adjustedRightLevel)*channels*rate);

                    // For each full frame of phase, move the read offset
                    // over one frame and take that frame off the phase.
                    while (rightPhase[ghosts] >= channels)
                    {
                        rightReadOffset[ghosts] += channels;
                        rightPhase[ghosts] -= channels;
                    }
                }

                // Add right value to data buffer
                prevRightMix = adjustedRightLevel;
                if ((channelLinking == 0) || (channelLinking == 2))
                {
                    // Make sure the value is in the integer range
                    rightPositive = Math.min(Math.max(rightPositive,Integer.MIN_VALUE),Integer.MAX_VALUE);
                    samples[mCounter+1] = (int)rightPositive;
                }
            }
		}

		// Do the clean-up of the history
		if (historyIndex > 0)
		{
			// Removing the front buffer historyIndex times leaves the oldest still-read buffer at
			// index 0. The per-tap indexes are rebuilt from the new size on the next call, so they
			// are not shifted here.
			for (int mCounter2 = historyIndex; mCounter2 > 0; mCounter2--)
			{
				history.remove(0);
			}
		}

		return true;
	}
}
