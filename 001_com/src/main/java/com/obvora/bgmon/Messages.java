package com.obvora.bgmon;

public interface Messages
{
	public static final String[] ROLL_AGAIN_TEXT = {"", "Roll again."};
	public static final String[] FIRST_TEXT = {"\u0001 plays", "first."};
	public static final String[] LEGAL_MOVES_TEXT = {"\u0001 has no", "legal moves."};
	public static final String[] DOUBLE_OFFER_TEXT = {"\u0001 doubles", "the cube to \u0002.", "Do you accept?"};
	public static final String[] MATCH_WON_TEXT = {"\u0001 has won", "the match", "\u0002 : \u0003."};
	public static final String[] GAME_CONTINUES_TEXT = {"\u0001 refused.", "The game continues."};
	public static final String[] RESIGN_TEXT = {"Would you like", "to resign?"};
	public static final String[] GAME_WON_TEXT = {"\u0001 wins", "\u0002."};
	public static final String[] RESIGN_OFFER_TEXT = {"\u0001 offers", "to resign for", "\u0002 points."};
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
	public static final String[] WAITING_TEXT = {"Waiting for", "\u0001", "to join..."};
	public static final String[] RESUMING_TEXT = {"Resuming an", "old match with", "\u0001..."};
	public static final String[] INVITATION_TEXT = {"\u0001 invites", "you to play a", "\u0002 point match.", "Will you accept?"};
	public static final String[] RESUME_OFFER_TEXT = {"\u0001 invites","you to resume", "an old match.", "Will you accept?"};
	public static final String[] UNAVAILABLE_TEXT = {"\u0001 is","no longer", "available."};
	public static final String[] EXPERIENCE_TEXT = {"More experience","points are", "required to play", "a match for more", "than 9 points."};
	public static final String[] NETWORK_ERROR_TEXT = {"Backgammon cannot", "access the internet.", "Please check network", "permissions."};
	public static final String[] CONNECTION_LOST_TEXT = {"Connection", "lost!"};
	public static final String[] CONNECTION_FAILED_TEXT = {"Connection", "failed!"};
}
