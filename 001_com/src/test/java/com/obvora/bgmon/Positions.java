package com.obvora.bgmon;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Test helper: a Board read from a saved record, as GameController loads one. */
public class Positions {
    /**
     * @param sides for side 0 then side 1, pairs of point index (as that side counts) and count
     * @param cube owner (-1 centred) and value
     */
    public static Board load(int phase, int turn, int die0, int die1, int[] side0, int[] side1, int cubeOwner,
                             int cubeValue, int matchPoints) throws IOException {
        // Stack index is the absolute point plus one, so points -1 to 26 fit in 28 stacks. Slot 0
        // of a stack holds the count and slots 1 to 15 hold the owners, so a 16th checker on one
        // point overruns the row.
        int[][] stacks = new int[28][16];
        int[][] sides = {side0, side1};
        for (int s = 0; s < 2; s++)
            for (int i = 0; i < sides[s].length; i += 2)
                for (int n = 0; n < sides[s][i + 1]; n++) {
                    int[] st = stacks[Board.toAbsolutePoint(sides[s][i], s) + 1];
                    // The count is raised first, so the owner goes into the next free slot. The
                    // first checker lands in slot 1.
                    st[++st[0]] = s;
                }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(phase);
        // The names and colours are fixed here. The tests read back "AI" and COLOR_BLACK for side
        // 1.
        new Side("Me", Side.COLOR_WHITE, 0).writeTo(out);
        new Side("AI", Side.COLOR_BLACK, 1).writeTo(out);
        out.writeInt(turn);
        for (int i = 0; i < 28; i++) {
            out.writeInt(stacks[i][0]);
            for (int n = 1; n <= stacks[i][0]; n++)
                out.writeBoolean(stacks[i][n] == 0);
        }
        out.writeInt(die0);
        out.writeInt(die1);
        out.writeInt(cubeOwner);
        out.writeInt(cubeValue);
        out.writeInt(matchPoints);
        out.writeInt(7);
        Board board = new Board();
        board.readState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), false);
        return board;
    }

    /** The targets of the moves from a point, as "to/die" (a trailing * for a hit). */
    public static String moves(Board board, int from) {
        SlotStack moves = new SlotStack(2);
        board.collectMoves(from, moves);
        Snapshot s = new Snapshot(0, 0, 0, false);
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < moves.count(); i++) {
            moves.copyAt(i, s);
            // A space goes only between entries, as in "18/6 13/1*". No moves gives an empty
            // string.
            b.append(b.length() == 0 ? "" : " ").append(s.toIndex).append('/').append(s.die).append(s.hit ? "*" : "");
        }
        return b.toString();
    }

    public static void move(Board board, int from, int to) {
        board.selectMoveSource(from);
        board.selectMoveTarget(to);
    }
}
