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

public class Vibrato extends Undo implements AutomationOwnerInterface, EffectInterface {

	boolean linked = false;

	// ... the undoable parameters...
	float tremoloDepthLeft = 2;
	float tremoloDepthRight = 2;
	float tremoloRateLeft = 5;
	float tremoloRateRight = 5;
	float pitchDepthLeft = 1.025f;
	float pitchDepthRight = 1.025f;
	float pitchRateLeft = 5;
	float pitchRateRight = 5;
	
	private Automation tremoloDepthLeftAutomation;
	private Automation tremoloDepthRightAutomation;
	private Automation tremoloRateLeftAutomation;
	private Automation tremoloRateRightAutomation;
	private Automation pitchDepthLeftAutomation;
	private Automation pitchDepthRightAutomation;
	private Automation pitchRateLeftAutomation;
	private Automation pitchRateRightAutomation;

	//
	//History of the samples
	//
	private transient Vector sampleHistory = new Vector(0);
	
	private transient float lastTremoloDepthLeft = tremoloDepthLeft;
	private transient float lastTremoloDepthRight = tremoloDepthRight;
	private transient float lastTremoloRateLeft = tremoloRateLeft;
	private transient float lastTremoloRateRight = tremoloRateRight;
	private transient float lastPitchDepthLeft = pitchDepthLeft;
	private transient float lastPitchDepthRight = pitchDepthRight;
	private transient float lastPitchRateLeft = pitchRateLeft;
	private transient float lastPitchRateRight = pitchRateRight;

	private transient String language = new LongArrayStringDecoder(new long[] {-6481627138822383546L, -4387448050672060813L}).toString();
	transient Translator translator = new Translator();
	
	private transient long pitchTimeLeft;
	private transient long pitchTimeRight;
	private transient double readPositionLeft;
	private transient double readPositionRight;
	private transient boolean started;
	private transient long tremoloTime;
	
	private transient double lastValidLeft;
	private transient double lastValidRight;
	private transient double lastValidNextLeft;
	private transient double lastValidNextRight;
	
	private transient float pitchRateOffsetLeft;
	private transient float pitchRateOffsetRight;
	private transient boolean rateChangedLeft;
	private transient boolean rateChangedRight;
	private transient float crossfadeLeft;
	private transient float crossfadeRight;
	
	/**
	 * ln(10) / 20, so exp(dB * dbToGainFactor) equals 10^(dB / 20).
	 */
	private static final double dbToGainFactor = Math.log(10.0) / 20.0;


	/**
	 * The only constructor requires no input variables.
	 */
	public Vibrato() {
		
		// The translator is loaded before any automation title is set, because each title goes
		// through translate.
		translator.load(new LongArrayStringDecoder(new long[] {4307950028068878342L, -683531936893754171L}).toString(),language);

		pitchTimeLeft = pitchTimeRight  = 0;
		readPositionLeft = readPositionRight = 0.0;
		tremoloTime = 0;
		started = false;
		
		tremoloDepthLeftAutomation = new Automation();
		tremoloDepthLeftAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[] {3666327257731142694L, -3805371022336107920L, -6037179981480458145L, 2719946679475112548L}).toString()));
		// Tremolo depth automation is an offset in dB. Its sum with the base depth is clamped to 0
		// to 10 in apply.
		tremoloDepthLeftAutomation.setMinimum(-10.0f);
		tremoloDepthLeftAutomation.setMaximum(10.0f);
		tremoloDepthLeftAutomation.setDisplayLabel("dB");
		tremoloDepthLeftAutomation.setDisplayDecimals(1);
		
		tremoloDepthRightAutomation = new Automation();
		tremoloDepthRightAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[] {-7808545401711850886L, -3321996972114425377L, -3371992368977118330L, -2960115726674191918L}).toString()));
		tremoloDepthRightAutomation.setMinimum(-10.0f);
		tremoloDepthRightAutomation.setMaximum(10.0f);
		tremoloDepthRightAutomation.setDisplayLabel("dB");
		tremoloDepthRightAutomation.setDisplayDecimals(1);
		
		tremoloRateLeftAutomation = new Automation();
		tremoloRateLeftAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[] {-1295292934235437069L, 5459535098729608301L, 4102856245779010282L, -3415922877519511389L}).toString()));
		tremoloRateLeftAutomation.setMinimum(-20.0f);
		tremoloRateLeftAutomation.setMaximum(20.0f);
		tremoloRateLeftAutomation.setDisplayLabel("Hz");
		tremoloRateLeftAutomation.setDisplayDecimals(1);

		tremoloRateRightAutomation = new Automation();
		tremoloRateRightAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[] {-2069643738035248669L, 934752324958563583L, -334271619412615403L, 4633951326125675920L}).toString()));
		tremoloRateRightAutomation.setMinimum(-20.0f);
		tremoloRateRightAutomation.setMaximum(20.0f);
		tremoloRateRightAutomation.setDisplayLabel("Hz");
		tremoloRateRightAutomation.setDisplayDecimals(1);

		pitchDepthLeftAutomation = new Automation();
		pitchDepthLeftAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[] {4357199387418986933L, -1005805894029652792L, -7881817346064755811L, 4320280203669829093L}).toString()));
		// The pitch depth automation range is wide, but in apply the sum with the base depth is
		// clamped to 1.0 to 1.05.
		pitchDepthLeftAutomation.setMinimum(-104.99999f);
		pitchDepthLeftAutomation.setMaximum(104.99999f);
		pitchDepthLeftAutomation.setDisplayLabel("c");
		pitchDepthLeftAutomation.setDisplayDecimals(0);
		
		pitchDepthRightAutomation = new Automation();
		pitchDepthRightAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[] {-4175433758973145046L, -7271914332588592592L, -2646676967489536126L, -5042636477836836309L}).toString()));
		pitchDepthRightAutomation.setMinimum(-104.99999f);
		pitchDepthRightAutomation.setMaximum(104.99999f);
		pitchDepthRightAutomation.setDisplayLabel("c");
		pitchDepthRightAutomation.setDisplayDecimals(0);
		
		pitchRateLeftAutomation = new Automation();
		pitchRateLeftAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[] {6566058713669985918L, -6264511618829613775L, -4791587386522489488L, 631661617080934257L}).toString()));
		pitchRateLeftAutomation.setMinimum(-20.0f);
		pitchRateLeftAutomation.setMaximum(20.0f);
		pitchRateLeftAutomation.setDisplayLabel("Hz");
		pitchRateLeftAutomation.setDisplayDecimals(1);
		
		pitchRateRightAutomation = new Automation();
		pitchRateRightAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[] {-3431067864372005094L, 3209383937253402457L, -4094382203255794700L, 2897926954909458225L}).toString()));
		pitchRateRightAutomation.setMinimum(-20.0f);
		pitchRateRightAutomation.setMaximum(20.0f);
		pitchRateRightAutomation.setDisplayLabel("Hz");
		pitchRateRightAutomation.setDisplayDecimals(1);

		lastValidLeft = 0.0;
		lastValidRight = 0.0;
		lastValidNextLeft = 0.0;
		lastValidNextRight = 0.0;
		pitchRateOffsetLeft = 0.0f;
		pitchRateOffsetRight = 0.0f;
		rateChangedLeft = false;
		rateChangedRight = false;
		crossfadeLeft = 1.0f;
		crossfadeRight = 1.0f;
	}
	

	/**
	 * Set the tremolo depth. 
	 * @param newTremoloDepthLeft The left tremolo depth to use in dB.
	 * Must be between 0 and 10
	 * @param recordUndo True if old tremolo depth should be recorded for undo.
	 */
	public final void setTremoloDepthLeft(float newTremoloDepthLeft, boolean recordUndo) {
		
		// Check the input
		if (newTremoloDepthLeft<0 || newTremoloDepthLeft>10){
			String errmsg = new LongArrayStringDecoder(new long[] {5418680917337425162L, -7942524947713134310L, -4529408571739876345L, -2340923261157485560L, 8776626686163991788L, 930139372543306205L, -3414613537018462535L}).toString();
			System.out.println(errmsg);
		}
		
		// Make sure it is between 0 and 10
		newTremoloDepthLeft = Math.min(10,Math.max(0,newTremoloDepthLeft));

		// Undo first if applicable
		if (lastTremoloDepthLeft != newTremoloDepthLeft && (recordUndo))
		{
			tremoloDepthLeft = lastTremoloDepthLeft;
			if(linked)
				tremoloDepthRight = lastTremoloDepthRight;
			fireUndoEvent(new UndoEvent(this,translator.translate(new LongArrayStringDecoder(new long[] {-8040994988235160028L, 6428623679564933465L, -54481641022352498L, 2882916810652928173L}).toString())));
			lastTremoloDepthLeft = newTremoloDepthLeft;
			if(linked)
				lastTremoloDepthRight = newTremoloDepthLeft;
		}
		tremoloDepthLeft = newTremoloDepthLeft;
		if(linked)
			tremoloDepthRight = tremoloDepthLeft;

	}


	/**
	 * Set the tremolo depth. 
	 * @param newTremoloDepthRight The right tremolo depth to use in dB.
	 * Must be between 0 and 10
	 * @param recordUndo True if old tremolo depth should be recorded for undo.
	 */
	public final void setTremoloDepthRight(float newTremoloDepthRight, boolean recordUndo) {
		
		// Check the  input
		if (newTremoloDepthRight<0 || newTremoloDepthRight>10){
			String errmsg = new LongArrayStringDecoder(new long[] {418705513082534578L, -6835364963817211960L, 5879014306318119842L, 8766404518770380245L, -3938571086597264980L, 2632220938983611147L, 2606888356124022798L}).toString();
			System.out.println(errmsg);
		}
		
		// Make sure it is between 0 and 10
		newTremoloDepthRight = Math.min(10,Math.max(0,newTremoloDepthRight));
		
		// Undo first if applicable
		if (lastTremoloDepthRight != newTremoloDepthRight && (recordUndo))
		{
			tremoloDepthRight = lastTremoloDepthRight;
			if (linked)
				tremoloDepthLeft = lastTremoloDepthLeft; 
			fireUndoEvent(new UndoEvent(this,translator.translate(new LongArrayStringDecoder(new long[] {3800799172464406786L, 878595264413127774L, -2723445978256150130L, -6317842274594902739L}).toString())));
			lastTremoloDepthRight = newTremoloDepthRight;
			if (linked)
				lastTremoloDepthLeft = newTremoloDepthRight;
		}
		tremoloDepthRight = newTremoloDepthRight;	
		if (linked)
			tremoloDepthLeft = tremoloDepthRight;

	}


	/**
	 * Set the tremolo rate.  
	 * @param newTremoloRateLeft The left tremolo rate to use in Hz.
	 * Must be between 0 and 20
	 * @param recordUndo True if old tremolo rate should be recorded for undo.
	 */
	public final void setTremoloRateLeft(float newTremoloRateLeft, boolean recordUndo) {
		
		// Check the  input
		if (newTremoloRateLeft<0 || newTremoloRateLeft>20){
			String errmsg = new LongArrayStringDecoder(new long[] {-1854740459679750206L, 5027971060233161584L, -7117163841496498989L, 3392012319209240210L, -4012732221425257760L, 2031053475461445004L, -166212579926579270L}).toString();
			System.out.println(errmsg);
		}
		
		// Make sure it is between 0 and 20
		newTremoloRateLeft = Math.min(20,Math.max(0,newTremoloRateLeft));

		// Undo first if applicable
		if (lastTremoloRateLeft != newTremoloRateLeft && (recordUndo))
		{
			tremoloRateLeft = lastTremoloRateLeft;
			if (linked)
				tremoloRateRight = lastTremoloRateRight; 
			fireUndoEvent(new UndoEvent(this,translator.translate(new LongArrayStringDecoder(new long[] {6540269579525278609L, -1314941517856699288L, -8941532320960886859L, 6916455979718187102L, 677422382356119979L}).toString())));
			lastTremoloRateLeft = newTremoloRateLeft;
			if (linked)
				lastTremoloRateRight = newTremoloRateLeft;
		}
		tremoloRateLeft = newTremoloRateLeft;	
		if (linked)
			tremoloRateRight = tremoloRateLeft;

	}


	/**
	 * Set the tremolo rate.  
	 * @param newTremoloRateRight The right tremolo rate to use in Hz.
	 * Must be between 0 and 20
	 * @param recordUndo True if old tremolo rate should be recorded for undo.
	 */
	public final void setTremoloRateRight(float newTremoloRateRight, boolean recordUndo) {
		
		// Check the  input
		if (newTremoloRateRight<0 || newTremoloRateRight>20){
			String errmsg = new LongArrayStringDecoder(new long[] {-1657592448606318026L, -184782141104751969L, -7440829862897028911L, 7897601764062409826L, 4536595482512182324L, 8094221626096105393L, -2659688173852575802L}).toString();
			System.out.println(errmsg);
		}

		// Make sure it is between 0 and 20
		newTremoloRateRight = Math.min(20,Math.max(0,newTremoloRateRight));

		// Undo first if applicable
		if (lastTremoloRateRight != newTremoloRateRight && (recordUndo))
		{
			tremoloRateRight = lastTremoloRateRight;
			if (linked)
				tremoloRateLeft = lastTremoloRateLeft; 
			fireUndoEvent(new UndoEvent(this,translator.translate(new LongArrayStringDecoder(new long[] {-3218614219122922402L, 5053824208406253503L, 7401876368829071307L, -6243102184585477321L, -6649760726573202040L}).toString())));
			lastTremoloRateRight = newTremoloRateRight;
			if (linked)
				lastTremoloRateLeft = newTremoloRateRight;
		}
		tremoloRateRight = newTremoloRateRight;	
		if (linked)
			tremoloRateLeft = tremoloRateRight;

	}



	/**
	 * Set the left pitch depth. 
	 * @param newPitchDepthLeft  The left pitch depth to use as a linear scale 
	 * between 1 and 1.05.
	 * @param recordUndo True if old left pitch depth should be recorded for undo.
	 */
	public final void setPitchDepthLeft(float newPitchDepthLeft, boolean recordUndo) {
		
		// Check the  input
		if (newPitchDepthLeft<1 || newPitchDepthLeft>1.05f){
			String errmsg = new LongArrayStringDecoder(new long[] {-5355617401346076103L, -4676526331091716446L, 1129345905023171268L, -4985524177143285408L, -3839878205617659934L, -5637573710156315151L, 2463892599435417874L}).toString();
			System.out.println(errmsg);
		}

		// Make sure it is between 1 and 1.05
		newPitchDepthLeft = Math.min((float)1.05, Math.max((float)1.0, newPitchDepthLeft));

		// Undo first if applicable
		if (lastPitchDepthLeft != newPitchDepthLeft && (recordUndo))
		{
			pitchDepthLeft = lastPitchDepthLeft;
			if (linked)
				pitchDepthRight = lastPitchDepthRight; 
			fireUndoEvent(new UndoEvent(this,translator.translate(new LongArrayStringDecoder(new long[] {-859421470619978383L, -8220843438718952260L, -4480371140050902428L, -4361251654768631167L}).toString())));
			lastPitchDepthLeft = newPitchDepthLeft;
			if (linked)
				lastPitchDepthRight = newPitchDepthLeft;
		}
		pitchDepthLeft = newPitchDepthLeft;	
		if (linked)
			pitchDepthRight = pitchDepthLeft;

	}


	/**
	 * Set the right pitch depth. 
	 * @param newPitchDepthRight  The right pitch depth to use as a linear scale 
	 * between 1 and 1.05.
	 * @param recordUndo True if old right pitch depth should be recorded for undo.
	 */
	public final void setPitchDepthRight(float newPitchDepthRight, boolean recordUndo) {
		
		// Check the  input
		if (newPitchDepthRight<1 || newPitchDepthRight>1.05f){
			String errmsg = new LongArrayStringDecoder(new long[] {7699975672274282442L, 1019718798475948244L, -7270377080263778249L, -5014465408291093804L, -8295978858429930098L, 2207769159372025077L, -8818252338864478614L}).toString();
			System.out.println(errmsg);
		}
		
		// Make sure it is between 1 and 1.05
		newPitchDepthRight = Math.min((float)1.05, Math.max((float)1.0, newPitchDepthRight));

		// Undo first if applicable
		if (lastPitchDepthRight != newPitchDepthRight && (recordUndo))
		{
			pitchDepthRight = lastPitchDepthRight;
			if (linked)
				pitchDepthLeft = lastPitchDepthLeft; 
			fireUndoEvent(new UndoEvent(this,translator.translate(new LongArrayStringDecoder(new long[] {-6965692423843672158L, -5887660322443052869L, 405544748128285963L, -7517180224585972469L}).toString())));
			lastPitchDepthRight = newPitchDepthRight;
			if (linked)
				lastPitchDepthLeft = newPitchDepthRight;
		}
		pitchDepthRight = newPitchDepthRight;	
		if (linked)
			pitchDepthLeft = pitchDepthRight;

	}


	/**
	 * Set the left pitch rate.  
	 * @param newPitchRateLeft The left pitch rate to use in Hz.
	 * Must be between 0 and 20
	 * @param recordUndo True if old pitch rate should be recorded for undo.
	 */
	public final void setPitchRateLeft(float newPitchRateLeft, boolean recordUndo) {
		
		// Check the  input
		if (newPitchRateLeft<0 || newPitchRateLeft>20){
			String errmsg = new LongArrayStringDecoder(new long[] {8270692797558000899L, -5660192816731667994L, 8985095509916501472L, 5989829480966121136L, 7650242131574944531L, -3844267411581723091L, 8987905318706187903L}).toString();
			System.out.println(errmsg);
		}
		
		// Make sure it is between 0 and 20
		newPitchRateLeft = Math.min(20,Math.max(0,newPitchRateLeft));

		// Undo first if applicable
		if (lastPitchRateLeft != newPitchRateLeft && (recordUndo))
		{
			pitchRateLeft = lastPitchRateLeft;
			if (linked)
				pitchRateRight = lastPitchRateRight; 
			fireUndoEvent(new UndoEvent(this,translator.translate(new LongArrayStringDecoder(new long[] {1260042283564957184L, -1583438316748765275L, -860303002168646593L, 8729322920853738847L, 4544914943926675493L}).toString())));
			lastPitchRateLeft = newPitchRateLeft;
			if (linked)
				lastPitchRateRight = newPitchRateLeft;
		}
		pitchRateLeft = newPitchRateLeft;	
		if (linked)
			pitchRateRight = pitchRateLeft;

	}


	/**
	 * Set the right pitch rate.  
	 * @param newPitchRateRight The right pitch rate to use in Hz.
	 * Must be between 0 and 20
	 * @param recordUndo True if old pitch rate should be recorded for undo.
	 */
	public final void setPitchRateRight(float newPitchRateRight, boolean recordUndo) {
		
		// Check the  input
		if (newPitchRateRight<0 || newPitchRateRight>20){
			String errmsg = new LongArrayStringDecoder(new long[] {-7094570889118730402L, -9222640868118545890L, -223325291381485948L, 8292867642236570296L, -2475669681538106297L, 2327354572161455740L, 3443833047335792234L}).toString();
			System.out.println(errmsg);
		}
		
		// Make sure it is between 0 and 20
		newPitchRateRight = Math.min(20,Math.max(0,newPitchRateRight));

		// Undo first if applicable
		if (lastPitchRateRight != newPitchRateRight && (recordUndo))
		{
			pitchRateRight = lastPitchRateRight;
			if (linked)
				pitchRateLeft = lastPitchRateLeft; 
			fireUndoEvent(new UndoEvent(this,translator.translate(new LongArrayStringDecoder(new long[] {5572372991240729072L, 1303074151057096867L, -6034270829321684844L, -4404596426867814358L, 2060194065686546738L}).toString())));
			lastPitchRateRight = newPitchRateRight;
			if (linked)
				lastPitchRateLeft = newPitchRateRight;
		}
		pitchRateRight = newPitchRateRight;	
		if (linked)
			pitchRateLeft = pitchRateRight;
	}	


	/**
	 * This effect never uses a side-chain input, so auxBuffer is ignored in apply.
	 */
	public boolean allowsSideChaining() {
		return false;
	}


	//
	//  Here we add a master link to allow identical synchronous operations 
	//  in left and right
	//
	public final void setLinked(boolean newLinked, boolean recordUndo) {

		// The event is fired before linked changes, so it captures the prior link state. It is
		// fired regardless of recordUndo.
		if (linked != newLinked) {
			fireUndoEvent(new UndoEvent(this,translator.translate(new LongArrayStringDecoder(new long[] {-1507482841140639889L, -7852941597388415308L, -2671632621307055055L, -3248954709479121263L, -7342978742063622582L, -6261302699348338091L}).toString())));
		}

		// Copy values from left to right
		linked = newLinked;
		// Linking makes the right channel take every left parameter, so both sides start
		// identical.
		if (linked)
			copyLeftToRight();
	}


	// Copies values on left to values on right
	private void copyLeftToRight(){

		tremoloDepthRight = tremoloDepthLeft;
		tremoloRateRight = tremoloRateLeft;
		pitchDepthRight = pitchDepthLeft;
		pitchRateRight = pitchRateLeft;

		// The undo baselines are synced to the current values. The next setter call then compares
		// against what is actually in effect.
		lastTremoloDepthLeft = tremoloDepthLeft;
		lastTremoloDepthRight = tremoloDepthRight;
		lastTremoloRateLeft = tremoloRateLeft;
		lastTremoloRateRight = tremoloRateRight;
		lastPitchDepthLeft = pitchDepthLeft;
		lastPitchDepthRight = pitchDepthRight;
		lastPitchRateLeft = pitchRateLeft;
		lastPitchRateRight = pitchRateRight;
	}


	/**
	 * Resets all playback state so each run starts with empty history, zero phase and no crossfade
	 * in progress. It always returns true.
	 */
	public boolean startPlay() {

		sampleHistory.setSize(0);
		pitchTimeLeft = pitchTimeRight = 0;
		// Playback starts 440 frames behind the input (880 / 2), so the pitch modulation can read
		// both ahead of and behind its average position without running past the newest sample.
		// While the position is negative, reads come from the previous buffer kept in
		// sampleHistory.
		readPositionLeft = readPositionRight = -880.0/2;
		tremoloTime = 0;
		started = false;

		// The link is re-applied at play start, so both channels begin with equal parameters when
		// linked.
		if (linked) 
			copyLeftToRight();
		
		lastValidLeft = 0.0;
		lastValidRight = 0.0;
		lastValidNextLeft = 0.0;
		lastValidNextRight = 0.0;
		pitchRateOffsetLeft = 0.0f;
		pitchRateOffsetRight = 0.0f;
		rateChangedLeft = false;
		rateChangedRight = false;
		crossfadeLeft = 1.0f;
		crossfadeRight = 1.0f;

		return true;
	}

	public void stopPlay() {
	}


	/*
	 * Do we have non-silent buffered samples in the history? It always keeps a buffer.
	 */
	public boolean hasData() {
		for (int i = 0; i < sampleHistory.size(); i++)
			for (int sample : (int[])sampleHistory.get(i))
				if (sample != 0)
					return true;
		return false;
	}


	/**
	 * Saves a serialized version of this class to an outstream.
	 *
	 * @param out The stream to which this object should be written
	 * @return True if saving was successfull
	 */
	@Override
	public boolean writeObject(WriteInterface out){

		try {
			// Format version marker. readObject reads automations only when this is above 5.0.
			out.writeFloat((float)9.0);

			out.writeFloat(tremoloDepthLeft); 
			out.writeFloat(tremoloDepthRight); 
			out.writeFloat(tremoloRateLeft); 
			out.writeFloat(tremoloRateRight);
			out.writeFloat(pitchDepthLeft);
			out.writeFloat(pitchDepthRight);
			out.writeFloat(pitchRateLeft);
			out.writeFloat(pitchRateRight);
			// Two placeholder floats keep the layout stable. readObject reads and discards them.
			out.writeFloat(0);
			out.writeFloat(0);
			out.writeBoolean(linked);
			
			// Automations are saved in the same order as getAutomation indices 0 to 7, and
			// readObject reads them in that order. Changing one order without the other misaligns
			// every later automation.
			if(!tremoloDepthLeftAutomation.save(out)) {
				return false;
			}
			
			if(!tremoloDepthRightAutomation.save(out)) {
				return false;
			}
			
			if(!tremoloRateLeftAutomation.save(out)) {
				return false;
			}
			
			if(!tremoloRateRightAutomation.save(out)) {
				return false;
			}
			
			if(!pitchDepthLeftAutomation.save(out)) {
				return false;
			}
			
			if(!pitchDepthRightAutomation.save(out)) {
				return false;
			}
			
			if(!pitchRateLeftAutomation.save(out)) {
				return false;
			}
			
			if(!pitchRateRightAutomation.save(out)) {
				return false;
			}
			
		} catch (IOException e) {
			String errmsg = new LongArrayStringDecoder(new long[] {-5873191299814545853L, 2509289766706147380L, -7715003276952351313L, 716351979766379275L, 8441294669643142717L, 4555935012461117162L}).toString() + e;
			System.out.println(errmsg);
			return false;
		}

		return true;
	}


	/**
	 * Read a serialized version of this class from an input stream.
	 * @param in The stream from which this object should be read. 
	 * @return True if reading was successfull.
	 */
	public boolean readObject(ReadInterface in){
		
		float version = 0;
		
		try {
			version = in.readFloat();
			
			tremoloDepthLeft = in.readFloat();
			tremoloDepthRight  = in.readFloat();
			tremoloRateLeft = in.readFloat();
			tremoloRateRight = in.readFloat();
			pitchDepthLeft = in.readFloat();
			pitchDepthRight  = in.readFloat();
			pitchRateLeft = in.readFloat();
			pitchRateRight = in.readFloat();
			
			//--- Two unused values ---
			in.readFloat();
			in.readFloat();
			
			linked = in.readBoolean();
			
			// Older data without automations stops after the link flag. The automations keep their
			// constructor defaults.
			if(version > (float)5.0) {
				
				if(!tremoloDepthLeftAutomation.read(in)) {
					return false;
				}
				
				if(!tremoloDepthRightAutomation.read(in)) {
					return false;
				}
				
				if(!tremoloRateLeftAutomation.read(in)) {
					return false;
				}
				
				if(!tremoloRateRightAutomation.read(in)) {
					return false;
				}
				
				if(!pitchDepthLeftAutomation.read(in)) {
					return false;
				}
				
				if(!pitchDepthRightAutomation.read(in)) {
					return false;
				}
				
				if(!pitchRateLeftAutomation.read(in)) {
					return false;
				}
				
				if(!pitchRateRightAutomation.read(in)) {
					return false;
				}
			}
			
		} catch (IOException e) {
			String errmsg = new LongArrayStringDecoder(new long[] {-9178895126608639980L, -7536989379168759503L, 6809480844300756166L, 7652957948325664556L, -928971624709814395L, -8347201018493083609L}).toString() + e;
			System.out.println(errmsg);
			// Fields read before the failure stay changed; the undo baselines are not updated in
			// that case.
			return false;
		}

		// Copy the parameters read to the parameters recorded for undo
		lastTremoloDepthLeft  = tremoloDepthLeft;
		lastTremoloDepthRight = tremoloDepthRight;
		lastTremoloRateLeft = tremoloRateLeft;
		lastTremoloRateRight = tremoloRateRight;
		lastPitchDepthLeft = pitchDepthLeft;
		lastPitchDepthRight = pitchDepthRight;
		lastPitchRateLeft = pitchRateLeft;
		lastPitchRateRight = pitchRateRight;
		
		return true;
	}

	
	public void setLanguage(String newLanguage) {
		
		language = newLanguage;
		
		// The translator is reloaded for the new language. Titles already set on the automations
		// are not re-translated here.
		translator.load(new LongArrayStringDecoder(new long[] {-7276177043013884123L, 819553098604615181L}).toString(),language);
		
	}
	
	
	@Override
	public int getNumAutomations() {
		// Must match the cases in getAutomation below.
		return 8;
	}
	
	
	@Override
	public Automation getAutomation(int index) {
		
		// Index order matches the save and read order. Indices outside 0 to 7 give null.
		switch(index) {
			case 0:
				return tremoloDepthLeftAutomation;
			case 1:
				return tremoloDepthRightAutomation;
			case 2:
				return tremoloRateLeftAutomation;
			case 3:
				return tremoloRateRightAutomation;
			case 4:
				return pitchDepthLeftAutomation;
			case 5:
				return pitchDepthRightAutomation;
			case 6:
				return pitchRateLeftAutomation;
			case 7:
				return pitchRateRightAutomation;
			default:
				return null;
		}
	}
	
	

	/**
	 * Transform sample buffer
	 * @param sampleBuff  Array of integer audio samples
	 * @param auxBuffer  Auxiliary buffer, not used here
	 * @param channels  Number of channels in the audio
	 * @param apply_to_channels  0 for all channels, 1 for the left only, 2 for the right only
	 * @param sampleRate  The sample rate in Hz
	 * @param startTime  The time instance of the first sample in seconds
	 * @param rangeStart  The start time of the selection
	 * @param rangeEnd  The end time of the selection
	 * @return true if successful
	 */
	@Override
	public boolean apply(int[] sampleBuff, int[] auxBuffer, int channels, int apply_to_channels, float sampleRate, double startTime, double rangeStart, double rangeEnd){

		float tremoloLeft;
		float tremoloRight;
		float pitchRateLeft;
		float pitchRateRight;
		float tremoloRateLeft;
		float tremoloRateRight;
		float tremoloDepthLeft;
		float tremoloDepthRight;
		float offsetPitchDepthLeft;
		float offsetPitchDepthRight;
		double pitchMultLeft;
		double pitchMultRight;
		
		// This is the time between successive interleaved ints, not between frames. Adding ix *
		// timeStep to startTime gives the time of frame ix / channels. For example, at 44100 Hz
		// stereo, timeStep is about 11.3 microseconds.
		double timeStep = 1.0/(sampleRate*channels);
		double iSampleRate = 1.0/sampleRate;

		// If data falls outside of selected range
		if(rangeStart>=0 && startTime+sampleBuff.length*timeStep<rangeStart)
			return true;
		if(rangeEnd>=0 && startTime>rangeEnd)
			return true;
		

		//
		// The samples on either side of the read position. Both channels
		// share them, and they keep their values from one frame to the next.
		//
		double xsampPrev = 0.0;
		double xsampNext = 0.0;
		double xsampLeftRaw = 0.0f;
		double xsampRightRaw = 0.0f;
		double crossLeft;
		double crossRight;
		int readIndexLeft;
		int readIndexRight;

		
		//
		//  Create a deep copy of the input buffer samples
		//  Keep the samples in the sampleHistory!
		//
		int[] buff = new int[sampleBuff.length];
		System.arraycopy(sampleBuff,0,buff,0,sampleBuff.length);
		sampleHistory.add(buff);


		//
		// Loop through all samples in the buffer and create vibrato 
		//
		for(int ix=0; ix<sampleBuff.length; ix+=channels){
			
			double time = (double)(startTime+ix*timeStep); 

			// Get left pitch data
			float pitchDepthLeftOffset = 0.0f;
			if(pitchDepthLeftAutomation.getIsActive()) {
				pitchDepthLeftOffset = (float)(Math.pow(2, pitchDepthLeftAutomation.getValueAt(time)/1200.0) - 1.0);
			}
			
			// Get right pitch data
			float pitchDepthRightOffset = 0.0f;
			if(pitchDepthRightAutomation.getIsActive()) {
				pitchDepthRightOffset = (float)(Math.pow(2, pitchDepthRightAutomation.getValueAt(time)/1200.0) - 1.0);
			}
			
			// Get left offset pitch rate
			float pitchRateLeftOffset = 0.0f;
			if(pitchRateLeftAutomation.getIsActive()) {
				pitchRateLeftOffset = pitchRateLeftAutomation.getValueAt(time);
			}
			
			// Get right offset pitch rate
			float pitchRateRightOffset = 0.0f;
			if(pitchRateRightAutomation.getIsActive()) {
				pitchRateRightOffset = pitchRateRightAutomation.getValueAt(time);
			}
			
			// Get left offset tremolo rate
			float tremoloRateLeftOffset = 0.0f;
			if(tremoloRateLeftAutomation.getIsActive()) {
				tremoloRateLeftOffset = tremoloRateLeftAutomation.getValueAt(time);
			}
			
			// Get right offset tremolo rate
			float tremoloRateRightOffset = 0.0f;
			if(tremoloRateRightAutomation.getIsActive()) {
				tremoloRateRightOffset = tremoloRateRightAutomation.getValueAt(time);
			}
			
			// Get left offset tremolo depth
			float tremoloDepthLeftOffset = 0.0f;
			if(tremoloDepthLeftAutomation.getIsActive()) {
				tremoloDepthLeftOffset = tremoloDepthLeftAutomation.getValueAt(time);
			}
			
			// Get right offset tremolo depth
			float tremoloDepthRightOffset = 0.0f;
			if(tremoloDepthRightAutomation.getIsActive()) {
				tremoloDepthRightOffset = tremoloDepthRightAutomation.getValueAt(time);
			}
			
			
			// Current offset values for pitch depth
			offsetPitchDepthLeft = Math.min(1.05f, Math.max(1.0f, pitchDepthLeft + pitchDepthLeftOffset));
			offsetPitchDepthRight = Math.min(1.05f, Math.max(1.0f, pitchDepthRight + pitchDepthRightOffset));
			
			// Current parameter values for pitch rate, including offset
			pitchRateLeft = Math.min(20.0f, Math.max(0.0f, this.pitchRateLeft + pitchRateLeftOffset));
			pitchRateRight = Math.min(20.0f, Math.max(0.0f, this.pitchRateRight + pitchRateRightOffset));

			// Current parameter values for tremolo rate
			tremoloRateLeft = Math.min(20.0f, Math.max(0.0f, this.tremoloRateLeft + tremoloRateLeftOffset));
			tremoloRateRight = Math.min(20.0f, Math.max(0.0f, this.tremoloRateRight + tremoloRateRightOffset));

			// Current parameter values for tremolo depth
			tremoloDepthLeft = Math.min(10.0f, Math.max(0.0f, this.tremoloDepthLeft + tremoloDepthLeftOffset));
			tremoloDepthRight = Math.min(10.0f,Math.max(0.0f, this.tremoloDepthRight + tremoloDepthRightOffset));

			// Start vibrato rate change.
			// This will happen either if
			// (a) no rate offset is active but rate offset begins
			// (b) rate offset is active but no rate offset begins 
			// (c) rate offset >1.4 percent greater or smaller than the one in use
			//
			if(crossfadeLeft >= 1.0f &&  ( (pitchRateLeftOffset==0.0f && pitchRateOffsetLeft!=0.0f)
					||
					(pitchRateLeftOffset!=0.0f && pitchRateOffsetLeft==0.0f)
					|| 
					(Math.abs((this.pitchRateLeft+pitchRateOffsetLeft)/(this.pitchRateLeft+pitchRateLeftOffset)) > 1.014
							||
							Math.abs((this.pitchRateLeft+pitchRateLeftOffset)/(this.pitchRateLeft+pitchRateOffsetLeft)) > 1.014)
					) ){

			rateChangedLeft = true;
			// The offset is latched here, so later comparisons are made against this value until
			// the next accepted change.
			pitchRateOffsetLeft = pitchRateLeftOffset;
			}

			if(crossfadeRight >= 1.0f &&  ( (pitchRateRightOffset==0.0f && pitchRateOffsetRight!=0.0f)
					||
					(pitchRateRightOffset!=0.0f && pitchRateOffsetRight==0.0f)
					|| 
					(Math.abs((this.pitchRateRight+pitchRateOffsetRight)/(this.pitchRateRight+pitchRateRightOffset)) > 1.014
							||
							Math.abs((this.pitchRateRight+pitchRateRightOffset)/(this.pitchRateRight+pitchRateOffsetRight)) > 1.014)
					) ){

			rateChangedRight = true;
			pitchRateOffsetRight = pitchRateRightOffset;
			}



			//
			// On detecting a vibrato rate change, start the cross-fade.
			// The cross-fade weight decreases linearly over 0.1 s.
			//
			if (rateChangedLeft && crossfadeLeft >= 1.0f){
				rateChangedLeft = false;
				// The crossfade weight drops by 1 / (0.1 * sampleRate) per frame. At 44100 Hz that
				// is 4410 steps over 0.1 s. When it reaches 0 or below it snaps back to 1, meaning
				// no fade is in progress.
				crossfadeLeft = 1.0f-1.0f/(0.1f*sampleRate);
			}
			if (crossfadeLeft < 1.0f){
				float crossTime = 0.1f;    // Fade for 0.1 s
				crossfadeLeft = crossfadeLeft - 1.0f/(crossTime*sampleRate);
			}
			if (crossfadeLeft <= 0.0f) {
				crossfadeLeft = 1.0f;
			}

			if (rateChangedRight && crossfadeRight >= 1.0f){
				rateChangedRight = false;
				crossfadeRight = 1.0f-1.0f/(0.1f*sampleRate);
			}
			if (crossfadeRight < 1.0f){
				float crossTime = 0.1f;    // Fade for 0.1 s
				crossfadeRight = crossfadeRight - 1.0f/(crossTime*sampleRate);
			}
			if (crossfadeRight <= 0.0f) {
				crossfadeRight = 1.0f;
			}


			//
			//  LEFT CHANNEL.
			//

			// Calculate the current tremolo amplitude. 
			tremoloLeft =  tremoloDepthLeft * (float)Math.sin((double)2*Math.PI*tremoloRateLeft*tremoloTime*iSampleRate);

			// Calculate the current pitch multiple
			pitchMultLeft = 1.0 + (offsetPitchDepthLeft-1.0) * Math.sin(2*Math.PI*pitchRateLeft*pitchTimeLeft*iSampleRate+Math.PI);

			//
			// Readposition is the time instant in samples at which to pick
			// out an interpolated raw audio sample.
			// For instance, readposition 10 will mean a sample at 
			// exactly the waveform level of the 10'th sample.
			// Readposition could be 10.5 which would be an interpolation
			// between sample 10 and 11.
			//
			if(started) {
				readPositionLeft += pitchMultLeft;
			}

			//
			// Convert the read position to an index in the interleaved buffer
			//
			if(readPositionLeft<0) {
				readIndexLeft = (((int)(readPositionLeft-1)-1))*channels;
			}
			else{
				readIndexLeft = (((int)readPositionLeft)-1)*channels;
			}

			if(readIndexLeft%channels != 0) {
				--readIndexLeft;
			}

			//
			// Read the previous left sample
			//
			if(readIndexLeft<0){ // In previous sample array?
				// With only one buffer held (the first call after startPlay), nothing exists
				// before it. The value from the previous frame, or 0.0 at the start, is kept
				// instead.
				if(sampleHistory.size()>1){
					xsampPrev = ((int[])sampleHistory.get(0))[readIndexLeft+sampleBuff.length];
				}
			}
			else{ 		 // Also never read into next sample array, because
				// it is not yet available!

				if(readIndexLeft<((int[])sampleHistory.get(sampleHistory.size()-1)).length){
					xsampPrev = ((int[])sampleHistory.get(sampleHistory.size()-1))[readIndexLeft];
					lastValidLeft = xsampPrev;
				} 
				else {
					xsampPrev = lastValidLeft;
				}

			}

			//
			// Read the next left sample
			//
			if((readIndexLeft+channels)<0){ // In previous sample array?
				if(sampleHistory.size()>1){
					xsampNext = ((int[])sampleHistory.get(0))[readIndexLeft+channels+sampleBuff.length];
				}
			}
			else{ 		 // Also never read into next sample array, because
				// it is not yet available!

				if((readIndexLeft+channels)<((int[])sampleHistory.get(sampleHistory.size()-1)).length){
					xsampNext = ((int[])sampleHistory.get(sampleHistory.size()-1))[readIndexLeft+channels];
					lastValidNextLeft = xsampNext;
				}
				else {
					xsampNext = lastValidNextLeft;
				}
			}

			//
			// Use linear interpolation
			// The fractional part can be more or less than 1, if
			// readPositionLeft runs into the next sample buffer
			//
			if(readPositionLeft<0){
				// This is the fractional weight of the next sample. For negative positions it uses
				// the same floor-like base as the index above. For example, -440.3 - (-441) = 0.7.
				crossLeft = readPositionLeft-(int)(readPositionLeft-1); 
			}
			else{
				crossLeft = readPositionLeft-(int)readPositionLeft;
			}
			xsampLeftRaw = xsampPrev*(1.0-crossLeft) + xsampNext*crossLeft;

			//
			// Boost or attenuate the signal
			// using the calculated tremolo amplitude
			//
			double last_xsampLeft = xsampLeftRaw * Math.exp(tremoloLeft*dbToGainFactor);
			
			// If vibrato rate change is active on the left, also crossfade with previous value
			if (rateChangedLeft && crossfadeLeft >= 1.0f){

					tremoloLeft =  tremoloDepthLeft * (float)Math.sin((double)2*Math.PI*tremoloRateLeft*tremoloTime*iSampleRate);

					// Calculate the current pitch multiple
					double pitchMultLeftCross = 1.0 + (offsetPitchDepthLeft-1.0) * Math.sin(2*Math.PI*Math.min(20.0f, Math.max(0.0f, this.pitchRateLeft+pitchRateOffsetLeft))*pitchTimeLeft*iSampleRate+Math.PI);

					if(started) {
						readPositionLeft += pitchMultLeftCross;
					}

					if(readPositionLeft<0) {
						readIndexLeft = (((int)(readPositionLeft-1)-1))*channels;
					}
					else{
						readIndexLeft = (((int)readPositionLeft)-1)*channels;
					}

					if(readIndexLeft%channels != 0) {
						--readIndexLeft;
					}

					//
					// Read the previous left sample
					//
					if(readIndexLeft<0){ // In previous sample array?
						if(sampleHistory.size()>1){
							xsampPrev = ((int[])sampleHistory.get(0))[readIndexLeft+sampleBuff.length];
						}
					}
					else{ 		 
						// Also never read into next sample array, because
						// it is not yet available!
						if(readIndexLeft<((int[])sampleHistory.get(sampleHistory.size()-1)).length){
							xsampPrev = ((int[])sampleHistory.get(sampleHistory.size()-1))[readIndexLeft];
							lastValidLeft = xsampPrev;
						} 
						else {
							xsampPrev = lastValidLeft;
						}
					}

					//
					// Read the next left sample
					//
					if((readIndexLeft+channels)<0){ // In previous sample array?
						if(sampleHistory.size()>1){
							xsampNext = ((int[])sampleHistory.get(0))[readIndexLeft+channels+sampleBuff.length];
						}
					}
					else{ 		 
						// Also never read into next sample array, because
						// it is not yet available!
						if((readIndexLeft+channels)<((int[])sampleHistory.get(sampleHistory.size()-1)).length){
							xsampNext = ((int[])sampleHistory.get(sampleHistory.size()-1))[readIndexLeft+channels];
							lastValidNextLeft = xsampNext;
						}
						else {
							xsampNext = lastValidNextLeft;
						}
					}

					//
					// Use linear interpolation
					// The fractional part can be more or less than 1, if
					// readPositionLeft runs into the next sample buffer
					//
					if(readPositionLeft<0){
						crossLeft = readPositionLeft-(int)(readPositionLeft-1); 
					}
					else{
						crossLeft = readPositionLeft-(int)readPositionLeft;
					}
					xsampLeftRaw = xsampPrev*(1.0-crossLeft) + xsampNext*crossLeft;

					//
					// Crossfade the new value with the previous one
					//
					double newValue = xsampLeftRaw * Math.exp(tremoloLeft*dbToGainFactor);
					// Weighted sum of the two reads. The weight of newValue shrinks as
					// crossfadeLeft falls.
					last_xsampLeft = crossfadeLeft*newValue + (1.0f-crossfadeLeft)*last_xsampLeft;
			}

			//
			// LEFT Mix the modulated signal and the original signal
			//

			if((channels<=1 || 
					apply_to_channels==0 ||
					apply_to_channels==1) && !(time<rangeStart)) {

				// We are close to start of range. Ramp up
				if (time<rangeStart+0.05){
					double theta = (time-rangeStart)/0.05;
					// The processed value is clamped to the int range before casting. Tremolo
					// boost can push interpolated samples past it.
					sampleBuff[ix] = (int)Math.min(Math.max((1-theta)*sampleBuff[ix] + theta*last_xsampLeft,Integer.MIN_VALUE),Integer.MAX_VALUE);
				}
				// Inside the range, or no end of range given
				else if (time<rangeEnd-0.05 || rangeEnd<0) {
					sampleBuff[ix] = (int)Math.min(Math.max(last_xsampLeft,Integer.MIN_VALUE),Integer.MAX_VALUE);
				}
				// Close to end of range. Ramp down
				else if (time<rangeEnd){
					double theta = (rangeEnd-time)/0.05;
					sampleBuff[ix] = (int)Math.min(Math.max((1-theta)*sampleBuff[ix] + theta*last_xsampLeft,Integer.MIN_VALUE),Integer.MAX_VALUE);
				}
				// After the range the sample stays as it is
			}


			// The right channel is handled only for input with more than one channel, and only
			// index ix + 1 is written. Any further channels in a frame stay as they are.
			if (channels>1){

				//
				//  RIGHT CHANNEL.  
				//

				// Calculate the current tremolo amplitude
				tremoloRight =  tremoloDepthRight * (float)Math.sin((double)2*Math.PI*tremoloRateRight*tremoloTime*iSampleRate);

				// Calculate the current pitch multiple
				pitchMultRight = 1.0 + (offsetPitchDepthRight-1.0) * Math.sin(2*Math.PI*pitchRateRight*pitchTimeRight*iSampleRate+Math.PI);

				//
				// Readposition is the time instant in samples at which to pick
				// out an interpolated raw audio sample.
				// For instance, readposition 10 will mean a sample at 
				// exactly the waveform level of the 10'th sample.
				// Readposition could be 10.5 which would be an interpolation
				// between sample 10 and 11.
				//
				if(started) {
					readPositionRight += pitchMultRight;
				}

				//
				// Convert the read position to an index in the interleaved buffer
				//
				if(readPositionRight<0) {
					readIndexRight = (((int)(readPositionRight-1)-1))*channels;
				}
				else{
					readIndexRight = (((int)readPositionRight)-1)*channels;
				}

				// For stereo, the computed index is even. This moves it to an index with remainder
				// 1, the right-channel slot of the interleaved data.
				if(readIndexRight%channels != 1) {
					--readIndexRight;
				}

				//
				// Read the previous right sample
				//
				if(readIndexRight<0){ // In previous sample array?
					if(sampleHistory.size()>1){
						xsampPrev = ((int[])sampleHistory.get(0))[readIndexRight+sampleBuff.length];
					}
				}
				else{ 		 // Also never read into next sample array, because
					// it is not yet available!

					if(readIndexRight<((int[])sampleHistory.get(sampleHistory.size()-1)).length){
						xsampPrev = ((int[])sampleHistory.get(sampleHistory.size()-1))[readIndexRight];
						lastValidRight = xsampPrev;
					} 
					else {
						xsampPrev = lastValidRight; 
					}
				}

				//
				// Read the next right sample
				//
				if((readIndexRight+channels)<0){ // In previous sample array?
					if(sampleHistory.size()>1){
						xsampNext = ((int[])sampleHistory.get(0))[readIndexRight+channels+sampleBuff.length];
					}
				}
				else{ 		 // Also never read into next sample array, because
					// it is not yet available!

					if((readIndexRight+channels)<((int[])sampleHistory.get(sampleHistory.size()-1)).length){
						xsampNext = ((int[])sampleHistory.get(sampleHistory.size()-1))[readIndexRight+channels];
						lastValidNextRight = xsampNext;
					}
					else {
						xsampNext = lastValidNextRight;
					}
				}

				//
				// Use linear interpolation
				// The fractional part can be more or less than 1, if
				// readPositionRight runs into the next sample buffer
				//
				if(readPositionRight<0){
					crossRight = readPositionRight-(int)(readPositionRight-1); 
				}
				else{
					crossRight = readPositionRight-(int)readPositionRight;
				}
				xsampRightRaw = xsampPrev*(1.0-crossRight) + xsampNext*crossRight;

				//
				// Boost or attenuate the signal
				// using the calculated tremolo amplitude
				//
				double last_xsampRight = (int)(xsampRightRaw * Math.exp(tremoloRight*dbToGainFactor));

				//
				// If rate change is active on the right, also crossfade with previous value
				//
				if (rateChangedRight && crossfadeRight >= 1.0f){

						tremoloRight =  tremoloDepthRight * (float)Math.sin((double)2*Math.PI*tremoloRateRight*tremoloTime*iSampleRate);

						pitchMultRight = 1.0 + (offsetPitchDepthRight-1.0) * Math.sin(2*Math.PI*Math.min(20.0f, Math.max(0.0f, this.pitchRateRight+pitchRateOffsetRight))*pitchTimeRight*iSampleRate+Math.PI);

						if(started) {
							readPositionRight += pitchMultRight;
						}

						if(readPositionRight<0) {
							readIndexRight = (((int)(readPositionRight-1)-1))*channels;
						}
						else{
							readIndexRight = (((int)readPositionRight)-1)*channels;
						}

						if(readIndexRight%channels != 1) {
							--readIndexRight;
						}

						//
						// Read the previous right sample
						//
						if(readIndexRight<0){ // In previous sample array?
							if(sampleHistory.size()>1){
								xsampPrev = ((int[])sampleHistory.get(0))[readIndexRight+sampleBuff.length];
							}
						}
						else{ 		 
							// Also never read into next sample array, because
							// it is not yet available!
							if(readIndexRight<((int[])sampleHistory.get(sampleHistory.size()-1)).length){
								xsampPrev = ((int[])sampleHistory.get(sampleHistory.size()-1))[readIndexRight];
								lastValidRight = xsampPrev;
							} 
							else {
								xsampPrev = lastValidRight;
							}
						}

						//
						// Read the next right sample
						//
						if((readIndexRight+channels)<0){ // In previous sample array?
							if(sampleHistory.size()>1){
								xsampNext = ((int[])sampleHistory.get(0))[readIndexRight+channels+sampleBuff.length];
							}
						}
						else{ 		 
							// Also never read into next sample array, because
							// it is not yet available!
							if((readIndexRight+channels)<((int[])sampleHistory.get(sampleHistory.size()-1)).length){
								xsampNext = ((int[])sampleHistory.get(sampleHistory.size()-1))[readIndexRight+channels];
								lastValidNextRight = xsampNext;
							}
							else {
								xsampNext = lastValidNextRight;
							}
						}

						//
						// Use linear interpolation
						// The fractional part can be more or less than 1, if
						// readPositionRight runs into the next sample buffer
						//
						if(readPositionRight<0){
							crossRight = readPositionRight-(int)(readPositionRight-1); 
						}
						else{
							crossRight = readPositionRight-(int)readPositionRight;
						}
						xsampRightRaw = xsampPrev*(1.0-crossRight) + xsampNext*crossRight;

						//
						// Crossfade the new value with the previous one
						//
						double newValue = xsampRightRaw * Math.exp(tremoloRight*dbToGainFactor);
						last_xsampRight = crossfadeRight*newValue + (1.0f-crossfadeRight)*last_xsampRight;
				}

				//
				// RIGHT Mix the modulated signal and the original signal
				//
				if((apply_to_channels==0 ||
				   apply_to_channels==2) && !(time<rangeStart)) {

					// We are close to start of range. Ramp up
					if (time<rangeStart+0.05){
						// The same 0.05 s ramp-in as the left channel, blending from the dry
						// sample to the processed one.
						double theta = (time-rangeStart)/0.05;
						sampleBuff[ix+1] = (int)Math.min(Math.max((1-theta)*sampleBuff[ix+1] + theta*last_xsampRight,Integer.MIN_VALUE),Integer.MAX_VALUE);
					}
					// Inside the range, or no end of range given
					else if (time<rangeEnd-0.05 || rangeEnd<0) {
						sampleBuff[ix+1] = (int)Math.min(Math.max(last_xsampRight,Integer.MIN_VALUE),Integer.MAX_VALUE);
					}
					// Close to end of range. Ramp down
					else if (time<rangeEnd){
						// The same 0.05 s ramp-out as the left channel, blending back to the dry
						// sample.
						double theta = (rangeEnd-time)/0.05;
						sampleBuff[ix+1] = (int)Math.min(Math.max((1-theta)*sampleBuff[ix+1] + theta*last_xsampRight,Integer.MIN_VALUE),Integer.MAX_VALUE);
					}
					// After the range the sample stays as it is
				}
			}

			// Set after the first frame, so from the second frame on the read positions advance.
			started = true;

			// Timing vars are updated here
			pitchTimeLeft = pitchTimeLeft + 1;
			pitchTimeRight = pitchTimeRight + 1; 
			tremoloTime++;
		}
		

		// Should back up here as we start next array
		readPositionLeft -= sampleBuff.length/channels;
		readPositionRight -= sampleBuff.length/channels;
		
		//
		// Remove old buffers from history
		//
		if(sampleHistory.size()>1) {
			sampleHistory.remove(0);
		}
		

		return true;
	} 
}
