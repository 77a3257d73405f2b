/*
 * Walks the Options overlay through the emulated phone. LEFT and RIGHT change a choice, Cancel
 * drops the change, and Save writes it to the settings, which a restart reloads, while the board
 * takes the colour and name at once. Text fields are filled through their TextBox, and while a
 * match runs the items that can't change take no focus. Online with an empty field shows the
 * invalid-login box.
 */
package com.obvora.bgmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvora.ui.ChoiceItem;
import com.obvora.ui.TextFieldItem;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** Job 7: Options. */
public class OptionsTest {
    /**
     * FIRE opens the field's TextBox. The helper waits for it to be shown, sets the string and
     * sends the field's own OK command, then waits for the canvas to return so the next key
     * reaches the options.
     */
    private static void type(Phone p, TextFieldItem field, String text) throws Exception {
        p.press(Phone.FIRE);
        TextBox box = (TextBox) Phone.get(field, "textBox");
        Phone.waitFor(() -> Display.getDisplay(p.midlet).getCurrent() == box);
        box.setString(text);
        Command ok = (Command) Phone.get(field, "OK_COMMAND");
        field.commandAction(ok, box);
        Phone.waitFor(() -> Display.getDisplay(p.midlet).getCurrent() == p.canvas);
    }

    @Test
    public void changeCancelSaveAcrossRestartGreyedInAMatchAccountFieldsAndOnlineWithoutAccount() throws Exception {
        Phone p = new Phone("--rms", "memory");
        p.menu(GameMenu.optionsCommand);
        OptionsScreen options = (OptionsScreen) p.overlay();
        assertEquals("Options", options.getTitle());
        ChoiceItem game = (ChoiceItem) options.getItem(0);
        // Normal matches playerMode 1: RIGHT gives Hard, two LEFTs give Easy, and Cancel leaves 1.
        assertEquals("Normal", game.options[game.selectedIndex]);
        p.press(Phone.RIGHT);
        assertEquals("Hard", game.options[game.selectedIndex]);
        p.press(Phone.LEFT);
        p.press(Phone.LEFT);
        assertEquals("Easy", game.options[game.selectedIndex]);
        p.soft(OptionsScreen.CANCEL_COMMAND);
        assertEquals(null, p.overlay());
        assertEquals(1, p.game.getSettings().playerMode);

        // Save keeps them, also across a restart
        p.menu(GameMenu.optionsCommand);
        options = (OptionsScreen) p.overlay();
        p.press(Phone.RIGHT);
        p.press(Phone.DOWN);
        p.press(Phone.RIGHT);
        // RIGHT on the second item picks colour 1, Black, and Save gives it to side 0 on the
        // board.
        assertEquals("Black", ((ChoiceItem) options.getItem(1)).options[1]);
        p.soft(OptionsScreen.SAVE_COMMAND);
        assertEquals(2, p.game.getSettings().playerMode);
        assertEquals(1, p.board.getSide(0).color);
        p.restart();
        assertEquals(2, p.game.getSettings().playerMode);
        assertEquals(1, p.game.getSettings().color);

        // Username and Password show their values, the password as ****
        p.menu(GameMenu.optionsCommand);
        options = (OptionsScreen) p.overlay();
        while (!(options.getItem(Phone.selected(options)) instanceof TextFieldItem))
            p.press(Phone.DOWN);
        TextFieldItem user = (TextFieldItem) options.getItem(Phone.selected(options));
        assertEquals("Username", user.labels[0]);
        // A letter the font can't draw is still kept as typed. A label too long for its row ends
        // in "...".
        type(p, user, "Jos\u00e9"); // a letter the font does not draw
        assertEquals("Jos\u00e9", user.labels[1]);
        TextFieldItem longName = new TextFieldItem(options, TextFieldItem.TEXT_MODE, "Username",
            "a name far too long for the row of the options", 20, true);
        assertEquals("Username", longName.labels[0]);
        assertTrue(longName.labels[1].endsWith("..."));
        type(p, user, "ann");
        assertEquals("ann", user.labels[1]);
        p.press(Phone.DOWN);
        TextFieldItem pass = (TextFieldItem) options.getItem(Phone.selected(options));
        type(p, pass, "secret");
        assertEquals("****", pass.labels[1]);
        p.soft(OptionsScreen.SAVE_COMMAND);
        assertEquals("ann", p.game.getSettings().playerName);
        assertEquals("secret", p.game.getSettings().password);
        assertEquals("ann", p.board.getSide(0).name);

        // what can't change while a match runs is greyed
        p.soft(GameController.startCommand);
        p.menu(GameMenu.optionsCommand);
        options = (OptionsScreen) p.overlay();
        // While the match runs, the game choice and item 2 take no focus, and the focus starts on
        // item 1.
        assertFalse(options.getItem(0).isFocusable());
        assertFalse(options.getItem(2).isFocusable());
        assertFalse(user.isFocusable() && options.getItem(options.getItemCount() - 1).isFocusable());
        assertTrue(options.getItem(1).isFocusable());
        assertEquals(1, Phone.selected(options));
        p.soft(OptionsScreen.CANCEL_COMMAND);

        // "Online" without an account: the invalid-login box
        p.menu(GameMenu.resignCommand);
        // Resigning at the fourth choice, then Close, ends the match and returns to phase 0.
        while (Phone.selected((ResignScreen) p.overlay()) != 3)
            p.press(Phone.DOWN);
        p.soft(ResignScreen.resignCommand);
        p.soft(GameController.closeCommand);
        assertEquals(0, p.phase());
        p.menu(GameMenu.optionsCommand);
        options = (OptionsScreen) p.overlay();
        p.press(Phone.RIGHT);
        p.press(Phone.RIGHT);
        assertEquals("Online", ((ChoiceItem) options.getItem(0)).options[((ChoiceItem) options.getItem(0)).selectedIndex]);
        while (!(options.getItem(Phone.selected(options)) instanceof TextFieldItem))
            p.press(Phone.DOWN);
        // With Online and an empty field, Save shows the invalid-login box, and playerMode stays
        // 2.
        type(p, (TextFieldItem) options.getItem(Phone.selected(options)), "");
        p.soft(OptionsScreen.SAVE_COMMAND);
        assertEquals(Messages.INVALID_LOGIN_TEXT, p.overlayText().replace("|", " "));
        assertEquals("Close/Register", p.softKeys());
        assertEquals(2, p.game.getSettings().playerMode);
    }
}
