/*
 * Converts multiplayer messages to and from bytes in two JSON stages, using one shared Gson
 * instance. On the way out, the message's data is first written to a JSON string and stored on the
 * message, then the whole message is written to JSON and encoded as bytes. On the way in, the
 * outer JSON is read back into a message, and the stored payload string is then parsed into the
 * class the message names, but only when that name is on a fixed list. The resulting object is set
 * as the message's payload.
 */
package de.gallemex.mobile.footballdroid.base.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import de.gallemex.mobile.footballdroid.base.constants.CurrentPlayer;
import de.gallemex.mobile.footballdroid.base.constants.GameDialogType;
import de.gallemex.mobile.footballdroid.base.container.GameManagement;
import de.gallemex.mobile.footballdroid.base.container.MultiplayerMessage;
import de.gallemex.mobile.footballdroid.base.data.attribute.DateAttribute;
import de.gallemex.mobile.footballdroid.base.data.attribute.FloatAttribute;
import de.gallemex.mobile.footballdroid.base.data.attribute.IntegerAttribute;

import java.util.Arrays;
import java.util.List;

/**
 * This class serializes and deserializes a {@link MultiplayerMessage} to allow the dynamic setting of data
 */
public class MessageWrapper {

    private static Gson gson = new Gson();

    /**
     * The payload types that the clients send each other; a message naming any other class is refused.
     */
    private static final List<String> PAYLOAD_CLASSES = Arrays.asList(Integer.class.getName(),
            CurrentPlayer.class.getName(), GameManagement.class.getName(), GameDialogType.class.getName(),
            DateAttribute.class.getName(), FloatAttribute.class.getName(), IntegerAttribute.class.getName(),
            MultiplayHandler.JokerMessage.class.getName());

    /**
     * Returns null for a null message; otherwise the call also sets the message's serialized
     * payload, so the message passed in is changed.
     */
    public static byte[] serialize(MultiplayerMessage multiplayerMessage) {
        byte[] bytes = null;
        if (multiplayerMessage != null) {
            String payload = gson.toJson(multiplayerMessage.getData());
            multiplayerMessage.setSerializedPayload(payload);
            String message = gson.toJson(multiplayerMessage);

            // FIXME: This may fail depending on the platform
            bytes = message.getBytes();
        }
        return bytes;
    }

    /**
     * Null or empty input yields null; malformed outer JSON becomes an IllegalArgumentException
     * that carries the decoded text.
     */
    public static MultiplayerMessage deserialize(byte[] message) {
        MultiplayerMessage multiplayerMessage = null;
        if (message != null && message.length != 0) {
            String byteToString = new String(message);
            try {
                multiplayerMessage = gson.fromJson(byteToString, MultiplayerMessage.class);
            } catch (JsonSyntaxException e) {
                throw new IllegalArgumentException("The given data '" + byteToString + "' are not of type '" + MultiplayerMessage.class.getName() + "'.", e);
            }

            String payload = multiplayerMessage.getSerializedPayload();

            String clazz = multiplayerMessage.getClazzName();
            Object payloadObject = null;
            // A class name outside PAYLOAD_CLASSES is refused before Class.forName is reached; a
            // null name skips both the check and the parsing, so the payload stays null.
            if (clazz != null && !PAYLOAD_CLASSES.contains(clazz)) {
                throw new IllegalArgumentException("The payload type '" + clazz + "' is not a message type.");
            }
            if (clazz != null)
                try {
                    payloadObject = gson.fromJson(payload, Class.forName(clazz));
                } catch (ClassNotFoundException e) {
                    throw new IllegalArgumentException("The payload '" + payload + "' is not of type '" + clazz);
                } catch (JsonSyntaxException e) {
                    throw new IllegalStateException("Unable to deserialize payload '"+payload+"' for class '"+clazz);
                }

            multiplayerMessage.setPayload(payloadObject);
        }
        return multiplayerMessage;
    }
}
