package de.gallemex.mobile.footballdroid.base.constants;

/**
 * Tells the receiver how to treat a MultiplayerMessage payload. MESSAGE_APP_VERSION is answered
 * with MESSAGE_VERSION_OK or MESSAGE_VERSION_INCOMPATIBLE, as described below.
 */
public enum MessagePurpose
{
    /**
     * Message type to inform about the prepared game.
     */
    MESSAGE_GAME_PREPARED,

    /**
     * Message type to create a communication about a selected attribute.
     */
    MESSAGE_ATTRIBUTE,

    /**
     * Message to show a dialog at the opponent. This enables the opponent to click at the next
     * dialog.
     */
    MESSAGE_DIALOG,

    /**
     * Send to multiplayer opponents to check the application version.
     */
    MESSAGE_APP_VERSION,

    /**
     * Send to multiplayer opponents to check the application version. If the application version is
     * OK, a message type {@code MESSAGE_VERSION_OK} is returned as payload.
     */
    MESSAGE_VERSION_OK,

    /**
     * Send back if {@code MESSAGE_APP_VERSION} application version is the same.
     */
    MESSAGE_VERSION_INCOMPATIBLE,

    /**
     * Multiplayer only message to request that the opponent applies the joker attributes among the
     * players of its {@link PlayerAdmin}.
     */
    MESSAGE_JOKER_USED,
}
