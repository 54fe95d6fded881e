/*
 * Stand-in for the SDN controller's SDK: an IPv4 address, read from and written as its dotted text.
 */
package com.hp.util.ip;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public final class IpAddress {

    private final long bits;

    private IpAddress(long bits) {
        this.bits = bits;
    }

    @JsonCreator
    public static IpAddress valueOf(String text) {
        String[] parts = text == null ? new String[0] : text.trim().split("\\.", -1);
        if (parts.length != 4) {
            throw new IllegalArgumentException("Invalid IP address: " + text);
        }
        long bits = 0;
        for (String part : parts) {
            if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
                throw new IllegalArgumentException("Invalid IP address: " + text);
            }
            bits = (bits << 8) | Integer.parseInt(part);
        }
        return new IpAddress(bits);
    }

    /**
     * The number of one bits: for a mask such as 255.255.255.0, its prefix length.
     */
    public int getOneBitCount() {
        return Long.bitCount(bits);
    }

    @JsonValue
    @Override
    public String toString() {
        return (bits >> 24) + "." + ((bits >> 16) & 255) + "." + ((bits >> 8) & 255) + "." + (bits & 255);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof IpAddress && ((IpAddress) other).bits == bits;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(bits);
    }
}
