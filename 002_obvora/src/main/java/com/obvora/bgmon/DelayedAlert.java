/*
 * Shows a centred menu of text lines as a canvas layer. It turns a confirm key, a soft-key command
 * or a timeout into a call on the owner's CommandListener. showAt sizes and places the menu, then
 * pushes it onto a layer, and the canvas then calls onShow. onShow starts the timer only when an
 * on-time command and a positive delay were given. The alert's monitor guards task and fired,
 * which the key handler, commandAction and the timer thread all touch.
 */
package com.obvora.bgmon;

import com.obvora.menu.Menu;
import com.obvora.menu.TextItem;
import com.obvora.menu.TextMenu;
import com.obvora.menu.Theme;
import com.obvora.ui.menu.screen.ScreenCanvas;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class DelayedAlert extends Menu implements CommandListener {
   private CommandListener listener;
   private Command command;
   /**
    * Current timer stage; once it is replaced or set to null, any older stage returns without
    * acting.
    */
   private DelayTask task;
   private long delay;
   private boolean fired;

   /**
    * Length of the first stage; confirm keys and commands are ignored until that stage has run.
    */
   public static final int DELAY_MS = 400;

   public DelayedAlert(ScreenCanvas aCanvas, Theme context, 
         CommandListener listener) {
      super(aCanvas, context, 1, false);
      this.listener = listener;
      command = null;
      delay = 0;
      // Soft-key commands reach this alert first, and it forwards them to listener.
      setCommandListener(this);
   }

   public void addLines(String[] lines) {
      for (int i = 0; i < lines.length; i++) {
         TextItem item = new TextItem(this, lines[i], theme.font);
         item.setAlignment(2);
         add(item);
      }
   }

   public void setText(String aText) {
      addLines(TextMenu.wrapText(aText, theme.font, getWidth() - 7));
   }

   public void show(Command onTime, long millis, int xOffset, int yOffset) {
      showAt(onTime, millis, xOffset, yOffset, 1);
   }

   public void showAt(Command onTime, long millis, 
         int xOffset, int yOffset, int layer) {
      command = onTime;
      delay = millis;
      int width = getPreferredWidth();
      int height = getTotalHeight();
      if (height > getHeight())
         height = getHeight();
      // Example: a 176 by 208 view with a 120 by 80 menu and zero offsets gives x 28 and y 64.
      int x = (getWidth() - width) / 2 + xOffset;
      int y = (getHeight() - height) / 2 + yOffset;
      setColumnWidth(0, computeColumnWidth(0));
      setRowHeight(getMaxItemHeight());
      setBounds(x, y, width, height);
      focusFirstSelectable();
      canvas.showLayer(this, layer);
   }

   public void onShow() {
      if (command != null && delay > 0) {
         // The first stage has cancelled set, so keyPressed and commandAction return early until
         // it runs.
         task = new DelayTask(this, true);
         theme.timer.schedule(task, DELAY_MS);
      }
      fired = false;
   }

   public void keyPressed(int keyCode) {
      int action = canvas.getGameAction(keyCode);
      if (action == Canvas.FIRE) {
         synchronized (this) {
            if (task != null && task.cancelled)
               return;
            // Only the first FIRE in each showing reaches the listener; onShow clears fired.
            if (fired)
               return;
            fired = true;
            task = null;
         }
         if (command != null)
            listener.commandAction(command, canvas);
      } else if (action == Canvas.UP || action == Canvas.DOWN) {
         super.keyPressed(keyCode);
      }
   }

   public void commandAction(Command c, Displayable d) {
      synchronized (this) {
         if (task != null && task.cancelled)
            return;
         fired = true;
         task = null;
      }
      listener.commandAction(c, canvas);
   }

   // Runs first after DELAY_MS, then reschedules itself for the rest of the delay.
   private static class DelayTask extends TimerTask {
      private final DelayedAlert alert;
      public boolean cancelled;

      public DelayTask(DelayedAlert alert, boolean cancelled) {
         this.alert = alert;
         this.cancelled = cancelled;
      }

      public void run() {
         synchronized (alert) {
            // Stages that were replaced, or dropped by a key or command, stop here.
            if (this != alert.task)
               return;
            if (!cancelled)
               alert.fired = true;
         }
         // With delay 3000 the first stage runs at 400 ms and schedules a second for 2600 ms,
         // which fires command at 3000 ms. With delay 300 the first stage fires it at once,
         // because remains is negative.
         long remains = alert.delay - DELAY_MS;
         if (cancelled && remains > 0) {
            alert.task = new DelayTask(alert, false);
            alert.theme.timer.schedule(alert.task, remains);
         } else if (alert.command != null) {
            alert.listener.commandAction(alert.command, alert.canvas);
         }
      }
   }
}
