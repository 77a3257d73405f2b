package com.obvora.bgmon;

import com.obvora.sync.ReentrantGate;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.midlet.MIDlet;

public class Settings {
    public static final int MODE_FIRST = 3;
    public static final int MODE_SECOND = 4;
    public static final int KIND_HUMAN = 0;
    public static final int KIND_AI = 1;
    public static final int KIND_NONE = 2;
    public static final int SIDE_SECOND = 1;
    public static final int SIDE_FIRST = 0;

    public int playerMode = 1;
    public int activeSide = SIDE_FIRST;
    public int playerCount = 3;
    public int difficulty = 0;

    public boolean soundOn = true;
    public boolean vibrateOn = true;

    public int timeout = 5;
    public boolean fullscreen = false;

    public String playerName;
    public String password;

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
        lock.lockExclusive();
        try {
            if (board.getPhase() == Board.PHASE_IDLE) {
                if (playerName.equals("")) {
                    board.getSide(SIDE_FIRST).name = "Noname";
                } else {
                    board.getSide(SIDE_FIRST).name = playerName;
                }
                board.getSide(SIDE_FIRST).position = KIND_HUMAN;

                switch (playerMode) {
                case MODE_FIRST:
                    board.getSide(SIDE_SECOND).position = KIND_HUMAN;
                    board.getSide(SIDE_SECOND).name = "Player";
                    break;
                case MODE_SECOND:
                    board.getSide(SIDE_SECOND).position = KIND_NONE;
                    board.getSide(SIDE_SECOND).name = "";
                    break;
                default:
                    board.getSide(SIDE_SECOND).position = KIND_AI;
                    board.getSide(SIDE_SECOND).name = "AI";
                }
                board.setPips(playerCount);
            }
            board.getSide(SIDE_FIRST).color = activeSide;
            board.getSide(SIDE_SECOND).color = activeSide == SIDE_FIRST ? SIDE_SECOND : SIDE_FIRST;
        } finally {
            lock.unlock();
        }
    }

    public void readSettings(DataInputStream dis) throws IOException {
        playerMode = dis.readInt();
        activeSide = dis.readInt();
        playerCount = dis.readInt();
        difficulty = dis.readInt();
        soundOn = dis.readBoolean();
        vibrateOn = dis.readBoolean();
        timeout = dis.readInt();
        fullscreen = dis.readBoolean();
        playerName = dis.readUTF();
        password = dis.readUTF();
    }

    public void writeSettings(DataOutputStream dos) throws IOException {
        dos.writeInt(playerMode);
        dos.writeInt(activeSide);
        dos.writeInt(playerCount);
        dos.writeInt(difficulty);
        dos.writeBoolean(soundOn);
        dos.writeBoolean(vibrateOn);
        dos.writeInt(timeout);
        dos.writeBoolean(fullscreen);
        dos.writeUTF(playerName);
        dos.writeUTF(password);
    }
}
