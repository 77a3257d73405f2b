/*
 * Canvas that stacks one main screen under LAYER_COUNT overlay layers. It routes painting, show
 * and hide notices, keys and soft-key commands to them. Focus goes to the lowest-numbered non-null
 * layer, or to the main screen when no layer is set. Keys and commands go to the focused screen
 * only. Painting draws the main screen first and then the layers from the highest index down, so
 * layer 0 lies on top. The stack is changed under the canvas's lock, but onShow and onHide are
 * called after releasing it, and only while the canvas is shown.
 */
package com.obvora.ui.menu.screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public class ScreenCanvas extends Canvas {
   public static final int LAYER_COUNT = 2;

   /**
    * Captured once in the constructor and used only as the clip in paint.
    */
   private int width;
   private int height;

   private volatile Screen current;
   private volatile Screen[] layers;
   private volatile Screen focused;

   private Command backCommand;
   private Command primaryCommand;

   public ScreenCanvas() {
      super();
      layers = new Screen[LAYER_COUNT];
      width = getWidth();
      height = getHeight();
   }

   public void show(Screen screen) {
      Screen previous;
      Screen[] oldLayers;
      synchronized (this) {
         previous = current;
         // Showing the current screen again changes nothing and fires no hooks.
         if (previous == screen)
            return;
         // Every layer is cleared, and the old ones are kept so that their onHide can run outside
         // the lock.
         oldLayers = new Screen[LAYER_COUNT];
         for (int i = 0; i < LAYER_COUNT; i++) {
            oldLayers[i] = layers[i];
            layers[i] = null;
         }
         current = screen;
         focused = screen;
         screen.setVisible(true);
      }
      if (isShown()) {
         for (int i = 0; i < LAYER_COUNT; i++) {
            if (oldLayers[i] != null)
               oldLayers[i].onHide();
         }
         if (previous != null)
            previous.onHide();
         if (screen != null)
            screen.onShow();
      }
      updateCommands();
      repaint();
   }

   public void showOverlay(Screen screen) {
      showLayer(screen, 1);
   }

   public void showLayer(Screen screen, int number) {
      Screen old;
      synchronized (this) {
         // number must be 0 or 1, or the array access throws.
         old = layers[number];
         if (old == screen)
            return;
         layers[number] = screen;
         Screen newFocused = null;
         for (int i = 0; i < LAYER_COUNT; i++) {
            if (layers[i] != null) {
               newFocused = layers[i];
               break;
            }
         }
         focused = (newFocused != null) ? newFocused : current;
         // The main screen is marked visible only while no layer is set.
         current.setVisible(newFocused == null);
         if (newFocused != null) {
            // Hides each layer numbered above the focused one. Example: with A in layer 0 and B in
            // layer 1, focus is A and B is hidden. The loop stops because focused is one of the
            // layers.
            for (int i = LAYER_COUNT - 1; layers[i] != focused; i--) {
               if (layers[i] != null)
                  layers[i].setVisible(false);
            }
            focused.setVisible(true);
         }
      }
      if (isShown()) {
         if (old != null)
            old.onHide();
         if (screen != null)
            screen.onShow();
      }
      updateCommands();
      repaint();
   }

   public Screen getLayer(int number) {
      return layers[number];
   }

   public synchronized void updateCommands() {
      // The listener is cleared first and restored only when the focused screen has one, so a
      // screen without a listener leaves the canvas with none.
      setCommandListener(null);
      Screen localFocused = focused;
      if (localFocused == null) {
         if (primaryCommand != null)
            removeCommand(primaryCommand);
         if (backCommand != null)
            removeCommand(backCommand);
         primaryCommand = null;
         backCommand = null;
         return;
      }
      Command newBackCommand = localFocused.backCommand;
      Command newPrimaryCommand = localFocused.primaryCommand;
      // Commands are removed and re-added only when either slot changed; the back command is added
      // before the primary one.
      if (primaryCommand != newPrimaryCommand ||
          backCommand != newBackCommand) {
         if (primaryCommand != null)
            removeCommand(primaryCommand);
         if (backCommand != null)
            removeCommand(backCommand);
         backCommand = newBackCommand;
         if (backCommand != null)
            addCommand(backCommand);
         primaryCommand = newPrimaryCommand;
         if (primaryCommand != null)
            addCommand(primaryCommand);
      }
      CommandListener newListener = localFocused.commandListener;
      if (newListener != null)
         setCommandListener(newListener);
   }

   public int viewHeight() {
      return getHeight();
   }

   protected final void paint(Graphics g) {
      Screen currentScreen = current;
      if (currentScreen != null) {
         // The clip is reset before each screen, so one screen's clipping cannot affect the next.
         g.setClip(0, 0, width, height);
         currentScreen.paint(g);
      }
      for (int i = LAYER_COUNT - 1; i >= 0; i--) {
         Screen layer = layers[i];
         if (layer != null) {
            g.setClip(0, 0, width, height);
            layer.paint(g);
         }
      }
   }

   protected final void showNotify() {
      Screen currentScreen = current;
      if (currentScreen != null)
         currentScreen.onShow();
      // Notified bottom-up, main screen first; hideNotify below walks the same stack in reverse.
      for (int i = LAYER_COUNT - 1; i >= 0; i--) {
         Screen layer = layers[i];
         if (layer != null)
            layer.onShow();
      }
   }

   protected final void hideNotify() {
      Screen currentScreen = current;
      for (int i = 0; i < LAYER_COUNT; i++) {
         Screen layer = layers[i];
         if (layer != null)
            layer.onHide();
      }
      if (currentScreen != null)
         currentScreen.onHide();
   }

   protected final void keyPressed(int keyCode) {
      Screen localFocused = focused;
      if (localFocused != null) {
         localFocused.keyPressed(keyCode);
      }
   }

   protected final void keyReleased(int keyCode) {
      Screen localFocused = focused;
      if (localFocused != null) {
         localFocused.keyReleased(keyCode);
      }
   }

   // Numeric keypad keys act as directions and fire.
   public int getGameAction(int keyCode) {
      switch (keyCode) {
      case Canvas.KEY_NUM6:
         return Canvas.RIGHT;
      case Canvas.KEY_NUM4:
         return Canvas.LEFT;
      case Canvas.KEY_NUM2:
         return Canvas.UP;
      case Canvas.KEY_NUM8:
         return Canvas.DOWN;
      case Canvas.KEY_NUM5:
         return Canvas.FIRE;
      default:
         // Other keys use the standard mapping of the device.
         return super.getGameAction(keyCode);
      }
   }
}
