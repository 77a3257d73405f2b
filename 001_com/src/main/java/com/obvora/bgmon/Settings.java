/*
 * Holds the user's game options and fills the name and password from application properties. It
 * copies the options onto the board and saves or loads them as a fixed sequence of binary fields.
 * applyToGame changes the players and match length only while the board is idle, but it always
 * updates the colours.
 */
package com.obvora.bgmon;

import com.obvora.sync.ReentrantGate;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.midlet.MIDlet;

public class Settings {
    public static final int MODE_TWO_PLAYERS = 3;
    public static final int MODE_ONLINE = 4;
    public static final int KIND_HUMAN = 0;
    public static final int KIND_AI = 1;
    public static final int KIND_REMOTE = 2;
    public static final int SIDE_SECOND = 1;
    public static final int SIDE_FIRST = 0;

    /**
     * Any value other than MODE_TWO_PLAYERS or MODE_ONLINE, including this default of 1, gives an
     * AI opponent in applyToGame.
     */
    public int playerMode = 1;
    public int color = SIDE_FIRST;
    public int matchPoints = 3;
    public int endTurn = 0;

    public boolean animateOn = true;
    public boolean soundOn = true;

    public int volume = 5;
    public boolean vibrateOn = false;

    public String playerName;
    public String password;

    /**
     * A missing property becomes an empty string, so equals and writeUTF always get a non-null
     * value.
     */
    public Settings(MIDlet midlet) {
        playerName = midlet.getAppProperty("Obvora-Name");
        if (playerName == null)
            playerName = "";
        password = midlet.getAppProperty("Obvora-Pass");
        if (password == null)
            password = "";
    }

    public void applyToGame(GameController game) {
        Board board = game.gameState;
        ReentrantGate lock = game.getLockObject();
        // The exclusive lock is released in finally, so an exception while editing the board
        // cannot leave it held.
        lock.lockExclusive();
        try {
            // Outside the idle phase, names, player kinds and match length stay as they are, so a
            // running game keeps its players.
            if (board.getPhase() == Board.PHASE_IDLE) {
                // An empty stored name shows as "Noname" on the board but stays empty in the
                // settings.
                if (playerName.equals("")) {
                    board.getSide(SIDE_FIRST).name = "Noname";
                } else {
                    board.getSide(SIDE_FIRST).name = playerName;
                }
                board.getSide(SIDE_FIRST).kind = KIND_HUMAN;

                switch (playerMode) {
                case MODE_TWO_PLAYERS:
                    board.getSide(SIDE_SECOND).kind = KIND_HUMAN;
                    board.getSide(SIDE_SECOND).name = "Player";
                    break;
                case MODE_ONLINE:
                    board.getSide(SIDE_SECOND).kind = KIND_REMOTE;
                    board.getSide(SIDE_SECOND).name = "";
                    break;
                default:
                    board.getSide(SIDE_SECOND).kind = KIND_AI;
                    board.getSide(SIDE_SECOND).name = "AI";
                }
                board.setMatchLength(matchPoints);
            }
            board.getSide(SIDE_FIRST).color = color;
            // The second side gets SIDE_SECOND only when color is SIDE_FIRST, and SIDE_FIRST
            // otherwise; e.g. color 1 gives the first side 1 and the second side 0.
            board.getSide(SIDE_SECOND).color = color == SIDE_FIRST ? SIDE_SECOND : SIDE_FIRST;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Fields must be read in exactly the order writeSettings writes them. Adding or reordering a
     * field changes the stream format, so data saved earlier would be read into the wrong fields.
     */
    public void readSettings(DataInputStream dis) throws IOException {
        playerMode = dis.readInt();
        color = dis.readInt();
        matchPoints = dis.readInt();
        endTurn = dis.readInt();
        animateOn = dis.readBoolean();
        soundOn = dis.readBoolean();
        volume = dis.readInt();
        vibrateOn = dis.readBoolean();
        playerName = dis.readUTF();
        password = dis.readUTF();
    }

    public void writeSettings(DataOutputStream dos) throws IOException {
        dos.writeInt(playerMode);
        dos.writeInt(color);
        dos.writeInt(matchPoints);
        dos.writeInt(endTurn);
        dos.writeBoolean(animateOn);
        dos.writeBoolean(soundOn);
        dos.writeInt(volume);
        dos.writeBoolean(vibrateOn);
        dos.writeUTF(playerName);
        dos.writeUTF(password);
    }
}
