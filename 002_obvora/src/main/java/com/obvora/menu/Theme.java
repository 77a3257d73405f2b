/*
 * Shared appearance settings read by menu items when sizing and painting: RGB colours, a bold and
 * a small font, and padding in pixels, all public and changeable after construction. The MIDlet
 * and Timer are fixed once the constructor sets them.
 */
package com.obvora.menu;

import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

public class Theme {
    public int foreground = 0x000000;
    public int focusBackground = 0xffffff;
    public int background = 0xaaaaaa;
    public int scrollThumbColor = 0xe08040;
    public int scrollTrackColor = 0x969696;
    public int separatorColor = 0x8080ff;
    public Font font = Font.getFont(Font.FACE_SYSTEM,
                                    Font.STYLE_BOLD,
                                    Font.SIZE_MEDIUM);
    public Font smallFont = Font.getFont(Font.FACE_SYSTEM,
                          Font.STYLE_PLAIN,
                          Font.SIZE_SMALL);
    public int horizontalPadding = 2;
    /**
     * Zero by default, so a plain item's height equals the font height.
     */
    public int verticalPadding = 0;
    public final MIDlet midlet;
    public final Timer timer;

    public Theme(MIDlet midlet, Timer timer) {
        this.midlet = midlet;
        this.timer = timer;
    }
}
