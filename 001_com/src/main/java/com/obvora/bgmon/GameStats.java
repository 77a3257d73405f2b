package com.obvora.bgmon;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Keeps track of statistics such as wins and losses.
 */
public class GameStats {
    private final int[] counters = new int[3 * 5];
    private boolean dirty = false;

    /**
     * Allows the next game result to be recorded
     */
    public void clearDirty() {
        this.dirty = false;
    }

    /**
     * Records a game win for the given player mode
     * 
     * @param level
     *            Player mode
     */
    public void recordWin(int level) {
        if (this.dirty)
            return;

        int offset = level * 5;

        this.counters[0 + offset]++;
        if (this.counters[4 + offset] >= 0)
            this.counters[4 + offset]++;
        else
            this.counters[4 + offset] = 1;

        if (this.counters[4 + offset] > this.counters[2 + offset])
            this.counters[2 + offset] = this.counters[4 + offset];

        this.dirty = true;
    }

    /**
     * Records a game loss for the given player mode
     * 
     * @param level
     *            Player mode
     */
    public void recordLoss(int level) {
        if (this.dirty)
            return;

        int offset = level * 5;

        this.counters[1 + offset]++;
        if (this.counters[4 + offset] <= 0)
            this.counters[4 + offset]--;
        else
            this.counters[4 + offset] = -1;

        if (-this.counters[4 + offset] > this.counters[3 + offset])
            this.counters[3 + offset] = -this.counters[4 + offset];

        this.dirty = true;
    }

    /**
     * @return counters of all player modes, five per mode
     */
    public int[] getCounters(int level) {
        return this.counters;
    }

    /**
     * Reset counters for the given player mode
     */
    public void clearCounters(int level) {
        int offset = 5 * level;

        for (int index = 0; index < 5; index++)
            this.counters[index + offset] = 0;
    }

    /**
     * Reads state
     */
    public void readStats(DataInputStream input) throws IOException {
        for (int index = 0; index < this.counters.length; index++)
            this.counters[index] = input.readInt();
    }

    /**
     * Writes state
     */
    public void writeStats(DataOutputStream output) throws IOException {
        for (int index = 0; index < this.counters.length; index++) {
            output.writeInt(this.counters[index]);
        }
    }
}
