/*
 * Implements a stereo multitap delay with undo-aware setters, automation and persistence. A list
 * of tap records supplies per-channel times, levels and cascade gains, and addTap stops at five.
 * updateTaps expands those records into flat arrays of echo times and gains. It adds direct,
 * cascaded and feedback repeats, and a shared budget caps the number of entries. apply reads
 * automation as offsets and rebuilds those arrays when an offset moves past a threshold. It then
 * appends a faded copy of each block to a block history and mixes the dry input with echoes read
 * back from that history. startPlay must run before apply because it resets the history and
 * creates the read-index arrays, and writeObject and readObject use one shared field order.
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
import java.util.Vector;

/**
 * 多抽头延迟音频效果类
 */
public class MultitapDelay extends Undo implements AutomationOwnerInterface, EffectInterface {

    // 抽头数组
    Vector taps = new Vector(0);
    
    // 参数
    int selectedTap; // 选中的抽头
    /**
     * When set, apply subtracts every left echo from the dry signal instead of adding it.
     * invertRight does the same for the right channel.
     */
    boolean invertLeft;
    boolean invertRight;
    /**
     * Base delay in seconds, clamped to 0..1 by its setter. updateTaps adds it to each feedback
     * repeat, and apply later turns echo times into sample offsets with sampleRate * channels.
     */
    float leftDelay; // 0.0～1.0
    float rightDelay; // 0.0～1.0
    /**
     * Gain applied once per feedback pass. With 0.5, each repeat has half the level of the entry
     * it came from before the tap level scales it again.
     */
    float leftFeedback; // 0.0～1.0
    float rightFeedback; // 0.0～1.0
    /**
     * Number of feedback passes updateTaps runs for each channel after adding the automation
     * offset and clamping the sum to 0..20. The setter does not range-check it.
     */
    int leftTaps;
    int rightTaps;
    /**
     * Budget for the combined count of left and right echo entries. updateTaps clamps the
     * automated value to 0..100, which matches the 100-slot arrays.
     */
    int maxTaps;
    /**
     * Dry and wet gains. apply adds their scaled automation offsets per frame and clamps each sum
     * to 0..1.
     */
    float dryMix; // 0.0～1.0
    float wetMix; // 0.0～1.0
    /**
     * While true, a setter that changes one side copies the value to the other side. setLinked and
     * startPlay also copy the left half of every tap record onto the right half.
     */
    boolean linked; // 参数链接
    
    // 自动化
    private Automation leftDelayAutomation;
    private Automation rightDelayAutomation;
    private Automation leftFeedbackAutomation;
    private Automation rightFeedbackAutomation;
    private Automation leftTapsAutomation;
    private Automation rightTapsAutomation;
    private Automation maxTapsAutomation;
    /**
     * getAutomation serves these two as indexes 7 and 8. Indexes 0 to 6, used for the delay,
     * feedback, tap-count and budget automations, are plain literals.
     */
    public static final byte AUTOMATION_DRYMIX = 7;
    private Automation dryMixAutomation;
    public static final byte AUTOMATION_WETMIX = 8;
    private Automation wetMixAutomation;

    // 临时缓冲区
    private transient Vector bufferHistory;
    /**
     * Undo baselines. A setter fires an undo event only when the clamped new value differs from
     * its baseline, and only then moves the baseline to the new value.
     */
    private transient float lastLeftDelay;
    private transient float lastRightDelay;
    private transient float lastLeftFeedback;
    private transient float lastRightFeedback;
    private transient int lastLeftTaps;
    private transient int lastRightTaps;
    private transient int lastMaxTaps;
    private transient float lastDryMix;
    private transient float lastWetMix;
    
    // 实时更新的抽头参数
    private transient float[] leftTapTimes;
    /**
     * Echo lists built by updateTaps, as parallel time and gain arrays of 100 slots. leftTapCount
     * and rightTapCount give the number of valid entries, and slots past them are zeroed.
     */
    transient float[] leftTapLevels;
    private transient float[] rightTapTimes;
    transient float[] rightTapLevels;
    transient int leftTapCount;
    transient int rightTapCount;
    
    // 缓冲区索引
    private transient int[] leftBufferIndex;
    /**
     * For each echo entry, apply keeps the history block it reads from and the sample position
     * inside that block. Both advance frame by frame while mixing.
     */
    private transient int[] leftBufferOffset;
    private transient int[] rightBufferIndex;
    private transient int[] rightBufferOffset;
    
    // 上次计算抽头时使用的自动化值
    private float lastLeftDelayValue;
    /**
     * Automation offsets last recorded by updateTaps. apply compares fresh automation values
     * against these to decide whether the echo lists must be rebuilt.
     */
    private float lastRightDelayValue;
    private float lastLeftFeedbackValue;
    private float lastRightFeedbackValue;
    private float lastLeftTapsValue;
    private float lastRightTapsValue;
    private float lastMaxTapsValue;
    /**
     * Stays false until the first apply after construction or startPlay, which forces one rebuild
     * even when every offset is zero.
     */
    private boolean initialized;

    /**
     * Language code passed with a fixed resource name to strings.load. setLanguage reloads with a
     * new code.
     */
    private transient String language;
    transient Translator strings;
    
    /**
     * Starts with one tap record, default parameters and undo baselines equal to them. It loads
     * the translator and configures the nine automations with ranges and display labels.
     */
    public MultitapDelay() {
        // 初始化抽头
        taps.add(new DelayTapLevels(this));
        selectedTap = 0;
        
        // 初始化参数
        invertLeft = false;
        invertRight = false;
        leftDelay = 0.5f;
        rightDelay = 0.5f;
        leftFeedback = 0.5f;
        rightFeedback = 0.5f;
        leftTaps = 5;
        rightTaps = 5;
        maxTaps = 100;
        // The block history starts empty. It is a list of int[] blocks that apply appends to and
        // trims.
        bufferHistory = new Vector(0);
        linked = false;
        dryMix = 1.0f;
        wetMix = 1.0f;

        // 保存参数值用于判断是否需要更新undo信息
        lastLeftDelay = leftDelay;
        lastRightDelay = rightDelay;
        lastLeftFeedback = leftFeedback;
        lastRightFeedback = rightFeedback;
        lastLeftTaps = leftTaps;
        lastRightTaps = rightTaps;
        lastMaxTaps = maxTaps;
        lastDryMix = dryMix;
        lastWetMix = wetMix;
        
        // 初始化计算结果数组
        leftTapTimes = new float[100]; // 最大100个抽头
        leftTapLevels = new float[100];
        rightTapTimes = new float[100];
        rightTapLevels = new float[100];
        leftTapCount = 0;
        rightTapCount = 0;
        
        // 初始化数组内容为0
        for (int i = 0; i < 100; i++) {
            leftTapTimes[i] = 0.0f;
            leftTapLevels[i] = 0.0f;
            rightTapTimes[i] = 0.0f;
            rightTapLevels[i] = 0.0f;
        }
        
        // 初始化缓冲区
        leftBufferIndex = null;
        leftBufferOffset = null;
        rightBufferIndex = null;
        rightBufferOffset = null;

        // The translator must be loaded before the automation titles below are translated through
        // it.
        language = new LongArrayStringDecoder(new long[] {-6481627138822383546L, -4387448050672060813L}).toString();
        strings = new Translator();
        strings.load(new LongArrayStringDecoder(new long[] {-5725689367739055931L, -8424325404878265409L, 8831042385644292357L}).toString(), language);

        // 设置自动化
        leftDelayAutomation = new Automation();
        leftDelayAutomation.setTitle(strings.translate(new LongArrayStringDecoder(new long[] {-6612097990642694034L, 245679636066173527L, 6701604689762767938L, -7695856411199884264L, -8000340955077287098L}).toString()));
        leftDelayAutomation.setMinimum(-1000.0f);
        leftDelayAutomation.setMaximum(1000.0f);
        leftDelayAutomation.setDisplayLabel("ms");
        leftDelayAutomation.setDisplayDecimals(0);
        rightDelayAutomation = new Automation();
        rightDelayAutomation.setTitle(strings.translate(new LongArrayStringDecoder(new long[] {5712370998993034732L, 5331199373611486056L, 2601442693064273755L, -5377267564428215290L, 223525154733803374L}).toString()));
        rightDelayAutomation.setMinimum(-1000.0f);
        rightDelayAutomation.setMaximum(1000.0f);
        rightDelayAutomation.setDisplayLabel("ms");
        rightDelayAutomation.setDisplayDecimals(0);
        // Feedback automation spans plus or minus 100 percent. apply scales it by 0.01 to an
        // offset of at most 1 either way.
        leftFeedbackAutomation = new Automation();
        leftFeedbackAutomation.setTitle(strings.translate(new LongArrayStringDecoder(new long[] {6162911316161358421L, 4077858282915141928L, 2037838167741767866L, -2005289716421466304L, 1785343318843906650L}).toString()));
        leftFeedbackAutomation.setMinimum(-100.0f);
        leftFeedbackAutomation.setMaximum(100.0f);
        leftFeedbackAutomation.setDisplayLabel("%");
        leftFeedbackAutomation.setDisplayDecimals(0);
        rightFeedbackAutomation = new Automation();
        rightFeedbackAutomation.setTitle(strings.translate(new LongArrayStringDecoder(new long[] {5985845130659062479L, -8460744276959748032L, 6968271777063447984L, -2634942855232473746L, -6033939623316874179L}).toString()));
        rightFeedbackAutomation.setMinimum(-100.0f);
        rightFeedbackAutomation.setMaximum(100.0f);
        rightFeedbackAutomation.setDisplayLabel("%");
        rightFeedbackAutomation.setDisplayDecimals(0);
        // Tap-count automation is used unscaled as an offset of up to 20 passes. updateTaps still
        // clamps the sum to 0..20.
        leftTapsAutomation = new Automation();
        leftTapsAutomation.setTitle(strings.translate(new LongArrayStringDecoder(new long[] {-7030707056739176038L, -8924440561303139222L, 4887552031589606713L, 8670386440867803340L, 1080415125443040485L}).toString()));
        leftTapsAutomation.setMinimum(-20.0f);
        leftTapsAutomation.setMaximum(20.0f);
        leftTapsAutomation.setDisplayLabel("");
        leftTapsAutomation.setDisplayDecimals(0);
        rightTapsAutomation = new Automation();
        rightTapsAutomation.setTitle(strings.translate(new LongArrayStringDecoder(new long[] {-5488290415073388644L, 2562009342311847551L, -4770172412227683982L, -6303775677408861337L, -6057449882323482020L}).toString()));
        rightTapsAutomation.setMinimum(-20.0f);
        rightTapsAutomation.setMaximum(20.0f);
        rightTapsAutomation.setDisplayLabel("");
        rightTapsAutomation.setDisplayDecimals(0);
        // Budget automation offsets maxTaps by up to 100 entries, and the sum is clamped to
        // 0..100.
        maxTapsAutomation = new Automation();
        maxTapsAutomation.setTitle(strings.translate(new LongArrayStringDecoder(new long[] {-5851355026472094860L, -5187279483191869762L, 7372260119118534854L, -349476157502013773L}).toString()));
        maxTapsAutomation.setMinimum(-100.0f);
        maxTapsAutomation.setMaximum(100.0f);
        maxTapsAutomation.setDisplayLabel("");
        maxTapsAutomation.setDisplayDecimals(0);
        // Mix automation spans plus or minus 100 percent. The per-frame loop in apply scales it by
        // 0.01 before adding it to dryMix or wetMix.
        dryMixAutomation = new Automation();
        dryMixAutomation.setTitle(strings.translate(new LongArrayStringDecoder(new long[] {6713371275809406450L, 2015387714606642115L, -8820850109769513751L}).toString()));
        dryMixAutomation.setMinimum(-100.0f);
        dryMixAutomation.setMaximum(100.0f);
        dryMixAutomation.setDisplayLabel("%");
        dryMixAutomation.setDisplayDecimals(0);
        wetMixAutomation = new Automation();
        wetMixAutomation.setTitle(strings.translate(new LongArrayStringDecoder(new long[] {-7411485575617363041L, 7507709083001384339L, 287665229579465013L}).toString()));
        wetMixAutomation.setMinimum(-100.0f);
        wetMixAutomation.setMaximum(100.0f);
        wetMixAutomation.setDisplayLabel("%");
        wetMixAutomation.setDisplayDecimals(0);

        //初始化控制参数
        lastLeftDelayValue = 0.0f;
        lastRightDelayValue = 0.0f;
        lastLeftFeedbackValue = 0.0f;
        lastRightFeedbackValue = 0.0f;
        lastLeftTapsValue = 0.0f;
        lastRightTapsValue = 0.0f;
        lastMaxTapsValue = 0.0f;
        initialized = false;
    }

    /**
     * Returns the tap record at index. If index is outside 0..size-1, it prints a message and
     * returns null, so callers must handle null.
     */
    public final DelayTapLevels getTap(int index) {
        if (index < 0 || index >= taps.size()) {
            String errorMsg = new LongArrayStringDecoder(new long[]{-2262248758387235888L, 548184496547739268L, -6116044733133155564L, -2154339416286524483L, 8006445713269245524L, -6897293500767767395L, -1731645654218358369L}).toString();
            System.out.println(errorMsg);
            return null;
        }
        return (DelayTapLevels) taps.get(index);
    }
    
    /**
     * Fires an undo event only when the flag actually changes, before the new value is stored.
     * While linked, the right flag follows.
     */
    public final void setInvertLeft(boolean newInvertLeft, boolean undo) {
        // 记录undo
        if (newInvertLeft != invertLeft) {
            fireUndoEvent(new UndoEvent(this, strings.translate(new LongArrayStringDecoder(new long[] {1544971108758321164L, -9104120986912459208L, 2683835018376202727L, 7270797146327639987L, 142051388615556196L}).toString())));
        }
        
        invertLeft = newInvertLeft;
        if (linked) {
            invertRight = invertLeft;
        }
    }

    /**
     * Mirror of setInvertLeft: while linked, the left flag follows the right one.
     */
    public final void setInvertRight(boolean newInvertRight, boolean undo) {
        // 记录undo
        if (newInvertRight != invertRight) {
            fireUndoEvent(new UndoEvent(this, strings.translate(new LongArrayStringDecoder(new long[] {-2174331902050939902L, 2257161394935541057L, 4991288447346006355L, 1788627819742638799L, 5448907922613717084L}).toString())));
        }
        
        invertRight = newInvertRight;
        if (linked) {
            invertLeft = invertRight;
        }
    }

    /**
     * Input outside 0..1 is reported and then clamped, not rejected. For example, 1.5 prints a
     * message and stores 1.0, and -0.2 stores 0.0.
     */
    public final void setLeftDelay(float newLeftDelay, boolean undo) {
        // 验证范围
        if (newLeftDelay < 0.0f || newLeftDelay > 1.0f) {
            String errorMsg = new LongArrayStringDecoder(new long[]{6951433963737385280L, -7893049551111710641L, -4184407923255208211L, -1754809518793756177L, -7551011611712915583L, 1504950455938417921L, 213627168716955517L, -2901029456127510158L, -8182968332116375442L}).toString();
            System.out.println(errorMsg);
        }
        
        // 确保值在有效范围内
        float constrainedDelay = Math.max(0.0f, Math.min(1.0f, newLeftDelay));
        
        // 记录undo
        if (constrainedDelay != lastLeftDelay && undo) {
            // The field is set back to the baseline before fireUndoEvent, so the object still
            // holds the pre-change value while the event is fired. The new value is stored
            // afterwards.
            leftDelay = lastLeftDelay;
            if (linked) {
                rightDelay = lastRightDelay;
            }
            fireUndoEvent(new UndoEvent(this, strings.translate(new LongArrayStringDecoder(new long[] {4937447596186038811L, 6488070142304986852L, -1600374622255620468L, 645235845131978288L, -8920041868193608902L, -6420030744891581857L}).toString())));
            // 更新lastLeftDelay
            lastLeftDelay = constrainedDelay;
            if (linked) {
                lastRightDelay = constrainedDelay;
            }
        }
        
        // Stored on every call, whether or not an undo event was fired. When linked, the right
        // delay takes the same clamped value.
        leftDelay = constrainedDelay;
        if (linked) {
            rightDelay = leftDelay;
        }
    }

    /**
     * Mirror of setLeftDelay for the right channel. While linked, the left delay and its baseline
     * follow.
     */
    public final void setRightDelay(float newRightDelay, boolean undo) {
        // 验证范围
        if (newRightDelay < 0.0f || newRightDelay > 1.0f) {
            String errorMsg = new LongArrayStringDecoder(new long[]{8585029918563098488L, 975595535356174060L, -1768583811395419996L, -2189099110770212158L, -6612484698513861037L, -6702473030064097527L, 3077090556964146867L, -8021966396123136189L, -1891740530171311550L}).toString();
            System.out.println(errorMsg);
        }
        
        // 确保值在有效范围内
        float constrainedDelay = Math.max(0.0f, Math.min(1.0f, newRightDelay));
        
        // 记录undo
        if (constrainedDelay != lastRightDelay && undo) {
            rightDelay = lastRightDelay;
            if (linked) {
                leftDelay = lastLeftDelay;
            }
            fireUndoEvent(new UndoEvent(this, strings.translate(new LongArrayStringDecoder(new long[] {9029530488102310404L, -4544880874749729227L, 3639033279961695368L, 3208139684960158729L, 1351455739783608806L, 2739586524842536096L}).toString())));
            // 更新lastRightDelay
            lastRightDelay = constrainedDelay;
            if (linked) {
                lastLeftDelay = constrainedDelay;
            }
        }
        
        rightDelay = constrainedDelay;
        if (linked) {
            leftDelay = rightDelay;
        }
    }

    /**
     * Same clamp and baseline rule as the delay setters. For example, 1.2 is reported and stored
     * as 1.0.
     */
    public final void setLeftFeedback(float newLeftFeedback, boolean undo) {
        // 验证范围
        if (newLeftFeedback < 0.0f || newLeftFeedback > 1.0f) {
            String errorMsg = new LongArrayStringDecoder(new long[]{3158223409562854674L, -870232708560599293L, 2273237440059359646L, -7997097262685950262L, -7789853070085333852L, 8482093924449373515L, -4708500995907009103L, -6476341300453958418L, 9127116992862630439L}).toString();
            System.out.println(errorMsg);
        }
        
        // 确保值在有效范围内
        float constrainedFeedback = Math.max(0.0f, Math.min(1.0f, newLeftFeedback));
        
        // 记录undo
        if (constrainedFeedback != lastLeftFeedback && undo) {
            leftFeedback = lastLeftFeedback;
            if (linked) {
                rightFeedback = lastRightFeedback;
            }
            fireUndoEvent(new UndoEvent(this, strings.translate(new LongArrayStringDecoder(new long[] {141621193131029054L, 152685795058349199L, -7347965278868042239L, 4761912376701062355L, -255492213166569396L, -3074166634313775609L}).toString())));
            // 更新lastLeftFeedback
            lastLeftFeedback = constrainedFeedback;
            if (linked) {
                lastRightFeedback = constrainedFeedback;
            }
        }
        
        leftFeedback = constrainedFeedback;
        if (linked) {
            rightFeedback = leftFeedback;
        }
    }

    /**
     * Right-channel counterpart of setLeftFeedback. While linked, the left feedback and its
     * baseline follow.
     */
    public final void setRightFeedback(float newRightFeedback, boolean undo) {
        // 验证范围
        if (newRightFeedback < 0.0f || newRightFeedback > 1.0f) {
            String errorMsg = new LongArrayStringDecoder(new long[]{620560751857296675L, -5264183296248792551L, -935029310824337614L, 3305627985048740397L, -9215169087777120727L, -8670500927614053061L, -6207968169867437141L, -1436351836619977343L, -5333358865004799959L}).toString();
            System.out.println(errorMsg);
        }
        
        // 确保值在有效范围内
        float constrainedFeedback = Math.max(0.0f, Math.min(1.0f, newRightFeedback));
        
        // 记录undo
        if (constrainedFeedback != lastRightFeedback && undo) {
            rightFeedback = lastRightFeedback;
            if (linked) {
                leftFeedback = lastLeftFeedback;
            }
            fireUndoEvent(new UndoEvent(this, strings.translate(new LongArrayStringDecoder(new long[] {7406389538387234390L, 7609712906658459798L, 1684869135607456406L, 5401368355497171740L, -3063888434429930434L, -7348074406065949860L}).toString())));
            // 更新lastRightFeedback
            lastRightFeedback = constrainedFeedback;
            if (linked) {
                lastLeftFeedback = constrainedFeedback;
            }
        }
        
        rightFeedback = constrainedFeedback;
        if (linked) {
            leftFeedback = rightFeedback;
        }
    }

    /**
     * Not range-checked here. updateTaps later clamps the count plus its automation offset to
     * 0..20, so 30 behaves as 20 and -3 as 0.
     */
    public final void setLeftTaps(int newLeftTaps, boolean undo) {
        // 记录undo
        if (newLeftTaps != lastLeftTaps && undo) {
            leftTaps = lastLeftTaps;
            if (linked) {
                rightTaps = lastRightTaps;
            }
            fireUndoEvent(new UndoEvent(this, strings.translate(new LongArrayStringDecoder(new long[] {2240539666193800136L, -6291673139716902190L, -5366287364166098436L, -5996976042385560394L, 7001458542196674405L, -4739935916792537146L}).toString())));
            // 更新lastLeftTaps
            lastLeftTaps = newLeftTaps;
            if (linked) {
                lastRightTaps = newLeftTaps;
            }
        }
        
        leftTaps = newLeftTaps;
        if (linked) {
            rightTaps = leftTaps;
        }
    }

    /**
     * Right-channel counterpart of setLeftTaps, with the same linked mirroring of value and
     * baseline.
     */
    public final void setRightTaps(int newRightTaps, boolean undo) {
        // 记录undo
        if (newRightTaps != lastRightTaps && undo) {
            rightTaps = lastRightTaps;
            if (linked) {
                leftTaps = lastLeftTaps;
            }
            fireUndoEvent(new UndoEvent(this, strings.translate(new LongArrayStringDecoder(new long[] {5725836918310213219L, -233058075741039137L, 5473982545279222127L, -4560896721434582994L, 1684668198983258676L, -3910633238032488509L}).toString())));
            // 更新lastRightTaps
            lastRightTaps = newRightTaps;
            if (linked) {
                lastLeftTaps = newRightTaps;
            }
        }
        
        rightTaps = newRightTaps;
        if (linked) {
            leftTaps = rightTaps;
        }
    }

    /**
     * Not tied to either channel. The value is only clamped later in updateTaps, to 0..100 after
     * the automation offset is added.
     */
    public final void setMaxTaps(int newMaxTaps, boolean undo) {
        // 记录undo
        if (newMaxTaps != lastMaxTaps && undo) {
            maxTaps = lastMaxTaps;
            fireUndoEvent(new UndoEvent(this, strings.translate(new LongArrayStringDecoder(new long[] {-8320920512928961013L, -6613550359052103045L, -2521753568524443038L, 786825822435644614L, -6203539980044969515L}).toString())));
            // 更新lastMaxTaps
            lastMaxTaps = newMaxTaps;
        }
        
        maxTaps = newMaxTaps;
    }

    /**
     * Same report-then-clamp rule as the delay setters. apply adds the dry automation offset and
     * clamps again per frame.
     */
    public void setDryMix(float newDryMix, boolean undo) {
        // 验证范围
        if (newDryMix < 0.0f || newDryMix > 1.0f) {
            String errorMsg = new LongArrayStringDecoder(new long[]{5444199740488000200L, 9146523844147510710L, 4337293589706144145L, -1723082420912155078L, -6369161486575408879L, 1670892752470879705L, 6454889112335203425L, -6648033079720511949L}).toString();
            System.out.println(errorMsg);
        }
        
        // 确保值在有效范围内
        float constrainedDryMix = Math.min(1.0f, Math.max(0.0f, newDryMix));
        
        // 记录undo
        if (lastDryMix != constrainedDryMix && undo) {
            dryMix = lastDryMix;
            fireUndoEvent(new UndoEvent(this, strings.translate(new LongArrayStringDecoder(new long[] {-7491350554974191773L, 5081602432996069668L, 3873490432337648553L, -3780430543661762748L}).toString())));
            // 更新lastDryMix
            lastDryMix = constrainedDryMix;
        }
        
        dryMix = constrainedDryMix;
    }

    /**
     * Counterpart of setDryMix for the wet gain that scales every echo in apply.
     */
    public void setWetMix(float newWetMix, boolean undo) {
        // 验证范围
        if (newWetMix < 0.0f || newWetMix > 1.0f) {
            String errorMsg = new LongArrayStringDecoder(new long[]{7465865218092666014L, 6456109367952227827L, 2062668594618565447L, -8249439409506747986L, -6932667901547518536L, 8766252525921905559L, -3240709028463255253L, 838478118750652326L}).toString();
            System.out.println(errorMsg);
        }
        
        // 确保值在有效范围内
        float constrainedWetMix = Math.min(1.0f, Math.max(0.0f, newWetMix));
        
        // 记录undo
        if (lastWetMix != constrainedWetMix && undo) {
            wetMix = lastWetMix;
            fireUndoEvent(new UndoEvent(this, strings.translate(new LongArrayStringDecoder(new long[] {-2563495608610046989L, -2650007309565392705L, 4075013045867979319L, -4276277314911352179L}).toString())));
            // 更新lastWetMix
            lastWetMix = constrainedWetMix;
        }
        
        wetMix = constrainedWetMix;
    }

    /**
     * Refuses a sixth tap record with a message. Otherwise it fires an undo event before appending
     * a fresh record and selecting it.
     */
    public final void addTap(boolean setUndo) {
        if (taps.size() >= 5) {
            String errorMsg = new LongArrayStringDecoder(new long[]{-7002198296029335566L, -638341577738856456L, 1624477001516370370L, -3661745014593314398L, -4536690436208837471L, -1535309091489359117L, -2160254268129549051L}).toString();
            System.out.println(errorMsg);
            return;
        }
        fireUndoEvent(new UndoEvent(this, strings.translate(new LongArrayStringDecoder(new long[] {1198293550232284333L, -4442574566593334563L, 6518007434996409207L, 2631712356682405364L, 168058558963544821L}).toString())));

        taps.add(new DelayTapLevels(this));
        selectedTap = taps.size() - 1;
    }

    /**
     * Rejects an out-of-range index with a message. A valid index fires the undo event before the
     * record is removed.
     */
    public final void deleteTap(int index, boolean setUndo) {
        if (index < 0 || index >= taps.size()) {
            String errorMsg = new LongArrayStringDecoder(new long[]{7741157010930146516L, 6263281735748919714L, -6946790043780495052L, 3695388543170072099L, -7572486256052331925L, 4240264834587732834L, -5305118010531541367L, -1180094719451239434L}).toString();
            System.out.println(errorMsg);
            return;
        }
        fireUndoEvent(new UndoEvent(this, strings.translate(new LongArrayStringDecoder(new long[] {-5147826108361788902L, -2586378807344771425L, 1680264138188074959L, 212236272938713025L, 8454103130789078545L}).toString())));

        taps.remove(index);
    }

    /**
     * Moves the record one slot earlier by removing it and reinserting it. For example, moving
     * index 2 of [A,B,C] gives [A,C,B] and selects 1.
     */
    public final void moveTapUp(int index, boolean setUndo) {
        if (index < 0 || index >= taps.size()) {
            String errorMsg = new LongArrayStringDecoder(new long[]{-6579152893806787191L, 3014514181694106165L, 5258053612696486909L, -107971261036535195L, -3599502632457294162L, 6558821872289032033L, 7242209183892556807L, -4425031304060728665L}).toString();
            System.out.println(errorMsg);
            return;
        }
        if (index == 0) return; // 已经是第一个，无法上移
        fireUndoEvent(new UndoEvent(this, strings.translate(new LongArrayStringDecoder(new long[] {726995676288926885L, -60544566642410289L, 4202958532707225456L, 997045354974329485L, 3748046295442620256L}).toString())));

        DelayTapLevels tap = (DelayTapLevels) taps.remove(index);
        taps.insertElementAt(tap, index - 1);
        selectedTap = index - 1;
    }

    /**
     * Moves the record one slot later. For example, moving index 0 of [A,B,C] gives [B,A,C] and
     * selects 1, and the last index is left in place.
     */
    public final void moveTapDown(int index, boolean setUndo) {
        if (index < 0 || index >= taps.size()) {
            String errorMsg = new LongArrayStringDecoder(new long[]{3080952240506903796L, 7508930091719861468L, -6906823450107358306L, -4148315231301526519L, -600419390896555794L, -5536571952774478452L, -7907271145269152902L, -2963762961181381461L}).toString();
            System.out.println(errorMsg);
            return;
        }
        if (index == taps.size() - 1) return; // 已经是最后一个，无法下移
        fireUndoEvent(new UndoEvent(this, strings.translate(new LongArrayStringDecoder(new long[] {649595183437122233L, 3669755909316740915L, 3578824821207525363L, 8201238103324043174L, -779079243634174277L}).toString())));

        DelayTapLevels tap = (DelayTapLevels) taps.remove(index);
        taps.insertElementAt(tap, index + 1);
        selectedTap = index + 1;
    }
    
    /**
     * Fires an undo event whenever the link state changes, before the new state is stored.
     */
    public final void setLinked(boolean newLink, boolean undo) {
        // 记录undo
        if (linked != newLink) {
            fireUndoEvent(new UndoEvent(this, strings.translate(new LongArrayStringDecoder(new long[] {-1194720493772007112L, 405633399604411127L, -1331463589047194250L, -4281852044304359951L, -6443206162819437291L, 2064927398126615401L}).toString())));
        }
        
        linked = newLink;
        if (linked) {
            // Linking copies the left side onto the right at once, so turning it on replaces the
            // right-side settings. Turning it off leaves both sides as they are.
            syncTapsToParameters();
        }
    }
    
    // 链接模式下，将右声道参数设为左声道参数
    private void syncTapsToParameters() {
        // 右声道跟随左声道
        rightDelay = leftDelay;
        rightFeedback = leftFeedback;
        invertRight = invertLeft;
        rightTaps = leftTaps;
        
        // 同步每个抽头的右声道
        for (int i = 0; i < taps.size(); i++) {
            ((DelayTapLevels) taps.get(i)).tap2Level = ((DelayTapLevels) taps.get(i)).tap1Level;
            ((DelayTapLevels) taps.get(i)).tap4Level = ((DelayTapLevels) taps.get(i)).tap3Level;
            ((DelayTapLevels) taps.get(i)).tap6Level = ((DelayTapLevels) taps.get(i)).tap5Level;
        }
        
        // 更新lastLeftDelay等值，避免触发undo
        lastLeftDelay = leftDelay;
        lastRightDelay = rightDelay;
        lastLeftFeedback = leftFeedback;
        lastRightFeedback = rightFeedback;
        lastLeftTaps = leftTaps;
        lastRightTaps = rightTaps;
        
        // 保存每个抽头的当前值
        for (int i = 0; i < taps.size(); i++) {
            ((DelayTapLevels) taps.get(i)).tap1Stored = ((DelayTapLevels) taps.get(i)).tap1Level;
            ((DelayTapLevels) taps.get(i)).tap2Stored = ((DelayTapLevels) taps.get(i)).tap2Level;
            ((DelayTapLevels) taps.get(i)).tap3Stored = ((DelayTapLevels) taps.get(i)).tap3Level;
            ((DelayTapLevels) taps.get(i)).tap4Stored = ((DelayTapLevels) taps.get(i)).tap4Level;
            ((DelayTapLevels) taps.get(i)).tap5Stored = ((DelayTapLevels) taps.get(i)).tap5Level;
            ((DelayTapLevels) taps.get(i)).tap6Stored = ((DelayTapLevels) taps.get(i)).tap6Level;
        }
    }
    
    public boolean allowsSideChaining() { return false; }
    
    /**
     * Prepares a playback run. It clears the history, syncs linked settings, creates the 100-slot
     * read-index arrays once, and resets the recorded offsets so the first apply rebuilds the echo
     * lists.
     */
    public boolean startPlay() {
        // 初始化缓冲区历史
        bufferHistory.setSize(0);
        
        // 如果链接模式开启，右声道参数跟随左声道
        if (linked) {
            syncTapsToParameters();
        }
        
        // 初始化缓冲区索引
        if (leftBufferIndex == null) {
            leftBufferIndex = new int[100]; // 最大100个抽头
        }
        if (leftBufferOffset == null) {
            leftBufferOffset = new int[100];
        }
        if (rightBufferIndex == null) {
            rightBufferIndex = new int[100];
        }
        if (rightBufferOffset == null) {
            rightBufferOffset = new int[100];
        }
        
        // 重置控制参数
        lastLeftDelayValue = 0.0f;
        lastRightDelayValue = 0.0f;
        lastLeftFeedbackValue = 0.0f;
        lastRightFeedbackValue = 0.0f;
        lastLeftTapsValue = 0.0f;
        lastRightTapsValue = 0.0f;
        lastMaxTapsValue = 0.0f;
        initialized = false;
        
        return true;
    }
    
    /**
     * Does nothing, so the history stays as it was. Only startPlay clears it.
     */
    public void stopPlay() {
    }
    
    /**
     * The history holds every block that a tap may still read, and always keeps one. While it
     * holds a non-silent sample, echoes may still be pending.
     */
    public boolean hasData() {
        // 检查是否有数据在缓冲区中
        for (int i = 0; i < bufferHistory.size(); i++) {
            // Returns true at the first nonzero sample in any stored block. An empty history, for
            // example after apply trimmed every block with no echoes, returns false.
            for (int sample : (int[]) bufferHistory.get(i)) {
                if (sample != 0) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Writes a version marker of 9, the channel parameters, the tap count with six levels per
     * record, the link flag, the mixes, and then each automation. If any automation save returns
     * false, it stops and returns false.
     */
    public boolean writeObject(WriteInterface wi) {
        try {
            wi.writeFloat(9.0f); // 版本号
            wi.writeFloat(leftDelay);
            wi.writeFloat(rightDelay);
            wi.writeFloat(leftFeedback);
            wi.writeFloat(rightFeedback);
            wi.writeBoolean(invertLeft);
            wi.writeBoolean(invertRight);
            wi.writeInt(leftTaps);
            wi.writeInt(rightTaps);
            wi.writeInt(maxTaps);
            
            // The count comes before the records so readObject knows how many groups of six floats
            // follow.
            wi.writeInt(taps.size());
            for (int i = 0; i < taps.size(); i++) {
                wi.writeFloat(((DelayTapLevels) taps.get(i)).tap1Level);
                wi.writeFloat(((DelayTapLevels) taps.get(i)).tap2Level);
                wi.writeFloat(((DelayTapLevels) taps.get(i)).tap3Level);
                wi.writeFloat(((DelayTapLevels) taps.get(i)).tap4Level);
                wi.writeFloat(((DelayTapLevels) taps.get(i)).tap5Level);
                wi.writeFloat(((DelayTapLevels) taps.get(i)).tap6Level);
            }
            
            wi.writeBoolean(linked);
            
            // 写入干声和湿声比例
            wi.writeFloat(dryMix);
            wi.writeFloat(wetMix);
            
            // Automations are saved in getAutomation index order, which readObject must read in
            // the same order.
            if (!leftDelayAutomation.save(wi)) return false;
            if (!rightDelayAutomation.save(wi)) return false;
            if (!leftFeedbackAutomation.save(wi)) return false;
            if (!rightFeedbackAutomation.save(wi)) return false;
            if (!leftTapsAutomation.save(wi)) return false;
            if (!rightTapsAutomation.save(wi)) return false;
            if (!maxTapsAutomation.save(wi)) return false;
            if (!dryMixAutomation.save(wi)) return false;
            if (!wetMixAutomation.save(wi)) return false;
            
            return true;
        } catch (IOException ex) {
            String errorMsg = new LongArrayStringDecoder(new long[]{-6215057384348598300L, 2609338033787843109L, -2722224392183942215L, 4720379424396016419L, -1224413133712214873L, 943830336563668270L, -2354241132367040782L}).toString() + ex;
            System.out.println(errorMsg);
            return false;
        }
    }
    
    /**
     * Reads fields in the order writeObject writes them and replaces the tap list. It then resets
     * the undo baselines, the Stored levels and the selection.
     */
    public boolean readObject(ReadInterface ri) {
        try {
            // Streams whose version is 5 or below end after the link flag. For those, dryMix,
            // wetMix and the automations keep whatever they held before the read.
            float ver = ri.readFloat(); // 版本号
            leftDelay = ri.readFloat();
            rightDelay = ri.readFloat();
            leftFeedback = ri.readFloat();
            rightFeedback = ri.readFloat();
            invertLeft = ri.readBoolean();
            invertRight = ri.readBoolean();
            leftTaps = ri.readInt();
            rightTaps = ri.readInt();
            maxTaps = ri.readInt();

            // Existing records are dropped first. A stream with a count of zero leaves an empty
            // list, and updateTaps then produces no echoes.
            taps.removeAllElements();
            int numTaps = ri.readInt();
            for (int i = 0; i < numTaps; i++) {
                DelayTapLevels tap = new DelayTapLevels(this);
                tap.tap1Level = ri.readFloat();
                tap.tap2Level = ri.readFloat();
                tap.tap3Level = ri.readFloat();
                tap.tap4Level = ri.readFloat();
                tap.tap5Level = ri.readFloat();
                tap.tap6Level = ri.readFloat();
                taps.add(tap);
            }
            linked = ri.readBoolean();
            // Mixes and automations are read only for versions above 5. Version 9, which
            // writeObject emits, always takes this path.
            if (ver > 5.0f) {
                dryMix = ri.readFloat();
                wetMix = ri.readFloat();
                
                if (!leftDelayAutomation.read(ri)) return false;
                if (!rightDelayAutomation.read(ri)) return false;
                if (!leftFeedbackAutomation.read(ri)) return false;
                if (!rightFeedbackAutomation.read(ri)) return false;
                if (!leftTapsAutomation.read(ri)) return false;
                if (!rightTapsAutomation.read(ri)) return false;
                if (!maxTapsAutomation.read(ri)) return false;
                if (!dryMixAutomation.read(ri)) return false;
                if (!wetMixAutomation.read(ri)) return false;
            }
        } catch (IOException ex) {
            String errorMsg = new LongArrayStringDecoder(new long[]{4548890714490733892L, -5456394424895519732L, 2142090162596921133L, -8659581384240367136L, 6527894713009982499L, -5562621015417982188L}).toString() + ex;
            System.out.println(errorMsg);
            return false;
        }
        
        // 保存参数值用于判断是否需要更新undo信息
        lastLeftDelay = leftDelay;
        lastRightDelay = rightDelay;
        lastLeftFeedback = leftFeedback;
        lastRightFeedback = rightFeedback;
        lastLeftTaps = leftTaps;
        lastRightTaps = rightTaps;
        
        // 保存每个抽头的当前值
        for (int i = 0; i < taps.size(); i++) {
            ((DelayTapLevels) taps.get(i)).tap1Stored = ((DelayTapLevels) taps.get(i)).tap1Level;
            ((DelayTapLevels) taps.get(i)).tap2Stored = ((DelayTapLevels) taps.get(i)).tap2Level;
            ((DelayTapLevels) taps.get(i)).tap3Stored = ((DelayTapLevels) taps.get(i)).tap3Level;
            ((DelayTapLevels) taps.get(i)).tap4Stored = ((DelayTapLevels) taps.get(i)).tap4Level;
            ((DelayTapLevels) taps.get(i)).tap5Stored = ((DelayTapLevels) taps.get(i)).tap5Level;
            ((DelayTapLevels) taps.get(i)).tap6Stored = ((DelayTapLevels) taps.get(i)).tap6Level;
        }
        
        // 保存干声和湿声比例的值用于判断是否需要更新undo信息
        lastDryMix = dryMix;
        lastWetMix = wetMix;
        lastMaxTaps = maxTaps;
        
        // Selection resets to the first record, since the loaded list may be shorter than the old
        // one.
        selectedTap = 0;
        return true;
    }
    
    public final Translator getStrings() {
        return strings;
    }

    /**
     * Reloads the translator for the new language. Automation titles translated in the constructor
     * are not set again here.
     */
    public void setLanguage(String newLang) {
        language = newLang;
        strings.load(new LongArrayStringDecoder(new long[] {-5725689367739055931L, -8424325404878265409L, 8831042385644292357L}).toString(), language);
    }

    /**
     * Matches the nine cases 0..8 handled by getAutomation.
     */
    public int getNumAutomations() {
        return 9; // 9个自动化参数
    }
    
    /**
     * Indexes 0..8 follow the order in which writeObject saves the automations and readObject
     * loads them. Other indexes return null.
     */
    public Automation getAutomation(int index) {
        switch (index) {
            case 0:
                return leftDelayAutomation;
            case 1:
                return rightDelayAutomation;
            case 2:
                return leftFeedbackAutomation;
            case 3:
                return rightFeedbackAutomation;
            case 4:
                return leftTapsAutomation;
            case 5:
                return rightTapsAutomation;
            case 6:
                return maxTapsAutomation;
            case AUTOMATION_DRYMIX:
                return dryMixAutomation;
            case AUTOMATION_WETMIX:
                return wetMixAutomation;
            default:
                return null;
        }
    }
    
    // 根据抽头和反馈参数计算各声道的延迟时间与电平（参数为自动化偏移量）
    public final void updateTaps(float leftDelayOffset, float rightDelayOffset,
                                     float leftFeedbackOffset, float rightFeedbackOffset,
                                     float leftTapsOffset, float rightTapsOffset,
                                     float maxTapsOffset) {
        // 重置抽头计数
        leftTapCount = 0;
        rightTapCount = 0;
        
        // With no tap records, both counts stay zero. Entries left from an earlier rebuild remain
        // in the arrays but are ignored, because the counts are zero.
        if (taps.size() <= 0) {
            return;
        }
        
        // 第一个抽头的左声道路径
        if (((DelayTapLevels) taps.get(0)).tap3Level >= 0.001) {
            leftTapTimes[leftTapCount] = ((DelayTapLevels) taps.get(0)).tap1Level;
            leftTapLevels[leftTapCount] = ((DelayTapLevels) taps.get(0)).tap3Level;
            leftTapCount++;
        }

        // 第一个抽头的右声道路径
        if (((DelayTapLevels) taps.get(0)).tap4Level >= 0.001) {
            rightTapTimes[rightTapCount] = ((DelayTapLevels) taps.get(0)).tap2Level;
            rightTapLevels[rightTapCount] = ((DelayTapLevels) taps.get(0)).tap4Level;
            rightTapCount++;
        }

        // 后续抽头的直接路径和级联路径
        for (int p = 1; p < taps.size(); p++) {
            // 左声道：前一抽头级联到当前抽头
            float leftInTime = ((DelayTapLevels) taps.get(p - 1)).tap1Level + ((DelayTapLevels) taps.get(p)).tap1Level;
            float leftInLevel = ((DelayTapLevels) taps.get(p - 1)).tap3Level * ((DelayTapLevels) taps.get(p)).tap3Level * ((DelayTapLevels) taps.get(p - 1)).tap5Level;
            // Entries below 0.001 are dropped. The combined left and right count must stay under
            // the maxTaps field here, which is not yet the automated budget.
            if (leftInLevel >= 0.001 && leftTapCount + rightTapCount < maxTaps) {
                leftTapTimes[leftTapCount] = leftInTime;
                leftTapLevels[leftTapCount] = leftInLevel;
                leftTapCount++;
            }
            
            // 左声道当前抽头
            if (((DelayTapLevels) taps.get(p)).tap3Level >= 0.001 && leftTapCount + rightTapCount < maxTaps) {
                leftTapTimes[leftTapCount] = ((DelayTapLevels) taps.get(p)).tap1Level;
                leftTapLevels[leftTapCount] = ((DelayTapLevels) taps.get(p)).tap3Level;
                leftTapCount++;
            }

            // 右声道：前一抽头级联到当前抽头
            float rightInTime = ((DelayTapLevels) taps.get(p - 1)).tap2Level + ((DelayTapLevels) taps.get(p)).tap2Level;
            float rightInLevel = ((DelayTapLevels) taps.get(p - 1)).tap4Level * ((DelayTapLevels) taps.get(p)).tap4Level * ((DelayTapLevels) taps.get(p - 1)).tap6Level;
            if (rightInLevel >= 0.001 && leftTapCount + rightTapCount < maxTaps) {
                rightTapTimes[rightTapCount] = rightInTime;
                rightTapLevels[rightTapCount] = rightInLevel;
                rightTapCount++;
            }
            
            // 右声道当前抽头
            if (((DelayTapLevels) taps.get(p)).tap4Level >= 0.001 && leftTapCount + rightTapCount < maxTaps) {
                rightTapTimes[rightTapCount] = ((DelayTapLevels) taps.get(p)).tap2Level;
                rightTapLevels[rightTapCount] = ((DelayTapLevels) taps.get(p)).tap4Level;
                rightTapCount++;
            }
        }

        // Base parameters plus automation offsets are clamped: delay and feedback to 0..1, passes
        // to 0..20 and budget to 0..100. For example, leftDelay 0.5 with an offset of 0.3 gives
        // 0.8, and with an offset of 0.7 gives 1.0.
        float currentLeftDelay = Math.min(1.0f, Math.max(0.0f, leftDelay + leftDelayOffset));
        float currentRightDelay = Math.min(1.0f, Math.max(0.0f, rightDelay + rightDelayOffset));
        float currentLeftFeedback = Math.min(1.0f, Math.max(0.0f, leftFeedback + leftFeedbackOffset));
        float currentRightFeedback = Math.min(1.0f, Math.max(0.0f, rightFeedback + rightFeedbackOffset));
        float currentLeftTaps = Math.min(20.0f, Math.max(0.0f, leftTaps + leftTapsOffset));
        float currentRightTaps = Math.min(20.0f, Math.max(0.0f, rightTaps + rightTapsOffset));
        float currentMaxTaps = Math.min(100.0f, Math.max(0.0f, maxTaps + maxTapsOffset));
        
        // Each feedback pass reads only the window of entries the previous pass added, from start
        // to end. Repeats therefore build on repeats rather than re-echoing the whole list.
        int startLeftPosition = 0;
        int startRightPosition = 0;
        int endLeftPosition = leftTapCount;
        int endRightPosition = rightTapCount;

        // 添加左反馈
        for (int k = 0; k < currentLeftTaps; k++) {
            // Feeds the current window back through the first record's time and level.
            for (int p = startLeftPosition; p < endLeftPosition; p++) {
                float feedbackTime = leftTapTimes[p] + currentLeftDelay;
                float feedbackLevel = leftTapLevels[p] * currentLeftFeedback;
                float inputTime = feedbackTime + ((DelayTapLevels) taps.get(0)).tap1Level;
                float inputLevel = feedbackLevel * ((DelayTapLevels) taps.get(0)).tap3Level;
                if (inputLevel >= 0.001 && leftTapCount + rightTapCount < currentMaxTaps) {
                    leftTapTimes[leftTapCount] = inputTime;
                    leftTapLevels[leftTapCount] = inputLevel;
                    leftTapCount++;
                }
            }

            // Then feeds the window through every later record. The entries just added for that
            // record go round once more, adding the delay and the record's time again and
            // multiplying by feedback, its level and the previous record's tap5 factor.
            for (int p = 1; p < taps.size(); p++) {
                int startFrom = leftTapCount;
                for (int q = startLeftPosition; q < endLeftPosition; q++) {
                    float feedbackTime = leftTapTimes[q] + currentLeftDelay;
                    float feedbackLevel = leftTapLevels[q] * currentLeftFeedback;
                    float tapTime = feedbackTime + ((DelayTapLevels) taps.get(p)).tap1Level;
                    float tapLevel = feedbackLevel * ((DelayTapLevels) taps.get(p)).tap3Level;
                    if (tapLevel >= 0.001 && leftTapCount + rightTapCount < currentMaxTaps) {
                        leftTapTimes[leftTapCount] = tapTime;
                        leftTapLevels[leftTapCount] = tapLevel;
                        leftTapCount++;
                    }
                }
                int endAt = leftTapCount;

                for (int r = startFrom; r < endAt; r++) {
                    float tapTime = leftTapTimes[r] + currentLeftDelay;
                    float tapLevel = leftTapLevels[r] * currentLeftFeedback;
                    float outputTime = tapTime + ((DelayTapLevels) taps.get(p)).tap1Level;
                    float outputLevel = tapLevel * ((DelayTapLevels) taps.get(p)).tap3Level * ((DelayTapLevels) taps.get(p - 1)).tap5Level;
                    if (outputLevel >= 0.001 && leftTapCount + rightTapCount < currentMaxTaps) {
                        leftTapTimes[leftTapCount] = outputTime;
                        leftTapLevels[leftTapCount] = outputLevel;
                        leftTapCount++;
                    }
                }
            }
            // The next pass reads what this pass added. Once a pass adds nothing, the window is
            // empty and later passes add nothing.
            startLeftPosition = endLeftPosition;
            endLeftPosition = leftTapCount;
        }

        // 添加右反馈
        for (int k = 0; k < currentRightTaps; k++) {
            for (int p = startRightPosition; p < endRightPosition; p++) {
                float feedbackTime = rightTapTimes[p] + currentRightDelay;
                float feedbackLevel = rightTapLevels[p] * currentRightFeedback;
                float inputTime = feedbackTime + ((DelayTapLevels) taps.get(0)).tap2Level;
                float inputLevel = feedbackLevel * ((DelayTapLevels) taps.get(0)).tap4Level;
                // When the budget is full and left holds more than one entry beyond right, the
                // newest left entry is dropped. With a budget of 10 and 10 left entries, left
                // falls to 9 and a right entry can enter. This repeats until left is at most one
                // more than right, ending near 5 and 5.
                if (leftTapCount > rightTapCount + 1 && leftTapCount + rightTapCount >= currentMaxTaps) {
                    leftTapCount--;
                }
                if (inputLevel >= 0.001 && leftTapCount + rightTapCount < currentMaxTaps) {
                    rightTapTimes[rightTapCount] = inputTime;
                    rightTapLevels[rightTapCount] = inputLevel;
                    rightTapCount++;
                }
            }

            for (int p = 1; p < taps.size(); p++) {
                int startFrom = rightTapCount;
                for (int q = startRightPosition; q < endRightPosition; q++) {
                    float feedbackTime = rightTapTimes[q] + currentRightDelay;
                    float feedbackLevel = rightTapLevels[q] * currentRightFeedback;
                    float tapTime = feedbackTime + ((DelayTapLevels) taps.get(p)).tap2Level;
                    float tapLevel = feedbackLevel * ((DelayTapLevels) taps.get(p)).tap4Level;
                    if (leftTapCount > rightTapCount + 1 && leftTapCount + rightTapCount >= currentMaxTaps) {
                        leftTapCount--;
                    }
                    if (tapLevel >= 0.001 && leftTapCount + rightTapCount < currentMaxTaps) {
                        rightTapTimes[rightTapCount] = tapTime;
                        rightTapLevels[rightTapCount] = tapLevel;
                        rightTapCount++;
                    }
                }
                int endAt = rightTapCount;

                for (int r = startFrom; r < endAt; r++) {
                    float tapTime = rightTapTimes[r] + currentRightDelay;
                    float tapLevel = rightTapLevels[r] * currentRightFeedback;
                    float outputTime = tapTime + ((DelayTapLevels) taps.get(p)).tap2Level;
                    float outputLevel = tapLevel * ((DelayTapLevels) taps.get(p)).tap4Level * ((DelayTapLevels) taps.get(p - 1)).tap6Level;
                    if (leftTapCount > rightTapCount + 1 && leftTapCount + rightTapCount >= currentMaxTaps) {
                        leftTapCount--;
                    }
                    if (outputLevel >= 0.001 && leftTapCount + rightTapCount < currentMaxTaps) {
                        rightTapTimes[rightTapCount] = outputTime;
                        rightTapLevels[rightTapCount] = outputLevel;
                        rightTapCount++;
                    }
                }
            }
            startRightPosition = endRightPosition;
            endRightPosition = rightTapCount;
        }

        // 清理多余的抽头数据
        for (int i = leftTapCount; i < 100; i++) {
            leftTapTimes[i] = 0.0f;
            leftTapLevels[i] = 0.0f;
        }
        for (int i = rightTapCount; i < 100; i++) {
            rightTapTimes[i] = 0.0f;
            rightTapLevels[i] = 0.0f;
        }
        
        // 更新控制参数
        if (Math.abs(lastLeftDelayValue - leftDelayOffset) > 0.02f) {
            lastLeftDelayValue = leftDelayOffset;
        }

        if (Math.abs(lastRightDelayValue - rightDelayOffset) > 0.02f) {
            lastRightDelayValue = rightDelayOffset;
        }

        if (Math.abs(lastLeftFeedbackValue - leftFeedbackOffset) > 0.05f) {
            lastLeftFeedbackValue = leftFeedbackOffset;
        }

        if (Math.abs(lastRightFeedbackValue - rightFeedbackOffset) > 0.05f) {
            lastRightFeedbackValue = rightFeedbackOffset;
        }

        // Pass-count and budget offsets have no threshold, so any change triggers a rebuild in
        // apply.
        if (lastLeftTapsValue != leftTapsOffset) {
            lastLeftTapsValue = leftTapsOffset;
        }

        if (lastRightTapsValue != rightTapsOffset) {
            lastRightTapsValue = rightTapsOffset;
        }

        if (lastMaxTapsValue != maxTapsOffset) {
            lastMaxTapsValue = maxTapsOffset;
        }
    }
    
    // 获取最大延迟时间
    public final float getMaxDelay(boolean updateParams) {
        // With updateParams true, the lists are rebuilt with every offset zero, so the result
        // reflects the base parameters only.
        if (updateParams) {
            // 更新抽头参数，确保使用最新的参数值
            updateTaps(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
        }
        
        // Starts at zero, so empty lists yield 0. apply's end check then skips blocks as soon as
        // blockStart passes endSeconds.
        float maxTime = 0.0f;
        // 检查左声道的所有抽头
        for (int i = 0; i < leftTapCount; i++) {
            if (leftTapTimes[i] > maxTime) {
                maxTime = leftTapTimes[i];
            }
        }
        // 检查右声道的所有抽头
        for (int i = 0; i < rightTapCount; i++) {
            if (rightTapTimes[i] > maxTime) {
                maxTime = rightTapTimes[i];
            }
        }
        return maxTime;
    }
    
    // 获取指定索引的左声道延迟时间
    public final float getLeftTapTime(int index) {
        // Valid indexes are 0 up to the current left count. Others print a message and return 0.
        if (index < 0 || index >= leftTapCount) {
            String errorMsg = new LongArrayStringDecoder(new long[]{-9194462745642713517L, -5576600345590253447L, -6350667713127137067L, -4925939516615347621L, -2435531977116846463L, 7583717509283736519L, 6776636579852996997L, -3023011856213616145L, -7461051550302425809L}).toString();
            System.out.println(errorMsg);
            return 0.0f;
        }
        return leftTapTimes[index];
    }
    
    // 获取指定索引的右声道延迟时间
    public final float getRightTapTime(int index) {
        // Same rule as getLeftTapTime, bounded by the right count.
        if (index < 0 || index >= rightTapCount) {
            String errorMsg = new LongArrayStringDecoder(new long[]{4323717294750418931L, 5655897307550527331L, 4682257595037183387L, -2436571030687356161L, 1264450399428142526L, 3679168074947929166L, -4054594186431725031L, 6642428197220483123L, 3888564235798110374L}).toString();
            System.out.println(errorMsg);
            return 0.0f;
        }
        return rightTapTimes[index];
	}

	/**
	 * Processes one interleaved block in place and returns true on every path. Each frame holds
	 * the left sample at si and, for two or more channels, the right sample at si + 1, and
	 * signMode chooses which of them are written back.
	 */
	public boolean apply(int[] samples, int[] extra, int channels,
						 int signMode, float sampleRate, double blockStart,
						 double startSeconds, double endSeconds) {

		// Time per interleaved sample, so the frame at si starts at blockStart + si * dt. At 44100
		// Hz stereo, a 1024-sample block spans about 0.0116 seconds.
		double dt = 1.0 / (sampleRate * channels);
		boolean needUpdate = false;

		// 获取自动化参数值
        float currentLeftDelay = 0.0f;
        // Automation is read at block start to decide whether to rebuild before the early-exit
        // checks, so getMaxDelay below sees current lists.
        if (leftDelayAutomation.getIsActive()) {
            currentLeftDelay = leftDelayAutomation.getValueAt(blockStart) * 0.001f; // 转换为秒
        }
        float currentRightDelay = 0.0f;
        if (rightDelayAutomation.getIsActive()) {
            currentRightDelay = rightDelayAutomation.getValueAt(blockStart) * 0.001f; // 转换为秒
        }
        float currentLeftFeedback = 0.0f;
        if (leftFeedbackAutomation.getIsActive()) {
            currentLeftFeedback = leftFeedbackAutomation.getValueAt(blockStart) * 0.01f; // 转换为0-1范围
        }
        float currentRightFeedback = 0.0f;
        if (rightFeedbackAutomation.getIsActive()) {
            currentRightFeedback = rightFeedbackAutomation.getValueAt(blockStart) * 0.01f; // 转换为0-1范围
        }
        float currentLeftTaps = 0.0f;
        if (leftTapsAutomation.getIsActive()) {
            currentLeftTaps = leftTapsAutomation.getValueAt(blockStart);
        }
        float currentRightTaps = 0.0f;
        if (rightTapsAutomation.getIsActive()) {
            currentRightTaps = rightTapsAutomation.getValueAt(blockStart);
        }
        float currentMaxTaps = 0.0f;
        if (maxTapsAutomation.getIsActive()) {
            currentMaxTaps = maxTapsAutomation.getValueAt(blockStart);
        }
        // 获取干声和湿声比例自动化值
        float currentDryMix = 0.0f;
        if (dryMixAutomation.getIsActive()) {
            currentDryMix = dryMixAutomation.getValueAt(blockStart);
        }
        float currentWetMix = 0.0f;
        if (wetMixAutomation.getIsActive()) {
            currentWetMix = wetMixAutomation.getValueAt(blockStart);
        }
		if (Math.abs(lastLeftDelayValue - currentLeftDelay) > 0.02f) {
			needUpdate = true;
		}
		if (Math.abs(lastRightDelayValue - currentRightDelay) > 0.02f) {
			needUpdate = true;
		}
		if (Math.abs(lastLeftFeedbackValue - currentLeftFeedback) > 0.05f) {
			needUpdate = true;
		}
		if (Math.abs(lastRightFeedbackValue - currentRightFeedback) > 0.05f) {
			needUpdate = true;
		}
		if (lastLeftTapsValue != currentLeftTaps) {
			needUpdate = true;
		}
		if (lastRightTapsValue != currentRightTaps) {
			needUpdate = true;
		}
		if (lastMaxTapsValue != currentMaxTaps) {
			needUpdate = true;
		}
		// The first block after startPlay always rebuilds, even when no automation is active.
		if (!initialized) {
			needUpdate = true;
			initialized = true;
		}
		if (needUpdate) {
			// 更新抽头参数
			updateTaps(currentLeftDelay, currentRightDelay,
					currentLeftFeedback, currentRightFeedback,
					currentLeftTaps, currentRightTaps, currentMaxTaps);
		}

		// 如果当前块在开始时间之前结束，不处理
		if (startSeconds >= 0 && blockStart + samples.length * dt < startSeconds) {
			return true;
		}

		// 如果当前块在结束时间加最大延迟时间之后，不处理
		if (endSeconds >= 0 && blockStart > endSeconds + getMaxDelay(false)) {
			return true;
		}

		// 处理数据
		int[] proc = new int[samples.length];
		System.arraycopy(samples, 0, proc, 0, samples.length);

        float currentWet = 1.0f;
        float currentDry = 1.0f;
        // Automation is re-read per frame and the lists may be rebuilt here. The mixing below runs
        // after this loop, so it uses the lists and the dry and wet gains as they stand after the
        // last frame.
        for (int si = 0; si < samples.length; si += channels) {
            double elaps = blockStart + si * dt;

            currentLeftDelay = 0.0f;
            if (leftDelayAutomation.getIsActive()) {
                currentLeftDelay = leftDelayAutomation.getValueAt(elaps) * 0.001f; // 转换为秒
            }
            currentRightDelay = 0.0f;
            if (rightDelayAutomation.getIsActive()) {
                currentRightDelay = rightDelayAutomation.getValueAt(elaps) * 0.001f; // 转换为秒
            }
            currentLeftFeedback = 0.0f;
            if (leftFeedbackAutomation.getIsActive()) {
                currentLeftFeedback = leftFeedbackAutomation.getValueAt(elaps) * 0.01f; // 转换为0-1范围
            }
            currentRightFeedback = 0.0f;
            if (rightFeedbackAutomation.getIsActive()) {
                currentRightFeedback = rightFeedbackAutomation.getValueAt(elaps) * 0.01f; // 转换为0-1范围
            }
            currentLeftTaps = 0.0f;
            if (leftTapsAutomation.getIsActive()) {
                currentLeftTaps = leftTapsAutomation.getValueAt(elaps);
            }
            currentRightTaps = 0.0f;
            if (rightTapsAutomation.getIsActive()) {
                currentRightTaps = rightTapsAutomation.getValueAt(elaps);
            }
            currentMaxTaps = 0.0f;
            if (maxTapsAutomation.getIsActive()) {
                currentMaxTaps = maxTapsAutomation.getValueAt(elaps);
            }
            // 获取干声和湿声比例自动化值
            currentDryMix = 0.0f;
            if (dryMixAutomation.getIsActive()) {
                currentDryMix = dryMixAutomation.getValueAt(elaps) * 0.01f; // 转换为0-1范围
            }
            currentWetMix = 0.0f;
            if (wetMixAutomation.getIsActive()) {
                currentWetMix = wetMixAutomation.getValueAt(elaps) * 0.01f; // 转换为0-1范围
            }

            // 应用干声和湿声比例
            currentWet = Math.min(1.0f, Math.max(0.0f, wetMix + currentWetMix));
            currentDry = Math.min(1.0f, Math.max(0.0f, dryMix + currentDryMix));

            needUpdate = false;
            if (Math.abs(lastLeftDelayValue - currentLeftDelay) > 0.02f) {
                needUpdate = true;
            }
            if (Math.abs(lastRightDelayValue - currentRightDelay) > 0.02f) {
                needUpdate = true;
            }
            if (Math.abs(lastLeftFeedbackValue - currentLeftFeedback) > 0.05f) {
                needUpdate = true;
            }
            if (Math.abs(lastRightFeedbackValue - currentRightFeedback) > 0.05f) {
                needUpdate = true;
            }
            if (lastLeftTapsValue != currentLeftTaps) {
                needUpdate = true;
            }
            if (lastRightTapsValue != currentRightTaps) {
                needUpdate = true;
            }
            if (lastMaxTapsValue != currentMaxTaps) {
                needUpdate = true;
            }
            if (!initialized) {
                needUpdate = true;
                initialized = true;
            }
            if (needUpdate) {
                // 更新抽头参数
                updateTaps(currentLeftDelay, currentRightDelay,
                        currentLeftFeedback, currentRightFeedback,
                        currentLeftTaps, currentRightTaps, currentMaxTaps);
            }

            // 处理开始和结束时间的淡入淡出
            if (elaps < startSeconds) {
                proc[si] = 0;
                if (channels > 1)
                    proc[si + 1] = 0;
            } else if (elaps < startSeconds + 0.05) {
                double factor = (elaps - startSeconds) / 0.05;
                proc[si] *= factor;
                if (channels > 1)
                    proc[si + 1] *= factor;
            } else if (elaps < endSeconds - 0.05 || endSeconds < 0) {
                // Do nothing
            } else if (elaps < endSeconds) {
                double factor = (endSeconds - elaps) / 0.05;
                proc[si] *= factor;
                if (channels > 1)
                    proc[si + 1] *= factor;
            } else {
                // From endSeconds on, the copy is silent, so nothing new enters the echoes while
                // older blocks keep sounding.
                proc[si] = 0;
                if (channels > 1)
                    proc[si + 1] = 0;
            }
        }

        // 将当前数据添加到历史记录
        bufferHistory.add(proc);

        // 初始化缓冲区索引
        int lBuffStart = bufferHistory.size();
        int rBuffStart = bufferHistory.size();
        
        // 初始化左声道缓冲区索引
        for (int ci = 0; ci < leftTapCount; ci++) {
            // Every echo starts at the newest block and steps back whole blocks below.
            leftBufferIndex[ci] = bufferHistory.size() - 1;
            // Converts delay seconds to an interleaved sample count. For example, 0.25 s at 44100
            // Hz stereo is 22050.
            leftBufferOffset[ci] = (int) (leftTapTimes[ci] * sampleRate * channels);

            // 确保偏移是有效的
            while (leftBufferOffset[ci] > 0 && leftBufferOffset[ci] % channels != 0) {
                leftBufferOffset[ci]--;
            }

            // 计算左缓冲区偏移
            leftBufferOffset[ci] = -Math.max(leftBufferOffset[ci], 0);
            while (leftBufferOffset[ci] < 0) {
                leftBufferOffset[ci] += samples.length;
                leftBufferIndex[ci]--;
            }

            // 更新左缓冲区起始位置
            if (ci == 0) {
                lBuffStart = leftBufferIndex[ci];
            } else {
                lBuffStart = Math.min(lBuffStart, leftBufferIndex[ci]);
            }
        }
        
        // 初始化右声道缓冲区索引
        for (int ci = 0; ci < rightTapCount; ci++) {
            rightBufferIndex[ci] = bufferHistory.size() - 1;
            rightBufferOffset[ci] = (int) (rightTapTimes[ci] * sampleRate * channels);

            // 确保偏移是有效的
            while (rightBufferOffset[ci] > 0 && rightBufferOffset[ci] % channels != channels / 2) {
                rightBufferOffset[ci]--;
            }

            // 计算右缓冲区偏移
            rightBufferOffset[ci] = -Math.max(rightBufferOffset[ci], channels / 2);
            while (rightBufferOffset[ci] < 0) {
                rightBufferOffset[ci] += samples.length;
                rightBufferIndex[ci]--;
            }

            // 更新右缓冲区起始位置
            if (ci == 0) {
                rBuffStart = rightBufferIndex[ci];
            } else {
                rBuffStart = Math.min(rBuffStart, rightBufferIndex[ci]);
            }
        }

        for (int si = 0; si < samples.length; si += channels) {
            // 处理左声道
            float outA = samples[si] * currentDry;
            for (int ci = 0; ci < leftTapCount; ci++) {
                // Crossing the end of a block moves the read to the start of the next one. A read
                // still before the history start, with a negative index, adds nothing but keeps
                // advancing until it reaches block 0.
                if (leftBufferOffset[ci] >= samples.length) {
                    leftBufferIndex[ci]++;
                    leftBufferOffset[ci] = 0;
                }
                if (leftBufferIndex[ci] >= 0) {
                    int[] buff = (int[]) bufferHistory.get(leftBufferIndex[ci]);
                    // Each echo adds its stored sample times its level and the wet gain, or
                    // subtracts that product when inverted.
                    if (invertLeft) {
                        outA -= buff[leftBufferOffset[ci]] * leftTapLevels[ci] * currentWet;
                    } else {
                        outA += buff[leftBufferOffset[ci]] * leftTapLevels[ci] * currentWet;
                    }
                }
                // Advances one frame, staying on the left slot.
                leftBufferOffset[ci] += channels;
            }
            // signMode 0 writes both channels, 1 writes only the left and 2 only the right, and
            // mono always writes its one channel. The float is clamped to the int range before the
            // cast.
            if (channels < 2 || signMode == 0 || signMode == 1)
                samples[si] = (int) Math.min(Math.max(outA, -2.147483648E9f), 2.147483647E9f);

            // 处理右声道
            if (channels > 1) {
                // The right dry path likewise starts from the unfaded input sample.
                float outB = samples[si + 1] * currentDry;
                for (int ci = 0; ci < rightTapCount; ci++) {
                    if (rightBufferOffset[ci] >= samples.length) {
                        rightBufferIndex[ci]++;
                        // After a block change, right reads restart at channels / 2, which keeps
                        // them on right samples.
                        rightBufferOffset[ci] = channels / 2;
                    }
                    if (rightBufferIndex[ci] >= 0) {
                        int[] buff = (int[]) bufferHistory.get(rightBufferIndex[ci]);
                        if (invertRight) {
                            outB -= buff[rightBufferOffset[ci]] * rightTapLevels[ci] * currentWet;
                        } else {
                            outB += buff[rightBufferOffset[ci]] * rightTapLevels[ci] * currentWet;
                        }
                    }
                    rightBufferOffset[ci] += channels;
                }
                // Skipped when signMode is 1, which leaves the right input sample unchanged.
                if (signMode == 0 || signMode == 2)
                    samples[si + 1] = (int) Math.min(Math.max(outB, -2.147483648E9f), 2.147483647E9f);
            }
        }

        // 清理不需要的历史数据
        int lBuffPos = Math.min(lBuffStart, rBuffStart);
        while (lBuffPos > 0) {
            bufferHistory.remove(0);
            lBuffPos--;
        }
        
        return true;
    }
}
