/*
 * Pop-up list menu that passes choices to a GameController and can run a pending command by itself
 * after a hold time. showLayout stores the command and hold time, sizes and centres the list, and
 * puts it in a canvas slot. onShow then starts a chain of HoldTask runs on the theme timer. For
 * the first ACTION_DELAY_MS, FIRE presses and soft-key commands are ignored. The fired flag and
 * the repeatTask identity, both guarded by locking on the menu, let a key press cancel a scheduled
 * task and block repeated FIRE presses.
 */
package com.obvora.bgmon;

import com.obvora.ui.LabelItem;
import com.obvora.ui.ListView;
import com.obvora.ui.TextScreen;
import com.obvora.ui.screen.ScreenCanvas;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class OptionMenu extends ListView implements CommandListener {
    /**
     * Length of the guard period after showing, and the amount taken off holdTime before the
     * automatic run.
     */
    public static final int ACTION_DELAY_MS = 300;

    private final GameController handler;
    private boolean forwardKeys;
    private Command pendingCommand;
    /**
     * Set once the pending command is triggered by FIRE, a soft-key command or the second
     * HoldTask; it stops later FIRE presses and stops a second task from being scheduled.
     */
    private boolean fired;
    /**
     * The current timer task. A task acts only while it is still this one, so setting this field
     * to null cancels it.
     */
    private HoldTask repeatTask;
    private long holdTime;

    public OptionMenu(ScreenCanvas canvas, GameController handler, boolean forwardKeys) {
        super(canvas, handler.config, 1, false);
        this.handler = handler;
        this.forwardKeys = forwardKeys;
        pendingCommand = null;
        holdTime = 0;
        setCommandListener(this);
    }

    public void addItems(String[] items) {
        for (int i = 0; i < items.length; ++i)
            addItem(new LabelItem(this, items[i], theme.font));
    }

    public void addWrappedText(String s) {
        // Wraps to the menu width minus 7 pixels and adds one label for each resulting line.
        addItems(TextScreen.wrapText(s, theme.font, getWidth() - 7));
    }

    public void showAt(Command pendingCommand, long holdTime, int x, int y) {
        showLayout(pendingCommand, holdTime, x, y, 1);
    }

    public void showLayout(Command pendingCommand, long holdTime, int x, int y, int layout) {
        this.pendingCommand = pendingCommand;
        this.holdTime = holdTime;

        int width = getContentWidth();
        int height = getContentHeight();
        // When the content is taller than the space, the height is cut to a whole number of rows
        // plus the 2-pixel bar; e.g. 105 available with 14-pixel rows gives (103/14)*14+2 = 100.
        if (height > getAvailableHeight()) {
            int softKeyBar = 2;
            int itemHeight = getMaxItemHeight();
            height = (getAvailableHeight() - softKeyBar) / itemHeight * itemHeight + softKeyBar;
        }
        int px = (getWidth() - width) / 2 + x;
        // Centred in the available area, shifted by x and y, and moved down by the soft-key bar
        // height when there is a title.
        int py = (getAvailableHeight() - height) / 2 + y + (title == null ? 0 : ScreenCanvas.softKeyBarHeight);

        setColumnWidth(0, getColumnWidth(0));
        setRowHeight(getMaxItemHeight());
        setBounds(px, py, width, height);
        updateSelection();

        canvas.setScreenSlot(this, layout);
    }

    @Override
    public void onShow() {
        // The first task has repeat set, and this marks the guard period.
        repeatTask = new HoldTask(this, true);
        theme.timer.schedule(repeatTask, ACTION_DELAY_MS);
        fired = false;
    }

    @Override
    public void onKeyPressed(int key) {
        int gameKey = canvas.getGameAction(key);
        switch (gameKey) {
        case Canvas.FIRE:
            synchronized (this) {
                // Presses during the guard period, or after the command has fired, are dropped;
                // otherwise, nulling repeatTask cancels any automatic run.
                if (repeatTask != null && repeatTask.repeat)
                    return;
                if (fired)
                    return;
                fired = true;
                repeatTask = null;
            }
            if (pendingCommand != null) {
                handler.commandAction(pendingCommand, canvas);
            }
            break;

        case Canvas.UP:
        case Canvas.DOWN:
            super.onKeyPressed(key);
            break;

        default:
            // Keys other than FIRE, UP and DOWN go to the handler as values only when forwardKeys
            // is set.
            if (forwardKeys)
                handler.onValue(key);
        }
    }

    /**
     * Soft-key commands respect the guard period but do not check fired.
     */
    public void commandAction(Command command, Displayable d) {
        synchronized (this) {
            if (repeatTask != null && repeatTask.repeat)
                return;
            fired = true;
            repeatTask = null;
        }
        handler.commandAction(command, canvas);
    }

    static private class HoldTask extends TimerTask {
        public boolean repeat;
        private final OptionMenu menu;

        public HoldTask(OptionMenu menu, boolean repeat) {
            this.menu = menu;
            this.repeat = repeat;
        }

        public void run() {
            synchronized (menu) {
                // A task that is no longer current was cancelled by a key press or replaced, so it
                // does nothing.
                if (this != menu.repeatTask)
                    return;
                if (!repeat)
                    menu.fired = true;
                menu.repeatTask = null;
            }
            // E.g. holdTime 1000 schedules a non-repeat task 700 ms later, which then runs the
            // pending command; a holdTime from 1 to 300 runs it right after the guard period; 0 or
            // less never runs it automatically.
            long nextTime = menu.holdTime - ACTION_DELAY_MS;
            if (repeat && nextTime > 0) {
                HoldTask next = new HoldTask(menu, false);
                synchronized (menu) {
                    // A key press between the two synchronized blocks wins, and the new task is
                    // then never scheduled.
                    if (menu.fired)
                        return;
                    menu.repeatTask = next;
                }
                menu.theme.timer.schedule(next, nextTime);
            } else if (menu.pendingCommand != null && menu.holdTime > 0) {
                menu.handler.commandAction(menu.pendingCommand, menu.canvas);
            }
        }
    }
}
