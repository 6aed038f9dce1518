package com.zalvorio.enwepoker.model;

/**
 * One entry of the city dictionary: key and the city name.
 */
public class KeyValue {

    private String key;
    private String value;

    public KeyValue() {
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
