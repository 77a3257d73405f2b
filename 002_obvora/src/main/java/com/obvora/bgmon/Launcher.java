/*
 * Starts a canvas with a logo splash and, after a pause on a background thread, layers a
 * two-button prompt over it. The prompt offers a download or an exit. The MIDlet is the alert's
 * listener: either command ends the application, and Download first asks the platform to open a
 * web page. The Theme built here supplies the font and timer that the alert uses.
 */
package com.obvora.bgmon;

import com.obvora.menu.SeparatorItem;
import com.obvora.menu.TextMenu;
import com.obvora.menu.Theme;
import com.obvora.ui.menu.screen.ScreenCanvas;

import java.util.Timer;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Launcher extends MIDlet implements CommandListener, Runnable {
   public static final Command downloadCommand = 
      new Command("Download", Command.OK, 1);

   public static final Command exitCommand = 
      new Command("Exit", Command.CANCEL, 1);

   public static final String promptText =
      "Please press 'Download' to get your FREE copy of Backgammon LITE.";

   private final ScreenCanvas screen;
   private Image logo;
   private SplashScreen splash;
   private Theme context;

   public Launcher() {
      screen = new ScreenCanvas();
      try {
         logo = Image.createImage("/img/bgmon.png");
      } catch (Exception e) { }
      splash = new SplashScreen(screen, logo);
      screen.show(splash);
      context = new Theme(this, new Timer());
   }

   public synchronized void startApp() {
      Display.getDisplay(this).setCurrent(screen);
      // The splash stays up while the new thread waits, and run builds the prompt afterwards.
      new Thread(this).start();
   }

   public void pauseApp() { }

   public void destroyApp(boolean unconditional) {
      Display.getDisplay(this).setCurrent(null);
   }

   public void commandAction(Command c, Displayable d) { 
      if (c == downloadCommand) {
         try {
            platformRequest("http://www.vendor.example/wap/");
         } catch (ConnectionNotFoundException e) {
         }
         // Reached whether or not the platform request succeeds, so the MIDlet shuts down either
         // way.
         destroyApp(false);
         context.midlet.notifyDestroyed();
      } else if (c == exitCommand) {
         destroyApp(false);
         context.midlet.notifyDestroyed();
      }
   }

   public synchronized void run() {
      Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
      try {
         // Two-second splash pause before the prompt appears.
         Thread.sleep(2000);
      } catch (Exception ex) {
      }
      DelayedAlert alert = new DelayedAlert(screen, context, this);
      alert.setTitle(new SeparatorItem(alert, "Backgammon"));
      alert.addLines(
           TextMenu.wrapText(
             promptText,
             context.font, screen.getWidth() - 20));
      // Download is an OK command and Exit a CANCEL one, so Screen.setCommand puts them in
      // separate slots and both appear.
      alert.setCommand(downloadCommand);
      alert.setCommand(exitCommand);

      // A null command and zero delay start no timer, so only the two soft keys act.
      alert.show(null, 0, 0, 0);
   }
}
