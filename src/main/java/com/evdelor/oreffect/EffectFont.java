package com.evdelor.oreffect;

import java.awt.Font;

/**
 * The fonts of the effects' panels and graphs.
 */
public final class EffectFont {

    /**
     * Sizes are in points. All three fonts are plain sans-serif.
     */
    public static final Font MEDIUMFONT = new Font(Font.SANS_SERIF, Font.PLAIN, 11);
    public static final Font SMALLFONT = new Font(Font.SANS_SERIF, Font.PLAIN, 9);
    public static final Font SMALLERFONT = new Font(Font.SANS_SERIF, Font.PLAIN, 8);

    /**
     * This class holds only constants.
     */
    private EffectFont() {
    }
}
