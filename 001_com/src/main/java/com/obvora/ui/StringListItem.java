/*
 * Spreads an array of strings across columns, one string per column, using the theme font. The
 * lines array starts with numLines null entries that callers fill in before measuring or painting.
 */
package com.obvora.ui;

import javax.microedition.lcdui.Graphics;

public class StringListItem extends Item {
    public final String[] lines;
    protected int[] colors;

    public StringListItem (ListView owner, int numLines) {
        super (owner);
        this.lines = new String [numLines];
        this.colors = null;
    }

    public void setColors (int[] colors) {
        this.colors = colors;
    }

    public int getTotalWidth () {
        int width = 0;

        for (int i = 0; i < this.lines.length; i ++)
            width += measure (i);
        return width;
    }

    public int measure (int col) {
        Theme theme = this.owner.theme;
        // Column width is the string width plus padding on both sides; getTotalWidth sums these
        // over every line.
        return theme.font.getStringWidth (lines[col]) + 2 * theme.padding;
    }

    public void paint (Graphics g, int x, int y, int width, int height, int[] widths, boolean active) {
        Theme theme = this.owner.theme;
        BitmapFont font = theme.font;

        // Both branches choose the palette from focusability alone, so active has no effect on the
        // palette here.
        if (active)
            if (this.focusable)
                font.setPalette (theme.focusRamp);
            else
                font.setPalette (theme.normalRamp);
        else
            if (this.focusable)
                font.setPalette (theme.focusRamp);
            else
                font.setPalette (theme.normalRamp);

        // Custom colors, when set, replace the theme palette chosen above.
        if (this.colors != null)
            font.setPalette (this.colors);

        int nextX = x + theme.padding;
        int nextY = y + (height - font.getHeight ()) / 2;

        for (int i = 0; i < this.lines.length; i ++) {
            font.drawString (g, this.lines[i], nextX, nextY);
            // Advances by the list's shared column width, not this string's own width, so cells
            // line up across rows.
            nextX += widths[i];
        }
    }
}
