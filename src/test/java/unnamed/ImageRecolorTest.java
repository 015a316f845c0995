/*
 * Checks ImageRecolor's static operations on one-pixel-high ARGB images, comparing exact pixel
 * values: forward and reverse palette recolouring, the flagged variant, the alternate pair swap,
 * and region brightening and darkening. Several tests run a reverse or second pass to show the
 * first is undone.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class ImageRecolorTest {

    /**
     * Places the values in one row, so pixel x holds argb[x].
     */
    private static BufferedImage image(int... argb) {
        BufferedImage image = new BufferedImage(argb.length, 1, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < argb.length; x++)
            image.setRGB(x, 0, argb[x]);
        return image;
    }

    @Test
    void forwardRecolourMovesToThePalettesOtherColoursKeepingAlphaAndReverseRestores() {
        // entry 1 (99, 65, 33) half transparent, entry 7's lighter variant (230, 174, 86), and an
        // unrelated colour
        BufferedImage image = image(0x80634121, 0xffe6ae56, 0x40102030);
        ImageRecolor.applyForwardRecolor(image);
        // Entry 1 becomes (143, 96, 48), the colour the later tests call entry 2, with alpha 0x80
        // kept.
        assertEquals(0x808f6030, image.getRGB(0, 0));
        assertEquals(0xffffbe5e, image.getRGB(1, 0));
        // A colour outside the palette passes through untouched, alpha included.
        assertEquals(0x40102030, image.getRGB(2, 0));
        ImageRecolor.applyReverseRecolor(image);
        assertEquals(0x80634121, image.getRGB(0, 0));
        assertEquals(0xffe6ae56, image.getRGB(1, 0));
    }

    @Test
    void flaggedRecolourMovesEachFamilyAndReverseRestoresIt() {
        // both bars depleted: entry 12 (170, 140, 140) goes to entry 10, entry 6 (120, 60, 60) to
        // entry 4, and back
        BufferedImage both = image(0xffaa8c8c, 0xff783c3c);
        ImageRecolor.applyForwardRecolorWithFlags(both, true, true);
        assertEquals(0xff8c8c8c, both.getRGB(0, 0));
        assertEquals(0xff3c3c3c, both.getRGB(1, 0));
        ImageRecolor.applyReverseRecolorWithFlags(both, true, true);
        assertEquals(0xffaa8c8c, both.getRGB(0, 0));
        assertEquals(0xff783c3c, both.getRGB(1, 0));
    }

    @Test
    void withOnlyBarTwoDepletedTheSolidFamilyGoesToEntry10sAndEntry2ToEntry4s() {
        // entry 9 (111, 111, 111) to entry 10's lighter variant (170, 170, 170), entry 2 (143, 96,
        // 48) to entry 4 (60, 60, 60), and entry 2's lighter variant (173, 126, 78) to entry 4's
        BufferedImage bar2 = image(0xff6f6f6f, 0xff8f6030, 0xffad7e4e);
        ImageRecolor.applyForwardRecolorWithFlags(bar2, false, true);
        assertEquals(0xffaaaaaa, bar2.getRGB(0, 0));
        assertEquals(0xff3c3c3c, bar2.getRGB(1, 0));
        assertEquals(0xff5a5a5a, bar2.getRGB(2, 0));
    }

    @Test
    void alternateRecolourSwapsPairsAndASecondPassRestores() {
        // These are entries 2 and 6; each turns into the other while its alpha, 0xff or 0x11,
        // stays.
        BufferedImage image = image(0xff8f6030, 0x11783c3c);
        ImageRecolor.applyAlternateRecolor(image);
        assertEquals(0xff783c3c, image.getRGB(0, 0));
        assertEquals(0x118f6030, image.getRGB(1, 0));
        ImageRecolor.applyAlternateRecolor(image);
        assertEquals(0xff8f6030, image.getRGB(0, 0));
        assertEquals(0x11783c3c, image.getRGB(1, 0));
    }

    @Test
    void brightenAndDarkenChangeOnlyTheRegionClippedToTheImageAndStopEachChannelAt255Or0() {
        BufferedImage image = image(0xff405060, 0xff405060, 0x80f0ff10);
        // The rectangle starts at x 1 and runs past the 3-pixel width, so only pixels 1 and 2
        // change.
        ImageRecolor.brightenRegion(image, new Rectangle(1, 0, 5, 1));
        assertEquals(0xff405060, image.getRGB(0, 0));
        // Each channel rises by 30: 0x40 to 0x5e, 0x50 to 0x6e, 0x60 to 0x7e.
        assertEquals(0xff5e6e7e, image.getRGB(1, 0));
        // 0xf0 plus 30 stops at 0xff and 0x10 plus 30 gives 0x2e.
        assertEquals(0x80ffff2e, image.getRGB(2, 0));
        ImageRecolor.darkenRegion(image, new Rectangle(1, 0, 5, 1));
        // Pixel 2 is darkened twice, 60 in all: 255 falls to 195 (0xc3) and 46 stops at 0.
        ImageRecolor.darkenRegion(image, new Rectangle(2, 0, 1, 1));
        assertEquals(0xff405060, image.getRGB(1, 0));
        assertEquals(0x80c3c300, image.getRGB(2, 0));
    }
}
