/*
 * A plain bean whose id and text start null and stay null until a setter runs, so a missing key in
 * the source leaves null.
 */
package com.elvevik.data.procotol;

/**
 * One entry of the bundled area list: the city id and its name (text). Parsed by fastjson, which
 * fills it through the setters.
 */
public class CityEntity {
    private String id;
    private String text;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
