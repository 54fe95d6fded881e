/*
 * Stand-in for the SDN controller's SDK: a closed interval of comparable values.
 */
package com.hp.util;

public final class Interval<T extends Comparable<T>> {

    private final T start;
    private final T end;

    private Interval(T start, T end) {
        this.start = start;
        this.end = end;
    }

    public static <T extends Comparable<T>> Interval<T> createClosed(T start, T end) {
        return new Interval<T>(start, end);
    }

    public boolean contains(T value) {
        return start.compareTo(value) <= 0 && value.compareTo(end) <= 0;
    }
}
