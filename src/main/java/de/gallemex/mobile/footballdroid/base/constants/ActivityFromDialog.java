package de.gallemex.mobile.footballdroid.base.constants;

/**
 * Tells which dialog led to the next step; the achievement and leaderboard entries need a
 * signed-in user.
 */
public enum ActivityFromDialog {
	/**
	 * Start the achievement flow. This works only after signing in.
	 */
	DIALOG_SIGNIN_ACHIEVEMENT,

	/**
	 * Start the leaderboard flow. This works only after signing in.
	 */
	DIALOG_SIGNIN_LEADERBOARDS,

	/**
	 * Sign in like all apps do.
	 */
	DIALOG_SIGNIN_START,

	/**
	 * Selection dialog to select between game types.
	 */
	DIALOG_GAME_SELECTION,

	/**
	 * Directly start a game. The game details are persisted within the {@link PlayerAdmin}.
	 */
	DIALOG_QUICK_GAME,

	/**
	 * Sign in multiplayer sessions.
	 */
	DIALOG_SIGNIN_MULTIPLAYER;

}
