package com.evdelor.oreffectpack;

import com.evdelor.oreffect.Automation;
import com.evdelor.oreffect.EffectInterface;
import com.evdelor.oreffect.ReadInterface;
import com.evdelor.oreffect.Undo;
import com.evdelor.oreffect.UndoEvent;
import com.evdelor.oreffect.WriteInterface;

import java.io.IOException;

/** Gain changes the volume of audio data, in dB.
*/
public class Gain extends Undo implements EffectInterface  {
	
	/** the gain in decibels */
    private float gain = 0f;
    
    /** the gain automation */
    private Automation gainAutomation;
    
    /** last gain we know about */
    private transient float lastGain = gain;
    
    /* Current language code */
    private transient String language = new LongArrayStringDecoder(new long[] { -6481627138822383546l, -4387448050672060813l }).toString();    
	/** Our string table */
    transient Translator strings = new Translator();    
    
    /** The decibel scale */
    private static final double dbScale = Math.log(10) / 20f;

    /**
    * Default constructor.
    */
    public Gain() {
	    // Install language support
	    strings.load(new LongArrayStringDecoder(new long[] { 3152949226699041040l, 8794510801782095953l }).toString(), language);                    
    	// Gain automation range is -20 to 20 dB, the same range setGain clamps to.
    	gainAutomation = new Automation();
    	gainAutomation.setMinimum(-20);
    	gainAutomation.setMaximum(20);
    	gainAutomation.setDisplayLabel("dB");
    	gainAutomation.setDisplayDecimals(0);
    }
    
    /**
    * Get the gain.
    * @return the gain, from -20 to 20, in dB.
    */
    public float getGain() {
        return this.gain;
    }    
        
    /**
    * Set the gain.
    * @param prm_gain gain, in dB, from -20 to 20
    */
    public final void setGain(final float prm_gain, final boolean recordUndo) {
    	if (prm_gain < -20 || prm_gain > 20)
    		System.out.println(new LongArrayStringDecoder(new long[] { 3580835597078140085l, 756791097180231178l, -8817886065231872304l, -6208383582079335339l, -8184765469563833922l, -686966141378380236l }).toString());
        float local_gain = Math.min(20f, Math.max(-20f, prm_gain));
        // Undo is recorded only on a real change; gain is briefly set back to the last value so
        // the undo snapshot holds the state before the change.
        if (lastGain != local_gain && recordUndo) {
            this.gain = lastGain;            
            fireUndoEvent(new UndoEvent(this, strings.translate(new LongArrayStringDecoder(new long[] { 5459763367468054146l, -7228809546575681258l, -4338332984960586265l }).toString())));  
            lastGain = local_gain;
        }        
        // The clamped value is always applied, with or without an undo entry.
        this.gain = local_gain;                
    }    
    
    /**
    * Gain does not allow side chaining.
    */
    public boolean allowsSideChaining() {
    	return false;
    }    
    
    /**
    * No code needs to be done for starting playback correct.
    */
    public boolean startPlay() {
        return true;
    }
    
    /**
    * No code needs to be done for stopping playback correct.
    */
    public void stopPlay() {
    }    
    
    /**
    * Gain never needs data.
    */
    public boolean hasData() {
    	return false;
    }
      
    /**
    * Writes object.
    * @param   wi   the write interface to use.
    */
    public boolean writeObject(WriteInterface wi) {
        try {
            wi.writeFloat(gain);
        } catch (IOException ex) {
            System.out.println(new LongArrayStringDecoder(new long[] { -2577724912072749536l, 6023584887692246612l, -4517669103916020836l, 3754443615992875932l, 3725670510156808296l }).toString() + ex);
            return false;
        }
        return true;
    }
    
    /**
    * Reads object.
    * @param   ri   the read interface to use.
    */
    public boolean readObject(ReadInterface ri) {
        try {
            gain = ri.readFloat();
        } catch (IOException ex) {
            System.out.println(new LongArrayStringDecoder(new long[] { -1429402936115217547l, 1176924314866396395l, -8951499571175064853l, -8272391006437982190l, 118462650142859917l }).toString() + ex);
            return false;
        }
        // lastGain follows the loaded gain so the next change is compared with what was read.
        lastGain = gain;
        return true;
    }    
    
    /**
     * Sets the current resource bundle to match a new language.
     * @param newLang the new language name
     */
     public void setLanguage(final String newLang) {
         language = newLang;
         strings.load(new LongArrayStringDecoder(new long[] { 3152949226699041040l, 8794510801782095953l }).toString(), language);    
     }  

    /**
    * Do the gain
    *
    * @param  samples    the integer samples to process.
    * @param  fsamples    the floating-point samples corresponding to (1) if float samples are available.  NOT used by gain.
    * @param  channels   channels, 1 or 2.
    * @param  selection  0 for both channels, 1 for the left channel, 2 for the right channel.
    * @param  sampleRate the sample rate, in Hz.
    * @param  position  current time of first sample in seconds, as a double, from start of playback.
    * @param  start      start of bounded selection to apply, or negative for whole range.
    * @param  finish     end of bounded selection to apply, or negative for whole range. 
    * @return true if we could complete processing.
    */
    public boolean apply(int samples[], int fsamples[], int channels, int selection, float sampleRate, double position, double start, double finish) {
        // dbScale is ln(10)/20, so exp(gain * dbScale) equals 10^(gain/20); +6 dB gives a
        // multiplier of about 2.0 and -20 dB gives 0.1.
        float mult = (float) Math.exp(gain * dbScale);
        int i;
        // Slots are interleaved left then right, so even indexes are left and odd are right; in
        // mono every slot is changed whatever the selection.
        for (i = 0; i < samples.length; i++) {
            double time = position + (i / channels) / (double) sampleRate;
            if ((start < 0 || time >= start) && (finish < 0 || time < finish)
                && (channels == 1 || selection == 0 || selection == 1 && i % 2 == 0 || selection == 2 && i % 2 == 1))
                samples[i] = (int) (samples[i] * mult);
        }
        return true;
    }

}
