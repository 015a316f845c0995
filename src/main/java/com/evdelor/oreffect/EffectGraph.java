/*
 * Constants only; the private constructor means nothing can be instantiated, so graphs read these
 * colours as static fields.
 */
package com.evdelor.oreffect;

import java.awt.Color;

/**
 * The colours of the effects' graphs.
 */
public final class EffectGraph {

    public static final Color BACKGROUND = Color.BLACK;
    public static final Color FOREGROUND = new Color(80, 220, 80);
    public static final Color GRID = new Color(60, 60, 60);
    public static final Color HIGHLIGHT = new Color(240, 200, 60);

    private EffectGraph() {
    }
}
