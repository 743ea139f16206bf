/*
 * Round-trips MultiplayerMessage objects through MessageWrapper.serialize and deserialize to check
 * that purpose and payload both survive. Two tests send payloads that must come back intact: an
 * IntegerAttribute and a GameManagement. The other two send input that must end in
 * IllegalArgumentException: a message whose payload is a plain String, and bytes that are not a
 * serialized message at all.
 */
package de.gallemex.mobile.footballdroid.base.util;

import static org.junit.Assert.assertEquals;

import de.gallemex.mobile.footballdroid.base.constants.CurrentPlayer;
import de.gallemex.mobile.footballdroid.base.constants.GamePlayMode;
import de.gallemex.mobile.footballdroid.base.constants.MessagePurpose;
import de.gallemex.mobile.footballdroid.base.container.GameManagement;
import de.gallemex.mobile.footballdroid.base.container.MultiplayerMessage;
import de.gallemex.mobile.footballdroid.base.container.Player;
import de.gallemex.mobile.footballdroid.base.data.attribute.Attribute;
import de.gallemex.mobile.footballdroid.base.data.attribute.IntegerAttribute;

import java.util.Arrays;

import org.junit.Test;

public class MessageWrapperTest {

    @Test
    public void attributeTravelsThroughTheMessage() {
        IntegerAttribute attribute = new IntegerAttribute();
        attribute.setAttributeType(Attribute.Type.ATTRIBUTE3);
        attribute.setAttributeValue(42);

        // Serializing and deserializing in one expression leaves the byte array as the only link
        // between the sent and received message, so any field the wrapper drops shows up as a
        // failed assertion below.
        MultiplayerMessage<?> received = MessageWrapper.deserialize(MessageWrapper.serialize(
                new MultiplayerMessage<>(MessagePurpose.MESSAGE_ATTRIBUTE, attribute)));

        assertEquals(MessagePurpose.MESSAGE_ATTRIBUTE, received.getPurpose());
        IntegerAttribute payload = (IntegerAttribute) received.getData();
        assertEquals(Attribute.Type.ATTRIBUTE3, payload.getAttributeType());
        assertEquals(Integer.valueOf(42), payload.getAttributeValue());
    }

    @Test
    public void gameManagementTravelsThroughTheMessage() {
        GameManagement gm = new GameManagement();
        gm.setGamePlayMode(GamePlayMode.MULTIPLAYER);
        gm.setCurrentPlayer(CurrentPlayer.OPPONENT);
        // The lists are set out of order, 3 before 1, so the equality checks below also prove that
        // order is kept, not just membership.
        gm.setUserList(Arrays.asList(3, 1));
        gm.setOpponentList(Arrays.asList(2, 4));
        Player opponent = new Player();
        opponent.setName("Guest");
        opponent.setId("p_2");
        gm.setOpponent(opponent);

        GameManagement payload = (GameManagement) MessageWrapper.deserialize(MessageWrapper.serialize(
                new MultiplayerMessage<>(MessagePurpose.MESSAGE_GAME_PREPARED, gm))).getData();

        assertEquals(Arrays.asList(3, 1), payload.getUserList());
        assertEquals(Arrays.asList(2, 4), payload.getOpponentList());
        assertEquals(CurrentPlayer.OPPONENT, payload.getCurrentPlayer());
        // The id is set on the Player but read through GameManagement.getOpponentId, so after the
        // round trip it must still be reachable from the management object.
        assertEquals("p_2", payload.getOpponentId());
    }

    @Test(expected = IllegalArgumentException.class)
    public void aPayloadOfAnotherTypeThanTheMessageTypesIsRefused() {
        // The exception may come from either call; the test only requires that a round trip with a
        // String payload ends in IllegalArgumentException.
        MessageWrapper.deserialize(MessageWrapper.serialize(new MultiplayerMessage<>(MessagePurpose.MESSAGE_DIALOG, "text")));
    }

    @Test(expected = IllegalArgumentException.class)
    public void somethingElseThanAMessageIsRefused() {
        // These bytes are readable text, not a serialized MultiplayerMessage, so deserialize has
        // nothing to cast to a message.
        MessageWrapper.deserialize("[1, 2]".getBytes());
    }
}
