/*
 * Base for anything ScreenCanvas can show as the main screen or a layer. It holds the canvas, one
 * listener and two command slots, which the canvas copies onto itself when the screen has focus.
 * Show, hide and key hooks do nothing unless a subclass overrides them.
 */
package com.obvora.ui.menu.screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public abstract class Screen {
   public final ScreenCanvas canvas;
   /**
    * Package-private so ScreenCanvas.updateCommands can copy them onto the canvas.
    */
   Command backCommand;
   Command primaryCommand;
   CommandListener commandListener;
   protected boolean visible;

   public Screen(ScreenCanvas canvas) {
      this.canvas = canvas;
   }

   public void onShow() {
   }

   public void onHide() {
   }

   public void setVisible(boolean visible) {
      this.visible = visible;
   }

   public int getWidth() {
      return canvas.getWidth();
   }

   public int getHeight() {
      return canvas.viewHeight();
   }

   public void repaint() {
      canvas.repaint();
   }

   public abstract void paint(Graphics g);

   public void setCommand(Command command) {
      // SCREEN, BACK and CANCEL fill primaryCommand, OK fills backCommand, and any other type is
      // ignored; a later command in the same group replaces the earlier one.
      switch (command.getCommandType()) {
      case Command.SCREEN:
      case Command.BACK:
      case Command.CANCEL:
         primaryCommand = command;
         break;
      case Command.OK:
         backCommand = command;
         break;
      }
   }

   public void removeCommand(Command command) {
      if (command == backCommand)
         backCommand = null;
      if (command == primaryCommand)
         primaryCommand = null;
   }

   public void setCommandListener(CommandListener listener) {
      commandListener = listener;
   }

   public void keyPressed(int keyCode) {
   }

   public void keyReleased(int keyCode) {
   }
}
