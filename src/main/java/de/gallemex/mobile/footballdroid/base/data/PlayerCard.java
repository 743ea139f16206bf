/*
 * Describes one player card: its identity, display data and attributes, with at most one attribute
 * per attribute type. Identity is the int id alone, because equals and hashCode look at nothing
 * else. Collections such as the deck's player list therefore treat cards with the same id as the
 * same card. Attributes come in through the constructor or setAttributes, which replace the whole
 * map, or through setAttribute, which replaces a single entry.
 */
package de.gallemex.mobile.footballdroid.base.data;

import de.gallemex.mobile.footballdroid.base.data.attribute.Attribute;
import de.gallemex.mobile.footballdroid.base.data.attribute.Attribute.Type;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PlayerCard implements Serializable {

    private static final long serialVersionUID = 4694421031275659034L;

    private int id;

    private String name;

    private int number;

    private String playerImageFileName;

    private Nationality nationality;

    private Position position;

    /**
     * Holds all attribute values of the player card, keyed by attribute type
     */
    private Map<Type, Attribute> attributes = new HashMap<Type, Attribute>();

    private String cardPackId;

    public PlayerCard() {
    }


    /**
     * Constructor of a player card.
     */
    public PlayerCard(int id, String name, int number, String playerImageFileName, Nationality nationality,
                      Position position, final Set<Attribute> attributes) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.playerImageFileName = playerImageFileName;
        this.nationality = nationality;
        this.position = position;
        // Goes through setAttributes so each attribute is keyed by its own reported type.
        this.setAttributes(attributes);
    }

    public void setId(int id) {
        this.id = id;
    }


    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlayerImageFileName() {
        return playerImageFileName;
    }

    public void setPlayerImageFileName(String playerImageFileName) {
        this.playerImageFileName = playerImageFileName;
    }

    public String getCardPackId() {
        return cardPackId;
    }

    public void setCardPackId(String cardPackId) {
        this.cardPackId = cardPackId;
    }


    public Nationality getNationality() {
        return nationality;
    }


    public void setNationality(Nationality nationality) {
        this.nationality = nationality;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public Collection<Attribute> getAttributes() {
        // Returns the map's values view, not a copy, so it reflects later setAttribute calls and
        // has no defined order.
        return attributes.values();
    }

    public void setAttributes(Set<Attribute> attributes) {
        // Clearing first makes this a full replacement; a null set leaves the card with no
        // attributes.
        this.attributes.clear();

        if (attributes != null) {
            for (Attribute attribute : attributes) {
                // Two attributes of the same type in the set leave only the one iterated last.
                this.attributes.put(attribute.getAttributeType(), attribute);
            }
        }
    }

    public void setAttribute(Attribute attribute) {
        // Null is ignored; otherwise any existing attribute of the same type is replaced.
        if (attribute != null) {
            this.attributes.put(attribute.getAttributeType(), attribute);
        }
    }


    public Attribute getAttributeByType(Type attributeType) {
        // Null when the card holds no attribute of that type.
        return this.attributes.get(attributeType);
    }

    public int getId() {
        return id;
    }


    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The result is 31 + id, so id 5 gives 36; it must stay based on id alone to agree with
        // equals.
        result = prime * result + id;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // instanceof lets a subclass instance compare equal to a plain card with the same id.
        if (!(obj instanceof PlayerCard))
            return false;
        PlayerCard other = (PlayerCard) obj;
        if (id != other.id)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "PlayerCard [id=" + id + ", name=" + name + "]";
    }


}
