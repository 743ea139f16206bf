// A plain stand-in for Google Play services' ConnectionResult, not the real thing.
package com.google.android.gms.common;

/**
 * Result codes of a connection to Google Play services.
 */
public class ConnectionResult {

    /** Google Play services are available and the connection succeeded. */
    public static final int SUCCESS = 0;
}
