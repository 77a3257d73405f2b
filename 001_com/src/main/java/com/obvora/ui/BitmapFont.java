/*
 * Loads a bitmap font from a stream: a version byte, three signed metric bytes for each of 95
 * character slots, then an image holding the glyphs side by side. load turns the metrics into
 * per-glyph column offsets into that image and converts its pixels to alpha plus a color index. It
 * also sizes a scratch buffer for the widest glyph. drawString copies each printable glyph through
 * that buffer and recolors it with the palette from setPalette, so setPalette must be called
 * before drawing. The width methods sum the same advances drawString uses, so measured and drawn
 * text agree.
 */
package com.obvora.ui;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont {
    public static final int FORMAT_VERSION = 1;

    private static final int ALIGN_LEFT = 0;
    private static final int ALIGN_CENTER = 1;
    private static final int ALIGN_RIGHT = 2;

    /**
     * Slot 0 is the space and fallback slot; slot n holds the character with code n + 32, so '!'
     * is slot 1 and '~' slot 94.
     */
    private final short[] glyphOffsets = new short [95];
    private final byte[][] glyphMetrics =
            new byte[glyphOffsets.length][3]; // [width, left bearing, advance]

    private int glyphHeight;
    private int[] pixels;
    private int imageWidth;
    private int[] lineBuffer;
    private int maxGlyphWidth;
    private int[] palette;

    public static BitmapFont load (InputStream input) throws IOException {
        // read the version and verify
        if (input.read() != 1)
            throw new IOException ();

        // read in the metrics
        BitmapFont font = new BitmapFont ();

        byte[][] metrics = font.glyphMetrics;

        // get char[0] metrics
        metrics[0][0] = (byte)input.read (); // width
        metrics[0][1] = (byte)input.read (); // left bearing
        metrics[0][2] = (byte)input.read (); // advance

        for (int i = 1; i < metrics.length; ++ i) {
            metrics[i][0] = (byte)input.read (); // width
            metrics[i][1] = (byte)input.read (); // left bearing
            metrics[i][2] = (byte)input.read (); // advance
        }

        // convert metrics to pixel array offset
        short[] offsets = font.glyphOffsets;

        offsets[0] = -1; // char 0 not available
        byte advance = metrics[0][2];
        font.maxGlyphWidth = metrics[0][0];
        int offset = metrics[1][1];        // first glyph starts at offset 0
        for (int i = 1; i < metrics.length; ++ i) {
            // Example: if slot 1 has bearing 2 and advance 6 and slot 0's advance is 1, offset
            // starts at 2, so slot 1 gets 0; offset then becomes 9, and a slot 2 with bearing 1
            // gets 8.
            offsets[i] = (short)(offset - metrics[i][1]);
            offset += metrics[i][2] + advance;
            if (font.maxGlyphWidth < metrics[i][0])
                font.maxGlyphWidth = metrics[i][0];
        }

        // read the pixels
        Image image = Image.createImage (input);
        font.pixels = new int [image.getWidth () * image.getHeight ()];
        font.imageWidth = image.getWidth ();
        image.getRGB (font.pixels, 0, image.getWidth (), 0, 0, image.getWidth (), image.getHeight ());

        for (int i = 0; i < font.pixels.length; ++ i) {
            int pixel = font.pixels [i];
            int r = (pixel >> 16) & 0xFF, g = (pixel >> 8) & 0xFF, b = pixel & 0xFF;
            // Alpha is the inverse of the red channel, so red 0 is fully opaque and red 255 fully
            // transparent; the red bits are then dropped.
            int a = 0xFF - r;

            // unPremultiply the alpha
            if (a > 0) {
                g = g * 0xFF / a;
                b = b * 0xFF / a;
            }

            // drawGlyph reads only the alpha and the low byte, which indexes the palette.
            font.pixels[i] = (a << 24) | (g << 8) | b;
        }

        font.glyphHeight = image.getHeight ();
        font.lineBuffer = new int [font.glyphHeight * font.maxGlyphWidth];

        return font;
    }

    /**
     * Builds a 256-entry table running linearly per channel from minColor at index 0 to maxColor
     * at index 255, ignoring the top byte. Example: min 0x000000 and max 0xFF8000 give index 128
     * the value 0x804000.
     */
    public static int[] buildRamp (int maxColor, int minColor) {
        int rmin = (minColor >> 16) & 0xFF;
        int gmin = (minColor >> 8) & 0xFF;
        int bmin = minColor & 0xFF;

        int rrng = ((maxColor >> 16) & 0xFF) - rmin;
        int grng = ((maxColor >> 8) & 0xFF) - gmin;
        int brng = (maxColor & 0xFF) - bmin;

        int[] table = new int [256];
        for (int i = 0; i < 256; ++ i)
            table[i] = (rmin + i * rrng / 255 << 16) |
                    (gmin + i * grng / 255 << 8) |
                    (bmin + i * brng / 255);

        return table;
    }

    /**
     * drawGlyph indexes this array with values 0 to 255, so it needs 256 entries, as buildRamp
     * returns.
     */
    public void setPalette (int[] palette) {
        this.palette = palette;
    }

    // only non space characters are mapped: any other character advances as far as a space
    private int advance (char ch) {
        return this.glyphMetrics[ch >= '!' && ch <= '~' ? ch - 32 : 0][2];
    }

    private final void drawGlyph (Graphics g, char ch, int x, int y) {
        // get the glyph offset
        if (ch >= '!' && ch <= '~') {
            // non-space character - only non space characters are mapped
            int destIndex = 0;
            int srcIndex = this.glyphOffsets[ch - 32];
            byte width = this.glyphMetrics[ch - 32][0];

            for (int i = 0; i < this.glyphHeight; i ++) {
                for (int j = 0; j < width; j ++) {
                    int pixel = this.pixels [srcIndex + j];

                    // copy over and apply any palette modifications
                    this.lineBuffer [destIndex + j] = (pixel & 0xFF000000) | this.palette[pixel & 0xFF];
                }

                srcIndex += this.imageWidth; // get the offset of the next glyph line
                destIndex += this.maxGlyphWidth;
            }

            // The glyph is placed at x minus its left bearing and blended by per-pixel alpha,
            // using only the first width columns of each lineBuffer row.
            g.drawRGB (this.lineBuffer, 0, this.maxGlyphWidth, x - this.glyphMetrics[ch - 32][1], y,
                width, this.glyphHeight, true);
        }
    }

    /**
     * x is the pen position; each character, drawn or not, moves it by its advance, so spaces and
     * unmapped characters leave a gap of slot 0's advance.
     */
    public void drawString (Graphics g, String value, int x, int y) {
        for (int i = 0; i < value.length (); ++ i) {
            char ch = value.charAt (i);

            drawGlyph (g, ch, x, y);
            x += advance (ch);
        }
    }

    // **** METRIC METHODS ****
    public int getHeight () {
        return this.glyphHeight;
    }

    public int getStringWidth (String value) {
        int width = 0;

        for (int i = 0; i < value.length (); ++ i) {
            char ch = value.charAt (i);
            width += advance (ch);
        }

        return width;
    }

    public int getSubstringWidth (String value, int offset, int length) {
        int width = 0;

        for (int i = 0; i < length; i ++) {
            char ch = value.charAt (offset + i);
            width += advance (ch);
        }
        return width;
    }
}
