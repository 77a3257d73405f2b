/*
 * Edits Settings through a list of choice, spinner and text items, seeded from the controller's
 * current settings. updateSelection reads the board phase under the controller's gate and makes
 * mode, match points and credentials focusable only while the board is idle. Mode and credentials
 * also need no connection. On Save the values are written under the gate's exclusive lock, and the
 * same idle check is repeated. Every command is then passed on to the controller.
 */
package com.obvora.bgmon;

import com.obvora.sync.ReentrantGate;
import com.obvora.ui.ChoiceItem;
import com.obvora.ui.ListView;
import com.obvora.ui.NumberSpinner;
import com.obvora.ui.TextFieldItem;
import com.obvora.ui.screen.ScreenCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class OptionsScreen extends ListView implements CommandListener
{
	public final static Command SAVE_COMMAND = new Command("Save", Command.OK, 1);
	public final static Command CANCEL_COMMAND = new Command("Cancel", Command.CANCEL, 1);
	/**
	 * Passed to the controller in place of Save when Online mode is chosen with an empty username
	 * or password; no settings are written in that case.
	 */
	public final static Command INVALID_ACCOUNT_COMMAND = new Command("", Command.CANCEL, 1);

	private final ChoiceItem gameChoice;
	private final ChoiceItem colorChoice;
	private final NumberSpinner matchPointsField;
	private final ChoiceItem endTurnChoice;
	private final ChoiceItem animateChoice;
	private final ChoiceItem soundChoice;
	private final NumberSpinner volumeField;
	private final ChoiceItem vibrateChoice;
	private final TextFieldItem usernameField;
	private final TextFieldItem passwordField;

	private final GameController controller;
	/**
	 * The controller's Board; its phase decides which settings may still change.
	 */
	private final Board accountStore;

	public OptionsScreen(ScreenCanvas canvas, GameController controller)
	{
		super(canvas, controller.config, 2, true);

		this.controller = controller;
		accountStore = controller.gameState;

		setTitle("Options");

		String[] mode = {"Easy", "Normal", "Hard", "2 Player", "Online"};
		String[] color = {"White", "Black"};
		String[] end = {"Auto", "Manual"};
		String[] off = {"On", "Off"};

		gameChoice = new ChoiceItem(this, "Game", mode);
		colorChoice = new ChoiceItem(this, "Color", color);
		matchPointsField = new NumberSpinner(this, "Match pts", 1, 99);
		endTurnChoice = new ChoiceItem(this, "End turn", end);

		animateChoice = new ChoiceItem(this, "Animate", off);
		soundChoice = new ChoiceItem(this, "Sound", off);
		volumeField = new NumberSpinner(this, "Volume", 1, 10);
		vibrateChoice = new ChoiceItem(this, "Vibrate", off);

		usernameField = new TextFieldItem(this, 0, "Username", controller.getSettings().playerName, 20, true);
		passwordField = new TextFieldItem(this, 1, "Password", controller.getSettings().password, 20, true);

		Settings settings = controller.getSettings();

		gameChoice.selectedIndex = settings.playerMode;
		colorChoice.selectedIndex = settings.color;
		matchPointsField.value = settings.matchPoints;
		endTurnChoice.selectedIndex = settings.endTurn;
		// The On/Off choice lists "On" first, so index 0 means true and index 1 means false.
		animateChoice.selectedIndex = settings.animateOn ? 0 : 1;
		soundChoice.selectedIndex = settings.soundOn ? 0 : 1;
		volumeField.value = settings.volume;
		vibrateChoice.selectedIndex = settings.vibrateOn ? 0 : 1;

		addItem(gameChoice);
		addItem(colorChoice);
		addItem(matchPointsField);
		addItem(endTurnChoice);
		addItem(animateChoice);

		// On platform 2 the sound and volume items are built but not listed; their seeded values
		// are still written back on Save.
		if (canvas.platform != 2)
		{
			addItem(soundChoice);
			addItem(volumeField);
		}

		addItem(vibrateChoice);
		addItem(usernameField);
		addItem(passwordField);

		addCommand(SAVE_COMMAND);
		addCommand(CANCEL_COMMAND);

		setCommandListener(this);
	}

	protected void updateSelection()
	{
		ReentrantGate gate = controller.getLockObject();

		gate.lock();

		boolean freeEditing;

		try
		{
			//some options can only be changed while the board is idle
			freeEditing = accountStore.getPhase() == Board.PHASE_IDLE;
		}
		finally
		{
			gate.unlock();
		}

		// Mode and account fields stay locked while connected, even when the board is idle.
		boolean fibsEditing = !controller.isConnected() && freeEditing;

		gameChoice.setFocusable(fibsEditing);
		colorChoice.setFocusable(true);
		matchPointsField.setFocusable(freeEditing);
		endTurnChoice.setFocusable(true);
		animateChoice.setFocusable(true);
		soundChoice.setFocusable(true);
		volumeField.setFocusable(true);
		vibrateChoice.setFocusable(true);
		usernameField.setFocusable(fibsEditing);
		passwordField.setFocusable(fibsEditing);

		super.updateSelection();
	}

	public void commandAction(Command command, Displayable displayable)
	{
		if (command == SAVE_COMMAND)
		{
			String username = usernameField.getValue();
			String password = passwordField.getValue();

			int playerMode = gameChoice.selectedIndex;

			// gameChoice indices follow the mode array order, so the comparison relies on
			// Settings.MODE_ONLINE matching the index of "Online".
			if (playerMode == Settings.MODE_ONLINE &&
				(username.length() == 0 || password.length() == 0))
			{
				command = INVALID_ACCOUNT_COMMAND;
			}
			else
			{
				ReentrantGate gate = controller.getLockObject();

				gate.lockExclusive();

				try
				{
					Settings settings = controller.getSettings();

					settings.color = colorChoice.selectedIndex;
					settings.endTurn = endTurnChoice.selectedIndex;
					settings.animateOn = animateChoice.selectedIndex == 0;
					settings.soundOn = soundChoice.selectedIndex == 0;
					settings.volume = volumeField.value;
					settings.vibrateOn = vibrateChoice.selectedIndex == 0;

					// The spinner's 1..10 range becomes 10..100 here; SoundManager raises anything
					// under 20 to 20, so levels 1 and 2 sound the same.
					controller.getSoundPlayer().setVolume(settings.volume * 10);

					// The phase is rechecked under the exclusive lock because the board may have
					// left idle since the fields were enabled; if it has, the mode, points and
					// credential edits are dropped.
					if (accountStore.getPhase() == Board.PHASE_IDLE)
					{
						settings.playerMode = playerMode;
						settings.matchPoints = matchPointsField.value;
						settings.playerName = username;
						settings.password = password;
					}
				}
				finally
				{
					gate.unlock();
				}
			}
		}

		// Cancel, Save and the substituted invalid-account command all reach the controller, with
		// the canvas as the displayable.
		controller.commandAction(command, canvas);
	}
}
