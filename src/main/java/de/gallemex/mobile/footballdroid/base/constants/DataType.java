package de.gallemex.mobile.footballdroid.base.constants;

public enum DataType {
	/**
	 * Float, double or decimal values.
	 */
	FLOAT,

	/**
	 * Number or integer values.
	 */
	NUMBER,
	/**
	 * Date values with format: dd.MM.yyyy.
	 */
	DATE;

	/**
	 * Case-insensitive match on "date", "number" or "float". Other values throw
	 * IllegalArgumentException, and null throws NullPointerException.
	 */
	public static DataType fromString(String input) {
		DataType type;
		if ("date".equals(input.toLowerCase())) {
			type = DATE;
		} else if ("number".equals(input.toLowerCase())) {
			type = NUMBER;
		} else if ("float".equals(input.toLowerCase())) {
			type = FLOAT;
		} else {
			throw new IllegalArgumentException("Unknown argument: " + input);
		}
		return type;
	}
}
