/*
 * Holds shared look settings for list items: colour constants, palettes for the bitmap font,
 * padding, scale and both fonts, plus the MIDlet and Timer passed in. Items reach it through their
 * owner's theme field.
 */
package com.obvora.ui;

import java.util.Timer;

import javax.microedition.midlet.MIDlet;

public class Theme {
    public final int white = 0xffffff;
    public final int black = 0x000000;
    public final int gray = 0xaaaaaa;
    public final int shadow = 0xaf808080;
    public final int highlight = 0xaf000000;
    public final int background = 0xffffff;
    public final int blue  = 0x8080ff;
    public final int translucent = 0x7f7f7f7f;

    /**
     * BitmapFont builds each ramp from two ARGB colours, and items pass it to setPalette before
     * drawing text.
     */
    public final int[] focusRamp = BitmapFont.buildRamp (0xffffff80, 0xff000000);
    public final int[] normalRamp = BitmapFont.buildRamp (0xff969696, 0xff000000);
    public final int[] whiteRamp = BitmapFont.buildRamp (0xffffffff, 0xff000000);

    public final int lineHeight = 24 * 7;

    public final MIDlet midlet;
    public final Timer timer;

    public BitmapFont font, symbolFont;
    public int padding = 4;
    public int scale = 1;

    public Theme (MIDlet midlet, Timer timer) {
        this.midlet = midlet;
        this.timer = timer;
        loadFonts();
    }

    public void loadFonts () {
        // Returns early once the main font is set, so repeated calls do not reload the fonts.
        if (font != null)
            return;

        try {
            font = BitmapFont.load(getClass().getResourceAsStream("/img/f0119.dat"));
            symbolFont = BitmapFont.load(getClass().getResourceAsStream("/img/f0115.dat"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
