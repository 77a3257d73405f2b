/*
 * Sets End turn to Manual in Options, then checks that a turn stops at phase 9 with Done/Undo. The
 * '1' key (Phone.UNDO) takes back a move mid-turn, the Undo soft key takes back the last move, and
 * Done hands the turn to the phone.
 */
package com.obvora.bgmon;

import static org.junit.Assert.assertEquals;

import com.obvora.ui.ChoiceItem;

import org.junit.Test;

/** Job 4: End turn "Manual": Done / Undo at the end of the turn, and the '1' key before it. */
public class ManualEndTurnTest {
    @Test
    public void undoByTheKeyAndByTheSoftKeyThenDone() throws Exception {
        Phone p = new Phone("--rms", "memory");
        p.menu(GameMenu.optionsCommand);
        OptionsScreen options = (OptionsScreen) p.overlay();
        // DOWN moves the focus until the fourth item, End turn, is selected; RIGHT then changes it
        // to Manual.
        while (options.getItem(Phone.selected(options)) != options.getItem(3))
            p.press(Phone.DOWN);
        p.press(Phone.RIGHT);
        assertEquals("Manual", ((ChoiceItem) options.getItem(3)).options[((ChoiceItem) options.getItem(3)).selectedIndex]);
        p.soft(OptionsScreen.SAVE_COMMAND);
        assertEquals(1, p.game.getSettings().endTurn);

        p.open();
        int sum = p.board.getDice().getDie(0) + p.board.getDice().getDie(1);
        p.key(Phone.FIRE);
        p.key(Phone.FIRE);
        // The first move uses the opening 6, so the pip count falls from 167 to 161.
        assertEquals(167 - 6, p.board.countPips(0));
        p.key(Phone.UNDO);
        assertEquals(167, p.board.countPips(0));
        assertEquals(7, p.phase());

        p.key(Phone.FIRE);
        p.key(Phone.FIRE);
        p.key(Phone.FIRE);
        p.key(Phone.FIRE);
        assertEquals(9, p.phase());
        assertEquals(167 - sum, p.board.countPips(0));
        assertEquals("Done/Undo", p.softKeys());
        p.soft(GameController.undoCommand);
        assertEquals(7, p.phase());
        assertEquals(167 - 6, p.board.countPips(0));
        p.key(Phone.FIRE);
        p.key(Phone.FIRE);
        assertEquals(9, p.phase());
        p.soft(GameController.doneCommand);
        Phone.waitFor(() -> p.board.getTurn() == 0 && Phone.get(p.game, "pendingTask") == null
            && (p.phase() == 4 || p.phase() == 9));
    }
}
