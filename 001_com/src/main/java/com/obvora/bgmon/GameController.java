package com.obvora.bgmon;

import com.obvora.sync.ReentrantGate;
import com.obvora.ui.DialogScreen;
import com.obvora.ui.Point;
import com.obvora.ui.TextScreen;
import com.obvora.ui.Theme;
import com.obvora.ui.screen.Screen;
import com.obvora.ui.screen.ScreenCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class GameController implements Listener, CommandListener, Runnable, DataListener {
    public static final Command menuCommand = new Command("Menu", Command.SCREEN, 1);
    public static final Command startCommand = new Command("Start", Command.OK, 1);
    public static final Command rollCommand = new Command("Roll", Command.OK, 1);
    public static final Command moveCommand = new Command("Move", Command.OK, 1);
    public static final Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
    public static final Command backCommand = new Command("Back", Command.BACK, 1);
    public static final Command closeCommand = new Command("Close", Command.OK, 1);
    public static final Command acceptCommand = new Command("Accept", Command.OK, 1);
    public static final Command resignCommand = new Command("Resign", Command.SCREEN, 1);
    public static final Command yesCommand = new Command("Yes", Command.OK, 1);
    public static final Command noCommand = new Command("No", Command.CANCEL, 1);
    public static final Command confirmCommand = new Command("Yes", Command.OK, 1);
    public static final Command declineCommand = new Command("No", Command.CANCEL, 1);
    public static final Command doneCommand = new Command("Done", Command.OK, 1);
    public static final Command undoCommand = new Command("Undo", Command.BACK, 1);
    public static final Command dismissCommand = new Command("Close", Command.OK, 1);
    public static final Command cancelConnectCommand = new Command("Cancel", Command.CANCEL, 1);
    public static final Command registerCommand = new Command("Register", Command.CANCEL, 1);
    public static final Command closeDialogCommand = new Command("Close", Command.OK, 1);
    public static final Command cancelInviteCommand = new Command("Cancel", Command.CANCEL, 1);
    public static final Command closeResultCommand = new Command("Close", Command.OK, 1);
    public static final Command acceptResignCommand = new Command("Accept", Command.OK, 1);
    public static final Command rejectResignCommand = new Command("Reject", Command.SCREEN, 1);
    public static final Command sendCommand = new Command("Send", Command.OK, 1);
    public static final Command replyCommand = new Command("Reply", Command.OK, 1);
    public static final Command closeChatCommand = new Command("Close", Command.CANCEL, 1);
    private static final int MAX_POINT_INDEX = 100;
    private static final int BAR_INDEX = 5;
    private static final String STORE_NAME = "BGmonStore";
    public final Theme config;
    public final Board gameState;
    public final BoardView boardView;
    public final ScreenCanvas display;
    public final BusyIndicator busyIndicator;
    private final ReentrantGate stateLock;
    private volatile MoveTask pendingTask;
    private Displayable mainScreen;
    private final SlotStack scratchSlots;
    private final Snapshot scratchMove;
    private final Settings settings;
    private final GameMenu menuScreen;
    private final Bot bot;
    private final SnapshotQueue animationQueue;
    private final ResignScreen resignScreen;
    private final TextScreen helpScreen;
    private volatile byte[] savedState;
    private Object[] commandQueue;
    private Point pendingKey;
    private boolean running;
    private volatile OptionsScreen optionsScreen;
    private SocketClient connection;
    private PlayerList playerList;
    private DoubleOfferScreen invitationScreen;
    private Vector messageQueue;
    private TextBox chatBox;
    private String chatRecipient;
    private int[] onlineDice;
    private SoundManager soundPlayer;
    private GameStats statsStore;

    public static String[] replaceInAll(String[] source, String oldToken, String newToken) {
        String[] result = new String[source.length];
        for (int index = 0; index < source.length; index++) {
            result[index] = replaceText(source[index], oldToken, newToken);
        }
        return result;
    }

    /** Replaces the first occurrence of oldToken only. */
    public static String replaceText(String source, String oldToken, String newToken) {
        int startIndex = source.indexOf(oldToken);
        if (startIndex < 0) {
            return source;
        }
        int endIndex = startIndex + oldToken.length();
        return new StringBuffer().append(source.substring(0, startIndex)).append(newToken).append(source.substring(endIndex)).toString();
    }

    public GameController(Theme config, ScreenCanvas display, Image boardImage, BusyIndicator busyIndicator) {
        this.optionsScreen = null;
        this.connection = null;
        this.playerList = null;
        this.invitationScreen = null;
        this.messageQueue = new Vector();
        this.chatBox = null;
        this.chatRecipient = null;
        this.config = config;
        this.gameState = new Board();
        this.display = display;
        this.stateLock = new ReentrantGate(10);
        this.boardView = new BoardView(this.display, this.gameState, this.config, boardImage, this.stateLock);
        this.boardView.setCommandListener(this);
        this.boardView.setListener(this);
        this.busyIndicator = busyIndicator;
        this.scratchSlots = new SlotStack(2);
        this.scratchMove = new Snapshot(0, 0, 0, false);
        this.settings = new Settings(this.config.midlet);
        this.menuScreen = new GameMenu(this.display, this);
        this.bot = new Bot();
        this.animationQueue = new SnapshotQueue();
        this.resignScreen = new ResignScreen(this.display, this);
        this.helpScreen = new TextScreen(this.display, this.config.symbolFont, "* To start a new match, press the 'Start' button;\n* To roll the dice, press the 'Roll' button;\n* To make a move, first use the arrow keys to move the cursor over a checker and press the 'Move' button to select it. Then go to the desired new position and press the 'Move' button again to complete your move;\n* To undo press the '1' button before the end of your turn;\n* To double, press the 'Menu' button and select 'Double';\n* To resign a game or a match, press the 'Menu' button and select 'Resign';\n* To change the options, press the 'Menu' button and select 'Options'. Use the left and right arrow keys to change the selected option. Some options can't be changed while a match is in progress.", this.config, this.config.whiteRamp);
        this.helpScreen.setTitle("Help");
        this.helpScreen.setWrap(false);
        this.helpScreen.addCommand(backCommand);
        this.helpScreen.setCommandListener(this);
        this.helpScreen.setAlpha(-16744448);
        this.onlineDice = new int[2];
        this.statsStore = new GameStats();
        this.mainScreen = this.display;
        this.commandQueue = new Object[2];
        this.pendingKey = null;
    }

    public void startGame() {
        this.savedState = null;
        loadState();
        Settings settings = getSettings();
        settings.applyToGame(this);
        this.soundPlayer = new SoundManager(this.settings);
        if (this.savedState == null) {
            this.stateLock.lockExclusive();
            try {
                this.gameState.reset();
            } finally {
                this.stateLock.unlock();
            }
        }
        this.boardView.invalidate();
        this.display.setScreen(this.boardView);
        this.display.setSoftKeysVisible(true);
        this.display.serviceRepaints();
        this.stateLock.lock();
        int phase;
        try {
            phase = this.gameState.getPhase();
        } finally {
            this.stateLock.unlock();
        }
        if (this.savedState != null && phase != Board.PHASE_IDLE) {
            askToContinueMatch();
        } else {
            refreshBoardState();
        }
        Display midletDisplay = Display.getDisplay(this.config.midlet);
        if (midletDisplay.getCurrent() != this.mainScreen) {
            midletDisplay.setCurrent(this.mainScreen);
        }
        new Thread(this).start();
        if (settings.soundOn) {
            this.soundPlayer.playStart();
        }
    }

    public void refreshView() {
        this.boardView.invalidate();
        this.boardView.requestRepaint();
        Display midletDisplay = Display.getDisplay(this.config.midlet);
        if (midletDisplay.getCurrent() != this.mainScreen) {
            midletDisplay.setCurrent(this.mainScreen);
        }
        updateCommands();
    }

    public void disconnect(boolean exiting) {
        if (this.connection != null) {
            this.connection.send(new PacketWriter(PacketWriter.TYPE_LOGOUT).toPacketBytes());
            this.connection.disconnect();
        }
        this.running = false;
        saveState();
        this.busyIndicator.stop();
        Display.getDisplay(this.config.midlet).setCurrent(null);
    }

    /** Queues the command for the worker thread; ignored while another one is pending. */
    public synchronized void commandAction(Command command, Displayable displayable) {
        if (this.commandQueue[0] == null) {
            this.commandQueue[0] = command;
            this.commandQueue[1] = displayable;
            notify();
        }
    }

    public void handleCommand(Command command, Displayable displayable) {
        if (command == closeCommand || command == StatisticsScreen.closeCommand) {
            handleCancelAction();
        } else if (command == backCommand) {
            this.stateLock.lock();
            int phase;
            try {
                phase = this.gameState.getPhase();
            } finally {
                this.stateLock.unlock();
            }
            if (phase == Board.PHASE_IDLE && this.playerList != null) {
                this.display.setScreen(this.playerList);
            } else {
                this.display.setScreen(this.boardView);
            }
        } else if (command == menuCommand || command == PlayerList.MENU_COMMAND) {
            GameMenu menuScreen = getMenuScreen();
            int mode = 1;
            this.stateLock.lock();
            int phase;
            try {
                phase = this.gameState.getPhase();
            } finally {
                this.stateLock.unlock();
            }
            if (phase == Board.PHASE_IDLE) {
                if (this.connection != null && this.playerList != null) {
                    int state;
                    synchronized (this.connection) {
                        state = this.connection.getState();
                    }
                    if (state == SocketClient.STATE_RESUMING) {
                        mode = 3;
                    } else {
                        mode = 4;
                    }
                }
            } else if (this.settings.playerMode == Settings.MODE_ONLINE) {
                mode = 3;
            } else {
                mode = 2;
            }
            menuScreen.setMode(mode);
            menuScreen.layout(0, 0);
        } else if (command == startCommand || command == rollCommand || command == moveCommand || command == doneCommand) {
            if (this.pendingTask != null) {
                return;
            }
            handleGameAction();
        } else if (command == cancelCommand) {
            if (displayable == this.chatBox) {
                Display.getDisplay(this.config.midlet).setCurrent(this.display);
                synchronized (this.messageQueue) {
                    this.chatBox = null;
                    showNextMessage();
                }
            } else {
                cancelSelection();
                refreshBoardState();
            }
        } else if (command == undoCommand) {
            undoLastMove();
        } else if (command == DialogScreen.CANCEL_COMMAND) {
            this.display.setOverlay(null);
        } else if (command == GameMenu.doubleCommand) {
            this.display.setOverlay(null);
            offerDouble();
        } else if (command == GameMenu.resignCommand) {
            showResignScreen();
        } else if (command == GameMenu.optionsCommand) {
            getOptionsScreen().layout(0, 0);
        } else if (command == GameMenu.statisticsCommand) {
            newStatisticsScreen().layout(0, 0);
        } else if (command == GameMenu.aboutCommand) {
            OptionMenu newMessageBox = newMessageBox();
            newMessageBox.addItems(Messages.ABOUT_TEXT);
            newMessageBox.setTitle("About");
            newMessageBox.showAt(closeCommand, 0, 0, 0);
        } else if (command == GameMenu.helpCommand) {
            getHelpScreen().notifyChanged();
        } else if (command == GameMenu.exitCommand) {
            disconnect(false);
            this.config.midlet.notifyDestroyed();
        } else if (command == acceptCommand) {
            this.display.setOverlay(null);
            this.stateLock.lockExclusive();
            try {
                this.gameState.takeDouble();
                this.boardView.invalidate();
            } finally {
                this.stateLock.unlock();
            }
            this.boardView.requestRepaint();
            if (this.settings.playerMode == Settings.MODE_ONLINE) {
                PacketWriter packetWriter = new PacketWriter(PacketWriter.TYPE_DOUBLE_ANSWER);
                packetWriter.writeBoolean(true);
                this.connection.send(packetWriter.toPacketBytes());
            }
            refreshBoardState();
        } else if (command == resignCommand) {
            this.display.setOverlay(null);
            this.stateLock.lockExclusive();
            try {
                this.gameState.dropDouble();
                this.boardView.invalidate();
            } finally {
                this.stateLock.unlock();
            }
            this.boardView.requestRepaint();
            if (this.settings.playerMode == Settings.MODE_ONLINE) {
                PacketWriter packetWriter = new PacketWriter(PacketWriter.TYPE_DOUBLE_ANSWER);
                packetWriter.writeBoolean(false);
                this.connection.send(packetWriter.toPacketBytes());
            }
            refreshBoardState();
        } else if (command == ResignScreen.resignCommand) {
            this.display.setOverlay(null);
            offerResign(getResignScreen().getNextIndex());
            updateCommands();
        } else if (command == ResignScreen.cancelCommand) {
            this.display.setOverlay(null);
        } else if (command == OptionsScreen.SAVE_COMMAND) {
            getSettings().applyToGame(this);
            saveState();
            this.boardView.invalidate();
            this.display.setOverlay(null);
            this.optionsScreen = null;
        } else if (command == OptionsScreen.CANCEL_COMMAND) {
            this.display.setOverlay(null);
            this.optionsScreen = null;
        } else if (command == OptionsScreen.INVALID_ACCOUNT_COMMAND) {
            OptionMenu optionMenu = new OptionMenu(this.display, this, false);
            optionMenu.addItems(TextScreen.wrapText("Username or password is invalid! To play online go to 'Options' and correct your account settings or press 'Register' to create a new FIBS account.", this.config.font, this.display.getWidth() - 40));
            optionMenu.addCommand(registerCommand);
            optionMenu.addCommand(closeDialogCommand);
            optionMenu.showLayout(null, 0, 0, 0, 0);
        } else if (command == GameMenu.messageCommand) {
            this.display.setOverlay(null);
            String recipient;
            this.stateLock.lockExclusive();
            try {
                int state;
                synchronized (this.connection) {
                    state = this.connection.getState();
                }
                if (this.gameState.getPhase() == Board.PHASE_IDLE && state != SocketClient.STATE_RESUMING) {
                    MenuEntry currentEntry = this.playerList.currentEntry();
                    if (currentEntry == null) {
                        recipient = null;
                    } else {
                        recipient = currentEntry.name;
                    }
                } else {
                    recipient = this.gameState.getSide(1).name;
                }
            } finally {
                this.stateLock.unlock();
            }
            if (recipient != null) {
                synchronized (this.messageQueue) {
                    if (this.chatBox == null) {
                        this.chatRecipient = recipient;
                        this.chatBox = new TextBox(new StringBuffer().append("To: ").append(recipient).toString(), "", 160, 0);
                        this.chatBox.addCommand(sendCommand);
                        this.chatBox.addCommand(cancelCommand);
                        this.chatBox.setCommandListener(this);
                        Display.getDisplay(this.config.midlet).setCurrent(this.chatBox);
                    }
                }
            }
        } else if (command == GameMenu.leaveCommand) {
            this.connection.send(new PacketWriter(PacketWriter.TYPE_LEAVE).toPacketBytes());
            this.busyIndicator.reset();
            this.stateLock.lockExclusive();
            try {
                this.gameState.reset();
                this.boardView.invalidate();
            } finally {
                this.stateLock.unlock();
            }
            refreshBoardState();
            synchronized (this.connection) {
                this.connection.setState(SocketClient.STATE_LOBBY);
            }
            this.playerList.notifyChanged();
        } else if (command == GameMenu.logoutCommand) {
            this.busyIndicator.reset();
            this.stateLock.lockExclusive();
            try {
                this.gameState.reset();
                this.gameState.getSide(1).name = "";
                this.boardView.invalidate();
            } finally {
                this.stateLock.unlock();
            }
            refreshBoardState();
            this.display.setOverlay(null);
            this.display.setScreen(this.boardView);
            PacketWriter packetWriter = new PacketWriter(PacketWriter.TYPE_LOGOUT);
            if (this.connection != null) {
                SocketClient socketClient = this.connection;
                this.connection = null;
                socketClient.send(packetWriter.toPacketBytes());
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
                socketClient.disconnect();
                this.playerList = null;
            }
        } else if (command == PlayerList.INVITE_COMMAND) {
            MenuEntry currentEntry = this.playerList.currentEntry();
            if (currentEntry != null && this.playerList.isReady(currentEntry.name)) {
                String name = currentEntry.name;
                PacketWriter packetWriter = new PacketWriter(PacketWriter.TYPE_INVITE);
                packetWriter.writeString(name);
                String[] text;
                if (currentEntry.savedMatch) {
                    packetWriter.writeByte((byte) 0);
                    text = Messages.RESUMING_TEXT;
                } else {
                    packetWriter.writeByte((byte) this.settings.matchPoints);
                    text = Messages.WAITING_TEXT;
                }
                this.connection.send(packetWriter.toPacketBytes());
                synchronized (this.connection) {
                    this.playerList.selectedName = currentEntry.name;
                    this.connection.setState(SocketClient.STATE_INVITING);
                }
                showInfoBox(replaceInAll(text, "\u0001", currentEntry.name), cancelInviteCommand, 0, "FIBS");
            } else {
                showInfoBox(replaceInAll(Messages.UNAVAILABLE_TEXT, "\u0001", currentEntry == null ? "User" : currentEntry.name), closeCommand, 0, "FIBS");
            }
        } else if (command == DoubleOfferScreen.acceptCommand) {
            this.display.setScreenSlot(null, 0);
            PacketWriter packetWriter = new PacketWriter(PacketWriter.TYPE_INVITE_ANSWER);
            synchronized (this.connection) {
                packetWriter.writeString(this.invitationScreen.getMessage());
            }
            packetWriter.writeBoolean(true);
            this.connection.send(packetWriter.toPacketBytes());
        } else if (command == DoubleOfferScreen.declineCommand) {
            this.display.setScreenSlot(null, 0);
            PacketWriter packetWriter = new PacketWriter(PacketWriter.TYPE_INVITE_ANSWER);
            synchronized (this.connection) {
                packetWriter.writeString(this.invitationScreen.getMessage());
            }
            packetWriter.writeBoolean(false);
            this.connection.send(packetWriter.toPacketBytes());
            getSettings().applyToGame(this);
            synchronized (this.connection) {
                this.connection.setState(SocketClient.STATE_LOBBY);
                this.invitationScreen = null;
            }
            showInviteDialog();
        } else if (command == cancelInviteCommand) {
            this.display.setOverlay(null);
            PacketWriter packetWriter = new PacketWriter(PacketWriter.TYPE_INVITE_CANCEL);
            synchronized (this.connection) {
                packetWriter.writeString(this.playerList.selectedName);
            }
            this.connection.send(packetWriter.toPacketBytes());
            synchronized (this.connection) {
                this.connection.setState(SocketClient.STATE_LOBBY);
                this.playerList.selectedName = null;
            }
            showInviteDialog();
        } else if (command == closeResultCommand) {
            this.display.setOverlay(null);
            showInviteDialog();
        } else if (command == acceptResignCommand) {
            this.display.setOverlay(null);
            this.stateLock.lockExclusive();
            try {
                this.gameState.acceptResign(this.gameState.getCurrentSide().kind == Side.KIND_REMOTE ? this.gameState.getOtherSide() : this.gameState.getCurrentSide());
                this.gameState.getMoveStack().clear();
                this.onlineDice[0] = -1;
                this.boardView.invalidate();
            } finally {
                this.stateLock.unlock();
            }
            this.boardView.requestRepaint();
            if (this.settings.playerMode == Settings.MODE_ONLINE) {
                PacketWriter packetWriter = new PacketWriter(PacketWriter.TYPE_RESIGN_ANSWER);
                packetWriter.writeBoolean(true);
                this.connection.send(packetWriter.toPacketBytes());
            }
            refreshBoardState();
        } else if (command == rejectResignCommand) {
            this.display.setOverlay(null);
            this.stateLock.lockExclusive();
            try {
                this.gameState.rejectResign();
                this.boardView.invalidate();
            } finally {
                this.stateLock.unlock();
            }
            this.boardView.requestRepaint();
            if (this.settings.playerMode == Settings.MODE_ONLINE) {
                PacketWriter packetWriter = new PacketWriter(PacketWriter.TYPE_RESIGN_ANSWER);
                packetWriter.writeBoolean(false);
                this.connection.send(packetWriter.toPacketBytes());
            }
            refreshBoardState();
        } else if (command == sendCommand) {
            PacketWriter packetWriter = new PacketWriter(PacketWriter.TYPE_CHAT);
            packetWriter.writeString(this.chatRecipient);
            packetWriter.writeString(this.chatBox.getString());
            this.connection.send(packetWriter.toPacketBytes());
            Display.getDisplay(this.config.midlet).setCurrent(this.display);
            synchronized (this.messageQueue) {
                this.chatBox = null;
                this.chatRecipient = null;
                showNextMessage();
            }
        } else if (command == replyCommand) {
            Display.getDisplay(this.config.midlet).setCurrent(this.chatBox);
            this.display.setScreenSlot(null, 0);
        } else if (command == closeChatCommand) {
            this.display.setScreenSlot(null, 0);
            synchronized (this.messageQueue) {
                this.chatBox = null;
                this.chatRecipient = null;
                showNextMessage();
            }
        } else if (command == cancelConnectCommand) {
            this.display.setOverlay(null);
            this.display.setScreen(this.boardView);
            if (this.connection != null) {
                this.connection.disconnect();
                this.connection = null;
            }
        } else if (command == registerCommand) {
            try {
                this.config.midlet.platformRequest("http://wap.backgammon.example/fibsreg/");
                disconnect(false);
                this.config.midlet.notifyDestroyed();
            } catch (ConnectionNotFoundException e) {
                OptionMenu optionMenu = new OptionMenu(this.display, this, false);
                optionMenu.addItems(TextScreen.wrapText("To create a FIBS account go to http://wap.backgammon.example/fibsreg/", this.config.font, this.display.getWidth() - 20));
                optionMenu.addCommand(dismissCommand);
                optionMenu.showLayout(null, 0, 0, 0, 0);
            }
        } else if (command == dismissCommand || command == closeDialogCommand) {
            this.stateLock.lockExclusive();
            try {
                this.gameState.reset();
            } finally {
                this.stateLock.unlock();
            }
            this.boardView.invalidate();
            refreshBoardState();
            this.display.setOverlay(null);
            this.display.setScreenSlot(null, 0);
            this.display.setScreen(this.boardView);
            if (this.connection != null) {
                this.connection.disconnect();
                this.connection = null;
            }
            this.playerList = null;
            if (command == closeDialogCommand) {
                getOptionsScreen().layout(0, 0);
            }
        } else if (command == yesCommand || command == declineCommand) {
            this.display.setOverlay(null);
            refreshBoardState();
        } else if (command == noCommand) {
            OptionMenu optionMenu = new OptionMenu(this.display, this, false);
            optionMenu.addItems(Messages.RESIGN_TEXT);
            optionMenu.addCommand(confirmCommand);
            optionMenu.addCommand(declineCommand);
            optionMenu.showAt(null, 0, 0, 0);
        } else if (command == confirmCommand) {
            this.stateLock.lockExclusive();
            try {
                this.gameState.reset();
                if (this.gameState.getSide(1).kind == Side.KIND_AI) {
                    this.statsStore.recordLoss(this.settings.playerMode);
                }
            } finally {
                this.stateLock.unlock();
            }
            captureState();
            this.boardView.invalidate();
            this.display.setOverlay(null);
            refreshBoardState();
        }
    }

    public synchronized void onValue(int keyCode) {
        if (this.pendingKey == null) {
            this.pendingKey = new Point(keyCode, this.display.getGameAction(keyCode));
            notify();
        }
    }

    public void handleKeyAction(int keyCode, int gameAction) {
        if (this.pendingTask != null) {
            return;
        }
        this.stateLock.lock();
        try {
            if (this.gameState.getCurrentSide().kind != Side.KIND_HUMAN) {
                return;
            }
            if (this.gameState.hasResignOffer()) {
                return;
            }
        } finally {
            this.stateLock.unlock();
        }
        switch (gameAction) {
            case 1:
                moveCursorLeft();
                return;
            case 2:
                moveCursorUp();
                return;
            case 5:
                moveCursorDown();
                return;
            case 6:
                moveCursorRight();
                return;
            case 8:
                handleGameAction();
                return;
            default:
                switch (keyCode) {
                    case 49:
                        undoLastMove();
                        break;
                    default:
                        break;
                }
                return;
        }
    }

    private void updateCommands() {
        int state = -1;
        int phase;
        Side currentSide;
        boolean hasResignOffer;
        this.stateLock.lock();
        try {
            phase = this.gameState.getPhase();
            currentSide = this.gameState.getCurrentSide();
            hasResignOffer = this.gameState.hasResignOffer();
            if (this.connection != null) {
                synchronized (this.connection) {
                    state = this.connection.getState();
                }
            }
        } finally {
            this.stateLock.unlock();
        }
        if (phase == Board.PHASE_IDLE && state != SocketClient.STATE_RESUMING) {
            this.boardView.removeCommand(cancelCommand);
            this.boardView.removeCommand(rollCommand);
            this.boardView.removeCommand(moveCommand);
            this.boardView.removeCommand(doneCommand);
            this.boardView.removeCommand(undoCommand);
            this.boardView.addCommand(startCommand);
            this.boardView.addCommand(menuCommand);
        } else if (currentSide.kind == Side.KIND_HUMAN && phase != Board.PHASE_NO_MOVE && !hasResignOffer && state != SocketClient.STATE_AWAITING_OPENING_ROLL && state != SocketClient.STATE_RESUMING) {
            if (phase == Board.PHASE_OPENING_ROLL || phase == Board.PHASE_BEFORE_ROLL) {
                this.boardView.removeCommand(cancelCommand);
                this.boardView.removeCommand(startCommand);
                this.boardView.removeCommand(moveCommand);
                this.boardView.removeCommand(doneCommand);
                this.boardView.removeCommand(undoCommand);
                this.boardView.addCommand(rollCommand);
                this.boardView.addCommand(menuCommand);
            } else if (phase != Board.PHASE_PICK_CHECKER) {
                if (phase == Board.PHASE_PICK_TARGET) {
                    this.boardView.removeCommand(menuCommand);
                    this.boardView.removeCommand(startCommand);
                    this.boardView.removeCommand(rollCommand);
                    this.boardView.removeCommand(doneCommand);
                    this.boardView.removeCommand(undoCommand);
                    this.boardView.addCommand(moveCommand);
                    this.boardView.addCommand(cancelCommand);
                } else if (phase == Board.PHASE_MOVE_DONE) {
                    this.boardView.removeCommand(cancelCommand);
                    this.boardView.removeCommand(startCommand);
                    this.boardView.removeCommand(rollCommand);
                    this.boardView.removeCommand(moveCommand);
                    if (this.settings.endTurn == 1) {
                        this.boardView.removeCommand(menuCommand);
                        this.boardView.addCommand(doneCommand);
                        this.boardView.addCommand(undoCommand);
                    } else {
                        this.boardView.removeCommand(doneCommand);
                        this.boardView.removeCommand(undoCommand);
                        this.boardView.addCommand(menuCommand);
                    }
                }
            } else {
                this.boardView.removeCommand(cancelCommand);
                this.boardView.removeCommand(startCommand);
                this.boardView.removeCommand(rollCommand);
                this.boardView.removeCommand(doneCommand);
                this.boardView.removeCommand(undoCommand);
                this.boardView.addCommand(moveCommand);
                this.boardView.addCommand(menuCommand);
            }
        } else {
            this.boardView.removeCommand(cancelCommand);
            this.boardView.removeCommand(startCommand);
            this.boardView.removeCommand(rollCommand);
            this.boardView.removeCommand(moveCommand);
            this.boardView.removeCommand(doneCommand);
            this.boardView.removeCommand(undoCommand);
            this.boardView.addCommand(menuCommand);
        }
        this.boardView.canvas.updateSoftKeys();
    }

    private int findLegalPoint(int start, int end, int step) {
        this.stateLock.lock();
        try {
            for (int i = start; i != end; i += step) {
                int absolutePoint = this.gameState.getAbsolutePoint(i);
                this.gameState.collectMoves(absolutePoint, this.scratchSlots);
                if (this.scratchSlots.count() > 0) {
                    return absolutePoint;
                }
            }
            return 100;
        } finally {
            this.stateLock.unlock();
        }
    }

    private int findBestPoint() {
        int best = MAX_POINT_INDEX;
        this.stateLock.lock();
        try {
            for (int i = 0; i < 25; i++) {
                int absolutePoint = this.gameState.getAbsolutePoint(i);
                this.gameState.collectMoves(absolutePoint, this.scratchSlots);
                if (this.scratchSlots.count() > 0) {
                    if (i < 19) {
                        return absolutePoint;
                    }
                    for (int j = 0; j < this.scratchSlots.count(); j++) {
                        this.scratchSlots.copyAt(j, this.scratchMove);
                        if (this.scratchMove.toIndex == this.gameState.getAbsolutePoint(25)) {
                            return absolutePoint;
                        }
                    }
                    if (best == MAX_POINT_INDEX) {
                        best = absolutePoint;
                    }
                }
            }
            return best;
        } finally {
            this.stateLock.unlock();
        }
    }

    private int findTargetPoint(int start, int end, int step) {
        this.stateLock.lock();
        try {
            int phase = this.gameState.getPhase();
            if (phase == Board.PHASE_PICK_CHECKER) {
                for (int i = start; i != end; i += step) {
                    int logicalIndex = this.boardView.toLogicalIndex(i);
                    this.gameState.collectMoves(logicalIndex, this.scratchSlots);
                    if (this.scratchSlots.count() > 0) {
                        return logicalIndex;
                    }
                    SlotStack moveStack = this.gameState.getMoveStack();
                    if (moveStack.count() > 0) {
                        moveStack.peek(this.scratchMove);
                        if (this.scratchMove.toIndex == logicalIndex) {
                            return logicalIndex;
                        }
                    }
                }
                return 100;
            }
            if (phase == Board.PHASE_PICK_TARGET) {
                SlotStack candidates = this.gameState.getCandidates();
                SlotStack moveStack = this.gameState.getMoveStack();
                for (int i = start; i != end; i += step) {
                    int logicalIndex = this.boardView.toLogicalIndex(i);
                    if (logicalIndex == this.gameState.getLastMoveTarget()) {
                        return logicalIndex;
                    }
                    for (int j = 0; j < candidates.count(); j++) {
                        candidates.copyAt(j, this.scratchMove);
                        if (this.scratchMove.toIndex == logicalIndex) {
                            return logicalIndex;
                        }
                    }
                    if (moveStack.count() > 0) {
                        moveStack.peek(this.scratchMove);
                        if (this.scratchMove.fromIndex == logicalIndex && this.scratchMove.toIndex == this.gameState.getLastMoveTarget()) {
                            return logicalIndex;
                        }
                    }
                }
            }
            return 100;
        } finally {
            this.stateLock.unlock();
        }
    }

    private void moveCursorUp() {
        int toDisplayIndex = this.boardView.toDisplayIndex(this.boardView.getSelectedPoint());
        int step = toDisplayIndex > 12 ? -1 : 1;
        int target = findTargetPoint(toDisplayIndex + step, toDisplayIndex > 12 ? 12 : 13, step);
        if (target != MAX_POINT_INDEX) {
            this.boardView.selectPoint(target);
            this.boardView.requestRepaint();
        }
    }

    private void moveCursorDown() {
        int toDisplayIndex = this.boardView.toDisplayIndex(this.boardView.getSelectedPoint());
        int step = toDisplayIndex > 12 ? 1 : -1;
        int target = findTargetPoint(toDisplayIndex + step, toDisplayIndex > 12 ? 27 : -2, step);
        if (target != MAX_POINT_INDEX) {
            this.boardView.selectPoint(target);
            this.boardView.requestRepaint();
        }
    }

    private void moveCursorLeft() {
        int toDisplayIndex = this.boardView.toDisplayIndex(this.boardView.getSelectedPoint());
        if (toDisplayIndex >= 13) {
            int mirrored = 25 - toDisplayIndex;
            int target = findTargetPoint(mirrored, 13, 1);
            int secondTarget = findTargetPoint(mirrored, -2, -1);
            if (target != MAX_POINT_INDEX && (secondTarget == MAX_POINT_INDEX || this.boardView.toDisplayIndex(target) - mirrored <= mirrored - this.boardView.toDisplayIndex(secondTarget))) {
                this.boardView.selectPoint(target);
                this.boardView.requestRepaint();
            } else if (secondTarget != MAX_POINT_INDEX) {
                this.boardView.selectPoint(secondTarget);
                this.boardView.requestRepaint();
            }
        }
    }

    private void moveCursorRight() {
        int toDisplayIndex = this.boardView.toDisplayIndex(this.boardView.getSelectedPoint());
        if (toDisplayIndex <= 12) {
            int mirrored = 25 - toDisplayIndex;
            int target = findTargetPoint(mirrored, 27, 1);
            int secondTarget = findTargetPoint(mirrored, 12, -1);
            if (target != MAX_POINT_INDEX && (secondTarget == MAX_POINT_INDEX || this.boardView.toDisplayIndex(target) - mirrored <= mirrored - this.boardView.toDisplayIndex(secondTarget))) {
                this.boardView.selectPoint(target);
                this.boardView.requestRepaint();
            } else if (secondTarget != MAX_POINT_INDEX) {
                this.boardView.selectPoint(secondTarget);
                this.boardView.requestRepaint();
            }
        }
    }

    private void handleGameAction() {
        int phase;
        this.stateLock.lock();
        try {
            phase = this.gameState.getPhase();
        } finally {
            this.stateLock.unlock();
        }
        switch (phase) {
            case Board.PHASE_IDLE:
                if (this.settings.playerMode == Settings.MODE_ONLINE) {
                    if (this.connection == null) {
                        connectOnline();
                    }
                    break;
                }
                startNewGame();
                break;
            case Board.PHASE_OPENING_ROLL:
                if (this.settings.playerMode == Settings.MODE_ONLINE) {
                    boolean haveDice = false;
                    boolean waiting = false;
                    this.stateLock.lock();
                    try {
                        if (this.onlineDice[0] > 0) {
                            haveDice = true;
                        } else {
                            synchronized (this.connection) {
                                if (this.connection.getState() != SocketClient.STATE_AWAITING_OPENING_ROLL) {
                                    this.connection.setState(SocketClient.STATE_AWAITING_OPENING_ROLL);
                                    this.boardView.setOverlay(this.busyIndicator);
                                    this.busyIndicator.show(this.boardView);
                                    waiting = true;
                                }
                            }
                        }
                    } finally {
                        this.stateLock.unlock();
                    }
                    if (waiting) {
                        updateCommands();
                    }
                    if (haveDice) {
                        rollDice();
                    }
                    break;
                }
                rollDice();
                break;
            case Board.PHASE_BEFORE_ROLL:
                if (this.settings.playerMode == Settings.MODE_ONLINE) {
                    boolean haveDice = false;
                    boolean waiting = false;
                    this.stateLock.lock();
                    try {
                        if (this.onlineDice[0] > 0) {
                            haveDice = true;
                        } else {
                            synchronized (this.connection) {
                                this.connection.send(new PacketWriter(PacketWriter.TYPE_ROLL).toPacketBytes());
                                if (this.connection.getState() != SocketClient.STATE_AWAITING_DICE) {
                                    this.connection.setState(SocketClient.STATE_AWAITING_DICE);
                                    this.boardView.setOverlay(this.busyIndicator);
                                    this.busyIndicator.show(this.boardView);
                                    waiting = true;
                                }
                            }
                        }
                    } finally {
                        this.stateLock.unlock();
                    }
                    if (waiting) {
                        updateCommands();
                    }
                    if (haveDice) {
                        rollDice();
                    }
                    break;
                }
                rollDice();
                break;
            case Board.PHASE_PICK_CHECKER:
                selectPiece();
                break;
            case Board.PHASE_PICK_TARGET:
                placeChecker();
                refreshBoardState();
                break;
            case Board.PHASE_MOVE_DONE: {
                int turn;
                this.stateLock.lock();
                try {
                    turn = this.gameState.getTurn();
                } finally {
                    this.stateLock.unlock();
                }
                if (this.settings.playerMode == Settings.MODE_ONLINE) {
                    sendBoardPoints(turn, false);
                }
                this.stateLock.lockExclusive();
                try {
                    this.gameState.advancePhase();
                    this.boardView.invalidate();
                } finally {
                    this.stateLock.unlock();
                }
                this.boardView.requestRepaint();
                refreshBoardState();
                break;
            }
            default:
                break;
        }
    }

    private void startNewGame() {
        Side currentSide;
        this.stateLock.lockExclusive();
        try {
            this.gameState.resetForNewGame();
            this.boardView.invalidate();
            this.statsStore.clearDirty();
            currentSide = this.gameState.getCurrentSide();
        } finally {
            this.stateLock.unlock();
        }
        updateCommands();
        captureState();
        if (currentSide.kind == Side.KIND_AI) {
            rollDice();
        }
    }

    private void rollDice() {
        int die0;
        int die1;
        if (this.settings.playerMode == Settings.MODE_ONLINE) {
            this.stateLock.lockExclusive();
            try {
                die0 = this.onlineDice[0];
                die1 = this.onlineDice[1];
                this.onlineDice[0] = -1;
            } finally {
                this.stateLock.unlock();
            }
        } else {
            die0 = Dice.rollDie();
            die1 = Dice.rollDie();
        }
        applyRoll(die0, die1);
    }

    private void applyRoll(int first, int second) {
        int phase;
        this.stateLock.lockExclusive();
        try {
            this.gameState.applyDieRoll(first, second);
            phase = this.gameState.getPhase();
            if (phase == Board.PHASE_PICK_CHECKER) {
                this.boardView.selectPoint(findBestPoint());
            }
            this.boardView.invalidate();
        } finally {
            this.stateLock.unlock();
        }
        this.boardView.requestRepaint();
        if (this.settings.soundOn) {
            if (phase != Board.PHASE_OPENING_ROLL) {
                this.soundPlayer.playRoll();
            }
            if (phase == Board.PHASE_PICK_CHECKER || phase == Board.PHASE_NO_MOVE) {
                try {
                    Thread.sleep(450);
                } catch (InterruptedException e) {
                }
            }
        }
        refreshBoardState();
        captureState();
    }

    private void selectPiece() {
        int selectedPoint = this.boardView.getSelectedPoint();
        this.stateLock.lockExclusive();
        try {
            this.gameState.selectMoveSource(selectedPoint);
        } finally {
            this.stateLock.unlock();
        }
        this.boardView.startBlink();
        updateCommands();
        this.stateLock.lock();
        try {
            SlotStack candidates = this.gameState.getCandidates();
            int count = candidates.count();
            if (count > 0) {
                candidates.copyAt(0, this.scratchMove);
                int target = this.scratchMove.toIndex;
                int die = this.scratchMove.die;
                if (count == 2) {
                    candidates.copyAt(1, this.scratchMove);
                    if (this.scratchMove.die > die) {
                        target = this.scratchMove.toIndex;
                    }
                }
                this.boardView.selectPoint(target);
            } else {
                SlotStack moveStack = this.gameState.getMoveStack();
                if (moveStack.count() > 0) {
                    moveStack.peek(this.scratchMove);
                    if (this.scratchMove.toIndex == this.gameState.getLastMoveTarget()) {
                        this.boardView.selectPoint(this.scratchMove.fromIndex);
                    }
                }
            }
        } finally {
            this.stateLock.unlock();
        }
        this.boardView.requestRepaint();
    }

    private void placeChecker() {
        int lastMoveTarget;
        this.stateLock.lock();
        try {
            if (this.gameState.getPhase() != Board.PHASE_PICK_TARGET) {
                return;
            }
            lastMoveTarget = this.gameState.getLastMoveTarget();
        } finally {
            this.stateLock.unlock();
        }
        int selectedPoint = this.boardView.getSelectedPoint();
        if (lastMoveTarget == selectedPoint) {
            this.boardView.stopBlink();
        } else if (this.settings.animateOn) {
            this.boardView.animateMove(selectedPoint);
        }
        int phase;
        boolean hit;
        this.stateLock.lockExclusive();
        try {
            int size = this.gameState.getPointStacks().get(selectedPoint).getSize();
            this.gameState.selectMoveTarget(selectedPoint);
            phase = this.gameState.getPhase();
            this.boardView.invalidate();
            hit = size == this.gameState.getPointStacks().get(selectedPoint).getSize();
        } finally {
            this.stateLock.unlock();
        }
        if (this.settings.soundOn) {
            if (hit) {
                this.soundPlayer.playHit();
            } else {
                this.soundPlayer.playPut();
            }
            if (!this.settings.animateOn) {
                this.boardView.requestRepaint();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
            }
        }
        if (phase == Board.PHASE_PICK_CHECKER) {
            this.stateLock.lock();
            try {
                this.gameState.collectMoves(selectedPoint, this.scratchSlots);
            } finally {
                this.stateLock.unlock();
            }
            if (this.scratchSlots.count() == 0) {
                int point;
                this.stateLock.lock();
                try {
                    point = findLegalPoint(this.gameState.getPointIndex(selectedPoint) - 1, -1, -1);
                    if (point == MAX_POINT_INDEX) {
                        point = findLegalPoint(this.gameState.getPointIndex(selectedPoint) + 1, 25, 1);
                    }
                } finally {
                    this.stateLock.unlock();
                }
                this.boardView.selectPoint(point);
            } else {
                this.boardView.selectPoint(selectedPoint);
            }
        } else {
            this.boardView.selectPoint(selectedPoint);
        }
        this.boardView.requestRepaint();
    }

    private void cancelSelection() {
        this.stateLock.lock();
        try {
            if (this.gameState.getPhase() != Board.PHASE_PICK_TARGET) {
                return;
            }
            int lastMoveTarget = this.gameState.getLastMoveTarget();
            this.boardView.selectPoint(lastMoveTarget);
        } finally {
            this.stateLock.unlock();
        }
        this.boardView.requestRepaint();
        placeChecker();
        refreshBoardState();
    }

    private void undoLastMove() {
        int phase;
        this.stateLock.lock();
        try {
            phase = this.gameState.getPhase();
        } finally {
            this.stateLock.unlock();
        }
        switch (phase) {
            case Board.PHASE_PICK_CHECKER:
            case Board.PHASE_MOVE_DONE:
                this.stateLock.lockExclusive();
                try {
                    SlotStack moveStack = this.gameState.getMoveStack();
                    if (moveStack.count() == 0) {
                        return;
                    }
                    moveStack.peek(this.scratchMove);
                    int to = this.scratchMove.toIndex;
                    int from = this.scratchMove.fromIndex;
                    this.boardView.selectPoint(to);
                    this.gameState.selectMoveSource(to);
                    this.boardView.invalidate();
                    this.boardView.selectPoint(from);
                } finally {
                    this.stateLock.unlock();
                }
                this.boardView.requestRepaint();
                placeChecker();
                refreshBoardState();
                break;
            case Board.PHASE_PICK_TARGET:
                cancelSelection();
                break;
            default:
                break;
        }
    }

    private void offerDouble() {
        this.stateLock.lockExclusive();
        try {
            this.gameState.offerDouble();
            this.boardView.invalidate();
        } finally {
            this.stateLock.unlock();
        }
        this.boardView.requestRepaint();
        refreshBoardState();
    }

    private void showDoubleOffer() {
        String[] text;
        this.stateLock.lock();
        try {
            int doubler = (this.gameState.getTurn() + 1) % 2;
            Side side = this.gameState.getSide(doubler);
            String cubeValue = String.valueOf(this.gameState.getCube().getValue() * 2);
            text = replaceInAll(replaceInAll(Messages.DOUBLE_OFFER_TEXT, "\u0001", side.name), "\u0002", cubeValue);
        } finally {
            this.stateLock.unlock();
        }
        OptionMenu confirmBox = newConfirmBox();
        confirmBox.addItems(text);
        confirmBox.showAt(null, 0, 0, 0);
    }

    private void showResignScreen() {
        ResignScreen resignScreen = getResignScreen();
        this.stateLock.lock();
        try {
            if (this.gameState.getOtherSide().kind == Side.KIND_AI) {
                resignScreen.updateItems(Bot.suggestCube(this.gameState));
            } else {
                resignScreen.updateItems(1);
            }
        } finally {
            this.stateLock.unlock();
        }
        resignScreen.layout(0, 0);
    }

    private void offerResign(int level) {
        if (this.settings.playerMode == Settings.MODE_ONLINE) {
            this.stateLock.lockExclusive();
            try {
                this.gameState.offerResign(level);
                if (!this.gameState.hasResignOffer()) {
                    return;
                }
            } finally {
                this.stateLock.unlock();
            }
            PacketWriter packetWriter = new PacketWriter(PacketWriter.TYPE_RESIGN);
            packetWriter.writeByte((byte) level);
            this.connection.send(packetWriter.toPacketBytes());
            this.boardView.setOverlay(this.busyIndicator);
            this.busyIndicator.show(this.boardView);
        } else {
            this.stateLock.lockExclusive();
            try {
                this.gameState.offerResign(level);
                this.gameState.acceptResign(this.gameState.getOtherSide());
            } finally {
                this.stateLock.unlock();
            }
            refreshBoardState();
        }
    }

    private void playBotRoll() {
        boolean mayDouble;
        boolean wantsDouble;
        if (this.settings.soundOn) {
            try {
                Thread.sleep(120);
            } catch (InterruptedException e) {
            }
        }
        this.stateLock.lock();
        try {
            int cubeOwner = this.gameState.getCube().getOwner();
            mayDouble = (cubeOwner < 0 || this.gameState.getTurn() == cubeOwner) && this.gameState.getCube().getValue() < Tally.MAX_VALUE;
            wantsDouble = this.bot.shouldOfferDouble(this.gameState);
        } finally {
            this.stateLock.unlock();
        }
        if (mayDouble && wantsDouble) {
            offerDouble();
            return;
        }
        rollDice();
    }

    private void playBotMove() {
        long start = System.currentTimeMillis();
        this.stateLock.lockExclusive();
        try {
            this.gameState.copyStateTo();
        } finally {
            this.stateLock.unlock();
        }
        SlotStack moves = this.bot.chooseMove(this.gameState.getCopy(), getSettings());
        if (!this.settings.animateOn && !this.settings.soundOn) {
            long remaining = 200 - (System.currentTimeMillis() - start);
            if (remaining > 0) {
                try {
                    Thread.sleep(remaining);
                } catch (InterruptedException e) {
                }
            }
        }
        for (int i = 0; i < moves.count(); i++) {
            if (!this.settings.animateOn) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                }
            }
            moves.copyAt(i, this.scratchMove);
            int from = this.scratchMove.fromIndex;
            int to = this.scratchMove.toIndex;
            this.boardView.selectPoint(from);
            selectPiece();
            this.boardView.selectPoint(to);
            placeChecker();
        }
        refreshBoardState();
    }

    private void playOpponentMoves() {
        this.busyIndicator.hide();
        if (this.settings.vibrateOn) {
            Display.getDisplay(this.config.midlet).vibrate(100);
        }
        SlotStack queue = this.animationQueue.getQueue();
        for (int i = 0; i < queue.count(); i++) {
            if (this.settings.soundOn) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                }
            }
            queue.copyAt(i, this.scratchMove);
            int from = this.scratchMove.fromIndex;
            int to = this.scratchMove.toIndex;
            this.boardView.selectPoint(from);
            selectPiece();
            this.boardView.selectPoint(to);
            placeChecker();
        }
        this.animationQueue.clear();
        refreshBoardState();
    }

    private void refreshBoardState() {
        int phase;
        Side currentSide;
        int turn;
        this.stateLock.lock();
        try {
            phase = this.gameState.getPhase();
            currentSide = this.gameState.getCurrentSide();
            turn = this.gameState.getTurn();
        } finally {
            this.stateLock.unlock();
        }
        updateCommands();
        if (this.display.getScreen(1) == this.menuScreen) {
            this.menuScreen.updateEnabledItems();
        }
        switch (phase) {
            case Board.PHASE_OPENING_ROLL:
                if (currentSide.kind != Side.KIND_HUMAN) {
                    rollDice();
                }
                break;
            case Board.PHASE_OPENING_TIE: {
                OptionMenu messageBox = newMessageBox();
                messageBox.addItems(Messages.ROLL_AGAIN_TEXT);
                messageBox.showAt(closeCommand, 2000, 0, this.boardView.barArea.height / 4);
                break;
            }
            case Board.PHASE_OPENING_DECIDED: {
                OptionMenu messageBox = newMessageBox();
                messageBox.addItems(replaceInAll(Messages.FIRST_TEXT, "\u0001", currentSide.name));
                messageBox.showAt(closeCommand, 2000, 0, this.boardView.barArea.height / 4);
                break;
            }
            case Board.PHASE_BEFORE_ROLL:
                captureState();
                // falls through: the same scheduling as a move phase
            case Board.PHASE_PICK_CHECKER:
                if (currentSide.kind == Side.KIND_AI) {
                    this.pendingTask = new MoveTask();
                    this.config.timer.schedule(this.pendingTask, 20);
                } else if (currentSide.kind == Side.KIND_REMOTE) {
                    this.boardView.setOverlay(this.busyIndicator);
                    this.busyIndicator.show(this.boardView);
                }
                break;
            case Board.PHASE_DOUBLE_OFFERED: {
                if (currentSide.kind == Side.KIND_AI) {
                    this.stateLock.lockExclusive();
                    try {
                        if (Bot.shouldAcceptDouble(this.gameState)) {
                            this.gameState.takeDouble();
                        } else {
                            this.gameState.dropDouble();
                        }
                        this.boardView.invalidate();
                    } finally {
                        this.stateLock.unlock();
                    }
                    this.boardView.requestRepaint();
                    refreshBoardState();
                    break;
                }
                if (currentSide.kind == Side.KIND_HUMAN) {
                    showDoubleOffer();
                    if (this.settings.soundOn) {
                        this.soundPlayer.playMessage();
                    }
                    if (this.settings.soundOn) {
                        try {
                            Thread.sleep(400);
                        } catch (InterruptedException e) {
                        }
                    }
                    break;
                }
                this.connection.send(new PacketWriter(PacketWriter.TYPE_DOUBLE).toPacketBytes());
                this.boardView.setOverlay(this.busyIndicator);
                this.busyIndicator.show(this.boardView);
                break;
            }
            case Board.PHASE_MOVE_DONE:
                if (currentSide.kind == Side.KIND_HUMAN && this.settings.endTurn != 0) {
                    break;
                }
                if (this.settings.playerMode == Settings.MODE_ONLINE && currentSide.kind == Side.KIND_HUMAN) {
                    sendBoardPoints(turn, false);
                }
                this.stateLock.lockExclusive();
                try {
                    this.gameState.advancePhase();
                    this.boardView.invalidate();
                } finally {
                    this.stateLock.unlock();
                }
                this.boardView.requestRepaint();
                refreshBoardState();
                break;
            case Board.PHASE_GAME_OVER: {
                int gamePoints;
                this.stateLock.lock();
                try {
                    gamePoints = this.gameState.getGamePoints();
                } finally {
                    this.stateLock.unlock();
                }
                String points = gamePoints == 1 ? "1 point" : new StringBuffer().append(String.valueOf(gamePoints)).append(" points").toString();
                OptionMenu messageBox = newMessageBox();
                messageBox.addItems(replaceInAll(replaceInAll(Messages.GAME_WON_TEXT, "\u0001", currentSide.name), "\u0002", points));
                messageBox.showAt(closeCommand, 3000, 0, 0);
                if (this.settings.soundOn) {
                    this.soundPlayer.playStartNow();
                }
                if (this.settings.playerMode == Settings.MODE_ONLINE && currentSide.kind == Side.KIND_HUMAN) {
                    sendBoardPoints(turn, false);
                }
                this.busyIndicator.reset();
                captureState();
                break;
            }
            case Board.PHASE_MATCH_OVER: {
                this.stateLock.lockExclusive();
                try {
                    if (this.gameState.getSide(1).kind == Side.KIND_AI) {
                        if (currentSide.kind == Side.KIND_HUMAN) {
                            this.statsStore.recordWin(this.settings.playerMode);
                        } else {
                            this.statsStore.recordLoss(this.settings.playerMode);
                        }
                    }
                } finally {
                    this.stateLock.unlock();
                }
                OptionMenu messageBox = newMessageBox();
                Side loser = this.gameState.getSide((turn + 1) % 2);
                messageBox.addItems(replaceInAll(replaceInAll(replaceInAll(Messages.MATCH_WON_TEXT, "\u0001", currentSide.name), "\u0002", String.valueOf(currentSide.score)), "\u0003", String.valueOf(loser.score)));
                messageBox.showAt(closeCommand, 0, 0, 0);
                if (this.settings.soundOn) {
                    this.soundPlayer.playStartNow();
                }
                if (this.settings.playerMode == Settings.MODE_ONLINE && currentSide.kind == Side.KIND_HUMAN) {
                    sendBoardPoints(turn, false);
                }
                this.busyIndicator.reset();
                captureState();
                break;
            }
            case Board.PHASE_NO_MOVE: {
                OptionMenu messageBox = newMessageBox();
                String[] text;
                this.stateLock.lock();
                try {
                    text = replaceInAll(Messages.LEGAL_MOVES_TEXT, "\u0001", currentSide.name);
                } finally {
                    this.stateLock.unlock();
                }
                if (this.settings.soundOn) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                }
                messageBox.addItems(text);
                messageBox.showAt(closeCommand, 2000, 0, this.boardView.barArea.height / 4);
                if (this.settings.soundOn) {
                    this.soundPlayer.playMessage();
                }
                if (this.settings.playerMode == Settings.MODE_ONLINE && currentSide.kind == Side.KIND_HUMAN) {
                    int count;
                    this.stateLock.lock();
                    try {
                        count = this.gameState.getMoveStack().count();
                    } finally {
                        this.stateLock.unlock();
                    }
                    if (count == 0) {
                        sendBoardPoints(turn, true);
                    }
                }
                break;
            }
            default:
                break;
        }
        synchronized (this.gameState) {
            this.gameState.notifyAll();
        }
    }

    private void handleCancelAction() {
        this.display.setOverlay(null);
        int phase;
        this.stateLock.lock();
        try {
            phase = this.gameState.getPhase();
        } finally {
            this.stateLock.unlock();
        }
        switch (phase) {
            case Board.PHASE_OPENING_TIE:
            case Board.PHASE_NO_MOVE:
                this.stateLock.lockExclusive();
                try {
                    this.gameState.advancePhase();
                    this.boardView.invalidate();
                } finally {
                    this.stateLock.unlock();
                }
                this.boardView.requestRepaint();
                if (this.settings.soundOn) {
                    try {
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                    }
                }
                refreshBoardState();
                break;
            case Board.PHASE_OPENING_DECIDED:
                this.display.serviceRepaints();
                this.stateLock.lockExclusive();
                try {
                    this.gameState.advancePhase();
                    this.boardView.selectPoint(findLegalPoint(0, 25, 1));
                    this.boardView.invalidate();
                } finally {
                    this.stateLock.unlock();
                }
                this.boardView.requestRepaint();
                refreshBoardState();
                break;
            case Board.PHASE_DOUBLE_OFFERED:
                showDoubleOffer();
                break;
            case Board.PHASE_GAME_OVER:
                this.stateLock.lockExclusive();
                try {
                    this.gameState.resetForNewGame();
                    if (this.settings.playerMode == Settings.MODE_ONLINE) {
                        synchronized (this.connection) {
                            this.connection.setState(SocketClient.STATE_PLAYING);
                        }
                    }
                    this.boardView.invalidate();
                } finally {
                    this.stateLock.unlock();
                }
                this.boardView.requestRepaint();
                refreshBoardState();
                break;
            case Board.PHASE_MATCH_OVER:
                if (this.settings.playerMode == Settings.MODE_ONLINE) {
                    synchronized (this.connection) {
                        this.connection.setState(SocketClient.STATE_LOBBY);
                    }
                    this.playerList.notifyChanged();
                    showInviteDialog();
                }
                this.stateLock.lockExclusive();
                try {
                    this.gameState.reset();
                    this.boardView.invalidate();
                } finally {
                    this.stateLock.unlock();
                }
                this.boardView.requestRepaint();
                refreshBoardState();
                break;
            default:
                break;
        }
    }

    public GameMenu getMenuScreen() {
        return this.menuScreen;
    }

    public OptionMenu newMessageBox() {
        OptionMenu optionMenu = new OptionMenu(this.display, this, false);
        optionMenu.addCommand(closeCommand);
        return optionMenu;
    }

    public OptionMenu newConfirmBox() {
        OptionMenu optionMenu = new OptionMenu(this.display, this, true);
        optionMenu.addCommand(acceptCommand);
        optionMenu.addCommand(resignCommand);
        return optionMenu;
    }

    public ResignScreen getResignScreen() {
        return this.resignScreen;
    }

    public SoundManager getSoundPlayer() {
        return this.soundPlayer;
    }

    public ReentrantGate getLockObject() {
        return this.stateLock;
    }

    public GameStats getStatsStore() {
        return this.statsStore;
    }

    public Settings getSettings() {
        return this.settings;
    }

    public OptionsScreen getOptionsScreen() {
        OptionsScreen optionsScreen = this.optionsScreen;
        if (optionsScreen == null) {
            optionsScreen = new OptionsScreen(this.display, this);
            this.optionsScreen = optionsScreen;
        }
        return optionsScreen;
    }

    public StatisticsScreen newStatisticsScreen() {
        System.gc();
        return new StatisticsScreen(this.display, this);
    }

    public TextScreen getHelpScreen() {
        return this.helpScreen;
    }

    public void askToContinueMatch() {
        OptionMenu optionMenu = new OptionMenu(this.display, this, false);
        optionMenu.addCommand(yesCommand);
        optionMenu.addCommand(noCommand);
        optionMenu.addItems(Messages.UNFINISHED_MATCH_TEXT);
        optionMenu.showAt(yesCommand, 0, 0, 0);
    }

    private void captureState() {
        if (this.settings.playerMode == Settings.MODE_ONLINE) {
            return;
        }
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            this.stateLock.lock();
            try {
                this.gameState.writeState(dataOutputStream);
            } finally {
                this.stateLock.unlock();
            }
            this.savedState = byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            this.savedState = null;
        }
    }

    public void loadState() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, false);
            try {
                if (store.getNumRecords() != 0) {
                    byte[] record = store.getRecord(findRecordId(store));
                    if (record != null) {
                        DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(record));
                        // record format version
                        if (dataInputStream.readInt() == 5) {
                            boolean hasMatch = dataInputStream.readBoolean();
                            this.stateLock.lockExclusive();
                            try {
                                if (hasMatch) {
                                    this.gameState.readState(dataInputStream, false);
                                    captureState();
                                    switch (this.gameState.getPhase()) {
                                        case Board.PHASE_OPENING_TIE:
                                        case Board.PHASE_OPENING_DECIDED:
                                        case Board.PHASE_NO_MOVE:
                                            this.gameState.advancePhase();
                                            break;
                                        case Board.PHASE_GAME_OVER:
                                            this.gameState.resetForNewGame();
                                            break;
                                        default:
                                            break;
                                    }
                                    this.boardView.selectPoint(findBestPoint());
                                }
                                this.settings.readSettings(dataInputStream);
                                this.statsStore.readStats(dataInputStream);
                            } finally {
                                this.stateLock.unlock();
                            }
                            dataInputStream.close();
                        }
                    }
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    public void saveState() {
        deleteStore(STORE_NAME);
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                dataOutputStream.writeInt(5);
                byte[] state = this.savedState;
                if (state != null) {
                    dataOutputStream.writeBoolean(true);
                    dataOutputStream.write(state);
                } else {
                    dataOutputStream.writeBoolean(false);
                }
                this.settings.writeSettings(dataOutputStream);
                this.statsStore.writeStats(dataOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                if (store.getNumRecords() == 0) {
                    store.addRecord(byteArray, 0, byteArray.length);
                } else {
                    store.setRecord(findRecordId(store), byteArray, 0, byteArray.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    private int findRecordId(RecordStore recordStore) throws InvalidRecordIDException, RecordStoreNotOpenException {
        return recordStore.enumerateRecords(null, null, false).nextRecordId();
    }

    private void deleteStore(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreNotFoundException e) {
        } catch (RecordStoreException e) {
        }
    }

    private OptionMenu showInfoBox(String[] text, Command command, int timeout, String title) {
        OptionMenu optionMenu = new OptionMenu(this.display, this, false);
        optionMenu.addCommand(command);
        optionMenu.addItems(text);
        optionMenu.setTitle(title);
        optionMenu.showAt(null, timeout, 0, 0);
        return optionMenu;
    }

    /** Worker loop that handles queued commands and key presses off the UI thread. */
    public void run() {
        this.running = true;
        Command command = null;
        Displayable displayable = null;
        Point point = null;
        while (true) {
            synchronized (this) {
                try {
                    while (this.running && this.commandQueue[0] == null && this.pendingKey == null) {
                        wait();
                    }
                    if (!this.running) {
                        return;
                    }
                    if (this.commandQueue[0] != null) {
                        command = (Command) this.commandQueue[0];
                        displayable = (Displayable) this.commandQueue[1];
                    }
                    if (this.pendingKey != null) {
                        point = this.pendingKey;
                        this.pendingKey = null;
                    }
                } catch (InterruptedException e) {
                }
            }
            if (command != null) {
                handleCommand(command, displayable);
                command = null;
                displayable = null;
                synchronized (this) {
                    this.commandQueue[0] = null;
                    this.commandQueue[1] = null;
                }
            }
            if (point != null) {
                handleKeyAction(point.x, point.y);
                point = null;
                synchronized (this) {
                    this.pendingKey = null;
                }
            }
        }
    }

    private void showInviteDialog() {
        synchronized (this.connection) {
            if (this.connection.getState() != SocketClient.STATE_LOBBY) {
                return;
            }
        }
        Object[] invitation = this.playerList.pollMessage();
        if (invitation == null) {
            return;
        }
        String inviter = (String) invitation[0];
        int points = ((Integer) invitation[1]).intValue();
        String[] text;
        if (points > 0) {
            text = replaceInAll(replaceInAll(Messages.INVITATION_TEXT, "\u0001", inviter), "\u0002", String.valueOf(points));
        } else {
            text = replaceInAll(Messages.RESUME_OFFER_TEXT, "\u0001", inviter);
        }
        DoubleOfferScreen invitationScreen = new DoubleOfferScreen(this.display, this);
        invitationScreen.addItems(text);
        invitationScreen.setMessage(inviter);
        invitationScreen.setTitle("FIBS");
        synchronized (this.connection) {
            this.connection.setState(SocketClient.STATE_INVITED);
            this.invitationScreen = invitationScreen;
            this.invitationScreen.showLayout(null, 0, 0, 0, 0);
        }
    }

    private void showNextMessage() {
        synchronized (this.messageQueue) {
            if (this.chatBox == null && !this.messageQueue.isEmpty()) {
                String[] message = (String[]) this.messageQueue.elementAt(0);
                this.messageQueue.removeElementAt(0);
                String sender = message[0];
                String[] lines = TextScreen.wrapText(new StringBuffer().append(sender).append(": ").append(message[1]).toString(), this.config.font, this.display.getWidth() - 20);
                OptionMenu optionMenu = new OptionMenu(this.display, this, false);
                optionMenu.addCommand(replyCommand);
                optionMenu.addCommand(closeChatCommand);
                optionMenu.addItems(lines);
                optionMenu.showLayout(null, 0, 0, 0, 0);
                this.chatRecipient = sender;
                this.chatBox = new TextBox(new StringBuffer().append("To: ").append(sender).toString(), "", 160, 0);
                this.chatBox.addCommand(sendCommand);
                this.chatBox.addCommand(cancelCommand);
                this.chatBox.setCommandListener(this);
            }
        }
    }

    private void connectOnline() {
        if (getSettings().playerName.length() == 0 || getSettings().password.length() == 0) {
            OptionMenu optionMenu = new OptionMenu(this.display, this, false);
            optionMenu.addItems(TextScreen.wrapText("Username or password is invalid! To play online go to 'Options' and correct your account settings or press 'Register' to create a new FIBS account.", this.config.font, this.display.getWidth() - 20));
            optionMenu.addCommand(registerCommand);
            optionMenu.addCommand(closeDialogCommand);
            optionMenu.showLayout(null, 0, 0, 0, 0);
            return;
        }
        showInfoBox(Messages.CONNECTING_TEXT, cancelConnectCommand, 0, null);
        this.connection = new SocketClient(this);
        this.connection.connect("socket://online.backgammon.example:1899");
    }

    public boolean isConnected() {
        return this.connection != null;
    }

    public SocketClient getConnection() {
        return this.connection;
    }

    private void sendBoardPoints(int offset, boolean moveExpected) {
        PacketWriter packetWriter = new PacketWriter(PacketWriter.TYPE_MOVES);
        this.stateLock.lock();
        try {
            Snapshot snapshot = new Snapshot(0, 0, 0, false);
            SlotStack moveStack = this.gameState.getMoveStack();
            int count = moveStack.count();
            if (!moveExpected && count == 0) {
                return;
            }
            packetWriter.writeByte((byte) count);
            for (int i = 0; i < count; i++) {
                moveStack.copyAt(i, snapshot);
                byte from = (byte) Board.toPointIndex(snapshot.fromIndex, offset);
                byte to = (byte) Board.toPointIndex(snapshot.toIndex, offset);
                packetWriter.writeByte(from);
                packetWriter.writeByte(to);
            }
        } finally {
            this.stateLock.unlock();
        }
        this.connection.send(packetWriter.toPacketBytes());
    }

    public void onData(int type, byte[] data) {
        try {
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
            switch (type) {
                case PacketWriter.TYPE_HELLO: {
                    PacketWriter packetWriter = new PacketWriter(PacketWriter.TYPE_LOGIN);
                    packetWriter.writeString(this.settings.playerName);
                    packetWriter.writeString(this.settings.password);
                    packetWriter.writeInt(2);
                    String platform = System.getProperty("microedition.platform");
                    if (platform == null || platform.length() == 0) {
                        platform = "unknown";
                    }
                    String device = this.config.midlet.getAppProperty("Obvora-Device");
                    if (device == null || device.length() == 0) {
                        device = "unknown";
                    }
                    String version = this.config.midlet.getAppProperty("MIDlet-Version");
                    if (version == null || version.length() == 0) {
                        version = "unknown";
                    }
                    packetWriter.writeString(new StringBuffer().append(device).append("|").append(platform).toString());
                    packetWriter.writeString(version);
                    this.connection.send(packetWriter.toPacketBytes());
                    showInfoBox(Messages.VERIFYING_TEXT, cancelConnectCommand, 0, null);
                    break;
                }
                case PacketWriter.TYPE_2:
                    showInfoBox(TextScreen.wrapText(dataInputStream.readUTF(), this.config.font, this.display.getWidth() - 20), dismissCommand, 0, null);
                    this.connection.setState(SocketClient.STATE_LOGIN);
                    break;
                case PacketWriter.TYPE_BAD_LOGIN: {
                    String[] lines = TextScreen.wrapText("Username or password is invalid! To play online go to 'Options' and correct your account settings or press 'Register' to create a new FIBS account.", this.config.font, this.display.getWidth() - 20);
                    OptionMenu optionMenu = new OptionMenu(this.display, this, false);
                    optionMenu.addItems(lines);
                    optionMenu.addCommand(closeDialogCommand);
                    optionMenu.addCommand(registerCommand);
                    optionMenu.showLayout(null, 0, 0, 0, 0);
                    this.connection.setState(SocketClient.STATE_LOGIN);
                    break;
                }
                case PacketWriter.TYPE_4:
                    showInfoBox(TextScreen.wrapText(dataInputStream.readUTF(), this.config.font, this.display.getWidth() - 20), dismissCommand, 0, null);
                    this.connection.setState(SocketClient.STATE_LOGIN);
                    break;
                case PacketWriter.TYPE_LOGGED_IN:
                    this.playerList = new PlayerList(this.display, this.config, this);
                    this.playerList.setAlpha(-16744448);
                    this.playerList.notifyChanged();
                    if (dataInputStream.readBoolean()) {
                        String[] lines = TextScreen.wrapText(dataInputStream.readUTF(), this.config.font, this.display.getWidth() - 20);
                        OptionMenu optionMenu = new OptionMenu(this.display, this, false);
                        optionMenu.addCommand(closeCommand);
                        optionMenu.addItems(lines);
                        optionMenu.showAt(null, 0, 0, 0);
                    }
                    synchronized (this.connection) {
                        this.connection.setState(SocketClient.STATE_LOBBY);
                    }
                    break;
                case PacketWriter.TYPE_INVITE: {
                    String name = dataInputStream.readUTF();
                    byte points = dataInputStream.readByte();
                    boolean unhandled = true;
                    synchronized (this.connection) {
                        int state = this.connection.getState();
                        if (state == SocketClient.STATE_INVITING) {
                            if (this.playerList.selectedName.equals(name)) {
                                this.playerList.recordMessage(name, points, false);
                                this.connection.setState(SocketClient.STATE_LOBBY);
                                unhandled = false;
                            }
                        } else if (state == SocketClient.STATE_INVITED && this.invitationScreen.getMessage().equals(name)) {
                            this.playerList.recordMessage(name, points, false);
                            this.connection.setState(SocketClient.STATE_LOBBY);
                            unhandled = false;
                        }
                    }
                    if (unhandled) {
                        this.playerList.recordMessage(name, points, false);
                    }
                    showInviteDialog();
                    break;
                }
                case PacketWriter.TYPE_INVITE_ANSWER: {
                    String name = dataInputStream.readUTF();
                    boolean accepted = dataInputStream.readBoolean();
                    byte points = dataInputStream.readByte();
                    if (accepted) {
                        this.stateLock.lockExclusive();
                        try {
                            this.gameState.getSide(1).name = name;
                            this.gameState.setMatchLength(points);
                        } finally {
                            this.stateLock.unlock();
                        }
                        if (points > 0) {
                            synchronized (this.connection) {
                                this.connection.setState(SocketClient.STATE_PLAYING);
                            }
                            startNewGame();
                        } else {
                            synchronized (this.connection) {
                                this.connection.setState(SocketClient.STATE_RESUMING);
                            }
                            updateCommands();
                            this.boardView.setOverlay(this.busyIndicator);
                            this.busyIndicator.show(this.boardView);
                        }
                        synchronized (this.messageQueue) {
                            Screen screen = this.display.getScreen(0);
                            this.display.setScreen(this.boardView);
                            if (screen != null) {
                                this.display.setScreenSlot(screen, 0);
                            }
                        }
                        this.playerList.clearItems();
                    }
                    synchronized (this.connection) {
                        this.playerList.selectedName = null;
                        this.invitationScreen = null;
                    }
                    break;
                }
                case PacketWriter.TYPE_INVITE_CANCEL: {
                    String name = dataInputStream.readUTF();
                    showInfoBox(replaceInAll(Messages.UNAVAILABLE_TEXT, "\u0001", name), closeCommand, 0, "FIBS");
                    synchronized (this.connection) {
                        this.connection.setState(SocketClient.STATE_LOBBY);
                        this.playerList.selectedName = null;
                    }
                    break;
                }
                case PacketWriter.TYPE_EXPERIENCE_REQUIRED:
                    showInfoBox(Messages.EXPERIENCE_TEXT, closeCommand, 0, "FIBS");
                    synchronized (this.connection) {
                        this.connection.setState(SocketClient.STATE_LOBBY);
                        this.playerList.selectedName = null;
                    }
                    break;
                case PacketWriter.TYPE_PLAYER: {
                    String name = dataInputStream.readUTF();
                    if (dataInputStream.readBoolean()) {
                        this.playerList.addEntry(name, dataInputStream.readInt(), dataInputStream.readInt(), dataInputStream.readBoolean());
                    } else {
                        this.playerList.scheduleRemoval(name);
                        synchronized (this.connection) {
                            int state = this.connection.getState();
                            if ((state == SocketClient.STATE_INVITING && this.playerList.selectedName.equals(name)) || (state == SocketClient.STATE_INVITED && this.invitationScreen.getMessage().equals(name))) {
                                this.connection.setState(SocketClient.STATE_LOBBY);
                                this.playerList.selectedName = null;
                                this.invitationScreen = null;
                                showInfoBox(replaceInAll(Messages.UNAVAILABLE_TEXT, "\u0001", name), closeResultCommand, 0, "FIBS");
                            }
                        }
                    }
                    this.display.repaint();
                    break;
                }
                case PacketWriter.TYPE_OPENING_ROLL: {
                    byte die0 = dataInputStream.readByte();
                    byte die1 = dataInputStream.readByte();
                    waitForPhase(Board.PHASE_OPENING_ROLL, -1);
                    int state;
                    this.stateLock.lock();
                    try {
                        synchronized (this.connection) {
                            state = this.connection.getState();
                        }
                        if (state == SocketClient.STATE_AWAITING_OPENING_ROLL) {
                            synchronized (this.connection) {
                                this.connection.setState(SocketClient.STATE_PLAYING);
                            }
                            this.busyIndicator.hide();
                        }
                        this.onlineDice[0] = die0;
                        this.onlineDice[1] = die1;
                    } finally {
                        this.stateLock.unlock();
                    }
                    if (state == SocketClient.STATE_AWAITING_OPENING_ROLL) {
                        rollDice();
                        break;
                    }
                    this.display.repaint();
                    break;
                }
                case PacketWriter.TYPE_ROLL:
                    if (waitForPhase(Board.PHASE_BEFORE_ROLL, 10000)) {
                        byte die0 = dataInputStream.readByte();
                        byte die1 = dataInputStream.readByte();
                        int state = SocketClient.STATE_PLAYING;
                        boolean ownTurn = false;
                        this.stateLock.lock();
                        try {
                            if (this.gameState.getCurrentSide().kind == Side.KIND_HUMAN) {
                                synchronized (this.connection) {
                                    state = this.connection.getState();
                                    ownTurn = true;
                                    if (state == SocketClient.STATE_AWAITING_DICE) {
                                        this.connection.setState(SocketClient.STATE_PLAYING);
                                    }
                                }
                            }
                            this.onlineDice[0] = die0;
                            this.onlineDice[1] = die1;
                        } finally {
                            this.stateLock.unlock();
                        }
                        if (ownTurn && state != SocketClient.STATE_AWAITING_DICE) {
                            break;
                        }
                        rollDice();
                        this.busyIndicator.hide();
                    }
                    break;
                case PacketWriter.TYPE_MOVES: {
                    int phase;
                    this.stateLock.lock();
                    try {
                        phase = this.gameState.getPhase();
                    } finally {
                        this.stateLock.unlock();
                    }
                    if (phase == Board.PHASE_OPENING_ROLL) {
                        waitForPhase(Board.PHASE_PICK_CHECKER, -1);
                    } else {
                        waitForPhase(Board.PHASE_PICK_CHECKER, 10000);
                    }
                    this.animationQueue.clear();
                    int turn;
                    this.stateLock.lock();
                    try {
                        turn = this.gameState.getTurn();
                    } finally {
                        this.stateLock.unlock();
                    }
                    byte count = dataInputStream.readByte();
                    for (int i = 0; i < count; i++) {
                        int fromPoint = Board.toAbsolutePoint(dataInputStream.readByte(), turn);
                        int toPoint = Board.toAbsolutePoint(dataInputStream.readByte(), turn);
                        this.animationQueue.post(new Snapshot(fromPoint, toPoint, 0, false));
                    }
                    this.pendingTask = new MoveTask();
                    this.config.timer.schedule(this.pendingTask, 20);
                    break;
                }
                case PacketWriter.TYPE_DOUBLE: {
                    waitForPhase(Board.PHASE_BEFORE_ROLL, 10000);
                    boolean resignOffered;
                    this.stateLock.lockExclusive();
                    try {
                        resignOffered = this.gameState.hasResignOffer();
                        if (!resignOffered) {
                            this.gameState.offerDouble();
                            this.boardView.invalidate();
                        }
                    } finally {
                        this.stateLock.unlock();
                    }
                    if (!resignOffered) {
                        this.busyIndicator.hide();
                        this.boardView.requestRepaint();
                        refreshBoardState();
                    }
                    break;
                }
                case PacketWriter.TYPE_DOUBLE_ANSWER: {
                    boolean take = dataInputStream.readBoolean();
                    this.stateLock.lockExclusive();
                    try {
                        if (take) {
                            this.gameState.takeDouble();
                        } else {
                            this.gameState.dropDouble();
                        }
                        this.boardView.invalidate();
                    } finally {
                        this.stateLock.unlock();
                    }
                    this.busyIndicator.hide();
                    this.boardView.requestRepaint();
                    refreshBoardState();
                    break;
                }
                case PacketWriter.TYPE_RESIGN: {
                    int phase;
                    this.stateLock.lock();
                    try {
                        phase = this.gameState.getPhase();
                    } finally {
                        this.stateLock.unlock();
                    }
                    if (phase == Board.PHASE_DOUBLE_OFFERED) {
                        PacketWriter packetWriter2 = new PacketWriter(PacketWriter.TYPE_RESIGN_ANSWER);
                        packetWriter2.writeBoolean(true);
                        this.connection.send(packetWriter2.toPacketBytes());
                        this.stateLock.lockExclusive();
                        try {
                            this.gameState.dropDouble();
                            this.boardView.invalidate();
                        } finally {
                            this.stateLock.unlock();
                        }
                        this.busyIndicator.hide();
                        this.boardView.requestRepaint();
                        refreshBoardState();
                        break;
                    }
                    byte level = dataInputStream.readByte();
                    String name;
                    int cubeValue;
                    this.stateLock.lock();
                    try {
                        if (this.gameState.getCurrentSide().kind == Side.KIND_REMOTE) {
                            name = this.gameState.getCurrentSide().name;
                        } else {
                            name = this.gameState.getOtherSide().name;
                        }
                        cubeValue = this.gameState.getCube().getValue();
                    } finally {
                        this.stateLock.unlock();
                    }
                    OptionMenu optionMenu = new OptionMenu(this.display, this, false);
                    String[] text = replaceInAll(replaceInAll(Messages.RESIGN_OFFER_TEXT, "\u0001", name), "\u0002", String.valueOf(cubeValue * level));
                    optionMenu.addCommand(acceptResignCommand);
                    optionMenu.addCommand(rejectResignCommand);
                    optionMenu.addItems(text);
                    optionMenu.showAt(null, 0, 0, 0);
                    this.stateLock.lockExclusive();
                    try {
                        this.gameState.offerResign(level);
                    } finally {
                        this.stateLock.unlock();
                    }
                    break;
                }
                case PacketWriter.TYPE_RESIGN_ANSWER:
                    if (dataInputStream.readBoolean()) {
                        this.stateLock.lockExclusive();
                        try {
                            this.gameState.acceptResign(this.gameState.getCurrentSide().kind == Side.KIND_REMOTE ? this.gameState.getCurrentSide() : this.gameState.getOtherSide());
                            this.onlineDice[0] = -1;
                            this.boardView.invalidate();
                        } finally {
                            this.stateLock.unlock();
                        }
                        this.boardView.requestRepaint();
                        refreshBoardState();
                    } else {
                        String name;
                        this.stateLock.lockExclusive();
                        try {
                            this.gameState.rejectResign();
                            name = this.gameState.getCurrentSide().kind == Side.KIND_REMOTE ? this.gameState.getCurrentSide().name : this.gameState.getOtherSide().name;
                        } finally {
                            this.stateLock.unlock();
                        }
                        showInfoBox(replaceInAll(Messages.GAME_CONTINUES_TEXT, "\u0001", name), closeCommand, 0, null);
                        updateCommands();
                    }
                    this.busyIndicator.hide();
                    break;
                case PacketWriter.TYPE_RESUME:
                    this.stateLock.lockExclusive();
                    try {
                        this.onlineDice[0] = -1;
                        this.gameState.readState(dataInputStream, true);
                        int phase = this.gameState.getPhase();
                        boolean doubleOffered = dataInputStream.readBoolean();
                        if (phase == Board.PHASE_BEFORE_ROLL && doubleOffered) {
                            this.gameState.offerDouble();
                        }
                        synchronized (this.connection) {
                            this.connection.setState(SocketClient.STATE_PLAYING);
                        }
                        if (phase == Board.PHASE_PICK_CHECKER) {
                            this.boardView.selectPoint(findBestPoint());
                        }
                        this.boardView.invalidate();
                    } finally {
                        this.stateLock.unlock();
                    }
                    this.busyIndicator.hide();
                    this.boardView.requestRepaint();
                    refreshBoardState();
                    break;
                case PacketWriter.TYPE_LEAVE: {
                    String name;
                    this.stateLock.lockExclusive();
                    try {
                        this.gameState.reset();
                        name = this.gameState.getCurrentSide().kind == Side.KIND_REMOTE ? this.gameState.getCurrentSide().name : this.gameState.getOtherSide().name;
                    } finally {
                        this.stateLock.unlock();
                    }
                    this.busyIndicator.reset();
                    synchronized (this.connection) {
                        this.connection.setState(SocketClient.STATE_LOBBY);
                    }
                    this.playerList.notifyChanged();
                    showInfoBox(new String[]{new StringBuffer().append(name).append(" has left").toString(), "the game."}, closeCommand, 0, "FIBS");
                    break;
                }
                case PacketWriter.TYPE_CHAT: {
                    String sender = dataInputStream.readUTF();
                    String text = dataInputStream.readUTF();
                    synchronized (this.messageQueue) {
                        this.messageQueue.addElement(new String[]{sender, text});
                        showNextMessage();
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    public void onError(Exception excp, SocketClient source) {
        if (this.connection == source) {
            if (this.connection != null) {
                String[] strArr;
                if (excp instanceof SecurityException) {
                    this.display.setOverlay(null);
                    strArr = Messages.NETWORK_ERROR_TEXT;
                } else if (this.playerList != null) {
                    strArr = Messages.CONNECTION_LOST_TEXT;
                } else {
                    strArr = Messages.CONNECTION_FAILED_TEXT;
                }
                this.connection.disconnect();
                this.connection = null;
                this.playerList = null;
                this.busyIndicator.reset();
                OptionMenu optionMenu = new OptionMenu(this.display, this, false);
                optionMenu.addItems(strArr);
                optionMenu.addCommand(dismissCommand);
                optionMenu.showLayout(null, 0, 0, 0, 0);
            }
        } else if (source != null) {
            source.disconnect();
        }
    }

    /** Blocks until the game reaches the phase; a timeout of -1 waits forever. */
    private boolean waitForPhase(int desiredPhase, int timeout) {
        try {
            long start = System.currentTimeMillis();
            synchronized (this.gameState) {
                while (true) {
                    int phase;
                    this.stateLock.lock();
                    try {
                        phase = this.gameState.getPhase();
                    } finally {
                        this.stateLock.unlock();
                    }
                    if (phase == desiredPhase) {
                        return true;
                    }
                    if (timeout == -1) {
                        this.gameState.wait();
                        continue;
                    }
                    if (System.currentTimeMillis() - start > timeout) {
                        throw new Exception();
                    }
                    this.gameState.wait(timeout);
                }
            }
        } catch (InterruptedException e) {
        } catch (Exception e3) {
            onError(e3, this.connection);
            return false;
        }
        return true;
    }

    private class MoveTask extends TimerTask {
        public void run() {
            try {
                int phase;
                Side currentSide;
                GameController.this.stateLock.lock();
                try {
                    phase = GameController.this.gameState.getPhase();
                    currentSide = GameController.this.gameState.getCurrentSide();
                } finally {
                    GameController.this.stateLock.unlock();
                }
                switch (phase) {
                    case Board.PHASE_BEFORE_ROLL:
                        if (currentSide.kind == Side.KIND_AI) {
                            GameController.this.playBotRoll();
                        }
                        break;
                    case Board.PHASE_PICK_CHECKER:
                        if (currentSide.kind == Side.KIND_AI) {
                            GameController.this.playBotMove();
                            break;
                        }
                        if (currentSide.kind == Side.KIND_REMOTE) {
                            GameController.this.playOpponentMoves();
                        }
                        break;
                    case Board.PHASE_PICK_TARGET:
                        GameController.this.placeChecker();
                        GameController.this.refreshBoardState();
                        break;
                    default:
                        break;
                }
            } finally {
                if (GameController.this.pendingTask == this) {
                    GameController.this.pendingTask = null;
                }
            }
        }
    }
}
