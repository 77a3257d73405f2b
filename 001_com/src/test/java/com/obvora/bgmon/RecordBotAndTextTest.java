/*
 * Checks three things that need a running phone: the bot's move choice at every level on boards
 * built by Positions.load, TextScreen.wrapText line breaking, and write/read round trips of a
 * board, the settings and the statistics. One Phone, started once for the class, supplies the
 * settings, the font and the midlet to all tests. The first test changes that phone's
 * settings.playerMode and leaves it at 2.
 */
package com.obvora.bgmon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvora.ui.BitmapFont;
import com.obvora.ui.TextScreen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules that need the phone's classes: the phone's move choice, wrapping text, the saved record. */
public class RecordBotAndTextTest {
    /**
     * Shared by all tests and built once in start(), so changes made through it carry over from
     * one test to the next.
     */
    private static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        phone = new Phone("--rms", "memory");
        phone.idle();
    }

    /**
     * Each call wraps the bytes written so far in a fresh stream, so the same buffer can be read
     * back more than once.
     */
    private static DataInputStream in(ByteArrayOutputStream bytes) {
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    @Test
    public void thePhonePlaysAFullLegalMoveAtEveryLevel() throws Exception {
        Settings settings = phone.game.getSettings();
        Bot bot = new Bot();
        // One roll per level: 6-5 for level 0, the double 3-3 for level 1 and 4-1 for level 2.
        int[][] rolls = {{6, 5}, {3, 3}, {4, 1}};
        for (int level = 0; level < 3; level++) {
            settings.playerMode = level;
            // Both sides have 15 checkers, given as (point, count) pairs, with side 1 to roll, the
            // cube centred at 1 and a match of 5; the dice given here are replaced by
            // applyDieRoll.
            Board b = Positions.load(Board.PHASE_BEFORE_ROLL, 1, 1, 1, new int[] {0, 1, 1, 2, 12, 5, 17, 3, 19, 4},
                new int[] {1, 2, 12, 4, 17, 3, 19, 5, 20, 1}, -1, 1, 5);
            b.applyDieRoll(rolls[level][0], rolls[level][1]);
            int pips = b.countPips(1);
            // The bot chooses on the copy taken here; the chosen steps are then played on b itself
            // through the same source/target calls the keys use.
            b.copyStateTo();
            SlotStack chosen = bot.chooseMove(b.getCopy(), settings);
            // A double plays four dice and any other roll two, so 3-3 must give four steps and 6-5
            // two.
            int played = rolls[level][0] == rolls[level][1] ? 4 : 2;
            assertEquals(played, chosen.count());
            Snapshot s = new Snapshot(0, 0, 0, false);
            for (int i = 0; i < chosen.count(); i++) {
                chosen.copyAt(i, s);
                // Each step is checked against the "to/die" targets listed from its source just
                // before it is played, because earlier steps change which targets are legal.
                assertTrue(Positions.moves(b, s.fromIndex).indexOf(s.toIndex + "/") >= 0);
                Positions.move(b, s.fromIndex, s.toIndex);
            }
            assertEquals(Board.PHASE_MOVE_DONE, b.getPhase());
            // The pips drop by the dice sum times played/2: 11 for 6-5, 3+3 times 4/2 = 12 for
            // 3-3, and 5 for 4-1.
            assertEquals(pips - (rolls[level][0] + rolls[level][1]) * played / 2, b.countPips(1));
        }
        // with its home board to bear off from, the phone bears off
        Board b = Positions.load(Board.PHASE_BEFORE_ROLL, 1, 1, 1, new int[] {2, 15}, new int[] {24, 1, 25, 14}, -1, 1, 5);
        b.applyDieRoll(1, 2);
        b.copyStateTo();
        Snapshot s = new Snapshot(0, 0, 0, false);
        // Only the first chosen step is checked; a target of 0 is what the test expects for
        // bearing off.
        bot.chooseMove(b.getCopy(), settings).copyAt(0, s);
        assertEquals(0, s.toIndex);
    }

    @Test
    public void wrapTextBreaksAtSpacesAndNewlinesAndKeepsALongWordWhole() {
        BitmapFont font = phone.game.config.font;
        // With the width of "aaaa bbbb", that text just fits on one line, " cc" no longer fits
        // after it, and the newline puts "dd" on a line of its own.
        int width = font.getStringWidth("aaaa bbbb");
        assertArrayEquals(new String[] {"aaaa bbbb", "cc", "dd"}, TextScreen.wrapText("aaaa bbbb cc\ndd", font, width));
        // The 18-letter word is wider than the line but stays whole on its own line rather than
        // being split.
        assertArrayEquals(new String[] {"aaaa", "aaaaaaaaaaaaaaaaaa", "b"},
            TextScreen.wrapText("aaaa aaaaaaaaaaaaaaaaaa b", font, width));
        // Empty text gives one empty line, not an empty array.
        assertArrayEquals(new String[] {""}, TextScreen.wrapText("", font, width));
    }

    @Test
    public void theSavedRecordReadsBack() throws Exception {
        // a match in the middle of a move: the board, its dice and cube, the scores and names
        Board b = Positions.load(Board.PHASE_BEFORE_ROLL, 0, 1, 1, new int[] {0, 1, 6, 14}, new int[] {3, 15}, 1, 4, 7);
        // Rolling moves the phase from before-roll to picking a checker, which the record must
        // keep (checked below).
        b.applyDieRoll(4, 2);
        // The score is changed after loading, so the check below shows that writeState saves it.
        b.getSide(1).score = 5;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        b.writeState(new DataOutputStream(bytes));
        Board read = new Board();
        read.readState(in(bytes), false);
        assertEquals(Board.PHASE_PICK_CHECKER, read.getPhase());
        assertEquals(5, read.getSide(1).score);
        assertEquals("AI", read.getSide(1).name);
        assertEquals(Side.COLOR_BLACK, read.getSide(1).color);
        assertEquals(4, read.getCube().getValue());
        assertEquals(1, read.getCube().getOwner());
        assertEquals(7, read.getMatchLength());
        assertEquals(b.countPips(0), read.countPips(0));
        // The moves listed from source -1 must match on both boards, which compares the dice and
        // the checkers together.
        assertEquals(Positions.moves(b, -1), Positions.moves(read, -1));

        // an ended match is saved as its phase alone and read as none
        b.resetForNewGame();
        b.reset();
        bytes.reset();
        b.writeState(new DataOutputStream(bytes));
        // Four bytes is one int, so nothing follows the phase.
        assertEquals(4, bytes.size());
        read.readState(in(bytes), false);
        assertEquals(Board.PHASE_IDLE, read.getPhase());

        // a damaged record is refused
        bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Phase 4, the two sides and turn 0 are followed by a point holding 16 checkers, one more
        // than a stack can hold.
        out.writeInt(4);
        new Side("Me", 0, 0).writeTo(out);
        new Side("AI", 1, 1).writeTo(out);
        out.writeInt(0);
        out.writeInt(16);
        try {
            new Board().readState(in(bytes), false);
            // Reached only if readState returns normally; an AssertionError is not an IOException,
            // so the catch below does not swallow it.
            throw new AssertionError("16 checkers on a point");
        } catch (IOException e) {
        }

        // Every field is set away from its usual value, so the check can show that it was written
        // and read back.
        Settings settings = new Settings(phone.midlet);
        settings.playerMode = 3;
        settings.color = 1;
        settings.matchPoints = 11;
        settings.endTurn = 1;
        settings.animateOn = false;
        settings.volume = 8;
        settings.vibrateOn = true;
        settings.playerName = "ann";
        settings.password = "pw";
        bytes.reset();
        settings.writeSettings(new DataOutputStream(bytes));
        Settings readSettings = new Settings(phone.midlet);
        readSettings.readSettings(in(bytes));
        // soundOn is not set here, yet it must read back as true.
        assertEquals("3 1 11 1 false true 8 true ann pw",
            readSettings.playerMode + " " + readSettings.color + " " + readSettings.matchPoints + " "
                + readSettings.endTurn + " " + readSettings.animateOn + " " + readSettings.soundOn + " "
                + readSettings.volume + " " + readSettings.vibrateOn + " " + readSettings.playerName + " "
                + readSettings.password);

        GameStats stats = new GameStats();
        stats.recordWin(2);
        stats.clearDirty();
        stats.recordLoss(2);
        stats.recordLoss(2); // one result a match
        bytes.reset();
        stats.writeStats(new DataOutputStream(bytes));
        GameStats readStats = new GameStats();
        readStats.readStats(in(bytes));
        // After one win and two losses at level 2, only the last five counters are nonzero. The
        // second recordLoss leaves no extra trace.
        assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, -1}, readStats.getCounters(2));
    }
}
