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
 * Notch effect made of cascaded second-order sections: order 2, 4, 6 or 8 gives 1 to 4 sections.
 * Frequencies can be automated, and when they move, the output crossfades from the old filter to
 * the new one.
 */
public class NotchFilter2 extends Undo implements AutomationOwnerInterface, EffectInterface
{
	int order = 2;
	float baseFrequency=4000.0f;
	float secondFrequency=2000.0f; // second frequency parameter
	
	// Automation curves
	private Automation frequencyAutomation;
	private Automation secondFrequencyAutomation;
	
	transient float undoFrequency; // mechanism to record only when values change (for undo)
	transient float undoSecondFrequency;
	
	private transient float lastFrequencyOffset; // store automation offsets for filter coefficient update
	private transient float lastSecondFrequencyOffset;
	private transient boolean coefficientsValid = false;
	/**
	 * Row i holds section i as {b0, b1, b2} and {1, a1, a2}. Rows at or above order/2 hold a
	 * pass-through section {1, 0, 0}.
	 */
	private transient double[][] feedforwardCoeffs = new double[4][3]; // SOS feedforward coefficients
	private transient double[][] feedbackCoeffs = new double[4][3]; // SOS feedback coefficients
	/**
	 * The saved arrays keep the old filter and its state running during a crossfade, so the
	 * outgoing output stays continuous.
	 */
	private transient double[][] savedFeedforwardCoeffs = new double[4][3];
	private transient double[][] savedFeedbackCoeffs = new double[4][3];
	/**
	 * History index [1] is the newest value and [0] the one before it. Each section's newest
	 * output feeds the next section.
	 */
	private transient double[][] inputHistory = new double[4][2]; // SOS input history
	private transient double[][] outputHistory = new double[4][2]; // SOS output history
	private transient double[][] sideInputHistory = new double[4][2];
	private transient double[][] sideOutputHistory = new double[4][2];
	private transient double[][] savedInputHistory = new double[4][2];
	private transient double[][] savedOutputHistory = new double[4][2];
	private transient double[][] savedSideInputHistory = new double[4][2];
	private transient double[][] savedSideOutputHistory = new double[4][2];
	private transient String language;
	
	transient Translator localizer; // translates GUI strings for the current language
	private transient boolean coefficientsDirty;
	/**
	 * 1.0 means no crossfade is running. Below 1.0 it is the weight of the old filter, and it
	 * falls by 1/sampleFrequency per frame.
	 */
	private transient float crossfadeLevel; // controls smooth transition to updated coefficients
	
    public NotchFilter2()
	{
		for (int i = 0; i<4; i++)
		{
			for (int j = 0; j<2; j++)
			{
				inputHistory[i][j] = 0.0; // initialize filter history
				outputHistory[i][j] = 0.0;
				sideInputHistory[i][j] = 0.0;
				sideOutputHistory[i][j] = 0.0;
				savedInputHistory[i][j] = 0.0;
				savedOutputHistory[i][j] = 0.0;
				savedSideInputHistory[i][j] = 0.0;
				savedSideOutputHistory[i][j] = 0.0;
            }
		}

		// coefficients will be computed on first run
        // fill with neutral values just in case
        undoFrequency = baseFrequency;
        undoSecondFrequency = secondFrequency;
        
        lastFrequencyOffset = 0.0f;
        lastSecondFrequencyOffset = 0.0f;

        // Set up language for the GUI strings
        language = (new LongArrayStringDecoder(new long[] { -6481627138822383546L, -4387448050672060813L })).toString();
        localizer = new Translator();
      	localizer.load((new LongArrayStringDecoder(new long[] { 2964172071043573050L, 2177099266217123179L, 2422216219354352217L })).toString(), language);
        coefficientsDirty = false;
        crossfadeLevel = 1.0f;
        
   	// Set up automations
        frequencyAutomation = new Automation();        
        frequencyAutomation.setTitle(localizer.translate((new LongArrayStringDecoder(new long[] { 1789736453647477924L, -5160432322272529989L, 3361002640944627031L, 2796256471692816522L }).toString())));
        frequencyAutomation.setMinimum(-20000.0f);
        frequencyAutomation.setMaximum(20000.0f);
        frequencyAutomation.setDisplayLabel("Hz");
        frequencyAutomation.setDisplayDecimals(0);
        
        secondFrequencyAutomation = new Automation();
        secondFrequencyAutomation.setTitle(localizer.translate((new LongArrayStringDecoder(new long[] { -8514563620850762016L, -354523033790132572L, -8765224344032914513L, -3391015347376511729L }).toString())));
        secondFrequencyAutomation.setMinimum(-20000.0f);
        secondFrequencyAutomation.setMaximum(20000.0f);
        secondFrequencyAutomation.setDisplayLabel("Hz");
        secondFrequencyAutomation.setDisplayDecimals(0);        
	}

	public final void setOrder(int newOrder,boolean doUndo)
	{
        
    // Any other order falls back to 2, so computeCoefficients never indexes past the four
    // sections.
    if(newOrder != 2 && newOrder != 4 && newOrder != 6 && newOrder != 8) // Only support these orders
    	{
    		String m=(new LongArrayStringDecoder(new long[] { -8617581153295947395L, -6456042071820107828L, -6915702686199486675L, 2253076305865841185L,
    	            5486460599996931688L, -4652285303721446417L, -1929458229286723819L }).toString());
			System.out.println(m);
			newOrder=2;
		}            
        
		// The undo event fires before order changes, so the undo snapshot holds the previous
		// order.
		if(order!=newOrder && doUndo)
		{
			fireUndoEvent(new UndoEvent(this,localizer.translate((new LongArrayStringDecoder(new long[] { 1897256642943541175L, 2737121094775027779L, 1021480931725239839L, -2146088196985605940L }).toString()))));
		}
		if(order!=newOrder)
		{
			coefficientsDirty=true;
		}
		order = newOrder;
	}
	
	/**
     * New frequency has been entered by user, invalidate cache as needed and set the frequency.
     * 
     */
    public final void setFrequency(float newFrequency, boolean doUndo)
    {
        // Report values outside the supported range, then clamp
        if((newFrequency < 20.0f) || (newFrequency > 20000.0f))
        {
        	String m=(new LongArrayStringDecoder(new long[] { -2699592964394904023L, 4231204651564790965L, -6573054578370269486L, -4153872825452921645L,
		            1726084693917937464L, 7739190908289722242L, -454722683429011870L, 1753494267027564397L }).toString());
                System.out.println(m);
        }
        // For example, 25000 becomes 20000 and 5 becomes 20, after the message above has been
        // printed.
        float limitedValue=Math.min(20000.0f,Math.max(20.0f,newFrequency));
        
        if(baseFrequency!=limitedValue)
        {
        	coefficientsDirty=true;	
        }
        // baseFrequency is put back to the last recorded value before the event fires, so the undo
        // snapshot holds the value being replaced. undoFrequency then records the new value, so
        // repeating the same value adds no new undo entry.
        if(undoFrequency!=limitedValue&&doUndo)
		{
			baseFrequency=undoFrequency;
			fireUndoEvent(new UndoEvent(this,localizer.translate((new LongArrayStringDecoder(new long[] { 2076834794919752885L, -5737402144285900169L, 5719303173517102304L, -4581897352677000200L }).toString()))));
			undoFrequency=limitedValue;
			// apply may have designed with the old frequency while the event was handled
			baseFrequency=limitedValue;
			coefficientsDirty=true;
		}
        baseFrequency = limitedValue;
    }
    
    public final void setSecondFrequency(float newFrequency, boolean doUndo)
	{
		// Same as first frequency: report values outside the supported range, then clamp
        if((newFrequency < 20.0f) || (newFrequency > 20000.0f))
        {
        	String m=(new LongArrayStringDecoder(new long[] { -9215997454860754688L, -4658162068054873896L, -3480787473249102220L, -718540892609650990L,
		            3200899418357848654L, 2937126141203979866L, -2161492519661107080L }).toString());
                System.out.println(m);
        }
        float limitedValue=Math.min(20000.0f,Math.max(20.0f,newFrequency));
        
        if(secondFrequency!=limitedValue)
        {
        	coefficientsDirty=true;	
        }
        // Same undo order as setFrequency: restore the recorded value, fire the event, then record
        // the new value.
        if(undoSecondFrequency!=limitedValue && doUndo)
        {
            secondFrequency = undoSecondFrequency;
        	fireUndoEvent(new UndoEvent(this,localizer.translate((new LongArrayStringDecoder(new long[] { 3334316264229327788L, -2231436677904341846L, -4274674565650616999L, 7970545361503889864L }).toString()))));
            undoSecondFrequency = limitedValue;
            // apply may have designed with the old frequency while the event was handled
            secondFrequency = limitedValue;
            coefficientsDirty = true;
        }
        secondFrequency = limitedValue;
		
	}
	/**
     * Streaming filter - cannot provide side chaining.
     * 
     */
    public boolean allowsSideChaining()
    {
    	return(false);
    };

	/**
     * Prepare object for second and subsequent runs from the effects menu.
     * 
     */
    public boolean startPlay() 
	{
        // Forces apply to compute coefficients from the automation at the first buffer's position.
        coefficientsValid = false; // need to compute the filter coefficients
        // Clearing dirty and setting the level to 1.0 means playback starts on the new filter
        // without a crossfade from stale coefficients.
        coefficientsDirty = false; // At first use, just compute the filter coefficients, with no crossfading.
        crossfadeLevel = 1.0f;
		return(true);
	}

    /**
     * Clean up after filter use.
     * 
     */
    public void stopPlay()
	{
		;
	}

   /**
     * Notch Filter 2 adds no data - this method always returns false.
     * @return <code>false</code>.
   */
	public boolean hasData()  
	{
		return(false); // no extra data in the plugin
	}

    public boolean readObject(ReadInterface ri) // generate maximum compatibility between versions
{
	try
	{
        
        // The read order must match writeObject: version, order, both frequencies, then both
        // automations.
        float objectVersionNumber=ri.readFloat(); // Older versions had no automations stored
        
		order=ri.readInt(); // filter order parameter
		baseFrequency = ri.readFloat();
        secondFrequency = ri.readFloat();
        
        // Only data written as version 9.0 or later stores automations. Older data keeps the
        // automations set up in the constructor.
        if(objectVersionNumber>8.9)
        {
    	if(!frequencyAutomation.read(ri)){return false;}
    	if(!secondFrequencyAutomation.read(ri)){return false;}
        }
        
	}
	catch (IOException ex)
	{
		String m = (new LongArrayStringDecoder(new long[] { -1149665054490561597L, 6203671580648743478L, -640292670029391341L, -3718263784914742592L,
	            5071623301958937356L, 1753238505137839283L })).toString() + ex;
        System.out.println(m);
		return(false);
	}
    // Resync the undo trackers so the first edit after loading records the loaded values.
    undoFrequency = baseFrequency;
    undoSecondFrequency = secondFrequency;

	return(true);
}

public boolean writeObject(WriteInterface wi)
{
	try 
	{
        // Must stay above 8.9, or readObject will skip the automation data that follows.
        float currentVersion=9.0f;
        wi.writeFloat(currentVersion);
		wi.writeInt(order);
        wi.writeFloat(baseFrequency);
        wi.writeFloat(secondFrequency);

    	if(!frequencyAutomation.save(wi)){return false;}
    	if(!secondFrequencyAutomation.save(wi)){return false;}

    	return(true);
	}
	catch (IOException ex)
	{
		String m = (new LongArrayStringDecoder(new long[] { 7534573474955519218L, 2057635455819035959L, 7346231891021765676L, -2423293647264033549L,
	            -7478401668787466427L, -8396851656740296031L })).toString() + ex;
        System.out.println(m);
	}
	return(false);
}

    public void setLanguage(String newLanguage)
    {
        language = newLanguage;
        localizer.load((new LongArrayStringDecoder(new long[] { 2964172071043573050L, 2177099266217123179L, 2422216219354352217L })).toString(), language);
    }
    
    
    ////////// Support AutomationOwnerInterface
    
     public int getNumAutomations()
    {
        return(2);
    }
    
    public Automation getAutomation(int index)
    {
        switch(index)
        {
            case 0:
                return frequencyAutomation;
            case 1:
                return secondFrequencyAutomation;
            default:
                // Indices other than 0 and 1 return null, in line with getNumAutomations returning
                // 2.
                return null;
        }
    }
    
    
	private void computeCoefficients(float sampleFrequency, float frequencyOffset, float secondFrequencyOffset)
	{
		// compute feedforward and feedback coefficients using bilinear transform
		
		double adjustedFrequency1 = Math.max(20.0f, Math.min(Math.min(20000.0f, 20000.0f * sampleFrequency / 44100.0f), baseFrequency + frequencyOffset));
		double adjustedFrequency2 = Math.max(20.0f,Math.min(20000.0f, secondFrequency + secondFrequencyOffset));
				
		// Bilinear pre-warp, 2*tan(w/2) with w = 2*pi*f/fs. For 4000 Hz at 48000 Hz: w = 0.5236
		// and tan(0.2618) = 0.2679, giving 0.5359.
		double frequency1Warped = 2 * Math.tan((6.283185307179586 * adjustedFrequency1) / sampleFrequency / 2);
		// Reciprocal of the normalized angular frequency. For 2000 Hz at 48000 Hz: 1/0.2618 =
		// 3.820.
		double frequency2Warped = 1.0 / ((6.283185307179586 * adjustedFrequency2) / sampleFrequency);
		
		// Every active section gets identical coefficients, so higher orders deepen the same
		// notch. Here b0 equals b2 and a1 equals b1.
		for(int i = 0; i < (order / 2); i++)
		{
			// transfer function is (b0+b1*z-1+b2*z-2)/(1+a1*z-1+a2*z-2)
			feedforwardCoeffs[i][0] = (1.0 * (4.0 * frequency2Warped + frequency1Warped * frequency1Warped * frequency2Warped))
				/ (4.0 * frequency2Warped + frequency1Warped + frequency1Warped *  frequency1Warped * frequency2Warped);
			feedforwardCoeffs[i][1] = (1.0 * (-8.0 * frequency2Warped + 2.0 * frequency1Warped * frequency1Warped * frequency2Warped))
				/ (4.0 * frequency2Warped + frequency1Warped + frequency1Warped *  frequency1Warped * frequency2Warped);
			feedforwardCoeffs[i][2] = (1.0 * (4.0 * frequency2Warped + frequency1Warped * frequency1Warped * frequency2Warped))
				/ (4.0 * frequency2Warped + frequency1Warped + frequency1Warped *  frequency1Warped * frequency2Warped);

			feedbackCoeffs[i][0] = 1.0;
			feedbackCoeffs[i][1] = (1.0 * (-8.0 * frequency2Warped + 2.0 * frequency1Warped * frequency1Warped * frequency2Warped))
				/ (4.0 * frequency2Warped + frequency1Warped + frequency1Warped *  frequency1Warped * frequency2Warped);
			feedbackCoeffs[i][2] = (1.0 * (4.0 * frequency2Warped - frequency1Warped + frequency1Warped * frequency1Warped * frequency2Warped))
				/ (4.0 * frequency2Warped + frequency1Warped + frequency1Warped *  frequency1Warped * frequency2Warped);
		}
		
		for(int i = (order / 2); i < 4; i++)
		{
			for(int j = 0; j < 3; j++)
			{
				feedforwardCoeffs[i][j] = 0; // unused sections
				feedbackCoeffs[i][j] = 0;
			}
			feedforwardCoeffs[i][0] = 1.0; // unused sections pass the signal through
			feedbackCoeffs[i][0] = 1.0;
		}
		
		// State is cleared because the old history does not match the new coefficients. apply
		// copies the history into the saved arrays before calling this.
		for(int i = 0; i < 4; i++) // refresh filter history
		{
			for(int j = 0; j < 2; j++)
			{
				inputHistory[i][j]=0.0;
				outputHistory[i][j]=0.0;
				sideInputHistory[i][j]=0.0;
				sideOutputHistory[i][j]=0.0;
			}
		}
		coefficientsValid = true;
	}
	
    /**
     * Filter the data in place with cascaded second-order sections. When automation changes the frequencies enough,
     * new coefficients are computed and the output crossfades from the old filter to the new one.
     * @param samples The samples to filter (interleaved if there are two channels).
     * @param frac Unused.
     * @param channels Number of interleaved channels.
     * @param channelSelect Which channel(s) to apply this filter to.
     * @param sampleFrequency Sample frequency in Hz.
     * @param samplePos Position in source audio.
     * @param rangeStartTime Start processing at this position (in seconds).
     * @param rangeEndTime Finish processing at this position (in seconds, or negative if end-of-sample).
     */
    public boolean apply(int[] samples, int[] frac, int channels, int channelSelect, float sampleFrequency, double samplePos,
         double rangeStartTime, double rangeEndTime)
	{
        // i steps over interleaved ints, so one frame of `channels` samples advances time by
        // 1/sampleFrequency. For example, at 48000 Hz stereo, i = 2 is 1/48000 s.
        double sampleLength = 1.0 / (sampleFrequency * channels);
	
		float frequencyOffset=0.0f;
		float secondFrequencyOffset=0.0f;
		
		double currentTime = samplePos;
		
		if(!coefficientsValid) // Process can force recalculation
        {
        	if(frequencyAutomation.getIsActive())
        	{
            frequencyOffset=frequencyAutomation.getValueAt(currentTime);
        	}
        	if(secondFrequencyAutomation.getIsActive())
        	{
            secondFrequencyOffset=secondFrequencyAutomation.getValueAt(currentTime);
        	}
           	computeCoefficients(sampleFrequency,frequencyOffset,secondFrequencyOffset); // use first sampling time in dataset for automation
        }		

		if(rangeStartTime >= 0)
		{
			// The whole buffer ends before the range start, so it is left untouched. The filter
			// state does not advance here.
			if(samplePos + samples.length * sampleLength < rangeStartTime) // we haven't reached the begin marker
			{
				return(true);
			}
		}
		
		if(rangeEndTime >= 0)
		{
			if(samplePos > rangeEndTime) // already past the end marker
			{
				return(true); // nothing to do
			}
		}

		// Allow for partial selection outside start or end of buffer

		// perform SOS filtering operation
		double product = 0.0;
		double savedProduct = 0.0;
		double sideProduct = 0.0;
		double savedSideProduct = 0.0;
		
		for(int i = 0; i < samples.length; i += channels)
		{
			currentTime = samplePos + i * sampleLength;
			
			float frequencyAutomationValue=0.0f;
			if(frequencyAutomation.getIsActive())
        	{
				frequencyAutomationValue=frequencyAutomation.getValueAt(currentTime);
        	}
	
			float secondFrequencyAutomationValue=0.0f;
			if(secondFrequencyAutomation.getIsActive())
        	{
				secondFrequencyAutomationValue=secondFrequencyAutomation.getValueAt(currentTime);
        	}
			
			// Due to possibly rapid rate of change of the automation, recalculate the coefficients when
			// the frequency ratio to the last used value exceeds 1.4% in either direction
			if(crossfadeLevel >= 1.0f)
			{
				// Both ratio directions are checked, so a 1.4% move up or down triggers. For
				// example, with base 4000 and last offset 0, an offset of +60 gives 4060/4000 =
				// 1.015 and triggers.
				if((Math.abs((baseFrequency + lastFrequencyOffset)/(baseFrequency + frequencyAutomationValue)) > 1.014)
					|| (Math.abs((baseFrequency + frequencyAutomationValue)/(baseFrequency + lastFrequencyOffset)) > 1.014)
					|| (Math.abs((secondFrequency + secondFrequencyAutomationValue)/(secondFrequency + lastSecondFrequencyOffset)) > 1.014)
					|| (Math.abs((secondFrequency + lastSecondFrequencyOffset)/(secondFrequency + secondFrequencyAutomationValue)) > 1.014))
					{
						coefficientsDirty = true;
						// The offsets are remembered only when a retune triggers, so slow drift
						// builds up until it crosses the threshold.
						lastFrequencyOffset = frequencyAutomationValue;
						lastSecondFrequencyOffset = secondFrequencyAutomationValue;
					}
			}
			
			// if filter is dirty, save the current filter, recompute the coefficients and crossfade to the new filter
			if((coefficientsDirty) && (crossfadeLevel >= 1.0f))
			{
				// The current coefficients and history must be copied before computeCoefficients
				// overwrites and clears them.
				for(int iii=0; iii<feedforwardCoeffs.length; iii++)
				{
				    for(int jjj=0; jjj<feedforwardCoeffs[iii].length; jjj++)
				    {
				        savedFeedforwardCoeffs[iii][jjj] = feedforwardCoeffs[iii][jjj];
				        savedFeedbackCoeffs[iii][jjj] = feedbackCoeffs[iii][jjj];
				    }
				}
				for(int iii = 0; iii < 4; iii++) // Save current filter history
				{
					for(int jjj = 0; jjj < 2; jjj++)
					{
						savedInputHistory[iii][jjj]=inputHistory[iii][jjj];
						savedOutputHistory[iii][jjj]=outputHistory[iii][jjj];
						savedSideInputHistory[iii][jjj]=sideInputHistory[iii][jjj];
						savedSideOutputHistory[iii][jjj]=sideOutputHistory[iii][jjj];
						inputHistory[iii][jjj]=0.0; // refresh dirty filter
						outputHistory[iii][jjj]=0.0;
						sideInputHistory[iii][jjj]=0.0;
						sideOutputHistory[iii][jjj]=0.0;
					}
				}		

				computeCoefficients(sampleFrequency,frequencyAutomationValue,secondFrequencyAutomationValue); // automation values at the current sample
				
				coefficientsDirty = false;
				// Combined with the decrement below on the same frame, the fade starts at 1 - 2/fs
				// and reaches 0 after about sampleFrequency frames, roughly one second. At 44100
				// Hz that is about 44100 frames.
				crossfadeLevel = 1.0f - (1.0f / (sampleFrequency * 1.0f));
			}
			
			if(crossfadeLevel < 1.0f)
			{
				crossfadeLevel -= (1.0f / (sampleFrequency * 1.0f));
			}
			// At the end of the fade, return to the idle state so later changes can start a new
			// crossfade.
			if(crossfadeLevel <= 0.0f) // too small to do precise fading
			{
				crossfadeLevel = 1.0f;
			}
			
			// All four sections run during a crossfade, so the saved filter keeps its own count
			for(int j = 0; j < (crossfadeLevel < 1.0f ? 4 : order / 2); j++)
			{
				double signalIn = 0.0;
	
				if(j == 0)
				{
					signalIn = (double)samples[i];
				}
				else
				{
					// Cascade: section j takes the newest output of section j-1.
					signalIn = outputHistory[j - 1][1];
				}
				
				product = feedforwardCoeffs[j][0] * signalIn + feedforwardCoeffs[j][1] * inputHistory[j][1]
						+ feedforwardCoeffs[j][2] * inputHistory[j][0]
						- feedbackCoeffs[j][1] * outputHistory[j][1]
						- feedbackCoeffs[j][2] * outputHistory[j][0];
	
				inputHistory[j][0] = inputHistory[j][1];
				inputHistory[j][1] = signalIn;		
				outputHistory[j][0] = outputHistory[j][1];
				outputHistory[j][1] = product;

				// run the old filter as well if in transition range
				if((crossfadeLevel < 1.0f) && (crossfadeLevel > 0.0f))
				{	
					if(j == 0)
					{
						signalIn = (double)samples[i];
					}
					else
					{
						signalIn = savedOutputHistory[j - 1][1];
					}

					savedProduct = savedFeedforwardCoeffs[j][0] * signalIn + savedFeedforwardCoeffs[j][1] * savedInputHistory[j][1]
							+ savedFeedforwardCoeffs[j][2] * savedInputHistory[j][0]
							- savedFeedbackCoeffs[j][1] * savedOutputHistory[j][1]
							- savedFeedbackCoeffs[j][2] * savedOutputHistory[j][0];
		
					savedInputHistory[j][0] = savedInputHistory[j][1];
					savedInputHistory[j][1] = signalIn;		
					savedOutputHistory[j][0] = savedOutputHistory[j][1];
					savedOutputHistory[j][1] = savedProduct;
				}
				////////////////////////////////////////////////////////////////////////////////
				// repeat for side channel if there is one
				////////////////////////////////////////////////////////////////////////////////
				if(channels > 1)
				{
					if(j == 0)
					{
						// With more than one channel, only samples[i] and samples[i+1] are
						// filtered. The second one uses its own history arrays.
						signalIn = (double)samples[i + 1];
					}
					else
					{
						signalIn = sideOutputHistory[j - 1][1];
					}
					
					sideProduct = feedforwardCoeffs[j][0] * signalIn + feedforwardCoeffs[j][1] * sideInputHistory[j][1]
							+ feedforwardCoeffs[j][2] * sideInputHistory[j][0]
							- feedbackCoeffs[j][1] * sideOutputHistory[j][1]
							- feedbackCoeffs[j][2] * sideOutputHistory[j][0];
	
					sideInputHistory[j][0]  = sideInputHistory[j][1];
					sideInputHistory[j][1]  = signalIn;		
					sideOutputHistory[j][0] = sideOutputHistory[j][1];
					sideOutputHistory[j][1] = sideProduct;
					
					if((crossfadeLevel < 1.0f) && (crossfadeLevel > 0.0f))
					{	
						if(j == 0)
						{
							signalIn = (double)samples[i + 1];
						}
						else
						{
							signalIn = savedSideOutputHistory[j - 1][1];
						}

						savedSideProduct = savedFeedforwardCoeffs[j][0] * signalIn + savedFeedforwardCoeffs[j][1] * savedSideInputHistory[j][1]
								+ savedFeedforwardCoeffs[j][2] * savedSideInputHistory[j][0]
								- savedFeedbackCoeffs[j][1] * savedSideOutputHistory[j][1]
								- savedFeedbackCoeffs[j][2] * savedSideOutputHistory[j][0];
			
						savedSideInputHistory[j][0] = savedSideInputHistory[j][1];
						savedSideInputHistory[j][1] = signalIn;		
						savedSideOutputHistory[j][0] = savedSideOutputHistory[j][1];
						savedSideOutputHistory[j][1] = savedSideProduct;
					}
				}
			}
			// compute crossfaded version of new and old filter values if we are in crossfade mode
			if((crossfadeLevel < 1.0f) && (crossfadeLevel > 0.0f))
			{
				// The old output is weighted by the level and the new one by its complement. For
				// example, at level 0.25 the output is 0.25*old + 0.75*new.
				product = (crossfadeLevel * savedProduct) + ((1.0f - crossfadeLevel) * product);
				if(channels > 1) sideProduct = (crossfadeLevel * savedSideProduct) + ((1.0f - crossfadeLevel) * sideProduct);
			}
	
			// channelSelect 0 writes both channels, 1 only the first and 2 only the second. Mono
			// input always writes.
			if((channels < 2) || (channelSelect == 0) || (channelSelect == 1))
			{
				if(currentTime < rangeStartTime) // outside bounds
				{
					// do nothing
				}
				else if(currentTime < (rangeStartTime + 0.05)) // 50 ms ramp -- take full 50 ms of audio for the ramp
				{
					double weight = (double)(currentTime - rangeStartTime) / 0.05;
				
					// Clamp to the int range before the cast so a filter overshoot saturates
					// instead of wrapping.
					samples[i]=(int)(Math.min((Math.max((1-weight)*samples[i] + weight*product,Integer.MIN_VALUE)),Integer.MAX_VALUE));
				}
				else if((currentTime < (rangeEndTime - 0.05)) || (rangeEndTime < 0.0))
				{
					samples[i]=(int)(Math.min((Math.max(product,Integer.MIN_VALUE)),Integer.MAX_VALUE));
				}
				else if(currentTime < rangeEndTime) // inside bounds
				{
					// The weight falls to 0 at rangeEndTime, fading back to the dry signal over
					// the last 50 ms. After the end, the samples are left dry.
					double weight = (double)(rangeEndTime - currentTime) / 0.05;
				
					samples[i]=(int)(Math.min((Math.max((1-weight)*samples[i] + weight*product,Integer.MIN_VALUE)),Integer.MAX_VALUE));
				}
					
			}

			if(channels > 1 && (channelSelect == 0 || channelSelect == 2))
			{
				if(currentTime < rangeStartTime) // outside bounds
				{
					// do nothing
				}
				else if(currentTime < (rangeStartTime + 0.05)) // 50 ms ramp
				{
					double weight = (double)(currentTime - rangeStartTime) / 0.05;
					
					samples[i + 1]=(int)(Math.min((Math.max((1 - weight)*samples[i + 1] + weight*sideProduct,Integer.MIN_VALUE)),Integer.MAX_VALUE));
				}
				else if((currentTime < (rangeEndTime - 0.05)) || (rangeEndTime < 0.0))
				{
					samples[i + 1]=(int)(Math.min((Math.max(sideProduct,Integer.MIN_VALUE)),Integer.MAX_VALUE));
				}
				else if(currentTime < rangeEndTime) // inside bounds
				{
					double weight = (double)(rangeEndTime - currentTime) / 0.05;
					
					samples[i + 1]=(int)(Math.min((Math.max((1 - weight)*samples[i + 1] + weight*sideProduct,Integer.MIN_VALUE)),Integer.MAX_VALUE));
				}
			}
		}
		return (true);	
	}
}
