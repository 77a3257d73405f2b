package com.obvora.bgmon;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * Represents the game's dice and player and move state based on rolls.
 */
public class Dice {
    private final int[] dice = new int[2];
    private final int[] remaining = new int[2];
    private final int[] maxMoves = new int[2];
    private final int[] playedMoves;
    private int score;

    private static final Random random = new Random();
    private static final int MAX_RANDOM = 0x7fffffff;

    /**
     * A new player roll
     */
    public Dice() {
        // setDice does not touch playedMoves, so it can run before the array is created.
        this.setDice(Dice.rollDie(), Dice.rollDie());
        // Four entries hold the most moves one roll allows, a double.
        this.playedMoves = new int[4];
        this.score = 0;
    }

    /**
     * Plays a move of a given value
     */
    public void play(int value) {
        for (int index = 0; index < 2; index++) {
            // Uses the first die slot with this value and moves left; throws when none matches.
            if (this.remaining[index] > 0 && this.dice[index] == value) {
                this.remaining[index]--;
                this.playedMoves[this.score] = value;
                this.score++;
                return;
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * Undoes a move of a given value
     */
    public void undo(int value) {
        // Only the last played value may be undone; with no move played the index is -1 and the
        // array access throws.
        if (this.playedMoves[this.score - 1] != value) {
            throw new IllegalArgumentException();
        }
        for (int index = 1; index >= 0; index--) {
            if (this.dice[index] == value && this.remaining[index] < this.maxMoves[index]) {
                this.remaining[index]++;
                this.score--;
                return;
            }
        }
        throw new IllegalStateException();
    }

    /**
     * Is there any move left to play?
     * 
     * @return true if no move available
     */
    public boolean hasNoMovesLeft() {
        for (int index = 0; index < 2; index++) {
            if (this.remaining[index] > 0)
                return false;
        }
        return true;
    }

    /**
     * Rerolls this player's dice
     */
    public void reroll() {
        this.setDice(Dice.rollDie(), Dice.rollDie());
    }

    /**
     * Sets to use the given dice
     */
    public void setDice(int die1, int die2) {
        this.dice[0] = die1;
        this.dice[1] = die2;
        // A double gives two moves per slot, four in all; otherwise one each.
        int moves = dice[0] == dice[1] ? 2 : 1;
        this.remaining[0] = moves;
        this.maxMoves[0] = moves;
        this.remaining[1] = moves;
        this.maxMoves[1] = moves;
        this.score = 0;
    }

    /**
     * Returns a random single die roll
     * 
     * @return 1..6
     */
    public static int rollDie() {
        int value;
        // Masking keeps values non-negative; rejecting the top two leaves 2147483646 values,
        // exactly 6 * 357913941, so every face is equally likely.
        while ((value = random.nextInt() & MAX_RANDOM) >= MAX_RANDOM - 1)
            ;

        return (value % 6) + 1;
    }

    public int getDie(int index) {
        return this.dice[index];
    }

    public int getRemaining(int index) {
        return this.remaining[index];
    }

    public int getMaxMoves(int index) {
        return this.maxMoves[index];
    }

    /**
     * Copies state to another dice
     * 
     * @param dice The destination dice
     */
    public void copyTo(Dice dice) {
        for (int index = 0; index < 2; index++) {
            dice.dice[index] = this.dice[index];
            dice.remaining[index] = this.remaining[index];
            dice.maxMoves[index] = this.maxMoves[index];
        }
        dice.score = this.score;
        for (int index = 0; index < score; index++)
            dice.playedMoves[index] = this.playedMoves[index];
    }

    /**
     * Reads state
     */
    public void readState(DataInputStream input) throws IOException {
        // Only the die values are restored; setDice resets the remaining moves and played count.
        setDice(input.readInt(), input.readInt());
    }

    /**
     * Writes state
     */
    public void writeState(DataOutputStream output) throws IOException {
        // Same order as readState reads them.
        output.writeInt(this.dice[0]);
        output.writeInt(this.dice[1]);
    }
}
