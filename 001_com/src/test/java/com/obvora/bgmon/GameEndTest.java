package com.obvora.bgmon;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 2: bearing off, a game won for its points, the next game, and the match won and counted. */
public class GameEndTest {
    @Test
    public void bearOffWinsTheGameThenTheMatchCountedInStatistics() throws Exception {
        Phone p = new Phone("--rms", "memory");
        Phone.seed(11);
        p.playToRoll();
        p.place(0, 24, 1, 25, 14);
        // The phone has borne off one checker, so the game is a single one worth 1 point.
        p.place(1, 20, 14, 25, 1);
        // The 1 takes the last checker off from 24.
        p.roll(1, 2);
        p.key(Phone.FIRE);
        p.key(Phone.FIRE);
        assertEquals(10, p.phase());
        assertEquals("Noname wins|1 point.", p.overlayText());
        assertEquals(1, p.board.getSide(0).score);
        assertEquals("Score: 1/3", "Score: " + p.board.getSide(0).score + "/" + p.board.getMatchLength());

        // the box closes by itself and the next game starts
        Phone.waitFor(() -> p.overlay() == null && p.phase() == 1);
        // 167 is the pip count of the starting position.
        assertEquals(167, p.board.countPips(0));

        p.playToRoll();
        // the phone has borne off none: a gammon, 2 points, the match of 3 is won
        p.place(0, 23, 1, 25, 14);
        // The phone has no checker off, so the win is a gammon worth 2, and 1 + 2 reaches the
        // length 3.
        p.place(1, 20, 15);
        p.roll(6, 5);
        p.key(Phone.FIRE);
        p.key(Phone.FIRE);
        assertEquals(11, p.phase());
        assertEquals("Noname has won|the match|3 : 0.", p.overlayText());
        // These are the counters of player mode 1, Normal.
        int[] counters = p.game.getStatsStore().getCounters(1);
        assertEquals(1, counters[5]); // Normal: one win
        assertEquals(1, counters[9]); // current streak

        p.soft(GameController.closeCommand);
        // Phase 0: no match runs.
        assertEquals(0, p.phase());
        assertEquals("Start/Menu", p.softKeys());
    }
}
