/*
 * Removes a DC offset from interleaved 32-bit integer audio with one or two channels, inside a
 * selected time range. apply estimates each channel's mean over a sliding window whose length
 * comes from the second offset in milliseconds. It adds the negated mean to every sample, moving
 * toward it at a rate set by the first offset in milliseconds. Both offsets can be shifted frame
 * by frame through their automation curves. startPlay discards the history buffers and smoothed
 * offsets so the next apply starts afresh, while the setters, writeObject and readObject keep the
 * user offsets and the last applied values in step.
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

public class DCRemoval extends Undo implements AutomationOwnerInterface, EffectInterface
{
    /**
     * The first offset is a slew time in milliseconds kept within 0..200, where 0 turns slewing
     * off; the second is the averaging window in milliseconds kept within 10..110.
     */
    float firstOffset=25;
    float secondOffset=10;
    /**
     * Each automation value is added to its offset per frame, and the sum is clamped again to the
     * offset's range.
     */
    private Automation firstAutomation;
    private Automation secondAutomation;

    /**
     * The current correction added to each channel, in normalized units where full scale is 1.
     */
    private transient float smoothedFirst=1.0f;
    private transient float smoothedSecond=1.0f;

    /**
     * Per-channel ring buffers: the input array keeps a sample when it is zero or positive and 0
     * otherwise, and the offset array keeps it when negative and 0 otherwise; both are sized for
     * the 110 ms maximum window.
     */
    private transient float [] inputHistory1=null;
    private transient float [] offsetHistory1=null;
    private transient float [] inputHistory2=null;
    private transient float [] offsetHistory2=null;
    // running averages of the positive and negative parts over the remembered window
    private transient float sumPositive1=0;
    private transient float sumNegative1=0;
    private transient float sumPositive2=0;
    private transient float sumNegative2=0;
    /**
     * Both channels share these indices, which advance once per frame after both channels are
     * processed.
     */
    private transient int writeIndex=0;
    private transient int readIndex=0;
    private transient boolean windowFilled=false;

    /**
     * The last offsets committed through a setter or loaded by readObject, used to detect real
     * changes before firing an undo event.
     */
    private transient float appliedFirst;
    private transient float appliedSecond;

    private transient String language;
    transient Translator localizedStrings;


    /**
     * An out-of-range value only prints a message; it is then clamped, so 250 becomes 200 and -5
     * becomes 0.
     */
    public final void setFirstOffset(float firstAmplitude,boolean withUndo)
    {
        if(firstAmplitude<0 || firstAmplitude>200)
        {
            String errorMessage=new LongArrayStringDecoder(new long[]{2697030774402103610L,5891918781026535927L,3264894015178254308L,-6575102880661628824L,-6520103172262307039L,-4667500367531058061L,-4137850484122822666L}).toString();
            System.out.println(errorMessage);
        }
        float newFirstAmplitude=Math.max(0,Math.min(200,firstAmplitude));
        // A change is recorded only when it differs from the last applied value; repeating the
        // same value fires no undo event.
        if(newFirstAmplitude!=appliedFirst && withUndo)
        {
            // While the undo event fires, firstOffset briefly holds the previously applied value
            // before the new one is stored.
            firstOffset=appliedFirst;
            fireUndoEvent(new UndoEvent(this,localizedStrings.translate(new LongArrayStringDecoder(new long[]{8103211558372124324L,7600504567170155777L,-3864371002562612470L,-3863089293965171866L}).toString())));
            appliedFirst=newFirstAmplitude;
        }
        // Without undo the offset changes but appliedFirst does not, so a later undoable change
        // compares against the older committed value.
        firstOffset=newFirstAmplitude;
    }

    public final void setSecondOffset(float secondAmplitude,boolean withUndo)
    {
        if(secondAmplitude<10 || secondAmplitude>110)
        {
            String errorMessage=new LongArrayStringDecoder(new long[]{-4480243818525810207L,5482694968648469285L,-3338988184442650324L,73289574461354054L,-8865381440488127813L,8045801847763913861L,8737761493773885863L}).toString();
            System.out.println(errorMessage);
        }
        // Clamped to 10..110 ms, the same bounds apply uses for the window length.
        float newSecondAmplitude=Math.max(10,Math.min(110,secondAmplitude));
        if(newSecondAmplitude!=appliedSecond && withUndo)
        {
            secondOffset=appliedSecond;
            fireUndoEvent(new UndoEvent(this,localizedStrings.translate(new LongArrayStringDecoder(new long[]{-1209783323402981719L,12590806834012507L,5722540326808645903L,-5638565050961979288L,1216306123044794443L}).toString())));
            appliedSecond=newSecondAmplitude;
        }
        secondOffset=newSecondAmplitude;
    }

    public DCRemoval()
    {
        // The applied values start equal to the field defaults of 25 and 10 so the first setter
        // call has something to compare against.
        appliedFirst=firstOffset;
        appliedSecond=secondOffset;
        language=new LongArrayStringDecoder(new long[]{-6481627138822383546L,-4387448050672060813L}).toString();
        localizedStrings=new Translator();
        localizedStrings.load(new LongArrayStringDecoder(new long[]{-770874275514690174L,-4624963327124379441L,-6796791961644307162L}).toString(), language);

        firstAutomation=new Automation();
        firstAutomation.setTitle(localizedStrings.translate(new LongArrayStringDecoder(new long[]{-3249869518065985346L,6814623262576509612L,1026665672328038274L,-6434312640851106249L}).toString()) );
        // The range of ±200 lets automation move the first offset from any point in its 0..200
        // range to either end before apply clamps it.
        firstAutomation.setMinimum(-200);
        firstAutomation.setMaximum(200);
        firstAutomation.setDisplayLabel("ms");
        firstAutomation.setDisplayDecimals(0);
        secondAutomation=new Automation();
        secondAutomation.setTitle(localizedStrings.translate(new LongArrayStringDecoder(new long[]{2481894576341363886L,7665782754705552147L,6600949421411974082L,-1835228091688744089L}).toString()) );
        secondAutomation.setMinimum(-110);
        secondAutomation.setMaximum(110);
        secondAutomation.setDisplayLabel("ms");
        secondAutomation.setDisplayDecimals(0);
    }

    public boolean allowsSideChaining()
    {
        return false;
    }

    public boolean writeObject(WriteInterface theWriteInterface)
    {
        try
        {
            // A leading version number lets readObject decide which fields follow.
            theWriteInterface.writeFloat(9);
            theWriteInterface.writeFloat(firstOffset);
            theWriteInterface.writeFloat(secondOffset);
            if(!firstAutomation.save(theWriteInterface))
            {
                return false;
            }
            if(!secondAutomation.save(theWriteInterface))
            {
                return false;
            }
            return true;
        }
        catch(IOException ex)
        {
            String errorMessage=new LongArrayStringDecoder(new long[]{-992880803715178868L,5867723043262947393L,7558320789075932590L,-1044112563114734008L,6067013057766562584L,3779888038222706966L}).toString()+ex;
            System.out.println(errorMessage);
            return false;
        }
    }

    public boolean readObject(ReadInterface theReadInterface)
    {
        try
        {
            float ver=theReadInterface.readFloat();
            firstOffset=theReadInterface.readFloat();
            secondOffset=theReadInterface.readFloat();
            // Streams whose version is 5 or lower hold only the two offsets, so the automations
            // keep their constructed state.
            if(ver>5)
            {
                if(!firstAutomation.read(theReadInterface))
                {
                    return false;
                }
                if(!secondAutomation.read(theReadInterface))
                {
                    return false;
                }
            }
        }
        catch(IOException ex)
        {
            String errorMessage=new LongArrayStringDecoder(new long[]{-2614003442578842363L,670053581804778859L,2289438693747604154L,-2912322857700424032L,-1336633199028559610L,1365861795959570829L}).toString()+ex;
            System.out.println(errorMessage);
            return false;
        }
        // Reached only after a full successful read; an early false return leaves the applied
        // values unchanged.
        appliedFirst=firstOffset;
        appliedSecond=secondOffset;
        return true;
    }


    public boolean hasData()
    {
        return false;
    }

    public void setLanguage(String language)
    {
        this.language=language;
        // Reloads the translator so later undo titles use the new language.
        localizedStrings.load(new LongArrayStringDecoder(new long[]{-8629041945563752725L,4906183374636757023L,-7308267800587826760L}).toString(),language);
    }

    public int getNumAutomations()
    {
        return 2;
    }

    public Automation getAutomation(int number)
    {
        switch (number)
        {
            case 0:
                return firstAutomation;
            case 1:
                return secondAutomation;
        }
        // Only indices 0 and 1 exist, matching getNumAutomations; any other index yields null.
        return null;
    }

    public boolean startPlay()
    {
        // Clearing the histories makes the next apply reallocate them at the sampling rate then in
        // use and restart the running sums from zero.
        smoothedFirst=0;
        smoothedSecond=0;

        inputHistory1=null;
        offsetHistory1=null;
        inputHistory2=null;
        offsetHistory2=null;
        return true;
    }

    public void stopPlay()
    {
    }

    public boolean apply(int data[], int sideChainData[], int channels, int stereomode, float samplingrate, double starttime, double earlyselectionpointtime, double lateselectionpointtime)
    {
        // Time step per interleaved array element, so a stereo frame advances t by two steps,
        // which is one sample period.
        double dt=1.0/(samplingrate*channels);

        // Blocks that end before the selection starts, or start after it ends, are left untouched;
        // a negative selection point means no bound on that side.
        if(earlyselectionpointtime>=0)
        {
            if(starttime+data.length*dt<earlyselectionpointtime)
            {
                return true; // get out
            }
        }
        if(lateselectionpointtime>=0)
        {
            if(starttime>lateselectionpointtime)
            {
                return true; // get out
            }
        }

        double t=starttime;

        float automationValue=0;
        if(firstAutomation.getIsActive())
        {
            automationValue=firstAutomation.getValueAt(t);
        }
        float automationValue2=0;
        if(secondAutomation.getIsActive())
        {
            automationValue2=secondAutomation.getValueAt(t);
        }

        // The buffers are sized for the largest window, for example 44100 Hz times 110 ms gives
        // 4851 slots, so the automated window never outgrows them.
        int maxRememberedDCSamples=Math.max(2,(int)(samplingrate*110*0.001f));
        // Buffers are built on the first call after construction or startPlay; the indices and
        // sums are reset with them.
        if(offsetHistory1==null || offsetHistory2==null || inputHistory1==null || inputHistory2==null)
        {
            inputHistory1=new float [maxRememberedDCSamples];
            offsetHistory1=new float [maxRememberedDCSamples];
            inputHistory2=new float [maxRememberedDCSamples];
            offsetHistory2=new float [maxRememberedDCSamples];
            writeIndex=0;
            readIndex=0;
            windowFilled=false;
            sumPositive1=0;
            sumNegative1=0;
            sumPositive2=0;
            sumNegative2=0;
        }
        float automatedSecondOffset=Math.min(110,Math.max(10,secondOffset+automationValue2));
        // Window length in frames, for example 44100 Hz times 10 ms gives 441.
        int rememberedDCSamples=Math.max(2,(int)(samplingrate*automatedSecondOffset*0.001f));

        float newSample=0;
        float newSample2=0;
        float fallRate;
        float automatedFirstOffset=Math.min(200,Math.max(0,firstOffset+automationValue));
        if(automatedFirstOffset>0)
        {
            // Largest change of the correction per frame, so that a step of 0.89 full scale is
            // covered in the slew time; for example 25 ms at 44100 Hz gives 0.89/1102.5, about
            // 0.00081 per frame.
            fallRate=(float)(0.89/(automatedFirstOffset*samplingrate*0.001f));
        }
        else
        {
            // This value is computed for a zero slew time but not used, since the correction then
            // follows the estimate directly.
            fallRate=(float)(0.89/(samplingrate*0.001f));
        }
        for(int i=0;i<data.length;i+=channels)
        {
            // Automation and both derived values are read again for every frame, so curves take
            // effect inside the block.
            t=starttime+(i)*dt;
            automationValue=0;
            if(firstAutomation.getIsActive())
            {
                automationValue=firstAutomation.getValueAt(t);
            }
            automationValue2=0;
            if(secondAutomation.getIsActive())
            {
                automationValue2=secondAutomation.getValueAt(t);
            }
            automatedFirstOffset=Math.min(200,Math.max(0,firstOffset+automationValue));

            if(automatedFirstOffset>0)
            {
                fallRate=(float)(0.89/(automatedFirstOffset*samplingrate*0.001f));
            }
            else
            {
                fallRate=(float)(0.89/(samplingrate*0.001f));
            }

            automatedSecondOffset=Math.min(110,Math.max(10,secondOffset+automationValue2));
            rememberedDCSamples=Math.max(2,(int)(samplingrate*automatedSecondOffset*0.001f));

            // Scales the 32-bit sample to roughly -1..1.
            newSample=data[i]*(1/2147483648.0f);
            if(channels>1)
            {
                newSample2=data[i+1]*(1/2147483648.0f);
            }

            if(rememberedDCSamples>0)
            {
                if(newSample>=0)
                {
                    inputHistory1[writeIndex]=newSample;
                    // Each sample enters the sum already divided by the window length, so the sum
                    // itself approximates the mean of the positive parts.
                    sumPositive1+=newSample/rememberedDCSamples;
                    if(windowFilled)
                    {
                        // Once the window is full, the oldest sample leaves its sum as the new one
                        // enters; the other array's slot at readIndex holds zero.
                        sumPositive1-=inputHistory1[readIndex]/rememberedDCSamples;
                        sumNegative1-=offsetHistory1[readIndex]/rememberedDCSamples;
                    }
                    offsetHistory1[writeIndex]=0;
                }
                else
                {
                    inputHistory1[writeIndex]=0;
                    offsetHistory1[writeIndex]=newSample;
                    sumNegative1+=newSample/rememberedDCSamples;
                    if(windowFilled)
                    {
                        sumNegative1-=offsetHistory1[readIndex]/rememberedDCSamples;
                        sumPositive1-=inputHistory1[readIndex]/rememberedDCSamples;
                    }
                }
            }
            // The positive and negative sums together give the window mean, and its negation is
            // the correction that cancels it.
            float newOffset=-(sumPositive1+sumNegative1);
            // With a nonzero slew time the correction moves toward the estimate by at most
            // fallRate per frame and stops exactly on it without overshoot.
            if(automatedFirstOffset>0)
            {
                if(newOffset<smoothedFirst)
                {
                    smoothedFirst=Math.max(newOffset,smoothedFirst-fallRate);
                }
                else if(newOffset>smoothedFirst)
                {
                    smoothedFirst=Math.min(newOffset,smoothedFirst+fallRate);
                }
            }
            else
            {
                smoothedFirst=newOffset;
            }
            // Frames before the selection are not written back, but this holds the correction at 1
            // there, so the slew inside the selection starts from 1.
            if(t<earlyselectionpointtime)
            {
                smoothedFirst=1; // force to 1
            }
            newSample=newSample+smoothedFirst;
            // The second channel repeats the first channel's windowing and smoothing with its own
            // arrays and sums, using the first channel's slew rate.
            if(channels>1)
            {
                if(rememberedDCSamples>0)
                {
                    if(newSample2>=0)
                    {
                        inputHistory2[writeIndex]=newSample2;
                        sumPositive2+=newSample2/rememberedDCSamples;
                        if(windowFilled)
                        {
                            sumPositive2-=inputHistory2[readIndex]/rememberedDCSamples;
                            sumNegative2-=offsetHistory2[readIndex]/rememberedDCSamples;
                        }
                        offsetHistory2[writeIndex]=0;
                    }
                    else
                    {
                        inputHistory2[writeIndex]=0;
                        offsetHistory2[writeIndex]=newSample2;
                        sumNegative2+=newSample2/rememberedDCSamples;
                        if(windowFilled)
                        {
                            sumNegative2-=offsetHistory2[readIndex]/rememberedDCSamples;
                            sumPositive2-=inputHistory2[readIndex]/rememberedDCSamples;
                        }
                    }
                }
                newOffset=-(sumPositive2+sumNegative2);
                if(automatedFirstOffset>0)
                {
                    if(newOffset<smoothedSecond)
                    {
                        smoothedSecond=Math.max(newOffset,smoothedSecond-fallRate);
                    }
                    else if(newOffset>smoothedSecond)
                    {
                        smoothedSecond=Math.min(newOffset,smoothedSecond+fallRate);
                    }
                }
                else
                {
                    smoothedSecond=newOffset;
                }
                if(t<earlyselectionpointtime)
                {
                    smoothedSecond=1; // force to 1
                }

                newSample2=newSample2+smoothedSecond;
            }
            // Trace for a window of 3: frames 0 and 1 fill slots 0 and 1, and windowFilled turns
            // true as writeIndex reaches 2. From frame 2 on, readIndex stays one slot ahead of
            // writeIndex, so the slot just written is never the one subtracted.
            if(rememberedDCSamples>0)
            {
                if(windowFilled)
                {
                    readIndex++;
                    if(readIndex>=rememberedDCSamples)
                    {
                        readIndex=0;
                    }
                }
                writeIndex++;
                if(writeIndex==rememberedDCSamples-1)
                {
                    windowFilled=true;
                }
                // Wrapping with greater-or-equal also covers an automated window that has just
                // shrunk below the current index.
                if(writeIndex>=rememberedDCSamples)
                {
                    writeIndex=0;
                }
            }
            // The first channel is written for mono input or stereo modes 0 and 1; mode 2 leaves
            // it as it is.
            if(channels<2 || stereomode==0 || stereomode==1)
            {
                if(t<earlyselectionpointtime)
                { // samples before the selection stay untouched
                }
                else
                {
                    // A 50 ms crossfade at each end of the selection: 10 ms after its start the
                    // position is 0.2, giving 80% original and 20% processed.
                    double zerozoneWidth=0.05;
                    double crossFaderSpeed=1.0/zerozoneWidth;
                    double crossFaderPosition3ToModified=0;
                    if(t<earlyselectionpointtime+zerozoneWidth)
                    {
                        crossFaderPosition3ToModified=crossFaderSpeed*(t-earlyselectionpointtime);
                        data[i]=(int)Math.min(Math.max((1.0-crossFaderPosition3ToModified)*data[i]+crossFaderPosition3ToModified*newSample*2147483647,-2147483648.0),2147483647.0);
                    }
                    else if(t<lateselectionpointtime-zerozoneWidth || lateselectionpointtime<0)
                    {
                        // A negative late point means the selection is open-ended, so every frame
                        // after the fade-in gets the full correction.
                        data[i]=(int)Math.min(Math.max((newSample*2147483647),-2147483648.0f),2147483647.0f);
                    }
                    else if(t<lateselectionpointtime)
                    {
                        // The fade-out mirrors the fade-in, dropping to 0 at the late point;
                        // frames after it match no branch and stay unchanged.
                        crossFaderPosition3ToModified=crossFaderSpeed*(lateselectionpointtime-t);
                        data[i]=(int)Math.min(Math.max((1.0-crossFaderPosition3ToModified)*data[i]+crossFaderPosition3ToModified*newSample*2147483647,-2147483648.0),2147483647.0);
                    }
                }
            }
            // The second channel is written in stereo modes 0 and 2, with the same crossfade and
            // clamping to the 32-bit range.
            if(channels>1)
            {
                if(stereomode==0 || stereomode==2)
                {
                    if(t<earlyselectionpointtime)
                    { // samples before the selection stay untouched
                    }
                    else
                    {
                        double zerozoneWidth=0.05;
                        double crossFaderSpeed=1.0/zerozoneWidth;
                        double crossFaderPosition4ToModified=0;
                        if(t<earlyselectionpointtime+zerozoneWidth)
                        {
                            crossFaderPosition4ToModified=crossFaderSpeed*(t-earlyselectionpointtime);
                            data[i+1]=(int)Math.min(Math.max((1.0-crossFaderPosition4ToModified)*data[i+1]+crossFaderPosition4ToModified*newSample2*2147483647,-2147483648.0),2147483647.0);
                        }
                        else if(t<lateselectionpointtime-zerozoneWidth || lateselectionpointtime<0)
                        {
                            data[i+1]=(int)Math.min(Math.max((newSample2*2147483647),-2147483648.0f),2147483647.0f);
                        }
                        else if(t<lateselectionpointtime)
                        {
                            crossFaderPosition4ToModified=crossFaderSpeed*(lateselectionpointtime-t);
                            data[i+1]=(int)Math.min(Math.max((1.0-crossFaderPosition4ToModified)*data[i+1]+crossFaderPosition4ToModified*newSample2*2147483647,-2147483648.0),2147483647.0);
                        }
                    }
                }
            }
        }
        // The result is always true; blocks outside the selection return early without changing
        // data.
        return true;
    }


}
