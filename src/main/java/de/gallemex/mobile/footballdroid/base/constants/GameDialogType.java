package de.gallemex.mobile.footballdroid.base.constants;

/**
 * Dialogs shown during and after a card game. Entries marked for game instances only do not apply
 * to quick play. The two KICKOFF entries differ only in who starts after a tie. The multiplayer
 * entries only apply to multiplayer sessions.
 */
public enum GameDialogType {

	/**
	 * Show the winning dialog of the game. For quick play instances and game instances.
	 */
	DIALOG_FRAGMENT_USER_WIN,
	/**
	 * Show the losing dialog of the game. For quick play instances and game instances.
	 */
	DIALOG_FRAGMENT_OPPONENT_WIN,
	/**
	 * Results in an opponent-has-won dialog, if played with 0 lives. For quick play instances and
	 * game instances only.
	 */
	DIALOG_FRAGMENT_USER_LOSE,
	/**
	 * Inform the user about a drawn. For quick play instances and game instances only.
	 */
	DIALOG_FRAGMENT_USER_DRAW,
	/**
	 * Show who starts the next round after a tie. For quick play instances and game instances only.
	 */
	DIALOG_FRAGMENT_KICKOFF_USER,
	/**
	 * Show who starts the next round after a tie. For quick play instances and game instances only.
	 */
	DIALOG_FRAGMENT_KICKOFF_OPPONENT,
	/**
	 * Show the game result: user has won. For game instances only.
	 */
	DIALOG_FRAGMENT_GAMEEND_USER_WIN,
	/**
	 * Show the game result: user has lost. For game instances only.
	 */
	DIALOG_FRAGMENT_GAMEEND_USER_LOSE,
	/**
	 * Show the game result: its a draw. For game instances only.
	 */
	DIALOG_FRAGMENT_GAMEEND_GAMEWASADRAW,
	/**
	 * Dialog to quit a single play session.
	 */
	DIALOG_FRAGMENT_GAME_QUIT,
	/**
	 * Multiplayer only: Show that the opponent has left the game session.
	 */
	DIALOG_FRAGMENT_OPPONENT_LEFT,
	/**
	 * Multiplayer only: Dialog to quit a multi play session.
	 */
	DIALOG_FRAGMENT_MULTIPLAYGAME_QUIT,
	/**
	 * Multiplayer only: Dialog to quit waiting room may with invitation.
	 */
	DIALOG_LEFT_WAITING_ROOM,
	/**
	 * Multiplayer only: Dialog to inform about leaving the multiplayer game.
	 */
	DIALOG_ROOM_DISCONNECTED;

}
