/*
 * Option menu that adds Accept (OK) and Decline (CANCEL) commands and holds a message string that
 * callers set and read; it registers itself as its own command listener, so command handling comes
 * from OptionMenu.
 */
package com.obvora.bgmon;

import com.obvora.ui.screen.ScreenCanvas;
import javax.microedition.lcdui.Command;

public class DoubleOfferScreen extends OptionMenu {
    /**
     * Static shared instances, so a listener can tell which command was pressed by comparing
     * references.
     */
    public static final Command acceptCommand = new Command("Accept", Command.OK, 1);
    public static final Command declineCommand = new Command("Decline", Command.CANCEL, 1);
    
    private String message;

    public DoubleOfferScreen(ScreenCanvas host, GameController controller) {
        super(host, controller, false);

        this.addCommand(acceptCommand);
        this.addCommand(declineCommand);

        this.setCommandListener(this);    
    }
    
    public void setMessage(String message) {
        this.message = message;
    }
    
    public String getMessage() {
        return this.message;
    }
}
