/*
 * Paints a background screen: it fills the content area with one solid colour, then draws the
 * given image centred over the fill.
 */
package com.obvora.bgmon;

import com.obvora.ui.screen.Screen;
import com.obvora.ui.screen.ScreenCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BoardBackground extends Screen {
    private final Image image;

    public BoardBackground(ScreenCanvas host, Image image) {
        super(host);

        this.image = image;
    }

    public void paintContent(Graphics g) {
        int width = this.canvas.getWidth();
        int height = this.canvas.getContentHeight();
        int cancel = width / 2;
        // The vertical centre leaves out the soft key bar height, so the image sits centred above
        // the bar while the fill still covers the whole content height.
        int cundry = (height - ScreenCanvas.softKeyBarHeight) / 2;

        g.setColor(0xff008000);
        g.fillRect(0, 0, width, height);

        g.drawImage(this.image, cancel, cundry, Graphics.VCENTER | Graphics.HCENTER);
    }
}
