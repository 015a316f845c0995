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

/** Flanger is a flanger delay line effect.
*/
public class Flanger extends Undo implements AutomationOwnerInterface, EffectInterface  {
	
    /** The left delay time, in seconds, from 0-0.02. */
    float delayL = .01f;
    /** The right delay time, in seconds, from 0-0.02. */
    float delayR = .01f;
    /** The left modulation depth, from 1-1.05 */
    float depthL = 1.025f;
    /** The right modulation depth, from 1-1.05 */
    float depthR = 1.025f;
    /** The left modulation rate, in Hz, between 0-2. */
    float rateL = .5f;
    /** The right modulation rate, in Hz, between 0-2. */
    float rateR = .5f;
    /** The initial left setting, stored with the effect. */
    private float initialRateL = 1f;
    /** The initial right setting, stored with the effect. */
    private float initialRateR = 1f;
    /** true if the parameters are linked */
    boolean linked = false;
    
    private Automation delayLAutomation;
    private Automation delayRAutomation;
    private Automation depthLAutomation;
    private Automation depthRAutomation;
    private Automation rateLAutomation;
    private Automation rateRAutomation;
    
    /** history of passed in samples. */
    private transient Vector history = new Vector(0);
    /** The previous left  delay time, in seconds. */
    private transient float currentDelayL = delayL;
    /** The previous right delay time, in seconds. */
    private transient float currentDelayR = delayR;
    /** The previous left mod depth, 1-1.05 */
    private transient float currentDepthL = depthL;
    /** The previous right mod depth, 1-1.05 */
    private transient float currentDepthR = depthR;
    /** The previous left modulation rate, in Hz, between 0-2. */
    private transient float currentRateL = rateL;
    /** The previous right modulation rate, in Hz, between 0-2. */
    private transient float currentRateR = rateR;
    /** Working copy of the initial left setting. */
    private transient float workingInitialRateL = initialRateL;
    /** Working copy of the initial right setting. */
    private transient float workingInitialRateR = initialRateR;	
    /* Current language code */
    private transient String language = new LongArrayStringDecoder(new long[] { -6481627138822383546l, -4387448050672060813l }).toString();    
    /** Our string table */
    transient Translator strings = new Translator();
    /** the absolute sample number during the current playback scheme, left */
    private transient long sampleCountL;
    /** the absolute sample number during the current playback scheme, right */
    private transient long sampleCountR;
    /** the current floating-point phase we are at, left */
    private transient double phaseL;
    /** the current floating-point phase we are at, right */
    private transient double phaseR;
    /** true if the effect has been started. */
    private transient boolean started;
    
    /** The current modulation depth when automation is playing back, left */
    private transient float modDepthL;
    /** The current modulation depth when automation is playing back, right */
    private transient float modDepthR;
    /** The current modulation rate when automation is playing back, left */
    private transient float modRateL;
    /** The current modulation rate when automation is playing back, right */
    private transient float modRateR;
    
    /** The last sine in the LFO, used to test for phase restarting, left */
    private transient float lastSinL;
    /** The last sine in the LFO, used to test for phase restarting, right */
    private transient float lastSinR;
	
    /**
    * Default constructor.
    */
    public Flanger() {
	    // Install language support
    	strings.load(new LongArrayStringDecoder(new long[] { -5333775724301199462l, 1381476206196737584l }).toString(), language);
        sampleCountL = 0;
        sampleCountR = 0;
        phaseL = 0d;
        phaseR = 0d;
        started = false;
        modDepthL = 0f;
        modDepthR = 0f;
        modRateL = 0f;
        modRateR = 0f;
        lastSinL = 0f;
        lastSinR = 0f;
        delayLAutomation = new Automation();
        delayLAutomation.setTitle(strings.translate(new LongArrayStringDecoder(new long[] { 351025116927547076l, -490519175262461722l, 765262995095528406l, -2118495503144942465l }).toString()));
        // Delay offset range in milliseconds, added to the base delay and clamped to 0-20 ms when
        // applied.
        delayLAutomation.setMinimum(-20);
        delayLAutomation.setMaximum(20);
        delayLAutomation.setDisplayLabel("ms");        
        delayLAutomation.setDisplayDecimals(0);
        delayRAutomation = new Automation();
        delayRAutomation.setTitle(strings.translate(new LongArrayStringDecoder(new long[] { 4301075017080618241l, 2185020197572056528l, 1204951314853766674l, -1291065229788496099l }).toString()));
        delayRAutomation.setMinimum(-20);
        delayRAutomation.setMaximum(20);
        delayRAutomation.setDisplayLabel("ms");
        delayRAutomation.setDisplayDecimals(0);
        depthLAutomation = new Automation();
        depthLAutomation.setTitle(strings.translate(new LongArrayStringDecoder(new long[] { -1689610327448324476l, 788330649070731300l, 6538195115071822972l, 4034967768241160125l }).toString()));
        // Depth offset in cents; the value is converted by the cent ratio in apply.
        depthLAutomation.setMinimum(-104.99999f);
        depthLAutomation.setMaximum(104.99999f);
        depthLAutomation.setDisplayLabel("c");
        depthLAutomation.setDisplayDecimals(0);
        depthRAutomation = new Automation();
        depthRAutomation.setTitle(strings.translate(new LongArrayStringDecoder(new long[] { 5397241311193710247l, -7632792940685599081l, 8741334947510671078l, 9054710276188411023l }).toString()));
        depthRAutomation.setMinimum(-104.99999f);
        depthRAutomation.setMaximum(104.99999f);
        depthRAutomation.setDisplayLabel("c");        
        depthRAutomation.setDisplayDecimals(0);
        rateLAutomation = new Automation();
        rateLAutomation.setTitle(strings.translate(new LongArrayStringDecoder(new long[] { -1992637856082788613l, 521221485445961880l, -8078676161586597954l, -4921208505817657031l }).toString()));
        rateLAutomation.setMinimum(-2);
        rateLAutomation.setMaximum(2);
        rateLAutomation.setDisplayLabel("Hz");
        rateLAutomation.setDisplayDecimals(2);
        rateRAutomation = new Automation();
        rateRAutomation.setTitle(strings.translate(new LongArrayStringDecoder(new long[] { -9000259347172694333l, -2371941894355767281l, -1121255409199082952l, -3290347471710921224l }).toString()));
        rateRAutomation.setMinimum(-2);
        rateRAutomation.setMaximum(2);
        rateRAutomation.setDisplayLabel("Hz");
        rateRAutomation.setDisplayDecimals(2);        
    }    
    
    /**
    * Sets the left delay time, in seconds.
    * @param delay delay time, in seconds, between 0 and 0.02.
    */
    public final void setDelayL(float delay, boolean recordUndo) {
        if (delay < 0 || delay > .02f)
        	System.out.println(new LongArrayStringDecoder(new long[] { 6385532063363589435l, -7781785727624738611l, -8885458072184307347l, 8169870182861503799l, 3577704996613362211l, -3483103697808321565l, -745073017968910852l }).toString());
        delay = Math.min(.02f, Math.max(0, delay));
        // An undo entry is recorded only when the value really changes; the old value is put back
        // into the fields first so the undo snapshot holds the state before the change.
        if (currentDelayL != delay && recordUndo) {
            delayL = currentDelayL;
            // When linked, both channels are restored and then changed together, so one undo step
            // covers both sides.
            if (!linked) {
            } else {
            	delayR = currentDelayR;
            }
            fireUndoEvent(new UndoEvent(this, strings.translate(new LongArrayStringDecoder(new long[] { -4071894966466511009l, 2012093411458825306l, 224143403988450725l, -7888573370594636132l }).toString())));
            currentDelayL = delay;        
            if (!linked) {
            } else {
            	currentDelayR = delay;
            }                      
        }
        // The new value is always applied, even when no undo entry is recorded.
        delayL = delay;
        if (!linked) {
        } else {
        	delayR = delayL;
        }
    }
    
    /**
    * Sets the right delay time, in seconds.
    * @param delay delay time, in seconds, between 0 and 0.02.
    */
    public final void setDelayR(float delay, boolean recordUndo) {
        if (delay < 0 || delay > .02f)
        	System.out.println(new LongArrayStringDecoder(new long[] { -869702163376039785l, -155266366973188440l, 8620802164309012821l, 9200329917206980490l, -4983630291926498628l, 6180689103578527599l, -6325672684483042183l }).toString());
        delay = Math.min(.02f, Math.max(0, delay));
        if (currentDelayR != delay && recordUndo) {
        	delayR = currentDelayR;
            if (!linked) {
            } else {
            	delayL = currentDelayL;
            }
            fireUndoEvent(new UndoEvent(this, strings.translate(new LongArrayStringDecoder(new long[] { -7293057866229644523l, 4330328244460578304l, 8616794357165175452l, 6500295745820544714l }).toString())));
            currentDelayR = delay;    
            if (!linked) {
            } else {
            	currentDelayL = delay;
            }            
        }
        delayR = delay;
        if (!linked) {
        } else {
        	delayL = delayR;
        }
    }
    
    /**
    * Sets the left modulation depth.
    * @param depth  from 1 to 1.05
    */
    public final void setDepthL(float depth, boolean recordUndo) {
        if (depth < 1 || depth > 1.05f)
        	System.out.println(new LongArrayStringDecoder(new long[] { -528310254883068446l, 6034268573413142685l, 8381170136739122962l, 2320408181006672964l, 6067204329163563843l, 8200039569531830925l, 1200345351913446430l }).toString());
        depth = Math.min(1.05f, Math.max(1, depth));
        if (currentDepthL != depth && recordUndo) {
        	depthL = currentDepthL;
            if (!linked) {
            } else {
            	depthR = currentDepthR;
            }            
            fireUndoEvent(new UndoEvent(this, strings.translate(new LongArrayStringDecoder(new long[] { -7675005046092403794l, -3395408045335351552l, -5599049974733587213l, -4872688617953158303l }).toString())));
            currentDepthL = depth;
            if (!linked) {
            } else {
            	currentDepthR = depth;
            }
            
        }
        depthL = depth;
        if (!linked) {
        } else {
        	depthR = depthL;
        }
    }
    
    /**
    * Sets the right modulation depth.
    * @param depth  from 1 to 1.05
    */
    public final void setDepthR(float depth, boolean recordUndo) {
        if (depth < 1 || depth > 1.05f)
        	System.out.println(new LongArrayStringDecoder(new long[] { -4078695856456405101l, 1015607974657780162l, 5971042888111620868l, 3167588964178568716l, -3997220844507695936l, -8259442806631389171l, -8910120906603351109l }).toString());
        depth = Math.min(1.05f, Math.max(1, depth));
        if (currentDepthR != depth && recordUndo) {
            depthR = currentDepthR;
            if (!linked) {
            } else {
            	depthL = currentDepthL;
            }
            fireUndoEvent(new UndoEvent(this, strings.translate(new LongArrayStringDecoder(new long[] { 1609458827990843750l, 9155892525708336855l, -8550135424999723880l, 5247933158140836036l }).toString())));
            currentDepthR = depth;     
            if (!linked) {
            } else {
            	currentDepthL = depth;
            }
        }
        depthR = depth;
        if (!linked) {
        } else {
        	depthL = depthR;
        }
    }
    
    /**
    * Set the left modulation rate, in Hz.
    * @param rate modulation rate, in Hz, between 0 and 2.
    */
    public final void setRateL(float rate, boolean recordUndo) {
        if (rate < 0 || rate > 2)
        	System.out.println(new LongArrayStringDecoder(new long[] { 4291298977958376775l, -2390771516623831646l, 557393018336597014l, -6658268558127698639l, -4845867654358720702l, 560736397774005539l, -8853136628307576532l }).toString());
        rate = Math.min(2f, Math.max(0, rate));
        if (currentRateL != rate && recordUndo) {
        	rateL = currentRateL;
            if (!linked) {
            } else {
            	rateR = currentRateR;
            }
            fireUndoEvent(new UndoEvent(this, strings.translate(new LongArrayStringDecoder(new long[] { 8250059115178564892l, 6351342899445268793l, 2658888551870382163l, 5826363158159588832l }).toString())));
            currentRateL = rate;            	
            if (!linked) {
            } else {
            	currentRateR = rate;
            }
        }
        rateL = rate;
        if (!linked) {
        } else {
        	rateR = rateL;
        }
    }
        
    /**
    * Set the right modulation rate, in Hz.
    * @param rate modulation rate, in Hz, between 0 and 2.
    */
    public final void setRateR(float rate, boolean recordUndo) {
        if (rate < 0 || rate > 2)
        	System.out.println(new LongArrayStringDecoder(new long[] { 6995198418694546750l, -8418002790810318062l, 1446391473947652798l, 4557924381394390630l, -8278229703611564240l, 8868469267516918267l, 5151774422946980210l }).toString());
        rate = Math.min(2f, Math.max(0, rate));
        if (currentRateR != rate && recordUndo) {
            rateR = currentRateR;
            if (!linked) {
            } else {
            	rateL = currentRateL;
            }
            fireUndoEvent(new UndoEvent(this, strings.translate(new LongArrayStringDecoder(new long[] { -271673199105027047l, -7853486882090555987l, -5228617926026443752l, -1715055727736629294l }).toString())));
            currentRateR = rate;  
            if (!linked) {
            } else {
            	currentRateL = rate;
            }
        }
        rateR = rate;
        if (!linked) {
        } else {
        	rateL = rateR;
        }
    }
    
    /**
    * Flanger does not allow side chaining.
    */
    public boolean allowsSideChaining() {
    	return false;
    }
    
    /**
    * Sets whether the parameters are linked for both channels.
    * @param linked parameters linked.
    */
    public final void setLinked(boolean linked, boolean recordUndo) {
        // An undo entry is fired on every change of the link flag, whatever recordUndo says.
        if (this.linked != linked) {
            fireUndoEvent(new UndoEvent(this, strings.translate(new LongArrayStringDecoder(new long[] { -2722833977029901901l, 2383762864087388449l, -1791122560927746295l, -4704025818206857036l, 8559814190218911436l }).toString())));
        }
        this.linked = linked;
        // Turning the link on copies the left settings to the right so both channels start out
        // equal.
        if (this.linked)
            resetParameters();
    }    
    
    /**
    * Copies the left parameters to the right and resets the working copies.
    */
    private void resetParameters() {
        // The working copies are reset too, so the next setter compares against the settings now
        // in force and does not record a stale undo step.
        delayR = delayL;
        depthR = depthL;
        rateR = rateL;
        initialRateR = initialRateL;
        currentDelayL = delayL;
        currentDelayR = delayR;
        currentDepthL = depthL;
        currentDepthR = depthR;
        currentRateL = rateL;
        currentRateR = rateR;
        workingInitialRateL = initialRateL;
        workingInitialRateR = initialRateR;
    }        
    
    /**
    * Signals that we are starting play: some characteristics of the effect may have changed since the last playback...
    */
    public boolean startPlay() {
        // Clearing history and the counters means old audio from an earlier playback is never read
        // as delay input.
        history.setSize(0);
        sampleCountL = 0;
        sampleCountR = 0;
        phaseL = 0d;
        phaseR = 0d;
        started = false;
        if (linked)
            resetParameters();
        return true;
    }
    
    /**
    * Signals that playback has stopped. Nothing to do here.
    */
    public void stopPlay() {
    }    
    
    /**
    * Flanger has data while history holds a non-silent sample.
    */
    public boolean hasData() {
        // History always keeps a block, so delayed audio is pending only while a held block has a
        // non-silent sample.
        for (int n = 0; n < history.size(); n++)
            for (int sample : (int[]) history.get(n))
                if (sample != 0)
                    return true;
        return false;
    }
 
    /**
    * Writes flanger object.
    * @param   wi   the write interface to use.
    */
    public boolean writeObject(WriteInterface wi) {
        try {  
            // The leading float is the format version; readObject reads automations only when it
            // is above 4.
            wi.writeFloat(9.0f);
            wi.writeFloat(delayL);
            wi.writeFloat(delayR);
            wi.writeFloat(depthL);
            wi.writeFloat(depthR);
            wi.writeFloat(rateL);
            wi.writeFloat(rateR);
            wi.writeFloat(initialRateL);
            wi.writeFloat(initialRateR);
            wi.writeBoolean(linked);                
            // Two unused flags are written as false to keep the stored layout fixed; readObject
            // reads and discards them.
            wi.writeBoolean(false);     
            wi.writeBoolean(false);          
            // Automations are saved in the same order as getAutomation's indexes, and readObject
            // reads them back in that order.
            if (!delayLAutomation.save(wi))
            	return false;
            if (!delayRAutomation.save(wi))
            	return false;
            if (!depthLAutomation.save(wi))                        
            	return false;
            if (!depthRAutomation.save(wi))
            	return false;
            if (!rateLAutomation.save(wi))
            	return false;
            if (!rateRAutomation.save(wi))
            	return false;
        } catch (IOException ex) {
            System.out.println(new LongArrayStringDecoder(new long[] { -8899527693688582795l, 829448089881144367l, -3644384035974497361l, -4822365403148437588l, 281732119168179985l, -7689881257149826477l }).toString() + ex);
            return false;
        }
        return true;
    }
    
    /**
    * Reads flanger object.
    * @param   ri   the read interface to use.
    */
    public boolean readObject(ReadInterface ri) {
        float version;
        try {  
            version = ri.readFloat();
            delayL = ri.readFloat();
            delayR = ri.readFloat();
            depthL = ri.readFloat();
            depthR = ri.readFloat();
            rateL = ri.readFloat();
            rateR = ri.readFloat();
            initialRateL = ri.readFloat();
            initialRateR = ri.readFloat();
            linked = ri.readBoolean();            
            ri.readBoolean();
            ri.readBoolean();
            // Data of version 4 or below holds no automation, so the automations keep their
            // constructor settings.
            if (version > 4.0f) {
            	if (!delayLAutomation.read(ri))
            		return false;
            	if (!delayRAutomation.read(ri))
            		return false;
            	if (!depthLAutomation.read(ri))
            		return false;
            	if (!depthRAutomation.read(ri))
            		return false;
            	if (!rateLAutomation.read(ri))
            		return false;
            	if (!rateRAutomation.read(ri))
            		return false;
            }
        } catch (IOException ex) {
            System.out.println(new LongArrayStringDecoder(new long[] { -6434048760434560142l, 481961601827720726l, 5411680550549674776l, 6991581948685352882l, -3611222607415599883l, 7537610841237158742l }).toString() + ex);
            return false;
        }
        // The working copies follow the loaded values so the first setter after loading records
        // the loaded state for undo.
        currentDelayL = delayL;
        currentDelayR = delayR;
        currentDepthL = depthL;
        currentDepthR = depthR;
        currentRateL = rateL;
        currentRateR = rateR;
        workingInitialRateL = initialRateL;
        workingInitialRateR = initialRateR;
        return true;
    }     
    
    /**
    * Sets the current resource bundle to match a new language.
    * @param newLanguage the new language name
    */
    public void setLanguage(String newLanguage) {
        language = newLanguage;
        strings.load(new LongArrayStringDecoder(new long[] { 3369727054139297573l, 1746259855419612947l }).toString(), language);        
    }    
    
    /**
    * How many automations we have.
    * @return number of automations we allow.
    */
    public int getNumAutomations() {
        return 6;
    }
    
    /**
    * Gets the automation knob at a certain index.
    * @param   i  the knob index, starting with 0.
    * @return the <code>Automation</code>, or <code> null</code> if out of range.
    */
    public Automation getAutomation(int i) {
        // Indexes 0-5 match the save order and getNumAutomations; any other index gives null.
        switch (i) {
            case 0 : return delayLAutomation;
            case 1 : return delayRAutomation;
            case 2 : return depthLAutomation;
            case 3 : return depthRAutomation;
            case 4 : return rateLAutomation;
            case 5 : return rateRAutomation;
        }
        return null;
    }         
    
    /**
    * Do the flanging
    *
    * @param  samples    the integer samples to process.
    * @param  fsamples    the floating-point samples corresponding to (1) if float samples are available.  NOT used by flanger.
    * @param  channels   channels, 1 or 2.
    * @param  selection  0 for both channels, 1 for the left channel, 2 for the right channel.
    * @param  sampleRate the sample rate, in Hz.
    * @param  position  current time of first sample in seconds, as a double, from start of playback.
    * @param  start      start of bounded selection to apply, or negative for whole range.
    * @param  finish     end of bounded selection to apply, or negative for whole range. 
    * @return true if we could complete processing.
    */
    public boolean apply(int samples[], int fsamples[], int channels, int selection, float sampleRate, double position, double start, double finish) {
        // Each sample slot advances time by 1/(sampleRate*channels); at 44100 Hz stereo one
        // interleaved slot is about 11.3 microseconds, so a whole frame of two slots is 1/44100 s.
        double sampleTimeIncrement = 1.0 / (sampleRate * channels);  
        double sampleTime = 1.0 / sampleRate;        
        final double semitone = Math.pow(2,1 / 12.0);
        // lockNote is a hundredth of a semitone, the ratio of one cent; the depth automation is
        // shown in "c", and lockNote raised to its value, less 1, is added to the depth below.
        final double lockNote = Math.pow(semitone, .01);        
        int i;
        // are we before the selection?
        if (start >= 0) {
            // Whole block ends before the selection starts, so the input is left untouched and
            // nothing is added to history.
            if (position + sampleTimeIncrement * samples.length < start) {
                // doesn't intersect with the selection
                return true;
            }
        }
        // nothing to do if we are now past the end of the selection
        if (channels > 1) { // stereo
            if (finish >= 0) { // bounded selection?
                // The delayed signal keeps sounding for up to the delay time after finish, so a
                // block is only skipped once it lies past finish plus the longer of the two
                // delays.
                if (position > finish + Math.max(delayL, delayR)) {
                    // no intersection
                    return true;
                }
            }
        } else { // mono
            if (finish >= 0) { // bounded selection?
                if (position > finish + delayL) { // account for latency that could cause play off actual data in selection
                    // no intersection
                    return true;
                }
            }
        }
        // number of old history blocks that can be dropped
        int nToDelete = -1;
        // Stored copies fade in over the first 50 ms after start and out over the last 50 ms
        // before finish, so the delayed signal does not click at the selection edges.
        final double RAMP_TIME = .05;        
        // store a copy in the history
        // apply attenuation at the edges
        int storeSamples[] = new int[ samples.length ];
        // Only the history copy is faded and zeroed; samples itself keeps full level and is mixed
        // below.
        System.arraycopy(samples,0,storeSamples,0,samples.length);        
        for (i = 0; i < samples.length; i += channels) {
            // calculate time
            double time;
            // With no bounded selection start is negative, so this branch never runs and time
            // always passes the start ramp test.
            if ((time = position + i * sampleTimeIncrement) < start) {
                storeSamples[i] = 0;
                if (channels > 1)                
                    storeSamples[i + 1] = 0;
            } else if (time < start + RAMP_TIME) {
                // Linear fade in: 25 ms into the selection the multiplier is 0.025 / 0.05 = 0.5.
                double multiplier = (time - start) / RAMP_TIME; 
                storeSamples[i] = (int) (storeSamples[i] * multiplier);
                if (channels > 1)
                    storeSamples[i + 1] = (int) (storeSamples[i + 1] * multiplier);
            } else if (time < finish - RAMP_TIME || finish < 0) {
                // full level
            } else if (time < finish) {
                double multiplier = (finish - time) / RAMP_TIME;
                storeSamples[i] = (int) (storeSamples[i] * multiplier);
                if (channels > 1)
                    storeSamples[i + 1] = (int) (storeSamples[i + 1] * multiplier);
            } else {
                storeSamples[i] = 0;
                if (channels > 1)
                    storeSamples[i + 1] = 0;
            }
        }
        // The newest block is always last in history; the lookup below walks backwards from it.
        history.add(storeSamples);
        // fill in modulation depth and rate
        if (!started) {
            // Before the first processed frame the LFO settings come straight from the set values,
            // with no automation applied yet.
            modDepthL = depthL;
            modDepthR = depthR;
            modRateL = rateL;
            modRateR = rateR;
        }
        for (i = 0; i < samples.length; i += channels) {
            double time = position + i * sampleTimeIncrement;
            float delayLOffset = 0;
            if (delayLAutomation.getIsActive())
                delayLOffset = delayLAutomation.getValueAt(time) * .001f;
            float delayROffset = 0;
            if (delayRAutomation.getIsActive())
                delayROffset = delayRAutomation.getValueAt(time) * .001f;
            float depthLOffset = 0;
            if (depthLAutomation.getIsActive())
                depthLOffset = (float) (Math.pow(lockNote, depthLAutomation.getValueAt(time)) - 1.0);
            float depthROffset = 0;
            if (depthRAutomation.getIsActive())
                depthROffset = (float) (Math.pow(lockNote, depthRAutomation.getValueAt(time)) - 1.0);
            float rateLOffset = 0;
            if (rateLAutomation.getIsActive())
                rateLOffset = rateLAutomation.getValueAt(time);
            float rateROffset = 0;
            if (rateRAutomation.getIsActive())
                rateROffset = rateRAutomation.getValueAt(time);          
            // Base value plus automation offset is clamped back into the same ranges the setters
            // enforce: depth 1-1.05, rate 0-2 Hz.
            modDepthL = Math.min(1.05f, Math.max(1, depthL + depthLOffset));
            modDepthR = Math.min(1.05f, Math.max(1, depthR + depthROffset));
            modRateL = Math.min(2, Math.max(0, rateL + rateLOffset));
            modRateR = Math.min(2, Math.max(0, rateR + rateROffset));
            // calculate left and right LFO values
            double sinL = Math.sin(Math.PI + 2 * Math.PI * modRateL * sampleCountL * sampleTime);
            // New depth or rate taken from automation is only adopted when the LFO crosses from
            // non-negative to negative, and the count restarts there, so the sweep does not jump
            // mid-cycle.
            if (started && lastSinL >= 0 && sinL < 0 && (modDepthL != depthL || modRateL != rateL)) {
                modDepthL = depthL;
                modRateL = rateL;
                sampleCountL = 0;
                sinL = Math.sin(Math.PI + 2 * Math.PI * modRateL * sampleCountL * sampleTime);
            }
            lastSinL = (float) sinL;
            // the depth is a time multiplier
            double timeMultiplier = 1 + (modDepthL - 1.0) * sinL;
            // On the very first frame the phase is not advanced, so reading starts exactly at
            // phase 0.
            if (started)
                phaseL += timeMultiplier;
            // pos is the interleaved index of the frame one before the integer part of the phase;
            // for negative phase the integer part is taken one step further down so that it floors
            // instead of truncating toward zero.
            int pos = (phaseL < 0 ? ((int) (phaseL - 1) - 1) * channels : ((int) phaseL - 1) * channels);
            double scale = 0;
            // scale is the fractional part of the phase, used as the weight between two
            // neighbouring stored samples.
            if (phaseL < 0)
                scale = phaseL - (int) (phaseL - 1);
            else
                scale = phaseL - (int) phaseL;
            double delay;
            double scale2;
            // align sample boundaries if necessary
            if ((pos -= Math.min(.02f, Math.max(0, delayL + delayLOffset)) * sampleRate * channels) % channels != 0) 
            	pos--;
            int nsample;
            // locate the history block holding the delayed sample
            for (nsample = history.size() - 1; pos < 0; nsample--) {
                pos += samples.length;
            }
            if (nsample >= 0)
                scale2 = ((int[]) history.get(nsample))[pos];    
            else
                scale2 = 0;
            int curSamp = nsample;    
            // next sample, used for interpolation
            if ((pos += channels) >= samples.length) {
                pos = 0;
                nsample = curSamp + 1;     
            } else
        	nsample = curSamp;                        
            if (nsample >= 0 && nsample < history.size())
                delay = ((int[]) history.get(nsample))[pos];
            else
                delay = scale2;
            // Blocks before the oldest one still being read can be dropped once the whole block is
            // processed.
            nToDelete = Math.min(nsample, curSamp);
            // apply scale            
            if (channels < 2 || selection == 0 || selection == 1) {
                // Dry and delayed signals are each halved before summing so the mix stays within
                // the input range.
                samples[i] = samples[i] / 2;
                samples[i] += (int) ((scale2 * (1.0 - scale) + delay * scale) / 2.0);
            }
            // calculate right                                
            if (channels > 1) {
                double sinR = Math.sin(Math.PI + 2 * Math.PI * modRateR * sampleCountR * sampleTime);
                if (started && lastSinR >= 0 && sinR < 0 && (modDepthR != depthR || modRateR != rateR)) {
                    modDepthR = depthR;
                    modRateR = rateR;
                    sampleCountR = 0;
                    sinR = Math.sin(Math.PI + 2 * Math.PI * modRateR * sampleCountR * sampleTime);
                }
                lastSinR = (float) sinR;
                // the depth is a time multiplier
                timeMultiplier = 1 + (modDepthR - 1.0) * sinR;
                if (started)
                    phaseR += timeMultiplier;
                pos = (phaseR < 0 ? ((int) (phaseR - 1) - 1) * channels : ((int) phaseR - 1) * channels);
                if (phaseR < 0)
                    scale = phaseR - (int) (phaseR - 1);
                else
                    scale = phaseR - (int) phaseR;
                // For the right channel the read point must land on an odd slot, so this test
                // moves an even slot down by one.
                if ((pos -= Math.min(.02f, Math.max(0, delayR + delayROffset)) * sampleRate * channels) % channels == 0)
                    pos--;
                // locate the history block holding the delayed sample
                for (nsample = history.size() - 1; pos < 0; nsample--) {
                    pos += samples.length;
                }
                if (nsample >= 0)
                    scale2 = ((int[]) history.get(nsample))[pos];    
                else
                    scale2 = 0;    
                // nToDelete keeps the oldest block index needed by either channel, so neither
                // channel's history is removed early.
                nToDelete = Math.min(nsample, nToDelete);    
                curSamp = nsample;    
                if ((pos += channels) >= samples.length) {
                    pos = 0;
                    nsample = curSamp + 1;
                } else
                    nsample = curSamp;                        
                if (nsample >= 0 && nsample < history.size())
                    delay = ((int[]) history.get(nsample))[pos];
                else
                    delay = scale2;
                nToDelete = Math.min(nsample,nToDelete);
                // apply scale
                if (selection == 0 || selection == 2) {
                    samples[i + 1] = samples[i + 1] / 2;
                    samples[i + 1] += (int) ((scale2 * (1.0 - scale) + delay * scale) / 2.0);
                }
            }
            started = true;
            sampleCountL++;
            sampleCountR++;
        }
        // The phase is counted in frames within the current block; taking off one block's frames
        // keeps it relative to the next block, where it is mostly negative and is handled by the
        // floor logic above.
        phaseL -= samples.length / channels;
        phaseR -= samples.length / channels;
        // Only whole leading blocks older than every block still read are removed; -1 or 0 leaves
        // history as is.
        while (nToDelete > 0) {
            history.remove(0);
            nToDelete--;
        }
        return true;
    }

}
