/*
 * Non-focusable row of static text in its own font and palette, centred by default or drawn flush
 * left.
 */
package com.obvora.ui;

import javax.microedition.lcdui.Graphics;

public class LabelItem extends Item {
    public static final int ALIGN_LEFT = 1;
    public static final int ALIGN_CENTER = 2;

    private final BitmapFont font;
    private final String text;
    private int alignment;
    private int[] colors;

    public LabelItem (ListView owner, String text, BitmapFont font) {
        super (owner);

        this.font = font;
        this.text = text;
        this.alignment = ALIGN_CENTER;
        // Defaults to the theme's focus palette until setColors replaces it.
        this.colors = owner.theme.focusRamp;

        setFocusable (false);
    }

    public void setAlignment (int alignment) {
        this.alignment = alignment;
    }

    public void setColors (int[] colors) {
        this.colors = colors;
    }

    public int getTotalWidth () {
        Theme theme = this.owner.theme;
        return this.font.getStringWidth (this.text) + 2 * theme.padding;
    }

    /**
     * Adds nothing to the shared column widths; this row's width comes only from getTotalWidth,
     * which uses this item's font rather than the theme's.
     */
    public int measure (int col) {
        return 0;
    }

    public void paint (Graphics g, int x, int y, int width, int height, int[] widths, boolean active) {
        this.font.setPalette (this.colors);

        int nextY = y + (height - this.font.getHeight ()) / 2;
        switch (this.alignment) {
            case ALIGN_CENTER:
                // Centres within the full row width and ignores columns; a 40-pixel text in a
                // 100-pixel row starts at x + 30.
                this.font.drawString (g, this.text, x + (width - this.font.getStringWidth (this.text)) / 2, nextY);
                break;

            case ALIGN_LEFT:
            // Any alignment other than ALIGN_CENTER is drawn flush at x, with no padding.
            default:
                this.font.drawString (g, this.text, x, nextY);
                break;
        }
    }
}
