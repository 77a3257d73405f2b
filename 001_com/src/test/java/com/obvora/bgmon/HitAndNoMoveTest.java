package com.obvora.bgmon;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 2: hitting, entering from the bar, and a roll with no legal move. */
public class HitAndNoMoveTest {
    @Test
    public void aHitCheckerEntersFromTheBarAndAClosedBoardPassesTheTurn() throws Exception {
        Phone p = new Phone("--rms", "memory");
        Phone.seed(5);
        p.playToRoll();
        p.place(0, 10, 1, 25, 14);
        // The phone's blot on its 12 is point 13 for the player, 3 pips from the checker on 10.
        p.place(1, 12, 1, 20, 14);
        p.roll(3, 1);
        p.key(Phone.FIRE);
        assertEquals(13, p.game.boardView.getSelectedPoint()); // the larger die first: onto the blot
        p.key(Phone.FIRE);
        // Slot 26 is the phone's bar.
        IntStack phoneBar = p.board.getPointStacks().get(26);
        assertEquals(1, phoneBar.getSize());
        p.key(Phone.FIRE);
        p.key(Phone.FIRE);
        // the phone's turn: its checker on the bar enters first
        Phone.waitFor(() -> p.phase() == 4 && p.board.getTurn() == 0 && Phone.get(p.game, "pendingTask") == null);
        assertEquals(0, phoneBar.getSize());
        // 25 - 14 = 11: the player's checker is still on 14, where the 3 and the 1 took it from
        // 10.
        assertEquals(11, p.board.countPips(0));

        // the player on the bar in front of a closed board: no legal move, and the turn passes
        p.place(0, 0, 1, 25, 14);
        p.place(1, 19, 2, 20, 2, 21, 2, 22, 2, 23, 2, 24, 2, 18, 3);
        p.roll(3, 5);
        // Phase 12 shows the no-move box. It closes by itself and the phone then plays.
        assertEquals(12, p.phase());
        assertEquals("Noname has no|legal moves.", p.overlayText());
        Phone.waitFor(() -> p.overlay() == null && p.board.getTurn() == 1);
        Phone.waitFor(() -> p.phase() == 4 && p.board.getTurn() == 0 && Phone.get(p.game, "pendingTask") == null);
        // After the phone's turn the player's checker is still on the bar.
        assertEquals(1, p.board.getPointStacks().get(-1).getSize());
    }
}
