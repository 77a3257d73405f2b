/*
 * Draws a labelled divider row: the label sits centred between pairs of horizontal lines on each
 * side, inside a one-pixel outline, using the theme's separator colour, foreground colour and
 * font.
 */
package com.obvora.menu;

import javax.microedition.lcdui.Graphics;

public class SeparatorItem extends MenuItem {
    private final String text;

    public SeparatorItem(Menu menu, String text) {
        super(menu);
        this.text = text;
    }

    /**
     * Four pixels taller than a plain item, leaving room for the double lines.
     */
    public int getItemHeight() {
        Theme t = menu.theme;
        return t.font.getHeight() + 2 * t.verticalPadding + 4;
    }

    public int getWidth() {
        Theme t = menu.theme;
        return t.font.stringWidth(text) + 2 * t.horizontalPadding + 4;
    }

    /**
     * Reports 0 for every column index.
     */
    public int getColumnWidth(int columnIndex) {
        return 0;
    }

    public void paint(
            Graphics g,
            int x,
            int y,
            int w,
            int h,
            int[] columnWidths,
            boolean focused) {
        Theme t = menu.theme;
        int textWidth = t.font.stringWidth(text);
        int mid = y + (h / 2);
        g.setColor(t.separatorColor);
        // Left lines run from 3 px in to 2 px before the label; e.g. w=100, textWidth=40 ends at
        // x+28, and the right lines start at x+72.
        g.drawLine(x + 3, mid - 1, x + ((w - textWidth) / 2) - 2, mid - 1);
        g.drawLine(x + 3, mid + 1, x + ((w - textWidth) / 2) - 2, mid + 1);
        g.drawLine(x + ((w + textWidth) / 2) + 2, mid - 1, x + w - 4, mid - 1);
        g.drawLine(x + ((w + textWidth) / 2) + 2, mid + 1, x + w - 4, mid + 1);
        g.setColor(t.foreground);
        g.setFont(t.font);
        int ty = y + ((h - t.font.getHeight()) / 2);
        g.drawString(text, x + (w / 2), ty, Graphics.TOP | Graphics.HCENTER);

        // Using w-1 and h-1 keeps the outline's right and bottom edges inside the slot.
        g.drawRect(x, y, w - 1, h - 1);
    }
}
