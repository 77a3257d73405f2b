package com.obvora.bgmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 2: a match against the phone, from Start through the opening roll, moves by keys and the phone's turn. */
public class MatchAgainstPhoneTest {
    @Test
    public void openingRollThenMovesByKeysThenThePhoneMoves() throws Exception {
        Phone p = new Phone("--rms", "memory");
        Phone.seed(3);
        p.soft(GameController.startCommand);
        // Phase 1: the opening roll.
        assertEquals(1, p.phase());
        assertEquals("Roll/Menu", p.softKeys());

        // a tie on the opening roll is rolled again; the higher die plays first
        boolean tie = false;
        while (true) {
            // With a 6 the player can only tie or win the opening roll. Phase 2 is a tie, phase 3
            // a decided roll, and the loop ends with the player to move (phase 7).
            p.roll(6, 1);
            if (p.phase() == 2) {
                assertEquals("Roll again.", p.overlayText().substring(1));
                tie = true;
            } else {
                assertEquals(3, p.phase());
                assertEquals("Noname plays|first.", p.overlayText());
            }
            Phone.waitFor(() -> p.overlay() == null && (p.phase() == 1 || p.phase() == 7));
            if (p.phase() == 7)
                break;
            // Phase 1 comes back only after a tie.
            assertTrue(tie);
        }
        Dice dice = p.board.getDice();
        assertEquals(6, dice.getDie(0));
        assertEquals("Move/Menu", p.softKeys());

        // pick the checker under the cursor: the cursor jumps to where the larger die takes it
        int from = p.game.boardView.getSelectedPoint();
        p.key(Phone.FIRE);
        // Phase 8: a checker is picked and the cursor stands on its target.
        assertEquals(8, p.phase());
        assertEquals("Move/Cancel", p.softKeys());
        assertEquals(from + 6, p.game.boardView.getSelectedPoint());
        // Cancel puts it back
        p.soft(GameController.cancelCommand);
        assertEquals(7, p.phase());
        assertEquals(from, p.game.boardView.getSelectedPoint());

        int pips = p.board.countPips(0);
        // The soft key picks and then moves, just as FIRE does.
        p.soft(GameController.moveCommand);
        p.soft(GameController.moveCommand);
        assertEquals(pips - 6, p.board.countPips(0));
        assertEquals(7, p.phase());
        p.key(Phone.FIRE);
        int phonePips = p.board.countPips(1);
        // Seeding, rolling two dice and seeding again makes the phone's roll after this FIRE
        // repeat a and b.
        Phone.seed(7);
        int a = Dice.rollDie(), b = Dice.rollDie();
        Phone.seed(7);
        p.key(Phone.FIRE);

        // the phone rolls and moves by itself, then it is the player's roll
        Phone.waitFor(() -> p.phase() == 4 && p.board.getTurn() == 0 && Phone.get(p.game, "pendingTask") == null);
        assertEquals(a, dice.getDie(0));
        assertEquals(b, dice.getDie(1));
        // A double is played four times: 3-3 takes 12 pips, while 6-2 takes 8.
        assertEquals(phonePips - (a + b) * (a == b ? 2 : 1), p.board.countPips(1));
        assertEquals("Roll/Menu", p.softKeys());
    }
}
