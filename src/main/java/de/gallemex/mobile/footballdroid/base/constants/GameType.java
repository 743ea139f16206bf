package de.gallemex.mobile.footballdroid.base.constants;

/**
 * GAMES ends after a round count; KO ends when lives reach zero.
 */
public enum GameType {

	/**
	 * Play X rounds with each card.
	 */
	GAMES,

	/**
	 * Starts with X <code>LIVES</code> and ends with 0 <code>LIVES</code>. Wiping out one of the
	 * two card decks is not the way of the force.
	 */
	KO;
}
