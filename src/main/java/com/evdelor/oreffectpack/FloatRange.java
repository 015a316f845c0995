package com.evdelor.oreffectpack;

/**
 * Minimum and maximum of a range held by a dither, plus samples that stay null until set.
 */
public final class FloatRange {
    /**
    * The dither that owns this range.
    */
    private Dither owner;
    
    /**
    * The minimum value.
    */
    public float min;
    
    /**
    * The maximum value.
    */
    public float max;
    
    /**
    * The samples; null until they are set.
    */
    float[] samples;
    
    public FloatRange(Dither dither, float min, float max) {
        // store dither
        this.owner = dither;
        
        // store minimum and maximum values
        this.min = min;
        this.max = max;
        
        // null samples
        this.samples = null;
    }
}
