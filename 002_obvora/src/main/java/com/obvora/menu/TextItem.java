/*
 * Shows fixed text in its own font, either horizontally centred (the default) or flush left, and
 * always vertically centred in its slot. Each instance is created disabled.
 */
package com.obvora.menu;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextItem extends MenuItem {
    private final Font font;
    private final String text;
    /**
     * Only ALIGN_CENTER centres; any other value, not just ALIGN_LEFT, draws left-aligned.
     */
    private int alignment;
    
    public static final int ALIGN_LEFT = 1;
    public static final int ALIGN_CENTER = 2;

    public TextItem(Menu menu, String text, Font font) {
        super(menu);
        this.font = font;
        this.text = text;
        this.alignment = ALIGN_CENTER;
        setEnabled(false);
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public int getWidth() {
        Theme t = menu.theme;
        // Uses the item's own font, not the theme font, with the theme's horizontal padding added
        // on both sides.
        return font.stringWidth(text) + 2 * t.horizontalPadding;
    }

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
        g.setFont(font);
        g.setColor(t.foreground);
        // Centres vertically; e.g. h=20 with a 16-pixel font gives ty = y+2.
        int ty = y + ((h - font.getHeight()) / 2);
        if (alignment == ALIGN_CENTER) {
            g.drawString(text, x + (w / 2), ty, Graphics.TOP | Graphics.HCENTER);
        } else {
            // Left-aligned text starts exactly at x, without the horizontal padding counted in
            // getWidth.
            g.drawString(text, x, ty, Graphics.TOP | Graphics.LEFT);
        }
    }
}
