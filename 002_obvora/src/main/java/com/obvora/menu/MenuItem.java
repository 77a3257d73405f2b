/*
 * Base for the rows a Menu draws: subclasses paint themselves into a given slot and report their
 * widths, while the row height here comes from the shared theme. Items start enabled, and
 * handleEvent ignores key-repeat tasks unless a subclass overrides it.
 */
package com.obvora.menu;

import javax.microedition.lcdui.Graphics;

public abstract class MenuItem {
    protected final Menu menu;
    protected boolean enabled;

    protected MenuItem(Menu menu) {
        this.menu = menu;
        this.enabled = true;
    }

    public abstract void paint(
            Graphics g,
            int x,
            int y,
            int w,
            int h,
            int[] columnWidths,
            boolean focused);

    public abstract int getColumnWidth(int column);
    public abstract int getWidth();

    /**
     * Font height plus vertical padding above and below; e.g. a 16-pixel font with padding 2 gives
     * 20.
     */
    public int getItemHeight() {
        Theme t = menu.theme;
        return t.font.getHeight() + 2 * t.verticalPadding;
    }

    public void handleEvent(Menu.KeyRepeatTask task) {
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
