package com.obvora.bgmon;

public interface Messages
{
	public static final String[] ROLL_AGAIN_TEXT = {"", "Roll again."};
	public static final String[] FIRST_TEXT = {"", "first."};
	public static final String[] LEGAL_MOVES_TEXT = {"", "legal moves."};
	public static final String[] BLANK_TRIPLE_TEXT = {"", "", ""};
	public static final String[] SPARE_TRIPLE_TEXT = {"", "", ""};
	public static final String[] GAME_CONTINUES_TEXT = {"", "The game continues."};
	public static final String[] RESIGN_TEXT = {"Would you like", "to resign?"};
	public static final String[] BLANK_PAIR_TEXT = {"", ""};
	public static final String[] EXTRA_TRIPLE_TEXT = {"", "", ""};
	public static final String[] UNFINISHED_MATCH_TEXT = {"Last game has", "not finished.", "Continue?"};
	public static final String[] ABOUT_TEXT = {"Backgammon", "", "", "Example Games, LLC", "All rights reserved."};
	
	public static final String HELP_TEXT = 
			"* To start a new match, press the 'Start' button;\n" +
			"* To roll the dice, press the 'Roll' button;\n" +
			"* To make a move, first use the arrow keys to move the cursor over a checker and press the 'Move' button to select it. " +
				"Then go to the desired new position and press the 'Move' button again to complete your move;\n" + 
			"* To undo press the '1' button before the end of your turn;\n" +			
			"* To double, press the 'Menu' button and select 'Double';\n" +
			"* To resign a game or a match, press the 'Menu' button and select 'Resign';\n" +
			"* To change the options, press the 'Menu' button and select 'Options'. " +
				"Use the left and right arrow keys to change the selected option. " +
				"Some options can't be changed while a match is in progress.";
	
	public static final String[] CONNECTING_TEXT = {"Connecting", "to FIBS..."};
	public static final String[] VERIFYING_TEXT = {"Verifying", "username and", "password..."};
	public static final String INVALID_LOGIN_TEXT = "Username or password is invalid! To play online go to 'Options' and correct your account settings or press 'Register' to create a new FIBS account.";
	public static final String REGISTER_TEXT = "To create a FIBS account go to http://wap.bgclub.example/fibsreg/";
	public static final String[] WAITING_TEXT = {"Waiting for", "", "to join..."};
	public static final String[] RESUMING_TEXT = {"Resuming an", "old match with", ""};
	public static final String[] BLANK_QUAD_TEXT = {"", "", "", ""};
	public static final String[] RESUME_OFFER_TEXT = {"","you to resume", "an old match.", "Will you accept?"};
	public static final String[] UNAVAILABLE_TEXT = {"","no longer", "available."};
	public static final String[] EXPERIENCE_TEXT = {"More experience","points are", "required to play", "a match for more", "than 9 points."};
	public static final String[] NETWORK_ERROR_TEXT = {"Backgammon cannot", "access the internet.", "Please check network", "permissions."};
	public static final String[] CONNECTION_LOST_TEXT = {"Connection", "lost!"};
	public static final String[] CONNECTION_FAILED_TEXT = {"Connection", "failed!"};
}
