/*
 * Starts a phone with records kept in memory and checks the board shown after the splash: no
 * screen on layer 0, the board view active, phase 0, Start/Menu soft keys and the two side names.
 */
package com.obvora.bgmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: the first screen of the game. */
public class StartTest {
    @Test
    public void splashThenIdleBoardWithStartAndMenu() throws Exception {
        Phone phone = new Phone("--rms", "memory");
        phone.idle();
        assertTrue(phone.canvas.getScreen(0) == null);
        assertEquals(phone.game.boardView, phone.active());
        assertEquals(0, phone.phase());
        assertEquals("Start/Menu", phone.softKeys());
        assertEquals("Noname", phone.board.getSide(0).name);
        assertEquals("AI", phone.board.getSide(1).name);
    }
}
