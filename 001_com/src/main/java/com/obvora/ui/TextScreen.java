package com.obvora.ui;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.obvora.ui.screen.ScreenCanvas;

/**
 * Read-only text screen with a single column and one LabelItem per wrapped line.
 */
public class TextScreen extends ListView {
    private final BitmapFont font;

    public TextScreen (ScreenCanvas canvas, BitmapFont font, String text, Theme theme, int[] palette) {
        super (canvas, theme, 1, false);
        this.font = font;

        String[] lines = wrapText (text, this.font, getWidth () - 4 - 7);

        for (int i = 0; i < lines.length; i ++) {
            LabelItem item = new LabelItem (this, lines[i], this.font);
            item.setAlignment (LabelItem.ALIGN_LEFT);
            item.setColors (palette);
            addItem (item);
        }
    }

    public void notifyChanged () {
        int width = getWidth ();
        int height = getAvailableHeight ();
        setColumnWidth (0, width);
        setRowHeight (this.font.getHeight ());
        // Content starts below the soft key bar only when a title is shown.
        setBounds (0, this.title == null ? 0 : ScreenCanvas.softKeyBarHeight, width, height);

        updateSelection ();
        canvas.setScreen (this);
    }

    public void paintContent (Graphics g) {
        int width = getWidth ();
        int height = this.canvas.getHeight ();

        // Clears the whole canvas before the items paint over it.
        g.setColor (this.alpha);
        g.fillRect (0, 0, width, height);
        super.paintContent (g);
    }

    /**
     * Breaks up the specified text into lines. This implementation break lines
     * on spaces only. Newline characters (0x0A) force the creation of a new
     * line. <P>At each space or newline character, getSubstringWidth() is used
     * to determine whether the text so far still fits on one line.
     */
    public static String[] wrapText (String value, BitmapFont font, int width) {
        // head marks the start of the pending line. tail marks the last break that still fit.
        Vector lines = new Vector ();
        int head = 0, tail = 0; // begin of segment, end of segment
        int length = value.length ();

        // Running to length with a virtual '\n' flushes the last line. An empty string yields one
        // empty line.
        for (int i = 0; i <= length; i ++) {
            char ch = i < length ? value.charAt(i) : '\n';

            if (ch == ' ' || ch == '\n') {
                // got a word

                // see if it fits onto the current line
                if (font.getSubstringWidth (value, head, i - head) > width) {
                    // it doesn't

                    // a single word wider than the line goes on a line of its own
                    if (tail <= head)
                        tail = i;

                    // write the line
                    lines.addElement (value.substring(head, tail));
                    // Skips the space the line broke on. For example, "aa bb cc" with room for 5
                    // chars gives "aa bb" and then "cc".
                    head = tail + 1;
                }

                tail = i;

                // see if we've hit a newline
                if (ch == '\n') {
                    // write out what we got, unless a long word has just been written
                    if (tail >= head)
                        lines.addElement (value.substring(head, tail));
                    // A word written alone leaves tail just before head, so the newline check adds
                    // no duplicate line.
                    head = i + 1;
                    tail = i + 1;
                }
            }
        }

        // create the array
        String[] linesArray = new String [lines.size()];
        Enumeration e = lines.elements();
        int i = 0;
        while (e.hasMoreElements ()) {
            linesArray [i] = (String)e.nextElement();
            ++ i;
        }
        return linesArray;
    }
}
