package com.callator.smart360.assistant.music.third;

import java.io.Serializable;

/**
 * A category of a music source (Gson, field names are the JSON keys).
 */
public class ThirdMusicCategory implements Serializable {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "ThirdMusicCategory{id=" + id + ", name=" + name + "}";
    }
}
