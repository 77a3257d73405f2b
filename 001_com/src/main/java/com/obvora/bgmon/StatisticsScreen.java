/*
 * Shows win and loss statistics for one of three difficulties as a list: a game choice followed by
 * read-only label and value rows. The controller's stats store returns a flat counter array with
 * five entries per difficulty, and offset = 5 * difficulty picks the block. refresh copies those
 * values into each row's second line while holding the controller's gate. Left and right keys
 * cycle the difficulty and refresh, Reset clears the selected block, and all other commands go to
 * the controller.
 */
package com.obvora.bgmon;

import com.obvora.sync.ReentrantGate;
import com.obvora.ui.ChoiceItem;
import com.obvora.ui.ListView;
import com.obvora.ui.StringListItem;
import com.obvora.ui.screen.ScreenCanvas;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class StatisticsScreen extends ListView implements CommandListener {
    public static Command resetCommand = new Command("Reset", Command.OK, 1);
    public static Command closeCommand = new Command("Close", Command.CANCEL, 1);

    private final ChoiceItem gameChoice;
    private final StringListItem totalsItem;
    private final StringListItem winsItem;
    private final StringListItem lossesItem;
    private final StringListItem rateItem;
    private final StringListItem streaksItem;
    private final StringListItem streakWinsItem;
    private final StringListItem streakLossesItem;
    private final StringListItem currentStreakItem;

    private final GameController controller;

    /**
     * Start of the shown difficulty's block in the stats array, always 5 * difficulty, so 0, 5 or
     * 10. Within the block, +0 is wins, +1 losses, +2 streak wins, +3 streak losses and +4 the
     * signed current streak.
     */
    private int offset;
    /**
     * Index of the shown difficulty, kept in 0..2 to match the choice entries Easy, Normal and
     * Hard.
     */
    private int difficulty;

    public StatisticsScreen(ScreenCanvas host, GameController controller) {
        super(host, controller.config, 2, true);

        this.controller = controller;

        this.setTitle("Statistics");
        this.setWrap(false);

        difficulty = this.controller.getSettings().playerMode;
        // A player mode outside 0..2 falls back to 1, so offset always points at one of the three
        // blocks.
        if (difficulty != 0 && difficulty != 1
                && difficulty != 2)
            difficulty = 1;
        offset = 5 * difficulty;

        String[] difficulties = { "Easy", "Normal", "Hard" };
        this.gameChoice = new ChoiceItem(this, "Game", difficulties);
        this.gameChoice.setShowArrows(true);

        this.totalsItem = new StringListItem(this, 2);
        this.totalsItem.lines[0] = "Totals";
        this.totalsItem.lines[1] = "";
        this.totalsItem.setColors(this.theme.whiteRamp);
        this.totalsItem.setFocusable(false);

        this.winsItem = new StringListItem(this, 2);
        this.winsItem.lines[0] = "   Wins";
        this.winsItem.setColors(this.theme.whiteRamp);
        this.winsItem.setFocusable(false);

        this.lossesItem = new StringListItem(this, 2);
        this.lossesItem.lines[0] = "   Losses";
        this.lossesItem.setColors(this.theme.whiteRamp);
        this.lossesItem.setFocusable(false);

        this.rateItem = new StringListItem(this, 2);
        this.rateItem.lines[0] = "   Rate";
        this.rateItem.setColors(this.theme.whiteRamp);
        this.rateItem.setFocusable(false);

        this.streaksItem = new StringListItem(this, 2);
        this.streaksItem.lines[0] = "Streaks";
        this.streaksItem.lines[1] = "";
        this.streaksItem.setColors(this.theme.whiteRamp);
        this.streaksItem.setFocusable(false);

        this.streakWinsItem = new StringListItem(this, 2);
        this.streakWinsItem.lines[0] = "   Wins";
        this.streakWinsItem.setColors(this.theme.whiteRamp);
        this.streakWinsItem.setFocusable(false);

        this.streakLossesItem = new StringListItem(this, 2);
        this.streakLossesItem.lines[0] = "   Losses";
        this.streakLossesItem.setColors(this.theme.whiteRamp);
        this.streakLossesItem.setFocusable(false);

        this.currentStreakItem = new StringListItem(this, 2);
        this.currentStreakItem.lines[0] = "   Current   ";
        this.currentStreakItem.setColors(this.theme.whiteRamp);
        this.currentStreakItem.setFocusable(false);

        // The rows are filled before they are added, with false so that no repaint is requested
        // while the screen is still being built.
        this.refresh(false);

        this.addItem(this.gameChoice);
        this.addItem(this.totalsItem);
        this.addItem(this.winsItem);
        this.addItem(this.lossesItem);
        this.addItem(this.rateItem);
        this.addItem(this.streaksItem);
        this.addItem(this.streakWinsItem);
        this.addItem(this.streakLossesItem);
        this.addItem(this.currentStreakItem);
        this.addCommand(StatisticsScreen.closeCommand);
        this.addCommand(StatisticsScreen.resetCommand);
        this.setCommandListener(this);
    }

    private void refresh(boolean repaint) {
        ReentrantGate gate = controller.getLockObject();

        // The counters are fetched before the gate is taken. Only the writes into the row items
        // happen while the gate is held.
        int[] stats = controller.getStatsStore().getCounters(controller.getSettings().playerMode);

        gate.lock();
        try {
            this.gameChoice.selectedIndex = difficulty;
            this.winsItem.lines[1] = String.valueOf(stats[0 + offset]);
            this.lossesItem.lines[1] = String.valueOf(stats[1 + offset]);
            // Rate is wins as a percentage of wins plus losses. It shows 0% when no games have
            // been played, which avoids dividing by zero.
            int total = stats[0 + offset] + stats[1 + offset];
            if (total == 0)
                this.rateItem.lines[1] = "0%";
            else {
                int rate = stats[0 + offset] * 100 / total;
                // Rounds up only when the remainder is more than half the total. For 2 wins of 3,
                // 200/3 = 66 remainder 2, which is above 1, so the rate is 67%. For 1 win of 8, 12
                // remainder 4 is not above 4, so the rate stays 12%.
                if (stats[0 + offset] * 100 % total > total / 2)
                    rate++;
                this.rateItem.lines[1] = new StringBuffer().append(String.valueOf(rate)).append("%").toString();
            }

            this.streakWinsItem.lines[1] = String.valueOf(stats[2 + offset]);
            this.streakLossesItem.lines[1] = String.valueOf(stats[3 + offset]);

            // The current streak is signed, with positive counting wins and negative counting
            // losses, so 3 shows as 3W and -2 as 2L.
            if (stats[4 + offset] == 0)
                this.currentStreakItem.lines[1] = "0";
            else
                this.currentStreakItem.lines[1] = new StringBuffer()
                        .append(String.valueOf(Math.abs(stats[4 + offset])))
                        .append(stats[4 + offset] > 0 ? "W" : "L").toString();
        } finally {
            // Unlocking in finally releases the gate even when reading a counter throws, for
            // example when the array is shorter than offset + 5.
            gate.unlock();
        }

        if (repaint)
            this.requestRepaint();
    }

    /**
     * Reset clears the counters of the shown difficulty under the gate's exclusive lock, then
     * refreshes with a repaint. Close and any other command is passed on to the controller.
     */
    public void commandAction(Command cmd, Displayable displayable) {
        if (cmd == StatisticsScreen.resetCommand) {
            ReentrantGate gate = controller.getLockObject();
            gate.lockExclusive();
            try {
                controller.getStatsStore().clearCounters(this.difficulty);
            } finally {
                gate.unlock();
            }

            this.refresh(true);
        } else {
            controller.commandAction(cmd, displayable);
        }
    }

    /**
     * Left and right step the difficulty with wraparound, so left from Easy goes to Hard and right
     * from Hard goes to Easy. They then recompute offset and refresh. The key is marked handled
     * and repeating is cleared. Every other action falls through to the list's default handling.
     */
    protected void handleAction(ListView.KeyRepeat keyRepeat) {
        if (keyRepeat.gameAction == Canvas.LEFT) {
            this.difficulty--;
            if (this.difficulty < 0)
                this.difficulty = 2;
            this.offset = 5 * this.difficulty;

            this.refresh(true);

            keyRepeat.handled = true;
            keyRepeat.repeating = false;
        } else if (keyRepeat.gameAction == Canvas.RIGHT) {
            this.difficulty++;
            if (this.difficulty > 2)
                this.difficulty = 0;
            this.offset = 5 * this.difficulty;

            this.refresh(true);

            keyRepeat.handled = true;
            keyRepeat.repeating = false;
        } else
            super.handleAction(keyRepeat);
    }
}
