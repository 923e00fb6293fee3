package com.mitaren;

/**
 * One key and value of an event's parameters.
 */
public class KeyValueBean {
    /**
     * Set directly by PhoneUtils.keyValue; both fields are public and unchecked.
     */
    public String key;
    public String value;
}
