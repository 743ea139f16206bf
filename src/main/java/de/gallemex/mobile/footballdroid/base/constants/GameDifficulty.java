package de.gallemex.mobile.footballdroid.base.constants;

/**
 * EASY and HARD draw from a random card list; only BTB plays the whole deck and hands won cards
 * over.
 */
public enum GameDifficulty {

	/**
	 * Easy game difficutly: Playing a game will iterate through a random list of cards. Comparing
	 * values is done solo by pressing the compare button (see InstanceBase).
	 */
	EASY,

	/**
	 * Hard game difficulty: Playing a game will iterate through a random list of cards. Comparing
	 * values is done on its own.
	 */
	HARD,

	/**
	 * Back to the basics: Playing a game will play through the complete you and me card deck. The
	 * winner gets the card. If the game is quit in the meanwhile, the card is lost.
	 */
	BTB;
}
