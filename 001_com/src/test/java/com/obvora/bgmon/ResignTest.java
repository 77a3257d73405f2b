/*
 * Opens the Resign screen from the menu and checks its four choices, that Cancel leaves the phase
 * alone, that a gammon gives the AI 2 points and that resigning the match ends it 3 : 0.
 */
package com.obvora.bgmon;

import static org.junit.Assert.assertEquals;

import com.obvora.ui.StringListItem;

import org.junit.Test;

/** Job 6: Menu → Resign… and its choices with their points. */
public class ResignTest {
    /**
     * Moves the selection down until the first line of the selected row equals choice, then
     * presses Resign; a choice that is not listed loops forever.
     */
    private static void resign(Phone p, String choice) throws Exception {
        p.menu(GameMenu.resignCommand);
        ResignScreen screen = (ResignScreen) p.overlay();
        while (!((StringListItem) screen.getItem(Phone.selected(screen))).lines[0].equals(choice))
            p.press(Phone.DOWN);
        p.soft(ResignScreen.resignCommand);
    }

    @Test
    public void aGammonEndsTheGameForTwoPointsAndTheMatchEndsTheMatch() throws Exception {
        Phone p = new Phone("--rms", "memory");
        p.playToRoll();
        p.menu(GameMenu.resignCommand);
        ResignScreen screen = (ResignScreen) p.overlay();
        String[] rows = new String[4];
        for (int i = 0; i < 4; i++)
            rows[i] = String.join(" ", ((StringListItem) screen.getItem(i)).lines);
        assertEquals("[Cube 1, Gammon 2, Backgammon 3, Match 3]", java.util.Arrays.toString(rows));
        p.soft(ResignScreen.cancelCommand);
        // Cancel returns to phase 4, the phase the game was in before the menu was opened.
        assertEquals(4, p.phase());

        resign(p, "Gammon");
        assertEquals(10, p.phase());
        assertEquals("AI wins|2 points.", p.overlayText());
        assertEquals(2, p.board.getSide(1).score);
        p.soft(GameController.closeCommand);
        // Closing the result goes to phase 1, ready for the next game of the match.
        assertEquals(1, p.phase());

        resign(p, "Match");
        assertEquals(11, p.phase());
        assertEquals("AI has won|the match|3 : 0.", p.overlayText());
        assertEquals(1, p.game.getStatsStore().getCounters(1)[6]); // Normal: one loss
    }
}
