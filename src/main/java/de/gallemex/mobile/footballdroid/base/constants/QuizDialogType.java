package de.gallemex.mobile.footballdroid.base.constants;

/**
 * ALL_LIVES_LOST and FINISHED both end a quiz, the first because lives ran out, the second because
 * no questions are left.
 */
public enum QuizDialogType {
	/**
	 * Dialog to start a new quiz session. Mode currently fixed to "games" mode.
	 */
	START_QUIZ,
	/**
	 * Show that the quiz answer was correct.
	 */
	CORRECT,
	/**
	 * Show that the quiz answer was wrong. Click "OK" to proceed to the next question.
	 */
	WRONG,
	/**
	 * Show that the user has no more lives.
	 */
	ALL_LIVES_LOST,
	/**
	 * The user completed all available questions.
	 */
	FINISHED;
}
