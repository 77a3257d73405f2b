/*
 * Shows a label and the selected entry of a fixed option list in two columns. measure reports each
 * column's width so the owning list can align rows, and paint draws into the column widths it is
 * handed. Left and right arrows, cut from one shared image, frame the value when the row is active
 * or showArrows is set. handleEvent steps selectedIndex through the options and wraps at both
 * ends.
 */
package com.obvora.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ChoiceItem extends Item {
    private final Size metrics = new Size(9, 15);
    private final int arrowWidth = 9;

    public final String label;
    public final String[] options;
    public int selectedIndex;

    /**
     * Static, so one image serves every instance; if loading fails it stays null and the next
     * constructor tries again.
     */
    private static Image arrowImage = null;
    private boolean showArrows;

    public ChoiceItem (ListView owner, String label, String[] options) {
        super (owner);

        this.label = label;
        this.options = options;
        this.selectedIndex = 0;
        this.showArrows = false;

        if (this.arrowImage == null)
            try {
                this.arrowImage = Image.createImage ("/img/arrows.png");
            } catch (Exception e) {}
    }

	public void setShowArrows(boolean showArrows) {
		this.showArrows = showArrows;
	}

    public int getTotalWidth () {
        return measure (0) + measure (1);
    }

    public int measure (int col) {
        Theme theme = this.owner.theme;
        int width = 0;

        switch (col) {
            case 0:
                width = theme.font.getStringWidth (this.label) + 2 * theme.padding;
                break;

            case 1:
                for (int i = 0; i < options.length; i ++)
                    width = Math.max (width, theme.font.getStringWidth (this.options[i]));
                // Leaves room for an arrow cell on each side plus padding; with padding 4 and a
                // widest option of 30 pixels the column is 30 + 16 + 18 = 64.
                width += 4 * theme.padding + 2 * this.metrics.width;
                break;
        }

        return width;
    }

    public void paint (Graphics g, int x, int y, int width, int height, int[] widths, boolean active) {
        Theme theme = this.owner.theme;
        BitmapFont font = theme.font;

        if (active)
            font.setPalette (theme.focusRamp);
        else
            if (this.focusable)
                font.setPalette (theme.focusRamp);
            else
                font.setPalette (theme.normalRamp);

        int nextX = x + theme.padding;
        int nextY = y + (height - font.getHeight ()) / 2;

        font.drawString (g, this.label, nextX, nextY);

        nextX += widths[0];
        // The value starts past the left arrow cell and one padding, so it does not overlap the
        // arrow.
        font.drawString (g, this.options[selectedIndex], nextX + this.metrics.width + theme.padding, nextY);

        if (active || this.showArrows) {
            // draw the "<>" selector arrows
            int sy = nextY + (font.getHeight () - this.metrics.height) / 2;
            g.setClip (nextX, sy, this.metrics.width, this.metrics.height);
            // The clip exposes one 9-pixel cell; shifting the image left by arrowWidth shows its
            // second cell here, while the right arrow below shows its first.
            g.drawImage (this.arrowImage, nextX - this.arrowWidth, sy, 0);

            // Moves to the right arrow cell at the far end of column 1; the clip is still set to
            // that cell when paint returns.
            nextX += widths [1] - this.metrics.width - 2 * theme.padding;

            g.setClip (nextX, sy, this.metrics.width, this.metrics.height);
            g.drawImage (this.arrowImage, nextX, sy, 0);
        }
    }

    public void handleEvent (ListView.KeyRepeat repeat) {
        switch (repeat.gameAction) {
            case Canvas.LEFT:
                int index = this.selectedIndex - 1;
                // Wraps to the last option; with 3 options and index 0, LEFT selects index 2.
                this.selectedIndex = index < 0 ? this.options.length - 1 : index;
                repeat.handled = true;
                repeat.repeating = true;
                break;

            case Canvas.RIGHT:
            // FIRE advances like RIGHT, so the value can be cycled without horizontal keys.
            case Canvas.FIRE:
                index = this.selectedIndex + 1;
                this.selectedIndex = index >= this.options.length ? 0 : index;
                repeat.handled = true;
                repeat.repeating = true;
                break;
        }
    }
}
