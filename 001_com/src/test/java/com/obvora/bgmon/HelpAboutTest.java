/*
 * Drives Help and About through the emulated phone. Help must show Messages.HELP_TEXT, whose
 * '|'-joined label lines are turned back into the text's newlines and spaces; it must stay still
 * on DOWN when every line fits, and return to the board on Back. About is an overlay that Close
 * removes.
 */
package com.obvora.bgmon;

import static org.junit.Assert.assertEquals;

import com.obvora.ui.TextScreen;

import org.junit.Test;

/** Job 9: Help (the scrolling text, Back) and About. */
public class HelpAboutTest {
    @Test
    public void helpScrollsAndGoesBackAboutShowsAndCloses() throws Exception {
        Phone p = new Phone("--rms", "memory");
        p.menu(GameMenu.helpCommand);
        TextScreen help = (TextScreen) p.active();
        assertEquals(help, p.game.getHelpScreen());
        assertEquals("Help", help.getTitle());
        assertEquals(Messages.HELP_TEXT, Phone.text(help).replace("|* ", "\n* ").replace("|", " "));
        // substring(1) drops the leading '/', because the left soft key is empty.
        assertEquals("Back", p.softKeys().substring(1));
        // on the 240x320 screen the whole text fits: the arrow keys leave it where it is
        assertEquals(true, ((Integer) Phone.get(help, "visibleCount")).intValue() >= help.getItemCount());
        p.press(Phone.DOWN);
        assertEquals(0, Phone.get(help, "scrollOffset"));
        p.soft(GameController.backCommand);
        assertEquals(p.game.boardView, p.active());
        assertEquals("Start/Menu", p.softKeys());

        p.menu(GameMenu.aboutCommand);
        assertEquals("About", p.overlay().getTitle());
        assertEquals("Backgammon|||Example Games, LLC|All rights reserved.", p.overlayText());
        p.soft(GameController.closeCommand);
        assertEquals(null, p.overlay());
    }
}
