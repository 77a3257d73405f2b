/*
 * Base for content shown on a ScreenCanvas: subclasses paint into the canvas's Graphics and
 * receive raw key events, while the canvas reads the two soft-key commands and the listener stored
 * here to draw and dispatch soft keys. The canvas sets the active flag and calls onShow and onHide
 * as this screen enters or leaves it.
 */
package com.obvora.ui.screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public abstract class Screen {

    public final ScreenCanvas canvas;

    /**
     * Package-private so ScreenCanvas.updateSoftKeys and keyPressed can read them directly.
     */
    Command leftCommand;
    Command rightCommand;
    CommandListener commandListener;

    protected boolean active;
    protected String title = null;

    public Screen (ScreenCanvas canvas) {
        this.canvas = canvas;
    }

    public void onShow () {}

    public void onHide () {}

    public void setActive (boolean active) {
        this.active = active;
    }

    public int getWidth () {
        return canvas.getWidth();
    }

    public int getAvailableHeight () {
        // A title bar takes the height of the soft key bar
        return title == null ? canvas.getContentHeight() : canvas.getContentHeight() - ScreenCanvas.softKeyBarHeight;
    }

    public void requestRepaint () {
        canvas.repaint();
    }

    public abstract void paintContent (Graphics g);

    /**
     * Only OK goes to the left soft key; SCREEN, BACK and CANCEL go to the right, and any other
     * type is ignored. A later command for the same side replaces the earlier one, and the canvas
     * only shows it after updateSoftKeys.
     */
    public void addCommand (Command c) {
        switch (c.getCommandType()) {
            case Command.SCREEN:
            case Command.BACK:
            case Command.CANCEL:
                rightCommand = c;
                break;
            case Command.OK:
                leftCommand = c;
                break;
        }
    }

    /**
     * Compares by reference, so only the exact instance that was added is cleared.
     */
    public void removeCommand (Command c) {
        if (c == leftCommand) leftCommand = null;
        if (c == rightCommand) rightCommand = null;
    }

    public void setCommandListener (CommandListener listener) {
        this.commandListener = listener;
    }

    public void onKeyPressed (int keyCode) {}
    public void onKeyReleased (int keyCode) {}

    public void setTitle (String title) {
        this.title = title;
    }

    public String getTitle () {
        return title;
    }
}
