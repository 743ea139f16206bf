package de.gallemex.mobile.footballdroid.base.container;

import java.io.Serializable;

/**
 * A participant of a game: the display name and the id it is known by.
 */
public class Player implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "Player{name=" + name + ", id=" + id + '}';
    }
}
