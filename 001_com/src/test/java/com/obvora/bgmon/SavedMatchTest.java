package com.obvora.bgmon;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Jobs 10 and 1: Exit saves the match, the options and the statistics; the next start offers the match again. */
public class SavedMatchTest {
    private static void exitAndStartAgain(Phone p) throws Exception {
        p.hostCalls.clear();
        p.menu(GameMenu.exitCommand);
        // Exit reaches the host only as the MIDlet being destroyed.
        assertEquals("[destroyed]", p.hostCalls.toString());
        p.restart();
        assertEquals("Last game has|not finished.|Continue?", p.overlayText());
        assertEquals("Yes/No", p.softKeys());
    }

    @Test
    public void continueOrResignTheUnfinishedMatch() throws Exception {
        Phone p = new Phone("--rms", "memory");
        p.menu(GameMenu.optionsCommand);
        // One step right from the default level gives Hard, read back after the restart as
        // playerMode 2.
        p.press(Phone.RIGHT); // Hard
        p.soft(OptionsScreen.SAVE_COMMAND);
        p.open();
        int[] dice = {p.board.getDice().getDie(0), p.board.getDice().getDie(1)};

        exitAndStartAgain(p);
        assertEquals(2, p.game.getSettings().playerMode);
        p.soft(GameController.yesCommand);
        assertEquals(null, p.overlay());
        assertEquals(7, p.phase());
        // The saved record brings back the dice rolled before the exit, not a fresh roll.
        assertEquals(dice[0], p.board.getDice().getDie(0));
        assertEquals(dice[1], p.board.getDice().getDie(1));
        assertEquals("Move/Menu", p.softKeys());
        p.key(Phone.FIRE);
        p.key(Phone.FIRE);
        assertEquals(167 - 6, p.board.countPips(0));

        // No asks whether to resign; its No goes on with the match
        exitAndStartAgain(p);
        p.soft(GameController.noCommand);
        assertEquals("Would you like|to resign?", p.overlayText());
        p.soft(GameController.declineCommand);
        assertEquals(null, p.overlay());
        assertEquals(7, p.phase());

        // its Yes counts a loss against the phone and clears the board
        exitAndStartAgain(p);
        p.soft(GameController.noCommand);
        p.soft(GameController.confirmCommand);
        // The board is cleared back to phase 0 with Start and Menu.
        assertEquals(0, p.phase());
        assertEquals("Start/Menu", p.softKeys());
        assertEquals(1, p.game.getStatsStore().getCounters(2)[11]); // Hard: one loss

        p.menu(GameMenu.exitCommand);
        p.restart();
        // Once the match was resigned, the next start offers nothing to continue.
        assertEquals(null, p.overlay());
        // The loss is counted once, not again at the restart.
        assertEquals(1, p.game.getStatsStore().getCounters(2)[11]);
    }
}
