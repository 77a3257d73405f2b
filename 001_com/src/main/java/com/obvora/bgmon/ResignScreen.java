/*
 * Builds a "Resign" list of four two-line items: Cube, Gammon, Backgammon and Match, each with a
 * number on its second line. updateItems reads the cube value, the points left and the side kinds
 * from the board under the controller's gate. It then fills the numbers and sets focus outside the
 * lock. Both commands go to the controller as listener.
 */
package com.obvora.bgmon;

import com.obvora.sync.ReentrantGate;
import com.obvora.ui.ListView;
import com.obvora.ui.StringListItem;
import com.obvora.ui.screen.ScreenCanvas;
import javax.microedition.lcdui.Command;

public class ResignScreen extends ListView {
    public static final Command resignCommand = new Command("Resign", Command.OK, 1);
    public static final Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);

    private final StringListItem cubeItem;
    private final StringListItem gammonItem;
    private final StringListItem backgammonItem;
    private final StringListItem matchItem;

    private final Board board;
    private final GameController controller;

    /**
     * Each item has two lines: a fixed label, then a value that updateItems fills.
     */
    public ResignScreen(ScreenCanvas host, GameController controller) {
        super(host, controller.config, 2, true);

        this.controller = controller;
        this.board = controller.gameState;

        this.cubeItem = new StringListItem(this, 2);
        this.cubeItem.lines[0] = "Cube";
        this.gammonItem = new StringListItem(this, 2);
        this.gammonItem.lines[0] = "Gammon";
        this.backgammonItem = new StringListItem(this, 2);
        this.backgammonItem.lines[0] = "Backgammon";
        this.matchItem = new StringListItem(this, 2);
        this.matchItem.lines[0] = "Match";
        this.matchItem.setFocusable(true);

        this.setTitle("Resign");

        this.addItem(this.cubeItem);
        this.addItem(this.gammonItem);
        this.addItem(this.backgammonItem);
        this.addItem(this.matchItem);

        this.addCommand(resignCommand);
        this.addCommand(cancelCommand);
        this.setCommandListener(this.controller);
    }

    public void updateItems(int yourIndex) {
        int cubeValue;
        int matchValue;

        // Only the board reads happen under the gate; labels and focus are set afterwards from
        // local copies.
        ReentrantGate gate = controller.getLockObject();

        gate.lock();
        try {
            cubeValue = board.getCube().getValue();
            // Example: match length 7 with the other side on 3 gives 4.
            matchValue = board.getMatchLength() - board.getOtherSide().score;

            // Resigning the match is only selectable when neither side is of kind 2
            if (board.getSide(0).kind != Side.KIND_REMOTE && board.getSide(1).kind != Side.KIND_REMOTE)
                this.matchItem.setFocusable(true);
            else
                this.matchItem.setFocusable(false);
        } finally {
            gate.unlock();
        }

        // Values are the cube, double and triple, so cube 4 shows 4, 8, 12. yourIndex 1 enables
        // Cube, values below 3 enable Gammon, and Backgammon is always focusable.
        this.cubeItem.lines[1] = String.valueOf(cubeValue);
        this.cubeItem.setFocusable(yourIndex == 1);
        this.gammonItem.lines[1] = String.valueOf(cubeValue * 2);
        this.gammonItem.setFocusable(yourIndex < 3);
        this.backgammonItem.lines[1] = String.valueOf(cubeValue * 3);
        this.backgammonItem.setFocusable(true);
        this.matchItem.lines[1] = String.valueOf(matchValue);
    }

    /**
     * @return the selected item's index plus one
     */
    public int getNextIndex() {
        return this.selected + 1;
    }
}
