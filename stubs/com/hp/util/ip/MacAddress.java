/*
 * Stand-in for the SDN controller's SDK: a MAC address such as 00:1a:2b:3c:4d:5e, read from and
 * written as its text.
 */
package com.hp.util.ip;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public final class MacAddress {

    private final String text;

    private MacAddress(String text) {
        this.text = text;
    }

    @JsonCreator
    public static MacAddress valueOf(String text) {
        if (text == null || !text.trim().matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}")) {
            throw new IllegalArgumentException("Invalid MAC address: " + text);
        }
        return new MacAddress(text.trim().toLowerCase());
    }

    @JsonValue
    @Override
    public String toString() {
        return text;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MacAddress && ((MacAddress) other).text.equals(text);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }
}
