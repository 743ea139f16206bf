package de.gallemex.mobile.footballdroid.base.constants;

/**
 * Decides whether opponent dialogs and opponent interaction are enabled.
 */
public enum GamePlayMode {
	/**
	 * Opponent dialogs are not shown, interaction with the opponent is not possible.
	 */
	SINGLEPLAYER,

	/**
	 * Multiplay mode. Interaction with other players is enabled.
	 */
	MULTIPLAYER;
}
