package de.gallemex.mobile.footballdroid.base.constants;

/**
 * The constant names are lowercase, so valueOf lookups must match exactly.
 */
public enum GameStartMode {

	/**
	 * Start a new game. If {@link SquadBase#isPlayed()} is set to <code>TRUE</code>, a warning
	 * dialog will open to confirm playing again.
	 */
	run_new,

	/**
	 * Resume a started game. No game setup is required. The app will continue at the last saved
	 * state.
	 */
	run_resume,

}
