package com.obvora.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import com.obvora.ui.screen.ScreenCanvas;

/**
 * A list view used for modal dialogs. Once this view is displayed, the
 * command listener specified in setCommandListener() will be notified of
 * the command action and is also responsible for unloading the view from
 * the display.
 *
 * <p>The FIRE button acts as OK_COMMAND. When an item is selected, OK is
 * passed on to the listener as the command of the selected item.<p>
 */
public class DialogScreen extends ListView implements CommandListener {
    public static final Command OK_COMMAND = new Command ("OK", Command.OK, 1);
    public static final Command CANCEL_COMMAND = new Command ("Cancel", Command.CANCEL, 1);

    private CommandListener listener;

    public DialogScreen (ScreenCanvas canvas, Theme theme) {
        super(canvas, theme, 1, true);

        addCommand (OK_COMMAND);
        addCommand (CANCEL_COMMAND);
        super.setCommandListener (this);
        this.listener = null;
    }

    public void setCommandListener (CommandListener listener) {
        this.listener = listener;
    }

    protected void handleAction (ListView.KeyRepeat repeat) {
        if (repeat.gameAction == Canvas.FIRE) {
            commandAction (OK_COMMAND, this.canvas);
            repeat.handled = true;
            repeat.repeating = false;
        } else
            super.handleAction (repeat);
    }

    public void commandAction (Command c, Displayable d) {
        // if OK pressed, use the command of the selected item
        if (c == OK_COMMAND && this.selected >= 0)
            c = ((CommandItem)getItem (this.selected)).command;

        // notify the listener
        CommandListener l = this.listener;
        if (l != null)
            l.commandAction (c, this.canvas);
    }
}
