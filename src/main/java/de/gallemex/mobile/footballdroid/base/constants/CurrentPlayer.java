package de.gallemex.mobile.footballdroid.base.constants;

/**
 * Whose turn it is, and also who won the game.
 */
public enum CurrentPlayer {

	/**
	 * The player of the client app.
	 */
	USER,

	/**
	 * Multiplayer only: it is a draw (no one has won).
	 */
	GAMEWASADRAW,
	/**
	 * The opponent of the client.
	 */
	OPPONENT
}
