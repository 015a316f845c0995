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
* Three-band compressor effect.
*/
public class Compressor extends Undo 
    implements AutomationOwnerInterface, EffectInterface
{
    float crossoverLow;
    float crossoverHigh;
    boolean linearPhase = false;
    boolean parallel = false;
    private float [][] thresholds;
    private float [][] ratios;
    private float [][] widths;
    private boolean [][] enableds;
    private int [] numbers;
    private float [] attack;
    private float [] release;
    private float [] gain;
    private float [] makeup;
    private float [] mix;
    private float [] lookahead;
    boolean linked;
    boolean mono;
    private int [] detectors;
    private float [] avgTimes;
    private Automation [] automations0;
    private Automation [] automations1;
    private Automation [] automations2;
    private Automation [] automations3;
    private Automation automations4;
    private Automation automations5;
    public static final byte [] attackIndexes = {0, 1, 2};
    public static final byte [] releaseIndexes = {3, 4, 5};
    public static final byte [] gainIndexes = {6, 7, 8};
    public static final byte [] makeupIndexes = {9, 10, 11};
    private transient int firLength;
    private transient float [] lowFirCoeffs;
    private transient float [] midFirCoeffs;
    private transient float [] highFirCoeffs;
    private transient int windowLength;
    private transient double [][][] feedforwardCoeffs;
    private transient double [][][] feedbackCoeffs;
    private transient double [][][] prevFeedforwardCoeffs;
    private transient double [][][] prevFeedbackCoeffs;
    private transient double [][][] inputSamples1;
    private transient double [][][] outputSamples1;
    private transient double [][][] inputSamples2;
    private transient double [][][] outputSamples2;
    private transient double [][][] prevInputSamples1;
    private transient double [][][] prevOutputSamples1;
    private transient double [][][] prevInputSamples2;
    private transient double [][][] prevOutputSamples2;
    private transient float [] window;
    transient boolean filtersReady;
    private transient float [] gainState1;
    private transient float [] gainState2;
    private transient float [] axValue1;
    private transient float [] axValue2;
    private transient float [] rmsValue1;
    private transient float [] rmsValue2;
    private transient float [] gainValue;
    private transient float [] makeupValue;
    private transient float [][] avgSamples1;
    private transient float [][] avgSamples2;
    private transient float [] avgSum1;
    private transient float [] avgSum2;
    private transient int [] writeIndex;
    private transient int [] readIndex;
    private transient boolean [] windowFull;
    private transient int [] sustainCounters;
    private transient float [] attackConsts;
    private transient float [] releaseConsts;
    private transient IntRingBuffer intInputBuffer;
    private transient FloatRingBuffer floatOutputBuffer0;
    private transient FloatRingBuffer floatOutputBuffer1;
    private transient FloatRingBuffer floatOutputBuffer2;
    private transient int [] inputBlockIndex;
    private transient int [] delayCounter;
    private transient float [][] origThresholds;
    private transient float [][] origRatios;
    private transient float [][] origWidths;
    private transient float [] origAttack;
    private transient float [] origRelease;
    private transient float [] origGain;
    private transient float [] origMakeup;
    private transient float [] origMix;
    private transient float [] origLookahead;
    private transient float [] origAvgTimes;
    private transient float origCrossoverLow;
    private transient float origCrossoverHigh;
    private transient float prevCrossoverLow;
    private transient float prevCrossoverHigh;
    private boolean crossoverIsChanging;
    private float crossoverChangeLevel;
    private static final double LN_TEN20 = Math.log (10.0) / 20.0;
    private transient String lang;
    transient Translator localizer;

    public Compressor ()
    {
        super ();
        int i, j, k;

        thresholds = new float [3][20];
        ratios = new float [3][20];
        widths = new float [3][20];
        enableds = new boolean [3][20];
        numbers = new int [3];
        attack = new float [3];
        release = new float [3];
        gain = new float [3];
        makeup = new float [3];
        mix = new float [3];
        lookahead = new float [3];
        detectors = new int [3];
        avgTimes = new float [3];
        // Default band: two points at −50 and 0 dB with ratio and width 1. Only the upper point is
        // enabled.
        for (i = 0; i < 3; i++)
        {
            numbers [i] = 2;
            ratios [i][0] = 1;
            ratios [i][1] = 1;
            widths [i][0] = 1;
            widths [i][1] = 1;
            thresholds [i][0] = -50;
            thresholds [i][1] = 0;
            enableds [i][0] = false;
            enableds [i][1] = true;
            attack [i] = 50;
            release [i] = 50;
            makeup [i] = 0;
            gain [i] = 0;
            mix [i] = 0.5f;
            lookahead [i] = 0;
            detectors [i] = 0;
            avgTimes [i] = 0;
        }
        firLength = 0;
        lowFirCoeffs = null;
        midFirCoeffs = null;
        highFirCoeffs = null;
        windowLength = 0;
        window = null;
        filtersReady = false;
        linked = false;
        mono = false;
        // Gain states start at 1 (no gain change), and linear gains start at 1 (0 dB).
        gainState1 = new float [3];
        gainState2 = new float [3];
        axValue1 = new float [3];
        axValue2 = new float [3];
        rmsValue1 = new float [3];
        rmsValue2 = new float [3];
        gainValue = new float [3];
        makeupValue = new float [3];
        avgSamples1 = null;
        avgSamples2 = null;
        writeIndex = new int [3];
        readIndex = new int [3];
        windowFull = new boolean [3];
        avgSum1 = new float [3];
        avgSum2 = new float [3];
        sustainCounters = new int [3];
        attackConsts = new float [3];
        releaseConsts = new float [3];
        inputBlockIndex = new int [3];
        delayCounter = new int [3];
        for (i = 0; i < 3; i++)
        {
            gainState1 [i] = 1;
            gainState2 [i] = 1;
            axValue1 [i] = 0;
            axValue2 [i] = 0;
            rmsValue1 [i] = 0;
            rmsValue2 [i] = 0;
            gainValue [i] = 1;
            makeupValue [i] = 1;
            writeIndex [i] = 0;
            readIndex [i] = 0;
            windowFull [i] = false;
            avgSum1 [i] = 0;
            avgSum2 [i] = 0;
            sustainCounters [i] = 0;
            inputBlockIndex [i] = 0;
            delayCounter [i] = 0;
        }
        crossoverLow = 300;
        crossoverHigh = 1500;
        feedforwardCoeffs = new double [3][2][5];
        feedbackCoeffs = new double [3][2][5];
        prevFeedforwardCoeffs = new double [3][2][5];
        prevFeedbackCoeffs = new double [3][2][5];
        inputSamples1 = new double [3][2][4];
        outputSamples1 = new double [3][2][4];
        inputSamples2 = new double [3][2][4];
        outputSamples2 = new double [3][2][4];
        prevInputSamples1 = new double [3][2][4];
        prevOutputSamples1 = new double [3][2][4];
        prevInputSamples2 = new double [3][2][4];
        prevOutputSamples2 = new double [3][2][4];
        for (i = 0; i < 3; i++)
        {
            for (j = 0; j < 2; j++)
            {
                for (k = 0; k < 4; k++)
                {
                    inputSamples1 [i][j][k] = 0;
                    outputSamples1 [i][j][k] = 0;
                    inputSamples2 [i][j][k] = 0;
                    outputSamples2 [i][j][k] = 0;
                    prevInputSamples1 [i][j][k] = 0;
                    prevOutputSamples1 [i][j][k] = 0;
                    prevInputSamples2 [i][j][k] = 0;
                    prevOutputSamples2 [i][j][k] = 0;
                }
            }
        }
        intInputBuffer = new IntRingBuffer ();
        floatOutputBuffer0 = new FloatRingBuffer ();
        floatOutputBuffer1 = new FloatRingBuffer ();
        floatOutputBuffer2 = new FloatRingBuffer ();
        origThresholds = new float [3][20];
        origRatios = new float [3][20];
        origWidths = new float [3][20];
        origAttack = new float [3];
        origRelease = new float [3];
        origGain = new float [3];
        origMakeup = new float [3];
        origMix = new float [3];
        origLookahead = new float [3];
        origAvgTimes = new float [3];
        // The orig arrays mirror the settings and are the reference for deciding whether an edit
        // is new.
        for (i = 0; i < 3; i++)
        {
            for (j = 0; j < 20; j++)
            {
                origThresholds [i][j] = thresholds [i][j];
                origRatios [i][j] = ratios [i][j];
                origWidths [i][j] = widths [i][j];
            }
            origAttack [i] = attack [i];
            origRelease [i] = release [i];
            origGain [i] = gain [i];
            origMakeup [i] = makeup [i];
            origMix [i] = mix [i];
            origLookahead [i] = lookahead [i];
            origAvgTimes [i] = avgTimes [i];
        }
        origCrossoverLow = crossoverLow;
        origCrossoverHigh = crossoverHigh;
        prevCrossoverLow = 0;
        prevCrossoverHigh = 0;
        crossoverIsChanging = false;
        crossoverChangeLevel = 1;

        long [] langStr = { -6481627138822383546L, -4387448050672060813L };
        lang = new LongArrayStringDecoder (langStr).toString ();
        localizer = new Translator ();
        long [] oStr = {
            -5644816204135273361L, 266859295100365476L, -5733337212210525118L
        };
        localizer.load (new LongArrayStringDecoder (oStr).toString (), lang);

        automations0 = new Automation [3];
        automations1 = new Automation [3];
        automations2 = new Automation [3];
        automations3 = new Automation [3];
        for (i = 0; i < 3; i++)
        {
            long [] attackStr = {
                3609999892044138360L, -3919458339707745968L, -4337727171443149124L,
                8293881866197191540L
            };
            automations0 [i] = new Automation ();
            automations0 [i].setTitle (
                localizer.translate (new LongArrayStringDecoder (attackStr).toString ()) + " " + (i + 1));
            automations0 [i].setMinimum (-200);
            automations0 [i].setMaximum (200);
            automations0 [i].setDisplayLabel ("ms");
            automations0 [i].setDisplayDecimals (0);

            long [] releaseStr = {
                -1467134644381838388L, -6076458650393573810L, 5220378404706141249L,
                1836968357691859413L
            };
            automations1 [i] = new Automation ();
            automations1 [i].setTitle (
                localizer.translate (new LongArrayStringDecoder (releaseStr).toString ()) + " " + (i + 1));
            automations1 [i].setMinimum (-2000);
            automations1 [i].setMaximum (2000);
            automations1 [i].setDisplayLabel ("ms");
            automations1 [i].setDisplayDecimals (0);

            long [] gainStr = {
                6831200604677014491L, 6786652637237473925L, -4915355498888814932L,
                -7019196982162800328L
            };
            automations2 [i] = new Automation ();
            automations2 [i].setTitle (
                localizer.translate (new LongArrayStringDecoder (gainStr).toString ()) + " " + (i + 1));
            automations2 [i].setMinimum (-20);
            automations2 [i].setMaximum (20);
            automations2 [i].setDisplayLabel ("dB");
            automations2 [i].setDisplayDecimals (1);

            long [] makeupStr = {
                -1274350931356676168L, 3908669856014126451L, -2821000359415382599L,
                -8540669907752298938L
            };
            automations3 [i] = new Automation ();
            automations3 [i].setTitle (
                localizer.translate (new LongArrayStringDecoder (makeupStr).toString ()) + " " + (i + 1));
            automations3 [i].setMinimum (-20);
            automations3 [i].setMaximum (20);
            automations3 [i].setDisplayLabel ("dB");
            automations3 [i].setDisplayDecimals (1);
        }

        long [] lowStr = {
            -7016863723563602603L, -3758237037674917199L, 6930146647393556118L,
            6460609711405655985L
        };
        automations4 = new Automation ();
        automations4.setTitle (localizer.translate (new LongArrayStringDecoder (lowStr).toString ()));
        automations4.setMinimum (-6000);
        automations4.setMaximum (6000);
        automations4.setDisplayLabel ("Hz");
        automations4.setDisplayDecimals (0);

        long [] highStr = {
            -4503384215846229999L, 3917460387986583796L, -4183088271742485501L,
            -1113696303311531985L
        };
        automations5 = new Automation ();
        automations5.setTitle (localizer.translate (new LongArrayStringDecoder (highStr).toString ()));
        automations5.setMinimum (-10000);
        automations5.setMaximum (10000);
        automations5.setDisplayLabel ("Hz");
        automations5.setDisplayDecimals (0);
    }

    public final void setLinearPhase (boolean state)
    {
        if (linearPhase != state)
        {
            long [] oStr = {
                -3527515053683827389L, 2007328228551218896L, 8500193024639153480L,
                1346182793288467765L
            };
            
            fireUndoEvent (new UndoEvent (this, 
                localizer.translate (new LongArrayStringDecoder (oStr).toString ())));
            linearPhase = state;
            // Changing the filter type forces the filters to be rebuilt on the next block.
            filtersReady = false;
        }
    }

    public final void setParallel (boolean state)
    {
        if (parallel != state)
        {
            long [] oStr = {
                -2425106876045269387L, -3211245312808770163L, 5150684065666853830L,
                3095911636898553844L
            };
            
            fireUndoEvent (new UndoEvent (this, 
                localizer.translate (new LongArrayStringDecoder (oStr).toString ())));
        }

        // The value is always stored. An undo event fires only on a change.
        parallel = state;
    }
            
    public final int getNumPoints (int i)
    {
        if (i < 0 || i >= 3)
        {
            long [] oStr = {
                -7454151689635428542L, 1178659151293798076L, 2634613487779040915L,
                2516810296428033201L, 8251336664570877465L, 4181199094557611025L, 8592372579564437126L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());
            
            return (0);
        }

        return (numbers [i]);
    }
                
    public final float getThreshold (int i, int j)
    {
        if (i < 0 || i >= 3)
        {
            long [] oStr = {
                -1512220991041045346L, -4312871732821138704L, 846781545670913489L,
                -2902994214510924077L, 5754539860202555653L, -3620066023048717376L, -4158600230504946660L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());
            
            return (0);
        }

        if (j < 0 || j >= numbers [i])
        {
            long [] oStr = {
                6450106313570387747L, 3099303977796097628L, 1800514761792480777L,
                -420428373257592466L, -1479310388759748597L, -4053845144491028725L,
                8958936475057446303L, -5121821421460333062L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());
            
            return (0);
        }

        return (thresholds [i][j]);
    }
        
    public final void setThreshold (float fValue, int i, int j, boolean flag)
    {
        if (i < 0 || i >= 3)
        {
            long [] oStr = {
                -3732923284271171126L, -3388380096653346241L, 1179303133786539561L,
                2437193982350010260L, 4064615089905401318L, 3415820123193856911L,
                -5510130578341310648L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());

            return;
        }

        if (j < 0 || j >= numbers [i])
        {
            long [] oStr = {
                -7952178177434520158L, 3769436041196488307L, -8728915756220987139L,
                8294457329258114523L, -408554531077672972L, 7723245898252191685L,
                6195658468413877136L, 1727869080856885953L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());

            return;
        }

        if (fValue < -50.0f || fValue > 0.0f)
        {
            long [] oStr = {
                4245739579004627351L, 1930159675303818828L, -3452587960624297385L,
                -6225158654674674612L, -1423976337065234650L, 7242671868788220558L,
                9210360730563768116L, 999921445414170641L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());

            return;
        }

        // Constrain value
        fValue = Math.max (-50.0f, Math.min (0.0f, fValue));    

        boolean save = false;

        if (fValue != thresholds [i][j])
        {
            float compressionRatio = ratios [i][j];
            float kneeWidth = widths [i][j];
            boolean enabled = enableds [i][j];

            // When a new value is committed (flag), the point is first restored to its original
            // threshold and the undo event fires, so the snapshot holds the earlier state. Then
            // the new value is applied.
            if (fValue != origThresholds [i][j] && flag)
            {
                removePoint (i, j, linked, false);
                addPoint (
                    origThresholds [i][j], compressionRatio, kneeWidth, enabled, i, linked, false
                );

                long [] oStr = {
                    -7148877435677852073L, -804401751970727800L, -6693287818041627023L,
                    7947266956228571114L, 7342349198403469313L
                };
                
                fireUndoEvent (new UndoEvent (this, 
                    localizer.translate (new LongArrayStringDecoder (oStr).toString ())));

                // find the position of the restored point
                int k;
                // Remove and add may reorder points, so the index of the restored point is found
                // again by its threshold.
                for (k = 0; k < numbers [i] && origThresholds [i][j] >= thresholds [i][k]; k++)
                {
                }
                j = k - 1;
                save = true;
            }

            removePoint (i, j, linked, false);
            addPoint (fValue, compressionRatio, kneeWidth, enabled, i, linked, false);
        }

        // Records the new thresholds as the originals for the next comparison. All bands are
        // updated when they are linked.
        if (save)
        {
            int k, l;
        
            for (k = 0; k < 20; k++)
                origThresholds [i][k] = thresholds [i][k];
            if (linked)
                for (k = 0; k < 3; k++)
                    for (l = 0; l < 20; l++)
                        origThresholds [k][l] = thresholds [k][l];
        }
    }

    public final float getRatio (int i, int j)
    {
        if (i < 0 || i >= 3)
        {
            long [] oStr = {
                -457123870829577L, 1533442736557094804L, 6382593932786812123L,
                -4863310462233120715L, 5011792819092449399L, -4711834122401932066L,
                -7836620147821684855L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());

            return (0);
        }

        if (j < 0 || j >= numbers [i])
        {
            long [] oStr = {
                5812225994525536845L, -2599103851930880634L, 3928383379359000438L,
                100953730291447098L, 2886548108261247763L, -4545563748660944852L,
                -3641954787166448055L, -5398961634104862197L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());

            return (0);
        }

        return (ratios [i][j]);
    }
            
    public final float getWidth (int i, int j)
    {
        if (i < 0 || i >= 3)
        {
            long [] oStr = {
                -15250488950421803L, -8263334967959137128L, 6486406720805759576L,
                8520371241267928404L, -7122398115256573362L, -1383768867071570573L,
                -5857545379021974148L, 279701144871761763L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());
            
            return (0);
        }

        if (j < 0 || j >= numbers [i])
        {
            long [] oStr = {
                2382030613300074488L, -2670902945255582576L, -8832485732203915559L,
                -5605647589869393254L, -7235674218115311911L, -8968268677286578024L,
                4606416673817813507L, 6554023734419678909L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());
            
            return (0);
        }

        return (widths [i][j]);
    }
        
    public final void setRatioAndWidth (float ratio, float width, int i, int j, boolean flag)
    {
        if (i < 0 || i >= 3)
        {
            long [] oStr = {
                -5242382060825732711L, 6561488460236819769L, -4506750142049092425L,
                826695753093146816L, 2186802700421692768L, -6263424972723942317L,
                4026006587488146976L
            };

            System.out.println (new LongArrayStringDecoder (oStr).toString ());

            return;
        }

        if (j < 0 || j >= numbers [i])
        {
            long [] oStr = {
                7991711428286247138L, -3534454054266980486L, 4777600185544468675L,
                8251655506244618009L, -4298455574835293744L, -3639290069841826668L,
                -2847525240682562211L, 6274113662756508268L
            };

            System.out.println (new LongArrayStringDecoder (oStr).toString ());

            return;
        }

        if (ratio < 1 || ratio > 10)
        {
            long [] oStr = {
                7875611512693174782L, -5052199503761662877L, 1447999755526015583L,
                -4465321014529111855L, -8570807697376603132L, 4753698869857217741L,
                -2335982520333047692L, 4997167961864694802L
            };

            System.out.println (new LongArrayStringDecoder (oStr).toString ());
        }

        if (width < 1 || width > 10)
        {
            long [] oStr = {
                4681131799354277107L, -1526364262911136188L, -9013301059184700218L,
                2590066869248063279L, -8757917984890398009L, -3238024659961080184L,
                -2872957923116158624L, -6007102476268137108L, -6760356422027158706L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());
        }

        ratio = Math.max (1, Math.min (10, ratio));
        width = Math.max (1, Math.min (10, width));

        int k;

        // The undo event is raised with the original ratio and width restored, so undo returns to
        // the values before the drag.
        if ((origRatios [i][j] != ratio || origWidths [i][j] != width) && flag)
        {
            ratios [i][j] = origRatios [i][j];
            widths [i][j] = origWidths [i][j];
            if (linked)
                for (k = 0; k < 3; k++)
                {
                    ratios [k][j] = origRatios [k][j];
                    widths [k][j] = origWidths [k][j];
                }
            long [] oStr = {
                3325313091479561023L, -3010170521167184968L, -1166486704313844381L,
                33756515722569546L
            };
            
            fireUndoEvent (new UndoEvent (this, 
                localizer.translate (new LongArrayStringDecoder (oStr).toString ())));
        }

        ratios [i][j] = ratio;
        widths [i][j] = width;
        if (linked)
            for (k = 0; k < 3; k++)
            {
                ratios [k][j] = ratio;
                widths [k][j] = width;
            }
        if (flag)
        {
            origRatios [i][j] = ratios [i][j];
            origWidths [i][j] = widths [i][j];
            if (linked)
                for (k = 0; k < 3; k++)
                {
                    origRatios [k][j] = ratios [k][j];
                    origWidths [k][j] = widths [k][j];
                }
        }
    }
        
    public final boolean isEnabled (int i, int j)
    {
        if (i < 0 || i >= 3)
        {
            long [] oStr = {
                939959502709699256L, 6530099939280720653L, -1227753191695565664L,
                62069654222661494L, -4540870706429967363L, -1885017324487259654L,
                -3872215260018380642L
            };

            System.out.println (new LongArrayStringDecoder (oStr).toString ());

            return (false);
        }

        if (j < 0 || j >= numbers [i])
        {
            long [] oStr = {
                -7301633591350607039L, -8928328920916888571L, 9129611277671582866L,
                -8417889023785896165L, -2759404298995008527L, -8624486551540546455L,
                5800700368726101028L
            };

            System.out.println (new LongArrayStringDecoder (oStr).toString ());

            return (false);
        }

        return (enableds [i][j]);
    }
        
    public final void setEnabled (boolean flag, int i, int j)
    {
        if (i < 0 || i >= 3)
        {
            long [] oStr = {
                -5547481553073965311L, -4733434475446278212L, 1789715263249436839L,
                -6118741458761024686L, -6511852763327886658L, 8789196878441670992L, -1125768700111719087L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());
            
            return;
        }

        if (j < 0 || j >= numbers [i])
        {
            long [] oStr = {
                -6402256977559821976L, -5914648742853411652L, 5563139866294865975L,
                -8544163883488490960L, -2016906462989063576L, 7176625852916991875L,
                -7285436411935847550L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());
            
            return;
        }

        enableds [i][j] = flag;
        if (linked)
            for (int k = 0; k < 3; k++)
                enableds [k][j] = flag;
    }
        
    public final float getAttack (int i)
    {
        if (i < 0 || i >= 3)
        {
            long [] oStr = {
                -325782819194510118L, -7412212117893126165L, 1415407108615834099L,
                -1369078234087932520L, -1546469424864205281L, -1311229680769261862L,
                -2024036623867310744L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());
            
            return (0);
        }

        return (attack [i]);
    }
        
    public final void setAttack (float f, int i, boolean flag)
    {
        if (i < 0 || i >= 3)
        {
            long [] oStr = {
                -8105480999950966984L, -5385917514305978533L, -5332112266114264255L,
                3287942488427283184L, 5802721253235480352L, 8177232011047423243L, -677014795569855367L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());
                    
            return;
        }

        if (f < 0 || f > 200)
        {
            long [] oStr = {
                7126652604174804872L, -196111727913418569L, -1981843059358858744L,
                -8227328910523045909L, 6700547947427521385L, -1871014025521837904L, -6074645597852257760L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());
                    
            return;
        }

        // Constrain value
        f = Math.max (0, Math.min (200, f));                

        int k;

        attack [i] = f;
        if (linked)
            for (k = 0; k < 3; k++)
                attack [k] = f;
        // Same undo pattern: restore the original value, fire the undo event, then reapply the new
        // value and record it as original. Without a commit, the value is set but the original is
        // kept.
        if (origAttack [i] != f && flag)
        {
            attack [i] = origAttack [i];
            if (linked)
                for (k = 0; k < 3; k++)
                    attack [k] = origAttack [k];

            long [] oStr = {
                4566984578189771938L, 6771543205471603581L, 5777845617417030554L,
                2972158404539840255L
            };
            
            fireUndoEvent (new UndoEvent (this, 
                localizer.translate (new LongArrayStringDecoder (oStr).toString ())));

            attack [i] = f;
            if (linked)
                for (k = 0; k < 3; k++)
                    attack [k] = f;
            origAttack [i] = attack [i];
            if (linked)
                for (k = 0; k < 3; k++)
                    origAttack [k] = attack [k];
        }
    }
        
    public final float getRelease (int i)
    {
        if (i < 0 || i >= 3)
        {
            long [] oStr = {
                4830513411288111091L, -3168093582403226541L, -3537781495381702121L,
                2898071340660100063L, 8390070461434541976L, 5428125320190857079L, 566191784179895388L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());
            
            return (0);
        }

        return (release [i]);
    }
        
    public final void setRelease (float f, int i, boolean flag)
    {
        if (i < 0 || i >= 3)
        {
            long [] oStr = {
                5935946931085272295L, 4429413487339263653L, 1234063969130696474L,
                -7830474579947330754L, 3226646135642896743L, -6544926076897661415L, -2924525060884485999L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());
                    
            return;
        }

        if (f < 0 || f > 2000)
        {
            long [] oStr = {
                388428133481570608L, 566833227708499664L, -5631084173566050417L,
                8006559398425514975L, -2158783338503757488L, -4628080349113912294L, -2107244746399449436L, 1317346439934324469L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());

            return;
        }

        // Constrain value
        f = Math.max (0, Math.min (2000, f));                

        int k;

        release [i] = f;
        if (linked)
            for (k = 0; k < 3; k++)
                release [k] = f;
        if (origRelease [i] != f && flag)
        {
            release [i] = origRelease [i];
            if (linked)
                for (k = 0; k < 3; k++)
                    release [k] = origRelease [k];

            long [] oStr = {
                2349091353621858260L, -981839663086845344L, 7588735555675230792L, -4375764470125461369L
            };
            
            fireUndoEvent (new UndoEvent (this, 
                localizer.translate (new LongArrayStringDecoder (oStr).toString ())));

            release [i] = f;
            if (linked)
                for (k = 0; k < 3; k++)
                    release [k] = f;
            origRelease [i] = release [i];
            if (linked)
                for (k = 0; k < 3; k++)
                    origRelease [k] = release [k];
        }
    }
        
    public final float getGain (int i)
    {
        if (i < 0 || i >= 3)
        {
            long [] oStr = {
                504534365846082265L, -5224355937235832866L, -2788926136418132110L,
                -6948851194925381347L, 8214564762775017641L, 4858553108692411948L,
                -7143751937628185230L, -834412832219981440L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());

            return (0);
        }

        return (gain [i]);
    }

    // The detector hears the level raised by the band's gain, so on the input scale every
    // threshold of the band sits that much lower.
    public final float getThresholdOffset (int i)
    {
        return (-getGain (i));
    }
        
    public final void setGain (float f, int i, boolean flag)
    {
        if (i < 0 || i >= 3)
        {
            long [] oStr = {
                -8246946479380292763L, -1896610438482873719L, 9191253431164301784L,
                1968349746757302568L, -7641336653281347855L, 265164313404190938L, 1644472900396856006L, -8819246892229150535L
            };
                    
            System.out.println (new LongArrayStringDecoder (oStr).toString ());
                    
            return;
        }

        if (f < -20 || f > 20)
        {
            long [] oStr = {
                -2159558069186146805L, -7371701230132707889L, 7607394635421831589L, -5077523621606163836L,
                -1828398422865797020L, 7757367007282394823L, 2489177514279026021L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());
            
            return;
        }

        // Constrain value
        f = Math.max (-20, Math.min (20, f));                

        int k;

        gain [i] = f;
        if (linked)
            for (k = 0; k < 3; k++)
                gain [k] = f;
        if (origGain [i] != f && flag)
        {
            gain [i] = origGain [i];
            if (linked)
                for (k = 0; k < 3; k++)
                    gain [k] = origGain [k];
            
            long [] oStr = {
                1368903065448823101L, -352614662071762810L, 7397598562196126363L,
                5324003280588968726L, -6703750727450064022L
            };
            
            fireUndoEvent (new UndoEvent (this, 
                localizer.translate (new LongArrayStringDecoder (oStr).toString ())));

            gain [i] = f;
            if (linked)
                for (k = 0; k < 3; k++)
                    gain [k] = f;
            origGain [i] = gain [i];
            if (linked)
                for (k = 0; k < 3; k++)
                    origGain [k] = gain [k];
        }
    }
        
    public final float getMakeup (int i)
    {
        if (i < 0 || i >= 3)
        {
            long [] oStr = {
                -1781593614362567947L, -1567665386641841249L, 2046205526625746949L,
                -7209578670116437841L, 268684718671235982L, -6551735351008019135L,
                8114326013909287552L, -4847531228928328452L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());
            
            return (0);
        }

        return (makeup [i]);
    }
        
    public final void setMakeup (float f, int i, boolean flag)
    {
        if (i < 0 || i >= 3)
        {
            long [] oStr = {
                6189937493860397089L, 7026059921477548234L, -3280044982121812745L,
                -1310473088306165647L, -8186620501821405203L, -6430784072183519211L,
                364289229374712826L, -7623613033101649748L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());
                    
            return;
        }

        if (f < -20 || f > 20)
        {
            long [] oStr = {
                7069370485898628365L, -8732653156792248670L, 2561311403501173594L,
                -7069262883106590865L, 6155604271430668028L, 4933099355293645419L, 1575583329404330849L, 7882138406452165555L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());
            
            return;
        }

        // Constrain value
        f = Math.max (-20, Math.min (20, f));                

        int k;

        makeup [i] = f;
        if (linked)
            for (k = 0; k < 3; k++)
                makeup [k] = f;
        if (origMakeup [i] != f && flag)
        {
            makeup [i] = origMakeup [i];
            if (linked)
                for (k = 0; k < 3; k++)
                    makeup [k] = origMakeup [k];
            
            long [] oStr = {
                7986405866021111757L, 4556322000759351450L, -9166888839136494891L,
                4850321638835263187L, -8202462545798100572L
            };
            
            fireUndoEvent (new UndoEvent (this, 
                localizer.translate (new LongArrayStringDecoder (oStr).toString ())));

            makeup [i] = f;
            if (linked)
                for (k = 0; k < 3; k++)
                    makeup [k] = f;
            origMakeup [i] = makeup [i];
            if (linked)
                for (k = 0; k < 3; k++)
                    origMakeup [k] = makeup [k];
        }
    }
        
    public final float getMix (int i)
    {
        if (i < 0 || i >= 3)
        {
            long [] oStr = {
                -9121402498419504372L, -798818922562699989L, -7519287459238122777L,
                4826299834010329243L, -3701305116874648110L, -4402380895510590716L, 2390239048965192928L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());            
            return (0);
        }

        return (mix [i]);
    }
        
    public final void setMix (float f, int i, boolean flag)
    {
        if (i < 0 || i >= 3)
        {
            long [] oStr = {
                5212535043015647325L, 8809369769963864543L, -2627705932298997278L,
                2038259036812921404L, -8979586180982998662L, -7501283692079857784L, -7159982656524247494L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());
            
            return;
        }

        if (f < 0 || f > 1)
        {
            long [] oStr = {
                -1051128871248366532L, -8717295326628351769L, -7292409156509919313L,
                2614486437576427456L, -6597494564637815017L, 8324585894558235248L, -3588051472791141073L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());
            
            return;
        }
        
        // Constrain value
        f = Math.max (0, Math.min (1, f));                

        int k;

        mix [i] = f;
        if (linked)
            for (k = 0; k < 3; k++)
                mix [k] = f;
        if (origMix [i] != f && flag)
        {
            mix [i] = origMix [i];
            if (linked)
                for (k = 0; k < 3; k++)
                    mix [k] = origMix [k];
            
            long [] oStr = {
                -331169962870432336L, 5101574967505106454L, 3195416625082821744L, 2183593925906567276L
            };
            
            fireUndoEvent (new UndoEvent (this, 
                localizer.translate (new LongArrayStringDecoder (oStr).toString ())));

            mix [i] = f;
            if (linked)
                for (k = 0; k < 3; k++)
                    mix [k] = f;
            origMix [i] = mix [i];
            if (linked)
                for (k = 0; k < 3; k++)
                    origMix [k] = mix [k];
        }
    }
        
    public final float getLookahead (int i)
    {
        if (i < 0 || i >= 3)
        {
            long [] oStr = {
                -2298131674485255850L, -6453295211105814509L, -5895218183108392874L,
                8536089208582365414L, -6870555926770129997L, -6971960941036989331L, 6177841925540309382L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());
            
            return (0);
        }

        return (lookahead [i]);
    }
        
    public final void setLookahead (float f, int i, boolean flag)
    {
        if (i < 0 || i >= 3)
        {
            long [] oStr = {
                3504015353137989267L, 1712171413376399939L, 6084951149200314779L,
                7288215618892224379L, 2005906778641092683L, -6172369808340560254L, 7911140088917634048L
            };
                    
            System.out.println (new LongArrayStringDecoder (oStr).toString ());

            return;
        }

        if (f < 0 || f > 10)
        {
            long [] oStr = {
                -6052178994732990058L, 7271142756879731753L, 8306269644114204446L,
                4703624194892157330L, 1517051734498614530L, 2004975315716013909L,
                -7909870772953603635L, 4988730064472661081L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());

            return;
        }

        // Constrain value
        f = Math.max (0, Math.min (10, f));                

        int k;

        lookahead [i] = f;
        if (linked)
            for (k = 0; k < 3; k++)
                lookahead [k] = f;
        if (origLookahead [i] != f && flag)
        {
            lookahead [i] = origLookahead [i];
            if (linked)
                for (k = 0; k < 3; k++)
                    lookahead [k] = origLookahead [k];

            long [] oStr = {
                -9219482807394876633L, 6723548866668474527L, -5427542388087995182L,
                637935932701436700L, 4511976759296691547L
            };
            
            fireUndoEvent (new UndoEvent (this, 
                localizer.translate (new LongArrayStringDecoder (oStr).toString ())));

            lookahead [i] = f;
            if (linked)
                for (k = 0; k < 3; k++)
                    lookahead [k] = f;
            origLookahead [i] = lookahead [i];
            if (linked)
                for (k = 0; k < 3; k++)
                    origLookahead [k] = lookahead [k];
        }
    }
        
    public final int getDetector (int i)
    {
        if (i < 0 || i >= 3)
        {
            long [] oStr = {
                6583793144014067963L, 1395314277869652312L, 8611586976219485667L,
                218211713623556184L, 3714545586476126564L, 9186184245615396546L, 1503270548616659023L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());
            
            return (0);
        }

        return (detectors [i]);
    }
        
    public final void setDetector (int iValue, int i, boolean flag)
    {
        if (i < 0 || i >= 3)
        {
            long [] oStr = {
                134587678608284459L, -3988261593584147242L, 8798996833686536801L,
                3962626751155339842L, 374951272682583406L, 1996530041166919226L, -7003010853220053308L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());
                    
            return;
        }

        if (iValue != 0 && iValue != 1)
        {
            long [] oStr = {
                -8425675881421302445L, -6688735302465026614L, -8705035174629192742L,
                6308222734254812982L, 935067650002215745L, 1460151908615840437L, -1633298599581622956L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());
        }

        // Constrain value
        iValue = Math.max (0, Math.min (1, iValue));

        // An out-of-range detector value is clamped to 0 or 1 after the warning, not rejected.
        if (iValue != detectors [i] && flag)
        {
            long [] oStr = {
                -3057109615092142110L, 7236921767076437348L, 7375582275322539370L,
                7927651783172284329L
            };
            
            fireUndoEvent (new UndoEvent (this, 
                localizer.translate (new LongArrayStringDecoder (oStr).toString ())));
        }

        detectors [i] = iValue;
        // Switching to detector 0 clears the averaging counter, so no averaging is applied.
        if (detectors [i] == 0)
            sustainCounters [i] = 0;
        if (linked)
            for (i = 0; i < 3; i++)
            {
                detectors [i] = iValue;
                if (detectors [i] == 0)
                    sustainCounters [i] = 0;
            }
    }
        
    public final float getAvgTime (int i)
    {
        if (i < 0 || i >= 3)
        {
            long [] oStr = {
                -1563663807720307334L, -6594131371957867080L, -4296757803355644761L,
                -4417756549437844204L, -9156657252944586963L, 2475529073350214244L, -2711022466133662748L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());
            
            return (0);
        }

        return (avgTimes [i]);
    }
            
    public final void setAvgTime (float f, int i, boolean flag)
    {
        if (i < 0 || i >= 3)
        {
            long [] oStr = {
                5541379243240126513L, -5581229939384406388L, 701779694631168410L,
                -3068692496655189220L, 6830208051073587940L, -6221767560729839512L,
                -5707691771162864899L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());
                    
            return;
        }

        if (f < 0 || f > 100)
        {
            long [] oStr = {
                -8084681900174406941L, 4019442966304417766L, 274679551128031444L,
                -6967657869216723120L, 6281529666433556043L, 8939439087439601543L,
                -8582052649514154420L, -150327389701327149L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());
            
            return;
        }

        // Constrain value
        f = Math.max (0, Math.min (100, f));                

        int k;

        avgTimes [i] = f;
        if (linked)
            for (k = 0; k < 3; k++)
                avgTimes [k] = f;
        if (origAvgTimes [i] != f && flag)
        {
            avgTimes [i] = origAvgTimes [i];
            if (linked)
                for (k = 0; k < 3; k++)
                    avgTimes [k] = origAvgTimes [k];

            long [] oStr = {
                -3483540430344727346L, 1651869215846020433L, 7792125198493712442L,
                2083600668198042097L, 6619661134059063417L
            };
            
            fireUndoEvent (new UndoEvent (this, 
                localizer.translate (new LongArrayStringDecoder (oStr).toString ())));

            avgTimes [i] = f;
            if (linked)
                for (k = 0; k < 3; k++)
                    avgTimes [k] = f;
            origAvgTimes [i] = avgTimes [i];
            if (linked)
                for (k = 0; k < 3; k++)
                    origAvgTimes [k] = avgTimes [k];
        }
    }
        
    public final void setCrossoverLow (float f, boolean flag)
    {
        if (f < 300 || f > 6000)
        {
            long [] oStr = {
                -7551879346203735703L, -6748229538863272888L, -8998503611154740368L,
                -5960187041287195832L, 5568011200836621154L, 6695542562553820428L,
                -7854543501834898869L, 2818477674877914511L
            };            
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());
                    
            return;
        }

        // Constrain value
        f = Math.max (300, Math.min (6000, f));                

        // The low crossover accepts 300–6000 Hz. Out-of-range values are refused with a message,
        // not clamped.
        crossoverLow = f;
        if (origCrossoverLow != f && flag)
        {
            crossoverLow = origCrossoverLow;
            long [] oStr = {
                -7871401364050741328L, -8553542071196337448L, 266577191712902888L,
                -3383619452815581687L
            };
            
            fireUndoEvent (new UndoEvent (this, 
                localizer.translate (new LongArrayStringDecoder (oStr).toString ())));

            crossoverLow = f;
            origCrossoverLow = crossoverLow;
        }
    }

    public final void setCrossoverHigh (float f, boolean flag)
    {
        if (f < 500 || f > 10000)
        {
            long [] oStr = {
                5087486676386992018L, 9219669282936339626L, -3458236977876377199L,
                4481730103460591634L, 2646817205007003345L, -2847208295217272652L,
                -4673024827487662197L, 6703108835068517113L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());
            
            return;
        }

        // Constrain value
        f = Math.max (500, Math.min (10000, f));                

        // The high crossover accepts 500–10000 Hz.
        crossoverHigh = f;
        if (origCrossoverHigh != f && flag)
        {
            crossoverHigh = origCrossoverHigh;
            long [] oStr = {
                -7871401364050741328L, -8553542071196337448L, 266577191712902888L,
                -3383619452815581687L
            };
            
            fireUndoEvent (new UndoEvent (this, 
                localizer.translate (new LongArrayStringDecoder (oStr).toString ())));

            crossoverHigh = f;
            origCrossoverHigh = crossoverHigh;
        }
    }

    public final void addPoint (
        float threshold, float ratio, float width, boolean enabled,
        int row, boolean link, boolean flag
    )
    {
        // A band holds at most 20 points, the size of the arrays.
        if (numbers [row] >= 20)
        {
            long [] oStr = {
                4721726897598333224L, -6768660881612432400L, 1191332233889495767L,
                -3139020805347942417L, -1073613007321504830L, 5090646957828242883L,
                -1202371978758671898L, -8434420428446730844L, 6485203410990591977L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());
            
            return;
        }

        if (row < 0 || row >= 3)
        {
            long [] oStr = {
                -3818918957305772758L, 740947647030260292L, 261595612880062038L,
                -3278413858667922525L, 5718968795011890495L, -4316009510187866254L,
                1937507997128818845L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());
            
            return;
        }

        int i, j;

        // Finds the first point with a higher threshold. A new point below every threshold is
        // rejected, so the lowest point stays first. A point above all of them is placed before
        // the last, so the top point stays last.
        for (i = 0; i < numbers [row]; i++)
            if (threshold < thresholds [row][i])
                break;
        if (i == 0)
        {
            long [] oStr = {
                -1686447039680438949L, -9055264876409927425L, 7291398063796529928L,
                -7245617593347452445L, 5926381503084211113L, -459275598391548794L,
                226332855121879780L, -3511415517244927415L, 7320167059369788905L,
                4901909979072886424L
            };

            System.out.println (new LongArrayStringDecoder (oStr).toString ());
            
            return;
        }
        if (i == numbers [row])
            i--;
        if (flag)
        {
            long [] oStr = {
                7345024678189226947L, -3034080580977843673L, 4426360581329990202L,
                -5655300468854494246L, 8326425217166369778L
            };
            
            fireUndoEvent (new UndoEvent (this, 
                localizer.translate (new LongArrayStringDecoder (oStr).toString ())));
        }
        // Shifts the later points up one slot to keep thresholds in ascending order.
        numbers [row]++;
        for (j = numbers [row] - 1; j > i; j--)
        {
            thresholds [row][j] = thresholds [row][j - 1];
            ratios [row][j] = ratios [row][j - 1];
            widths [row][j] = widths [row][j - 1];
            enableds [row][j] = enableds [row][j - 1];
        }
        thresholds [row][i] = threshold;
        ratios [row][i] = ratio;
        widths [row][i] = width;
        enableds [row][i] = enabled;
        // When bands are linked and the caller asks for it, the same point is inserted at the same
        // index in the other bands.
        if (linked && link)
            for (j = 0; j < 3; j++)
            {
                if (j == row)
                    continue;
                numbers [j]++;
                for (int k = numbers [j] - 1; k > i; k--)
                {
                    thresholds [j][k] = thresholds [j][k - 1];
                    ratios [j][k] = ratios [j][k - 1];
                    widths [j][k] = widths [j][k - 1];
                    enableds [j][k] = enableds [j][k - 1];
                }
                thresholds [j][i] = threshold;
                ratios [j][i] = ratio;
                widths [j][i] = width;
                enableds [j][i] = enabled;
            }
        if (flag)
            for (i = 0; i < 3; i++)
            {
                for (j = 0; j < 20; j++)
                {
                    origThresholds [i][j] = thresholds [i][j];
                    origRatios [i][j] = ratios [i][j];
                    origWidths [i][j] = widths [i][j];
                }
                origAttack [i] = attack [i];
                origRelease [i] = release [i];
                origMakeup [i] = makeup [i];
            }
    }
            
    public final void removePoint (int i, int j, boolean link, boolean flag)
    {
        if (i < 0 || i >= 3)
        {
            long [] oStr = {
                6988174583712685322L, 711714701379740900L, 232170921235578387L,
                4578903918922396429L, 3408174579538533094L, -7324939067174093786L,
                -4842350954627341852L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());
            
            return;
        }

        if (j < 0 || j >= numbers [i])
        {
            long [] oStr = {
                2347933387273472637L, 4149241921762994015L, -4224773547145378791L,
                3645163663804157740L, -2783888074484010483L, -1688613259729643491L, 159009060565840558L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());
            
            return;
        }

        if (flag)
        {
            long [] oStr = {
                -4760381037999123918L, 5980927830119075566L, 8257766605922524862L,
                -1255673474318296482L, -232524452244328670L
            };
            
            fireUndoEvent (new UndoEvent (this, 
                localizer.translate (new LongArrayStringDecoder (oStr).toString ())));
        }

        int k;

        for (k = j; k < numbers [i] - 1; k++)
        {
            thresholds [i][k] = thresholds [i][k + 1];
            ratios [i][k] = ratios [i][k + 1];
            widths [i][k] = widths [i][k + 1];
            enableds [i][k] = enableds [i][k + 1];
        }
        numbers [i]--;
        if (linked && link)
            for (int l = 0; l < 3; l++)
            {
                if (l == i)
                    continue;
                for (k = j; k < numbers [l] - 1; k++)
                {
                    thresholds [l][k] = thresholds [l][k + 1];
                    ratios [l][k] = ratios [l][k + 1];
                    widths [l][k] = widths [l][k + 1];
                    enableds [l][k] = enableds [l][k + 1];
                }
                numbers [l]--;
            }
        if (flag)
            for (int l = 0; l < 3; l++)
            {
                for (k = 0; k < 20; k++)
                {
                    origThresholds [l][k] = thresholds [l][k];
                    origRatios [l][k] = ratios [l][k];
                    origWidths [l][k] = widths [l][k];
                }
                origAttack [l] = attack [l];
                origRelease [l] = release [l];
                origMakeup [l] = makeup [l];
            }
    }
                    
    public final void movePoint (
        float fa, float fb, float fc, boolean flag, int i, int j, boolean link, boolean flag2
    )
    {
        if (i < 0 || i >= 3)
        {
            long [] oStr = {
                -3284159338557318761L, 2713114673053137311L, 1635420375431815541L,
                8801799540213006037L, -6855075264052810925L, 2619706112321321516L,
                6486047135152008160L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());
            
            return;
        }

        if (j < 0 || j >= numbers [i])
        {
            long [] oStr = {
                22804172385576162L, 7087445018858536284L, 355535819969755920L,
                -1883748465505116698L, -2540275014059173659L, -2740893680453998631L,
                2779301249301842963L, -3455674633618142468L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString ());
            
            return;
        }

        long [] yStr = {
            4224523219115600432L, 1059996094034766248L, 3462568920696733135L, 135146108546604179L, 5866770890005713371L
        };
        
        fireUndoEvent (new UndoEvent (this, 
            localizer.translate (new LongArrayStringDecoder (yStr).toString ())));

        int sx;
        
        // The point is taken out first and then reinserted at the position its new threshold calls
        // for. The reinserted point is always enabled.
        for (sx = j; sx < numbers [i] - 1; sx++)
        {
            thresholds [i][sx] = thresholds [i][sx + 1];
            if (sx < numbers [i] - 1)
            {
                ratios [i][sx] = ratios [i][sx + 1];
                widths [i][sx] = widths [i][sx + 1];
            }
            enableds [i][sx] = enableds [i][sx + 1];
        }
        numbers [i]--;
        if (linked && link)
            for (int sz = 0; sz < 3; sz++)
            {
                if (sz == i)
                    continue;
                for (sx = j; sx < numbers [sz] - 1; sx++)
                {
                    thresholds [sz][sx] = thresholds [sz][sx + 1];
                    if (sx < numbers [sz] - 1)
                    {
                        ratios [sz][sx] = ratios [sz][sx + 1];
                        widths [sz][sx] = widths [sz][sx + 1];
                    }
                    enableds [sz][sx] = enableds [sz][sx + 1];
                }
                numbers [sz]--;
            }

        // Now insert the new point
        for (sx = 0; sx < numbers [i]; sx++)
            if (fa < thresholds [i][sx])
                break;
        if (sx == 0)
        {
            long [] oStr = {
                1424215880314532372L, -6227897573730252362L, -3512699318352573399L,
                -739302620051118777L, -3578219469654473296L, -6606214607302988524L,
                7753246082522485123L, 5756540137734426605L, -8088662474737055098L, 8717139645511458246L
            };

            System.out.println (new LongArrayStringDecoder (oStr).toString ());
            
            return;
        }
        // A point above all thresholds goes before the last point when its threshold is negative.
        if (sx == numbers [i] && fa < 0)
            sx--;
        numbers [i]++;
        for (int sy = numbers [i] - 1; sy > sx; sy--)
        {
            thresholds [i][sy] = thresholds [i][sy - 1];
            ratios [i][sy] = ratios [i][sy - 1];
            widths [i][sy] = widths [i][sy - 1];
            enableds [i][sy] = enableds [i][sy - 1];
        }
        thresholds [i][sx] = fa;
        ratios [i][sx] = fb;
        widths [i][sx] = fc;
        enableds [i][sx] = true;
        if (linked && link)
            for (int sz = 0; sz < 3; sz++)
            {
                if (sz == i)
                    continue;
                numbers [sz]++;
                for (int sy = numbers [sz] - 1; sy > sx; sy--)
                {
                    thresholds [sz][sy] = thresholds [sz][sy - 1];
                    ratios [sz][sy] = ratios [sz][sy - 1];
                    widths [sz][sy] = widths [sz][sy - 1];
                    enableds [sz][sy] = enableds [sz][sy - 1];
                }
                thresholds [sz][sx] = fa;
                ratios [sz][sx] = fb;
                widths [sz][sx] = fc;
                enableds [sz][sx] = true;
            }
        // After a move, every band's orig copies are synced to the new state.
        for (int sxx = 0; sxx < 3; sxx++)
        {
            for (sx = 0; sx < 20; sx++)
            {
                origThresholds [sxx][sx] = thresholds [sxx][sx];
                origRatios [sxx][sx] = ratios [sxx][sx];
                origWidths [sxx][sx] = widths [sxx][sx];
            }
            origAttack [sxx] = attack [sxx];
            origRelease [sxx] = release [sxx];
            origMakeup [sxx] = makeup [sxx];
        }
    }

    public final void setLinked (boolean flag, int i, boolean flag2)
    {
        boolean saveUndo = false;

        if (linked != flag && flag2)
        {
            long [] oStr = {
                -3660057482108624468L, -6648802269592838354L, 5925924780474361073L,
                2829195307553204171L, -6930121570447428234L
            };
            
            fireUndoEvent (new UndoEvent (this, 
                localizer.translate (new LongArrayStringDecoder (oStr).toString ())));
            saveUndo = true;
        }
        linked = flag;
        // Linking copies the chosen band's settings to the others. The orig copies are updated
        // only when an undo event was fired.
        if (linked)
        {
            if (i < 0 || i >= 3)
            {
                long [] oStr = {
                    -8281071962523703834L, -150878466942228852L, -8959582772323736440L,
                    3013002919904886102L, 3081877514297673925L, 1443338524687846566L,
                    8362608877202126290L, -2084709178344895331L
                };
                
                System.out.println (new LongArrayStringDecoder (oStr).toString ());
            }
            // Clamps the band index before copying.
            i = Math.max (0, Math.min (i, 2));
            copyBand (i, saveUndo);
        }
    }
                                    
    public final void setMono (boolean flag, int i, boolean flag2)
    {
        boolean saveUndo = false;

        if (mono != flag)
        {
            long [] oStr = {
                7698075386285943301L, -7117823913234070598L, -7173345607050940268L,
                5098980766552682383L
            };
            
            fireUndoEvent (new UndoEvent (this, 
                localizer.translate (new LongArrayStringDecoder (oStr).toString ())));
            saveUndo = true;
        }
        mono = flag;
        if (mono)
        {
            // Mono also turns on linking, because only one band's settings are used.
            linked = true;
            if (i < 0 || i >= 3)
            {
                long [] oStr = {
                    2100784956696333945L, -3514744404844008018L, -3532432237117813363L,
                    -8523706022357011717L, -8070173369710800275L, 6331921612448668013L,
                    -3714893015256633450L, -6261280480858802347L
                };
                
                System.out.println (new LongArrayStringDecoder (oStr).toString ());
            }
            i = Math.max (0, Math.min (i, 2));
            copyBand (i, saveUndo);
        }
    }

    // copies the settings of band iVal to the other bands
    private void copyBand (int iVal, boolean saveUndo)
    {
        for (int j = 0; j < 3; j++)
        {
            if (j == iVal)
                continue;
            int k;

            for (k = 0; k < 20; k++)
            {
                thresholds [j][k] = thresholds [iVal][k];
                ratios [j][k] = ratios [iVal][k];
                widths [j][k] = widths [iVal][k];
                enableds [j][k] = enableds [iVal][k];
            }
            numbers [j] = numbers [iVal];
            attack [j] = attack [iVal];
            release [j] = release [iVal];
            gain [j] = gain [iVal];
            makeup [j] = makeup [iVal];
            mix [j] = mix [iVal];
            lookahead [j] = lookahead [iVal];
            detectors [j] = detectors [iVal];
            if (detectors [j] == 0)
                sustainCounters [j] = 0;
            avgTimes [j] = avgTimes [iVal];
            if (saveUndo)
            {
                for (k = 0; k < 20; k++)
                {
                    origThresholds [j][k] = thresholds [j][k];
                    origRatios [j][k] = ratios [j][k];
                    origWidths [j][k] = widths [j][k];
                }
                origAttack [j] = attack [j];
                origRelease [j] = release [j];
                origGain [j] = gain [j];
                origMakeup [j] = makeup [j];
                origMix [j] = mix [j];
                origLookahead [j] = lookahead [j];
                origAvgTimes [j] = avgTimes [j];
            }
        }
    }
                                    
    public boolean allowsSideChaining ()
    {
        return (false);
    }

    /**
     * The write order must match readObject exactly.
     */
    public boolean writeObject (WriteInterface rw)
    {
        try
        {
            rw.writeFloat (9);
            rw.writeBoolean (parallel);
            rw.writeBoolean (linearPhase);
            rw.writeBoolean (linked);
            rw.writeBoolean (mono);
            for (int i = 0; i < 3; i++)
            {
                for (int j = 0; j < 20; j++)
                {
                    rw.writeFloat (thresholds [i][j]);
                    rw.writeFloat (ratios [i][j]);
                    rw.writeFloat (widths [i][j]);
                    rw.writeBoolean (enableds [i][j]);
                }
                rw.writeInt (numbers [i]);
                rw.writeFloat (attack [i]);
                rw.writeFloat (release [i]);
                rw.writeFloat (gain [i]);
                rw.writeFloat (makeup [i]);
                rw.writeFloat (mix [i]);
                rw.writeFloat (lookahead [i]);
                rw.writeInt (detectors [i]);
                rw.writeFloat (avgTimes [i]);
            }
            rw.writeFloat (crossoverLow);
            rw.writeFloat (crossoverHigh);
            for (int i = 0; i < 3; i++)
            {
                // Automation is saved after the crossovers, and each failure stops the write.
                if (!automations0 [i].save (rw))
                    return (false);
                if (!automations1 [i].save (rw))
                    return (false);
                if (!automations2 [i].save (rw))
                    return (false);
                if (!automations3 [i].save (rw))
                    return (false);
            }
            if (!automations4.save (rw))
                return (false);
            if (!automations5.save (rw))
                return (false);
            return (true);
        }
        catch (IOException ioe)
        {
            long [] oStr = {
                8601399175552208699L, 5877294837693096999L, 6184783647693853016L,
                8729876534677333511L, -21591012314840844L, 1153148900831718751L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString () + ioe);
        }

        return (false);
    }

    public boolean readObject (ReadInterface rw)
    {
        try
        {
            float fValue = rw.readFloat ();
            // The format number gates which fields exist. Older streams lack the parallel flag,
            // the linear-phase flag, the crossovers or the automation, and missing fields keep
            // their current values. writeObject always writes 9, so every field is present.
            if (fValue > 6.08F)
                parallel = rw.readBoolean ();
            if (fValue > 6.14F)
                linearPhase = rw.readBoolean ();
            linked = rw.readBoolean ();
            mono = rw.readBoolean ();
            for (int i = 0; i < 3; i++)
            {
                for (int j = 0; j < 20; j++)
                {
                    thresholds [i][j] = rw.readFloat ();
                    ratios [i][j] = rw.readFloat ();
                    widths [i][j] = rw.readFloat ();
                    enableds [i][j] = rw.readBoolean ();
                }
                numbers [i] = rw.readInt ();
                attack [i] = rw.readFloat ();
                release [i] = rw.readFloat ();
                gain [i] = rw.readFloat ();
                makeup [i] = rw.readFloat ();
                mix [i] = rw.readFloat ();
                lookahead [i] = rw.readFloat ();
                detectors [i] = rw.readInt ();
                avgTimes [i] = rw.readFloat ();
                // if too few points were stored, reset the band
                if (numbers [i] < 2)
                {
                    numbers [i] = 2;
                    ratios [i][0] = 1;
                    ratios [i][1] = 1;
                    widths [i][0] = 1;
                    widths [i][1] = 1;
                    thresholds [i][0] = -50;
                    thresholds [i][1] = 0;
                    enableds [i][0] = true;
                    enableds [i][1] = false;
                    attack [i] = (float)0.25;
                    release [i] = 50;
                    makeup [i] = 0;
                    mix [i] = 0;
                    lookahead [i] = 0;
                    detectors [i] = 0;
                    avgTimes [i] = 0;
                }
            }
            if (fValue > 6.07)
            {
                crossoverLow = rw.readFloat ();
                crossoverHigh = rw.readFloat ();
            }
            if (fValue > 7)
            {
                for (int i = 0; i < 3; i++)
                {
                    if (!automations0 [i].read (rw))
                        return (false);
                    if (!automations1 [i].read (rw))
                        return (false);
                    if (!automations2 [i].read (rw))
                        return (false);
                    if (!automations3 [i].read (rw))
                        return (false);
                }
                if (!automations4.read (rw))
                    return (false);
                if (!automations5.read (rw))
                    return (false);
            }
            // After loading, the orig copies are synced so the next edit compares against the
            // loaded state.
            for (int i = 0; i < 3; i++)
            {
                for (int j = 0; j < 20; j++)
                {
                    origThresholds [i][j] = thresholds [i][j];
                    origRatios [i][j] = ratios [i][j];
                    origWidths [i][j] = widths [i][j];
                }
                origAttack [i] = attack [i];
                origRelease [i] = release [i];
                origGain [i] = gain [i];
                origMakeup [i] = makeup [i];
                origMix [i] = mix [i];
                origLookahead [i] = lookahead [i];
                origAvgTimes [i] = avgTimes [i];
            }
            return (true);
        }
        catch (IOException ioe)
        {
            long [] oStr = {
                -8027498967140161748L, -7376982834034670735L, 673361465556584365L,
                2416572910380447169L, -6796579630938490708L, 1119272876987859275L
            };
            
            System.out.println (new LongArrayStringDecoder (oStr).toString () + ioe);
        }

        return (false);
    }

    public int getNumAutomations ()
    {
        return (14);
    }
       
    /**
     * Automation indexes follow the static tables: 0–2 attack, 3–5 release, 6–8 gain, 9–11 makeup,
     * 12 low crossover, 13 high crossover. Any other index gives null.
     */
    public Automation getAutomation (int index)
    {
        if (index < 3)
            return (automations0 [index]);
        if (index < 6)
            return (automations1 [index - 3]);
        if (index < 9)
            return (automations2 [index - 6]);
        if (index < 12)
            return (automations3 [index - 9]);
        if (index == 12)
            return (automations4);
        if (index == 13)
            return (automations5);

        return (null);
    }
            
    /**
    * Called before the audio is played. 
    * @return true if the preparations succeeded
    */ 
    public boolean startPlay ()
    {
        int i;
            
        // A new playback rebuilds the filters, resets the gain state to unity and empties all
        // rings.
        filtersReady = false; 
        for (i = 0; i < 3; i++)
        {
            gainState1 [i] = 1;
            gainState2 [i] = 1;
            gainValue [i] = 1;
            makeupValue [i] = 1;
        }

        intInputBuffer.reset ();
        floatOutputBuffer0.reset ();
        floatOutputBuffer1.reset ();
        floatOutputBuffer2.reset ();
        avgSamples1 = null;
        avgSamples2 = null;
        crossoverIsChanging = false;
        crossoverChangeLevel = 1;

        return (true);
    }

    public void stopPlay ()
    {
    }

    /**
    * Returns true if the output buffers still hold non-silent data
    */ 
    public boolean hasData ()
    {
        // Data remains while any band ring still holds a non-silent sample. The rings always keep
        // a block and move together.
        for (int i = 0; i < floatOutputBuffer0.available (); i++)
            for (int j = 0; j < floatOutputBuffer0.peek (i).length; j++)
                if (floatOutputBuffer0.peek (i) [j] != 0 || floatOutputBuffer1.peek (i) [j] != 0
                    || floatOutputBuffer2.peek (i) [j] != 0)
                    return (true);
        return (false);
    }

    public void setLanguage (String language)
    {
        lang = language;
        long [] oStr = {
            -5644816204135273361L, 266859295100365476L, -5733337212210525118L
        };
        localizer.load (new LongArrayStringDecoder (oStr).toString (), lang);
    }

    public boolean apply (
        int [] audioData, int [] inputData, int channels, int channelMap, float sampleRate, 
        double startTime, double selStart, double selEnd
    )
    {
        int i, j, k;
        int audioLength = audioData.length;
        // This is the time step per interleaved sample, so i1·timeInc gives seconds from the block
        // start.
        double timeInc = 1.0 / (sampleRate * channels);
        double time = startTime;
        float deltaCrossoverLow = 0;
        float deltaCrossoverHigh = 0;
        
        if (automations4.getIsActive ())
            deltaCrossoverLow = automations4.getValueAt (time);
        if (automations5.getIsActive ())
            deltaCrossoverHigh = automations5.getValueAt (time);
        
        if (!filtersReady)
            calculateFilters (sampleRate, deltaCrossoverLow, deltaCrossoverHigh);
        if (linearPhase)
        {
            // Retriggers only when no crossfade is running and the effective crossover has moved
            // by more than 1.4 % either way. The prev fields hold the last applied automation
            // offsets, not absolute frequencies. For example, with crossoverLow 300, prev offset 5
            // and new offset 0, the ratio is 305/300 = 1.0167, which triggers.
            if (crossoverChangeLevel >= 1 && (
                Math.abs (
                    (crossoverLow + prevCrossoverLow) / (crossoverLow + deltaCrossoverLow)
                ) > 1.014
                || Math.abs (
                    (crossoverLow + deltaCrossoverLow) / (crossoverLow + prevCrossoverLow)
                ) > 1.014
                || Math.abs (
                    (crossoverHigh + deltaCrossoverHigh) 
                    / (crossoverHigh + prevCrossoverHigh)
                ) > 1.014
                || Math.abs (
                    (crossoverHigh + prevCrossoverHigh) 
                    / (crossoverHigh + deltaCrossoverHigh)
                ) > 1.014
            ))
            {
                crossoverIsChanging = true;
                prevCrossoverLow = deltaCrossoverLow;
                prevCrossoverHigh = deltaCrossoverHigh;
            }
        }
        else if (
            Math.abs (
                (crossoverLow + prevCrossoverLow) / (crossoverLow + deltaCrossoverLow)
            ) > 1.014
            || Math.abs (
                (crossoverLow + deltaCrossoverLow) / (crossoverLow + prevCrossoverLow)
            ) > 1.014
            || Math.abs (
                (crossoverHigh + deltaCrossoverHigh) 
                / (crossoverHigh + prevCrossoverHigh)
            ) > 1.014
            || Math.abs (
                (crossoverHigh + prevCrossoverHigh) 
                / (crossoverHigh + deltaCrossoverHigh)
            ) > 1.014
           )
        {
            calculateFilters (sampleRate, deltaCrossoverLow, deltaCrossoverHigh);
            crossoverIsChanging = false;
            prevCrossoverLow = deltaCrossoverLow;
            prevCrossoverHigh = deltaCrossoverHigh;
        }
        int windowHalfLength = 0;
        double maxAvgTime = 0;

        for (i = 0; i < 3; i++)
            if (detectors [i] == 1)
            {
                // Converts the averaging time from ms into a frame count: 10 ms at 44100 Hz gives
                // 441 frames. A count of 1 is raised to 2. With 1, writeIndex is never 0 after its
                // increment, so the window would never be marked full.
                sustainCounters [i] = (int)(sampleRate * avgTimes [i] * 0.001F);
                if (sustainCounters [i] == 1)
                    sustainCounters [i] = 2;
                windowHalfLength = Math.max (windowHalfLength, sustainCounters [i]);
                maxAvgTime = Math.max (maxAvgTime, avgTimes [i]);
            }

        // Check whether in selected range
        if (selStart >= 0 && (
            startTime + (audioLength + firLength * channels
                + windowLength * channels) * timeInc + maxAvgTime < selStart
        ))
            return (true);
        if (selEnd >= 0)
        {
            if (startTime > selEnd)
                return (true);
        }
        
        if (windowHalfLength > 0)
        {
            // The averaging rings are allocated lazily and rebuilt whenever the longest averaging
            // time changes the required length. Rebuilding restarts the averaging.
            if (avgSamples1 == null || avgSamples2 == null)
            {
                avgSamples1 = new float [3][windowHalfLength];
                avgSamples2 = new float [3][windowHalfLength];
                for (i = 0; i < 3; i++)
                {
                    writeIndex [i] = 0;
                    readIndex [i] = 0;
                    windowFull [i] = false;
                    avgSum1 [i] = 0;
                    avgSum2 [i] = 0;
                }
            }
            if (
                avgSamples1 [0].length != windowHalfLength 
                || avgSamples2 [0].length != windowHalfLength
            )
            {
                avgSamples1 = new float [3][windowHalfLength];
                avgSamples2 = new float [3][windowHalfLength];
                for (i = 0; i < 3; i++)
                {
                    writeIndex [i] = 0;
                    readIndex [i] = 0;
                    windowFull [i] = false;
                    avgSum1 [i] = 0;
                    avgSum2 [i] = 0;
                }
            }
        }
        
        // filter outputs for the low, middle and high band, left and right channel
        double lowLeft = 0, lowRight = 0, prevLowLeft = 0, prevLowRight = 0;
        double midLeft = 0, midRight = 0, prevMidLeft = 0, prevMidRight = 0;
        double highLeft = 0, highRight = 0, prevHighLeft = 0, prevHighRight = 0;

        for (i = 0; i < 3; i++)
        {
            // Converts dB to a linear factor as exp(dB·ln10/20): +6 dB gives about 1.995 and −20
            // dB gives 0.1.
            gainValue [i] = (float)Math.exp (gain [i] * LN_TEN20);
            makeupValue [i] = (float)Math.exp (makeup [i] * LN_TEN20);
            // The attack step is the gain change allowed per frame. It spans the drop from 1 down
            // to the linear value of the second-to-last threshold over the attack time. For
            // example, with threshold −50 dB (0.00316), attack 50 ms and 44100 Hz: 0.9968/2205 ≈
            // 0.000452 per frame. Zero ms is treated as 1 ms to avoid division by zero.
            if (attack [i] > 0)
                attackConsts [i] = (1 - (float)Math.exp ((thresholds [i][numbers [i] - 2]) * LN_TEN20)) 
                    / (attack [i] * sampleRate * 0.001F);
            else
                attackConsts [i] = (1 - (float)Math.exp ((thresholds [i][numbers [i] - 2]) * LN_TEN20)) 
                    / (sampleRate * 0.001F);
            // The release step is built the same way from the release time, with zero also treated
            // as 1 ms.
            if (release [i] > 0)
                releaseConsts [i] = (1 - (float)Math.exp ((thresholds [i][numbers [i] - 2]) * LN_TEN20)) 
                    / (release [i] * sampleRate * 0.001F);
            else
                releaseConsts [i] = (1 - (float)Math.exp ((thresholds [i][numbers [i] - 2]) * LN_TEN20)) 
                    / (sampleRate * 0.001F);
        }

        // Sizes the input ring so it keeps enough past blocks to cover firLength frames of
        // history, plus spare blocks.
        intInputBuffer.allocate (
            (firLength * channels) / audioLength + 3, audioLength
        );
        intInputBuffer.push (audioData);
        int blockIndex = intInputBuffer.available () - 1;
        // Steps back firLength frames from the newest block to find where the FIR reads its first
        // tap. Blocks older than that are dropped.
        int blockOffset = -firLength * channels;
        while (blockOffset < 0)
        {
            blockOffset += audioLength;
            blockIndex--;
        }
        for (; blockIndex > 0; blockIndex--)
            intInputBuffer.discard ();

        // Calculate the 3 filtered bands
        float [] targetBuffer0 = new float [audioLength];
        float [] targetBuffer1 = new float [audioLength];
        float [] targetBuffer2 = new float [audioLength];

        if (mono)
        {
            for (int i1 = 0; i1 < targetBuffer0.length; i1 += channels)
            {
                // In mono the low band carries the full signal unfiltered, and only band 0 is
                // processed later.
                targetBuffer0 [i1] = audioData [i1];  
                if (channels > 1)
                    targetBuffer0 [i1 + 1] = audioData [i1 + 1];  
            }
        }
        else if (linearPhase)
        {
            for (int i1 = 0; i1 < targetBuffer0.length; i1 += channels)
            {
                time = startTime + i1 * timeInc;
                deltaCrossoverLow = 0;
                if (automations4.getIsActive ())
                    deltaCrossoverLow = automations4.getValueAt (time);
                deltaCrossoverHigh = 0;
                if (automations5.getIsActive ())
                    deltaCrossoverHigh = automations5.getValueAt (time);
                if (!filtersReady)
                    calculateFilters (sampleRate, deltaCrossoverLow, deltaCrossoverHigh);
                if (crossoverChangeLevel >= 1 && (
                    Math.abs (
                        (crossoverLow + prevCrossoverLow) / (crossoverLow + deltaCrossoverLow)
                    ) > 1.014
                    || Math.abs (
                        (crossoverLow + deltaCrossoverLow) / (crossoverLow + prevCrossoverLow)
                    ) > 1.014
                    || Math.abs (
                        (crossoverHigh + deltaCrossoverHigh) 
                        / (crossoverHigh + prevCrossoverHigh)
                    ) > 1.014
                    || Math.abs (
                        (crossoverHigh + prevCrossoverHigh) 
                        / (crossoverHigh + deltaCrossoverHigh)
                    ) > 1.014
                ))
                {
                    crossoverIsChanging = true;
                    prevCrossoverLow = deltaCrossoverLow;
                    prevCrossoverHigh = deltaCrossoverHigh;
                }
                // Keeps the old coefficients and filter memory for the crossfade, then clears the
                // live memory so the new filters start from zero.
                if (crossoverIsChanging && crossoverChangeLevel >= 1)
                {
                    for (i = 0; i < 3; i++)
                    {
                        // Copy coefficients to previous values
                        for (j = 0; j < feedforwardCoeffs [i].length; j++)
                            for (k = 0; k < feedforwardCoeffs [i][j].length; k++)
                            {
                                prevFeedforwardCoeffs [i][j][k] = feedforwardCoeffs [i][j][k];
                                prevFeedbackCoeffs [i][j][k] = feedbackCoeffs [i][j][k];
                            }
                        // Copy input/output samples to previous values
                        // and reset them to start the new filter
                        for (j = 0; j < 2; j++)
                            for (k = 0; k < 4; k++)
                            {
                                prevInputSamples1 [i][j][k] = inputSamples1 [i][j][k];
                                prevOutputSamples1 [i][j][k] = outputSamples1 [i][j][k];
                                prevInputSamples2 [i][j][k] = inputSamples2 [i][j][k];
                                prevOutputSamples2 [i][j][k] = outputSamples2 [i][j][k];
                                inputSamples1 [i][j][k] = 0;
                                outputSamples1 [i][j][k] = 0;
                                inputSamples2 [i][j][k] = 0;
                                outputSamples2 [i][j][k] = 0;
                            }
                    }
                    // Calculate the coefficients for new crossover
                    calculateFilters (sampleRate, deltaCrossoverLow, deltaCrossoverHigh);
                    crossoverIsChanging = false;
                    // Sets the crossfade length to 0.1 s. The level drops by 1/(0.1·sampleRate)
                    // per frame, so at 44100 Hz it falls by 1/4410 each frame and the fade from
                    // the old filters to the new ones lasts 4410 frames.
                    crossoverChangeLevel = 1 - 1 / ((float)0.1 * sampleRate);
                }
                if (crossoverChangeLevel < 1)
                    crossoverChangeLevel -= 1 / ((float)0.1 * sampleRate);
                if (crossoverChangeLevel <= 0)
                    crossoverChangeLevel = 1; 

                // Calculate new filtered samples for current crossover values
                for (j = 0; j < 2; j++)
                {
                    double input;

                    // Each band is a cascade of two sections. Section 0 reads the input sample,
                    // and section 1 reads the newest output of section 0.
                    if (j == 0)
                        input = audioData [i1];
                    else
                        input = outputSamples1 [0][j - 1][1];
                    lowLeft = feedforwardCoeffs [0][j][0] * input
                        + feedforwardCoeffs [0][j][1] * inputSamples1 [0][j][1]
                        + feedforwardCoeffs [0][j][2] * inputSamples1 [0][j][0]
                        - feedbackCoeffs [0][j][1] * outputSamples1 [0][j][1]
                        - feedbackCoeffs [0][j][2] * outputSamples1 [0][j][0];
                    inputSamples1 [0][j][0] = inputSamples1 [0][j][1];
                    inputSamples1 [0][j][1] = input;
                    outputSamples1 [0][j][0] = outputSamples1 [0][j][1];
                    outputSamples1 [0][j][1] = lowLeft;
                    if (channels > 1)
                    {
                        if (j == 0)
                            input = audioData [i1 + 1];
                        else
                            input = outputSamples2 [0][j - 1][1];
                        lowRight = feedforwardCoeffs [0][j][0] * input
                            + feedforwardCoeffs [0][j][1] * inputSamples2 [0][j][1]
                            + feedforwardCoeffs [0][j][2] * inputSamples2 [0][j][0]
                            - feedbackCoeffs [0][j][1] * outputSamples2 [0][j][1]
                            - feedbackCoeffs [0][j][2] * outputSamples2 [0][j][0];
                        inputSamples2 [0][j][0] = inputSamples2 [0][j][1];
                        inputSamples2 [0][j][1] = input;
                        outputSamples2 [0][j][0] = outputSamples2 [0][j][1];
                        outputSamples2 [0][j][1] = lowRight;
                    }

                    if (j == 0)
                        input = audioData [i1];
                    else
                        input = outputSamples1 [1][j - 1][3];
                    midLeft = feedforwardCoeffs [1][j][0] * input
                        + feedforwardCoeffs [1][j][1] * inputSamples1 [1][j][3]
                        + feedforwardCoeffs [1][j][2] * inputSamples1 [1][j][2]
                        + feedforwardCoeffs [1][j][3] * inputSamples1 [1][j][1]
                        + feedforwardCoeffs [1][j][4] * inputSamples1 [1][j][0]
                        - feedbackCoeffs [1][j][1] * outputSamples1 [1][j][3]
                        - feedbackCoeffs [1][j][2] * outputSamples1 [1][j][2]
                        - feedbackCoeffs [1][j][3] * outputSamples1 [1][j][1]
                        - feedbackCoeffs [1][j][4] * outputSamples1 [1][j][0];
                    inputSamples1 [1][j][0] = inputSamples1 [1][j][1];
                    inputSamples1 [1][j][1] = inputSamples1 [1][j][2];
                    inputSamples1 [1][j][2] = inputSamples1 [1][j][3];
                    inputSamples1 [1][j][3] = input;
                    outputSamples1 [1][j][0] = outputSamples1 [1][j][1];
                    outputSamples1 [1][j][1] = outputSamples1 [1][j][2];
                    outputSamples1 [1][j][2] = outputSamples1 [1][j][3];
                    outputSamples1 [1][j][3] = midLeft;
                    if (channels > 1)
                    {
                        if (j == 0)
                            input = audioData [i1 + 1];
                        else
                            input = outputSamples2 [1][j - 1][3];
                        midRight = feedforwardCoeffs [1][j][0] * input
                            + feedforwardCoeffs [1][j][1] * inputSamples2 [1][j][3]
                            + feedforwardCoeffs [1][j][2] * inputSamples2 [1][j][2]
                            + feedforwardCoeffs [1][j][3] * inputSamples2 [1][j][1]
                            + feedforwardCoeffs [1][j][4] * inputSamples2 [1][j][0]
                            - feedbackCoeffs [1][j][1] * outputSamples2 [1][j][3]
                            - feedbackCoeffs [1][j][2] * outputSamples2 [1][j][2]
                            - feedbackCoeffs [1][j][3] * outputSamples2 [1][j][1]
                            - feedbackCoeffs [1][j][4] * outputSamples2 [1][j][0];
                        inputSamples2 [1][j][0] = inputSamples2 [1][j][1];
                        inputSamples2 [1][j][1] = inputSamples2 [1][j][2];
                        inputSamples2 [1][j][2] = inputSamples2 [1][j][3];
                        inputSamples2 [1][j][3] = input;
                        outputSamples2 [1][j][0] = outputSamples2 [1][j][1];
                        outputSamples2 [1][j][1] = outputSamples2 [1][j][2];
                        outputSamples2 [1][j][2] = outputSamples2 [1][j][3];
                        outputSamples2 [1][j][3] = midRight;
                    }

                    if (j == 0)
                        input = audioData [i1];
                    else
                        input = outputSamples1 [2][j - 1][1];
                    highLeft = feedforwardCoeffs [2][j][0] * input
                        + feedforwardCoeffs [2][j][1] * inputSamples1 [2][j][1]
                        + feedforwardCoeffs [2][j][2] * inputSamples1 [2][j][0]
                        - feedbackCoeffs [2][j][1] * outputSamples1 [2][j][1]
                        - feedbackCoeffs [2][j][2] * outputSamples1 [2][j][0];
                    inputSamples1 [2][j][0] = inputSamples1 [2][j][1];
                    inputSamples1 [2][j][1] = input;
                    outputSamples1 [2][j][0] = outputSamples1 [2][j][1];
                    outputSamples1 [2][j][1] = highLeft;
                    if (channels > 1)
                    {
                        if (j == 0)
                            input = audioData [i1 + 1];
                        else
                            input = outputSamples2 [2][j - 1][1];
                        highRight = feedforwardCoeffs [2][j][0] * input
                            + feedforwardCoeffs [2][j][1] * inputSamples2 [2][j][1]
                            + feedforwardCoeffs [2][j][2] * inputSamples2 [2][j][0]
                            - feedbackCoeffs [2][j][1] * outputSamples2 [2][j][1]
                            - feedbackCoeffs [2][j][2] * outputSamples2 [2][j][0];
                        inputSamples2 [2][j][0] = inputSamples2 [2][j][1];
                        inputSamples2 [2][j][1] = input;
                        outputSamples2 [2][j][0] = outputSamples2 [2][j][1];
                        outputSamples2 [2][j][1] = highRight;
                    }
                }
                if (crossoverChangeLevel < 1 && crossoverChangeLevel > 0)
                {
                    // Crossfade between the previous and the new crossover filters
                    for (j = 0; j < 2; j++)
                    {
                        double input;

                        if (j == 0)
                            input = audioData [i1];
                        else
                            input = prevOutputSamples1 [0][j - 1][1];
                        prevLowLeft = prevFeedforwardCoeffs [0][j][0] * input
                            + prevFeedforwardCoeffs [0][j][1] * prevInputSamples1 [0][j][1]
                            + prevFeedforwardCoeffs [0][j][2] * prevInputSamples1 [0][j][0]
                            - prevFeedbackCoeffs [0][j][1] * prevOutputSamples1 [0][j][1]
                            - prevFeedbackCoeffs [0][j][2] * prevOutputSamples1 [0][j][0];
                        prevInputSamples1 [0][j][0] = prevInputSamples1 [0][j][1];
                        prevInputSamples1 [0][j][1] = input;
                        prevOutputSamples1 [0][j][0] = prevOutputSamples1 [0][j][1];
                        prevOutputSamples1 [0][j][1] = prevLowLeft;
                        if (channels > 1)
                        {
                            if (j == 0)
                                input = audioData [i1 + 1];
                            else
                                input = prevOutputSamples2 [0][j - 1][1];
                            prevLowRight = prevFeedforwardCoeffs [0][j][0] * input
                                + prevFeedforwardCoeffs [0][j][1] * prevInputSamples2 [0][j][1]
                                + prevFeedforwardCoeffs [0][j][2] * prevInputSamples2 [0][j][0]
                                - prevFeedbackCoeffs [0][j][1] * prevOutputSamples2 [0][j][1]
                                - prevFeedbackCoeffs [0][j][2] * prevOutputSamples2 [0][j][0];
                            prevInputSamples2 [0][j][0] = prevInputSamples2 [0][j][1];
                            prevInputSamples2 [0][j][1] = input;
                            prevOutputSamples2 [0][j][0] = prevOutputSamples2 [0][j][1];
                            prevOutputSamples2 [0][j][1] = prevLowRight;
                        }

                        if (j == 0)
                            input = audioData [i1];
                        else
                            input = prevOutputSamples1 [1][j - 1][3];
                        prevMidLeft = prevFeedforwardCoeffs [1][j][0] * input
                            + prevFeedforwardCoeffs [1][j][1] * prevInputSamples1 [1][j][3]
                            + prevFeedforwardCoeffs [1][j][2] * prevInputSamples1 [1][j][2]
                            + prevFeedforwardCoeffs [1][j][3] * prevInputSamples1 [1][j][1]
                            + prevFeedforwardCoeffs [1][j][4] * prevInputSamples1 [1][j][0]
                            - prevFeedbackCoeffs [1][j][1] * prevOutputSamples1 [1][j][3]
                            - prevFeedbackCoeffs [1][j][2] * prevOutputSamples1 [1][j][2]
                            - prevFeedbackCoeffs [1][j][3] * prevOutputSamples1 [1][j][1]
                            - prevFeedbackCoeffs [1][j][4] * prevOutputSamples1 [1][j][0];
                        prevInputSamples1 [1][j][0] = prevInputSamples1 [1][j][1];
                        prevInputSamples1 [1][j][1] = prevInputSamples1 [1][j][2];
                        prevInputSamples1 [1][j][2] = prevInputSamples1 [1][j][3];
                        prevInputSamples1 [1][j][3] = input;
                        prevOutputSamples1 [1][j][0] = prevOutputSamples1 [1][j][1];
                        prevOutputSamples1 [1][j][1] = prevOutputSamples1 [1][j][2];
                        prevOutputSamples1 [1][j][2] = prevOutputSamples1 [1][j][3];
                        prevOutputSamples1 [1][j][3] = prevMidLeft;
                        if (channels > 1)
                        {
                            if (j == 0)
                                input = audioData [i1 + 1];
                            else
                                input = prevOutputSamples2 [1][j - 1][3];
                            prevMidRight = prevFeedforwardCoeffs [1][j][0] * input
                                + prevFeedforwardCoeffs [1][j][1] * prevInputSamples2 [1][j][3]
                                + prevFeedforwardCoeffs [1][j][2] * prevInputSamples2 [1][j][2]
                                + prevFeedforwardCoeffs [1][j][3] * prevInputSamples2 [1][j][1]
                                + prevFeedforwardCoeffs [1][j][4] * prevInputSamples2 [1][j][0]
                                - prevFeedbackCoeffs [1][j][1] * prevOutputSamples2 [1][j][3]
                                - prevFeedbackCoeffs [1][j][2] * prevOutputSamples2 [1][j][2]
                                - prevFeedbackCoeffs [1][j][3] * prevOutputSamples2 [1][j][1]
                                - prevFeedbackCoeffs [1][j][4] * prevOutputSamples2 [1][j][0];
                            prevInputSamples2 [1][j][0] = prevInputSamples2 [1][j][1];
                            prevInputSamples2 [1][j][1] = prevInputSamples2 [1][j][2];
                            prevInputSamples2 [1][j][2] = prevInputSamples2 [1][j][3];
                            prevInputSamples2 [1][j][3] = input;
                            prevOutputSamples2 [1][j][0] = prevOutputSamples2 [1][j][1];
                            prevOutputSamples2 [1][j][1] = prevOutputSamples2 [1][j][2];
                            prevOutputSamples2 [1][j][2] = prevOutputSamples2 [1][j][3];
                            prevOutputSamples2 [1][j][3] = prevMidRight;
                        }

                        if (j == 0)
                            input = audioData [i1];
                        else
                            input = prevOutputSamples1 [2][j - 1][1];
                        prevHighLeft = prevFeedforwardCoeffs [2][j][0] * input
                            + prevFeedforwardCoeffs [2][j][1] * prevInputSamples1 [2][j][1]
                            + prevFeedforwardCoeffs [2][j][2] * prevInputSamples1 [2][j][0]
                            - prevFeedbackCoeffs [2][j][1] * prevOutputSamples1 [2][j][1]
                            - prevFeedbackCoeffs [2][j][2] * prevOutputSamples1 [2][j][0];
                        prevInputSamples1 [2][j][0] = prevInputSamples1 [2][j][1];
                        prevInputSamples1 [2][j][1] = input;
                        prevOutputSamples1 [2][j][0] = prevOutputSamples1 [2][j][1];
                        prevOutputSamples1 [2][j][1] = prevHighLeft;
                        if (channels > 1)
                        {
                            if (j == 0)
                                input = audioData [i1 + 1];
                            else
                                input = prevOutputSamples2 [2][j - 1][1];
                            prevHighRight = prevFeedforwardCoeffs [2][j][0] * input
                                + prevFeedforwardCoeffs [2][j][1] * prevInputSamples2 [2][j][1]
                                + prevFeedforwardCoeffs [2][j][2] * prevInputSamples2 [2][j][0]
                                - prevFeedbackCoeffs [2][j][1] * prevOutputSamples2 [2][j][1]
                                - prevFeedbackCoeffs [2][j][2] * prevOutputSamples2 [2][j][0];
                            prevInputSamples2 [2][j][0] = prevInputSamples2 [2][j][1];
                            prevInputSamples2 [2][j][1] = input;
                            prevOutputSamples2 [2][j][0] = prevOutputSamples2 [2][j][1];
                            prevOutputSamples2 [2][j][1] = prevHighRight;
                        }
                    }
                    // The level starts just below 1, so the output begins almost entirely on the
                    // old filter set and slides toward the new set as the level falls toward 0.
                    lowLeft = crossoverChangeLevel * prevLowLeft + (1.0F - crossoverChangeLevel) * lowLeft;
                    midLeft = crossoverChangeLevel * prevMidLeft + (1.0F - crossoverChangeLevel) * midLeft;
                    highLeft = crossoverChangeLevel * prevHighLeft + (1.0F - crossoverChangeLevel) * highLeft;
                    if (channels > 1)
                    {
                        lowRight = crossoverChangeLevel * prevLowRight + (1.0F - crossoverChangeLevel) * lowRight;
                        midRight = crossoverChangeLevel * prevMidRight + (1.0F - crossoverChangeLevel) * midRight;
                        highRight = crossoverChangeLevel * prevHighRight + (1.0F - crossoverChangeLevel) * highRight;
                    }
                }
                
                // Clip to the integer sample range
                targetBuffer0 [i1] = (int)Math.min (
                    Math.max (lowLeft, (double)Integer.MIN_VALUE), (double)Integer.MAX_VALUE);
                targetBuffer1 [i1] = (int)Math.min (
                    Math.max (midLeft, (double)Integer.MIN_VALUE), (double)Integer.MAX_VALUE);
                targetBuffer2 [i1] = (int)Math.min (
                    Math.max (highLeft, (double)Integer.MIN_VALUE), (double)Integer.MAX_VALUE);
                if (channels > 1)
                {
                    targetBuffer0 [i1 + 1] = (int)Math.min (
                        Math.max (lowRight, (double)Integer.MIN_VALUE), (double)Integer.MAX_VALUE);
                    targetBuffer1 [i1 + 1] = (int)Math.min (
                        Math.max (midRight, (double)Integer.MIN_VALUE), (double)Integer.MAX_VALUE);
                    targetBuffer2 [i1 + 1] = (int)Math.min (
                        Math.max (highRight, (double)Integer.MIN_VALUE), (double)Integer.MAX_VALUE);
                }
            }
        }
        else
        {
            for (int i1 = 0; i1 < targetBuffer0.length; i1 += channels)
            {
                if (blockOffset >= audioLength)
                {
                    blockIndex++;
                    blockOffset = 0;
                }
                int srcIndex = blockIndex;
                int srcOffset = blockOffset;
                int [] srcBuffer = null;

                if (srcIndex >= 0 && srcIndex < intInputBuffer.available ())
                    srcBuffer = intInputBuffer.peek (srcIndex);
                targetBuffer0 [i1] = 0;
                targetBuffer1 [i1] = 0;
                targetBuffer2 [i1] = 0;
                if (channels > 1)
                {
                    targetBuffer0 [i1 + 1] = 0;
                    targetBuffer1 [i1 + 1] = 0;
                    targetBuffer2 [i1 + 1] = 0;
                }
                if (srcBuffer != null)
                {
                    for (int tap = 0; tap < firLength; tap++)
                    {
                        // When a tap runs past the end of a block, reading continues in the next
                        // stored block. Past the stored blocks it reads the current input array.
                        if (srcOffset >= audioLength)
                        {
                            srcIndex++;
                            if (srcIndex >= intInputBuffer.available ())
                                srcBuffer = audioData;
                            else
                                srcBuffer = intInputBuffer.peek (srcIndex);
                            srcOffset = 0;
                        }

                        float intSample = srcBuffer [srcOffset];
                        targetBuffer0 [i1] += intSample * lowFirCoeffs [tap];
                        targetBuffer1 [i1] += intSample * midFirCoeffs [tap];
                        targetBuffer2 [i1] += intSample * highFirCoeffs [tap];
                        if (channels > 1)
                        {
                            intSample = srcBuffer [srcOffset + 1];
                            targetBuffer0 [i1 + 1] += intSample * lowFirCoeffs [tap];
                            targetBuffer1 [i1 + 1] += intSample * midFirCoeffs [tap];
                            targetBuffer2 [i1 + 1] += intSample * highFirCoeffs [tap];
                        }
                        srcOffset += channels;
                    }
                }
                blockOffset += channels;
            }
        }

        // The output rings hold enough blocks for 100 frames plus 10 ms, which covers the detector
        // window and the largest lookahead the setter allows.
        floatOutputBuffer0.allocate (
            (int)(100.0F + 10.0F * sampleRate * 0.001F) * channels / audioLength + 3, 
            audioLength
        );
        floatOutputBuffer1.allocate (
            (int)(100.0F + 10.0F * sampleRate * 0.001F) * channels / audioLength + 3, 
            audioLength
        );
        floatOutputBuffer2.allocate (
            (int)(100.0F + 10.0F * sampleRate * 0.001F) * channels / audioLength + 3, 
            audioLength
        );
        floatOutputBuffer0.push (targetBuffer0);
        floatOutputBuffer1.push (targetBuffer1);
        floatOutputBuffer2.push (targetBuffer2);

        // Positions the start of the detector window windowLength frames back from the newest
        // data.
        int windowBlock = floatOutputBuffer0.available () - 1;    // block of the first windowed sample
        int windowOffset = -(windowLength * channels);
        
        while (windowOffset < 0)
        {
            windowOffset += targetBuffer0.length;
            windowBlock--;
        }
        float [][] floatBuffer = new float [3][];
        
        if (windowBlock >= 0)
        {
            floatBuffer [0] = floatOutputBuffer0.peek (windowBlock);
            floatBuffer [1] = floatOutputBuffer1.peek (windowBlock);
            floatBuffer [2] = floatOutputBuffer2.peek (windowBlock);
        }
        
        int centerBlock = floatOutputBuffer0.available () - 1;    // block of the window center sample
        // The centre sample sits half a window plus one frame back, the same base delay the audio
        // path uses.
        int centerOffset = -((windowLength / 2 + 1) * channels);
        
        while (centerOffset < 0)
        {
            centerOffset += targetBuffer0.length;
            centerBlock--;
        }
        float [][] floatBuffer2 = new float [3][];
        
        if (centerBlock >= 0)
        {
            floatBuffer2 [0] = floatOutputBuffer0.peek (centerBlock);
            floatBuffer2 [1] = floatOutputBuffer1.peek (centerBlock);
            floatBuffer2 [2] = floatOutputBuffer2.peek (centerBlock);
        }
        
        // block and offset of the delayed sample of each band
        inputBlockIndex [0] = floatOutputBuffer0.available () - 1;
        inputBlockIndex [1] = floatOutputBuffer1.available () - 1;
        inputBlockIndex [2] = floatOutputBuffer2.available () - 1;
        for (i = 0; i < 3; i++)
        {
            // The audio path delay is half the window plus one frame, plus the lookahead, in
            // interleaved samples. For example, window 100, lookahead 5 ms at 44100 Hz: 50 + 1 +
            // 220.5, truncated to 271 frames, then multiplied by channels.
            delayCounter [i] = (int)(windowLength / 2 + 1 + lookahead [i] * sampleRate * 0.001F) * channels;
            delayCounter [i] = -delayCounter [i];
            // Walks the negative offset back through earlier ring blocks until it falls inside one
            // block, giving a block index and an in-block offset.
            while (delayCounter [i] < 0)
            {
                delayCounter [i] += targetBuffer0.length;
                inputBlockIndex [i]--;
            }
        }
        float [] delayBuffer0 = null;
        float [] delayBuffer1 = null;
        float [] delayBuffer2 = null;
        if (inputBlockIndex [0] >= 0)
            delayBuffer0 = floatOutputBuffer0.peek (inputBlockIndex [0]);
        if (inputBlockIndex [1] >= 0)
            delayBuffer1 = floatOutputBuffer1.peek (inputBlockIndex [1]);
        if (inputBlockIndex [2] >= 0)
            delayBuffer2 = floatOutputBuffer2.peek (inputBlockIndex [2]);
        // Drops ring blocks older than every read position, so each read index stays at or above
        // 0.
        while (windowBlock > 0 && centerBlock > 0 && inputBlockIndex [0] > 0
            && inputBlockIndex [1] > 0 && inputBlockIndex [2] > 0)
        {
            floatOutputBuffer0.discard ();
            floatOutputBuffer1.discard ();
            floatOutputBuffer2.discard ();
            windowBlock--;
            centerBlock--;
            inputBlockIndex [0]--;
            inputBlockIndex [1]--;
            inputBlockIndex [2]--;
        }

        for (int i1 = 0; i1 < targetBuffer0.length; i1 += channels)
        {
            time = startTime + i1 * timeInc;
            if (automations2 [0].getIsActive ())
            {
                float dGain = automations2 [0].getValueAt (time);
                // Automated gain is the stored dB plus the automation offset, clamped to ±20 dB
                // before converting to linear.
                dGain = Math.min (20.0F, Math.max (-20.0F, gain [0] + dGain));
                gainValue [0] = (float)Math.exp (dGain * LN_TEN20);
            }
            if (automations3 [0].getIsActive ())
            {
                float dGain = automations3 [0].getValueAt (time);
                dGain = Math.min (20.0F, Math.max (-20.0F, makeup [0] + dGain));
                makeupValue [0] = (float)Math.exp (dGain * LN_TEN20);
            }
            // An automation value is an offset added to the stored attack and clamped to 0..200
            // ms. The per-frame step is then rebuilt exactly as in the block setup.
            if (automations0 [0].getIsActive ())
            {
                float dGain = automations0 [0].getValueAt (time);
                dGain = Math.min (200.0F, Math.max (0.0F, attack [0] + dGain));
                if (dGain > 0)
                    attackConsts [0] 
                        = (1 - (float)Math.exp ((thresholds [0][numbers [0] - 2]) * LN_TEN20)) 
                        / (dGain * sampleRate * 0.001F);
                else
                    attackConsts [0] 
                        = (1 - (float)Math.exp ((thresholds [0][numbers [0] - 2]) * LN_TEN20)) 
                        / (sampleRate * 0.001F);
            }
            if (automations1 [0].getIsActive ())
            {
                float dGain = automations1 [0].getValueAt (time);
                dGain = Math.min (2000.0F, Math.max (0.0F, release [0] + dGain));
                if (dGain > 0)
                    releaseConsts [0] 
                        = (1 - (float)Math.exp ((thresholds [0][numbers [0] - 2]) * LN_TEN20)) 
                        / (dGain * sampleRate * 0.001F);
                else
                    releaseConsts [0] 
                        = (1 - (float)Math.exp ((thresholds [0][numbers [0] - 2]) * LN_TEN20)) 
                        / (sampleRate * 0.001F);
            }
            // In mono only band 0 is processed, so automation for bands 1 and 2 is ignored there.
            if (!mono)
            {
                for (i = 1; i < 3; i++)
                    if (automations2 [i].getIsActive ())
                    {
                        float dGain = automations2 [i].getValueAt (time);
                        dGain = Math.min (20.0F, Math.max (-20.0F, gain [i] + dGain));
                        gainValue [i] = (float)Math.exp (dGain * LN_TEN20);
                    }
                for (i = 1; i < 3; i++)
                    if (automations3 [i].getIsActive ())
                    {
                        float dGain = automations3 [i].getValueAt (time);
                        dGain = Math.min (20.0F, Math.max (-20.0F, makeup [i] + dGain));
                        makeupValue [i] = (float)Math.exp (dGain * LN_TEN20);
                    }
                for (i = 1; i < 3; i++)
                    if (automations0 [i].getIsActive ())
                    {
                        float dGain = automations0 [i].getValueAt (time);
                        dGain = Math.min (200.0F, Math.max (0.0F, attack [i] + dGain));
                        if (dGain > 0)
                            attackConsts [i] 
                                = (1 - (float)Math.exp ((thresholds [i][numbers [i] - 2]) * LN_TEN20)) 
                                / (dGain * sampleRate * 0.001F);
                        else
                            attackConsts [i] 
                                = (1 - (float)Math.exp ((thresholds [i][numbers [i] - 2]) * LN_TEN20)) 
                                / (sampleRate * 0.001F);
                    }
                for (i = 1; i < 3; i++)
                    if (automations1 [i].getIsActive ())
                    {
                        float dGain = automations1 [i].getValueAt (time);
                        dGain = Math.min (2000.0F, Math.max (0.0F, release [i] + dGain));
                        if (dGain > 0)
                            releaseConsts [i] 
                                = (1 - (float)Math.exp ((thresholds [i][numbers [i] - 2]) * LN_TEN20)) 
                                / (dGain * sampleRate * 0.001F);
                        else
                            releaseConsts [i] 
                                = (1 - (float)Math.exp ((thresholds [i][numbers [i] - 2]) * LN_TEN20)) 
                                / (sampleRate * 0.001F);
                    }
            }
            k = windowBlock;
            int k3 = windowOffset;
            // the window walks a copy of the block references, so floatBuffer stays at windowBlock
            float [][] windowBuffer = floatBuffer.clone ();
            rmsValue1 [0] = 0;
            rmsValue1 [1] = 0;
            rmsValue1 [2] = 0;
            rmsValue2 [0] = 0;
            rmsValue2 [1] = 0;
            rmsValue2 [2] = 0;
            if (k >= 0 && centerBlock >= 0)
            {
                if (mono)
                {
                    for (int tap = 0; tap < windowLength; tap++)
                    {
                        if (k3 >= targetBuffer0.length)
                        {
                            k++;
                            windowBuffer [0] = floatOutputBuffer0.peek (k);
                            k3 = 0;
                        }
                        if (windowBuffer [0] != null)
                        {
                            // 4.656613e-10 is about 1/2^31. It scales integer samples to roughly
                            // ±1 before levels are taken in dB.
                            rmsValue1 [0] += windowBuffer [0][k3] * window [tap] * 4.656613e-10F;
                            if (channels > 1)
                                rmsValue2 [0] += windowBuffer [0][k3 + 1] * window [tap] * 4.656613e-10F;
                        }
                        k3 += channels;
                    }
    
                    if (floatBuffer2 [0] != null)
                    {
                        axValue1 [0] = floatBuffer2 [0][centerOffset] * 4.656613e-10F;
                        if (channels > 1)
                            axValue2 [0] = floatBuffer2 [0][centerOffset + 1] * 4.656613e-10F;
                    }
                    // The detector level combines the windowed sum with the delayed centre sample
                    // as the root of their squares. A result of 0 leaves the level at the −60 dB
                    // floor.
                    rmsValue1 [0] = (float)Math.sqrt (
                        rmsValue1 [0] * rmsValue1 [0] + axValue1 [0] * axValue1 [0]
                    ); 
                    if (channels > 1)
                        rmsValue2 [0] = (float)Math.sqrt (
                            rmsValue2 [0] * rmsValue2 [0] + axValue2 [0] * axValue2 [0]
                        ); 
                }
                else
                {
                    for (int tap = 0; tap < windowLength; tap++)
                    {
                        if (k3 >= targetBuffer0.length)
                        {
                            k++;
                            windowBuffer [0] = floatOutputBuffer0.peek (k);
                            windowBuffer [1] = floatOutputBuffer1.peek (k);
                            windowBuffer [2] = floatOutputBuffer2.peek (k);
                            k3 = 0;
                        }
                        if (windowBuffer [0] != null)
                        {
                            rmsValue1 [0] += windowBuffer [0][k3] * window [tap] * 4.656613e-10F;
                            rmsValue1 [1] += windowBuffer [1][k3] * window [tap] * 4.656613e-10F;
                            rmsValue1 [2] += windowBuffer [2][k3] * window [tap] * 4.656613e-10F;
                            if (channels > 1)
                            {
                                rmsValue2 [0] += windowBuffer [0][k3 + 1] * window [tap] * 4.656613e-10F;
                                rmsValue2 [1] += windowBuffer [1][k3 + 1] * window [tap] * 4.656613e-10F;
                                rmsValue2 [2] += windowBuffer [2][k3 + 1] * window [tap] * 4.656613e-10F;
                            }
                        }
                        k3 += channels;
                    }
    
                    if (floatBuffer2 [0] != null)
                    {
                        axValue1 [0] = floatBuffer2 [0][centerOffset] * 4.656613e-10F;
                        axValue1 [1] = floatBuffer2 [1][centerOffset] * 4.656613e-10F;
                        axValue1 [2] = floatBuffer2 [2][centerOffset] * 4.656613e-10F;
                        if (channels > 1)
                        {
                            axValue2 [0] = floatBuffer2 [0][centerOffset + 1] * 4.656613e-10F;
                            axValue2 [1] = floatBuffer2 [1][centerOffset + 1] * 4.656613e-10F;
                            axValue2 [2] = floatBuffer2 [2][centerOffset + 1] * 4.656613e-10F;
                        }
                    }
                    rmsValue1 [0] = (float)Math.sqrt (
                        rmsValue1 [0] * rmsValue1 [0] + axValue1 [0] * axValue1 [0]
                    ); 
                    rmsValue1 [1] = (float)Math.sqrt (
                        rmsValue1 [1] * rmsValue1 [1] + axValue1 [1] * axValue1 [1]
                    ); 
                    rmsValue1 [2] = (float)Math.sqrt (
                        rmsValue1 [2] * rmsValue1 [2] + axValue1 [2] * axValue1 [2]
                    ); 
                    if (channels > 1)
                    {
                        rmsValue2 [0] = (float)Math.sqrt (
                            rmsValue2 [0] * rmsValue2 [0] + axValue2 [0] * axValue2 [0]
                        ); 
                        rmsValue2 [1] = (float)Math.sqrt (
                            rmsValue2 [1] * rmsValue2 [1] + axValue2 [1] * axValue2 [1]
                        ); 
                        rmsValue2 [2] = (float)Math.sqrt (
                            rmsValue2 [2] * rmsValue2 [2] + axValue2 [2] * axValue2 [2]
                        ); 
                    }
                }
            }

            int bandCount = 3;
            if (mono)
                bandCount = 1;

            for (i = 0; i < bandCount; i++)
            {
                // left channel
                float ax1 = -60;
                if (rmsValue1 [i] > 0)
                    ax1 = (float)(20 * Math.log10 (rmsValue1 [i] * gainValue [i]));
                if (sustainCounters [i] > 0)
                {
                    avgSamples1 [i][writeIndex [i]] = ax1;
                    // Keeps a running mean. Each level adds ax/N to the sum. Once the ring is
                    // full, the mean is used as the detector level and the oldest entry's share is
                    // taken back out.
                    avgSum1 [i] += ax1 / sustainCounters [i];
                    if (windowFull [i])
                    {
                        ax1 = avgSum1 [i];
                        avgSum1 [i] -= avgSamples1 [i][readIndex [i]] / sustainCounters [i];
                    }
                }
                int last = numbers [i] - 1;
                int segment = 0;
                float y1 = ax1;
                // The transfer curve is piecewise. Below the first threshold the level is
                // unchanged. Each segment above it has slope width/ratio. For example, with
                // thresholds −50 and 0, ratio 2 and width 1, an input of −20 dB gives −50 + 30/2 =
                // −35 dB, a gain of −15 dB.
                if (ax1 > thresholds [i][0])
                {
                    y1 = thresholds [i][0];
                    for (j = 0; j < last; j++)
                    {
                        if (ax1 < thresholds [i][j + 1])
                        {
                            y1 += (ax1 - thresholds [i][j]) 
                                * widths [i][j + 1] / ratios [i][j + 1];
                            segment = j;
                            break;
                        }
                        // A segment that lies wholly below the input contributes its full length
                        // times its slope before the search moves on.
                        y1 += (thresholds [i][j + 1] - thresholds [i][j]) 
                            * widths [i][j + 1] / ratios [i][j + 1];
                    }
                }
                // The target gain is the output level minus the input level, converted to linear.
                // After the end of the selection it is forced to 1.
                float targetGain = (float)Math.exp ((y1 - ax1) * LN_TEN20);
                if (time > selEnd && selEnd >= 0)
                    targetGain = 1;
                // Chooses the step sizes by segment. Lower segments use release both ways. The top
                // segment uses attack for falling gain when it compresses (ratio > 1), and attack
                // for rising gain when it expands (width > 1). If neither holds, the gain state is
                // left as it is.
                if (segment < last - 1)
                {
                    if (targetGain < gainState1 [i])
                        gainState1 [i] = Math.max (targetGain, gainState1 [i] - releaseConsts [i]);
                    else if (targetGain > gainState1 [i])
                        gainState1 [i] = Math.min (targetGain, gainState1 [i] + releaseConsts [i]);
                }
                else if (ratios [i][segment + 1] > 1)
                {
                    if (targetGain < gainState1 [i])
                        gainState1 [i] = Math.max (targetGain, gainState1 [i] - attackConsts [i]);
                    else if (targetGain > gainState1 [i])
                        gainState1 [i] = Math.min (targetGain, gainState1 [i] + releaseConsts [i]);
                }
                else if (widths [i][segment + 1] > 1)
                {
                    if (targetGain < gainState1 [i])
                        gainState1 [i] = Math.max (targetGain, gainState1 [i] - releaseConsts [i]);
                    else if (targetGain > gainState1 [i])
                        gainState1 [i] = Math.min (targetGain, gainState1 [i] + attackConsts [i]);
                }
                if (inputBlockIndex [i] >= 0 && delayBuffer0 != null && delayBuffer1 != null && delayBuffer2 != null)
                {
                    if (i == 0)
                        axValue1 [i] = delayBuffer0 [delayCounter [0]];
                    else if (i == 1)
                        axValue1 [i] = delayBuffer1 [delayCounter [1]];
                    else
                        axValue1 [i] = delayBuffer2 [delayCounter [2]];
                }
                else
                    axValue1 [i] = 0;
                
                float dry = axValue1 [i];
                // Before the selection the gain state is held at 1 and the delayed dry sample
                // passes through without band gain. After the selection end, the branch below
                // leaves it the same way.
                if (time < selStart)
                    gainState1 [i] = 1;
                else if (time < selStart + 0.05)
                {
                    axValue1 [i] *= gainState1 [i] * gainValue [i];
                    if (parallel)
                    {
                        // In parallel mode the output is half compressed and half dry, both scaled
                        // by the band gain.
                        axValue1 [i] *= 0.5f;
                        axValue1 [i] += 0.5f * dry * gainValue [i];
                    }
                }
                else if (!(time < selEnd - 0.05) && !(selEnd < 0))
                {
                    if (time < selEnd)
                    {
                        axValue1 [i] *= gainState1 [i] * gainValue [i];
                        if (parallel)
                        {
                            axValue1 [i] *= 0.5f;
                            axValue1 [i] += 0.5f * dry * gainValue [i];
                        }
                    }
                }
                else
                {
                    axValue1 [i] *= gainState1 [i] * gainValue [i];
                    if (parallel)
                    {
                        axValue1 [i] *= 0.5f;
                        axValue1 [i] += 0.5f * dry * gainValue [i];
                    }
                }
                if (channels > 1)
                {
                    // right channel
                    float ax2 = -60;
                    if (rmsValue2 [i] > 0)
                        ax2 = (float)(20 * Math.log10 (rmsValue2 [i] * gainValue [i]));
                    if (sustainCounters [i] > 0)
                    {
                        avgSamples2 [i][writeIndex [i]] = ax2;
                        avgSum2 [i] += ax2 / sustainCounters [i];
                        if (windowFull [i])
                        {
                            ax2 = avgSum2 [i];
                            avgSum2 [i] -= avgSamples2 [i][readIndex [i]] / sustainCounters [i];
                        }
                    }
                    int last2 = numbers [i] - 1;
                    int segment2 = 0;
                    float y2 = ax2;
                    if (ax2 > thresholds [i][0])
                    {
                        y2 = thresholds [i][0];
                        for (j = 0; j < last2; j++)
                        {
                            if (ax2 < thresholds [i][j + 1])
                            {
                                y2 += (ax2 - thresholds [i][j]) 
                                    * widths [i][j + 1] / ratios [i][j + 1];
                                segment2 = j;
                                break;
                            }
                            y2 += (thresholds [i][j + 1] - thresholds [i][j]) 
                                * widths [i][j + 1] / ratios [i][j + 1];
                        }
                    }
                    float targetGain2 = (float)Math.exp ((y2 - ax2) * LN_TEN20);
                    if (time > selEnd && selEnd >= 0)
                        targetGain2 = 1;
                    if (segment2 < last2 - 1)
                    {
                        if (targetGain2 < gainState2 [i])
                            gainState2 [i] = Math.max (targetGain2, gainState2 [i] - releaseConsts [i]);
                        else if (targetGain2 > gainState2 [i])
                            gainState2 [i] = Math.min (targetGain2, gainState2 [i] + releaseConsts [i]);
                    }
                    else if (ratios [i][segment2 + 1] > 1)
                    {
                        if (targetGain2 < gainState2 [i])
                            gainState2 [i] = Math.max (targetGain2, gainState2 [i] - attackConsts [i]);
                        else if (targetGain2 > gainState2 [i])
                            gainState2 [i] = Math.min (targetGain2, gainState2 [i] + releaseConsts [i]);
                    }
                    else if (widths [i][segment2 + 1] > 1)
                    {
                        if (targetGain2 < gainState2 [i])
                            gainState2 [i] = Math.max (targetGain2, gainState2 [i] - releaseConsts [i]);
                        else if (targetGain2 > gainState2 [i])
                            gainState2 [i] = Math.min (targetGain2, gainState2 [i] + attackConsts [i]);
                    }
                    if (inputBlockIndex [i] >= 0 && delayBuffer0 != null && delayBuffer1 != null && delayBuffer2 != null)
                    {
                        if (i == 0)
                            axValue2 [i] = delayBuffer0 [delayCounter [0] + 1];
                        else if (i == 1)
                            axValue2 [i] = delayBuffer1 [delayCounter [1] + 1];
                        else
                            axValue2 [i] = delayBuffer2 [delayCounter [2] + 1];
                    }
                    else
                        axValue2 [i] = 0;
                
                    float dry2 = axValue2 [i];
                    if (time < selStart)
                        gainState2 [i] = 1;
                    else if (time < selStart + 0.05)
                    {
                        axValue2 [i] *= gainState2 [i] * gainValue [i];
                        if (parallel)
                        {
                            axValue2 [i] *= 0.5f;
                            axValue2 [i] += 0.5f * dry2 * gainValue [i];
                        }
                    }
                    else if (!(time < selEnd - 0.05) && !(selEnd < 0))
                    {
                        if (time < selEnd)
                        {
                            axValue2 [i] *= gainState2 [i] * gainValue [i];
                            if (parallel)
                            {
                                axValue2 [i] *= 0.5f;
                                axValue2 [i] += 0.5f * dry2 * gainValue [i];
                            }
                        }
                    }
                    else
                    {
                        axValue2 [i] *= gainState2 [i] * gainValue [i];
                        if (parallel)
                        {
                            axValue2 [i] *= 0.5f;
                            axValue2 [i] += 0.5f * dry2 * gainValue [i];
                        }
                    }
                }

                delayCounter [i] += channels;
                if (delayCounter [i] >= targetBuffer0.length)
                {
                    inputBlockIndex [i]++;
                    delayCounter [i] = 0;
                    if (i == 0)
                    {
                        // If the next block is not in the ring, reading continues from the arrays
                        // filled for this call.
                        if (inputBlockIndex [i] < floatOutputBuffer0.available () && inputBlockIndex [i] >= 0)
                            delayBuffer0 = floatOutputBuffer0.peek (inputBlockIndex [i]);
                        else
                            delayBuffer0 = targetBuffer0;
                    }
                    else if (i == 1)
                    {
                        if (inputBlockIndex [i] < floatOutputBuffer1.available ())
                            delayBuffer1 = floatOutputBuffer1.peek (inputBlockIndex [i]);
                        else
                            delayBuffer1 = targetBuffer1;
                    }
                    else
                    {
                        if (inputBlockIndex [i] < floatOutputBuffer2.available ())
                            delayBuffer2 = floatOutputBuffer2.peek (inputBlockIndex [i]);
                        else
                            delayBuffer2 = targetBuffer2;
                    }
                }

                if (sustainCounters [i] > 0)
                {
                    if (windowFull [i])
                    {
                        readIndex [i]++;
                        if (readIndex [i] == sustainCounters [i]) 
                            readIndex [i] = 0;
                    }
                    // The write position wraps at N. The read position starts moving only after
                    // the window is full, so it trails the write position by the window length.
                    writeIndex [i]++;
                    if (writeIndex [i] == sustainCounters [i] - 1)
                        windowFull [i] = true;
                    if (writeIndex [i] == sustainCounters [i])
                        writeIndex [i] = 0;
                }
            }
            if (mono)
                axValue1 [0] = axValue1 [0] * makeupValue [0];
            else
                axValue1 [0] = axValue1 [0] * makeupValue [0]
                    + axValue1 [1] * makeupValue [1] 
                    + axValue1 [2] * makeupValue [2]; 
            // channelMap selects which channels are written back: 0 writes both, 1 writes only the
            // first, and 2 writes only the second. Mono input always writes the first.
            if (channels < 2 || channelMap == 0 || channelMap == 1)
                audioData [i1] = (int)Math.max (Math.min (axValue1 [0], 2.1474836E09F), -2.1474836E09F);
            if (channels > 1)
            {
                if (mono)
                    axValue2 [0] = axValue2 [0] * makeupValue [0];
                else
                    axValue2 [0] = axValue2 [0] * makeupValue [0]
                        + axValue2 [1] * makeupValue [1] 
                        + axValue2 [2] * makeupValue [2]; 
                if (channelMap == 0 || channelMap == 2)
                    audioData [i1 + 1] = (int)Math.max (Math.min (axValue2 [0], 2.1474836E09F), -2.1474836E09F);
            }
            windowOffset += channels;
            if (windowOffset >= targetBuffer0.length)
            {
                windowBlock++;
                windowOffset = 0;
                if (windowBlock < floatOutputBuffer0.available () && windowBlock >= 0)
                {
                    floatBuffer [0] = floatOutputBuffer0.peek (windowBlock);
                    floatBuffer [1] = floatOutputBuffer1.peek (windowBlock);
                    floatBuffer [2] = floatOutputBuffer2.peek (windowBlock);
                }
                else
                {
                    floatBuffer [0] = targetBuffer0;
                    floatBuffer [1] = targetBuffer1;
                    floatBuffer [2] = targetBuffer2;
                }
            }
            centerOffset += channels;
            if (centerOffset >= targetBuffer0.length)
            {
                centerBlock++;
                centerOffset = 0;
                if (centerBlock < floatOutputBuffer0.available () && centerBlock >= 0)
                {
                    floatBuffer2 [0] = floatOutputBuffer0.peek (centerBlock);
                    floatBuffer2 [1] = floatOutputBuffer1.peek (centerBlock);
                    floatBuffer2 [2] = floatOutputBuffer2.peek (centerBlock);
                }
                else
                {
                    floatBuffer2 [0] = targetBuffer0;
                    floatBuffer2 [1] = targetBuffer1;
                    floatBuffer2 [2] = targetBuffer2;
                }
            }
        }
        return (true);
    }
        
    /*
    Calculates the crossover filter coefficients and the averaging window
    */
    private void calculateFilters (float sampleRate, float deltaCrossoverLow, float deltaCrossoverHigh)
    {
        int i, j;
        // Effective crossovers are the stored value plus the automation offset, clamped to the
        // same ranges as the setters. The lower of the two bounds the low band.
        float f0 = Math.min (6000, Math.max (300, crossoverLow + deltaCrossoverLow));
        float f1 = Math.min (10000, Math.max (500, crossoverHigh + deltaCrossoverHigh));
        float minFreq = Math.min (f0, f1);
        
        if (linearPhase)
        {
            // Prewarped analog frequency 2·tan(π·f/fs) for the bilinear transform.
            double freq0 = 2.0 * Math.tan (Math.PI * 2 * minFreq / sampleRate / 2.0);

            for (i = 0; i < 2; i++)
            {
                // The cosines of 5π/8 and 7π/8 give the pole angles of the two second-order
                // sections.
                double cosTerm = Math.cos (Math.PI * (2.0 * (i + 1) + 4.0 - 1.0) / 8.0);
                double denominator = 4.0 - 4.0 * cosTerm * freq0 + freq0 * freq0;

                feedforwardCoeffs [0][i][0] = freq0 * freq0 / denominator;
                feedforwardCoeffs [0][i][1] = freq0 * 2.0 * freq0 / denominator;
                feedforwardCoeffs [0][i][2] = freq0 * freq0 / denominator;

                feedbackCoeffs [0][i][0] = 1;
                feedbackCoeffs [0][i][1] = (-8.0 + freq0 * 2.0 * freq0) / denominator;
                feedbackCoeffs [0][i][2] = (4.0 + 4.0 * cosTerm * freq0 + freq0 * freq0) / denominator;
            }

            for (i = 0; i < 2; i++)
            {
                for (j = 0; j < 2; j++)
                {
                    inputSamples1 [0][i][j] = 0;
                    outputSamples1 [0][i][j] = 0;
                    inputSamples2 [0][i][j] = 0;
                    outputSamples2 [0][i][j] = 0;
                }
            }

            double centerFreq = 2.0 * Math.tan (Math.PI * 2 * ((f1 + minFreq) / 2.0F) / sampleRate / 2.0);
            double bandwidth = Math.PI * 2 * (f1 - minFreq) / sampleRate;

            for (i = 0; i < 2; i++)
            {
                double cosTerm = Math.cos (Math.PI * (2.0 * (i + 1.0) + 4.0 - 1.0) / 8.0);
                double denominator = 16.0
                    - bandwidth * 16.0 * cosTerm
                    + 4.0 * (centerFreq * 2.0 * centerFreq + bandwidth * bandwidth)
                    - bandwidth * 4.0 * centerFreq * centerFreq * cosTerm
                    + centerFreq * centerFreq * centerFreq * centerFreq;

                feedforwardCoeffs [1][i][0] = bandwidth * 4.0 * bandwidth / denominator;
                feedforwardCoeffs [1][i][1] = 0;
                feedforwardCoeffs [1][i][2] = bandwidth * -8.0 * bandwidth / denominator;
                feedforwardCoeffs [1][i][3] = 0;
                feedforwardCoeffs [1][i][4] = bandwidth * 4.0 * bandwidth / denominator;

                feedbackCoeffs [1][i][0] = 1;
                feedbackCoeffs [1][i][1] = (-64.0
                    + bandwidth * 32.0 * cosTerm
                    - bandwidth * 8.0 * centerFreq * centerFreq * cosTerm
                    + centerFreq * 4.0 * centerFreq * centerFreq * centerFreq) / denominator;
                feedbackCoeffs [1][i][2] = (96.0
                    - 8.0 * (centerFreq * 2.0 * centerFreq + bandwidth * bandwidth)
                    + centerFreq * 6.0 * centerFreq * centerFreq * centerFreq) / denominator;
                feedbackCoeffs [1][i][3] = (-64.0
                    - bandwidth * 32.0 * cosTerm
                    + bandwidth * 8.0 * centerFreq * centerFreq * cosTerm
                    + centerFreq * 4.0 * centerFreq * centerFreq * centerFreq) / denominator;
                feedbackCoeffs [1][i][4] = (16.0
                    + bandwidth * 16.0 * cosTerm
                    + 4.0 * (centerFreq * 2.0 * centerFreq + bandwidth * bandwidth)
                    + bandwidth * 4.0 * centerFreq * centerFreq * cosTerm
                    + centerFreq * centerFreq * centerFreq * centerFreq) / denominator;
            }

            for (i = 0; i < 2; i++)
            {
                for (j = 0; j < 4; j++)
                {
                    inputSamples1 [1][i][j] = 0;
                    outputSamples1 [1][i][j] = 0;
                    inputSamples2 [1][i][j] = 0;
                    outputSamples2 [1][i][j] = 0;
                }
            }

            double freq1 = 2.0 * Math.tan (Math.PI * 2 * f1 / sampleRate / 2.0);

            for (i = 0; i < 2; i++)
            {
                double cosTerm = Math.cos (Math.PI * (2.0 * (i + 1) + 4.0 - 1.0) / 8.0);
                double denominator = 4.0 - 4.0 * cosTerm * freq1 + freq1 * freq1;

                feedforwardCoeffs [2][i][0] = 4.0 / denominator;
                feedforwardCoeffs [2][i][1] = -8.0 / denominator;
                feedforwardCoeffs [2][i][2] = 4.0 / denominator;

                feedbackCoeffs [2][i][0] = 1;
                feedbackCoeffs [2][i][1] = (-8.0 + freq1 * 2.0 * freq1) / denominator;
                feedbackCoeffs [2][i][2] = (4.0 + 4.0 * cosTerm * freq1 + freq1 * freq1) / denominator;
            }

            for (i = 0; i < 2; i++)
            {
                for (j = 0; j < 2; j++)
                {
                    inputSamples1 [2][i][j] = 0;
                    outputSamples1 [2][i][j] = 0;
                    inputSamples2 [2][i][j] = 0;
                    outputSamples2 [2][i][j] = 0;
                }
            }
        }
        else
        {
            // The FIR length covers 4 ms of samples and is forced odd so the kernel has a centre
            // tap. At 44100 Hz this gives 4/(1000/44100) = 176.4, truncated to 176, then bumped to
            // 177.
            firLength = (int)(4 / (1000.0f / sampleRate));    // set FIR filter length 
            if (firLength % 2 != 1)
                firLength++;

            if (lowFirCoeffs == null || midFirCoeffs == null 
                || highFirCoeffs == null)
            {
                lowFirCoeffs = new float [firLength];
                midFirCoeffs = new float [firLength];
                highFirCoeffs = new float [firLength];
            }

            // reallocate if the filter length changed
            if (lowFirCoeffs.length != firLength 
                || midFirCoeffs.length != firLength 
                || highFirCoeffs.length != firLength)
            {
                lowFirCoeffs = new float [firLength];
                midFirCoeffs = new float [firLength];
                highFirCoeffs = new float [firLength];
            }

            FilterMath.lowPassKernel (
                lowFirCoeffs, minFreq, sampleRate
            );
            FilterMath.bandPassKernel (
                midFirCoeffs, minFreq, f1, sampleRate
            );
            FilterMath.highPassKernel (
                highFirCoeffs, f1, sampleRate
            );
        }

        // The detector window is fixed at 100 frames whatever the sample rate.
        windowLength = 100;

        if (window == null)
            window = new float [windowLength];

        // reallocate if the window length changed
        if (window.length != windowLength)    
            window = new float [windowLength];

        // Fills the window and then reverses it in place.
        FilterMath.fillImpulseResponse (window);

        // Reverse the window
        for (i = 0; i < window.length / 2; i++) 
        {
            float swap = window [i];

            window [i] = window [window.length - i - 1];
            window [window.length - i - 1] = swap;
        }
        // Marks the coefficients as matching the current settings. The setter for linear phase
        // clears this flag to force a rebuild.
        filtersReady = true;
    }
}
