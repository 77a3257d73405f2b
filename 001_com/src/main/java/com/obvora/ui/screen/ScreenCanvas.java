/*
 * Hosts one full-screen canvas that layers a base screen, two slot screens, a soft-key bar and an
 * optional title bar. setScreen replaces the base and empties the slots; setScreenSlot fills one
 * slot and recomputes the active screen, the one that receives keys and supplies the soft-key
 * commands. paint draws the base, then slots with lower indices on top, then the bars. Pressing a
 * soft key while the bar is hidden only reveals it, and a timer task later slides it away;
 * pressing again while it is visible fires the command to the active screen's listener.
 */
package com.obvora.ui.screen;

import com.obvora.ui.BitmapFont;
import com.obvora.ui.Theme;
import com.obvora.ui.shadow.ShadowRenderer;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class ScreenCanvas extends Canvas {

    /**
     * Slot 0 takes precedence: it becomes active over slot 1 and is painted after it.
     */
    public static final int SLOT_COUNT = 2;
    public static final int SLOT_MAIN = 0;
    public static final int SLOT_OVERLAY = 1;

    public static final int PLATFORM_OTHER = 2;

    public static final int KEY_LEFT_SOFT = -6;
    public static final int KEY_RIGHT_SOFT = -7;
    public static final int KEY_CLEAR = -11;

    public static final int KEY_LEFT_SOFT_ALT = -6;
    public static final int KEY_RIGHT_SOFT_ALT = -7;

    public static final int KEY_LEFT_SOFT_NOKIA = -6;
    public static final int KEY_RIGHT_SOFT_NOKIA = -7;

    private static final int REPAINT_PERIOD_MS = 30;

    /**
     * Static and set by each constructor from the theme font, and Screen.getAvailableHeight also
     * reads it, so the most recently built canvas decides it.
     */
    public static int softKeyBarHeight;

    /**
     * The base screen; activeScreen is whichever of the base and slot screens currently owns keys
     * and soft keys.
     */
    private volatile Screen currentScreen;

    private volatile Screen[] screens;
    private volatile Screen activeScreen;

    private boolean softKeysVisible;

    private Command leftCommand;
    private Command rightCommand;

    /**
     * The task's identity is a token: an AnimationTask only ticks while it is the one stored here,
     * so nulling or replacing this stops older tasks at their next run.
     */
    private volatile AnimationTask flashTask;
    /**
     * Pixels the soft-key bar has slid down, growing by one per tick up to softKeyBarHeight.
     */
    private int flashOffset;

    /**
     * 0, 1 or PLATFORM_OTHER; keyPressed uses it to choose which key codes count as soft keys.
     */
    public int platform;
    /**
     * Alpha glow built lazily by setSoftKeysVisible; stays null on displays with two or fewer
     * alpha levels, which get a plain fill instead.
     */
    private int[] softKeyBackground;
    private Theme app;

    public ScreenCanvas (Theme app) {
        this.app = app;
        // Full screen mode lets the canvas draw its own soft-key and title bars.
        setFullScreenMode(true);
        screens = new Screen[SLOT_COUNT];
        softKeysVisible = false;
        flashTask = null;
        flashOffset = 0;

        // Determine platform: 0 = Sony Ericsson, 1 = Nokia
        String platformName;
        // Matches substrings of the microedition.platform property; a null property or one
        // matching neither string falls back to PLATFORM_OTHER.
        if ((platformName = System.getProperty("microedition.platform")) != null && platformName.indexOf("SonyEricsson") != -1) {
            platform = 0;
        } else if ((platformName = System.getProperty("microedition.platform")) != null && platformName.indexOf("Nokia") != -1) {
            platform = 1;
        } else {
            platform = PLATFORM_OTHER;
        }

        // For example, a 10-pixel font gives a 12-pixel bar.
        softKeyBarHeight = this.app.font.getHeight() + 2;
    }

    public void setScreen (Screen screen) {
        Screen old;
        // Slot screens are gathered under the lock, but their onHide calls run after it is
        // released, so callbacks never run while the canvas monitor is held.
        Screen[] hidden = new Screen[SLOT_COUNT];
        synchronized (this) {
            old = currentScreen;
            // Setting the same base screen again returns early and leaves the slots in place.
            if (old == screen) return;
            for (int i = 0; i < SLOT_COUNT; i++) {
                hidden[i] = screens[i];
                screens[i] = null;
            }
            currentScreen = screen;
            activeScreen = screen;
            screen.setActive(true);
        }
        // Lifecycle callbacks only fire while the canvas is shown; otherwise showNotify delivers
        // onShow later.
        if (isShown()) {
            for (int i = 0; i < SLOT_COUNT; i++)
                if (hidden[i] != null) hidden[i].onHide();
            if (old != null) old.onHide();
            if (screen != null) screen.onShow();
        }
        updateSoftKeys();
    }

    public void setOverlay (Screen screen) {
        setScreenSlot(screen, SLOT_OVERLAY);
    }

    public void setScreenSlot (Screen screen, int slot) {
        Screen old;
        synchronized (this) {
            old = screens[slot];
            if (old == screen) return;
            screens[slot] = screen;

            // The lowest-numbered filled slot wins; with only slot 1 filled, slot 1 becomes active
            // and the base screen is set inactive.
            Screen top = null;
            for (int i = 0; i < SLOT_COUNT; i++) {
                if (screens[i] != null) {
                    top = screens[i];
                    break;
                }
            }
            activeScreen = top != null ? top : currentScreen;
            currentScreen.setActive(top == null);
            if (top != null) {
                // Walks down from the highest slot, deactivating each filled slot above the active
                // one; it stops on reaching activeScreen, which is in the array because top is
                // non-null.
                for (int i = SLOT_COUNT - 1; screens[i] != activeScreen; i--) {
                    if (screens[i] != null) screens[i].setActive(false);
                }
                activeScreen.setActive(true);
            }
        }
        if (isShown()) {
            if (old != null) old.onHide();
            if (screen != null) screen.onShow();
        }
        updateSoftKeys();
    }

    public Screen getScreen (int slot) {
        return screens[slot];
    }

    /**
     * Copies the active screen's commands so that paint and keyPressed use one pair; call again
     * whenever a screen changes its commands.
     */
    public void updateSoftKeys () {
        Screen screen = activeScreen;
        if (screen == null) {
            leftCommand = null;
            rightCommand = null;
        } else {
            leftCommand = screen.leftCommand;
            rightCommand = screen.rightCommand;
        }
        repaint();
    }

    public int getContentHeight () {
        // Reduced only while the bar is visible, so a screen's available height changes as the bar
        // appears and hides.
        return softKeysVisible ? getHeight() - softKeyBarHeight : getHeight();
    }
    protected final void paint (Graphics g) {
        Screen current = currentScreen;
        int canvasWidth = getWidth();
        int canvasHeight = getHeight();

        if (current != null) {
            // Each layer sets its own clip because the previous layer may have narrowed it.
            g.setClip(0, 0, canvasWidth, canvasHeight);
            current.paintContent(g);
        }

        for (int i = SLOT_COUNT - 1; i >= 0; i--) {
            Screen screen = screens[i];
            if (screen != null) {
                if (screen.getTitle() != null) {
                    // A titled slot screen is clipped to start below the title bar, which is as
                    // tall as the soft-key bar, with a height taken from the base screen's
                    // available height.
                    g.setClip(0, softKeyBarHeight, canvasWidth, current.getAvailableHeight());
                    screen.paintContent(g);
                } else {
                    g.setClip(0, 0, canvasWidth, canvasHeight);
                    screen.paintContent(g);
                }
            }
        }
        if (softKeysVisible) {
            int sx = 1;
            // flashOffset pushes the bar down and shrinks its clip, so it slides off the bottom;
            // with a 12-pixel bar on a 320-pixel canvas and offset 5, it starts at y 313 with 7
            // rows visible.
            int sy = canvasHeight - softKeyBarHeight + flashOffset;
            g.setClip(0, sy, canvasWidth, softKeyBarHeight - flashOffset);

            if (softKeyBackground == null) {
                g.setColor(0);
                g.fillRect(sx, sy, canvasWidth, softKeyBarHeight - flashOffset);
                g.setColor(0xAF808080);
                g.drawLine(sx, sy, canvasWidth, sy);
            } else {
                g.drawRGB(softKeyBackground, 0, canvasWidth - 2, sx, sy, canvasWidth - 2, softKeyBarHeight - 1, true);
            }

            // The left label sits 4 pixels in and 2 below the bar's top; the right label is placed
            // by subtracting its width, so it ends 6 pixels from the right edge.
            sx += 3;
            sy = sy + 2;

            BitmapFont font = app.font;
            font.setPalette(app.focusRamp);
            if (this.leftCommand != null) {
                font.drawString(g, this.leftCommand.getLabel(), sx, sy);
            }
            if (this.rightCommand != null) {
                font.drawString(g, this.rightCommand.getLabel(), canvasWidth - sx - 2 - font.getStringWidth(this.rightCommand.getLabel()), sy);
            }
        }

        // The title bar is drawn last, over every layer, with the title centred horizontally at y
        // 3.
        if (activeScreen.getTitle() != null) {
            g.setClip(0, 0, canvasWidth, softKeyBarHeight);
            if (softKeyBackground == null) {
                g.setColor(0);
                g.fillRect(0, 0, canvasWidth, softKeyBarHeight);
                g.setColor(0xAF000000);
                g.drawLine(0, softKeyBarHeight - 1, canvasWidth, softKeyBarHeight - 1);
            } else {
                g.drawRGB(softKeyBackground, 0, canvasWidth - 2, 1, 1, canvasWidth - 2, softKeyBarHeight - 1, true);
            }
            BitmapFont font = app.font;
            font.setPalette(app.focusRamp);
            String title = activeScreen.getTitle();
            font.drawString(g, title, (canvasWidth - font.getStringWidth(title)) / 2, 3);
        }
    }

    /**
     * The base screen is notified first, then slots from highest to lowest, following paint order;
     * hideNotify runs in the reverse order.
     */
    protected final void showNotify () {
        if (currentScreen != null) currentScreen.onShow();
        for (int i = SLOT_COUNT - 1; i >= 0; i--) {
            Screen screen = screens[i];
            if (screen != null) screen.onShow();
        }
    }

    protected final void hideNotify () {
        Screen current = currentScreen;
        for (int i = 0; i < SLOT_COUNT; i++) {
            Screen screen = screens[i];
            if (screen != null) screen.onHide();
        }
        if (current != null) current.onHide();
    }

    /**
     * Without a command listener the active screen gets every key raw; otherwise this platform's
     * soft-key codes map to the left or right command and every other key passes through to the
     * screen.
     */
    protected final void keyPressed (int keyCode) {
        Screen screen = activeScreen;
        if (screen == null) return;

        CommandListener cl = screen.commandListener;
        if (cl == null) {
            screen.onKeyPressed(keyCode);
            return;
        }

        boolean handled = false;
        Command c = null;
        // Platform 0 also maps KEY_CLEAR to the right command; PLATFORM_OTHER also accepts the
        // star (42) and pound (35) keys as left and right.
        switch (platform) {
            case 0: // Sony Ericsson
                switch (keyCode) {
                    case KEY_LEFT_SOFT:
                        c = leftCommand;
                        handled = true;
                        break;
                    case KEY_CLEAR:
                    case KEY_RIGHT_SOFT:
                        c = rightCommand;
                        handled = true;
                        break;
                }
                break;
            case PLATFORM_OTHER:
                switch (keyCode) {
                    case KEY_LEFT_SOFT_ALT:
                    case 42:
                        c = leftCommand;
                        handled = true;
                        break;
                    case KEY_RIGHT_SOFT_ALT:
                    case 35:
                        c = rightCommand;
                        handled = true;
                        break;
                }
                break;
            case 1: // Nokia
                switch (keyCode) {
                    case KEY_LEFT_SOFT_NOKIA:
                        c = leftCommand;
                        handled = true;
                        break;
                    case KEY_RIGHT_SOFT_NOKIA:
                        c = rightCommand;
                        handled = true;
                        break;
                }
                break;
        }

        if (!handled) {
            screen.onKeyPressed(keyCode);
            return;
        }
        // A soft key on a screen with no commands is swallowed and does not reveal the bar.
        if (leftCommand == null && rightCommand == null) {
            return;
        }

        // A press while the bar is visible stops any slide in progress and fires the mapped
        // command, or does nothing if that side is empty; a press while it is hidden reveals it
        // and schedules it to slide away after 2000 ms.
        if (softKeysVisible) {
            if (c == null) return;
            flashTask = null;
            flashOffset = 0;
            cl.commandAction(c, this);
        } else {
            setSoftKeysVisible(true);
            startFlash(2000);
        }
    }

    protected final void keyReleased (int keyCode) {
        Screen screen = activeScreen;
        if (screen != null) screen.onKeyReleased(keyCode);
    }

    /**
     * Maps the digit keys 2, 8, 4, 6 and 5 (MIDP codes 50, 56, 52, 54, 53) to UP, DOWN, LEFT,
     * RIGHT and FIRE before falling back to the device's own mapping.
     */
    public int getGameAction (int keyCode) {
        switch (keyCode) {
            case 50:
                return UP;
            case 56:
                return DOWN;
            case 52:
                return LEFT;
            case 54:
                return RIGHT;
            case 53:
                return FIRE;
            default:
                return super.getGameAction(keyCode);
        }
    }

    public void setSoftKeysVisible (boolean visible) {
        // The glow is built on the first call where the display has more than two alpha levels, in
        // black at alpha 0xA8, sized width minus 2 by bar height minus 1 to match the drawRGB
        // calls in paint.
        if (softKeyBackground == null && Display.getDisplay(app.midlet).numAlphaLevels() > 2) {
            int alpha = (0xA8 & 0xFF) << 24;
            int color = 0 & 0x00FFFFFF;
            color |= alpha;
            int width = getWidth() - 2;
            int height = softKeyBarHeight - 1;
            softKeyBackground = ShadowRenderer.createGlow(width, height, color);
        }
        // Clearing flashTask and the offset shows the bar in full and makes any scheduled task
        // cancel itself.
        this.softKeysVisible = visible;
        this.flashTask = null;
        this.flashOffset = 0;
        repaint();
    }

    /**
     * The first tick runs after delay ms and then every 30 ms; replacing flashTask stops any
     * earlier task at its next run.
     */
    public void startFlash (int delay) {
        flashTask = new AnimationTask(this);
        app.timer.schedule(flashTask, delay, REPAINT_PERIOD_MS);
    }

    /**
     * Each tick lowers the bar by one pixel; a 12-pixel bar hides on the twelfth tick, about 330
     * ms after the first, and clearing flashTask makes this task cancel on its next run.
     */
    protected void tickFlash (AnimationTask task) {
        if (++flashOffset >= softKeyBarHeight) {
            flashOffset = 0;
            flashTask = null;
            softKeysVisible = false;
        }
        repaint();
    }

    public static class AnimationTask extends TimerTask {

        private final ScreenCanvas owner;

        public AnimationTask (ScreenCanvas owner) {
            this.owner = owner;
        }

        /**
         * Runs on the theme's timer thread; a stale task cancels itself instead of ticking.
         */
        public void run () {
            if (this != owner.flashTask) {
                cancel();
                return;
            }
            owner.tickFlash(this);
        }
    }
}
