package com.obvora.bgmon;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 3: two players on one phone, both rolling and moving by the keys. */
public class TwoPlayersTest {
    @Test
    public void bothSidesRollAndMove() throws Exception {
        Phone p = new Phone("--rms", "memory");
        p.menu(GameMenu.optionsCommand);
        // Two steps right from the default give mode 3, two players, and side 1 becomes "Player".
        p.press(Phone.RIGHT);
        p.press(Phone.RIGHT);
        p.soft(OptionsScreen.SAVE_COMMAND);
        assertEquals(3, p.game.getSettings().playerMode);
        assertEquals("Player", p.board.getSide(1).name);

        p.soft(GameController.startCommand);
        p.roll(6, 1);
        // the second player rolls its opening die by the key too
        assertEquals(1, p.board.getTurn());
        assertEquals("Roll/Menu", p.softKeys());
        p.roll(4, 3);
        assertEquals("Noname plays|first.", p.overlayText());
        // Keys are pressed only after the note closes and the move phase 7 begins.
        Phone.waitFor(() -> p.overlay() == null && p.phase() == 7);
        p.key(Phone.FIRE);
        p.key(Phone.FIRE);
        p.key(Phone.FIRE);
        p.key(Phone.FIRE);
        assertEquals(167 - 6 - 3, p.board.countPips(0)); // the two opening dice

        assertEquals(4, p.phase());
        assertEquals(1, p.board.getTurn());
        assertEquals("Roll/Menu", p.softKeys());
        p.roll(5, 2);
        p.key(Phone.FIRE);
        p.key(Phone.FIRE);
        p.key(Phone.FIRE);
        p.key(Phone.FIRE);
        assertEquals(4, p.phase());
        assertEquals(0, p.board.getTurn());
        // The second player's 5 and 2 take 7 pips.
        assertEquals(167 - 7, p.board.countPips(1));
    }
}
