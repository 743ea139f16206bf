package de.gallemex.mobile.footballdroid.base.data;

/**
 * Nationalities of the card deck; each has its flag asset images/flags/flag_&lt;name in lower case&gt;.png.
 */
public enum Nationality {
    DE, EN, ES, FR, IT, NL, BR, AR
}
