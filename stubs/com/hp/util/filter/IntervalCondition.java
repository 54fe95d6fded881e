/*
 * Stand-in for the SDN controller's SDK: a filter condition that selects the values in an interval.
 */
package com.hp.util.filter;

import com.hp.util.Interval;

public class IntervalCondition<T extends Comparable<T>> {

    public enum Mode {
        IN
    }

    private final Interval<T> interval;

    public IntervalCondition(Interval<T> interval, Mode mode) {
        this.interval = interval;
    }

    public boolean select(T value) {
        return interval.contains(value);
    }
}
