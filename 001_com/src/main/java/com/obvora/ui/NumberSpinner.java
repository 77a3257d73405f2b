/*
 * Lets the user pick an integer within fixed bounds inside a ListView row, with a label column and
 * a value column flanked by arrows. measure reserves a value column wide enough for either bound.
 * paint draws the label, the value and, when the spinner is selected or active, the two arrows.
 * handleEvent changes the value on LEFT, RIGHT or FIRE and marks the event as repeating, so the
 * owning list keeps firing it while the key is held.
 */
package com.obvora.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class NumberSpinner extends Item {
	private final Size arrowSize = new Size(9, 15);
	private final int arrowWidth = 9;
	public final String label;
	public final int minValue;
	public final int maxValue;
	public int value;
	/**
	 * Shared by all spinners and loaded by the first constructor; a load failure is swallowed and
	 * leaves it null.
	 */
	private static Image arrowImage = null;

	private boolean active;

	public NumberSpinner(ListView owner, String label, int minValue, int maxValue) {
		super(owner);
		this.label = label;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.value = minValue;
		this.active = false;
		if(arrowImage == null) {
			try {
				arrowImage = Image.createImage("/img/arrows.png");
			} catch(Exception e) {}
		}
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getTotalWidth() {

		return measure(0) + measure(1);
	}

	public int measure(int column) {
		Theme theme = owner.theme;
		int width = 0;
		switch(column) {
		case 0: // Label
			width = theme.font.getStringWidth(label) + 2*theme.padding;
			break;
		case 1: // Value
			// Sized for the wider of the two bounds, so the column keeps its width as the value
			// changes.
			width = Math.max(theme.font.getStringWidth(String.valueOf(minValue)),
					         theme.font.getStringWidth(String.valueOf(maxValue))) + 4*theme.padding + 2*arrowSize.width;
			break;
		}
		return width;
	}

	public void paint(Graphics g, int x, int y, int w, int h, int[] columnWidths, boolean selected) {
		Theme theme = owner.theme;
		BitmapFont font = theme.font;
		if(selected) {
			font.setPalette(theme.focusRamp);
		} else if(this.focusable) {
			font.setPalette(theme.focusRamp);
		} else {
			font.setPalette(theme.normalRamp);
		}

		x += theme.padding;
		int ty = y + (h - font.getHeight()) / 2;

		font.drawString(g, label, x, ty);

		x += columnWidths[0];
		font.drawString(g, String.valueOf(value), x + arrowSize.width + theme.padding, ty);

		if(selected || active) {
			int ay = ty + (font.getHeight() - arrowSize.height) / 2;
			// The image holds two arrowWidth-wide frames side by side: shifting it left by
			// arrowWidth shows the second frame in the left slot, while the right slot shows the
			// first.
			g.setClip(x, ay, arrowSize.width, arrowSize.height);
			g.drawImage(arrowImage, x - arrowWidth, ay,
					    0);

			// Places the right arrow at the end of the value column, inside its padding; the clip
			// is left as is because ListView resets it before the next row.
			x += columnWidths[1] - (2*theme.padding) - arrowSize.width;
			g.setClip(x, ay, arrowSize.width, arrowSize.height);
			g.drawImage(arrowImage, x, ay,
					    0);
		}
	}

	public void handleEvent(ListView.KeyRepeat event) {
		// Repeated ticks step by 3 and the first press by 1; e.g. value 10 with max 12 and RIGHT
		// held: the press gives 11, and the first repeat gives 14, clamped to 12.
		int accel = event.repeatCount > 0 ? 3 : 1;
		// Other actions, UP and DOWN among them, leave handled false, so the list moves the
		// selection instead.
		switch(event.gameAction) {
		case Canvas.LEFT:
			value -= accel;
			if(value < minValue) {
				value = minValue;
			}
			event.repeating = true;
			event.handled = true;
			break;
		case Canvas.RIGHT:
		case Canvas.FIRE:
			value += accel;
			if(value > maxValue) {
				value = maxValue;
			}
			event.repeating = true;
			event.handled = true;
			break;
		}
	}
}
