/*
 * Recolors BufferedImage pixels in place by matching exact RGB values, or simple channel cuts,
 * against twelve palette entries and their lighter variants (each channel plus 30), and it keeps
 * each pixel's alpha. applyForwardRecolor and applyReverseRecolor move between odd-numbered and
 * even-numbered entries. applyAlternateRecolor swaps entry pairs. The two flag methods move the
 * palette colors to and from the four equal-channel entries, choosing by two boolean flags.
 * brightenRegion and darkenRegion shift every channel of a rectangle by 30. Every pass catches
 * ArrayIndexOutOfBoundsException and hands ErrorLog.log a message built by LongArrayStringDecoder
 * plus the exception, so pixels written before the failure stay changed.
 */
package unnamed;

import com.evdelor.oreffectpack.LongArrayStringDecoder;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * All members are static, and the only shared data are the constant palette arrays and the Color
 * objects built from them, so calls need no order and keep nothing between them.
 */
public final class ImageRecolor {
    // Each entry holds the red, green and blue components already shifted into their ARGB positions
    private static final int[] paletteEntry1 = {6488064, 16640, 33};
    /**
     * Entry 1 is red 99, green 65, blue 33, and its lighter variant is 129, 95, 63. Entry 2 is
     * 143, 96, 48, and its lighter variant is 173, 126, 78. applyForwardRecolor turns entry 1 into
     * entry 2, and applyAlternateRecolor swaps entry 2 with entry 6.
     */
    private static final int[] paletteEntry2 = {9371648, 24576, 48};
    /**
     * Entry 3 is 31 in every channel, with lighter variant 61. The forward flag method uses it
     * together with entry 9 as the equal-channel target when bar two is not depleted.
     */
    private static final int[] paletteEntry3 = {2031616, 7936, 31};
    /**
     * Entry 4 is 60 in every channel, with lighter variant 90. Together with entry 10 it is the
     * equal-channel target when bar two is depleted, and its blue of 60 is the cut the reverse
     * flag method uses to tell plain from lighter.
     */
    private static final int[] paletteEntry4 = {3932160, 15360, 60};
    /**
     * Entry 5 is 90, 31, 31, with lighter variant 120, 61, 61. applyAlternateRecolor swaps it with
     * entry 1.
     */
    private static final int[] paletteEntry5 = {5898240, 7936, 31};
    /**
     * Entry 6 is 120, 60, 60, with lighter variant 150, 90, 90. Its two red values are the cuts of
     * the both-depleted forward pass.
     */
    private static final int[] paletteEntry6 = {7864320, 15360, 60};
    /**
     * Entry 7 is 200, 144, 56, with lighter variant 230, 174, 86. Both greens lie above the cut of
     * 96 in the forward flag method, while entry 1's greens lie below it.
     */
    private static final int[] paletteEntry7 = {13107200, 36864, 56};
    /**
     * Entry 8 is 225, 160, 64. Its lighter variant reaches red 255, the top of the byte, so any
     * entry with a higher red would carry into the alpha bits when the +30 is added.
     */
    private static final int[] paletteEntry8 = {14745600, 40960, 64};
    /**
     * Entry 9 is 111 in every channel, with lighter variant 141. Its red sits exactly on the
     * reverse flag method's cut of at least 111.
     */
    private static final int[] paletteEntry9 = {7274496, 28416, 111};
    /**
     * Entry 10 is 140 in every channel, with lighter variant 170.
     */
    private static final int[] paletteEntry10 = {9175040, 35840, 140};
    /**
     * Entry 11 is 140, 111, 111, with lighter variant 170, 141, 141. It shares red 140 with entry
     * 10, so a test on red alone cannot tell these two apart.
     */
    private static final int[] paletteEntry11 = {9175040, 28416, 111};
    /**
     * Entry 12 is 170, 140, 140, with lighter variant 200, 170, 170.
     */
    private static final int[] paletteEntry12 = {11141120, 35840, 140};

    /**
     * Alpha 160 makes these six partly transparent. Shifting each stored field back down gives the
     * 0 to 255 value that the Color constructor requires: for entry 1's red, 6488064 >>> 16 = 99.
     */
    public static final Color translucentColor1 = new Color(paletteEntry1[0] >>> 16, paletteEntry1[1] >>> 8 , paletteEntry1[2], 160);
    public static final Color translucentColor2 = new Color(paletteEntry2[0] >>> 16, paletteEntry2[1] >>> 8 , paletteEntry2[2], 160);
    public static final Color translucentColor3 = new Color(paletteEntry3[0] >>> 16, paletteEntry3[1] >>> 8 , paletteEntry3[2], 160);
    public static final Color translucentColor4 = new Color(paletteEntry4[0] >>> 16, paletteEntry4[1] >>> 8 , paletteEntry4[2], 160);
    public static final Color translucentColor5 = new Color(paletteEntry5[0] >>> 16, paletteEntry5[1] >>> 8 , paletteEntry5[2], 160);
    public static final Color translucentColor6 = new Color(paletteEntry6[0] >>> 16, paletteEntry6[1] >>> 8 , paletteEntry6[2], 160);

    /**
     * These six come from entries 7 to 12 and use the constructor without alpha, so they are fully
     * opaque.
     */
    public static final Color solidColor1 = new Color(paletteEntry7[0] >>> 16, paletteEntry7[1] >>> 8 , paletteEntry7[2]);
    public static final Color solidColor2 = new Color(paletteEntry8[0] >>> 16, paletteEntry8[1] >>> 8 , paletteEntry8[2]);
    public static final Color solidColor3 = new Color(paletteEntry9[0] >>> 16, paletteEntry9[1] >>> 8 , paletteEntry9[2]);
    public static final Color solidColor4 = new Color(paletteEntry10[0] >>> 16, paletteEntry10[1] >>> 8 , paletteEntry10[2]);
    public static final Color solidColor5 = new Color(paletteEntry11[0] >>> 16, paletteEntry11[1] >>> 8 , paletteEntry11[2]);
    public static final Color solidColor6 = new Color(paletteEntry12[0] >>> 16, paletteEntry12[1] >>> 8 , paletteEntry12[2]);

    /**
     * Changes each pixel whose RGB exactly equals entry 1, 7, 3, 9, 5 or 11, or its lighter
     * variant, into entry 2, 8, 4, 10, 6 or 12 at the same lightness, and leaves all other pixels
     * alone. Matching ignores alpha, so translucent and opaque pixels of the same RGB both change.
     * Each pixel is read once and takes at most one branch, so a pixel just written is not matched
     * again in the same call.
     */
    public static void applyForwardRecolor(BufferedImage image) {
        final int width = image.getWidth();
        final int height = image.getHeight();
        try {
            // Each new value depends only on the pixel's own old value, so the column-then-row
            // order does not change the result.
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    // The masked fields are compared straight against the pre-shifted entries with
                    // no shifting down. For example, argb & 0x00ff0000 equals 6488064 only when
                    // red is 99.
                    int argb = image.getRGB(x, y);
                    // All three channels must match exactly, so nearby shades such as antialiased
                    // edges are not recolored.
                    if (((argb & 0x00ff0000)) == paletteEntry1[0] && ((argb & 0x0000ff00)) == paletteEntry1[1] && ((argb & 0x000000ff)) ==  paletteEntry1[2]) {
                        // Addition binds tighter than & and |, so the expression keeps the old
                        // alpha byte on its own and ORs each entry field into its own channel.
                        image.setRGB(x, y, argb & 0xff000000 | paletteEntry2[0] | paletteEntry2[1] | paletteEntry2[2]);
                    }
                    else if ((argb & 0x00ff0000) == paletteEntry1[0] + 0x001E0000 && (argb & 0x0000ff00) == paletteEntry1[1] + 0x00001E00 && (argb & 0x000000ff) == paletteEntry1[2] + 0x0000001E) {
                        // The +30 on each field builds the target's lighter variant. For entry 2
                        // that gives 173, 126 and 78, and none of them reaches 256, so nothing
                        // carries into the next channel.
                        image.setRGB(x, y, argb & 0xff000000 | paletteEntry2[0] + 0x001E0000 | paletteEntry2[1] + 0x00001E00 | paletteEntry2[2] + 0x0000001E);
                    }
                    else if (((argb & 0x00ff0000)) == paletteEntry7[0] && ((argb & 0x0000ff00)) == paletteEntry7[1] && ((argb & 0x000000ff)) ==  paletteEntry7[2]) {
                        image.setRGB(x, y, argb & 0xff000000 | paletteEntry8[0] | paletteEntry8[1] | paletteEntry8[2]);
                    }
                    else if ((argb & 0x00ff0000) == paletteEntry7[0] + 0x001E0000 && (argb & 0x0000ff00) == paletteEntry7[1] + 0x00001E00 && (argb & 0x000000ff) == paletteEntry7[2] + 0x0000001E) {
                        image.setRGB(x, y, argb & 0xff000000 | paletteEntry8[0] + 0x001E0000 | paletteEntry8[1] + 0x00001E00 | paletteEntry8[2] + 0x0000001E    );
                    }
                    else if (((argb & 0x00ff0000)) == paletteEntry3[0] && ((argb & 0x0000ff00)) == paletteEntry3[1] && ((argb & 0x000000ff)) ==  paletteEntry3[2]) {
                        image.setRGB(x, y, argb & 0xff000000 | paletteEntry4[0] | paletteEntry4[1] | paletteEntry4[2]);
                    }
                    else if ((argb & 0x00ff0000) == paletteEntry3[0] + 0x001E0000 && (argb & 0x0000ff00) == paletteEntry3[1] + 0x00001E00 && (argb & 0x000000ff) == paletteEntry3[2] + 0x0000001E) {
                        image.setRGB(x, y, argb & 0xff000000 | paletteEntry4[0] + 0x001E0000 | paletteEntry4[1] + 0x00001E00 | paletteEntry4[2] + 0x0000001E);
                    }
                    else if (((argb & 0x00ff0000)) == paletteEntry9[0] && ((argb & 0x0000ff00)) == paletteEntry9[1] && ((argb & 0x000000ff)) ==  paletteEntry9[2]) {
                        image.setRGB(x, y, argb & 0xff000000 | paletteEntry10[0] | paletteEntry10[1] | paletteEntry10[2]);
                    }
                    else if ((argb & 0x00ff0000) == paletteEntry9[0] + 0x001E0000 && (argb & 0x0000ff00) == paletteEntry9[1] + 0x00001E00 && (argb & 0x000000ff) == paletteEntry9[2] + 0x0000001E) {
                        image.setRGB(x, y, argb & 0xff000000 | paletteEntry10[0] + 0x001E0000 | paletteEntry10[1] + 0x00001E00 | paletteEntry10[2] + 0x0000001E);
                    }
                    else if (((argb & 0x00ff0000)) == paletteEntry5[0] && ((argb & 0x0000ff00)) == paletteEntry5[1] && ((argb & 0x000000ff)) ==  paletteEntry5[2]) {
                        image.setRGB(x, y, argb & 0xff000000 | paletteEntry6[0] | paletteEntry6[1] | paletteEntry6[2]);
                    }
                    else if ((argb & 0x00ff0000) == paletteEntry5[0] + 0x001E0000 && (argb & 0x0000ff00) == paletteEntry5[1] + 0x00001E00 && (argb & 0x000000ff) == paletteEntry5[2] + 0x0000001E) {
                        image.setRGB(x, y, argb & 0xff000000 | paletteEntry6[0] + 0x001E0000 | paletteEntry6[1] + 0x00001E00 | paletteEntry6[2] + 0x0000001E);
                    }
                    else if (((argb & 0x00ff0000)) == paletteEntry11[0] && ((argb & 0x0000ff00)) == paletteEntry11[1] && ((argb & 0x000000ff)) ==  paletteEntry11[2]) {
                        image.setRGB(x, y, argb & 0xff000000 | paletteEntry12[0] | paletteEntry12[1] | paletteEntry12[2]);
                    }
                    else if ((argb & 0x00ff0000) == paletteEntry11[0] + 0x001E0000 && (argb & 0x0000ff00) == paletteEntry11[1] + 0x00001E00 && (argb & 0x000000ff) == paletteEntry11[2] + 0x0000001E) {
                        image.setRGB(x, y, argb & 0xff000000 | paletteEntry12[0] + 0x001E0000 | paletteEntry12[1] + 0x00001E00 | paletteEntry12[2] + 0x0000001E);
                    } 
                }
            }
        } catch (ArrayIndexOutOfBoundsException E) {
            // Only ArrayIndexOutOfBoundsException is caught, and it ends the whole pass. Pixels
            // written before it stay changed, and the logged text is the string
            // LongArrayStringDecoder gives for the long array, followed by the exception.
            ErrorLog.log(new LongArrayStringDecoder(new long[]{2023106119211442739L, 5634766623484189490L, 8637545743823669650L, -6387853055447926697L, -6260982603165659003L}).toString() + E );
        }
    }

    /**
     * Maps entries 2, 8, 4, 10, 6 and 12 and their lighter variants back to 1, 7, 3, 9, 5 and 11,
     * the inverse of applyForwardRecolor. A pixel that already held one of these colors before a
     * forward pass is also changed here. A forward and reverse round trip therefore restores only
     * images that held none of them at the start.
     */
    public static void applyReverseRecolor(BufferedImage image) {
        final int width = image.getWidth();
        final int height = image.getHeight();
        try {
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    int argb = image.getRGB(x, y);
                    // No two branches test the same color, so reordering them does not change any
                    // result.
                    if (((argb & 0x00ff0000)) == paletteEntry2[0] && ((argb & 0x0000ff00)) == paletteEntry2[1] && ((argb & 0x000000ff)) ==  paletteEntry2[2]) {
                        image.setRGB(x, y, argb & 0xff000000 | paletteEntry1[0] | paletteEntry1[1] | paletteEntry1[2]);
                    }
                    else if ((argb & 0x00ff0000) == paletteEntry2[0] + 0x001E0000 && (argb & 0x0000ff00) == paletteEntry2[1] + 0x00001E00 && (argb & 0x000000ff) == paletteEntry2[2] + 0x0000001E) {
                        image.setRGB(x, y, argb & 0xff000000 | paletteEntry1[0] + 0x001E0000 | paletteEntry1[1] + 0x00001E00 | paletteEntry1[2] + 0x0000001E    );
                    }
                    else if (((argb & 0x00ff0000)) == paletteEntry8[0] && ((argb & 0x0000ff00)) == paletteEntry8[1] && ((argb & 0x000000ff)) ==  paletteEntry8[2]) {
                        image.setRGB(x, y, argb & 0xff000000 | paletteEntry7[0] | paletteEntry7[1] | paletteEntry7[2]);
                    }
                    else if ((argb & 0x00ff0000) == paletteEntry8[0] + 0x001E0000 && (argb & 0x0000ff00) == paletteEntry8[1] + 0x00001E00 && (argb & 0x000000ff) == paletteEntry8[2] + 0x0000001E) {
                        image.setRGB(x, y, argb & 0xff000000 | paletteEntry7[0] + 0x001E0000 | paletteEntry7[1] + 0x00001E00 | paletteEntry7[2] + 0x0000001E);
                    }
                    else if (((argb & 0x00ff0000)) == paletteEntry4[0] && ((argb & 0x0000ff00)) == paletteEntry4[1] && ((argb & 0x000000ff)) ==  paletteEntry4[2]) {
                        image.setRGB(x, y, argb & 0xff000000 | paletteEntry3[0] | paletteEntry3[1] | paletteEntry3[2]);
                    }
                    else if ((argb & 0x00ff0000) == paletteEntry4[0] + 0x001E0000 && (argb & 0x0000ff00) == paletteEntry4[1] + 0x00001E00 && (argb & 0x000000ff) == paletteEntry4[2] + 0x0000001E) {
                        image.setRGB(x, y, argb & 0xff000000 | paletteEntry3[0] + 0x001E0000 | paletteEntry3[1] + 0x00001E00 | paletteEntry3[2] + 0x0000001E);
                    }
                    else if (((argb & 0x00ff0000)) == paletteEntry10[0] && ((argb & 0x0000ff00)) == paletteEntry10[1] && ((argb & 0x000000ff)) ==  paletteEntry10[2]) {
                        image.setRGB(x, y, argb & 0xff000000 | paletteEntry9[0] | paletteEntry9[1] | paletteEntry9[2]);
                    }
                    else if ((argb & 0x00ff0000) == paletteEntry10[0] + 0x001E0000 && (argb & 0x0000ff00) == paletteEntry10[1] + 0x00001E00 && (argb & 0x000000ff) == paletteEntry10[2] + 0x0000001E) {
                        image.setRGB(x, y, argb & 0xff000000 | paletteEntry9[0] + 0x001E0000 | paletteEntry9[1] + 0x00001E00 | paletteEntry9[2] + 0x0000001E);
                    }
                    else if (((argb & 0x00ff0000)) == paletteEntry6[0] && ((argb & 0x0000ff00)) == paletteEntry6[1] && ((argb & 0x000000ff)) ==  paletteEntry6[2]) {
                        image.setRGB(x, y, argb & 0xff000000 | paletteEntry5[0] | paletteEntry5[1] | paletteEntry5[2]);
                    }
                    else if ((argb & 0x00ff0000) == paletteEntry6[0] + 0x001E0000 && (argb & 0x0000ff00) == paletteEntry6[1] + 0x00001E00 && (argb & 0x000000ff) == paletteEntry6[2] + 0x0000001E) {
                        image.setRGB(x, y, argb & 0xff000000 | paletteEntry5[0] + 0x001E0000 | paletteEntry5[1] + 0x00001E00 | paletteEntry5[2] + 0x0000001E);
                    }
                    else if (((argb & 0x00ff0000)) == paletteEntry12[0] && ((argb & 0x0000ff00)) == paletteEntry12[1] && ((argb & 0x000000ff)) ==  paletteEntry12[2]) {
                        image.setRGB(x, y, argb & 0xff000000 | paletteEntry11[0] | paletteEntry11[1] | paletteEntry11[2]);
                    }
                    else if ((argb & 0x00ff0000) == paletteEntry12[0] + 0x001E0000 && (argb & 0x0000ff00) == paletteEntry12[1] + 0x00001E00 && (argb & 0x000000ff) == paletteEntry12[2] + 0x0000001E) {
                        image.setRGB(x, y, argb & 0xff000000 | paletteEntry11[0] + 0x001E0000 | paletteEntry11[1] + 0x00001E00 | paletteEntry11[2] + 0x0000001E);
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException E) {
            // As in the forward pass, a caught exception stops recoloring at that pixel and logs
            // the decoder's string plus the exception.
            ErrorLog.log(new LongArrayStringDecoder(new long[]{4047238982960134566L, -4264377368771182289L, 6543732878911957156L, 4605739630926913955L, 4082190069432801433L, 2449913475687158307L}).toString() + E );
        }
    }

    /**
     * With neither flag set, entries 1 and 7 become 3 and 9. With bar one alone, entries 5 and 11
     * become 3 and 9. With bar two alone, entries 2 and 8 become 4 and 10. With both, entries 6
     * and 12 become 4 and 10, each keeping its lightness. The four if blocks cover the four flag
     * combinations, so exactly one pass runs per call. Most branches decide by one channel cut
     * rather than an exact match, so pixels of other colors can be rewritten too.
     */
    public static void applyForwardRecolorWithFlags(BufferedImage image, boolean bar1Depleted, boolean bar2Depleted) {
        final int width = image.getWidth();
        final int height = image.getHeight();

        //Both bars are depleted here
        if (bar1Depleted && bar2Depleted) {
            try {
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        // This pass has no branch that leaves a pixel alone, so every pixel in the
                        // image gets new RGB here, including colors outside entries 6 and 12, and
                        // only alpha is kept.
                        int argb = image.getRGB(x, y);
                        // The threshold is entry 6's lighter red: 120 + 30 = 150. Red above 150
                        // selects the entry 10 family, red 121 to 150 gives entry 4's lighter
                        // variant, and red of 120 or less gives plain entry 4.
                        if (((argb & 0x00ff0000)) > paletteEntry6[0] + 0x001E0000) {
                            // Red 170 is plain entry 12 and becomes entry 10. Any other red above
                            // 150, such as entry 12's lighter 200, gives entry 10's lighter
                            // variant (170, 170, 170).
                            if (((argb & 0x00ff0000)) == paletteEntry12[0]) {
                                image.setRGB(x, y, argb & 0xff000000 | paletteEntry10[0] | paletteEntry10[1] | paletteEntry10[2]);
                            }
                            else {
                                image.setRGB(x, y, argb & 0xff000000 | paletteEntry10[0] + 0x001E0000 | paletteEntry10[1] + 0x00001E00 | paletteEntry10[2] + 0x0000001E);
                            }
                        }
                        else if (((argb & 0x00ff0000)) > paletteEntry6[0]) {
                            image.setRGB(x, y, argb & 0xff000000 | paletteEntry4[0] + 0x001E0000 | paletteEntry4[1] + 0x00001E00 | paletteEntry4[2] + 0x0000001E);
                        }
                        else {
                            image.setRGB(x, y, argb & 0xff000000 | paletteEntry4[0] | paletteEntry4[1] | paletteEntry4[2]);
                        }
                    }
                }
            } catch (ArrayIndexOutOfBoundsException E) {
                // A failure here ends only this flag block. The other three conditions are false,
                // so the method then returns.
                ErrorLog.log(new LongArrayStringDecoder(new long[]{8095464532509825201L, -8398597286953868510L, 871989950005743943L, 8160934063313719149L, 936551825584777775L}).toString() + E );
            }
        }

        //Only bar one is depleted here
        if (bar1Depleted && !bar2Depleted) {
            try {
                for (int x = 0; x < width; x++) { 
                    for (int y = 0; y < height; y++) {
                        int argb = image.getRGB(x, y);
                        // The green cut at 96 (0x60) separates entry 11 (green 111, lighter 141)
                        // from entry 5 (green 31, lighter 61). Every pixel with green above 96 is
                        // rewritten, whatever its other channels hold.
                        if (((argb >> 8) & 0x000000ff) > 0x00000060) {
                            // Red 140 picks plain entry 11 and gives entry 9. Entry 11's lighter
                            // red 170, or any other red past the green cut, gives entry 9's
                            // lighter variant (141, 141, 141).
                            if (((argb & 0x00ff0000)) == paletteEntry11[0]) {
                                image.setRGB(x, y, argb & 0xff000000 | paletteEntry9[0] | paletteEntry9[1] | paletteEntry9[2]);
                            }
                            else {
                                image.setRGB(x, y, argb & 0xff000000 | paletteEntry9[0] + 0x001E0000 | paletteEntry9[1] + 0x00001E00 | paletteEntry9[2] + 0x0000001E);
                            }
                        }
                        else if ((argb & 0x00ff0000) == paletteEntry5[0] && (argb & 0x0000ff00) == paletteEntry5[1] && (argb & 0x000000ff) == paletteEntry5[2]) {
                            // At or below the green cut, only an exact match with entry 5 or its
                            // lighter variant changes. All other pixels stay as they are.
                            image.setRGB(x, y, argb & 0xff000000 | paletteEntry3[0] | paletteEntry3[1] | paletteEntry3[2]);
                        }
                        else if ((argb & 0x00ff0000) == paletteEntry5[0] + 0x001E0000 && (argb & 0x0000ff00) == paletteEntry5[1] + 0x00001E00 && (argb & 0x000000ff) == paletteEntry5[2] + 0x0000001E) {
                            image.setRGB(x, y, argb & 0xff000000 | paletteEntry3[0] + 0x001E0000 | paletteEntry3[1] + 0x00001E00 | paletteEntry3[2] + 0x0000001E);
                        }
                    }
                }
            } catch (ArrayIndexOutOfBoundsException E) {
                ErrorLog.log(new LongArrayStringDecoder(new long[]{8095464532509825201L, -8398597286953868510L, 871989950005743943L, 8160934063313719149L, 936551825584777775L}).toString() + E );
            }
        }

        //Only bar two is depleted here
        if (!bar1Depleted && bar2Depleted) {
            try {
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        int argb = image.getRGB(x, y);
                        // Same green split at 96 as above, but for entry 2's lighter variant
                        // (green 126), which it keeps out for its own branch below. Solid pixels
                        // go to the entry 10 family, and translucent entry 2 pixels go to entry 4.
                        if (((argb >> 8) & 0x000000ff) > 0x00000060 && (argb & 0x00ffffff) != (paletteEntry2[0] + 0x001E0000 | paletteEntry2[1] + 0x00001E00 | paletteEntry2[2] + 0x0000001E)) {
                            // Red 225 is plain entry 8. Its lighter variant has red 255, so it and
                            // every other pixel past this test get entry 10's lighter variant
                            // (170, 170, 170).
                            if (((argb & 0x00ff0000)) == paletteEntry8[0]) {
                                image.setRGB(x, y, argb & 0xff000000 | paletteEntry10[0] | paletteEntry10[1] | paletteEntry10[2]);
                            }
                            else {
                                image.setRGB(x, y, argb & 0xff000000 | paletteEntry10[0] + 0x001E0000 | paletteEntry10[1] + 0x00001E00 | paletteEntry10[2] + 0x0000001E);
                            }
                        }
                        else if ((argb & 0x00ff0000) == paletteEntry2[0] && (argb & 0x0000ff00) == paletteEntry2[1] && (argb & 0x000000ff) == paletteEntry2[2]) {
                            // Entry 2's green is exactly 96, which fails the strict > 96 test
                            // above, so plain entry 2 reaches this exact match.
                            image.setRGB(x, y, argb & 0xff000000 | paletteEntry4[0] | paletteEntry4[1] | paletteEntry4[2]);
                        }
                        else if ((argb & 0x00ff0000) == paletteEntry2[0] + 0x001E0000 && (argb & 0x0000ff00) == paletteEntry2[1] + 0x00001E00 && (argb & 0x000000ff) == paletteEntry2[2] + 0x0000001E) {
                            image.setRGB(x, y, argb & 0xff000000 | paletteEntry4[0] + 0x001E0000 | paletteEntry4[1] + 0x00001E00 | paletteEntry4[2] + 0x0000001E);
                        }
                    }
                }
            } catch (ArrayIndexOutOfBoundsException E) {
                ErrorLog.log(new LongArrayStringDecoder(new long[]{8095464532509825201L, -8398597286953868510L, 871989950005743943L, 8160934063313719149L, 936551825584777775L}).toString() + E );
            }
        }

        //None of the bars are depleted here
        if (!bar1Depleted && !bar2Depleted) {
            try {
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        int argb = image.getRGB(x, y);
                        // Entry 7's greens of 144 and 174 lie above 96, and entry 1's greens of 65
                        // and 95 lie at or below it, so this cut sorts the two families before any
                        // exact test.
                        if (((argb >> 8) & 0x000000ff) > 0x00000060) {
                            // Red 200 is plain entry 7. Its lighter red 230, or any other pixel
                            // past the green cut, takes entry 9's lighter variant (141, 141, 141).
                            if (((argb & 0x00ff0000)) == paletteEntry7[0]) {
                                image.setRGB(x, y, argb & 0xff000000 | paletteEntry9[0] | paletteEntry9[1] | paletteEntry9[2]);
                            }
                            else {
                                image.setRGB(x, y, argb & 0xff000000 | paletteEntry9[0] + 0x001E0000 | paletteEntry9[1] + 0x00001E00 | paletteEntry9[2] + 0x0000001E);
                            }
                        }
                        else if ((argb & 0x00ff0000) == paletteEntry1[0] && (argb & 0x0000ff00) == paletteEntry1[1] && (argb & 0x000000ff) == paletteEntry1[2]) {
                            // Below the green cut, pixels other than entry 1 and its lighter
                            // variant are left unchanged.
                            image.setRGB(x, y, argb & 0xff000000 | paletteEntry3[0] | paletteEntry3[1] | paletteEntry3[2]);
                        }
                        else if ((argb & 0x00ff0000) == paletteEntry1[0] + 0x001E0000 && (argb & 0x0000ff00) == paletteEntry1[1] + 0x00001E00 && (argb & 0x000000ff) == paletteEntry1[2] + 0x0000001E) {
                            image.setRGB(x, y, argb & 0xff000000 | paletteEntry3[0] + 0x001E0000 | paletteEntry3[1] + 0x00001E00 | paletteEntry3[2] + 0x0000001E);
                        }
                    }
                }
            } catch (ArrayIndexOutOfBoundsException E) {
                ErrorLog.log(new LongArrayStringDecoder(new long[]{8095464532509825201L, -8398597286953868510L, 871989950005743943L, 8160934063313719149L, 936551825584777775L}).toString() + E );
            }
        }
        
    }

    /**
     * Undoes applyForwardRecolorWithFlags for the same flags. It turns entries 3 and 4 back into
     * 1, 5, 2 or 6, and entries 9 and 10 back into 7, 11, 8 or 12, as the flags choose. None of
     * its four passes has a no-change branch, so every pixel in the image gets new RGB and keeps
     * only its alpha. A pixel of any other color still ends up as one of the two targets.
     */
    public static void applyReverseRecolorWithFlags(BufferedImage image, boolean bar1Depleted, boolean bar2Depleted) {
        final int width = image.getWidth();
        final int height = image.getHeight();

        //Both bars are depleted here
        if (bar1Depleted && bar2Depleted) {
            try {
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        int argb = image.getRGB(x, y);
                        // Red of at least 111 (0x6F) marks the entry 9 and 10 families, because
                        // entry 9's red is exactly 111. Entries 3 and 4 and their lighter variants
                        // have red 31, 61, 60 or 90, all below that.
                        if (((argb >> 16) & 0x000000ff) >= 0x0000006f) {
                            // Blue 140 is plain entry 10 and becomes entry 12. Entry 10's lighter
                            // blue of 170, or any other blue, gives entry 12's lighter variant
                            // (200, 170, 170).
                            if (((argb & 0x000000ff)) == paletteEntry10[2]) {
                                image.setRGB(x, y, argb & 0xff000000 | paletteEntry12[0] | paletteEntry12[1] | paletteEntry12[2]);
                            }
                            else {
                                image.setRGB(x, y, argb & 0xff000000 | paletteEntry12[0] + 0x001E0000 | paletteEntry12[1] + 0x00001E00 | paletteEntry12[2] + 0x0000001E);
                            }
                        }
                        else if (((argb & 0x000000ff)) > paletteEntry4[2]) {
                            // Blue above 60 means entry 4's lighter variant (blue 90) and gives
                            // entry 6's lighter variant (150, 90, 90). Blue of 60 or less gives
                            // plain entry 6.
                            image.setRGB(x, y, argb & 0xff000000 | paletteEntry6[0] + 0x001E0000 | paletteEntry6[1] + 0x00001E00 | paletteEntry6[2] + 0x0000001E);
                        }
                        else {
                            image.setRGB(x, y, argb & 0xff000000 | paletteEntry6[0] | paletteEntry6[1] | paletteEntry6[2]);
                        }
                    }
                }
            } catch (ArrayIndexOutOfBoundsException E) {
                // A caught exception ends this block only, and the remaining flag blocks are
                // skipped by their conditions.
                ErrorLog.log(new LongArrayStringDecoder(new long[]{-3213196556482285460L, -9108857638016233467L, -6210323561314860024L, -3303154699410622167L, -8706695951730845765L}).toString() + E );
            }
        }

        //Only bar one is depleted here
        if (bar1Depleted && !bar2Depleted) {
            try {
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        int argb = image.getRGB(x, y);
                        if (((argb >> 16) & 0x000000ff) >= 0x0000006f) {
                            // Blue 111 is plain entry 9 and becomes entry 11. Entry 9's lighter
                            // blue of 141 gives entry 11's lighter variant (170, 141, 141).
                            if (((argb & 0x000000ff)) == paletteEntry9[2]) {
                                image.setRGB(x, y, argb & 0xff000000 | paletteEntry11[0] | paletteEntry11[1] | paletteEntry11[2]);
                            }
                            else {
                                image.setRGB(x, y, argb & 0xff000000 | paletteEntry11[0] + 0x001E0000 | paletteEntry11[1] + 0x00001E00 | paletteEntry11[2] + 0x0000001E);
                            }
                        }
                        else if (((argb & 0x000000ff)) > paletteEntry3[2]) {
                            // Below the red cut, blue above entry 3's 31, such as its lighter 61,
                            // selects entry 5's lighter variant (120, 61, 61). Blue of 31 or less
                            // gives plain entry 5.
                            image.setRGB(x, y, argb & 0xff000000 | paletteEntry5[0] + 0x001E0000 | paletteEntry5[1] + 0x00001E00 | paletteEntry5[2] + 0x0000001E);
                        }
                        else {
                            image.setRGB(x, y, argb & 0xff000000 | paletteEntry5[0] | paletteEntry5[1] | paletteEntry5[2]);
                        }
                    }
                }
            } catch (ArrayIndexOutOfBoundsException E) {
                ErrorLog.log(new LongArrayStringDecoder(new long[]{-3213196556482285460L, -9108857638016233467L, -6210323561314860024L, -3303154699410622167L, -8706695951730845765L}).toString() + E );
            }
        }

        //Only bar two is depleted here
        if (!bar1Depleted && bar2Depleted) {
            try {
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        int argb = image.getRGB(x, y);
                        if (((argb >> 16) & 0x000000ff) >= 0x0000006f) {
                            // This pass uses the same cuts as the both-depleted pass, but its
                            // targets are entry 8 (225, 160, 64) and its lighter variant (255,
                            // 190, 94).
                            if (((argb & 0x000000ff)) == paletteEntry10[2]) {
                                image.setRGB(x, y, argb & 0xff000000 | paletteEntry8[0] | paletteEntry8[1] | paletteEntry8[2]);
                            }
                            else {
                                image.setRGB(x, y, argb & 0xff000000 | paletteEntry8[0] + 0x001E0000 | paletteEntry8[1] + 0x00001E00 | paletteEntry8[2] + 0x0000001E);
                            }
                        }
                        else if (((argb & 0x000000ff)) > paletteEntry4[2]) {
                            // Entry 4's lighter variant maps to entry 2's lighter variant (173,
                            // 126, 78).
                            image.setRGB(x, y, argb & 0xff000000 | paletteEntry2[0] + 0x001E0000 | paletteEntry2[1] + 0x00001E00 | paletteEntry2[2] + 0x0000001E);
                        }
                        else {
                            image.setRGB(x, y, argb & 0xff000000 | paletteEntry2[0] | paletteEntry2[1] | paletteEntry2[2]);
                        } 
                    }
                }
            } catch (ArrayIndexOutOfBoundsException E) {
                ErrorLog.log(new LongArrayStringDecoder(new long[]{-3213196556482285460L, -9108857638016233467L, -6210323561314860024L, -3303154699410622167L, -8706695951730845765L}).toString() + E );
            }
        }
        
        //None of the bars are depleted here
        if (!bar1Depleted && !bar2Depleted) {
            try {
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        int argb = image.getRGB(x, y);
                        if (((argb >> 16) & 0x000000ff) >= 0x0000006f) {
                            // This pass uses the same cuts as the bar-one pass, but its targets
                            // are entry 7 (200, 144, 56) and its lighter variant (230, 174, 86).
                            if (((argb & 0x000000ff)) == paletteEntry9[2]) {
                                image.setRGB(x, y, argb & 0xff000000 | paletteEntry7[0] | paletteEntry7[1] | paletteEntry7[2]);
                            }
                            else {
                                image.setRGB(x, y, argb & 0xff000000 | paletteEntry7[0] + 0x001E0000 | paletteEntry7[1] + 0x00001E00 | paletteEntry7[2] + 0x0000001E);
                            }
                        }
                        else if (((argb & 0x000000ff)) > paletteEntry3[2]) {
                            // Entry 3's lighter variant (blue 61) maps to entry 1's lighter
                            // variant (129, 95, 63). Plain entry 3 and any lower blue map to plain
                            // entry 1.
                            image.setRGB(x, y, argb & 0xff000000 | paletteEntry1[0] + 0x001E0000 | paletteEntry1[1] + 0x00001E00 | paletteEntry1[2] + 0x0000001E);
                        }
                        else {
                            image.setRGB(x, y, argb & 0xff000000 | paletteEntry1[0] | paletteEntry1[1] | paletteEntry1[2]);
                        } 
                    }
                }
            } catch (ArrayIndexOutOfBoundsException E) {
                // The log text is the same for all four flag blocks of this method.
                ErrorLog.log(new LongArrayStringDecoder(new long[]{-3213196556482285460L, -9108857638016233467L, -6210323561314860024L, -3303154699410622167L, -8706695951730845765L}).toString() + E );
            }
        }
    }

    /**
     * Swaps four entry pairs in both directions, each keeping its lightness: 1 with 5, 2 with 6, 7
     * with 11, and 8 with 12. One pass is enough because each pixel is read once and takes only
     * the first matching branch, so a pixel just turned from entry 2 into entry 6 is not turned
     * back. The sixteen tested colors are all distinct and map onto one another, so calling this
     * twice restores the image.
     */
    public static void applyAlternateRecolor(BufferedImage image) {
        final int width = image.getWidth();
        final int height = image.getHeight();
        try {
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    int argb = image.getRGB(x, y);
                    // Each branch tests one exact color and ignores alpha. Pixels that match none
                    // of the sixteen colors keep their value.
                    if (((argb & 0x00ff0000)) == paletteEntry2[0] && ((argb & 0x0000ff00)) == paletteEntry2[1] && ((argb & 0x000000ff)) ==  paletteEntry2[2]) {
                        image.setRGB(x, y, argb & 0xff000000 | paletteEntry6[0] | paletteEntry6[1] | paletteEntry6[2]);
                    }
                    else if ((argb & 0x00ff0000) == paletteEntry2[0] + 0x001E0000 && (argb & 0x0000ff00) == paletteEntry2[1] + 0x00001E00 && (argb & 0x000000ff) == paletteEntry2[2] + 0x0000001E) {
                        image.setRGB(x, y, argb & 0xff000000 | paletteEntry6[0] + 0x001E0000 | paletteEntry6[1] + 0x00001E00 | paletteEntry6[2] + 0x0000001E    );
                    }
                    else if (((argb & 0x00ff0000)) == paletteEntry8[0] && ((argb & 0x0000ff00)) == paletteEntry8[1] && ((argb & 0x000000ff)) ==  paletteEntry8[2]) {
                        image.setRGB(x, y, argb & 0xff000000 | paletteEntry12[0] | paletteEntry12[1] | paletteEntry12[2]);

                    }
                    else if ((argb & 0x00ff0000) == paletteEntry8[0] + 0x001E0000 && (argb & 0x0000ff00) == paletteEntry8[1] + 0x00001E00 && (argb & 0x000000ff) == paletteEntry8[2] + 0x0000001E) {
                        image.setRGB(x, y, argb & 0xff000000 | paletteEntry12[0] + 0x001E0000 | paletteEntry12[1] + 0x00001E00 | paletteEntry12[2] + 0x0000001E);
                    
                    }
                    else if (((argb & 0x00ff0000)) == paletteEntry1[0] && ((argb & 0x0000ff00)) == paletteEntry1[1] && ((argb & 0x000000ff)) ==  paletteEntry1[2]) {
                        image.setRGB(x, y, argb & 0xff000000 | paletteEntry5[0] | paletteEntry5[1] | paletteEntry5[2]);

                    }
                    else if ((argb & 0x00ff0000) == paletteEntry1[0] + 0x001E0000 && (argb & 0x0000ff00) == paletteEntry1[1] + 0x00001E00 && (argb & 0x000000ff) == paletteEntry1[2] + 0x0000001E) {
                        image.setRGB(x, y, argb & 0xff000000 | paletteEntry5[0] + 0x001E0000 | paletteEntry5[1] + 0x00001E00 | paletteEntry5[2] + 0x0000001E);
                    
                    }
                    else if (((argb & 0x00ff0000)) == paletteEntry7[0] && ((argb & 0x0000ff00)) == paletteEntry7[1] && ((argb & 0x000000ff)) ==  paletteEntry7[2]) {
                        image.setRGB(x, y, argb & 0xff000000 | paletteEntry11[0] | paletteEntry11[1] | paletteEntry11[2]);

                    }
                    else if ((argb & 0x00ff0000) == paletteEntry7[0] + 0x001E0000 && (argb & 0x0000ff00) == paletteEntry7[1] + 0x00001E00 && (argb & 0x000000ff) == paletteEntry7[2] + 0x0000001E) {
                        image.setRGB(x, y, argb & 0xff000000 | paletteEntry11[0] + 0x001E0000 | paletteEntry11[1] + 0x00001E00 | paletteEntry11[2] + 0x0000001E);
                    
                    }
                    else if (((argb & 0x00ff0000)) == paletteEntry6[0] && ((argb & 0x0000ff00)) == paletteEntry6[1] && ((argb & 0x000000ff)) ==  paletteEntry6[2]) {
                        // The second half of the chain holds the reverse direction of each swap: 6
                        // back to 2, 12 to 8, 5 to 1 and 11 to 7.
                        image.setRGB(x, y, argb & 0xff000000 | paletteEntry2[0] | paletteEntry2[1] | paletteEntry2[2]);

                    }
                    else if ((argb & 0x00ff0000) == paletteEntry6[0] + 0x001E0000 && (argb & 0x0000ff00) == paletteEntry6[1] + 0x00001E00 && (argb & 0x000000ff) == paletteEntry6[2] + 0x0000001E) {
                        image.setRGB(x, y, argb & 0xff000000 | paletteEntry2[0] + 0x001E0000 | paletteEntry2[1] + 0x00001E00 | paletteEntry2[2] + 0x0000001E);
                    
                    }
                    else if (((argb & 0x00ff0000)) == paletteEntry12[0] && ((argb & 0x0000ff00)) == paletteEntry12[1] && ((argb & 0x000000ff)) ==  paletteEntry12[2]) {
                        image.setRGB(x, y, argb & 0xff000000 | paletteEntry8[0] | paletteEntry8[1] | paletteEntry8[2]);

                    }
                    else if ((argb & 0x00ff0000) == paletteEntry12[0] + 0x001E0000 && (argb & 0x0000ff00) == paletteEntry12[1] + 0x00001E00 && (argb & 0x000000ff) == paletteEntry12[2] + 0x0000001E) {
                        image.setRGB(x, y, argb & 0xff000000 | paletteEntry8[0] + 0x001E0000 | paletteEntry8[1] + 0x00001E00 | paletteEntry8[2] + 0x0000001E);
                    
                    }
                    else if (((argb & 0x00ff0000)) == paletteEntry5[0] && ((argb & 0x0000ff00)) == paletteEntry5[1] && ((argb & 0x000000ff)) ==  paletteEntry5[2]) {
                        image.setRGB(x, y, argb & 0xff000000 | paletteEntry1[0] | paletteEntry1[1] | paletteEntry1[2]);

                    }
                    else if ((argb & 0x00ff0000) == paletteEntry5[0] + 0x001E0000 && (argb & 0x0000ff00) == paletteEntry5[1] + 0x00001E00 && (argb & 0x000000ff) == paletteEntry5[2] + 0x0000001E) {
                        image.setRGB(x, y, argb & 0xff000000 | paletteEntry1[0] + 0x001E0000 | paletteEntry1[1] + 0x00001E00 | paletteEntry1[2] + 0x0000001E);
                    
                    }
                    else if (((argb & 0x00ff0000)) == paletteEntry11[0] && ((argb & 0x0000ff00)) == paletteEntry11[1] && ((argb & 0x000000ff)) ==  paletteEntry11[2]) {
                        image.setRGB(x, y, argb & 0xff000000 | paletteEntry7[0] | paletteEntry7[1] | paletteEntry7[2]);

                    }
                    else if ((argb & 0x00ff0000) == paletteEntry11[0] + 0x001E0000 && (argb & 0x0000ff00) == paletteEntry11[1] + 0x00001E00 && (argb & 0x000000ff) == paletteEntry11[2] + 0x0000001E) {
                        image.setRGB(x, y, argb & 0xff000000 | paletteEntry7[0] + 0x001E0000 | paletteEntry7[1] + 0x00001E00 | paletteEntry7[2] + 0x0000001E);
                    
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException E) {
            // A caught exception stops the swap at that pixel, so part of the image may be swapped
            // and part not.
            ErrorLog.log(new LongArrayStringDecoder(new long[]{-7204364799233783094L, 3829135209322901678L, -6019778160354664878L, 6948975592485704027L, -5758455738010142963L}).toString() + E );
        }
    }

    /**
     * Adds 30 to every channel of pixels inside the rectangle, clipped to the image's right and
     * bottom edges. A channel above 225 stops at 255. A null image returns at once, but a null
     * rectangle throws NullPointerException, which the catch below does not handle.
     */
    public static void brightenRegion(BufferedImage image, Rectangle location) {
        if (image == null) return;
        try {
            // Bounds are compared as doubles from getX and stop at the image's right edge, and a
            // width of zero or less runs no iterations. The left edge is not clipped, so a
            // negative x reaches getRGB outside the image, where ArrayIndexOutOfBoundsException
            // can end the pass at that pixel.
            for (int x = (int)location.getX(); x < location.getX() + location.width && x < image.getWidth(); x++) { 
                for (int y = (int)location.getY(); y < location.getY() + location.height && y < image.getHeight(); y++) {
                    // For example, red 240 is held at 225 and becomes 255, while red 100 becomes
                    // 130. Alpha is kept as read.
                    int argb = image.getRGB(x, y);
                    // Each channel is added inside its own mask before the OR, held at 225 first so
                    // that no carry reaches another channel.
                    image.setRGB(x, y, argb & 0xff000000 | Math.min(argb & 0x00ff0000, 0x00E10000) + 0x001E0000 | Math.min(argb & 0x0000ff00, 0x0000E100) + 0x00001E00 | Math.min(argb & 0x000000ff, 0x000000E1) + 0x0000001E);
                }
            }
        } catch (ArrayIndexOutOfBoundsException E) {
            // Pixels brightened before the caught exception stay brightened.
            ErrorLog.log(new LongArrayStringDecoder(new long[]{-2920013758769030674L, -3789304705644468921L, -2006988984209686207L, -1426709952514174419L, 8347969960235564378L, -5476036086694048740L, 3875904537514340688L}).toString() + E );
        }
    }

    /**
     * Subtracts 30 from every channel, with the same clipping and null handling as brightenRegion.
     * A channel below 30 stops at 0.
     */
    public static void darkenRegion(BufferedImage image, Rectangle location) {
        if (image == null) return;
        try {
            // The rectangle is walked and clipped exactly as in brightenRegion.
            for (int x = (int)location.getX(); x < location.getX() + location.width && x < image.getWidth(); x++) { 
                for (int y = (int)location.getY(); y < location.getY() + location.height && y < image.getHeight(); y++) {
                    // For example, red 20 is raised to 30 and becomes 0, while red 100 becomes 70.
                    // Darkening after brightening restores a value only where no clamp acted: red
                    // 240 brightens to 255 and darkens to 225.
                    int argb = image.getRGB(x, y);
                    // Each masked field is held at 0x1E first, so the difference is never negative
                    // and no borrow sets the bits above it.
                    image.setRGB(x, y, argb & 0xff000000 | Math.max(argb & 0x00ff0000, 0x001E0000) - 0x001E0000 | Math.max(argb & 0x0000ff00, 0x00001E00) - 0x00001E00 | Math.max(argb & 0x000000ff, 0x0000001E) - 0x0000001E);
                }
            }
        } catch (ArrayIndexOutOfBoundsException E) {
            // Pixels darkened before the caught exception stay darkened.
            ErrorLog.log(new LongArrayStringDecoder(new long[]{-2793867171871363643L, 1819098208753182735L, 1095521842597704550L, 3675627056479020350L, -6959410066793872180L, -705344717713663654L, 7409603939746014375L}).toString() + E );
        }
    }
}
