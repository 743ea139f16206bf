/*
 * Hands out increasing integer view ids, one per synchronized call.
 */
package de.gallemex.mobile.footballdroid.base.util;

public final class IdUtil {

    private static int id = 1593835520;

    public static synchronized int generateViewID() {
        return id++;
    }

}
