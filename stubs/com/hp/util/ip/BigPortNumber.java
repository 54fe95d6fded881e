/*
 * Stand-in for the SDN controller's SDK: a port number of up to 32 bits, read from and written as
 * its text.
 */
package com.hp.util.ip;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public final class BigPortNumber {

    private final long number;

    private BigPortNumber(long number) {
        this.number = number;
    }

    @JsonCreator
    public static BigPortNumber valueOf(String text) {
        long number = Long.parseLong(text.trim());
        if (number < 0 || number > 0xFFFFFFFFL) {
            throw new IllegalArgumentException("Invalid port number: " + text);
        }
        return new BigPortNumber(number);
    }

    public long toLong() {
        return number;
    }

    @JsonValue
    @Override
    public String toString() {
        return Long.toString(number);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BigPortNumber && ((BigPortNumber) other).number == number;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(number);
    }
}
