/*
 * Single-column row that shows a Command's label, sized and drawn with the owner's theme font.
 */
package com.obvora.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public class CommandItem extends Item {
    public final Command command;

    public CommandItem (ListView owner, Command command) {
        super(owner);
        this.command = command;
    }

    public int getTotalWidth () {
        return measure (0);
    }

    public int measure (int col) {
        // Only column 0 has content, so other columns report zero width and do not widen the
        // list's columns.
        if (col > 0)
            return 0;

        Theme theme = this.owner.theme;
        return theme.font.getStringWidth (this.command.getLabel ()) + 2 * theme.padding;
    }

    public void paint (Graphics g, int x, int y, int width, int height, int[] widths, boolean active) {
        Theme theme = this.owner.theme;
        BitmapFont font = theme.font;

        // A focusable item uses the focus palette whether or not it is active; only a
        // non-focusable one falls back to the normal palette.
        if (active)
            font.setPalette (theme.focusRamp);
        else
            if (this.focusable)
                font.setPalette (theme.focusRamp);
            else
                font.setPalette (theme.normalRamp);

        int nextX = x + theme.padding;
        int nextY = y + (height - font.getHeight ()) / 2;

        font.drawString (g, this.command.getLabel (), nextX, nextY);
    }
}
