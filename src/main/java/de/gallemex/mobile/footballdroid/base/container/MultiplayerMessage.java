package de.gallemex.mobile.footballdroid.base.container;

import de.gallemex.mobile.footballdroid.base.constants.MessagePurpose;

/**
 * Customized message for exchanging between the clients.
 *
 * @param <T>
 *            the application specific type of the message.
 */
public class MultiplayerMessage<T>
{

    /**
     * Specifies the purpose of the message to the receiving party.
     */
    private MessagePurpose purpose;

    /**
     * Holds the application specific data.
     */
    private T              payload;

    /**
     * The serialized payload object.
     */
    private String         serializedPayload;

    /**
     * The fully qualified class name of the payload.
     */
    private String         clazzName;

    /**
     * Creates a message with a specified purpose and a payload object.
     */
    public MultiplayerMessage(MessagePurpose purpose, T payload)
    {
        super();
        this.purpose = purpose;
        this.payload = payload;
        // The name comes from the runtime class, so a subclass payload records the subclass. A
        // null payload leaves the name null.
        if (payload != null) {
            this.clazzName = payload.getClass().getName();
        }
    }

    public MessagePurpose getPurpose()
    {
        return purpose;
    }

    public T getData()
    {
        return payload;
    }

    public void setPayload(T payload)
    {
        // clazzName keeps the value set at construction; replacing the payload here does not
        // update it.
        this.payload = payload;
    }

    /**
     * Fully qualified class name of the payload.
     *
     * @return the class name, or null if the message was created without a payload
     */
    public String getClazzName()
    {
        return clazzName;
    }

    public String getSerializedPayload()
    {
        return serializedPayload;
    }

    public void setSerializedPayload(String serializedPayload)
    {
        // Stored separately from payload; nothing here keeps the two in step.
        this.serializedPayload = serializedPayload;
    }

}
