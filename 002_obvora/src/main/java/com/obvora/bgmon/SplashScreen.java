/*
 * Paints a black background with the logo centred horizontally and resting on the bottom edge of
 * the view.
 */
package com.obvora.bgmon;

import com.obvora.ui.menu.screen.Screen;
import com.obvora.ui.menu.screen.ScreenCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends Screen {
   private final Image logo;

   public SplashScreen(ScreenCanvas canvas, Image logo) {
      super(canvas);
      this.logo = logo;
   }

   public void paint(Graphics g) {
      int width = canvas.getWidth();
      int height = canvas.viewHeight();
      int cx = width / 2;
      int cy = height / 2;
      g.setColor(0x00000000);
      g.fillRect(0, 0, width, height);
      // The anchor puts the image's bottom centre at the point given, here the middle of the
      // bottom edge.
      g.drawImage(logo, cx - 0, height - 0, Graphics.HCENTER | Graphics.BOTTOM);
   }
}
