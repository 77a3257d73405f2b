/*
 * Builds an in-game menu whose list of items depends on a mode, and whose Double and Resign
 * entries are made focusable or not from the live match state. The constructor creates one
 * CommandItem per shared static Command, then calls setMode to fill the list. setMode clears the
 * list and re-adds items in a fixed order per mode. updateEnabledItems reads the Board under the
 * controller's gate and the socket client's monitor, and onShow runs it before each display, while
 * the GameController receives the commands as listener.
 */
package com.obvora.bgmon;

import com.obvora.sync.ReentrantGate;
import com.obvora.ui.CommandItem;
import com.obvora.ui.DialogScreen;
import com.obvora.ui.screen.ScreenCanvas;
import javax.microedition.lcdui.Command;

public final class GameMenu extends DialogScreen
{
    /** Menu modes. */
    public static final int MODE_OBSERVING = 1;
    public static final int MODE_PLAYING = 2;
    public static final int MODE_WAITING_INVITE = 3;
    public static final int MODE_LOBBY = 4;

    /** Command descriptors */
    public static final Command doubleCommand    = new Command("Double",    Command.OK,     1);
    public static final Command resignCommand    = new Command("Resign...", Command.OK,     1);
    public static final Command messageCommand   = new Command("Message",   Command.OK,     1);
    public static final Command optionsCommand   = new Command("Options...",Command.OK,     1);
    public static final Command statisticsCommand= new Command("Statistics...",Command.OK,  1);
    public static final Command helpCommand      = new Command("Help...",   Command.OK,     1);
    public static final Command aboutCommand     = new Command("About...",  Command.OK,     1);
    public static final Command leaveCommand     = new Command("Leave...",  Command.OK,     1);
    public static final Command logoutCommand    = new Command("Logout...", Command.OK,     1);
    public static final Command exitCommand      = new Command("Exit",      Command.OK,     1);

    /** Menu items */
    private final CommandItem doubleItem;
    private final CommandItem resignItem;
    private final CommandItem messageItem;
    private final CommandItem optionsItem;
    private final CommandItem statisticsItem;
    private final CommandItem helpItem;
    private final CommandItem aboutItem;
    private final CommandItem leaveItem;
    private final CommandItem logoutItem;
    private final CommandItem exitItem;

    /** Main game controller. */
    private final GameController game;
    /**
     * Board taken from the controller's gameState at construction; all phase, cube and side reads
     * below go through it.
     */
    private final Board match;
    
    private int mode;
    
    public GameMenu(ScreenCanvas view_, GameController game_)
    {
        super(view_, game_.config);
        game = game_;
        match = game_.gameState;

	doubleItem = new CommandItem(this, doubleCommand);
	resignItem = new CommandItem(this, resignCommand);
	messageItem = new CommandItem(this, messageCommand);
	optionsItem = new CommandItem(this, optionsCommand);
	statisticsItem = new CommandItem(this, statisticsCommand);
	helpItem = new CommandItem(this, helpCommand);
	aboutItem = new CommandItem(this, aboutCommand);
	leaveItem = new CommandItem(this, leaveCommand);
	logoutItem = new CommandItem(this, logoutCommand);
	exitItem = new CommandItem(this, exitCommand);
	
        // -1 matches no mode constant, so the equality check at the top of setMode cannot skip
        // this first build.
        mode = -1; // Let setMode update the menu.
        setMode(MODE_OBSERVING);
	
        // Command selections from every item go to the controller.
        setCommandListener(game_);
    }

    /** Updates each menu item state according to current match state. */
    public void updateEnabledItems()
    {
	boolean doubleEnabled = false;
	boolean resignEnabled = false;
	// The gate is held only while reading the Board; item focus is set after it is released, from
	// the two local flags.
	ReentrantGate lock = game.getLockObject();
	lock.lock();
	try{
	    Side side = match.getCurrentSide();
	    
	    switch(match.getPhase())
	    {
	    // Any phase not listed below leaves both commands unfocusable.
	    default:
		doubleEnabled = false;
		resignEnabled = false;
		break;

	    case Board.PHASE_OPENING_ROLL:
		doubleEnabled = false;
		// During the opening roll, resigning is allowed only when neither side is remote.
		resignEnabled = match.getSide(0).kind != Side.KIND_REMOTE
		    && match.getSide(1).kind != Side.KIND_REMOTE;
		break;
		
	    case Board.PHASE_BEFORE_ROLL:
	    {
		// An owner below zero lets either player double; otherwise only the owner may, on their
		// turn, and only while the cube value is below Tally.MAX_VALUE.
		int cubeOwner = match.getCube().getOwner();
		doubleEnabled = (cubeOwner < 0 || match.getTurn() == cubeOwner)
		    && match.getCube().getValue() < Tally.MAX_VALUE;
		
		// At cube value 1, a side one point from winning may not double: with match length 7 and
		// score 6, 7 - 6 = 1 disables it.
		if(doubleEnabled && match.getCube().getValue() == 1)
		    if(match.getMatchLength() - side.score == 1)
			doubleEnabled = false;
		
		// Only a human side may double, and not while a resign offer is pending.
		doubleEnabled =
		    doubleEnabled
		    && side.kind == Side.KIND_HUMAN 
		    && !match.hasResignOffer();
		
		SocketClient connection = game.getConnection();
		if(connection != null)
		{
		    // The client is read under its own monitor; while its state is STATE_AWAITING_DICE,
		    // doubling stays off.
		    synchronized(connection)
		    {
			if(connection.getState() == SocketClient.STATE_AWAITING_DICE)
			    doubleEnabled = false;
		    }
		}
		
		// Disallow resigning if there is pending move
		resignEnabled = !match.hasResignOffer();
		
		// When side 1 is an AI and is the current side, resigning is disabled as well.
		if(match.getSide(1).kind == 
		   Side.KIND_AI
		   && match.getSide(1).equals(match.getCurrentSide()))
		   resignEnabled = false;
	    }
	    break;
		
	    case Board.PHASE_PICK_CHECKER:
		// Once checkers are being picked, doubling is closed; the resign rules are the same as
		// before the roll.
		doubleEnabled = false;
		
		// Disallow resigning if there is pending move
		resignEnabled = !match.hasResignOffer();
		if(match.getSide(1).kind == 
		   Side.KIND_AI
		   && match.getSide(1).equals(match.getCurrentSide()))
		   resignEnabled = false;
		
		break;
	    }
	}finally{
	    lock.unlock();
	}
	
	doubleItem.setFocusable(  doubleEnabled);
	resignItem.setFocusable(  resignEnabled);
    }

    public void onShow()
    {
	// Focus is refreshed before the base class shows the dialog, so states from an earlier phase
	// are not displayed.
	updateEnabledItems();
	super.onShow();
    }

    /**
     * Rebuilds the menu for the given mode.
     */
    public void setMode(int newMode)
    {
        // Asking for the mode already held returns at once; otherwise the list is rebuilt from
        // empty.
        if(newMode == mode)
            return;

        clearItems();
	// Only lobby mode sets a title again below.
	setTitle((String)null);
	
	// Statistics is added in playing mode only for player modes 0, 1 and 2.
	final int playerMode = game.getSettings().playerMode; 

        switch(newMode)
        {
	case MODE_OBSERVING:
	    addItem(optionsItem);
	    addItem(statisticsItem);
	    addItem(helpItem);
	    addItem(aboutItem);
	    addItem(exitItem);
	    break;

	case MODE_PLAYING:
	    addItem(doubleItem);
	    addItem(resignItem);
	    addItem(optionsItem);
	    if(playerMode == 0
		|| playerMode == 1
		|| playerMode == 2)
	    {
		addItem(statisticsItem);
	    }
	    addItem(helpItem);
	    addItem(aboutItem);
	    addItem(exitItem);
	    break;

	// Adds Message, Leave and Logout to the game commands, but leaves out Statistics.
	case MODE_WAITING_INVITE:
	    addItem(doubleItem);
	    addItem(resignItem);
	    addItem(messageItem);
	    addItem(optionsItem);
	    addItem(helpItem);
	    addItem(aboutItem);
	    addItem(leaveItem);
	    addItem(logoutItem);
	    addItem(exitItem);
	    break;
	    
	case MODE_LOBBY:
	    addItem(messageItem);
	    addItem(optionsItem);
	    addItem(helpItem);
	    addItem(aboutItem);
	    addItem(logoutItem);
	    addItem(exitItem);
	    setTitle("FIBS");
	    break;
        }
    }
}
