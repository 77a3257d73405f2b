/*
 * Computer opponent logic: three cube checks compare pip counts and scores against fixed ratios,
 * and chooseMove runs a depth-first search that plays each legal checker move on the live board,
 * recurses, and then undoes it. Each finished position is scored by scoreSide for both sides, and
 * the move stack with the highest difference is copied into bestList. One scratch snapshot, one
 * candidate stack and one temporary list are shared across all recursion levels, so two searches
 * on one instance would interfere. The level stored by chooseMove sets the random noise that
 * scoreSide adds to every score.
 */
package com.obvora.bgmon;

import java.util.Random;

/**
 * Computer player: cube decisions and move search.
 */
public class Bot {
    private static final int DEFAULT_LEVEL = 1;
    /**
     * Indexed by point number 0..25; scoreSide multiplies checker counts by these, and entry 25 is
     * used for point 25.
     */
    private static final int[] POSITION_WEIGHTS = {
       -15,
        10, 20, 30, 40, 50, 60, 70, 78,
        86, 94, 102, 110, 119, 125, 131, 137,
        143, 149, 156, 160, 164, 168, 172, 176,
        215
    };
    /**
     * Indexed by the distances 0..24 that scoreSide tracks from the last two opposing checkers;
     * the looked-up sum is taken from 36 to scale a lone checker's weight.
     */
    private static final int[] HIT_TABLE = {
        0, 1, 0, 0, 0, 1, 0, 1, 0, 1, 1, 0, 0,
        3, 2, 3, 5, 6, 6, 16, 15, 15, 14, 12, 11
    };
    /**
     * Indexed by stack size 0..15, and added only for stacks of two or more when the free flag in
     * scoreSide is off.
     */
    private static final int[] BONUS = {
        0, 0, 20, 20, 18, 12, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    
    /**
     * Reusable buffer for moving entries from the temporary list to the candidate stack; every
     * recursion level uses it.
     */
    private final Snapshot scratch;
    /**
     * One stack for the whole search: each level pushes its moves and pops the same count, so it
     * stays balanced unless the search stops early.
     */
    private final SlotStack candidates;
    private final SlotStack tempList;
    /**
     * Returned to chooseMove's callers as-is, so its contents are replaced by the next search.
     */
    private final SlotStack bestList;
    
    private static final Random random = new Random();
    
    private int level;
    /**
     * Only compared once bestList holds a move list, so its starting value never decides anything.
     */
    private int bestScore;

    public Bot() {
        this.scratch = new Snapshot(0, 0, 0, false);
        this.candidates = new SlotStack(4);
        this.tempList = new SlotStack(2);
        this.bestList = new SlotStack(4);
    }

    /**
     * Decides whether to double.
     * 
     * @return boolean signifying decision
     */
    public boolean shouldOfferDouble(Board board) {
        int ratio;

        // Returns false when the mover's score plus the cube value already reaches the match
        // length.
        if (board.getCurrentSide().score + board.getCube().getValue() >= board.getMatchLength())
            return false;

        // Doubles outright when the opponent's score plus the cube value reaches the match length.
        if (board.getOtherSide().score + board.getCube().getValue() >= board.getMatchLength())
            return true;

        int side = board.getTurn();

        int current = board.countPips(side);
        // A side under 30 pips, mover or opponent, is never doubled.
        if (current < 30)
            return false;

        int enemy = board.countPips((side + 1) % 2);
        if (enemy < 30)
            return false;

        // Example: own 100 pips and opponent 110 give 100*93/110 = 84, which is below 87, so it
        // doubles.
        ratio = 100 * (current - 7) / enemy;
        return ratio < 87;
    }

    /**
     * Decides whether to take a cube.
     * 
     * @return boolean signifying decision
     */
    public static boolean shouldAcceptDouble(Board board) {
        if (board.getOtherSide().score + board.getCube().getValue() >= board.getMatchLength())
            return true;

        int side = board.getTurn();

        int pips = board.countPips(side);
        // Guards the division below: zero pips for the side to move means take.
        if (pips == 0)
            return true;

        // Example: 100 pips for the side to move and 90 for the other give 100*83/100 = 83, which
        // is above 80, so it takes.
        int proximity = 100 * (board.countPips((side + 1) % 2) - 7) / pips;

        return proximity > 80;
    }

    public int rateMove(Board board) {
        return 0;
    }

    /**
     * Gives suggestion for next cube strategy.
     * 
     * @return 1, 2 or 3
     */
    public static int suggestCube(Board board) {
        // count is the ceiling of the other side's remaining points over the cube value: 5
        // remaining with cube 2 gives 2 remainder 1, so 3.
        int pips = board.getMatchLength() - board.getOtherSide().score;
        int count = pips / board.getCube().getValue();
        if (pips % board.getCube().getValue() > 0)
            count++;

        if (count <= 1)
            return 1;

        int side = board.getTurn();

        int enemy = board.countPips((side + 1) % 2);
        // Avoids dividing by zero in the ratios below.
        if (enemy == 0)
            return 1;

        // Compares the figure from countPipsBetween with bound 19, less the die value, to the
        // opponent's pips; under 90 percent suggests 1.
        int ratio = 100 * (board.countPipsBetween(side, 19) - board.getDieValue()) / enemy;
        if (ratio < 90)
            return 1;

        if (count <= 2)
            return 2;
        
        // The same test with bound 7 separates 2 from 3 and is reached only when count is above 2.
        ratio = 100 * (board.countPipsBetween(side, 7) - board.getDieValue()) / enemy;
        if (ratio < 90)
            return 2;

        return 3;
    }

    /**
     * Computes a single move decision for the current player.
     * 
     * @return collection of moves suggested
     */
    public SlotStack chooseMove(Board board, Settings settings) {
        // Searches only while a checker is being picked; any other phase returns null.
        if (board.getPhase() != Board.PHASE_PICK_CHECKER)
            return null;

        // Stored for scoreSide, which adds random noise at levels 0 and 1.
        this.level = settings.playerMode;
        
        // An empty bestList is what makes the first scored position always kept.
        this.candidates.clear();
        this.bestList.clear();
        this.searchMoves(board, 0);
        
        return this.bestList;
    }
    
    /**
     * Depth-first search over the moves from the given point onward.
     * 
     * @return boolean whether we found a move to select or not
     */
    private boolean searchMoves(Board board, int pointIndex) {
        int pos0;
        int pos1;
        SlotStack stack, list;
        int count;
        int score;
        
        // Lets other threads run between the many recursive steps.
        Thread.yield();

        switch (board.getPhase()) {
            case Board.PHASE_MOVE_DONE:
            case Board.PHASE_NO_MOVE:
                // Score the reached position and keep the best move list
                int side = board.getTurn();
                // Scored from the mover's view: own evaluation minus the opponent's.
                score = this.scoreSide(board, side) - this.scoreSide(board, (side + 1) % 2);
                
                if (this.bestList.count() == 0 || score > this.bestScore) {
                    this.bestScore = score;
                    board.getMoveStack().copyTo(this.bestList);
                }
                
                // Returning false keeps the search going so other move orders can be compared.
                return false;

            case Board.PHASE_GAME_OVER:
            case Board.PHASE_MATCH_OVER:
                // A finished game stops the whole search at once with the moves that reached it.
                board.getMoveStack().copyTo(this.bestList);
                return true;

            default:
                break;
        }

        // Starting at pointIndex rather than 0 keeps deeper levels from moving checkers on earlier
        // points, which cuts repeated move orders.
        for (int index = pointIndex; index < 25; index++) {
            pos0 = board.getAbsolutePoint(index);
            list = this.tempList;
            
            // Obtain available moves from this point
            board.collectMoves(pos0, list);
            
            // Create stack of moves to move through
            count = list.count();
            // Recursive calls overwrite tempList, so all its moves go onto the candidate stack
            // before any is tried.
            for (int move = 0; move < count; move++) {
                list.copyAt(move, this.scratch);
                this.candidates.push(this.scratch);
            }

            // Loop through moves to update selections
            stack = this.candidates;            
            // Pops exactly the count pushed at this level, in reverse order of collection.
            for (int move = 0; move < count; move++) {
                stack.pop(this.scratch);
                pos1 = this.scratch.toIndex;
                
                // Try the move, search deeper, then undo it
                board.selectMoveSource(pos0);
                board.selectMoveTarget(pos1);
                // On true, the move stays played and the candidate stack keeps its entries;
                // chooseMove clears it on the next call.
                if (this.searchMoves(board, index)) {
                    return true;
                }

                // Moving from target back to source restores the board before the next candidate.
                board.selectMoveSource(pos1);
                board.selectMoveTarget(pos0);
            }
        }
        return false;
    }

    /**
     * Sums weighted checker counts for one side, scales lone checkers by the distances from the
     * last two opposing checkers, and adds noise that depends on the level.
     */
    private int scoreSide(Board board, int side) {
        int move;
        int count;
        int score;
        int free;
        boolean bool;
        IntStack stack;
        StackArray stacks;

        stacks = board.getPointStacks();

        stack = stacks.get(Board.toAbsolutePoint(26, side));
        
        int[] positions = new int[2];
        
        // Any checker on point 26 starts the first distance at 25 and turns off the free bonus.
        positions[0] = stack.getSize() > 0 ? 25 : 0;
        positions[1] = 0;
        
        stack = stacks.get(Board.toAbsolutePoint(25, side));
        
        score = stack.getSize() * POSITION_WEIGHTS[25];

        // With nothing on point 26, look for opposing checkers until all 15 are counted
        bool = (positions[0] == 0);       
        // The scan stops once 15 checkers are counted, and the first stack topped by another side
        // clears bool.
        if (bool) {
            count = stack.getSize();
            for (move = 24; move >= 0; move--) {
                if (count >= 15)
                    break;

                stack = stacks.get(Board.toAbsolutePoint(move, side));
                if (stack.getSize() != 0) {
                    if (stack.peek() != side) {
                        bool = false;
                        break;
                    }

                    count += stack.getSize();
                }
            }
        }

        // When bool holds, every own stack below adds 1.
        free = bool ? 1 : 0;

        for (move = 24; move >= 0; move--) {
            // Distances from the last two opposing checkers passed
            if (positions[0] > 0) {
                // Decremented before use, so the indices stay within 0..24; a value of 0 means no
                // opposing checker has been passed.
                positions[0]--;
                
                if (positions[1] > 0)
                    positions[1]--;
            }
            
            stack = stacks.get(Board.toAbsolutePoint(move, side));
            if (stack.getSize() != 0) {
                if (stack.peek() == side) {
                    score += free;
                
                    if (stack.getSize() == 1) {
                        // Danger if a single exists
                        int dangers = HIT_TABLE[positions[0]] + HIT_TABLE[positions[1]] / 2;
                                    
                        // Example: point 10 (weight 94) with distances whose entries are 16 and 0
                        // gives dangers 16 and adds 94*20/36 = 52.
                        score += POSITION_WEIGHTS[move] * (36 - dangers) / 36;
                    } else {
                        // Grouping in similar point zone adds to score
                        score += stack.getSize() * POSITION_WEIGHTS[move];                        
                        if (!bool)
                            score += BONUS[stack.getSize()];
                    }
                } else {
                    // Opposing checker: distances restart from here
                    positions[1] = positions[0];
                    // The nearer distance shifts to the second slot, so the last two opposing
                    // checkers are tracked.
                    positions[0] = 25;
                }
            }
        }
        
        // Random noise for levels 0 and 1
        int noise = 0;
        // nextInt can be negative, so the noise spans -79..79 at level 0 and -39..39 at level 1;
        // other levels add none.
        if (this.level == 0)
            noise = Bot.random.nextInt() % 80;
        else if (this.level == 1)
            noise = Bot.random.nextInt() % 40;
        
        return score + noise;
    }
}
