package de.gallemex.mobile.footballdroid.base.constants;

/**
 * DRAWN here means unfinished, not a tie between players.
 */
public enum GameEndResult {

	/**
	 * The user finished the game with winning the game.
	 */
	WIN,

	/**
	 * The user finished the game with loosing the game.
	 */
	LOSE,

	/**
	 * The game was started but not finished.
	 */
	DRAWN,

}
