package de.gallemex.mobile.footballdroid.base.constants;

import java.util.Locale;

public enum ComparingRule {

	/**
	 * Higher values will beat smaller values.
	 */
	HIGHEST,

	/**
	 * Smaller values will beat higher values.
	 */
	SMALLEST;

	/**
	 * Case-insensitive match on "highest" or "smallest". Any other value throws
	 * IllegalArgumentException, and null throws NullPointerException.
	 */
	public static ComparingRule fromString(String input) {
		ComparingRule type;
		if ("highest".equals(input.toLowerCase(Locale.ENGLISH))) {
			type = HIGHEST;
		} else if ("smallest".equals(input.toLowerCase(Locale.ENGLISH))) {
			type = SMALLEST;
		} else {
			throw new IllegalArgumentException("Unknown argument: " + input);
		}
		return type;
	}

}
