package de.gallemex.mobile.footballdroid.base.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import de.gallemex.mobile.footballdroid.base.container.MultiplayerMessage;

/**
 * This class serializes and deserializes a {@link MultiplayerMessage} to allow the dynamic setting of data
 */
public class MessageWrapper {

    private static Gson gson = new Gson();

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
            Object payloadObject = 0;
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
