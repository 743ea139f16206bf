/*
 * Decides whether two app version codes can play together by ignoring their last two digits. If
 * they cannot, it names the side with the older version, which must update: USER means the first
 * argument. ERROR means exactly one code is missing.
 */
package de.gallemex.mobile.footballdroid.base.util;

public class VersionComparator {

    public enum VersionCheckResult {
        COMPATIBLE,
        USER,
        OPPONENT,
        ERROR
    }

    public static VersionCheckResult compareVersions(Integer versionUserLong, Integer versionOpponentLong) {
        VersionCheckResult versionCheckResult;
        if (versionOpponentLong != null && versionUserLong != null) {
            // Compare version without build number: 1110 -> 1100
            Integer versionUserShort = versionUserLong - versionUserLong % 100;
            Integer versionOpponentShort = versionOpponentLong - versionOpponentLong % 100;

            if (versionUserShort.equals(versionOpponentShort)) {
                // versions are compatible.
                versionCheckResult = VersionCheckResult.COMPATIBLE;
            } else if (versionOpponentShort > versionUserShort) {
                // versionOpponent is more recent than versionUser
                versionCheckResult = VersionCheckResult.USER;
            } else {
                versionCheckResult = VersionCheckResult.OPPONENT;
            }
        } else if (versionOpponentLong == null && versionUserLong == null) {
            versionCheckResult = VersionCheckResult.COMPATIBLE;
        } else {
            versionCheckResult = VersionCheckResult.ERROR;
        }
        return versionCheckResult;
    }
}
