package de.gallemex.mobile.footballdroid.base.util.iab;

/**
 * Thrown when a billing operation fails; its message is that of the failing {@link IabResult}.
 */
public class IabException extends Exception {

    public IabException(IabResult result) {
        super(result.toString());
    }

    public IabException(IabResult result, Exception cause) {
        super(result.toString(), cause);
    }
}
