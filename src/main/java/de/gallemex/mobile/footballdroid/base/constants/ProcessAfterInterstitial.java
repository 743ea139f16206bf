package de.gallemex.mobile.footballdroid.base.constants;

/**
 * Chooses what runs once an interstitial closes: the game selection screen or a quick game.
 */
public enum ProcessAfterInterstitial {
	/**
	 * Opens the game selection screen.
	 */
	GAME_SELECTION,

	/**
	 * Starts playing the card deck of a single player.
	 */
	QUICK_GAME;
}
