/*
 * Shows a label and a value in two list columns, with the value shortened with "..." to fit, or
 * masked in password mode. LEFT, RIGHT or FIRE opens a system TextBox on the MIDlet's display, and
 * this item listens for its OK and Cancel commands. OK stores the trimmed entry and refits the
 * shown value to column 1's width. Both commands return the display to the owner's canvas. measure
 * gives the column widths the owner lays out, and paint draws into them.
 */
package com.obvora.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class TextFieldItem extends Item implements CommandListener {
    private final Size metrics = new Size(9, 15);

    public static final int TEXT_MODE = 0;
    public static final int PASSWORD_MODE = 1;

    private static final Command OK_COMMAND = new Command ("OK", Command.OK, 1);
    private static final Command CANCEL_COMMAND = new Command ("Cancel", Command.CANCEL, 1);

    public final String[] labels;

    private int mode;
    private String value;
    private TextBox textBox;
    private int maxSize;
    private boolean labelFirst;

    private static Image arrowImage = null;

    public TextFieldItem (ListView owner, int mode, String label, String value, int maxSize, boolean labelFirst) {
        super (owner);

        this.labelFirst = labelFirst;
        this.labels = new String[2];
        // The label takes slot 0 when labelFirst is set and slot 1 otherwise; fitLabel fills the
        // other slot with the shown value.
        this.labels[this.labelFirst ? 0 : 1] = label;
        this.mode = mode;
        this.value = value;
        this.maxSize = maxSize;

        // arrowImage is static and shared by every item; a load failure is swallowed and leaves it
        // null, so the next constructor tries again.
        if (this.arrowImage == null)
            try {
                this.arrowImage = Image.createImage ("/img/arrows.png");
            } catch (Exception e) {}

        fitLabel (owner.canvas.getWidth () - measure (0) - 2 - 7);
    }

    private void fitLabel (int maxSize) {
        int i = this.labelFirst ? 1 : 0;

        // Any non-empty password shows the same "****", so its length is not revealed.
        if (this.mode == PASSWORD_MODE) {
            if (this.value.length () == 0)
                this.labels [i] = "";
            else
                this.labels[i] = "****";
        } else {
            this.labels[i] = this.value;

            int length = this.value.length();

            // Drops one character per pass and appends "...", so "abcdef" becomes "abcde...", then
            // "abcd...", until the measured width fits.
            while (measure (i) > maxSize)
                this.labels[i] = this.value.substring (0, -- length) + "...";
        }
    }

    public String getValue () {
        return this.value;
    }

    public void handleEvent (ListView.KeyRepeat repeat) {
        switch (repeat.gameAction) {
            case Canvas.LEFT:
            case Canvas.RIGHT:
            case Canvas.FIRE:
                // show the text box
                String title;
                String content;
                int constraints;

                // In password mode the box opens empty, so OK always replaces the stored password
                // with what was typed.
                if (this.mode == PASSWORD_MODE) {
                    title = this.labels[this.labelFirst ? 0 : 1];
                    content = "";
                    constraints = TextField.PASSWORD;
                } else {
                    title = this.labels[this.labelFirst ? 0 : 1];
                    content = this.value;
                    constraints = TextField.ANY;
                }

                textBox = new TextBox (title, content, this.maxSize, constraints);
                textBox.addCommand (OK_COMMAND);
                textBox.addCommand (CANCEL_COMMAND);
                textBox.setCommandListener (this);
                Display.getDisplay (owner.theme.midlet).setCurrent (textBox);
                break;
        }
    }

    public void commandAction (Command c, Displayable d) {
        if (c == OK_COMMAND) {
            int width = this.owner.getColumnWidth (1);

            this.value = this.textBox.getString ().trim ();
            fitLabel (width);
        }

        // OK and Cancel alike come here; Cancel leaves value and the shown text unchanged.
        Display.getDisplay (this.owner.theme.midlet).setCurrent (this.owner.canvas);
        this.textBox = null;
    }

    public int getTotalWidth () {
        int width = 0;

        for (int i = 0; i < this.labels.length; i ++)
            width += measure (i);
        return width;
    }

    /**
     * Column 0 is the slot-0 text plus padding on both sides. Column 1 is the slot-1 text plus
     * four paddings and twice metrics.width; for example, padding 2 and text 30 wide give 30 + 8 +
     * 18 = 56.
     */
    public int measure (int col) {
        Theme theme = this.owner.theme;
        int width = 0;

        switch (col) {
            case 0:
                width = theme.font.getStringWidth (this.labels[0]) + 2 * theme.padding;
                break;

            case 1:
                width = Math.max (width, theme.font.getStringWidth (this.labels[1]));
                width += 4 * theme.padding + 2 * this.metrics.width;
                break;
        }

        return width;
    }

    public void paint (Graphics g, int x, int y, int width, int height, int[] widths, boolean active) {
        Theme theme = this.owner.theme;
        BitmapFont font = theme.font;

        // Focusable items draw with the focus ramp and others with the normal ramp, whether or not
        // the row is active.
        if (active) {
            if (this.focusable)
                font.setPalette (theme.focusRamp);
            else
                font.setPalette (theme.normalRamp);
        } else {
            if (this.focusable)
                font.setPalette (theme.focusRamp);
            else
                font.setPalette (theme.normalRamp);
        }

        int nextX = x + theme.padding;
        int nextY = y + (height - font.getHeight ()) / 2;

        font.drawString (g, this.labels[0], nextX, nextY);

        nextX += widths [0];

        // The value starts one arrow width plus padding into column 1.
        font.drawString (g, this.labels[1], nextX + this.metrics.width + theme.padding, nextY);

        if (active) {
            // draw the ">" selector arrows
            int sy = nextY + (font.getHeight () - this.metrics.height) / 2;
            // The arrow sits at the right of column 1, two paddings plus its own width in from the
            // column's end, and is centred on the text line.
            int sx = nextX + (widths[1] - 2 * theme.padding - this.metrics.width);
            // The clip limits drawing to a metrics-sized box at sx, sy; anchor 0 places the image
            // by its top-left corner.
            g.setClip (sx, sy, this.metrics.width, this.metrics.height);
            g.drawImage (this.arrowImage, sx, sy, 0);
        }
    }
}
