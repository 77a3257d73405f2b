package com.obvora.bgmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Job 5: the doubling cube, offered by the player and by the phone. */
public class CubeTest {
    @Test
    public void thePhonePassesATakesAndDoublesItself() throws Exception {
        Phone p = new Phone("--rms", "memory");
        // The seed fixes the phone's dice and choices.
        Phone.seed(9);
        p.playToRoll();

        // far behind, the phone passes: the game ends for the cube's value
        p.place(0, 24, 15);
        p.place(1, 3, 15);
        p.menu(GameMenu.doubleCommand);
        // Phase 10 is the end of the game. The pass scores 1, the cube's value.
        assertEquals(10, p.phase());
        assertEquals("Noname wins|1 point.", p.overlayText());
        p.soft(GameController.closeCommand);

        // even, it takes: the cube shows 2 on its side, and the player may not double again
        p.playToRoll();
        p.menu(GameMenu.doubleCommand);
        assertEquals(4, p.phase());
        assertEquals(2, p.board.getCube().getValue());
        assertEquals(1, p.board.getCube().getOwner());
        p.soft(GameController.menuCommand);
        // The taker owns the cube, so the double item is greyed for the player.
        assertFalse(((GameMenu) p.overlay()).getItem(0).isFocusable());
        p.soft(com.obvora.ui.DialogScreen.CANCEL_COMMAND);

        // far ahead, the phone redoubles: Accept gives the player the cube at 4
        p.place(0, 15, 15);
        p.place(1, 22, 15);
        p.roll(1, 2);
        p.key(Phone.FIRE);
        p.key(Phone.FIRE);
        p.key(Phone.FIRE);
        p.key(Phone.FIRE);
        // Phase 5: the phone's offer waits for the player's answer.
        Phone.waitFor(() -> p.phase() == 5 && p.overlay() != null);
        assertEquals("AI doubles|the cube to 4.|Do you accept?", p.overlayText());
        assertEquals("Accept/Resign", p.softKeys());
        p.soft(GameController.acceptCommand);
        assertEquals(4, p.board.getCube().getValue());
        assertEquals(0, p.board.getCube().getOwner());
    }
}
