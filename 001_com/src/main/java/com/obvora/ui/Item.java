/*
 * Base for list rows: subclasses report column widths through measure and draw through paint. The
 * base supplies the owner's theme, a focusable flag and a default row height.
 */
package com.obvora.ui;

import javax.microedition.lcdui.Graphics;

public abstract class Item {
    protected final ListView owner;
    protected boolean focusable;

    protected Item (ListView owner) {
        this.owner = owner;
        this.focusable = true;
    }

    public abstract void paint (Graphics g, int x, int y, int width, int height, int[] widths,
                                boolean active);

    public abstract int measure (int col);

    public abstract int getTotalWidth ();

    public int getRowHeight () {
        Theme theme = this.owner.theme;
        // Font height plus scale pixels above and below the text.
        return theme.font.getHeight () + 2 * theme.scale;
    }

    public void handleEvent (ListView.KeyRepeat k) {}

    public void setFocusable (boolean focusable) {
        this.focusable = focusable;
    }

    public boolean isFocusable () {
        return this.focusable;
    }
}
