/*
 * Checks the board rules directly on Board and Dice, without the emulator. Positions.load builds a
 * position, moves(b, point) lists what the checker on a point may play, and move(b, from, to)
 * plays a move or, as the hit test shows, takes one back. Each test calls applyDieRoll,
 * advancePhase and the cube and resign calls in the order a game makes them, and asserts the
 * phase, turn, stacks and scores after each step. The side arrays are pairs of point and count,
 * fifteen checkers a side.
 */
package com.obvora.bgmon;

import static com.obvora.bgmon.Positions.load;
import static com.obvora.bgmon.Positions.move;
import static com.obvora.bgmon.Positions.moves;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rules the jobs rest on: legal moves, the phases of a turn, the cube, resigning and scoring. */
public class BoardRulesTest {
    private static final int[] NONE = {};

    /**
     * Starts a move test just after the roll: the position is loaded in PHASE_BEFORE_ROLL with the
     * same fixed arguments each time, then the dice are applied. The board is then in
     * PHASE_PICK_CHECKER when a move exists and in PHASE_NO_MOVE when none does.
     */
    private static Board rolled(int die0, int die1, int[] side0, int[] side1) throws Exception {
        Board b = load(Board.PHASE_BEFORE_ROLL, 0, 1, 1, side0, side1, -1, 1, 5);
        b.applyDieRoll(die0, die1);
        return b;
    }

    @Test
    public void aCheckerOnTheBarEntersFirstAndNotOnABlockedPoint() throws Exception {
        // Side 0 has one checker on its bar and fourteen on point 1, so point 1 offers nothing
        // until the bar checker has entered; of 3 and 5, only the 5 enters. After it, the 3 is
        // left for point 1, which gives "4/3".
        Board b = rolled(3, 5, new int[] {0, 1, 1, 14}, new int[] {22, 2, 6, 13});
        assertEquals(Board.PHASE_PICK_CHECKER, b.getPhase());
        assertEquals("5/5", moves(b, -1));
        assertEquals("", moves(b, 1));
        move(b, -1, 5);
        assertEquals(0, b.getPointStacks().get(-1).getSize());
        assertEquals("4/3", moves(b, 1));
    }

    @Test
    public void aBlotIsHitAndGoesToItsBarAPointOfTwoIsBlocked() throws Exception {
        // Only the 3 from 10 is listed, ending on side 1's blot at 13; the 6 would land on side
        // 1's point of two. The hit pushes that checker onto stack 26 and leaves side 0 on top of
        // 13.
        Board b = rolled(3, 6, new int[] {10, 1, 25, 14}, new int[] {12, 1, 9, 2, 20, 12});
        assertEquals("13/3*", moves(b, 10));
        move(b, 10, 13);
        assertEquals(1, b.getPointStacks().get(26).getSize());
        assertEquals(0, b.getPointStacks().get(13).peek());
        assertEquals("19/6", moves(b, 13));
        // the hit is taken back with the move
        move(b, 13, 10);
        assertEquals(0, b.getPointStacks().get(26).getSize());
        assertEquals(1, b.getPointStacks().get(13).peek());
    }

    @Test
    public void bearingOffOnlyFromHomeTheRearmostCheckerWithTheLargerDie() throws Exception {
        // With 5 and 6, the 6 bears off only from 20, the rearmost point, and 22 gets nothing
        // because both dice overshoot it. Once one checker from 20 is off, the other one on 20
        // uses the 5 exactly.
        Board b = rolled(5, 6, new int[] {20, 2, 22, 1, 25, 12}, new int[] {24, 15});
        assertEquals("25/6", moves(b, 20));
        assertEquals("", moves(b, 22));
        move(b, 20, 25);
        assertEquals("25/5", moves(b, 20));

        // A checker on 10 is still outside home, so 24 may at most bear off with the 1: the test
        // strips "25/1" and expects nothing else, while 10 offers both ordinary moves, 10+2 and
        // 10+1.
        b = rolled(2, 1, new int[] {10, 1, 24, 14}, new int[] {3, 15});
        assertEquals("", moves(b, 24).replace("25/1", ""));
        assertEquals("12/2 11/1", moves(b, 10));
    }

    @Test
    public void whenOnlyOneDieCanBePlayedItIsTheLarger() throws Exception {
        // 10-16 and 10-12 are open, 18 is blocked: either die alone, never both
        Board b = rolled(6, 2, new int[] {10, 1, 25, 14}, new int[] {7, 2, 24, 13});
        // After 10 to 16, the 2 would need the blocked 18, so the board moves to PHASE_NO_MOVE.
        // advancePhase then ends the move with PHASE_MOVE_DONE; the turn does not pass straight
        // away.
        assertEquals("16/6", moves(b, 10));
        move(b, 10, 16);
        assertEquals(Board.PHASE_NO_MOVE, b.getPhase());
        b.advancePhase();
        assertEquals(Board.PHASE_MOVE_DONE, b.getPhase());
    }

    @Test
    public void theOpeningRollTiesRollsAgainAndTheHigherDieMovesFirstWithBothDice() throws Exception {
        // The opening calls give each side's die as the first value: 4 for side 0 and then 4 for
        // side 1 is a tie. After 2 and 5, side 1 goes first and plays with the dice 2 and 5.
        Board b = new Board();
        b.resetForNewGame();
        b.applyDieRoll(4, 1);
        assertEquals(1, b.getTurn());
        b.applyDieRoll(6, 4);
        assertEquals(Board.PHASE_OPENING_TIE, b.getPhase());
        b.advancePhase();
        assertEquals(Board.PHASE_OPENING_ROLL, b.getPhase());
        assertEquals(0, b.getTurn());
        b.applyDieRoll(2, 1);
        b.applyDieRoll(6, 5);
        assertEquals(Board.PHASE_OPENING_DECIDED, b.getPhase());
        assertEquals(1, b.getTurn());
        b.advancePhase();
        assertEquals(Board.PHASE_PICK_CHECKER, b.getPhase());
        assertEquals(2, b.getDice().getDie(0));
        assertEquals(5, b.getDice().getDie(1));
        move(b, 24, 22); // the second side counts from the other end
        move(b, 13, 8);
        assertEquals(Board.PHASE_MOVE_DONE, b.getPhase());
        b.advancePhase();
        assertEquals(Board.PHASE_BEFORE_ROLL, b.getPhase());
        assertEquals(0, b.getTurn());
        // After both dice are played, advancePhase gives side 0 the roll with an empty move stack.
        assertEquals(0, b.getMoveStack().count());

        // no legal move at all: the turn passes
        b = rolled(3, 5, new int[] {0, 1, 25, 14}, new int[] {19, 2, 20, 2, 21, 2, 22, 2, 23, 2, 24, 2, 18, 3});
        // Side 0's only checker is on the bar and every entry point is held, so advancePhase skips
        // PHASE_MOVE_DONE and gives side 1 the roll at once.
        assertEquals(Board.PHASE_NO_MOVE, b.getPhase());
        b.advancePhase();
        assertEquals(Board.PHASE_BEFORE_ROLL, b.getPhase());
        assertEquals(1, b.getTurn());
    }

    @Test
    public void theCubeIsOfferedTakenRedoubledByItsOwnerOnlyAndPassed() throws Exception {
        // An offer by side 0 with the cube centred (owner -1, value 1) hands the turn to side 1 to
        // answer. The take hands it back and leaves the cube at 2 with side 1, so side 0's next
        // offer is ignored.
        Board b = load(Board.PHASE_BEFORE_ROLL, 0, 1, 1, new int[] {1, 15}, new int[] {1, 15}, -1, 1, 5);
        b.offerDouble();
        assertEquals(Board.PHASE_DOUBLE_OFFERED, b.getPhase());
        assertEquals(1, b.getTurn());
        b.takeDouble();
        assertEquals(Board.PHASE_BEFORE_ROLL, b.getPhase());
        assertEquals(0, b.getTurn());
        assertEquals(2, b.getCube().getValue());
        assertEquals(1, b.getCube().getOwner());
        b.offerDouble(); // not the owner
        assertEquals(Board.PHASE_BEFORE_ROLL, b.getPhase());

        // Side 1, owning the cube at 2, redoubles; the take makes it 4 and passes it to side 0.
        b = load(Board.PHASE_BEFORE_ROLL, 1, 1, 1, new int[] {1, 15}, new int[] {1, 15}, 1, 2, 5);
        b.offerDouble();
        b.takeDouble();
        assertEquals(4, b.getCube().getValue());
        assertEquals(0, b.getCube().getOwner());

        // An offer by the owner with the cube at 64 leaves the phase unchanged.
        b = load(Board.PHASE_BEFORE_ROLL, 0, 1, 1, new int[] {1, 15}, new int[] {1, 15}, 0, 64, 5);
        b.offerDouble();
        assertEquals(Board.PHASE_BEFORE_ROLL, b.getPhase());

        // passed: the doubler scores the cube's value; one point from the match, the cube stays with it
        b = load(Board.PHASE_BEFORE_ROLL, 0, 1, 1, new int[] {1, 15}, new int[] {1, 15}, -1, 2, 5);
        // Side 0 starts on 2 and side 1 drops the cube at 2, so side 0 ends on 4 and getGamePoints
        // reports 2. The cube is then back at value 1.
        b.getSide(0).score = 2;
        b.offerDouble();
        b.dropDouble();
        assertEquals(Board.PHASE_GAME_OVER, b.getPhase());
        assertEquals(4, b.getSide(0).score);
        assertEquals(2, b.getGamePoints());
        assertEquals(0, b.getCube().getOwner());
        assertEquals(1, b.getCube().getValue());
        // A new game after the drop still plays: a 6 against a 1 decides the opening, and
        // advancePhase reaches PHASE_PICK_CHECKER.
        b.resetForNewGame();
        b.applyDieRoll(6, 1);
        b.applyDieRoll(1, 1);
        b.advancePhase();
        assertEquals(Board.PHASE_PICK_CHECKER, b.getPhase());
    }

    @Test
    public void resigningScoresTheLevelTimesTheCubeOrTheMatch() throws Exception {
        // Level 3 with the cube at 2 gives side 1 3 × 2 = 6 points and puts the cube back to 1.
        Board b = load(Board.PHASE_BEFORE_ROLL, 0, 1, 1, new int[] {1, 15}, new int[] {1, 15}, -1, 2, 9);
        b.offerResign(3);
        b.acceptResign(b.getOtherSide());
        assertEquals(6, b.getSide(1).score);
        assertEquals(Board.PHASE_GAME_OVER, b.getPhase());
        assertEquals(1, b.getCube().getValue());

        b = load(Board.PHASE_BEFORE_ROLL, 0, 1, 1, new int[] {1, 15}, new int[] {1, 15}, -1, 1, 9);
        b.getSide(1).score = 4;
        // From 4, accepting a level-4 resign ends on 9, the last argument given to load, and the
        // phase becomes PHASE_MATCH_OVER instead of PHASE_GAME_OVER.
        b.offerResign(4);
        b.acceptResign(b.getOtherSide());
        assertEquals(9, b.getSide(1).score);
        assertEquals(Board.PHASE_MATCH_OVER, b.getPhase());

        // no offer while a double waits for its answer
        b = load(Board.PHASE_BEFORE_ROLL, 0, 1, 1, new int[] {1, 15}, new int[] {1, 15}, -1, 1, 9);
        b.offerDouble();
        b.offerResign(1);
        assertEquals(false, b.hasResignOffer());
    }

    @Test
    public void dicePlayEachDieOnceDoublesTwiceAndUndoTakesBackTheLastOnly() {
        // A double allows four plays of its die and refuses a fifth. Undo only takes back the last
        // die played: after 5 then 2, undo(5) throws, but 2 then 5 restores one of each. A die
        // that was not rolled is refused.
        Dice d = new Dice();
        d.setDice(3, 3);
        for (int i = 0; i < 4; i++)
            d.play(3);
        assertEquals(true, d.hasNoMovesLeft());
        try {
            d.play(3);
            throw new AssertionError("a fifth move of a double");
        } catch (IllegalArgumentException e) {
        }
        d.setDice(2, 5);
        d.play(5);
        d.play(2);
        try {
            d.undo(5);
            throw new AssertionError("undo of a move that is not the last");
        } catch (IllegalArgumentException e) {
        }
        d.undo(2);
        d.undo(5);
        assertEquals(1, d.getRemaining(0));
        assertEquals(1, d.getRemaining(1));
        try {
            d.play(4);
            throw new AssertionError("a die that was not rolled");
        } catch (IllegalArgumentException e) {
        }
    }
}
