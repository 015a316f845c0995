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
 * A simple hard knee compressor effect. Allows to compress and expand at the same time, too.
 * @see AutomationOwnerInterface
 */
public class SimpleCompressor extends Undo implements AutomationOwnerInterface, EffectInterface {
	/**
	 * When true, each output sample is the average of the enveloped sample and the unprocessed one
	 * at the same position.
	 */
	boolean mixToMono=false;
	//parameters
	float upperRatio    =  3.0f;
	float lowerRatio    =  1.0f;
	float thresholdDb   =-30.0f;
	float attackMs      =  0.25f;
	float releaseMs     = 50.0f;
	float gainDb        =  0.0f;
	float lookaheadMs   =  0.0f;
	int   detectMode    =  0;
	float rmsWindowMs   =  0.0f;
	//automations
	private Automation balanceAutomation;
	private Automation thresholdAutomation;
	private Automation attackAutomation;
	private Automation releaseAutomation;
	private Automation gainAutomation;
	//filter kernel for the level detection, filled on the first apply call
	private transient float[] noiseBuffer=null;
	private transient boolean noiseReady=false;
	//current samples and lookahead
	private transient IntRingBuffer sampleHistory=new IntRingBuffer(); //needed to be able to look ahead
	private transient int tailLength=0; //number of newest history samples not yet written out
	//envelope follower
	private transient float envelopeLeft=1.0f;
	private transient float envelopeRight=1.0f;
	//rms
	private transient float[] rmsHistoryLeft=null;
	private transient float[] rmsHistoryRight=null;
	private transient float rmsSumLeft=0.0f; //weighted sum used to calculate the rms
	private transient float rmsSumRight=0.0f; //weighted sum used to calculate the rms
	private transient int rmsIndex=0;
	private transient int rmsOldIndex=0;
	private transient boolean rmsFilled=false;										  
	//undo
	private transient float lastUpperRatio=upperRatio;
	private transient float lastLowerRatio=lowerRatio;
	private transient float lastThresholdDb=thresholdDb;
	private transient float lastAttackMs=attackMs;
	private transient float lastReleaseMs=releaseMs;
	private transient float lastGainDb=gainDb;
	private transient float lastLookaheadMs=lookaheadMs;
	private transient float lastRmsWindowMs=rmsWindowMs;
	//translation
	private transient String language=new LongArrayStringDecoder(new long[] {-6481627138822383546L,-4387448050672060813L,}).toString();
	transient Translator translator;
	//statics for fast math
	private static final double dbToNatural=Math.log(10.0f)/20.0f;
	
	/**
	 * Builds the translator first because every automation title below is passed through it.
	 */
	public SimpleCompressor() {
		//translation
		translator=new Translator();
		translator.load(new LongArrayStringDecoder(new long[] {-1954003838531001685L,-15038877233368787L,-621242632477979614L,}).toString(),language);
		//automations
		balanceAutomation=new Automation();
		balanceAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[] {-7574277506643327542L,-7931238594142672435L,-7792005040982822794L,}).toString()));
		balanceAutomation.setMinimum(-10.0f);
		balanceAutomation.setMaximum(10.0f);
		balanceAutomation.setDisplayLabel("");
		balanceAutomation.setDisplayDecimals(1);

		thresholdAutomation=new Automation();
		thresholdAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[] {-6247178158548558348L,-1502273806960242193L,8432526839357210886L,2887789716960638486L,}).toString()));
		thresholdAutomation.setMinimum(-50.0f);
		thresholdAutomation.setMaximum(50.0f);
		thresholdAutomation.setDisplayLabel("dB");
		thresholdAutomation.setDisplayDecimals(1);									
							  															
		attackAutomation=new Automation();
		attackAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[] {4397721687054440336L,-4947789267810286060L,-5797144235910700863L,6795130958035366232L,}).toString()));
		attackAutomation.setMinimum(-200.0f);
		attackAutomation.setMaximum(200.0f);
		attackAutomation.setDisplayLabel("ms");
		attackAutomation.setDisplayDecimals(1);									
							  
		releaseAutomation=new Automation();
		releaseAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[] {6159101396243047311L,412350110279157399L,-13563604130665358L,-8628198259871051876L,}).toString()));
		releaseAutomation.setMinimum(-2000.0f);
		releaseAutomation.setMaximum(2000.0f);
		releaseAutomation.setDisplayLabel("ms");
		releaseAutomation.setDisplayDecimals(0);									
							  
		gainAutomation=new Automation();
		gainAutomation.setTitle(translator.translate(new LongArrayStringDecoder(new long[] {-7651620344937837245L,-8703796041280671307L,-2670289306351185963L,}).toString()));
		gainAutomation.setMinimum(-20.0f);
		gainAutomation.setMaximum(20.0f);
		gainAutomation.setDisplayLabel("dB");
		gainAutomation.setDisplayDecimals(0);									
	}
	
	//setters and getters
	
	public final void setMixToMono(boolean value) {
		//undo support
		if(mixToMono!=value) {
			fireUndoEvent(new UndoEvent(this,translator.translate(new LongArrayStringDecoder(new long[] {-2425106876045269387L,-3211245312808770163L,5150684065666853830L,3095911636898553844L,}).toString())));
		}
		//update
		mixToMono=value;
	}
	public final void setRatios(float upperRatio,float lowerRatio,boolean createUndoEvent) {
		if(upperRatio>10.0f||upperRatio<1.0f) {
			System.out.println(new LongArrayStringDecoder(new long[] {1616328242886746774L,3732725173695924635L,-5312293052483007635L,4704374048524711623L,-2248486079078146301L,-7358379085253316101L,7596476657524596954L,83191828815490403L,6556590663948380963L,}).toString());
		}
		// Out-of-range input is reported and then clamped to 1..10 rather than rejected. For
		// example, 0.5 becomes 1 and 12 becomes 10.
		float newUpperRatio=Math.max(1.0f,Math.min(10.0f,upperRatio));

		if(lowerRatio>10.0f||lowerRatio<1.0f) {
			System.out.println(new LongArrayStringDecoder(new long[] {3040289602701276992L,-7295094707095296755L,6564980200757070691L,-5294595124823732703L,-4180977024330361987L,-8629979092197327080L,5629716370923739502L,8048216940966567591L,5294617950613133623L,}).toString());
		}
		float newLowerRatio=Math.max(1.0f,Math.min(10.0f,lowerRatio));

		// The comparison is against the value at the last undo point, not the current field. Calls
		// without createUndoEvent therefore leave that point in place, and a later undoable call
		// records the older value.
		if(newUpperRatio!=lastUpperRatio||newLowerRatio!=lastLowerRatio) {
			if(createUndoEvent) {
				//reset parameter
				this.upperRatio=lastUpperRatio;
				this.lowerRatio=lastLowerRatio;
				//undo support
				fireUndoEvent(new UndoEvent(this,translator.translate(new LongArrayStringDecoder(new long[] {-8152807552252511192L,5723015462148090477L,-6118788087977892909L,7354688531637640616L,}).toString())));
				// The new values become the undo point only when an event was actually created.
				lastUpperRatio=newUpperRatio;
				lastLowerRatio=newLowerRatio;
			}
		}
		this.upperRatio=newUpperRatio;
		this.lowerRatio=newLowerRatio;
	}
	public final void setThresholdDb(float thresholdDb,boolean createUndoEvent) {
		if(thresholdDb<-50.0f||thresholdDb>0.0f) {
			System.out.println(new LongArrayStringDecoder(new long[] {-5116847814662610299L,8397560581256958077L,7308230656876520020L,6146537079732578867L,6060013352096690491L,-4803464457958211462L,4262407299561767862L,3645308266542065496L,-2472130348378116399L,}).toString());
		}
		float newThresholdDb=Math.max(-50.0f,Math.min(0.0f,thresholdDb));

		if(newThresholdDb!=lastThresholdDb) {
			if(createUndoEvent) {
					//reset parameter
					this.thresholdDb=lastThresholdDb;
					//undo support
					fireUndoEvent(new UndoEvent(this,translator.translate(new LongArrayStringDecoder(new long[] {-6436143910697053396L,5085457493954309330L,-7068508925050415634L,1110757771110080757L,8679350716761165845L,}).toString())));
					lastThresholdDb=newThresholdDb;
				}
		}
		this.thresholdDb=newThresholdDb;
	}
	public final void setAttackMs(float attackMs,boolean createUndoEvent) {
		if(attackMs<0.0f||attackMs>200.0f) {
			System.out.println(new LongArrayStringDecoder(new long[] {6180405630803924379L,1259650380766604866L,-164659935193232567L,1659411102741624325L,2790516969054622079L,8181269462242615177L,-5973914144711007257L,-5849243337238931169L,}).toString());
		}
		float newAttackMs=Math.max(0.0f,Math.min(200.0f,attackMs));

		if(newAttackMs!=lastAttackMs) {
			if(createUndoEvent) {
					//reset parameter
					this.attackMs=lastAttackMs;
					//undo support
					fireUndoEvent(new UndoEvent(this,translator.translate(new LongArrayStringDecoder(new long[] {-6976977978967835613L,-8791584435117292739L,886523414103187352L,-4139636292012277284L,}).toString())));
					lastAttackMs=newAttackMs;
				}
		}
		this.attackMs=newAttackMs;
	}
	public final void setReleaseMs(float releaseMs,boolean createUndoEvent) {
		if(releaseMs<0.0f||releaseMs>2000.0f) {
			System.out.println(new LongArrayStringDecoder(new long[] {-1195786160547222585L,1315394194919376506L,4544178452058918905L,7175422548912182134L,-2700827487321328094L,-2494611845187894414L,-7401164845041427453L,3818210678700433561L,}).toString());
		}
		float newReleaseMs=Math.max(0.0f,Math.min(2000.0f,releaseMs));

		if(newReleaseMs!=lastReleaseMs) {
			if(createUndoEvent) {
					//reset parameter
					this.releaseMs=lastReleaseMs;
					//undo support
					fireUndoEvent(new UndoEvent(this,translator.translate(new LongArrayStringDecoder(new long[] {-5579015349847780129L,7045829262310166242L,5159554788091399599L,-5192273969366996399L,}).toString())));
					lastReleaseMs=newReleaseMs;
				}
		}
		this.releaseMs=newReleaseMs;
	}
	public final void setGainDb(float gainDb,boolean createUndoEvent) {
		if(gainDb<-20.0f||gainDb>20.0f) {
			System.out.println(new LongArrayStringDecoder(new long[] {-2215892601721169455L,3444559922924581534L,-5108506108794544550L,7316749235020234555L,8003335460522974005L,-3356420916573058131L,6523854071999014160L,4388497483648977785L,}).toString());
		}
		float newGainDb=Math.max(-20.0f,Math.min(20.0f,gainDb));

		if(newGainDb!=lastGainDb) {
			if(createUndoEvent) {
					//reset parameter
					this.gainDb=lastGainDb;
					//undo support
					fireUndoEvent(new UndoEvent(this,translator.translate(new LongArrayStringDecoder(new long[] {4256049549201046985L,-2065490717174542718L,-900729518419017182L,1415290284063716542L,}).toString())));
					lastGainDb=newGainDb;
				}
		}
		this.gainDb=newGainDb;
	}
	public final void setLookaheadMs(float lookaheadMs,boolean createUndoEvent) {
		if(lookaheadMs<0.0f||lookaheadMs>10.0f) {
			System.out.println(new LongArrayStringDecoder(new long[] {196483951528440917L,-1232144745867939292L,4194197931117757870L,-9131293274402557371L,-1487131575307102530L,-1536868800287323307L,9096682375227055211L,-1086104144743354535L,}).toString());
		}
		float newLookaheadMs=Math.max(0.0f,Math.min(10.0f,lookaheadMs));

		if(newLookaheadMs!=lastLookaheadMs) {
			if(createUndoEvent) {
					//reset parameter
					this.lookaheadMs=lastLookaheadMs;
					//undo support
					fireUndoEvent(new UndoEvent(this,translator.translate(new LongArrayStringDecoder(new long[] {-3404977340388519547L,7463781706789216154L,2475688124753848991L,-4834664364729634156L,5208998541144647734L,}).toString())));
					lastLookaheadMs=newLookaheadMs;
				}
		}
		this.lookaheadMs=newLookaheadMs;
	}
	public final void setDetectMode(int detectMode,boolean createUndoEvent) {
		if(detectMode!=0&&detectMode!=1) {
			System.out.println(new LongArrayStringDecoder(new long[] {-7274224358571336721L,-5837402673212705795L,-95437943159012664L,6226367948059581419L,78751903006924010L,-5556462582351181408L,2712365089608980966L,2595065523712407439L,}).toString());
		}
		// Any value other than 0 or 1 is clamped, so negative values become 0 and values above 1
		// become 1.
		int newDetectMode=Math.max(0,Math.min(1,detectMode));

		// This parameter has no last-value field, so the comparison is made against the current
		// mode.
		if(newDetectMode!=this.detectMode) {
			if(createUndoEvent) {
				//undo support
				fireUndoEvent(new UndoEvent(this,translator.translate(new LongArrayStringDecoder(new long[] {-3057109615092142110L,7236921767076437348L,7375582275322539370L,7927651783172284329L,}).toString())));
			}
		}
		this.detectMode=newDetectMode;
	}
	public final void setRmsWindowMs(float rmsWindowMs,boolean createUndoEvent) {
		if(rmsWindowMs<0.0f||rmsWindowMs>100.0f) {
			System.out.println(new LongArrayStringDecoder(new long[] {5050734765076102064L,-5742074436086449101L,-3132005971578249813L,-8097804706524201627L,-6773687481997084751L,-3105768647851797030L,3185014762943222317L,211333304907687022L,}).toString());
		}
		float newRmsWindowMs=Math.max(0.0f,Math.min(100.0f,rmsWindowMs));

		if(newRmsWindowMs!=lastRmsWindowMs) {
			if(createUndoEvent) {
					//reset parameter
					this.rmsWindowMs=lastRmsWindowMs;
					//undo support
					fireUndoEvent(new UndoEvent(this,translator.translate(new LongArrayStringDecoder(new long[] {8654567032011914588L,1574865517648110748L,3548667737841228014L,5750198239821427884L,-9187875808399672891L,}).toString())));
					lastRmsWindowMs=newRmsWindowMs;
				}
		}
		this.rmsWindowMs=newRmsWindowMs;
	}
	
	public boolean allowsSideChaining() {
		return false;
	}
	
	/*
	 * save and load
	 */
	
	/**
	 * Saves the object.
	 * @param file the writer to save to
	 * @return true on success, otherwise false
	 */
	public boolean writeObject(WriteInterface file) {
		try {
			//version
			file.writeFloat(9.0f);
			//internal data
			file.writeBoolean(mixToMono);
			file.writeFloat(upperRatio);
			file.writeFloat(lowerRatio);
			file.writeFloat(thresholdDb);
			file.writeFloat(attackMs);
			file.writeFloat(releaseMs);
			file.writeFloat(gainDb);
			file.writeFloat(lookaheadMs);
			file.writeInt(detectMode);
			file.writeFloat(rmsWindowMs);
			//automations
			if(!balanceAutomation.save(file)) {
				return false;
			}
			if(!thresholdAutomation.save(file)) {
				return false;
			}
			if(!attackAutomation.save(file)) {
				return false;
			}
			if(!releaseAutomation.save(file)) {
				return false;
			}
			if(!gainAutomation.save(file)) {
				return false;
			}
		} catch(IOException exception) {
			System.out.println(new LongArrayStringDecoder(new long[] {-2027184524629451780L,-1273007191616893343L,6011291218147059965L,1370486339305681900L,5810204822381711199L,6438018916996509653L,635086686833581073L,}).toString()+exception);
			return false;
		}
		return true;
	}
	/**
	 * Loads the object.
	 * @param file the reader to load from
	 * @return true on success, otherwise false
	 */
	public boolean readObject(ReadInterface file) {
		try {
			//version
			float version=file.readFloat();
			//internal data
			if(version > 6.08f) {
				mixToMono=file.readBoolean();
			}
			upperRatio=file.readFloat();
			lowerRatio=file.readFloat();
			thresholdDb=file.readFloat();
			attackMs=file.readFloat();
			releaseMs=file.readFloat();
			gainDb=file.readFloat();
			lookaheadMs=file.readFloat();
			detectMode=file.readInt();
			rmsWindowMs=file.readFloat();
			//automations
			if(version>7.0f) {
				if(!balanceAutomation.read(file)) {
					return false;
				}
				if(!thresholdAutomation.read(file)) {
					return false;
				}
				if(!attackAutomation.read(file)) {
					return false;
				}
				if(!releaseAutomation.read(file)) {
					return false;
				}
				if(!gainAutomation.read(file)) {
					return false;
				}
			}
		} catch(IOException exception) {
			System.out.println(new LongArrayStringDecoder(new long[] {119906835056819876L,1848968979312848067L,6739805610265759930L,-101120969325713901L,-9134352876988003541L,3671077798741297440L,3809297789000918341L,}).toString()+exception);
			return false;
		}
		//undo support
		lastUpperRatio=upperRatio;
		lastLowerRatio=lowerRatio;
		lastThresholdDb=thresholdDb;
		lastAttackMs=attackMs;
		lastReleaseMs=releaseMs;
		lastGainDb=gainDb;
		lastLookaheadMs=lookaheadMs;
		lastRmsWindowMs=rmsWindowMs;
		//return
		return true;
	}
	
	/*
	 * effect functions
	 */

	public boolean startPlay() {
		//the noise buffer is filled again in the next apply call
		noiseReady=false;
		//reset envelope
		envelopeLeft=1.0f;
		envelopeRight=1.0f;
		//reset look ahead buffer
		sampleHistory.reset();
		//reset rms buffer
		rmsHistoryLeft=null;
		rmsHistoryRight=null;
		
		return true;
	}
	public void stopPlay() {
		//nothing to do
	}

	/**
	 * Returns true while the history still holds unwritten non-silent samples, because output is
	 * delayed by the filter and lookahead and a tail remains after the input ends.
	 */
	public boolean hasData() {
		int remaining=tailLength;
		for(int i=sampleHistory.available()-1;i>=0&&remaining>0;--i) {
			int[] block=sampleHistory.peek(i);
			for(int k=block.length-1;k>=0&&remaining>0;--k,--remaining) {
				if(block[k]!=0) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Sets the language used by the translator.
	 * @param language the language string
	 */
	public void setLanguage(String language) {
		//translation
		this.language=language;
		//setup translator
		translator.load(new LongArrayStringDecoder(new long[] {-1954003838531001685L,-15038877233368787L,-621242632477979614L,}).toString(),language);
	}
	
	/**
	 * Get the number of automations for this effect.
	 * @return the number of automations, or 0 for none
	 */
	public int getNumAutomations() {
		// Must equal the number of cases in getAutomation.
		return 5;
	}
									  
	/**
	 * Get an automation via index
	 * @param index the index of the automation to get
	 * @return an Automation object or null if the index is invalid
	 */
	public Automation getAutomation(int index) {
		// The index order matches the order in which the automations are saved and read.
		switch(index) {
			case 0: return balanceAutomation;
			case 1: return thresholdAutomation;
			case 2: return attackAutomation;
			case 3: return releaseAutomation;
			case 4: return gainAutomation;
			default: return null;
		}									  
	}
	
	/**
	 * Applies the effect to a sound channel buffer.
	 * @param data the channels sample data
	 * @param data2 a second sample buffer, not used by this effect
	 * @param numChannels the number of channels
	 * @param channelMode 0=stereo, 1=left, 2=right
	 * @param sampleRate the sample rate of the channel
	 * @param startTime the time of the first sample
	 * @param selectionStart the start time of the selection, negative for none
	 * @param selectionEnd the end time of the selection, negative for none
	 * @return true if the apply was ok
	 */
	public boolean apply(int[] data,int[] data2,int numChannels,int channelMode,float sampleRate,double startTime,double selectionStart,double selectionEnd) {
		//helper vars
		double sampleTime=1.0/(sampleRate*numChannels);
		//fill the filter buffer if needed
		if(!noiseReady) {
			//create a short buffer
			if(noiseBuffer==null) {
				noiseBuffer=new float[200];
			} else {
				if(noiseBuffer.length!=200) {
					noiseBuffer=new float[200];
				}
			}
			// The filter kernel is regenerated on each playback start, since startPlay clears
			// noiseReady.
			FilterMath.fillImpulseResponse(noiseBuffer);
			//reverse the elements before the filtering
			for(int n=0;n<noiseBuffer.length/2;++n) {
				float value=noiseBuffer[n];
				noiseBuffer[n]=noiseBuffer[noiseBuffer.length-n-1];
				noiseBuffer[noiseBuffer.length-n-1]=value;
			}
			//set flag
			noiseReady=true;
		}
		//skip if not part of the selected time interval
		if(selectionStart>=0) {
			// Blocks that end more than 200 filter samples before the selection start are returned
			// untouched. Such blocks are not pushed into the history.
			if(startTime+(double)data.length*sampleTime+(float)200/sampleRate<selectionStart) {
				return true;
			}
		}
		if(selectionEnd>=0) {
			if(startTime>selectionEnd) {
				return true;
			}
		}
		//calculate rms buffer size
		int rmsBufferSize=0;
		if(detectMode==1) {
			rmsBufferSize=(int)(sampleRate*rmsWindowMs*0.001f);
			// A window of one sample is raised to two. With size 1, rmsIndex wraps back to 0
			// before it can equal size-1, so rmsFilled would never be set.
			if(rmsBufferSize==1) {
				//two is the minimum value
				rmsBufferSize=2;
			}
			if(rmsBufferSize>0) {
				//allocate rms buffer
				if(rmsHistoryLeft==null||rmsHistoryRight==null) {
					rmsHistoryLeft=new float[rmsBufferSize];
					rmsHistoryRight=new float[rmsBufferSize];
					rmsIndex=0;
					rmsOldIndex=0;
					rmsFilled=false;
					rmsSumLeft=0.0f;
					rmsSumRight=0.0f;
				}
				//check buffer size
				if(rmsHistoryLeft.length!=rmsBufferSize||rmsHistoryRight.length!=rmsBufferSize) {
					rmsHistoryLeft=new float[rmsBufferSize];
					rmsHistoryRight=new float[rmsBufferSize];
					rmsIndex=0;
					rmsOldIndex=0;
					rmsFilled=false;
					rmsSumLeft=0.0f;
					rmsSumRight=0.0f;
				}
			}
		}
		//state variables
		float leftSample=0.0f;
		float rightSample=0.0f;
		float gain=(float)Math.exp(gainDb*dbToNatural);
		//precalculate attack and release slopes at the threshold
		float attackSlope=0.0f;
		float releaseSlope=0.0f;
		if(attackMs>0.0f) {
			// The slope is the gain change per frame that moves the envelope from 1 to the
			// threshold level over the attack time. For example, at -30 dB, 0.25 ms and 44100 Hz:
			// (1-0.0316)/11.025 ≈ 0.088 per frame. A zero time falls back to 1 ms.
			attackSlope=(1.0f-(float)Math.exp(thresholdDb*dbToNatural))/(attackMs*sampleRate*0.001f);
		} else {
			attackSlope=(1.0f-(float)Math.exp(thresholdDb*dbToNatural))/(sampleRate*0.001f);
		}
		if(releaseMs>0.0f) {
			releaseSlope=(1.0f-(float)Math.exp(thresholdDb*dbToNatural))/(releaseMs*sampleRate*0.001f);
		} else {
			releaseSlope=(1.0f-(float)Math.exp(thresholdDb*dbToNatural))/(sampleRate*0.001f);
		}
		//main loop
		//keep enough history blocks for the 200 sample filter and up to 10 ms look ahead
		sampleHistory.allocate((int)(200+(10.0f*sampleRate)*0.001f)*numChannels/data.length+3,data.length);
		sampleHistory.push(data);
		int detectIndex=sampleHistory.available()-1;
		// Starts detection 200 frames behind the newest block, so the 200-tap filter ends at the
		// current frame. The loop steps back whole blocks until the offset is non-negative. For
		// example, -400 with 1024-int blocks gives offset 624 in the block before the newest.
		int detectOffset=numChannels*-200;
		while(detectOffset<0) {
			//step back blocks
			detectOffset+=data.length;
			--detectIndex;
		};
		int[] detectData=null;
		if(detectIndex>=0) {
			detectData=sampleHistory.peek(detectIndex);
		}
		int rmsDetectIndex=sampleHistory.available()-1;
		// The peak sample is taken 101 frames back, near the middle of the 200-frame filter
		// window, so the raw level and the filtered level line up.
		int rmsDetectOffset=numChannels*-1*101;
		while(rmsDetectOffset<0) {
			//step back blocks
			rmsDetectOffset+=data.length;
			--rmsDetectIndex;
		};
		int[] rmsDetectData=null;
		if(rmsDetectIndex>=0) {
			rmsDetectData=sampleHistory.peek(rmsDetectIndex);
		}
		int gainIndex=sampleHistory.available()-1;
		// Output is read a further lookahead behind the peak position. The envelope therefore
		// reacts before the delayed audio reaches the gain stage.
		int gainOffset=-((int)(101+lookaheadMs*sampleRate*0.001f)*numChannels);
		tailLength=-gainOffset;
		while(gainOffset<0) {
			//step back blocks
			gainOffset+=data.length;
			--gainIndex;
		};
		int[] gainData=null;
		if(gainIndex>=0) {
			gainData=sampleHistory.peek(gainIndex);
		}
		// Drops the oldest blocks while all three read positions still lie past them. Index 0
		// stays the oldest block any reader needs.
		while(detectIndex>0&&rmsDetectIndex>0&&gainIndex>0) {
			sampleHistory.discard();
			--detectIndex;
			--rmsDetectIndex;
			--gainIndex;
		}
		//apply effect
		for(int n=0;n<data.length;n+=numChannels) {
			//calculate current data time
			double currentTime=startTime+(double)n*sampleTime;
			//get automation values
			float attackOffset=0.0f;
			if(attackAutomation.getIsActive()) {
				attackOffset=attackAutomation.getValueAt(currentTime);
			}
			float releaseOffset=0.0f;
			if(releaseAutomation.getIsActive()) {
				releaseOffset=releaseAutomation.getValueAt(currentTime);
			}
			float thresholdOffset=0.0f;
			if(thresholdAutomation.getIsActive()) {
				thresholdOffset=thresholdAutomation.getValueAt(currentTime);
			}
			float gainLevelOffset=0.0f;
			if(gainAutomation.getIsActive()) {
				gainLevelOffset=gainAutomation.getValueAt(currentTime);
			}
			float balanceOffset=0.0f;
			if(balanceAutomation.getIsActive()) {
				balanceOffset=balanceAutomation.getValueAt(currentTime);
			}
			//get parameters
			float attackRate=Math.min(200.0f,Math.max(0.0f,attackMs+attackOffset));
			float releaseRate=Math.min(2000.0f,Math.max(0.0f,releaseMs+releaseOffset));
			float thresholdLevel=Math.min(0.0f,Math.max(-50.0f,thresholdDb+thresholdOffset));
			float gainLevel=Math.min(20.0f,Math.max(-20.0f,gainDb+gainLevelOffset));
			//precalculate attack and release slopes
			if(attackRate>0.0f) {
				attackSlope=(1.0f-(float)Math.exp(thresholdLevel*dbToNatural))/(attackRate*sampleRate*0.001f);
			} else {
				attackSlope=(1.0f-(float)Math.exp(thresholdLevel*dbToNatural))/(sampleRate*0.001f);
			}
			if(releaseRate>0.0f) {
				releaseSlope=(1.0f-(float)Math.exp(thresholdLevel*dbToNatural))/(releaseRate*sampleRate*0.001f);
			} else {
				releaseSlope=(1.0f-(float)Math.exp(thresholdLevel*dbToNatural))/(sampleRate*0.001f);
			}
			//save new gain value
			gain=(float) Math.exp(gainLevel*dbToNatural);
			//the filter walks on copies of the detection position
			int filterIndex=detectIndex;
			int filterOffset=detectOffset;
			int[] filterData=detectData;
			float leftSidechainSample=0.0f;
			float rightSidechainSample=0.0f;
			//check if left and right indices are valid (but they should be valid until the sample array ends)
			if(filterIndex>=0&&rmsDetectIndex>=0&&detectData!=null&&rmsDetectData!=null) {
				//analyze send data
				for(int p=0;p<200;p++) {
					//check if we need to look ahead
					if(filterOffset>=data.length) {
						//go to the next block
						++filterIndex;
						// Running past the stored history means the filter reached the block just
						// pushed, which is the current data.
						if(filterIndex<sampleHistory.available()) {
							filterData=sampleHistory.peek(filterIndex);
						} else {
							//use current data
							filterData=data;
						}
						filterOffset=0;
					}
					//accumulate channel(s)
					leftSidechainSample+=(float)filterData[filterOffset]*noiseBuffer[p]*(1.0f/(float)Integer.MAX_VALUE);
					if(numChannels>1) {
						rightSidechainSample+=(float)filterData[filterOffset+1]*noiseBuffer[p]*(1.0f/(float)Integer.MAX_VALUE);
					}
					//step forward inside the block
					filterOffset+=numChannels;
				}
				//get peak data
				leftSample=rmsDetectData[rmsDetectOffset]*(1.0f/(float)Integer.MAX_VALUE);
				if(numChannels>1) {
					rightSample=rmsDetectData[rmsDetectOffset+1]*(1.0f/(float)Integer.MAX_VALUE);
				}
				//combine sample and filter output into the envelope level
				leftSidechainSample=(float)Math.sqrt(leftSample*leftSample+leftSidechainSample*leftSidechainSample);
				if(numChannels>1) {
					rightSidechainSample=(float)Math.sqrt(rightSample*rightSample+rightSidechainSample*rightSidechainSample);
				}
			}
			//move stored data position pointer
			detectOffset+=numChannels;
			//move stored data position values
			if(detectOffset>=data.length) {
				//go to the next slice
				detectIndex++;
				detectOffset=0;
				if(detectIndex>=0) {
					if(detectIndex<sampleHistory.available()) {
						detectData=sampleHistory.peek(detectIndex);
					} else {
						detectData=data;
					}
				}
			}
			//move stored data position pointer
			rmsDetectOffset+=numChannels;
			//move stored data position values
			if(rmsDetectOffset>=data.length) {
				//go to the next slice
				rmsDetectIndex++;
				rmsDetectOffset=0;
				if(rmsDetectIndex>=0) {
					if(rmsDetectIndex<sampleHistory.available()) {
						rmsDetectData=sampleHistory.peek(rmsDetectIndex);
					} else {
						rmsDetectData=data;
					}
				}
			}
			//get correct offset into the data array
			//check if left and right indices are valid (but they should be valid until the sample array ends)
			if(gainIndex>=0&&gainData!=null) {
				//get gain data and convert gain to dB
				float gainDbLeft=-60.0f;
				if(Math.abs(leftSidechainSample)>0.0f) {
					gainDbLeft=(float)(20.0*Math.log10(Math.abs(leftSidechainSample)));
				}
				//calculate rms
				if(rmsBufferSize>0) {
					rmsHistoryLeft[rmsIndex]=gainDbLeft;
					// Keeps a running mean of the dB levels over the window. Each new value is
					// added divided by the window size, and once the window is full the oldest
					// value is subtracted after the mean is used.
					rmsSumLeft+=gainDbLeft/(float)rmsBufferSize;
					if(rmsFilled) {
						gainDbLeft=rmsSumLeft;
						rmsSumLeft-=rmsHistoryLeft[rmsOldIndex]/(float)rmsBufferSize;
					}
				}
				//determine ratio
				float lowerUpperRatioBalanced=1.0f;
				//balance changes the lower ratio, or the upper ratio if the lower one is 1
				if(lowerRatio>1.0f) {
					//balance values affect lower ratio
					lowerUpperRatioBalanced=Math.max(1.0f,Math.min(10.0f,lowerRatio+balanceOffset))/upperRatio;
				} else {
					//otherwise balance upper ratio
					float upperRatioBalanced=Math.max(1.0f,Math.min(10.0f,upperRatio+balanceOffset));
					lowerUpperRatioBalanced=lowerRatio/upperRatioBalanced;
				}
				//upward expand or compress if needed
				float preSlopeGain=gainDbLeft;
				if(gainDbLeft>thresholdLevel) {
					preSlopeGain=thresholdLevel+(gainDbLeft-thresholdLevel)*lowerUpperRatioBalanced;
				}
				float toGain=(float)Math.exp((preSlopeGain-gainDbLeft)*dbToNatural);
				// With an upper ratio, a falling gain is the attack. With only a lower ratio, the
				// roles swap, and a rising gain is the attack. With both ratios at 1, the envelope
				// holds its value.
				if(upperRatio>1.0f) {
					//use upper ratio
					if(toGain<envelopeLeft) {
						//attack
						envelopeLeft=Math.max(toGain,envelopeLeft-attackSlope);
					} else if(toGain>envelopeLeft) {
						//release
						envelopeLeft=Math.min(toGain,envelopeLeft+releaseSlope);
					}
				} else if(lowerRatio>1.0f) {
					//compress or expand toward 0dB
					if(toGain<envelopeLeft) {
						//release
						envelopeLeft=Math.max(toGain,envelopeLeft-releaseSlope);
					} else if(toGain>envelopeLeft) {
						//attack
						envelopeLeft=Math.min(toGain,envelopeLeft+attackSlope);
					}
				}
				//check selection range
				if(currentTime<selectionStart) {
					envelopeLeft=1.0f;
				}
				//get value and apply envelope
				leftSample=(float)gainData[gainOffset]*(float)envelopeLeft;
				// Averages the enveloped sample with the unprocessed sample at the same delayed
				// position.
				if(mixToMono) {
					leftSample*=0.5f;
					leftSample+=gainData[gainOffset]*0.5f;
				}
				if(numChannels>1) {
					//get gain data and convert gain to dB
					float gainDbRight=-60.0f;
					if(Math.abs(rightSidechainSample)>0.0f) {
						gainDbRight=(float)(20.0*Math.log10(Math.abs(rightSidechainSample)));
					}
					//calculate rms
					if(rmsBufferSize>0) {
						rmsHistoryRight[rmsIndex]=gainDbRight;
						rmsSumRight+=gainDbRight/(float)rmsBufferSize;
						if(rmsFilled) {
							gainDbRight=rmsSumRight;
							rmsSumRight-=rmsHistoryRight[rmsOldIndex]/(float)rmsBufferSize;
						}
					}
					//upward expand or compress if needed
					preSlopeGain=gainDbRight;
					if(gainDbRight>thresholdLevel) {
						preSlopeGain=thresholdLevel+(gainDbRight-thresholdLevel)*lowerUpperRatioBalanced;
					}
					toGain=(float)Math.exp((preSlopeGain-gainDbRight)*dbToNatural);
					if(upperRatio>1.0f) {
						//use upper ratio
						if(toGain<envelopeRight) {
							//attack
							envelopeRight=Math.max(toGain,envelopeRight-attackSlope);
						} else if(toGain>envelopeRight) {
							//release
							envelopeRight=Math.min(toGain,envelopeRight+releaseSlope);
						}
					} else if(lowerRatio>1.0f) {
						//compress or expand toward 0dB
						if(toGain<envelopeRight) {
							//release
							envelopeRight=Math.max(toGain,envelopeRight-releaseSlope);
						} else if(toGain>envelopeRight) {
							//attack
							envelopeRight=Math.min(toGain,envelopeRight+attackSlope);
						}
					}
					//check selection range
					if(currentTime<selectionStart) {
						envelopeRight=1.0f;
					}
					//get value and apply envelope
					rightSample=(float)gainData[gainOffset+1]*(float)envelopeRight;
					if(mixToMono) {
						rightSample*=0.5f;
						rightSample+=gainData[gainOffset+1]*0.5f;
					}
				}
				//move rms index
				if(rmsBufferSize>0) {
					//move old rms index if filled
					if(rmsFilled) {
						rmsOldIndex++;
						if(rmsOldIndex==rmsBufferSize) {
							rmsOldIndex=0;
						}
					}
					rmsIndex++;
					// The window counts as filled after size-1 entries.
					if(rmsIndex==rmsBufferSize-1) {
						rmsFilled=true;
					}
					if(rmsIndex==rmsBufferSize) {
						rmsIndex=0;
					}
				}
			}
			//move stored data position pointer
			gainOffset+=numChannels;
			//move stored data position values
			if(gainOffset>=data.length) {
				//go to the next slice
				gainIndex++;
				gainOffset=0;
				if(gainIndex>=0) {
					if(gainIndex<sampleHistory.available()) {
						gainData=sampleHistory.peek(gainIndex);
					} else {
						gainData=data;
					}
				}
			}
			//write to data arrays
			if(numChannels<2||channelMode==0||channelMode==1) {
				//check selection range
				if(currentTime<selectionStart) {
					// This continue also skips the right-channel write, which would take the same
					// branch for this frame anyway.
					continue;
				} else if(currentTime<selectionStart+0.05) {
					//fade in
					double fadeOffset=currentTime-selectionStart;
					// Linear 50 ms crossfade from the input into the processed signal after the
					// selection start.
					double fadeValue=fadeOffset/0.05;
					data[n]=(int) Math.min(Math.max((1.0-fadeValue)*(double)data[n]+fadeValue*(double)leftSample*(double)gain,Integer.MIN_VALUE),Integer.MAX_VALUE);
				} else if(currentTime<selectionEnd-0.05||selectionEnd<0.0) {
					data[n]=(int) Math.min(Math.max(leftSample*gain,Integer.MIN_VALUE),Integer.MAX_VALUE);
				} else if(currentTime<selectionEnd) {
					//fade out
					double fadeOffset=selectionEnd-currentTime;
					// fadeValue falls from 1 to 0 over the last 50 ms, blending back to the input.
					double fadeValue=fadeOffset/0.05;
					data[n]=(int) Math.min(Math.max((1.0-fadeValue)*(double)data[n]+fadeValue*(double)leftSample*(double)gain,Integer.MIN_VALUE),Integer.MAX_VALUE);
				}
			}
			// The right channel is written only in stereo, for mode 0 or right-only mode 2.
			if(numChannels>1&&(channelMode==0||channelMode==2)) {
				//check selection range
				if(currentTime<selectionStart) {
					continue;
				} else if(currentTime<selectionStart+0.05) {
					//fade in
					double fadeOffset=currentTime-selectionStart;
					double fadeValue=fadeOffset/0.05;
					data[n+1]=(int) Math.min(Math.max((1.0-fadeValue)*(double)data[n+1]+fadeValue*(double)rightSample*(double)gain,Integer.MIN_VALUE),Integer.MAX_VALUE);
				} else if(currentTime<selectionEnd-0.05||selectionEnd<0.0) {
					data[n+1]=(int) Math.min(Math.max(rightSample*gain,Integer.MIN_VALUE),Integer.MAX_VALUE);
				} else if(currentTime<selectionEnd) {
					//fade out
					double fadeOffset=selectionEnd-currentTime;
					double fadeValue=fadeOffset/0.05;
					data[n+1]=(int) Math.min(Math.max((1.0-fadeValue)*(double)data[n+1]+fadeValue*(double)rightSample*(double)gain,Integer.MIN_VALUE),Integer.MAX_VALUE);
				}
			}
		}
		return true;
	}
}
