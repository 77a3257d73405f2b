/*
 * Shows text full screen as one left-aligned row per wrapped line in a single-column,
 * non-selectable menu, so up and down only scroll. refresh replaces the centred overlay layout:
 * the box fills the canvas width and view height, each row is one font line high, and the menu is
 * shown with show, not as an overlay.
 */
package com.obvora.menu;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import com.obvora.ui.menu.screen.ScreenCanvas;

public class TextMenu extends Menu {
    private final Font font;

    public TextMenu(ScreenCanvas canvas,
                    Font font,
                    String text,
                    Theme theme) {
        super(canvas, theme, 1, false);
        this.font = font;
        // Leaves 7 pixels, which matches what paint subtracts from the box width for the border
        // inset and the scrollbar.
        String[] lines = wrapText(text, font, getWidth() - 7);
        for (int i = 0; i < lines.length; ++i) {
            TextItem item = new TextItem(this, lines[i], font);
            item.setAlignment(TextItem.ALIGN_LEFT);
            add(item);
        }
    }

    public void refresh() {
        int width = canvas.getWidth();
        int height = canvas.viewHeight();
        setColumnWidth(0, width);
        setRowHeight(font.getHeight());
        setBounds(0, 0, width, height);
        focusFirstSelectable();
        canvas.show(this);
    }

    /**
     * Splits text into lines no wider than the given width,
     * breaking at spaces and newlines.
     */
    public static String[] wrapText(String s, Font font, int width) {
        Vector parts = new Vector();
        int pos = 0;
        int lastBreakPos = 0;
        int len = s.length();
        // Runs one step past the end with a pretend newline so that the last line is flushed.
        for (int i = 0; i <= len; ++i) {
            char ch = (i < len) ? s.charAt(i) : '\n';
            if (ch == ' ' || ch == '\n') {
                if (font.substringWidth(s, pos, i - pos) > width) {
                    // With no earlier break on this line, cuts at the current one, so a word wider
                    // than the limit stays whole on its own line.
                    if (lastBreakPos <= pos) {
                        lastBreakPos = i;
                    }
                    parts.addElement(s.substring(pos, lastBreakPos));
                    // Skips the break character; for example, "aa bb cc" with room for five
                    // characters yields "aa bb" and "cc".
                    pos = lastBreakPos + 1;
                }
                lastBreakPos = i;
                if (ch == '\n') {
                    // Adds nothing when the cut just used the whole segment, while a newline
                    // followed by another newline still adds an empty line.
                    if (lastBreakPos >= pos)
                        parts.addElement(s.substring(pos, lastBreakPos));
                    pos = i + 1;
                    lastBreakPos = pos;
                }
            }
        }
        String[] result = new String[parts.size()];
        Enumeration e = parts.elements();
        int i = 0;
        while (e.hasMoreElements()) {
            result[i] = (String)e.nextElement();
            ++i;
        }
        return result;
    }
}
